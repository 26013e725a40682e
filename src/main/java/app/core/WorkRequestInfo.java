package app.core;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Holds a work id together with its spec and tags.
 */
public final class WorkRequestInfo {

    public final UUID id;
    public final qz1 workSpec;
    public final Set<String> tags;

    public WorkRequestInfo(
            UUID id,
            qz1 workSpec,
            LinkedHashSet<String> tags) {
        this.id = id;
        this.workSpec = workSpec;
        // The tag set is stored by reference. Later changes by the caller show through, and
        // LinkedHashSet keeps insertion order.
        this.tags = tags;
    }
}
