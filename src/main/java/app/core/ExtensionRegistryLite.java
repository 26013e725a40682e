/*
 * Supplies one process-wide ExtensionRegistryLite, created lazily and at most once. It prefers the
 * instance returned by a static getEmptyRegistry method on LiteRegistryLoader.registryClass, and
 * otherwise uses the empty registry built in the static initializer.
 */
package app.core;

import java.util.Collections;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class ExtensionRegistryLite
{
    // Volatile so that the unlocked read in getEmptyRegistry sees a fully published instance.
    public static volatile ExtensionRegistryLite instance;
    public static final ExtensionRegistryLite emptyRegistry;
    static {
        ExtensionRegistryLite registry = new ExtensionRegistryLite();
        Map extensions = Collections.EMPTY_MAP;
        emptyRegistry = registry;
    }

    /**
     * Returns the shared registry. It is created once, by reflection on the class held by
     * {@link LiteRegistryLoader}, falling back to the empty registry.
     */
    public static ExtensionRegistryLite getEmptyRegistry() {
        LiteRuntime runtime = LiteRuntime.INSTANCE;
        ExtensionRegistryLite registry = instance;
        if (registry == null) {
            ExtensionRegistryLite created;
            synchronized (ExtensionRegistryLite.class) {
                // Read again under the lock, so that callers which both saw null create the
                // instance only once.
                created = instance;
                if (created == null) {
                    Class registryClass = LiteRegistryLoader.registryClass;
                    created = null;
                    if (registryClass != null) {
                        try {
                            // Any reflection failure, such as a missing method, is swallowed and
                            // leads to the fallback.
                            created = (ExtensionRegistryLite) registryClass.getDeclaredMethod("getEmptyRegistry", null).invoke(null, null);
                        } catch (Exception ignored) {}
                    }

                    // Fallback
                    if (created == null) {
                        created = emptyRegistry;
                    }
                    instance = created;
                }
            }
            return created;
        }
        return registry;
    }
}
