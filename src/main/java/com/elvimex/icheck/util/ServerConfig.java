/*
 * Reads the server URL resource, trims whitespace and strips every trailing slash, so callers can
 * append paths that start with "/". It returns "" while MainApplication has no Context.
 */
package com.elvimex.icheck.util;

import android.content.Context;

import com.elvimex.icheck.MainApplication;
import com.elvimex.icheck.R;

/**
 * 后台地址：取自设置 R.string.server_url（res/values/config.xml），不带结尾的 "/"。
 */
public class ServerConfig {

    public static String getServerUrl() {
        Context context = MainApplication.getContext();
        if (context == null) {
            return "";
        }
        String url = context.getString(R.string.server_url).trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static String getBaseUrl() {
        return getServerUrl();
    }
}
