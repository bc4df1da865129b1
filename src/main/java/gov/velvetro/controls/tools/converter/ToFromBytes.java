/*
 * Converts Java primitive numbers, and arrays of them, to and from raw byte arrays in two byte
 * orders. The plain-named methods put the least significant byte first, while the ...BigEndian
 * ones put the most significant byte first, which is the order DataOutputStream uses. Floating
 * values travel as their IEEE 754 bit patterns through doubleToLongBits or floatToIntBits and
 * back. Encoders peel off one byte at a time with a cast and an 8-bit right shift; decoders mask
 * each sign-extended byte back into its own 8-bit lane and OR the lanes together. All methods are
 * static and share no state, so calls may come in any order; integerObject2bytes routes boxed
 * values onto the little-endian encoders, and main checks the big-endian routines against the
 * java.io data streams.
 */
package gov.velvetro.controls.tools.converter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 *
 * Converts primitive values and arrays to and from little-endian and big-endian byte arrays.
 *
 */

public class ToFromBytes {
    
    /**
     * All methods are static and keep no state, so an instance carries nothing and callers use the
     * class name directly.
     */
    public ToFromBytes() {}
    
    
    /**
     * Stores the IEEE 754 bits of value least significant byte first. The byte cast keeps only the
     * low 8 bits, and each >>= 8 brings the next byte down; the arithmetic shift drags sign bits
     * in from the top, but only the low byte is ever stored. Example: 1.0 has bits
     * 0x3FF0000000000000, giving {0,0,0,0,0,0,-16,63}.
     */
    public static byte[] double2bytes(double value) {
        byte[] dbuf = new byte[8];
        // doubleToLongBits folds every NaN into one canonical pattern, so NaN payloads do not
        // survive this encoder.
        long v = Double.doubleToLongBits(value);
        dbuf[0] = (byte) v; v >>= 8;
        dbuf[1] = (byte) v; v >>= 8;
        dbuf[2] = (byte) v; v >>= 8;
        dbuf[3] = (byte) v; v >>= 8;
        dbuf[4] = (byte) v; v >>= 8;
        dbuf[5] = (byte) v; v >>= 8;
        dbuf[6] = (byte) v; v >>= 8;
        dbuf[7] = (byte) v;        
        return dbuf;
    }

    

    /**
     * Same bit pattern as double2bytes stored in reverse, with the most significant byte at index
     * 0, matching DataOutputStream.writeDouble as main checks; 1.0 gives {63,-16,0,0,0,0,0,0}.
     */
    public static byte[] double2bytesBigEndian(double value) {
        byte[] dbuf = new byte[8];
        long v = Double.doubleToLongBits(value);
        dbuf[7] = (byte) v; v >>= 8;
        dbuf[6] = (byte) v; v >>= 8;
        dbuf[5] = (byte) v; v >>= 8;
        dbuf[4] = (byte) v; v >>= 8;
        dbuf[3] = (byte) v; v >>= 8;
        dbuf[2] = (byte) v; v >>= 8;
        dbuf[1] = (byte) v; v >>= 8; 
        dbuf[0] = (byte) v;
        return dbuf;
    }

    
    /**
     * Inverse of double2bytes over the first eight bytes of dbuf, least significant first. Fewer
     * than eight bytes throws ArrayIndexOutOfBoundsException, a null array throws
     * NullPointerException, and bytes past index 7 are ignored.
     */
    public static double bytes2double(byte[] dbuf) {
 

// get bits
        long v;
        // Each byte is sign-extended when promoted, so each term is masked to keep only its own
        // lane; unmasked, a byte such as -16 would set every higher bit. Bytes 4 to 7 are cast to
        // long before shifting because an int shift distance is taken mod 32, so an int shifted by
        // 32 would not move. Byte 3 is shifted as an int, then widened, and the long mask clears
        // the sign bits that widening copies upward.
        v = dbuf[0] & 0xFF           | dbuf[1] << 8  & 0xFF00     |
	    dbuf[2] << 16 & 0xFF0000 | dbuf[3] << 24 & 0xFF000000L |
	    (long) dbuf[4]<< 32 & 0xFF00000000L |(long) dbuf[5]<< 40 & 0xFF0000000000L |
	    (long) dbuf[6]<< 48 & 0xFF000000000000L | (long) dbuf[7]<< 56 & 0xFF00000000000000L;
        
        double value;
        // longBitsToDouble reverses doubleToLongBits for every non-NaN pattern, so a round trip
        // returns the same value, including -0.0 and the infinities.
        value = Double.longBitsToDouble(v);


        return value;
    }

    
    
