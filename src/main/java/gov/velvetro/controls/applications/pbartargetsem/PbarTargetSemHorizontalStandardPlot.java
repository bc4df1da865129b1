/*
 * Shows one horizontal target SEM wire snapshot as red bars, with a Gaussian curve on a second,
 * right-hand y axis, plus the dashed SEM marker and wire bands used by the mountain plot. The
 * constructor builds the chart and adds it to the passed panel, not to this JPanel itself. Each
 * set call replaces the bar values in place and, while labels are on, attaches a shared value
 * annotation to each bar above zero. calculateGaussian reads the horizontal centre from
 * PbarTargetSem's device values, derives a spread from the wires that read above zero, and
 * resamples the curve.
 */
package gov.velvetro.controls.applications.pbartargetsem;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.DataIndicator;
import cern.jdve.graphic.DefaultDataAnnotation;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.utils.DataRange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;

public class PbarTargetSemHorizontalStandardPlot extends JPanel  {
	private static final long serialVersionUID = 1L;

	private final int NUMBER_OF_WIRES = 30;
	// Horizontal beam plot
	private Chart horizontalTargetSemPlot = null;

	private final String[] wireNumbers = { "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
			"19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
			"30" };

	private DefaultDataSource horizontalSemWireData = null;
	private DefaultDataSet horizontalSemWireDataSet = null;
	private DefaultDataSource horizontalSemGaussianData = null;
	private DefaultDataSet horizontalSemGaussianDataSet = null;
	/**
	 * Wire positions 0 to 29. Both create methods fill this field, and both set methods plot bars
	 * over it.
	 */
	private double[] xValues = null;

	/**
	 * Index into PbarTargetSem.pbarTargetSemDeviceValues where the centre value is read.
	 */
	private final int D_TSMHM = 4;
	/**
	 * Wires at or below this value get no annotation and are left out of the spread.
	 */
	private final double MINIMUM_WIRE_VALUE = 0.0;
	/**
	 * Working values for calculateGaussian, reset at the start of each call.
	 */
	private double horizSumSqrs = 0;
	private double horizSumSqrsDivided = 0;
	private double horizStd = 0;
	private double wireNum = 0;
	private int j = 0;
	
	// Multiple Dataset Renderer
	private BarChartRenderer horizontalBarChartRenderer = null;
	/**
	 * One annotation object shared by every annotated bar.
	 */
	private DefaultDataAnnotation horizontalDataAnnotation = null;

	/**
	 * Only the set methods read this flag, so a change shows on the next set call.
	 */
	private boolean showYBarValues = true;

	// SEM location marker
	private DataIndicator semLocation = null;
	private BasicStroke semLocationLineStroke = null;
	private float[] dash = { 5.0f, 10.0f };
	private double semXLocation = 0.0;

	public PbarTargetSemHorizontalStandardPlot(JPanel j_topPanel) {
		Chart chart = null;
		chart = createChart(); // initially no data
		chart.setPreferredSize(new Dimension(500, 270));
		j_topPanel.add(chart);
	}

	private DataSource createWireDataSource(String name) {
		double yValues[] = null;

		horizontalSemWireData = new DefaultDataSource();
		horizontalSemWireDataSet = new DefaultDataSet(name);

		yValues = new double[NUMBER_OF_WIRES];
		xValues = new double[NUMBER_OF_WIRES];
		for (int i = 0; i < NUMBER_OF_WIRES; i++) {
			xValues[i] = i;
		}
		// Set Y Values for the first dataSet
		horizontalSemWireDataSet.set(xValues, yValues);
		// set x Labels in this plot
		horizontalSemWireDataSet.setDataLabels(wireNumbers);
		horizontalSemWireData.addDataSet(horizontalSemWireDataSet);
		return horizontalSemWireData;
	}

	private DataSource createGaussianDataSource(String name) {
		double yValues[] = null;

		horizontalSemGaussianData = new DefaultDataSource();
		horizontalSemGaussianDataSet = new DefaultDataSet(name);

		yValues = new double[NUMBER_OF_WIRES];
		// Refills the xValues field with the same run of 0 to 29 that createWireDataSource made.
		xValues = new double[NUMBER_OF_WIRES];
		for (int i = 0; i < NUMBER_OF_WIRES; i++) {
			xValues[i] = i;
		}
		horizontalSemGaussianDataSet.set(xValues, yValues);
		// set x Labels in this plot
		horizontalSemGaussianDataSet.setDataLabels(wireNumbers);
		horizontalSemGaussianData.addDataSet(horizontalSemGaussianDataSet);
		return horizontalSemGaussianData;
	}

