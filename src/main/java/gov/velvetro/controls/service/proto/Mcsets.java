package gov.velvetro.controls.service.proto;

import java.io.Serializable;

/** Marshalling support for the 'Mcsets' SDD protocol. */
public abstract class Mcsets implements Serializable {
    /**
     * ISO-8859-1 maps every byte from 0 to 255 to one character, so decoding never fails and a
     * string's byte count equals its character count.
     */
    private final static java.nio.charset.Charset
	charSet = java.nio.charset.Charset.forName("ISO-8859-1");

    /**
     * Version id of the classes generated for this protocol.
     * @return the version id of the protocol.
     */
    public final static String version() { return ""; }


    /**
     * Header block of a report.
     */
    public static class Header implements java.io.Serializable {
	/**
	 * Fixed for Java serialization; changing it makes previously serialized Header objects
	 * unreadable.
	 */
	static final long serialVersionUID = -5087867723L;
	/**
	 * <strong>Marshalled field:</strong>
	 * This datum is a 16-bit signed integer.
	 */
	public short version = 0;
	/**
	 * <strong>Marshalled field:</strong>
	 * This datum is a 32-bit signed integer.
	 */
	public int node = 0;
	/**
	 * <strong>Marshalled field:</strong>
	 * This datum is a 16-bit signed integer.
	 */
	public short console = 0;
	/**
	 * <strong>Marshalled field:</strong>
	 * This datum is a text value, encoded as ISO-8859-1.
	 */
	public String acnet_name = "";
	/**
	 * <strong>Marshalled field:</strong>
	 * This datum is a text value, encoded as ISO-8859-1.
	 */
	public String application_name = "";
	/**
	 * <strong>Marshalled field:</strong>
	 * This datum is a 32-bit signed integer.
	 */
	public int console_user_id = 0;
	/**
	 * <strong>Marshalled field:</strong>
	 * This datum is a text value, encoded as ISO-8859-1.
	 */
	public String display_name = "";

	/** 
	 * Determine if two values of this class are equal.
	 * @param o the object to compare to this one.
	 * @return true if the objects are equal.
	 */
	public boolean equals(Object o) {
	    if (o instanceof Header) {
		Header tmp = (Header) o;
		return version == tmp.version &&
		    node == tmp.node &&
		    console == tmp.console &&
		    Mcsets.equals(acnet_name, tmp.acnet_name) &&
		    Mcsets.equals(application_name, tmp.application_name) &&
		    console_user_id == tmp.console_user_id &&
		    Mcsets.equals(display_name, tmp.display_name);
	    }
	    else return false;
	}
	/**
	 * Return the sum of the field values and their hash codes.
	 */
	public int hashCode() {
	    // The sum wraps on overflow, which is harmless for hashing; every field compared in equals
	    // is summed here, so equal headers give equal codes.
	    return version + node + console + acnet_name.hashCode() +
		application_name.hashCode() + console_user_id + display_name.hashCode();
	}
	public String toString() {
	    StringBuilder buf = new StringBuilder();
	    buf.append("struct Header {\n");
	    buf.append("    int16 version = ");
	    buf.append(version);
	    buf.append(";\n");
	    buf.append("    int32 node = ");
	    buf.append(node);
	    buf.append(";\n");
	    buf.append("    int16 console = ");
	    buf.append(console);
	    buf.append(";\n");
	    buf.append("    string acnet_name = ");
	    // Quotes are added only around a non-null string, so a null field prints as the bare word
	    // null.
	    if (acnet_name != null) buf.append('"');
	    buf.append(acnet_name);
	    if (acnet_name != null) buf.append('"');
	    buf.append(";\n");
	    buf.append("    string application_name = ");
	    if (application_name != null) buf.append('"');
	    buf.append(application_name);
	    if (application_name != null) buf.append('"');
	    buf.append(";\n");
	    buf.append("    int32 console_user_id = ");
	    buf.append(console_user_id);
	    buf.append(";\n");
	    buf.append("    string display_name = ");
	    if (display_name != null) buf.append('"');
	    buf.append(display_name);
	    if (display_name != null) buf.append('"');
	    buf.append(";\n");
	    buf.append("}\n");
	    return buf.toString();
	}

	/**
	 * Writes only the struct body, with no "SDD" prefix or protocol id, so the bytes are read back
	 * with unmarshal_Header, not Request.unmarshal.
	 */
	public void marshal(java.io.OutputStream os) throws java.io.IOException {
	    Mcsets.marshal(new java.io.DataOutputStream(os), this);
	}
	public void marshal(java.nio.ByteBuffer buf) throws java.io.IOException {
	    Mcsets.marshal(buf, this);
	}
    }
    /**
     * Info block of a report.
     */
    public static class Info implements java.io.Serializable {
	/**
	 * Fixed for Java serialization; changing it makes previously serialized Info objects
	 * unreadable.
	 */
	static final long serialVersionUID = -284324289L;
	/**
	 * <strong>Marshalled field:</strong>
	 * This datum is a 32-bit signed integer.
	 */
	public int di = 0;
	/**
	 * <strong>Marshalled field:</strong>
	 * This datum is a 16-bit signed integer.
	 */
	public short pi = 0;
	/**
	 * <strong>Marshalled field:</strong>
	 * This datum is a 32-bit signed integer.
	 */
	public int seconds = 0;
	/**
	 * <strong>Marshalled field:</strong>
	 * This datum is a 32-bit signed integer.
	 */
	public int nanoseconds = 0;
	/**
	 * <strong>Marshalled field:</strong>
	 * This datum is a 32-bit signed integer.
	 */
	public int length = 0;
	/**
	 * <strong>Marshalled field:</strong>
	 * This datum is a 32-bit signed integer.
	 */
	public int offset = 0;
	/**
	 * <strong>Marshalled field:</strong>
	 * This datum is an array of 8-bit bytes.
	 */
	public byte data[] = new byte[0];

