/*
 * Plain holder of serializer options; every flag starts false and dateFormatter starts null.
 */
package app.core;

import java.text.DateFormat;

/**
 * Options of ProjectStore.serializeToJson: leave out null values, leave out the class name, how
 * dates are written, leave out values that equal their type's default.
 */
public final class JsonConfig {
    public boolean ignoreNullValues;
    public boolean ignoreClassName;
    public DateFormat dateFormatter;
    public boolean ignoreDefaults;
}
