package gov.velvetro.controls.service.proto;

/**
 * Static routines that write and read this protocol's messages. Every reader throws IOException on
 * a negative length, an unknown tag, a missing required field or an unknown enum code.
 */
public abstract class Lookup_v2 implements java.io.Serializable {

	// Writes the message header and field count, then each field as a tag followed by its value.
	static void marshal(java.io.DataOutputStream s, InterpolationValue m) throws java.io.IOException {
		// The count after the header is twice the number of fields, 4 for two fields, matching
		// readers that step by 2 over tag and value.
		s.writeByte(81); s.writeByte(4);
		// Each field is the byte 18 and two tag bytes, followed by the value written by the
		// overload for that field's type.
		s.writeByte(18); s.writeByte(-70); s.writeByte(90);
		Lookup_v2.marshal(s, m.primary);
		s.writeByte(18); s.writeByte(-78); s.writeByte(57);
		Lookup_v2.marshal(s, m.common);
	}

	static void marshal(java.io.DataOutputStream s, MultifunctionTransformValue m) throws java.io.IOException {
		// Six fields follow, so the count is 12.
		s.writeByte(81); s.writeByte(12);
		s.writeByte(18); s.writeByte(33); s.writeByte(108);
		Lookup_v2.marshal(s, m.commonTransform);
		s.writeByte(18); s.writeByte(-101); s.writeByte(2);
		Lookup_v2.marshal(s, m.primaryInitial);
		s.writeByte(18); s.writeByte(-120); s.writeByte(102);
		Lookup_v2.marshal(s, m.primaryFinal);
		s.writeByte(18); s.writeByte(-19); s.writeByte(-115);
		Lookup_v2.marshal(s, m.commonInitial);
		s.writeByte(18); s.writeByte(-31); s.writeByte(60);
		Lookup_v2.marshal(s, m.commonFinal);
		s.writeByte(18); s.writeByte(-58); s.writeByte(-75);
		Lookup_v2.marshal(s, m.coefficients);
	}

