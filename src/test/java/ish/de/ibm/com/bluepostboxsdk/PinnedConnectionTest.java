/*
 * Tests SecurityUtils.getPinnedHttpsURLConnection against a local HTTPS server. The class starts
 * one server on a free loopback port with a key pair generated by keytool. Each request passes a
 * certificate to trust and a SHA-256 pin of a public key; the request succeeds only when both
 * belong to the server. Otherwise getResponseCode must throw an IOException. The key stores are
 * written to a temporary folder that the class rule creates before the class and removes after it.
 */
package ish.de.ibm.com.bluepostboxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import ish.de.ibm.com.bluepostboxsdk.security.utils.SecurityUtils;

/** The app's web service connection: it trusts only a server whose certificate is in the given store and whose key has the pin. */
public class PinnedConnectionTest {

    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    private static HttpsServer server;
    private static Certificate serverCertificate;
    private static Certificate otherCertificate;

    @BeforeClass
    public static void startServer() throws Exception {
        KeyStore serverKeys = keyStore("server");
        serverCertificate = serverKeys.getCertificate("key");
        // A second, unrelated certificate supplies both the wrong pin and the certificate missing
        // from the store.
        otherCertificate = keyStore("other").getCertificate("key");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(serverKeys, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and random source mean the JSSE defaults; the server only presents
        // its own key.
        context.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 takes a free port, which get() reads back from the server address.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            // Status 200 with length -1 sends no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** A key pair with a certificate for 127.0.0.1, made by the JDK's keytool. */
    private static KeyStore keyStore(String name) throws Exception {
        File file = new File(folder.getRoot(), name + ".p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "key", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "secret", "-keypass", "secret")
                .inheritIO().start();
        // Fails the setup if keytool exits with a non-zero status, before the missing file is
        // read.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, "secret".toCharArray());
        }
        return store;
    }

    private static String pin(Certificate certificate) throws Exception {
        // The pin is the hex of a SHA-256 hash over the encoded public key only, so it does not
        // depend on the rest of the certificate.
        return SecurityUtils.bytesToHex(MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded()));
    }

    private static int get(Certificate trusted, String pin) throws Exception {
        HttpsURLConnection connection = SecurityUtils.getPinnedHttpsURLConnection(new String[]{pin},
                new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/"),
                new ByteArrayInputStream(trusted.getEncoded()));
        try {
            // Asking for the response code opens the connection and runs the handshake, so a
            // refusal throws here.
            return connection.getResponseCode();
        } finally {
            // The connection is disconnected even when the request throws.
            connection.disconnect();
        }
    }

    @Test
    public void connectsToTheServerWithTheStoredCertificateAndThePin() throws Exception {
        assertEquals(200, get(serverCertificate, pin(serverCertificate)));
    }

    @Test
    public void refusesAWrongPinAndACertificateNotInTheStore() throws Exception {
        try {
            get(serverCertificate, pin(otherCertificate));
            fail("connected despite a wrong pin");
        } catch (IOException expected) {
        }
        try {
            get(otherCertificate, pin(serverCertificate));
            fail("connected to a server whose certificate is not in the store");
        } catch (IOException expected) {
        }
    }
}
