/*
 * Decodes and encodes Kerberos authenticators, the APPLICATION 2 ASN structure holding client
 * time, client name, an optional checksum, an optional subkey and a sequence number. newInstance()
 * decodes an entry and passes it through register(), which keeps a static replay cache. An entry
 * whose client time is off by more than CLOCK_SKEW is refused. So is one equal to a cached entry,
 * meaning the same time, name and sequence number, which counts as a replay.
 */
package gov.velvetro.controls.kerberos.proto;

import gov.velvetro.controls.tools.asn.AsnComposite;
import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnSequence;
import gov.velvetro.controls.tools.asn.AsnString;
import gov.velvetro.controls.tools.asn.AsnTime;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;
import javax.security.auth.kerberos.KerberosKey;

public class Authenticator implements Destroyable
{
	/**
	 * Milliseconds: 180000, three minutes, unless the system property names another value, which
	 * must parse as a long or class initialization fails.
	 */
	public static final long CLOCK_SKEW = Long.parseLong(System.getProperty("gov.velvetro.controls.kerberos.clock-skew","180000"));

	private static final Set<Authenticator> cache = new HashSet<Authenticator>();
	
	/**
	 * Example with the default skew: a ctime 200000 ms before now fails with error 37. A ctime
	 * 60000 ms before now passes that check; cached entries outside the skew are pruned first, and
	 * the add then fails with error 34 only if an equal entry remains.
	 */
	private static void register(Authenticator auth) throws KerberosException
	{
        final long now = System.currentTimeMillis();
        if (Math.abs(auth.ctime.getTime()-now) > CLOCK_SKEW)
            throw new KerberosException(37,"Clock skew too great");
        synchronized (cache) {
            for (Iterator<Authenticator> it = cache.iterator(); it.hasNext();)
                if (Math.abs(it.next().ctime.getTime()-now) > CLOCK_SKEW)
                    it.remove();
            if (!cache.add(auth))
                throw new KerberosException(34,"Request is a replay");
        }
	}
	
	public static Authenticator newInstance(AsnEntry entry) throws KerberosException
	{
		KrbUtil.checkMessage(entry,2);
		try {
			final AsnSequence sequence = (AsnSequence)((AsnComposite)entry).getEntry();
			final AsnEntry cksum = sequence.get(3);
			// Fields 5 and 4 together give the client time, and 2 with 1 the client name. Fields 3
			// and 6 may be absent, and a missing field 7 means sequence number 0.
			final Authenticator ret = new Authenticator(KrbUtil.asnToTime(sequence.get(5),sequence.get(4)),
					KrbUtil.asnToPrinc(sequence.get(2),sequence.get(1)),
					(cksum == null)? null : TypedData.newInstance(cksum),
					KrbUtil.asnToKey(sequence.get(6)),(sequence.get(7) == null)? 0 : ((AsnInteger)sequence.get(7)).getUInt32());
			register(ret);
			return ret;
		}
		catch (ClassCastException e) {
			throw new KerberosException("Invalid AUTHENTICATOR format",e);
		}
	}

	private boolean destroyed = false;
	
	private final Date ctime;
	private final String cname;
	private final TypedData cksum;
	private final KerberosKey subkey;
	private final long seqnum;

	protected Authenticator(Date ctime, String cname, TypedData cksum, KerberosKey subkey, long seqnum)
	{
		if ((ctime == null) || (cname == null))
			throw new NullPointerException();
		// The sequence number must fit in an unsigned 32-bit value, 0 to 4294967295.
		if ((seqnum < 0) || (seqnum > 0xffffffffL))
			throw new IllegalArgumentException("Invalid sequence number");
		this.ctime = ctime;
		this.cname = cname;
		this.cksum = cksum;
		this.subkey = subkey;
		this.seqnum = seqnum;
	}

	public Authenticator(String cname, TypedData cksum, KerberosKey subkey, long seqnum)
	{
		this(new Date(),cname,cksum,subkey,seqnum);
	}

	public AsnEntry toAsn()
	{
		final AsnSequence sequence = new AsnSequence();
		sequence.add(0,new AsnInteger(5));
		sequence.add(1,new AsnString(KrbUtil.getRealm(cname)));
		sequence.add(2,KrbUtil.princToAsn(cname));
		if (cksum != null)
			sequence.add(3,cksum.toAsn());
		sequence.add(4,new AsnInteger(KrbUtil.us(ctime)));
		sequence.add(5,new AsnTime(ctime));
		if (subkey != null)
			sequence.add(6,KrbUtil.keyToAsn(subkey));
		sequence.add(7,new AsnInteger(seqnum));
		return new AsnComposite(AsnEntry.APPLICATION,2,sequence);
	}
	
	public Date getClientTime()
	{
		// Returns a copy, so callers cannot change ctime, on which hashCode, equals and the replay
		// cache depend.
		return ((Date)ctime.clone());
	}

	public String getClientName()
	{
		return cname;
	}

	public TypedData getChecksum()
	{
		return cksum;
	}
	
	public KerberosKey getSubkey()
	{
		return subkey;
	}
	
	public long getSequenceNumber()
	{
		return seqnum;
	}

	@Override
	public int hashCode()
	{
		// The cast keeps the low 32 bits, which hold the whole permitted sequence number.
		return ctime.hashCode()^cname.hashCode()^(int)seqnum;
	}

	@Override
	public boolean equals(Object obj)
	{
		return ((obj instanceof Authenticator) && ((Authenticator)obj).ctime.equals(ctime) && ((Authenticator)obj).cname.equals(cname) && (((Authenticator)obj).seqnum == seqnum));
	}

	@Override
	public void destroy() throws DestroyFailedException
	{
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
		return String.format("Authenticator[ctime=%s;cname=%s;cksum=%s;subkey=%s;seqnum=%x]",
				KrbUtil.dumpMs(ctime),cname,cksum,KrbUtil.dump(subkey),seqnum);
	}
}
