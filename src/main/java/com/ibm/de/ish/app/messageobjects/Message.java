/*
 * Represents one message as parsed from JSON by Gson and as stored locally. It holds a subject,
 * short and detailed text, read and importance flags, type codes, a context identifier, an
 * address, timestamps, encryption data and attachments. Because it is Serializable, whole
 * instances can be written to object streams. For that to work, the Attachment elements in the
 * list must be serializable too.
 */
package com.ibm.de.ish.app.messageobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Message implements Serializable {

	/**
	 * A fixed serialVersionUID keeps instances serialized earlier readable after compatible
	 * changes, and changing the value makes those instances fail to deserialize.
	 */
	private static final long serialVersionUID = -2958186714506008052L;
	/**
	 * read has no SerializedName annotation, so under Gson's default naming it maps to the key
	 * read. CreateDummyMessage sets it to true.
	 */
	private boolean read;
	@SerializedName("subject")
	private String subject;

	@SerializedName("encrypted")
	private boolean encrypted;

	@SerializedName("shortMsg")
	private String shortMsg;

	@SerializedName("detailedMsg")
	private String detailedMsg;

	@SerializedName("highImportance")
	private boolean highImportance;

	/**
	 * type and contextIdentifierType are bare integer codes, and CreateDummyMessage sets them to
	 * 10 and 0.
	 */
	@SerializedName("type")
	private int type;

	@SerializedName("contextIdentifierType")
	private int contextIdentifierType;

	@SerializedName("contextIdentifier")
	private String contextIdentifier;

	/**
	 * sentTS and batchTS are kept as strings. CreateDummyMessage writes sentTS in the pattern
	 * yyyy-MM-dd HH:mm:ss, and nothing here parses or checks the format.
	 */
	@SerializedName("sentTS")
	private String sentTS;

	/**
	 * ID is a long here, while EncryptedKey uses an int ID and Folder uses a String ID.
	 */
	@SerializedName("ID")
	private long ID;

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getShortMsg() {
		return shortMsg;
	}

	public void setShortMsg(String shortMsg) {
		this.shortMsg = shortMsg;
	}

	public String getDetailedMsg() {
		return detailedMsg;
	}

	public void setDetailedMsg(String detailedMsg) {
		this.detailedMsg = detailedMsg;
	}

	public boolean isHighImportance() {
		return highImportance;
	}

	public void setHighImportance(boolean highImportance) {
		this.highImportance = highImportance;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getContextIdentifierType() {
		return contextIdentifierType;
	}

	public void setContextIdentifierType(int contextIdentifierType) {
		this.contextIdentifierType = contextIdentifierType;
	}

	public String getContextIdentifier() {
		return contextIdentifier;
	}

	public void setContextIdentifier(String contextIdentifier) {
		this.contextIdentifier = contextIdentifier;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public long getID() {
		return ID;
	}

	public void setID(long iD) {
		ID = iD;
	}

	public String getSentTS() {
		return sentTS;
	}

	public void setSentTS(String sentTS) {
		this.sentTS = sentTS;
	}

	@SerializedName("batchTS")
	private String batchTS;

	public String getBatchTS() {
		return batchTS;
	}

	public void setBatchTS(String batchTS) {
		this.batchTS = batchTS;
	}

	@SerializedName("addressType")
	private int addressType;

	public int getAddressType() {
		return addressType;
	}

	public void setAddressType(int addressType) {
		this.addressType = addressType;
	}

	@SerializedName("address")
	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * The key and the initialization vector are single strings here, while SubmissionInfo carries
	 * a list of EncryptedKey objects.
	 */
	@SerializedName("encryptedKey")
	private String encryptedKey;

	public String getEncryptedKey() {
		return encryptedKey;
	}

	public void setEncryptedKey(String encryptedKey) {
		this.encryptedKey = encryptedKey;
	}

	@SerializedName("initializationVector")
	private String initializationVector;

	public String getInitializationVector() {
		return initializationVector;
	}

	public void setInitializationVector(String initializationVector) {
		this.initializationVector = initializationVector;
	}

	/**
	 * Stays null when the JSON has no attachments key.
	 */
	@SerializedName("attachments")
	private ArrayList<Attachment> attachments;

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(ArrayList<Attachment> attachments) {
		this.attachments = attachments;
	}

}
