/*
 * Works out the app's storage folders from MainApplication's context, publishes them in static
 * fields and AppConfig.storageDir, and creates them. The static block runs this on first use of
 * the class. While no Context exists the fields stay null, so createDirs has to be called again
 * once one is available.
 */
package com.elvimex.icheck.util;

import android.content.Context;

import com.elvimex.icheck.MainApplication;

import java.io.File;

/**
 * 应用写文件的目录，都在应用自己的存储目录下（getExternalFilesDir，没有时 getFilesDir），
 * 不需要存储权限。目录名都以 "/" 结尾，调用处直接拼接文件名。
 */
public class StoragePaths {
    public static String iCheckDir;
    public static String bitmapDir;
    public static String bitmapUploadCacheDir;
    public static String vipFilePrefix;

    static {
        createDirs();
    }

    /**
     * 按当前 Context 定出目录并建立
     */
    public static void createDirs() {
        Context context = MainApplication.getContext();
        if (context == null) {
            return;
        }
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        iCheckDir = base.getAbsolutePath() + "/iCheck/";
        bitmapDir = iCheckDir + "bitmap/";
        bitmapUploadCacheDir = iCheckDir + "uploadCache/";
        vipFilePrefix = iCheckDir + "vip_";
        AppConfig.storageDir = iCheckDir;

        new File(iCheckDir).mkdirs();
        new File(bitmapDir).mkdirs();
        new File(bitmapUploadCacheDir).mkdirs();
    }
}
