/*
 * Provides the AES and RSA primitives that Crypto builds on. A lazily created singleton holds one
 * AES/CBC/PKCS7 Cipher, which mEncrypt, mDecrypt, mFileEncrypt and mFileDecrypt re-initialise on
 * every call with a key that getSecretKey derives from the Base64 form of a password plus a salt.
 * doAES, encryptAES, mFileEncryptServer and the three-argument mServerStringEncrypt use the given
 * bytes directly as the AES key instead, and the certificate variant encrypts with RSA. Most
 * methods log and return null, an empty array or nothing on failure; only mFileDecrypt rethrows.
 */
package com.ibm.de.ish.app.crypto;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The class CryptoStandards should not be instanced directly
 * this class implements the AES Encryption, given a 256-bit key
 * However, a short password is inserted to implement PBKDF2 algorithm to generate a secure key
 */
public class CryptoStandards {
    /**
     * The following values are hardcoded
     */
    private static final int KEY_SIZE = 256;
    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";
    private static final String CIPHER_SERVER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    private static final String SECRET_KEY_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int PASSWORD_ITERATION = 1;
    private static CryptoStandards crypt = null;
    /**
     * Shared by every password-based call, and each call re-inits it before doFinal, so those
     * calls must not overlap across threads; it is null if the algorithm was unavailable, which
     * makes those calls log and fail.
     */
    private Cipher cipher;

    protected byte[] mServerStringEncrypt(byte[] pData, Certificate ce) {
        // Starts as an empty array, so any caught failure returns zero bytes rather than null.
        byte[] mResult = new byte[0];
        // Called outside the try, so a null certificate throws NullPointerException to the caller.
        PublicKey pk = ce.getPublicKey();
        try {
            //Encrypt
            Cipher mCipher = Cipher.getInstance(CIPHER_SERVER_ALGORITHM);
            mCipher.init(Cipher.ENCRYPT_MODE, pk);
            mResult = mCipher
                    .doFinal(pData);
        } catch (NoSuchAlgorithmException nsae) {
            Log.d("CryotoStandards", "" + nsae.getMessage());
        } catch (NoSuchPaddingException nspe) {
            Log.d("CryotoStandards", "" + nspe.getMessage());
        } catch (InvalidKeyException ike) {
            Log.d("CryotoStandards", "" + ike.getMessage());
        } catch (IllegalBlockSizeException ibse) {
            Log.d("CryotoStandards", "" + ibse.getMessage());
        } catch (BadPaddingException bpe) {
            Log.d("CryotoStandards", "" + bpe.getMessage());
        }
        return mResult;
    }

    protected byte[] mEncrypt(byte[] pPassword, byte[] pData, byte[] pIV, byte[] pSalt) {
        byte[] mResult = null;
        try {
            // On any failure, including a null cipher or a key that getSecretKey could not derive,
            // the exception is logged and null is returned.
            IvParameterSpec iv = new IvParameterSpec(pIV);
            // The password bytes are Base64-encoded into a string before key derivation, so the
            // same bytes and salt must reach mDecrypt to derive the same AES key.
            this.cipher.init(
                    Cipher.ENCRYPT_MODE,
                    getSecretKey(CryptoHelper.getInstance().toBase64(pPassword), pSalt),
                    iv
            );
            mResult = this.cipher.doFinal(pData);
        } catch (Exception e) {
            Log.d("CryptoStandards", "" + e.getMessage());
        }
        return mResult;
    }

    public static byte[] encryptAES(byte[] raw, byte[] skeyBytes, byte[] pIVector) throws Exception {
        return doAES(raw,skeyBytes,pIVector, Cipher.ENCRYPT_MODE);
    }

    /**
     * Uses skeyBytes directly as the AES key with no derivation, so its length must be 16, 24 or
     * 32 bytes; it needs the "BC" provider and lets every exception reach the caller.
     */
    public static byte[] doAES(byte[] raw, byte[] skeyBytes, byte[] pIVector, int encMode) throws Exception {

        SecretKey skey = new SecretKeySpec(skeyBytes, 0, skeyBytes.length, CryptoStandards.KEY_ALGORITHM);
        byte[] ivBytes = (pIVector == null) ? new byte[16] : pIVector;
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance(CryptoStandards.CIPHER_ALGORITHM, "BC");
        cipher.init(encMode, skey, ivSpec);
        byte[] result = cipher.doFinal(raw);

        return result;
    }

    protected byte[] mServerStringEncrypt(byte[] pPassword, byte[] pData, byte[] pIV) {
        byte[] mResult = null;
        try {
            IvParameterSpec iv = new IvParameterSpec(pIV);
            // Here too the password bytes are the raw AES key, and a new Cipher is created per
            // call, leaving the shared one untouched.
            SecretKeySpec skeySpec = new SecretKeySpec(pPassword, "AES");
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            mResult = cipher.doFinal(pData);
        } catch (Exception e) {
            Log.d("CryptoStandards", "" + e.getMessage());
        }
        return mResult;
    }

