/*
 * Supplies a single type adapter for one class: kind 0 matches only that exact raw type, while any
 * other kind matches the class and every subtype. A null return means this factory does not handle
 * the token.
 */
package app.core;

import com.google.gson.reflect.TypeToken;

public final class TypeMatchAdapterFactory implements AdapterFactory {
    public final int kind;

    public final Class type;
    public final TypeAdapterBase adapter;

    public TypeMatchAdapterFactory(Class type, TypeAdapterBase adapter, int kind) {
        this.kind = kind;
        this.type = type;
        this.adapter = adapter;
    }

    public final String toString() {
        switch (kind) {
            case 0: {
                return "Factory[type=" + type.getName() + ",adapter=" + adapter + "]";
            }
            default: {
                return "Factory[typeHierarchy=" + type.getName() + ",adapter=" + adapter + "]";
            }
        }
    }

    @Override
    public final TypeAdapterBase create(DoubleChecks source, TypeToken token) {
        switch (kind) {
            case 0: {
                // An exact raw-type match returns the shared adapter instance.
                return token.getRawType() == type ? adapter : null;
            }
            default: {
                Class rawType = token.getRawType();

                // With type Number, an Integer token gets a new HierarchyAdapter for Integer on
                // each call, while a String token gets null.
                return !type.isAssignableFrom(rawType) ? null
                        : new HierarchyAdapter(this, rawType);
            }
        }
    }
}