	/** 
	 * Determine if two values of this class are equal.
	 * @param o the object to compare to this one.
	 * @return true if the objects are equal.
	 */
	public boolean equals(Object o) {
	    if (o instanceof Info) {
		Info tmp = (Info) o;
		return di == tmp.di &&
		    pi == tmp.pi &&
		    seconds == tmp.seconds &&
		    nanoseconds == tmp.nanoseconds &&
		    length == tmp.length &&
		    offset == tmp.offset &&
		    Mcsets.equals(data, tmp.data);
	    }
	    else return false;
	}
	/**
	 * Return the sum of the field values and the hash code of the data.
	 */
	public int hashCode() {
	    // Arrays.hashCode gives equal contents equal codes, matching the Arrays.equals comparison
	    // in equals.
	    return di + pi + seconds + nanoseconds + length + offset + java.util.Arrays.hashCode(data);
	}
	public String toString() {
	    StringBuilder buf = new StringBuilder();
	    buf.append("struct Info {\n");
	    buf.append("    int32 di = ");
	    buf.append(di);
	    buf.append(";\n");
	    buf.append("    int16 pi = ");
	    buf.append(pi);
	    buf.append(";\n");
	    buf.append("    int32 seconds = ");
	    buf.append(seconds);
	    buf.append(";\n");
	    buf.append("    int32 nanoseconds = ");
	    buf.append(nanoseconds);
	    buf.append(";\n");
	    buf.append("    int32 length = ");
	    buf.append(length);
	    buf.append(";\n");
	    buf.append("    int32 offset = ");
	    buf.append(offset);
	    buf.append(";\n");
	    buf.append("    binary data = ");
	    // Only the array length is printed, never the bytes.
	    if (data != null) {
		buf.append("binary[");
		buf.append(data.length);
		buf.append("];\n");
	    }
	    else buf.append("null;\n");
	    buf.append("}\n");
	    return buf.toString();
	}

	/**
	 * Writes only the struct body, read back with unmarshal_Info.
	 */
	public void marshal(java.io.OutputStream os) throws java.io.IOException {
	    Mcsets.marshal(new java.io.DataOutputStream(os), this);
	}
	public void marshal(java.nio.ByteBuffer buf) throws java.io.IOException {
	    Mcsets.marshal(buf, this);
	}
    }

    /**
     * The reader accepts any field order, but this order must stay identical to the ByteBuffer
     * writer so both forms produce the same bytes.
     */
    static void marshal(java.io.DataOutputStream os, Header v) throws java.io.IOException {
	// The entry count must stay twice the number of fields written below, since the reader
	// consumes a label and a value per pair of entries; 0x0e is 14 for seven fields.
	os.writeByte(0x51); os.writeByte(0x0e); // array tag, 14 entries
	os.writeByte(0x12); // integer tag, 2 bytes
	os.writeByte(0x2f); // field label (high byte)
	os.writeByte(0x10); // field label (low byte)
	marshal(os, v.version);
	os.writeByte(0x12); // integer tag, 2 bytes
	os.writeByte(0x53); // field label (high byte)
	os.writeByte(0x69); // field label (low byte)
	marshal(os, v.node);
	os.writeByte(0x12); // integer tag, 2 bytes
	os.writeByte(0xd8); // field label (high byte)
	os.writeByte(0x13); // field label (low byte)
	marshal(os, v.console);
	os.writeByte(0x12); // integer tag, 2 bytes
	os.writeByte(0x69); // field label (high byte)
	os.writeByte(0x79); // field label (low byte)
	marshal(os, v.acnet_name);
	os.writeByte(0x12); // integer tag, 2 bytes
	os.writeByte(0x39); // field label (high byte)
	os.writeByte(0x01); // field label (low byte)
	marshal(os, v.application_name);
	os.writeByte(0x12); // integer tag, 2 bytes
	os.writeByte(0x08); // field label (high byte)
	os.writeByte(0x59); // field label (low byte)
	marshal(os, v.console_user_id);
	os.writeByte(0x12); // integer tag, 2 bytes
	os.writeByte(0x7f); // field label (high byte)
	os.writeByte(0x13); // field label (low byte)
	marshal(os, v.display_name);
    }
    static void marshal(java.io.DataOutputStream os, Info v) throws java.io.IOException {
	// Seven fields again give 14 entries; keep this count in step with the fields written below.
	os.writeByte(0x51); os.writeByte(0x0e); // array tag, 14 entries
	os.writeByte(0x12); // integer tag, 2 bytes
	os.writeByte(0x82); // field label (high byte)
	os.writeByte(0xdd); // field label (low byte)
	marshal(os, v.di);
	os.writeByte(0x12); // integer tag, 2 bytes
	os.writeByte(0x8a); // field label (high byte)
	os.writeByte(0xf5); // field label (low byte)
	marshal(os, v.pi);
	os.writeByte(0x12); // integer tag, 2 bytes
	os.writeByte(0x8e); // field label (high byte)
	os.writeByte(0x29); // field label (low byte)
	marshal(os, v.seconds);
	os.writeByte(0x12); // integer tag, 2 bytes
	os.writeByte(0x70); // field label (high byte)
	os.writeByte(0xdb); // field label (low byte)
	marshal(os, v.nanoseconds);
	os.writeByte(0x12); // integer tag, 2 bytes
	os.writeByte(0x7f); // field label (high byte)
	os.writeByte(0x7c); // field label (low byte)
	marshal(os, v.length);
	os.writeByte(0x12); // integer tag, 2 bytes
	os.writeByte(0xc1); // field label (high byte)
	os.writeByte(0x57); // field label (low byte)
	marshal(os, v.offset);
	os.writeByte(0x12); // integer tag, 2 bytes
	os.writeByte(0x7f); // field label (high byte)
	os.writeByte(0x38); // field label (low byte)
	marshal(os, v.data);
    }

