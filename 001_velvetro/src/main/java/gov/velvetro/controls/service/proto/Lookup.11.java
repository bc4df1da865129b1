package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/**
 *
 * <pre>
 * Messages of the Lookup protocol.
 * </pre>
 *
 */
public abstract class Lookup implements Serializable {

    public static abstract class Request extends Lookup {

        /**
        *
        * <pre>
        * A request message for lookup in the Epics property table.
        * </pre>
        *
        */
        public static class EpicsMap extends Request {
            /**
             * Fixed so Java-serialized instances stay readable across builds. Changing it makes
             * earlier serialized objects fail to deserialize.
             */
            static final long serialVersionUID = 792647262L;
            public short node = 0;
            public DeviceProp prop;

            @Override
            public void deliverTo(Lookup.Request.Receiver receiver) {
                // The handle(EpicsMap) overload is chosen at compile time because this is
                // statically EpicsMap. Moving this method up into Request would lose that
                // selection.
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream dos) throws IOException {
                // The first eight bytes written here are the same in every request type shown;
                // only the last two differ from message to message. Changing a shared byte affects
                // every request, and the final pair is what sets this message apart from the other
                // requests.
                dos.writeByte(0x51);
                dos.writeByte(0x3);
                dos.writeByte(0x14);
                dos.writeByte(0xe3);
                dos.writeByte(0xe3);
                dos.writeByte(0x21);
                dos.writeByte(0x32);
                dos.writeByte(0x12);
                dos.writeByte(0x57);
                dos.writeByte(0xd4);
                Lookup.marshal(dos, this);
            }

            @Override
            void _marshal(ByteBuffer dos) throws IOException {
                // Must write exactly the same bytes in the same order as
                // marshal(DataOutputStream), so the stream and buffer paths produce identical
                // output.
                dos.put((byte) 0x51);
                dos.put((byte) 0x3);
                dos.put((byte) 0x14);
                dos.put((byte) 0xe3);
                dos.put((byte) 0xe3);
                dos.put((byte) 0x21);
                dos.put((byte) 0x32);
                dos.put((byte) 0x12);
                dos.put((byte) 0x57);
                dos.put((byte) 0xd4);
                Lookup.marshal(dos, this);
            }

            @Override
            public boolean equals(Object obj) {
                if (!(obj instanceof EpicsMap)) {
                    return false;
                }
                EpicsMap r = (EpicsMap) obj;
                // The instanceof test also makes equals return false for null.
                return (node == r.node) && (Lookup.equals(prop, r.prop));
            }

            @Override
            public int hashCode() {
                // Sum of node and the prop hash, with a null prop contributing 0. Objects equal
                // under equals get equal hashes as long as equal props hash alike.
                return node + ((prop != null) ? prop.hashCode() : 0);
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("request EpicsMap {\n");
                sb.append("    int16 node = ").append(node).append(";\n");
                sb.append("    optional DeviceProp prop = ").append(prop).append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }


        /**
        *
        * <pre>
        * A request message for lookup of nodes by name.
        * </pre>
        *
        */
        public static class NodeNameLookup extends Request {
            static final long serialVersionUID = -1642997119L;
            /**
             * Defaults to an empty array rather than null. Arrays.equals and Arrays.hashCode still
             * accept a null assigned later.
             */
            public String nodeNames[] = new String[0];

            @Override
            public void deliverTo(Lookup.Request.Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream dos) throws IOException {
                dos.writeByte(0x51);
                dos.writeByte(0x3);
                dos.writeByte(0x14);
                dos.writeByte(0xe3);
                dos.writeByte(0xe3);
                dos.writeByte(0x21);
                dos.writeByte(0x32);
                dos.writeByte(0x12);
                dos.writeByte(0xae);
                dos.writeByte(0xeb);
                Lookup.marshal(dos, this);
            }

            @Override
            void _marshal(ByteBuffer dos) throws IOException {
                dos.put((byte) 0x51);
                dos.put((byte) 0x3);
                dos.put((byte) 0x14);
                dos.put((byte) 0xe3);
                dos.put((byte) 0xe3);
                dos.put((byte) 0x21);
                dos.put((byte) 0x32);
                dos.put((byte) 0x12);
                dos.put((byte) 0xae);
                dos.put((byte) 0xeb);
                Lookup.marshal(dos, this);
            }

