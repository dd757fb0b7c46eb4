/*
 * Shows an agreement passed in by the caller and records the user's consent. The caller supplies a
 * ContentBean under key Cb inside a bundle extra. Its title heads the screen, its HTML is rendered
 * in the WebView, and its type is sent as the agreement code when the user taps yes. A successful
 * reply ends the screen with result code 5, while declining or going back ends it without setting
 * a result.
 */
package com.elvimex.icheck.other;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.BaseActivity;
import com.elvimex.icheck.entity.XieYiResponse;
import com.elvimex.icheck.util.ApiClient2;
import com.elvimex.icheck.util.ResponseChecker;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class XieyiActivity extends BaseActivity {

	private WebView webView;
	private TextView noButton, yesButton;

	private XieYiResponse.ContentBean contentBean;
	private TextView titleView;

	private LinearLayout backButton;
	private LinearLayout canBuyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xieyi);
		canBuyLayout = (LinearLayout) findViewById(R.id.ll_canbuy);
		yesButton = (TextView) findViewById(R.id.tv_yes);
		noButton = (TextView) findViewById(R.id.tv_no);
		webView = (WebView) findViewById(R.id.scrollWebView);
		backButton = (LinearLayout) this.findViewById(R.id.ll_title_back);
		titleView = (TextView) this.findViewById(R.id.tv_title_header);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XieyiActivity.this.finish();
			}

		});
		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XieyiActivity.this.finish();
			}
		});
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// Without the bundle nothing is loaded and the yes button gets no listener; only the back
		// and no buttons still respond.
		if (bundle != null) {
			// Kept in a field because submitAgreement reads its type later.
			contentBean = (XieYiResponse.ContentBean) bundle.getSerializable("Cb");
			titleView.setText(contentBean.getTitle());
			// The yes button is coloured as active only when there is an agreement to accept.
			yesButton.setTextColor(getResources().getColor(R.color.cl_white));
			yesButton.setBackgroundColor(getResources().getColor(R.color.cl_theme));
			yesButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					submitAgreement();
				}
			});
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);// 可执行js脚本
			// 允许加载混合内容
			if (Build.VERSION.SDK_INT >= 21) {
				settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(new WebChromeClient());
			// A null base URL means relative links in the HTML have no base to resolve against.
			webView.loadDataWithBaseURL(null, contentBean.getContent(), "text/html", "utf-8", null);
		}
	}

	private void submitAgreement() {
		JsonObject body = new JsonObject();
		body.addProperty("agrtCode", contentBean.getType());
		// Only a successful emission reaches handleResult, and onSubscribe keeps no Disposable.
		ApiClient2.request(body.toString(), "USE_AGRT_AGREE").subscribe(new SingleObserver<String>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onSuccess(String s) {
				handleResult(s);
			}

			@Override
			public void onError(Throwable e) {

			}
		});
	}

	private void handleResult(String s) {
		// Returns early when the checker reports an error, keeping the screen open.
		if (ResponseChecker.hasError(s, true)) return;
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(s).getAsJsonObject();
		int retStatus = jsonObject.get("retStatus").getAsInt();
		// A status of 0 means the agreement was accepted, and the caller receives result code 5;
		// any other status shows the server's retMsg and keeps the screen open.
		if (retStatus == 0) {
			setResult(5);
			finish();
		} else {
			Toast.makeText(this, jsonObject.get("retMsg").getAsString(), Toast.LENGTH_LONG).show();
		}
	}
}
