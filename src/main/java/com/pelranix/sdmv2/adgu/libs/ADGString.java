package com.pelranix.sdmv2.adgu.libs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Class managed to Strings Functions
 */

public class ADGString {

    /**
     * True for null or a text that is blank after trimming.
     */
    public static boolean emptyOrNull(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Lowercase 32-digit hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * 1234.5 gives "1,234.50"; halves round up, as in ADGMath.
     */
    public static String DecimalFormat(double value) {
        java.text.DecimalFormat format = new java.text.DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * 2.0 gives "2" and 2.50 gives "2.5", without group separators, so Double.parseDouble reads it back.
     */
    public static String DecimalWithoutZeros(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * A count of 0 or less gives "".
     */
    public static String space(int count) {
        return repeat(" ", count);
    }

    public static String repeat(String value, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Like String.substring, but start and end are clamped to the text, so a short text comes back whole.
     */
    public static String substring(String value, int start, int end) {
        int length = value.length();
        int from = Math.max(0, Math.min(start, length));
        return value.substring(from, Math.max(from, Math.min(end, length)));
    }

    public static String removeLastCharFromString(String value) {
        return value.isEmpty() ? value : value.substring(0, value.length() - 1);
    }
}
