package ish.de.ibm.com.bluepostboxsdk.security.utils;

import android.content.Context;
import android.util.Base64;

import ish.de.ibm.com.bluepostboxsdk.SdkState;
import ish.de.ibm.com.bluepostboxsdk.database.schema.DatabaseHelper;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;
import ish.de.ibm.com.bluepostboxsdk.security.utils.pinning.CertificateLoader;
import ish.de.ibm.com.bluepostboxsdk.security.utils.pinning.PinnedTrustManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Static helpers for hand-built ASN.1 DER encoding of RSA keys, plus hashing, Base64 and hex
 * conversion, and pinned HTTPS connections. Holds no mutable state.
 */
public class SecurityUtils {

    private static final String LOG_TAG = SecurityUtils.class.getName();
    /**
     * Upper-case lookup table indexed by a 4-bit nibble value from 0 to 15.
     */
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /*
     *  Reads an ASN.1 length value. -1 is returned in case the
     *  ASN.1 length indicates the indefinite form ( 10000000b ).
     *  Values below -1 signal encoding errors.
     */
    private static int readAsn1Length(ByteArrayInputStream bs) {
        int length = 0;
        int lengthOfLength = 0;

        length = bs.read();

        if (length < 0) {
            //ASN.1 encoding error - return illegal value for proper error handling
            length = -665;
        } else if (length == 0b10000000) {
            //length = -1 is the indefinite form length (unimplemented)
            length = -1;
        } else if (length > 0b01111111) {
            //priority encoding for multi byte length values
            //-666 means ASN.1 length value is too big
            lengthOfLength = length & 0b01111111;
            // More than four length octets cannot fit in an int, so they are rejected before the
            // loop shifts anything.
            if (lengthOfLength > 4) return -666;

            // rebuild int32 out of bytes
            length = 0;
            for (int i = 0; i < lengthOfLength; i++) {
                int nextByte = bs.read();
                if (nextByte < 0) {
                    //ASN.1 encoding error
                    return -667;
                }
                // Big-endian rebuild, e.g. the octets 0x82 0x01 0x00 give lengthOfLength 2 and a
                // length of 256.
                length <<= 8;
                length += nextByte;
            }

            // a four byte length that overflows into the sign bit is rejected
            if (length < 0) return -668;
        }
        //values from 0 to 127 are a direct encoding of the length

        return length;
    }

    /**
     * Writes a DER length: 0 to 127 as one octet, larger values as 0x80 | n followed by n
     * big-endian octets. For example, 300 becomes 0x82 0x01 0x2C. The length must be non-negative.
     */
    private static void writeAsn1Length(int length, ByteArrayOutputStream bas) {
        int baseBitNum = 1;
        int compareValue = length;

        if (length > 0b01111111) {
            //counting bytes of multi byte length
            while ((compareValue = compareValue >>> 8) != 0) {
                ++baseBitNum;
            }

            //priority encoding for multi byte length values
            bas.write((byte) (0b10000000 | baseBitNum));

            //base shift by multiples of 8
            int shiftBitNum = (baseBitNum - 1) * 8;

            //successive byte shifts by multiples of 8
            while (shiftBitNum >= 0) {
                //write only one byte at a time, most significant byte first
                bas.write((byte) (length >> shiftBitNum));
                shiftBitNum = shiftBitNum - 8;
            }
        } else {
            bas.write((byte) length);
        }
    }


    /**
     * Base-128 encoding for OID subidentifiers, most significant group first, with 0x80 set on
     * every octet but the last. For example, 840 becomes 0x86 0x48. Nine octets cover 63 bits. A
     * negative value skips the loop and writes only its low seven bits.
     */
    private static void writeBase128Long(ByteArrayOutputStream bas, long value) {
        byte[] arr = new byte[9];
        // The last octet carries no continuation bit.
        arr[8] = (byte) ((int) value & 0b01111111);
        int arri = 8;
        while (value >= 128) {
            value >>= 7;
            --arri;
            arr[arri] = (byte) (((int) value & 0b01111111) | 0b10000000);
        }
        bas.write(arr, arri, arr.length - arri);
    }


