/*
 * Holds the top-level JSON response as Gson reads it: a return code and a return message as
 * strings, plus lists of submission infos and messages.
 */
package com.ibm.de.ish.app.messageobjects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessageResponse {

	/**
	 * returnCode is a String, so checks against a code must compare strings, not numbers.
	 */
	@SerializedName("returnCode")
	private String returnCode;
	
	/**
	 * Either list stays null when its key is missing from the JSON, so callers need a null check
	 * before looping.
	 */
	@SerializedName("submissionInfo")
	private ArrayList<SubmissionInfo> submissionInfo;
	
	@SerializedName("messages")
	private ArrayList<Message> messages;

	@SerializedName("returnMessage")
	private String returnMessage;
	
	

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public ArrayList<Message> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<Message> messages) {
		this.messages = messages;
	}

	

	public ArrayList<SubmissionInfo> getSubmissionInfo() {
		return submissionInfo;
	}

	public void setSubmissionInfo(ArrayList<SubmissionInfo> submissionInfo) {
		this.submissionInfo = submissionInfo;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}
	
	
}
