/*
 * Set as a view's insets listener. It changes only the view's left and right padding and returns
 * the insets untouched, so they still reach the children.
 */
package app.core;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Insets of a screen's content root: the left and right system bar insets become its side
 * padding (a navigation bar at the side in landscape); all insets are passed on to the children.
 */
public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Top and bottom padding keep their current values. For example, a 48 px navigation bar on
        // the right gives right padding 48 and left padding 0.
        view.setPadding(bars.left, view.getPaddingTop(), bars.right, view.getPaddingBottom());
        return insets;
    }
}
