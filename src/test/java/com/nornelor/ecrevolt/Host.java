/*
 * Helpers that put the Robolectric host into a known state and read back what the app did. They
 * reset static flags, register storage and its free space, make a GL10 proxy, bind the billing
 * binder, run the main looper until a condition holds, and inspect the latest dialog, started
 * activities and tagged logs. Setup calls newProcess and mountStorage before an activity is built.
 * Tests then drive the app through idle, click and idleUntil, each of which runs work posted to
 * the main looper before results are read.
 */
package com.nornelor.ecrevolt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/** The host's part in the tests: storage, the store's stand-in, the main looper, dialogs, logs. */
final class Host {
	private Host() {
	}

	/** The app's process-wide state as a new process starts with it. */
	static void newProcess() {
		// Static fields outlive one test in the same JVM, so each flag goes back to false;
		// otherwise a value set by an earlier test carries over.
		ECMainActivity.isECMainActivityRunning = false;
		ECMainActivity.isAdditionalSDKsInitialized = false;
		DownloaderActivity.g_bDownloaderActivityRunning = false;
	}

	/** External storage mounted, with room on it and on the app's cache. */
	static void mountStorage(int freeBlocks) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The total is 1 << 20 = 1,048,576 blocks, and freeBlocks is given as both the free and
		// the available count, so the app sees the same room whichever it reads.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, freeBlocks, freeBlocks);
		// The app's external cache is registered too, so a space check on either path finds room.
		ShadowStatFs.registerStats(cacheDir(), 1 << 20, freeBlocks, freeBlocks);
	}

	/** A GPU whose GL10 answers glGetString(GL_EXTENSIONS) with extensions. */
	static GL10 gpu(String extensions) {
		// Only glGetString called with GL_EXTENSIONS returns extensions; the handler answers null
		// to every other call.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> method.getName().equals("glGetString") && (Integer) args[0] == GL10.GL_EXTENSIONS
						? extensions : null);
	}

	static File cacheDir() {
		return RuntimeEnvironment.getApplication().getExternalCacheDir();
	}

	static MarketBillingService bindStore() {
		MarketBillingService store = new MarketBillingService();
		// A bindService with an intent matching bindIntent now connects to store's binder under
		// this component name, so messages the app sends reach store.handleMessage on the main
		// looper.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				MarketBillingService.bindIntent(), new ComponentName("com.android.vending", "MarketBillingService"),
				store.getBinder());
		return store;
	}

	/** Lets the main looper and the background work run until done holds (ten seconds at most). */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Runs at most 200 rounds of idle plus a 50 ms sleep, about ten seconds, and stops as soon
		// as done holds; the sleep lets time pass for work running off the main looper.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One more idle and check after the loop, so work posted during the last sleep still
		// counts before the timeout assertion can fail.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when there is no dialog or the latest one is no longer showing;
		// String.valueOf turns a null message into the text "null".
		return alert == null || !alert.isShowing() ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	static void awaitAlert(String message) throws InterruptedException {
		// message must not be null, since equals is called on it; a missing dialog gives null,
		// which never matches.
		idleUntil(() -> message.equals(alertMessage()));
	}

	static String button(int which) {
		// Needs a dialog to have been created, and reads the latest one even if it was dismissed.
		return ShadowAlertDialog.getLatestAlertDialog().getButton(which).getText().toString();
	}

	static void click(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling after the click runs whatever the button's handler posted, so callers can assert
		// at once.
		idle();
	}

	static Intent nextStarted() {
		// Each call removes the intent it returns; null means no further activity was started,
		// which is how a test proves only one was.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		// Messages come back in the order they were logged under tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
