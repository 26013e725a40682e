package app.core;

/**
 * A value handed on through live data that is to be acted on once: the first observer that takes
 * the content sets handled, later deliveries of the same event are ignored.
 */
public final class UpdateEvent<T> {
    public final T content;
    public boolean handled;

    public UpdateEvent(T content) {
        this.content = content;
    }
}
