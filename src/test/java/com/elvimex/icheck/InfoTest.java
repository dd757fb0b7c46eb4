/*
 * Drives the app's information screens end to end under Robolectric against the server inherited
 * from BackendTest, checking what each screen shows, which activity it starts and what it keeps
 * when a request fails. Each test opens an activity through open or an ActivityController, then
 * acts through clicks, key events or list selection. It reads the views back with textsOf, find
 * and the shadows. To follow a screen to the next one, the test passes the intent captured by next
 * into the next open call. Tests change server.store() before opening a screen so its first
 * request sees the change, and some stop the server to reach the offline paths.
 */
package com.elvimex.icheck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvimex.icheck.About.AboutActivity;
import com.elvimex.icheck.About.TelActivity;
import com.elvimex.icheck.Message.MessageDetailsActivity;
import com.elvimex.icheck.Message.MessageFragmentActivity;
import com.elvimex.icheck.entity.AdvertisementRecords;
import com.elvimex.icheck.util.AppDataHolder;
import com.elvimex.icheck.util.ImageFileCache;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipInputStream;

import icheck.server.BackendServer;

/** Messages, news, tips, About, app update, feedback, settings, the ad splash and leaving the main screen. */
public class InfoTest extends BackendTest {

    static <T extends Activity> T open(Class<T> type, Intent intent) {  // opens a screen as its caller does
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and any request started on creation is already under way when the
        // caller gets it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call yields the following
        // start. A missing start fails at once with the message rather than as a later
        // NullPointerException.
        return Objects.requireNonNull(shadowOf(a).getNextStartedActivity(), "nothing started");
    }

