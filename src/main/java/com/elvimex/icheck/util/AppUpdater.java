/*
 * Shows an optional or a forced update dialog, and confirming either one calls startDownload. That
 * method shows a progress dialog and streams downloadUrl into update.apk on a worker thread. Back
 * on the UI thread, it opens the installer or shows a failure toast. downloadUrl must be set
 * before the user confirms, because it is read at that moment.
 */
package com.elvimex.icheck.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.elvimex.icheck.MainApplication;
import com.elvimex.icheck.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：可选更新与强制更新对话框；确认后从 downloadUrl 下载 APK，交给系统安装程序。
 * 构造时只记下页面（AboutActivity 在字段初始化时构造，此时还不能取资源）。
 */
public class AppUpdater {
    /**
     * The caller sets this before showing a dialog. It is read once, when the download starts.
     */
    public String downloadUrl;

    private Activity activity;
    private ProgressDialog progressDialog;

    public AppUpdater(Activity activity) {
        this.activity = activity;
    }

    /**
     * 可选更新：确认则下载，取消则关闭对话框
     */
    public void showUpdateDialog(String msg) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(R.string.str_queren, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                    }
                })
                .setNegativeButton(R.string.str_quxiaogengxin, null)
                .show();
    }

    /**
     * 强制更新：不能关闭；确认则下载，取消则退出应用
     */
    public void showForceUpdateDialog(String msg) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.str_queren, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                    }
                })
                .setNegativeButton(R.string.str_quxiao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining a forced update exits the app, rather than just closing the
                        // dialog.
                        MainApplication.exitApp();
                    }
                })
                .show();
    }

    private void startDownload() {
        final String url = downloadUrl;
        // Makes sure the directory exists before the file is opened for writing. An existing
        // update.apk is overwritten.
        StoragePaths.createDirs();
        final File apkFile = new File(StoragePaths.iCheckDir + "update.apk");

        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(activity.getString(R.string.str_please_wait));
        // The dialog cannot be cancelled, so the user cannot leave while the worker thread is
        // still writing the file.
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(url, apkFile);
                // Dialog and toast calls must run on the UI thread, so the result is posted back
                // to it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (ok) {
                            install(apkFile);
                        } else {
                            Toast.makeText(activity, R.string.str_tip_fail_check_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private boolean download(String url, File apkFile) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Any status other than 200 counts as failure, and no file is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength returns -1 when the length is unknown. The download still runs, but
            // no progress is shown.
            final int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apkFile);
            try {
                byte[] buffer = new byte[8192];
                int read;
                int done = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // Multiplying as a long avoids int overflow once more than about 21 MB has
                        // been read. Example: 4096 of 8192 bytes gives 50.
                        final int percent = (int) (done * 100L / total);
                        // Posts one UI update per buffer read. Each runnable captures its own
                        // final percent.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(percent);
                            }
                        });
                    }
                }
            } finally {
                // Closing in finally releases the file and the stream even when a read or write
                // throws. The outer catch then reports failure.
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void install(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type together with a file Uri sends the intent to the system
        // installer.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // The new-task flag lets the installer start in its own task. The read grant lets it open
        // the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
