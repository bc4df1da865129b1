/*
 * Builds Kerberos messages in memory, passes each through DER encoding and parsing with wire, and
 * reads them back with the kerberos.proto parsers, so no KDC or network is involved. des derives
 * eight key bytes from a seed, so two calls with the same seed give equal keys that are separate
 * objects. ticket assembles a Ticket whose inner part is encrypted with the server key. The AP-REQ
 * tests parse that ticket first and then wrap it in a request sealed with the session key. The
 * other tests build an authenticator, AP-REP, KRB-PRIV, KRB-ERROR and AS-REQ and check their
 * fields by context tag.
 */
package gov.velvetro.controls.kerberos.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Date;

import javax.security.auth.kerberos.KerberosKey;

import org.junit.Test;

import gov.velvetro.controls.tools.asn.AsnBitString;
import gov.velvetro.controls.tools.asn.AsnComposite;
import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnOctString;
import gov.velvetro.controls.tools.asn.AsnSequence;
import gov.velvetro.controls.tools.asn.AsnString;
import gov.velvetro.controls.tools.asn.AsnTime;

/** The Kerberos messages built and read by kerberos.proto, over DER bytes, without a KDC. */
public class KerberosMessagesTest {

	/**
	 * Byte i is seed + 17 * i cut to a byte, so seed 3 gives 3, 20, 37, 54, 71, 88, 105, 122; the
	 * principal is null and the key version is 0.
	 */
	private static KerberosKey des(int seed) {
		byte[] b = new byte[8];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (seed + 17 * i);
		return new KerberosKey(null, b, KrbCipher.ETYPE_DES_CRC_CBC, 0);
	}

	/** Writes the message to DER bytes and parses them again, as a transport would. */
	private static AsnEntry wire(AsnEntry e) throws Exception {
		// The buffer is sized by length(), so that value must be the full encoded size, or
		// derEncode overflows the buffer.
		ByteBuffer bb = ByteBuffer.allocate(e.length());
		e.derEncode(bb);
		// flip sets the limit to the bytes written and the position to 0, so derParse starts at
		// the message's first byte.
		bb.flip();
		return AsnEntry.derParse(bb);
	}

	/** A Ticket (application 1) for host/srv@TEST.REALM, its part encrypted in the server key. */
	private static AsnEntry ticket(KerberosKey serverKey, KerberosKey sessionKey, Date end) throws Exception {
		Date now = new Date();
		AsnSequence part = new AsnSequence();
		part.add(0, new AsnBitString(KerberosFlags.F_FORWARDABLE | KerberosFlags.F_INITIAL));
		part.add(1, KrbUtil.keyToAsn(sessionKey));
		part.add(2, new AsnString("TEST.REALM"));
		part.add(3, KrbUtil.princToAsn("alice@TEST.REALM"));
		// The same instant fills tags 5 and 6; no tag 4 is added, and the parsers read the part
		// without it.
		part.add(5, new AsnTime(now));
		part.add(6, new AsnTime(now));
		part.add(7, new AsnTime(end));
		Enigma enc = new Enigma(Enigma.ENCRYPT_MODE, serverKey);
		AsnSequence t = new AsnSequence();
		t.add(0, new AsnInteger(5));
		t.add(1, new AsnString("TEST.REALM"));
		t.add(2, KrbUtil.princToAsn("host/srv@TEST.REALM"));
		// The inner part is tagged application 3 (class 64, the class the tests check for
		// application messages) and is encrypted whole with the server key.
		t.add(3, enc.convert(new AsnComposite(64, 3, part)));
		return new AsnComposite(64, 1, t);
	}

