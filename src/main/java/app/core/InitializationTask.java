package app.core;

/**
 * Initializer which performs part of the initialization process.
 */
public abstract class InitializationTask extends BaseInitializer {

    /**
     * Flag set to {@code true} when this initialization task is completed.
     */
    public boolean initialized;

    /**
     * Constructor.
     *
     * @param context the app context
     */
    public InitializationTask(AppContext context) {
        // Every constructed task raises the owner's initializerCount. completedCount rises only
        // when a non-deferred initialize runs, so the two counts can differ.
        super(context);

        ((AppContext) owner).initializerCount++;
    }

    /**
     * @throws IllegalStateException if the resources have not been initialized
     */
    public final void checkInitialized() {

        if (!initialized)
            throw new IllegalStateException("Not initialized");
    }

    /**
     * @return {@code true} if {@link #initialize()} should leave this task uninitialized
     */
    public abstract boolean isDeferred();

    /**
     * If {@link #isDeferred()} returns <code>false</code>, this method sets the
     * {@link #initialized} flag and increments the {@link AppContext#completedCount}. If it
     * returns <code>true</code>, this method does nothing.
     *
     * @throws IllegalStateException if this task has already been initialized
     */
    public final void initialize() {
        if (initialized)
            throw new IllegalStateException("Can't initialize twice");

        // A deferred task stays uninitialized, so initialize can be called again later without
        // throwing.
        if (!isDeferred()) {
            ((AppContext) owner).completedCount.incrementAndGet();
            initialized = true;
        }
    }
}
