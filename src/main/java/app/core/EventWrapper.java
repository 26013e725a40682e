/*
 * The handled flag flips on the first read, so only that reader gets the content; a null content
 * reads as null either way.
 */
package app.core;

/**
 * A LiveData value that is handled once: a re-attached observer does not see it again.
 */
public final class EventWrapper {
    public final Object content;
    public boolean handled = false;

    public EventWrapper(Object content) {
        this.content = content;
    }

    /** The content the first time, null afterwards. */
    public Object getContentIfNotHandled() {
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }
}
