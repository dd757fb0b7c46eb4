/*
 * Tracks a single indeterminate progress dialog: showing creates one only when none exists, and
 * dismissing closes it and forgets it.
 */
package com.elvimex.icheck.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.elvimex.icheck.R;

/**
 * 用于登录等对话框
 *
 */
public class LoadingDialog extends Activity {
    private ProgressDialog progressDialog;
    private boolean loading = false;
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    public void showLoading(Context ctx) {
    	showLoadingWithMessage(ctx.getString(R.string.str_dialog_tip_dataloading), ctx);
    }
    
    public void showLoadingWithMessage(CharSequence message, Context ctx) {
        // While a dialog is showing, further calls do nothing, not even updating the message.
        // dismissLoading sets the field back to null so the next call builds a fresh dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ctx, AlertDialog.THEME_HOLO_LIGHT);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    public void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
