package gov.velvetro.controls.kerberos.proto;

import java.nio.ByteBuffer;

/**
 * The modified CRC-32 of des-cbc-crc (checksum type 1): the ISO 3309 CRC-32, bit-reflected, but
 * started from 0 and not inverted at the end. The value is written least significant byte first.
 */
public class ModifiedCrc32 extends KrbChecksum
{
	private static final int[] table = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			table[n] = c;
		}
	}

	private int crc = 0;

	@Override
	public int getType()
	{
		return CTYPE_MOD32;
	}

	/**
	 * Adds the remaining bytes of the buffer, which is left at its limit.
	 */
	@Override
	public void update(ByteBuffer buf)
	{
		int c = crc;
		while (buf.hasRemaining())
			c = table[(c ^ buf.get()) & 0xFF] ^ (c >>> 8);
		crc = c;
	}

	/**
	 * @return the checksum as an int
	 */
	public int getIntValue()
	{
		return crc;
	}

	@Override
	public byte[] getValue()
	{
		return new byte[] { (byte)crc, (byte)(crc >>> 8), (byte)(crc >>> 16), (byte)(crc >>> 24) };
	}

	@Override
	public void reset()
	{
		crc = 0;
	}
}
