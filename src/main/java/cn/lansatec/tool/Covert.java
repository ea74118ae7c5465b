/*
 * Converts dp to pixels by the screen density, e.g. 4 dp at density 1.5 gives (int) 6.5 = 6.
 */
package cn.lansatec.tool;

import android.content.Context;

public class Covert {
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }
}
