/*
 * A progress dialog drawn from a custom layout whose text view shows the message given at
 * construction.
 */
package com.elvimex.icheck.Dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.elvimex.icheck.R;

public class CustomProgressDialog extends ProgressDialog{
    CustomProgressDialog dialog;
private String message;
private TextView tv_dlalog;
    public CustomProgressDialog(Context context,String message) {
        super(context);
        this.message=message;
        // Touching outside does not close it; the message is only stored here because its text
        // view exists after setContentView in onCreate.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
        tv_dlalog= (TextView) findViewById(R.id.tv_dlalog);
        tv_dlalog.setText(message);
    }
}
