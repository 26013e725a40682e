/*
 * Wraps one RecordId key, which is passed through Checks.notNull on construction.
 */
package app.core;

public final class IdWrapper {
    public final RecordId key;

    public IdWrapper(RecordId key) {
        Checks.notNull(key, "");
        this.key = key;
    }
}
