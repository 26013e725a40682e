/*
 * Keeps a shared deque of char arrays that growing char buffers can give back and take again. size
 * counts the chars the pool holds, and maxSize limits that count.
 */
package app.core;

import kotlin.collections.ArrayDeque;

/**
 * Pool of char buffers given back by MultiHolder type 5 (a growing char buffer), so later buffers
 * can reuse them. It keeps at most maxSize chars.
 */
public final class CharPool {
    public static final CharPool pool = new CharPool();
    /**
     * That is 2,097,152 chars.
     */
    public static final int maxSize = 2 * 1024 * 1024;

    /** Chars held by the pool now. */
    public int size;
    public final ArrayDeque<char[]> arrays = new ArrayDeque<>();
}
