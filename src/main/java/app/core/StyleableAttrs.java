/*
 * Constant int arrays named after UI elements, each listed in ascending order. A value's meaning
 * for callers is its position, so inserting an entry shifts every later index.
 */
package app.core;

public abstract class StyleableAttrs {
    public static final int[] colorAttrs = {16843534, 2130969321};
    public static final int[] buttonAttrs = {16843247, 16843248, 16843249, 2130968870, 2130969392, 2130969393};
    public static final int[] dialogAttrs = {16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130968863, 2130968864,
            2130968865, 2130968869, 2130969221, 2130969270};
    public static final int[] seekBarAttrs = {2130969529};
    /**
     * textAttrsCompact equals textAttrs without its last value, which is also the only entry of
     * seekBarAttrs.
     */
    public static final int[] textAttrs = {16842930, 16843256, 2130968913, 2130968914, 2130969529};
    public static final int[] textAttrsCompact = {16842930, 16843256, 2130968913, 2130968914};
    /**
     * The largest array, with 36 values; 16842994 also appears in imageAttrs and spinnerAttrs.
     */
    public static final int[] viewAttrs = {16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241,
            16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968620, 2130968622,
            2130968857, 2130968860, 2130968902, 2130968903, 2130968983, 2130969008, 2130969013, 2130969033, 2130969058,
            2130969067, 2130969233, 2130969259, 2130969320, 2130969333, 2130969346, 2130969391, 2130969487, 2130969541};
    public static final int[] imageAttrs = {16842994, 16843049, 16843050, 2130968621};
    public static final int[] progressAttrs = {16843239, 2130969029, 2130969234};
    public static final int[] radioAttrs = {16843039, 16843040, 2130969187, 2130969191};
    public static final int[] spinnerAttrs = {16842994, 16843062, 2130968615, 2130969194, 2130969317, 2130969340, 2130969526};
    /**
     * Holds every buttonAttrs value plus four more, interleaved in ascending order.
     */
    public static final int[] checkAttrs = {16843247, 16843248, 16843249, 16843627, 16843628, 2130968870, 2130969392, 2130969393,
            2130969401, 2130969402};

    /**
     * Repeats checkAttrs value for value.
     */
    public static final int[] checkAttrsAlt = {16843247, 16843248, 16843249, 16843627, 16843628, 2130968870, 2130969392, 2130969393,
            2130969401, 2130969402};
}
