/*
 * No user state is kept here, so later hits carry no account, unlike the real SDK.
 */
package com.alibaba.sdk.android.man;

/*
 * Stand-in for the Alibaba Mobile Analytics (MAN) analytics object: the register and login calls
 * the app makes and its default tracker. Each call is only logged (tag "MAN").
 */

import android.util.Log;

public class MANAnalytics {

    static final String TAG = "MAN";

    private final MANTracker defaultTracker = new MANTracker();

    public MANTracker getDefaultTracker() {
        return defaultTracker;
    }

    /** A user registered. */
    public void userRegister(String userNick) {
        Log.i(TAG, "userRegister nick=" + userNick);
    }

    /** A user logged in (or the account changed). */
    public void updateUserAccount(String userNick, String userId) {
        Log.i(TAG, "updateUserAccount nick=" + userNick + " id=" + userId);
    }
}
