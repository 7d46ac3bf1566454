/*
 * Copies every key of a Bundle into a new JSONObject through JSONObject.put. A value that put
 * rejects with JSONException is logged and left out, and the remaining keys still convert.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class JsonUtils {

    private static final String TAG = JsonUtils.class.getName();

    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject object = new JSONObject();

        // A null bundle throws here, and an empty bundle yields an empty object.
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                object.put(key, bundle.get(key));
            } catch (JSONException e) {
                LoggingUtil.error(TAG, "Exception occured when converting bundle to json " + e.getMessage());
            }
        }

        return object;
    }
}
