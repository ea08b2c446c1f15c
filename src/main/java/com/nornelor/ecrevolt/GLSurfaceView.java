package com.nornelor.ecrevolt;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * Android's GL view, with a renderer that also hears when the surface goes away, so that it can
 * pause the engine and reload its GL resources on the next surface.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	public interface Renderer extends android.opengl.GLSurfaceView.Renderer {
		void onSurfaceLost();
	}

	private Renderer m_cRenderer;

	public GLSurfaceView(Context context) {
		super(context);
	}

	public void setRenderer(Renderer renderer) {
		m_cRenderer = renderer;
		super.setRenderer(renderer);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (m_cRenderer != null) {
			m_cRenderer.onSurfaceLost();
		}
		super.surfaceDestroyed(holder);
	}
}
