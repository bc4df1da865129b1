package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.BitSet;

public abstract class DPMScope implements Serializable {

    public static final String version() {
        return "";
    }

    public enum PoolType { AcnetRepetitive, AcnetOneshot, PVAMonitors }

    /**
     * Holds ten fields, all required on the wire. Strings default to empty and numbers to zero
     * until set.
     */
    public static class DrfRequest implements Serializable {
        /**
         * Fixed so that Java serialization of existing instances keeps matching this class.
         */
        static final long serialVersionUID = -1616817416L;

        public long refId = 0;
        public String name = "";
        public String property = "";
        public String foreignName = "";
        public String foreignType = "";
        public int length = 0;
        public int offset = 0;
        public String event = "";
        public int setCount = 0;
        public String model = "";

        public boolean equals(Object o) {
            if (o instanceof DrfRequest) {
                DrfRequest that = (DrfRequest)o;
                return
                    refId == that.refId &&
                    DPMScope.equals(name, that.name) &&
                    DPMScope.equals(property, that.property) &&
                    DPMScope.equals(foreignName, that.foreignName) &&
                    DPMScope.equals(foreignType, that.foreignType) &&
                    length == that.length &&
                    offset == that.offset &&
                    DPMScope.equals(event, that.event) &&
                    setCount == that.setCount &&
                    DPMScope.equals(model, that.model);
            }
            return false;
        }

        /**
         * Combines the same ten fields that equals compares, so equal requests hash alike.
         */
        public int hashCode() {
            return
                new Long(refId).hashCode() +
                name.hashCode() +
                property.hashCode() +
                foreignName.hashCode() +
                foreignType.hashCode() +
                length +
                offset +
                event.hashCode() +
                setCount +
                model.hashCode();
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("struct DrfRequest {" + "\n");
            sb.append("    int64 refId = ");
            sb.append(refId);
            sb.append(";\n");
            sb.append("    string name = ");
            // Quotes are added only around non-null strings, so a null field prints as bare null.
            if (name != null) sb.append('"');
            sb.append(name);
            if (name != null) sb.append('"');
            sb.append(";\n");
            sb.append("    string property = ");
            if (property != null) sb.append('"');
            sb.append(property);
            if (property != null) sb.append('"');
            sb.append(";\n");
            sb.append("    string foreignName = ");
            if (foreignName != null) sb.append('"');
            sb.append(foreignName);
            if (foreignName != null) sb.append('"');
            sb.append(";\n");
            sb.append("    string foreignType = ");
            if (foreignType != null) sb.append('"');
            sb.append(foreignType);
            if (foreignType != null) sb.append('"');
            sb.append(";\n");
            sb.append("    int32 length = ");
            sb.append(length);
            sb.append(";\n");
            sb.append("    int32 offset = ");
            sb.append(offset);
            sb.append(";\n");
            sb.append("    string event = ");
            if (event != null) sb.append('"');
            sb.append(event);
            if (event != null) sb.append('"');
            sb.append(";\n");
            sb.append("    int32 setCount = ");
            sb.append(setCount);
            sb.append(";\n");
            sb.append("    string model = ");
            if (model != null) sb.append('"');
            sb.append(model);
            if (model != null) sb.append('"');
            sb.append(";\n");
            sb.append("}\n");
            return sb.toString();
        }

        public void marshal(OutputStream os) throws IOException {
            DPMScope.marshal(new DataOutputStream(os), this);
        }

        public void marshal(ByteBuffer buf) throws IOException {
            DPMScope.marshal(buf, this);
        }
    }

    /**
     * Written in readInt form with tag 0x80. Each three-byte group must stay in step with the case
     * values in unmarshal_PoolType and with the ByteBuffer version. A null value throws
     * NullPointerException at the switch.
     */
    static void marshal(DataOutputStream os, PoolType value) throws IOException {
        switch (value) {
        case AcnetRepetitive:
            os.writeByte(-126);
            os.writeByte(127);
            os.writeByte(-83);
            break;
        case AcnetOneshot:
            os.writeByte(-126);
            os.writeByte(120);
            os.writeByte(-35);
            break;
        case PVAMonitors:
            os.writeByte(-126);
            os.writeByte(-21);
            os.writeByte(40);
            break;
        }
    }

