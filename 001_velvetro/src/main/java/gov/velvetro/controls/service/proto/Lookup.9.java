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

public abstract class Lookup implements Serializable
{
	private final static Charset charSet = Charset.forName("ISO-8859-1");

	static final void writeInt(ByteBuffer msg, int base, long v) throws IOException
	{
		if (v >= -128 && v <= 127)
		{
			msg.put((byte)((base & 0xF0) | 1));
			msg.put((byte)v);
		} 
		else if (v >= -32768 && v <= 32767)
		{
			msg.put((byte)((base & 0xF0) | 2));
			msg.putShort((short)v);
		} 
		else if (v >= -8388608 && v <= 8388607)
		{
			msg.put((byte)((base & 0xF0) | 3));
			msg.put((byte)(v >> 16));
			msg.putShort((short)v);
		} 
		else if (v >= -2147483648 && v <= 2147483647)
		{
			msg.put((byte)((base & 0xF0) | 4));
			msg.putInt((int)v);
		} 
		else if (v >= -549755813888L && v <= 549755813887L)
		{
			msg.put((byte)((base & 0xF0) | 5));
			msg.put((byte)(v >> 32));
			msg.putInt((int)v);
		} 
		else if (v >= -140737488355328L && v <= 140737488355327L)
		{
			msg.put((byte)((base & 0xF0) | 6));
			msg.put((byte)(v >> 40));
			msg.put((byte)(v >> 32));
			msg.putInt((int)v);
		} 
		else if (v >= -36028797018963968L && v <= 36028797018963967L)
		{
			msg.put((byte)((base & 0xF0) | 7));
			msg.put((byte)(v >> 48));
			msg.put((byte)(v >> 40));
			msg.put((byte)(v >> 32));
			msg.putInt((int)v);
		}
		else
		{
			msg.put((byte)((base & 0xF0) | 8));
			msg.putLong(v);
		}
	}

	static final long readInt(ByteBuffer msg, int base) throws IOException
	{
		final byte tag = msg.get();
		final int l = tag & 0x0F;
		if ((tag & 0xF0) != (base & 0xF0) || l <= 0 || l > 8)
			throw new IOException("invalid integer tag for protocol");
		long value = msg.get();
		for (int i = 1; i < l; ++i)
			value = (value << 8) + (msg.get() & 0xFF);
		return value;
	}

	static final int readLength(ByteBuffer msg, int base) throws IOException
	{
		final long v = readInt(msg, base);
		if (v < 0 || v > 0x7FFFFFFF)
			throw new IOException("invalid length value for protocol");
		return (int)v;
	}

	static void writeLength(ByteBuffer msg, int base, int len) throws IOException
	{
		if (len < 0)
			throw new IOException("invalid length value for protocol");
		writeInt(msg, base, len);
	}

	abstract void _marshal(ByteBuffer msg) throws IOException;

	/**
	 * Serialize this message instance.
	 *
	 * @return the serialized data
	 */
	public ByteBuffer marshal(ByteBuffer bb) throws IOException
	{
		bb.put((byte)'S');
		bb.put((byte)'D');
		bb.put((byte)'D');
		bb.put((byte)2);

		_marshal(bb);
		return bb;
	}

	/**
	 * Base class for request messages.
	 */
	public abstract static class Request extends Lookup
	{
		/**
		 * Deserialize message data into correct instance.
		 *
		 * @return message of appropriate subtype
		 */
		public static Request unmarshal(InputStream instream) throws IOException
		{
			DataInputStream dis = new DataInputStream(instream);

			byte id[] = new byte[3];
			if (dis.read(id) != id.length)
				throw new IOException("invalid SDD message format");

			if (!new String(id).equals("SDD"))
				throw new IOException("invalid SDD message format");

			if (dis.readByte() != 2)
				throw new IOException("invalid SDD version number");

			final int count = readLength(dis, 0x50);
			if (count != 3)
				throw new IOException("invalid start of message for the 'Lookup' protocol");
			final int m = unmarshal_int32(dis);
			if (m != -471654094)
				throw new IOException("unknown protocol");
			final int t = unmarshal_int16(dis);
			switch (t)
			{
			case -20757:
				return unmarshal_NodeNameLookup(dis);
			case -8230:
				return unmarshal_ServiceDiscovery(dis);
			case 4791:
				return unmarshal_DeviceIndexLookup(dis);
			case 14308:
				return unmarshal_MultifunctionTransformTableLookup(dis);
			case 16838:
				return unmarshal_DeviceNameLookup(dis);
			case 22374:
				return unmarshal_InterpolationTableLookup(dis);
			case 22484:
				return unmarshal_EpicsMap(dis);
			case 29970:
				return unmarshal_NodeValueLookup(dis);
			default:
				throw new IOException("invalid message for 'Lookup' protocol");
			}
		}