    static Header unmarshal_Header(java.io.DataInputStream is) throws java.io.IOException {
	int count = readLength(is, 0x50);
	if (count < 0) throw new java.io.IOException("invalid array size");
	java.util.BitSet seen = new java.util.BitSet(7);
	Header tmp = new Header();
	// Each field takes two array entries, a label and a value, so the count is stepped by 2; the
	// writer's count of 14 gives seven fields. Fields may come in any order, and an unknown label
	// aborts the read. A repeated label overwrites the earlier value but sets no new bit, so
	// within a count of 14 it leaves some field unseen and fails the check below.
	for (int i = 0; i < count; i += 2) {
	    // Labels are written as a raw 0x12 tag plus two bytes, so they decode as signed 16-bit
	    // values. A label whose high byte is 0x80 or more arrives negative, which is why 0xd813 is
	    // matched as -10221.
	    int field = unmarshal_int16(is);
	    switch (field) {
	    case 12048 /*0x2f10*/: seen.set(0);tmp.version = unmarshal_int16(is); break;
	    case 21353 /*0x5369*/: seen.set(1);tmp.node = unmarshal_int32(is); break;
	    case -10221 /*0xd813*/: seen.set(2);tmp.console = unmarshal_int16(is); break;
	    case 27001 /*0x6979*/: seen.set(3);tmp.acnet_name = unmarshal_string(is); break;
	    case 14593 /*0x3901*/: seen.set(4);tmp.application_name = unmarshal_string(is); break;
	    case 2137 /*0x0859*/: seen.set(5);tmp.console_user_id = unmarshal_int32(is); break;
	    case 32531 /*0x7f13*/: seen.set(6);tmp.display_name = unmarshal_string(is); break;
	    default:
		throw new java.io.IOException("unknown field in message");
	    }
	}
	// All seven fields are required. Bits 0 to 6 match the switch cases one to one, so a new field
	// needs a new case, a new bit, a new total here and a larger count in both writers.
	if (seen.cardinality() != 7)
	    throw new java.io.IOException("missing required field(s)");
	return tmp;
    }
    static Info unmarshal_Info(java.io.DataInputStream is) throws java.io.IOException {
	int count = readLength(is, 0x50);
	if (count < 0) throw new java.io.IOException("invalid array size");
	java.util.BitSet seen = new java.util.BitSet(7);
	Info tmp = new Info();
	for (int i = 0; i < count; i += 2) {
	    int field = unmarshal_int16(is);
	    switch (field) {
	    case -32035 /*0x82dd*/: seen.set(0);tmp.di = unmarshal_int32(is); break;
	    case -29963 /*0x8af5*/: seen.set(1);tmp.pi = unmarshal_int16(is); break;
	    case -29143 /*0x8e29*/: seen.set(2);tmp.seconds = unmarshal_int32(is); break;
	    case 28891 /*0x70db*/: seen.set(3);tmp.nanoseconds = unmarshal_int32(is); break;
	    case 32636 /*0x7f7c*/: seen.set(4);tmp.length = unmarshal_int32(is); break;
	    case -16041 /*0xc157*/: seen.set(5);tmp.offset = unmarshal_int32(is); break;
	    case 32568 /*0x7f38*/: seen.set(6);tmp.data = unmarshal_binary(is); break;
	    default:
		throw new java.io.IOException("unknown field in message");
	    }
	}
	if (seen.cardinality() != 7)
	    throw new java.io.IOException("missing required field(s)");
	return tmp;
    }

    /**
     * Write this value in a serialized form.  This is the non-
     * self-describing form of marshalling.
     * @param os the destination stream.
     */
    abstract void marshal(java.io.DataOutputStream os) throws java.io.IOException;

    /**
     * Write an integer with the given tag, using the fewest bytes that hold it.
     */
    final static void writeInt(java.io.DataOutputStream os, int tag, long val) throws java.io.IOException {
	// Chooses the fewest two's-complement bytes that hold val and puts that count in the tag's low
	// nibble, replacing whatever low nibble the caller passed. For 200 the output is 0x12 0x00
	// 0xC8, because 200 exceeds 0x7f; for -1 it is 0x11 0xFF.
	if (val >= -0x80 && val <= 0x7f) {
	    os.writeByte((tag & 0xf0) + 1);
	    os.writeByte((int) val);
	}
	else if (val >= -0x8000 && val <= 0x7fff) {
	    os.writeByte((tag & 0xf0) + 2);
	    os.writeShort((short) val);
	}
	else if (val >= -0x800000 && val <= 0x7fffff) {
	    os.writeByte((tag & 0xf0) + 3);
	    // Odd widths write their extra high bytes one at a time. writeByte keeps only the low
	    // eight bits of each shift, so 0x123456 goes out as 0x12 and then the short 0x3456.
	    os.writeByte((int)(val >> 16));
	    os.writeShort((short) val);
	}
	else if (val >= -0x80000000L && val <= 0x7fffffffL) {
	    os.writeByte((tag & 0xf0) + 4);
	    os.writeInt((int) val);
	}
	else if (val >= -0x8000000000L && val <= 0x7fffffffffL) {
	    os.writeByte((tag & 0xf0) + 5);
	    os.writeByte((int)(val >> 32));
	    os.writeInt((int) val);
	}
	else if (val >= -0x800000000000L && val <= 0x7fffffffffffL) {
	    os.writeByte((tag & 0xf0) + 6);
	    os.writeByte((int)(val >> 40));
	    os.writeByte((int)(val >> 32));
	    os.writeInt((int) val);
	}
	else if (val >= -0x80000000000000L && val <= 0x7fffffffffffffL) {
	    os.writeByte((tag & 0xf0) + 7);
	    os.writeByte((int)(val >> 48));
	    os.writeByte((int)(val >> 40));
	    os.writeByte((int)(val >> 32));
	    os.writeInt((int) val);
	}
	else {
	    os.writeByte((tag & 0xf0) + 8);
	    os.writeLong(val);
	}
    }
    /**
     * Reads one tag byte whose high nibble must equal the expected tag's and whose low nibble, 1
     * to 8, gives the byte count. The value follows high byte first. The first value byte is read
     * signed, so its sign fills the upper bits; later bytes are masked to 0..255. For 0x12 0xFF
     * 0x38 the count is 2 and the result is (-1 << 8) + 0x38 = -200.
     */
    final static long readInt(java.io.DataInputStream is, int tag) throws java.io.IOException {
	int v = is.readByte();
	int sz = (v & 0xf);
	if ((v & 0xf0) != (tag & 0xf0) || sz <= 0 || sz > 8)
	    throw new java.io.IOException("invalid integer for protocol");
	long res = is.readByte();
	for (int i = 1; i < sz; i++) {
	    res = (res << 8) + (is.readByte() & 0xff);
	}
	return res;
    }
    final static int readLength(java.io.DataInputStream is, int tag) throws java.io.IOException {
	long len = readInt(is, tag);
	// Lengths go through the general integer path, so up to eight bytes may be read. Anything
	// negative or beyond Integer.MAX_VALUE is rejected before the cast.
	if (len < 0 || len > 0x7fffffffL)
	    throw new java.io.IOException("invalid length value for protocol");
	return (int) len;
    }
    static void writeLength(java.io.DataOutputStream os, int tag, int len) throws java.io.IOException {
       // Negative lengths are refused here because the reader rejects them.
       if (len < 0) throw new java.io.IOException("invalid length value for protocol");
       writeInt(os, tag, len);
    }

