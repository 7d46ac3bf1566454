/*
 * Provides the SDK with one facade for encryption: every method delegates the cipher work to
 * CryptoStandards2 and gets keys and IVs from the SecurityParametersHandler singleton, adding only
 * Base64 and charset conversion around it. There are three families: AES with the local app key
 * and the stored local IV, AES with a caller-supplied provider key and the handler's zero-filled
 * server IV, and RSA with keys passed in. Creating the single instance initializes the security
 * parameters, so the first getInstance call may read or write stored settings. destroy tears down
 * the handler, the cipher helper and the settings DAO, then clears the instance so the next
 * getInstance starts over.
 */
package ish.de.ibm.com.bluepostboxsdk.security;

import ish.de.ibm.com.bluepostboxsdk.database.SettingsDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.security.utils.CryptoStandards2;
import ish.de.ibm.com.bluepostboxsdk.security.utils.SecurityParametersHandler;
import ish.de.ibm.com.bluepostboxsdk.security.utils.SecurityUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.nio.charset.Charset;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Main class of the SDK Security
 *
 */
public class SecurityCore {

	/**
	 * destroy sets this back to null, so a later getInstance rebuilds the facade and reruns the
	 * parameter setup.
	 */
	private static SecurityCore instance=null;
	private static final String logTag = SecurityCore.class.getName();

	/**
	 * Initialization errors, such as a user password being required before the app key can be
	 * unlocked, are logged and swallowed, so construction goes on and the app key is obtained
	 * later, for example after setPasswordForLogin.
	 */
	private SecurityCore() {
		try {
			SecurityParametersHandler.getInstance().initSecurityParameters();
		} catch (BluePostBoxError e) {
			LoggingUtil.error(logTag, "Exception: " + e.getMessage());
		}
	}

	public static SecurityCore getInstance() {
		if (instance == null) {
			instance = new SecurityCore();
		}
		return instance;
	}

	/**
	 * Decrypts a AES encoded byte array given as a Base64 string with the current application key.
	 * @param base64Encrypted a base64 string of the byte array that shall be decrypted
	 * @return a byte array which contains the decrypted data
	 * @throws BluePostBoxError when something goes wrong during decryption
	 */
	public byte[] byteDecrypt(String base64Encrypted) throws BluePostBoxError {
		// The Base64 text is decoded first; the AES step uses the same app key and local IV as
		// byteEncrypt and stringEncrypt, so their output round-trips here.
		byte[] encrypted = SecurityUtils.fromBase64(base64Encrypted);
		byte[] decrypted = CryptoStandards2.getInstance().aesDecrypt(
				SecurityParametersHandler.getInstance().getAppKey(), encrypted,
				SecurityParametersHandler.getInstance().getLocalIV());
		return decrypted;
	}

	/**
	 * Decrypts a AES encoded byte array with the given provider key.
	 * @param providerKey key that shall be used for decryption
	 * @param encrypted a byte array that shall be decrypted
	 * @return a byte array which contains the decrypted data
	 */
	public byte[] byteDecryptForServer(byte[] providerKey,
									   byte[] encrypted) {
		// The server IV is the handler's zero-filled block of BLOCK_SIZE bytes, the same one
		// byteEncryptForServer uses, so the two round-trip when given the same provider key.
		byte[] decrypted = CryptoStandards2.getInstance().aesDecrypt(
				providerKey, encrypted,
				SecurityParametersHandler.getInstance().getIVServer());
		return decrypted;
	}

	/**
	 * Decrypts a AES encoded byte array with the current application key.
	 * @param bytesEncrypted a byte array that shall be decrypted
	 * @return a byte array which contains the decrypted data
	 * @throws BluePostBoxError when something goes wrong during decryption
	 */
	public byte[] byteDecryptFromBytes(byte[] bytesEncrypted)
			throws BluePostBoxError {
		// Byte-in counterpart of byteDecrypt that skips Base64 and matches the output of
		// byteEncryptToBytes.
		byte[] bytesDecrypted = CryptoStandards2.getInstance().aesDecrypt(
				SecurityParametersHandler.getInstance().getAppKey(),
				bytesEncrypted,
				SecurityParametersHandler.getInstance().getLocalIV());
		return bytesDecrypted;
	}

