/*
 * Collects a feedback message and a contact string, checks their trimmed lengths, and posts them
 * as a JSON body to the "BASEDATA_USER_FEEDBACK" request through HttpClientUtil on an AsyncTask.
 * The commit handler builds requestBody and sets submitting before it starts FeedbackTask. The
 * task shows a LoadingDialog for the length of the request. showFeedbackResult then clears the
 * flag, reads retStatus and retMsg, and either empties both fields or toasts the server message.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.icheck.Dialog.LoadingDialog;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity {

	TextView titleView;
	
	LinearLayout backLayout;
	
	private EditText contentInput;
	private EditText contactInput;
	private TextView commitView;
	
	private String contact;
	private String content;
	private String requestBody;
	/**
	 * Stops a second FeedbackTask from starting while one is running; it is set in the commit
	 * handler and cleared only in showFeedbackResult.
	 */
	private boolean submitting=false;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		backLayout=(LinearLayout)findViewById(R.id.ll_title_back);
		titleView=(TextView)findViewById(R.id.tv_title_header);
		titleView.setText(R.string.str_feedback);
		contentInput=(EditText)findViewById(R.id.et_Content_feedback);
		contactInput=(EditText)findViewById(R.id.et_Contact_feedback);
		commitView=(TextView)findViewById(R.id.tv_Commit_feedback);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		commitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, so content must be 10 to
				// 250 trimmed characters and contact 5 to 50; for example, a 9-character message
				// shows only the short tip, whatever the contact holds.
				if (contentInput.getText().toString().trim().length()<10) {
					Toast.makeText(FeedBackActivity.this, R.string.str_tip_feedback_short, Toast.LENGTH_LONG).show();
				}else if (contentInput.getText().toString().trim().length()>250) {
					Toast.makeText(FeedBackActivity.this, R.string.str_tip_feedback_long, Toast.LENGTH_LONG).show();
				}else if (contactInput.getText().toString().trim().length()<5) {
					Toast.makeText(FeedBackActivity.this, R.string.str_tip_feedback_info, Toast.LENGTH_LONG).show();
				}else if (contactInput.getText().toString().trim().length()>50) {
					Toast.makeText(FeedBackActivity.this, R.string.str_tip_feedback_limit, Toast.LENGTH_LONG).show();
				}else if (!submitting) {
					submitting = true;
					contact=contactInput.getText().toString().trim();
					// Straight double and single quotes are swapped for curly ones before the text
					// goes into the JSON body.
					contact=contact.replaceAll("\"","“").replaceAll("'", "‘");
					content=contentInput.getText().toString().trim();
					content=content.replaceAll("\"","“").replaceAll("'", "‘");
					JSONObject object=new JSONObject();
					try {
						object.put("contact", contact);
						object.put("content", content);
					} catch (JSONException e) {
						e.printStackTrace();
					};
					// requestBody is a field, so FeedbackTask reads the value captured here on its
					// worker thread instead of reading the input views.
					requestBody=object.toString();
					new FeedbackTask().execute();
				}
			};
		});
	}
	
	private class FeedbackTask extends AsyncTask<Void, Void, String>{
		
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog();
			loadingDialog.showLoading(FeedBackActivity.this);
		};
		
		@Override
		protected String doInBackground(Void... params) {
			return getFBResult(params);
		}
		
		protected String getFBResult(Void... params) {
			return HttpClientUtil.postRequest(requestBody, "BASEDATA_USER_FEEDBACK");
		}
		
		protected void onPostExecute(String result) {
			loadingDialog.dismissLoading();
			showFeedbackResult(result);
		};
	}

	private void showFeedbackResult(String result) {
		// The flag is cleared before the network check, so commit can be tapped again after any
		// reply, including a failed one.
		submitting=false;
		// The body is parsed only when checkNetworkAndToast returns false, and a JSONException
		// just prints a stack trace without a toast. On retStatus 0 both inputs are emptied.
		if (!NetworkChecker.checkNetworkAndToast(result, true)) {
			try {
				JSONObject object=new JSONObject(result);
				int retStatus=object.getInt("retStatus");
				String message=object.getString("retMsg");
				if (retStatus==0) {
					Toast.makeText(FeedBackActivity.this, R.string.str_tip_fankuichenggong, Toast.LENGTH_LONG).show();
					contentInput.setText("");
					contactInput.setText("");
				}else {
					Toast.makeText(FeedBackActivity.this, message, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
