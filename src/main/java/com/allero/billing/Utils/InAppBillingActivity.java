/*
 * Screen that buys one product, passed in the "Catalog" Intent extra, from Google Play or from
 * Amazon depending on WpUtil.isAmazonApp. onCreate reads the extras and sets up one store. On
 * Google, the purchase starts once BillingHelper reports setup ready. On Amazon, onStart asks for
 * product data and onResume asks for user data and purchase updates; LicenseListener then starts
 * the purchase when item data arrives, records the user ID and handles the purchase status.
 * Outcomes are written to shared preferences and WpUtil static flags, and the alert's button
 * leaves the screen through onBackPressed.
 */
package com.allero.billing.Utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import app.download.amazon.ActivityHelper;
import app.download.amazon.AmazonBillingController;
import app.download.AppUtils;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.allero.hymnapps.ads.InAppProduct;
import com.allero.hymnapps.ads.WpUtil;
import com.allero.sladlfoi.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class InAppBillingActivity extends Activity {
	/**
	 * Created only on the Google path and disposed in onDestroy; it stays null on Amazon or when
	 * no catalog was passed.
	 */
	BillingHelper		billingSession = null;	//Google billing session
	/**
	 * Taken from the Intent; both stores build their purchase from its sku.
	 */
	InAppProduct		catalogEntry;		//hold the product for purchase
	private Activity	activity = null;
	/**
	 * Read from the Intent; when present, its value is saved once the purchase of this screen's
	 * product succeeds.
	 */
	private String		settingKey = null;		//store setting SKU and its value 
	/**
	 * Read only when settingKey is present, with false as the default.
	 */
	private boolean 	settingValue = false;
	protected boolean	adsLicensed;
	ActivityHelper amazonCatalog = null ;
	/**
	 * Starts true and is cleared by the first Amazon purchase status, so later item-data responses
	 * do not start another purchase.
	 */
	boolean purchasePending = true;
    TextView messageView = null;
	
//===============================================================
//setupAppBilling() is for Google billing session client
//===============================================================
private void setupAppBilling() {
	// Without a product there is nothing to buy, so setup stops with a message and billingSession
	// stays null; makePurchase then does nothing on Google.
	if (catalogEntry == null) 
	{	
		Log.d("setupAppBilling_lib","Catalog not setup existing");
		AppUtils.showMessage("No catalog specified,I can proceed with In-App Purchase.",this);
		
		return;
    }
	
	//init my billing library.
	billingSession = new BillingHelper(this);
	//first call init purchase listener
   billingSession.setSetupListener(new BillingHelper.PurchaseListener() {
		public void onBillingSetupReady() { //on purchase setup ready
			ArrayList<String> list = new ArrayList<String>();
			list.add(catalogEntry.sku);
			 // The purchase starts as soon as billing is ready, with no user action needed.
			 makePurchase();
		}
	});
   
   //set purchase listener-2
   billingSession.setPurchaseListener(new BillingHelper.PurchaseListener2() {
		@Override
		public void onPurchaseSucceeded(CatalogEntry catalogEntry) {
			if (catalogEntry!=null) {
				Log.d("InAppBillingActivity","purchaseSucceeded CatalogEntry " + catalogEntry);
			} else {
				Log.d("InAppBillingActivity","purchaseSucceeded CatalogEntry cannot be Null");
				return;
			}
			 
			Log.d("InAppBillingActivity","purchaseSucceeded handling for " + catalogEntry.sku);
			// Set before the SKU check, so any successful purchase sets it, even one for another
			// product.
			adsLicensed= true;
			// Preferences are written only when the purchase matches this screen's product.
			if (!catalogEntry.sku.equals(InAppBillingActivity.this.catalogEntry.sku)) return;
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(activity);
	        
	        SharedPreferences.Editor edit = prefs.edit();
	        
	        //save license in setting status if settingKey exist. received from intent
	        
	        if (settingKey!=null) {
	           edit.putBoolean(settingKey, settingValue);
	           
	           edit.putBoolean(catalogEntry.sku, true);
	        }
	        
	        // commit writes synchronously and runs even when nothing was put.
	        edit.commit();
	        if (messageView!=null){
	        	String title=activity.getString(R.string.purchaseSuccessMsg);
	        	messageView.setText(title  + "\n" + activity.getString(R.string.pressBack));
	        }
		}
		@Override
		public void onPurchaseFailed(String SKU, int ErrorCode) {
			// A failure is only logged; the screen shows no message.
			Log.d("InAppBillingActivity","purchaseFailed " + ErrorCode);
		}
	});
	
	// Both listeners are registered before setup starts, so they are already in place when it
	// runs.
	billingSession.startSetup();
	

}

//========================================================================================
//									SETUP AMAZON Billing
//========================================================================================
private void setupAmazonIAP() {
    //Get catalog from strings
	ArrayList<InAppProduct> catalog = new ArrayList<InAppProduct>();
    
    catalog.add(new InAppProduct(getString(R.string.skuAdsId),R.string.RemoveAdsForEver,InAppProduct.ProductType.MANAGED));
    catalog.add(new InAppProduct(getString(R.string.skuMusicId),R.string.skuMusicId,InAppProduct.ProductType.MANAGED));
   
    catalog.add(new InAppProduct(getString(R.string.skuAdsSubscription),R.string.RemoveAdsSubc,InAppProduct.ProductType.SUBSCRIPTION));
    catalog.add(new InAppProduct(getString(R.string.skuMusicSubcription),R.string.skuAdsSubscription,InAppProduct.ProductType.SUBSCRIPTION));
    
    
    //This is my Controller for Amazon IAP
	amazonCatalog = new ActivityHelper(catalog);
    // The controller gets the catalog helper, this activity and a LicenseListener, and
    // registerListener makes it the receiver of PurchasingService responses.
    AmazonBillingController amazonBillingControllerRef= new AmazonBillingController(amazonCatalog);
    //link this activity to the controller for callbacks
    amazonBillingControllerRef.setActivity(this);
    //AmazonLicenseListener-Controller link for license registration
    amazonBillingControllerRef.setLicenseCallback(new LicenseListener());
    //register the controller as the Amazon purchasing listener
    PurchasingService.registerListener(this.getApplicationContext(), amazonBillingControllerRef);
}
//===============================================================
protected void makePurchase() {
	// The Amazon call returns only a request ID; the outcome arrives later through the registered
	// listener. On Google nothing happens if billingSession was never created.
	if (WpUtil.isAmazonApp==true) {
		//if is Amazon store it will make purchase using PurchasingService
		RequestId requestId = PurchasingService.purchase(catalogEntry.sku);
        Log.d("InAppBillingActivity", "Purchase initiated with sku: "
                + catalogEntry.sku + " requestId: " + requestId);
	}
	else if (billingSession!=null) {
		//It is Google Play, make purchase using Google
		billingSession.purchaseBySku(catalogEntry.sku);
	}
}


    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);      
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