		static void marshal(DataOutputStream msg, ServiceDiscovery m) throws IOException
		{
		msg.writeByte('Q');
		msg.writeByte('\0');
		}

		static void marshal(DataOutputStream msg, DeviceNameLookup m) throws IOException
		{
		msg.writeByte('Q');
		msg.writeByte('\u0002');
		msg.writeByte('\u0012');
		msg.writeByte(-0x6d);
		msg.writeByte('\u001c');
		marshal(msg, m.name);
		}

		static void marshal(DataOutputStream msg, DeviceIndexLookup m) throws IOException
		{
		msg.writeByte('Q');
		msg.writeByte('\u0002');
		msg.writeByte('\u0012');
		msg.writeByte(-0x7e);
		msg.writeByte(-0x23);
		marshal(msg, m.di);
		}

		static void marshal(DataOutputStream msg, EpicsMap m) throws IOException
		{
			int count = 2;
			if (m.prop != null)
				count += 2;
		writeLength(msg, 0x50, count);
		msg.writeByte('\u0012');
		msg.writeByte('S');
		msg.writeByte('i');
		marshal(msg, m.node);
		if (m.prop != null)
			{
				msg.writeByte('\u0012');
				msg.writeByte(-0x48);
				msg.writeByte(-0x55);
		marshal(msg, m.prop);
			}
		}

		static void marshal(DataOutputStream msg, NodeNameLookup m) throws IOException
		{
		msg.writeByte('Q');
		msg.writeByte('\u0002');
		msg.writeByte('\u0012');
		msg.writeByte('\"');
		msg.writeByte('d');
		marshal(msg, m.nodeNames);
		}

		static void marshal(DataOutputStream msg, NodeValueLookup m) throws IOException
		{
		msg.writeByte('Q');
		msg.writeByte('\u0002');
		msg.writeByte('\u0012');
		msg.writeByte('\u0007');
		msg.writeByte('@');
		marshal(msg, m.nodeValues);
		}

		static void marshal(DataOutputStream msg, InterpolationTableLookup m) throws IOException
		{
			int count = 0;
			if (m.tableNumber != null)
				count += 2;
		writeLength(msg, 0x50, count);
			if (m.tableNumber != null)
			{
				msg.writeByte('\u0012');
				msg.writeByte('!');
				msg.writeByte(-61);
		marshal(msg, m.tableNumber.shortValue());
			}
		}
	}

	static boolean unmarshal_bool(ByteBuffer msg) throws IOException
	{
		final byte v = msg.get();
		if (v == 'p') return false;
		if (v == 'q') return true;
		throw new IOException("invalid bool value in message");
	}

	static short unmarshal_int16(ByteBuffer msg) throws IOException
	{
		final long v = readInt(msg, 0x10);
		if (v < Short.MIN_VALUE || v > Short.MAX_VALUE)
			throw new IOException("int16 value out of range");
		return (short)v;
	}

