/*
 * Stand-in for the PlayHaven SDK's content request: it logs each send and its state moves on as a
 * request that finds no content would, without fetching or showing anything.
 */
package com.playhaven.src.publishersdk.content;

import android.app.Activity;
import android.util.Log;

public class PHPublisherContentRequest {
    public enum PHRequestState {
        Initialized, Preloading, Preloaded, DisplayingContent, Done
    }

    private final String mPlacement;
    private volatile PHRequestState mState = PHRequestState.Initialized;

    public PHPublisherContentRequest(Activity activity, String placement) {
        mPlacement = placement;
    }

    public void send() {
        mState = PHRequestState.Preloading;
        Log.d("PlayHaven", "send " + mPlacement);
        // no content comes back for the placement
        mState = PHRequestState.Done;
    }

    public PHRequestState getState() {
        return mState;
    }
}
