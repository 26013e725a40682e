/*
 * Holds a static helper that keeps a toolbar's content clear of the status bar by padding it from
 * the window insets.
 */
package app.core;

import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Static helpers of the app's screens.
 */
public final class ProjectJsonParser {

    private ProjectJsonParser() {
    }

    /**
     * Moves a toolbar's content below the status bar: its top padding grows by the top system bar
     * inset.
     */
    public static void applyToolbarInsets(ViewGroup toolbar) {
        // The padding is read once, before the listener exists, so every insets pass adds the
        // inset to the original top padding instead of the last result; for example, 8 px of
        // padding and a 24 px bar always give 32 px.
        final int paddingTop = toolbar.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (view, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            view.setPadding(view.getPaddingLeft(), paddingTop + top, view.getPaddingRight(), view.getPaddingBottom());
            return insets;
        });
    }
}
