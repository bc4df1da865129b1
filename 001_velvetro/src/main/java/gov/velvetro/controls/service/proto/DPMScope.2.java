package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Shared encode/decode helpers for the 'DPMScope' messages. Every value on the wire starts with a
 * tag byte that the readers check before taking the value's bytes.
 */
abstract public class DPMScope implements Serializable {

    /**
     * ISO-8859-1 maps every byte to exactly one char and back, so a string's byte count equals its
     * char count and any received byte sequence decodes without error.
     */
    private static final Charset charSet = Charset.forName("ISO-8859-1");

    /**
     * Writes the byte count under tag family 48 and then the raw bytes, which is the layout
     * unmarshal_binary reads back.
     */
    static void marshal(ByteBuffer stream, byte[] value) throws IOException {
        writeLength(stream, 48, value.length);
        stream.put(value);
    }
	
    static void marshal(ByteBuffer stream, String value) throws IOException {
        // Encoding happens first because the length written is the encoded byte count. Characters
        // outside ISO-8859-1 are replaced by the encoder, not rejected, so such text does not
        // round-trip.
        ByteBuffer bb = charSet.encode(value);
        writeLength(stream, 64, bb.remaining());
        stream.put(bb);
    }

    /**
     * Only 112 (false) and 113 (true) are accepted. Any other byte throws, so a misaligned read
     * fails here instead of yielding a value.
     */
    static boolean unmarshal_bool(ByteBuffer stream) throws IOException {
        byte b = stream.get();
        if (b == 112) {
            return false;
        } else if (b == 113) {
            return true;
        } else {
            throw new IOException("invalid bool value in message");
        }
    }

