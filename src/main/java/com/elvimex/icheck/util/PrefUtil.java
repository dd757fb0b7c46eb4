/*
 * Writes one string to a private preferences file. apply updates memory at once and writes to disk
 * in the background, so no result or error is reported.
 */
package com.elvimex.icheck.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvimex.icheck.MainApplication;

public class PrefUtil {
    public static void putString(String prefsFile, String key, String value) {
        SharedPreferences prefs = MainApplication.getContext().getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }
}
