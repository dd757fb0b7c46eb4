/*
 * Holds app-wide constants, the storage directory, and a request tag built from a prefix and the
 * current time in milliseconds.
 */
package com.elvimex.icheck.util;

/**
 * 应用常量（与 entity.AppConfig 本地设置无关）
 */
public class AppConfig {
    // 微信开放平台 AppID（OrderDetailsActivity 用同一占位值）
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    // 文件保存目录，以 "/" 结尾；由 StoragePaths.createDirs 设为 iCheckDir
    public static String storageDir;

    /**
     * 请求标记：前缀-毫秒数
     */
    public static String getTagValue() {
        return TagUtil.getTagPrefix() + "-" + System.currentTimeMillis();
    }
}
