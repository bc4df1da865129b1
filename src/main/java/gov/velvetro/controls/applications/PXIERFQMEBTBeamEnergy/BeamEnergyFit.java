/*
 * Contract for a beam-energy fit: it takes input parameters, fits y against x, evaluates the
 * result, and reports output parameters, RMS, beam energy with its error and units, and a fit
 * type.
 */
package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

import java.util.ArrayList;

public interface BeamEnergyFit {

    public static final int LINEAR = 1;

    public ArrayList<BeamEnergyFitParameter> getInputParameters();
    public void setInputParameters(ArrayList<BeamEnergyFitParameter> inputParameters);

    public void initialize();

    /**
     * Takes paired x and y arrays plus a clean flag and returns an int result that implementations
     * define.
     */
    public int fit(double[] x, double[] y, boolean clean);

    public double calculate(double x);

    public double calculateTest(double x, double sigma);

    public ArrayList<BeamEnergyFitParameter> getOutputParameters();

    public double getRMS();
    public String getRMSUnit();

    public double getBeamEnergy();
    public String getBeamEnergyUnit();

    public double getBeamEnergyError();

    public int getFitType();
    public String getFitTypeDescription();

    public String toString();

}   // end interface BeamEnergyFit
