package com.tencent.mm.opensdk.openapi;

/*
 * Stand-in for the WeChat Open SDK's WXAPIFactory (billing). There is no WeChat here: sendReq logs
 * the request and returns false (nothing was handed to WeChat), so no payment is ever made. The app
 * has no WXPayEntryActivity, so it never learns a WeChat payment result; an order stays unpaid
 * until the server says otherwise.
 */

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String TAG = "WXAPI";

    /**
     * Context and appId go unused in this stub, while the SDK's object keeps the appId for its
     * requests.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i(TAG, "registerApp " + id);
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                Log.i(TAG, "sendReq prepayId=" + req.prepayId + ": no WeChat, not paid");
                return false;
            }
        };
    }
}
