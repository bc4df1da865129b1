package gov.velvetro.controls.service.proto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.BitSet;

public abstract class Lookup implements Serializable {
	/**
	 * ISO-8859-1 maps every byte to exactly one char, so decoding never fails on any byte
	 * sequence.
	 */
	private static final Charset charSet = Charset.forName("ISO-8859-1");

	public enum DisplayFormat {
		Normal, Scientific
	};

	public enum DisplayLength {
		Short, Long
	};

	static NodeInfo unmarshal_NodeInfo(DataInputStream ds)
			throws IOException {
		// Tag 0x50 marks a length. For a struct it is the number of items that follow, two per
		// field.
		int length = readLength(ds, 0x50);

		if (length < 0) {
			throw new IOException("invalid array size");
		}

		// one bit per required field; all must be seen
		BitSet flags = new BitSet(54);

		NodeInfo val = new NodeInfo();

		// The length counts both the id and the value of each field, so each pass consumes two
		// items. A complete NodeInfo needs at least 108 items.
		for (int i = 0; i < length; i += 2) {
			// Field ids may arrive in any order. An id not listed here aborts the whole message
			// rather than being skipped.
			switch (unmarshal_int16(ds)) {
			case -25120:
				flags.set(12);
				val.location = unmarshal_string(ds);
				break;

			case 7642:
				flags.set(22);
				val.bkeeperEmail = unmarshal_string(ds);
				break;

			case 19755:
				flags.set(16);
				val.keeperName = unmarshal_string(ds);
				break;

			case -12485:
				flags.set(43);
				val.areaId = unmarshal_int32(ds);
				break;

			case 11755:
				flags.set(23);
				val.devnameRead = unmarshal_string(ds);
				break;

			case 25592:
				flags.set(6);
				val.altTrunk = unmarshal_int16(ds);
				break;

			case 30163:
				flags.set(19);
				val.bkeeperCuid = unmarshal_int32(ds);
				break;

			case -4498:
				flags.set(47);
				val.opsysId = unmarshal_int32(ds);
				break;

			case 17492:
				flags.set(50);
				val.status = unmarshal_string(ds);
				break;

			case -9096:
				flags.set(20);
				val.bkeeperUsername = unmarshal_string(ds);
				break;

			case -1748:
				flags.set(11);
				val.description = unmarshal_string(ds);
				break;

			case 12978:
				flags.set(10);
				val.daqNode = unmarshal_int16(ds);
				break;

			case -27876:
				flags.set(0);
				val.name = unmarshal_string(ds);
				break;

			case 10938:
				flags.set(13);
				val.keeperBadgeId = unmarshal_string(ds);
				break;

			case 11823:
				flags.set(38);
				val.isTclkFe = unmarshal_bool(ds);
				break;

			case -13086:
				flags.set(4);
				val.type = unmarshal_int16(ds);
				break;

			case 4131:
				flags.set(30);
				val.isFrontEnd = unmarshal_bool(ds);
				break;

			case -7110:
				flags.set(14);
				val.keeperCuid = unmarshal_int32(ds);
				break;

			case 13377:
				flags.set(34);
				val.isSubordinate = unmarshal_bool(ds);
				break;

			case 8236:
				flags.set(33);
				val.isCentral = unmarshal_bool(ds);
				break;

			case 12026:
				flags.set(17);
				val.keeperEmail = unmarshal_string(ds);
				break;

			case 4531:
				flags.set(1);
				val.trunk = unmarshal_int16(ds);
				break;

			case 19137:
				flags.set(5);
				val.characteristics = unmarshal_int16(ds);
				break;

			case -28838:
				flags.set(31);
				val.isOpenAccess = unmarshal_bool(ds);
				break;

			case -31500:
				flags.set(24);
				val.devnameSet = unmarshal_string(ds);
				break;

			case 16033:
				flags.set(7);
				val.altNode = unmarshal_int16(ds);
				break;

			case -12168:
				flags.set(21);
				val.bkeeperName = unmarshal_string(ds);
				break;

			case -19531:
				flags.set(9);
				val.daqTrunk = unmarshal_int16(ds);
				break;

			case 19537:
				flags.set(44);
				val.hardware = unmarshal_string(ds);
				break;

			case 20034:
				flags.set(41);
				val.url = unmarshal_string(ds);
				break;

			case 4282:
				flags.set(48);
				val.software = unmarshal_string(ds);
				break;

			case -11455:
				flags.set(27);
				val.devnameDownload = unmarshal_string(ds);
				break;

			case 8697:
				flags.set(45);
				val.hardwareId = unmarshal_int32(ds);
				break;

			case -9045:
				flags.set(18);
				val.bkeeperBadgeId = unmarshal_string(ds);
				break;

			case 25197:
				flags.set(3);
				val.trunkNode = unmarshal_int16(ds);
				break;

			case 26233:
				flags.set(35);
				val.isAlternate = unmarshal_bool(ds);
				break;

			case 21353:
				flags.set(2);
				val.node = unmarshal_int16(ds);
				break;

			case 26491:
				flags.set(42);
				val.area = unmarshal_string(ds);
				break;

			case 12402:
				flags.set(52);
				val.system = unmarshal_string(ds);
				break;

			case 6695:
				flags.set(53);
				val.systemId = unmarshal_int32(ds);
				break;

			case -8458:
				flags.set(32);
				val.isConsole = unmarshal_bool(ds);
				break;

			case 25671:
				flags.set(25);
				val.devnameTod = unmarshal_string(ds);
				break;

			case -30205:
				flags.set(49);
				val.softwareId = unmarshal_int32(ds);
				break;

			case 18391:
				flags.set(29);
				val.devnameVersion = unmarshal_string(ds);
				break;

			case 5007:
				flags.set(8);
				val.ipName = unmarshal_string(ds);
				break;

			case 31702:
				flags.set(36);
				val.isAlarmer = unmarshal_bool(ds);
				break;

			case 5461:
				flags.set(26);
				val.devnameUptime = unmarshal_string(ds);
				break;

			case 25586:
				flags.set(40);
				val.subsystems = unmarshal_int16(ds);
				break;

			case -5936:
				flags.set(15);
				val.keeperUsername = unmarshal_string(ds);
				break;

			case 10306:
				flags.set(37);
				val.isFtpFe = unmarshal_bool(ds);
				break;

			case 32091:
				flags.set(51);
				val.statusId = unmarshal_int32(ds);
				break;

			case 8771:
				flags.set(28);
				val.devnameReboot = unmarshal_string(ds);
				break;

			case -212:
				flags.set(39);
				val.isGets32Sets32 = unmarshal_bool(ds);
				break;

			default:
				throw new IOException("unknown field in message");
			}
		}

		// Every field is required. A repeated id overwrites the earlier value and sets the same
		// bit again, so the message passes only if all 54 distinct ids still appear.
		if (flags.cardinality() != 54) {
			throw new IOException("missing required field(s)");
		}
		return val;
	}

