/*
 * Helpers shared by the Kerberos message classes. They convert principals, times, keys and host
 * addresses between Java values and ASN entries, check received message types and format values
 * for logs. The local address list and host address are filled once during class initialization;
 * if that lookup fails, the class cannot load. Most converters return null for null input and
 * throw ClassCastException on entries of an unexpected shape, which callers such as
 * KerberosException.newInstance catch.
 */
package gov.velvetro.controls.kerberos.proto;

import gov.velvetro.controls.tools.asn.AsnComposite;
import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnOctString;
import gov.velvetro.controls.tools.asn.AsnSequence;
import gov.velvetro.controls.tools.asn.AsnString;
import gov.velvetro.controls.tools.asn.AsnTime;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosKey;

public abstract class KrbUtil {
	/**
	 * Group 1 is the name before the first '@' and group 2 is the realm after it. An empty name, a
	 * leading '@' or a trailing '@' fails to match.
	 */
	private static final Pattern P_REALM = Pattern.compile("^([^@]+)(?:@(.+))?$");
	private static final Pattern P_NAME = Pattern.compile("[^/]+");
    private static final DateFormat DATE_FORMAT;
    private static final DateFormat DATE_FORMAT_MS;
    private static InetAddress MY_ADDRESS = null;
    private static InetAddress[] MY_ADDRESSES = null;

    static {
    	DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    	DATE_FORMAT_MS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    	try {
	        // The set removes addresses reported by more than one interface. Loopback and
	        // link-local addresses are left out, so the list may be empty.
	        final Collection<InetAddress> adrs = new HashSet<InetAddress>();
	        for (
	        		final Enumeration<NetworkInterface> neit = NetworkInterface.getNetworkInterfaces();
	        		neit.hasMoreElements();) {
	            final NetworkInterface ni = neit.nextElement();
	            for (final Enumeration<InetAddress> adit = ni.getInetAddresses(); adit.hasMoreElements();) {
	                final InetAddress a = adit.nextElement();
	                // skip loopback and link-local addresses
	                if (!a.isLoopbackAddress() && !a.isLinkLocalAddress())
	                    adrs.add(a);
	            }
	        }
	        MY_ADDRESSES = adrs.toArray(new InetAddress[0]);
	        MY_ADDRESS = InetAddress.getLocalHost();
    	}
    	catch(Exception x) {
    		throw new RuntimeException("Can't define local addresses", x);
    	}
    }

	/**
	 * @return SecureRandom
	 */
	public static Random getRandom() {
		try {
			// Sets a JVM-wide system property on every call, then creates a separate SHA1PRNG
			// generator for each call.
			System.setProperty("sun.security.pkcs11.enable-solaris", "false");
			return SecureRandom.getInstance("SHA1PRNG");
		}
		catch (NoSuchAlgorithmException x) {
			throw new RuntimeException(x);
		}
	}

	/**
	 * 
	 * @param princ principal: user@REALM
	 * @return krb realm
	 */
	public static String getRealm(String princ) {
		final Matcher m = P_REALM.matcher(princ);

		if (!m.matches())
			throw new IllegalArgumentException("Invalid principal format: " + princ);

		final String r = m.group(2);
		return r == null? "" : r;
	}

	/**
	 * 
	 * @param princ principal: user@REALM
	 * @return principal components
	 */
	public static String[] getNameParts(String princ) {
		final Matcher m = P_REALM.matcher(princ);

		if (!m.matches())
			throw new IllegalArgumentException("Invalid principal format: " + princ);

		final Collection<String> tmp = new ArrayList<String>();
		for (final Matcher mr = P_NAME.matcher(m.group(1)); mr.find();)
			tmp.add(mr.group(0));

		final String[] res = new String[tmp.size()];
		tmp.toArray(res);
		return res;
	}

	/**
	 * Writes name type 0 at tag 0 and the components at tag 1. The realm is dropped, so callers
	 * write it separately, as KerberosException.toAsn does at tag 9.
	 */
	public static AsnEntry princToAsn(String princ) {
		final AsnSequence snames = new AsnSequence();
		for (final String name : getNameParts(princ))
			snames.add(new AsnString(name));
		final AsnSequence pn = new AsnSequence();
		pn.add(0, new AsnInteger(0));
		pn.add(1, snames);
		return pn;
	}

