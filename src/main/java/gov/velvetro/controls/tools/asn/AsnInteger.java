/*
 * Holds a 32-bit value as a DER INTEGER whose content is the shortest unsigned big-endian form,
 * from one to four bytes.
 */
package gov.velvetro.controls.tools.asn;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class AsnInteger extends AsnEntry {
	/**
	 * Universal tag.
	 */
	public static final int TAG = 0x02;

	/**
	 * Writes the low numBytes bytes of n, most significant first.
	 */
	protected static void write(int n, int numBytes, ByteBuffer bbuf) {
		for (int i = numBytes - 1; i >= 0; i--) {
			bbuf.put((byte) ((n >> (8 * i)) & 0xFF));
		}
	}

	private static int toInt32(long v) {
		// Accepts only the unsigned 32-bit range, 0 to 0xFFFFFFFF.
		if (v < 0 || v > 0xFFFFFFFFL) {
			throw new IllegalArgumentException();
		}
		return (int) (v & 0xFFFFFFFFL);
	}

	protected static AsnInteger derParseContent(ByteBuffer bbuf, int numBytes)
	throws BufferUnderflowException, DerFormatException {
		if (numBytes > 4) {
			throw new DerFormatException("Invalid length of ASN.1 INTEGER");
		}
		int value = 0;
		for (int i = 0; i < numBytes; i++) {
			// Bytes accumulate unsigned, so four 0xFF bytes yield int -1, which getUInt32 reports
			// as 4294967295.
			value = (value << 8) | (bbuf.get() & 0xFF);
		}
		return new AsnInteger(value);
	}
	
	private final int value;

	public AsnInteger(int value) {
		// Size examples: 0 and 255 take one byte, 256 takes two, and any negative int takes four.
		super(UNIVERSAL, TAG, true, _numlen(value, 8));
		this.value = value;
	}

	public AsnInteger(long value) {
		this(toInt32(value));
	}

	public int getInt32() {
		return this.value;
	}

	public long getUInt32() {
		return ((long) this.value) & 0xFFFFFFFFL;
	}

	@Override
	protected void derEncodeContent(ByteBuffer bbuf) throws BufferOverflowException {
		AsnInteger.write(this.value, contentSize(), bbuf);
	}
}
