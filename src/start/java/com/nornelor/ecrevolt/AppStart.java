package com.nornelor.ecrevolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.android.vending.billing.MarketBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.HashSet;
import java.util.Set;

/**
 * Starts the app on Robolectric, its host here: it does the system's part (external storage
 * mounted with room, a network up, the store's billing stand-in bound), launches the activity that
 * the manifest names MAIN/LAUNCHER, starts each activity that the app asks for, lets the main
 * looper run and prints each activity that opens and each dialog that it shows.
 * Run by the README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		ShadowStatFs.registerStats(app.getExternalCacheDir(), 1 << 20, 1 << 20, 1 << 20);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				MarketBillingService.bindIntent(), new ComponentName("com.android.vending", "MarketBillingService"),
				new MarketBillingService().getBinder());

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Set<Dialog> printed = new HashSet<Dialog>();
		for (int quietRounds = 0; quietRounds < 20; ) {
			if (intent != null) {
				System.out.println("activity: " + intent.getComponent().getShortClassName());
				Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
						intent).setup();
				quietRounds = 0;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof AlertDialog && printed.add(dialog)) {
					print((AlertDialog) dialog);
					quietRounds = 0;
				}
			}
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			quietRounds++;
		}
	}

	private static void print(AlertDialog dialog) {
		StringBuilder line = new StringBuilder("dialog: \"" + shadowOf(dialog).getMessage() + "\"");
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			Button button = dialog.getButton(which);
			if (button != null && button.getText().length() > 0) {
				line.append(" [").append(button.getText()).append("]");
			}
		}
		System.out.println(line);
	}
}
