/*
 * Maintains a key hierarchy persisted through SettingsDao. A password, either a random app
 * password stored as Pass or a user-supplied one that is not stored, is concatenated with a salt
 * and hashed with SHA-256 into the master key, which AES-encrypts the random app key stored as
 * AppKey. When a user password is set, a SHA-256 hash of the app key is stored as AppKeyHash, so a
 * candidate password is checked by decrypting AppKey and comparing hashes. Which of Pass and
 * AppKeyHash exist gives the password state that gates the password-changing methods. The key
 * fields are inherited from CryptoConfig, filled lazily and cleared by destroyParameters.
 */
package ish.de.ibm.com.bluepostboxsdk.security.utils;

import ish.de.ibm.com.bluepostboxsdk.database.SettingsDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Handler class for security parameters
 */
public class SecurityParametersHandler extends CryptoConfig {

	private static SecurityParametersHandler instance;
	private static final String logTag = SecurityParametersHandler.class.getName();
	@SuppressWarnings("unused")
    private Listener listener;

	private SecurityParametersHandler() {
        super();
    }
	
	/**
	 * Saves the held master key, derives a new one from the candidate and decrypts the stored
	 * AppKey with it. Success requires SHA-256 of the result to equal appKeyHash, and only then is
	 * it adopted as the app key; otherwise the previous master key is restored, so a wrong guess
	 * leaves the unlocked state intact. A null argument derives from whatever password is already
	 * held.
	 */
	private Boolean checkPassword(String oldPassword) throws BluePostBoxError {
		Boolean passwordOK = true;
		byte[] encKey = null;
		if (oldPassword != null) {
			password = oldPassword.getBytes(Charset.forName("UTF-8"));
		}
		previousMasterKey = masterKey;
		masterKey = null;
		if (salt == null) {
			initSalt();
		}
		if (localIV == null) {
			initLocalIV();
		}
		if (appKeyHash == null) {
			loadAppKeyHash();
		}
		deriveMasterKey();
		if (masterKey != null) {
			String base64Encrypted = SettingsDao.getInstance()
					.getSettingValue("AppKey");
			try {
				encKey = CryptoStandards2.getInstance().aesDecrypt(masterKey,
						SecurityUtils.fromBase64(base64Encrypted), localIV);
			} catch (BluePostBoxError ex) {
				// A password-mismatch error from AES decryption is turned into a false result
				// instead of being thrown.
				if (ex.getErrorCode() == ErrorManager
						.getSecurityPasswordMismatchErrorCode()) {
					passwordOK = false;
				}
			}
			if (passwordOK) {
				byte[] digest = SecurityUtils.sha256Hash(encKey);
				passwordOK = Arrays.equals(digest, appKeyHash);
				if (passwordOK) {
					encryptionKey = encKey;
				}
			}
			if (passwordOK==false)
			{
				masterKey = previousMasterKey;
			}
		} else {
			passwordOK = false;
		}
		return passwordOK;
	}

	private String encryptWithMasterKey(byte[] data) {
		byte[] c = CryptoStandards2.getInstance().aesEncrypt(masterKey, data,
				localIV);
		return SecurityUtils.toBase64(c);
	}

