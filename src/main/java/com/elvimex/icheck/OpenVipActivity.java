/*
 * Runs the VIP purchase screen. On creation, UserInfoTask posts a PAY_USER_INFO request, and
 * handleUserInfo fills the image, agreement link, memo, title and rights grid and stores
 * puInfoVer. The two payment rows act as a mutually exclusive pair. The pay button starts
 * AliPayTask or WxPayTask; each builds an order body from the stored version in onPreExecute,
 * posts it off the main thread and passes the reply to the matching handler. puInfoVersion is
 * shared state, so an order started before the info reply arrives sends recVersion 0.
 */
package com.elvimex.icheck;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elvimex.icheck.adapter.RightInfoAdapter;
import com.elvimex.icheck.entity.BaseActivity;
import com.elvimex.icheck.entity.OpenVipRe;
import com.elvimex.icheck.entity.Weixin;
import com.elvimex.icheck.h5WebView.view.WebViewH5Activity;
import com.elvimex.icheck.util.ApiClient;
import com.elvimex.icheck.util.AppConfig;
import com.elvimex.icheck.util.AppDataHolder;
import com.elvimex.icheck.util.ImageLoader;
import com.elvimex.icheck.util.ResponseChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenVipActivity extends BaseActivity {

    private RadioButton aliRadio;
    private RadioButton wxRadio;
    private LinearLayout aliLayout;
    private LinearLayout wxLayout;
    private TextView payButton;
    private LinearLayout payAreaLayout;
    private LinearLayout backLayout;
    private TextView headerTitle;
    private TextView rightMemoText;
    private TextView agreementText;
    /**
     * A new instance is created and registered each time the WeChat option is paid, before
     * WxPayTask starts, because handleWxPayResult calls sendReq on it.
     */
    private IWXAPI wxApi;
    private String payType;

    /**
     * Version number from the PAY_USER_INFO reply, sent as recVersion in both order bodies. It
     * stays 0 until handleUserInfo succeeds with retStatus 0.
     */
    private int puInfoVersion;

    private ImageView vipImage;
    private ImageLoader imageLoader;

    private GridView rightsGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_vip);

        rightsGrid = findViewById(R.id.Gv_openvip);

        imageLoader = new ImageLoader(this);

        backLayout = findViewById(R.id.ll_title_back);
        headerTitle = findViewById(R.id.tv_title_header);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenVipActivity.this.finish();
            }
        });

        rightMemoText = findViewById(R.id.tvTeQuanBiaoQian);
        agreementText = findViewById(R.id.tvXieyi);

        payButton = findViewById(R.id.tv_Btn);
        payAreaLayout = findViewById(R.id.ll_zhifuquyu);
        wxLayout = findViewById(R.id.ll_weixin);
        wxRadio = findViewById(R.id.rbtn_weixin);
        aliLayout = findViewById(R.id.ll_zhifubao);
        aliRadio = findViewById(R.id.rbtn_zhifubao);
        vipImage = findViewById(R.id.img_huiyuantu);

        // The radios ignore direct touches, so selection changes only through the row listeners
        // below, which keep at most one option checked.
        aliRadio.setClickable(false);
        wxRadio.setClickable(false);

        aliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other option is unchecked first so that both can never be checked at once.
                wxRadio.setChecked(false);
                if (!aliRadio.isChecked()) {
                    aliRadio.setChecked(true);
                }
            }
        });

        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aliRadio.setChecked(false);
                if (!wxRadio.isChecked()) {
                    wxRadio.setChecked(true);
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither option chosen, only a hint is shown and no request is sent.
                if (!(aliRadio.isChecked() || wxRadio.isChecked())) {
                    Toast.makeText(OpenVipActivity.this, R.string.str_tip_select_payment, Toast.LENGTH_SHORT).show();
                } else {
                    payType = "";
                    if (aliRadio.isChecked()) {
                        payType = getString(R.string.str_paytype_ali);
                        new AliPayTask().execute();
                    }
                    if (wxRadio.isChecked()) {
                        payType = getString(R.string.str_paytype_wx);
                        // The API object is built and registered with AppConfig.WX_APP_ID before
                        // the order request, because the reply handler sends the payment request
                        // through it.
                        wxApi = WXAPIFactory.createWXAPI(OpenVipActivity.this, null);
                        wxApi.registerApp(AppConfig.WX_APP_ID);
                        // The button stays disabled until handleWxPayResult runs, which re-enables
                        // it first thing, so repeated taps don't start parallel WeChat orders.
                        payButton.setClickable(false);
                        Toast.makeText(OpenVipActivity.this, R.string.str_tip_open_wechat, Toast.LENGTH_SHORT).show();
                        new WxPayTask().execute();
                    }
                }
            }
        });
        // Loads the product info, whose puInfoVer feeds the later order bodies.
        new UserInfoTask().execute();
    }

    private void handleUserInfo(String responseBody) {
        if (ResponseChecker.hasError(responseBody, false)) {
            return;
        }
        try {
            Gson gson = new Gson();
            final OpenVipRe openVipRe = gson.fromJson(responseBody, OpenVipRe.class);
            // Only retStatus 0 fills the views. Any other status, or any exception while parsing
            // or binding, is swallowed and the screen keeps its layout defaults.
            if (openVipRe.getRetStatus() == 0) {
                imageLoader.displayImage(openVipRe.getContent().getImageUrl(),
                        vipImage,
                        getResources().getDrawable(R.drawable.ll_loading_outside));
                agreementText.setText(openVipRe.getContent().getAgreementTitle());
                // The listener reads openVipRe when tapped, so it opens this reply's agreement URL
                // and title in WebViewH5Activity under the extra keys URL and TITEL as written.
                agreementText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent agreementIntent = new Intent(OpenVipActivity.this, WebViewH5Activity.class);
                        agreementIntent.putExtra("URL", openVipRe.getContent().getAgreementUrl());
                        agreementIntent.putExtra("TITEL", openVipRe.getContent().getAgreementTitle());
                        startActivity(agreementIntent);
                    }
                });
                rightMemoText.setText(openVipRe.getContent().getRightMemo());
                headerTitle.setText(openVipRe.getContent().getTitle());

                puInfoVersion = openVipRe.getContent().getPuInfoVer();

                RightInfoAdapter adapter = new RightInfoAdapter(this, openVipRe.getContent().getRightInfosList());
                rightsGrid.setAdapter(adapter);
            }
        } catch (Exception e) {

        }
    }

    private void handleAliPayResult(String responseBody) {
        if (ResponseChecker.hasError(responseBody, true)) {
            return;
        }


        try {
            JSONObject Obj = new JSONObject(responseBody);
            // With retStatus 0, the reply's orderInfo string is handed to the payment SDK object;
            // any other status shows retMsg. A missing key throws JSONException, which is only
            // logged.
            if (Obj.getInt("retStatus") == 0) {
                String orderInfo = Obj.getString("orderInfo");
                com.alipay.sdk.f.a alipay = new com.alipay.sdk.f.a(OpenVipActivity.this);
                alipay.a(orderInfo);
            } else {
                Toast.makeText(this, Obj.getString("retMsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleWxPayResult(String responseBody) {
        // The button is re-enabled before any check, so an error reply doesn't leave it dead.
        payButton.setClickable(true);
        if (ResponseChecker.hasError(responseBody, true)) {
            return;
        }
        Gson gson = new Gson();
        final Weixin weixin = gson.fromJson(responseBody, Weixin.class);
        if (weixin != null) {
            if (weixin.getRetStatus() == 0) {
                // Both result_code and return_code must be SUCCESS before a PayReq is built;
                // otherwise err_code_des is shown when the reply has one.
                if (weixin.getContent().getResult_code().equals("SUCCESS") && weixin.getContent().getReturn_code().equals("SUCCESS")) {
                    // Copies the prepay fields from the reply into the request; extData is a fixed
                    // string.
                    PayReq request = new PayReq();
                    request.appId = weixin.getContent().getAppid();
                    request.partnerId = weixin.getContent().getMch_id();
                    request.prepayId = weixin.getContent().getPrepay_id();
                    request.nonceStr = weixin.getContent().getNonce_str();
                    request.timeStamp = weixin.getContent().getTimestamp();
                    request.packageValue = weixin.getContent().getPackageValue();
                    request.sign = weixin.getContent().getSign();
                    request.extData = "app data";
                    wxApi.sendReq(request);
                    // Stores this activity in the shared AppDataHolder once the request has been
                    // sent.
                    AppDataHolder.getInstance().setPayActivity(OpenVipActivity.this);
                } else {
                    if (weixin.getContent().getErr_code_des() != null)
                        Toast.makeText(this, weixin.getContent().getErr_code_des(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, weixin.getRetMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs the PAY_USER_INFO post off the main thread and hands the reply to handleUserInfo on the
     * main thread.
     */
    private class UserInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestUserInfo(params);
        }

        @Override
        protected void onPostExecute(String responseBody) {
            deliverUserInfo(responseBody);
        }

        protected String requestUserInfo(Void... params) {
            JSONObject object = new JSONObject();
            JSONObject obj = new JSONObject();
            try {
                // Body shape: {"tagValue": <AppConfig tag>, "data": {"puCode": "ELVIMEX-VIP"}}.
                object.put("puCode", "ELVIMEX-VIP");
                obj.put("tagValue", AppConfig.getTagValue());
                obj.put("data", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ApiClient.post(obj.toString(), "PAY_USER_INFO");
        }

        protected void deliverUserInfo(String responseBody) {
            handleUserInfo(responseBody);
        }
    }

    /**
     * Builds the order body on the main thread in onPreExecute, so it reads puInfoVersion at tap
     * time. It then posts the body as ALI_PAY and passes the reply to handleAliPayResult.
     */
    private class AliPayTask extends AsyncTask<Void, Void, String> {
        String orderBody;

        @Override
        protected void onPreExecute() {

            // For example, with puInfoVersion 3 the body holds orderType VIP-APP-PU, orderIdCode
            // ELVIMEX-VIP and recVersion 3.
            JSONObject object = new JSONObject();
            try {
                object.put("orderType", "VIP-APP-PU");
                object.put("orderIdCode", "ELVIMEX-VIP");
                object.put("recVersion", puInfoVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            orderBody = object.toString();
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestAliOrder(params);
        }

        @Override
        protected void onPostExecute(String responseBody) {
            deliverAliOrder(responseBody);
        }

        protected String requestAliOrder(Void... params) {
            return ApiClient.post(orderBody, "ALI_PAY");
        }

        protected void deliverAliOrder(String responseBody) {
            handleAliPayResult(responseBody);
        }
    }

    /**
     * Same order body as AliPayTask, but posted as WX_PAY. The reply goes to handleWxPayResult,
     * which also re-enables the pay button.
     */
    private class WxPayTask extends AsyncTask<Void, Void, String> {
        String orderBody;

        @Override
        protected void onPreExecute() {

            JSONObject object = new JSONObject();
            try {
                object.put("orderType", "VIP-APP-PU");
                object.put("orderIdCode", "ELVIMEX-VIP");
                object.put("recVersion", puInfoVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            orderBody = object.toString();
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestWxOrder(params);
        }

        @Override
        protected void onPostExecute(String responseBody) {
            deliverWxOrder(responseBody);
        }

        protected String requestWxOrder(Void... params) {
            return ApiClient.post(orderBody, "WX_PAY");
        }

        protected void deliverWxOrder(String responseBody) {
            handleWxPayResult(responseBody);
        }
    }
}
