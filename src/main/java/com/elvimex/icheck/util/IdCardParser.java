/*
 * The constructor checks the ID and stores its validity, birthday and sex in fields that the
 * getters read. Every failed check returns early, which leaves valid false.
 */
package com.elvimex.icheck.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18 位居民身份证号：第 7-14 位为出生日期 yyyyMMdd，第 17 位奇数为男，
 * 第 18 位为校验码（GB 11643，ISO 7064 MOD 11-2）。格式、日期或校验码不对即无效。
 */
public class IdCardParser {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private boolean valid;
    private Date birthday;
    private boolean male;

    public IdCardParser(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Each of the first 17 digits is multiplied by its weight, and the sum mod 11 picks the
        // expected last character. For example, a sum of 134 gives 134 % 11 = 2, so the last
        // character must be 'X'; lowercase 'x' is also accepted.
        if (Character.toUpperCase(id.charAt(17)) != CHECK_CODES[sum % 11]) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible dates such as month 13 instead of rolling them
        // over into the next year.
        format.setLenient(false);
        try {
            birthday = format.parse(id.substring(6, 14));
        } catch (ParseException e) {
            return;
        }
        if (birthday.after(new Date())) {
            birthday = null;
            return;
        }
        // This reads the seventeenth character (index 16). male stays false for invalid IDs, so
        // check isValid first.
        male = (id.charAt(16) - '0') % 2 == 1;
        valid = true;
    }

    public boolean isValid() {
        return valid;
    }

    public Date getBirthday() {
        return birthday;
    }

    public boolean isMale() {
        return male;
    }
}
