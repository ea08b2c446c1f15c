/*
 * Checks that a refused licence check shows an alert whose Retry runs the check again and whose
 * Exit closes the screen, and that Flurry events reach FlurryAgent with their parameter.
 */
package com.nornelor.ecrevolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenceAndAnalyticsTest {

	@Test
	public void refusedLicenceOffersRetryAndExit() throws Exception {
		APKExpansionDownloaderActivity licence = Robolectric.setupActivity(APKExpansionDownloaderActivity.class);
		Host.awaitAlert("An error occured while communicating with server.");
		assertEquals("Retry", Host.button(AlertDialog.BUTTON_POSITIVE));
		assertEquals("Exit", Host.button(AlertDialog.BUTTON_NEGATIVE));

		// Kept so that, after Retry, the test can tell a new alert was built rather than the old
		// one staying up.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		Host.click(AlertDialog.BUTTON_POSITIVE);
		Host.awaitAlert("An error occured while communicating with server.");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first);
		assertFalse(licence.isFinishing());
		// A refusal leaves no expansion URL stored.
		assertNull(APKExpansionDownloaderActivity.g_APKExpansionURL);

		Host.click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(licence.isFinishing());
		// Exit starts no other activity.
		assertNull(Host.nextStarted());
	}

	@Test
	public void flurryEventsCarryTheirKeyOrVal() throws Exception {
		new AsyncFlurryLogger("LevelDone", "level", "3").execute();
		// With an empty third argument the event is expected as {val=menu}, not {menu=}.
		new AsyncFlurryLogger("Start", "menu", "").execute();
		// The loggers run in the background and may finish in either order, so the test waits for
		// both lines and checks them with contains.
		Host.idleUntil(() -> Host.log("Flurry").size() == 2);
		assertTrue(Host.log("Flurry").contains("logEvent LevelDone {level=3}"));
		assertTrue(Host.log("Flurry").contains("logEvent Start {val=menu}"));
	}
}
