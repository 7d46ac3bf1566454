/*
 * Holds one page as Gson reads it: its ID, part ID and sequence number from JSON, plus a path and
 * an itemIdBill string.
 */
package com.ibm.de.ish.app.messageobjects;

import com.google.gson.annotations.SerializedName;

public class PageResponse {

	@SerializedName("ID")
	private String ID;
	/**
	 * partID is a single string here, while InitialItem holds a list of part IDs.
	 */
	@SerializedName("partID")
	private String partID;
	@SerializedName("sequenceNo")
	private int sequenceNo;

	/**
	 * path and itemIdBill have no SerializedName annotation, so under Gson's default naming they
	 * map to keys of the same names, and they stay null otherwise.
	 */
	private String path;
	private String itemIdBill;

	public String getItemIdBill() {
		return itemIdBill;
	}

	public void setItemIdBill(String itemIdBill) {
		this.itemIdBill = itemIdBill;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getSequenceNo() {
		return sequenceNo;
	}

	public void setSequenceNo(int sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getPartID() {
		return partID;
	}

	public void setPartID(String partID) {
		this.partID = partID;
	}

}
