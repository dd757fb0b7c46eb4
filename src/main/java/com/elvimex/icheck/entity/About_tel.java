/*
 * Gson model of the about-us details: the app version per os, website and company, and phone
 * numbers grouped under labels. All fields are read-only and stay null when their key is absent.
 */
package com.elvimex.icheck.entity;

import java.util.List;

/**
 * The "about us" data: app versions per os, website, company name/address and the phone groups.
 * Parsed with Gson from the text in About.content.content.
 */
public class About_tel {
    private List<AppVersionBean> appVersion;
    private String website;
    private String coAddr;
    private String coName;
    private List<ConTelBean> conTel;

    public List<AppVersionBean> getAppVersion() {
        return appVersion;
    }

    public String getWebsite() {
        return website;
    }

    public String getCoAddr() {
        return coAddr;
    }

    public String getCoName() {
        return coName;
    }

    public List<ConTelBean> getConTel() {
        return conTel;
    }

    public static class AppVersionBean {
        private String os;
        /** version number as text, e.g. "10016" */
        private String lastVer;

        public String getOs() {
            return os;
        }

        public String getLastVer() {
            return lastVer;
        }
    }

    /** One group of phone numbers under a label (type). */
    public static class ConTelBean {
        private String type;
        private List<TelBean> tel;

        public String getType() {
            return type;
        }

        public List<TelBean> getTel() {
            return tel;
        }

        /**
         * Each number is wrapped in its own object because the JSON lists objects with a tel key,
         * not bare strings.
         */
        public static class TelBean {
            private String tel;

            public String getTel() {
                return tel;
            }
        }
    }
}
