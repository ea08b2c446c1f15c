/*
 * Application subclass that stores itself in a static instance when created. It resolves the
 * external cache directory path that serves as the root for downloaded data under "waves2", and
 * fills a table of leaderboard ids. Static helpers format scores as times, read the ARM version
 * from /proc/cpuinfo, check the storage state, and copy a wallpaper PNG into the media gallery.
 * The wallpaper copy reports its outcome through four native callbacks. Several leaderboard and
 * achievement methods return fixed values or have empty bodies.
 */
package com.nornelor.ecrevolt;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ECGameProject extends Application {

	/**
	 * Null until onCreate runs; getInstance and getExternalCacheDirOveride depend on it.
	 */
	public static ECGameProject instance;

	public boolean hideDashboardOnFirstLogin = true;
	public static String g_cExternalDir = null;

	public static int leaderboardIndex = 0;
	public static int highScore = 0;
	/**
	 * Eight slots, filled in onCreate. PostOverall reads slot 0.
	 */
	static String[] leaderboardTitles = new String[8];

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		g_cExternalDir = getExternalCacheDirOveride();
		Log.d("ECGameProject","external storage : " + g_cExternalDir);

		//setup leaderboard titles
		leaderboardTitles[0] = "881137";
		leaderboardTitles[1] = "893087";
		leaderboardTitles[2] = "893117";
		leaderboardTitles[3] = "893147";
		leaderboardTitles[4] = "893177";
		leaderboardTitles[5] = "893207";
		leaderboardTitles[6] = "893237";
		leaderboardTitles[7] = "1044217";
	}

	/**
	 * Must not be called before onCreate assigns instance. Returns null when external storage is
	 * not available.
	 */
	public static String getExternalCacheDirOveride() {
		File dir = getInstance().getApplicationContext().getExternalCacheDir();
		return dir == null ? null : dir.getPath();
	}

	public static int GetScore(String a_cLeaderboardID) {
		return 0;
	}

	/**
	 * Splits a count of seconds into hours, minutes and seconds. For example, 3725 gives 1, 2 and
	 * 5, formatted as "01:02:05". Hours do not wrap, so 90000 gives "25:00:00".
	 */
	static public String CreateDisplayText(int score) {
		int Sec = score % 60;
		int Min = score / 60 % 60;
		int Hour = score / 3600;
		return String.format("%02d:%02d:%02d", Hour, Min, Sec);
	}

	public static void PostOverall() {
		// Resets the leaderboard index and high score on a background thread, then queries the
		// first id. GetScore returns 0 whatever it is given.
		new Thread(new Runnable() {
			@Override
			public void run() {
				leaderboardIndex = 0;
				highScore = 0;
				GetScore(leaderboardTitles[leaderboardIndex]);
			}
		}).start();
	}

	public static ECGameProject getInstance() {
		return instance;
	}

	public static int ReadCPUinfo() {
		String result = "";
		int version = -1;
		ProcessBuilder cmd;
		try {
			// Runs cat as a child process and collects its standard output.
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[1024];
			while (in.read(re) != -1) {
				// Each 1024-byte read is appended to result as a string.
				result = result + new String(re);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		try {
			result = result.trim();
			// Takes the single character after the first "(v". For example, "(v7l)" gives "7". A
			// non-digit character makes parseInt throw, and the catch leaves the result at -1.
			String findStr = "(v";
			String versionStr = result.substring(result.indexOf(findStr)
					+ findStr.length(), result.indexOf(findStr)
					+ findStr.length() + 1);

			version = Integer.parseInt(versionStr);
		} catch (Exception e) { // no ARM version found, keep -1
		}
		return version;
	}

	public static boolean isDataDownloaded() {
		// The presence of down.lst in the waves2 folder is what counts as downloaded data.
		File marker = new File(g_cExternalDir + "/waves2/down.lst");
		if (marker.exists())
			return true;
		else
			return false;
	}

	public static String getWavesDirectory() {
		return g_cExternalDir + "/waves2/";
	}

	public static void launchDashboard() {
		Log.d("ECGameProject",
				"launchDashboard called=================================================");
	}

	/**
	 * Returns 0 when mounted read-write, -1 when mounted read-only, and -2 in every other state.
	 */
	public static byte checkSDCardAvalaibility() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// device is mounted in a rw mode in your application
			return 0;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// device is mounted in a ro mode in your application
			return -1;
		} else {
			// device is not ready. or not present
			return -2;
		}
	}

	public static void saveImageToGallery(int ImageId) {
		Log.d("ECGameProject", "saveImageToGallery=========" + ImageId);
		String filenamewithpath;

		// Native code is told a save has begun before any storage check, and each path below ends
		// in one more native callback.
		nWallpaperSaving();

		byte Status = checkSDCardAvalaibility();

		if (Status == 0) {
			filenamewithpath = g_cExternalDir 
					+ "/waves2/Common/wallpaper/wallpaper" + ImageId + ".png";
			System.out.println(" FILE TO BE SAVED " + filenamewithpath);
			String actualname = filenamewithpath.substring(filenamewithpath
					.lastIndexOf("/") + 1);
			File wallpaperFile = new File(filenamewithpath);// path of the file
			System.out.println(wallpaperFile + " file size>>" + wallpaperFile.length());
			StatFs stat = new StatFs(Environment
					.getExternalStorageDirectory().getPath());
			System.out.println(stat.getBlockSize() + " available size>>"
					+ stat.getBlockSize() * stat.getAvailableBlocks());

			String result = "";
			// Free space must exceed twice the file size, counted in whole blocks. For example, a
			// 1,000,000-byte file with 4096-byte blocks gives 2,000,000 / 4096 = 488 by integer
			// division, so at least 489 free blocks are needed.
			if (stat.getAvailableBlocks() > (wallpaperFile.length() * 2)
					/ stat.getBlockSize()) {
				try {
					// insertImage adds the PNG to the system image store with its file name as
					// both title and description. A missing file reports an error natively and
					// returns.
					result = MediaStore.Images.Media.insertImage(
							ECMainActivity.g_cActivity
									.getContentResolver(), filenamewithpath,
							actualname, actualname);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					nWallpaperSavingError();
					return;
				}
				System.out.println("result>>" + result);
				// updating info to the media list
				ECMainActivity.g_cActivity
						.sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_MOUNTED, Uri
										.parse("file://"
												+ Environment
														.getExternalStorageDirectory())));
				nWallpaperSaved();
			} else {
				nWallpaperMemoryWarning();
			}
		}

		else if (Status == -1) {
			nWallpaperSavingError();
		} else {
			nWallpaperSavingError();
		}
	}

	/**
	 * The four native callbacks below report the wallpaper save state back to the native side.
	 */
	private static native void nWallpaperSaving();

	private static native void nWallpaperSaved();

	private static native void nWallpaperMemoryWarning();

	private static native void nWallpaperSavingError();

	public static int showHidePlayPhoneButton(int showHide) {

		Log.d("ECGameProject", "showHidePlayPhoneButton=========" + showHide);
		return 0;
	}

	public static void submitScore(String leaderBoardID, String displayText,
			int scoreValue) {

	}

	public static float GetPercentAchievementComplete(
			String achievementResource, String strDescription, int achID) {
		return 0;
	}

	protected static void setResult(int i) {

	}

	public static void submitAchievement(String achievementResource, String title,
			float percentage) {

	}

}
