/*
 * Shows one message's HTML body. onCreate reads the message id from the ID intent extra and starts
 * MessageDetailTask. Its onPreExecute stores the id in requestJson as recordId, the background
 * step posts that as MESSAGE_INFO, and showDetail loads the reply's content field into the
 * WebView.
 */
package com.elvimex.icheck.Message;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.NetworkChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情
 * 
 */
public class MessageDetailsActivity extends Activity {

	/* 左侧返回按钮 */
	private LinearLayout backLayout;
	/* 标题 */
	private TextView titleView;
	/* 内容页面 */
	private WebView webView;
	/* 消息ID */
	private long messageId;
	/* 请求json */
	private String requestJson;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_details);
		/* 返回 */
		backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
		/* 标题 */
		titleView = (TextView) findViewById(R.id.tv_title_header);
		titleView.setText(R.string.str_messagedetails);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves the id at 0, which is still sent as recordId.
			messageId = intent.getLongExtra("ID", 0);
		}
		/* 显示内容视图 */
		webView = (WebView) findViewById(R.id.webview_messagedetail);
		new MessageDetailTask().execute();
	}

	/*
	 * 显示内容
	 */
	private void showDetail(String response) {
		// The reply is parsed only when the checker returns false; otherwise the page stays blank.
		if (NetworkChecker.checkNetworkAndToast(response, true) == false) {
			try {
				JSONObject json = new JSONObject(response);
				json.getString("retStatus");
				json.getString("retMsg");
				JSONObject content = json.getJSONObject("content");
				// title and sdate are read and dropped, so a content object without them throws
				// and nothing is displayed.
				content.getString("title");
				content.getString("sdate");
				content.getString("sdate");
				// Loaded as UTF-8 HTML with a null base URL, so relative links have no page
				// address to resolve against.
				String html = content.getString("content");
				// 显示content页面
				webView.loadDataWithBaseURL(null, html,
						"text/html", "utf-8", null);
			} catch (JSONException e) {
				// On malformed JSON the error is only logged and the WebView keeps what it showed
				// before.
				e.printStackTrace();
			}
		}
	}

	/*
	 * 加载详情异步任务
	 */
	private class MessageDetailTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return requestDetail(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onDetailLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			JSONObject json = new JSONObject();
			try {
				json.put("recordId", messageId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Kept in a field because doInBackground reads it on the worker thread after this
			// UI-thread step.
			requestJson = json.toString();
		}

		protected String requestDetail(Void... params) {
			return HttpClientUtil.postRequest(requestJson, "MESSAGE_INFO");
		}

		protected void onDetailLoaded(String data) {
			showDetail(data);
		}
	}

}
