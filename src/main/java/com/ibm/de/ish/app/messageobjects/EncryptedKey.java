/*
 * Carries one encrypted key as Gson reads it from JSON: an integer ID plus the key value and its
 * initialization vector as strings. Each JSON key equals its field name.
 */
package com.ibm.de.ish.app.messageobjects;

import com.google.gson.annotations.SerializedName;

public class EncryptedKey {
	@SerializedName("ID")
	private int ID;

	@SerializedName("value")
	private String value;
	@SerializedName("initializationVector")
	private String initializationVector;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getInitializationVector() {
		return initializationVector;
	}

	public void setInitializationVector(String initializationVector) {
		this.initializationVector = initializationVector;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
