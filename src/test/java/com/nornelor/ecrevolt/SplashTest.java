/*
 * Opens LogoVideoActivity in a fresh process with mounted storage and an empty waves2/down.lst in
 * the app's external cache, then checks the splash. It verifies which video plays, that a pause
 * keeps its position, and that the video's end or a tap starts ECMainActivity once. It also checks
 * that back asks before exiting and that a confirmed exit kills the process.
 */
package com.nornelor.ecrevolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private ActivityController<LogoVideoActivity> controller;
	/**
	 * Robolectric's shadow of the VideoView, used to read its URI, its state and its completion
	 * listener.
	 */
	private ShadowVideoView video;

	@Before
	public void openSplashWithData() throws Exception {
		// Statics such as the running flags are reset before each build, so no earlier test's
		// value carries over.
		Host.newProcess();
		Host.mountStorage(1 << 20);
		File waves = new File(Host.cacheDir(), "waves2");
		// The empty down.lst under waves2 is the data the splash opens with; the video path
		// checked below lies under the same folder.
		waves.mkdirs();
		new File(waves, "down.lst").createNewFile();
		// setup runs create, start and resume, so the video has already started when each test
		// begins.
		controller = Robolectric.buildActivity(LogoVideoActivity.class).setup();
		video = shadowOf((VideoView) controller.get().findViewById(R.id.VideoView02));
	}

	@Test
	public void logoVideoPlaysAndItsEndOpensTheGame() {
		assertEquals(Host.cacheDir().getPath() + "/waves2/Common/videos/logo_video_512x288.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Position 1500 is set, overwritten with 0 while paused, and still read as 1500 after
		// resume, so the activity must restore the position it had at pause.
		controller.get().video.seekTo(1500);
		controller.pause();
		controller.get().video.seekTo(0);
		controller.resume();
		assertEquals(1500, controller.get().video.getCurrentPosition());

		// Calling the completion listener directly plays the part of the video ending.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(controller.get().isFinishing());
		assertEquals(ECMainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		// The started service's "app" extra must be an immutable PendingIntent aimed at the app's
		// own package.
		PendingIntent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getParcelableExtra("app");
		assertTrue(shadowOf(app).isImmutable());
		assertEquals("com.nornelor.ecrevolt", shadowOf(app).getSavedIntent().getPackage());
	}

	@Test
	public void tapsSkipTheVideoOnce() {
		VideoView view = controller.get().findViewById(R.id.VideoView02);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The second tap must not start a second activity, so the later nextStarted call returns
		// null.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(controller.get().isFinishing());
		assertEquals(ECMainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertNull(Host.nextStarted());
	}

	@Test
	public void backAsksToExit() {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("Do you want to exit?", Host.alertMessage());
		// The positive button keeps the splash: it does not finish, and the video stays started.
		Host.click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(controller.get().isFinishing());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(controller.get().isFinishing());
		// After the exit is confirmed, destroying the activity kills the app's own process.
		controller.destroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