            @Override
            public boolean equals(Object obj) {
                if (!(obj instanceof NodeNameLookup)) {
                    return false;
                }
                NodeNameLookup r = (NodeNameLookup) obj;
                return Arrays.equals(nodeNames, r.nodeNames);
            }

            @Override
            public int hashCode() {
                return Arrays.hashCode(nodeNames);
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("request NodeNameLookup {\n");
                // Only the element count is printed, never the names themselves.
                sb.append("    string nodeNames[] = ");
                if (nodeNames != null) {
                    sb.append("string[").append(nodeNames.length).append("];\n");
                } else {
                    sb.append("null;\n");
                }
                sb.append("}\n");
                return sb.toString();
            }
        }


        /**
        *
        * <pre>
        * A request message for lookup of nodes by value.
        * </pre>
        *
        */
        public static class NodeValueLookup extends Request {
            static final long serialVersionUID = -1277343144L;
            public short nodeValues[] = new short[0];

            @Override
            public void deliverTo(Lookup.Request.Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream dos) throws IOException {
                dos.writeByte(0x51);
                dos.writeByte(0x3);
                dos.writeByte(0x14);
                dos.writeByte(0xe3);
                dos.writeByte(0xe3);
                dos.writeByte(0x21);
                dos.writeByte(0x32);
                dos.writeByte(0x12);
                dos.writeByte(0x75);
                dos.writeByte(0x12);
                Lookup.marshal(dos, this);
            }

            @Override
            void _marshal(ByteBuffer dos) throws IOException {
                dos.put((byte) 0x51);
                dos.put((byte) 0x3);
                dos.put((byte) 0x14);
                dos.put((byte) 0xe3);
                dos.put((byte) 0xe3);
                dos.put((byte) 0x21);
                dos.put((byte) 0x32);
                dos.put((byte) 0x12);
                dos.put((byte) 0x75);
                dos.put((byte) 0x12);
                Lookup.marshal(dos, this);
            }

            @Override
            public boolean equals(Object obj) {
                if (!(obj instanceof NodeValueLookup)) {
                    return false;
                }
                NodeValueLookup r = (NodeValueLookup) obj;
                return Arrays.equals(nodeValues, r.nodeValues);
            }

            @Override
            public int hashCode() {
                return Arrays.hashCode(nodeValues);
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("request NodeValueLookup {\n");
                sb.append("    int16 nodeValues[] = ");
                if (nodeValues != null) {
                    sb.append("int16[").append(nodeValues.length).append("];\n");
                } else {
                    sb.append("null;\n");
                }
                sb.append("}\n");
                return sb.toString();
            }
        }


        /**
        *
        * <pre>
        * A request message for lookup in the Interpolation table.
        * </pre>
        */
        public static class InterpolationTableLookup extends Request {
            static final long serialVersionUID = 1L;
            /**
             * Boxed Short so the field can be absent (null), which toString marks as optional. A
             * null value hashes to 0.
             */
            public Short tableNumber;

            public void deliverTo(Lookup.Request.Receiver receiver) {
                receiver.handle(this);
            }

            void marshal(DataOutputStream dos) throws IOException {
                dos.writeByte(0x51);
                dos.writeByte(0x3);
                dos.writeByte(0x14);
                dos.writeByte(0xe3);
                dos.writeByte(0xe3);
                dos.writeByte(0x21);
                dos.writeByte(0x32);
                dos.writeByte(0x12);
                dos.writeByte(0x57);
                dos.writeByte(0x66);
                Lookup.marshal(dos, this);
            }

            void _marshal(ByteBuffer dos) throws IOException {
                dos.put((byte) 0x51);
                dos.put((byte) 0x3);
                dos.put((byte) 0x14);
                dos.put((byte) 0xe3);
                dos.put((byte) 0xe3);
                dos.put((byte) 0x21);
                dos.put((byte) 0x32);
                dos.put((byte) 0x12);
                dos.put((byte) 0x57);
                dos.put((byte) 0x66);
                Lookup.marshal(dos, this);
            }

            public boolean equals(Object obj) {
                if (!(obj instanceof InterpolationTableLookup)) {
                    return false;
                }
                InterpolationTableLookup r = (InterpolationTableLookup) obj;
                return Lookup.equals(tableNumber, r.tableNumber);
            }

