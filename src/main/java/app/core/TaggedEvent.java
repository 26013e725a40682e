/*
 * Event holding an int code and a payload, with the constructor's second int passed to EventBase.
 */
package app.core;

public final class TaggedEvent extends EventBase {
    public final int code;
    public final Object payload;

    public TaggedEvent(int bytesParsed, int bytesRead, Object payload) {
        super(bytesRead);
        this.payload = payload;
        this.code = bytesParsed;
    }
}
