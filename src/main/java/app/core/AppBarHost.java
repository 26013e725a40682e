/*
 * A LinearLayout that keeps the last window insets it was given and a drawable for the status bar
 * area.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import androidx.core.view.WindowInsetsCompat;

/**
 * An app bar that draws a status bar background (statusBarForeground) into its top inset.
 */
public class AppBarHost extends LinearLayout {
    public WindowInsetsCompat lastInsets;
    public Drawable statusBarForeground;

    public AppBarHost(Context context) {
        super(context);
    }

    /** The top system window inset last applied, 0 without insets. */
    public int getTopInset() {
        // With no insets applied yet, callers get 0 rather than having to check for null.
        return lastInsets != null ? lastInsets.getSystemWindowInsetTop() : 0;
    }
}
