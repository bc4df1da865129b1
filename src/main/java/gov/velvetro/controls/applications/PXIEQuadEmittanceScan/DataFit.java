package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

import java.util.ArrayList;

/**
 * This is the class to perform fitting on data.  One implementation
 * should exist for each particular fit function.
 */
public interface DataFit {

	//types of fits
	public static final int EDGEGAUSSIAN = 1;
	public static final int EDGEUNIFORM = 2;
	public static final int HOLEGAUSSIAN = 3;
	public static final int EMITTANCE = 10;

	/**
	 * Returns the array list of parameters description of the input parameters to be used by the fitting algorithm.
	 * @return the list of parameters to use in the fit.
	 */
	public ArrayList<FitParameter> getInputParameters();


	/**
	 * Set the inputs for a new fit
	 * @param parameters the list to sets the parameters.
	 */
	public void setInputParameters(ArrayList<FitParameter> parameters);

	/**
	 * Used to nitialize the parameters
	 */
	public void initialize();


	/**
	 * Fits the data.
	 * @param positions  array of position values
	 * @param helmval  array of values for each position value
	 * @return -1 if an error in fitting, 0 if success
	 */
	public int fit(double[] positions, double [] helmval);


	/**
	 * Returns the value of the fit at the position specified, based on the
	 * previous fit input parameters.
	 *
	 * @param position
	 * @return value of the fit at least least square with this position.
	 */
	public double calculate(double position);


	/**
	 * Returns the value of the fit at the position specified, based on the
	 * parameters supplied. This is the same as calculate, but does not
	 * necessarily update position or value
	 *
	 * @param position
	 * @param parameter
	 * @return value of the fit at least least square with this position.
	 */
	public double calculateTest(double position, double parameter);

	/**
	 * Returns the value of the derivative of the fit at the position specified, based on the
	 * previous fit input parameters.
	 *
	 * @param position
	 * @return value of the derivative of the fit at least least square with this position.
	 */
	public double calulateDerivative(double position, double fpeak3);

	/**
	 * Returns the list of parameters to use
	 * @return the list of parameters to use in the fit.
	 */
	public ArrayList<FitParameter> getOutputParameters();

	/**
	 * Returns the standard deviation (rms value)
	 * @return the standard deviation.
	 */
	public double getRMS();

	/**
	 * Returns the units of the standard deviation (rms value)
	 * @return the standard deviation.
	 */
	public String getRMSUnit();

	/**
	 * Returns the type of fit, one of the constants defined in this interface
	 * @return the fit type.
	 */
	public int getFitType();

	/**
	 * Returns the description of the fit type.
	 * @return the descriptive name of the fit.
	 */
	public String getFitTypeDescription();

	/**
	 * Returns a string describing this fit
	 * @return fit description
	 */
	public String toString();

	/**
	 * Returns a copy of this fit,  only the algorithms are duped, all the
	 * numerical results must be redone with this instance of the fit.
	 *
	 * @return a copy of this fit, with numberical values set to zero and assumes
	 *         you will reallocate the fit parameters.
	 */
	public DataFit copy();

}
