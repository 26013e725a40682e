/*
 * Returns an EnumTypeAdapter for enum types and null, meaning not handled, for all other types,
 * Enum itself included.
 */
package app.core;

import com.google.gson.reflect.TypeToken;

public class EnumTypeAdapterFactory implements AdapterFactory {
    @Override
    public final TypeAdapterBase create(
            DoubleChecks gson,
            TypeToken type
    ) {
        Class raw = type.getRawType();
        if (
                Enum.class.isAssignableFrom(raw) &&
                        raw != Enum.class
        ) {
            // An enum constant with a body is an anonymous subclass whose isEnum() is false; its
            // superclass is the declared enum.
            if (!raw.isEnum()) {
                raw = raw.getSuperclass();
            }
            return new EnumTypeAdapter(raw);
        }

        return null;
    }
}
