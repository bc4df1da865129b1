/*
 * Converts between raw byte buffers and numbers. For 32-bit floats, the two 16-bit halves are
 * stored in the opposite order from what ToFromBytes expects. Float reads and writes swap those
 * halves around the ToFromBytes calls, while int and short reads pass their bytes through in
 * order. The remaining helpers format bytes and shorts as fixed-width upper-case hex and pad or
 * trim strings to a length.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

import gov.velvetro.controls.tools.converter.ToFromBytes;

public class DataConversionUtil
{
    /**
     * Reads ntotal floats of 4 bytes each from nstart on; for example nstart 8 and ntotal 3 read
     * bytes 8 to 19, so the buffer must reach that far.
     */
    public static float[] byteToFloatArray( byte bytes[], int nstart, int ntotal )
    {
        float values[] = new float[ntotal];
        int pos = nstart;
        for( int n = 0; n < ntotal; n++ )
        {
            byte tempBytes[] = byteArrayFourSwapWord( bytes, pos );
            values[n] = ToFromBytes.bytes2float( tempBytes );
            pos += 4;
        }
        return values;
    }

    public static float floatValue( byte bytes[], int nstart )
    {
        byte tempBytes[] = byteArrayFourSwapWord( bytes, nstart );
        return ToFromBytes.bytes2float( tempBytes );
    }

    public static int intValue( byte bytes[], int nstart )
    {
        // Ints are decoded with no word swap, unlike floats.
        byte tempBytes[] = byteArrayFour( bytes, nstart );
        return ToFromBytes.bytes2int( tempBytes );
    }

    public static short shortValue( byte bytes[], int nstart )
    {
        byte tempBytes[] = new byte[2];
        tempBytes[0] = bytes[nstart];
        tempBytes[1] = bytes[nstart + 1];
        // The two bytes go to ToFromBytes in buffer order.
        return ToFromBytes.bytes2short( tempBytes );
    }

    public static byte[] floatToByteArray( float[] floatBuf )
    {
        byte[] byteBuf = ToFromBytes.floats2bytes( floatBuf );
        byte[] temp = new byte[2];
        // Swaps the halves of each 4-byte group in place, which undoes the swap that
        // byteArrayFourSwapWord makes on read; the loop reads i+3, so the buffer length must be a
        // multiple of 4.
        for( int i = 0; i < byteBuf.length; i = i + 4 )
        {
            // save temp[0] = HI[0]  temp[1] = HI[1]
            temp[0] = byteBuf[i];
            temp[1] = byteBuf[i + 1];
            // HI with LO word swap done here
            byteBuf[i] = byteBuf[i + 2];
            byteBuf[i + 1] = byteBuf[i + 3];
            byteBuf[i + 2] = temp[0];
            byteBuf[i + 3] = temp[1];
        }
        return byteBuf;
    }

    /**
     * Copy four bytes to a byte array, swapping the two 16-bit words.
     */
    static public byte[] byteArrayFourSwapWord( byte[] byteBuf, int startByte )
    {
        byte[] retBytes = new byte[4];
        // For bytes A B C D at startByte, the result is C D A B.
        retBytes[0] = byteBuf[startByte + 2];
        retBytes[1] = byteBuf[startByte + 3];

        retBytes[2] = byteBuf[startByte + 0];
        retBytes[3] = byteBuf[startByte + 1];

        return retBytes;
    }

    /**
     * Copy four bytes to a byte array with no swap on words.
     */
    static public byte[] byteArrayFour( byte byteBuf[], int startByte )
    {
        byte retBytes[] = new byte[4];
        retBytes[0] = byteBuf[startByte + 0];
        retBytes[1] = byteBuf[startByte + 1];
        retBytes[2] = byteBuf[startByte + 2];
        retBytes[3] = byteBuf[startByte + 3];
        return retBytes;
    }

    static public String toHexString( byte b )
    {
        // Integer.toHexString sign-extends, so (byte)-1 becomes FFFFFFFF and is cut to its last
        // two digits, FF; 5 becomes 5 and is padded to 05.
        String string = Integer.toHexString( b ).toUpperCase();
        if( string.length() > 2 )
        {
            string = string.substring( string.length() - 2 );
        }
        if( string.length() < 1 )
        {
            string = "00";
        }
        if( string.length() == 1 )
        {
            string = "0" + string;
        }
        return string;
    }

    static public String toHexString( short b )
    {
        // Same sign handling for shorts: -2 becomes FFFFFFFE and is cut to FFFE; 10 becomes A and
        // is padded to 000A.
        String string = Integer.toHexString( b ).toUpperCase();
        if( string.length() > 4 )
        {
            string = string.substring( string.length() - 4 );
        }
        if( string.length() < 1 )
        {
            string = "0000";
        }
        else if( string.length() == 1 )
        {
            string = "000" + string;
        }
        else if( string.length() == 2 )
        {
            string = "00" + string;
        }
        else if( string.length() == 3 )
        {
            string = "0" + string;
        }
        return string;
    }

    static public String adjustString( String string, int slength, int maxsize, char ctemp )
    {
        int length;
        // The target length is the smaller of slength and maxsize.
        if( slength > maxsize ) length = maxsize;
        else length = slength;
        if( string.length() == length ) return string;
        StringBuffer sbuffer = new StringBuffer( string );
        // A string longer than maxsize keeps its last maxsize characters, even when slength is
        // smaller; for example "123456789" with slength 5 and maxsize 8 gives "23456789".
        if( string.length() > maxsize )
        {
            return sbuffer.substring( sbuffer.length() - maxsize );
        }
        if( string.length() < length )
        {
            // The bound uses the unchanged original length, so the loop inserts exactly the
            // shortfall; "42" with target 5 and '0' becomes "00042". A string longer than the
            // target but within maxsize gives an empty string.
            for( int i = 0; i < length - string.length(); i++ )
            {
                sbuffer.insert( 0, ctemp );
            }
        }
        else
            return "";
        return sbuffer.toString();
    }

}
