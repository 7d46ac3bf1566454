/*
 * Plain holder of one page's partID; the value is null until setPartID is called.
 */
package com.ibm.de.ish.app.messageobjects;

/**
 * One page (partID) of an initial item, read back from the database.
 */
public class InitialItemPage {
	private String partID;

	public String getPartID() {
		return partID;
	}

	public void setPartID(String partID) {
		this.partID = partID;
	}
}