    static short unmarshal_int16(ByteBuffer stream) throws IOException {
        // readInt returns a long, so the range check keeps an out-of-range wire value from being
        // silently truncated by the cast.
        long value = readInt(stream, 16);
        if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
            throw new IOException("int16 value out of range");
        }
        return (short) value;
    }

    static int unmarshal_int32(ByteBuffer stream) throws IOException {
        // Same as unmarshal_int16, but narrowed to int. For example, 3000000000 is rejected
        // instead of wrapping to a negative number.
        long value = readInt(stream, 16);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IOException("int32 value out of range");
        }
        return (int) value;
    }

    /**
     * No range check is needed because the full long range is valid.
     */
    static long unmarshal_int64(ByteBuffer stream) throws IOException {
        return readInt(stream, 16);
    }

    static double unmarshal_double(ByteBuffer stream) throws IOException {
        // Tag 40 must come before the 8 bytes. Those bytes are read in the buffer's current byte
        // order and reinterpreted as IEEE 754 bits.
        if (stream.get() == 40) {
            return Double.longBitsToDouble(stream.getLong());
        } else {
            throw new IOException("expecting tag for double");
        }
    }

    static byte[] unmarshal_binary(ByteBuffer stream) throws IOException {
        int len = readLength(stream, 48);
        // The length is checked against the bytes left before allocating, so a negative or
        // oversized length throws IOException instead of allocating a huge array or underflowing.
        if (len < 0 || len > stream.remaining()) {
            throw new IOException("invalid array size");
        }
        byte[] result = new byte[len];
        stream.get(result);
        return result;
    }

    static String unmarshal_string(ByteBuffer stream) throws IOException {
        int len = readLength(stream, 64);
        // Same bound as unmarshal_binary: a negative length or one longer than the remaining bytes
        // is rejected before the array is allocated.
        if (len < 0 || len > stream.remaining()) {
            throw new IOException("invalid string length");
        }
        byte[] sb = new byte[len];
        stream.get(sb);
        return charSet.decode(ByteBuffer.wrap(sb)).toString();
    }
	
    /**
     * Returns the encoded size for a length or count, for example 0x12 -> 2, 0x1234 -> 3, 0x123456
     * -> 4 and 0x1234567 -> 5. Any value up to 0xFF, negatives included, gives 2.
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
     * Null-tolerant equality: two nulls are equal, and null against non-null is unequal. When x is
     * non-null, the result is x.equals(y).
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
        return Arrays.equals(x, y);
    }

    static boolean equals(Object[] x, Object[] y) {
        return Arrays.equals(x, y);
    }
	
    /**
     * Compares row by row with Arrays.equals. Arrays.equals on Object[] would compare the inner
     * byte arrays by identity, not by content.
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
     */
    abstract public static class Request extends DPMScope {

        /**
         * Visitor with one overload per request type. Adding a request type means adding a handle
         * method here and implementing it in every receiver.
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

        /**
         * Calls the handle overload that matches this object's runtime type, so callers need no
         * instanceof chain.
         */
        public abstract void deliverTo(Receiver receiver);

        public static class ServiceDiscovery extends Request {

            static final long serialVersionUID = 1L;

            @Override
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }

            /**
             * Writes the message header and then the body. The header is a 3-element struct marker
             * (81, 3), the protocol id and the message id, in the order that unmarshal expects.
             */
            @Override
            void marshal(DataOutputStream stream) throws IOException {
                stream.writeByte(81);
                stream.writeByte(3);
                stream.writeByte(20);
                stream.writeByte(76);
                // The four bytes after 20 form 0x4CB47774 = 1286895476, the protocol id that
                // unmarshal checks.
                stream.writeByte(-76);
                stream.writeByte(119);
                stream.writeByte(116);
                stream.writeByte(18);
                // The two bytes after 18 form 0xDFDA, which is -8230 as a short, the id that
                // unmarshal maps to ServiceDiscovery.
                stream.writeByte(-33);
                stream.writeByte(-38);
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
                stream.put((byte) -33);
                stream.put((byte) -38);
                marshal(stream, this);
            }
            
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
                // 3 and -34 form 0x03DE = 990, the id that unmarshal maps to Restart.
                stream.writeByte(3);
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
         * Reads the "SDD" magic, version byte 2, a 3-element header, the protocol id and then the
         * message id. The id selects the body decoder. Any mismatch along the way throws
         * IOException.
         */
        public static Request unmarshal(InputStream _stream) throws IOException {
            DataInputStream stream = new DataInputStream(_stream);
            byte[] sdd = new byte[3];
            if (stream.read(sdd) != sdd.length) {
                throw new IOException("invalid SDD message format");
            }
            if (!(new String(sdd)).equals("SDD")) {
                throw new IOException("invalid SDD message format");
            }
            if (stream.readByte() != 2) {
                throw new IOException("invalid SDD version number");
            }
            // The header must hold exactly three elements: the protocol id, the message id and the
            // body.
            if (readLength(stream, 80) != 3) {
                throw new IOException("invalid start of message for the 'DPMScope' protocol");
            }
            // The protocol id is checked before the message id, so data from another protocol
            // fails as "unknown protocol" rather than as an unknown message.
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
         * ByteBuffer twin of the stream version, with the same header checks in the same order.
         */
        public static Request unmarshal(ByteBuffer stream) throws IOException {
            byte[] sdd = new byte[3];
            // With fewer than three bytes left, this throws BufferUnderflowException rather than
            // IOException.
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
         * A message with no fields is an empty struct, written as 81 with count 0.
         * unmarshal_ServiceDiscovery accepts nothing but that count.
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
		
        static void marshal(ByteBuffer stream, Refresh value) throws IOException {
            stream.put((byte) 81);
            // The count is 2 per field, covering a tag and its value. That is why the decoders
            // advance i by 2 for each field.
            stream.put((byte) 2);
            stream.put((byte) 18);
            // 147 and 28 form 0x931C, which is -27876 as a short, the tag unmarshal_Refresh
            // matches for name.
            stream.put((byte) 147);
            stream.put((byte) 28);
            marshal(stream, value.name);
        }
		
        static void marshal(DataOutputStream stream, Refresh value) throws IOException {
            stream.writeByte(81);
            stream.writeByte(2);
            stream.writeByte(18);
            // writeByte keeps only the low 8 bits, so 147 here puts the same byte on the wire as
            // (byte) 147 in the ByteBuffer version.
            stream.writeByte(147);
            stream.writeByte(28);
            marshal(stream, value.name);
        }
		
        static void marshal(ByteBuffer stream, DumpPools value) throws IOException {
            stream.put((byte) 81);
            stream.put((byte) 2);
            stream.put((byte) 18);
            // 117 and 96 form 0x7560 = 30048, the poolType tag.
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
		
        static void marshal(ByteBuffer stream, SetLogLevel value) throws IOException {
            stream.put((byte) 81);
            stream.put((byte) 2);
            stream.put((byte) 18);
            // 188 and 110 form 0xBC6E, which is -17298 as a short, the newLogLevel tag.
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
		
        static void marshal(ByteBuffer stream, DisposeList value) throws IOException {
            stream.put((byte) 81);
            // Two fields give a count of 4, which matches the 2 + 2 that unmarshal_DisposeList
            // adds up.
            stream.put((byte) 4);
            stream.put((byte) 18);
            stream.put((byte) 183);
            stream.put((byte) 116);
            marshal(stream, value.id);
            // 68 and 84 form 0x4454 = 17492, the status tag. The id tag, 183 and 116, forms
            // 0xB774, which is -18572 as a short.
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
		
        static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer stream) throws IOException {
            // Only an element count of 0 is valid for a field-less message.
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
         * Fields may arrive in any order. The count covers tags and values together, so one field
         * means mfl = 2.
         */
        static Refresh unmarshal_Refresh(ByteBuffer stream) throws IOException {
            int mfl;
            mfl = readLength(stream, 80);
            if (mfl < 0) {throw new IOException("invalid array size");}
            // Records which required fields were seen. A repeated tag overwrites the earlier value
            // and leaves the bit set, so duplicates pass with the last value kept.
            BitSet bitVector = new BitSet(1);
            Refresh message = new Refresh();
            int i = 0;
            // With mfl = 0 the loop is skipped, and the cardinality check below then rejects the
            // message.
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
            // Every required field must have appeared at least once. Unknown tags have already
            // thrown inside the loop.
            if (bitVector.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }
		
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
		
        static DisposeList unmarshal_DisposeList(ByteBuffer stream) throws IOException {
            int mfl;
            mfl = readLength(stream, 80);
            if (mfl < 0) {throw new IOException("invalid array size");}
            // Two required fields, id and status. Both must be present, in either order.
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
            // A message that carries only id or only status is rejected here.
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
		
        static List unmarshal_List(ByteBuffer stream) throws IOException {
            int mfl;
            mfl = readLength(stream, 80);
            if (mfl < 0) {throw new IOException("invalid array size");}
            // List shares the id tag -18572 with DisposeList but has no status field.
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
    }

   
}
