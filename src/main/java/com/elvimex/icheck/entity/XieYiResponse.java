/*
 * Holds the agreement reply. The nested bean holds one agreement's title, remark, HTML body and
 * type code.
 */
package com.elvimex.icheck.entity;

import java.io.Serializable;

/**
 * An agreement the user is asked to accept: title, remark, the HTML text (content) and its type,
 * which USE_AGRT_AGREE sends back as agrtCode.
 */
public class XieYiResponse {
    private ContentBean content;

    /**
     * Because it is Serializable, one agreement can be passed to another screen as a Serializable
     * extra in an Intent or Bundle.
     */
    public static class ContentBean implements Serializable {
        private String title;
        private String remark;
        private String content;
        private String type;

        public String getTitle() {
            return title;
        }

        public String getRemark() {
            return remark;
        }

        public String getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
