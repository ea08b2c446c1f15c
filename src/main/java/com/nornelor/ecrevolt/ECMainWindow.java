/*
 * Bridges a GL renderer to a native game library by forwarding rendering callbacks, touch input
 * and lifecycle events to static native methods. The first surface creation picks an HD level from
 * the CPU's ARM version and the compressed texture formats the GL driver reports, then passes the
 * screen size, a cache path and that level to native code. A surface loss sets a flag, so the next
 * surface creation reloads GL resources instead of repeating setup. ShutDownAll takes effect on
 * the next drawn frame, which destroys native state once and finishes the main activity.
 */
package com.nornelor.ecrevolt;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileDescriptor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ECMainWindow implements GLSurfaceView.Renderer {

	/**
	 * Set at the end of the first onSurfaceCreated; until then pause and resume are not forwarded,
	 * and every later creation takes the reload branch.
	 */
	boolean m_bSurfaceCreated;
	/**
	 * Set by onSurfaceLost and cleared when the next onSurfaceCreated reloads resources.
	 */
	boolean m_bReloadOpenGLResources;
	boolean m_bShutDown;
	/**
	 * Makes the shutdown path in onDrawFrame call DestroyCalled only once; it keeps its default
	 * false because the constructor does not set it.
	 */
	boolean m_bDestroyed;

	static {
		// The library is loaded when the class initializes, so every native method below can be
		// resolved before the constructor calls ninit.
		System.loadLibrary("waves2");
	}

	private static native void ninit();

	private static native void ntouchBegin(int x, int y, Object touch);

	private static native void ntouchMoved(int x, int y, Object touch);

	private static native void ntouchEnded(int x, int y, Object touch);

	private static native void ntouchCancel(int x, int y, Object touch);

	private static native void nrender();

	private static native void nupdate();

	private static native void npause();

	private static native void nreloadopenglresource();

	private static native void ndestroy();

	private static native void nresume();

	private static native void nresize(int w, int h);

	private static native void nsurfaceCreated(int w, int h, String path,
			int hd);

	public static native void nVersionString(String string);

	public static native boolean nMaliGPU(int support);

	public static native boolean nisAllLevelsPurchased();

	public static native int nappendFD(String path, FileDescriptor fd,
			long macvalue, long offset);

	public static native void nreadPrefReturn(int[] vals);

	public ECMainWindow() {

		// Native init runs first, before any other native call made for this object.
		ninit();
		m_bSurfaceCreated = false;
		m_bReloadOpenGLResources = false;
		m_bShutDown = false;

	}

	/**
	 * The touch handlers pass the coordinates and the opaque touch object straight to native code
	 * without filtering.
	 */
	public void touchBegan(int x, int y, final Object touch) {

		ntouchBegin(x, y, touch);
	}

	public void touchMoved(int x, int y, final Object touch) {

		ntouchMoved(x, y, touch);
	}

	public void touchEnded(int x, int y, final Object touch) {

		ntouchEnded(x, y, touch);
	}

	public void touchCancel(int x, int y, final Object touch) {

		ntouchCancel(x, y, touch);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// After ShutDownAll the first frame destroys and finishes; later frames draw nothing.
		if (m_bShutDown) {
			if (m_bDestroyed)
				return;
			// The flag is set before destroying, so frames drawn after this one return at once.
			m_bDestroyed = true;
			Log.d("ECMainWindow", "Destroying ...........................");
			DestroyCalled();
			Log.d("ECMainWindow", "Destroyed ...........................");

			ECMainActivity.g_cActivity.finish();
		} else {

			// Update runs before render, so each frame draws the state as advanced by that same
			// frame's update.
			nupdate();
			nrender();

		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d("ECMainWindow",
				"onSurfaceChanged called====================================="
						+ "============================" + width + ","
						+ height);

		// Resume is forwarded before the resize; ResumeCalled does nothing until the first surface
		// creation has completed.
		ResumeCalled();
		nresize(width, height);

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Uses the display's full pixel size from the activity resources, not the width and height
		// of the surface.
		int cx = ECMainActivity.g_cActivity.getResources()
				.getDisplayMetrics().widthPixels;
		int cy = ECMainActivity.g_cActivity.getResources()
				.getDisplayMetrics().heightPixels;

		Log.d("ECMainWindow",
				"onSurfaceCreated called====================================="
						+ "============================");
		Log.d("ECMainWindow", "sz" + cx + "," + cy);

		if (!m_bSurfaceCreated) {
			Log.d("ECMainWindow",
					"ReadCPUinfo called====================================="
							+ "============================");
			int armVersion = ECGameProject.ReadCPUinfo();
			Log.d("ECMainWindow",
					"ReadCPUinfo finished====================================="
							+ "============================");

			// HD assets only above ARM version 6
			int hd = 0;
			if (armVersion > 6) {
				hd = 1080;
			}

			boolean support_pvrtc = ECGLExtensionMainWindow.isExtensionSupported(gl,
					"GL_IMG_texture_compression_pvrtc");
			boolean support_atc = ECGLExtensionMainWindow.isExtensionSupported(gl,
					"GL_AMD_compressed_ATC_texture");
			boolean support_s3tc = ECGLExtensionMainWindow.isExtensionSupported(gl,
					"GL_EXT_texture_compression_s3tc");

			// The RGBA8 result does not affect hd; it is only passed to nMaliGPU as 1 or 0.
			boolean support_rgba8 = ECGLExtensionMainWindow.isExtensionSupported(gl, "GL_ARM_rgba8");

			// HD needs at least one compressed texture format
			if ((hd == 1080)
					&& ((support_pvrtc || support_atc || support_s3tc) == false)) {
				// Example: ARM version 7 with only ATC keeps 1080, ARM version 7 with none of the
				// three formats drops to 0, and ARM version 6 stays 0 throughout.
				hd = 0;
			}

			// Native code receives the screen size, a waves2 folder under the external cache
			// directory and the hd value, which is 0 or 1080.
			nsurfaceCreated(cx, cy, ECGameProject.getExternalCacheDirOveride()
					+ "/waves2", hd);

			nMaliGPU(support_rgba8 ? 1 : 0);
			ECMainActivity.g_cActivity.restoreInApp();
			String version = "1.0.0";
			// If the package lookup throws NameNotFoundException, the version string stays
			// "1.0.0".
			try {
				version = ECMainActivity.g_cActivity.getPackageManager()
						.getPackageInfo(
								ECMainActivity.g_cActivity.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			nVersionString(version);

			if (!nisAllLevelsPurchased()) {
				// Posting to the main looper runs the SDK setup on the UI thread rather than on
				// the thread that calls this renderer callback.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						ECMainActivity.g_cActivity.initAdditionalSDKs();
					}
				});
			}

		} else {
			// Later creations skip setup and reload GL resources only when onSurfaceLost has run
			// since the previous creation.
			if (m_bReloadOpenGLResources) {
				Log.d("ECMainWindow",
						"Need to Reload OpenGL Resource====================================="
								+ "============================");
				m_bReloadOpenGLResources = false;
				nreloadopenglresource();
			}
		}

		// Set last, so the first-time setup above runs only on the first call.
		m_bSurfaceCreated = true;

	}

	/**
	 * Splits the GL_EXTENSIONS string on single spaces and returns true only when a whole name
	 * matches exactly, case-sensitively.
	 */
	public boolean isExtensionSupported(GL10 gl, String extension) {
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		String[] extensionsSupported = extensions.split(" ");
		for (int x = 0; x < extensionsSupported.length; x++) {
			if (extension.equals(extensionsSupported[x])) {
				return true;
			}

		}
		return false;
	}

	@Override
	public void onSurfaceLost() {
		Log.d("ECMainWindow",
				"onSurfaceLost called====================================="
						+ "============================");

		// The next onSurfaceCreated consumes this flag and reloads GL resources.
		m_bReloadOpenGLResources = true;
		PauseCalled();

	}

	public void ShutDownAll() {
		// Only sets a flag; the destroy and the finish happen on the next onDrawFrame.
		m_bShutDown = true;
	}

	public void DestroyCalled() {
		ndestroy();
	}

	/**
	 * Like ResumeCalled, this guard keeps pause from reaching native code before nsurfaceCreated
	 * has run.
	 */
	public void PauseCalled() {
		if (m_bSurfaceCreated) {
			npause();
		}
	}

	public void ResumeCalled() {
		if (m_bSurfaceCreated) {
			nresume();
		}
	}

}
