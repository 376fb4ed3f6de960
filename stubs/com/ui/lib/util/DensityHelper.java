/*
 * Stand-in for the outside UI library's DensityHelper, which no registry serves: a small working
 * replacement with only the member that this app calls.
 */
package com.ui.lib.util;

import android.content.res.Resources;

public final class DensityHelper {
    /** dp times the display's density, rounded to whole pixels. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
