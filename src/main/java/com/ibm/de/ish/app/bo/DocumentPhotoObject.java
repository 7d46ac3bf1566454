package com.ibm.de.ish.app.bo;

import com.google.gson.annotations.SerializedName;

/**
 * This class is for setting the values into a json object which is sent to the
 * web serivice for uploading the scanned photo
 */

public class DocumentPhotoObject implements InvoiceGeneralDocument {

	/**
	 * Pagecount of Invoice document
	 */
	@SerializedName("noOfParts")
	private int numberOfParts;

	/**
	 * pagecount where more than one upload of a invoice was made
	 */
	@SerializedName("noOfStreams")
	private int numberOfStreams;


	/**
	 * Both counts are primitives and go out as 0 when never set. The JSON keys are noOfParts and
	 * noOfStreams, not the field names.
	 */
	public int getNumberOfParts() {
		return numberOfParts;
	}

	public void setNumberOfParts(int numberOfParts) {
		this.numberOfParts = numberOfParts;
	}

	public int getNumberOfStreams() {
		return numberOfStreams;
	}

	public void setNumberOfStreams(int numberOfStreams) {
		this.numberOfStreams = numberOfStreams;
	}
}
