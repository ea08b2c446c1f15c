package com.nornelor.ecrevolt.inapp;

/**
 * The store's billing codes and the names of the requests, answers and keys that the app and the
 * store's billing service exchange.
 */
public class Consts {

	/** The result the store sends for each request, by its int. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		// An int the store does not define counts as an error.
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	/** The state of a purchase that the store reports, by its int. */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		// An int the store does not define counts as cancelled.
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			if (index < 0 || index >= values.length) {
				return CANCELED;
			}
			return values[index];
		}
	}

	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	// The requests, named under BILLING_REQUEST_METHOD.
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	// The answers, named under BILLING_RESPONSE.
	public static final String BILLING_RESPONSE = "BILLING_RESPONSE";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String PURCHASE_STATE_CHANGED = "PURCHASE_STATE_CHANGED";

	// The keys of requests and answers.
	public static final String BILLING_REQUEST_ID = "REQUEST_ID";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_STATE = "PURCHASE_STATE";
	public static final String BILLING_RESPONSE_QUANTITY = "QUANTITY";
	public static final String BILLING_RESPONSE_PURCHASE_TIME = "PURCHASE_TIME";
}
