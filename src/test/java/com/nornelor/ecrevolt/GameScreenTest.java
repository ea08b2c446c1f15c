/*
 * Checks ECMainActivity's game screen by calling its renderer and GL view directly with a GL built
 * by Host.gpu, then reading the engine calls logged under waves2. Setup mounts storage, binds the
 * store and calls Host.newProcess before building the activity, so each test starts with ninit
 * logged and no surface yet. Tests cover lifecycle calls before and after the first surface, the
 * reload after a lost surface, touch routing per finger, the two-step exit, the rate dialog, ads
 * that need a network, wallpaper saving and forced exit.
 */
package com.nornelor.ecrevolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	/**
	 * The first-surface test expects nMaliGPU 1 with this extension list.
	 */
	private final GL10 gl = Host.gpu("GL_EXT_texture_compression_s3tc GL_ARM_rgba8");
	private ActivityController<ECMainActivity> controller;
	private ECMainActivity game;
	private GLSurfaceView view;
	private ECMainWindow renderer;

	@Before
	public void openGameScreen() {
		Host.mountStorage(1 << 20);
		Host.bindStore();
		Host.newProcess();
		controller = Robolectric.buildActivity(ECMainActivity.class).setup();
		game = controller.get();
		// The GL view is the first child of the content frame.
		view = (GLSurfaceView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		renderer = ReflectionHelpers.getField(game, "renderer");
	}

	private List<String> engine() {
		return Host.log("waves2");
	}

	@Test
	public void openingReachesTheEngineOnlyOnceTheSurfaceExists() {
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(engine().contains("ninit"));
		// With no surface yet, pause, resume and loss of focus must not reach the engine.
		controller.pause().resume();
		game.onWindowFocusChanged(false);
		assertFalse(engine().contains("npause") || engine().contains("nresume"));

		renderer.onSurfaceCreated(gl, null);
		controller.pause();
		assertTrue(engine().contains("npause"));
		controller.resume();
		assertTrue(engine().contains("nresume"));
	}

	@Test
	public void firstSurfaceSetsUpTheEngineAndStartsTheAds() {
		renderer.onSurfaceCreated(gl, null);
		int width = game.getResources().getDisplayMetrics().widthPixels;
		int height = game.getResources().getDisplayMetrics().heightPixels;
		// The line carries the display size, the data folder under cacheDir and a final value that
		// the test fixes at 0.
		assertTrue(engine().contains("nsurfaceCreated " + width + " " + height + " " + Host.cacheDir().getPath() + "/waves2 0"));
		assertTrue(engine().contains("nMaliGPU 1"));
		assertTrue(engine().contains("nVersionString 1.0.0"));
		// Idling lets the restore and ad calls posted during setup run.
		Host.idle();
		assertTrue(Host.log("PurchaseObserver").contains("completed RestoreTransactions request"));
		assertEquals(1, Host.log("Tapjoy").size());
		assertTrue(Host.log("ChartBoost").get(0).startsWith("cacheInterstitial"));
		assertEquals(1, Host.log("PlayHaven").size());

		renderer.onSurfaceChanged(gl, 320, 480);
		renderer.onDrawFrame(gl);
		// After a resize and one frame, the engine has resumed, resized to 320x480, updated and
		// rendered.
		assertTrue(engine().containsAll(List.of("nresume", "nresize 320 480", "nupdate", "nrender")));
	}

	@Test
	public void lostSurfaceReloadsTheGlResources() {
		renderer.onSurfaceCreated(gl, null);
		// GLSurfaceView.surfaceDestroyed tells the renderer that the surface is lost, which pauses
		// the engine.
		view.surfaceDestroyed(view.getHolder());
		assertTrue(engine().contains("npause"));
		renderer.onSurfaceCreated(gl, null);
		assertTrue(engine().contains("nreloadopenglresource"));
		// Exactly one full setup: the second surface reloads GL resources instead.
		assertEquals(1, engine().stream().filter(line -> line.startsWith("nsurfaceCreated")).count());
	}

	/**
	 * Takes x,y pairs, and each pointer's id is its x mod 2. For example, (10,20,31,41) gives two
	 * pointers with ids 0 and 1.
	 */
	private MotionEvent touch(int action, float... coordinates) {
		int count = coordinates.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = (int) coordinates[2 * i] % 2;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = coordinates[2 * i];
			coords[i].y = coordinates[2 * i + 1];
		}
		// A precision of 1 keeps the coordinates as given; the times, meta state, device, source
		// and flags are zero.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void eachFingerReachesTheEngineWithItsOwnTouchObject() {
		Object[] touches = ReflectionHelpers.getField(game, "m_cszTouchArray");
		// Touch objects show up in the engine log by identity hash, printed as 8 hex digits.
		String first = String.format("%08x", System.identityHashCode(touches[0]));
		String second = String.format("%08x", System.identityHashCode(touches[1]));
		// finger 0 at even x, finger 1 at odd x
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		// Pointer index 1 goes down, carried in the action's index bits.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 31, 41));
		// The index bits are 0, so finger 0 lifts and must end on the first touch object, while
		// finger 1 keeps the second.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 12, 22, 33, 43));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 35, 45));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 35, 45));
		// subList skips the first entry, the one logged at startup.
		assertEquals(List.of("ntouchBegin 10 20 " + first, "ntouchBegin 31 41 " + second, "ntouchEnded 12 22 " + first,
				"ntouchMoved 35 45 " + second, "ntouchEnded 35 45 " + second), engine().subList(1, engine().size()));
	}

	@Test
	public void backAsksAndYesDestroysTheEngineOnTheNextFrame() {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Do you want to exit the game?", Host.alertMessage());
		// POSITIVE is No and NEGATIVE is Yes, so clicking POSITIVE keeps the game.
		assertEquals("No", Host.button(AlertDialog.BUTTON_POSITIVE));
		Host.click(AlertDialog.BUTTON_POSITIVE);
		renderer.onDrawFrame(gl);
		assertFalse(game.isFinishing());

		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Yes", Host.button(AlertDialog.BUTTON_NEGATIVE));
		Host.click(AlertDialog.BUTTON_NEGATIVE);
		// Yes only marks the exit. ndestroy comes from a frame, and the second frame must not
		// repeat it.
		assertFalse(engine().contains("ndestroy"));
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		assertEquals(1, Collections.frequency(engine(), "ndestroy"));
		assertTrue(game.isFinishing());
	}

	@Test
	@Config(qualifiers = "fr")
	public void backAsksInTheDevicesLanguage() {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// French qualifiers change both the message and the button labels.
		assertEquals("Voulez-vous quitter le jeu?", Host.alertMessage());
		assertEquals("Oui", Host.button(AlertDialog.BUTTON_NEGATIVE));
		assertEquals("Non", Host.button(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void rateItOpensTheStoreOrRemindsLater() {
		ECMainActivity.showRateItDlg();
		Host.idle();
		assertEquals("Rate this application.", Host.alertMessage());
		// NEGATIVE rates the game: the engine hears nRateIt, and a market link for the package is
		// started.
		Host.click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(engine().contains("nRateIt"));
		Intent market = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.nornelor.ecrevolt", market.getDataString());

		ECMainActivity.showRateItDlg();
		Host.idle();
		Host.click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(engine().contains("nRemindLater"));
	}

	@Test
	public void adsShowOnDemandOnlyWithANetwork() throws Exception {
		renderer.onSurfaceCreated(gl, null);
		Host.idle();
		ECMainActivity.showChartBoostAds();
		ECMainActivity.showPlayHavenAds();
		// Waits until each ad log has its second entry, the show call.
		Host.idleUntil(() -> Host.log("ChartBoost").size() == 2 && Host.log("PlayHaven").size() == 2);
		assertTrue(Host.log("ChartBoost").get(1).startsWith("showInterstitial"));

		ConnectivityManager network = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the next requests must add nothing, which is checked after a
		// fixed pause.
		shadowOf(network).setActiveNetworkInfo(null);
		ECMainActivity.showChartBoostAds();
		ECMainActivity.showPlayHavenAds();
		Thread.sleep(200);
		assertEquals(2, Host.log("ChartBoost").size());
		assertEquals(2, Host.log("PlayHaven").size());
	}

	@Test
	public void wallpaperIsSavedOrTheEngineHearsWhyNot() throws Exception {
		File wallpaper = new File(Host.cacheDir(), "waves2/Common/wallpaper/wallpaper1.png");
		wallpaper.getParentFile().mkdirs();
		// A real 4x4 PNG, so the gallery insert has an image to decode.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", wallpaper);
		ECGameProject.saveImageToGallery(1);
		assertEquals(List.of("nWallpaperSaving", "nWallpaperSaved"), engine().subList(1, engine().size()));
		ContentValues image = shadowOf(game.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("wallpaper1.png", image.getAsString(MediaStore.Images.Media.DISPLAY_NAME));

		// Zero room gives the memory warning; removed storage, below, gives the saving error.
		Host.mountStorage(0);
		ECGameProject.saveImageToGallery(1);
		assertTrue(engine().contains("nWallpaperMemoryWarning"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ECGameProject.saveImageToGallery(1);
		assertTrue(engine().contains("nWallpaperSavingError"));
	}

	@Test
	public void forceExitEndsTheGameAndScoresReadAsClockTime() {
		// 3725 seconds is 1 h, 2 min and 5 s, shown as 01:02:05.
		assertEquals("01:02:05", ECGameProject.CreateDisplayText(3725));
		ECMainActivity.forceExitApp();
		assertTrue(game.isFinishing());
		// Forced exit both finishes the activity and kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
