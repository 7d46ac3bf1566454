/*
 * Keeps one shared instance that stores a DataModelList as JSON in the app's private "DefaultPref"
 * preferences and reads it back. getManagerInstance builds the instance on first call. The
 * constructor reaches the preferences through the application context from KeepApplication, so
 * that must be set up before the first call. setDataEntry serializes with Gson and saves
 * asynchronously. getDataEntry parses whatever string is stored under the data-entry key.
 */
package com.ibm.de.ish.app.sharepref;

import android.content.Context;
import android.content.SharedPreferences;

import com.KeepApplication;
import com.google.gson.Gson;
import com.ibm.de.ish.app.models.DataModelList;

public class SharePrefManager {
    private SharedPreferences settingsPref;
    private SharedPreferences.Editor settingEdit;
    private static SharePrefManager current = null;

    /**
     * Uses the application context rather than an Activity, so the singleton holds no reference to
     * a screen.
     */
    private SharePrefManager() {


        Context appContext = KeepApplication.getInstance().getApplication().getApplicationContext();

        settingsPref = appContext.getSharedPreferences(ManagerConstantes.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharePrefManager getManagerInstance() {
        if (current == null) {
            current = new SharePrefManager();
        }
        return current;
    }

    //-- Store a DataModelList object to save the status of input fields


    public void setDataEntry(DataModelList dataEntry) {
        Gson gson = new Gson();
        String json = gson.toJson(dataEntry);
        // A fresh editor is taken on every save, and the field only keeps the last one.
        settingEdit = settingsPref.edit();
        settingEdit.putString(ManagerConstantes.DATA_ENTRY_MODEL, json);
        settingEdit.apply();
    }

    //-- Read a DataModelList object from Pref
    public DataModelList getDataEntry() {
        DataModelList dataEntry = null;

        if (this.settingsPref == null) {

            return dataEntry;
        } else {

            Gson gson = new Gson();
            // If nothing was saved, json is null and Gson returns null, so callers must handle a
            // null model.
            String json = this.settingsPref.getString(ManagerConstantes.DATA_ENTRY_MODEL, null);
            dataEntry = gson.fromJson(json, DataModelList.class);
            return dataEntry;
        }

    }

}
