/*
 * Stand-in for the Tapjoy SDK: it logs the connect request and fetches no offer.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public final class TapjoyConnect {
    private TapjoyConnect() {
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        Log.d("Tapjoy", "requestTapjoyConnect " + appId);
    }
}
