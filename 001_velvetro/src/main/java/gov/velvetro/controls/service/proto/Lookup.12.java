package gov.velvetro.controls.service.proto;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;

public abstract class Lookup implements Serializable {

	public static abstract class Reply extends Lookup {

		public static interface Receiver {
			void handle(DeviceLookup reply);
			void handle(EpicsMapInfo reply);
			void handle(InterpolationTableResponse reply);
			void handle(MultifunctionTransformTableResponse reply);
			void handle(NodeLookupResponse reply);
			void handle(ServiceDiscovery reply);
		}

		/**
		 * Each subclass calls the Receiver overload for its own type. Adding a reply type
		 * therefore needs a new handle method in Receiver, or it cannot be delivered.
		 */
		public abstract void deliverTo(final Reply.Receiver r);

		/**
		 * The tag bytes written here match the decoder: 0x1C, 0xC3 is 0x1CC3 = 7363, the nodeInfo
		 * tag in unmarshal_NodeLookupResponse. The 0x2 after 0x51 is one tag/value pair, while the
		 * two-field replies below write 0x4.
		 */
		static void marshal(ByteBuffer bb, NodeLookupResponse v) throws IOException {
			bb.put((byte)0x51);
			bb.put((byte)0x2);
			bb.put((byte)0x12);
			bb.put((byte)0x1C);
			bb.put((byte)0xC3);
			marshal(bb, v.nodeInfo);
		}

		/**
		 * The tag bytes 0x21, 0xC3 equal 8643 (tableNumber), and 0xC7, 0xEE is -14354 as a signed
		 * int16 (values). Keep these in step with the case labels in
		 * unmarshal_InterpolationTableResponse.
		 */
		static void marshal(ByteBuffer bb, InterpolationTableResponse v) throws IOException {
			bb.put((byte)0x51);
			bb.put((byte)0x4);
			bb.put((byte)0x12);
			bb.put((byte)0x21);
			bb.put((byte)0xC3);
			marshal(bb, v.tableNumber);
			bb.put((byte)0x12);
			bb.put((byte)0xC7);
			bb.put((byte)0xEE);
			marshal(bb, v.values);
		}

		/**
		 * This is byte-for-byte the same layout as the interpolation table response; only the
		 * element type of values differs. The two decoders share tags 8643 and -14354.
		 */
		static void marshal(ByteBuffer bb, MultifunctionTransformTableResponse v) throws IOException {
			bb.put((byte)0x51);
			bb.put((byte)0x4);
			bb.put((byte)0x12);
			bb.put((byte)0x21);
			bb.put((byte)0xC3);
			marshal(bb, v.tableNumber);
			bb.put((byte)0x12);
			bb.put((byte)0xC7);
			bb.put((byte)0xEE);
			marshal(bb, v.values);
		}