    static void marshal(java.io.DataOutputStream os, boolean val) throws java.io.IOException {
	// A boolean is a single byte, 0x71 for true and 0x70 for false; the reader rejects any other
	// byte.
	os.writeByte(val ? 0x71 : 0x70);
    }
    static void marshal(java.io.DataOutputStream os, short val) throws java.io.IOException {
	writeInt(os, 0x10, val);
    }
    static void marshal(java.io.DataOutputStream os, int val) throws java.io.IOException {
	writeInt(os, 0x10, val);
    }
    static void marshal(java.io.DataOutputStream os, long val) throws java.io.IOException {
	writeInt(os, 0x10, val);
    }
    static void marshal(java.io.DataOutputStream os, double val) throws java.io.IOException {
	// A double is the 0x28 tag followed by its eight raw bits, high byte first; doubleToLongBits
	// collapses every NaN to the canonical one.
	os.writeByte(0x28);
	os.writeLong(Double.doubleToLongBits(val));
    }
    static void marshal(java.io.DataOutputStream os, byte [] val) throws java.io.IOException {
	writeLength(os, 0x30, val.length);
	os.write(val);
    }
    static void marshal(java.io.DataOutputStream os, String val) throws java.io.IOException {
	// Charset.encode replaces characters outside ISO-8859-1 with the charset's replacement byte
	// rather than failing, and each character becomes exactly one byte, so the written length
	// equals the string's length.
	java.nio.ByteBuffer buf = charSet.encode(val);
	int count = buf.remaining();
	writeLength(os, 0x40, count);
	// A heap buffer is written straight from its backing array, starting at arrayOffset() plus
	// position(); otherwise the bytes are copied out first.
	if (buf.hasArray()) {
	    os.write(buf.array(), buf.arrayOffset()+buf.position(), count);
	}
	else {
	    byte [] tmp = new byte[count];
	    buf.get(tmp);
	    os.write(tmp);
	}
    }

    static boolean unmarshal_bool(java.io.DataInputStream is) throws java.io.IOException {
	int v = is.readByte();
	if (v == 0x70) return false;
	else if (v == 0x71) return true;
	else throw new java.io.IOException("invalid bool value in message");
    }
    static short unmarshal_int16(java.io.DataInputStream is) throws java.io.IOException {
	long v = readInt(is, 0x10);
	// readInt can return any width up to eight bytes, so the range is checked before narrowing;
	// 40000 fails here rather than wrapping to -25536.
	if (v < -0x8000 || v > 0x7fff)
	    throw new java.io.IOException("int16 value out of range");
	return (short) v;
    }
    static int unmarshal_int32(java.io.DataInputStream is) throws java.io.IOException {
	long v = readInt(is, 0x10);
	// Same range check for 32 bits, done on the long before the cast.
	if (v < -0x80000000L || v > 0x7fffffff)
	    throw new java.io.IOException("int32 value out of range");
	return (int) v;
    }
    static long unmarshal_int64(java.io.DataInputStream is) throws java.io.IOException {
	return readInt(is, 0x10);
    }
    static double unmarshal_double(java.io.DataInputStream is) throws java.io.IOException {
	int tag = is.readByte();
	if (tag != 0x28) throw new java.io.IOException("expecting tag for double");
	return Double.longBitsToDouble(is.readLong());
    }
    static byte[] unmarshal_binary(java.io.DataInputStream is) throws java.io.IOException {
	int len = readLength(is, 0x30);
	try {
	    return readBytes(is, len);
	}
	catch (java.io.EOFException e) {
	    throw new java.io.IOException("invalid binary length in message");
	}
    }
    static String unmarshal_string(java.io.DataInputStream is) throws java.io.IOException {
	int len = readLength(is, 0x40);
	byte [] buf = readBytes(is, len);
	return charSet.decode(java.nio.ByteBuffer.wrap(buf)).toString();
    }
    /**
     * Lengths up to 8192 bytes get an exact buffer. Longer ones are read in 8192-byte chunks, so
     * memory grows only with the bytes the stream actually delivers, and a large declared length
     * on a short stream fails with EOFException instead of one large allocation.
     */
    private static byte[] readBytes(java.io.DataInputStream is, int len) throws java.io.IOException {
	final int chunkSize = 8192;
	if (len <= chunkSize) {
	    byte [] buf = new byte[len];
	    int off = 0;
	    while (off < len) {
		// read may return fewer bytes than asked, so the loop runs until the buffer is full; -1
		// means the stream ended early.
		int xlen = is.read(buf, off, len-off);
		if (xlen == -1) throw new java.io.EOFException();
		else off += xlen;
	    }
	    return buf;
	}
	java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(chunkSize);
	byte [] chunk = new byte[chunkSize];
	int remaining = len;
	while (remaining > 0) {
	    int xlen = is.read(chunk, 0, Math.min(chunk.length, remaining));
	    if (xlen == -1) throw new java.io.EOFException();
	    out.write(chunk, 0, xlen);
	    remaining -= xlen;
	}
	return out.toByteArray();
    }

