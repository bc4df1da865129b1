package gov.velvetro.controls.service.dmq.util;

import java.io.PrintStream;

/**
 * Utility class to create a pretty dump of a byte array. Dump
 * is dumped in rows of 16 bytes.
 */
public final class BinaryDump {

    /**
     * Creates a dump of <code>bytes</code> to <code>System.out</code>.
     * @param bytes Array of {@code byte}s to dump.
     */
    public static void dump(final byte[] bytes) {
        dump(bytes, System.out);
    }

    /**
     * Creates a dump of <code>bytes</code> to <code>out</code>.
     * @param bytes Array of {@code byte}s to dump.
     * @param out {@link PrintStream} to receive the dump.
     */
    public static void dump(final byte[] bytes, final PrintStream out) {
        int i = 0, col = 0;
        final int nbytes = bytes.length;

        // An empty array prints nothing, not even a newline.
        while (i < nbytes) {
            for (; i < nbytes && col < 16; ++i, ++col) {

                if (col != 0) {
                    out.print(' ');
                }

                // A second space after the eighth byte splits each row into two groups of eight,
                // e.g. "00 01 02 03 04 05 06 07  08 09 ...".
                if (col == 8) {
                    out.print(' ');
                }

                // Masking gives 0..255, so a negative byte such as -1 prints as FF, not FFFFFFFF.
                final int b = bytes[i] & 0xFF;

                // Pads single-digit values so every byte takes two columns, e.g. 10 prints as 0A.
                if (b < 16) {
                    out.print('0');
                }

                out.print(Integer.toHexString(b).toUpperCase());
            }
            col = 0;
            out.println();
        }
    }

    // never to be used
    private BinaryDump() {
    }
}
