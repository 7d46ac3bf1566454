/*
 * Holds fixed broker address lists as arrays of tcp URIs, plus an enum naming client actions. The
 * fallback list is the secondary list itself, and the default list begins as the primary list.
 */
package ish.de.ibm.com.bluepostboxsdk.config;

public class Endpoints {

	public static final String[] primaryEndpoints = {"tcp://primary2.example:1883", "tcp://primary2.example:80", "tcp://primary1.example:1883", "tcp://primary1.example:80"};
	public static final String[] secondaryEndpoints = {"tcp://secondary2.example:1883", "tcp://secondary1.example:1883", "tcp://secondary2.example:80", "tcp://secondary1.example:80"};
	public static final String[] devEndpoints = {"tcp://devhost.example:1881"};
	public static final String[] devSecureEndpoints = {"tcp://devhost.example:1885"};
	public static final String[] legacyEndpoints = {"tcp://legacy1.example:1883", "tcp://legacy2.example:1883"};

	public static final String[] fallbackEndpoints = secondaryEndpoints;

	/**
	 * Not final, so it can be pointed at another list. It starts as the same array object as
	 * primaryEndpoints, not a copy of it.
	 */
	public static String[] defaultEndpoints = primaryEndpoints;

	/**
	 * Names five kinds of client action: connect, disconnect, subscribe, unsubscribe and publish.
	 */
	public enum MqttAction {CONNECTING, DISCONNECTING, SUBSCRIBE, UNSUBSCRIBE, PUBLISH}
}