	/**
	 * 
	 * @param princ AsnEntry
	 * @return principal
	 */
	public static String asnToPrinc(AsnEntry princ) {
		if (princ == null) 
			return null;

		final StringBuffer buf = new StringBuffer();
		// Reads only the component list at tag 1, ignoring the name type, and joins it with '/',
		// the reverse of princToAsn.
		final AsnSequence seq = (AsnSequence)((AsnSequence)princ).get(1);
		for (final AsnEntry en : seq) {
			if (buf.length() > 0)
				buf.append('/');
			buf.append(((AsnString)en).getString());
		}
		return buf.toString();
	}

	/**
	 * @param princ AsnEntry
	 * @param realm AsnEntry
	 * @return principal
	 */
	public static String asnToPrinc(AsnEntry princ, AsnEntry realm) {
		String principal = asnToPrinc(princ); 
		if (principal == null)
			return principal;
		if (realm != null)
			principal += "@" + ((AsnString)realm).getString();
		return principal;
	}

	/**
	 * 
	 * @param cal Date
	 * @return microseconds within the second
	 */
	public static long us(Date cal) {
		// 12:00:00.250 gives 250000; below a millisecond the value is always zero.
		return (cal.getTime() % 1000) * 1000;
	}

	public static Date asnToTime(AsnEntry stime) {
		return asnToTime(stime, null);
	}

	public static Date asnToTime(AsnEntry stime, AsnEntry susec) {
		if (stime == null)
			return null;
		final Date tm = ((AsnTime)stime).getTime();
		if (susec == null)
			return tm;
		// Microseconds are cut down to whole milliseconds, so 250999 adds 250 ms.
		return new Date(
				tm.getTime() + ((AsnInteger)susec).getUInt32() / 1000);
	}


	public static KerberosKey asnToKey(AsnEntry key) {
		if (key == null)
			return null;

		final AsnSequence en = (AsnSequence)key;
		final byte[] bb = ((AsnOctString)en.get(1)).getBytes();
		try {
			return new KerberosKey(
					null, bb,
					((AsnInteger)en.get(0)).getInt32(),
					0);
		}
		finally {
			// Runs in finally, so the decoded key bytes are zeroed whether or not building the key
			// throws. The key gets no principal and version number 0.
			for (int i = bb.length - 1; i >= 0; i--)
				bb[i] = 0;
		}
	}

	public static AsnEntry keyToAsn(KerberosKey key) {
		return new AsnSequence(
			new AsnComposite(
				0,
				new AsnInteger(key.getKeyType())),
			new AsnComposite(
				1,
				new AsnOctString(key.getEncoded())));
	}

	/**
	 * Converts IP-address to kerberos host address
	 * @param ip IP-address to convert
	 * @return kerberos host address
	 */
	public static AsnEntry hostToAsn(InetAddress ip) {
		if (ip == null)
			return null;
		final int type;
		if (ip instanceof Inet4Address)
			type = 2;
		else
		if (ip instanceof Inet6Address)
			type = 24;
		else
			throw new IllegalArgumentException("Unsupported address type " + ip.getClass().getName());
		return new AsnSequence(
			new AsnComposite(
				0,
				new AsnInteger(type)),
			new AsnComposite(
				1,
				new AsnOctString(ip.getAddress())));
	}

	/**
	 * 
	 * Convert array of IP-addresses to kerberos host address array
	 * @param ip list of IP-addresses to convert
	 * @return kerberos host address array
	 */
	public static AsnEntry hostsToAsn(InetAddress[] ip) {
		if (ip == null)
			return null;
		final AsnSequence hosts = new AsnSequence();
		int l = 0;
		for (final InetAddress h2a : ip) {
			final AsnEntry tmp = hostToAsn(h2a);
			if (tmp != null) {
				hosts.add(tmp);
				l++;
			}
		}
		// An empty or all-null input array yields null rather than an empty sequence.
		return (l == 0)? null : hosts;
	}

	public static InetAddress asnToHost(AsnEntry addr) {
		if (addr == null)
			return null;
		final byte[] data = ((AsnOctString)((AsnSequence)addr).get(1)).getBytes();
		final int type = ((AsnInteger)((AsnSequence)addr).get(0)).getInt32();
		// type 2 is IPv4, type 24 is IPv6
		if (
				((type == 2) && (data.length == 4)) ||
				((type == 24) && (data.length == 16)))
			try {
				return InetAddress.getByAddress(data);
			}
			catch(UnknownHostException x) {
				throw new RuntimeException(x);
			}
		// Reached when type and length disagree or the type is neither 2 nor 24, for example 4
		// bytes tagged 24.
		throw new IllegalArgumentException("Wrong address format");
	}

