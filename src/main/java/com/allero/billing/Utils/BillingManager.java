/*
 * Wraps the Google Play BillingClient behind a small callback interface. The constructor builds
 * the client and connects; each successful setup sets the connected flag, calls onBillingReady and
 * then runs any pending Runnable. The first Runnable queries in-app and subscription purchases,
 * and both results reach the listener through onQueryPurchasesResponse. Purchases coming back from
 * a launched flow pass through purchasesListener, which acknowledges each unacknowledged PURCHASED
 * item and forwards the list. SKU-detail queries wait on runWhenConnected, and their results are
 * cached by SKU in skuDetailsCache.
 */
package com.allero.billing.Utils;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of General BillingManager that works with BillingClient of Google Play.
 */
public class BillingManager implements PurchasesResponseListener  {
	/**
	 * Set true only when setup returns OK and set false on service disconnect; runWhenConnected
	 * reads it to decide whether to run at once or reconnect first.
	 */
	private boolean connected=false;
    /**
     * Created lazily by the first SKU-details response and keyed by SKU; the first SkuDetails
     * stored for a SKU is kept and later ones for the same SKU are ignored.
     */
    Hashtable <String,SkuDetails> skuDetailsCache=null;

    /**
     * Built in initialize2 and set to null by destroy, but only when the client reports ready.
     */
    private BillingClient billingClient=null;
	
    
    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        Log.d(TAG, "Creating Billing client.");
        this.activity=activity;
        this.updatesListener=updatesListener;
        // activity is assigned above because initialize2 passes it to the client builder;
        // purchasesListener is a field initializer, so it already exists at this point.
        initialize2(); 
    }
    
    /**
     * If the connected flag is not set, the Runnable is handed to startConnection and runs only if
     * that setup returns OK; after a failed setup it is dropped. Exceptions from running it here
     * or from starting the connection are swallowed.
     */
    private void runWhenConnected(Runnable executeWhenConnected) {
    	//if instance is connected? execute
    	try {
	        if(connected) {
	            executeWhenConnected.run();
	        } else {
	            // If billing service was disconnected, we try to reconnect 1 time
	            startConnection(executeWhenConnected);
	        }
    	}
    	catch (Exception err) {
    		
    	}
    }
