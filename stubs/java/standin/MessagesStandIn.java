// Stand-in for the getMessages and acknowledgeMessages servlets of the app's web service, added to
// WebServiceStandIn through its addHandler hook (install()). Its answers are computed from what
// WebServiceStandIn kept of the asking device's submissions: a receipt per submission, a message per
// photo invoice whose pages have all arrived, one letter, and, along with new messages about a
// submission, its initial items, meta info and a folder of the documents received. Messages and
// submission data are encrypted for the app's public key that SdkBackendStandIn got at registration
// (plain when the client is unknown to it); acknowledged message IDs are not sent again.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class MessagesStandIn {

    /** Message IDs start above 2^31, as server IDs do, so they need all of a long. */
    private static final long FIRST_ID = 2147483649L;
    private static final int KEY_ID = 1;

    /** A message once created keeps its ID and time, by what it is about (e.g. "receipt:<batch>"). */
    private static final Map<String, long[]> messages = new HashMap<>();
    private static final Set<Long> acknowledged = Collections.synchronizedSet(new HashSet<Long>());
    private static final SecureRandom random = new SecureRandom();
    private static long nextId = FIRST_ID;

    private MessagesStandIn() {
    }

    /** Adds both handlers to the web-service stand-in. */
    public static void install() {
        WebServiceStandIn.addHandler("/getMessages", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                getMessages(exchange);
            }
        });
        WebServiceStandIn.addHandler("/acknowledgeMessages", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                acknowledgeMessages(exchange);
            }
        });
    }

    /** The message IDs the app acknowledged. */
    public static Set<Long> acknowledged() {
        synchronized (acknowledged) {
            return new HashSet<>(acknowledged);
        }
    }

    /** Forgets the messages and acknowledgements, as a fresh service. */
    public static synchronized void reset() {
        messages.clear();
        acknowledged.clear();
        nextId = FIRST_ID;
    }

    private static void getMessages(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            Map<String, List<String>> form = form(exchange);
            if (!WebServiceStandIn.isAuthorized(exchange)) {
                result(answer, WebServiceStandIn.RC_NOT_AUTHORIZED, "Nicht autorisiert");
            } else {
                String deviceToken = first(form, "deviceToken");
                String vsnr = first(form, "VSNR");
                PublicKey appKey = vsnr == null ? null : SdkBackendStandIn.appPublicKey(vsnr);
                JsonArray messageArray = new JsonArray();
                JsonArray submissionInfos = new JsonArray();
                int count = 0;
                for (WebServiceStandIn.Submission submission : WebServiceStandIn.submissions()) {
                    if (deviceToken == null || !deviceToken.equals(submission.deviceToken)) {
                        continue;
                    }
                    count++;
                    int before = messageArray.size();
                    addSubmissionMessages(messageArray, submission, appKey);
                    // the submission's data comes along with new messages about it
                    if (messageArray.size() > before) {
                        submissionInfos.add(submissionInfo(submission, appKey, aesKey(), iv()));
                    }
                }
                if (count > 0) {
                    long[] letter = message("letter:" + deviceToken, System.currentTimeMillis());
                    addMessage(messageArray, letter, appKey, "Ihre Einreichungen",
                            "Eingang Ihrer Einreichungen",
                            "Bei uns sind bisher " + count + " Einreichung(en) von Ihnen eingegangen. Sie erhalten zu jeder Einreichung Nachrichten in der Übersicht.",
                            false, 0, 2, "brief-" + (vsnr != null ? vsnr : deviceToken), null, null);
                }
                answer.add("messages", messageArray);
                answer.add("submissionInfo", submissionInfos);
                result(answer, WebServiceStandIn.RC_OK, "OK");
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            result(answer, WebServiceStandIn.RC_BAD_REQUEST, "Anfrage nicht lesbar: " + e);
        }
        WebServiceStandIn.reply(exchange, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void acknowledgeMessages(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        Map<String, List<String>> form = form(exchange);
        if (!WebServiceStandIn.isAuthorized(exchange)) {
            result(answer, WebServiceStandIn.RC_NOT_AUTHORIZED, "Nicht autorisiert");
        } else {
            List<String> ids = form.get("msgID");
            if (ids != null) {
                for (String id : ids) {
                    acknowledged.add(Long.valueOf(id));
                }
            }
            result(answer, WebServiceStandIn.RC_OK, "OK");
        }
        WebServiceStandIn.reply(exchange, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The receipt of the submission, and for each photo invoice whose pages have all arrived a message about it. */
    private static void addSubmissionMessages(JsonArray messageArray, WebServiceStandIn.Submission submission, PublicKey appKey)
            throws GeneralSecurityException {
        int pages = 0;
        int barcodes = 0;
        for (WebServiceStandIn.Item item : submission.items) {
            if (item.isPhoto()) {
                pages += item.partIDs.size();
            } else {
                barcodes++;
            }
        }
        String batchTS = timestamp(submission.receivedMillis);
        String receivedAt = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(submission.receivedMillis));
        long[] receipt = message("receipt:" + submission.correlationID, submission.receivedMillis);
        addMessage(messageArray, receipt, appKey, "Eingangsbestätigung",
                submission.items.size() + " Beleg(e) eingegangen",
                "Ihre Einreichung vom " + receivedAt + " ist eingegangen: " + submission.items.size() + " Beleg(e) mit "
                        + pages + " Seite(n) und " + barcodes + " Barcode(s).",
                false, 0, 0, null, submission.correlationID, batchTS);
        int number = 0;
        for (WebServiceStandIn.Item item : submission.items) {
            number++;
            if (item.isPhoto() && item.pages.size() == item.partIDs.size()) {
                long[] complete = message("complete:" + item.itemID, System.currentTimeMillis());
                addMessage(messageArray, complete, appKey, "Beleg " + number + " vollständig",
                        "Alle Seiten von Beleg " + number + " sind da",
                        "Alle " + item.partIDs.size() + " Seite(n) von Beleg " + number + " sind bei uns eingegangen und werden geprüft.",
                        item.partIDs.size() > 5, 1, 1, item.itemID, submission.correlationID, batchTS);
            }
        }
    }

    /** Initial items, meta info and a folder with the documents received so far. */
    private static JsonObject submissionInfo(WebServiceStandIn.Submission submission, PublicKey appKey, byte[] key, byte[] iv)
            throws GeneralSecurityException {
        boolean encrypted = appKey != null;
        String batchTS = timestamp(submission.receivedMillis);
        JsonObject info = new JsonObject();
        info.addProperty("batchCorrelationID", submission.correlationID);
        info.addProperty("batchTS", batchTS);
        info.addProperty("timestamp", batchTS);
        if (encrypted) {
            JsonArray keys = new JsonArray();
            JsonObject encryptedKey = new JsonObject();
            encryptedKey.addProperty("ID", KEY_ID);
            encryptedKey.addProperty("value", rsa(appKey, key));
            encryptedKey.addProperty("initializationVector", Base64.getEncoder().encodeToString(iv));
            keys.add(encryptedKey);
            info.add("encryptedKey", keys);
        }

        JsonArray initialItems = new JsonArray();
        JsonArray metaInfo = new JsonArray();
        JsonArray supportingDocuments = new JsonArray();
        String receivedOn = new SimpleDateFormat("yyyy-MM-dd").format(new Date(submission.receivedMillis));
        int number = 0;
        for (WebServiceStandIn.Item item : submission.items) {
            number++;
            JsonObject initialItem = new JsonObject();
            initialItem.addProperty("itemID", item.itemID);
            initialItem.addProperty("type", item.isPhoto() ? 1 : 0);
            initialItem.addProperty("docNoOfParts", item.partIDs.size());
            initialItem.addProperty("docNoOfStreams", 1);
            initialItem.addProperty("docInfoType", item.isPhoto() ? 1 : 0);
            JsonArray partIDs = new JsonArray();
            for (String partID : item.partIDs) {
                partIDs.add(partID);
            }
            initialItem.add("partID", partIDs);
            initialItems.add(initialItem);

            String documentID = "doc-" + item.itemID;
            JsonObject document = new JsonObject();
            document.addProperty("ID", documentID);
            document.addProperty("name", text("Beleg " + number, encrypted, key, iv));
            document.addProperty("sequenceNo", number);
            JsonArray documentItems = new JsonArray();
            JsonArray documentPages = new JsonArray();
            if (item.isPhoto()) {
                int sequenceNo = 0;
                for (String partID : item.partIDs) {
                    sequenceNo++;
                    if (item.pages.containsKey(partID)) {
                        JsonObject page = new JsonObject();
                        page.addProperty("ID", "page-" + partID);
                        page.addProperty("partID", partID);
                        page.addProperty("sequenceNo", sequenceNo);
                        documentPages.add(page);
                    }
                }
                metaInfo.add(metaInfo(item.itemID, "1", 1, "Seiten eingegangen", item.pages.size() + " von " + item.partIDs.size(), 0, 1, encrypted, key, iv));
                metaInfo.add(metaInfo(item.itemID, "1", 2, "Eingangsdatum", receivedOn, 2, 0, encrypted, key, iv));
            } else {
                JsonObject documentItem = new JsonObject();
                documentItem.addProperty("itemID", item.itemID);
                documentItem.addProperty("sequenceNo", 1);
                documentItems.add(documentItem);
                metaInfo.add(metaInfo(item.itemID, "1", 1, "Barcode EA", item.eA, 0, 1, encrypted, key, iv));
                metaInfo.add(metaInfo(item.itemID, "1", 2, "Barcode EP", item.eP, 0, 1, encrypted, key, iv));
            }
            document.add("item", documentItems);
            document.add("page", documentPages);
            if (documentItems.size() > 0 || documentPages.size() > 0) {
                supportingDocuments.add(document);
                metaInfo.add(metaInfo(documentID, "6", 1, "Eingangsdatum", receivedOn, 2, 1, encrypted, key, iv));
            }
        }
        info.add("initialItem", initialItems);

        // Every folder needs a supporting document, so the folder follows the first received document.
        if (supportingDocuments.size() > 0) {
            String folderID = "folder-" + submission.correlationID;
            JsonObject folder = new JsonObject();
            folder.addProperty("ID", folderID);
            folder.addProperty("name", text("Einreichung vom " + new SimpleDateFormat("dd.MM.yyyy").format(new Date(submission.receivedMillis)), encrypted, key, iv));
            folder.addProperty("sequenceNo", 1);
            folder.addProperty("encrypted", encrypted);
            folder.addProperty("encryptedKeyID", KEY_ID);
            folder.add("supportingDocument", supportingDocuments);
            JsonArray folders = new JsonArray();
            folders.add(folder);
            JsonObject restructureInfo = new JsonObject();
            restructureInfo.add("folder", folders);
            info.add("restructureInfo", restructureInfo);
            metaInfo.add(metaInfo(folderID, "5", 1, "Belege eingegangen", String.valueOf(supportingDocuments.size()), 0, 1, encrypted, key, iv));
        }
        info.add("metaInfo", metaInfo);
        return info;
    }

    /** Descriptions travel URL-encoded (the app decodes them); both texts are encrypted with the submission key. */
    private static JsonObject metaInfo(String reference, String referenceType, int sequenceNo, String description, String value,
            int type, int importance, boolean encrypted, byte[] key, byte[] iv) throws GeneralSecurityException {
        JsonObject metaInfo = new JsonObject();
        metaInfo.addProperty("key", description.replace(' ', '_'));
        try {
            metaInfo.addProperty("description", text(URLEncoder.encode(description, "UTF-8"), encrypted, key, iv));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        metaInfo.addProperty("value", text(value, encrypted, key, iv));
        metaInfo.addProperty("type", type);
        metaInfo.addProperty("importance", importance);
        metaInfo.addProperty("sequenceNo", String.valueOf(sequenceNo));
        metaInfo.addProperty("reference", reference);
        metaInfo.addProperty("referenceType", referenceType);
        metaInfo.addProperty("encrypted", encrypted);
        metaInfo.addProperty("hidden", false);
        metaInfo.addProperty("encryptedKeyID", KEY_ID);
        return metaInfo;
    }

    /** Adds the message unless the app acknowledged it; subject and text are encrypted with a key of its own. */
    private static void addMessage(JsonArray messageArray, long[] idAndTime, PublicKey appKey, String subject, String shortMsg,
            String detailedMsg, boolean highImportance, int type, int contextIdentifierType, String contextIdentifier,
            String address, String batchTS) throws GeneralSecurityException {
        if (acknowledged.contains(idAndTime[0])) {
            return;
        }
        boolean encrypted = appKey != null;
        byte[] key = aesKey();
        byte[] iv = iv();
        JsonObject message = new JsonObject();
        message.addProperty("ID", idAndTime[0]);
        message.addProperty("subject", text(subject, encrypted, key, iv));
        message.addProperty("shortMsg", shortMsg);
        message.addProperty("detailedMsg", text(detailedMsg, encrypted, key, iv));
        message.addProperty("highImportance", highImportance);
        message.addProperty("type", type);
        message.addProperty("contextIdentifierType", contextIdentifierType);
        message.addProperty("contextIdentifier", contextIdentifier);
        message.addProperty("sentTS", timestamp(idAndTime[1]));
        if (batchTS != null) {
            message.addProperty("batchTS", batchTS);
        }
        message.addProperty("addressType", address != null ? 1 : 0);
        message.addProperty("address", address);
        message.addProperty("encrypted", encrypted);
        if (encrypted) {
            message.addProperty("encryptedKey", rsa(appKey, key));
            message.addProperty("initializationVector", Base64.getEncoder().encodeToString(iv));
        }
        message.add("attachments", new JsonArray());
        messageArray.add(message);
    }

    /** The ID and time of the message about {@code about}, made now if it is new. */
    private static synchronized long[] message(String about, long millis) {
        long[] idAndTime = messages.get(about);
        if (idAndTime == null) {
            idAndTime = new long[]{nextId++, millis};
            messages.put(about, idAndTime);
        }
        return idAndTime;
    }

    private static String text(String plain, boolean encrypted, byte[] key, byte[] iv) throws GeneralSecurityException {
        if (!encrypted || plain == null) {
            return plain;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private static String rsa(PublicKey key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(data));
    }

    private static byte[] aesKey() {
        byte[] key = new byte[32];
        random.nextBytes(key);
        return key;
    }

    private static byte[] iv() {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        return iv;
    }

    private static String timestamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static void result(JsonObject answer, int code, String message) {
        answer.addProperty("returnCode", code);
        answer.addProperty("returnMessage", message);
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The fields of a form-urlencoded body; a repeated field keeps all its values. */
    private static Map<String, List<String>> form(HttpExchange exchange) throws IOException {
        Map<String, List<String>> form = new HashMap<>();
        for (String pair : new String(WebServiceStandIn.read(exchange), StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                String name = URLDecoder.decode(pair.substring(0, equals), "UTF-8");
                List<String> values = form.get(name);
                if (values == null) {
                    values = new ArrayList<>();
                    form.put(name, values);
                }
                values.add(URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }
}
