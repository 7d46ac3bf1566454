/*
 * Holds one history list entry built from an Android context and adds a numeric ID, a type code, a
 * context identifier, a news count, and read and importance flags. Every field is a plain value
 * reached through a getter and a setter, and no value is checked.
 */
package com.ibm.de.ish.app.messageobjects;

import android.content.Context;

import com.ibm.de.ish.app.activity.HistoryListObject;

public class Brief extends HistoryListObject{
	
	
	
	

	private long ID;
	private int type;
	
	
	private String contextIdentifier;
	private int numberOfNews;
	private boolean read;
	private boolean importance;
	
	

	
	/**
	 * The context is passed only to the superclass, and this class keeps no reference of its own.
	 */
	public Brief(Context ctx) {
		super(ctx);
		
	}

	public String getContextIdentifier() {
		return contextIdentifier;
	}

	public void setContextIdentifier(String contextIdentifier) {
		this.contextIdentifier = contextIdentifier;
	}

	public long getID() {
		return ID;
	}

	public void setID(long iD) {
		ID = iD;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNumberOfNews() {
		return numberOfNews;
	}

	public void setNumberOfNews(int numberOfNews) {
		this.numberOfNews = numberOfNews;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isImportance() {
		return importance;
	}

	public void setImportance(boolean importance) {
		this.importance = importance;
	}
	
	
	
	
	
	
	
	

}