//===================================================================
//UPDATE listener
//===================================================================

     private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            // Each purchase is sent through handlePurchase2 before the full list, pending items
            // included, goes to the listener.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases!=null) {
                for (Purchase purchase : purchases) {
                    handlePurchase2(purchase);
                }
                Log.d(TAG,"onPurchasesUpdated() OK purchases count: " + purchases.size());
                updatesListener.onPurchasesChanged(purchases);
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.d(TAG, "onPurchasesUpdated User Cancelled Purchase Flow");
                // The first argument is a fixed label rather than a product SKU.
                updatesListener.onPurchaseFailed("USER_CANCELED", result.getResponseCode()); 
            }
            else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            	// the purchases list may be null for this response code
            	Log.d(TAG,"onPurchasesUpdated() Item_Already_Own purchases count: " + (purchases != null ? purchases.size() : 0));
            	 // The list is forwarded as received, so the listener can get null here.
            	 updatesListener.onPurchasesChanged(purchases);
            }
            else {
                // Handle any other error codes.
            	 updatesListener.onPurchaseFailed("OTHER", result.getResponseCode()); 
            }
        }
    };

	/**
	 * Interface definition for a callback to be invoked when Billing Client connection is ready to be
	 * used or when purchases are updated.
	 */
	public interface BillingUpdatesListener {
	    /**
	     * Called on every successful setup, so it can fire again after a reconnect.
	     */
	    void onBillingReady();
	    void onPurchasesChanged(List<Purchase> purchases);
	    void onPurchaseFailed(String SKU,int responseCode);
	}
	
	private static final String TAG="BillingManager";
	    
	    // known to the UI so that it could be notified of the refresh operation results.
	private  BillingManager.BillingUpdatesListener updatesListener;


	// Activity holding this BillingManager.
	private  Activity activity;


	/**
	 * Both the INAPP and the SUBS queries report here, so the listener gets two separate calls,
	 * one per product type, with no merge. The result code is ignored, and these purchases are not
	 * acknowledged here.
	 */
	@Override
	public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
		if (updatesListener!=null) updatesListener.onPurchasesChanged(list);
		else Log.d(TAG,"onQueryPurchasesResponse mBillingUpdatesListener is null");
	}

	/**
	 * Calls the client directly without checking the connected flag, so the client must already be
	 * connected.
	 */
	public void queryPurchases() {
		Log.d(TAG,"QueryPurchaseAsync() calling InApp Purchases first");
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
		
		Log.d(TAG,"QueryPurchaseAsync() calling InApp Purchases 2nd");
		     billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this);
	}


    
    
    /**
     * When the client exists but is not ready, the connection is left alone and the reference is
     * kept.
     */
    public void destroy() {
        if (billingClient != null && billingClient.isReady()) {
            Log.d(TAG, "Destroying the Billing manager.");
            billingClient.endConnection();
            billingClient = null;
        }
    }
    /**
     * The acknowledgement result is only logged; nothing retries a failed acknowledgement.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
		@Override
		public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
			
			Log.d(TAG,"onAcknowledgePurchaseResponse() " + billingResult.getResponseCode());
		}
	};
    /**
     * Only a PURCHASED purchase that is not yet acknowledged triggers a request; pending purchases
     * fall to the else branch and are only logged.
     */
    void handlePurchase2(Purchase purchase) {
    	Log.d(TAG,"handlePurchase() BillingManager handlePurchase Purchase State: " + purchase.getPurchaseState());
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            }
        } else {
            // Handle other transaction state
        	Log.d(TAG,"BillingManager not purchase");
        }
    }
    public void initialize2() {
    	//Instantiate billing Client. Used in other methods of this Class
    	 billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesListener)
                .enablePendingPurchases() //allow showing of pendingPurchases in handlePurchase()
                .build();
    	 Log.d(TAG,"BillingManager.initialize() billingClient initialized");
    	 //startConnection with Google store server.
    	 startConnection(new Runnable() {
            @Override
            public void run() {
            	String message="initialize() ";
            	Log.d(TAG,message);
            	
                //check if user has purchased anything
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, BillingManager.this); //this implements the purchases response listener
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, BillingManager.this);
            }
        });
    	
    }
    
    /**
     * Start a purchase flow
     */
    public int makePurchase2(SkuDetails skuDetails) {
    	
    	// The return value is only the code from launching the flow; the purchase outcome arrives
    	// later in purchasesListener.
    	Log.d(TAG,"BillManager makePurchase SKU:" + skuDetails.getSku());
    	
    	BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
    	int responseCode =billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
    	Log.d(TAG,"makePurchase() responseCode=" + responseCode);
    	 
        return responseCode;     
    }
   
	/**
	 * The query is wrapped in a Runnable and deferred through runWhenConnected, so it waits for a
	 * connection when the client is not yet connected.
	 */
	public void querySkuDetailsAsync( @BillingClient.SkuType final String itemType, final List<String> productList,	final SkuDetailsResponseListener itemDetailsResponse) {
		Runnable queryRequest = new Runnable() {
			@Override
			public void run() {
				
				try {
					
					SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
				
					
					builder.setSkusList(productList).setType(itemType);
					
					billingClient.querySkuDetailsAsync(builder.build(),
						
					new SkuDetailsResponseListener() {
					    @Override
					    public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
							// Example: if a first response holds A and B and a later one holds a
							// new A and C, the cache ends with the first A, then B and C.
							if (skuDetailsCache==null) skuDetailsCache=new Hashtable<String,SkuDetails>();
							Iterator<SkuDetails> Iterator = skuDetailsList.iterator();
				            while(Iterator.hasNext()){
				            	SkuDetails skuDetails =Iterator.next();
				            	Log.d(TAG,"onSkuDetailsResponse SKUDetails: "  + skuDetails.getSku());
				            	if (skuDetailsCache.containsKey(skuDetails.getSku()) == false)
				            	{
				            		skuDetailsCache.put(skuDetails.getSku(), skuDetails);
				            	}
				            }
				            
				            
					       // The caller receives the full list from this response, including SKUs
					       // that were already cached.
					       itemDetailsResponse.onSkuDetailsResponse(responseCode, skuDetailsList);;
					    }
				      });
				}
				catch (Exception err) {
					// Only the item type is logged; the exception itself is dropped.
					Log.d(TAG,"querySkuDetailsAsync itemType: " + itemType);
				}
			}
		};
	
		try {
			runWhenConnected(queryRequest);
		}
		catch (Exception err) {
			
		}
	}
	/**
	 * Start a connection between mBillingClient and the Google Play Storefront app, which will allow you to initiate in-app billing transactions.
	 * @param executeOnSuccess We may have a delayed operation you wish to execute after
	 *                         startConnection has finished successfully. this
	 *                         is used to execute that delayed function
	 */
    public void startConnection(final Runnable executeOnSuccess) {
    	
    	billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            	
            	// On any code other than OK nothing happens: the flag keeps its old value and the
            	// pending Runnable is never run.
            	if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            		connected=true;
            		Log.d(TAG, "billingClient Connected. onBillingSetupFinished");
            		if (updatesListener!=null) updatesListener.onBillingReady();
                
            		//if there is a runnable pending queryRequest, run it.
            		if (executeOnSuccess != null) {
            			try {
            				// Exceptions from the pending work are caught and logged so they do
            				// not escape the setup callback.
            				executeOnSuccess.run();
            			} catch (Exception err) {
            				Log.d(TAG,"BillingManager.startConnection error in Runnable " + err.toString());
            			}
            		}
		    
            	
            	}
            }
            
            @Override
            public void onBillingServiceDisconnected() {
            	// Clearing the flag makes the next runWhenConnected call start a new connection.
            	connected=false;
                Log.d(TAG, "billingClient onBillingServiceDisconnected()");
            }
        });
    }
   
}
