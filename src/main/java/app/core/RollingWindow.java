/*
 * Holds a raw history list with a fixed capacity of 5, plus start and last timestamps that begin
 * at zero.
 */
package app.core;

import java.util.ArrayList;

public final class RollingWindow {

    public final ArrayList history;

    public final int capacity;
    public long startTime;
    public long lastTime;

    public RollingWindow() {
        this.history = new ArrayList();
        this.capacity = 5;
        this.startTime = 0L;
        this.lastTime = 0L;
    }
}
