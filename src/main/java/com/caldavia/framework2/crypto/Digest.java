/*
 * Wraps one MessageDigest chosen by enum, with chainable update calls and a final digest call. The
 * wrapped digest resets after digest(), so one instance can hash several inputs in turn.
 */
package com.caldavia.framework2.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要计算.
 */
public class Digest {

    /**
     * 摘要算法.
     */
    public enum ALGORITHM {
        MD5("MD5"), SHA1("SHA-1");

        /**
         * Standard algorithm name passed to MessageDigest.getInstance, e.g. "SHA-1" rather than
         * the constant name SHA1.
         */
        private final String name;

        ALGORITHM(String name) {
            this.name = name;
        }
    }

    private final MessageDigest digest;

    /**
     * 默认MD5.
     */
    public Digest() {
        this(ALGORITHM.MD5);
    }

    public Digest(ALGORITHM algorithm) {
        try {
            digest = MessageDigest.getInstance(algorithm.name);
        } catch (NoSuchAlgorithmException ex) {
            // Turned into an unchecked exception so callers need not catch it; MD5 and SHA-1 are
            // required on every Java platform.
            throw new IllegalStateException(ex);
        }
    }

    public Digest update(byte[] data) {
        digest.update(data);
        return this;
    }

    public Digest update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
        return this;
    }

    public byte[] digest() {
        return digest.digest();
    }

}
