package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.BitSet;

/**
 * The <code>Lookup_v2</code> class is the super class for all
 * classes implementing the SDD <i>Lookup_v2</i> protocol.
 */
public abstract class Lookup_v2 implements Serializable {

    /**
     * ISO-8859-1 maps every encodable char to exactly one byte, so a string's byte count on the
     * wire equals its char count. Chars outside the set are replaced by the encoder rather than
     * rejected.
     */
    private static final Charset charSet = Charset.forName("ISO-8859-1");

    /**
     * The base class for all Lookup_v2 protocol request objects.
     *
     * The <code>Lookup_v2.Request</code> class supports marshalling and unmarshalling
     * for the protocol.
     */
    public static abstract class Request extends Lookup_v2 {

        /**
         * 0x51 0x00 is a struct header written as by writeInt: tag 0x50, one value byte, value 0.
         * It matches the zero length that unmarshal_ServiceDiscovery requires.
         */
        static void marshal(DataOutputStream buffer, ServiceDiscovery data) throws IOException {
            buffer.writeByte(0x51);
            buffer.writeByte(0x00);
        }

        static void marshal(DataOutputStream buffer, DeviceNameLookup data) throws IOException {
            // 0x51 0x02 is a struct header of length 2, one field tag plus its value. 0x12 0x93
            // 0x1c is a two-byte int carrying field tag 0x931c, the case
            // unmarshal_DeviceNameLookup accepts.
            buffer.writeByte(0x51);
            buffer.writeByte(0x02);
            buffer.writeByte(0x12);
            buffer.writeByte(0x93);
            buffer.writeByte(0x1c);
            marshal(buffer, data.name);
        }

        static void marshal(DataOutputStream buffer, DeviceIndexLookup data) throws IOException {
            // Same header layout as the name lookup; the field tag here is 0x82dd, matched by
            // unmarshal_DeviceIndexLookup.
            buffer.writeByte(0x51);
            buffer.writeByte(0x02);
            buffer.writeByte(0x12);
            buffer.writeByte(0x82);
            buffer.writeByte(0xdd);
            marshal(buffer, data.di);
        }

        static void marshal(DataOutputStream buffer, EpicsMap data) throws IOException {
            // The length counts tag and value items: 2 for the required node field, plus 2 when
            // prop is present. With a prop the header reads 4.
            writeLength(buffer, 0x50, 2 + (data.prop != null ? 2 : 0));
            buffer.writeByte(0x12);
            buffer.writeByte(0x53);
            buffer.writeByte(0x69);
            marshal(buffer, data.node);
            // prop is optional. When it is null neither its tag nor its value is written, which
            // keeps the header count right.
            if (data.prop != null) {
                buffer.writeByte(0x12);
                buffer.writeByte(0xb8);
                buffer.writeByte(0xab);
                marshal(buffer, data.prop);
            }
        }

        static void marshal(DataOutputStream buffer, NodeNameLookup data) throws IOException {
            // The field tag written after the header is 0x2264, matched by
            // unmarshal_NodeNameLookup.
            buffer.writeByte(0x51);
            buffer.writeByte(0x02);
            buffer.writeByte(0x12);
            buffer.writeByte(0x22);
            buffer.writeByte(0x64);
            marshal(buffer, data.nodeNames);
        }

        static void marshal(DataOutputStream buffer, NodeValueLookup data) throws IOException {
            // The field tag written after the header is 0x0740, matched by
            // unmarshal_NodeValueLookup.
            buffer.writeByte(0x51);
            buffer.writeByte(0x02);
            buffer.writeByte(0x12);
            buffer.writeByte(0x07);
            buffer.writeByte(0x40);
            marshal(buffer, data.nodeValues);
        }

        static void marshal(DataOutputStream buffer, InterpolationTableLookup data) throws IOException {
            // tableNumber is optional. When absent the struct is empty (length 0), and the reader
            // leaves tableNumber null.
            writeLength(buffer, 0x50, 0 + (data.tableNumber != null ? 2 : 0));
            if (data.tableNumber != null) {
                buffer.writeByte(0x12);
                buffer.writeByte(0x21);
                buffer.writeByte(0xc3);
                marshal(buffer, data.tableNumber.shortValue());
            }
        }

