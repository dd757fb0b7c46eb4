/*
 * Write-only model for the real-name request: setters fill it and Gson turns it into JSON. Gson
 * leaves out null fields by default, so an unset idCode or trueName is simply missing from the
 * request.
 */
package com.elvimex.icheck.entity;

/**
 * Request of VIP_REALNAME_AUTH, written with Gson: {"tagValue":..,"data":{"idCode":..,"trueName":..}}.
 */
public class AuthInfoRequest {
    private String tagValue;
    private DataBean data;

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String idCode;
        private String trueName;

        public void setIdCode(String idCode) {
            this.idCode = idCode;
        }

        public void setTrueName(String trueName) {
            this.trueName = trueName;
        }
    }
}
