package com.ibm.de.ish.app.bo;

import java.io.Serializable;

public class Page implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized pages readable after compatible field
	 * changes. Change it only to reject old streams deliberately.
	 */
	private static final long serialVersionUID = -341808913766024331L;
	/**
     * Document leading item id which groups a sent transfer images
     */
    private String itemId;



    /**
     * Correlation id received from service. Needed only to check if document is already
     * successfully uploaded.
     */
    private String corrId;
    /**
     * Path to the photo stored on the device.
     */
    private String photoPath;
    /**
     * Holds time in milliseconds between last image is taken and sent to the service.
     */
    private long sentDate;
    /**
     * Holds time in milliseconds between image is send and confirmation of the service aquired.
     */
    private long receiveDate;
    /**
     * True if already in queue
     */
    private boolean sendRequested;
    /**
     * pageId and parentBillId default to 0, so an unset id cannot be told apart from an id of 0.
     */
    private int pageId;
    private int parentBillId;
    private boolean pageSentToServer = false;
    
    
    /**
     * Both flags start false, the same as the primitive default.
     */
    private boolean readyForUpload = false;

	public boolean isPageSentToServer() {
		return pageSentToServer;
	}

	public void setPageSentToServer(boolean pageSentToServer) {
		this.pageSentToServer = pageSentToServer;
	}

	/**
	 * 
	 * @return readyForUpload true if the image has gone through process in
	 *         DocumentCamera
	 */
	public boolean isReadyForUpload() {
		return readyForUpload;
	}

	/**
	 * 
	 * @param readyForUpload
	 *            if the image is correctly has created the shade overed corners
	 *            and is cached from DocumentCamera
	 */
	public void setReadyForUpload(boolean readyForUpload) {
		this.readyForUpload = readyForUpload;
	}

    
    
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getCorrId() {
		return corrId;
	}

	public void setCorrId(String corrId) {
		this.corrId = corrId;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public long getSentDate() {
		return sentDate;
	}

	public void setSentDate(long sentDate) {
		this.sentDate = sentDate;
	}

	public long getReceiveDate() {
		return receiveDate;
	}

	public void setReceiveDate(long receiveDate) {
		this.receiveDate = receiveDate;
	}

	public boolean isSendRequested() {
		return sendRequested;
	}

	public void setSendRequested(boolean sendRequested) {
		this.sendRequested = sendRequested;
	}


	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public int getParentBillId() {
		return parentBillId;
	}

	public void setParentBillId(int parentBillId) {
		this.parentBillId = parentBillId;
	}

	/**
	 * 
	 * @param photoPathToFind
	 * @return Page - Page with the given photoPathToFind
	 */
	public Page getPage(String photoPathToFind) {

		// A null photoPathToFind throws NullPointerException. A null photoPath with a non-null
		// argument returns null. On a match this page itself is returned, not a copy.
		if (photoPathToFind.equals(photoPath))
			return this;
		else
			return null;
	}
	public Page() { /*intentionally empty*/}

}
