/*
 * Gson model of the start-up ad list. Each entry carries its display window as dates, an image
 * URL, and a type with a free-form parameter object.
 */
package com.elvimex.icheck.entity;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

/**
 * The start-up ads: each is shown between showStartTime and showEndTime; adType and adParam tell
 * what a tap on it opens.
 */
public class AdvertisementRecords {
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        private Date showStartTime;
        private Date showEndTime;
        private String adImageUrl;
        private String adType;
        /**
         * Kept as a raw JsonObject because its keys depend on adType, so readers must pick out the
         * fields they need for that type.
         */
        private JsonObject adParam;

        public Date getShowStartTime() {
            return showStartTime;
        }

        public Date getShowEndTime() {
            return showEndTime;
        }

        public String getAdImageUrl() {
            return adImageUrl;
        }

        public String getAdType() {
            return adType;
        }

        public JsonObject getAdParam() {
            return adParam;
        }
    }
}
