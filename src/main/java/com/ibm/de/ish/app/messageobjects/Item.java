/*
 * Holds one item reference: its item ID and sequence number from JSON, plus a bill number.
 */
package com.ibm.de.ish.app.messageobjects;

import com.google.gson.annotations.SerializedName;

public class Item {

	@SerializedName("itemID")
	private String itemID;

	@SerializedName("sequenceNo")
	private int sequenceNo;

	/**
	 * billNumber has no SerializedName annotation, so Gson's default naming reads the key
	 * billNumber, and the field stays null when that key is absent.
	 */
	private String billNumber;

	public String getBillNumber() {
		return billNumber;
	}

	public void setBillNumber(String billNumber) {
		this.billNumber = billNumber;
	}

	public int getSequenceNo() {
		return sequenceNo;
	}

	public void setSequenceNo(int sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

}
