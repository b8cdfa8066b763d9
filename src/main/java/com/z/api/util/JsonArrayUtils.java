package com.z.api.util;

import org.json.JSONArray;

public class JsonArrayUtils {

    /**
     * Each entry as its string form, e.g. ["a", 1] gives {"a", "1"}. A null entry gives "null".
     */
    public static String[] toStringArray(JSONArray array) {
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    /**
     * Removes the entry at index from the array itself; later entries move down by one.
     */
    public static void remove(JSONArray array, int index) {
        array.remove(index);
    }
}
