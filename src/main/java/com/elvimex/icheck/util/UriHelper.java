/*
 * Finds the media-store image row whose _data column matches the file's absolute path and returns
 * its content Uri. If no row matches and the file exists, it inserts a new row holding only that
 * path.
 */
package com.elvimex.icheck.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elvimex.icheck.MainApplication;

import java.io.File;

/**
 * 图片文件对应的媒体库 content:// 地址；文件不在媒体库时登记进去，做不到时返回 null
 */
public class UriHelper {
    public static Uri getUri(File file) {
        try {
            ContentResolver resolver = MainApplication.getContext().getContentResolver();
            String path = file.getAbsolutePath();
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        long id = cursor.getLong(0);
                        // For example, row id 42 gives the images content Uri with "/42" appended.
                        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                    }
                } finally {
                    cursor.close();
                }
            }
            // A missing file gets no row, so null is returned. Any exception from the query or
            // insert is caught and also gives null.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
