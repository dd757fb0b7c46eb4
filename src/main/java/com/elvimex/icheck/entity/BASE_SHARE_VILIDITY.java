/*
 * Gson model of the share validity options. Each entry pairs the code the share request needs with
 * the name shown to the user. Gson keeps the order received, and a null content means no options
 * were sent.
 */
package com.elvimex.icheck.entity;

import java.util.List;

/**
 * Reply of BASE_SHARE_VILIDITY: the choices of how long a report share stays valid.
 */
public class BASE_SHARE_VILIDITY {
    private int retStatus;
    private List<ContentBean> content;

    public int getRetStatus() {
        return retStatus;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        /** sent back as validityCode in ANALYSIS_DETECT_SHARE_C2C */
        private String validityCode;
        /** the spinner text */
        private String validityName;

        public String getValidityCode() {
            return validityCode;
        }

        public String getValidityName() {
            return validityName;
        }
    }
}
