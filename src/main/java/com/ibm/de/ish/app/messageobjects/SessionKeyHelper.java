/*
 * Mutable pair of key and IV bytes; the arrays are stored and returned as they are, without
 * copying, so callers share them.
 */
package com.ibm.de.ish.app.messageobjects;

/**
 * One AES session key of a submission, unwrapped with the app private key, and its IV (null means a zero IV).
 */
public class SessionKeyHelper {
	private byte[] key;
	private byte[] iv;

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public byte[] getIv() {
		return iv;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
	}
}
