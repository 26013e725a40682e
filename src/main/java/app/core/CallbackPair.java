package app.core;

public final class CallbackPair {

    public final TextureListener primary;

    public final CallbackSubscriber secondary;

    /**
     * Neither argument is checked, so either field may be null.
     */
    public CallbackPair(TextureListener surfaceListener, CallbackSubscriber abstractEffect) {
        this.primary = surfaceListener;
        this.secondary = abstractEffect;
    }
}
