/*
 * Opens WebViewH5Activity on the invite page under Robolectric, where the WebView loads nothing.
 * The page is therefore fetched separately over HTTP with the same headers, and its links are
 * passed to the activity's WebViewClient as a tap would pass them. Progress, error and back-key
 * callbacks are also called by hand. The tests check visibility, history calls and which activity
 * each link starts.
 */
package com.elvimex.icheck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvimex.icheck.h5WebView.view.WebViewH5Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The in-app web page: title, session cookie, progress bar, reload panel, history and the links it opens. */
public class WebTest extends BackendTest {

    static String invite() {
        // The URL the page is expected to load, built from the server_url resource.
        return RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/vip/vip_invite.html";
    }

    static WebViewH5Activity openPage(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewH5Activity.class);
        intent.putExtra("URL", url);
        // The activity reads its extras under the keys URL and TITEL; the title extra is what the
        // header shows.
        intent.putExtra("TITEL", "会员邀请");
        return InfoTest.open(WebViewH5Activity.class, intent);
    }

    /** Fetches the page as the WebView does, with the headers it was given, and returns its links. */
    static List<String> links(WebView web) throws Exception {
        // The copied Cookie header decides which page the server returns. When logged in, its
        // links lead to account screens; when logged out, to login and register.
        HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        for (Map.Entry<String, String> h : shadowOf(web).getLastAdditionalHttpHeaders().entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        try (InputStream in = conn.getInputStream()) {
            // The \A delimiter makes next() return the whole body. Only double-quoted href values
            // are captured, and an empty body throws NoSuchElementException.
            Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            List<String> links = new ArrayList<>();
            while (m.find()) links.add(m.group(1));
            return links;
        }
    }

    /** Follows a link as a tap on it does; returns the screen it opened, or null. */
    static Intent follow(WebViewH5Activity page, String link) {
        WebView web = page.findViewById(R.id.detail_webview);
        // Every followed link must be taken over by the app (true); a link left to load in place
        // fails here. A null result therefore means the link was intercepted but started nothing.
        assertTrue(link, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        // getNextStartedActivity removes the intent it returns, so each follow sees only what its
        // own tap started.
        return shadowOf(page).getNextStartedActivity();
    }

    static String screen(Intent i) { return i.getComponent().getClassName(); }

    static String link(List<String> links, String part) {
        for (String l : links) if (l.contains(part)) return l;
        // The message lists every link found, showing what the page offered.
        throw new AssertionError(part + " not in " + links);
    }

    @Test
    public void invitePageCarriesTheSessionAndItsLinksOpenScreens() throws Exception {
        login("13800138000", "123456");
        WebViewH5Activity page = openPage(invite());
        WebView web = page.findViewById(R.id.detail_webview);
        assertEquals("会员邀请", ((TextView) page.findViewById(R.id.tv_title_header)).getText().toString());
        assertEquals(invite(), shadowOf(web).getLastLoadedUrl());
        // The session travels both as an explicit Cookie header on the load and in CookieManager,
        // which the WebView uses for the page's later requests.
        assertEquals("SESSION=" + session(), shadowOf(web).getLastAdditionalHttpHeaders().get("Cookie"));
        assertTrue(CookieManager.getInstance().getCookie(invite()).contains("SESSION=" + session()));
        assertEquals("a secure page loads no plain-HTTP parts", WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        List<String> links = links(web);
        assertEquals(UserAuthenticate.class.getName(), screen(follow(page, link(links, "vip_real_auth"))));
        assertEquals(OpenVipActivity.class.getName(), screen(follow(page, link(links, "vip_open_pu"))));
        assertNull("nothing to share is held", follow(page, link(links, "invt_share")));
        Intent news = follow(page, link(links, "site_news_app.html?newsIdCode="));
        assertEquals(HealthInformationDetails.class.getName(), screen(news));

        HealthInformationDetails detail = InfoTest.open(HealthInformationDetails.class, news);
        TextView likes = detail.findViewById(R.id.tv_dz_healthdetail);
        until(() -> likes.getText().length() > 0);
        // 12 is the like count the detail screen loads for that news id.
        assertEquals("12", likes.getText().toString());
    }

    @Test
    public void loggedOutInvitePageOffersLoginAndRegisterAndOtherHostsAreNotFollowed() throws Exception {
        WebViewH5Activity page = openPage(invite());
        WebView web = page.findViewById(R.id.detail_webview);
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders().get("Cookie"));
        List<String> links = links(web);
        assertEquals(LoginActivity.class.getName(), screen(follow(page, link(links, "/vip/login"))));
        assertEquals(RegisterActivity.class.getName(), screen(follow(page, link(links, "vip_regist"))));

        // A foreign host and a news link whose id is x are both intercepted yet open nothing.
        // App-host pages return false and load inside the WebView.
        assertNull(follow(page, "http://elsewhere.example/page.html"));
        assertNull("a bad news id opens nothing", follow(page, "http://app.example/vip/site_news_app.html?newsIdCode=x"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse("other app-host pages load in place", client.shouldOverrideUrlLoading(web, invite() + "?page=2"));
    }

    @Test
    public void progressBarHidesAfterLoadingAndAnErrorOffersAReload() {
        WebViewH5Activity page = openPage(invite());
        WebView web = page.findViewById(R.id.detail_webview);
        ProgressBar bar = page.findViewById(R.id.progressBar);
        // onPageStarted comes first, as in a real load, before the progress callbacks.
        shadowOf(web).getWebViewClient().onPageStarted(web, invite(), null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // The hide may be posted rather than immediate, hence until. The bar's progress is then
        // reset to 0.
        until(() -> bar.getVisibility() == View.GONE);
        assertEquals(0, bar.getProgress());

        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", invite());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_main_reload).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        page.findViewById(R.id.tv_btn_reload).performClick();
        // The view is looked up again after the reload click, which may put a new WebView under
        // the same id.
        WebView reloaded = page.findViewById(R.id.detail_webview);
        assertEquals(View.GONE, page.findViewById(R.id.ll_main_reload).getVisibility());
        assertEquals(invite(), shadowOf(reloaded).getLastLoadedUrl());
    }

    @Test
    public void backWalksThePageHistoryThenCloses() {
        WebViewH5Activity page = openPage(invite());
        WebView web = page.findViewById(R.id.detail_webview);
        shadowOf(web).pushEntryToHistory(invite());
        shadowOf(web).pushEntryToHistory(invite() + "?page=2");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With two history entries, the first back press goes back once and the activity stays
        // open. The second, with no earlier page, finishes the activity.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(page.isFinishing());
    }
}
