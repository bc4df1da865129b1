package gov.velvetro.controls.tools.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubnetAddress {
	private static final Pattern RE = Pattern.compile("^(.+)/(\\d+)$");
	
	public static SubnetAddress parse(final String s) {
		final Matcher m = RE.matcher(s);
		if (! m.matches()) {
			throw new IllegalArgumentException("Invalid subnet");
		}
		
		InetAddress addr;
		try {
			addr = InetAddress.getByName(m.group(1));
		} catch (UnknownHostException ignore) {
			throw new IllegalArgumentException("Invalid subnet", ignore);
		}
		// A digit string too large for an int makes parseInt throw NumberFormatException, which is
		// itself an IllegalArgumentException.
		final int plen = Integer.parseInt(m.group(2));
		
		return new SubnetAddress(addr, plen);
	}
	
	private final InetAddress addr;
	private final byte[] rawAddr;
	private final int prefLen;
	
	public SubnetAddress(final InetAddress addr, final int prefLen) {
		if (addr == null) {
			throw new NullPointerException();
		}
		this.addr = addr;
		rawAddr = addr.getAddress();
		if ((prefLen < 0) || (prefLen > rawAddr.length * 8)) {
			throw new IllegalArgumentException();
		}
		this.prefLen = prefLen;
	}
	
	public InetAddress getAddress() {
		return addr;
	}
	
	public int getPrefixLength() {
		return prefLen;
	}
	
	public boolean matches(final InetAddress test) {
		final byte[] rawTest = test.getAddress();
		if (rawTest.length != rawAddr.length) {
			return false;
		}
		
		// check that bits marked by mask are equal between addr and test
		for (int x = prefLen, i = 0; i < rawAddr.length; i ++) {
			final int a = 0xff & rawAddr[i], t = 0xff & rawTest[i];
			
			// x counts the prefix bits still unmatched across bytes, so each mask fills from the
			// high bit; a prefix of 20 gives masks 0xff, 0xff, 0xf0, 0x00.
			int mask = 0;
			for (int j = 0; (j < 8) && (x > 0); j ++, x --) {
				mask = 0x80 | (mask >> 1);
			}

			if (((a ^ t) & mask) != 0) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
		return addr.hashCode() ^ prefLen;
	}
	
	@Override
	public boolean equals(final Object obj) {
		return ((obj instanceof SubnetAddress)
				&& (((SubnetAddress) obj).addr.equals(addr)) 
				&& (((SubnetAddress) obj).prefLen == prefLen));
	}
	
	@Override
	public java.lang.String toString() {
		return addr.getHostAddress() + "/" + prefLen;
	}
}
