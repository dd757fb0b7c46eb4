/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the middle 16 characters of the 32-character
 * lowercase hex digest. Null or empty input returns null.
 */
package com.elvimex.icheck.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5Hash(String inputStr) {
        if (inputStr == null || inputStr.length() == 0) {
            return null;
        }
        String md5Password = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(inputStr.getBytes("utf-8"));
            byte[] digest = md.digest();

            StringBuffer sb = new StringBuffer("");
            int i = 0;

            for (int offset = 0; offset < digest.length; offset++) {
                i = digest[offset];

                // Java bytes are signed, so -1 becomes 255. Values below 16 get a leading zero, as
                // 10 becomes "0a", keeping two characters per byte.
                if (i < 0) {
                    i += 256;
                }

                if (i < 16) {
                    sb.append("0");
                }

                sb.append(Integer.toHexString(i));
            }

            md5Password = sb.toString();
            // Characters 8 to 23 are hex digits for digest bytes 4 to 11.
            md5Password = md5Password.substring(8, 24);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return md5Password;
    }
}
