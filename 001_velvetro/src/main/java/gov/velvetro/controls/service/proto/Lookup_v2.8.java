package gov.velvetro.controls.service.proto;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.BitSet;

/**
 * Holds the wire encoders and decoders for the lookup records as static methods. Decoders reject
 * unknown tags, so a sender adding a field breaks every reader that lacks the new case.
 */
public abstract class Lookup_v2 implements Serializable {

	/**
	 * Wire values are fixed numbers in unmarshal_DisplayFormat, not ordinals, so reordering these
	 * constants does not change decoding.
	 */
	static public enum DisplayFormat {
		Normal,
		Scientific,
	}

	static public enum DisplayLength {
		Short,
		Long,
	}

	/**
	 * Writes a fixed header, then each field behind its own fixed three-byte prefix, always in
	 * this order. The reader must expect the same prefixes, so inserting, removing or reordering a
	 * field changes the wire format.
	 */
	static void marshal(ByteBuffer buffer, NodeInfo value) throws IOException {
		buffer.put((byte)0x51);
		buffer.put((byte)0x6C);
		buffer.put((byte)0x12);
		buffer.put((byte)0x93);
		buffer.put((byte)0x1C);
		// Each field goes through the matching overload for its type, so changing a field's type
		// silently switches which encoder runs.
		marshal(buffer, value.name);
		buffer.put((byte)0x12);
		buffer.put((byte)0x11);
		buffer.put((byte)0xB3);
		marshal(buffer, value.trunk);
		buffer.put((byte)0x12);
		buffer.put((byte)0x53);
		buffer.put((byte)0x69);
		marshal(buffer, value.node);
		buffer.put((byte)0x12);
		buffer.put((byte)0x62);
		buffer.put((byte)0x6D);
		marshal(buffer, value.trunkNode);
		buffer.put((byte)0x12);
		buffer.put((byte)0xCC);
		buffer.put((byte)0xE2);
		marshal(buffer, value.type);
		buffer.put((byte)0x12);
		buffer.put((byte)0x4A);
		buffer.put((byte)0xC1);
		marshal(buffer, value.characteristics);
		buffer.put((byte)0x12);
		buffer.put((byte)0x63);
		buffer.put((byte)0xF8);
		marshal(buffer, value.altTrunk);
		buffer.put((byte)0x12);
		buffer.put((byte)0x3E);
		buffer.put((byte)0xA1);
		marshal(buffer, value.altNode);
		buffer.put((byte)0x12);
		buffer.put((byte)0x13);
		buffer.put((byte)0x8F);
		marshal(buffer, value.ipName);
		buffer.put((byte)0x12);
		buffer.put((byte)0xB3);
		buffer.put((byte)0xB5);
		marshal(buffer, value.daqTrunk);
		buffer.put((byte)0x12);
		buffer.put((byte)0x32);
		buffer.put((byte)0xB2);
		marshal(buffer, value.daqNode);
		buffer.put((byte)0x12);
		buffer.put((byte)0xF9);
		buffer.put((byte)0x2C);
		marshal(buffer, value.description);
		buffer.put((byte)0x12);
		buffer.put((byte)0x9D);
		buffer.put((byte)0xE0);
		marshal(buffer, value.location);
		buffer.put((byte)0x12);
		buffer.put((byte)0x2A);
		buffer.put((byte)0xBA);
		marshal(buffer, value.keeperBadgeId);
		buffer.put((byte)0x12);
		buffer.put((byte)0xE4);
		buffer.put((byte)0x3A);
		marshal(buffer, value.keeperCuid);
		buffer.put((byte)0x12);
		buffer.put((byte)0xE8);
		buffer.put((byte)0xD0);
		marshal(buffer, value.keeperUsername);
		buffer.put((byte)0x12);
		buffer.put((byte)0x4D);
		buffer.put((byte)0x2B);
		marshal(buffer, value.keeperName);
		buffer.put((byte)0x12);
		buffer.put((byte)0x2E);
		buffer.put((byte)0xFA);
		marshal(buffer, value.keeperEmail);
		buffer.put((byte)0x12);
		buffer.put((byte)0xDC);
		buffer.put((byte)0xAB);
		marshal(buffer, value.bkeeperBadgeId);
		buffer.put((byte)0x12);
		buffer.put((byte)0x75);
		buffer.put((byte)0xD3);
		marshal(buffer, value.bkeeperCuid);
		buffer.put((byte)0x12);
		buffer.put((byte)0xDC);
		buffer.put((byte)0x78);
		marshal(buffer, value.bkeeperUsername);
		buffer.put((byte)0x12);
		buffer.put((byte)0xD0);
		buffer.put((byte)0x78);
		marshal(buffer, value.bkeeperName);
		buffer.put((byte)0x12);
		buffer.put((byte)0x1D);
		buffer.put((byte)0xDA);
		marshal(buffer, value.bkeeperEmail);
		buffer.put((byte)0x12);
		buffer.put((byte)0x2D);
		buffer.put((byte)0xEB);
		marshal(buffer, value.devnameRead);
		buffer.put((byte)0x12);
		buffer.put((byte)0x84);
		buffer.put((byte)0xF4);
		marshal(buffer, value.devnameSet);
		buffer.put((byte)0x12);
		buffer.put((byte)0x64);
		buffer.put((byte)0x47);
		marshal(buffer, value.devnameTod);
		buffer.put((byte)0x12);
		buffer.put((byte)0x15);
		buffer.put((byte)0x55);
		marshal(buffer, value.devnameUptime);
		buffer.put((byte)0x12);
		buffer.put((byte)0xD3);
		buffer.put((byte)0x41);
		marshal(buffer, value.devnameDownload);
		buffer.put((byte)0x12);
		buffer.put((byte)0x22);
		buffer.put((byte)0x43);
		marshal(buffer, value.devnameReboot);
		buffer.put((byte)0x12);
		buffer.put((byte)0x47);
		buffer.put((byte)0xD7);
		marshal(buffer, value.devnameVersion);
		buffer.put((byte)0x12);
		buffer.put((byte)0x10);
		buffer.put((byte)0x23);
		marshal(buffer, value.isFrontEnd);
		buffer.put((byte)0x12);
		buffer.put((byte)0x8F);
		buffer.put((byte)0x5A);
		marshal(buffer, value.isOpenAccess);
		buffer.put((byte)0x12);
		buffer.put((byte)0xDE);
		buffer.put((byte)0xF6);
		marshal(buffer, value.isConsole);
		buffer.put((byte)0x12);
		buffer.put((byte)0x20);
		buffer.put((byte)0x2C);
		marshal(buffer, value.isCentral);
		buffer.put((byte)0x12);
		buffer.put((byte)0x34);
		buffer.put((byte)0x41);
		marshal(buffer, value.isSubordinate);
		buffer.put((byte)0x12);
		buffer.put((byte)0x66);
		buffer.put((byte)0x79);
		marshal(buffer, value.isAlternate);
		buffer.put((byte)0x12);
		buffer.put((byte)0x7B);
		buffer.put((byte)0xD6);
		marshal(buffer, value.isAlarmer);
		buffer.put((byte)0x12);
		buffer.put((byte)0x28);
		buffer.put((byte)0x42);
		marshal(buffer, value.isFtpFe);
		buffer.put((byte)0x12);
		buffer.put((byte)0x2E);
		buffer.put((byte)0x2F);
		marshal(buffer, value.isTclkFe);
		buffer.put((byte)0x12);
		buffer.put((byte)0xFF);
		buffer.put((byte)0x2C);
		marshal(buffer, value.isGets32Sets32);
		buffer.put((byte)0x12);
		buffer.put((byte)0x63);
		buffer.put((byte)0xF2);
		marshal(buffer, value.subsystems);
		buffer.put((byte)0x12);
		buffer.put((byte)0x4E);
		buffer.put((byte)0x42);
		marshal(buffer, value.url);
		buffer.put((byte)0x12);
		buffer.put((byte)0x67);
		buffer.put((byte)0x7B);
		marshal(buffer, value.area);
		buffer.put((byte)0x12);
		buffer.put((byte)0xCF);
		buffer.put((byte)0x3B);
		marshal(buffer, value.areaId);
		buffer.put((byte)0x12);
		buffer.put((byte)0x4C);
		buffer.put((byte)0x51);
		marshal(buffer, value.hardware);
		buffer.put((byte)0x12);
		buffer.put((byte)0x21);
		buffer.put((byte)0xF9);
		marshal(buffer, value.hardwareId);
		buffer.put((byte)0x12);
		buffer.put((byte)0x6A);
		buffer.put((byte)0xA2);
		marshal(buffer, value.opsys);
		buffer.put((byte)0x12);
		buffer.put((byte)0xEE);
		buffer.put((byte)0x6E);
		marshal(buffer, value.opsysId);
		buffer.put((byte)0x12);
		buffer.put((byte)0x10);
		buffer.put((byte)0xBA);
		marshal(buffer, value.software);
		buffer.put((byte)0x12);
		buffer.put((byte)0x8A);
		buffer.put((byte)0x03);
		marshal(buffer, value.softwareId);
		buffer.put((byte)0x12);
		buffer.put((byte)0x44);
		buffer.put((byte)0x54);
		marshal(buffer, value.status);
		buffer.put((byte)0x12);
		buffer.put((byte)0x7D);
		buffer.put((byte)0x5B);
		marshal(buffer, value.statusId);
		buffer.put((byte)0x12);
		buffer.put((byte)0x30);
		buffer.put((byte)0x72);
		marshal(buffer, value.system);
		buffer.put((byte)0x12);
		buffer.put((byte)0x1A);
		buffer.put((byte)0x27);
		marshal(buffer, value.systemId);
	}

