package com.bririvan.eshop.core.tools;

import java.util.regex.Pattern;

/** Input checks (Blankj AndroidUtilCode form). */
public final class RegexUtils {

    private static final Pattern URL = Pattern.compile("[a-zA-Z][a-zA-Z0-9+.-]*://\\S+");

    public static boolean isURL(CharSequence input) {
        return input != null && input.length() > 0 && URL.matcher(input).matches();
    }
}