	static InterpolationValue unmarshal_InterpolationValue(
			DataInputStream ds) throws IOException {
		int length = readLength(ds, 0x50);

		if (length < 0) {
			throw new IOException("invalid array size");
		}

		BitSet flags = new BitSet(2);

		InterpolationValue val = new InterpolationValue();

		for (int i = 0; i < length; i += 2) {
			switch (unmarshal_int16(ds)) {
			case -17830:
				flags.set(0);
				val.primary = unmarshal_double(ds);
				break;

			case -19911:
				flags.set(1);
				val.common = unmarshal_double(ds);
				break;

			default:
				throw new IOException("unknown field in message");
			}
		}

		if (flags.cardinality() != 2) {
			throw new IOException("missing required field(s)");
		}
		return val;
	}

	static MultifunctionTransformValue unmarshal_MultifunctionTransformValue(
			DataInputStream ds) throws IOException {
		int length = readLength(ds, 0x50);

		if (length < 0) {
			throw new IOException("invalid array size");
		}

		BitSet flags = new BitSet(6);

		MultifunctionTransformValue val = new MultifunctionTransformValue();

		for (int i = 0; i < length; i += 2) {
			switch (unmarshal_int16(ds)) {
			case -4723:
				flags.set(3);
				val.commonInitial = unmarshal_double(ds);
				break;

			case -30618:
				flags.set(2);
				val.primaryFinal = unmarshal_double(ds);
				break;

			case -25854:
				flags.set(1);
				val.primaryInitial = unmarshal_double(ds);
				break;

			case -7876:
				flags.set(4);
				val.commonFinal = unmarshal_double(ds);
				break;

			case -14667:
				flags.set(5);
				int coefficients_len = readLength(ds, 0x50);

				if (coefficients_len < 0) {
					throw new IOException("invalid array size");
				}
				// grow the array as elements arrive instead of sizing it from the header alone
				double[] coefficients = new double[Math.min(coefficients_len, 1024)];
				// Capping the first allocation at 1024 keeps a large claimed count from allocating
				// memory before any data is read. A stream that ends early fails in the reads with
				// EOFException. Example: a count of 3000 grows 1024, then 2048, then 3000.
				for (int j = 0; j < coefficients_len; ++j) {
					if (j == coefficients.length) {
						coefficients = Arrays.copyOf(coefficients,
								(int) Math.min(coefficients_len, 2L * coefficients.length));
					}
					coefficients[j] = unmarshal_double(ds);
				}
				val.coefficients = coefficients;
				break;

			case 8556:
				flags.set(0);
				val.commonTransform = unmarshal_int32(ds);
				break;

			default:
				throw new IOException("unknown field in message");
			}
		}

		if (flags.cardinality() != 6) {
			throw new IOException("missing required field(s)");
		}
		return val;
	}

