/*
 * Wraps JCE ciphers for RSA with PKCS#1 padding and AES-256 in CBC mode behind one shared
 * instance. Each call builds its own Cipher, so no state carries between calls. The RSA methods
 * and aesEncrypt log failures and return null, while aesDecrypt turns any failure into a
 * BluePostBoxError.
 */
package ish.de.ibm.com.bluepostboxsdk.security.utils;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoStandards2 {
    private static CryptoStandards2 instance = null;

    /**
     * With 16-byte AES blocks the ciphertext is the plaintext rounded up to the next multiple of
     * 16, plus a full extra block when already aligned: 32 bytes in give 48 out.
     */
    private final String aesCbcTransform = "AES/CBC/PKCS7Padding";
    private final String aesAlgorithm = "AES";
    private final String rsaTransform = "RSA/ECB/PKCS1Padding";
    private final String logTag = "CRYPTO_STANDARDS";

    private CryptoStandards2() {
    }

    public static CryptoStandards2 getInstance() {
        if (null == instance) {
            instance = new CryptoStandards2();
        }
        return instance;
    }

    /**
     * Returns null after logging if the key or data is rejected, for example a ciphertext not made
     * with the matching public key failing its padding check.
     */
    public byte[] rsaDecrypt(RSAPrivateKey key, byte[] messageData) {
        byte[] decrypteddata = null;

        try {
            Cipher decryptCipher = Cipher.getInstance(rsaTransform);
            decryptCipher.init(Cipher.DECRYPT_MODE, key);

            decrypteddata = decryptCipher.doFinal(messageData);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | BadPaddingException | IllegalBlockSizeException
                | InvalidKeyException e) {
            LoggingUtil.error(logTag, "Exception: " + e.getMessage());
        }

        return decrypteddata;
    }

    /**
     * PKCS#1 v1.5 padding uses 11 bytes of the block, so a 2048-bit key encrypts at most 245
     * bytes; longer or failing input is logged and gives null.
     */
    public byte[] rsaEncrypt(RSAPublicKey key,  byte[] messageData) {

        byte[] encrypteddata = null;

        try {
            Cipher encryptCipher = Cipher.getInstance(rsaTransform);
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);

            encrypteddata = encryptCipher.doFinal(messageData);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | BadPaddingException | IllegalBlockSizeException
                | InvalidKeyException e) {
            LoggingUtil.error(logTag, "Exception: " + e.getMessage());
        }
        return encrypteddata;
    }


    public byte[] aesEncrypt(byte[] key, byte[] data, byte[] iv) {


        byte[] encryptedData = null;
        try {

            IvParameterSpec ivSpec = new IvParameterSpec(iv);


            // keyFactor pads a short key with zero bytes or cuts a long one to 32: a 20-byte key
            // gets 12 zeros appended, a 40-byte key loses its last 8.
            SecretKeySpec secretKeySpec = new SecretKeySpec((SecurityUtils.keyFactor(key, 32)), aesAlgorithm);

            Cipher cipher = Cipher.getInstance(aesCbcTransform);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);

            // Encrypt
            encryptedData = cipher.doFinal(data);

        } catch (Exception e) {
            LoggingUtil.error(logTag, "" + e.getMessage());
        }

        return encryptedData;
    }

    /*
        Destroys object references only, does not clear keys from heap
    */

    public void destroy2 () {
        // Drops only the static reference; the next getInstance makes a new object.
        instance = null;

        LoggingUtil.info(logTag, "CryptoStandards .destroy() called");
    }

    /**
     *
     * @param key AES key
     * @param ciphertext The ciphertext
     * @param iv Initialization vector
     * @return decrypted plaintext
     */
    public byte[] aesDecrypt(byte[] key, byte[] ciphertext, byte[] iv) throws BluePostBoxError {

        byte[] plainText;

        try {

            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            SecretKeySpec secretKeySpec = new SecretKeySpec((SecurityUtils.keyFactor(key, 32)), aesAlgorithm);

            Cipher cipher = Cipher.getInstance(aesCbcTransform);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);

            plainText = cipher.doFinal(ciphertext);

        } catch (Exception e) {
            LoggingUtil.debug(logTag, "Exception: " + e.getMessage());
            // Any failure, including the padding error a wrong key usually causes, is reported as
            // a password mismatch; the cause is only logged at debug level.
            throw BluePostBoxError.securityPasswordMismatchError();
        }
        return plainText;
    }

}
