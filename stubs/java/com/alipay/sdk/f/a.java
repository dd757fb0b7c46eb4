/*
 * Returns at once without showing any payment screen, unlike the Alipay SDK. testPaid is static,
 * so once set it holds for every later payment in the process.
 */
package com.alipay.sdk.f;

/*
 * Stand-in for the Alipay SDK payment class the app calls as com.alipay.sdk.f.a (billing):
 * new a(activity).a(orderInfo) and .a(orderInfo, sign). There is no Alipay here: every payment
 * answers unpaid, the result string "resultStatus={6001};memo={用户取消};result={}" (cancelled).
 * Callers ignore the result; paid state comes from the server's order status.
 * Only a test may call setTestPaid(true), which makes the next payments answer resultStatus 9000.
 */

import android.app.Activity;
import android.util.Log;

public class a {

    private static final String TAG = "Alipay";
    private static boolean testPaid = false;

    private final Activity activity;

    public a(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: true makes payments answer paid (9000), false (the default) cancelled. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public String a(String orderInfo) {
        return a(orderInfo, null);
    }

    public String a(String orderInfo, String sign) {
        String result = testPaid
                ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={6001};memo={用户取消};result={}";
        Log.i(TAG, activity.getClass().getSimpleName() + " pay " + orderInfo + " -> " + result);
        return result;
    }
}
