package com.nornelor.ecrevolt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public class APKExpansionDownloaderActivity extends Activity {
    // Google Play licensing public key of the app
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // Salt for the licensing obfuscator; replace with your own 20 random bytes
    private static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Overwritten in each onCreate, so it points to the newest instance; the dialogs are built on
     * it and their buttons act on it.
     */
    public static APKExpansionDownloaderActivity g_activity;
    /**
     * Set only in allow() and null until a check has been allowed.
     */
    public static String g_APKExpansionMainFileName;
    public static String g_APKExpansionURL;
    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private Handler mHandler;
    /**
     * Kept as a field so allow() reads the expansion data from the same policy the checker filled
     * in.
     */
    private APKExpansionPolicy policy;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        g_activity = this;
        super.onCreate(savedInstanceState);
        this.mHandler = new Handler();
        String deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
        this.mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        this.policy = new APKExpansionPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId));
        this.mChecker = new LicenseChecker(this, this.policy, BASE64_PUBLIC_KEY);
        // Starts at once; the result comes back later through the callback, not as a return value.
        doCheck();
    }

    @Override // android.app.Activity
    protected void onPause() {
        Log.d("APKExpansionDownloaderActivity", "onPause called=================================================");
        super.onPause();
    }

    @Override // android.app.Activity
    protected void onResume() {
        Log.d("APKExpansionDownloaderActivity", "onResume called=================================================");
        super.onResume();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        Log.d("APKExpansionDownloaderActivity", "onDestroy called=================================================");
        super.onDestroy();
        // Clears the policy's saved state first, then lets the checker release its connection to
        // the licensing service.
        this.policy.resetPolicy();
        this.mChecker.onDestroy();
    }

    private void doCheck() {
        // checkAccess answers asynchronously, so doCheck returns right away and may be called
        // again from the Retry button.
        setProgressBarIndeterminateVisibility(true);
        this.mChecker.checkAccess(this.mLicenseCheckerCallback);
    }

    private void finishActivity() {
        Log.d("LogoVideoActivity", "startActivity GLExtensionActivity=================================================");
        finish();
        Intent myIntent = new Intent(this, GLExtensionActivity.class);
        // With CLEAR_TOP, if a GLExtensionActivity is already in the task, it is reused and the
        // activities above it are removed.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
    }

    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        private MyLicenseCheckerCallback() {
        }

        @Override // com.google.android.vending.licensing.LicenseCheckerCallback
        public void allow(int policyReason) {
            // The answer can arrive after the user chose Exit or after an earlier allow; the guard
            // stops a second handoff.
            if (!APKExpansionDownloaderActivity.this.isFinishing()) {
                // Index 0 is the library's main-file slot; both values are empty unless the server
                // response listed that file.
                APKExpansionDownloaderActivity.g_APKExpansionURL = APKExpansionDownloaderActivity.this.policy.getExpansionURL(0);
                APKExpansionDownloaderActivity.g_APKExpansionMainFileName = APKExpansionDownloaderActivity.this.policy.getExpansionFileName(0);
                APKExpansionDownloaderActivity.this.finishActivity();
            }
        }

        @Override // com.google.android.vending.licensing.LicenseCheckerCallback
        public void dontAllow(int policyReason) {
            if (!APKExpansionDownloaderActivity.this.isFinishing()) {
                Log.d("APKExpansionDownloaderActivity", "dont allow user " + policyReason);
                // dontAllow and applicationError show the same dialog, so the user can retry
                // either case.
                show_retry_exit_alert("An error occured while communicating with server.", "Retry", "Exit");
            }
        }

        @Override // com.google.android.vending.licensing.LicenseCheckerCallback
        public void applicationError(int errorCode) {
            if (!APKExpansionDownloaderActivity.this.isFinishing()) {
                System.out.println("applicationError " + errorCode);
                show_retry_exit_alert("An error occured while communicating with server.", "Retry", "Exit");
            }
        }

        private void show_retry_exit_alert(String msg, String p_btn_str, String nt_btn_str) {
            AlertDialog.Builder alert_box = new AlertDialog.Builder(APKExpansionDownloaderActivity.g_activity);
            alert_box.setMessage(msg);
            alert_box.setNegativeButton(nt_btn_str, new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int which) {
                    // Exit closes the activity without starting GLExtensionActivity.
                    APKExpansionDownloaderActivity.g_activity.finish();
                    dialog.dismiss();
                }
            });
            alert_box.setPositiveButton(p_btn_str, new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int which) {
                    // Retry starts a new check; the dialog closes itself when the button is
                    // clicked.
                    APKExpansionDownloaderActivity.g_activity.doCheck();
                }
            });
            System.out.println("alert show exit confirmation");
            alert_box.show();
        }

        public void show_alert(String msg) {
            AlertDialog.Builder alert_box = new AlertDialog.Builder(APKExpansionDownloaderActivity.g_activity);
            alert_box.setMessage(msg);
            // The empty listener only labels the button, because an AlertDialog button already
            // dismisses the dialog on click.
            alert_box.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert_box.show();
        }
    }
}
