/*
 * Keeps a persistent two-level key scheme for local data and wraps server-side encryption. On
 * first construction it reads salt, pass and ivLocal from the settings database, or generates and
 * stores them. It hashes pass and salt into an in-memory master key, and uses that master key to
 * encrypt a random 32-byte app key, which is stored only in encrypted form. Every local encrypt or
 * decrypt call first decrypts the stored app key with the master key, then passes it with ivLocal
 * and salt to the shared CryptoStandards instance. Server helpers delegate RSA and AES work to the
 * SDK, and doAES uses raw key bytes directly.
 */
package com.ibm.de.ish.app.crypto;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.security.KeysHandler;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.nio.charset.Charset;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto extends CryptoStandards {
    /**
     * Singleton reference set by getInstance and cleared by destroy; it stays null when
     * construction throws.
     */
    private static Crypto crypto = null;
    private static String TAG = Crypto.class.getSimpleName();

    private final int saltSize = 16;
    private final int passSize = 16;
    private final int ivLocalSize = 16;
    private final int appKeySize = 32;
    /**
     * Each is persisted as Base64 under its own setting name, and salt and ivLocal are shared by
     * every local encrypt and decrypt call.
     */
    private byte[] salt = null, ivLocal = null, pass = null;
    /**
     * appKey holds the Base64 of the app key encrypted under masterKey, never the plain key;
     * serverPassword is the Base64 of a fresh AES key made on each construction.
     */
    private String appKey = null, serverPassword = null;
    /**
     * Derived in memory from pass and salt on every construction and never written to the
     * database.
     */
    private byte[] masterKey = null;
    private String certificateName = "public.der";
    private String mEncryptedFileFormat = "ish2";
    private SettingsDbAdapter mDbHelper;

    // *********************************** server RSA encryption **************************************

    public String serverStringEncrypt(byte[] pData) {
        String mResult = null;
        // Without a default provider no provider key can be looked up, so the method logs and
        // returns null.
        Provider mProvider = BluePostBoxSDK.getInstance().getDefaultProvider();
        if (mProvider != null) {
            // Gets provider public key from key handler
            RSAPublicKey mKey = KeysHandler.getInstance().getProviderPublicKey(mProvider.getProviderID());
            // Encrypts data with server public key
            mResult = SecurityCore.getInstance().byteEncryptRSA(pData, mKey);
        } else {
            LoggingUtil.error(TAG, ".getEncryptedKey() , null default provider");
        }
        return mResult;
    }

    //*********************************** server AES encryption **************************************
    public String serverStringEncryptAES(byte[] pData, byte[] key) {
        // The key is passed straight to the SDK; none of this instance's local keys are involved.
        String mResult = SecurityCore.getInstance().byteEncryptForServer(key, pData);
        return mResult;
    }

    //*********************************** server AES encryption **************************************
    public static byte[] decryptAES(byte[] raw, byte[] skeyBytes, byte[] pIVector) throws Exception { //Raw is not in Base64

        // Calls this class's static doAES, which hides the identical static doAES in
        // CryptoStandards, in decrypt mode.
        return doAES(raw,skeyBytes,pIVector, Cipher.DECRYPT_MODE);
    }

    //*********************************** server AES encryption **************************************
    public static byte[] doAES(byte[] raw, byte[] skeyBytes, byte[] pIVector, int encMode) throws Exception {

        // skeyBytes is used as it is, so it must be 16, 24 or 32 bytes; all exceptions propagate
        // to the caller.
        SecretKey skey = new SecretKeySpec(skeyBytes, 0, skeyBytes.length, "AES");
        byte[] ivBytes = (pIVector == null) ? new byte[16] : pIVector;
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        // Requires the provider registered as "BC"; getInstance throws if it is absent.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
        cipher.init(encMode, skey, ivSpec);
        byte[] result = cipher.doFinal(raw);

        return result;
    }
    //*********************************** local encryption **************************************

    /**
     * encrypt a string given a common password, salt and Initialization Vector. The Initialization vector is a
     * private property of the crypt instance and won't be encrypted
     *
     * @param pData Text to encrypt, a String
     * @return the encrypted text, a base64 String
     */
    public String stringEncrypt(String pData) {
        byte[] mResult;
        String mOutput = "";
        // Text is encoded as UTF-8 before encryption; a null pData skips encryption and returns an
        // empty string.
        byte[] mData = (pData != null) ? pData.getBytes(Charset.forName("UTF-8")) : null;
        // The app key is decrypted from appKey again on every call and then serves as the password
        // for PBKDF2 key derivation with salt inside mEncrypt.
        mResult = (
                (mData != null)
                        ? CryptoStandards.getInstance()
                        .mEncrypt(decryptAppKey(this.appKey), mData, this.ivLocal, this.salt)
                        : null
        );
        mOutput = (
                (pData != null)
                        ? CryptoHelper.getInstance()
                        .toBase64(mResult)
                        : ""
        );
        return mOutput;
    }

    /**
     * encrypt a byte array given a common password, salt and Initialization Vector. The Initialization vector is a
     * private property of the crypt instance and won't be encrypted
     *
     * @param pData Text to encrypt, a byte array
     * @return the encrypted text, a byte array
     */
    public byte[] byteEncrypt(byte[] pData) {
        byte[] mResult;
        // Same path as stringEncrypt without the text and Base64 conversions; null input or any
        // encryption failure returns null.
        mResult = (
                (pData != null)
                        ? CryptoStandards.getInstance()
                        .mEncrypt(decryptAppKey(this.appKey), pData, this.ivLocal, this.salt)
                        : null
        );
        return mResult;
    }

    /**
     * decrypt a base64 string given a common password, salt and Initialization Vector. The Initialization vector is a
     * private property of the crypt instance and won't be encrypted
     *
     * @param pData Text to decrypt, a String
     * @return the original text, a String
     */
    public String stringDecrypt(String pData) {
        byte[] mResult;
        // pData must not be null, because equals is called on it; the empty string short-circuits
        // to an empty result without decryption.
        mResult = (
                (!pData.equals(""))
                        ? CryptoStandards
                        .getInstance().mDecrypt(
                                decryptAppKey(this.appKey),
                                CryptoHelper.getInstance().fromBase64(pData),
                                this.ivLocal,
                                this.salt
                        )
                        : null);
        return (!pData.equals("")) ? new String(mResult) : "";
    }

    /**
     * decrypt a byte array given a common password, salt and Initialization Vector. The Initialization vector is a
     * private property of the crypt instance and won't be encrypted
     *
     * @param pData Text to decrypt, a byte array
     * @return the original text, a byte array
     */
    public byte[] byteDecrypt(byte[] pData) {
        byte[] mResult;
        // Expects raw ciphertext bytes, not Base64, and returns null for null input or when
        // decryption fails.
        mResult = (
                (pData != null)
                        ? CryptoStandards
                        .getInstance().mDecrypt(
                                decryptAppKey(this.appKey),
                                pData,
                                this.ivLocal, this.salt
                        )
                        : null
        );
        return mResult;
    }

    /**
     * A function to encrypt the App key (the key that encrypts DB values) and the associated Initialization Vector.
     * The App Key has to be an important secret, therefore it will be encrypted by the master key.
     * The master key is a product of the SHA512 hash of pass+salt, which are initialized in the Crypto construct and
     * won't be encrypted.
     *
     * @param pData App key
     * @return the encrypted App Key, a base64 String
     */
    private String encryptAppKey(byte[] pData) {
        // Uses masterKey as the password instead of the app key, with the same ivLocal and salt,
        // so masterKey, ivLocal and salt must already be set; the constructor's call order ensures
        // this.
        byte[] mEncrypted = CryptoStandards.getInstance()
                .mEncrypt(
                        this.masterKey,
                        pData,
                        this.ivLocal,
                        this.salt
                );
        String mResult = CryptoHelper.getInstance()
                .toBase64(mEncrypted);
        return mResult;
    }

    /**
     * A function to decrypt a base64 App key (the key that encrypts DB values).
     * The App Key has to be an important secret, therefore it will be encrypted by the master key.
     * The master key is a product of the SHA512 hash of pass+salt, which are initialized in the Crypto construct and
     * won't be encrypted.
     *
     * @param pData the encrypted App key, a base64 string
     * @return the App Key, a byte array
     */
    private byte[] decryptAppKey(String pData) {
        byte[] mResult;
        // Inverse of encryptAppKey: the result is the 32 raw app key bytes, or null if the stored
        // value does not match masterKey, ivLocal and salt.
        mResult = CryptoStandards.getInstance()
                .mDecrypt(
                        this.masterKey,
                        CryptoHelper.getInstance().fromBase64(pData),
                        this.ivLocal,
                        this.salt
                );
        return mResult;
    }

    /**
     * getInstance returns the static instance of Crypto, it should be used to invoke encryption functions
     * The Crypto class will initialize certain keys and the Initialization Vector, on the first creation of the
     * instance. The rest of usages won't initialize anything, returning the current instance.
     *
     * @param mContext The current context, required to access the settings database
     * @return the static instance of Crypto
     */
    public static Crypto getInstance(Context mContext) {
        // Lazy creation: if the constructor throws, the error is logged, null is returned, and the
        // next call tries again.
        if (crypto == null) {
            try {
                crypto = new Crypto(mContext);
            } catch (Exception e) {
                Log.d("crypto", "couldn't init the crypto lib: " + e.getMessage());
            }
        }

        return crypto;
    }

    @Override
    public void destroy() {
        // Clears only this class's singleton; the CryptoStandards singleton that does the actual
        // ciphering is kept.
        crypto = null;
    }

    /**
     * This constructor will initialize salt, pass, ivLocal and appKey.
     * Salt, pass and ivLocal are random arrays of bytes.
     * The master key is derived from the pass and the salt; the random app key is encrypted with it.
     *
     * @param pContext The current context, required to access the settings database
     */
    private Crypto(Context pContext) throws Exception {
        // The adapter must exist before any set* call, since each one reads or writes settings
        // through it.
        this.mDbHelper = SettingsDbAdapter.initDBAdapter(pContext);
        //Creates and writes the pass and salt to the settings database, this happens only once
        //The pass, and salt cannot be generated any more, otherwise encryption will fail
        setSalt();
        setPass();
        // Must follow setSalt and setPass, since it hashes their values, and must come before
        // setAppKey, whose encryptAppKey needs masterKey.
        setMasterKey();
        //Creates and writes the ivLocal to the settings database, this happens only once
        //The ivLocal cannot be generated any more, otherwise encryption will fail
        setIVLocal();
        //Creates and writes the encrypted random key to the settings database, this happens only once
        //The key cannot be generated any more, otherwise encryption will fail
        setAppKey();
        //Generates a new random server password, it is not stored
        setServerPassword();
    }

    //                                      ----> function Section
    private byte[] generateMasterKey(byte[] pass, byte[] salt) throws Exception {
        // Concatenates pass, then salt: with 16 bytes each, pass fills indices 0-15 and salt fills
        // 16-31 of a 32-byte buffer, which CryptoHelper.sha512Hash turns into the master key.
        byte[] mTemp = new byte[pass.length + salt.length];
        System.arraycopy(pass, 0, mTemp, 0, pass.length);
        System.arraycopy(salt, 0, mTemp, pass.length, salt.length);
        return CryptoHelper.getInstance().sha512Hash(mTemp);
    }

    private byte[] generateSalt(int pSize) {
        return CryptoHelper.getInstance().genRandom(pSize);
    }

    private byte[] generatePass(int pSize) {
        return CryptoHelper.getInstance().genRandom(pSize);
    }

    private byte[] generateIvLocal(int pSize) {
        return CryptoHelper.getInstance().genRandom(pSize);
    }

    private byte[] generateAppKey(int pSize) {
        return CryptoHelper.getInstance().genRandom(pSize);
    }

    private byte[] generateServerPassword() throws Exception {
        return CryptoHelper.getInstance().generateAESKey();
    }
    //                                      <---- function Section
    //                                      ----> set encryption keys

    private void setSalt() {
        byte[] mResult;
        // Exactly one stored row is decoded from Base64; a null cursor or zero rows generates a
        // 16-byte salt, stores its Base64 form and uses it.
        Cursor mCursor = this.mDbHelper.fetchSetting("salt");
        if (mCursor != null && mCursor.getCount() == 1) {
            if (mCursor.moveToFirst()) {
                //The salt exists in the settings database
                String mString = mCursor.getString(
                        mCursor.getColumnIndexOrThrow("settingValue")
                );
                //a random salt is converted to byte array from base64
                mResult = CryptoHelper.getInstance().fromBase64(mString);
                this.salt = mResult;
            }
        } else if (mCursor != null && mCursor.getCount() != 0) {
            this.salt = "".getBytes();
        } else {
            //The salt does not exist in the settings database, generate one
            byte[] mSalt = generateSalt(this.saltSize);
            this.mDbHelper.createSetting("salt", CryptoHelper.getInstance().toBase64(mSalt), null);
            this.salt = mSalt;
        }
    }

    private void setPass() {
        byte[] mResult;
        // Same lookup as setSalt under the name pass; a missing value yields a new 16-byte random
        // pass that is persisted.
        Cursor mCursor = this.mDbHelper.fetchSetting("pass");
        if (mCursor != null && mCursor.getCount() == 1) {
            if (mCursor.moveToFirst()) {
                //The pass exists in the settings database
                String mString = mCursor.getString(
                        mCursor.getColumnIndexOrThrow("settingValue")
                );
                //A random pass is converted to byte array from base64
                mResult = CryptoHelper.getInstance().fromBase64(mString);
                this.pass = mResult;
            }
        } else if (mCursor != null && mCursor.getCount() != 0) {
            this.pass = "".getBytes();
        } else {
            //The pass does not exist in the settings database, generate one
            byte[] mPass = generatePass(this.passSize);
            this.mDbHelper.createSetting("pass", CryptoHelper.getInstance().toBase64(mPass), null);
            this.pass = mPass;
        }
    }

    private void setMasterKey() throws Exception {
        byte[] mResult;
        //Generates the (distributed) master key
        mResult = generateMasterKey(this.pass, this.salt);
        this.masterKey = mResult;
    }

    private void setIVLocal() {
        byte[] mResult;
        // Same lookup under the name ivLocal; a new value is 16 bytes, matching the AES block size
        // that CBC mode requires of the IV.
        Cursor mCursor = this.mDbHelper.fetchSetting("ivLocal");
        if (mCursor != null && mCursor.getCount() == 1) {
            if (mCursor.moveToFirst()) {
                //The ivLocal exists in the settings database
                String mString = mCursor.getString(
                        mCursor.getColumnIndexOrThrow("settingValue")
                );
                //A random ivLocal is converted to byte array from base64
                mResult = CryptoHelper.getInstance().fromBase64(mString);
                this.ivLocal = mResult;
            }
        } else if (mCursor != null && mCursor.getCount() != 0) {
            this.ivLocal = "".getBytes();
        } else {
            //The ivLocal does not exist in the settings database, generate one
            byte[] mIvLocal = generateIvLocal(this.ivLocalSize);
            this.mDbHelper.createSetting("ivLocal", CryptoHelper.getInstance().toBase64(mIvLocal), null);
            this.ivLocal = mIvLocal;
        }
    }

    private void setAppKey() {
        // The stored value is kept as its encrypted Base64 string and decrypted only when it is
        // used.
        Cursor mCursor = this.mDbHelper.fetchSetting("appKey");
        boolean mChecked = (mCursor != null);
        mChecked &= (mCursor.getCount() == 1);
        if (mChecked) {
            if (mCursor.moveToFirst()) {
                //The encrypted store key exists in the settings database
                int mColumnSettingValue = mCursor.getColumnIndexOrThrow("settingValue");

                String mString = mCursor.getString(
                        mColumnSettingValue
                );
                this.appKey = mString;
            }
        } else if (mCursor != null && mCursor.getCount() != 0) {
            this.appKey = "";
        } else {
            // A new 32-byte app key is encrypted under masterKey before storage, so the database
            // never holds it in plain form.
            byte[] mAppKey = generateAppKey(this.appKeySize);
            //store key has to be encrypted
            String mAppKeyEncrypted = encryptAppKey(mAppKey);
            this.mDbHelper.createSetting("appKey", mAppKeyEncrypted, null);
            this.appKey = mAppKeyEncrypted;
        }
    }

    private void setServerPassword() throws Exception {
        this.serverPassword = CryptoHelper.getInstance().toBase64(generateServerPassword());
    }
}
