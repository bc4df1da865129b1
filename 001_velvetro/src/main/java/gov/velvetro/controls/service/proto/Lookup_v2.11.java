package gov.velvetro.controls.service.proto;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;

/**
 * This class represents the messages of the 'Lookup_v2' protocol.
 */
public abstract class Lookup_v2 implements Serializable {
    /**
     * Superclass of all request messages for the 'Lookup_v2' protocol.
     */
    public static abstract class Request extends Lookup_v2 {
        /**
         * This class represents a service discovery request message for the 'Lookup_v2' protocol.
         */
        public static class ServiceDiscovery extends Request {
            /**
             * Changing this value makes instances serialized under the old value fail to
             * deserialize.
             */
            static final long serialVersionUID = 1L;

            /**
             * Constructs a new service discovery request message.
             */
            public ServiceDiscovery() {
                
            }

            /**
             * Sends this object to the specified <em>receiver</em>.  This method is similar to
             * the Observer-Subject pattern.  This method calls the appropriate
             * <em>handle()</em> method in the specified <em>receiver</em> and passes itself
             * as an argument.
             *
             * @param receiver an object which implements the <em>Request.Receiver</em> interface.
             */
            public void deliverTo(Request.Receiver receiver) {
                receiver.handle(this);
            }

            /**
             * Writes the full message: ten fixed bytes, then the body. The fourth through seventh
             * bytes repeat the protocol value 0x6afe5761 that Request.unmarshal checks. The last
             * two, 0xdf 0xda, are the message id that unmarshal switches on, so they must match
             * case (short)0xdfda there.
             */
            void marshal(DataOutputStream output) throws IOException {
                output.writeByte(0x51);
                output.writeByte(0x03);
                output.writeByte(0x14);
                output.writeByte(0x6a);
                output.writeByte(0xfe);
                output.writeByte(0x57);
                output.writeByte(0x61);
                output.writeByte(0x12);
                output.writeByte(0xdf);
                output.writeByte(0xda);
                marshal(output, this);
            }

            /**
             * Must write the same bytes as marshal(DataOutputStream) above; a change to one header
             * that is not made in the other makes the two encodings disagree.
             */
            void _marshal(ByteBuffer output) throws IOException {
                output.put((byte)0x51);
                output.put((byte)0x03);
                output.put((byte)0x14);
                output.put((byte)0x6a);
                output.put((byte)0xfe);
                output.put((byte)0x57);
                output.put((byte)0x61);
                output.put((byte)0x12);
                output.put((byte)0xdf);
                output.put((byte)0xda);
                marshal(output, this);
            }

            /**
             * Determines if another object is equal to this object.
             *
             * @param object another object to test for equality with this object.
             *
             * @return <em>true</em> if the specified <em>object</em> is the same as
             * this object.
             */
            public boolean equals(Object object) {
                // The message has no fields, so every ServiceDiscovery equals every other one.
                return (object instanceof ServiceDiscovery);
            }

            /**
             * Returns a hash code for this object.
             *
             * @return A hash code for this object.
             */
            public int hashCode() {
                return super.hashCode();
            }

            /**
             * Returns a string representation of this object.
             *
             * @return A multi-line String representation of this object.
             */
            public String toString() {
                StringBuilder buffer = new StringBuilder("request ServiceDiscovery {\n");
                buffer.append("}\n");
                return buffer.toString();
            }
        }

        /**
         * This class represents a device name lookup request message for the
         * 'Lookup_v2' protocol.
         */
        public static class DeviceNameLookup extends Request {
            /**
             * Changing this value makes instances serialized under the old value fail to
             * deserialize.
             */
            static final long serialVersionUID = 362079L;

            public String name;

            /**
             * Constructs a new devicename lookup request message.
             */
            public DeviceNameLookup() {
                name = "";
            }

            /**
             * Sends this object to the specified <em>receiver</em>.  This method is similar to
             * the Observer-Subject pattern.  This method calls the appropriate
             * <em>handle()</em> method in the specified <em>receiver</em> and passes itself
             * as an argument.
             *
             * @param receiver an object which implements the <em>Request.Receiver</em> interface.
             */
            public void deliverTo(Request.Receiver receiver) {
                receiver.handle(this);
            }