	public void calculateGaussian(double[] inputSemDataValues) {
		
		j = 0;
		horizStd = 0;
		horizSumSqrs = 0;
		horizSumSqrsDivided = 0;
		// Centre in wire units is the device value divided by .127, plus 14.5. For example, 0.254
		// gives 2 + 14.5 = 16.5, and 0 gives 14.5, matching the marker.
		wireNum = (PbarTargetSem.pbarTargetSemDeviceValues[D_TSMHM] / .127) + 14.5;
		
		//Find the Standard deviation
		for (int k = 0; k < NUMBER_OF_WIRES; k++) {
			// Ignore zero wire values
			if (inputSemDataValues[k] > MINIMUM_WIRE_VALUE) {
				// Uses the distance of each positive wire's index from the centre, not weighted by
				// its reading.
				horizSumSqrs = horizSumSqrs + ((Math.pow((k - (wireNum)), 2)));
				j = j + 1;
			}
		}
		// Example: positive wires at indices 13 to 16 with centre 14.5 give squares
		// 2.25+0.25+0.25+2.25 = 5. Dividing by 3 gives 1.667, the square root is 1.291, and after
		// the 1.5 below the spread is 0.861.
		horizSumSqrsDivided = horizSumSqrs / (j - 1);
		horizStd = Math.sqrt(horizSumSqrsDivided);
		horizStd = horizStd / 1.5;
		// Sample the curve every tenth of a wire
		double[] xValues = new double[300];
		double[] yValues = new double[300];
		double xval=0;
		for (int ij = 0; ij < 300; ij++) {
			xval = ij / 10.0;
			xValues[ij] = xval;
			// Computes exp(-(x-c)²/(2σ²))/√(2π) without dividing by σ. The peak at x = wireNum is
			// therefore about 0.399 for any spread.
			yValues[ij] = Math.exp(-(xval - wireNum) * (xval - wireNum)
					/ horizStd / horizStd / 2) / Math.sqrt(2 * Math.PI);
		}
		horizontalSemGaussianDataSet.set(xValues, yValues);
	}

	public void setHorizontalSemDataset(double[] d_Yvalues) {
		// Changes the existing set in place. d_Yvalues needs at least 30 entries.
		horizontalSemWireDataSet.set(xValues, d_Yvalues);

		if (showYBarValues) {

			// Show the y-values above the plotted bars
			for (int i = 0; i < NUMBER_OF_WIRES; i++) {
				if (d_Yvalues[i] > MINIMUM_WIRE_VALUE) {
					if (horizontalDataAnnotation == null) {
						horizontalDataAnnotation = new DefaultDataAnnotation();
					}
					// Attaches the same annotation object to bar i.
					horizontalBarChartRenderer.setDataAnnotation(horizontalSemWireDataSet, i, horizontalDataAnnotation);
				}
			}
		}
		// When labels are off, the shared annotation's text is blanked and the reference dropped,
		// so the next labelled call creates a new one.
		if ((showYBarValues==false) && (horizontalDataAnnotation != null)){
			horizontalDataAnnotation.setText("");
			horizontalDataAnnotation = null;
		}
	}

	/**
	 * Does the same work as the first overload.
	 */
	public void setHorizontalSemDataset(double d_Yvalues[], int i_rawIndex) {
		horizontalSemWireDataSet.set(xValues, d_Yvalues);
		if (showYBarValues) {

			// Show the y-values above the plotted bars
			for (int i = 0; i < NUMBER_OF_WIRES; i++) {
				if (d_Yvalues[i] > MINIMUM_WIRE_VALUE) {
					if (horizontalDataAnnotation == null) {
						horizontalDataAnnotation = new DefaultDataAnnotation();
					}
					horizontalBarChartRenderer.setDataAnnotation(horizontalSemWireDataSet, i, horizontalDataAnnotation);
				}
			}
		}
        if ((showYBarValues==false) && (horizontalDataAnnotation != null)){
			horizontalDataAnnotation.setText("");
			horizontalDataAnnotation = null;
        }	
	}

