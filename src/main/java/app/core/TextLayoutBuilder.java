/*
 * Builds a StaticLayout over the whole text, copying line spacing, font padding, break strategy
 * and hyphenation from the TextView, then lets the callback adjust the builder.
 */
package app.core;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * Create StaticLayout object
 * 
 */
public abstract class TextLayoutBuilder
{
    public static StaticLayout createStaticLayout(
            CharSequence source, Layout.Alignment align, int ellipsizedWidth, int maxLines, TextView textView, TextPaint paint, TextLayoutCallback caller)
    {
        // A maxLines of -1 means no limit and is passed on as Integer.MAX_VALUE.
        StaticLayout.Builder b = StaticLayout.Builder.obtain(source, 0, source.length(), paint, ellipsizedWidth)
            .setAlignment(align).setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding()).setBreakStrategy(textView.getBreakStrategy())
                    .setHyphenationFrequency(textView.getHyphenationFrequency()).setMaxLines(maxLines == -1 ? Integer.MAX_VALUE : maxLines);
        try {
            // A ClassCastException from the callback is ignored, and the layout is built with the
            // settings made up to that point.
            caller.configure(b, textView);
        } catch (ClassCastException ignored) {}
        return b.build();
    }
}
