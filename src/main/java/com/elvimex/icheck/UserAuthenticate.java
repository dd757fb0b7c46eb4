/*
 * Shows and submits real-name verification data. Existing data comes either from a raw reply in
 * the response extra or from an AuthInfoLoadTask request. handleAuthInfo fills the fields and
 * locks the form unless the status is ERR or EXPIRE. Typing an 18-character ID fills birthday and
 * gender through IdCardParser, or clears an invalid number. Submit posts the ID and name through
 * AuthSubmitTask and then reloads the info, so the button text and lock state follow the server's
 * new status.
 */
package com.elvimex.icheck;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvimex.icheck.entity.AuthInfoRequest;
import com.elvimex.icheck.entity.AuthInfoResult;
import com.elvimex.icheck.entity.BaseActivity;
import com.elvimex.icheck.util.ApiClient;
import com.elvimex.icheck.util.DateUtil;
import com.elvimex.icheck.util.IdCardParser;
import com.elvimex.icheck.util.ResponseChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthenticate extends BaseActivity {
    private LinearLayout backLayout;
    private TextView titleText;
    private EditText idEdit;
    private EditText nameEdit;
    private TextView birthdayText;
    private TextView genderText;
    private TextView submitButton;

    /**
     * Set by each handleAuthInfo call that passes the error check, including replies whose
     * retStatus is non-zero.
     */
    private AuthInfoResult authInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_authenticate);

        backLayout = (LinearLayout)findViewById(R.id.ll_title_back);
        titleText = (TextView)findViewById(R.id.tv_title_header);

        titleText.setText("实名认证");

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitButton = (TextView) findViewById(R.id.tv_tijiao_btn);
        idEdit = findViewById(R.id.et_haoma_renzheng);
        birthdayText = findViewById(R.id.tv_nianyue_renzheng);
        genderText = findViewById(R.id.tv_xingbie_renzheng);
        nameEdit = findViewById(R.id.tv_xingming_renzheng);

        // A caller that already fetched the info can pass the raw reply as response, and the
        // network load is then skipped.
        String responseBody = getIntent().getStringExtra("response");
        if (responseBody != null) {
            handleAuthInfo(responseBody);
        } else {
            new AuthInfoLoadTask().execute();
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AuthSubmitTask().execute();
            }
        });

        idEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Parsing runs only at exactly 18 characters; any other length leaves birthday and
                // gender as they are.
                if (s.length() == 18) {
                    IdCardParser parser = new IdCardParser(s.toString());
                    if (parser.isValid()) {
                        birthdayText.setText(DateUtil.format(parser.getBirthday(), "yyyy-MM-dd"));
                        if (parser.isMale()) {
                            genderText.setText("男");
                        } else {
                            genderText.setText("女");
                        }
                    } else {
                        Toast.makeText(UserAuthenticate.this, "身份证号码格式不正确", Toast.LENGTH_SHORT).show();
                        // Clearing the field fires onTextChanged again with length 0, which the
                        // length check ignores.
                        idEdit.setText("");

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void handleSubmitResult(String responseBody) {
        if (ResponseChecker.hasError(responseBody, true)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(responseBody);
            Toast.makeText(this, object.getString("retMsg"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reloads after any reply that passes hasError, even when reading retMsg fails, so the
        // displayed status is refreshed from the server.
        new AuthInfoLoadTask().execute();
    }

    private void handleAuthInfo(String responseBody) {
        if (ResponseChecker.hasError(responseBody, true)) {
            return;
        }
        Gson gson = new Gson();
        authInfo = gson.fromJson(responseBody, AuthInfoResult.class);
        // A non-zero retStatus leaves every field as it was.
        if (authInfo.getRetStatus() != 0) {
            return;
        }
        idEdit.setText(authInfo.getContent().getIdCode());
        nameEdit.setText(authInfo.getContent().getTrueName());
        birthdayText.setText(authInfo.getContent().getStrBirthday());
        // sex 1 shows the 男 label; any other value shows 女.
        if (authInfo.getContent().getSex() == 1) {
            genderText.setText("男");
        } else {
            genderText.setText("女");
        }
        submitButton.setText(authInfo.getContent().getStatusTitle());

        // Only ERR and EXPIRE keep the form editable and submittable. Every other status greys the
        // button, removes its listener and makes both text fields read-only.
        if (authInfo.getContent().getStatus().equals("ERR") || authInfo.getContent().getStatus().equals("EXPIRE")) {
            //提交按钮可点击
        } else {
            //设置按钮不可点击
            Drawable drawable = MainApplication.getInstance().getResources().getDrawable(R.drawable.btn_lineblue_purchase_disable);
            submitButton.setBackground(drawable);
            submitButton.setOnClickListener(null);
            // Removing the key listener stops typing without disabling the view.
            nameEdit.setKeyListener(null);
            idEdit.setKeyListener(null);
        }
    }

    private class AuthInfoLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestAuthInfo(params);
        }

        @Override
        protected void onPostExecute(String responseBody) {
            deliverAuthInfo(responseBody);
        }

        protected String requestAuthInfo(Void... params) {
            // The request body is an empty JSON object.
            return ApiClient.post("{}", "VIP_REALNAME_AUTH_INFO");
        }

        protected void deliverAuthInfo(String responseBody) {
            handleAuthInfo(responseBody);
        }
    }

    private class AuthSubmitTask extends AsyncTask<Void, Void, String> {
        private String idCode, trueName;

        @Override
        protected void onPreExecute() {
            // The field text is read on the main thread before the background post uses it.
            idCode = idEdit.getText().toString();
            trueName = nameEdit.getText().toString();
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestAuthSubmit(params);
        }

        @Override
        protected void onPostExecute(String responseBody) {
            deliverAuthSubmit(responseBody);
        }

        protected String requestAuthSubmit(Void... params) {
            AuthInfoRequest request = new AuthInfoRequest();
            // tagValue is the current time in milliseconds, converted to a decimal string.
            request.setTagValue(System.currentTimeMillis() + "");
            AuthInfoRequest.DataBean dataBean = new AuthInfoRequest.DataBean();
            dataBean.setIdCode(idCode);
            dataBean.setTrueName(trueName);
            request.setData(dataBean);
            Gson gson = new Gson();
            return ApiClient.post(gson.toJson(request), "VIP_REALNAME_AUTH");
        }

        protected void deliverAuthSubmit(String responseBody) {
            handleSubmitResult(responseBody);
        }
    }
}
