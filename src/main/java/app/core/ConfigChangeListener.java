/*
 * Sends one kind of system event to the matching handler on a FragmentStack, and only while that
 * stack reports itself active. The event type fixed at construction decides how the incoming value
 * is cast and which handler runs.
 */
package app.core;

import android.content.res.Configuration;

public final class ConfigChangeListener implements ValueConsumer {
  public final int eventType;
  public final FragmentStack target;

  public ConfigChangeListener(FragmentStack target, int type) {
    this.eventType = type;
    this.target = target;
  }

  @Override
  public final void accept(Object obj) {
    switch (this.eventType) {
      case 0:
        {
          Configuration config = (Configuration) obj;
          if (target.isActive()) {
            target.handleConfigChange(false);
          }
          return;
        }
      case 1:
        {
          Integer trimLevel = (Integer) obj;
          // Only trim level 80 reaches the low-memory handler; every other level is ignored, even
          // while the stack is active.
          if (target.isActive() && trimLevel.intValue() == 80) {
            target.handleLowMemory(false);
          }
          return;
        }
      case 2:
        {
          WindowModeInfo windowMode = (WindowModeInfo) obj;
          if (target.isActive()) {
            boolean enabled = windowMode.enabled;
            target.handleMultiWindowChange(false);
          }
          return;
        }
      // Any event type other than 0, 1 or 2 lands here, so the cast throws ClassCastException if
      // the value is not a PictureModeInfo.
      default:
        {
          var pictureMode = (PictureModeInfo) obj;
          if (target.isActive()) {
            boolean enabled = pictureMode.enabled;
            target.handlePipChange(false);
          }
          return;
        }
    }
  }
}
