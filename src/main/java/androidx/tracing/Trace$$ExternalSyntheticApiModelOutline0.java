/*
 * Static helpers that each forward one call to a platform view method on a leanback widget; they
 * share the overloaded name m, so the argument types pick which call runs.
 */
package androidx.tracing;

import android.graphics.drawable.Drawable;

import androidx.leanback.widget.GuidedActionEditText;
import androidx.leanback.widget.NonOverlappingLinearLayout;
import androidx.leanback.widget.ScaleFrameLayout;
import androidx.leanback.widget.SeekBar;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ int m(NonOverlappingLinearLayout nonOverlappingLinearLayout) {
        return nonOverlappingLinearLayout.getLayoutDirection();
    }

    public static /* synthetic */ int m(ScaleFrameLayout scaleFrameLayout) {
        return scaleFrameLayout.getLayoutDirection();
    }

    /**
     * The only helper with no result; the drawable goes straight to setBackground.
     */
    public static /* synthetic */ void m(GuidedActionEditText guidedActionEditText, Drawable drawable) {
        guidedActionEditText.setBackground(drawable);
    }

    public static /* synthetic */ boolean m(SeekBar seekBar) {
        return seekBar.isAccessibilityFocused();
    }
}
