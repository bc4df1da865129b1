/*
 * Bit masks for Kerberos ticket and request flags, plus FLAG_CHARS, which KrbUtil.flagsToStr
 * indexes by bit position to show a flag set compactly.
 */
package gov.velvetro.controls.kerberos.proto;

public interface KerberosFlags {
	int F_FORWARDABLE		= 0x00000002;
	int F_FORWARDED			= 0x00000004;
	int F_PROXIABLE			= 0x00000008;
	int F_PROXY				= 0x00000010;
	int F_POSTDATABLE		= 0x00000020;
	int F_POSTDATED			= 0x00000040;
	int F_INVALID			= 0x00000080;
	int F_RENEWABLE			= 0x00000100;
	int F_INITIAL			= 0x00000200;
	int F_PRE_AUTHENT		= 0x00000400;
	int F_HW_AUTHENT		= 0x00000800;
	int F_TRANS_POL_CHKD	= 0x00001000;
	int F_OK_DELEGATE		= 0x00002000;
	int F_DIS_TRANS_CHECK	= 0x04000000;
	int F_RENEWABLE_OK		= 0x08000000;
	int F_ENC_TKT_IN_SKEY	= 0x10000000;
	int F_RENEW				= 0x40000000;
	/**
	 * The top bit makes this mask negative as an int, but flagsToStr still maps it to index 31.
	 */
	int F_VALIDATE			= 0x80000000;

	// one character per flag bit, lowest bit first
	final String FLAG_CHARS = 
			   ".FfPpDdXRIAHTE............ZQS.rv";
}
