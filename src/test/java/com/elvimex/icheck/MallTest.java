/*
 * Exercises the mall end to end under Robolectric against BackendTest's server: the goods list, a
 * goods screen, order submission with its quantity limits, and the choice of a delivery address.
 * Screens are chained by building the next activity from the intent next captured. The order
 * helper and HttpClientUtil.postRequest change server data through the app's own transport with
 * the logged-in session, so stock and address changes happen the way the app makes them. Lists are
 * read through row, which searches only rows laid out on screen, and through texts, with until
 * called on each result a screen requests.
 */
package com.elvimex.icheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvimex.icheck.addr.AddressDetailsActivity;
import com.elvimex.icheck.addr.SetAddr;
import com.elvimex.icheck.experience.ExpFragmentActivity;
import com.elvimex.icheck.mall.GoodsFragmentActivity;
import com.elvimex.icheck.mall.MallActivity;
import com.elvimex.icheck.order.OrderDetailsActivity;
import com.elvimex.icheck.order.OrderSubmitsActivity;
import com.elvimex.icheck.util.HttpClientUtil;
import com.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class MallTest extends BackendTest {

    /** Drags a pull-to-refresh list down twice, as a finger does: the first drag scrolls it to its top if needed. */
    static void pull(View list) {
        // Every event shares one down time t, and the table gives each action with its y at x 50,
        // so each drag runs from y 10 to 600.
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
        // One drag may only bring the list to its top. The second pulls past the header and starts
        // the refresh.
        for (int i = 0; i < 2; i++) {
            for (int[] m : moves) list.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
            until(() -> true);
        }
    }

    /** The shown row of a list that holds the given text. */
    static View row(ListView list, String text) {
        // Only laid-out children are searched, so a row scrolled out of view fails, and the
        // AssertionError names the text along with the whole list.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    static Intent next(Activity a) {
        // Unlike InfoTest's next, this returns null when nothing was started, which tests assert
        // on to show that a tap did nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Places an order through the app's transport with the logged-in session (test set-up). */
    static void order(String goodsId, int count) {
        // goodsCnt0 gives the count for the one goods id sent, and each such order lowers that
        // item's stock by the count.
        HttpClientUtil.postRequest("{\"deliveryCont\":\"王小明\",\"deliveryAdds\":\"深圳\",\"deliveryPhone\":\"13800138000\",\"goodsId\":[\""
                + goodsId + "\"],\"goodsCnt0\":[\"" + count + "\"]}", "VIP_ORDER");
    }

    static OrderSubmitsActivity submits(String goodsId) {
        OrderSubmitsActivity s = Robolectric.buildActivity(OrderSubmitsActivity.class, new Intent().putExtra("ID", goodsId)).setup().get();
        // Both the goods name and the default address arrive by request, so the screen is returned
        // only once both are filled.
        until(() -> !text(s, R.id.tv_goodName_submit).isEmpty() && !text(s, R.id.tv_alladdr_ordersub).isEmpty());
        return s;
    }

    @Test
    public void mallListShowsGoodsRefreshesAndSoldOutRowCannotBeBought() {
        login("13800138000", "123456");
        MallActivity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) mall.findViewById(R.id.PlistView_Mall)).getRefreshableView();
        until(() -> texts(mall).contains("体验装试纸"));
        View row = row(list, "尿液六项检测试纸(10条装)");
        // The row shows name, currency sign, sale price, original price, stock and the buy label,
        // joined by " | " as texts renders them.
        assertTrue(texts(row).matches("尿液六项检测试纸\\(10条装\\) \\| ¥ \\| 29.90 \\| 39.00 \\| 库存 *\\| 50 \\| 购买"));
        // The original price is drawn with the strike-through paint flag.
        assertTrue((((TextView) row.findViewById(R.id.tv_goodsPrice0_item)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // The sold-out sample's buy button starts nothing.
        row(list, "体验装试纸").findViewById(R.id.tv_btn_good_item).performClick();
        assertNull(next(mall));
        row.findViewById(R.id.tv_btn_good_item).performClick();
        Intent buy = next(mall);
        assertEquals(OrderSubmitsActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("1001", buy.getStringExtra("ID"));

        // Three units ordered elsewhere leave 47 of the 50, and the list shows the new count only
        // after a pull-to-refresh.
        order("1001", 3);
        pull(mall.findViewById(R.id.PlistView_Mall));
        until(() -> texts(row(list, "(10条装)")).contains("| 47 |"));
    }

    @Test
    public void goodsScreenShowsInfoAndDetailsAndSoldOutCannotBeBought() {
        MallActivity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) mall.findViewById(R.id.PlistView_Mall)).getRefreshableView();
        until(() -> texts(mall).contains("体验装试纸"));
        // The 30-pack row opens the goods screen for id 1002.
        row(list, "(30条装)").findViewById(R.id.ll_goods_item).performClick();
        GoodsFragmentActivity goods = Robolectric.buildActivity(GoodsFragmentActivity.class, next(mall)).setup().get();
        until(() -> texts(goods).contains("家庭装，更划算"));
        assertTrue(texts(goods).contains("尿液六项检测试纸(30条装)") && texts(goods).contains("79.00") && texts(goods).contains("包邮"));
        // The details page goes into the WebView, read back through the shadow's last
        // loadDataWithBaseURL call.
        ShadowWebView web = shadowOf((android.webkit.WebView) goods.findViewById(R.id.wb_gooddetail));
        until(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("30条独立包装"));
        goods.findViewById(R.id.tv_info_buy).performClick();
        assertEquals("1002", next(goods).getStringExtra("ID"));

        // Id 1003 is out of stock: the screen says so, and its buy button starts nothing.
        GoodsFragmentActivity soldOut = Robolectric.buildActivity(GoodsFragmentActivity.class, new Intent().putExtra("ID", "1003")).setup().get();
        until(() -> texts(soldOut).contains("缺货"));
        soldOut.findViewById(R.id.tv_info_buy).performClick();
        assertNull(next(soldOut));

        CountDownLatch held = holdTasks();  // the user leaves before the goods info answers
        Robolectric.buildActivity(GoodsFragmentActivity.class, new Intent().putExtra("ID", "1002")).setup().pause().stop().destroy();
        held.countDown();
        drainTasks();
    }

    @Test
    public void aGoodsScreenUnderAnotherSwitchesItsOwnPageOnATabTap() {
        // For each type, two instances are open at once, so a tab tap on the first must move only
        // the first screen's pager to page 1 and leave the second on page 0.
        for (Class<? extends Activity> type : Arrays.asList(GoodsFragmentActivity.class, ExpFragmentActivity.class)) {
            Activity first = Robolectric.buildActivity(type, new Intent().putExtra("ID", "1002")).setup().get();
            Activity second = Robolectric.buildActivity(type, new Intent().putExtra("ID", "1001")).setup().get();
            first.findViewById(R.id.tv_order_fragment_xiangqing).performClick();
            assertEquals(type.getName(), 1, ((ViewPager) first.findViewById(R.id.viewpager_good)).getCurrentItem());
            assertEquals(0, ((ViewPager) second.findViewById(R.id.viewpager_good)).getCurrentItem());
        }
        // drainTasks runs out the requests the four screens started.
        drainTasks();
    }

    @Test
    public void placeOrderWithDefaultAddressOpensItsDetails() {
        login("13800138000", "123456");
        OrderSubmitsActivity s = submits("1001");
        assertTrue(texts(s).contains("王小明") && texts(s).contains("广东省深圳市南山区粤海街道科技园路1号"));
        // Two taps on plus raise the quantity from 1 to 3, and 3 × 29.90 gives 89.7, shown without
        // a trailing zero, while the details screen shows 89.70.
        s.findViewById(R.id.tv_jiahao_sub).performClick();
        s.findViewById(R.id.tv_jiahao_sub).performClick();
        assertEquals("89.7", text(s, R.id.tv_allprice_sub));
        s.findViewById(R.id.tv_subbtn_sub).performClick();
        until(() -> shadowOf(s).peekNextStartedActivity() != null);
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, next(s)).setup().get();
        until(() -> texts(details).contains("待付款"));
        assertTrue(texts(details).contains("89.70") && texts(details).contains("王小明"));
        // The pay area is visible while the order waits for payment.
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_zhifuquyu).getVisibility());
    }

    @Test
    public void quantityStaysWithinOneAndStockAndServerRefusesWhatIsNoLongerInStock() {
        login("13800138000", "123456");
        OrderSubmitsActivity s = submits("1002");
        // Minus at 1 leaves 1, the lower bound.
        s.findViewById(R.id.tv_jianhao_sub).performClick();
        assertEquals("1", text(s, R.id.tv_shuliang_sub));
        // Twenty-five taps stop at 20, the upper bound the screen sets for this item.
        for (int i = 0; i < 25; i++) s.findViewById(R.id.tv_jiahao_sub).performClick();
        assertEquals("20", text(s, R.id.tv_shuliang_sub));
        // Another order for one unit leaves less stock than the 20 on screen, so the server
        // refuses the submit with a toast naming the goods, and nothing is started.
        order("1002", 1);
        s.findViewById(R.id.tv_subbtn_sub).performClick();
        until(() -> "尿液六项检测试纸(30条装) 库存不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(next(s));
    }

    static AlertDialog noAddressDialog(Activity a) {
        String text = a.getString(R.string.str_meiyoushezhidizhi);
        // String.valueOf turns a missing message into "null" instead of throwing, and the wait
        // holds until the no-address dialog is the one showing.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void withoutAddressTheDialogOpensTheEditorAndSubmitIsRefused() {
        // This user has no address, so the screen shows the no-address dialog.
        login("13900139000", "abc12345");
        ActivityController<OrderSubmitsActivity> c = Robolectric.buildActivity(OrderSubmitsActivity.class, new Intent().putExtra("ID", "1001")).setup();
        OrderSubmitsActivity s = c.get();
        // Confirming the dialog opens the address editor.
        noAddressDialog(s).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(s).peekNextStartedActivity() != null);
        assertEquals(AddressDetailsActivity.class.getName(), next(s).getComponent().getClassName());
        int orders = server.store().orders().size();
        // A submit without an address is refused on the device: the toast shows and the server's
        // order count is unchanged.
        s.findViewById(R.id.tv_subbtn_sub).performClick();
        assertEquals("请完善收货信息", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.store().orders().size());

        // Resuming checks the address again and shows the dialog anew, and refusing it finishes
        // the screen.
        c.pause().resume();
        noAddressDialog(s).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(s::isFinishing);
    }

    @Test
    public void addressChosenInSetAddrStaysChosenAndIsOrderedTo() {
        login("13800138000", "123456");
        // A second, non-default address is added so that choosing it differs from the default,
        // 王小明.
        HttpClientUtil.postRequest("{\"name\":\"李四\",\"phone\":\"13700137000\",\"prov\":\"北京市\",\"city\":\"北京市\",\"dist\":\"海淀区\","
                + "\"subdist\":\"中关村街道\",\"addr\":\"大街2号\",\"defaultFlag\":\"false\",\"sex\":\"S\"}", "USER_ADDR_ADD");
        ActivityController<OrderSubmitsActivity> c = Robolectric.buildActivity(OrderSubmitsActivity.class, new Intent().putExtra("ID", "1001")).setup();
        OrderSubmitsActivity s = c.get();
        until(() -> texts(s).contains("王小明"));
        s.findViewById(R.id.ll_setaddr_sub).performClick();
        Intent pick = next(s);
        SetAddr setAddr = Robolectric.buildActivity(SetAddr.class, pick).setup().get();
        ListView list = ((PullToRefreshListView) setAddr.findViewById(R.id.plistview_setaddrlist_check)).getRefreshableView();
        until(() -> texts(setAddr).contains("李四"));
        View row = row(list, "李四");
        // The position passed is the adapter position: the row's index among laid-out children
        // plus the first visible position.
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        // Pausing, handing back the picker's result and resuming follows the order in which
        // Android returns to a screen, and the resume must not put the default address back over
        // the choice.
        c.pause();
        shadowOf(s).receiveResult(pick, shadowOf(setAddr).getResultCode(), shadowOf(setAddr).getResultIntent());
        c.resume();
        s.findViewById(R.id.tv_subbtn_sub).performClick();
        until(() -> shadowOf(s).peekNextStartedActivity() != null);
        assertEquals("李四", text(s, R.id.tv_name_ordersub));
        // The last stored order carries the chosen name and an address joined from prov, city,
        // dist, subdist and addr with no separators.
        com.google.gson.JsonObject last = server.store().orders().get(server.store().orders().size() - 1);
        assertEquals("李四", last.get("deliveryCont").getAsString());
        assertEquals("北京市北京市海淀区中关村街道大街2号", last.get("deliveryAdds").getAsString());
    }
}
