package gov.velvetro.controls.service.proto;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;

public abstract class DPM implements Serializable
{
	public static abstract class Reply extends DPM
	{
		/**
		 * Visitor for replies: each concrete reply's deliverTo calls the overload for its own
		 * type, so a new reply type needs a matching handle method here.
		 */
		public interface Receiver
		{
			void handle(ServiceDiscovery msg);
			void handle(OpenList msg);
			void handle(Authenticate msg);
			void handle(AddToList msg);
			void handle(RemoveFromList msg);
			void handle(StartList msg);
			void handle(ListStatus msg);
			void handle(Status msg);
			void handle(DeviceInfo msg);
			void handle(Scalar msg);
			void handle(ScalarArray msg);
			void handle(Raw msg);
			void handle(Text msg);
			void handle(TextArray msg);
			void handle(AnalogAlarm msg);
			void handle(DigitalAlarm msg);
			void handle(BasicStatus msg);
			void handle(TimedScalarArray msg);
			void handle(ApplySettings msg);
		}

		/**
		 * Reads a tagged-field map. tok counts tokens, and each field takes two of them, a tag and
		 * a value, so a tok of 10 runs the loop 5 times. Every field is required: a missing one
		 * throws after the loop, and an unknown tag throws at once rather than being skipped.
		 */
		static ScalarArray unmarshal_ScalarArray(ByteBuffer buf) throws IOException
		{
			// A negative count is rejected before any allocation or looping.
			int tok = readLength(buf, 0x50);
			if (tok < 0) {
				throw new IOException("invalid array size");
			}
			final BitSet fields = new BitSet(5);
			final ScalarArray inst = new ScalarArray();
			// With an odd tok such as 5, the loop still runs 3 times (ti = 0, 2, 4) and reads a
			// third field.
			for (int ti = 0; ti < tok; ti += 2) {
				switch (unmarshal_int16(buf)) {
				case 7851:
					// The bit records that the field was seen. A repeated tag sets the same bit
					// again, and its later value overwrites the earlier one.
					fields.set(0);
					inst.ref_id = unmarshal_int64(buf);
					break;
				case -10917:
					fields.set(1);
					inst.timestamp = unmarshal_int64(buf);
					break;
				case 1856:
					fields.set(2);
					inst.cycle = unmarshal_int64(buf);
					break;
				case 17492:
					fields.set(3);
					inst.status = unmarshal_int16(buf);
					break;
				case 32568:
					{
						fields.set(4);
						// The element count is read separately from the outer token count, and
						// each element is read with no tag of its own.
						int tok$0 = readLength(buf, 0x50);
						if (tok$0 < 0) {
							throw new IOException("invalid array size");
						}
						inst.data = new double[tok$0];
						for (int ti$0 = 0; ti$0 < tok$0; ti$0++) {
							inst.data[ti$0] = unmarshal_double(buf);
						}
					}
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			// This only counts distinct tags seen. A duplicate tag in place of a missing field
			// leaves a bit unset and fails here.
			if (fields.cardinality() != 5) {
				throw new IOException("missing required field(s)");
			}
			return inst;
		}

		/**
		 * Same layout and rules as unmarshal_ScalarArray, except that data is read as a single
		 * binary value, not a counted array of doubles.
		 */
		static Raw unmarshal_Raw(ByteBuffer buf) throws IOException
		{
			int tok = readLength(buf, 0x50);
			if (tok < 0) {
				throw new IOException("invalid array size");
			}
			final BitSet fields = new BitSet(5);
			final Raw inst = new Raw();
			for (int ti = 0; ti < tok; ti += 2) {
				switch (unmarshal_int16(buf)) {
				case 7851:
					fields.set(0);
					inst.ref_id = unmarshal_int64(buf);
					break;
				case -10917:
					fields.set(1);
					inst.timestamp = unmarshal_int64(buf);
					break;
				case 1856:
					fields.set(2);
					inst.cycle = unmarshal_int64(buf);
					break;
				case 17492:
					fields.set(3);
					inst.status = unmarshal_int16(buf);
					break;
				case 32568:
					fields.set(4);
					inst.data = unmarshal_binary(buf);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (fields.cardinality() != 5) {
				throw new IOException("missing required field(s)");
			}
			return inst;
		}

		/**
		 * Same layout and rules as unmarshal_ScalarArray, except that data is a single string.
		 */
		static Text unmarshal_Text(ByteBuffer buf) throws IOException
		{
			int tok = readLength(buf, 0x50);
			if (tok < 0) {
				throw new IOException("invalid array size");
			}
			final BitSet fields = new BitSet(5);
			final Text inst = new Text();
			for (int ti = 0; ti < tok; ti += 2) {
				switch (unmarshal_int16(buf)) {
				case 7851:
					fields.set(0);
					inst.ref_id = unmarshal_int64(buf);
					break;
				case -10917:
					fields.set(1);
					inst.timestamp = unmarshal_int64(buf);
					break;
				case 1856:
					fields.set(2);
					inst.cycle = unmarshal_int64(buf);
					break;
				case 17492:
					fields.set(3);
					inst.status = unmarshal_int16(buf);
					break;
				case 32568:
					fields.set(4);
					inst.data = unmarshal_string(buf);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (fields.cardinality() != 5) {
				throw new IOException("missing required field(s)");
			}
			return inst;
		}

		/**
		 * Same layout and rules as unmarshal_ScalarArray, except that data is a counted array of
		 * strings.
		 */
		static TextArray unmarshal_TextArray(ByteBuffer buf) throws IOException
		{
			int tok = readLength(buf, 0x50);
			if (tok < 0) {
				throw new IOException("invalid array size");
			}
			final BitSet fields = new BitSet(5);
			final TextArray inst = new TextArray();
			for (int ti = 0; ti < tok; ti += 2) {
				switch (unmarshal_int16(buf)) {
				case 7851:
					fields.set(0);
					inst.ref_id = unmarshal_int64(buf);
					break;
				case -10917:
					fields.set(1);
					inst.timestamp = unmarshal_int64(buf);
					break;
				case 1856:
					fields.set(2);
					inst.cycle = unmarshal_int64(buf);
					break;
				case 17492:
					fields.set(3);
					inst.status = unmarshal_int16(buf);
					break;
				case 32568:
					{
						fields.set(4);
						int tok$0 = readLength(buf, 0x50);
						if (tok$0 < 0) {
							throw new IOException("invalid array size");
						}
						inst.data = new String[tok$0];
						for (int ti$0 = 0; ti$0 < tok$0; ti$0++) {
							inst.data[ti$0] = unmarshal_string(buf);
						}
					}
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (fields.cardinality() != 5) {
				throw new IOException("missing required field(s)");
			}
			return inst;
		}

		/**
		 * Eleven required fields. The tag values are shared with DigitalAlarm for the fields both
		 * types have.
		 */
		static AnalogAlarm unmarshal_AnalogAlarm(ByteBuffer buf) throws IOException
		{
			int tok = readLength(buf, 0x50);
			if (tok < 0) {
				throw new IOException("invalid array size");
			}
			final BitSet fields = new BitSet(11);
			final AnalogAlarm inst = new AnalogAlarm();
			for (int ti = 0; ti < tok; ti += 2) {
				switch (unmarshal_int16(buf)) {
				case 7851:
					fields.set(0);
					inst.ref_id = unmarshal_int64(buf);
					break;
				case -10917:
					fields.set(1);
					inst.timestamp = unmarshal_int64(buf);
					break;
				case 1856:
					fields.set(2);
					inst.cycle = unmarshal_int64(buf);
					break;
				case 9036:
					fields.set(3);
					inst.minimum = unmarshal_double(buf);
					break;
				case -7544:
					fields.set(4);
					inst.maximum = unmarshal_double(buf);
					break;
				case -28896:
					fields.set(5);
					inst.alarm_enable = unmarshal_bool(buf);
					break;
				case 24630:
					fields.set(6);
					inst.alarm_status = unmarshal_bool(buf);
					break;
				case 18972:
					fields.set(7);
					inst.abort = unmarshal_bool(buf);
					break;
				case -32398:
					fields.set(8);
					inst.abort_inhibit = unmarshal_bool(buf);
					break;
				case 306:
					fields.set(9);
					inst.tries_needed = unmarshal_int32(buf);
					break;
				case 11070:
					fields.set(10);
					inst.tries_now = unmarshal_int32(buf);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (fields.cardinality() != 11) {
				throw new IOException("missing required field(s)");
			}
			return inst;
		}

		/**
		 * Same tags as AnalogAlarm, except nominal and mask replace minimum and maximum and are
		 * int32 rather than double.
		 */
		static DigitalAlarm unmarshal_DigitalAlarm(ByteBuffer buf) throws IOException
		{
			int tok = readLength(buf, 0x50);
			if (tok < 0) {
				throw new IOException("invalid array size");
			}
			final BitSet fields = new BitSet(11);
			final DigitalAlarm inst = new DigitalAlarm();
			for (int ti = 0; ti < tok; ti += 2) {
				switch (unmarshal_int16(buf)) {
				case 7851:
					fields.set(0);
					inst.ref_id = unmarshal_int64(buf);
					break;
				case -10917:
					fields.set(1);
					inst.timestamp = unmarshal_int64(buf);
					break;
				case 1856:
					fields.set(2);
					inst.cycle = unmarshal_int64(buf);
					break;
				case 20253:
					fields.set(3);
					inst.nominal = unmarshal_int32(buf);
					break;
				case 4587:
					fields.set(4);
					inst.mask = unmarshal_int32(buf);
					break;
				case -28896:
					fields.set(5);
					inst.alarm_enable = unmarshal_bool(buf);
					break;
				case 24630:
					fields.set(6);
					inst.alarm_status = unmarshal_bool(buf);
					break;
				case 18972:
					fields.set(7);
					inst.abort = unmarshal_bool(buf);
					break;
				case -32398:
					fields.set(8);
					inst.abort_inhibit = unmarshal_bool(buf);
					break;
				case 306:
					fields.set(9);
					inst.tries_needed = unmarshal_int32(buf);
					break;
				case 11070:
					fields.set(10);
					inst.tries_now = unmarshal_int32(buf);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (fields.cardinality() != 11) {
				throw new IOException("missing required field(s)");
			}
			return inst;
		}

		/**
		 * Only ref_id, timestamp and cycle are required. The five Boolean fields are optional:
		 * they set no bit and stay null when absent, so callers must null-check them.
		 */
		static BasicStatus unmarshal_BasicStatus(ByteBuffer buf) throws IOException
		{
			int tok = readLength(buf, 0x50);
			if (tok < 0) {
				throw new IOException("invalid array size");
			}
			final BitSet fields = new BitSet(3);
			final BasicStatus inst = new BasicStatus();
			for (int ti = 0; ti < tok; ti += 2) {
				switch (unmarshal_int16(buf)) {
				case 7851:
					fields.set(0);
					inst.ref_id = unmarshal_int64(buf);
					break;
				case -10917:
					fields.set(1);
					inst.timestamp = unmarshal_int64(buf);
					break;
				case 1856:
					fields.set(2);
					inst.cycle = unmarshal_int64(buf);
					break;
				case 23553:
					// Boxed so that an absent field can be told apart from false.
					inst.on = new Boolean(unmarshal_bool(buf));
					break;
				case 10006:
					inst.positive = new Boolean(unmarshal_bool(buf));
					break;
				case -7034:
					inst.remote = new Boolean(unmarshal_bool(buf));
					break;
				case -21725:
					inst.ready = new Boolean(unmarshal_bool(buf));
					break;
				case -28104:
					inst.ramp = new Boolean(unmarshal_bool(buf));
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (fields.cardinality() != 3) {
				throw new IOException("missing required field(s)");
			}
			return inst;
		}

		/**
		 * data and micros are read with separate counts, and nothing here checks that their
		 * lengths match.
		 */
		static TimedScalarArray unmarshal_TimedScalarArray(ByteBuffer buf) throws IOException
		{
			int tok = readLength(buf, 0x50);
			if (tok < 0) {
				throw new IOException("invalid array size");
			}
			final BitSet fields = new BitSet(6);
			final TimedScalarArray inst = new TimedScalarArray();
			for (int ti = 0; ti < tok; ti += 2) {
				switch (unmarshal_int16(buf)) {
				case 7851:
					fields.set(0);
					inst.ref_id = unmarshal_int64(buf);
					break;
				case -10917:
					fields.set(1);
					inst.timestamp = unmarshal_int64(buf);
					break;
				case 1856:
					fields.set(2);
					inst.cycle = unmarshal_int64(buf);
					break;
				case 17492:
					fields.set(3);
					inst.status = unmarshal_int16(buf);
					break;
				case 32568:
					{
						fields.set(4);
						int tok$0 = readLength(buf, 0x50);
						if (tok$0 < 0) {
							throw new IOException("invalid array size");
						}
						inst.data = new double[tok$0];
						for (int ti$0 = 0; ti$0 < tok$0; ti$0++) {
							inst.data[ti$0] = unmarshal_double(buf);
						}
					}
					break;
				case 13357:
					{
						fields.set(5);
						int tok$0 = readLength(buf, 0x50);
						if (tok$0 < 0) {
							throw new IOException("invalid array size");
						}
						inst.micros = new long[tok$0];
						for (int ti$0 = 0; ti$0 < tok$0; ti$0++) {
							inst.micros[ti$0] = unmarshal_int64(buf);
						}
					}
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (fields.cardinality() != 6) {
				throw new IOException("missing required field(s)");
			}
			return inst;
		}

		/**
		 * The single required field is a counted array of SettingStatus records. A count of 0
		 * yields an empty array, not null.
		 */
		static ApplySettings unmarshal_ApplySettings(ByteBuffer buf) throws IOException
		{
			int tok = readLength(buf, 0x50);
			if (tok < 0) {
				throw new IOException("invalid array size");
			}
			final BitSet fields = new BitSet(1);
			final ApplySettings inst = new ApplySettings();
			for (int ti = 0; ti < tok; ti += 2) {
				switch (unmarshal_int16(buf)) {
				case 17492:
					{
						fields.set(0);
						int tok$0 = readLength(buf, 0x50);
						if (tok$0 < 0) {
							throw new IOException("invalid array size");
						}
						inst.status = new SettingStatus[tok$0];
						for (int ti$0 = 0; ti$0 < tok$0; ti$0++) {
							inst.status[ti$0] = unmarshal_SettingStatus(buf);
						}
					}
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (fields.cardinality() != 1) {
				throw new IOException("missing required field(s)");
			}
			return inst;
		}

		/**
		 * Double dispatch: routes this reply to the Receiver overload for its runtime type.
		 */
		public abstract void deliverTo(Receiver rcvr);

		public static class ServiceDiscovery extends Reply
		{
			/**
			 * Changing this value breaks Java serialization compatibility with instances
			 * serialized under the old value.
			 */
			static final long serialVersionUID = 30289500L;
			public short load = 0;
			public String serviceLocation = "";

			public void deliverTo(Receiver rcvr)
			{
				rcvr.handle(this);
			}

			/**
			 * Writes a 10-byte type prefix and then the fields. The first eight bytes are the same
			 * for every reply type shown, and the last two differ per type. This prefix must stay
			 * byte-for-byte identical to the one in _marshal.
			 */
			void marshal(DataOutputStream os) throws IOException
			{
				os.writeByte(0x51);
				os.writeByte(0x03);
				os.writeByte(0x14);
				os.writeByte(0xb1);
				os.writeByte(0x3a);
				os.writeByte(0x70);
				os.writeByte(0x3a);
				os.writeByte(0x12);
				os.writeByte(0xcd);
				os.writeByte(0x7e);
				marshal(os, this);
			}

			/**
			 * ByteBuffer counterpart of marshal(DataOutputStream). Both must emit the same prefix,
			 * or one path's output will not decode as this type.
			 */
			void _marshal(ByteBuffer buf) throws IOException
			{
				buf.put((byte)0x51);
				buf.put((byte)0x03);
				buf.put((byte)0x14);
				buf.put((byte)0xb1);
				buf.put((byte)0x3a);
				buf.put((byte)0x70);
				buf.put((byte)0x3a);
				buf.put((byte)0x12);
				buf.put((byte)0xcd);
				buf.put((byte)0x7e);
				marshal(buf, this);
			}

			/**
			 * The equality test compares both fields, and hashCode combines the same two fields.
			 */
			public boolean equals(Object o)
			{
				if (o instanceof ServiceDiscovery) {
					ServiceDiscovery other = (ServiceDiscovery)o;
					return (this.load == other.load
					    && equals(this.serviceLocation, other.serviceLocation));
				}
				return false;
			}

			public int hashCode()
			{
				// Sums the load field and the hash of the serviceLocation string.
				return (this.load+this.serviceLocation.hashCode());
			}

			public String toString()
			{
				final StringBuilder sb = new StringBuilder("reply ServiceDiscovery {\n");
				sb.append("    int16 load = ").append(load).append(";\n");
				// Quotes are added only around a non-null value, so a null prints as the bare word
				// null.
				sb.append("    string serviceLocation = ").append((serviceLocation != null) ? "\"" : "").append(serviceLocation).append((serviceLocation != null) ? "\"" : "").append(";\n");
				sb.append("}\n");
				return sb.toString();
			}
		}

		public static class OpenList extends Reply
		{
			static final long serialVersionUID = 313061548L;
			/**
			 * Defaults to 0 until it is set or decoded.
			 */
			public int list_id = 0;

			public void deliverTo(Receiver rcvr)
			{
				rcvr.handle(this);
			}

			void marshal(DataOutputStream os) throws IOException
			{
				os.writeByte(0x51);
				os.writeByte(0x03);
				os.writeByte(0x14);
				os.writeByte(0xb1);
				os.writeByte(0x3a);
				os.writeByte(0x70);
				os.writeByte(0x3a);
				os.writeByte(0x12);
				os.writeByte(0x34);
				os.writeByte(0x9e);
				marshal(os, this);
			}

			void _marshal(ByteBuffer buf) throws IOException
			{
				buf.put((byte)0x51);
				buf.put((byte)0x03);
				buf.put((byte)0x14);
				buf.put((byte)0xb1);
				buf.put((byte)0x3a);
				buf.put((byte)0x70);
				buf.put((byte)0x3a);
				buf.put((byte)0x12);
				buf.put((byte)0x34);
				buf.put((byte)0x9e);
				marshal(buf, this);
			}

			public boolean equals(Object o)
			{
				if (o instanceof OpenList) {
					OpenList other = (OpenList)o;
					return (this.list_id == other.list_id);
				}
				return false;
			}

			public int hashCode()
			{
				// The id is the hash, which matches equals comparing only list_id.
				return this.list_id;
			}

			public String toString()
			{
				final StringBuilder sb = new StringBuilder("reply OpenList {\n");
				sb.append("    int32 list_id = ").append(list_id).append(";\n");
				sb.append("}\n");
				return sb.toString();
			}
		}

		public static class Authenticate extends Reply
		{
			static final long serialVersionUID = 1L;
			/**
			 * Both fields are optional and may be null. The toString and hashCode methods handle
			 * null for each.
			 */
			public String serviceName;
			public byte[] token;

			public void deliverTo(Receiver rcvr)
			{
				rcvr.handle(this);
			}

			/**
			 * The prefix differs from the other reply types only in its last two bytes. It must
			 * match the one in _marshal.
			 */
			void marshal(DataOutputStream os) throws IOException
			{
				os.writeByte(0x51);
				os.writeByte(0x03);
				os.writeByte(0x14);
				os.writeByte(0xb1);
				os.writeByte(0x3a);
				os.writeByte(0x70);
				os.writeByte(0x3a);
				os.writeByte(0x12);
				os.writeByte(0x1c);
				os.writeByte(0x76);
				marshal(os, this);
			}

			void _marshal(ByteBuffer buf) throws IOException
			{
				buf.put((byte)0x51);
				buf.put((byte)0x03);
				buf.put((byte)0x14);
				buf.put((byte)0xb1);
				buf.put((byte)0x3a);
				buf.put((byte)0x70);
				buf.put((byte)0x3a);
				buf.put((byte)0x12);
				buf.put((byte)0x1c);
				buf.put((byte)0x76);
				marshal(buf, this);
			}

			public boolean equals(Object o)
			{
				if (o instanceof Authenticate) {
					Authenticate other = (Authenticate)o;
					// token is compared through the equals helper rather than with ==, which would
					// only test identity for arrays.
					return (equals(this.serviceName, other.serviceName)
					    && equals(this.token, other.token));
				}
				return false;
			}

			public int hashCode()
			{
				// Arrays.hashCode returns 0 for a null array and hashes contents otherwise, in
				// line with content-based equality.
				return (((this.serviceName != null) ? this.serviceName.hashCode() : 0)+Arrays.hashCode(this.token));
			}

			public String toString()
			{
				final StringBuilder sb = new StringBuilder("reply Authenticate {\n");
				sb.append("    optional string serviceName = ").append((serviceName != null) ? "\"" : "").append(serviceName).append((serviceName != null) ? "\"" : "").append(";\n");
				// Only the length of the token is printed, not its bytes.
				sb.append("    optional binary token = ");
				if (token != null) {
					sb.append("binary[").append(token.length).append("];\n");
				} else {
					sb.append("null;\n");
				}
				sb.append("}\n");
				return sb.toString();
			}
		}
	}
}
