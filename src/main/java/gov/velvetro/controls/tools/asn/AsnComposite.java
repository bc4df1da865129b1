/*
 * Wraps exactly one child entry under an explicit tag, context-specific by default. Its content
 * size is the child's full encoded length, and encoding just emits the child.
 */
package gov.velvetro.controls.tools.asn;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class AsnComposite extends AsnEntry {
	protected static AsnComposite derParseContent(int tagClass, int tag, ByteBuffer bbuf, int numBytes)
	throws BufferUnderflowException, DerFormatException {
		final int start = bbuf.position();
		final AsnEntry e = AsnEntry.derParse(bbuf);
		// Declared length minus the bytes the child consumed.
		final int diff = numBytes - bbuf.position() + start;
		if (diff != 0) {
			// Surplus declared bytes are skipped, and if they run past the buffer the position
			// stays put. A child longer than declared is an error.
			if (diff > 0) {
				try {
					bbuf.position(bbuf.position() + diff);
				}
				catch (Exception ignore) {
					// empty
				}
			}
			else {
				throw new DerFormatException("Invalid length of ASN.1 composite entry (content=" + numBytes + ", child: " + e.length() + ")");
			}
		}
		return new AsnComposite(tagClass, tag, e);
	}
	private final AsnEntry e;

	public AsnComposite(int tag, AsnEntry entry) {
		this(CONTEXT, tag, entry);
	}

	public AsnComposite(int tagClass, int tag, AsnEntry entry) {
		super(tagClass, tag, false, entry.length());
		this.e = entry;
	}

	public AsnEntry getEntry() {
		return e;
	}

	@Override
	protected void derEncodeContent(ByteBuffer bbuf) throws BufferOverflowException {
		e.derEncode(bbuf);
	}

	@Override
	public Object clone() {
		// Clones the child too, so the copy shares no mutable state.
		return new AsnComposite(getTagClass(), getTag(), (AsnEntry) e.clone());
	}
}
