/*
 * Reads session settings once from the app's manifest metadata and answers each getter from that
 * Bundle, returning null for any key that is absent. fetchSettings has nothing to fetch and
 * returns UnitValue.INSTANCE at once.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Bundle;

/**
 * A {@link SessionsConfig} that reads its configuration from the {@link ApplicationInfo#metaData}.
 *
 * <p>Expects to find the key {@code firebase_sessions_sessions_restart_timeout} to correspond to
 * an Int value.
 */
public final class MetaDataSessionsConfig implements SessionsConfig {

  public final Bundle metaData;

  public MetaDataSessionsConfig(Context appContext) {
    try {
      // The context is checked before any use of it.
      Preconditions.checkParameter(appContext, "appContext");
      PackageManager packageManager = appContext.getPackageManager();
      String packageName = appContext.getPackageName();
      Bundle metaData =
          packageManager
              .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
              .metaData;
      // Missing metadata is replaced with Bundle.EMPTY, so the getters never dereference null.
      this.metaData = metaData == null ? Bundle.EMPTY : metaData;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public Boolean getSessionsEnabled() {
    BaseBundle bundle = metaData;
    if (bundle.containsKey("firebase_sessions_enabled")) {
      // Present keys are autoboxed; Bundle.getBoolean returns false if the value was stored under
      // another type.
      return !bundle.containsKey("firebase_sessions_enabled") ? null : bundle.getBoolean("firebase_sessions_enabled");
    }
    return null;
  }

  @Override
  public Double getSamplingRate() {
    BaseBundle bundle = metaData;
    if (bundle.containsKey("firebase_sessions_sampling_rate")) {
      return !bundle.containsKey("firebase_sessions_sampling_rate") ? null : bundle.getDouble("firebase_sessions_sampling_rate");
    }
    return null;
  }

  @Override
  public TimeSpan getRestartTimeout() {
    BaseBundle bundle = metaData;
    // The value is read as whole seconds, for example 1800, and converted through convertTime with
    // SECONDS; getInt yields 0 if the key holds another type.
    if (bundle.containsKey("firebase_sessions_sessions_restart_timeout")) {
      return new TimeSpan(
          ProjectJsonParser.convertTime(
              bundle.getInt("firebase_sessions_sessions_restart_timeout"),
              TimeSpanUnit.SECONDS));
    }
    return null;
  }

  @Override
  public Object fetchSettings(ResumeHandle continuation) {
    return UnitValue.INSTANCE;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so the checked exception escapes without
    // a throws clause; the return type only lets callers write throw.
    throw (T) thrown;
  }
}
