package gov.velvetro.controls.applications.tel2bpm.manipulations;

import java.util.ArrayList;
import java.util.List;

/**
 * class MyMath contains static simple functions such as number rounding, 
 * transformation of int or double to String
 * which are used by other classes
 *
 */
public final class MyMath {
	
	/**
	 * round - rounds a number to the given count of decimal digits
	 * 
	 * @param x number to round
	 * @param roundDepth count of decimal digits kept
	 * @return x = Math.round(x * ROUND_DEPTH_) / ROUND_DEPTH_;
	 */
	public static double round(double x, int roundDepth) {
		double tmpValue = 0.0;
		// round(3.14159, 2) gives 314.159, rounded to 314, then 3.14. Math.round rounds halves
		// toward positive infinity.
		double ROUND_DEPTH_ = Math.pow(10, roundDepth);
		// begin round
		tmpValue = x * ROUND_DEPTH_;
		x = Math.round(tmpValue) / ROUND_DEPTH_;
		// end round
		return x;
	}
	
	/**
	 * numberToString - converts a number to a string with at most precision
	 * digits after the point, trailing zeros dropped
	 * 
	 * @param num number to convert
	 * @param precision maximum count of digits after the point
	 * @return s
	 */
	public static String numberToString(double num, int precision) {
		if(Double.isNaN(num)) return "NaN";
		// Rounded to precision digits; a carry goes into the integer part, so 0.996 with precision 2
		// gives "1.".
		num = round(num, precision);
		String s = "";
		String downS = "";
		if (num < 0) {
			s = s + "-";
			num = -num;
		}
		
		// The sign was already removed, so both parts are non-negative.
		Integer up = (int)num;
		Integer down = (int)Math.round(Math.pow(10, precision) * (num - (int)num));
		// Runs exactly precision times, so zeros inside the fraction are kept: 1.05 with precision
		// 2 gives "05".
		for(int i = 0; (i < precision); i++)
		{
			// Drops trailing zeros only until the first non-zero digit is taken. 2.5 gives "2.5",
			// and 3.0 gives "3." with a bare point.
			if(down / 10 * 10 == down && downS.equals("")) down = down / 10;
			else
			{
				downS = Integer.toString(down - down / 10 * 10) + downS;
				down = down / 10;
			}
		}
		
		s = s + up.toString();
		s = s + ".";
		s = s + downS;
		
		return s;
	}

	public static String numberToString(double num, int precision, int length) {
		if(Double.isNaN(num)) return "NaN";
		String s = numberToString(num, precision);
		// Non-negative numbers get a leading space so they line up with negative ones. The result
		// is padded on the right to length and never truncated.
		if (num >= 0) s = " " + s;
		while (s.length() < length) {
			s += " ";
		}
		return s;
	}
	
	public static String numberToExpString(double num, int precision) {
		if(Double.isNaN(num)) return "NaN";
		// Plain form for 0.1 <= |num| < 10. Otherwise the value is shown as mantissa times a power
		// of ten: 2500 gives "2.5*10^(3)".
		if (Math.abs(num) >= 0.1 && Math.abs(num) < 10.0) {
			return numberToString(num, precision);
		}
		int Nzeros = (int)Math.floor(Math.log10(Math.abs(num)));
		String s = numberToString(num / Math.pow(10.0, Nzeros), precision);
		s += "*10^(" + Integer.toString(Nzeros) + ")";
		return s;
	}
	
    /**
     * Converts array to list
     * @param arr array to convert
     * @return List
     */
    public static List<Double> arrayToList(double[] arr) {
        List<Double> list = new ArrayList<>(arr.length);
        for (double d : arr) {
            list.add(d);
        }
        return list;
    }
}
