package gov.velvetro.controls.service.proto;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Root of the Lookup_v2 message classes, which are Serializable so instances can also travel
 * through Java object serialization.
 */
public abstract class Lookup_v2 implements Serializable {

    /**
     * Base of all reply messages. Each subclass writes the same eight leading bytes, then two
     * bytes of its own, before handing its fields to Lookup_v2.marshal.
     */
    public static abstract class Reply extends Lookup_v2 {
        public static class ServiceDiscovery extends Reply {
            public short load = 0;
            public String serviceLocation = "";
            /**
             * Changing this value breaks Java deserialization of ServiceDiscovery instances
             * serialized with the old value.
             */
            final static long serialVersionUID = 30289500L;

            public void deliverTo(Receiver receiver)
            {
                receiver.handle(this);
            }

            /**
             * Must write exactly the bytes _marshal puts, in the same order, so the stream and
             * buffer encodings of one message stay identical.
             */
            void marshal(DataOutputStream s) throws IOException
            {
                s.writeByte(0x51);
                s.writeByte(0x03);
                s.writeByte(0x14);
                s.writeByte(0x6A);
                s.writeByte(0xFE);
                s.writeByte(0x57);
                s.writeByte(0x61);
                s.writeByte(0x12);
                s.writeByte(0xCD);
                s.writeByte(0x7E);
                Lookup_v2.marshal(s, this);
            }

            /**
             * Buffer counterpart of marshal; any change to the leading bytes here must be made in
             * marshal as well.
             */
            void _marshal(ByteBuffer b) throws IOException
            {
                b.put((byte)0x51);
                b.put((byte)0x03);
                b.put((byte)0x14);
                b.put((byte)0x6A);
                b.put((byte)0xFE);
                b.put((byte)0x57);
                b.put((byte)0x61);
                b.put((byte)0x12);
                b.put((byte)0xCD);
                b.put((byte)0x7E);
                Lookup_v2.marshal(b, this);
            }

            public boolean equals(Object o_)
            {
                if (o_ instanceof ServiceDiscovery) {
                    ServiceDiscovery o = (ServiceDiscovery) o_;
                    return this.load == o.load && 
                        Lookup_v2.equals(this.serviceLocation, o.serviceLocation);
                }
                return false;
            }

            public int hashCode()
            {
                // Kept in step with equals: the same two fields feed both, so equal replies hash
                // alike.
                return this.load + serviceLocation.hashCode();
            }

            public String toString()
            {
                StringBuilder s = new StringBuilder("reply ServiceDiscovery {\n");
                // The value is quoted only when it is non-null, so a null location prints as a
                // bare null rather than "null" in quotes.
                String q = this.serviceLocation != null? "\"" : "";
                s.append("    int16 load = "); s.append(this.load); s.append(";\n");
                s.append("    string serviceLocation = "); s.append(q); s.append(this.serviceLocation); s.append(q); s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }

        public static class DeviceLookup extends Reply {
            /**
             * Optional field: null is a legal value here, and hashCode maps it to 0.
             */
            public DeviceInfo info = null;
            final static long serialVersionUID = 1;

            public void deliverTo(Receiver receiver)
            {
                receiver.handle(this);
            }

            void marshal(DataOutputStream s) throws IOException
            {
                s.writeByte(0x51);
                s.writeByte(0x03);
                s.writeByte(0x14);
                s.writeByte(0x6A);
                s.writeByte(0xFE);
                s.writeByte(0x57);
                s.writeByte(0x61);
                s.writeByte(0x12);
                s.writeByte(0x23);
                s.writeByte(0xE8);
                Lookup_v2.marshal(s, this);
            }

            void _marshal(ByteBuffer b) throws IOException
            {
                b.put((byte)0x51);
                b.put((byte)0x03);
                b.put((byte)0x14);
                b.put((byte)0x6A);
                b.put((byte)0xFE);
                b.put((byte)0x57);
                b.put((byte)0x61);
                b.put((byte)0x12);
                b.put((byte)0x23);
                b.put((byte)0xE8);
                Lookup_v2.marshal(b, this);
            }

            public boolean equals(Object o_)
            {
                if (o_ instanceof DeviceLookup) {
                    DeviceLookup o = (DeviceLookup) o_;
                    return Lookup_v2.equals(this.info, o.info);
                }
                return false;
            }

