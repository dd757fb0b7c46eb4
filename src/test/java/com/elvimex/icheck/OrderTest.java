/*
 * Robolectric tests that drive the order, after-sales, quantity and trial screens against the
 * backend that BackendTest starts, then check both the screens and the backend's stored orders.
 * Each test logs in, seeds orders with MallTest.order or directly through server.store(), opens
 * the five-tab order screen and polls with until() until the lists settle. page and tab switch the
 * pager and hand back the list on the page. rows, loadPage2 and orders read that list. open takes
 * the activity a click asked to start and builds it with the same intent. holdRequests and
 * drainTasks control when the queued background requests run.
 */
package com.elvimex.icheck;

import static com.elvimex.icheck.MallTest.order;
import static com.elvimex.icheck.MallTest.pull;
import static com.elvimex.icheck.MallTest.row;
import static com.elvimex.icheck.MallTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.elvimex.icheck.Dialog.SetNumDialog;
import com.elvimex.icheck.adapter.OrderAdapter2;
import com.elvimex.icheck.entity.Order;
import com.elvimex.icheck.entity.IntentGood;
import com.elvimex.icheck.experience.ExpFragmentActivity;
import com.elvimex.icheck.myExp.MyExpFragmentActivity;
import com.elvimex.icheck.order.OrderDetailsActivity;
import com.elvimex.icheck.order.OrderFragmentActivity;
import com.elvimex.icheck.order.OrderServiceReturnActivity;
import com.elvimex.icheck.order.OrderSubmitsActivity;
import com.elvimex.icheck.util.HttpClientUtil;
import com.google.gson.JsonObject;
import com.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import icheck.server.BackendServer;

public class OrderTest extends BackendTest {
    /**
     * Tab view ids in pager order, so TABS[i] is the tab for page index i. tab() passes the same i
     * as the fragment index.
     */
    static final int[] TABS = {R.id.tv_order_fragment_all, R.id.tv_order_fragment_pay, R.id.tv_order_fragment_receipt,
            R.id.tv_order_fragment_like, R.id.tv_order_fragment_service};

