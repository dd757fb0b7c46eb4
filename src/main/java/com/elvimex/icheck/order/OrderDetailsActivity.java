/*
 * Shows one order's details loaded from the server and lets the user pay for it, confirm receipt,
 * or go back. onCreate reads orderId, orderCode and FORM from the launching intent, starts
 * OrderInfoTask, wires the views, and adjusts the buttons according to FORM. parseOrderDetail then
 * fills the views and records the subject, body and total price that AlipayTask later sends. Each
 * AsyncTask builds its JSON body in onPreExecute on the main thread, posts it from doInBackground
 * through HttpClientUtil, and hands the reply to a handler that runs on the main thread.
 * OrderInfoTask and ReceiveOrderTask share the requestJson field, and any receipt reply that
 * parses starts a fresh OrderInfoTask to redraw the screen.
 */
package com.elvimex.icheck.order;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elvimex.icheck.Dialog.CustomProgressDialog;
import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.Goods;
import com.elvimex.icheck.entity.Weixin;
import com.elvimex.icheck.util.AppState;
import com.elvimex.icheck.util.DateFormatter;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;
import com.elvimex.icheck.util.OrderStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends Activity {
    /**
     * Set to this in onCreate and used as the Context for toasts, and as the activity stored in
     * AppState in startWxPay.
     */
    private OrderDetailsActivity thisActivity;
    private LinearLayout backLayout;
    private TextView titleText;
    private TextView nameText;
    private TextView addressText;
    private TextView phoneText;
    private TextView priceText;
    private TextView countText;
    private TextView orderNoText;
    private TextView statusText;
    private TextView timeText;
    private TextView payTypeText;
    private TextView goodsPriceText;
    private TextView totalCountText;
    private TextView totalPriceText;
    private TextView cancelText;
    private TextView payButton;
    private TextView freightText;

    private RadioButton alipayRadio;
    private RadioButton wxRadio;
    /**
     * Created only when the WeChat row is chosen and pay is tapped, right before WxPayTask starts,
     * so startWxPay finds it set.
     */
    private IWXAPI wxApi;
    private LinearLayout alipayLayout;
    private LinearLayout wxLayout;
    private LinearLayout payTypeLayout;
    private LinearLayout expressInfoLayout;
    private TextView expressNoText;
    private TextView expressCompanyText;
    private TextView goodsNameText;
    private LinearLayout payRegionLayout;
    private TextView confirmText;

    /**
     * Request body shared by OrderInfoTask and ReceiveOrderTask: each task writes it in
     * onPreExecute and reads it in doInBackground, so a task sends whatever was last written
     * before its background step runs.
     */
    private String requestJson;
    String orderId;
    String orderCode;
    String payType;
    /**
     * goodsSubject, goodsBody and totalPrice are filled by parseOrderDetail and sent by
     * AlipayTask; if payment starts before the order has loaded, these empty defaults are sent.
     */
    String goodsSubject = "";
    String goodsBody = "";
    String totalPrice = "";
    String form;//FORM:订单来源，confirm 时显示确认收货

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details);
        thisActivity = this;
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleText = (TextView) findViewById(R.id.tv_title_header);
        titleText.setText(R.string.str_orderdetails);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetailsActivity.this.finish();
            }
        });

        Intent intent = this.getIntent();

        if (intent != null) {
            orderCode = intent.getStringExtra("orderCode");
            orderId = intent.getStringExtra("orderId");
            form = intent.getStringExtra("FORM");
            // execute() runs onPreExecute at once, but that step touches no views. The reply
            // reaches parseOrderDetail only later on the main thread, after the findViewById calls
            // below have set the view fields.
            new OrderInfoTask().execute();
        }

        nameText = (TextView) findViewById(R.id.tv_name_orderils);
        addressText = (TextView) findViewById(R.id.tv_addr_orderils);
        phoneText = (TextView) findViewById(R.id.tv_phone_orderils);
        goodsNameText = (TextView) findViewById(R.id.tv_goodname_orderils);
        priceText = (TextView) findViewById(R.id.tv_price_orderils);
        countText = (TextView) findViewById(R.id.tv_cnt_orderils);
        orderNoText = (TextView) findViewById(R.id.tv_orderNo_orderils);
        statusText = (TextView) findViewById(R.id.tv_order_status_orderils);
        timeText = (TextView) findViewById(R.id.tv_time_orderils);
        payTypeText = (TextView) findViewById(R.id.tv_paytype_orderils);
        goodsPriceText = (TextView) findViewById(R.id.tv_goodsPrice1_orderils);
        totalCountText = (TextView) findViewById(R.id.tv_totalCnt_orderils);
        totalPriceText = (TextView) findViewById(R.id.tv_totalPrice_orderils);

        confirmText = (TextView) findViewById(R.id.tv_confirm_details);
        cancelText = (TextView) findViewById(R.id.tv_cancel_details);
        payButton = (TextView) findViewById(R.id.tv_sub_details);
        freightText = (TextView) findViewById(R.id.tv_yunfei_orderils);
        payTypeLayout = (LinearLayout) findViewById(R.id.ll_zhifufangshi);
        alipayLayout = (LinearLayout) findViewById(R.id.ll_zhifubao);
        wxLayout = (LinearLayout) findViewById(R.id.ll_weixin);
        expressInfoLayout = (LinearLayout) findViewById(R.id.ll_kuaidixinxi_order);
        payRegionLayout = (LinearLayout) findViewById(R.id.ll_zhifuquyu);
        expressNoText = (TextView) findViewById(R.id.tv_kuaididanhao);
        expressCompanyText = (TextView) findViewById(R.id.tv_kuaidigongshi);

        alipayRadio = (RadioButton) findViewById(R.id.rbtn_zhifubao);
        // Neither radio reacts to taps itself. Each row listener below unchecks the other radio
        // before checking its own, so the pay handler sees the choice made through the rows.
        alipayRadio.setClickable(false);

        wxRadio = (RadioButton) findViewById(R.id.rbtn_weixin);
        wxRadio.setClickable(false);

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxRadio.setChecked(false);

                if (!alipayRadio.isChecked()) {
                    alipayRadio.setChecked(true);
                }
            }
        });

        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipayRadio.setChecked(false);

                if (!wxRadio.isChecked()) {
                    wxRadio.setChecked(true);
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither radio checked, only a toast is shown and no task starts.
                if (alipayRadio.isChecked() || wxRadio.isChecked()) {
                    // Any screen recorded in OrderSubmitsActivity.currentActivity is closed before
                    // payment starts.
                    if (OrderSubmitsActivity.currentActivity != null){
                        OrderSubmitsActivity.currentActivity.finish();
                    }
                    payType = "";

                    if (alipayRadio.isChecked()) {
                        payType = getString(R.string.str_paytype_ali);
                        AlipayTask task = new AlipayTask();
                        task.execute();
                    }

                    if (wxRadio.isChecked()) {
                        payType = getString(R.string.str_paytype_wx);
                        wxApi = WXAPIFactory.createWXAPI(OrderDetailsActivity.this, null);
                        wxApi.registerApp(com.elvimex.icheck.util.AppConfig.WX_APP_ID);

                        // Stays disabled until startWxPay runs. That method re-enables it first,
                        // whatever the reply, so a second tap cannot start another WxPayTask in
                        // the meantime.
                        payButton.setClickable(false);
                        Toast.makeText(thisActivity, R.string.str_tip_open_wechat, Toast.LENGTH_SHORT)
                                .show();
                        WxPayTask task = new WxPayTask();
                        task.execute();
                    }
                } else {
                    Toast.makeText(OrderDetailsActivity.this, R.string.str_tip_select_payment, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetailsActivity.this.finish();
            }
        });

        // FORM "confirm" replaces pay with a confirm-receipt button and turns cancel into a return
        // button. "chick" leaves a single return button. A null or any other value keeps the pay
        // and cancel buttons. For status N, parseOrderDetail later overrides these settings.
        if (form != null) {
            /**
             * FORM 表单：确认收货和退出
             */
            if (form.equals("confirm")) {
                cancelText.setText(R.string.str_return);
                payButton.setVisibility(View.GONE);
                confirmText.setVisibility(View.VISIBLE);
                confirmText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends orderStatus N for this order; the reply goes to onOrderReceived.
                        new ReceiveOrderTask().execute();
                    }
                });
            }
            if (form.equals("chick")) {
                cancelText.setVisibility(View.GONE);
                payButton.setVisibility(View.GONE);
                confirmText.setVisibility(View.VISIBLE);
                confirmText.setText(R.string.str_return);
                confirmText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderDetailsActivity.this.finish();
                    }
                });
            }
        }
    }

    /**
     * 确认收货
     */
    private class ReceiveOrderTask extends AsyncTask<Void, Void, String> {
        /**
         * This dialog is created and shown in onPreExecute and dismissed in onOrderReceiveResult.
         */
        CustomProgressDialog progressDialog;

        @Override
        protected String doInBackground(Void... params) {
            return requestOrderReceive(params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            onOrderReceiveResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new CustomProgressDialog(OrderDetailsActivity.this, getString(R.string.str_dataloading));
            progressDialog.show();

            JSONObject json = new JSONObject();

            try {
                json.put("orderId", orderId);
                // N is the same code parseOrderDetail checks to show express info and a
                // return-only button.
                json.put("orderStatus", "N");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            requestJson = json.toString();
        }

        protected String requestOrderReceive(Void... params) {
            return HttpClientUtil.postRequest(requestJson, "VIP_ORDER_RECEIVE");
        }

        protected void onOrderReceiveResult(String value) {
            progressDialog.dismiss();
            onOrderReceived(value);
        }
    }

    /**
     * 确认收货结果处理，之后刷新订单数据
     *
     * @param value 接口返回的 JSON
     */
    private void onOrderReceived(String value) {
        // When the checker returns true, the reply is dropped with no refresh; the dialog has
        // already been dismissed by this point.
        if (NetworkChecker.checkNetworkAndToast(value, true)) {
            return;
        }

        JSONObject rt;

        try {
            rt = new JSONObject(value);
            int retStatus = rt.getInt("retStatus");
            String retMsg = rt.getString("retMsg");

            // A non-zero retStatus only shows retMsg. The refresh below runs whatever the status,
            // so the screen reloads from the server either way. A reply that fails to parse goes
            // to the catch and skips the refresh.
            if (retStatus != 0) {
                Toast.makeText(OrderDetailsActivity.this, retMsg, Toast.LENGTH_SHORT).show();
            }

            // 刷新订单数据
            new OrderInfoTask().execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the order by orderId under a progress dialog and passes the raw reply to
     * parseOrderDetail. It is started from onCreate and again after each receipt reply.
     */
    private class OrderInfoTask extends AsyncTask<Void, Void, String> {
        CustomProgressDialog progressDialog;

        @Override
        protected String doInBackground(Void... params) {
            return requestOrderInfo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            onOrderInfoResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new CustomProgressDialog(OrderDetailsActivity.this,
                    getString(R.string.str_order_loading));
            progressDialog.show();

            JSONObject json = new JSONObject();

            try {
                json.put("orderId", orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            requestJson = json.toString();
        }

        protected String requestOrderInfo(Void... params) {
            return HttpClientUtil.postRequest(requestJson, "VIP_ORDER_INFO");
        }

        protected void onOrderInfoResult(String value) {
            progressDialog.dismiss();
            parseOrderDetail(value);
        }
    }

    /**
     * Captures goodsSubject, goodsBody, totalPrice and orderId (sent as outTradeNo) when execute
     * is called, then hands the reply to startAlipayPay. Unlike the order tasks, it shows no
     * progress dialog.
     */
    private class AlipayTask extends AsyncTask<Void, Void, String> {
        String requestBody;

        @Override
        protected String doInBackground(Void... params) {
            return requestAlipay(params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            onAlipayResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            JSONObject json = new JSONObject();

            try {
                json.put("subject", goodsSubject);
                json.put("body", goodsBody);
                json.put("price", totalPrice);
                json.put("outTradeNo", orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            requestBody = json.toString();
        }

        protected String requestAlipay(Void... params) {
            return HttpClientUtil.postRequest(requestBody, "ALI_PAY");
        }

        protected void onAlipayResult(String value) {
            startAlipayPay(value);
        }
    }

    /**
     * Posts only orderId as outTradeNo; startWxPay builds the WeChat PayReq from the reply.
     */
    private class WxPayTask extends AsyncTask<Void, Void, String> {
        String requestBody;

        @Override
        protected String doInBackground(Void... params) {
            return requestWxPay(params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            onWxPayResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            JSONObject json = new JSONObject();

            try {
                json.put("outTradeNo", orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            requestBody = json.toString();
        }

        protected String requestWxPay(Void... params) {
            return HttpClientUtil.postRequest(requestBody, "WX_PAY");
        }

        protected void onWxPayResult(String value) {
            startWxPay(value);
        }
    }

    /**
     * Fills the screen from a VIP_ORDER_INFO reply. content is read before the status check, so a
     * reply without it goes to the catch and changes nothing. For retStatus 0, a missing field
     * further down also throws: visibility changes made before it stay, and later views keep their
     * old text.
     */
    private void parseOrderDetail(String value) {
        if (NetworkChecker.checkNetworkAndToast(value, true)) {
            return;
        }

        JSONObject rt;
        JSONObject ct;

        try {
            rt = new JSONObject(value);
            int retStatus = rt.getInt("retStatus");
            rt.getString("retMsg");
            ct = rt.getJSONObject("content");

            if (retStatus == 0) {
                ct.getString("recordId");
                String orderNo = ct.getString("orderCode");
                String orderStatus = ct.getString("orderStatus");

                // Statuses 4, 5 and N show the express block; it is hidden again below if
                // expressCoName is empty.
                if (orderStatus.equals("4")
                        || orderStatus.equals("5")
                        || orderStatus.equals("N")) {
                    expressInfoLayout.setVisibility(View.VISIBLE);
                }

                // Status 1 hides payTypeLayout and shows payRegionLayout; other statuses leave
                // both as the layout defines them.
                if (orderStatus.equals("1")) {
                    payTypeLayout.setVisibility(View.GONE);
                    payRegionLayout.setVisibility(View.VISIBLE);
                }

                // Status N overrides whatever the FORM branch set in onCreate, leaving only a
                // return button that closes the screen.
                if (orderStatus.equals("N")) {
                    cancelText.setVisibility(View.GONE);
                    payButton.setVisibility(View.GONE);
                    confirmText.setVisibility(View.VISIBLE);
                    confirmText.setText(R.string.str_return);
                    confirmText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderDetailsActivity.this.finish();
                        }
                    });
                }

                String status = OrderStatus.statusText(orderStatus);
                String payPrice = ct.getString("totalPrice");
                String userName = ct.getString("deliveryCont");
                String userAddress = ct.getString("deliveryAdds");
                String userPhone = ct.getString("deliveryPhone");
                // createTime arrives as a string that holds a JSON object, so it is parsed a
                // second time to read its time field.
                JSONObject jsonTime = new JSONObject(ct.getString("createTime"));
                long time = jsonTime.getLong("time");
                String expressCompany = ct.getString("expressCoName");
                String expressNo = ct.getString("expressCoId");
                String freight = ct.getString("expFee");
                String payTypeStr = ct.getString("payType");

                /**
                 * 支付方式--支付宝/微信
                 */
                if (payTypeStr.equals(getString(R.string.str_paytype_ali))) {
                    payTypeStr = getString(R.string.str_alipay);
                }

                if (payTypeStr.equals(getString(R.string.str_paytype_wx))) {
                    payTypeStr = getString(R.string.str_wechat);
                }

                JSONArray goodsList = ct.getJSONArray("goodsList");

                // Every item writes to the same views, so after the loop they show the last entry
                // in goodsList, and goodsSubject and goodsBody hold its name. An empty list leaves
                // them unchanged.
                for (int i = 0; i < goodsList.length(); i++) {
                    Goods goods = new Goods();
                    JSONObject jsonGoods = goodsList.getJSONObject(i);
                    goods.setRecordId(jsonGoods.getString("recordId"));
                    goods.setGoodsImageUrl0(jsonGoods.getString("goodsImageUrl0"));
                    goods.setGoodsCnt0(jsonGoods.getString("goodsCnt0"));
                    goods.setGoodsName(jsonGoods.getString("goodsName"));
                    goods.setGoodsPrice2(jsonGoods.getString("goodsPrice2"));
                    goods.setGoodsPrice0(jsonGoods.getString("goodsPrice1"));

                    goodsNameText.setText(goods.getGoodsName());
                    countText.setText(goods.getGoodsCnt0());
                    priceText.setText(goods.getGoodsPrice2());
                    goodsPriceText.setText(goods.getGoodsPrice2());
                    totalCountText.setText(goods.getGoodsCnt0());

                    goodsSubject = goods.getGoodsName();
                    goodsBody = goods.getGoodsName();
                }

                nameText.setText(userName);
                addressText.setText(userAddress);
                phoneText.setText(userPhone);

                /**
                 * 如果快递公司名称为空，隐藏快递信息
                 */
                if (expressCompany.equals("")) {
                    // 隐藏快递信息
                    expressInfoLayout.setVisibility(View.GONE);
                } else {
                    //显示快递信息
                    expressCompanyText.setText(expressCompany);
                    expressNoText.setText(expressNo);
                }

                orderNoText.setText(orderNo);
                statusText.setText(status);
                timeText.setText(DateFormatter.formatDate(time, "yyyy-MM-dd HH:mm"));
                payTypeText.setText(payTypeStr);
                freightText.setText(freight);
                totalPriceText.setText(payPrice);
                // Kept for AlipayTask's price field.
                totalPrice = payPrice;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startAlipayPay(String value) {
        if (NetworkChecker.checkNetworkAndToast(value, true)) {
            return;
        }

        JSONObject rt;

        try {
            rt = new JSONObject(value);

            // retStatus is read as a string here, while the other handlers read it as an int.
            // getString throws when a key is missing, so a reply without signCode or orderInfo
            // goes to the catch even if its status is not "0".
            String retStatus = rt.getString("retStatus");
            String signCode = rt.getString("signCode");
            String orderInfo = rt.getString("orderInfo");

            if (retStatus.equals("0")) {
                new com.alipay.sdk.f.a(this).a(orderInfo, signCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startWxPay(String value) {
        // Re-enabled before any check, undoing the disable from the pay click handler for every
        // reply.
        payButton.setClickable(true);

        if (NetworkChecker.checkNetworkAndToast(value, true)) {
            return;
        }

        Gson gson = new Gson();
        Weixin weixin = gson.fromJson(value, Weixin.class);

        if (weixin != null) {
            if (weixin.getRetStatus() == 0) {
                // Both result_code and return_code must be SUCCESS. Otherwise err_code_des is
                // toasted when present, and a non-zero retStatus toasts retMsg.
                if (weixin.getContent().getResult_code().equals("SUCCESS")
                        && weixin.getContent().getReturn_code().equals("SUCCESS")) {
                    PayReq req = new PayReq();
                    req.appId = weixin.getContent().getAppid();
                    req.partnerId = weixin.getContent().getMch_id();
                    req.prepayId = weixin.getContent().getPrepay_id();
                    req.nonceStr = weixin.getContent().getNonce_str();
                    req.timeStamp = weixin.getContent().getTimestamp();
                    req.packageValue = weixin.getContent().getPackageValue();
                    req.sign = weixin.getContent().getSign();
                    req.extData = "app data";

                    // This activity is stored in AppState before the request goes to wxApi, which
                    // was registered with AppConfig.WX_APP_ID when pay was tapped.
                    AppState.getInstance().setActivity(thisActivity);

                    wxApi.sendReq(req);
                } else {
                    if (weixin.getContent().getErr_code_des() != null) {
                        Toast.makeText(thisActivity, weixin.getContent().getErr_code_des(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(thisActivity, weixin.getRetMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
