package gov.velvetro.controls.applications.pbarDebuncherBPM;

/**
 * Holds one record of Debuncher BPM readings with its number, protection, title and date. Getters
 * hand out the stored arrays themselves and setters keep the caller's array, so a write through
 * either side shows up here. Pairs such as getBpmPositions and getAllBpmPositions, or
 * setBpmMovableQuads and setMovableQuadData, reach the same field. Setters do not check length, so
 * after a set an array may no longer have the size the constructor gives it.
 * getSavedAcnetDevices(int) throws ArrayIndexOutOfBoundsException for an index outside the array.
 */
public class PbarDebuncherBPMData
{
	//Instance variables
	private int recordNumber = 0; //The record number
	private int recordProtection = 0; //The record protection
	/**
	 * Both strings start as non-null objects, so the getters return a String before any setter
	 * runs.
	 */
	private String recordTitle = new String(); //Title for this record
	private String recordDateTime = new String(); //Date and time tag for this record

	/**
	 * Stays 0.0 until setPositionScaleFactor is called. The constructor does not copy
	 * POSITION_SCALE_FACTOR into it.
	 */
	private double positionScaleFactor;

	/**
	 * The flat arrays hold all ALL_BPM_DETECTORS (120) readings. This equals the 60 horizontal
	 * plus 60 vertical detectors kept in the two-dimensional arrays below.
	 */
	private double[] bpmPositions; //BPM positions
	private double[] bpmIntensitiesVolts; //BPM intensities in Volts
	private double[] bpmIntensitiesdBm; //BPM intensities in dBm
	private double[] bpmMovableQuads; //Movable Quad data

	private double[] savedAcnetDevices;

	/**
	 * Each of these has a single row of 60. They are separate storage from the flat 120-entry
	 * arrays, and nothing in this class copies values between the two forms.
	 */
	private double[][] horizontalBpmPositions;
	private double[][] horizontalBpmIntensitiesVolts;
	private double[][] horizontalBpmIntensitiesdBm;
	private double[][] verticalBpmPositions;
	private double[][] verticalBpmIntensitiesVolts;
	private double[][] verticalBpmIntensitiesdBm;

	/**
	 * Default constructor
	 */
	public PbarDebuncherBPMData()
	{
		// New Java arrays are zero-filled, so a record that was never filled reads as all zeros.
		bpmPositions = new double[PbarDebuncherBPMConstants.ALL_BPM_DETECTORS];
		bpmIntensitiesVolts = new double[PbarDebuncherBPMConstants.ALL_BPM_DETECTORS];
		bpmIntensitiesdBm = new double[PbarDebuncherBPMConstants.ALL_BPM_DETECTORS];
		// Sizes come from BPM_MOVABLE_QUADS (50) and SAVED_ACNET_DEVICES (10).
		bpmMovableQuads = new double[PbarDebuncherBPMConstants.BPM_MOVABLE_QUADS];
		savedAcnetDevices = new double[PbarDebuncherBPMConstants.SAVED_ACNET_DEVICES];

		// The first dimension is 1, so only row 0 exists. Valid elements are [0][0] to [0][59].
		horizontalBpmPositions = new double[1][PbarDebuncherBPMConstants.HORZ_BPM_DETECTORS];
		horizontalBpmIntensitiesVolts = new double[1][PbarDebuncherBPMConstants.HORZ_BPM_DETECTORS];
		horizontalBpmIntensitiesdBm = new double[1][PbarDebuncherBPMConstants.HORZ_BPM_DETECTORS];
		verticalBpmPositions = new double[1][PbarDebuncherBPMConstants.VERT_BPM_DETECTORS];
		verticalBpmIntensitiesVolts = new double[1][PbarDebuncherBPMConstants.VERT_BPM_DETECTORS];
		verticalBpmIntensitiesdBm = new double[1][PbarDebuncherBPMConstants.VERT_BPM_DETECTORS];
	}

	/**
	 * This method returns the record's number
	 * @return Returns the record number
	 */
	public int getRecordNumber() {return recordNumber;}

	/**
	 * This method returns the record's protection
	 * @return Returns the record protection
	 */
	public int getRecordProtection() {return recordProtection;}

	/**
	 * This method returns the record's title
	 * @return Returns the record title
	 */
	public String getRecordTitle() {return recordTitle;}

	/**
	 * This method returns the record's date and time
	 * @return Returns the record date and time
	 */
	public String getRecordDateTime() {return recordDateTime;}

	/**
	 * This method returns the bpm position array
	 * @return Returns the array of BPM positions
	 */
	public double[] getBpmPositions() {return bpmPositions;}

