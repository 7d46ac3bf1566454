/*
 * Sends form-encoded or JSON requests over HTTPS to a web service whose base URL comes from a
 * string resource plus a servlet name, and turns the replies into JSON objects. Most public entry
 * points first store the caller's Context in the static context field, which callServlet,
 * newCallServlet and handleZIPresponse then read to build the URL, load resources and write files.
 * callServlet2 instead uses the Activity it is given, uploading one page photo re-encrypted with a
 * supplied AES key. Replies whose content type contains application/zip go to handleZIPresponse,
 * which parses the zip's "json" entry and stores each message's attachments in app-private files.
 * parseMobileInvoiceResponse turns invoice reply text into the shared MobileInvoiceResponse
 * instance.
 */
package com.ibm.de.ish.app.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.bo.DocumentMobileInvoiceResponse;
import com.ibm.de.ish.app.bo.MobileInvoiceResponse;
import com.ibm.de.ish.app.bo.Page;
import com.ibm.de.ish.app.crypto.Crypto;
import com.ibm.de.ish.app.crypto.CryptoStandards;
import com.ibm.de.ish.app.db.DbAdapter;
import com.ibm.de.ish.app.utils.Utils;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import ish.de.ibm.com.bluepostboxsdk.security.KeysHandler;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.message.BasicNameValuePair;

public class WebServiceHelper {
	/**
	 * Shared by every static method; each entry point that takes a Context overwrites it, so the
	 * last caller's Context is the one callServlet, newCallServlet and handleZIPresponse use.
	 */
	private static Context context;
	public static final String KEY_DEVICETOKEN = "deviceToken";
	public static final String KEY_OS = "OS";
	public static final String KEY_VSNR = "VSNR";
	public static final String KEY_IKNR = "IKNR";
	public static final String KEY_APPVERSION = "appVersion";
	public static final String KEY_EMAIL = "eMail";
	public static final String KEY_DIRECTSETTELMENT = "directSettlement";
	public static final String KEY_APNSTOKEN = "APNSToken";
	public static final String KEY_RESCAN = "rescan";
	public static final String KEY_PUSH_TYPE = "pushType";
	public static final String KEY_PROTOCOL_VERSION = "protocolVersion";
	public static final String KEY_CORRELATION_ID = "correlationID";
	public static final String KEY_ITEM_ID = "itemID";
	public static final String KEY_CONTENT_ID = "contentId";
	public static final String KEY_DOC_INFO_TYPE = "docInfoType";
	public static final String KEY_DOCUMENT_PART = "documentPart";
	public static final String KEY_STREAM_ID = "streamID";
	public static final String KEY_PART_ID = "partID";
	public static final String KEY_CONTENT_TYPE = "contentType";
	public static final String KEY_SUPPORTED_FEATURES = "supportedFeatures";
	public static final String KEY_NO_OF_STREAMS = "noOfStreams";
	public static final String KEY_DEVICE_TYPE = "deviceType";
	public static final String KEY_ENCRYPTED_KEY = "encryptedKey";
	public static final String KEY_NO_OF_PARTS = "noOfParts";
	public static final String KEY_INVOICES = "invoices";
	public static final String KEY_EA = "eA";
	public static final String KEY_EP = "eP";
	public static final String KEY_INFO_TYPE = "infoType";

	/**
	 * Return codes; parseMobileInvoiceResponse sets RC_UNKNOWN_EXCEPTION when the reply text
	 * cannot be parsed.
	 */
	public static final int RC_SUCCESS = 0;
	public static final int RC_OUTDATED_VERSION = 999;
	public static final int RC_CONNECTION_PROBLEM = -1;
	public static final int RC_UNKNOWN_EXCEPTION = -10;

	public static final String KEY_RESPONSE_MESSAGE = "returnMessage";
	public static final String KEY_RESPONSE_CODE = "returnCode";
	public static final String KEY_PREFERENCE_MOBILE_INVOICE_RESPONSE_OBJECT = "mio";

	public static final int DOCUMENT_INFOTYPE_JUST_SCANS = 1;
	public static final int DOCUMENT_INFOTYPE_BARCODE = 0;
	public static final int DOCUMENT_INFOTYPE_KVPAIRS_OR_MIX = 100;

