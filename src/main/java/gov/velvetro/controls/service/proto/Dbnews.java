/*
 * Encodes and decodes the Dbnews Report message and its Header, SessionHeader and Info structs in
 * a tagged binary format. There are two parallel code paths, one for
 * DataOutputStream/DataInputStream and one for ByteBuffer, and they are meant to produce and
 * accept the same bytes. Writing starts at a public marshal, which emits the SDD magic and version
 * byte, then goes through the message's own prefix and field writers down to writeInt, which picks
 * the shortest signed width behind a tag byte. Reading runs the other way: Request.unmarshal
 * checks the envelope and message id, then each unmarshal_X reads an entry count (two entries per
 * field), dispatches on int16 field ids, and rejects unknown ids or missing fields. The only
 * shared state is the ISO-8859-1 charset used for strings; readers consume the caller's stream or
 * advance the caller's buffer position.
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
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;

// Dbnews protocol

@SuppressWarnings("serial")
public abstract class Dbnews implements Serializable {

    // **************************************************************************************
    // *********************************** Dbnews REQUESTS ************************************
    // **************************************************************************************

    public static abstract class Request extends Dbnews
    {
        /**
         * Callback target for deliverTo. Its handle method receives a decoded Report, so code
         * holding a plain Request reaches the typed handler without casting or instanceof checks.
         */
        public interface Receiver {
            public void handle(Request.Report arg);
        }

        /**
         * Each concrete request passes itself to the Receiver method that matches its own type;
         * Report calls handle(this).
         */
        public abstract void deliverTo(Receiver receiver);

        /**
         * The only message Request.unmarshal recognises, under message id 32181. All three fields
         * are required on the wire, so decoding fails unless hdr, shdr and info each appear at
         * least once.
         */
        public static class Report extends Request
        {
            /**
             * Java serialization compares this value when deserializing, so changing it stops
             * previously serialized Report objects from loading.
             */
            static final long serialVersionUID = -1383308194L;

            /**
             * Starts as a fresh Header so a new Report can be marshalled without setting it. The
             * marshal code reads header.version directly and would throw on null.
             */
            public Header hdr = new Header();                // header of request
            /**
             * Starts as a fresh SessionHeader for the same reason as hdr; its display_name also
             * has a non-null default, because the string marshal encodes it unconditionally.
             */
            public SessionHeader shdr = new SessionHeader();    // session header
            /**
             * Empty by default, which marshals as a zero-length array (81 then 0). The array
             * marshal reads info.length, so null must not be stored here.
             */
            public Info[] info = new Info[0];                // info to report

            @Override
            public void deliverTo (Receiver receiver) {
                receiver.handle (this);
            }

            @Override
            void marshal(DataOutputStream stream) throws IOException {
                // These ten bytes must match, in order, what Request.unmarshal checks after the
                // SDD header. They are a tag-80 length of 3, then 20 plus four bytes that readInt
                // turns into the int32 protocol number, then 18, 125, 181, which decodes as the
                // int16 message id 32181. Request.marshal then appends the report body.
                stream.writeByte(81); stream.writeByte(3); stream.writeByte(20); stream.writeByte(238); stream.writeByte(29); stream.writeByte(95); stream.writeByte(193); stream.writeByte(18); stream.writeByte(125); stream.writeByte(181);
                Request.marshal(stream, this);
            }
            @Override
            void _marshal(ByteBuffer buffer) throws IOException {
                // Same ten bytes as the stream version. ByteBuffer writes are big-endian by
                // default, as DataOutputStream's are, so both paths stay byte-identical unless the
                // caller has changed the buffer's byte order.
                buffer.put((byte) 81); buffer.put((byte) 3); buffer.put((byte) 20); buffer.put((byte) 238); buffer.put((byte) 29); buffer.put((byte) 95); buffer.put((byte) 193); buffer.put((byte) 18); buffer.put((byte) 125); buffer.put((byte) 181);
                Request.marshal (buffer, this);
            }

            @Override
            public boolean equals(Object o) {
                // hdr and shdr are compared through the null-tolerant Dbnews.equals, and info
                // element by element with Arrays.equals. Two Reports holding equal but distinct
                // Info objects are therefore equal.
                if (!(o instanceof Report))
                    return false;
                Report that = (Report) o;
                return Dbnews.equals(this.hdr, that.hdr) && Dbnews.equals(this.shdr, that.shdr) && Arrays.equals(this.info, that.info);
            }

            @Override
            public int hashCode() {
                // Sums the parts' hashes. This stays consistent with equals because equal parts
                // give equal hashes, and Arrays.hashCode hashes each element through
                // Info.hashCode.
                return hdr.hashCode() + shdr.hashCode()
                        + Arrays.hashCode(info);
            }

            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder("request Report {\n");
                builder.append("    Header hdr = "); builder.append(hdr); builder.append(";\n");
                builder.append("    SessionHeader shdr = "); builder.append(shdr); builder.append(";\n");
                // Only the number of info entries is printed, not their contents, so a long array
                // keeps the text short.
                builder.append("    Info info[] = "); if (info != null) { builder.append("Info["); builder.append(info.length); builder.append("];\n"); } else { builder.append("null;\n"); }
                builder.append("}\n");
                return builder.toString();
            }
        }

        /**
         * Writes the report body: a tag-80 entry count, then each field as a three-byte int16 id
         * followed by that struct's own encoding. The ids must match the cases in
         * unmarshal_Report. For example, 18, 203, 199 reads back through readInt as -13369, the
         * case for hdr.
         */
        static void marshal(ByteBuffer buffer, Report report) throws IOException
        {
            buffer.put((byte) 81);
            // 6 is three fields times two entries (id and value). unmarshal_Report steps its
            // counter by 2 per field, so adding a fourth field means raising this to 8.
            buffer.put((byte) 6);
            buffer.put((byte) 18);
            buffer.put((byte) 203);
            buffer.put((byte) 199);
            Dbnews.marshal (buffer, report.hdr);		// report.hdr : Header 
            buffer.put((byte) 18);
            buffer.put((byte) 232);
            buffer.put((byte) 229);
            Dbnews.marshal (buffer, report.shdr);		// report.shdr : SessionHeader 
            buffer.put((byte) 18);
            buffer.put((byte) 182);
            buffer.put((byte) 185);
            // The array writes its own element count before its elements, and the reader's -18759
            // case reads that count as a separate length.
            Dbnews.marshal (buffer, report.info);		// report.info : Info 
        }

        /**
         * Byte-for-byte the same as the ByteBuffer version. The two must change together, since a
         * message written by either path may be read by either.
         */
        static void marshal (DataOutputStream stream, Report report) throws IOException
        {
            stream.writeByte(81);
            stream.writeByte(6);
            stream.writeByte(18);
            stream.writeByte(203);
            stream.writeByte(199);
            Dbnews.marshal (stream, report.hdr);		// report.hdr : Header 
            stream.writeByte(18);
            stream.writeByte(232);
            stream.writeByte(229);
            Dbnews.marshal (stream, report.shdr);		// report.shdr : SessionHeader 
            stream.writeByte(18);
            stream.writeByte(182);
            stream.writeByte(185);
            Dbnews.marshal (stream, report.info);		// report.info : Info 
        }


        /**
         * Reads the tag-80 entry count, then loops reading an int16 field id and the matching
         * value, stepping by 2 per field. With a count of 6 the loop runs at i = 0, 2 and 4, so it
         * reads three fields. Fields may arrive in any order. A repeated id overwrites the earlier
         * value and sets the same bit again.
         */
        static Report unmarshal_Report(DataInputStream stream) throws IOException
        {
            int length = Dbnews.readLength (stream, 80);
            if (length < 0)
                throw new IOException ("invalid array size");
            // One bit per required field: 0 for hdr, 1 for shdr, 2 for info.
            BitSet req_fields = new BitSet (3);
            // The record starts with its defaults, and each field read replaces one of them.
            Report record = new Report();
            for (int i = 0; i < length; i += 2)
            {
                // Any id not listed below throws at once, so a message with an extra field cannot
                // be read by this decoder.
                switch (Dbnews.unmarshal_int16(stream))
                {
                    case -13369 :
                    {	// report.hdr : Header 
                        req_fields.set(0);
                        record.hdr = Dbnews.unmarshal_Header(stream);
                        break;
                    }
                    case -5915 :
                    {	// report.shdr : SessionHeader 
                        req_fields.set(1);
                        record.shdr = Dbnews.unmarshal_SessionHeader(stream);
                        break;
                    }
                    case -18759 :
                    {	// report.info : Info 
                        req_fields.set(2);
                        {
                            int n_Info = readLength (stream, 80);
                            if (n_Info < 0)
                                throw new IOException ("invalid array size");
                            // The list grows as elements decode instead of reserving n_Info slots
                            // up front. A huge count read from the wire therefore fails at end of
                            // stream rather than by allocating a huge array first.
                            ArrayList<Info> infoList = new ArrayList<Info>();
                            for (int k_Info = 0; k_Info < n_Info; k_Info++)
                            {
                                infoList.add(Dbnews.unmarshal_Info(stream));
                            }
                            // toArray with an exactly sized array returns that array filled, so
                            // info never carries spare null slots.
                            record.info = infoList.toArray(new Info[infoList.size()]);
                        }
                        break;
                    }
                    default:
                        throw new IOException ("unknown field in message");
                }
            }
            // Counts distinct fields seen. If the count is 6 but hdr appears twice and info never
            // does, only two bits are set and this throws.
            if (req_fields.cardinality() != 3)
                throw new IOException ("missing required field(s)");
            return record;
        }

        /**
         * Validates the envelope in a fixed order before decoding the body: the three bytes SDD,
         * version byte 2, a tag-80 length of exactly 3, the int32 protocol number and the int16
         * message id. Each check throws IOException on mismatch and leaves the stream partly
         * consumed.
         */
        public static Request unmarshal (InputStream input_stream) throws IOException
        {
            // DataInputStream adds no read-ahead of its own, and every later read asks for exactly
            // the bytes it needs. Nothing past the end of this message is taken from input_stream.
            DataInputStream stream = new DataInputStream (input_stream);
            byte[] SDD_id = new byte[3];
            if (stream.read(SDD_id) != SDD_id.length)
                throw new IOException ("invalid SDD message format");
            if (!(new String(SDD_id)).equals("SDD"))
                throw new IOException ("invalid SDD message format");
            byte version = stream.readByte();
            if (version != 0x02)
                throw new IOException ("invalid SDD version number");
            // Must be 3, matching the 81, 3 that Report's marshal writes first.
            int clt_length = Dbnews.readLength (stream, 80);
            if (clt_length != 3)
                throw new IOException ("invalid start of message for the 'Dbnews' protocol");
            // Compared with the int32 that Report's marshal writes as 20 followed by four bytes.
            // Any other protocol number is rejected here, before any field is read.
            int version_num = Dbnews.unmarshal_int32(stream);
            if (version_num != -300064831)
                throw new IOException ("unknown protocol");
            // message id
            switch (Dbnews.unmarshal_int16(stream))
            {
                // 32181 is the int16 that Report's marshal writes as 18, 125, 181.
                case 32181:	// Report
                    return unmarshal_Report(stream);
                default:
                    throw new IOException ("invalid message for 'Dbnews' protocol");
            }
        }

        /**
         * Runs the same checks as the stream version. It reads from the buffer's current position
         * and advances it. If too few bytes remain, ByteBuffer.get throws the unchecked
         * BufferUnderflowException rather than IOException.
         */
        public static Request unmarshal (ByteBuffer buffer) throws IOException
        {
            byte[] SDD_id = new byte[3];
            buffer.get(SDD_id);
            if (!(new String(SDD_id)).equals("SDD"))
                throw new IOException ("invalid SDD message format");
            byte version = buffer.get();
            if (version != 0x02)
                throw new IOException ("invalid SDD version number");
            int clt_length = Dbnews.readLength (buffer, 80);
            if (clt_length != 3)
                throw new IOException ("invalid start of message for the 'Dbnews' protocol");
            int version_num = Dbnews.unmarshal_int32(buffer);
            if (version_num != -300064831)
                throw new IOException ("unknown protocol");
            // message id
            switch (Dbnews.unmarshal_int16(buffer))
            {
                case 32181:	// Report
                    return unmarshal_Report(buffer);
                default:
                    throw new IOException ("invalid message for 'Dbnews' protocol");
            }
        }

        /**
         * Mirrors the stream version, except that the info array is allocated from its count after
         * the count has been checked against the bytes left.
         */
        static Report unmarshal_Report(ByteBuffer buffer) throws IOException
        {
            int length = Dbnews.readLength (buffer, 80);
            if (length < 0)
                throw new IOException ("invalid array size");
            BitSet req_fields = new BitSet (3);
            Report record = new Report();
            for (int i = 0; i < length; i += 2)
            {
                switch (Dbnews.unmarshal_int16(buffer))
                {
                    case -13369 :
                    {	// report.hdr : Header 
                        req_fields.set(0);
                        record.hdr = Dbnews.unmarshal_Header(buffer);
                        break;
                    }
                    case -5915 :
                    {	// report.shdr : SessionHeader 
                        req_fields.set(1);
                        record.shdr = Dbnews.unmarshal_SessionHeader(buffer);
                        break;
                    }
                    case -18759 :
                    {	// report.info : Info 
                        req_fields.set(2);
                        {
                            int n_Info = readLength (buffer, 80);
                            if (n_Info < 0)
                                throw new IOException ("invalid array size");
                            // Every Info needs at least one byte on the wire, so a count larger
                            // than the remaining bytes cannot be satisfied. Checking it first
                            // stops a large count from allocating an oversized array. The
                            // exception matches what running out of buffer bytes would throw
                            // anyway.
                            if (n_Info > buffer.remaining())
                                throw new BufferUnderflowException();
                            record.info = new Info[n_Info];
                            for (int k_Info = 0; k_Info < n_Info; k_Info++)
                            {
                                record.info[k_Info] = Dbnews.unmarshal_Info(buffer);
                            }
                        }
                        break;
                    }
                    default:
                        throw new IOException ("unknown field in message");
                }
            }
            if (req_fields.cardinality() != 3)
                throw new IOException ("missing required field(s)");
            return record;
        }

    }

    // **************************************************************************************
    // ************************** STRUCTS for Dbnews **************************************
    // **************************************************************************************

    public static class Header implements Serializable
    {
        /**
         * Carried as a tag-16 integer under field id 12048. On read it is rejected if it falls
         * outside the short range.
         */
        public short version = 0;
        /**
         * Carried under field id 29470, with the same encoding and range check as version.
         */
        public short sequence = 0;

        @Override
        public boolean equals(Object o)
        {
            if (! (o instanceof Header))
                return false;
            Header that = (Header) o;
            // Both fields are compared by value. A Header has no reference fields, so there is
            // nothing null to handle.
            return this.version == that.version && this.sequence == that.sequence;
        }

        @Override
        public int hashCode() { return version + sequence; }

        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder ("struct Header {\n");
            builder.append("    int16 version = "); builder.append((int) version); builder.append(";\n");
            builder.append("    int16 sequence = "); builder.append((int) sequence); builder.append(";\n");
            builder.append("}\n");
            return builder.toString();
        }

        /**
         * Writes only the struct encoding, with no SDD header, through a new DataOutputStream
         * wrapper around the given stream.
         */
        public void marshal (OutputStream stream) throws IOException
        {
            Dbnews.marshal (new DataOutputStream(stream), this);
        }

        /**
         * Writes the same bytes at the buffer's position; a buffer with too little room throws
         * BufferOverflowException partway through.
         */
        public void marshal(ByteBuffer buffer) throws IOException
        {
            Dbnews.marshal (buffer, this);
        }

        static final long serialVersionUID = 140351179L;
    }

    // **************************************************************************************

    public static class SessionHeader implements Serializable
    {
        /**
         * Carried under field id 2137 as a variable-width integer; on read it is rejected if it
         * falls outside the int range.
         */
        public int console_user_id = 0;
        /**
         * Sent as ISO-8859-1 bytes behind a tag-64 length, so characters outside that charset do
         * not survive a round trip.
         */
        public String display_name = "";

        @Override
        public boolean equals(Object o)
        {
            if (! (o instanceof SessionHeader))
                return false;
            SessionHeader that = (SessionHeader) o;
            // The name goes through the null-tolerant Dbnews.equals, so two SessionHeaders with
            // null names compare equal.
            return this.console_user_id == that.console_user_id && Dbnews.equals(this.display_name, that.display_name);
        }

        @Override
        public int hashCode() { return console_user_id + display_name.hashCode(); }

        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder ("struct SessionHeader {\n");
            builder.append("    int32 console_user_id = "); builder.append(console_user_id); builder.append(";\n");
            // A null name prints as the bare word null without quotes, which tells it apart from a
            // string holding those letters.
            builder.append("    string display_name = "); if (display_name != null) builder.append('"'); builder.append(display_name); if (display_name != null) builder.append('"'); builder.append(";\n");
            builder.append("}\n");
            return builder.toString();
        }

        public void marshal (OutputStream stream) throws IOException
        {
            Dbnews.marshal (new DataOutputStream(stream), this);
        }

        public void marshal(ByteBuffer buffer) throws IOException
        {
            Dbnews.marshal (buffer, this);
        }

        static final long serialVersionUID = -2564218275L;
    }

    // **************************************************************************************

    public static class Info implements Serializable
    {
        /**
         * All five fields of this struct are required on the wire; unmarshal_Info fails unless
         * every one of them appears.
         */
        public int di = 0;
        public short node = 0;
        /**
         * The 64-bit fields use the same variable-width integer encoding as the smaller ones, so a
         * small value such as 5 takes two bytes (17, 5), not nine.
         */
        public long propmask = 0;
        public long editmask = 0;
        public long flags = 0;

        @Override
        public boolean equals(Object o)
        {
            if (! (o instanceof Info))
                return false;
            Info that = (Info) o;
            return this.di == that.di && this.node == that.node && this.propmask == that.propmask && this.editmask == that.editmask && this.flags == that.flags;
        }

        @Override
        public int hashCode() { return di + node + new Long(propmask).hashCode() + new Long(editmask).hashCode() + new Long(flags).hashCode(); }

        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder ("struct Info {\n");
            builder.append("    int32 di = "); builder.append(di); builder.append(";\n");
            builder.append("    int16 node = "); builder.append((int) node); builder.append(";\n");
            builder.append("    int64 propmask = "); builder.append(propmask); builder.append(";\n");
            builder.append("    int64 editmask = "); builder.append(editmask); builder.append(";\n");
            builder.append("    int64 flags = "); builder.append(flags); builder.append(";\n");
            builder.append("}\n");
            return builder.toString();
        }

        public void marshal (OutputStream stream) throws IOException
        {
            Dbnews.marshal (new DataOutputStream(stream), this);
        }

        public void marshal(ByteBuffer buffer) throws IOException
        {
            Dbnews.marshal (buffer, this);
        }

        static final long serialVersionUID = 2236644390L;
    }

    // **************************************************************************************
    // ********************** PROTOCOL ROUTINES ******************************
    // **************************************************************************************


    static void marshal (DataOutputStream stream, Header header) throws IOException
    {
        // Each field id below is a three-byte tag-16 int16. For example, 18, 47, 16 reads back as
        // 12048, the version case in unmarshal_Header.
        stream.writeByte(81);
        stream.writeByte(4);	// two entries (id and value) per field
        stream.writeByte(18);
        stream.writeByte(47); // '/'
        stream.writeByte(16);
        // Values go through writeInt, so version 0 takes two bytes (17, 0) and 1000 takes three
        // (18, 3, 232).
        Dbnews.marshal (stream, header.version);		// version : int16 
        stream.writeByte(18);
        stream.writeByte(115); // 's'
        stream.writeByte(30);
        Dbnews.marshal (stream, header.sequence);		// sequence : int16 
    }

    /**
     * Same bytes as the stream version, written at the buffer's position.
     */
    static void marshal (ByteBuffer buffer, Header header) throws IOException
    {
        buffer.put((byte) 81);
        buffer.put((byte) 4);	// two entries (id and value) per field
        buffer.put((byte) 18);
        buffer.put((byte) 47); // '/'
        buffer.put((byte) 16);
        Dbnews.marshal (buffer, header.version);		// version : int16 
        buffer.put((byte) 18);
        buffer.put((byte) 115); // 's'
        buffer.put((byte) 30);
        Dbnews.marshal (buffer, header.sequence);		// sequence : int16 
    }

    /**
     * Follows the same pattern as unmarshal_Report, with two required fields. Values pass through
     * unmarshal_int16, which rejects anything outside the short range even when it is encoded
     * wider.
     */
    static Header unmarshal_Header (DataInputStream stream) throws IOException
    {
        int length = Dbnews.readLength (stream, 80);
        if (length < 0)
            throw new IOException ("invalid array size");
        BitSet req_fields = new BitSet (2);
        Header record = new Header();
        for (int i = 0; i < length; i += 2)
        {
            switch (Dbnews.unmarshal_int16(stream))
            {
                case 12048 :
                {	// version : int16 
                    req_fields.set(0);
                    record.version = Dbnews.unmarshal_int16(stream);
                    break;
                }
                case 29470 :
                {	// sequence : int16 
                    req_fields.set(1);
                    record.sequence = Dbnews.unmarshal_int16(stream);
                    break;
                }
                default:
                    throw new IOException ("unknown field in message");
            }
        }
        if (req_fields.cardinality() != 2)
            throw new IOException ("missing required field(s)");
        return record;
    }

    /**
     * Buffer mirror of the stream reader; running out of bytes throws BufferUnderflowException
     * instead of EOFException.
     */
    static Header unmarshal_Header (ByteBuffer buffer) throws IOException
    {
        int length = Dbnews.readLength (buffer, 80);
        if (length < 0)
            throw new IOException ("invalid array size");
        BitSet req_fields = new BitSet (2);
        Header record = new Header();
        for (int i = 0; i < length; i += 2)
        {
            switch (Dbnews.unmarshal_int16(buffer))
            {
                case 12048 :
                {	// version : int16 
                    req_fields.set(0);
                    record.version = Dbnews.unmarshal_int16(buffer);
                    break;
                }
                case 29470 :
                {	// sequence : int16 
                    req_fields.set(1);
                    record.sequence = Dbnews.unmarshal_int16(buffer);
                    break;
                }
                default:
                    throw new IOException ("unknown field in message");
            }
        }
        if (req_fields.cardinality() != 2)
            throw new IOException ("missing required field(s)");
        return record;
    }

    /**
     * The field ids 18, 8, 89 and 18, 127, 19 read back as 2137 and 32531, the two cases
     * unmarshal_SessionHeader accepts.
     */
    static void marshal (DataOutputStream stream, SessionHeader shdr) throws IOException
    {
        stream.writeByte(81);
        stream.writeByte(4);
        stream.writeByte(18);
        stream.writeByte(8);
        stream.writeByte(89); // 'Y'
        Dbnews.marshal (stream, shdr.console_user_id);		// console_user_id : int32 
        stream.writeByte(18);
        stream.writeByte(127);
        stream.writeByte(19);
        // The string is written as a tag-64 length followed by its raw bytes, not through
        // writeInt's tag 16.
        Dbnews.marshal (stream, shdr.display_name);		// display_name : string 
    }

    static void marshal (ByteBuffer buffer, SessionHeader shdr) throws IOException
    {
        buffer.put((byte) 81);
        buffer.put((byte) 4);
        buffer.put((byte) 18);
        buffer.put((byte) 8);
        buffer.put((byte) 89); // 'Y'
        Dbnews.marshal (buffer, shdr.console_user_id);		// console_user_id : int32 
        buffer.put((byte) 18);
        buffer.put((byte) 127);
        buffer.put((byte) 19);
        Dbnews.marshal (buffer, shdr.display_name);		// display_name : string 
    }

    /**
     * console_user_id is accepted at any width up to eight bytes but must decode into the int
     * range. display_name is read through readBytes, so a short stream ends in EOFException.
     */
    static SessionHeader unmarshal_SessionHeader (DataInputStream stream) throws IOException
    {
        int length = Dbnews.readLength (stream, 80);
        if (length < 0)
            throw new IOException ("invalid array size");
        BitSet req_fields = new BitSet (2);
        SessionHeader record = new SessionHeader();
        for (int i = 0; i < length; i += 2)
        {
            switch (Dbnews.unmarshal_int16(stream))
            {
                case 2137 :
                {	// console_user_id : int32 
                    req_fields.set(0);
                    record.console_user_id = Dbnews.unmarshal_int32(stream);
                    break;
                }
                case 32531 :
                {	// display_name : string 
                    req_fields.set(1);
                    record.display_name = Dbnews.unmarshal_string(stream);
                    break;
                }
                default:
                    throw new IOException ("unknown field in message");
            }
        }
        if (req_fields.cardinality() != 2)
            throw new IOException ("missing required field(s)");
        return record;
    }

    static SessionHeader unmarshal_SessionHeader (ByteBuffer buffer) throws IOException
    {
        int length = Dbnews.readLength (buffer, 80);
        if (length < 0)
            throw new IOException ("invalid array size");
        BitSet req_fields = new BitSet (2);
        SessionHeader record = new SessionHeader();
        for (int i = 0; i < length; i += 2)
        {
            switch (Dbnews.unmarshal_int16(buffer))
            {
                case 2137 :
                {	// console_user_id : int32 
                    req_fields.set(0);
                    record.console_user_id = Dbnews.unmarshal_int32(buffer);
                    break;
                }
                case 32531 :
                {	// display_name : string 
                    req_fields.set(1);
                    record.display_name = Dbnews.unmarshal_string(buffer);
                    break;
                }
                default:
                    throw new IOException ("unknown field in message");
            }
        }
        if (req_fields.cardinality() != 2)
            throw new IOException ("missing required field(s)");
        return record;
    }

    /**
     * Length 10 covers five fields at two entries each. The field ids match unmarshal_Info's
     * cases. For example, 18, 130, 221 reads as -32035, because readInt sign-extends the first
     * data byte: -126 × 256 + 221.
     */
    static void marshal (DataOutputStream stream, Info info) throws IOException
    {
        stream.writeByte(81);
        stream.writeByte(10);
        stream.writeByte(18);
        stream.writeByte(130);
        stream.writeByte(221);
        Dbnews.marshal (stream, info.di);		// di : int32 
        stream.writeByte(18);
        stream.writeByte(83); // 'S'
        stream.writeByte(105); // 'i'
        Dbnews.marshal (stream, info.node);		// node : int16 
        stream.writeByte(18);
        stream.writeByte(32);
        stream.writeByte(5);
        Dbnews.marshal (stream, info.propmask);		// propmask : int64 
        stream.writeByte(18);
        stream.writeByte(67); // 'C'
        stream.writeByte(66); // 'B'
        Dbnews.marshal (stream, info.editmask);		// editmask : int64 
        stream.writeByte(18);
        stream.writeByte(104); // 'h'
        stream.writeByte(214);
        Dbnews.marshal (stream, info.flags);		// flags : int64 
    }

    static void marshal (ByteBuffer buffer, Info info) throws IOException
    {
        buffer.put((byte) 81);
        buffer.put((byte) 10);
        buffer.put((byte) 18);
        buffer.put((byte) 130);
        buffer.put((byte) 221);
        Dbnews.marshal (buffer, info.di);		// di : int32 
        buffer.put((byte) 18);
        buffer.put((byte) 83); // 'S'
        buffer.put((byte) 105); // 'i'
        Dbnews.marshal (buffer, info.node);		// node : int16 
        buffer.put((byte) 18);
        buffer.put((byte) 32);
        buffer.put((byte) 5);
        Dbnews.marshal (buffer, info.propmask);		// propmask : int64 
        buffer.put((byte) 18);
        buffer.put((byte) 67); // 'C'
        buffer.put((byte) 66); // 'B'
        Dbnews.marshal (buffer, info.editmask);		// editmask : int64 
        buffer.put((byte) 18);
        buffer.put((byte) 104); // 'h'
        buffer.put((byte) 214);
        Dbnews.marshal (buffer, info.flags);		// flags : int64 
    }

    /**
     * Same pattern with five required fields; the BitSet must reach cardinality 5 or the record is
     * rejected.
     */
    static Info unmarshal_Info (DataInputStream stream) throws IOException
    {
        int length = Dbnews.readLength (stream, 80);
        if (length < 0)
            throw new IOException ("invalid array size");
        BitSet req_fields = new BitSet (5);
        Info record = new Info();
        for (int i = 0; i < length; i += 2)
        {
            switch (Dbnews.unmarshal_int16(stream))
            {
                case -32035 :
                {	// di : int32 
                    req_fields.set(0);
                    record.di = Dbnews.unmarshal_int32(stream);
                    break;
                }
                case 21353 :
                {	// node : int16 
                    req_fields.set(1);
                    record.node = Dbnews.unmarshal_int16(stream);
                    break;
                }
                case 8197 :
                {	// propmask : int64 
                    req_fields.set(2);
                    record.propmask = Dbnews.unmarshal_int64(stream);
                    break;
                }
                case 17218 :
                {	// editmask : int64 
                    req_fields.set(3);
                    record.editmask = Dbnews.unmarshal_int64(stream);
                    break;
                }
                case 26838 :
                {	// flags : int64 
                    req_fields.set(4);
                    record.flags = Dbnews.unmarshal_int64(stream);
                    break;
                }
                default:
                    throw new IOException ("unknown field in message");
            }
        }
        if (req_fields.cardinality() != 5)
            throw new IOException ("missing required field(s)");
        return record;
    }

    /**
     * Buffer mirror of the stream reader, with identical field ids and range checks.
     */
    static Info unmarshal_Info (ByteBuffer buffer) throws IOException
    {
        int length = Dbnews.readLength (buffer, 80);
        if (length < 0)
            throw new IOException ("invalid array size");
        BitSet req_fields = new BitSet (5);
        Info record = new Info();
        for (int i = 0; i < length; i += 2)
        {
            switch (Dbnews.unmarshal_int16(buffer))
            {
                case -32035 :
                {	// di : int32 
                    req_fields.set(0);
                    record.di = Dbnews.unmarshal_int32(buffer);
                    break;
                }
                case 21353 :
                {	// node : int16 
                    req_fields.set(1);
                    record.node = Dbnews.unmarshal_int16(buffer);
                    break;
                }
                case 8197 :
                {	// propmask : int64 
                    req_fields.set(2);
                    record.propmask = Dbnews.unmarshal_int64(buffer);
                    break;
                }
                case 17218 :
                {	// editmask : int64 
                    req_fields.set(3);
                    record.editmask = Dbnews.unmarshal_int64(buffer);
                    break;
                }
                case 26838 :
                {	// flags : int64 
                    req_fields.set(4);
                    record.flags = Dbnews.unmarshal_int64(buffer);
                    break;
                }
                default:
                    throw new IOException ("unknown field in message");
            }
        }
        if (req_fields.cardinality() != 5)
            throw new IOException ("missing required field(s)");
        return record;
    }

    /**
     * Writes the element count as a tag-80 length, then each Info's own encoding in order. An
     * empty array writes just 81, 0.
     */
    static void marshal (DataOutputStream stream, Info[] info) throws IOException
    {
        Dbnews.writeLength (stream, 80, info.length);
        for (Info record : info)
            marshal (stream, record);
    }

    static void marshal (ByteBuffer buffer, Info[] info) throws IOException
    {
        Dbnews.writeLength (buffer, 80, info.length);
        for (Info record : info)
            marshal (buffer, record);
    }


    /**
     * Implemented by each message to write everything after the SDD header. The public marshal
     * methods write that header first; calling these alone gives bytes that Request.unmarshal
     * rejects.
     */
    abstract void marshal (DataOutputStream stream) throws IOException;
    abstract void _marshal (ByteBuffer buffer) throws IOException;

    public static final String version()
    {
        return  "";
    }

    /**
     * Writes the four header bytes, the same ones marshal(OutputStream) emits and
     * Request.unmarshal checks, then the message through _marshal. It returns the same buffer with
     * its position just after the message, so the caller flips it before reading.
     */
    public ByteBuffer marshal (ByteBuffer buffer) throws IOException
    {
        buffer.put((byte) 0x53); buffer.put((byte) 0x44); buffer.put((byte) 0x44); buffer.put((byte) 0x02);
        _marshal(buffer);
        return buffer;
    }

    /**
     * writeBytes keeps the low byte of each char, which gives the same three magic bytes as the
     * ByteBuffer version.
     */
    public void marshal (OutputStream output_stream) throws IOException
    {
        DataOutputStream stream = new DataOutputStream (output_stream);
        stream.writeBytes("SDD");
        stream.writeByte(0x02);
        marshal (stream);
    }

    /**
     * Writes value as a signed big-endian number in the fewest bytes that hold it, from 1 to 8. A
     * lead byte comes first: its high nibble comes from tag and its low nibble is the byte count.
     * For example, with tag 16 the value 300 misses the byte range but fits a short, so the output
     * is 18, 1, 44.
     */
    static final void writeInt (DataOutputStream stream, int tag, long value) throws IOException
    {
        if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE)
        {
            // Masking tag with 0xf0 clears its low nibble so the count can be added; tag 80 with
            // value 3 gives 81, 3.
            stream.writeByte((tag & 0xf0) + 1);
            stream.writeByte((byte) value);
        }
        else if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE)
        {
            stream.writeByte((tag & 0xf0) + 2);
            stream.writeShort((short) value);
        }
        else if (value >= -0x800000 && value <= 0x7fffff)
        {
            // Three bytes: the byte above the low short, then the short. value >> 16 keeps the
            // sign, so readInt's sign extension restores negative values.
            stream.writeByte((tag & 0xf0) + 3);
            stream.writeByte((byte) (value >> 16));
            stream.writeShort((short) value);
        }
        else if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
        {
            stream.writeByte((tag & 0xf0) + 4);
            stream.writeInt((int) value);
        }
        else if (value >= -0x8000000000L && value <= 0x7fffffffffL)
        {
            // Five bytes: bits 32 to 39, then the low int.
            stream.writeByte((tag & 0xf0) + 5);
            stream.writeByte((byte) (value >> 32));
            stream.writeInt((int) value);
        }
        else if (value >= -0x800000000000L && value <= 0x7fffffffffffL)
        {
            // Six bytes: two high bytes, then the low int.
            stream.writeByte((tag & 0xf0) + 6);
            stream.writeByte((byte) (value >> 40));
            stream.writeByte((byte) (value >> 32));
            stream.writeInt((int) value);
        }
        else if (value >= -0x80000000000000L && value <= 0x7fffffffffffffL)
        {
            // Seven bytes: three high bytes, then the low int.
            stream.writeByte((tag & 0xf0) + 7);
            stream.writeByte((byte) (value >> 48));
            stream.writeByte((byte) (value >> 40));
            stream.writeByte((byte) (value >> 32));
            stream.writeInt ((int) value);
        }
        else
        {
            // Only values that need all 64 bits reach this branch, such as Long.MIN_VALUE.
            stream.writeByte((tag & 0xf0) + 8);
            stream.writeLong(value);
        }
    }

    /**
     * Makes the same width choices and writes the same bytes as the stream version, relying on the
     * buffer's byte order for putShort, putInt and putLong.
     */
    static final void writeInt (ByteBuffer buffer, int tag, long value) throws IOException
    {
        if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE)
        {
            buffer.put((byte) ((tag & 0xf0) + 1));
            buffer.put((byte) value);
        }
        else if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE)
        {
            buffer.put((byte) ((tag & 0xf0) + 2));
            buffer.putShort((short) value);
        }
        else if (value >= -0x800000 && value <= 0x7fffff)
        {
            buffer.put((byte) ((tag & 0xf0) + 3));
            buffer.put((byte) (value >> 16));
            buffer.putShort((short) value);
        }
        else if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
        {
            buffer.put((byte) ((tag & 0xf0) + 4));
            buffer.putInt((int) value);
        }
        else if (value >= -0x8000000000L && value <= 0x7fffffffffL)
        {
            buffer.put((byte) ((tag & 0xf0) + 5));
            buffer.put((byte) (value >> 32));
            buffer.putInt((int) value);
        }
        else if (value >= -0x800000000000L && value <= 0x7fffffffffffL)
        {
            buffer.put((byte) ((tag & 0xf0) + 6));
            buffer.put((byte) (value >> 40));
            buffer.put((byte) (value >> 32));
            buffer.putInt((int) value);
        }
        else if (value >= -0x80000000000000L && value <= 0x7fffffffffffffL)
        {
            buffer.put((byte) ((tag & 0xf0) + 7));
            buffer.put((byte) (value >> 48));
            buffer.put((byte) (value >> 40));
            buffer.put((byte) (value >> 32));
            buffer.putInt((int) value);
        }
        else
        {
            buffer.put((byte) ((tag & 0xf0) + 8));
            buffer.putLong(value);
        }
    }

    /**
     * Checks that the lead byte's high nibble equals tag's and that its count is 1 to 8, then
     * builds the value. The first data byte is taken signed and each later byte unsigned. For
     * example, 18, 203, 199 gives count 2 and a start of -53, then -53 × 256 + 199 = -13369.
     */
    static final long readInt (DataInputStream stream, int tag) throws IOException
    {
        byte first = stream.readByte();
        int size = first & 0x0f;
        if ((first & 0xf0) != (tag & 0xf0) || size <= 0 || size > 8)
            throw new IOException ("invalid integer for protocol");
        // readByte returns a signed byte and widening keeps it negative, which is what lets 1- to
        // 7-byte encodings of negative values decode correctly.
        long result = stream.readByte();
        for (int i = 1; i < size; i++)
            result = (result << 8) + (stream.readByte() & 0xff);
        return result;
    }

    /**
     * Decodes the same way. Running out of bytes throws BufferUnderflowException here, where the
     * stream version's readByte throws EOFException.
     */
    static final long readInt (ByteBuffer buffer, int tag) throws IOException
    {
        byte first = buffer.get();
        int size = first & 0x0f;
        if ((first & 0xf0) != (tag & 0xf0) || size <= 0 || size > 8)
            throw new IOException ("invalid integer tag for protocol");
        long result = buffer.get();
        for (int i = 1; i < size; i++)
            result = (result << 8) + (buffer.get() & 0xff);
        return result;
    }

    /**
     * Lengths use the integer encoding but must fall between 0 and Integer.MAX_VALUE, so callers
     * always get a non-negative int.
     */
    static final int readLength (DataInputStream stream, int tag) throws IOException
    {
        long length = readInt(stream, tag);
        if (length < 0 || length > Integer.MAX_VALUE)
            throw new IOException ("invalid length value for protocol");
        return (int) length;
    }

    static final int readLength (ByteBuffer buffer, int tag) throws IOException
    {
        long length = readInt(buffer, tag);
        if (length < 0 || length > Integer.MAX_VALUE)
            throw new IOException ("invalid length value for protocol");
        return (int) length;
    }

    /**
     * Rejects a negative length before any byte is written. With tag 80, a count of 6 becomes 81,
     * 6 and a count of 300 becomes 82, 1, 44.
     */
    static void writeLength (DataOutputStream stream, int tag, int length) throws IOException
    {
        if (length < 0)
            throw new IOException ("invalid length value for protocol");
        writeInt (stream, tag, length);
    }

    /**
     * Buffer form of the same check and encoding.
     */
    static void writeLength (ByteBuffer buffer, int tag, int length) throws IOException
    {
        if (length < 0)
            throw new IOException ("invalid length value for protocol");
        writeInt (buffer, tag, length);
    }

    /**
     * Counts bytes by unsigned thresholds: values up to 0xff give 2, up to 0xffff give 3, up to
     * 0xffffff give 4, and anything larger gives 5. For example, 0x1234 gives 3.
     */
    static int encodedVariableLength (int value)
    {
        // number of bytes needed for the value plus one tag byte
        if (value > 0xff)
        {
            if (value > 0xffff)
            {
                if (value > 0xffffff)
                    return 5;
                return 4;
            }
            return 3;
        }
        return 2;
    }

    /**
     * A bool is a single self-tagged byte, 0x71 for true or 0x70 for false, with no separate value
     * byte. unmarshal_bool accepts only these two values.
     */
    static void marshal (DataOutputStream stream, boolean value) throws IOException
    {
        stream.writeByte(value ? 0x71 : 0x70);
    }

    static void marshal (ByteBuffer buffer, boolean value) throws IOException
    {
        buffer.put(value ? (byte) 0x71 : (byte) 0x70);
    }

    /**
     * int16, int32 and int64 all use tag 16 and the same variable width, so the wire form does not
     * record which Java type wrote a value. The reader's range check decides whether it fits.
     */
    static void marshal (DataOutputStream stream, short value) throws IOException
    {
        writeInt(stream, (byte) 16, (long) value);
    }

    static void marshal (ByteBuffer buffer, short value) throws IOException
    {
        writeInt(buffer, (byte) 16, (long) value);
    }

    static void marshal (DataOutputStream stream, int value) throws IOException
    {
        writeInt(stream, (byte) 16, (long) value);
    }

    static void marshal (ByteBuffer buffer, int value) throws IOException
    {
        writeInt(buffer, (byte) 16, (long) value);
    }

    static void marshal (DataOutputStream stream, long value) throws IOException
    {
        writeInt(stream, (byte) 16, value);
    }

    static void marshal (ByteBuffer buffer, long value) throws IOException
    {
        writeInt(buffer, (byte) 16, value);
    }

    /**
     * A double is a fixed nine bytes: byte 40, then the IEEE 754 bits as a big-endian long.
     * doubleToLongBits writes every NaN as one canonical bit pattern.
     */
    static void marshal (DataOutputStream stream, double value) throws IOException
    {
        stream.writeByte(40);
        stream.writeLong (Double.doubleToLongBits(value));
    }

    static void marshal (ByteBuffer buffer, double value) throws IOException
    {
        buffer.put((byte) 40);
        buffer.putLong (Double.doubleToLongBits(value));
    }

    /**
     * Binary data uses tag 48 for its length, followed by the raw bytes with no escaping.
     */
    static void marshal (DataOutputStream stream, byte[] value) throws IOException
    {
        writeLength (stream, 48, value.length);
        stream.write(value);
    }

    static void marshal (ByteBuffer buffer, byte[] value) throws IOException
    {
        writeLength (buffer, 48, value.length);
        buffer.put(value);
    }

    /**
     * ISO-8859-1 maps one char to one byte. Charset.encode replaces characters above U+00FF with
     * the charset's replacement byte, so those characters do not round-trip.
     */
    private static final Charset charSet = Charset.forName("ISO-8859-1");

    /**
     * The string is encoded first so that the length written is the byte count; with this charset
     * that equals the char count.
     */
    static void marshal (DataOutputStream stream, String value) throws IOException
    {
        ByteBuffer encoded = charSet.encode(value);
        int length = encoded.remaining();
        writeLength (stream, 64, length);
        // A heap buffer's backing array is written in place, starting at arrayOffset plus
        // position. Otherwise the bytes are first copied into a new array.
        if (encoded.hasArray())
        {
            stream.write(encoded.array(), encoded.arrayOffset() + encoded.position(), length);
        }
        else
        {
            byte[] bytes = new byte [length];
            encoded.get(bytes);
            stream.write(bytes);
        }
    }

    /**
     * buffer.put(encoded) copies the remaining encoded bytes and advances both buffers.
     */
    static void marshal (ByteBuffer buffer, String value) throws IOException
    {
        ByteBuffer encoded = charSet.encode (value);
        writeLength (buffer, 64, encoded.remaining());
        buffer.put(encoded);
    }

    /**
     * Any byte other than the two bool values throws, so a stray integer tag in a bool slot is
     * caught here.
     */
    static boolean unmarshal_bool (DataInputStream stream) throws IOException
    {
        byte b = stream.readByte();
        if (b == 0x70)
            return false;
        if (b == 0x71)
            return true;
        throw new IOException ("invalid bool value in message");
    }

    static boolean unmarshal_bool (ByteBuffer buffer) throws IOException
    {
        byte b = buffer.get();
        if (b == 0x70)
            return false;
        if (b == 0x71)
            return true;
        throw new IOException ("invalid bool value in message");
    }

    /**
     * Accepts any width readInt returns but throws if the value does not fit a short. For example,
     * 19, 1, 17, 112 decodes to 70000 and fails here.
     */
    static short unmarshal_int16 (DataInputStream stream) throws IOException
    {
        long value = readInt(stream, (byte) 16);
        if (value < Short.MIN_VALUE || value > Short.MAX_VALUE)
            throw new IOException ("int16 value out of range");
        return (short) value;
    }

    static short unmarshal_int16 (ByteBuffer buffer) throws IOException
    {
        long value = readInt(buffer, (byte) 16);
        if (value < Short.MIN_VALUE || value > Short.MAX_VALUE)
            throw new IOException ("int16 value out of range");
        return (short) value;
    }

    /**
     * Same check against the int range; an eight-byte value such as Long.MAX_VALUE fails.
     */
    static int unmarshal_int32 (DataInputStream stream) throws IOException
    {
        long value = readInt(stream, (byte) 16);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
            throw new IOException ("int32 value out of range");
        return (int) value;
    }

    static int unmarshal_int32 (ByteBuffer buffer) throws IOException
    {
        long value = readInt(buffer, (byte) 16);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
            throw new IOException ("int32 value out of range");
        return (int) value;
    }

    /**
     * No range check is needed because every width up to eight bytes fits in a long.
     */
    static long unmarshal_int64 (DataInputStream stream) throws IOException
    {
        return readInt(stream, (byte) 16);
    }

    static long unmarshal_int64 (ByteBuffer buffer) throws IOException
    {
        return readInt(buffer, (byte) 16);
    }

    /**
     * The byte 0x28 is the 40 that marshal(double) writes; any other lead byte throws before the
     * eight value bytes are read.
     */
    static double unmarshal_double (DataInputStream stream) throws IOException
    {
        byte b = stream.readByte();
        if (b != 0x28)
            throw new IOException ("expecting tag for double");
        return Double.longBitsToDouble(stream.readLong());
    }

    static double unmarshal_double (ByteBuffer buffer) throws IOException
    {
        byte b = buffer.get();
        if (b != 0x28)
            throw new IOException ("expecting tag for double");
        return Double.longBitsToDouble(buffer.getLong());
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, so memory grows with the bytes
     * actually received rather than with the length read from the wire. The loop is needed because
     * read may return fewer bytes than requested. A length of 0 skips the loop and returns an
     * empty array.
     */
    private static byte[] readBytes (DataInputStream stream, int length) throws IOException
    {
        byte[] chunk = new byte [Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream (chunk.length);
        for (int i = 0; i < length; )
        {
            int rcv = stream.read(chunk, 0, Math.min(chunk.length, length - i));
            // End of stream before length bytes have arrived throws EOFException instead of
            // returning a short array.
            if (rcv == -1)
                throw new EOFException();
            out.write(chunk, 0, rcv);
            i += rcv;
        }
        return out.toByteArray();
    }

    /**
     * Turns the EOFException from a short payload into an IOException that names the bad binary
     * length; other IOExceptions pass through unchanged.
     */
    static byte[] unmarshal_binary (DataInputStream stream) throws IOException
    {
        int length = readLength (stream, 48);
        byte[] bytes;
        try
        {
            bytes = readBytes (stream, length);
        }
        catch (EOFException e)
        {
            throw new IOException ("invalid binary length in message");
        }
        return bytes;
    }

    /**
     * The length is checked against the bytes remaining before the array is allocated, so an
     * oversized length throws without creating it.
     */
    static byte[] unmarshal_binary (ByteBuffer buffer) throws IOException
    {
        int length = readLength (buffer, 48);
        if (length > buffer.remaining())
            throw new BufferUnderflowException();
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Unlike unmarshal_binary, this lets an early end of stream surface as the EOFException
     * itself, which is still an IOException.
     */
    static String unmarshal_string (DataInputStream stream) throws IOException
    {
        int length = readLength (stream, 64);
        byte[] encoded = readBytes (stream, length);
        return charSet.decode(ByteBuffer.wrap(encoded)).toString();
    }

    /**
     * Checks the bytes remaining the same way unmarshal_binary does, then decodes one char per
     * byte.
     */
    static String unmarshal_string (ByteBuffer buffer) throws IOException
    {
        int length = readLength (buffer, 64);
        if (length > buffer.remaining())
            throw new BufferUnderflowException();
        byte[] encoded = new byte [length];
        buffer.get(encoded);
        return charSet.decode(ByteBuffer.wrap(encoded)).toString();
    }

    static boolean equals (Object s, Object t)
    {
        // Two nulls are equal, and a null is never equal to a non-null. Otherwise s.equals(t)
        // decides.
        return s == null && t == null ? true : s != null ? s.equals(t) : false;
    }

    static boolean equals (byte[] s, byte[] t)
    {
        return Arrays.equals(s, t);
    }

    static boolean equals (Object[] s, Object[] t)
    {
        return Arrays.equals(s, t);
    }

    /**
     * Compares nested arrays by content, row by row. Arrays.equals on a byte[][] would compare the
     * rows by reference instead.
     */
    static boolean equals (byte[][] s, byte[][] t)
    {
        if (s == null && t == null)
            return true;
        if (s == null || t == null)
            return false;
        if (s.length != t.length)
            return false;
        for (int i = 0; i < s.length; i++)
            if (!Arrays.equals(s[i], t[i]))
                return false;
        return true;
    }

}
