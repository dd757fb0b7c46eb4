package com.alibaba.sdk.android.man;

/*
 * Stand-in for the Alibaba Mobile Analytics (MAN) hit builders: a custom event is a plain map of
 * its label, page and properties, which MANTracker.send logs.
 */

import java.util.LinkedHashMap;
import java.util.Map;

public class MANHitBuilders {

    public static class MANCustomHitBuilder {
        private final Map<String, String> hit = new LinkedHashMap<String, String>();

        public MANCustomHitBuilder(String eventLabel) {
            hit.put("eventLabel", eventLabel);
        }

        public MANCustomHitBuilder setEventPage(String page) {
            hit.put("eventPage", page);
            return this;
        }

        public MANCustomHitBuilder setProperty(String key, String value) {
            hit.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(hit);
        }
    }
}
