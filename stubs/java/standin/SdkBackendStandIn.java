// Stand-in for the SDK's MQTT broker (Moquette) and its backend, run in-process on this machine
// (see the class comment).
package standin;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import io.moquette.broker.Server;

/**
 * Stand-in for the SDK's MQTT broker and backend, run in-process: a Moquette broker on the port of
 * R.string.mqtt_endpoint_url, and a backend client that answers /providers, /providerInfo,
 * /register, /verifyRegistration and /providerKeys on /&lt;topic&gt;/response/&lt;appIdentifier&gt;.
 * It has two providers: R.string._IKNR, which issues a key pair to the app in the register
 * response, and a second one, which answers "waiting for keys" and takes the app's own pair
 * through /providerKeys. A registration with newRegistration=true first waits for a verification
 * code (read with verificationCode(clientId), as a user reads a letter).
 */
public final class SdkBackendStandIn {

    public static final String SECOND_PROVIDER_ID = "100000002";

    /** The formats that the registration template gives its text and number fields, and that registration data must match. */
    private static final Map<String, String> FORMATS = Map.of("vsnr", "[A-Z][0-9]{9}", "plz", "[0-9]{5}");

    private static Server broker;
    private static MqttClient client;
    private static ExecutorService worker;
    private static String defaultProviderId;
    private static final Map<String, KeyPair> providerKeys = new ConcurrentHashMap<>();
    private static final Map<String, Registration> registrations = new ConcurrentHashMap<>();
    private static final Map<String, PublicKey> appKeys = new ConcurrentHashMap<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** What the backend keeps of a registration, by correlation id. */
    private static final class Registration {
        String providerId;
        String clientId;
        PublicKey appPublicKey;
        byte[] clientKey;
    }

    private SdkBackendStandIn() {
    }

