/*
 * Returns an untyped Object and may throw any Exception, so callers must cast the result and
 * catch.
 */
package ish.de.ibm.com.bluepostboxsdk.core;

/**
 * Work that a BluePostBoxTask runs on a worker thread.
 */
public interface IBackgroundExecutor {

    Object executeInBackground() throws Exception;
}
