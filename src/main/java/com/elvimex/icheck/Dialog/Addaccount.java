/*
 * A titleless dialog that logs in a further account and adds it to the locally stored account
 * list. Tapping the login area hashes the password and starts LoginTask. A non-JSON reply is taken
 * as the session id and saved, then VipInfoTask fetches the profile. On success, the saved user
 * list is rewritten with the new account as the only current one, the avatar is cached, and the
 * dialog is cancelled so the caller's cancel listener runs. username and password fields carry the
 * input from the click handler to both tasks.
 */
package com.elvimex.icheck.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.icheck.AccountManagement;
import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.User;
import com.elvimex.icheck.util.ApiUrls;
import com.elvimex.icheck.util.AvatarCache;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.ImageLoader;
import com.elvimex.icheck.util.Md5Util;
import com.elvimex.icheck.util.NetworkChecker;
import com.elvimex.icheck.util.PrefKeys;
import com.elvimex.icheck.util.UserListStore;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Addaccount extends Dialog {
    private EditText txtMobile, txtPassword;
    private ImageLoader mImageDownLoader;
    private SharedPreferences sharedPreferencesForUser;
    private String sessionId;
    LinearLayout ll_title_back;
    TextView tv_title_header;
    private List<User> users;
    private LinearLayout LLlogin_add;
    /**
     * Written by the click handler and read later by both tasks and SaveImageOnUrl; password holds
     * the MD5 hash, never the typed text.
     */
    private String username,password;
    private Context mContext;

    private CustomProgressDialog dialog;

    /**
     * The title feature is requested here because window features must be set before onCreate adds
     * the content view. The listener fires both on a successful login, through cancel(), and on a
     * user cancel.
     */
    public Addaccount(Context context, DialogInterface.OnCancelListener listener) {
        super(context);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setOnCancelListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addaccount);
        mImageDownLoader=new ImageLoader(mContext);
        ll_title_back = (LinearLayout) findViewById(R.id.ll_title_back);
        tv_title_header = (TextView) findViewById(R.id.tv_title_header);
        tv_title_header.setText(R.string.str_tjzh);
        ll_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        sharedPreferencesForUser = mContext.getSharedPreferences(PrefKeys.prefsLoginInfo, Context.MODE_PRIVATE);
        users = new ArrayList<>();
        String jsonString = sharedPreferencesForUser.getString(PrefKeys.userJsonKey, "");
        users = UserListStore.parseUserList(jsonString);
        txtMobile = (EditText) findViewById(R.id.etMobile_add);
        txtPassword = (EditText) findViewById(R.id.etPassword_add);
        LLlogin_add = (LinearLayout) findViewById(R.id.LLlogin_add);
        LLlogin_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                username = txtMobile.getText().toString().trim();
                password = Md5Util.md5Hash(txtPassword.getText().toString().trim());

                if (username == null || username.equals("") || password == null || password.equals("")) {
                    Toast.makeText(mContext, R.string.str_tip_login_info, Toast.LENGTH_LONG).show();
                } else {
                    new LoginTask().execute();
                }
            }
        });
    }

    private class LoginTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the request and dismissed in onPostExecute, so it
            // stays up for exactly the login round trip.
            dialog = new CustomProgressDialog(
                    mContext,
                    mContext.getString(R.string.str_tip_logging_in));
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return loginRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            onLoginResult(result);
        }

        protected String loginRequest(Void... vs) {
            String response;
            try {
                // Form-encoded login body; both values are URL-encoded so characters such as '&'
                // or '=' in the account cannot split fields.
                String data = "j_username=" + URLEncoder.encode(username, "UTF-8") + "&j_password=" + URLEncoder.encode(password, "UTF-8") +
                        "&auth_type=api&_spring_security_remember_me=true";

                response = HttpClientUtil.login(data);
            } catch (Exception e) {
                // An exception's text becomes the response, so failures flow through the same
                // network check and display path as a real reply.
                response = e.toString();
            }

            return response;
        }

        protected void onLoginResult(String response) {
            displayResponse(response);
        }

    }

    /**
     * A JSON reply is an error, and its retMsg is shown. A reply that fails JSON parsing is
     * treated as the session id: it is saved, then VipInfoTask verifies it.
     */
    private void displayResponse(String response) {
        if (!NetworkChecker.checkNetworkAndToast(response, true)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String retMsg = jsonObject.getString("retMsg");
                Toast.makeText(mContext, retMsg, Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                // A response that is not JSON is the session id
                SharedPreferences.Editor prefsEditor = sharedPreferencesForUser.edit();
                prefsEditor.putString(PrefKeys.sessionIdKey, response);
                prefsEditor.apply();
                new VipInfoTask().execute();
            }
        }
    }

    private class VipInfoTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(Void... voids) {
            return requestVipInfo(voids);
        }
        @Override
        protected void onPostExecute(String result) {
            handleVipResponse(result);
        }
        protected String requestVipInfo(Void... voids) {
            return HttpClientUtil.postRequest("{}", "VIP_INFO");
        }
        protected void handleVipResponse(String response) {
            applyVipInfo(response);
        }
        private void applyVipInfo(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int retStatus = jsonObject.getInt("retStatus");
            String retMsg = jsonObject.getString("retMsg");
            // A non-zero status means the new session is not valid, so the stored session id is
            // cleared and the dialog stays open.
            if (retStatus != 0) {
                sessionId = "";
                SharedPreferences.Editor prefsEditor = sharedPreferencesForUser.edit();
                prefsEditor.putString(PrefKeys.sessionIdKey, sessionId);
                prefsEditor.apply();
            } else {
                JSONObject content = jsonObject.getJSONObject("content");
                String imgUrl = content.getString("headUrl");
                Resources resource = mContext.getResources();
                Drawable def = resource.getDrawable(R.drawable.user_img);
                SaveImageOnUrl(imgUrl,def);
                String nickName = content.getString("nickName");
                List<User> usersInPrefs = new ArrayList<User>();
                String jsonString = sharedPreferencesForUser.getString(PrefKeys.userJsonKey, "");
                usersInPrefs = UserListStore.parseUserList(jsonString);

                // Clears the current flag on every saved user and drops earlier entries for the
                // same account. The i-- keeps the index on the element that slid into the removed
                // slot; for [a, b, a] with username a, index 0 removes a, rechecks b at 0, then
                // removes a at 1, leaving [b].
                for (int i = 0; i < usersInPrefs.size(); i++) {
                    User user = usersInPrefs.get(i);
                    user.setIscur(false);
                    if (!user.getAccount().equals(username)) {

                    } else {
                        usersInPrefs.remove(user);
                        i--;
                    }
                }

                // Appended last with the current flag set, so after this loop it is the only
                // current user and has no duplicate.
                User user = new User();
                user.setAccount(username);
                user.setPassword(password);
                user.setIscur(true);
                user.setNickName(nickName);
                usersInPrefs.add(user);
                SharedPreferences.Editor prefsEditor = sharedPreferencesForUser.edit();
                prefsEditor.putString(PrefKeys.userJsonKey, UserListStore.serializeUsers(usersInPrefs));
                prefsEditor.apply();
                // cancel() rather than dismiss() so the OnCancelListener passed to the constructor
                // is notified of the new account.
                Addaccount.this.cancel();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    }

    /**
     * Skips null, empty, or bare base-URL addresses. The cache key is the URL with every non-word
     * character removed. A cached bitmap is saved at once; otherwise it is downloaded
     * asynchronously, saved, and the host's account list refreshed. That cast requires the
     * dialog's context to be AccountManagement.
     */
    public void SaveImageOnUrl(String url, Drawable defaultImg){

        if(url==null||url.equals("")||url.equals(ApiUrls.baseUrl())){

        }else{
            Bitmap image = mImageDownLoader.getCachedBitmap(url.replaceAll("[^\\w]", ""));
            if (image != null) {
                try {
                    AvatarCache.saveAvatar(username, image);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                mImageDownLoader.loadImage(url, new ImageLoader.ImageCallback(){

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, String imageUrl) {
                        if (bitmap != null) {
                            try {
                                AvatarCache.saveAvatar(username, bitmap);
                                ((AccountManagement)mContext).accountAdapter.notifyDataSetChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }
}
