/*
 * A single lookup that returns the server address from ServerConfig on every call.
 */
package com.elvimex.icheck.util;

/**
 * 接口地址。baseUrl 不带结尾的 "/"，调用方在其后拼接 "/appFilePort?..."；头像等地址等于它时表示“没有图片”。
 */
public class ApiUrls {

    public static String baseUrl() {
        return ServerConfig.getServerUrl();
    }
}