    /**
     * Serialize this object in a self-describing, non-machine
     * specific form appropriate for stream file delivery.
     * @param os the destination stream.
     */
    public void marshal(java.io.OutputStream os) throws java.io.IOException {
	java.io.DataOutputStream dos = new java.io.DataOutputStream(os);
	// The self-describing form is the three ASCII bytes "SDD", the format version byte 0x02 and
	// then the message; Request.unmarshal checks both before decoding.
	dos.writeBytes("SDD");
	dos.writeByte(0x02);
	marshal(dos);
    }
    /**
     * Serialize this object in non-self-describing form.
     * @param b the destination byte buffer.
     */
    abstract void _marshal(java.nio.ByteBuffer b) throws java.io.IOException;

    /**
     * Must emit exactly the bytes of the DataOutputStream form, so a message written one way can
     * be read the other way.
     */
    static void marshal(java.nio.ByteBuffer b, Header v) throws java.io.IOException {
	b.put((byte) 0x51); b.put((byte) 0x0e); // array tag, 14 entries
	b.put((byte) 0x12); // integer tag, 2 bytes
	b.put((byte) 0x2f); // field label (high byte)
	b.put((byte) 0x10); // field label (low byte)
	marshal(b, v.version);
	b.put((byte) 0x12); // integer tag, 2 bytes
	b.put((byte) 0x53); // field label (high byte)
	b.put((byte) 0x69); // field label (low byte)
	marshal(b, v.node);
	b.put((byte) 0x12); // integer tag, 2 bytes
	b.put((byte) 0xd8); // field label (high byte)
	b.put((byte) 0x13); // field label (low byte)
	marshal(b, v.console);
	b.put((byte) 0x12); // integer tag, 2 bytes
	b.put((byte) 0x69); // field label (high byte)
	b.put((byte) 0x79); // field label (low byte)
	marshal(b, v.acnet_name);
	b.put((byte) 0x12); // integer tag, 2 bytes
	b.put((byte) 0x39); // field label (high byte)
	b.put((byte) 0x01); // field label (low byte)
	marshal(b, v.application_name);
	b.put((byte) 0x12); // integer tag, 2 bytes
	b.put((byte) 0x08); // field label (high byte)
	b.put((byte) 0x59); // field label (low byte)
	marshal(b, v.console_user_id);
	b.put((byte) 0x12); // integer tag, 2 bytes
	b.put((byte) 0x7f); // field label (high byte)
	b.put((byte) 0x13); // field label (low byte)
	marshal(b, v.display_name);
    }
    static void marshal(java.nio.ByteBuffer b, Info v) throws java.io.IOException {
	b.put((byte) 0x51); b.put((byte) 0x0e); // array tag, 14 entries
	b.put((byte) 0x12); // integer tag, 2 bytes
	b.put((byte) 0x82); // field label (high byte)
	b.put((byte) 0xdd); // field label (low byte)
	marshal(b, v.di);
	b.put((byte) 0x12); // integer tag, 2 bytes
	b.put((byte) 0x8a); // field label (high byte)
	b.put((byte) 0xf5); // field label (low byte)
	marshal(b, v.pi);
	b.put((byte) 0x12); // integer tag, 2 bytes
	b.put((byte) 0x8e); // field label (high byte)
	b.put((byte) 0x29); // field label (low byte)
	marshal(b, v.seconds);
	b.put((byte) 0x12); // integer tag, 2 bytes
	b.put((byte) 0x70); // field label (high byte)
	b.put((byte) 0xdb); // field label (low byte)
	marshal(b, v.nanoseconds);
	b.put((byte) 0x12); // integer tag, 2 bytes
	b.put((byte) 0x7f); // field label (high byte)
	b.put((byte) 0x7c); // field label (low byte)
	marshal(b, v.length);
	b.put((byte) 0x12); // integer tag, 2 bytes
	b.put((byte) 0xc1); // field label (high byte)
	b.put((byte) 0x57); // field label (low byte)
	marshal(b, v.offset);
	b.put((byte) 0x12); // integer tag, 2 bytes
	b.put((byte) 0x7f); // field label (high byte)
	b.put((byte) 0x38); // field label (low byte)
	marshal(b, v.data);
    }

    static Header unmarshal_Header(java.nio.ByteBuffer b) throws java.io.IOException {
	int count = readLength(b, 0x50);
	if (count < 0) throw new java.io.IOException("invalid array size");
	java.util.BitSet seen = new java.util.BitSet(7);
	Header tmp = new Header();
	for (int i = 0; i < count; i += 2) {
	    int field = unmarshal_int16(b);
	    switch (field) {
	    case 12048 /*0x2f10*/: seen.set(0);tmp.version = unmarshal_int16(b); break;
	    case 21353 /*0x5369*/: seen.set(1);tmp.node = unmarshal_int32(b); break;
	    case -10221 /*0xd813*/: seen.set(2);tmp.console = unmarshal_int16(b); break;
	    case 27001 /*0x6979*/: seen.set(3);tmp.acnet_name = unmarshal_string(b); break;
	    case 14593 /*0x3901*/: seen.set(4);tmp.application_name = unmarshal_string(b); break;
	    case 2137 /*0x0859*/: seen.set(5);tmp.console_user_id = unmarshal_int32(b); break;
	    case 32531 /*0x7f13*/: seen.set(6);tmp.display_name = unmarshal_string(b); break;
	    default:
		throw new java.io.IOException("unknown field in message");
	    }
	}
	if (seen.cardinality() != 7)
	    throw new java.io.IOException("missing required field(s)");
	return tmp;
    }
    static Info unmarshal_Info(java.nio.ByteBuffer b) throws java.io.IOException {
	int count = readLength(b, 0x50);
	if (count < 0) throw new java.io.IOException("invalid array size");
	java.util.BitSet seen = new java.util.BitSet(7);
	Info tmp = new Info();
	for (int i = 0; i < count; i += 2) {
	    int field = unmarshal_int16(b);
	    switch (field) {
	    case -32035 /*0x82dd*/: seen.set(0);tmp.di = unmarshal_int32(b); break;
	    case -29963 /*0x8af5*/: seen.set(1);tmp.pi = unmarshal_int16(b); break;
	    case -29143 /*0x8e29*/: seen.set(2);tmp.seconds = unmarshal_int32(b); break;
	    case 28891 /*0x70db*/: seen.set(3);tmp.nanoseconds = unmarshal_int32(b); break;
	    case 32636 /*0x7f7c*/: seen.set(4);tmp.length = unmarshal_int32(b); break;
	    case -16041 /*0xc157*/: seen.set(5);tmp.offset = unmarshal_int32(b); break;
	    case 32568 /*0x7f38*/: seen.set(6);tmp.data = unmarshal_binary(b); break;
	    default:
		throw new java.io.IOException("unknown field in message");
	    }
	}
	if (seen.cardinality() != 7)
	    throw new java.io.IOException("missing required field(s)");
	return tmp;
    }

