/*
 * Base of the ASN.1 DER entry types: it holds tag class, tag number, primitive flag and content
 * size, and writes the identifier and length header before delegating content to each subclass's
 * derEncodeContent. derParse reads a header, dispatches universal tags to the matching subclass's
 * static derParseContent, and treats every other tag as a single-child composite. Sequences and
 * composites call back into derParse for their children. Content sizes are capped at
 * MAX_CONTENT_SIZE, which is read from a system property.
 */
package gov.velvetro.controls.tools.asn;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public abstract class AsnEntry implements Cloneable {
	public static final int MAX_CONTENT_SIZE =
		Integer.parseInt(System.getProperty("gov.velvetro.controls.tools.asn.max-content-size", "16383"));

	public static final int UNIVERSAL   = 0x00;
	public static final int APPLICATION = 0x40;
	public static final int CONTEXT     = 0x80;
	public static final int PRIVATE     = 0xC0;

	/**
	 * Counts the groups of that many bits needed for n, treated as unsigned and at least one:
	 * _numlen(0, 8) is 1, _numlen(300, 8) is 2, and a negative int needs 4.
	 */
	protected static int _numlen(int n, int bits) {
		int m = 0;
		do {
			m++;
			n >>>= bits;
		}
		while (n != 0);
		return m;
	}

	protected static int _numlen(long n, int bits) {
		int m = 0;
		do {
			m++;
			n >>>= bits;
		}
		while (n != 0);
		return m;
	}

	public static AsnEntry derParse(ByteBuffer bbuf) throws BufferUnderflowException, DerFormatException {
		// Works on a duplicate, so bbuf's position moves only after the whole entry parses.
		final ByteBuffer bb = bbuf.duplicate();

		final int main = bb.get();
		// The top two bits give the class and the low five give the tag number; the constructed
		// bit is not read.
		final int tagClass = main & 0xC0;
		final int tag      = main & 0x1F;

		// Read Tag
		int _tag = tag;
		// Tag number 31 marks the multi-byte form. It is read as 7-bit groups, most significant
		// first, ending with the byte whose high bit is set, the same way derEncode writes them.
		if (_tag == 0x1F) {
			_tag = 0;
			for (;;) {
				final int c = bb.get();
				_tag <<= 7;
				_tag |= c & 0x7F;
				if ((c & 0x80) != 0) {
					break;
				}
			}
		}

		// Read length of content
		long contentSize = 0;
		int b = bb.get();
		// The short form holds 0 to 127 in one byte. In the long form the low bits count up to 4
		// big-endian length bytes.
		if ((b & 0x80) == 0) {
			contentSize = b & 0x7F;
		}
		else {
			int m = b & 0x7F;
			if (m > 4) {
				throw new DerFormatException("Length bytes limit exceeded, " + m);
			}
			for (int i = 0; i < m; i++) {
				contentSize = (contentSize << 8) | (bb.get() & 0xFF);
			}
			if (contentSize > MAX_CONTENT_SIZE) {
				throw new DerFormatException("Content size limit exceeded, " + contentSize);
			}
		}

		// Parse content
		final AsnEntry e; 
		if (tagClass == UNIVERSAL) {
			switch (_tag) {
			case AsnSequence.TAG: e = AsnSequence.derParseContent(bb, (int) contentSize); break;
			case AsnBitString.TAG: e = AsnBitString.derParseContent(bb, (int) contentSize); break;
			case AsnTime.TAG: e = AsnTime.derParseContent(bb, (int) contentSize); break;
			case AsnInteger.TAG: e = AsnInteger.derParseContent(bb, (int) contentSize); break;
			case AsnOctString.TAG: e = AsnOctString.derParseContent(bb, (int) contentSize); break;
			case AsnString.TAG: e = AsnString.derParseContent(bb, (int) contentSize); break;
			default:
				throw new DerFormatException("Invalid ASN.1 universal tag " + _tag);
			}
		}
		else {
			e = AsnComposite.derParseContent(tagClass, _tag, bb, (int) contentSize);
		}
		bbuf.position(bb.position());
		return e;
	}

	private final int tagClass;
	private final int tag;
	private final boolean primitive;
	private int contSize = 0;

	protected AsnEntry(int tagClass, int tag, boolean primitive) {
		// The class may use only the two top bits, matching the four constants above.
		if (tag < 0 || (tagClass & (~0xC0)) != 0) {
			throw new IllegalArgumentException();
		}
		this.tagClass = tagClass;
		this.tag = tag;
		this.primitive = primitive;
	}

	protected AsnEntry(int tagClass, int tag, boolean primitive, int contentSize) {
		this(tagClass, tag, primitive);
		setContentSize(contentSize);
	}

	public int getTagClass() {
		return this.tagClass;
	}
	
	public int getTag() {
		return this.tag;
	}
	
	/**
	 * Total encoded size is the identifier and length bytes plus content, plus extra tag bytes
	 * above tag 30 and extra length bytes above 127. For 200 content bytes and tag 5 this is 2 +
	 * 200 + 1 = 203.
	 */
	public int length() {
		int size = 2;
		size += contSize;
		if (tag > 30) {
			size += _numlen(this.tag, 7);
		}
		if (contSize > 127) {
			size += _numlen(this.contSize, 8);
		}
		return size;
	}

	public int contentSize() {
		return this.contSize;
	}

	protected void setContentSize(int size) {
		if (size < 0) {
			throw new IllegalArgumentException();
		}
		if (size > MAX_CONTENT_SIZE) {
			throw new IllegalArgumentException("Content size limit exceeded");
		}
		this.contSize = size;
	}

	/**
	 * @return number written bytes
	 */
	public int derEncode(ByteBuffer bbuf) throws BufferOverflowException {
		// As in derParse, writing goes to a duplicate and bbuf's position is advanced at the end;
		// the returned count equals length().
		final ByteBuffer bb = bbuf.duplicate();
		int len = this.contSize + 2;
		int header = tagClass;
		// 0x20 is the constructed bit.
		if (!this.primitive) {
			header |= 0x20;
		}
		if (this.tag < 31) {
			bb.put((byte) (header | this.tag));
		}
		else {
			bb.put((byte) (header | 0x1F));
			for (int i = _numlen(this.tag, 7) - 1; i >= 0; i--) {
				int b = (this.tag >> (7 * i)) & 0x7F;
				// The last tag byte carries the high bit, which derParse uses to stop.
				if (0 == i) {
					b |= 0x80;
				}
				bb.put((byte) b);
				len++;
			}
		}
		if (this.contSize <= 127) {
			bb.put((byte) this.contSize);
		}
		else {
			int m = _numlen(this.contSize, 8);
			bb.put((byte) (m | 0x80));
			AsnInteger.write(this.contSize, m, bb);
			len += m;
		}
		derEncodeContent(bb);
		bbuf.position(bb.position());
		return len;
	}

	protected abstract void derEncodeContent(ByteBuffer bbuf) throws BufferOverflowException;

	private static final String[] TAG_NAMES = { "UNIVERSAL", "APPLICATION", "CONTEXT", "PRIVATE" };
	public String toString() {
		// Shifting the class down by 6 yields an index from 0 to 3.
		return "[" + TAG_NAMES[(this.tagClass >>> 6)] + " " + this.tag + "]";
	}

	/**
	 * Makes a shallow copy; subclasses holding children or buffers override it.
	 */
	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
