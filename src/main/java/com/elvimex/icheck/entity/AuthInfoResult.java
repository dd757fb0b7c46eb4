/*
 * Gson model of the real-name status reply: a status code plus the stored identity, birthday text
 * and sex. Fields have getters only. Absent keys stay null, and an absent sex reads 0, which
 * counts as female.
 */
package com.elvimex.icheck.entity;

/**
 * Reply of VIP_REALNAME_AUTH_INFO: the user's real-name check. status "ERR" or "EXPIRE" means the
 * form may be (re)submitted; statusTitle is the text shown for the state.
 */
public class AuthInfoResult {
    private int retStatus;
    private ContentBean content;

    public int getRetStatus() {
        return retStatus;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {
        private String statusTitle;
        /**
         * Compare status as text, e.g. "ERR".equals(status), which also handles a null status.
         */
        private String status;
        private String idCode;
        private String trueName;
        /** yyyy-MM-dd */
        private String strBirthday;
        /** 1 male, otherwise female */
        private int sex;

        public String getStatusTitle() {
            return statusTitle;
        }

        public String getStatus() {
            return status;
        }

        public String getIdCode() {
            return idCode;
        }

        public String getTrueName() {
            return trueName;
        }

        public String getStrBirthday() {
            return strBirthday;
        }

        public int getSex() {
            return sex;
        }
    }
}
