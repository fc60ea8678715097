/*
 * Checks text against simple mobile-number and e-mail patterns; null input never matches.
 */
package utils;

import java.util.regex.Pattern;

public class RegexUtils {

    /** Eleven digits starting with 1. */
    public static boolean isMobileSimple(CharSequence input) {
        return input != null && Pattern.matches("^1\\d{10}$", input);
    }

    public static boolean isEmail(CharSequence input) {
        return input != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", input);
    }
}
