/*
 * Describes one document part sent inside an UploadDocumentRequest, pairing identifying strings
 * with the part's raw data held as a list of byte arrays.
 */
package com.ibm.de.ish.app.bo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UploadedDocInfoObject
{
    @SerializedName("itemID")
	private String itemId;
    
	@SerializedName("partID")
	private String partId;
	
	/**
	 * streamId is an int, so it is sent as 0 when never set.
	 */
	@SerializedName("streamID")
	private int streamId;
	
	/**
	 * Key contentId ends in lower-case Id, while itemID and partID end in upper-case ID, and the
	 * server sees these spellings exactly.
	 */
	@SerializedName("contentId")
	private String contentId;
	
	@SerializedName("contentType")
	private String contentType;
	
	/**
	 * reason for numeric code
	 */
	@SerializedName("eA")
	private String ea;
	
	/**
	 * reason text for description see ea
	 */
	@SerializedName("eP")
	private String ep;

	
	/**
	 * With Gson's default settings each byte array becomes a JSON array of numbers from -128 to
	 * 127, so an n-byte image adds n numbers.
	 */
	@SerializedName("documentPart")
	private ArrayList<byte[]> documentPart;

	public String getItemId()
	{
		return itemId;
	}

	public void setItemId(String itemId)
	{
		this.itemId = itemId;
	}

	public String getPartId()
	{
		return partId;
	}

	public void setPartId(String partId)
	{
		this.partId = partId;
	}

	public int getStreamId()
	{
		return streamId;
	}

	public void setStreamId(int streamId)
	{
		this.streamId = streamId;
	}

	public String getContentId()
	{
		return contentId;
	}

	public void setContentId(String contentId)
	{
		this.contentId = contentId;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public String getEa()
	{
		return ea;
	}

	public void setEa(String ea)
	{
		this.ea = ea;
	}
	
	public String getEp()
	{
		return ep;
	}

	public void setEp(String ep)
	{
		this.ep = ep;
	}
	
	public ArrayList<byte[]> getDocumentPart()
	{
		return documentPart;
	}

	public void setDocumentPart(ArrayList<byte[]> documentPart)
	{
		this.documentPart = documentPart;
	}
}