    /**
     * Each field is written as a three-byte tag (header 0x12, then a 16-bit value in the form
     * writeInt uses for tag 0x10), followed by the value. Each tag must equal the matching case in
     * unmarshal_DrfRequest, and this ByteBuffer form must write the same bytes.
     */
    static void marshal(DataOutputStream os, DrfRequest value) throws IOException {
        // Struct header in the writeLength form for tag 80, holding twice the field count.
        os.writeByte(81);
        os.writeByte(20);
        os.writeByte(18);
        os.writeByte(98);
        os.writeByte(-74);
        marshal(os, value.refId);
        os.writeByte(18);
        os.writeByte(-109);
        os.writeByte(28);
        marshal(os, value.name);
        os.writeByte(18);
        os.writeByte(-76);
        os.writeByte(-55);
        marshal(os, value.property);
        os.writeByte(18);
        os.writeByte(55);
        os.writeByte(-95);
        marshal(os, value.foreignName);
        os.writeByte(18);
        os.writeByte(120);
        os.writeByte(126);
        marshal(os, value.foreignType);
        os.writeByte(18);
        os.writeByte(127);
        os.writeByte(124);
        marshal(os, value.length);
        os.writeByte(18);
        os.writeByte(-63);
        os.writeByte(87);
        marshal(os, value.offset);
        os.writeByte(18);
        os.writeByte(99);
        os.writeByte(-112);
        marshal(os, value.event);
        os.writeByte(18);
        os.writeByte(-76);
        os.writeByte(22);
        marshal(os, value.setCount);
        os.writeByte(18);
        os.writeByte(94);
        os.writeByte(99);
        marshal(os, value.model);
    }

    static PoolType unmarshal_PoolType(DataInputStream is) throws IOException {
        long value = readInt(is, 128);
        // The range is checked before the cast, so a wider value whose low 32 bits equal a case
        // constant can't truncate into a match.
        if (value >= -2147483648L && value <= 2147483647L) {
            switch ((int)value) {
            case 32685:
                return PoolType.AcnetRepetitive;
            case 30941:
                return PoolType.AcnetOneshot;
            case -5336:
                return PoolType.PVAMonitors;
            }
        }
        throw new IOException("invalid enum value");
    }

    static DrfRequest unmarshal_DrfRequest(DataInputStream is) throws IOException {
        // The count covers tags and values as separate items, so each field uses two and the loop
        // steps by 2. A count of 20 covers all ten fields.
        int length = readLength(is, 80);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet bs = new BitSet(10);
        DrfRequest value = new DrfRequest();
        // Fields may arrive in any order. An unknown tag aborts the whole struct, because its
        // value's size can't be known to skip it.
        for (int index=0; index<length; index+=2) {
            int tag = unmarshal_int16(is);
            switch (tag) {
            case 25270:
                bs.set(0);
                value.refId = unmarshal_int64(is);
                break;
            case -27876:
                bs.set(1);
                value.name = unmarshal_string(is);
                break;
            case -19255:
                bs.set(2);
                value.property = unmarshal_string(is);
                break;
            case 14241:
                bs.set(3);
                value.foreignName = unmarshal_string(is);
                break;
            case 30846:
                bs.set(4);
                value.foreignType = unmarshal_string(is);
                break;
            case 32636:
                bs.set(5);
                value.length = unmarshal_int32(is);
                break;
            case -16041:
                bs.set(6);
                value.offset = unmarshal_int32(is);
                break;
            case 25488:
                bs.set(7);
                value.event = unmarshal_string(is);
                break;
            case -19434:
                bs.set(8);
                value.setCount = unmarshal_int32(is);
                break;
            case 24163:
                bs.set(9);
                value.model = unmarshal_string(is);
                break;
            default:
                throw new IOException("unknown field in message");
            }
        }
        // Counts distinct fields seen. A repeated tag overwrites the earlier value and uses up two
        // items, so a message that repeats one field within the same count must lack another, and
        // it fails here.
        if (bs.cardinality() != 10)
            throw new IOException("missing required field(s)");
        return value;
    }

