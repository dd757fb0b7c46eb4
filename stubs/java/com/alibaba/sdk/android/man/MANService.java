package com.alibaba.sdk.android.man;

/*
 * Stand-in for the Alibaba Mobile Analytics (MAN) service: hands out the one MANAnalytics.
 */
public class MANService {

    private final MANAnalytics analytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