    /**
     * Writes only the OID content octets, with no tag or length. The first two arcs are merged as
     * first * 40 + second, so "1.2..." starts with 42. Fewer than two arcs throws
     * NoSuchElementException, and a non-numeric arc throws NumberFormatException.
     */
    private static void writeOid(ByteArrayOutputStream bas, String oid) {
        StringTokenizer t = new StringTokenizer(oid, ".");

        //first +second subidentifier gets encoded into a single subidentifier value
        int firstTwoDigits = Integer.parseInt(t.nextToken()) * 40;
        String nextPart = t.nextToken();
        // Any number of up to 18 decimal digits fits in a long. Longer arcs go through BigInteger.
        if (nextPart.length() <= 18) {
            writeBase128Long(bas, firstTwoDigits + Long.parseLong(nextPart));
        } else {
            writeBase128BigInteger(bas,
                    new BigInteger(nextPart).add(BigInteger.valueOf(firstTwoDigits)));
        }

        while (t.hasMoreTokens()) {
            nextPart = t.nextToken();
            if (nextPart.length() <= 18) {
                writeBase128Long(bas, Long.parseLong(nextPart));
            } else {
                writeBase128BigInteger(bas, new BigInteger(nextPart));
            }
        }
    }

    /**
     * Same encoding as writeBase128Long, for arcs too large for a long. Zero has bitLength 0 and
     * is written as a single 0x00.
     */
    private static void writeBase128BigInteger(ByteArrayOutputStream bas, BigInteger bigInt) {
        //calculate how many base128 value octets are needed
        int octetsNeeded = ((bigInt.bitLength() + 6) / 7);
        if (octetsNeeded == 0) {
            bas.write(0);
        } else {
            byte[] tempBuffer = new byte[octetsNeeded];

            //filling the buffer from the right to the left, least significant 7 bits first
            int byteIndex = octetsNeeded - 1;
            while (byteIndex >= 0) {
                tempBuffer[byteIndex] = (byte) ((bigInt.intValue() & 0b01111111) | 0b10000000);
                bigInt = bigInt.shiftRight(7);
                --byteIndex;
            }

            // A cleared top bit on the final octet marks the end of the subidentifier.
            tempBuffer[octetsNeeded - 1] &= 0b01111111;
            bas.write(tempBuffer, 0, tempBuffer.length);
        }
    }

    /**
     * The result depends only on keylength. With 0 or 32 it is a fresh 32-byte array taken from
     * the UTF-8 re-encoding of keyData or ivData read as UTF-16. Any other value returns keyData
     * itself with one byte set to zero.
     */
    public static byte[] bruteforceKey( byte[] ivData, byte[] keyData, int keylength ){

        byte[] forcedData;


        if( keylength == 0 ){
            Charset utf16 = Charset.forName("UTF-16");
            String str = new String(keyData, utf16);
            Charset utf8 = Charset.forName("UTF-8");
            byte[] input = str.getBytes(utf8);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The re-encoded input must hold at least 32 bytes, or write throws
            // IndexOutOfBoundsException.
            bos.write(input, 0, 32);
            forcedData = bos.toByteArray();
            forcedData[0] = 0;

        } else if( keylength < 32 ){
            // The caller's array is modified in place. keyData.length - keylength must be a valid
            // index.
            forcedData = keyData;
            forcedData[keyData.length - keylength] = 0;


        } else if( keylength == 32 ){
            Charset utf16 = Charset.forName("UTF-16");
            String str = new String(ivData, utf16);
            Charset utf8 = Charset.forName("UTF-8");
            byte[] input = str.getBytes(utf8);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(input, 0, 32);
            forcedData = bos.toByteArray();
            forcedData[31] = 0;

        } else {
            // keylength > 32
            forcedData = keyData;
            // The index keyData.length - keylength + 31 must lie inside keyData.
            forcedData[keyData.length - keylength + 31] = 0;

        }

        return forcedData;
    }