	/**
	 * Same layout as the NodeInfo encoder, with a different header and only two fields.
	 */
	static void marshal(ByteBuffer buffer, InterpolationValue value) throws IOException {
		buffer.put((byte)0x51);
		buffer.put((byte)0x04);
		buffer.put((byte)0x12);
		buffer.put((byte)0xBA);
		buffer.put((byte)0x5A);
		marshal(buffer, value.primary);
		buffer.put((byte)0x12);
		buffer.put((byte)0xB2);
		buffer.put((byte)0x39);
		marshal(buffer, value.common);
	}

	/**
	 * Same layout as the NodeInfo encoder. The six prefixed fields must stay in this order.
	 */
	static void marshal(ByteBuffer buffer, MultifunctionTransformValue value) throws IOException {
		buffer.put((byte)0x51);
		buffer.put((byte)0x0C);
		buffer.put((byte)0x12);
		buffer.put((byte)0x21);
		buffer.put((byte)0x6C);
		marshal(buffer, value.commonTransform);
		buffer.put((byte)0x12);
		buffer.put((byte)0x9B);
		buffer.put((byte)0x02);
		marshal(buffer, value.primaryInitial);
		buffer.put((byte)0x12);
		buffer.put((byte)0x88);
		buffer.put((byte)0x66);
		marshal(buffer, value.primaryFinal);
		buffer.put((byte)0x12);
		buffer.put((byte)0xED);
		buffer.put((byte)0x8D);
		marshal(buffer, value.commonInitial);
		buffer.put((byte)0x12);
		buffer.put((byte)0xE1);
		buffer.put((byte)0x3C);
		marshal(buffer, value.commonFinal);
		buffer.put((byte)0x12);
		buffer.put((byte)0xC6);
		buffer.put((byte)0xB5);
		marshal(buffer, value.coefficients);
	}

