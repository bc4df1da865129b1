/*
 * Wraps a double and renders it as fixed-width text for tables. toString builds the text once
 * through getFormattedValue, with 8 or 5 characters for the long or short format, and keeps it
 * until setFormat clears it. Equality and hashing use only the double's bit pattern, so the format
 * is ignored, NaN equals NaN and 0.0 differs from -0.0.
 */
package gov.velvetro.controls.applications.jpp.acquire;

import java.util.Arrays;

public class FormattedNumber extends Number {
	
	private static final long serialVersionUID = 1L;
	
	private static final int  LONG_LENGTH  = 8;
	private static final int  SHORT_LENGTH = 5;
	
	protected final double value;
	private boolean longFormat = true;
	private boolean exponential = false;
	/**
	 * Cached result of toString; null means it must be rebuilt.
	 */
	private String  text = null;

	public FormattedNumber(double value) {
		this.value = value;
	}
	
    public double doubleValue() {
        return value;
    }

    public float floatValue() {
        return (float)value;
    }

    public int intValue() {
        return (int)value;
    }

    public long longValue() {
        return (long)value;
    }
    
    public void setFormat(boolean longFormat, boolean exponential){
    	this.longFormat = longFormat;
    	this.exponential = exponential;
    	this.text = null;
    }
    
    public boolean isLongFormat(){
    	return longFormat;
    }
    
    public boolean isExponential(){
    	return exponential;
    }

	public int hashCode() {
		long v = Double.doubleToLongBits(value);
		return ((int)(v ^ (v >>> 32)));
	}

	public boolean equals(Object o) {
		return o instanceof FormattedNumber && 
		Double.doubleToLongBits(((FormattedNumber)o).value) == Double.doubleToLongBits(value);
		}

	public String toString() {
	    if (text == null)
	        text = getFormattedValue(value, longFormat ? LONG_LENGTH : SHORT_LENGTH, exponential);
	    return text;
	}
	
    /**
     * Fixed output fills length characters, plus one for a leading minus on negatives; the
     * exponential form ignores length and prints a mantissa with a signed exponent of at least two
     * digits.
     */
    public static String getFormattedValue(double number, int length, boolean exponential){        
        // NaN and both infinities return a single symbol character, ignoring length and sign.
        if (Double.isNaN(number))
        	return "\u2205";
        
        if (Double.isInfinite(number))
        	return "\u221e";
        
        StringBuffer buf = new StringBuffer();
        
        // Magnitudes below 1e-99 print as 0 padded with length-1 spaces, so length must be at
        // least 1.
        if (Math.abs(number) < 1.e-99){
        	buf.append("0");
        	char[] array = new char[length - 1];
        	Arrays.fill(array, ' ');
        	buf.append(array);       	
        	return buf.toString();
        }

        // Remove sign	
        boolean sign = false;
        if (number < 0) {
            sign = true;
            number = -number;            
        }
        
        double max = StrictMath.pow(10.0, length);
        
        // Fixed notation covers 10/max <= number with number rounding below max, e.g. 1e-7 up to
        // below 99999999.5 for length 8; anything else goes exponential.
        if (!exponential && StrictMath.round(number) < max && number >= 10.0/max){
            // Each division by ten counts one integer digit and lowers factor, the power of ten
            // that scales the fraction so integer and fraction digits total length-1. For 123.456
            // at length 8, three loops leave factor 1e4 and the rounded digits 1234560.
            int nonDecimal = 0;
            double m = number;
            double factor = max/10.0;
            while (m >= 1.0){
                m /= 10.0;
                factor /= 10.0;
                ++nonDecimal;
            }
            
            boolean decimal = factor >= 1;
            if (!decimal)
            	factor = 1.0;
            
            buf.append(String.valueOf((int)StrictMath.round(number * factor)));
            // With no fraction digits, a rounded-up integer fills the whole width without a point.
            if (nonDecimal == length - 1 && buf.length() > nonDecimal)
                decimal = false;
            if (decimal){
                while (buf.length() < length - 1)
                    buf.insert(0, '0');
                // Rounding can carry into an extra digit: 9.99999999 gives 10000000, so one
                // trailing digit is dropped and the point moves right, giving 10 followed by
                // blanks.
                if (buf.length() > length - 1){
                    buf.deleteCharAt(length - 2);
                    ++nonDecimal;
                }
                
                // 1234560 becomes 123.456 with one trailing blank; 0.5 gives .5 with no leading
                // zero.
                buf.insert(nonDecimal, '.');
                // Blank out trailing zeros and a trailing decimal point
                for (int i = buf.length() - 1; i >= 0; i--) {
                	char c = buf.charAt(i);
                    if (!( c == '0' || c == '.'))
                    	break;
                    buf.setCharAt(i, ' ');
                    if (c == '.')
                    	break;
                }
            }
            else {                
            	while (buf.length() < length)
                    buf.insert(0, '0');
                if (buf.length() > length){
                    buf.deleteCharAt(length - 1);
                    ++nonDecimal;
                }
            }            
        }
        
        else{
            // Exponential notation with four significant digits
            int max1 = (int)Math.pow(10.0, 3.0);
            int max2 = 10*max1 - 1;
            
            int mv = 0;
            int factor = 0;
            int factorStep = 0;
            double factorStepMultiplier = 1.0;
            if (number >= 1){
                mv = (int)StrictMath.round(number * max1);
                factor = 0;
                factorStep = 1;
                factorStepMultiplier = 1.0e-1;
            }
            else {
                mv = (int)StrictMath.round(number * max1);
                factor = 0;
                factorStep = - 1;
                factorStepMultiplier = 1.0e+1;
            }
            
            // Scale by tenths or tens until the rounded mantissa lies in 1000 to 9999; values
            // still above 10 skip rounding and keep looping, so huge inputs never reach the int
            // conversion. 123456 ends at 1235 with factor 5, printing 1.235E+05, and 9.9996 first
            // rounds to 10000, then retries as 1.000E+01.
            while (mv < max1 || mv > max2){
                number *= factorStepMultiplier;
                factor += factorStep;
                if (number > 10){
                    mv = Integer.MAX_VALUE;
                    continue;
                }
                mv = (int)StrictMath.round(number * max1);
            }
            
            buf.append(String.valueOf(mv));
            buf.insert(1, '.');
            buf.append(factor >= 0 ? "E+" : "E-");
            int af = Math.abs(factor);
            if (af <= 9)
                buf.append('0');
            buf.append(String.valueOf(af));
        }
        
        if (sign)
            buf.insert(0, '-');
        return buf.toString();
    }
}
