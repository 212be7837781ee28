/*
 * Connects an Android activity to an in-app billing helper: the static entry points forward to the
 * most recently constructed instance, whose private methods drive IabHelper and report outcomes
 * through the native callbacks instead of returning them. InitStore must run first to create the
 * helper. StartIAPService then finishes setup asynchronously and sets the ready flag that
 * CanMakePurchases and RequestProductList rely on. Products are registered into two parallel
 * lists, and sProduct carries the item being bought or consumed from each request into the
 * UI-thread runnables and listeners. The activity must forward its results to HandleActivityResult
 * so purchase flows can complete.
 */
package com.calvirex.hmlib;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.calvirex.hmlib.util.IabException;
import com.calvirex.hmlib.util.IabHelper;
import com.calvirex.hmlib.util.IabHelper.OnConsumeFinishedListener;
import com.calvirex.hmlib.util.IabHelper.OnIabPurchaseFinishedListener;
import com.calvirex.hmlib.util.IabHelper.QueryInventoryFinishedListener;
import com.calvirex.hmlib.util.IabResult;
import com.calvirex.hmlib.util.Inventory;
import com.calvirex.hmlib.util.Purchase;
import com.calvirex.hmlib.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class HmStoreGoogle {
	private static final String TAG = "HmStoreGoogle";
	/**
	 * Set by every constructor call, and every static method below dereferences it, so an instance
	 * must exist before any of them is called.
	 */
	private static HmStoreGoogle sHmStore = null;
	
	/**
	 * Parallel to mConsumableList: index i in both describes the same product, which is why adding
	 * and clearing always touch both lists together.
	 */
	ArrayList mProductList = null;
	ArrayList mConsumableList = null;
	/**
	 * Assigned only by a successful RequestProductList query; Impl_GetItemPrice reads prices from
	 * it.
	 */
	Inventory items;
	/**
	 * Written before work is posted to the UI thread and read later by the runnables and the
	 * purchase listener, so a second request made before the first runs replaces it.
	 */
	String sProduct = "";
	final Activity baseActivity;
	/**
	 * Kept in a field rather than a local so the UI-thread runnable in Impl_ConsumeProduct can
	 * read it after that method has returned.
	 */
	Inventory purchasedInv = null;
	
	IabHelper mHelper = null;
	boolean m_StoreAvailable = false;
	boolean m_StoreReady = false;
	
	static final int REQUEST_CODE = 27389;
	OnIabPurchaseFinishedListener mPurchaseFinishedListener = null;
	OnConsumeFinishedListener mConsumeFinishedListener = null;
	
	public HmStoreGoogle(Activity activity) {
		baseActivity = activity;

		mProductList = new ArrayList();
		mConsumableList = new ArrayList();
		
		sHmStore = this;

		// This is actually a call back from Google in the UI thread
	    mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        // Maps the billing result to a state for BuyProductCallback, and only states 1 and 4
	        // carry an id. For example, buying a registered non-consumable that is already owned
	        // yields code 7 and therefore state 4 with sProduct as the id, so the client can treat
	        // it as restored.
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	            String sid = "";
	            int state;

	            int responseCode = result.getResponse();
	            boolean consumable = false;
	            
	            // An SKU missing from the registered list counts as consumable, so an
	            // already-owned response for it is reported as state 3, never as a restore.
	            int index = mProductList.indexOf(sProduct);
	            if (index >= 0) {
	            	consumable = (Boolean)mConsumableList.get(index);
	            } else {
	            	consumable = true;	// Assume it's a consumable
	            }
	            
	            if (result.isSuccess()) {
	            	if (verifyDeveloperPayload(purchase)) {
	            		state = 1;	// Success
	            		sid = purchase.getSku();
	            	} else {
	            		state = 3;	// Error
	                    Log.e(TAG, "Error verifying purchasing");
	            	}            	
	            } else {
	            	// 7: item already owned
	            	if (responseCode == 7 && consumable == false) {
	            		state = 4;	// Restored
	            		sid = sProduct;
	            	} else if (responseCode == -1005) {	// -1005: user cancelled
	            		state = 2;	// Cancelled
	            	} else {	            	
	            		state = 3;	// Error
	            		// Generic error of some sort
	                    Log.e(TAG, "Error purchasing: " + result);
	            	}
	            }

	            BuyProductCallback(sid, state);
	        }
	    };
	    
		// This is actually a call back from Google in the UI thread
	    mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	        // The SKU reported comes from the purchase handed back by the helper, not from
	        // sProduct.
	        public void onConsumeFinished(Purchase purchase, IabResult result) {
	            boolean success = false;
	            
	            if (result.isSuccess()) {
	            	success = true;
	            } else {
		            Log.e(TAG, "Error consuming: " + result);
	            }
	            
	            ConsumeProductCallback(purchase.getSku(), success);
	        }
	    };
	}
	
	/**
	 * The static methods below only forward to the shared instance, so callers never need a
	 * reference to it.
	 */
	public static String GetItemPrice(String sid) {
		return sHmStore.Impl_GetItemPrice(sid);
	}
	
	public static void AddToProductList(String sid, boolean consumable) {
		sHmStore.Impl_AddToProductList(sid, consumable);
	}
	
	public static boolean CanMakePurchases() {
		return sHmStore.Impl_CanMakePurchases();
	}
	
	public static void CheckForPurchasedConsumables() {
		sHmStore.Impl_CheckForPurchasedConsumables();
	}
	
	public static void ClearProductList() {
		sHmStore.Impl_ClearProductList();
	}

	public static void ConsumeProduct(String sid, boolean consumable) {
		sHmStore.Impl_ConsumeProduct(sid, consumable);
	}
	
	public static void InitStore(String key) {
		sHmStore.Impl_InitStore(key);
	}
	
	public static boolean IsStoreAvailable() {
		return sHmStore.Impl_IsStoreAvailable();
	}

	public static void PurchaseItem(String sid) {
		sHmStore.Impl_PurchaseItem(sid);
	}
	
	public static void RequestProductList() {
		sHmStore.Impl_RequestProductList();
	}

	public static void RestoreAllPurchases() {
		sHmStore.Impl_RestoreAllPurchases();
	}
	
	public static void StartIAPService() {
		sHmStore.Impl_StartIAPService();
	}
	
	/**
	 * Implemented in native code; the Impl_ methods and listeners deliver their outcomes through
	 * these four calls.
	 */
	public static native void BuyProductCallback(String id, int success);
	
	public static native void ConsumeProductCallback(String id, boolean success);
	
	public static native void ProductRequestCallback();
	
	public static native void RestoreProductCallback(String id);
	
	
	/**
	 * Falls back to "0.00" when no helper exists or the SKU has no details in the last queried
	 * inventory, so prices are only real after RequestProductList has succeeded.
	 */
	private String Impl_GetItemPrice(String sid) {
		String price = "0.00";
		if (mHelper != null) {
			SkuDetails skuDetails = items.getSkuDetails(sid);
			if (skuDetails != null)
				price = skuDetails.getPrice();
		} else {
			Log.e(TAG, "Impl_GetItemPrice() - mHelper not initialized");
		}
		return price;
	}
	
    private void Impl_AddToProductList(String sid, boolean consumable) {
    	mProductList.add(sid);
    	mConsumableList.add(consumable);
    }
    
	private boolean Impl_CanMakePurchases() {
		// Return whether or not the store is initialized and communication with the store has been established
		return m_StoreReady;
	}
	
	/**
	 * Queries owned purchases synchronously without SKU details, then hands each owned SKU that is
	 * also registered to Impl_ConsumeProduct with its consumable flag. Owned SKUs that were never
	 * registered are skipped, and each consume call runs its own inventory query again.
	 */
	private void Impl_CheckForPurchasedConsumables() {
		if (mHelper != null) {
			Inventory purchased = null;
			try {
				purchased = mHelper.queryInventory(false, null, null);
			} catch (IabException e) {
				Log.e(TAG, e.getResult().toString());
			}
			
			// If we have purchased anything...
			if (purchased != null) {
				List owned = purchased.getAllOwnedSkus();
				int count = owned.size();
				
				// Try to consume all of them
				for (int i=0; i < count; ++i) {
					String sid = (String)owned.get(i);
					int index = mProductList.indexOf(sid);
					if (index >= 0) {
						boolean consumable = (Boolean)mConsumableList.get(index);
						Impl_ConsumeProduct(sid, consumable);
					}
				}
			}
		} else {
			Log.e(TAG, "Impl_RequestProductList() - mHelper not initialized");			
		}
	}

    private void Impl_ClearProductList() {
    	mProductList.clear();
    	mConsumableList.clear();
    }

	/**
	 * Consumables are consumed asynchronously on the UI thread, and their result arrives through
	 * mConsumeFinishedListener. Non-consumables are reported as consumed at once, and a missing
	 * inventory is reported as a failure. For example, consuming a registered non-consumable "x"
	 * calls ConsumeProductCallback("x", true) without contacting the store.
	 */
	private void Impl_ConsumeProduct(final String sid, final boolean consumable) {
		
		if (mHelper != null) {
			try {
				purchasedInv = mHelper.queryInventory(false, null, null);
			} catch (IabException e) {
				Log.e(TAG, e.getResult().toString());
			}

			if (purchasedInv != null) {
				if (consumable) {
					sProduct = sid;
					baseActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mHelper.consumeAsync(purchasedInv.getPurchase(sProduct), mConsumeFinishedListener);
						}
					});
				} else {
					// Not a consumable, so just notify it was consumed
					ConsumeProductCallback(sid, true);
				}
			} else {
				// We don't own any products, so just notify it was a failure
				ConsumeProductCallback(sid, false);
			}
		} else {
			Log.e(TAG, "Impl_ConsumeProduct() - mHelper not initialized");
		}
	}
	
	private void Impl_InitStore(String key) {
		// An empty key leaves mHelper null, so every other call then only logs that the helper is
		// not initialized.
		if (key.length() > 0) {
			mHelper = new IabHelper(baseActivity.getApplicationContext(), key);
		} else {
			Log.e(TAG, "Impl_InitStore() - Invalid key");
		}
	}
	
	private boolean Impl_IsStoreAvailable() {
		// Return whether or not the service is available
		return m_StoreAvailable;
	}
	
	/**
	 * Returns whether the helper handled the result, and false whenever no helper exists.
	 */
	public boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean present = false;
		
		if (mHelper != null) {
			present = mHelper.handleActivityResult(requestCode, resultCode, data);
		} else {
			Log.e(TAG, "Impl_HandleActivityResult() - mHelper not initialized");
		}
		
		return present;
	}


    /**
     * The payload is the device's Android ID followed by the SKU, the same string
     * verifyDeveloperPayload rebuilds when the purchase finishes. For example, ID "abc" and SKU
     * "gems" give "abcgems".
     */
    private void Impl_PurchaseItem(String sid) {
    	if (mHelper != null) {
    		sProduct = sid;
    		baseActivity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				String androidId = Settings.Secure.getString(baseActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    				String developerPayload = androidId + sProduct;
    				mHelper.launchPurchaseFlow(baseActivity, sProduct, REQUEST_CODE, mPurchaseFinishedListener, developerPayload);    					
    			}
    		});
    	} else {
    		Log.e(TAG, "Impl_PurchaseItem() - mHelper not initialized");
    	}
    }
    
    private void Impl_RequestProductList() {
    	if (mHelper != null) {
    		// Querying before startSetup has succeeded is refused, so ProductRequestCallback only
    		// fires after setup.
    		if (m_StoreReady) { // Only do this if we have completed the init and setup
    			baseActivity.runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					// Requests details for every registered SKU; on failure items keeps its
    					// old value and no callback fires.
    					mHelper.queryInventoryAsync(true, mProductList, new QueryInventoryFinishedListener() {
    						@Override
    						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
    							if (result.isSuccess()) {
    								items = inventory;
    								ProductRequestCallback();
    							}
    						}
    					});
    				}
    			});
    		} else {
    			Log.e(TAG, "Impl_RequestProductList() - Store not ready.");
    		}
    	} else {
    		Log.e(TAG, "Impl_RequestProductList() - mHelper not initialized");			
    	}
    }
    
    // Blocks while the inventory is queried
    private void Impl_RestoreAllPurchases() {
		Inventory purchased = null;
		if (mHelper != null) {

			try {
				purchased = mHelper.queryInventory(false, null, null);
			} catch (IabException e) {
				Log.e(TAG, e.getResult().toString());
			}

			// If we have purchased anything...
			if (purchased != null) {
				List owned = purchased.getAllOwnedSkus();
				int count = owned.size();
				for (int i=0; i < count; ++i) {
					String sid = (String)owned.get(i);
					int index = mProductList.indexOf(sid);
					if (index >= 0) {
						boolean consumable = (Boolean)mConsumableList.get(index);
						// No point in telling the client that anything expendable was purchased..
						if (!consumable) {
							RestoreProductCallback(sid);
						}
					}
				}
			}
		} else {
    		Log.e(TAG, "Impl_RequestProductList() - mHelper not initialized");    		
    	}
    }
    
	private void Impl_StartIAPService() {
		
		if (mHelper != null) {
			// m_StoreReady is only set here, on success, so repeated calls skip setup once it has
			// worked, while a failed setup leaves it false so that a later call tries again.
			if (!m_StoreReady) {
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							Log.e(TAG, "StartIAPService() - Error: " + result);
							m_StoreAvailable = false;
						} else { // Success
							m_StoreReady = true;
							m_StoreAvailable = true;
						}
					}
				});
			}
		} else {
			Log.e(TAG, "Impl_StartIAPService() - mHelper not initialized");
		}
	}

	/**
	 * Nulling the helper after dispose makes later calls log "not initialized" instead of reaching
	 * a disposed helper.
	 */
	public void Destroy() {
        if (mHelper != null) 
        	mHelper.dispose();
        mHelper = null;		
	}
	
	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		String androidId = Settings.Secure.getString(baseActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		String payload = p.getDeveloperPayload();
		return payload.equals(androidId + p.getSku());
	}

}
