/*
 * Holds a Kerberos error as a checked exception: error code, text, optional server name, server
 * time and error data. It also converts between that exception and a KRB-ERROR ASN.1 message.
 * newInstance reads a received message's fields through KrbUtil, and toAsn writes them back in the
 * same tag layout. The public constructors set no server name and stamp the current time. Those
 * given only text use code 60.
 */
package gov.velvetro.controls.kerberos.proto;

import gov.velvetro.controls.tools.asn.AsnComposite;
import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnOctString;
import gov.velvetro.controls.tools.asn.AsnSequence;
import gov.velvetro.controls.tools.asn.AsnString;
import gov.velvetro.controls.tools.asn.AsnTime;

import java.util.Date;

public class KerberosException extends Exception {
	public static KerberosException newInstance(AsnEntry errMsg) {
		// KRB-ERROR is application tag 30
		if (errMsg.getTagClass() == AsnEntry.APPLICATION
				&& errMsg.getTag() == 30) {
			try {
				// A wrong ASN type in tags 4, 5, 6, 9 or 10 raises ClassCastException here or
				// inside KrbUtil, and the catch turns it into a generic error with the cause
				// attached. Tags 11 and 12 may be absent, which gives null text and null data.
				final AsnSequence seq = (AsnSequence)((AsnComposite)errMsg).getEntry();
				final AsnString eText = (AsnString)seq.get(11);
				final AsnOctString eData = (AsnOctString)seq.get(12);
				return new KerberosException(
					KrbUtil.asnToPrinc(
							seq.get(10),
							seq.get(9)),
					KrbUtil.asnToTime(
							seq.get(4),
							seq.get(5)),
					((AsnInteger)seq.get(6)).getInt32(),
					eText == null? null : eText.getString(),
					eData == null? null : eData.getBytes());
			}
			catch(ClassCastException x) {
				return new KerberosException("Invalid remote error", x);
			}
		}
		// Any entry that is not an application-class tag 30 gets the same generic error, with no
		// cause.
		return new KerberosException("Invalid remote error"); 
	}

	private final String sname;
	private final Date stime;
	private final int errCode;
	private final byte[] errData;

	protected KerberosException(
			String sname, Date stime,
			int errCode, String errText, byte[] errData) {
		super(errText);
		this.sname = sname;
		this.stime = stime;
		this.errCode = errCode;
		this.errData = errData;
	}

	public KerberosException(String errText) {
		this(60, errText);
	}

	public KerberosException(String errText, Throwable cause) {
		this(errText);
		initCause(cause);
	}

	public KerberosException(int errCode, String errText) {
		this(null, new Date(), errCode, errText, null);
	}

	public KerberosException(int errCode, String errText, Throwable cause) {
		this(errCode, errText);
		initCause(cause);
	}

	public String getServerName() {
		return sname;
	}

	public Date getServerTime() {
		// Returns a copy, so callers cannot change the stored time.
		return (Date)stime.clone();
	}

	public int getErrorCode() {
		return errCode;
	}

	public byte[] getErrData() {
		return errData;
	}

	@Override
	public String toString() {
		final StringBuffer buf = new StringBuffer();

		buf.append(getClass().getName() + ": ");
		if (sname != null)
			buf.append("From " + sname + ": ");
		buf.append(getMessage());
		buf.append(" (code " + errCode + ")");

		return buf.toString();
	}

	/**
	 * @param sname target service name
	 * @return KRB-ERROR message
	 */
	public AsnEntry toAsn(String sname) {
		// A null name falls back to a placeholder, so the realm and name parts can still be
		// derived from it.
		if (sname == null)
			sname = "unknown-host@UNKNOWN-REALM";
		
		final AsnSequence msg = new AsnSequence();
		msg.add(0, new AsnInteger(5));
		msg.add(1, new AsnInteger(30));
		msg.add(4, new AsnTime(stime));
		// The seconds go in tag 4 and the sub-second part goes in tag 5 as microseconds. For
		// 12:00:00.250 that is 250000, which asnToTime divides back to 250 ms.
		msg.add(5, new AsnInteger(KrbUtil.us(stime)));
		msg.add(6, new AsnInteger(errCode));
		msg.add(9, new AsnString(KrbUtil.getRealm(sname)));
		msg.add(10, KrbUtil.princToAsn(sname));
		if (getMessage() != null)
			msg.add(11, new AsnString(getMessage()));
		return new AsnComposite(
				AsnEntry.APPLICATION,
				30,
				msg);
	}

}