    /** Taps a tab of a paged screen and gives the pull-to-refresh list of its page. */
    static PullToRefreshListView page(FragmentActivity a, int pager, int tab, int index, int list) {
        a.findViewById(tab).performClick();
        // FragmentPagerAdapter tags each fragment it adds with this pattern of pager id and item
        // id. Looking the fragment up by this tag therefore finds the page behind the tapped tab.
        String tag = "android:switcher:" + pager + ":" + index;
        // The fragment and its view are created after the click has been handled, so the lookup
        // has to be polled. Reading the view at once could give null.
        until(() -> a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(list);
    }

    static PullToRefreshListView tab(OrderFragmentActivity a, int i) {
        // All five pages inflate the same list id, so only the tab id and the page index differ.
        return page(a, R.id.mViewPager_order, TABS[i], i, R.id.plistview_order_all);
    }

    /** Rows shown by a list (its adapter's rows, without the pull header). */
    static int rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        // Gives -1 while no adapter is set, so a list that has not loaded yet is told apart from
        // an empty one. Only header views are subtracted. For example, an adapter count of 6 with
        // one header gives 5 rows. An empty list still counts 1 here, because its placeholder text
        // is itself a row.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    /** Waits for a list's first page of five, then scrolls to its end so the second page loads. */
    static void loadPage2(PullToRefreshListView list) {
        // The page size is five. A list with fewer than five orders would never pass this wait.
        until(() -> rows(list) == 5);
        // Selecting position 5 scrolls to the last order row, which makes the list ask for its
        // next page.
        list.getRefreshableView().setSelection(5);
        // Waits for exactly six rows, so callers must seed exactly six orders into that list.
        until(() -> rows(list) == 6);
    }

    static OrderFragmentActivity myOrders() {
        // setup() runs create, start, resume and visible, so the first page request is already
        // queued when this returns.
        return Robolectric.buildActivity(OrderFragmentActivity.class).setup().get();
    }

    String status(String id) {
        // Scans every stored order. Gives null when no order has that id.
        for (JsonObject o : server.store().orders()) if (o.get("recordId").getAsString().equals(id)) return o.get("orderStatus").getAsString();
        return null;
    }

    String lastOrderId() {
        List<JsonObject> all = server.store().orders();
        // Takes the last stored order as the one placed most recently. An empty store makes this
        // throw.
        return all.get(all.size() - 1).get("recordId").getAsString();
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Waits until a start request has been queued, then consumes it, so later calls see only
        // newer requests.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Builds the target with the captured intent, so the extras the click put in, such as the
        // order id, reach the new screen.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void myOrdersShowFiveTabsPagedWithStatusTextsAndRefresh() {
        login("13800138000", "123456");
        // This account already has two orders before these four are placed, which gives six in the
        // all tab and lets the second page load.
        for (int i = 0; i < 4; i++) order("1001", 1);
        OrderFragmentActivity a = myOrders();
        PullToRefreshListView all = tab(a, 0);
        loadPage2(all);
        PullToRefreshListView pay = tab(a, 1), receipt = tab(a, 2), finished = tab(a, 3), service = tab(a, 4);
        // The four new orders fill the unpaid tab. The after-sales tab counts one row only for its
        // placeholder text, which the following assertion reads.
        until(() -> rows(pay) == 4 && rows(receipt) == 1 && rows(finished) == 1 && rows(service) == 1);
        assertTrue(texts(pay).contains("待付款 | 尿液六项检测试纸(10条装) | ¥ | 29.90 |   × | 1 | 合计：¥ | 29.90 | 取消订单 | 立即付款"));
        assertTrue(texts(receipt).contains("待配送") && texts(receipt).contains("确认收货"));
        assertTrue(texts(finished).contains("尿液六项检测试纸(10条装)"));
        assertEquals(a.getString(R.string.str_zanwushuju), texts(service));
        // The new order is not shown until the list is pulled, which grows the unpaid tab from
        // four rows to five.
        order("1002", 1);
        pull(pay);
        until(() -> rows(pay) == 5 && texts(pay).contains("(30条装)"));
    }

    @Test
    public void unpaidOrderPaysThroughStandInsAndStaysUnpaidUnlessATypeIsMissing() {
        login("13800138000", "123456");
        order("1002", 2);
        String id = lastOrderId();
        OrderFragmentActivity a = myOrders();
        PullToRefreshListView pay = tab(a, 1);
        until(() -> rows(pay) == 1);
        row(pay.getRefreshableView(), "立即付款").findViewById(R.id.tv_orderbtn_orderItem).performClick();
        OrderDetailsActivity d = open(a, OrderDetailsActivity.class);
        until(() -> texts(d).contains("待付款"));
        assertTrue(texts(d).contains("158.00") && texts(d).contains("王小明"));
        // Submitting before a payment method is chosen only shows a toast and sends nothing.
        d.findViewById(R.id.tv_sub_details).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.ll_zhifubao).performClick();
        d.findViewById(R.id.tv_sub_details).performClick();
        // The payment result is read from the log, so the test waits for the first entry under
        // that tag.
        until(() -> !ShadowLog.getLogsForTag("Alipay").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Alipay").get(0).msg.contains("resultStatus={6001}"));
        d.findViewById(R.id.ll_weixin).performClick();
        d.findViewById(R.id.tv_sub_details).performClick();
        assertEquals("正在打开微信…", ShadowToast.getTextOfLatestToast());
        // The second entry under this tag reports the order as not paid.
        until(() -> ShadowLog.getLogsForTag("WXAPI").size() == 2);
        assertTrue(ShadowLog.getLogsForTag("WXAPI").get(1).msg.contains("not paid"));
        // Neither payment attempt changes the stored status.
        assertEquals("1", status(id));
    }

    @Test
    public void confirmReceiptFinishesAPaidOrder() {
        login("13800138000", "123456");
        OrderFragmentActivity a = myOrders();
        PullToRefreshListView receipt = tab(a, 2);
        // The account's seeded paid order is the single row of the receipt tab.
        until(() -> rows(receipt) == 1);
        row(receipt.getRefreshableView(), "确认收货").findViewById(R.id.tv_orderbtn_orderItem).performClick();
        OrderDetailsActivity d = open(a, OrderDetailsActivity.class);
        until(() -> texts(d).contains("待配送"));
        d.findViewById(R.id.tv_confirm_details).performClick();
        // After confirming, the details screen shows the finished status and its confirm button
        // turns into a return button.
        until(() -> texts(d).contains("已完成"));
        assertEquals("返回", text(d, R.id.tv_confirm_details));
        // Two finished orders: the one seeded for the account plus the one confirmed here.
        assertEquals(2, server.store().orders().stream().filter(o -> o.get("orderStatus").getAsString().equals("N")).count());
    }

    @Test
    public void cancelReloadsAllAndUnpaidTabsButAPaidOrderCannotBeCancelled() {
        login("13800138000", "123456");
        order("1001", 1);
        order("1002", 1);
        OrderFragmentActivity a = myOrders();
        PullToRefreshListView all = tab(a, 0), pay = tab(a, 1);
        // Both tabs hold the two seeded orders plus two new ones in the all tab, and the two new
        // unpaid orders in the unpaid tab.
        until(() -> rows(pay) == 2 && rows(all) == 4);
        // Pays the newest order on the server only. Its row still shows the cancel button, so the
        // server is the one that refuses the cancel.
        server.store().payOrder(lastOrderId());
        row(pay.getRefreshableView(), "(30条装)").findViewById(R.id.tv_quxiaodingdan_order).performClick();
        until(() -> "该订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
        // Cancelling the other unpaid order reloads the all tab, where the row now shows the
        // cancelled status.
        row(pay.getRefreshableView(), "(10条装)").findViewById(R.id.tv_quxiaodingdan_order).performClick();
        until(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()) && texts(all).contains("已取消"));
        // The unpaid tab reloads too. Its two orders are now paid and cancelled, so only the
        // placeholder text is left.
        until(() -> a.getString(R.string.str_zanwushuju).equals(texts(pay)));
        // The refused cancel leaves the paid order at the status payOrder gave it.
        assertEquals("3", status(lastOrderId()));
    }

    /** Six orders in each of the five tabs for the logged-in user: unpaid, paid, and finished with an after-sales request. */
    void sixInEachTab() {
        // Each pass places three orders: one left unpaid, one paid, and one set to "N" with a
        // return request. After six passes every one of the five tabs has at least six orders, so
        // each first page is full.
        for (int i = 0; i < 6; i++) {
            order("1001", 1);
            order("1001", 1);
            server.store().payOrder(lastOrderId());
            order("1001", 1);
            server.store().setOrderStatus(lastOrderId(), "N");
            // Sends the return request through the app's own HttpClientUtil, so it goes out with
            // the session of the user logged in.
            HttpClientUtil.postRequest("{\"orderId\":\"" + lastOrderId() + "\",\"returnType\":\"1\",\"goodsId\":[\"1001\"],\"goodsCnt1\":[\"1\"]}", "VIP_ORDER_RETURN");
        }
    }

    @Test
    public void failedNextPageOrUnreadableReplyEndsInTheErrorRowAndAPullStartsOver() throws Exception {
        login("13900139000", "abc12345");
        sixInEachTab();
        OrderFragmentActivity a = myOrders();
        String err = a.getString(R.string.str_networkerr);
        PullToRefreshListView[] lists = new PullToRefreshListView[5];
        for (int i = 0; i < 5; i++) {
            PullToRefreshListView list = lists[i] = tab(a, i);
            // Every tab must hold a full first page, so that scrolling to the end will ask for a
            // second one.
            until(() -> rows(list) == 5);
        }
        // Keeps the port so the restarted backend can be reached where the app already sends its
        // requests.
        int port = server.port();
        server.stop();
        for (PullToRefreshListView list : lists) {
            // With the backend down, the request for the next page fails and the list is replaced
            // by the network error row alone.
            list.getRefreshableView().setSelection(5);
            until(() -> err.equals(texts(list)));
        }
        // The restarted backend has lost the session: each list reply is a 2001 without a page.
        server = BackendServer.start(port);
        for (PullToRefreshListView list : lists) {
            // A pull starts again from page one, but without the session the reply is unreadable,
            // so the error row comes back.
            pull(list);
            until(() -> err.equals(texts(list)));
        }
        String old = session();
        login("13800138000", "123456");
        // Login swaps the session asynchronously, so the test polls until the stored session
        // differs.
        until(() -> !session().equals(old));
        order("1002", 1);
        // Expected rows after a fresh pull: the all tab has this account's two seeded orders plus
        // the new one, and each other tab has one row.
        int[] shown = {3, 1, 1, 1, 1};
        for (int i = 0; i < 5; i++) {
            PullToRefreshListView list = lists[i];
            pull(list);
            // Waits until the list has left both the error row and the refreshing text in its
            // header before counting.
            until(() -> !texts(list).contains(err) && !texts(list).contains("正在刷新"));
            assertEquals(shown[i], rows(list));
        }
    }

    /** Holds back the requests queued from now on until the latch is counted down. */
    static CountDownLatch holdRequests() {
        CountDownLatch hold = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so every task queued on it after this blocking
        // one waits. The block ends when the latch is released or after ten seconds. Tasks sent to
        // other executors are not held.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { hold.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new RuntimeException(e); }
        });
        return hold;
    }

    @Test
    public void pullOrTabTapWhileATabLoadsLeavesItToThatLoad() {
        login("13800138000", "123456");
        order("1002", 1);
        CountDownLatch hold = holdRequests();
        OrderFragmentActivity a = myOrders();
        PullToRefreshListView[] lists = new PullToRefreshListView[5];
        for (int i = 0; i < 5; i++) {
            lists[i] = tab(a, i);
            // Every tab is pulled while its first load is still held, so each pull overlaps a load
            // that is already pending.
            pull(lists[i]);
        }
        tab(a, 0);
        hold.countDown();
        // The expected counts equal a single load per tab, so an extra load or a duplicated page
        // would show up as more rows.
        drainTasks();
        int[] shown = {3, 1, 1, 1, 1};
        for (int i = 0; i < 5; i++) assertEquals(shown[i], rows(lists[i]));
    }

    @Test
    public void leavingMyOrdersBeforeAnEmptyListAnswersDropsTheAnswer() {
        login("13900139000", "abc12345");
        CountDownLatch hold = holdRequests();
        ActivityController<OrderFragmentActivity> c = Robolectric.buildActivity(OrderFragmentActivity.class).setup();
        tab(c.get(), 0);
        // Destroys the screen while its first request is still held.
        c.pause().stop().destroy();
        hold.countDown();
        // No assertion follows: the test passes only if the late reply, once released and run,
        // throws nothing.
        drainTasks();
    }

    @Test
    public void cancelAfterRotatingReloadsTheShownTabsAndOneAnsweredAfterLeavingIsDropped() {
        login("13800138000", "123456");
        order("1001", 1);
        order("1002", 1);
        ActivityController<OrderFragmentActivity> c = Robolectric.buildActivity(OrderFragmentActivity.class).setup();
        // Recreating before any cancel means the cancel runs in the rebuilt activity and its
        // freshly attached fragments.
        c.recreate();
        OrderFragmentActivity a = c.get();
        PullToRefreshListView all = tab(a, 0);
        until(() -> rows(all) == 4);
        row(all.getRefreshableView(), "取消订单").findViewById(R.id.tv_quxiaodingdan_order).performClick();
        until(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()) && texts(all).contains("已取消"));
        // A second cancel is sent, and the screen is destroyed right away, before the reply can
        // come back.
        row(all.getRefreshableView(), "取消订单").findViewById(R.id.tv_quxiaodingdan_order).performClick();
        c.pause().stop().destroy();
        drainTasks();
        List<JsonObject> placed = server.store().orders();
        // Both new orders end with the same status, so the cancel sent before the screen was
        // destroyed still reached the server.
        for (JsonObject o : placed.subList(placed.size() - 2, placed.size())) assertEquals("2", o.get("orderStatus").getAsString());
    }

    @Test
    public void afterSalesSubmitWaitsForTheOrdersGoods() {
        login("13800138000", "123456");
        OrderFragmentActivity a = myOrders();
        PullToRefreshListView finished = tab(a, 3);
        // The account's seeded finished order is this tab's one row.
        until(() -> rows(finished) == 1);
        // With the backend stopped, the return screen can never load the order's goods.
        server.stop();
        // Child 0 is the pull header view, so child 1 is the first order row.
        finished.getRefreshableView().getChildAt(1).findViewById(R.id.tv_tuihuo_goodslist).performClick();
        OrderServiceReturnActivity r = open(a, OrderServiceReturnActivity.class);
        drainTasks();
        r.findViewById(R.id.cb_tuihuo).performClick();
        r.findViewById(R.id.tv_btn_tuihuo).performClick();
        // Submitting before the goods have loaded keeps the return screen open.
        assertFalse(r.isFinishing());
    }

    /** The orders a list shows, as its adapter holds them. */
    static OrderAdapter2 orders(PullToRefreshListView list) {
        // The list wraps its adapter in a HeaderViewListAdapter because of the pull header. The
        // casts fail if either adapter is of another type.
        return (OrderAdapter2) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    @Test
    public void cancelAfterPage2LoadedReloadsAllAndUnpaidTabsFromPage1() {
        login("13900139000", "abc12345");
        // Six orders make both the all tab and the unpaid tab reach a second page.
        for (int i = 0; i < 6; i++) order("1001", 1);
        OrderFragmentActivity a = myOrders();
        PullToRefreshListView all = tab(a, 0);
        loadPage2(all);
        PullToRefreshListView pay = tab(a, 1);
        loadPage2(pay);
        row(all.getRefreshableView(), "取消订单").findViewById(R.id.tv_quxiaodingdan_order).performClick();
        // After the cancel, both tabs are back to a first page of five rows: the all tab still
        // holds all six orders, and the unpaid tab holds the five left unpaid.
        until(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()) && rows(all) == 5 && rows(pay) == 5);
        Set<String> unpaid = new HashSet<>(), shown = new HashSet<>();
        for (JsonObject o : server.store().orders()) {
            // Collects this account's stored orders with status "1", which should be exactly the
            // orders the unpaid tab shows.
            if (o.get("phone").getAsString().equals("13900139000") && o.get("orderStatus").getAsString().equals("1")) unpaid.add(o.get("recordId").getAsString());
        }
        for (int i = 0; i < 5; i++) shown.add(((Order) orders(pay).getItem(i)).getRecordId());
        assertEquals(unpaid, shown);
    }

    @Test
    public void cancelledOrderInAReusedUnpaidRowOpensReadOnly() {
        login("13800138000", "123456");
        order("1001", 1);
        order("1001", 1);
        // The newest order is set to "2", and the list displays it as cancelled.
        server.store().setOrderStatus(lastOrderId(), "2");
        OrderFragmentActivity a = myOrders();
        PullToRefreshListView all = tab(a, 0);
        until(() -> rows(all) == 4);
        OrderAdapter2 adapter = orders(all);
        int unpaid = 0, cancelled = 0;
        for (int i = 0; i < 4; i++) {
            String st = ((Order) adapter.getItem(i)).getOrderStatus();
            // The indices are found by displayed status. If two items share a status, the last
            // index wins.
            if (st.equals("待付款")) unpaid = i;
            if (st.equals("已取消")) cancelled = i;
        }
        // The cancelled order is bound into the view first made for the unpaid order. The click
        // must therefore use the listener set up for the new item, not the one left from the
        // reused view.
        View reused = adapter.getView(cancelled, adapter.getView(unpaid, null, all.getRefreshableView()), all.getRefreshableView());
        reused.findViewById(R.id.ll_item_order).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        // A cancelled order opens the details screen with this FORM value and its own order id.
        assertEquals("chick", details.getStringExtra("FORM"));
        assertEquals(lastOrderId(), details.getStringExtra("orderId"));
    }

    @Test
    public void finishedOrderIsLikedOnceAndAskedForAfterSalesWithinItsCount() {
        login("13800138000", "123456");
        OrderFragmentActivity a = myOrders();
        PullToRefreshListView finished = tab(a, 3), service = tab(a, 4);
        until(() -> rows(finished) == 1 && rows(service) == 1);
        // Child 0 is the pull header view, so child 1 is the seeded finished order.
        View row = finished.getRefreshableView().getChildAt(1);
        row.findViewById(R.id.tv_dianzan_goodslist).performClick();
        until(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second like on the same row gets a different toast.
        row.findViewById(R.id.tv_dianzan_goodslist).performClick();
        until(() -> "您已经点过赞了".equals(ShadowToast.getTextOfLatestToast()));

        row.findViewById(R.id.tv_tuihuo_goodslist).performClick();
        OrderServiceReturnActivity r = open(a, OrderServiceReturnActivity.class);
        // Waits for the goods count of the order to load before any input.
        until(() -> texts(r).contains("2个"));
        r.findViewById(R.id.tv_btn_tuihuo).performClick();
        assertEquals("请选择换货或退货", ShadowToast.getTextOfLatestToast());
        r.findViewById(R.id.cb_tuihuo).performClick();
        // Three taps on the plus button against a count of 2. The service tab later shows 2.
        for (int i = 0; i < 3; i++) r.findViewById(R.id.tv_jiahao_return).performClick();
        ((EditText) r.findViewById(R.id.et_tuihuoshuoming)).setText(new String(new char[101]).replace('\0', '坏'));
        r.findViewById(R.id.tv_btn_tuihuo).performClick();
        assertEquals("说明不能超过100个字", ShadowToast.getTextOfLatestToast());
        ((EditText) r.findViewById(R.id.et_tuihuoshuoming)).setText("包装破损");
        r.findViewById(R.id.tv_btn_tuihuo).performClick();
        until(r::isFinishing);
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        // The new request only appears in the after-sales tab after a pull.
        pull(service);
        until(() -> texts(service).contains("审核中"));
        assertTrue(texts(service).contains("尿液六项检测试纸(10条装)") && texts(service).contains("2"));
    }

    @Test
    public void afterSalesTabLoadsItsNextPage() {
        login("13800138000", "123456");
        // This account's after-sales tab starts empty, so six returns give a first page of five
        // rows and a second page of one.
        for (int i = 0; i < 6; i++) {
            order("1001", 1);
            server.store().setOrderStatus(lastOrderId(), "N");
            HttpClientUtil.postRequest("{\"orderId\":\"" + lastOrderId() + "\",\"returnType\":\"1\",\"goodsId\":[\"1001\"],\"goodsCnt1\":[\"1\"]}", "VIP_ORDER_RETURN");
        }
        PullToRefreshListView service = tab(myOrders(), 4);
        loadPage2(service);
    }

    @Test
    public void quantityDialogKeepsCountWithinStockAndPassesIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentGood good = new IntentGood();
        good.setName("尿液六项检测试纸(10条装)");
        // Stock of 3 is the cap the plus button checks.
        good.setCnt(3);
        android.os.Bundle data = new android.os.Bundle();
        data.putSerializable("IntentGood", good);
        Intent intent = new Intent(host, OrderSubmitsActivity.class).putExtra("DATA", data);
        SetNumDialog dialog = new SetNumDialog(host, intent);
        dialog.show();
        dialog.findViewById(R.id.tv_jian_setNum).performClick();
        // One minus and three plus taps push past the stock, so a tap at the cap shows the toast
        // and the count stays at 3.
        for (int i = 0; i < 3; i++) dialog.findViewById(R.id.tv_jia_setNum).performClick();
        assertEquals("已达到最大可售数量!", ShadowToast.getTextOfLatestToast());
        assertEquals("3", ((android.widget.TextView) dialog.findViewById(R.id.tv_num_setNum)).getText().toString());
        // Confirm closes the dialog and starts the intent it was given, with the chosen count
        // written into the IntentGood in its DATA bundle.
        dialog.findViewById(R.id.tv_queren_setNum).performClick();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(3, ((IntentGood) started.getBundleExtra("DATA").get("IntentGood")).getSetNum());
    }

    @Test
    public void trialProductPagesAndMyTrialTabs() {
        ExpFragmentActivity exp = Robolectric.buildActivity(ExpFragmentActivity.class, new Intent().putExtra("ID", "1003")).setup().get();
        until(() -> texts(exp).contains("会员免费体验"));
        assertEquals("体验装试纸(3条)", text(exp, R.id.tv_title_header));
        ShadowWebView web = shadowOf((android.webkit.WebView) exp.findViewById(R.id.wv_exp_detail));
        // The detail page arrives through loadDataWithBaseURL once its reply is in, so the test
        // polls for it.
        until(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("会员可申请免费体验"));

        login("13800138000", "123456");
        MyExpFragmentActivity my = Robolectric.buildActivity(MyExpFragmentActivity.class).setup().get();
        // The three trial pages use one list id, so each is told apart by its tab and page index.
        PullToRefreshListView hand = page(my, R.id.mViewPager_myexp, R.id.tv_hand_myexp, 0, R.id.plistview_my_exp);
        PullToRefreshListView success = page(my, R.id.mViewPager_myexp, R.id.tv_success_myexp, 1, R.id.plistview_my_exp);
        PullToRefreshListView failed = page(my, R.id.mViewPager_myexp, R.id.tv_failed_myexp, 2, R.id.plistview_my_exp);
        // Only the success page has an entry. The other two count a single placeholder row.
        until(() -> rows(hand) == 1 && rows(success) == 1 && rows(failed) == 1);
        assertTrue(texts(success).contains("体验装试纸(3条) | 申请成功 | 2017-04-0"));
        assertEquals(my.getString(R.string.str_zanwushuju), texts(hand));
        assertEquals(my.getString(R.string.str_zanwushuju), texts(failed));
    }
}
