/*
 * Builds the app's permission lists once, when the class loads, from the SDK level, the storage
 * state and the manifest. requestablePermissions holds the SDK-specific audio or storage
 * permissions after removing any the manifest does not declare, and requiredPermissions adds
 * camera and audio recording to that set. Undeclared requests are logged as exceptions and not
 * thrown. The app context must already be available when this class is first used.
 */
package app.core;

import android.Manifest;
import android.os.Build;
import android.os.Environment;

import androidx.collection.ArraySet;

import com.alvomex.GarudaApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class PermissionSets {
  /**
   * Derived from SDK_INT; on SDK 33 the flags give true, true, false.
   */
  public static final boolean isAtLeastApi30;
  public static final boolean isAtLeastApi33;
  public static final boolean isAtLeastApi34;
  public static final String[] storagePermissions;
  public static final String[] legacyReadStoragePermissions;
  public static final String[] audioPermissionsApi33;
  public static final String[] audioPermissionsApi34;
  /**
   * Camera and record-audio plus every requestable permission, with duplicates removed by
   * ArraySet.
   */
  public static final String[] requiredPermissions;
  public static final String[] requestablePermissions;

  static {
    int sdkInt = Build.VERSION.SDK_INT;
    isAtLeastApi30 = sdkInt >= 30;
    isAtLeastApi33 = sdkInt >= 33;
    isAtLeastApi34 = sdkInt >= 34;
    storagePermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    legacyReadStoragePermissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
    audioPermissionsApi33 = new String[] {Manifest.permission.READ_MEDIA_AUDIO};
    audioPermissionsApi34 = new String[] {Manifest.permission.READ_MEDIA_AUDIO};

    var context = GarudaApplication.getAppContext();
    final var requestPermissions = new ArraySet(0);
    final var requiredPermissionSet = new ArraySet(0);
    // allPermissions keeps this declared set for filtering the request set later.
    String[] manifestPermissions = CallbackSubscriber.getDeclaredPermissions(GarudaApplication.getAppContext());
    final var manifestPermissionList = new ArrayList<String>(manifestPermissions.length);
    for (String permission : manifestPermissions) {
      Objects.requireNonNull(permission);
      manifestPermissionList.add(permission);
    }
    List<String> declaredPermissionList = Collections.unmodifiableList(manifestPermissionList);
    final var allPermissions = new ArraySet(0);
    if (declaredPermissionList != null) {
      allPermissions.addAll(declaredPermissionList);
    }

    // On API 34 and up, audio is always requested; read and write storage are added only with
    // legacy external storage and when both permission checks pass.
    if (isAtLeastApi34) {
      final var audioList = new ArrayList<String>(audioPermissionsApi34.length);
      for (String permission : audioPermissionsApi34) {
        Objects.requireNonNull(permission);
        audioList.add(permission);
      }
      requestPermissions.addAll(Collections.unmodifiableList(audioList));

      if (Environment.isExternalStorageLegacy()) {
        if (CallbackSubscriber.hasAllPermissions(context, storagePermissions) && CallbackSubscriber.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
          final var storageList = new ArrayList<String>(storagePermissions.length);
          for (String permission : storagePermissions) {
            Objects.requireNonNull(permission);
            storageList.add(permission);
          }
          requestPermissions.addAll(Collections.unmodifiableList(storageList));
        }
      }
    } else if (isAtLeastApi33) {
      final var audioList = new ArrayList<String>(audioPermissionsApi33.length);
      for (String permission : audioPermissionsApi33) {
        Objects.requireNonNull(permission);
        audioList.add(permission);
      }
      requestPermissions.addAll(Collections.unmodifiableList(audioList));

      if (Environment.isExternalStorageLegacy()) {
        if (CallbackSubscriber.hasAllPermissions(context, storagePermissions) && CallbackSubscriber.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
          final var storageList = new ArrayList<String>(storagePermissions.length);
          for (String permission : storagePermissions) {
            Objects.requireNonNull(permission);
            storageList.add(permission);
          }
          requestPermissions.addAll(Collections.unmodifiableList(storageList));
        }
      }
    } else if (isAtLeastApi30) {
      final var readList = new ArrayList<String>(legacyReadStoragePermissions.length);
      for (String permission : legacyReadStoragePermissions) {
        Objects.requireNonNull(permission);
        readList.add(permission);
      }
      requestPermissions.addAll(Collections.unmodifiableList(readList));

      if (Environment.isExternalStorageLegacy()) {
        if (CallbackSubscriber.hasAllPermissions(context, storagePermissions)) {
          final var storageList = new ArrayList<String>(storagePermissions.length);
          for (String permission : storagePermissions) {
            Objects.requireNonNull(permission);
            storageList.add(permission);
          }
          requestPermissions.addAll(Collections.unmodifiableList(storageList));
        }
      }
    } else {
      // Storage permissions below API 30
      final var storageList = new ArrayList<String>(storagePermissions.length);
      for (String permission : storagePermissions) {
        Objects.requireNonNull(permission);
        storageList.add(permission);
      }
      requestPermissions.addAll(Collections.unmodifiableList(storageList));
    }

    // Snapshot of the request set used to find entries the manifest lacks.
    final var requestedPermissions = (String[]) requestPermissions.toArray(new String[0]);

    String[] permissionsIncludingManifest = CallbackSubscriber.getDeclaredPermissions(context);
    final var permissionList = new ArrayList<String>(permissionsIncludingManifest.length);
    for (String permission : permissionsIncludingManifest) {
      Objects.requireNonNull(permission);
      permissionList.add(permission);
    }
    List<String> unmodifiableDeclared = Collections.unmodifiableList(permissionList);
    final var declaredPermissions = new ArrayList<>(unmodifiableDeclared);

    final var missingPermissionList = new ArrayList<String>();
    for (String permission : requestedPermissions) {
      // A request such as READ_MEDIA_AUDIO that is absent from the manifest is collected here.
      if (!declaredPermissions.contains(permission)) {
        missingPermissionList.add(permission);
      }
    }
    final var missingPermissions = missingPermissionList.toArray(new String[0]);

    if (missingPermissions.length > 0) {

      var stringBuilder = new StringBuilder();
      stringBuilder.append("Requested permission(s) are not declared in the Manifest [ignored]: ").append(
              Arrays.toString(missingPermissions));

      // The problem is reported without throwing, so class loading continues.
      Logger.logException(new RuntimeException(stringBuilder.toString()));

      // remove missing permissions from the request permissions
      requestPermissions.retainAll(allPermissions);
    }

    // Camera and microphone first, then every requestable permission
    final var requiredPermissionList = new ArrayList<String>();
    requiredPermissionList.add(Manifest.permission.CAMERA);
    requiredPermissionList.add(Manifest.permission.RECORD_AUDIO);
    requiredPermissionList.addAll(requestPermissions);
    requiredPermissionSet.addAll(requiredPermissionList);

    // ArraySet keeps one copy, so RECORD_AUDIO appears once even if it is also requestable.
    requiredPermissions = (String[]) requiredPermissionSet.toArray(new String[0]);

    requestablePermissions = (String[]) requestPermissions.toArray(new String[0]);
  }
}
