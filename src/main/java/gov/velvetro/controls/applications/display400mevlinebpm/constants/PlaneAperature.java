/*
 * Stores up to 50 aperture points for one plane as three parallel arrays of z, lower limit and
 * upper limit, kept sorted by ascending z. A slot counts as empty when its z is negative; empty
 * slots hold -1, -1000 and 1000. Loading whole arrays, or setting a z with sorting requested,
 * re-sorts the slots, packs valid points to the front and recounts size. The lower and upper
 * setters write in place without sorting.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

import java.util.Arrays;

public class PlaneAperature {

	public static final int    MAXARRAYSIZE = 50;
	public static final double MAXZ = 10000.0;
	public static final double MAXAPERATURE = 1000.0;
	public static final double MINAPERATURE = -1000.0;

	private double[] z;
	private double[] lower;
	private double[] upper;
	private int size = 0;

	public PlaneAperature() {
		z     = new double[MAXARRAYSIZE];
		lower = new double[MAXARRAYSIZE];
		upper = new double[MAXARRAYSIZE];

		Arrays.fill(z    , -1.0          );
		Arrays.fill(lower, MINAPERATURE  );
		Arrays.fill(upper, MAXAPERATURE  );

		size = 0;

	}

	public int    getSize() { return size; }

	/**
	 * Indices outside 0..49 return the empty-slot defaults instead of throwing, so callers may
	 * read past size.
	 */
	public double getZ    (int index) { if(index < MAXARRAYSIZE && index >= 0) return z[index]; else return -1.0; } ;
	public double getLower(int index) { if(index < MAXARRAYSIZE && index >= 0) return lower[index]; else return MINAPERATURE; } ;
	public double getUpper(int index) { if(index < MAXARRAYSIZE && index >= 0) return upper[index]; else return MAXAPERATURE; } ;

	/**
	 * Writing -1 and sorting drops that point. Writing a z into an empty slot adds a point, which
	 * the sort moves into place.
	 */
	public void   setZ    (int index, double zValue  , boolean isSort) { if(index < MAXARRAYSIZE && index >= 0) {z    [index] = zValue  ; if(isSort) sort(); } }
	public void   setLower(int index, double lowValue) { if(index < MAXARRAYSIZE && index >= 0)  lower[index] = lowValue; }
	public void   setUpper(int index, double upValue ) { if(index < MAXARRAYSIZE && index >= 0)  upper[index] = upValue ; }

	/**
	 * Changes nothing when the three lengths differ or are zero. Longer input is cut to its first
	 * 50 entries before the slots are cleared, filled and sorted.
	 */
	public void setAperatureArrays(double[] zArray,double[] lowerArray,double[] upperArray) {
		int lengthArrays = zArray.length;
		if(lengthArrays != lowerArray.length || lengthArrays != upperArray.length) return;
		if(lengthArrays <= 0                                                     ) return;
		if(lengthArrays > MAXARRAYSIZE                                           ) lengthArrays = MAXARRAYSIZE;

		Arrays.fill(z    , -1.0          );
		Arrays.fill(lower, MINAPERATURE  );
		Arrays.fill(upper, MAXAPERATURE  );

		for(int i = 0; i < lengthArrays; i++) {
			z    [i] = zArray    [i];
			lower[i] = lowerArray[i];
			upper[i] = upperArray[i];
		}

		sort();

		return;
	}
	
	/**
	 * Selection sort that repeatedly picks the smallest z above the last one taken. Example: for z
	 * = {5, 2, 5, 12000, -1...}, 12000 is at least MAXZ and becomes -1, leaving three candidates.
	 * The picks are 2 from slot 1, then 5 from slot 0; the second 5 is never strictly larger, so
	 * size ends as 2. Of equal z values, only the lowest-indexed point and its limits survive.
	 */
	private void sort() {
		int indexSort = 0;
		// remove any z values not reasonable
		for(int i = 0; i < MAXARRAYSIZE; i++) { 
			if(z[i] >= MAXZ) z[i] = -1;
			if(z[i] >= 0   ) indexSort++; 
		}
		if(indexSort <= 0) { size = 0; return; }
		
		// create arrays to hold sorted values
		double zOutput    [] = new double[MAXARRAYSIZE];
		double lowerOutput[] = new double[MAXARRAYSIZE];
		double upperOutput[] = new double[MAXARRAYSIZE];

		Arrays.fill(zOutput    , -1.0          );
		Arrays.fill(lowerOutput, MINAPERATURE  );
		Arrays.fill(upperOutput, MAXAPERATURE  );
	
		double oldZ = -1.;
		// find next larger z value and add to sorted list
		for(int numOutVal = 0; numOutVal < indexSort; numOutVal++) {
			int indexVal = -1; 
			double newZ = MAXZ;
			for(int i = 0; i < MAXARRAYSIZE; i++) {
				if(z[i] < 0   ) continue;
				if(z[i] > oldZ && z[i] < newZ) { indexVal = i; newZ = z[i]; }
			}
			if(indexVal < 0) continue; // nothing larger left, e.g. after duplicate z values
			double newLowerVal = lower[indexVal];
			double newUpperVal = upper[indexVal];
			zOutput    [numOutVal] = newZ;
			lowerOutput[numOutVal] = newLowerVal;
			upperOutput[numOutVal] = newUpperVal;
			oldZ = newZ;
		}
		

		// recalculate size
		indexSort = 0;
		// Counts output slots with z >= 0, which can be fewer than the candidate count when equal
		// z values were merged.
		for(int i = 0; i < MAXARRAYSIZE; i++) {if(zOutput[i] >= 0) indexSort++; }		size = indexSort;

		// copy over sorted arrays
		z     = zOutput;
		lower = lowerOutput;
		upper = upperOutput;
	}
}