	/** AP-REQ: ticket and authenticator go out encrypted and come back whole with the server key. */
	@Test
	public void apRequestRoundTrip() throws Exception {
		KerberosKey serverKey = des(3), sessionKey = des(40);
		// des(3) is a new object with the same bytes as serverKey, so opening the ticket depends
		// only on the key bytes; the end time is 3600000 ms (one hour) ahead, which leaves the
		// state VALID.
		Ticket ticket = Ticket.newInstance(wire(ticket(serverKey, sessionKey, new Date(System.currentTimeMillis() + 3600000))), des(3));
		assertEquals("alice@TEST.REALM", ticket.getClientName());
		assertEquals("host/srv@TEST.REALM", ticket.getServerName());
		assertEquals(KerberosFlags.F_FORWARDABLE | KerberosFlags.F_INITIAL, ticket.getFlags());
		assertEquals(Ticket.State.VALID, ticket.getState());
		assertArrayEquals(sessionKey.getEncoded(), ticket.getSessionKey().getEncoded());

		TypedData cksum = new TypedData(KrbChecksum.CTYPE_MOD32, new byte[] { 1, 2, 3, 4 });
		Authenticator auth = new Authenticator("alice@TEST.REALM", cksum, null, 77);
		AsnEntry msg = wire(new ApRequest(ApRequest.F_MUTUAL, auth, ticket).toAsn(sessionKey));
		assertEquals(64, msg.getTagClass());
		assertEquals(14, msg.getTag());

		// The set holds the key that opens the ticket; the authenticator fields checked below come
		// from the part sealed with sessionKey.
		ApRequest req = ApRequest.newInstance(msg, Collections.singleton(serverKey));
		assertEquals(ApRequest.F_MUTUAL, req.getFlags());
		assertEquals("alice@TEST.REALM", req.getAuthenticator().getClientName());
		assertEquals(77, req.getAuthenticator().getSequenceNumber());
		assertEquals(auth.getClientTime(), req.getAuthenticator().getClientTime());
		assertArrayEquals(cksum.getData(), req.getAuthenticator().getChecksum().getData());
		assertEquals("host/srv@TEST.REALM", req.getTicket().getServerName());
	}

	/** An expired ticket, or one sealed with another key, is refused with its Kerberos error code. */
	@Test
	public void badTicketsAreRefused() throws Exception {
		KerberosKey serverKey = des(3), sessionKey = des(40);
		// The end time is one second past, so the ticket still parses and only its state reports
		// EXPIRED.
		AsnEntry expired = wire(ticket(serverKey, sessionKey, new Date(System.currentTimeMillis() - 1000)));
		Ticket t = Ticket.newInstance(expired, serverKey);
		assertEquals(Ticket.State.EXPIRED, t.getState());
		// Building and sealing a request from the expired ticket raises nothing; the refusal with
		// code 32 comes when the request is parsed.
		AsnEntry req = wire(new ApRequest(0, new Authenticator("alice@TEST.REALM", null, null, 1), t).toAsn(sessionKey));
		try {
			ApRequest.newInstance(req, Collections.singleton(serverKey));
			fail();
		} catch (KerberosException e) {
			assertEquals(32, e.getErrorCode());
		}
		try {
			// The same bytes opened with a key of other bytes fail inside Ticket.newInstance
			// itself, with code 31.
			Ticket.newInstance(expired, des(99));
			fail();
		} catch (KerberosException e) {
			assertEquals(31, e.getErrorCode());
		}
	}

	/** An authenticator without the optional seq-number parses, with sequence number 0. */
	@Test
	public void authenticatorWithoutSequenceNumber() throws Exception {
		Date now = new Date();
		// No sequence number is added; getSequenceNumber reports 0 for its absence.
		AsnSequence a = new AsnSequence();
		a.add(0, new AsnInteger(5));
		a.add(1, new AsnString("TEST.REALM"));
		a.add(2, KrbUtil.princToAsn("bob@TEST.REALM"));
		a.add(4, new AsnInteger(KrbUtil.us(now)));
		a.add(5, new AsnTime(now));
		// The sequence is wrapped as application 2, the tagged form Authenticator.newInstance
		// reads.
		Authenticator auth = Authenticator.newInstance(wire(new AsnComposite(64, 2, a)));
		assertEquals("bob@TEST.REALM", auth.getClientName());
		assertEquals(0, auth.getSequenceNumber());
	}

