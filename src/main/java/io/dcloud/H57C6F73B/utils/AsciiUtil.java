/*
 * Turns a character code into a one-character string.
 */
package io.dcloud.H57C6F73B.utils;

public class AsciiUtil {
    /**
     * ASCII码转字符，如 65 -> "A"
     */
    public static String AToString(int ascii) {
        return String.valueOf((char) ascii);
    }
}
