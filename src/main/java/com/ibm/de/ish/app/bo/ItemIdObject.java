package com.ibm.de.ish.app.bo;

/**
 * Workaround to transmit string list for webservice returned document ids.
 * Generics doesn't work on customized webservice definition per class
 */

public class ItemIdObject {
	/**
	 * @return returns String myString
	 */
	public String getMyString() {
		return myString;
	}

	/**
	 * @param myStringArg (setter) sets myString
	 */
	public void setMyString(String myStringArg) {
		myString = myStringArg;
	}

	/**
	 * @return returns DocumentMobileInvoiceResponse response
	 */
	public DocumentMobileInvoiceResponse getResponse() {
		return response;
	}

	/**
	 * @param documentMobileInvoiceResponse (setter) sets response
	 */
	public void setResponse(DocumentMobileInvoiceResponse documentMobileInvoiceResponse) {
		response = documentMobileInvoiceResponse;
	}

	public ItemIdObject() {

	}

	/**
	 * These fields are package-private, so classes in this package can read and write them without
	 * the accessors. Both start as null.
	 */
	String myString;
	DocumentMobileInvoiceResponse response;

}
