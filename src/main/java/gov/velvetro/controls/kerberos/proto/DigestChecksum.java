/*
 * Wraps a MessageDigest as a KrbChecksum for the MD4 and MD5 checksum types. Any other type fails
 * with NoSuchAlgorithmException at construction.
 */
package gov.velvetro.controls.kerberos.proto;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestChecksum extends KrbChecksum
{
	private MessageDigest digest;
	private int type;
	
	public DigestChecksum(int type) throws NoSuchAlgorithmException
	{
		String algorithm;
		switch (type) {
			case CTYPE_MD4:
				algorithm = "MD4";
				break;
			case CTYPE_MD5:
				algorithm = "MD5";
				break;
			default:
				throw new NoSuchAlgorithmException();
		}
		this.digest = MessageDigest.getInstance(algorithm);
		this.type = type;
	}

	@Override
	public int getType()
	{
		return type;
	}

	@Override
	public void update(ByteBuffer buf)
	{
		digest.update(buf);
	}

	@Override
	public byte[] getValue()
	{
		// digest() also resets the MessageDigest, so the next update starts a fresh checksum.
		return digest.digest();
	}

	@Override
	public void reset()
	{
		digest.reset();
	}
}