       /**
        * Big-endian counterpart of bytes2double, where index 0 supplies the top byte, so it reads
        * what double2bytesBigEndian or DataOutputStream.writeDouble wrote. The masking rules are
        * the same, and at least eight bytes are required.
        */
       public static double bytes2doubleBigEndian(byte[] dbuf) {
//get bits
        long v;
        v =   dbuf[7] &0xFF   |
                dbuf[6] <<8  & 0xFF00 |
                dbuf[5] <<16 & 0xFF0000 |
                dbuf[4] <<24 & 0xFF000000L |
	    (long)dbuf[3]<< 32  & 0xFF00000000L |
	    (long)dbuf[2]<< 40  & 0xFF0000000000L |
	    (long)dbuf[1]<< 48  & 0xFF000000000000L |
	    (long)dbuf[0]<< 56  & 0xFF00000000000000L;
        
        double value;
        value = Double.longBitsToDouble(v);
        return value;
    }

    
    /**
     * Packs the array back to back, eight little-endian bytes per element, so element i occupies
     * bytes 8*i to 8*i+7. An empty array gives an empty result; darray is dereferenced directly,
     * so null throws NullPointerException.
     */
    public static byte[] doubles2bytes(double[] darray) {
 
        byte[] dbuf = new byte[8*darray.length];
        for (int i = 0; i < darray.length; i++) {
 
            long v = Double.doubleToLongBits(darray[i]);
            
            dbuf[8*i] = (byte) v; v >>= 8;
            dbuf[8*i+1] = (byte) v; v >>= 8;
            dbuf[8*i+2] = (byte) v; v >>= 8;
            dbuf[8*i+3] = (byte) v; v >>= 8;
            dbuf[8*i+4] = (byte) v; v >>= 8;
            dbuf[8*i+5] = (byte) v; v >>= 8;
            dbuf[8*i+6] = (byte) v; v >>= 8;
            dbuf[8*i+7] = (byte) v;
            
            
            
        }
        return dbuf;
    }



    /**
     * Same layout as doubles2bytes with each eight-byte group reversed, so the most significant
     * byte of element i sits at 8*i.
     */
    public static byte[] doubles2bytesBigEndian(double[] darray) {

        byte[] dbuf = new byte[8*darray.length];
        for (int i = 0; i < darray.length; i++) {


            long v = Double.doubleToLongBits(darray[i]);
            dbuf[8*i+7] = (byte) v; v >>= 8;
            dbuf[8*i+6] = (byte) v; v >>= 8;
            dbuf[8*i+5] = (byte) v; v >>= 8;
            dbuf[8*i+4] = (byte) v; v >>= 8;
            dbuf[8*i+3] = (byte) v; v >>= 8;
            dbuf[8*i+2] = (byte) v; v >>= 8;
            dbuf[8*i+1] = (byte) v; v >>= 8;
            dbuf[8*i] = (byte) v;
        }
        return dbuf;
    }

    /**
     * Decodes dbuf.length / 8 little-endian doubles, the inverse of doubles2bytes. Integer
     * division drops a partial trailing group: 20 bytes give two doubles from bytes 0 to 15, and
     * bytes 16 to 19 are ignored. A null buffer or one shorter than eight bytes, including an
     * empty one, yields null rather than an empty array, so callers must check for null.
     */
    public static double[] bytes2doubles(byte[] dbuf) {
        double[] darray;
        if ( dbuf != null && dbuf.length >= 8 ) {
            darray = new double[dbuf.length/8];
            for ( int i = 0; i < darray.length; i++ ) {

 
// get bits
                  long v;
                  // Same per-lane masking as bytes2double, applied to the group that starts at
                  // 8*i.
                  v =  dbuf[8*i] & 0xFF         | dbuf[8*i+1] << 8 & 0xFF00  |
	                     dbuf[8*i+2] << 16 & 0xFF0000 | dbuf[8*i+3] << 24 & 0xFF000000L |
	                     (long) dbuf[8*i+4] << 32 & 0xFF00000000L | (long) dbuf[8*i+5] << 40 & 0xFF0000000000L |
	                     (long) dbuf[8*i+6] << 48 & 0xFF000000000000L | (long) dbuf[8*i+7] << 56 & 0xFF00000000000000L;
                  darray[i] = Double.longBitsToDouble(v);
	  }
	
      } else {
        darray = null;
      }
      return darray;
    }

    /**
     * Big-endian form of bytes2doubles with the same null and partial-group rules; within each
     * group, index 8*i holds the most significant byte.
     */
    public static double[] bytes2doublesBigEndian(byte[] dbuf) {
        double[] darray;
        if ( dbuf != null && dbuf.length >= 8 ) {
            darray = new double[dbuf.length/8];
            for ( int i = 0; i < darray.length; i++ ) {

                 long v;
                 v =  dbuf[8*i+7] & 0xFF   |
	                     dbuf[8*i+6] << 8  & 0xFF00    |
	                    dbuf[8*i+5] << 16 & 0xFF0000 |
	                    dbuf[8*i+4] << 24 & 0xFF000000L |
	                    (long) dbuf[8*i+3] << 32 & 0xFF00000000L |
	                    (long) dbuf[8*i+2] << 40 & 0xFF0000000000L |
	                    (long) dbuf[8*i+1] << 48 & 0xFF000000000000L |
	                    (long) dbuf[8*i] << 56  & 0xFF00000000000000L;
                 darray[i] = Double.longBitsToDouble(v);
	   }
	
      } else {
        darray = null;
      }
      return darray;
    }    

