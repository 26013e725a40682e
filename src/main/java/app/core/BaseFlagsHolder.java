/*
 * Abstract FlagsProvider base that passes 0 to the BaseHolder constructor and exposes
 * DEFAULT_FLAGS, which is also 0.
 */
package app.core;

/**
 * Base implementation of {@link FlagsProvider}.
 */
public abstract class BaseFlagsHolder extends BaseHolder implements FlagsProvider {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    protected BaseFlagsHolder() {
        super(0);
    }

}
