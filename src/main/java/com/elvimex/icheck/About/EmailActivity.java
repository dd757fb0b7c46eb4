/*
 * Shows the about_emil layout and nothing else; it loads no data and has no listeners.
 */
package com.elvimex.icheck.About;

import android.app.Activity;
import android.os.Bundle;

import com.elvimex.icheck.R;

/**
 * 邮件界面
 *
 */
public class EmailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_emil);
	}

}
