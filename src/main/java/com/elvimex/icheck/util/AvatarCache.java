/*
 * Writes a bitmap as lossless PNG to StoragePaths.iCheckDir plus the given name. It calls
 * createDirs first so the path fields are set and the folder exists, and it closes the stream in
 * finally even if compression throws.
 */
package com.elvimex.icheck.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像等图片以 PNG 存到 StoragePaths.iCheckDir + name（无扩展名，AccountAdapter 按此路径读取）
 */
public class AvatarCache {
    public static void saveAvatar(String name, Bitmap bitmap) throws IOException {
        StoragePaths.createDirs();
        File file = new File(StoragePaths.iCheckDir + name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
