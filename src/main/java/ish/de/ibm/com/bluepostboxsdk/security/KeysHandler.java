/*
 * Manages per-provider RSA key material: the app's own key pair, kept in AppKeyStore under the
 * provider id, and the provider's public key, read as Base64 from ProviderInfoStore.
 * generateNewAppRSAKey creates and stores a pair only when none is stored, so the getters that
 * read the app pair expect it to have run for that provider first. App keys are handed out either
 * as key objects or as PKCS#1 bytes converted by SecurityUtils, and private keys can be rebuilt
 * from PKCS#8 bytes. One lazily created instance is shared through getInstance.
 */
package ish.de.ibm.com.bluepostboxsdk.security;

import ish.de.ibm.com.bluepostboxsdk.database.AppKeyStore;
import ish.de.ibm.com.bluepostboxsdk.database.ProviderInfoStore;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.security.utils.AppRsaKeyGenerator;
import ish.de.ibm.com.bluepostboxsdk.security.utils.KeyBundle;
import ish.de.ibm.com.bluepostboxsdk.security.utils.SecurityUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public class KeysHandler {

	private static KeysHandler instance=null;

	private KeysHandler(){}

	/**
	 * The bundle carries only the provider's public key; its private slot is null.
	 */
	private KeyBundle buildProviderKey(String provider){
		String providerPublicKey=ProviderInfoStore.getInstance().getPublicKey(provider);
		KeyBundle temp=new KeyBundle(provider,SecurityUtils.publicRSAKeyFromBase64(providerPublicKey),null);
		return temp;
	}

	/**
	 * Passes the bundle to AppKeyStore.updateKeys2, which is the write path used by
	 * updateAppRSAKey.
	 */
	private void removeKey(KeyBundle key){
		AppKeyStore.getInstance().updateKeys2(key);
	}

	private void saveKey(String provider, KeyBundle key) throws BluePostBoxError{
		AppKeyStore.getInstance().insertKeys(key);
	}

	private KeyBundle loadKey(String provider) throws BluePostBoxError{
		KeyBundle key= AppKeyStore.getInstance().getKeysForProvider(provider);
		return key;
	}

	public static KeysHandler getInstance(){
		if(instance==null)
			instance=new KeysHandler();
		return instance;
	}

	/**
	 * An existing stored pair is kept, so repeated calls never rotate the key; only a missing
	 * entry leads to generation and insertion.
	 */
	public void generateNewAppRSAKey(String provider) throws BluePostBoxError{
		KeyBundle keys= loadKey(provider);
		if(keys==null){
			KeyPair pair = AppRsaKeyGenerator.generateAppKeyPair();
			keys=new KeyBundle(provider,(RSAPublicKey)pair.getPublic(),(RSAPrivateKey)pair.getPrivate());

			saveKey(provider,keys);
		}
	}

	/**
	 * Re-encodes the stored private key from the Java PKCS#8 form to PKCS#1 bytes and relies on a
	 * bundle already existing for the provider.
	 */
	public byte[] getAppPKCS1PrivateKey(String provider) throws BluePostBoxError {
		KeyBundle keys= loadKey(provider);
		RSAPrivateKey pkcs8Key = keys.getPrivateKey();
		byte[] pkcs1Key = SecurityUtils.convertPrivateKeyPKCS8ToPKCS1(pkcs8Key);
		return pkcs1Key;
	}

	public RSAPrivateKey getAppPrivateKey(String provider) throws BluePostBoxError{
		return loadKey(provider).getPrivateKey();
	}

	public byte[] getAppPublicKey(String provider) throws BluePostBoxError {
		KeyBundle keys= loadKey(provider);
		RSAPublicKey pkcs8Key = keys.getPublicKey();
		byte[] pkcs1Key = SecurityUtils.convertPublicKeyPKCS8ToPKCS1(pkcs8Key);
		return pkcs1Key;
	}

	public RSAPublicKey getProviderPublicKey(String provider){
		KeyBundle keys= buildProviderKey(provider);
		return keys.getPublicKey();
	}

	/**
	 * Parses PKCS#8 DER bytes such as those from privateKeyToByte; on a malformed spec or missing
	 * RSA support it logs and returns null instead of throwing, so callers must check the result.
	 */
	public RSAPrivateKey privateKeyFromByte(byte[] pkcs8PrivAppK){
		RSAPrivateKey priv=null;
		try {
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(pkcs8PrivAppK);
			priv = (RSAPrivateKey)
					KeyFactory.getInstance("RSA").generatePrivate(pkcs8KeySpec);
		} catch (InvalidKeySpecException|NoSuchAlgorithmException e) {
			LoggingUtil.error("KEYS_HANDLER", "Exception: " + e.getMessage());
		}
		return priv;
	}

	public byte[] privateKeyToByte(RSAPrivateKey privAppKey){
		return privAppKey.getEncoded();
	}

	/**
	 * Builds a bundle from the given keys and hands it to the store's update path without first
	 * looking at what is stored.
	 */
	public void updateAppRSAKey(String providerId, RSAPublicKey publicKey, RSAPrivateKey privateKey){
		KeyBundle keys= new KeyBundle(providerId, publicKey, privateKey);
		this.removeKey(keys);
	}
}
