package de.garvovio.util;

public class StringUtils {

    private StringUtils() { // Don't instantiate me
    }

    public static boolean isEmpty(String s) {
        // Only null and length zero count as empty; blank text does not.
        return s == null || s.length() == 0;
    }

    /**
     * Strips trailing white space only, e.g. " a b  " becomes " a b".
     */
    public static String trimRight(String s) {
        // A null string throws. An all-white string comes back empty.
        int i = s.length();
        while (i > 0 && Character.isWhitespace(s.charAt(i - 1))) {
            i--;
        }
        return s.substring(0, i);
    }
}