/**
 * Inner class, so it reads and writes the activity's fields directly; currentUserId stays null
 * until a successful onGetIdResponse.
 */
private class LicenseListener implements AmazonBillingController.AmazonLicenseCallback {
    String currentUserId=null;
	@Override
	public void onLicenseUpdate(final String sku, final boolean isValid) {
		saveLicense(sku, isValid);
		
	}
	
	 /**
     * We use this method to save the license information
     *
     * @param sku the product ID
     * @param isLicensed whether or not this product is licensed
     */
    private void saveLicense(String sku, boolean isLicensed) {
    	
    		// Ads license
            if (sku.equalsIgnoreCase(getString(R.string.skuAdsId))
            		|| sku.equalsIgnoreCase(getString(R.string.skuAdsSubscription)))
    		{	
            	// SKU checks ignore case, and the one-time and subscription ads SKUs set the same
            	// flags; for the subscription SKU the "adsSubscription" preference is also stored
            	// as true.
            	adsLicensed=isLicensed;
                WpUtil.isPro=isLicensed;
            	Log.d("InAppBillingActivity", "setLicensesInfo sku: " + sku + " licensed? " + isLicensed);
            	if (sku.equalsIgnoreCase(getString(R.string.skuAdsSubscription))) AppUtils.savePreference(activity, "adsSubscription", true);
    		}
            
            // Music license
            if (sku.equalsIgnoreCase(getString(R.string.skuMusicId))
            		|| sku.equalsIgnoreCase(getString(R.string.skuMusicSubcription)))
    		{	
            	// The music one-time and subscription SKUs both drive the same static flag and
            	// saved preference.
            	WpUtil.isMusicEnabled=isLicensed;
            	//Save the music license
                AppUtils.savePreference(activity, "validMusicLicense", isLicensed);
                
                Log.d("InAppBillingActivity", "Saved Music license.");
                
                if (sku.equalsIgnoreCase(getString(R.string.skuMusicSubcription))) AppUtils.savePreference(activity, "MusicSubscription", true);
    		}
            
            //save the license per skuID and userID. key is userID+sku
            
            if (currentUserId!=null) {
    			Log.d("InAppBillingActivity", "saving currentUserId: " + currentUserId);
    			// The key is the user ID followed by the SKU, for example user "u1" and SKU "s"
    			// give "u1s"; it is stored as true whatever isLicensed is.
    			String userIdLincese=currentUserId+sku;
    			AppUtils.savePreference(activity, userIdLincese, true);
    		} else  Log.d("InAppBillingActivity", "currentUserId is null");
    		
    		
    		//perform saving by checking if settingKey !=null and the sku is this screen's own
    		if (settingKey!=null && sku.equalsIgnoreCase(catalogEntry.sku)) {
    			// Only for this screen's own product, compared without regard to case.
    			AppUtils.savePreference(activity, settingKey, settingValue);
    			Log.d("InAppBillingActivity", "saving settingkey: " + settingKey + " settingValue: " + settingValue);
    			
    		}
    }

