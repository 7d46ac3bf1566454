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
	
	private Boolean checkPassword(String oldPassword) throws BluePostBoxError {
		Boolean passwordOK = true;
		byte[] encKey = null;
		if (oldPassword != null) {
			iv = oldPassword.getBytes(Charset.forName("UTF-8"));
		}
		macValue = salt;
		salt = null;
		if (macKey == null) {
			initSalt();
		}
		if (plainText == null) {
			initLocalIV();
		}
		if (cipherText == null) {
			loadAppKeyHash();
		}
		deriveMasterKey();
		if (salt != null) {
			String base64Encrypted = SettingsDao.getInstance()
					.getSettingValue("AppKey");
			try {
				encKey = CryptoStandards2.getInstance().aesDecrypt(salt,
						SecurityUtils.fromBase64(base64Encrypted), plainText);
			} catch (BluePostBoxError ex) {
				if (ex.getErrorCode() == ErrorManager
						.getSecurityPasswordMismatchErrorCode()) {
					passwordOK = false;
				}
			}
			if (passwordOK) {
				byte[] digest = SecurityUtils.sha256Hash(encKey);
				passwordOK = Arrays.equals(digest, cipherText);
				if (passwordOK) {
					encryptionKey = encKey;
				}
			}
			if (passwordOK==false)
			{
				salt = macValue;
			}
		} else {
			passwordOK = false;
		}
		return passwordOK;
	}

	private String encryptWithMasterKey(byte[] data) {
		byte[] c = CryptoStandards2.getInstance().aesEncrypt(salt, data,
				plainText);
		return SecurityUtils.toBase64(c);
	}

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
			if (!this.hasSalt()) {
				initSalt();
			}
			if (!this.hasLocalIV()) {
				initLocalIV();
			}
		}
		if (zeroBlock == null) {
			zeroBlock = new byte[CryptoConfig.BLOCK_SIZE];
		}
	}

	private Boolean hasAppKey() {
		return (encryptionKey == null) ? false : true;
	}

	private byte[] decryptAppKey(String base64appKey) {
		byte[] encrypted = SecurityUtils.fromBase64(base64appKey);
		byte[] decrypted = CryptoStandards2.getInstance().aesDecrypt(salt,
				encrypted, plainText);
		return decrypted;
	}

	private Boolean hasMasterKey() {
		return (salt == null) ? false : true;
	}

	private Boolean hasSalt() {
		return (macKey == null) ? false : true;
	}

	private Boolean hasPassword() {
		return (iv == null) ? false : true;
	}

	private Boolean hasLocalIV() {
		return (plainText == null) ? false : true;
	}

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
			this.macKey = SecurityUtils.fromBase64(option);
		} else {
			this.macKey = SecurityUtils.genRandom(ivLength);
			SettingsDao.getInstance()
					.putSetting(
							"Salt",
							SecurityUtils.toBase64(this.macKey));
		}
	}

	private void initLocalIV() {
		String option = SettingsDao.getInstance().getSettingValue(
				"IvLocal");
		if (option != null) {
			this.plainText = SecurityUtils.fromBase64(option);
		} else {
			this.plainText = this.macKey;
			SettingsDao.getInstance().putSetting("IvLocal",
					SecurityUtils.toBase64(this.plainText));
		}
	}

	private void initPassword() throws BluePostBoxError {
		if (this.getPasswordState() == 0) {
			String option = SettingsDao.getInstance().getSettingValue(
					"Pass");
			if (option != null) {
				this.iv = SecurityUtils.fromBase64(option);
			} else {
				this.iv = SecurityUtils.genRandom(CryptoConfig.macKeyLength);
				SettingsDao.getInstance().putSetting(
						"Pass",
						SecurityUtils.toBase64(this.iv));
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
		if ((this.iv!=null)&&(this.macKey) != null) {
			output.write(this.iv, 0, this.iv.length);
			output.write(this.macKey, 0, this.macKey.length);
		}
		try {
			this.salt = SecurityUtils.sha256Hash(output.toByteArray());
		} catch (Exception ex) {
			LoggingUtil.error(logTag, "Exception: " + ex.getMessage());
			this.salt = null;
		}
		this.iv = null;
	}

	private void loadAppKeyHash() {
		String option = SettingsDao.getInstance().getSettingValue(
				"AppKeyHash");
		if (option != null) {
			this.cipherText = SecurityUtils.fromBase64(option);
		} else {
			this.cipherText = null;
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
		iHashBa = this.cipherText;
		if ((sPass != null && iHashBa == null)
				|| (sPass == null && iHashBa == null))
			return 0;
		if (sPass == null && iHashBa != null)
			return 1;
		return -1;
	}

	public void changePassword(String oldPassword, String newPassword)
			throws BluePostBoxError {
		if (this.getPasswordState() == 1) {
			if (this.checkPassword(oldPassword)) {
				getAppKey();
				iv = newPassword.getBytes(Charset.forName("UTF-8"));
				salt = null;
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
	
	public void destroy() {
		destroyParameters();
		instance = null;
	}
	
	public void destroyParameters()
	{
		encryptionKey = null;
		cipherText=null;
		salt=null;
		macKey=null;
		plainText=null;
		zeroBlock=null;
		iv=null;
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
		if (plainText == null) {
			initLocalIV();
		}
		return plainText;
	}

	public byte[] getMasterKey() {
		if (salt == null) {
			this.deriveMasterKey();
		}
		return salt;
	}

	public byte[] getSalt() {
		if (macKey == null) {
			this.initSalt();
		}
		return macKey;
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

	public void setAppPassword() throws BluePostBoxError {
		if (this.getPasswordState() == 1) {
			getAppKey();
			SettingsDao.getInstance().deleteSetting(
					"AppKeyHash");
			SettingsDao.getInstance().deleteSetting(
					"AppKey");
			this.iv = SecurityUtils.genRandom(CryptoConfig.macKeyLength);
			salt = null;
			SettingsDao.getInstance().putSetting(
					"Pass",
					SecurityUtils.toBase64(iv));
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
		if (this.checkPassword(existingPassword)) {
			this.initKeys();
		} else {
			throw BluePostBoxError.securityPasswordMismatchError();
		}
	}

	public void setUserPassword(String newUserPassword)
			throws BluePostBoxError {
		if (this.getPasswordState() == 0) {
			getAppKey();
			iv = newUserPassword.getBytes(Charset.forName("UTF-8"));
			salt = null;
			SettingsDao.getInstance().deleteSetting("Pass");
			SettingsDao.getInstance().deleteSetting("AppKey");
			cipherText = SecurityUtils.sha256Hash(encryptionKey);
			SettingsDao.getInstance().putSetting("AppKeyHash",
					SecurityUtils.toBase64(cipherText));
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