	/**
	 * Decrypts a RSA encoded byte array given as a Base64 string with the given private key.
	 * @param encrypted a base64 string of the byte array that shall be decrypted
	 * @param rsaPrivKey the rsa private key that shall be used for decryption
	 * @return a byte array which contains the decrypted data
	 */
	public byte[] byteDecryptRSA(String encrypted,
								 RSAPrivateKey rsaPrivKey) {
		// The caller's Base64 text is decoded here; the RSA step undoes byteEncryptRSA or
		// stringEncryptRSA when given the matching private key.
		byte[] cipherText = SecurityUtils.fromBase64(encrypted);
		byte[] plainText = CryptoStandards2.getInstance().rsaDecrypt(rsaPrivKey, cipherText);
		return plainText;
	}

	/**
	 * Encrypts a byte array with the current application key.
	 * @param plain a byte array that shall be encrypted
	 * @return a base64 string representation of the cipher text
	 * @throws BluePostBoxError when something goes wrong during encryption
	 */
	public String byteEncrypt(byte[] plain) throws BluePostBoxError {
		// The app key is read through getAppKey, which runs the handler's key setup first, so this
		// can throw while a user password is set but not yet entered.
		byte[] encrypted = CryptoStandards2.getInstance().aesEncrypt(
				SecurityParametersHandler.getInstance().getAppKey(), plain,
				SecurityParametersHandler.getInstance().getLocalIV());
		return SecurityUtils.toBase64(encrypted);
	}

	/**
	 * Encrypts a byte array with a given provider key.
	 * @param providerKey a key that shall be used for encryption
	 * @param plain a byte array that shall be encrypted
	 * @return a base64 string representation of the cipher text
	 */
	public String byteEncryptForServer(byte[] providerKey, byte[] plain) {
		// Returns Base64 text, while byteDecryptForServer takes raw bytes, so the caller must
		// decode in between.
		byte[] encrypted = CryptoStandards2.getInstance().aesEncrypt(providerKey,
				plain, SecurityParametersHandler.getInstance().getIVServer());
		return SecurityUtils.toBase64(encrypted);
	}

	/**
	 * Encrypts a byte array with a given RSA key.
	 * @param plain a byte array that shall be encrypted
	 * @param rsaPubKey a RSA key that shall be used for encryption
	 * @return a base64 string representation of the cipher text
	 */
	public String byteEncryptRSA(byte[] plain, RSAPublicKey rsaPubKey) {
		byte[] cipherText = CryptoStandards2.getInstance().rsaEncrypt(rsaPubKey, plain);
		return SecurityUtils.toBase64(cipherText);
	}

	/**
	 * Encrypts a byte array with the current application key. Compared to the version above it returns a byte array.
	 * @param plain a byte array that shall be encrypted
	 * @return a byte array which contains the cipher text
	 * @throws BluePostBoxError when something goes wrong during encryption
	 */
	public byte[] byteEncryptToBytes(byte[] plain) throws BluePostBoxError {
		byte[] bytesEncrypted = CryptoStandards2.getInstance().aesEncrypt(
				SecurityParametersHandler.getInstance().getAppKey(), plain,
				SecurityParametersHandler.getInstance().getLocalIV());
		return bytesEncrypted;
	}

	/**
	 * Function for changing the user password.
	 * @param oldPassword original user password
	 * @param newPassword new user password
	 * @throws BluePostBoxError when anything goes wrong e.g. the old password is not matching
	 */
	public void changeUserPassword(String oldPassword, String newPassword)
			throws BluePostBoxError {
		SecurityParametersHandler.getInstance().changePassword(
				oldPassword, newPassword);
	}

	/**
	 * Releases the security parameters and resets the singleton.
	 */
	public void destroy() {
		// getInstanceWithoutInit is checked first because getInstance would construct a fresh
		// handler, and run its setup, only to destroy it.
		if (SecurityParametersHandler.getInstanceWithoutInit()!=null){
			SecurityParametersHandler.getInstance().destroy();
		}
		// The two other singletons the facade relies on are reset before its own instance is
		// cleared.
		CryptoStandards2.getInstance().destroy2();
		SettingsDao.getInstance().resetInstance();
		LoggingUtil.info(logTag, "SecurityCore .destroy() called");
		instance = null;
	}

	public byte[] getAppKey() throws BluePostBoxError {
		return SecurityParametersHandler.getInstance().getAppKey();
	}

	/**
	 * When no master key is held, the handler derives one on demand from the held password and
	 * salt.
	 */
	public byte[] getMasterKey() {
		return SecurityParametersHandler.getInstance().getMasterKey();
	}

	public byte[] getSalt() {
		return SecurityParametersHandler.getInstance().getSalt();
	}

	/**
	 * True only when the settings hold AppKeyHash and no Pass entry, which is the state where a
	 * user password locks the app key.
	 */
	public boolean isUserPasswordSet() {
		return SecurityParametersHandler.getInstance().isUserPasswordSet();
	}