	public final static String KEY_RESPONSE_MESSAGES_ARRAY = "messages";
	public final static String KEY_RESPONSE_TYPE = "type";
	public final static String KEY_RESPONSE_MESSAGE_SUBJECT = "subject";
	public final static String KEY_RESPONSE_MESSAGE_HIGHIMPORTANCE = "highImportance";
	public final static String KEY_RESPONSE_MESSAGE_BATCHTS = "batchTS";
	public final static String KEY_RESPONSE_MESSAGE_ID = "ID";
	public final static String KEY_RESPONSE_SUBMISSION_INFO_ARRAY = "submissionInfo";
	public final static String KEY_RESPONSE_MESSAGE_CONTEXT_IDENTIFIER = "contextIdentifier";
	public final static String KEY_RESPONSE_MESSAGE_CONTEXT_IDENTIFIER_TYPE = "contextIdentifierType";
	public final static String KEY_RESPONSE_MESSAGE_ADDRESS = "address";
	public final static String KEY_RESPONSE_MESSAGE_ADDRESS_TYPE = "addressType";
	public final static String KEY_RESPONSE_MESSAGE_SENTTS = "sentTS";
	public final static String KEY_RESPONSE_MESSAGE_SHORT_MSG = "shortMsg";
	public final static String KEY_RESPONSE_MESSAGE_ENCRYPTED = "encrypted";
	public final static String KEY_RESPONSE_MESSAGE_DETAILED_MSG = "detailedMsg";
	public final static String KEY_RESPONSE_MESSAGE_ENCRYPTED_KEY_ID = "encryptedKeyID";
	public final static String KEY_RESPONSE_MESSAGE_ENCRYPTEDKEY = "encryptedKey";
	public final static String KEY_RESPONSE_MESSAGE_INITIALIZATIONVECTOR = "initializationVector";
	

	public static final String KEY_RESPONSE_ATTACHMENTS = "attachments";
	public static final String KEY_RESPONSE_HIDDEN = "hidden";
	public static final String KEY_RESPONSE_ATTACHMENT_CONTENT = "contentId";
	public static final String KEY_RESPONSE_ATTACHMENT_CONTENT_TYPE = "contentType";
	public static final String KEY_RESPONSE_ATTACHMENT_FILENAME = "fileName";
	public static final String KEY_RESPONSE_FOLDER = "folder";
	public static final String KEY_RESPONSE_REFERENCE = "reference";
	public static final String KEY_RESPONSE_IMPORTANCE = "importance";
	public static final String KEY_RESPONSE_FOLDER_NAME = "name";
	public static final String KEY_RESPONSE_FOLDER_SEQUENCENO = "sequenceNo";
	public static final String KEY_RESPONSE_META_INFO = "metaInfo";
	public static final String KEY_RESPONSE_VALUE = "value";
	public static final String KEY_RESPONSE_KEY = "key";
	public static final String KEY_RESPONSE_DESCRIPTION = "description";
	public static final String KEY_RESPONSE_REFERENCE_TYPE = "referenceType";
	public static final String KEY_RESPONSE_TIMESTAMP = "timestamp";
	public static final String KEY_RESPONSE_ITEM = "item";
	public static final String KEY_RESPONSE_FOLDER_SUPPORTING_DOCUMENT = "supportingDocument";
	public static final String KEY_RESPONSE_BATCH_CORRELATION_ID = "batchCorrelationID";


	/**
	 * Copies each map entry into a form parameter, appends pushType=1 and posts to the
	 * mobileRegister servlet; the method argument is what callServlet receives as the device
	 * token. HashMap iteration order is unspecified, so parameter order in the body can vary
	 * between calls.
	 */
	public static JSONObject register(String method, String accessToken,
			String userAgent, HashMap<String, String> requestDataMap, Context ctx)
					throws IOException {
		context = ctx;
		ArrayList<BasicNameValuePair> request = new ArrayList<BasicNameValuePair>();
		Set<Map.Entry<String, String>> requestData = requestDataMap.entrySet();
		for (Map.Entry<String, String> entry : requestData) {
			addParam(request, entry.getKey(), entry.getValue());
		}
		addParam(request, KEY_PUSH_TYPE, "1");
		return callServlet("mobileRegister", method, accessToken, userAgent, request);
	}
	
	
	
