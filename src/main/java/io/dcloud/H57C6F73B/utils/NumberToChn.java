/*
 * Spells positive integers below 10000 in Chinese numerals, digit by digit, with place units.
 */
package io.dcloud.H57C6F73B.utils;

/**
 * 阿拉伯数字转中文数字，如 "1" -> "一"，"12" -> "十二"，"105" -> "一百零五"
 */
public class NumberToChn {
    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};

    public static String toChinese(String number) {
        int n;
        try {
            n = Integer.parseInt(number.trim());
        } catch (NumberFormatException | NullPointerException e) {
            // Null or non-numeric input is returned unchanged; surrounding spaces are trimmed
            // before parsing.
            return number;
        }
        if (n <= 0 || n >= 10000) {
            // 0 becomes 零; negatives and numbers of 10000 or more come back as plain digits.
            return n == 0 ? DIGITS[0] : String.valueOf(n);
        }
        String digits = String.valueOf(n);
        StringBuilder builder = new StringBuilder();
        boolean zero = false;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            int unit = digits.length() - 1 - i;
            // A zero only sets a flag. A run of zeros therefore yields one 零 before the next
            // non-zero digit, and trailing zeros yield nothing: 1010 gives 一千零一十 and 100 gives 一百.
            if (d == 0) {
                zero = true;
                continue;
            }
            if (zero) {
                builder.append(DIGITS[0]);
                zero = false;
            }
            // 10-19 读作 "十X"，不读 "一十X"
            if (!(d == 1 && unit == 1 && builder.length() == 0)) {
                builder.append(DIGITS[d]);
            }
            builder.append(UNITS[unit]);
        }
        return builder.toString();
    }
}
