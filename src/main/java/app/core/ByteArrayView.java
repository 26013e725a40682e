/*
 * Exposes only the first length bytes of a backing byte array as an ImmutableBytes, with checked
 * and unchecked reads.
 */
package app.core;

public final class ByteArrayView extends ImmutableBytes {
    public final int length;

    public ByteArrayView(int length, byte[] data) {
        super(data);
        // The view's length is checked against the array's length before it is stored.
        ImmutableBytes.checkRange(0, length, data.length);
        this.length = length;
    }

    @Override
    public final byte byteAt(int index) {
        int length = this.length;
        // Negative when index < 0 or index >= length
        if (((length - (index + 1)) | index) >= 0) {
            return this.bytes[index];
        }
        // Example: with length 4, index 4 gives 4 - 5 = -1, so the check fails and the index >= 0
        // branch reports "Index > length".
        if (index >= 0) {
            throw new ArrayIndexOutOfBoundsException("Index > length: " + index + ", " + length);
        }
        throw new ArrayIndexOutOfBoundsException("Index < 0: " + index);
    }

    @Override
    public final byte rawByteAt(int index) {
        // Skips the view's own length check; only the array's bounds apply, so bytes past length
        // can be read.
        return this.bytes[index];
    }

    @Override
    public final int size() {
        return this.length;
    }
}
