/*
 * Represents an AP-REQ made of option flags, an authenticator and a ticket. newInstance checks
 * message type 14 and decodes the ticket at index 3 with the server keys. It rejects tickets
 * outside their validity time, then uses the ticket's session key to convert the authenticator at
 * index 4 and requires the authenticator's client name to equal the ticket's. toAsn builds the
 * message the other way with a caller-supplied session key, reusing the ticket in its encrypted
 * form.
 */
package gov.velvetro.controls.kerberos.proto;

import gov.velvetro.controls.tools.asn.AsnBitString;
import gov.velvetro.controls.tools.asn.AsnComposite;
import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnSequence;

import java.io.IOException;
import java.util.Collection;

import javax.security.auth.kerberos.KerberosKey;

public class ApRequest
{
	public static final int F_USE_SESSION_KEY = 0x02; 
	public static final int F_MUTUAL			= 0x04;

	public static ApRequest newInstance(AsnEntry entry, Collection<KerberosKey> serverKeys) throws KerberosException, IOException
	{
		KrbUtil.checkMessage(entry,14);
		try {
			final AsnSequence sequence = (AsnSequence)((AsnComposite)entry).getEntry();
            final Ticket ticket = Ticket.newInstance(sequence.get(3),serverKeys);
            // Only the not-yet-valid and expired states stop the request here; every other state
            // falls through to the authenticator step.
            switch (ticket.getState()) {
                case NOT_YET_VALID:
					throw new KerberosException(33,"Ticket not yet valid");
                case EXPIRED:
					throw new KerberosException(32,"Ticket expired");
            }
			// The Enigma gets its key only after the flags pass, and it is destroyed on every
			// exit, including the mismatch throw.
			final Enigma enigma = new Enigma(2);
			try {
				final int flags = ((AsnBitString)sequence.get(2)).getInt();
				// A request asking for session-key use is refused before any decryption is
				// attempted.
				if ((flags & F_USE_SESSION_KEY) == F_USE_SESSION_KEY)
					throw new KerberosException("USE_SESSION_KEY option not implemented");
				enigma.addKey(ticket.getSessionKey());
				final Authenticator auth = Authenticator.newInstance(enigma.convert(sequence.get(4)));
				if (!auth.getClientName().equals(ticket.getClientName()))
					throw new KerberosException(35,"Ticket and Authenticator mismatch");
				return new ApRequest(flags,auth,ticket);
			}
			finally {
				enigma.destroy();
			}
		}
		catch (ClassCastException e) {
			throw new KerberosException("Invalid AP-REQ format",e);
		}
	}
	
	private final int flags;
	private final Authenticator auth;
	private final Ticket ticket;
	
	public ApRequest(int flags, Authenticator auth, Ticket ticket)
	{
		if ((auth == null) || (ticket == null))
			throw new NullPointerException();
		// Only bits 0x02 and 0x04 may be set: 0x06 is accepted, while 0x01 or 0x08 throws.
		if ((flags & ~(F_USE_SESSION_KEY | F_MUTUAL)) != 0)
			throw new IllegalArgumentException("Illegal AP-REQ flags");
		this.flags = flags;
		this.auth = auth;
		this.ticket = ticket;
	}

	public AsnEntry toAsn(KerberosKey sessionKey) throws KerberosException, IOException
	{
		final Enigma enigma = new Enigma(1,sessionKey);
		try {
			final AsnSequence sequence = new AsnSequence();
			sequence.add(0,new AsnInteger(5));
			sequence.add(1,new AsnInteger(14));
			sequence.add(2,new AsnBitString(flags));
			// The ticket is written as already encrypted; only the authenticator is converted
			// here, with the session key.
			sequence.add(3,ticket.getEncrypted());
			sequence.add(4,enigma.convert(auth.toAsn()));
			return new AsnComposite(AsnEntry.APPLICATION,14,sequence);
		}
		finally {
			enigma.destroy();
		}
	}

	/**
	 * Widening to long keeps the value unchanged, since only the low bits 0x02 and 0x04 can be
	 * set.
	 */
	public long getFlags()
	{
		return (long)flags;
	}

	public Authenticator getAuthenticator()
	{
		return auth;
	}
	
	public Ticket getTicket()
	{
		return ticket;
	}
	
	@Override
	public String toString()
	{
		return String.format("ApRequest[flags=%x;auth=%s;ticket=%s]",flags,auth,ticket);
	}
}
