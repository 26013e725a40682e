/*
 * Immutable pair of strings; the constructor hands name to zi0.j before storing it.
 */
package app.core;

public final class NamedValue {
    public final String name;
    public final String value;

    public NamedValue(String name, String value) {
        zi0.j(name, "name");
        this.name = name;
        this.value = value;
    }
}
