package gov.velvetro.controls.service.dmq.impl;

import java.security.SecureRandom;

/**
 * Makes the unique names of exchanges, queues, consumer tags and message ids: each string is 22
 * characters of [A-Za-z0-9_-] drawn from a SecureRandom (128 random bits), so two of them never
 * meet in practice. Safe for use by several threads.
 */
public class RandomStringGenerator {
    private static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-".toCharArray();
    private static final int LENGTH = 22;

    private final SecureRandom random = new SecureRandom();

    public String nextString() {
        final byte[] bytes = new byte[LENGTH];
        random.nextBytes(bytes);
        final char[] chars = new char[LENGTH];
        for (int i = 0; i < LENGTH; i++) {
            chars[i] = ALPHABET[bytes[i] & 0x3f];
        }
        return new String(chars);
    }
}