    /**
     * Decodes big-endian doubles from a window of dbuf that starts at offset and spans at most
     * length bytes. Null is returned when dbuf is null, length is under eight, or offset lies
     * outside 0..dbuf.length. A window running past the end is clipped: with 20 bytes, offset 4
     * and length 24, toExcl is 28, length becomes 16 and two doubles come from bytes 4 to 19.
     * Clipping below eight bytes, as when offset equals dbuf.length, gives an empty array, not
     * null.
     */
    public static double[] bytes2doublesBigEndian(byte[] dbuf, int offset, int length) {
        double[] darray;
        if ( dbuf != null && length >= 8 && (offset >= 0 && offset <= dbuf.length) ) {
           int toExcl = offset + length;
           if ( toExcl > dbuf.length ) {
                length = dbuf.length - offset;   
            }
            // length / 8 drops any trailing partial double, as the whole-buffer decoders do.
            darray = new double[length/8];         
            // n is the byte position of the current double in dbuf
            for ( int i = 0, n = offset; i < darray.length; i++, n += 8 ) {

                long v;
                 v =  dbuf[n+7] & 0xFF   |
	                     dbuf[n+6] << 8  & 0xFF00    |
	                    dbuf[n+5] << 16 & 0xFF0000 |
	                    dbuf[n+4] << 24 & 0xFF000000L |
	                    (long) dbuf[n+3] << 32 & 0xFF00000000L |
	                    (long) dbuf[n+2] << 40 & 0xFF0000000000L |
	                    (long) dbuf[n+1] << 48 & 0xFF000000000000L |
	                    (long) dbuf[n] << 56  & 0xFF00000000000000L;
                 darray[i] = Double.longBitsToDouble(v);
	   }
	
      } else {
        darray = null;
      }
      return darray;
    }
    /**
     * Little-endian encoding of a long, the same byte loop as double2bytes without the bit
     * conversion; 0x0102030405060708L gives {8,7,6,5,4,3,2,1}.
     */
    public static byte[] long2bytes(long value) {
        byte[] dbuf = new byte[8];
        long v = value;
        dbuf[0] = (byte) v; v >>= 8;
        dbuf[1] = (byte) v; v >>= 8;
        dbuf[2] = (byte) v; v >>= 8;
        dbuf[3] = (byte) v; v >>= 8;
        dbuf[4] = (byte) v; v >>= 8;
        dbuf[5] = (byte) v; v >>= 8;
        dbuf[6] = (byte) v; v >>= 8;
        dbuf[7] = (byte) v;
        return dbuf;
    }

    /**
     * Most significant byte first: 0x0102030405060708L gives {1,2,3,4,5,6,7,8}.
     */
    public static byte[] long2bytesBigEndian(long value) {
        byte[] dbuf = new byte[8];
        long v = value;
        dbuf[7] = (byte) v; v >>= 8;
        dbuf[6] = (byte) v; v >>= 8;
        dbuf[5] = (byte) v; v >>= 8;
        dbuf[4] = (byte) v; v >>= 8;
        dbuf[3] = (byte) v; v >>= 8;
        dbuf[2] = (byte) v; v >>= 8;
        dbuf[1] = (byte) v; v >>= 8;
        dbuf[0] = (byte) v; 
        return dbuf;
    }

    /**
     * Inverse of long2bytes over the first eight bytes of dbuf. Every byte is cast to long before
     * shifting, so all masking happens in long arithmetic; negative values come back correctly,
     * for example eight bytes of -1 rebuild -1L.
     */
    public static long bytes2long(byte[] dbuf) {
        long value;
        long v;
        
        v =  
	    (long) dbuf[0] & 0xFF | (long) dbuf[1] << 8 & 0xFF00 |
	    (long) dbuf[2] << 16 & 0xFF0000 | (long) dbuf[3] << 24 & 0xFF000000L |
	    (long) dbuf[4] << 32 & 0xFF00000000L | (long) dbuf[5] << 40 & 0xFF0000000000L |
	    (long) dbuf[6] << 48 & 0xFF000000000000L | (long) dbuf[7] << 56 & 0xFF00000000000000L;
        value = v;
        return value;
    }

    /**
     * Inverse of long2bytesBigEndian. Unlike bytes2long, the lower four lanes are built as ints
     * and widened, which gives the same value because each term is masked to its own lane before
     * the OR.
     */
    public static long bytes2longBigEndian(byte[] dbuf) {
        long value;
       
        value =     dbuf[7] & 0xFF         | dbuf[6] << 8  & 0xFF00     |
	    dbuf[5] << 16 & 0xFF0000 | dbuf[4] << 24 & 0xFF000000L |
	    (long) dbuf[3] << 32 & 0xFF00000000L | (long) dbuf[2] << 40 & 0xFF0000000000L |
	    (long) dbuf[1] << 48 & 0xFF000000000000L | (long) dbuf[0] << 56 & 0xFF00000000000000L;
       
        return value;
    }
    /**
     * Packs each long into eight little-endian bytes at 8*i. Null input gives null and an empty
     * array gives an empty array, whereas the decoders turn an empty buffer into null.
     */
    public static byte[] longs2bytes(long[] larray) {

        if(larray == null)
            return null;
        
        byte[] buffer = new byte[8*larray.length];
        
        for( int i = 0; i < larray.length; i++) {

        long v = larray[i];
        buffer[8*i]   = (byte) v; v >>= 8;
        buffer[8*i+1] = (byte) v; v >>= 8;
        buffer[8*i+2] = (byte) v; v >>= 8;
        buffer[8*i+3] = (byte) v; v >>= 8;
        buffer[8*i+4] = (byte) v; v >>= 8;
        buffer[8*i+5] = (byte) v; v >>= 8;
        buffer[8*i+6] = (byte) v; v >>= 8;
	buffer[8*i+7] = (byte) v;
        
        }
        return buffer;
    }
    
