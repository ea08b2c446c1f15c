/*
 * Launches the activity that the manifest names as launcher and checks where it leads, depending
 * on external storage. launch calls Host.newProcess first, then resolves the launch intent and
 * builds its activity class through setup. With storage mounted and nothing downloaded, the splash
 * finishes and starts the expansion downloader. With storage removed, it shows the no-card alert
 * and finishes once OK is clicked.
 */
package com.nornelor.ecrevolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

	private Activity launch() throws Exception {
		Host.newProcess();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
	}

	@Test
	public void launcherWithoutDataOpensTheLicenceScreen() throws Exception {
		Host.mountStorage(1 << 20);
		Activity splash = launch();
		assertTrue(splash instanceof LogoVideoActivity);
		assertTrue(splash.isFinishing());
		assertEquals(APKExpansionDownloaderActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void launcherWithoutStorageShowsTheErrorAndOkEndsIt() throws Exception {
		// Set before launch, so the first storage check already sees no card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity splash = launch();
		assertEquals("Error !!!   No SD card.", Host.alertMessage());
		Host.click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
	}
}
