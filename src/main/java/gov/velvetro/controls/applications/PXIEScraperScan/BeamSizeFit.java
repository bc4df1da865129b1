/*
 * Declares what a beam size fit must offer: input parameters set and read as lists of
 * BeamSizeFitParameter, a fit over position and current arrays that returns an int, evaluation at
 * a position, output parameters, and an RMS value with its unit.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

import java.util.ArrayList;

public interface BeamSizeFit
{
    // Define different types of beam size fits.
    final public static int    EDGEGAUSSIAN = 1;
    final public static int    EDGEUNIFORM = 2;
    final public static int    HOLEGAUSSIAN = 3;
    
    public ArrayList<BeamSizeFitParameter> 
                                 getInputParameters();
    public void                  setInputParameters(ArrayList<BeamSizeFitParameter> input);
    public void                  initialize();
    public int                   fit(double[] position, double[] current);
    public double                calculate(double position);
    public double                calculateTest(double position, double parameters);
    public double                calulateDerivative(double position, double parameters);
    public ArrayList<BeamSizeFitParameter> 
                                 getOutputParameters();
    
    public double                getRMS();
    public String                getRMSUnit();
    
    public int                   getFitType();
    public String                getFitTypeDescription();
    public String                toString(); 
}
