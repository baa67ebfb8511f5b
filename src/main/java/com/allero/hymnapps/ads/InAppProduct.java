/*
 * Describes in-app purchases by SKU, title string resource and product type. PRODUCTS lists a
 * single item, a managed one tied to the no-ads title.
 */
package com.allero.hymnapps.ads;

import com.allero.sladlfoi.R;

import java.io.Serializable;

public class InAppProduct implements Serializable {


    public static final InAppProduct[] PRODUCTS = {

            new InAppProduct("hlnoads001", R.string.noAds_, ProductType.MANAGED)

    };

    public enum ProductType {
        MANAGED, UNMANAGED, SUBSCRIPTION
    }

    public String sku;
    public int titleResId;
    public ProductType type;

    public InAppProduct(String sku, int titleResId, ProductType type) {
        this.sku = sku;
        this.titleResId = titleResId;
        this.type = type;
    }
}
