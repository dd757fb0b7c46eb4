/*
 * Every backend exchange goes through send, which calls open to attach the session cookie, client
 * version and device headers. send then writes a fixed-length POST body and returns the UTF-8
 * reply, or "" on a non-200 status or any exception. login and the API methods only build the URL
 * from ServerConfig and choose a content type. upload wraps a file in a multipart body, and
 * uploadImage and uploadFile report the outcome to a Handler. The session is re-read from
 * preferences on every request, and sslHandshakeFailed is the only state that send changes.
 */
package com.elvimex.icheck.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elvimex.icheck.MainApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.SSLHandshakeException;

/**
 * 与后台通讯（唯一的传输层，ApiClient / ApiClient2 都交给这里）。
 * 接口请求：POST {server_url}/api/{类型}，正文为 JSON（UTF-8）。
 * 登录：POST {server_url}/login，正文为表单；成功时回复纯文本的 session，失败时回复 JSON {retStatus, retMsg}。
 * 会话：每个请求都带 Cookie "SESSION=<session>"（session 取自 prefs prefsLoginInfo/sessionIdKey）；
 * 另带 X-Client-Version（应用的 versionCode）与 X-Device-Id（prefs prefsPhoneInfo 中的设备信息）。
 * 任何失败都返回 ""，不返回 null。
 */
public class HttpClientUtil {

    /**
     * login assigns this, but currentSession replaces it with the stored preferences value on
     * every request whenever a Context exists. A session that only login set is therefore sent
     * only while no Context is available.
     */
    public static String sessionId = "";
    // TLS 握手失败时置为 true（StartPageActivity 据此走强制升级）
    public static boolean sslHandshakeFailed = false;

    /**
     * Connect and read timeout in milliseconds, applied to every connection by open.
     */
    private static final int TIMEOUT = 15000;
    /**
     * The same constant appears in the Content-Type header and around the single part, so both
     * always match.
     */
    private static final String BOUNDARY = "----icheckBoundary7d91a3";

    /**
     * A non-empty reply that does not start with "{" becomes the session; a JSON failure reply or
     * "" leaves sessionId unchanged. For example, "abc123" is stored, while a reply starting with
     * {"retStatus" is not. The caller always gets the raw reply.
     */
    public static String login(String formBody) {
        String response = send(ServerConfig.getServerUrl() + "/login",
                "application/x-www-form-urlencoded; charset=utf-8", utf8(formBody), true);
        // trim is used only for the check; the stored session is the untrimmed reply.
        if (!response.isEmpty() && !response.trim().startsWith("{")) {
            sessionId = response;
        }
        return response;
    }

    public static String postRequest(String json, String type) {
        return postRequestWithClient(json, type, true);
    }

    /**
     * @param recordSslFailure 为 true 时，TLS 握手失败会记入 sslHandshakeFailed；
     *                         强制升级检查本身传 false，不再改动该标志。
     */
    public static String postRequestWithClient(String json, String type, boolean recordSslFailure) {
        // For type "x", the request goes to the server URL plus "/api/x".
        return send(ServerConfig.getServerUrl() + "/api/" + type,
                "application/json; charset=utf-8", utf8(json), recordSslFailure);
    }

    /**
     * 上传图片（multipart，字段 file）。收到回复时发 what=1，Bundle "value" 为回复正文；失败发 what=2。
     */
    public static void uploadImage(String url, Handler handler, String uploadFileName, File file) {
        // The upload blocks the calling thread; only the result is handed to the handler. what=2
        // covers a non-200 status and any exception, because upload and send both turn these into
        // "".
        String response = upload(url, uploadFileName, file);
        Message msg = handler.obtainMessage();
        if (response.isEmpty()) {
            msg.what = 2;
        } else {
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("value", response);
            msg.setData(bundle);
        }
        handler.sendMessage(msg);
    }

    /**
     * 重传缓存的图片。后台接收成功（retStatus 0）时发 what=1，Bundle "bitName" 为 name；否则发 what=2。
     */
    public static void uploadFile(String url, Handler handler, String name, File file) {
        // Success needs a JSON reply whose retStatus is 0. A non-JSON reply or a missing retStatus
        // throws and counts as failure. bitName is sent in both cases so the handler knows which
        // cached file the result belongs to.
        String response = upload(url, name, file);
        boolean ok = false;
        try {
            ok = !response.isEmpty() && new JSONObject(response).getInt("retStatus") == 0;
        } catch (Exception e) {
            ok = false;
        }
        Message msg = handler.obtainMessage();
        msg.what = ok ? 1 : 2;
        Bundle bundle = new Bundle();
        bundle.putString("bitName", name);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Sends a GET with the same cookie and headers as the POST requests. It returns null, not "",
     * on a non-200 status or an error, and decodeStream can also return null for data that is not
     * an image.
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 当前会话：以 prefs 为准，静态字段 sessionId 跟随它。 */
    static String currentSession() {
        // MainApplication.getContext can be null; the last static value is then used as is.
        Context context = MainApplication.getContext();
        if (context != null) {
            sessionId = context.getSharedPreferences(PrefKeys.prefsLoginInfo, Context.MODE_PRIVATE)
                    .getString(PrefKeys.sessionIdKey, "");
        }
        // A null value becomes "" so callers can use isEmpty without checking for null.
        return sessionId == null ? "" : sessionId;
    }

    /** 会话 Cookie，未登录时为 ""。 */
    static String sessionCookie() {
        String session = currentSession();
        // For example, the session "abc" gives the header value "SESSION=abc".
        return session.isEmpty() ? "" : "SESSION=" + session;
    }

    /**
     * The whole file is copied into memory before sending, so memory use grows with the file size.
     * Any read or send failure returns "".
     */
    private static String upload(String url, String name, File file) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(utf8("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n"));
            FileInputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            body.write(utf8("\r\n--" + BOUNDARY + "--\r\n"));
            return send(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray(), true);
        } catch (Exception e) {
            return "";
        }
    }

    private static String send(String url, String contentType, byte[] body, boolean recordSslFailure) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            // Fixed-length streaming sends a Content-Length that must equal the bytes written
            // next, so the body has to be complete before this call.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // A status other than 200 returns "" without reading the response body.
            if (conn.getResponseCode() != 200) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (SSLHandshakeException e) {
            if (recordSslFailure) {
                sslHandshakeFailed = true;
            }
            return "";
        } catch (Exception e) {
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Applies the settings shared by all requests; the cookie is left out while no session exists.
     */
    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        String cookie = sessionCookie();
        if (!cookie.isEmpty()) {
            conn.setRequestProperty("Cookie", cookie);
        }
        Context context = MainApplication.getContext();
        if (context != null) {
            try {
                conn.setRequestProperty("X-Client-Version", String.valueOf(context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode));
            } catch (Exception e) {
                // 取不到版本时不带此头
            }
            // prefsPhoneInfo is both the file name and the key name.
            String device = context.getSharedPreferences(PrefKeys.prefsPhoneInfo, Context.MODE_PRIVATE)
                    .getString(PrefKeys.prefsPhoneInfo, "");
            if (!device.isEmpty()) {
                // The value is URL-encoded so that characters outside ASCII can be carried in an
                // HTTP header.
                conn.setRequestProperty("X-Device-Id", URLEncoder.encode(device, "UTF-8"));
            }
        }
        return conn;
    }

    private static byte[] utf8(String s) {
        try {
            // A null string becomes an empty body instead of throwing.
            return (s == null ? "" : s).getBytes("UTF-8");
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
