/*
 * Converts density-independent pixels to whole screen pixels, using either a context's display
 * metrics or metrics the caller passes in.
 */
package crystal.mobile.wallet.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenHelper {

    public static int getDPToPixel(Context context, int dp) {
        return getDPToPixel(context.getResources().getDisplayMetrics(), dp);
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int getDPToPixel(DisplayMetrics metrics, int dp) {
        // Density 1.5 turns 11 dp into 16.5, which rounds to 17.
        return Math.round(dp * metrics.density);
    }
}
