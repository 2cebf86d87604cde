package com.lanleria.manga.util;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Adds window insets (status / nav bars, display cutouts) as padding on an
 * existing view so scrollable content clears the system bars — edge-to-edge on
 * all API levels. Views that already declare their own padding keep it.
 */
public final class InsetsUtil {
    private InsetsUtil() {}

    /** Push content below the status bar. */
    public static void padTop(View v) {
        apply(v, true, false);
    }

    /** Lift content above the nav bar. */
    public static void padBottom(View v) {
        apply(v, false, true);
    }

    /** Both — for full-height root containers. */
    public static void padTopBottom(View v) {
        apply(v, true, true);
    }

    private static void apply(final View v, final boolean top, final boolean bottom) {
        final int pl = v.getPaddingLeft(), pt = v.getPaddingTop();
        final int pr = v.getPaddingRight(), pb = v.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(v, (view, windowInsets) -> {
            Insets s = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout());
            view.setPadding(pl + s.left,
                    pt + (top ? s.top : 0),
                    pr + s.right,
                    pb + (bottom ? s.bottom : 0));
            return windowInsets;
        });
        ViewCompat.requestApplyInsets(v);
    }
}