            /**
             * The last two header bytes, 0x41 0xc6, must match case 0x41c6 in Request.unmarshal.
             */
            void marshal(DataOutputStream output) throws IOException {
                output.writeByte(0x51);
                output.writeByte(0x03);
                output.writeByte(0x14);
                output.writeByte(0x6a);
                output.writeByte(0xfe);
                output.writeByte(0x57);
                output.writeByte(0x61);
                output.writeByte(0x12);
                output.writeByte(0x41);
                output.writeByte(0xc6);
                marshal(output, this);
            }

            /**
             * Must stay byte-for-byte identical to marshal(DataOutputStream) above.
             */
            void _marshal(ByteBuffer output) throws IOException {
                output.put((byte)0x51);
                output.put((byte)0x03);
                output.put((byte)0x14);
                output.put((byte)0x6a);
                output.put((byte)0xfe);
                output.put((byte)0x57);
                output.put((byte)0x61);
                output.put((byte)0x12);
                output.put((byte)0x41);
                output.put((byte)0xc6);
                marshal(output, this);
            }

            /**
             * Determines if another object is equal to this object.
             *
             * @param object another object to test for equality with this object.
             *
             * @return <em>true</em> if the specified <em>object</em> is the same as
             * this object.
             */
            public boolean equals(Object object) {
                if (object instanceof DeviceNameLookup) {
                    DeviceNameLookup obj = (DeviceNameLookup)object;
                    return equals(name, obj.name);
                }
                return false;
            }

            /**
             * Returns a hash code for this object.
             *
             * @return A hash code for this object.
             */
            public int hashCode() {
                return name.hashCode();
            }

            /**
             * Returns a string representation of this object.
             *
             * @return A multi-line String representation of this object.
             */
            public String toString() {
                StringBuilder buffer = new StringBuilder("request DeviceNameLookup {\n");
                buffer.append("    string name = ");
                // A null name prints as null without quotes, so the output tells a null name from
                // one spelled "null".
                if (name != null)
                    buffer.append('"');
                buffer.append(name);
                if (name != null)
                    buffer.append('"');
                buffer.append(";\n");
                buffer.append("}\n");
                return buffer.toString();
            }
        }

        /**
         * This class represents a device index lookup request message for the
         * 'Lookup_v2' protocol.
         */
        public static class DeviceIndexLookup extends Request {
            static final long serialVersionUID = -735624418L;

            public int di;

            /**
             * Constructs a new device index lookup request message.
             */
            public DeviceIndexLookup() {
                di = 0;
            }

            /**
             * Sends this object to the specified <em>receiver</em>.  This method is similar to
             * the Observer-Subject pattern.  This method calls the appropriate
             * <em>handle()</em> method in the specified <em>receiver</em> and passes itself
             * as an argument.
             *
             * @param receiver an object which implements the <em>Request.Receiver</em> interface.
             */
            public void deliverTo(Request.Receiver receiver) {
                receiver.handle(this);
            }

            /**
             * The last two header bytes, 0x12 0xb7, must match case 0x12b7 in Request.unmarshal.
             */
            void marshal(DataOutputStream output) throws IOException {
                output.writeByte(0x51);
                output.writeByte(0x03);
                output.writeByte(0x14);
                output.writeByte(0x6a);
                output.writeByte(0xfe);
                output.writeByte(0x57);
                output.writeByte(0x61);
                output.writeByte(0x12);
                output.writeByte(0x12);
                output.writeByte(0xb7);
                marshal(output, this);
            }

            /**
             * Must stay byte-for-byte identical to marshal(DataOutputStream) above.
             */
            void _marshal(ByteBuffer output) throws IOException {
                output.put((byte)0x51);
                output.put((byte)0x03);
                output.put((byte)0x14);
                output.put((byte)0x6a);
                output.put((byte)0xfe);
                output.put((byte)0x57);
                output.put((byte)0x61);
                output.put((byte)0x12);
                output.put((byte)0x12);
                output.put((byte)0xb7);
                marshal(output, this);
            }

