/*
 * Returns the fixed platform prefix that starts every request tag value.
 */
package com.elvimex.icheck.util;

/**
 * 请求标记 tagValue 的前缀（tagValue = 前缀 + "-" + 毫秒数）
 */
public class TagUtil {
    public static String getTagPrefix() {
        return "ANDROID";
    }
}
