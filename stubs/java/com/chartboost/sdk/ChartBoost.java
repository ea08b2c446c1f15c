/*
 * Stand-in for the ChartBoost SDK: one instance for the app, which logs what it is asked and
 * fetches or shows no ad.
 */
package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

public final class ChartBoost {
    private static final String TAG = "ChartBoost";
    private static ChartBoost sSharedChartBoost;
    private String mAppId;
    private String mAppSignature;

    private ChartBoost() {
    }

    public static synchronized ChartBoost getSharedChartBoost(Context context) {
        if (sSharedChartBoost == null) {
            sSharedChartBoost = new ChartBoost();
        }
        return sSharedChartBoost;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setAppSignature(String appSignature) {
        mAppSignature = appSignature;
    }

    public void cacheInterstitial() {
        Log.d(TAG, "cacheInterstitial for " + mAppId);
    }

    public void showInterstitial() {
        Log.d(TAG, "showInterstitial for " + mAppId);
    }
}
