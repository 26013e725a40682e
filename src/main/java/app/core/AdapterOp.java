/*
 * An immutable record of one adapter change: the command number, the first affected position and
 * how many items it covers.
 */
package app.core;

/**
 * One adapter change of a recycling list: cmd 1 add, 2 remove, 4 update, 8 move.
 */
public final class AdapterOp {
    public final int cmd;
    public final int positionStart;
    public final int itemCount;

    public AdapterOp(int cmd, int positionStart, int itemCount) {
        this.cmd = cmd;
        this.positionStart = positionStart;
        this.itemCount = itemCount;
    }
}
