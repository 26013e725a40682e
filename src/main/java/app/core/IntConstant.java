/*
 * IntValue subclass with a shared constant holding -1.
 */
package app.core;

public final class IntConstant extends IntValue {
    public static final IntConstant MINUS_ONE = new IntConstant(-1);

    public IntConstant(int value) {
        super(value);
    }
}
