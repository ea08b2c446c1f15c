/*
 * Stand-in for the licence library's checker and the licence server behind it. The server is not
 * here, so every check is refused: the answer comes on the main thread after checkAccess has
 * returned, as a real answer arrives. Nothing makes it allow.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LicenseChecker {
    private static final String TAG = "LicenseChecker";
    // the reason the licence server gives for a user who holds no licence
    private static final int NOT_LICENSED = 0x0231;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, APKExpansionPolicy policy, String publicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        Log.d(TAG, "checkAccess: the licence server's stand-in refuses");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
