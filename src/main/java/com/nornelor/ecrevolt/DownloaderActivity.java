/*
 * Full-screen activity that starts a DataDownloader as soon as it is created, and keeps the screen
 * awake while it runs. Two static fields hold the live instance and a running flag that other
 * classes can read. retryDialogBox offers a fresh downloader or exit.
 * finishActivityAndLaunchTheGame clears the flag, starts LogoVideoActivity and finishes. onDestroy
 * kills the whole process while the flag is still set, so leaving by any other path ends the app.
 * Releasing the back key opens an exit confirmation, and every key event is consumed.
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

public class DownloaderActivity extends Activity implements View.OnTouchListener {

	/**
	 * Assigned in onCreate. Dialog handlers and launchDataDownloader read it instead of this.
	 */
	public static DownloaderActivity g_cDownloaderActivity = null;
	/**
	 * True from onCreate until finishActivityAndLaunchTheGame; onDestroy uses it to decide whether
	 * to kill the process.
	 */
	public static boolean g_bDownloaderActivityRunning = false;
	DataDownloader m_pDownloaderThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		g_bDownloaderActivityRunning = true;
		// Must be assigned before launchDataDownloader, which passes this static to the
		// downloader.
		g_cDownloaderActivity = this;
		super.onCreate(savedInstanceState);
		Log.d("DownloaderActivity",
				"onCreate called=================================================");

		// SetFullScreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
		getWindow().setFlags(flags, flags);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		launchDataDownloader();

	}

	public void launchDataDownloader() {
		// A new downloader is created on each launch; execute receives no parameters.
		m_pDownloaderThread = new DataDownloader(g_cDownloaderActivity);
		m_pDownloaderThread.execute((String[]) null);
	}

	public void retryDialogBox() {

		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		alert_box
				.setMessage("You appear to be offline. Please try again.");
		alert_box.setNegativeButton("Exit",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DownloaderActivity.g_cDownloaderActivity.finish();
					}
				});
		alert_box.setPositiveButton("Retry",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retry builds a fresh downloader instead of reusing the old one.
						m_pDownloaderThread = new DataDownloader(
								DownloaderActivity.g_cDownloaderActivity);
						m_pDownloaderThread.execute((String[]) null);
					}
				});

		// Returning true swallows every key, back included, so the dialog can close only through
		// its buttons.
		alert_box.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		});

		alert_box.show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Reports every touch as handled.
		return true;
	}

	@Override
	protected void onPause() {
		Log.d("DownloaderActivity",
				"onPause called=================================================");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.d("DownloaderActivity",
				"onResume called=================================================");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.d("DownloaderActivity",
				"onDestroy called=================================================");
		super.onDestroy();

		if (g_bDownloaderActivityRunning) {
			// Reached when the activity is destroyed without first handing off to the game, for
			// example through the exit dialogs.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public void finishActivityAndLaunchTheGame() {
		// Cleared before finish so that onDestroy does not kill the process that is now starting
		// the game.
		g_bDownloaderActivityRunning = false;

		// CLEAR_TOP removes any activities above an existing LogoVideoActivity in the task.
		Intent myIntent = new Intent(this, LogoVideoActivity.class);
		myIntent.addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		finish();

		Log.d("finish", "done--------------------------------------");

	}

	private void show_exit_alert() {
		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);

		alert_box.setMessage("Do you want to exit the game ?");

		// "Yes" sits on the negative button and finishes the activity. The running flag is still
		// true, so onDestroy then ends the process.
		alert_box.setNegativeButton("Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloaderActivity.this.finish();
					}
				});

		alert_box.setPositiveButton("No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alert_box.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		});
		alert_box.show();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The dialog opens only on ACTION_UP, so each back press shows it once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			int action = event.getAction();
			switch (action) {
			case KeyEvent.ACTION_DOWN:
				break;
			case KeyEvent.ACTION_UP:
				show_exit_alert();
				break;
			}
			return true;
		}

		// all key events are consumed
		return true;

	}
	
	
}
