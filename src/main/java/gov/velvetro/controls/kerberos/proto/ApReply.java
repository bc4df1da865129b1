/*
 * Holds the client time, optional subkey and 32-bit sequence number of an AP-REP and moves them
 * between object and message form. toAsn wraps them in an application-27 composite, passes that
 * through an Enigma built in mode 1 with the given key, and places the result at index 2 of an
 * application-15 message. newInstance checks message type 15 and passes index 2 through an Enigma
 * in mode 2 with the key before reading the fields back. Both methods destroy their Enigma in a
 * finally block, and destroying the reply destroys its subkey.
 */
package gov.velvetro.controls.kerberos.proto;

import gov.velvetro.controls.tools.asn.AsnComposite;
import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnSequence;
import gov.velvetro.controls.tools.asn.AsnTime;

import java.io.IOException;
import java.util.Date;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;
import javax.security.auth.kerberos.KerberosKey;

public class ApReply implements Destroyable
{
	public static ApReply newInstance(AsnEntry entry, KerberosKey key) throws KerberosException, IOException
	{
		KrbUtil.checkMessage(entry,15);
		final Enigma enigma = new Enigma(2,key);
        try {
			final AsnSequence sequence = (AsnSequence)((AsnComposite)enigma.convert(((AsnSequence)((AsnComposite)entry).getEntry()).get(2))).getEntry();
			return new ApReply(KrbUtil.asnToTime(sequence.get(0),sequence.get(1)),KrbUtil.asnToKey(sequence.get(2)),((AsnInteger)sequence.get(3)).getUInt32());
        }
		catch (ClassCastException e) {
			throw new KerberosException("Invalid AP-REP format",e);
		}
		finally {
			enigma.destroy();
		}
	}

	private boolean destroyed = false;
	
	private final Date ctime;
	private final KerberosKey subkey;
	private final long seqnum;

	public ApReply(Date ctime, KerberosKey subkey, long seqnum)
	{
		// The sequence number must fit an unsigned 32-bit value, 0 through 0xffffffff, the same
		// range getUInt32 yields when decoding.
		if ((seqnum < 0) || (seqnum > 0xffffffffL))
			throw new IllegalArgumentException("Invalid sequence number");
		// The date is copied on the way in and on the way out, so callers cannot change the stored
		// time. A null ctime throws here.
		this.ctime = (Date)ctime.clone();
		this.subkey = subkey;
		this.seqnum = seqnum;
	}

	public AsnEntry toAsn(KerberosKey serverKey) throws KerberosException, IOException
	{
		final AsnSequence sequence = new AsnSequence();
		sequence.add(0,new AsnTime(ctime));
		// Index 1 carries KrbUtil.us(ctime), which newInstance recombines with index 0 through
		// asnToTime.
		sequence.add(1,new AsnInteger(KrbUtil.us(ctime)));
		// A null subkey leaves index 2 out.
		if (subkey != null)
			sequence.add(2,KrbUtil.keyToAsn(subkey));
		sequence.add(3,new AsnInteger(seqnum));
				
		final Enigma enigma = new Enigma(1,serverKey);
		try {
			final AsnSequence newSequence = new AsnSequence();
			newSequence.add(0,new AsnInteger(5));
			newSequence.add(1,new AsnInteger(15));
			newSequence.add(2,enigma.convert(new AsnComposite(AsnEntry.APPLICATION,27,sequence)));
			return new AsnComposite(AsnEntry.APPLICATION,15,newSequence);
		}
		finally {
			enigma.destroy();
		}
	}
	
	public Date getClientTime()
	{
		return ((Date)ctime.clone());
	}
	
	/**
	 * Returns the held key itself, so calling destroy on this reply also destroys the key a caller
	 * got here.
	 */
	public KerberosKey getSubkey()
	{
		return subkey;
	}
	
	public long getSequenceNumber()
	{
		return seqnum;
	}

	@Override
	public void destroy() throws DestroyFailedException
	{
		// Only the flag and the subkey are affected; the time and sequence number stay readable.
		destroyed = true;
		if (subkey != null)
			subkey.destroy();
	}

	@Override
	public boolean isDestroyed()
	{
		return destroyed;
	}
	
	@Override
	public String toString()
	{
		return String.format("ApReply[ctime=%s;subkey=%s;seqnum=%x]",
			KrbUtil.dumpMs(ctime),KrbUtil.dump(subkey),seqnum);
	}
}
