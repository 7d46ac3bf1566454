/*
 * A single method, handed the whole BluePostBoxTaskResponse wrapper.
 */
package ish.de.ibm.com.bluepostboxsdk.core;

/**
 * Receives a BluePostBoxTask's result on the main thread.
 */
public interface IDataReceiver {

    void onReceiveResult(BluePostBoxTaskResponse response);
}
