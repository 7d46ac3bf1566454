/*
 * Describes an initial item of a submission as Gson reads it from JSON. It holds an item ID, a
 * batch correlation ID, a type, document part and stream counts, an info type and a list of part
 * IDs. It also has a send date, a page list and a row ID, which are reached through plain getters
 * and setters.
 */
package com.ibm.de.ish.app.messageobjects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InitialItem {
	@SerializedName("itemID")
	private String itemID;
	@SerializedName("batchCorrelationID")
	private String batchCorrelationID;
	@SerializedName("type")
	private int type;

	/**
	 * docNoOfParts and docNoOfStreams are counts taken as given, and nothing here checks them
	 * against the size of partID.
	 */
	@SerializedName("docNoOfParts")
	private int docNoOfParts;

	@SerializedName("docNoOfStreams")
	private int docNoOfStreams;

	@SerializedName("docInfoType")
	private int docInfoType;

	/**
	 * sendDate, initialItemPages and rowID have no SerializedName annotation, so under Gson's
	 * default naming they map to keys named after the fields.
	 */
	private String sendDate;

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	/**
	 * A missing list is left null, not empty.
	 */
	private ArrayList<InitialItemPage> initialItemPages;

	public ArrayList<InitialItemPage> getInitialItemPages() {
		return initialItemPages;
	}

	public void setInitialItemPages(ArrayList<InitialItemPage> initialItemPages) {
		this.initialItemPages = initialItemPages;
	}

	private int rowID;

	public int getRowID() {
		return rowID;
	}

	public void setRowID(int rowID) {
		this.rowID = rowID;
	}

	/**
	 * Holds part identifiers as strings, and it is null when the key is absent.
	 */
	@SerializedName("partID")
	private ArrayList<String> partID;

	public ArrayList<String> getPartID() {
		return partID;
	}

	public void setPartID(ArrayList<String> partID) {
		this.partID = partID;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public String getBatchCorrelationID() {
		return batchCorrelationID;
	}

	public void setBatchCorrelationID(String batchCorrelationID) {
		this.batchCorrelationID = batchCorrelationID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDocNoOfParts() {
		return docNoOfParts;
	}

	public void setDocNoOfParts(int docNoOfParts) {
		this.docNoOfParts = docNoOfParts;
	}

	public int getDocNoOfStreams() {
		return docNoOfStreams;
	}

	public void setDocNoOfStreams(int docNoOfStreams) {
		this.docNoOfStreams = docNoOfStreams;
	}

	public int getDocInfoType() {
		return docInfoType;
	}

	public void setDocInfoType(int docInfoType) {
		this.docInfoType = docInfoType;
	}

}
