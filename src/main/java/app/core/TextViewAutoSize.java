/*
 * Static pass-throughs that forward auto-size and font-variation settings directly to the matching
 * TextView methods, with no checks or conversion. Callers must respect the API-level requirements
 * of those TextView methods.
 */
package app.core;

import android.widget.TextView;

public abstract class TextViewAutoSize {
    public static int getAutoSizeStepGranularity(TextView textView) {
        return textView.getAutoSizeStepGranularity();
    }

    public static void setAutoSizeUniform(TextView textView, int step, int maxSize, int minSize, int direction) {
        textView.setAutoSizeTextTypeUniformWithConfiguration(step, maxSize, minSize, direction);
    }

    public static void setAutoSizePresetSizes(TextView textView, int[] sizes, int unit) {
        textView.setAutoSizeTextTypeUniformWithPresetSizes(sizes, unit);
    }

    /**
     * Returns the TextView's own boolean result unchanged.
     */
    public static boolean setFontVariations(TextView textView, String settings) {
        return textView.setFontVariationSettings(settings);
    }
}
