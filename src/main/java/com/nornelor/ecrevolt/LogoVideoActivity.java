/*
 * Plays a logo video before the game and then routes to the next screen. On creation it sends a
 * push-registration request and checks storage. With no SD card it shows an error dialog; if the
 * data is missing or the main activity is already running, it moves on at once; otherwise it plays
 * the video. Video completion, a touch release and the skip case all go through finishActivity,
 * which picks the downloader, the GL extension screen or the main activity. Leaving through the
 * error dialog or the exit prompt makes onDestroy kill the process.
 */
package com.nornelor.ecrevolt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

public class LogoVideoActivity extends Activity implements
		MediaPlayer.OnCompletionListener, View.OnTouchListener {

	/**
	 * Playback position saved in onPause and sought back to in onResume.
	 */
	int pausePos;
	/**
	 * Null when no video was set up and after finishActivity; the lifecycle and touch code check
	 * for this before using it.
	 */
	VideoView video = null;

	public static LogoVideoActivity g_cLogoActivity = null;
	boolean m_bNoSDCard = false;
	/**
	 * Set when the user confirms exit; together with m_bNoSDCard it decides whether onDestroy
	 * kills the process.
	 */
	boolean m_bCommandShutDown = false;

	@Override
	protected void onCreate(Bundle icicle) {
		g_cLogoActivity = this;
		super.onCreate(icicle);
		
		
		// The registration request is started as a service aimed at one package, carrying an
		// immutable PendingIntent that identifies this app and a sender id.
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		// sets the app name in the intent
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent().setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE));
		registrationIntent.putExtra("sender", "sender@mail.example");
		startService(registrationIntent);
		
		Log.d("LogoVideoActivity",
				"onCreate called=================================================");

		m_bNoSDCard = false;
		System.out
				.println("LogoVideoActivity ECMainActivity.isECMainActivityRunning>>"
						+ ECMainActivity.isECMainActivityRunning);
		// Any nonzero result from the SD card check counts as having no card.
		if (ECGameProject.checkSDCardAvalaibility() != 0) {
			m_bNoSDCard = true;
			show_sdcard_err_alert();
		}
		else if (!(ECGameProject.isDataDownloaded() && (!ECMainActivity.isECMainActivityRunning))) {
			// Reached when data is not downloaded or the main activity is already running, so the
			// logo is skipped.
			finishActivity();

		} else {
			setContentView(R.layout.logovideo);

			video = (VideoView) findViewById(R.id.VideoView02);

			Uri path = Uri
					.parse(ECGameProject.getWavesDirectory()
							+ "Common/videos/logo_video_512x288.mp4");
			video.setVideoURI(path);

			video.requestFocus();
			video.start();

			video.setOnCompletionListener(this);
			video.setOnTouchListener(this);

		}

	}

	private void show_exit_alert() {

		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		alert_box.setMessage("Do you want to exit?");
		alert_box.setNegativeButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is set before finishing, so onDestroy sees it and kills the
						// process.
						m_bCommandShutDown = true;
						g_cLogoActivity.finish();
						dialog.dismiss();

					}
				});

		alert_box.setPositiveButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		System.out.println("alert show exit confirmation");
		alert_box.show();
	}

	private void show_sdcard_err_alert() {

		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		alert_box.setMessage("Error !!!   No SD card.");
		alert_box.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						// Finishing while m_bNoSDCard is set leads onDestroy to kill the process.
						g_cLogoActivity.finish();
					}
				});

		// swallow all keys while the dialog is shown
		alert_box.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});

		System.out.println("alert show no sdcard");
		alert_box.show();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		Log.d("LogoVideoActivity",
				"onCompletion called=================================================");

		// A natural end of the video routes the same way as a tap does.
		finishActivity();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Acts on the first ACTION_UP only (finishActivity sets video to null); all touch events are
		// consumed.
		if (event.getAction() == MotionEvent.ACTION_UP && video != null) {

			System.out.println("in LogoVideoActivity touch");
			video.pause();
			
			finishActivity();
	
			
		}

		return true;

	}

	@Override
	protected void onPause() {

		Log.d("LogoVideoActivity",
				"onPause called=================================================");
		if (video != null) {
			// Saved before pausing, so onResume can seek back to the same point.
			pausePos = video.getCurrentPosition();
			video.pause();
		}
		super.onPause();

	}

	@Override
	protected void onResume() {

		Log.d("LogoVideoActivity",
				"onResume called=================================================");
		if (video != null) {
			video.seekTo(pausePos);
			video.start();
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {

		Log.d("LogoVideoActivity",
				"onDestroy called=================================================");
		super.onDestroy();
		if (m_bNoSDCard || m_bCommandShutDown) {
			Log.d("LogoVideoActivity",
					"killProcess called=================================================");
			// Ends the whole process, not just this activity.
			android.os.Process.killProcess(android.os.Process.myPid());

		}
	}

	private void finishActivity() {
		Log.d("gh ", "in finishActivity");

		if (video != null) {
			video.destroyDrawingCache();
			// Clearing the reference marks playback as over, so later touches and lifecycle calls
			// skip the video.
			video = null;

			System.gc();
		}

		finish();
		// Data missing with no downloader running starts the expansion downloader; data missing
		// while the downloader runs opens GLExtensionActivity; downloaded data opens
		// ECMainActivity.
		if (!ECGameProject.isDataDownloaded()) {
			if(!DownloaderActivity.g_bDownloaderActivityRunning)
			{
				Log.d("LogoVideoActivity","startActivity APKExpansionDownloaderActivity=================================================");
				Intent myIntent = new Intent(this,APKExpansionDownloaderActivity.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
			else
			{
				Log.d("LogoVideoActivity","startActivity GLExtensionActivity=================================================");
				Intent myIntent = new Intent(this,GLExtensionActivity.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		} else {
			Intent myIntent = new Intent(this, ECMainActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
		}
		
		Log.d("finish", "done--------------------------------------");

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys keep their default handling; every other key is consumed, and a back-key
		// release opens the exit prompt.
		if( (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) || (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) )
		  	return super.dispatchKeyEvent(event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {

			show_exit_alert();

		}

		return true;
	}
}
