/*
 * Lists the accounts saved on the device and lets the user switch between them by logging in
 * again. The account list is stored as JSON in shared preferences. refreshList, handleLoginResult,
 * updateNickName and loadCurrentAccount each re-read that list, change it, write it back and
 * rebuild the list view. Tapping an account runs LoginTask, whose result goes to
 * handleLoginResult; a successful login stores the session and starts UserInfoTask, which fetches
 * that account's nickname and avatar. The prefs field is first set by loadCurrentAccount in
 * onCreate, and the later handlers read it without setting it again.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.icheck.Dialog.LoadingDialog;
import com.elvimex.icheck.Dialog.LogoutConfirmDialog;
import com.elvimex.icheck.adapter.AccountAdapter;
import com.elvimex.icheck.entity.User;
import com.elvimex.icheck.util.ApiUrls;
import com.elvimex.icheck.util.AvatarCache;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.ImageLoader;
import com.elvimex.icheck.util.NetworkChecker;
import com.elvimex.icheck.util.PrefKeys;
import com.elvimex.icheck.util.UserListStore;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManagement extends Activity {

    private LinearLayout addAccountLayout;
    public AccountAdapter accountAdapter ;
    private ListView accountList;
    TextView menuHeader;
    private LinearLayout exitLayout;
    List<User> users;
    SharedPreferences prefs;
    TextView titleHeader;
    LinearLayout backLayout;
    /**
     * Toggle for the header button: true means the next tap enters edit mode, false means the next
     * tap leaves it.
     */
    Boolean startsEditing=true;
    /**
     * Created in LoginTask.onPreExecute and dismissed in finishLogin, so it spans one login
     * request.
     */
    private LoadingDialog loadingDialog;
    /**
     * Used by saveHeadImage to look up an avatar in the cache or download it.
     */
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_management);
        imageLoader = new ImageLoader(this);
        menuHeader = (TextView) findViewById(R.id.tv_menu_header);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        titleHeader = (TextView) findViewById(R.id.tv_title_header);
        exitLayout = (LinearLayout) findViewById(R.id.ll_exitacc);
        // Runs before any listener is set, and it also sets prefs, which the login and user-info
        // handlers read later.
        loadCurrentAccount();//加载当前账号
        menuHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap enters edit mode, where items lose their click handler; the next
                // tap leaves it, and the two alternate from then on.
                if(startsEditing){
                    refreshList(true);
                    startsEditing=false;
                }else{
                    refreshList(false);
                    startsEditing=true;
                }
            }
        });
        //退出
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutConfirmDialog logoutConfirmDialog = new LogoutConfirmDialog();
                logoutConfirmDialog.show(getFragmentManager(), "");
            }
        });
        titleHeader.setText(R.string.str_accountmag);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addAccountLayout = (LinearLayout) findViewById(R.id.ll_addaccount);
        addAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountManagement.this,LoginActivity.class);//跳转登录界面
                startActivity(intent);
            }
        });
    }
    /**
     * Rebuilds the whole screen from the stored account list: the header button, the exit row,
     * item click handling and the adapter. It is called with false on resume and after each login
     * or nickname update, and with true only from the header button.
     */
    public void refreshList(final Boolean editMode){
        prefs = getSharedPreferences(PrefKeys.prefsLoginInfo, Context.MODE_PRIVATE);
        users = new ArrayList<User>();
        String userJsonStr = prefs.getString(PrefKeys.userJsonKey,"");//取存在本地的对象列表
        users = UserListStore.parseUserList(userJsonStr);//转成list列表
        // The edit button appears only when at least one account is stored, and its label names
        // the action the next tap will take.
        if (users.size()>0){menuHeader.setVisibility(View.VISIBLE);if (editMode){menuHeader.setText(getString(R.string.str_exit_edit));}else{menuHeader.setText(getString(R.string.str_edit));}}else{menuHeader.setVisibility(View.GONE);}//按钮
        // The exit row is shown as soon as a current account is found and ends hidden if none is
        // current. With an empty list the loop never runs, so the row keeps its previous
        // visibility.
        for(int i =0;i<users.size();i++){
            if(users.get(i).getIscur()){
                exitLayout.setVisibility(View.VISIBLE);
                break;//存在当前用户，显示程序退出TextView
            }else{
                exitLayout.setVisibility(View.GONE);//不显示程序退出TextView
            }
        }

        accountList = (ListView) findViewById(R.id.lv_account);
        // In edit mode, tapping an item does nothing, so the adapter's edit controls can be used
        // without starting a login.
        if(editMode){
            accountList.setOnItemClickListener(null);//取消item点击事件
        }else{
            // This check keeps a single listener installed across repeated refreshes.
            if (accountList.getOnItemClickListener()==null){
                accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The credentials are read from the tapped row's own text views, so they
                        // are whatever the adapter bound to that row.
                        TextView tv = (TextView) view.findViewById(R.id.tv_account_item);
                        TextView tvpsw = (TextView) view.findViewById(R.id.tv_psw_item);
                        String account = tv.getText().toString();//当前选中Item对应的帐号
                        String password = tvpsw.getText().toString();
                        new LoginTask().execute(account,password);//点击Item进入登录流程
                    }
                });
            }
        }
        // A new adapter is built on every refresh so it picks up both the reloaded list and the
        // edit flag.
        accountAdapter = new AccountAdapter(this,users,editMode);
        accountList.setAdapter(accountAdapter);
        accountAdapter.notifyDataSetChanged();
    }
    /**
     * Logs in with an account and password taken from the list and shows a loading dialog
     * meanwhile; the result is handled on the UI thread by handleLoginResult.
     */
    private class LoginTask extends AsyncTask<String, Void, AccountResult> {
        @Override
        protected void onPreExecute() {
            loadingDialog = new LoadingDialog();
            loadingDialog.showLoading(AccountManagement.this);
        }

        @Override
        protected AccountResult doInBackground(String... params) {
            return login(params);
        }
        /**
         * Builds a form-encoded body with both values UTF-8 URL-encoded, so for example "a b"
         * becomes "a+b". If encoding or the request throws, the returned result has neither an
         * account nor a response set.
         */
        protected AccountResult login(String... params) {
                String account = params[0];
                String password = params[1];
                AccountResult accountResult = new AccountResult();
                try {
                    String postData = "j_username=" + URLEncoder.encode(account, "UTF-8") + "&j_password=" + URLEncoder.encode(password, "UTF-8") + "&auth_type=api&_spring_security_remember_me=true";

                    String response = HttpClientUtil.login(postData);
                    accountResult.setAccount(account);
                    accountResult.setResponse(response);
                } catch (Exception e) {

                }
            return accountResult;

        }

        @Override
        protected void onPostExecute(AccountResult result) {
            finishLogin(result);
        }
        protected void finishLogin(AccountResult result) {
            loadingDialog.dismissLoading();//隐藏转圈
            handleLoginResult(result);
        }
    }

    /**
     * The response is parsed only when NetworkChecker returns false for it. A JSON reply carries
     * retStatus and retMsg, and the message is toasted every time. A reply that does not parse
     * into such an object ends in the catch branch and is treated there as a successful login.
     */
    private void handleLoginResult(AccountResult result){
        if (!NetworkChecker.checkNetworkAndToast(result.getResponse(), true)) {
            try {
                JSONObject jsonObject = new JSONObject(result.getResponse());
                int retStatus = jsonObject.getInt("retStatus");
                String retMsg = jsonObject.getString("retMsg");

                Toast.makeText(AccountManagement.this, retMsg, Toast.LENGTH_LONG).show();

                // For retStatus 2003, the login screen is opened with the account passed as the
                // "account" extra, and that account is marked current in the stored list.
                if (retStatus == 2003) {
                    Intent intent = new Intent(AccountManagement.this,LoginActivity.class);
                    intent.putExtra("account",result.getAccount());
                    startActivity(intent);

                    users = new ArrayList<User>();
                    String userJsonStr = prefs.getString(PrefKeys.userJsonKey, "");//取存在本地的对象列表
                    users = UserListStore.parseUserList(userJsonStr);//转成list列表
                    users = UserListStore.markCurrentUser(users,result.getAccount());//设置当前用户
                    SharedPreferences.Editor editor = prefs.edit();
                    String usrJson = UserListStore.serializeUsers(users);
                    editor.putString(PrefKeys.userJsonKey, usrJson);
                    editor.apply();
                }

            } catch (JSONException e) {//json解析失败，说明登录成功
                // The stored list is re-read so that the current flag is set on exactly the
                // matching account and cleared on all the others.
                users = new ArrayList<User>();
                String userJsonStr = prefs.getString(PrefKeys.userJsonKey, "");//取存在本地的对象列表
                users = UserListStore.parseUserList(userJsonStr);//转成list列表
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).getAccount().equals(result.getAccount())) {
                        users.get(i).setIscur(true);//对比当前帐号和保存在本地的帐号列表对比，当对上时当前人置true
                    } else {
                        users.get(i).setIscur(false);
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    String usrJson = UserListStore.serializeUsers(users);
                    editor.putString(PrefKeys.userJsonKey, usrJson);
                    editor.apply();
                }
                // The raw response body is kept as the session id under sessionIdKey. refreshList
                // then redraws the list with the new current account, and UserInfoTask fetches
                // that account's profile.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PrefKeys.sessionIdKey, result.getResponse());
                editor.apply();
                refreshList(false);//刷新出视图
                new UserInfoTask().execute(result.getAccount());//获取用户信息
            }
        }
    }
    /**
     * Fetches profile data for one account and, when retStatus is 0, stores its nickname and
     * avatar. The account string travels in AccountResult so the reply can be matched to a stored
     * entry.
     */
    private class UserInfoTask extends AsyncTask<String, Void, AccountResult> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected AccountResult doInBackground(String... params) {
            return fetchVipInfo(params);
        }

        @Override
        protected void onPostExecute(AccountResult result) {
            handleResult(result);
        }

        protected AccountResult fetchVipInfo(String... params) {
                String account = params[0];
                JSONObject req = new JSONObject();
                try {
                    req.put("", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String postData = req.toString();
                // The request type "VIP_INFO" is passed to HttpClientUtil.postRequest together
                // with the body; the account itself is not part of the body.
                String response = HttpClientUtil.postRequest(postData, "VIP_INFO");
                AccountResult accountResult = new AccountResult();
                accountResult.setResponse(response);
                accountResult.setAccount(account);
                return accountResult;

        }
        protected void handleResult(AccountResult result) {
            updateNickName(result);
        }

        private void updateNickName(AccountResult result) {

            try {
                // A response that is not valid JSON, or that lacks retStatus, retMsg, content,
                // nickName or headUrl, ends in the catch and leaves the stored list unchanged.
                JSONObject jsonObject = new JSONObject(result.getResponse());
                int retStatus = jsonObject.getInt("retStatus");
                String retMsg = jsonObject.getString("retMsg");

                if (retStatus == 0) {
                    JSONObject content = jsonObject.getJSONObject("content");
                    String nickName = content.getString("nickName");

                    //下载头像文件


                    //保存文件
                    saveHeadImage(content.getString("headUrl"),getResources().getDrawable(R.drawable.user_img),result.getAccount());

                    // The avatar save starts before the list is updated. When headUrl has to be
                    // downloaded, that save finishes later, independently of the list refresh
                    // below.
                    users = new ArrayList<User>();
                    String userJsonStr = prefs.getString(PrefKeys.userJsonKey, "");//取存在本地的对象列表
                    users = UserListStore.parseUserList(userJsonStr);//转成list列表
                    for (int i = 0; i < users.size(); i++) {

                        // Only the entry whose account equals the requested one gets the nickname;
                        // the list is then written back and the view refreshed.
                        if (users.get(i).getAccount().equals(result.getAccount())) {
                            users.get(i).setNickName(nickName);//对比当前帐号和保存在本地的帐号列表对比，当对上时设置昵称
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        String usrJson = UserListStore.serializeUsers(users);
                        editor.putString(PrefKeys.userJsonKey, usrJson);
                        editor.apply();
                        refreshList(false);//刷新出视图
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



    }
    //重写
    @Override
    protected void onResume(){

        super.onResume();
        // On returning to this screen, the list is redrawn in normal mode with whatever has been
        // stored in the meantime.
        refreshList(false);
    }

    /**
     * Pairs the account a request was made for with the raw response text, so the callbacks know
     * which stored entry to update.
     */
    class AccountResult {
        String account;
        String response;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getResponse() {
            return response;
        }

        public void setResponse(String response) {
            this.response = response;
        }
    }
    /**
     * Writes an avatar bitmap for the account through AvatarCache. With no usable URL the default
     * drawable is saved; otherwise the image loader's cache is tried first, and a download starts
     * only on a cache miss.
     */
    public void saveHeadImage(String url, final Drawable headImg, final String account){

        // An empty URL, or one equal to ApiUrls.baseUrl(), is treated as having no avatar.
        if (url == null || url.equals("") || url.equals(ApiUrls.baseUrl())) {//不存在头像地址，拿本地默认头像
            final Bitmap bitmap= ((BitmapDrawable)headImg).getBitmap();//取默认头像
            if(bitmap!=null){
                try {
                    AvatarCache.saveAvatar(account,bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            String cacheKey = url.replaceAll("[^\\w]", "");//去除特殊字符
            Bitmap bitmap = imageLoader.getCachedBitmap(cacheKey);//先从缓存找
            if (bitmap!=null){
                try {
                    AvatarCache.saveAvatar(account,bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                // The callback runs after the download, so the file may be written after this
                // method has returned; a null bitmap is skipped.
                imageLoader.loadImage(url, new ImageLoader.ImageCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, String url) {
                        if (bitmap != null) {
                            try {
                                AvatarCache.saveAvatar(account,bitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * Hides the exit row and the header button together.
     */
    public void hideControls(){
        exitLayout.setVisibility(View.GONE);
        menuHeader.setVisibility(View.GONE);
    }

    /**
     * Loads the stored list at startup, shows the exit row if some account is current and starts a
     * profile fetch for each current account. It never hides the row, so when no account is
     * current the layout's own visibility applies.
     */
    public void loadCurrentAccount(){
        prefs = getSharedPreferences(PrefKeys.prefsLoginInfo, Context.MODE_PRIVATE);
        users = new ArrayList<User>();
        String userJsonStr = prefs.getString(PrefKeys.userJsonKey,"");//取存在本地的对象列表
        users = UserListStore.parseUserList(userJsonStr);//转成list列表
        for(int i =0;i<users.size();i++){
            if(users.get(i).getIscur()){
                exitLayout.setVisibility(View.VISIBLE);
                new UserInfoTask().execute(users.get(i).getAccount());//获取用户信息
            }
        }
    }


}
