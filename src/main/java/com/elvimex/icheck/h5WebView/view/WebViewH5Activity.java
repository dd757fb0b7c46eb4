/*
 * Shows the page named by the "URL" intent extra in a WebView, with the header text from "TITEL".
 * Pages on the app's own hosts are loaded with cookie handling and extra headers; others are
 * loaded plainly. WebViewClient and WebChromeClient events feed progressHelper. Its callbacks show
 * the progress bar and, once a load finishes, arm a 500 ms daemon Timer. ProgressHideTask then
 * posts message 10000 to progressHandler, which hides the bar on the handler's thread. Link clicks
 * to other hosts are blocked, certain app paths open native screens, and the back key walks web
 * history until the entry before it is initialUrl.
 */
package com.elvimex.icheck.h5WebView.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvimex.icheck.HealthInformationDetails;
import com.elvimex.icheck.LoginActivity;
import com.elvimex.icheck.OpenVipActivity;
import com.elvimex.icheck.R;
import com.elvimex.icheck.RegisterActivity;
import com.elvimex.icheck.UserAuthenticate;
import com.elvimex.icheck.entity.BaseActivity;
import com.elvimex.icheck.entity.Share;
import com.elvimex.icheck.h5WebView.helper.ProgressHelper;
import com.elvimex.icheck.util.ApiClient;
import com.elvimex.icheck.util.AppDataHolder;
import com.elvimex.icheck.util.ServerConfig;
import com.elvimex.icheck.util.ShareHelper;
import com.elvimex.icheck.util.UrlParams;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewH5Activity extends BaseActivity
{
    protected WebView webView;
    protected LinearLayout webContainer;
    protected String url;
    private ProgressBar progressBar;
    /**
     * Start page used by the back key: when the previous history entry equals it, back closes the
     * activity instead of going back.
     */
    private String initialUrl = "about:blank";
    private LinearLayout reloadLayout;
    private TextView reloadButton;
    private Timer timer;
    /**
     * Paired with timer; cancelTimeout clears both, so at most one hide is pending.
     */
    private ProgressHideTask timeoutTask;

    private String title;
    private LinearLayout backLayout;
    private TextView titleView;

    /**
     * Driven by updateProgress from ProgressChromeClient and startProgress from PageWebViewClient.
     */
    private ProgressHelper progressHelper = new ProgressHelper(new ProgressHelper.ProgressCallback()
    {
        @Override
        public void onProgressChanged(int progress)
        {
            progressBar.setProgress(progress);
        }

        @Override
        public void onLoadStarted()
        {
            if (progressBar.getVisibility() == View.GONE)
            {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Stops a hide armed by an earlier load from hiding the bar during this one.
            cancelTimeout();
        }

        @Override
        public void onLoadFinished()
        {
            scheduleTimeout(500);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_h5_activity);
        backLayout = (LinearLayout)findViewById(R.id.ll_title_back);
        titleView = (TextView)findViewById(R.id.tv_title_header);

        Intent intent = getIntent();

        if (intent != null)
        {
            // Either extra may be missing; a null url makes loadUrl do nothing.
            url = intent.getStringExtra("URL");
            title = intent.getStringExtra("TITEL");
        }
        if (title != null)
        {
            titleView.setText(title);
        }
        backLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        initViews();
        // onResume also calls loadUrl, so the page is reloaded each time the activity comes to the
        // foreground.
        loadUrl();
    }

    protected void initViews()
    {
        webContainer = (LinearLayout)findViewById(R.id.webviewcontainer);
        webView = (WebView)findViewById(R.id.detail_webview);

        reloadLayout = (LinearLayout)findViewById(R.id.ll_main_reload);
        reloadButton = (TextView)findViewById(R.id.tv_btn_reload);
        reloadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Runs onCreate again: the layout is set anew, the views are looked up and
                // configured again, and the url is loaded.
                onCreate(null);
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // On API 21 and later, HTTP content inside an HTTPS page is blocked; older versions
            // keep the WebView default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
    }

    private void loadUrl()
    {
        if (url == null)
        {
            return;
        }
        if (!isAppHost(url))
        {
            webView.loadUrl(url);
            return;
        }
        // With no stored cookie, fetchCookie is given the page url; otherwise syncCookie is given
        // the server url.
        if (ApiClient.cookie.isEmpty())
        {
            ApiClient.fetchCookie(this, url);
        }
        else
        {
            ApiClient.syncCookie(this, ServerConfig.getServerUrl());
        }

        webView.loadUrl(url, ApiClient.getHeaders());
    }

    /**
     * Matches the host without regard to case, either exactly or as a subdomain, e.g.
     * "m.app.example" but not "xapp.example", or the host of the server setting. A URL without a
     * host, such as "about:blank", returns false.
     */
    private static boolean isAppHost(String url)
    {
        String host = Uri.parse(url).getHost();
        if (host == null)
        {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("app.example") || host.endsWith(".app.example")
                || host.equalsIgnoreCase(String.valueOf(Uri.parse(ServerConfig.getServerUrl()).getHost()));
    }

    /**
     * Cancels any pending hide first. The Timer is a daemon, so its thread does not keep the
     * process alive.
     */
    private void scheduleTimeout(int timeout)
    {
        cancelTimeout();
        timer = new Timer(true);
        timeoutTask = new ProgressHideTask();
        // run reaches progressHandler through this field, so it must be set before scheduling.
        timeoutTask.activity = this;
        timer.schedule(timeoutTask, timeout);
    }

    private void cancelTimeout()
    {
        if (timeoutTask != null)
        {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if (timer != null)
        {
            timer.cancel();
            // purge drops the cancelled task from the timer's queue.
            timer.purge();
            timer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Example: with history [about:blank, A] on A, the previous entry is initialUrl, so
            // the activity finishes. With [A, B] on B, the WebView goes back to A. Both branches
            // return false.
            if (webView == null || !webView.canGoBack() || !hasPreviousPage(initialUrl))
            {
                webView.stopLoading();
                finish();
            }
            else
            {
                webView.goBack();
            }
            return false;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    private boolean hasPreviousPage(String startPage)
    {
        WebBackForwardList backForwardList = webView.copyBackForwardList();

        // Reached only after canGoBack() returned true, because of the short-circuit in onKeyDown,
        // so there is an entry before the current one.
        String previous = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() - 1).getUrl();

        // A previous entry with a null URL still counts as a page to go back to.
        if (previous == null || !previous.equalsIgnoreCase(startPage))
        {
            return true;
        }

        return false;
    }

    // Message 10000 hides and resets the progress bar
    private Handler progressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 10000)
            {
                progressBar.setVisibility(View.GONE);
                // Resetting to 0 makes the next load start from an empty bar.
                progressBar.setProgress(0);
            }
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        loadUrl();
    }

    private class ProgressChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
            progressHelper.updateProgress(newProgress);
        }
    }

    private class PageWebViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            progressHelper.startProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The page is swapped for the reload layout; its button rebuilds the activity through
            // onCreate.
            webView.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Every SSL error cancels the load; the page is never shown despite the error.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning true means the WebView does not load the link, so off-site links are
            // dropped rather than opened elsewhere.
            if (!isAppHost(url))
            {
                return true;
            }

            if (url.contains("app.example/vip/vip_real_auth"))
            {
                Intent intent = new Intent(WebViewH5Activity.this, UserAuthenticate.class);
                startActivity(intent);
                return true;
            }

            if (url.contains("app.example/vip/vip_open_pu"))
            {
                Intent intent = new Intent(WebViewH5Activity.this, OpenVipActivity.class);
                startActivity(intent);
                return true;
            }

            if (url.contains("app.example/vip/invt_share"))
            {
                Share share = AppDataHolder.getInstance().getShare();
                // With no stored share nothing opens, but the link is still consumed.
                if (share != null)
                {
                    ShareHelper.share(WebViewH5Activity.this, share.getShareTile(), share.getUrl(), share.getBrief(),
                            share.getImgurl(), false);

                }
                return true;
            }

            if (url.contains("app.example/vip/login"))
            {
                Intent intent = new Intent(WebViewH5Activity.this, LoginActivity.class);
                startActivity(intent);
                return true;
            }

            if (url.contains("app.example/vip/vip_regist"))
            {
                Intent intent = new Intent(WebViewH5Activity.this, RegisterActivity.class);
                startActivity(intent);
                return true;
            }

            // If newsIdCode is missing or not a number, or decoding fails, nothing opens; the link
            // is still consumed.
            if (url.contains("site_news_app.html"))
            {
                try
                {
                    Map<String, String> params = UrlParams.parse(url).decode().toMap();
                    Intent i = new Intent(WebViewH5Activity.this, HealthInformationDetails.class);
                    // Example: "...site_news_app.html?newsIdCode=42" opens
                    // HealthInformationDetails with the long 42 as "ID".
                    i.putExtra("ID", Long.parseLong(params.get("newsIdCode")));
                    startActivity(i);
                }
                catch (UnsupportedEncodingException | NumberFormatException e)
                {
                    e.printStackTrace();
                }

                return true;
            }

            // Any other app-host link is left for the WebView to load in place.
            return false;

        }
    }

    /**
     * run executes on the Timer thread, so it posts to progressHandler instead of touching the
     * progress bar directly.
     */
    class ProgressHideTask extends TimerTask
    {
        WebViewH5Activity activity;

        @Override
        public void run()
        {
            Message msg = this.activity.progressHandler.obtainMessage();
            msg.what = 10000;
            this.activity.progressHandler.sendMessage(msg);
        }
    }
}
