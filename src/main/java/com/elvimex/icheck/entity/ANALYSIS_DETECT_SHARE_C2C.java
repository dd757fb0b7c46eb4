/*
 * Gson model of the reply that creates a share of a check report: a status code, plus a content
 * holding the share's id and the title, link, brief and picture used to share it. Fields have
 * getters only, so Gson fills them by reflection. Any key missing from the reply stays null, or 0
 * for retStatus.
 */
package com.elvimex.icheck.entity;

/**
 * Reply of ANALYSIS_DETECT_SHARE_C2C: the new share of a report. content.detectSecId is read
 * whatever the status.
 */
public class ANALYSIS_DETECT_SHARE_C2C {
    private int retStatus;
    private ContentBean content;

    public int getRetStatus() {
        return retStatus;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {
        private String detectSecId;
        private C2cShareInfoBean c2cShareInfo;

        public String getDetectSecId() {
            return detectSecId;
        }

        public C2cShareInfoBean getC2cShareInfo() {
            return c2cShareInfo;
        }

        public static class C2cShareInfoBean {
            private String shareTitle;
            private String shareUrl;
            private String shareBrief;
            private String shareImageUrl;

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
}
