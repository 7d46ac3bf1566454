// Stand-in for the app's HTTPS web service, run in-process on the host and port of
// R.string.webservice_base_url (127.0.0.1:18443), with the certificate of stubs/keys/webservice.p12
// (the one in res/raw/cacerts). It serves mobileInvoice and uploadDocument, decrypting what it
// receives with the provider key of SdkBackendStandIn, and keeps each submission (item and part ids,
// barcodes, uploaded pages) for other handlers, e.g. getMessages; it serves stubs/pages/ under /static/.
package standin;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WebServiceStandIn {

    public static final int RC_OK = 0;
    public static final int RC_NOT_AUTHORIZED = 10;
    public static final int RC_BAD_REQUEST = 20;
    public static final int RC_UNKNOWN_SUBMISSION = 30;
    public static final int RC_OUTDATED_APP = 999;

    private static final String KEYSTORE = System.getProperty("standin.keystore", "stubs/keys/webservice.p12");
    private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();
    private static final File PAGES = new File(System.getProperty("standin.pages", "stubs/pages"));

    private static HttpsServer server;
    private static ExecutorService executor;
    private static String providerId;
    private static byte[] secretKey;
    private static volatile String minimumAppVersion;
    private static final Map<String, HttpHandler> handlers = new LinkedHashMap<>();
    private static final Map<String, Submission> submissions = Collections.synchronizedMap(new LinkedHashMap<String, Submission>());

    /** What the service keeps of one mobileInvoice request and the pages uploaded for it. */
    public static final class Submission {
        public final String correlationID;
        public final String deviceToken;
        public final String vsnr;
        public final long receivedMillis = System.currentTimeMillis();
        public final byte[] sessionKey;
        public final List<Item> items = new ArrayList<>();

        Submission(String correlationID, String deviceToken, String vsnr, byte[] sessionKey) {
            this.correlationID = correlationID;
            this.deviceToken = deviceToken;
            this.vsnr = vsnr;
            this.sessionKey = sessionKey;
        }
    }

    /** One invoice of a submission: a barcode pair, or a photo invoice with its part ids and uploaded pages. */
    public static final class Item {
        public final String itemID = UUID.randomUUID().toString();
        public final String eA;
        public final String eP;
        public final List<String> partIDs = new ArrayList<>();
        public final Map<String, byte[]> pages = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

        Item(String eA, String eP) {
            this.eA = eA;
            this.eP = eP;
        }

        public boolean isPhoto() {
            return eA == null && eP == null;
        }
    }

    private WebServiceStandIn() {
    }

    /** Starts the service; address, provider id and the authorization key come from the app's settings. */
    public static synchronized void start(Context context) throws Exception {
        if (server != null) {
            return;
        }
        providerId = context.getString(com.ibm.de.ish.app.R.string._IKNR);
        secretKey = context.getString(com.ibm.de.ish.app.R.string._secretKey).getBytes(StandardCharsets.UTF_8);
        URI base = URI.create(context.getString(com.ibm.de.ish.app.R.string.webservice_base_url));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext(base.getPath() + "mobileInvoice", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mobileInvoice(exchange);
            }
        });
        server.createContext(base.getPath() + "uploadDocument", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                uploadDocument(exchange);
            }
        });
        server.createContext(base.getPath() + "static/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                staticPage(exchange);
            }
        });
        for (Map.Entry<String, HttpHandler> entry : handlers.entrySet()) {
            server.createContext(entry.getKey(), entry.getValue());
        }
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        submissions.clear();
        minimumAppVersion = null;
    }

    /** Adds a handler under the given path (e.g. "/getMessages"), now or at the next start. */
    public static synchronized void addHandler(String path, HttpHandler handler) {
        handlers.put(path, handler);
        if (server != null) {
            server.createContext(path, handler);
        }
    }

    /** Requests of an app whose version is below this one are answered with 999 (outdated app); null accepts all. */
    public static void setMinimumAppVersion(String version) {
        minimumAppVersion = version;
    }

    /** The submissions received so far, oldest first. */
    public static List<Submission> submissions() {
        synchronized (submissions) {
            return new ArrayList<>(submissions.values());
        }
    }

    public static Submission submission(String correlationID) {
        return submissions.get(correlationID);
    }

    /** True when the Authorization header is the device token (From) encrypted with the shared secret key. */
    public static boolean isAuthorized(HttpExchange exchange) {
        String from = exchange.getRequestHeaders().getFirst("From");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (from == null || authorization == null) {
            return false;
        }
        try {
            byte[] token = aes(Cipher.DECRYPT_MODE, secretKey, Base64.getDecoder().decode(authorization));
            return from.equals(new String(token, StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private static void mobileInvoice(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        JsonArray itemIDs = new JsonArray();
        answer.add("itemID", itemIDs);
        try {
            JsonObject request = JsonParser.parseString(new String(read(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!isAuthorized(exchange)) {
                result(answer, RC_NOT_AUTHORIZED, "Nicht autorisiert");
            } else if (isOutdated(string(request, "appVersion"))) {
                result(answer, RC_OUTDATED_APP, "App-Version veraltet");
            } else if (!providerId.equals(string(request, "IKNR")) || !request.has("invoices")) {
                result(answer, RC_BAD_REQUEST, "Anfrage unvollständig");
            } else {
                byte[] sessionKey = rsa(string(request, "encryptedKey"));
                Submission submission = new Submission(UUID.randomUUID().toString(), string(request, "deviceToken"),
                        string(request, "VSNR"), sessionKey);
                for (JsonElement element : request.getAsJsonArray("invoices")) {
                    JsonObject invoice = element.getAsJsonObject();
                    Item item;
                    if (invoice.has("noOfParts")) {
                        item = new Item(null, null);
                        for (int i = 0; i < invoice.get("noOfParts").getAsInt(); i++) {
                            item.partIDs.add(UUID.randomUUID().toString());
                        }
                        JsonObject photoItem = new JsonObject();
                        photoItem.addProperty("itemID", item.itemID);
                        JsonArray partIDs = new JsonArray();
                        for (String partID : item.partIDs) {
                            partIDs.add(partID);
                        }
                        photoItem.add("partID", partIDs);
                        itemIDs.add(photoItem);
                    } else {
                        item = new Item(new String(rsa(string(invoice, "eA")), StandardCharsets.ISO_8859_1), string(invoice, "eP"));
                        itemIDs.add(item.itemID);
                    }
                    submission.items.add(item);
                }
                submissions.put(submission.correlationID, submission);
                answer.addProperty("correlationID", submission.correlationID);
                result(answer, RC_OK, "OK");
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            answer.add("itemID", new JsonArray());
            result(answer, RC_BAD_REQUEST, "Anfrage nicht lesbar: " + e);
        }
        reply(exchange, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void uploadDocument(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            byte[] body = read(exchange);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            List<byte[]> parts = parts(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
            JsonObject request = JsonParser.parseString(new String(parts.get(0), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject documentPart = request.getAsJsonArray("documentPart").get(0).getAsJsonObject();
            Submission submission = submissions.get(string(request, "correlationID"));
            Item item = null;
            if (submission != null) {
                for (Item candidate : submission.items) {
                    if (candidate.itemID.equals(string(documentPart, "itemID"))) {
                        item = candidate;
                    }
                }
            }
            String partID = string(documentPart, "partID");
            if (!isAuthorized(exchange)) {
                result(answer, RC_NOT_AUTHORIZED, "Nicht autorisiert");
            } else if (item == null || !item.partIDs.contains(partID) || parts.size() < 2) {
                result(answer, RC_UNKNOWN_SUBMISSION, "Unbekanntes Dokument");
            } else {
                item.pages.put(partID, aes(Cipher.DECRYPT_MODE, submission.sessionKey, parts.get(1)));
                result(answer, RC_OK, "OK");
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            result(answer, RC_BAD_REQUEST, "Anfrage nicht lesbar: " + e);
        }
        reply(exchange, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void staticPage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceFirst(".*/static/", "");
        File file = new File(PAGES, name).getCanonicalFile();
        if (!file.getPath().startsWith(PAGES.getCanonicalPath() + File.separator) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = name.endsWith(".css") ? "text/css" : name.endsWith(".png") ? "image/png" : "text/html;charset=UTF-8";
        reply(exchange, type, Files.readAllBytes(file.toPath()));
    }

    /** The contents of the parts between the boundaries (headers dropped); a missing closing "--" is fine. */
    private static List<byte[]> parts(byte[] body, byte[] boundary) {
        List<byte[]> parts = new ArrayList<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int from = start + boundary.length;
            int next = indexOf(body, boundary, from);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            // the part ends with the CRLF in front of the next boundary
            int end = next - 2;
            if (headersEnd >= 0 && headersEnd + 4 <= end) {
                byte[] part = new byte[end - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, part, 0, part.length);
                parts.add(part);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static boolean isOutdated(String appVersion) {
        String minimum = minimumAppVersion;
        if (minimum == null) {
            return false;
        }
        String[] have = (appVersion == null ? "0" : appVersion).split("\\.");
        String[] need = minimum.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = i < have.length ? Integer.parseInt(have[i].replaceAll("\\D.*", "0")) : 0;
            int b = i < need.length ? Integer.parseInt(need[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    /** RSA/ECB/PKCS1 decryption of a Base64 value with the provider's private key. */
    private static byte[] rsa(String base64) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, SdkBackendStandIn.providerPrivateKey(providerId));
        return cipher.doFinal(Base64.getDecoder().decode(base64));
    }

    /** AES/CBC with PKCS#7 padding and a zero IV, as the app encrypts tokens and uploads. */
    private static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void result(JsonObject answer, int code, String message) {
        answer.addProperty("returnCode", code);
        answer.addProperty("returnMessage", message);
    }

    static byte[] read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** Sends a 200 reply with a Content-Type, as the app's client requires one. */
    public static void reply(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
