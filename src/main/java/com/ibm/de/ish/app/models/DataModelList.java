/*
 * Wraps one insertion-ordered map of string keys to string values, given to the constructor and
 * exposed through a plain getter and setter.
 */
package com.ibm.de.ish.app.models;

import java.util.LinkedHashMap;

public class DataModelList {
	
	
	private LinkedHashMap<String, String> dataEntryModels;

	
	public DataModelList(LinkedHashMap<String, String> dataEntryModels){
		// Keeps the caller's map reference itself, so changes made through either reference are
		// seen by both.
		this.dataEntryModels=dataEntryModels;
	}
	
	/**
	 * @return the dataEntryModels
	 */
	public LinkedHashMap<String, String> getDataEntryModels() {
		return dataEntryModels;
	}

	/**
	 * @param dataEntryModels
	 *            the dataEntryModels to set
	 */
	public void setDataEntryModels(LinkedHashMap<String, String> dataEntryModels) {
		this.dataEntryModels = dataEntryModels;
	}

	

}
