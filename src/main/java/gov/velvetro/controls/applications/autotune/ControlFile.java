package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.edit.model.Orientation;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.events.DataEvent;

import java.util.Date;

/**
 * Details of the Control file as provided by the Autotune Servlet Process.
 */
public interface ControlFile
{
	/**
	 * Get beam name.
	 * 
	 * @return the beam name
	 */
	String getBeamName();

	/**
	 * Get file database id.
	 * 
	 * @return The database id of the control file.
	 */
	int getFileId();

	/**
	 * Get data event that is used to init this control file.
	 * 
	 * @return the data event
	 */
	DataEvent getDataEvent();
	
	/**
	 * Get file name  
	 * 
	 * @return The file name.
	 */
	String getFileName();
	
	/**
	 * Get file user name  
	 * 
	 * @return The file user name.
	 */
	String getUserName();

	/**
	 * Get file create time  
	 * 
	 * @return The file create time.
	 */
	Date getCreateTime();

	/**
	 * Get file parent id.
	 * 
	 * @return The database id of the parent control file.
	 */
	int getParentId();

	/**
	 * Get autogen.
	 * 
	 * @return is control file auto generated from the parent file.
	 */
	boolean getAutogen();
	
	//
	// Limit data
	//

	/**
	 * Get full matrix.
	 * 
	 * @return The matrix.
	 */
	double[][] getMatrix();

	/**
	 * Get matrix element.
	 * 
	 * @param i
	 *            row index
	 * @param j
	 *            column index
	 * 
	 * @return The matrix element.
	 */
	double getMatrix(int i, int j);

	/**
	 * Get inversed full matrix.
	 * 
	 * @return The matrix.
	 */
	double[][] getInverseMatrix();
	
	/**
	 * Get inversed matrix element.
	 * 
	 * @param i
	 *            row index
	 * @param j
	 *            column index
	 * 
	 * @return The matrix element.
	 */
	double getInverseMatrix(int i, int j);

	// General Limits
	int getAuxCt();

	/**
	 * Each group below offers two forms of every field: one entry by position i, or the whole
	 * array.
	 */
	DeviceName getAuxNames(int i);

	DeviceName[] getAuxNames();

	Property getAuxProperties(int i);

	Property[] getAuxProperties();

	int getAuxLengths(int i);

	int[] getAuxLengths();
	
	/**
	 * Offsets and lengths are ints, while limits are doubles.
	 */
	int getAuxOffsets(int i);

	int[] getAuxOffsets();
	
	double getAuxLowerLimits(int i);

	double[] getAuxLowerLimits();

	double getAuxUpperLimits(int i);

	double[] getAuxUpperLimits();

	// Trims
	int getTrimCt();
	
	/**
	 * Overloads that take an Orientation work on just the trims of that orientation.
	 */
	int getTrimCt(Orientation v);

	DeviceName getTrimNames(int i);

	DeviceName[] getTrimNames();
	
	/**
	 * Here i counts within the chosen orientation, not within the full trim list.
	 */
	DeviceName getTrimNames(Orientation v, int i);
	
	DeviceName[] getTrimNames(Orientation v);

	Property getTrimProperties(int i);

	Property[] getTrimProperties();

	int getTrimLengths(int i);

	int[] getTrimLengths();
	
	int getTrimOffsets(int i);
	
	int[] getTrimOffsets();
	
	double getTrimLimits(int i);

	double[] getTrimLimits();
	
	double getTrimLimits(Orientation v, int i);
	
	double[] getTrimLimits(Orientation v);

	Orientation getTrimOrientations(int i);
	
	Orientation[] getTrimOrientations();

	// BPMs
	int getBpmCt();
		
	/**
	 * Convergences and orientations have no per-orientation form.
	 */
	int getBpmCt(Orientation v);

	DeviceName getBpmNames(int i);

	DeviceName[] getBpmNames();

	DeviceName getBpmNames(Orientation v, int i);
	
	DeviceName[] getBpmNames(Orientation v);

	Property getBpmProperties(int i);

	Property[] getBpmProperties();

	int getBpmLengths(int i);

	int[] getBpmLengths();
	
	int getBpmOffsets(int i);

	int[] getBpmOffsets();
	
	double getBpmNominals(int i);

	double[] getBpmNominals();

	double getBpmNominals(Orientation v, int i);

	double[] getBpmNominals(Orientation v);

	double getBpmTolerances(int i);

	double[] getBpmTolerances();

	double getBpmTolerances(Orientation v, int i);

	double[] getBpmTolerances(Orientation v);
	
	double getBpmInnerTols(int i);

	double[] getBpmInnerTols();

	double getBpmInnerTols(Orientation v, int i);

	double[] getBpmInnerTols(Orientation v);

	double getBpmLimits(int i);

	double[] getBpmLimits();

	double getBpmLimits(Orientation v, int i);
	
	double[] getBpmLimits(Orientation v);

	double getBpmConvergences(int i);
	
	double[] getBpmConvergences();

	Orientation getBpmOrientations(int i);

	Orientation[] getBpmOrientations();

	//Intensities
	int getIntensityCt();

	DeviceName getIntensityNames(int i);

	DeviceName[] getIntensityNames();

	/**
	 * Intensities are split by Orientation just like trims and BPMs.
	 */
	DeviceName getIntensityNames(Orientation v, int i);

	DeviceName[] getIntensityNames(Orientation v);

	Property getIntensityProperties(int i);

	Property[] getIntensityProperties();

	int getIntensityLengths(int i);

	int[] getIntensityLengths();
	
	int getIntensityOffsets(int i);

	int[] getIntensityOffsets();
	
	double getIntensityLimits(int i);

	double[] getIntensityLimits();
	
	double getIntensityLimits(Orientation v, int i);
	
	double[] getIntensityLimits(Orientation v);
}
