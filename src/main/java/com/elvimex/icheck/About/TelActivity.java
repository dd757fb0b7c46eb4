/*
 * Lists the about screen's phone contact groups. The title bar's back area simply finishes the
 * activity. The About_tel data is not passed in the intent: it is read from the AppState
 * singleton, where AboutActivity stores it just before starting this screen.
 */
package com.elvimex.icheck.About;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.adapter.AboutTelAdapter;
import com.elvimex.icheck.entity.About_tel;
import com.elvimex.icheck.util.AppState;

/**
 * 电话界面
 *
 */
public class TelActivity extends Activity {
	private LinearLayout titleBack;
    private TextView titleHeader;
    private ListView telList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_tel);

        telList = findViewById(R.id.listView_tel);

		titleBack = findViewById(R.id.ll_title_back);
        titleHeader = findViewById(R.id.tv_title_header);
		titleHeader.setText(R.string.str_about_phone);
		titleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

        // Relies on AboutActivity having set this value first; when AppState holds nothing,
        // getConTel fails here.
        About_tel aboutTel = AppState.getInstance().getAboutTel();
        AboutTelAdapter adapter = new AboutTelAdapter(this, aboutTel.getConTel());
        telList.setAdapter(adapter);
	}

}
