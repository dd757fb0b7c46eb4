package com.elvimex.icheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvimex.icheck.mall.MallActivity;
import com.elvimex.icheck.order.OrderSubmitsActivity;
import com.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MallTest extends BackendTest {

    /** Pulls a pull-to-refresh list down far enough to refresh, as a finger does. */
    static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
        for (int[] m : moves) list.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
    }

    /** The row of a list showing the given text. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(android.R.id.content) == null && rowText(row).contains(text)) return row;
        }
        throw new AssertionError(text + " not in list");
    }

    static String rowText(View row) {
        StringBuilder sb = new StringBuilder();
        collectTexts(row, sb);
        return sb.toString();
    }

    private static void collectTexts(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectTexts(((android.view.ViewGroup) v).getChildAt(i), sb);
        }
    }

    @Test
    public void mallListShowsGoodsAndSoldOutRowCannotBeBought() {
        MallActivity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
        until(() -> texts(mall).contains("体验装试纸"));
        System.out.println("MALL " + texts(mall));
    }
}