            public int hashCode()
            {
                // A null info hashes to 0, matching equals, which compares the field through
                // Lookup_v2.equals.
                return info != null ? info.hashCode() : 0;
            }

            public String toString()
            {
                StringBuilder s = new StringBuilder("reply DeviceLookup {\n");
                s.append("    optional DeviceInfo info = "); s.append(this.info); s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }

        public static class EpicsMapInfo extends Reply {
            /**
             * Starts as an empty array rather than null; Arrays.equals and Arrays.hashCode also
             * accept null if it is set later.
             */
            public EpicsEntry entry[] = new EpicsEntry[0];
            final static long serialVersionUID = 2012523169L;

            public void deliverTo(Receiver receiver)
            {
                receiver.handle(this);
            }

            void marshal(DataOutputStream s) throws IOException
            {
                s.writeByte(0x51);
                s.writeByte(0x03);
                s.writeByte(0x14);
                s.writeByte(0x6A);
                s.writeByte(0xFE);
                s.writeByte(0x57);
                s.writeByte(0x61);
                s.writeByte(0x12);
                s.writeByte(0xF6);
                s.writeByte(0xBD);
                Lookup_v2.marshal(s, this);
            }

            void _marshal(ByteBuffer b) throws IOException
            {
                b.put((byte)0x51);
                b.put((byte)0x03);
                b.put((byte)0x14);
                b.put((byte)0x6A);
                b.put((byte)0xFE);
                b.put((byte)0x57);
                b.put((byte)0x61);
                b.put((byte)0x12);
                b.put((byte)0xF6);
                b.put((byte)0xBD);
                Lookup_v2.marshal(b, this);
            }

            public boolean equals(Object o_)
            {
                if (o_ instanceof EpicsMapInfo) {
                    EpicsMapInfo o = (EpicsMapInfo) o_;
                    return Arrays.equals(this.entry, o.entry);
                }
                return false;
            }

            public int hashCode()
            {
                return Arrays.hashCode(entry);
            }

            public String toString()
            {
                StringBuilder s = new StringBuilder("reply EpicsMapInfo {\n");
                // Only the array length is printed, not the entries, so output stays short for
                // large replies.
                s.append("    EpicsEntry entry[] = ");
                if (this.entry != null) {
                    s.append("EpicsEntry["); s.append(this.entry.length); s.append("];\n");
                } else {
                    s.append("null;\n");
                }
                s.append("}\n");
                return s.toString();
            }
        }

        public static class NodeLookupResponse extends Reply {
            public NodeInfo nodeInfo[] = new NodeInfo[0];
            final static long serialVersionUID = 1137449025L;

            public void deliverTo(Receiver receiver)
            {
                receiver.handle(this);
            }

            void marshal(DataOutputStream s) throws IOException
            {
                s.writeByte(0x51);
                s.writeByte(0x03);
                s.writeByte(0x14);
                s.writeByte(0x6A);
                s.writeByte(0xFE);
                s.writeByte(0x57);
                s.writeByte(0x61);
                s.writeByte(0x12);
                s.writeByte(0x3A);
                s.writeByte(0xD8);
                Lookup_v2.marshal(s, this);
            }

            void _marshal(ByteBuffer b) throws IOException
            {
                b.put((byte)0x51);
                b.put((byte)0x03);
                b.put((byte)0x14);
                b.put((byte)0x6A);
                b.put((byte)0xFE);
                b.put((byte)0x57);
                b.put((byte)0x61);
                b.put((byte)0x12);
                b.put((byte)0x3A);
                b.put((byte)0xD8);
                Lookup_v2.marshal(b, this);
            }

            public boolean equals(Object o_)
            {
                if (o_ instanceof NodeLookupResponse) {
                    NodeLookupResponse o = (NodeLookupResponse) o_;
                    return Arrays.equals(this.nodeInfo, o.nodeInfo);
                }
                return false;
            }

            public int hashCode()
            {
                return Arrays.hashCode(nodeInfo);
            }

            public String toString()
            {
                StringBuilder s = new StringBuilder("reply NodeLookupResponse {\n");
                s.append("    NodeInfo nodeInfo[] = ");
                if (this.nodeInfo != null) {
                    s.append("NodeInfo["); s.append(this.nodeInfo.length); s.append("];\n");
                } else {
                    s.append("null;\n");
                }
                s.append("}\n");
                return s.toString();
            }
        }

