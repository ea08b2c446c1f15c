/*
 * Stand-in for the store's billing service, which is not here: a Handler behind a Messenger, whose
 * binder is what a bind to the billing intent returns (the start and the tests register it). It
 * answers a billing check with RESULT_OK and a purchase unpaid (RESULT_ERROR, no purchase-state
 * change). Only a test's own call to setPurchaseAnswer makes a purchase cancelled, or paid: then
 * the item is reported PURCHASED and kept for a later restore, which reports what was bought.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.nornelor.ecrevolt.inapp.Consts;

import java.util.ArrayList;
import java.util.List;

public class MarketBillingService extends Handler {
	private final Messenger mMessenger = new Messenger(this);
	private final List<String> mPurchasedItems = new ArrayList<String>();
	private Consts.ResponseCode mPurchaseAnswer = Consts.ResponseCode.RESULT_ERROR;

	public MarketBillingService() {
		super(Looper.getMainLooper());
	}

	/** The intent that the app binds to the store with. */
	public static Intent bindIntent() {
		return new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
	}

	public IBinder getBinder() {
		return mMessenger.getBinder();
	}

	/** For tests alone: RESULT_USER_CANCELED, or RESULT_OK for a paid purchase. */
	public void setPurchaseAnswer(Consts.ResponseCode answer) {
		mPurchaseAnswer = answer;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle request = msg.getData();
		String method = request.getString(Consts.BILLING_REQUEST_METHOD);
		long requestId = request.getLong(Consts.BILLING_REQUEST_ID);
		String payload = request.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD);
		if (Consts.REQUEST_PURCHASE.equals(method)) {
			String itemId = request.getString(Consts.BILLING_REQUEST_ITEM_ID);
			answer(msg.replyTo, requestId, mPurchaseAnswer);
			if (mPurchaseAnswer == Consts.ResponseCode.RESULT_OK) {
				mPurchasedItems.add(itemId);
				reportPurchase(msg.replyTo, itemId, payload);
			}
		} else if (Consts.RESTORE_TRANSACTIONS.equals(method)) {
			answer(msg.replyTo, requestId, Consts.ResponseCode.RESULT_OK);
			for (String itemId : mPurchasedItems) {
				reportPurchase(msg.replyTo, itemId, null);
			}
		} else {
			answer(msg.replyTo, requestId, Consts.ResponseCode.RESULT_OK);
		}
	}

	private void answer(Messenger replyTo, long requestId, Consts.ResponseCode code) {
		Bundle answer = new Bundle();
		answer.putString(Consts.BILLING_RESPONSE, Consts.RESPONSE_CODE);
		answer.putLong(Consts.BILLING_REQUEST_ID, requestId);
		answer.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, code.ordinal());
		send(replyTo, answer);
	}

	private void reportPurchase(Messenger replyTo, String itemId, String payload) {
		Bundle answer = new Bundle();
		answer.putString(Consts.BILLING_RESPONSE, Consts.PURCHASE_STATE_CHANGED);
		answer.putString(Consts.BILLING_REQUEST_ITEM_ID, itemId);
		answer.putInt(Consts.BILLING_RESPONSE_PURCHASE_STATE, Consts.PurchaseState.PURCHASED.ordinal());
		answer.putInt(Consts.BILLING_RESPONSE_QUANTITY, 1);
		answer.putLong(Consts.BILLING_RESPONSE_PURCHASE_TIME, System.currentTimeMillis());
		answer.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, payload);
		send(replyTo, answer);
	}

	private static void send(Messenger replyTo, Bundle answer) {
		Message msg = Message.obtain();
		msg.setData(answer);
		try {
			replyTo.send(msg);
		} catch (RemoteException e) {
			throw new IllegalStateException("the app's billing messenger is gone", e);
		}
	}
}
