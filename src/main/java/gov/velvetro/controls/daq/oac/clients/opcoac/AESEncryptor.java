/*
 * Encrypts and decrypts strings with AES-128 in CBC mode, giving text of the form aes@ followed by
 * Base64 of the ciphertext. The key is the first 16 UTF-8 bytes of the phrase. encrypt puts one
 * random 16-byte block ahead of the plaintext; decrypt runs with an all-zero IV and then drops the
 * first 16 plaintext bytes, which works because in CBC only the first block depends on the IV.
 * main drives both directions from the command line.
 */
package gov.velvetro.controls.daq.oac.clients.opcoac;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryptor {

    private static final int IV_SIZE = 16;
    private static final int BLOCK_SIZE = 16;

    private AESEncryptor() {
    }

    public static String encrypt( final String input,
                                  final String phrase ) {
        try {

            final byte[] aesKey = new byte[ 16 ];
            // A phrase shorter than 16 UTF-8 bytes makes this copy throw, which surfaces as the
            // wrapped RuntimeException; bytes past 16 are ignored.
            System.arraycopy( phrase.getBytes( "UTF-8" ), 0, aesKey, 0, 16 );

            final byte[] inpData = input.getBytes( "UTF-8" );

            final Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
            final byte[] ivBytes = createRandBytes( IV_SIZE );
            // This random block is encrypted ahead of the data and discarded on decryption, so the
            // random IV never has to travel with the result.
            final byte[] additionalBytes = createRandBytes( IV_SIZE );
            final IvParameterSpec ivParSpecs = new IvParameterSpec( ivBytes );
            cipher.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( aesKey, "AES" ), ivParSpecs );

            // Sized for prefix plus data plus padding: a 3-byte input gives 16 + 3 = 19 bytes,
            // padded to 32 bytes of ciphertext.
            final byte[] outDta = new byte[ cipher.getOutputSize( additionalBytes.length + inpData.length ) ];
            int ctOffset = cipher.update( additionalBytes, 0, additionalBytes.length, outDta, 0 );
            ctOffset += cipher.update( inpData, 0, inpData.length, outDta, ctOffset );

            ctOffset += cipher.doFinal( outDta, ctOffset );

            return( "aes@" + Base64.encode( outDta ) );
        } catch ( final Throwable t ) {
            throw new RuntimeException( "AES encrytion exception", t );
        }
    }

    public static String decrypt( final String input,
                                  final String phrase ) {

        try {

            // Text without the prefix comes back unchanged, so plain values pass straight through.
            if ( ! input.startsWith( "aes@" ) ) {
                return( input );
            }

            final byte[] aesKey = new byte[ 16 ];
            System.arraycopy( phrase.getBytes( "UTF-8" ), 0, aesKey, 0, 16 );

            final byte[] inpData = Base64.decode( input.substring( 4 ) );

            final Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
            final IvParameterSpec ivParSpecs = new IvParameterSpec( new byte[ IV_SIZE ] );
            cipher.init( Cipher.DECRYPT_MODE, new SecretKeySpec( aesKey, "AES" ), ivParSpecs );

            final byte[] outDta = new byte[ cipher.getOutputSize( inpData.length ) ];
            int offset = cipher.update( inpData, 0, inpData.length, outDta, 0 );
            offset += cipher.doFinal( outDta, offset );

            // offset is the real unpadded length, which can be below the buffer size; for the
            // 32-byte example it is 19, leaving 3 bytes once the prefix block is removed.
            final byte[] decryptedBytes = new byte[ offset -  IV_SIZE ];

            System.arraycopy( outDta, IV_SIZE, decryptedBytes, 0, decryptedBytes.length );

            return( new String( decryptedBytes, 0, decryptedBytes.length, "UTF-8" ) );
        } catch ( final Throwable t ) {
            throw new RuntimeException( "AES decrytion exception", t );
        }
    }

    private static byte[] createRandBytes( final int sz ) throws NoSuchAlgorithmException {
        final byte[] buffer = new byte[ sz ];
        final SecureRandom secRnd = SecureRandom.getInstance( "SHA1PRNG" );
        secRnd.nextBytes( buffer );
        return buffer;
    }

    public static void main( final String[] args ) {

        if ( args.length < 2 ) {
            System.out.println( "Usage: AESencryptor input phrase" );
            return;
        }

        final String l_input = args[ 0 ];
        final String l_phrase = args[ 1 ];

        System.out.println( "input     =|" + l_input + "|" );
        System.out.println( "phrase    =|" + l_phrase + "|" );

        // Prefixed input is only decrypted; anything else is encrypted and then decrypted again to
        // show the round trip.
        if ( l_input.startsWith( "aes@" ) ) {
            final String decId = decrypt( l_input, l_phrase );
            System.out.println( "decrypted =|" + decId + "|" );
        } else {
            final String encId = encrypt( l_input, l_phrase );
            System.out.println( "encrypted =|" + encId + "|" );
            final String decId = decrypt( encId, l_phrase );
            System.out.println( "decrypted =|" + decId + "|" );
        }
    }
}