        public static class InterpolationTableResponse extends Reply {
            public short tableNumber = 0;
            public InterpolationValue values[] = new InterpolationValue[0];
            final static long serialVersionUID = -1861965895L;

            public void deliverTo(Receiver receiver)
            {
                receiver.handle(this);
            }

            void marshal(DataOutputStream s) throws IOException
            {
                s.writeByte(0x51);
                s.writeByte(0x03);
                s.writeByte(0x14);
                s.writeByte(0x6A);
                s.writeByte(0xFE);
                s.writeByte(0x57);
                s.writeByte(0x61);
                s.writeByte(0x12);
                s.writeByte(0x5D);
                s.writeByte(0x72);
                Lookup_v2.marshal(s, this);
            }

            void _marshal(ByteBuffer b) throws IOException
            {
                b.put((byte)0x51);
                b.put((byte)0x03);
                b.put((byte)0x14);
                b.put((byte)0x6A);
                b.put((byte)0xFE);
                b.put((byte)0x57);
                b.put((byte)0x61);
                b.put((byte)0x12);
                b.put((byte)0x5D);
                b.put((byte)0x72);
                Lookup_v2.marshal(b, this);
            }

            public boolean equals(Object o_)
            {
                if (o_ instanceof InterpolationTableResponse) {
                    InterpolationTableResponse o = (InterpolationTableResponse) o_;
                    return this.tableNumber == o.tableNumber && 
                        Arrays.equals(this.values, o.values);
                }
                return false;
            }

            public int hashCode()
            {
                // Sum of the short and the array hash, so it agrees with equals, which compares
                // both fields. For example, table 3 with a null array hashes to 3 + 0 = 3.
                return this.tableNumber + Arrays.hashCode(values);
            }

            public String toString()
            {
                StringBuilder s = new StringBuilder("reply InterpolationTableResponse {\n");
                s.append("    int16 tableNumber = "); s.append(this.tableNumber); s.append(";\n");
                s.append("    InterpolationValue values[] = ");
                if (this.values != null) {
                    s.append("InterpolationValue["); s.append(this.values.length); s.append("];\n");
                } else {
                    s.append("null;\n");
                }
                s.append("}\n");
                return s.toString();
            }
        }

        public static class MultifunctionTransformTableResponse extends Reply {
            public short tableNumber = 0;
            public MultifunctionTransformValue values[] = new MultifunctionTransformValue[0];
            final static long serialVersionUID = -2866318077L;

            public void deliverTo(Receiver receiver)
            {
                receiver.handle(this);
            }

            void marshal(DataOutputStream s) throws IOException
            {
                s.writeByte(0x51);
                s.writeByte(0x03);
                s.writeByte(0x14);
                s.writeByte(0x6A);
                s.writeByte(0xFE);
                s.writeByte(0x57);
                s.writeByte(0x61);
                s.writeByte(0x12);
                s.writeByte(0xD8);
                s.writeByte(0xC5);
                Lookup_v2.marshal(s, this);
            }

            void _marshal(ByteBuffer b) throws IOException
            {
                b.put((byte)0x51);
                b.put((byte)0x03);
                b.put((byte)0x14);
                b.put((byte)0x6A);
                b.put((byte)0xFE);
                b.put((byte)0x57);
                b.put((byte)0x61);
                b.put((byte)0x12);
                b.put((byte)0xD8);
                b.put((byte)0xC5);
                Lookup_v2.marshal(b, this);
            }

            public boolean equals(Object o_)
            {
                if (o_ instanceof MultifunctionTransformTableResponse) {
                    MultifunctionTransformTableResponse o = (MultifunctionTransformTableResponse) o_;
                    return this.tableNumber == o.tableNumber && 
                        Arrays.equals(this.values, o.values);
                }
                return false;
            }

            public int hashCode()
            {
                return this.tableNumber + Arrays.hashCode(values);
            }

            public String toString()
            {
                StringBuilder s = new StringBuilder("reply MultifunctionTransformTableResponse {\n");
                s.append("    int16 tableNumber = "); s.append(this.tableNumber); s.append(";\n");
                s.append("    MultifunctionTransformValue values[] = ");
                if (this.values != null) {
                    s.append("MultifunctionTransformValue["); s.append(this.values.length); s.append("];\n");
                } else {
                    s.append("null;\n");
                }
                s.append("}\n");
                return s.toString();
            }
        }

