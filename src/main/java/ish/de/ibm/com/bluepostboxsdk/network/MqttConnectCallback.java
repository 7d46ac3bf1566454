package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;

/*
 * a callback implementation for the Mqtt connection expecting return value as String
 */
public interface MqttConnectCallback extends BaseBluePostBoxCallback<String> {
}
