/*
 * Shows one health analysis result: it either submits a fresh check (the postChickInfo extra) or
 * reloads a stored record by ID, then fills the title, picture, time and tip list from the
 * server's Diagnosis reply. Both AsyncTasks hand their reply to handleAnalysisResponse on the main
 * thread. That method sets recordId, reportTime, analysisType and analysisReports for the report
 * button and starts a background image upload. The upload reports back through resultHandler,
 * which logs success or copies the picture into an upload cache keyed by recordId. A share button
 * saves a cropped screenshot and offers it to other apps, and a local broadcast redraws the tip
 * list.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvimex.icheck.Dialog.CustomProgressDialog;
import com.elvimex.icheck.adapter.HealthTipsAdapter;
import com.elvimex.icheck.entity.Diagnosis;
import com.elvimex.icheck.util.ApiUrls;
import com.elvimex.icheck.util.AvatarCache;
import com.elvimex.icheck.util.ClientIdentity;
import com.elvimex.icheck.util.DateFormatter;
import com.elvimex.icheck.util.FileLogger;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.ImageFileCache;
import com.elvimex.icheck.util.ImageLoader;
import com.elvimex.icheck.util.NetworkChecker;
import com.elvimex.icheck.util.PrefKeys;
import com.elvimex.icheck.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthAppraisalActivity extends Activity {
    private static final String TAG = HealthAppraisalActivity.class.getSimpleName();
    /**
     * Request body for FetchAnalysisTask, built in onCreate from the ID extra or in
     * refreshShareState from recordId.
     */
    private String requestJson;
    private ListView healthyTipsList;
    HealthTipsAdapter healthyTipsAdapter;
    private HealthAppraisalActivity activity;
    TextView title;
    LinearLayout backLayout;
    private LinearLayout boxLayout;
    private LocalBroadcastManager broadcastManager;
    private Receiver receiver;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    private TextView timeView;
    private ImageLoader imageLoader;
    private ImageView healthImage;
    private TextView titleText;
    private TextView subtitleText;
    /**
     * Set only after a successful reply; the report button passes it on to TestReport.
     */
    List<Diagnosis.AnalysisReportBean> analysisReports;
    private ImageView userHeadImage;
    private TextView userNameView;
    TextView shareButton;
    /**
     * Raw check data that SubmitAnalysisTask sends unchanged; its bitname key names the local
     * picture to upload.
     */
    private String postChickInfo;
    private String bitName;
    /**
     * Server record key from the latest reply; the upload thread and resultHandler read it when
     * they run, not when uploadImage is called.
     */
    private String recordId;
    private String reportTime;
    private String analysisType;
    private boolean isFromListView = false;

    /**
     * Shared by both tasks: each onPreExecute replaces it and the matching onPostExecute dismisses
     * it.
     */
    CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.health_appraisal);

        imageLoader = new ImageLoader(this);
        activity = this;
        Intent intent = getIntent();

        if (intent != null) {
            // Only the value "LISTVIEW" leads to a fetch; any other non-null value loads nothing
            // and leaves the screen empty.
            String from = intent.getStringExtra("FORM");
            if (from != null) {
                //查看检测历史，获取数据
                if (from.equals("LISTVIEW")) {
                    JSONObject json = new JSONObject();
                    try {
                        // The ID extra arrives as a string and is sent as a JSON number.
                        json.put("recordID", Long.valueOf(intent.getStringExtra("ID")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestJson = json.toString();
                    // execute() runs onPreExecute at once on this thread, so the progress dialog
                    // opens before the views below are looked up. The reply is handled later on
                    // the main thread, after onCreate has returned and the views exist.
                    new FetchAnalysisTask().execute();
                    isFromListView = true;
                }

            } else {
                //直接检测的项目，获取数据
                postChickInfo = intent.getStringExtra("postChickInfo");
                try {
                    // If postChickInfo is not valid JSON or lacks bitname (AnalysisResult's key), bitName
                    // stays null. The submission still runs, but no image is uploaded afterwards.
                    JSONObject object = new JSONObject(postChickInfo);
                    bitName = object.getString("bitname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Started before the views are found; this works for the same reason as the fetch
                // above, because the reply only reaches the views after onCreate returns.
                new SubmitAnalysisTask().execute();
            }
        }
        healthyTipsList = (ListView) findViewById(R.id.lv_health);
        shareButton = (TextView) findViewById(R.id.tv_menu_header);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        title = (TextView) findViewById(R.id.tv_title_header);
        title.setText(R.string.str_health_appraise);
        userNameView = (TextView) findViewById(R.id.tv_usernaem_health);
        healthImage = (ImageView) findViewById(R.id.iv_health);
        timeView = (TextView) findViewById(R.id.tv_time_health);
        userHeadImage = (ImageView) findViewById(R.id.iv_userhead);
        userHeadImage.setVisibility(View.GONE);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HealthAppraisalActivity.this.finish();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title_health);
        subtitleText = (TextView) findViewById(R.id.tv_subtitle_health);
        boxLayout = (LinearLayout) findViewById(R.id.ll_box_health);
        reportButton = (TextView) findViewById(R.id.Check_Report);
        trendButton = (TextView) findViewById(R.id.Check_Trend);
        // The report button starts blank and acts only once its text equals str_btn_ckpg, which
        // handleAnalysisResponse sets after a good reply; until then a tap does nothing.
        reportButton.setText("");
        reportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (reportButton.getText().equals(getString(R.string.str_btn_ckpg))) {
                    Intent intent = new Intent(HealthAppraisalActivity.this, TestReport.class);
                    intent.putExtra("time", reportTime);
                    intent.putExtra("type", analysisType);
                    // The cast needs an ArrayList; Gson builds List fields as ArrayList by
                    // default.
                    intent.putParcelableArrayListExtra("analysisReportList", (ArrayList<? extends Parcelable>) analysisReports);
                    startActivity(intent);
                }
            }
        });
        trendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HealthAppraisalActivity.this, MainActivity.class);
                intent.putExtra("Form", "Trend");
                startActivity(intent);
            }
        });

        shareButton.setVisibility(View.VISIBLE);
        shareButton.setText(R.string.str_share);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (saveScreenshot()) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // The URI is built from StoragePaths.iCheckDir and the name "evaluate", the
                    // same name saveScreenshot passes to AvatarCache.saveAvatar.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + StoragePaths.iCheckDir + "/evaluate"));
                    shareIntent.setType("image/*");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.str_send_to)));
                } else {
                    Toast.makeText(HealthAppraisalActivity.this, R.string.str_tip_share_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Slides boxLayout down from one of its own heights above (Y from -1 to 0) over 200 ms.
        // The box is made visible as the slide starts so it is seen while moving.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(200);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                boxLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        // Reverse slide, Y from 0 to -1; the box goes GONE only when the slide ends, so it is
        // drawn moving before it vanishes.
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
        hideAnimation.setDuration(200);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                boxLayout.setVisibility(View.GONE);
            }
        });

        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered here and unregistered in onDestroy; each matching local broadcast makes
        // Receiver redraw the tip list.
        IntentFilter intentFilter = new IntentFilter("com.elvimex.icheck.updataDiagnosis");
        receiver = new Receiver();
        broadcastManager.registerReceiver(receiver, intentFilter);

    }

    /**
     * Turns a server reply into screen state. A failed request, as judged by NetworkChecker, shows
     * a dialog that ends the screen. Otherwise Gson parses a Diagnosis, and any exception while
     * parsing or filling views is printed and the screen keeps what it had.
     */
    private void handleAnalysisResponse(String response) {
        if (NetworkChecker.checkNetworkAndToast(response, false)) {
            showAlertDialog(getString(R.string.str_networkerr), getString(R.string.str_tip_fail_check_network));
        } else {
            try {
                Gson gson = new Gson();
                Diagnosis diagnosis = gson.fromJson(response, Diagnosis.class);

                // A non-zero status opens the abnormal-result screen
                if (diagnosis.getRetStatus() != 0) {
                    Intent intent = new Intent(HealthAppraisalActivity.this, TestAbnormal.class);
                    intent.putExtra("retStatus", "" + diagnosis.getRetStatus());
                    intent.putExtra("retMsg", diagnosis.getRetMsg());
                    startActivity(intent);
                    // finish() only marks the screen to close; the code below still runs, so
                    // recordId is set and the upload starts for an abnormal result too.
                    finish();

                    if (diagnosis.getContent().getRecordId() != null) {
                        // The field must be set before uploadImage, because its worker thread
                        // reads recordId for the URL and the cache file name.
                        recordId = diagnosis.getContent().getRecordId();
                        if (bitName != null) {
                            //在服务器返回非法图象是也要上传图片。
                            uploadImage(bitName);
                        }
                    }

                } else {
                    FileLogger.appendLog("icheck.log", "获得服务器结果返回bitName:" + bitName);
                    if (diagnosis.getContent().getRecordId() != null) {
                        recordId = diagnosis.getContent().getRecordId();
                        if (bitName != null) {
                            uploadImage(bitName);
                            FileLogger.appendLog("icheck.log", "发送图片UprecordId:" + recordId + "bitName:" + bitName);
                        }

                        titleText.setText(diagnosis.getContent().getAlysisTitle());
                        subtitleText.setText(diagnosis.getContent().getAlysisSubtitle());
                        String iconX1 = diagnosis.getContent().getIconX1();
                        imageLoader.displayImage(iconX1, healthImage, getResources().getDrawable(R.drawable.ll_loading_outside));
                        // The font colour comes as three server-given components; Color.rgb packs
                        // them into one opaque colour for both title lines, e.g. 255, 0, 0 gives
                        // red.
                        int fontRed = diagnosis.getContent().getFontRed();
                        int fontGreen = diagnosis.getContent().getFontGreen();
                        int fontBlue = diagnosis.getContent().getFontBlue();
                        titleText.setTextColor(Color.rgb(fontRed, fontGreen, fontBlue));
                        subtitleText.setTextColor(Color.rgb(fontRed, fontGreen, fontBlue));
                        long time = diagnosis.getContent().getCreateTime().getTime();
                        // Minute precision; kept in reportTime so the report button can pass it to
                        // TestReport.
                        reportTime = DateFormatter.formatDate(time, "yyyy-MM-dd HH:mm");
                        timeView.setText(reportTime);
                        analysisType = diagnosis.getContent().getAnalysisTypeName();

                        // final so the click listener below changes the same tip objects the
                        // adapter shows.
                        final List<Diagnosis.HealthyTipsBean> healthyTips = diagnosis.getHealthyTips();
                        healthyTipsAdapter = new HealthTipsAdapter(activity, healthyTips);
                        healthyTipsList.setAdapter(healthyTipsAdapter);
                        healthyTipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Only one tip is open at a time: every other tip is closed first.
                                for (int i = 0; i < healthyTips.size(); i++) {
                                    if (i != position) {
                                        healthyTips.get(i).setIsshow(false);
                                    }
                                }
                                // The detail box and an open tip are shown one at a time. Closing
                                // the tapped tip slides the box in if it is hidden, and opening it
                                // slides the box out if it is shown. E.g. tapping closed tip 2
                                // while the box is visible sets tip 2 open and runs hideAnimation.
                                if (healthyTips.get(position).getIsshow()) {
                                    healthyTips.get(position).setIsshow(false);
                                    if (boxLayout.getVisibility() == View.GONE) {
                                        boxLayout.startAnimation(showAnimation);
                                    }
                                } else {
                                    healthyTips.get(position).setIsshow(true);
                                    if (boxLayout.getVisibility() == View.VISIBLE) {
                                        boxLayout.startAnimation(hideAnimation);
                                    }
                                }
                                // Redraws the rows so the changed isshow flags take effect.
                                healthyTipsAdapter.notifyDataSetChanged();
                            }
                        });

                        analysisReports = diagnosis.getAnalysisReport();
                        // Setting this text is what makes the report button's click open
                        // TestReport.
                        reportButton.setText(R.string.str_btn_ckpg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Captures the window as it is shown and saves it; returns false only when saving throws
     * IOException.
     */
    public boolean saveScreenshot() {
        View cv = getWindow().getDecorView();
        cv.setDrawingCacheEnabled(true);
        Bitmap bmp = cv.getDrawingCache();

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Crops off the status bar, keeping full width from row frame.top down. E.g. on a
        // 1920-pixel-tall display with a 75-pixel bar, the kept image is 1845 rows starting at row
        // 75.
        bmp = Bitmap.createBitmap(bmp, 0, statusBarHeight,
                metrics.widthPixels, metrics.heightPixels - statusBarHeight);
        cv.destroyDrawingCache();
        try {
            AvatarCache.saveAvatar("evaluate", bmp);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Uploads the local picture bitmapDir/<bitName>.png for the current recordId on a new thread;
     * the outcome comes back through resultHandler.
     */
    void uploadImage(final String bitName) {

        SharedPreferences sessionIdPreference = getSharedPreferences(PrefKeys.prefsLoginInfo, 0);
        String sessionId = "";
        if (sessionIdPreference != null) {
            sessionId = sessionIdPreference.getString(PrefKeys.sessionIdKey, "");
        }
        SharedPreferences phoneNumberPreference = getSharedPreferences(PrefKeys.prefsPhoneInfo, 0);
        String phoneNumber = phoneNumberPreference.getString(PrefKeys.prefsPhoneInfo, "");
        String clientId = ClientIdentity.getInstance(this).getClientUrl();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String uploadUrl = ApiUrls.baseUrl() + "/appFilePort?suffix=png&type=alysis&recordId=" + recordId;

                    File file = null;
                    file = new File(StoragePaths.bitmapDir + bitName + ".png");
                    FileLogger.appendLog("icheck.log", "传输图片UprecordId:" + recordId + "bitName:" + bitName);
                    // Passes resultHandler so that the result message is handled on the main
                    // thread and not on this worker.
                    HttpClientUtil.uploadImage(uploadUrl, resultHandler, bitName, file);

                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                    }
                }
            }
        }).start();
    }

    /**
     * Created on the main thread with no looper given, so it runs there. Code 1 is only logged.
     * Code 2 creates the folders and copies the picture into bitmapUploadCacheDir, named by
     * recordId. Other codes are ignored.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    FileLogger.appendLog("icheck.log", "发送成功UprecordId:" + recordId + "bitName:" + bitName);
                    break;

                case 2:
                    StoragePaths.createDirs();
                    ImageFileCache.copyFile(StoragePaths.bitmapDir + bitName + ".png", StoragePaths.bitmapUploadCacheDir + recordId);
                    FileLogger.appendLog("icheck.log", "转存到缓存文件夹UprecordId:" + recordId + "bitName:" + bitName);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends the fresh check data as an ANALYSIS_NEW request off the main thread, with a progress
     * dialog shown meanwhile.
     */
    private class SubmitAnalysisTask extends AsyncTask<Void, Integer, String> {
        protected String doInBackground(Void... params) {
            return HttpClientUtil.postRequest(postChickInfo, "ANALYSIS_NEW");
        }

        protected void onPreExecute() {

            progressDialog = new CustomProgressDialog(HealthAppraisalActivity.this, getString(R.string.str_tip_data_analyse));
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed after handling, so the dialog stays up while the views are filled or the
            // next screen is started.
            handleAnalysisResponse(result);
            progressDialog.dismiss();
        }

    }


    /** Reloads the record after its share was set, so the screen shows the new share state. */
    public void refreshShareState(String detectSecId) {
        // recordId goes in unquoted, so it is sent as a JSON number like the one built in
        // onCreate, e.g. {"recordID":42}.
        requestJson = "{\"recordID\":" + recordId + "}";
        new FetchAnalysisTask().execute();
    }

    /**
     * Loads a stored record from requestJson as an ANALYSIS_INFO_NEW request; unlike
     * SubmitAnalysisTask, it closes the dialog before handling the reply.
     */
    private class FetchAnalysisTask extends AsyncTask<Void, Integer, String> {
        protected String doInBackground(Void... params) {
            return HttpClientUtil.postRequest(requestJson, "ANALYSIS_INFO_NEW");
        }

        protected void onPreExecute() {
            progressDialog = new CustomProgressDialog(HealthAppraisalActivity.this, getString(R.string.str_in_loading));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            handleAnalysisResponse(result);
        }
    }

    public void showAlertDialog(String title, String message) {
        // A destroyed screen can show no dialog, and there is nothing left to end.
        if (isDestroyed()) return;
        // The dialog can't be cancelled, so its one button is the only way out, and that button
        // also finishes the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_return, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                HealthAppraisalActivity.this.finish();
            }
        });
        AlertDialog exitDialog = builder.create();
        exitDialog.show();
    }

    TextView reportButton;
    TextView trendButton;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
        // A reply that comes after the screen is gone finds its progress dialog already closed.
        if (progressDialog != null) progressDialog.dismiss();
    }

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the tip list from its current data.
            healthyTipsAdapter.notifyDataSetChanged();
        }
    }
}