	/**
	 * This method returns the bpm intensities array
	 * @return Returns the array of BPM intensities in volts
	 */
	public double[] getBpmIntensitiesVolts() {return bpmIntensitiesVolts;}

	/**
	 * This method returns the bpm intensities array
	 * @return Returns the array of BPM intensities in dBm
	 */
	public double[] getBpmIntensitiesdBm() {return bpmIntensitiesdBm;}

	/**
	 * This method returns the movable quad data array
	 * @return Returns the array of movable quad data
	 */
	public double[] getbpmMovableQuads() {return bpmMovableQuads;}

	//Setters

	/**
	 * This method sets the recordNumber value 
	 * @param recordNumber The new record number
	 */
	public void setRecordNumber(int recordNumber) {this.recordNumber = recordNumber;}

	/**
	 * This method sets the recordProtection value 
	 * @param recordProtection The new record protection
	 */
	public void setRecordProtection(int recordProtection) {this.recordProtection = recordProtection;}

	/**
	 * This method sets the recordTitle value 
	 * @param recordTitle The new record title
	 */
	public void setRecordTitle(String recordTitle) {this.recordTitle = recordTitle;}

	/**
	 * This method sets the recordDateTime value 
	 * @param recordDateTime The new record date and time
	 */
	public void setRecordDateTime(String recordDateTime) {this.recordDateTime = recordDateTime;}

	/**
	 * This method sets the bpm position array
	 * @param bpmPositions The array of BPM positions
	 */
	public void setBpmPositions(double[] bpmPositions) {this.bpmPositions = bpmPositions;}

	/**
	 * This method sets the bpm intensities array
	 * @param bpmIntensitiesVolts The array of BPM intensities in volts
	 */
	public void setBpmIntensitiesVolts(double[] bpmIntensitiesVolts) {this.bpmIntensitiesVolts = bpmIntensitiesVolts;}

	/**
	 * This method sets the bpm intensities array
	 * @param bpmIntensitiesdBm The array of BPM intensities in dBm
	 */
	public void setBpmIntensitiesdBm(double[] bpmIntensitiesdBm) {this.bpmIntensitiesdBm = bpmIntensitiesdBm;}

	/**
	 * This method sets the movable quad data array
	 * @param bpmMovableQuads The array of movable quad data
	 */
	public void setBpmMovableQuads(double[] bpmMovableQuads) {this.bpmMovableQuads = bpmMovableQuads;}

	/**
	 * This method returns the Horizontal Positions
	 * @return Two-dimensional array of horizontal BPM positions
	 */
	public double[][] getHorizontalBpmPositions() {return horizontalBpmPositions;}

	/**
	 * This method returns the Vertical Positions
	 * @return Two-dimensional array of vertical BPM positions
	 */
	public double[][] getVerticalBpmPositions() {return verticalBpmPositions;}

	/**
	 * This method returns the Horizontal Intensities in Volts
	 * @return Two-dimensional array of horizontal BPM intensities
	 */
	public double[][] getHorizontalBpmIntensitiesVolts() {return horizontalBpmIntensitiesVolts;}

	/**
	 * This method returns the Vertical Intensities in Volts
	 * @return Two-dimensional array of vertical BPM intensities
	 */
	public double[][] getVerticalBpmIntensitiesVolts() {return verticalBpmIntensitiesVolts;}

	/**
	 * This method returns the Horizontal Intensities in dBm
	 * @return Two-dimensional array of horizontal BPM intensities
	 */
	public double[][] getHorizontalBpmIntensitiesdBm() {return horizontalBpmIntensitiesdBm;}

	/**
	 * This method returns the Vertical Intensities in dBm
	 * @return Two-dimensional array of vertical BPM intensities
	 */
	public double[][] getVerticalBpmIntensitiesdBm() {return verticalBpmIntensitiesdBm;}

	/**
	 * This method returns the complete list of 120 BPM Positions
	 * @return Returns the array of 120 elements of the BPM positions
	 */
	public double[] getAllBpmPositions() {return bpmPositions;}

	/**
	 * This method returns the complete list of 120 BPM Intensities
	 * @return Returns the array of 120 elements of the BPM intensities in Volts
	 */
	public double[] getAllBpmIntensitiesVolts() {return bpmIntensitiesVolts;}

	/**
	 * This method returns the complete list of 120 BPM Intensities
	 * @return Returns the array of 120 elements of the BPM intensities in dBm
	 */
	public double[] getAllBpmIntensitiesdBm() {return bpmIntensitiesdBm;}

	/**
	 * This method returns all of the data from the quads
	 * @return Returns the array of all of the movable quad data
	 */
	public double[] getMovableQuadData() {return bpmMovableQuads;}

