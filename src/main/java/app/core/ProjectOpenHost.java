package app.core;

/**
 * Marks the activity that hosts a ProjectOpenFragment; the fragment keeps it as its host while
 * attached, and its ProjectLoadTask reports to it.
 */
public interface ProjectOpenHost {
}
