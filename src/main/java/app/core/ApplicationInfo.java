/*
 * Pairs an app id and Android app details with device facts read from Build. Only appId and
 * androidAppInfo are stored. The device model and OS release are read from Build again on every
 * call, so equality, hashing and text reflect the current device. The SDK version and the log
 * environment are fixed values.
 */
package app.core;

import android.os.Build;

/**
 * Metadata about the application and the device it runs on.
 */
public final class ApplicationInfo {

    public final String appId;
    public final AndroidAppInfo androidAppInfo;

    public ApplicationInfo(String appId, AndroidAppInfo androidAppInfo) {
        // The model and the release are read here only for the null checks. They are not stored.
        String deviceModel = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        Preconditions.checkNotNull(appId, "appId");
        Preconditions.checkNotNull(deviceModel, "deviceModel");
        Preconditions.checkNotNull(osVersion, "osVersion");
        this.appId = appId;
        this.androidAppInfo = androidAppInfo;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApplicationInfo)) {
            return false;
        }

        ApplicationInfo that = (ApplicationInfo) o;
        // Both Build comparisons read the same device values on each side, so equality in effect
        // rests on appId and androidAppInfo. androidAppInfo must be non-null or this call throws.
        return Preconditions.areEqual(appId, that.appId)
                && Preconditions.areEqual(Build.MODEL, Build.MODEL)
                && Preconditions.areEqual(Build.VERSION.RELEASE, Build.VERSION.RELEASE)
                && androidAppInfo.equals(that.androidAppInfo);
    }

    @Override
    public final int hashCode() {
        // Uses the usual multiply-by-31 chain. The Build terms and the constant terms are the same
        // for every instance on one device, so only appId and androidAppInfo make hashes differ.
        int result = appId.hashCode();
        result = 31 * result + Build.MODEL.hashCode();
        // hash of the session SDK version "3.0.3"
        result = 31 * result + 48517562;
        result = 31 * result + Build.VERSION.RELEASE.hashCode();
        result = 31 * result + LogEnvironment.LOG_ENVIRONMENT_PROD.hashCode();
        result = 31 * result + androidAppInfo.hashCode();

        return result;
    }

    @Override
    public final String toString() {
        return "ApplicationInfo("
                + "appId="
                + appId
                + ", deviceModel="
                + Build.MODEL
                + ", sessionSdkVersion=3.0.3"
                + ", osVersion="
                + Build.VERSION.RELEASE
                + ", logEnvironment="
                + LogEnvironment.LOG_ENVIRONMENT_PROD
                + ", androidAppInfo="
                + androidAppInfo
                + ")";
    }
}