    /**
     * The buffer must be in big-endian order, the ByteBuffer default. putShort, putInt and putLong
     * follow the buffer's order, but readInt always assembles bytes high first.
     */
    final static void writeInt(java.nio.ByteBuffer b, int tag, long val) throws java.io.IOException {
	if (val >= -0x80 && val <= 0x7f) {
	    b.put((byte)((tag & 0xf0) + 1));
	    b.put((byte) val);
	}
	else if (val >= -0x8000 && val <= 0x7fff) {
	    b.put((byte)((tag & 0xf0) + 2));
	    b.putShort((short) val);
	}
	else if (val >= -0x800000 && val <= 0x7fffff) {
	    b.put((byte)((tag & 0xf0) + 3));
	    b.put((byte)(val >> 16));
	    b.putShort((short) val);
	}
	else if (val >= -0x80000000L && val <= 0x7fffffffL) {
	    b.put((byte)((tag & 0xf0) + 4));
	    b.putInt((int) val);
	}
	else if (val >= -0x8000000000L && val <= 0x7fffffffffL) {
	    b.put((byte)((tag & 0xf0) + 5));
	    b.put((byte)(val >> 32));
	    b.putInt((int) val);
	}
	else if (val >= -0x800000000000L && val <= 0x7fffffffffffL) {
	    b.put((byte)((tag & 0xf0) + 6));
	    b.put((byte)(val >> 40));
	    b.put((byte)(val >> 32));
	    b.putInt((int) val);
	}
	else if (val >= -0x80000000000000L && val <= 0x7fffffffffffffL) {
	    b.put((byte)((tag & 0xf0) + 7));
	    b.put((byte)(val >> 48));
	    b.put((byte)(val >> 40));
	    b.put((byte)(val >> 32));
	    b.putInt((int) val);
	}
	else {
	    b.put((byte)((tag & 0xf0) + 8));
	    b.putLong(val);
	}
    }
    /**
     * Same decoding as the stream form. Bytes are taken one at a time, so the result does not
     * depend on the buffer's byte order. A buffer that runs short throws BufferUnderflowException.
     */
    final static long readInt(java.nio.ByteBuffer b, int tag) throws java.io.IOException {
	int v = b.get();
	int sz = (v & 0xf);
	if ((v & 0xf0) != (tag & 0xf0) || sz <= 0 || sz > 8)
	    throw new java.io.IOException("invalid integer tag for protocol");
	long res = b.get();
	for (int i = 1; i < sz; i++) {
	    res = (res << 8) + (b.get() & 0xff);
	}
	return res;
    }
    final static int readLength(java.nio.ByteBuffer b, int tag) throws java.io.IOException {
	long len = readInt(b, tag);
	if (len < 0 || len > 0x7fffffffL)
	    throw new java.io.IOException("invalid length value for protocol");
	return (int) len;
    }
    static void writeLength(java.nio.ByteBuffer b, int tag, int len) throws java.io.IOException {
       if (len < 0) throw new java.io.IOException("invalid length value for protocol");
       writeInt(b, tag, len);
    }

    /**
     * Serialize this object in a self-describing form into a byte buffer.
     * @param b the destination byte buffer.
     * @return the same byte buffer.
     */
    public java.nio.ByteBuffer marshal(java.nio.ByteBuffer b) throws java.io.IOException {
	// The same four-byte prefix as the stream form. The position ends after the last byte written,
	// so the caller flips b before reading it back; a buffer too small throws
	// BufferOverflowException.
	b.put((byte) 0x53); // 'S'
	b.put((byte) 0x44); // 'D'
	b.put((byte) 0x44); // 'D'
	b.put((byte) 0x02);
	_marshal(b);
	return b;
    }

    static void marshal(java.nio.ByteBuffer b, boolean val) throws java.io.IOException {
	b.put(val ? (byte) 0x71 : (byte) 0x70);
    }
    static void marshal(java.nio.ByteBuffer b, short val) throws java.io.IOException {
	writeInt(b, 0x10, val);
    }
    static void marshal(java.nio.ByteBuffer b, int val) throws java.io.IOException {
	writeInt(b, 0x10, val);
    }
    static void marshal(java.nio.ByteBuffer b, long val) throws java.io.IOException {
	writeInt(b, 0x10, val);
    }
    static void marshal(java.nio.ByteBuffer b, double val) throws java.io.IOException {
	b.put((byte) 0x28);
	b.putLong(Double.doubleToLongBits(val));
    }
    static void marshal(java.nio.ByteBuffer b, byte [] val) throws java.io.IOException {
	writeLength(b, 0x30, val.length);
	b.put(val);
    }
    static void marshal(java.nio.ByteBuffer b, String val) throws java.io.IOException {
	java.nio.ByteBuffer buf = charSet.encode(val);
	writeLength(b, 0x40, buf.remaining());
	// put consumes buf and advances b by exactly the length written above.
	b.put(buf);
    }

