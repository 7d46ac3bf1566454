/*
 * A two-way outcome with no Response: the required branch receives a BluePostBoxError, and the
 * other branch receives nothing.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

/**
 * Outcome of the check whether a password is needed to unlock the app key.
 */
public interface PasswordRequiredCallBack {

    void passwordIsRequired(BluePostBoxError error);

    void passwordIsNotRequired();
}
