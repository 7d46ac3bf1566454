/*
 * Publish outcome callbacks, each keyed by the publish's message id.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt;

/**
 * Publish callback
 */

public interface PublishCallback {
    void onPublishSuccess(int messageId);

    void onPublishFailure(int messageId);
}
