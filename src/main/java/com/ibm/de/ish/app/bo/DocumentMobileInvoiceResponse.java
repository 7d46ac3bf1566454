/*
 * Serializable value holder that pairs one itemID with the partIDs of its pages; partId stays null
 * until set, and the list is stored by reference.
 */
package com.ibm.de.ish.app.bo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One object entry of the itemID array of the mobileInvoice response: a photo item and its page partIDs.
 */
public class DocumentMobileInvoiceResponse implements Serializable {
	private String itemID;
	private ArrayList<String> partId;

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public ArrayList<String> getPartId() {
		return partId;
	}

	public void setPartId(ArrayList<String> partId) {
		this.partId = partId;
	}
}
