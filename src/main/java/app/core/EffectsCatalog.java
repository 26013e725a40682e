/*
 * Builds the fixed, ordered list of effect entries once, when the class loads. Each entry pairs a
 * drawable resource with a name string. Entries built as PackEffectSpec also carry a third,
 * package-style string. The list is filled in a local variable and published through EFFECTS only
 * after the last entry is added, so code that reads EFFECTS sees the whole list.
 */
package app.core;

import com.alvomex.R;

import java.util.ArrayList;

public final class EffectsCatalog {
    /**
     * Shared instance that is also the first list element, so callers can compare against it or
     * find it at index 0.
     */
    public static final EffectSpec NO_EFFECT = new EffectSpec(R.drawable.no_effect, "No Effect");
    /**
     * Declared as a raw ArrayList, so elements come back as Object and must be cast to the spec
     * types. Callers reach entries by position, so inserting an entry shifts the index of every
     * entry after it.
     */
    public static final ArrayList EFFECTS;

    static {
        // Filled locally and assigned to EFFECTS at the end of this block, so the final field is
        // written exactly once.
        ArrayList r = new ArrayList();
        // Added first, so it holds index 0.
        r.add(NO_EFFECT);
        r.add(new EffectSpec(R.drawable.video_fx, "AlvoMex"));
        // Several entries reuse the no_effect drawable as their icon. Some drawables, such as
        // timeshake, zoomtunnel and contrast, are shared by more than one entry.
        r.add(new EffectSpec(R.drawable.no_effect, "Pixelate"));
        r.add(new EffectSpec(R.drawable.no_effect, "Pan"));
        // Every PackEffectSpec here gets the same third string. 25 of the 63 entries are built
        // this way.
        r.add(new PackEffectSpec(R.drawable.no_effect, "Kaleidoscope", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.no_effect, "Spy Cam", "com.alvomex.effects.pack1"));
        r.add(new EffectSpec(R.drawable.no_effect, "Sepia"));
        r.add(new EffectSpec(R.drawable.no_effect, "Pastel Rainbow"));
        r.add(new EffectSpec(R.drawable.no_effect, "Citrus"));
        r.add(new EffectSpec(R.drawable.no_effect, "Mint"));
        r.add(new EffectSpec(R.drawable.no_effect, "Rose"));
        r.add(new EffectSpec(R.drawable.no_effect, "Heat"));
        r.add(new EffectSpec(R.drawable.stars, "Stars"));
        r.add(new EffectSpec(R.drawable.color_circle, "Color Circle"));
        r.add(new EffectSpec(R.drawable.star_light, "Star Light"));
        r.add(new EffectSpec(R.drawable.film, "Film"));
        r.add(new PackEffectSpec(R.drawable.vintage, "Vintage", "com.alvomex.effects.pack1"));
        r.add(new EffectSpec(R.drawable.ghost, "Ghost"));
        r.add(new EffectSpec(R.drawable.timeshake, "Stroboscope"));
        r.add(new EffectSpec(R.drawable.timeshake, "TimeShake"));
        r.add(new EffectSpec(R.drawable.contrast, "Cinematic"));
        r.add(new EffectSpec(R.drawable.old_tv, "Old TV"));
        r.add(new EffectSpec(R.drawable.mirror, "Mirror"));
        r.add(new PackEffectSpec(R.drawable.twins, "Twins", "com.alvomex.effects.pack1"));
        r.add(new EffectSpec(R.drawable.thermal, "Thermal"));
        r.add(new PackEffectSpec(R.drawable.fire_ring, "Fire Ring", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.thermal, "ThermalFlow", "com.alvomex.effects.pack1"));
        r.add(new EffectSpec(R.drawable.spectrum_radial, "Rainbow"));
        r.add(new PackEffectSpec(R.drawable.spectrum_vertical, "Rainbow V", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.spectrum_horizontal, "Rainbow H", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.color_lights, "Color Lights", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.contrast, "Chameleon", "com.alvomex.effects.pack1"));
        r.add(new EffectSpec(R.drawable.emboss, "Emboss"));
        r.add(new EffectSpec(R.drawable.cartoon, "Cartoon"));
        r.add(new EffectSpec(R.drawable.spotlight, "Spotlight"));
        r.add(new EffectSpec(R.drawable.neonlight, "NeonLight"));
        r.add(new EffectSpec(R.drawable.color, "Color"));
        r.add(new EffectSpec(R.drawable.red_and_blue, "Red&Blue"));
        r.add(new EffectSpec(R.drawable.solar_bw, "Solar B&W"));
        r.add(new PackEffectSpec(R.drawable.purple, "Purple", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.blur, "Trail", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.blur_origin, "Blur", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.half_blur, "Half Blur", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.drunk, "Drunk", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.sketch, "Sketch", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.contrast, "Contrast", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.pinch, "Pinch", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.fisheye, "Fisheye", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.split_3, "Split 3", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.split_6, "Split 6", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.zoomtunnel, "ZoomTunnel", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.zoomtunnel, "TimeTunnel", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.timetube, "TimeTube", "com.alvomex.effects.pack1"));
        r.add(new PackEffectSpec(R.drawable.timeeye, "TimeEye", "com.alvomex.effects.pack1"));
        r.add(new EffectSpec(R.drawable.neondark, "NeonDark"));
        r.add(new EffectSpec(R.drawable.halftone, "Halftone"));
        r.add(new EffectSpec(R.drawable.hearts, "Hearts"));
        r.add(new EffectSpec(R.drawable.dough, "Dough"));
        r.add(new EffectSpec(R.drawable.stars_frame, "Stars Frame"));
        r.add(new EffectSpec(R.drawable.snowflakes, "Snowflakes"));
        r.add(new EffectSpec(R.drawable.stripe_blue, "Stripes Blue"));
        r.add(new EffectSpec(R.drawable.holiday, "Holiday"));
        r.add(new EffectSpec(R.drawable.poster, "Poster"));
        // EFFECTS becomes visible only here, after all 63 add calls have run.
        EFFECTS = r;
    }
}
