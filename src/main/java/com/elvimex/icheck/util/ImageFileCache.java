/*
 * Stores bitmaps as PNG files in an ImgCache folder under the app cache directory, keyed by file
 * name. It offers existence, size, load, clear and file-copy operations. The directory is a static
 * field set by the constructor, so an instance built with a Context must exist before
 * getImageCacheDir gives a usable path. ImageLoader uses this class as its disk layer.
 */
package com.elvimex.icheck.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageFileCache {
    /**
     * Shared by all instances; the last constructor call given a non-null Context sets it.
     */
    private static String cacheDir = null;
    private static String externalDir = Environment.getExternalStorageDirectory().getPath();

    /**
     * 初始化缓存目录
     *
     * @param context
     */
    public ImageFileCache(Context context) {
        if (context != null) {
            cacheDir = context.getCacheDir().getPath();
        }
    }

    /**
     * 返回应用缓存目录下的图片缓存目录
     *
     * @return
     */
    public static String getImageCacheDir() {
        StoragePaths.createDirs();
        return cacheDir + "/ImgCache";
    }

    /**
     * 保存图片到默认的cache目录下
     *
     * @param imgName       保存的图片名字
     * @param bitmapToCache 保存的bitmap类型
     */
    public void saveBitmap(String imgName, Bitmap bitmapToCache) {
        if (bitmapToCache != null) {
            String cachePath = getImageCacheDir();
            File tofile = new File(cachePath + File.separator + imgName);
            File dirf = new File(cachePath);
            if (!dirf.exists()) {
                // mkdir creates only the last level, so the app cache directory must already
                // exist.
                dirf.mkdir();
            }
            FileOutputStream outstream = null;
            try {
                // 先写临时文件再改名，读缓存的线程不会读到写了一半的图片
                outstream = new FileOutputStream(tofile + ".part");
                bitmapToCache.compress(Bitmap.CompressFormat.PNG, 100, outstream);
                outstream.flush();
                outstream.close();
                new File(tofile + ".part").renameTo(tofile);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 从缓存目录读取一个bitmap
     *
     * @param imgName
     */
    public Bitmap loadBitmap(String imgName) {
        /** Loading bitmap which is existed in cache path */
        String cachePath = getImageCacheDir();
        String filepath = cachePath + File.separator + imgName;
        // decodeFile returns null when the file is missing or cannot be decoded, so callers get
        // null instead of an exception.
        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
        return bitmap;
    }

    /**
     * 判断一个cache是否存在
     *
     * @param imgName
     * @return
     */
    public boolean hasBitmap(String imgName) {
        String cachePath = getImageCacheDir();
        String filepath = cachePath + File.separator + imgName;
        File imgFile = new File(filepath);
        // Checks existence only. A zero-length file still counts, which is why ImageLoader also
        // checks getBitmapSize before loading.
        return imgFile.exists();
    }

    /**
     * 返回这个cache的大小(字节)
     *
     * @param imgName
     * @return
     */
    public long getBitmapSize(String imgName) {
        String cachePath = getImageCacheDir();
        String filepath = cachePath + File.separator + imgName;
        File imgFile = new File(filepath);
        // File.length returns 0 both for a missing file and for an empty one.
        return imgFile.length();
    }

    /**
     * 清除所有缓存
     */
    public void clearCache() {
        String dir = getImageCacheDir();
        File dirF = new File(dir);
        if (dirF.exists()) {
            if (dirF.isDirectory()) {
                String cacheImgList[] = dirF.list();
                // Deletes only entries directly inside the folder. The folder itself is removed
                // last, which succeeds only once it is empty.
                for (int i = 0; i < cacheImgList.length; i++) {
                    File cacheFile = new File(dirF, cacheImgList[i]);
                    cacheFile.delete();
                }
            }
            dirF.delete();
        }
    }

    public static void copyFile(String oldPathName, String newPathName) {
        //复制文件
        try {
            int byteRead = 0;
            File oldFile = new File(oldPathName);
            if (oldFile.exists()) {
                InputStream in = new FileInputStream(oldPathName);
                FileOutputStream out = new FileOutputStream(newPathName);
                // Copies in 5120-byte chunks. Nothing happens if the source is missing, and an
                // existing target is overwritten.
                byte buffer[] = new byte[1024 * 5];
                while ((byteRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, byteRead);
                }
                in.close();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
