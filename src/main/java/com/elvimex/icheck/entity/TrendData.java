/*
 * Gson model of one page of past checks. pageCount lets the caller tell whether more pages remain.
 * Each row carries what the list needs to draw it: title and subtitle, an icon, the title colour
 * as three channels, and the check time.
 */
package com.elvimex.icheck.entity;

import java.util.Date;
import java.util.List;

/**
 * Reply of ANALYSIS_LIST: one page of the user's checks and the total page count.
 */
public class TrendData {
    private int pageCount;
    private List<ContentBean> content;

    public int getPageCount() {
        return pageCount;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    /** One past check; recordId is a String because it travels as the "ID" string extra. */
    public static class ContentBean {
        private String recordId;
        private String alysisTitle;
        private String alysisSubtitle;
        /**
         * Same colour scheme as Diagnosis: absent channels read 0, so a row without colour values
         * draws black.
         */
        private int fontRed;
        private int fontGreen;
        private int fontBlue;
        private Date createTime;
        private String iconX1;

        public String getRecordId() {
            return recordId;
        }

        public String getAlysisTitle() {
            return alysisTitle;
        }

        public String getAlysisSubtitle() {
            return alysisSubtitle;
        }

        public int getFontRed() {
            return fontRed;
        }

        public int getFontGreen() {
            return fontGreen;
        }

        public int getFontBlue() {
            return fontBlue;
        }

        public Date getCreateTime() {
            return createTime;
        }

        public String getIconX1() {
            return iconX1;
        }
    }
}
