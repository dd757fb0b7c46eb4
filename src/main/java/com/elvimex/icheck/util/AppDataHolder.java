/*
 * A lazily created, process-wide singleton that keeps references in memory only. Its values are
 * gone when the process ends.
 */
package com.elvimex.icheck.util;

import android.app.Activity;

import com.elvimex.icheck.entity.AdvertisementRecords;
import com.elvimex.icheck.entity.Share;

/**
 * 内存中的全局数据：广告记录、邀请分享、发起支付的页面
 */
public class AppDataHolder {
    private static AppDataHolder instance;

    private AdvertisementRecords advertisementRecords;
    private Share share;
    private Activity payActivity;

    private AppDataHolder() {
    }

    /**
     * synchronized, so two threads that call this for the first time at once cannot create two
     * instances.
     */
    public static synchronized AppDataHolder getInstance() {
        if (instance == null) {
            instance = new AppDataHolder();
        }
        return instance;
    }

    public AdvertisementRecords getAdvertisementRecords() {
        return advertisementRecords;
    }

    public void setAdvertisementRecords(AdvertisementRecords advertisementRecords) {
        this.advertisementRecords = advertisementRecords;
    }

    public Share getShare() {
        return share;
    }

    public void setPayActivity(Activity payActivity) {
        this.payActivity = payActivity;
    }
}
