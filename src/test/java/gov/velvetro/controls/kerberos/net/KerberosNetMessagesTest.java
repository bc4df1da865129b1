/*
 * Round-trips the session's own ASN.1 messages through DER encoding and parsing: the user
 * principal message, its refusal of other messages, and the fake ticket. Each check encodes into a
 * buffer sized by the entry's own length, parses it back, and compares the fields read with those
 * put in.
 */
package gov.velvetro.controls.kerberos.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;

import javax.security.auth.kerberos.KerberosKey;

import org.junit.Test;

import gov.velvetro.controls.kerberos.login.UserPrincipal;
import gov.velvetro.controls.kerberos.proto.KerberosException;
import gov.velvetro.controls.kerberos.proto.Ticket;
import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnSequence;
import gov.velvetro.controls.tools.asn.AsnComposite;

/** The session's own message forms: the user principal message and the fake (unencrypted) ticket. */
public class KerberosNetMessagesTest {

	/**
	 * The buffer holds exactly length() bytes, and flip sets the limit to the bytes written so
	 * derParse starts at the first one.
	 */
	private static AsnEntry wire(AsnEntry e) throws Exception {
		ByteBuffer bb = ByteBuffer.allocate(e.length());
		e.derEncode(bb);
		bb.flip();
		return AsnEntry.derParse(bb);
	}

	/** A user principal with roles and attributes crosses as private message 1 and comes back equal. */
	@Test
	public void userPrincipalRoundTrip() throws Exception {
		UserPrincipal u = new UserPrincipal("alice@TEST.REALM", "Alice Example", "1234",
				new HashSet<String>(Arrays.asList("operator", "expert")));
		u.setAttribute("console", Integer.valueOf(7));
		AsnEntry msg = wire(UserPrincipalMessage.toAsn(u));
		// 192 is the ASN.1 private tag class, the two top bits set, so this is private message 1.
		assertEquals(192, msg.getTagClass());
		assertEquals(1, msg.getTag());

		UserPrincipal back = UserPrincipalMessage.newInstance(msg);
		assertEquals("alice@TEST.REALM", back.getName());
		assertEquals("Alice Example", back.getFullName());
		assertEquals("1234", back.getUserId());
		assertTrue(back.hasRole("expert") && back.hasRole("operator"));
		assertEquals(7, back.getAttribute("console"));

		// A principal made from a name alone still round-trips; its unset user id comes back as
		// null.
		UserPrincipal plain = UserPrincipalMessage.newInstance(wire(UserPrincipalMessage.toAsn(new UserPrincipal("bob"))));
		assertEquals("bob", plain.getName());
		assertNull(plain.getUserId());
	}

	/** Any other message than 1 is refused; a KRB-ERROR is thrown as the remote error. */
	@Test
	public void otherMessagesAreRefused() throws Exception {
		try {
			// Private tag 2 with an empty sequence is refused with error code 40.
			UserPrincipalMessage.newInstance(new AsnComposite(192, 2, new AsnSequence()));
			fail();
		} catch (KerberosException e) {
			assertEquals(40, e.getErrorCode());
		}
		try {
			// A KRB-ERROR built from the exception and parsed back is rethrown with its own code
			// 45 rather than as a format error.
			UserPrincipalMessage.newInstance(wire(new KerberosException(45, "no key").toAsn("svc@R")));
			fail();
		} catch (KerberosException e) {
			assertEquals(45, e.getErrorCode());
		}
		try {
			// The right tag with a body of one tagged integer fails with the format message.
			UserPrincipalMessage.newInstance(new AsnComposite(192, 1, new AsnSequence(new AsnComposite(2, new AsnInteger(1)))));
			fail();
		} catch (KerberosException e) {
			assertEquals("Invalid AP-REQ format", e.getMessage());
		}
	}

	/** A fake ticket is a Ticket message sealed with the null cipher, readable with an empty key. */
	@Test
	public void fakeTicketReadsBack() throws Exception {
		FakeTicket fake = new FakeTicket("daq/server@TEST.REALM", 60000);
		// The fake ticket is sealed with the null cipher, so an empty key of type 0 opens it.
		Ticket t = Ticket.newInstance(wire(fake.getEncrypted()), new KerberosKey(null, new byte[0], 0, 0));
		assertEquals("daq/server@TEST.REALM", t.getServerName());
		assertEquals(fake.getClientName(), t.getClientName());
		assertTrue(t.getClientName().startsWith("default/"));
		assertEquals(Ticket.State.VALID, t.getState());
		// End times are compared in whole seconds, as the milliseconds of the Date are not
		// expected to come back.
		assertEquals(fake.getEndTime().getTime() / 1000, t.getEndTime().getTime() / 1000);
	}
}
