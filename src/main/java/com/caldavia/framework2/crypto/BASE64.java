/*
 * Thin static wrappers over the basic java.util.Base64 encoder and decoder; decode throws
 * IllegalArgumentException on malformed input.
 */
package com.caldavia.framework2.crypto;

import java.util.Base64;

/**
 * BASE64编码.
 */
public class BASE64 {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String str) {
        return Base64.getDecoder().decode(str);
    }

}
