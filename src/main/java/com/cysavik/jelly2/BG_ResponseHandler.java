package com.cysavik.jelly2;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import standin.PlayStore;

/** Passes the store's answers to the registered observers. */
public class BG_ResponseHandler {
	// registered on the UI thread, unregistered from the GL thread (ShopSceneLayer.onExit)
	private static final Set<BG_PurchaseObserver> sObservers = new CopyOnWriteArraySet<BG_PurchaseObserver>();

	/** Registers the observer and tells it whether the store supports billing. */
	public static void register(BG_PurchaseObserver observer) {
		// The set keeps one entry per observer, but every call posts billing support again.
		sObservers.add(observer);
		observer.postBillingSupported(PlayStore.isBillingSupported());
	}

	public static void unregister(BG_PurchaseObserver observer) {
		sObservers.remove(observer);
	}

	/**
	 * CopyOnWriteArraySet lets this loop run while another thread unregisters; the loop sees the
	 * set as it was when it started.
	 */
	static void responseCodeReceived(BG_BillingService.RequestPurchase request, BG_Consts.ResponseCode responseCode) {
		for (BG_PurchaseObserver observer : sObservers)
			observer.postRequestPurchaseResponse(request, responseCode);
	}

	static void purchaseResponse(BG_Consts.PurchaseState purchaseState, String productId,
			long purchaseTime, String developerPayload) {
		for (BG_PurchaseObserver observer : sObservers)
			observer.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
	}
}
