/*
 * Fixed tables of five-character BPM detector labels and of device names, handed out by static
 * getters. The full horizontal and vertical tables run from D1 to D6, while the d10 tables hold 20
 * labels each for one plane. Each array getter returns the array itself, not a copy, so a write
 * into it changes the table for every later caller.
 */
package gov.velvetro.controls.applications.pbardebuncher53mhzbpm10;

/** 
 * Constant names used in the Pbar Debuncher 53 MHz system operation and this package.
 */

public final class PbarDebuncher53MhzBPM10Names {
    
	private static final String [] horizontalBPMs = {
		"D10QU","D1Q3 ","D1Q5 ","D1Q7 ","D1Q9 ","D1Q11","D1Q13","D1Q15","D1Q17","D1Q19","D2Q19","D2Q17","D2Q15","D2Q13","D2Q11","D2Q9 ","D2Q7 ","D2Q5 ","D2Q7 ","D30QU",
    	"D30QD","D3Q5 ","D3Q7 ","D3Q9 ","D3Q11","D3Q13","D3Q15","D3Q17","D3Q19","D4Q19","D4Q17","D4Q15","D4Q13","D4Q11","D4Q9 ","D4Q7 ","D4Q5 ","D4Q3 ","D50QU","D50QD",
    	"D5Q3 ","D5Q5 ","D5Q7 ","D5Q9 ","D5Q11","D5Q13","D5Q15","D5Q17","D5Q19","D6Q19","D6Q17","D6Q15","D6Q13","D6Q11","D6Q9 ","D6Q7 ","D6Q5 ","D6Q3 ","D10QU"
    };  
	
	/**
	 * The plot labels its categories with entries 0 to 19 of this table, so index i names element
	 * [0][i] of the 20-wide horizontal data it draws.
	 */
	private static final String [] d10HorizontalBPMs = {
		"D10QD","D1Q3 ","D1Q5 ","D1Q7 ","D1Q9 ","D1Q11","D1Q13","D1Q15","D1Q17","D1Q19","D2Q19","D2Q17","D2Q15","D2Q13","D2Q11","D2Q9 ","D2Q7 ","D2Q5 ","D2Q3 ","D30QU"
    };  

	private static final String [] verticalBPMs = {
		"D1Q2 ","D1Q4 ","D1Q6 ","D1Q8 ","D1Q10","D1Q12","D1Q14","D1Q16","D1Q18","D20QU","D20QD","D2Q18","D2Q16","D2Q14","D2Q12","D2Q10","D2Q8 ","D2Q6 ","D2Q4 ","D2Q2 ",
    	"D3Q2 ","D3Q4 ","D3Q6 ","D3Q8 ","D3Q10","D3Q12","D3Q14","D3Q16","D3Q18","D40QU","D40QD","D4Q18","D4Q16","D4Q14","D4Q12","D4Q10","D4Q8 ","D4Q6 ","D4Q4 ","D4Q2 ",
    	"D5Q2 ","D5Q4 ","D5Q6 ","D5Q8 ","D5Q10","D5Q12","D5Q14","D5Q16","D5Q18","D60QU","D60QD","D6Q18","D6Q16","D6Q14","D6Q12","D6Q10","D6Q8 ","D6Q6 ","D6Q4 ","D6Q2 "
    };    
		
	private static final String [] d10VerticalBPMs = {
		"D1Q2 ","D1Q4 ","D1Q6 ","D1Q8 ","D1Q10","D1Q12","D1Q14","D1Q16","D1Q18","D20QU","D20QD","D2Q18","D2Q16","D2Q14","D2Q12","D2Q10","D2Q8 ","D2Q6 ","D2Q4 ","D2Q2 "
    };    

	/**
	 * The first four names, which end in [], follow the order of codes D_BPMP10 to D_BPMI20 (1 to
	 * 4), so code n sits at index n - 1.
	 */
	private static final String [] d10BPMAcnetDeviceNames = {
		"D:BPMP10[]", "D:BPMI10[]", "D:BPMP20[]", "D:BPMI20[]", "D:INJFLX","D:724TOR"
    };    
	    
	/**
	 * Functions to read the names of the BPMS
	 */
	public static String[] getHorizontalBPMs() {
		return(horizontalBPMs);
	}

	public static String[] getVerticalBPMs() {
		return(verticalBPMs);
	}

	/**
	 * Functions to read the names of the BPMS
	 */
	public static String[] getD10HorizontalBPMs() {
		return(d10HorizontalBPMs);
	}

	/**
	 * Index must be 0 to 19, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public static String getD10HorizontalBPM(int index) {
		return(d10HorizontalBPMs[index]);
	}

	public static String[] getD10VerticalBPMs() {
		return(d10VerticalBPMs);
	}

	/**
	 * Same 0 to 19 range as the horizontal lookup.
	 */
	public static String getD10VerticalBPM(int index) {
		return(d10VerticalBPMs[index]);
	}

	public static String[] getD10BPMAcnetDeviceNames() {
		return(d10BPMAcnetDeviceNames);
	}

    @Override
    public String toString() {
        // Gives the same text as Object.toString: the class name, '@', then the hash code in hex.
        return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }
}
