/*
 * Signs a user in with a phone number and password and keeps a list of saved accounts as JSON in
 * SharedPreferences. The views are wired in initViews after the first window focus, which prefills
 * the last saved account and builds a drop-down of saved accounts; its adapter reports picks back
 * through handleMessage. A login click runs LoginTask, whose non-JSON reply is stored as the
 * session id before VipInfoTask fetches the profile. On success the avatar is cached, the account
 * list is rewritten with that user marked current, and the activity closes, optionally opening the
 * screen named by the FORM extra.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.elvimex.icheck.Dialog.CustomProgressDialog;
import com.elvimex.icheck.adapter.AccountListAdapter;
import com.elvimex.icheck.entity.User;
import com.elvimex.icheck.mall.MallActivity;
import com.elvimex.icheck.order.OrderFragmentActivity;
import com.elvimex.icheck.util.ApiUrls;
import com.elvimex.icheck.util.AvatarCache;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.ImageFileCache;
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

public class LoginActivity extends Activity implements Handler.Callback {
    private LinearLayout backLayout;
    private TextView titleView;
    private LinearLayout loginButton;

    /**
     * Set in the LoginTask constructor. password holds the value actually sent, which is an MD5
     * hash unless it matched the saved value, and it is also the value saved for the account.
     */
    private String account;
    private String password;

    private EditText mobileInput;
    private EditText passwordInput;
    private Handler handler;
    private LinearLayout parentLayout;
    private ImageView selectButton;
    private int popupWidth;
    private ListView accountList;
    private ImageLoader imageLoader;
    /**
     * True while the password field holds a programmatically filled value; the first edit of the
     * account field afterwards clears the password.
     */
    private Boolean firstInput = true;
    /**
     * Set once initViews has run; it also gates the drop-down button.
     */
    private boolean layoutReady = false;
    private PopupWindow accountPopup = null;
    private List<User> users;
    private AccountListAdapter accountAdapter = null;
    private TextView registerLink;
    private TextView forgetLink;
    private SharedPreferences prefs;
    private CustomProgressDialog progressDialog;
    private String sessionId;
    /**
     * Name from the FORM extra of the screen to open after a successful login; see intentFor.
     */
    private String formExtra;
    String accountExtra;
    private CheckBox savePasswordBox;

    /**
     * Registered only after loadAccounts has prefilled both fields, so the prefill itself does not
     * clear the password. Example: a saved account and password are shown, the user types one
     * digit into the account field, the password empties, and later edits leave it alone until
     * another account is picked.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (firstInput) {
                passwordInput.setText("");
                firstInput = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    LoginTask loginTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onPostExecute from handling a response for this destroyed activity.
        if (loginTask != null) {
            if (loginTask.getStatus() == AsyncTask.Status.RUNNING) {
                loginTask.cancel(true);
            }
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        /** Called when the activity is first created. */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleView = (TextView) findViewById(R.id.tv_title_header);
        titleView.setText("登录");
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }


        });
        imageLoader = new ImageLoader(this);
        registerLink = (TextView) findViewById(R.id.tv_reg);
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        forgetLink = (TextView) findViewById(R.id.tv_forget);
        forgetLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPassword.class);
                startActivity(intent);
            }
        });
        loginButton = (LinearLayout) findViewById(R.id.ll_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // Both values are trimmed, so whitespace-only input counts as empty and shows the
                // hint instead of starting a login.
                if (mobile.equals("") || password.equals("")) {
                    Toast.makeText(LoginActivity.this, R.string.str_tip_login_info, Toast.LENGTH_LONG).show();
                } else {
                    // A new task is needed each time because an AsyncTask runs only once; its
                    // constructor reads the inputs here on the UI thread.
                    loginTask = new LoginTask();
                    loginTask.execute();

                    ImageFileCache imageFileCache = new ImageFileCache(LoginActivity.this);
                    imageFileCache.clearCache();
                }
            }
        });
        // Mode 0 is MODE_PRIVATE.
        prefs = getSharedPreferences(PrefKeys.prefsLoginInfo, 0);
        Intent intent = getIntent();
        formExtra = intent.getStringExtra("FORM");
        accountExtra = intent.getStringExtra("account");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs at most once because layoutReady becomes true inside the loop; by the first focus
        // change the parent layout has been laid out, so the width taken for the popup is not
        // zero.
        while (!layoutReady) {
            initViews();
            layoutReady = true;
        }

    }

    private void initViews() {
        handler = new Handler(this);
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
        mobileInput = (EditText) findViewById(R.id.et_Mobile);
        passwordInput = (EditText) findViewById(R.id.et_Password);
        savePasswordBox = (CheckBox) findViewById(R.id.cb_savepassword);
        selectButton = (ImageView) findViewById(R.id.iv_btn_select);
        popupWidth = parentLayout.getWidth();
        selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (layoutReady) {
                    showAccountPopup();
                }
            }
        });
        loadAccounts();
    }

    private void loadAccounts() {
        users = readSavedUsers();
        // The last entry of the stored list is prefilled; an account passed in the "account" extra
        // then overrides it and blanks the password.
        int lastIndex = users.size();
        if (users.size() > 0) {
            mobileInput.setText(users.get(lastIndex - 1).getAccount());
            String password = users.get(lastIndex - 1).getPassword();
            passwordInput.setText(password);
        }
        if (accountExtra != null) {
            mobileInput.setText(accountExtra);
            passwordInput.setText("");
        }
        mobileInput.addTextChangedListener(textWatcher);
        LayoutInflater inflater = this.getLayoutInflater();

        View view = inflater.inflate(R.layout.options, null);
        accountList = (ListView) view.findViewById(R.id.list);
        accountAdapter = new AccountListAdapter(this, handler, users);
        accountList.setAdapter(accountAdapter);
        // A focusable popup as wide as the parent layout; giving it a background drawable together
        // with outside-touchable lets touches outside dismiss it.
        accountPopup = new PopupWindow(view, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        accountPopup.setOutsideTouchable(true);
        accountPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    protected void showAccountPopup() {
        // Opens below the parent layout, shifted up 3 pixels.
        accountPopup.showAsDropDown(parentLayout, 0, -3);
    }

    private void onLoginResponse(String response) {
        progressDialog.dismiss();
        if (!NetworkChecker.checkNetworkAndToast(response, true)) {
            try {
                // A reply that parses as JSON carries only a message, which is toasted, and the
                // attempt ends there.
                JSONObject respObj = new JSONObject(response);
                String retMsg = respObj.getString("retMsg");
                Toast.makeText(this, retMsg, Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                // a response that is not JSON is the session of a successful login
                e.getMessage();
                // The session is stored under sessionIdKey before the profile request is sent.
                sessionId = response;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PrefKeys.sessionIdKey, sessionId);
                editor.apply();

                new VipInfoTask().execute();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        switch (msg.what) {
            // What 1 comes from the account adapter, which was given this handler; selIndex
            // indexes the same users list the adapter was built with. Resetting firstInput lets
            // the next manual account edit clear the chosen password again. Returning false also
            // lets the Handler's own handleMessage run.
            case 1:
                int selectedIndex = bundle.getInt("selIndex");
                mobileInput.setText(users.get(selectedIndex).getAccount());
                passwordInput.setText(users.get(selectedIndex).getPassword());
                firstInput = true;
                dismissPopup();
                break;
        }
        return false;
    }


    private List<User> readSavedUsers() {
        List<User> list = new ArrayList<User>();
        String usersJSON = prefs.getString(PrefKeys.userJsonKey, "");
        list = UserListStore.parseUserList(usersJSON);
        return list;
    }

    /**
     * Returns the password of the last saved entry whose account matches, or an empty string when
     * none matches or nothing is stored.
     */
    private String findSavedPassword(String mobile) {
        String password = "";
        List<User> list = new ArrayList<User>();
        String usersJSON = prefs.getString(PrefKeys.userJsonKey, "");
        list = UserListStore.parseUserList(usersJSON);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAccount().equals(mobile)) {
                password = list.get(i).getPassword();
            }
        }
        return password;
    }

    private void dismissPopup() {
        accountPopup.dismiss();
    }

    public void loadAvatar(String url, final Drawable defaultImage) {

        // Skips a null or empty URL and the bare base URL.
        if (url != null && !url.equals("") && !url.equals(ApiUrls.baseUrl())) {
            String cacheKey = url.replaceAll("[^\\w]", "");
            Bitmap bitmap = imageLoader.getCachedBitmap(cacheKey);
            // A cached bitmap is written to the avatar store under the current account at once.
            // Otherwise the loader may return a bitmap right away or later through the callback,
            // and both paths save it.
            if (bitmap != null) {
                try {
                    AvatarCache.saveAvatar(LoginActivity.this.account, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                bitmap = imageLoader.loadImage(url, new ImageLoader.ImageCallback() {

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, String path) {
                        if (bitmap != null) {
                            try {
                                AvatarCache.saveAvatar(account, bitmap);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                if (bitmap != null) {
                    try {
                        AvatarCache.saveAvatar(account, bitmap);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    private class VipInfoTask extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
        }

        protected String doInBackground(Void... params) {
            // Posts an empty JSON object; no fields are sent.
            return HttpClientUtil.postRequest("{}", "VIP_INFO");
        }

        protected void onPostExecute(String response) {
            handleVipInfo(response);
        }

        private void handleVipInfo(String response) {
            try {
                JSONObject respObj = new JSONObject(response);
                int status = respObj.getInt("retStatus");
                respObj.getString("retMsg");

                // A nonzero status resets the stored session id to an empty string and keeps the
                // activity open.
                if (status != 0) {
                    // 清理session信息
                    sessionId = "";
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(PrefKeys.sessionIdKey, sessionId);
                    editor.apply();
                } else {
                    JSONObject contentObj = respObj.getJSONObject("content");
                    String headUrl = contentObj.getString("headUrl");
                    loadAvatar(headUrl, getResources().getDrawable(R.drawable.user_img));
                    String nickName = contentObj.getString("nickName");
                    List<User> updatedUsers = new ArrayList<User>();
                    String usersJSON = prefs.getString(PrefKeys.userJsonKey, "");
                    String account = mobileInput.getText().toString().trim();
                    List<User> savedUsers = readSavedUsers();
                    // A shorter list after removing the account is taken to mean the account is
                    // already saved, so that entry is updated in place; otherwise a new entry is
                    // appended. Either way every other entry loses the current mark.
                    if (UserListStore.removeByAccount(savedUsers, account).size() < savedUsers.size()) {
                        updatedUsers = UserListStore.parseUserList(usersJSON);
                        for (int i = 0; i < updatedUsers.size(); i++) {
                            User user = updatedUsers.get(i);
                            user.setIscur(false);
                            if (user.getAccount().equals(account)) {
                                user.setNickName(nickName);
                                user.setIscur(true);
                                // The saved password is the value sent, hashed or reused, and is
                                // kept only when the box is checked; otherwise an empty string is
                                // saved.
                                if (savePasswordBox.isChecked()) {
                                    user.setPassword(password);
                                } else {
                                    user.setPassword("");
                                }
                            }

                        }
                    } else {
                        updatedUsers = UserListStore.parseUserList(usersJSON);
                        for (int i = 0; i < updatedUsers.size(); i++) {
                            User user = updatedUsers.get(i);
                            user.setIscur(false);
                        }
                        User user = new User();
                        user.setAccount(mobileInput.getText().toString().trim());
                        user.setNickName(nickName);
                        if (savePasswordBox.isChecked()) {
                            user.setPassword(password);
                        } else {
                            user.setPassword("");
                        }
                        user.setIscur(true);
                        updatedUsers.add(user);
                    }
                    // The serialized list replaces the stored JSON in a single write.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(PrefKeys.userJsonKey, UserListStore.serializeUsers(updatedUsers));
                    editor.apply();

                    progressDialog.dismiss();
                    // The target screen is started from the finishing activity, so back navigation
                    // from it skips the login screen.
                    finish();
                    if (formExtra != null) {
                        Intent intent = intentFor(formExtra);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    private class LoginTask extends AsyncTask<Void, Void, String> {


        /**
         * Runs on the UI thread when the task is created. If the typed password equals the one
         * saved for this account, it is already the stored hash and is sent unchanged; otherwise
         * the typed text is hashed. Example: a prefilled saved value matches and is sent as is,
         * while typing "secret" sends the MD5 of "secret". With no saved entry the lookup gives
         * "", which never equals the non-empty input, so the typed text is always hashed.
         */
        public LoginTask() {
            account = mobileInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            String passwordInMD5 = findSavedPassword(account);
            if (!passwordInMD5.equals(password)) {
                password = Md5Util.md5Hash(passwordInput.getText().toString().trim());
            }
        }

        protected void onPreExecute() {
            progressDialog = new CustomProgressDialog(LoginActivity.this,
                    getString(R.string.str_tip_logging_in));
            progressDialog.show();
        }

        protected String doInBackground(Void... params) {
            // Returns early if the task was cancelled before the work began.
            if (isCancelled()) {
                return null;
            }
            try {
                // Form-encoded body with URL-encoded credentials, the api auth type and the
                // remember-me flag.
                String body = "j_username=" + URLEncoder.encode(account, "UTF-8") +
                        "&j_password=" + URLEncoder.encode(password, "UTF-8") +
                        "&auth_type=api&_spring_security_remember_me=true";
                String response = HttpClientUtil.login(body);
                // Reports the account to the analytics service after the login request returns.
                MANServiceProvider.getService().getMANAnalytics().updateUserAccount(account, "userid");
                return response;
            } catch (Exception e) {
                // Any failure is returned as its text instead of being thrown, so onPostExecute
                // always receives a string.
                return e.toString();
            }
        }

        protected void onPostExecute(String response) {
            if (!isCancelled()) {
                onLoginResponse(response);
            }
        }
    }

    /**
     * Maps the FORM value to a target activity; any other value yields null, which the caller
     * skips.
     */
    Intent intentFor(String formExtra) {
        Intent intent = null;
        switch (formExtra) {
            case "OrderFragmentActivity":
                intent = new Intent(LoginActivity.this, OrderFragmentActivity.class);
                break;
            case "UserSetting":
                intent = new Intent(LoginActivity.this, UserSetting.class);
                break;
            case "MallActivity":
                intent = new Intent(LoginActivity.this, MallActivity.class);
        }
        return intent;
    }

}
