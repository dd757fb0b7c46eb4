/*
 * Plain holder for one health news row, filled through setters after the reply is read rather than
 * parsed by Gson. Until a setter runs, numbers are 0 and strings null, so a row built without
 * setDzCount shows a dzCount of 0. The id is a long and is set with setId like the rest.
 */
package com.elvimex.icheck.entity;

/**
 * One row of the health news list (NEWS_LIST), filled by hand.
 */
public class HealthInfo {
    private long id;
    private String title;
    private String picUrl;
    private String sdate;
    private int dzCount;
    private int viewedCount;
    private int collectedCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public int getDzCount() {
        return dzCount;
    }

    public void setDzCount(int dzCount) {
        this.dzCount = dzCount;
    }

    public int getViewedCount() {
        return viewedCount;
    }

    public void setViewedCount(int viewedCount) {
        this.viewedCount = viewedCount;
    }

    public void setCollectedCount(int collectedCount) {
        this.collectedCount = collectedCount;
    }
}
