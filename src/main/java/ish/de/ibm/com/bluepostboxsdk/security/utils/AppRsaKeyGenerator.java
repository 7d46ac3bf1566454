/*
 * Builds a new 2048-bit RSA key pair on every call through the platform KeyPairGenerator; if the
 * RSA algorithm or the key spec is rejected, the error is logged and null comes back instead of a
 * pair.
 */
package ish.de.ibm.com.bluepostboxsdk.security.utils;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.RSAKeyGenParameterSpec;

/**
 * Generates the 2048 bit RSA key pair of the app.
 */

public class AppRsaKeyGenerator {

    /**
     * F4 is the standard exponent 65537.
     */
    private static final BigInteger PUBLIC_EXPONENT = RSAKeyGenParameterSpec.F4;

    public static KeyPair generateAppKeyPair() {
        KeyPairGenerator keyPairGenerator = null;
        KeyPair keyPair = null;
        try {
            keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            RSAKeyGenParameterSpec genSpec = new RSAKeyGenParameterSpec(2048, PUBLIC_EXPONENT);
            keyPairGenerator.initialize(genSpec);
            // Generate new key pair
            keyPair = keyPairGenerator.generateKeyPair();

        } catch (NoSuchAlgorithmException e) {
            LoggingUtil.error("GENERATE_APP_RSA_KEYS", "Exception: " + e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            LoggingUtil.error("GENERATE_APP_RSA_KEYS", "Exception:" + e.getMessage());
        }

        // Stays null when either catch runs, so callers must check before use.
        return keyPair;
    }
}
