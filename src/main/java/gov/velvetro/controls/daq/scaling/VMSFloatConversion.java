package gov.velvetro.controls.daq.scaling;

/**
 * This class will convert ('cast') an 8 byte (64 bit) Java 
 * Double to D floating format LONGBITS passed as a Java 
 * long.
 */
public class VMSFloatConversion {
	/**
	 * Turns on tracing in both conversion methods; it is static, so it affects every caller.
	 */
	static transient boolean classBugs = false;

/**
 * Convert ('cast') an 8 byte Java Double to VMS D floating format LongBits
 * passed as a long.
 * 
 * @param valueToConvert Java double to convert to VMS D floating point.
 * 
 * @return the double in VMS D floating point longbits format, returned as a long.
*/
	public static long doubleToDECLongBits(double valueToConvert) {
			
		// words[0]  = word 0 = least significant word.
		// words[3]  = word 3 = most significant word.
		short[] words = new short[4]; 
	
		long vmsDouble;
		long rightShiftedVmsDouble;
		long originalDouble;
		int wrd;
		int exponent;
		int mantissa;	

		
		// Copy the double to be converted so that you can output it later	
		vmsDouble = Double.doubleToLongBits(valueToConvert);
		originalDouble = vmsDouble;
	
		// Separate the bits of the double into four shorts.
		// The double's bits are copied temporarily from vmsDouble to rightShiftedVmsDouble.
		// The least significant 16 bits are stored, then shifted out.
		// Word 3 = most significant 16 bits.
		for (wrd = 0; wrd < 4; wrd ++) {
			// The shift is arithmetic, but each stored word keeps only the low 16 bits, so sign
			// fill never reaches it.
			words[wrd] = (short) (vmsDouble & 0xffff);
			rightShiftedVmsDouble = vmsDouble >> 16;
			vmsDouble = rightShiftedVmsDouble;
		}
	
		// Print the bits separated into shorts, depending on classBugs.
		if (classBugs) {
			System.out.println(
				"Original double = " + valueToConvert + 
				" (" + Long.toHexString(originalDouble) + ")");
			System.out.println(
				"Word 0: " + Integer.toHexString(words[0]) +
				" Word 1: " + Integer.toHexString(words[1]) +
				" Word 2: " + Integer.toHexString(words[2]) +
				" Word 3: " + Integer.toHexString(words[3]));
		}
	
		// Handle zero.
		if (words[3] == 0) {
			// Only printed with classBugs set - when the supplied data is zero, 
			// you will see a lot of these.
			if (classBugs) System.out.println("doubleToDECLongBits: zero exponent supplied");
			// Only the top word is tested, so any value whose sign, exponent and top four fraction
			// bits are all zero returns 0. Negative zero has word 3 = 0x8000 and instead reaches
			// the underflow branch, which also returns 0.
			vmsDouble = 0;
			return vmsDouble;	// Return zero.
		}
	
		// Handle exceptions such as Nan, Infinite, etc.
		exponent = words[3];
		// words[3] is sign-extended to int; masking after the shift drops the sign fill and the
		// sign bit, leaving the 11-bit IEEE exponent.
		exponent = exponent >> 4;
		exponent = exponent & 0x07ff;
		// Rebases the exponent to the 8-bit D-float range. Example: 1.0 has word 3 = 0x3FF0, so
		// 0x3FF = 1023 and 1023 - 894 = 129.
		exponent = exponent - 894;
	
		// Any bit above the low 8 means out of range. Negative results carry sign fill
		// (underflow), and results above 255 overflow. NaN and infinity give 2047 - 894 = 1153, so
		// they return -1.
		if ((exponent & 0xff00) != 0) {
	
			// Underflow returns zero.
			if (exponent < 0) {
				if (classBugs) System.out.println("doubleToDECLongBits: underflow error");
				vmsDouble = 0;
				return vmsDouble;
			}
	
			// Overflow returns -1.
			if (classBugs) System.out.println("doubleToDECLongBits: overflow error");
			// -1 cannot be a valid result, because the low 3 bits of the top word are always zero.
			vmsDouble = -1;
			return vmsDouble;		// Return minus 1 LongBits.
		}
		
		// Build the VMS double in a long.
		// Start with the exponent.
		exponent = exponent << 7;
		// Shuffle the high bit to the right place.
		mantissa = (words[3] & 0x8000);
		// Sign goes to bit 15 and the exponent to bits 7-14 of the first D-float word; for 1.0
		// this word is 129 << 7 = 0x4080.
		exponent = exponent | mantissa; 
		// Get some bits from the original double's word3.
		mantissa = (words[3] & 0x000f) << 3;
		// The fraction moves up 3 places: each D-float word takes the low 13 bits of one IEEE word
		// plus the top 3 bits of the next lower one, masked after >> 13 to strip sign extension.
		exponent = exponent | (mantissa & 0xffff);
		// Get more bits from the original double's word2.
		mantissa = words[2];
		mantissa = mantissa >> 13;
		mantissa = mantissa & 0x0007;
		exponent = exponent | mantissa;
		// That is the lowest 16 bits, set for the VMS double.
		vmsDouble = exponent & 0xffff;
		// Accumulate bits into the next 16 bits.
		mantissa = (words[2] << 3) & 0xffff;
		mantissa = mantissa | ((words[1] >> 13) & 0x0007); 
		// The word holding sign and exponent ends up in the low 16 bits of the result and the
		// least significant fraction word in the top 16, the reverse of the IEEE word order.
		vmsDouble = vmsDouble | ((((long)(mantissa)) << 16) & 0xffff0000L);
		// Accumulate bits into the next 16 bits.
		mantissa = (words[1] << 3) & 0xffff;
		mantissa = mantissa | ((words[0] >> 13) & 0x0007); 
		// & binds tighter than |, so only the shifted word is masked.
		vmsDouble = vmsDouble | (((long)(mantissa)) << 32) & 0xffff00000000L;
		// Accumulate bits into the final 16 bits.
		mantissa = (words[0] << 3) & 0xffff;
		// No mask is needed because mantissa fits in 16 bits. Its bit 15 lands in bit 63, so valid
		// results can be negative.
		vmsDouble = vmsDouble | (((long)(mantissa)) << 48);
	
		// Print the VMS double bits, depending on classBugs.
		if (classBugs) {
			System.out.println(
				"doubleToDECLongBits: "
					+ "double = "
					+ valueToConvert
					+ " ("
					+ Long.toHexString(originalDouble)
					+ ") DEC = "
					+ Long.toHexString(vmsDouble));
		}
	
		return vmsDouble; // Return as a LongBits.
	
	}

/**
 * Same conversion as doubleToDECLongBits, starting from the raw bits of a double.
 */
public static long doubleBitsToDECLongBits(long longToConvert) {
		
		// words[0]  = word 0 = least significant word.
		// words[3]  = word 3 = most significant word.
		short[] words = new short[4]; 
	
		// The body matches doubleToDECLongBits step for step, so a change to the bit layout must
		// be made in both. Here "Original double" is traced as the raw bits in decimal.
		long vmsDouble;
		long rightShiftedVmsDouble;
		long originalDouble;
		int wrd;
		int exponent;
		int mantissa;	

		
		// Copy the double to be converted so that you can output it later	
		vmsDouble = longToConvert;
		originalDouble = vmsDouble;
	
		// Separate the bits of the double into four shorts.
		// The double's bits are copied temporarily from vmsDouble to rightShiftedVmsDouble.
		// The least significant 16 bits are stored, then shifted out.
		// Word 3 = most significant 16 bits.
		for (wrd = 0; wrd < 4; wrd ++) {
			words[wrd] = (short) (vmsDouble & 0xffff);
			rightShiftedVmsDouble = vmsDouble >> 16;
			vmsDouble = rightShiftedVmsDouble;
		}
	
		// Print the bits separated into shorts, depending on classBugs.
		if (classBugs) {
			System.out.println(
				"Original double = " + longToConvert + 
				" (" + Long.toHexString(originalDouble) + ")");
			System.out.println(
				"Word 0: " + Integer.toHexString(words[0]) +
				" Word 1: " + Integer.toHexString(words[1]) +
				" Word 2: " + Integer.toHexString(words[2]) +
				" Word 3: " + Integer.toHexString(words[3]));
		}
	
		// Handle zero.
		if (words[3] == 0) {
			// Only printed with classBugs set - when the supplied data is zero, 
			// you will see a lot of these.
			if (classBugs) System.out.println("doubleToDECLongBits: zero exponent supplied");
			vmsDouble = 0;
			return vmsDouble;	// Return zero.
		}
	
		// Handle exceptions such as Nan, Infinite, etc.
		exponent = words[3];
		exponent = exponent >> 4;
		exponent = exponent & 0x07ff;
		exponent = exponent - 894;
	
		// Same range test as above: NaN and infinity return -1, and exponents that are too small
		// return 0.
		if ((exponent & 0xff00) != 0) {
	
			// Underflow returns zero.
			if (exponent < 0) {
				if (classBugs) System.out.println("doubleToDECLongBits: underflow error");
				vmsDouble = 0;
				return vmsDouble;
			}
	
			// Overflow returns -1.
			if (classBugs) System.out.println("doubleToDECLongBits: overflow error");
			vmsDouble = -1;
			return vmsDouble;		// Return minus 1 LongBits.
		}
		
		// Build the VMS double in a long.
		// Start with the exponent.
		exponent = exponent << 7;
		// Shuffle the high bit to the right place.
		mantissa = (words[3] & 0x8000);
		exponent = exponent | mantissa; 
		// Get some bits from the original double's word3.
		mantissa = (words[3] & 0x000f) << 3;
		exponent = exponent | (mantissa & 0xffff);
		// Get more bits from the original double's word2.
		mantissa = words[2];
		mantissa = mantissa >> 13;
		mantissa = mantissa & 0x0007;
		exponent = exponent | mantissa;
		// That is the lowest 16 bits, set for the VMS double.
		vmsDouble = exponent & 0xffff;
		// Accumulate bits into the next 16 bits.
		mantissa = (words[2] << 3) & 0xffff;
		mantissa = mantissa | ((words[1] >> 13) & 0x0007); 
		vmsDouble = vmsDouble | ((((long)(mantissa)) << 16) & 0xffff0000L);
		// Accumulate bits into the next 16 bits.
		mantissa = (words[1] << 3) & 0xffff;
		mantissa = mantissa | ((words[0] >> 13) & 0x0007); 
		vmsDouble = vmsDouble | (((long)(mantissa)) << 32) & 0xffff00000000L;
		// Accumulate bits into the final 16 bits.
		mantissa = (words[0] << 3) & 0xffff;
		vmsDouble = vmsDouble | (((long)(mantissa)) << 48);
	
		// Print the VMS double bits, depending on classBugs.
		if (classBugs) {
			System.out.println(
				"doubleToDECLongBits: "
					+ "double = "
					+ longToConvert
					+ " ("
					+ Long.toHexString(originalDouble)
					+ ") DEC = "
					+ Long.toHexString(vmsDouble));
		}
	
		return vmsDouble; // Return as a LongBits.
	
	}

	public static void setClassBugs(boolean onOff) {
		VMSFloatConversion.classBugs = onOff;
	}

	public static boolean isClassBugs() {
		return VMSFloatConversion.classBugs;
	}

	public static void main(String arguments[]) {
		if (arguments.length == 0) {
			System.out.println("No arguments were passed");
			return;
		}

		// Forces tracing so the split words and the result are printed. Only the first argument is
		// used, and unparsable text throws NumberFormatException.
		VMSFloatConversion.setClassBugs(true);
		long vmsDouble = VMSFloatConversion.doubleToDECLongBits(Double.parseDouble(arguments[0]));
		System.out.println("VMSFloatConversion: " + vmsDouble);
	}
}