	/**
	 * Delegates to callServlet2 for the uploadDocument servlet; unlike the other entry points it
	 * leaves the static context unchanged.
	 */
	public static JSONObject sendInvoice2(String method, Activity ctx, Page page, String correlationId, byte[] key) throws IOException {
		return callServlet2(ctx,"uploadDocument", method, page, correlationId, key);
	}

	/**
	 * Posts geg as a JSON body to the mobileInvoice servlet after storing ctx; newCallServlet also
	 * saves the raw reply in the database.
	 */
	public static JSONObject newSendInvoice(Context ctx, JSONObject geg,
			String accessToken, String userAgent) throws IOException {
		context = ctx;
		return newCallServlet("mobileInvoice", geg, accessToken, userAgent);
	}
	
	/**
	 * A key with several values becomes one parameter per value, e.g. {"id": ["1","2"]} is sent as
	 * id=1&id=2; a key with an empty list adds nothing.
	 */
	public static JSONObject acknowledgeMessages(String method, String accessToken,
			String userAgent, HashMap<String, ArrayList<String>> requestDataMap, Context ctx)
					throws IOException {
		Log.d("CTX", ctx+" ");
		context = ctx;

		ArrayList<BasicNameValuePair> request = new ArrayList<BasicNameValuePair>();
		Set<Map.Entry<String, ArrayList<String>>> requestData = requestDataMap.entrySet();
		for (Map.Entry<String, ArrayList<String>> entry : requestData) {
			ArrayList<String> values = (ArrayList<String>) entry.getValue();
			for (String value : values) {
				addParam(request, entry.getKey(), value);
			}
		}
		return callServlet("acknowledgeMessages", method, accessToken, userAgent, request);
	}

	/**
	 * Same flow as register, without the extra pushType parameter, against the getCallbackConfig
	 * servlet.
	 */
	public static JSONObject getCallbackConfig(String method, String accessToken,
			String userAgent, HashMap<String, String> requestDataMap, Context ctx)
					throws IOException {

		ArrayList<BasicNameValuePair> request = new ArrayList<BasicNameValuePair>();
		context = ctx;

		Set<Map.Entry<String, String>> requestData = requestDataMap.entrySet();
		for (Map.Entry<String, String> entry : requestData) {
			addParam(request, entry.getKey(), entry.getValue());
		}

		return callServlet("getCallbackConfig",method, accessToken, userAgent, request);
	}

	/**
	 * Same flow as getCallbackConfig, against the callback servlet.
	 */
	public static JSONObject sendCallbackRequest(String method, String accessToken,
			String userAgent, HashMap<String, String> requestDataMap, Context ctx)
					throws IOException {

		ArrayList<BasicNameValuePair> request = new ArrayList<BasicNameValuePair>();
		context = ctx;

		Set<Map.Entry<String, String>> requestData = requestDataMap.entrySet();
		for (Map.Entry<String, String> entry : requestData) {
			addParam(request, entry.getKey(), entry.getValue());
		}

		return callServlet("callback",method, accessToken, userAgent, request);
	}

	/**
	 * Returns the list it was given so calls can be chained; null values are kept here and only
	 * dropped later, when callServlet encodes the body.
	 */
	private static ArrayList<BasicNameValuePair> addParam( ArrayList<BasicNameValuePair> valParams, String key, String value) {
		valParams.add(new BasicNameValuePair(key, value));
		return valParams;
	}

