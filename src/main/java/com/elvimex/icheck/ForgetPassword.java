/*
 * Resets a password by phone number: the user enters an 11-character phone, a new password twice
 * and a 6-character code. Tapping get-code validates the fields, posts phone and type to
 * "USER_SAFE_CODE" through SendCodeTask, and starts a CodeCountDownTimer that keeps the button
 * disabled and shows the remaining seconds. Tapping submit checks the fields again, then
 * ResetPasswordTask posts phone, a hashed password, the code and type to "USER_REGIST" behind a
 * progress dialog. Both replies are JSON with retStatus and retMsg, and a reset with status "0"
 * closes the activity.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.icheck.Dialog.CustomProgressDialog;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.Md5Util;
import com.elvimex.icheck.util.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends Activity {

	TextView titleView;
	
	LinearLayout backLayout;
	
	private TextView phoneInput;
	private TextView passwordInput;
	private TextView confirmPasswordInput;
	private TextView codeInput;
	private TextView getCodeView;
	private LinearLayout submitLayout;
	
	private CodeCountDownTimer countDownTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		backLayout=(LinearLayout)findViewById(R.id.ll_title_back);
		titleView=(TextView)findViewById(R.id.tv_title_header);
		titleView.setText(R.string.str_title_forget_pwd);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 120000 ms in total with 1000 ms ticks locks the get-code button for two minutes and
		// updates its label once a second; this one instance is reused for every request.
		countDownTimer = new CodeCountDownTimer(120000, 1000);
		
		phoneInput=(TextView)findViewById(R.id.tv_phone_fgt);
		passwordInput=(TextView)findViewById(R.id.tv_psw1_fgt);
		confirmPasswordInput=(TextView)findViewById(R.id.tv_psw2_fgt);
		codeInput=(TextView)findViewById(R.id.tv_code_fgt);
		getCodeView=(TextView)findViewById(R.id.tv_getcode_fgt);
		getCodeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A code is requested only when the password is 6 to 32 trimmed characters, the
				// phone is exactly 11 characters and both password fields match; the first check
				// that fails shows its tip and nothing is sent.
				if (passwordInput.getText().toString().trim().length()<6 || passwordInput.getText().toString().trim().length()>32) {
					Toast.makeText(ForgetPassword.this, R.string.str_tip_password_length_not_match, Toast.LENGTH_LONG).show();
				}else if (phoneInput.getText().toString().trim().length()!=11) {
					Toast.makeText(ForgetPassword.this, R.string.str_tip_correct_phone, Toast.LENGTH_SHORT).show();
				}else 
				if (passwordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
					new SendCodeTask().execute();
					// The button is disabled at once instead of waiting for the first onTick, and
					// onFinish enables it again when the countdown ends.
					getCodeView.setClickable(false);
					countDownTimer.start();
				}else {
					Toast.makeText(ForgetPassword.this, R.string.str_tip_password_not_match, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		submitLayout=(LinearLayout)findViewById(R.id.ll_fgt_btn);
		submitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneStr=phoneInput.getText().toString().trim();
				String passwordStr=passwordInput.getText().toString().trim();
				if (phoneInput.getText().toString().trim().length()!=11) {
					Toast.makeText(ForgetPassword.this, R.string.str_tip_correct_phone, Toast.LENGTH_SHORT).show();
				}else if (passwordStr.length()<6 || passwordStr.length()>32) {
					Toast.makeText(ForgetPassword.this, R.string.str_tip_password_length_not_match, Toast.LENGTH_LONG).show();
				}else if (phoneStr.equals("") || passwordStr.equals("")) {
					Toast.makeText(ForgetPassword.this, R.string.str_tip_input_again, Toast.LENGTH_LONG).show();
				}else if (!passwordStr.equals(confirmPasswordInput.getText().toString().trim())) {
					Toast.makeText(ForgetPassword.this, R.string.str_tip_password_not_match, Toast.LENGTH_LONG).show();
				}else if (codeInput.getText().length()==6) {
					new ResetPasswordTask().execute();
				}else {
					Toast.makeText(ForgetPassword.this, R.string.str_tip_getcode_input, Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick and onFinish callbacks, which would otherwise keep
		// updating getCodeView after the activity is destroyed.
		countDownTimer.cancel();
	}
	
	private class SendCodeTask extends AsyncTask<Void, Void, String>{
		private String requestBody;

		@Override
		protected void onPreExecute() {
			// The body is built in onPreExecute, which runs on the UI thread, so the phone view is
			// read there and doInBackground uses only the stored string; the phone is sent
			// untrimmed.
			JSONObject object=new JSONObject();
			try {
				object.put("phone", phoneInput.getText().toString());
				object.put("type", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestBody=object.toString();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return getSafeCodes(params);
		}
		
		protected String getSafeCodes(Void... params) {
			return HttpClientUtil.postRequest(requestBody, "USER_SAFE_CODE");
		}
		
		protected void onPostExecute(String result) {
			showSendCodeResult(result);
		};
	}
	
	private void showSendCodeResult(String result) {
		// retStatus is read as a string and compared with "0". Success shows a local tip, any
		// other status shows retMsg, and a parse failure only prints a stack trace.
		if (!NetworkChecker.checkNetworkAndToast(result, true)) {
			try {
				JSONObject object=new JSONObject(result);
				String resultcode=object.getString("retStatus");
				String message=object.getString("retMsg");
				if (resultcode.equals("0")) {
					Toast.makeText(ForgetPassword.this, R.string.str_tip_send_success, Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(ForgetPassword.this, message, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private class ResetPasswordTask extends AsyncTask<Void, Void, String>{
		
		private CustomProgressDialog progressDialog;
		private String requestBody;

		protected void onPreExecute() {
			// The dialog is shown before the request and dismissed in onPostExecute, whatever the
			// result.
			progressDialog = new CustomProgressDialog(ForgetPassword.this,getString(R.string.str_please_wait));
			progressDialog.show();
			JSONObject object=new JSONObject();
			try {
				object.put("phone", phoneInput.getText().toString());
				// The password is sent as Md5Util.md5Hash of the untrimmed text. type is the
				// number 1 here, while SendCodeTask sends the string "1".
				object.put("pwd", Md5Util.md5Hash(passwordInput.getText().toString()));
				object.put("code", codeInput.getText().toString());
				object.put("type", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestBody=object.toString();
		};
		
		@Override
		protected String doInBackground(Void... params) {
			return getResetResult(params);
		}
		
		protected String getResetResult(Void... params) {
			return HttpClientUtil.postRequest(requestBody, "USER_REGIST");
		}
		
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			showResetResult(result);
		};
	}

	private void showResetResult(String result) {
		// The server's retMsg is shown for every reply that parses, and only status "0" finishes
		// the activity, so after a failure the form stays filled in.
		if (!NetworkChecker.checkNetworkAndToast(result, true)) {
			try {
				JSONObject object=new JSONObject(result);
				String resultcode=object.getString("retStatus");
				String message=object.getString("retMsg");
				Toast.makeText(ForgetPassword.this, message, Toast.LENGTH_LONG).show();
				if (resultcode.equals("0")) {
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	class CodeCountDownTimer extends CountDownTimer{

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeView.setTextColor(getResources().getColor(R.color.cl_theme));
			getCodeView.setText(R.string.str_getcode);
			getCodeView.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeView.setClickable(false);
			// Integer division truncates the remaining time to whole seconds, so 45300 ms shows
			// the again-label followed by (45). The colour turns grey on each tick, and onFinish
			// restores the theme colour and the label.
			getCodeView.setText(getString(R.string.str_getcode_again)+"("+millisUntilFinished/1000+")");
			getCodeView.setTextColor(Color.parseColor("#8e8e8e"));
		}
	}
	
}
