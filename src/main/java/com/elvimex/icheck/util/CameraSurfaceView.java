/*
 * An ImageView used as a camera viewfinder. startPreview runs on every attach to a window and
 * shows the most recently modified file in the app's Pictures directory. takePicture only sends a
 * local broadcast, so the page that receives it works with the image already on screen.
 */
package com.elvimex.icheck.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

/**
 * 相机取景框。此处没有相机：预览显示图片目录
 * （getExternalFilesDir(Pictures)）里最新的一张图片，拍照即定格这张，
 * 并发出本地广播 "com.elvimex.icheck.takePicture"。
 */
public class CameraSurfaceView extends ImageView {

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_CROP scales the image to fill the whole view and trims the overflow, so pictures
        // of any aspect ratio cover the frame.
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPreview();
    }

    /**
     * 开始预览：显示目录中最新的图片
     */
    public void startPreview() {
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable. The fallback is a
        // Pictures folder under internal storage; if that folder does not exist, listFiles returns
        // null and nothing is shown.
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        File newest = null;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Subdirectories are skipped, and when two files have equal timestamps the first
                // one listed is kept.
                if (f.isFile() && (newest == null || f.lastModified() > newest.lastModified())) {
                    newest = f;
                }
            }
        }
        if (newest != null) {
            // decodeFile returns null for files that are not images, which leaves the view empty.
            setImageBitmap(BitmapFactory.decodeFile(newest.getAbsolutePath()));
        } else {
            setImageDrawable(null);
        }
    }

    /**
     * 拍照：定格当前画面，通知页面
     */
    public void takePicture() {
        LocalBroadcastManager.getInstance(getContext())
                .sendBroadcast(new Intent("com.elvimex.icheck.takePicture"));
    }
}
