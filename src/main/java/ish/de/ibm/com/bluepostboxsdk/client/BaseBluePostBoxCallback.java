/*
 * Success delivers a Response whose body has the operation's type T; failure delivers a
 * BluePostBoxError instead.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

/**
 * Base callback for every asynchronous SDK operation.
 */
public interface BaseBluePostBoxCallback<T> {

    void onSuccess(Response<T> response);

    void onFailure(BluePostBoxError error);
}
