/*
 * Turns a value into a Gson tree. It can drop top-level properties that hold default values and
 * can tag the object with its class name, then writes the tree to out through a single JsonWriter.
 * Gson and the writer are built once in the constructor from the options, and every writeObject
 * call shares them. Call finish() after the last writeObject.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Writes objects as JSON to out (Gson does the conversion), following a JsonConfig's options.
 */
public final class JsonSerializer {
    public final Writer out;
    public final boolean ignoreNullValues;
    public final boolean ignoreClassName;
    public final boolean ignoreDefaults;
    private final Gson gson;
    private final JsonWriter writer;

    public JsonSerializer(Writer out, boolean ignoreNullValues, boolean ignoreClassName, DateFormat dateFormatter,
                          boolean ignoreDefaults) {
        this.out = out;
        this.ignoreNullValues = ignoreNullValues;
        this.ignoreClassName = ignoreClassName;
        this.ignoreDefaults = ignoreDefaults;
        GsonBuilder builder = new GsonBuilder();
        // Gson leaves out null fields unless serializeNulls is set, so it is set only when nulls
        // are kept.
        if (!ignoreNullValues) {
            builder.serializeNulls();
        }
        // Without a formatter, Gson writes dates in its own default format.
        if (dateFormatter != null) {
            builder.registerTypeAdapter(Date.class, (com.google.gson.JsonSerializer<Date>)
                    (date, type, context) -> new JsonPrimitive(dateFormatter.format(date)));
        }
        this.gson = builder.create();
        this.writer = new JsonWriter(out);
        // Keeps the writer's own null setting the same as Gson's.
        this.writer.setSerializeNulls(!ignoreNullValues);
    }

    public void writeObject(Object value) throws IOException {
        JsonElement tree = gson.toJsonTree(value);
        // Only a top-level JSON object is trimmed or tagged; arrays, primitives and nested objects
        // pass through unchanged. A null value gives a JSON null tree, so getClass is never
        // reached for it.
        if (tree.isJsonObject()) {
            JsonObject object = tree.getAsJsonObject();
            if (ignoreDefaults) {
                // The loop runs over a copy, because removing entries from the live entry set
                // while iterating it would throw.
                for (Map.Entry<String, JsonElement> entry : new ArrayList<>(object.entrySet())) {
                    if (isDefault(entry.getValue())) {
                        object.remove(entry.getKey());
                    }
                }
            }
            if (!ignoreClassName) {
                // The tag is added after trimming, so it is never removed as a default; for
                // example a KeyedValue gets "class":"app.core.KeyedValue".
                object.addProperty("class", value.getClass().getName());
            }
        }
        gson.toJson(tree, writer);
    }

    /** Ends the output; out still has to be flushed. */
    public void finish() throws IOException {
        writer.flush();
    }

    /**
     * A property counts as a default when it is null, false, or a number equal to zero. Strings,
     * arrays and objects are always kept.
     */
    private static boolean isDefault(JsonElement element) {
        if (element.isJsonNull()) {
            return true;
        }
        if (!element.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return !primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            return primitive.getAsDouble() == 0;
        }
        return false;
    }
}
