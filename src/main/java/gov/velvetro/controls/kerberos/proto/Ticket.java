/*
 * Holds a Kerberos ticket and its decoded session data, built either from DER-encoded ASN.1 or
 * from a JDK KerberosTicket. The ASN.1 path accepts an AS-REP, TGS-REP or bare Ticket. It picks
 * the caller's keys that match the relevant principal, converts the encrypted part through an
 * Enigma holding them, and maps its fields into the constructor. The JDK path copies fields and
 * packs the boolean flag array into an int. Instances do not change apart from destroy, and
 * getState judges validity against the current clock.
 */
package gov.velvetro.controls.kerberos.proto;

import gov.velvetro.controls.tools.asn.AsnBitString;
import gov.velvetro.controls.tools.asn.AsnComposite;
import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnSequence;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosTicket;

public class Ticket implements Destroyable, KerberosFlags
{
    static public enum State { NOT_YET_VALID, VALID, EXPIRED }

    static public Ticket newInstance(AsnEntry ticket, final KerberosKey skey) throws KerberosException, IOException
    {
        // Wraps the single key in a set so both overloads share one decoding path.
        Collection<KerberosKey> skeys = new HashSet<KerberosKey>();
        skeys.add(skey);
        return newInstance(ticket, skeys);
    }

    static public Ticket newInstance(AsnEntry ticket, final Collection<KerberosKey> skeys) throws KerberosException, IOException
    {
        KrbUtil.checkMessage(ticket);

        final int msgType = ticket.getTag();

        // application tags: 11 = AS-REP, 13 = TGS-REP, 1 = Ticket
        if ((ticket.getTagClass() != AsnEntry.APPLICATION) ||
            (msgType != 11) && (msgType != 13) && (msgType != 1)
           )
            throw new KerberosException(40, "Invalid message type, KDC-REP or Ticket required.");

        // The application wrapper holds the message sequence, whose numbered entries are read by
        // position below.
        AsnSequence msgBody = (AsnSequence)((AsnComposite)ticket).getEntry();

        // server name for a ticket, client name for a KDC reply
        final String  sname = (msgType == 1) ? KrbUtil.asnToPrinc(msgBody.get(2), msgBody.get(1)) :
        	                                   KrbUtil.asnToPrinc(msgBody.get(4), msgBody.get(3));

        Enigma enigma = new Enigma(2);

        try
        {
	        int numEntries = 0;

	        // A key qualifies if it is not destroyed and either names no principal or names
	        // exactly this one. For example, given keys for two principals, only the one equal to
	        // sname is added.
	        for (KerberosKey key : skeys)
	            if (!key.isDestroyed() && (key.getPrincipal() == null || sname.equals(key.getPrincipal().getName())))
	            {
	                enigma.addKey(key);
	                ++numEntries;
	            }
	
	        if (numEntries == 0)
	            throw new KerberosException(45, "Have no keys for '" + sname + "'");
	
	        try {
	            // For a KDC reply the encrypted part is entry 6 and the stored ticket is entry 5.
	            // The nonce comes from entry 2 of the converted body, and the server name from its
	            // entries 10 and 9.
	            if (msgType != 1)
	            {
	                /* EncASRepPart, EncTGSRepPart */
	                AsnEntry encPart = enigma.convert(msgBody.get(6));
	                AsnSequence body = (AsnSequence)((AsnComposite)encPart).getEntry();
	
	                return new Ticket(sname, KrbUtil.asnToPrinc(body.get(10), body.get(9)),
	                		          ((AsnBitString)body.get(4)).getInt(),
	                		          KrbUtil.asnToTime(body.get(5)),
	                		          KrbUtil.asnToTime(body.get(6)),
	                		          KrbUtil.asnToTime(body.get(7)),
	                		          KrbUtil.asnToTime(body.get(8)),
	                				  KrbUtil.asnToKey(body.get(0)),
	                				  KrbUtil.asnToHosts(body.get(11)),
	                				  ((AsnInteger)body.get(2)).getInt32(),
                				      msgBody.get(5)
	                );
	            }
	            else
	            /* EncTicketPart */
	            {
	                AsnEntry encPart = enigma.convert(msgBody.get(3));
	                AsnSequence body = (AsnSequence)((AsnComposite)encPart).getEntry();
	
	                // Here the converted part supplies the client name, the whole input is kept as
	                // the ticket, and the nonce is 0.
	                return new Ticket(KrbUtil.asnToPrinc(body.get(3), body.get(2)), sname,
	        		                  ((AsnBitString)body.get(0)).getInt(),
	        		                  KrbUtil.asnToTime(body.get(5)),
	        		                  KrbUtil.asnToTime(body.get(6)),
	        		                  KrbUtil.asnToTime(body.get(7)),
	        		                  KrbUtil.asnToTime(body.get(8)),
	                 				  KrbUtil.asnToKey(body.get(1)),
	                 				  KrbUtil.asnToHosts(body.get(9)),
	                 				  0,
	                 				  ticket
	                );
	            }
	        }
	        catch(ClassCastException e)
	        {
               	// A body entry of an unexpected ASN.1 type surfaces as a ClassCastException and is
               	// reported as a malformed ticket.
               	throw new KerberosException("Invalid ticket format", e);
            }
        }
        finally
        {
            // Releases the Enigma on success and on every exception.
            enigma.destroy();
        }
    }

