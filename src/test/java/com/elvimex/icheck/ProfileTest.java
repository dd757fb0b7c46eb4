/*
 * Robolectric tests for the Me tab, the settings and avatar screens, personal and basic
 * information, password change and real-name checks, run against the backend that BackendTest
 * starts. Each test logs in, builds a screen, waits with until() for text that comes from the
 * server, clicks through it, then checks the started intents, toasts, results and the records in
 * server.store(). started drains the queue of start requests and keeps only the last. text and str
 * read a TextView and a string resource.
 */
package com.elvimex.icheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvimex.icheck.h5WebView.view.WebViewH5Activity;
import com.elvimex.icheck.other.CropPictureActivity;
import com.elvimex.icheck.other.YearActity;
import com.elvimex.icheck.util.DateUtil;
import com.elvimex.icheck.util.PrefKeys;
import com.elvimex.icheck.util.StoragePaths;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.OffsetDateTime;
import java.util.Calendar;

/** The Me tab, personal settings, avatar, personal information, basic info and real-name jobs. */
public class ProfileTest extends BackendTest {

    /** The last activity the screen started (earlier ones are dropped). */
    static Intent started(Activity a) {
        // Consumes every queued start request and keeps the last, so later calls see only newer
        // requests. Gives null when none was queued.
        Intent i, last = null;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) last = i;
        return last;
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String str(int id) {
        // Reads through the application, so no activity is needed.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void meTabShowsLoginStateNameAndOpensRows() {
        // No login has happened yet, so the Me tab shows the logged-out state.
        MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(texts(out), texts(out).contains("未登录"));
        out.findViewById(R.id.ll_me_set).performClick();
        Intent next = started(out);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // When logged out, the settings row goes to login and tags the intent with where it came
        // from.
        assertEquals("UserSetting", next.getStringExtra("FORM"));
        out.findViewById(R.id.ll_jiankangdangan_me).performClick();
        assertEquals(str(R.string.str_tip_not_open), ShadowToast.getTextOfLatestToast());

        login("13900139000", "abc12345");   // no nickname: the masked phone shows
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> texts(main).contains("139****9000"));
        main.findViewById(R.id.ll_me_set).performClick();
        assertEquals(UserSetting.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.ll_order_me).performClick();
        // The order screen is in another package and not imported here, so only the end of its
        // class name is checked.
        assertTrue(started(main).getComponent().getClassName().endsWith("OrderFragmentActivity"));
    }

    @Test
    public void settingsSaveNicknameSexAndBirthYear() {
        login("13800138000", "123456");
        UserSetting s = Robolectric.buildActivity(UserSetting.class).setup().get();
        until(() -> text(s, R.id.tv_name_user).equals("小明"));
        assertEquals("138****8000", text(s, R.id.tv_phone_user));

        s.findViewById(R.id.ll_name_user).performClick();
        ((EditText) s.findViewById(R.id.et_username_user)).setText("小红");
        s.findViewById(R.id.tv_savename_user).performClick();
        until(() -> text(s, R.id.tv_name_user).equals("小红"));

        s.findViewById(R.id.ll_sex_user).performClick();
        s.findViewById(R.id.radioGroupButtonWoman).performClick();
        until(() -> text(s, R.id.tv_sex_user).equals("女"));

        s.findViewById(R.id.ll_year_user).performClick();
        Intent pick = started(s);
        YearActity years = Robolectric.buildActivity(YearActity.class, pick).setup().get();
        ListView list = years.findViewById(R.id.lv_yaer);
        list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);   // the list starts at this year
        // Choosing a year returns result code 5.
        assertEquals(5, shadowOf(years).getResultCode());
        // Activities built one by one are not linked, so the year screen's result is handed back
        // to settings by hand.
        shadowOf(s).receiveResult(pick, 5, shadowOf(years).getResultIntent());
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 10);
        until(() -> text(s, R.id.tv_birthday_user).equals(year));
        JsonObject u = server.store().user("13800138000");
        // The store holds the value 2 after the woman button is picked, and the birth year as
        // text.
        assertEquals("小红 2 " + year, u.get("nickName").getAsString() + " " + u.get("sex").getAsInt() + " " + u.get("birthday").getAsString());
    }

    @Test
    public void nicknameEmptyOrOverTenCharsIsRefused() {
        login("13800138000", "123456");
        UserSetting s = Robolectric.buildActivity(UserSetting.class).setup().get();
        until(() -> text(s, R.id.tv_name_user).equals("小明"));
        EditText edit = s.findViewById(R.id.et_username_user);
        s.findViewById(R.id.ll_name_user).performClick();
        s.findViewById(R.id.tv_savename_user).performClick();
        assertEquals(str(R.string.str_tip_input_nickname), ShadowToast.getTextOfLatestToast());
        // Eleven characters, one over the ten allowed.
        edit.setText("一二三四五六七八九十一");
        s.findViewById(R.id.tv_savename_user).performClick();
        assertEquals(str(R.string.str_tip_nickname_limit), ShadowToast.getTextOfLatestToast());
        // The edit field stays open after the refusal, so the name can be corrected.
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Neither refused save reaches the server.
        assertEquals("小明", server.store().user("13800138000").get("nickName").getAsString());
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndSetOnTheProfile() throws Exception {
        login("13800138000", "123456");
        UserSetting s = Robolectric.buildActivity(UserSetting.class).setup().get();
        until(() -> text(s, R.id.tv_name_user).equals("小明"));
        s.findViewById(R.id.ll_userhead_user).performClick();
        Intent open = started(s);
        assertEquals("13800138000", open.getStringExtra("userphone"));
        CropPictureActivity crop = Robolectric.buildActivity(CropPictureActivity.class, open).setup().get();
        // The upload button stays hidden until a cropped picture exists.
        assertEquals(View.GONE, crop.findViewById(R.id.tv_uodate_user).getVisibility());

        crop.findViewById(R.id.iv_photo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This option of the dialog asks for a picture through ACTION_GET_CONTENT.
        dialog.findViewById(R.id.loc_headdialog).performClick();
        Intent gallery = started(crop);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = new File(crop.getCacheDir(), "picked.png");
        // Writes a real 600 by 400 PNG into the cache, so the file URI returned as the gallery
        // result can be read.
        Bitmap big = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Handing the gallery result back makes the screen start the crop intent on the same file.
        shadowOf(crop).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropper = started(crop);
        assertEquals("com.android.camera.action.CROP", cropper.getAction());
        assertTrue(cropper.getData().getPath().endsWith("picked.png"));
        // The cropped picture is returned as a bitmap under the extra "data".
        shadowOf(crop).receiveResult(cropper, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(260, 260, Bitmap.Config.ARGB_8888)));
        assertEquals(View.VISIBLE, crop.findViewById(R.id.tv_uodate_user).getVisibility());

        crop.findViewById(R.id.tv_uodate_user).performClick();
        until(crop::isFinishing);
        assertEquals(str(R.string.str_tip_upload_success), ShadowToast.getTextOfLatestToast());
        // The avatar screen finishes with result code 1 after the upload.
        assertEquals(1, shadowOf(crop).getResultCode());
        String head = server.store().user("13800138000").get("headUrl").getAsString();
        // substring(5) drops the "/img/" prefix to get the stored file name. For example,
        // "/img/a.png" gives "a.png", which must exist in the store.
        assertTrue(head, head.startsWith("/img/") && server.store().file(head.substring(5)) != null);
        assertTrue(new File(StoragePaths.iCheckDir + "13800138000").isFile());   // the account manager's picture
    }

    @Test
    public void informationBindsTheDevicesAnonymousChecksAndOpensItsRows() {
        login("13800138000", "123456");
        // Stores the device id under the key prefsPhoneInfo, in the preference file of the same
        // name.
        RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.prefsPhoneInfo, 0).edit()
                .putString(PrefKeys.prefsPhoneInfo, "robolectric-phone").commit();
        // The first stored check record is made anonymous and tied to this device id, so the
        // information screen offers to bind it.
        JsonObject anonymous = server.store().records().get(0);
        anonymous.addProperty("phone", "");
        anonymous.addProperty("device", "robolectric-phone");
        Robolectric.buildActivity(MainActivity.class).setup();
        UserInformationActivity info = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
        // Waits for both replies: the binding panel showing, and the real-name status text.
        until(() -> info.findViewById(R.id.ll_user_binding).getVisibility() == View.VISIBLE
                && text(info, R.id.tv_renzhengzhuant_user).equals("未认证"));

        info.findViewById(R.id.tv_binding_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes_banding).performClick();
        // Confirming the binding hides the panel, and the record now carries this account's phone.
        until(() -> info.findViewById(R.id.ll_user_binding).getVisibility() == View.GONE);
        assertEquals("13800138000", anonymous.get("phone").getAsString());

        info.findViewById(R.id.ll_jibenxinxi_user).performClick();
        assertEquals(UserBasicInfo.class.getName(), started(info).getComponent().getClassName());
        info.findViewById(R.id.ll_yaoqing_user).performClick();
        Intent invite = started(info);
        assertEquals(WebViewH5Activity.class.getName(), invite.getComponent().getClassName());
        // The invite row opens the web screen on a URL that ends in the invite page path.
        assertTrue(invite.getStringExtra("URL").endsWith("/vip/vip_invite.html"));
        info.findViewById(R.id.ll_shimingrenzheng_user).performClick();
        assertTrue(started(info).getStringExtra("response").contains("未认证"));
    }

    @Test
    public void passwordChangedFromInformationWithoutSettingsOpen() {
        login("13800138000", "123456");
        // Clearing the static instance exercises the path where the settings screen is not open.
        UserSetting.instance = null;
        UserInformationActivity info = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
        info.findViewById(R.id.ll_xiugaimima_user).performClick();
        EditPassword edit = Robolectric.buildActivity(EditPassword.class, started(info)).setup().get();
        ((TextView) edit.findViewById(R.id.tv_oldpsw_edit)).setText("123456");
        ((TextView) edit.findViewById(R.id.tv_newpsw_edit)).setText("654321");
        ((TextView) edit.findViewById(R.id.tv_newpsw1_edit)).setText("654321");
        edit.findViewById(R.id.ll_editbtn).performClick();
        until(edit::isFinishing);
        // After the change, the password screen finishes and starts the login screen.
        assertEquals(LoginActivity.class.getName(), started(edit).getComponent().getClassName());
    }

    @Test
    public void basicInfoShowsRegistrationAndInvitationAndSavesNickname() {
        login("13900139000", "abc12345");
        UserBasicInfo b = Robolectric.buildActivity(UserBasicInfo.class).setup().get();
        // The invitation code shown comes from this account's stored data.
        until(() -> text(b, R.id.tv_code).equals("INV38000"));
        assertEquals("139****9000", text(b, R.id.tv_phone_user));
        // The expected registration time is an instant, formatted with the same DateUtil call, so
        // the comparison does not depend on the test machine's time zone.
        long reg = OffsetDateTime.parse("2017-05-20T14:00:00+08:00").toInstant().toEpochMilli();
        assertEquals(DateUtil.format(reg, "yyyy-MM-dd HH:mm"), text(b, R.id.tv_regtime));

        b.findViewById(R.id.ll_name_user).performClick();
        ((EditText) b.findViewById(R.id.et_username_user)).setText("小刚");
        b.findViewById(R.id.tv_savename_user).performClick();
        until(() -> text(b, R.id.tv_name_user).equals("小刚"));
    }

    @Test
    public void realNameFillsFromIdRefusesBadIdsAndLocksOnceVerified() {
        login("13900139000", "abc12345");
        UserAuthenticate a = Robolectric.buildActivity(UserAuthenticate.class).setup().get();
        EditText id = a.findViewById(R.id.et_haoma_renzheng);
        EditText name = a.findViewById(R.id.tv_xingming_renzheng);
        View submit = a.findViewById(R.id.tv_tijiao_btn);
        id.setText("440305199003071234");   // wrong check digit
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        // A refused id number is cleared from the field.
        assertEquals("", id.getText().toString());
        id.setText("440305199003071236");
        // The date of birth comes from digits 7 to 14 of the id (19900307).
        assertEquals("1990-03-07 男", text(a, R.id.tv_nianyue_renzheng) + " " + text(a, R.id.tv_xingbie_renzheng));

        submit.performClick();   // no name: the server refuses, the form stays open
        until(() -> "请输入真实姓名".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the submit button and the id field both stay usable.
        assertTrue(submit.hasOnClickListeners() && id.getKeyListener() != null);

        name.setText("张三");
        submit.performClick();
        // Once verified, the button shows the verified text, its listener is removed, and both
        // fields lose their key listeners, which makes them read-only.
        until(() -> text(a, R.id.tv_tijiao_btn).equals("已认证"));
        assertFalse(submit.hasOnClickListeners());
        assertNull(id.getKeyListener());
        assertNull(name.getKeyListener());
    }
}