	public static InetAddress[] asnToHosts(AsnEntry addr) {
		if (addr == null)
			return null;
		final List<InetAddress> res = new ArrayList<InetAddress>();
		for (final AsnEntry h : (AsnSequence)addr) {
			final InetAddress ia = asnToHost(h);
			if (ia != null)
				res.add(ia);
		}
		return res.toArray(new InetAddress[0]);
	}

	public static boolean isMyHost(InetAddress adr) {
		// Compares only against the interface addresses gathered at class load, not against
		// MY_ADDRESS.
		for (final InetAddress a : MY_ADDRESSES)
			if (a.equals(adr))
				return true;
		return false;
	}

	public static boolean isMyHost(InetAddress[] adr) {
		for (final InetAddress a : adr)
			if (isMyHost(a))
				return true;
		return false;
	}

	public static InetAddress[] getLocalAddresses() {
		// Returns a copy, so callers cannot change the shared array.
		return MY_ADDRESSES.clone();
	}

	public static InetAddress getLocalAddress() {
		return MY_ADDRESS;
	}

	public static String flagsToStr(int flags) {
		final StringBuffer buf  = new StringBuffer();
		// The unsigned shift moves the sign bit down without sign extension, and the loop stops
		// once no set bits remain. For 0x00000102, bits 1 and 8 append the FLAG_CHARS characters
		// at index 1 and then 8.
		for (int i = 0; (i < 32) && (flags != 0); i++, flags >>>= 1)
            if ((flags & 1L) != 0)
                buf.append(KerberosFlags.FLAG_CHARS.charAt(i));
		return buf.toString();
	}

	public static String dump(byte[] data) {
		final StringBuffer str = new StringBuffer();
		int d;
		for (final byte b : data) {
			// Masking makes the byte unsigned, and a leading zero pads single digits, so bytes
			// 0x0A and 0xFF give 0aff.
			d = b & 0xFF;
			if (d < 0x10)
				str.append("0");
			str.append(Integer.toHexString(d));
		}
		return str.toString();
	}

	public static String dump(Date d) {
		return (d == null) ? null : DATE_FORMAT.format(d);
	}

	public static String dumpMs(Date d) {
		return (d == null) ? null : DATE_FORMAT_MS.format(d);
	}

	public static String dump(KerberosKey key) {
		if (key == null)
			return "null";
		return String.format(
				"KerberosKey[type=%x;kvno=%d;data=%s]",
				key.getKeyType(),
				key.getVersionNumber(),
				dump(key.getEncoded()));
	}

	public static String dump(InetAddress[] hosts) {
		if (hosts == null)
			return "null";
		final StringBuffer buf = new StringBuffer();
		buf.append("[");
		for (final InetAddress h : hosts) {
			// Before the first address the buffer holds only '[', so commas appear only between
			// entries.
			if (buf.length() > 1)
				buf.append(",");
			buf.append(h.toString());
		}
		buf.append("]");
		return buf.toString();
	}

	/**
	 * 
	 * @param reply received reply
	 * @throws KerberosException if the reply is a KRB-ERROR message
	 */
	public static void checkMessage(AsnEntry reply)
			throws KerberosException {
		// Returns normally for anything other than a KRB-ERROR; an error reply is parsed and
		// thrown.
		final int type = reply.getTag();
		if ((reply.getTagClass() == AsnEntry.APPLICATION) &&
				(type == 30))
			throw KerberosException.newInstance(reply);
	}

	/**
	 * 
	 * @param reply received reply
	 * @param expType expected type code
	 * @throws KerberosException if the reply is a KRB-ERROR message or of another type
	 */
	public static void checkMessage(AsnEntry reply, int expType)
			throws KerberosException {
		final int type = reply.getTag();
		// The error check comes first, so a KRB-ERROR reply surfaces with its own code and text
		// rather than as a type mismatch.
		if ((reply.getTagClass() == AsnEntry.APPLICATION) &&
				(type == 30))
			throw KerberosException.newInstance(reply);
		if ((reply.getTagClass() == AsnEntry.APPLICATION) &&
				(type == expType))
			return;
		// Any other tag, or a class other than application, ends here with code 40.
		throw new KerberosException(
				40,
				"Invalid message type: expected " + expType +
				", received " + type);
	}

	public static Subject getSubject() {
		// The Subject bound to the current access control context, or null when none is bound.
		final Subject s = Subject.getSubject(AccessController.getContext());
		if (s == null)
			return null;
		return s;
	}

	private KrbUtil() {}
}