    /** Starts the broker and the backend; the provider id and the port come from the app's settings. */
    public static synchronized void start(Context context) throws Exception {
        if (broker != null) {
            return;
        }
        defaultProviderId = context.getString(com.ibm.de.ish.app.R.string._IKNR);
        URI endpoint = URI.create(context.getString(com.ibm.de.ish.app.R.string.mqtt_endpoint_url));
        Properties config = new Properties();
        config.setProperty("host", endpoint.getHost());
        config.setProperty("port", String.valueOf(endpoint.getPort()));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        Server server = new Server();
        server.startServer(config);
        broker = server;

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        providerKeys.put(defaultProviderId, generator.generateKeyPair());
        providerKeys.put(SECOND_PROVIDER_ID, generator.generateKeyPair());

        worker = Executors.newSingleThreadExecutor();
        client = new MqttClient(endpoint.toString(), "sdk-backend-stand-in", new MemoryPersistence());
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(final String topic, final MqttMessage message) {
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        answer(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        client.connect();
        client.subscribe(new String[]{"/providers", "/providerInfo", "/register", "/verifyRegistration", "/providerKeys"},
                new int[]{1, 1, 2, 2, 2});
    }

    public static synchronized void stop() {
        if (broker == null) {
            return;
        }
        try {
            client.disconnect();
            client.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        worker.shutdown();
        broker.stopServer();
        broker = null;
        registrations.clear();
        appKeys.clear();
        codes.clear();
    }

    /** The provider's private key, for reading what the app encrypts to the provider. */
    public static PrivateKey providerPrivateKey(String providerId) {
        return providerKeys.get(providerId).getPrivate();
    }

    /** The app's public key that a completed registration left with the backend, by client id. */
    public static PublicKey appPublicKey(String clientId) {
        return appKeys.get(clientId);
    }

    /** The verification code sent out of band for a registration with newRegistration=true. */
    public static String verificationCode(String clientId) {
        return codes.get(clientId);
    }

    private static void answer(String topic, String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject response = new JsonObject();
        try {
            if (topic.equals("/providers")) {
                JsonArray providers = new JsonArray();
                providers.add(provider(defaultProviderId, "Krankenversicherung"));
                providers.add(provider(SECOND_PROVIDER_ID, "Zweiter Versicherer"));
                response.add("providers", providers);
                response.addProperty("defaultProviderID", defaultProviderId);
                ok(response);
            } else if (topic.equals("/providerInfo")) {
                providerInfo(request, response);
            } else if (topic.equals("/register")) {
                register(request, response);
            } else if (topic.equals("/verifyRegistration")) {
                verify(request, response);
            } else if (topic.equals("/providerKeys")) {
                providerKeys(request, response);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            e.printStackTrace();
            result(response, 1, e.toString());
        }
        try {
            MqttMessage message = new MqttMessage(response.toString().getBytes(StandardCharsets.UTF_8));
            message.setQos(topic.equals("/providers") || topic.equals("/providerInfo") ? 1 : 2);
            client.publish(topic + "/response/" + request.get("appIdentifier").getAsString(), message);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private static JsonObject provider(String id, String name) {
        JsonObject provider = new JsonObject();
        provider.addProperty("providerID", id);
        provider.addProperty("displayName", name);
        provider.addProperty("fullName", name);
        provider.addProperty("type", 0);
        provider.addProperty("requiresTwoStep", false);
        provider.addProperty("encryptedMasterKey", false);
        JsonArray countries = new JsonArray();
        countries.add("DE");
        provider.add("supportedCountries", countries);
        JsonArray languages = new JsonArray();
        languages.add("Deutsch");
        provider.add("supportedLanguages", languages);
        return provider;
    }

    private static void providerInfo(JsonObject request, JsonObject response) {
        String id = request.get("providerID").getAsString();
        if (!providerKeys.containsKey(id)) {
            result(response, 4, "Unknown provider " + id);
            return;
        }
        JsonObject info = provider(id, id.equals(defaultProviderId) ? "Krankenversicherung" : "Zweiter Versicherer");
        info.addProperty("defaultExpirationPeriod", 30);
        info.addProperty("publicKey", b64(providerKeys.get(id).getPublic().getEncoded()));
        JsonObject template = new JsonObject();
        template.addProperty("description", "Bitte geben Sie Ihre Versichertendaten ein.");
        template.addProperty("twoStepMessage", "Sie erhalten einen Freischaltcode per Post.");
        JsonArray fields = new JsonArray();
        fields.add(field("vsnr", "Versichertennummer", 1, 1, FORMATS.get("vsnr")));
        fields.add(field("firstName", "Vorname", 1, 2, ""));
        fields.add(field("lastName", "Nachname", 1, 3, ""));
        fields.add(field("plz", "Postleitzahl", 2, 4, FORMATS.get("plz")));
        fields.add(field("geburtsdatum", "Geburtsdatum", 3, 5, "dd.MM.yyyy"));
        template.add("registrationFields", fields);
        info.add("registrationTemplate", template);
        response.add("provider", info);
        ok(response);
    }

    private static JsonObject field(String key, String name, int type, int index, String format) {
        JsonObject field = new JsonObject();
        field.addProperty("key", key);
        field.addProperty("displayName", name);
        field.addProperty("type", type);
        field.addProperty("format", format);
        field.addProperty("index", index);
        field.addProperty("mandatory", true);
        return field;
    }

    private static void register(JsonObject request, JsonObject response) throws GeneralSecurityException {
        String providerId = request.get("providerID").getAsString();
        PrivateKey providerKey = providerPrivateKey(providerId);
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        String vsnr = null;
        String invalidKey = null;
        for (JsonElement element : request.getAsJsonArray("registrationData")) {
            JsonObject item = element.getAsJsonObject();
            String value = new String(rsaDecrypt(providerKey, item.get("value").getAsString()), StandardCharsets.ISO_8859_1);
            values.write(value.getBytes(StandardCharsets.UTF_8), 0, value.getBytes(StandardCharsets.UTF_8).length);
            if (item.get("key").getAsString().equalsIgnoreCase("vsnr")) {
                vsnr = value;
            }
            String format = FORMATS.get(item.get("key").getAsString());
            if (format != null && !value.matches(format)) {
                invalidKey = item.get("key").getAsString();
            }
        }
        byte[] appPublicKeyPkcs1 = unb64(request.get("publicKey").getAsString());
        byte[] hash = MessageDigest.getInstance("SHA-512").digest(values.toByteArray());
        values.write(appPublicKeyPkcs1, 0, appPublicKeyPkcs1.length);
        byte[] hashForProvider = MessageDigest.getInstance("SHA-512").digest(values.toByteArray());
        response.addProperty("registrationCorrelationID", request.get("registrationCorrelationID").getAsString());
        if (vsnr == null || !b64(hash).equals(request.get("registrationDataHash").getAsString())
                || !b64(hashForProvider).equals(request.get("registrationDataHashForProvider").getAsString())) {
            result(response, 2, "Registration data do not match their hash");
            return;
        }
        if (invalidKey != null) {
            result(response, 110, "Registration data do not match the format of " + invalidKey);
            return;
        }
        Registration registration = new Registration();
        registration.providerId = providerId;
        registration.clientId = vsnr;
        registration.appPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                der(0x30, der(0x30, RSA_ALGORITHM), der(0x03, concat(new byte[]{0}, appPublicKeyPkcs1)))));
        registration.clientKey = new byte[32];
        random.nextBytes(registration.clientKey);
        registrations.put(request.get("registrationCorrelationID").getAsString(), registration);
        if (request.get("newRegistration").getAsBoolean()) {
            // The code is only kept in memory for verificationCode to hand out. Nothing is sent to
            // the user, although the template's twoStepMessage says a code comes by post.
            codes.put(vsnr, String.valueOf(100000 + random.nextInt(900000)));
            clientFields(registration, response);
            result(response, 100, "Waiting for verification code");
        } else {
            registered(registration, response);
        }
    }

    private static void verify(JsonObject request, JsonObject response) throws GeneralSecurityException {
        response.addProperty("registrationCorrelationID", request.get("registrationCorrelationID").getAsString());
        Registration registration = registrations.get(request.get("registrationCorrelationID").getAsString());
        if (registration == null) {
            result(response, 3, "Unknown registration");
            return;
        }
        String code = new String(rsaDecrypt(providerPrivateKey(registration.providerId),
                request.get("verificationCode").getAsString()), StandardCharsets.UTF_8);
        if (!code.equals(codes.get(registration.clientId))) {
            clientFields(registration, response);
            result(response, 14, "Bad verification code");
            return;
        }
        codes.remove(registration.clientId);
        registered(registration, response);
    }

    /** Keys in the answer for the default provider; "waiting for keys" for the other one. */
    private static void registered(Registration registration, JsonObject response) throws GeneralSecurityException {
        clientFields(registration, response);
        if (registration.providerId.equals(defaultProviderId)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            response.addProperty("publicKey", b64(lastElement(pair.getPublic().getEncoded())));
            response.addProperty("privateKey", b64(aes(Cipher.ENCRYPT_MODE, registration.clientKey, lastElement(pair.getPrivate().getEncoded()))));
            appKeys.put(registration.clientId, pair.getPublic());
        }
        ok(response);
    }

    private static void providerKeys(JsonObject request, JsonObject response) throws GeneralSecurityException {
        response.addProperty("registrationCorrelationID", request.get("registrationCorrelationID").getAsString());
        Registration registration = registrations.get(request.get("registrationCorrelationID").getAsString());
        if (registration == null) {
            result(response, 3, "Unknown registration");
            return;
        }
        byte[] privatePkcs1 = aes(Cipher.DECRYPT_MODE, registration.clientKey, unb64(request.get("privateKey").getAsString()));
        RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                der(0x30, new byte[]{2, 1, 0}, der(0x30, RSA_ALGORITHM), der(0x04, privatePkcs1))));
        byte[] publicPkcs1 = unb64(request.get("publicKey").getAsString());
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                der(0x30, der(0x30, RSA_ALGORITHM), der(0x03, concat(new byte[]{0}, publicPkcs1)))));
        if (!privateKey.getModulus().equals(publicKey.getModulus())
                || !publicKey.getModulus().equals(((RSAPublicKey) registration.appPublicKey).getModulus())) {
            result(response, 5, "Keys do not belong to the registration");
            return;
        }
        appKeys.put(registration.clientId, publicKey);
        ok(response);
    }

