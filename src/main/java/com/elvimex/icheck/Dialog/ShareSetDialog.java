/*
 * Runs a share-settings dialog in one of two modes, chosen by which constructor built it. With
 * existing share info and no detectSecId, it shows that share's start time, end time and password,
 * and its button reshares the stored link. With a detectSecId, it shows a random five-digit
 * password, fetches the validity options for the spinner, and only then arms the button. That
 * button posts the share request, opens the share sheet on success and asks the activity to
 * refresh. Both requests keep their subscriptions in compositeDisposable, which dismiss() clears.
 */
package com.elvimex.icheck.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.elvimex.icheck.HealthAppraisalActivity;
import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.ANALYSIS_DETECT_SHARE_C2C;
import com.elvimex.icheck.entity.BASE_SHARE_VILIDITY;
import com.elvimex.icheck.entity.Body;
import com.elvimex.icheck.entity.Diagnosis;
import com.elvimex.icheck.util.ApiClient2;
import com.elvimex.icheck.util.DateUtil;
import com.elvimex.icheck.util.NetworkChecker;
import com.elvimex.icheck.util.ShareHelper;
import com.elvimex.icheck.util.UrlParams;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.security.SecureRandom;

public class ShareSetDialog extends Dialog {
    /**
     * Typed as the concrete activity because handleShareResponse calls its refreshShareState after
     * every share response.
     */
    HealthAppraisalActivity mContext;
    CompositeDisposable compositeDisposable = new CompositeDisposable();
    private Spinner ShareSpinner;
    private TextView tv_sharePsw, tv_share_btn, tv_share_StartTime, tv_share_EndTime;
    private CheckBox cb_share;
    /**
     * Set by displayResponse; each spinner position indexes into its content list, so it must be
     * loaded before a selection is read.
     */
    private BASE_SHARE_VILIDITY base_share_vilidity;
    private String validityCode;//有效共享期限编码
    private String detectSecId;
    private LinearLayout ll_shared, ll_unshare;
    /**
     * Null means public access, and postShare then leaves out sharePwd.
     */
    private String password;
    private Diagnosis.ContentBean.C2cShareInfoBean c2cShareInfoBean;


