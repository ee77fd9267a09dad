package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON text to and from plain Java values: objects are Hashtables, arrays are ArrayLists,
 * everything else stays a String, Number or Boolean. JSON nulls are left out of objects (a
 * Hashtable holds no nulls) and kept in arrays.
 */
public final class JsonUtil {

    private JsonUtil() {}

    /** The Hashtable, ArrayList or plain value the text holds; null for empty or broken text. */
    public static Object parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return fromJson(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            return null;
        }
    }

    public static Object deserialize(String text) {
        return parse(text);
    }

    /** Maps and collections, nested as deep as they go, as JSON text. */
    public static String serialize(Object value) {
        Object json = toJsonValue(value);
        if (json instanceof String) {
            return JSONObject.quote((String) json);
        }
        return json == JSONObject.NULL ? "null" : json.toString();
    }

    public static String toJson(Object value) {
        return serialize(value);
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Hashtable<String, Object> table = new Hashtable<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = fromJson(object.get(key));
                if (value != null) {
                    table.put(key, value);
                }
            }
            return table;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
                } catch (JSONException ignored) {
                    // Only a non-finite number fails here; it is left out.
                }
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return value;
    }
}
