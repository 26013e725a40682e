/*
 * Builder for a GET request whose headers keep the order in which they were added.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP GET request being put together: its URL and headers.
 */
public final class HttpGetRequest {
    public final String url;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public HttpGetRequest(String url) {
        this.url = url;
    }

    /**
     * Returns this for chaining; repeating a name replaces its value but keeps its first position.
     */
    public HttpGetRequest header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
