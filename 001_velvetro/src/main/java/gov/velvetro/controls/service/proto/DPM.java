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

public abstract class DPM
 implements Serializable
{
	/**
	 * One byte per char in both directions, so byte length equals char count; marshal and
	 * unmarshal_string must use the same charset.
	 */
	private static final Charset charSet = Charset.forName("ISO-8859-1");

	/**
	 * @return the (base) version of the DPM class interface
	 */
	public static final String version() {
		return "";
	}


	/**
	 * A {@code RawSetting} pairs a {@code ref_id} with raw byte data.
	 *
	 * @see ScaledSetting
	 * @see TextSetting
	 * @see SettingStatus
	 */
	public static class RawSetting
	 implements Serializable
	{
		/**
		 * Changing this makes previously serialized instances fail to deserialize.
		 */
		static final long serialVersionUID = 195186465L;

		/**
		 * Starts with an empty array rather than null so a fresh instance can be marshalled, since
		 * marshal reads data.length.
		 */
		public RawSetting() {
			ref_id = 0L;
			data = new byte[0];
		}

		public long ref_id;
		public byte[] data;

		/**
		 * Compares array contents, not identity; two null data arrays compare equal.
		 */
		public boolean equals(Object o) {
			if ( o instanceof RawSetting ) {
				RawSetting s = (RawSetting)o;
				return ref_id == s.ref_id &&
						Arrays.equals(data, s.data);
			}
			return false;
		}

		/**
		 * Content-based like equals, so equal objects hash alike; Arrays.hashCode gives 0 for a
		 * null array.
		 */
		public int hashCode() {
			return new Long(ref_id).hashCode() +
					Arrays.hashCode(data);
		}

		/**
		 * Prints only the array length, not its contents.
		 */
		public String toString() {
			StringBuilder sb = new StringBuilder("struct RawSetting {\n");
			sb.append("    int64 ref_id = ");
			sb.append(ref_id);
			sb.append(";\n");
			sb.append("    binary data = ");
			if (data != null)
			{
				sb.append("binary[");
				sb.append(data.length);
				sb.append("];\n");
			} else {
				sb.append("null;\n");
			}
			sb.append("}\n");
			return sb.toString();
		}

		/**
		 * Writes this data to the specified {@link OutputStream}. Unlike
		 * {@link DPM#marshal(OutputStream)}, the object is written without headers.
		 *
		 * @param out the stream to write to
		 * @throws IOException if an I/O error occurs while writing to the stream
		 */
		public void marshal(OutputStream out) throws IOException {
			DPM.marshal(new DataOutputStream(out), this);
		}

		/**
		 * Writes this data to the specified {@link ByteBuffer}. If fewer bytes than
		 * required are remaining in the buffer, a {@link java.nio.BufferOverflowException}
		 * will be thrown.
		 *
		 * @param buffer the buffer to write to
		 * @throws java.nio.BufferOverflowException if the buffer contains insufficient space
		 *                                          for this object
		 */
		public void marshal(ByteBuffer buffer) throws IOException {
			DPM.marshal(buffer, this);
		}

	} // RawSetting


	/**
	 * A {@code ScaledSetting} pairs a {@code ref_id} with an array of
	 * double-precision values.
	 *
	 * @see RawSetting
	 * @see TextSetting
	 * @see SettingStatus
	 */
	public static class ScaledSetting
	 implements Serializable
	{
		static final long serialVersionUID = 1330640038L;

		public ScaledSetting() {
			ref_id = 0L;
			data = new double[0];
		}

		public long ref_id;
		public double[] data;

		public boolean equals(Object o) {
			if ( o instanceof ScaledSetting ) {
				ScaledSetting s = (ScaledSetting)o;
				return ref_id == s.ref_id &&
						Arrays.equals(data, s.data);
			}
			return false;
		}

		public int hashCode() {
			return new Long(ref_id).hashCode() +
					Arrays.hashCode(data);
		}

		public String toString() {
			StringBuilder sb = new StringBuilder("struct ScaledSetting {\n");
			sb.append("    int64 ref_id = ");
			sb.append(ref_id);
			sb.append(";\n");
			sb.append("    double data[] = ");
			if (data != null)
			{
				sb.append("double[");
				sb.append(data.length);
				sb.append("];\n");
			} else {
				sb.append("null;\n");
			}
			sb.append("}\n");
			return sb.toString();
		}

		/**
		 * Writes this data to the specified {@link OutputStream}. Unlike
		 * {@link DPM#marshal(OutputStream)}, the object is written without headers.
		 *
		 * @param out the stream to write to
		 * @throws IOException if an I/O error occurs while writing to the stream
		 */
		public void marshal(OutputStream out) throws IOException {
			DPM.marshal(new DataOutputStream(out), this);
		}

		/**
		 * Writes this data to the specified {@link ByteBuffer}. If fewer bytes than
		 * required are remaining in the buffer, a {@link java.nio.BufferOverflowException}
		 * will be thrown.
		 *
		 * @param buffer the buffer to write to
		 * @throws java.nio.BufferOverflowException if the buffer contains insufficient space
		 *                                          for this object
		 */
		public void marshal(ByteBuffer buffer) throws IOException {
			DPM.marshal(buffer, this);
		}

	} // ScaledSetting


	/**
	 * A {@code TextSetting} pairs a {@code ref_id} with an array of
	 * string values.
	 *
	 * @see RawSetting
	 * @see ScaledSetting
	 * @see SettingStatus
	 */
	public static class TextSetting
	 implements Serializable
	{
		static final long serialVersionUID = 609944550L;

		public TextSetting() {
			ref_id = 0L;
			data = new String[0];
		}

		public long ref_id;
		public String[] data;

		public boolean equals(Object o) {
			if ( o instanceof TextSetting ) {
				TextSetting s = (TextSetting)o;
				return ref_id == s.ref_id &&
						Arrays.equals(data, s.data);
			}
			return false;
		}

		public int hashCode() {
			return new Long(ref_id).hashCode() +
					Arrays.hashCode(data);
		}

		public String toString() {
			StringBuilder sb = new StringBuilder("struct TextSetting {\n");
			sb.append("    int64 ref_id = ");
			sb.append(ref_id);
			sb.append(";\n");
			sb.append("    string data[] = ");
			if (data != null)
			{
				sb.append("string[");
				sb.append(data.length);
				sb.append("];\n");
			} else {
				sb.append("null;\n");
			}
			sb.append("}\n");
			return sb.toString();
		}

		/**
		 * Writes this data to the specified {@link OutputStream}. Unlike
		 * {@link DPM#marshal(OutputStream)}, the object is written without headers.
		 *
		 * @param out the stream to write to
		 * @throws IOException if an I/O error occurs while writing to the stream
		 */
		public void marshal(OutputStream out) throws IOException {
			DPM.marshal(new DataOutputStream(out), this);
		}

		/**
		 * Writes this data to the specified {@link ByteBuffer}. If fewer bytes than
		 * required are remaining in the buffer, a {@link java.nio.BufferOverflowException}
		 * will be thrown.
		 *
		 * @param buffer the buffer to write to
		 * @throws java.nio.BufferOverflowException if the buffer contains insufficient space
		 *                                          for this object
		 */
		public void marshal(ByteBuffer buffer) throws IOException {
			DPM.marshal(buffer, this);
		}

	} // TextSetting


	/**
	 * A {@code SettingStatus} pairs a {@code ref_id} with a status code.
	 *
	 * @see RawSetting
	 * @see ScaledSetting
	 * @see TextSetting
	 */
	public static class SettingStatus
	 implements Serializable
	{
		static final long serialVersionUID = 1611357800L;

		public SettingStatus() {
			ref_id = 0L;
			status = 0;
		}

		public long ref_id;
		public short status;

		public boolean equals(Object o) {
			if ( o instanceof SettingStatus ) {
				SettingStatus s = (SettingStatus)o;
				return ref_id == s.ref_id &&
						status == s.status;
			}
			return false;
		}

		public int hashCode() {
			return new Long(ref_id).hashCode() +
					status;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder("struct SettingStatus {\n");
			sb.append("    int64 ref_id = ");
			sb.append(ref_id);
			sb.append(";\n");
			sb.append("    int16 status = ");
			sb.append(status);
			sb.append(";\n");
			sb.append("}\n");
			return sb.toString();
		}

		/**
		 * Writes this data to the specified {@link OutputStream}. Unlike
		 * {@link DPM#marshal(OutputStream)}, the object is written without headers.
		 *
		 * @param out the stream to write to
		 * @throws IOException if an I/O error occurs while writing to the stream
		 */
		public void marshal(OutputStream out) throws IOException {
			DPM.marshal(new DataOutputStream(out), this);
		}

		/**
		 * Writes this data to the specified {@link ByteBuffer}. If fewer bytes than
		 * required are remaining in the buffer, a {@link java.nio.BufferOverflowException}
		 * will be thrown.
		 *
		 * @param buffer the buffer to write to
		 * @throws java.nio.BufferOverflowException if the buffer contains insufficient space
		 *                                          for this object
		 */
		public void marshal(ByteBuffer buffer) throws IOException {
			DPM.marshal(buffer, this);
		}

	} // SettingStatus


	/**
	 * Layout: 81, 4 is a length header under tag 80 with one byte holding the count 4, meaning two
	 * tag/value pairs. Each field tag is an int16 under tag 16 in two bytes: 30, 171 is 30 * 256 +
	 * 171 = 7851 and 127, 56 is 32568, the keys the unmarshal methods switch on. Changing only one
	 * side breaks round trips.
	 */
	static void marshal(DataOutputStream stream, RawSetting value)
	 throws IOException {
		// Write struct header with its element count
		stream.writeByte(81);
		stream.writeByte(4);
		// Write tag for ref_id
		stream.writeByte(18);
		stream.writeByte(30);
		stream.writeByte(171);
		marshal(stream, value.ref_id);
		// Write tag for data
		stream.writeByte(18);
		stream.writeByte(127);
		stream.writeByte(56);
		marshal(stream, value.data);
	}


	static void marshal(DataOutputStream stream, ScaledSetting value)
	 throws IOException {
		// Write struct header with its element count
		stream.writeByte(81);
		stream.writeByte(4);
		// Write tag for ref_id
		stream.writeByte(18);
		stream.writeByte(30);
		stream.writeByte(171);
		marshal(stream, value.ref_id);
		// Write tag for data
		stream.writeByte(18);
		stream.writeByte(127);
		stream.writeByte(56);
		marshal(stream, value.data);
	}


	static void marshal(DataOutputStream stream, TextSetting value)
	 throws IOException {
		// Write struct header with its element count
		stream.writeByte(81);
		stream.writeByte(4);
		// Write tag for ref_id
		stream.writeByte(18);
		stream.writeByte(30);
		stream.writeByte(171);
		marshal(stream, value.ref_id);
		// Write tag for data
		stream.writeByte(18);
		stream.writeByte(127);
		stream.writeByte(56);
		marshal(stream, value.data);
	}


	/**
	 * Same layout, but the second tag 68, 84 is 68 * 256 + 84 = 17492, matching
	 * unmarshal_SettingStatus.
	 */
	static void marshal(DataOutputStream stream, SettingStatus value)
	 throws IOException {
		// Write struct header with its element count
		stream.writeByte(81);
		stream.writeByte(4);
		// Write tag for ref_id
		stream.writeByte(18);
		stream.writeByte(30);
		stream.writeByte(171);
		marshal(stream, value.ref_id);
		// Write tag for status
		stream.writeByte(18);
		stream.writeByte(68);
		stream.writeByte(84);
		marshal(stream, value.status);
	}


	/**
	 * Fields may arrive in any order; each pass consumes one tag and its value, hence the step of
	 * 2. A repeated field overwrites the earlier value, but the other field's bit then stays
	 * clear, so a count of 4 with a duplicate fails. A count of 0 fails the same check, and an
	 * unknown tag aborts.
	 */
	static RawSetting unmarshal_RawSetting(DataInputStream stream) throws IOException {
		final int len = readLength(stream, 80);
		if (len < 0) {
			throw new IOException("invalid array size");
		}
		final BitSet expected = new BitSet(2);
		RawSetting value = new RawSetting();
		for (int i = 0; i < len; i += 2) {
			switch (unmarshal_int16(stream)) {
			case (short)7851:
				expected.set(0);
				value.ref_id = unmarshal_int64(stream);
				break;
			case (short)32568:
				expected.set(1);
				value.data = unmarshal_binary(stream);
				break;
			default:
				throw new IOException("unknown field in message");
			}
		}
		if (expected.cardinality() != 2) {
			throw new IOException("missing required field(s)");
		}
		return value;
	}


	static ScaledSetting unmarshal_ScaledSetting(DataInputStream stream) throws IOException {
		final int len = readLength(stream, 80);
		if (len < 0) {
			throw new IOException("invalid array size");
		}
		final BitSet expected = new BitSet(2);
		ScaledSetting value = new ScaledSetting();
		for (int i = 0; i < len; i += 2) {
			switch (unmarshal_int16(stream)) {
			case (short)7851:
				expected.set(0);
				value.ref_id = unmarshal_int64(stream);
				break;
			case (short)32568: {
				expected.set(1);
				final int lenData = readLength(stream, 80);
				if (lenData < 0) {
					throw new IOException("invalid array size");
				}
				// Starts with at most 1024 slots and doubles only as elements actually arrive, so
				// a huge declared length in a short message fails at end of stream instead of
				// allocating up front. 2L keeps the doubling from overflowing int. For lenData
				// 3000 the array grows 1024, 2048, 3000.
				double[] data = new double[Math.min(lenData, 1024)];
				for (int j = 0; j < lenData; ++j) {
					if (j == data.length) {
						data = Arrays.copyOf(data, (int) Math.min(lenData, 2L * data.length));
					}
					data[j] = unmarshal_double(stream);
				}
				value.data = data;
				break;
			}
			default:
				throw new IOException("unknown field in message");
			}
		}
		if (expected.cardinality() != 2) {
			throw new IOException("missing required field(s)");
		}
		return value;
	}


	static TextSetting unmarshal_TextSetting(DataInputStream stream) throws IOException {
		final int len = readLength(stream, 80);
		if (len < 0) {
			throw new IOException("invalid array size");
		}
		final BitSet expected = new BitSet(2);
		TextSetting value = new TextSetting();
		for (int i = 0; i < len; i += 2) {
			switch (unmarshal_int16(stream)) {
			case (short)7851:
				expected.set(0);
				value.ref_id = unmarshal_int64(stream);
				break;
			case (short)32568: {
				expected.set(1);
				final int lenData = readLength(stream, 80);
				if (lenData < 0) {
					throw new IOException("invalid array size");
				}
				String[] data = new String[Math.min(lenData, 1024)];
				for (int j = 0; j < lenData; ++j) {
					if (j == data.length) {
						data = Arrays.copyOf(data, (int) Math.min(lenData, 2L * data.length));
					}
					data[j] = unmarshal_string(stream);
				}
				value.data = data;
				break;
			}
			default:
				throw new IOException("unknown field in message");
			}
		}
		if (expected.cardinality() != 2) {
			throw new IOException("missing required field(s)");
		}
		return value;
	}


	static SettingStatus unmarshal_SettingStatus(DataInputStream stream) throws IOException {
		final int len = readLength(stream, 80);
		if (len < 0) {
			throw new IOException("invalid array size");
		}
		final BitSet expected = new BitSet(2);
		SettingStatus value = new SettingStatus();
		for (int i = 0; i < len; i += 2) {
			switch (unmarshal_int16(stream)) {
			case (short)7851:
				expected.set(0);
				value.ref_id = unmarshal_int64(stream);
				break;
			case (short)17492:
				expected.set(1);
				value.status = unmarshal_int16(stream);
				break;
			default:
				throw new IOException("unknown field in message");
			}
		}
		if (expected.cardinality() != 2) {
			throw new IOException("missing required field(s)");
		}
		return value;
	}


	/**
	 * Arrays are a tag-80 length header with the element count followed by each element; the same
	 * tag opens struct headers, where the count is fields times two.
	 */
	static void marshal(DataOutputStream stream, long[] arg) throws IOException {
		writeLength(stream, 80, arg.length);
		for (long i : arg) {
			marshal(stream, i);
		}
	}


	static void marshal(DataOutputStream stream, double[] arg) throws IOException {
		writeLength(stream, 80, arg.length);
		for (double i : arg) {
			marshal(stream, i);
		}
	}


	static void marshal(DataOutputStream stream, String[] arg) throws IOException {
		writeLength(stream, 80, arg.length);
		for (String i : arg) {
			marshal(stream, i);
		}
	}


	static void marshal(DataOutputStream stream, RawSetting[] arg) throws IOException {
		writeLength(stream, 80, arg.length);
		for (RawSetting i : arg) {
			marshal(stream, i);
		}
	}


	static void marshal(DataOutputStream stream, ScaledSetting[] arg) throws IOException {
		writeLength(stream, 80, arg.length);
		for (ScaledSetting i : arg) {
			marshal(stream, i);
		}
	}


	static void marshal(DataOutputStream stream, TextSetting[] arg) throws IOException {
		writeLength(stream, 80, arg.length);
		for (TextSetting i : arg) {
			marshal(stream, i);
		}
	}


	static void marshal(DataOutputStream stream, SettingStatus[] arg) throws IOException {
		writeLength(stream, 80, arg.length);
		for (SettingStatus i : arg) {
			marshal(stream, i);
		}
	}


	/**
	 * Subclasses write their body after the header that marshal(OutputStream) has already written.
	 */
	abstract void marshal(DataOutputStream stream) throws IOException;


	/**
	 * Writes the tag's high nibble plus a byte count in the low nibble, then the value in the
	 * fewest big-endian two's-complement bytes that hold it. For example 300 with tag 16 becomes
	 * 18, 1, 44. readInt must accept every width chosen here.
	 */
	static final void writeInt(DataOutputStream stream, int tag, long val)
	 throws IOException {
		if (val >= -128 && val <= 127) {
			stream.writeByte((tag & 240) + 1); // one byte follows
			stream.writeByte((int)val);
		} else if (val >= -32768 && val <= 32767) {
			stream.writeByte((tag & 240) + 2); // two bytes follow
			stream.writeShort((int)val);
		} else if (val >= -8388608 && val <= 8388607) {
			stream.writeByte((tag & 240) + 3); // three bytes follow
			// writeByte keeps only the low 8 bits, so this emits bits 16..23 and writeShort
			// supplies the low 16.
			stream.writeByte((int)(val >> 16));
			stream.writeShort((int)val);
		} else if (val >= -2147483648 && val <= 2147483647) {
			stream.writeByte((tag & 240) + 4); // four bytes follow
			stream.writeInt((int)val);
		} else if (val >= -549755813888L && val <= 549755813887L) {
			stream.writeByte((tag & 240) + 5); // five bytes follow
			stream.writeByte((int)(val >> 32));
			stream.writeInt((int)val);
		} else if (val >= -140737488355328L && val <= 140737488355327L) {
			stream.writeByte((tag & 240) + 6); // six bytes follow
			stream.writeByte((int)(val >> 40));
			stream.writeByte((int)(val >> 32));
			stream.writeInt((int)val);
		} else if (val >= -36028797018963968L && val <= 36028797018963967L) {
			stream.writeByte((tag & 240) + 7); // seven bytes follow
			stream.writeByte((int)(val >> 48));
			stream.writeByte((int)(val >> 40));
			stream.writeByte((int)(val >> 32));
			stream.writeInt((int)val);
		} else {
			stream.writeByte((tag & 240) + 8); // eight bytes follow
			stream.writeLong(val);
		}
	}


	/**
	 * Reads a header byte whose high nibble must match the tag and whose low nibble gives 1 to 8
	 * value bytes, big-endian. Only the first value byte is sign-extended; later ones are masked
	 * to 0..255, so bytes 18, 255, 127 give -1 * 256 + 127 = -129.
	 */
	static final long readInt(DataInputStream stream, int tag)
	 throws IOException {
		final int b = stream.readByte();
		final int n = b & 15;
		if ((b & 240) != (tag & 240) || n <= 0 || n > 8) {
			throw new IOException("invalid integer for protocol");
		}
		long val = stream.readByte();
		for (int i = 1; i < n; ++i) {
			val <<= 8;
			val += stream.readByte() & 255;
		}
		return val;
	}


	/**
	 * Rejects negative values and anything over Integer.MAX_VALUE, so callers receive
	 * 0..2147483647.
	 */
	static final int readLength(DataInputStream stream, int tag)
	 throws IOException {
		final long t = readInt(stream, tag);
		if (t < 0 || t > 2147483647) {
			throw new IOException("invalid length value for protocol");
		}
		return (int) t;
	}


	/**
	 * writeInt would encode a negative length without complaint; this stops it, since readLength
	 * rejects such values.
	 */
	static void writeLength(DataOutputStream stream, int tag, int val)
	 throws IOException {
		if (val < 0) {
			throw new IOException("invalid length value for protocol");
		}
		writeInt(stream, tag, val);
	}


	static void marshal(DataOutputStream stream, boolean val) throws IOException {
		stream.writeByte(val ? 113 : 112);
	}


	static void marshal(DataOutputStream stream, short val) throws IOException {
		writeInt(stream, 16, val);
	}


	static void marshal(DataOutputStream stream, int val) throws IOException {
		writeInt(stream, 16, val);
	}


	static void marshal(DataOutputStream stream, long val) throws IOException {
		writeInt(stream, 16, val);
	}


	/**
	 * Always 9 bytes: tag 40 then the 64 raw bits. doubleToLongBits collapses all NaNs to one
	 * pattern.
	 */
	static void marshal(DataOutputStream stream, double val) throws IOException {
		stream.writeByte(40);
		stream.writeLong(Double.doubleToLongBits(val));
	}


	static void marshal(DataOutputStream stream, byte[] val) throws IOException {
		writeLength(stream, 48, val.length);
		stream.write(val);
	}


	/**
	 * The length written counts encoded bytes, under tag 64. Charset.encode replaces chars outside
	 * ISO-8859-1 with the charset's replacement byte, so such strings do not round trip.
	 */
	static void marshal(DataOutputStream stream, String val) throws IOException {
		final ByteBuffer buf = charSet.encode(val);
		final int len = buf.remaining();
		writeLength(stream, 64, len);
		if (buf.hasArray()) {
			// Writes straight from the backing array starting at arrayOffset plus position,
			// avoiding a copy; the else branch covers buffers without an accessible array.
			stream.write(buf.array(), buf.arrayOffset() + buf.position(), len);
		} else {
			final byte[] array = new byte[len];
			buf.get(array);
			stream.write(array);
		}
	}


	/**
	 * A bool is a single byte, 112 or 113, with no length nibble; any other byte fails.
	 */
	static boolean unmarshal_bool(DataInputStream stream) throws IOException {
		switch (stream.readByte()) { // wants bool
		case 112:
			return false;
		case 113:
			return true;
		default:
			throw new IOException("invalid bool value in message");
		}
	}


	/**
	 * readInt can return up to 8 bytes, so the range is checked before narrowing to short.
	 */
	static short unmarshal_int16(DataInputStream stream) throws IOException { // wants int16
		final long val = readInt(stream, 16);
		if (val < -32768 || val > 32767) {
			throw new IOException("int16 value out of range");
		}
		return (short) val;
	}


	static int unmarshal_int32(DataInputStream stream) throws IOException { // wants int32
		final long val = readInt(stream, 16);
		if (val < -2147483648 || val > 2147483647) {
			throw new IOException("int32 value out of range");
		}
		return (int) val;
	}


	static long unmarshal_int64(DataInputStream stream) throws IOException { // wants int64
		return readInt(stream, 16);
	}


	static double unmarshal_double(DataInputStream stream) throws IOException {
		final int tag = stream.readByte();
		if (tag != 40) {
			throw new IOException("expecting tag for double");
		}
		return Double.longBitsToDouble(stream.readLong());
	}


	static byte[] unmarshal_binary(DataInputStream stream) throws IOException {
		final int len = readLength(stream, 48);
		byte[] val = new byte[0];
		if (len > 0) {
			// A single read may return fewer bytes than available in the message
			try {
				val = readBytes(stream, len);
			} catch (EOFException e) {
				throw new IOException("invalid binary length in message");
			}
		}
		return val;
	}


	/**
	 * Same growth scheme with a 65536-byte start. DataInputStream.read may return fewer bytes than
	 * asked, so it loops until len bytes are in; -1 means the stream ended early. A len of 0
	 * returns an empty array without reading.
	 */
	private static byte[] readBytes(DataInputStream stream, int len) throws IOException {
		byte[] val = new byte[Math.min(len, 65536)];
		int offset = 0;
		while (offset < len) {
			if (offset == val.length) {
				val = Arrays.copyOf(val, (int) Math.min(len, 2L * val.length));
			}
			final int n = stream.read(val, offset, val.length - offset);
			if (n == -1) {
				throw new EOFException();
			}
			offset += n;
		}
		return val;
	}


	/**
	 * Every byte maps to a char in ISO-8859-1, so decoding cannot fail once the bytes are read.
	 */
	static String unmarshal_string(DataInputStream stream) throws IOException {
		final int len = readLength(stream, 64);
		final byte[] val = readBytes(stream, len);
		return charSet.decode(ByteBuffer.wrap(val)).toString();
	}


	/**
	 * Writes this data aggregate to the specified {@link OutputStream}.
	 * The written data is preceded by the protocol header.
	 *
	 * @param out the stream to write to
	 * @throws IOException if an I/O error occurs while writing to the stream
	 */
	public void marshal(OutputStream out) throws IOException {
		DataOutputStream stream = new DataOutputStream(out);
		// Each message begins with the ASCII bytes "SDD" and the byte 2, then the subclass body;
		// the per-struct marshal methods skip this header.
		stream.writeBytes("SDD");
		stream.writeByte(2);
		marshal(stream);
	}


	/**
	 * Writes the same bytes as the stream form. Relative puts advance the position, so an overflow
	 * part-way leaves the earlier bytes in the buffer.
	 */
	static void marshal(ByteBuffer buffer, RawSetting value)
	 throws IOException {
		// Write struct header with its element count
		buffer.put((byte)81);
		buffer.put((byte)4);
		// Write tag for ref_id
		buffer.put((byte)18);
		buffer.put((byte)30);
		buffer.put((byte)171);
		marshal(buffer, value.ref_id);
		// Write tag for data
		buffer.put((byte)18);
		buffer.put((byte)127);
		buffer.put((byte)56);
		marshal(buffer, value.data);
	}


	static void marshal(ByteBuffer buffer, ScaledSetting value)
	 throws IOException {
		// Write struct header with its element count
		buffer.put((byte)81);
		buffer.put((byte)4);
		// Write tag for ref_id
		buffer.put((byte)18);
		buffer.put((byte)30);
		buffer.put((byte)171);
		marshal(buffer, value.ref_id);
		// Write tag for data
		buffer.put((byte)18);
		buffer.put((byte)127);
		buffer.put((byte)56);
		marshal(buffer, value.data);
	}


	static void marshal(ByteBuffer buffer, TextSetting value)
	 throws IOException {
		// Write struct header with its element count
		buffer.put((byte)81);
		buffer.put((byte)4);
		// Write tag for ref_id
		buffer.put((byte)18);
		buffer.put((byte)30);
		buffer.put((byte)171);
		marshal(buffer, value.ref_id);
		// Write tag for data
		buffer.put((byte)18);
		buffer.put((byte)127);
		buffer.put((byte)56);
		marshal(buffer, value.data);
	}


	static void marshal(ByteBuffer buffer, SettingStatus value)
	 throws IOException {
		// Write struct header with its element count
		buffer.put((byte)81);
		buffer.put((byte)4);
		// Write tag for ref_id
		buffer.put((byte)18);
		buffer.put((byte)30);
		buffer.put((byte)171);
		marshal(buffer, value.ref_id);
		// Write tag for status
		buffer.put((byte)18);
		buffer.put((byte)68);
		buffer.put((byte)84);
		marshal(buffer, value.status);
	}


	/**
	 * Mirrors the stream version: fields in any order, both required, unknown tags rejected.
	 */
	static RawSetting unmarshal_RawSetting(ByteBuffer buffer) throws IOException {
		final int len = readLength(buffer, 80);
		if (len < 0) {
			throw new IOException("invalid array size");
		}
		final BitSet expected = new BitSet(2);
		RawSetting value = new RawSetting();
		for (int i = 0; i < len; i += 2) {
			switch (unmarshal_int16(buffer)) {
			case (short)7851:
				expected.set(0);
				value.ref_id = unmarshal_int64(buffer);
				break;
			case (short)32568:
				expected.set(1);
				value.data = unmarshal_binary(buffer);
				break;
			default:
				throw new IOException("unknown field in message");
			}
		}
		if (expected.cardinality() != 2) {
			throw new IOException("missing required field(s)");
		}
		return value;
	}


} // DPM
