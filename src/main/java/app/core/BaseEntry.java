/*
 * Abstract keyed entry whose constructor passes DEFAULT_FLAGS, zero, to EntryBase.
 */
package app.core;

public abstract class BaseEntry extends EntryBase implements Keyed {
    public static final int DEFAULT_FLAGS = 0;

    protected BaseEntry() {
        super(DEFAULT_FLAGS);
    }
}