    /**
     * Concatenates the text of every TextView under view, depth first in child order, each
     * followed by '|': a layout holding TextViews "A" and "B" gives "A|B|". EditTexts are
     * TextViews, so typed input is included.
     */
    static String textsOf(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(textsOf(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Returns the first TextView, depth first, whose whole text equals the given text. Partial
     * matches are passed over, and null comes back when nothing matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a row as a user does: the nearest clickable view around the given text. */
    static void tap(View root, String text) {
        // The climb below stops at the first ancestor with a click listener, since a list row
        // usually listens on its row layout rather than on the label.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due, which is how
     * countdowns and the back-press window are reached without real waiting.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void messageCentreNeedsLoginListsBothKindsAndOpensOne() {
        // Before login, the message entry starts LoginActivity instead of the message centre.
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.ll_message_main).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

        login("13800138000", "123456");
        main.findViewById(R.id.ll_message_main).performClick();
        MessageFragmentActivity centre = open(MessageFragmentActivity.class, next(main));
        View check = centre.findViewById(R.id.plistview_message_check);
        View order = centre.findViewById(R.id.plistview_message_order);
        // Both lists load from the server, and the condition holds only once the check list shows
        // the report message and the order list shows the shipping message.
        until(() -> textsOf(check).contains("检测报告已生成") && textsOf(order).contains("订单已发货"));
        // Each list holds only its own kind, so the order message must not appear among the
        // checks.
        assertFalse(textsOf(check).contains("订单已发货"));

        // Tapping the order tab moves the pager to page 1, the order list.
        centre.findViewById(R.id.tv_message_fragment_order).performClick();
        assertEquals(1, ((ViewPager) centre.findViewById(R.id.ViewPager_message)).getCurrentItem());
        tap(order, "订单已发货");
        MessageDetailsActivity detail = open(MessageDetailsActivity.class, next(centre));
        WebView web = detail.findViewById(R.id.webview_messagedetail);
        // The detail page loads its body into the WebView with loadDataWithBaseURL, and the shadow
        // records the last such call, whose data must contain SF1000000001.
        until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("SF1000000001"));

        CountDownLatch held = holdTasks();  // the user leaves before the lists answer, which fail
        Robolectric.buildActivity(MessageFragmentActivity.class).setup().pause().stop().destroy();
        // The server stops after the screen is destroyed, so the held requests fail against a
        // screen that is gone, and drainTasks then runs them out.
        server.stop();
        held.countDown();
        drainTasks();
    }

    @Test
    public void newsListOpensAnItemThatCanBeLikedOnce() {
        login("13800138000", "123456");
        HealthInformation list = open(HealthInformation.class, null);
        View rows = list.findViewById(R.id.PlistView_HealthInfo);
        until(() -> textsOf(rows).contains("尿液颜色透露的健康信号"));
        String shown = textsOf(rows);
        // Positions in the joined text give the row order: the first title must come before the
        // second.
        assertTrue(shown, shown.indexOf("多喝水的好处") < shown.indexOf("如何正确使用家用检测试纸"));

        tap(rows, "多喝水的好处");
        HealthInformationDetails detail = open(HealthInformationDetails.class, next(list));
        TextView likes = detail.findViewById(R.id.tv_dz_healthdetail);
        // The counts arrive with the detail request, and until then the like field is empty.
        until(() -> likes.getText().length() > 0);
        assertEquals("3", likes.getText().toString());
        assertEquals("57", ((TextView) detail.findViewById(R.id.tv_viewed_healthdetail)).getText().toString());

        // A first like raises the count from 3 to 4 and shows a success toast.
        detail.findViewById(R.id.tv_DZ_btn).performClick();
        until(() -> "4".equals(likes.getText().toString()));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        // A second like is refused with its own toast and leaves the count at 4.
        detail.findViewById(R.id.tv_DZ_btn).performClick();
        until(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", likes.getText().toString());
    }

    @Test
    public void newsListPagesAndKeepsItsFirstPageAfterReturningFromAnItem() {
        // Six extra news items make the list long enough to need a second page.
        for (int day = 1; day <= 6; day++) server.store().addNews("旧闻 " + day, "2017-04-0" + day);
        ActivityController<HealthInformation> controller = Robolectric.buildActivity(HealthInformation.class).setup();
        ListView list = ((PullToRefreshListView) controller.get().findViewById(R.id.PlistView_HealthInfo)).getRefreshableView();
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Row 0 of the refreshable view is the pull header, so 1 + 7 means seven news rows on the
        // first page.
        assertEquals(1 + 7, list.getAdapter().getCount());  // row 0 is the pull header
        // Selecting position 7, the last loaded row, brings in the next page, after which the list
        // holds nine news rows.
        list.setSelection(7);
        until(() -> list.getAdapter().getCount() == 1 + 9);

        tap(list, "旧闻 1");
        assertEquals(HealthInformationDetails.class.getName(), next(controller.get()).getComponent().getClassName());
        // Keeping the current adapter lets the test tell when the resumed screen has replaced it.
        ListAdapter before = list.getAdapter();
        // Pausing and resuming, as returning from the item does, reloads the list from the first
        // page, so a first-page title must be shown again.
        controller.pause().resume();
        until(() -> list.getAdapter() != before);
        assertTrue(textsOf(list), textsOf(list).contains("多喝水的好处"));
    }

    @Test
    public void newsListAsksAgainForAPageThatFailedToLoad() throws Exception {
        for (int day = 1; day <= 6; day++) server.store().addNews("旧闻 " + day, "2017-04-0" + day);
        ListView list = ((PullToRefreshListView) open(HealthInformation.class, null).findViewById(R.id.PlistView_HealthInfo)).getRefreshableView();
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 7);
        // With the server down after the first page, the request for page 2 cannot succeed.
        server.stop();
        CountDownLatch held = holdTasks();  // page 2 is asked for, and fails only once the screen has stopped idling
        list.setSelection(7);
        ShadowLooper.idleMainLooper();
        CountDownLatch failed = new CountDownLatch(1);  // page 2 was asked for while the server was down
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this task counts down only after
        // the page-2 request queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(failed::countDown);
        held.countDown();
        failed.await();
        // The restarted server on the same port is given the six items again before the list asks
        // for page 2 a second time.
        server = BackendServer.start(server.port());
        for (int day = 1; day <= 6; day++) server.store().addNews("旧闻 " + day, "2017-04-0" + day);
        // Reaching 1 + 9 shows that the failed page was asked for again and loaded.
        until(() -> list.getAdapter().getCount() == 1 + 9);
        assertTrue(textsOf(list), textsOf(list).contains("旧闻 1"));
    }

    @Test
    public void healthTipsPageShowsItsTitleAndCloses() {
        HealthTips tips = open(HealthTips.class, null);
        assertTrue(texts(tips).contains("检测项目说明"));
        tips.findViewById(R.id.ll_title_back).performClick();
        // The back control in the title bar finishes the page.
        assertTrue(tips.isFinishing());
    }

    @Test
    public void aboutShowsCompanyAndDialsItsOneNumberOrListsSeveralAndStaysOpenOffline() {
        AboutActivity about = open(AboutActivity.class, null);
        // The company name comes from the server's about data, so its appearance marks the answer
        // as applied.
        until(() -> texts(about).contains("示例健康科技有限公司"));
        String shown = texts(about);
        assertTrue(shown, shown.contains("ZJ-URAN-Android V 1.0.15") && shown.contains("深圳市南山区科技园路1号")
                && shown.contains("400-000-0000"));
        // At the latest version, the update row stays hidden.
        assertEquals(View.GONE, about.findViewById(R.id.ll_about_updata).getVisibility());

        about.findViewById(R.id.tv_about_website).performClick();
        assertEquals("http://www.app.example", next(about).getDataString());
        // With a single number in conTel, the phone row dials it directly through ACTION_DIAL,
        // which needs no call permission.
        about.findViewById(R.id.ll_about_conTel).performClick();
        Intent dial = next(about);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        // several number groups: the phone row opens the phone list, where each number dials
        server.store().seed.getAsJsonObject("contents").getAsJsonObject("aboutUs4Json").getAsJsonObject("content").getAsJsonArray("conTel")
                .add(JsonParser.parseString("{\"type\":\"售后服务\",\"tel\":[{\"tel\":\"0755-0000001\"},{\"tel\":\"0755-0000002\"}]}"));
        // A second number group is appended to the seed, and a new screen is opened so its request
        // sees the change.
        AboutActivity again = open(AboutActivity.class, null);
        until(() -> texts(again).contains("示例健康科技有限公司"));
        again.findViewById(R.id.ll_about_conTel).performClick();
        TelActivity tel = open(TelActivity.class, next(again));
        shown = texts(tel);
        // Each phone-list row shows the group type and its numbers, joined by " | " as texts
        // renders them.
        assertTrue(shown, shown.contains("联系电话 | 客服电话 | 400-000-0000") && shown.contains("售后服务 | 0755-0000001"));
        ((View) find(tel.getWindow().getDecorView(), "0755-0000002").getParent()).findViewById(R.id.ll_about_anniu_item).performClick();
        // The dial button sits beside the number in the same row, so it is found through the
        // number's parent.
        assertEquals("tel:0755-0000002", next(tel).getDataString());

        server.stop();  // without an answer the screen stays open
        AboutActivity offline = open(AboutActivity.class, null);
        // drainTasks lets the failed request finish. The version line is still shown, because the
        // screen kept it without an answer.
        drainTasks();
        assertTrue(texts(offline).contains("ZJ-URAN-Android V 1.0.15"));
    }

    @Test
    public void aboutOffersANewerVersionAndHandsTheDownloadToTheInstaller() throws Exception {
        // Raising latestVersion in the app record to 10016 is what makes the About screen offer an
        // update.
        server.store().app.addProperty("latestVersion", 10016);
        AboutActivity about = open(AboutActivity.class, null);
        View row = about.findViewById(R.id.ll_about_updata);
        // The row turns visible only after the version check answers.
        until(() -> row.getVisibility() == View.VISIBLE);
        row.performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(about.getString(R.string.str_dianjigengxin), shadowOf(dialog).getMessage().toString());
        // Confirming starts the download. The install intent follows only once the download
        // completes, hence the wait on peekNextStartedActivity, which leaves the intent for next.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        until(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = next(about);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // application/vnd.android.package-archive is the MIME type the package installer handles.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is a zip whose first entry, version.txt, holds the offered version,
        // so the bytes served reached the file the intent points to.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(install.getData().getPath()))) {
            assertEquals("version.txt", zip.getNextEntry().getName());
            assertEquals("10016", new Scanner(zip).next());
        }
    }

    @Test
    public void mainScreenForcesAnUpdateBelowTheMinimumVersionAndRefusingLeaves() {
        // A minVersion of 10016 makes MainActivity treat the update as forced.
        server.store().app.addProperty("latestVersion", 10017);
        server.store().app.addProperty("minVersion", 10016);
        MainActivity main = open(MainActivity.class, null);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.str_qiangzhigengxin), shadowOf(dialog).getMessage().toString());
        // The forced dialog cannot be cancelled, so the user must answer one of its buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        // Refusing the forced update finishes the main screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until(main::isFinishing);
    }

    @Test
    public void mainScreenLeavesOnlyOnTwoBacksWithinTwoSeconds() {
        MainActivity main = open(MainActivity.class, null);
        // One second gives the version check time to answer. At the latest version no dialog
        // appears.
        idle(1000);
        assertNull("no update offered at the latest version", ShadowAlertDialog.getLatestAlertDialog());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows the hint toast and opens a two-second window.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After 2100 ms the window has closed, so the next back counts as a first press again and
        // the screen stays.
        idle(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // This press comes within two seconds of the previous one, so the screen finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    String submitFeedback(FeedBackActivity page, String content, String contact) {
        // Clearing toasts first makes the awaited toast the one this submit produced, not one left
        // from the previous call.
        ShadowToast.reset();
        ((EditText) page.findViewById(R.id.et_Content_feedback)).setText(content);
        ((EditText) page.findViewById(R.id.et_Contact_feedback)).setText(contact);
        page.findViewById(R.id.tv_Commit_feedback).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackRefusesEachBadLengthWithItsOwnMessageThenSendsAndClearsButKeepsItOffline() {
        FeedBackActivity page = open(FeedBackActivity.class, null);
        String ten = "意见意见意见意见意见", five = "13800";
        // The content has nine characters between spaces, and the spaces do not count, so it is
        // refused as under ten.
        assertEquals("反馈内容不能少于10个字", submitFeedback(page, "  意见意见意见意见意  ", five));
        // 251 copies of one character is one over the 250 limit.
        assertEquals("反馈内容不能超过250个字", submitFeedback(page, new String(new char[251]).replace('\0', '长'), five));
        // Four digits after trimming are refused as invalid, while the five digits of five pass.
        assertEquals("请填写有效的联系方式", submitFeedback(page, ten, " 1380 "));
        // 51 characters is one over the 50 limit for the contact.
        assertEquals("联系方式不能超过50个字", submitFeedback(page, ten, new String(new char[51]).replace('\0', '1')));

        // A valid submit succeeds and empties both fields.
        assertEquals("反馈成功，感谢您的意见！", submitFeedback(page, ten, five));
        assertEquals("", ((EditText) page.findViewById(R.id.et_Content_feedback)).getText().toString());
        assertEquals("", ((EditText) page.findViewById(R.id.et_Contact_feedback)).getText().toString());

        server.stop();
        String toast = submitFeedback(page, ten, five);
        // Offline, the toast depends on how the failure shows up, so any of the three network
        // messages is accepted. The fields keep their text so the user can send again.
        assertTrue(toast, toast.matches("连接不到数据服务，请检查网络|网络未连接，请检查网络设置|智检服务返回错误"));
        assertEquals(five, ((EditText) page.findViewById(R.id.et_Contact_feedback)).getText().toString());
    }

    @Test
    public void appSettingsSaveBothSwitchesAndReadThemBack() {
        AppConfigActivity page = open(AppConfigActivity.class, null);
        CheckBox first = page.findViewById(R.id.checkBox1);
        // On a fresh start, both switches are off.
        assertFalse(first.isChecked());
        // The click saves at once: a new screen opened afterwards reads the first switch back as
        // on and the second as still off.
        first.performClick();
        AppConfigActivity again = open(AppConfigActivity.class, null);
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.checkBox2)).isChecked());
        again.findViewById(R.id.checkBox2).performClick();
        // loadConfig reads the saved switches without a screen and gives the second switch's new
        // value.
        assertTrue(AppConfigActivity.loadConfig(again).isC2());
    }

    /** An ad showing now, whose picture an earlier start has cached. */
    static void cacheAd() {
        // The cache key is this URL with every non-word character removed, so it becomes
        // http12700118089imgvip_bannerpng.
        String url = "http://127.0.0.1:18089/img/vip_banner.png";
        new ImageFileCache(org.robolectric.RuntimeEnvironment.getApplication())
                .saveBitmap(url.replaceAll("[^\\w]", ""), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The record's show window spans the years 2000 to 2100, and it carries adType NEWS with
        // adParam {"id":7}, which a tap hands on to main.
        AppDataHolder.getInstance().setAdvertisementRecords(new Gson().fromJson("{\"content\":[{\"showStartTime\":\"2000-01-01T00:00:00Z\","
                + "\"showEndTime\":\"2100-01-01T00:00:00Z\",\"adImageUrl\":\"" + url + "\",\"adType\":\"NEWS\",\"adParam\":{\"id\":7}}]}",
                AdvertisementRecords.class));
    }

    @Test
    public void adSplashShowsTheCachedAdCountsDownAndGoesOnToMain() {
        cacheAd();
        Start_adv ad = open(Start_adv.class, null);
        // The picture is already set when the screen is created, taken from the cache.
        assertNotNull(((ImageView) ad.findViewById(R.id.img_ad)).getDrawable());
        idle(1000);
        // After one second, the skip label reads 4.
        assertEquals("跳过 4", ((TextView) ad.findViewById(R.id.tv_tiaoguo)).getText().toString());
        // By 5.1 seconds in total the countdown has run out: the splash starts main and finishes.
        idle(4100);
        assertEquals(MainActivity.class.getName(), next(ad).getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void adSplashSkipOrTapOpensMainAtOnceAndLeavingStopsTheCountdown() {
        cacheAd();
        Start_adv tapped = open(Start_adv.class, null);
        tapped.findViewById(R.id.img_ad).performClick();
        Intent main = next(tapped);
        // Tapping the ad starts main with Form set to AD and the ad's adParam as JSON text.
        assertEquals("AD", main.getStringExtra("Form"));
        assertEquals("{\"id\":7}", main.getStringExtra("AdParam"));

        // With no ad showing, a tap on the picture opens main all the same.
        AppDataHolder.getInstance().setAdvertisementRecords(null);
        Start_adv plain = open(Start_adv.class, null);
        plain.findViewById(R.id.img_ad).performClick();
        assertEquals(MainActivity.class.getName(), next(plain).getComponent().getClassName());

        Start_adv skipped = open(Start_adv.class, null);
        // The skip label starts main at once, without waiting for the countdown.
        skipped.findViewById(R.id.tv_tiaoguo).performClick();
        assertEquals(MainActivity.class.getName(), next(skipped).getComponent().getClassName());

        ActivityController<Start_adv> left = Robolectric.buildActivity(Start_adv.class).setup();
        // Destroying the splash before the countdown ends stops it, so six seconds later nothing
        // has been started.
        left.pause().stop().destroy();
        idle(6000);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
