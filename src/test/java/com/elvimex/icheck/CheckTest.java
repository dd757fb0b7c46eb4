/*
 * Tests the health check jobs end to end against the backend replacement. card() draws a card
 * picture from the seed card's colours, and scan() drops it where the scanner reads it and starts
 * the scanner from the Check tab. The scanner's intent then carries the check to
 * HealthAppraisalActivity, whose appraisal, report, trend tab, shares and uploads are checked
 * against the server's store. The field main keeps one MainActivity across scan() calls within a
 * test. settle() moves the fake clock, so waits on layout or timed work make progress.
 */
package com.elvimex.icheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvimex.icheck.Dialog.ShareSetDialog;
import com.elvimex.icheck.Dialog.ShareToDocDialog;
import com.elvimex.icheck.entity.Diagnosis;
import com.elvimex.icheck.util.AppConfig;
import com.elvimex.icheck.util.AppState;
import com.elvimex.icheck.util.DateFormatter;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.IcheckService;
import com.elvimex.icheck.util.StoragePaths;
import com.elvimex.icheck.util.decode.PhotoCardDecoderTest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.CaptureActivity;
import com.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import icheck.server.BackendServer;

/** The health check jobs: scan a card, the appraisal and what it leads to, the trend tab, shares, uploads. */
public class CheckTest extends BackendTest {
    private ActivityController<MainActivity> main;
    /**
     * The date format matches the one the screens show, so checks made during the test can be
     * found by today's date.
     */
    private final String today = DateFormatter.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");

