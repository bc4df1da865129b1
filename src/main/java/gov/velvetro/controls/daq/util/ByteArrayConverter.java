package gov.velvetro.controls.daq.util;

import java.nio.ByteBuffer;

/**
 * Arrays of numbers to and from bytes (big-endian), as saved plot data is stored in the
 * database: 8 bytes for each long and double, 2 for each short.
 */
public class ByteArrayConverter {

    private ByteArrayConverter() {
    }

    public static byte[] toByteArray(long[] values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 8);
        for (long value : values)
            buffer.putLong(value);
        return buffer.array();
    }

    public static byte[] toByteArray(short[] values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 2);
        for (short value : values)
            buffer.putShort(value);
        return buffer.array();
    }

    public static byte[] toByteArray(double[] values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 8);
        for (double value : values)
            buffer.putDouble(value);
        return buffer.array();
    }

    /** The longs of bytes; null for null. */
    public static long[] toLongArray(byte[] bytes) {
        if (bytes == null)
            return null;
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        long[] values = new long[bytes.length / 8];
        for (int i = 0; i < values.length; i++)
            values[i] = buffer.getLong();
        return values;
    }

    /** The shorts of bytes; null for null. */
    public static short[] toShortArray(byte[] bytes) {
        if (bytes == null)
            return null;
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        short[] values = new short[bytes.length / 2];
        for (int i = 0; i < values.length; i++)
            values[i] = buffer.getShort();
        return values;
    }

    /** The doubles of bytes; null for null. */
    public static double[] toDoubleArray(byte[] bytes) {
        if (bytes == null)
            return null;
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        double[] values = new double[bytes.length / 8];
        for (int i = 0; i < values.length; i++)
            values[i] = buffer.getDouble();
        return values;
    }
}
