/*
 * String helpers for null handling, URL encoding, hex conversion, digests, joining, undoing
 * u-escapes and lenient number parsing. Digest-based helpers go through Digest and bytes2Hex,
 * lowercasing the uppercase hex it produces; random tokens hash 32 bytes from one shared
 * SecureRandom.
 */
package com.caldavia.framework2.tool;

import com.caldavia.framework2.crypto.Digest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * 字符串工具.
 */
public class ToolStr {

    /**
     * Uppercase digits; callers wanting lowercase call toLowerCase afterwards.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static String nullToDefault(String str, String defaultVal) {
        return str == null ? defaultVal : str;
    }

    /**
     * 空字符串转为null.
     *
     * @param str 字符串
     * @param trim 是否先去掉首尾空白
     * @return 字符串或null
     */
    public static String emptyToNull(String str, boolean trim) {
        // Trimming applies only when asked, so "  " stays as is with trim false and becomes null
        // with trim true.
        if (str != null && trim) {
            str = str.trim();
        }
        return (str == null || str.isEmpty()) ? null : str;
    }

    public static String URLEncode(String str) {
        try {
            // Null encodes as empty; spaces become "+" per form encoding, e.g. "a b" gives "a+b".
            return URLEncoder.encode(nullToEmpty(str), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static String bytes2Hex(byte[] data) {
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking after the shift removes sign extension, e.g. byte -1 (0xFF) shifts to -1 and
            // masks to 15, giving "FF".
            chars[i * 2] = HEX[(data[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[data[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * 十六进制字符串转为字节.
     *
     * @param hex 十六进制字符串
     * @return 字节 (奇数位时补前导0), 格式错误时为空
     */
    public static byte[] hex2Bytes(String hex) {
        if (hex == null) {
            return new byte[0];
        } else if (hex.length() % 2 != 0) {
            // Odd length gets a leading zero, e.g. "abc" becomes "0abc" and yields bytes 0x0a and
            // 0xbc.
            hex = "0" + hex;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            // Character.digit returns -1 for a non-hex char, and the whole result becomes empty
            // rather than partial.
            if (high < 0 || low < 0) {
                return new byte[0];
            }
            data[i] = (byte) (high * 16 + low);
        }
        return data;
    }

    public static String randomMD5() {
        return randomHex(Digest.ALGORITHM.MD5);
    }

    public static String randomSHA() {
        return randomHex(Digest.ALGORITHM.SHA1);
    }

    private static String randomHex(Digest.ALGORITHM algorithm) {
        // 32 random bytes are hashed, so the token is 32 hex chars for MD5 and 40 for SHA-1.
        byte[] seed = new byte[32];
        RANDOM.nextBytes(seed);
        return bytes2Hex(new Digest(algorithm).update(seed).digest()).toLowerCase();
    }

    /**
     * SHA-1摘要.
     *
     * @param str 字符串(UTF-8)
     * @return 小写十六进制摘要
     */
    public static String SHA(String str) {
        // Throws NullPointerException for null, unlike the null-tolerant helpers here.
        return bytes2Hex(new Digest(Digest.ALGORITHM.SHA1).update(str.getBytes(StandardCharsets.UTF_8)).digest()).toLowerCase();
    }

    public static String joinArr(String[] arr, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            // Separator only between items: "a","b" with "," gives "a,b"; an empty array gives "";
            // null items print as "null".
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(arr[i]);
        }
        return sb.toString();
    }

    /**
     * 将\\uXXXX转义还原为字符.
     *
     * @param str 字符串
     * @return 还原后的字符串
     */
    public static String fromUnicode(String str) {
        StringBuilder sb = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            // Needs a backslash, a 'u' and four more chars inside the string before any hex is
            // parsed.
            if (c == '\\' && i + 6 <= str.length() && str.charAt(i + 1) == 'u') {
                try {
                    // Four hex digits give one UTF-16 unit, e.g. 0041 yields 'A'; a non-hex tail
                    // falls through and the backslash is copied literally.
                    sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException ex) {
                    // not an escape
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    public static boolean parseBoolean(String str, boolean defaultVal) {
        // Case-insensitive match of true or false only; anything else, including null, returns
        // defaultVal.
        if ("true".equalsIgnoreCase(str)) {
            return true;
        } else if ("false".equalsIgnoreCase(str)) {
            return false;
        }
        return defaultVal;
    }

    public static short parseShort(String str, short defaultVal) {
        try {
            // Null also gives defaultVal, since Short.parseShort throws NumberFormatException for
            // it; out-of-range input such as "40000" does too.
            return Short.parseShort(str);
        } catch (NumberFormatException ex) {
            return defaultVal;
        }
    }

    public static int parseInt(String str, int defaultVal) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException ex) {
            return defaultVal;
        }
    }

    public static long parseLong(String str, long defaultVal) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException ex) {
            return defaultVal;
        }
    }

    public static float parseFloat(String str, float defaultVal) {
        try {
            // Float.parseFloat throws NullPointerException for null, hence the extra catch; it
            // also accepts "NaN" and "Infinity".
            return Float.parseFloat(str);
        } catch (NumberFormatException | NullPointerException ex) {
            return defaultVal;
        }
    }

    public static double parseDouble(String str, double defaultVal) {
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException | NullPointerException ex) {
            return defaultVal;
        }
    }

}
