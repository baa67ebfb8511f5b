// Stand-in for Amazon Appstore IAP's PurchasingService: answers from a local stand-in store held in static state.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Unlike the real service, every answer comes from static state shared by all callers and is
 * posted to the registered listener on the main thread; with no listener registered the response
 * is dropped, though a RequestId is still returned.
 */
public final class PurchasingService {

    // Stand-in store state.
    private static PurchasingListener listener;
    private static String signedInUserId;
    private static final Map<String, String> productPrices = new HashMap<>();
    private static final List<Receipt> receipts = new ArrayList<>();
    private static boolean paid = false;
    private static int receiptCounter = 0;

    private PurchasingService() {
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static synchronized RequestId getUserData() {
        RequestId requestId = new RequestId();
        UserData userData = currentUser();
        UserDataResponse response = userData == null
                ? new UserDataResponse(UserDataResponse.RequestStatus.FAILED, null)
                : new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, userData);
        deliver(l -> l.onUserDataResponse(response));
        return requestId;
    }

    /**
     * The reset flag is ignored: every receipt recorded so far, canceled ones included, comes back
     * each time, and hasMore is always false.
     */
    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        RequestId requestId = new RequestId();
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<>(receipts), false);
        deliver(l -> l.onPurchaseUpdatesResponse(response));
        return requestId;
    }

    public static synchronized RequestId getProductData(Set<String> skus) {
        RequestId requestId = new RequestId();
        Map<String, Product> found = new HashMap<>();
        for (String sku : skus) {
            if (productPrices.containsKey(sku)) {
                found.put(sku, new Product(sku, productPrices.get(sku)));
            }
        }
        ProductDataResponse response = new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found);
        deliver(l -> l.onProductDataResponse(response));
        return requestId;
    }

    public static synchronized RequestId purchase(String sku) {
        RequestId requestId = new RequestId();
        PurchaseResponse response;
        // No purchase screen is shown: unpaid requests fail, and the SKU is never checked against
        // added products, so INVALID_SKU never occurs.
        if (!paid) {
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null);
        } else if (findActiveReceipt(sku) != null) {
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.ALREADY_PURCHASED, null);
        } else {
            receiptCounter++;
            Receipt receipt = new Receipt(sku + "-receipt-" + receiptCounter, sku, false);
            receipts.add(receipt);
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, receipt);
        }
        deliver(l -> l.onPurchaseResponse(response));
        return requestId;
    }

    /** Test switch: a user is signed in to the stand-in store from now on. */
    public static synchronized void signInForTest(String userId) {
        signedInUserId = userId;
    }

    /** Test switch: the stand-in store sells this SKU at this price. */
    public static synchronized void addProductForTest(String sku, String price) {
        productPrices.put(sku, price);
    }

    /** Test switch: when true, purchase() succeeds; when false (default) it fails. */
    public static synchronized void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /** Test switch: the receipt for this SKU becomes canceled. */
    public static synchronized void revokeForTest(String sku) {
        for (int i = 0; i < receipts.size(); i++) {
            Receipt receipt = receipts.get(i);
            if (receipt.getSku().equals(sku) && !receipt.isCanceled()) {
                receipts.set(i, new Receipt(receipt.getReceiptId(), sku, true));
            }
        }
    }

    /** Test switch: no user, no products, no receipts, unpaid (the registered listener is kept). */
    public static synchronized void resetForTest() {
        signedInUserId = null;
        productPrices.clear();
        receipts.clear();
        paid = false;
    }

    private static UserData currentUser() {
        return signedInUserId == null ? null : new UserData(signedInUserId);
    }

    private static Receipt findActiveReceipt(String sku) {
        for (Receipt receipt : receipts) {
            if (receipt.getSku().equals(sku) && !receipt.isCanceled()) {
                return receipt;
            }
        }
        return null;
    }

    private static void deliver(Consumer<PurchasingListener> call) {
        PurchasingListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> call.accept(target));
        }
    }
}
