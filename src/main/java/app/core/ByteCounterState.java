/*
 * Holds the three mask or colour-map drawables of a masked effect, chosen by the output height.
 */
package app.core;

/**
 * Settings of a masked effect: one mask or colour-map drawable per output size. start is used up
 * to 240 lines, end up to 480 lines and offset above that.
 */
public class ByteCounterState extends EffectSettings {
    public int start;
    public int end;
    public int offset;
}