    /**
     * Decodes buffer.length / 8 little-endian longs and drops any partial trailing group. Null,
     * empty or shorter-than-eight input returns null. Example: the bytes from longs2bytes(new
     * long[]{-1L, 1L}) decode back to {-1, 1}.
     */
    public static long[] bytes2longs(byte[] buffer) {

        long[] larray;
        
        if( buffer != null && buffer.length >= 8 ) {
            
        larray = new long[buffer.length/8];

	for( int i = 0; i < larray.length; i++) {
 
	    larray[i] =  (long) buffer[8*i] & 0xFF | (long) buffer[8*i+1] << 8  & 0xFF00 |
	    (long) buffer[8*i+2] << 16 & 0xFF0000 | (long) buffer[8*i+3] << 24 & 0xFF000000L |
	    (long) buffer[8*i+4] << 32 & 0xFF00000000L | (long) buffer[8*i+5] << 40 & 0xFF0000000000L |
	    (long) buffer[8*i+6] << 48 & 0xFF000000000000L | (long) buffer[8*i+7] << 56 & 0xFF00000000000000L;            
            
	}

        } else {
            larray = null;
        }
        
        return larray;
    }
    
    /**
     * Big-endian form of longs2bytes: the top byte of element i lands at 8*i, and null gives null.
     */
    public static byte[] longs2bytesBigEndian(long[] larray) {

        if(larray == null)
            return null;
        
        byte[] buffer = new byte[8*larray.length];
        
        for( int i = 0; i < larray.length; i++) {

        long v = larray[i];

        buffer[8*i+7] = (byte) v; v >>= 8;
        buffer[8*i+6] = (byte) v; v >>= 8;
        buffer[8*i+5] = (byte) v; v >>= 8;
        buffer[8*i+4] = (byte) v; v >>= 8;
        buffer[8*i+3] = (byte) v; v >>= 8;
        buffer[8*i+2] = (byte) v; v >>= 8;
        buffer[8*i+1] = (byte) v; v >>= 8;
	buffer[8*i] = (byte) v;
        
        }
        return buffer;
    }
    
    /**
     * Big-endian inverse of longs2bytesBigEndian, with the same null and partial-group rules as
     * bytes2longs.
     */
    public static long[] bytes2longsBigEndian(byte[] buffer) {

        long[] larray;
        
        if( buffer != null && buffer.length >= 8 ) {
            
        larray = new long[buffer.length/8];

	for( int i = 0; i < larray.length; i++) {
            larray[i] = buffer[8*i+7] & 0xFF |
                    buffer[8*i+6] << 8  & 0xFF00 |
                    buffer[8*i+5] << 16 & 0xFF0000 |
                    buffer[8*i+4] << 24 & 0xFF000000L |
                    (long) buffer[8*i+3] << 32 & 0xFF00000000L |
                    (long) buffer[8*i+2] << 40 & 0xFF0000000000L |
                    (long) buffer[8*i+1] << 48 & 0xFF000000000000L |
                    (long) buffer[8*i] << 56   & 0xFF00000000000000L;
            
	}

        } else {
            larray = null;
        }
        
        return larray;
    }
    
 
    /**
     * Four-byte little-endian encoding of the float's IEEE 754 bits; 1.0f has bits 0x3F800000 and
     * gives {0,0,-128,63}.
     */
    public static byte[] float2bytes(float value) {
        byte[] fbuf = new byte[4];
        int v = Float.floatToIntBits(value);
        fbuf[0] = (byte) v; v >>= 8;
        fbuf[1] = (byte) v; v >>= 8;
        fbuf[2] = (byte) v; v >>= 8;
        fbuf[3] = (byte) v;
        return fbuf;
    }
    
    /**
     * Inverse of float2bytes over fbuf[0..3]. The lower lanes are masked to strip sign extension;
     * for the top lane, the shift by 24 already pushes the sign-extended bits out of the int, so
     * its mask changes nothing.
     */
    public static float bytes2float(byte[] fbuf) {

// get bits
        int v;
        v = fbuf[0] & 0xFF     | fbuf[1] << 8 & 0xFF00 |
	    fbuf[2] << 16 & 0xFF0000 | fbuf[3] << 24 & 0xFF000000;
        float value;
        value = Float.intBitsToFloat(v);
        return value;
    }

    /**
     * Big-endian float encoding, the layout DataOutputStream.writeFloat uses; 1.0f gives
     * {63,-128,0,0}.
     */
    public static byte[] float2bytesBigEndian(float value) {
        byte[] fbuf = new byte[4];
        int v = Float.floatToIntBits(value);
        fbuf[3] = (byte) v; v >>= 8;
        fbuf[2] = (byte) v; v >>= 8;
        fbuf[1] = (byte) v; v >>= 8;
        fbuf[0] = (byte) v; 
        
        return fbuf;
    }
    
    /**
     * Inverse of float2bytesBigEndian, with fbuf[0] as the most significant byte. Four bytes are
     * required, and any extra bytes are ignored.
     */
    public static float bytes2floatBigEndian(byte[] fbuf) {

// get bits
        int v;
        
        v = fbuf[3] & 0xFF     | fbuf[2] << 8 & 0xFF00 |
	    fbuf[1] << 16 & 0xFF0000 | fbuf[0] << 24 & 0xFF000000;
        
        float value;
        value = Float.intBitsToFloat(v);
        return value;
    }
    
    
    
