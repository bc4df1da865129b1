/*
 * Encodes and decodes SDD version 2 protocol messages, with request and reply types as nested
 * subclasses. Each value opens with a tag byte whose high nibble gives its kind (0x10 integer,
 * 0x30 binary, 0x40 string, 0x50 count) and whose low nibble counts the big-endian bytes after it.
 * A message is the four-byte preamble, then a three-element sequence: protocol id, message code
 * and a struct of ID/value pairs. Decoders check the header, switch on the code and use a BitSet
 * to demand required fields. Stream and ByteBuffer paths are coded separately, so layout changes
 * belong in both.
 */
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
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Root of the serializable DPM message types. Each message can be written to a DataOutputStream or
 * a ByteBuffer, and the two forms must produce the same bytes.
 *
 * Base of the message types in this file. It is Serializable, so each concrete class pins its own
 * serialVersionUID.
 *
 * Root of the message types. Every concrete reply below writes a fixed ten-byte header and then
 * hands its fields to DPM.marshal.
 *
 * The <code>DPM</code> class is an abstract base class to assist with the
 * serialization of DPM protocol messages.  It provides utility functions
 * for protocol message serialization.
 */
public abstract class DPM
 implements Serializable
{
	/**
	 * Shared by every string encode and decode on both paths. ISO-8859-1 maps each char to exactly
	 * one byte, so the length written before a string equals both its byte count and its char
	 * count. Chars above 255 cannot be mapped and are swapped for the encoder's replacement byte,
	 * so such text does not survive a round trip.
	 */
	private static final Charset charSet = Charset.forName("ISO-8859-1");

	/**
	 * @return the (base) version of the DPM class interface
	 */
	public static final String version() {
		// The returned version text is a constant empty string.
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
		 * Fixed id for Java serialization of this class; changing it makes data serialized with
		 * the old value fail to deserialize.
		 */
		static final long serialVersionUID = 195186465L;

		/**
		 * Defaults give ref_id 0 and an empty rather than null array, so a fresh instance can be
		 * marshalled at once: the byte[] writer reads data.length and would throw on null.
		 */
		public RawSetting() {
			ref_id = 0L;
			data = new byte[0];
		}

		public long ref_id;
		public byte[] data;

		/**
		 * Compares ref_id and then the array contents with Arrays.equals, so two settings holding
		 * equal bytes in separate arrays are equal, and two null arrays also compare equal.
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
		 * Sums the ref_id hash and the content hash of data, which keeps it consistent with
		 * equals: equal ids and equal bytes always give the same result, whichever array instances
		 * hold them.
		 */
		public int hashCode() {
			return new Long(ref_id).hashCode() +
					Arrays.hashCode(data);
		}

		/**
		 * Builds a readable sketch of the struct for logs; only the array length is shown, so a
		 * setting holding three bytes prints binary[3] rather than the data itself.
		 */
		public String toString() {
			StringBuilder sb = new StringBuilder("struct RawSetting {\n");
			sb.append("    int64 ref_id = ");
			sb.append(ref_id);
			sb.append(";\n");
			sb.append("    binary data = ");
			// A null array prints as null instead of throwing, so toString is usable even on a
			// half-filled instance.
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
			// The DataOutputStream wrapper adds no buffering, so each byte reaches out as it is
			// written and nothing needs flushing here. The static overload picked by the
			// RawSetting type writes only the struct, without the SDD preamble.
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
			// Delegates to the ByteBuffer overload, which writes from the buffer's current
			// position and leaves the position just past the struct.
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
		/**
		 * Serialization id pinned for this class, separate from the other setting types.
		 */
		static final long serialVersionUID = 1330640038L;

		/**
		 * Starts with an empty double array so marshal can read its length without a null check.
		 */
		public ScaledSetting() {
			ref_id = 0L;
			data = new double[0];
		}

		public long ref_id;
		public double[] data;

		/**
		 * Arrays.equals on doubles compares the way Double.equals does, so NaN elements match each
		 * other while 0.0 and -0.0 do not match.
		 */
		public boolean equals(Object o) {
			if ( o instanceof ScaledSetting ) {
				ScaledSetting s = (ScaledSetting)o;
				return ref_id == s.ref_id &&
						Arrays.equals(data, s.data);
			}
			return false;
		}

		/**
		 * Content hash of the doubles plus the ref_id hash; it stays consistent with equals
		 * because Arrays.hashCode uses the same per-element rule as Arrays.equals.
		 */
		public int hashCode() {
			return new Long(ref_id).hashCode() +
					Arrays.hashCode(data);
		}

		/**
		 * Shows the element count only, e.g. double[4] for four values, not the values themselves.
		 */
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
			// Writes the bare struct through the ScaledSetting overload; no SDD header is added,
			// so the bytes are only meaningful inside a larger message.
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
			// Buffer form of the same write; a buffer without room throws BufferOverflowException
			// partway through the struct, leaving the bytes already put in place.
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
		/**
		 * Serialization id pinned for this class.
		 */
		static final long serialVersionUID = 609944550L;

		/**
		 * Empty, non-null string array by default, which the String[] writer needs because it
		 * reads the array length first.
		 */
		public TextSetting() {
			ref_id = 0L;
			data = new String[0];
		}

		public long ref_id;
		public String[] data;

		/**
		 * Element-wise String.equals through Arrays.equals; null elements are allowed and match
		 * only other nulls at the same index.
		 */
		public boolean equals(Object o) {
			if ( o instanceof TextSetting ) {
				TextSetting s = (TextSetting)o;
				return ref_id == s.ref_id &&
						Arrays.equals(data, s.data);
			}
			return false;
		}

		/**
		 * Arrays.hashCode treats a null element as 0, so the hash is defined even when the array
		 * holds nulls.
		 */
		public int hashCode() {
			return new Long(ref_id).hashCode() +
					Arrays.hashCode(data);
		}

		/**
		 * Reports the number of strings, not their text.
		 */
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
			// Same headerless write as the other settings, here chosen by the TextSetting
			// overload.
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
			// ByteBuffer counterpart of the stream write above; both must produce identical bytes.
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
		/**
		 * Serialization id pinned for this class.
		 */
		static final long serialVersionUID = 1611357800L;

		/**
		 * Both fields default to zero, which encodes as one-byte integers.
		 */
		public SettingStatus() {
			ref_id = 0L;
			status = 0;
		}

		public long ref_id;
		public short status;

		/**
		 * Plain comparison of the two primitive fields.
		 */
		public boolean equals(Object o) {
			if ( o instanceof SettingStatus ) {
				SettingStatus s = (SettingStatus)o;
				return ref_id == s.ref_id &&
						status == s.status;
			}
			return false;
		}

		public int hashCode() {
			// The short is widened and added, so ref_id 5 with status 2 hashes to 5 + 2 = 7,
			// because Long.hashCode(5) is 5.
			return new Long(ref_id).hashCode() +
					status;
		}

		/**
		 * Unlike the array settings, the status value itself is printed.
		 */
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
			// Writes the bare struct through the SettingStatus overload.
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
			// ByteBuffer counterpart of the stream write.
			DPM.marshal(buffer, this);
		}

	} // SettingStatus


	/**
	 * Writes a RawSetting as a struct whose count is 4, meaning two field IDs plus two values,
	 * then each field ID followed by its value. unmarshal_RawSetting expects exactly these two IDs
	 * and throws on any other.
	 */
	static void marshal(DataOutputStream stream, RawSetting value)
	 throws IOException {
		// Write struct header with its element count
		stream.writeByte(81);
		// 81 is the count tag 0x50 with a one-byte width, so this byte is the count itself;
		// writeLength would produce the same two bytes for any count up to 127.
		stream.writeByte(4);
		// Write tag for ref_id
		stream.writeByte(18);
		// 18 is the integer tag 0x10 with width 2, and the next two bytes form 30*256+171 = 7851,
		// the ref_id case in unmarshal_RawSetting.
		stream.writeByte(30);
		stream.writeByte(171);
		// ref_id goes through writeInt, so it takes between two and nine bytes depending on its
		// magnitude.
		marshal(stream, value.ref_id);
		// Write tag for data
		stream.writeByte(18);
		// 127*256+56 = 32568, the data case matched on decode.
		stream.writeByte(127);
		stream.writeByte(56);
		// Resolves to the byte[] overload: a 0x30 length and then the raw bytes, with no per-byte
		// tags.
		marshal(stream, value.data);
	}


	/**
	 * Same two IDs and count as RawSetting; only the encoding of data differs, which the decoder
	 * infers from the enclosing type rather than from the ID.
	 */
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
		// Resolves to the double[] overload: a 0x50 count, then nine bytes per element.
		marshal(stream, value.data);
	}


	/**
	 * Same struct layout as the other settings, carrying a string array as data.
	 */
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
		// Resolves to the String[] overload: a count, then each string as a 0x40 length plus its
		// bytes.
		marshal(stream, value.data);
	}


	/**
	 * Shares the ref_id field with the other settings, but the second field is the status ID
	 * instead of data.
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
		// 68*256+84 = 17492, the status case matched by unmarshal_SettingStatus.
		stream.writeByte(84);
		// A short status needs one or two value bytes; for example -1 becomes 0x11 0xFF and 1000
		// becomes 0x12 0x03 0xE8.
		marshal(stream, value.status);
	}


	/**
	 * Reads the count, then ID/value pairs; the loop steps by 2 because the count includes both
	 * the ID and its value, so a count of 4 reads two fields and an odd count reads one extra
	 * pair.
	 */
	static RawSetting unmarshal_RawSetting(DataInputStream stream) throws IOException {
		final int len = readLength(stream, 80);
		if (len < 0) {
			throw new IOException("invalid array size");
		}
		// One bit per required field: bit 0 for ref_id, bit 1 for data. A repeated ID sets its bit
		// again and its later value wins, so a count of 6 holding ref_id twice and data once still
		// decodes.
		final BitSet expected = new BitSet(2);
		RawSetting value = new RawSetting();
		for (int i = 0; i < len; i += 2) {
			// The ID is a tagged integer that must fit a short; any width readInt accepts is fine,
			// so a writer may use one byte for small IDs.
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
				// An unknown ID stops the decode, because the type and length of its value are
				// unknown and it cannot be skipped.
				throw new IOException("unknown field in message");
			}
		}
		// Checked after the loop, so the fields may arrive in either order but both must appear.
		if (expected.cardinality() != 2) {
			throw new IOException("missing required field(s)");
		}
		return value;
	}


	/**
	 * Same framing as unmarshal_RawSetting; data is a counted array of tagged doubles.
	 */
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
				// At most 1024 slots are allocated up front, so a large declared count costs
				// memory only as elements are actually read from the stream.
				double[] data = new double[Math.min(lenData, 1024)];
				for (int j = 0; j < lenData; ++j) {
					if (j == data.length) {
						// Growth doubles, capped at lenData and computed in long so it cannot
						// overflow int; lenData 3000 grows 1024, then 2048, then 3000.
						data = Arrays.copyOf(data, (int) Math.min(lenData, 2L * data.length));
					}
					// Every element must carry the double tag byte or the whole decode throws.
					data[j] = unmarshal_double(stream);
				}
				// A count of zero yields an empty array, never null.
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


	/**
	 * Same framing again, with a string array as data.
	 */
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
				// Capped first allocation, as in the double case, then grown as strings arrive.
				String[] data = new String[Math.min(lenData, 1024)];
				for (int j = 0; j < lenData; ++j) {
					if (j == data.length) {
						// Doubling capped at lenData; with 1500 strings the array grows once, from
						// 1024 to 1500.
						data = Arrays.copyOf(data, (int) Math.min(lenData, 2L * data.length));
					}
					// Each element is a 0x40 length and its bytes, read through readBytes.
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


	/**
	 * Decodes a SettingStatus; its second ID is the status ID rather than the data ID used by the
	 * other settings.
	 */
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
				// The status value is range-checked to a short by unmarshal_int16.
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
	 * Writes an array as a count, then each element as its own tagged integer, so small values
	 * cost two bytes each; e.g. {1, 300} becomes 0x51 0x02, 0x11 0x01, 0x12 0x01 0x2C.
	 */
	static void marshal(DataOutputStream stream, long[] arg) throws IOException {
		writeLength(stream, 80, arg.length);
		for (long i : arg) {
			marshal(stream, i);
		}
	}


	/**
	 * Count followed by nine bytes per double.
	 */
	static void marshal(DataOutputStream stream, double[] arg) throws IOException {
		writeLength(stream, 80, arg.length);
		for (double i : arg) {
			marshal(stream, i);
		}
	}


	/**
	 * Count followed by each string with its own length; elements must be non-null, since each one
	 * is passed to charSet.encode.
	 */
	static void marshal(DataOutputStream stream, String[] arg) throws IOException {
		writeLength(stream, 80, arg.length);
		for (String i : arg) {
			marshal(stream, i);
		}
	}


	/**
	 * Count followed by each RawSetting struct, each carrying its own count header.
	 */
	static void marshal(DataOutputStream stream, RawSetting[] arg) throws IOException {
		writeLength(stream, 80, arg.length);
		for (RawSetting i : arg) {
			marshal(stream, i);
		}
	}


	/**
	 * Same pattern for ScaledSetting structs.
	 */
	static void marshal(DataOutputStream stream, ScaledSetting[] arg) throws IOException {
		writeLength(stream, 80, arg.length);
		for (ScaledSetting i : arg) {
			marshal(stream, i);
		}
	}


	/**
	 * Same pattern for TextSetting structs.
	 */
	static void marshal(DataOutputStream stream, TextSetting[] arg) throws IOException {
		writeLength(stream, 80, arg.length);
		for (TextSetting i : arg) {
			marshal(stream, i);
		}
	}


	/**
	 * Same pattern for SettingStatus structs.
	 */
	static void marshal(DataOutputStream stream, SettingStatus[] arg) throws IOException {
		writeLength(stream, 80, arg.length);
		for (SettingStatus i : arg) {
			marshal(stream, i);
		}
	}


	/**
	 * Each message type writes its body here: the three-element header, protocol id, message code
	 * and field struct. marshal(OutputStream) calls it after writing the preamble.
	 */
	abstract void marshal(DataOutputStream stream) throws IOException;


	/**
	 * Writes val in the fewest big-endian bytes, from one to eight, that hold it as a signed
	 * number, after a tag byte made of the caller's type nibble plus that width. For example val
	 * 300 with tag 16 gives 0x12 0x01 0x2C, and val -200 gives 0x12 0xFF 0x38.
	 */
	static final void writeInt(DataOutputStream stream, int tag, long val)
	 throws IOException {
		if (val >= -128 && val <= 127) {
			// tag & 240 keeps only the type nibble, so any low bits in tag are ignored and the low
			// nibble is always the width.
			stream.writeByte((tag & 240) + 1); // one byte follows
			stream.writeByte((int)val);
		} else if (val >= -32768 && val <= 32767) {
			// writeShort writes only the low 16 bits, which is exact inside this range.
			stream.writeByte((tag & 240) + 2); // two bytes follow
			stream.writeShort((int)val);
		} else if (val >= -8388608 && val <= 8388607) {
			stream.writeByte((tag & 240) + 3); // three bytes follow
			// For three bytes the top one (bits 16 to 23) goes first, then writeShort supplies the
			// low 16.
			stream.writeByte((int)(val >> 16));
			stream.writeShort((int)val);
		} else if (val >= -2147483648 && val <= 2147483647) {
			stream.writeByte((tag & 240) + 4); // four bytes follow
			// Full int range, four value bytes.
			stream.writeInt((int)val);
		} else if (val >= -549755813888L && val <= 549755813887L) {
			stream.writeByte((tag & 240) + 5); // five bytes follow
			// Five bytes: bits 32 to 39, then the low 32 bits.
			stream.writeByte((int)(val >> 32));
			stream.writeInt((int)val);
		} else if (val >= -140737488355328L && val <= 140737488355327L) {
			stream.writeByte((tag & 240) + 6); // six bytes follow
			// Six bytes: bits 40 to 47 and 32 to 39 as single bytes, then the low 32 bits.
			stream.writeByte((int)(val >> 40));
			stream.writeByte((int)(val >> 32));
			stream.writeInt((int)val);
		} else if (val >= -36028797018963968L && val <= 36028797018963967L) {
			stream.writeByte((tag & 240) + 7); // seven bytes follow
			// Seven bytes: bits 48 to 55, 40 to 47 and 32 to 39, then the low 32.
			stream.writeByte((int)(val >> 48));
			stream.writeByte((int)(val >> 40));
			stream.writeByte((int)(val >> 32));
			stream.writeInt((int)val);
		} else {
			// Anything needing more than 56 bits, such as Long.MIN_VALUE, takes all eight bytes.
			stream.writeByte((tag & 240) + 8); // eight bytes follow
			stream.writeLong(val);
		}
	}


	/**
	 * Inverse of writeInt: checks the type nibble and a width of 1 to 8, then builds the value
	 * most significant byte first.
	 */
	static final long readInt(DataInputStream stream, int tag)
	 throws IOException {
		final int b = stream.readByte();
		final int n = b & 15;
		// A wrong type nibble means the next value is not the expected kind, such as a string
		// where an integer was due, and decoding stops.
		if ((b & 240) != (tag & 240) || n <= 0 || n > 8) {
			throw new IOException("invalid integer for protocol");
		}
		// The first byte is read signed and so carries the sign; bytes 0xE8 0x20 give -24, then
		// -24*256+32 = -6112.
		long val = stream.readByte();
		for (int i = 1; i < n; ++i) {
			val <<= 8;
			// & 255 keeps later bytes unsigned so they do not disturb the upper bits already
			// shifted in.
			val += stream.readByte() & 255;
		}
		return val;
	}


	/**
	 * Lengths are integers under tag 0x30, 0x40 or 0x50 that must fit 0 to Integer.MAX_VALUE;
	 * anything else throws before a caller allocates.
	 */
	static final int readLength(DataInputStream stream, int tag)
	 throws IOException {
		final long t = readInt(stream, tag);
		if (t < 0 || t > 2147483647) {
			throw new IOException("invalid length value for protocol");
		}
		return (int) t;
	}


	static void writeLength(DataOutputStream stream, int tag, int val)
	 throws IOException {
		// Refusing negatives here means the writer never emits a length that readLength would
		// reject.
		if (val < 0) {
			throw new IOException("invalid length value for protocol");
		}
		writeInt(stream, tag, val);
	}


	/**
	 * A boolean is one byte with no separate tag: 113 for true and 112 for false.
	 */
	static void marshal(DataOutputStream stream, boolean val) throws IOException {
		stream.writeByte(val ? 113 : 112);
	}


	static void marshal(DataOutputStream stream, short val) throws IOException {
		// short, int and long share tag 16, so the bytes depend only on the value; a short 5 and a
		// long 5 both encode as 0x11 0x05.
		writeInt(stream, 16, val);
	}


	static void marshal(DataOutputStream stream, int val) throws IOException {
		writeInt(stream, 16, val);
	}


	static void marshal(DataOutputStream stream, long val) throws IOException {
		writeInt(stream, 16, val);
	}


	static void marshal(DataOutputStream stream, double val) throws IOException {
		// Always nine bytes: the tag 40 then the IEEE 754 bits; doubleToLongBits folds every NaN
		// into one canonical pattern.
		stream.writeByte(40);
		stream.writeLong(Double.doubleToLongBits(val));
	}


	static void marshal(DataOutputStream stream, byte[] val) throws IOException {
		// Length under tag 48 (0x30), then the raw bytes; a null array throws at val.length.
		writeLength(stream, 48, val.length);
		stream.write(val);
	}


	static void marshal(DataOutputStream stream, String val) throws IOException {
		// Encoding first lets the written length count bytes rather than chars.
		final ByteBuffer buf = charSet.encode(val);
		final int len = buf.remaining();
		writeLength(stream, 64, len);
		// When the encoder's buffer exposes its backing array, bytes are written straight from
		// arrayOffset plus position without a copy.
		if (buf.hasArray()) {
			stream.write(buf.array(), buf.arrayOffset() + buf.position(), len);
		} else {
			// Otherwise the bytes are copied out of the buffer before writing.
			final byte[] array = new byte[len];
			buf.get(array);
			stream.write(array);
		}
	}


	static boolean unmarshal_bool(DataInputStream stream) throws IOException {
		// Only 112 and 113 are accepted; anything else, including a tagged integer, throws.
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
	 * readInt can return up to 64 bits, so a wider value throws here instead of wrapping into a
	 * wrong short.
	 */
	static short unmarshal_int16(DataInputStream stream) throws IOException { // wants int16
		final long val = readInt(stream, 16);
		if (val < -32768 || val > 32767) {
			throw new IOException("int16 value out of range");
		}
		return (short) val;
	}


	/**
	 * Same guard for the int range.
	 */
	static int unmarshal_int32(DataInputStream stream) throws IOException { // wants int32
		final long val = readInt(stream, 16);
		if (val < -2147483648 || val > 2147483647) {
			throw new IOException("int32 value out of range");
		}
		return (int) val;
	}


	/**
	 * No range check is needed, since readInt never yields more than 64 bits.
	 */
	static long unmarshal_int64(DataInputStream stream) throws IOException { // wants int64
		return readInt(stream, 16);
	}


	static double unmarshal_double(DataInputStream stream) throws IOException {
		// The tag must be exactly 40 (0x28); a double sent as an integer throws.
		final int tag = stream.readByte();
		if (tag != 40) {
			throw new IOException("expecting tag for double");
		}
		return Double.longBitsToDouble(stream.readLong());
	}


	/**
	 * A zero length returns a fresh empty array without reading further.
	 */
	static byte[] unmarshal_binary(DataInputStream stream) throws IOException {
		final int len = readLength(stream, 48);
		byte[] val = new byte[0];
		if (len > 0) {
			// A single read may return fewer bytes than available in the message
			try {
				val = readBytes(stream, len);
			} catch (EOFException e) {
				// An early end of stream inside the declared length is reported as a bad binary
				// length.
				throw new IOException("invalid binary length in message");
			}
		}
		return val;
	}


	/**
	 * Reads exactly len bytes. The buffer starts at no more than 65536 bytes and doubles, capped
	 * at len, only after it fills, so len 200000 grows 65536, 131072, 200000 and a large declared
	 * length costs memory only as bytes arrive.
	 */
	private static byte[] readBytes(DataInputStream stream, int len) throws IOException {
		byte[] val = new byte[Math.min(len, 65536)];
		int offset = 0;
		while (offset < len) {
			if (offset == val.length) {
				val = Arrays.copyOf(val, (int) Math.min(len, 2L * val.length));
			}
			// read may return fewer bytes than asked, so the loop continues until offset reaches
			// len.
			final int n = stream.read(val, offset, val.length - offset);
			if (n == -1) {
				// unmarshal_binary turns this into its own IOException, while unmarshal_string
				// lets the EOFException through to its caller.
				throw new EOFException();
			}
			offset += n;
		}
		return val;
	}


	/**
	 * A zero length is safe: readBytes then allocates an empty array and never enters its loop.
	 */
	static String unmarshal_string(DataInputStream stream) throws IOException {
		final int len = readLength(stream, 64);
		final byte[] val = readBytes(stream, len);
		// ISO-8859-1 maps every byte to one char, so decoding cannot fail on content.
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
		// The wrapper is neither closed nor flushed; it writes straight through to out.
		DataOutputStream stream = new DataOutputStream(out);
		// writeBytes keeps the low byte of each char, giving the three ASCII bytes both
		// dispatchers compare with SDD.
		stream.writeBytes("SDD");
		// Version byte; the decoders reject anything but 2.
		stream.writeByte(2);
		// Virtual call into the subclass, which writes the body.
		marshal(stream);
	}


	/**
	 * Buffer twin of the stream RawSetting writer; if space runs out, put throws
	 * BufferOverflowException and the bytes already written stay in the buffer.
	 */
	static void marshal(ByteBuffer buffer, RawSetting value)
	 throws IOException {
		// Write struct header with its element count
		buffer.put((byte)81);
		buffer.put((byte)4);
		// Write tag for ref_id
		buffer.put((byte)18);
		buffer.put((byte)30);
		// (byte)171 is -85, the same bit pattern other encoders write as (byte)-85.
		buffer.put((byte)171);
		marshal(buffer, value.ref_id);
		// Write tag for data
		buffer.put((byte)18);
		buffer.put((byte)127);
		buffer.put((byte)56);
		marshal(buffer, value.data);
	}


	/**
	 * Buffer twin of the stream ScaledSetting writer.
	 */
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


	/**
	 * Buffer twin of the stream TextSetting writer.
	 */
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


	/**
	 * Buffer twin of the stream SettingStatus writer.
	 */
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
		// Resolves to the short overload, since status is a short.
		marshal(buffer, value.status);
	}


	/**
	 * Same loop as the stream decoder but reading from the buffer's position; running past the
	 * limit throws BufferUnderflowException rather than IOException.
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


    /**
     ** A <code>DPM.Request</code> class is an abstract base class that
     ** represents one of the DPM Request commands.
     **/

    public static abstract class Request
         extends DPM
    {
        /**
         ** Returns the <code>DPM.Request</code> class representing a DPM
         ** protocol request unmarshalled from the specified stream.
         **
         ** @return  the <code>DPM.Request</code> class instance
         **
         ** @throws  IOException  if an I/O error occurs reading from the
         **                       stream or the protocol data is bad in
         **                       some way
         **/

        @SuppressWarnings("fallthrough")
        public static DPM.Request unmarshal(InputStream input)
            throws IOException
        {
            // The wrapper is never closed, so the caller's InputStream stays open for the next
            // message.
            @SuppressWarnings("resource")
            DataInputStream stream = new DataInputStream(input);

            // read the SDD message header
            byte bytes[] = new byte[3];

            // All three preamble bytes must come back from a single read call; a shorter result is
            // treated as a bad format.
            if (stream.read(bytes) != bytes.length) {
                throw new IOException("invalid SDD message format");
            } else if (!(new String(bytes)).equals("SDD")) {
                throw new IOException("invalid SDD message format");
            }

            // readByte is signed, so only the exact byte 2 passes.
            if (stream.readByte() != 2) {
                throw new IOException("invalid SDD version number");
            }

            // we expect a three element sequence:
            //
            //     {<protocol id>, <message code>, <command object>}

            int length = readLength(stream, 0x50);
            // The sequence must hold exactly three elements: protocol id, message code and the
            // command struct.
            if (length != 3) {
                throw new IOException("invalid start of message for the 'DPM' protocol");
            }
            // In Java 0xb13a703a is a negative int, the same value -1321570246 that the ByteBuffer
            // dispatcher checks.
            if (unmarshal_int32(stream) != 0xb13a703a) {
                throw new IOException("unknown protocol");
            }

            // determine the message type
            switch (unmarshal_int16(stream)) {
                // Each case is the code a request class writes after 18 in its header; OpenList
                // writes 8, 28, which is 0x081c.
                case 0x081c:
                    return unmarshal_OpenList(stream);
                // 97 fits one byte, so AddToList writes it as 17, 97; readInt accepts either
                // width.
                case 0x0061:
                    return unmarshal_AddToList(stream);
                // -0x3bad is -15277, matching Authenticate's header bytes -60, 83.
                case -0x3bad:
                    return unmarshal_Authenticate(stream);
                case 0x5362:
                    return unmarshal_EnableSettings(stream);
                case -0x0edf:
                    return unmarshal_RemoveFromList(stream);
                case -0x224b:
                    return unmarshal_StartList(stream);
                case -0x3cf7:
                    return unmarshal_ClearList(stream);
                case 0x53a9:
                    return unmarshal_StopList(stream);
                case -0x3988:
                    return unmarshal_ApplySettings(stream);
                case -0x2026:
                    return unmarshal_ServiceDiscovery(stream);
                default:
                    // An unknown code throws before any command struct is read.
                    throw new IOException("invalid message for 'DPM' protocol");
            }
        }

        /**
         * ServiceDiscovery carries no fields, so it writes a count of 0, which its decoder insists
         * on.
         */
        static void marshal(DataOutputStream stream, ServiceDiscovery message)
            throws IOException
        {
            stream.writeByte(0x51);
            stream.writeByte(0);
        }

        static void marshal(DataOutputStream stream, OpenList message)
            throws IOException
        {
            // location is the only field and it is optional, so the count is 0 or 2.
            int _map_count = 0;

            // check optional fields
            if (message.location != null) {
                _map_count += 2;
            }

            // writeLength rather than a fixed 81 byte, because the count varies with location.
            writeLength(stream, 0x50, _map_count);
            if (message.location != null) {
                stream.writeByte(0x12);
                // The bytes 0x9d, 0xe0 read back as -0x6220 because readInt sign-extends the first
                // one.
                stream.writeByte(0x9d);
                stream.writeByte(0xe0);
                marshal(stream, message.location);
            }
        }

        /**
         * Three required fields make the count 6, written directly as 0x51 then 6.
         */
        static void marshal(DataOutputStream stream, AddToList message)
            throws IOException
        {
            // write all required fields, no values
            stream.writeByte(0x51);
            stream.writeByte(6);

            // encode each field

            // list_id
            stream.writeByte(0x12);
            // 0xe8, 0x20 decode to -0x17e0, the list_id ID shared by every request that has a
            // list_id.
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            marshal(stream, message.list_id);

            // ref_id
            stream.writeByte(0x12);
            stream.writeByte(0x1e);
            // The cast does not matter, since writeByte keeps only the low eight bits.
            stream.writeByte((byte)0xab);
            marshal(stream, message.ref_id);

            // drf_request
            stream.writeByte(0x12);
            stream.writeByte(0x63);
            stream.writeByte(0x24);
            // drf_request goes through charSet.encode, so it must not be null.
            marshal(stream, message.drf_request);
        }

        /**
         * Two required fields, count 4.
         */
        static void marshal(DataOutputStream stream, Authenticate message)
            throws IOException
        {
            // write all required fields, no values
            stream.writeByte(0x51);
            stream.writeByte(4);

            // encode each field

            // list_id
            stream.writeByte(0x12);
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            marshal(stream, message.list_id);

            // token
            stream.writeByte(0x12);
            stream.writeByte(0x8d);
            stream.writeByte(0xa1);
            // token is written as a 0x30 length and raw bytes; it must not be null.
            marshal(stream, message.token);
        }

        /**
         * Three required fields, count 6.
         */
        static void marshal(DataOutputStream stream, EnableSettings message)
            throws IOException
        {
            // write all required fields, no values
            stream.writeByte(0x51);
            stream.writeByte(6);

            // encode each field

            // list_id
            stream.writeByte(0x12);
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            marshal(stream, message.list_id);

            // MIC
            stream.writeByte(0x12);
            stream.writeByte(0x1f);
            stream.writeByte((byte)0xcd);
            // MIC and message are both binary fields, told apart only by their IDs.
            marshal(stream, message.MIC);

            // message
            stream.writeByte(0x12);
            stream.writeByte(0x31);
            stream.writeByte(0x02);
            marshal(stream, message.message);
        }

        /**
         * Two required fields, count 4.
         */
        static void marshal(DataOutputStream stream, RemoveFromList message)
            throws IOException
        {
            // write all required fields, no values
            stream.writeByte(0x51);
            stream.writeByte(4);

            // encode each field

            // list_id
            stream.writeByte(0x12);
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            marshal(stream, message.list_id);

            // ref_id
            stream.writeByte(0x12);
            stream.writeByte(0x1e);
            stream.writeByte((byte)0xab);
            marshal(stream, message.ref_id);
        }

        static void marshal(DataOutputStream stream, StartList message)
            throws IOException
        {
            // list_id is always written, so the count starts at 2 and model adds 2 more.
            int _map_count = 2;

            // check optional fields
            if (message.model != null) {
                _map_count += 2;
            }

            writeLength(stream, 0x50, _map_count);

            // list_id
            stream.writeByte(0x12);
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            // list_id is an int, so writeInt picks its width.
            marshal(stream, message.list_id);

            if (message.model != null) {
                stream.writeByte(0x12);
                stream.writeByte(0x5e);
                stream.writeByte(0x63);
                marshal(stream, message.model);
            }
        }

        /**
         * One required field, count 2.
         */
        static void marshal(DataOutputStream stream, ClearList message)
            throws IOException
        {
            // write all required fields, no values
            stream.writeByte(0x51);
            stream.writeByte(2);

            // encode each field

            // list_id
            stream.writeByte(0x12);
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            marshal(stream, message.list_id);
        }

        /**
         * Same single-field layout as ClearList; only the message code in the header tells them
         * apart.
         */
        static void marshal(DataOutputStream stream, StopList message)
            throws IOException
        {
            // write all required fields, no values
            stream.writeByte(0x51);
            stream.writeByte(2);

            // encode each field

            // list_id
            stream.writeByte(0x12);
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            marshal(stream, message.list_id);
        }

        static void marshal(DataOutputStream stream, ApplySettings message)
            throws IOException
        {
            // user_name and list_id give a base of 4; each non-null array adds 2, so with only
            // scaled_array set the count is 6.
            int _map_count = 4;

            // check optional fields
            if (message.raw_array != null) {
                _map_count += 2;
            }
            if (message.scaled_array != null) {
                _map_count += 2;
            }
            if (message.text_array != null) {
                _map_count += 2;
            }

            writeLength(stream, 0x50, _map_count);

            // user_name
            stream.writeByte(0x12);
            stream.writeByte(0x56);
            stream.writeByte(0x48);
            // user_name must be non-null for charSet.encode.
            marshal(stream, message.user_name);

            // list_id
            stream.writeByte(0x12);
            stream.writeByte(0xe8);
            stream.writeByte(0x20);
            marshal(stream, message.list_id);

            if (message.raw_array != null) {
                stream.writeByte(0x12);
                stream.writeByte(0x03);
                stream.writeByte(0x01);
                // Each RawSetting is a nested struct with its own count header, written through
                // the RawSetting[] overload.
                marshal(stream, message.raw_array);
            }

            if (message.scaled_array != null) {
                stream.writeByte(0x12);
                stream.writeByte(0x63);
                stream.writeByte(0xce);
                marshal(stream, message.scaled_array);
            }

            if (message.text_array != null) {
                stream.writeByte(0x12);
                stream.writeByte(0xce);
                stream.writeByte(0x8f);
                marshal(stream, message.text_array);
            }
        }

        static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream stream)
            throws IOException
        {
            // Any nonzero count throws, since this request carries no fields.
            int length = readLength(stream, 0x50);
            if (length != 0) {
                throw new IOException("invalid message length");
            }

            return new ServiceDiscovery();
        }

        /**
         * location is optional, so there is no BitSet: an empty struct yields an OpenList whose
         * location stays null.
         */
        static OpenList unmarshal_OpenList(DataInputStream stream)
            throws IOException
        {
            int _map_count;

            // get the map length (doesn't have to be any particular value)
            _map_count = readLength(stream, 0x50);
            if (_map_count < 0) {
                throw new IOException("invalid array size");
            }

            // Create the object
            OpenList message = new OpenList();
            // unmarshal all the fields in the message
            for (int _loop = 0; _loop < _map_count; ++_loop) {
                // Each iteration consumes an ID and its value, two count slots, through the loop's
                // own ++ and the ++_loop in the case.
                switch (unmarshal_int16(stream)) {
                    // Field "location" is Optional
                    case -0x6220:
                        message.location = unmarshal_string(stream);
                        // Without this extra step the loop would expect another ID after every
                        // value and overrun the struct.
                        ++_loop;
                        break;
                    default:
                        // unknown field is an error
                        throw new IOException("unknown field in message");
                }
            }
            return message;
        }

        /**
         * Decodes AddToList; all three fields are required and may arrive in any order.
         */
        static AddToList unmarshal_AddToList(DataInputStream stream)
            throws IOException
        {
            int _map_count;

            // get the map length (doesn't have to be any particular value)
            _map_count = readLength(stream, 0x50);
            if (_map_count < 0) {
                throw new IOException("invalid array size");
            }

            // Create the object and track of the required fields
            BitSet _required = new BitSet(3);
            // The BitSet above tracks list_id, ref_id and drf_request as bits 0, 1 and 2.
            AddToList message = new AddToList();
            // unmarshal all the fields in the message
            for (int _loop = 0; _loop < _map_count; ++_loop) {
                switch (unmarshal_int16(stream)) {
                    // Field "list_id" is Required
                    case -0x17e0:
                        _required.set(0);
                        // list_id must fit an int or unmarshal_int32 throws.
                        message.list_id = unmarshal_int32(stream);
                        ++_loop;
                        break;
                    // Field "ref_id" is Required
                    case 0x1eab:
                        _required.set(1);
                        message.ref_id = unmarshal_int64(stream);
                        ++_loop;
                        break;
                    // Field "drf_request" is Required
                    case 0x6324:
                        _required.set(2);
                        // Reads the string through readBytes, which grows its buffer as data
                        // arrives.
                        message.drf_request = unmarshal_string(stream);
                        ++_loop;
                        break;
                    default:
                        // unknown field in message
                        throw new IOException("unknown field in message");
                }
            }
            // Check that all the required fields were present.
            if (_required.cardinality() != 3) {
                // Reached when a field was never sent, even if the count was met by repeats of
                // another field.
                throw new IOException("missing required field(s)");
            }
            return message;
        }

        /**
         * Decodes Authenticate: list_id and token, both required.
         */
        static Authenticate unmarshal_Authenticate(DataInputStream stream)
            throws IOException
        {
            int _map_count;

            // get the map length (doesn't have to be any particular value)
            _map_count = readLength(stream, 0x50);
            if (_map_count < 0) {
                throw new IOException("invalid array size");
            }

            // Create the object and track of the required fields
            BitSet _required = new BitSet(2);
            Authenticate message = new Authenticate();
            // unmarshal all the fields in the message
            for (int _loop = 0; _loop < _map_count; ++_loop) {
                switch (unmarshal_int16(stream)) {
                    // Field "list_id" is Required
                    case -0x17e0:
                        _required.set(0);
                        message.list_id = unmarshal_int32(stream);
                        ++_loop;
                        break;
                    // Field "token" is Required
                    case -0x725f:
                        _required.set(1);
                        // An early end inside token becomes an IOException from unmarshal_binary.
                        message.token = unmarshal_binary(stream);
                        ++_loop;
                        break;
                    default:
                        // unknown field in message
                        throw new IOException("unknown field in message");
                }
            }
            // Check that all the required fields were present.
            if (_required.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }

        /**
         * Decodes EnableSettings: list_id, MIC and message, all required.
         */
        static EnableSettings unmarshal_EnableSettings(DataInputStream stream)
            throws IOException
        {
            int _map_count;

            // get the map length (doesn't have to be any particular value)
            _map_count = readLength(stream, 0x50);
            if (_map_count < 0) {
                throw new IOException("invalid array size");
            }

            // Create the object and track of the required fields
            BitSet _required = new BitSet(3);
            EnableSettings message = new EnableSettings();
            // unmarshal all the fields in the message
            for (int _loop = 0; _loop < _map_count; ++_loop) {
                switch (unmarshal_int16(stream)) {
                    // Field "list_id" is Required
                    case -0x17e0:
                        _required.set(0);
                        message.list_id = unmarshal_int32(stream);
                        ++_loop;
                        break;
                    // Field "MIC" is Required
                    case 0x1fcd:
                        _required.set(1);
                        message.MIC = unmarshal_binary(stream);
                        ++_loop;
                        break;
                    // Field "message" is Required
                    case 0x3102:
                        _required.set(2);
                        // message is binary here, distinct from MIC only by its ID.
                        message.message = unmarshal_binary(stream);
                        ++_loop;
                        break;
                    default:
                        // unknown field in message
                        throw new IOException("unknown field in message");
                }
            }
            // Check that all the required fields were present.
            if (_required.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return message;
        }
    

        /**
         * One handle overload per request type; a decoded Request's deliverTo picks the overload
         * from its own class at compile time, so callers need no instanceof checks.
         */
        public interface Receiver {
            void handle(OpenList request);
            void handle(AddToList request);
            void handle(RemoveFromList request);
            void handle(StartList request);
            void handle(ClearList request);
            void handle(StopList request);
            void handle(Authenticate request);
            void handle(EnableSettings request);
            void handle(ApplySettings request);
            void handle(ServiceDiscovery request);
        }


        /**
         * Each concrete request passes itself to the matching handle overload.
         */
        public abstract void deliverTo(Receiver receiver);


        /**
         * Opens a list on the DPM. location is optional and sent only when not null.
         */
        public static class OpenList extends Request {
            /**
             * Serialization id for this request type.
             */
            static final long serialVersionUID = 656438624L;

            /**
             * null means absent: both OpenList encoders then omit the field and write a count of
             * 0.
             */
            public String location = null;

            @Override
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream stream) throws IOException {
                // The ten bytes are 81, 3 for the three-element sequence, 20 plus four bytes for
                // the protocol id that unmarshal compares, and 18 plus two bytes for the message
                // code.
                stream.writeByte(81);
                stream.writeByte(3);
                stream.writeByte(20);
                stream.writeByte(-79);
                stream.writeByte(58);
                stream.writeByte(112);
                stream.writeByte(58);
                stream.writeByte(18);
                stream.writeByte(8);
                stream.writeByte(28);
                // Resolves to the static Request writer for OpenList, which writes the field
                // struct.
                marshal(stream, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException {
                // Same ten bytes as the stream version; a change to either must be mirrored.
                buf.put((byte)81);
                buf.put((byte)3);
                buf.put((byte)20);
                buf.put((byte)-79);
                buf.put((byte)58);
                buf.put((byte)112);
                buf.put((byte)58);
                buf.put((byte)18);
                buf.put((byte)8);
                buf.put((byte)28);
                // Resolves to the ByteBuffer writer for OpenList.
                marshal(buf, this);
            }

            @Override
            public boolean equals(Object other) {
                if (other instanceof OpenList) {
                    OpenList o = (OpenList)other;
                    // Null-safe: two OpenLists without a location are equal.
                    return DPM.equals(location, o.location);
                }
                return false;
            }

            @Override
            public int hashCode() {
                // An absent location hashes as 0.
                return (location == null ? 0 : location.hashCode());
            }

            @Override
            public String toString() {
                StringBuilder buf = new StringBuilder();
                buf.append("request OpenList {\n");
                buf.append("    optional string location = ");
                // A present location is shown in quotes; an absent one prints null.
                if (location != null) {
                    buf.append('"').append(location).append("\";\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append("}\n");
                return buf.toString();
            }
        }

        /**
         * Adds one DRF request, tagged with ref_id, to the list named by list_id.
         */
        public static class AddToList extends Request {
            /**
             * Serialization id for this request type.
             */
            static final long serialVersionUID = 874998272L;

            public int list_id = 0;
            public long ref_id = 0L;
            /**
             * drf_request starts as an empty string, which encodes as a zero length.
             */
            public String drf_request = "";

            @Override
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream stream) throws IOException {
                // The message code 97 fits one byte, so this header is nine bytes: 17 is the
                // integer tag with width 1, then 97.
                stream.writeByte(81);
                stream.writeByte(3);
                stream.writeByte(20);
                stream.writeByte(-79);
                stream.writeByte(58);
                stream.writeByte(112);
                stream.writeByte(58);
                stream.writeByte(17);
                stream.writeByte(97);
                // Resolves to the static AddToList writer.
                marshal(stream, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)81);
                buf.put((byte)3);
                buf.put((byte)20);
                buf.put((byte)-79);
                buf.put((byte)58);
                buf.put((byte)112);
                buf.put((byte)58);
                buf.put((byte)17);
                buf.put((byte)97);
                // Resolves to the ByteBuffer AddToList writer.
                marshal(buf, this);
            }

            @Override
            public boolean equals(Object other) {
                if (other instanceof AddToList) {
                    AddToList o = (AddToList)other;
                    // Compares all three fields; drf_request through the null-safe DPM.equals.
                    return list_id == o.list_id &&
                            ref_id == o.ref_id &&
                            DPM.equals(drf_request, o.drf_request);
                }
                return false;
            }

            @Override
            public int hashCode() {
                // Sum of the field hashes, with a null drf_request counting as 0.
                return list_id +
                        Long.hashCode(ref_id) +
                        (drf_request == null ? 0 : drf_request.hashCode());
            }

            @Override
            public String toString() {
                StringBuilder buf = new StringBuilder();
                buf.append("request AddToList {\n");
                buf.append("    int32 list_id = ").append(list_id).append(";\n");
                buf.append("    int64 ref_id = ").append(ref_id).append(";\n");
                buf.append("    string drf_request = ");
                if (drf_request != null) {
                    buf.append('"').append(drf_request).append("\";\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append("}\n");
                return buf.toString();
            }
        }

        /**
         * Passes an authentication token for the list named by list_id.
         */
        public static class Authenticate extends Request {
            /**
             * Serialization id for this request type.
             */
            static final long serialVersionUID = 1797262282L;

            public int list_id = 0;
            /**
             * An empty token encodes as a zero-length binary.
             */
            public byte[] token = new byte[0];

            @Override
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream stream) throws IOException {
                stream.writeByte(81);
                stream.writeByte(3);
                stream.writeByte(20);
                stream.writeByte(-79);
                stream.writeByte(58);
                stream.writeByte(112);
                stream.writeByte(58);
                stream.writeByte(18);
                // -60*256+83 = -15277, the Authenticate case in both dispatchers.
                stream.writeByte(-60);
                stream.writeByte(83);
                marshal(stream, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)81);
                buf.put((byte)3);
                buf.put((byte)20);
                buf.put((byte)-79);
                buf.put((byte)58);
                buf.put((byte)112);
                buf.put((byte)58);
                buf.put((byte)18);
                buf.put((byte)-60);
                buf.put((byte)83);
                marshal(buf, this);
            }

            @Override
            public boolean equals(Object other) {
                if (other instanceof Authenticate) {
                    Authenticate o = (Authenticate)other;
                    // token is compared by content, not by reference.
                    return list_id == o.list_id &&
                            Arrays.equals(token, o.token);
                }
                return false;
            }

            @Override
            public int hashCode() {
                return list_id +
                        Arrays.hashCode(token);
            }

            @Override
            public String toString() {
                // The token bytes are not printed, only their count.
                StringBuilder buf = new StringBuilder();
                buf.append("request Authenticate {\n");
                buf.append("    int32 list_id = ").append(list_id).append(";\n");
                buf.append("    binary token = ");
                if (token != null) {
                    buf.append("binary[").append(token.length).append("];\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append("}\n");
                return buf.toString();
            }
        }

        /**
         * Enables settings on a list: message and its integrity code MIC.
         */
        public static class EnableSettings extends Request {
            /**
             * Serialization id for this request type.
             */
            static final long serialVersionUID = 1786669089L;

            public int list_id = 0;
            /**
             * Both binary fields start empty rather than null so they can be marshalled at once.
             */
            public byte[] MIC = new byte[0];
            public byte[] message = new byte[0];

            @Override
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream stream) throws IOException {
                stream.writeByte(81);
                stream.writeByte(3);
                stream.writeByte(20);
                stream.writeByte(-79);
                stream.writeByte(58);
                stream.writeByte(112);
                stream.writeByte(58);
                stream.writeByte(18);
                // 83, 98 form 0x5362, the EnableSettings code.
                stream.writeByte(83);
                stream.writeByte(98);
                marshal(stream, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)81);
                buf.put((byte)3);
                buf.put((byte)20);
                buf.put((byte)-79);
                buf.put((byte)58);
                buf.put((byte)112);
                buf.put((byte)58);
                buf.put((byte)18);
                buf.put((byte)83);
                buf.put((byte)98);
                marshal(buf, this);
            }

            @Override
            public boolean equals(Object other) {
                if (other instanceof EnableSettings) {
                    EnableSettings o = (EnableSettings)other;
                    // Both byte arrays are compared by content.
                    return list_id == o.list_id &&
                            Arrays.equals(MIC, o.MIC) &&
                            Arrays.equals(message, o.message);
                }
                return false;
            }

            @Override
            public int hashCode() {
                return list_id +
                        Arrays.hashCode(MIC) +
                        Arrays.hashCode(message);
            }

            @Override
            public String toString() {
                StringBuilder buf = new StringBuilder();
                buf.append("request EnableSettings {\n");
                buf.append("    int32 list_id = ").append(list_id).append(";\n");
                buf.append("    binary MIC = ");
                // Only lengths are printed for MIC and message.
                if (MIC != null) {
                    buf.append("binary[").append(MIC.length).append("];\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append("    binary message = ");
                if (message != null) {
                    buf.append("binary[").append(message.length).append("];\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append("}\n");
                return buf.toString();
            }
        }

        /**
         * Removes the request tagged with ref_id from the list named by list_id.
         */
        public static class RemoveFromList extends Request {
            /**
             * Serialization id for this request type.
             */
            static final long serialVersionUID = 1081131346L;

            public int list_id = 0;
            public long ref_id = 0L;

            @Override
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream stream) throws IOException {
                stream.writeByte(81);
                stream.writeByte(3);
                stream.writeByte(20);
                stream.writeByte(-79);
                stream.writeByte(58);
                stream.writeByte(112);
                stream.writeByte(58);
                stream.writeByte(18);
                // -15*256+33 = -3807, which is -0x0edf in the stream dispatcher.
                stream.writeByte(-15);
                stream.writeByte(33);
                marshal(stream, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)81);
                buf.put((byte)3);
                buf.put((byte)20);
                buf.put((byte)-79);
                buf.put((byte)58);
                buf.put((byte)112);
                buf.put((byte)58);
                buf.put((byte)18);
                buf.put((byte)-15);
                buf.put((byte)33);
                marshal(buf, this);
            }

            @Override
            public boolean equals(Object other) {
                if (other instanceof RemoveFromList) {
                    RemoveFromList o = (RemoveFromList)other;
                    // Both primitive fields compared directly.
                    return list_id == o.list_id &&
                            ref_id == o.ref_id;
                }
                return false;
            }

            @Override
            public int hashCode() {
                return list_id +
                        Long.hashCode(ref_id);
            }

            @Override
            public String toString() {
                StringBuilder buf = new StringBuilder();
                buf.append("request RemoveFromList {\n");
                buf.append("    int32 list_id = ").append(list_id).append(";\n");
                buf.append("    int64 ref_id = ").append(ref_id).append(";\n");
                buf.append("}\n");
                return buf.toString();
            }
        }

        /**
         * Starts the list named by list_id; model is optional and sent only when not null.
         */
        public static class StartList extends Request {
            /**
             * Serialization id for this request type.
             */
            static final long serialVersionUID = 1582784195L;

            public int list_id = 0;
            /**
             * null means absent; the encoders then write a count of 2 instead of 4.
             */
            public String model = null;

            @Override
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream stream) throws IOException {
                stream.writeByte(81);
                stream.writeByte(3);
                stream.writeByte(20);
                stream.writeByte(-79);
                stream.writeByte(58);
                stream.writeByte(112);
                stream.writeByte(58);
                stream.writeByte(18);
                // -35*256+181 = -8779, the StartList code, written -0x224b in hex.
                stream.writeByte(-35);
                stream.writeByte(-75);
                marshal(stream, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)81);
                buf.put((byte)3);
                buf.put((byte)20);
                buf.put((byte)-79);
                buf.put((byte)58);
                buf.put((byte)112);
                buf.put((byte)58);
                buf.put((byte)18);
                buf.put((byte)-35);
                buf.put((byte)-75);
                marshal(buf, this);
            }

            @Override
            public boolean equals(Object other) {
                if (other instanceof StartList) {
                    StartList o = (StartList)other;
                    // model compared null-safely.
                    return list_id == o.list_id &&
                            DPM.equals(model, o.model);
                }
                return false;
            }

            @Override
            public int hashCode() {
                return list_id +
                        (model == null ? 0 : model.hashCode());
            }

            @Override
            public String toString() {
                StringBuilder buf = new StringBuilder();
                buf.append("request StartList {\n");
                buf.append("    int32 list_id = ").append(list_id).append(";\n");
                buf.append("    optional string model = ");
                if (model != null) {
                    buf.append('"').append(model).append("\";\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append("}\n");
                return buf.toString();
            }
        }

        /**
         * Removes every request from the list named by list_id.
         */
        public static class ClearList extends Request {
            /**
             * Serialization id for this request type.
             */
            static final long serialVersionUID = 595892138L;

            public int list_id = 0;

            @Override
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream stream) throws IOException {
                stream.writeByte(81);
                stream.writeByte(3);
                stream.writeByte(20);
                stream.writeByte(-79);
                stream.writeByte(58);
                stream.writeByte(112);
                stream.writeByte(58);
                stream.writeByte(18);
                // -61*256+9 = -15607, the ClearList code.
                stream.writeByte(-61);
                stream.writeByte(9);
                marshal(stream, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)81);
                buf.put((byte)3);
                buf.put((byte)20);
                buf.put((byte)-79);
                buf.put((byte)58);
                buf.put((byte)112);
                buf.put((byte)58);
                buf.put((byte)18);
                buf.put((byte)-61);
                buf.put((byte)9);
                marshal(buf, this);
            }

            @Override
            public boolean equals(Object other) {
                if (other instanceof ClearList) {
                    ClearList o = (ClearList)other;
                    return list_id == o.list_id;
                }
                return false;
            }

            @Override
            public int hashCode() {
                // list_id alone serves as the hash, matching equals.
                return list_id;
            }

            @Override
            public String toString() {
                StringBuilder buf = new StringBuilder();
                buf.append("request ClearList {\n");
                buf.append("    int32 list_id = ").append(list_id).append(";\n");
                buf.append("}\n");
                return buf.toString();
            }
        }

        /**
         * Stops the list named by list_id.
         */
        public static class StopList extends Request {
            /**
             * Serialization id for this request type.
             */
            static final long serialVersionUID = 103841682L;

            public int list_id = 0;

            @Override
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream stream) throws IOException {
                stream.writeByte(81);
                stream.writeByte(3);
                stream.writeByte(20);
                stream.writeByte(-79);
                stream.writeByte(58);
                stream.writeByte(112);
                stream.writeByte(58);
                stream.writeByte(18);
                // 83*256+169 = 21417, which is 0x53a9.
                stream.writeByte(83);
                stream.writeByte(-87);
                marshal(stream, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)81);
                buf.put((byte)3);
                buf.put((byte)20);
                buf.put((byte)-79);
                buf.put((byte)58);
                buf.put((byte)112);
                buf.put((byte)58);
                buf.put((byte)18);
                buf.put((byte)83);
                buf.put((byte)-87);
                marshal(buf, this);
            }

            @Override
            public boolean equals(Object other) {
                if (other instanceof StopList) {
                    StopList o = (StopList)other;
                    return list_id == o.list_id;
                }
                return false;
            }

            @Override
            public int hashCode() {
                return list_id;
            }

            @Override
            public String toString() {
                StringBuilder buf = new StringBuilder();
                buf.append("request StopList {\n");
                buf.append("    int32 list_id = ").append(list_id).append(";\n");
                buf.append("}\n");
                return buf.toString();
            }
        }

        /**
         * Applies settings to the list named by list_id on behalf of user_name. Each of the three arrays
         * is optional and sent only when not null.
         */
        public static class ApplySettings extends Request {
            /**
             * Serialization id for this request type.
             */
            static final long serialVersionUID = 1609250537L;

            /**
             * user_name is required and starts empty rather than null.
             */
            public String user_name = "";
            public int list_id = 0;
            /**
             * The three arrays are optional; null leaves the field off the wire.
             */
            public RawSetting[] raw_array = null;
            public ScaledSetting[] scaled_array = null;
            public TextSetting[] text_array = null;

            @Override
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream stream) throws IOException {
                stream.writeByte(81);
                stream.writeByte(3);
                stream.writeByte(20);
                stream.writeByte(-79);
                stream.writeByte(58);
                stream.writeByte(112);
                stream.writeByte(58);
                stream.writeByte(18);
                // -58*256+120 = -14728, the ApplySettings code.
                stream.writeByte(-58);
                stream.writeByte(120);
                marshal(stream, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)81);
                buf.put((byte)3);
                buf.put((byte)20);
                buf.put((byte)-79);
                buf.put((byte)58);
                buf.put((byte)112);
                buf.put((byte)58);
                buf.put((byte)18);
                buf.put((byte)-58);
                buf.put((byte)120);
                marshal(buf, this);
            }

            @Override
            public boolean equals(Object other) {
                if (other instanceof ApplySettings) {
                    ApplySettings o = (ApplySettings)other;
                    // Arrays.equals compares elements with each setting's own equals, so equal
                    // contents in different arrays match.
                    return DPM.equals(user_name, o.user_name) &&
                            list_id == o.list_id &&
                            Arrays.equals(raw_array, o.raw_array) &&
                            Arrays.equals(scaled_array, o.scaled_array) &&
                            Arrays.equals(text_array, o.text_array);
                }
                return false;
            }

            @Override
            public int hashCode() {
                // Arrays.hashCode of a null array is 0, so absent arrays add nothing.
                return (user_name == null ? 0 : user_name.hashCode()) +
                        list_id +
                        Arrays.hashCode(raw_array) +
                        Arrays.hashCode(scaled_array) +
                        Arrays.hashCode(text_array);
            }

            @Override
            public String toString() {
                StringBuilder buf = new StringBuilder();
                buf.append("request ApplySettings {\n");
                buf.append("    string user_name = ");
                if (user_name != null) {
                    buf.append('"').append(user_name).append("\";\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append("    int32 list_id = ").append(list_id).append(";\n");
                buf.append("    optional RawSetting raw_array[] = ");
                // Only array lengths are printed.
                if (raw_array != null) {
                    buf.append("RawSetting[").append(raw_array.length).append("];\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append("    optional ScaledSetting scaled_array[] = ");
                if (scaled_array != null) {
                    buf.append("ScaledSetting[").append(scaled_array.length).append("];\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append("    optional TextSetting text_array[] = ");
                if (text_array != null) {
                    buf.append("TextSetting[").append(text_array.length).append("];\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append("}\n");
                return buf.toString();
            }
        }


        public static class ServiceDiscovery extends Request {
            /**
             * Serialization id for this request type.
             */
            static final long serialVersionUID = 1L;

            @Override
            public void deliverTo(Receiver receiver) {
                receiver.handle(this);
            }

            @Override
            void marshal(DataOutputStream stream) throws IOException {
                stream.writeByte(81);
                stream.writeByte(3);
                stream.writeByte(20);
                stream.writeByte(-79);
                stream.writeByte(58);
                stream.writeByte(112);
                stream.writeByte(58);
                stream.writeByte(18);
                // -33*256+218 = -8230, which is -0x2026.
                stream.writeByte(-33);
                stream.writeByte(-38);
                marshal(stream, this);
            }

            @Override
            void _marshal(ByteBuffer buf) throws IOException {
                buf.put((byte)81);
                buf.put((byte)3);
                buf.put((byte)20);
                buf.put((byte)-79);
                buf.put((byte)58);
                buf.put((byte)112);
                buf.put((byte)58);
                buf.put((byte)18);
                buf.put((byte)-33);
                buf.put((byte)-38);
                marshal(buf, this);
            }

            @Override
            public boolean equals(Object other) {
                // Any two ServiceDiscovery requests are equal, since the type has no fields.
                return other instanceof Request.ServiceDiscovery;
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public String toString() {
                StringBuilder buf = new StringBuilder();
                buf.append("request ServiceDiscovery {\n");
                buf.append("}\n");
                return buf.toString();
            }
        }


        static void marshal(ByteBuffer buf, ServiceDiscovery request) throws IOException {
            // Empty struct: the count tag with a value of 0.
            buf.put((byte)81);
            buf.put((byte)0);
        }


        /**
         * Buffer twin of the stream AddToList writer; (byte)-24 and 32 are the same bits as 0xe8
         * and 0x20.
         */
        static void marshal(ByteBuffer buf, AddToList request) throws IOException {
            buf.put((byte)81);
            buf.put((byte)6);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            // Resolves to the int overload of the buffer writer.
            marshal(buf, request.list_id);
            buf.put((byte)18);
            buf.put((byte)30);
            buf.put((byte)-85);
            marshal(buf, request.ref_id);
            buf.put((byte)18);
            buf.put((byte)99);
            buf.put((byte)36);
            marshal(buf, request.drf_request);
        }


        /**
         * Buffer twin of the Authenticate writer; -115, -95 are 0x8d, 0xa1.
         */
        static void marshal(ByteBuffer buf, Authenticate request) throws IOException {
            buf.put((byte)81);
            buf.put((byte)4);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            marshal(buf, request.list_id);
            buf.put((byte)18);
            buf.put((byte)-115);
            buf.put((byte)-95);
            marshal(buf, request.token);
        }


        /**
         * Buffer twin of the EnableSettings writer.
         */
        static void marshal(ByteBuffer buf, EnableSettings request) throws IOException {
            buf.put((byte)81);
            buf.put((byte)6);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            marshal(buf, request.list_id);
            buf.put((byte)18);
            buf.put((byte)31);
            buf.put((byte)-51);
            marshal(buf, request.MIC);
            buf.put((byte)18);
            buf.put((byte)49);
            buf.put((byte)2);
            marshal(buf, request.message);
        }


        /**
         * Buffer twin of the RemoveFromList writer.
         */
        static void marshal(ByteBuffer buf, RemoveFromList request) throws IOException {
            buf.put((byte)81);
            buf.put((byte)4);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            marshal(buf, request.list_id);
            buf.put((byte)18);
            buf.put((byte)30);
            buf.put((byte)-85);
            marshal(buf, request.ref_id);
        }


        static void marshal(ByteBuffer buf, OpenList request) throws IOException {
            // Same optional count rule as the stream writer: 0 or 2.
            int fieldCount = 0;
            if (request.location != null) {
                fieldCount += 2;
            }
            writeLength(buf, 80, fieldCount);
            if (request.location != null) {
                buf.put((byte)18);
                buf.put((byte)-99);
                buf.put((byte)-32);
                marshal(buf, request.location);
            }
        }


        static void marshal(ByteBuffer buf, StartList request) throws IOException {
            // Base count 2 for list_id, plus 2 if model is set.
            int fieldCount = 2;
            if (request.model != null) {
                fieldCount += 2;
            }
            writeLength(buf, 80, fieldCount);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            marshal(buf, request.list_id);
            if (request.model != null) {
                buf.put((byte)18);
                buf.put((byte)94);
                buf.put((byte)99);
                marshal(buf, request.model);
            }
        }


        /**
         * Buffer twin of the ClearList writer.
         */
        static void marshal(ByteBuffer buf, ClearList request) throws IOException {
            buf.put((byte)81);
            buf.put((byte)2);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            marshal(buf, request.list_id);
        }


        /**
         * Buffer twin of the StopList writer.
         */
        static void marshal(ByteBuffer buf, StopList request) throws IOException {
            buf.put((byte)81);
            buf.put((byte)2);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            marshal(buf, request.list_id);
        }


        static void marshal(ByteBuffer buf, ApplySettings request) throws IOException {
            // Base 4 for user_name and list_id, plus 2 per non-null array.
            int fieldCount = 4;
            if (request.raw_array != null) {
                fieldCount += 2;
            }
            if (request.scaled_array != null) {
                fieldCount += 2;
            }
            if (request.text_array != null) {
                fieldCount += 2;
            }
            writeLength(buf, 80, fieldCount);
            buf.put((byte)18);
            buf.put((byte)86);
            buf.put((byte)72);
            // Resolves to the String overload of the buffer writer.
            marshal(buf, request.user_name);
            buf.put((byte)18);
            buf.put((byte)-24);
            buf.put((byte)32);
            marshal(buf, request.list_id);
            if (request.raw_array != null) {
                buf.put((byte)18);
                buf.put((byte)3);
                buf.put((byte)1);
                marshal(buf, request.raw_array);
            }
            if (request.scaled_array != null) {
                buf.put((byte)18);
                buf.put((byte)99);
                buf.put((byte)-50);
                marshal(buf, request.scaled_array);
            }
            if (request.text_array != null) {
                buf.put((byte)18);
                buf.put((byte)-50);
                buf.put((byte)-113);
                marshal(buf, request.text_array);
            }
        }


        // Each field on the wire is a 16-bit field ID followed by its value.
        static RemoveFromList unmarshal_RemoveFromList(DataInputStream stream) throws IOException {
            // Reads the count, then ID/value pairs, stepping by 2.
            int fieldCount = readLength(stream, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(2);
            RemoveFromList request = new RemoveFromList();
            for (int i = 0; i < fieldCount; i += 2) {
                // The short ID is widened to int for the switch.
                int fieldID = unmarshal_int16(stream);
                switch (fieldID) {
                    // -6112 is -0x17e0, the list_id ID.
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(stream);
                        break;
                    // 7851 is 0x1eab, the ref_id ID.
                    case 7851:
                        required.set(1);
                        request.ref_id = unmarshal_int64(stream);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }


        /**
         * Only list_id is required; model stays null when absent.
         */
        static StartList unmarshal_StartList(DataInputStream stream) throws IOException {
            int fieldCount = readLength(stream, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(1);
            StartList request = new StartList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(stream);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(stream);
                        break;
                    // 24163 is 0x5e63, the model ID the writer emits as 94, 99.
                    case 24163:
                        request.model = unmarshal_string(stream);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }


        /**
         * One required field.
         */
        static ClearList unmarshal_ClearList(DataInputStream stream) throws IOException {
            int fieldCount = readLength(stream, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(1);
            ClearList request = new ClearList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(stream);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(stream);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }


        /**
         * Same decoding as ClearList under a different message code.
         */
        static StopList unmarshal_StopList(DataInputStream stream) throws IOException {
            int fieldCount = readLength(stream, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(1);
            StopList request = new StopList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(stream);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(stream);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }


        /**
         * Decodes ApplySettings; user_name and list_id are required, the arrays optional.
         */
        static ApplySettings unmarshal_ApplySettings(DataInputStream stream) throws IOException {
            int fieldCount = readLength(stream, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(2);
            ApplySettings request = new ApplySettings();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(stream);
                switch (fieldID) {
                    // 22088 is 86*256+72, the user_name ID.
                    case 22088:
                        required.set(0);
                        request.user_name = unmarshal_string(stream);
                        break;
                    case -6112:
                        required.set(1);
                        request.list_id = unmarshal_int32(stream);
                        break;
                    case 769: {
                        // Count of RawSetting structs to follow.
                        int arrayLen = readLength(stream, 80);
                        if (arrayLen < 0) {
                            throw new IOException("invalid array size");
                        }
                        // An ArrayList grows as structs are decoded, so a large count is not
                        // allocated up front.
                        ArrayList<RawSetting> items = new ArrayList<RawSetting>();
                        for (int j = 0; j < arrayLen; j++) {
                            items.add(unmarshal_RawSetting(stream));
                        }
                        // An array field absent from the message stays null.
                        request.raw_array = items.toArray(new RawSetting[items.size()]);
                        break;
                    }
                    // 25550 is 99*256+206, the scaled_array ID.
                    case 25550: {
                        int arrayLen = readLength(stream, 80);
                        if (arrayLen < 0) {
                            throw new IOException("invalid array size");
                        }
                        ArrayList<ScaledSetting> items = new ArrayList<ScaledSetting>();
                        for (int j = 0; j < arrayLen; j++) {
                            items.add(unmarshal_ScaledSetting(stream));
                        }
                        request.scaled_array = items.toArray(new ScaledSetting[items.size()]);
                        break;
                    }
                    // -12657 comes from the bytes 0xce, 0x8f after sign extension.
                    case -12657: {
                        int arrayLen = readLength(stream, 80);
                        if (arrayLen < 0) {
                            throw new IOException("invalid array size");
                        }
                        ArrayList<TextSetting> items = new ArrayList<TextSetting>();
                        for (int j = 0; j < arrayLen; j++) {
                            items.add(unmarshal_TextSetting(stream));
                        }
                        request.text_array = items.toArray(new TextSetting[items.size()]);
                        break;
                    }
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }


        /**
         * Any nonzero count throws.
         */
        static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer buf) throws IOException {
            if (readLength(buf, 80) != 0) {
                throw new IOException("invalid message length");
            }
            return new ServiceDiscovery();
        }


        /**
         * Buffer twin of the stream RemoveFromList decoder.
         */
        static RemoveFromList unmarshal_RemoveFromList(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(2);
            RemoveFromList request = new RemoveFromList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    case 7851:
                        required.set(1);
                        request.ref_id = unmarshal_int64(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }


        /**
         * Buffer twin of the StartList decoder; model stays optional.
         */
        static StartList unmarshal_StartList(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(1);
            StartList request = new StartList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    case 24163:
                        request.model = unmarshal_string(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }


        /**
         * Buffer twin of the ClearList decoder.
         */
        static ClearList unmarshal_ClearList(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(1);
            ClearList request = new ClearList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }


        /**
         * Buffer twin of the StopList decoder.
         */
        static StopList unmarshal_StopList(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(1);
            StopList request = new StopList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 1) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }


        /**
         * Buffer twin of the ApplySettings decoder, except that arrays are allocated at their
         * declared size.
         */
        static ApplySettings unmarshal_ApplySettings(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(2);
            ApplySettings request = new ApplySettings();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case 22088:
                        required.set(0);
                        request.user_name = unmarshal_string(buf);
                        break;
                    case -6112:
                        required.set(1);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    case 769: {
                        int arrayLen = readLength(buf, 80);
                        // A count larger than the bytes left cannot be met, since each struct
                        // takes several bytes, so it is rejected before the array is allocated.
                        if (arrayLen < 0 || arrayLen > buf.remaining()) {
                            throw new IOException("invalid array size");
                        }
                        // Sized exactly from the count, so no growth step is needed.
                        request.raw_array = new RawSetting[arrayLen];
                        for (int j = 0; j < arrayLen; j++) {
                            request.raw_array[j] = unmarshal_RawSetting(buf);
                        }
                        break;
                    }
                    case 25550: {
                        int arrayLen = readLength(buf, 80);
                        if (arrayLen < 0 || arrayLen > buf.remaining()) {
                            throw new IOException("invalid array size");
                        }
                        request.scaled_array = new ScaledSetting[arrayLen];
                        for (int j = 0; j < arrayLen; j++) {
                            request.scaled_array[j] = unmarshal_ScaledSetting(buf);
                        }
                        break;
                    }
                    case -12657: {
                        int arrayLen = readLength(buf, 80);
                        if (arrayLen < 0 || arrayLen > buf.remaining()) {
                            throw new IOException("invalid array size");
                        }
                        request.text_array = new TextSetting[arrayLen];
                        for (int j = 0; j < arrayLen; j++) {
                            request.text_array[j] = unmarshal_TextSetting(buf);
                        }
                        break;
                    }
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }


        // Message header: "SDD", version byte, then the protocol ID and the message ID.
        public static Request unmarshal(ByteBuffer buf) throws IOException {
            // Reads from the current position; fewer than three bytes remaining throws
            // BufferUnderflowException.
            byte[] head = new byte[3];
            buf.get(head);
            String preamble = new String(head);
            if (!preamble.equals("SDD")) {
                throw new IOException("invalid SDD message format");
            }
            // get() is signed, so only the exact byte 2 passes.
            int version = buf.get();
            if (version != 2) {
                throw new IOException("invalid SDD version number");
            }
            // Exactly three elements must follow.
            if (readLength(buf, 80) != 3) {
                throw new IOException("invalid start of message for the 'DPM' protocol");
            }
            // Decimal form of the protocol id that the stream dispatcher writes as 0xb13a703a.
            if (unmarshal_int32(buf) != -1321570246) {
                throw new IOException("unknown protocol");
            }
            int messageID = unmarshal_int16(buf);
            // The cases are the stream dispatcher's hex codes in decimal, e.g. 2076 is 0x081c for
            // OpenList.
            switch (messageID) {
                case 2076:
                    return unmarshal_OpenList(buf);
                case 97:
                    return unmarshal_AddToList(buf);
                case -3807:
                    return unmarshal_RemoveFromList(buf);
                case -8779:
                    return unmarshal_StartList(buf);
                case -15607:
                    return unmarshal_ClearList(buf);
                case 21417:
                    return unmarshal_StopList(buf);
                case -15277:
                    return unmarshal_Authenticate(buf);
                case 21346:
                    return unmarshal_EnableSettings(buf);
                case -14728:
                    return unmarshal_ApplySettings(buf);
                case -8230:
                    return unmarshal_ServiceDiscovery(buf);
                default:
                    // Unknown codes throw before any field is read.
                    throw new IOException("invalid message for 'DPM' protocol");
            }
        }


        /**
         * No BitSet: location is optional, so an empty struct is valid.
         */
        static OpenList unmarshal_OpenList(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            OpenList request = new OpenList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    // -25120 is -0x6220, the location ID.
                    case -25120:
                        request.location = unmarshal_string(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            return request;
        }


        /**
         * Buffer twin of the AddToList decoder, all three fields required.
         */
        static AddToList unmarshal_AddToList(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(3);
            AddToList request = new AddToList();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    case 7851:
                        required.set(1);
                        request.ref_id = unmarshal_int64(buf);
                        break;
                    // 25380 is 0x6324, the drf_request ID.
                    case 25380:
                        required.set(2);
                        request.drf_request = unmarshal_string(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }


        /**
         * Buffer twin of the Authenticate decoder.
         */
        static Authenticate unmarshal_Authenticate(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(2);
            Authenticate request = new Authenticate();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    // -29279 is -0x725f, the token ID.
                    case -29279:
                        required.set(1);
                        request.token = unmarshal_binary(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 2) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }


        /**
         * Buffer twin of the EnableSettings decoder.
         */
        static EnableSettings unmarshal_EnableSettings(ByteBuffer buf) throws IOException {
            int fieldCount = readLength(buf, 80);
            if (fieldCount < 0) {
                throw new IOException("invalid array size");
            }
            BitSet required = new BitSet(3);
            EnableSettings request = new EnableSettings();
            for (int i = 0; i < fieldCount; i += 2) {
                int fieldID = unmarshal_int16(buf);
                switch (fieldID) {
                    case -6112:
                        required.set(0);
                        request.list_id = unmarshal_int32(buf);
                        break;
                    // 8141 and 12546 are 0x1fcd and 0x3102, the MIC and message IDs.
                    case 8141:
                        required.set(1);
                        request.MIC = unmarshal_binary(buf);
                        break;
                    case 12546:
                        required.set(2);
                        request.message = unmarshal_binary(buf);
                        break;
                    default:
                        throw new IOException("unknown field in message");
                }
            }
            if (required.cardinality() != 3) {
                throw new IOException("missing required field(s)");
            }
            return request;
        }
}


    /**
     * Buffer twin of the long[] writer; 0x50 is the same tag the stream version writes as 80.
     */
    static void marshal(ByteBuffer buffer, long[] value)
        throws IOException
    {
        writeLength(buffer, 0x50, value.length);
        for (long v : value) {
            marshal(buffer, v);
        }
    }


    /**
     * Count, then nine bytes per double.
     */
    static void marshal(ByteBuffer buffer, double[] value)
        throws IOException
    {
        writeLength(buffer, 0x50, value.length);
        for (double v : value) {
            marshal(buffer, v);
        }
    }


    /**
     * Count, then each string with its own length.
     */
    static void marshal(ByteBuffer buffer, String[] value)
        throws IOException
    {
        writeLength(buffer, 0x50, value.length);
        for (String v : value) {
            marshal(buffer, v);
        }
    }


    /**
     * Count, then each RawSetting struct.
     */
    static void marshal(ByteBuffer buffer, RawSetting[] value)
        throws IOException
    {
        writeLength(buffer, 0x50, value.length);
        for (RawSetting v : value) {
            marshal(buffer, v);
        }
    }


    /**
     * Count, then each ScaledSetting struct.
     */
    static void marshal(ByteBuffer buffer, ScaledSetting[] value)
        throws IOException
    {
        writeLength(buffer, 0x50, value.length);
        for (ScaledSetting v : value) {
            marshal(buffer, v);
        }
    }


    /**
     * Count, then each TextSetting struct.
     */
    static void marshal(ByteBuffer buffer, TextSetting[] value)
        throws IOException
    {
        writeLength(buffer, 0x50, value.length);
        for (TextSetting v : value) {
            marshal(buffer, v);
        }
    }


    /**
     * Count, then each SettingStatus struct.
     */
    static void marshal(ByteBuffer buffer, SettingStatus[] value)
        throws IOException
    {
        writeLength(buffer, 0x50, value.length);
        for (SettingStatus v : value) {
            marshal(buffer, v);
        }
    }


    /**
     * Buffer twin of the ScaledSetting decoder.
     */
    static ScaledSetting unmarshal_ScaledSetting(ByteBuffer buffer)
        throws IOException
    {
        int _map_count = readLength(buffer, 0x50);
        if (_map_count < 0) {
            throw new IOException("invalid array size");
        }

        BitSet _required = new BitSet(2);
        ScaledSetting _o = new ScaledSetting();
        for (int ii = 0; ii < _map_count; ii += 2) {
            switch(unmarshal_int16(buffer)) {
                case 0x1eab:
                    _required.set(0);
                    _o.ref_id = unmarshal_int64(buffer);
                    break;
                // 0x7f38 is 32568, the data ID.
                case 0x7f38:
                    _required.set(1);
                    int _data_count = readLength(buffer, 0x50);
                    // The count is bounded by the remaining bytes before allocation; each double
                    // needs nine bytes, so a short buffer still fails inside the loop with
                    // BufferUnderflowException.
                    if (_data_count < 0 || _data_count > buffer.remaining()) {
                        throw new IOException("invalid array size");
                    }
                    _o.data = new double[_data_count];
                    for (int jj = 0; jj < _data_count; ++jj) {
                        _o.data[jj] = unmarshal_double(buffer);
                    }
                    break;
                default:
                    throw new IOException("unknown field in message");
            }
        }
        if (_required.cardinality() != 2) {
            throw new IOException("missing required field(s)");
        }
        return _o;
    }


    /**
     * Buffer twin of the TextSetting decoder.
     */
    static TextSetting unmarshal_TextSetting(ByteBuffer buffer)
        throws IOException
    {
        int _map_count = readLength(buffer, 0x50);
        if (_map_count < 0) {
            throw new IOException("invalid array size");
        }

        BitSet _required = new BitSet(2);
        TextSetting _o = new TextSetting();
        for (int ii = 0; ii < _map_count; ii += 2) {
            switch(unmarshal_int16(buffer)) {
                case 0x1eab:
                    _required.set(0);
                    _o.ref_id = unmarshal_int64(buffer);
                    break;
                case 0x7f38:
                    _required.set(1);
                    int _data_count = readLength(buffer, 0x50);
                    // Bounded by the remaining bytes before the array is allocated.
                    if (_data_count < 0 || _data_count > buffer.remaining()) {
                        throw new IOException("invalid array size");
                    }
                    _o.data = new String[_data_count];
                    for (int jj = 0; jj < _data_count; ++jj) {
                        _o.data[jj] = unmarshal_string(buffer);
                    }
                    break;
                default:
                    throw new IOException("unknown field in message");
            }
        }
        if (_required.cardinality() != 2) {
            throw new IOException("missing required field(s)");
        }
        return _o;
    }


    /**
     * Buffer twin of the SettingStatus decoder.
     */
    static SettingStatus unmarshal_SettingStatus(ByteBuffer buffer)
        throws IOException
    {
        int _map_count = readLength(buffer, 0x50);
        if (_map_count < 0) {
            throw new IOException("invalid array size");
        }

        BitSet _required = new BitSet(2);
        SettingStatus _o = new SettingStatus();
        for (int ii = 0; ii < _map_count; ii += 2) {
            switch(unmarshal_int16(buffer)) {
                case 0x1eab:
                    _required.set(0);
                    _o.ref_id = unmarshal_int64(buffer);
                    break;
                // 0x4454 is 17492, the status ID.
                case 0x4454:
                    _required.set(1);
                    _o.status = unmarshal_int16(buffer);
                    break;
                default:
                    throw new IOException("unknown field in message");
            }
        }
        if (_required.cardinality() != 2) {
            throw new IOException("missing required field(s)");
        }
        return _o;
    }


    /**
     * Same ranges and bytes as the stream writeInt; | and + agree here because mask & 0xf0 has a
     * zero low nibble.
     */
    static final void writeInt(ByteBuffer out, int mask, long value)
        throws IOException
    {
        if (value >= -0x80L && value <= 0x7fL) {
            // encode a single byte integer value
            out.put((byte)((mask & 0xf0) | 0x01));
            out.put((byte)value);
        } else if (value >= -0x8000L && value <= 0x7fffL) {
            // encode a 16-bit integer value
            out.put((byte)((mask & 0xf0) | 0x02));
            // putShort follows the buffer's byte order, so the buffer must be big-endian, the
            // ByteBuffer default, for these bytes to match the stream path.
            out.putShort((short)value);
        } else if (value >= -0x800000L && value <= 0x7fffffL) {
            // encode a 24-bit integer value
            out.put((byte)((mask & 0xf0) | 0x03));
            // Three-byte form: bits 16 to 23, then the low 16.
            out.put((byte)(value >> 16));
            out.putShort((short)value);
        } else if (value >= -0x80000000L && value <= 0x7fffffffL) {
            // encode a 32-bit integer value
            out.put((byte)((mask & 0xf0) | 0x04));
            out.putInt((int)value);
        } else if (value >= -0x8000000000L && value <= 0x7fffffffffL) {
            // encode a 40-bit integer value
            out.put((byte)((mask & 0xf0) | 0x05));
            // Five-byte form: bits 32 to 39, then the low 32.
            out.put((byte)(value >> 32));
            out.putInt((int)value);
        } else if (value >= -0x800000000000L && value <= 0x7fffffffffffL) {
            // encode a 48-bit integer value
            out.put((byte)((mask & 0xf0) | 0x06));
            // Six-byte form: bits 40 to 47, then 32 to 39, then the low 32.
            out.put((byte)(value >> 40));
            out.put((byte)(value >> 32));
            out.putInt((int)value);
        } else if (value >= -0x80000000000000L && value <= 0x7fffffffffffffL) {
            // encode a 56-bit integer value
            out.put((byte)((mask & 0xf0) | 0x07));
            // Seven-byte form: bits 48 to 55, 40 to 47 and 32 to 39, then the low 32.
            out.put((byte)(value >> 48));
            out.put((byte)(value >> 40));
            out.put((byte)(value >> 32));
            out.putInt((int)value);
        } else {
            // encode the full 64-bit integer value
            out.put((byte)((mask & 0xf0) | 0x08));
            // putLong likewise depends on big-endian order.
            out.putLong(value);
        }
    }


    /**
     * Same decoding as the stream readInt; BufferUnderflowException if the value runs past the
     * limit.
     */
    static final long readInt(ByteBuffer in, int mask)
        throws IOException
    {
        int   typecode = in.get(),
              tagmask  = typecode & 0xf,
              shift;

        // Rejects a wrong type nibble or a width outside 1 to 8.
        if ((typecode & 0xf0) != (mask & 0xf0) ||
            tagmask  <= 0 || tagmask > 8) {
            throw new IOException("invalid integer tag for protocol");
        }

        // The signed first byte supplies the sign.
        long value = in.get();

        for (shift = 1; shift < tagmask; ++shift) {
            // Later bytes are masked unsigned; bytes FF 00 01 give -1, then -256, then -65535.
            value = (value << 8) + (in.get() & 0xff);
        }

        return value;
    }


    static final int readLength(ByteBuffer in, int mask)
        throws IOException
    {
        long value = readInt(in, mask);
        // Same bound as the stream readLength.
        if (value < 0 || value > Integer.MAX_VALUE) {
            throw new IOException("invalid length value for protocol");
        }

        return (int)value;
    }


    static void writeLength(ByteBuffer out, int mask, int length)
        throws IOException
    {
        // Same refusal of negatives as the stream writer.
        if (length < 0) {
            throw new IOException("invalid length value for protocol");
        }

        writeInt(out, mask, length);
    }


    /**
     * A separate name is needed because marshal(ByteBuffer) already exists here with the same
     * parameter and a different return type; marshal(ByteBuffer) calls this after the preamble.
     */
    abstract void _marshal(ByteBuffer buffer) throws IOException;


    static void marshal(ByteBuffer buffer, boolean value)
        throws IOException
    {
        // 'q' is 113 and 'p' is 112, the same bytes the stream writer uses.
        buffer.put((byte)(value ? 'q' : 'p'));
    }


    static void marshal(ByteBuffer buffer, short value)
        throws IOException
    {
        // short, int and long share tag 0x10, as on the stream path.
        writeInt(buffer, 0x10, value);
    }


    static void marshal(ByteBuffer buffer, int value)
        throws IOException
    {
        writeInt(buffer, 0x10, value);
    }


    static void marshal(ByteBuffer buffer, long value)
        throws IOException
    {
        writeInt(buffer, 0x10, value);
    }


    static void marshal(ByteBuffer buffer, double value)
        throws IOException
    {
        // Tag 0x28 (40), then the bits; putLong depends on big-endian order.
        buffer.put((byte)0x28);
        buffer.putLong(Double.doubleToLongBits(value));
    }


    static void marshal(ByteBuffer buffer, byte[] value)
        throws IOException
    {
        // Length under 0x30, then the bytes.
        writeLength(buffer, 0x30, value.length);
        buffer.put(value);
    }


    static void marshal(ByteBuffer buffer, String value)
        throws IOException
    {
        // The length comes from bytes.remaining() before put drains bytes; reversing the order
        // would write a length of 0.
        ByteBuffer bytes = charSet.encode(value);

        writeLength(buffer, 0x40, bytes.remaining());
        buffer.put(bytes);
    }


    /**
     * Returns the same buffer, positioned just past the message.
     */
    public ByteBuffer marshal(ByteBuffer buffer)
        throws IOException
    {
        // store the SDD v2 message header
        buffer.put((byte)0x53);
        buffer.put((byte)0x44);
        buffer.put((byte)0x44);
        buffer.put((byte)0x02);

        // store the command object
        _marshal(buffer);

        return buffer;
    }


    static boolean unmarshal_bool(ByteBuffer buffer)
        throws IOException
    {
        // One byte: 'p' false, 'q' true, anything else throws.
        byte value = buffer.get();

        if (value == (byte)'p') {
            return false;
        } else if (value == (byte)'q') {
            return true;
        }

        throw new IOException("invalid bool value in message");
    }


    static short unmarshal_int16(ByteBuffer buffer)
        throws IOException
    {
        // Values outside short range throw instead of wrapping.
        long value = readInt(buffer, 0x10);
        if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
            throw new IOException("int16 value out of range");
        }

        return (short)value;
    }


    static int unmarshal_int32(ByteBuffer buffer)
        throws IOException
    {
        // Values outside int range throw.
        long value = readInt(buffer, 0x10);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IOException("int32 value out of range");
        }

        return (int)value;
    }


    static long unmarshal_int64(ByteBuffer buffer)
        throws IOException
    {
        // No range check is needed for 64 bits.
        return readInt(buffer, 0x10);
    }


    static double unmarshal_double(ByteBuffer buffer)
        throws IOException
    {
        // Only the exact tag 0x28 is accepted.
        byte code = buffer.get();

        if (code != (byte)0x28) {
            throw new IOException("expecting tag for double");
        }

        return Double.longBitsToDouble(buffer.getLong());
    }


    static byte[] unmarshal_binary(ByteBuffer buffer)
        throws IOException
    {
        // The length is checked against the remaining bytes before allocation, so an overlong
        // value throws IOException rather than BufferUnderflowException.
        int length = readLength(buffer, 0x30);
        if (length > buffer.remaining()) {
            throw new IOException("invalid binary length");
        }

        byte[] bytes = new byte[length];

        buffer.get(bytes);

        return bytes;
    }


    static String unmarshal_string(ByteBuffer buffer)
        throws IOException
    {
        // Same pre-check as for binary.
        int length = readLength(buffer, 0x40);
        if (length > buffer.remaining()) {
            throw new IOException("invalid string length");
        }

        byte[] bytes = new byte[length];
        buffer.get(bytes);

        // One char per byte under ISO-8859-1.
        return charSet.decode(ByteBuffer.wrap(bytes))
                      .toString();
    }


    static int encodedVariableLength(int length)
    {
        // Returns 2 up to 255, 3 up to 65535, 4 up to 0xffffff and 5 above; 300 gives 3, and zero
        // or negative values give 2.
        return length > 0xff ? length > 0xffff ? length > 0xffffff ? 5 : 4
                             :                       3
                             :                       2;
    }


    static boolean equals(Object object1, Object object2)
    {
        // Null-safe: two nulls are equal, one null is not.
        if (object1 == null && object2 == null) {
            return true;
        }

        // Otherwise defers to object1's own equals.
        return object1 != null ? object1.equals(object2) : false;
    }


    static boolean equals(byte[] array1, byte[] array2)
    {
        // Content comparison of two byte arrays, null-safe.
        return Arrays.equals(array1, array2);
    }


    /**
     * Shallow: elements are compared with their own equals, not recursively.
     */
    static boolean equals(Object[] array1, Object[] array2)
    {
        return Arrays.equals(array1, array2);
    }


    static boolean equals(byte[][] array1, byte[][] array2)
    {
        // Deep comparison for arrays of byte arrays, which Object[] equality would compare row by
        // row by reference.
        if (array1 == null && array2 == null) {
            return true;
        } else if (array1 == null || array2 == null) {
            return false;
        } else if (array1.length != array2.length) {
            return false;
        }

        for (int ii = 0; ii < array1.length; ++ii) {
            // Each row is compared by content; the first mismatch ends the scan.
            if (!Arrays.equals(array1[ii], array2[ii])) {
                return false;
            }
        }

        return true;
    }

	/**
	 * Encoders and decoders for reply bodies. Each field is written as the byte 18, a two-byte
	 * big-endian tag and then the value. The header count is twice the number of fields, because
	 * the tag and the value each count as one element.
	 *
	 * Replies carry public mutable fields and are dispatched through Receiver. marshal and
	 * _marshal stay package-private, so only code in this package can encode one.
	 *
	 * Base of all reply messages. Each subclass implements deliverTo as receiver.handle(this), so
	 * the compiler picks the Receiver.handle overload from that subclass's own type.
	 */
	public static abstract class Reply extends DPM {
		/* package */ static void marshal(DataOutputStream _out, ServiceDiscovery _sd) throws IOException {
			// 'Q' is 81, the count tag with a one-byte width, followed by 4 for two fields.
			_out.writeByte('Q');
			_out.writeByte(4);
			_out.writeByte(18);
			_out.writeByte(30);
			// 30*256+179 = 7859, the load ID, close to but not the same as ref_id's 7851.
			_out.writeByte(179);
			// load is a short, so it takes one or two value bytes.
			marshal(_out, _sd.load);
			_out.writeByte(18);
			_out.writeByte(17);
			// 17*256+175 = 4527, the serviceLocation ID.
			_out.writeByte(175);
			marshal(_out, _sd.serviceLocation);
		}

		/* package */ static void marshal(DataOutputStream _out, OpenList _an) throws IOException {
			_out.writeByte('Q');
			// A single required field, so the count is 2.
			_out.writeByte(2);
			_out.writeByte(18);
			_out.writeByte(232);
			_out.writeByte(32);
			marshal(_out, _an.list_id);
		}

		/* package */ static void marshal(DataOutputStream _out, Authenticate _sd) throws IOException {
			// Both fields are optional, so the count is 0, 2 or 4.
			int _length = 0;
			if (_sd.serviceName != null)
				_length += 2;
			if (_sd.token != null)
				_length += 2;
			writeLength(_out,80,_length);
			if (_sd.serviceName != null) {
				_out.writeByte(18);
				// 99*256+56 = 25400, the serviceName ID.
				_out.writeByte(99);
				_out.writeByte(56);
				marshal(_out, _sd.serviceName);
			}
			if (_sd.token != null) {
				_out.writeByte(18);
				// The token ID matches the one used in the Authenticate request.
				_out.writeByte(141);
				_out.writeByte(161);
				marshal(_out, _sd.token);
			}
		}

		/* package */ static void marshal(DataOutputStream _out, AddToList _an) throws IOException {
			_out.writeByte('Q');
			// Three fields, count 6; status uses the same ID as in SettingStatus.
			_out.writeByte(6);
			_out.writeByte(18);
			_out.writeByte(232);
			_out.writeByte(32);
			marshal(_out, _an.list_id);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
		}

		/* package */ static void marshal(DataOutputStream _out, RemoveFromList _an) throws IOException {
			_out.writeByte('Q');
			// Same layout as the AddToList reply; only the header code tells them apart.
			_out.writeByte(6);
			_out.writeByte(18);
			_out.writeByte(232);
			_out.writeByte(32);
			marshal(_out, _an.list_id);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
		}

		/* package */ static void marshal(DataOutputStream _out, StartList _an) throws IOException {
			_out.writeByte('Q');
			// Two fields: list_id and status.
			_out.writeByte(4);
			_out.writeByte(18);
			_out.writeByte(232);
			_out.writeByte(32);
			marshal(_out, _an.list_id);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
		}

		/* package */ static void marshal(DataOutputStream _out, ListStatus _an) throws IOException {
			_out.writeByte('Q');
			// Same two fields as the StartList reply.
			_out.writeByte(4);
			_out.writeByte(18);
			_out.writeByte(232);
			_out.writeByte(32);
			marshal(_out, _an.list_id);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
		}

		/* package */ static void marshal(DataOutputStream _out, Status _an) throws IOException {
			_out.writeByte('Q');
			// Four fields, count 8.
			_out.writeByte(8);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			// 213 and 91 read back as -43*256+91 = -10917, the timestamp ID.
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			// 7*256+64 = 1856, the cycle ID.
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
		}

		/* package */ static void marshal(DataOutputStream _out, DeviceInfo _sd) throws IOException {
			// Four required fields give 8; units and format_hint each add 2 when set.
			int _length = 8;
			if (_sd.units != null)
				_length += 2;
			if (_sd.format_hint != null)
				_length += 2;
			writeLength(_out,80,_length);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _sd.ref_id);
			_out.writeByte(18);
			// 130 and 221 read back as -32035, the ID for di.
			_out.writeByte(130);
			_out.writeByte(221);
			marshal(_out, _sd.di);
			_out.writeByte(18);
			// Name ID, -27876 after sign extension.
			_out.writeByte(147);
			_out.writeByte(28);
			marshal(_out, _sd.name);
			_out.writeByte(18);
			// Description ID, -1748 after sign extension.
			_out.writeByte(249);
			_out.writeByte(44);
			marshal(_out, _sd.description);
			if (_sd.units != null) {
				_out.writeByte(18);
				// 61*256+251 = 15867, the units ID.
				_out.writeByte(61);
				_out.writeByte(251);
				marshal(_out, _sd.units);
			}
			if (_sd.format_hint != null) {
				_out.writeByte(18);
				// 126*256+194 = 32450, the format_hint ID.
				_out.writeByte(126);
				_out.writeByte(194);
				// Unboxed only after the null check above.
				marshal(_out, _sd.format_hint.shortValue());
			}
		}

		/* package */ static void marshal(DataOutputStream _out, Scalar _an) throws IOException {
			_out.writeByte('Q');
			// Five fields, count 10.
			_out.writeByte(10);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
			_out.writeByte(18);
			_out.writeByte(127);
			_out.writeByte(56);
			// Scalar's data is one double, nine bytes.
			marshal(_out, _an.data);
		}

		/* package */ static void marshal(DataOutputStream _out, ScalarArray _an) throws IOException {
			_out.writeByte('Q');
			// Same IDs as Scalar; only the message code says data is an array.
			_out.writeByte(10);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
			_out.writeByte(18);
			_out.writeByte(127);
			_out.writeByte(56);
			// Resolves to the double[] overload.
			marshal(_out, _an.data);
		}

		/* package */ static void marshal(DataOutputStream _out, Raw _an) throws IOException {
			_out.writeByte('Q');
			_out.writeByte(10);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
			_out.writeByte(18);
			_out.writeByte(127);
			_out.writeByte(56);
			// Raw's data is binary.
			marshal(_out, _an.data);
		}

		/* package */ static void marshal(DataOutputStream _out, Text _an) throws IOException {
			_out.writeByte('Q');
			_out.writeByte(10);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
			_out.writeByte(18);
			_out.writeByte(127);
			_out.writeByte(56);
			// Text's data is a single string.
			marshal(_out, _an.data);
		}

		/* package */ static void marshal(DataOutputStream _out, TextArray _an) throws IOException {
			_out.writeByte('Q');
			_out.writeByte(10);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
			_out.writeByte(18);
			_out.writeByte(127);
			_out.writeByte(56);
			// TextArray's data is a string array.
			marshal(_out, _an.data);
		}

		/* package */ static void marshal(DataOutputStream _out, AnalogAlarm _an) throws IOException {
			_out.writeByte('Q');
			// Eleven fields, count 22.
			_out.writeByte(22);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			// 35*256+76 = 9036, the minimum ID.
			_out.writeByte(35);
			_out.writeByte(76);
			marshal(_out, _an.minimum);
			_out.writeByte(18);
			// 226 and 136 read back as -7544, the maximum ID.
			_out.writeByte(226);
			_out.writeByte(136);
			marshal(_out, _an.maximum);
			_out.writeByte(18);
			_out.writeByte(143);
			_out.writeByte(32);
			// Booleans are a single byte after their ID, with no length or tag.
			marshal(_out, _an.alarm_enable);
			_out.writeByte(18);
			_out.writeByte(96);
			_out.writeByte(54);
			marshal(_out, _an.alarm_status);
			_out.writeByte(18);
			_out.writeByte(74);
			_out.writeByte(28);
			marshal(_out, _an.abort);
			_out.writeByte(18);
			_out.writeByte(129);
			_out.writeByte(114);
			marshal(_out, _an.abort_inhibit);
			_out.writeByte(18);
			// 1*256+50 = 306, the tries_needed ID.
			_out.writeByte(1);
			_out.writeByte(50);
			marshal(_out, _an.tries_needed);
			_out.writeByte(18);
			// 43*256+62 = 11070, the tries_now ID.
			_out.writeByte(43);
			_out.writeByte(62);
			marshal(_out, _an.tries_now);
		}

		/* package */ static void marshal(DataOutputStream _out, DigitalAlarm _an) throws IOException {
			_out.writeByte('Q');
			// Same count and trailing fields as AnalogAlarm, with nominal and mask in place of
			// minimum and maximum.
			_out.writeByte(22);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			// 79*256+29 = 20253, the nominal ID.
			_out.writeByte(79);
			_out.writeByte(29);
			marshal(_out, _an.nominal);
			_out.writeByte(18);
			// 17*256+235 = 4587, the mask ID.
			_out.writeByte(17);
			_out.writeByte(235);
			marshal(_out, _an.mask);
			_out.writeByte(18);
			_out.writeByte(143);
			_out.writeByte(32);
			marshal(_out, _an.alarm_enable);
			_out.writeByte(18);
			_out.writeByte(96);
			_out.writeByte(54);
			marshal(_out, _an.alarm_status);
			_out.writeByte(18);
			_out.writeByte(74);
			_out.writeByte(28);
			marshal(_out, _an.abort);
			_out.writeByte(18);
			_out.writeByte(129);
			_out.writeByte(114);
			marshal(_out, _an.abort_inhibit);
			_out.writeByte(18);
			_out.writeByte(1);
			_out.writeByte(50);
			marshal(_out, _an.tries_needed);
			_out.writeByte(18);
			_out.writeByte(43);
			_out.writeByte(62);
			marshal(_out, _an.tries_now);
		}

		/* package */ static void marshal(DataOutputStream _out, BasicStatus _sd) throws IOException {
			// ref_id, timestamp and cycle give 6; each non-null Boolean adds 2, up to 16.
			int _length = 6;
			if (_sd.on != null)
				_length += 2;
			if (_sd.ready != null)
				_length += 2;
			if (_sd.remote != null)
				_length += 2;
			if (_sd.positive != null)
				_length += 2;
			if (_sd.ramp != null)
				_length += 2;
			writeLength(_out,80,_length);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _sd.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _sd.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _sd.cycle);
			if (_sd.on != null) {
				_out.writeByte(18);
				// 92*256+1 = 23553, the on ID.
				_out.writeByte(92);
				_out.writeByte(1);
				// Unboxed only after the null check, so a null field is omitted.
				marshal(_out, _sd.on.booleanValue());
			}
			if (_sd.ready != null) {
				_out.writeByte(18);
				// 171 and 35 read back as -21725, the ready ID.
				_out.writeByte(171);
				_out.writeByte(35);
				marshal(_out, _sd.ready.booleanValue());
			}
			if (_sd.remote != null) {
				_out.writeByte(18);
				// The remote ID, -7034 after sign extension.
				_out.writeByte(228);
				_out.writeByte(134);
				marshal(_out, _sd.remote.booleanValue());
			}
			if (_sd.positive != null) {
				_out.writeByte(18);
				// 39*256+22 = 10006, the positive ID.
				_out.writeByte(39);
				_out.writeByte(22);
				marshal(_out, _sd.positive.booleanValue());
			}
			if (_sd.ramp != null) {
				_out.writeByte(18);
				// The ramp ID, -28104 after sign extension.
				_out.writeByte(146);
				_out.writeByte(56);
				marshal(_out, _sd.ramp.booleanValue());
			}
		}

		/* package */ static void marshal(DataOutputStream _out, TimedScalarArray _an) throws IOException {
			_out.writeByte('Q');
			// Six fields, count 12.
			_out.writeByte(12);
			_out.writeByte(18);
			_out.writeByte(30);
			_out.writeByte(171);
			marshal(_out, _an.ref_id);
			_out.writeByte(18);
			_out.writeByte(213);
			_out.writeByte(91);
			marshal(_out, _an.timestamp);
			_out.writeByte(18);
			_out.writeByte(7);
			_out.writeByte(64);
			marshal(_out, _an.cycle);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			marshal(_out, _an.status);
			_out.writeByte(18);
			_out.writeByte(127);
			_out.writeByte(56);
			marshal(_out, _an.data);
			_out.writeByte(18);
			// 52*256+45 = 13357, the micros ID.
			_out.writeByte(52);
			_out.writeByte(45);
			// Resolves to the long[] overload, one tagged integer per element.
			marshal(_out, _an.micros);
		}

		/* package */ static void marshal(DataOutputStream _out, ApplySettings _an) throws IOException {
			_out.writeByte('Q');
			// A single field, the status array, count 2.
			_out.writeByte(2);
			_out.writeByte(18);
			_out.writeByte(68);
			_out.writeByte(84);
			// Resolves to the SettingStatus[] overload.
			marshal(_out, _an.status);
		}

		/* package */ static ServiceDiscovery unmarshal_ServiceDiscovery(DataInputStream _in) throws IOException {
			// Reads the count, then ID/value pairs; both fields required.
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			BitSet _required = new BitSet(2);
			ServiceDiscovery _sd = new ServiceDiscovery();
			for (int _i = 0; _i < _length; _i += 2) {
				switch (unmarshal_int16(_in)) {
					// 7859 is the load ID, not the 7851 used for ref_id.
					case 7859:
						_required.set(0);
						_sd.load = unmarshal_int16(_in);
						break;
					case 4527:
						_required.set(1);
						_sd.serviceLocation = unmarshal_string(_in);
						break;
					default:
						throw new IOException("unknown field in message");
				}
			}
			if (_required.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return _sd;
		}

		/* package */ static OpenList unmarshal_OpenList(DataInputStream _in) throws IOException {
			// Reads list_id, the one required field.
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			BitSet _required = new BitSet(1);
			OpenList _sd = new OpenList();
			// Counts down by 2 per field rather than up; a count of 0 skips the loop and then
			// fails the required-field check.
			while (_length > 0)
				switch (unmarshal_int16(_in)) {
					case -6112:
						_required.set(0);
						_sd.list_id = unmarshal_int32(_in);
						_length -= 2;
						break;
					default:
						throw new IOException("unknown field in message");
				}
			if (_required.cardinality() != 1)
				throw new IOException("missing required field(s)");
			return _sd;
		}

		/* package */ static Authenticate unmarshal_Authenticate(DataInputStream _in) throws IOException {
			// No BitSet: both fields are optional and stay null when absent.
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			Authenticate _sd = new Authenticate();
			for (int _i = 0; _i < _length; _i += 2) {
				switch (unmarshal_int16(_in)) {
					case 25400:
						_sd.serviceName = unmarshal_string(_in);
						break;
					case -29279:
						_sd.token = unmarshal_binary(_in);
						break;
					default:
						throw new IOException("unknown field in message");
				}
			}
			return _sd;
		}

		/* package */ static AddToList unmarshal_AddToList(DataInputStream _in) throws IOException {
			// Decodes the AddToList reply; all three fields required.
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			BitSet _required = new BitSet(3);
			AddToList _sd = new AddToList();
			for (int _i = 0; _i < _length; _i += 2) {
				switch (unmarshal_int16(_in)) {
					case -6112:
						_required.set(0);
						_sd.list_id = unmarshal_int32(_in);
						break;
					case 7851:
						_required.set(1);
						_sd.ref_id = unmarshal_int64(_in);
						break;
					case 17492:
						_required.set(2);
						_sd.status = unmarshal_int16(_in);
						break;
					default:
						throw new IOException("unknown field in message");
				}
			}
			if (_required.cardinality() != 3)
				throw new IOException("missing required field(s)");
			return _sd;
		}

		/* package */ static RemoveFromList unmarshal_RemoveFromList(DataInputStream _in) throws IOException {
			// Same fields and checks as the AddToList reply.
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			BitSet _required = new BitSet(3);
			RemoveFromList _sd = new RemoveFromList();
			for (int _i = 0; _i < _length; _i += 2) {
				switch (unmarshal_int16(_in)) {
					case -6112:
						_required.set(0);
						_sd.list_id = unmarshal_int32(_in);
						break;
					case 7851:
						_required.set(1);
						_sd.ref_id = unmarshal_int64(_in);
						break;
					case 17492:
						_required.set(2);
						_sd.status = unmarshal_int16(_in);
						break;
					default:
						throw new IOException("unknown field in message");
				}
			}
			if (_required.cardinality() != 3)
				throw new IOException("missing required field(s)");
			return _sd;
		}

		/* package */ static StartList unmarshal_StartList(DataInputStream _in) throws IOException {
			// list_id and status required.
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			BitSet _required = new BitSet(2);
			StartList _sd = new StartList();
			for (int _i = 0; _i < _length; _i += 2) {
				switch (unmarshal_int16(_in)) {
					case -6112:
						_required.set(0);
						_sd.list_id = unmarshal_int32(_in);
						break;
					case 17492:
						_required.set(1);
						_sd.status = unmarshal_int16(_in);
						break;
					default:
						throw new IOException("unknown field in message");
				}
			}
			if (_required.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return _sd;
		}

		/* package */ static ListStatus unmarshal_ListStatus(DataInputStream _in) throws IOException {
			// Same two required fields as the StartList reply.
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			BitSet _required = new BitSet(2);
			ListStatus _sd = new ListStatus();
			for (int _i = 0; _i < _length; _i += 2) {
				switch (unmarshal_int16(_in)) {
					case -6112:
						_required.set(0);
						_sd.list_id = unmarshal_int32(_in);
						break;
					case 17492:
						_required.set(1);
						_sd.status = unmarshal_int16(_in);
						break;
					default:
						throw new IOException("unknown field in message");
				}
			}
			if (_required.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return _sd;
		}

		/* package */ static Status unmarshal_Status(DataInputStream _in) throws IOException {
			// Four required fields, bits 0 to 3 in writer order.
			int _length = readLength(_in, 80);
			if (_length < 0)
				throw new IOException("invalid array size");
			BitSet _required = new BitSet(4);
			Status _sd = new Status();
			for (int _i = 0; _i < _length; _i += 2) {
				switch (unmarshal_int16(_in)) {
					case 7851:
						_required.set(0);
						_sd.ref_id = unmarshal_int64(_in);
						break;
					case -10917:
						_required.set(1);
						_sd.timestamp = unmarshal_int64(_in);
						break;
					case 1856:
						_required.set(2);
						_sd.cycle = unmarshal_int64(_in);
						break;
					case 17492:
						_required.set(3);
						_sd.status = unmarshal_int16(_in);
						break;
					default:
						throw new IOException("unknown field in message");
				}
			}
			if (_required.cardinality() != 4)
				throw new IOException("missing required field(s)");
			return _sd;
		}
	

	/* Checks the SDD header and the protocol id, then reads the message
	   selected by the tag that follows them. */
	public static DPM.Reply unmarshal(ByteBuffer buffer) throws IOException {
	    // Assigned in every case that does not throw, so the compiler accepts the return.
	    Reply packet;
	    {
		// Scoped in a block so the preamble array is not visible below.
		byte bytes[] = new byte[3];
		buffer.get(bytes);
		if (! (new String(bytes).equals("SDD")))
		    throw new IOException("invalid SDD message format");
	    }
	    // Only the exact byte 2 passes.
	    if (buffer.get() != 2)
		throw new IOException("invalid SDD version number");
	    if (readLength(buffer, 80) != 3)
		throw new IOException("invalid start of message for the 'DPM' protocol");
	    // Same protocol id as the request dispatchers.
	    if (unmarshal_int32(buffer) != -1321570246)
		throw new IOException("unknown protocol");
	    // The cases are the two bytes after 18 in each reply's header, read as a signed short.
	    switch (unmarshal_int16(buffer)) {
	    // Matches the Authenticate reply's 0x1c, 0x76.
	    case 7286:
		packet = unmarshal_Authenticate(buffer);
		break;
	    // Matches ServiceDiscovery's 0xcd, 0x7e, which sign-extend to -12930.
	    case -12930:
		packet = unmarshal_ServiceDiscovery(buffer);
		break;
	    case 13470:
		packet = unmarshal_OpenList(buffer);
		break;
	    case -29780:
		packet = unmarshal_AddToList(buffer);
		break;
	    case -3046:
		packet = unmarshal_RemoveFromList(buffer);
		break;
	    case -27136:
		packet = unmarshal_StartList(buffer);
		break;
	    case 17344:
		packet = unmarshal_ApplySettings(buffer);
		break;
	    case 29552:
		packet = unmarshal_ListStatus(buffer);
		break;
	    case -10579:
		// -10579 and -10581 are two apart; they select Status and Scalar.
		packet = unmarshal_Status(buffer);
		break;
	    case -14437:
		packet = unmarshal_DigitalAlarm(buffer);
		break;
	    case 30088:
		packet = unmarshal_AnalogAlarm(buffer);
		break;
	    case -3335:
		packet = unmarshal_BasicStatus(buffer);
		break;
	    case 28653:
		packet = unmarshal_DeviceInfo(buffer);
		break;
	    case 23036:
		packet = unmarshal_ScalarArray(buffer);
		break;
	    case 12923:
		packet = unmarshal_TextArray(buffer);
		break;
	    case 31282:
		packet = unmarshal_TimedScalarArray(buffer);
		break;
	    case -12450:
		packet = unmarshal_Raw(buffer);
		break;
	    case -28878:
		packet = unmarshal_Text(buffer);
		break;
	    case -10581:
		packet = unmarshal_Scalar(buffer);
		break;
	    default:
		throw new IOException("invalid message for 'DPM' protocol");
	    }
	    // Unknown codes throw above, so packet is never null here.
	    return (packet);
	}


	/* Each field is a tag followed by its value; the bit set records
	   which of the required fields have been seen. */
	static DeviceInfo unmarshal_DeviceInfo(DataInputStream stream) throws IOException {
	    // Bits tie IDs to required fields: ref_id 0, di 1, name 2, description 3; the case order
	    // does not matter.
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(4);
	    DeviceInfo message = new DeviceInfo();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -1748:
		    fields.set(3);
		    message.description = unmarshal_string(stream);
		    break;
		case -32035:
		    fields.set(1);
		    message.di = unmarshal_int32(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 15867:
		    // units and format_hint set no bit, so they may be absent and stay null.
		    message.units = unmarshal_string(stream);
		    break;
		case 32450:
		    // Boxed so that absence remains representable as null.
		    message.format_hint = new Short(unmarshal_int16(stream));
		    break;
		case -27876:
		    fields.set(2);
		    message.name = unmarshal_string(stream);
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 4)
		throw new IOException("missing required field(s)");
	    return (message);
	}


	/**
	 * All five fields are required; data is a single double.
	 */
	static Scalar unmarshal_Scalar(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(5);
	    Scalar message = new Scalar();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 17492:
		    fields.set(3);
		    message.status = unmarshal_int16(stream);
		    break;
		case 32568:
		    fields.set(4);
		    message.data = unmarshal_double(stream);
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 5)
		throw new IOException("missing required field(s)");
	    return (message);
	}


	/**
	 * Same fields as Scalar, with data as a counted array of doubles.
	 */
	static ScalarArray unmarshal_ScalarArray(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(5);
	    ScalarArray message = new ScalarArray();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 17492:
		    fields.set(3);
		    message.status = unmarshal_int16(stream);
		    break;
		case 32568:
		    fields.set(4);
		    int lengthData = readLength(stream, 80);
		    if (lengthData < 0)
			throw new IOException("invalid array size");
		    // At most 1024 slots up front, grown by doubling as elements arrive.
		    double[] data = new double[Math.min(lengthData, 1024)];
		    for (int i = 0; i < lengthData; i++) {
			if (i == data.length)
			    data = Arrays.copyOf(data, (int) Math.min((long) lengthData, data.length * 2L));
			data[i] = unmarshal_double(stream);
		    }
		    message.data = data;
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 5)
		throw new IOException("missing required field(s)");
	    return (message);
	}


	/**
	 * data is binary, read through readBytes in growing chunks.
	 */
	static Raw unmarshal_Raw(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(5);
	    Raw message = new Raw();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 17492:
		    fields.set(3);
		    message.status = unmarshal_int16(stream);
		    break;
		case 32568:
		    fields.set(4);
		    message.data = unmarshal_binary(stream);
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 5)
		throw new IOException("missing required field(s)");
	    return (message);
	}


	/**
	 * data is one string.
	 */
	static Text unmarshal_Text(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(5);
	    Text message = new Text();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 17492:
		    fields.set(3);
		    message.status = unmarshal_int16(stream);
		    break;
		case 32568:
		    fields.set(4);
		    message.data = unmarshal_string(stream);
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 5)
		throw new IOException("missing required field(s)");
	    return (message);
	}


	/**
	 * data is a counted string array, grown like the double arrays.
	 */
	static TextArray unmarshal_TextArray(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(5);
	    TextArray message = new TextArray();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 17492:
		    fields.set(3);
		    message.status = unmarshal_int16(stream);
		    break;
		case 32568:
		    fields.set(4);
		    int lengthData = readLength(stream, 80);
		    if (lengthData < 0)
			throw new IOException("invalid array size");
		    String[] data = new String[Math.min(lengthData, 1024)];
		    for (int i = 0; i < lengthData; i++) {
			if (i == data.length)
			    data = Arrays.copyOf(data, (int) Math.min((long) lengthData, data.length * 2L));
			data[i] = unmarshal_string(stream);
		    }
		    message.data = data;
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 5)
		throw new IOException("missing required field(s)");
	    return (message);
	}


	/**
	 * Eleven required fields; each bit index matches the field's position in the writer.
	 */
	static AnalogAlarm unmarshal_AnalogAlarm(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(11);
	    AnalogAlarm message = new AnalogAlarm();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -28896:
		    fields.set(5);
		    // A boolean byte other than 112 or 113 throws.
		    message.alarm_enable = unmarshal_bool(stream);
		    break;
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 9036:
		    fields.set(3);
		    message.minimum = unmarshal_double(stream);
		    break;
		case -7544:
		    fields.set(4);
		    message.maximum = unmarshal_double(stream);
		    break;
		case -32398:
		    fields.set(8);
		    message.abort_inhibit = unmarshal_bool(stream);
		    break;
		case 18972:
		    fields.set(7);
		    message.abort = unmarshal_bool(stream);
		    break;
		case 24630:
		    fields.set(6);
		    message.alarm_status = unmarshal_bool(stream);
		    break;
		case 306:
		    fields.set(9);
		    message.tries_needed = unmarshal_int32(stream);
		    break;
		case 11070:
		    fields.set(10);
		    message.tries_now = unmarshal_int32(stream);
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 11)
		throw new IOException("missing required field(s)");
	    return (message);
	}


	/**
	 * Same checks as AnalogAlarm, with nominal and mask as int32.
	 */
	static DigitalAlarm unmarshal_DigitalAlarm(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(11);
	    DigitalAlarm message = new DigitalAlarm();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -28896:
		    fields.set(5);
		    message.alarm_enable = unmarshal_bool(stream);
		    break;
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 20253:
		    fields.set(3);
		    message.nominal = unmarshal_int32(stream);
		    break;
		case 4587:
		    fields.set(4);
		    message.mask = unmarshal_int32(stream);
		    break;
		case -32398:
		    fields.set(8);
		    message.abort_inhibit = unmarshal_bool(stream);
		    break;
		case 18972:
		    fields.set(7);
		    message.abort = unmarshal_bool(stream);
		    break;
		case 24630:
		    fields.set(6);
		    message.alarm_status = unmarshal_bool(stream);
		    break;
		case 306:
		    fields.set(9);
		    message.tries_needed = unmarshal_int32(stream);
		    break;
		case 11070:
		    fields.set(10);
		    message.tries_now = unmarshal_int32(stream);
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 11)
		throw new IOException("missing required field(s)");
	    return (message);
	}


	/**
	 * Only ref_id, timestamp and cycle are required; the five Booleans stay null when absent.
	 */
	static BasicStatus unmarshal_BasicStatus(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(3);
	    BasicStatus message = new BasicStatus();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case 23553:
		    // Boxed so an absent flag stays null and is omitted when written back.
		    message.on = new Boolean(unmarshal_bool(stream));
		    break;
		case -21725:
		    message.ready = new Boolean(unmarshal_bool(stream));
		    break;
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case -28104:
		    message.ramp = new Boolean(unmarshal_bool(stream));
		    break;
		case -7034:
		    message.remote = new Boolean(unmarshal_bool(stream));
		    break;
		case 10006:
		    message.positive = new Boolean(unmarshal_bool(stream));
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 3)
		throw new IOException("missing required field(s)");
	    return (message);
	}


	/**
	 * Six required fields, including both arrays.
	 */
	static TimedScalarArray unmarshal_TimedScalarArray(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(6);
	    TimedScalarArray message = new TimedScalarArray();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case -10917:
		    fields.set(1);
		    message.timestamp = unmarshal_int64(stream);
		    break;
		case 1856:
		    fields.set(2);
		    message.cycle = unmarshal_int64(stream);
		    break;
		case 7851:
		    fields.set(0);
		    message.ref_id = unmarshal_int64(stream);
		    break;
		case 17492:
		    fields.set(3);
		    message.status = unmarshal_int16(stream);
		    break;
		case 32568:
		    fields.set(4);
		    int lengthData = readLength(stream, 80);
		    if (lengthData < 0)
			throw new IOException("invalid array size");
		    double[] data = new double[Math.min(lengthData, 1024)];
		    for (int i = 0; i < lengthData; i++) {
			if (i == data.length)
			    data = Arrays.copyOf(data, (int) Math.min((long) lengthData, data.length * 2L));
			data[i] = unmarshal_double(stream);
		    }
		    message.data = data;
		    break;
		case 13357:
		    fields.set(5);
		    int lengthMicros = readLength(stream, 80);
		    if (lengthMicros < 0)
			throw new IOException("invalid array size");
		    // micros uses the same capped, doubling allocation as data.
		    long[] micros = new long[Math.min(lengthMicros, 1024)];
		    for (int i = 0; i < lengthMicros; i++) {
			if (i == micros.length)
			    micros = Arrays.copyOf(micros, (int) Math.min((long) lengthMicros, micros.length * 2L));
			micros[i] = unmarshal_int64(stream);
		    }
		    message.micros = micros;
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 6)
		throw new IOException("missing required field(s)");
	    return (message);
	}


	/**
	 * status is required, a counted array of SettingStatus structs.
	 */
	static ApplySettings unmarshal_ApplySettings(DataInputStream stream) throws IOException {
	    int length = readLength(stream, 80);
	    if (length < 0)
		throw new IOException("invalid array size");
	    BitSet fields = new BitSet(1);
	    ApplySettings message = new ApplySettings();
	    for (int index = 0; index < length; index += 2) {
		switch (unmarshal_int16(stream)) {
		case 17492:
		    fields.set(0);
		    int lengthStatus = readLength(stream, 80);
		    if (lengthStatus < 0)
			throw new IOException("invalid array size");
		    // Capped first allocation, doubled as structs are read.
		    DPM.SettingStatus[] status = new DPM.SettingStatus[Math.min(lengthStatus, 1024)];
		    for (int i = 0; i < lengthStatus; i++) {
			if (i == status.length)
			    status = Arrays.copyOf(status, (int) Math.min((long) lengthStatus, status.length * 2L));
			status[i] = unmarshal_SettingStatus(stream);
		    }
		    message.status = status;
		    break;
		default:
		    throw new IOException("unknown field in message");
		}
	    }
	    if (fields.cardinality() != 1)
		throw new IOException("missing required field(s)");
	    return (message);
	}


	/**
	 * Buffer twin of the stream ServiceDiscovery reply writer; -77 is 179 as a byte.
	 */
	static void marshal(ByteBuffer buffer, ServiceDiscovery message) throws IOException {
	    buffer.put((byte) 81);
	    buffer.put((byte) 4);
	    buffer.put((byte) 18);
	    buffer.put((byte) 30);
	    buffer.put((byte) -77);
	    marshal(buffer, message.load);
	    buffer.put((byte) 18);
	    buffer.put((byte) 17);
	    buffer.put((byte) -81);
	    marshal(buffer, message.serviceLocation);
	}


	/**
	 * Buffer twin of the OpenList reply writer.
	 */
	static void marshal(ByteBuffer buffer, OpenList message) throws IOException {
	    buffer.put((byte) 81);
	    buffer.put((byte) 2);
	    buffer.put((byte) 18);
	    buffer.put((byte) -24);
	    buffer.put((byte) 32);
	    marshal(buffer, message.list_id);
	}


	static void marshal(ByteBuffer buffer, Authenticate message) throws IOException {
	    // Optional fields give a count of 0, 2 or 4.
	    int length = 0;
	    if (message.serviceName != null)
		length+= 2;
	    if (message.token != null)
		length+= 2;
	    writeLength(buffer, 80, length);
	    if (message.serviceName != null) {
		buffer.put((byte) 18);
		buffer.put((byte) 99);
		buffer.put((byte) 56);
		marshal(buffer, message.serviceName);
	    }
	    if (message.token != null) {
		buffer.put((byte) 18);
		buffer.put((byte) -115);
		buffer.put((byte) -95);
		marshal(buffer, message.token);
	    }
	}


	/**
	 * Buffer twin of the AddToList reply writer.
	 */
	static void marshal(ByteBuffer buffer, AddToList message) throws IOException {
	    buffer.put((byte) 81);
	    buffer.put((byte) 6);
	    buffer.put((byte) 18);
	    buffer.put((byte) -24);
	    buffer.put((byte) 32);
	    marshal(buffer, message.list_id);
	    buffer.put((byte) 18);
	    buffer.put((byte) 30);
	    buffer.put((byte) -85);
	    marshal(buffer, message.ref_id);
	    buffer.put((byte) 18);
	    buffer.put((byte) 68);
	    buffer.put((byte) 84);
	    marshal(buffer, message.status);
	}


	/**
	 * Buffer twin of the RemoveFromList reply writer.
	 */
	static void marshal(ByteBuffer buffer, RemoveFromList message) throws IOException {
	    buffer.put((byte) 81);
	    buffer.put((byte) 6);
	    buffer.put((byte) 18);
	    buffer.put((byte) -24);
	    buffer.put((byte) 32);
	    marshal(buffer, message.list_id);
	    buffer.put((byte) 18);
	    buffer.put((byte) 30);
	    buffer.put((byte) -85);
	    marshal(buffer, message.ref_id);
	    buffer.put((byte) 18);
	    buffer.put((byte) 68);
	    buffer.put((byte) 84);
	    marshal(buffer, message.status);
	}


	/**
	 * Buffer twin of the StartList reply writer.
	 */
	static void marshal(ByteBuffer buffer, StartList message) throws IOException {
	    buffer.put((byte) 81);
	    buffer.put((byte) 4);
	    buffer.put((byte) 18);
	    buffer.put((byte) -24);
	    buffer.put((byte) 32);
	    marshal(buffer, message.list_id);
	    buffer.put((byte) 18);
	    buffer.put((byte) 68);
	    buffer.put((byte) 84);
	    marshal(buffer, message.status);
	}


	/**
	 * Buffer twin of the ListStatus reply writer.
	 */
	static void marshal(ByteBuffer buffer, ListStatus message) throws IOException {
	    buffer.put((byte) 81);
	    buffer.put((byte) 4);
	    buffer.put((byte) 18);
	    buffer.put((byte) -24);
	    buffer.put((byte) 32);
	    marshal(buffer, message.list_id);
	    buffer.put((byte) 18);
	    buffer.put((byte) 68);
	    buffer.put((byte) 84);
	    marshal(buffer, message.status);
	}


	/**
	 * Buffer twin of the Status reply writer; -43 is 213 as a byte.
	 */
	static void marshal(ByteBuffer buffer, Status message) throws IOException {
	    buffer.put((byte) 81);
	    buffer.put((byte) 8);
	    buffer.put((byte) 18);
	    buffer.put((byte) 30);
	    buffer.put((byte) -85);
	    marshal(buffer, message.ref_id);
	    buffer.put((byte) 18);
	    buffer.put((byte) -43);
	    buffer.put((byte) 91);
	    marshal(buffer, message.timestamp);
	    buffer.put((byte) 18);
	    buffer.put((byte) 7);
	    buffer.put((byte) 64);
	    marshal(buffer, message.cycle);
	    buffer.put((byte) 18);
	    buffer.put((byte) 68);
	    buffer.put((byte) 84);
	    marshal(buffer, message.status);
	}

		/* deviceInfo */
		static void marshal(ByteBuffer buffer, DeviceInfo value) throws IOException
		{
			// Base count 8, plus 2 for each optional field set.
			int i = 8;
			if (value.units != null)
				i += 2;
			if (value.format_hint != null)
				i += 2;
			writeLength(buffer, 80, i);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-126);
			buffer.put((byte)-35);
			marshal(buffer, value.di);
			buffer.put((byte)18);
			buffer.put((byte)-109);
			buffer.put((byte)28);
			marshal(buffer, value.name);
			buffer.put((byte)18);
			buffer.put((byte)-7);
			buffer.put((byte)44);
			marshal(buffer, value.description);
			if (value.units != null)
			{
				buffer.put((byte)18);
				buffer.put((byte)61);
				buffer.put((byte)-5);
				marshal(buffer, value.units);
			}
			if (value.format_hint != null)
			{
				buffer.put((byte)18);
				buffer.put((byte)126);
				buffer.put((byte)-62);
				// Unboxed after the null check.
				marshal(buffer, value.format_hint.shortValue());
			}
		}


		/* scalar */
		static void marshal(ByteBuffer buffer, Scalar value) throws IOException
		{
			// small struct header: tag and field count
			buffer.put((byte)81);
			// Count 10 for five fields.
			buffer.put((byte)10);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)68);
			buffer.put((byte)84);
			marshal(buffer, value.status);
			buffer.put((byte)18);
			buffer.put((byte)127);
			buffer.put((byte)56);
			// Resolves to the double overload, nine bytes.
			marshal(buffer, value.data);
		}


		/* scalarArray */
		static void marshal(ByteBuffer buffer, ScalarArray value) throws IOException
		{
			buffer.put((byte)81);
			// Same framing as Scalar; data resolves to the double[] overload.
			buffer.put((byte)10);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)68);
			buffer.put((byte)84);
			marshal(buffer, value.status);
			buffer.put((byte)18);
			buffer.put((byte)127);
			buffer.put((byte)56);
			marshal(buffer, value.data);
		}


		/* rawData */
		static void marshal(ByteBuffer buffer, Raw value) throws IOException
		{
			buffer.put((byte)81);
			// data resolves to the byte[] overload.
			buffer.put((byte)10);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)68);
			buffer.put((byte)84);
			marshal(buffer, value.status);
			buffer.put((byte)18);
			buffer.put((byte)127);
			buffer.put((byte)56);
			marshal(buffer, value.data);
		}


		/* textReading */
		static void marshal(ByteBuffer buffer, Text value) throws IOException
		{
			buffer.put((byte)81);
			// data resolves to the String overload.
			buffer.put((byte)10);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)68);
			buffer.put((byte)84);
			marshal(buffer, value.status);
			buffer.put((byte)18);
			buffer.put((byte)127);
			buffer.put((byte)56);
			marshal(buffer, value.data);
		}


		/* textReadingArray */
		static void marshal(ByteBuffer buffer, TextArray value) throws IOException
		{
			buffer.put((byte)81);
			// data resolves to the String[] overload.
			buffer.put((byte)10);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)68);
			buffer.put((byte)84);
			marshal(buffer, value.status);
			buffer.put((byte)18);
			buffer.put((byte)127);
			buffer.put((byte)56);
			marshal(buffer, value.data);
		}


		/* analogAlarm */
		static void marshal(ByteBuffer buffer, AnalogAlarm value) throws IOException
		{
			buffer.put((byte)81);
			// Count 22 for eleven fields.
			buffer.put((byte)22);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)35);
			buffer.put((byte)76);
			marshal(buffer, value.minimum);
			buffer.put((byte)18);
			buffer.put((byte)-30);
			buffer.put((byte)-120);
			marshal(buffer, value.maximum);
			buffer.put((byte)18);
			buffer.put((byte)-113);
			buffer.put((byte)32);
			marshal(buffer, value.alarm_enable);
			buffer.put((byte)18);
			buffer.put((byte)96);
			buffer.put((byte)54);
			marshal(buffer, value.alarm_status);
			buffer.put((byte)18);
			buffer.put((byte)74);
			buffer.put((byte)28);
			marshal(buffer, value.abort);
			buffer.put((byte)18);
			buffer.put((byte)-127);
			buffer.put((byte)114);
			marshal(buffer, value.abort_inhibit);
			buffer.put((byte)18);
			buffer.put((byte)1);
			buffer.put((byte)50);
			marshal(buffer, value.tries_needed);
			buffer.put((byte)18);
			buffer.put((byte)43);
			buffer.put((byte)62);
			marshal(buffer, value.tries_now);
		}


		/* digitalAlarm */
		static void marshal(ByteBuffer buffer, DigitalAlarm value) throws IOException
		{
			buffer.put((byte)81);
			// Count 22, same trailing fields as AnalogAlarm.
			buffer.put((byte)22);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)79);
			buffer.put((byte)29);
			marshal(buffer, value.nominal);
			buffer.put((byte)18);
			buffer.put((byte)17);
			buffer.put((byte)-21);
			marshal(buffer, value.mask);
			buffer.put((byte)18);
			buffer.put((byte)-113);
			buffer.put((byte)32);
			marshal(buffer, value.alarm_enable);
			buffer.put((byte)18);
			buffer.put((byte)96);
			buffer.put((byte)54);
			marshal(buffer, value.alarm_status);
			buffer.put((byte)18);
			buffer.put((byte)74);
			buffer.put((byte)28);
			marshal(buffer, value.abort);
			buffer.put((byte)18);
			buffer.put((byte)-127);
			buffer.put((byte)114);
			marshal(buffer, value.abort_inhibit);
			buffer.put((byte)18);
			buffer.put((byte)1);
			buffer.put((byte)50);
			marshal(buffer, value.tries_needed);
			buffer.put((byte)18);
			buffer.put((byte)43);
			buffer.put((byte)62);
			marshal(buffer, value.tries_now);
		}


		/* basicStatus */
		static void marshal(ByteBuffer buffer, BasicStatus value) throws IOException
		{
			// Base count 6, plus 2 per non-null Boolean.
			int i = 6;
			if (value.on != null)
				i += 2;
			if (value.ready != null)
				i += 2;
			if (value.remote != null)
				i += 2;
			if (value.positive != null)
				i += 2;
			if (value.ramp != null)
				i += 2;
			writeLength(buffer, 80, i);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			if (value.on != null)
			{
				buffer.put((byte)18);
				buffer.put((byte)92);
				buffer.put((byte)1);
				marshal(buffer, value.on.booleanValue());
			}
			if (value.ready != null)
			{
				buffer.put((byte)18);
				buffer.put((byte)-85);
				buffer.put((byte)35);
				marshal(buffer, value.ready.booleanValue());
			}
			if (value.remote != null)
			{
				buffer.put((byte)18);
				buffer.put((byte)-28);
				buffer.put((byte)-122);
				marshal(buffer, value.remote.booleanValue());
			}
			if (value.positive != null)
			{
				buffer.put((byte)18);
				buffer.put((byte)39);
				buffer.put((byte)22);
				marshal(buffer, value.positive.booleanValue());
			}
			if (value.ramp != null)
			{
				buffer.put((byte)18);
				buffer.put((byte)-110);
				buffer.put((byte)56);
				marshal(buffer, value.ramp.booleanValue());
			}
		}


		/* timedScalarArray */
		static void marshal(ByteBuffer buffer, TimedScalarArray value) throws IOException
		{
			buffer.put((byte)81);
			// Count 12 for six fields.
			buffer.put((byte)12);
			buffer.put((byte)18);
			buffer.put((byte)30);
			buffer.put((byte)-85);
			marshal(buffer, value.ref_id);
			buffer.put((byte)18);
			buffer.put((byte)-43);
			buffer.put((byte)91);
			marshal(buffer, value.timestamp);
			buffer.put((byte)18);
			buffer.put((byte)7);
			buffer.put((byte)64);
			marshal(buffer, value.cycle);
			buffer.put((byte)18);
			buffer.put((byte)68);
			buffer.put((byte)84);
			marshal(buffer, value.status);
			buffer.put((byte)18);
			buffer.put((byte)127);
			buffer.put((byte)56);
			marshal(buffer, value.data);
			buffer.put((byte)18);
			buffer.put((byte)52);
			buffer.put((byte)45);
			marshal(buffer, value.micros);
		}


		/* applySettings */
		static void marshal(ByteBuffer buffer, ApplySettings value) throws IOException
		{
			buffer.put((byte)81);
			// A single array field, count 2.
			buffer.put((byte)2);
			buffer.put((byte)18);
			buffer.put((byte)68);
			buffer.put((byte)84);
			marshal(buffer, value.status);
		}


		/* serviceDiscovery */
		static ServiceDiscovery unmarshal_ServiceDiscovery(ByteBuffer buffer) throws IOException
		{
			// Both load and serviceLocation are required.
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(2);
			ServiceDiscovery obj = new ServiceDiscovery();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case 7859:
					bits.set(0);
					obj.load = unmarshal_int16(buffer);
					break;
				case 4527:
					bits.set(1);
					obj.serviceLocation = unmarshal_string(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (bits.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return obj;
		}


		/* openList */
		static OpenList unmarshal_OpenList(ByteBuffer buffer) throws IOException
		{
			// Counts up by 2 per field, unlike the stream version's countdown; both require
			// list_id.
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(1);
			OpenList obj = new OpenList();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case -6112:
					bits.set(0);
					obj.list_id = unmarshal_int32(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (bits.cardinality() != 1)
				throw new IOException("missing required field(s)");
			return obj;
		}


		/* authenticate */
		static Authenticate unmarshal_Authenticate(ByteBuffer buffer) throws IOException
		{
			// No required fields; an empty struct yields nulls.
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			Authenticate obj = new Authenticate();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case 25400:
					obj.serviceName = unmarshal_string(buffer);
					break;
				case -29279:
					obj.token = unmarshal_binary(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			return obj;
		}


		/* addToList */
		static AddToList unmarshal_AddToList(ByteBuffer buffer) throws IOException
		{
			// Case order differs from the stream version, but the bit indexes match.
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(3);
			AddToList obj = new AddToList();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case 7851:
					bits.set(1);
					obj.ref_id = unmarshal_int64(buffer);
					break;
				case -6112:
					bits.set(0);
					obj.list_id = unmarshal_int32(buffer);
					break;
				case 17492:
					bits.set(2);
					obj.status = unmarshal_int16(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (bits.cardinality() != 3)
				throw new IOException("missing required field(s)");
			return obj;
		}


		/* removeFromList */
		static RemoveFromList unmarshal_RemoveFromList(ByteBuffer buffer) throws IOException
		{
			// Same checks as the AddToList reply decoder.
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(3);
			RemoveFromList obj = new RemoveFromList();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case 7851:
					bits.set(1);
					obj.ref_id = unmarshal_int64(buffer);
					break;
				case -6112:
					bits.set(0);
					obj.list_id = unmarshal_int32(buffer);
					break;
				case 17492:
					bits.set(2);
					obj.status = unmarshal_int16(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (bits.cardinality() != 3)
				throw new IOException("missing required field(s)");
			return obj;
		}


		/* startList */
		static StartList unmarshal_StartList(ByteBuffer buffer) throws IOException
		{
			// list_id and status required.
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(2);
			StartList obj = new StartList();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case -6112:
					bits.set(0);
					obj.list_id = unmarshal_int32(buffer);
					break;
				case 17492:
					bits.set(1);
					obj.status = unmarshal_int16(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (bits.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return obj;
		}


		/* listStatus */
		static ListStatus unmarshal_ListStatus(ByteBuffer buffer) throws IOException
		{
			// Same as the StartList reply decoder.
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(2);
			ListStatus obj = new ListStatus();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case -6112:
					bits.set(0);
					obj.list_id = unmarshal_int32(buffer);
					break;
				case 17492:
					bits.set(1);
					obj.status = unmarshal_int16(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (bits.cardinality() != 2)
				throw new IOException("missing required field(s)");
			return obj;
		}


		/* status */
		static Status unmarshal_Status(ByteBuffer buffer) throws IOException
		{
			// Four required fields.
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(4);
			Status obj = new Status();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case 7851:
					bits.set(0);
					obj.ref_id = unmarshal_int64(buffer);
					break;
				case -10917:
					bits.set(1);
					obj.timestamp = unmarshal_int64(buffer);
					break;
				case 1856:
					bits.set(2);
					obj.cycle = unmarshal_int64(buffer);
					break;
				case 17492:
					bits.set(3);
					obj.status = unmarshal_int16(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (bits.cardinality() != 4)
				throw new IOException("missing required field(s)");
			return obj;
		}


		/* deviceInfo */
		static DeviceInfo unmarshal_DeviceInfo(ByteBuffer buffer) throws IOException
		{
			// Four required fields; units and format_hint optional.
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(4);
			DeviceInfo obj = new DeviceInfo();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case 7851:
					bits.set(0);
					obj.ref_id = unmarshal_int64(buffer);
					break;
				case -32035:
					bits.set(1);
					obj.di = unmarshal_int32(buffer);
					break;
				case -27876:
					bits.set(2);
					obj.name = unmarshal_string(buffer);
					break;
				case -1748:
					bits.set(3);
					obj.description = unmarshal_string(buffer);
					break;
				case 15867:
					obj.units = unmarshal_string(buffer);
					break;
				case 32450:
					obj.format_hint = new Short(unmarshal_int16(buffer));
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (bits.cardinality() != 4)
				throw new IOException("missing required field(s)");
			return obj;
		}


		/* scalar */
		static Scalar unmarshal_Scalar(ByteBuffer buffer) throws IOException
		{
			// Five required fields; data is a single double.
			int length = readLength(buffer, 80);
			if (length < 0)
				throw new IOException("invalid array size");
			BitSet bits = new BitSet(5);
			Scalar obj = new Scalar();
			for (int i = 0; i < length; i += 2)
			{
				int id = unmarshal_int16(buffer);
				switch(id)
				{
				case 7851:
					bits.set(0);
					obj.ref_id = unmarshal_int64(buffer);
					break;
				case -10917:
					bits.set(1);
					obj.timestamp = unmarshal_int64(buffer);
					break;
				case 1856:
					bits.set(2);
					obj.cycle = unmarshal_int64(buffer);
					break;
				case 17492:
					bits.set(3);
					obj.status = unmarshal_int16(buffer);
					break;
				case 32568:
					bits.set(4);
					obj.data = unmarshal_double(buffer);
					break;
				default:
					throw new IOException("unknown field in message");
				}
			}
			if (bits.cardinality() != 5)
				throw new IOException("missing required field(s)");
			return obj;
		}

		/**
		 * Visitor for replies: each concrete reply's deliverTo calls the overload for its own
		 * type, so a new reply type needs a matching handle method here.
		 *
		 * One overload per reply type. Adding a reply type means adding a method here, and every
		 * implementor must then handle it.
		 *
		 * Dispatch target for every reply type.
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
		 * Buffer twin of the stream ScalarArray decoder.
		 */
		static ScalarArray unmarshal_ScalarArray(ByteBuffer buf) throws IOException
		{
			int tok = readLength(buf, 0x50);
			if (tok < 0) {
				throw new IOException("invalid array size");
			}
			final BitSet fields = new BitSet(5);
			final ScalarArray inst = new ScalarArray();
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
						// Sized straight from the declared count rather than grown in steps.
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
			if (fields.cardinality() != 5) {
				throw new IOException("missing required field(s)");
			}
			return inst;
		}


		/**
		 * data goes through unmarshal_binary, which checks the remaining bytes first.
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
		 * data goes through unmarshal_string, which checks the remaining bytes first.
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
		 * data as a counted string array sized from its count.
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
		 * Eleven required fields; case order follows the bit indexes.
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
		 * Same as AnalogAlarm, with nominal and mask.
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
		 * Three required fields; the Booleans are optional.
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
		 * Six required fields, including both arrays.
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
						// micros is sized from its own count, independent of data.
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
		 * The status array is required.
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
						// Sized straight from the count.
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


		public abstract void deliverTo(Receiver rcvr);


		public static class ServiceDiscovery extends Reply
		{
			/**
			 * Serialization id for this reply.
			 */
			static final long serialVersionUID = 30289500L;
			public short load = 0;
			/**
			 * Starts empty; hashCode calls serviceLocation.hashCode(), so it needs a non-null
			 * value.
			 */
			public String serviceLocation = "";

			public void deliverTo(Receiver rcvr)
			{
				rcvr.handle(this);
			}

			void marshal(DataOutputStream os) throws IOException
			{
				// Same ten-byte layout as the request headers; the final 0xcd, 0x7e is the code
				// -12930 matched by Reply.unmarshal.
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
				// Resolves to the static Reply writer for ServiceDiscovery.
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
				buf.put((byte)0xcd);
				buf.put((byte)0x7e);
				// Resolves to the buffer writer for ServiceDiscovery.
				marshal(buf, this);
			}

			public boolean equals(Object o)
			{
				if (o instanceof ServiceDiscovery) {
					ServiceDiscovery other = (ServiceDiscovery)o;
					// The two-argument call resolves to the static null-safe DPM.equals.
					return (this.load == other.load
					    && equals(this.serviceLocation, other.serviceLocation));
				}
				return false;
			}

			public int hashCode()
			{
				// load is added to the string hash.
				return (this.load+this.serviceLocation.hashCode());
			}

			public String toString()
			{
				final StringBuilder sb = new StringBuilder("reply ServiceDiscovery {\n");
				sb.append("    int16 load = ").append(load).append(";\n");
				// Quotes only when the value is non-null, so null prints bare.
				sb.append("    string serviceLocation = ").append((serviceLocation != null) ? "\"" : "").append(serviceLocation).append((serviceLocation != null) ? "\"" : "").append(";\n");
				sb.append("}\n");
				return sb.toString();
			}
		}


		public static class OpenList extends Reply
		{
			/**
			 * Serialization id for this reply.
			 */
			static final long serialVersionUID = 313061548L;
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
				// 0x34, 0x9e form 13470, the OpenList reply code.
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
				// list_id alone, matching equals.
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
			/**
			 * Serialization id for this reply.
			 */
			static final long serialVersionUID = 1L;
			/**
			 * Both fields are optional and start null, so a new instance writes a count of 0.
			 */
			public String serviceName;
			public byte[] token;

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
					// With byte arrays the call picks DPM.equals(byte[], byte[]), which compares
					// content.
					return (equals(this.serviceName, other.serviceName)
					    && equals(this.token, other.token));
				}
				return false;
			}

			public int hashCode()
			{
				// A null serviceName adds 0, and Arrays.hashCode of a null token is 0.
				return (((this.serviceName != null) ? this.serviceName.hashCode() : 0)+Arrays.hashCode(this.token));
			}

			public String toString()
			{
				final StringBuilder sb = new StringBuilder("reply Authenticate {\n");
				sb.append("    optional string serviceName = ").append((serviceName != null) ? "\"" : "").append(serviceName).append((serviceName != null) ? "\"" : "").append(";\n");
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


        public static class AddToList extends Reply
        {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID = 1924419347L;

            public int list_id = 0;
            public long ref_id = 0L;
            public short status = 0;

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                // 0x8b, 0xac read back as -29780, the AddToList reply code.
                out.writeByte(0x8b);
                out.writeByte(0xac);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0x8b);
                out.put((byte) 0xac);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof AddToList) {
                    AddToList t = (AddToList) x;
                    // All three fields compared directly.
                    return (list_id == t.list_id && ref_id == t.ref_id && status == t.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Sum of the field hashes.
                return list_id + (new Long(ref_id)).hashCode() + status;
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply AddToList {\n");
                s.append("    int32 list_id = ");
                s.append(list_id);
                s.append(";\n");
                s.append("    int64 ref_id = ");
                s.append(ref_id);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }


        public static class RemoveFromList extends Reply
        {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID = 1924419347L;

            public int list_id = 0;
            public long ref_id = 0L;
            public short status = 0;

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                // 0xf4, 0x1a read back as -3046.
                out.writeByte(0xf4);
                out.writeByte(0x1a);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0xf4);
                out.put((byte) 0x1a);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof RemoveFromList) {
                    RemoveFromList t = (RemoveFromList) x;
                    return (list_id == t.list_id && ref_id == t.ref_id && status == t.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return list_id + (new Long(ref_id)).hashCode() + status;
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply RemoveFromList {\n");
                s.append("    int32 list_id = ");
                s.append(list_id);
                s.append(";\n");
                s.append("    int64 ref_id = ");
                s.append(ref_id);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }


        public static class StartList extends Reply
        {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID = 1886115871L;

            public int list_id = 0;
            public short status = 0;

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                // 0x96, 0x00 read back as -27136.
                out.writeByte(0x96);
                out.writeByte(0x00);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0x96);
                out.put((byte) 0x00);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof StartList) {
                    StartList t = (StartList) x;
                    return (list_id == t.list_id && status == t.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return list_id + status;
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply StartList {\n");
                s.append("    int32 list_id = ");
                s.append(list_id);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }


        public static class ListStatus extends Reply
        {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID = 1886115871L;

            public int list_id = 0;
            public short status = 0;

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                // 0x73, 0x70 form 29552.
                out.writeByte(0x73);
                out.writeByte(0x70);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0x73);
                out.put((byte) 0x70);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof ListStatus) {
                    ListStatus t = (ListStatus) x;
                    return (list_id == t.list_id && status == t.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return list_id + status;
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply ListStatus {\n");
                s.append("    int32 list_id = ");
                s.append(list_id);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }


        public static class Status extends Reply
        {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID = 4058030469L;

            public long ref_id = 0L;
            public long timestamp = 0L;
            public long cycle = 0L;
            public short status = 0;

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                // 0xd6, 0xad read back as -10579.
                out.writeByte(0xd6);
                out.writeByte(0xad);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0xd6);
                out.put((byte) 0xad);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof Status) {
                    Status t = (Status) x;
                    return (ref_id == t.ref_id && timestamp == t.timestamp && cycle == t.cycle && status == t.status);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Sum of the three long hashes and status.
                return (new Long(ref_id)).hashCode() + (new Long(timestamp)).hashCode() + (new Long(cycle)).hashCode() + status;
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply Status {\n");
                s.append("    int64 ref_id = ");
                s.append(ref_id);
                s.append(";\n");
                s.append("    int64 timestamp = ");
                s.append(timestamp);
                s.append(";\n");
                s.append("    int64 cycle = ");
                s.append(cycle);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }


        public static class DeviceInfo extends Reply
        {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID = -2354809111L;

            public long ref_id = 0L;
            public int di = 0;
            /**
             * name and description are required and start empty; hashCode calls both without null
             * checks.
             */
            public String name = "";
            public String description = "";
            /**
             * Optional: null leaves the field off the wire.
             */
            public String units;
            /**
             * Boxed so that absence is null rather than 0.
             */
            public Short format_hint;

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                // 0x6f, 0xed form 28653.
                out.writeByte(0x6f);
                out.writeByte(0xed);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0x6f);
                out.put((byte) 0xed);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof DeviceInfo) {
                    DeviceInfo t = (DeviceInfo) x;
                    // The strings and the boxed hint are compared null-safely.
                    return (ref_id == t.ref_id && di == t.di && (DPM.equals(name, t.name)) && (DPM.equals(description, t.description)) && (DPM.equals(units, t.units)) && (DPM.equals(format_hint, t.format_hint)));
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return (new Long(ref_id)).hashCode() + di + name.hashCode() + description.hashCode() + (units != null ? units.hashCode() : 0) + (format_hint != null ? format_hint.hashCode() : 0);
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply DeviceInfo {\n");
                s.append("    int64 ref_id = ");
                s.append(ref_id);
                s.append(";\n");
                s.append("    int32 di = ");
                s.append(di);
                s.append(";\n");
                s.append("    string name = ");
                if (name != null) s.append('"');
                s.append(name);
                if (name != null) s.append('"');
                s.append(";\n");
                s.append("    string description = ");
                if (description != null) s.append('"');
                s.append(description);
                if (description != null) s.append('"');
                s.append(";\n");
                s.append("    optional string units = ");
                if (units != null) s.append('"');
                s.append(units);
                if (units != null) s.append('"');
                s.append(";\n");
                s.append("    optional int16 format_hint = ");
                // StringBuilder prints a null hint as null.
                s.append(format_hint);
                s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }


        public static class Scalar extends Reply
        {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID = 5350367030L;

            public long ref_id = 0L;
            public long timestamp = 0L;
            public long cycle = 0L;
            public short status = 0;
            public double data = 0.0d;

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                // 0xd6, 0xab read back as -10581, two below Status.
                out.writeByte(0xd6);
                out.writeByte(0xab);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0xd6);
                out.put((byte) 0xab);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof Scalar) {
                    Scalar t = (Scalar) x;
                    // data uses ==, so a NaN reading makes the message unequal even to itself.
                    return (ref_id == t.ref_id && timestamp == t.timestamp && cycle == t.cycle && status == t.status && data == t.data);
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Boxed Double hash for data.
                return (new Long(ref_id)).hashCode() + (new Long(timestamp)).hashCode() + (new Long(cycle)).hashCode() + status + (new Double(data)).hashCode();
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply Scalar {\n");
                s.append("    int64 ref_id = ");
                s.append(ref_id);
                s.append(";\n");
                s.append("    int64 timestamp = ");
                s.append(timestamp);
                s.append(";\n");
                s.append("    int64 cycle = ");
                s.append(cycle);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("    double data = ");
                s.append(data);
                s.append(";\n");
                s.append("}\n");
                return s.toString();
            }
        }


        public static class ScalarArray extends Reply
        {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID = 5350367030L;

            public long ref_id = 0L;
            public long timestamp = 0L;
            public long cycle = 0L;
            public short status = 0;
            public double data[] = new double[0];

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                // 0x59, 0xfc form 23036.
                out.writeByte(0x59);
                out.writeByte(0xfc);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0x59);
                out.put((byte) 0xfc);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof ScalarArray) {
                    ScalarArray t = (ScalarArray) x;
                    // Arrays.equals on doubles treats NaN elements as equal.
                    return (ref_id == t.ref_id && timestamp == t.timestamp && cycle == t.cycle && status == t.status && (Arrays.equals(data, t.data)));
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return (new Long(ref_id)).hashCode() + (new Long(timestamp)).hashCode() + (new Long(cycle)).hashCode() + status + Arrays.hashCode(data);
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply ScalarArray {\n");
                s.append("    int64 ref_id = ");
                s.append(ref_id);
                s.append(";\n");
                s.append("    int64 timestamp = ");
                s.append(timestamp);
                s.append(";\n");
                s.append("    int64 cycle = ");
                s.append(cycle);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("    double data[] = ");
                if (data != null) {
                    s.append("double[");
                    s.append(data.length);
                    s.append("];\n");
                } else {
                    s.append("null;\n");
                }
                s.append("}\n");
                return s.toString();
            }
        }


        public static class Raw extends Reply
        {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID = 4214913457L;

            public long ref_id = 0L;
            public long timestamp = 0L;
            public long cycle = 0L;
            public short status = 0;
            public byte data[] = new byte[0];

            @Override
            public void deliverTo(Receiver rx)
            {
                rx.handle(this);
            }

            @Override
            void marshal(DataOutputStream out) throws IOException
            {
                out.writeByte(0x51);
                out.writeByte(0x03);
                out.writeByte(0x14);
                out.writeByte(0xb1);
                out.writeByte(0x3a);
                out.writeByte(0x70);
                out.writeByte(0x3a);
                out.writeByte(0x12);
                // 0xcf, 0x5e read back as -12450.
                out.writeByte(0xcf);
                out.writeByte(0x5e);
                marshal(out, this);
            }

            @Override
            void _marshal(ByteBuffer out) throws IOException
            {
                out.put((byte) 0x51);
                out.put((byte) 0x03);
                out.put((byte) 0x14);
                out.put((byte) 0xb1);
                out.put((byte) 0x3a);
                out.put((byte) 0x70);
                out.put((byte) 0x3a);
                out.put((byte) 0x12);
                out.put((byte) 0xcf);
                out.put((byte) 0x5e);
                marshal(out, this);
            }

            @Override
            public boolean equals(Object x)
            {
                if (x instanceof Raw) {
                    Raw t = (Raw) x;
                    // Resolves to DPM.equals(byte[], byte[]), a content comparison.
                    return (ref_id == t.ref_id && timestamp == t.timestamp && cycle == t.cycle && status == t.status && (DPM.equals(data, t.data)));
                } else {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                return (new Long(ref_id)).hashCode() + (new Long(timestamp)).hashCode() + (new Long(cycle)).hashCode() + status + Arrays.hashCode(data);
            }

            @Override
            public String toString()
            {
                StringBuilder s = new StringBuilder();
                s.append("reply Raw {\n");
                s.append("    int64 ref_id = ");
                s.append(ref_id);
                s.append(";\n");
                s.append("    int64 timestamp = ");
                s.append(timestamp);
                s.append(";\n");
                s.append("    int64 cycle = ");
                s.append(cycle);
                s.append(";\n");
                s.append("    int16 status = ");
                s.append(status);
                s.append(";\n");
                s.append("    binary data = ");
                if (data != null) {
                    s.append("binary[");
                    s.append(data.length);
                    s.append("];\n");
                } else {
                    s.append("null;\n");
                }
                s.append("}\n");
                return s.toString();
            }
        }


        public static class Text extends Reply {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID=4629671542L;

            public long ref_id=0;
            public long timestamp=0;
            public long cycle=0;
            public short status=0;
            /**
             * Starts empty; hashCode calls data.hashCode() directly.
             */
            public String data="";

            public void deliverTo( Receiver receiver ) {   receiver.handle(this);    }

            void marshal( DataOutputStream output )
                throws IOException
            {
                // Char literals give the same bytes as the other headers: ':' is 58, 'p' is 112,
                // '\022' is 18.
                output.writeByte(81);
                output.writeByte(3);
                output.writeByte(20);
                output.writeByte(-79);
                output.writeByte(':');
                output.writeByte('p');
                output.writeByte(':');
                output.writeByte('\022');
                // '\217' is 143 and '2' is 50, which read back as -28878, the Text code.
                output.writeByte('\217');
                output.writeByte('2');
                marshal(output,this);
            }

            void _marshal( ByteBuffer output )
                throws IOException
            {
                output.put((byte)81);
                output.put((byte)3);
                output.put((byte)20);
                output.put((byte)-79);
                output.put((byte)':');
                output.put((byte)'p');
                output.put((byte)':');
                output.put((byte)'\022');
                output.put((byte)'\217');
                output.put((byte)'2');
                marshal(output,this);
            }

            public boolean equals( Object o ) {
                if( o instanceof Text ) {
                    Text the = (Text)o;
                    // data compared null-safely.
                    return     ( this.ref_id == the.ref_id ) &&
                        ( this.timestamp == the.timestamp ) &&
                        ( this.cycle == the.cycle ) &&
                        ( this.status == the.status ) &&
                        DPM.equals(this.data,the.data);
                }
                return false;
            }

            public int hashCode() {
                return new Long(ref_id).hashCode() +
                    new Long(timestamp).hashCode() +
                    new Long(cycle).hashCode() +
                    status +
                    data.hashCode();
            }

            public String toString() {
                StringBuilder buf = new StringBuilder(
                    "reply Text {\n");
                buf.append("    int64 ref_id = ");
                buf.append(this.ref_id);
                buf.append(";\n");
                buf.append("    int64 timestamp = ");
                buf.append(this.timestamp);
                buf.append(";\n");
                buf.append("    int64 cycle = ");
                buf.append(this.cycle);
                buf.append(";\n");
                buf.append("    int16 status = ");
                buf.append(this.status);
                buf.append(";\n");
                buf.append("    string data = ");
                // Quotes only around a non-null value.
                if( this.data != null ) buf.append('\"');
                buf.append(this.data);
                if( this.data != null ) buf.append('\"');
                buf.append(";\n");
                buf.append('}');
                buf.append('\n');
                return buf.toString();
            }
        }


        public static class TextArray extends Reply {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID=4629671542L;

            public long ref_id=0;
            public long timestamp=0;
            public long cycle=0;
            public short status=0;
            public String[] data=new String[] {
            };

            public void deliverTo( Receiver receiver ) {   receiver.handle(this);    }

            void marshal( DataOutputStream output )
                throws IOException
            {
                output.writeByte(81);
                output.writeByte(3);
                output.writeByte(20);
                output.writeByte(-79);
                output.writeByte(':');
                output.writeByte('p');
                output.writeByte(':');
                output.writeByte('\022');
                // '2' and '{' are 50 and 123, forming 12923.
                output.writeByte('2');
                output.writeByte('{');
                marshal(output,this);
            }

            void _marshal( ByteBuffer output )
                throws IOException
            {
                output.put((byte)81);
                output.put((byte)3);
                output.put((byte)20);
                output.put((byte)-79);
                output.put((byte)':');
                output.put((byte)'p');
                output.put((byte)':');
                output.put((byte)'\022');
                output.put((byte)'2');
                output.put((byte)'{');
                marshal(output,this);
            }

            public boolean equals( Object o ) {
                if( o instanceof TextArray ) {
                    TextArray the = (TextArray)o;
                    // Arrays.equals compares the strings element by element.
                    return     ( this.ref_id == the.ref_id ) &&
                        ( this.timestamp == the.timestamp ) &&
                        ( this.cycle == the.cycle ) &&
                        ( this.status == the.status ) &&
                        Arrays.equals(this.data,the.data);
                }
                return false;
            }

            public int hashCode() {
                return new Long(ref_id).hashCode() +
                    new Long(timestamp).hashCode() +
                    new Long(cycle).hashCode() +
                    status +
                    Arrays.hashCode(data);
            }

            public String toString() {
                StringBuilder buf = new StringBuilder(
                    "reply TextArray {\n");
                buf.append("    int64 ref_id = ");
                buf.append(this.ref_id);
                buf.append(";\n");
                buf.append("    int64 timestamp = ");
                buf.append(this.timestamp);
                buf.append(";\n");
                buf.append("    int64 cycle = ");
                buf.append(this.cycle);
                buf.append(";\n");
                buf.append("    int16 status = ");
                buf.append(this.status);
                buf.append(";\n");
                buf.append("    string data[] = ");
                if( this.data != null ) {
                    buf.append("string[");
                    buf.append(this.data.length);
                    buf.append("];\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append('}');
                buf.append('\n');
                return buf.toString();
            }
        }


        public static class AnalogAlarm extends Reply {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID=-3577669136L;

            public long ref_id=0;
            public long timestamp=0;
            public long cycle=0;
            public double minimum=0.0;
            public double maximum=0.0;
            public boolean alarm_enable=false;
            public boolean alarm_status=false;
            public boolean abort=false;
            public boolean abort_inhibit=false;
            public int tries_needed=0;
            public int tries_now=0;

            public void deliverTo( Receiver receiver ) {   receiver.handle(this);    }

            void marshal( DataOutputStream output )
                throws IOException
            {
                output.writeByte(81);
                output.writeByte(3);
                output.writeByte(20);
                output.writeByte(-79);
                output.writeByte(':');
                output.writeByte('p');
                output.writeByte(':');
                output.writeByte('\022');
                // 'u' and '\210' are 117 and 136, forming 30088.
                output.writeByte('u');
                output.writeByte('\210');
                marshal(output,this);
            }

            void _marshal( ByteBuffer output )
                throws IOException
            {
                output.put((byte)81);
                output.put((byte)3);
                output.put((byte)20);
                output.put((byte)-79);
                output.put((byte)':');
                output.put((byte)'p');
                output.put((byte)':');
                output.put((byte)'\022');
                output.put((byte)'u');
                output.put((byte)'\210');
                marshal(output,this);
            }

            public boolean equals( Object o ) {
                if( o instanceof AnalogAlarm ) {
                    AnalogAlarm the = (AnalogAlarm)o;
                    // Doubles compared with ==, so NaN limits never match.
                    return     ( this.ref_id == the.ref_id ) &&
                        ( this.timestamp == the.timestamp ) &&
                        ( this.cycle == the.cycle ) &&
                        ( this.minimum == the.minimum ) &&
                        ( this.maximum == the.maximum ) &&
                        ( this.alarm_enable == the.alarm_enable ) &&
                        ( this.alarm_status == the.alarm_status ) &&
                        ( this.abort == the.abort ) &&
                        ( this.abort_inhibit == the.abort_inhibit ) &&
                        ( this.tries_needed == the.tries_needed ) &&
                        ( this.tries_now == the.tries_now );
                }
                return false;
            }

            public int hashCode() {
                // Boolean.hashCode is 1231 for true and 1237 for false, so each flag adds one of
                // those.
                return new Long(ref_id).hashCode() +
                    new Long(timestamp).hashCode() +
                    new Long(cycle).hashCode() +
                    new Double(minimum).hashCode() +
                    new Double(maximum).hashCode() +
                    new Boolean(alarm_enable).hashCode() +
                    new Boolean(alarm_status).hashCode() +
                    new Boolean(abort).hashCode() +
                    new Boolean(abort_inhibit).hashCode() +
                    tries_needed +
                    tries_now;
            }

            public String toString() {
                StringBuilder buf = new StringBuilder(
                    "reply AnalogAlarm {\n");
                buf.append("    int64 ref_id = ");
                buf.append(this.ref_id);
                buf.append(";\n");
                buf.append("    int64 timestamp = ");
                buf.append(this.timestamp);
                buf.append(";\n");
                buf.append("    int64 cycle = ");
                buf.append(this.cycle);
                buf.append(";\n");
                buf.append("    double minimum = ");
                buf.append(this.minimum);
                buf.append(";\n");
                buf.append("    double maximum = ");
                buf.append(this.maximum);
                buf.append(";\n");
                buf.append("    bool alarm_enable = ");
                buf.append(this.alarm_enable);
                buf.append(";\n");
                buf.append("    bool alarm_status = ");
                buf.append(this.alarm_status);
                buf.append(";\n");
                buf.append("    bool abort = ");
                buf.append(this.abort);
                buf.append(";\n");
                buf.append("    bool abort_inhibit = ");
                buf.append(this.abort_inhibit);
                buf.append(";\n");
                buf.append("    int32 tries_needed = ");
                buf.append(this.tries_needed);
                buf.append(";\n");
                buf.append("    int32 tries_now = ");
                buf.append(this.tries_now);
                buf.append(";\n");
                buf.append('}');
                buf.append('\n');
                return buf.toString();
            }
        }


        public static class DigitalAlarm extends Reply {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID=-5902342618L;

            public long ref_id=0;
            public long timestamp=0;
            public long cycle=0;
            public int nominal=0;
            public int mask=0;
            public boolean alarm_enable=false;
            public boolean alarm_status=false;
            public boolean abort=false;
            public boolean abort_inhibit=false;
            public int tries_needed=0;
            public int tries_now=0;

            public void deliverTo( Receiver receiver ) {   receiver.handle(this);    }

            void marshal( DataOutputStream output )
                throws IOException
            {
                output.writeByte(81);
                output.writeByte(3);
                output.writeByte(20);
                output.writeByte(-79);
                output.writeByte(':');
                output.writeByte('p');
                output.writeByte(':');
                output.writeByte('\022');
                // '\307' and '\233' are 199 and 155, reading back as -14437.
                output.writeByte('\307');
                output.writeByte('\233');
                marshal(output,this);
            }

            void _marshal( ByteBuffer output )
                throws IOException
            {
                output.put((byte)81);
                output.put((byte)3);
                output.put((byte)20);
                output.put((byte)-79);
                output.put((byte)':');
                output.put((byte)'p');
                output.put((byte)':');
                output.put((byte)'\022');
                output.put((byte)'\307');
                output.put((byte)'\233');
                marshal(output,this);
            }

            public boolean equals( Object o ) {
                if( o instanceof DigitalAlarm ) {
                    DigitalAlarm the = (DigitalAlarm)o;
                    return     ( this.ref_id == the.ref_id ) &&
                        ( this.timestamp == the.timestamp ) &&
                        ( this.cycle == the.cycle ) &&
                        ( this.nominal == the.nominal ) &&
                        ( this.mask == the.mask ) &&
                        ( this.alarm_enable == the.alarm_enable ) &&
                        ( this.alarm_status == the.alarm_status ) &&
                        ( this.abort == the.abort ) &&
                        ( this.abort_inhibit == the.abort_inhibit ) &&
                        ( this.tries_needed == the.tries_needed ) &&
                        ( this.tries_now == the.tries_now );
                }
                return false;
            }

            public int hashCode() {
                // nominal and mask are added as ints.
                return new Long(ref_id).hashCode() +
                    new Long(timestamp).hashCode() +
                    new Long(cycle).hashCode() +
                    nominal +
                    mask +
                    new Boolean(alarm_enable).hashCode() +
                    new Boolean(alarm_status).hashCode() +
                    new Boolean(abort).hashCode() +
                    new Boolean(abort_inhibit).hashCode() +
                    tries_needed +
                    tries_now;
            }

            public String toString() {
                StringBuilder buf = new StringBuilder(
                    "reply DigitalAlarm {\n");
                buf.append("    int64 ref_id = ");
                buf.append(this.ref_id);
                buf.append(";\n");
                buf.append("    int64 timestamp = ");
                buf.append(this.timestamp);
                buf.append(";\n");
                buf.append("    int64 cycle = ");
                buf.append(this.cycle);
                buf.append(";\n");
                buf.append("    int32 nominal = ");
                buf.append(this.nominal);
                buf.append(";\n");
                buf.append("    int32 mask = ");
                buf.append(this.mask);
                buf.append(";\n");
                buf.append("    bool alarm_enable = ");
                buf.append(this.alarm_enable);
                buf.append(";\n");
                buf.append("    bool alarm_status = ");
                buf.append(this.alarm_status);
                buf.append(";\n");
                buf.append("    bool abort = ");
                buf.append(this.abort);
                buf.append(";\n");
                buf.append("    bool abort_inhibit = ");
                buf.append(this.abort_inhibit);
                buf.append(";\n");
                buf.append("    int32 tries_needed = ");
                buf.append(this.tries_needed);
                buf.append(";\n");
                buf.append("    int32 tries_now = ");
                buf.append(this.tries_now);
                buf.append(";\n");
                buf.append('}');
                buf.append('\n');
                return buf.toString();
            }
        }


        public static class BasicStatus extends Reply {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID=2484976146L;

            public long ref_id=0;
            public long timestamp=0;
            public long cycle=0;
            /**
             * Each flag is optional; null omits it on the wire.
             */
            public Boolean on=null;
            public Boolean ready=null;
            public Boolean remote=null;
            public Boolean positive=null;
            public Boolean ramp=null;

            public void deliverTo( Receiver receiver ) {   receiver.handle(this);    }

            void marshal( DataOutputStream output )
                throws IOException
            {
                output.writeByte(81);
                output.writeByte(3);
                output.writeByte(20);
                output.writeByte(-79);
                output.writeByte(':');
                output.writeByte('p');
                output.writeByte(':');
                output.writeByte('\022');
                // '\362' and '\371' are 242 and 249, reading back as -3335.
                output.writeByte('\362');
                output.writeByte('\371');
                marshal(output,this);
            }

            void _marshal( ByteBuffer output )
                throws IOException
            {
                output.put((byte)81);
                output.put((byte)3);
                output.put((byte)20);
                output.put((byte)-79);
                output.put((byte)':');
                output.put((byte)'p');
                output.put((byte)':');
                output.put((byte)'\022');
                output.put((byte)'\362');
                output.put((byte)'\371');
                marshal(output,this);
            }

            public boolean equals( Object o ) {
                if( o instanceof BasicStatus ) {
                    BasicStatus the = (BasicStatus)o;
                    // Flags compared null-safely, so an absent flag equals only another absent
                    // one.
                    return     ( this.ref_id == the.ref_id ) &&
                        ( this.timestamp == the.timestamp ) &&
                        ( this.cycle == the.cycle ) &&
                        DPM.equals(this.on,the.on) &&
                        DPM.equals(this.ready,the.ready) &&
                        DPM.equals(this.remote,the.remote) &&
                        DPM.equals(this.positive,the.positive) &&
                        DPM.equals(this.ramp,the.ramp);
                }
                return false;
            }

            public int hashCode() {
                // A null flag adds 0 to the hash.
                return new Long(ref_id).hashCode() +
                    new Long(timestamp).hashCode() +
                    new Long(cycle).hashCode() +
                    (on != null ? on.hashCode() : 0) +
                    (ready != null ? ready.hashCode() : 0) +
                    (remote != null ? remote.hashCode() : 0) +
                    (positive != null ? positive.hashCode() : 0) +
                    (ramp != null ? ramp.hashCode() : 0);
            }

            public String toString() {
                StringBuilder buf = new StringBuilder(
                    "reply BasicStatus {\n");
                buf.append("    int64 ref_id = ");
                buf.append(this.ref_id);
                buf.append(";\n");
                buf.append("    int64 timestamp = ");
                buf.append(this.timestamp);
                buf.append(";\n");
                buf.append("    int64 cycle = ");
                buf.append(this.cycle);
                buf.append(";\n");
                buf.append("    optional bool on = ");
                // A null flag prints as null.
                buf.append(this.on);
                buf.append(";\n");
                buf.append("    optional bool ready = ");
                buf.append(this.ready);
                buf.append(";\n");
                buf.append("    optional bool remote = ");
                buf.append(this.remote);
                buf.append(";\n");
                buf.append("    optional bool positive = ");
                buf.append(this.positive);
                buf.append(";\n");
                buf.append("    optional bool ramp = ");
                buf.append(this.ramp);
                buf.append(";\n");
                buf.append('}');
                buf.append('\n');
                return buf.toString();
            }
        }


        public static class TimedScalarArray extends Reply {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID=4429882412L;

            public long ref_id=0;
            public long timestamp=0;
            public long cycle=0;
            public short status=0;
            public double[] data=new double[] {
            };
            /**
             * Both arrays start empty and are written as separate counted fields.
             */
            public long[] micros=new long[] {
            };

            public void deliverTo( Receiver receiver ) {   receiver.handle(this);    }

            void marshal( DataOutputStream output )
                throws IOException
            {
                output.writeByte(81);
                output.writeByte(3);
                output.writeByte(20);
                output.writeByte(-79);
                output.writeByte(':');
                output.writeByte('p');
                output.writeByte(':');
                output.writeByte('\022');
                // 'z' and '2' are 122 and 50, forming 31282.
                output.writeByte('z');
                output.writeByte('2');
                marshal(output,this);
            }

            void _marshal( ByteBuffer output )
                throws IOException
            {
                output.put((byte)81);
                output.put((byte)3);
                output.put((byte)20);
                output.put((byte)-79);
                output.put((byte)':');
                output.put((byte)'p');
                output.put((byte)':');
                output.put((byte)'\022');
                output.put((byte)'z');
                output.put((byte)'2');
                marshal(output,this);
            }

            public boolean equals( Object o ) {
                if( o instanceof TimedScalarArray ) {
                    TimedScalarArray the = (TimedScalarArray)o;
                    // Both arrays compared by content.
                    return     ( this.ref_id == the.ref_id ) &&
                        ( this.timestamp == the.timestamp ) &&
                        ( this.cycle == the.cycle ) &&
                        ( this.status == the.status ) &&
                        Arrays.equals(this.data,the.data) &&
                        Arrays.equals(this.micros,the.micros);
                }
                return false;
            }

            public int hashCode() {
                return new Long(ref_id).hashCode() +
                    new Long(timestamp).hashCode() +
                    new Long(cycle).hashCode() +
                    status +
                    Arrays.hashCode(data) +
                    Arrays.hashCode(micros);
            }

            public String toString() {
                StringBuilder buf = new StringBuilder(
                    "reply TimedScalarArray {\n");
                buf.append("    int64 ref_id = ");
                buf.append(this.ref_id);
                buf.append(";\n");
                buf.append("    int64 timestamp = ");
                buf.append(this.timestamp);
                buf.append(";\n");
                buf.append("    int64 cycle = ");
                buf.append(this.cycle);
                buf.append(";\n");
                buf.append("    int16 status = ");
                buf.append(this.status);
                buf.append(";\n");
                buf.append("    double data[] = ");
                if( this.data != null ) {
                    buf.append("double[");
                    buf.append(this.data.length);
                    buf.append("];\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append("    int64 micros[] = ");
                if( this.micros != null ) {
                    buf.append("int64[");
                    buf.append(this.micros.length);
                    buf.append("];\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append('}');
                buf.append('\n');
                return buf.toString();
            }
        }


        public static class ApplySettings extends Reply {
            /**
             * Serialization id for this reply.
             */
            static final long serialVersionUID=-1457047527L;

            /**
             * Starts as an empty array, which encodes as a count of 0.
             */
            public SettingStatus[] status=new SettingStatus[] {
            };

            public void deliverTo( Receiver receiver ) {   receiver.handle(this);    }

            void marshal( DataOutputStream output )
                throws IOException
            {
                output.writeByte(81);
                output.writeByte(3);
                output.writeByte(20);
                output.writeByte(-79);
                output.writeByte(':');
                output.writeByte('p');
                output.writeByte(':');
                output.writeByte('\022');
                // 'C' and '\300' are 67 and 192, forming 17344.
                output.writeByte('C');
                output.writeByte('\300');
                marshal(output,this);
            }

            void _marshal( ByteBuffer output )
                throws IOException
            {
                output.put((byte)81);
                output.put((byte)3);
                output.put((byte)20);
                output.put((byte)-79);
                output.put((byte)':');
                output.put((byte)'p');
                output.put((byte)':');
                output.put((byte)'\022');
                output.put((byte)'C');
                output.put((byte)'\300');
                marshal(output,this);
            }

            public boolean equals( Object o ) {
                if( o instanceof ApplySettings ) {
                    ApplySettings the = (ApplySettings)o;
                    // Elements compared with SettingStatus.equals.
                    return Arrays.equals(this.status,the.status);
                }
                return false;
            }

            public int hashCode() {
                return Arrays.hashCode(status);
            }

            public String toString() {
                StringBuilder buf = new StringBuilder(
                    "reply ApplySettings {\n");
                buf.append("    SettingStatus status[] = ");
                if( this.status != null ) {
                    buf.append("SettingStatus[");
                    buf.append(this.status.length);
                    buf.append("];\n");
                } else {
                    buf.append("null;\n");
                }
                buf.append('}');
                buf.append('\n');
                return buf.toString();
            }
        }
}
} // DPM
