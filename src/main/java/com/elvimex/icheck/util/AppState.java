/*
 * Process-wide holder of shared UI and session values. A lazily created singleton keeps the
 * current Activity, a MobileParam, a CardData list, a width and height, a region and a session id,
 * so different screens read and write the same object through getInstance. After
 * setInstance(null), the next getInstance call builds a fresh object with the default field values
 * again.
 */
package com.elvimex.icheck.util;

import android.app.Activity;

import com.elvimex.icheck.entity.About_tel;
import com.elvimex.icheck.entity.CardData;
import com.elvimex.icheck.entity.MobileParam;

import java.util.ArrayList;
import java.util.List;

public class AppState {
    private static AppState instance;
    private Activity activity;
    private MobileParam mobileParam;
    /**
     * Starts as an empty list rather than null, so getCardList is usable before any setter runs.
     * setCardList swaps the reference, and the caller's list becomes the shared one.
     */
    private List<CardData> cardList = new ArrayList<CardData>();
    /**
     * These defaults hold until setWidth or setHeight runs, and return whenever the instance is
     * reset and rebuilt.
     */
    private int width = 648;
    private int height = 518;
    private int offsetX = 0;
    private int offsetY = 0;
    private int index = 0;
    private String region = "CN";
    private String sessionId;
    private About_tel aboutTel = new About_tel();

    private AppState() {

    }

    public About_tel getAboutTel() {
        return aboutTel;
    }

    public void setAboutTel(About_tel aboutTel) {
        this.aboutTel = aboutTel;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public MobileParam getMobileParam() {
        return mobileParam;
    }

    public void setMobileParam(MobileParam mobileParam) {
        this.mobileParam = mobileParam;
    }

    public List<CardData> getCardList() {
        return cardList;
    }

    public void setCardList(List<CardData> cardList) {
        this.cardList = cardList;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public static void setInstance(AppState instance) {
        AppState.instance = instance;
    }

}
