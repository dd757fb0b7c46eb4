/*
 * Wires a capture button to the camera view and listens for local broadcasts through a receiver
 * that is registered in onCreate and unregistered in onDestroy. Each broadcast runs a
 * PreviewInfoTask, whose reply goes to handlePreviewResult whether it is an error or not.
 */
package com.elvimex.icheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvimex.icheck.entity.BaseActivity;
import com.elvimex.icheck.util.ApiClient;
import com.elvimex.icheck.util.CameraSurfaceView;
import com.elvimex.icheck.util.ResponseChecker;

/**
 * Camera screen. Each local broadcast "com.elvimex.icheck.takePicture" starts a preview-info
 * request, and the camera preview is restarted once the reply arrives.
 */
public class SmartIdActivity extends BaseActivity {
    private Button takePicButton;
    private CameraSurfaceView cameraView;

    LinearLayout backLayout;
    TextView titleText;
    Receiver receiver;
    LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_id);

        cameraView = findViewById(R.id.cameraSurfaceView);


        backLayout = findViewById(R.id.ll_title_back);
        titleText = findViewById(R.id.tv_title_header);
        titleText.setText("智能识别");
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        takePicButton = findViewById(R.id.takePic);

        takePicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity doesn't wait for the capture here; follow-up work is driven only by
                // the broadcast receiver.
                cameraView.takePicture();
            }
        });

        //这里是广播接收器
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter =  new IntentFilter("com.elvimex.icheck.takePicture");
        receiver=new Receiver();
        // Registered with the local manager, so only senders going through LocalBroadcastManager
        // in this process reach it. The matching unregister is in onDestroy.
        broadcastManager.registerReceiver(receiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering drops the manager's reference to the receiver once the activity is
        // destroyed.
        broadcastManager.unregisterReceiver(receiver);
    }

    private void handlePreviewResult(String responseBody) {
        // The check's result is ignored: startPreview runs after every reply, so the preview
        // restarts even when the request failed.
        ResponseChecker.hasError(responseBody, true);
        cameraView.startPreview();
    }

    public class PreviewInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestPreviewInfo(params);
        }

        @Override
        protected void onPostExecute(String responseBody) {
            deliverPreviewInfo(responseBody);
        }

        protected String requestPreviewInfo(Void... params) {
            return ApiClient.fetchPreviewInfo();
        }

        protected void deliverPreviewInfo(String responseBody) {
            handlePreviewResult(responseBody);
        }
    }

    /**
     * Each broadcast starts a new task, so several broadcasts in a row start several requests.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            new PreviewInfoTask().execute();
        }
    }
}