    static public Ticket newInstance(KerberosTicket ticket) throws KerberosException, IOException
    {
        int flags = 0;
        boolean f[] = ticket.getFlags();

        // Bit i of the int mirrors f[i]; for example, {false, true, false, true} gives 0b1010 =
        // 0xA. Indexes past 31 are dropped, and a true at index 0 or above 13 makes the
        // constructor reject the ticket.
        for (int i = 0, n = Math.min(f.length, 32); i < n; ++i)
            if (f[i]) flags |= (1 << i);
        
        AsnEntry asn = AsnEntry.derParse(ByteBuffer.wrap(ticket.getEncoded()));
        byte[] key = ticket.getSessionKey().getEncoded();
        Ticket result;

        try
        {
            result = new Ticket(
            		    ticket.getClient().getName(),
            		    ticket.getServer().getName(),
            		    flags,
            		    ticket.getAuthTime(),
            		    ticket.getStartTime(),
            		    ticket.getEndTime(),
            		    ticket.getRenewTill(),
            		    new KerberosKey(null, key, ticket.getSessionKeyType(), 0),
            		    ticket.getClientAddresses(),
            		    0,
            		    asn
            );
        }
        finally
        {
            // Overwrites the raw session key bytes with zeros whether or not construction
            // succeeded.
            for (int i = key.length-1; i >= 0; --i) key[i] = 0;
        }

        return result;
    }

    private final String     cname;
	private final String     sname;
    private final int        flags;
    private final int        nonce;
    private final Date       authTime;
    private final Date       startTime;
    private final Date       endTime;
    private final Date       renewTime;
    private final KerberosKey skey;
    private final InetAddress[] chosts;
    private final AsnEntry encrypted;

    /**
     * Set only by destroy(). The getters do not check it, so fields stay readable afterwards.
     */
    private boolean destroyed = false;

    protected Ticket(String cname, String sname,
    		         int flags,
    		         Date authTime, Date startTime, Date endTime, Date renewTime,
    		         KerberosKey key, InetAddress[] chosts,
    		         int nonce,
    		         AsnEntry ticketEncPart)
    {
        // startTime, renewTime, chosts and ticketEncPart may be null; the values checked here are
        // required.
        if ((cname == null) || (sname == null) || (authTime == null) || (endTime == null) || (key == null))
            throw new NullPointerException();

        // only flag bits 1..13 are allowed
        if ((flags & ~0x3ffe) != 0)
        	throw new IllegalArgumentException("Illegal flags in ticket");

        this.cname = cname;
        this.sname = sname;
        this.flags = flags;
        this.authTime = authTime;
        // A missing start time means the ticket starts at its authentication time, so getState can
        // use startTime without a null check.
        this.startTime = startTime != null ? startTime : authTime;
        this.endTime  = endTime;
        this.renewTime = renewTime;
		this.skey = key;
		// An empty address list is stored as null, so getClientAddresses returns null in both
		// cases.
		this.chosts = (chosts == null || chosts.length == 0) ? null : chosts;
		this.nonce = nonce;
		// Cloned so later changes to the caller's entry do not alter the stored ticket.
		this.encrypted = (ticketEncPart != null) ? (AsnEntry)ticketEncPart.clone() : null;
	}

    public String getClientName()
    {
    	return cname;
    }

    public String getServerName()
    {
    	return sname;
    }

    public int getFlags()
    {
    	return flags;
    }

    public Date getAuthTime()
    {
    	// Date is mutable, so the getters hand out clones to keep the ticket's times fixed.
    	return (Date)authTime.clone();
    }

    public Date getStartTime()
    {
    	return (Date)startTime.clone();
    }

    public Date getEndTime()
    {
    	return (Date)endTime.clone();
    }

    public Date getRenewTime()
    {
    	return (renewTime == null) ? null : (Date)renewTime.clone();
    }

    public KerberosKey getSessionKey()
    {
    	return skey;
    }

    public InetAddress[] getClientAddresses()
    {
    	return (chosts == null) ? null : chosts.clone();
    }

    public int getNonce()
    {
    	return nonce;
    }

    public AsnEntry getEncrypted()
    {
    	return encrypted;
    };

    public void destroy() throws DestroyFailedException
    {
    	destroyed = true;
    	// getSessionKey returns this same object, so the key it hands out becomes unusable too.
    	skey.destroy();
    }

	public boolean isDestroyed()
	{
		return destroyed;
	}

	public boolean isValid()
	{
		return getState() == State.VALID;
	}

    public State getState()
    {
    	long curr = System.currentTimeMillis();

		// The start is moved back by CLOCK_SKEW, so a ticket starting slightly in the future by
		// the local clock already counts as started. A ticket carrying F_INVALID stays
		// NOT_YET_VALID regardless of its times.
		if (((flags & F_INVALID) == F_INVALID) || (startTime.getTime() - Authenticator.CLOCK_SKEW) > curr)
			return State.NOT_YET_VALID;

		// The end time is exclusive: at exactly endTime the ticket is EXPIRED.
		if (endTime.getTime() <= curr)
			return State.EXPIRED;

		return State.VALID;
    }

    public String toString()
    {
        return String.format("Ticket[cname=%s;sname=%s;flags=%x(%s);auth=%s;start=%s;end=%s;renew=%s;skey=%s;chosts=%s]",
        		             cname, sname, flags, KrbUtil.flagsToStr(flags),
        		             KrbUtil.dump(authTime), KrbUtil.dump(startTime), KrbUtil.dump(endTime), KrbUtil.dump(renewTime),
                             KrbUtil.dump(skey), KrbUtil.dump(chosts));
    }
}
