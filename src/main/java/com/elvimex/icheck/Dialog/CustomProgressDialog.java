package com.elvimex.icheck.Dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.elvimex.icheck.R;

public class CustomProgressDialog extends ProgressDialog{
    CustomProgressDialog dialog;
private String con;
private TextView tv_dlalog;
    public CustomProgressDialog(Context context,String con) {
        super(context);
        this.con=con;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
        tv_dlalog= (TextView) findViewById(R.id.tv_dlalog);
        tv_dlalog.setText(con);
    }
}
