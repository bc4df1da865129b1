package gov.velvetro.controls.applications.pbardebuncher53mhzbpm;

import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.util.BitSet;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Frame that shows horizontal and vertical 53 MHz BPM positions and intensities as plots and as a
 * numerical text window. It can show live data, a recalled record, or their differences.
 */
public final class PbarDebuncher53MhzBPM extends JControlsFrame implements ReadingCallback, ReadingArrayCallback, SettingCompleteCallback, SettingCallback {

	/**
	 * These display modes and record numbers are static, so every instance of this frame shares
	 * them.
	 */
	private static boolean displayDifferenceValues = false;
	private static boolean updateLiveDataMinusRecalledRecord = false;
	private static boolean recordRecalled = false;
	private static boolean noQuadDisplay = true;
	private static boolean quadDiffPositionDisplayOnly = false;
	private static boolean quadAdjustedDiffPositionDisplayOnly = false;
	private static boolean quadDiffAndAdjustedPositionDisplay = false;
	private static boolean classBugs = false;

	private static int recalledRecordNumberOne = 0;
	private static int recalledRecordNumberTwo = 0;


	/**
	 * Bits 1 to 4 record which position dataset kind is on the plots. Bit 0 is never used. A
	 * BitSet grows on demand, so setting bit 4 is valid even though the initial size is 4.
	 */
	private BitSet quadDataPlotting = new BitSet(4);


	private String[] horizontalDevicesToPlot;
	private String[] verticalDevicesToPlot;

	/**
	 * Each array is one dataset row of 60 detectors, in the same order as the device name arrays.
	 */
	private double[][] horizontalPositionValues = new double[1][60];
	private double[][] verticalPositionValues = new double[1][60];
	private double[][] horizontalIntensityValues = new double[1][60];
	private double[][] verticalIntensityValues = new double[1][60];
	/**
	 * There are 15 horizontal and 24 vertical movable quad stands. These lengths bound the quad
	 * text loops.
	 */
	private double[] differenceHorizMovableQuadStandValues = new double[15];
	private double[] differenceVertMovableQuadStandValues = new double[24];
	private double[] adjustedDiffHorizMovableQuadStandValues = new double[15];
	private double[] adjustedDiffVertMovableQuadStandValues = new double[24];
	private double[] savedAcnetDevicesData = new double[10];


	/**
	 * Live updates need savedAcnetDevicesData[6] to be at least this value.
	 */
	private static double tor724ThresholdValue = 1.0;

	// Graph display variables
	private PbarDebuncher53MhzBPMHorizontalPlot pbarDebuncher53MhzBPMHorizontalPlot = null;
	private PbarDebuncher53MhzBPMVerticalPlot pbarDebuncher53MhzBPMVerticalPlot = null;

	private JSimpleControlsFrame textFrame = null;
	private JTextArea graphTextData = null;
	private JScrollPane textScrollPane = null;
	private JPanel textPanel = null;

