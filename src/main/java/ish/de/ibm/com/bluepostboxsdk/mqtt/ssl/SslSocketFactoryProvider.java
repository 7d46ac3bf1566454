/*
 * Creates one shared instance lazily; the lock on getInstance makes concurrent first calls get the
 * same object. getSocketFactory returns the JVM's default SSL socket factory on every call.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt.ssl;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory for ssl:// MQTT endpoints: TLS checked against the platform's trusted CAs.
 */
public class SslSocketFactoryProvider {

    private static SslSocketFactoryProvider instance;

    public synchronized static SslSocketFactoryProvider getInstance() {
        if (instance == null) {
            instance = new SslSocketFactoryProvider();
        }
        return instance;
    }

    public SocketFactory getSocketFactory() {
        return SSLSocketFactory.getDefault();
    }
}
