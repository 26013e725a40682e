/*
 * Builds a static table, once at class initialisation, that maps each preset's display name to a
 * settings object. Each object holds an effect class, raw vertex and fragment shader resource ids
 * and, for some types, extra values such as mask drawables, palettes, colour factors, frame
 * counts, overlay shaders or a frame range. Every preset uses the same simple vertex shader, so
 * presets differ only in effect class, fragment shader and those extra fields. The static
 * initialiser fills the table before any outside code can read it, so readers need no call order
 * beyond touching the class.
 */
package app.core;

import com.alvomex.R;

import java.util.HashMap;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly and only
 * serves as the holder of the shared table.
 */
public abstract class EffectPresets {
    /**
     * The map is raw, so get returns Object and callers must cast to the settings type they
     * expect; an unknown or misspelled name returns null. The reference is final but the HashMap
     * itself is mutable and not synchronised, so any code can add, replace or remove presets.
     * HashMap keeps no insertion order, so iterating its keys does not follow the order of the
     * regions below; anything that lists presets in a fixed order must sort them itself.
     */
    public static final HashMap presets = new HashMap<>();
    static {
        // One variable per settings type is reused across regions, and each region assigns a fresh
        // object before writing fields. That works because put stores the reference: writing
        // fields before the new assignment would silently change the preset stored just before.
        // Every name below is put exactly once, so no put replaces another; reusing a name would
        // drop the earlier preset without any error.
        EffectSettings s;
        // region No Effect
        s = new EffectSettings();
        // The same object is stored under both "No Effect" and "Simple", so any change made
        // through one name also shows under the other.
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_simple;
        presets.put("No Effect", s);
        presets.put("Simple", s);
        // endregion

        // region Simple565
        s = new EffectSettings();
        // Simple565 has the same shaders as "No Effect", so any difference in its output comes
        // only from Simple565Effect.
        s.effectClass = Simple565Effect.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_simple;
        presets.put("Simple565", s);
        // endregion

        // region Pixelate
        s = new EffectSettings();
        // Like most presets that use BaseLayoutParams, this one differs from "No Effect" only in
        // its fragment shader and carries no extra fields.
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_pixelate;
        presets.put("Pixelate", s);
        // endregion

        // region Pan
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_test_time;
        presets.put("Pan", s);
        // endregion

        // region Kaleidoscope
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_kaleidoscope;
        presets.put("Kaleidoscope", s);
        // endregion

        // region Spy Cam
        ByteCounterState tcs = new ByteCounterState();
        // ByteCounterState presets pair MaskedEffect with three drawable ids in start, end and
        // offset. Here, as in most mask presets, all three point at one drawable, so the effect
        // gets the same image whichever of the three it reads.
        tcs.effectClass = MaskedEffect.class;
        tcs.vertexShaderRes = R.raw.vs_simple;
        tcs.fragmentShaderRes = R.raw.fs_effect_spycam;
        tcs.start = R.drawable.scanline_800x480;
        tcs.end = R.drawable.scanline_800x480;
        tcs.offset = R.drawable.scanline_800x480;
        presets.put("Spy Cam", tcs);
        // endregion

        // region Sepia
        ColorTintSettings sepia = new ColorTintSettings();
        // Sepia is the only ColorTintSettings preset and the only one using TwoToneColorProgram.
        // Its six float factors are all that set it apart, so changing its look means changing
        // these values.
        sepia.effectClass = TwoToneColorProgram.class;
        sepia.vertexShaderRes = R.raw.vs_simple;
        sepia.fragmentShaderRes = R.raw.fs_effect_colortint;
        sepia.redScale=0.99f;
        sepia.greenScale=0.3f;
        sepia.blueScale=0.75f;
        sepia.alphaScale=0.99f;
        sepia.contrast=0.99f;
        sepia.brightness=0.65f;
        presets.put("Sepia", sepia);
        // endregion

        // region Pastel Rainbow
        tcs = new ByteCounterState();
        tcs.effectClass = MaskedEffect.class;
        tcs.vertexShaderRes = R.raw.vs_simple;
        // Pastel Rainbow, Citrus, Mint and Heat share MaskedEffect and fs_effect_colortint_mapped
        // and differ only in the map drawable. Another look of this kind needs only another
        // drawable, set in all three fields.
        tcs.fragmentShaderRes = R.raw.fs_effect_colortint_mapped;
        tcs.start = R.drawable.pastel_rainbow_map;
        tcs.end = R.drawable.pastel_rainbow_map;
        tcs.offset = R.drawable.pastel_rainbow_map;
        presets.put("Pastel Rainbow", tcs);
        // endregion

        // region Citrus
        tcs = new ByteCounterState();
        tcs.effectClass = MaskedEffect.class;
        tcs.vertexShaderRes = R.raw.vs_simple;
        tcs.fragmentShaderRes = R.raw.fs_effect_colortint_mapped;
        tcs.start = R.drawable.citrus_map;
        tcs.end = R.drawable.citrus_map;
        tcs.offset = R.drawable.citrus_map;
        presets.put("Citrus", tcs);
        // endregion

        // region Mint
        tcs = new ByteCounterState();
        tcs.effectClass = MaskedEffect.class;
        tcs.vertexShaderRes = R.raw.vs_simple;
        tcs.fragmentShaderRes = R.raw.fs_effect_colortint_mapped;
        tcs.start = R.drawable.mint_map;
        tcs.end = R.drawable.mint_map;
        tcs.offset = R.drawable.mint_map;
        presets.put("Mint", tcs);
        // endregion

        // region Rose
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_rose;
        presets.put("Rose", s);
        // endregion

        // region Heat
        tcs = new ByteCounterState();
        tcs.effectClass = MaskedEffect.class;
        tcs.vertexShaderRes = R.raw.vs_simple;
        tcs.fragmentShaderRes = R.raw.fs_effect_colortint_mapped;
        tcs.start = R.drawable.heat_map;
        tcs.end = R.drawable.heat_map;
        tcs.offset = R.drawable.heat_map;
        presets.put("Heat", tcs);
        // endregion

        // region Purple
        ThermalSettings thermal = new ThermalSettings();
        // ThermalSettings presets add a palette drawable. Purple, Red&Blue, Solar B&W and Thermal
        // share ThermalEffect and fs_thermal, so the palette alone tells them apart.
        thermal.effectClass = ThermalEffect.class;
        thermal.vertexShaderRes = R.raw.vs_simple;
        thermal.fragmentShaderRes = R.raw.fs_thermal;
        thermal.palette = R.drawable.cool_map;
        presets.put("Purple", thermal);
        // endregion

        // region Red&Blue
        thermal = new ThermalSettings();
        thermal.effectClass = ThermalEffect.class;
        thermal.vertexShaderRes = R.raw.vs_simple;
        thermal.fragmentShaderRes = R.raw.fs_thermal;
        thermal.palette = R.drawable.colorcube_map;
        presets.put("Red&Blue", thermal);
        // endregion

        // region Solar B&W
        thermal = new ThermalSettings();
        thermal.effectClass = ThermalEffect.class;
        thermal.vertexShaderRes = R.raw.vs_simple;
        thermal.fragmentShaderRes = R.raw.fs_thermal;
        thermal.palette = R.drawable.terminator_map;
        presets.put("Solar B&W", thermal);
        // endregion

        // region Mirror
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_vertical_mirror;
        presets.put("Mirror", s);
        // endregion

        // region Film
        s = new EffectSettings();
        s.effectClass = RandomSlideRenderer.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_film;
        presets.put("Film", s);
        // endregion

        // region Ghost
        FrameEffectSettings fs = new FrameEffectSettings();
        // FrameEffectSettings adds a per-preset frameCount. Ghost, Drunk and Twins share
        // FrameEffect with different fragment shaders; Ghost and Drunk set 10 and Twins sets 11.
        fs.effectClass = FrameEffect.class;
        fs.vertexShaderRes = R.raw.vs_simple;
        fs.fragmentShaderRes = R.raw.fs_effect_ghost;
        fs.frameCount = 10;
        presets.put("Ghost", fs);
        // endregion

        // region Stroboscope
        s = new EffectSettings();
        // Plain EffectSettings with its own effect class, so StroboscopeEffect gets no extra
        // fields from the preset.
        s.effectClass = StroboscopeEffect.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_stroboskop;
        presets.put("Stroboscope", s);
        // endregion

        // region TimeShake
        fs = new FrameEffectSettings();
        // TimeShake keeps the pass-through fs_simple shader, so what sets it apart comes from
        // TimeShakeEffect and its frameCount of 10.
        fs.effectClass = TimeShakeEffect.class;
        fs.vertexShaderRes = R.raw.vs_simple;
        fs.fragmentShaderRes = R.raw.fs_simple;
        fs.frameCount = 10;
        presets.put("TimeShake", fs);
        // endregion

        // region Thermal
        thermal = new ThermalSettings();
        // Thermal and ThermalFlow further down both use lawa_map as palette, but ThermalFlow pairs
        // it with ThermalChameleonEffect and its own shader. Changing the palette of one does not
        // affect the other.
        thermal.effectClass = ThermalEffect.class;
        thermal.vertexShaderRes = R.raw.vs_simple;
        thermal.fragmentShaderRes = R.raw.fs_thermal;
        thermal.palette = R.drawable.lawa_map;
        presets.put("Thermal", thermal);
        // endregion

        // region Emboss
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_emboss;
        presets.put("Emboss", s);
        // endregion

        // region Cartoon
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_cartoon;
        presets.put("Cartoon", s);
        // endregion

        // region Spotlight
        tcs = new ByteCounterState();
        tcs.effectClass = MaskedEffect.class;
        tcs.vertexShaderRes = R.raw.vs_simple;
        tcs.fragmentShaderRes = R.raw.fs_effect_spotlight;
        tcs.start = R.drawable.spotlight_mask;
        tcs.end = R.drawable.spotlight_mask;
        tcs.offset = R.drawable.spotlight_mask;
        presets.put("Spotlight", tcs);
        // endregion

        // region NeonLight
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_neon_light;
        presets.put("NeonLight", s);
        // endregion

        // region Color
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_color;
        presets.put("Color", s);
        // endregion

        // region NeonDark
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_neon_dark;
        presets.put("NeonDark", s);
        // endregion

        // region Halftone
        tcs = new ByteCounterState();
        tcs.effectClass = MaskedEffect.class;
        tcs.vertexShaderRes = R.raw.vs_simple;
        tcs.fragmentShaderRes = R.raw.fs_effect_halftone;
        tcs.start = R.drawable.halftone_mask;
        tcs.end = R.drawable.halftone_mask;
        tcs.offset = R.drawable.halftone_mask;
        presets.put("Halftone", tcs);
        // endregion

        // region Hearts
        tcs = new ByteCounterState();
        tcs.effectClass = MaskedEffect.class;
        tcs.vertexShaderRes = R.raw.vs_simple;
        tcs.fragmentShaderRes = R.raw.fs_effect_valentine;
        // Hearts, Dough, Stars Frame, Snowflakes, Stripes Blue and Holiday share
        // fs_effect_valentine. Unlike the mask presets above, start gets a 400x240 drawable while
        // end and offset both get the matching 480p one. A new preset of this group therefore
        // needs both sizes of its drawable.
        tcs.start = R.drawable.hearts_400x240;
        tcs.end = R.drawable.hearts_480p;
        tcs.offset = R.drawable.hearts_480p;
        presets.put("Hearts", tcs);
        // endregion

        // region Dough
        tcs = new ByteCounterState();
        tcs.effectClass = MaskedEffect.class;
        tcs.vertexShaderRes = R.raw.vs_simple;
        tcs.fragmentShaderRes = R.raw.fs_effect_valentine;
        tcs.start = R.drawable.dough_400x240;
        tcs.end = R.drawable.dough_480p;
        tcs.offset = R.drawable.dough_480p;
        presets.put("Dough", tcs);
        // endregion

        // region Stars Frame
        tcs = new ByteCounterState();
        tcs.effectClass = MaskedEffect.class;
        tcs.vertexShaderRes = R.raw.vs_simple;
        tcs.fragmentShaderRes = R.raw.fs_effect_valentine;
        tcs.start = R.drawable.stars_400x240;
        tcs.end = R.drawable.stars_480p;
        tcs.offset = R.drawable.stars_480p;
        presets.put("Stars Frame", tcs);
        // endregion

        // region Snowflakes
        tcs = new ByteCounterState();
        tcs.effectClass = MaskedEffect.class;
        tcs.vertexShaderRes = R.raw.vs_simple;
        tcs.fragmentShaderRes = R.raw.fs_effect_valentine;
        tcs.start = R.drawable.snowflakes_400x240;
        tcs.end = R.drawable.snowflakes_480p;
        tcs.offset = R.drawable.snowflakes_480p;
        presets.put("Snowflakes", tcs);
        // endregion

        // region Stripes Blue
        tcs = new ByteCounterState();
        tcs.effectClass = MaskedEffect.class;
        tcs.vertexShaderRes = R.raw.vs_simple;
        tcs.fragmentShaderRes = R.raw.fs_effect_valentine;
        tcs.start = R.drawable.stripe_blue_400x240;
        tcs.end = R.drawable.stripe_blue_480p;
        tcs.offset = R.drawable.stripe_blue_480p;
        presets.put("Stripes Blue", tcs);
        // endregion

        // region Holiday
        tcs = new ByteCounterState();
        tcs.effectClass = MaskedEffect.class;
        tcs.vertexShaderRes = R.raw.vs_simple;
        tcs.fragmentShaderRes = R.raw.fs_effect_valentine;
        tcs.start = R.drawable.holiday_400x240;
        tcs.end = R.drawable.holiday_480p;
        tcs.offset = R.drawable.holiday_480p;
        presets.put("Holiday", tcs);
        // endregion

        // region Poster
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_poster;
        presets.put("Poster", s);
        // endregion

        // region Trail
        fs = new FrameEffectSettings();
        // Trail is the only TrailEffect preset and sets frameCount 8, two fewer than the 10 used
        // by Ghost, TimeShake and Drunk.
        fs.effectClass = TrailEffect.class;
        fs.vertexShaderRes = R.raw.vs_simple;
        fs.fragmentShaderRes =  R.raw.fs_effect_speed;
        fs.frameCount = 8;
        presets.put("Trail", fs);
        // endregion

        // region Drunk
        fs = new FrameEffectSettings();
        fs.effectClass = FrameEffect.class;
        fs.vertexShaderRes = R.raw.vs_simple;
        fs.fragmentShaderRes = R.raw.fs_effect_drunk;
        fs.frameCount = 10;
        presets.put("Drunk", fs);
        // endregion

        // region Sketch
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_sketch;
        presets.put("Sketch", s);
        // endregion

        // region Contrast
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_extreme;
        presets.put("Contrast", s);
        // endregion

        // region Pinch
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_pinch;
        presets.put("Pinch", s);
        // endregion

        // region Fisheye
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_fisheye;
        presets.put("Fisheye", s);
        // endregion

        // region Split3
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_threecolumns;
        presets.put("Split 3", s);
        // endregion

        // region Split6
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        // Split 6 uses BaseLayoutParams with a plain shader, while "Split 6 Delay" below uses
        // TimeTunnelEffect with a shader whose name ends in _mem.
        s.fragmentShaderRes = R.raw.fs_effect_threebytwomatrix;
        presets.put("Split 6", s);
        // endregion

        // region ZoomTunnel
        s = new EffectSettings();
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_zoomtunnel;
        presets.put("ZoomTunnel", s);
        // endregion

        // region TimeTunnel
        s = new EffectSettings();
        // TimeTunnel, TimeTube, TimeEye and "Split 6 Delay" all pair TimeTunnelEffect with a
        // fragment shader whose name ends in _mem. They differ only in that shader.
        s.effectClass = TimeTunnelEffect.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_timetunnel_mem;
        presets.put("TimeTunnel", s);
        // endregion

        // region TimeTube
        s = new EffectSettings();
        s.effectClass = TimeTunnelEffect .class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_timetube_mem;
        presets.put("TimeTube", s);
        // endregion

        // region TimeEye
        s = new EffectSettings();
        s.effectClass = TimeTunnelEffect.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_timeeye_mem;
        presets.put("TimeEye", s);
        // endregion

        // region Vintage
        tcs = new ByteCounterState();
        tcs.effectClass = MaskedEffect.class;
        tcs.vertexShaderRes = R.raw.vs_simple;
        tcs.fragmentShaderRes = R.raw.fs_effect_soho;
        // Vintage uses radial_mask for all three drawable fields, like the single-image mask
        // presets above.
        tcs.start = R.drawable.radial_mask;
        tcs.end = R.drawable.radial_mask;
        tcs.offset = R.drawable.radial_mask;
        presets.put("Vintage", tcs);
        // endregion

        // region Old TV
        tcs = new ByteCounterState();
        tcs.effectClass = MaskedEffect.class;
        tcs.vertexShaderRes = R.raw.vs_simple;
        tcs.fragmentShaderRes = R.raw.fs_effect_scanline_tex;
        // Old TV uses the same scanline drawable as Spy Cam in all three fields, with a different
        // fragment shader.
        tcs.start = R.drawable.scanline_800x480;
        tcs.end = R.drawable.scanline_800x480;
        tcs.offset = R.drawable.scanline_800x480;
        presets.put("Old TV", tcs);
        // endregion

        // region Twins
        fs = new FrameEffectSettings();
        fs.effectClass = FrameEffect.class;
        fs.vertexShaderRes = R.raw.vs_simple;
        fs.fragmentShaderRes = R.raw.fs_effect_twins;
        fs.frameCount = 11;
        presets.put("Twins", fs);
        // endregion

        // region Cinematic
        HsvSettings hsv = new HsvSettings();
        // HsvSettings presets share fs_effect_color_hsv. Cinematic uses hueShift -0.24, saturation
        // 0.5 and brightness 1.2. Chameleon below keeps brightness 1.2 but sets hueShift and
        // saturation to 0 and uses ChameleonEffect instead.
        hsv.effectClass = CinematicEffect.class;
        hsv.vertexShaderRes = R.raw.vs_simple;
        hsv.fragmentShaderRes = R.raw.fs_effect_color_hsv;
        hsv.hueShift=-0.24f;
        hsv.saturation=0.5f;
        hsv.brightness=1.2f;
        presets.put("Cinematic", hsv);
        // endregion

        // region Chameleon
        hsv = new HsvSettings();
        hsv.effectClass = ChameleonEffect.class;
        hsv.vertexShaderRes = R.raw.vs_simple;
        hsv.fragmentShaderRes = R.raw.fs_effect_color_hsv;
        hsv.hueShift=0f;
        hsv.saturation=0f;
        hsv.brightness=1.2f;
        presets.put("Chameleon", hsv);
        // endregion

        // region Rainbow H
        RainbowSettings rbs = new RainbowSettings();
        // The three Rainbow presets share RainbowEffect and fs_effect_rainbow. Only direction (1,
        // 2, 3) and strength (0.6, 0.6, 0.9) change between them, so these two fields alone pick
        // the variant.
        rbs.effectClass = RainbowEffect.class;
        rbs.vertexShaderRes = R.raw.vs_simple;
        rbs.fragmentShaderRes = R.raw.fs_effect_rainbow;
        rbs.direction=1;
        rbs.strength=0.6f;
        presets.put("Rainbow H", rbs);
        // endregion

        // region Rainbow V
        rbs = new RainbowSettings();
        rbs.effectClass = RainbowEffect.class;
        rbs.vertexShaderRes = R.raw.vs_simple;
        rbs.fragmentShaderRes = R.raw.fs_effect_rainbow;
        rbs.direction=2;
        rbs.strength=0.6f;
        presets.put("Rainbow V", rbs);
        // endregion

        // region Rainbow
        rbs = new RainbowSettings();
        rbs.effectClass = RainbowEffect.class;
        rbs.vertexShaderRes = R.raw.vs_simple;
        rbs.fragmentShaderRes = R.raw.fs_effect_rainbow;
        rbs.direction=3;
        rbs.strength=0.9f;
        presets.put("Rainbow", rbs);
        // endregion

        // region ThermalFlow
        thermal = new ThermalSettings();
        thermal.effectClass = ThermalChameleonEffect.class;
        thermal.vertexShaderRes = R.raw.vs_simple;
        thermal.fragmentShaderRes = R.raw.fs_effect_thermal_chameleon;
        thermal.palette=R.drawable.lawa_map;
        presets.put("ThermalFlow", thermal);
        // endregion

        // region Split6Delay
        s = new EffectSettings();
        s.effectClass = TimeTunnelEffect.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_threebytwomatrix_mem;
        presets.put("Split 6 Delay", s);
        // endregion

        // region Half Blur
        s = new EffectSettings();
        // Half Blur and "Blur (original)" share BlurEffect with different shaders. The preset
        // named "Blur" uses GaussianBlurEffect instead, so renaming these keys changes which
        // implementation a name selects.
        s.effectClass = BlurEffect.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_half_rgb_half_yuv;
        presets.put("Half Blur", s);
        // endregion

        // region Blur (original)
        s = new EffectSettings();
        s.effectClass = BlurEffect.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_blend_6;
        presets.put("Blur (original)", s);
        // endregion

        // region Blur
        s = new EffectSettings();
        s.effectClass = GaussianBlurEffect.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_fast_gaus_blur;
        presets.put("Blur", s);
        // endregion

        // region Stars (original)
        OverlaySettings stars = new OverlaySettings();
        // OverlaySettings carries two shader pairs: overlayVertexRes and overlayFragmentRes, plus
        // the usual vertex and fragment pair. Every OverlaySettings preset uses GlEffectFilter
        // with fs_effect_blend_2 as the main fragment shader, so they differ only in the overlay
        // shader, overlayAlpha and overlayParam.
        stars.overlayVertexRes = R.raw.vs_simple;
        stars.overlayFragmentRes = R.raw.fs_effect_stars;
        // overlayAlpha is 0.4 here, 0.5 for Color Lights, Color Circle and Fire Ring, and 0.6 for
        // AlvoMex.
        stars.overlayAlpha = 0.4f;
        stars.effectClass = GlEffectFilter.class;
        stars.vertexShaderRes = R.raw.vs_simple;
        stars.fragmentShaderRes = R.raw.fs_effect_blend_2;
        presets.put("Stars (original)", stars);
        // endregion

        // region Stars
        s = new EffectSettings();
        // Stars is a single-shader BaseLayoutParams preset, unlike "Stars (original)" above, which
        // combines an overlay shader with a blend shader.
        s.effectClass = BaseLayoutParams.class;
        s.vertexShaderRes = R.raw.vs_simple;
        s.fragmentShaderRes = R.raw.fs_effect_stars_mix_video2;
        presets.put("Stars", s);
        // endregion

        // region Color Lights
        stars = new OverlaySettings();
        stars.overlayVertexRes = R.raw.vs_simple;
        stars.overlayFragmentRes = R.raw.fs_effect_fly_color_light;
        stars.overlayAlpha = 0.5f;
        stars.effectClass = GlEffectFilter.class;
        stars.vertexShaderRes = R.raw.vs_simple;
        stars.fragmentShaderRes = R.raw.fs_effect_blend_2;
        presets.put("Color Lights", stars);
        // endregion

        // region Color Circle
        stars = new OverlaySettings();
        stars.overlayVertexRes =  R.raw.vs_simple;
        stars.overlayFragmentRes = R.raw.fs_effect_color_circle;
        stars.overlayAlpha = 0.5f;
        stars.effectClass = GlEffectFilter.class;
        stars.vertexShaderRes = R.raw.vs_simple;
        stars.fragmentShaderRes =  R.raw.fs_effect_blend_2;
        presets.put("Color Circle", stars);
        // endregion

        // region Fire Ring
        stars = new OverlaySettings();
        stars.overlayVertexRes = R.raw.vs_simple;
        stars.overlayFragmentRes = R.raw.fs_effect_fire_circle;
        stars.overlayAlpha = 0.5f;
        // Fire Ring is the only overlay preset that sets overlayParam, to 240; the others keep
        // whatever default OverlaySettings gives that field.
        stars.overlayParam = 240;
        stars.effectClass = GlEffectFilter.class;
        stars.vertexShaderRes = R.raw.vs_simple;
        stars.fragmentShaderRes = R.raw.fs_effect_blend_2;
        presets.put("Fire Ring", stars);
        // endregion

        // region AlvoMex
        stars = new OverlaySettings();
        stars.overlayVertexRes = R.raw.vs_simple;
        stars.overlayFragmentRes = R.raw.fs_effect_angular_light;
        stars.overlayAlpha = 0.6f;
        stars.effectClass = GlEffectFilter.class;
        stars.vertexShaderRes = R.raw.vs_simple;
        stars.fragmentShaderRes = R.raw.fs_effect_blend_2;
        presets.put("AlvoMex", stars);
        // endregion

        // region Star Light
        StarTrekSettings star = new StarTrekSettings();
        // StarTrekSettings presets share StarTrekEffect, fs_effect_blend_2 and the same
        // filePrefix, and pick frames through startFrame and endFrame. In the order below the
        // ranges are 93–147, 10–92, 152–206 and 210–375. None overlap, so each preset covers its
        // own section of the numbered sequence. For example, Star Light spans 147 - 93 = 54 steps
        // past its first frame.
        star.effectClass = StarTrekEffect.class;
        star.vertexShaderRes = R.raw.vs_simple;
        star.fragmentShaderRes = R.raw.fs_effect_blend_2;
        star.filePrefix = "star_trek_120p_";
        star.startFrame = 93;
        star.endFrame = 147;
        star.alpha = 0.5f;
        presets.put("Star Light", star);
        // endregion

        // region Star Track 1
        star = new StarTrekSettings();
        star.effectClass = StarTrekEffect.class;
        star.vertexShaderRes = R.raw.vs_simple;
        star.fragmentShaderRes = R.raw.fs_effect_blend_2;
        star.filePrefix = "star_trek_120p_";
        star.startFrame = 10;
        star.endFrame = 92;
        star.alpha = 0.5f;
        presets.put("Star Track 1", star);
        // endregion

        // region Star Track 2
        star = new StarTrekSettings();
        star.effectClass = StarTrekEffect.class;
        star.vertexShaderRes = R.raw.vs_simple;
        star.fragmentShaderRes = R.raw.fs_effect_blend_2;
        star.filePrefix = "star_trek_120p_";
        star.startFrame = 152;
        star.endFrame = 206;
        star.alpha = 0.5f;
        presets.put("Star Track 2", star);
        // endregion

        // region Star Track 3
        star = new StarTrekSettings();
        star.effectClass = StarTrekEffect.class;
        star.vertexShaderRes = R.raw.vs_simple;
        star.fragmentShaderRes = R.raw.fs_effect_blend_2;
        star.filePrefix = "star_trek_120p_";
        star.startFrame = 210;
        star.endFrame = 375;
        // Star Track 3 uses alpha 0.7, while the other three StarTrekSettings presets use 0.5.
        star.alpha = 0.7f;
        presets.put("Star Track 3", star);
        // endregion
    }
}