    /**
     * Arrays use the same tag-80 length header as structs, followed by each element in its own
     * encoding.
     */
    static void marshal(DataOutputStream os, String[] values) throws IOException {
        writeLength(os, 80, values.length);
        for (String s : values)
            marshal(os, s);
    }

    static void marshal(DataOutputStream os, DrfRequest[] values) throws IOException {
        writeLength(os, 80, values.length);
        for (DrfRequest v : values)
            marshal(os, v);
    }

    /**
     * Subclasses write their body here. The public marshal has already written the header.
     */
    abstract void marshal(DataOutputStream os) throws IOException;

    // The tag goes in the high nibble, the number of following bytes in the low nibble.
    static final void writeInt(DataOutputStream os, int tag, long i) throws IOException {
        if (i >= -128 && i <= 127) {
            os.writeByte((tag&0xf0) + 1);
            os.writeByte((int)i);
        } else if (i >= -32768 && i <= 32767) {
            os.writeByte((tag&0xf0) + 2);
            os.writeShort((int)i);
        } else if (i >= -8388608 && i <= 8388607) {
            os.writeByte((tag&0xf0) + 3);
            os.writeByte((int)(i>>16));
            os.writeShort((int)i);
        } else if (i >= -2147483648 && i <= 2147483647) {
            os.writeByte((tag&0xf0) + 4);
            os.writeInt((int)i);
        } else if (i >= -549755813888L && i <= 549755813887L) {
            os.writeByte((tag&0xf0) + 5);
            os.writeByte((int)(i>>32));
            os.writeInt((int)i);
        } else if (i >= -140737488355328L && i <= 140737488355327L) {
            os.writeByte((tag&0xf0) + 6);
            os.writeByte((int)(i>>40));
            os.writeByte((int)(i>>32));
            os.writeInt((int)i);
        } else if (i >= -36028797018963968L && i <= 36028797018963967L) {
            os.writeByte((tag&0xf0) + 7);
            os.writeByte((int)(i>>48));
            os.writeByte((int)(i>>40));
            os.writeByte((int)(i>>32));
            os.writeInt((int)i);
        } else {
            os.writeByte((tag&0xf0) + 8);
            os.writeLong(i);
        }
    }

    /**
     * The first byte carries the tag in its high nibble and a byte count of 1 to 8 in its low
     * nibble. The first data byte is sign-extended and the rest are added unsigned, so the value
     * reads back as big-endian two's complement. For example, 0x12 0xFF 0x38 gives tag 0x10, two
     * bytes, and (-1<<8)+0x38 = -200.
     */
    static final long readInt(DataInputStream is, int tag) throws IOException {
        byte value = is.readByte();
        int length = value&0xf;
        if (((value&0xf0) != (tag&0xf0)) || (length <= 0) || (length > 8))
            throw new IOException("invalid integer for protocol");
        long result = is.readByte();
        for (int index=1; index<length; ++index)
            result = (result<<8) + (is.readByte()&0xff);
        return result;
    }

    /**
     * Rejects negative values and any that don't fit an int, so callers can size arrays from the
     * result.
     */
    static final int readLength(DataInputStream is, int tag) throws IOException {
        long length = readInt(is, tag);
        if ((length >= 0) && (length <= 2147483647))
            return (int)length;
        throw new IOException("invalid length value for protocol");
    }

    /**
     * Lengths are never negative on the wire, and readLength rejects any that are.
     */
    static void writeLength(DataOutputStream os, int tag, int length) throws IOException {
        if (length < 0)
            throw new IOException("invalid length value for protocol");
        writeInt(os, tag, length);
    }

    /**
     * The value sits in the low nibble of a tag-7 byte. unmarshal_bool accepts only 0x70 and 0x71.
     */
    static void marshal(DataOutputStream os, boolean value) throws IOException {
        os.writeByte(value ? 0x71 : 0x70);
    }

    static void marshal(DataOutputStream os, short value) throws IOException {
        writeInt(os, 0x10, value);
    }

    static void marshal(DataOutputStream os, int value) throws IOException {
        writeInt(os, 0x10, value);
    }

