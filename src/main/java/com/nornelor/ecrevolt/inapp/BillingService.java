/*
 * Runs each billing request through a Messenger on the bound service. A public call builds a
 * BillingRequest, and runRequest either sends it at once or starts binding and queues it in
 * mPendingRequests. onServiceConnected drains that queue in call order. Each sent request waits in
 * mSentRequests under its id until a RESPONSE_CODE answer carrying that id removes it and reports
 * the code. Answers arrive on mReplyTo, whose Handler runs on the main looper, while
 * PURCHASE_STATE_CHANGED answers go straight to ResponseHandler. setContext must come before the
 * first request, since binding goes through mContext.
 */
package com.nornelor.ecrevolt.inapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to the store's billing service. It binds to the service, keeps the requests until the
 * connection is up, then sends each as a Message to a Messenger on the service's binder. The store
 * answers on this service's own Messenger, and ResponseHandler hands each answer on.
 */
public class BillingService implements ServiceConnection {
	private static final String TAG = "BillingService";

	private Context mContext;
	private Messenger mService;
	private boolean mBound;
	/**
	 * Shared by every request kind, so ids start at 1 and differ across all requests this service
	 * builds.
	 */
	private long mNextRequestId = 1;
	/**
	 * Requests made before a binder arrived; onServiceConnected either sends each one or fails it
	 * with RESULT_BILLING_UNAVAILABLE.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Sent requests that wait for their response code. An answer whose id is not here finds
	 * nothing and is dropped.
	 */
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();
	private final Messenger mReplyTo = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleAnswer(msg.getData());
		}
	});

	/** A request to the store, sent once the connection is up. */
	abstract class BillingRequest {
		private final String mMethod;
		/**
		 * Taken when the request is built, not when it is sent, so a queued request keeps its id.
		 */
		private final long mRequestId = mNextRequestId++;

		BillingRequest(String method) {
			mMethod = method;
		}

		// True when the request went to the store or waits for the connection.
		boolean runRequest() {
			if (mService != null) {
				return send();
			}
			// Binding is asynchronous, so true here means only that binding started or was already
			// under way; the request then waits in the queue.
			if (bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		boolean send() {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
			request.putLong(Consts.BILLING_REQUEST_ID, mRequestId);
			addParams(request);
			Message msg = Message.obtain();
			msg.setData(request);
			msg.replyTo = mReplyTo;
			try {
				mService.send(msg);
				// Recorded only after send returns, so a send that throws leaves no entry behind.
				mSentRequests.put(mRequestId, this);
				return true;
			} catch (RemoteException e) {
				Log.w(TAG, "sending " + mMethod + " failed", e);
				// Dropping the binding after a failed send lets the next request bind afresh.
				unbind();
				return false;
			}
		}

		void addParams(Bundle request) {
		}

		abstract void responseCodeReceived(Consts.ResponseCode responseCode);
	}

	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super(Consts.CHECK_BILLING_SUPPORTED);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			super(Consts.REQUEST_PURCHASE);
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void addParams(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super(Consts.RESTORE_TRANSACTIONS);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public BillingService() {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	private boolean bindToMarketBillingService() {
		if (mBound) {
			return true;
		}
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
		intent.setPackage(Consts.MARKET_PACKAGE);
		try {
			mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.e(TAG, "binding to the billing service failed", e);
		}
		return mBound;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d(TAG, "billing service connected");
		mService = service != null ? new Messenger(service) : null;
		while (!mPendingRequests.isEmpty()) {
			BillingRequest request = mPendingRequests.removeFirst();
			// no binder or a failed send: the store is not there to bill
			if (mService == null || !request.send()) {
				request.responseCodeReceived(Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
			}
		}
		if (mService == null) {
			// the next request binds again
			unbind();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.w(TAG, "billing service disconnected");
		// mBound stays true, so a later request finds binding under way and queues until
		// onServiceConnected runs again.
		mService = null;
	}

	public void unbind() {
		if (mBound) {
			mBound = false;
			mService = null;
			mContext.unbindService(this);
		}
	}

	// Runs on the main thread, where the store answers on mReplyTo.
	private void handleAnswer(Bundle answer) {
		String kind = answer.getString(Consts.BILLING_RESPONSE);
		if (Consts.RESPONSE_CODE.equals(kind)) {
			// Removing the entry consumes it, so a second answer with the same id is ignored.
			BillingRequest request = mSentRequests.remove(answer.getLong(Consts.BILLING_REQUEST_ID));
			if (request != null) {
				request.responseCodeReceived(
						Consts.ResponseCode.valueOf(answer.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
			}
		} else if (Consts.PURCHASE_STATE_CHANGED.equals(kind)) {
			// Consts.PurchaseState.valueOf turns an int outside the enum into CANCELED, and
			// ResponseCode.valueOf above turns one into RESULT_ERROR.
			ResponseHandler.purchaseResponse(
					Consts.PurchaseState.valueOf(answer.getInt(Consts.BILLING_RESPONSE_PURCHASE_STATE)),
					answer.getString(Consts.BILLING_REQUEST_ITEM_ID),
					answer.getInt(Consts.BILLING_RESPONSE_QUANTITY),
					answer.getLong(Consts.BILLING_RESPONSE_PURCHASE_TIME),
					answer.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
		}
	}
}
