/*
 * Stores the pairs in an ArrayList, so duplicate keys are all kept. getData returns the live list
 * itself, so changes made through it change this object.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Registration fields as key/value pairs, kept in the order they are added.
 */
public class RegistrationData {

    private final List<Pair<String, String>> data = new ArrayList<Pair<String, String>>();

    public void addItem(String key, String value) {
        data.add(new Pair<String, String>(key, value));
    }

    public List<Pair<String, String>> getData() {
        return data;
    }
}
