/*
 * Adds a second shader pair and its mix values to the base effect settings; overlayParam is 540
 * unless it is set.
 */
package app.core;

/**
 * Settings of an overlay effect: the overlay's own shader pair, drawn at overlayParam lines with
 * the frame's aspect, and mixed over the frame with overlayAlpha by the main shader pair.
 */
public class OverlaySettings extends EffectSettings {
    public int overlayVertexRes;
    public int overlayFragmentRes;
    public float overlayAlpha;
    public int overlayParam = 540;
}
