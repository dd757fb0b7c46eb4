/*
 * A titleless dialog that only displays the addaccount layout, with no listeners or login
 * behaviour attached.
 */
package com.elvimex.icheck.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.elvimex.icheck.R;

public class CustomDialog extends Dialog {

    Context mcontext;

    public CustomDialog(Context context) {
        super(context);
        this.mcontext=context;
        // Must precede setContentView in onCreate, since window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addaccount);

    }
}
