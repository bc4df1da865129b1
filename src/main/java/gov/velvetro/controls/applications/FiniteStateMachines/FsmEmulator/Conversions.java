package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import java.io.Serializable;

/**
 * Packs text into numbers and back, four bytes per long. A line is 80 characters, which is 20
 * longs, and there are at most 256 lines.
 */
public class Conversions implements Serializable {
    
    
	private static final long serialVersionUID = 1L;
    public static final int MAX_LINES     = 256;
    public static final int MAX_LINE_SIZE = 80;

    
    // Takes an array of Strings and returns an array of doubles
    public static double[] convertStringsToDoubles ( String[] list ) throws Exception {
        
        // Incorporate all the strings into one array of longs
        double[] full = new double[( MAX_LINES * MAX_LINE_SIZE )];
        // Each string always yields exactly 20 values, so n strings give 20n doubles. More than
        // 256 strings overrun full with ArrayIndexOutOfBoundsException.
        double[] part = null;
        int index = 0;
        for ( int i = 0; i < list.length; i++ ) {
            try {
                long[] sublist = Conversions.convertStringToLongs( list[i] );
                for ( int j = 0; j < sublist.length; j++ ) full[index++] = (double)sublist[j];
            }
            catch ( Exception ex ) { throw ex; }
        }
        
        // Resize the array
        part = new double[index];
        for ( int i = 0; i < index; i++ ) part[i] = full[i];

        // Return the Result
        return part;
        
    }
    
    
    // String to long array conversion
    public static long[] convertStringToLongs ( String input ) throws Exception  {
        
        // Check Input
        if ( input == null ) throw new Exception("convertStringToLongs : Null Input");
        byte[]  temp  = new byte[MAX_LINE_SIZE];
        // getBytes uses the platform default charset. The length limit applies to bytes, so a
        // multibyte character counts more than once.
        byte[]  bytes = input.getBytes();
        long[]  nums  = new long[(MAX_LINE_SIZE    / 4)];
        if ( bytes.length > temp.length ) throw new Exception("convertStringToLongs : String is too long");
        
        // Pad the input
        for ( int i = 0; i < temp.length; i++ ) temp[i] = ( ( i < bytes.length ) ? bytes[i] : temp[i] );
        
        // Do Conversion
        for ( int i = 0; i < nums.length; i++ ) {
            // Bytes past the end of the input stay 0 from allocation. Block i reads
            // temp[4i..4i+3], so i=19 reads bytes 76 to 79.
            byte[] input_bytes = new byte[] { temp[(i * 4 + 0)], temp[(i * 4 + 1)], temp[(i * 4 + 2)], temp[(i * 4 + 3)] };
            try { nums[i] = Conversions.convertBytesToLong( input_bytes ); }
            catch ( Exception ex ) { throw ex; }
        }
        
        // Return the result
        return nums;
        
    }
    
    
    // Byte array to long conversion
    public static long convertBytesToLong ( byte[] bytes ) throws Exception {
        
        // Check Input
        if ( bytes == null || bytes.length < 4 ) throw new Exception("convertBytesToLong : Inalid Byte Array");
        
        // Do Conversion
        long result    = 0L;
        long  multiple = 1L;
        // Little-endian with unsigned bytes. For example, {65,66,0,0} gives 65 + 66*256 = 16961,
        // and a byte above 127 counts as its unsigned value.
        for ( int i = 0; i < 4; i++ ) { result += ( (long)( bytes[i] & 0xFF ) * multiple ); multiple *= 256L; }

        // Return the Result
        return result;
        
    }

    
    // Java double array to String array
    public static String[] convertDoublesToStrings ( double[] input ) throws Exception {
        
        // Allocations
        String[] items = new String[MAX_LINES];
        int temp  = 0;
        int index = 0;
        int total = 0;
        
        // Convert the doubles to longs
        long[] longs = new long[input.length];
        // The cast truncates toward zero, so 3.9 becomes 3.
        for ( int i = 0;  i < input.length; i++ ) longs[i] = (long)input[i];
        
        // Number of longs per line
        int length = MAX_LINE_SIZE / 4;
        // index advances 20 per line. For example, 21 values give 2 lines, and the second is
        // padded with 19 zeros. More than 5120 values overrun items.
        while ( index < input.length ) {
            try {
                
                // Fill the block, padding with zeros past the end of the input
                long[] block = new long[length];
                for ( int i = 0; i < block.length; i++ ) { block[i] = ( ( total < longs.length ) ? longs[total] : 0L ); total++; }
                
                items[(temp++)] = Conversions.convertLongsToString( block );
                index += block.length;
            }
            catch ( Exception ex ) { throw ex; }
        }
        
        // Create the result set
        String[] result = new String[temp];
        for ( int i = 0; i < temp; i++ ) result[i] = new String( items[i] );
        return result;
        
    }
    
    
    // Java long array to String
    public static String convertLongsToString ( long[] input ) throws Exception {
        
        // Check Input Valididty
        if ( input == null || input.length > (MAX_LINE_SIZE / 4) ) throw new Exception("convertLongsToString : Input exceeds String length");
        
        // Do Conversion
        String result = "";
        for ( int i = 0; i < input.length; i++ ) {
            try { char[] block = Conversions.convertLongToChars( input[i] );
                result = result.concat( new String( block ) );
            }
            catch ( Exception ex ) { throw ex; }
        }

        // Append Spaces for padding
        for ( int i = result.length(); i < MAX_LINE_SIZE; i++ ) result = result.concat( " " );
        
        // Return Result
        return result;
        
    }
    
    
    // Long to char  conversion
    public static char[] convertLongToChars ( long input ) throws Exception  {
        
        // Check Input Valididty
        if ( input < 0 ) throw new Exception("convertLongToChars : Negative Input");
        
        // Do Conversion
        char[] bytes = new char[4];
        long  input_copy = input;
        for ( int i = 0; i < bytes.length; i++ ) {
            // Zero bytes become spaces (32), so zero padding comes back as blanks rather than
            // NULs. For example, 16961 gives 'A','B',' ',' '. Bits above the fourth byte are
            // dropped.
            long _byte = ( ( input_copy % 256L ) == 0L ) ? 32L : ( input_copy % 256L );
            input_copy /= 256L; 
            bytes[i] = (char)_byte;
        }
        
        // Return the Result
        return bytes;
        
    }
    
    
    // Hex string to double conversion
    public static double convertStringToHexDouble ( String input ) throws Exception {
        
        // Check Input
        if ( input == null ) throw new Exception("convertStringToHexDouble : Null Input");
        
        // Do Conversion
        double result   = 0L;
        double  multiple = 1;
        int     temp     = 0;
        String  values   = "0123456789abcdef";
        // Digits are read right to left and matched case-insensitively. For example, "fF" gives 15
        // + 15*16 = 255.
        for ( int i = ( input.length() - 1 ); i >= 0; i-- ) {
        
            boolean found = false;
            int temp_index = 0;
            for ( ; !found && temp_index < 16; temp_index++ )
                found = ( values.substring( temp_index, ( temp_index + 1 ) ).equalsIgnoreCase( input.substring( i, ( i + 1 ) ) ) );
            // The loop leaves temp_index one past the matching digit. On no match, 15 is added
            // just before the throw discards the result.
            temp = ( --temp_index );
            result += ( (double)temp * multiple );
            if ( !found ) throw new Exception("convertStringToHexDouble : Invalid Input");
            multiple *= 16;
            
        }
        
        // Return the Result
        return result;
        
    }
    
    
    // Gets the bytes corresponding to a particular int
    //
    // Throws exceptions
    public static byte[] convertToBytes ( int length, int value ) throws Exception { 
        
        if ( ( length != 1 ) && ( length != 2 ) && ( length != 4 ) ) throw new Exception("ConvertToBytes : Invalid Length : " + length);

        byte[] bytes = new byte[length];
        for ( int i = 0; i < length; i++ ) { 
            // Little-endian, keeping only the low length bytes. For example, length 2 with value
            // 258 gives {2,1}. Negative values give negative remainders.
            bytes[i] = (byte)( value % 256 );
            value >>= 8;
        }
        
        //  Return the reult
        return bytes;
        
    } 

    
}
