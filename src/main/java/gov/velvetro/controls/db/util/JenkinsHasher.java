/*
 * Turns a string into a 32-bit int by mixing its UTF-8 bytes in one at a time, then avalanching
 * the sum.
 */
package gov.velvetro.controls.db.util;

import java.nio.charset.StandardCharsets;

/**
 * Bob Jenkins' one-at-a-time hash of a string's UTF-8 bytes.
 */
public class JenkinsHasher {

    private JenkinsHasher() { }

    public static int hash(final String text) {
        return hash(text.getBytes(StandardCharsets.UTF_8));
    }

    public static int hash(final byte[] bytes) {
        int h = 0;

        for (byte b : bytes) {
            // Masking makes each byte unsigned, so byte 0xC3 adds 195, not -61.
            h += b & 0xFF;
            h += h << 10;
            h ^= h >>> 6;
        }
        h += h << 3;
        h ^= h >>> 11;
        h += h << 15;
        return h;
    }
}
