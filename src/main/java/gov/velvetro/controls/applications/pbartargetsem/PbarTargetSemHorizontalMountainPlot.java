/*
 * Draws horizontal target SEM wire profiles as a mountain plot: each snapshot becomes one
 * polyline, and the snapshots are stacked in a MountainDataSource that holds a capped number of
 * traces. The constructor builds the chart once and adds it to the caller's panel. createChart
 * must run first because it creates the x positions, the data source and the SEM marker that later
 * calls use. Each add call appends a new dataset over the same 30 x positions and puts a time in
 * the header. setSemLocation moves a dashed marker to a wire position computed from an SEM axis
 * value.
 */
package gov.velvetro.controls.applications.pbartargetsem;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.MountainDataSource;
import cern.jdve.graphic.DataIndicator;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.DataRangePickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.utils.DataRange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

public final class PbarTargetSemHorizontalMountainPlot {
	private static final long serialVersionUID = 1L;

	private final int NUMBER_OF_WIRES = 30;
	// Horizontal beam plot
	private Chart horizontalTargetSemPlot = null;

	/**
	 * Positions 0 to 29, one per wire, shared by every dataset this class builds.
	 */
	private double[] xValues = null;
	private MountainDataSource horizontalSemWireData = null;
	private DefaultDataSet horizontalSemWireDataSet = null;
	/**
	 * Cap handed to the mountain source. It is 80 until setVisableDataSetsValue changes it.
	 */
	private int NUMBER_OF_TRACES = 80;

	/**
	 * Formats the logged timestamps used by the second add overload.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm:ss");

	/**
	 * Labels for x positions 0 to 29, so position p shows as wire p+1; for example x 14 is
	 * labelled "15".
	 */
	private final String[] wireNumbers = { "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
			"19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
			"30" };

	// SEM location marker
	private DataIndicator semLocation = null;
	private BasicStroke semLocationLineStroke = null;
	private float[] dash = { 5.0f, 10.0f };
	/**
	 * Last computed marker position on the wire axis. calculateSemLocation leaves it as it was
	 * when no branch matches.
	 */
	private double semXLocation = 0.0;

	public PbarTargetSemHorizontalMountainPlot(JPanel j_topPanel) {
		Chart chart = null;
		chart = createChart(); // initially no data
		chart.setPreferredSize(new Dimension(500, 270));
		j_topPanel.add(chart);
	}

	private DefaultDataSet createMountainDataSource(String name) {
		double yValues[] = null;

		// Stores the new set in the field as well; the add methods later replace that field with
		// each new set.
		horizontalSemWireDataSet = new DefaultDataSet(name);

		yValues = new double[NUMBER_OF_WIRES];
		xValues = new double[NUMBER_OF_WIRES];
		for (int i = 0; i < NUMBER_OF_WIRES; i++) {
			xValues[i] = i;
		}
		// Set Y Values for the first dataSet
		horizontalSemWireDataSet.set(xValues, yValues);
		// Set wire number Labels to X Axis
		horizontalSemWireDataSet.setDataLabels(wireNumbers);
		return horizontalSemWireDataSet;
	}

	/**
	 * Builds a fresh set over the shared xValues on every call, so each call adds one more trace
	 * instead of changing the last one. d_Yvalues should hold one value per wire.
	 */
	public void addHorizontalSemDataset(double[] d_Yvalues) {
		horizontalSemWireDataSet = new DefaultDataSet("Sem Wires", xValues,
				d_Yvalues);
		horizontalSemWireDataSet.setDataLabels(wireNumbers);
		horizontalSemWireData.addDataSet(horizontalSemWireDataSet);
		horizontalTargetSemPlot.setHeaderText("Horizontal Target Sem Data "
				+ PbarTargetSem.timeStamper());
	}

	/**
	 * Works like the first overload but sets no wire labels. The header shows the logged time
	 * instead: the entry at i_rawIndex in row 0 of d_tsmhaTimes is in seconds, so it is multiplied
	 * by 1000 to give the milliseconds Date expects.
	 */
	public void addHorizontalSemDataset(double d_Yvalues[], int i_rawIndex) {
		horizontalSemWireDataSet = new DefaultDataSet("Sem Wires", xValues,
				d_Yvalues);
		horizontalSemWireData.addDataSet(horizontalSemWireDataSet);
		horizontalTargetSemPlot.setHeaderText("Horizontal Target Sem Data "
				+ timeFormat.format(new Date(
						PbarTargetSemLoggedData.d_tsmhaTimes[0][i_rawIndex] * 1000)));
	}

