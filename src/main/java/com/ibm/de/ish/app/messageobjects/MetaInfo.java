/*
 * Serializable Gson model of one metaInfo entry. Each field reads the JSON key named in its
 * annotation, which lets encryptedKeyId read the key encryptedKeyID. The documents adapter joins
 * getDescription and getValue into one line of a row.
 */
package com.ibm.de.ish.app.messageobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson binding of one metaInfo entry of a submission: a key/value row about an item (referenceType 1),
 * folder (5), supporting document (6) or change (8), named by reference.
 */
public class MetaInfo implements Serializable {
	@SerializedName("key")
	private String key;
	@SerializedName("value")
	private String value;
	@SerializedName("description")
	private String description;
	/**
	 * Per the documents adapter's formats, type 2 marks a date value written as yyyy-MM-dd.
	 */
	@SerializedName("type")
	private int type;
	@SerializedName("importance")
	private int importance;
	@SerializedName("sequenceNo")
	private String sequenceNo;
	@SerializedName("reference")
	private String reference;
	/**
	 * Kept as text although the adapter passes reference types as ints, so comparisons must use
	 * the string, for example "5".
	 */
	@SerializedName("referenceType")
	private String referenceType;
	/**
	 * Primitive fields keep false or 0 when the JSON leaves out their key.
	 */
	@SerializedName("encrypted")
	private boolean encrypted;
	@SerializedName("hidden")
	private boolean hidden;
	/**
	 * The JSON key is encryptedKeyID while the field is encryptedKeyId; this class offers only a
	 * getter for it.
	 */
	@SerializedName("encryptedKeyID")
	private int encryptedKeyId;
	/**
	 * This class offers only a setter for this field; Gson still writes the field out when it
	 * serializes the object.
	 */
	@SerializedName("batchCorrelationID")
	private String batchCorrelationID;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getImportance() {
		return importance;
	}

	public void setImportance(int importance) {
		this.importance = importance;
	}

	public String getSequenceNo() {
		return sequenceNo;
	}

	public void setSequenceNo(String sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getReferenceType() {
		return referenceType;
	}

	public void setReferenceType(String referenceType) {
		this.referenceType = referenceType;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public int getEncryptedKeyId() {
		return encryptedKeyId;
	}

	public void setBatchCorrelationID(String batchCorrelationID) {
		this.batchCorrelationID = batchCorrelationID;
	}
}
