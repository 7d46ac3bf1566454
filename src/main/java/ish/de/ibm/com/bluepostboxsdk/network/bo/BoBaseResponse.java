/*
 * Carries the returnCode and returnMessage that server responses share, and subclasses add their
 * own fields. Absent keys leave 0 and null.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
 * Base Server JSON Common response object
 */
public class BoBaseResponse implements Serializable {
	
	@SerializedName("returnCode")
	private int returnCode;

	@SerializedName("returnMessage")
	private String returnMessage;

	public int getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}
	

}