    static void marshal(DataOutputStream os, long value) throws IOException {
        writeInt(os, 0x10, value);
    }

    /**
     * Tag byte 0x28, then the raw IEEE 754 bits, big-endian.
     */
    static void marshal(DataOutputStream os, double value) throws IOException {
        os.writeByte(0x28);
        os.writeLong(Double.doubleToLongBits(value));
    }

    static void marshal(DataOutputStream os, byte[] value) throws IOException {
        writeLength(os, 0x30, value.length);
        os.write(value);
    }

    /**
     * ISO-8859-1 maps one char to one byte, so the written length equals the character count.
     * Charset.encode replaces characters outside Latin-1 with a substitute byte instead of
     * failing.
     */
    private static final Charset charSet = Charset.forName("ISO-8859-1");
    static void marshal(DataOutputStream os, String value) throws IOException {
        ByteBuffer buf = charSet.encode(value);
        int length = buf.remaining();
        writeLength(os, 0x40, length);
        // A backed buffer's data starts at arrayOffset()+position(), not at index 0.
        if (buf.hasArray()) {
            os.write(buf.array(), buf.arrayOffset()+buf.position(), length);
        } else {
            byte[] bytes = new byte[length];
            buf.get(bytes);
            os.write(bytes);
        }
    }

    static boolean unmarshal_bool(DataInputStream is) throws IOException {
        byte value = is.readByte();
        if (value == 0x70)
            return false;
        if (value == 0x71)
            return true;
        throw new IOException("invalid bool value in message");
    }

    /**
     * readInt can return up to 64 bits, so narrower types are range-checked instead of silently
     * truncated.
     */
    static short unmarshal_int16(DataInputStream is) throws IOException {
        long value = readInt(is, 0x10);
        if (value < -32768 || value > 32767)
            throw new IOException("int16 value out of range");
        return (short)value;
    }

    static int unmarshal_int32(DataInputStream is) throws IOException {
        long value = readInt(is, 0x10);
        if (value < -2147483648 || value > 2147483647)
            throw new IOException("int32 value out of range");
        return (int)value;
    }

    /**
     * Eight bytes at most always fit in a long, so no range check is needed.
     */
    static long unmarshal_int64(DataInputStream is) throws IOException {
        return (long)readInt(is, 0x10);
    }

    /**
     * Only the exact tag byte 0x28 is accepted before the eight data bytes.
     */
    static double unmarshal_double(DataInputStream is) throws IOException {
        byte tag = is.readByte();
        if (tag != 0x28)
            throw new IOException("expecting tag for double");
        return Double.longBitsToDouble(is.readLong());
    }

    // Reads exactly 'length' bytes, growing the buffer only as data arrives.
    private static byte[] readBytes(DataInputStream is, int length) throws IOException {
        byte[] bytes = new byte[Math.min(length, 8192)];
        int index = 0;
        while (index < length) {
            if (index == bytes.length)
                bytes = Arrays.copyOf(bytes, (int)Math.min((long)length, 2L * bytes.length));
            int result = is.read(bytes, index, bytes.length-index);
            // A stream that ends early throws EOFException. unmarshal_string lets it propagate,
            // and unmarshal_binary turns it into an IOException.
            if (result == -1)
                throw new EOFException();
            index += result;
        }
        return bytes;
    }

    static byte[] unmarshal_binary(DataInputStream is) throws IOException {
        int length = readLength(is, 0x30);
        try {
            return readBytes(is, length);
        } catch (EOFException e) {
            throw new IOException("invalid binary length in message");
        }
    }

    static String unmarshal_string(DataInputStream is) throws IOException {
        int length = readLength(is, 0x40);
        byte[] bytes = readBytes(is, length);
        return charSet.decode(ByteBuffer.wrap(bytes)).toString();
    }

    /**
     * Every message starts with the bytes 'S','D','D' and the byte 2 before the subclass body. The
     * ByteBuffer form writes the same prefix.
     */
    public void marshal(OutputStream os) throws IOException {
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeBytes("SDD");
        dos.writeByte(2);
        marshal(dos);
    }