	/**
	 * Leads to a state where encryptionKey is set. With a master key it loads or creates the app
	 * key directly; otherwise it first fills in a missing salt, local IV and password, derives the
	 * master key, then loads or creates the app key. Salt comes before the IV because a new local
	 * IV copies the salt, and password setup throws while a user password is set, which leaves the
	 * app key locked until setPasswordForLogin.
	 */
	private synchronized void initKeys() throws BluePostBoxError {
		if (!this.hasAppKey()) {
			if (!this.hasMasterKey()) {
				if (this.hasSalt() && this.hasPassword()) {
					if (!this.hasMasterKey()) {
						deriveMasterKey();
					}
					if (!this.hasAppKey()) {
						generateAppKey();
					}
				} else {
					if (!this.hasSalt()) {
						initSalt();
					}
					if (!this.hasLocalIV()) {
						initLocalIV();
					}
					if (!this.hasPassword()) {
						initPassword();
					}
					if (!this.hasMasterKey()) {
						deriveMasterKey();
					}
					if (!this.hasAppKey()) {
						generateAppKey();
					}
				}
			} else {
				generateAppKey();
			}
			// Runs after the app-key step too, so salt and IV are present even in branches that
			// skipped them.
			if (!this.hasSalt()) {
				initSalt();
			}
			if (!this.hasLocalIV()) {
				initLocalIV();
			}
		}
		// zeroBlock is the server IV, and a new Java byte array is all zeros.
		if (zeroBlock == null) {
			zeroBlock = new byte[CryptoConfig.BLOCK_SIZE];
		}
	}

	private Boolean hasAppKey() {
		return (encryptionKey == null) ? false : true;
	}

	private byte[] decryptAppKey(String base64appKey) {
		byte[] encrypted = SecurityUtils.fromBase64(base64appKey);
		byte[] decrypted = CryptoStandards2.getInstance().aesDecrypt(masterKey,
				encrypted, localIV);
		return decrypted;
	}

	private Boolean hasMasterKey() {
		return (masterKey == null) ? false : true;
	}

	private Boolean hasSalt() {
		return (salt == null) ? false : true;
	}

	private Boolean hasPassword() {
		return (password == null) ? false : true;
	}

	private Boolean hasLocalIV() {
		return (localIV == null) ? false : true;
	}

	/**
	 * An existing AppKey is decrypted with the current master key and local IV; otherwise
	 * keyLength random bytes become the app key and are stored encrypted, so the key is created
	 * once per store.
	 */
	private void generateAppKey() {
		String option = SettingsDao.getInstance().getSettingValue(
				"AppKey");
		if (option != null) {
			encryptionKey = decryptAppKey(option);
		} else {
			encryptionKey = SecurityUtils.genRandom(keyLength);
			String base64appKey = encryptWithMasterKey(encryptionKey);
			SettingsDao.getInstance().putSetting(
					"AppKey", base64appKey);
		}
	}

	public static SecurityParametersHandler getInstance() {
		if (instance == null) {
			instance = new SecurityParametersHandler();
		}
		return instance;
	}

	public static SecurityParametersHandler getInstanceWithoutInit() {
		return instance;
	}

	private void initSalt() {
		String option = SettingsDao.getInstance().getSettingValue(
				"Salt");
		if (option != null) {
			this.salt = SecurityUtils.fromBase64(option);
		} else {
			// The new salt is sized by ivLength and stored as Base64, so later derivations reuse
			// the same value.
			this.salt = SecurityUtils.genRandom(ivLength);
			SettingsDao.getInstance()
					.putSetting(
							"Salt",
							SecurityUtils.toBase64(this.salt));
		}
	}

	private void initLocalIV() {
		String option = SettingsDao.getInstance().getSettingValue(
				"IvLocal");
		if (option != null) {
			this.localIV = SecurityUtils.fromBase64(option);
		} else {
			// A freshly created IV is the salt itself, so both settings hold the same bytes when
			// created together.
			this.localIV = this.salt;
			SettingsDao.getInstance().putSetting("IvLocal",
					SecurityUtils.toBase64(this.localIV));
		}
	}

	private void initPassword() throws BluePostBoxError {
		// In state 0 the stored random Pass is reused, or macKeyLength random bytes are created
		// and persisted. State 1 needs the password from the user and throws; state -1 only logs.
		if (this.getPasswordState() == 0) {
			String option = SettingsDao.getInstance().getSettingValue(
					"Pass");
			if (option != null) {
				this.password = SecurityUtils.fromBase64(option);
			} else {
				this.password = SecurityUtils.genRandom(CryptoConfig.macKeyLength);
				SettingsDao.getInstance().putSetting(
						"Pass",
						SecurityUtils.toBase64(this.password));
			}
		} else {
			if (this.getPasswordState() == 1) {
				throw BluePostBoxError.securityPasswordRequiredError();
			} else {
				LoggingUtil.error(logTag, "There was an error in Password Management System");
			}
		}
	}

