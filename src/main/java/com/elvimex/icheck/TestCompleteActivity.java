/*
 * Shows the fixed test_complete layout; it reads no intent data and handles no input.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.os.Bundle;

/**
 * 检测完成界面
 *
 */
public class TestCompleteActivity extends Activity{

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.test_complete);
	}

}
