/*
 * Uploads one scanned page as a multipart/related HTTPS POST over a certificate-pinned connection.
 * Callers construct it with a URL, call setValues to supply identity fields and image bytes, call
 * connect to open and configure the connection kept in con, and then call testUploadDocument,
 * which reads both con and the stored values. testUploadDocument marks the page as sent in the
 * local database before transmitting, writes a JSON description part followed by one binary part
 * per image, and restores the page's flags if an I/O error occurs.
 */
package com.ibm.de.ish.app.webservice;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.bo.MobileInvoiceResponse;
import com.ibm.de.ish.app.bo.Page;
import com.ibm.de.ish.app.bo.UploadDocumentRequest;
import com.ibm.de.ish.app.bo.UploadedDocInfoObject;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.json.java.JSONObject;

import ish.de.ibm.com.bluepostboxsdk.security.utils.SecurityUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class WebServiceConnect {
    private Context context;
    private String url;

    private String IKNR;
    private String VSNR;
    private String deviceToken;
    private String appVersion;
    private String apnsToken;
    private String correlationID;
    /**
     * Set by connect and read by testUploadDocument, so connect must run first; it is not reset
     * after an upload.
     */
    private HttpsURLConnection con;


    public WebServiceConnect(String url, Context ctx) {
        this.url = url;
        this.context = ctx;
    }

    private List<byte[]> photoBytes;

    /**
     * Stores the fields copied into the upload request; photoBytes supplies the binary parts, one
     * per element, and must not be null when testUploadDocument runs because the upload iterates
     * over it.
     */
    public void setValues(String iknr, String vsnr, String deviceToken,
                          String appVersion, String apnsToken, String correlationID, List<byte[]> photoBytes) {

        this.IKNR = iknr;
        this.VSNR = vsnr;
        this.deviceToken = deviceToken;
        this.appVersion = appVersion;
        this.apnsToken = apnsToken;
        this.correlationID = correlationID;
        this.photoBytes = photoBytes;

    }

    /**
     * Connect to server
     */
    public HttpsURLConnection connect(String from, String authorization) {
        // The raw cacerts resource is passed to SecurityUtils together with the pin string from
        // resources to build the pinned connection.
        InputStream in = context.getResources().openRawResource(R.raw.cacerts);
        try {

            String cert = context.getString(R.string.certificate_pin);
            Log.d("cERT", cert);
            con = SecurityUtils
                    .getPinnedHttpsURLConnection(
                            new String[]{context.getString(R.string.certificate_pin)},
                            new URL(url),
                            in);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setConnectTimeout(60000);
            con.setReadTimeout(60000);
            con.setRequestProperty("From", from);
            con.setRequestProperty("Authorization", authorization);
            con.setRequestProperty("User-Agent", "RechnungApp");
            con.setRequestProperty("Connection", "Keep-Alive");
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If an exception was caught, con keeps its previous value, which is null on a first
        // failed call.
        return con;
    }

    /**
     * Multipart framing: each boundary line is DASHES plus the separator, and the last one gets a
     * further DASHES, e.g. "--abc" between parts and "--abc--" at the end.
     */
    private static String CR_LF = "\r\n";
    private static String DASHES = "--";

    /**
     * sending JSON-Request to the servlet and receiving the response
     *
     * @param method  : name of the server function
     * @param request : JSON-Request
     * @param conn    : Current http connection
     * @return : Response of the server
     * @throws IOException
     */
    private JSONObject callServletMultipartRelated(String method,
                                                   String request, List<byte[]> photoBytes, HttpURLConnection conn)
            throws IOException {

        System.out.println("Request:");
        System.out.println(request);
        // Create a UUID.
        String sep = UUID.randomUUID().toString();
        // A fresh random UUID is the boundary for each request; start="0" names the JSON part,
        // which is written below with Content-Id 0.
        int startIndex = 0;

        // Set some request headers types.
        conn.setRequestProperty("Content-Type", "multipart/related; boundary=\""
                + sep + "\"; start=\"" + startIndex
                + "\"; type=\"application/json\"");

        // Build the Multipart.
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(conn.getOutputStream());
            // The body opens with CRLF and the first boundary; each write call then appends a part
            // followed by the next boundary, so after the loop only the closing DASHES and CRLF
            // are missing.
            dos.writeBytes(CR_LF + DASHES + sep);

            // JSON part.
            write("0", sep, "application/json", request.getBytes(), dos);

            // INFO: CID start with index 1 for binaries
            int index = 0;
            // Every image part is written with Content-Id "1", the same id testUploadDocument puts
            // in the document description; index is only logged.
            for (byte[] biti : photoBytes) {
                Log.d("LOGGING THE SEITENS", "" + index);
                index++;
                write("" + 1, sep, "application/binary", biti, dos);
            }
            dos.writeBytes(DASHES + CR_LF);
            dos.flush();
        } finally {
            // The output stream is closed before the response is read, and it is closed even if
            // writing fails, with the IOException still propagating to the caller.
            if (dos != null) {
                dos.close();
            }
        }

        // parse the received JSON string
        // Convert Stream to String
        BufferedReader rd = new BufferedReader(new InputStreamReader(
                conn.getInputStream()));
        StringBuilder res = new StringBuilder();

        String line;
        // Lines are rejoined with "\n" whatever the server's line endings, then the whole text is
        // parsed as a single JSON object.
        while ((line = rd.readLine()) != null) {
            res.append(line);
            res.append("\n");
        }
        rd.close();
        Log.d("RESULTING JSON UPLOADING IS:", res.toString());
        com.ibm.json.java.JSONObject json = com.ibm.json.java.JSONObject
                .parse(res.toString());

        return json;
    }

    /**
     * make for each binary field the right http multipart section (this section
     * is within the main section)
     *
     * @param cid      : Content-ID like in the JSON-Request as value for the binary
     * @param sep      : multipart boundary
     * @param type     : Content-Type of this binary
     * @param biti     : binary content
     * @param directly : connection output stream
     */
    private static void write(String cid, String sep, String type, byte[] biti,
                              DataOutputStream directly) throws IOException {
        // Writes one part as header lines, a blank line, the raw bytes, then CRLF and the
        // boundary; e.g. cid "0" with type application/json emits "\r\nContent-Type:
        // application/json\r\nContent-Transfer-Encoding: binary\r\nContent-Id: 0\r\n\r\n" before
        // the JSON bytes.
        directly.writeBytes(CR_LF);
        directly.writeBytes("Content-Type: " + type);
        directly.writeBytes(CR_LF);
        directly.writeBytes("Content-Transfer-Encoding: binary");
        directly.writeBytes(CR_LF);
        directly.writeBytes("Content-Id: " + cid);
        directly.writeBytes(CR_LF);
        directly.writeBytes(CR_LF);
        directly.write(biti);
        directly.writeBytes(CR_LF + DASHES + sep);
    }

    /**
     * synchronized keeps uploads on one instance from running at once, since every call shares con
     * and the stored values.
     */
    public synchronized JSONObject testUploadDocument(Page page, String correlationID) {
        System.out.println("--> uploadDocument");

        HttpsURLConnection conn = con;
        UploadDocumentRequest requestUpload = new UploadDocumentRequest();

        requestUpload.setIknr(IKNR);
        requestUpload.setVsnr(VSNR);
        requestUpload.setDeviceToken(deviceToken);
        requestUpload.setAppVersion(appVersion);
        requestUpload.setApnsToken(apnsToken);
        // The correlationID parameter, not the field set by setValues, goes into the request.
        requestUpload.setCorrelationID(correlationID);
        JSONObject response = null;

        int partId1 = 0;
        int billId1 = 0;
        DbAdapter mDb = DbAdapter.getInstance(context);
        try {
            ArrayList<UploadedDocInfoObject> arrayDoc = new ArrayList<UploadedDocInfoObject>();

            // describe the page only if it was not sent to the server yet
            if (!page.isPageSentToServer()) {
                int parentBillRowId = page.getParentBillId();
                partId1 = page.getPageId();
                billId1 = page.getParentBillId();
                String parentBillid = mDb
                        .getBillItemIdByPageParentBillRowId(parentBillRowId);
                UploadedDocInfoObject docInfo = new UploadedDocInfoObject();

                docInfo.setItemId(parentBillid);
                docInfo.setPartId(page.getItemId());
                docInfo.setContentId("1");


                // Increments the shared document counter in the MobileInvoiceResponse singleton
                // and records the bill and page ids as sent, before the upload takes place.
                MobileInvoiceResponse.getInstance().setCountCurrentDocuments(MobileInvoiceResponse.getInstance().getCountCurrentDocuments() + 1);

                docInfo.setContentType("image/png");
                docInfo.setStreamId(0);
                arrayDoc.add(docInfo);
                MobileInvoiceResponse.getInstance().setSentPartIds(String.valueOf(page.getParentBillId()), String.valueOf(page.getPageId()));

            }


            requestUpload.setDocuments(arrayDoc);
            Gson gson2 = new Gson();

			/*
			 * Mark the page as sent and no longer ready for upload
			 */

            mDb.updatePageItem(billId1, partId1, "readyForUpload", "0");
            mDb.updatePageItem(billId1, partId1, "pageSentToServer", "1");


            response = callServletMultipartRelated("uploadDocument",
                    gson2.toJson(requestUpload), photoBytes, conn);
            // The parsed code is not kept; a non-numeric or missing returnCode throws
            // NumberFormatException, which none of the catches below handles.
            Integer.parseInt(String.valueOf(response.get("returnCode")));

            System.out.println("--> Response:\n");
            System.out.println(response.serialize(true));
            System.out.println("\n--> <--");
        } catch (FileNotFoundException e) {
            mDb.updatePageItem(billId1, partId1, "readyForUpload", "1");
            mDb.updatePageItem(billId1, partId1, "pageSentToServer", "0");
            e.printStackTrace();
        } catch (OptionalDataException e) {

            mDb.updatePageItem(billId1, partId1, "readyForUpload", "1");
            mDb.updatePageItem(billId1, partId1, "pageSentToServer", "0");
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            mDb.updatePageItem(billId1, partId1, "readyForUpload", "1");
            mDb.updatePageItem(billId1, partId1, "pageSentToServer", "0");
            e.printStackTrace();
        } catch (IOException e) {
            mDb.updatePageItem(billId1, partId1, "readyForUpload", "1");
            mDb.updatePageItem(billId1, partId1, "pageSentToServer", "0");
            e.printStackTrace();
        }
        // Null when the upload failed with an IOException, otherwise the server's parsed JSON
        // reply.
        return response;
    }

}
