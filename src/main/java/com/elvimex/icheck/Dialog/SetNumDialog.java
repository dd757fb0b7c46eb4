/*
 * Lets the user pick how many units of a good to add before the supplied intent is forwarded. The
 * good is an IntentGood read from the intent's DATA bundle. Minus and plus buttons step a count
 * shown as text, from 1 up to the good's cnt. Confirm records the count on that good and starts
 * the intent; cancel only dismisses.
 */
package com.elvimex.icheck.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.IntentGood;

/**
 *
 * 适用于添加到购物车的时候 要选择数量的窗口
 */

public class SetNumDialog extends Dialog {

    private Context mContext;
    private TextView tvgoodnamesetNum;
    private TextView tvjiansetNum;
    private TextView tvnumsetNum;
    private TextView tvjiasetNum;
    private TextView tvquxiaosetNum;
    private TextView tvquerensetNum;
    /**
     * Intent launched on confirm. It must carry a Bundle extra "DATA" that holds an IntentGood
     * under the key "IntentGood".
     */
    private Intent mIntent;

    public SetNumDialog(@NonNull Context context, Intent intent) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mIntent = intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_set_number);
        tvgoodnamesetNum = (TextView) findViewById(R.id.tv_goodname_setNum);
        tvquerensetNum = (TextView) findViewById(R.id.tv_queren_setNum);
        tvquxiaosetNum = (TextView) findViewById(R.id.tv_quxiao_setNum);
        tvjiasetNum = (TextView) findViewById(R.id.tv_jia_setNum);
        tvnumsetNum = (TextView) findViewById(R.id.tv_num_setNum);
        tvjiansetNum = (TextView) findViewById(R.id.tv_jian_setNum);
        // If the DATA extra is absent, getBundleExtra returns null and this line throws. A value
        // of another type fails the cast.
        final IntentGood intentGood = (IntentGood) mIntent.getBundleExtra("DATA").get("IntentGood");
        tvgoodnamesetNum.setText(intentGood.getName());
        // The limit is read once when the dialog is built; it is final so the click listeners can
        // capture it.
        final int maxCount = intentGood.getCnt();
        tvjiansetNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count lives only as the displayed text and is parsed back on each click.
                // Only this dialog sets that text, always to a whole number.
                int num = Integer.valueOf(tvnumsetNum.getText().toString());
                // The minimum is 1: at 1 the minus button does nothing.
                if (num > 1) {
                    num--;
                    tvnumsetNum.setText(num + "");
                }
            }
        });

        tvjiasetNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.valueOf(tvnumsetNum.getText().toString());
                // With cnt 3, the count goes 1→2→3, and the next press shows the toast. If cnt is
                // below 1, plus always shows the toast and the count stays 1.
                if (num < maxCount) {
                    num++;
                    tvnumsetNum.setText(num + "");
                } else {
                    Toast.makeText(mContext, "已达到最大可售数量!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Each time the dialog is created, the count starts at 1.
        tvnumsetNum.setText("1");
        tvquxiaosetNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetNumDialog.this.dismiss();
            }
        });
        tvquerensetNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetNumDialog.this.dismiss();
                // Dismissing does not stop the handler, so the chosen count is still stored on the
                // IntentGood before the intent is started.
                intentGood.setSetNum(Integer.valueOf(tvnumsetNum.getText().toString()));
                mContext.startActivity(mIntent);

            }
        });
    }
}
