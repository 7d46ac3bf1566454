/*
 * A mutable bean for one stored message: its id, its topic and its message text. Each field starts
 * at 0 or null until its setter runs, and nothing here checks or changes the values.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

/**
 * A received message kept in table UnprocessedMessages until it is processed.
 */
public class UnprocessedMessage {

    private long id;
    private String topic;
    private String message;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
