/*
 * Holds the update-check reply: a status code, a message, and a nested bean with the download link
 * and the force flag. It has getters only, so its values come from parsing.
 */
package com.elvimex.icheck.entity;

/**
 * Reply of APP_UPDATE: content.url is the APK to download, content.forceFlag asks for a forced
 * update.
 */
public class UpdataResult {
    private int retStatus;
    private String retMsg;
    private ContentBean content;

    public int getRetStatus() {
        return retStatus;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {
        private String url;
        private boolean forceFlag;

        public String getUrl() {
            return url;
        }

        public boolean isForceFlag() {
            return forceFlag;
        }
    }
}
