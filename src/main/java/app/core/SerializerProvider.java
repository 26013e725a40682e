/*
 * Returns the shared ValueSerializer.INSTANCE as the serializer on every call.
 */
package app.core;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider {
    public final KSerializer serializer() {
        return ValueSerializer.INSTANCE;
    }
}
