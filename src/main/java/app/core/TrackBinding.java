/*
 * Pairs a track source with a target and a slot number, all fixed at construction.
 */
package app.core;

public final class TrackBinding {
    public final TrackSource source;
    public final TrackTarget target;
    public final int slot;

    public TrackBinding(TrackSource source, TrackTarget target, int slot) {
        this.source = source;
        this.target = target;
        this.slot = slot;
    }
}
