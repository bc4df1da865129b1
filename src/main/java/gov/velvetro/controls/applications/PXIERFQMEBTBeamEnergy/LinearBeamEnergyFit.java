/*
 * Fits a straight line, phase = slope·x + offset, to measured phases by least squares, optionally
 * unwrapping jumps across ±180 first, and turns the fitted slope into a beam energy with an error
 * estimate. Callers set starting values and freeze flags through setInputParameters, run fit, then
 * read results from getOutputParameters and the getters. fit recounts the free parameters and
 * resets every result to -1 before each attempt, so a failed fit reports -1.
 */
package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Random;

class LinearBeamEnergyFit implements BeamEnergyFit {
     String labelPhaseOffset = "Phase Offset";
     String unitPhaseOffset = "";
     double phaseOffset = 0.;
     boolean fitablePhaseOffset = true;
     boolean freezePhaseOffset = false;
     String labelPhaseSlope = "Phase Slope";
     String unitPhaseSlope = "";
     double phaseSlope = 1.;
     boolean fitablePhaseSlope = true;
     boolean freezePhaseSlope = false;
     double rms = -1.;
     String unitRMS = "";
     double beamEnergy = -1.;
     String unitBeamEnergy = "Mev";
     double phaseSlopeError = -1.;
     double beamEnergyError = -1.;
     /**
      * Count of parameters not frozen, 0 to 2, set by initialize; fit refuses to run at 0 and
      * subtracts it from the data count in the RMS denominator.
      */
     int nParam;
    Random random = new Random();
    /**
     * Running phase correction in degrees added to samples during unwrapping; initialize clears it
     * so it never carries over between fits.
     */
    double adjust = 0;


    ApplicationMessageWindow messageWindow=ApplicationMessageWindow.getApplicationMessageWindow();

    LinearBeamEnergyFit() {
        initialize();
    }

    /**
     * Returns new parameter objects in fixed order, offset first then slope, built on copies of
     * the label and unit strings.
     */
    public ArrayList<BeamEnergyFitParameter> getInputParameters() {
      ArrayList<BeamEnergyFitParameter>  parameters = new ArrayList();
      parameters.add( new BeamEnergyFitParameter(new String(labelPhaseOffset), new String(unitPhaseOffset) , phaseOffset, fitablePhaseOffset, freezePhaseOffset) );
      parameters.add( new BeamEnergyFitParameter(new String(labelPhaseSlope),  new String(unitPhaseSlope) , phaseSlope, fitablePhaseSlope, freezePhaseSlope) );
      return parameters;
    }

    /**
     * Reads index 0 as the offset and index 1 as the slope, taking only value and freeze flag,
     * then recounts free parameters; the list needs at least two entries.
     */
    public  void setInputParameters(ArrayList<BeamEnergyFitParameter>   parameters ) {
        BeamEnergyFitParameter pParameter;
        pParameter = parameters.get(0);
        phaseOffset  = pParameter.value;
        freezePhaseOffset = pParameter.freeze;
        pParameter = parameters.get(1);
        phaseSlope  = pParameter.value;
        freezePhaseSlope = pParameter.freeze;
        initialize();
    }
    public void initialize() {
        nParam = 0;
        if(!freezePhaseOffset) nParam++;
        if(!freezePhaseSlope) nParam++;
        adjust = 0;
    }


