/*
 * Exercises the DER encoder and parser of the asn package. encode sizes a buffer from length(),
 * writes with derEncode and checks that both the returned count and the final position equal
 * length(). decode parses with AsnEntry.derParse and checks that the whole input was consumed.
 * Every round trip therefore also checks that length() and the parser agree on byte counts. The
 * tests cover primitive entries, a tagged sequence with a long-form length, and rejection of
 * malformed input.
 */
package gov.velvetro.controls.tools.asn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Iterator;

import org.junit.Test;

public class AsnEntryTest {

	private static byte[] encode(AsnEntry e) {
		ByteBuffer bb = ByteBuffer.allocate(e.length());
		assertEquals(e.length(), e.derEncode(bb));
		assertEquals(e.length(), bb.position());
		// The buffer was allocated at exactly length() bytes, so the backing array holds the
		// encoding with no trailing bytes.
		return bb.array();
	}

	private static AsnEntry decode(byte[] der) throws DerFormatException {
		ByteBuffer bb = ByteBuffer.wrap(der);
		AsnEntry e = AsnEntry.derParse(bb);
		assertEquals(der.length, bb.position());
		return e;
	}

	/** Primitive entries give the DER bytes of X.690 and read back to the same values. */
	@Test
	public void primitivesEncodeAndDecode() throws Exception {
		// 300 is 0x012C: tag 0x02, length 2, then the two content bytes.
		assertArrayEquals(new byte[] { 0x02, 0x02, 0x01, 0x2C }, encode(new AsnInteger(300)));
		assertArrayEquals(new byte[] { 0x1B, 0x03, 'a', 'b', 'c' }, encode(new AsnString("abc")));
		assertArrayEquals(new byte[] { 0x04, 0x02, 1, 2 }, encode(new AsnOctString(new byte[] { 1, 2 })));

		// getUInt32 returns a long, so the full unsigned 32-bit value 0xFFFFFFFF comes back rather
		// than -1.
		assertEquals(0xFFFFFFFFL, ((AsnInteger) decode(encode(new AsnInteger(0xFFFFFFFFL)))).getUInt32());
		assertEquals("krbtgt", ((AsnString) decode(encode(new AsnString("krbtgt")))).getString());

		Date t = new Date(1234567890000L);
		byte[] time = encode(new AsnTime(t));
		// The 15 ASCII characters after the 2-byte tag and length hold the UTC time in
		// YYYYMMDDHHMMSSZ form.
		assertEquals("20090213233130Z", new String(time, 2, 15, "US-ASCII"));
		assertEquals(t, ((AsnTime) decode(time)).getTime());

		// All 32 bits round-trip, and the bit count is kept along with the value.
		AsnBitString bits = (AsnBitString) decode(encode(new AsnBitString(0x40810002L)));
		assertEquals(0x40810002, bits.getInt());
		assertEquals(32, bits.getNumBits());
	}

	/** A string with a non-ASCII char writes as many content bytes as its length declares. */
	@Test
	public void nonAsciiStringKeepsItsLength() throws Exception {
		// The non-ASCII char decodes as '?', and decode's position check confirms the declared
		// length matches the bytes written.
		assertEquals("M?ller", ((AsnString) decode(encode(new AsnString("M\u00fcller")))).getString());
	}

	/** A sequence of tagged entries, longer than 127 bytes (long-form length), reads back whole. */
	@Test
	public void sequenceWithContextTagsRoundTrip() throws Exception {
		// 200 content bytes push the sequence past 127 bytes, so its length needs the long form.
		byte[] big = new byte[200];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) i;
		AsnSequence seq = new AsnSequence();
		seq.add(0, new AsnInteger(5));
		seq.add(1, new AsnString("REALM"));
		seq.add(2, new AsnOctString(big));
		// This entry gets no context tag; it is wrapped as application tag 40.
		seq.add(new AsnComposite(AsnEntry.APPLICATION, 40, new AsnInteger(7)));

		byte[] der = encode(seq);
		assertEquals(0x30, der[0] & 0xFF);
		assertEquals(0x81, der[1] & 0xFF);
		// 0x81 means one length byte follows, so the content length is the total minus the tag,
		// the 0x81 and that byte.
		assertEquals(der.length - 3, der[2] & 0xFF);

		AsnSequence back = (AsnSequence) decode(der);
		assertEquals(5, ((AsnInteger) back.get(0)).getInt32());
		assertEquals("REALM", ((AsnString) back.get(1)).getString());
		assertArrayEquals(big, ((AsnOctString) back.get(2)).getBytes());
		// get(3) is null even though a fourth entry exists, since that entry has no context tag;
		// only the iterator reaches it.
		assertNull(back.get(3));
		Iterator<AsnEntry> it = back.iterator();
		for (int i = 0; i < 3; i++)
			it.next();
		AsnComposite app = (AsnComposite) it.next();
		assertEquals(AsnEntry.APPLICATION, app.getTagClass());
		assertEquals(40, app.getTag());
		assertEquals(7, ((AsnInteger) app.getEntry()).getInt32());
		// A clone re-encodes to the identical bytes.
		assertArrayEquals(der, encode((AsnEntry) back.clone()));
	}

	/** Malformed input is refused, and a failed parse leaves the buffer where it was. */
	@Test
	public void malformedInputIsRejected() {
		// Universal tag 5 with zero length; the parse is expected to fail with the buffer still at
		// position 0.
		ByteBuffer bb = ByteBuffer.wrap(new byte[] { 0x05, 0x00 });
		try {
			AsnEntry.derParse(bb);
			fail("NULL is no supported universal tag");
		} catch (DerFormatException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("universal tag 5"));
			assertEquals(0, bb.position());
		}
		try {
			// An INTEGER with 5 content bytes is refused.
			AsnEntry.derParse(ByteBuffer.wrap(new byte[] { 0x02, 0x05, 1, 2, 3, 4, 5 }));
			fail("an INTEGER of 5 bytes");
		} catch (DerFormatException e) {
			assertEquals("Invalid length of ASN.1 INTEGER", e.getMessage());
		}
		try {
			// The SEQUENCE declares 3 content bytes, but its INTEGER child needs 4 (tag, length
			// and two content bytes).
			AsnEntry.derParse(ByteBuffer.wrap(new byte[] { 0x30, 0x03, 0x02, 0x02, 0x01, 0x2C }));
			fail("a child crossing the end of its SEQUENCE");
		} catch (DerFormatException e) {
			assertEquals("Invalid length of ASN.1 SEQUENCE", e.getMessage());
		}
		try {
			// Length 5 but only 2 content bytes; either exception type is accepted.
			AsnEntry.derParse(ByteBuffer.wrap(new byte[] { 0x04, 0x05, 1, 2 }));
			fail("content shorter than its length");
		} catch (BufferUnderflowException | DerFormatException e) {
			// expected
		}
	}
}
