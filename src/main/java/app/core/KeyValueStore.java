/*
 * Interface for a store of entries keyed by id, with readiness checks.
 */
package app.core;

public interface KeyValueStore {
    boolean isReady();

    boolean contains(String name);

    void put(String id, long size, EntryData data);

    StoreEntry lookup(String id);
}