    /**
     * Returns 0 on success and 1 when nothing can be fitted: both parameters frozen, fewer than
     * two points, arrays of different length, or a degenerate sum.
     */
    public int fit(double[] x, double[] y, boolean unwarp) {
        initialize();
        int iret = 1;
        rms = -1.;
        beamEnergy = -1.;
        phaseSlopeError = -1.;
        beamEnergyError = -1.;
        if( nParam <= 0) return iret;
        int ndata = x.length;
        if( ndata < 2 ) return iret;
        if( ndata != y.length) return iret;

        double[] ynew = new double[y.length];
        for(int i = 0; i < y.length; i++) {
          ynew[i] = y[i];
          if(unwarp) {
            if( i > 0 ) {
              // A jump of more than 180 across zero counts as a wrap and shifts that sample and
              // every later one. Example: 170 then -175 differ by 345, so adjust becomes 360 and
              // the second sample becomes 185; -170 then 175 gives -360 and -185.
              boolean sign0 = (y[i-1] > 0.);
              boolean sign1 = (y[i] > 0.);
              if( sign0 && !sign1 ) {
                if(Math.abs(y[i-1]-y[i]) > 180. ) adjust += 360.;
              } else if ( y[i-1] < 0. && y[i] >= 0. ) {
                 if(Math.abs(y[i-1]-y[i]) > 180. ) adjust -= 360.;
              }
            }
            ynew[i] = ynew[i] + adjust;
         }

        }
        System.out.println("LinearBeamEnergyFit adjust " + adjust);
        messageWindow.info("LinearBeamEnergyFit adjust " + adjust,   new Color(255,200,0) );

        double sumx    = 0.;
        double sumxsq  = 0.;
        double sumy    = 0.;
        double sumxy   = 0.;
        for(int i = 0; i < ndata; i++) {
            double xi = x[i];
            double yi = ynew[i];
            sumx    = sumx + xi;
            sumxsq  = sumxsq + xi*xi;
            sumy    = sumy + yi;
            sumxy   = sumxy + xi*yi;
        }

        double an = (double) ndata;
        double det;
        // Only the offset is free here: it becomes mean(y) minus slope times mean(x).
        if( freezePhaseSlope) {
          phaseOffset = (sumy - phaseSlope*sumx )/an;
        } else if ( freezePhaseOffset ) {
          if( sumxsq <= 0. ) return iret;
          phaseSlope  = (sumxy - phaseOffset*sumx )/sumxsq;
        } else {
            // Both free: ordinary least-squares normal equations, with det zero when all x are
            // equal. Example: x = 0,1,2 and y = 1,3,5 give det = 6, offset = 1, slope = 2.
            det = an*sumxsq - sumx*sumx;
            if( det == 0. ) return iret;
            phaseOffset = (sumxsq*sumy - sumx*sumxy)/det;
            phaseSlope = (an*sumxy - sumx*sumy)/det;
        }

        rms = 0.;
        for(int i = 0; i < ndata; i++) {
            // Residuals compare the unwrapped model with the unwrapped data, so wrapped points do
            // not count as 360-degree errors.
            double ymod = calculateAdjusted(x[i]);
            double delta = ynew[i] - ymod;
            rms = rms + delta*delta;
        }
        // Divides by the degrees of freedom, data points minus free parameters.
        rms = Math.sqrt(rms/((double)(ndata-nParam)));

       // delx equals Σ(x − mean x)², the spread of x that sets the slope's standard error.
       double delx = sumxsq - sumx*sumx/an;
       if( delx >= 0. ) {
         phaseSlopeError = rms/Math.sqrt(delx);
       }
       // relativistic kinetic energy derived from the fitted phase slope
       double s = Math.abs(phaseSlope);
       // A slope this close to zero leaves beamEnergy at -1 instead of dividing by it.
       if(  s <  1.e-15 ) {
         beamEnergy = -1.;
       } else {
         // f shrinks as the slope magnitude grows, and sterm is f divided by 299.79; feeding it
         // through 939.3·(1/√(1 − sterm²) − 1) means steeper slopes give lower energies.
         double f = 1./(s*0.0171);
         double sterm = f/299.79;
         beamEnergy = 939.3*( 1./Math.sqrt(1-sterm*sterm) - 1. ) ;
       }
       // Carries the relative slope error over to the energy; it stays -1 whenever no energy was
       // found.
       if( beamEnergy >= 0. ) {
         beamEnergyError = Math.abs(phaseSlopeError/phaseSlope)*beamEnergy;
       }
        return 0;
    }

    /**
     * Model value wrapped into [-180, 180] so it compares with raw measured phases;
     * calculateAdjusted gives the same line unwrapped.
     */
    public double calculate(double x) {
        double y = (phaseSlope*x + phaseOffset);
        while( y  >  180.) { y -= 360.; }
        while( y  < -180.) { y += 360.; }
        return y;
    }

    public double calculateAdjusted(double x) {
        return (phaseSlope*x + phaseOffset);
    }

    /**
     * Model plus Gaussian noise whose standard deviation is the given rms, wrapped like calculate,
     * for synthetic test data.
     */
    public double calculateTest(double x, double rms) {
        double y = (phaseSlope*x + phaseOffset + rms*random.nextGaussian());
        while( y  >  180.) { y -= 360.; }
        while( y  < -180.) { y += 360.; }
        return y;
    }

