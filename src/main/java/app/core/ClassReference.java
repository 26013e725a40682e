/*
 * Wraps a Class so that holders compare and hash by the wrapped type, and print it followed by the
 * fixed suffix shown in toString.
 */
package app.core;

public final class ClassReference implements ClassHolder {
    public final Class type;

    public ClassReference(Class type) {
        this.type = type;
    }

    @Override
    public final Class getType() {
        return this.type;
    }

    @Override
    public final boolean equals(Object other) {
        // Only another ClassReference can be equal, so any other ClassHolder implementation with
        // the same type compares unequal.
        if (other instanceof ClassReference) {
            Class otherType = ((ClassReference) other).type;
            return Preconditions.areEqual(this.type, otherType);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A null type makes this throw, so instances used as hash keys need a non-null type.
        return this.type.hashCode();
    }

    @Override
    public final String toString() {
        return this.type.toString() + " (Kotlin reflection is not available)";
    }
}