    // Converts bytes into an upper case hex string
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking stops sign extension, e.g. (byte) 0xAB is -85, becomes 171 and prints as
            // "AB".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    // Clears all shared preferences and the database
    public static void clearSdkData() {
        SharedPreferencesUtil.getInstance().clearSharePresf();

        Context ctx = SdkState.getContext();
        DatabaseHelper.getInstance().deleteDatabase(ctx);
    }

    /**
     * Wraps a PKCS#1 RSAPrivateKey in a PKCS#8 PrivateKeyInfo: SEQUENCE { INTEGER 0, SEQUENCE {
     * rsaEncryption OID, NULL }, OCTET STRING pkcs1 }. It then parses the result. Returns null if
     * an IOException is caught.
     */
    public static PrivateKey convertPrivateKeyPKCS1ToPKCS8(byte[] privateKeyPKCS1) throws InvalidKeySpecException, NoSuchAlgorithmException {

        int octet;
        RSAPrivateKey privKey = null;

        try {

            ByteArrayOutputStream resultingBitStream = new ByteArrayOutputStream();


            ByteArrayOutputStream asn1Sequence0version =new ByteArrayOutputStream();
            // -------- version sequence
            //ASN.1 integer type dataype constant
            asn1Sequence0version.write(0x02);
            //simple one byte length
            writeAsn1Length(0x01, asn1Sequence0version);
            //write version 0
            asn1Sequence0version.write(0x00);



            //seq 1 start

            ByteArrayOutputStream asn1Sequence1 = new ByteArrayOutputStream();
            // ASN-Header for Sequence 1
            //this tells PK8 encoding its an rsa-pkcs1 algorithm with OID 1.2.840.113549.1.1.1
            //but we know its rsa, but the asn.1 needs the object identifier anyway
            ByteArrayOutputStream asn1Sequence1element1 = new ByteArrayOutputStream();
            //this is the object identifier ASN.1 header integer as 0x06
            asn1Sequence1element1.write(0x06);
            // The OID content is built apart first because its length must be written before it.
            ByteArrayOutputStream filler = new ByteArrayOutputStream();
            //writes the oid with our own encoding routines
            writeOid(filler, "1.2.840.113549.1.1.1");
            writeAsn1Length(filler.size(), asn1Sequence1element1);
            asn1Sequence1element1.write(filler.toByteArray());

            // ASN-Header for Sequence 2
            //this tells PK8 encoding thats what follows is a null abject
            ByteArrayOutputStream asn1Sequence1element2 = new ByteArrayOutputStream();
            //write ASN.1 data type id and empty null value
            asn1Sequence1element2.write(0x05);
            writeAsn1Length(0x00, asn1Sequence1element2);

            ByteArrayOutputStream seq1ContentStream = new ByteArrayOutputStream();
            seq1ContentStream.write(asn1Sequence1element1.toByteArray());
            seq1ContentStream.write(asn1Sequence1element2.toByteArray());
            asn1Sequence1.write(0x30);
            writeAsn1Length(seq1ContentStream.size(), asn1Sequence1);
            asn1Sequence1.write(seq1ContentStream.toByteArray());

            //seq 2 start
            // ASN-Header for Sequence 3
            //this tells PK8 encoding thats what follows is an octetstring holding the pkcs#1 private key
            ByteArrayOutputStream asn1Sequence2 = new ByteArrayOutputStream();
            // The PKCS#1 bytes are not inspected here. Malformed input surfaces as
            // InvalidKeySpecException from privateRSAKeyFromByte.
            octet = privateKeyPKCS1.length;
            asn1Sequence2.write(0x04);
            writeAsn1Length(octet, asn1Sequence2);
            asn1Sequence2.write(privateKeyPKCS1);

            ByteArrayOutputStream mergedAsn1Sequences = new ByteArrayOutputStream();
            //assemble final Sequence prefixed by total length
            mergedAsn1Sequences.write(asn1Sequence0version.toByteArray());
            mergedAsn1Sequences.write(asn1Sequence1.toByteArray());
            mergedAsn1Sequences.write(asn1Sequence2.toByteArray());
            // The outer length can only be taken once all three parts are complete.
            octet = mergedAsn1Sequences.size();

            //write length of entire sequence as ASN.1 length value
            resultingBitStream.write(0x30);
            writeAsn1Length(octet, resultingBitStream);
            resultingBitStream.write(mergedAsn1Sequences.toByteArray());

            privKey = privateRSAKeyFromByte(resultingBitStream.toByteArray());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            throw e;

        }

        return privKey;
    }

