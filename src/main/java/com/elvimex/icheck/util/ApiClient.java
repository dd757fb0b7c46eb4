/*
 * Provides blocking helpers that pass a JSON body and a request type to
 * HttpClientUtil.postRequest. It also copies the session cookie from HttpClientUtil into WebView's
 * CookieManager or into request headers. Each cookie helper reloads the static cookie field first,
 * so the field holds the value from the last call.
 */
package com.elvimex.icheck.util;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 同步的接口调用（在后台线程里用），交给 HttpClientUtil；以及 WebView 用的会话 Cookie 与请求头。
 */
public class ApiClient {

    // WebView 用的会话 Cookie（"SESSION=..."），未登录时为 ""
    public static String cookie = "";

    public static String request(String json, String type) {
        return HttpClientUtil.postRequest(json, type);
    }

    public static String post(String json, String type) {
        return HttpClientUtil.postRequest(json, type);
    }

    /** 智能识别拍照后的预览信息 */
    public static String fetchPreviewInfo() {
        return HttpClientUtil.postRequest("{}", "PREVIEW_INFO");
    }

    /** 取当前会话的 Cookie，写入 CookieManager（给该页面地址和后台地址）。只读本地，不联网。 */
    public static void fetchCookie(Context context, String url) {
        syncCookie(context, url);
        syncCookie(context, ServerConfig.getServerUrl());
    }

    /** 把当前会话的 Cookie 写入 CookieManager，供 WebView 访问 url 时带上。 */
    public static void syncCookie(Context context, String url) {
        cookie = HttpClientUtil.sessionCookie();
        // With no session, or no URL, nothing is written and CookieManager is left unchanged.
        if (cookie.isEmpty() || url == null || url.isEmpty()) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookie);
        // flush writes the cookie store to persistent storage before the WebView loads.
        cookieManager.flush();
    }

    /** WebView.loadUrl 附带的请求头：会话 Cookie。 */
    public static Map<String, String> getHeaders() {
        cookie = HttpClientUtil.sessionCookie();
        Map<String, String> headers = new HashMap<String, String>();
        // With no session the map is empty, rather than carrying an empty Cookie header.
        if (!cookie.isEmpty()) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }
}