            public int hashCode() {
                return (tableNumber != null) ? tableNumber.hashCode() : 0;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("request InterpolationTableLookup {\n");
                sb.append("    optional int16 tableNumber = ").append(tableNumber).append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }


        /**
        *
        * <pre>
        * A request message for lookup in the Multifunction table.
        * </pre>
        */
        public static class MultifunctionTransformTableLookup extends Request {
            static final long serialVersionUID = 1L;
            public Short tableNumber;

            public void deliverTo(Lookup.Request.Receiver receiver) {
                receiver.handle(this);
            }

            void marshal(DataOutputStream dos) throws IOException {
                dos.writeByte(0x51);
                dos.writeByte(0x3);
                dos.writeByte(0x14);
                dos.writeByte(0xe3);
                dos.writeByte(0xe3);
                dos.writeByte(0x21);
                dos.writeByte(0x32);
                dos.writeByte(0x12);
                dos.writeByte(0x37);
                dos.writeByte(0xe4);
                Lookup.marshal(dos, this);
            }

            void _marshal(ByteBuffer dos) throws IOException {
                dos.put((byte) 0x51);
                dos.put((byte) 0x3);
                dos.put((byte) 0x14);
                dos.put((byte) 0xe3);
                dos.put((byte) 0xe3);
                dos.put((byte) 0x21);
                dos.put((byte) 0x32);
                dos.put((byte) 0x12);
                dos.put((byte) 0x37);
                dos.put((byte) 0xe4);
                Lookup.marshal(dos, this);
            }

            public boolean equals(Object obj) {
                if (!(obj instanceof MultifunctionTransformTableLookup)) {
                    return false;
                }
                MultifunctionTransformTableLookup r = (MultifunctionTransformTableLookup) obj;
                return Lookup.equals(tableNumber, r.tableNumber);
            }

            public int hashCode() {
                return (tableNumber != null) ? tableNumber.hashCode() : 0;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("request MultifunctionTransformTableLookup {\n");
                sb.append("    optional int16 tableNumber = ").append(tableNumber).append(";\n");
                sb.append("}\n");
                return sb.toString();
            }
        }

        /**
         * There is one handle overload per request type. Every deliverTo calls
         * receiver.handle(this), and the overload is picked by the static type of this. A new
         * request type therefore needs its own method here, or its deliverTo will not compile.
         */
        public static interface Receiver {
            public void handle(ServiceDiscovery message);
            public void handle(DeviceNameLookup message);
            public void handle(DeviceIndexLookup message);
            public void handle(EpicsMap message);
            public void handle(NodeNameLookup message);
            public void handle(NodeValueLookup message);
            public void handle(InterpolationTableLookup message);
            public void handle(MultifunctionTransformTableLookup message);
        }
    }

    public static abstract class Reply extends Lookup {

        // reads a reply message from the stream
        public static Lookup.Reply unmarshal(InputStream s) throws IOException {
            // Header checks run in wire order: the three bytes "SDD", version byte 2, a
            // length-prefixed start marker that must read 3, the int32 protocol id, and then the
            // int16 message type that selects the reader. Each step consumes bytes, so reordering
            // or dropping one misaligns every read after it.
            DataInputStream di = new DataInputStream(s);
            byte[] sdd = new byte[3];
            if (di.read(sdd) != sdd.length) {
                throw new IOException("invalid SDD message format");
            }
            if (!(new String(sdd)).equals("SDD")) {
                throw new IOException("invalid SDD message format");
            }
            // readByte is signed, so a version byte above 0x7f comes back negative and is rejected
            // like any value other than 2.
            int ver = di.readByte();
            if (ver != 2) {
                throw new IOException("invalid SDD version number");
            }
            if (readLength(di, 0x50) != 3) {
                throw new IOException("invalid start of message for the 'Lookup' protocol");
            }
            if (unmarshal_int32(di) != -471654094) {
                throw new IOException("unknown protocol");
            }
            // Case values are message-type ids read from the wire. They must match what the sender
            // writes and the switch in the ByteBuffer overload, or replies go to the wrong reader.
            switch (unmarshal_int16(di)) {
                case -12930:
                    return unmarshal_ServiceDiscovery(di);
                case 9192:
                    return unmarshal_DeviceLookup(di);
                case -2371:
                    return unmarshal_EpicsMapInfo(di);
                case 15064:
                    return unmarshal_NodeLookupResponse(di);
                case 23922:
                    return unmarshal_InterpolationTableResponse(di);
                case -10043:
                    return unmarshal_MultifunctionTransformTableResponse(di);
                default:
                    throw new IOException("invalid message for 'Lookup' protocol");
            }
        }