    /**
     * Packs each float's bits into four little-endian bytes at 4*i; null gives null and empty
     * gives empty.
     */
    public static byte[] floats2bytes(float[] farray) {

        if(farray == null)
            return null;
        
        byte[] buffer = new byte[4*farray.length];
        
        for( int i = 0; i < farray.length; i++) {
        
        int v = Float.floatToIntBits(farray[i]);
        buffer[4*i] = (byte) v; v >>= 8;
        buffer[4*i+1] = (byte) v; v >>= 8;
        buffer[4*i+2] = (byte) v; v >>= 8;
        buffer[4*i+3] = (byte) v;
        
        }
        return buffer;
    }    

    /**
     * Decodes buffer.length / 4 little-endian floats and drops a partial trailing group, so 10
     * bytes give two floats. Null or fewer than four bytes return null. The (int) casts change
     * nothing, since byte operands are promoted to int anyway.
     */
    public static float[] bytes2floats(byte[] buffer) {

        float[] farray;
        
        if( buffer != null && buffer.length >= 4 ) {

            farray = new float[buffer.length/4];
            
            for( int i = 0; i < farray.length; i++) {
                	    
                int v = (int) buffer[4*i]     & 0xFF      | (int) buffer[4*i+1] << 8 & 0xFF00 |
	                    (int) buffer[4*i+2] << 16 & 0xFF0000 | (int) buffer[4*i+3] << 24 & 0xFF000000;
                
                
                farray[i] = Float.intBitsToFloat( v );
            }

        } else {
            farray = null;
        }
        
        return farray;
    }

    
    /**
     * Big-endian counterpart of floats2bytes, with the top byte of element i at 4*i.
     */
    public static byte[] floats2bytesBigEndian(float[] farray) {

        if(farray == null)
            return null;
        
        byte[] buffer = new byte[4*farray.length];
        
        for( int i = 0; i < farray.length; i++) {
        
        int v = Float.floatToIntBits(farray[i]);
        buffer[4*i+3] = (byte) v; v >>= 8;
        buffer[4*i+2] = (byte) v; v >>= 8;
        buffer[4*i+1] = (byte) v; v >>= 8;
        buffer[4*i] = (byte) v;
        }
        return buffer;
    }    

    /**
     * Big-endian inverse of floats2bytesBigEndian; 0x00FF0000 is the same mask as 0xFF0000
     * elsewhere. Same null and partial-group rules as bytes2floats.
     */
    public static float[] bytes2floatsBigEndian(byte[] buffer) {

        float[] farray;
        
        if( buffer != null && buffer.length >= 4 ) {

            farray = new float[buffer.length/4];
            
            for( int i = 0; i < farray.length; i++) {
                	    
                int bits = buffer[4*i+3] & 0xFF |
                        (buffer[4*i+2] << 8 & 0xFF00) |
                        (buffer[4*i+1] << 16 & 0x00FF0000) |
                        buffer[4*i] << 24 & 0xFF000000;
                farray[i] = Float.intBitsToFloat( bits );
            }

        } else {
            farray = null;
        }
        
        return farray;
    }


    /**
     * Little-endian int encoding: 0x01020304 gives {4,3,2,1}.
     */
    public static byte[] int2bytes(int value) {
        byte[] ibuf = new byte[4];
        int v = value;
        ibuf[0] = (byte) v; v >>= 8;
        ibuf[1] = (byte) v; v >>= 8;
        ibuf[2] = (byte) v; v >>= 8;
        ibuf[3] = (byte) v;
        return ibuf;
    }

    /**
     * Inverse of int2bytes over ibuf[0..3]. Masking keeps negative bytes from spreading:
     * {-1,0,0,0} decodes to 255, whereas an unmasked ibuf[0] would contribute -1 and set every
     * bit.
     */
    public static int bytes2int(byte[] ibuf) {
        int value;
        value =  ibuf[0] & 0xFF     | ibuf[1] << 8  & 0xFF00   |
	    ibuf[2] << 16 & 0xFF0000 | ibuf[3] << 24 & 0xFF000000;
 
        return value;
    }


    /**
     * Array overload of int2bytes, writing four little-endian bytes per element at i*4; null gives
     * null. main round-trips {0..9} through this method and bytes2ints.
     */
    public static byte[] int2bytes(int[] iarray) {
        if(iarray == null)
            return null;
        
        byte[] buffer = new byte[4*iarray.length];
        
        for( int i = 0; i < iarray.length; i++) {
        
        int v = iarray[i];
        buffer[i*4] = (byte) v; v >>= 8;
        buffer[i*4+1] = (byte) v; v >>= 8;
        buffer[i*4+2] = (byte) v; v >>= 8;
        buffer[i*4+3] = (byte) v;
        
        }
        return buffer;
    }

    /**
     * Decodes buffer.length / 4 little-endian ints and drops a partial trailing group; null or
     * fewer than four bytes return null.
     */
    public static int[] bytes2ints(byte[] buffer) {

            int[] iarray;
        
        if( buffer != null && buffer.length >= 4 ) {

            iarray = new int[buffer.length/4];
            
            for( int i = 0; i < iarray.length; i++) {

                int v = (int) buffer[4*i] & 0xFF      | (int) buffer[4*i+1] << 8 & 0xFF00 |
	                    (int) buffer[4*i+2] << 16 & 0xFF0000 | (int) buffer[4*i+3] << 24 & 0xFF000000;

                iarray[i] = v;
            }

        } else {
            iarray = null;
        }
        
        return iarray;
    }

    
    /**
     * Big-endian int encoding, the DataOutputStream.writeInt layout: 0x01020304 gives {1,2,3,4}.
     */
    public static byte[] int2bytesBigEndian(int value) {
        byte[] ibuf = new byte[4];
        int v = value;
        ibuf[3] = (byte) v; v >>= 8;
        ibuf[2] = (byte) v; v >>= 8;
        ibuf[1] = (byte) v; v >>= 8;
        ibuf[0] = (byte) v;
        return ibuf;
    }