	/**
	 * Arrays are sent as an element count with tag 0x50, then each element in order. An empty
	 * array is just the count, and a null array throws NullPointerException on val.length.
	 */
	static void marshal(DataOutputStream ds, short[] val) throws IOException {
		writeLength(ds, 0x50, val.length);
		for (short element : val) {
			marshal(ds, element);
		}
	}

	static void marshal(DataOutputStream ds, double[] val) throws IOException {
		writeLength(ds, 0x50, val.length);
		for (double element : val) {
			marshal(ds, element);
		}
	}

	static void marshal(DataOutputStream ds, String[] val) throws IOException {
		writeLength(ds, 0x50, val.length);
		for (String element : val) {
			marshal(ds, element);
		}
	}

	static void marshal(DataOutputStream ds, EnumString[] val)
			throws IOException {
		writeLength(ds, 0x50, val.length);
		for (EnumString element : val) {
			marshal(ds, element);
		}
	}

	static void marshal(DataOutputStream ds, DigitalAlarmText[] val)
			throws IOException {
		writeLength(ds, 0x50, val.length);
		for (DigitalAlarmText element : val) {
			marshal(ds, element);
		}
	}

	static void marshal(DataOutputStream ds, EpicsEntry[] val)
			throws IOException {
		writeLength(ds, 0x50, val.length);
		for (EpicsEntry element : val) {
			marshal(ds, element);
		}
	}

	static void marshal(DataOutputStream ds, NodeInfo[] val)
			throws IOException {
		writeLength(ds, 0x50, val.length);
		for (NodeInfo element : val) {
			marshal(ds, element);
		}
	}

	static void marshal(DataOutputStream ds, InterpolationValue[] val)
			throws IOException {
		writeLength(ds, 0x50, val.length);
		for (InterpolationValue element : val) {
			marshal(ds, element);
		}
	}

	static void marshal(DataOutputStream ds, MultifunctionTransformValue[] val)
			throws IOException {
		writeLength(ds, 0x50, val.length);
		for (MultifunctionTransformValue element : val) {
			marshal(ds, element);
		}
	}

	abstract void marshal(DataOutputStream ds) throws IOException;