            /**
             * Determines if another object is equal to this object.
             *
             * @param object another object to test for equality with this object.
             *
             * @return <em>true</em> if the specified <em>object</em> is the same as
             * this object.
             */
            public boolean equals(Object object) {
                if (object instanceof DeviceIndexLookup) {
                    DeviceIndexLookup obj = (DeviceIndexLookup)object;
                    return (di == obj.di);
                }
                return false;
            }

            /**
             * Returns a hash code for this object.
             *
             * @return A hash code for this object.
             */
            public int hashCode() {
                return di;
            }

            /**
             * Returns a string representation of this object.
             *
             * @return A multi-line String representation of this object.
             */
            public String toString() {
                StringBuilder buffer = new StringBuilder("request DeviceIndexLookup {\n");
                buffer.append("    int32 di = ");
                buffer.append(di);
                buffer.append(";\n");
                buffer.append("}\n");
                return buffer.toString();
            }
        }

        /**
         * Request carrying a required node and an optional prop; a null prop is left out of the
         * encoding entirely.
         */
        public static class EpicsMap extends Request {
            static final long serialVersionUID = 792647262L;

            public short node;
            public DeviceProp prop;

            public EpicsMap() {
                node = 0;
            }

            /**
             * Sends this object to the specified <em>receiver</em>.  This method is similar to
             * the Observer-Subject pattern.  This method calls the appropriate
             * <em>handle()</em> method in the specified <em>receiver</em> and passes itself
             * as an argument.
             *
             * @param receiver an object which implements the <em>Request.Receiver</em> interface.
             */
            public void deliverTo(Request.Receiver receiver) {
                receiver.handle(this);
            }

            /**
             * The last two header bytes, 0x57 0xd4, must match case 0x57d4 in Request.unmarshal.
             */
            void marshal(DataOutputStream output) throws IOException {
                output.writeByte(0x51);
                output.writeByte(0x03);
                output.writeByte(0x14);
                output.writeByte(0x6a);
                output.writeByte(0xfe);
                output.writeByte(0x57);
                output.writeByte(0x61);
                output.writeByte(0x12);
                output.writeByte(0x57);
                output.writeByte(0xd4);
                marshal(output, this);
            }

            /**
             * Must stay byte-for-byte identical to marshal(DataOutputStream) above.
             */
            void _marshal(ByteBuffer output) throws IOException {
                output.put((byte)0x51);
                output.put((byte)0x03);
                output.put((byte)0x14);
                output.put((byte)0x6a);
                output.put((byte)0xfe);
                output.put((byte)0x57);
                output.put((byte)0x61);
                output.put((byte)0x12);
                output.put((byte)0x57);
                output.put((byte)0xd4);
                marshal(output, this);
            }

            /**
             * Determines if another object is equal to this object.
             *
             * @param object another object to test for equality with this object.
             *
             * @return <em>true</em> if the specified <em>object</em> is the same as
             * this object.
             */
            public boolean equals(Object object) {
                if (object instanceof EpicsMap) {
                    EpicsMap obj = (EpicsMap)object;
                    return ((node == obj.node) &&
                            equals(prop, obj.prop));
                }
                return false;
            }

            /**
             * Returns a hash code for this object.
             *
             * @return A hash code for this object.
             */
            public int hashCode() {
                // A null prop adds nothing, so a message with node 5 and no prop hashes to 5.
                return node + ((prop != null) ? prop.hashCode() : 0);
            }

            /**
             * Returns a string representation of this object.
             *
             * @return A multi-line String representation of this object.
             */
            public String toString() {
                StringBuilder buffer = new StringBuilder("request EpicsMap {\n");
                buffer.append("    int16 node = ");
                buffer.append(node);
                buffer.append(";\n");
                buffer.append("    optional DeviceProp prop = ");
                buffer.append(prop);
                buffer.append(";\n");
                buffer.append("}\n");
                return buffer.toString();
            }
        }

