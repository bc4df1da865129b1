/*
 * Models one KRB-PRIV message: user data plus a sequence number and a direction flag, with the
 * inner part encrypted through an Enigma. newInstance checks the message type, decrypts tag 3 and
 * reads the data, the sequence number and the direction address. toAsn builds the reverse
 * structure. The public constructor takes at most MAX_APP_SIZE bytes and advances the caller's
 * buffer, so a long stream can be split into successive messages.
 */
package gov.velvetro.controls.kerberos.proto;

import gov.velvetro.controls.tools.asn.AsnComposite;
import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnOctString;
import gov.velvetro.controls.tools.asn.AsnSequence;

import java.io.IOException;
import java.nio.ByteBuffer;

public class KrbPriv {
	private static final int MAGIC_NUMBER = 66 + 51;
	/**
	 * By default this leaves MAGIC_NUMBER bytes of headroom under AsnEntry.MAX_CONTENT_SIZE, so
	 * MAX_PCK_SIZE equals that limit unless the system property overrides it.
	 */
	private static final int MAX_APP_SIZE = Integer.parseInt(
		System.getProperty(
			"gov.velvetro.controls.kerberos.net.app-message-size",
			String.valueOf(AsnEntry.MAX_CONTENT_SIZE - MAGIC_NUMBER)));
	private static final int MAX_PCK_SIZE = MAX_APP_SIZE + MAGIC_NUMBER;

	public static int getApplicationBufferSize() {
		return MAX_APP_SIZE;
	}

	public static int getPacketBufferSize() {
		return MAX_PCK_SIZE;
	}

	/**
	 * 
	 * @param asn KRB-PRIV
	 * @param rd decryptor of the encrypted part
	 * @return KRB-PRIV
	 * @throws KerberosException error message received or invalid message
	 * @throws IOException -
	 */
	public static KrbPriv newInstance(AsnEntry asn, Enigma rd)
			throws KerberosException, IOException {
		KrbUtil.checkMessage(asn, 21);
		try {
			asn = ((AsnSequence)((AsnComposite)asn).getEntry()).get(3);
			asn = rd.convert(asn);
			final AsnSequence seq = (AsnSequence)((AsnComposite)asn).getEntry();
			final AsnSequence addrs = (AsnSequence)seq.get(4);
			final int addrType = ((AsnInteger)addrs.get(0)).getInt32();
			// only directional addresses are supported
			if (addrType != 3)
				throw new KerberosException("Unsupported host address type " + addrType);
			return new KrbPriv(
				((AsnOctString)seq.get(0)).getByteBuffer(), 
				((AsnInteger)seq.get(3)).getUInt32(),
				((AsnInteger)addrs.get(1)).getUInt32() == 0,
				null);
		}
		catch(ClassCastException x) {
			throw new KerberosException("Invalid KRB-PRIV format", x);
		}
	}

	private final ByteBuffer userData;
	private final long seqnum;
	private final boolean fromClient;
	private final int dataSize;

	/**
	 * Keeps the decoded buffer as given, without slicing or capping. The Void argument only sets
	 * this signature apart from the public one.
	 */
	protected KrbPriv(ByteBuffer userData, long seqnum, boolean fromClient, Void v) {
		this.userData = userData;
		this.seqnum = seqnum;
		this.fromClient = fromClient;
		this.dataSize = userData.remaining();
	}

	public KrbPriv(ByteBuffer userData, long seqnum, boolean fromClient) {
		// Slicing gives a view starting at the caller's position. With a cap of 1000 and 2500
		// bytes left, successive calls take 1000, 1000 and 500 bytes, because the caller's
		// position moves past each chunk.
		this.userData = userData.slice();
		this.seqnum = seqnum;
		this.fromClient = fromClient;
		this.dataSize = Math.min(this.userData.remaining(), MAX_APP_SIZE);
		this.userData.limit(dataSize);
		userData.position(userData.position() + dataSize);
	}

	/**
	 * 
	 * @param wr encryptor of the encrypted part
	 * @return KRB-PRIV message
	 * @throws KerberosException if encryption fails
	 * @throws IOException -
	 */
	public AsnEntry toAsn(Enigma wr)
			throws KerberosException, IOException {
		// Resets the position to 0 so the encoding starts at the first byte of the message data.
		userData.rewind();
		final AsnSequence addrs = new AsnSequence(
			new AsnComposite(
				0,
				new AsnInteger(3)),
			new AsnComposite(
				1,
				new AsnInteger(fromClient? 0 : 1)));
		final AsnSequence encpart = new AsnSequence();
		encpart.add(0, new AsnOctString(userData));
		encpart.add(3, new AsnInteger(seqnum));
		encpart.add(4, addrs);
		final AsnSequence pkg = new AsnSequence();
		pkg.add(0, new AsnInteger(5));
		pkg.add(1, new AsnInteger(21));
		pkg.add(3, wr.convert(
			new AsnComposite(
					AsnEntry.APPLICATION,
					28,
					encpart)));
		return new AsnComposite(
				AsnEntry.APPLICATION,
				21,
				pkg);
	}

	public ByteBuffer getUserData() {
		return userData.duplicate().rewind();
	}

	public long getSequenceNumber() {
		return seqnum;
	}

	public boolean isFromClient() {
		return fromClient;
	}

	@Override
	public String toString() {
		return String.format(
				"KrbPriv[size=%d;seqnum=%x;from-client=%s]",
				userData.limit(), seqnum, fromClient);
	}
}