    /**
     * Must write the same bytes as the stream version above.
     */
    static void marshal(ByteBuffer buf, PoolType value) throws IOException {
        switch (value) {
        case AcnetRepetitive:
            buf.put((byte)-126);
            buf.put((byte)127);
            buf.put((byte)-83);
            break;
        case AcnetOneshot:
            buf.put((byte)-126);
            buf.put((byte)120);
            buf.put((byte)-35);
            break;
        case PVAMonitors:
            buf.put((byte)-126);
            buf.put((byte)-21);
            buf.put((byte)40);
            break;
        }
    }

    /**
     * Must write the same bytes as the stream version, field for field.
     */
    static void marshal(ByteBuffer buf, DrfRequest value) throws IOException {
        buf.put((byte)81);
        buf.put((byte)20);
        buf.put((byte)18);
        buf.put((byte)98);
        buf.put((byte)-74);
        marshal(buf, value.refId);
        buf.put((byte)18);
        buf.put((byte)-109);
        buf.put((byte)28);
        marshal(buf, value.name);
        buf.put((byte)18);
        buf.put((byte)-76);
        buf.put((byte)-55);
        marshal(buf, value.property);
        buf.put((byte)18);
        buf.put((byte)55);
        buf.put((byte)-95);
        marshal(buf, value.foreignName);
        buf.put((byte)18);
        buf.put((byte)120);
        buf.put((byte)126);
        marshal(buf, value.foreignType);
        buf.put((byte)18);
        buf.put((byte)127);
        buf.put((byte)124);
        marshal(buf, value.length);
        buf.put((byte)18);
        buf.put((byte)-63);
        buf.put((byte)87);
        marshal(buf, value.offset);
        buf.put((byte)18);
        buf.put((byte)99);
        buf.put((byte)-112);
        marshal(buf, value.event);
        buf.put((byte)18);
        buf.put((byte)-76);
        buf.put((byte)22);
        marshal(buf, value.setCount);
        buf.put((byte)18);
        buf.put((byte)94);
        buf.put((byte)99);
        marshal(buf, value.model);
    }

    static PoolType unmarshal_PoolType(ByteBuffer buf) throws IOException {
        long value = readInt(buf, 128);
        if (value >= -2147483648L && value <= 2147483647L) {
            switch ((int)value) {
            case 32685:
                return PoolType.AcnetRepetitive;
            case 30941:
                return PoolType.AcnetOneshot;
            case -5336:
                return PoolType.PVAMonitors;
            }
        }
        throw new IOException("invalid enum value");
    }

    /**
     * Same rules as the stream version: the count covers tags and values, fields may come in any
     * order, and all ten are required.
     */
    static DrfRequest unmarshal_DrfRequest(ByteBuffer buf) throws IOException {
        int length = readLength(buf, 80);
        if (length < 0)
            throw new IOException("invalid array size");
        BitSet bs = new BitSet(10);
        DrfRequest value = new DrfRequest();
        for (int index=0; index<length; index+=2) {
            int tag = unmarshal_int16(buf);
            switch (tag) {
            case 25270:
                bs.set(0);
                value.refId = unmarshal_int64(buf);
                break;
            case -27876:
                bs.set(1);
                value.name = unmarshal_string(buf);
                break;
            case -19255:
                bs.set(2);
                value.property = unmarshal_string(buf);
                break;
            case 14241:
                bs.set(3);
                value.foreignName = unmarshal_string(buf);
                break;
            case 30846:
                bs.set(4);
                value.foreignType = unmarshal_string(buf);
                break;
            case 32636:
                bs.set(5);
                value.length = unmarshal_int32(buf);
                break;
            case -16041:
                bs.set(6);
                value.offset = unmarshal_int32(buf);
                break;
            case 25488:
                bs.set(7);
                value.event = unmarshal_string(buf);
                break;
            case -19434:
                bs.set(8);
                value.setCount = unmarshal_int32(buf);
                break;
            case 24163:
                bs.set(9);
                value.model = unmarshal_string(buf);
                break;
            default:
                throw new IOException("unknown field in message");
            }
        }
        if (bs.cardinality() != 10)
            throw new IOException("missing required field(s)");
        return value;
    }

