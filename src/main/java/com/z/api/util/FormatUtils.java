package com.z.api.util;

import java.util.regex.Pattern;

/**
 * Input validators.
 */
public class FormatUtils {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * A mainland mobile number: 11 digits starting with 1, e.g. "13812345678". null gives false.
     */
    public static boolean isMobile(CharSequence text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    /**
     * True when the text parses as an int, so Integer.valueOf(text) succeeds.
     */
    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
