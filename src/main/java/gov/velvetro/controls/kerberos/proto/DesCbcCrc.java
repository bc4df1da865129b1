/*
 * Encrypts and decrypts with DES in CBC mode without cipher padding. It frames the data with an
 * 8-byte random confounder, a 4-byte CRC and random padding up to a multiple of the 8-byte block.
 * The CRC is computed over the confounder, the zeroed CRC slot, the data and the padding, then
 * written little-endian at offset 8. Decryption recomputes the CRC with the slot zeroed and
 * rejects a mismatch. Each instance works in the single direction fixed at construction.
 */
package gov.velvetro.controls.kerberos.proto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.DigestException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class DesCbcCrc extends KrbCipher
{
	private static final Random random = KrbUtil.getRandom();
	/**
	 * Indexed by length % 8, gives the bytes needed to reach the next multiple of 8.
	 */
	private static final int[] padsize = {0,7,6,5,4,3,2,1};
	
	private final ModifiedCrc32 checksum = new ModifiedCrc32();
	private final Cipher cipher;
	private final int mode;
	
	public DesCbcCrc(int mode, Key key) throws GeneralSecurityException
	{
		switch (mode) {
			case Cipher.ENCRYPT_MODE:
			case Cipher.DECRYPT_MODE:
				break;
			default:
				throw new IllegalArgumentException("Invalid cipher mode");
		}
		this.mode = mode;
		cipher = Cipher.getInstance("DES/CBC/NoPadding");
		// KerberosKey names its algorithm "des-cbc-crc" since Java 9; the JCE cipher wants "DES"
		cipher.init(mode,new javax.crypto.spec.SecretKeySpec(key.getEncoded(),"DES"),new IvParameterSpec(key.getEncoded()));
	}

	@Override
	public int getType()
	{
		return ETYPE_DES_CRC_CBC;
	}

	@Override
	public int getOutputSize(int inLength)
	{
		// Adds the 12-byte header and up to 7 pad bytes, giving an upper bound on the encrypted
		// size.
		return cipher.getOutputSize(inLength+12+7);
	}
	
	@Override
	public void convert(ByteBuffer in, ByteBuffer out) throws GeneralSecurityException
	{
		if (mode == Cipher.ENCRYPT_MODE)
			encrypt(in,out);
		else
			decrypt(in,out);
	}

	private void encrypt(ByteBuffer in, ByteBuffer out) throws GeneralSecurityException
	{
		final int pos = in.position();
		// 8-byte random confounder followed by a 4-byte CRC slot
		final ByteBuffer header = ByteBuffer.allocate(8+4);
		header.order(ByteOrder.LITTLE_ENDIAN);
		header.putLong(random.nextLong());
		header.putInt(0);
		header.flip();
		// pad header + data up to a multiple of the DES block size
		final byte[] padding = new byte[padsize[(in.remaining()+12)%8]];
		random.nextBytes(padding);
		final ByteBuffer pad = ByteBuffer.wrap(padding);
		checksum.reset();
		checksum.update(header);
		checksum.update(in);
		checksum.update(pad);
		// The CRC updates consumed all three buffers, so the CRC is put at absolute offset 8 and
		// every position is rewound before encrypting.
		header.putInt(8,checksum.getIntValue());
		header.position(0);
		in.position(pos);
		pad.position(0);
		cipher.update(header,out);
		cipher.update(in,out);
		cipher.doFinal(pad,out);
	}
	
	private void decrypt(ByteBuffer in, ByteBuffer out) throws GeneralSecurityException
	{
		// Decrypts straight into the free part of out, because the slice starts at out's current
		// position.
		final ByteBuffer decryptBuffer = out.slice();
		decryptBuffer.order(ByteOrder.LITTLE_ENDIAN);
		cipher.doFinal(in,decryptBuffer);
		decryptBuffer.flip();
		final int cksum = decryptBuffer.getInt(8);
		// The slot is zeroed to match the state in which the sender computed the CRC.
		decryptBuffer.putInt(8,0);
		checksum.reset();
		checksum.update(decryptBuffer);
		if (checksum.getIntValue() != cksum)
			throw new DigestException("Wrong checksum");
		// drop confounder and checksum from the plaintext
		decryptBuffer.position(8+4);
		decryptBuffer.compact();
		// After compact, the data and padding sit at the start of the slice, so out advances by
		// that length only. The padding stays in the output.
		out.position(out.position()+decryptBuffer.position());
	}
}
