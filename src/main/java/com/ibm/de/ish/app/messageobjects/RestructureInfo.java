/*
 * Gson model that wraps the folder array; getFolder returns null when the JSON has no folder key.
 */
package com.ibm.de.ish.app.messageobjects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson binding of the restructureInfo object of a submission: the folders the insurer sorted the pages into.
 */
public class RestructureInfo {
	@SerializedName("folder")
	private ArrayList<Folder> folder;

	public ArrayList<Folder> getFolder() {
		return folder;
	}
}
