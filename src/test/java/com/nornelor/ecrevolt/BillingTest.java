/*
 * Drives billing through ECMainActivity against a store bound by Host.bindStore. Outcomes are
 * judged by the engine calls logged under waves2 and by the alert shown. Opening the game runs a
 * billing check, which warns when no store is bound and stays silent when one is. The store's
 * purchase answer is set per test. Left unset, the purchase fails. With RESULT_OK it succeeds and
 * a later restore reports it again. With RESULT_USER_CANCELED it fails with its own message.
 */
package com.nornelor.ecrevolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.vending.billing.MarketBillingService;
import com.nornelor.ecrevolt.inapp.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/**
	 * Counts exact matches, so a call logged twice counts twice.
	 */
	private long engineHeard(String call) {
		return Host.log("waves2").stream().filter(call::equals).count();
	}

	private MarketBillingService openGameWithStore() {
		MarketBillingService store = Host.bindStore();
		Robolectric.setupActivity(ECMainActivity.class);
		Host.idle();
		return store;
	}

	@Test
	public void billingCheckIsQuietWithTheStore() {
		openGameWithStore();
		assertNull(Host.alertMessage());
	}

	@Test
	public void billingCheckWithoutTheStoreWarns() {
		Robolectric.setupActivity(ECMainActivity.class);
		Host.idle();
		assertEquals("Billing not supported for your app.", Host.alertMessage());
	}

	@Test
	public void unpaidPurchaseFails() {
		openGameWithStore();
		ECMainActivity.purchaseAllLevels();
		Host.idle();
		assertEquals(1, engineHeard("nPurchaseFailed"));
		assertEquals("Purchase failed.", Host.alertMessage());
	}

	@Test
	public void paidPurchaseUnlocksTheLevelsAndIsRestoredLater() {
		MarketBillingService store = openGameWithStore();
		store.setPurchaseAnswer(Consts.ResponseCode.RESULT_OK);
		ECMainActivity.purchaseAllLevels();
		Host.idle();
		assertEquals(1, engineHeard("nPurchaseSuccessfull"));
		assertNull(Host.alertMessage());

		ECMainActivity.g_cActivity.restoreInApp();
		Host.idle();
		assertEquals(2, engineHeard("nPurchaseSuccessfull"));
		assertEquals(0, engineHeard("nPurchaseFailed"));
	}

	@Test
	public void cancelledPurchaseSaysSo() {
		MarketBillingService store = openGameWithStore();
		store.setPurchaseAnswer(Consts.ResponseCode.RESULT_USER_CANCELED);
		ECMainActivity.purchaseAllLevels();
		Host.idle();
		assertEquals(1, engineHeard("nPurchaseFailed"));
		assertEquals("Puchase cancelled.", Host.alertMessage());
	}
}
