/*
 * Builds survey-derived arrays once and turns them into per-magnet series for one SurveyPlots
 * instance. The constructor chains SurveyData, read from the parameters' data window, into
 * ObservedOrbit, IdealOrbit and MiscCalculations, each built from the objects made before it. Each
 * display method reads those results, indexed by 24 periods, 4 magnets and two ends (0 upstream, 1
 * downstream, per the plot titles), copies, offsets or averages them, and hands the arrays to one
 * plot call. A value of -999 or below marks a missing reading, and a zero tape length marks an
 * unmeasured side.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove;

import gov.velvetro.controls.applications.Booster.MagnetMove.surveycalculations.IdealOrbit;
import gov.velvetro.controls.applications.Booster.MagnetMove.surveycalculations.MiscCalculations;
import gov.velvetro.controls.applications.Booster.MagnetMove.surveycalculations.ObservedOrbit;
import gov.velvetro.controls.applications.Booster.MagnetMove.surveycalculations.SurveyData;

public class SurveyCalculations {

	/**
	 * All five fields are set only in the constructor; every display method reads them and none
	 * changes them.
	 */
	private SurveyData surveyData;
	private ObservedOrbit observedOrbit;
	private IdealOrbit idealOrbit;
	private MiscCalculations miscCalcs;
	private SurveyPlots plot;

	////////////////////////////////////////////////////////////////////////////
	//constructor SurveyCalculations
	////////////////////////////////////////////////////////////////////////////

	public SurveyCalculations(final MagnetSurveyParameters msp) {
		
		// The order of these steps matters: each later constructor takes the objects built above
		// it, so moving a line up would pass a null field.
		this.surveyData = new SurveyData(msp.surveyDataWin);
		this.observedOrbit = new ObservedOrbit(this.surveyData);
		this.idealOrbit = new IdealOrbit(this.observedOrbit, msp);
		this.miscCalcs = new MiscCalculations(this.surveyData, this.observedOrbit, this.idealOrbit);
		this.plot = new SurveyPlots();

	}

	////////////////////////////////////////////////////////////////////////////
	//displayVerticalDisplacement
	////////////////////////////////////////////////////////////////////////////
	
	public void displayVerticalDisplacement() {

		String plotName = "Vertical Displacement in mm (A+B)/2(upstream), (C+D)/2(dwnstream)";
		// The first index of magnet_data_disp picks the plane: 1 is read by the vertical methods,
		// 0 by the horizontal ones.
		double[][][] v2 = new double[24][4][2];
		for (int p = 0; p < 24; p++) {
			for (int m = 0; m < 4; m++) {
				for (int s = 0; s < 2; s++) {
					// Values are copied unchanged, so missing-data markers reach the plot as they
					// are.
					v2[p][m][s] = this.miscCalcs.magnet_data_disp[1][p][m][s];
				}
			}
		}

		this.plot.surveyPlotVertDisp(plotName, v2);
		
	}

	////////////////////////////////////////////////////////////////////////////
	//displayVerticalRoll
	////////////////////////////////////////////////////////////////////////////
	
	public void displayVerticalRoll() {

		String plotName = "Vertical Roll in mrad (A-B)/Magnet Width(upstream), (D-C)/Magnet Width(dwnstream)";
		double[][][] v2 = new double[24][4][2];
		for (int p = 0; p < 24; p++) {
			for (int m = 0; m < 4; m++) {
				for (int s = 0; s < 2; s++) {
					// Same layout as the vertical displacement copy, taken from the roll array
					// instead.
					v2[p][m][s] = this.miscCalcs.magnet_data_roll[1][p][m][s];
				}
			}
		}
		this.plot.surveyPlotVertRoll(plotName, v2);
		
	}

	/////////////////////////////////////////////////////////////////////////
	//displayVerticalSummary
	/////////////////////////////////////////////////////////////////////////

	public void displayVerticalSummary() {

		String plotName = "Vertical Summaries of Displacement,Roll,Twist, and Pitch";
		String[] names = { "Vert avg disp (A+B+C+D)/4 of magnets",
			"Vert avg roll ((A-B)+(D-C))/2*Magnet Width of magnets",
			"Vert twist ((D-C)-(A-B))/2*Magnet Width of magnets",
			"Vert pitch ((D-A)+(C-B))/2*Magnet Width of magnets" };
		double[][] disp_data = new double[24][4];
		double[][] roll_data = new double[24][4];
		double[][] twist_data = new double[24][4];
		double[][] pitch_data = new double[24][4];
		for (int p = 0; p < 24; p++) {
			for (int m = 0; m < 4; m++) {
				// pitch_count and pitch_sum collect the two end roll values that become roll_data;
				// disp_count and disp_sum do the same for displacement.
				int pitch_count = 0;
				int disp_count = 0;
				double pitch_sum = 0f;
				double disp_sum = 0f;
				double twist_sum = 0f;
				double roll_sum = 0f;
				for (int s = 0; s < 2; s++) {
					double v2 = this.miscCalcs.magnet_data_disp[1][p][m][s];
					// Only ends above -999 count; with ends 1.2 and -999 the average is 1.2/1 =
					// 1.2.
					if (v2 > -999f) {
						disp_count++;
						disp_sum += v2;
					}
					
					double v3 = this.miscCalcs.magnet_data_roll[1][p][m][s];
					
					if (v3 > -999f) {
						pitch_count++;
						pitch_sum += v3;
					}
					
				}
				// When both ends are missing the count is 0 and the double division 0.0/0 yields
				// NaN for that magnet.
				disp_data[p][m] = disp_sum / disp_count;
				roll_data[p][m] = pitch_sum / pitch_count;
				// Twist and pitch are single values per magnet, read from end index 0 with no
				// averaging.
				double v2 = this.miscCalcs.magnet_data_twist[1][p][m][0];
				twist_data[p][m] = v2;
				double v3 = this.miscCalcs.magnet_data_angle[1][p][m][0];
				pitch_data[p][m] = v3;
			}
		}
		this.plot.surveyPlotVertSummary(plotName, names, disp_data, roll_data, twist_data, pitch_data);
		
	}

	/////////////////////////////////////////////////////////////////////////
	//displayHorizontalRDisp
	/////////////////////////////////////////////////////////////////////////

	public void displayHorizontalRDisp() {

		String plotName = "Horizontal Radial Displacement in mm (observed-ideal): upstream, dwnstream";
		double[][][] v2 = new double[24][4][2];
		for (int p = 0; p < 24; p++) {
			for (int m = 0; m < 4; m++) {
				for (int s = 0; s < 2; s++) {
					// Maps magnet and end onto one of 8 survey points per period, e.g. magnet 2
					// downstream gives i = 5.
					int i = m * 2 + s;
					double v3 = this.miscCalcs.magnet_data_disp[0][p][m][s];
					// The offset is added only to present readings, so a missing marker is not
					// shifted into a plausible number.
					if (v3 > -999f) {
						double r1 = MagnetSurveyParameters.radial_offset[p][i];
						// radial_offset is scaled by 1000 before adding, matching the mm units in
						// the plot title.
						v3 += r1 * 1000f;
					}
					
					v2[p][m][s] = v3;
				}
			}
		}
		
		this.plot.surveyPlotHorzRDisp(plotName, v2);
		
	}

	/////////////////////////////////////////////////////////////////////////
	//displayHorizontalSDisp
	/////////////////////////////////////////////////////////////////////////

	public void displayHorizontalSDisp() {

		String plotName = "Horizontal Longitudinal Displacement in mm (observed-ideal): upstream, dwnstream";
		double[][][] v2 = new double[24][4][2];
		for (int p = 0; p < 24; p++) {
			for (int m = 0; m < 4; m++) {
				for (int s = 0; s < 2; s++) {
					int i = m * 2 + s;
					// observed_x is only tested for presence; the plotted value is the ideal
					// orbit's projection_s times 1000, and a missing point keeps the observed
					// marker.
					double v3 = this.observedOrbit.observed_x[p][i];
					if (v3 > -999f) {
						v3 = this.idealOrbit.projection_s[p][i] * 1000f;
					}
					v2[p][m][s] = v3;
				}
			}
		}
		
		this.plot.surveyPlotHorzSDisp(plotName, v2);
		
	}

	/////////////////////////////////////////////////////////////////////////
	//displayHorizontalSummary
	/////////////////////////////////////////////////////////////////////////

	public void displayHorizontalSummary() {

		String plotName = "Horizontal Summaries of Displacement and Yaw";
		String[] names = { "Horz avg radial disp (observed-ideal) of magnets",
			"Horz avg longitudinal disp (observed-ideal) of magnets",
			"Horz Yaw (observed-ideal) of magnets: + is in bend direction", "No Data" };
		double[][] disp_data = new double[24][4];
		double[][] longitudinal_data = new double[24][4];
		double[][] yaw_data = new double[24][4];
		for (int p = 0; p < 24; p++) {
			for (int m = 0; m < 4; m++) {
				int l_count = 0;
				int r_count = 0;
				double l_sum = 0f;
				double r_sum = 0f;
				double y_sum = 0f;
				double f_sum = 0f;
				for (int s = 0; s < 2; s++) {
					int i = m * 2 + s;
					double v2 = this.miscCalcs.magnet_data_disp[0][p][m][s];
					if (v2 > -999f) {
						r_count++;
						// Uses the same offset as displayHorizontalRDisp so the averages agree
						// with the per-end plot.
						v2 += MagnetSurveyParameters.radial_offset[p][i] * 1000f;
						r_sum += v2;
					}
					double v3 = this.observedOrbit.observed_x[p][i];
					if (v3 > -999f) {
						l_count++;
						// projection_s is summed only where observed_x holds a reading, following
						// the per-end longitudinal plot.
						l_sum += this.idealOrbit.projection_s[p][i] * 1000f;
					}
				}
				// Either average becomes NaN when neither end of a magnet has a reading.
				disp_data[p][m] = r_sum / r_count;
				longitudinal_data[p][m] = l_sum / l_count;
				// Yaw comes from the horizontal plane of magnet_data_angle, end index 0 only.
				double v4 = this.miscCalcs.magnet_data_angle[0][p][m][0];
				yaw_data[p][m] = v4;
			}
		}
		this.plot.surveyPlotHorzSummary(plotName, names, disp_data, longitudinal_data, yaw_data);
	}

	/////////////////////////////////////////////////////////////////////////
	//displayStraightSectSummary
	/////////////////////////////////////////////////////////////////////////

	public void displayStraightSectSummary() {

		String plotName = "Straight Sections Summary of measurments";
		String[] names = { "Horz D-F magnet gap", "Horz Long Straight", "Horz Short Straight" };
		// Each series spans all 24 by 4 cells but holds readings only in its own columns, so the
		// three plot on a shared grid.
		double[][] seg1_data = new double[24][4];
		double[][] seg2_data = new double[24][4];
		double[][] seg3_data = new double[24][4];
		for (int p = 0; p < 24; p++) {
			for (int m = 0; m < 4; m++) {
				// Column m of segment_measurements: 0 is the long straight, 2 the short straight,
				// and 1 and 3 the D-F gaps. Every other cell in each series is 0.
				if (m == 0) {
					seg1_data[p][m] = this.miscCalcs.segment_measurements[p][m];
				} else {
					seg1_data[p][m] = 0f;
				}
				if (m == 2) {
					seg2_data[p][m] = this.miscCalcs.segment_measurements[p][m];
				} else {
					seg2_data[p][m] = 0f;
				}
				if (m == 1 || m == 3) {
					seg3_data[p][m] = this.miscCalcs.segment_measurements[p][m];
				} else {
					seg3_data[p][m] = 0f;
				}
			}
		}
		// Passed as D-F gaps, long straight, then short straight, the order of names.
		this.plot.surveyPlotStraightSectSummary(plotName, names, seg3_data, seg1_data, seg2_data);
		
	}

	/////////////////////////////////////////////////////////////////////////
	//displayMagnetMeasure
	/////////////////////////////////////////////////////////////////////////

	public void displayMagnetMeasure() {

		String plotName = "Magnet Measurement Details";
		String[] names = { "Horz   Width(AB) meters", "Horz   Width(CD) meters",
			"Horz   Length(AD) meters", "Horz   Length(BC) meters",
			"Horz   Diagonal(AC) meters", "Horz   Diagonal(BD) meters" };
		
		// The six miscCalcs arrays are passed themselves, with no copy made here, in the same
		// order as names.
		this.plot.surveyPlotMagnetMeasure(plotName, names, this.miscCalcs.magnet_measure_AB, this.miscCalcs.magnet_measure_CD,
				this.miscCalcs.magnet_measure_AD, this.miscCalcs.magnet_measure_BC,
				this.miscCalcs.magnet_measure_AC, this.miscCalcs.magnet_measure_BD);

	}

	///////////////////////////////////////////////////////////////////////////
	//	displayMagnetMeasureSummary
	///////////////////////////////////////////////////////////////////////////
	
	public void displayMagnetMeasureSummary() {

		String plotName = "Magnet Measurement Summary";
		String[] names = { "Horz   Width avg = (AB+CD)/2 meters", "Horz   Width diff = (AB-CD) mm",
			"Horz   Length avg = (AD+BC)/2 meters", "Horz   Length diff = (AD-BC) mm",
			"Horz   Diagonal avg = (AC+BD)/2 meters", "Horz   Diagonal diff = (AC-BD) mm" };
		
		// aw and wd receive the width average and difference, la and ld the length pair, aa and ad
		// the diagonal pair.
		double[][] aw = new double[24][4];
		double[][] wd = new double[24][4];
		double[][] ld = new double[24][4];
		double[][] la = new double[24][4];
		double[][] ad = new double[24][4];
		double[][] aa = new double[24][4];
		
		for (int p = 0; p < 24; p++) {
			for (int m = 0; m < 4; m++) {
				double v2 = this.miscCalcs.magnet_measure_AB[p][m];
				double v3 = this.miscCalcs.magnet_measure_CD[p][m];
				// A zero on either side means that side was not measured, so both the average and
				// the difference get the -999 marker.
				if (v2 == 0f || v3 == 0f) {
					aw[p][m] = -999f;
					wd[p][m] = -999f;
				} else {
					// Averages stay in meters while differences are scaled by 1000 to mm; AB
					// 0.5012 and CD 0.5008 give 0.5010 m and 0.4 mm.
					aw[p][m] = (v2 + v3) / 2f;
					wd[p][m] = (v2 - v3) * 1000f;
				}
				
				v2 = this.miscCalcs.magnet_measure_AD[p][m];
				v3 = this.miscCalcs.magnet_measure_BC[p][m];
				
				if (v2 == 0f || v3 == 0f) {
					la[p][m] = -999f;
					ld[p][m] = -999f;
				} else {
					la[p][m] = (v2 + v3) / 2f;
					ld[p][m] = (v2 - v3) * 1000f;
				}
				v2 = this.miscCalcs.magnet_measure_AC[p][m];
				v3 = this.miscCalcs.magnet_measure_BD[p][m];
				if (v2 == 0f || v3 == 0f) {
					aa[p][m] = -999f;
					ad[p][m] = -999f;
				} else {
					aa[p][m] = (v2 + v3) / 2f;
					ad[p][m] = (v2 - v3) * 1000f;
				}
				
			}
			
		}
		// Arguments follow the order of names: width, length and diagonal, each as average then
		// difference.
		this.plot.surveyPlotMagnetMeasureSummary(plotName, names, aw, wd, la, ld, aa, ad);
		
	}
}
