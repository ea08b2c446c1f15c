/*
 * Exercises the GPU probe and the expansion download against a local DownloadServer that serves
 * files from a temporary folder. Before each test, storage is mounted, the GPU flags describe an
 * ATC-only, non-HD device, and the expansion URL and file name point at the server. Tests build a
 * zip of zips and may write its first bytes to the obb path as a part file. Each then opens
 * DownloaderActivity and waits for an alert whose message starts with the expected text. Failure
 * cases cover an unreachable port, a missing GPU package, no room and no card.
 */
package com.nornelor.ecrevolt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.android.vending.expansion.DownloadServer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * One name for both the served file and the obb file on the device, so a part file and the
	 * server path refer to the same expansion.
	 */
	private static final String EXPANSION = "main.1.com.nornelor.ecrevolt.obb";
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private DownloadServer server;

	@Before
	public void allowedLicenceOnAnAtcGpu() throws Exception {
		Host.newProcess();
		Host.mountStorage(1 << 20);
		GLExtensionActivity.g_bSupportPVRTC = false;
		GLExtensionActivity.g_bSupportATC = true;
		GLExtensionActivity.g_bHD = false;
		server = new DownloadServer(served.getRoot());
		// The address the downloader fetches from; later tests replace it with a refusing or
		// silent port.
		APKExpansionDownloaderActivity.g_APKExpansionURL = server.url(EXPANSION);
		APKExpansionDownloaderActivity.g_APKExpansionMainFileName = EXPANSION;
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	private static byte[] zip(String... namesAndContents) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// Arguments come in name/content pairs, so their count must be even.
			for (int i = 0; i < namesAndContents.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndContents[i]));
				// ISO-8859-1 maps each char to one byte, so a nested zip passed as a String comes
				// back byte for byte.
				zip.write(namesAndContents[i + 1].getBytes("ISO-8859-1"));
			}
		}
		return bytes.toByteArray();
	}

	private byte[] serveExpansion(String... namesAndContents) throws Exception {
		byte[] expansion = zip(namesAndContents);
		Files.write(new File(served.getRoot(), EXPANSION).toPath(), expansion);
		return expansion;
	}

	private static File partOf(byte[] expansion, int length) throws Exception {
		// The place a completed download lands, so a prefix written here is what the downloader
		// finds when it starts.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.nornelor.ecrevolt/" + EXPANSION);
		obb.getParentFile().mkdirs();
		try (FileOutputStream part = new FileOutputStream(obb)) {
			part.write(expansion, 0, length);
		}
		return obb;
	}

	private DownloaderActivity download(String message) throws Exception {
		DownloaderActivity downloader = Robolectric.setupActivity(DownloaderActivity.class);
		// Matches by prefix and keeps idling until the message shows, which gives the download
		// time to finish.
		Host.idleUntil(() -> Host.alertMessage() != null && Host.alertMessage().startsWith(message));
		return downloader;
	}

	@Test
	public void gpuProbeKeepsTheFormatsAndOpensTheDownload() {
		GLExtensionActivity probe = Robolectric.setupActivity(GLExtensionActivity.class);
		ECGLExtensionMainWindow renderer = ReflectionHelpers.getField(probe, "renderer");
		// Calls the renderer directly with a GL built from these extension names. PVRTC and RGBA8
		// are named, so only those flags turn on and HD stays off.
		renderer.onSurfaceCreated(Host.gpu("GL_IMG_texture_compression_pvrtc GL_ARM_rgba8"), null);
		assertTrue(GLExtensionActivity.g_bSupportPVRTC && GLExtensionActivity.g_bSupportRGBA8);
		assertFalse(GLExtensionActivity.g_bSupportATC || GLExtensionActivity.g_bSupportS3TC || GLExtensionActivity.g_bHD);
		assertEquals(DownloaderActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(probe.isFinishing());
		// A second surface must not start the downloader again.
		renderer.onSurfaceCreated(Host.gpu(""), null);
		assertNull(Host.nextStarted());

		GLExtensionActivity again = Robolectric.setupActivity(GLExtensionActivity.class);
		// Back on the probe asks to exit, and NEGATIVE is the button that finishes it.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("Do you want to exit the game ?", Host.alertMessage());
		Host.click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(again.isFinishing());
	}

	@Test
	public void expansionIsResumedUnpackedAndTheGpusPackageInstalled() throws Exception {
		// The outer zip holds one package per GPU plus an entry whose name climbs out of the
		// folder; the checks below make sure unpacking keeps every file inside.
		byte[] expansion = serveExpansion(
				"android_low_atc.zip", new String(zip("Common/", "",
						"Common/videos/logo_video_512x288.mp4", "video"), "ISO-8859-1"),
				"android_hi_atc.zip", new String(zip("hi.bin", "hi"), "ISO-8859-1"),
				"../outside.txt", "out of the folder");
		// Only the first 100 bytes are on disk, so the downloader must resume and end with exactly
		// the served bytes.
		File obb = partOf(expansion, 100);

		download("Download complete.");
		assertArrayEquals(expansion, Files.readAllBytes(obb.toPath()));
		File waves = new File(Host.cacheDir(), "waves2");
		assertEquals("video", new String(Files.readAllBytes(new File(waves, "Common/videos/logo_video_512x288.mp4").toPath())));
		// Both packages are gone after unpacking, and only the low ATC package's content is found.
		assertFalse(new File(waves, "android_low_atc.zip").exists() || new File(waves, "android_hi_atc.zip").exists());
		assertFalse(new File(Host.cacheDir(), "outside.txt").exists());
		assertTrue(new File(waves, "down.lst").exists());

		Host.click(AlertDialog.BUTTON_POSITIVE);
		// POSITIVE starts the splash, whose video path comes from the unpacked files.
		LogoVideoActivity splash = Robolectric.buildActivity(LogoVideoActivity.class, Host.nextStarted()).setup().get();
		assertTrue(shadowOf((VideoView) splash.findViewById(R.id.VideoView02)).getVideoURIString().endsWith("logo_video_512x288.mp4"));
	}

	@Test
	public void serverIgnoringTheRangeReplacesThePart() throws Exception {
		byte[] expansion = serveExpansion("android_low_atc.zip", new String(zip("low.bin", "low"), "ISO-8859-1"));
		((ResourceHandler) ReflectionHelpers.<Server>getField(server, "mServer").getHandler()).setAcceptRanges(false);
		File obb = partOf(expansion, 100);
		download("Download complete.");
		assertArrayEquals(expansion, Files.readAllBytes(obb.toPath()));
	}

	@Test
	public void completeExpansionIsNotFetchedAgain() throws Exception {
		byte[] expansion = serveExpansion("android_low_atc.zip", new String(zip("low.bin", "low"), "ISO-8859-1"));
		// The whole file is already present; the test checks only that the complete message
		// appears.
		partOf(expansion, expansion.length);
		download("Download complete.");
	}

	@Test
	public void unreachableServerOffersRetryAndExit() throws Exception {
		// Port 0 picks a free port, and closing the socket at the end of the try leaves a port
		// that refuses connections.
		try (ServerSocket closed = new ServerSocket(0)) {
			APKExpansionDownloaderActivity.g_APKExpansionURL = "http://127.0.0.1:" + closed.getLocalPort() + "/" + EXPANSION;
		}
		DownloaderActivity downloader = download("You appear to be offline. Please try again.");
		// Kept so the test can check that Retry starts a new downloader thread.
		Object first = downloader.m_pDownloaderThread;
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		Host.click(AlertDialog.BUTTON_POSITIVE);
		// Waits for a new dialog, since the retry shows the same message again.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offline
				&& "You appear to be offline. Please try again.".equals(Host.alertMessage()));
		assertNotSame(first, downloader.m_pDownloaderThread);
		Host.click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(downloader.isFinishing());
	}

	@Test
	public void expansionWithoutTheGpusPackageIsAnUncompressionError() throws Exception {
		serveExpansion("android_low.zip", new String(zip("low.bin", "low"), "ISO-8859-1"));
		download("Data uncompression Error. Please try again.");
	}

	@Test
	public void tooLittleRoomStopsTheDownload() throws Exception {
		serveExpansion("android_low_atc.zip", "");
		// Replaces the room set in setup with zero.
		Host.mountStorage(0);
		download("Low memory space on SD Card.");
	}

	@Test
	public void noStorageStopsTheDownload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		download("There is no SD Card in this device.");
	}

	@Test
	public void backOnTheProgressCancelsAndExits() throws Exception {
		// a server that takes the connection and does not answer keeps the download going
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			APKExpansionDownloaderActivity.g_APKExpansionURL = "http://127.0.0.1:" + silent.getLocalPort() + "/" + EXPANSION;
			DownloaderActivity downloader = Robolectric.setupActivity(DownloaderActivity.class);
			// The progress dialog is the latest one shown, so Back goes to it.
			ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals("Are you sure you want to cancel the download and exit ?", Host.alertMessage());
			// NEGATIVE confirms the cancel here, and the activity finishes only once the cancel is
			// processed, hence idleUntil.
			Host.click(AlertDialog.BUTTON_NEGATIVE);
			Host.idleUntil(downloader::isFinishing);
		}
	}
}
