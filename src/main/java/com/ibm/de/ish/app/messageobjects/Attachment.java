/*
 * Serializable Gson model of a message attachment; the three annotated fields are filled from the
 * JSON keys named in their annotations.
 */
package com.ibm.de.ish.app.messageobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson binding of one attachment of a message. The content itself arrives as a zip entry named by
 * contentId and is kept as a file; contentByte stays null unless set.
 */
public class Attachment implements Serializable {
	@SerializedName("contentId")
	private String contentId;
	@SerializedName("contentType")
	private String contentType;
	@SerializedName("fileName")
	private String fileName;

	private byte[] contentByte;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getContentByte() {
		return contentByte;
	}
}
