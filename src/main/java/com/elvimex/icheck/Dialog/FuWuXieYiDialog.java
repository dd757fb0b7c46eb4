/*
 * Shows the service agreement's title and remark from a ContentBean and keeps the user from going
 * on until they answer. The exit button quits through MainApplication.exitApp. The read button
 * closes the dialog and opens XieyiActivity for a result, passing it the bean. Cancelling with the
 * back key finishes the host activity, and taps outside the dialog are ignored.
 */
package com.elvimex.icheck.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elvimex.icheck.MainApplication;
import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.XieYiResponse;
import com.elvimex.icheck.other.XieyiActivity;

/**
 * 用户协议书的弹窗
 */
public class FuWuXieYiDialog extends Dialog {

    private Activity mContext;
    private TextView tvtuichu;
    private TextView tvyuedu;
    private  TextView tvremark;
    private TextView tvtitle;
    private XieYiResponse.ContentBean mContentBean;

    public FuWuXieYiDialog(Activity context, XieYiResponse.ContentBean contentBean) {
        super(context);
        mContext = context;
        mContentBean = contentBean;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps no longer cancel, so only the buttons or the back key can close the dialog.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {//点击物理返回键后
                // The host activity closes with the dialog, so the user cannot continue past it
                // without choosing.
                mContext.finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuwuxiayi);
        tvtuichu = (TextView) findViewById(R.id.tv_tuichu);
        tvyuedu = (TextView) findViewById(R.id.tv_yuedu);
        tvremark= (TextView) findViewById(R.id.tv_remark);
        tvtitle = (TextView) findViewById(R.id.tv_title);
        tvtitle.setText(mContentBean.getTitle());
        tvremark.setText(mContentBean.getRemark());
        tvtuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.exitApp();
            }
        });
        tvyuedu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener, so the host activity stays open while
                // the agreement screen is shown.
                dismiss();
                Intent intent = new Intent(mContext, XieyiActivity.class);
                Bundle bundle = new Bundle();
                // The bean must be Serializable. The receiver has to unpack it from the nested
                // Bundle stored under "bundle", using the key "Cb".
                bundle.putSerializable("Cb", mContentBean);//协议内容
                intent.putExtra("bundle", bundle);
                // Request code 5 is the value the host's onActivityResult receives when this
                // screen returns.
                mContext.startActivityForResult(intent,
                        5);
            }
        });

    }
}