        static void marshal(DataOutputStream buffer, MultifunctionTransformTableLookup data) throws IOException {
            writeLength(buffer, 0x50, 0 + (data.tableNumber != null ? 2 : 0));
            if (data.tableNumber != null) {
                buffer.writeByte(0x12);
                buffer.writeByte(0x21);
                buffer.writeByte(0xc3);
                marshal(buffer, data.tableNumber.shortValue());
            }
        }

        static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream buffer) throws IOException {

            // ServiceDiscovery has no fields, so any nonzero length is rejected.
            if (readLength(buffer, 0x50) != 0)
                throw new IOException("invalid message length");

            return new ServiceDiscovery();
        }

        static DeviceNameLookup unmarshal_DeviceNameLookup(DataInputStream buffer) throws IOException {

            // The length counts tag and value items, so each field consumes 2 and the loop steps
            // by 2.
            int length = readLength(buffer, 0x50);
            if (length < 0)
                throw new IOException("invalid array size");

            // A repeated field overwrites the earlier value and sets its bit only once. Length 4
            // with two name fields therefore passes, keeping the last name.
            BitSet xValues = new BitSet(1);

            DeviceNameLookup result = new DeviceNameLookup();
            for (int i = 0; i < length; i += 2) {

                int tag1 = unmarshal_int16(buffer);
                switch (tag1) {

                    case (short)0x931c:
                        xValues.set(0, true);
                        result.name = unmarshal_string(buffer);
                        break;

                    default:
                        throw new IOException("unknown field in message");
                }
            }

            // A length of 0 reaches this point with no bit set and is rejected.
            if (xValues.cardinality() != 1)
                throw new IOException("missing required field(s)");

            return result;
        }

        static DeviceIndexLookup unmarshal_DeviceIndexLookup(DataInputStream buffer) throws IOException {

            int length = readLength(buffer, 0x50);
            if (length < 0)
                throw new IOException("invalid array size");

            BitSet xValues = new BitSet(1);

            DeviceIndexLookup result = new DeviceIndexLookup();
            for (int i = 0; i < length; i += 2) {

                int tag1 = unmarshal_int16(buffer);
                switch (tag1) {

                    case (short)0x82dd:
                        xValues.set(0, true);
                        result.di = unmarshal_int32(buffer);
                        break;

                    default:
                        throw new IOException("unknown field in message");
                }
            }

            if (xValues.cardinality() != 1)
                throw new IOException("missing required field(s)");

            return result;
        }

        static EpicsMap unmarshal_EpicsMap(DataInputStream buffer) throws IOException {

            int length = readLength(buffer, 0x50);
            if (length < 0)
                throw new IOException("invalid array size");

            BitSet xValues = new BitSet(1);

            EpicsMap result = new EpicsMap();
            for (int i = 0; i < length; i += 2) {

                int tag1 = unmarshal_int16(buffer);
                switch (tag1) {

                    case 0x5369:
                        xValues.set(0, true);
                        result.node = unmarshal_int16(buffer);
                        break;

                    // prop is optional and sets no bit; only node is required.
                    case (short)0xb8ab:
                        result.prop = unmarshal_DeviceProp(buffer);
                        break;

                    default:
                        throw new IOException("unknown field in message");
                }
            }

            if (xValues.cardinality() != 1)
                throw new IOException("missing required field(s)");

            return result;
        }

        static NodeNameLookup unmarshal_NodeNameLookup(DataInputStream buffer) throws IOException {

            int length = readLength(buffer, 0x50);
            if (length < 0)
                throw new IOException("invalid array size");

            BitSet xValues = new BitSet(1);

            NodeNameLookup result = new NodeNameLookup();
            for (int i = 0; i < length; i += 2) {

                int tag1 = unmarshal_int16(buffer);
                switch (tag1) {

                    case 0x2264:
                        xValues.set(0, true);
                        {
                            // A nested array header counts elements, not tag/value pairs.
                            int length2 = readLength(buffer, 0x50);
                            if (length2 < 0)
                                throw new IOException("invalid array size");

                            // The list grows only as strings are actually read, so a large
                            // declared count allocates nothing up front.
                            java.util.List<String> names = new java.util.ArrayList<String>();
                            for (int n = 0; n < length2; ++n) {
                                names.add(unmarshal_string(buffer));
                            }
                            result.nodeNames = names.toArray(new String[names.size()]);
                        }

                        break;

                    default:
                        throw new IOException("unknown field in message");
                }
            }

            if (xValues.cardinality() != 1)
                throw new IOException("missing required field(s)");

            return result;
        }

