/*
 * Converts and combines colours held as packed ARGB ints. xyzToColor maps an XYZ triple to a
 * clamped RGB colour. compositeColors lays a foreground over a background and calls blendChannel
 * once for each of red, green and blue. withAlpha swaps only the top alpha byte.
 */
package app.core;

import android.graphics.Color;

/**
 * Color utilities.
 */
public abstract class ColorUtils {
    private static final ThreadLocal<double[]> TEMP_ARRAY = new ThreadLocal<>();

    /**
     * Applies a linear 3x3 matrix to x, y and z, then a per-channel curve. The matrix output is
     * divided by 100, so inputs are on a 0–100 scale: a channel reaching 100 becomes 1.0 and maps
     * to 255.
     */
    public static int xyzToColor(double x, double y, double z) {
        double adobeRgbR = x * 3.2406 + y * -1.5372 + z * -0.4986;
        double adobeRgbG = x * -0.9689 + y * 1.8758 + z * 0.0415;
        double adobeRgbB = x * 0.0557 + y * -0.2040 + z * 1.0570;

        // Normalize range
        adobeRgbR = adobeRgbR / 100;
        adobeRgbG = adobeRgbG / 100;
        adobeRgbB = adobeRgbB / 100;

        // Gamma correction
        double gammaCorrectR;
        double gammaCorrectG;
        double gammaCorrectB;

        // Values above 0.0031308 take the power branch. Smaller ones take the linear branch,
        // including negatives from colours the RGB range cannot hold, and stay negative until the
        // clamp below.
        if (adobeRgbR > 0.0031308) {
            gammaCorrectR = 1.055 * Math.pow(adobeRgbR, 0.4166666666666667) - 0.055;
        } else {
            gammaCorrectR = 12.92 * adobeRgbR;
        }

        if (adobeRgbG > 0.0031308) {
            gammaCorrectG = 1.055 * Math.pow(adobeRgbG, 0.4166666666666667) - 0.055;
        } else {
            gammaCorrectG = 12.92 * adobeRgbG;
        }

        if (adobeRgbB > 0.0031308) {
            gammaCorrectB = 1.055 * Math.pow(adobeRgbB, 0.4166666666666667) - 0.055;
        } else {
            gammaCorrectB = 12.92 * adobeRgbB;
        }

        // Bound within standard range
        int red = (int) Math.round(gammaCorrectR * 255);
        // Rounded channels are clamped to 0–255, so -3 becomes 0 and 270 becomes 255. Blue uses a
        // reordered but equivalent test.
        red = red < 0 ? 0 : Math.min(red, 255);
        int green = (int) Math.round(gammaCorrectG * 255);
        green = green < 0 ? 0 : Math.min(green, 255);
        int blue = (int) Math.round(gammaCorrectB * 255);
        blue = blue >= 0 ? Math.min(blue, 255) : 0;

        return Color.rgb(red, green, blue);
    }
    /**
     * The result alpha combines both coverages. With foreground alpha 128 over an opaque
     * background, a = 255 - (127 * 0) / 255 = 255.
     */
    public static int compositeColors(int foreground, int background) {
        final int bgAlpha = Color.alpha(background);
        final int fgAlpha = Color.alpha(foreground);
        final int a = 255 - ((255 - fgAlpha) * (255 - bgAlpha) / 255);

        return Color.argb(a,
                blendChannel(Color.red(foreground), fgAlpha, Color.red(background), bgAlpha, a),
                blendChannel(Color.green(foreground), fgAlpha, Color.green(background), bgAlpha, a),
                blendChannel(Color.blue(foreground), fgAlpha, Color.blue(background), bgAlpha, a));
    }

    /**
     * Weights the background channel by its alpha and by what the foreground leaves uncovered,
     * then divides by the result alpha. Red 200 at alpha 128 over red 100 at alpha 255 with a =
     * 255 gives (127*25500 + 200*255*128) / 65025 = 150 after integer division.
     */
    public static int blendChannel(int cFg, int aFg, int cBg, int aBg, int a) {
        final int fgAlphaCorrection = 255 - aFg;
        int c = 0;
        // When both alphas are 0, a is 0, and the channel returns 0 instead of dividing by zero.
        if (a != 0) {
            c = (fgAlphaCorrection * (cBg * aBg) + cFg * 255 * aFg) / (a * 255);
        }
        return c;
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Keeps the low 24 RGB bits and shifts alpha into the top byte, so 0xFF112233 with alpha
        // 0x80 gives 0x80112233.
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