    /**
     * Inverse of int2bytesBigEndian; ibuf[0] is the high byte, so {0,0,1,0} decodes to 256.
     */
    public static int bytes2intBigEndian(byte[] ibuf) {
        int value;
        value =  ibuf[3] & 0xFF     | ibuf[2] << 8  & 0xFF00   |
	    ibuf[1] << 16 & 0xFF0000 | ibuf[0] << 24 & 0xFF000000;

        return value;
    }
    
    /**
     * Array overload of int2bytesBigEndian; null gives null.
     */
    public static byte[] int2bytesBigEndian(int[] iarray) {
        if(iarray == null)
            return null;
        
        byte[] buffer = new byte[4*iarray.length];
        
        for( int i = 0; i < iarray.length; i++) {
        
        int v = iarray[i];
        buffer[i*4+3] = (byte) v; v >>= 8;
        buffer[i*4+2] = (byte) v; v >>= 8;
        buffer[i*4+1] = (byte) v; v >>= 8;
        buffer[i*4] = (byte) v;
        
        }
        return buffer;
    }

    /**
     * Big-endian inverse of int2bytesBigEndian(int[]), with the same null and partial-group rules
     * as bytes2ints.
     */
    public static int[] bytes2intsBigEndian(byte[] buffer) {

            int[] iarray;
        
        if( buffer != null && buffer.length >= 4 ) {

            iarray = new int[buffer.length/4];
            
            for( int i = 0; i < iarray.length; i++) {

                int bits = buffer[i*4+3] & 0xFF |
                        (buffer[i*4+2] << 8 & 0xFF00) |
                        (buffer[i*4+1] << 16 & 0x00FF0000) |
                        buffer[i*4] << 24 & 0xFF000000;

                iarray[i] = bits;
            }

        } else {
            iarray = null;
        }
        
        return iarray;
    }
    

    /**
     * Two-byte little-endian short. v >>= 8 promotes to int, shifts and narrows back to short, so
     * sbuf[1] gets the high byte: (short) 0x0102 gives {2,1}.
     */
    public static byte[] short2bytes(short value) {
        byte[] sbuf = new byte[2];
        short v = value;
        sbuf[0] = (byte) v; v >>= 8;
        sbuf[1] = (byte) v;
        return sbuf;
    }

    /**
     * Inverse of short2bytes. The OR is computed as an int and the (short) cast keeps its low 16
     * bits, so {-1,-1} gives 0xFFFF, which narrows to -1.
     */
    public static short bytes2short(byte[] sbuf) {
        short value;
        
	value = (short) ((sbuf[0] & 0xff ) | sbuf[1] << 8 & 0xff00);
        return value;
    }

    
    /**
     * Packs each short into two little-endian bytes at 2*i; null gives null and empty gives empty.
     */
    public static byte[] shorts2bytes(short[] sarray) {

        if(sarray == null)
            return null;
        
        byte[] buffer = new byte[2*sarray.length];
        
        for( int i = 0; i < sarray.length; i++) {

        short v = sarray[i];
        buffer[2*i]   = (byte) v; v >>= 8;
        buffer[2*i+1] = (byte) v; v >>= 8;
        
        }
        return buffer;
    }


    /**
     * Decodes buffer.length / 2 little-endian shorts and drops an odd trailing byte, so 5 bytes
     * give two shorts. Null or fewer than two bytes return null.
     */
    public static short[] bytes2shorts(byte[] buffer) {

        short[] sarray;
        
        if( buffer != null && buffer.length >= 2 ) {

            sarray = new short[buffer.length/2];
            
            for( int i = 0; i < sarray.length; i++) {

            sarray[i] =  (short) ( (buffer[2*i] & 0xff) | buffer[2*i+1] << 8 & 0xff00);

            }

        } else {
            sarray = null;
        }
        
        return sarray;
    }

    /**
     * Big-endian short, the DataOutputStream.writeShort layout: (short) 0x0102 gives {1,2}.
     */
    public static byte[] short2bytesBigEndian(short value) {
        byte[] sbuf = new byte[2];
        short v = value;
        sbuf[1] = (byte) v; v >>= 8;
        sbuf[0] = (byte) v;
        return sbuf;
    }

    /**
     * Inverse of short2bytesBigEndian, with sbuf[0] as the high byte. main checks it against
     * DataOutputStream.writeShort of 10, whose bytes {0,10} decode back to 10.
     */
    public static short bytes2shortBigEndian(byte[] sbuf) {
        short value;
	value = (short) ( (sbuf[1] & 0xff) | (sbuf[0] << 8 & 0xff00) );
        return value;
    }

    /**
     * Big-endian array form of shorts2bytes: the high byte of element i lands at 2*i, and null
     * gives null.
     */
    public static byte[] shorts2bytesBigEndian(short[] sarray) {
        if(sarray == null)
            return null;
        
        byte[] buffer = new byte[2*sarray.length];
        
        for( int i = 0; i < sarray.length; i++) {
        
        short v = sarray[i];
        buffer[2*i+1] = (byte) v; v >>= 8;
        buffer[2*i] = (byte) v; v >>= 8;
        }
        return buffer;
    }

