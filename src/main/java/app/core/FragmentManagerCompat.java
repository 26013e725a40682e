/*
 * Holds two pieces of fragment-manager state: a deque of launches still waiting for results,
 * oldest at the head, and a map from each active fragment's who string to its TaskHolder.
 */
package app.core;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * The launches of a fragment manager that wait for their results, oldest first, and its active
 * fragments by id.
 */
public final class FragmentManagerCompat {
    public final ArrayDeque<ProductHolder> launchedFragments = new ArrayDeque<>();
    public final FragmentStore fragmentStore = new FragmentStore();

    public static final class FragmentStore {
        public final HashMap<String, TaskHolder> active = new HashMap<>();

        /**
         * Returns null when no active fragment has that who string.
         */
        public TaskHolder findByWho(String who) {
            return active.get(who);
        }
    }
}
