/*
 * A size with a constant integer value; resolving it against any bounds returns this same object.
 */
package app.core;

public final class FixedSize extends SizeBase {

    public final int value;

    public FixedSize(int value) {
        this.value = value;
    }

    @Override
    public final SizeBase resolve(Bound a, Bound b) {
        return this;
    }

    @Override
    public final int getSize() {
        return value;
    }
}