    /**
     * Same two entries as getInputParameters, now holding the fitted values, plus a slope-error
     * entry marked neither fitable nor frozen.
     */
    public ArrayList<BeamEnergyFitParameter> getOutputParameters() {
      ArrayList<BeamEnergyFitParameter> parameters = new ArrayList();
      parameters.add( new BeamEnergyFitParameter(new String(labelPhaseOffset), new String(unitPhaseOffset) , phaseOffset, fitablePhaseOffset, freezePhaseOffset) );
      parameters.add( new BeamEnergyFitParameter(new String(labelPhaseSlope),  new String(unitPhaseSlope ) , phaseSlope   , fitablePhaseSlope, freezePhaseSlope) );
      parameters.add( new BeamEnergyFitParameter(new String("Phase Slope Error"),  new String(unitPhaseSlope) , phaseSlopeError  , false, false) );
      return parameters;
    }

    public double getRMS() {
        return rms;
    }

    public String getRMSUnit() {
        return new String(unitRMS);
    }

    public double getBeamEnergy() {
        return beamEnergy;
    }

    public String getBeamEnergyUnit() {
        return unitBeamEnergy;
    }

    public double getPhaseSlopeError() {
        return phaseSlopeError;
    }

    public double getBeamEnergyError() {
        return beamEnergyError;
    }

    public int getFitType() {
        return 1;
    }

    public String getFitTypeDescription() {
        return new String("Linear");
    }

    public String toString() {
        return getFitTypeDescription();
    }
    /**
     * Fits a fixed descending x series with unwrapping on and prints each output parameter and the
     * RMS to standard output.
     */
    public static void main (String[] arg) {
      new ApplicationMessageWindow(3,80); // fit() reports to the message window, as in PXIERFQMEBTBeamEnergy
      BeamEnergyFit fit = new LinearBeamEnergyFit();
      double[] xx =
          {
            0.0,
           -0.495981125,
           -0.99196225,
           -1.487943374,
           -1.983924499,
           -2.480540683,
           -2.975886749,
           -3.469962697,
           -3.964673703,
           -4.458749651,
           -4.953460658,
           -5.448806723,
           -5.944787848,
           -6.441404032,
           -6.937385157,
           -7.433366282,
           -7.929347407,
           -8.424058413,
           -8.918134361,
           -9.411575249,
           -9.906921315,
           -10.40226738,
           -10.89824851,
           -11.39422963,
           -11.89084581,
           -12.38682694,
           -12.88280806,
           -13.37751907,
           -13.87159502,
           -14.36630603,
           -14.86038197,
           -15.35509298,
           -15.85170916,
           -16.34769029,
           -16.84367141,
           -17.33965254,
           -17.83626872,
           -18.33161479,
           -18.82569074,
           -19.31913162,
           -19.81384263,
           -20.30855364,
           -20.80453476,
           -21.30051589,
           -21.79649701,
           -22.2931132,
           -22.78972938,
           -23.28444039,
           -23.77915139,
           -24.27322734,
           -24.76730329
        };
      double[] yy =
          {
           124.1462708,
           123.0013657,
           122.9115448,
           122.2626495,
           121.385582,
           120.8628922,
           120.1449356,
           119.513031,
           119.3778839,
           117.6075974,
           117.6944809,
           116.9559097,
           115.399704,
           115.4503555,
           114.8534241,
           113.7516632,
           112.8398819,
           112.085434,
           111.4702377,
           110.5545349,
           109.634079,
           109.5227051,
           108.4421082,
           108.0670471,
           108.006546,
           106.024971,
           105.7806931,
           105.636116,
           104.1352081,
           103.0715637,
           103.548996,
           102.4367905,
           101.6438904,
           100.7172546,
           100.2242432,
           99.78331757,
           99.34189606,
           97.76576996,
           97.62104034,
           97.36465454,
           95.64870453,
           95.19818878,
           94.45095062,
           94.43279266,
           93.05708313,
           92.31798553,
           91.67499542,
           90.98830414,
           90.4169693,
           89.27068329,
           89.11813354
          };

        fit.fit(xx,yy,true);


        ArrayList<BeamEnergyFitParameter>   pars =null;
        pars = fit.getOutputParameters();
        System.out.println("Output Params");
        for( int ipar = 0; ipar < pars.size(); ipar++) {
          BeamEnergyFitParameter par = pars.get(ipar);
          System.out.println(par.label + " " + par.unit +  " " + par.value);
        }
        System.out.println("RMS " + fit.getRMS() + " " + fit.getRMSUnit() );

    }

}