    /** until(), with the clock moving so layout passes and animations run. */
    private static void settle(BooleanSupplier condition) {
        until(() -> {
            // Unlike until() alone, this moves the clock 100 ms each round, so delayed posts and
            // animations become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Seed card U01 (seed.json): its 24 reference colours, and its 6 pads all at level padLevel (or black). */
    private Bitmap card(String code, int padLevel) {
        // Item i supplies four reference colours, one for each level l, and they are stored at
        // refs[i * 4 + l]. For example, item 2 at level 3 lands in refs[11].
        JsonArray items = server.store().card("U01").getAsJsonArray("items");
        int[] refs = new int[24];
        int[] pads = new int[6];
        for (int i = 0; i < 6; i++) {
            JsonArray colors = items.get(i).getAsJsonObject().getAsJsonArray("colors");
            // The first character of each colour string is dropped, the rest is parsed as hex, and
            // the OR with 0xFF000000 makes the colour fully opaque.
            for (int l = 0; l < 4; l++) refs[i * 4 + l] = 0xFF000000 | Integer.parseInt(colors.get(l).getAsString().substring(1), 16);
            // padLevel must be between -1 and 3. With -1 every pad is black; with 0 to 3 each pad
            // copies its own item's reference colour at that level.
            pads[i] = padLevel < 0 ? Color.BLACK : refs[i * 4 + padLevel];
        }
        // A null code draws a card with no readable code, which is what the rejection test relies
        // on.
        return PhotoCardDecoderTest.cardPicture(code, refs, pads, 1);
    }

    /** Puts the picture in the scanner's folder and starts a check from the Check tab; returns the scanner after its read. */
    private CaptureActivity scan(Bitmap picture) throws Exception {
        File dir = CaptureActivity.pictureDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        // The folder is emptied first so the scanner reads only this picture.
        for (File old : dir.listFiles()) old.delete();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "card.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // main is created only once per test, so a later main.newIntent() and the trend checks act
        // on the same activity that started the scan.
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.ll_check).performClick();
        // The click loads cards before it starts the scanner, so the wait is for that start and
        // not for the click itself.
        settle(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent toScanner = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), toScanner.getComponent().getClassName());
        // Setting up the scanner makes it read the picture. Its next started activity, or a toast,
        // is what each test then inspects.
        return Robolectric.buildActivity(CaptureActivity.class, toScanner).setup().get();
    }

    private HealthAppraisalActivity open(Intent intent, String title) {
        // setup() sends the check or the request for a record. The title text appears only once
        // the server's answer is shown.
        HealthAppraisalActivity shown = Robolectric.buildActivity(HealthAppraisalActivity.class, intent).setup().get();
        settle(() -> texts(shown).contains(title));
        return shown;
    }

    private JsonObject newestRecord() {
        List<JsonObject> records = server.store().records();
        // The last entry of the store's records list is taken as the newest record; an empty store
        // throws here.
        return records.get(records.size() - 1);
    }

    @Test
    public void checkingACardShowsItsAppraisalAndUploadsThePicture() throws Exception {
        // The extra postChickInfo is the JSON the scanner hands on: productBatch is the code it
        // read, and bitname names the picture it kept under bitmapDir.
        Intent next = shadowOf(scan(card("U0100001", 1))).getNextStartedActivity();
        JSONObject sent = new JSONObject(next.getStringExtra("postChickInfo"));
        assertEquals("U0100001", sent.getString("productBatch"));
        File kept = new File(StoragePaths.bitmapDir + sent.getString("bitname") + ".png");
        assertTrue(kept.exists());

        // Every pad at level "+" gives the second appraisal.
        HealthAppraisalActivity shown = open(next, "部分指标需要关注");
        String text = texts(shown);
        assertTrue(text, text.contains("建议调整饮食作息并近期复查") && text.contains(today) && text.contains("葡萄糖(GLU)"));
        // The title colour follows the appraisal level; this test expects rgb(255, 152, 0) for
        // this appraisal.
        assertEquals(Color.rgb(255, 152, 0), ((TextView) shown.findViewById(R.id.tv_title_health)).getCurrentTextColor());

        // The tips open one at a time.
        ListView tips = shown.findViewById(R.id.lv_health);
        tips.performItemClick(tips.getChildAt(0), 0, 0);
        settle(() -> texts(shown).contains("血糖可能偏高"));
        tips.performItemClick(tips.getChildAt(1), 1, 0);
        // Both conditions must hold at once: the second tip is shown and the first has closed.
        settle(() -> texts(shown).contains("尿蛋白阳性") && !texts(shown).contains("血糖可能偏高"));

        String id = newestRecord().get("recordId").getAsString();
        // The upload comes after the record is created and is stored as "alysis_<recordId>.png".
        // It must match the kept picture byte for byte.
        settle(() -> server.store().file("alysis_" + id + ".png") != null);
        assertArrayEquals(Files.readAllBytes(kept.toPath()), server.store().file("alysis_" + id + ".png"));
    }

    @Test
    public void aRejectedCheckOpensTestAbnormalAndAnUnreadableCodeIsNotSent() throws Exception {
        CaptureActivity scanner = scan(card(null, 1));
        assertEquals("未识别到试纸条码，请重新拍摄", ShadowToast.getTextOfLatestToast());
        // With no readable code, only the toast appears and no activity starts, so nothing goes to
        // the server.
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());

        // Black pads read as no colour at all: the server refuses the check.
        Intent next = shadowOf(scan(card("U0100001", -1))).getNextStartedActivity();
        // setup() sends the check; the server's refusal makes the appraisal screen start
        // TestAbnormal instead of showing a result.
        HealthAppraisalActivity sent = Robolectric.buildActivity(HealthAppraisalActivity.class, next).setup().get();
        settle(() -> shadowOf(sent).peekNextStartedActivity() != null);
        TestAbnormal abnormal = Robolectric.buildActivity(TestAbnormal.class, shadowOf(sent).getNextStartedActivity()).setup().get();
        // The screen must show both the refusal message and the code 3001 it carries.
        assertTrue(texts(abnormal), texts(abnormal).contains("未能识别试纸颜色，请重新检测") && texts(abnormal).contains("3001"));
        abnormal.findViewById(R.id.tv_info_buy).performClick();
        // The button on the abnormal screen leads straight back to the scanner for a new photo.
        assertEquals(CaptureActivity.class.getName(), shadowOf(abnormal).getNextStartedActivity().getComponent().getClassName());

        // The rejected check's picture is still uploaded, under the record id the rejection gave.
        File kept = new File(StoragePaths.bitmapDir + new JSONObject(next.getStringExtra("postChickInfo")).getString("bitname") + ".png");
        // The wait ends when exactly one rejection is stored and its imageUrl has been filled in
        // by the upload.
        settle(() -> server.store().rejected().size() == 1 && !server.store().rejected().get(0).get("imageUrl").getAsString().isEmpty());
        String id = server.store().rejected().get(0).get("recordId").getAsString();
        assertArrayEquals(Files.readAllBytes(kept.toPath()), server.store().file("alysis_" + id + ".png"));
    }