    private static void clientFields(Registration registration, JsonObject response) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, registration.appPublicKey);
        response.addProperty("clientID", registration.clientId);
        response.addProperty("clientKey", b64(cipher.doFinal(registration.clientKey)));
    }

    private static void result(JsonObject response, int code, String message) {
        response.addProperty("returnCode", code);
        response.addProperty("returnMessage", message);
    }

    private static void ok(JsonObject response) {
        result(response, 0, "OK");
    }

    private static byte[] rsaDecrypt(PrivateKey key, String b64) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(unb64(b64));
    }

    /** AES-256-CBC, PKCS#7 padding, zero IV. */
    private static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    /** DER of rsaEncryption's OID and NULL parameters. */
    private static final byte[] RSA_ALGORITHM = {6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1, 5, 0};

    private static byte[] der(int tag, byte[]... parts) {
        byte[] content = concat(parts);
        int n = content.length;
        byte[] length = n < 128 ? new byte[]{(byte) n} : n < 256 ? new byte[]{(byte) 0x81, (byte) n}
                : new byte[]{(byte) 0x82, (byte) (n >> 8), (byte) n};
        return concat(new byte[]{(byte) tag}, length, content);
    }

    /**
     * The content of the last element of a DER SEQUENCE: the PKCS#1 key inside an X.509 public key
     * (a BIT STRING, whose leading unused-bits byte is dropped) or a PKCS#8 private key.
     */
    private static byte[] lastElement(byte[] sequence) {
        int[] outer = header(sequence, 0);
        int pos = outer[0];
        int[] element = outer;
        int start = pos;
        while (pos < sequence.length) {
            start = pos;
            element = header(sequence, pos);
            pos = element[0] + element[1];
        }
        int from = element[0] + (sequence[start] == 0x03 ? 1 : 0);
        return Arrays.copyOfRange(sequence, from, element[0] + element[1]);
    }

    /** {start of content, length of content} of the DER element at pos. */
    private static int[] header(byte[] der, int pos) {
        int first = der[pos + 1] & 0xff;
        if (first < 128) {
            return new int[]{pos + 2, first};
        }
        int length = 0;
        for (int i = 0; i < (first & 0x7f); i++) {
            length = (length << 8) | (der[pos + 2 + i] & 0xff);
        }
        return new int[]{pos + 2 + (first & 0x7f), length};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static byte[] unb64(String data) {
        return Base64.getMimeDecoder().decode(data);
    }
}