	/**
	 * Reads a DeviceProp; both pi and di are required.
	 */
	static DeviceProp unmarshal_DeviceProp(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		// A negative length is rejected before any field is read. A zero length reads no fields
		// and then fails the required-field check.
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(2);
		DeviceProp r = new DeviceProp();
		// The length counts tags and values separately. A message with two fields arrives as 4,
		// and each pass consumes one tag and its value, so the loop steps by 2.
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case -29963:
				flags.set(1);
				r.pi = Lookup_v2.unmarshal_int16(s);
				break;
			case -32035:
				flags.set(0);
				r.di = Lookup_v2.unmarshal_int32(s);
				break;
			default:
				// There is no case for this tag, so nothing here knows its value's length and it
				// cannot be skipped. The whole read is abandoned, as in every reader in this
				// class.
				throw new java.io.IOException("unknown field in message");
			}
		}
		// Each field sets its own bit, so a repeated tag overwrites the earlier value without
		// being counted twice. A message that repeats one field instead of sending another still
		// fails here. Fields may arrive in any order.
		if (2 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	/**
	 * Reads a PropertyInfo; all ten fields are required.
	 */
	static PropertyInfo unmarshal_PropertyInfo(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		// Bit indexes only need to be distinct within this reader. Adding a required field means
		// using a new bit and raising the 10 in the final check; the BitSet argument only sizes
		// storage.
		java.util.BitSet flags = new java.util.BitSet(10);
		PropertyInfo r = new PropertyInfo();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 26656:
				flags.set(5);
				r.defSize = Lookup_v2.unmarshal_int32(s);
				break;
			case 14241:
				flags.set(9);
				r.foreignName = Lookup_v2.unmarshal_string(s);
				break;
			case -29963:
				flags.set(0);
				r.pi = Lookup_v2.unmarshal_int16(s);
				break;
			case 18596:
				flags.set(2);
				r.ftd = Lookup_v2.unmarshal_int16(s);
				break;
			case -16734:
				flags.set(8);
				r.nonLinear = Lookup_v2.unmarshal_bool(s);
				break;
			case 21353:
				flags.set(1);
				r.node = Lookup_v2.unmarshal_int16(s);
				break;
			case -20484:
				flags.set(3);
				r.ssdn = Lookup_v2.unmarshal_binary(s);
				break;
			case 10318:
				flags.set(7);
				r.defEvent = Lookup_v2.unmarshal_string(s);
				break;
			case -19021:
				flags.set(6);
				r.atomicSize = Lookup_v2.unmarshal_int32(s);
				break;
			case 24759:
				flags.set(4);
				r.size = Lookup_v2.unmarshal_int32(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (10 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	/**
	 * Reads a Primary; units, index and inputLen are all required.
	 */
	static Primary unmarshal_Primary(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(3);
		Primary r = new Primary();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 11605:
				flags.set(1);
				r.index = Lookup_v2.unmarshal_int16(s);
				break;
			case 15867:
				flags.set(0);
				r.units = Lookup_v2.unmarshal_string(s);
				break;
			case -9972:
				flags.set(2);
				r.inputLen = Lookup_v2.unmarshal_int16(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (3 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	static EnumString unmarshal_EnumString(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(3);
		EnumString r = new EnumString();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 15883:
				flags.set(2);
				r.longText = Lookup_v2.unmarshal_string(s);
				break;
			case -16032:
				flags.set(0);
				r.value = Lookup_v2.unmarshal_int32(s);
				break;
			case -8204:
				flags.set(1);
				r.shortText = Lookup_v2.unmarshal_string(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (3 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	/**
	 * Reads a Common; the enum string table is the only optional field.
	 */
	static Common unmarshal_Common(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(3);
		Common r = new Common();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			// enumStrings sets no flag and is optional. The final check counts only units, index
			// and constants.
			case 1004:
				int size2 = Lookup_v2.readLength(s, 80);
				if (size2 < 0) throw new java.io.IOException("invalid array size");
				r.enumStrings = new EnumString[size2];
				// Each element is a complete nested message with its own length prefix, read one
				// after another.
				for (int j = 0; j < size2; ++j) r.enumStrings[j] = Lookup_v2.unmarshal_EnumString(s);
				break;
			case 11605:
				flags.set(1);
				r.index = Lookup_v2.unmarshal_int16(s);
				break;
			case 15867:
				flags.set(0);
				r.units = Lookup_v2.unmarshal_string(s);
				break;
			case 16620:
				flags.set(2);
				int size3 = Lookup_v2.readLength(s, 80);
				if (size3 < 0) throw new java.io.IOException("invalid array size");
				// constants counts as present even when empty. A zero length still sets bit 2 and
				// yields a zero-length array.
				r.constants = new double[size3];
				for (int j = 0; j < size3; ++j) r.constants[j] = Lookup_v2.unmarshal_double(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (3 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	/**
	 * Constants map to wire codes only through the explicit cases in unmarshal_DisplayFormat, not
	 * by ordinal. Reordering them leaves the encoding unchanged, but a new constant needs its own
	 * case there.
	 */
	public static enum		DisplayFormat {
		Normal,
		Scientific
	}

	static DisplayFormat unmarshal_DisplayFormat(java.io.DataInputStream s) throws java.io.IOException {
		long l = Lookup_v2.readInt(s, 128);
		// The range check comes before the cast so a 64-bit value outside int range cannot
		// truncate onto a valid code. Any value that matches no case throws.
		if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) switch ((int)l) {
		case 17605:
			return(DisplayFormat.Normal);
		case 18958:
			return(DisplayFormat.Scientific);
		}
		throw new java.io.IOException("invalid enum value");
	}

	/**
	 * Wire codes come from the cases in unmarshal_DisplayLength, not from declaration order.
	 */
	public static enum		DisplayLength {
		Short,
		Long
	}

	static DisplayLength unmarshal_DisplayLength(java.io.DataInputStream s) throws java.io.IOException {
		long l = Lookup_v2.readInt(s, 128);
		if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) switch ((int)l) {
		case 29820:
			return(DisplayLength.Short);
		case -4044:
			return(DisplayLength.Long);
		}
		throw new java.io.IOException("invalid enum value");
	}

	/**
	 * Reads a ReadSetScaling; all six fields are required, including nested Primary and Common
	 * messages.
	 */
	static ReadSetScaling unmarshal_ReadSetScaling(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(6);
		ReadSetScaling r = new ReadSetScaling();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case -15017:
				flags.set(0);
				r.controlledSetting = Lookup_v2.unmarshal_bool(s);
				break;
			case -17830:
				flags.set(4);
				r.primary = Lookup_v2.unmarshal_Primary(s);
				break;
			case -5084:
				flags.set(1);
				r.motorController = Lookup_v2.unmarshal_bool(s);
				break;
			case 14753:
				flags.set(2);
				r.displayFormat = Lookup_v2.unmarshal_DisplayFormat(s);
				break;
			case -19911:
				flags.set(5);
				r.common = Lookup_v2.unmarshal_Common(s);
				break;
			case -8843:
				flags.set(3);
				r.displayLength = Lookup_v2.unmarshal_DisplayLength(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (6 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	static Reading unmarshal_Reading(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(1);
		Reading r = new Reading();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case -18261:
				flags.set(0);
				// prop is a nested PropertyInfo with its own length, and all ten of its fields are
				// required.
				r.prop = Lookup_v2.unmarshal_PropertyInfo(s);
				break;
			case -25094:
				// scaling sets no flag, so it is optional and left untouched when absent. Only
				// prop is required, hence the check against 1.
				r.scaling = Lookup_v2.unmarshal_ReadSetScaling(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (1 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	/**
	 * Reads one ControlAttribute; all four fields are required.
	 */
	static ControlAttribute unmarshal_ControlAttribute(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(4);
		ControlAttribute r = new ControlAttribute();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case -29201:
				flags.set(3);
				r.longName = Lookup_v2.unmarshal_string(s);
				break;
			case -16032:
				flags.set(1);
				r.value = Lookup_v2.unmarshal_int32(s);
				break;
			case 32762:
				flags.set(0);
				r.order = Lookup_v2.unmarshal_int32(s);
				break;
			case -5132:
				flags.set(2);
				r.shortName = Lookup_v2.unmarshal_string(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (4 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	static Control unmarshal_Control(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(2);
		Control r = new Control();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case -18261:
				flags.set(0);
				r.prop = Lookup_v2.unmarshal_PropertyInfo(s);
				break;
			case -28299:
				flags.set(1);
				int size2 = Lookup_v2.readLength(s, 80);
				if (size2 < 0) throw new java.io.IOException("invalid array size");
				// attributes is required but may be empty. A zero length still sets bit 1.
				r.attributes = new ControlAttribute[size2];
				for (int j = 0; j < size2; ++j) r.attributes[j] = Lookup_v2.unmarshal_ControlAttribute(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (2 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	static StatusDisplay unmarshal_StatusDisplay(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(3);
		StatusDisplay r = new StatusDisplay();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 5658:
				flags.set(1);
				r.character = Lookup_v2.unmarshal_string(s);
				break;
			case 20972:
				flags.set(0);
				r.text = Lookup_v2.unmarshal_string(s);
				break;
			case -23073:
				flags.set(2);
				r.color = Lookup_v2.unmarshal_int32(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (3 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	/**
	 * Reads a StatusAttribute; mask and match are 64-bit here, and both displays are nested
	 * StatusDisplay messages.
	 */
	static StatusAttribute unmarshal_StatusAttribute(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(8);
		StatusAttribute r = new StatusAttribute();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			// Tag 4587 is read as int64 here but as int32 in DigitalAlarm and DigitalAlarmText. A
			// tag's value type is fixed by the message it appears in, not by the tag alone.
			case 4587:
				flags.set(2);
				r.mask = Lookup_v2.unmarshal_int64(s);
				break;
			case 15773:
				flags.set(7);
				r.falseDisplay = Lookup_v2.unmarshal_StatusDisplay(s);
				break;
			case -29201:
				flags.set(5);
				r.longName = Lookup_v2.unmarshal_string(s);
				break;
			case -27967:
				flags.set(3);
				r.match = Lookup_v2.unmarshal_int64(s);
				break;
			case 499:
				flags.set(1);
				r.inverted = Lookup_v2.unmarshal_bool(s);
				break;
			case 32762:
				flags.set(0);
				r.order = Lookup_v2.unmarshal_int32(s);
				break;
			case -29216:
				flags.set(6);
				r.trueDisplay = Lookup_v2.unmarshal_StatusDisplay(s);
				break;
			case -5132:
				flags.set(4);
				r.shortName = Lookup_v2.unmarshal_string(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (8 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	/**
	 * Reads a BitText; every element carries two nested StatusDisplay messages.
	 */
	static BitText unmarshal_BitText(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(4);
		BitText r = new BitText();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 15773:
				flags.set(3);
				r.falseDisplay = Lookup_v2.unmarshal_StatusDisplay(s);
				break;
			case -27876:
				flags.set(1);
				r.name = Lookup_v2.unmarshal_string(s);
				break;
			case -29216:
				flags.set(2);
				r.trueDisplay = Lookup_v2.unmarshal_StatusDisplay(s);
				break;
			case -20805:
				flags.set(0);
				r.bitNo = Lookup_v2.unmarshal_int32(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (4 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	static Status unmarshal_Status(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(4);
		Status r = new Status();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 12735:
				flags.set(3);
				int size2 = Lookup_v2.readLength(s, 80);
				if (size2 < 0) throw new java.io.IOException("invalid array size");
				r.bitText = new BitText[size2];
				// Each BitText element recurses into two StatusDisplay reads.
				for (int j = 0; j < size2; ++j) r.bitText[j] = Lookup_v2.unmarshal_BitText(s);
				break;
			case 18681:
				flags.set(1);
				r.dataLen = Lookup_v2.unmarshal_int16(s);
				break;
			case -18261:
				flags.set(0);
				r.prop = Lookup_v2.unmarshal_PropertyInfo(s);
				break;
			case -28299:
				flags.set(2);
				int size3 = Lookup_v2.readLength(s, 80);
				if (size3 < 0) throw new java.io.IOException("invalid array size");
				r.attributes = new StatusAttribute[size3];
				for (int j = 0; j < size3; ++j) r.attributes[j] = Lookup_v2.unmarshal_StatusAttribute(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (4 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	/**
	 * Reads an AnalogAlarm; all ten fields are required, including the nested prop and the raw
	 * feData bytes.
	 */
	static AnalogAlarm unmarshal_AnalogAlarm(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(10);
		AnalogAlarm r = new AnalogAlarm();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 6085:
				flags.set(2);
				r.minOrNom = Lookup_v2.unmarshal_int32(s);
				break;
			case 11152:
				flags.set(8);
				r.segment = Lookup_v2.unmarshal_int32(s);
				break;
			case 20972:
				flags.set(9);
				r.text = Lookup_v2.unmarshal_string(s);
				break;
			case -18261:
				flags.set(0);
				r.prop = Lookup_v2.unmarshal_PropertyInfo(s);
				break;
			case -5566:
				flags.set(7);
				r.feData = Lookup_v2.unmarshal_binary(s);
				break;
			case -2247:
				flags.set(3);
				r.maxOrTol = Lookup_v2.unmarshal_int32(s);
				break;
			case 26838:
				flags.set(1);
				r.flags = Lookup_v2.unmarshal_int16(s);
				break;
			case 32707:
				flags.set(6);
				r.subfunction = Lookup_v2.unmarshal_int16(s);
				break;
			case -30240:
				flags.set(5);
				r.globalEvent = Lookup_v2.unmarshal_int16(s);
				break;
			case 32159:
				flags.set(4);
				r.triesNeeded = Lookup_v2.unmarshal_int16(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (10 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	/**
	 * Reads a DigitalAlarmText; mask is 32-bit here, unlike in StatusAttribute.
	 */
	static DigitalAlarmText unmarshal_DigitalAlarmText(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(3);
		DigitalAlarmText r = new DigitalAlarmText();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 4587:
				flags.set(1);
				r.mask = Lookup_v2.unmarshal_int32(s);
				break;
			case 20972:
				flags.set(2);
				r.text = Lookup_v2.unmarshal_string(s);
				break;
			case 30914:
				flags.set(0);
				r.condition = Lookup_v2.unmarshal_int32(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (3 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	/**
	 * Reads a DigitalAlarm; text is an array of DigitalAlarmText rather than a string, and all ten
	 * fields are required.
	 */
	static DigitalAlarm unmarshal_DigitalAlarm(java.io.DataInputStream s) throws java.io.IOException {
		int size = Lookup_v2.readLength(s, 80);
		if (size < 0) throw new java.io.IOException("invalid array size");
		java.util.BitSet flags = new java.util.BitSet(10);
		DigitalAlarm r = new DigitalAlarm();
		for (int i = 0; i < size; i += 2) {
			switch(Lookup_v2.unmarshal_int16(s)) {
			case 4587:
				flags.set(3);
				r.mask = Lookup_v2.unmarshal_int32(s);
				break;
			case 11152:
				flags.set(8);
				r.segment = Lookup_v2.unmarshal_int32(s);
				break;
			case 20253:
				flags.set(2);
				r.nominal = Lookup_v2.unmarshal_int32(s);
				break;
			case 20972:
				// In this message tag 20972 carries an array of DigitalAlarmText, whereas
				// AnalogAlarm and StatusDisplay read the same tag as a single string.
				flags.set(9);
				int size2 = Lookup_v2.readLength(s, 80);
				if (size2 < 0) throw new java.io.IOException("invalid array size");
				r.text = new DigitalAlarmText[size2];
				for (int j = 0; j < size2; ++j) r.text[j] = Lookup_v2.unmarshal_DigitalAlarmText(s);
				break;
			case -18261:
				flags.set(0);
				r.prop = Lookup_v2.unmarshal_PropertyInfo(s);
				break;
			case -5566:
				flags.set(7);
				r.feData = Lookup_v2.unmarshal_binary(s);
				break;
			case 26838:
				flags.set(1);
				r.flags = Lookup_v2.unmarshal_int16(s);
				break;
			case 32707:
				flags.set(6);
				r.subfunction = Lookup_v2.unmarshal_int16(s);
				break;
			case -30240:
				flags.set(5);
				r.globalEvent = Lookup_v2.unmarshal_int16(s);
				break;
			case 32159:
				flags.set(4);
				r.triesNeeded = Lookup_v2.unmarshal_int16(s);
				break;
			default:
				throw new java.io.IOException("unknown field in message");
			}
		}
		if (10 != flags.cardinality()) throw new java.io.IOException("missing required field(s)");
		return (r);
	}

	/**
	 * Wire codes come from the cases in unmarshal_ControlSystemType, not from declaration order.
	 */
	public static enum		ControlSystemType {
		Acnet,
		Epics
	}

	static ControlSystemType unmarshal_ControlSystemType(java.io.DataInputStream s) throws java.io.IOException {
		long l = Lookup_v2.readInt(s, 128);
		if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) switch ((int)l) {
		case -5205:
			return(ControlSystemType.Acnet);
		case -21520:
			return(ControlSystemType.Epics);
		}
		throw new java.io.IOException("invalid enum value");
	}
}