	// Writes the tag's high nibble plus the byte count, then the shortest big-endian form of val
	static final void writeInt(DataOutputStream ds, int tag, long val)
			throws IOException {
		// Example: 300 with tag 0x10 is written 0x12 0x01 0x2C, and -5 is written 0x11 0xFB. Each
		// branch covers the full signed range of its byte count, which is what readInt's sign
		// extension expects back.
		if (val >= Byte.MIN_VALUE && val <= Byte.MAX_VALUE) {
			ds.writeByte(0x01 + (tag & 0xf0));
			ds.writeByte((byte) val);
		} else if (val >= Short.MIN_VALUE && val <= Short.MAX_VALUE) {
			ds.writeByte(0x02 + (tag & 0xf0));
			ds.writeShort((short) val);
		} else if (val >= -8388608 && val <= 8388607) {
			ds.writeByte(0x03 + (tag & 0xf0));
			ds.writeByte((byte) (val >> 16));
			ds.writeShort((short) val);
		} else if (val >= Integer.MIN_VALUE && val <= Integer.MAX_VALUE) {
			ds.writeByte(0x04 + (tag & 0xf0));
			ds.writeInt((int) val);
		} else if (val >= -549755813888L && val <= 549755813887L) {
			ds.writeByte(0x05 + (tag & 0xf0));
			ds.writeByte((byte) (val >> 32));
			ds.writeInt((int) val);
		} else if (val >= -140737488355328L && val <= 140737488355327L) {
			ds.writeByte(0x06 + (tag & 0xf0));
			ds.writeByte((byte) (val >> 40));
			ds.writeByte((byte) (val >> 32));
			ds.writeInt((int) val);
		} else if (val >= -36028797018963968L && val <= 36028797018963967L) {
			ds.writeByte(0x07 + (tag & 0xf0));
			ds.writeByte((byte) (val >> 48));
			ds.writeByte((byte) (val >> 40));
			ds.writeByte((byte) (val >> 32));
			ds.writeInt((int) val);
		} else {
			ds.writeByte(0x08 + (tag & 0xf0));
			ds.writeLong(val);
		}
	}

	/**
	 * Each integer starts with a tag byte. Its high nibble names the type and must match the
	 * caller's tag, and its low nibble gives 1 to 8 value bytes. The first value byte is read
	 * signed so the result is sign-extended; the later bytes are added unsigned.
	 */
	static final long readInt(DataInputStream ds, int tag) throws IOException {
		int n = ds.readByte();
		int m = n & 0x0f;

		if ((n & 0xf0) != (tag & 0xf0) || m <= 0 || m > 8) {
			throw new IOException("invalid integer for protocol");
		}
		long val = ds.readByte();

		// Example: bytes 0x12 0xFF 0x38 give -1 first, then (-1 << 8) + 0x38 = -200.
		for (int i = 1; i < m; ++i) {
			val = (val << 8) + (ds.readByte() & 0xff);
		}
		return val;
	}

	static final int readLength(DataInputStream ds, int tag) throws IOException {
		// readInt can return any 64-bit value, so counts outside 0 to Integer.MAX_VALUE are
		// rejected before narrowing to int.
		long val = readInt(ds, tag);
		if (val < 0 || val > Integer.MAX_VALUE) {
			throw new IOException("invalid length value for protocol");
		}
		return (int) val;
	}

	static void writeLength(DataOutputStream ds, int tag, int val)
			throws IOException {
		// A negative size would still encode as a valid integer that readLength then rejects, so
		// it is stopped here instead.
		if (val < 0) {
			throw new IOException("invalid length value for protocol");
		}
		writeInt(ds, tag, val);
	}

	/**
	 * Booleans carry no value bytes: tag 0x70 with the low bit as the value, matching
	 * unmarshal_bool.
	 */
	static void marshal(DataOutputStream ds, boolean val) throws IOException {
		ds.writeByte(val ? 0x71 : 0x70);
	}

	static void marshal(DataOutputStream ds, short val) throws IOException {
		writeInt(ds, 0x10, val);
	}

	static void marshal(DataOutputStream ds, int val) throws IOException {
		writeInt(ds, 0x10, val);
	}

	static void marshal(DataOutputStream ds, long val) throws IOException {
		writeInt(ds, 0x10, val);
	}

	static void marshal(DataOutputStream ds, double val) throws IOException {
		// Tag 0x28 is type 0x20 with a byte count of 8. doubleToLongBits collapses every NaN to
		// one bit pattern, so NaN payloads are not preserved.
		ds.writeByte(0x28);
		ds.writeLong(Double.doubleToLongBits(val));
	}

	static void marshal(DataOutputStream ds, byte[] val) throws IOException {
		writeLength(ds, 0x30, val.length);
		ds.write(val);
	}

	static void marshal(DataOutputStream ds, String val) throws IOException {
		// Characters outside ISO-8859-1 are replaced by the charset's replacement byte, so such
		// strings do not round-trip. The length written is the encoded byte count.
		ByteBuffer buf = charSet.encode(val);
		int len = buf.remaining();

		writeLength(ds, 0x40, len);
		// A heap buffer is written straight from its backing array, starting at its current
		// position, with no extra copy.
		if (buf.hasArray()) {
			ds.write(buf.array(), buf.arrayOffset() + buf.position(), len);
		} else {
			byte[] ba = new byte[len];

			buf.get(ba);
			ds.write(ba);
		}
	}

