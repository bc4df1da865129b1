package gov.velvetro.controls.kerberos.proto;

import gov.velvetro.controls.tools.asn.AsnEntry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;

public abstract class KrbChecksum {
    /** modified CRC-32 checksum */
    public static final int CTYPE_MOD32 = 1;
    /** MD4 checksum */
    public static final int CTYPE_MD4 = 2;
    /** MD5 checksum */
    public static final int CTYPE_MD5 = 7;

    /**
     * @return supported checksum types
     */
    public static int[] getSupported() {
        return new int[] { CTYPE_MOD32, CTYPE_MD4, CTYPE_MD5, };
    }

    /**
     * @param type checksum type
     * @return checksum object
     * @throws KerberosException if the checksum can not be created
     */
    public static KrbChecksum getInstance(int type) throws KerberosException {
        try {
            switch (type) {
            case CTYPE_MOD32: return new ModifiedCrc32();
            case CTYPE_MD4: return new DigestChecksum(type);
            case CTYPE_MD5: return new DigestChecksum(type);
            default:
                throw new NoSuchAlgorithmException();
            }
        }
        catch (Exception x) {
            throw new KerberosException("Can not create checksum, type=" + type + ".", x);
        }
    }

    /**
     * @return checksum type
     */
    public abstract int getType();

    /**
     * @param buf input data
     */
    public abstract void update(ByteBuffer buf);

    /**
     * @return checksum
     */
    public abstract byte[] getValue();

    /**
     * resets the checksum
     */
    public abstract void reset();

    /**
     * @param asn entry whose DER encoding is added
     * @throws IOException -
     */
    public void update(AsnEntry asn) throws IOException {
        final ByteBuffer b = ByteBuffer.allocate(asn.length());

        asn.derEncode(b);
        b.flip();
        update(b);
    }

    /**
     * @return checksum as TypedData
     */
    public TypedData getChecksum() {
        return new TypedData(getType(), getValue());
    }
}