	/**
	 * Unlike callServlet, reads its credentials from the "DataStore" preferences; each getString
	 * yields null if that key was never stored.
	 */
	private static JSONObject callServlet2(Activity ctx, String servletName, String method, Page page, String correlationId, byte[] encKey) //key für verschlüsselung
			throws IOException {
		SharedPreferences prefs = ctx.getSharedPreferences("DataStore", Context.MODE_PRIVATE);
		String vsnrString = prefs.getString("VSNR", null);
		String deviceTokenString = prefs.getString("deviceToken", null);
		String c2dmRegIDString = prefs.getString("GCMRegID", null);
		String authorization = prefs.getString("authorization", null);
		String urlString=ctx.getString(R.string.webservice_base_url)
				+ servletName;
		WebServiceConnect client = new WebServiceConnect(urlString, ctx);
		client.connect(deviceTokenString, authorization);
		List<byte[]> documentsList = new ArrayList<byte[]>();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// The photo on disk is held encrypted by SecurityCore, so it is first decrypted to plain
		// bytes and then encrypted again with the caller's AES key and a null IV for upload.
		byte[] encBytes = Utils.readFileToByte(page.getPhotoPath());
		byte[] photo = SecurityCore.getInstance().byteDecryptFromBytes(encBytes);
		// If AES encryption throws, the exception is only printed and the empty array is what gets
		// added to the upload list.
		byte[] kryptPhoto = new byte[0];
		try {
			kryptPhoto = CryptoStandards.encryptAES(photo, encKey, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		documentsList.add(kryptPhoto);
		// Stays an empty string if the package lookup fails, and is then sent as the app version.
		String versionName = "";
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// IKNR comes from a string resource, while VSNR, device token and GCM registration ID come
		// from the preferences read above.
		client.setValues(ctx.getString(R.string._IKNR), vsnrString, deviceTokenString, versionName,
				c2dmRegIDString, correlationId, documentsList);
		JSONObject json = client.testUploadDocument(page, correlationId);
		return json;
	}
	
	/**
	 * Every value in geg is treated as a String; all entries become form parameters, and the
	 * deviceToken entry is also passed to callServlet as the connection's device token, or null if
	 * geg has no such key.
	 */
	public static JSONObject newSendMessagesRequest(Context ctx, JSONObject geg, String accessToken, String userAgent) throws IOException   {
		context = ctx;
		ArrayList<BasicNameValuePair> request = new ArrayList<BasicNameValuePair>();
		
		Set<Map.Entry<String, String>> requestData = geg.entrySet();
		String deviceToken = null;
		for (Map.Entry<String, String> entry : requestData) {
			request.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			if (entry.getKey().equals("deviceToken")) {
				deviceToken = entry.getValue();
			}
		}
		
		return callServlet("getMessages", deviceToken, accessToken, userAgent, request);
	}
	
	
	/**
	 * Encodes postParameters into one form body, posts it and chooses how to read the reply from
	 * its content type. The static context must already be set by the calling entry point, because
	 * the URL is built from it.
	 */
	protected static JSONObject callServlet(String address, String deviceToken, String accessToken, String userAgent,
			ArrayList<BasicNameValuePair> postParameters) throws IOException {

		// preparing request:
		WebServiceConnect connect = new WebServiceConnect(context.getString(R.string.webservice_base_url)+ address, context);
		HttpsURLConnection conn = connect.connect(deviceToken, accessToken);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < postParameters.size(); i++) {
			// Pairs with null values are skipped by the StringBuilder overload of addParam, so
			// they never appear in the body.
			addParam(sb, postParameters.get(i).getName(), postParameters.get(i).getValue());
		}

		// Set before getOutputStream is called, since request properties can no longer be changed
		// once the request has been written.
		conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");

		// posting request:
		OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(sb.toString());
		wr.flush();

		// check result:
		if ((conn.getContentType().indexOf("application/zip") < 0)) {
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			StringBuilder all = new StringBuilder();
			while ((line = rd.readLine()) != null) {
				all.append(line).append("\n");
			}
			wr.close();
			rd.close();
			return (JSONObject) JSONObject.parse(all.toString());

		} else {
			// Zip replies are unpacked without reading them as text; attachments are written to
			// files and only the parsed JSON is returned.
			return handleZIPresponse(conn.getInputStream());
		}
	}

	/**
	 * A null value drops both key and value, and "&" goes in only when something is already in the
	 * builder. Example: key eMail with value "a b&c" on an empty builder gives eMail=a+b%26c, and
	 * a second pair adds "&" first.
	 */
	private static StringBuilder addParam(StringBuilder addTo, String key, String value)
			throws UnsupportedEncodingException {
		if (value != null) {
			if (addTo.length() != 0) {
				addTo.append("&");
			}
			addTo.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
		}
		return addTo;
	}



	/**
	 * geg must contain deviceToken, because toString on a missing value fails before any
	 * connection is opened. The whole of geg is sent as the JSON body.
	 */
	private static JSONObject newCallServlet(String address,  JSONObject geg, String accessToken, String userAgent)
			throws IOException {

		
		final String deviceToken = geg.get("deviceToken").toString();
		WebServiceConnect connect = new WebServiceConnect(context.getString(R.string.webservice_base_url)+ address, context);
		HttpsURLConnection conn = connect.connect(deviceToken, accessToken);


		conn.setRequestProperty("Content-type", "application/json;charset=UTF-8");

		// posting request:
	    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

	   
	    wr.write(geg.toString());
	    wr.flush();

		// check result:
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));	
			String line;
			StringBuilder all = new StringBuilder();
			while ((line = rd.readLine()) != null) {
				all.append(line).append("\n");
			}
			wr.close();
			rd.close();