	// Update the graphs
	private void updatePlot() {
		displaySomeStatus("Time: " + timeStamper() + " updatePlot()");
		publishMessage("Time: " + timeStamper() + " updatePlot()");

		// classBugs enables console tracing alongside the status and published messages.
		if (classBugs) {
			System.out.println("Time: " + timeStamper() + " updatePlot()");
		}

		// Live data is skipped while savedAcnetDevicesData[6], reported as D:724TOR, is below the
		// threshold. A recalled record is always plotted, whatever the current reading.
		if (recordRecalled == false && savedAcnetDevicesData[6] < tor724ThresholdValue) {
			displaySomeStatus("Time: " + timeStamper() + " D:724TOR is below the threshold level.  No update");
			publishMessage("Time: " + timeStamper() + " D:724TOR is below the threshold level.  No update");
			return;
		}

		if (classBugs) {
			// This dump reads 60 device names from each list, so it needs both name arrays to have
			// at least 60 entries.
			for (int loopIndex = 0; loopIndex < 60; loopIndex++) {
				System.out.println("Time: " + timeStamper() + " Horizontal detector: " + horizontalDevicesToPlot[loopIndex] + " = " + horizontalPositionValues[0][loopIndex]);
			}
			for (int loopIndex = 0; loopIndex < 60; loopIndex++) {
				System.out.println("Time: " + timeStamper() + " Horizontal detector: " + horizontalDevicesToPlot[loopIndex] + " = " + horizontalIntensityValues[0][loopIndex]);
			}
			for (int loopIndex = 0; loopIndex < 60; loopIndex++) {
				System.out.println("Time: " + timeStamper() + " Vertical detector: " + verticalDevicesToPlot[loopIndex] + " = " + verticalPositionValues[0][loopIndex]);
			}
			for (int loopIndex = 0; loopIndex < 60; loopIndex++) {
				System.out.println("Time: " + timeStamper() + " Vertical detector: " + verticalDevicesToPlot[loopIndex] + " = " + verticalIntensityValues[0][loopIndex]);
			}
		}

		// When recordRecalled is true but recalledRecordNumberOne is 0, no branch matches and the
		// previous titles remain.
		if (recordRecalled == false && recalledRecordNumberOne == 0) {
			pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: Live Data DAQ");
			pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: Live Data DAQ");
		}
		if (recordRecalled == true && recalledRecordNumberOne != 0 && updateLiveDataMinusRecalledRecord == true) {
			pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: Live Data DAQ Minus Recalled Record " + recalledRecordNumberOne);
			pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: Live Data DAQ Minus Recalled Record " + recalledRecordNumberOne);
		}
		if (recordRecalled == true && recalledRecordNumberOne != 0 && updateLiveDataMinusRecalledRecord == false) {
			pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: Recalled Record " + recalledRecordNumberOne);
			pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: Recalled Record " + recalledRecordNumberOne);
		}
		// This check runs last, so with two record numbers set its title replaces the one set just
		// above.
		if (recordRecalled == true && recalledRecordNumberOne != 0 && recalledRecordNumberTwo != 0) {
			pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: Recalled Record " + recalledRecordNumberOne + " Minus " + recalledRecordNumberTwo);
			pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: Recalled Record " + recalledRecordNumberOne + " Minus " + recalledRecordNumberTwo);
		}

		// prepare text fields for display
		numericalDataDisplay();

		// remove old datasets
		if (displayDifferenceValues == true) {
			// Each dataset kind whose mode flag is now off is taken off both plots and its bit
			// cleared. Bit 1 is only cleared, because no dataset is removed for it.
			if (quadDataPlotting.get(1) == true && noQuadDisplay == false) {
				quadDataPlotting.clear(1);
			}
			if (quadDataPlotting.get(2) == true && quadDiffPositionDisplayOnly == false) {
				pbarDebuncher53MhzBPMHorizontalPlot.removeQuadStandPositionDataset();
				pbarDebuncher53MhzBPMVerticalPlot.removeQuadStandPositionDataset();
				quadDataPlotting.clear(2);
			}
			if (quadDataPlotting.get(3) == true && quadAdjustedDiffPositionDisplayOnly == false) {
				pbarDebuncher53MhzBPMHorizontalPlot.removeAdjustedPositionDataset();
				pbarDebuncher53MhzBPMVerticalPlot.removeAdjustedPositionDataset();
				quadDataPlotting.clear(3);
			}
			if (quadDataPlotting.get(4) == true && quadDiffAndAdjustedPositionDisplay == false) {
				pbarDebuncher53MhzBPMHorizontalPlot.removeBothQuadPositionDatasets();
				pbarDebuncher53MhzBPMVerticalPlot.removeBothQuadPositionDatasets();
				quadDataPlotting.clear(4);
			}
		}

		// prepare position datasets
		if (displayDifferenceValues == true) {
			// The mode flags are tested independently. Every flag that is true adds its dataset,
			// and all of them are built from the same position arrays.
			if (noQuadDisplay == true) {
				pbarDebuncher53MhzBPMHorizontalPlot.setPositionDataset(horizontalPositionValues);
				pbarDebuncher53MhzBPMVerticalPlot.setPositionDataset(verticalPositionValues);
				quadDataPlotting.set(1);
			}
			if (quadDiffPositionDisplayOnly == true) {
				pbarDebuncher53MhzBPMHorizontalPlot.setQuadStandPositionDataset(horizontalPositionValues);
				pbarDebuncher53MhzBPMVerticalPlot.setQuadStandPositionDataset(verticalPositionValues);
				quadDataPlotting.set(2);
			}
			if (quadAdjustedDiffPositionDisplayOnly == true) {
				pbarDebuncher53MhzBPMHorizontalPlot.setAdjustedPositionDataset(horizontalPositionValues);
				pbarDebuncher53MhzBPMVerticalPlot.setAdjustedPositionDataset(verticalPositionValues);
				quadDataPlotting.set(3);
			}
			if (quadDiffAndAdjustedPositionDisplay == true) {
				pbarDebuncher53MhzBPMHorizontalPlot.setBothQuadPositionDatasets(horizontalPositionValues);
				pbarDebuncher53MhzBPMVerticalPlot.setBothQuadPositionDatasets(verticalPositionValues);
				quadDataPlotting.set(4);
			}
		}
		else {
			// NaN positions have already been zeroed by numericalDataDisplay, which runs earlier
			// in updatePlot.
			checkPositionData();
			pbarDebuncher53MhzBPMHorizontalPlot.setPositionDataset(horizontalPositionValues);
			pbarDebuncher53MhzBPMVerticalPlot.setPositionDataset(verticalPositionValues);
		}

		// prepare intensity datasets
		pbarDebuncher53MhzBPMHorizontalPlot.setIntensityDataset(horizontalIntensityValues);
		pbarDebuncher53MhzBPMVerticalPlot.setIntensityDataset(verticalIntensityValues);
	}

