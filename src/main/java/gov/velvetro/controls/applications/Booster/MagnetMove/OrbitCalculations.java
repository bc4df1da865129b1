package gov.velvetro.controls.applications.Booster.MagnetMove;

import gov.velvetro.controls.applications.Booster.MagnetMove.movecalculations.BPMData;
import gov.velvetro.controls.applications.Booster.MagnetMove.movecalculations.BoosterOrbit;
import gov.velvetro.controls.applications.Booster.MagnetMove.movecalculations.MagnetData;
import gov.velvetro.controls.applications.Booster.MagnetMove.movecalculations.Period;
import gov.velvetro.controls.applications.Booster.MagnetMove.movecalculations.Twiss;
import gov.velvetro.controls.applications.Booster.waller.utilities.PrintfFormat;

import java.awt.geom.Point2D;
import java.util.Vector;

///////////////////////////////////////////////////////////////////////////////
//                          class OrbitCalculations
// performs some of the calculations which rest on the orbit class
///////////////////////////////////////////////////////////////////////////////

public class OrbitCalculations {

	private int plane;
	private double tune;
	private Twiss lattice;
	private BoosterOrbit orbit;
	private MagnetData magnetData;
	private BPMData bpmData;
	private PrintfFormat fltForm = new PrintfFormat("% 3.3f");
	
  /////////////////////////////////////////////////////////////////////////////
  //                         constructor OrbitCalculations
  /////////////////////////////////////////////////////////////////////////////

	public OrbitCalculations (final MagnetMoveParameters mmp) {
		
		// BPM and magnet data are always read; the lattice and orbit are built only when BPM data
		// exist.
		this.plane = mmp.plane;
		this.tune = mmp.tune;
		this.bpmData = new BPMData(mmp.moveDataWin);
		this.magnetData = new MagnetData(this.plane, mmp.moveDataWin);
		// Returning here leaves lattice and orbit null, so every display method needs
		// bpmDataExists() to be true first.
		if (!this.bpmData.bpmDataExists) { return; }
		this.lattice = new Twiss(this.plane);
		this.orbit = new BoosterOrbit(this.lattice, this.magnetData);
		
	}

	/**
	 * Callers check this before calling any display method.
	 */
	public boolean bpmDataExists() {

		return this.bpmData.bpmDataExists;

	}

  /////////////////////////////////////////////////////////////////////////////
  //                       displayOrbitSummaryTable
  // Display debug table of data calculated by periods of structure.  It calls
  // orbit which calculates the beam displacement at all locations around the
  // ring from the corrections using TRANSPORT type formulas.  The beam positions
  // are the starting positions (test pulse) and the calculated final positions
  // (corrected).
  /////////////////////////////////////////////////////////////////////////////

	public void displayOrbitSummaryTable() {

		// Indexed [type][period]. Type 0 is the BPM at section 0 and type 1 the BPM at section 4.
		double[][] finalPosition = new double[2][24]; // final position
		double[][] initialPosition = new double[2][24]; // initial
		int avgcount = 0; // number of values for average
		double finalaverage = 0f; // used to average position after corrections
		double initialaverage = 0f; // used to average initial position

		// create vector of orbit information and BPM data information

		Vector rows = new Vector();
		for (int p = 0; p < 24; p++) { // loop over 24 periods

			// [][] first index = period minus 1 (remember basic is 1-24)
			// second index = section 0..7

			for (int s = 0; s < 8; s++) {
				// Type stays -1 for the other sections. The section test below skips those, so -1
				// never reaches an array index.
				int type = -1;
				if (s == 0) {
					type = 0;
				}
				if (s == 4) {
					type = 1;
				}
				// Stepping by cmax visits only the first and last points. For example, a section
				// of 5 points gives c = 0, then c = 4.
				int cmax = this.orbit.orbitDisplacement[p][s].length - 1;

				// extract corrections from first and last values, which are
				// adjacent to the BPM

				for (int c = 0; c <= cmax; c += cmax) { // c goes first to last
					// Scaled by 1000 to millimetres. The BPM readings it is added to are used
					// without scaling.
					double c2 = this.orbit.orbitDisplacement[p][s][c] * 1000f; // mm
					// Only sections 0 and 4 are BPM sections. The c test always holds because of
					// the loop step.
					if ((c == 0 || c == cmax) && (s == 0 || s == 4)) {
						String uplow = "UpStrm";
						double measurementIntValue2 = 0;
						// Only the downstream end gets the BPM correction and counts toward the
						// averages. The upstream row shows a correction of 0.
						if (c == cmax) {
							uplow = "DnStrm";
							measurementIntValue2 = this.magnetData.bpmCorrection[p][type] * 1000f; // mm
							initialPosition[type][p] = this.bpmData.bpmData[plane][type][p];
							// Predicted reading is the measured value plus the calculated
							// displacement minus the correction. For example, 1.2 + 0.5 - 0.3 =
							// 1.4 mm.
							finalPosition[type][p] = initialPosition[type][p] + c2 - measurementIntValue2;
							initialaverage += initialPosition[type][p];
							finalaverage += finalPosition[type][p];
							avgcount++;
						}
						
						final Vector row = new Vector();
						row.add(new String(p + 1 + Period.PERIOD_TYPE_NOTATION[type] + "  " + uplow));
						row.add(new Double(c2));
						row.add(new Double(measurementIntValue2));
						row.add(new Double(this.bpmData.bpmData[plane][type][p]));
						row.add(new Double(this.bpmData.bpmData[plane][type][p] + c2 - measurementIntValue2));
						rows.add(row);
					}
				}
			}
		}
		// avgcount is always 48 (24 periods times two BPMs), so the divisor is never zero.
		initialaverage = initialaverage / avgcount;
		finalaverage = finalaverage / avgcount;
		
		final String averages = "Averages (Initial, Final):  " + fltForm.sprintf(initialaverage) + "    "
				+ fltForm.sprintf(finalaverage) + "    Calculated tune: " + fltForm.sprintf(this.lattice.calculatedTune);

		final Vector titles = new Vector();
		titles.add("Period");
		titles.add("Displacement");
		titles.add("Correction");
		titles.add("Initial BPM");
		titles.add("Final BPM");

		new BeamPosTable(Period.PLANE_TEXT[plane]
			, averages, titles, rows);
		
	}