            // The raw reply text is stored before parsing, so it reaches the database even when
            // JSON parsing then fails.
            DbAdapter db = DbAdapter.getInstance(context) ;
            db.createInvoiceResponse(all.toString());
			return (JSONObject) JSONObject.parse(all.toString());
	}

	
	
	
	/**
	 * Fills the shared MobileInvoiceResponse instance rather than a new object. If parsing throws
	 * IOException, only the return code is set to RC_UNKNOWN_EXCEPTION, so correlation ID, message
	 * and items from an earlier call stay in place.
	 */
	public static MobileInvoiceResponse parseMobileInvoiceResponse(String strRet){
		MobileInvoiceResponse docResp =	 MobileInvoiceResponse.getInstance();
		JSONObject json = null;
		try {
			json = (JSONObject) JSONObject.parse(strRet);

			Log.d("SendInvoice:"," String strRet = " + strRet);
			Log.d("SendInvoice:"," JSONObject json = "+ json);
		} catch (IOException e) {
			e.printStackTrace();
			docResp.setReturnCode(Long.valueOf(RC_UNKNOWN_EXCEPTION));
			return docResp;
		}
		
		Log.d("New JSON", json.toString());
		// The itemID array may mix plain strings and objects; each element is handled by its own
		// type in the loop below.
		JSONArray array = (JSONArray) json.get(KEY_ITEM_ID);
    
		JSONArray arrayTrue;
      
		
        docResp.setCorrelationId((String)json.get(KEY_CORRELATION_ID));
		docResp.setReturnCode((Long)json.get(KEY_RESPONSE_CODE));
		docResp.setReturnMessage((String)json.get(KEY_RESPONSE_MESSAGE));
			ArrayList<Object> mobileInvoiceRequests = new ArrayList<Object>();
	
		// Strings are copied as they are, while objects become DocumentMobileInvoiceResponse
		// entries, so the item list holds both types in reply order.
		for (int i=0; i < array.size(); i++) {
            if (array.get(i) instanceof String) {
            	mobileInvoiceRequests.add(array.get(i));
            }
            else{
            	DocumentMobileInvoiceResponse doc = new DocumentMobileInvoiceResponse();
    				doc.setItemID((String) ((JSONObject) array.get(i)).get("itemID"));
    				arrayTrue = ((JSONArray) ((JSONObject) array.get(i)).get("partID"));
    				// When an item object has no partID array, setPartId is never called and the
    				// document keeps whatever part list it starts with.
    				if(arrayTrue!=null){
                    	ArrayList<String> partItems = new ArrayList<String>();
                    	for(int a = 0; a< arrayTrue.size(); a++){		
                    	partItems.add((String) arrayTrue.get(a));
                    	}
                        doc.setPartId(partItems);
                    }    				
    			
            	Log.e("DOC ",doc.getItemID() + " " + doc.getPartId());
            	mobileInvoiceRequests.add(doc);
            }
		}
        docResp.setItemId(mobileInvoiceRequests);

		return docResp;
	
	}
	
	
	/**
	 * Reads every zip entry into memory, parses the "json" entry, and for each message with
	 * attachments writes each attachment's bytes, decrypted if the message is flagged encrypted,
	 * to a private file. The zip stream is closed in the finally block even if parsing or writing
	 * fails.
	 */
	@SuppressWarnings("unchecked")
	private static JSONObject handleZIPresponse(InputStream inputStream) throws IOException {
		JSONObject result;
		// check zipStream and extract all files to HashMap:
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(inputStream);
			ZipEntry ze = null;
			HashMap<String, byte[]> files = new HashMap<String, byte[]>();
			byte[] buf = new byte[1024];
			while ((ze = zin.getNextEntry()) != null) {
				String entryName = ze.getName();
				ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
				int n;
				// read returns -1 at the end of the current entry, not of the whole stream, so
				// this loop collects exactly one entry's bytes.
				while ((n = zin.read(buf, 0, 1024)) > -1) {
					baos.write(buf, 0, n);
				}
				baos.flush();
				baos.close();
				zin.closeEntry();
				// Entries are keyed by name, so a later entry with a repeated name replaces the
				// earlier one.
				files.put(entryName, baos.toByteArray());
			}
			// The "json" entry is decoded with the platform default charset before parsing.
			result = (JSONObject) JSONObject.parse(new String((files.get("json"))));
			// save attachments, if any:
			JSONArray msgAr = (JSONArray) result.get(KEY_RESPONSE_MESSAGES_ARRAY);
			if (msgAr != null) {

				for (int i = 0; i < msgAr.size(); i++) {
					JSONObject msg = (JSONObject) msgAr.get(i);
					// setup en/decrypt:
					Boolean encrypted = (Boolean) msg.get(KEY_RESPONSE_MESSAGE_ENCRYPTED);
					byte[] symetricKey =null;
					byte[] iv =null;
					// The symmetric key is RSA-decrypted with the app private key for the resource
					// IKNR, and the IV is Base64-decoded without line wrapping. If encryptedKey is
					// absent, symetricKey stays null and the attachments are stored without AES
					// decryption.
					if (encrypted!=null && encrypted.booleanValue()) {
						// encrypted message -> decrypt symmetric key via RSA and setup cipher
						String symetricKeyStr = (String) msg
								.get(KEY_RESPONSE_MESSAGE_ENCRYPTEDKEY);
						if (symetricKeyStr != null) {
							symetricKey = SecurityCore.getInstance().byteDecryptRSA(symetricKeyStr, KeysHandler
									.getInstance().getAppPrivateKey(context.getString(R.string._IKNR)));
						}
						String ivStr = (String) msg.get(KEY_RESPONSE_MESSAGE_INITIALIZATIONVECTOR);
						if (ivStr != null) {
							iv = Base64.decode(ivStr, Base64.NO_WRAP);
						}
					}

					JSONArray attAr = (JSONArray) msg
							.get(KEY_RESPONSE_ATTACHMENTS);
					if (attAr != null) {
						Long msgID = (Long) msg.get(KEY_RESPONSE_MESSAGE_ID);
						for (int j = 0; j < attAr.size(); j++) {
							JSONObject at = (JSONObject) attAr.get(j);
							String contentId = (String) at.get(KEY_RESPONSE_ATTACHMENT_CONTENT);
							String fileName = (String) at.get(KEY_RESPONSE_ATTACHMENT_FILENAME);
							
							// The file name joins message ID, content ID and file name, e.g.
							// 42_c1_scan.pdf; MODE_PRIVATE replaces any existing file with that
							// name.
							FileOutputStream fos = context.openFileOutput(msgID + "_" + contentId + "_" + fileName, Context.MODE_PRIVATE);
							// The attachment bytes are the zip entry whose name equals the
							// attachment's contentId.
							byte[] decFile = (byte []) files.get(contentId);
							if (symetricKey!=null) {
								try {
									// If decryption throws, decFile keeps the undecrypted bytes,
									// and those are what get written.
									decFile = Crypto.decryptAES(decFile, symetricKey, iv);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Every attachment goes through SecurityCore.byteEncryptToBytes before
							// it is written, so the file holds SecurityCore output rather than the
							// raw attachment.
							fos.write(SecurityCore.getInstance().byteEncryptToBytes(decFile));
							fos.close();
						}
					}
				}
			}
		} finally {
			if (zin != null) {
				zin.close();
			}
		}
		return result;
	}

}
