/*
 * Plain holder for one message row, filled through setters rather than parsed. sdate holds text
 * that is already formatted, not a time value. status stays 0 until setStatus runs.
 */
package com.elvimex.icheck.entity;

/**
 * One row of the message centre (MESSAGE_LIST), filled by hand. sdate is the formatted createTime.
 */
public class Message {
    private long id;
    private String sdate;
    private int status;
    private String title;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
