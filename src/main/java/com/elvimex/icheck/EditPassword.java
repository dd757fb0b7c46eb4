/*
 * Lets the signed-in user change their password. The submit handler checks the three fields
 * locally; PasswordChangeTask then hashes both passwords into a JSON body, posts it and handles
 * the reply. On success it clears the stored session, keeps the current account marked, closes
 * this screen and the user settings screen, and opens the login screen for that account. Input
 * flows from the views into fields, from the fields into requestBody and from requestBody into the
 * request, so these steps must run in that order.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.icheck.entity.User;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.Md5Util;
import com.elvimex.icheck.util.NetworkChecker;
import com.elvimex.icheck.util.PrefKeys;
import com.elvimex.icheck.util.UserListStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPassword extends Activity {
    TextView titleHeader;
    LinearLayout backLayout;
    private TextView oldPasswordView,newPasswordView,confirmPasswordView;
    private String oldPassword,newPassword,confirmPassword;
    private LinearLayout submitLayout;
    /**
     * Built in onPreExecute on the UI thread and read in doInBackground, so it is set before the
     * request is sent.
     */
    private String requestBody;
    private SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_password);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleHeader = (TextView) findViewById(R.id.tv_title_header);
        titleHeader.setText(R.string.str_btn_xgmm);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oldPasswordView = (TextView) findViewById(R.id.tv_oldpsw_edit);
        newPasswordView = (TextView) findViewById(R.id.tv_newpsw_edit);
        confirmPasswordView = (TextView) findViewById(R.id.tv_newpsw1_edit);
        submitLayout = (LinearLayout) findViewById(R.id.ll_editbtn);
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击提交后的逻辑
                oldPassword = oldPasswordView.getText().toString();
                newPassword = newPasswordView.getText().toString();
                confirmPassword = confirmPasswordView.getText().toString();
                // The checks run in order and only the first failure is shown: missing current
                // password, missing new or confirm field, a new password outside 6 to 32
                // characters inclusive, then a mismatch. For example, a new password of 5
                // characters is rejected even if the confirmation matches it.
                if (oldPassword.isEmpty()){
                    Toast.makeText(EditPassword.this, R.string.str_tip_current_password,Toast.LENGTH_SHORT).show();
                }else if(confirmPassword.isEmpty() || newPassword.isEmpty()){
                    Toast.makeText(EditPassword.this, R.string.str_tip_input_newmm,Toast.LENGTH_SHORT).show();
                }else{
                    if (newPassword.length() < 6 || newPassword.length() > 32) {
                        Toast.makeText(EditPassword.this, R.string.str_tip_password_length_not_match, Toast.LENGTH_LONG).show();
                    }else{
                        if(!newPassword.equals(confirmPassword)){
                            Toast.makeText(EditPassword.this,R.string.str_tip_password_not_match1,Toast.LENGTH_SHORT).show();
                        }else{
                            // A new task is created for each submit, because an AsyncTask instance
                            // can run only once.
                            new PasswordChangeTask().execute(); //请求服务器发送密码修改（提交）
                        }
                    }
                }

            }
        });
    }
    /**
     * Sends the password change and processes the reply on the UI thread.
     */
    private class PasswordChangeTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            JSONObject req = new JSONObject();
            try {
                // Both passwords are sent as hashes from Md5Util.md5Hash, not as the text the user
                // entered.
                req.put("oldPwd", Md5Util.md5Hash(oldPassword));
                req.put("newPwd", Md5Util.md5Hash(newPassword));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestBody = req.toString();
        }

        @Override
        protected String doInBackground(Void... params) {
            return sendChangeRequest(params);
        }

        protected String sendChangeRequest(Void... params) {
            // "USER_CHANGE_PWD" is passed to HttpClientUtil.postRequest as the request type,
            // alongside the prepared body.
            return HttpClientUtil.postRequest(requestBody, "USER_CHANGE_PWD");
        }

        @Override
        protected void onPostExecute(String response) {
            handleResponse(response);
        }

        protected void handleResponse(String response) {
            // The reply is parsed only when NetworkChecker returns false. retStatus is read as a
            // string and compared with "0"; any other value shows retMsg instead.
            if (!NetworkChecker.checkNetworkAndToast(response, true)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String retStatus = jsonObject.getString("retStatus");
                    String retMsg = jsonObject.getString("retMsg");

                    if (retStatus.equals("0")) {

                        Toast.makeText(EditPassword.this, R.string.str_tip_login_again, Toast.LENGTH_SHORT).show();
                        //获取本地用户
                        prefs = getSharedPreferences(PrefKeys.prefsLoginInfo, Context.MODE_PRIVATE);
                        String userJsonStr = prefs.getString(PrefKeys.userJsonKey, "");//取存在本地的对象列表
                        List<User> users = new ArrayList<User>();
                        users = UserListStore.parseUserList(userJsonStr);

                        //初始化对象
                        String currentAccount = "";
                        // Ends with the account of the last entry flagged as current. If no entry
                        // is flagged, the empty string remains and is passed to both
                        // markCurrentUser and the login screen.
                        for (int i = 0; i < users.size(); i++) {
                            User user = new User();
                            user = users.get(i);
                            currentAccount = user.getIscur()?user.getAccount():currentAccount;

                        }

                        users = UserListStore.markCurrentUser(users, currentAccount);//设置当前用户

                        // Clearing sessionIdKey while keeping the account list means the next
                        // login starts without a session but with the same account marked current.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(PrefKeys.sessionIdKey, "");
                        String usrJson = UserListStore.serializeUsers(users);
                        editor.putString(PrefKeys.userJsonKey, usrJson);
                        editor.apply();
                        // The user settings screen is closed through its static instance when one
                        // exists, so neither that screen nor this one remains behind the login
                        // screen.
                        if (UserSetting.instance != null) UserSetting.instance.finish();//关闭当前用户信息
                        EditPassword.this.finish();
                        Intent intent = new Intent(EditPassword.this, LoginActivity.class);
                        intent.putExtra("account", currentAccount);
                        startActivity(intent);
                    } else {
                        Toast.makeText(EditPassword.this, retMsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A reply that cannot be parsed is only logged, and no message is shown to the
                    // user.
                    e.printStackTrace();
                }
            }
        }

    }
}
