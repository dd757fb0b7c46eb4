/*
 * Runs the app's launch screen. On every resume it records device details, starts five background
 * tasks, sends an analytics event, prunes day-old images and schedules a loading animation. Four
 * of the task replies are cached in SharedPreferences. Several tasks build their request from a
 * value an earlier reply stored, such as a version or an update time, so each handler and the next
 * request share a preference key. Only the health-card reply leads onward: handleHealthCards calls
 * proceedToMain, which checks that the log file can be written and then opens MainActivity after a
 * delay. Error paths either end this page through messageHandler or close the whole process
 * through showExitDialog.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elvimex.icheck.entity.CardData;
import com.elvimex.icheck.entity.MobileParam;
import com.elvimex.icheck.entity.UpdataResult;
import com.elvimex.icheck.util.AppState;
import com.elvimex.icheck.util.AppUpdater;
import com.elvimex.icheck.util.FileLogger;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;
import com.elvimex.icheck.util.PrefKeys;
import com.elvimex.icheck.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序起始页
 *
 */
public class StartPageActivity extends Activity {

    //页面跳转的延时时间 1500毫秒
    private final int redirectDelay = 1500;
    /**
     * Delay in ms before the dots animation first runs. onPause cancels the pending post, so the
     * dots appear only if this page is still in front 5000 ms after onResume.
     */
    private final int loadingTimeout = 5000;