        /**
         * Request carrying a required array of node names; the constructor starts it as an empty
         * array rather than null.
         */
        public static class NodeNameLookup extends Request {
            static final long serialVersionUID = -1642997119L;

            public String[] nodeNames;

            public NodeNameLookup() {
                nodeNames = new String[0];
            }

            /**
             * Sends this object to the specified <em>receiver</em>.  This method is similar to
             * the Observer-Subject pattern.  This method calls the appropriate
             * <em>handle()</em> method in the specified <em>receiver</em> and passes itself
             * as an argument.
             *
             * @param receiver an object which implements the <em>Request.Receiver</em> interface.
             */
            public void deliverTo(Request.Receiver receiver) {
                receiver.handle(this);
            }

            /**
             * The last two header bytes, 0xae 0xeb, must match case (short)0xaeeb in
             * Request.unmarshal.
             */
            void marshal(DataOutputStream output) throws IOException {
                output.writeByte(0x51);
                output.writeByte(0x03);
                output.writeByte(0x14);
                output.writeByte(0x6a);
                output.writeByte(0xfe);
                output.writeByte(0x57);
                output.writeByte(0x61);
                output.writeByte(0x12);
                output.writeByte(0xae);
                output.writeByte(0xeb);
                marshal(output, this);
            }

            /**
             * Must stay byte-for-byte identical to marshal(DataOutputStream) above.
             */
            void _marshal(ByteBuffer output) throws IOException {
                output.put((byte)0x51);
                output.put((byte)0x03);
                output.put((byte)0x14);
                output.put((byte)0x6a);
                output.put((byte)0xfe);
                output.put((byte)0x57);
                output.put((byte)0x61);
                output.put((byte)0x12);
                output.put((byte)0xae);
                output.put((byte)0xeb);
                marshal(output, this);
            }

            /**
             * Determines if another object is equal to this object.
             *
             * @param object another object to test for equality with this object.
             *
             * @return <em>true</em> if the specified <em>object</em> is the same as
             * this object.
             */
            public boolean equals(Object object) {
                if (object instanceof NodeNameLookup) {
                    NodeNameLookup obj = (NodeNameLookup)object;
                    return Arrays.equals(nodeNames, obj.nodeNames);
                }
                return false;
            }

            /**
             * Returns a hash code for this object.
             *
             * @return A hash code for this object.
             */
            public int hashCode() {
                return Arrays.hashCode(nodeNames);
            }

            /**
             * Returns a string representation of this object.
             *
             * @return A multi-line String representation of this object.
             */
            public String toString() {
                // Prints only the array length, not the names, so two different lookups can print
                // alike.
                StringBuilder buffer = new StringBuilder("request NodeNameLookup {\n");
                buffer.append("    string nodeNames[] = ");
                if (nodeNames != null) {
                    buffer.append("string[");
                    buffer.append(nodeNames.length);
                    buffer.append("];\n");
                } else
                    buffer.append("null;\n");
                buffer.append("}\n");
                return buffer.toString();
            }
        }

        /**
         * Request carrying a required array of int16 node values; the constructor starts it as an
         * empty array.
         */
        public static class NodeValueLookup extends Request {
            static final long serialVersionUID = -1277343144L;

            public short[] nodeValues;

            public NodeValueLookup() {
                nodeValues = new short[0];
            }

            /**
             * Sends this object to the specified <em>receiver</em>.  This method is similar to
             * the Observer-Subject pattern.  This method calls the appropriate
             * <em>handle()</em> method in the specified <em>receiver</em> and passes itself
             * as an argument.
             *
             * @param receiver an object which implements the <em>Request.Receiver</em> interface.
             */
            public void deliverTo(Request.Receiver receiver) {
                receiver.handle(this);
            }

