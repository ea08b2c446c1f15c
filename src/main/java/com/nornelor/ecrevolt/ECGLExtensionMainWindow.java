/*
 * GL renderer that probes the device's capabilities rather than drawing. On the first surface
 * creation it checks the extension string for four texture formats and passes the results to
 * GLExtensionActivity. It then reads the ARM version through ECGameProject, decides HD support and
 * asks the activity to finish. m_bDataDownloaderIssued keeps this probe to once per instance, even
 * when the surface is re-created.
 */
package com.nornelor.ecrevolt;

import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ECGLExtensionMainWindow implements GLSurfaceView.Renderer
{
	boolean m_bSurfaceCreated = false;
	GLExtensionActivity m_cGLExtensionActivity;
	boolean m_bShutDown = false;
	/**
	 * Set once the probe has run, so later surface creations only log.
	 */
	boolean m_bDataDownloaderIssued = false;

	public ECGLExtensionMainWindow(GLExtensionActivity cGLExtensionActivity)
	{
		m_cGLExtensionActivity = cGLExtensionActivity;
		m_bSurfaceCreated = false;
		m_bShutDown = false;
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		Log.d(
				"ECGLExtensionMainWindow",
				"onSurfaceChanged called=================================================" + width + ","
						+ height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		if (m_bDataDownloaderIssued == false)
		{
			Log.d("ECGLExtensionMainWindow", "extensions : " + gl.glGetString(GL10.GL_EXTENSIONS));

			boolean support_pvrtc = isExtensionSupported(gl, "GL_IMG_texture_compression_pvrtc");
			boolean support_atc = isExtensionSupported(gl, "GL_AMD_compressed_ATC_texture");
			boolean support_s3tc = isExtensionSupported(gl, "GL_EXT_texture_compression_s3tc");
			boolean support_rgba8 = isExtensionSupported(gl, "GL_ARM_rgba8");

			if (support_pvrtc == true)
				Log.d("ECGLExtensionMainWindow", "GL_IMG_texture_compression_pvrtc SUPPORTED");
			if (support_atc == true)
				Log.d("ECGLExtensionMainWindow", "GL_AMD_compressed_ATC_texture SUPPORTED");
			if (support_s3tc == true)
				Log.d("ECGLExtensionMainWindow", "GL_EXT_texture_compression_s3tc SUPPORTED");

			if (support_rgba8 == true)
				Log.d("ECGLExtensionMainWindow", "GL_ARM_rgba8 SUPPORTED");

			m_cGLExtensionActivity.setSupportedTextureCompressionFormats(support_pvrtc, support_atc, support_s3tc,
					support_rgba8);

			int hd = 0;
			Log.d("ECGLExtensionMainWindow", "ReadCPUinfo called=================================================");
			// ReadCPUinfo returns -1 when no version is found, which fails the "> 6" test.
			int armVersion = ECGameProject.ReadCPUinfo();
			Log.d("ECGLExtensionMainWindow",
					"ReadCPUinfo finished=================================================");

			// With ARM 7 and only GL_ARM_rgba8, the inner test is true, the negation is false and
			// hd stays 0. With ARM 7 and pvrtc, hd becomes 1080.
			if (armVersion > 6 && !(!(support_pvrtc || support_atc || support_s3tc) && support_rgba8))
			{
				hd = 1080;
			}

			// HD only when armv>6 and at least 1 texture compression format is supported
			m_cGLExtensionActivity.setHDSupport(hd == 1080 && (support_pvrtc || support_atc || support_s3tc));

			m_cGLExtensionActivity.finishActivity();
			m_bDataDownloaderIssued = true;
		}
		m_bSurfaceCreated = true;
		Log.d("ECGLExtensionMainWindow", "onSurfaceCreated called=================================================");
	}
	

	/**
	 * Splits the extension string on single spaces and compares whole names, so a name that is
	 * only a prefix of a listed extension does not match.
	 */
	public static boolean isExtensionSupported(GL10 gl, String extension)
	{
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		String[] extensionsArr = extensions.split(" ");
		for (int x = 0; x < extensionsArr.length; x++)
			if (extension.equals(extensionsArr[x]))
				return true;
		return false;
	}

	@Override
	public void onSurfaceLost()
	{
		Log.d("ECGLExtensionMainWindow", "onSurfaceLost called=================================================");
	}

	public void ShutDownAll()
	{
		m_bShutDown = true;
	}
}
