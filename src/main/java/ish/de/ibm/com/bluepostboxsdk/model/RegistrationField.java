/*
 * Describes one input field of a registration template as parsed from JSON: its key, label,
 * format, position, whether it is mandatory and a numeric type. With no setters, values come only
 * from Gson or from deserializing a template, which needs this class to be Serializable.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegistrationField implements Serializable {
	
	@SerializedName("displayName")
	private String displayName;
	
	@SerializedName("format")
	private String format;
	
	@SerializedName("index")
	private int index;
	
	@SerializedName("key")
	private String key;
	
	@SerializedName("mandatory")
	private boolean mandatory;
	
	@SerializedName("type")
	private int type;

	
	
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the mandatory
	 */
	public boolean getMandatory() {
		return mandatory;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}



}
