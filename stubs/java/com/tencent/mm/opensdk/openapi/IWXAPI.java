package com.tencent.mm.opensdk.openapi;

/*
 * Stand-in for the WeChat Open SDK's IWXAPI: only the calls the app makes (registerApp, sendReq
 * with a PayReq). See WXAPIFactory for what the stand-in does.
 */

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /**
     * Takes only a PayReq here, while the SDK's sendReq accepts any BaseReq.
     */
    boolean sendReq(PayReq req);
}