	private Chart createChart() {
		horizontalTargetSemPlot = new Chart();
		PolylineChartRenderer polylineChartRenderer = new PolylineChartRenderer();
		horizontalSemWireData = new MountainDataSource(
				createMountainDataSource("Sem Wires"));
		horizontalSemWireData.setMaxDataSetsCnt(NUMBER_OF_TRACES);
		polylineChartRenderer.setDataSource(horizontalSemWireData);
		horizontalTargetSemPlot.addRenderer(0, polylineChartRenderer);
		horizontalTargetSemPlot.getYScale(0).setTitle("Value");
		horizontalTargetSemPlot.getYScale(0).setVisible(false);
		horizontalTargetSemPlot.getXScale().setCategory(true);
		horizontalTargetSemPlot.getXScale().setLabelRotation(90.0);
		horizontalTargetSemPlot.getXScale().setLabelFont(
				new Font("Dialog", Font.PLAIN, 12));
		horizontalTargetSemPlot.setXScaleTitle("Wire Numbers");
		horizontalTargetSemPlot.setHeaderText("Horizontal Target Sem Data");

		horizontalTargetSemPlot.setAntiAliasingText(true);
		horizontalTargetSemPlot.setAntiAliasing(true);
		horizontalTargetSemPlot.addInteractor(new DataPickerInteractor());
		horizontalTargetSemPlot.addInteractor(new DataRangePickerInteractor());
		horizontalTargetSemPlot.addInteractor(new ZoomInteractor());

		// Create a location indicator from server values
		semLocationLineStroke = new BasicStroke(1.5f, BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
		// The marker starts at 14.5. That is where 0 maps, midway between the positions labelled
		// 15 and 16.
		semLocation = new DataIndicator(3,
				new DataRange(14.5, 14.5), null);
		semLocation.getStyle().setStrokeColor(Color.black);
		semLocation.getStyle().setStroke(semLocationLineStroke);
		horizontalTargetSemPlot.addDecoration(semLocation);

		// Magenta band from x 6.5 to 22.5.
		DataIndicator validSigmaRange = new DataIndicator(
				3, new DataRange(6.5, 22.5), null);
		validSigmaRange.getStyle().setStrokeColor(Color.magenta);
		horizontalTargetSemPlot.addDecoration(validSigmaRange);

		// Black filled strips cover x 0 to 0.5 and 28.5 to 29, the outer halves of the positions
		// labelled 1 and 30.
		DataIndicator noWireOneRange = new DataIndicator(3,
				new DataRange(0, 0.5), null);
		noWireOneRange.getStyle().setStrokeColor(Color.black);
		noWireOneRange.getStyle().setFillColor(Color.black);
		horizontalTargetSemPlot.addDecoration(noWireOneRange);

		DataIndicator noWireThirtyRange = new DataIndicator(
				3, new DataRange(28.5, 29), null);
		noWireThirtyRange.getStyle().setStrokeColor(Color.black);
		noWireThirtyRange.getStyle().setFillColor(Color.black);
		horizontalTargetSemPlot.addDecoration(noWireThirtyRange);

		return horizontalTargetSemPlot;
	}

	// Sets How Many Of Previously Plotted DataSets Are Visible At A Time
	public void setVisableDataSetsValue(int dataSetsToBeVisible) {
		NUMBER_OF_TRACES = dataSetsToBeVisible;
		// Updates both the field and the live source, so the getter reports the new cap.
		horizontalSemWireData.setMaxDataSetsCnt(NUMBER_OF_TRACES);
	}

	// Gets How Many Of Previously Plotted DataSets Are Visible At A Time
	public int getVisableDataSetsValue() {
		return horizontalSemWireData.getMaxDataSetsCnt();
	}

	public void setYAxisManual(double lowerBound, double upperBound) {
		// Manual Y axis scaling
		horizontalTargetSemPlot.getYAxis().setRange(lowerBound, upperBound);
	}

	// Sets Y Axis To Automatic Scaling
	public void setYAxisAuto() {
		horizontalTargetSemPlot.getYAxis().setAutoRange(true);
	}

	public void setSemLocation(double d_trsmxValue) {
		// The old marker is removed before a new one is added, so only one marker is shown; the
		// new marker reuses the dashed stroke from createChart.
		this.horizontalTargetSemPlot.removeDecoration(this.semLocation);
		calculateSemLocation(d_trsmxValue);
		this.semLocation = new DataIndicator(3,
				new DataRange(semXLocation, semXLocation), null);
		this.semLocation.getStyle().setStrokeColor(Color.black);
		this.semLocation.getStyle().setStroke(this.semLocationLineStroke);
		this.horizontalTargetSemPlot.addDecoration(this.semLocation);
	}

	// Maps the SEM position onto the wire-number axis
	private void calculateSemLocation(double semAxisValue) {
		// Piecewise map with 0.02 per wire outside the center and 0.005 per wire inside ±0.0375.
		// The pieces meet: -0.0375 maps to 7 and 0.0375 maps to 22, 0 maps to 14.5 and -0.1575
		// maps to 1. Exactly ±0.0375 match no branch, so the previous semXLocation is kept.
		if (semAxisValue < -.0375) {
			// Example: -0.0775 gives (0.08)/.02+1 = 5.
			semXLocation = (semAxisValue + .1575) / .02 + 1;
		} else if (semAxisValue > -.0375 && semAxisValue < .0375) {
			semXLocation = (semAxisValue + .0375) / .005 + 7;
		} else if (semAxisValue > .0375) {
			semXLocation = (semAxisValue - .0375) / .02 + 22;
		}
	}
}
