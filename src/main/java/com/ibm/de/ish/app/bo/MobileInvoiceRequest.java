/*
 * Carries the fields of an upload request for Gson to write as JSON, under the keys from the
 * SerializedName annotations. The invoices list is its one nested collection and can mix
 * BarcodeObject and DocumentPhotoObject entries, which both implement the InvoiceGeneralDocument
 * marker. The int fields rescan, pushType and supportedFeatures start at 0 and are written as
 * numbers even when never set.
 */
package com.ibm.de.ish.app.bo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class is for setting the values of filling the json object for request
 * of uploading a scanned photo
 */

public class MobileInvoiceRequest {

	public MobileInvoiceRequest() {

	}


	@SerializedName("IKNR")
	private String iknr;

	@SerializedName("OS")
	private String os;

	@SerializedName("VSNR")
	private String vsnr;

	@SerializedName("appVersion")
	private String appVersion;

	@SerializedName("deviceToken")
	private String deviceToken;

	@SerializedName("rescan")
	private int rescan;

	@SerializedName("encryptedKey")
	private String encryptedKey;

	@SerializedName("APNSToken")
	private String apnsToken;

	/**
	 * pushType is an int here and so goes out as a JSON number, whereas GetMessagesRequestForm
	 * sends the same key as a string.
	 */
	@SerializedName("pushType")
	private int pushType;

	/**
	 * The list is stored and returned as the same reference, so changes a caller makes to it after
	 * setInvoices show up in the serialized request.
	 */
	@SerializedName("invoices")
	private ArrayList<InvoiceGeneralDocument> invoices;

	@SerializedName("supportedFeatures")
	private int supportedFeatures;

	public ArrayList<InvoiceGeneralDocument> getInvoices() {
		return invoices;
	}

	public void setInvoices(ArrayList<InvoiceGeneralDocument> invoices) {
		this.invoices = invoices;
	}

	public String getIknr() {
		return iknr;
	}

	public void setIknr(String iknr) {
		this.iknr = iknr;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getVsnr() {
		return vsnr;
	}

	public void setVsnr(String vsnr) {
		this.vsnr = vsnr;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getEncryptedKey() {
		return encryptedKey;
	}

	public void setEncryptedKey(String encryptedKey) {
		this.encryptedKey = encryptedKey;
	}

	public int getRescan() {
		return rescan;
	}

	public void setRescan(int rescans) {
		this.rescan = rescans;
	}

	public String getApnsToken() {
		return apnsToken;
	}

	public void setApnsToken(String apnsToken) {
		this.apnsToken = apnsToken;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	public int getSupportedFeatures() {
		return supportedFeatures;
	}

	public void setSupportedFeatures(int supportedFeatures) {
		this.supportedFeatures = supportedFeatures;
	}

}
