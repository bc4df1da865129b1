/*
 * Holds a text value as the universal type with tag 0x1B, decoding and encoding it as US-ASCII so
 * that each character takes one byte.
 */
package gov.velvetro.controls.tools.asn;

import java.io.UnsupportedEncodingException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class AsnString extends AsnEntry {
	/**
	 * Universal tag.
	 */
	public static final int TAG = 0x1B;

	protected static AsnString derParseContent(ByteBuffer bbuf, int numBytes) throws BufferUnderflowException {
		final byte[] bytes = new byte[numBytes];
		// Reads exactly numBytes and underflows if fewer remain.
		bbuf.get(bytes);
		try {
			return new AsnString(new String(bytes, "US-ASCII"));
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e); // should never occur
		}
	}

	private final String value;

	public AsnString(String value) {
		// Content size is the number of US-ASCII bytes that derEncodeContent writes.
		super(UNIVERSAL, TAG, true, value.getBytes(StandardCharsets.US_ASCII).length);
		this.value = value;
	}

	public String getString() {
		return this.value;
	}

	@Override
	protected void derEncodeContent(ByteBuffer bbuf) throws BufferOverflowException {
		// Characters outside US-ASCII become '?', one byte each, so the bytes written still match
		// the content size.
		bbuf.put(this.value.getBytes(StandardCharsets.US_ASCII));
	}
}