            /**
             * The last two header bytes, 0x75 0x12, must match case 0x7512 in Request.unmarshal.
             */
            void marshal(DataOutputStream output) throws IOException {
                output.writeByte(0x51);
                output.writeByte(0x03);
                output.writeByte(0x14);
                output.writeByte(0x6a);
                output.writeByte(0xfe);
                output.writeByte(0x57);
                output.writeByte(0x61);
                output.writeByte(0x12);
                output.writeByte(0x75);
                output.writeByte(0x12);
                marshal(output, this);
            }

            /**
             * Must stay byte-for-byte identical to marshal(DataOutputStream) above.
             */
            void _marshal(ByteBuffer output) throws IOException {
                output.put((byte)0x51);
                output.put((byte)0x03);
                output.put((byte)0x14);
                output.put((byte)0x6a);
                output.put((byte)0xfe);
                output.put((byte)0x57);
                output.put((byte)0x61);
                output.put((byte)0x12);
                output.put((byte)0x75);
                output.put((byte)0x12);
                marshal(output, this);
            }

            /**
             * Determines if another object is equal to this object.
             *
             * @param object another object to test for equality with this object.
             *
             * @return <em>true</em> if the specified <em>object</em> is the same as
             * this object.
             */
            public boolean equals(Object object) {
                if (object instanceof NodeValueLookup) {
                    NodeValueLookup obj = (NodeValueLookup)object;
                    return Arrays.equals(nodeValues, obj.nodeValues);
                }
                return false;
            }

            /**
             * Returns a hash code for this object.
             *
             * @return A hash code for this object.
             */
            public int hashCode() {
                return Arrays.hashCode(nodeValues);
            }

            /**
             * Returns a string representation of this object.
             *
             * @return A multi-line String representation of this object.
             */
            public String toString() {
                StringBuilder buffer = new StringBuilder("request NodeValueLookup {\n");
                buffer.append("    int16 nodeValues[] = ");
                if (nodeValues != null) {
                    buffer.append("int16[");
                    buffer.append(nodeValues.length);
                    buffer.append("];\n");
                } else
                    buffer.append("null;\n");
                buffer.append("}\n");
                return buffer.toString();
            }
        }

        /**
         * This interface is implemented by all objects which handle 'Lookup_v2' protocol
         * request messages.
         *
         * @see gov.velvetro.controls.service.proto.Lookup_v2.Request
         */
        public interface Receiver {
            /**
             * One overload per message type. Each deliverTo picks its overload from the static
             * type of this, so a new message type needs its own handle method here, a deliverTo,
             * and a case in unmarshal.
             */
            void handle(ServiceDiscovery request);
            void handle(DeviceNameLookup request);
            void handle(DeviceIndexLookup request);
            void handle(MultifunctionTransformTableLookup request);
            void handle(InterpolationTableLookup request);
            void handle(EpicsMap request);
            void handle(NodeNameLookup request);
            void handle(NodeValueLookup request);
        }

        /**
         * Sends this request to the matching <em>handle()</em> method of the specified
         * <em>receiver</em>.
         *
         * @param receiver an object which implements the <em>Request.Receiver</em> interface.
         */
        public abstract void deliverTo(Receiver receiver);

