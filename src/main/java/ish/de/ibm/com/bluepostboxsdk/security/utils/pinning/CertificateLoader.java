/*
 * Reads every certificate in the stream into a fresh in-memory key store of the platform's default
 * type. The entries are named ca0, ca1 and so on, in stream order.
 */
package ish.de.ibm.com.bluepostboxsdk.security.utils.pinning;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * Loads the bundled trusted certificates (X.509, PEM or DER, one or more in a row) into a key
 * store for PinnedTrustManager.
 */
public class CertificateLoader {

    public static KeyStore load(InputStream in) throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates the empty store; setting entries before any load
            // would throw.
            keyStore.load(null, null);
            int i = 0;
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                keyStore.setCertificateEntry("ca" + i++, certificate);
            }
            return keyStore;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            // The caller's stream is closed here whether loading succeeds or fails.
            in.close();
        }
    }
}