        /**
         * One overload per reply class. deliverTo picks the overload from the static type of this,
         * so adding a reply class needs a matching handle method here or its deliverTo will not
         * compile.
         */
        public interface Receiver {
            public void handle(ServiceDiscovery reply);
            public void handle(DeviceLookup reply);
            public void handle(EpicsMapInfo reply);
            public void handle(NodeLookupResponse reply);
            public void handle(InterpolationTableResponse reply);
            public void handle(MultifunctionTransformTableResponse reply);
        }

        /**
         * Decodes the fields of an InterpolationTableResponse. Fields may come in any order, each
         * as a 16-bit tag followed by its value. An unknown tag, a missing field, or a bad length
         * raises IOException.
         */
        static InterpolationTableResponse unmarshal_InterpolationTableResponse(ByteBuffer b) throws IOException
        {
            // Used only for its length in the final check. Index 0 belongs to the first case and
            // index 1 to the second, so keep this list and the case labels in step.
            int[] tags = new int[] {0x21C3, 0xC7EE};
            int n = readLength(b, 0x50);
            if (n < 0) throw new IOException("invalid array size");
            InterpolationTableResponse r = new InterpolationTableResponse();
            BitSet got = new BitSet(tags.length);
            // The counter advances by two per field, so a count of 4 gives two passes (i = 0 and
            // 2). A count of 0 reads nothing and then fails the required-field check.
            for (int i = 0; i < n; i += 2) {
                switch (unmarshal_int16(b)) {
                case 0x21C3:
                    // A repeated tag overwrites the earlier value. The bit is already set, so
                    // duplicates do not hide a missing field.
                    got.set(0);
                    r.tableNumber = unmarshal_int16(b);
                    break;
                // The tag is read as a signed 16-bit value. This constant exceeds the short range
                // as an int, so the cast is needed for it to match (and to compile).
                case (short) 0xC7EE:
                    got.set(1);
                    {
                        int n2 = readLength(b, 0x50);
                        // Rejects a negative count, and any count larger than the bytes left,
                        // before allocating, so a corrupt length cannot create a huge array.
                        if (n2 < 0 || n2 > b.remaining()) throw new IOException("invalid array size");
                        r.values = new InterpolationValue[n2];
                        for (int i2 = 0; i2 < n2; i2++)
                            r.values[i2] = unmarshal_InterpolationValue(b);
                    }
                    break;
                default:
                    throw new IOException("unknown field in message");
                }
            }
            // Both bits must be set. A message lacking either field is rejected rather than
            // returned with defaults.
            if (got.cardinality() != tags.length)
                throw new IOException("missing required field(s)");
            return r;
        }

        /**
         * Same layout and rules as the interpolation decoder, with the same two tags, but it
         * builds MultifunctionTransformValue entries.
         */
        static MultifunctionTransformTableResponse unmarshal_MultifunctionTransformTableResponse(ByteBuffer b) throws IOException
        {
            int[] tags = new int[] {0x21C3, 0xC7EE};
            int n = readLength(b, 0x50);
            if (n < 0) throw new IOException("invalid array size");
            MultifunctionTransformTableResponse r = new MultifunctionTransformTableResponse();
            BitSet got = new BitSet(tags.length);
            for (int i = 0; i < n; i += 2) {
                switch (unmarshal_int16(b)) {
                case 0x21C3:
                    got.set(0);
                    r.tableNumber = unmarshal_int16(b);
                    break;
                // Cast needed for the same reason as in the interpolation decoder: the tag is
                // compared as a signed short.
                case (short) 0xC7EE:
                    got.set(1);
                    {
                        int n2 = readLength(b, 0x50);
                        // Bounds the allocation by the bytes that remain, as in the interpolation
                        // decoder.
                        if (n2 < 0 || n2 > b.remaining()) throw new IOException("invalid array size");
                        r.values = new MultifunctionTransformValue[n2];
                        for (int i2 = 0; i2 < n2; i2++)
                            r.values[i2] = unmarshal_MultifunctionTransformValue(b);
                    }
                    break;
                default:
                    throw new IOException("unknown field in message");
                }
            }
            if (got.cardinality() != tags.length)
                throw new IOException("missing required field(s)");
            return r;
        }

        /**
         * Dispatches to the Receiver overload for this reply's own class.
         */
        public abstract void deliverTo(Receiver receiver);
    }

}