        /**
         * Analyzes the contents of a <em>ByteBuffer</em> and constructs the appropriate
         * concrete <em>Request</em> object for the 'Lookup_v2' protocol as represented by
         * the data in the <em>ByteBuffer</em>.
         *
         * @param buffer a <em>ByteBuffer</em> containing the message data from the network.
         *
         * @throws IOException if the contents of the <em>ByteBuffer</em> is invalid or does not
         * represent a valid 'Lookup_v2' protocol message.
         */
        public static Request unmarshal(ByteBuffer buffer) throws IOException {
            // Header checks run in wire order: three magic bytes, a version byte, a length that
            // must be 3, the protocol value, then the message id. Each read consumes bytes, so
            // reordering these checks misreads the rest.
            byte[] magic = new byte[3];
            // ByteBuffer.get throws BufferUnderflowException, not IOException, when fewer than
            // three bytes remain.
            buffer.get(magic);
            if (!(new String(magic)).equals("SDD"))
                throw new IOException("invalid SDD message format");
            if (buffer.get() != 0x2)
                throw new IOException("invalid SDD version number");
            if (readLength(buffer, 80) != 0x3)
                throw new IOException("invalid start of message for the 'Lookup_v2' protocol");
            if (unmarshal_int32(buffer) != 0x6afe5761)
                throw new IOException("unknown protocol");
            // The two-byte message id picks the body decoder; an id not listed here ends in the
            // IOException below.
            switch (unmarshal_int16(buffer)) {
                // The cast is needed because ids above 0x7fff do not fit a short constant;
                // (short)0xdfda is -8230.
                case (short)0xdfda: return unmarshal_ServiceDiscovery(buffer);
                case 0x41c6: return unmarshal_DeviceNameLookup(buffer);
                case 0x12b7: return unmarshal_DeviceIndexLookup(buffer);
                case 0x57d4: return unmarshal_EpicsMap(buffer);
                // (short)0xaeeb is -20757.
                case (short)0xaeeb: return unmarshal_NodeNameLookup(buffer);
                case 0x7512: return unmarshal_NodeValueLookup(buffer);
                case 0x37e4: return unmarshal_MultifunctionTransformTableLookup(buffer);
                case 0x5766: return unmarshal_InterpolationTableLookup(buffer);
            }
            throw new IOException("invalid message for 'Lookup_v2' protocol");
        }

        /**
         * Writes the empty body that unmarshal_ServiceDiscovery accepts, where readLength must
         * return zero.
         */
        static void marshal(ByteBuffer output, ServiceDiscovery request) throws IOException {
            output.put((byte)0x51);
            output.put((byte)0x00);
        }

        /**
         * The field id after 0x12, 0x93 0x1c, must match case (short)0x931c in
         * unmarshal_DeviceNameLookup.
         */
        static void marshal(ByteBuffer output, DeviceNameLookup request) throws IOException {
            output.put((byte)0x51);
            output.put((byte)0x02);
            output.put((byte)0x12);
            output.put((byte)0x93);
            output.put((byte)0x1c);
            marshal(output, request.name);
        }

        /**
         * The field id after 0x12, 0x82 0xdd, must match case (short)0x82dd in
         * unmarshal_DeviceIndexLookup.
         */
        static void marshal(ByteBuffer output, DeviceIndexLookup request) throws IOException {
            output.put((byte)0x51);
            output.put((byte)0x02);
            output.put((byte)0x12);
            output.put((byte)0x82);
            output.put((byte)0xdd);
            marshal(output, request.di);
        }

        static void marshal(ByteBuffer output, EpicsMap request) throws IOException {
            // The length counts 2 per field present, the same step the decoders add to fld. Node
            // alone gives 2; with a prop it gives 4.
            short length = 2;
            if (request.prop != null)
                length += 2;
            // The length must be written before the fields because the decoder reads it first to
            // know when to stop.
            writeLength(output, 80, length);
            // The field id 0x53 0x69 matches case 0x5369 in unmarshal_EpicsMap.
            output.put((byte)0x12);
            output.put((byte)0x53);
            output.put((byte)0x69);
            marshal(output, request.node);
            if (request.prop != null) {
                // The field id 0xb8 0xab matches case (short)0xb8ab in unmarshal_EpicsMap.
                output.put((byte)0x12);
                output.put((byte)0xb8);
                output.put((byte)0xab);
                marshal(output, request.prop);
            }
        }

        /**
         * The field id after 0x12, 0x22 0x64, must match case 0x2264 in unmarshal_NodeNameLookup.
         */
        static void marshal(ByteBuffer output, NodeNameLookup request) throws IOException {
            output.put((byte)0x51);
            output.put((byte)0x02);
            output.put((byte)0x12);
            output.put((byte)0x22);
            output.put((byte)0x64);
            marshal(output, request.nodeNames);
        }

