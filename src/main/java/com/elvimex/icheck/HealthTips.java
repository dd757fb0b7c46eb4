/*
 * Shows a static health tips screen whose header title comes from a string resource, with a back
 * area that closes it.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HealthTips extends Activity {
    private LinearLayout backLayout;
    private TextView titleView;

    protected void onCreate(Bundle savedInstanceState) {
        /** Called when the activity is first created. */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_tips);
        backLayout=(LinearLayout) findViewById(R.id.ll_title_back);
        titleView=(TextView)findViewById(R.id.tv_title_header);
        titleView.setText(R.string.str_health_explain_item);
        // Tapping the back area only finishes this activity; no other state is involved.
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               finish();
            }


        });
    }

}
