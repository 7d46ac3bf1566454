/*
 * Holds a context and an optional callback. startRequest runs an AsyncTask whose background step
 * builds the request with getRequest, sends it through WebServiceHelper with the stored
 * authorization and the user agent, and passes the response to InsertMessageAndAcknowldge. The
 * callback runs whether that work succeeded or failed, so callers can always reset their UI there.
 * setOnPostExecute has to be called before startRequest to be sure the task sees the callback.
 */
package com.ibm.de.ish.app.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.bo.GetMessagesRequestForm;
import com.ibm.de.ish.app.utils.Utils.StringHelper;
import com.ibm.json.java.JSONObject;

/**
 * Fetches the new messages and submission data (servlet getMessages) with the stored registration
 * data, stores and acknowledges them through InsertMessageAndAcknowldge, and then calls the
 * listener back on the UI thread.
 */
public class SentMessageRequest {

	public interface SendMessageRequestOnPostExecute {
		void onPostExecute();
	}

	/**
	 * The activity is held here, so a running task keeps it reachable until the task ends.
	 */
	private Context context;
	private SendMessageRequestOnPostExecute onPostExecute;

	public SentMessageRequest(Activity activity) {
		this.context = activity;
	}

	public void setOnPostExecute(SendMessageRequestOnPostExecute onPostExecute) {
		this.onPostExecute = onPostExecute;
	}

	public void startRequest() {
		// Each call starts a new task; AsyncTask.execute runs tasks one after another on a shared
		// background thread.
		new SentMessageRequestTask().execute();
	}

	/**
	 * Request fields come from the "DataStore" preferences written at registration; null values are
	 * not sent.
	 */
	private JSONObject getRequest() throws Exception {
		SharedPreferences prefs = context.getSharedPreferences("DataStore", Context.MODE_PRIVATE);
		GetMessagesRequestForm form = new GetMessagesRequestForm();
		form.setIknr(context.getString(R.string._IKNR));
		form.setOs(prefs.getString("OS", null));
		form.setVsnr(prefs.getString("VSNR", null));
		form.setDeviceToken(prefs.getString("deviceToken", null));
		form.setApnsToken(prefs.getString("GCMRegID", null));
		form.setPushType("1");
		form.setDeviceType(StringHelper.wordCap(Build.MANUFACTURER + " " + Build.MODEL));
		String versionName = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		form.setAppVersion(versionName);
		// The form is turned into a JSON string by Gson and parsed back into the JSONObject type
		// that WebServiceHelper takes; Gson leaves out null fields by default, and that is what
		// keeps unset preferences out of the request.
		return (JSONObject) JSONObject.parse(new Gson().toJson(form));
	}

	private class SentMessageRequestTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				SharedPreferences prefs = context.getSharedPreferences("DataStore", Context.MODE_PRIVATE);
				// getRequest also runs here on the background thread, so a failure inside it lands
				// in the same catch.
				JSONObject response = WebServiceHelper.newSendMessagesRequest(context, getRequest(),
						prefs.getString("authorization", null), context.getString(R.string._userAgent));
				// This is reached only when the request returned without throwing.
				new InsertMessageAndAcknowldge().insertAndAcknowldge(context, response);
			} catch (Exception e) {
				// No connection or a broken answer: nothing is stored, the screens keep their state.
				Log.d("SentMessageRequest", "getMessages failed: " + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Without a listener the task ends silently.
			if (onPostExecute != null) {
				onPostExecute.onPostExecute();
			}
		}
	}
}
