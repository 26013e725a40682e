/*
 * Single-method callback that receives a broadcast Intent to act on.
 */
package app.core;

import android.content.Intent;

/**
 * Handles a received broadcast (ActionReceiver kind 1).
 */
public interface IntentHandler {
    void handle(Intent intent);
}
