/*
 * Static access point that returns FileDescriptorPaths.emptySet.
 */
package app.core;

import java.util.Set;

public abstract class EmptySetProvider {
    public static Set<int[]> getEmptySet() {
        return FileDescriptorPaths.emptySet();
    }
}
