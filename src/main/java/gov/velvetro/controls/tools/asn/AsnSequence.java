/*
 * Represents an ordered SEQUENCE of child entries. Each add grows the content size by the child's
 * full length, so the header matches what derEncodeContent writes. get(tag) looks up the inner
 * entry of a context-tagged child through a lazily built map that any add discards.
 */
package gov.velvetro.controls.tools.asn;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AsnSequence extends AsnEntry implements Iterable<AsnEntry> {
	/**
	 * Universal tag.
	 */
	public static final int TAG = 0x10;

	protected static AsnSequence derParseContent(ByteBuffer bbuf, int numBytes)
	throws BufferUnderflowException, DerFormatException {
		final AsnSequence seq = new AsnSequence();
		int end = bbuf.position() + numBytes;
		// Parses children until the declared end. A child that runs past it leaves the position
		// beyond end and is rejected below.
		while (bbuf.position() < end) {
			seq.add(AsnEntry.derParse(bbuf));
		}
		if (bbuf.position() != end) {
			throw new DerFormatException("Invalid length of ASN.1 SEQUENCE");
		}
		return seq;
	}
	
	private final Collection<AsnEntry> entries;
	private Map<Integer,AsnEntry> tagmap = null;

	public AsnSequence() {
		super(UNIVERSAL, TAG, false);
		this.entries = new ArrayList<AsnEntry>();
	}

	public AsnSequence(AsnEntry... entries) {
		this();
		for (AsnEntry e: entries) {
			this.add(e);
		}
	}

	public void add(AsnEntry e) {
		// Throws before adding if the total would exceed MAX_CONTENT_SIZE, leaving the sequence
		// unchanged.
		setContentSize(contentSize() + e.length());
		this.entries.add(e);
		this.tagmap = null;
	}

	/**
	 * Wraps e in a context-specific tag.
	 */
	public void add(int tag, AsnEntry e) {
		this.add(new AsnComposite(tag, e));
	}

	public AsnEntry get(int tag) {
		if (this.tagmap == null) {
			this.tagmap = new HashMap<Integer,AsnEntry>();
			for (AsnEntry e: this) {
				// With duplicate tags the later child wins; children that are not context-class
				// composites are not indexed.
				if (e instanceof AsnComposite && e.getTagClass() == CONTEXT) {
					tagmap.put(e.getTag(), ((AsnComposite) e).getEntry());
				}
			}
		}
		return this.tagmap.get(tag);
	}

	@Override
	public Iterator<AsnEntry> iterator() {
		return this.entries.iterator();
	}

	@Override
	protected void derEncodeContent(ByteBuffer bbuf) throws BufferOverflowException {
		for (AsnEntry entry: this.entries) {
			entry.derEncode(bbuf);
		}
	}

	@Override
	public Object clone() {
		AsnSequence seq = new AsnSequence();
		for (AsnEntry e: this) {
			// Makes a deep copy through each child's clone.
			seq.add((AsnEntry) e.clone());
		}
		return seq;
	}
}
