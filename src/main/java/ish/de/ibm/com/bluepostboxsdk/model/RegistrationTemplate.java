/*
 * Holds a registration form definition read from JSON: a description, the list of fields and a
 * two-step message. It is Serializable together with its fields.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.io.Serializable;

public class RegistrationTemplate implements Serializable, Cloneable {

	private static final String TAG = RegistrationTemplate.class.getName();
	@SerializedName("description")
	private String description;
	@SerializedName("registrationFields")
	private RegistrationField[] registrationFields;
	@SerializedName("twoStepMessage")
	private String twoStepMessage;

	/**
	 * Shallow copy through Object.clone, so the registrationFields array is shared with the
	 * original. On CloneNotSupportedException it logs and returns null.
	 */
	@Override
	public RegistrationTemplate clone() {

		RegistrationTemplate clonedObject = null;
		try {
			clonedObject = (RegistrationTemplate) super.clone();
		} catch (CloneNotSupportedException e) {
			LoggingUtil.error(TAG, " .clone() not suported exception");
		}

		return clonedObject;
	}

	public String getDescription() {
		return description;
	}

	public RegistrationField[] getRegistrationFields() {
		return registrationFields;
	}

	public String getTwoStepMessage() {
		return twoStepMessage;
	}

}
