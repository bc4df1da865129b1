/*
 * Declares the contract for a beam-size fit model: callers set input parameters, fit paired x and
 * y arrays, then evaluate the model or its derivative at a point and read back output parameters,
 * the RMS size and the fit type.
 */
package gov.velvetro.controls.applications.PXIEScraperScanRead;

import java.util.ArrayList;

public interface BeamSizeFit {
	
	public final static int EDGEGAUSSIAN = 1;
	public final static int EDGEUNIFORM = 2;
	public final static int HOLEGAUSSIAN = 3;

	
    public ArrayList<BeamSizeFitParameter> getInputParameters();
    
    public void setInputParameters(ArrayList<BeamSizeFitParameter> inputParameters);

    public void initialize();
    
    public int fit(double[] xValues, double[] yValues);
    
    public double calculate(double x);
    
    public double calculateTest(double x, double delta);
    
    public double calulateDerivative(double x, double delta);
    
	public ArrayList<BeamSizeFitParameter> getOutputParameters();

	public double getRMS();

	public String getRMSUnit();
	
	public int getFitType();
	
	public String getFitTypeDescription();
	
	public String toString();
}
