package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.daq.util.AcnetException;

/**
 * Definition of objects that manage scaling from raw data to a form as it would typically be used by display technologies (primarily for visual
 * presentation)
 * 
 */

public interface Scalable {

	/**
	 * Scale the data given raw data and offset into it. The appropriate scaling is performed on the data and where.
	 * 
	 * @param data
	 *            The Object to scale
	 * @param offset
	 *            Where in data to start scaling
	 * @param itemSize
	 *            The number of bytes to scale starting at offset.
	 * @return An scaled object adequate for presentation.
	 * 
	 * @exception AcnetException
	 *                when the data cannot be scaled
	 */
	Object scale(byte[] data, int offset, int itemSize) throws AcnetException;

	/**
	 * Gets the label attribute of the Scalable object
	 * 
	 * @exception AcnetException
	 *                when the label cannot be built
	 */
	String getLabel() throws AcnetException;

	/**
	 * Gets the labels attribute of the Scalable object
	 * 
	 * @exception AcnetException
	 *                when the labels cannot be built
	 */
	String[] getLabels() throws AcnetException;

	/**
	 * Unscale an object given a raw data Object returns the raw form.
	 * 
	 * @param objRaw
	 *            The raw data as a object, needs casting to underlying type.
	 * @param itemSize
	 *            Size of the array to build
	 * @return An array nsized in bytes to fill with raw data.
	 * 
	 * @exception AcnetException
	 *                when the value cannot be unscaled
	 */
	byte[] unscaleRaw(Object objRaw, int itemSize) throws AcnetException;

	/**
	 * Pick out the data that is in the shown in the PDB form (with database descriptors removed).
	 * 
	 * @return The pDBDbData value
	 */
	byte[] getPDBDbData();

	/**
	 * Compare the data in PDB form for equality. The PDB form is the database rendations with descriptive items removed.
	 * 
	 * @param other
	 *            The other Scalable object to compare.
	 * @return The result of the comparison.
	 */
	boolean equalsPDB(Scalable other);

	/**
	 * Hands the scaler the device index and PI. Implementations may ignore the call;
	 * DigitalStatusScaling does nothing with either value. Callers should not expect the scaler to
	 * reload its definition, or its labels and state texts to change, after this call.
	 */
	void setDiPi(int di, int pi);
}
