package gov.velvetro.controls.daq.oac.clients.decays;

import java.util.ArrayList;

/**
 * Keep data such as time or pbar lifetime for each bunch.  The data is provided by array a data
 * array indexed by bunch number.  <b>Track count each insert.</b>
 */

public class BunchDataKeeper {

	/**
	 * Number of buncket data arrays.
	 */
	private static final int NUM_SLOTS = 37;

	/**
	 * Length of the data arrays.
	 */
	private static final int ARRAY_LENGTH = 3000;

	/**
	 * Bunches' data, indexed by bunch number.
	 */
	private ArrayList<double[]> data = null;
	
	/**
	 * Number of entries per each bunch in data arrays.
	 */
	private int count = 0;
	
	/**
	 * Time array.
	 */
	private double time[] = null;
	
	/**
	 * Name of this keeper.
	 */
	private String name = "Unknown";

	/**
	 * Construct a BunchDataKeeper with the given name.
	 */
	public BunchDataKeeper(String name) {
		
		this.name = name;
		// This preallocates 37 slots of 3000 doubles each: 37 * 3000 * 8 = 888,000 bytes, plus
		// 24,000 bytes for the time array.
		data = new ArrayList<double[]>(NUM_SLOTS);
		for (int i = 0; i < NUM_SLOTS; i++)
			data.add(i, new double[ARRAY_LENGTH]);
		time = new double[ARRAY_LENGTH];
		this.count = 0;
	}


	/**
	 * Add a time point. NOTE: count is capped at {@value #ARRAY_LENGTH}. Once
	 * count gets there, data will not be added.
	 * 
	 * @param time
	 *            Time at this point.
	 * @param data
	 *            data to add. Index is bunch number: 0 = notIdentified, 1 = 1st
	 *            bunch, 2 = 2nd bunch, etc.
	 */
	public void add(double time, double data[]) {
		// The assert is checked only with -ea. Without it, a shorter array throws partway through
		// the loop, leaving some slots written and count unchanged; extra elements are ignored.
		assert data != null && data.length == NUM_SLOTS;
		
		// Once 3000 points are stored, further points are silently dropped.
		if (count < ARRAY_LENGTH) {
			for (int bn = 0; bn < NUM_SLOTS; bn++) {
				(this.data.get(bn))[count] = data[bn];
			}
			// Time is written last and count advances here, so every slot and the time array share
			// the same index.
			this.time[count++] = time;
		}
	}

	/**
	 * Get number of data points.
	 * @return number of data points.
	 */
	public int getCount() {
		return count;
	}
	
	/**
	 * Determine if this BunchDataKeeper can still take data points.  This method cannot know
	 * if adding is complete.
	 * @return true while fewer than {@value #ARRAY_LENGTH} points have been added, false otherwise.
	 */
	public boolean isReady() {
		if (count < ARRAY_LENGTH)
			return true;
		else
			return false;
	}

	/**
	 * get array of data points for this bunch.
	 * @param bunchNumber bunch number, 0-36.
	 * @return the data array of the bunch.
	 */
	public double[] getData(int bunchNumber) {
		// This returns the internal array at its full length of 3000. Only the first getCount()
		// entries are filled.
		return data.get(bunchNumber);
	}

	/**
	 * get the time array.
	 * @return the time array.
	 */
	public double[] getTime() {
		return time;
	}

	/**
	 * @return String representation of this BunchDataKeeper.
	 */
	public String toString() {
		String retval = "BunchDataKeeper(" + getName() + ", " + this.hashCode() + "): Count="
				+ getCount() + "\n\t" + "Data arrays:";
		for (int i = 0; i < NUM_SLOTS; i++) {
			// This appends each array's identity string, not its values.
			retval += "\n\t" + getData(i);
		}
		return retval;
	}


	/**
	 * @return the name for this BunchDataKeeper
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param name The name to set for this BunchDataKeeper
	 */
	public void setName(String name) {
		this.name = name;
	}

}
