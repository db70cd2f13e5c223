/*
 * Base for objects that receive billing answers. A subclass implements the four callbacks, and
 * BG_ResponseHandler calls the package-private post methods. Each post method wraps one callback
 * in a Runnable on the Handler passed in, so the callback runs on that Handler's thread after the
 * caller has returned.
 */
package com.cysavik.jelly2;

import android.app.Activity;
import android.os.Handler;

/** Receives the store's answers; every callback runs on the observer's Handler. */
public abstract class BG_PurchaseObserver {
	/**
	 * Set at construction and used by every post method, so a null handler makes the first post
	 * throw a NullPointerException.
	 */
	private final Handler mHandler;

	public BG_PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(BG_Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BG_BillingService.RequestPurchase request,
			BG_Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BG_BillingService.RestoreTransactions request,
			BG_Consts.ResponseCode responseCode);

	void postBillingSupported(final boolean supported) {
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	/**
	 * The parameters are final so the Runnable can capture them; quantity is passed through as
	 * given.
	 */
	void postPurchaseStateChange(final BG_Consts.PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	void postRequestPurchaseResponse(final BG_BillingService.RequestPurchase request,
			final BG_Consts.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}
}
