/*
 * Two-level Gson model around one string. The about-us data is itself JSON text, so reading it
 * takes a second parse. A missing content leaves getContent null.
 */
package com.elvimex.icheck.entity;

/**
 * Reply of BASEDATA_CONTENT_INFO for contType "aboutUs4Json". content.content is JSON text that
 * AboutActivity parses again into About_tel.
 */
public class About {
    private int retStatus;
    private ContentBean content;

    public int getRetStatus() {
        return retStatus;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
