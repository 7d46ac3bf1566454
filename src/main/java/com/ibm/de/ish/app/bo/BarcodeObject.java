package com.ibm.de.ish.app.bo;

import com.google.gson.annotations.SerializedName;

/**
 * This class is for setting the values into a json object which is written into the barcode
 */

public class BarcodeObject implements InvoiceGeneralDocument {

	/**
	 * Gson writes these fields under the annotated keys, so renaming a Java field keeps the JSON
	 * stable, while changing a key changes what is written into the barcode.
	 */
	@SerializedName("directSettlement")
	private boolean directSettlement;

	@SerializedName("eA")
	private String ea;

	@SerializedName("eP")
	private String ep;

	/**
	* Is current upload direct settlement or is it only a new photo of existing upload?
	 */
	public boolean isDirectSettlement() {
		return directSettlement;
	}

	/**
	 * A never-set flag is written as false, since the primitive defaults to false.
	 */
	public void setDirectSettlement(boolean directSettlement) {
		this.directSettlement = directSettlement;
	}

	public String getEa() {
		return ea;
	}

	public void setEa(String ea) {
		this.ea = ea;
	}

	public String getEp() {
		return ep;
	}

	public void setEp(String ep) {
		this.ep = ep;
	}

}
