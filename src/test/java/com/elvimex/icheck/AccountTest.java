/*
 * Robolectric tests that drive the account screens against the backend from BackendTest. The
 * backend knows account A with password 123456 and nickname 小明, and account B with password
 * abc12345. Most tests log in through the logIn helper first, and then check three things
 * together: the session from session(), the saved-account JSON read back by saved() through
 * UserListStore, and the toasts or next started activity. Server replies arrive asynchronously, so
 * assertions on them go through until or toastIs rather than checking once.
 */
package com.elvimex.icheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elvimex.icheck.Dialog.Addaccount;
import com.elvimex.icheck.Dialog.FuWuXieYiDialog;
import com.elvimex.icheck.entity.User;
import com.elvimex.icheck.entity.XieYiResponse;
import com.elvimex.icheck.other.XieyiActivity;
import com.elvimex.icheck.util.Md5Util;
import com.elvimex.icheck.util.PrefKeys;
import com.elvimex.icheck.util.StoragePaths;
import com.elvimex.icheck.util.UserListStore;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

/** Account jobs: log in, saved accounts, register, reset and change password, account manager, agreement dialogs. */
public class AccountTest extends BackendTest {
    private static final String A = "13800138000";
    private static final String B = "13900139000";
    private static final String WRONG = "账号或密码错误";
    /**
     * The Robolectric application context, used to build intents, read string resources and open
     * the login prefs.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    // ---- log in (LoginActivity) ----

    @Test
    public void loginKeepsSessionSavesAccountWithHashAndOpensTheAskingScreen() {
        // The FORM extra of UserSetting makes the finished login start UserSetting, which is
        // checked at the end of this block.
        LoginActivity login = logIn(new Intent(app, LoginActivity.class).putExtra("FORM", "UserSetting"), A, "123456", true);
        assertFalse(session().isEmpty());
        User u = saved().get(0);
        assertEquals(A, u.getAccount());
        // With "save password" ticked, the saved entry holds the MD5 hash of the password, not the
        // plain text.
        assertEquals(Md5Util.md5Hash("123456"), u.getPassword());
        assertEquals("小明", u.getNickName());
        assertTrue(u.getIscur());
        assertEquals(UserSetting.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // without "save password" the account joins the list with no hash
        logIn(new Intent(app, LoginActivity.class), B, "abc12345", false);
        // B is appended after A, so it sits at index 1. Logging in moves the current mark from A
        // to B.
        assertEquals("", saved().get(1).getPassword());
        assertFalse(saved().get(0).getIscur());
    }

    @Test
    public void loginRefusesEmptyFieldBeforeSendingAndShowsServerMessageForWrongPassword() {
        LoginActivity login = loginScreen(new Intent(app, LoginActivity.class));
        type(login, R.id.et_Mobile, A);
        // With the password field still empty, the screen refuses locally. The absence of any
        // dialog shows that no request was started.
        click(login, R.id.ll_login);
        assertEquals(app.getString(R.string.str_tip_login_info), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        type(login, R.id.et_Password, "wrong-pw");
        click(login, R.id.ll_login);
        toastIs(WRONG);
        assertEquals("", session());
        assertTrue(saved().isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void savedAccountPickedFromDropDownFillsFieldsAndLogsInWithItsHash() {
        logIn(new Intent(app, LoginActivity.class), A, "123456", true);
        logIn(new Intent(app, LoginActivity.class), B, "abc12345", false);
        // A fresh login screen prefills the last current account, B.
        LoginActivity login = loginScreen(new Intent(app, LoginActivity.class));
        assertEquals(B, text(login, R.id.et_Mobile));
        click(login, R.id.iv_btn_select);
        // The drop-down is a popup attached to the window manager, so the last view added there is
        // its list.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(login.getWindowManager())).getViews();
        ListView list = windows.get(windows.size() - 1).findViewById(R.id.list);
        // Tapping A's row fills the password field with the stored hash, and logging in with that
        // hash succeeds.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_item_text).performClick();
        // Runs the work that the tap posted to the main looper before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(A, text(login, R.id.et_Mobile));
        assertEquals(Md5Util.md5Hash("123456"), text(login, R.id.et_Password));
        click(login, R.id.ll_login);
        until(login::isFinishing);
        assertTrue(saved().get(0).getIscur());
    }

    // ---- register (RegisterActivity) ----

    @Test
    public void registerWithSmsCodeThenLogIn() {
        String phone = "13700137000";
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.tv_phone_reg, phone);
        type(reg, R.id.tv_psw1_reg, "secret1");
        type(reg, R.id.tv_psw2_reg, "secret1");
        click(reg, R.id.tv_getcode_reg);
        toastIs(app.getString(R.string.str_tip_send_success));
        TextView getCode = reg.findViewById(R.id.tv_getcode_reg);
        // After a code is sent, the button counts down with a "重新获取(" label and cannot be clicked
        // until the countdown ends.
        assertTrue(getCode.getText().toString(), getCode.getText().toString().startsWith("重新获取("));
        assertFalse(getCode.isClickable());
        // safeCode reads the code the test backend issued for this phone, so the form sends the
        // real code.
        type(reg, R.id.tv_code_reg, server.store().safeCode(phone));
        click(reg, R.id.ll_reg_btn);
        until(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The saved list was empty before, so the new account is at index 0.
        logIn(new Intent(app, LoginActivity.class), phone, "secret1", false);
        assertEquals(phone, saved().get(0).getAccount());
    }

    @Test
    public void registerRefusalsAreShownAndTheCodeButtonComesBack() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.tv_phone_reg, "13700137000");
        type(reg, R.id.tv_psw1_reg, "secret1");
        type(reg, R.id.tv_psw2_reg, "secret2");
        click(reg, R.id.tv_getcode_reg);
        assertEquals(app.getString(R.string.str_tip_password_not_match), ShadowToast.getTextOfLatestToast());
        // A password mismatch is caught before any request, so the server holds no code for the
        // phone.
        assertNull(server.store().safeCode("13700137000"));
        // an already registered phone: the server's message, and the button can be pressed again
        type(reg, R.id.tv_phone_reg, A);
        type(reg, R.id.tv_psw2_reg, "secret1");
        click(reg, R.id.tv_getcode_reg);
        toastIs("该手机号已注册");
        TextView getCode = reg.findViewById(R.id.tv_getcode_reg);
        assertTrue(getCode.isClickable());
        // After a server refusal, the code button gets its original label back and becomes
        // clickable again, with no countdown left running.
        assertEquals(app.getString(R.string.str_getcode), getCode.getText().toString());
        // a wrong code and an unknown invitation code are refused by the server; the page stays
        type(reg, R.id.tv_phone_reg, "13700137000");
        click(reg, R.id.tv_getcode_reg);
        toastIs(app.getString(R.string.str_tip_send_success));
        // Picks a six-digit code guaranteed to differ from the issued one, whatever the server
        // chose.
        type(reg, R.id.tv_code_reg, "000000".equals(server.store().safeCode("13700137000")) ? "111111" : "000000");
        click(reg, R.id.ll_reg_btn);
        toastIs("验证码不正确或已过期");
        type(reg, R.id.tv_code_reg, server.store().safeCode("13700137000"));
        type(reg, R.id.edit_yaoqingma_reg, "NOSUCH");
        click(reg, R.id.ll_reg_btn);
        toastIs("邀请码无效");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void registerPageShowsTheAgreementSavedAtStartAndTheInviteCodeHelp() {
        Robolectric.buildActivity(StartPageActivity.class).setup();
        SharedPreferences prefs = app.getSharedPreferences(PrefKeys.prefsLoginInfo, 0);
        // The start page fetches the agreement and stores it in the login prefs. The test waits
        // for that before opening the register page.
        until(() -> !prefs.getString(PrefKeys.userAgreementContentKey, "").isEmpty());
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(reg, R.id.tv_userAgreement);
        // The agreement and the invite-code help both appear as HTML in an alert dialog's WebView,
        // read through dialogPage.
        assertTrue(dialogPage(), dialogPage().contains("注册即表示您同意本协议"));
        click(reg, R.id.tv_yaoqing_reg);
        assertTrue(dialogPage(), dialogPage().contains("什么是邀请码?"));
    }

    // ---- reset a forgotten password (ForgetPassword) ----

    @Test
    public void forgottenPasswordIsResetSoTheNewOneLogsInAndTheOldOneNot() {
        ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        type(forget, R.id.tv_phone_fgt, B);
        type(forget, R.id.tv_psw1_fgt, "newpass1");
        type(forget, R.id.tv_psw2_fgt, "newpass1");
        click(forget, R.id.tv_getcode_fgt);
        toastIs(app.getString(R.string.str_tip_send_success));
        type(forget, R.id.tv_code_fgt, server.store().safeCode(B));
        click(forget, R.id.ll_fgt_btn);
        until(forget::isFinishing);
        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());
        LoginActivity old = loginScreen(new Intent(app, LoginActivity.class));
        type(old, R.id.et_Mobile, B);
        type(old, R.id.et_Password, "abc12345");
        click(old, R.id.ll_login);
        // After the reset, the old password gets the same refusal as any wrong password, and no
        // session is kept.
        toastIs(WRONG);
        assertEquals("", session());
        logIn(new Intent(app, LoginActivity.class), B, "newpass1", false);
        assertFalse(session().isEmpty());
    }

    @Test
    public void resetCodeForAnUnregisteredPhoneShowsTheServerMessage() {
        ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        type(forget, R.id.tv_phone_fgt, "13600136000");
        type(forget, R.id.tv_psw1_fgt, "newpass1");
        type(forget, R.id.tv_psw2_fgt, "newpass1");
        click(forget, R.id.tv_getcode_fgt);
        toastIs("该手机号未注册");
        assertNull(server.store().safeCode("13600136000"));
    }

    // ---- change password (EditPassword from UserSetting) ----

    @Test
    public void changePasswordFromSettingsThenLogInAgainWithTheNewOne() {
        logIn(new Intent(app, LoginActivity.class), B, "abc12345", false);
        UserSetting settings = Robolectric.buildActivity(UserSetting.class).setup().get();
        click(settings, R.id.ll_editpsw);
        // UserSetting starts EditPassword, and the test builds that activity from the intent
        // UserSetting sent.
        Intent next = shadowOf(settings).getNextStartedActivity();
        EditPassword edit = Robolectric.buildActivity(EditPassword.class, next).setup().get();
        type(edit, R.id.tv_oldpsw_edit, "abc12345");
        type(edit, R.id.tv_newpsw_edit, "newpass2");
        type(edit, R.id.tv_newpsw1_edit, "newpass2");
        click(edit, R.id.ll_editbtn);
        until(edit::isFinishing);
        assertEquals(app.getString(R.string.str_tip_login_again), ShadowToast.getTextOfLatestToast());
        assertEquals("", session());
        // A successful change clears the session and closes the settings screen too, forcing a
        // fresh login.
        assertTrue(settings.isFinishing());
        // the login screen comes back with the account filled in and the password empty
        LoginActivity login = loginScreen(shadowOf(edit).getNextStartedActivity());
        assertEquals(B, text(login, R.id.et_Mobile));
        assertEquals("", text(login, R.id.et_Password));
        type(login, R.id.et_Password, "newpass2");
        click(login, R.id.ll_login);
        until(login::isFinishing);
        assertFalse(session().isEmpty());
    }

    @Test
    public void changePasswordRefusesMismatchBeforeSendingAndAWrongOldPasswordKeepsTheSession() {
        logIn(new Intent(app, LoginActivity.class), B, "abc12345", false);
        String kept = session();
        EditPassword edit = Robolectric.buildActivity(EditPassword.class).setup().get();
        type(edit, R.id.tv_oldpsw_edit, "abc12345");
        type(edit, R.id.tv_newpsw_edit, "newpass2");
        type(edit, R.id.tv_newpsw1_edit, "newpass3");
        click(edit, R.id.ll_editbtn);
        // New passwords that do not match are refused locally, with a message different from the
        // register page's.
        assertEquals(app.getString(R.string.str_tip_password_not_match1), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.tv_oldpsw_edit, "not-mine");
        type(edit, R.id.tv_newpsw1_edit, "newpass2");
        click(edit, R.id.ll_editbtn);
        toastIs("原密码不正确");
        // The server refuses a wrong old password, and the session from before stays unchanged.
        assertEquals(kept, session());
        assertFalse(edit.isFinishing());
    }

    // ---- account manager (AccountManagement, AccountAdapter) ----

    @Test
    public void accountManagerListsSavedAccountsAndSwitchesByTap() {
        logIn(new Intent(app, LoginActivity.class), A, "123456", true);
        logIn(new Intent(app, LoginActivity.class), B, "abc12345", true);
        String sessionOfB = session();
        // Waits until a directory named after A exists under StoragePaths.iCheckDir before opening
        // the manager.
        until(() -> new File(StoragePaths.iCheckDir + A).exists());
        AccountManagement mgr = Robolectric.buildActivity(AccountManagement.class).setup().get();
        assertEquals(2, ((ListView) mgr.findViewById(R.id.lv_account)).getChildCount());
        ListView list = rows(mgr);
        // Each row starts with the nickname and the phone masked after its first three digits.
        assertTrue(texts(list.getChildAt(0)), texts(list.getChildAt(0)).startsWith("小明 | 138****"));
        // Only the current account, B (logged in last), shows the current mark.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_cur_account).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_cur_account).getVisibility());
        // Tapping A's row logs in with A's saved hash, which gives a new session. The current mark
        // then moves in the saved list.
        shadowOf(list).performItemClick(0);
        until(() -> saved().get(0).getIscur());
        assertNotEquals(sessionOfB, session());
        assertFalse(session().isEmpty());
        assertFalse(saved().get(1).getIscur());
    }

    @Test
    public void switchingToAnAccountWithoutSavedPasswordShowsTheServerMessageAndAsksToLogIn() {
        logIn(new Intent(app, LoginActivity.class), A, "123456", false);
        logIn(new Intent(app, LoginActivity.class), B, "abc12345", true);
        AccountManagement mgr = Robolectric.buildActivity(AccountManagement.class).setup().get();
        shadowOf(rows(mgr)).performItemClick(0);
        // A was saved without a hash, so the switch sends an empty password and the server refuses
        // it.
        toastIs(WRONG);
        // After the refusal, the manager opens the login screen with A filled in and the password
        // empty.
        LoginActivity login = loginScreen(shadowOf(mgr).getNextStartedActivity());
        assertEquals(A, text(login, R.id.et_Mobile));
        assertEquals("", text(login, R.id.et_Password));
    }

    @Test
    public void editModeDeletesAnAccountAndAddAccountOpensLogin() {
        logIn(new Intent(app, LoginActivity.class), A, "123456", true);
        logIn(new Intent(app, LoginActivity.class), B, "abc12345", true);
        AccountManagement mgr = Robolectric.buildActivity(AccountManagement.class).setup().get();
        click(mgr, R.id.tv_menu_header);
        // The header button toggles edit mode, and its label switches to the exit-edit text.
        assertEquals(app.getString(R.string.str_exit_edit), text(mgr, R.id.tv_menu_header));
        View row = rows(mgr).getChildAt(1);
        // In edit mode, the minus icon reveals the row's delete button. Deleting B's row removes B
        // from the saved prefs list.
        row.findViewById(R.id.iv_jian_account).performClick();
        row.findViewById(R.id.iv_del_account).performClick();
        assertEquals(1, saved().size());
        assertEquals(A, saved().get(0).getAccount());
        click(mgr, R.id.ll_addaccount);
        assertEquals(LoginActivity.class.getName(), shadowOf(mgr).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutAfterConfirmClearsSessionAndCurrentMark() {
        logIn(new Intent(app, LoginActivity.class), A, "123456", true);
        AccountManagement mgr = Robolectric.buildActivity(AccountManagement.class).setup().get();
        click(mgr, R.id.ll_exitacc);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // In this confirm dialog, the negative button carries the "确认" label, so that is the
        // button pressed.
        assertEquals("确认", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", session());
        assertFalse(saved().get(0).getIscur());
        // After logout, the session is empty, no saved account is current, and the logout entry is
        // hidden.
        assertEquals(View.GONE, mgr.findViewById(R.id.ll_exitacc).getVisibility());
    }

    // ---- the dialogs nothing opens yet ----

    @Test
    public void addAccountDialogLogsInAndRefusesAWrongPassword() {
        AccountManagement mgr = Robolectric.buildActivity(AccountManagement.class).setup().get();
        boolean[] closed = {false};
        // The second argument is a callback that flips closed, so the test can wait for the dialog
        // to finish after a successful login.
        Addaccount dialog = new Addaccount(mgr, d -> closed[0] = true);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.etMobile_add)).setText(A);
        ((TextView) dialog.findViewById(R.id.etPassword_add)).setText("wrong-pw");
        dialog.findViewById(R.id.LLlogin_add).performClick();
        toastIs(WRONG);
        assertEquals("", session());
        ((TextView) dialog.findViewById(R.id.etPassword_add)).setText("123456");
        dialog.findViewById(R.id.LLlogin_add).performClick();
        until(() -> closed[0]);
        assertFalse(session().isEmpty());
        assertTrue(saved().get(0).getIscur());
        assertEquals("小明", saved().get(0).getNickName());
    }

    @Test
    public void agreementDialogOpensThePageWhoseAgreeIsSentAndAnswersFive() {
        // A content bean built straight from JSON, so the dialog gets a title, a remark, HTML
        // content and a type without any request.
        XieYiResponse.ContentBean bean = new Gson().fromJson("{\"title\":\"隐私政策\",\"remark\":\"请先阅读\","
                + "\"content\":\"<p>政策正文</p>\",\"type\":\"PRIVACY\"}", XieYiResponse.ContentBean.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FuWuXieYiDialog dialog = new FuWuXieYiDialog(host, bean);
        dialog.show();
        assertTrue(texts(dialog.getWindow().getDecorView()).startsWith("隐私政策 | 请先阅读"));
        dialog.findViewById(R.id.tv_yuedu).performClick();
        ShadowActivity.IntentForResult read = shadowOf(host).getNextStartedActivityForResult();
        // Reading the full text opens XieyiActivity for a result with request code 5. The agree
        // button answers with result code 5.
        assertEquals(5, read.requestCode);
        XieyiActivity page = Robolectric.buildActivity(XieyiActivity.class, read.intent).setup().get();
        assertTrue(texts(page).contains("隐私政策"));
        WebView web = page.findViewById(R.id.scrollWebView);
        // The HTML content of the bean is loaded into the page's WebView.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("政策正文"));
        click(page, R.id.tv_yes);
        until(page::isFinishing);
        assertEquals(5, shadowOf(page).getResultCode());
        // Back on the dialog closes its host; "退出" closes the app
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        FuWuXieYiDialog back = new FuWuXieYiDialog(other, bean);
        back.show();
        // Pressing Back on the dialog finishes the activity that hosts it. The "退出" button
        // finishes its host in the same way.
        back.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        Activity third = Robolectric.buildActivity(Activity.class).setup().get();
        FuWuXieYiDialog exit = new FuWuXieYiDialog(third, bean);
        exit.show();
        exit.findViewById(R.id.tv_tuichu).performClick();
        assertTrue(third.isFinishing());
    }

    // ---- helpers ----

    private static LoginActivity loginScreen(Intent intent) {
        // Besides setup, this also delivers window focus to the activity, so code that reacts to
        // focus runs before the test types.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    /** Logs in on LoginActivity's own screen, "save password" ticked or not, and waits till it closes. */
    private static LoginActivity logIn(Intent intent, String phone, String password, boolean save) {
        // Typing sets the fields directly. The checkbox decides whether the hash is saved or an
        // empty password is saved.
        LoginActivity login = loginScreen(intent);
        type(login, R.id.et_Mobile, phone);
        type(login, R.id.et_Password, password);
        ((CheckBox) login.findViewById(R.id.cb_savepassword)).setChecked(save);
        click(login, R.id.ll_login);
        until(login::isFinishing);
        return login;
    }

    private List<User> saved() {
        // With no saved JSON, the default empty string makes parseUserList return an empty list.
        return UserListStore.parseUserList(app.getSharedPreferences(PrefKeys.prefsLoginInfo, 0).getString(PrefKeys.userJsonKey, ""));
    }

    private static ListView rows(AccountManagement mgr) {
        ListView list = mgr.findViewById(R.id.lv_account);
        // populateItems lays out the adapter's rows, so getChildAt and item clicks can reach them.
        shadowOf(list).populateItems();
        return list;
    }

    /** The HTML given to the WebView of the latest dialog. */
    private static String dialogPage() {
        // The latest alert dialog's content view is the WebView that holds the page.
        WebView web = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void toastIs(String message) {
        // Waits for the message instead of checking once, because server replies post their toasts
        // later.
        until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }
}