    /**
     * Big-endian inverse of shorts2bytesBigEndian, with the same rules as bytes2shorts.
     */
    public static short[] bytes2shortsBigEndian(byte[] buffer) {

        short[] sarray;
        
        if( buffer != null && buffer.length >= 2 ) {

            sarray = new short[buffer.length/2];
            
            for( int i = 0; i < sarray.length; i++) {

                sarray[i] =  (short) ((buffer[2*i+1] & 0xff) | buffer[2*i] << 8 & 0xff00);

            }

        } else {
            sarray = null;
        }
        
        return sarray;
    }

    /**
     * Serialises a boxed integer value, or an array of them, in little-endian order by testing the
     * runtime type. Byte[], Short[], Integer[] and Long[] are laid end to end at 1, 2, 4 and 8
     * bytes per element, and a single Byte, Short, Integer or Long becomes 1, 2, 4 or 8 bytes. Any
     * other object, including null and primitive arrays such as int[], matches no branch and
     * returns null. A null element inside an array throws NullPointerException when it is unboxed.
     */
    public static byte[] integerObject2bytes(Object obj) {
        byte[] buffer = null;
        
        if(obj instanceof Byte[]) {
            
            Byte[] base = (Byte[]) obj;
            
            buffer = new byte[base.length];
                
            for(int i = 0; i< buffer.length; i++) {
               
                buffer[i] = base[i].byteValue();
            }
                
        } else if (obj instanceof Short[]) {
            
            Short[] base = (Short[]) obj;
            buffer = new byte[2*base.length];
            
            // next is the write position in buffer and advances by the element width after each
            // copy, so Short[]{0x0102, 0x0304} produces {2,1,4,3}.
            int next = 0;
            byte[] locbuffer ;
            for(int i = 0; i< base.length; i++) {
                
                // base[i] is auto-unboxed to short for the call.
                locbuffer = short2bytes(base[i]);
                for(int j = 0; j< 2; j++) {
                    buffer[next+j] = locbuffer[j];
                }
                next += 2;
            }
        }
        else if (obj instanceof Integer[]) {
            
            Integer[] base = (Integer[]) obj;
            buffer = new byte[4*base.length];
            
            int next = 0;
            byte[] locbuffer ;
            for(int i = 0; i< base.length; i++) {
                
                // Integer[]{0x01020304, 0x05060708} produces {4,3,2,1,8,7,6,5}, as main prints.
                locbuffer = int2bytes(base[i].intValue());
                for(int j = 0; j< 4; j++) {
                    buffer[next+j] = locbuffer[j];
                }
                next += 4;
            }
                
        } else if(obj instanceof Long[]) {
            
            Long[] base = (Long[]) obj;
            buffer = new byte[8*base.length];
            
            int next = 0;
            byte[] locbuffer ;
            for(int i = 0; i< base.length; i++) {
                
                // Each Long is auto-unboxed, and its eight bytes are copied at next, which
                // advances by 8 per element.
                locbuffer = long2bytes(base[i]);
                for(int j = 0; j< 8; j++) {
                    buffer[next+j] = locbuffer[j];
                }
                next += 8;
            }
            
        }else if(obj instanceof Byte) {
            
            buffer = new byte[1];
            Byte base = (Byte) obj;
            buffer[0] = base.byteValue();
                        
        }else if (obj instanceof Short) {
            
            buffer = short2bytes(((Short) obj).shortValue());
            
        }
        else if (obj instanceof Integer) {
            
            buffer = int2bytes(((Integer) obj).intValue());
            
        }
        else if(obj instanceof Long) {
            
            buffer = long2bytes(((Long) obj).longValue());
            
        }
        return buffer;        
    }
  
    /**
     * Prints s on its own line to standard output; main uses it for its report lines.
     */
    public static void pln(String s) {
        System.out.println(s);
    }
    
  /**
   * Prints each byte as a signed decimal followed by a comma, so 0xF0 shows as -16, then ends the
   * line.
   */
  private static void printBytes(byte[] bytes) {
     for (int i=0; i<bytes.length; i++) {
      System.out.print(bytes[i]+",");
     }
     System.out.println("");
  }

