/*
 * Works out once, when the class is initialized, whether the build tags contain test-keys or any
 * of the listed su paths exists.
 */
package app.core;

import android.os.Build;

import java.io.File;

/**
 * Whether the device looks rooted: a build signed with test keys, or an su binary in one of the
 * usual places. Checked once per process.
 */
public final class RootCheck {
    public static final boolean isRooted = check();

    private RootCheck() {
    }

    private static boolean check() {
        String tags = Build.TAGS;
        // TAGS may be null, so it is checked before contains is called.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
                "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            // The loop stops at the first path found. File.exists also returns false when the path
            // cannot be checked, so such a path counts as absent.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