	/**
	 * This method returns the current position scale factor
	 * @return Returns the position scale factor
	 */
	public double getPositionScaleFactor() {return positionScaleFactor;}

	/**
	 * This method sets the current position scale factor for this object
	 * @param positionScaleFactor This is the new scale factor
	 */
	public void setPositionScaleFactor(double positionScaleFactor) {this.positionScaleFactor = positionScaleFactor;}

	/**
	 * This method sets all of the data from the quads
	 * @param movableQuadData The array of all of the movable quad data
	 */
	public void setMovableQuadData(double[] movableQuadData) {this.bpmMovableQuads = movableQuadData;}

	/**
	 * This method returns all of the saved ACNET device values
	 * @return Returns the array of saved ACNET device values
	 */
	public double[] getSavedAcnetDevices() {return savedAcnetDevices;}

	/**
	 * This method gets the saved ACNET device value at this index
	 * @param index This is the index 
	 * @return Returns the double value at this position
	 */
	public double getSavedAcnetDevices(int index) {return savedAcnetDevices[index];}

	/**
	 * This method sets all of the saved ACNET device values
	 * @param savedAcnetDevices The array of saved ACNET device values
	 */
	public void setSavedAcnetDevices(double[] savedAcnetDevices) {this.savedAcnetDevices = savedAcnetDevices;}

	/**
	 * This method sets the Horizontal Positions
	 * @param horizontalBpmPositions Horizontal BPM Positions
	 */
	public void setHorizontalBpmPositions(double[][] horizontalBpmPositions) {this.horizontalBpmPositions = horizontalBpmPositions;}

	/**
	 * This method sets the Vertical Positions
	 * @param verticalBpmPositions Vertical BPM Positions
	 */
	public void setVerticalBpmPositions(double[][] verticalBpmPositions) {this.verticalBpmPositions = verticalBpmPositions;}

	/**
	 * This method sets the BPM Horizontal Intensities in Volts
	 * @param horizontalBpmIntensitiesVolts Horizontal BPM Intensities
	 */
	public void setHorizontalBpmIntensitiesVolts(double[][] horizontalBpmIntensitiesVolts) {this.horizontalBpmIntensitiesVolts = horizontalBpmIntensitiesVolts;}

	/**
	 * This method sets the BPM Horizontal Intensities in dBm
	 * @param horizontalBpmIntensitiesdBm Horizontal BPM Intensities
	 */
	public void setHorizontalBpmIntensitiesdBm(double[][] horizontalBpmIntensitiesdBm) {this.horizontalBpmIntensitiesdBm = horizontalBpmIntensitiesdBm;}

	/**
	 * This method sets the BPM Vertical Intensities in Volts
	 * @param verticalBpmIntensitiesVolts Vertical BPM Intensities
	 */
	public void setVerticalBpmIntensitiesVolts(double[][] verticalBpmIntensitiesVolts) {this.verticalBpmIntensitiesVolts = verticalBpmIntensitiesVolts;}

	/**
	 * This method sets the BPM Vertical Intensities in dBm
	 * @param verticalBpmIntensitiesdBm Vertical BPM Intensities
	 */
	public void setVerticalBpmIntensitiesdBm(double[][] verticalBpmIntensitiesdBm) {this.verticalBpmIntensitiesdBm = verticalBpmIntensitiesdBm;}

	/**
	 * This method sets the complete list of BPM Positions
	 * @param bpmPositions This array contains the new bpm positions to use
	 */
	public void setAllBpmPositions(double[] bpmPositions) {this.bpmPositions = bpmPositions;}

	/**
	 * This method sets the complete list of BPM Intensities
	 * @param bpmIntensitiesVolts This array contains the BPM intensities in Volts to use
	 */
	public void setAllBpmIntensitiesVolts(double[] bpmIntensitiesVolts) {this.bpmIntensitiesVolts = bpmIntensitiesVolts;}

	/**
	 * This method sets the complete list of BPM Intensities
	 * @param bpmIntensitiesdBm This array contains the BPM intensities in dBm to use
	 */
	public void setAllBpmIntensitiesdBm(double[] bpmIntensitiesdBm) {this.bpmIntensitiesdBm = bpmIntensitiesdBm;}

	/**
	 * This method allows you to get the name and unique hash code of this object as a String
	 * Format: <PACKAGE>.<CLASS_NAME>@<UNIQUE_HASH_NUMBER>
	 * @return Returns the complete name and unique hashcode of the object as a String
	 */
	public String toString() {
		// Calling getClass().getName() will return the class name, convert hashcode to hex as well
		return getClass().getName() + '@' + Integer.toHexString(hashCode());
	}

}
