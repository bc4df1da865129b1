package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Messages of the 'DPMScope' protocol and their wire encoding.
 */
public abstract class DPMScope implements Serializable {
    /**
     * Every constant here appears on the wire through marshal(out, poolType), so renaming,
     * reordering or removing one can change what peers decode.
     */
    public enum PoolType {
        AcnetRepetitive,
        AcnetOneshot,
        PVAMonitors
    };
    /**
     * This class is used for all Requests supported by the 'DPMScope' protocol.
     * The actual subclass will be a specific request implementation (one of the nested
     * classes), however in it's receive()/handle() role the receiver will only be
     * able to address the Request.Receiver interface thus providing type safety
     * for the processor of the requests.
     */
    public static abstract class Request extends DPMScope {
        /**
         * Requests are dispatched through one handle overload per request type. deliverTo in each
         * subclass calls the overload that matches its own static type, so adding a request type
         * means adding an overload here and a deliverTo in the new class.
         */
        public interface Receiver {
            void     handle(ServiceDiscovery     request);
            void     handle(Restart              request);
            void     handle(Refresh              request);
            void     handle(DumpPools            request);
            void     handle(SetLogLevel          request);
            void     handle(DisposeList          request);
            void     handle(List                 request);
        }
        /**
         * A request that carries only a name. It defaults to the empty string, not null, so a new
         * instance can be hashed and marshalled without setting it.
         */
        public static class Refresh extends Request {
            /**
             * Java serialization compares this value, so changing it stops older serialized
             * Refresh objects from deserializing.
             */
            static final long serialVersionUID = 362079L;
            public String name = "";
            /**
             * Calls handle(Refresh) because the static type of this here is Refresh. Copying this
             * method into another class without changing the type would route to the wrong
             * overload.
             */
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }
            /**
             * Writes the fixed request header, then the fields. The first eight bytes after the
             * opening 0x51 are the same in every request, and only the last two identify the
             * message type. Each of the ten values is written through write(int), which keeps only
             * the low 8 bits.
             */
            void marshal(DataOutputStream out) throws IOException {
                out.write(0x51); // Protocol declaration
                out.write(  3);
                out.write( 20);
                out.write( 76);
                out.write(180);
                out.write(119);
                out.write(116);
                // The two bytes after this one are this message's identifier. Every other request
                // uses a different pair, and the receiver dispatches on it.
                out.write( 18);
                out.write(172);
                out.write(216);
                marshal(out, this);
            }
            /**
             * Must emit exactly the same bytes as marshal(DataOutputStream) so that both encoding
             * paths produce identical messages. ByteBuffer.put throws BufferOverflowException if
             * the buffer has fewer than ten bytes left before the fields.
             */
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)0x51); // Protocol declaration
                buf.put((byte)  3);
                buf.put((byte) 20);
                buf.put((byte) 76);
                // Casting values above 127 to byte wraps them to negative numbers but keeps the
                // same bit pattern, so (byte)180 puts the same byte on the wire as out.write(180).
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
                    return equals(name, __r.name);
                }

                return false;
            }
            @Override
            public int hashCode() {
                int __hc = name.hashCode();

                return __hc;
            }
            @Override
            public String toString() {
                // Produces a multi-line, declaration-style dump that is meant for logs, not for
                // parsing.
                StringBuilder __text = new StringBuilder("request Refresh {\n");
                __text.append("    string name = ");
                // Quotes are added only for a non-null value, so a null name prints as a bare null
                // and the string "null" prints quoted.
                if (name != null) {
                    __text.append('"');
                }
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
        public static class DumpPools extends Request {
            static final long serialVersionUID = -221283983L;
            /**
             * Unlike the string fields in the other requests, this has no default and stays null
             * until it is assigned. toString then prints null.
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
                // Only this pair differs from the Refresh header. The eight bytes before it must
                // stay identical across all requests.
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
                // The enum is appended through its toString, so with no override on PoolType this
                // prints the constant name without quotes.
                __text.append("    PoolType poolType = ");
                __text.append(poolType);
                __text.append(';');
                __text.append('\n');
                __text.append('}');
                __text.append('\n');

                return __text.toString();
            }

        }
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
                    // Both fields must match. Two DisposeList requests for the same id with
                    // different status are not equal.
                    return id == __r.id && status == __r.status;
                }

                return false;
            }
            @Override
            public int hashCode() {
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
         * Inside DPMScope the simple name List refers to this class, so java.util.List has to be
         * written fully qualified anywhere in this file.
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
    };
    // ----------------------------------------------------------------------
    // Report class for each possible Reply
    // ----------------------------------------------------------------------
    public static abstract class Reply extends DPMScope {
        // ------------------------------------------------------------------
        // Unmarshal a reply from an input stream
        // ------------------------------------------------------------------
        public static Reply unmarshal(InputStream is) throws IOException {
            // Each check below consumes bytes from the stream in order: the magic text, the
            // version, the struct header, the protocol number and the message id. Reordering the
            // checks or skipping one would leave the stream misaligned for the next read.
            DataInputStream in = new DataInputStream(is);
            byte[]          header = new byte[3];

            // The message must begin with the three bytes of "SDD". A short read or any other text
            // is rejected before anything further is read.
            if (in.read(header) != header.length) {
                throw new java.io.IOException("invalid SDD message format");
            }
            if (!new String(header).equals("SDD")) {
                throw new java.io.IOException("invalid SDD message format");
            }
            // Only version 2 is accepted, and any other version fails here instead of being
            // parsed.
            if (in.readByte() != 2) {
                throw new java.io.IOException("invalid SDD version number");
            }
            // The outer structure must declare exactly three entries, as read through readLength
            // with the 0x50 type.
            if (readLength(in, (byte)0x50) != 3) {
                throw new java.io.IOException("invalid start of message for the 'DPMScope' protocol");
            }
            // Messages belonging to another protocol are rejected here, before the message id is
            // read.
            if (unmarshal_int32(in) != 1286895476) {
                throw new java.io.IOException("unknown protocol");
            }

            int id = unmarshal_int16(in);

            // Each case reads only the body of its message. The header has already been consumed,
            // so every unmarshal_ helper starts at the first field.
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
            // An id not listed above ends decoding with an IOException and returns no partial
            // reply.
            default:
                throw new java.io.IOException("invalid message for 'DPMScope' protocol");
            }
        }
        // ------------------------------------------------------------------
        // Functions to marshal all defined report classes
        // ------------------------------------------------------------------
        static void marshal(DataOutputStream out, ServiceDiscovery report) throws IOException {
            // The count covers two entries for each field, the field tag and its value. The 15
            // fields that are always present give 15 × 2 = 30.
            int     size = 30;

            // the optional field adds one more entry to the structure
            if (report.restartScheduled != null) {
                // When restartScheduled is set, there are 16 fields and the count becomes 32.
                // Otherwise the field is left out entirely rather than written as false.
                size += 2;
            }
            // The count is written before any field, which is why the size has to be settled
            // first.
            writeLength(out, 80, size);
            // Each field is written as 0x12 and two identifying bytes, then its value. Fields with
            // the same name reuse the same three bytes across all reply types, so these must stay
            // in step with the reading side.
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
            // Checked again so that the null test and the count above agree. A field written
            // without being counted would corrupt the structure.
            if (report.restartScheduled != null) {
                out.write(0x12);
                out.write(0xce);
                out.write(0x38);
                // Unboxing is safe only because of the null check just above.
                marshal(out, report.restartScheduled.booleanValue());
            }
        }
        static void marshal(DataOutputStream out, Restart report) throws IOException {
            // An empty structure, 0x51 followed by a count of 0, because a Restart reply carries
            // no fields.
            out.write(0x51);
            out.write(   0);
        }
        /**
         * This is the reply-side DumpPools, which carries text, not Request.DumpPools.
         */
        static void marshal(DataOutputStream out, DumpPools report) throws IOException {
            out.write(0x51);
            // Two fields at two entries each give 4. Every literal count in these marshal methods
            // follows the same rule and has to change whenever a field is added or removed.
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
        static void marshal(DataOutputStream out, SetLogLevel report) throws IOException {
            out.write(0x51);
            out.write(   2);
            out.write(0x12);
            out.write(0xbc);
            out.write(0x6e);
            marshal(out, report.newLogLevel);
        }
        static void marshal(DataOutputStream out, DisposeList report) throws IOException {
            out.write(0x51);
            out.write(   2);
            out.write(0x12);
            out.write(0x51);
            out.write(0xbd);
            marshal(out, report.succeeded);
        }
        static void marshal(DataOutputStream out, List report) throws IOException {
            out.write(0x51);
            // Ten fields at two entries each give 20.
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
            marshal(out, report.disposedDate);
            out.write(0x12);
            out.write(0xbb);
            out.write(0xd3);
            marshal(out, report.disposedStatus);
        }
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
        static void marshal(DataOutputStream out, ListSettingsComplete report) throws IOException {
            out.write(0x51);
            out.write(   2);
            out.write(0x12);
            out.write(0xb7);
            out.write(0x74);
            marshal(out, report.id);
        }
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
         * Requests and SettingRequests write byte-identical bodies, so only the message id read in
         * unmarshal tells them apart.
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
    };
}
