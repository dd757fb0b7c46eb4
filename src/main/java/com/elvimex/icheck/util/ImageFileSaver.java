/*
 * Saves a bitmap as PNG to dir + fileName after creating dir. The quality value 100 has no effect
 * on lossless PNG, and the stream is closed in finally even if writing fails.
 */
package com.elvimex.icheck.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把图片以 PNG 写到 dir + fileName（dir 以 "/" 结尾）
 */
public class ImageFileSaver {
    public static void save(String fileName, Bitmap bitmap, String dir) throws IOException {
        new File(dir).mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir + fileName));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