    /**
     * Walks key.getEncoded() as SEQUENCE { INTEGER version, SEQUENCE algorithm, OCTET STRING }. It
     * returns the OCTET STRING content, which is the PKCS#1 key. Tag bytes are consumed without
     * comparison. A negative length from readAsn1Length throws NegativeArraySizeException. A
     * non-RSA key throws ClassCastException.
     */
    public static byte[] convertPrivateKeyPKCS8ToPKCS1(PrivateKey key){

        RSAPrivateKey privateKey = (RSAPrivateKey) key;

        int derHeader_i = 0;
        int derLength_i = 0;
        byte buffer = 0;

        byte[] derObject = key.getEncoded();
        int derObjectLength = derObject.length;
        ByteArrayInputStream input = new ByteArrayInputStream(derObject);

        // ASN.1 DER-Object is always 0x30
        buffer = (byte) input.read();

        // ASN.1 length: If length is multibite
        derLength_i = SecurityUtils.readAsn1Length(input);

        //Read first ASN.1 Object - Should equal "0x02" for RSA PrivateKey
        buffer = (byte) input.read();

        //ASN.1 length of Version length
        derLength_i = SecurityUtils.readAsn1Length(input);


        //read version
        byte[] version = new byte[derLength_i];
        input.read(version, 0, derLength_i);



        //ASN.1 seq header
        buffer = (byte) input.read();

        //ASN.1 Length for Sequence
        derLength_i = SecurityUtils.readAsn1Length(input);

        //Read next unspecified couple of octects - Should be rsaEncryption 1.2.840.113549.1.1.1)
        // readbytes x ASN.1 length value
        byte[] unspecifiedOctetStringSequence = new byte[derLength_i];
        // The whole algorithm identifier is skipped as one block.
        input.read(unspecifiedOctetStringSequence, 0, derLength_i);

        //Further ASN.1 header for 1.2.840.113549.1.1.1 for RSA Keys
        buffer = (byte) input.read();

        //fetch entry octet string length
        derLength_i = SecurityUtils.readAsn1Length(input);

        byte[] privateKeyOctetString = new byte[derLength_i];
        derHeader_i = input.read(privateKeyOctetString, 0, derLength_i);


        byte[] privKeyPKCS1 = privateKeyOctetString;

        return privKeyPKCS1;


    }