    //显示已分享的信息
    public ShareSetDialog(HealthAppraisalActivity context, Diagnosis.ContentBean.C2cShareInfoBean c2cShareInfoBean) {
        super(context);
        this.mContext = context;
        this.c2cShareInfoBean = c2cShareInfoBean;
        // Android requires requestWindowFeature to run before setContentView in onCreate, so it is
        // done here.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    //设置新的分享
    public ShareSetDialog(HealthAppraisalActivity context, String detectSecId) {
        super(context);
        this.mContext = context;
        this.detectSecId = detectSecId;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shareset);

        tv_sharePsw = findViewById(R.id.tv_sharePsw);
        ShareSpinner = findViewById(R.id.ShareSpinner);
        cb_share = findViewById(R.id.cb_share);
        tv_share_btn = findViewById(R.id.tv_share_btn);
        ll_unshare = findViewById(R.id.ll_unshare);
        ll_shared = findViewById(R.id.ll_shared);
        tv_share_StartTime = findViewById(R.id.tv_share_StartTime);
        tv_share_EndTime = findViewById(R.id.tv_share_EndTime);


        if (detectSecId == null) {//显示已分享的

            // If c2cShareInfoBean is also null, neither layout is touched and the button gets no
            // listener.
            if (c2cShareInfoBean != null) {
                ll_shared.setVisibility(View.VISIBLE);
                ll_unshare.setVisibility(View.GONE);
                //显示分享的时间与时效
                tv_share_StartTime.setText(DateUtil.format(c2cShareInfoBean.getCreateTime(), "yyyy-MM-dd HH:mm"));
                // A null end time is shown as the permanent-validity label rather than a date.
                if (c2cShareInfoBean.getEndTime() == null) {
                    tv_share_EndTime.setText("永久有效");
                } else {
                    tv_share_EndTime.setText(DateUtil.format(c2cShareInfoBean.getEndTime(), "yyyy-MM-dd HH:mm"));
                }
                // An empty stored password is shown as the public-access label instead of a blank.
                if (c2cShareInfoBean.getSharePwd().isEmpty()) {
                    tv_sharePsw.setText("公开访问");
                } else {
                    tv_sharePsw.setText(c2cShareInfoBean.getSharePwd());
                }

                tv_share_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the share sheet opens, so the sheet is not
                        // shown under it.
                        ShareSetDialog.this.dismiss();
                        ShareHelper.share(mContext, c2cShareInfoBean.getShareTitle(),
                                UrlParams.build(c2cShareInfoBean.getShareUrl()),
                                c2cShareInfoBean.getShareBrief(),
                                c2cShareInfoBean.getShareImageUrl(),
                                false);
                    }
                });
            }


        } else {//显示未分享的

            ll_shared.setVisibility(View.GONE);
            ll_unshare.setVisibility(View.VISIBLE);


            ShareSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter array is built from getContent() in the same order, so position
                    // 2 reads the validity code of content item 2.
                    validityCode = base_share_vilidity.getContent().get(position).getValidityCode();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            //随机生成五位数字密码
            password = getRandomString(5);
            tv_sharePsw.setText(password);
            cb_share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Checking again always makes a fresh code; unchecking sets password to null
                    // so postShare leaves out sharePwd.
                    if (cb_share.isChecked()) {

                        password = getRandomString(5);
                        tv_sharePsw.setText(password);

                    } else {
                        tv_sharePsw.setText("公开访问");
                        password = null;
                    }

                }
            });

            // Sends an empty data body to fetch the list of validity options.
            Single<String> validityRequest = ApiClient2.request(new Body().SetDataAndtoString(""), "BASE_SHARE_VILIDITY");

            validityRequest.subscribe(new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Keeping the subscription lets dismiss() drop a fetch that is still pending.
                    compositeDisposable.add(d);
                }

                @Override
                public void onSuccess(String response) {
                    displayResponse(response);
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }

    }

    private void displayResponse(String response) {
        // A true result means the response was unusable; a toast has been shown, and the spinner
        // and button stay unset.
        if (NetworkChecker.checkNetworkAndToast(response, true)) return;
        Gson gson = new Gson();
        base_share_vilidity = gson.fromJson(response, BASE_SHARE_VILIDITY.class);


        // Only status 0 fills the spinner and arms the share button.
        if (base_share_vilidity.getRetStatus() == 0) {
            String[] arr = new String[base_share_vilidity.getContent().size()];
            for (int i = 0; i < base_share_vilidity.getContent().size(); i++) {
                arr[i] = base_share_vilidity.getContent().get(i).getValidityName();

            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item_style, arr);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
            ShareSpinner.setAdapter(adapter);

            tv_share_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // dismiss() runs first, and its clear() has already finished when postShare
                    // subscribes. The share request is therefore not cancelled by closing the
                    // dialog.
                    ShareSetDialog.this.dismiss();
                    postShare();
                }
            });
        }
    }

    /**
     * 参数化生成随机数字
     *
     * @param length
     */
    public static String getRandomString(int length) {
        String str = "0123456789"; //可选字符
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(10);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }


    //参数传递
    private void postShare() {
        Body body = new Body();
        JsonObject content = new JsonObject();
        content.addProperty("detectSecId", detectSecId);
        // validityCode holds the code from the last spinner selection.
        content.addProperty("validityCode", validityCode);
        if (password != null) {
            content.addProperty("sharePwd", password);
        }
        Single<String> shareRequest = ApiClient2.request(body.SetDataAndtoString(content), "ANALYSIS_DETECT_SHARE_C2C");
        shareRequest.subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);

            }

            @Override
            public void onSuccess(String response) {
                handleShareResponse(response);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void handleShareResponse(String response) {
        // A failed request answers "": the network message is shown and nothing is shared.
        if (NetworkChecker.checkNetworkAndToast(response, true)) return;
        Gson gson = new Gson();
        // The refusal path below relies on detectSecId, because a failed status may carry no
        // content.
        ANALYSIS_DETECT_SHARE_C2C analysis_detect_share_c2c = gson.fromJson(response, ANALYSIS_DETECT_SHARE_C2C.class);
        if ((analysis_detect_share_c2c.getRetStatus() == 0)) {

            ShareHelper.share(mContext, analysis_detect_share_c2c.getContent().getC2cShareInfo().getShareTitle(),
                    UrlParams.build(analysis_detect_share_c2c.getContent().getC2cShareInfo().getShareUrl()),
                    analysis_detect_share_c2c.getContent().getC2cShareInfo().getShareBrief(),
                    analysis_detect_share_c2c.getContent().getC2cShareInfo().getShareImageUrl(),
                    false);
        }

        // The activity refresh runs for any status, after the share sheet was started. A refusal
        // may carry no content, so the record's own detectSecId is passed.
        mContext.refreshShareState(detectSecId);

    }

    @Override
    public void dismiss() {
        // clear() disposes the pending subscriptions but keeps the container usable, so later
        // additions are still accepted.
        super.dismiss();
        compositeDisposable.clear();
    }
}
