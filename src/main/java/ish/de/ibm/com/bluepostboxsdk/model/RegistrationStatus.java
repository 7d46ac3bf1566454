package ish.de.ibm.com.bluepostboxsdk.model;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

/**
 * Registration progress for one client and provider. The step is kept as the enum constant's name
 * string.
 */
public class RegistrationStatus implements Cloneable {
	private static String TAG = RegistrationStatus.class.getName();

	/**
	 * Stored steps are these names, e.g. "WaitingForKeys". Renaming a constant makes saved values
	 * fail in getRegistrationStep.
	 */
	public enum REGISTRATION_STATUS_STEP {
		NotRegistered, Started, WaitingForKeys, WaitingForVerificationCode, Fail, Completed
	}

	private String clientId;
	private String providerId;
	private long registrationDate;
	/**
	 * Null until setRegistrationStep is called. Until then getRegistrationStep and every is*()
	 * step check throw NullPointerException.
	 */
	private String registrationStep;
	private boolean requiresTwoStepRegistration;

	@Override
	public RegistrationStatus clone() {
		// Shallow copy. All fields are Strings or primitives, so the copy does not share mutable
		// state.
		RegistrationStatus clonedObject = null;
		try {
			// The class implements Cloneable, so the catch is never reached.
			clonedObject = (RegistrationStatus) super.clone();
		} catch (CloneNotSupportedException e) {
			LoggingUtil.error(TAG, " .clone() not suported exception");
		}

		return clonedObject;
	}

	/**
	 * @return the clientId
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * @return the providerId
	 */
	public String getProviderId() {
		return providerId;
	}

	/**
	 * @return the registrationDate
	 */
	public long getRegistrationDate() {
		return registrationDate;
	}

	/**
	 * @return the registrationStep
	 */
	public REGISTRATION_STATUS_STEP getRegistrationStep() {
		// valueOf is case-sensitive: "Completed" gives Completed, and any other text throws
		// IllegalArgumentException.
		return REGISTRATION_STATUS_STEP.valueOf(registrationStep);
	}

	/**
	 * @return whether the registration is completed
	 */
	public boolean isCompleted() {
		return getRegistrationStep().equals(
				REGISTRATION_STATUS_STEP.Completed);
	}

	/**
	 * @return whether the registration failed
	 */
	public boolean isFailed() {
		return getRegistrationStep().equals(REGISTRATION_STATUS_STEP.Fail);
	}

	/**
	 * @return the isNotRegistered
	 */
	public boolean isNotRegistered() {
		return getRegistrationStep().equals(
				REGISTRATION_STATUS_STEP.NotRegistered);
	}

	/**
	 * @return whether the registration is started
	 */
	public boolean isStarted() {
		return getRegistrationStep().equals(REGISTRATION_STATUS_STEP.Started);
	}

	/**
	 * @return the requiresTwoStepRegistration
	 */
	public boolean isTwoStepRegistration() {
		return requiresTwoStepRegistration;
	}

	/**
	 * @return the isWaitingForKeys
	 */
	public boolean isWaitingForKeys() {
		return getRegistrationStep().equals(
				REGISTRATION_STATUS_STEP.WaitingForKeys);
	}

	/**
	 * @return whether the registration is waiting for the verification code
	 */
	public boolean isWaitingForSecurityCode() {
		return getRegistrationStep().equals(
				REGISTRATION_STATUS_STEP.WaitingForVerificationCode);
	}

	/**
	 * @param requiresTwoStepRegistration
	 *            the requiresTwoStepRegistration to set
	 */
	public void seIsTwoStepRegistration(boolean requiresTwoStepRegistration) {
		this.requiresTwoStepRegistration = requiresTwoStepRegistration;
	}

	/**
	 * @param clientId
	 *            the clientId to set
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * @param providerId
	 *            the providerId to set
	 */
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	/**
	 * @param registrationDate
	 *            the registrationDate to set
	 */
	public void setRegistrationDate(long registrationDate) {
		this.registrationDate = registrationDate;
	}

	/**
	 * @param registrationStep
	 *            the registrationStep to set
	 */
	public void setRegistrationStep(REGISTRATION_STATUS_STEP registrationStep) {
		// The constants do not override toString, so this stores the plain name. A null argument
		// throws NullPointerException.
		this.registrationStep = registrationStep.toString();
	}

}
