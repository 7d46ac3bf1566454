/*
 * Holds a named RSA public and private key pair, stored as given by the constructor with no null
 * or match check; there are no setters, so the three values only change through a new bundle.
 */
package ish.de.ibm.com.bluepostboxsdk.security.utils;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public  class KeyBundle {
  private RSAPublicKey publicKey;
  private RSAPrivateKey privateKey;
  private String name;

  public KeyBundle(String keyName, RSAPublicKey pubKey, RSAPrivateKey privKey)
  {
    name = keyName;
    publicKey = pubKey;
    privateKey = privKey;

  }

  public RSAPublicKey getPublicKey() {
    return publicKey;
  }

  public RSAPrivateKey getPrivateKey() {
    return privateKey;
  }

  public String getName() {
    return name;
  }
}