	private Chart createChart() {
		horizontalTargetSemPlot = new Chart();
		horizontalBarChartRenderer = new BarChartRenderer();
		horizontalBarChartRenderer.setDataSource(createWireDataSource("Sem Wires"));
		
		// Renderer settings
		horizontalBarChartRenderer.setStyle(0, new Style(Color.red));
		// Bars fill their full slot width, so neighbouring wires touch.
		horizontalBarChartRenderer.setWidthPercent(100);
		horizontalBarChartRenderer.setDataLabelLayout(2);
		horizontalBarChartRenderer.setDataLabelling(2);

		// First annotation, used until labels are turned off.
		horizontalDataAnnotation = new DefaultDataAnnotation();
		
		horizontalTargetSemPlot.addRenderer(0, horizontalBarChartRenderer);

		PolylineChartRenderer polylineChartRenderer = new PolylineChartRenderer();
		polylineChartRenderer.setDataSource(createGaussianDataSource("Gaussian Fit"));
		// Right side Y Axis
		horizontalTargetSemPlot.addYAxis(true, false);
		horizontalTargetSemPlot.addRenderer(1, polylineChartRenderer);
		horizontalTargetSemPlot.getYScale(0).setTitle("Value");
		horizontalTargetSemPlot.getYScale(1).setTitle("Gaussian");
		horizontalTargetSemPlot.getYScale(1).getTitleRenderer().setRotation(270.0);
		
		horizontalTargetSemPlot.setXScaleTitle("Wire Number");
		horizontalTargetSemPlot.setHeaderText("Horizontal Target Sem Data");
		horizontalTargetSemPlot.getXScale().setCategory(true);
		horizontalTargetSemPlot.getXScale().setLabelRotation(90.0);
		horizontalTargetSemPlot.getXScale().setLabelFont(
				new Font("Dialog", Font.PLAIN, 12));

		horizontalTargetSemPlot.setAntiAliasingText(true);
		horizontalTargetSemPlot.setLegendVisible(true);
		horizontalTargetSemPlot.setLegendTitle("Sem Data");
		horizontalTargetSemPlot.setAntiAliasing(true);

		horizontalTargetSemPlot.addInteractor(new DataPickerInteractor());
		horizontalTargetSemPlot.addInteractor(new ZoomInteractor());

		// Create a location indicator from server values
		semLocationLineStroke = new BasicStroke(1.5f, BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
		// The marker starts at 14.5, the position where an SEM value of 0 maps.
		semLocation = new DataIndicator(3,
				new DataRange(14.5, 14.5), null);
		semLocation.getStyle().setStrokeColor(Color.black);
		semLocation.getStyle().setStroke(semLocationLineStroke);
		horizontalTargetSemPlot.addDecoration(semLocation);

		DataIndicator validSigmaRange = new DataIndicator(
				3, new DataRange(6.5, 22.5), null);
		validSigmaRange.getStyle().setStrokeColor(Color.magenta);
		horizontalTargetSemPlot.addDecoration(validSigmaRange);

		// Here the black strips span -0.5 to 0.5 and 28.5 to 29.5, the full slots of wires 1 and
		// 30, which differs from the mountain plot.
		DataIndicator noWireOneRange = new DataIndicator(3,
				new DataRange(-.5, .5), null);
		noWireOneRange.getStyle().setStrokeColor(Color.black);
		noWireOneRange.getStyle().setFillColor(Color.black);
		horizontalTargetSemPlot.addDecoration(noWireOneRange);

		DataIndicator noWireThirtyRange = new DataIndicator(
				3, new DataRange(28.5, 29.5), null);
		noWireThirtyRange.getStyle().setStrokeColor(Color.black);
		noWireThirtyRange.getStyle().setFillColor(Color.black);
		horizontalTargetSemPlot.addDecoration(noWireThirtyRange);
		
		return horizontalTargetSemPlot;
	}
	
	public void setBaseItemLabelsVisible(boolean b_onOff){
		// Only stores the flag; bars are relabelled or cleared on the next set call.
		showYBarValues = b_onOff;
	}
	
	public void setBarColor(Color barColor){
		// Replaces style 0 of the bar renderer, the red set in createChart.
		horizontalBarChartRenderer.setStyle(0, new Style(barColor));
	}

	public void setYAxisManual(double lowerBound, double upperBound) {
		// Manual Y axis scaling
		horizontalTargetSemPlot.getYAxis().setRange(lowerBound, upperBound);
	}
	
	public void setYAxisAuto(){
		horizontalTargetSemPlot.getYAxis().setAutoRange(true);	
	}
	
	public void setSemLocation(double d_trsmxValue) {
		// Swaps the marker the same way the mountain plot does, keeping a single dashed marker.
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
		// Same map as the mountain plot: -0.0375 maps to 7, 0.0375 maps to 22 and 0 maps to 14.5.
		// Exactly ±0.0375 leave semXLocation unchanged.
		if (semAxisValue < -.0375) {
			semXLocation = (semAxisValue + .1575) / .02 + 1;
		} else if (semAxisValue > -.0375 && semAxisValue < .0375) {
			semXLocation = (semAxisValue + .0375) / .005 + 7;
		} else if (semAxisValue > .0375) {
			// Example: 0.0575 gives (0.02)/.02+22 = 23.
			semXLocation = (semAxisValue - .0375) / .02 + 22;
		}
	}

}