        static NodeValueLookup unmarshal_NodeValueLookup(DataInputStream buffer) throws IOException {

            int length = readLength(buffer, 0x50);
            if (length < 0)
                throw new IOException("invalid array size");

            BitSet xValues = new BitSet(1);

            NodeValueLookup result = new NodeValueLookup();
            for (int i = 0; i < length; i += 2) {

                int tag1 = unmarshal_int16(buffer);
                switch (tag1) {

                    case 0x0740:
                        xValues.set(0, true);
                        {
                            int length2 = readLength(buffer, 0x50);
                            if (length2 < 0)
                                throw new IOException("invalid array size");

                            // The initial capacity is capped at 1024, so an inflated count cannot
                            // force a large allocation before any data arrives. The array then
                            // doubles, capped at length2. For example, length2 = 3000 grows 1024 →
                            // 2048 → 3000.
                            short[] values = new short[Math.min(length2, 1024)];
                            for (int n = 0; n < length2; ++n) {
                                if (n == values.length)
                                    values = java.util.Arrays.copyOf(values, (int)Math.min((long)length2, 2L * n));
                                values[n] = unmarshal_int16(buffer);
                            }
                            result.nodeValues = values;
                        }

                        break;

                    default:
                        throw new IOException("unknown field in message");
                }
            }

            if (xValues.cardinality() != 1)
                throw new IOException("missing required field(s)");

            return result;
        }

        static InterpolationTableLookup unmarshal_InterpolationTableLookup(DataInputStream buffer) throws IOException {

            int length = readLength(buffer, 0x50);
            if (length < 0)
                throw new IOException("invalid array size");

            InterpolationTableLookup result = new InterpolationTableLookup();
            for (int i = 0; i < length; i += 2) {

                int tag1 = unmarshal_int16(buffer);
                switch (tag1) {

                    case 0x21c3:
                        // There is no required check. An empty struct yields a null tableNumber,
                        // and a repeated field keeps the last value.
                        result.tableNumber = new Short(unmarshal_int16(buffer));
                        break;

                    default:
                        throw new IOException("unknown field in message");
                }
            }

            return result;
        }

        static MultifunctionTransformTableLookup unmarshal_MultifunctionTransformTableLookup(DataInputStream buffer) throws IOException {

            int length = readLength(buffer, 0x50);
            if (length < 0)
                throw new IOException("invalid array size");

            MultifunctionTransformTableLookup result = new MultifunctionTransformTableLookup();
            for (int i = 0; i < length; i += 2) {

                int tag1 = unmarshal_int16(buffer);
                switch (tag1) {

                    case 0x21c3:
                        // As with interpolation tables, tableNumber is optional and the last
                        // occurrence wins.
                        result.tableNumber = new Short(unmarshal_int16(buffer));
                        break;

                    default:
                        throw new IOException("unknown field in message");
                }
            }

            return result;
        }