    private TextView loadingDotsView;
    private TextView loadingTextView;
    /**
     * Selects what the next tick shows: 0, 1 or 2, going back to 0 after the three-dot state.
     */
    private int dotPhase = 0;
    /**
     * Created as a field while the activity is built on the main thread, so the animator runs
     * there and may touch the views.
     */
    private Handler animHandler = new Handler();
    /**
     * Cycles the dots through one, two and three marks every 500 ms. It reposts itself before
     * updating, so it keeps running after each tick until onPause removes it.
     */
    private Runnable dotsAnimator = new Runnable() {
        @Override
        public void run() {
            animHandler.postDelayed(this, 500);
            // The label is rewritten on every tick, so it shows the loading text from the first
            // tick on.
            loadingTextView.setText(R.string.str_jiazai);
            if (dotPhase == 0) {
                loadingDotsView.setText("●");
                dotPhase++;
            } else if (dotPhase == 1) {
                loadingDotsView.setText("● ●");
                dotPhase++;
            } else if (dotPhase == 2) {
                loadingDotsView.setText("● ● ●");
                dotPhase = 0;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_page);
    }

    /**
     * Everything below runs on each resume, not only the first. Coming back to this page repeats
     * every request, the analytics hit and the file cleanup.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //初始化目录
        StoragePaths.createDirs();

            //保存手机相关信息及手机信息，记录到全局变量中
            SharedPreferences mobileInfoPreference = getSharedPreferences(PrefKeys.prefsPhoneInfo, MODE_PRIVATE);
            // The device string is saved under a key with the same name as its preferences file,
            // prefsPhoneInfo.
            SharedPreferences.Editor mobileInfoPreferenceEditor = mobileInfoPreference.edit();

            // buildDeviceInfo also sets AppState's session id, so it is set before any of the
            // tasks below is started.
            String phoneInfo = buildDeviceInfo();
            mobileInfoPreferenceEditor.putString(PrefKeys.prefsPhoneInfo, phoneInfo);
            mobileInfoPreferenceEditor.apply();

        //请求手机健康卡信息
        new HealthCardTask().execute();

        //更新基础地址数据
        new BaseDataVersionTask().execute();

        //向服务端请求最新的用户协议内容
        new UserAgreementTask().execute();

        //向服务端请求手机信息
        new MobileInfoTask().execute();

        //向服务端请求最新apk版本信息
        updater = new AppUpdater(this);
        // updater must be assigned before this task starts, because handleUpdate dereferences it
        // when the reply has retStatus 0.
        new AppUpdateTask().execute();

        //进入起始页后，发送usermark
        MANHitBuilders.MANCustomHitBuilder builder = new MANHitBuilders.MANCustomHitBuilder("usermark");
        builder.setEventPage("StartPageActivity");
        builder.setProperty("PhoneInfo", android.os.Build.SERIAL);
        // Sends a custom usermark event for this page through the MAN analytics tracker, with
        // Build.SERIAL as the PhoneInfo property.
        MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(builder.build());

        // 获取一天前的毫秒数
        long old = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, so files last changed more than one day ago are
        // removed. The int product fits before it widens to long.
        deleteOldFiles(old);

        // Both views are looked up before the animator is posted, since its first tick writes to
        // both.
        loadingDotsView = (TextView)findViewById(R.id.txt_loadling_start);
        loadingTextView = (TextView)findViewById(R.id.txt_loadling);

        // The first tick comes after loadingTimeout (5000 ms); after that the animator repeats
        // every 500 ms.
        animHandler.postDelayed(dotsAnimator, loadingTimeout);
    }

    /** Stops the dots, which onResume starts again. */
    @Override
    protected void onPause() {
        super.onPause();
        animHandler.removeCallbacks(dotsAnimator);
    }

    /**
     * Joins brand, model, OS release, serial and the telephony device id with commas, e.g.
     * "Brand,Model,9,SERIAL,ID". It returns the same string it stores as AppState's session id.
     */
    private String buildDeviceInfo() {
        /**
         * 收集手机相关信息，并缓存到AppState中
         */
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneStr = android.os.Build.BRAND + "," + android.os.Build.MODEL + "," +
                android.os.Build.VERSION.RELEASE + "," + android.os.Build.SERIAL + "," + tm.getDeviceId();
        AppState.getInstance().setSessionId(phoneStr);
        return phoneStr;
    }


    /**
     * 解析BaseDataVersionTask返回结果
     * @param result
     */
    private void saveBaseDataVersion(String result) {
        // Both writes come after getString("version"). A reply that is not valid JSON or has no
        // version field stores nothing, and the exception is swallowed.
        try {
            JSONObject jo = new JSONObject(result);
            String version = jo.getString("version");
            SharedPreferences settings = getSharedPreferences(PrefKeys.prefsLoginInfo, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // BaseDataVersionTask sends this version on the next run; it reads "0" until a reply
            // has been stored.
            editor.putString(PrefKeys.addrVersionKey, version);
            editor.apply();

            SharedPreferences addrSettings = getSharedPreferences(PrefKeys.addrDataKey, MODE_PRIVATE);
            SharedPreferences.Editor addrEditor = addrSettings.edit();
            // The whole raw reply, not only a part of it, is cached as the address data.
            addrEditor.putString(PrefKeys.addrStringKey, result);
            addrEditor.apply();
        } catch (Exception e) {

        }
    }

    /**
     * 请求手机健康卡信息返回结果，更新到SharedPreferences中
     * @param result
     */
    private void handleHealthCards(String result) {

        // When the shared SSL-failure flag is set, the reply is ignored. This method then neither
        // calls proceedToMain nor sends a message.
        if(HttpClientUtil.sslHandshakeFailed)
            return;

        NetworkChecker.checkNetwork(result, messageHandler);
        try {
            JSONObject jsonObj = new JSONObject(result);
            String retStatus = jsonObj.getString("retStatus");
            // proceedToMain is reached for any parsable response, whatever retStatus is. A
            // JSONException skips it; for a reply that is not empty it shows the error and
            // finishes this page, as messageHandler does.
            if(retStatus.equals("0")) {//有数据返回
                // Stays "" when content is empty, and that "" is still saved as UpdataTime below.
                // The next HealthCardTask then sends "" just as on a first run.
                String updateTime = "";
                JSONArray arr = jsonObj.getJSONArray("content");

                List<CardData> dbList = new ArrayList<CardData>();
                for(int len = 0; len < arr.length(); len++) {
                    CardData card = new CardData();
                    JSONObject jo = arr.getJSONObject(len);
                    String res = jo.toString();
                    // Each element comes from getJSONObject, so the Gson parse of its text always
                    // yields an object and jsonObject is set.
                    JsonElement el = new JsonParser().parse(res);
                    JsonObject jsonObject = null;
                    if (el.isJsonObject()) {
                        jsonObject = el.getAsJsonObject();
                    }

                    card = new Gson().fromJson(jsonObject, CardData.class);
                    dbList.add(card);
                    // The first card's sdate becomes the saved update time for the next request.
                    if (len == 0) {
                        updateTime = card.getSdate();
                    }
                }

                // An empty content array leaves the cached card list untouched.
                if(arr.length() > 0) {
                    SharedPreferences preferences = getSharedPreferences(PrefKeys.cardTypeKey, MODE_PRIVATE);
                    String cardString = preferences.getString("CardString", "");

                    List<CardData> jsonList = new ArrayList<CardData>();
                    if (!(cardString.equals(""))) {
                        jsonList = CardData.jsonToCardList(cardString);
                    }

                    // Merges by type code. Each downloaded card replaces any cached card with the
                    // same code, a replaced card whose status is DEL is removed, and a card that
                    // matches none is appended. Example: cache [A, B] and download [B with DEL,
                    // C]. B is replaced and then removed, C is appended, giving [A, C].
                    if (jsonList.size() > 0) {
                        for(int k = 0; k < dbList.size(); k++) {
                            boolean isAdd = true;
                            for(int i = 0; i < jsonList.size(); i++) {
                                if(dbList.get(k).getTypeCode().equals(jsonList.get(i).getTypeCode())) {
                                    jsonList.set(i, dbList.get(k));
                                    isAdd = false;
                                    if (dbList.get(k).getStatus().equals("DEL")) {
                                        jsonList.remove(i);
                                        // Steps back so that the element shifted into index i by
                                        // the removal is still compared.
                                        i--;
                                    }
                                }
                            }
                            if (isAdd) {
                                jsonList.add(dbList.get(k));
                            }
                        }
                        SharedPreferences settings = getSharedPreferences(PrefKeys.cardTypeKey, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        String listStr = new Gson().toJson(jsonList);
                        editor.putString("CardString", listStr);
                        editor.apply();
                    } else {
                        // With no cached list, the downloaded list is stored exactly as received.
                        SharedPreferences settings = getSharedPreferences(PrefKeys.cardTypeKey, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        String cacheStr = new Gson().toJson(dbList);
                        editor.putString("CardString", cacheStr);
                        editor.apply();
                    }
                }
                //保存卡更新时间，下次请求返回更新至当前时间内的数据
                SharedPreferences sp_time = getSharedPreferences(PrefKeys.cardUpdateTimeKey, MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_time.edit();
                editor.putString("UpdataTime", updateTime);
                editor.apply();
            }
            proceedToMain();
        } catch (JSONException e) {
            String out = e.getMessage();
            // An empty reply is dropped here with no message and no navigation.
            if (!result.isEmpty())
                messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 请求手机信息返回结果，更新到SharedPreferences中
     * @param result
     */
    private void saveMobileInfo(String result) {

        // Any retStatus other than "0", or a reply without content or sdate, leaves both the
        // stored parameters and AppState unchanged.
        try {
            JSONObject jo = new JSONObject(result);
            String retStatus = jo.getString("retStatus");
            if (retStatus.equals("0")) {
                JSONObject content = jo.getJSONObject("content");
                String updateTime = content.getString("sdate");
                SharedPreferences settings = getSharedPreferences(PrefKeys.mobileParamKey, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(PrefKeys.mobileParamKey, content.toString());
                // This sdate is what MobileInfoTask sends back as updateTime on its next run.
                editor.putString("UpdataTime", updateTime);
                editor.apply();
                // Gson maps the same content JSON into the MobileParam held by AppState.
                AppState.getInstance().setMobileParam(new Gson().fromJson(content.toString(), MobileParam.class));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Called from handleHealthCards on the main thread. The result of appendLog serves as the
     * check that the log file can be written. On false, the exit dialog ends the app. Otherwise
     * MainActivity opens after redirectDelay (1500 ms), and this page finishes so that Back does
     * not return to it.
     */
    public void proceedToMain() {
        boolean isLogDirOK = FileLogger.appendLog("icheck.log", "start");

        if (!isLogDirOK) {
            showExitDialog(getString(R.string.str_tip_wenjianquanxian));
        } else {
            // This Handler binds to the calling thread's looper, which is the main thread here
            // because onPostExecute runs there.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(StartPageActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, redirectDelay);
        }
    }

    /**
     * Created in onResume before AppUpdateTask starts; handleUpdate sets its downloadUrl and opens
     * its dialog.
     */
    private AppUpdater updater;

    /**
     * request apk version from remote server
     */
    private class AppUpdateTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {

            // Sends the request only while HttpClientUtil.sslHandshakeFailed is set, the same flag
            // that makes handleHealthCards return early. Otherwise the result is "", which is
            // passed to handleUpdate unchanged.
            if(!HttpClientUtil.sslHandshakeFailed)
                return "";

            return HttpClientUtil.postRequestWithClient("{}", "APP_UPDATE", false);
        }

        @Override
        protected void onPostExecute(String result) {
            handleUpdate(result);
        }
    }

    /**
     * Acts only when checkNetworkAndToast returns false for the reply. retStatus 0 stores the
     * download URL on updater and shows its forced-update dialog; 101 and every other code show
     * the same short toast. A Gson failure, or a reply with no content, is swallowed by the catch.
     */
    private void handleUpdate(String result) {
        if (!NetworkChecker.checkNetworkAndToast(result, false)) {
            try {

                UpdataResult updataResult = new Gson().fromJson(result, UpdataResult.class);
                if (updataResult.getRetStatus() == 101) {//停用
                    Toast.makeText(StartPageActivity.this, R.string.str_tip_tingyong, Toast.LENGTH_SHORT).show();
                } else if (updataResult.getRetStatus() == 0) {//最新版本0
                    updater.downloadUrl = updataResult.getContent().getUrl();
                    updater.showForceUpdateDialog(getString(R.string.str_qiangzhigengxin));
                } else {
                    Toast.makeText(StartPageActivity.this, R.string.str_tip_tingyong, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Sends the saved card update time to HEALTH_CARD_PARAM. The time is "" until
     * handleHealthCards has saved one. The reply goes to handleHealthCards on the main thread.
     */
    public class HealthCardTask extends AsyncTask<Void, Void, String> {

        String params;
        @Override
        protected void onPreExecute() {
            SharedPreferences sp_time = getSharedPreferences(PrefKeys.cardUpdateTimeKey, MODE_PRIVATE);
            String updateTime = sp_time.getString("UpdataTime", "");
            JSONObject json = new JSONObject();
            try {
                json.put("updateTime", updateTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params = json.toString();
        }

        @Override
        protected String doInBackground(Void... params) {

            // this.params is needed because the varargs parameter named params hides the field
            // here.
            return HttpClientUtil.postRequest(this.params, "HEALTH_CARD_PARAM");
        }

        @Override
        protected void onPostExecute(String result) {
            handleHealthCards(result);
        }
    }

    private class BaseDataVersionTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject json = new JSONObject();
            SharedPreferences settings = getSharedPreferences(PrefKeys.prefsLoginInfo, MODE_PRIVATE);
            // Sends the stored address-data version, which stays "0" until saveBaseDataVersion has
            // stored a reply.
            String version = settings.getString(PrefKeys.addrVersionKey, "0");
            try {
                json.put("version", version);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return HttpClientUtil.postRequest(json.toString(), "BASEDATA_ADDR_VERSION");
        }

        @Override
        protected void onPostExecute(String result) {
            saveBaseDataVersion(result);
        }
    }

    private class UserAgreementTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            SharedPreferences settings = getSharedPreferences(PrefKeys.prefsLoginInfo, MODE_PRIVATE);
            // Sends the version that saveUserAgreement last stored, or "0" before that.
            String version = settings.getString(PrefKeys.userAgreementVersionKey, "0");
            JSONObject json = new JSONObject();
            try {
                json.put("contType", "userAgreement");
                json.put("version", version);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return HttpClientUtil.postRequest(json.toString(), "BASEDATA_CONTENT_INFO");
        }

        @Override
        protected void onPostExecute(String result) {
            saveUserAgreement(result);
        }

        /**
         * Stores content.version and content.content only when every field read here is present
         * and version parses as an int. Any JSONException drops the reply silently.
         */
        private void saveUserAgreement(String result) {
            try {
                JSONObject jo = new JSONObject(result);
                int retStatus = jo.getInt("retStatus");
                String retMsg = jo.getString("retMsg");
                JSONObject content = jo.getJSONObject("content");
                int version = content.getInt("version");
                String userAgreementContent = content.getString("content");
                String type = content.getString("type");

                SharedPreferences settings = getSharedPreferences(PrefKeys.prefsLoginInfo, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // The int version is saved as a string, e.g. 3 becomes "3", to match the string
                // default that doInBackground reads.
                editor.putString(PrefKeys.userAgreementVersionKey, version + "");
                editor.putString(PrefKeys.userAgreementContentKey, userAgreementContent + "");
                editor.apply();

            } catch (JSONException e) {

            }
        }
    }

    private class MobileInfoTask extends AsyncTask<Void, Void, String> {
        String params;
        @Override
        protected void onPreExecute() {
            // Builds the body on the main thread from the device model and the saved UpdataTime,
            // which is "" until saveMobileInfo has stored one.
            SharedPreferences sharedPreferences = getSharedPreferences(PrefKeys.mobileParamKey, MODE_PRIVATE);
            String updateTime = sharedPreferences.getString("UpdataTime", "");
            JSONObject json = new JSONObject();
            try {
                json.put("devType", android.os.Build.MODEL);
                json.put("updateTime", updateTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.params = json.toString();
        }

        @Override
        protected String doInBackground(Void... params) {

            // The field is read through this because the varargs parameter has the same name.
            return HttpClientUtil.postRequest(this.params, "MOBILE_PARAM");
        }

        @Override
        protected void onPostExecute(String result) {
            saveMobileInfo(result);
        }
    }
    /**
     * Every way out of this dialog kills the process and calls System.exit: either button, or
     * cancelling it. The app cannot continue past it.
     */
    public void showExitDialog(String msg){

        // The builder gets a context wrapped in AppTheme, so the dialog takes that style.
        ContextThemeWrapper ctw = new ContextThemeWrapper(StartPageActivity.this, R.style.AppTheme);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);
        dialogBuilder.setMessage(msg).setNegativeButton(R.string.str_queren,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

        }).setPositiveButton(R.string.str_quxiao,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        dialogBuilder.show();
    }

    /**
     * Handles codes 0, 1 and 2. Each shows a toast through the application context (LONG for code
     * 2) and finishes this page 2000 ms later; any other code is ignored. handleHealthCards sends
     * code 0 for an unparsable reply that is not empty.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://返回值错误

                    Toast.makeText(MainApplication.getContext(), R.string.str_tip_zhijianerr, Toast.LENGTH_SHORT).show();
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 2000);
                    break;
                case 1://链接不到数据服务，检查网络

                    Toast.makeText(MainApplication.getContext(), R.string.str_tip_link_failed_check, Toast.LENGTH_SHORT).show();
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 2000);
                    break;
                case 2:

                    Toast.makeText(MainApplication.getContext(), R.string.str_tip_no_network, Toast.LENGTH_LONG).show();
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 2000);
                    break;
            }

        }
    };

    /**
     * Static, so it needs no activity. It makes sure the directories exist, then deletes the
     * regular files in bitmapDir whose lastModified is before old. Subdirectories and their
     * contents are left alone, and a failed delete is ignored.
     */
    public static void deleteOldFiles(long old) {
        StoragePaths.createDirs();
        File dirFile = new File(StoragePaths.bitmapDir);
        File[] files = dirFile.listFiles();
        // 目录不存在或无法读取时没有可删除的文件
        if (files == null) {
            return;
        }
        for (int j = 0; j < files.length; j++) {
            File file = files[j];
            if (file.isFile()) {
                long lastModified = file.lastModified();
                if(lastModified < old)
                file.delete();
            }
        }
    }
}
