/*
 * Holds the preference file name and the key for the saved data-entry model.
 */
package com.ibm.de.ish.app.sharepref;

public class ManagerConstantes {

    public static final String PREFS_NAME = "DefaultPref";
    public static final String DATA_ENTRY_MODEL = "DATA_ENTRY_MODEL";
}