	static boolean unmarshal_bool(DataInputStream ds) throws IOException {
		// Any byte other than 0x70 or 0x71 fails the message instead of being read as true.
		int n = ds.readByte();
		if (n == 0x70) {
			return false;
		} else if (n == 0x71) {
			return true;
		} else {
			throw new IOException("invalid bool value in message");
		}
	}

	static short unmarshal_int16(DataInputStream ds) throws IOException {
		long val = readInt(ds, 0x10);

		// The wire form does not record the sender's declared width, so a value too wide for the
		// target type is rejected here rather than truncated.
		if (val < Short.MIN_VALUE || val > Short.MAX_VALUE) {
			throw new IOException("int16 value out of range");
		}
		return (short) val;
	}

	static int unmarshal_int32(DataInputStream ds) throws IOException {
		long val = readInt(ds, 0x10);

		if (val < Integer.MIN_VALUE || val > Integer.MAX_VALUE) {
			throw new IOException("int32 value out of range");
		}
		return (int) val;
	}

	static long unmarshal_int64(DataInputStream ds) throws IOException {
		// No range check is needed because readInt reads at most eight bytes, which always fit a
		// long.
		return readInt(ds, 0x10);
	}

	static double unmarshal_double(DataInputStream ds) throws IOException {
		int n = ds.readByte();
		if (n != 0x28) {
			throw new IOException("expecting tag for double");
		}
		return Double.longBitsToDouble(ds.readLong());
	}

	static byte[] unmarshal_binary(DataInputStream ds) throws IOException {
		int length = readLength(ds, 0x30);

		return readBytes(ds, length);
	}

	// Reads exactly length bytes, growing the buffer as data arrives
	private static byte[] readBytes(DataInputStream ds, int length)
			throws IOException {
		// The 8192 cap does the same for binary and string payloads, and the buffer doubles up to
		// the declared length: 20000 grows 8192, then 16384, then 20000. A length of 0 returns an
		// empty array without reading.
		byte[] ba = new byte[Math.min(length, 8192)];
		int i = 0;

		while (i < length) {
			if (i == ba.length) {
				ba = Arrays.copyOf(ba, (int) Math.min(length, 2L * ba.length));
			}
			// read may return fewer bytes than asked, so the loop continues until length bytes are
			// in. A return of -1 means the stream ended early.
			int n = ds.read(ba, i, ba.length - i);
			if (n == -1) {
				throw new EOFException();
			}
			i += n;
		}
		return ba;
	}

	static String unmarshal_string(DataInputStream ds) throws IOException {
		int length = readLength(ds, 0x40);
		byte[] ba = readBytes(ds, length);

		return charSet.decode(ByteBuffer.wrap(ba)).toString();
	}

	public void marshal(OutputStream stream) throws IOException {
		DataOutputStream ds = new DataOutputStream(stream);
		// Every top-level message starts with the ASCII bytes "SDD" and the byte 0x02, then the
		// body.
		ds.writeBytes("SDD");
		ds.writeByte(0x02);
		marshal(ds);
	}

	static void marshal(ByteBuffer buf, DeviceProp dp) throws IOException {
		// 0x51 followed by 4 is the one-byte length form for 4 items, covering two fields below.
		// Each 0x12 and the two bytes after it form a two-byte integer field id.
		buf.put((byte) 0x51);
		buf.put((byte) 4);
		buf.put((byte) 0x12);
		buf.put((byte) 0x82);
		buf.put((byte) 0xdd);
		marshal(buf, dp.di);
		buf.put((byte) 0x12);
		buf.put((byte) 0x8a);
		buf.put((byte) 0xf5);
		marshal(buf, dp.pi);
	}