	private void deriveMasterKey() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The master key is SHA-256 of the password bytes followed by the salt bytes; for example,
		// 32 password bytes and 16 salt bytes give a 48-byte input and a 32-byte key.
		if ((this.password!=null)&&(this.salt) != null) {
			output.write(this.password, 0, this.password.length);
			output.write(this.salt, 0, this.salt.length);
		}
		try {
			this.masterKey = SecurityUtils.sha256Hash(output.toByteArray());
		} catch (Exception ex) {
			LoggingUtil.error(logTag, "Exception: " + ex.getMessage());
			this.masterKey = null;
		}
		// The password is cleared after every derivation, so hasPassword is false afterwards; this
		// is why setAppPassword writes Pass before deriving.
		this.password = null;
	}

	private void loadAppKeyHash() {
		String option = SettingsDao.getInstance().getSettingValue(
				"AppKeyHash");
		if (option != null) {
			this.appKeyHash = SecurityUtils.fromBase64(option);
		} else {
			this.appKeyHash = null;
		}
	}

	private void initIVServer() {
		zeroBlock = new byte[CryptoConfig.BLOCK_SIZE];
	}

	/**
	 * @return 0 if no user password is set, 1 if a user password is set, -1 if the stored state is inconsistent
	 */
	private int getPasswordState() {
		String sPass = null;
		byte[] iHashBa = null;
		sPass = SettingsDao.getInstance().getSettingValue(
				"Pass");
		loadAppKeyHash();
		iHashBa = this.appKeyHash;
		// Pass without AppKeyHash, or neither, is state 0; AppKeyHash without Pass is state 1;
		// both present is -1. Each call reloads appKeyHash from the store, overwriting the field.
		if ((sPass != null && iHashBa == null)
				|| (sPass == null && iHashBa == null))
			return 0;
		if (sPass == null && iHashBa != null)
			return 1;
		return -1;
	}

	public void changePassword(String oldPassword, String newPassword)
			throws BluePostBoxError {
		// The user password must verify first. getAppKey then ensures encryptionKey is loaded, and
		// the same app key is re-encrypted under a master key from the new password, so AppKeyHash
		// stays valid unchanged.
		if (this.getPasswordState() == 1) {
			if (this.checkPassword(oldPassword)) {
				getAppKey();
				password = newPassword.getBytes(Charset.forName("UTF-8"));
				masterKey = null;
				deriveMasterKey();
				SettingsDao.getInstance().deleteSetting(
						"AppKey");
				SettingsDao.getInstance().putSetting(
						"AppKey",
						encryptWithMasterKey(encryptionKey));
			} else {
				throw BluePostBoxError.securityPasswordMismatchError();
			}
		} else {
			if (getPasswordState() == 0) {
				throw BluePostBoxError.securityUserPasswordNotSet();
			} else {
				throw BluePostBoxError.internatError();
			}
		}
	}
	
	/**
	 * Clears the fields and the singleton, so the next getInstance starts empty and reloads
	 * everything from the settings.
	 */
	public void destroy() {
		destroyParameters();
		instance = null;
	}
	
	public void destroyParameters()
	{
		encryptionKey = null;
		appKeyHash=null;
		masterKey=null;
		salt=null;
		localIV=null;
		zeroBlock=null;
		password=null;
		LoggingUtil.info(logTag, "SecurityParametersHandlerz .destroy() called");
	}
	
	@Override
	protected void finalize() throws Throwable {
	  try {
	    LoggingUtil.info("Learning about GC", "My Object has been GC'd." + this);
	  } finally {
	    super.finalize();
	  }
	}
	
	/**
	 * Runs initKeys on every call; once encryptionKey is set, that only ensures zeroBlock exists.
	 */
	public byte[] getAppKey() throws BluePostBoxError {
		 this.initKeys();
		 return encryptionKey;
	}

	public byte[] getIVServer() {
		if (zeroBlock == null) {
			initIVServer();
		}
		return zeroBlock;
	}

	public byte[] getLocalIV() {
		if (localIV == null) {
			initLocalIV();
		}
		return localIV;
	}

	public byte[] getMasterKey() {
		if (masterKey == null) {
			this.deriveMasterKey();
		}
		return masterKey;
	}

	public byte[] getSalt() {
		if (salt == null) {
			this.initSalt();
		}
		return salt;
	}

	public void initSecurityParameters() throws BluePostBoxError {
		initKeys();
	}

	public boolean isUserPasswordSet() {
		return (getPasswordState() == 1);
	}

	public void removeUserPassword(String oldUserPass)
			throws BluePostBoxError {
		if (this.getPasswordState() == 1) {
			if (this.checkPassword(oldUserPass)) {
				setAppPassword();
			} else {
				throw BluePostBoxError.securityPasswordMismatchError();
			}
		} else {
			if (this.getPasswordState() == 0) {
				throw BluePostBoxError.securityUserPasswordNotSet();
			} else {
				throw BluePostBoxError.internatError();
			}
		}
	}

	/**
	 * Returns from user-password mode to app-password mode: AppKeyHash and AppKey are deleted, a
	 * random macKeyLength password is stored as Pass, and the unchanged app key is re-encrypted.
	 * Removing AppKeyHash while writing Pass moves the state from 1 to 0.
	 */
	public void setAppPassword() throws BluePostBoxError {
		if (this.getPasswordState() == 1) {
			getAppKey();
			SettingsDao.getInstance().deleteSetting(
					"AppKeyHash");
			SettingsDao.getInstance().deleteSetting(
					"AppKey");
			this.password = SecurityUtils.genRandom(CryptoConfig.macKeyLength);
			masterKey = null;
			SettingsDao.getInstance().putSetting(
					"Pass",
					SecurityUtils.toBase64(password));
			deriveMasterKey();
			SettingsDao.getInstance().putSetting(
					"AppKey",
					encryptWithMasterKey(encryptionKey));
		} else {
			throw BluePostBoxError.securityUserPasswordNotSet();
		}
	}

	public void setInterface(Listener listener) {
		this.listener = listener;
	}

	public void setPasswordForLogin(String existingPassword)
			throws BluePostBoxError {
		// On success checkPassword has already set encryptionKey, so initKeys only completes the
		// remaining parameters.
		if (this.checkPassword(existingPassword)) {
			this.initKeys();
		} else {
			throw BluePostBoxError.securityPasswordMismatchError();
		}
	}

	public void setUserPassword(String newUserPassword)
			throws BluePostBoxError {
		// Allowed from state 0 only. The app key is first unlocked under the app password; then
		// deleting Pass and writing AppKeyHash moves the state to 1, and the app key is
		// re-encrypted under a master key derived from the user password.
		if (this.getPasswordState() == 0) {
			getAppKey();
			password = newUserPassword.getBytes(Charset.forName("UTF-8"));
			masterKey = null;
			SettingsDao.getInstance().deleteSetting("Pass");
			SettingsDao.getInstance().deleteSetting("AppKey");
			appKeyHash = SecurityUtils.sha256Hash(encryptionKey);
			SettingsDao.getInstance().putSetting("AppKeyHash",
					SecurityUtils.toBase64(appKeyHash));
			deriveMasterKey();
			SettingsDao.getInstance().putSetting("AppKey",
					encryptWithMasterKey(encryptionKey));
		} else {
			throw BluePostBoxError.securityUserPasswordAlreadySetError();
		}

	}

	public interface Listener {
	}
}
