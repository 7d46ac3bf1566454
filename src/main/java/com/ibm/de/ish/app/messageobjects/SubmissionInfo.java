/*
 * Groups one submission batch from the JSON response: initial items, meta infos, restructure info,
 * encrypted keys, a batch correlation ID and two timestamps. Gson fills the fields through their
 * annotated names, and three of those names differ from the field names.
 */
package com.ibm.de.ish.app.messageobjects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubmissionInfo {
	/**
	 * The JSON key is the singular initialItem but holds an array, so the field is a list, and
	 * changing the annotation breaks the mapping.
	 */
	@SerializedName("initialItem")
	private ArrayList<InitialItem> initialItems;
	@SerializedName("metaInfo")
	private ArrayList<MetaInfo> metaInfo;
	@SerializedName("restructureInfo")
	private RestructureInfo restructureInfo;

	/**
	 * batchTS and timestamp are both kept as unparsed strings.
	 */
	@SerializedName("batchTS")
	private String batchTS;

	public String getBatchTS() {
		return batchTS;
	}

	public void setBatchTS(String batchTS) {
		this.batchTS = batchTS;
	}

	public ArrayList<InitialItem> getInitialItems() {
		return initialItems;
	}

	public void setInitialItems(ArrayList<InitialItem> initialItems) {
		this.initialItems = initialItems;
	}

	public ArrayList<MetaInfo> getMetaInfo() {
		return metaInfo;
	}

	public void setMetaInfo(ArrayList<MetaInfo> metaInfo) {
		this.metaInfo = metaInfo;
	}

	public RestructureInfo getRestructureInfo() {
		return restructureInfo;
	}

	public void setRestructureInfo(RestructureInfo restructureInfo) {
		this.restructureInfo = restructureInfo;
	}

	@SerializedName("timestamp")
	private String timestamp;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Uses the same JSON key name as the batchCorrelationID fields of Folder and InitialItem.
	 */
	@SerializedName("batchCorrelationID")
	private String batchCorrelationID;

	public String getBatchCorrelationID() {
		return batchCorrelationID;
	}

	public void setBatchCorrelationID(String batchCorrelationID) {
		this.batchCorrelationID = batchCorrelationID;
	}

	/**
	 * The encryptedKey key is likewise an array of EncryptedKey objects, and a Folder names one of
	 * them by its int encryptedKeyId.
	 */
	@SerializedName("encryptedKey")
	private ArrayList<EncryptedKey> encryptedKeys;

	public ArrayList<EncryptedKey> getEncryptedKeys() {
		return encryptedKeys;
	}

	public void setEncryptedKeys(ArrayList<EncryptedKey> encryptedKeys) {
		this.encryptedKeys = encryptedKeys;
	}

}
