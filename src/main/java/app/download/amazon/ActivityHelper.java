/*
 * Keeps the product list the caller passes in and answers SKU questions over it. getSkus copies
 * each sku into a new set with its exact case, and hasSku scans the list and compares
 * case-insensitively. The list is held by reference, so the owner's later changes show up in both
 * answers.
 */
package app.download.amazon;

import com.allero.hymnapps.ads.InAppProduct;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The screen's Amazon catalog: the products whose receipts apply to this app.
 */
public class ActivityHelper {
    private final ArrayList<InAppProduct> catalog;

    public ActivityHelper(ArrayList<InAppProduct> catalog) {
        this.catalog = catalog;
    }

    public Set<String> getSkus() {
        Set<String> skus = new HashSet<>();
        for (InAppProduct product : catalog) skus.add(product.sku);
        return skus;
    }

    public boolean hasSku(String sku) {
        for (InAppProduct product : catalog) {
            if (product.sku.equalsIgnoreCase(sku)) return true;
        }
        return false;
    }
}
