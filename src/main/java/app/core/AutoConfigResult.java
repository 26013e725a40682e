/*
 * A plain mutable holder that AutoConfigStats.selectConfig fills with the chosen mode, its timing
 * and the config-mismatch flag.
 */
package app.core;

/**
 * The outcome of the first-run autoconfig: the read mode chosen, its time per frame in ms (-1 when
 * none was measured) and whether the surface's config was not the one asked for.
 */
public final class AutoConfigResult {
    public int readMode;
    public long readTiming;
    public boolean badPreconfig;
}