        static void marshal(DataOutputStream dos, ServiceDiscovery o) throws IOException {
            dos.writeByte(0x51);
            dos.writeByte(0x4);
            dos.writeByte(0x12);
            dos.writeByte(0x1e);
            dos.writeByte(0xb3);
            Lookup.marshal(dos, o.load);
            dos.writeByte(0x12);
            dos.writeByte(0x11);
            dos.writeByte(0xaf);
            Lookup.marshal(dos, o.serviceLocation);
        }

        /**
         * The length counts two per field that is present: 2 with info, 0 without. This matches
         * the i += 2 step in unmarshal_DeviceLookup, and the tag bytes are written only when info
         * is present.
         */
        static void marshal(DataOutputStream dos, DeviceLookup o) throws IOException {
            int seq = 0;
            if (o.info != null) {
                seq += 2;
            }
            // Written through writeLength rather than fixed bytes because the count depends on
            // whether info is set.
            writeLength(dos, 0x50, seq);
            if (o.info != null) {
                dos.writeByte(0x12);
                dos.writeByte(0xb6);
                dos.writeByte(0xb9);
                Lookup.marshal(dos, o.info);
            }
        }

        /**
         * entry is written unconditionally. unmarshal_EpicsMapInfo rejects any reply that lacks
         * it.
         */
        static void marshal(DataOutputStream dos, EpicsMapInfo o) throws IOException {
            dos.writeByte(0x51);
            dos.writeByte(0x2);
            dos.writeByte(0x12);
            dos.writeByte(0xbf);
            dos.writeByte(0xc7);
            Lookup.marshal(dos, o.entry);
        }

        static void marshal(DataOutputStream dos, NodeLookupResponse o) throws IOException {
            dos.writeByte(0x51);
            dos.writeByte(0x2);
            dos.writeByte(0x12);
            dos.writeByte(0x1c);
            dos.writeByte(0xc3);
            Lookup.marshal(dos, o.nodeInfo);
        }

        /**
         * Fields go out in a fixed order, tableNumber then values, each preceded by its own tag
         * bytes.
         */
        static void marshal(DataOutputStream dos, InterpolationTableResponse o) throws IOException {
            dos.writeByte(0x51);
            dos.writeByte(0x4);
            dos.writeByte(0x12);
            dos.writeByte(0x21);
            dos.writeByte(0xc3);
            Lookup.marshal(dos, o.tableNumber);
            dos.writeByte(0x12);
            dos.writeByte(0xc7);
            dos.writeByte(0xee);
            Lookup.marshal(dos, o.values);
        }

        /**
         * Writes the same field tags and layout as InterpolationTableResponse. In unmarshal, only
         * the message-type id tells the two replies apart, so a layout change to one should be
         * checked against the other.
         */
        static void marshal(DataOutputStream dos, MultifunctionTransformTableResponse o) throws IOException {
            dos.writeByte(0x51);
            dos.writeByte(0x4);
            dos.writeByte(0x12);
            dos.writeByte(0x21);
            dos.writeByte(0xc3);
            Lookup.marshal(dos, o.tableNumber);
            dos.writeByte(0x12);
            dos.writeByte(0xc7);
            dos.writeByte(0xee);
            Lookup.marshal(dos, o.values);
        }

