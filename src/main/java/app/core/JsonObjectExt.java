/*
 * Extends the org.json JSONObject without adding members; being final, it cannot be subclassed
 * further.
 */
package app.core;

import org.json.JSONObject;

public final class JsonObjectExt extends JSONObject {
}
