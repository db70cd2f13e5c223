package com.cysavik.jelly2;

import standin.PlayStore;

/** Sends purchase requests to the store and passes its answers to BG_ResponseHandler. */
public class BG_BillingService {
	/** A purchase request. */
	public static class RequestPurchase {
	}

	/** A restore-transactions request (only named by observers). */
	public static class RestoreTransactions {
	}

	/** Asks the store to sell productId; the answer reaches the observers. Returns true once the request is sent. */
	public boolean requestPurchase(String productId, String developerPayload) {
		RequestPurchase request = new RequestPurchase();
		// If the store declines, observers get RESULT_USER_CANCELED and the method still returns
		// true, because the request was sent.
		if (!PlayStore.purchase(productId)) {
			BG_ResponseHandler.responseCodeReceived(request, BG_Consts.ResponseCode.RESULT_USER_CANCELED);
			return true;
		}
		// The response code goes out before the purchase state, so each observer's handler runs
		// them in that order.
		BG_ResponseHandler.responseCodeReceived(request, BG_Consts.ResponseCode.RESULT_OK);
		BG_ResponseHandler.purchaseResponse(BG_Consts.PurchaseState.PURCHASED, productId,
				System.currentTimeMillis(), developerPayload);
		return true;
	}
}
