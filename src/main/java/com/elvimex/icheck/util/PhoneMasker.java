/*
 * Null input, or input shorter than 7 characters, is returned as is. Longer input keeps only its
 * first 3 and last 4 characters; for example, 1234567 gives 123****4567.
 */
package com.elvimex.icheck.util;

/**
 * 手机号打码：前 3 位 + **** + 后 4 位（13812345678 → 138****5678）
 */
public class PhoneMasker {
    public static String mask(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