    static boolean unmarshal_bool(java.nio.ByteBuffer b) throws java.io.IOException {
	int v = b.get();
	if (v == 0x70) return false;
	else if (v == 0x71) return true;
	else throw new java.io.IOException("invalid bool value in message");
    }
    static short unmarshal_int16(java.nio.ByteBuffer b) throws java.io.IOException {
	long v = readInt(b, 0x10);
	if (v < -0x8000 || v > 0x7fff)
	    throw new java.io.IOException("int16 value out of range");
	return (short) v;
    }
    static int unmarshal_int32(java.nio.ByteBuffer b) throws java.io.IOException {
	long v = readInt(b, 0x10);
	if (v < -0x80000000L || v > 0x7fffffff)
	    throw new java.io.IOException("int32 value out of range");
	return (int) v;
    }
    static long unmarshal_int64(java.nio.ByteBuffer b) throws java.io.IOException {
	return readInt(b, 0x10);
    }
    static double unmarshal_double(java.nio.ByteBuffer b) throws java.io.IOException {
	int tag = b.get();
	if (tag != 0x28) throw new java.io.IOException("expecting tag for double");
	return Double.longBitsToDouble(b.getLong());
    }
    static byte[] unmarshal_binary(java.nio.ByteBuffer b) throws java.io.IOException {
	int len = readLength(b, 0x30);
	// Checked before allocating, so a declared length beyond the remaining bytes throws without
	// allocating len bytes.
	if (len > b.remaining()) throw new java.nio.BufferUnderflowException();
	byte [] buf = new byte[len];
	b.get(buf);
	return buf;
    }
    static String unmarshal_string(java.nio.ByteBuffer b) throws java.io.IOException {
	int len = readLength(b, 0x40);
	// Same check as for binary data, before the array is allocated.
	if (len > b.remaining()) throw new java.nio.BufferUnderflowException();
	byte [] buf = new byte[len];
	b.get(buf);
	return charSet.decode(java.nio.ByteBuffer.wrap(buf)).toString();
    }

    static int encodedVariableLength(int len) {
	if (len > 0xff) {
	    if (len > 0xffff) {
		if (len > 0xffffff) return 5;
		else return 4;
	    }
	    else return 3;
	}
	else return 2;
    }

    /**
     * Two nulls are equal; otherwise the first value's own equals decides.
     */
    static boolean equals(Object o1, Object o2) {
	if (o1 == null && o2 == null) return true;
	else if (o1 == null) return false;
	else return o1.equals(o2);
    }
    static boolean equals(byte [] a, byte [] b) {
	return java.util.Arrays.equals(a, b);
    }
    static boolean equals(Object [] a, Object [] b) {
	return java.util.Arrays.equals(a, b);
    }
    /**
     * Compares element by element, so arrays with equal contents are equal even when they are
     * distinct objects.
     */
    static boolean equals(byte[][] a, byte[][] b){
	if (a == null && b == null) return true;
	else if (a == null || b == null) return false;
	else if (a.length != b.length) return false;
	for (int i = 0; i < a.length; i++) {
	    if (!java.util.Arrays.equals(a[i], b[i])) return false;
	}
	return true;
    }
    /**
     * Requests of this protocol are represented as subclasses of this class.
     */
    public static abstract class Request extends Mcsets {
	/**
	 * Checks the prefix, the version byte, the three-entry outer array and the protocol id in that
	 * order; a mismatch at any step throws before the message body is read.
	 */
	public static Request unmarshal(java.io.InputStream is) throws java.io.IOException {
	    java.io.DataInputStream os = new java.io.DataInputStream(is);
	    byte [] bytes = new byte[3];
	    // read may return fewer than three bytes even on a live stream; any short read is treated
	    // as a bad message.
	    if (os.read(bytes) != bytes.length)
		throw new java.io.IOException("invalid SDD message format");
	    String mark = new String(bytes);
	    if (!mark.equals("SDD"))
		throw new java.io.IOException("invalid SDD message format");
	    // next byte is SDD version number
	    if (os.readByte() != 0x02)
		throw new java.io.IOException("invalid SDD version number");
	    // The outer array always has three entries, the protocol id, the message label and the
	    // message body, matching the 0x51 0x03 that Report writes.
	    if (readLength(os, 0x50) != 3)
		throw new java.io.IOException("invalid start of message for the 'Mcsets' protocol");
	    int mtag = 0;
	    // The protocol id is written as four raw bytes after tag 0x14 and decodes through the
	    // signed 32-bit path, so 0xa2460301 compares as -1572470015.
	    int proto = unmarshal_int32(os);
	    if (proto != -1572470015 /* 0xa2460301 */)
		throw new java.io.IOException("unknown protocol");
	    // A label with the high bit clear stays positive, so 0x7db5 compares as 32181.
	    mtag = unmarshal_int16(os);
	    switch (mtag) {
	    case 32181: /* 0x7db5 */
		return unmarshal_Report(os);
	    default:
		throw new java.io.IOException("invalid message for 'Mcsets' protocol");
	    }
	}
	/**
	 * Two fields, header and info, give the four entries of label and value.
	 */
	static void marshal(java.io.DataOutputStream os, Report v) throws java.io.IOException {
	    os.writeByte(0x51); os.writeByte(0x04); // array tag, 4 entries
	    os.writeByte(0x12); // integer tag, 2 bytes
	    os.writeByte(0xb9); // field label (high byte)
	    os.writeByte(0x95); // field label (low byte)
	    marshal(os, v.header);
	    os.writeByte(0x12); // integer tag, 2 bytes
	    os.writeByte(0xb6); // field label (high byte)
	    os.writeByte(0xb9); // field label (low byte)
	    marshal(os, v.info);
	}
	static Request.Report unmarshal_Report(java.io.DataInputStream is) throws java.io.IOException {
	    int count = readLength(is, 0x50);
	    if (count < 0) throw new java.io.IOException("invalid array size");
	    java.util.BitSet seen = new java.util.BitSet(2);
	    Request.Report tmp = new Request.Report();
	    for (int i = 0; i < count; i += 2) {
		int field = unmarshal_int16(is);
		switch (field) {
		case -18027 /*0xb995*/: seen.set(0);tmp.header = unmarshal_Header(is); break;
		case -18759 /*0xb6b9*/: seen.set(1);tmp.info = unmarshal_Info(is); break;
		default:
		    throw new java.io.IOException("unknown field in message");
		}
	    }
	    // Both the header and the info are required; a nested block that fails to decode aborts
	    // the whole report.
	    if (seen.cardinality() != 2)
		throw new java.io.IOException("missing required field(s)");
	    return tmp;
	}
	public static Request unmarshal(java.nio.ByteBuffer b) throws java.io.IOException {
	    byte [] bytes = new byte[3];
	    // get throws BufferUnderflowException if fewer than three bytes remain.
	    b.get(bytes);
	    String mark = new String(bytes);
	    if (!mark.equals("SDD"))
		throw new java.io.IOException("invalid SDD message format");
	    // next byte is SDD version number
	    if (b.get() != 0x02)
		throw new java.io.IOException("invalid SDD version number");
	    if (readLength(b, 0x50) != 3)
		throw new java.io.IOException("invalid start of message for the 'Mcsets' protocol");
	    int mtag = 0;
	    int proto = unmarshal_int32(b);
	    if (proto != -1572470015 /* 0xa2460301 */)
		throw new java.io.IOException("unknown protocol");
	    mtag = unmarshal_int16(b);
	    switch (mtag) {
	    case 32181: /* 0x7db5 */
		return unmarshal_Report(b);
	    default:
		throw new java.io.IOException("invalid message for 'Mcsets' protocol");
	    }
	}
	static void marshal(java.nio.ByteBuffer b, Report v) throws java.io.IOException {
	    b.put((byte) 0x51); b.put((byte) 0x04); // array tag, 4 entries
	    b.put((byte) 0x12); // integer tag, 2 bytes
	    b.put((byte) 0xb9); // field label (high byte)
	    b.put((byte) 0x95); // field label (low byte)
	    marshal(b, v.header);
	    b.put((byte) 0x12); // integer tag, 2 bytes
	    b.put((byte) 0xb6); // field label (high byte)
	    b.put((byte) 0xb9); // field label (low byte)
	    marshal(b, v.info);
	}
	static Request.Report unmarshal_Report(java.nio.ByteBuffer b) throws java.io.IOException {
	    int count = readLength(b, 0x50);
	    if (count < 0) throw new java.io.IOException("invalid array size");
	    java.util.BitSet seen = new java.util.BitSet(2);
	    Request.Report tmp = new Request.Report();
	    for (int i = 0; i < count; i += 2) {
		int field = unmarshal_int16(b);
		switch (field) {
		case -18027 /*0xb995*/: seen.set(0);tmp.header = unmarshal_Header(b); break;
		case -18759 /*0xb6b9*/: seen.set(1);tmp.info = unmarshal_Info(b); break;
		default:
		    throw new java.io.IOException("unknown field in message");
		}
	    }
	    if (seen.cardinality() != 2)
		throw new java.io.IOException("missing required field(s)");
	    return tmp;
	}
	/** Dispatch this request to the appropriate handler. 
	 * @param rcvr the receiver for this request.
	 */
	public abstract void deliverTo(Receiver rcvr);

