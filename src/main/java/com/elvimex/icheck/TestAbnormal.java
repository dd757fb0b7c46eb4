/*
 * Shows a failed test's status and message, taken from the "retStatus" and "retMsg" intent extras.
 * The back bar just finishes the page. The buy button opens the zxing CaptureActivity scanner and
 * finishes this page, so Back from the scanner skips it.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

public class TestAbnormal extends Activity{

	private TextView errStatusView;
	private TextView errMsgView;
	private TextView buyButton;
	private LinearLayout backButton;
	private TextView titleView;
	private TextView menuHeaderView;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.test_abnormal);
		buyButton = (TextView)findViewById(R.id.tv_info_buy);
		errMsgView = (TextView)findViewById(R.id.tv_err_retMsg);
		errStatusView = (TextView)findViewById(R.id.tv_err_retStatus);
		menuHeaderView = (TextView)findViewById(R.id.tv_menu_header);
		titleView = (TextView)findViewById(R.id.tv_title_header);

		backButton = (LinearLayout)findViewById(R.id.ll_title_back);

		//展示错误信息
		Intent intent = getIntent();

		String retStatus = intent.getStringExtra("retStatus");
		String retMsg = intent.getStringExtra("retMsg");

		// Both extras must be present. If either is null, neither view is filled and the layout's
		// own text stays.
		if(retStatus!=null && retMsg!= null ) {
			errMsgView.setText(retMsg);
			errStatusView.setText(retStatus);
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//监听点击购买按钮
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestAbnormal.this, CaptureActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

}
