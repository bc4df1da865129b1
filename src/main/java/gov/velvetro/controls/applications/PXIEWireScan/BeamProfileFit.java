/*
 * Contract for beam-profile fit models. An implementation carries labeled input parameters, fits
 * x/y arrays within a settable index range and returns an int status, and evaluates the model and
 * its derivatives at a point. It then reports output parameters, an RMS value with its unit, a fit
 * type and description, the measurement device, and whether the fit was good.
 */
package gov.velvetro.controls.applications.PXIEWireScan;

import java.util.ArrayList;

/*
 * Interface that defines the behavior for fit types
 * 
 */

public interface BeamProfileFit {

	final static public int GAUSSIAN = 0;
	final static public int DOUBLEGAUSSIAN = 1;
	
	public ArrayList<BeamProfileFitParameter> getInputParameters();
	public void setInputParameters(ArrayList<BeamProfileFitParameter> inputParameters);
	
	public void initialize();
	/**
	 * x and y are paired by index, and the initialized flag is passed to the implementation with
	 * the data.
	 */
	public int fit(double[] x, double[] y, boolean initialized);
	public double calculate(double x);
	public double calculateTest(double x, double index);
	public double calulateDerivative(double x, double index);
	
	public ArrayList<BeamProfileFitParameter> getOutputParameters();
	
	public double getRMS();
	public String getRMSUnit();
	
	public int getFitType();
	public String getFitTypeDescription();
	
	public String getMeasurementDevice();
	public int getMeasurementDeviceIndex();

	public String toString();
	
	public boolean getGoodFit();
	
	void setFitRangeMin(double minindex);
	void setFitRangeMax(double maxindex);
	double getFitRangeMin();
	double getFitRangeMax();
	
}
