/*
 * Both callbacks receive only the topic name, with no message or error.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

/**
 * Result of a publish to a topic.
 */
public interface ITopicPublishListener {

    void onPublishSuccess(String topic);

    void onPublishFailure(String topic);
}
