/*
 * Writes typed values, each keyed by a field descriptor. Every method returns a ValueEncoder so
 * calls can be chained, and any of them may throw IOException.
 */
package app.core;

import java.io.IOException;

public interface ValueEncoder {

    ValueEncoder writeObject(z60 fieldDescriptor, Object value)
            throws IOException;

    ValueEncoder writeBoolean(z60 fieldDescriptor, boolean value)
            throws IOException;

    ValueEncoder writeInt(z60 fieldDescriptor, int value)
            throws IOException;

    ValueEncoder writeLong(z60 fieldDescriptor, long value)
            throws IOException;

    ValueEncoder writeDouble(z60 fieldDescriptor, double value)
            throws IOException;
}