    @Test
    public void theResultOpensItsReportTheTrendTabAndTheShareChooser() throws Exception {
        // padLevel 0 puts every pad at the first level, which gives the normal appraisal.
        HealthAppraisalActivity shown = open(shadowOf(scan(card("U0100001", 0))).getNextStartedActivity(), "各项指标正常");

        shown.findViewById(R.id.Check_Report).performClick();
        TestReport report = Robolectric.buildActivity(TestReport.class, shadowOf(shown).getNextStartedActivity()).setup().get();
        // The report lists one row for each of the card's six pads.
        assertEquals(6, ((ListView) report.findViewById(R.id.lv_report)).getAdapter().getCount());
        assertTrue(texts(report), texts(report).contains("尿液六项检测") && texts(report).contains("葡萄糖 -"));

        shown.findViewById(R.id.Check_Trend).performClick();
        // Check_Trend starts an intent for MainActivity; delivering it to the existing main must
        // switch the pager to page 1, the trend tab.
        main.newIntent(shadowOf(shown).getNextStartedActivity());
        assertEquals(1, MainActivity.viewPager.getCurrentItem());

        shown.findViewById(R.id.tv_menu_header).performClick();
        Intent chooser = shadowOf(shown).getNextStartedActivity();
        // The menu opens a chooser whose EXTRA_INTENT is the actual send. The picture it shares is
        // written to the evaluate file first, so that file must not be empty.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(new File(StoragePaths.iCheckDir + "evaluate").length() > 0);

        // Logged out, a share is refused with no content: nothing is shared and the screen asks for its record again.
        ShareSetDialog share = new ShareSetDialog(shown, newestRecord().get("detectSecId").getAsString());
        share.show();
        // A spinner adapter shows the dialog has loaded its options, so the click below is not
        // lost.
        settle(() -> ((android.widget.Spinner) share.findViewById(R.id.ShareSpinner)).getAdapter() != null);
        share.findViewById(R.id.tv_share_btn).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != share);
        // The dialog has closed; draining the executor ensures any share request has answered
        // before the record is checked.
        drainTasks();
        assertFalse(newestRecord().has("share"));
    }

    @Test
    public void leavingTheCheckTabWhileTheCardsLoadOpensNothing() {
        // The click starts loading the cards; the activity is destroyed before the answer arrives.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.ll_check).performClick();
        main.pause().stop().destroy();
        // drainTasks() delivers the late answer, and the destroyed activity must not start the
        // scanner.
        drainTasks();
        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());
    }

    /** Scrolls the trend list to its end (which loads the next page) until it holds n rows. */
    private static void scrollDownUntil(ListView list, int n) {
        settle(() -> {
            // Selecting the last row each round reaches the end of the list, which asks for the
            // next page. The count leaves out header rows.
            list.setSelection(list.getCount() - 1);
            return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == n;
        });
        // A second wait lets layout catch up until the last row is on screen, so the caller can
        // use the list's last child.
        settle(() -> list.getLastVisiblePosition() == list.getCount() - 1);
    }

    @Test
    public void trendTabListsTodaysChecksNewestFirstInPagesAndReopensOne() throws Exception {
        login("13800138000", "123456");
        // The user has 2 checks from 2016; 6 more today make 2 pages of 7.
        Runnable checkSixTimes = () -> {
            for (int i = 0; i < 6; i++) {
                // Each call posts one check straight to ANALYSIS_NEW with fixed colours. With the
                // two 2016 seed checks that makes eight, that is a page of seven plus one more.
                HttpClientUtil.postRequest("{\"productBatch\":\"U0100001\",\"detectedColors\":[7325633,14935418,15256008,15780954,16183264,15920860]}", "ANALYSIS_NEW");
            }
        };
        checkSixTimes.run();
        // The first page loads with the screen; a tap on the tab while it loads (its request waits here) lists it once.
        CountDownLatch loading = new CountDownLatch(1);
        // This does the same as holdTasks(): the blocked executor keeps the first-page request
        // waiting until after the tab click.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { loading.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
        });
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = ((PullToRefreshListView) main.get().findViewById(R.id.listView_trend)).getRefreshableView();
        main.get().findViewById(R.id.tv_Trend).performClick();
        loading.countDown();
        drainTasks();
        // Exactly seven rows shows that the page loaded by the screen and the tab click was listed
        // once, not twice.
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 7);

        // A next page that fails shows the network error; pulling the list down shows page 1 again.
        server.stop();
        // With the server down the next-page request fails, and the list holds a single row.
        scrollDownUntil(list, 1);
        assertTrue(texts(list).contains("网络错误"));
        // The restarted server has only its seed records and no session, so the test logs in again
        // and posts the six checks again to get back to eight.
        server = BackendServer.start(new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        login("13800138000", "123456");
        drainTasks();
        checkSixTimes.run();
        // Pulling the list refreshes it from page 1, so it holds seven rows before the scroll
        // loads the eighth.
        MallTest.pull(main.get().findViewById(R.id.listView_trend));
        settle(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 7);
        scrollDownUntil(list, 8);
        assertTrue(texts(main.get()), texts(main.get()).contains(today));

        // Back on the tab, the list starts again from page 1.
        main.get().findViewById(R.id.tv_Check).performClick();
        main.get().findViewById(R.id.tv_Trend).performClick();
        // Leaving the tab and coming back reloads from page 1, so the second page has to be
        // scrolled in again to reach eight rows.
        drainTasks();
        scrollDownUntil(list, 8);

        // Newest first: the last row is the oldest check; tapping it opens its appraisal again.
        JsonObject oldest = server.store().records().get(0);
        assertTrue(texts(main.get()), texts(main.get()).contains("2016-"));
        // The list has been scrolled to its end, so its last child is the oldest check.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ll_btn_trend_listview).performClick();
        Intent again = shadowOf(main.get()).getNextStartedActivity();
        // The row opens HealthAppraisalActivity with that record's id as the extra ID.
        assertEquals(oldest.get("recordId").getAsString(), again.getStringExtra("ID"));
        open(again, oldest.get("alysisTitle").getAsString());
    }

    @Test
    public void aFailedUploadIsKeptAndRetriedByTheServiceTheAppStarts() throws Exception {
        // The app has already started IcheckService when the test begins; its intent is kept so
        // the service can be started by hand later.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(IcheckService.class.getName(), service.getComponent().getClassName());

        Intent next = shadowOf(scan(card("U0100001", 1))).getNextStartedActivity();
        int before = server.store().records().size();
        // Created only (no looper run): the reply waits on the main looper while the server goes away.
        Robolectric.buildActivity(HealthAppraisalActivity.class, next).create();
        // Busy-waits up to ten real seconds without running the looper. Once the server has stored
        // the new record, it is stopped before the picture upload can reach it.
        long end = System.currentTimeMillis() + 10000;
        while (server.store().records().size() == before && System.currentTimeMillis() < end) Thread.yield();
        String id = newestRecord().get("recordId").getAsString();
        server.stop();
        // The failed upload keeps the picture under bitmapUploadCacheDir, in a file named by the
        // record id.
        File cached = new File(StoragePaths.bitmapUploadCacheDir + id);
        settle(cached::exists);

        // The restarted replacement has only its seed records: the kept picture goes to one of them.
        server = BackendServer.start(new java.net.URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        String seedId = server.store().records().get(0).get("recordId").getAsString();
        // The rename moves the kept picture to a seed record's id, because the restarted server no
        // longer knows the record it was made for.
        assertTrue(cached.renameTo(new File(StoragePaths.bitmapUploadCacheDir + seedId)));
        ServiceController<IcheckService> retrying = Robolectric.buildService(IcheckService.class, service).create().startCommand(0, 1);
        // Moving the clock 61 seconds makes the service's timed work due, so its retry runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle(() -> server.store().file("alysis_" + seedId + ".png") != null);
        // After a successful upload the cached file is deleted.
        settle(() -> !new File(StoragePaths.bitmapUploadCacheDir + seedId).exists());

        // Once the service is gone, a picture kept later waits for its next start.
        retrying.destroy();
        String laterId = server.store().records().get(1).get("recordId").getAsString();
        // This picture is only 10 px wide and is cached after the service is destroyed.
        File later = png(new File(StoragePaths.bitmapUploadCacheDir + laterId), 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // Four minutes of fake clock and one real second pass, yet no upload may happen.
        Thread.sleep(1000);
        assertEquals(null, server.store().file("alysis_" + laterId + ".png"));
        assertTrue(later.exists());
    }

    @Test
    public void theStartHandsMobileParamToTheLightCheck() throws Exception {
        // Clearing the value first means the wait below sees the one the start page sets.
        AppState.getInstance().setMobileParam(null);
        Robolectric.buildActivity(StartPageActivity.class).setup();
        settle(() -> AppState.getInstance().getMobileParam() != null);
        // This device model's thresholds (minLight 150) take the seed card's colours as well lit.
        JSONObject sent = new JSONObject(shadowOf(scan(card("U0100001", 1))).getNextStartedActivity().getStringExtra("postChickInfo"));
        assertEquals(2, sent.getInt("LightValue"));
    }

    @Test
    public void theShareDialogsShareAResultAndShowItsQrCode() throws Exception {
        login("13800138000", "123456");
        JsonObject record = server.store().records().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthAppraisalActivity.class);
        // The extras FORM set to LISTVIEW and ID ask for an existing record, as the trend list
        // does, instead of sending a new check.
        intent.putExtra("FORM", "LISTVIEW");
        intent.putExtra("ID", record.get("recordId").getAsString());
        HealthAppraisalActivity shown = open(intent, record.get("alysisTitle").getAsString());

        ShareSetDialog share = new ShareSetDialog(shown, record.get("detectSecId").getAsString());
        share.show();
        settle(() -> ((android.widget.Spinner) share.findViewById(R.id.ShareSpinner)).getAdapter() != null);
        share.findViewById(R.id.tv_share_btn).performClick();
        settle(() -> shadowOf(shown).peekNextStartedActivity() != null);
        Intent sent = shadowOf(shown).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text links to the share page for this record's detectSecId, and the server's
        // record then holds a share.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/h5/share.html?detectSecId=" + record.get("detectSecId").getAsString()));
        assertTrue(record.has("share"));

        // The record's details are fetched straight from ANALYSIS_INFO_NEW, so the second dialog
        // is built from the share the server now holds.
        String reply = HttpClientUtil.postRequest("{\"recordID\":" + record.get("recordId").getAsString() + "}", "ANALYSIS_INFO_NEW");
        Diagnosis.ContentBean.C2cShareInfoBean info = new Gson().fromJson(
                JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("content").get("c2cShareInfo"), Diagnosis.ContentBean.C2cShareInfoBean.class);
        // A dialog built from existing share info shows that share's password and a start time
        // from today.
        ShareSetDialog shared = new ShareSetDialog(shown, info);
        shared.show();
        assertEquals(info.getSharePwd(), ((TextView) shared.findViewById(R.id.tv_sharePsw)).getText().toString());
        assertTrue(((TextView) shared.findViewById(R.id.tv_share_StartTime)).getText().toString().startsWith(today));

        ShareToDocDialog qr = new ShareToDocDialog(shown, info.getShareUrl());
        qr.show();
        // Showing the QR dialog writes the QrCode image file and shows it; its button then shares
        // it as an image.
        assertTrue(new File(AppConfig.storageDir + "QrCode").length() > 0);
        assertTrue(((ImageView) qr.findViewById(R.id.img_share_to_doc)).getDrawable() != null);
        qr.findViewById(R.id.tv_share_doc_btn).performClick();
        assertEquals("image/*", ((Intent) shadowOf(shown).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void theGuideTestCompleteAndSmartIdPagesShow() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tv_CheckStrategy).performClick();
        CheckStrategyActivity guide = Robolectric.buildActivity(CheckStrategyActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        assertTrue(texts(guide).contains(guide.getString(R.string.str_zjtips)));
        // The guide page's URL comes from guide_url, and the page is also fetched directly to
        // check what the server serves there.
        String url = shadowOf((WebView) guide.findViewById(R.id.wv_strategy)).getLastLoadedUrl();
        assertEquals(guide.getString(R.string.guide_url), url);
        try (InputStream in = new URL(url).openStream()) {
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page, page.contains("<h2>检测攻略</h2>") && page.contains("拍照"));
        }

        // TestCompleteActivity is only set up; the test passes as long as this does not throw.
        Robolectric.buildActivity(TestCompleteActivity.class).setup();

        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        png(new File(dir, "a.png"), 40);
        // SmartIdActivity previews the picture in the folder, so the preview is the 40-px-wide
        // a.png.
        SmartIdActivity smart = Robolectric.buildActivity(SmartIdActivity.class).setup().get();
        ImageView camera = smart.findViewById(R.id.cameraSurfaceView);
        assertEquals(40, ((BitmapDrawable) camera.getDrawable()).getBitmap().getWidth());
        // b.png is given a modification time five seconds ahead, making it the newest picture once
        // the preview restarts.
        png(new File(dir, "b.png"), 60).setLastModified(System.currentTimeMillis() + 5000);
        smart.findViewById(R.id.takePic).performClick();
        // The preview restarts once the server has answered.
        settle(() -> ((BitmapDrawable) camera.getDrawable()).getBitmap().getWidth() == 60);
    }

    /**
     * Writes a blank PNG that is width pixels wide and 30 high, creating missing folders; tests
     * tell pictures apart by width.
     */
    private static File png(File file, int width) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
