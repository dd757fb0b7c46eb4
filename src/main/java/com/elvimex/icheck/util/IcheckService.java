/*
 * Background service that uploads cached images one at a time. Every start resets a one-minute
 * timer. After that, cleanTask reschedules itself every three minutes and passes the first file
 * name in the upload cache directory to fetchRecordImage. That method starts a new thread that
 * uploads the file with HttpClientUtil, passing deleteHandler. A message with what 1 and a bitName
 * extra then deletes that file from the cache. Binding is not supported.
 */
package com.elvimex.icheck.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;

public class IcheckService extends Service {
    String logTag = "IcheckService";

    /**
     * Created without an explicit Looper, so it is tied to the thread that constructs the service,
     * and deletions run there rather than on the upload thread.
     */
    Handler deleteHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle deleteBundle = msg.getData();
                    String bitName = deleteBundle.getString("bitName");
                    File deleteFileDirectory = new File(
                            StoragePaths.bitmapUploadCacheDir);
                    File deleteFile = new File(deleteFileDirectory, bitName);
                    deleteFile.delete();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start replaces the pending run instead of adding another chain.
        delayHandler.removeCallbacks(cleanTask);
        delayHandler.postDelayed(cleanTask, 60 * 1000);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delayHandler.removeCallbacks(cleanTask);
    }

    private Handler delayHandler = new Handler();

    private Runnable cleanTask = new Runnable() {
        public void run() {

            // Rescheduled before the directory work, so the three-minute cycle continues even if
            // the check throws.
            delayHandler.postDelayed(this, 1000 * 60 * 3);

            File cacheFileDirectory = new File(StoragePaths.bitmapUploadCacheDir);
            checkCacheDirectory(cacheFileDirectory);
        }
    };

    public void checkCacheDirectory(File f) {
        if (f.exists()) {
            if (f.isDirectory()) {
                String cacheFiles[] = f.list();
                // Only the first listed file is handled per run, and File.list guarantees no
                // order. Remaining files wait for later runs, one every three minutes.
                if (cacheFiles.length > 0) {
                    fetchRecordImage(cacheFiles[0]);
                }
            }
        }
    }

    void fetchRecordImage(final String recordId) {
        SharedPreferences sPreferLogin = getSharedPreferences(
                PrefKeys.prefsLoginInfo, Context.MODE_PRIVATE);
        String sessionId = "";
        if (sPreferLogin != null) {
            sessionId = sPreferLogin
                    .getString(PrefKeys.sessionIdKey, "");
        }

        SharedPreferences sPreferPhone = getSharedPreferences(
                PrefKeys.prefsPhoneInfo, Context.MODE_PRIVATE);
        String phoneInfo = sPreferPhone.getString(
                PrefKeys.prefsPhoneInfo,
                "");

        ClientIdentity.getInstance(this).getClientUrl();

        new Thread(new Runnable() {
            public void run() {
                try {
                    // The cached file's name is used as the recordId in the query, so each cached
                    // file is named after its record.
                    String strUrl = ApiUrls.baseUrl()
                            + "/appFilePort?suffix=png&type=alysis&recordId=" +
                            recordId;

                    File cacheFile = new File(
                            StoragePaths.bitmapUploadCacheDir +
                                    recordId);
                    // Failures are only printed. The file stays in the cache and is picked again
                    // on a later run, because only deleteHandler removes it.
                    HttpClientUtil.uploadFile(strUrl, deleteHandler, recordId, cacheFile);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                    }
                }
            }
        }).start();
    }

    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String retMsg = intent.getStringExtra("retMsg");
        }
    }
}
