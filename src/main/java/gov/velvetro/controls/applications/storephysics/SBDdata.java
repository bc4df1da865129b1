package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;

import java.io.PrintWriter;
import java.util.HashMap;

/**
 * <code>SBDdata</code> is a representation of the Booster SBD data for a single Store
 * 
 */

public class SBDdata extends AcceleratorStateBase {

	// Data for the detector
	protected Detector theDetector;
	/**
	 * Filled by subclasses; maps "set_bunch" keys to result indexes held as strings.
	 */
	protected HashMap<String, String> emitInd = new HashMap<String, String>();

	// Data from the SBD
	protected int lenArr; // array length in a set (variable return)
	protected int lenSet; // number of sets in value return
	protected double[][] theRes;

	// Store status
	protected boolean status = false; // set to true if a problem with the data

	// Output File for logging data
	protected static String oFile; // Output file name
	/**
	 * Static, so one log file name and writer are shared by every instance.
	 */
	protected static PrintWriter pWrite; // Print Writer to send log statements
											// to the oFile

	/**
	 * Create empty SBD data results
	 */
	public SBDdata() {
	}

	public SBDdata(AcceleratorState as) {
		super(as);
		// Runs the same defined-case check as the Store constructor.
		initialize();
	}

	/**
	 * Constructor for Store
	 */
	public SBDdata(int aStore, String aCase, String aCaseOwner, int aDetName) {
		super(new Store(aStore), new Case(aCaseOwner, aCase), 0);
		theDetector = new Detector(aDetName);
		initialize();
	}

	// Initialize data
	private void initialize() {
		if (theDetector != null) {
		}
		// Gives getData a 1 x 1 array. The no-argument constructor skips this and leaves theRes
		// null.
		theRes = new double[1][1];
		// An undefined case is rejected at construction, before any data is read.
		if (!getCase().isDefined) {
			throw new IllegalArgumentException(" The Case '" + getCase() + "' is not defined");
		}
	}

	/**
	 * Get the size of each Array in each 'Set'
	 * 
	 * @return int represents the length of each array
	 */

	public int getArrayLength() {
		return lenArr;
	}

	/**
	 * Get the number of 'Sets' that had data
	 * 
	 * @return int represents number of 'Sets' in the data
	 */

	public int getNSets() {
		return lenSet;
	}

	/**
	 * Get all of the Data: NSets * ArrayLength
	 * 
	 * @return double array of the data
	 */
	public double[][] getData() {
		return theRes;
	}

}