        /**
         * The field id after 0x12, 0x07 0x40, must match case 0x0740 in unmarshal_NodeValueLookup.
         */
        static void marshal(ByteBuffer output, NodeValueLookup request) throws IOException {
            output.put((byte)0x51);
            output.put((byte)0x02);
            output.put((byte)0x12);
            output.put((byte)0x07);
            output.put((byte)0x40);
            marshal(output, request.nodeValues);
        }

        static void marshal(ByteBuffer output, InterpolationTableLookup request) throws IOException {
            // A null tableNumber gives length 0 and no fields, which the decoder accepts because
            // this field is optional.
            short length = 0;
            if (request.tableNumber != null)
                length += 2;
            writeLength(output, 80, length);
            if (request.tableNumber != null) {
                // InterpolationTableLookup and MultifunctionTransformTableLookup use the same
                // field id, 0x21c3; only the message id in the header tells them apart.
                output.put((byte)0x12);
                output.put((byte)0x21);
                output.put((byte)0xc3);
                marshal(output, request.tableNumber.shortValue());
            }
        }

        static void marshal(ByteBuffer output, MultifunctionTransformTableLookup request) throws IOException {
            short length = 0;
            if (request.tableNumber != null)
                length += 2;
            writeLength(output, 80, length);
            if (request.tableNumber != null) {
                output.put((byte)0x12);
                output.put((byte)0x21);
                output.put((byte)0xc3);
                marshal(output, request.tableNumber.shortValue());
            }
        }

        /**
         * Any nonzero length is rejected, since this message has no fields.
         */
        static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer input) throws IOException {
            if (readLength(input, 80) != 0x0)
                throw new IOException("invalid message length");
            return new ServiceDiscovery();
        }

        static DeviceNameLookup unmarshal_DeviceNameLookup(ByteBuffer input) throws IOException {
            // fld counts 2 per decoded field, matching how the encoders compute the length, so the
            // loop stops once len is reached.
            int fld = 0;
            int len = readLength(input, 80);
            if (len < 0)
                throw new IOException("invalid array size");
            // Each bit records that a required field was seen; the check after the loop needs
            // every required bit set.
            BitSet bits = new BitSet(1);
            DeviceNameLookup msg = new DeviceNameLookup();
            // A repeated field overwrites the earlier value and still adds to fld, so the loop can
            // end before all bytes of a longer message are read.
            while (fld < len) {
                switch (unmarshal_int16(input)) {
                    case (short)0x931c:
                        bits.set(0);
                        msg.name = unmarshal_string(input);
                        fld += 2;
                        break;
                    default: throw new IOException("unknown field in message");
                }
            }
            // A zero length skips the loop, leaves the bit clear and ends up here, so an empty
            // body is rejected.
            if (bits.cardinality() != 1)
                throw new IOException("missing required field(s)");
            return msg;
        }

        static DeviceIndexLookup unmarshal_DeviceIndexLookup(ByteBuffer input) throws IOException {
            int fld = 0;
            int len = readLength(input, 80);
            if (len < 0)
                throw new IOException("invalid array size");
            BitSet bits = new BitSet(1);
            DeviceIndexLookup msg = new DeviceIndexLookup();
            while (fld < len) {
                switch (unmarshal_int16(input)) {
                    case (short)0x82dd:
                        bits.set(0);
                        msg.di = unmarshal_int32(input);
                        fld += 2;
                        break;
                    default: throw new IOException("unknown field in message");
                }
            }
            if (bits.cardinality() != 1)
                throw new IOException("missing required field(s)");
            return msg;
        }

        static EpicsMap unmarshal_EpicsMap(ByteBuffer input) throws IOException {
            int fld = 0;
            int len = readLength(input, 80);
            if (len < 0)
                throw new IOException("invalid array size");
            BitSet bits = new BitSet(1);
            EpicsMap msg = new EpicsMap();
            while (fld < len) {
                switch (unmarshal_int16(input)) {
                    case 0x5369:
                        bits.set(0);
                        // Only node sets a bit; prop is optional and may be absent.
                        msg.node = unmarshal_int16(input);
                        fld += 2;
                        break;
                    case (short)0xb8ab:
                        // The optional prop sets no bit, so its absence passes the cardinality
                        // check below.
                        msg.prop = unmarshal_DeviceProp(input);
                        fld += 2;
                        break;
                    default: throw new IOException("unknown field in message");
                }
            }
            if (bits.cardinality() != 1)
                throw new IOException("missing required field(s)");
            return msg;
        }