        /**
         * Unmarshal a protocol request object.
         *
         * @param data SDD formatted byte stream
         */
        public static Request unmarshal(InputStream data) throws IOException {

            DataInputStream buffer = new DataInputStream(data);

            byte magic[] = new byte[3];
            // A single read returning fewer than 3 bytes is treated as a bad format.
            if (buffer.read(magic) != magic.length)
                throw new IOException("invalid SDD message format");

            if (!(new String(magic)).equals("SDD"))
                throw new IOException("invalid SDD message format");

            // verify version
            if (buffer.readByte() != 0x02)
                throw new IOException("invalid SDD version number");

            // The outer header must announce exactly three items: protocol id, message tag and
            // message body.
            int length = readLength(buffer, 0x50);
            if (length != 3)
                throw new IOException("invalid start of message for the 'Lookup_v2' protocol");

            // The id is read as an int32 and widened to long before the comparison.
            long id = unmarshal_int32(buffer);
            if (id != (long)0x6afe5761)
                throw new IOException("unknown protocol");

            // The message tag picks which parser consumes the rest of the stream.
            short tag1 = unmarshal_int16(buffer);
            switch (tag1) {

                case (short)0xdfda:
                    return unmarshal_ServiceDiscovery(buffer);

                case (short)0x41c6:
                    return unmarshal_DeviceNameLookup(buffer);

                case (short)0x12b7:
                    return unmarshal_DeviceIndexLookup(buffer);

                case (short)0x57d4:
                    return unmarshal_EpicsMap(buffer);

                case (short)0xaeeb:
                    return unmarshal_NodeNameLookup(buffer);

                case (short)0x7512:
                    return unmarshal_NodeValueLookup(buffer);

                case (short)0x5766:
                    return unmarshal_InterpolationTableLookup(buffer);

                case (short)0x37e4:
                    return unmarshal_MultifunctionTransformTableLookup(buffer);

                default:
                    throw new IOException("invalid message for 'Lookup_v2' protocol");
            }
        }
    }

    /**
     * All six fields are required. Each field sets its own bit index, and the count must reach 6.
     */
    static MultifunctionTransformValue unmarshal_MultifunctionTransformValue(ByteBuffer buffer) throws IOException {

        int length = readLength(buffer, 0x50);
        if (length < 0)
            throw new IOException("invalid array size");

        BitSet xValues = new BitSet(6);

        MultifunctionTransformValue result = new MultifunctionTransformValue();
        for (int i = 0; i < length; i += 2) {

            int tag1 = unmarshal_int16(buffer);
            switch (tag1) {

                case (short)0xc6b5:
                    xValues.set(5, true);
                    {
                        int length2 = readLength(buffer, 0x50);
                        if (length2 < 0)
                            throw new IOException("invalid array size");
                        // Each double takes 9 bytes, the 0x28 tag plus 8 bits bytes. A count above
                        // remaining / 9 cannot be satisfied, so it is rejected before allocating.
                        // With 90 bytes left, at most 10 coefficients are allowed.
                        if (length2 > buffer.remaining() / 9)
                            throw new BufferUnderflowException();

                        result.coefficients = new double[length2];
                        for (int n = 0; n < length2; ++n) {
                            result.coefficients[n] = unmarshal_double(buffer);
                        }
                    }

                    break;

                case (short)0xe13c:
                    xValues.set(4, true);
                    result.commonFinal = unmarshal_double(buffer);
                    break;

                case (short)0xed8d:
                    xValues.set(3, true);
                    result.commonInitial = unmarshal_double(buffer);
                    break;

                case (short)0x9b02:
                    xValues.set(1, true);
                    result.primaryInitial = unmarshal_double(buffer);
                    break;

                case (short)0x8866:
                    xValues.set(2, true);
                    result.primaryFinal = unmarshal_double(buffer);
                    break;

                case (short)0x216c:
                    xValues.set(0, true);
                    result.commonTransform = unmarshal_int32(buffer);
                    break;

                default:
                    throw new IOException("unknown field in message");
            }
        }

        // A repeated field leaves some other bit unset, so duplicates also fail here.
        if (xValues.cardinality() != 6)
            throw new IOException("missing required field(s)");

        return result;
    }

    /**
     * The array layout is a 0x50 count header followed by each element. v must not be null.
     */
    static void marshal(ByteBuffer buffer, short[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (short e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }

    static void marshal(ByteBuffer buffer, double[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (double e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }

    static void marshal(ByteBuffer buffer, String[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (String e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }

    static void marshal(ByteBuffer buffer, EnumString[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (EnumString e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }

    static void marshal(ByteBuffer buffer, ControlAttribute[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (ControlAttribute e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }

    static void marshal(ByteBuffer buffer, StatusAttribute[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (StatusAttribute e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }

    static void marshal(ByteBuffer buffer, BitText[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (BitText e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }

    static void marshal(ByteBuffer buffer, DigitalAlarmText[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (DigitalAlarmText e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }

    static void marshal(ByteBuffer buffer, EpicsEntry[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (EpicsEntry e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }

    static void marshal(ByteBuffer buffer, NodeInfo[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (NodeInfo e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }

    static void marshal(ByteBuffer buffer, InterpolationValue[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (InterpolationValue e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }

    static void marshal(ByteBuffer buffer, MultifunctionTransformValue[] v) throws IOException {

        writeLength(buffer, 0x50, v.length);
        for (MultifunctionTransformValue e: v) {
            Lookup_v2.marshal(buffer, e);
        }
    }

    /**
     * Subclasses write their own header and body after the SDD prefix written by
     * marshal(ByteBuffer).
     */
    abstract void _marshal(ByteBuffer buffer) throws IOException;

    // The tag byte carries the type in its high nibble and the byte count in its low nibble.
    static final void writeInt(ByteBuffer buffer, int tag, long v) throws IOException {

            // This uses the smallest signed width, from 1 to 8 bytes, that holds v. For example,
            // -200 falls outside one byte, so it is written as 0x12 0xff 0x38.
            if ((v >= -(1L << 7)) && (v < (1L << 7))) {

                buffer.put((byte)((tag & 0xf0) + 1));
                buffer.put((byte)v);

            } else if ((v >= -(1L << 15)) && (v < (1L << 15))) {

                buffer.put((byte)((tag & 0xf0) + 2));
                buffer.putShort((short)v);

            } else if ((v >= -(1L << 23)) && (v < (1L << 23))) {

                // Three bytes are written as the high byte, then the low 16 bits. 100000 becomes
                // 0x13 0x01 0x86 0xa0.
                buffer.put((byte)((tag & 0xf0) + 3));
                buffer.put((byte)(v >> 16));
                buffer.putShort((short)v);


            } else if ((v >= -(1L << 31)) && (v < (1L << 31))) {

                buffer.put((byte)((tag & 0xf0) + 4));
                buffer.putInt((int)v);


            } else if ((v >= -(1L << 39)) && (v < (1L << 39))) {

                buffer.put((byte)((tag & 0xf0) + 5));
                buffer.put((byte)(v >> 32));
                buffer.putInt((int)v);


            } else if ((v >= -(1L << 47)) && (v < (1L << 47))) {

                buffer.put((byte)((tag & 0xf0) + 6));
                buffer.put((byte)(v >> 40));
                buffer.put((byte)(v >> 32));
                buffer.putInt((int)v);


            } else if ((v >= -(1L << 55)) && (v < (1L << 55))) {

                buffer.put((byte)((tag & 0xf0) + 7));
                buffer.put((byte)(v >> 48));
                buffer.put((byte)(v >> 40));
                buffer.put((byte)(v >> 32));
                buffer.putInt((int)v);


            } else {

                // Values outside the signed 56-bit range take the full 8 bytes.
                buffer.put((byte)((tag & 0xf0) + 8));
                buffer.putLong(v);
            }
    }

    static final long readInt(ByteBuffer buffer, int tag) throws IOException {

        long v;

        byte ib = buffer.get();
        int len = ib & 0x0f;

        // The high nibble must match the expected type. The low nibble is the value byte count and
        // must be 1 to 8.
        if ((ib & 0xf0) != (tag & 0xf0) || len <= 0 || len > 8)
            throw new IOException("invalid integer tag for protocol");

        // The first byte is sign-extended and the rest are taken unsigned. Bytes 0xff 0x38 give
        // (-1 << 8) + 0x38 = -200.
        v = buffer.get();
        for (int n = 1; n < len; ++n) {

            v = (v << 8) + (buffer.get() & 255);
        }

        return v;
    }

    static final int readLength(ByteBuffer buffer, int tag) throws IOException {

        long v = readInt(buffer, tag);
        // A length must be non-negative and fit in an int; anything else is rejected rather than
        // truncated.
        if (v < 0 || v > Integer.MAX_VALUE)
            throw new IOException("invalid length value for protocol");

        return (int)v;
    }

    static void writeLength(ByteBuffer buffer, int tag, int length) throws IOException {

        // Negative lengths are rejected before anything is written to the buffer.
        if (length < 0)
            throw new IOException("invalid length value for protocol");

        writeInt(buffer, tag, length);
    }

    /**
     * Marshal a protocol instance.
     *
     * @param data output buffer for marshalled data
     */
    public ByteBuffer marshal(ByteBuffer data) throws IOException {

        // The 'SDD' magic and version byte 2 are the same prefix that Request.unmarshal checks.
        // The same buffer is returned with its position advanced, so callers flip it before
        // reading.
        data.put((byte)'S');
        data.put((byte)'D');
        data.put((byte)'D');
        data.put((byte)0x02);

        _marshal(data);

        return data;
    }

    static void marshal(ByteBuffer buffer, boolean v) throws IOException {

        // A bool is a single byte with no length nibble: 'q' for true, 'p' for false.
        buffer.put(v ? (byte)'q' : (byte)'p');
    }

    static void marshal(ByteBuffer buffer, short v) throws IOException {

        // short, int and long share the int tag 0x10, and the width depends on the value, not the
        // type. The reader's range check decides whether the value fits.
        writeInt(buffer, 0x10, v);
    }

    static void marshal(ByteBuffer buffer, int v) throws IOException {

        writeInt(buffer, 0x10, v);
    }

    static void marshal(ByteBuffer buffer, long v) throws IOException {

        writeInt(buffer, 0x10, v);
    }

    static void marshal(ByteBuffer buffer, double v) throws IOException {

        // A double is always 9 bytes. doubleToLongBits maps every NaN to one canonical bit
        // pattern.
        buffer.put((byte)0x28);
        buffer.putLong(Double.doubleToLongBits(v));
    }

    static void marshal(ByteBuffer buffer, byte[] v) throws IOException {

        writeLength(buffer, 0x30, v.length);
        buffer.put(v);
    }

    static void marshal(ByteBuffer buffer, String v) throws IOException {

        ByteBuffer b = charSet.encode(v);

        // remaining() on the encoded buffer is the byte count, which is written as the length
        // before the bytes.
        writeLength(buffer, 0x40, b.remaining());
        buffer.put(b);
    }

    static boolean unmarshal_bool(ByteBuffer buffer) throws IOException {

        byte b = buffer.get();

        if (b == (byte)'p')
            return false;
        else if (b == (byte)'q')
            return true;
        else
            throw new IOException("invalid bool value in message");
    }

    static short unmarshal_int16(ByteBuffer buffer) throws IOException {

        short v;
        long t = readInt(buffer, 0x10);

        // Out-of-range values are rejected rather than truncated. The same applies to
        // unmarshal_int32.
        if (t >= Short.MIN_VALUE && t <= Short.MAX_VALUE)
            v = (short)t;
        else
            throw new IOException("int16 value out of range");

        return v;
    }

    static int unmarshal_int32(ByteBuffer buffer) throws IOException {

        int v;
        long t = readInt(buffer, 0x10);

        if (t >= Integer.MIN_VALUE && t <= Integer.MAX_VALUE)
            v = (int)t;
        else
            throw new IOException("int32 value out of range");

        return v;
    }

    static long unmarshal_int64(ByteBuffer buffer) throws IOException {

        return readInt(buffer, 0x10);
    }

    static double unmarshal_double(ByteBuffer buffer) throws IOException {

        if (buffer.get() != (byte)0x28)
            throw new IOException("expecting tag for double");

        return Double.longBitsToDouble(buffer.getLong());
    }

    static byte[] unmarshal_binary(ByteBuffer buffer) throws IOException {

        int length = readLength(buffer, 0x30);
        // The length is checked against the bytes left before allocating, so an inflated length
        // cannot force a large array.
        if (length > buffer.remaining())
            throw new BufferUnderflowException();

        byte v[] = new byte[length];
        buffer.get(v);

        return v;
    }

    static String unmarshal_string(ByteBuffer buffer) throws IOException {

        int length = readLength(buffer, 0x40);
        // The length is checked against the bytes left before allocating, as in unmarshal_binary.
        if (length > buffer.remaining())
            throw new BufferUnderflowException();

        byte v[] = new byte[length];
        buffer.get(v);

        // Decoding maps each byte to one char, so the result has exactly length chars.
        return charSet.decode(ByteBuffer.wrap(v)).toString();
    }

    /**
     * This returns 2, 3, 4 or 5 for v up to 255, 65535, 16777215 or beyond. Negative v returns 2.
     */
    static int encodedVariableLength(int v) {

        if (v > 255) {

            if (v > 65535) {

                if (v > 16777215) {

                    return 5;

                } else {

                    return 4;

                }

            } else {

                return 3;

            }

        } else {

            return 2;
        }
    }

    /**
     * This is null-safe: null equals only null, and otherwise a's equals decides.
     */
    static boolean equals(Object a, Object b) {

        if (a == null && b == null) {

            return true;

        } else if (a != null) {

            return a.equals(b);

        } else {

            return false;
        }
    }

    static boolean equals(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    static boolean equals(Object[] a, Object[] b) {
        return java.util.Arrays.equals(a, b);
    }

    /**
     * This compares the arrays content by content, element by element. A null outer array equals
     * only null.
     */
    static boolean equals(byte[][] a, byte[][] b) {

        if (a == null && b == null) {

            return true;

        } else if (a == null || b == null){

            return false;
        }

        if (a.length != b.length)
            return false;

        for (int i = 0; i < a.length; ++i) {

            if (!java.util.Arrays.equals(a[i], b[i]))
                return false;
        }

        return true;
    }

}
