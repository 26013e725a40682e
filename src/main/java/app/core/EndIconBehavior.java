/*
 * Base for end-icon behaviors of a Material TextInputLayout: it captures the layout, its context
 * and its end icon view at construction. Subclasses implement setUp; the checked-change hook does
 * nothing by default, and the mode check accepts every mode.
 */
package app.core;

import android.content.Context;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

public abstract class EndIconBehavior {
    public final TextInputLayout textInputLayout;
    public final CheckableImageButton endIconView;
    public final Context context;

    public EndIconBehavior(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
        this.context = textInputLayout.getContext();
        this.endIconView = textInputLayout.getEndIconView();
    }

    public abstract void setUp();

    public void onCheckedChanged(boolean isChecked) {
    }

    public boolean isValidMode(int endIconMode) {
        return true;
    }
}
