/*
 * Encodes and decodes a DER BIT STRING of up to 64 bits held in a long, so that bit i of the long
 * is bit i of the string. To get this, each content byte is bit-reversed by swap and the bytes are
 * laid out lowest first. Parsing and encoding apply these steps symmetrically.
 */
package gov.velvetro.controls.tools.asn;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class AsnBitString extends AsnEntry {
	/**
	 * Universal tag.
	 */
	public static final int TAG = 0x03;

	/**
	 * <code>0 10000010</code> → <code>0 01000001</code>
	 */
	private static byte swap(byte b) {
		// Mirrors the bit order within one byte, so bit 0 moves to bit 7 and so on.
		return
		(byte)
		(((b & 0x00000001) << 7) |
		 ((b & 0x00000002) << 5) |
		 ((b & 0x00000004) << 3) |
		 ((b & 0x00000008) << 1) |
		 ((b & 0x00000080) >>> 7) |
		 ((b & 0x00000040) >>> 5) |
		 ((b & 0x00000020) >>> 3) |
		 ((b & 0x00000010) >>> 1));
	}

	protected static AsnBitString derParseContent(ByteBuffer bbuf, int numBytes)
	throws BufferUnderflowException, DerFormatException {
		// Allows one unused-bits byte plus at most eight data bytes, the most a long can hold.
		if (numBytes > 9) {
			throw new DerFormatException("Invalid length of ASN.1 BIT STRING");
		}
		final int unusedBits = bbuf.get();
		numBytes--;
		long value = 0;
		for (int i = 0; i < numBytes; i++) {
			// Content byte i, once reversed, fills bits 8i to 8i+7.
			value |= ((long) (swap(bbuf.get()) & 0x000000FF)) << (8 * i);
		}
		final int n = 8 * numBytes - unusedBits;
		long mask = 0;
		// Builds n low one-bits, dropping any set padding bits; for 4 data bytes and 0 unused
		// bits, n is 32 and mask is 0xFFFFFFFF.
		for (int i = 0; i < n; i++) {
			mask <<= 1;
			mask |= 1;
		}
		return new AsnBitString(value & mask, n);
	}

	private final long value;
	private final int numBits;

	/**
	 * Creates bit string with 32 bits.
	 */
	public AsnBitString(long value) {
		this(value, 32);
	}

	/**
	 * Creates bit string with arbitrary number of bits.
	 */
	public AsnBitString(long value, int numBits) {
		// Content is the unused-bits byte plus ceil(numBits/8) data bytes, for example 5 bytes for
		// 32 bits.
		super(UNIVERSAL, TAG, true, (int) Math.ceil(numBits / 8d) + 1);
		// TBD: check lenght of value?
		this.value = value;
		this.numBits = numBits;
	}

	public long getLong() {
		return value;
	}

	public int getInt() {
		return (int) (value & 0xFFFFFFFFL);
	}

	public int getNumBits() {
		return numBits;
	}

	@Override
	protected void derEncodeContent(ByteBuffer bbuf) throws BufferOverflowException {
		// Writes the padding needed to fill the last byte: 0 for 32 bits, 4 for 12 bits.
		bbuf.put((byte) ((8 - numBits % 8) % 8));
		long n = value;
		// Writes contentSize-1 bytes, lowest byte of value first, each one reversed, matching
		// derParseContent.
		for (int i = contentSize() - 2; i >= 0; i--) {
			bbuf.put(swap((byte) (n & 0xffL)));
			n >>>= 8;
		}
	}
}
