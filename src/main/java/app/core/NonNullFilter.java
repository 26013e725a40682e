/*
 * Predicate over map entries that passes every entry whose value is not Boolean.TRUE, so false and
 * null values both pass.
 */
package app.core;

import java.util.Map;
import java.util.function.Predicate;

/** Keeps the entries of a permission result whose permission was not granted. */
public final class NonNullFilter implements Predicate<Object> {
    @Override
    public boolean test(Object entry) {
        return !Boolean.TRUE.equals(((Map.Entry) entry).getValue());
    }
}
