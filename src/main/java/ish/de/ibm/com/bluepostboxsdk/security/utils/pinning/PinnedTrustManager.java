/*
 * Wraps the platform's X509 trust manager built from the given key store. checkServerTrusted first
 * runs normal chain validation; then, while pinning is in force, it hashes each certificate's
 * public key and accepts the chain at the first hash that equals a pin. The pins are decoded from
 * hex once, in the constructor. Client certificates are always rejected, and the accepted issuers
 * are those of the wrapped manager.
 */
package ish.de.ibm.com.bluepostboxsdk.security.utils.pinning;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import ish.de.ibm.com.bluepostboxsdk.security.utils.SecurityUtils;

/**
 * Trusts a server only when its chain leads to one of the given certificates and one certificate
 * of the chain has a public key whose SHA-256 hash (of the SubjectPublicKeyInfo, as hex) is one of
 * the pins. The pins are enforced until enforceUntilTimestampMillis; 0 means always.
 */
public class PinnedTrustManager implements X509TrustManager {

    private final X509TrustManager trustManager;
    private final byte[][] pins;
    private final long enforceUntilTimestampMillis;

    public PinnedTrustManager(KeyStore trusted, String[] pins, long enforceUntilTimestampMillis) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(trusted);
            X509TrustManager found = null;
            // If the factory offers several X509 managers, the last one found is used.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                }
            }
            this.trustManager = found;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        this.pins = new byte[pins.length][];
        for (int i = 0; i < pins.length; i++) {
            // Decoding once here means each handshake compares raw bytes; a pin matches only if it
            // decodes to the same 32 bytes that SHA-256 yields.
            this.pins[i] = SecurityUtils.hexStringToByteArray(pins[i]);
        }
        this.enforceUntilTimestampMillis = enforceUntilTimestampMillis;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Runs first, so a chain that fails normal validation is rejected even after the pinning
        // deadline.
        trustManager.checkServerTrusted(chain, authType);
        // Past a non-zero deadline, the pins are skipped and normal validation alone decides; a
        // deadline of 1000 counts as passed once the clock reads 1001.
        if (enforceUntilTimestampMillis != 0 && System.currentTimeMillis() > enforceUntilTimestampMillis) {
            return;
        }
        try {
            for (X509Certificate certificate : chain) {
                // Every certificate of the chain is tried, both the server's own and its issuers',
                // so a pinned intermediate or root key also passes.
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded());
                for (byte[] pin : pins) {
                    if (Arrays.equals(pin, hash)) {
                        return;
                    }
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached when no key matched, which includes the case of an empty pin list.
        throw new CertificateException("No pinned public key in the server's certificate chain");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("Client certificates are not trusted");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return trustManager.getAcceptedIssuers();
    }
}
