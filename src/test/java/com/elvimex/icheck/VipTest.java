/*
 * Logs in, opens each screen with Robolectric and uses until to wait for its data. It then checks
 * shown text, adapters, started intents and toasts. Payment outcomes are read only from the lines
 * ShadowLog holds under the tags Alipay and WXAPI. The level test sends orientation events
 * straight to the sensor listeners and reads the PlaneView's fields.
 */
package com.elvimex.icheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvimex.icheck.h5WebView.view.WebViewH5Activity;
import com.elvimex.icheck.other.Level;
import com.elvimex.icheck.other.MyPointsActivity;
import com.elvimex.icheck.signDate.SignDateActivity;
import com.elvimex.icheck.util.PlaneView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Open VIP, my points, the sign-in calendar and the spirit level. */
public class VipTest extends BackendTest {

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the
     * activity has no view with that id.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * True if any line logged under the tag contains part. An Alipay payment logs "<activity
     * simple name> pay <order> -> <result>", which is what the payment checks match.
     */
    static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) return true;
        }
        return false;
    }

    @Test
    public void openVipShowsProductAndPaysUnpaidThroughBothStandIns() {
        login("13800138000", "123456");
        OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        GridView rights = vip.findViewById(R.id.Gv_openvip);
        // The test reads the title and the rights count only once the adapter has been set.
        until(() -> rights.getAdapter() != null);
        assertEquals("开通会员", text(vip, R.id.tv_title_header));
        assertEquals(3, rights.getAdapter().getCount());
        vip.findViewById(R.id.tvXieyi).performClick();
        Intent agreement = shadowOf(vip).getNextStartedActivity();
        assertEquals(WebViewH5Activity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("会员服务协议", agreement.getStringExtra("TITEL"));
        assertTrue(agreement.getStringExtra("URL").endsWith("/vip/vip_agreement.html"));

        // With neither payment row chosen, the button only shows the payment tip toast.
        vip.findViewById(R.id.tv_Btn).performClick();   // no payment chosen
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_tip_select_payment), ShadowToast.getTextOfLatestToast());

        vip.findViewById(R.id.ll_zhifubao).performClick();
        vip.findViewById(R.id.tv_Btn).performClick();
        // The a class answers 6001 (cancelled) unless setTestPaid(true) was called. Its flag is
        // static, so a test that leaves it true makes the 9000 check below fail.
        until(() -> logged("Alipay", "OpenVipActivity pay"));
        assertTrue(logged("Alipay", "resultStatus={6001}"));
        assertFalse(logged("Alipay", "resultStatus={9000}"));

        vip.findViewById(R.id.ll_weixin).performClick();
        vip.findViewById(R.id.tv_Btn).performClick();
        // The button is disabled while the WeChat payment runs and must be clickable again once
        // WXAPI logs "not paid".
        assertFalse(vip.findViewById(R.id.tv_Btn).isClickable());
        until(() -> logged("WXAPI", "not paid"));
        assertTrue(vip.findViewById(R.id.tv_Btn).isClickable());
    }

    @Test
    public void myPointsShowsTotalAndIncomeAndExpenseTabs() {
        login("13800138000", "123456");
        MyPointsActivity p = Robolectric.buildActivity(MyPointsActivity.class).setup().get();
        ListView list = p.findViewById(R.id.LvPoints);
        until(() -> list.getAdapter() != null);
        assertEquals("120", text(p, R.id.tvZongjifeng));
        // The first tab lists two entries; the expense tab narrows the list to one.
        assertEquals(2, list.getAdapter().getCount());
        p.findViewById(R.id.tvZhichuBtn).performClick();
        ListAdapter out = list.getAdapter();
        assertEquals(1, out.getCount());
        assertTrue(texts(out.getView(0, null, list)).contains("积分抵扣 | "));
    }

    @Test
    public void myPointsWithoutSessionShowsNothing() {
        MyPointsActivity p = Robolectric.buildActivity(MyPointsActivity.class).setup().get();
        String total = text(p, R.id.tvZongjifeng);
        // Without a login nothing fills the screen: after drainTasks the total text is unchanged
        // and the list still has no adapter.
        drainTasks();
        assertEquals(total, text(p, R.id.tvZongjifeng));
        assertEquals(null, ((ListView) p.findViewById(R.id.LvPoints)).getAdapter());
    }

    @Test
    public void signInAddsPointsOncePerDayAndShowsTheMonth() {
        login("13800138000", "123456");
        SignDateActivity s = Robolectric.buildActivity(SignDateActivity.class).setup().get();
        until(() -> text(s, R.id.tv_zongjifeng).length() > 0);
        // The points test sees 120 after the same login, so the sign-in adds 5. The second open
        // still shows 125, so a second sign-in on the same day adds nothing.
        assertEquals("当前总积分:125", text(s, R.id.tv_zongjifeng));
        assertEquals("您已连续签到 1 天", text(s, R.id.tv_lianxu));
        GridView days = s.findViewById(R.id.gvDate);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        // One cell per day plus DAY_OF_WEEK - 1 leading blanks, with Sunday as 1. A 31-day month
        // starting on a Wednesday (4) needs 31 + 3 = 34 cells.
        assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH) + c.get(Calendar.DAY_OF_WEEK) - 1, days.getAdapter().getCount());

        SignDateActivity again = Robolectric.buildActivity(SignDateActivity.class).setup().get();
        until(() -> text(again, R.id.tv_zongjifeng).length() > 0);
        assertEquals("当前总积分:125", text(again, R.id.tv_zongjifeng));
    }

    @Test
    public void levelBubbleFollowsTheOrientationSensor() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // The sensor is added before the activity is built, so it is present when Level looks for
        // an orientation sensor.
        shadowOf(sm).addSensor(orientation);
        Level level = Robolectric.buildActivity(Level.class).setup().get();
        PlaneView plane = level.findViewById(R.id.pv_bubble);
        SensorManager own = (SensorManager) level.getSystemService(Context.SENSOR_SERVICE);
        float centre = (plane.back.getWidth() - plane.bubble.getWidth()) / 2f;

        // Orientation values are azimuth, pitch and roll in degrees. A tilt of 0.5 counts as
        // level; a tilt of 5 does not, and it moves the bubble left of centre and down.
        shadowOf(own).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{0f, 0.5f, -0.5f}).build());
        assertTrue(plane.leveled);
        shadowOf(own).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{0f, 5f, -5f}).build());
        assertFalse(plane.leveled);
        assertTrue(plane.bubbleX < centre && plane.bubbleY > centre);
    }
}
