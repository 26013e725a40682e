/*
 * Shows text in upper case using the locale field, while the underlying text stays unchanged;
 * focus changes are ignored.
 */
package app.core;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public final class UpperCaseTransformationMethod implements TransformationMethod {
    public Locale locale;

    @Override
    public final void onFocusChanged(View view, CharSequence source, boolean focused, int direction,
                               Rect previouslyFocusedRect) {
    }

    @Override
    public final CharSequence getTransformation(CharSequence source, View view) {
        // A null source returns null; otherwise a new upper-cased String is returned.
        return source != null ? source.toString().toUpperCase(locale) : null;
    }
}