	// Display numerical data
	private void numericalDataDisplay() {
		displaySomeStatus("Time: " + timeStamper() + " prepareGraphTextDataDisplay()");
		publishMessage("Time: " + timeStamper() + " prepareGraphTextDataDisplay()");

		if (classBugs) {
			System.out.println("Time: " + timeStamper() + " prepareGraphTextDataDisplay()");
		}

		// Positions keep two integer digits and three decimals. For example, 1.5 prints as 01.500
		// and -1.5 as -01.500.
		DecimalFormat nfPosition = new DecimalFormat("00.000");
		DecimalFormat standPosition = new DecimalFormat("00.000");
		// Intensities use scientific notation with up to two decimals. For example, 12345 prints
		// as 1.23E4.
		DecimalFormat nfExponential = new DecimalFormat("0.##E0");
		Font textFont = new Font("Monospaced", Font.BOLD, 11);

		int horizontalPositionIndex = 0;
		int horizontalPositionColumn = 1;
		boolean status;
		int horizQuadIndex, horizQuadColumn, horizAdjIndex, horizAdjColumn;
		int horizontalIntensityIndex, horizontalIntensityColumn;
		int verticalPositionIndex, verticalPositionColumn;
		int vertQuadIndex, vertQuadColumn, vertAdjIndex, vertAdjColumn;
		int verticalIntensityIndex, verticalIntensityColumn;

		if (graphTextData == null) {
			graphTextData = new JTextArea();
		} else {
			// removeAll drops child components, not text. The old text is replaced by the setText
			// call that follows.
			graphTextData.removeAll();
		}
		graphTextData.setFont(textFont);

		graphTextData.setText(" Horizontal Beam Position Detector Names and Beam Positions in Millimeters" + "\n\n");

		// Detectors are listed six per row, stepping by 10 through the array
		while (horizontalPositionIndex < horizontalDevicesToPlot.length) {
			status = Double.isNaN(horizontalPositionValues[0][horizontalPositionIndex]);

			if (status == false) {
				graphTextData.append("  " + horizontalDevicesToPlot[horizontalPositionIndex] + "\t" + nfPosition.format(horizontalPositionValues[0][horizontalPositionIndex]) + "\t\t");
			}
			if (status == true) {
				graphTextData.append("  " + horizontalDevicesToPlot[horizontalPositionIndex] + "\t" + "NaN 0.0" + "\t\t");

				// NaN is shown as text and the stored value is replaced with 0.0. Because
				// updatePlot builds this text before it sets the plot datasets, the plots receive
				// 0.0 rather than NaN.
				horizontalPositionValues[0][horizontalPositionIndex] = 0.0;
			}

			horizontalPositionIndex += 10;
			horizontalPositionColumn++;

			// Rows hold six detectors spaced 10 apart. When a row ends, the index is moved back to
			// the next unused start. Order is 0,10,20,30,40,50 then 1,11,...,51 and so on. After
			// the tenth row the index is 69, which no branch matches, so the loop ends after all
			// 60 entries.
			if (horizontalPositionColumn == 7) {
				graphTextData.append("\n");
				horizontalPositionColumn = 1;

				// This wrap only works with exactly 60 detectors. It matches the 60 columns of the
				// value arrays.
				if (horizontalPositionIndex == 60) {
					horizontalPositionIndex = 1;
				}
				if (horizontalPositionIndex == 61) {
					horizontalPositionIndex = 2;
				}
				if (horizontalPositionIndex == 62) {
					horizontalPositionIndex = 3;
				}
				if (horizontalPositionIndex == 63) {
					horizontalPositionIndex = 4;
				}
				if (horizontalPositionIndex == 64) {
					horizontalPositionIndex = 5;
				}
				if (horizontalPositionIndex == 65) {
					horizontalPositionIndex = 6;
				}
				if (horizontalPositionIndex == 66) {
					horizontalPositionIndex = 7;
				}
				if (horizontalPositionIndex == 67) {
					horizontalPositionIndex = 8;
				}
				if (horizontalPositionIndex == 68) {
					horizontalPositionIndex = 9;
				}
			}
		}

		// Quad stand sections appear only when their display mode is on. The combined mode prints
		// both the stand positions and the adjusted positions.
		if (quadDiffPositionDisplayOnly == true) {
			graphTextData.append("\n");
			graphTextData.append(" Horizontal Quad Stand Position in Millimeters" + "\n\n");
			horizQuadIndex = 0;
			horizQuadColumn = 1;

			while (horizQuadIndex < differenceHorizMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(horizQuadIndex) + "\t" + standPosition.format(differenceHorizMovableQuadStandValues[horizQuadIndex]) + "\t\t");

				// Six stands per line. The 15 horizontal stands give lines of 6, 6 and 3.
				if (horizQuadColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				horizQuadIndex++;
				horizQuadColumn++;
			}
			graphTextData.append("\n");
		}

		if (quadAdjustedDiffPositionDisplayOnly == true) {
			graphTextData.append("\n");
			graphTextData.append(" Horizontal BPM adjusted for quad stand movement in Millimeters" + "\n\n");
			horizAdjIndex = 0;
			horizAdjColumn = 1;

			// The bound uses the difference array, which has the same length, 15, as the adjusted
			// array being printed.
			while (horizAdjIndex < differenceHorizMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(horizAdjIndex) + "\t" + standPosition.format(adjustedDiffHorizMovableQuadStandValues[horizAdjIndex]) + "\t\t");

				if (horizAdjColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				horizAdjIndex++;
				horizAdjColumn++;
			}
			graphTextData.append("\n");
		}

		if (quadDiffAndAdjustedPositionDisplay == true) {
			graphTextData.append("\n");
			graphTextData.append(" Horizontal Quad Stand Position in Millimeters" + "\n\n");
			horizQuadIndex = 0;
			horizQuadColumn = 1;

			while (horizQuadIndex < differenceHorizMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(horizQuadIndex) + "\t" + standPosition.format(differenceHorizMovableQuadStandValues[horizQuadIndex]) + "\t\t");

				if (horizQuadColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				horizQuadIndex++;
				horizQuadColumn++;
			}
			graphTextData.append("\n");

			graphTextData.append("\n");
			graphTextData.append(" Horizontal BPM adjusted for quad stand movement in Millimeters" + "\n\n");
			horizAdjIndex = 0;
			horizAdjColumn = 1;

			while (horizAdjIndex < differenceHorizMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(horizAdjIndex) + "\t" + standPosition.format(adjustedDiffHorizMovableQuadStandValues[horizAdjIndex]) + "\t\t");

				if (horizAdjColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				horizAdjIndex++;
				horizAdjColumn++;
			}
			graphTextData.append("\n");
		}

		graphTextData.append("\n");
		graphTextData.append(" Horizontal Beam Position Detector Names and Beam Intensities" + "\n\n");
		horizontalIntensityIndex = 0;
		horizontalIntensityColumn = 1;

		while (horizontalIntensityIndex < horizontalDevicesToPlot.length) {
			graphTextData.append("  " + horizontalDevicesToPlot[horizontalIntensityIndex] + "\t" + nfExponential.format(horizontalIntensityValues[0][horizontalIntensityIndex]) + "\t\t");

			horizontalIntensityIndex += 10;
			horizontalIntensityColumn++;

			if (horizontalIntensityColumn == 7) {
				graphTextData.append("\n");
				horizontalIntensityColumn = 1;

				if (horizontalIntensityIndex == 60) {
					horizontalIntensityIndex = 1;
				}
				if (horizontalIntensityIndex == 61) {
					horizontalIntensityIndex = 2;
				}
				if (horizontalIntensityIndex == 62) {
					horizontalIntensityIndex = 3;
				}
				if (horizontalIntensityIndex == 63) {
					horizontalIntensityIndex = 4;
				}
				if (horizontalIntensityIndex == 64) {
					horizontalIntensityIndex = 5;
				}
				if (horizontalIntensityIndex == 65) {
					horizontalIntensityIndex = 6;
				}
				if (horizontalIntensityIndex == 66) {
					horizontalIntensityIndex = 7;
				}
				if (horizontalIntensityIndex == 67) {
					horizontalIntensityIndex = 8;
				}
				if (horizontalIntensityIndex == 68) {
					horizontalIntensityIndex = 9;
				}
			}
		}
		graphTextData.append("\n");
		graphTextData.append(" Vertical Beam Position Detector Names and Beam Positions in Millimeters" + "\n\n");

		verticalPositionIndex = 0;
		verticalPositionColumn = 1;

		while (verticalPositionIndex < verticalDevicesToPlot.length) {
			status = Double.isNaN(verticalPositionValues[0][verticalPositionIndex]);

			if (status == false) {
				graphTextData.append("  " + verticalDevicesToPlot[verticalPositionIndex] + "\t" + nfPosition.format(verticalPositionValues[0][verticalPositionIndex]) + "\t\t");
			}
			if (status == true) {
				graphTextData.append("  " + verticalDevicesToPlot[verticalPositionIndex] + "\t" + "NaN 0.0" + "\t\t");

				verticalPositionValues[0][verticalPositionIndex] = 0.0;
			}

			verticalPositionIndex += 10;
			verticalPositionColumn++;

			if (verticalPositionColumn == 7) {
				graphTextData.append("\n");
				verticalPositionColumn = 1;

				if (verticalPositionIndex == 60) {
					verticalPositionIndex = 1;
				}
				if (verticalPositionIndex == 61) {
					verticalPositionIndex = 2;
				}
				if (verticalPositionIndex == 62) {
					verticalPositionIndex = 3;
				}
				if (verticalPositionIndex == 63) {
					verticalPositionIndex = 4;
				}
				if (verticalPositionIndex == 64) {
					verticalPositionIndex = 5;
				}
				if (verticalPositionIndex == 65) {
					verticalPositionIndex = 6;
				}
				if (verticalPositionIndex == 66) {
					verticalPositionIndex = 7;
				}
				if (verticalPositionIndex == 67) {
					verticalPositionIndex = 8;
				}
				if (verticalPositionIndex == 68) {
					verticalPositionIndex = 9;
				}
			}
		}

		if (quadDiffPositionDisplayOnly == true) {
			graphTextData.append("\n");
			graphTextData.append(" Vertical Quad Stand Position in Millimeters" + "\n\n");
			vertQuadIndex = 0;
			vertQuadColumn = 1;

			while (vertQuadIndex < differenceVertMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(vertQuadIndex) + "\t" + standPosition.format(differenceVertMovableQuadStandValues[vertQuadIndex]) + "\t\t");

				// The 24 vertical stands fill four lines of six.
				if (vertQuadColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				vertQuadIndex++;
				vertQuadColumn++;
			}
		}

		if (quadAdjustedDiffPositionDisplayOnly == true) {
			graphTextData.append("\n");
			graphTextData.append(" Vertical BPM adjusted for quad stand movement in Millimeters" + "\n\n");
			vertAdjIndex = 0;
			vertAdjColumn = 1;

			while (vertAdjIndex < differenceVertMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(vertAdjIndex) + "\t" + standPosition.format(adjustedDiffVertMovableQuadStandValues[vertAdjIndex]) + "\t\t");

				if (vertAdjColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				vertAdjIndex++;
				vertAdjColumn++;
			}
		}

		if (quadDiffAndAdjustedPositionDisplay == true) {
			graphTextData.append("\n");
			graphTextData.append(" Vertical Quad Stand Position in Millimeters" + "\n\n");
			vertQuadIndex = 0;
			vertQuadColumn = 1;

			while (vertQuadIndex < differenceVertMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(vertQuadIndex) + "\t" + standPosition.format(differenceVertMovableQuadStandValues[vertQuadIndex]) + "\t\t");

				if (vertQuadColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				vertQuadIndex++;
				vertQuadColumn++;
			}
			graphTextData.append("\n");

			graphTextData.append(" Vertical BPM adjusted for quad stand movement in Millimeters" + "\n\n");
			vertAdjIndex = 0;
			vertAdjColumn = 1;

			while (vertAdjIndex < differenceVertMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(vertAdjIndex) + "\t" + standPosition.format(adjustedDiffVertMovableQuadStandValues[vertAdjIndex]) + "\t\t");

				if (vertAdjColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				vertAdjIndex++;
				vertAdjColumn++;
			}
		}

		graphTextData.append("\n");
		graphTextData.append(" Vertical Beam Position Detector Names and Beam Intensities" + "\n\n");

		verticalIntensityIndex = 0;
		verticalIntensityColumn = 1;

		while (verticalIntensityIndex < verticalDevicesToPlot.length) {
			graphTextData.append("  " + verticalDevicesToPlot[verticalIntensityIndex] + "\t" + nfExponential.format(verticalIntensityValues[0][verticalIntensityIndex]) + "\t\t");

			verticalIntensityIndex += 10;
			verticalIntensityColumn++;

			if (verticalIntensityColumn == 7) {
				graphTextData.append("\n");
				verticalIntensityColumn = 1;

				if (verticalIntensityIndex == 60) {
					verticalIntensityIndex = 1;
				}
				if (verticalIntensityIndex == 61) {
					verticalIntensityIndex = 2;
				}
				if (verticalIntensityIndex == 62) {
					verticalIntensityIndex = 3;
				}
				if (verticalIntensityIndex == 63) {
					verticalIntensityIndex = 4;
				}
				if (verticalIntensityIndex == 64) {
					verticalIntensityIndex = 5;
				}
				if (verticalIntensityIndex == 65) {
					verticalIntensityIndex = 6;
				}
				if (verticalIntensityIndex == 66) {
					verticalIntensityIndex = 7;
				}
				if (verticalIntensityIndex == 67) {
					verticalIntensityIndex = 8;
				}
				if (verticalIntensityIndex == 68) {
					verticalIntensityIndex = 9;
				}
			}
		}

		// The window and scroll pane are built only on the first call. Later calls refill the same
		// text area, which is already inside the scroll pane.
		if (textFrame == null) {
			textFrame = new JSimpleControlsFrame();

			textFrame.setTitle("Debuncher 53 Mhz BPM Numerical Data");

			textFrame.getContentPane().setLayout(new GridLayout(1, 1));	

			textFrame.setSize(1000, 900);

			textPanel = new JPanel();

			textPanel.setLayout(new GridLayout(1, 1));

			textScrollPane = new JScrollPane(graphTextData);
			textPanel.add(textScrollPane);

			textFrame.getContentPane().add(textPanel);

			// Editing is disabled because each update rebuilds the whole text.
			graphTextData.setEditable(false);
			textPanel.setBackground(Color.WHITE);

			textFrame.setVisible(true);

			pack();
		}
	}

}
