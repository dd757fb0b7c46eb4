/*
 * Returns true when NetworkChecker reports a network problem for the reply, or when the reply does
 * not parse as a JSON object. Any object that parses counts as no error, whatever its retStatus.
 */
package com.elvimex.icheck.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查接口回复是否可用：空回复（网络失败，isNeedPing 时提示原因）或不是 JSON 对象时返回 true。
 * retStatus 由调用方自己判断。
 */
public class ResponseChecker {

    public static boolean hasError(String response, boolean isNeedPing) {
        if (NetworkChecker.checkNetworkAndToast(response, isNeedPing)) {
            return true;
        }
        try {
            new JSONObject(response);
            return false;
        } catch (JSONException e) {
            return true;
        }
    }
}
