/*
 * Encodes and decodes one protocol's request and reply messages, with parallel paths over data
 * streams and over ByteBuffer. Each value starts with a header byte: the high nibble is its kind
 * (0x10 integer, 0x30 bytes, 0x40 string, 0x50 count, 0x80 enum), and the low nibble is the byte
 * width of the integer or length that follows, big-endian. A message is SDD, version 2, then a
 * three-item envelope: protocol id, int16 type tag, and a body of tag-value fields.
 * Request.unmarshal and Reply.unmarshal check the envelope and dispatch by tag to readers that
 * take fields in any order and enforce the required ones. deliverTo then passes the result to a
 * Receiver overload.
 */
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
import java.io.InputStream;

/**
 * Shared encode/decode helpers for the 'DPMScope' messages. Every value on the wire starts with a
 * tag byte that the readers check before taking the value's bytes.
 *
 * Messages of the 'DPMScope' protocol and their wire encoding.
 *
 * Messages of the DPMScope protocol. Reply gathers static decoders for each reply body and
 * encoders for a few of them.
 *
 * This is the root of the scope message types. Instances are Java-serializable, and each concrete
 * reply also has its own byte encoding written by marshal and _marshal.
 *
 * Root of the generated message types; each nested class writes a fixed prefix and then its fields
 * through the static DPMScope.marshal overloads.
 */
public abstract class DPMScope implements Serializable {

    public static final String version() {
        return "";
    }

    /**
     * The wire form never uses ordinal(). Each marshal overload maps a constant to header 0x82 and
     * a fixed two-byte code, and unmarshal_PoolType maps the codes back. Reordering constants
     * therefore changes nothing on the wire, but adding one needs a case in both marshal overloads
     * and in both readers.
     */
    public enum PoolType { AcnetRepetitive, AcnetOneshot, PVAMonitors }

    /**
     * A nested value type, not a message: it extends no DPMScope class and has no envelope. It
     * appears on the wire only as elements of the request arrays in the Requests and
     * SettingRequests replies, each written as a ten-field structure with its own count header.
     */
    public static class DrfRequest implements Serializable {
        /**
         * Java serialization checks this value when it reads an instance back, so changing it
         * makes earlier serialized DrfRequest objects unreadable. The byte encoding written by
         * marshal does not use it.
         */
        static final long serialVersionUID = -1616817416L;

        /**
         * Strings default to empty rather than null because hashCode calls hashCode on each string
         * directly. The defaults keep a freshly built instance hashable and encodable before any
         * field is set.
         */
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

