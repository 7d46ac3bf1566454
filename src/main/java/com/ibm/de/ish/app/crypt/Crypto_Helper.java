/*
 * Stateless static helpers for one-shot token protection: AES/CBC encryption with a
 * caller-supplied password used directly as key bytes, RSA/ECB/PKCS1 encryption with the public
 * key taken from an X.509 certificate, and an MD5 digest. getCertFromInputStream parses the
 * certificate that encryptTokenWithPubKey then consumes. Every byte result is returned as Base64
 * with NO_WRAP, so the output is a single line without line breaks.
 */
package com.ibm.de.ish.app.crypt;

import android.util.Base64;
import android.util.Xml;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto_Helper {

    public static String encryptToken(String token, String pass1) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        //IV Parameter
        IvParameterSpec iv = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});

        //Key
        byte[] rawKey = pass1.getBytes();
        // The raw bytes become the AES key as they are, so pass1 must encode to 16, 24 or 32 bytes
        // or init throws InvalidKeyException; for example, a 16-character ASCII password gives
        // AES-128.
        SecretKeySpec key = new SecretKeySpec(rawKey, "AES");

        //Encrypt
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        // PKCS7 padding rounds up to whole 16-byte blocks: a 20-byte token gives 32 ciphertext
        // bytes, which Base64-encode to 44 characters.
        byte[] encrypted = cipher.doFinal(token.getBytes());

        //Encode
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static Certificate getCertFromInputStream(InputStream certificateInputStream) throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate ce = cf.generateCertificate(certificateInputStream);
        return ce;
    }

    public static String encryptTokenWithPubKey(String token, Certificate ce) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        PublicKey pk = ce.getPublicKey();
        //Encrypt
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pk);
        // PKCS1 padding limits the input to the modulus size minus 11 bytes; with a 2048-bit key
        // that is 245 bytes, and the 256-byte output encodes to 344 characters.
        byte[] encrypted = cipher.doFinal(token.getBytes(Xml.Encoding.ISO_8859_1.toString()));

        //Encode
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String getMD5HashAsBase64(String token) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(token.getBytes());
        byte[] digest = md.digest();
        // MD5 always yields 16 bytes, so the result is always 24 Base64 characters.
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }

}