	@Override
	public void onItemDataResponse(int requestStatus, ArrayList<String> unavailableSkus) {
		// Product data is requested in onStart; a successful response while a purchase is still
		// pending is what starts the Amazon purchase.
		Log.d("InAppBillingActivity", "onItemDataResponse status:" + requestStatus);
		// 0: request successful
		if (requestStatus == 0) {
              if (purchasePending) {  
            	try {
    				makePurchase();
    			} catch (Exception ex) {
    				Log.d("InAppBillingActivity", "Error makePurchase " + ex.toString());
    			}
              }
			
		}
		
	}

	@Override
	public void onPurchaseRevoked(String sku) {
		
	}

	@Override
	public void onGetIdResponse(final int requestStatus, final String currentUserID) {
		Log.d("InAppBillingActivity", "onGetIdResponse status: " + requestStatus);
		
		// 0: request successful
		if (requestStatus == 0) {
			// The user ID is kept only on success and is used as the prefix of the per-user
			// license key in saveLicense.
			currentUserId=currentUserID;
			Log.d("InAppBillingActivity", "onGetIdResponse setting loginID: " + currentUserID);
			
		}
	}

	@Override
	public void onPurchaseStatus(final int responseStatus, String sku) {
		// Cleared for every status, failures included, so a failed purchase is not retried by
		// later item-data responses.
		purchasePending=false;
		switch (responseStatus) {
		// 0: successful, 1: already purchased
		case 0:
		// Success and already-purchased share one path; status 1 only swaps in the restored
		// message.
		case 1:

			String message = activity.getString(R.string.purchaseSuccessMsg);
			
			if (responseStatus == 1) {
				message = activity.getString(R.string.purchaseRestored);
			}
			// The license is saved for this screen's product SKU, not for the sku argument of the
			// callback.
			saveLicense (catalogEntry.sku,true);
			/** Purchase is successful.*/
		
			AppUtils.showTitledAlert(message,
					  activity.getString(R.string.purchaseSuccessTitle),
					  activity,closeListener);
			
			if (messageView!=null){
				messageView.setText(message  + "\n" + activity.getString(R.string.pressBack));
			}
			
			break;
		// Any other status shows the failure alert, whose button also leaves the screen.
		default:	
			AppUtils.showAlert(activity.getString(R.string.purchaseHasFailedMsg),
					  activity,closeListener);
			
			break;
		}
	}
};

