package ish.de.ibm.com.bluepostboxsdk.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class Provider implements Cloneable {

	private static final String TAG = Provider.class.getName();
	
	@SerializedName("displayName")
	private String displayName;
	
	@SerializedName("encryptedMasterKey")
	private boolean encryptedMasterKey;
	
	@SerializedName("fullName")
	private String fullName;
	
	@SerializedName("icon")
	private String iconAsB64;
	
	/**
	 * Set only through setIconAsByte; the JSON "icon" value goes into iconAsB64 instead.
	 */
	private byte[] iconAsByte;
	
	private boolean isDefault;

	@SerializedName("providerID")
	private String providerID;
	
	@SerializedName("requiresTwoStep")
	
	private boolean requiresTwoStep;
	 
	@SerializedName("supportedCountries")
	private String[] supportedCountries;
	
	@SerializedName("supportedLanguages")
	private String[] supportedLanguages;
	
	@SerializedName("type")
	private int type;
	

	
	/**
	 * Shallow copy: the copy shares the supportedCountries, supportedLanguages and iconAsByte
	 * arrays with the original.
	 */
	@Override
	public Provider clone() {
		Provider clonedObject = null;
		try {
			// Provider implements Cloneable, so this catch is never reached and the result is
			// never null here.
			clonedObject = (Provider) super.clone();
		} catch (CloneNotSupportedException e) {
			LoggingUtil.error(TAG, " .clone() not suported exception");
		}

		return clonedObject;
	}
	
	
	public void decodeIcon() {
		
	}

	/**
	 * @return display name of the Provider
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return encrypted master key
	 */
	public boolean getEncryptedMasterKey() {
		return encryptedMasterKey;
	}
	
	
	/**
	 * @return full name of the provider
	 */
	public String getFullName() {
		return fullName;
	}

	public Bitmap getIconAsBitmap() {
		return null;
	}

	/**
	 * @return an array of bytes describing the provider logo
	 */
	public byte[] getIconAsByte() {
		return iconAsByte;
	}
	
	/**
	 * @return provider icon in Base64 String
	 */
	public String getIconB64() {
		return iconAsB64;
	}

	/**
	 * @return true if the Posbox is marked as default
	 */
	public boolean getIsDefault() {
		return isDefault;
	}

	/**
	 * @return provider's ID
	 */
	public String getProviderID() {
		return providerID;
	}
	
	/**
	 * @return whether 2-Step registration is required
	 */
	public boolean getRequiresTwoStep() {
		return requiresTwoStep;
	}
	
	/**
	 * @return array of supported Countries
	 */
	public String[] getSupportedCountries() {
		return supportedCountries;
	}
	
	/**
	 * @return array of supported countries as bytes
	 */
	public byte[] getSupportedCountriesAsByteArray() {
	
		// The array is passed as stored, so it is null when the JSON had no "supportedCountries"
		// key.
		return StrUtils.serializeStringArrayAsUtf8(supportedCountries);
	}
	
	/**
	 * @return array of supported languages codes
	 */
	public String[] getSupportedLanguages() {
		return supportedLanguages;
	}
	
	/**
	 * @return array of supported languages as bytes
	 */
	public byte[] getSupportedLanguagesAsByteArray() {
		return StrUtils.serializeStringArrayAsUtf8(supportedLanguages);
	}
	/**
	 * @return provider type
	 */
	public int getType() {
		return type;
	}
	

	/**
	 * @param displayName display name of the Provider
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * @param encryptedMasterKey encripted master key
	 */
	public void setEncryptedMasterKey(boolean encryptedMasterKey) {
		this.encryptedMasterKey = encryptedMasterKey;
	}
	
	/**
	 * @param fullName full name of the provider
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * @param iconAsB64 an array of bytes describing the provider logo
	 */
	public void setIconAsByte(byte[] iconAsB64) {
		// Stores into iconAsByte; iconAsB64 is left unchanged despite the parameter name.
		this.iconAsByte = iconAsB64;
	}
	
	/**
	 * @param isDefault is this the default provider
	 */
	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * set provider id
	 * @param providerID
	 */
	public void setProviderID(String providerID) {
		this.providerID = providerID;
	}
	

	/**
	 * @param requiresTwoStep the requires 2 step to set
	 */
	public void setRequiresTwoStep(boolean requiresTwoStep) {
		this.requiresTwoStep = requiresTwoStep;
	}
	

	/**
	 * @param supportedCountries the supported countries to set
	 */
	public void setSupportedCountries(String[] supportedCountries) {
		this.supportedCountries = supportedCountries;
	}

	/**
	 * @param supportedLanguages the supported languages to set
	 */
	public void setSupportedLanguages(String[] supportedLanguages) {
		this.supportedLanguages = supportedLanguages;
	}
	
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

}
