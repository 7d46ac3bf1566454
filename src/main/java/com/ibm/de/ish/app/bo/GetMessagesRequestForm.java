/*
 * Holds ten String fields as a plain bean that Gson writes as JSON, each under the key from its
 * SerializedName annotation rather than its Java name. Callers fill it through the setters, and
 * nothing here checks, defaults or derives a value.
 */
package com.ibm.de.ish.app.bo;

import com.google.gson.annotations.SerializedName;

/**
 * This class is for setting the values into a json object which is sent to the
 * web serivice
 *
 */

public class GetMessagesRequestForm {

	/**
	 * The no-argument constructor leaves every field null, and Gson can use it when building an
	 * instance from JSON.
	 */
	public GetMessagesRequestForm() {

	}

	/**
	 * The Java name is corrID but the wire key is correlationID with upper-case ID. Renaming the
	 * field changes nothing on the wire, while editing the annotation does.
	 */
	@SerializedName("correlationID")
	private String corrID;

	@SerializedName("protocolVersion")
	private String protocolVersion;

	/**
	 * IKNR, OS, VSNR and APNSToken are upper-case keys, and the receiving side sees them exactly
	 * as spelled here.
	 */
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

	@SerializedName("APNSToken")
	private String apnsToken;

	@SerializedName("pushType")
	private String pushType;

	@SerializedName("deviceType")
	private String deviceType;

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getCorrID() {
		return corrID;
	}

	public void setCorrID(String corrID) {
		this.corrID = corrID;
	}

	public String getPushType() {
		return pushType;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public String getApnsToken() {
		return apnsToken;
	}

	public void setApnsToken(String apnsToken) {
		this.apnsToken = apnsToken;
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

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
}
