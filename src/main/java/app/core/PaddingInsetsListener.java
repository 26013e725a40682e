/*
 * Window insets listener that rebuilds a view's padding from stored base values each time insets
 * arrive, so repeated inset dispatches never stack the bottom inset.
 */
package app.core;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a view's own padding and adds the bottom system bar inset to it (kind 0), so the end of a
 * list is not hidden behind the navigation bar.
 */
public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public final int kind;

    public PaddingInsetsListener(int left, int top, int right, int bottom, int kind) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Starts from the saved padding, not the view's current padding. For example, a base
        // bottom of 16 px with a 48 px navigation bar gives 64, and the next dispatch gives 64
        // again.
        view.setPadding(left, top, right, bottom + bars.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
