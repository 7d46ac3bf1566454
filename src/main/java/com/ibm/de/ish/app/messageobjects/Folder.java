/*
 * Maps a folder from the JSON response through Gson. It holds a name, a string ID, a batch
 * correlation ID, a sequence number, a list of supporting documents, an encryption flag and the ID
 * of the key used. The getters and setters only store and return values.
 */
package com.ibm.de.ish.app.messageobjects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Folder {

	@SerializedName("name")
	private String name;
	@SerializedName("ID")
	private String ID;
	@SerializedName("batchCorrelationID")
	private String batchCorrelationID;
	@SerializedName("sequenceNo")
	private int sequenceNo;
	/**
	 * When the JSON has no supportingDocument key, this list stays null, not empty.
	 */
	@SerializedName("supportingDocument")
	private ArrayList<SupportingDocument> supportingDocument;
	@SerializedName("encrypted")
	private boolean encrypted;
	/**
	 * An int that pairs with the int ID of an EncryptedKey, and it stays zero when the JSON omits
	 * it.
	 */
	@SerializedName("encryptedKeyID")
	private int encryptedKeyId;

	/**
	 * rowId has no SerializedName annotation, so under Gson's default naming it maps to a key
	 * named rowId and stays zero when that key is missing.
	 */
	private int rowId;

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public String getName() {
		return name;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getBatchCorrelationID() {
		return batchCorrelationID;
	}

	public void setBatchCorrelationID(String batchCorrelationID) {
		this.batchCorrelationID = batchCorrelationID;
	}

	public int getSequenceNo() {
		return sequenceNo;
	}

	public void setSequenceNo(int sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	public ArrayList<SupportingDocument> getSupportingDocument() {
		return supportingDocument;
	}

	public void setSupportingDocument(ArrayList<SupportingDocument> supportingDocument) {
		this.supportingDocument = supportingDocument;
	}

	public int getEncryptedKeyId() {
		return encryptedKeyId;
	}

	public void setEncryptedKeyId(int encryptedKeyId) {
		this.encryptedKeyId = encryptedKeyId;
	}
}
