/*
 * Holds an array of FieldEntry objects behind the ArrayBacked interface.
 */
package app.core;

public final class FieldArray implements ArrayBacked {
    public final FieldEntry[] entries;

    public FieldArray(FieldEntry[] entries) {
        this.entries = entries;
    }
}