        /**
         * Compares field by field. Numbers use ==, and strings go through the static
         * DPMScope.equals(Object,Object), so two nulls match and a null never matches a non-null
         * string. Any object that is not a DrfRequest, null included, fails the instanceof test.
         */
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
         * Adds the hashes of all ten fields: ints add in directly, refId uses Long's (int)(v ^ (v
         * >>> 32)), and overflow simply wraps. Equal objects give equal sums, so this agrees with
         * equals. Every string field must be non-null here, because its hashCode is called without
         * a check.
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

        /**
         * Prints an IDL-like block with one line per field. Each string is quoted, except that a
         * null field is appended as the bare word null. A field holding the text null therefore
         * prints in quotes and a missing one without them.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder("struct DrfRequest {" + "\n");
            sb.append("    int64 refId = ");
            sb.append(refId);
            sb.append(";\n");
            sb.append("    string name = ");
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

        /**
         * Writes just the ten-field structure: no SDD, version or envelope. The caller's stream is
         * wrapped in a fresh DataOutputStream, which adds no buffering and writes straight through
         * to it.
         */
        public void marshal(OutputStream os) throws IOException {
            DPMScope.marshal(new DataOutputStream(os), this);
        }

        /**
         * Writes at the buffer's current position and advances it. If the structure does not fit,
         * ByteBuffer.put throws BufferOverflowException and leaves a partial structure behind.
         */
        public void marshal(ByteBuffer buf) throws IOException {
            DPMScope.marshal(buf, this);
        }
    }

    /**
     * Each case writes 0x82 (the enum kind 0x80 with two value bytes) and then the code
     * big-endian. For AcnetRepetitive, 127 and -83 are 0x7F and 0xAD, which readInt assembles into
     * 0x7FAD = 32685, the AcnetRepetitive case in unmarshal_PoolType.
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
            // 120 and -35 are 0x78 and 0xDD; together they give 0x78DD = 30941, the AcnetOneshot
            // case.
            os.writeByte(120);
            os.writeByte(-35);
            break;
        case PVAMonitors:
            os.writeByte(-126);
            // -21 and 40 are 0xEB and 0x28. readInt sign-extends the first byte, so the reader
            // sees 0xEB28 - 65536 = -5336, not 60200.
            os.writeByte(-21);
            os.writeByte(40);
            break;
        }
    }

    /**
     * 81 then 20 is the structure header: 0x51 is the count kind 0x50 with a one-byte value, and
     * 20 counts two items (tag and value) for each of the ten fields. Every reader loops over this
     * count two at a time, so it must change whenever a field is added or removed.
     */
    static void marshal(DataOutputStream os, DrfRequest value) throws IOException {
        os.writeByte(81);
        os.writeByte(20);
        // Each field starts with 18 (0x12, an integer with two value bytes) and then the field
        // tag. Here 98 and -74 are 0x62 and 0xB6, and 0x62B6 = 25270 is the refId case in
        // unmarshal_DrfRequest.
        os.writeByte(18);
        os.writeByte(98);
        os.writeByte(-74);
        marshal(os, value.refId);
        // -109 and 28 are 0x93 and 0x1C. Read signed, this gives -109 * 256 + 28 = -27876, the
        // name case. Fields are written in a fixed order here, but the reader accepts them in any
        // order.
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
        // Ints go through the variable-width writer, so a length of 0 costs two bytes (0x11 0x00)
        // and values from 128 to 32767 cost three.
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

    /**
     * readInt(is, 128) accepts only headers whose high nibble is 0x80 and returns the value
     * sign-extended from its first byte. That is why the PVAMonitors case is -5336 rather than
     * 60200.
     */
    static PoolType unmarshal_PoolType(DataInputStream is) throws IOException {
        long value = readInt(is, 128);
        // The range test keeps the int cast from aliasing. Without it, a wider value such as
        // 0x1_00007FAD would cast to 32685 and match AcnetRepetitive.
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
        // Out-of-range values and unknown codes both end here, so an unrecognized code never
        // decodes as a null constant.
        throw new IOException("invalid enum value");
    }

    /**
     * Reads the structure count, then one int16 tag and its value per step. The tag selects both
     * the field and the reader for its value, which is what lets values arrive in any order.
     */
    static DrfRequest unmarshal_DrfRequest(DataInputStream is) throws IOException {
        int length = readLength(is, 80);
        if (length < 0)
            throw new IOException("invalid array size");
        // One bit per field. A repeated tag overwrites the earlier value and sets the same bit
        // again, so it uses up loop steps without adding to the total; the final check then fails
        // unless the count left room for all ten distinct tags.
        BitSet bs = new BitSet(10);
        DrfRequest value = new DrfRequest();
        // index moves by two because the count covers both tag and value. A count of 20 gives ten
        // steps, and an odd count such as 3 still gives two steps, at index 0 and 2.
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
            // An unknown tag stops the whole decode. Nothing tells this reader how long the
            // unknown value is, so it cannot be skipped.
            default:
                throw new IOException("unknown field in message");
            }
        }
        // All ten fields are required. A count of 0 reads nothing and fails here, rather than
        // returning an instance full of defaults.
        if (bs.cardinality() != 10)
            throw new IOException("missing required field(s)");
        return value;
    }

    /**
     * A string array is a count under the 0x50 kind followed by that many strings back to back, so
     * an empty array is just 0x51 0x00. A null array throws NullPointerException at values.length
     * before anything is written.
     */
    static void marshal(DataOutputStream os, String[] values) throws IOException {
        writeLength(os, 80, values.length);
        for (String s : values)
            marshal(os, s);
    }

    /**
     * Elements go through the single-value overload, so each carries its own 0x51 0x14 structure
     * header. The outer count is the number of elements, not the number of items.
     */
    static void marshal(DataOutputStream os, DrfRequest[] values) throws IOException {
        writeLength(os, 80, values.length);
        for (DrfRequest v : values)
            marshal(os, v);
    }

    /**
     * Each concrete message writes its envelope here: count 3, the int32 protocol id, its int16
     * type tag, then its body through a static marshal overload. marshal(OutputStream) calls this
     * only after writing SDD and the version byte.
     */
    abstract void marshal(DataOutputStream os) throws IOException;

    // The tag goes in the high nibble, the number of following bytes in the low nibble.
    static final void writeInt(DataOutputStream os, int tag, long i) throws IOException {
        // Chooses the smallest signed width, trying one to seven bytes before falling back to
        // eight. Example: 300 is outside -128..127 but fits a short, so it is written as tag+2
        // followed by 0x01 0x2C.
        if (i >= -128 && i <= 127) {
            os.writeByte((tag&0xf0) + 1);
            os.writeByte((int)i);
        } else if (i >= -32768 && i <= 32767) {
            os.writeByte((tag&0xf0) + 2);
            os.writeShort((int)i);
        } else if (i >= -8388608 && i <= 8388607) {
            os.writeByte((tag&0xf0) + 3);
            // In the three-byte form, writeByte keeps the low eight bits of i>>16 and writeShort
            // then writes the low sixteen. Example: 100000 = 0x0186A0 becomes 0x01 followed by
            // 0x86A0.
            os.writeByte((int)(i>>16));
            os.writeShort((int)i);
        } else if (i >= -2147483648 && i <= 2147483647) {
            os.writeByte((tag&0xf0) + 4);
            os.writeInt((int)i);
        } else if (i >= -549755813888L && i <= 549755813887L) {
            os.writeByte((tag&0xf0) + 5);
            // In the five-byte form, bits 32 to 39 go out through writeByte and then the low 32
            // bits. The range test above guarantees that any higher bits only repeat the sign.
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
            // Only values that need all 64 bits, such as Long.MIN_VALUE, reach the full eight-byte
            // form.
            os.writeByte((tag&0xf0) + 8);
            os.writeLong(i);
        }
    }

    /**
     * Inverse of writeInt for one kind. Any width from one to eight is accepted, so a value
     * written in a wider form than necessary still decodes to the same number.
     */
    static final long readInt(DataInputStream is, int tag) throws IOException {
        byte value = is.readByte();
        int length = value&0xf;
        // Only the high nibble is compared with tag, so callers may pass 80 or (byte)0x50 alike. A
        // width of 0 or above 8 is rejected, which keeps the shift loop within 64 bits.
        if (((value&0xf0) != (tag&0xf0)) || (length <= 0) || (length > 8))
            throw new IOException("invalid integer for protocol");
        // The first byte is read signed and carries the sign; each later byte is masked to 0..255
        // and shifted in. For 0x93 0x1C this gives -109, then -109 * 256 + 28 = -27876. For 0x01
        // 0x86 0xA0 it gives 1, then 390, then 100000.
        long result = is.readByte();
        for (int index=1; index<length; ++index)
            result = (result<<8) + (is.readByte()&0xff);
        return result;
    }

    /**
     * Lengths and counts reuse the integer encoding but must fit 0..Integer.MAX_VALUE. Every
     * caller can therefore use the result as an array size or loop bound without its own sign
     * check.
     */
    static final int readLength(DataInputStream is, int tag) throws IOException {
        long length = readInt(is, tag);
        if ((length >= 0) && (length <= 2147483647))
            return (int)length;
        throw new IOException("invalid length value for protocol");
    }

    static void writeLength(DataOutputStream os, int tag, int length) throws IOException {
        // Rejects negatives before encoding, so a value that readLength would refuse never reaches
        // the wire. Zero is allowed and encodes as tag+1 followed by 0x00.
        if (length < 0)
            throw new IOException("invalid length value for protocol");
        writeInt(os, tag, length);
    }

    static void marshal(DataOutputStream os, boolean value) throws IOException {
        // A boolean is one byte with no width nibble: 0x71 for true, 0x70 for false.
        // unmarshal_bool accepts only these two bytes.
        os.writeByte(value ? 0x71 : 0x70);
    }

    static void marshal(DataOutputStream os, short value) throws IOException {
        // short, int and long share kind 0x10 and the variable width, so the width on the wire
        // depends on the value, not the Java type. The int16 and int32 readers enforce the range
        // when they narrow.
        writeInt(os, 0x10, value);
    }

    static void marshal(DataOutputStream os, int value) throws IOException {
        writeInt(os, 0x10, value);
    }

    static void marshal(DataOutputStream os, long value) throws IOException {
        writeInt(os, 0x10, value);
    }

    static void marshal(DataOutputStream os, double value) throws IOException {
        // A double has a fixed size: 0x28, then the eight big-endian bytes of doubleToLongBits.
        // doubleToLongBits maps every NaN to one canonical bit pattern, so NaN payloads are not
        // preserved.
        os.writeByte(0x28);
        os.writeLong(Double.doubleToLongBits(value));
    }

    static void marshal(DataOutputStream os, byte[] value) throws IOException {
        // The length goes under kind 0x30, then the raw bytes unchanged. A null array throws
        // NullPointerException at value.length.
        writeLength(os, 0x30, value.length);
        os.write(value);
    }

    /**
     * ISO-8859-1 maps one char to one byte, so the written length equals the character count.
     * Charset.encode replaces characters outside Latin-1 with a substitute byte instead of
     * failing.
     * ISO-8859-1 maps every byte to exactly one char and back, so a string's byte count equals its
     * char count and any received byte sequence decodes without error.
     */
    private static final Charset charSet = Charset.forName("ISO-8859-1");
    static void marshal(DataOutputStream os, String value) throws IOException {
        // Encoding first makes the length header equal to the number of bytes actually sent. With
        // ISO-8859-1 that is also the character count.
        ByteBuffer buf = charSet.encode(value);
        int length = buf.remaining();
        writeLength(os, 0x40, length);
        // If the encoded buffer exposes its backing array, the bytes are written straight from it,
        // starting at arrayOffset plus position. Otherwise they are copied into a new array and
        // written from there.
        if (buf.hasArray()) {
            os.write(buf.array(), buf.arrayOffset()+buf.position(), length);
        } else {
            byte[] bytes = new byte[length];
            buf.get(bytes);
            os.write(bytes);
        }
    }

    /**
     * Strict decoding: any byte other than 0x70 or 0x71, including 0x00 or 0x01, fails rather than
     * being read as false or true.
     */
    static boolean unmarshal_bool(DataInputStream is) throws IOException {
        byte value = is.readByte();
        if (value == 0x70)
            return false;
        if (value == 0x71)
            return true;
        throw new IOException("invalid bool value in message");
    }

    static short unmarshal_int16(DataInputStream is) throws IOException {
        long value = readInt(is, 0x10);
        // readInt can return up to 64 bits, and this check stops silent narrowing. A wire value of
        // 40000 fails here instead of becoming 40000 - 65536 = -25536.
        if (value < -32768 || value > 32767)
            throw new IOException("int16 value out of range");
        return (short)value;
    }

    static int unmarshal_int32(DataInputStream is) throws IOException {
        long value = readInt(is, 0x10);
        // The same guard for 32 bits. Every int field on the wire goes through it, including the
        // protocol id in the envelope.
        if (value < -2147483648 || value > 2147483647)
            throw new IOException("int32 value out of range");
        return (int)value;
    }

    static long unmarshal_int64(DataInputStream is) throws IOException {
        // Any width from one to eight bytes fits in a long, so no range check is needed.
        return readInt(is, 0x10);
    }

    static double unmarshal_double(DataInputStream is) throws IOException {
        // The tag must be exactly 0x28. readLong then takes the next eight bytes big-endian, or
        // throws EOFException if the stream ends first.
        byte tag = is.readByte();
        if (tag != 0x28)
            throw new IOException("expecting tag for double");
        return Double.longBitsToDouble(is.readLong());
    }

    // Reads exactly 'length' bytes, growing the buffer only as data arrives.
    private static byte[] readBytes(DataInputStream is, int length) throws IOException {
        // Example: a declared length of 20000 starts with 8192 bytes, grows to 16384 once those
        // fill, then to min(20000, 32768) = 20000. A length of 0 returns an empty array without
        // reading.
        byte[] bytes = new byte[Math.min(length, 8192)];
        int index = 0;
        while (index < length) {
            if (index == bytes.length)
                bytes = Arrays.copyOf(bytes, (int)Math.min((long)length, 2L * bytes.length));
            // read may deliver fewer bytes than requested, so the loop continues until the
            // declared length is filled. A result of -1 means the stream ended before that.
            int result = is.read(bytes, index, bytes.length-index);
            if (result == -1)
                throw new EOFException();
            index += result;
        }
        return bytes;
    }

    static byte[] unmarshal_binary(DataInputStream is) throws IOException {
        int length = readLength(is, 0x30);
        try {
            // The length header has already passed readLength, so the only way to reach the catch
            // is a stream that ends early.
            return readBytes(is, length);
        } catch (EOFException e) {
            // Replaces the EOFException with a plain IOException that blames the length, so the
            // EOF type is lost. unmarshal_string, by contrast, lets readBytes' EOFException pass
            // through unchanged.
            throw new IOException("invalid binary length in message");
        }
    }

    static String unmarshal_string(DataInputStream is) throws IOException {
        int length = readLength(is, 0x40);
        byte[] bytes = readBytes(is, length);
        // ISO-8859-1 decoding cannot fail on any byte, so the only errors here come from the
        // length header or a stream that ends early.
        return charSet.decode(ByteBuffer.wrap(bytes)).toString();
    }

    /**
     * Frames a complete message: the ASCII bytes SDD, version 2, then the envelope and body
     * written by the subclass's marshal(DataOutputStream). Both Request.unmarshal and
     * Reply.unmarshal check these four bytes in this order.
     */
    public void marshal(OutputStream os) throws IOException {
        DataOutputStream dos = new DataOutputStream(os);
        // writeBytes sends the low byte of each char, so exactly three bytes go out.
        dos.writeBytes("SDD");
        dos.writeByte(2);
        marshal(dos);
    }

    /**
     * Byte for byte the same as the stream overload. A message built in a buffer therefore decodes
     * with the stream readers, and the other way round.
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
     * Same layout as the DataOutputStream overload: the count header 81, 20, then ten fields, each
     * 18 plus two tag bytes and a value.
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

    /**
     * Buffer counterpart of the stream unmarshal_PoolType; it accepts the same three codes and
     * range-checks before the int cast.
     */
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
     * Same logic as the stream reader. When the buffer runs short, however, ByteBuffer.get throws
     * BufferUnderflowException, which is unchecked, instead of an IOException.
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

    /**
     * Writes the count under 0x50, then the strings. The buffer must hold the whole array, or put
     * throws BufferOverflowException partway through.
     */
    static void marshal(ByteBuffer buf, String[] values) throws IOException {
        writeLength(buf, 80, values.length);
        for (String s : values)
            marshal(buf, s);
    }

    /**
     * Each element carries its own structure header from the single-value overload, exactly as on
     * the stream path.
     */
    static void marshal(ByteBuffer buf, DrfRequest[] values) throws IOException {
        writeLength(buf, 80, values.length);
        for (DrfRequest v : values)
            marshal(buf, v);
    }

    /**
     * Buffer counterpart of marshal(DataOutputStream), called by marshal(ByteBuffer) after SDD and
     * the version byte. Every subclass must make it write the same bytes as its stream twin.
     */
    abstract void _marshal(ByteBuffer buf) throws IOException;

    // The tag goes in the high nibble, the number of following bytes in the low nibble.
    static final void writeInt(ByteBuffer buf, int tag, long i) throws IOException {
        // Same width choice as the stream writeInt. putShort and putInt follow the buffer's byte
        // order, which is big-endian by default, so the output matches the stream form only if the
        // caller has not switched the buffer to little-endian.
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
     * Reads one byte at a time and assembles the value big-endian itself, so decoding does not
     * depend on the buffer's byte-order setting.
     */
    static final long readInt(ByteBuffer buf, int tag) throws IOException {
        byte value = buf.get();
        int length = value&0xf;
        if (((value&0xf0) != (tag&0xf0)) || (length <= 0) || (length > 8))
            throw new IOException("invalid integer tag for protocol");
        // The sign comes from the first byte, as in the stream version: a header with width 1
        // followed by 0xFF reads as -1.
        long result = buf.get();
        for (int index=1; index<length; ++index)
            result = (result<<8) + (buf.get()&0xff);
        return result;
    }

    /**
     * Same 0..Integer.MAX_VALUE rule as the stream readLength, so buffer callers may also size
     * arrays with the result directly.
     */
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
     * Writes from the current position and returns the same buffer without flipping it, so the
     * caller must flip it before reading or sending. If the message does not fit,
     * BufferOverflowException leaves a partial message in the buffer.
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


    static void marshal(ByteBuffer stream, byte[] value) throws IOException {
        // 48 and 64 are 0x30 and 0x40, the same bytes and string kinds the stream overloads use.
        writeLength(stream, 48, value.length);
        stream.put(value);
    }

	
    static void marshal(ByteBuffer stream, String value) throws IOException {
        // put copies all remaining encoded bytes, exactly the number just written as the length.
        ByteBuffer bb = charSet.encode(value);
        writeLength(stream, 64, bb.remaining());
        stream.put(bb);
    }


    static boolean unmarshal_bool(ByteBuffer stream) throws IOException {
        byte b = stream.get();
        // 112 and 113 are 0x70 and 0x71; any other byte fails, as on the stream path.
        if (b == 112) {
            return false;
        } else if (b == 113) {
            return true;
        } else {
            throw new IOException("invalid bool value in message");
        }
    }


    static short unmarshal_int16(ByteBuffer stream) throws IOException {
        // 16 is kind 0x10. The range check mirrors the stream reader, so a wire value of 40000
        // fails here too.
        long value = readInt(stream, 16);
        if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
            throw new IOException("int16 value out of range");
        }
        return (short) value;
    }


    static int unmarshal_int32(ByteBuffer stream) throws IOException {
        long value = readInt(stream, 16);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IOException("int32 value out of range");
        }
        return (int) value;
    }


    static long unmarshal_int64(ByteBuffer stream) throws IOException {
        return readInt(stream, 16);
    }


    static double unmarshal_double(ByteBuffer stream) throws IOException {
        // 40 is 0x28. getLong follows the buffer's byte order, unlike readInt, which assembles
        // bytes itself.
        if (stream.get() == 40) {
            return Double.longBitsToDouble(stream.getLong());
        } else {
            throw new IOException("expecting tag for double");
        }
    }


    static byte[] unmarshal_binary(ByteBuffer stream) throws IOException {
        int len = readLength(stream, 48);
        // Checks the declared length against the bytes left before allocating. An oversized header
        // therefore fails with IOException instead of causing a large allocation followed by an
        // underflow.
        if (len < 0 || len > stream.remaining()) {
            throw new IOException("invalid array size");
        }
        byte[] result = new byte[len];
        stream.get(result);
        return result;
    }


    static String unmarshal_string(ByteBuffer stream) throws IOException {
        int len = readLength(stream, 64);
        // Same bound as unmarshal_binary. After ISO-8859-1 decoding, the length is also the
        // string's character count.
        if (len < 0 || len > stream.remaining()) {
            throw new IOException("invalid string length");
        }
        byte[] sb = new byte[len];
        stream.get(sb);
        return charSet.decode(ByteBuffer.wrap(sb)).toString();
    }

	
    /**
     * Maps a value to 2, 3, 4 or 5 by comparing it with 0xFF, 0xFFFF and 0xFFFFFF; anything at or
     * below 0xFF, negatives included, gives 2. Example: 0x1234 is above 0xFF but not above 0xFFFF,
     * so the result is 3.
     */
    static int encodedVariableLength(int value) {
        if (value > 0xFF) {
            if (value > 0xFFFF)
                if (value > 0xFFFFFF)
                    return 5;
                else
                    return 4;
            else
                return 3;
        } else {
            return 2;
        }
    }


    /**
     * Null-safe equality used by the message equals methods. Two nulls are equal, and a null first
     * argument with a non-null second is not; otherwise x.equals(y) decides, which also returns
     * false when only y is null.
     */
    static boolean equals(Object x, Object y) {
        if (x == null && y == null) {
            return true;
        } else if (x != null) {
            return x.equals(y);
        } else {
            return false;
        }
    }


    static boolean equals(byte[] x, byte[] y) {
        // Arrays.equals compares length and contents byte by byte and treats two null arrays as
        // equal.
        return Arrays.equals(x, y);
    }


    static boolean equals(Object[] x, Object[] y) {
        // Elements are compared with their own equals, so DrfRequest arrays compare field by field
        // and String arrays by text.
        return Arrays.equals(x, y);
    }

	
    /**
     * Compares one level deep. The arrays are equal when both are null, or when they have the same
     * length and each pair of inner arrays is equal by Arrays.equals, which also matches two null
     * inner arrays.
     */
    static boolean equals(byte[][] x, byte[][] y) {
        if (x == null && y == null) {
            return true;
        } else if (x != null && y != null) {
            if (x.length == y.length) {
                for (int i = 0; i < x.length; i += 1) {
                    if (!Arrays.equals(x[i], y[i]))
                        return false;
                }
                return true;
            } else {
                return false;
            }
        } else {
    	   return false;
        }
    }


    /**
     * Base of every request message. Each subclass knows its own wire layout, and a Receiver gets
     * a decoded request through deliverTo.
     *
     * This class is used for all Requests supported by the 'DPMScope' protocol.
     * The actual subclass will be a specific request implementation (one of the nested
     * classes), however in it's receive()/handle() role the receiver will only be
     * able to address the Request.Receiver interface thus providing type safety
     * for the processor of the requests.
     */
    abstract public static class Request extends DPMScope {

        /**
         * Visitor with one overload per request type. Adding a request type means adding a handle
         * method here and implementing it in every receiver.
         *
         * Requests are dispatched through one handle overload per request type. deliverTo in each
         * subclass calls the overload that matches its own static type, so adding a request type
         * means adding an overload here and a deliverTo in the new class.
         */
        public interface Receiver {

            void handle(ServiceDiscovery message);

            void handle(Restart message);

            void handle(Refresh message);

            void handle(DumpPools message);

            void handle(SetLogLevel message);

            void handle(DisposeList message);

            void handle(List message);
        }

        public abstract void deliverTo(Receiver receiver);

        /**
         * Request with no fields. Its body is the empty structure 0x51 0x00, and
         * unmarshal_ServiceDiscovery refuses any other count.
         */
        public static class ServiceDiscovery extends Request {

            static final long serialVersionUID = 1L;

            @Override
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream stream) throws IOException {
                // Envelope: 81, 3 announce three items. 20 is 0x14, an integer with four bytes,
                // and 76, -76, 119, 116 form 0x4CB47774 = 1286895476, the protocol id that
                // unmarshal requires. Then 18, -33, -38 form 0xDFDA, read signed as -8230, the
                // ServiceDiscovery case.
                stream.writeByte(81);
                stream.writeByte(3);
                stream.writeByte(20);
                stream.writeByte(76);
                stream.writeByte(-76);
                stream.writeByte(119);
                stream.writeByte(116);
                stream.writeByte(18);
                stream.writeByte(-33);
                stream.writeByte(-38);
                // The static overload chosen here takes a ServiceDiscovery and writes the empty
                // body 0x51 0x00.
                marshal(stream, this);
            }
			
            /**
             * Same ten bytes written into the buffer; the negative literals are the signed forms
             * of the bytes the stream version writes.
             */
            @Override
            void _marshal(ByteBuffer stream) throws IOException {
                stream.put((byte) 81);
                stream.put((byte) 3);
                stream.put((byte) 20);
                stream.put((byte) 76);
                stream.put((byte) -76);
                stream.put((byte) 119);
                stream.put((byte) 116);
                stream.put((byte) 18);
                stream.put((byte) -33);
                stream.put((byte) -38);
                marshal(stream, this);
            }
            
            /**
             * With no fields, every ServiceDiscovery equals every other one; the instanceof test
             * makes null and other types unequal.
             */
            @Override
            public boolean equals(Object obj) {
                if (obj instanceof ServiceDiscovery) {
                    return true;
                } else {
                	return false;
                }
            }
			
            @Override
            public int hashCode() {
                return super.hashCode();
            }
			
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("request ServiceDiscovery {\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * Also a request with no fields. Only its type tag tells it apart from ServiceDiscovery on
         * the wire.
         */
        public static class Restart extends Request {

            static final long serialVersionUID = 1L;

            @Override
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream stream) throws IOException {
                stream.writeByte(81);
                stream.writeByte(3);
                stream.writeByte(20);
                stream.writeByte(76);
                stream.writeByte(-76);
                stream.writeByte(119);
                stream.writeByte(116);
                stream.writeByte(18);
                stream.writeByte(3);
                // 3 and -34 form 0x03DE = 990, the Restart case in Request.unmarshal.
                stream.writeByte(-34);
                marshal(stream, this);
            }
			
            @Override
            void _marshal(ByteBuffer stream) throws IOException {
                stream.put((byte) 81);
                stream.put((byte) 3);
                stream.put((byte) 20);
                stream.put((byte) 76);
                stream.put((byte) -76);
                stream.put((byte) 119);
                stream.put((byte) 116);
                stream.put((byte) 18);
                stream.put((byte) 3);
                stream.put((byte) -34);
                marshal(stream, this);
            }
			
            @Override
            public boolean equals(Object obj) {
                if (obj instanceof Restart) {
                    return true;
                } else {
                	    return false;
                }
            }
			
            @Override
            public int hashCode() {
                return super.hashCode();
            }
			
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("request Restart {\n");
                sb.append("}\n");
                return sb.toString();
            }
        }


        /**
         * Decodes one request from a stream: SDD, version byte, envelope, then the body through
         * the reader chosen by the type tag. Each check throws IOException with its own message,
         * so framing errors, foreign protocols and unknown types can be told apart.
         */
        public static Request unmarshal(InputStream _stream) throws IOException {
            // DataInputStream adds no buffering, so exactly the message's bytes are consumed and
            // the stream is left positioned at whatever follows.
            DataInputStream stream = new DataInputStream(_stream);
            byte[] sdd = new byte[3];
            // A single read call must return all three bytes, so a stream that delivers fewer at
            // once is rejected even if more would follow. At end of stream read returns -1, which
            // fails the same way.
            if (stream.read(sdd) != sdd.length) {
                throw new IOException("invalid SDD message format");
            }
            if (!(new String(sdd)).equals("SDD")) {
                throw new IOException("invalid SDD message format");
            }
            if (stream.readByte() != 2) {
                throw new IOException("invalid SDD version number");
            }
            // Every request's marshal writes count 3 here, for protocol id, type tag and body. Any
            // other count fails before the id is read.
            if (readLength(stream, 80) != 3) {
                throw new IOException("invalid start of message for the 'DPMScope' protocol");
            }
            // Read through the int32 path, so a header with more than four value bytes' worth of
            // magnitude fails there before the id comparison.
            long protoVersion = unmarshal_int32(stream);
            if (protoVersion == 1286895476) {
                // Type tags are read as signed int16, so a tag whose high byte is 0x80 or above
                // appears as a negative number, such as 0xDFDA as -8230.
                switch(unmarshal_int16(stream)) {
                    case -8230:
                        return unmarshal_ServiceDiscovery(stream);
                    case 25345:
                        return unmarshal_List(stream);
                    case 990:
                        return unmarshal_Restart(stream);
                    case 26286:
                        return unmarshal_DumpPools(stream);
                    case -21288:
                        return unmarshal_Refresh(stream);
                    case -8706:
                        return unmarshal_SetLogLevel(stream);
                    case -16170:
                        return unmarshal_DisposeList(stream);
                    // An unknown type tag ends the decode, because this reader cannot know the
                    // length of that body.
                    default:
                        throw new IOException("invalid message for 'DPMScope' protocol");
                }
            } else {
                throw new IOException("unknown protocol");
            }
        }
		
        /**
         * Buffer counterpart. With fewer than three bytes left, get(sdd) throws
         * BufferUnderflowException instead of an IOException.
         */
        public static Request unmarshal(ByteBuffer stream) throws IOException {
            byte[] sdd = new byte[3];
            stream.get(sdd);
            if (!(new String(sdd)).equals("SDD")) {
                throw new IOException("invalid SDD message format");
            }
            if (stream.get() != 2) {
                throw new IOException("invalid SDD version number");
            }
            if (readLength(stream, 80) != 3) {
                throw new IOException("invalid start of message for the 'DPMScope' protocol");
            }
            long protoVersion = unmarshal_int32(stream);
            if (protoVersion == 1286895476) {
                switch(unmarshal_int16(stream)) {
                    case -8230:
                        return unmarshal_ServiceDiscovery(stream);
                    case 25345:
                        return unmarshal_List(stream);
                    case 990:
                        return unmarshal_Restart(stream);
                    case 26286:
                        return unmarshal_DumpPools(stream);
                    case -21288:
                        return unmarshal_Refresh(stream);
                    case -8706:
                        return unmarshal_SetLogLevel(stream);
                    case -16170:
                        return unmarshal_DisposeList(stream);
                    default:
                        throw new IOException("invalid message for 'DPMScope' protocol");
                }
            } else {
                throw new IOException("unknown protocol");
            }
        }
		
        /**
         * Empty body: 0x51 with count 0, the only form unmarshal_ServiceDiscovery accepts. The
         * value argument is not read.
         */
        static void marshal(ByteBuffer stream, ServiceDiscovery value) throws IOException {
            stream.put((byte) 81);
            stream.put((byte) 0);
        }
		
        static void marshal(DataOutputStream stream, ServiceDiscovery value) throws IOException {
            stream.writeByte(81);
            stream.writeByte(0);
        }
		
        static void marshal(ByteBuffer stream, Restart value) throws IOException {
            stream.put((byte) 81);
            stream.put((byte) 0);
        }
		
        static void marshal(DataOutputStream stream, Restart value) throws IOException {
            stream.writeByte(81);
            stream.writeByte(0);
        }
		
        /**
         * Count 2 for the single name field. Then 18 and 147, 28 form tag 0x931C, read signed as
         * -27876, the name case in unmarshal_Refresh; (byte)147 is -109, the same bit pattern.
         */
        static void marshal(ByteBuffer stream, Refresh value) throws IOException {
            stream.put((byte) 81);
            stream.put((byte) 2);
            stream.put((byte) 18);
            stream.put((byte) 147);
            stream.put((byte) 28);
            marshal(stream, value.name);
        }
		
        /**
         * writeByte keeps the low eight bits, so 147 goes out as 0x93, matching the buffer
         * version.
         */
        static void marshal(DataOutputStream stream, Refresh value) throws IOException {
            stream.writeByte(81);
            stream.writeByte(2);
            stream.writeByte(18);
            stream.writeByte(147);
            stream.writeByte(28);
            marshal(stream, value.name);
        }
		
        /**
         * 117, 96 form 0x7560 = 30048, the poolType tag. The value uses the three-byte enum form
         * from the PoolType overloads, whose switch needs poolType to be non-null.
         */
        static void marshal(ByteBuffer stream, DumpPools value) throws IOException {
            stream.put((byte) 81);
            stream.put((byte) 2);
            stream.put((byte) 18);
            stream.put((byte) 117);
            stream.put((byte) 96);
            marshal(stream, value.poolType);
        }
		
        static void marshal(DataOutputStream stream, DumpPools value) throws IOException {
            stream.writeByte(81);
            stream.writeByte(2);
            stream.writeByte(18);
            stream.writeByte(117);
            stream.writeByte(96);
            marshal(stream, value.poolType);
        }
		
        /**
         * 188, 110 form 0xBC6E, read signed as -17298, the newLogLevel tag.
         */
        static void marshal(ByteBuffer stream, SetLogLevel value) throws IOException {
            stream.put((byte) 81);
            stream.put((byte) 2);
            stream.put((byte) 18);
            stream.put((byte) 188);
            stream.put((byte) 110);
            marshal(stream, value.newLogLevel);
        }
		
        static void marshal(DataOutputStream stream, SetLogLevel value) throws IOException {
            stream.writeByte(81);
            stream.writeByte(2);
            stream.writeByte(18);
            stream.writeByte(188);
            stream.writeByte(110);
            marshal(stream, value.newLogLevel);
        }
		
        /**
         * Count 4 for two fields: 183, 116 form 0xB774, read as -18572, for id, and 68, 84 form
         * 0x4454 = 17492 for status.
         */
        static void marshal(ByteBuffer stream, DisposeList value) throws IOException {
            stream.put((byte) 81);
            stream.put((byte) 4);
            stream.put((byte) 18);
            stream.put((byte) 183);
            stream.put((byte) 116);
            marshal(stream, value.id);
            stream.put((byte) 18);
            stream.put((byte) 68);
            stream.put((byte) 84);
            marshal(stream, value.status);
        }
		
        static void marshal(DataOutputStream stream, DisposeList value) throws IOException {
            stream.writeByte(81);
            stream.writeByte(4);
            stream.writeByte(18);
            stream.writeByte(183);
            stream.writeByte(116);
            marshal(stream, value.id);
            stream.writeByte(18);
            stream.writeByte(68);
            stream.writeByte(84);
            marshal(stream, value.status);
        }
		
        /**
         * Count 2 for id alone, under the same -18572 tag that DisposeList uses for its id.
         */
        static void marshal(ByteBuffer stream, List value) throws IOException {
            stream.put((byte) 81);
            stream.put((byte) 2);
            stream.put((byte) 18);
            stream.put((byte) 183);
            stream.put((byte) 116);
            marshal(stream, value.id);
        }
		
        static void marshal(DataOutputStream stream, List value) throws IOException {
            stream.writeByte(81);
            stream.writeByte(2);
            stream.writeByte(18);
            stream.writeByte(183);
            stream.writeByte(116);
            marshal(stream, value.id);
        }
		
        /**
         * ServiceDiscovery has no fields, so the count must be exactly 0. Any non-zero count
         * fails, even if the fields that followed would be valid.
         */
        static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer stream) throws IOException {
            switch (readLength(stream, 80)) {
                case 0:
                    break;
                default:
                    throw new IOException("invalid message length");
            }
            return new ServiceDiscovery();
        }
		
        static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream stream) throws IOException {
            switch (readLength(stream, 80)) {
                case 0:
                    break;
                default:
                    throw new IOException("invalid message length");
            }
            return new ServiceDiscovery();
        }
		
        /**
         * Same rule as ServiceDiscovery: count 0 only. Each call returns a fresh Restart.
         */
        static Restart unmarshal_Restart(ByteBuffer stream) throws IOException {
            switch (readLength(stream, 80)) {
                case 0:
                    break;
                default:
                    throw new IOException("invalid message length");
            }
            return new Restart();
        }
		
        static Restart unmarshal_Restart(DataInputStream stream) throws IOException {
            switch (readLength(stream, 80)) {
                case 0:
                    break;
                default:
                    throw new IOException("invalid message length");
            }
            return new Restart();
        }
		
        /**
         * Reads the count, then one tag and value per two items. The index moves only inside the
         * recognized case, because every other tag throws at once.
         */
        static Refresh unmarshal_Refresh(ByteBuffer stream) throws IOException {
            int mfl;
            mfl = readLength(stream, 80);
            if (mfl < 0) {throw new IOException("invalid array size");}
            // One bit for the single required name. A count of 0 leaves it clear and fails the
            // check below, rather than returning a Refresh with an empty name.
            BitSet bitVector = new BitSet(1);
            Refresh message = new Refresh();
            int i = 0;
            while (i < mfl) {
                switch (unmarshal_int16(stream)) {
                    case -27876:
                        bitVector.set(0);
                        message.name = unmarshal_string(stream);
                        i += 2;
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (bitVector.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }
		
        /**
         * Stream twin of the buffer reader above; here a stream that ends early raises
         * EOFException, which is an IOException.
         */
        static Refresh unmarshal_Refresh(DataInputStream stream) throws IOException {
            int mfl;
            mfl = readLength(stream, 80);
            if (mfl < 0) {throw new IOException("invalid array size");}
            BitSet bitVector = new BitSet(1);
            Refresh message = new Refresh();
            int i = 0;
            while (i < mfl) {
                switch (unmarshal_int16(stream)) {
                    case -27876:
                        bitVector.set(0);
                        message.name = unmarshal_string(stream);
                        i += 2;
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (bitVector.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }
		
        /**
         * Decodes the poolType field under tag 30048. An unknown enum code fails inside
         * unmarshal_PoolType before the bit would count.
         */
        static DumpPools unmarshal_DumpPools(ByteBuffer stream) throws IOException {
            int mfl;
            mfl = readLength(stream, 80);
            if (mfl < 0) {throw new IOException("invalid array size");}
            BitSet bitVector = new BitSet(1);
            DumpPools message = new DumpPools();
            int i = 0;
            while (i < mfl) {
                switch (unmarshal_int16(stream)) {
                    case 30048:
                        bitVector.set(0);
                        message.poolType = unmarshal_PoolType(stream);
                        i += 2;
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (bitVector.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }
		
        static DumpPools unmarshal_DumpPools(DataInputStream stream) throws IOException {
            int mfl;
            mfl = readLength(stream, 80);
            if (mfl < 0) {throw new IOException("invalid array size");}
            BitSet bitVector = new BitSet(1);
            DumpPools message = new DumpPools();
            int i = 0;
            while (i < mfl) {
                switch (unmarshal_int16(stream)) {
                    case 30048:
                        bitVector.set(0);
                        message.poolType = unmarshal_PoolType(stream);
                        i += 2;
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (bitVector.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }
		
        /**
         * -17298 is the newLogLevel tag that the writers send as 188, 110.
         */
        static SetLogLevel unmarshal_SetLogLevel(ByteBuffer stream) throws IOException {
            int mfl;
            mfl = readLength(stream, 80);
            if (mfl < 0) {throw new IOException("invalid array size");}
            BitSet bitVector = new BitSet(1);
            SetLogLevel message = new SetLogLevel();
            int i = 0;
            while (i < mfl) {
                switch (unmarshal_int16(stream)) {
                    case -17298:
                        bitVector.set(0);
                        message.newLogLevel = unmarshal_string(stream);
                        i += 2;
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (bitVector.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }
		
        static SetLogLevel unmarshal_SetLogLevel(DataInputStream stream) throws IOException {
            int mfl;
            mfl = readLength(stream, 80);
            if (mfl < 0) {throw new IOException("invalid array size");}
            BitSet bitVector = new BitSet(1);
            SetLogLevel message = new SetLogLevel();
            int i = 0;
            while (i < mfl) {
                switch (unmarshal_int16(stream)) {
                    case -17298:
                        bitVector.set(0);
                        message.newLogLevel = unmarshal_string(stream);
                        i += 2;
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (bitVector.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }
		
        /**
         * Both id and status are required. A body that carries id twice matches the count but
         * leaves status unset, so it fails the cardinality check.
         */
        static DisposeList unmarshal_DisposeList(ByteBuffer stream) throws IOException {
            int mfl;
            mfl = readLength(stream, 80);
            if (mfl < 0) {throw new IOException("invalid array size");}
            BitSet bitVector = new BitSet(2);
            DisposeList message = new DisposeList();
            int i = 0;
            while (i < mfl) {
                switch (unmarshal_int16(stream)) {
                    case -18572:
                        bitVector.set(0);
                        message.id = unmarshal_int32(stream);
                        i += 2;
                        break;
                    case 17492:
                        bitVector.set(1);
                        message.status = unmarshal_int32(stream);
                        i += 2;
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (bitVector.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }
		
        static DisposeList unmarshal_DisposeList(DataInputStream stream) throws IOException {
            int mfl;
            mfl = readLength(stream, 80);
            if (mfl < 0) {throw new IOException("invalid array size");}
            BitSet bitVector = new BitSet(2);
            DisposeList message = new DisposeList();
            int i = 0;
            while (i < mfl) {
                switch (unmarshal_int16(stream)) {
                    case -18572:
                        bitVector.set(0);
                        message.id = unmarshal_int32(stream);
                        i += 2;
                        break;
                    case 17492:
                        bitVector.set(1);
                        message.status = unmarshal_int32(stream);
                        i += 2;
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (bitVector.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }
		
        /**
         * List carries only id, under the same -18572 tag as DisposeList.id.
         */
        static List unmarshal_List(ByteBuffer stream) throws IOException {
            int mfl;
            mfl = readLength(stream, 80);
            if (mfl < 0) {throw new IOException("invalid array size");}
            BitSet bitVector = new BitSet(1);
            List message = new List();
            int i = 0;
            while (i < mfl) {
                switch (unmarshal_int16(stream)) {
                    case -18572:
                        bitVector.set(0);
                        message.id = unmarshal_int32(stream);
                        i += 2;
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (bitVector.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }
		
        static List unmarshal_List(DataInputStream stream) throws IOException {
            int mfl;
            mfl = readLength(stream, 80);
            if (mfl < 0) {throw new IOException("invalid array size");}
            BitSet bitVector = new BitSet(1);
            List message = new List();
            int i = 0;
            while (i < mfl) {
                switch (unmarshal_int16(stream)) {
                    case -18572:
                        bitVector.set(0);
                        message.id = unmarshal_int32(stream);
                        i += 2;
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (bitVector.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }
    

        /**
         * Request that names one string, name. Its body has a single field with tag -27876.
         */
        public static class Refresh extends Request {
            static final long serialVersionUID = 362079L;
            /**
             * Starts empty so that hashCode and the string encoder work on a freshly built
             * instance.
             */
            public String name = "";
            /**
             * Calls the Refresh overload of Receiver.handle, which is chosen at compile time from
             * the static type of this.
             */
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }
            /**
             * write(int) sends the low eight bits, just as writeByte does, so 180 goes out as
             * 0xB4. The last two bytes, 172 and 216, form type tag 0xACD8, read as -21288.
             */
            void marshal(DataOutputStream out) throws IOException {
                out.write(0x51); // Protocol declaration
                out.write(  3);
                out.write( 20);
                out.write( 76);
                out.write(180);
                out.write(119);
                out.write(116);
                out.write( 18);
                out.write(172);
                out.write(216);
                marshal(out, this);
            }
            /**
             * (byte)180 narrows to -76, the same bit pattern as the stream form.
             */
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)0x51); // Protocol declaration
                buf.put((byte)  3);
                buf.put((byte) 20);
                buf.put((byte) 76);
                buf.put((byte)180);
                buf.put((byte)119);
                buf.put((byte)116);
                buf.put((byte) 18);
                buf.put((byte)172);
                buf.put((byte)216);
                marshal(buf, this);
            }
            @Override
            public boolean equals(Object rhs) {
                if (rhs instanceof Refresh) {
                    final Refresh __r = (Refresh)rhs;
                    // This two-argument call resolves to the static DPMScope.equals(Object,
                    // Object), inherited through Request, and not to this class's equals(Object).
                    return equals(name, __r.name);
                }

                return false;
            }
            @Override
            public int hashCode() {
                // name must be non-null here. Equal names give equal hashes, which keeps this
                // consistent with equals.
                int __hc = name.hashCode();

                return __hc;
            }
            @Override
            public String toString() {
                StringBuilder __text = new StringBuilder("request Refresh {\n");
                __text.append("    string name = ");
                if (name != null) {
                    __text.append('"');
                }
                // A null name appends the bare word null without quotes.
                __text.append(name);
                if (name != null) {
                    __text.append('"');
                }
                __text.append(';');
                __text.append('\n');
                __text.append('}');
                __text.append('\n');

                return __text.toString();
            }

        }

        /**
         * Request for one pool type; the body holds poolType under tag 30048.
         */
        public static class DumpPools extends Request {
            static final long serialVersionUID = -221283983L;
            /**
             * Has no default, so it stays null until set or decoded. marshal's enum switch and
             * hashCode both need it non-null.
             */
            public PoolType poolType;
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }
            void marshal(DataOutputStream out) throws IOException {
                out.write(0x51); // Protocol declaration
                out.write(  3);
                out.write( 20);
                out.write( 76);
                out.write(180);
                out.write(119);
                out.write(116);
                out.write( 18);
                // 102, 174 form 0x66AE = 26286, the DumpPools case in Request.unmarshal.
                out.write(102);
                out.write(174);
                marshal(out, this);
            }
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)0x51); // Protocol declaration
                buf.put((byte)  3);
                buf.put((byte) 20);
                buf.put((byte) 76);
                buf.put((byte)180);
                buf.put((byte)119);
                buf.put((byte)116);
                buf.put((byte) 18);
                buf.put((byte)102);
                buf.put((byte)174);
                marshal(buf, this);
            }
            @Override
            public boolean equals(Object rhs) {
                if (rhs instanceof DumpPools) {
                    final DumpPools __r = (DumpPools)rhs;
                    // Null-safe, so two instances whose poolType is unset compare equal.
                    return equals(poolType, __r.poolType);
                }

                return false;
            }
            @Override
            public int hashCode() {
                int __hc = poolType.hashCode();

                return __hc;
            }
            @Override
            public String toString() {
                StringBuilder __text = new StringBuilder("request DumpPools {\n");
                __text.append("    PoolType poolType = ");
                // Appends the enum constant's name, or null if it is unset.
                __text.append(poolType);
                __text.append(';');
                __text.append('\n');
                __text.append('}');
                __text.append('\n');

                return __text.toString();
            }

        }

        /**
         * Request that carries a log level as a string. Neither encoding nor decoding checks the
         * string's content.
         */
        public static class SetLogLevel extends Request {
            static final long serialVersionUID = -663781715L;
            public String newLogLevel = "";
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }
            void marshal(DataOutputStream out) throws IOException {
                out.write(0x51); // Protocol declaration
                out.write(  3);
                out.write( 20);
                out.write( 76);
                out.write(180);
                out.write(119);
                out.write(116);
                out.write( 18);
                // 221, 254 form 0xDDFE, read as -8706.
                out.write(221);
                out.write(254);
                marshal(out, this);
            }
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)0x51); // Protocol declaration
                buf.put((byte)  3);
                buf.put((byte) 20);
                buf.put((byte) 76);
                buf.put((byte)180);
                buf.put((byte)119);
                buf.put((byte)116);
                buf.put((byte) 18);
                buf.put((byte)221);
                buf.put((byte)254);
                marshal(buf, this);
            }
            @Override
            public boolean equals(Object rhs) {
                if (rhs instanceof SetLogLevel) {
                    final SetLogLevel __r = (SetLogLevel)rhs;
                    return equals(newLogLevel, __r.newLogLevel);
                }

                return false;
            }
            @Override
            public int hashCode() {
                int __hc = newLogLevel.hashCode();

                return __hc;
            }
            @Override
            public String toString() {
                StringBuilder __text = new StringBuilder("request SetLogLevel {\n");
                __text.append("    string newLogLevel = ");
                if (newLogLevel != null) {
                    __text.append('"');
                }
                __text.append(newLogLevel);
                if (newLogLevel != null) {
                    __text.append('"');
                }
                __text.append(';');
                __text.append('\n');
                __text.append('}');
                __text.append('\n');

                return __text.toString();
            }

        }

        /**
         * Request with two int32 fields, id and status, both required by unmarshal_DisposeList.
         */
        public static class DisposeList extends Request {
            static final long serialVersionUID = 548977225L;
            public int id = 0;
            public int status = 0;
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }
            void marshal(DataOutputStream out) throws IOException {
                out.write(0x51); // Protocol declaration
                out.write(  3);
                out.write( 20);
                out.write( 76);
                out.write(180);
                out.write(119);
                out.write(116);
                out.write( 18);
                // 192, 214 form 0xC0D6, read as -16170.
                out.write(192);
                out.write(214);
                marshal(out, this);
            }
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)0x51); // Protocol declaration
                buf.put((byte)  3);
                buf.put((byte) 20);
                buf.put((byte) 76);
                buf.put((byte)180);
                buf.put((byte)119);
                buf.put((byte)116);
                buf.put((byte) 18);
                buf.put((byte)192);
                buf.put((byte)214);
                marshal(buf, this);
            }
            @Override
            public boolean equals(Object rhs) {
                if (rhs instanceof DisposeList) {
                    final DisposeList __r = (DisposeList)rhs;
                    return id == __r.id && status == __r.status;
                }

                return false;
            }
            @Override
            public int hashCode() {
                // A plain sum of the two ints, so id 1 with status 2 hashes the same as id 2 with
                // status 1; equals still tells them apart.
                int __hc = id;
                __hc    += status;

                return __hc;
            }
            @Override
            public String toString() {
                StringBuilder __text = new StringBuilder("request DisposeList {\n");
                __text.append("    int32 id = ");
                __text.append(id);
                __text.append(';');
                __text.append('\n');
                __text.append("    int32 status = ");
                __text.append(status);
                __text.append(';');
                __text.append('\n');
                __text.append('}');
                __text.append('\n');

                return __text.toString();
            }

        }

        /**
         * Request that names a list by its int32 id. Within Request the simple name List means
         * this class, not java.util.List, so collection types elsewhere in the file are named in
         * full.
         */
        public static class List extends Request {
            static final long serialVersionUID = 1041267800L;
            public int id = 0;
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }
            void marshal(DataOutputStream out) throws IOException {
                out.write(0x51); // Protocol declaration
                out.write(  3);
                out.write( 20);
                out.write( 76);
                out.write(180);
                out.write(119);
                out.write(116);
                out.write( 18);
                // 99 and 1 form 0x6301 = 25345.
                out.write( 99);
                out.write(  1);
                marshal(out, this);
            }
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)0x51); // Protocol declaration
                buf.put((byte)  3);
                buf.put((byte) 20);
                buf.put((byte) 76);
                buf.put((byte)180);
                buf.put((byte)119);
                buf.put((byte)116);
                buf.put((byte) 18);
                buf.put((byte) 99);
                buf.put((byte)  1);
                marshal(buf, this);
            }
            @Override
            public boolean equals(Object rhs) {
                if (rhs instanceof List) {
                    final List __r = (List)rhs;
                    return id == __r.id;
                }

                return false;
            }
            @Override
            public int hashCode() {
                // The hash is simply the id.
                int __hc = id;

                return __hc;
            }
            @Override
            public String toString() {
                StringBuilder __text = new StringBuilder("request List {\n");
                __text.append("    int32 id = ");
                __text.append(id);
                __text.append(';');
                __text.append('\n');
                __text.append('}');
                __text.append('\n');

                return __text.toString();
            }

        }
}

    /**
     * In every message here the same tag names the same field, e.g. -18572 is always id and 12849
     * always date. New tags should keep to that and match the bytes the encoders write.
     *
     * ByteBuffer-based marshal and unmarshal routines for the reply message types.
     *
     * This is the base of the reply messages. Each concrete reply writes its own header in marshal
     * and _marshal and reaches a Receiver through deliverTo.
     *
     * Replies carry a shared wire header and a per-type tag. Receivers dispatch on the concrete class
     * through deliverTo, not on instanceof checks.
     */
    // ----------------------------------------------------------------------
    // Report class for each possible Reply
    // ----------------------------------------------------------------------
    public static abstract class Reply extends DPMScope {
        // ------------------------------------------------------------------
        // Unmarshal a reply from an input stream
        // ------------------------------------------------------------------
        public static Reply unmarshal(InputStream is) throws IOException {
            // Mirror of Request.unmarshal for replies. The wrapper adds no buffering, so a
            // successful decode leaves the stream just past this message.
            DataInputStream in = new DataInputStream(is);
            byte[]          header = new byte[3];

            // At end of stream read returns -1, so an empty stream fails as a format error. A
            // short read of the three bytes fails the same way.
            if (in.read(header) != header.length) {
                throw new java.io.IOException("invalid SDD message format");
            }
            if (!new String(header).equals("SDD")) {
                throw new java.io.IOException("invalid SDD message format");
            }
            if (in.readByte() != 2) {
                throw new java.io.IOException("invalid SDD version number");
            }
            // (byte)0x50 is 80, the same count kind that every other reader uses; replies also
            // carry an envelope count of 3.
            if (readLength(in, (byte)0x50) != 3) {
                throw new java.io.IOException("invalid start of message for the 'DPMScope' protocol");
            }
            // Only the fixed protocol id is accepted. Every reply's envelope writes it as 20
            // followed by 76, -76, 119, 116.
            if (unmarshal_int32(in) != 1286895476) {
                throw new java.io.IOException("unknown protocol");
            }

            int id = unmarshal_int16(in);

            // Every case must match the tag written by that class's marshal and _marshal. For
            // example, Reply.ServiceDiscovery writes 205, 126, which is 0xCD7E read signed as
            // -12930.
            switch (id) {
            case -24120: return unmarshal_Requests(in);
            case -12930: return unmarshal_ServiceDiscovery(in);
            case 1832: return unmarshal_SetLogLevel(in);
            case 22282: return unmarshal_SettingRequests(in);
            case 22292: return unmarshal_Restart(in);
            case -2908: return unmarshal_ListDisposed(in);
            case -31771: return unmarshal_ListUser(in);
            case -29075: return unmarshal_ListReplyCount(in);
            case -28566: return unmarshal_ListStarted(in);
            case -24651: return unmarshal_ListHost(in);
            case 347: return unmarshal_ListSettingsComplete(in);
            case 13514: return unmarshal_ListProperties(in);
            case 8829: return unmarshal_ListSettingsStarted(in);
            case 15079: return unmarshal_DumpPools(in);
            case 1556: return unmarshal_DisposeList(in);
            case -10572: return unmarshal_List(in);
            case 26084: return unmarshal_ListOpened(in);
            // None of the reply tags here equals a request tag, so a request passed to this method
            // fails at this point.
            default:
                throw new java.io.IOException("invalid message for 'DPMScope' protocol");
            }
        }
        // ------------------------------------------------------------------
        // Functions to marshal all defined report classes
        // ------------------------------------------------------------------
        static void marshal(DataOutputStream out, ServiceDiscovery report) throws IOException {
            // The count is two items per field: 30 for the fifteen fields that are always written,
            // and 32 or 34 with the optional ones. The readers loop on this number, so it must
            // match exactly the fields that follow.
            int     size = 30;

            // the optional field adds one more entry to the structure
            if (report.restartScheduled != null) {
                size += 2;
            }
            if (report.inDebugMode) {
                size += 2;
            }
            writeLength(out, 80, size);
            // Each field is 0x12, two tag bytes, then the value; write(int) sends only the low
            // eight bits. Here 0xf1 0x85 is 0xF185, read signed as -3707, the nodeName case.
            out.write(0x12);
            out.write(0xf1);
            out.write(0x85);
            marshal(out, report.nodeName);
            out.write(0x12);
            out.write(0x31);
            out.write(0xa6);
            marshal(out, report.hostName);
            out.write(0x12);
            out.write(0xdb);
            out.write(0x9d);
            marshal(out, report.codeVersion);
            out.write(0x12);
            out.write(0x20);
            out.write(0x9e);
            marshal(out, report.pid);
            out.write(0x12);
            out.write(0x42);
            out.write(0x7e);
            marshal(out, report.scopePort);
            out.write(0x12);
            out.write(0x32);
            out.write(0x31);
            // date is a long and may use up to eight value bytes; the counters that follow are
            // ints.
            marshal(out, report.date);
            out.write(0x12);
            out.write(   9);
            out.write(0x5c);
            marshal(out, report.loadPct);
            out.write(0x12);
            out.write(0x74);
            out.write(0x30);
            marshal(out, report.heapFreePct);
            out.write(0x12);
            out.write(   1);
            out.write(0x7d);
            marshal(out, report.activeListCount);
            out.write(0x12);
            out.write(0xff);
            out.write(0x17);
            marshal(out, report.totalListCount);
            out.write(0x12);
            out.write(0x27);
            out.write(0xc1);
            marshal(out, report.requestCount);
            out.write(0x12);
            out.write(0xfe);
            out.write(0x40);
            marshal(out, report.repliesPerSecond);
            out.write(0x12);
            out.write(0x31);
            out.write(0x98);
            marshal(out, report.repliesPerSecondMax);
            out.write(0x12);
            out.write(0x4d);
            out.write(0xcd);
            marshal(out, report.logLevel);
            out.write(0x12);
            out.write(0x0b);
            out.write(0xb1);
            marshal(out, report.activeRefresh);
            // restartScheduled has three states: null omits the field, while TRUE or FALSE writes
            // it. A decoded false therefore means an explicit false, not an absent field.
            if (report.restartScheduled != null) {
                out.write(0x12);
                out.write(0xce);
                out.write(0x38);
                // 0xCE38 read signed is -12744, the restartScheduled case; the 0xE50F below reads
                // as -6897 for inDebugMode.
                marshal(out, report.restartScheduled.booleanValue());
            }
            if (report.inDebugMode) {
                out.write(0x12);
                out.write(0xe5);
                out.write(0x0f);
                marshal(out, true);
            }
        }
        /**
         * Empty body, matching unmarshal_Restart, which requires count 0.
         */
        static void marshal(DataOutputStream out, Restart report) throws IOException {
            out.write(0x51);
            out.write(   0);
        }
        /**
         * Count 4: poolType under 0x7560 and text under 0x51EC = 20972. poolType must be non-null
         * for the enum switch.
         */
        static void marshal(DataOutputStream out, DumpPools report) throws IOException {
            out.write(0x51);
            out.write(   4);
            out.write(0x12);
            out.write(0x75);
            out.write(0x60);
            marshal(out, report.poolType);
            out.write(0x12);
            out.write(0x51);
            out.write(0xec);
            marshal(out, report.text);
        }
        /**
         * Uses the same field tag, 0xBC6E, as the SetLogLevel request body; only the envelope type
         * tag differs.
         */
        static void marshal(DataOutputStream out, SetLogLevel report) throws IOException {
            out.write(0x51);
            out.write(   2);
            out.write(0x12);
            out.write(0xbc);
            out.write(0x6e);
            marshal(out, report.newLogLevel);
        }
        /**
         * 0x51BD = 20925 tags succeeded, which is written as a single 0x70 or 0x71 byte.
         */
        static void marshal(DataOutputStream out, DisposeList report) throws IOException {
            out.write(0x51);
            out.write(   2);
            out.write(0x12);
            out.write(0x51);
            out.write(0xbd);
            marshal(out, report.succeeded);
        }
        /**
         * Count 20 for ten fields. They are written in the order that matches the bit numbers in
         * unmarshal_List, from id at 0 to disposedStatus at 9.
         */
        static void marshal(DataOutputStream out, List report) throws IOException {
            out.write(0x51);
            out.write(  20);
            out.write(0x12);
            out.write(0xb7);
            out.write(0x74);
            marshal(out, report.id);
            out.write(0x12);
            out.write(0x32);
            out.write(0x31);
            marshal(out, report.date);
            out.write(0x12);
            out.write(0x31);
            out.write(0xa6);
            marshal(out, report.hostName);
            out.write(0x12);
            out.write(   6);
            out.write(0x48);
            marshal(out, report.userName);
            out.write(0x12);
            out.write(0x3d);
            out.write(0x2f);
            // The array is a count under 0x50 followed by its strings; properties must be
            // non-null.
            marshal(out, report.properties);
            out.write(0x12);
            out.write(0x27);
            out.write(0xc1);
            marshal(out, report.requestCount);
            out.write(0x12);
            out.write(0xfe);
            out.write(0x40);
            marshal(out, report.repliesPerSecond);
            out.write(0x12);
            out.write(0x31);
            out.write(0x98);
            marshal(out, report.repliesPerSecondMax);
            out.write(0x12);
            out.write(0xa1);
            out.write(0x16);
            // 0xA116 read signed is -24298, the disposedDate case; the 0xBBD3 below reads as
            // -17453 for disposedStatus.
            marshal(out, report.disposedDate);
            out.write(0x12);
            out.write(0xbb);
            out.write(0xd3);
            marshal(out, report.disposedStatus);
        }
        /**
         * id goes under 0xB774 and date under 0x3231 = 12849; these two tags mean id and date in
         * every reply here.
         */
        static void marshal(DataOutputStream out, ListOpened report) throws IOException {
            out.write(0x51);
            out.write(   4);
            out.write(0x12);
            out.write(0xb7);
            out.write(0x74);
            marshal(out, report.id);
            out.write(0x12);
            out.write(0x32);
            out.write(0x31);
            marshal(out, report.date);
        }
        /**
         * Count 6 for id, requestCount (0x27C1 = 10177) and date.
         */
        static void marshal(DataOutputStream out, ListStarted report) throws IOException {
            out.write(0x51);
            out.write(   6);
            out.write(0x12);
            out.write(0xb7);
            out.write(0x74);
            marshal(out, report.id);
            out.write(0x12);
            out.write(0x27);
            out.write(0xc1);
            marshal(out, report.requestCount);
            out.write(0x12);
            out.write(0x32);
            out.write(0x31);
            marshal(out, report.date);
        }
        /**
         * Same body as ListStarted, tags included; only the envelope type tag tells the two apart.
         */
        static void marshal(DataOutputStream out, ListSettingsStarted report) throws IOException {
            out.write(0x51);
            out.write(   6);
            out.write(0x12);
            out.write(0xb7);
            out.write(0x74);
            marshal(out, report.id);
            out.write(0x12);
            out.write(0x27);
            out.write(0xc1);
            marshal(out, report.requestCount);
            out.write(0x12);
            out.write(0x32);
            out.write(0x31);
            marshal(out, report.date);
        }
        /**
         * Count 2: id only.
         */
        static void marshal(DataOutputStream out, ListSettingsComplete report) throws IOException {
            out.write(0x51);
            out.write(   2);
            out.write(0x12);
            out.write(0xb7);
            out.write(0x74);
            marshal(out, report.id);
        }
        /**
         * Count 4: id and the properties array under 0x3D2F = 15663.
         */
        static void marshal(DataOutputStream out, ListProperties report) throws IOException {
            out.write(0x51);
            out.write(   4);
            out.write(0x12);
            out.write(0xb7);
            out.write(0x74);
            marshal(out, report.id);
            out.write(0x12);
            out.write(0x3d);
            out.write(0x2f);
            marshal(out, report.properties);
        }
        /**
         * hostName uses tag 0x31A6 = 12710, the same tag as in List and ServiceDiscovery.
         */
        static void marshal(DataOutputStream out, ListHost report) throws IOException {
            out.write(0x51);
            out.write(   4);
            out.write(0x12);
            out.write(0xb7);
            out.write(0x74);
            marshal(out, report.id);
            out.write(0x12);
            out.write(0x31);
            out.write(0xa6);
            marshal(out, report.hostName);
        }
        /**
         * userName uses 0x0648 = 1608, shared with the List reply.
         */
        static void marshal(DataOutputStream out, ListUser report) throws IOException {
            out.write(0x51);
            out.write(   4);
            out.write(0x12);
            out.write(0xb7);
            out.write(0x74);
            marshal(out, report.id);
            out.write(0x12);
            out.write(   6);
            out.write(0x48);
            marshal(out, report.userName);
        }
        /**
         * repliesPerSecond goes under 0xFE40, read as -448, and its maximum under 0x3198 = 12696.
         */
        static void marshal(DataOutputStream out, ListReplyCount report) throws IOException {
            out.write(0x51);
            out.write(   6);
            out.write(0x12);
            out.write(0xb7);
            out.write(0x74);
            marshal(out, report.id);
            out.write(0x12);
            out.write(0xfe);
            out.write(0x40);
            marshal(out, report.repliesPerSecond);
            out.write(0x12);
            out.write(0x31);
            out.write(0x98);
            marshal(out, report.repliesPerSecondMax);
        }
        /**
         * status goes under 0x4454 = 17492, the tag the DisposeList request also uses for status.
         */
        static void marshal(DataOutputStream out, ListDisposed report) throws IOException {
            out.write(0x51);
            out.write(   6);
            out.write(0x12);
            out.write(0xb7);
            out.write(0x74);
            marshal(out, report.id);
            out.write(0x12);
            out.write(0x32);
            out.write(0x31);
            marshal(out, report.date);
            out.write(0x12);
            out.write(0x44);
            out.write(0x54);
            marshal(out, report.status);
        }
        /**
         * 0xF130, read signed as -3792, tags the DrfRequest array: a count under 0x50, then full
         * ten-field structures.
         */
        static void marshal(DataOutputStream out, Requests report) throws IOException {
            out.write(0x51);
            out.write(   6);
            out.write(0x12);
            out.write(0xb7);
            out.write(0x74);
            marshal(out, report.id);
            out.write(0x12);
            out.write(0x32);
            out.write(0x31);
            marshal(out, report.date);
            out.write(0x12);
            out.write(0xf1);
            out.write(0x30);
            marshal(out, report.requests);
        }
        /**
         * Same layout as Requests; only the envelope type tag differs.
         */
        static void marshal(DataOutputStream out, SettingRequests report) throws IOException {
            out.write(0x51);
            out.write(   6);
            out.write(0x12);
            out.write(0xb7);
            out.write(0x74);
            marshal(out, report.id);
            out.write(0x12);
            out.write(0x32);
            out.write(0x31);
            marshal(out, report.date);
            out.write(0x12);
            out.write(0xf1);
            out.write(0x30);
            marshal(out, report.requests);
        }
    


    // Each message body is a sequence of fields: a 16-bit tag followed by the value.
    // A bit is set for every required field read, so missing ones can be detected.

    static ListUser unmarshal_ListUser(final DataInputStream ds) throws IOException {    
      // Stream reader for ListUser: reads the count, then id and userName in any order, both
      // required.
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(2);  
      final ListUser      __object = new ListUser();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        // Two is added as soon as the tag is read, before the value. Since unknown tags throw,
        // this counts the same as adding it afterwards.
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case 1608:  
            _bits.set(1);
            
            __object.userName = unmarshal_string(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      // Fewer than two distinct tags, for example id sent twice, fails here.
      if (_bits.cardinality() != 2)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    /**
     * Three required int fields; tags -448 and 12696 are the 0xFE40 and 0x3198 that the marshal
     * overload writes.
     */
    static ListReplyCount unmarshal_ListReplyCount(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(3);  
      final ListReplyCount      __object = new ListReplyCount();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case -448:  
            _bits.set(1);
            
            __object.repliesPerSecond = unmarshal_int32(ds);
            break;
      
          case 12696:  
            _bits.set(2);
            
            __object.repliesPerSecondMax = unmarshal_int32(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 3)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    /**
     * date is read as int64, id and status as int32; the int32 reader rejects any value that does
     * not fit.
     */
    static ListDisposed unmarshal_ListDisposed(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(3);  
      final ListDisposed      __object = new ListDisposed();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case 12849:  
            _bits.set(1);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          case 17492:  
            _bits.set(2);
            
            __object.status = unmarshal_int32(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 3)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    /**
     * Requests reader. Bit numbers follow declaration order (id 0, date 1, requests 2), not the
     * order in which the cases appear.
     */
    static Requests unmarshal_Requests(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(3);  
      final Requests      __object = new Requests();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case -3792:  
            {
              _bits.set(2);
              
              // The nested element count reuses the 0x50 kind. Each element then brings its own
              // structure header, which unmarshal_DrfRequest reads.
              int _xlength = readLength(ds, _mask);
              
              if (_xlength < 0)
                throw new IOException("invalid array size");
              
              // The list grows only as elements decode, so a huge declared count over a short
              // stream ends in EOFException rather than a large allocation.
              final java.util.ArrayList<DrfRequest> _xlist = new java.util.ArrayList<DrfRequest>();
              
              for (int _xi = 0; _xi < _xlength; _xi++)
                _xlist.add(unmarshal_DrfRequest(ds));
              
              // A repeated -3792 field replaces the earlier array entirely.
              __object.requests = _xlist.toArray(new DrfRequest[_xlist.size()]);
            }
            break;
      
          case 12849:  
            _bits.set(1);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 3)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    /**
     * ServiceDiscovery reader: fifteen required fields plus two optional booleans.
     */
    static ServiceDiscovery unmarshal_ServiceDiscovery(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      // Only required fields set bits, and the optional tags set none. A body with neither
      // optional field, one of them, or both therefore passes the final check alike.
      final BitSet         _bits = new BitSet(15);  
      final ServiceDiscovery      __object = new ServiceDiscovery();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          // new Boolean produces a non-null value, so a received false stays distinct from an
          // absent field, which leaves restartScheduled null.
          case -12744:  
            // optional field, not counted among the required ones
            
            __object.restartScheduled = new Boolean(unmarshal_bool(ds));
            break;

          // optional field: absent means false
          case -6897:
            __object.inDebugMode = unmarshal_bool(ds);
            break;
      
          case -9315:  
            _bits.set(2);
            
            __object.codeVersion = unmarshal_string(ds);
            break;
      
          case -3707:  
            _bits.set(0);
            
            __object.nodeName = unmarshal_string(ds);
            break;
      
          case -448:  
            // Bit numbers follow marshal's field order, nodeName at 0 through activeRefresh at 14,
            // while the cases here are sorted by tag value.
            _bits.set(11);
            
            __object.repliesPerSecond = unmarshal_int32(ds);
            break;
      
          case -233:  
            _bits.set(9);
            
            __object.totalListCount = unmarshal_int32(ds);
            break;
      
          case 381:  
            _bits.set(8);
            
            __object.activeListCount = unmarshal_int32(ds);
            break;
      
          case 2396:  
            _bits.set(6);
            
            __object.loadPct = unmarshal_int32(ds);
            break;
      
          case 2993:  
            _bits.set(14);
            
            __object.activeRefresh = unmarshal_bool(ds);
            break;
      
          case 8350:  
            _bits.set(3);
            
            __object.pid = unmarshal_int32(ds);
            break;
      
          case 10177:  
            _bits.set(10);
            
            __object.requestCount = unmarshal_int32(ds);
            break;
      
          case 12696:  
            _bits.set(12);
            
            __object.repliesPerSecondMax = unmarshal_int32(ds);
            break;
      
          case 12710:  
            _bits.set(1);
            
            __object.hostName = unmarshal_string(ds);
            break;
      
          case 12849:  
            _bits.set(5);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          case 17022:  
            _bits.set(4);
            
            __object.scopePort = unmarshal_int32(ds);
            break;
      
          case 19917:  
            _bits.set(13);
            
            __object.logLevel = unmarshal_string(ds);
            break;
      
          case 29744:  
            _bits.set(7);
            
            __object.heapFreePct = unmarshal_int32(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 15)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    /**
     * Restart carries nothing, so any non-zero count fails and no field loop is needed.
     */
    static Restart unmarshal_Restart(final DataInputStream _ds) throws IOException {
      final int _mask = 80;
      
      if (readLength(_ds, _mask) != 0)
        throw new IOException("invalid message length");
      
      return new Restart();
    }

    
    /**
     * Two required fields; text is bit 1 even though its case comes first.
     */
    static DumpPools unmarshal_DumpPools(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(2);  
      final DumpPools      __object = new DumpPools();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case 20972:  
            _bits.set(1);
            
            __object.text = unmarshal_string(ds);
            break;
      
          case 30048:  
            _bits.set(0);
            
            __object.poolType = unmarshal_PoolType(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 2)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    /**
     * One required string under tag -17298, the 0xBC6E that marshal writes.
     */
    static SetLogLevel unmarshal_SetLogLevel(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(1);  
      final SetLogLevel      __object = new SetLogLevel();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -17298:  
            _bits.set(0);
            
            __object.newLogLevel = unmarshal_string(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 1)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    /**
     * succeeded must arrive as 0x70 or 0x71; any other byte fails inside unmarshal_bool.
     */
    static DisposeList unmarshal_DisposeList(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(1);  
      final DisposeList      __object = new DisposeList();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case 20925:  
            _bits.set(0);
            
            __object.succeeded = unmarshal_bool(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 1)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    /**
     * Ten required fields; each one's bit matches its position in marshal's output.
     */
    static List unmarshal_List(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(10);  
      final List      __object = new List();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -24298:  
            _bits.set(8);
            
            __object.disposedDate = unmarshal_int64(ds);
            break;
      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case -17453:  
            _bits.set(9);
            
            __object.disposedStatus = unmarshal_int32(ds);
            break;
      
          case -448:  
            _bits.set(6);
            
            __object.repliesPerSecond = unmarshal_int32(ds);
            break;
      
          case 1608:  
            _bits.set(3);
            
            __object.userName = unmarshal_string(ds);
            break;
      
          case 10177:  
            _bits.set(5);
            
            __object.requestCount = unmarshal_int32(ds);
            break;
      
          case 12696:  
            _bits.set(7);
            
            __object.repliesPerSecondMax = unmarshal_int32(ds);
            break;
      
          case 12710:  
            _bits.set(2);
            
            __object.hostName = unmarshal_string(ds);
            break;
      
          case 12849:  
            _bits.set(1);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          case 15663:  
            {
              _bits.set(4);
              
              // properties: a nested count under 0x50, then that many strings, collected into a
              // list that grows as they decode.
              int _xlength = readLength(ds, _mask);
              
              if (_xlength < 0)
                throw new IOException("invalid array size");
              
              final java.util.ArrayList<String> _xlist = new java.util.ArrayList<String>();
              
              for (int _xi = 0; _xi < _xlength; _xi++)
                _xlist.add(unmarshal_string(ds));
              
              __object.properties = _xlist.toArray(new String[_xlist.size()]);
            }
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 10)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    /**
     * Two fields, id and the properties array, read the same way as in unmarshal_List.
     */
    static ListProperties unmarshal_ListProperties(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(2);  
      final ListProperties      __object = new ListProperties();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case 15663:  
            {
              _bits.set(1);
              
              int _xlength = readLength(ds, _mask);
              
              if (_xlength < 0)
                throw new IOException("invalid array size");
              
              final java.util.ArrayList<String> _xlist = new java.util.ArrayList<String>();
              
              for (int _xi = 0; _xi < _xlength; _xi++)
                _xlist.add(unmarshal_string(ds));
              
              __object.properties = _xlist.toArray(new String[_xlist.size()]);
            }
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 2)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    static ListHost unmarshal_ListHost(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(2);  
      final ListHost      __object = new ListHost();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case 12710:  
            _bits.set(1);
            
            __object.hostName = unmarshal_string(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 2)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    /**
     * Three required fields, with the same tags ListSettingsStarted uses; the envelope type tag is
     * what chose this reader.
     */
    static ListStarted unmarshal_ListStarted(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(3);  
      final ListStarted      __object = new ListStarted();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case 10177:  
            _bits.set(1);
            
            __object.requestCount = unmarshal_int32(ds);
            break;
      
          case 12849:  
            _bits.set(2);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 3)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    /**
     * Same loop as unmarshal_ListStarted, apart from the class it fills.
     */
    static ListSettingsStarted unmarshal_ListSettingsStarted(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(3);  
      final ListSettingsStarted      __object = new ListSettingsStarted();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case 10177:  
            _bits.set(1);
            
            __object.requestCount = unmarshal_int32(ds);
            break;
      
          case 12849:  
            _bits.set(2);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 3)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    /**
     * id alone.
     */
    static ListSettingsComplete unmarshal_ListSettingsComplete(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(1);  
      final ListSettingsComplete      __object = new ListSettingsComplete();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 1)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    /**
     * id and date, under the shared tags -18572 and 12849.
     */
    static ListOpened unmarshal_ListOpened(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(2);  
      final ListOpened      __object = new ListOpened();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case 12849:  
            _bits.set(1);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 2)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    /**
     * Same as unmarshal_Requests, but fills a SettingRequests.
     */
    static SettingRequests unmarshal_SettingRequests(final DataInputStream ds) throws IOException {    
      final int _mask = 80;
      final int _length = readLength(ds, _mask);
      
      if (_length < 0)
        throw new IOException("invalid array size");
      
      final BitSet         _bits = new BitSet(3);  
      final SettingRequests      __object = new SettingRequests();
      
      for(int _i=0; _i < _length; ) {
        short _type = unmarshal_int16(ds);
        _i += 2;
        
        switch (_type) {      
          case -18572:  
            _bits.set(0);
            
            __object.id = unmarshal_int32(ds);
            break;
      
          case -3792:  
            {
              _bits.set(2);
              
              int _xlength = readLength(ds, _mask);
              
              if (_xlength < 0)
                throw new IOException("invalid array size");
              
              final java.util.ArrayList<DrfRequest> _xlist = new java.util.ArrayList<DrfRequest>();
              
              for (int _xi = 0; _xi < _xlength; _xi++)
                _xlist.add(unmarshal_DrfRequest(ds));
              
              __object.requests = _xlist.toArray(new DrfRequest[_xlist.size()]);
            }
            break;
      
          case 12849:  
            _bits.set(1);
            
            __object.date = unmarshal_int64(ds);
            break;
      
          default:
            throw new IOException("unknown field in message");      
        }
      }
      
      if (_bits.cardinality() != 3)
        throw new IOException("missing required field(s)");
      
      return __object;
    }

    
    // Checks the SDD header and protocol id, then dispatches on the message type.
    
    public static DPMScope.Reply unmarshal(final ByteBuffer bb) throws IOException 
    {
      // Buffer entry point for replies, with the same checks as the stream version. With fewer
      // than three bytes left, get throws BufferUnderflowException.
      final byte _vbuf[] = new byte[3];
      
      bb.get(_vbuf);
      
      if (!(new String(_vbuf).equals("SDD")))
        throw new IOException("invalid SDD message format");
      
      if (bb.get() != 2)
        throw new IOException("invalid SDD version number");
      
      final int _mask = 80;
      
      if (readLength(bb, _mask) != 3)
        throw new IOException("invalid start of message for the 'DPMScope' protocol");
      
      if (unmarshal_int32(bb) != 1286895476)
        throw new IOException("unknown protocol");
      
      // Read as a signed int16, as on the stream path. The switch below holds the same seventeen
      // tags in a different order.
      int _type = unmarshal_int16(bb);
      
      switch (_type) {
        case -2908:
          return unmarshal_ListDisposed(bb);
      
        case 1832:
          return unmarshal_SetLogLevel(bb);
      
        case -28566:
          return unmarshal_ListStarted(bb);
      
        case -24120:
          return unmarshal_Requests(bb);
      
        case -10572:
          return unmarshal_List(bb);
      
        case 22282:
          return unmarshal_SettingRequests(bb);
      
        case 13514:
          return unmarshal_ListProperties(bb);
      
        case 1556:
          return unmarshal_DisposeList(bb);
      
        case -24651:
          return unmarshal_ListHost(bb);
      
        case 26084:
          return unmarshal_ListOpened(bb);
      
        case -29075:
          return unmarshal_ListReplyCount(bb);
      
        case 22292:
          return unmarshal_Restart(bb);
      
        case -31771:
          return unmarshal_ListUser(bb);
      
        case 347:
          return unmarshal_ListSettingsComplete(bb);
      
        case 15079:
          return unmarshal_DumpPools(bb);
      
        case 8829:
          return unmarshal_ListSettingsStarted(bb);
      
        case -12930:
          return unmarshal_ServiceDiscovery(bb);
      
        // An unknown tag aborts the decode; the body length is unknown, so nothing can be skipped.
        default:
          throw new IOException("invalid message for 'DPMScope' protocol");
      }
    }

    
    /**
     * Buffer twin of the stream ServiceDiscovery writer. The literals are signed bytes, so -15,
     * -123 are 0xF1, 0x85.
     */
    static void marshal(final ByteBuffer bb, final ServiceDiscovery __object) throws IOException {
      int _length = 30;
      
      if (__object.restartScheduled != null)
        _length += 2;
      if (__object.inDebugMode)
        _length += 2;
      
      // Same 30-plus-optional-fields count as the stream version; it must agree with the fields
      // written below.
      writeLength(bb, 80, _length);
      
      bb.put((byte) 18);
      bb.put((byte) -15);
      bb.put((byte) -123);
      
      marshal(bb, __object.nodeName);
      
      bb.put((byte) 18);
      bb.put((byte) 49);
      bb.put((byte) -90);
      
      marshal(bb, __object.hostName);
      
      bb.put((byte) 18);
      bb.put((byte) -37);
      bb.put((byte) -99);
      
      marshal(bb, __object.codeVersion);
      
      bb.put((byte) 18);
      bb.put((byte) 32);
      bb.put((byte) -98);
      
      marshal(bb, __object.pid);
      
      bb.put((byte) 18);
      bb.put((byte) 66);
      bb.put((byte) 126);
      
      marshal(bb, __object.scopePort);
      
      bb.put((byte) 18);
      bb.put((byte) 50);
      bb.put((byte) 49);
      
      marshal(bb, __object.date);
      
      bb.put((byte) 18);
      bb.put((byte) 9);
      bb.put((byte) 92);
      
      marshal(bb, __object.loadPct);
      
      bb.put((byte) 18);
      bb.put((byte) 116);
      bb.put((byte) 48);
      
      marshal(bb, __object.heapFreePct);
      
      bb.put((byte) 18);
      bb.put((byte) 1);
      bb.put((byte) 125);
      
      marshal(bb, __object.activeListCount);
      
      bb.put((byte) 18);
      bb.put((byte) -1);
      bb.put((byte) 23);
      
      marshal(bb, __object.totalListCount);
      
      bb.put((byte) 18);
      bb.put((byte) 39);
      bb.put((byte) -63);
      
      marshal(bb, __object.requestCount);
      
      bb.put((byte) 18);
      bb.put((byte) -2);
      bb.put((byte) 64);
      
      marshal(bb, __object.repliesPerSecond);
      
      bb.put((byte) 18);
      bb.put((byte) 49);
      bb.put((byte) -104);
      
      marshal(bb, __object.repliesPerSecondMax);
      
      bb.put((byte) 18);
      bb.put((byte) 77);
      bb.put((byte) -51);
      
      marshal(bb, __object.logLevel);
      
      bb.put((byte) 18);
      bb.put((byte) 11);
      bb.put((byte) -79);
      
      // activeRefresh is required and is written as one boolean byte.
      marshal(bb, __object.activeRefresh);
      
      if (__object.restartScheduled != null)
      {
        // Optional field, only written when present.
        
        bb.put((byte) 18);
        bb.put((byte) -50);
        bb.put((byte) 56);
        
        marshal(bb, __object.restartScheduled.booleanValue());
      }
      if (__object.inDebugMode)
      {
        bb.put((byte) 18);
        bb.put((byte) -27);
        bb.put((byte) 15);
        marshal(bb, true);
      }
    }

    
    /**
     * Empty body, count 0.
     */
    static void marshal(final ByteBuffer bb, final Restart __object) throws IOException {
      bb.put((byte) 81);
      bb.put((byte) 0);
    }

    
    /**
     * Count 4; -20 is 0xEC, so text's tag is 0x51EC.
     */
    static void marshal(final ByteBuffer bb, final DumpPools __object) throws IOException {
      bb.put((byte) 81);
      bb.put((byte) 4);
      
      bb.put((byte) 18);
      bb.put((byte) 117);
      bb.put((byte) 96);
      
      marshal(bb, __object.poolType);
      
      bb.put((byte) 18);
      bb.put((byte) 81);
      bb.put((byte) -20);
      
      marshal(bb, __object.text);
    }

    
    /**
     * -68 is 0xBC, so the tag is 0xBC6E.
     */
    static void marshal(final ByteBuffer bb, final SetLogLevel __object) throws IOException {
      bb.put((byte) 81);
      bb.put((byte) 2);
      
      bb.put((byte) 18);
      bb.put((byte) -68);
      bb.put((byte) 110);
      
      marshal(bb, __object.newLogLevel);
    }


    /**
     * (byte)0xbd narrows to -67, the same bit pattern the stream writer sends.
     */
    static void marshal(ByteBuffer buffer, DisposeList msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 2);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x51);
      buffer.put((byte) 0xbd);
      marshal(buffer, msg.succeeded);
    }


    /**
     * Same ten fields in the same order as the stream List writer, so both produce identical
     * bytes.
     */
    static void marshal(ByteBuffer buffer, List msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 20);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x32);
      buffer.put((byte) 0x31);
      marshal(buffer, msg.date);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x31);
      buffer.put((byte) 0xa6);
      marshal(buffer, msg.hostName);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x06);
      buffer.put((byte) 0x48);
      marshal(buffer, msg.userName);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x3d);
      buffer.put((byte) 0x2f);
      // properties is written as a count plus strings; put throws BufferOverflowException if the
      // buffer fills partway.
      marshal(buffer, msg.properties);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x27);
      buffer.put((byte) 0xc1);
      marshal(buffer, msg.requestCount);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xfe);
      buffer.put((byte) 0x40);
      marshal(buffer, msg.repliesPerSecond);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x31);
      buffer.put((byte) 0x98);
      marshal(buffer, msg.repliesPerSecondMax);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xa1);
      buffer.put((byte) 0x16);
      marshal(buffer, msg.disposedDate);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xbb);
      buffer.put((byte) 0xd3);
      marshal(buffer, msg.disposedStatus);
    }


    /**
     * id and date, with the shared tags.
     */
    static void marshal(ByteBuffer buffer, ListOpened msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 4);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x32);
      buffer.put((byte) 0x31);
      marshal(buffer, msg.date);
    }


    /**
     * Count 6: id, requestCount, date.
     */
    static void marshal(ByteBuffer buffer, ListStarted msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 6);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x27);
      buffer.put((byte) 0xc1);
      marshal(buffer, msg.requestCount);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x32);
      buffer.put((byte) 0x31);
      marshal(buffer, msg.date);
    }


    /**
     * Identical to the ListStarted body writer.
     */
    static void marshal(ByteBuffer buffer, ListSettingsStarted msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 6);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x27);
      buffer.put((byte) 0xc1);
      marshal(buffer, msg.requestCount);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x32);
      buffer.put((byte) 0x31);
      marshal(buffer, msg.date);
    }


    /**
     * Count 2, id only.
     */
    static void marshal(ByteBuffer buffer, ListSettingsComplete msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 2);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
    }


    /**
     * id plus the properties array.
     */
    static void marshal(ByteBuffer buffer, ListProperties msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 4);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x3d);
      buffer.put((byte) 0x2f);
      marshal(buffer, msg.properties);
    }


    /**
     * id plus hostName under 0x31A6.
     */
    static void marshal(ByteBuffer buffer, ListHost msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 4);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x31);
      buffer.put((byte) 0xa6);
      marshal(buffer, msg.hostName);
    }


    /**
     * id plus userName under 0x0648.
     */
    static void marshal(ByteBuffer buffer, ListUser msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 4);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x06);
      buffer.put((byte) 0x48);
      marshal(buffer, msg.userName);
    }


    /**
     * id plus the current and maximum reply rates.
     */
    static void marshal(ByteBuffer buffer, ListReplyCount msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 6);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xfe);
      buffer.put((byte) 0x40);
      marshal(buffer, msg.repliesPerSecond);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x31);
      buffer.put((byte) 0x98);
      marshal(buffer, msg.repliesPerSecondMax);
    }


    /**
     * id, date and status.
     */
    static void marshal(ByteBuffer buffer, ListDisposed msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 6);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x32);
      buffer.put((byte) 0x31);
      marshal(buffer, msg.date);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x44);
      buffer.put((byte) 0x54);
      marshal(buffer, msg.status);
    }


    /**
     * id, date and the DrfRequest array, each element carrying its own header.
     */
    static void marshal(ByteBuffer buffer, Requests msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 6);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x32);
      buffer.put((byte) 0x31);
      marshal(buffer, msg.date);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xf1);
      buffer.put((byte) 0x30);
      marshal(buffer, msg.requests);
    }


    /**
     * Same layout as Requests.
     */
    static void marshal(ByteBuffer buffer, SettingRequests msg) throws IOException {
      buffer.put((byte) 0x51);
      buffer.put((byte) 6);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xb7);
      buffer.put((byte) 0x74);
      marshal(buffer, msg.id);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0x32);
      buffer.put((byte) 0x31);
      marshal(buffer, msg.date);
      buffer.put((byte) 0x12);
      buffer.put((byte) 0xf1);
      buffer.put((byte) 0x30);
      marshal(buffer, msg.requests);
    }


    /**
     * Case labels use (short) casts of hex tags because hex literals above 0x7FFF are positive
     * ints, while unmarshal_int16 returns a signed short; (short)0xce38 is -12744.
     */
    static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      // Fifteen bits, as in the stream reader; the two optional tags set none.
      BitSet received = new BitSet(15);
      ServiceDiscovery msg = new ServiceDiscovery();

      // pairs counts items, two per field, matching the 30, 32 or 34 the writer puts in the count.
      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          // optional field: not tracked in the required-field set
          case (short) 0xce38 :
            msg.restartScheduled = new Boolean(DPMScope.unmarshal_bool(buffer));
            break;
          // optional field: absent means false
          case (short) 0xe50f :
            msg.inDebugMode = DPMScope.unmarshal_bool(buffer);
            break;
          case (short) 0xf185 :
            received.set(0);
            msg.nodeName = DPMScope.unmarshal_string(buffer);
            break;
          case 0x31a6 :
            received.set(1);
            msg.hostName = DPMScope.unmarshal_string(buffer);
            break;
          case (short) 0xdb9d :
            received.set(2);
            msg.codeVersion = DPMScope.unmarshal_string(buffer);
            break;
          case 0x209e :
            received.set(3);
            msg.pid = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x427e :
            received.set(4);
            msg.scopePort = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3231 :
            received.set(5);
            msg.date = DPMScope.unmarshal_int64(buffer);
            break;
          case 0x095c :
            received.set(6);
            msg.loadPct = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x7430 :
            received.set(7);
            msg.heapFreePct = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x017d :
            received.set(8);
            msg.activeListCount = DPMScope.unmarshal_int32(buffer);
            break;
          case (short) 0xff17 :
            received.set(9);
            msg.totalListCount = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x27c1 :
            received.set(10);
            msg.requestCount = DPMScope.unmarshal_int32(buffer);
            break;
          case (short) 0xfe40 :
            received.set(11);
            msg.repliesPerSecond = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3198 :
            received.set(12);
            msg.repliesPerSecondMax = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x4dcd :
            received.set(13);
            msg.logLevel = DPMScope.unmarshal_string(buffer);
            break;
          case 0x0bb1 :
            received.set(14);
            msg.activeRefresh = DPMScope.unmarshal_bool(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 15)
        throw new IOException("missing required field(s)");

      return msg;
    }


    /**
     * Restart reads only its count, which must be 0.
     */
    static Restart unmarshal_Restart(ByteBuffer buffer) throws IOException {
      if (DPMScope.readLength(buffer, 0x50) != 0)
        throw new IOException("invalid message length");

      return new Restart();
    }


    /**
     * Tags 0x7560 and 0x51EC, the same bytes the writer puts after each 0x12.
     */
    static DumpPools unmarshal_DumpPools(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(2);
      DumpPools msg = new DumpPools();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case 0x7560 :
            received.set(0);
            msg.poolType = DPMScope.unmarshal_PoolType(buffer);
            break;
          case 0x51ec :
            received.set(1);
            msg.text = DPMScope.unmarshal_string(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 2)
        throw new IOException("missing required field(s)");

      return msg;
    }


    /**
     * One required string, newLogLevel.
     */
    static SetLogLevel unmarshal_SetLogLevel(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(1);
      SetLogLevel msg = new SetLogLevel();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xbc6e :
            received.set(0);
            msg.newLogLevel = DPMScope.unmarshal_string(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 1)
        throw new IOException("missing required field(s)");

      return msg;
    }


    /**
     * One required boolean, succeeded.
     */
    static DisposeList unmarshal_DisposeList(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(1);
      DisposeList msg = new DisposeList();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case 0x51bd :
            received.set(0);
            msg.succeeded = DPMScope.unmarshal_bool(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 1)
        throw new IOException("missing required field(s)");

      return msg;
    }


    /**
     * List reader over a buffer; bits follow field order, from id at 0 to disposedStatus at 9.
     */
    static List unmarshal_List(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(10);
      List msg = new List();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3231 :
            received.set(1);
            msg.date = DPMScope.unmarshal_int64(buffer);
            break;
          case 0x31a6 :
            received.set(2);
            msg.hostName = DPMScope.unmarshal_string(buffer);
            break;
          case 0x0648 :
            received.set(3);
            msg.userName = DPMScope.unmarshal_string(buffer);
            break;
          case 0x3d2f : {
            // The array is allocated at the declared count before any string is read; each string
            // then checks its own length against the bytes left.
            final int elems = DPMScope.readLength(buffer, 0x50);

            if (elems < 0)
              throw new IOException("invalid array size");

            received.set(4);
            msg.properties = new String[elems];

            for (int index = 0; index < elems; ++index) {
              msg.properties[index] = DPMScope.unmarshal_string(buffer);
            }
          }

          // The break sits after the block; the braces only scope elems.
          break;
          case 0x27c1 :
            received.set(5);
            msg.requestCount = DPMScope.unmarshal_int32(buffer);
            break;
          case (short) 0xfe40 :
            received.set(6);
            msg.repliesPerSecond = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3198 :
            received.set(7);
            msg.repliesPerSecondMax = DPMScope.unmarshal_int32(buffer);
            break;
          case (short) 0xa116 :
            received.set(8);
            msg.disposedDate = DPMScope.unmarshal_int64(buffer);
            break;
          case (short) 0xbbd3 :
            received.set(9);
            msg.disposedStatus = DPMScope.unmarshal_int32(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 10)
        throw new IOException("missing required field(s)");

      return msg;
    }


    /**
     * id and date.
     */
    static ListOpened unmarshal_ListOpened(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(2);
      ListOpened msg = new ListOpened();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3231 :
            received.set(1);
            msg.date = DPMScope.unmarshal_int64(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 2)
        throw new IOException("missing required field(s)");

      return msg;
    }


    /**
     * id, requestCount and date.
     */
    static ListStarted unmarshal_ListStarted(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(3);
      ListStarted msg = new ListStarted();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x27c1 :
            received.set(1);
            msg.requestCount = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3231 :
            received.set(2);
            msg.date = DPMScope.unmarshal_int64(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 3)
        throw new IOException("missing required field(s)");

      return msg;
    }


    /**
     * Same tags and bits as unmarshal_ListStarted.
     */
    static ListSettingsStarted unmarshal_ListSettingsStarted(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(3);
      ListSettingsStarted msg = new ListSettingsStarted();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x27c1 :
            received.set(1);
            msg.requestCount = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3231 :
            received.set(2);
            msg.date = DPMScope.unmarshal_int64(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 3)
        throw new IOException("missing required field(s)");

      return msg;
    }


    /**
     * id only.
     */
    static ListSettingsComplete unmarshal_ListSettingsComplete(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(1);
      ListSettingsComplete msg = new ListSettingsComplete();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 1)
        throw new IOException("missing required field(s)");

      return msg;
    }


    /**
     * id and properties, read as in unmarshal_List.
     */
    static ListProperties unmarshal_ListProperties(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(2);
      ListProperties msg = new ListProperties();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3d2f : {
            final int elems = DPMScope.readLength(buffer, 0x50);

            if (elems < 0)
              throw new IOException("invalid array size");

            received.set(1);
            msg.properties = new String[elems];

            for (int index = 0; index < elems; ++index) {
              msg.properties[index] = DPMScope.unmarshal_string(buffer);
            }
          }

          break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 2)
        throw new IOException("missing required field(s)");

      return msg;
    }


    /**
     * id and hostName.
     */
    static ListHost unmarshal_ListHost(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(2);
      ListHost msg = new ListHost();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x31a6 :
            received.set(1);
            msg.hostName = DPMScope.unmarshal_string(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 2)
        throw new IOException("missing required field(s)");

      return msg;
    }


    /**
     * id and userName.
     */
    static ListUser unmarshal_ListUser(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(2);
      ListUser msg = new ListUser();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x0648 :
            received.set(1);
            msg.userName = DPMScope.unmarshal_string(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 2)
        throw new IOException("missing required field(s)");

      return msg;
    }


    /**
     * id and both reply-rate counters.
     */
    static ListReplyCount unmarshal_ListReplyCount(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(3);
      ListReplyCount msg = new ListReplyCount();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case (short) 0xfe40 :
            received.set(1);
            msg.repliesPerSecond = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3198 :
            received.set(2);
            msg.repliesPerSecondMax = DPMScope.unmarshal_int32(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 3)
        throw new IOException("missing required field(s)");

      return msg;
    }


    /**
     * id, date and status.
     */
    static ListDisposed unmarshal_ListDisposed(ByteBuffer buffer) throws IOException {
      final int length = readLength(buffer, 0x50);

      if (length < 0)
        throw new IOException("invalid array size");

      BitSet received = new BitSet(3);
      ListDisposed msg = new ListDisposed();

      for (int pairs = 0; pairs < length; pairs += 2) {
        switch (DPMScope.unmarshal_int16(buffer)) {
          case (short) 0xb774 :
            received.set(0);
            msg.id = DPMScope.unmarshal_int32(buffer);
            break;
          case 0x3231 :
            received.set(1);
            msg.date = DPMScope.unmarshal_int64(buffer);
            break;
          case 0x4454 :
            received.set(2);
            msg.status = DPMScope.unmarshal_int32(buffer);
            break;
          default :
            throw new IOException("unknown field in message");
        }
      }

      if (received.cardinality() != 3)
        throw new IOException("missing required field(s)");

      return msg;
    }


        /**
         * Status report with fifteen required fields and two optional booleans. The static marshal
         * overloads derive the count from which optional fields are present.
         */
        public static class ServiceDiscovery extends Reply {

            /**
             * Used only by Java serialization; the wire encoding ignores it.
             */
            static final long serialVersionUID = -6015948564L;

            /**
             * {@code string} nodeName (default: empty string)
             */
            public String nodeName = "";

            /**
             * {@code string} hostName (default: empty string)
             */
            public String hostName = "";

            /**
             * {@code string} codeVersion (default: empty string)
             */
            public String codeVersion = "";

            /**
             * {@code int32} pid (default: 0)
             */
            public int pid = 0;

            /**
             * {@code int32} scopePort (default: 0)
             */
            public int scopePort = 0;

            /**
             * {@code int64} date (default: 0L)
             */
            public long date = 0L;

            /**
             * {@code int32} loadPct (default: 0)
             */
            public int loadPct = 0;

            /**
             * {@code int32} heapFreePct (default: 0)
             */
            public int heapFreePct = 0;

            /**
             * {@code int32} activeListCount (default: 0)
             */
            public int activeListCount = 0;

            /**
             * {@code int32} totalListCount (default: 0)
             */
            public int totalListCount = 0;

            /**
             * {@code int32} requestCount (default: 0)
             */
            public int requestCount = 0;

            /**
             * {@code int32} repliesPerSecond (default: 0)
             */
            public int repliesPerSecond = 0;

            /**
             * {@code int32} repliesPerSecondMax (default: 0)
             */
            public int repliesPerSecondMax = 0;

            /**
             * {@code string} logLevel (default: empty string)
             */
            public String logLevel = "";

            /**
             * {@code bool} activeRefresh (default: false)
             */
            public boolean activeRefresh = false;

            /**
             * {@code optional bool} restartScheduled
             */
            public Boolean restartScheduled;

            /**
             * {@code optional bool} inDebugMode: sent only when true, so an absent field reads as
             * false and a node that is not in debug mode encodes as before.
             */
            public boolean inDebugMode = false;

            /**
             * Resolves to Reply.Receiver.handle(ServiceDiscovery) at compile time.
             */
            @Override
            public void deliverTo(Reply.Receiver r) {
                r.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException {
                out.writeByte(81);
                out.writeByte(3);
                out.writeByte(20);
                out.writeByte(76);
                out.writeByte(180);
                out.writeByte(119);
                out.writeByte(116);
                out.writeByte(18);
                // 205, 126 form type tag 0xCD7E, which both Reply.unmarshal overloads read signed
                // as -12930.
                out.writeByte(205);
                out.writeByte(126);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException {
                out.put((byte)81);
                out.put((byte)3);
                out.put((byte)20);
                out.put((byte)76);
                out.put((byte)180);
                out.put((byte)119);
                out.put((byte)116);
                out.put((byte)18);
                out.put((byte)205);
                out.put((byte)126);
                marshal(out, this);
            }

            /**
             * Covers both optional fields. restartScheduled goes through the null-safe helper, so
             * null equals only null, and inDebugMode compares as a plain boolean.
             */
            @Override
            public boolean equals(Object oo) {
                if (oo instanceof ServiceDiscovery) {
                    ServiceDiscovery o = (ServiceDiscovery)oo;
                    return
                        equals(nodeName, o.nodeName) &&
                        equals(hostName, o.hostName) &&
                        equals(codeVersion, o.codeVersion) &&
                        pid == o.pid &&
                        scopePort == o.scopePort &&
                        date == o.date &&
                        loadPct == o.loadPct &&
                        heapFreePct == o.heapFreePct &&
                        activeListCount == o.activeListCount &&
                        totalListCount == o.totalListCount &&
                        requestCount == o.requestCount &&
                        repliesPerSecond == o.repliesPerSecond &&
                        repliesPerSecondMax == o.repliesPerSecondMax &&
                        equals(logLevel, o.logLevel) &&
                        activeRefresh == o.activeRefresh &&
                        equals(restartScheduled, o.restartScheduled) &&
                        inDebugMode == o.inDebugMode
                    ;
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode() {
                // Sums the field hashes. Boolean hashes are 1231 for true and 1237 for false, and
                // a null restartScheduled adds 0. The four string fields must be non-null here.
                return
                    nodeName.hashCode() +
                    hostName.hashCode() +
                    codeVersion.hashCode() +
                    pid +
                    scopePort +
                    (new Long(date)).hashCode() +
                    loadPct +
                    heapFreePct +
                    activeListCount +
                    totalListCount +
                    requestCount +
                    repliesPerSecond +
                    repliesPerSecondMax +
                    logLevel.hashCode() +
                    (new Boolean(activeRefresh)).hashCode() +
                    (restartScheduled != null ? restartScheduled.hashCode() : 0) +
                    (new Boolean(inDebugMode)).hashCode()
                ;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("reply ServiceDiscovery {\n");
                sb.append("    string nodeName = ");
                if (nodeName != null)
                    sb.append('"');
                sb.append(nodeName);
                if (nodeName != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("    string hostName = ");
                if (hostName != null)
                    sb.append('"');
                sb.append(hostName);
                if (hostName != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("    string codeVersion = ");
                if (codeVersion != null)
                    sb.append('"');
                sb.append(codeVersion);
                if (codeVersion != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("    int32 pid = ");
                sb.append(pid);
                sb.append(";\n");
                sb.append("    int32 scopePort = ");
                sb.append(scopePort);
                sb.append(";\n");
                sb.append("    int64 date = ");
                sb.append(date);
                sb.append(";\n");
                sb.append("    int32 loadPct = ");
                sb.append(loadPct);
                sb.append(";\n");
                sb.append("    int32 heapFreePct = ");
                sb.append(heapFreePct);
                sb.append(";\n");
                sb.append("    int32 activeListCount = ");
                sb.append(activeListCount);
                sb.append(";\n");
                sb.append("    int32 totalListCount = ");
                sb.append(totalListCount);
                sb.append(";\n");
                sb.append("    int32 requestCount = ");
                sb.append(requestCount);
                sb.append(";\n");
                sb.append("    int32 repliesPerSecond = ");
                sb.append(repliesPerSecond);
                sb.append(";\n");
                sb.append("    int32 repliesPerSecondMax = ");
                sb.append(repliesPerSecondMax);
                sb.append(";\n");
                sb.append("    string logLevel = ");
                if (logLevel != null)
                    sb.append('"');
                sb.append(logLevel);
                if (logLevel != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("    bool activeRefresh = ");
                sb.append(activeRefresh);
                sb.append(";\n");
                // A null restartScheduled prints as null; TRUE or FALSE prints as true or false.
                sb.append("    optional bool restartScheduled = ");
                sb.append(restartScheduled);
                sb.append(";\n");
                sb.append("    optional bool inDebugMode = ");
                sb.append(inDebugMode);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }


        /**
         * There is one handle overload per concrete reply type. Adding a reply type means adding a
         * method here, and every implementation must then provide it.
         *
         * One overload per message kind, covering the reply classes here and the other DPMScope types.
         * Adding a reply class needs a matching handle overload here, and every implementor must then
         * supply it.
         */
        public interface Receiver {
            void handle(ServiceDiscovery reply);
            void handle(Restart reply);
            void handle(DumpPools reply);
            void handle(SetLogLevel reply);
            void handle(DisposeList reply);
            void handle(List reply);
            void handle(ListOpened reply);
            void handle(ListStarted reply);
            void handle(ListSettingsStarted reply);
            void handle(ListSettingsComplete reply);
            void handle(ListProperties reply);
            void handle(ListHost reply);
            void handle(ListUser reply);
            void handle(ListReplyCount reply);
            void handle(ListDisposed reply);
            void handle(Requests reply);
            void handle(SettingRequests reply);
        }


        /**
         * Buffer reader for Requests; each 16-bit tag selects id, date or the DrfRequest array.
         */
        static Requests unmarshal_Requests(ByteBuffer buffer) throws IOException {
            int fieldCount = readLength(buffer, 80);
            if (fieldCount < 0)
                throw new IOException("invalid array size");
            BitSet seen = new BitSet(3);
            Requests reply = new Requests();
            // each field starts with its 16-bit tag
            for (int ii = 0; ii < fieldCount; ii += 2) {
                switch (unmarshal_int16(buffer)) {
                    case -18572:
                        seen.set(0);
                        reply.id = unmarshal_int32(buffer);
                        break;
                    case -3792: {
                        seen.set(2);
                        int count = readLength(buffer, 80);
                        // Each encoded DrfRequest takes more than one byte, so a count above the
                        // bytes left cannot succeed. It is refused before the array is allocated.
                        if (count < 0 || count > buffer.remaining())
                            throw new IOException("invalid array size");
                        reply.requests = new DrfRequest[count];
                        // Each element is a full ten-field structure read by unmarshal_DrfRequest;
                        // a short buffer throws BufferUnderflowException partway through.
                        for (int jj = 0; jj < count; jj++)
                            reply.requests[jj] = unmarshal_DrfRequest(buffer);
                        break;
                    }
                    case 12849:
                        seen.set(1);
                        reply.date = unmarshal_int64(buffer);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (seen.cardinality() != 3)
                throw new IOException("missing required field(s)");
            return reply;
        }


        /**
         * Same logic as unmarshal_Requests, but fills a SettingRequests.
         */
        static SettingRequests unmarshal_SettingRequests(ByteBuffer buffer) throws IOException {
            int fieldCount = readLength(buffer, 80);
            if (fieldCount < 0)
                throw new IOException("invalid array size");
            BitSet seen = new BitSet(3);
            SettingRequests reply = new SettingRequests();
            // each field starts with its 16-bit tag
            for (int ii = 0; ii < fieldCount; ii += 2) {
                switch (unmarshal_int16(buffer)) {
                    case -18572:
                        seen.set(0);
                        reply.id = unmarshal_int32(buffer);
                        break;
                    case -3792: {
                        seen.set(2);
                        int count = readLength(buffer, 80);
                        if (count < 0 || count > buffer.remaining())
                            throw new IOException("invalid array size");
                        reply.requests = new DrfRequest[count];
                        for (int jj = 0; jj < count; jj++)
                            reply.requests[jj] = unmarshal_DrfRequest(buffer);
                        break;
                    }
                    case 12849:
                        seen.set(1);
                        reply.date = unmarshal_int64(buffer);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (seen.cardinality() != 3)
                throw new IOException("missing required field(s)");
            return reply;
        }


        /**
         * Each reply class implements this by calling r.handle(this), so the overload that matches
         * its own type runs.
         */
        public abstract void deliverTo(Reply.Receiver r);


        /**
         * Reply with no fields; its body is count 0.
         */
        public static class Restart extends Reply {

            static final long serialVersionUID = 1L;

            @Override
            public void deliverTo(Reply.Receiver r) {
                r.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException {
                out.writeByte(81);
                out.writeByte(3);
                out.writeByte(20);
                out.writeByte(76);
                out.writeByte(180);
                out.writeByte(119);
                out.writeByte(116);
                out.writeByte(18);
                // 87, 20 form 0x5714 = 22292.
                out.writeByte(87);
                out.writeByte(20);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException {
                out.put((byte)81);
                out.put((byte)3);
                out.put((byte)20);
                out.put((byte)76);
                out.put((byte)180);
                out.put((byte)119);
                out.put((byte)116);
                out.put((byte)18);
                out.put((byte)87);
                out.put((byte)20);
                marshal(out, this);
            }

            /**
             * Every Restart equals every other one, since there are no fields.
             */
            @Override
            public boolean equals(Object oo) {
                if (oo instanceof Restart) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("reply Restart {\n");
                sb.append("}\n");
                return sb.toString();
            }
        }


        /**
         * Reply with the pool type that was asked for and a text field. poolType has no default
         * and stays null until set or decoded.
         */
        public static class DumpPools extends Reply {

            static final long serialVersionUID = 1295105426L;

            /**
             * {@code PoolType} poolType
             */
            public PoolType poolType;

            /**
             * {@code string} text (default: empty string)
             */
            public String text = "";

            @Override
            public void deliverTo(Reply.Receiver r) {
                r.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException {
                out.writeByte(81);
                out.writeByte(3);
                out.writeByte(20);
                out.writeByte(76);
                out.writeByte(180);
                out.writeByte(119);
                out.writeByte(116);
                out.writeByte(18);
                // 58, 231 form 0x3AE7 = 15079.
                out.writeByte(58);
                out.writeByte(231);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException {
                out.put((byte)81);
                out.put((byte)3);
                out.put((byte)20);
                out.put((byte)76);
                out.put((byte)180);
                out.put((byte)119);
                out.put((byte)116);
                out.put((byte)18);
                out.put((byte)58);
                out.put((byte)231);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object oo) {
                if (oo instanceof DumpPools) {
                    DumpPools o = (DumpPools)oo;
                    return
                        equals(poolType, o.poolType) &&
                        equals(text, o.text)
                    ;
                } else {
                    return false;
                }
            }

            /**
             * poolType and text must be non-null here.
             */
            @Override
            public int hashCode() {
                return
                    poolType.hashCode() +
                    text.hashCode()
                ;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("reply DumpPools {\n");
                sb.append("    PoolType poolType = ");
                sb.append(poolType);
                sb.append(";\n");
                sb.append("    string text = ");
                if (text != null)
                    sb.append('"');
                sb.append(text);
                if (text != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }


        /**
         * Echoes the log level; its body field tag is 0xBC6E, as in the request.
         */
        public static class SetLogLevel extends Reply {

            static final long serialVersionUID = -663781715L;

            /**
             * {@code string} newLogLevel (default: empty string)
             */
            public String newLogLevel = "";

            @Override
            public void deliverTo(Reply.Receiver r) {
                r.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException {
                out.writeByte(81);
                out.writeByte(3);
                out.writeByte(20);
                out.writeByte(76);
                out.writeByte(180);
                out.writeByte(119);
                out.writeByte(116);
                out.writeByte(18);
                // 7, 40 form 0x0728 = 1832.
                out.writeByte(7);
                out.writeByte(40);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException {
                out.put((byte)81);
                out.put((byte)3);
                out.put((byte)20);
                out.put((byte)76);
                out.put((byte)180);
                out.put((byte)119);
                out.put((byte)116);
                out.put((byte)18);
                out.put((byte)7);
                out.put((byte)40);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object oo) {
                if (oo instanceof SetLogLevel) {
                    SetLogLevel o = (SetLogLevel)oo;
                    return
                        equals(newLogLevel, o.newLogLevel)
                    ;
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode() {
                return
                    newLogLevel.hashCode()
                ;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("reply SetLogLevel {\n");
                sb.append("    string newLogLevel = ");
                if (newLogLevel != null)
                    sb.append('"');
                sb.append(newLogLevel);
                if (newLogLevel != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }


        /**
         * Reply with a single boolean outcome.
         */
        public static class DisposeList extends Reply {

            static final long serialVersionUID = 1686209283L;

            /**
             * {@code bool} succeeded (default: false)
             */
            public boolean succeeded = false;

            @Override
            public void deliverTo(Reply.Receiver r) {
                r.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException {
                out.writeByte(81);
                out.writeByte(3);
                out.writeByte(20);
                out.writeByte(76);
                out.writeByte(180);
                out.writeByte(119);
                out.writeByte(116);
                out.writeByte(18);
                // 6, 20 form 0x0614 = 1556.
                out.writeByte(6);
                out.writeByte(20);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException {
                out.put((byte)81);
                out.put((byte)3);
                out.put((byte)20);
                out.put((byte)76);
                out.put((byte)180);
                out.put((byte)119);
                out.put((byte)116);
                out.put((byte)18);
                out.put((byte)6);
                out.put((byte)20);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object oo) {
                if (oo instanceof DisposeList) {
                    DisposeList o = (DisposeList)oo;
                    return
                        succeeded == o.succeeded
                    ;
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode() {
                // Boolean hash: 1231 for true, 1237 for false.
                return
                    (new Boolean(succeeded)).hashCode()
                ;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("reply DisposeList {\n");
                sb.append("    bool succeeded = ");
                sb.append(succeeded);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }


        /**
         * Full description of one list, with ten required fields.
         */
        public static class List extends Reply {

            static final long serialVersionUID = 956556372L;

            /**
             * {@code int32} id (default: 0)
             */
            public int id = 0;

            /**
             * {@code int64} date (default: 0L)
             */
            public long date = 0L;

            /**
             * {@code string} hostName (default: empty string)
             */
            public String hostName = "";

            /**
             * {@code string} userName (default: empty string)
             */
            public String userName = "";

            /**
             * {@code string} properties[] (default: empty array)
             */
            public String properties[] = new String[0];

            /**
             * {@code int32} requestCount (default: 0)
             */
            public int requestCount = 0;

            /**
             * {@code int32} repliesPerSecond (default: 0)
             */
            public int repliesPerSecond = 0;

            /**
             * {@code int32} repliesPerSecondMax (default: 0)
             */
            public int repliesPerSecondMax = 0;

            /**
             * {@code int64} disposedDate (default: 0L)
             */
            public long disposedDate = 0L;

            /**
             * {@code int32} disposedStatus (default: 0)
             */
            public int disposedStatus = 0;

            @Override
            public void deliverTo(Reply.Receiver r) {
                r.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException {
                out.writeByte(81);
                out.writeByte(3);
                out.writeByte(20);
                out.writeByte(76);
                out.writeByte(180);
                out.writeByte(119);
                out.writeByte(116);
                out.writeByte(18);
                // 214, 180 form 0xD6B4, read signed as -10572.
                out.writeByte(214);
                out.writeByte(180);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException {
                out.put((byte)81);
                out.put((byte)3);
                out.put((byte)20);
                out.put((byte)76);
                out.put((byte)180);
                out.put((byte)119);
                out.put((byte)116);
                out.put((byte)18);
                out.put((byte)214);
                out.put((byte)180);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object oo) {
                if (oo instanceof List) {
                    List o = (List)oo;
                    // properties compares by Arrays.equals, element by element.
                    return
                        id == o.id &&
                        date == o.date &&
                        equals(hostName, o.hostName) &&
                        equals(userName, o.userName) &&
                        Arrays.equals(properties, o.properties) &&
                        requestCount == o.requestCount &&
                        repliesPerSecond == o.repliesPerSecond &&
                        repliesPerSecondMax == o.repliesPerSecondMax &&
                        disposedDate == o.disposedDate &&
                        disposedStatus == o.disposedStatus
                    ;
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode() {
                // Arrays.hashCode gives 0 for a null properties array, but hostName and userName
                // must be non-null.
                return
                    id +
                    (new Long(date)).hashCode() +
                    hostName.hashCode() +
                    userName.hashCode() +
                    Arrays.hashCode(properties) +
                    requestCount +
                    repliesPerSecond +
                    repliesPerSecondMax +
                    (new Long(disposedDate)).hashCode() +
                    disposedStatus
                ;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("reply List {\n");
                sb.append("    int32 id = ");
                sb.append(id);
                sb.append(";\n");
                sb.append("    int64 date = ");
                sb.append(date);
                sb.append(";\n");
                sb.append("    string hostName = ");
                if (hostName != null)
                    sb.append('"');
                sb.append(hostName);
                if (hostName != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("    string userName = ");
                if (userName != null)
                    sb.append('"');
                sb.append(userName);
                if (userName != null)
                    sb.append('"');
                sb.append(";\n");
                sb.append("    string properties[] = ");
                // Prints only the array length, not the property strings.
                if (properties != null) {
                    sb.append("string[");
                    sb.append(properties.length);
                    sb.append("];\n");
                } else {
                    sb.append("null;\n");
                }
                sb.append("    int32 requestCount = ");
                sb.append(requestCount);
                sb.append(";\n");
                sb.append("    int32 repliesPerSecond = ");
                sb.append(repliesPerSecond);
                sb.append(";\n");
                sb.append("    int32 repliesPerSecondMax = ");
                sb.append(repliesPerSecondMax);
                sb.append(";\n");
                sb.append("    int64 disposedDate = ");
                sb.append(disposedDate);
                sb.append(";\n");
                sb.append("    int32 disposedStatus = ");
                sb.append(disposedStatus);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }


        /**
         * Reply with id and date.
         */
        public static class ListOpened extends Reply {

            static final long serialVersionUID = 479168990L;

            /**
             * {@code int32} id (default: 0)
             */
            public int id = 0;

            /**
             * {@code int64} date (default: 0L)
             */
            public long date = 0L;

            @Override
            public void deliverTo(Reply.Receiver r) {
                r.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException {
                out.writeByte(81);
                out.writeByte(3);
                out.writeByte(20);
                out.writeByte(76);
                out.writeByte(180);
                out.writeByte(119);
                out.writeByte(116);
                out.writeByte(18);
                // 101, 228 form 0x65E4 = 26084.
                out.writeByte(101);
                out.writeByte(228);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException {
                out.put((byte)81);
                out.put((byte)3);
                out.put((byte)20);
                out.put((byte)76);
                out.put((byte)180);
                out.put((byte)119);
                out.put((byte)116);
                out.put((byte)18);
                out.put((byte)101);
                out.put((byte)228);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object oo) {
                if (oo instanceof ListOpened) {
                    ListOpened o = (ListOpened)oo;
                    return
                        id == o.id &&
                        date == o.date
                    ;
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode() {
                // Long.hashCode is (int)(date ^ (date >>> 32)), so a date of 5 adds 5.
                return
                    id +
                    (new Long(date)).hashCode()
                ;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("reply ListOpened {\n");
                sb.append("    int32 id = ");
                sb.append(id);
                sb.append(";\n");
                sb.append("    int64 date = ");
                sb.append(date);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

// Every reply starts with the same eight header bytes, followed by two bytes
// that identify the reply type, and then its fields.

/**
 *  {@code
reply ListStarted {
    int32 id = 0;
    int32 requestCount = 0;
    int64 date = 0;
};
 * }
 */
public static class ListStarted extends DPMScope.Reply
{
static final long serialVersionUID = -1541144804L;

//
// id -- {@code int32}
//
public int id = 0;

//
// requestCount -- {@code int32}
//
public int requestCount = 0;

//
// date -- {@code int64}
//
public long date = 0L;

/**
 * Receiver here is Reply.Receiver, the nearest enclosing interface of that name.
 */
public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
// -112, 106 form 0x906A, read as -28566.
stream.writeByte(-112);
stream.writeByte(106);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)-112);
buffer.put((byte)106);
marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof ListStarted)
    {
        ListStarted tmpl = (ListStarted)o;
        return
            this.id == tmpl.id &&
            this.requestCount == tmpl.requestCount &&
            this.date == tmpl.date;
    }
    return false;
}

public int hashCode()
{
// Sum of id, requestCount and the date hash; ints wrap on overflow.
return this.id + this.requestCount + ((new Long(this.date)).hashCode());
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListStarted {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    int32 requestCount = ").append(requestCount).append(";\n");
    buf.append("    int64 date = ").append(date).append(";\n");
    buf.append("}\n");

    return buf.toString();
}

}


/**
 *  {@code
reply ListSettingsStarted {
    int32 id = 0;
    int32 requestCount = 0;
    int64 date = 0;
};
 * }
 */
public static class ListSettingsStarted extends DPMScope.Reply
{
static final long serialVersionUID = -1541144804L;

//
// id -- {@code int32}
//
public int id = 0;

//
// requestCount -- {@code int32}
//
public int requestCount = 0;

//
// date -- {@code int64}
//
public long date = 0L;

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
// 34, 125 form 0x227D = 8829; this alone separates it from ListStarted on the wire.
stream.writeByte(34);
stream.writeByte(125);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)34);
buffer.put((byte)125);
marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof ListSettingsStarted)
    {
        ListSettingsStarted tmpl = (ListSettingsStarted)o;
        return
            this.id == tmpl.id &&
            this.requestCount == tmpl.requestCount &&
            this.date == tmpl.date;
    }
    return false;
}

public int hashCode()
{
return this.id + this.requestCount + ((new Long(this.date)).hashCode());
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListSettingsStarted {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    int32 requestCount = ").append(requestCount).append(";\n");
    buf.append("    int64 date = ").append(date).append(";\n");
    buf.append("}\n");

    return buf.toString();
}

}


/**
 *  {@code
reply ListSettingsComplete {
    int32 id = 0;
};
 * }
 */
public static class ListSettingsComplete extends DPMScope.Reply
{
static final long serialVersionUID = 1041267800L;

//
// id -- {@code int32}
//
public int id = 0;

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
// 1, 91 form 0x015B = 347.
stream.writeByte(1);
stream.writeByte(91);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)1);
buffer.put((byte)91);
marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof ListSettingsComplete)
    {
        ListSettingsComplete tmpl = (ListSettingsComplete)o;
        return
            this.id == tmpl.id;
    }
    return false;
}

public int hashCode()
{
return this.id;
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListSettingsComplete {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("}\n");

    return buf.toString();
}

}


/**
 *  {@code
reply ListProperties {
    int32 id = 0;
    string properties[] = {};
};
 * }
 */
public static class ListProperties extends DPMScope.Reply
{
static final long serialVersionUID = 57737223L;

//
// id -- {@code int32}
//
public int id = 0;

//
// properties -- {@code string[]}
//
public String properties[] = new String[] {};

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
// 52, -54 form 0x34CA = 13514.
stream.writeByte(52);
stream.writeByte(-54);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)52);
buffer.put((byte)-54);
marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof ListProperties)
    {
        ListProperties tmpl = (ListProperties)o;
        return
            this.id == tmpl.id &&
            Arrays.equals(this.properties, tmpl.properties);
    }
    return false;
}

public int hashCode()
{
// A null properties array hashes as 0.
return this.id + Arrays.hashCode(this.properties);
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListProperties {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    string properties[] = ");
    // Prints the array length only.
    if (properties != null) 
    {
        buf.append("string[").append(properties.length).append("]");
        buf.append(";\n");
    }
    else
    {
        buf.append("null;\n");
    }
    buf.append("}\n");

    return buf.toString();
}

}


/**
 *  {@code
reply ListHost {
    int32 id = 0;
    string hostName = "";
};
 * }
 */
public static class ListHost extends DPMScope.Reply
{
static final long serialVersionUID = 2438071876L;

//
// id -- {@code int32}
//
public int id = 0;

//
// hostName -- {@code string}
//
public String hostName = "";

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
// -97, -75 form 0x9FB5, read as -24651.
stream.writeByte(-97);
stream.writeByte(-75);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)-97);
buffer.put((byte)-75);
marshal(buffer, this);
}

/**
 * hostName compares null-safely, but hashCode below still needs it to be non-null.
 */
public boolean equals(Object o)
{
    if (o instanceof ListHost)
    {
        ListHost tmpl = (ListHost)o;
        return
            this.id == tmpl.id &&
            DPMScope.equals(this.hostName, tmpl.hostName);
    }
    return false;
}

public int hashCode()
{
return this.id + this.hostName.hashCode();
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListHost {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    string hostName = ");
    if (this.hostName != null)
    {
        buf.append('"');
    }
    buf.append(this.hostName);
    if (this.hostName != null)
    {
        buf.append('"');
    }
    buf.append(";\n");
    buf.append("}\n");

    return buf.toString();
}

}


/**
 *  {@code
reply ListUser {
    int32 id = 0;
    string userName = "";
};
 * }
 */
public static class ListUser extends DPMScope.Reply
{
static final long serialVersionUID = 308651549L;

//
// id -- {@code int32}
//
public int id = 0;

//
// userName -- {@code string}
//
public String userName = "";

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
// -125, -27 form 0x83E5, read as -31771.
stream.writeByte(-125);
stream.writeByte(-27);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)-125);
buffer.put((byte)-27);
marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof ListUser)
    {
        ListUser tmpl = (ListUser)o;
        return
            this.id == tmpl.id &&
            DPMScope.equals(this.userName, tmpl.userName);
    }
    return false;
}

public int hashCode()
{
return this.id + this.userName.hashCode();
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListUser {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    string userName = ");
    if (this.userName != null)
    {
        buf.append('"');
    }
    buf.append(this.userName);
    if (this.userName != null)
    {
        buf.append('"');
    }
    buf.append(";\n");
    buf.append("}\n");

    return buf.toString();
}

}


/**
 *  {@code
reply ListReplyCount {
    int32 id = 0;
    int32 repliesPerSecond = 0;
    int32 repliesPerSecondMax = 0;
};
 * }
 */
public static class ListReplyCount extends DPMScope.Reply
{
static final long serialVersionUID = 2121872556L;

//
// id -- {@code int32}
//
public int id = 0;

//
// repliesPerSecond -- {@code int32}
//
public int repliesPerSecond = 0;

//
// repliesPerSecondMax -- {@code int32}
//
public int repliesPerSecondMax = 0;

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
// -114, 109 form 0x8E6D, read as -29075.
stream.writeByte(-114);
stream.writeByte(109);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)-114);
buffer.put((byte)109);
marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof ListReplyCount)
    {
        ListReplyCount tmpl = (ListReplyCount)o;
        return
            this.id == tmpl.id &&
            this.repliesPerSecond == tmpl.repliesPerSecond &&
            this.repliesPerSecondMax == tmpl.repliesPerSecondMax;
    }
    return false;
}

public int hashCode()
{
// A plain sum of three ints; different field values can give the same hash, while equals still
// tells them apart.
return this.id + this.repliesPerSecond + this.repliesPerSecondMax;
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListReplyCount {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    int32 repliesPerSecond = ").append(repliesPerSecond).append(";\n");
    buf.append("    int32 repliesPerSecondMax = ").append(repliesPerSecondMax).append(";\n");
    buf.append("}\n");

    return buf.toString();
}

}


/**
 *  {@code
reply ListDisposed {
    int32 id = 0;
    int64 date = 0;
    int32 status = 0;
};
 * }
 */
public static class ListDisposed extends DPMScope.Reply
{
static final long serialVersionUID = -13121585L;

//
// id -- {@code int32}
//
public int id = 0;

//
// date -- {@code int64}
//
public long date = 0L;

//
// status -- {@code int32}
//
public int status = 0;

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
// -12, -92 form 0xF4A4, read as -2908.
stream.writeByte(-12);
stream.writeByte(-92);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)-12);
buffer.put((byte)-92);
marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof ListDisposed)
    {
        ListDisposed tmpl = (ListDisposed)o;
        return
            this.id == tmpl.id &&
            this.date == tmpl.date &&
            this.status == tmpl.status;
    }
    return false;
}

public int hashCode()
{
return this.id + ((new Long(this.date)).hashCode()) + this.status;
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply ListDisposed {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    int64 date = ").append(date).append(";\n");
    buf.append("    int32 status = ").append(status).append(";\n");
    buf.append("}\n");

    return buf.toString();
}

}


/**
 *  {@code
reply Requests {
    int32 id = 0;
    int64 date = 0;
    DrfRequest requests[] = {};
};
 * }
 */
public static class Requests extends DPMScope.Reply
{
static final long serialVersionUID = 2148378766L;

//
// id -- {@code int32}
//
public int id = 0;

//
// date -- {@code int64}
//
public long date = 0L;

//
// requests -- {@code DrfRequest[] }
//
public DPMScope.DrfRequest requests[] = new DPMScope.DrfRequest[] {};

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
// -95, -56 form 0xA1C8, read as -24120.
stream.writeByte(-95);
stream.writeByte(-56);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)-95);
buffer.put((byte)-56);
marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof Requests)
    {
        Requests tmpl = (Requests)o;
        // Arrays.equals compares requests element by element with DrfRequest.equals, all ten
        // fields each.
        return
            this.id == tmpl.id &&
            this.date == tmpl.date &&
            Arrays.equals(this.requests, tmpl.requests);
    }
    return false;
}

public int hashCode()
{
// Arrays.hashCode gives 0 for a null array or a null element; each non-null element needs non-null
// strings for DrfRequest.hashCode.
return this.id + ((new Long(this.date)).hashCode()) + Arrays.hashCode(this.requests);
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply Requests {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    int64 date = ").append(date).append(";\n");
    buf.append("    DrfRequest requests[] = ");
    // Prints only the element count.
    if (requests != null) 
    {
        buf.append("DrfRequest[").append(requests.length).append("]");
        buf.append(";\n");
    }
    else
    {
        buf.append("null;\n");
    }
    buf.append("}\n");

    return buf.toString();
}

}


/**
 *  {@code
reply SettingRequests {
    int32 id = 0;
    int64 date = 0;
    DrfRequest requests[] = {};
};
 * }
 */
public static class SettingRequests extends DPMScope.Reply
{
static final long serialVersionUID = 2148378766L;

//
// id -- {@code int32}
//
public int id = 0;

//
// date -- {@code int64}
//
public long date = 0L;

//
// requests -- {@code DrfRequest[] }
//
public DPMScope.DrfRequest requests[] = new DPMScope.DrfRequest[] {};

public void deliverTo(Receiver r)
{
    r.handle(this);
}

void marshal(DataOutputStream stream) throws IOException
{
stream.writeByte(81);
stream.writeByte(3);
stream.writeByte(20);
stream.writeByte(76);
stream.writeByte(-76);
stream.writeByte(119);
stream.writeByte(116);
stream.writeByte(18);
// 87, 10 form 0x570A = 22282; only this tag separates it from Requests on the wire.
stream.writeByte(87);
stream.writeByte(10);
marshal(stream, this);
}

void _marshal(ByteBuffer buffer) throws IOException
{
buffer.put((byte)81);
buffer.put((byte)3);
buffer.put((byte)20);
buffer.put((byte)76);
buffer.put((byte)-76);
buffer.put((byte)119);
buffer.put((byte)116);
buffer.put((byte)18);
buffer.put((byte)87);
buffer.put((byte)10);
marshal(buffer, this);
}

public boolean equals(Object o)
{
    if (o instanceof SettingRequests)
    {
        SettingRequests tmpl = (SettingRequests)o;
        return
            this.id == tmpl.id &&
            this.date == tmpl.date &&
            Arrays.equals(this.requests, tmpl.requests);
    }
    return false;
}

public int hashCode()
{
return this.id + ((new Long(this.date)).hashCode()) + Arrays.hashCode(this.requests);
}

public String toString()
{
    StringBuilder buf = new StringBuilder();

    buf.append("reply SettingRequests {\n");
    buf.append("    int32 id = ").append(id).append(";\n");
    buf.append("    int64 date = ").append(date).append(";\n");
    buf.append("    DrfRequest requests[] = ");
    if (requests != null) 
    {
        buf.append("DrfRequest[").append(requests.length).append("]");
        buf.append(";\n");
    }
    else
    {
        buf.append("null;\n");
    }
    buf.append("}\n");

    return buf.toString();
}

}
}
}
