/*
 * Implements the Amazon Appstore PurchasingListener and turns each SDK response into one call on
 * the screen's AmazonLicenseCallback, mapping request statuses to small integers. Every answer
 * goes through deliver. deliver drops the answer when no callback is set; otherwise it runs it on
 * the set activity's UI thread, or on the SDK's calling thread when no activity is set. Answers
 * that arrive before setLicenseCallback is called are therefore lost. Purchase-update receipts are
 * filtered against the ActivityHelper catalog, and further pages of updates are requested from
 * inside that handler.
 */
package app.download.amazon;

import android.app.Activity;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;

/**
 * Receives the Amazon Appstore's answers and hands them to the screen's licence callback, on the
 * screen's UI thread. Status 0 means successful; a purchase also answers 1 for already purchased.
 */
public class AmazonBillingController implements PurchasingListener {

    /** What a screen does with the Amazon answers. */
    public interface AmazonLicenseCallback {
        void onLicenseUpdate(String sku, boolean purchased);
        void onItemDataResponse(int responseType, ArrayList<String> skuPrices);
        void onPurchaseRevoked(String sku);
        void onGetIdResponse(int responseType, String userId);
        void onPurchaseStatus(int purchaseStatus, String sku);
    }

    private final ActivityHelper catalog;
    private Activity activity = null;
    private AmazonLicenseCallback callback = null;

    public AmazonBillingController(ActivityHelper catalog) {
        this.catalog = catalog;
    }

    public void setActivity(Activity activity) { this.activity = activity; }

    public void setLicenseCallback(AmazonLicenseCallback callback) { this.callback = callback; }

    /**
     * The callback null check runs when the answer arrives. The queued lambda reads the callback
     * field again when it runs.
     */
    private void deliver(Runnable call) {
        if (callback == null) return;
        if (activity != null) activity.runOnUiThread(call);
        else call.run();
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        // Any status other than SUCCESSFUL maps to 1. The user id is null when the response
        // carries no user data.
        final int status = (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) ? 0 : 1;
        final String userId = (response.getUserData() != null) ? response.getUserData().getUserId() : null;
        deliver(() -> callback.onGetIdResponse(status, userId));
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        final int status = (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) ? 0 : 1;
        final ArrayList<String> skuPrices = new ArrayList<>();
        if (status == 0) {
            // Each product becomes "sku~price"; for example, sku "a" with price "1.99" gives
            // "a~1.99". When the request fails, the list is delivered empty.
            for (Product product : response.getProductData().values()) {
                skuPrices.add(product.getSku() + "~" + product.getPrice());
            }
        }
        deliver(() -> callback.onItemDataResponse(status, skuPrices));
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        final int status;
        // SUCCESSFUL maps to 0 and ALREADY_PURCHASED to 1; every other status maps to 2.
        switch (response.getRequestStatus()) {
            case SUCCESSFUL: status = 0; break;
            case ALREADY_PURCHASED: status = 1; break;
            default: status = 2; break;
        }
        // The receipt can be absent, so the callback may receive a null sku.
        final String sku = (response.getReceipt() != null) ? response.getReceipt().getSku() : null;
        deliver(() -> callback.onPurchaseStatus(status, sku));
    }

    /** Each receipt of the catalog grants its licence, or revokes it when cancelled. */
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) return;
        for (final Receipt receipt : response.getReceipts()) {
            // Receipts for SKUs outside this catalog are skipped; the match ignores case.
            if (!catalog.hasSku(receipt.getSku())) continue;
            // receipt is final in each pass of the loop, so each posted lambda reports its own
            // receipt.
            if (receipt.isCanceled()) deliver(() -> callback.onPurchaseRevoked(receipt.getSku()));
            else deliver(() -> callback.onLicenseUpdate(receipt.getSku(), true));
        }
        // getPurchaseUpdates(false) asks for the next page. Its answer comes back into this
        // method, so paging goes on until hasMore is false.
        if (response.hasMore()) PurchasingService.getPurchaseUpdates(false);
    }
}