//======================================
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The layout must be set before findViewById, or messageView would be null.
	setContentView(R.layout.dymmy_layout);
	messageView=findViewById(R.id.textView1);
	// The listeners and dialogs use activity, so it is set before any store setup starts.
	activity = this;
	Intent prevIntent = getIntent();

    //check the passed catalog
    	InAppProduct c = (InAppProduct) prevIntent.getSerializableExtra("Catalog");
    	// The field is replaced only when the extra is present.
    	if(c != null) {
    		catalogEntry = c;
    	}
    	//check passed Key
        settingKey = prevIntent.getStringExtra("settingKey");
    	if (settingKey!=null) {
    		settingValue = prevIntent.getBooleanExtra("settingValue", false);
    	}
    	
    	// A failure in the Amazon setup is logged so the screen still opens.
    	if (WpUtil.isAmazonApp==false) setupAppBilling();
    	else 	//init Amazon billing
    		try {
				setupAmazonIAP();
			} catch (Exception ex) {
				Log.d("InAppBillingActivity", "setupAmazonIAP() " + ex.toString());
			}
}
//===============================================================
//onDestroy()
//===============================================================
@Override
protected void onDestroy() {
    if (amazonCatalog!=null)
    	try {
    			amazonCatalog=null;
    	} catch (Exception err){ };  	
	
	// Present only when the Google path was set up.
	if (billingSession!=null) {
		billingSession.dispose();
	}
	super.onDestroy();
}

@Override
protected void onResume() {
	super.onResume();
	
	// getUserData leads to onGetIdResponse and getPurchaseUpdates(false) to purchase updates; each
	// call has its own try so one failure does not skip the other.
	if (WpUtil.isAmazonApp==true) {
		//validate purchase for Amazon--Validate SKU purchases
		Log.d("InAppBillingActivity", "onResume: call getUserData");
		try {
			PurchasingService.getUserData();
		} catch (Exception e) {
			Log.d("InAppBillingActivity", "Error getUserData " + e.toString());
		  }
		try {
			Log.v("InAppBillingActivity", "WppAmazonInApp Validating SKUs with Amazon");
			Log.d("InAppBillingActivity", "onResume: getPurchaseUpdates");
			PurchasingService.getPurchaseUpdates(false);	
		} catch (Exception e) {
			Log.d("InAppBillingActivity", "getPurchaseUpdates error: " + e.toString());
		}
	}
}

//========================================================================
//onPause()
//========================================================================
@Override
protected void onPause() {
	super.onPause();
	Log.d("InAppBillingActivity", "onPause, pausing activity");
}

/**
 * Shared by the success and failure alerts; pressing the button returns to the previous screen.
 */
DialogInterface.OnClickListener closeListener =  new DialogInterface.OnClickListener() {
	@Override
	public void onClick(DialogInterface dialog, int which) {
	
		activity.onBackPressed();//back to prev activity.
	}
};

//===============================================================
//onStart()
//===============================================================
@Override
protected void onStart() {
	super.onStart();
	
	// Asks Amazon for data on this screen's SKU only; the response reaching onItemDataResponse is
	// what starts the purchase.
	if(WpUtil.isAmazonApp==true) {
		 Set<String> productSkus = new HashSet<String>();
		 productSkus.add(catalogEntry.sku);
	 	  PurchasingService.getProductData(productSkus);
	}
	
}

}
