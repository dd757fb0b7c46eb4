/*
 * Gson model of the VIP product page reply: a status code, plus a content holding the header
 * picture, title, agreement link, rights text and the list of rights. The rights list goes
 * straight to RightInfoAdapter, whose null check turns a missing list into an empty grid.
 */
package com.elvimex.icheck.entity;

import java.util.List;

/**
 * Reply of PAY_USER_INFO: the VIP product page (picture, agreement, rights) and its version
 * puInfoVer, which the order sends back as recVersion.
 */
public class OpenVipRe {
    private int retStatus;
    private ContentBean content;

    public int getRetStatus() {
        return retStatus;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {
        private String imageUrl;
        private String agreementTitle;
        private String agreementUrl;
        private String rightMemo;
        private String title;
        /**
         * Read from this reply and returned unchanged in the order, so the order names the page
         * version the user was shown. An absent key reads 0.
         */
        private int puInfoVer;
        private List<RightInfosListBean> rightInfosList;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getAgreementTitle() {
            return agreementTitle;
        }

        public String getAgreementUrl() {
            return agreementUrl;
        }

        public String getRightMemo() {
            return rightMemo;
        }

        public String getTitle() {
            return title;
        }

        public int getPuInfoVer() {
            return puInfoVer;
        }

        public List<RightInfosListBean> getRightInfosList() {
            return rightInfosList;
        }

        /** One VIP right of the rights grid: its icon and name. */
        public static class RightInfosListBean {
            private String rightImageUrl;
            private String rightTitle;

            public String getRightImageUrl() {
                return rightImageUrl;
            }

            public String getRightTitle() {
                return rightTitle;
            }
        }
    }
}