    static void marshal(ByteBuffer buf, String[] values) throws IOException {
        writeLength(buf, 80, values.length);
        for (String s : values)
            marshal(buf, s);
    }

    static void marshal(ByteBuffer buf, DrfRequest[] values) throws IOException {
        writeLength(buf, 80, values.length);
        for (DrfRequest v : values)
            marshal(buf, v);
    }

    /**
     * ByteBuffer counterpart of marshal(DataOutputStream). Its output must match byte for byte.
     */
    abstract void _marshal(ByteBuffer buf) throws IOException;

    // The tag goes in the high nibble, the number of following bytes in the low nibble.
    static final void writeInt(ByteBuffer buf, int tag, long i) throws IOException {
        if (i >= -128 && i <= 127) {
            buf.put((byte)((tag&0xf0) + 1));
            buf.put((byte)i);
        } else if (i >= -32768 && i <= 32767) {
            buf.put((byte)((tag&0xf0) + 2));
            buf.putShort((short)i);
        } else if (i >= -8388608 && i <= 8388607) {
            buf.put((byte)((tag&0xf0) + 3));
            buf.put((byte)(i>>16));
            buf.putShort((short)i);
        } else if (i >= -2147483648 && i <= 2147483647) {
            buf.put((byte)((tag&0xf0) + 4));
            buf.putInt((int)i);
        } else if (i >= -549755813888L && i <= 549755813887L) {
            buf.put((byte)((tag&0xf0) + 5));
            buf.put((byte)(i>>32));
            buf.putInt((int)i);
        } else if (i >= -140737488355328L && i <= 140737488355327L) {
            buf.put((byte)((tag&0xf0) + 6));
            buf.put((byte)(i>>40));
            buf.put((byte)(i>>32));
            buf.putInt((int)i);
        } else if (i >= -36028797018963968L && i <= 36028797018963967L) {
            buf.put((byte)((tag&0xf0) + 7));
            buf.put((byte)(i>>48));
            buf.put((byte)(i>>40));
            buf.put((byte)(i>>32));
            buf.putInt((int)i);
        } else {
            buf.put((byte)((tag&0xf0) + 8));
            buf.putLong(i);
        }
    }

    /**
     * Same format as the stream readInt. A buffer that runs short raises BufferUnderflowException
     * instead of EOFException.
     */
    static final long readInt(ByteBuffer buf, int tag) throws IOException {
        byte value = buf.get();
        int length = value&0xf;
        if (((value&0xf0) != (tag&0xf0)) || (length <= 0) || (length > 8))
            throw new IOException("invalid integer tag for protocol");
        long result = buf.get();
        for (int index=1; index<length; ++index)
            result = (result<<8) + (buf.get()&0xff);
        return result;
    }

    static final int readLength(ByteBuffer buf, int tag) throws IOException {
        long length = readInt(buf, tag);
        if ((length >= 0) && (length <= 2147483647))
            return (int)length;
        throw new IOException("invalid length value for protocol");
    }

    static void writeLength(ByteBuffer buf, int tag, int length) throws IOException {
        if (length < 0)
            throw new IOException("invalid length value for protocol");
        writeInt(buf, tag, length);
    }

    /**
     * The buffer's position is left after the last byte written, so callers flip it before
     * reading. Too little space raises BufferOverflowException.
     */
    public ByteBuffer marshal(ByteBuffer buf) throws IOException {
        buf.put((byte)'S');
        buf.put((byte)'D');
        buf.put((byte)'D');
        buf.put((byte)2);
        _marshal(buf);
        return buf;
    }

    static void marshal(ByteBuffer buf, boolean value) throws IOException {
        buf.put(value ? (byte)0x71 : (byte)0x70);
    }

    static void marshal(ByteBuffer buf, short value) throws IOException {
        writeInt(buf, 0x10, value);
    }

    static void marshal(ByteBuffer buf, int value) throws IOException {
        writeInt(buf, 0x10, value);
    }

    static void marshal(ByteBuffer buf, long value) throws IOException {
        writeInt(buf, 0x10, value);
    }

    static void marshal(ByteBuffer buf, double value) throws IOException {
        buf.put((byte)0x28);
        buf.putLong(Double.doubleToLongBits(value));
    }

}
