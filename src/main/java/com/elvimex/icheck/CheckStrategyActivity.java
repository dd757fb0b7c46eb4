/*
 * Shows a guide page in a WebView under a titled header with a back button. The page URL comes
 * from the guide_url string resource. If the WebView reports a load error, the page is replaced
 * with a built-in HTML notice asking the user to check the network and reopen the guide.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvimex.icheck.util.PrefKeys;

public class CheckStrategyActivity extends Activity {

    private WebView webView;
    private TextView titleHeader;
    private LinearLayout backLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_strategy);
        backLayout = (LinearLayout)findViewById(R.id.ll_title_back);
        titleHeader = (TextView)findViewById(R.id.tv_title_header);
        titleHeader.setText(R.string.str_zjtips);
        // The back button simply closes this screen.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView=(WebView) findViewById(R.id.wv_strategy);
        SharedPreferences prefs = getSharedPreferences(PrefKeys.softInfoKey, MODE_PRIVATE);
        String guideContent = prefs.getString(PrefKeys.guideContentKey, "");
        // The client is set before loadUrl, so an error while loading the first page reaches
        // onReceivedError.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The fallback page is loaded from the string itself with a null base URL, so
                // showing it needs no further network request. Its flex styling centres the
                // message on the screen.
                webView.loadDataWithBaseURL(null,"<!DOCTYPE html>\n" +
                        "<html lang=\"en\">\n" +
                        "<head>\n" +
                        "\t<meta charset=\"UTF-8\">\n" +
                        "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\">\n" +
                        "\t<title>检测攻略</title>\n" +
                        "</head>\n" +
                        "<style type=\"text/css\">\n" +
                        "  html,body{\n" +
                        "    margin: 0px;\n" +
                        "    padding: 0px;\n" +
                        "    width: 100%;\n" +
                        "    height: 100%;\n" +
                        "    display: flex;\n" +
                        "    justify-content: center;\n" +
                        "    align-items: center;\n" +
                        "  }\n" +
                        "  p{\n" +
                        "    text-align: center;\n" +
                        "  }\n" +
                        "</style>\n" +
                        "<body>\n" +
                        "   <p>无法连接服务器</br>请检查网络后重新打开检测攻略</p>\n" +
                        "</div>"+"\n"+"\n"+"</body>"+"\n"+"</html>","text/html","utf-8",null);
            }
        });
        // Loading starts only after the error handler is in place.
        webView.loadUrl(getString(R.string.guide_url));
    }
}
