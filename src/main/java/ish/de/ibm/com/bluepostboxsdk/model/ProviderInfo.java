/*
 * Extends the provider summary with the details returned for a single provider: a default
 * expiration period, a public key and its URL, and a registration template. Gson fills the fields
 * from the JSON keys named in the annotations, so the key "publicKeyURL" lands in publicKeyUrl. A
 * byte-array getter and setter let the template be stored and rebuilt as a serialized blob.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.utils.SerializationUtils;

public class ProviderInfo extends Provider {

	private static final String TAG = ProviderInfo.class.getName();
	@SerializedName("defaultExpirationPeriod")
	private int defaultExpirationPeriod;
	
	
	@SerializedName("publicKey")
	private String publicKey;
	
	@SerializedName("publicKeyURL")
	private String publicKeyUrl;
	
	@SerializedName("registrationTemplate")
	private RegistrationTemplate registrationTemplate;
	

	
	/**
	 * Used only by clone; the public overload of the same name takes serialized bytes instead.
	 */
	private void setRegistrationTemplate(RegistrationTemplate registrationTemplate) {
		this.registrationTemplate = registrationTemplate;
	}
	

	@Override
	public ProviderInfo clone() {
		// Provider.clone copies every field, so at this point the copy still points at the same
		// template object as the original.
		ProviderInfo clonedObject = (ProviderInfo) super.clone();	
		// A missing registrationTemplate stays null in the copy. The
		// template's field array is still shared, because the template clone is shallow.
		if (this.registrationTemplate != null) {
			clonedObject.setRegistrationTemplate(this.registrationTemplate
					.clone());
		}

		return clonedObject;
	}
	

	
	public int getDefaultExpirationPeriod() {
		return defaultExpirationPeriod;
	}

	public String getPublicKey() {
		return publicKey;
	}

	/**
	 * @return publicKeyUrl
	 */
	public String getPublicKeyUrl() {
		return publicKeyUrl;
	}
	
	public RegistrationTemplate getRegistrationTemplate() {
		return registrationTemplate;
	}	
	
	public byte[] getRegistrationTemplateAsByte() {
		return SerializationUtils.convertToBytes(registrationTemplate);
	}


	public void setDefaultExpirationPeriod(int defaultExpirationPeriod) {
		this.defaultExpirationPeriod = defaultExpirationPeriod;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	/**
	 * @param publicKeyUrl public key URL to set
	 */
	public void setPublicKeyUrl(String publicKeyUrl) {
		this.publicKeyUrl = publicKeyUrl;
	}
	
	
	/**
	 * The cast throws ClassCastException if the bytes decode to an object of another type.
	 */
	public void setRegistrationTemplate(byte[] registrationTemplateAsByte) {
		this.registrationTemplate = (RegistrationTemplate) SerializationUtils
				.convertFromBytes(registrationTemplateAsByte);
	}	
}