	/**
	 * The record decoders below share one pattern. A length is read first, then tag/value pairs,
	 * and every required field must appear before the object is returned.
	 */
	static DeviceProp unmarshal_DeviceProp(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 2;
		// A negative length is rejected next, before any field is read.
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		DeviceProp object = new DeviceProp();
		// One bit per required field. Bit positions only need to be distinct and below
		// RECORD_SIZE. They do not follow tag order.
		BitSet present = new BitSet(RECORD_SIZE);

		// Each pair counts 2 toward nbytes, so two fields arrive as nbytes 4. An odd nbytes rounds
		// up: 3 still reads two pairs.
		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			// A repeated tag overwrites the earlier value and sets the same bit again. Because the
			// pair count is fixed by nbytes, that leaves another field unset, and the cardinality
			// check fails.
			case -32035 : present.set(0); object.di = unmarshal_int32(buffer); break;
			case -29963 : present.set(1); object.pi = unmarshal_int16(buffer); break;
			}
		}

		// Counts distinct fields seen. This catches both omissions and duplicates that crowded out
		// a field.
		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}

	static PropertyInfo unmarshal_PropertyInfo(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 10;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		PropertyInfo object = new PropertyInfo();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			// Tags belong to the field name, not the record. pi uses -29963 here and in
			// DeviceProp, so a shared tag must keep one meaning.
			case -29963 : present.set(0); object.pi = unmarshal_int16(buffer); break;
			case -20484 : present.set(3); object.ssdn = unmarshal_binary(buffer); break;
			case -19021 : present.set(6); object.atomicSize = unmarshal_int32(buffer); break;
			case -16734 : present.set(8); object.nonLinear = unmarshal_bool(buffer); break;
			case 10318 : present.set(7); object.defEvent = unmarshal_string(buffer); break;
			case 14241 : present.set(9); object.foreignName = unmarshal_string(buffer); break;
			case 18596 : present.set(2); object.ftd = unmarshal_int16(buffer); break;
			case 21353 : present.set(1); object.node = unmarshal_int16(buffer); break;
			case 24759 : present.set(4); object.size = unmarshal_int32(buffer); break;
			case 26656 : present.set(5); object.defSize = unmarshal_int32(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}

	static Primary unmarshal_Primary(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 3;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		Primary object = new Primary();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			case -9972 : present.set(2); object.inputLen = unmarshal_int16(buffer); break;
			case 11605 : present.set(1); object.index = unmarshal_int16(buffer); break;
			case 15867 : present.set(0); object.units = unmarshal_string(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}

	static EnumString unmarshal_EnumString(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 3;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		EnumString object = new EnumString();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			case -16032 : present.set(0); object.value = unmarshal_int32(buffer); break;
			case -8204 : present.set(1); object.shortText = unmarshal_string(buffer); break;
			case 15883 : present.set(2); object.longText = unmarshal_string(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}

	static Common unmarshal_Common(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 3;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		Common object = new Common();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			case 1004 :
				{
					// optional field: not counted as required
					int count;

					// Bounding count by the bytes left stops a corrupt count from allocating a
					// huge array before any element is read. Zero yields an empty array.
					if ((count = readLength(buffer, 80)) < 0 || count > buffer.remaining())
						throw new IOException("invalid array size");

					object.enumStrings = new EnumString[count];

					for (int j = 0; j < count; ++j)
						object.enumStrings[j] = unmarshal_EnumString(buffer);

					break;
				}
			case 11605 : present.set(1); object.index = unmarshal_int16(buffer); break;
			case 15867 : present.set(0); object.units = unmarshal_string(buffer); break;
			// Unlike enumStrings, constants is required. It sets its bit before the array is read.
			case 16620 :
				{
					present.set(2);

					int count;

					if ((count = readLength(buffer, 80)) < 0 || count > buffer.remaining())
						throw new IOException("invalid array size");

					// A later duplicate of this tag replaces the whole array rather than appending
					// to it.
					object.constants = new double[count];

					for (int j = 0; j < count; ++j)
						object.constants[j] = unmarshal_double(buffer);

					break;
				}
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}

	/**
	 * Maps fixed wire numbers to constants. Any other number, including one valid for
	 * DisplayLength, throws.
	 */
	static DisplayFormat unmarshal_DisplayFormat(ByteBuffer buffer) throws IOException {
		long value = readInt(buffer, 128);

		// readInt yields a long, and the cast alone would truncate. With the range check, 17605 +
		// 4294967296 is rejected rather than cast down to 17605 and read as Normal.
		if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
			switch ((int)value) {
			case 17605: return DisplayFormat.Normal;
			case 18958: return DisplayFormat.Scientific;
			default:
				break;
			}
		}
		throw new IOException("invalid enum value");
	}

	/**
	 * Same rule as unmarshal_DisplayFormat. The wire numbers here are unrelated to the constant
	 * order: Long is -4044 and Short is 29820.
	 */
	static DisplayLength unmarshal_DisplayLength(ByteBuffer buffer) throws IOException {
		long value = readInt(buffer, 128);

		if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
			switch ((int)value) {
			case -4044: return DisplayLength.Long;
			case 29820: return DisplayLength.Short;
			default:
				break;
			}
		}
		throw new IOException("invalid enum value");
	}

	/**
	 * Nested records are decoded by recursive calls. Any failure inside aborts the whole outer
	 * record, since nothing is caught.
	 */
	static ReadSetScaling unmarshal_ReadSetScaling(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 6;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		ReadSetScaling object = new ReadSetScaling();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			case -19911 : present.set(5); object.common = unmarshal_Common(buffer); break;
			case -17830 : present.set(4); object.primary = unmarshal_Primary(buffer); break;
			case -15017 : present.set(0); object.controlledSetting = unmarshal_bool(buffer); break;
			case -8843 : present.set(3); object.displayLength = unmarshal_DisplayLength(buffer); break;
			case -5084 : present.set(1); object.motorController = unmarshal_bool(buffer); break;
			case 14753 : present.set(2); object.displayFormat = unmarshal_DisplayFormat(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}

	/**
	 * scaling sets no bit, so it is optional and stays null when absent. Only prop counts toward
	 * RECORD_SIZE 1.
	 */
	static Reading unmarshal_Reading(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 1;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		Reading object = new Reading();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			// Leaving present unset here is what makes scaling optional. Adding a bit would
			// require raising RECORD_SIZE to match.
			case -25094 : object.scaling = unmarshal_ReadSetScaling(buffer); break;
			case -18261 : present.set(0); object.prop = unmarshal_PropertyInfo(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}

	/**
	 * Decoded one element at a time by unmarshal_Control. Each element must carry all four fields.
	 */
	static ControlAttribute unmarshal_ControlAttribute(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 4;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		ControlAttribute object = new ControlAttribute();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			case -29201 : present.set(3); object.longName = unmarshal_string(buffer); break;
			case -16032 : present.set(1); object.value = unmarshal_int32(buffer); break;
			case -5132 : present.set(2); object.shortName = unmarshal_string(buffer); break;
			case 32762 : present.set(0); object.order = unmarshal_int32(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}

	/**
	 * attributes and prop are both required. A zero-length attributes array still counts as
	 * present.
	 */
	static Control unmarshal_Control(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 2;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		Control object = new Control();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			case -28299 :
				{
					present.set(1);

					int count;

					// Same bound as in unmarshal_Common. The count is checked against the
					// remaining bytes before allocating.
					if ((count = readLength(buffer, 80)) < 0 || count > buffer.remaining())
						throw new IOException("invalid array size");

					object.attributes = new ControlAttribute[count];

					for (int j = 0; j < count; ++j)
						object.attributes[j] = unmarshal_ControlAttribute(buffer);

					break;
				}
			case -18261 : present.set(0); object.prop = unmarshal_PropertyInfo(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}

	/**
	 * All three fields are required. Tag order on the wire does not matter, since each tag sets
	 * its own bit.
	 */
	static StatusDisplay unmarshal_StatusDisplay(ByteBuffer buffer) throws IOException {
		final int RECORD_SIZE = 3;
		int nbytes = readLength(buffer, 80);

		if (nbytes < 0)
			throw new IOException("invalid array size");

		StatusDisplay object = new StatusDisplay();
		BitSet present = new BitSet(RECORD_SIZE);

		for(int i = 0, tag; i < nbytes; i += 2) {
			switch ((tag = unmarshal_int16(buffer))) {
			default :
				throw new IOException("unknown field in message");
			case -23073 : present.set(2); object.color = unmarshal_int32(buffer); break;
			case 5658 : present.set(1); object.character = unmarshal_string(buffer); break;
			case 20972 : present.set(0); object.text = unmarshal_string(buffer); break;
			}
		}

		if (present.cardinality() != RECORD_SIZE)
			throw new IOException("missing required field(s)");

		return object;
	}
}
