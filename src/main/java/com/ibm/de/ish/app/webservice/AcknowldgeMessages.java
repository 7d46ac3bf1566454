/*
 * Sends an acknowledgement for a list of message IDs in the background. The constructor builds the
 * request from values in the "DataStore" preferences, wraps each value in a one-element list, adds
 * the IDs under "msgID" and starts the task at once. The task hands that map to
 * WebServiceHelper.acknowledgeMessages and only logs the outcome, so nothing is returned to the
 * caller.
 */
package com.ibm.de.ish.app.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.ibm.de.ish.app.R;
import com.ibm.json.java.JSONObject;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class AcknowldgeMessages {
	/**
	 * Filled as a side effect of getRequestDataMap and read later by the background task, so the
	 * map must be built before the task is executed.
	 */
	private String deviceToken;
	private String authorization;
	private Context context;

	/**
	 * Turns each ID into its decimal text in the same order, e.g. [7, 42] gives ["7", "42"]; a
	 * null element throws NullPointerException.
	 */
	public ArrayList<String> convertToString(ArrayList<Long> array) {
		ArrayList<String> stringArray = new ArrayList<String>();
		for (int i = 0; i < array.size(); i++) {
			stringArray.add(array.get(i).toString());
		}
		return stringArray;
	}

	public AcknowldgeMessages(Context context, ArrayList<Long> msgIDs) {
		this.context = context;
		HashMap<String, ArrayList<String>> acknowledgeData = getDataMapForAcknowledge(getRequestDataMap());
		acknowledgeData.put("msgID", convertToString(msgIDs));
		// execute returns immediately, so the constructor does not wait for the server's reply.
		new AcknowldgeMessagesTask().execute(acknowledgeData);
	}

	/**
	 * Keys missing from the preferences are put as null values; appVersion falls back to an empty
	 * string when the package info lookup fails.
	 */
	private HashMap<String, String> getRequestDataMap() {
		SharedPreferences prefs = context.getSharedPreferences("DataStore",
				Context.MODE_PRIVATE);
		deviceToken = prefs.getString("deviceToken", null);
		authorization = prefs.getString("authorization", null);
		HashMap<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("VSNR", prefs.getString("VSNR", null));
		requestDataMap.put("deviceToken", deviceToken);
		requestDataMap.put("authorization", authorization);
		requestDataMap.put("APNSToken", prefs.getString("GCMRegID", null));
		requestDataMap.put("OS", prefs.getString("OS", null));
		requestDataMap.put("IKNR", context.getString(R.string._IKNR));
		requestDataMap.put("pushType", "1");
		String versionName = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		requestDataMap.put("appVersion", versionName);
		return requestDataMap;
	}


	/**
	 * Wraps every value in its own single-element list, e.g. {"OS": "x"} becomes {"OS": ["x"]}, so
	 * scalar fields share the list-valued shape that msgID needs.
	 */
	private HashMap<String, ArrayList<String>> getDataMapForAcknowledge(
			HashMap<String, String> data) {
		HashMap<String, ArrayList<String>> requestDataMapForAcknowledge = new HashMap<String, ArrayList<String>>();

		Set<String> keySet = data.keySet();
		for (String key : keySet) {
			ArrayList<String> value = new ArrayList<String>();
			value.add(data.get(key));
			requestDataMapForAcknowledge.put(key, value);
		}
		return requestDataMapForAcknowledge;
	}

	// Inner Class to do asynchronous Background task
	private class AcknowldgeMessagesTask extends
			AsyncTask<HashMap<String, ArrayList<String>>, Void, String> {

		private final String TAG = "Task_Sync";
		private final int RC_CONNECTION_PROBLEM = -1;
		private final int RC_UNKNOWN_EXCEPTION = -10;

		/**
		 * A connection or host lookup failure yields returnCode -1 and any other throwable -10; in
		 * each of these cases the result is a JSON string such as {"returnCode":-1}.
		 */
		@Override
		protected String doInBackground(
				HashMap<String, ArrayList<String>>... params) {
			HashMap<String, ArrayList<String>> acknowledgeData = params[0];
			JSONObject response = null;
			try {
				response = WebServiceHelper.acknowledgeMessages(deviceToken,
						authorization,
						context.getString(R.string._userAgent),
						acknowledgeData, context);
			} catch (ConnectException conException) {
				response = new JSONObject();
				response.put("returnCode", (long) RC_CONNECTION_PROBLEM);
				Log.d(TAG, "ConnectException caught while calling acknowledgeMessages.",
						conException);
			} catch (UnknownHostException unkHstEx) {
				response = new JSONObject();
				response.put("returnCode", (long) RC_CONNECTION_PROBLEM);
				Log.d(TAG, "UnknownHostException caught while calling acknowledgeMessages.",
						unkHstEx);
			} catch (Exception ex) {
				if (response != null) {
					response.put("returnCode", (long) RC_UNKNOWN_EXCEPTION);
				} else {
					response = new JSONObject();
					response.put("returnCode", (long) RC_UNKNOWN_EXCEPTION);
				}
				Log.d(TAG,
						"Throwable caught while calling acknowledgeMessages."
								+ ex.getClass().getName());
			} catch (Throwable thr) {
				if (response != null) {
					response.put("returnCode", (long) RC_UNKNOWN_EXCEPTION);
				} else {
					response = new JSONObject();
					response.put("returnCode", (long) RC_UNKNOWN_EXCEPTION);
				}
				Log.d(TAG,
						"Throwable caught while calling acknowledgeMessages."
								+ thr.getClass().getName());
			}

			return response.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("RESPONSEAckno", result +"d");
		}
	}

}
