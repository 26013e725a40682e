/*
 * Static helpers for the billing checks: an exact string comparison against an expected value, and
 * the key for the signature probe.
 */
package app.core;

import java.security.PublicKey;

/**
 * Checks behind billing: names against their expected values, and the key of the
 * forged-signature probe.
 */
public final class SecurityUtils {
    private SecurityUtils() {
    }

    /** True only when an expected value is known and value is exactly it. */
    public static boolean matches(String value, String expected) {
        // equals is called on expected, so a null value just gives false, and a null expected
        // never matches, not even a null value.
        return expected != null && expected.equals(value);
    }

    /**
     * The key the probe verifies the fixed reference payload with: the licence key, so a genuine
     * signature (made for another payload) never verifies the probe. Null while there is no key.
     */
    public static PublicKey createProbeKey() {
        // The probe uses the same key that SignatureVerifier returns.
        return SignatureVerifier.getPublicKey();
    }
}