  /**
   * Runs as a program to compare each big-endian routine with the java.io data streams, which also
   * use big-endian order, in both directions for double, float and short. It then times three ways
   * of encoding a double, round-trips int arrays, and prints the bytes integerObject2bytes gives
   * for boxed samples. Stream exceptions are caught and ignored, so a failed stream read only
   * skips that report line.
   */
  public static void main(String[] args) {
      byte[] bytes;
      double d = 10.0d;
      // 10.0 encoded big-endian reads back as 10.0 through DataInputStream.readDouble only if the
      // two byte orders agree.
      bytes = double2bytesBigEndian(d);
      ByteArrayInputStream b = new ByteArrayInputStream(bytes);
      DataInputStream di = new DataInputStream(b);
      try {
          pln("double2bytesBigEndian->ByteArrayInputStream->DataInputStream was 10 - now " + di.readDouble() );
      } catch(Exception e) {
          
      }
      
      // Reverse direction: bytes written by DataOutputStream.writeDouble are decoded with
      // bytes2doubleBigEndian.
      ByteArrayOutputStream fos = new ByteArrayOutputStream(8);
      DataOutputStream dos = new DataOutputStream(fos);
      try {
          dos.writeDouble(d);
      }catch(Exception e) {}
      bytes = fos.toByteArray();
      pln("DataOutputStream->ByteArrayOutputStream->bytes2doubleBigEndian was 10 - now " + bytes2doubleBigEndian(bytes) );
      
      float f = 10.f;
      bytes = float2bytesBigEndian(f);
      b = new ByteArrayInputStream(bytes);
      di = new DataInputStream(b);
      try {
          pln("float2bytesBigEndian->ByteArrayInputStream->DataInputStream was 10 - now " + di.readFloat() );
      } catch(Exception e) {
          
      }
      
      fos = new ByteArrayOutputStream(4);
      dos = new DataOutputStream(fos);
      try {
          dos.writeFloat(f);
      }catch(Exception e) {}
      bytes = fos.toByteArray();
      pln("DataOutputStream->ByteArrayOutputStream->bytes2floatBigEndian was 10 - now " + bytes2floatBigEndian(bytes) );

      short s = 10;
      bytes = short2bytesBigEndian(s);
      b = new ByteArrayInputStream(bytes);
      di = new DataInputStream(b);
      try {
          pln("short2bytesBigEndian->ByteArrayInputStream->DataInputStream was " + s + " - now " + di.readShort() );
      } catch(Exception e) {
          
      }
      
      fos = new ByteArrayOutputStream(2);
      dos = new DataOutputStream(fos);
      try {
          dos.writeShort(s);
      }catch(Exception e) {}
      bytes = fos.toByteArray();
      pln("DataOutputStream->ByteArrayOutputStream->bytes2shortBigEndian was " + s + " - now " + bytes2shortBigEndian(bytes) );
      
      
      pln("test for speed double->byte array");
      long time = System.currentTimeMillis();
      // Each timing loop runs one million conversions measured with System.currentTimeMillis, so
      // the reported milliseconds are wall-clock figures at millisecond resolution.
      int nrOfTests = 1000000;
      for ( int i = 0; i < nrOfTests; i++ ) {
	bytes = ToFromBytes.double2bytesBigEndian(100.);
      }
      time = System.currentTimeMillis() - time;
      pln(nrOfTests + " * double2bytesBigEndian takes " + time + " ms");
      
      time = System.currentTimeMillis();
      for ( int i = 0; i < nrOfTests; i++ ) {
	bytes = ToFromBytes.double2bytes(100.);
      }
      time = System.currentTimeMillis() - time;
      pln(nrOfTests + " * double2bytes takes " + time + " ms");

      fos = new ByteArrayOutputStream(8);
      dos = new DataOutputStream(fos);
      time = System.currentTimeMillis();
      for ( int i = 0; i < nrOfTests; i++ ) {
	try {
      
      // reset empties the stream so each toByteArray returns just the latest eight bytes; without
      // it the stream would grow by eight bytes every pass and each copy would get longer.
      fos.reset();
      dos.writeDouble(100.);
      bytes = fos.toByteArray();

	}catch(Exception e) {}
      }
      time = System.currentTimeMillis() - time;
      pln(nrOfTests + " * streams takes " + time + " ms");
      
      System.out.println("int2bytes checks ...");
      // allok stays true only if every element survives int2bytes followed by bytes2ints; the
      // first mismatch stops the scan and triggers a per-index dump.
      boolean allok=true;
      int[] iarr  = new int[] {0,1,2,3,4,5,6,7,8,9};
      bytes = int2bytes(iarr);
      int [] iarr2 = bytes2ints(bytes);
      for(int i=0; i< iarr.length; i++) {
          if( iarr[i] != iarr2[i]) {
              allok=false;
              break;
          }
      }
      System.out.println("int2bytes checks gives " + allok);
      if(!allok) {
            for(int i=0; i< iarr.length; i++) {
                System.out.println("index" + i  + " iarr " + iarr[i] + " iarr2 " + iarr2[i]);
            }
      }
      
      // Same round trip for the big-endian int pair; here a failure prints only the false flag,
      // with no per-index dump.
      iarr = new int[] {0,1,2,3,4,5,6,7,8,9};
      bytes = int2bytesBigEndian(iarr);
      iarr2 = bytes2intsBigEndian(bytes);
      allok=true;
      for(int i=0; i< iarr.length; i++) {
          if( iarr[i] != iarr2[i]) {
              allok=false;
              break;
          }
      }
      System.out.println("int2bytes BigEndian checks gives " + allok);
      
      // The samples use distinct byte values so the printed order shows the little-endian layout:
      // ssa gives 2,1,4,3, ssa[0] gives 2,1, and lla[0] gives 8,7,6,5,4,3,2,1.
      Byte[] bba = null;
      bba = new Byte[]{ new Byte((byte) 1), new Byte((byte) 2)} ;
      Short[] ssa = { new Short(  (short) 0x0102), new Short( (short) 0x0304)};
      Integer[] iia = { new Integer(0x01020304), new Integer(0x05060708) };
      Long[] lla = { new Long(0x0102030405060708L), new Long(0x090A0B0C0D0E0F10L)};
      
      printBytes( integerObject2bytes(bba) );
      printBytes( integerObject2bytes(bba[0]) );
      printBytes( integerObject2bytes( ssa ) );
      printBytes( integerObject2bytes(ssa[0]) );
      printBytes( integerObject2bytes( iia ) );
      printBytes( integerObject2bytes(iia[0]) );
      printBytes( integerObject2bytes( lla ) );
      printBytes( integerObject2bytes( lla[0]) );
      
  }
    
}