	static int unmarshal_int32(ByteBuffer msg) throws IOException
	{
		final long v = readInt(msg, 0x10);
		if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE)
			throw new IOException("int32 value out of range");
		return (int)v;
	}

	static long unmarshal_int64(ByteBuffer msg) throws IOException
	{
		return readInt(msg, 0x10);
	}

	static double unmarshal_double(ByteBuffer msg) throws IOException
	{
		final byte tag = msg.get();
		if (tag != '(')
			throw new IOException("expecting tag for double");
		final long v = msg.getLong();
		return Double.longBitsToDouble(v);
	}

	static byte[] unmarshal_binary(ByteBuffer msg) throws IOException
	{
		final int len = readLength(msg, 0x30);
		if (len > msg.remaining())
			throw new IOException("invalid length value for protocol");
		final byte[] r = new byte[len];
		msg.get(r);
		return r;
	}

	static String unmarshal_string(ByteBuffer msg) throws IOException
	{
		final int len = readLength(msg, 0x40);
		if (len > msg.remaining())
			throw new IOException("invalid length value for protocol");
		final byte[] t = new byte[len];
		msg.get(t);
		return charSet.decode(ByteBuffer.wrap(t)).toString();
	}

	static NodeInfo unmarshal_NodeInfo(ByteBuffer msg) throws IOException
	{
		final int count = readLength(msg, 0x50);
		if (count < 0)
			throw new IOException("invalid array size");
		final BitSet s = new BitSet(54);
		NodeInfo r = new NodeInfo();
		// each field takes two entries: the tag and its value
		for (int i = 0; i < count; i += 2)
		{
			final short tag = unmarshal_int16(msg);
			switch (tag)
			{
				case -31500:
				s.set(24);
				r.devnameSet = unmarshal_string(msg);
				break;
				case -30205:
				s.set(49);
				r.softwareId = unmarshal_int32(msg);
				break;
				case -28838:
				s.set(31);
				r.isOpenAccess = unmarshal_bool(msg);
				break;
				case -27876:
				s.set(0);
				r.name = unmarshal_string(msg);
				break;
				case -25120:
				s.set(12);
				r.location = unmarshal_string(msg);
				break;
				case -19531:
				s.set(9);
				r.daqTrunk = unmarshal_int16(msg);
				break;
				case -13086:
				s.set(4);
				r.type = unmarshal_int16(msg);
				break;
				case -12485:
				s.set(43);
				r.areaId = unmarshal_int32(msg);
				break;
				case -12168:
				s.set(21);
				r.bkeeperName = unmarshal_string(msg);
				break;
				case -11455:
				s.set(27);
				r.devnameDownload = unmarshal_string(msg);
				break;
				case -9096:
				s.set(20);
				r.bkeeperUsername = unmarshal_string(msg);
				break;
				case -9045:
				s.set(18);
				r.bkeeperBadgeId = unmarshal_string(msg);
				break;
				case -8458:
				s.set(32);
				r.isConsole = unmarshal_bool(msg);
				break;
				case -7110:
				s.set(14);
				r.keeperCuid = unmarshal_int32(msg);
				break;
				case -5936:
				s.set(15);
				r.keeperUsername = unmarshal_string(msg);
				break;
				case -4498:
				s.set(47);
				r.opsysId = unmarshal_int32(msg);
				break;
				case -1748:
				s.set(11);
				r.description = unmarshal_string(msg);
				break;
				case -212:
				s.set(39);
				r.isGets32Sets32 = unmarshal_bool(msg);
				break;
				case 4131:
				s.set(30);
				r.isFrontEnd = unmarshal_bool(msg);
				break;
				case 4282:
				s.set(48);
				r.software = unmarshal_string(msg);
				break;
				case 4531:
				s.set(1);
				r.trunk = unmarshal_int16(msg);
				break;
				case 5007:
				s.set(8);
				r.ipName = unmarshal_string(msg);
				break;
				case 5461:
				s.set(26);
				r.devnameUptime = unmarshal_string(msg);
				break;
				case 6695:
				s.set(53);
				r.systemId = unmarshal_int32(msg);
				break;
				case 7642:
				s.set(22);
				r.bkeeperEmail = unmarshal_string(msg);
				break;
				case 8236:
				s.set(33);
				r.isCentral = unmarshal_bool(msg);
				break;
				case 8697:
				s.set(45);
				r.hardwareId = unmarshal_int32(msg);
				break;
				case 8771:
				s.set(28);
				r.devnameReboot = unmarshal_string(msg);
				break;
				case 10306:
				s.set(37);
				r.isFtpFe = unmarshal_bool(msg);
				break;
				case 10938:
				s.set(13);
				r.keeperBadgeId = unmarshal_string(msg);
				break;
				case 11755:
				s.set(23);
				r.devnameRead = unmarshal_string(msg);
				break;
				case 11823:
				s.set(38);
				r.isTclkFe = unmarshal_bool(msg);
				break;
				case 12026:
				s.set(17);
				r.keeperEmail = unmarshal_string(msg);
				break;
				case 12402:
				s.set(52);
				r.system = unmarshal_string(msg);
				break;
				case 12978:
				s.set(10);
				r.daqNode = unmarshal_int16(msg);
				break;
				case 13377:
				s.set(34);
				r.isSubordinate = unmarshal_bool(msg);
				break;
				case 16033:
				s.set(7);
				r.altNode = unmarshal_int16(msg);
				break;
				case 17492:
				s.set(50);
				r.status = unmarshal_string(msg);
				break;
				case 18391:
				s.set(29);
				r.devnameVersion = unmarshal_string(msg);
				break;
				case 19137:
				s.set(5);
				r.characteristics = unmarshal_int16(msg);
				break;
				case 19537:
				s.set(44);
				r.hardware = unmarshal_string(msg);
				break;
				case 19755:
				s.set(16);
				r.keeperName = unmarshal_string(msg);
				break;
				case 20034:
				s.set(41);
				r.url = unmarshal_string(msg);
				break;
				case 21353:
				s.set(2);
				r.node = unmarshal_int16(msg);
				break;
				case 25197:
				s.set(3);
				r.trunkNode = unmarshal_int16(msg);
				break;
				case 25586:
				s.set(40);
				r.subsystems = unmarshal_int16(msg);
				break;
				case 25592:
				s.set(6);
				r.altTrunk = unmarshal_int16(msg);
				break;
				case 25671:
				s.set(25);
				r.devnameTod = unmarshal_string(msg);
				break;
				case 26233:
				s.set(35);
				r.isAlternate = unmarshal_bool(msg);
				break;
				case 26491:
				s.set(42);
				r.area = unmarshal_string(msg);
				break;
				case 27298:
				s.set(46);
				r.opsys = unmarshal_string(msg);
				break;
				case 30163:
				s.set(19);
				r.bkeeperCuid = unmarshal_int32(msg);
				break;
				case 31702:
				s.set(36);
				r.isAlarmer = unmarshal_bool(msg);
				break;
				case 32091:
				s.set(51);
				r.statusId = unmarshal_int32(msg);
				break;
				default:
					throw new IOException("unknown field in message");
			}
		}
		if (s.cardinality() != 54)
			throw new IOException("missing required field(s)");
		return r;
	}

	static InterpolationValue unmarshal_InterpolationValue(ByteBuffer msg) throws IOException
	{
		final int count = readLength(msg, 0x50);
		if (count < 0)
			throw new IOException("invalid array size");
		final BitSet s = new BitSet(2);
		InterpolationValue r = new InterpolationValue();
		for (int i = 0; i < count; i += 2)
		{
			final short tag = unmarshal_int16(msg);
			switch (tag)
			{
				case -19911:
				s.set(1);
				r.common = unmarshal_double(msg);
				break;
				case -17830:
				s.set(0);
				r.primary = unmarshal_double(msg);
				break;
				default:
					throw new IOException("unknown field in message");
			}
		}
		if (s.cardinality() != 2)
			throw new IOException("missing required field(s)");
		return r;
	}

	static MultifunctionTransformValue unmarshal_MultifunctionTransformValue(ByteBuffer msg) throws IOException
	{
		final int count = readLength(msg, 0x50);
		if (count < 0)
			throw new IOException("invalid array size");
		final BitSet s = new BitSet(6);
		MultifunctionTransformValue r = new MultifunctionTransformValue();
		for (int i = 0; i < count; i += 2)
		{
			final short tag = unmarshal_int16(msg);
			switch (tag)
			{
				case -14667:
				s.set(5);
				final int len = readLength(msg, 0x50);
				if (len < 0 || len > msg.remaining())
					throw new IOException("invalid array size");
				r.coefficients = new double[len];
				for (int j = 0; j < len; ++j)
				{
				r.coefficients[j] = unmarshal_double(msg);
				}
				break;
				case -4723:
				s.set(3);
				r.commonInitial = unmarshal_double(msg);
				break;
				case 8556:
				s.set(0);
				r.commonTransform = unmarshal_int32(msg);
				break;
				case -25854:
				s.set(1);
				r.primaryInitial = unmarshal_double(msg);
				break;
				case -7876:
				s.set(4);
				r.commonFinal = unmarshal_double(msg);
				break;
				case -30618:
				s.set(2);
				r.primaryFinal = unmarshal_double(msg);
				break;
				default:
					throw new IOException("unknown field in message");
			}
		}
		if (s.cardinality() != 6)
			throw new IOException("missing required field(s)");
		return r;
	}

	static void marshal(ByteBuffer msg, boolean v) throws IOException
	{
		msg.put(v ? (byte)'q' : (byte)'p');
	}

	static void marshal(ByteBuffer msg, short v) throws IOException
	{
		writeInt(msg, 0x10, v);
	}

	static void marshal(ByteBuffer msg, int v) throws IOException
	{
		writeInt(msg, 0x10, v);
	}

	static void marshal(ByteBuffer msg, long v) throws IOException
	{
		writeInt(msg, 0x10, v);
	}

	static void marshal(ByteBuffer msg, double v) throws IOException
	{
		msg.put((byte)'(');
		msg.putLong(Double.doubleToLongBits(v));
	}

	static void marshal(ByteBuffer msg, byte[] v) throws IOException
	{
		writeLength(msg, 0x30, v.length);
		msg.put(v);
	}

	static void marshal(ByteBuffer msg, String v) throws IOException
	{
		final ByteBuffer t = charSet.encode(v);
		writeLength(msg, 0x40, t.remaining());
		msg.put(t);
	}

	static void marshal(ByteBuffer msg, short[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (short t : v)
			marshal(msg, t);
	}

	static void marshal(ByteBuffer msg, double[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (double t : v)
			marshal(msg, t);
	}

	static void marshal(ByteBuffer msg, String[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (String t : v)
			marshal(msg, t);
	}

	static void marshal(ByteBuffer msg, EnumString[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (EnumString t : v)
			marshal(msg, t);
	}

	static void marshal(ByteBuffer msg, DigitalAlarmText[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (DigitalAlarmText t : v)
			marshal(msg, t);
	}

	static void marshal(ByteBuffer msg, EpicsEntry[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (EpicsEntry t : v)
			marshal(msg, t);
	}

	static void marshal(ByteBuffer msg, NodeInfo[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (NodeInfo t : v)
			marshal(msg, t);
	}

	static void marshal(ByteBuffer msg, InterpolationValue[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (InterpolationValue t : v)
			marshal(msg, t);
	}

	static void marshal(ByteBuffer msg, MultifunctionTransformValue[] v) throws IOException
	{
		writeLength(msg, 0x50, v.length);
		for (MultifunctionTransformValue t : v)
			marshal(msg, t);
	}

	static int encodedVariableLength(int len)
	{
		if (len <= 0xFF)
			return 1 + 1;
		if (len <= 0xFFFF)
			return 1 + 2;
		if (len <= 0xFFFFFF)
			return 1 + 3;
		return 1 + 4;
	}

	static boolean equals(Object a, Object b)
	{
		if (a == null && b == null) return true;
		if (a != null) return a.equals(b);
		return false;
	}

	static boolean equals(byte[] a, byte[] b)
	{
		return Arrays.equals(a, b);
	}

	static boolean equals(byte[][] a, byte[][] b)
	{
		if (a == null && b == null) return true;
		if (a == null || b == null) return false;
		if (a.length != b.length) return false;
		for (int i = 0; i < a.length; ++i)
			if (!Arrays.equals(a[i], b[i])) return false;
		return true;
	}

	static boolean equals(Object[] a, Object[] b)
	{
		return Arrays.equals(a, b);
	}

}
