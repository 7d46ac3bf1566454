/*
 * Callback pair a task can invoke before and after handling a URL.
 */
package com.ibm.de.ish.app.webservice;

public interface InterfaceAsyncTask {
	public void onPreExecute(String url);

	public void onPostExecute(String url);
}
