/*
 * Mutable holder for one recorded stretch: its frame range and its table row id, all three public
 * and writable.
 */
package app.core;

/**
 * One recorded fragment of a project: the audio frame range [start, end] and the row id in the
 * fragments table (-1 or 0 until stored).
 */
public final class Fragment {
    public long start;
    public long end;
    public int id;

    public Fragment(long start, long end, int id) {
        this.start = start;
        this.end = end;
        this.id = id;
    }
}