	/** AP-REP, KRB-PRIV: sealed and opened with the same key, fields kept. */
	@Test
	public void apReplyAndPrivRoundTrip() throws Exception {
		KerberosKey key = des(5);
		// The 123 ms part makes equality depend on the milliseconds surviving the encoding.
		Date ctime = new Date(1700000000123L);
		ApReply rep = ApReply.newInstance(wire(new ApReply(ctime, des(9), 4711).toAsn(key)), key);
		assertEquals(ctime, rep.getClientTime());
		assertEquals(4711, rep.getSequenceNumber());
		assertArrayEquals(des(9).getEncoded(), rep.getSubkey().getEncoded());

		byte[] data = "read Z:OACT01".getBytes("US-ASCII");
		// Encrypting and decrypting use separate Enigma objects built from the same key; 12 is the
		// sequence number and true marks the sender as the client.
		AsnEntry priv = wire(new KrbPriv(ByteBuffer.wrap(data), 12, true).toAsn(new Enigma(Enigma.ENCRYPT_MODE, key)));
		KrbPriv back = KrbPriv.newInstance(priv, new Enigma(Enigma.DECRYPT_MODE, key));
		assertEquals(12, back.getSequenceNumber());
		assertTrue(back.isFromClient());
		ByteBuffer ud = back.getUserData();
		byte[] got = new byte[ud.remaining()];
		ud.get(got);
		assertArrayEquals(data, got);
	}

	/** KRB-ERROR: an error becomes a message and is thrown again by whoever checks the reply. */
	@Test
	public void errorMessageIsThrownBack() throws Exception {
		AsnEntry err = wire(new KerberosException(37, "Clock skew too great").toAsn("host/srv@TEST.REALM"));
		assertEquals(30, err.getTag());
		try {
			// 15 is the tag the caller expects; an error message arriving in its place is thrown
			// as a KerberosException with its code, text and server name.
			KrbUtil.checkMessage(err, 15);
			fail();
		} catch (KerberosException e) {
			assertEquals(37, e.getErrorCode());
			assertEquals("Clock skew too great", e.getMessage());
			assertEquals("host/srv@TEST.REALM", e.getServerName());
		}
		try {
			// A message of application 11, neither the expected tag nor an error, gives code 40.
			KrbUtil.checkMessage(new AsnComposite(64, 11, new AsnSequence()), 15);
			fail();
		} catch (KerberosException e) {
			assertEquals(40, e.getErrorCode());
		}
	}

	/** AS-REQ: fields in their tags, the pre-authentication timestamp readable with the client key. */
	@Test
	public void asRequestWithEncryptedTimestamp() throws Exception {
		KerberosKey key = des(7);
		Date end = new Date(1800000000000L);
		KdcRequest r = new KdcRequest("alice@TEST.REALM", "krbtgt/TEST.REALM@TEST.REALM", KerberosFlags.F_FORWARDABLE,
				null, end, null, new PaEncTimestamp(key));
		AsnEntry msg = wire(r.toAsn());
		assertEquals(64, msg.getTagClass());
		assertEquals(10, msg.getTag());
		// The application 10 wrapper holds a sequence, and get(n) returns the entry at context tag
		// n: 5 at tag 1 and the body at tag 4.
		AsnSequence req = (AsnSequence) ((AsnComposite) msg).getEntry();
		assertEquals(5, ((AsnInteger) req.get(1)).getInt32());
		AsnSequence body = (AsnSequence) req.get(4);
		assertEquals(KerberosFlags.F_FORWARDABLE, ((AsnBitString) body.get(0)).getInt());
		// The client name is read without a realm and gives just alice; the server name joins the
		// realm at tag 2 to return the full principal.
		assertEquals("alice", KrbUtil.asnToPrinc(body.get(1)));
		assertEquals("krbtgt/TEST.REALM@TEST.REALM", KrbUtil.asnToPrinc(body.get(3), body.get(2)));
		assertEquals(end, KrbUtil.asnToTime(body.get(5)));
		assertNull(body.get(4));
		assertEquals(r.getNonce(), ((AsnInteger) body.get(7)).getInt32());

		// The first padata entry holds type 2 at tag 1 and, at tag 2, an octet string whose bytes
		// are the DER of the encrypted timestamp.
		AsnSequence pa = (AsnSequence) ((AsnSequence) req.get(3)).iterator().next();
		assertEquals(2, ((AsnInteger) pa.get(1)).getInt32());
		AsnEntry enc = AsnEntry.derParse(((AsnOctString) pa.get(2)).getByteBuffer());
		AsnSequence ts = (AsnSequence) new Enigma(Enigma.DECRYPT_MODE, key).convert(enc);
		// The timestamp was made when r was built, so it must lie within 60000 ms of now.
		long skew = Math.abs(KrbUtil.asnToTime(ts.get(0), ts.get(1)).getTime() - System.currentTimeMillis());
		assertTrue("timestamp off by " + skew, skew < 60000);
	}
}
