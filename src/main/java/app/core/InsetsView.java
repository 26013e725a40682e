/*
 * Copies stored window insets into a view's padding; the three inset fields must be set before
 * applyInsets is called.
 */
package app.core;

import android.view.View;

/**
 * Applies the left, top and right window insets as a view's padding.
 */
public final class InsetsView {
    public final View view;
    public int leftInset;
    public int topInset;
    public int rightInset;

    public InsetsView(View view) {
        this.view = view;
    }

    public void applyInsets() {
        // The bottom padding is kept as it was.
        view.setPadding(leftInset, topInset, rightInset, view.getPaddingBottom());
    }
}
