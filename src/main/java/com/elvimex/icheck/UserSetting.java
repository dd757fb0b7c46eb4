/*
 * Shows and edits the signed-in member's profile (nickname, sex, birthday, phone and avatar), with
 * links to address management, feedback and password change. On creation VipInfoLoadTask fetches
 * VIP_INFO, and showUserInfo fills the labels. Every edit puts a small JSON object into
 * pendingJson and runs VipInfoModifyTask; a successful result triggers a silent reload, so the
 * labels are refreshed from the server rather than from local input. Nickname and sex are edited
 * in place by swapping a label for an editor or radio group, and taps elsewhere or focus changes
 * close those editors. Birthday and avatar results come back through onActivityResult.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.icheck.Dialog.CustomProgressDialog;
import com.elvimex.icheck.addr.AddressManagementActivity;
import com.elvimex.icheck.entity.EditPhone;
import com.elvimex.icheck.other.CropPictureActivity;
import com.elvimex.icheck.other.YearActity;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.ImageLoader;
import com.elvimex.icheck.util.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetting extends Activity {
    /**
     * Holds the most recently created screen and is cleared in onDestroy only if it still refers
     * to this object, so destroying an older instance never clears a newer one.
     */
    public static UserSetting instance = null;
    TextView titleText;// 标题
    LinearLayout backLayout;// 返回
    /**
     * Raw phone number from the last successful profile load; it stays null until then, which
     * makes an avatar tap reload the profile instead of opening the crop screen.
     */
    private String phone;
    LinearLayout addressLayout, feedbackLayout; // 地址管理、意见反馈
    private LinearLayout yearLayout;//出生日期
    private LinearLayout sexLayout, nameLayout, headLayout;// 性别，名字，头像布局
    private EditText nameEdit;//名称编辑文本
    private TextView nameText, sexText, phoneText, birthdayText, saveNameText;
    private RadioGroup sexGroup; // 性别
    private RadioButton manRadio, womanRadio; // 男和女Button
    private ImageView headImage;
    private ImageLoader avatarLoader;
    /**
     * Request body for the next VipInfoModifyTask; each edit overwrites it just before execute(),
     * and the task reads it only in its background step.
     */
    private String pendingJson; // 需要修改的内容
    private LinearLayout rootLayout;
    private LinearLayout editPswLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_setting);
        avatarLoader = new ImageLoader(this);
        instance = this;

        rootLayout = (LinearLayout) findViewById(R.id.ll_all_user);
        backLayout = (LinearLayout) findViewById(R.id.ll_title_back); // 返回
        titleText = (TextView) findViewById(R.id.tv_title_header);
        titleText.setText(R.string.str_persset);
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserSetting.this.finish();

            }
        });

        yearLayout = (LinearLayout) findViewById(R.id.ll_year_user);
        nameLayout = (LinearLayout) findViewById(R.id.ll_name_user);
        sexLayout = (LinearLayout) findViewById(R.id.ll_sex_user);
        headLayout = (LinearLayout) findViewById(R.id.ll_userhead_user);
        nameEdit = (EditText) findViewById(R.id.et_username_user);
        saveNameText = (TextView) findViewById(R.id.tv_savename_user);

        // The nickname editor and its save button start hidden; nameLayout swaps them in place of
        // nameText.
        nameEdit.setVisibility(View.GONE);
        saveNameText.setVisibility(View.GONE);

        headImage = (ImageView) findViewById(R.id.iv_head_user);
        nameText = (TextView) findViewById(R.id.tv_name_user);
        sexText = (TextView) findViewById(R.id.tv_sex_user);
        phoneText = (TextView) findViewById(R.id.tv_phone_user);
        birthdayText = (TextView) findViewById(R.id.tv_birthday_user);
        sexGroup = (RadioGroup) findViewById(R.id.radioGroup_user);
        manRadio = (RadioButton) findViewById(R.id.radioGroupButtonMan);
        womanRadio = (RadioButton) findViewById(R.id.radioGroupButtonWoman);
        // Only a tap on a radio button sends an update; the setChecked calls in the sex row
        // listener do not fire click listeners, so preselecting the current value sends nothing.
        // "1" is the code showUserInfo maps to the male label.
        manRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manRadio.isChecked()) {
                    sexGroup.setVisibility(View.GONE);
                    sexText.setVisibility(View.VISIBLE);
                    JSONObject userJson = new JSONObject();
                    try {
                        userJson.put("sex", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pendingJson = userJson.toString();
                    new VipInfoModifyTask().execute();
                }
            }
        });
        womanRadio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (womanRadio.isChecked()) {
                    sexGroup.setVisibility(View.GONE);
                    sexText.setVisibility(View.VISIBLE);
                    JSONObject userJson = new JSONObject();
                    try {
                        // "2" is the code showUserInfo maps to the female label.
                        userJson.put("sex", "2");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pendingJson = userJson.toString();
                    new VipInfoModifyTask().execute();
                }
            }
        });
        /*
         * 选择出生日期
         */
        yearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing focus fires the nameEdit focus listener, which throws away any
                // half-typed nickname before another screen opens.
                nameEdit.clearFocus();
                hideSexGroup();
                Intent intent = new Intent(UserSetting.this,
                        YearActity.class);
                // The result is handled in onActivityResult, which looks only at resultCode;
                // request code 0 is not checked there.
                UserSetting.this.startActivityForResult(intent, 0);
            }
        });
        addressLayout = (LinearLayout) findViewById(R.id.ll_user_addmag); // 地址管理
        addressLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.clearFocus();
                hideSexGroup();
                Intent intent = new Intent(UserSetting.this,
                        AddressManagementActivity.class);
                UserSetting.this.startActivity(intent);
            }
        });

        feedbackLayout = (LinearLayout) findViewById(R.id.ll_user_feedback); // 意见反馈
        feedbackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.clearFocus();
                hideSexGroup();
                Intent intent = new Intent(UserSetting.this,
                        FeedBackActivity.class);
                UserSetting.this.startActivity(intent);
            }
        });

        /**
         * 修改登录密码
         */
        editPswLayout = (LinearLayout) findViewById(R.id.ll_editpsw);
        editPswLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.clearFocus();
                hideSexGroup();
                Intent intent = new Intent(UserSetting.this,
                        EditPassword.class);
                UserSetting.this.startActivity(intent);
            }
        });

        nameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSexGroup();
                // The editor always opens empty. The swap happens only while the label is showing,
                // so a second tap during editing just clears the text.
                nameEdit.setText("");
                if (nameText.getVisibility() == View.VISIBLE) {
                    nameText.setVisibility(View.GONE);
                    nameEdit.setVisibility(View.VISIBLE);
                    saveNameText.setVisibility(View.VISIBLE);
                    nameEdit.requestFocus();
                }
            }
        });

        saveNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = nameEdit.getText().toString();
                // Empty text and text longer than 10 characters are refused with a toast and the
                // editor stays open; for example "abcdefghijk" (11 chars) is refused, while
                // "abcdefghij" (10) is sent.
                if (text.equals("")) {
                    Toast.makeText(UserSetting.this,
                            R.string.str_tip_input_nickname, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (text.length() > 10) {
                        Toast.makeText(UserSetting.this,
                                R.string.str_tip_nickname_limit,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // nameText is shown again but not given the new text here; only the reload
                        // after a successful modify updates it through showUserInfo, so a rejected
                        // change leaves the old name showing.
                        nameText.setVisibility(View.VISIBLE);
                        nameEdit.setVisibility(View.GONE);
                        nameEdit.setText("");
                        saveNameText.setVisibility(View.GONE);
                        JSONObject userJson = new JSONObject();
                        try {
                            userJson.put("nickName", text);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 将昵称保存到服务器
                        pendingJson = userJson.toString();
                        new VipInfoModifyTask().execute();
                    }
                }
            }
        });

        sexLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.clearFocus();
                sexGroup.setVisibility(View.VISIBLE);

                // The radio button matching the current label is preselected; any label other than
                // the male string, including an empty one before the profile loads, selects the
                // female button.
                if (sexText.getText().toString()
                        .equals(UserSetting.this.getString(R.string.str_male))) {
                    manRadio.setChecked(true);
                } else {
                    womanRadio.setChecked(true);
                }

                sexText.setVisibility(View.GONE);
            }
        });

        headLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSexGroup();
                nameEdit.clearFocus();
                // Until a profile load has set phone, the tap only reloads the profile silently,
                // and a second tap is needed to open the crop screen.
                if (null != phone) {
                    // 启动图片裁剪Activity
                    Intent intent = new Intent(UserSetting.this,
                            CropPictureActivity.class);
                    intent.putExtra("userphone", phone);
                    UserSetting.this.startActivityForResult(intent, 2);
                } else {
                    new VipInfoLoadTask(false).execute();
                }
            }
        });

        nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Losing focus cancels the edit: the typed text is discarded and the label
                // returns, so a nickname is sent only through the save button.
                if (!hasFocus) {
                    nameText.setVisibility(View.VISIBLE);
                    nameEdit.setVisibility(View.GONE);
                    nameEdit.setText("");
                    saveNameText.setVisibility(View.GONE);
                }

            }
        });

        // Any touch on the background moves focus to the root layout, which takes focus from
        // nameEdit and closes the nickname editor through its focus listener; the sex picker is
        // closed as well. Returning false leaves the touch unconsumed.
        rootLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rootLayout.setFocusable(true);
                rootLayout.setFocusableInTouchMode(true);
                rootLayout.requestFocus();
                sexGroup.setVisibility(View.GONE);
                sexText.setVisibility(View.VISIBLE);
                return false;
            }
        });

        // 获取会员信息
        new VipInfoLoadTask(true).execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is read: 5 sends the chosen birthday as a modify request, 1 reloads the
        // profile silently, and any other code, including a cancelled result, is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        // 5: 返回了选择的出生日期
        if (resultCode == 5) {
            JSONObject yearJson = new JSONObject();
            try {
                // The "year" extra is sent unchanged as the birthday field.
                yearJson.put("birthday", data.getStringExtra("year"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pendingJson = yearJson.toString();
            new VipInfoModifyTask().execute();
        } else if (resultCode == 1) {
            new VipInfoLoadTask(false).execute();
        }

    }

    /**
     * Fills the profile labels from a VIP_INFO response, and a non-zero retStatus shows retMsg as
     * a long toast instead. Fields are read in order, and a JSONException stops at the first
     * missing one, so later labels and the phone field keep their old values. For example, without
     * birthday the phone label is set but phone stays null. A sex other than 1 or 2 leaves the sex
     * label unchanged.
     */
    private void showUserInfo(String responseJson) {
        if (NetworkChecker.checkNetworkAndToast(responseJson, true)) {
            return;
        } else {
            try {
                JSONObject responseObj = new JSONObject(responseJson);
                int status = responseObj.getInt("retStatus");
                String msgStr = responseObj.getString("retMsg");
                if (status != 0) {
                    Toast.makeText(UserSetting.this, msgStr, Toast.LENGTH_LONG)
                            .show();
                } else {
                    JSONObject jsonObject = responseObj.getJSONObject("content");
                    nameText.setText(jsonObject.getString("nickName"));
                    if (jsonObject.getInt("sex") == 1) {
                        sexText.setText(getString(R.string.str_male));
                    }
                    if (jsonObject.getInt("sex") == 2) {
                        sexText.setText(getString(R.string.str_female));
                    }
                    phoneText.setText(EditPhone.editPhone(jsonObject.getString("phone")));
                    birthdayText.setText(jsonObject.getString("birthday"));
                    phone = jsonObject.getString("phone");
                    avatarLoader.displayImage(jsonObject.getString("headUrl"),
                            headImage, getResources().getDrawable(R.drawable.user_img));

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Handles a VIP_INFO_MODIFY response. Success starts a reload without a dialog, so the screen
     * shows what the server now stores. A non-zero retStatus only shows retMsg and leaves the
     * labels as they are.
     */
    private void handleModifyResult(String responseJson) {
        if (NetworkChecker.checkNetworkAndToast(responseJson, true)) {
            return;
        } else {
            try {
                JSONObject responseObj = new JSONObject(responseJson);
                int status = responseObj.getInt("retStatus");
                String msgStr = responseObj.getString("retMsg");
                if (status != 0) {
                    Toast.makeText(UserSetting.this, msgStr, Toast.LENGTH_LONG)
                            .show();
                } else {
                    new VipInfoLoadTask(false).execute();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Closes the sex picker and restores its label, but only when the picker is open; the other
     * rows call this before their own action.
     */
    public void hideSexGroup() {
        if (sexGroup.getVisibility() == View.VISIBLE) {
            sexGroup.setVisibility(View.GONE);
            sexText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the profile through VIP_INFO, sending an empty JSON object as the body. The dialog is
     * built when the task object is constructed and, when showDialog is true, shown from the
     * constructor, so construction has to happen on the main thread. showVipInfo dismisses the
     * dialog only if it is showing, so silent reloads share the same code.
     */
    private class VipInfoLoadTask extends AsyncTask<Void, Void, String> {
        CustomProgressDialog progressDialog = new CustomProgressDialog(
                UserSetting.this, getString(R.string.str_data_handle));

        public VipInfoLoadTask(boolean showDialog) {
            if (showDialog) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpClientUtil.postRequest("{}", "VIP_INFO");
        }

        @Override
        protected void onPostExecute(String result) {
            showVipInfo(result);
        }

        protected void showVipInfo(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showUserInfo(result);
        }

    }

    /**
     * Sends pendingJson to VIP_INFO_MODIFY while a progress dialog shows, then passes the result
     * to handleModifyResult. The body is read when doInBackground runs, so it carries whatever
     * pendingJson holds at that moment.
     */
    private class VipInfoModifyTask extends AsyncTask<Void, Void, String> {
        CustomProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new CustomProgressDialog(UserSetting.this,
                    getString(R.string.str_data_handle));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpClientUtil.postRequest(pendingJson,
                    "VIP_INFO_MODIFY");
        }

        @Override
        protected void onPostExecute(String result) {
            onModifyDone(result);
        }

        protected void onModifyDone(String result) {
            progressDialog.dismiss();
            handleModifyResult(result);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

}
