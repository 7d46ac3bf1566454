package com.ibm.de.ish.app.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is a singleton class and is for storing the value from the
 * DocumentMobileInvoiceResponseObject
 *
 */

public class MobileInvoiceResponse implements Serializable {

	public int getCountCurrentDocuments() {
		return countCurrentDocuments;
	}

	public void setCountCurrentDocuments(int countCurrentDocuments) {
		this.countCurrentDocuments = countCurrentDocuments;
	}

	private  int countCurrentDocuments = 0;

	/**
	 * Created lazily by getInstance(). It is package-private, so classes in this package can also
	 * replace it directly.
	 */
	static MobileInvoiceResponse mobileInvoiceResponse;

	/**
	 * sent document upload correlationId
	 */
	private String correlationId;

	/**
	 * These are the values stored in sentPartIds. isPartSent treats any value other than PART_SENT
	 * as not sent.
	 */
	private static String PART_SENT = "partsent";
	private static String PART_NOT_SENT = "partnotsent";

	private MobileInvoiceResponse() {

	}

	/**
	 * this method returns an instance of MobileInvoiceResponse
	 * 
	 * @return MobileInvoiceResponse
	 */
	public static MobileInvoiceResponse getInstance() {
		if (mobileInvoiceResponse == null) {
			mobileInvoiceResponse = new MobileInvoiceResponse();

		}

		return mobileInvoiceResponse;
	}

	/**
	 * @return long - returnCode value
	 */
	public long getReturnCode() {
		return returnCode;
	}

	/**
	 * @param returnCode
	 *            - set method for returnCode value
	 */
	public void setReturnCode(long returnCode) {
		this.returnCode = returnCode;
	}

	/**
	 * @return String - returnMessage value
	 */
	public String getReturnMessage() {
		return returnMessage;
	}

	/**
	 * @param returnMessage
	 *            - set method for returnMessage value
	 */
	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

	/**
	 * @return String - correlationId value
	 */
	public String getCorrelationId() {
		return correlationId;
	}

	/**
	 * @param correlationId
	 *            - set method for correlationId value
	 */
	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	/**
	 * document list of itemIds from document upload webservice
	 */
	private ArrayList<Object> itemId;

	/**
	 * @return the itemId
	 */
	public ArrayList<Object> getItemId() {
		return itemId;
	}

	/**
	 * @param itemId
	 *            the itemId to set
	 */
	public void setItemId(ArrayList<Object> itemId) {
		this.itemId = itemId;
	}



	private long returnCode;

	private String returnMessage;

	/**
	 * Sent parts stored in this map, keyed by the list of itemId and partId.
	 */
	private HashMap<ArrayList<String>, String> sentPartIds = new HashMap<ArrayList<String>, String>();

	/**
	 * returns the map of sent parts
	 * 
	 * @return HashMap<ArrayList<String>, String> sentPartIds
	 */
	public HashMap<ArrayList<String>, String> getSentPartIds() {

		// This returns the live map, so changes made by callers change what isPartSent reports.
		return sentPartIds;
	}

	/**
	 * check which part is already sent
	 * 
	 * @param itemId
	 * @param partId
	 * @return true, if the part is marked as sent
	 */
	public boolean isPartSent(String itemId, String partId) {

		// The key is a fresh two-element list. ArrayList equality and hashCode compare elements in
		// order, so a new list finds the entry stored by setSentPartIds. Example: ["A1","2"]
		// matches a stored ["A1","2"], but ["2","A1"] does not.
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add(itemId);
		arrayList.add(partId);

		// A pair that was never marked returns false. Null ids are accepted as list elements and
		// form their own key.
		if (sentPartIds.get(arrayList) != null) {

			return sentPartIds.get(arrayList).contentEquals(PART_SENT);
		}

		return false;
	}

	/**
	 * marks the part of the given item as sent
	 */
	public void setSentPartIds(String itemId, String partId) {
		// Marking the same pair again overwrites it with the same value, so repeated calls are
		// harmless. Keys must not be modified after insertion, or their hash no longer matches.
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add(itemId);
		arrayList.add(partId);
		sentPartIds.put(arrayList, PART_SENT);
	}
}
