/*
 * Formats a double into a fixed-width char field: cvg8 in plain decimal, cve as mantissa and
 * exponent, and a field of '*' when the number cannot fit. Both return null for a size of zero or
 * less, cap size at 16, pad with spaces and keep slot 0 for '-' or a space. Digits come from
 * repeatedly multiplying by ten and taking the floor, after a rounding term matched to the digits
 * that fit has been added.
 */
package gov.velvetro.controls.tools.converter;

import java.util.Arrays;

public class ClibNumericFormater
{
    /**
     * cvg8 returns size '*' characters for any size from 1 up to this value.
     */
    public static final int    CVG8_MIN_SIZE = 2 ;
    public static final int    CVG8_MAX_SIZE = 16 ;
    /**
     * cvg8_divisor[i] is 10^i; it counts integer digits and scales the value below 1.
     */
    private static final double cvg8_divisor[] =
        { 1.0, 1.0E1, 1.0E2, 1.0E3, 1.0E4,
          1.0E5, 1.0E6, 1.0E7, 1.0E8, 1.0E9,
          1.0E10, 1.0E11, 1.0E12, 1.0E13, 1.0E14, 1.0E15 } ;
    /**
     * cvg8_rounder[i] is 0.5 x 10^-i, added so that cutting the scaled fraction to i digits rounds
     * to nearest.
     */
    private static final double cvg8_rounder[] =
        { 0.5, 0.05, 0.005, 0.0005, 0.00005,
          0.000005, 0.0000005, 0.00000005, 0.000000005, 0.0000000005,
          0.00000000005, 0.000000000005, 0.0000000000005,
          0.00000000000005, 0.000000000000005, 0.0000000000000005 } ;
    private static final char digits[] =
        { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' } ;    
    
    /**
     * Writes integer digits, a point and fraction digits until the field is full, then blanks
     * trailing fraction zeros. E.g. cvg8(123.456, 8) gives " 123.456" and cvg8(2.5, 8) gives " 2.5
     * ".
     */
    public static String cvg8( double value, int size )
    {
        int exp = 0, pos = 0, room ;
        if( size <= 0 )
            return null ;
        if( size <=  CVG8_MIN_SIZE)
        {
            char[] chars = new char[size] ;
            Arrays.fill( chars, '*' ) ;
            return new String( chars ) ;
        }
        if( size > CVG8_MAX_SIZE )
            size = CVG8_MAX_SIZE ;
        // room counts free slots; the sign slot, each digit and the point each use one.
        room = size ;
        char[] chars = new char[size] ;
        for( int i = 0; i < size; i++ )
            chars[pos+i] = ' ' ;

        if( value == 0.0 )
        {
            chars[pos+1] = '0' ;
            return new String( chars ) ;
        }
        
        double fv = Math.abs( value ) ;
        
        if( value < 0.0 )
            chars[pos++] = '-' ;
        else
            ++pos ;
        --room ;
        // exp becomes the count of integer digits, e.g. 3 for 123.456 and 0 for values below 1.
        for( int i = 0; (i < 15) && (fv >= cvg8_divisor[i]); i++ )
            ++exp ;
        // E.g. cvg8(12345, 4) has 3 free slots for 5 digits and returns "****".
        if( exp > room )
        {
            for( int i = 0; i < size; i++ )
                chars[i] = '*' ;
            return new String( chars ) ;
        }
    
        //  We can now write out the data to the buffer.
        fv /= cvg8_divisor[exp] ;
        // e is the number of digits to write: every free slot when the integer exactly fills them,
        // otherwise one less for the point.
        int e = room ;
        if( exp != room )
            e-- ;
        fv += cvg8_rounder[e] ;
        // A carry can add an integer digit: cvg8(9.99, 4) turns 0.999 into 1.004, rescales to
        // 0.1004 with exp 2, and returns " 10 ".
        if( fv >= 1.0)
        {
            fv /= 10.0 ;
            if( ++exp > room )
            {
                for( int i = 0; i < size; i++ )
                    chars[i] = '*' ;
                return new String( chars ) ;
            }
        }
    
        // A value below 1 starts with the point, e.g. cvg8(0.5, 4) gives " .5 ".
        if( exp == 0 )
        {
            chars[pos++] = '.' ;
            room-- ;
        }
    
        while( room > 0 )
        {
            fv *= 10.0 ;
            double d = Math.floor( fv ) ;
            fv -= d ;
            e          = (int) d ;
            chars[pos++] = digits[e] ;
            if( --room <= 0 )
               break ;
            // exp counts down the integer digits still owed; the point goes right after the last
            // one.
            if( --exp == 0 )
            {
                chars[pos++] = '.' ;
                room-- ;
            }
        }
    
        // exp stays positive only when integer digits filled the field with no point, so there is
        // nothing to strip.
        if( exp > 0 )
            return new String( chars ) ;
        
        // Lets walk backwards and eliminate trailing zeros.
        while( chars[--pos] == '0' )
            chars[pos] = ' ' ;
        // A bare point is blanked; if only the sign slot precedes it, the point becomes '0' and
        // the sign goes, e.g. cvg8(-1e-9, 6) gives " 0    " rather than "-.0000".
        if( chars[pos] == '.' )
        {
            chars[pos] = ' ' ;
            if( chars[pos-1] < '0' )
            {
                chars[pos]   = '0' ;
                chars[pos-1] = ' ' ;
            }
        }
        return new String( chars ) ;
    }

    /**
     * cve returns size '*' characters for any size from 1 up to this value.
     */
    public static final int CVE_MIN_SIZE = 6 ;
    public static final int CVE_MAX_SIZE = 16 ;
    /**
     * Indexed by mantissa slots minus one; past index 0 each entry is half a unit in the last
     * shown decimal, since the point takes a slot, e.g. five slots (d.ddd) add 0.0005.
     */
    private static final double[] cve_rounder =
    {
        0.5, 0.5, 0.05, 0.005, 0.0005, 0.00005,
        0.000005, 0.0000005, 0.00000005, 0.000000005, 0.0000000005
    } ;    
    
    /**
     * Writes one mantissa digit, a point and further digits, then E, the exponent sign and two
     * exponent digits. E.g. cve(250, 10) gives " 2.500E+02" and cve(-0.00125, 10) gives
     * "-1.250E-03".
     */
    public static String cve( double value, int size )
    {
        int exp = 0, pos = 0, room ;
        if( size <= 0 )
            return null ;
        if( size <=  CVE_MIN_SIZE )
        {
            char[] chars = new char[size] ;
            Arrays.fill( chars, '*' ) ;
            return new String( chars ) ;
        }
        if( size > CVE_MAX_SIZE )
            size = CVE_MAX_SIZE ;
        room = size ;
        char[] chars = new char[size] ;
        for( int i = 0; i < size; i++ )
            chars[i] = ' ' ;
        
        if( value == 0.0 )
        {
            chars[pos+1] = '0' ;
            return new String( chars ) ;
        }
    
        double fv = Math.abs( value ) ;
        
        if( value < 0.0 )
            chars[pos++]   = '-' ;
        else
            ++pos ;
        
        // Five slots go to the sign slot, 'E', the exponent sign and two exponent digits, leaving
        // e.g. 5 mantissa slots for size 10.
        room -= 5 ;
        if( Double.isInfinite( fv ) )
        {
            Arrays.fill( chars, '*' ) ;
            return new String( chars ) ;
        }
        // Zero and infinity are handled above because zero would loop forever here and infinity
        // never drops below 10.
        while ( true )
        {
            if( fv < 1.0 )
            {
                --exp ;
                fv *= 10.0 ;
                continue ;
            }
            if( fv >= 10.0)
            {
                ++exp ;
                fv /= 10.0 ;
                continue ;
            }
            break ;
        }
        
        fv += cve_rounder[room-1] ;
        // E.g. 9.9996 with five mantissa slots rounds to 10.0001, is rescaled to 1.00001 with exp
        // one higher, and prints 1.000E+01.
        if( fv >= 10.0)
        {
            ++exp ;
            fv /= 10.0 ;
        }    
        
        double d = Math.floor( fv ) ;
        fv -= d ;
        chars[pos++] = digits[ (int) d] ;
        // The point is written only if a slot remains after the first digit, and more digits only
        // if slots remain after the point.
        if( --room > 0 )
        {
            chars[pos++] = '.' ;
            if( --room > 0 )
            {
                while( room-- > 0 )
                {
                    fv *= 10.0 ;
                    d = Math.floor( fv ) ;
                    fv -= d ;
                    chars[pos++] = digits[ (int) d ] ;
                }
            }
        }
    
        chars[pos++] = 'E' ;
        if( exp >= 0 )
        {
            chars[pos++] = '+' ;
        }
        else
        {
            chars[pos++] = '-' ;
            exp = -exp ;
        }
    
        if( exp == 0 )
        {
            chars[pos++] = '0' ;
            chars[pos++] = '0' ;
        }
        else
        {
            int n = 1 ;
            double rounder ;
            // Digits are peeled from exp scaled below 1 plus half a unit; a one-digit exponent
            // gets a leading '0', and 45 becomes 0.455, giving 4 then 5.
            if( exp < 10 )
            {
                chars[pos++] = '0' ;
                rounder = ( (double) exp/10.0 ) + 0.05 ;
            }
            else
            {
                // A three-digit exponent cannot fit in two slots, so e.g. 1e150 gives a field of
                // '*'.
                if( exp >= 100 )
                {
                    Arrays.fill( chars, '*' ) ;
                    return new String( chars ) ;
                }
                n++ ;
                rounder = ( (double) exp/100.0 ) + 0.005 ;
            }
            while( n-- > 0 )
            {
                rounder *= 10.0 ;
                d  =   Math.floor( rounder ) ;
                rounder -= d ;
                chars[pos++] = digits[(int)d] ;
            }
        }
        return new String( chars ) ;
    }        
}
