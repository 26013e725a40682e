/*
 * delegate is a public mutable field that may be set or cleared at any time. Each method reads it
 * once into a local, so a concurrent change cannot null it out between the check and the forwarded
 * call.
 */
package app.core;

import android.content.Context;

import com.alvomex.GarudaApplication;

import java.io.File;

/**
 * Forwards every call to delegate. With no delegate, the getters return null and isPrimary returns
 * false.
 */
public final class StorageVolumeWrapper implements StorageInfo {
   public StorageInfo delegate;

   @Override
   public final File getFile() {
      StorageInfo info = this.delegate;
      if (info == null) {
         return null;
      }

      return info.getFile();
   }

   @Override
   public final String getDescription(Context context) {
      StorageInfo info = this.delegate;
      if (info == null) {
         return null;
      }

      // The context argument is ignored; the application context from GarudaApplication is passed
      // on instead.
      return info.getDescription(GarudaApplication.getAppContext());
   }

   @Override
   public final boolean isPrimary() {
      StorageInfo info = this.delegate;
      return info != null && info.isPrimary();
   }

   @Override
   public final String getPath() {
      StorageInfo info = this.delegate;
      if (info == null) {
         return null;
      }

      return info.getPath();
   }

   @Override
   public final String getUuid() {
      StorageInfo info = this.delegate;
      if (info == null) {
         return null;
      }

      return info.getUuid();
   }

   @Override
   public final String getState() {
      StorageInfo info = this.delegate;
      if (info == null) {
         return null;
      }

      return info.getState();
   }

   @Override
   public final String toString() {
      String uuid = this.getUuid();
      String path = this.getDescription(GarudaApplication.getAppContext());
      File file = this.getFile();
      // The description appears under the label path. Without a delegate, every part prints as
      // null: "Storage volume: null | null | null | null".
      return String.format("Storage volume: %s | %s | %s | %s", path, uuid, this.getState(), file);
   }
}
