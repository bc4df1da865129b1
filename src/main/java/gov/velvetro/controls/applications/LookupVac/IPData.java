/*
 * Receives data logger readings through plotData, turns them into time and value arrays and fits a
 * first-order polynomial; getFitCoeff then returns the linear coefficient. A failed retrieval
 * returns early and leaves the coefficients at their initial zeros.
 */
package gov.velvetro.controls.applications.LookupVac;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.PlotCallback;

import java.util.Date;

class IPData implements PlotCallback {    

	   float[] sig={0F}, fit_coeffs={0F, 0F}, yy;
	   float chi2;
	   int sts, order=1;
	   float[] xt;

	   // Fits a polynomial to the retrieved values when the retrieval succeeded
  @Override
  public void plotData( Object tag, java.util.Date stamp, CollectionContext context, int daq_status, int num_readings, long times[], short status[], double values[] )  {
	   if(daq_status !=0){
		   return;
	   }
	   System.out.println(new Date(times[0]/1000) + " " + new Date(times[num_readings-1]/1000));
	   xt  = new float[num_readings];
	   yy  = new float[num_readings];
	   for (int j = 0; j < num_readings; j++){
	   	// Times are offsets from the first reading, divided by 1,000,000 in long arithmetic, so
	   	// they are truncated: an offset of 2,500,000 gives 2.
	   	xt[j]   =   ((times[j]-times[0])/1000000);
	   	yy[j]   =  ((float)values[j]);
	   }
	   sts = Fit_poly.fit_poly(xt, yy, num_readings, sig, false, order, fit_coeffs, chi2);
  }

	   public   float getFitCoeff() {
                // With order 1, index 1 is the slope of the fitted line.
                return fit_coeffs[1];  // get linear fit
	   }
}
