/*
 * Checks that a purchase's JSON was signed with the key stored in LICENCE_KEY. getPublicKey
 * decodes the Base64 X.509 key into an RSA PublicKey anew on each call. verify then checks a
 * Base64 signature over the UTF-8 bytes of the data. Bad input turns into null or false; only a
 * platform without SHA1withRSA raises an exception.
 */
package app.core;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies purchase signatures (SHA1withRSA over the purchase JSON, as Google Play signs them)
 * against the app's licence key.
 */
public final class SignatureVerifier {
    /** The probe key, made once by SecurityUtils.createProbeKey (guarded by this class). */
    public static PublicKey cachedKey;

    /**
     * The app's Play licence key (Base64 of its X.509 form). The first commit does not hold it;
     * without it no purchase signature verifies.
     */
    static final String LICENCE_KEY = null;

    private SignatureVerifier() {
    }

    /** The licence key, or null when there is none or it cannot be read. */
    public static PublicKey getPublicKey() {
        // An empty or null key gives null, and verify returns false for a null key.
        if (TextUtils.isEmpty(LICENCE_KEY)) {
            return null;
        }
        try {
            byte[] encoded = Base64.decode(LICENCE_KEY, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | IllegalArgumentException e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * True when signature (Base64) is key's signature of data. A missing key, data or signature,
     * or a malformed signature, gives false; a missing algorithm throws VerificationException.
     */
    public static boolean verify(PublicKey key, String data, String signature) {
        if (key == null || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            // Bytes that are not a valid signature for this key give false, or a
            // SignatureException that is caught below and also turned into false.
            return verifier.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new VerificationException(e);
        } catch (InvalidKeyException | SignatureException | IllegalArgumentException e) {
            return false;
        }
    }
}
