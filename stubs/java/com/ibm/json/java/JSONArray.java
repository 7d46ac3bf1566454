// Replacement for the com.ibm.json.java JSON package: a list of JSON values (see JSONObject).
package com.ibm.json.java;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class JSONArray extends ArrayList {

    @Override
    public String toString() {
        return JSONObject.write(this, false);
    }
}
