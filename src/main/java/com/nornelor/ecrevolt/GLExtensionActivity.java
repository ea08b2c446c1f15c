/*
 * Hosts a fullscreen GL surface driven by an ECGLExtensionMainWindow renderer and keeps
 * texture-compression and HD support flags in static fields, which are set through
 * setSupportedTextureCompressionFormats and setHDSupport. Touches on the surface are swallowed and
 * every key event is consumed; only releasing the back key opens an exit prompt. finishActivity
 * hands control to DownloaderActivity and closes this activity.
 */
package com.nornelor.ecrevolt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class GLExtensionActivity extends Activity implements View.OnTouchListener {
	/**
	 * Assigned in onCreate before anything else, giving static access to the running instance.
	 */
	public static GLExtensionActivity g_cGLExtensionActivity = null;
	/**
	 * These flags are static, so their values outlive this activity and can be read without an
	 * instance; all of them start false.
	 */
	public static boolean g_bSupportPVRTC = false;
	public static boolean g_bSupportATC = false;
	public static boolean g_bSupportS3TC = false;
	public static boolean g_bSupportRGBA8 = false;
	public static boolean g_bHD = false;

	private GLSurfaceView glSurfaceView;
    private ECGLExtensionMainWindow renderer;

	DataDownloader m_pDownloaderThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	g_cGLExtensionActivity = this;
        super.onCreate(savedInstanceState);

        Log.d("GLExtensionActivity", "onCreate called=================================================");
        glSurfaceView = new GLSurfaceView(this);

        renderer = new ECGLExtensionMainWindow(this);

        // requestWindowFeature must come before setContentView, and here it is called before the
        // content is set below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
        		| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
        getWindow().setFlags(flags, flags);

        glSurfaceView.setRenderer(renderer);
        glSurfaceView.setOnTouchListener(this);

        setContentView(glSurfaceView);

    }

    void setSupportedTextureCompressionFormats(boolean pvrtcformat,boolean atcformat,boolean s3tcformat,boolean rgba8)
    {
    	g_bSupportPVRTC = pvrtcformat;
    	g_bSupportATC = atcformat;
    	g_bSupportS3TC = s3tcformat;
    	g_bSupportRGBA8 = rgba8;
    }

    void setHDSupport(boolean havesupport)
    {
    	g_bHD = havesupport;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

    	  // Consumes every touch without acting on it.
    	  return true;

    }

    @Override
    protected void onPause() {

        Log.d("GLExtensionActivity", "onPause called=================================================");
    	super.onPause();
    	// Pause and resume are forwarded to the GL view, so its rendering follows the activity
    	// lifecycle.
    	glSurfaceView.onPause();
    }

    @Override
    protected void onResume() {

        Log.d("GLExtensionActivity", "onResume called=================================================");
    	super.onResume();
    	glSurfaceView.onResume();

    }


    @Override
    protected void onDestroy() {

        Log.d("GLExtensionActivity", "onDestroy called=================================================");
    	super.onDestroy();

    }

    public void finishActivity()
    {
    	Intent myIntent = new Intent(this, DownloaderActivity.class);
    	// CLEAR_TOP brings an existing DownloaderActivity to the top and removes the activities
    	// above it; this activity then finishes.
    	myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(myIntent);
    	finish();
		Log.d("finish", "done--------------------------------------");
    }

    private void show_exit_alert()
    {

    	AlertDialog.Builder alert_box = new AlertDialog.Builder(this);

        alert_box.setMessage("Do you want to exit the game ?");
        // Yes is on the negative button and No is on the positive one; only Yes acts, by finishing
        // this activity.
        alert_box.setNegativeButton("Yes", new DialogInterface.OnClickListener()
        {
                     @Override
                     public void onClick(DialogInterface dialog, int which)
                     {
                          finish();

                     }
          });

          alert_box.setPositiveButton("No", new DialogInterface.OnClickListener()
          {
                     @Override
                     public void onClick(DialogInterface dialog, int which)
                     {

                     }
          });

          alert_box.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
         super.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {

   		// Only a back-key release opens the prompt; every key, volume keys included, is consumed
   		// by returning true without calling the superclass.
   		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
             {
                  show_exit_alert();
             return true;
         }

         return true;
    }



}
