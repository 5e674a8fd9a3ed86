/*
 * Reads a value from nested maps by a path of keys and converts it to a string.
 */
package app.core;

import java.util.Map;

public class MapUtils {

    /**
     * Each key but the last must lead to a Map, else null is returned; the last value is returned
     * as is. With no keys the loop never runs and the bean itself comes back.
     */
    private static Object getNested(Map<String, ?> bean, String... keys) {
        Object obj = bean;
        if (bean == null || bean.isEmpty()) {
            return null;
        }

        int i = 0;
        for (String key : keys) {
            obj = ((Map) obj).get(key);
            if (++i == keys.length) {
                break;
            }
            if (obj == null || obj instanceof Map == false) {
                return null;
            }
        }
        return obj;
    }

    public static String getNestedString(Map<String, ?> bean, String... keys) {
        Object obj = getNested(bean, keys);
        if (obj == null) {
            return null;
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        // Only these number types are converted, so 3.0 becomes "3.0"; a Long or Boolean yields
        // null.
        if (obj instanceof Integer || obj instanceof Double || obj instanceof Float) {
            return String.valueOf(obj);
        }
        return null;
    }
}
