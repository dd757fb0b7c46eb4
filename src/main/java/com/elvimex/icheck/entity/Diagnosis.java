/*
 * Gson model of one check's appraisal. content carries the headline, icon, title colour, time,
 * type and any existing share. healthyTips feed an expandable list with a bar and a level icon per
 * tip. analysisReport holds titled report sections that can travel to another screen in an Intent
 * as Parcelables. Server fields have getters only, so Gson fills them by reflection and absent
 * keys stay null or 0.
 */
package com.elvimex.icheck.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

/**
 * Reply of ANALYSIS_NEW / ANALYSIS_INFO_NEW: the appraisal of one check. healthyTips and
 * analysisReport sit at the top level, beside content.
 */
public class Diagnosis {
    private int retStatus;
    private String retMsg;
    private ContentBean content;
    private List<HealthyTipsBean> healthyTips;
    private List<AnalysisReportBean> analysisReport;

    public int getRetStatus() {
        return retStatus;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public ContentBean getContent() {
        return content;
    }

    public List<HealthyTipsBean> getHealthyTips() {
        return healthyTips;
    }

    public List<AnalysisReportBean> getAnalysisReport() {
        return analysisReport;
    }

    public static class ContentBean {
        /** null when the check got no record */
        private String recordId;
        private String alysisTitle;
        private String alysisSubtitle;
        private String iconX1;
        /** title colour, each 0-255 */
        private int fontRed;
        private int fontGreen;
        private int fontBlue;
        /**
         * Gson turns the reply's date text into a Date, so the text must match the date format of
         * the Gson instance that parses it.
         */
        private Date createTime;
        private String analysisTypeName;
        /** the share of this record, null when it was never shared */
        private C2cShareInfoBean c2cShareInfo;

        public String getRecordId() {
            return recordId;
        }

        public String getAlysisTitle() {
            return alysisTitle;
        }

        public String getAlysisSubtitle() {
            return alysisSubtitle;
        }

        public String getIconX1() {
            return iconX1;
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

        public String getAnalysisTypeName() {
            return analysisTypeName;
        }

        /**
         * A share of the report. endTime null means the share never expires; sharePwd "" means
         * public access.
         */
        public static class C2cShareInfoBean {
            /**
             * Besides the fields of the share reply model, this carries when the share was made,
             * when it ends and its password.
             */
            private Date createTime;
            private Date endTime;
            private String sharePwd;
            private String shareTitle;
            private String shareUrl;
            private String shareBrief;
            private String shareImageUrl;

            public Date getCreateTime() {
                return createTime;
            }

            public Date getEndTime() {
                return endTime;
            }

            public String getSharePwd() {
                return sharePwd;
            }

            public String getShareTitle() {
                return shareTitle;
            }

            public String getShareUrl() {
                return shareUrl;
            }

            public String getShareBrief() {
                return shareBrief;
            }

            public String getShareImageUrl() {
                return shareImageUrl;
            }
        }
    }

    /**
     * One health tip: alysisValue is the bar width in percent (0-100), alysisLevel 0/1/2 picks the
     * notice icon. isshow is only the list's expanded state, not sent by the server.
     */
    public static class HealthyTipsBean {
        private String alysisName;
        private String alysisCont;
        /**
         * A value of 40 means the bar fills 40% of its track, i.e. 120 of 300 pixels.
         */
        private double alysisValue;
        private int alysisLevel;
        /**
         * Starts false, so every tip is collapsed when a reply is first parsed. setIsshow opens or
         * closes a row while the list is shown.
         */
        private boolean isshow;

        public String getAlysisName() {
            return alysisName;
        }

        public String getAlysisCont() {
            return alysisCont;
        }

        public double getAlysisValue() {
            return alysisValue;
        }

        public int getAlysisLevel() {
            return alysisLevel;
        }

        public boolean getIsshow() {
            return isshow;
        }

        public void setIsshow(boolean isshow) {
            this.isshow = isshow;
        }
    }

    /** One section of the report; Parcelable so the list can travel to TestReport. */
    public static class AnalysisReportBean implements Parcelable {
        private String alysisTitle;
        private String alysisMemo;

        /**
         * Declaring the Parcel constructor removes Java's implicit default one. This explicit
         * constructor keeps a no-argument way to create an instance, which Gson uses.
         */
        public AnalysisReportBean() {
        }

        protected AnalysisReportBean(Parcel in) {
            // Reads must follow writeToParcel's order, title then memo. Swapping either side swaps
            // the two fields on arrival.
            alysisTitle = in.readString();
            alysisMemo = in.readString();
        }

        /**
         * Android finds this public static CREATOR field when unparcelling, including when a list
         * of these is read from an Intent.
         */
        public static final Creator<AnalysisReportBean> CREATOR = new Creator<AnalysisReportBean>() {
            @Override
            public AnalysisReportBean createFromParcel(Parcel in) {
                return new AnalysisReportBean(in);
            }

            @Override
            public AnalysisReportBean[] newArray(int size) {
                return new AnalysisReportBean[size];
            }
        };

        public String getAlysisTitle() {
            return alysisTitle;
        }

        public String getAlysisMemo() {
            return alysisMemo;
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(alysisTitle);
            dest.writeString(alysisMemo);
        }
    }
}
