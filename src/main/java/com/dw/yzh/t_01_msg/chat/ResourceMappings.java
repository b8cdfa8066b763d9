/*
 * Holds process-wide static string-keyed tables and answers lookups on them: the has methods test
 * key presence, and the getters return the mapped value or null when the key is absent.
 */
package com.dw.yzh.t_01_msg.chat;

import java.util.HashMap;

public class ResourceMappings {
    private static HashMap<String, String> aliases = new HashMap<>();

    private static HashMap<String, String> labels = new HashMap<>();

    private static HashMap<String, String> hints = new HashMap<>();

    private static HashMap<String, Class> types = new HashMap<>();

    private static HashMap<String, Boolean> flags = new HashMap<>();


    public static boolean hasAlias(String key) {
        return aliases.containsKey(key);
    }

    public static String getAlias(String key) {
        return aliases.get(key);
    }

    public static String getLabel(String key) {
        return labels.get(key);
    }

    public static String getHint(String key) {
        return hints.get(key);
    }

    /**
     * Only presence counts, so a key mapped to false still yields true.
     */
    public static boolean hasFlag(String key) {
        return flags.containsKey(key);
    }
}
