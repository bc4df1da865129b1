/*
 * Encodes and decodes the request and reply messages exchanged with the ACL daemon, in a binary
 * format where each value starts with a header byte: a type tag in the high nibble and a byte
 * count in the low nibble. Request.unmarshal and Reply.unmarshal check the "SDD" bytes, version 2,
 * a three-entry outer struct and PROTOCOL_ID, then switch on a two-byte message id to pick a body
 * decoder. Each message's own marshal writes the same preamble and id before its body, so the ids
 * in those switches must match the bytes the subclasses write. Structs go out as an entry count
 * followed by tag and value pairs in a fixed order; they are read back in any order, every field
 * is mandatory, and an unknown tag fails the message. Decoded messages reach callers through the
 * Receiver interfaces, where deliverTo picks the handle overload for the concrete type.
 */
package gov.velvetro.controls.service.proto;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Messages of the AcldProtocol protocol, spoken with the ACL daemon (ACLD) that runs ACL scripts
 * for a requestor, together with their SDD wire encoding.
 */
public abstract class AcldProtocol implements Serializable
{
    static final long serialVersionUID = 1L;

    /** ISO-8859-1: one byte per char in both directions. */
    private static final Charset charSet = Charset.forName("ISO-8859-1");

    /** The protocol id written in every message preamble. */
    static final int PROTOCOL_ID = -1090420712;

    public static final String version() { return ""; }

    /**
     * Who asks: the requestor's task name and ACNET node.
     */
    public static class Header implements Serializable
    {
        static final long serialVersionUID = -114078587L;
        /**
         * The default is an empty string, so a new Header has a value in each field before it is
         * marshalled; unmarshal_Header replaces both fields with what it reads.
         */
        public String requestorName = "";
        public int requestorNode = 0;

