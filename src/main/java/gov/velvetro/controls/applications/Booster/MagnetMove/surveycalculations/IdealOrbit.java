/*
 * Fits an ideal ring of 24 segments, each with 8 positions, to the observed survey positions, and
 * keeps the fitted positions, headings and residuals in public arrays. Constructing an IdealOrbit
 * runs the minimization straight away. The inner FitOrbit supplies eval_function, which copies a
 * trial parameter set into the static fit_parameters, rebuilds the ring with ideal_orbit() and
 * scores the offsets of each observed point. The arrays end up holding whatever the last
 * evaluation wrote, and MiscCalculations reads them.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.surveycalculations;

import gov.velvetro.controls.applications.Booster.MagnetMove.MagnetSurveyParameters;
import gov.velvetro.controls.applications.Booster.waller.utilities.MathVector;
import gov.velvetro.controls.applications.Booster.waller.utilities.Minimization;

public class IdealOrbit {
  /**
   * The fitting state is static, so every IdealOrbit shares it, and a new instance replaces the
   * parameter count, parameter array and minimizer of any earlier one.
   */
  static private Minimization minFit;
  static private int number_parameters;
  static private double[] fit_parameters;
  private ObservedOrbit orbit;
	public double[][] ideal_x = new double[24][8];
	public double[][] ideal_y = new double[24][8];
	public double[][] ideal_z = new double[24][8];
	public double[][] ideal_angle = new double[24][8];
	public double[][] projection_r = new double[24][8];
  public double[][] projection_s = new double[24][8];

	// Constructor: Ideal Orbit
	public IdealOrbit(ObservedOrbit orbit_in, MagnetSurveyParameters params){
	  this.orbit = orbit_in;
    // params.fit_parameters must hold at least six values, because ideal_orbit reads indices 0 to
    // 5.
    number_parameters = params.fit_parameters.length;
    fit_parameters = new double[number_parameters];
    minFit = new FitOrbit(number_parameters,params.fit_parameters,
      params.tolerance);
    // If minimization fails, only a message is printed, and the arrays keep what the last
    // evaluation wrote.
    try{
  		minFit.minimize();
    }catch (Minimization.MinimizationException e){
      System.out.println("Results may be unreliable because of exception.!");
    }
	}
	
	/**
	 * Walks the ring from the first observed position. Each step moves segment_distances[m] along
	 * heading theta, stores the point, then turns theta by ideal_distances[m]. Segment 0 starts at
	 * position 1, and position [0][0] is set last to close the ring.
	 */
	void ideal_orbit() {
	  int start_segment = 0;
	  int start_magnet = 0;
	  int magnet;
	  int segment;
    double[] ideal_distances = new double[8];
    double[] segment_distances = {5.97836, 2.91451, 0.47196, 2.91451,
      1.17661, 2.91451, 0.47196, 2.91451};
    double cycle_equation = 0.850843841336117;
    // The eight turns of a segment add up to 4*(1+cycle_equation)*radians_per_segment, so 24
    // segments turn 2*pi in all. For example, radians_per_segment is about 0.03536, so each
    // segment turns about 0.2618.
    double radians_per_segment =
      (Math.PI * 2.0)/(96.0 * (1.0 + cycle_equation));
    double duofodo_spacing = radians_per_segment;
    double fodo_spacing = radians_per_segment * cycle_equation;
    ideal_distances[0] = fodo_spacing;
    ideal_distances[1] = fodo_spacing;
    ideal_distances[2] = duofodo_spacing;
    ideal_distances[3] = duofodo_spacing;
    ideal_distances[4] = duofodo_spacing;
    ideal_distances[5] = duofodo_spacing;
    ideal_distances[6] = fodo_spacing;
    ideal_distances[7] = fodo_spacing;
    // segment_distances is a new local array on every call, so these offsets don't build up across
    // evaluations. Parameter 4 lengthens both positions 2 and 6.
    segment_distances[0] += fit_parameters[3];
    segment_distances[2] += fit_parameters[4];
    segment_distances[4] += fit_parameters[5];
    segment_distances[6] += fit_parameters[4];
    double magnet_x =
      orbit.observed_x[start_segment][start_magnet+1] -
      orbit.observed_x[start_segment][start_magnet];
    double magnet_y =
      orbit.observed_y[start_segment][start_magnet+1] -
      orbit.observed_y[start_segment][start_magnet];
    // atan2 yields -pi to pi, so the sign of magnet_x is kept.
    double theta = Math.atan2(magnet_y, magnet_x) + fit_parameters[2];
    // These locals shadow the fields of the same name, which is why the stores below use this.
    double ideal_x =
      orbit.observed_x[start_segment][start_magnet] + fit_parameters[0];
    double ideal_y =
      orbit.observed_y[start_segment][start_magnet] + fit_parameters[1];
    magnet = start_magnet+1;
    for (segment = start_segment; segment < 24; segment++) {
      while (magnet < 8) {
        ideal_angle[segment][magnet] = theta;
        ideal_x += segment_distances[magnet] * Math.cos(theta);
        ideal_y += segment_distances[magnet] * Math.sin(theta);
        this.ideal_x[segment][magnet] = ideal_x;
        this.ideal_y[segment][magnet] = ideal_y;
        theta += ideal_distances[magnet];
        magnet++;
      }
      magnet = 0;
    }
    ideal_angle[start_segment][start_magnet] = theta;
    this.ideal_x[start_segment][start_magnet] =
      ideal_x + segment_distances[start_magnet] * Math.cos(theta);
    this.ideal_y[start_segment][start_magnet] =
      ideal_y + segment_distances[start_magnet] * Math.sin(theta);
	}
	
	class FitOrbit extends Minimization {
	  
	  public FitOrbit(int num_params,double[] fit_params,
      double tolerance) {
      super (num_params,fit_params,tolerance);
	  }
	  
    @Override
    public double eval_function(double[] params) {
	    int segment;
	    int magnet;
      int sensor;
      int parameter_index;
      double[] observed_x = new double[2];
      double[] observed_y = new double[2];
      MathVector distance_vector;
      double theta;
      double fit_value = 0.0;
      for (parameter_index = 0; parameter_index < number_parameters;
        parameter_index++) {
        // Trial values go into the shared static array because ideal_orbit reads them from there.
        fit_parameters[parameter_index] = params[parameter_index];
      }
      ideal_orbit();
      for (segment = 0; segment < 24; segment++) {
        for (magnet = 0; magnet < 4; magnet++) {
          for (sensor = 0; sensor < 2; sensor++) {
      			int i = magnet * 2 + sensor;
            // Only positions whose observed x is above -999.0 are scored; the others keep their
            // previous projections.
            if (orbit.observed_x[segment][i] > -999.0) {
  						observed_x[0] = ideal_x[segment][i];
  						observed_x[1] = orbit.observed_x[segment][i];
  						observed_y[0] = ideal_y[segment][i];
  						observed_y[1] = orbit.observed_y[segment][i];
  						distance_vector = new MathVector(observed_x, observed_y);
  						theta = ideal_angle[segment][i];
  						// Projects the ideal-to-observed offset onto the direction perpendicular
  						// to the heading (projection_r) and onto the heading itself
  						// (projection_s).
  						projection_r[segment][i] = distance_vector.distance *
                Math.cos(distance_vector.angle - (theta - Math.PI/2.0));
  						projection_s[segment][i] = distance_vector.distance *
  							 Math.cos(distance_vector.angle - theta);
              // Each offset is divided by its constant before squaring. For example, r equal to
              // 0.000475 with s of zero adds 0.5.
              fit_value = fit_value +
                (Math.pow((projection_r[segment][i]/0.000475),2)
                + Math.pow((projection_s[segment][i]/0.000525),2))/2.0;
            }
          }
        }
      }
  		return fit_value;
    }
	}
}
