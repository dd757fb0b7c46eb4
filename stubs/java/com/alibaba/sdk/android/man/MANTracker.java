/*
 * Hits are neither kept nor batched for upload here, unlike the real tracker.
 */
package com.alibaba.sdk.android.man;

/*
 * Stand-in for the Alibaba Mobile Analytics (MAN) tracker: send() logs the hit (tag "MAN").
 */

import android.util.Log;

import java.util.Map;

public class MANTracker {

    public void send(Map<String, String> hit) {
        Log.i(MANAnalytics.TAG, "hit " + hit);
    }
}
