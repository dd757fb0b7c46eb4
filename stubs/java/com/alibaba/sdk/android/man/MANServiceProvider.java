package com.alibaba.sdk.android.man;

/*
 * Stand-in for the Alibaba Mobile Analytics (MAN) SDK entry point. Plain analytics stand-in: every
 * hit and user event is written to android.util.Log (tag "MAN") and sent nowhere.
 */
public class MANServiceProvider {

    private static final MANService service = new MANService();

    public static MANService getService() {
        return service;
    }
}
