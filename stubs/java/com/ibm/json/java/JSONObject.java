// Replacement for the com.ibm.json.java JSON package (only the members the app calls): a map of JSON
// values whose parsing and writing are handed to Gson. Integers come back as Long, decimals as Double.
package com.ibm.json.java;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Keys and values are stored unchecked here, as in any HashMap. The JSON4J JSONObject instead
 * throws IllegalArgumentException for a key that is not a String or a value of a non-JSON type.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class JSONObject extends HashMap {

    public static JSONObject parse(String str) throws IOException {
        try {
            JsonElement element = JsonParser.parseString(str);
            if (!element.isJsonObject()) {
                throw new IOException("not a JSON object");
            }
            return (JSONObject) convert(element);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }

    static Object convert(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                object.put(entry.getKey(), convert(entry.getValue()));
            }
            return object;
        }
        if (element.isJsonArray()) {
            JSONArray array = new JSONArray();
            for (JsonElement item : (JsonArray) element) {
                array.add(convert(item));
            }
            return array;
        }
        JsonPrimitive primitive = (JsonPrimitive) element;
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                // A whole value becomes Long here even when written as 1.0 or 2e3, whereas JSON4J
                // gives a Double for any number written with a decimal point or exponent.
                return number.longValueExact();
            } catch (ArithmeticException e) {
                return number.doubleValue();
            }
        }
        return primitive.getAsString();
    }

    static String write(Object value, boolean verbose) {
        GsonBuilder builder = new GsonBuilder().serializeNulls().disableHtmlEscaping();
        if (verbose) {
            builder.setPrettyPrinting();
        }
        return builder.create().toJson(value);
    }

    /** The JSON text, indented when verbose. */
    public String serialize(boolean verbose) throws IOException {
        return write(this, verbose);
    }

    @Override
    public String toString() {
        return write(this, false);
    }
}
