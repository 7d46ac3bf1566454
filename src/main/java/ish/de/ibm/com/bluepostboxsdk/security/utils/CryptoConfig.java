/*
 * Default sizes in bytes and empty slots for key material used by the SDK's crypto code.
 */
package ish.de.ibm.com.bluepostboxsdk.security.utils;

public class CryptoConfig {

  /**
   * Static, so BLOCK_SIZE, zeroBlock and macKeyLength are shared by all instances; the other sizes
   * are per instance.
   */
  protected static int BLOCK_SIZE = 16;
  protected static byte[] zeroBlock = new byte[BLOCK_SIZE];

  protected int keyLength = 32;
  protected int ivLength = 16;
  protected static int macKeyLength = 32;
  protected int macLength = 16;

  protected byte[] encryptionKey = null;
  protected byte[] salt = null;
  protected byte[] password = null;
  protected byte[] masterKey = null;
  protected byte[] previousMasterKey = null;

  protected byte[] appKeyHash = null;
  protected byte[] localIV = null;
}
