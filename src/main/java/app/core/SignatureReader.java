/*
 * Reads the signatures of a package by name. Flag 64 is GET_SIGNATURES, and an unknown name throws
 * NameNotFoundException.
 */
package app.core;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class SignatureReader extends AudioSink {
    @Override
    public final Signature[] getSignatures(PackageManager packageManager, String str) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(str, 64).signatures;
    }
}
