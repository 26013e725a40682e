package app.core;

import android.os.Bundle;

/**
 * Logs events with an origin, a name and parameters.
 */
public interface EventLogger {

  void logEvent(
      String origin,
      String name,
      Bundle parameters);
}