	///////////////////////////////////////////////////////////////////////////////
	// Display filled orbit plot with corrected and original orbit beam plot
	///////////////////////////////////////////////////////////////////////////////

	public void displayOrbitSummary() {

		// These are the same per-BPM positions as in displayOrbitSummaryTable, so keep the two
		// formulas in step.
		double[][] finalPosition = new double[2][24];
		double[][] initial_position = new double[2][24];
		int avg_count = 0;
		double average_final = 0f;
		double average_initial = 0f;
		for (int p = 0; p < 24; p++) {

			for (int s = 0; s < 8; s++) {
				int type = -1;
				if (s == 0) {
					type = 0;
				}
				if (s == 4) {
					type = 1;
				}
				int cmax = this.orbit.orbitDisplacement[p][s].length - 1;
				for (int c = 0; c <= cmax; c += cmax) {
					double c2 = this.orbit.orbitDisplacement[p][s][c] * 1000f;
					if ((c == 0 || c == cmax) && (s == 0 || s == 4)) {

						double measurementIntValue2 = 0;
						if (c == cmax) {
							measurementIntValue2 = this.magnetData.bpmCorrection[p][type] * 1000f;
							initial_position[type][p] = this.bpmData.bpmData[plane][type][p];
							finalPosition[type][p] = initial_position[type][p] + c2 - measurementIntValue2;
							average_initial += initial_position[type][p];
							average_final += finalPosition[type][p];
							avg_count++;
						}
					}
				}
			}
		}
		
		final BeamPlots plot = new BeamPlots();
		plot.beamPosPlotSummary(Period.PLANE_TEXT[plane], initial_position, finalPosition);
		
	}

	/////////////////////////////////////////////////////////////////////////////
	//displayOrbitDetail()
	//Display a beam plot of the detailed positions of the beam out of the orbit
	//calculation corrected orbits
	/////////////////////////////////////////////////////////////////////////////
	
	public void displayOrbitDetail() {

		// Ragged by period and section. Each inner array is sized by that section's point count.
		final Point2D.Double[][][] the_data = new Point2D.Double[24][8][];
		
		for (int p = 0; p < 24; p++) {

			for (int s = 0; s < 8; s++) {

				int cmax = this.orbit.orbitDisplacement[p][s].length;
				the_data[p][s] = new Point2D.Double[cmax];
				for (int c = 0; c < cmax; c++) {
					double c2 = this.orbit.orbitDisplacement[p][s][c] * 1000f;
					// x is the lattice position and y the displacement in mm. zArray must have the
					// same shape as orbitDisplacement.
					double s2 = this.lattice.zArray[p][s][c];
					the_data[p][s][c] = new Point2D.Double(s2, c2);
				}
			}
		}
		final BeamPlots plot = new BeamPlots();
		plot.beamPosPlotDetail(Period.PLANE_TEXT[plane], the_data);
		
	}

	///////////////////////////////////////////////////////////////////////////
	//public void displayOrbitEnvelope()
	//Display a plot with a superimposed transport envelope.  The envelope is
	//calculated from the beta function and is simplified and general
	//in nature
	///////////////////////////////////////////////////////////////////////////
	
	public void displayOrbitEnvelope() {

		final Point2D.Double[][][] the_data1 = new Point2D.Double[24][8][];
		final Point2D.Double[][][] the_data2 = new Point2D.Double[24][8][];

		for (int p = 0; p < 24; p++) {
			
			for (int s = 0; s < 8; s++) {

				int cmax = this.orbit.orbitDisplacement[p][s].length;
				the_data1[p][s] = new Point2D.Double[cmax];
				the_data2[p][s] = new Point2D.Double[cmax];
				for (int c = 0; c < cmax; c++) {
				
					double c2 = this.orbit.orbitDisplacement[p][s][c] * 1000f;
					double s2 = this.lattice.zArray[p][s][c];
					// Envelope half-width is 6*sqrt(beta)/pi. For example, beta 25 gives 6*5/3.14,
					// about 9.55. The envelope is drawn at the orbit minus and plus this value,
					// and betaArray must match orbitDisplacement in shape.
					double p2 = 6f * java.lang.Math.sqrt(this.lattice.betaArray[p][s][c]) / java.lang.Math.PI;
					the_data1[p][s][c] = new Point2D.Double(s2, c2 + -1f * p2);
					the_data2[p][s][c] = new Point2D.Double(s2, c2 + 1f * p2);

				}
			}
			
		}

		final BeamPlots plot = new BeamPlots();
		plot.beamPosPlotEnvelope(Period.PLANE_TEXT[plane], the_data1, the_data2);
		
	}
	
}
