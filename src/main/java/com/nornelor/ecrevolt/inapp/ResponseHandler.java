/*
 * Routes billing results from BillingService to a single static PurchaseObserver. Each method
 * forwards to the matching post method only while an observer is registered. All methods
 * synchronize on the class, so registering and forwarding never interleave. register replaces any
 * earlier observer. unregister clears it only when given the observer now held, so a late
 * unregister from an old observer leaves a newer one in place.
 */
package com.nornelor.ecrevolt.inapp;

/**
 * Hands the store's answers to the one registered PurchaseObserver. An answer that comes while
 * none is registered is dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	static synchronized void purchaseResponse(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
					developerPayload);
		}
	}

	static synchronized void responseCodeReceived(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void responseCodeReceived(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}
}
