/*
 * Maps status codes to string resources with an if-chain. equals is called on the literal, so a
 * null code falls through and comes back as null.
 */
package com.elvimex.icheck.util;

import com.elvimex.icheck.MainApplication;
import com.elvimex.icheck.R;

/**
 * 服务端订单状态码转显示文字，文字即 str_state_* 资源（OrderAdapter2 按这些文字比较）。
 * "0" 已关闭，"1" 待付款，"2" 已取消，"3" 待配送，"4" 已配送，"5" 待确认，"N" 已完成（确认收货）。
 * 其他状态码原样返回。
 */
public class OrderStatus {
    public static String statusText(String code) {
        int resId;
        if ("0".equals(code)) {
            resId = R.string.str_state_ygb;
        } else if ("1".equals(code)) {
            resId = R.string.str_state_dfk;
        } else if ("2".equals(code)) {
            resId = R.string.str_state_yqx;
        } else if ("3".equals(code)) {
            resId = R.string.str_state_dps;
        } else if ("4".equals(code)) {
            resId = R.string.str_state_yps;
        } else if ("5".equals(code)) {
            resId = R.string.str_state_dqr;
        } else if ("N".equals(code)) {
            resId = R.string.str_state_ywc;
        } else {
            return code;
        }
        // This needs MainApplication's context to be set, and the text follows the app's current
        // locale.
        return MainApplication.getContext().getString(resId);
    }
}
