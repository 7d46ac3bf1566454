package ish.de.ibm.com.bluepostboxsdk.model;

/**
 * It inherits the shallow clone, so a clone shares the registrationData array with the original.
 */
public class RegistrationStatusDetailed extends RegistrationStatus  {

	private String clientKey;
	private String corelationId;		
	private byte[] registrationData;
	private String registrationDataHashForApp;
	
	/**
	 * @return the clientKey
	 */
	public String getClientKey() {
		return clientKey;
	}
	
	
	/**
	 * @return the corelationId
	 */
	public String getCorelationId() {
		return corelationId;
	}

	
	public byte[] getRegistrationData() {
		return registrationData;
	}
	/**
	 * @return the registrationDataHashForApp
	 */
	public String getRegistrationDataHashForApp() {
		return registrationDataHashForApp;
	}

	
	/**
	 * @param clientKey the clientKey to set
	 */
	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}
	
	
	/**
	 * @param corelationId the corelationId to set
	 */
	public void setCorelationId(String corelationId) {
		this.corelationId = corelationId;
	}

	

	
	/**
	 * Keeps the caller's array itself; later changes to it show through getRegistrationData.
	 */
	public void setRegistrationData(byte[] registrationData) {
		this.registrationData = registrationData;
	}
	
	/**
	 * @param registrationDataHashForApp the registrationDataHashForApp to set
	 */
	public void setRegistrationDataHashForApp(String registrationDataHashForApp) {
		this.registrationDataHashForApp = registrationDataHashForApp;
	}
	

	
	
	
}
