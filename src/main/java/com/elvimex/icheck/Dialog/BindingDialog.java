/*
 * Shows a binding prompt whose text carries a count, plus a "remind next time" checkbox whose
 * state is kept in shared preferences. The checkbox starts from the stored value. Both buttons
 * save its state as "YES" or "NO" before dismissing. Only the confirm button also asks the current
 * MainActivity to start binding, and only when an instance exists.
 */
package com.elvimex.icheck.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvimex.icheck.MainActivity;
import com.elvimex.icheck.MainApplication;
import com.elvimex.icheck.R;

/**
 * 绑定提醒弹窗，可选择下次是否再提醒
 */
public class BindingDialog extends Dialog {

    private TextView tvyesbanding;
    private TextView tvnobanding;
    private CheckBox cbnextremindbanding;
    private TextView tvcontentbanding;
    private Context mContext;
    /**
     * Count written into the content text in place of the DATANUM placeholder.
     */
    private int num;
    private Intent mIntent;
    private String mName;

    public BindingDialog(Context context, int num, String name) {
        super(context);
        mContext = context;
        this.num = num;
        mName = name;
        // Window features must be requested before any content is set, so this runs here rather
        // than after setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_binding);
        tvyesbanding = (TextView) findViewById(R.id.tv_yes_banding);
        tvnobanding = (TextView) findViewById(R.id.tv_no_banding);
        cbnextremindbanding = (CheckBox) findViewById(R.id.cb_next_remind_banding);
        tvcontentbanding = (TextView) findViewById(R.id.tv_content_banding);
        // Replaces every DATANUM in the layout's text, so with num 3 a text of "DATANUM items"
        // becomes "3 items".
        tvcontentbanding.setText(tvcontentbanding.getText().toString().replace("DATANUM", "" + num));
        cbnextremindbanding.setChecked(GetNextRemind());

        tvyesbanding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbnextremindbanding.isChecked()) {
                    SaveNextRemind("YES");
                } else {
                    SaveNextRemind("NO");
                }
                // When no MainActivity instance is available, the choice is still saved and the
                // dialog simply closes.
                if (MainActivity.getInstance()!=null){
                    MainActivity.getInstance().startBinding();
                }
                dismiss();
            }
        });
        tvnobanding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbnextremindbanding.isChecked()) {
                    SaveNextRemind("YES");
                } else {
                    SaveNextRemind("NO");
                }
                dismiss();
            }
        });
    }

    /**
     * 保存下次是否在提醒
     */
    private void SaveNextRemind(String text) {
        // Preference file and key are both named NextRemind; mode 0 is private, so only this app
        // reads the file.
        SharedPreferences userSettings = MainApplication.getInstance().getSharedPreferences(
                "NextRemind", 0);
        SharedPreferences.Editor editor = userSettings.edit();
        editor.putString("NextRemind", text);
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // GetNextRemind already sees the new value.
        editor.apply();
    }

    private boolean GetNextRemind() {
        SharedPreferences userSettings = MainApplication.getInstance().getSharedPreferences(
                "NextRemind", 0);
        // A missing key counts as "YES", so the box is checked the first time. Any stored value
        // other than "YES" leaves it unchecked.
        return userSettings.getString("NextRemind", "YES").equals("YES");
    }

    /**
     * Returns the name given to the constructor unchanged.
     */
    public String getName() {
        return mName;
    }
}