	/**
	 * Encrypts the given RAW data, taken as ISO-8859-1 bytes, with the given RSA key.
	 * @param plain RAW data that shall be encrypted
	 * @param rsaPubKey RSA key to encrypt the given data
	 * @return base64 String of the encrypted data
	 */
	public String registrationDataStringEncryptRSA(String plain,
												   RSAPublicKey rsaPubKey) {
		// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so a 10-char string gives
		// 10 plaintext bytes; unlike stringEncryptRSA, no multi-byte UTF-8 sequences are produced.
		byte[] cipherText = CryptoStandards2.getInstance().rsaEncrypt(rsaPubKey,
				plain.getBytes(Charset.forName("ISO-8859-1")));
		return SecurityUtils.toBase64(cipherText);
	}

	/**
	 * Requires the current user password; on success the app key is re-protected by a fresh random
	 * app password, and the user password no longer unlocks it.
	 */
	public void removeUserPassword(String oldUserPass)
			throws BluePostBoxError {
		SecurityParametersHandler.getInstance().removeUserPassword(
				oldUserPass);
	}

	/**
	 * Unlocks the app key with an existing user password; throws a password-mismatch error when
	 * the password does not decrypt the stored key to one matching the stored hash.
	 */
	public void setPasswordForLogin(String password) throws BluePostBoxError {
		SecurityParametersHandler.getInstance().setPasswordForLogin(password);
	}

	/**
	 * Only allowed while no user password is set; the existing app key is kept and re-encrypted
	 * under the new password, so data encrypted earlier stays readable.
	 */
	public void setUserPassword(String userPassword)
			throws BluePostBoxError {
		SecurityParametersHandler.getInstance().setUserPassword(
				userPassword);
	}

	/**
	 * Decrypts AES encoded String with the current application key given as a Base64 encoded string.
	 * @param encrypted base64 String of encoded data
	 * @return String of the decrypted data
	 * @throws BluePostBoxError when anything goes wrong
	 */
	public String stringDecrypt(String encrypted) throws BluePostBoxError {
		byte[] cipherText = SecurityUtils.fromBase64(encrypted);
		byte[] plainText = CryptoStandards2.getInstance().aesDecrypt(
				SecurityParametersHandler.getInstance().getAppKey(),
				cipherText,
				SecurityParametersHandler.getInstance().getLocalIV());
		return new String(plainText);
	}

	/**
	 * Decrypts RSA encoded string with the given RSA key.
	 * @param base64Encrypted Base64 String of encoded data
	 * @param rsaPrivKey RSA key that shall be used for decryption
	 * @return String with decrypted data
	 */
	public String stringDecryptRSA(String base64Encrypted,
								   RSAPrivateKey rsaPrivKey) {
		byte[] cipherText = SecurityUtils.fromBase64(base64Encrypted);
		byte[] plainText = CryptoStandards2.getInstance().rsaDecrypt(
				rsaPrivKey, cipherText);
		return new String(plainText);
	}

	/**
	 * Encrypts clear text with the current application key using AES.
	 * @param plain text that shall be encrypted
	 * @return encrypted string
	 * @throws BluePostBoxError when anything goes wrong
	 */
	public String stringEncrypt(String plain) throws BluePostBoxError {
		// Text is encoded as UTF-8 before AES, so a character such as é contributes two plaintext
		// bytes.
		byte[] plainText = plain.getBytes(Charset.forName("UTF-8"));
		byte[] cipherText = CryptoStandards2.getInstance().aesEncrypt(
				SecurityParametersHandler.getInstance().getAppKey(),
				plainText,
				SecurityParametersHandler.getInstance().getLocalIV());
		return SecurityUtils.toBase64(cipherText);
	}

	/**
	 * Encrypts clear text with a public RSA key.
	 * @param plain text that shall be encrypted
	 * @param rsaPubKey RSA public key that shall be used for encryption
	 * @return encrypted string
	 */
	public String stringEncryptRSA(String plain,
								   RSAPublicKey rsaPubKey) {
		// The UTF-8 bytes go straight into one RSA encryption, so the plaintext length is bounded
		// by what CryptoStandards2 accepts for the key size.
		byte[] plainText = plain.getBytes(Charset.forName("UTF-8"));
		byte[] cipherText = CryptoStandards2.getInstance().rsaEncrypt(
				rsaPubKey, plainText);
		return SecurityUtils.toBase64(cipherText);
	}
}
