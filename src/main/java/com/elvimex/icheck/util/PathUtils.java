/*
 * Turns a Uri into a file path. Other schemes, a missing row or a failed query all give null.
 */
package com.elvimex.icheck.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri 转文件路径：file:// 直接取路径，content:// 查媒体库的 _data 列
 */
public class PathUtils {
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Queries only the _data column of the given content Uri. A provider without that
                // column makes getColumnIndexOrThrow throw, and the catch turns that into null.
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally, including when the method returns from inside
                // the try.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
