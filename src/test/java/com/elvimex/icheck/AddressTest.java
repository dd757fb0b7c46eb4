/*
 * Robolectric tests for the address book, the address editor, the region picker and the address
 * chooser used when submitting an order, run against the BackendTest server. Helpers do the shared
 * steps in the order the app expects. startSavesRegionTree fills the prefs with the region tree
 * that the picker reads. addAddress posts through HttpClientUtil under the current session. open,
 * pick, fill and save walk the activities the way a user would. Tests that need a session call
 * login first, and use until because replies arrive on other threads.
 */
package com.elvimex.icheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvimex.icheck.addr.AddressDetailsActivity;
import com.elvimex.icheck.addr.AddressManagementActivity;
import com.elvimex.icheck.addr.SetAddr;
import com.elvimex.icheck.addr.WeizhiActivity;
import com.elvimex.icheck.order.OrderSubmitsActivity;
import com.elvimex.icheck.util.HttpClientUtil;
import com.elvimex.icheck.util.PrefKeys;
import com.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import icheck.server.BackendServer;

/**
 * Test data on the server: account 13800138000 owns one default address for 王小明, and account
 * 13900139000 starts with none.
 */
public class AddressTest extends BackendTest {

    /** Lets the start page fetch the region tree (BASEDATA_ADDR_VERSION) and keep it, as on every launch. */
    static void startSavesRegionTree() {
        Robolectric.buildActivity(StartPageActivity.class).setup();
        // The region tree counts as stored once the saved string contains "stateList". The test
        // waits for that before reading it.
        until(() -> RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.prefsLoginInfo, 0)
                .getString(PrefKeys.addrStringKey, "").contains("stateList"));
    }

    /** Adds an address as the logged-in user, through the app's transport. */
    static void addAddress(String name, String prov, String city, String dist, String subdist, String street) {
        // The body is built by concatenation, with a fixed contact phone and defaultFlag "false".
        // An empty subdist gives an address with only three region levels.
        String body = "{\"sex\":\"S\",\"name\":\"" + name + "\",\"phone\":\"13700137000\",\"prov\":\"" + prov + "\",\"city\":\"" + city
                + "\",\"dist\":\"" + dist + "\",\"subdist\":\"" + subdist + "\",\"addr\":\"" + street + "\",\"defaultFlag\":\"false\"}";
        // The server's JSON reply reports success as retStatus 0.
        assertTrue(HttpClientUtil.postRequest(body, "USER_ADDR_ADD").contains("\"retStatus\":0"));
    }

    static <T extends Activity> T open(Class<T> type, Activity from) {
        // Builds the activity from the intent that `from` started last, as if the user had been
        // taken there.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Opens the region picker from the editor, taps the given names level by level, hands the result back. */
    static WeizhiActivity pick(AddressDetailsActivity details, String... names) {
        details.findViewById(R.id.ll_xuanzhedizhi_addr).performClick();
        Intent request = shadowOf(details).getNextStartedActivityForResult().intent;
        WeizhiActivity picker = Robolectric.buildActivity(WeizhiActivity.class, request).setup().get();
        ListView lv = picker.findViewById(R.id.weizhilv);
        for (String name : names) {
            // Every name except the last must leave the picker open, because it only finishes when
            // a level has no further children.
            assertFalse(name, picker.isFinishing());
            ListAdapter adapter = lv.getAdapter();
            int pos = 0;
            while (pos < adapter.getCount() && !texts(adapter.getView(pos, null, lv)).equals(name)) pos++;
            assertTrue(name + " not offered", pos < adapter.getCount());
            lv.performItemClick(adapter.getView(pos, null, lv), pos, 0);
        }
        assertTrue(picker.isFinishing());
        // Hands the picker's result back to the editor, as the system would on return.
        shadowOf(details).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    static void fill(Activity details, String name, String phone, String street) {
        ((EditText) details.findViewById(R.id.et_Contacts_addr_details)).setText(name);
        ((EditText) details.findViewById(R.id.et_Phone_addr_details)).setText(phone);
        ((EditText) details.findViewById(R.id.et_addr_addr_details)).setText(street);
    }

    static String save(Activity details) {
        details.findViewById(R.id.tv_menu_header).performClick();
        // Returns the latest toast, which is the editor's validation message when saving is
        // refused locally.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row of an address list showing the text (child 0 is the pull header). */
    static View row(PullToRefreshListView list, String text) {
        // Only rows that are laid out are searched, and child 0 is skipped implicitly because it
        // never contains address text.
        ListView lv = list.getRefreshableView();
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (texts(lv.getChildAt(i)).contains(text)) return lv.getChildAt(i);
        }
        throw new AssertionError(text + " not in list");
    }

    static PullToRefreshListView book(Activity a) {
        return a.findViewById(R.id.plistview_addrlist_check);
    }

    @Test
    public void addressBookFromSettingsMarksDefaultAndPullReloads() {
        login("13800138000", "123456");
        UserSetting setting = Robolectric.buildActivity(UserSetting.class).setup().get();
        setting.findViewById(R.id.ll_user_addmag).performClick();
        AddressManagementActivity book = open(AddressManagementActivity.class, setting);
        until(() -> texts(book).contains("王小明"));
        // Rows read as name, phone, a default tag when set, and the joined region and street.
        assertTrue(texts(book), texts(book).contains("王小明 | 13800138000 | [默认] | 广东省深圳市南山区粤海街道科技园路1号"));

        addAddress("李四", "北京市", "北京市", "海淀区", "", "学院路2号");
        long t = SystemClock.uptimeMillis();
        // A downward drag from y 10 to y 600 and then a release, enough to trigger the
        // pull-to-refresh reload.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
        for (int[] m : moves) book(book).dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
        until(() -> texts(book).contains("李四"));
        String shown = texts(book);
        assertTrue(shown, shown.contains("李四 | 13700137000 | 北京市北京市海淀区学院路2号"));
        // The first and last index of 王小明 match, so reloading replaced the rows rather than
        // appending a second copy.
        assertEquals(shown, shown.indexOf("王小明"), shown.lastIndexOf("王小明"));
    }

    @Test
    public void pullWhoseReplyHasNoListEndsWithTheErrorRow() throws Exception {
        login("13800138000", "123456");
        AddressManagementActivity book = Robolectric.buildActivity(AddressManagementActivity.class).setup().get();
        until(() -> texts(book).contains("王小明"));
        int port = server.port();
        server.stop();
        // The restarted backend has lost the session: its reply is a 2001 without a list.
        server = BackendServer.start(port);
        // After the reload fails, the list shows only the network-error row.
        MallTest.pull(book(book));
        until(() -> texts(book(book)).equals(book.getString(R.string.str_networkerr)));
    }

    @Test
    public void newAddressPickedFromSavedRegionTreeIsSavedAsFirstDefault() {
        startSavesRegionTree();
        login("13900139000", "abc12345");
        ActivityController<AddressManagementActivity> c = Robolectric.buildActivity(AddressManagementActivity.class).setup();
        // An empty book shows the no-data text. Its header button then opens the editor for a new
        // address.
        until(() -> texts(c.get()).contains(c.get().getString(R.string.str_zanwushuju)));
        c.get().findViewById(R.id.tv_menu_header).performClick();
        AddressDetailsActivity details = open(AddressDetailsActivity.class, c.get());
        // The delete section is hidden for a new address.
        assertEquals(View.GONE, details.findViewById(R.id.ll_delete_address_details).getVisibility());

        fill(details, "张三", "13900139000", "体育西路3号");
        pick(details, "广东省", "广州市", "天河区", "林和街道");
        assertEquals("广东省广州市天河区林和街道", ((TextView) details.findViewById(R.id.tv_quyu_addr)).getText().toString());
        save(details);
        until(details::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        c.pause().resume();
        until(() -> texts(c.get()).contains("张三"));
        // The first address is marked default even though defaultFlag was never ticked.
        assertTrue(texts(c.get()), texts(c.get()).contains("[默认] | 广东省广州市天河区林和街道体育西路3号"));
    }

    @Test
    public void missingOrOverlongFieldsAreCaughtBeforeSending() {
        startSavesRegionTree();
        AddressDetailsActivity d = Robolectric.buildActivity(AddressDetailsActivity.class).setup().get();
        // Checks come in a fixed order: name, name length, phone, phone format, area, street and
        // then street length. Each save stops at the first failure.
        assertEquals(d.getString(R.string.str_tip_input_name), save(d));
        // Eleven characters exceed the name limit.
        fill(d, "一二三四五六七八九十一", "", "");
        assertEquals(d.getString(R.string.str_tip_namelimit), save(d));
        fill(d, "张三", "", "");
        assertEquals(d.getString(R.string.str_tip_input_phone), save(d));
        // Ten digits fail the phone format check.
        fill(d, "张三", "1390013900", "");
        assertEquals(d.getString(R.string.str_tip_correctphone), save(d));
        fill(d, "张三", "13900139000", "体育西路3号");
        assertEquals(d.getString(R.string.str_tip_selectarea), save(d));
        pick(d, "北京市", "北京市", "海淀区", "中关村街道");
        fill(d, "张三", "13900139000", "");
        assertEquals(d.getString(R.string.str_tip_address_detail), save(d));
        // Builds a street of 51 copies of 号, one over the length limit.
        fill(d, "张三", "13900139000", new String(new char[51]).replace('\0', '号'));
        assertEquals(d.getString(R.string.str_tip_addresslimit), save(d));
        assertFalse(d.isFinishing());
    }

    @Test
    public void saveFailedForNetworkCanBeTappedAgain() throws Exception {
        startSavesRegionTree();
        login("13900139000", "abc12345");
        AddressDetailsActivity d = Robolectric.buildActivity(AddressDetailsActivity.class).setup().get();
        fill(d, "张三", "13900139000", "中关村1号");
        pick(d, "北京市", "北京市", "海淀区", "中关村街道");
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        save(d);
        // With the server down, any new toast is enough. The editor stays open so the save can be
        // tried again.
        until(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(d.isFinishing());
        // Restarts the backend on the port from the app's server_url. The restarted server has no
        // session, so logging in again gets a fresh one.
        server = BackendServer.start(new URL(d.getString(R.string.server_url)).getPort());
        String old = session();
        login("13900139000", "abc12345");
        until(() -> !session().equals(old));
        save(d);
        until(d::isFinishing);
    }

    @Test
    public void editWithShorterRegionDropsOldLevelsAndBecomesDefault() {
        startSavesRegionTree();
        login("13800138000", "123456");
        addAddress("李四", "广东省", "深圳市", "南山区", "蛇口街道", "工业八路2号");
        ActivityController<AddressManagementActivity> c = Robolectric.buildActivity(AddressManagementActivity.class).setup();
        until(() -> texts(c.get()).contains("李四"));
        row(book(c.get()), "李四").performClick();
        AddressDetailsActivity d = open(AddressDetailsActivity.class, c.get());
        assertEquals("李四", ((EditText) d.findViewById(R.id.et_Contacts_addr_details)).getText().toString());
        assertEquals("广东省深圳市南山区蛇口街道", ((TextView) d.findViewById(R.id.tv_quyu_addr)).getText().toString());

        // 朝阳区 has no sub-districts: the picker returns after three levels
        pick(d, "北京市", "北京市", "朝阳区");
        assertEquals("北京市北京市朝阳区", ((TextView) d.findViewById(R.id.tv_quyu_addr)).getText().toString());
        ((TextView) d.findViewById(R.id.cb_defaultFlag)).performClick();
        save(d);
        until(d::isFinishing);

        c.pause().resume();
        until(() -> texts(c.get()).contains("北京市北京市朝阳区"));
        String shown = texts(c.get());
        assertTrue(shown, shown.contains("李四 | 13700137000 | [默认] | 北京市北京市朝阳区工业八路2号"));
        // 王小明's row no longer carries the default tag.
        assertTrue(shown, shown.contains("王小明 | 13800138000 | 广东省深圳市南山区粤海街道科技园路1号"));
    }

    @Test
    public void deleteRemovesAddressAndAnAlreadyDeletedOneIsRefused() {
        login("13800138000", "123456");
        ActivityController<AddressManagementActivity> c = Robolectric.buildActivity(AddressManagementActivity.class).setup();
        until(() -> texts(c.get()).contains("王小明"));
        row(book(c.get()), "王小明").performClick();
        AddressDetailsActivity first = open(AddressDetailsActivity.class, c.get());
        row(book(c.get()), "王小明").performClick();
        // Two editors are opened on the same address, so the second delete targets one that is
        // already gone.
        AddressDetailsActivity second = open(AddressDetailsActivity.class, c.get());

        first.findViewById(R.id.ll_delete_address_details).performClick();
        until(first::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        second.findViewById(R.id.ll_delete_address_details).performClick();
        // The server refuses the second delete with its own message, and that editor stays open.
        until(() -> "地址不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());

        c.pause().resume();
        until(() -> texts(c.get()).contains(c.get().getString(R.string.str_zanwushuju)));
    }

    @Test
    public void addressChosenForAnOrderReturnsContactAddressAndPhone() {
        login("13800138000", "123456");
        addAddress("李四", "北京市", "北京市", "海淀区", "学院路街道", "学院路2号");
        Intent order = new Intent(RuntimeEnvironment.getApplication(), OrderSubmitsActivity.class).putExtra("ID", "1001");
        OrderSubmitsActivity submit = Robolectric.buildActivity(OrderSubmitsActivity.class, order).setup().get();
        submit.findViewById(R.id.ll_setaddr_sub).performClick();
        SetAddr choose = open(SetAddr.class, submit);
        PullToRefreshListView list = choose.findViewById(R.id.plistview_setaddrlist_check);
        until(() -> texts(choose).contains("李四"));
        View row = row(list, "李四");
        ListView lv = list.getRefreshableView();
        // The row's adapter position is the first visible position plus its index among children,
        // which counts the pull header.
        int pos = lv.getFirstVisiblePosition() + lv.indexOfChild(row);
        lv.performItemClick(row, pos, 0);

        assertTrue(choose.isFinishing());
        // The chooser finishes with result code 5 and returns the contact, the phone and the full
        // joined address as extras.
        assertEquals(5, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals("李四", result.getStringExtra("contact"));
        assertEquals("13700137000", result.getStringExtra("phone"));
        assertEquals("北京市北京市海淀区学院路街道学院路2号", result.getStringExtra("alladdr"));
    }

    @Test
    public void chooserWithNoAddressAsksToAddOne() {
        login("13900139000", "abc12345");
        SetAddr choose = Robolectric.buildActivity(SetAddr.class).setup().get();
        until(() -> texts(choose).contains(choose.getString(R.string.str_zanwushuju)));
        // An empty chooser also prompts with a toast, and its header button opens the address
        // editor.
        assertEquals(choose.getString(R.string.str_tip_addressadd), ShadowToast.getTextOfLatestToast());
        choose.findViewById(R.id.tv_menu_header).performClick();
        assertEquals(AddressDetailsActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
    }
}