    // PKCS#7 (Public Key Cryptography Standards #7)
    protected byte[] mDecrypt(byte[] pPassword, byte[] pData, byte[] pIV, byte[] pSalt) {
        byte[] mResult = null;
        try {
            // Mirror of mEncrypt: the same password, salt and IV are needed to rebuild the key; a
            // wrong key or corrupt data makes doFinal throw, and null is returned.
            IvParameterSpec iv = new IvParameterSpec(pIV);
            this.cipher.init(
                    Cipher.DECRYPT_MODE,
                    getSecretKey(CryptoHelper.getInstance().toBase64(pPassword), pSalt),
                    iv
            );
            mResult = this.cipher.doFinal(pData);

        } catch (Exception e) {
            Log.d("CryptoStandards", "" + e.getMessage());
        }
        return mResult;
    }

    protected void mFileEncrypt(
        byte[] password,
        FileInputStream originalFile,
        FileOutputStream encryptedFile,
        byte[] iv,
        byte[] salt
    ) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            this.cipher.init(
                    Cipher.ENCRYPT_MODE,
                    getSecretKey(CryptoHelper.getInstance().toBase64(password), salt),
                    ivSpec
            );
            // CipherOutputStream emits the final padded block on close, so the encrypted file is
            // complete only after close runs.
            CipherOutputStream cos = new CipherOutputStream(encryptedFile, this.cipher);
            int bytesRead;
            byte[] buffer = new byte[1024];
            while ((bytesRead = originalFile.read(buffer)) != -1) {
                cos.write(buffer, 0, bytesRead);
            }
            cos.flush();
            cos.close();
            originalFile.close();
        } catch (Exception e) {
            Log.d("CryptoStandards", "" + e.getMessage());
        }
    }

    protected void mFileEncryptServer(
            byte[] password,
            FileInputStream originalFile,
            FileOutputStream encryptedFile,
            byte[] iv) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKey skey = new SecretKeySpec(password, 0, password.length, KEY_ALGORITHM);
            // A new BC-provider Cipher keyed directly by the password bytes, independent of the
            // shared cipher and of any salt.
            Cipher mCipher = Cipher.getInstance(CIPHER_ALGORITHM, "BC");

            mCipher.init(Cipher.ENCRYPT_MODE, skey, ivSpec);
            CipherOutputStream cos = new CipherOutputStream(encryptedFile, mCipher);
            int bytesRead;
            byte[] buffer = new byte[1024];
            while ((bytesRead = originalFile.read(buffer)) != -1) {
                cos.write(buffer, 0, bytesRead);
            }
            cos.flush();
            cos.close();
            originalFile.close();
        } catch (Exception e) {
            Log.d("CryptoStandards", "" + e.getMessage());
        }
    }

    protected void mFileDecrypt(
        byte[] password,
        FileInputStream encryptedFile,
        FileOutputStream newOriginalFile,
        byte[] iv,
        byte[] salt
    ) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            this
                    .cipher
                    .init(
                            Cipher.DECRYPT_MODE,
                            getSecretKey(CryptoHelper.getInstance().toBase64(password), salt),
                            ivSpec
                    );
            CipherInputStream cis = new CipherInputStream(encryptedFile, this.cipher);
            int bytesRead;
            byte[] buffer = new byte[1024];
            // Reads already-decrypted bytes from the cipher stream in 1024-byte chunks until -1
            // and writes them out.
            while ((bytesRead = cis.read(buffer)) != -1) {
                newOriginalFile.write(buffer, 0, bytesRead);
            }
            newOriginalFile.flush();
            newOriginalFile.close();
            cis.close();
        } catch (Exception e) {
            Log.d("CryptoStandards", "" + e.getMessage());
            // Unlike the other methods, a failure here is logged and then rethrown as
            // IllegalStateException, so callers must handle it.
            throw new IllegalStateException("File decryption failed", e);
        }
    }

    /**
     * PBKDF2WithHmacSHA1 with PASSWORD_ITERATION rounds and KEY_SIZE of 256 bits yields 32 bytes,
     * which are rewrapped as an AES key, giving AES-256; any failure returns null.
     */
    private SecretKey getSecretKey(String pPassword, byte[] pSalt) {
        SecretKeySpec mResultFinal = null;
        try {
            char[] mPassword = pPassword.toCharArray();
            PBEKeySpec keySpec = new PBEKeySpec(
                    mPassword,
                    pSalt,
                    PASSWORD_ITERATION,
                    KEY_SIZE
            );
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance(SECRET_KEY_ALGORITHM);
            SecretKey mResult = keyFactory.generateSecret(keySpec);
            mResultFinal = new SecretKeySpec(mResult.getEncoded(), "AES");
        } catch (Exception e) {
            Log.d("CryptoStandards", "" + e.getMessage());
        }
        return mResultFinal;
    }

    public static byte[] generateAESKey(Context context) throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // 256 bits, so the encoded key returned is 32 bytes.
        keyGenerator.init(256);
        SecretKey sessionKey = keyGenerator.generateKey();
        byte[] result = sessionKey.getEncoded();
        return result;
    }

    protected CryptoStandards() {
        try {
            // Created once per instance; if this fails, cipher stays null and the problem shows up
            // only when a password-based method catches the resulting exception.
            this.cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            this.cipher = null;
            Log.d("CryptoStandards", "" + e.getMessage());
        }
    }

    public static CryptoStandards getInstance() {
        if (crypt == null) {
            crypt = new CryptoStandards();
        }
        return crypt;
    }

    /**
     * Clears only the static reference: the next getInstance builds a new object with a new
     * Cipher, while holders of the old object keep using it.
     */
    public void destroy() {
        crypt = null;
    }
}