	/**
	 * Receiver for <code>Mcsets</code> protocol
	 * requests.
	 */
	public static interface Receiver {
	    public void handle(Request.Report v);
	}

	/**
	 * Report request carrying a header and an info block.
	 */
	public static class Report extends Request {
	    /**
	     * Fixed for Java serialization; changing it makes previously serialized Report objects
	     * unreadable.
	     */
	    static final long serialVersionUID = 463387847L;
	    /**
	     * <strong>Marshalled field:</strong>
	     * The header block of this report.
	     */
	    public Header header = new Header();
	    /**
	     * <strong>Marshalled field:</strong>
	     * The info block of this report.
	     */
	    public Info info = new Info();

	    /** 
	     * Determine if two values of this class are equal.
	     * @param o the object to compare to this one.
	     * @return true if the objects are equal.
	     */
	    public boolean equals(Object o) {
		if (o instanceof Report) {
		    Report tmp = (Report) o;
		    // Resolves to the static null-safe Mcsets.equals(Object, Object), so two null headers
		    // compare equal.
		    return equals(header, tmp.header) &&
			equals(info, tmp.info);
		}
		else return false;
	    }
	    /**
	     * Return the sum of the hash codes of the header and the info.
	     */
	    public int hashCode() {
		return header.hashCode() + info.hashCode()
		    ;
	    }
	    public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("request Report {\n");
		buf.append("    Header header = ");
		buf.append(header);
		buf.append(";\n");
		buf.append("    Info info = ");
		buf.append(info);
		buf.append(";\n");
		buf.append("}\n");
		return buf.toString();
	    }
	    /**
	     * Calls the handle overload chosen for Report, so each request type reaches its own
	     * receiver method.
	     */
	    public void deliverTo(Request.Receiver rcvr) { rcvr.handle(this); }

	    /**
	     * Write this value in a serialized form.  This is the non-
	     * self-describing form of marshalling.
	     * @param os the destination stream.
	     */
	    void marshal(java.io.DataOutputStream os) throws java.io.IOException {
		os.writeByte(0x51); os.writeByte(0x03); // array tag, 3 entries
		os.writeByte(0x14); // integer tag, 4 bytes
		os.writeByte(0xa2); // protocol id
		os.writeByte(0x46);
		os.writeByte(0x03);
		os.writeByte(0x01);
		os.writeByte(0x12); // integer tag, 2 bytes
		os.writeByte(0x7d); // message label (high byte)
		os.writeByte(0xb5); // message label (low byte)
		// Resolves to the static two-argument Request.marshal(DataOutputStream, Report), which
		// writes the header and info body, not to this one-argument method.
		marshal(os, this);
	    }
	    void _marshal(java.nio.ByteBuffer b) throws java.io.IOException {
		b.put((byte) 0x51); b.put((byte) 0x03); // array tag, 3 entries
		b.put((byte) 0x14); // integer tag, 4 bytes
		b.put((byte) 0xa2); // protocol id
		b.put((byte) 0x46);
		b.put((byte) 0x03);
		b.put((byte) 0x01);
		b.put((byte) 0x12); // integer tag, 2 bytes
		b.put((byte) 0x7d); // message label (high byte)
		b.put((byte) 0xb5); // message label (low byte)
		// Resolves to the static Request.marshal(ByteBuffer, Report), not back to _marshal.
		marshal(b, this);
	    }
	}
    }

}
