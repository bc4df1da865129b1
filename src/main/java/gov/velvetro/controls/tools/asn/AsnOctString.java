/*
 * Holds an OCTET STRING as a ByteBuffer whose content runs from index 0 to its limit. The value
 * comes from raw bytes, a buffer, or another entry's DER encoding, and every read rewinds the
 * buffer first.
 */
package gov.velvetro.controls.tools.asn;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class AsnOctString extends AsnEntry {
	/**
	 * Universal tag.
	 */
	public static final int TAG = 0x04;

	protected static AsnOctString derParseContent(ByteBuffer bbuf, int numBytes) throws BufferUnderflowException {
		// Fails before slicing if the content extends past the source limit. The slice shares the
		// source's bytes, and only the source's position moves past the content.
		final int limit = bbuf.position() + numBytes;
		if (limit > bbuf.limit()) {
			throw new BufferUnderflowException();
		}
		final ByteBuffer bb = bbuf.slice();
		bbuf.position(limit);
		bb.limit(numBytes);
		return new AsnOctString(bb);
	}

	private final ByteBuffer data;

	public AsnOctString(ByteBuffer bbuf) {
		super(UNIVERSAL, TAG, true, bbuf.limit());
		this.data = bbuf;
	}

	public AsnOctString(byte[] data) {
		super(UNIVERSAL, TAG, true, data.length);
		this.data = ByteBuffer.wrap(data);
	}

	public AsnOctString(AsnEntry e) throws IOException {
		super(UNIVERSAL, TAG, true, e.length());
		// The buffer is sized to the entry's full length and then flipped, so its limit equals the
		// content size.
		this.data = ByteBuffer.allocate(e.length());
		e.derEncode(this.data);
		this.data.flip();
	}

	public byte[] getBytes() {
		final byte b[] = new byte[this.contentSize()];
		// getBytes moves the shared buffer's position, whereas getByteBuffer returns an
		// independent view.
		this.data.rewind();
		this.data.get(b);
		return b;
	}

	public ByteBuffer getByteBuffer() {
		return this.data.duplicate().rewind();
	}

	@Override
	protected void derEncodeContent(ByteBuffer bbuf) throws BufferOverflowException {
		this.data.rewind();
		bbuf.put(this.data);
	}

	@Override
	public Object clone() {
		// Copies the bytes, so the clone does not share storage with this entry.
		ByteBuffer bbuf = ByteBuffer.allocate(contentSize());
		this.data.rewind();
		bbuf.put(this.data);
		bbuf.flip();
		return new AsnOctString(bbuf);
	}
}