    /**
     * Produces a SubjectPublicKeyInfo, the form X509EncodedKeySpec and publicRSAKeyFromBytes
     * accept. Returns null if an IOException is caught.
     */
    public static byte[] convertPublicKeyPKCS1ToPKCS8(byte[] publicKeyPKCS1) {

        // For a public key in PKCS#1 format the ASN.1 DER content is:
        // SEQUENCE (2 elements)
        //   INTEGER (1024 bit) 1234567...
        //   INTEGER 65537


        // For a public key in PKCS#8 format the ASN.1 DER content is:
        // SEQUENCE (2 elements)
        //   SEQUENCE (2 elements)
        //     OID 1.2.840.113549.1.1.1
        //     NULL
        //   BIT STRING (1 element)
        //     SEQUENCE (2 elements)
        //       INTEGER (1024 bit) 1234567...
        //       INTEGER 65537

        ByteArrayOutputStream resultingBitStream = new ByteArrayOutputStream();
        ByteArrayOutputStream asn1Sequence1 = new ByteArrayOutputStream();
        ByteArrayOutputStream asn1Sequence1object = new ByteArrayOutputStream();
        ByteArrayOutputStream asn1Sequence1object0 = new ByteArrayOutputStream();
        ByteArrayOutputStream asn1Sequence1object0asn1 = new ByteArrayOutputStream();
        ByteArrayOutputStream asn1Sequence1asn1 = new ByteArrayOutputStream();

        try {
            // ---------- writing oid sequence
            asn1Sequence1object.write(0x06);
            //rsaEncryption OID from pkcs#1
            writeOid(asn1Sequence1object0, "1.2.840.113549.1.1.1");
            int octet = asn1Sequence1object0.toByteArray().length;
            writeAsn1Length(octet, asn1Sequence1object);
            asn1Sequence1object.write(asn1Sequence1object0.toByteArray());

            // ---------- writing empty null value
            asn1Sequence1object0asn1.write(0x05);
            writeAsn1Length(0x00, asn1Sequence1object0asn1);

            // ----------  creating sequence 1
            asn1Sequence1.write(asn1Sequence1object.toByteArray());
            asn1Sequence1.write(asn1Sequence1object0asn1.toByteArray());

            // ----------  Request sequence 1 length containing OID + null value
            asn1Sequence1asn1.write(0x30);
            octet = asn1Sequence1.toByteArray().length;
            writeAsn1Length(octet, asn1Sequence1asn1);
            asn1Sequence1asn1.write(asn1Sequence1.toByteArray());

            // ---------- add header for bit sequence
            resultingBitStream.write(asn1Sequence1asn1.toByteArray());
            resultingBitStream.write(0x03);
            // The +1 counts the unused-bits octet that precedes the key inside a BIT STRING.
            octet = publicKeyPKCS1.length +1;
            writeAsn1Length(octet, resultingBitStream);
            // For 0, writeAsn1Length emits the single octet 0x00, which serves as the unused-bits
            // count.
            writeAsn1Length(0x00, resultingBitStream);
            resultingBitStream.write(publicKeyPKCS1);

            // ---------- add header for total sequence counting payload length + ASN.1 sequence header overhead
            ByteArrayOutputStream totalSequenceStream = new ByteArrayOutputStream();
            totalSequenceStream.write(0x30);
            octet = resultingBitStream.toByteArray().length;
            writeAsn1Length(octet, totalSequenceStream);
            totalSequenceStream.write(resultingBitStream.toByteArray());

            return totalSequenceStream.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Re-encodes modulus and exponent as a PKCS#1 RSAPublicKey. Returns null when parsing or
     * writing fails. A non-RSA key throws ClassCastException.
     */
    public static byte[] convertPublicKeyPKCS8ToPKCS1(PublicKey key){
        // For a public key in PKCS#1 format the ASN.1 DER content is:
        // SEQUENCE (2 elements)
        //   INTEGER (1024 bit) 1234567...
        //   INTEGER 65537


        // For a public key in PKCS#8 format the ASN.1 DER content is:
        // SEQUENCE (2 elements)
        //   SEQUENCE (2 elements)
        //     OID 1.2.840.113549.1.1.1
        //     NULL
        //   BIT STRING (1 element)
        //     SEQUENCE (2 elements)
        //       INTEGER (1024 bit) 1234567...
        //       INTEGER 65537

        byte[] publicKeyPKCS1 = null;

        RSAPublicKey publicKey = (RSAPublicKey) key;
        byte[] pkcs8KeyData = key.getEncoded();

        X509EncodedKeySpec ks = new X509EncodedKeySpec(pkcs8KeyData);
        KeyFactory kf;
        try {
            kf = KeyFactory.getInstance("RSA");
            RSAPublicKey pubKey = (RSAPublicKey) kf.generatePublic(ks);
            BigInteger modulus =pubKey.getModulus();
            BigInteger exponent = pubKey.getPublicExponent();
            // toByteArray gives minimal two's complement with a leading 0x00 when the top bit is
            // set, so the DER INTEGER stays positive. A 2048-bit modulus gives 257 bytes, and
            // 65537 gives 01 00 01.
            byte[] modulus_bytes = modulus.toByteArray();
            byte[] exponent_bytes = exponent.toByteArray();

            ByteArrayOutputStream asn1Sequence2final = new ByteArrayOutputStream();
            ByteArrayOutputStream asn1Sequence2 = new ByteArrayOutputStream();
            ByteArrayOutputStream asn1Sequence2part1 = new ByteArrayOutputStream();
            ByteArrayOutputStream asn1Sequence2part2 = new ByteArrayOutputStream();

            // ---------- integer value for modulus
            asn1Sequence2part1.write(0x02);
            //writing length of modulus integer first
            writeAsn1Length(modulus_bytes.length, asn1Sequence2part1);
            asn1Sequence2part1.write(modulus_bytes);

            //---------- integer value for exponent
            asn1Sequence2part2.write(0x02);
            //writing length of exponent integer first
            writeAsn1Length(exponent_bytes.length, asn1Sequence2part2);
            asn1Sequence2part2.write(exponent_bytes);

            //---------- merge both integers
            asn1Sequence2.write(asn1Sequence2part1.toByteArray());
            asn1Sequence2.write(asn1Sequence2part2.toByteArray());

            // add another header for bit sequence
            asn1Sequence2final.write(0x30);
            writeAsn1Length(asn1Sequence2.toByteArray().length, asn1Sequence2final);
            asn1Sequence2final.write(asn1Sequence2.toByteArray());
            return asn1Sequence2final.toByteArray();

        } catch (NoSuchAlgorithmException | InvalidKeySpecException | IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] fromBase64(String data) {
        // NO_WRAP matches toBase64. Android's decoder throws IllegalArgumentException on malformed
        // input.
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static String genAppIdentifier() {
        String s = UUID.randomUUID().toString();

        return s;
    }

    /**
     * A negative c throws NegativeArraySizeException.
     */
    public static byte[] genRandom(int c) {
        SecureRandom randomng =
                new SecureRandom();

        byte[] randBytes =
                new byte[c];
        randomng.nextBytes(randBytes);

        return randBytes;
    }

    public static String getMD5HashAsBase64(String utf8String) throws NoSuchAlgorithmException {
        MessageDigest mdEnc = MessageDigest.getInstance("MD5");
        // getBytes() uses the platform default charset, which is UTF-8 on Android. The 16-byte
        // digest becomes 24 Base64 characters.
        mdEnc.update(utf8String.getBytes());
        byte[] digest = mdEnc.digest();
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    /**
     * Accepts only https URLs. Trust is decided solely by PinnedTrustManager over the loaded
     * certificates and the given pins. The returned connection is not yet connected.
     */
    public static HttpsURLConnection getPinnedHttpsURLConnection(
            String[] pins,
            URL url,
            InputStream certificateFile) throws IOException {
        try {
            if (!url.getProtocol().equals("https")) {
                throw new IllegalArgumentException(
                        "Attempt to construct pinned non-https connection!");
            }

            TrustManager[] modTrustManagers = new TrustManager[] {
                    new PinnedTrustManager(
                            CertificateLoader.load(certificateFile),
                            pins,
                            0L)};

            SSLContext modContext = SSLContext.getInstance("TLS");

            // Null key managers and a null SecureRandom select the defaults.
            modContext.init(null, modTrustManagers, null);

            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setSSLSocketFactory(modContext.getSocketFactory());

            return urlConnection;
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown as unchecked AssertionError. The
            // IllegalArgumentException above is not caught here.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }
    }


    /**
     * Two hex characters of either case make one byte. An odd length throws
     * StringIndexOutOfBoundsException. Character.digit returns -1 for a non-hex character, and it
     * is not rejected.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Zero-pads or truncates to exactly piwiDsKeyLength bytes. For example, a 20-byte key with
     * length 32 gains 12 zero bytes. At equal length the same array is returned.
     */
    public static byte[] keyFactor(byte[] key, int piwiDsKeyLength) {

        if( key.length < piwiDsKeyLength ){

            byte[] newArray = new byte[piwiDsKeyLength];
            System.arraycopy(key, 0, newArray, 0, key.length);
            key = newArray;
        }else if( key.length > piwiDsKeyLength ){

          byte[] newArray = new byte[piwiDsKeyLength];
          System.arraycopy(key, 0, newArray, 0, piwiDsKeyLength);
          key = newArray;
        }

        return key;
    }

    public static RSAPrivateKey privateRSAKeyFromBase64(String key) throws BluePostBoxError {
        RSAPrivateKey privKey = null;

        try {

            KeyFactory factory = KeyFactory.getInstance("RSA");
            // The string passes through SecurityCore.byteDecrypt before being parsed as PKCS#8.
            // Parse failures are logged and give null.
            byte[] privKeyByte = SecurityCore.getInstance().byteDecrypt(key);
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(privKeyByte);
            privKey = (RSAPrivateKey) factory.generatePrivate(spec);

        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            String message = e.getMessage();

            LoggingUtil.error(LOG_TAG, message);
        }
        return privKey;
    }

    public static RSAPrivateKey privateRSAKeyFromByte(byte[] privKeyByte) throws InvalidKeySpecException, NoSuchAlgorithmException {
        RSAPrivateKey privKey = null;
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec pk8KeySpec = new PKCS8EncodedKeySpec(privKeyByte);
            privKey = (RSAPrivateKey) factory.generatePrivate(pk8KeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            String message = e.getMessage();
            LoggingUtil.error(LOG_TAG, message);
            // Logged, then rethrown so callers still see the cause.
            throw e;

        }
        return privKey;
    }

    public static RSAPublicKey publicRSAKeyFromBase64(String base64Key) {
        RSAPublicKey publicKey = null;
        try {

            // Strips PEM BEGIN/END PUBLIC KEY lines ending in LF or CRLF. A bare key without
            // markers is passed through unchanged.
            String pkcs8KeyContentBase64Filtered = base64Key.replaceAll("(-+BEGIN PUBLIC KEY-+\\r?\\n|-+END PUBLIC KEY-+\\r?\\n?)", "");

            KeyFactory factory = KeyFactory.getInstance("RSA");

            // Convert the RSA public key into byte array
            byte[] pkcs8EncodedBytes = SecurityUtils.fromBase64(pkcs8KeyContentBase64Filtered);

            // Generate public key
            X509EncodedKeySpec pkcs8KeySpec = new X509EncodedKeySpec(pkcs8EncodedBytes);

            // Returns null on failure after logging.
            publicKey = (RSAPublicKey) factory.generatePublic(pkcs8KeySpec);

        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            String message = e.getMessage();
            LoggingUtil.error(LOG_TAG, message);
        }
        return publicKey;
    }

    public static RSAPublicKey publicRSAKeyFromBytes(byte[] bytes) {
        RSAPublicKey publicKey = null;
        try {

            KeyFactory factory = KeyFactory.getInstance("RSA");

            // generate public key
            X509EncodedKeySpec pkcs8KeySpec = new X509EncodedKeySpec(bytes);

            // Expects SubjectPublicKeyInfo bytes. Returns null on failure after logging.
            publicKey = (RSAPublicKey) factory.generatePublic(pkcs8KeySpec);

        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            String message = e.getMessage();
            LoggingUtil.error(LOG_TAG, message);
        }
        return publicKey;
    }

    public static byte[] sha256Hash(byte[] bytes) {

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            LoggingUtil.error(LOG_TAG, "Exception: "+ e.getMessage());
        }
        messageDigest.update(bytes);

        byte digest[] = messageDigest.digest();

        return digest;

    }

    public static byte[] sha512Hash(byte[] bytes) {

        MessageDigest messageDigest = null;
        try {
            // Requests the provider registered under the name "BC".
            messageDigest = MessageDigest.getInstance("SHA-512", "BC");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            LoggingUtil.error(LOG_TAG, "Exception: "+ e.getMessage());
            try {
                messageDigest = MessageDigest.getInstance("SHA-512");
            } catch (NoSuchAlgorithmException e2) {
                throw new IllegalStateException(e2);
            }
        }
        messageDigest.update(bytes);

        byte digest[] = messageDigest.digest();

        return digest;

    }

    public static String toBase64(byte[] data) {
        // NO_WRAP leaves out line breaks, so the string is a single line.
        return new String(Base64.encode(data, Base64.NO_WRAP));
    }
}
