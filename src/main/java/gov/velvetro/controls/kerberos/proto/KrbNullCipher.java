/*
 * Cipher for encryption type zero that copies all remaining input into output unchanged, so output
 * size equals input size.
 */
package gov.velvetro.controls.kerberos.proto;

import java.nio.ByteBuffer;

public class KrbNullCipher extends KrbCipher {

    @Override
    public int getType() {
        return ETYPE_NULL;
    }

    @Override
    public void convert(ByteBuffer input, ByteBuffer output) {
        output.put(input);
    }

    @Override
    public int getOutputSize(int inputSize) {
        return inputSize;
    }

}
