package gov.velvetro.controls.daq.oac.clients.opcoac;

/**
 * Base64 text form of the encrypted OPC passwords that AESEncryptor writes and reads back
 * (the standard alphabet with padding).
 */
public class Base64 {

    private Base64() {
    }

    public static String encode( final byte[] data ) {
        return( java.util.Base64.getEncoder().encodeToString( data ) );
    }

    public static byte[] decode( final String text ) {
        return( java.util.Base64.getDecoder().decode( text.trim() ) );
    }
}