        @Override
        public boolean equals(Object obj)
        {
            // Only another Header can match. The name goes through the null-tolerant
            // AcldProtocol.equals, so two null names count as equal.
            if (obj instanceof Header) {
                Header other = (Header)obj;
                return AcldProtocol.equals(requestorName, other.requestorName) && (requestorNode == other.requestorNode);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode()
        {
            // Sums the field hashes; Integer.hashCode of the node is the node itself. Equal
            // Headers have equal fields, so they give equal sums, as hashCode requires.
            return
                (requestorName != null ? requestorName.hashCode() : 0) +
                Integer.hashCode(requestorNode);
        }

        @Override
        public String toString()
        {
            // Strings are quoted only when non-null, so a null name prints as a bare null while an
            // empty one prints as "". The same pattern holds in every toString here.
            final StringBuilder sb = new StringBuilder("struct Header {\n");
            sb.append("    string requestorName = ");
            if (requestorName != null) {
                sb.append('\"');
            }
            sb.append(requestorName);
            if (requestorName != null) {
                sb.append('\"');
            }
            sb.append(";\n");
            sb.append("    int32 requestorNode = ");
            sb.append(requestorNode);
            sb.append(";\n");
            sb.append("}\n");
            return sb.toString();
        }

        /** Generate the binary representation of this class */
        public void marshal(OutputStream os) throws IOException
        {
            // Writes only this struct, its entry count and its tagged fields, with no "SDD"
            // preamble and no message id. The bytes can be read back with unmarshal_Header but not
            // with Request.unmarshal.
            AcldProtocol.marshal(new DataOutputStream(os), this);
        }

        /** Generate the binary representation of this class */
        public void marshal(ByteBuffer buf) throws IOException
        {
            // Encodes into a temporary array and copies it with a single put, so the buffer is not
            // written at all if encoding throws; put throws BufferOverflowException when fewer
            // bytes remain than the encoding needs.
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            AcldProtocol.marshal(new DataOutputStream(bytes), this);
            buf.put(bytes.toByteArray());
        }
    }

    /**
     * The script to run (a flat file name, a database file name or the code itself) and how to run it.
     */
    public static class ScriptInfo implements Serializable
    {
        static final long serialVersionUID = -2101603806L;
        /**
         * What this string holds depends on the enclosing request: ExecuteFlatFile, ExecuteDBFile
         * and ExecuteCode all carry the same ScriptInfo and differ only in their message id.
         */
        public String ACLCode = "";
        public String defaultDataEvent = "";
        public boolean noStaleErrors = false;
        public boolean handleArrayDevices = false;
        public boolean noSettings = false;
        public boolean isPersistent = false;
        public boolean wantImmediateReply = false;
        /**
         * The arrays start empty rather than null. An empty array costs two bytes on the wire,
         * 0x51 0x00, since writeLength encodes the count 0 as one header byte and one value byte.
         */
        public String[] substituteDevices = new String[0];
        public String[] substituteStrings = new String[0];
        public String[] returnSymbols = new String[0];

        @Override
        public boolean equals(Object obj)
        {
            // Arrays go through Arrays.equals, so two distinct arrays with the same strings in the
            // same order match, while the same strings in another order do not.
            if (obj instanceof ScriptInfo) {
                ScriptInfo other = (ScriptInfo)obj;
                return AcldProtocol.equals(ACLCode, other.ACLCode) && AcldProtocol.equals(defaultDataEvent, other.defaultDataEvent) && (noStaleErrors == other.noStaleErrors) && (handleArrayDevices == other.handleArrayDevices) && (noSettings == other.noSettings) && (isPersistent == other.isPersistent) && (wantImmediateReply == other.wantImmediateReply) && AcldProtocol.equals(substituteDevices, other.substituteDevices) && AcldProtocol.equals(substituteStrings, other.substituteStrings) && AcldProtocol.equals(returnSymbols, other.returnSymbols);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode()
        {
            // Arrays.hashCode is content-based, matching the element-wise equals. Boolean.hashCode
            // gives 1231 for true and 1237 for false.
            return
                (ACLCode != null ? ACLCode.hashCode() : 0) +
                (defaultDataEvent != null ? defaultDataEvent.hashCode() : 0) +
                Boolean.hashCode(noStaleErrors) +
                Boolean.hashCode(handleArrayDevices) +
                Boolean.hashCode(noSettings) +
                Boolean.hashCode(isPersistent) +
                Boolean.hashCode(wantImmediateReply) +
                Arrays.hashCode(substituteDevices) +
                Arrays.hashCode(substituteStrings) +
                Arrays.hashCode(returnSymbols);
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("struct ScriptInfo {\n");
            sb.append("    string ACLCode = ");
            if (ACLCode != null) {
                sb.append('\"');
            }
            sb.append(ACLCode);
            if (ACLCode != null) {
                sb.append('\"');
            }
            sb.append(";\n");
            sb.append("    string defaultDataEvent = ");
            if (defaultDataEvent != null) {
                sb.append('\"');
            }
            sb.append(defaultDataEvent);
            if (defaultDataEvent != null) {
                sb.append('\"');
            }
            sb.append(";\n");
            sb.append("    bool noStaleErrors = ");
            sb.append(noStaleErrors);
            sb.append(";\n");
            sb.append("    bool handleArrayDevices = ");
            sb.append(handleArrayDevices);
            sb.append(";\n");
            sb.append("    bool noSettings = ");
            sb.append(noSettings);
            sb.append(";\n");
            sb.append("    bool isPersistent = ");
            sb.append(isPersistent);
            sb.append(";\n");
            sb.append("    bool wantImmediateReply = ");
            sb.append(wantImmediateReply);
            sb.append(";\n");
            sb.append("    string substituteDevices[] = ");
            // A null array prints as null. Otherwise Arrays.toString lists the strings without
            // quotes, so ["A", "B"] prints as [A, B].
            sb.append(substituteDevices != null ? Arrays.toString(substituteDevices) : "null");
            sb.append(";\n");
            sb.append("    string substituteStrings[] = ");
            sb.append(substituteStrings != null ? Arrays.toString(substituteStrings) : "null");
            sb.append(";\n");
            sb.append("    string returnSymbols[] = ");
            sb.append(returnSymbols != null ? Arrays.toString(returnSymbols) : "null");
            sb.append(";\n");
            sb.append("}\n");
            return sb.toString();
        }

        /** Generate the binary representation of this class */
        public void marshal(OutputStream os) throws IOException
        {
            // Struct-only encoding, as in Header.marshal. The ten fields go out in declaration
            // order, but the decoder accepts any order.
            AcldProtocol.marshal(new DataOutputStream(os), this);
        }

        /** Generate the binary representation of this class */
        public void marshal(ByteBuffer buf) throws IOException
        {
            // Same copy-then-put approach as Header.marshal(ByteBuffer); put fails with
            // BufferOverflowException when the buffer lacks room.
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            AcldProtocol.marshal(new DataOutputStream(bytes), this);
            buf.put(bytes.toByteArray());
        }
    }

    /**
     * One returned symbol of a script and its value as text.
     */
    public static class ReturnValue implements Serializable
    {
        static final long serialVersionUID = -827887947L;
        /**
         * Both strings start empty; unmarshal_ReturnValue replaces them, and ExecuteScript carries
         * an array of these structs.
         */
        public String name = "";
        public String value = "";

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof ReturnValue) {
                ReturnValue other = (ReturnValue)obj;
                // Both name and value must match; each comparison treats two nulls as equal.
                return AcldProtocol.equals(name, other.name) && AcldProtocol.equals(value, other.value);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode()
        {
            return
                (name != null ? name.hashCode() : 0) +
                (value != null ? value.hashCode() : 0);
        }

        @Override
        public String toString()
        {
            // Prints a two-line struct body; ExecuteScript.toString embeds it through
            // Arrays.toString.
            final StringBuilder sb = new StringBuilder("struct ReturnValue {\n");
            sb.append("    string name = ");
            if (name != null) {
                sb.append('\"');
            }
            sb.append(name);
            if (name != null) {
                sb.append('\"');
            }
            sb.append(";\n");
            sb.append("    string value = ");
            if (value != null) {
                sb.append('\"');
            }
            sb.append(value);
            if (value != null) {
                sb.append('\"');
            }
            sb.append(";\n");
            sb.append("}\n");
            return sb.toString();
        }

        /** Generate the binary representation of this class */
        public void marshal(OutputStream os) throws IOException
        {
            // Writes only the struct, which is how each element of an ExecuteScript returnValue
            // array appears on the wire.
            AcldProtocol.marshal(new DataOutputStream(os), this);
        }

        /** Generate the binary representation of this class */
        public void marshal(ByteBuffer buf) throws IOException
        {
            // Encodes into a temporary array first, then copies it into the buffer with one put.
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            AcldProtocol.marshal(new DataOutputStream(bytes), this);
            buf.put(bytes.toByteArray());
        }
    }

    /**
     * Writes a Header body in the order requestorName, requestorNode; the order matters only for
     * byte-for-byte comparisons, since the decoder accepts either order.
     */
    static void marshal(DataOutputStream os, Header value) throws IOException
    {
        // The entry count counts tags and values separately: two fields make four entries, which
        // the decoder steps through two at a time.
        int length = 0x4;
        // For length 4, writeInt picks one byte, so this writes 0x51 0x04: tag 0x50 plus a count
        // of 1, then the value.
        writeLength(os, 0x50, length);
        // tag for field requestorName
        os.writeByte(0x12);
        // The tag is written pre-encoded: 0x12 is the writeInt header for a two-byte integer with
        // tag 0x10, followed by 0x22d4 big-endian, which unmarshal_Header reads back as 8916.
        os.writeByte(0x22);
        os.writeByte(0xd4);
        // The string goes out as a 0x40-tagged byte length followed by its ISO-8859-1 bytes. For
        // example, "ABC" becomes 0x41 0x03 and then three bytes.
        marshal(os, value.requestorName);
        // tag for field requestorNode
        os.writeByte(0x12);
        os.writeByte(0x95);
        os.writeByte(0xdd);
        // The node goes through writeInt with tag 0x10 at the smallest width, so node 0 becomes
        // 0x11 0x00 and node 300 becomes 0x12 0x01 0x2c.
        marshal(os, value.requestorNode);
    }

    /**
     * Reads a Header struct that marshal(DataOutputStream, Header) wrote; any decoding error
     * surfaces as IOException.
     */
    static Header unmarshal_Header(DataInputStream is) throws IOException
    {
        // readLength rejects a header byte whose high nibble is not 0x50 and any negative count.
        int length = readLength(is, 0x50);
        BitSet mandatoryFields = new BitSet();
        Header result = new Header();

        // Each pass reads one tag and then its value, so the index moves by two. Fields may arrive
        // in any order.
        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(is);
            switch (tag) {
            case 0x22d4: // 8916
                // Marks the field as seen. A repeated tag overwrites the earlier value but sets
                // the same bit, so it cannot stand in for a missing field.
                mandatoryFields.set(0);
                result.requestorName = unmarshal_string(is);
                break;

            // The cast is needed because the literal 0x95dd is the int 38365, which a short can
            // never equal; as a short it is -27171, the value unmarshal_int16 returns for the
            // bytes 0x12 0x95 0xdd.
            case (short) 0x95dd: // -27171
                mandatoryFields.set(1);
                result.requestorNode = unmarshal_int32(is);
                break;

            // Any tag not listed fails the whole message, so a peer that sends an extra field is
            // rejected rather than skipped.
            default:
                throw new IOException("unknown field in message");
            }
        }

        // Both fields must have been seen at least once; a struct whose entries repeat one tag
        // fails here.
        if (mandatoryFields.cardinality() != 2) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    /**
     * Writes all ten ScriptInfo fields in declaration order, each preceded by its pre-encoded
     * two-byte tag.
     */
    static void marshal(DataOutputStream os, ScriptInfo value) throws IOException
    {
        // Ten fields, each counted once for its tag and once for its value, give 20 entries, which
        // is 0x14; writeLength emits 0x51 0x14.
        int length = 0x14;
        writeLength(os, 0x50, length);
        // tag for field ACLCode
        os.writeByte(0x12);
        os.writeByte(0xb5);
        os.writeByte(0x6a);
        marshal(os, value.ACLCode);
        // tag for field defaultDataEvent
        os.writeByte(0x12);
        os.writeByte(0xb4);
        os.writeByte(0xd4);
        marshal(os, value.defaultDataEvent);
        // tag for field noStaleErrors
        os.writeByte(0x12);
        os.writeByte(0x7e);
        os.writeByte(0xe5);
        // A boolean is a single byte, 0x71 for true and 0x70 for false, with no separate header
        // byte.
        marshal(os, value.noStaleErrors);
        // tag for field handleArrayDevices
        os.writeByte(0x12);
        os.writeByte(0x4e);
        os.writeByte(0xd0);
        marshal(os, value.handleArrayDevices);
        // tag for field noSettings
        os.writeByte(0x12);
        os.writeByte(0x68);
        os.writeByte(0x83);
        marshal(os, value.noSettings);
        // tag for field isPersistent
        os.writeByte(0x12);
        os.writeByte(0x49);
        os.writeByte(0xc7);
        marshal(os, value.isPersistent);
        // tag for field wantImmediateReply
        os.writeByte(0x12);
        os.writeByte(0x13);
        os.writeByte(0xf2);
        marshal(os, value.wantImmediateReply);
        // tag for field substituteDevices[]
        os.writeByte(0x12);
        os.writeByte(0x17);
        os.writeByte(0xee);
        // An array goes out as a 0x50-tagged element count followed by each string; the strings
        // carry no tags of their own.
        marshal(os, value.substituteDevices);
        // tag for field substituteStrings[]
        os.writeByte(0x12);
        os.writeByte(0xb3);
        os.writeByte(0x34);
        marshal(os, value.substituteStrings);
        // tag for field returnSymbols[]
        os.writeByte(0x12);
        os.writeByte(0x9a);
        os.writeByte(0xad);
        marshal(os, value.returnSymbols);
    }

    /**
     * Reads the ten-field ScriptInfo struct; the nested arrays and strings are read with the
     * shared helpers below.
     */
    static ScriptInfo unmarshal_ScriptInfo(DataInputStream is) throws IOException
    {
        int length = readLength(is, 0x50);
        BitSet mandatoryFields = new BitSet();
        ScriptInfo result = new ScriptInfo();

        // The loop runs once per tag and value pair, so a count of 20 reads ten fields.
        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(is);
            switch (tag) {
            // The cast is needed because the literal 0xb56a is the int 46442, which a short tag
            // can never equal; as a short it is -19094, what unmarshal_int16 returns for the bytes
            // 0x12 0xb5 0x6a.
            case (short) 0xb56a: // -19094
                mandatoryFields.set(0);
                result.ACLCode = unmarshal_string(is);
                break;

            case (short) 0xb4d4: // -19244
                mandatoryFields.set(1);
                result.defaultDataEvent = unmarshal_string(is);
                break;

            case 0x7ee5: // 32485
                mandatoryFields.set(2);
                // unmarshal_bool accepts only 0x70 and 0x71; any other byte throws IOException
                // instead of being read as true or false.
                result.noStaleErrors = unmarshal_bool(is);
                break;

            case 0x4ed0: // 20176
                mandatoryFields.set(3);
                result.handleArrayDevices = unmarshal_bool(is);
                break;

            case 0x6883: // 26755
                mandatoryFields.set(4);
                result.noSettings = unmarshal_bool(is);
                break;

            case 0x49c7: // 18887
                mandatoryFields.set(5);
                result.isPersistent = unmarshal_bool(is);
                break;

            case 0x13f2: // 5106
                mandatoryFields.set(6);
                result.wantImmediateReply = unmarshal_bool(is);
                break;

            case 0x17ee: // 6126
                mandatoryFields.set(7);
                // The array decoder grows its storage as strings arrive, so a large declared count
                // does not allocate that much up front.
                result.substituteDevices = unmarshal_string_array(is);
                break;

            case (short) 0xb334: // -19660
                mandatoryFields.set(8);
                result.substituteStrings = unmarshal_string_array(is);
                break;

            case (short) 0x9aad: // -25939
                mandatoryFields.set(9);
                result.returnSymbols = unmarshal_string_array(is);
                break;

            default:
                throw new IOException("unknown field in message");
            }
        }

        // All ten fields are mandatory; a message that omits any of them, for example an older
        // peer's, is rejected.
        if (mandatoryFields.cardinality() != 10) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    /**
     * Writes a ReturnValue as a two-field struct, name before value.
     */
    static void marshal(DataOutputStream os, ReturnValue value) throws IOException
    {
        // Two fields give four entries; writeLength encodes them as 0x51 0x04.
        int length = 0x4;
        writeLength(os, 0x50, length);
        // tag for field name
        os.writeByte(0x12);
        os.writeByte(0x93);
        os.writeByte(0x1c);
        marshal(os, value.name);
        // tag for field value
        os.writeByte(0x12);
        os.writeByte(0xc1);
        os.writeByte(0x60);
        marshal(os, value.value);
    }

    /**
     * Reads one ReturnValue struct; unmarshal_ReturnValue_array calls it once per element.
     */
    static ReturnValue unmarshal_ReturnValue(DataInputStream is) throws IOException
    {
        int length = readLength(is, 0x50);
        BitSet mandatoryFields = new BitSet();
        ReturnValue result = new ReturnValue();

        for (int i = 0; i < length; i += 2) {
            final short tag = unmarshal_int16(is);
            switch (tag) {
            // The literal 0x931c is cast to short because, as an int, it would never equal the
            // signed tag; as a short it is -27876.
            case (short) 0x931c: // -27876
                mandatoryFields.set(0);
                result.name = unmarshal_string(is);
                break;

            case (short) 0xc160: // -16032
                mandatoryFields.set(1);
                result.value = unmarshal_string(is);
                break;

            default:
                throw new IOException("unknown field in message");
            }
        }

        // Both name and value must be present, or IOException is thrown.
        if (mandatoryFields.cardinality() != 2) {
            throw new IOException("missing required field(s)");
        }
        return result;
    }

    /**
     * Writes the element count and then each struct back to back, with no per-element tag. Three
     * return values therefore begin with 0x51 0x03.
     */
    static void marshal(DataOutputStream os, ReturnValue[] array) throws IOException
    {
        writeLength(os, 0x50, array.length);
        for (ReturnValue e : array) {
            marshal(os, e);
        }
    }

    /**
     * Reads an array of ReturnValue structs; an empty array comes back when the count is 0.
     */
    static ReturnValue[] unmarshal_ReturnValue_array(DataInputStream is) throws IOException
    {
        final int count = readLength(is, 0x50);
        // With a count of 5000, the array starts at 1024 slots; it does not take the full declared
        // count before any element has been read.
        ReturnValue[] array = new ReturnValue[initialSize(count)];
        for (int i = 0; i < count; i++) {
            // Grows only when full. For a count of 5000 the length goes 1024, 2048, 4096 and then
            // 5000, capped by grownSize, so no slot beyond the count is ever allocated.
            if (i == array.length) {
                array = Arrays.copyOf(array, grownSize(i, count));
            }
            array[i] = unmarshal_ReturnValue(is);
        }
        return array;
    }

    /**
     * Writes a String array as a count followed by each string, as ScriptInfo's three arrays and
     * the help replies' helpStrings use.
     */
    static void marshal(DataOutputStream os, String[] array) throws IOException
    {
        // writeLength throws IOException on a negative count; an array length is never negative,
        // so in practice the count always passes.
        writeLength(os, 0x50, array.length);
        for (String e : array) {
            marshal(os, e);
        }
    }

    /**
     * Reads a String array written by marshal(DataOutputStream, String[]); each element is a
     * length-prefixed ISO-8859-1 string.
     */
    static String[] unmarshal_string_array(DataInputStream is) throws IOException
    {
        // The count must carry the 0x50 tag and lie in 0..Integer.MAX_VALUE; readLength enforces
        // both.
        final int count = readLength(is, 0x50);
        // A count of 0 yields a zero-length array and the loop does not run, so an empty array
        // decodes to an empty array, not null.
        String[] array = new String[initialSize(count)];
        for (int i = 0; i < count; i++) {
            if (i == array.length) {
                // grownSize doubles the length but never past count. The array is never empty when
                // this runs, since i < count implies count >= 1 and so an initial length of at
                // least 1.
                array = Arrays.copyOf(array, grownSize(i, count));
            }
            array[i] = unmarshal_string(is);
        }
        return array;
    }

    /** wire representation */
    abstract void marshal(DataOutputStream os) throws IOException;

    /**
     * Writes a complete message: the ASCII bytes "SDD", the version byte 2, then the body.
     * The stream is neither flushed nor closed.
     */
    public void marshal(OutputStream outputS) throws IOException
    {
        // DataOutputStream wraps the caller's stream; the wrapper is not closed, so the caller's
        // stream stays open.
        DataOutputStream os = new DataOutputStream(outputS);
        // writeBytes writes the low eight bits of each char, giving 0x53 0x44 0x44, the three
        // bytes both unmarshal methods compare against.
        os.writeBytes("SDD");
        // Version byte; both unmarshal methods reject anything but 2.
        os.writeByte(0x2);
        // Calls the subclass's package-private marshal, which writes the outer struct header,
        // protocol id and message id before the body.
        marshal(os);
    }

    /**
     * Writes the same bytes as marshal(OutputStream) at the buffer's position and returns the
     * buffer, not flipped.
     */
    public ByteBuffer marshal(ByteBuffer buf) throws IOException
    {
        // Builds the whole message in memory first, so a failed encoding leaves the buffer
        // unchanged.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        marshal(bytes);
        // put advances the position past the message, and BufferOverflowException is thrown if the
        // message does not fit in the remaining space.
        buf.put(bytes.toByteArray());
        return buf;
    }

    /**
     * Messages that go to the service. Each subclass writes its own message id after the common preamble and
     * reports itself to a Receiver through deliverTo.
     */
    public static abstract class Request extends AcldProtocol
    {
        static final long serialVersionUID = 1L;

        /**
         * Reads one request: the "SDD" bytes, version 2, an outer struct of three entries, the
         * protocol id, and the message id that selects the body decoder. Any mismatch throws
         * IOException.
         */
        public static AcldProtocol.Request unmarshal(InputStream inputS) throws IOException
        {
            // Every read below goes through this wrapper, so a stream that ends early surfaces as
            // EOFException from readFully, readByte or readLong.
            DataInputStream is = new DataInputStream(inputS);
            // check that the incoming bits represent an SDD message
            byte[] buf = new byte[3];
            // readFully blocks until three bytes arrive and throws EOFException if the stream ends
            // first.
            is.readFully(buf);
            // Decoding with ISO-8859-1 maps each byte to exactly one char, so only the bytes 0x53
            // 0x44 0x44 make the string "SDD".
            if (!new String(buf, charSet).equals("SDD")) {
                throw new IOException("invalid SDD message format");
            }
            // readByte returns a signed byte, which is compared with 2, the version that
            // marshal(OutputStream) writes.
            if (is.readByte() != 2) {
                throw new IOException("invalid SDD version number");
            }
            // determine number of fields in outer struct
            int length = readLength(is, 0x50);
            // The outer struct always holds three entries, the protocol id, the message id and the
            // body struct, matching the 0x51 0x03 each subclass writes first.
            if (length != 3) {
                throw new IOException("invalid start of message for the 'AcldProtocol' protocol");
            }
            // check the protocol id
            int eID = unmarshal_int32(is);
            // A message for another protocol is rejected before any body is read.
            if (eID != PROTOCOL_ID) {
                throw new IOException("unknown protocol");
            }
            // The message id is read as a signed int16. ExecuteFlatFile writes 0x12 0xf9 0xd3, and
            // 0xf9d3 as a short is -1581, the first case below.
            final short cID = unmarshal_int16(is);
            switch (cID) {
            // 0xf9d3 as a signed short is -1581, the id that ExecuteFlatFile.marshal writes.
            case -1581:
                return unmarshal_ExecuteFlatFile(is);
            // 0xe4fd as a signed short is -6915, the id written by ExecuteDBFile.
            case -6915:
                return unmarshal_ExecuteDBFile(is);
            // 0xf212 as a signed short is -3566, the id written by ExecuteCode.
            case -3566:
                return unmarshal_ExecuteCode(is);
            default:
                // A reply id, or any other id, arriving here is rejected; requests and replies are
                // decoded by separate methods.
                throw new IOException("invalid message for 'AcldProtocol' protocol");
            }
        }

        /**
         * Reads one request from the buffer, starting at its position; the position ends just
         * after the message.
         */
        public static AcldProtocol.Request unmarshal(ByteBuffer buf) throws IOException
        {
            // The wrapper reads straight from the buffer and moves its position, so after an
            // exception the position stays wherever decoding stopped.
            return unmarshal(new ByteBufferInputStream(buf));
        }

        /**
         * Writes the ExecuteFlatFile body: the Header struct, then the ScriptInfo struct, each
         * behind its two-byte tag.
         */
        static void marshal(DataOutputStream os, ExecuteFlatFile value) throws IOException
        {
            // Two fields make four entries, as in every two-field struct here.
            int length = 0x4;
            writeLength(os, 0x50, length);
            // tag for field header
            os.writeByte(0x12);
            os.writeByte(0xb9);
            os.writeByte(0x95);
            // The nested Header goes out as a complete struct with its own entry count, right
            // after its tag, so structs nest without any length prefix in bytes.
            marshal(os, value.header);
            // tag for field scriptInfo
            os.writeByte(0x12);
            os.writeByte(0xa3);
            os.writeByte(0xe2);
            marshal(os, value.scriptInfo);
        }

        /**
         * Reads the body of an ExecuteFlatFile request after Request.unmarshal has consumed the
         * preamble and message id.
         */
        static ExecuteFlatFile unmarshal_ExecuteFlatFile(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            ExecuteFlatFile result = new ExecuteFlatFile();

            // Each pass reads a tag and then a whole nested struct, so the loop runs twice for a
            // count of 4.
            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                // The same 0xb995 tag marks the header field in all three requests and in
                // ExecuteScriptImmediateReply.
                case (short) 0xb995: // -18027
                    mandatoryFields.set(0);
                    result.header = unmarshal_Header(is);
                    break;

                case (short) 0xa3e2: // -23582
                    mandatoryFields.set(1);
                    result.scriptInfo = unmarshal_ScriptInfo(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            // Both the header and the scriptInfo must be present; a default Header or ScriptInfo
            // is never filled in for a missing one.
            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Writes the same layout and tags as the ExecuteFlatFile body; only the message id in the
         * preamble tells the two apart.
         */
        static void marshal(DataOutputStream os, ExecuteDBFile value) throws IOException
        {
            int length = 0x4;
            writeLength(os, 0x50, length);
            // tag for field header
            os.writeByte(0x12);
            os.writeByte(0xb9);
            os.writeByte(0x95);
            marshal(os, value.header);
            // tag for field scriptInfo
            os.writeByte(0x12);
            os.writeByte(0xa3);
            os.writeByte(0xe2);
            marshal(os, value.scriptInfo);
        }

        /**
         * Reads the body of an ExecuteDBFile request; its field tags are the same as those of
         * ExecuteFlatFile.
         */
        static ExecuteDBFile unmarshal_ExecuteDBFile(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            ExecuteDBFile result = new ExecuteDBFile();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case (short) 0xb995: // -18027
                    mandatoryFields.set(0);
                    result.header = unmarshal_Header(is);
                    break;

                case (short) 0xa3e2: // -23582
                    mandatoryFields.set(1);
                    result.scriptInfo = unmarshal_ScriptInfo(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            // Both nested structs are required, as in the other two request bodies.
            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Writes the ExecuteCode body with the same tags again; the three request bodies are
         * identical on the wire.
         */
        static void marshal(DataOutputStream os, ExecuteCode value) throws IOException
        {
            int length = 0x4;
            writeLength(os, 0x50, length);
            // tag for field header
            os.writeByte(0x12);
            os.writeByte(0xb9);
            os.writeByte(0x95);
            marshal(os, value.header);
            // tag for field scriptInfo
            os.writeByte(0x12);
            os.writeByte(0xa3);
            os.writeByte(0xe2);
            marshal(os, value.scriptInfo);
        }

        /**
         * Reads the body of an ExecuteCode request; a mismatch in either nested struct fails it
         * with IOException.
         */
        static ExecuteCode unmarshal_ExecuteCode(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            ExecuteCode result = new ExecuteCode();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case (short) 0xb995: // -18027
                    mandatoryFields.set(0);
                    result.header = unmarshal_Header(is);
                    break;

                case (short) 0xa3e2: // -23582
                    mandatoryFields.set(1);
                    result.scriptInfo = unmarshal_ScriptInfo(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            // Both fields must appear, or the request is rejected.
            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * One handle method per request type; deliverTo in each subclass picks the overload.
         */
        public interface Receiver
        {
            /**
             * Receives each decoded request type through its own overload, so a caller handles
             * requests without instanceof checks.
             */
            void handle(ExecuteFlatFile value);
            void handle(ExecuteDBFile value);
            void handle(ExecuteCode value);
        }

        /** Call the appropriate method on {@code v} for this Request. */
        abstract public void deliverTo(Receiver v);

        /**
         * Runs the ACL script in the flat file named by scriptInfo.ACLCode.
         */
        public static class ExecuteFlatFile extends Request
        {
            /**
             * The serialVersionUID applies to Java serialization only; the SDD wire format does
             * not use it.
             */
            static final long serialVersionUID = -880195667L;
            /**
             * Starts with a fresh Header and ScriptInfo so a new request can be filled in field by
             * field; the decoder replaces both.
             */
            public Header header = new Header();
            public ScriptInfo scriptInfo = new ScriptInfo();
            /**
             * The static type of this selects handle(ExecuteFlatFile), so the Receiver gets the
             * overload for this exact class.
             */
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                // 0x51 0x03 is the outer struct's entry count of 3, which Request.unmarshal
                // requires.
                os.writeByte(0x51);
                os.writeByte(0x03);
                // 0x14 announces a four-byte integer with tag 0x10, the width writeInt would
                // choose for PROTOCOL_ID, since the id lies below -8388608, the lowest value three
                // bytes hold.
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                // 0x12 then 0xf9 0xd3 is the message id as a two-byte int16, which decodes to
                // -1581 and selects unmarshal_ExecuteFlatFile.
                os.writeByte(0x12);
                os.writeByte(0xf9);
                os.writeByte(0xd3);
                // The static type of this selects Request.marshal(DataOutputStream,
                // ExecuteFlatFile), which writes the body struct.
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                // The instanceof check makes the class part of equality: an ExecuteDBFile with the
                // same header and scriptInfo is not equal to this request.
                if (obj instanceof ExecuteFlatFile) {
                    ExecuteFlatFile other = (ExecuteFlatFile)obj;
                    return AcldProtocol.equals(header, other.header) && AcldProtocol.equals(scriptInfo, other.scriptInfo);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Requests of different classes with the same fields hash alike; equals still
                // tells them apart by class.
                return
                    (header != null ? header.hashCode() : 0) +
                    (scriptInfo != null ? scriptInfo.hashCode() : 0);
            }

            @Override
            public String toString()
            {
                // The nested toString output is multi-line, so the Header and ScriptInfo text
                // appear as indented blocks inside this one.
                final StringBuilder sb = new StringBuilder("request ExecuteFlatFile {\n");
                sb.append("    Header header = ");
                sb.append(header);
                sb.append(";\n");
                sb.append("    ScriptInfo scriptInfo = ");
                sb.append(scriptInfo);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * Runs the ACL script stored in the database under scriptInfo.ACLCode.
         */
        public static class ExecuteDBFile extends Request
        {
            /**
             * Java serialization id only; it has no effect on the SDD bytes.
             */
            static final long serialVersionUID = 124951231L;
            public Header header = new Header();
            public ScriptInfo scriptInfo = new ScriptInfo();
            /**
             * Selects handle(ExecuteDBFile) on the Receiver.
             */
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                // The four-byte protocol id follows the 0x14 header, exactly as in the other
                // messages.
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // 0xe4fd as a signed short is -6915, the id Request.unmarshal maps to
                // unmarshal_ExecuteDBFile.
                os.writeByte(0xe4);
                os.writeByte(0xfd);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                // An ExecuteFlatFile or ExecuteCode request with the same fields is not equal,
                // because of the class check.
                if (obj instanceof ExecuteDBFile) {
                    ExecuteDBFile other = (ExecuteDBFile)obj;
                    return AcldProtocol.equals(header, other.header) && AcldProtocol.equals(scriptInfo, other.scriptInfo);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (header != null ? header.hashCode() : 0) +
                    (scriptInfo != null ? scriptInfo.hashCode() : 0);
            }

            @Override
            public String toString()
            {
                // Labels the output with the request class, since the field text would match that
                // of the other two requests.
                final StringBuilder sb = new StringBuilder("request ExecuteDBFile {\n");
                sb.append("    Header header = ");
                sb.append(header);
                sb.append(";\n");
                sb.append("    ScriptInfo scriptInfo = ");
                sb.append(scriptInfo);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * Runs the ACL code given in scriptInfo.ACLCode.
         */
        public static class ExecuteCode extends Request
        {
            /**
             * Java serialization id only.
             */
            static final long serialVersionUID = -95249345L;
            public Header header = new Header();
            public ScriptInfo scriptInfo = new ScriptInfo();
            /**
             * Selects handle(ExecuteCode) on the Receiver.
             */
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // 0xf212 as a signed short is -3566, the id that selects unmarshal_ExecuteCode.
                os.writeByte(0xf2);
                os.writeByte(0x12);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                // Equality requires the exact class as well as equal header and scriptInfo.
                if (obj instanceof ExecuteCode) {
                    ExecuteCode other = (ExecuteCode)obj;
                    return AcldProtocol.equals(header, other.header) && AcldProtocol.equals(scriptInfo, other.scriptInfo);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (header != null ? header.hashCode() : 0) +
                    (scriptInfo != null ? scriptInfo.hashCode() : 0);
            }

            @Override
            public String toString()
            {
                // The only difference from the other requests' text is the label on this first
                // line.
                final StringBuilder sb = new StringBuilder("request ExecuteCode {\n");
                sb.append("    Header header = ");
                sb.append(header);
                sb.append(";\n");
                sb.append("    ScriptInfo scriptInfo = ");
                sb.append(scriptInfo);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

    }

    /**
     * Messages that come from the service. Each subclass writes its own message id after the common preamble and
     * reports itself to a Receiver through deliverTo.
     */
    public static abstract class Reply extends AcldProtocol
    {
        /**
         * Java serialization id for the abstract base; each reply class carries its own.
         */
        static final long serialVersionUID = 1L;

        /**
         * Reads one reply: the "SDD" bytes, version 2, an outer struct of three entries, the
         * protocol id, and the message id that selects the body decoder. Any mismatch throws
         * IOException.
         */
        public static AcldProtocol.Reply unmarshal(InputStream inputS) throws IOException
        {
            // Same preamble checks as Request.unmarshal; only the set of message ids differs.
            DataInputStream is = new DataInputStream(inputS);
            // check that the incoming bits represent an SDD message
            byte[] buf = new byte[3];
            is.readFully(buf);
            if (!new String(buf, charSet).equals("SDD")) {
                throw new IOException("invalid SDD message format");
            }
            if (is.readByte() != 2) {
                throw new IOException("invalid SDD version number");
            }
            // determine number of fields in outer struct
            int length = readLength(is, 0x50);
            // Replies share the three-entry outer struct with requests.
            if (length != 3) {
                throw new IOException("invalid start of message for the 'AcldProtocol' protocol");
            }
            // check the protocol id
            int eID = unmarshal_int32(is);
            // A message for another protocol is rejected before the id is read.
            if (eID != PROTOCOL_ID) {
                throw new IOException("unknown protocol");
            }
            // Each case is the signed short form of the two id bytes a reply class writes; for
            // example, KillScriptReply writes 0xc4 0x00, which is 0xc400 or -15360.
            final short cID = unmarshal_int16(is);
            switch (cID) {
            // 0xc400 as a signed short is -15360, the id KillScriptReply.marshal writes.
            case -15360:
                return unmarshal_KillScriptReply(is);
            // 0xaab8 as a signed short is -21832, written by KillAllScriptsReply.
            case -21832:
                return unmarshal_KillAllScriptsReply(is);
            // 0x4d0b is 19723 and needs no sign handling; it is written by KillMyScriptsReply.
            case 19723:
                return unmarshal_KillMyScriptsReply(is);
            // 0x87e3 as a signed short is -30749, written by GetNumScriptsReply.
            case -30749:
                return unmarshal_GetNumScriptsReply(is);
            // 0x61f5 is 25077, written by GetAcldVersionReply.
            case 25077:
                return unmarshal_GetAcldVersionReply(is);
            // 0x7936 is 31030, written by ExecuteScriptImmediateReply.
            case 31030:
                return unmarshal_ExecuteScriptImmediateReply(is);
            // 0xdd41 as a signed short is -8895, written by ExecuteScript.
            case -8895:
                return unmarshal_ExecuteScript(is);
            // 0x662d is 26157, written by CommandHelpReply.
            case 26157:
                return unmarshal_CommandHelpReply(is);
            // 0x4638 is 17976, written by FunctionHelpReply.
            case 17976:
                return unmarshal_FunctionHelpReply(is);
            // A request id arriving here is rejected, just as a reply id is rejected by
            // Request.unmarshal.
            default:
                throw new IOException("invalid message for 'AcldProtocol' protocol");
            }
        }

        /**
         * Reads one reply from the buffer, starting at its position; the position ends just
         * after the message.
         */
        public static AcldProtocol.Reply unmarshal(ByteBuffer buf) throws IOException
        {
            // Wraps the buffer so its position advances as the reply is read.
            return unmarshal(new ByteBufferInputStream(buf));
        }

        /**
         * Writes a one-field body: only the status.
         */
        static void marshal(DataOutputStream os, KillScriptReply value) throws IOException
        {
            // One field makes two entries, a tag and a value, so the count is 2, encoded as 0x51
            // 0x02.
            int length = 0x2;
            writeLength(os, 0x50, length);
            // tag for field status
            os.writeByte(0x12);
            os.writeByte(0x44);
            os.writeByte(0x54);
            // The status goes through writeInt at the smallest width: 0 becomes 0x11 0x00 and -1
            // becomes 0x11 0xff.
            marshal(os, value.status);
        }

        /**
         * Reads the status-only body of KillScriptReply.
         */
        static KillScriptReply unmarshal_KillScriptReply(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            KillScriptReply result = new KillScriptReply();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                // 0x4454 tags the status field in every reply that has one.
                case 0x4454: // 17492
                    mandatoryFields.set(0);
                    // unmarshal_int16 throws if the decoded value falls outside -32768..32767,
                    // even though readInt accepts up to eight bytes.
                    result.status = unmarshal_int16(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            // The single status field is required.
            if (mandatoryFields.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Writes numKilled and then status.
         */
        static void marshal(DataOutputStream os, KillAllScriptsReply value) throws IOException
        {
            int length = 0x4;
            writeLength(os, 0x50, length);
            // tag for field numKilled
            os.writeByte(0x12);
            // The tag 0x0099 is still sent as two bytes after 0x12, which is also what writeInt
            // would choose, since 153 is above 127.
            os.writeByte(0x00);
            os.writeByte(0x99);
            // numKilled is an int32 written at its smallest width, so 0 costs two bytes and a
            // value up to 127 also fits in one byte after the header.
            marshal(os, value.numKilled);
            // tag for field status
            os.writeByte(0x12);
            os.writeByte(0x44);
            os.writeByte(0x54);
            marshal(os, value.status);
        }

        static KillAllScriptsReply unmarshal_KillAllScriptsReply(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            KillAllScriptsReply result = new KillAllScriptsReply();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x0099: // 153
                    mandatoryFields.set(0);
                    // unmarshal_int32 rejects values outside the int range that a five- to
                    // eight-byte encoding could carry.
                    result.numKilled = unmarshal_int32(is);
                    break;

                case 0x4454: // 17492
                    mandatoryFields.set(1);
                    result.status = unmarshal_int16(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            // Both numKilled and status are required.
            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Uses the same tags as KillAllScriptsReply; the reply classes differ only in their
         * message id.
         */
        static void marshal(DataOutputStream os, KillMyScriptsReply value) throws IOException
        {
            int length = 0x4;
            writeLength(os, 0x50, length);
            // tag for field numKilled
            os.writeByte(0x12);
            os.writeByte(0x00);
            os.writeByte(0x99);
            marshal(os, value.numKilled);
            // tag for field status
            os.writeByte(0x12);
            os.writeByte(0x44);
            os.writeByte(0x54);
            marshal(os, value.status);
        }

        static KillMyScriptsReply unmarshal_KillMyScriptsReply(DataInputStream is) throws IOException
        {
            // Same body layout as KillAllScriptsReply, decoded into its own class so that
            // deliverTo picks a different handle overload.
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            KillMyScriptsReply result = new KillMyScriptsReply();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x0099: // 153
                    mandatoryFields.set(0);
                    result.numKilled = unmarshal_int32(is);
                    break;

                case 0x4454: // 17492
                    mandatoryFields.set(1);
                    result.status = unmarshal_int16(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Writes three fields: numScripts, numCancelledScripts and status.
         */
        static void marshal(DataOutputStream os, GetNumScriptsReply value) throws IOException
        {
            // Three fields make six entries, 0x6, encoded as 0x51 0x06.
            int length = 0x6;
            writeLength(os, 0x50, length);
            // tag for field numScripts
            os.writeByte(0x12);
            os.writeByte(0xb4);
            os.writeByte(0x48);
            marshal(os, value.numScripts);
            // tag for field numCancelledScripts
            os.writeByte(0x12);
            os.writeByte(0xf2);
            os.writeByte(0xec);
            marshal(os, value.numCancelledScripts);
            // tag for field status
            os.writeByte(0x12);
            os.writeByte(0x44);
            os.writeByte(0x54);
            marshal(os, value.status);
        }

        /**
         * Reads the three counters in whatever order they arrive.
         */
        static GetNumScriptsReply unmarshal_GetNumScriptsReply(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            GetNumScriptsReply result = new GetNumScriptsReply();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case (short) 0xb448: // -19384
                    mandatoryFields.set(0);
                    result.numScripts = unmarshal_int32(is);
                    break;

                case (short) 0xf2ec: // -3348
                    mandatoryFields.set(1);
                    result.numCancelledScripts = unmarshal_int32(is);
                    break;

                case 0x4454: // 17492
                    mandatoryFields.set(2);
                    result.status = unmarshal_int16(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            // All three fields must be present.
            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Writes the version string and then the status.
         */
        static void marshal(DataOutputStream os, GetAcldVersionReply value) throws IOException
        {
            int length = 0x4;
            writeLength(os, 0x50, length);
            // tag for field version
            os.writeByte(0x12);
            os.writeByte(0x2f);
            os.writeByte(0x10);
            // The version string is encoded in ISO-8859-1, one byte per char.
            marshal(os, value.version);
            // tag for field status
            os.writeByte(0x12);
            os.writeByte(0x44);
            os.writeByte(0x54);
            marshal(os, value.status);
        }

        /**
         * Reads the version body; the string is decoded byte for byte with ISO-8859-1.
         */
        static GetAcldVersionReply unmarshal_GetAcldVersionReply(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            GetAcldVersionReply result = new GetAcldVersionReply();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x2f10: // 12048
                    mandatoryFields.set(0);
                    result.version = unmarshal_string(is);
                    break;

                case 0x4454: // 17492
                    mandatoryFields.set(1);
                    result.status = unmarshal_int16(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Writes the requestor Header back along with a status, using the same 0xb995 tag as the
         * requests.
         */
        static void marshal(DataOutputStream os, ExecuteScriptImmediateReply value) throws IOException
        {
            int length = 0x4;
            writeLength(os, 0x50, length);
            // tag for field header
            os.writeByte(0x12);
            os.writeByte(0xb9);
            os.writeByte(0x95);
            // The nested Header is a full struct with its own count of 4.
            marshal(os, value.header);
            // tag for field status
            os.writeByte(0x12);
            os.writeByte(0x44);
            os.writeByte(0x54);
            marshal(os, value.status);
        }

        /**
         * Reads the header and status; the header is decoded by the same unmarshal_Header the
         * requests use.
         */
        static ExecuteScriptImmediateReply unmarshal_ExecuteScriptImmediateReply(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            ExecuteScriptImmediateReply result = new ExecuteScriptImmediateReply();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case (short) 0xb995: // -18027
                    mandatoryFields.set(0);
                    result.header = unmarshal_Header(is);
                    break;

                case 0x4454: // 17492
                    mandatoryFields.set(1);
                    result.status = unmarshal_int16(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Writes status, then numSuppressedSettings, then the ReturnValue array.
         */
        static void marshal(DataOutputStream os, ExecuteScript value) throws IOException
        {
            // Three fields give six entries, even though one of them is an array with its own
            // element count.
            int length = 0x6;
            writeLength(os, 0x50, length);
            // tag for field status
            os.writeByte(0x12);
            os.writeByte(0x44);
            os.writeByte(0x54);
            marshal(os, value.status);
            // tag for field numSuppressedSettings
            os.writeByte(0x12);
            os.writeByte(0xb6);
            os.writeByte(0xc4);
            marshal(os, value.numSuppressedSettings);
            // tag for field returnValue[]
            os.writeByte(0x12);
            os.writeByte(0x3c);
            os.writeByte(0xe2);
            // The array is written as an element count followed by untagged ReturnValue structs,
            // each with its own entry count of 4.
            marshal(os, value.returnValue);
        }

        /**
         * Reads the body of a finished script run; the array field decodes into a ReturnValue[]
         * sized by its own count.
         */
        static ExecuteScript unmarshal_ExecuteScript(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            ExecuteScript result = new ExecuteScript();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x4454: // 17492
                    mandatoryFields.set(0);
                    result.status = unmarshal_int16(is);
                    break;

                case (short) 0xb6c4: // -18748
                    mandatoryFields.set(1);
                    result.numSuppressedSettings = unmarshal_int32(is);
                    break;

                case 0x3ce2: // 15586
                    mandatoryFields.set(2);
                    // Storage for the array starts at no more than 1024 elements and grows as
                    // structs are read.
                    result.returnValue = unmarshal_ReturnValue_array(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            // All three fields are required; an empty returnValue array still has to appear, as a
            // count of 0.
            if (mandatoryFields.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Writes status and helpStrings; FunctionHelpReply uses the same tags.
         */
        static void marshal(DataOutputStream os, CommandHelpReply value) throws IOException
        {
            int length = 0x4;
            writeLength(os, 0x50, length);
            // tag for field status
            os.writeByte(0x12);
            os.writeByte(0x44);
            os.writeByte(0x54);
            marshal(os, value.status);
            // tag for field helpStrings[]
            os.writeByte(0x12);
            os.writeByte(0x4f);
            os.writeByte(0x04);
            // The help strings go out as a 0x50 count followed by length-prefixed strings.
            marshal(os, value.helpStrings);
        }

        /**
         * Reads status and the help strings.
         */
        static CommandHelpReply unmarshal_CommandHelpReply(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            CommandHelpReply result = new CommandHelpReply();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x4454: // 17492
                    mandatoryFields.set(0);
                    result.status = unmarshal_int16(is);
                    break;

                case 0x4f04: // 20228
                    mandatoryFields.set(1);
                    result.helpStrings = unmarshal_string_array(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            // Both fields are required.
            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * Same layout and tags as CommandHelpReply; only the message id, 0x4638, differs.
         */
        static void marshal(DataOutputStream os, FunctionHelpReply value) throws IOException
        {
            int length = 0x4;
            writeLength(os, 0x50, length);
            // tag for field status
            os.writeByte(0x12);
            os.writeByte(0x44);
            os.writeByte(0x54);
            marshal(os, value.status);
            // tag for field helpStrings[]
            os.writeByte(0x12);
            os.writeByte(0x4f);
            os.writeByte(0x04);
            marshal(os, value.helpStrings);
        }

        /**
         * Reads the same body layout as CommandHelpReply, into a FunctionHelpReply.
         */
        static FunctionHelpReply unmarshal_FunctionHelpReply(DataInputStream is) throws IOException
        {
            int length = readLength(is, 0x50);
            BitSet mandatoryFields = new BitSet();
            FunctionHelpReply result = new FunctionHelpReply();

            for (int i = 0; i < length; i += 2) {
                final short tag = unmarshal_int16(is);
                switch (tag) {
                case 0x4454: // 17492
                    mandatoryFields.set(0);
                    result.status = unmarshal_int16(is);
                    break;

                case 0x4f04: // 20228
                    mandatoryFields.set(1);
                    result.helpStrings = unmarshal_string_array(is);
                    break;

                default:
                    throw new IOException("unknown field in message");
                }
            }

            if (mandatoryFields.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return result;
        }

        /**
         * One handle method per reply type; deliverTo in each subclass picks the overload.
         */
        public interface Receiver
        {
            /**
             * Each reply class calls the overload for its own type through deliverTo.
             */
            void handle(KillScriptReply value);
            void handle(KillAllScriptsReply value);
            void handle(KillMyScriptsReply value);
            void handle(GetNumScriptsReply value);
            void handle(GetAcldVersionReply value);
            void handle(ExecuteScriptImmediateReply value);
            void handle(ExecuteScript value);
            void handle(CommandHelpReply value);
            void handle(FunctionHelpReply value);
        }

        /** Call the appropriate method on {@code v} for this Reply. */
        abstract public void deliverTo(Receiver v);

        /**
         * The body is a one-field struct holding only the status, tagged 0x4454.
         */
        public static class KillScriptReply extends Reply
        {
            static final long serialVersionUID = -957769108L;
            /**
             * The short type matches unmarshal_int16, which rejects wider values.
             */
            public short status = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // The bytes 0xc4 0x00 after 0x12 form the id 0xc400, which Reply.unmarshal reads
                // as -15360.
                os.writeByte(0xc4);
                os.writeByte(0x00);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof KillScriptReply) {
                    KillScriptReply other = (KillScriptReply)obj;
                    // Only the status decides equality.
                    return (status == other.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Short.hashCode returns the value itself, widened to int.
                return
                    Short.hashCode(status);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply KillScriptReply {\n");
                sb.append("    int16 status = ");
                sb.append(status);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * The body carries a count of killed scripts and a status.
         */
        public static class KillAllScriptsReply extends Reply
        {
            static final long serialVersionUID = 1203483437L;
            public int numKilled = 0;
            public short status = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // 0xaab8 decodes to -21832, the case for unmarshal_KillAllScriptsReply.
                os.writeByte(0xaa);
                os.writeByte(0xb8);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof KillAllScriptsReply) {
                    KillAllScriptsReply other = (KillAllScriptsReply)obj;
                    // Both fields must match; a KillMyScriptsReply with the same values is not
                    // equal, because of the class check.
                    return (numKilled == other.numKilled) && (status == other.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Integer.hashCode(numKilled) +
                    Short.hashCode(status);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply KillAllScriptsReply {\n");
                sb.append("    int32 numKilled = ");
                sb.append(numKilled);
                sb.append(";\n");
                sb.append("    int16 status = ");
                sb.append(status);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * Same fields as KillAllScriptsReply, a separate class so that each gets its own handle
         * overload.
         */
        public static class KillMyScriptsReply extends Reply
        {
            static final long serialVersionUID = 1658493825L;
            public int numKilled = 0;
            public short status = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // 0x4d0b decodes to 19723, the case for unmarshal_KillMyScriptsReply.
                os.writeByte(0x4d);
                os.writeByte(0x0b);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof KillMyScriptsReply) {
                    KillMyScriptsReply other = (KillMyScriptsReply)obj;
                    return (numKilled == other.numKilled) && (status == other.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Integer.hashCode(numKilled) +
                    Short.hashCode(status);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply KillMyScriptsReply {\n");
                sb.append("    int32 numKilled = ");
                sb.append(numKilled);
                sb.append(";\n");
                sb.append("    int16 status = ");
                sb.append(status);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * Carries two int32 counts and a status.
         */
        public static class GetNumScriptsReply extends Reply
        {
            static final long serialVersionUID = -1535082861L;
            public int numScripts = 0;
            public int numCancelledScripts = 0;
            public short status = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // 0x87e3 decodes to -30749, the case for unmarshal_GetNumScriptsReply.
                os.writeByte(0x87);
                os.writeByte(0xe3);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof GetNumScriptsReply) {
                    GetNumScriptsReply other = (GetNumScriptsReply)obj;
                    return (numScripts == other.numScripts) && (numCancelledScripts == other.numCancelledScripts) && (status == other.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Summing the field hashes means swapped values of numScripts and
                // numCancelledScripts hash the same; equals still tells them apart.
                return
                    Integer.hashCode(numScripts) +
                    Integer.hashCode(numCancelledScripts) +
                    Short.hashCode(status);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply GetNumScriptsReply {\n");
                sb.append("    int32 numScripts = ");
                sb.append(numScripts);
                sb.append(";\n");
                sb.append("    int32 numCancelledScripts = ");
                sb.append(numCancelledScripts);
                sb.append(";\n");
                sb.append("    int16 status = ");
                sb.append(status);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * Carries the daemon's version text and a status.
         */
        public static class GetAcldVersionReply extends Reply
        {
            static final long serialVersionUID = 204769575L;
            /**
             * Starts empty and is replaced on decode; non-ISO-8859-1 chars set here would not
             * survive encoding unchanged.
             */
            public String version = "";
            public short status = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // 0x61f5 decodes to 25077, the case for unmarshal_GetAcldVersionReply.
                os.writeByte(0x61);
                os.writeByte(0xf5);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof GetAcldVersionReply) {
                    GetAcldVersionReply other = (GetAcldVersionReply)obj;
                    return AcldProtocol.equals(version, other.version) && (status == other.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (version != null ? version.hashCode() : 0) +
                    Short.hashCode(status);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply GetAcldVersionReply {\n");
                sb.append("    string version = ");
                if (version != null) {
                    sb.append('\"');
                }
                sb.append(version);
                if (version != null) {
                    sb.append('\"');
                }
                sb.append(";\n");
                sb.append("    int16 status = ");
                sb.append(status);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * Sent at once when the request asked for an immediate reply, before the script ends.
         */
        public static class ExecuteScriptImmediateReply extends Reply
        {
            static final long serialVersionUID = 1125950086L;
            /**
             * Starts as a fresh Header; the decoder replaces it with the one read from the stream.
             */
            public Header header = new Header();
            public short status = 0;
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // 0x7936 decodes to 31030, the case for unmarshal_ExecuteScriptImmediateReply.
                os.writeByte(0x79);
                os.writeByte(0x36);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof ExecuteScriptImmediateReply) {
                    ExecuteScriptImmediateReply other = (ExecuteScriptImmediateReply)obj;
                    // Compares the nested Header through its own equals, so both the requestor
                    // name and node must match.
                    return AcldProtocol.equals(header, other.header) && (status == other.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    (header != null ? header.hashCode() : 0) +
                    Short.hashCode(status);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply ExecuteScriptImmediateReply {\n");
                sb.append("    Header header = ");
                sb.append(header);
                sb.append(";\n");
                sb.append("    int16 status = ");
                sb.append(status);
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * The result of a script run: its status, the number of settings it suppressed and the returned symbols.
         */
        public static class ExecuteScript extends Reply
        {
            static final long serialVersionUID = -1717408054L;
            public short status = 0;
            public int numSuppressedSettings = 0;
            /**
             * Starts as an empty array, which encodes as the count 0x51 0x00.
             */
            public ReturnValue[] returnValue = new ReturnValue[0];
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // 0xdd41 decodes to -8895, the case for unmarshal_ExecuteScript.
                os.writeByte(0xdd);
                os.writeByte(0x41);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof ExecuteScript) {
                    ExecuteScript other = (ExecuteScript)obj;
                    // The ReturnValue arrays are compared element by element with
                    // ReturnValue.equals.
                    return (status == other.status) && (numSuppressedSettings == other.numSuppressedSettings) && AcldProtocol.equals(returnValue, other.returnValue);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Short.hashCode(status) +
                    Integer.hashCode(numSuppressedSettings) +
                    Arrays.hashCode(returnValue);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply ExecuteScript {\n");
                sb.append("    int16 status = ");
                sb.append(status);
                sb.append(";\n");
                sb.append("    int32 numSuppressedSettings = ");
                sb.append(numSuppressedSettings);
                sb.append(";\n");
                sb.append("    ReturnValue returnValue[] = ");
                // Each element prints with its own multi-line struct text inside the brackets.
                sb.append(returnValue != null ? Arrays.toString(returnValue) : "null");
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * Carries a status and a list of help lines.
         */
        public static class CommandHelpReply extends Reply
        {
            static final long serialVersionUID = -1918405529L;
            public short status = 0;
            public String[] helpStrings = new String[0];
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // 0x662d decodes to 26157, the case for unmarshal_CommandHelpReply.
                os.writeByte(0x66);
                os.writeByte(0x2d);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof CommandHelpReply) {
                    CommandHelpReply other = (CommandHelpReply)obj;
                    return (status == other.status) && AcldProtocol.equals(helpStrings, other.helpStrings);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Short.hashCode(status) +
                    Arrays.hashCode(helpStrings);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply CommandHelpReply {\n");
                sb.append("    int16 status = ");
                sb.append(status);
                sb.append(";\n");
                sb.append("    string helpStrings[] = ");
                sb.append(helpStrings != null ? Arrays.toString(helpStrings) : "null");
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * Same fields as CommandHelpReply, a separate class so that each gets its own handle
         * overload.
         */
        public static class FunctionHelpReply extends Reply
        {
            static final long serialVersionUID = 1563030005L;
            public short status = 0;
            public String[] helpStrings = new String[0];
            public void deliverTo(Receiver v) { v.handle(this); }

            /**
             * The preamble: a three-entry struct header, the protocol id as a four-byte int32 and
             * this message's id as a two-byte int16, then the body.
             */
            @Override
            void marshal(DataOutputStream os) throws IOException
            {
                os.writeByte(0x51);
                os.writeByte(0x03);
                os.writeByte(0x14);
                os.writeInt(PROTOCOL_ID);
                os.writeByte(0x12);
                // 0x4638 decodes to 17976, the case for unmarshal_FunctionHelpReply.
                os.writeByte(0x46);
                os.writeByte(0x38);
                marshal(os, this);
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj instanceof FunctionHelpReply) {
                    FunctionHelpReply other = (FunctionHelpReply)obj;
                    return (status == other.status) && AcldProtocol.equals(helpStrings, other.helpStrings);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return
                    Short.hashCode(status) +
                    Arrays.hashCode(helpStrings);
            }

            @Override
            public String toString()
            {
                final StringBuilder sb = new StringBuilder("reply FunctionHelpReply {\n");
                sb.append("    int16 status = ");
                sb.append(status);
                sb.append(";\n");
                sb.append("    string helpStrings[] = ");
                sb.append(helpStrings != null ? Arrays.toString(helpStrings) : "null");
                sb.append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

    }


    /**
     * Writes a signed integer as one header byte followed by the fewest big-endian bytes that hold
     * it in two's complement. The high nibble of the header is the type tag and the low nibble is
     * the byte count, from 1 to 8.
     */
    static final void writeInt(DataOutputStream os, int tag, long bits) throws IOException
    {
        // Keeps only the high nibble so the byte count can sit below it; a tag of 0x51 would still
        // be written as 0x50.
        tag &= 0xf0;
        // Starts at the widest form and shrinks one byte at a time while the value still fits in
        // one byte fewer.
        int bytes = 8;
        while (bytes > 1) {
            // low and high bound the range of bytes-1 bytes: with bytes at 2 that is -128..127, so
            // 300 breaks out with bytes at 2, while 5 goes on to bytes 1.
            final long low = -(1L << (8 * (bytes - 1) - 1));
            final long high = (1L << (8 * (bytes - 1) - 1)) - 1;
            if (bits < low || bits > high) {
                break;
            }
            --bytes;
        }
        // Header byte: for 300 this is 0x10 + 2 = 0x12.
        os.writeByte(tag + bytes);
        for (int i = bytes - 1; i >= 0; --i) {
            // Writes the bytes from high to low; the int cast keeps the low eight bits, so 300
            // gives 0x01 then 0x2c.
            os.writeByte((int)(bits >> (8 * i)));
        }
    }

    /**
     * Reverses writeInt. The high nibble of the header must equal the tag's high nibble, and the
     * low nibble must be 1 to 8.
     */
    static final long readInt(DataInputStream is, int tag) throws IOException
    {
        // The low nibble gives the byte count, so 0x12 means two value bytes follow.
        byte h = is.readByte();
        int bytes = h & 0xf;
        tag &= 0xf0;
        // Both the type nibble and the count are checked before any value byte is read, so a
        // mismatched header consumes only itself.
        if ((h & 0xf0) == tag && bytes > 0x0 && bytes <= 0x8) {
            // The first byte is read signed, so its sign extends through the long; later bytes are
            // masked to 0..255 before being shifted in. 0x12 0xff 0x38 gives -1, then (-1 << 8) +
            // 0x38 = -200.
            long bits = is.readByte();
            for (int i = 1; i < bytes; ++i) {
                bits = (bits << 8) + (is.readByte() & 0xff);
            }
            return bits;
        } else {
            throw new IOException("invalid integer for protocol");
        }
    }

    /**
     * Reads a length or element count, which must lie in 0..Integer.MAX_VALUE.
     */
    static final int readLength(DataInputStream is, int tag) throws IOException
    {
        // Lengths share readInt's format, so a count of 300 arrives as 0x52 0x01 0x2c under tag
        // 0x50.
        long length = readInt(is, tag);
        // Negative values and values above Integer.MAX_VALUE, possible with five to eight bytes,
        // throw IOException rather than being truncated by the int cast.
        if (length >= 0x0L && length <= 0x7fffffffL) {
            return (int)length;
        } else {
            throw new IOException("invalid length value for protocol");
        }
    }

    /**
     * Caps the first allocation for a count read from a stream at 0x400 elements, so a large
     * declared count reserves no memory before its data has arrived.
     */
    private static int initialSize(int count)
    {
        // A count of 0 gives a zero-length array; any count above 1024 starts at 1024.
        return Math.min(count, 0x400);
    }

    private static int grownSize(int size, int count)
    {
        // Doubles size, but never beyond count. The long arithmetic keeps 2 * size from
        // overflowing int; with size 2^30 and count Integer.MAX_VALUE, the result is 2^31 as a
        // long, capped to count.
        return (int)Math.min((long)count, 2L * size);
    }

    static void writeLength(DataOutputStream os, int tag, int length) throws IOException
    {
        // Rejects negative lengths; zero and positive values go through writeInt with the given
        // tag.
        if (length >= 0) {
            writeInt(os, tag, length);
        } else {
            throw new IOException("invalid length value for protocol");
        }
    }

    static void marshal(DataOutputStream os, boolean value) throws IOException
    {
        // The two values share the tag nibble 0x70, with low nibble 0 or 1, and have no value
        // bytes.
        os.writeByte(value ? 0x71 : 0x70);
    }

    static void marshal(DataOutputStream os, short value) throws IOException
    {
        // short, int and long share tag 0x10, so one wire form covers all three; each decoder
        // enforces its own range.
        writeInt(os, 0x10, value);
    }

    static void marshal(DataOutputStream os, int value) throws IOException
    {
        writeInt(os, 0x10, value);
    }

    static void marshal(DataOutputStream os, long value) throws IOException
    {
        writeInt(os, 0x10, value);
    }

    /**
     * A double always takes nine bytes: the header 0x28 and the IEEE 754 bits, big-endian.
     */
    static void marshal(DataOutputStream os, double value) throws IOException
    {
        // No width reduction here, unlike integers; unmarshal_double expects exactly 0x28.
        os.writeByte(0x28);
        os.writeLong(Double.doubleToLongBits(value));
    }

    static void marshal(DataOutputStream os, byte[] array) throws IOException // packed byte array
    {
        // Binary arrays use tag 0x30, then the raw bytes with no per-byte header.
        writeLength(os, 0x30, array.length);
        os.write(array);
    }

    static void marshal(DataOutputStream os, String value) throws IOException
    {
        // Charset.encode replaces chars outside ISO-8859-1 instead of failing, so such text does
        // not come back unchanged.
        ByteBuffer b = charSet.encode(value);
        // The length is in bytes, which for this charset equals the number of chars.
        int length = b.remaining();
        writeLength(os, 0x40, length);
        byte[] array = new byte[length];
        b.get(array);
        os.write(array);
    }

    static boolean unmarshal_bool(DataInputStream is) throws IOException
    {
        // One byte decides the value; anything but 0x70 or 0x71 is an error.
        byte b = is.readByte();
        if (b == 0x70) {
            return false;
        } else if (b == 0x71) {
            return true;
        } else {
            throw new IOException("invalid bool value in message");
        }
    }

    static short unmarshal_int16(DataInputStream is) throws IOException
    {
        // readInt accepts up to eight bytes, so the range is checked here before the cast to
        // short.
        long value = readInt(is, 0x10);
        if (value >= -0x8000L && value <= 0x7fffL) {
            return (short)value;
        } else {
            throw new IOException("int16 value out of range");
        }
    }

    static int unmarshal_int32(DataInputStream is) throws IOException
    {
        long value = readInt(is, 0x10);
        // 0xffffffff80000000L is Integer.MIN_VALUE as a long, so this accepts exactly the int
        // range.
        if (value >= 0xffffffff80000000L && value <= 0x7fffffffL) {
            return (int)value;
        } else {
            throw new IOException("int32 value out of range");
        }
    }

    static long unmarshal_int64(DataInputStream is) throws IOException
    {
        // No range check is needed, since readInt reads at most eight bytes, which always fit in a
        // long.
        return readInt(is, 0x10);
    }

    static double unmarshal_double(DataInputStream is) throws IOException
    {
        // The header must be exactly 0x28, as written by marshal(DataOutputStream, double);
        // readLong then reads eight big-endian bytes.
        if (is.readByte() == 0x28) {
            return Double.longBitsToDouble(is.readLong());
        } else {
            throw new IOException("expecting tag for double");
        }
    }

    static byte[] unmarshal_binary(DataInputStream is) throws IOException // packed byte array
    {
        // Binary lengths carry tag 0x30, not the 0x40 used for strings.
        int length = readLength(is, 0x30);
        byte[] array = new byte[initialSize(length)];
        int count = 0;
        while (count < length) {
            if (count == array.length) {
                array = Arrays.copyOf(array, grownSize(count, length));
            }
            // read may return fewer bytes than asked for, so the loop keeps filling until count
            // reaches the declared length.
            int bytes = is.read(array, count, array.length - count);
            // A stream that ends before the declared length fails with IOException rather than
            // yielding a short array.
            if (bytes == -1) {
                throw new IOException("invalid binary length in message");
            }
            count += bytes;
        }
        return array;
    }

    static String unmarshal_string(DataInputStream is) throws IOException
    {
        // The byte length carries tag 0x40; a count of 0 skips the loop and decodes to an empty
        // string.
        int bytes = readLength(is, 0x40);
        byte[] buf = new byte[initialSize(bytes)];
        int count = 0;
        while (count < bytes) {
            if (count == buf.length) {
                buf = Arrays.copyOf(buf, grownSize(count, bytes));
            }
            // Reads as many bytes as have arrived, up to the current array size; the array grows
            // as the string arrives.
            int read = is.read(buf, count, buf.length - count);
            if (read == -1) {
                // An early end of stream throws EOFException, an IOException, so callers see it
                // like any other decoding error.
                throw new EOFException();
            }
            count += read;
        }
        // ISO-8859-1 maps every byte to a char, so decoding cannot fail; each byte becomes the
        // char with the same code.
        return charSet.decode(ByteBuffer.wrap(buf)).toString();
    }

    /**
     * Null-tolerant equality. Two nulls are equal, a null and a non-null are not.
     */
    static boolean equals(Object a, Object b)
    {
        // When a is non-null the result is a.equals(b), so a's equals decides how a null b is
        // treated.
        return (a == null && b == null) ? true : a != null ? a.equals(b) : false;
    }

    static boolean equals(byte[] a, byte[] b)
    {
        // Arrays.equals treats two null arrays as equal and otherwise compares length and every
        // byte.
        return Arrays.equals(a, b);
    }

    static boolean equals(Object[] a, Object[] b)
    {
        // Elements are compared with their own equals, so arrays of ReturnValue or String compare
        // by content.
        return Arrays.equals(a, b);
    }

    /**
     * Reads a ByteBuffer as a stream, from its position on, moving the position as bytes are read.
     */
    private static final class ByteBufferInputStream extends InputStream
    {
        private final ByteBuffer buf;

        ByteBufferInputStream(ByteBuffer buf)
        {
            // The buffer is not copied; reads move the caller's buffer position.
            this.buf = buf;
        }

        @Override
        public int read()
        {
            // The mask turns a byte of 0xff into 255, so it is not mistaken for the end-of-stream
            // value -1.
            return buf.hasRemaining() ? (buf.get() & 0xff) : -1;
        }

        @Override
        public int read(byte[] b, int off, int len)
        {
            // A zero-length request returns 0 even at the end of the buffer, as the InputStream
            // contract requires.
            if (len == 0) {
                return 0;
            }
            // An empty buffer reports end of stream, which unmarshal_string turns into
            // EOFException and readFully into EOFException as well.
            if (!buf.hasRemaining()) {
                return -1;
            }
            // Copies no more than remains, so a short buffer gives a short read and the decoders'
            // loops ask again, then see -1.
            len = Math.min(len, buf.remaining());
            buf.get(b, off, len);
            return len;
        }
    }
}
