/*
 * Derives per-magnet alignment quantities from survey readings, the observed orbit and a fitted
 * IdealOrbit, all in a single constructor pass. The sections run in order: displacement, pitch,
 * roll, twist, point-pair distances and gaps between neighbouring magnets. Twist reads the roll
 * results, so roll must run first. Inputs at or below -999.0 count as missing; most outputs then
 * hold -999.0, but the distance tables use 0.0. The 8 orbit positions of a segment map to magnet
 * and sensor through magnet*2+sensor.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.surveycalculations;

public class MiscCalculations {
  
  /**
   * Indexed [plane][segment][magnet][sensor]: plane 0 comes from x/y data and plane 1 from z data.
   * Roll and twist fill only plane 1.
   */
  public double[][][][] magnet_data_disp = new double[2][24][4][2];
  public double[][][][] magnet_data_angle = new double[2][24][4][2];
  public double[][][][] magnet_data_roll = new double[2][24][4][2];
  public double[][][][] magnet_data_twist = new double[2][24][4][2];
  /**
   * Distances between pairs of a magnet's four surveyed points, indexed [segment][magnet]. The
   * letters name point indices A=0, B=1, C=2, D=3.
   */
  public double[][] magnet_measure_AB = new double[24][4];
  public double[][] magnet_measure_CD = new double[24][4];
  public double[][] magnet_measure_AD = new double[24][4];
  public double[][] magnet_measure_BC = new double[24][4];
  public double[][] magnet_measure_AC = new double[24][4];
  public double[][] magnet_measure_BD = new double[24][4];
  /**
   * Distance from the previous magnet's second sensor to this magnet's first sensor.
   */
  public double[][] segment_measurements = new double[24][4];
  
	/** Creates a new instance of MiscCalculations */
	public MiscCalculations(SurveyData data, ObservedOrbit orbit,
  		IdealOrbit ideal) {

		int segment_index;
		int magnet_index;
		int magnetremote_index;
		int sensor_index;
		int sensorremote_index;
		int orbit_index;
		double start = -999.0;
		double starter = -999.0;
		// Signs applied to a magnet's four z readings in the roll sum. Entries 2 and 3 are reused
		// as signs for twist.
		double[] multiplier = {1.0,-1.0,-1.0,1.0};
		boolean[] observed = new boolean[4];
		double sumposition;
		int count;
		double distance;

		// Lateral displacement
		for (segment_index = 0; segment_index < 24; segment_index++){
			for (magnet_index = 0; magnet_index < 4; magnet_index++){
				for (sensor_index = 0; sensor_index < 2; sensor_index++){
					orbit_index = magnet_index * 2 + sensor_index;
					// X displacement
					if (orbit.observed_x[segment_index][orbit_index] > (-999.0)){
						// Uses the fitted residual perpendicular to the ideal heading, times 1000.
						// IdealOrbit writes projection_r for every position whose observed x is
						// above -999.0, which is the same test as here.
						magnet_data_disp[0][segment_index][magnet_index][sensor_index]
              = ideal.projection_r[segment_index][orbit_index]*1000.0;
					}else{
						magnet_data_disp[0][segment_index][magnet_index][sensor_index]
              = -999.0;
					}
					// Z displacement
					if (orbit.observed_z[segment_index][orbit_index] > (-999.0)){
						magnet_data_disp[1][segment_index][magnet_index][sensor_index]
              = orbit.observed_z[segment_index][orbit_index]*1000.0;
					}else{
						magnet_data_disp[1][segment_index][magnet_index][sensor_index]
              = -999.0;
					}
				}
			}
		}

		// Pitch Angle
		for (segment_index = 0; segment_index < 24; segment_index++){
			for (magnet_index = 0; magnet_index < 4; magnet_index++){
				sensor_index = magnet_index * 2;
				if (orbit.observed_z[segment_index][sensor_index] > (-999.0)  &&
            orbit.observed_z[segment_index][sensor_index+1] >
            (-999.0)){
					// z difference of the sensor pair divided by 2.91451, times 1000. Only slot 0
					// of the last index is filled.
					distance = orbit.observed_z[segment_index][sensor_index + 1] -
            orbit.observed_z[segment_index][sensor_index];
					magnet_data_angle[1][segment_index][magnet_index][0] =
            (distance/2.91451)*1000.0;
				}else{
					magnet_data_angle[1][segment_index][magnet_index][0] =
            -999.0;
				}
				// Requires x and y for both sensors, though only the second sensor's angle is
				// used.
				if ((orbit.observed_x[segment_index][sensor_index + 1] > (-999.0))  &&
            (orbit.observed_x[segment_index][sensor_index] > (-999.0))  &&
            (orbit.observed_y[segment_index][sensor_index + 1] > (-999.0))  &&
            (orbit.observed_y[segment_index][sensor_index] > (-999.0))){
					distance =
            orbit.observed_angle[segment_index][sensor_index + 1] -
            ideal.ideal_angle[segment_index][sensor_index + 1];
					// Wraps the difference into [-pi, pi]. For example, observed 3.10 and ideal
					// -3.10 give 6.20, which becomes -0.0832 and is stored as -83.2.
					if (distance < (-Math.PI)) distance = distance + 2.0 * Math.PI;
					if (distance > Math.PI) distance = distance - 2.0 * Math.PI;
					magnet_data_angle[0][segment_index][magnet_index][0] =
            distance*1000.0;
				}else{
					magnet_data_angle[0][segment_index][magnet_index][0] =
            -999.0;
				}
			}
		}

		// Roll Angle
		for (segment_index = 0; segment_index < 24; segment_index++){
			for (magnet_index = 0; magnet_index < 4; magnet_index++){
				for (sensor_index = 0; sensor_index < 2; sensor_index++){
					// Sensor 0 uses points 0 and 1 and sensor 1 uses points 2 and 3, so the
					// multiplier signs give z0 - z1 or z3 - z2. This is divided by 0.38147 and
					// multiplied by 1000, and both readings must be present.
					count = 0;
					sumposition = 0.0;
					for (sensorremote_index = 0; sensorremote_index < 2;
            sensorremote_index++){
						magnetremote_index = sensor_index * 2 + sensorremote_index;
						if (data.magnet_position_z[segment_index][magnet_index][
              magnetremote_index] > -999.0){
							sumposition = sumposition + data.magnet_position_z[
                segment_index][magnet_index][magnetremote_index] *
                multiplier[magnetremote_index];
								count++;
						}
					}
					if (count == 2){
						magnet_data_roll[1][segment_index][magnet_index][sensor_index]
              = (sumposition/0.38147)*1000.0;
					}else{
						magnet_data_roll[1][segment_index][magnet_index][sensor_index]
              = -999.0;
					}
				}
			}
		}

		// Twist
		for (segment_index = 0; segment_index < 24; segment_index++){
			for (magnet_index = 0; magnet_index < 4; magnet_index++){
				// Twist is the roll of sensor 1 minus the roll of sensor 0, with signs from
				// multiplier[2] and [3]. For example, rolls 2.0 and 5.0 give 3.0. If either roll
				// is missing, twist is -999.0.
				count = 0;
				sumposition = 0.0;
				for (sensorremote_index = 0; sensorremote_index < 2;
          sensorremote_index++){
					if (magnet_data_roll[1][segment_index][magnet_index][
              sensorremote_index] > -999.0){
						sumposition = sumposition + magnet_data_roll[1][
              segment_index][magnet_index][sensorremote_index] *
              multiplier[sensorremote_index+2];
							count++;
					}
				}
				if (count == 2){
					magnet_data_twist[1][segment_index][magnet_index][0] =
            sumposition;
				}else{
					magnet_data_twist[1][segment_index][magnet_index][0] =
            -999.0;
				}
			}
		}

		// Magnet measurements
		for (segment_index = 0; segment_index < 24; segment_index++){
			for (magnet_index = 0; magnet_index < 4; magnet_index++){
				for (sensorremote_index = 0; sensorremote_index < 4;
          sensorremote_index++){
					// A point counts as observed only if both its x and y are above -999.0; z is
					// not checked here.
					if (data.magnet_position_x[segment_index][magnet_index][
            sensorremote_index] > -999.0 && data.magnet_position_y[
            segment_index][magnet_index][sensorremote_index] > -999.0){
						observed[sensorremote_index] = true;
					}else{
						observed[sensorremote_index] = false;
					}
				}
				if (observed[0] && observed[1]){
					// Plain 2D distance in x and y. A missing end gives 0.0 rather than -999.0.
					magnet_measure_AB[segment_index][magnet_index] = Math.sqrt(
            Math.pow((data.magnet_position_x[segment_index][magnet_index][0] -
            data.magnet_position_x[segment_index][magnet_index][1]),2) +
            Math.pow((data.magnet_position_y[segment_index][magnet_index][0] -
            data.magnet_position_y[segment_index][magnet_index][1]),2));
				}else{
					magnet_measure_AB[segment_index][magnet_index] = 0.0;
				}
				if (observed[2] && observed[3]){
					magnet_measure_CD[segment_index][magnet_index] = Math.sqrt(
            Math.pow((data.magnet_position_x[segment_index][magnet_index][3] -
            data.magnet_position_x[segment_index][magnet_index][2]),2) +
            Math.pow((data.magnet_position_y[segment_index][magnet_index][3] -
            data.magnet_position_y[segment_index][magnet_index][2]),2));
				}else{
					magnet_measure_CD[segment_index][magnet_index] = 0.0;
				}
				if (observed[0] && observed[3]){
					magnet_measure_AD[segment_index][magnet_index] = Math.sqrt(
            Math.pow((data.magnet_position_x[segment_index][magnet_index][3] -
            data.magnet_position_x[segment_index][magnet_index][0]),2) +
            Math.pow((data.magnet_position_y[segment_index][magnet_index][3] -
            data.magnet_position_y[segment_index][magnet_index][0]),2));
				}else{
					magnet_measure_AD[segment_index][magnet_index] = 0.0;
				}
				if (observed[1] && observed[2]){
					magnet_measure_BC[segment_index][magnet_index] = Math.sqrt(
            Math.pow((data.magnet_position_x[segment_index][magnet_index][2] -
            data.magnet_position_x[segment_index][magnet_index][1]),2) +
            Math.pow((data.magnet_position_y[segment_index][magnet_index][2] -
            data.magnet_position_y[segment_index][magnet_index][1]),2));
				}else{
					magnet_measure_BC[segment_index][magnet_index] = 0.0;
				}
				if (observed[0] && observed[2]){
					magnet_measure_AC[segment_index][magnet_index] = Math.sqrt(
            Math.pow((data.magnet_position_x[segment_index][magnet_index][2] -
            data.magnet_position_x[segment_index][magnet_index][0]),2) +
            Math.pow((data.magnet_position_y[segment_index][magnet_index][2] -
            data.magnet_position_y[segment_index][magnet_index][0]),2));
				}else{
					magnet_measure_AC[segment_index][magnet_index] = 0.0;
				}
				if (observed[1] && observed[3]){
					magnet_measure_BD[segment_index][magnet_index] = Math.sqrt(
            Math.pow((data.magnet_position_x[segment_index][magnet_index][3] -
            data.magnet_position_x[segment_index][magnet_index][1]),2) +
            Math.pow((data.magnet_position_y[segment_index][magnet_index][3] -
            data.magnet_position_y[segment_index][magnet_index][1]),2));
				}else{
					magnet_measure_BD[segment_index][magnet_index] = 0.0;
				}
			}
		}

		// Measurements around lattice
		if ((orbit.observed_x[23][7] > (-999.0)) &&
        (orbit.observed_y[23][7] > (-999.0))){
			start = orbit.observed_x[23][7];
			starter = orbit.observed_y[23][7];
		}else{
			starter = -999.0;
			start = -999.0;
		}
		for (segment_index = 0; segment_index < 24; segment_index++){
			for (magnet_index = 0; magnet_index < 4; magnet_index++){
				sensor_index = magnet_index * 2;
				if (orbit.observed_x[segment_index][sensor_index] > -999.0 &&
            orbit.observed_y[segment_index][sensor_index] > -999.0){
					// If this magnet's first sensor is present but the previous point is missing,
					// the entry is not written and keeps its initial 0.0.
					if ((start > (-999.0))  &&
              (starter > (-999.0))){
						segment_measurements[segment_index][magnet_index] =
              Math.sqrt(Math.pow((orbit.observed_x[segment_index][sensor_index]
              - start),2.0) + Math.pow((orbit.observed_y[segment_index][
              sensor_index] - starter),2.0));
					}
				}else{
					segment_measurements[segment_index][magnet_index] = 0.0;
				}
				// This magnet's second sensor becomes the start point for the next magnet, or is
				// marked missing. start and starter are always set together.
				if (orbit.observed_x[segment_index][sensor_index + 1] >
            -999.0 &&
            orbit.observed_y[segment_index][sensor_index + 1] > -999.0){
					start = orbit.observed_x[segment_index][sensor_index+1];
					starter = orbit.observed_y[segment_index][sensor_index+1];
				}else{
					starter = -999.0;
					start = -999.0;
				}
			}
		}

	}
}
