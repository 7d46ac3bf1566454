/*
 * Holds a task outcome: the executor's result in body, or the mapped error. Both are null until
 * set.
 */
package ish.de.ibm.com.bluepostboxsdk.core;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

/**
 * Response of Task
 */
public class BluePostBoxTaskResponse {

    private Object body=null;
    private BluePostBoxError error=null;

    public Object getBody() {
        return body;
    }

    public BluePostBoxError getError() {
        return error;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public void setError(BluePostBoxError error) {
        this.error = error;
    }

}