		/**
		 * Entries come in tag/value pairs, so nn is twice the field count and the loop steps by 2;
		 * nn = 4 means two fields. Tags may arrive in any order, and an unknown tag aborts the
		 * whole message.
		 */
		static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer bb) throws IOException {
			final int nn = readLength(bb, 0x50);
			if (nn < 0)
				throw new IOException("invalid array size");
			// Bit 0 records load (tag 7859) and bit 1 records serviceLocation (tag 4527); both
			// fields are required.
			final BitSet flg = new BitSet(2);
			final ServiceDiscovery v = new ServiceDiscovery();
			for (int ii = 0; ii < nn; ii += 2) {
				switch (unmarshal_int16(bb)) {
				 case 4527:
					flg.set(1);
					v.serviceLocation = unmarshal_string(bb);
					break;
				 case 7859:
					flg.set(0);
					v.load = unmarshal_int16(bb);
					break;
				 default:
					throw new IOException("unknown field in message");
				}
			}
			// A repeated tag sets the same bit twice, so with nn = 4 and load sent twice the
			// cardinality is 1 and the message is rejected as missing serviceLocation.
			if (flg.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return v;
		}

		/**
		 * DeviceLookup keeps no required-field flags because info is optional. With nn = 0 this
		 * returns a reply whose info stays null.
		 */
		static DeviceLookup unmarshal_DeviceLookup(ByteBuffer bb) throws IOException {
			final int nn = readLength(bb, 0x50);
			if (nn < 0)
				throw new IOException("invalid array size");
			final DeviceLookup v = new DeviceLookup();
			for (int ii = 0; ii < nn; ii += 2) {
				switch (unmarshal_int16(bb)) {
				 case -18759:
					v.info = unmarshal_DeviceInfo(bb);
					break;
				 default:
					throw new IOException("unknown field in message");
				}
			}
			return v;
		}

		static EpicsMapInfo unmarshal_EpicsMapInfo(ByteBuffer bb) throws IOException {
			final int nn = readLength(bb, 0x50);
			if (nn < 0)
				throw new IOException("invalid array size");
			final BitSet flg = new BitSet(1);
			final EpicsMapInfo v = new EpicsMapInfo();
			for (int ii = 0; ii < nn; ii += 2) {
				switch (unmarshal_int16(bb)) {
				 case -16441:
					{
						flg.set(0);
						final int len = readLength(bb, 0x50);
						// Each element takes at least one byte, so a count above bb.remaining()
						// cannot be satisfied. Checking here stops a corrupt length from
						// allocating a huge array before any element is read.
						if (len < 0 || len > bb.remaining())
							throw new IOException("invalid array size");
						v.entry = new gov.velvetro.controls.service.proto.Lookup.EpicsEntry[len];
						for (int jj = 0; jj < len; ++jj)
							v.entry[jj] = unmarshal_EpicsEntry(bb);
					}
					break;
				 default:
					throw new IOException("unknown field in message");
				}
			}
			// Entries is the only field, so a repeated tag passes this check and the later array
			// replaces the earlier one.
			if (flg.cardinality() != 1)
				throw new IOException("missing required field(s)");
			return v;
		}

		static NodeLookupResponse unmarshal_NodeLookupResponse(ByteBuffer bb) throws IOException {
			final int nn = readLength(bb, 0x50);
			if (nn < 0)
				throw new IOException("invalid array size");
			final BitSet flg = new BitSet(1);
			final NodeLookupResponse v = new NodeLookupResponse();
			for (int ii = 0; ii < nn; ii += 2) {
				switch (unmarshal_int16(bb)) {
				 case 7363:
					{
						flg.set(0);
						final int len = readLength(bb, 0x50);
						if (len < 0 || len > bb.remaining())
							throw new IOException("invalid array size");
						v.nodeInfo = new gov.velvetro.controls.service.proto.Lookup.NodeInfo[len];
						for (int jj = 0; jj < len; ++jj)
							v.nodeInfo[jj] = unmarshal_NodeInfo(bb);
					}
					break;
				 default:
					throw new IOException("unknown field in message");
				}
			}
			if (flg.cardinality() != 1)
				throw new IOException("missing required field(s)");
			return v;
		}

		static InterpolationTableResponse unmarshal_InterpolationTableResponse(ByteBuffer bb) throws IOException {
			final int nn = readLength(bb, 0x50);
			if (nn < 0)
				throw new IOException("invalid array size");
			final BitSet flg = new BitSet(2);
			final InterpolationTableResponse v = new InterpolationTableResponse();
			for (int ii = 0; ii < nn; ii += 2) {
				switch (unmarshal_int16(bb)) {
				 // Tag -14354 is written as the bytes 0xC7, 0xEE, and 8643 as 0x21, 0xC3.
				 case -14354:
					{
						flg.set(1);
						final int len = readLength(bb, 0x50);
						if (len < 0 || len > bb.remaining())
							throw new IOException("invalid array size");
						v.values = new gov.velvetro.controls.service.proto.Lookup.InterpolationValue[len];
						for (int jj = 0; jj < len; ++jj)
							v.values[jj] = unmarshal_InterpolationValue(bb);
					}
					break;
				 case 8643:
					flg.set(0);
					v.tableNumber = unmarshal_int16(bb);
					break;
				 default:
					throw new IOException("unknown field in message");
				}
			}
			if (flg.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return v;
		}

		static MultifunctionTransformTableResponse unmarshal_MultifunctionTransformTableResponse(ByteBuffer bb) throws IOException {
			final int nn = readLength(bb, 0x50);
			if (nn < 0)
				throw new IOException("invalid array size");
			final BitSet flg = new BitSet(2);
			final MultifunctionTransformTableResponse v = new MultifunctionTransformTableResponse();
			for (int ii = 0; ii < nn; ii += 2) {
				switch (unmarshal_int16(bb)) {
				 case -14354:
					{
						flg.set(1);
						final int len = readLength(bb, 0x50);
						if (len < 0 || len > bb.remaining())
							throw new IOException("invalid array size");
						v.values = new gov.velvetro.controls.service.proto.Lookup.MultifunctionTransformValue[len];
						for (int jj = 0; jj < len; ++jj)
							v.values[jj] = unmarshal_MultifunctionTransformValue(bb);
					}
					break;
				 case 8643:
					flg.set(0);
					v.tableNumber = unmarshal_int16(bb);
					break;
				 default:
					throw new IOException("unknown field in message");
				}
			}
			if (flg.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return v;
		}

		public static class DeviceLookup extends Reply {
			static final long serialVersionUID = 1;
			public gov.velvetro.controls.service.proto.Lookup.DeviceInfo info;
			public void deliverTo(final Reply.Receiver r) { r.handle(this); }
			public boolean equals(final Object o) {
				return o instanceof DeviceLookup && Lookup.equals(info, ((DeviceLookup)o).info);
			}
			public int hashCode() {
				return (info != null) ? info.hashCode() : 0;
			}
			public String toString() {
				return new StringBuilder(4096)
					.append("reply DeviceLookup {\n")
					.append("    optional DeviceInfo info = ")
					.append(info)
					.append(";\n")
					.append("}\n")
					.toString();
			}
			/**
			 * The ten leading bytes must stay identical to those in _marshal below, so the stream
			 * and buffer encodings of a reply agree. Only the last two bytes differ between reply
			 * types.
			 */
			void marshal(final DataOutputStream out) throws IOException {
				out.writeByte(0x51);
				out.writeByte(0x3);
				out.writeByte(0x14);
				out.writeByte(0xE3);
				out.writeByte(0xE3);
				out.writeByte(0x21);
				out.writeByte(0x32);
				out.writeByte(0x12);
				out.writeByte(0x23);
				out.writeByte(0xE8);
				Lookup.marshal(out, this);
			}
			/**
			 * This is the ByteBuffer twin of marshal(DataOutputStream). Change both together.
			 */
			void _marshal(ByteBuffer bb) throws IOException {
				bb.put((byte)0x51);
				bb.put((byte)0x3);
				bb.put((byte)0x14);
				bb.put((byte)0xE3);
				bb.put((byte)0xE3);
				bb.put((byte)0x21);
				bb.put((byte)0x32);
				bb.put((byte)0x12);
				bb.put((byte)0x23);
				bb.put((byte)0xE8);
				Lookup.marshal(bb, this);
			}
		}

		public static class EpicsMapInfo extends Reply {
			/**
			 * serialVersionUID values fix Java serialization compatibility. Changing one breaks
			 * deserializing instances written with the old value.
			 */
			static final long serialVersionUID = 2012523169;
			/**
			 * Fields default to empty arrays, so a freshly constructed reply has length 0 rather
			 * than null.
			 */
			public gov.velvetro.controls.service.proto.Lookup.EpicsEntry[] entry = new gov.velvetro.controls.service.proto.Lookup.EpicsEntry[0];
			public void deliverTo(final Reply.Receiver r) { r.handle(this); }
			public boolean equals(final Object o) {
				return o instanceof EpicsMapInfo && Arrays.equals(entry, ((EpicsMapInfo)o).entry);
			}
			public int hashCode() {
				return Arrays.hashCode(entry);
			}
			/**
			 * Only the array length is printed, not the elements, so the output stays short
			 * however many entries arrive.
			 */
			public String toString() {
				final StringBuilder sb = new StringBuilder(4096);
				sb.append("reply EpicsMapInfo {\n")
					.append("    EpicsEntry entry[] = ");
				if (entry != null) {
					sb.append("EpicsEntry[").append(entry.length).append("];\n");
				} else {
					sb.append("null;\n");
				}
				return sb.append("}\n").toString();
			}
			void marshal(final DataOutputStream out) throws IOException {
				out.writeByte(0x51);
				out.writeByte(0x3);
				out.writeByte(0x14);
				out.writeByte(0xE3);
				out.writeByte(0xE3);
				out.writeByte(0x21);
				out.writeByte(0x32);
				out.writeByte(0x12);
				out.writeByte(0xF6);
				out.writeByte(0xBD);
				Lookup.marshal(out, this);
			}
			void _marshal(ByteBuffer bb) throws IOException {
				bb.put((byte)0x51);
				bb.put((byte)0x3);
				bb.put((byte)0x14);
				bb.put((byte)0xE3);
				bb.put((byte)0xE3);
				bb.put((byte)0x21);
				bb.put((byte)0x32);
				bb.put((byte)0x12);
				bb.put((byte)0xF6);
				bb.put((byte)0xBD);
				marshal(bb, this);
			}
		}

		public static class InterpolationTableResponse extends Reply {
			static final long serialVersionUID = -1861965895;
			public short tableNumber = 0;
			public gov.velvetro.controls.service.proto.Lookup.InterpolationValue[] values = new gov.velvetro.controls.service.proto.Lookup.InterpolationValue[0];
			public void deliverTo(final Reply.Receiver r) { r.handle(this); }
			public boolean equals(final Object o) {
				if (o instanceof InterpolationTableResponse) {
					final InterpolationTableResponse x = (InterpolationTableResponse)o;
					return tableNumber == x.tableNumber && Arrays.equals(values, x.values);
				} else 
					return false;
			}
			/**
			 * Equal objects give equal hashes because both terms come from the fields that equals
			 * compares. The short is widened before the addition.
			 */
			public int hashCode() {
				return tableNumber + Arrays.hashCode(values);
			}
			public String toString() {
				final StringBuilder sb = new StringBuilder(4096);
				sb.append("reply InterpolationTableResponse {\n")
					.append("    int16 tableNumber = ")
					.append(tableNumber)
					.append(";\n")
					.append("    InterpolationValue values[] = ");
				if (values != null) {
					sb.append("InterpolationValue[").append(values.length).append("];\n");
				} else {
					sb.append("null;\n");
				}
				return sb.append("}\n").toString();
			}
			void marshal(final DataOutputStream out) throws IOException {
				out.writeByte(0x51);
				out.writeByte(0x3);
				out.writeByte(0x14);
				out.writeByte(0xE3);
				out.writeByte(0xE3);
				out.writeByte(0x21);
				out.writeByte(0x32);
				out.writeByte(0x12);
				out.writeByte(0x5D);
				out.writeByte(0x72);
				Lookup.marshal(out, this);
			}
			void _marshal(ByteBuffer bb) throws IOException {
				bb.put((byte)0x51);
				bb.put((byte)0x3);
				bb.put((byte)0x14);
				bb.put((byte)0xE3);
				bb.put((byte)0xE3);
				bb.put((byte)0x21);
				bb.put((byte)0x32);
				bb.put((byte)0x12);
				bb.put((byte)0x5D);
				bb.put((byte)0x72);
				marshal(bb, this);
			}
		}

		public static class MultifunctionTransformTableResponse extends Reply {
			static final long serialVersionUID = -2866318077L;
			public short tableNumber = 0;
			public gov.velvetro.controls.service.proto.Lookup.MultifunctionTransformValue[] values = new gov.velvetro.controls.service.proto.Lookup.MultifunctionTransformValue[0];
			public void deliverTo(final Reply.Receiver r) { r.handle(this); }
			public boolean equals(final Object o) {
				if (o instanceof MultifunctionTransformTableResponse) {
					final MultifunctionTransformTableResponse x = (MultifunctionTransformTableResponse)o;
					return tableNumber == x.tableNumber && Arrays.equals(values, x.values);
				} else 
					return false;
			}
			public int hashCode() {
				return tableNumber + Arrays.hashCode(values);
			}
			public String toString() {
				final StringBuilder sb = new StringBuilder(4096);
				sb.append("reply MultifunctionTransformTableResponse {\n")
					.append("    int16 tableNumber = ")
					.append(tableNumber)
					.append(";\n")
					.append("    MultifunctionTransformValue values[] = ");
				if (values != null) {
					sb.append("MultifunctionTransformValue[").append(values.length).append("];\n");
				} else {
					sb.append("null;\n");
				}
				return sb.append("}\n").toString();
			}
			void marshal(final DataOutputStream out) throws IOException {
				out.writeByte(0x51);
				out.writeByte(0x3);
				out.writeByte(0x14);
				out.writeByte(0xE3);
				out.writeByte(0xE3);
				out.writeByte(0x21);
				out.writeByte(0x32);
				out.writeByte(0x12);
				out.writeByte(0xD8);
				out.writeByte(0xC5);
				Lookup.marshal(out, this);
			}
			void _marshal(ByteBuffer bb) throws IOException {
				bb.put((byte)0x51);
				bb.put((byte)0x3);
				bb.put((byte)0x14);
				bb.put((byte)0xE3);
				bb.put((byte)0xE3);
				bb.put((byte)0x21);
				bb.put((byte)0x32);
				bb.put((byte)0x12);
				bb.put((byte)0xD8);
				bb.put((byte)0xC5);
				marshal(bb, this);
			}
		}

		public static class NodeLookupResponse extends Reply {
			static final long serialVersionUID = 1137449025;
			public gov.velvetro.controls.service.proto.Lookup.NodeInfo[] nodeInfo = new gov.velvetro.controls.service.proto.Lookup.NodeInfo[0];
			public void deliverTo(final Reply.Receiver r) { r.handle(this); }
			public boolean equals(final Object o) {
				return o instanceof NodeLookupResponse && Arrays.equals(nodeInfo, ((NodeLookupResponse)o).nodeInfo);
			}
			public int hashCode() {
				return Arrays.hashCode(nodeInfo);
			}
			public String toString() {
				final StringBuilder sb = new StringBuilder(4096);
				sb.append("reply NodeLookupResponse {\n")
					.append("    NodeInfo nodeInfo[] = ");
				if (nodeInfo != null) {
					sb.append("NodeInfo[").append(nodeInfo.length).append("];\n");
				} else {
					sb.append("null;\n");
				}
				return sb.append("}\n").toString();
			}
			void marshal(final DataOutputStream out) throws IOException {
				out.writeByte(0x51);
				out.writeByte(0x3);
				out.writeByte(0x14);
				out.writeByte(0xE3);
				out.writeByte(0xE3);
				out.writeByte(0x21);
				out.writeByte(0x32);
				out.writeByte(0x12);
				out.writeByte(0x3A);
				out.writeByte(0xD8);
				Lookup.marshal(out, this);
			}
			void _marshal(ByteBuffer bb) throws IOException {
				bb.put((byte)0x51);
				bb.put((byte)0x3);
				bb.put((byte)0x14);
				bb.put((byte)0xE3);
				bb.put((byte)0xE3);
				bb.put((byte)0x21);
				bb.put((byte)0x32);
				bb.put((byte)0x12);
				bb.put((byte)0x3A);
				bb.put((byte)0xD8);
				marshal(bb, this);
			}
		}

		public static class ServiceDiscovery extends Reply {
			static final long serialVersionUID = 30289500;
			public short load = 0;
			public String serviceLocation = "";
			public void deliverTo(final Reply.Receiver r) { r.handle(this); }
			public boolean equals(final Object o) {
				if (o instanceof ServiceDiscovery) {
					final ServiceDiscovery x = (ServiceDiscovery)o;
					return load == x.load && Lookup.equals(serviceLocation, x.serviceLocation);
				} else 
					return false;
			}
			/**
			 * This hash combines the same two fields that equals compares.
			 */
			public int hashCode() {
				return load + serviceLocation.hashCode();
			}
			public String toString() {
				return new StringBuilder(4096)
					.append("reply ServiceDiscovery {\n")
					.append("    int16 load = ")
					.append(load)
					.append(";\n")
					.append("    string serviceLocation = ")
					.append(serviceLocation != null ? '"' : "")
					.append(serviceLocation)
					.append(serviceLocation != null ? '"' : "")
					.append(";\n")
					.append("}\n")
					.toString();
			}
			void marshal(final DataOutputStream out) throws IOException {
				out.writeByte(0x51);
				out.writeByte(0x3);
				out.writeByte(0x14);
				out.writeByte(0xE3);
				out.writeByte(0xE3);
				out.writeByte(0x21);
				out.writeByte(0x32);
				out.writeByte(0x12);
				out.writeByte(0xCD);
				out.writeByte(0x7E);
				Lookup.marshal(out, this);
			}
			void _marshal(ByteBuffer bb) throws IOException {
				bb.put((byte)0x51);
				bb.put((byte)0x3);
				bb.put((byte)0x14);
				bb.put((byte)0xE3);
				bb.put((byte)0xE3);
				bb.put((byte)0x21);
				bb.put((byte)0x32);
				bb.put((byte)0x12);
				bb.put((byte)0xCD);
				bb.put((byte)0x7E);
				Lookup.marshal(bb, this);
			}
		}
	}
}