        static NodeNameLookup unmarshal_NodeNameLookup(ByteBuffer input) throws IOException {
            int fld = 0;
            int len = readLength(input, 80);
            if (len < 0)
                throw new IOException("invalid array size");
            BitSet bits = new BitSet(1);
            NodeNameLookup msg = new NodeNameLookup();
            while (fld < len) {
                switch (unmarshal_int16(input)) {
                    case 0x2264:
                        bits.set(0);
                        // The element count is checked against the bytes left before allocating,
                        // so a corrupted count fails here instead of creating a huge array.
                        int sz1 = readLength(input, 80);
                        if (sz1 < 0 || sz1 > input.remaining())
                            throw new IOException("invalid array size");
                        msg.nodeNames = new String[sz1];
                        for (int i=0; i < sz1; i++)
                            msg.nodeNames[i] = unmarshal_string(input);
                        fld += 2;
                        break;
                    default: throw new IOException("unknown field in message");
                }
            }
            if (bits.cardinality() != 1)
                throw new IOException("missing required field(s)");
            return msg;
        }

        static NodeValueLookup unmarshal_NodeValueLookup(ByteBuffer input) throws IOException {
            int fld = 0;
            int len = readLength(input, 80);
            if (len < 0)
                throw new IOException("invalid array size");
            BitSet bits = new BitSet(1);
            NodeValueLookup msg = new NodeValueLookup();
            while (fld < len) {
                switch (unmarshal_int16(input)) {
                    case 0x0740:
                        bits.set(0);
                        // Same bound as for nodeNames: the count may not exceed the remaining
                        // bytes.
                        int sz2 = readLength(input, 80);
                        if (sz2 < 0 || sz2 > input.remaining())
                            throw new IOException("invalid array size");
                        msg.nodeValues = new short[sz2];
                        for (int i=0; i < sz2; i++)
                            msg.nodeValues[i] = unmarshal_int16(input);
                        fld += 2;
                        break;
                    default: throw new IOException("unknown field in message");
                }
            }
            if (bits.cardinality() != 1)
                throw new IOException("missing required field(s)");
            return msg;
        }

        /**
         * Has no required fields and no BitSet, so an empty body is valid and tableNumber keeps
         * whatever the constructor set.
         */
        static InterpolationTableLookup unmarshal_InterpolationTableLookup (ByteBuffer input) throws IOException {
            int fld = 0;
            int len = readLength(input, 80);
            if (len < 0)
                throw new IOException("invalid array size");
            InterpolationTableLookup msg = new InterpolationTableLookup();
            while (fld < len) {
                switch (unmarshal_int16(input)) {
                    // Same field id as in unmarshal_MultifunctionTransformTableLookup; the message
                    // id already chose which decoder runs.
                    case 0x21c3:
                        msg.tableNumber = new Short(unmarshal_int16(input));
                        fld += 2;
                        break;
                    default: throw new IOException("unknown field in message");
                }
            }
            return msg;
        }

        /**
         * Same layout as unmarshal_InterpolationTableLookup; the two differ only in message id and
         * result type.
         */
        static MultifunctionTransformTableLookup unmarshal_MultifunctionTransformTableLookup(ByteBuffer input) throws IOException {
            int fld = 0;
            int len = readLength(input, 80);
            if (len < 0)
                throw new IOException("invalid array size");
            MultifunctionTransformTableLookup msg = new MultifunctionTransformTableLookup();
            while (fld < len) {
                switch (unmarshal_int16(input)) {
                    case 0x21c3:
                        msg.tableNumber = new Short(unmarshal_int16(input));
                        fld += 2;
                        break;
                    default: throw new IOException("unknown field in message");
                }
            }
            return msg;
        }
    }
}
