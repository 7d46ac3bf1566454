/*
 * Lazily created singleton that passes Base64, SHA-512 and random-byte calls unchanged to the
 * SDK's SecurityUtils, and AES key generation to CryptoStandards. It keeps no state of its own.
 */
package com.ibm.de.ish.app.crypto;

import ish.de.ibm.com.bluepostboxsdk.security.utils.SecurityUtils;

/**
 * Crypto primitives of the local store: the SDK's SecurityUtils behind one instance, as Crypto and
 * CryptoStandards call them.
 */
public class CryptoHelper {
    private static CryptoHelper instance;

    public static synchronized CryptoHelper getInstance() {
        if (instance == null) {
            instance = new CryptoHelper();
        }
        return instance;
    }

    public String toBase64(byte[] data) {
        return SecurityUtils.toBase64(data);
    }

    public byte[] fromBase64(String data) {
        return SecurityUtils.fromBase64(data);
    }

    public byte[] sha512Hash(byte[] bytes) {
        return SecurityUtils.sha512Hash(bytes);
    }

    public byte[] genRandom(int size) {
        return SecurityUtils.genRandom(size);
    }

    public byte[] generateAESKey() throws Exception {
        // Passes null to CryptoStandards.generateAESKey and lets any exception it throws reach the
        // caller.
        return CryptoStandards.generateAESKey(null);
    }
}
