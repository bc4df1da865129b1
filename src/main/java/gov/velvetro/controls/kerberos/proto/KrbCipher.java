package gov.velvetro.controls.kerberos.proto;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.security.auth.kerberos.KerberosKey;

public abstract class KrbCipher {
    public static final int ETYPE_NULL = 0;
    public static final int ETYPE_DES_CRC_CBC = 1;

    /**
     * @return supported encryption types
     */
    public static int[] getSupported() {
        return new int[] { ETYPE_DES_CRC_CBC, };
    }

    /**
     * @param etype encryption type code
     * @return encryption type name
     */
    public static String getName(int etype) {
        switch (etype) {
        case ETYPE_NULL: return "no-encryption";
        case ETYPE_DES_CRC_CBC: return "des-cbc-crc";
        default:
            throw new IllegalArgumentException("No such etype, " + etype);
        }
    }

    /**
     * @param etype encryption type code
     * @return key size
     */
    public static int getKeySize(int etype) {
        switch (etype) {
        case ETYPE_NULL: return 0;
        case ETYPE_DES_CRC_CBC: return 8;
        default:
            throw new IllegalArgumentException("No such etype, " + etype);
        }
    }

    /**
     * @param etype encryption type code
     * @param key cipher key
     * @return cipher object
     * @throws KerberosException if the cipher can not be created
     */
    public static KrbCipher getInstance(int etype, KerberosKey key) throws KerberosException {
        final int type = key.getKeyType();
        try {
            switch (type) {
            case ETYPE_NULL: return new KrbNullCipher();
            case ETYPE_DES_CRC_CBC: return new DesCbcCrc(etype, key);
            default:
                throw new NoSuchAlgorithmException();
            }
        }
        catch (Exception x) {
            throw new KerberosException("Can not create cipher, type=" + type + ".", x);
        }
    }

    /**
     * @return encryption type
     */
    public abstract int getType();

    /**
     * @param input input buffer
     * @param output output buffer
     * @throws GeneralSecurityException -
     */
    public abstract void convert(
            ByteBuffer input,
            ByteBuffer output) throws GeneralSecurityException;

    /**
     * @param inputSize input size
     * @return output size
     */
    public abstract int getOutputSize(int inputSize);

}
