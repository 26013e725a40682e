/*
 * Abstract base that passes DEFAULT_FLAGS, which is zero, to the BinderStub constructor for every
 * subclass.
 */
package app.core;

public abstract class AbstractProtoMessage extends BinderStub implements CallbackService {

    public static final int DEFAULT_FLAGS = 0;

    protected AbstractProtoMessage() {
        super(DEFAULT_FLAGS);
    }
}
