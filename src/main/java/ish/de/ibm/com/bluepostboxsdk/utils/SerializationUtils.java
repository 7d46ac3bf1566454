/*
 * Copies objects in two ways. cloneObject builds a new instance by reflection and copies fields
 * one at a time, recursing into object-typed fields. convertToBytes and convertFromBytes
 * round-trip an object through standard Java serialization in memory. All of them catch exceptions
 * and return null instead of throwing.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class SerializationUtils {

    private static final String TAG = SerializationUtils.class.getName();

    public static Object cloneObject(Object source) {
        Object cloneObj;
        try {
            // Needs an accessible no-argument constructor; otherwise newInstance throws and the
            // whole result is null.
            cloneObj = source.getClass().newInstance();

            for (Field field : source.getClass().getDeclaredFields()) {
                field.setAccessible(true);

                // Null fields are skipped, which leaves the new instance's constructor value;
                // final fields also keep their constructor value.
                if (field.get(source) == null || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }

                // Primitives, String, Boolean and types whose direct superclass is Number, such as
                // Integer or Long, are copied as the same value rather than cloned.
                if (field.getType().isPrimitive() || field.getType().equals(String.class)
                        || Number.class.equals(field.getType().getSuperclass())
                        || field.getType().equals(Boolean.class)) {
                    field.set(cloneObj, field.get(source));
                } else {
                    Object objectFieldValue = field.get(source);
                    // A field that points back at the source is pointed at the new copy, so this
                    // direct self-reference does not recurse.
                    if (objectFieldValue == source) {
                        field.set(cloneObj, cloneObj);
                    } else {
                        // A nested clone that fails comes back as null and is stored as null;
                        // copying carries on with the next field.
                        field.set(cloneObj, cloneObject(field.get(source)));
                    }
                }

            }
        } catch (Exception e) {
            // A failure at this level drops the partly filled copy, and the caller receives null.
            cloneObj = null;
        }
        return cloneObj;
    }


    /**
     * Reads one serialized object, which the caller must cast. Corrupt, empty or null input logs
     * the exception's cause and returns null.
     */
    public static Object convertFromBytes(byte[] bytes) {
        Object deserialized = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInput in = new ObjectInputStream(bis);
            deserialized = in.readObject();
            in.close();
            bis.close();
        } catch (Exception e) {
            LoggingUtil.error(TAG, "convertFromBytes() exception " + e.getCause());
        }


        return deserialized;
    }


    /**
     * The object must implement Serializable; otherwise writeObject throws and null is returned.
     */
    public static byte[] convertToBytes(Object object) {
        byte[] bytes = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(object);
            bytes = bos.toByteArray();
            out.close();
            bos.close();
        } catch (Exception e) {
            LoggingUtil.error(TAG, "convertToBytes() exception " + e.getMessage());
        }

        return bytes;
    }
}