	static void marshal(ByteBuffer buf, PropertyInfo pi) throws IOException {
		// The count 0x12 is 18 items: nine fields, each an id and a value. Adding or removing a
		// field means changing this byte.
		buf.put((byte) 0x51);
		buf.put((byte) 0x12);
		buf.put((byte) 0x12);
		buf.put((byte) 0x8a);
		buf.put((byte) 0xf5);
		marshal(buf, pi.pi);
		buf.put((byte) 0x12);
		buf.put((byte) 0x53);
		buf.put((byte) 0x69);
		marshal(buf, pi.node);
		buf.put((byte) 0x12);
		buf.put((byte) 0x48);
		buf.put((byte) 0xa4);
		marshal(buf, pi.ftd);
		buf.put((byte) 0x12);
		buf.put((byte) 0xaf);
		buf.put((byte) 0xfc);
		marshal(buf, pi.ssdn);
		buf.put((byte) 0x12);
		buf.put((byte) 0x60);
		buf.put((byte) 0xb7);
		marshal(buf, pi.size);
		buf.put((byte) 0x12);
		buf.put((byte) 0x68);
		buf.put((byte) 0x20);
		marshal(buf, pi.defSize);
		buf.put((byte) 0x12);
		buf.put((byte) 0xb5);
		buf.put((byte) 0xb3);
		marshal(buf, pi.atomicSize);
		buf.put((byte) 0x12);
		buf.put((byte) 0x28);
		buf.put((byte) 0x4e);
		marshal(buf, pi.defEvent);
		buf.put((byte) 0x12);
		buf.put((byte) 0xbe);
		buf.put((byte) 0xa2);
		marshal(buf, pi.nonLinear);
	}

	static void marshal(ByteBuffer buf, Primary m) throws IOException {
		// The count 6 covers the three fields below.
		buf.put((byte) 0x51);
		buf.put((byte) 0x06);
		buf.put((byte) 0x12);
		buf.put((byte) 0x3d);
		buf.put((byte) 0xfb);
		marshal(buf, m.units);
		buf.put((byte) 0x12);
		buf.put((byte) 0x2d);
		buf.put((byte) 0x55);
		marshal(buf, m.index);
		buf.put((byte) 0x12);
		buf.put((byte) 0xd9);
		buf.put((byte) 0x0c);
		marshal(buf, m.inputLen);
	}

	static void marshal(ByteBuffer buf, EnumString m) throws IOException {
		buf.put((byte) 0x51);
		buf.put((byte) 0x06);
		buf.put((byte) 0x12);
		buf.put((byte) 0xc1);
		buf.put((byte) 0x60);
		marshal(buf, m.value);
		buf.put((byte) 0x12);
		buf.put((byte) 0xdf);
		buf.put((byte) 0xf4);
		marshal(buf, m.shortText);
		buf.put((byte) 0x12);
		buf.put((byte) 0x3e);
		buf.put((byte) 0x0b);
		marshal(buf, m.longText);
	}

	static void marshal(ByteBuffer buf, Common m) throws IOException {
		// Three fields are always written, and enumStrings only when present. The count must match
		// the fields actually written, or the items that follow will not line up with it.
		int length = 6;
		if (m.enumStrings != null) {
			length += 2;
		}

		writeLength(buf, 0x50, length);

		buf.put((byte) 0x12);
		buf.put((byte) 0x3d);
		buf.put((byte) 0xfb);
		marshal(buf, m.units);
		buf.put((byte) 0x12);
		buf.put((byte) 0x2d);
		buf.put((byte) 0x55);
		marshal(buf, m.index);
		buf.put((byte) 0x12);
		buf.put((byte) 0x40);
		buf.put((byte) 0xec);
		marshal(buf, m.constants);
		if (m.enumStrings != null) {
			buf.put((byte) 0x12);
			buf.put((byte) 0x03);
			buf.put((byte) 0xec);
			marshal(buf, m.enumStrings);
		}
	}

	static void marshal(ByteBuffer buf, DisplayFormat v) throws IOException {
		// 0x82 is the tag for a two-byte integer; the following two bytes are the value sent for
		// this constant.
		switch (v) {
		case Normal:
			buf.put((byte) 0x82);
			buf.put((byte) 0x44);
			buf.put((byte) 0xc5);
			return;

		case Scientific:
			buf.put((byte) 0x82);
			buf.put((byte) 0x4a);
			buf.put((byte) 0x0e);
			return;

		default:
			return;
		}
	}

	static void marshal(ByteBuffer buf, DisplayLength v) throws IOException {
		switch (v) {
		case Short:
			buf.put((byte) 0x82);
			buf.put((byte) 0x74);
			buf.put((byte) 0x7c);
			return;

		case Long:
			buf.put((byte) 0x82);
			buf.put((byte) 0xf0);
			buf.put((byte) 0x34);
			return;

		default:
			return;
		}
	}
}
