/*
 * Stands in for a JSON type adapter whose real adapter cannot exist yet because types refer to
 * each other. Code that resolves the cycle assigns delegate later, and getDelegate, read and write
 * each forward to it. All three throw IllegalStateException while delegate is still null, so the
 * field must be set before any JSON is read or written.
 */
package app.core;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public class CyclicDependencyAdapter extends DelegatingTypeAdapter {
    /**
     * This stays null until the cycle is resolved, and it is public so the resolving code can
     * assign it after construction.
     */
    public TypeAdapterBase delegate = null;

    @Override
    public final TypeAdapterBase getDelegate() {
        TypeAdapterBase adapter = this.delegate;
        if (adapter != null) {
            return adapter;
        }
        throw new IllegalStateException("Adapter for type with cyclic dependency has been used before dependency has been resolved");
    }

    @Override
    public final Object read(JsonInput jsonInput) throws MalformedURLException, UnknownHostException, JsonParseFailure {
        TypeAdapterBase adapter = this.delegate;
        if (adapter != null) {
            return adapter.read(jsonInput);
        }
        throw new IllegalStateException("Adapter for type with cyclic dependency has been used before dependency has been resolved");
    }

    @Override
    public final void write(JsonOutput jsonOutput, Object obj) throws IOException {
        TypeAdapterBase adapter = this.delegate;
        if (adapter != null) {
            adapter.write(jsonOutput, obj);
            return;
        }
        throw new IllegalStateException("Adapter for type with cyclic dependency has been used before dependency has been resolved");
    }
}
