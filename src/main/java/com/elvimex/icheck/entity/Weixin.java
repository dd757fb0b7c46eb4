/*
 * Holds the WeChat pay order reply. The outer fields carry this server's own status and message.
 * The nested bean carries the gateway's result codes, the signed parameters that are passed
 * through unchanged, and an error description.
 */
package com.elvimex.icheck.entity;

/**
 * Reply of WX_PAY: the WeChat pay parameters the app hands to PayReq. The field names are the
 * JSON keys (packageValue is sent under that name, normally "Sign=WXPay").
 */
public class Weixin {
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
        /**
         * The underscore names are kept so that each field matches its JSON key exactly. Renaming
         * a field would leave it null after parsing.
         */
        private String return_code;
        private String result_code;
        private String appid;
        private String mch_id;
        private String prepay_id;
        private String nonce_str;
        /**
         * The timestamp stays a String, so it is passed on exactly as the server sent it, with no
         * conversion to a number.
         */
        private String timestamp;
        private String packageValue;
        private String sign;
        private String err_code_des;

        public String getReturn_code() {
            return return_code;
        }

        public String getResult_code() {
            return result_code;
        }

        public String getAppid() {
            return appid;
        }

        public String getMch_id() {
            return mch_id;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getSign() {
            return sign;
        }

        public String getErr_code_des() {
            return err_code_des;
        }
    }
}