        static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream dis) throws IOException {
            int x = readLength(dis, 0x50);
            if (x < 0) {
                throw new IOException("invalid array size");
            }
            BitSet bs = new BitSet(2);
            ServiceDiscovery res = new ServiceDiscovery();
            // The count x covers two units per field (tag plus value), hence i += 2. With x = 4
            // two fields are read, and with x = 3 the loop also runs twice. A repeated tag
            // overwrites the earlier value and leaves the other bit unset, so the cardinality
            // check then fails.
            for (int i = 0; i < x; i += 2) {
                int tag = unmarshal_int16(dis);
                switch (tag) {
                    case 7859:
                        bs.set(0);
                        res.load = unmarshal_int16(dis);
                        break;
                    case 4527:
                        bs.set(1);
                        res.serviceLocation = unmarshal_string(dis);
                        break;
                    // Unknown tags are not skipped. If the peer adds a field, this reply fails to
                    // read instead of ignoring the extra field.
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            // Both fields are required. A missing field, or x = 0, ends in this exception rather
            // than a partly filled object.
            if (bs.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return res;
        }

        static DeviceLookup unmarshal_DeviceLookup(DataInputStream dis) throws IOException {
            int x = readLength(dis, 0x50);
            if (x < 0) {
                throw new IOException("invalid array size");
            }
            // No BitSet here because info is optional. With x = 0 the returned DeviceLookup never
            // has info assigned.
            DeviceLookup res = new DeviceLookup();
            // i advances only inside a matched case, and the default throws, so an unrecognized
            // tag cannot keep the loop spinning.
            for (int i = 0; i < x;) {
                int tag = unmarshal_int16(dis);
                switch (tag) {
                    case -18759:
                        res.info = unmarshal_DeviceInfo(dis);
                        i += 2;
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            return res;
        }

        static EpicsMapInfo unmarshal_EpicsMapInfo(DataInputStream dis) throws IOException {
            int x = readLength(dis, 0x50);
            if (x < 0) {
                throw new IOException("invalid array size");
            }
            BitSet bs = new BitSet(1);
            EpicsMapInfo res = new EpicsMapInfo();
            for (int i = 0; i < x;) {
                int tag = unmarshal_int16(dis);
                switch (tag) {
                    case -16441: {
                        bs.set(0);
                        // x0 is an element count, not a field count: each pass reads one
                        // EpicsEntry. x0 = 0 yields an empty array, and that still counts as the
                        // required field being present.
                        int x0 = readLength(dis, 0x50);
                        if (x0 < 0) {
                            throw new IOException("invalid array size");
                        }
                        List<EpicsEntry> entries = new ArrayList<EpicsEntry>();
                        for (int i0 = 0; i0 < x0; i0++) {
                            entries.add(unmarshal_EpicsEntry(dis));
                        }
                        res.entry = entries.toArray(new EpicsEntry[entries.size()]);
                        i += 2;
                        break;
                    }
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            // entry is the only field and it is required, so a reply with x = 0 is rejected here.
            if (bs.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return res;
        }

        static NodeLookupResponse unmarshal_NodeLookupResponse(DataInputStream dis) throws IOException {
            int x = readLength(dis, 0x50);
            if (x < 0) {
                throw new IOException("invalid array size");
            }
            BitSet bs = new BitSet(1);
            NodeLookupResponse res = new NodeLookupResponse();
            for (int i = 0; i < x;) {
                int tag = unmarshal_int16(dis);
                switch (tag) {
                    case 7363: {
                        bs.set(0);
                        int x0 = readLength(dis, 0x50);
                        if (x0 < 0) {
                            throw new IOException("invalid array size");
                        }
                        List<NodeInfo> nodes = new ArrayList<NodeInfo>();
                        for (int i0 = 0; i0 < x0; i0++) {
                            nodes.add(unmarshal_NodeInfo(dis));
                        }
                        res.nodeInfo = nodes.toArray(new NodeInfo[nodes.size()]);
                        i += 2;
                        break;
                    }
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            // nodeInfo is required in the same way; an empty array passes, but an absent field
            // does not.
            if (bs.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return res;
        }

        static InterpolationTableResponse unmarshal_InterpolationTableResponse(DataInputStream dis) throws IOException {
            int x = readLength(dis, 0x50);
            if (x < 0) {
                throw new IOException("invalid array size");
            }
            BitSet bs = new BitSet(2);
            InterpolationTableResponse res = new InterpolationTableResponse();
            for (int i = 0; i < x; i += 2) {
                int tag = unmarshal_int16(dis);
                switch (tag) {
                    case 8643:
                        bs.set(0);
                        res.tableNumber = unmarshal_int16(dis);
                        break;
                    // values is an element-counted array read in full before the loop moves on. A
                    // zero count gives an empty array and still sets bit 1.
                    case -14354: {
                        bs.set(1);
                        int x0 = readLength(dis, 0x50);
                        if (x0 < 0) {
                            throw new IOException("invalid array size");
                        }
                        List<InterpolationValue> values = new ArrayList<InterpolationValue>();
                        for (int i0 = 0; i0 < x0; i0++) {
                            values.add(unmarshal_InterpolationValue(dis));
                        }
                        res.values = values.toArray(new InterpolationValue[values.size()]);
                        break;
                    }
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (bs.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return res;
        }

        static MultifunctionTransformTableResponse unmarshal_MultifunctionTransformTableResponse(DataInputStream dis) throws IOException {
            int x = readLength(dis, 0x50);
            if (x < 0) {
                throw new IOException("invalid array size");
            }
            BitSet bs = new BitSet(2);
            MultifunctionTransformTableResponse res = new MultifunctionTransformTableResponse();
            for (int i = 0; i < x; i += 2) {
                int tag = unmarshal_int16(dis);
                switch (tag) {
                    case 8643:
                        bs.set(0);
                        res.tableNumber = unmarshal_int16(dis);
                        break;
                    case -14354: {
                        bs.set(1);
                        int x0 = readLength(dis, 0x50);
                        if (x0 < 0) {
                            throw new IOException("invalid array size");
                        }
                        List<MultifunctionTransformValue> values = new ArrayList<MultifunctionTransformValue>();
                        for (int i0 = 0; i0 < x0; i0++) {
                            values.add(unmarshal_MultifunctionTransformValue(dis));
                        }
                        res.values = values.toArray(new MultifunctionTransformValue[values.size()]);
                        break;
                    }
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (bs.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return res;
        }

        /**
         * Mirrors unmarshal(InputStream) for a ByteBuffer. Both must accept the same header and
         * map the same type ids to the same readers. Each read advances the buffer position, so
         * after a failure the position stays where the failing read stopped.
         */
        public static Lookup.Reply unmarshal(ByteBuffer b) throws IOException {
            byte[] sdd = new byte[3];
            b.get(sdd);
            if (!(new String(sdd)).equals("SDD")) {
                throw new IOException("invalid SDD message format");
            }
            // b.get() is signed too, matching readByte in the stream overload.
            int ver = b.get();
            if (ver != 2) {
                throw new IOException("invalid SDD version number");
            }
            if (readLength(b, 0x50) != 3) {
                throw new IOException("invalid start of message for the 'Lookup' protocol");
            }
            if (unmarshal_int32(b) != -471654094) {
                throw new IOException("unknown protocol");
            }
            switch (unmarshal_int16(b)) {
                case -12930:
                    return unmarshal_ServiceDiscovery(b);
                case 9192:
                    return unmarshal_DeviceLookup(b);
                case -2371:
                    return unmarshal_EpicsMapInfo(b);
                case 15064:
                    return unmarshal_NodeLookupResponse(b);
                case 23922:
                    return unmarshal_InterpolationTableResponse(b);
                case -10043:
                    return unmarshal_MultifunctionTransformTableResponse(b);
                default:
                    throw new IOException("invalid message for 'Lookup' protocol");
            }
        }

        static void marshal(ByteBuffer dos, ServiceDiscovery o) throws IOException {
            dos.put((byte) 0x51);
            dos.put((byte) 0x4);
            dos.put((byte) 0x12);
            dos.put((byte) 0x1e);
            dos.put((byte) 0xb3);
            Lookup.marshal(dos, o.load);
            dos.put((byte) 0x12);
            dos.put((byte) 0x11);
            dos.put((byte) 0xaf);
            Lookup.marshal(dos, o.serviceLocation);
        }

        static void marshal(ByteBuffer dos, DeviceLookup o) throws IOException {
            int seq = 0;
            if (o.info != null) {
                seq += 2;
            }
            writeLength(dos, 0x50, seq);
            if (o.info != null) {
                dos.put((byte) 0x12);
                dos.put((byte) 0xb6);
                dos.put((byte) 0xb9);
                Lookup.marshal(dos, o.info);
            }
        }

        static void marshal(ByteBuffer dos, EpicsMapInfo o) throws IOException {
            dos.put((byte) 0x51);
            dos.put((byte) 0x2);
            dos.put((byte) 0x12);
            dos.put((byte) 0xbf);
            dos.put((byte) 0xc7);
            Lookup.marshal(dos, o.entry);
        }
    }

}
