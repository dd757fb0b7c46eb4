/*
 * Lets a user register with a phone number, a password, an SMS code and an optional invitation
 * code. The inputs are checked on the UI thread before the code request or the register request is
 * sent. Each request runs in an AsyncTask that builds its JSON body in onPreExecute, posts it in
 * the background and passes the reply to an activity method. One 120 second countdown timer keeps
 * the get-code button disabled while a code is pending, and the code reply handler can end it
 * early. Two links open dialogs that show HTML in a WebView.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.elvimex.icheck.Dialog.CustomProgressDialog;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.Md5Util;
import com.elvimex.icheck.util.NetworkChecker;
import com.elvimex.icheck.util.PrefKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	LinearLayout backButton;
	TextView titleView;
	private EditText phoneInput, codeInput, passwordInput, confirmPasswordInput,
			inviteCodeInput;
	private TextView getCodeButton, agreementView, inviteLinkView;
	private LinearLayout registerButton;
	private CodeCountDownTimer countDownTimer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		backButton = (LinearLayout) findViewById(R.id.ll_title_back);
		titleView = (TextView) findViewById(R.id.tv_title_header);
		phoneInput = (EditText) findViewById(R.id.tv_phone_reg);
		passwordInput = (EditText) findViewById(R.id.tv_psw1_reg);
		confirmPasswordInput = (EditText) findViewById(R.id.tv_psw2_reg);
		codeInput = (EditText) findViewById(R.id.tv_code_reg);
		getCodeButton = (TextView) findViewById(R.id.tv_getcode_reg);
		titleView.setText(R.string.str_title_register);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		agreementView = (TextView) findViewById(R.id.tv_userAgreement);
		agreementView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder infoDialog = new AlertDialog.Builder(
						new ContextThemeWrapper(RegisterActivity.this,
								R.style.AppTheme));
				String htmlContent = "";
				WebView view = new WebView(RegisterActivity.this);
				// The agreement HTML comes from the soft-info preferences; if nothing has been
				// stored there, the dialog shows an empty page.
				SharedPreferences pref = getSharedPreferences(
						PrefKeys.softInfoKey, 0);
				htmlContent = pref
						.getString(PrefKeys.userAgreementContentKey, "");
				view.getSettings().setUseWideViewPort(true);
				view.getSettings().setLoadWithOverviewMode(true);
				view.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				view.loadDataWithBaseURL(null, htmlContent, "text/html",
						"utf-8", null);
				infoDialog.setView(view);
				// The listener does nothing, because an AlertDialog positive button dismisses the
				// dialog on its own.
				infoDialog.setPositiveButton(R.string.str_queding,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				infoDialog.show();
			}
		});
		inviteLinkView = (TextView) findViewById(R.id.tv_yaoqing_reg);
		inviteLinkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder infoDialog = new AlertDialog.Builder(
						new ContextThemeWrapper(RegisterActivity.this,
								R.style.AppTheme));
				WebView view = new WebView(RegisterActivity.this);
				view.getSettings().setUseWideViewPort(true);
				view.getSettings().setLoadWithOverviewMode(true);
				view.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				view.loadDataWithBaseURL(
						null,
						"<p class=\"MsoNormal\" align=\"center\" style=\"text-align:center;\">\n"
								+ "\t<br />\n"
								+ "</p>\n"
								+ "<p class=\"MsoNormal\" align=\"center\" style=\"text-align:center;\">\n"
								+ "\t<span style=\"font-size:96px;line-height:1.5;\">什么是邀请码?</span>\n"
								+ "</p>\n"
								+ "<p class=\"MsoNormal\">\n"
								+ "\t&nbsp;\n"
								+ "</p>\n"
								+ "<p class=\"MsoNormal\">\n"
								+ "\t<span style=\"font-size:48px;\">邀请码通过活动发放</span> \n</p>\n"
								+ "<p class=\"MsoNormal\">\n"
								+ "<span style=\"font-size:48px;\">使用邀请码注册可以获得各种优惠。</span>"
								+ "<p class=\"MsoNormal\">\n"
								+ "\t&nbsp;\n"
								+ "</p>\n"
								+ "<p class=\"MsoNormal\">\n"
								+ "\t&nbsp;\n"
								+ "</p>\n", "text/html", "utf-8", null);
				infoDialog.setView(view);
				infoDialog.setPositiveButton(R.string.str_queding,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				infoDialog.show();
			}
		});
		inviteCodeInput = (EditText) findViewById(R.id.edit_yaoqingma_reg);
		// Runs 120 s in 1 s ticks; it is created once and started again by each SendCodeTask.
		countDownTimer = new CodeCountDownTimer(120 * 1000, 1000);
		registerButton = (LinearLayout) findViewById(R.id.ll_reg_btn);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneString = phoneInput.getText().toString().trim();
				String passwordOne = passwordInput.getText().toString().trim();
				String passwordTwo = confirmPasswordInput.getText().toString()
						.trim();
				// The checks run in order and only the first failure is shown. Length is tested on
				// the untrimmed password, but the match and empty tests use trimmed text, so six
				// spaces in both fields pass the length and match tests and are caught only by the
				// empty test.
				if (phoneString.length() != 11) {
					Toast.makeText(RegisterActivity.this,
							R.string.str_tip_correct_phone, Toast.LENGTH_LONG)
							.show();
				} else if (passwordInput.getText().toString().length() < 6
						|| passwordInput.getText().toString().length() > 32) {
					Toast.makeText(RegisterActivity.this,
							R.string.str_tip_password_length_not_match,
							Toast.LENGTH_LONG).show();
				} else if (!passwordInput.getText().toString().trim()
						.equals(confirmPasswordInput.getText().toString().trim())) {
					Toast.makeText(RegisterActivity.this,
							R.string.str_tip_password_not_match,
							Toast.LENGTH_LONG).show();
				} else if (passwordTwo.equals("") || passwordOne.equals("")) {
					Toast.makeText(RegisterActivity.this,
							R.string.str_tip_input_again, Toast.LENGTH_LONG)
							.show();
				} else {
					// The code must be exactly 6 characters long; its content is not checked
					// before RegisterTask runs.
					if (codeInput.getText().length() == 6)
						new RegisterTask().execute();
					else {
						Toast.makeText(RegisterActivity.this,
								R.string.str_tip_getcode_input,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A code request needs only the password length, phone length and password match
				// checks to pass, in that order; the code field and the empty test play no part.
				if (passwordInput.getText().toString().length() < 6
						|| passwordInput.getText().toString().length() > 32) {
					Toast.makeText(RegisterActivity.this,
							R.string.str_tip_password_length_not_match,
							Toast.LENGTH_LONG).show();
				} else if (phoneInput.getText().toString().trim().length() != 11) {
					Toast.makeText(RegisterActivity.this,
							R.string.str_tip_correct_phone, Toast.LENGTH_SHORT)
							.show();
				} else if (!passwordInput.getText().toString().trim()
						.equals(confirmPasswordInput.getText().toString().trim())) {
					Toast.makeText(RegisterActivity.this,
							R.string.str_tip_password_not_match,
							Toast.LENGTH_LONG).show();
				} else {
					new SendCodeTask().execute();
					// Disabled at once; the timer ticks keep it disabled and onFinish enables it
					// again.
					getCodeButton.setClickable(false);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so its ticks no longer update the button after the activity is gone.
		countDownTimer.cancel();
	}

	private void onSendCodeResult(String result) {
		// When the network check returns true the timer keeps running, so the button comes back
		// only after the full 120 s.
		if (NetworkChecker.checkNetworkAndToast(result, true))
			return;
		else {
			JSONObject object;
			try {
				object = new JSONObject(result);
				String retStatus = object.getString("retStatus");
				String retMsg = object.getString("retMsg");
				if (retStatus.equals("0")) {
					Toast.makeText(RegisterActivity.this,
							R.string.str_tip_send_success, Toast.LENGTH_LONG)
							.show();
				} else {
					// On a server error the countdown is cut short: cancel stops the ticks, and
					// calling onFinish directly restores the button's colour, text and
					// clickability.
					countDownTimer.cancel();
					countDownTimer.onFinish();
					Toast.makeText(RegisterActivity.this, retMsg,
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// A reply that lacks retStatus or retMsg ends here; no toast is shown and the
				// countdown keeps running.
				e.printStackTrace();
			}
		}
	}

	private class SendCodeTask extends AsyncTask<Void, String, String> {
		private String requestBody;

		protected String requestSendCode(Void... params) {
			return HttpClientUtil.postRequest(requestBody,
					"USER_SAFE_CODE");
		}

		protected void onSendCodeResponse(String result) {
			onSendCodeResult(result);
		}

		@Override
		protected void onPreExecute() {
			// The countdown starts before the request is sent, so the button stays blocked while
			// the reply is pending.
			countDownTimer.start();
			JSONObject object = new JSONObject();
			try {
				object.put("phone", phoneInput.getText().toString());
				// type is the string "0" here, while RegisterTask sends the number 0.
				object.put("type", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestBody = object.toString();
		}

		@Override
		protected String doInBackground(Void... params) {
			return requestSendCode(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSendCodeResponse(result);
		}
	}

	private void onRegisterResult(String result) {
		if (NetworkChecker.checkNetworkAndToast(result, true))
			return;
		else {
			JSONObject object;
			try {
				object = new JSONObject(result);
				String retStatus = object.getString("retStatus");
				String retMsg = object.getString("retMsg");
				// The server's message is shown on success and on failure alike; only status "0"
				// logs the registration with the MAN analytics service, under the fixed nick
				// usernick, and closes the screen.
				Toast.makeText(RegisterActivity.this, retMsg, Toast.LENGTH_LONG)
						.show();
				if (retStatus.equals("0")) {
					MANService manService = MANServiceProvider.getService();
					manService.getMANAnalytics().userRegister("usernick");
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class RegisterTask extends AsyncTask<Void, String, String> {
		private CustomProgressDialog progressDialog;
		private String requestBody;

		protected String requestRegister(Void... params) {
			return HttpClientUtil.postRequest(requestBody,
					"USER_REGIST");
		}

		protected void onRegisterResponse(String result) {
			// The progress dialog from onPreExecute is dismissed before the reply is handled, so
			// it also closes when the network check fails.
			progressDialog.dismiss();
			onRegisterResult(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new CustomProgressDialog(RegisterActivity.this,
					getString(R.string.str_please_wait));
			progressDialog.show();
			JSONObject object = new JSONObject();
			try {
				object.put("phone", phoneInput.getText().toString());
				// The password is sent as its MD5 hash from Md5Util, made from the untrimmed text,
				// while the phone and code go as typed.
				object.put("pwd", Md5Util.md5Hash(passwordInput.getText()
						.toString()));
				object.put("code", codeInput.getText().toString());
				object.put("type", 0);
				object.put("fromInvitationCode", inviteCodeInput.getText());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestBody = object.toString();
		}

		@Override
		protected String doInBackground(Void... params) {
			return requestRegister(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onRegisterResponse(result);
		}
	}

	class CodeCountDownTimer extends CountDownTimer {
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setClickable(false);
			// Shows whole seconds left by integer division, so 45800 ms left is shown as (45).
			getCodeButton.setText(getString(R.string.str_getcode_again) + "("
					+ millisUntilFinished / 1000 + ")");
			getCodeButton.setTextColor(Color.parseColor("#8e8e8e"));
		}

		@Override
		public void onFinish() {
			// Restores the theme colour and the plain get-code label; onSendCodeResult also calls
			// this directly.
			getCodeButton.setTextColor(getResources().getColor(
					R.color.cl_theme));
			getCodeButton.setText(R.string.str_getcode);
			getCodeButton.setClickable(true);
		}
	}
}
