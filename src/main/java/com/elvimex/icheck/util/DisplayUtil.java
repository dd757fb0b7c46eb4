/*
 * Converts dp to pixels and adds 0.5 to round to the nearest pixel: 3 dp at density 1.5 gives
 * (int)(4.5 + 0.5) = 5.
 */
package com.elvimex.icheck.util;

import android.content.Context;

public class DisplayUtil {
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
