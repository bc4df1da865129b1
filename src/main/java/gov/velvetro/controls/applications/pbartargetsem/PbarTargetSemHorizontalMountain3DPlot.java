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

/**
 * Builds a 3D-style mountain chart of the 30 horizontal wires into the given panel, keeping up to
 * NUMBER_OF_TRACES traces.
 */
public class PbarTargetSemHorizontalMountain3DPlot {

	private static final long serialVersionUID = 1L;

	private final int NUMBER_OF_WIRES = 30;

	// Horizontal Target Sem Gaussian Graph definitions.
	private Chart horizontalTargetSemPlot  = null;
	/**
	 * Shared x values 0 to 29 for every trace. They are set by createMountainDataSource from the
	 * constructor, and each semData passed in must have the same length, 30.
	 */
	private double[] xValues = null;

	private MountainDataSource horizontalSemWireData = null;
	private DefaultDataSet horizontalSemWireDataSet = null;
	private int NUMBER_OF_TRACES = 80;  // Number of traces kept in the 3D mountain plot.

	private SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	/**
	 * Category labels, so x value j is shown as wire j+1.
	 */
	private final String[] wireNumbers = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
			"11", "12", "13", "14", "15","16", "17", "18", "19", "20",
			"21", "22", "23", "24", "25","26","27", "28", "29", "30"};

	// Target Sem location.
	private DataIndicator semLocation = null;
	private BasicStroke semLocationLineStroke = null;
	private float[] dash = {5.0f, 10.0f};

	private double semXLocation = 0;

	public PbarTargetSemHorizontalMountain3DPlot(JPanel topPanel){

		Chart chart = createChart();
		chart.setPreferredSize(new Dimension(500, 270));
		topPanel.add(chart);
	}

	// Create a set of default data used for the mountain plot.
	// Starts with a separate series name and loads the series X axis with useful data.
	private DefaultDataSet createMountainDataSource(String seriesName){

		// Set default mountain series name. 
		horizontalSemWireDataSet = new DefaultDataSet(seriesName);
		double[] yValues = new double[NUMBER_OF_WIRES];

		// Default X axis data for plot. 
		xValues = new double[NUMBER_OF_WIRES];

		for (int j=0 ; j<NUMBER_OF_WIRES ; j++) {
			xValues[j] = j; // 0 to 29
		}

		horizontalSemWireDataSet.set(xValues, yValues);

		// Set the default data labels.
		horizontalSemWireDataSet.setDataLabels(wireNumbers);

		return horizontalSemWireDataSet;
	}

	// Adds a data set stamped with the current system time.
	public void addHorizontalSemDataset(double[] semData){

		// This overload stamps the header with the current time, not a record time.
		horizontalSemWireDataSet = new DefaultDataSet("Sem Wires", xValues, semData);
		horizontalSemWireDataSet.setDataLabels(wireNumbers);
		horizontalSemWireData.addDataSet(horizontalSemWireDataSet);

		// Update the Chart header with the timeStamp of a general system time.
		horizontalTargetSemPlot.setHeaderText("Horizontal Target Sem Data " + PbarTargetSem.timeStamper());
	}

	// Adds a data set stamped with the time of the logged data record.
	public void addHorizontalSemDataset(double[] semData, int position){

		// The header below takes d_tsmhaTimes in seconds. The long cast drops fractions before
		// *1000 gives milliseconds: 1500000000.7 s -> 1500000000000 ms.
		horizontalSemWireDataSet = new DefaultDataSet("Sem Wires", xValues, semData);
		horizontalSemWireData.addDataSet(horizontalSemWireDataSet);

		// Update the Chart header with the timeStamp of the actual logged data.
		horizontalTargetSemPlot.setHeaderText("Horizontal Target Sem Data " + timeFormat.format(new Date(PbarTargetSemLoggedData.d_tsmhaTimes[0][position] * 1000)));
	}

	private Chart createChart(){ 

		horizontalTargetSemPlot = new Chart();
		PolylineChartRenderer polylineChartRenderer = new PolylineChartRenderer();
		horizontalSemWireData = new MountainDataSource(createMountainDataSource("Sem Wires"));
		// Caps the retained traces at NUMBER_OF_TRACES; setVisableDataSetsValue changes the cap
		// later.
		horizontalSemWireData.setMaxDataSetsCnt(NUMBER_OF_TRACES);
		horizontalSemWireData.setXOffset(0.02);

		polylineChartRenderer.setDataSource(horizontalSemWireData);
		horizontalTargetSemPlot.addRenderer(0, polylineChartRenderer);

		// Graph axis and title stuff.
		horizontalTargetSemPlot.getYScale(0).setTitle("Value");
		// The Y axis is hidden in the 3D view.
		horizontalTargetSemPlot.getYScale(0).setVisible(false);

		horizontalTargetSemPlot.getXScale().setCategory(true);
		horizontalTargetSemPlot.getXScale().setLabelRotation(90.0);
		horizontalTargetSemPlot.getXScale().setLabelFont(new Font("Dialog", Font.PLAIN, 12));
		horizontalTargetSemPlot.setXScaleTitle("Wire Numbers");

		horizontalTargetSemPlot.setHeaderText("Horizontal Target Sem Data");
		horizontalTargetSemPlot.setAntiAliasingText(true);
		horizontalTargetSemPlot.setAntiAliasing(true);
		horizontalTargetSemPlot.addInteractor(new DataPickerInteractor());
		horizontalTargetSemPlot.addInteractor(new DataRangePickerInteractor());
		horizontalTargetSemPlot.addInteractor(new ZoomInteractor());

		// Dotted line for semXLocation
		semLocationLineStroke = new BasicStroke(1.5f, 
				BasicStroke.CAP_SQUARE, 
				BasicStroke.JOIN_MITER, 
				10.0f, dash, 0.0f);

		// Initial location of the black dotted indicator (3 = vertical indicator).
		semLocation = new DataIndicator(3, new DataRange(14.5, 14.5), null);

		// Set the color for the x3d plot line.
		semLocation.getStyle().setStrokeColor(Color.black);

		// Dotted stroke created above.
		semLocation.getStyle().setStroke(semLocationLineStroke);

		// Add the line to the chart.
		horizontalTargetSemPlot.addDecoration(semLocation);

		// 6.5 to 22.5 spans x 7 through 22, i.e. wires labelled 8 to 23, with both bounds halfway
		// between wires.
		DataIndicator validSigmaRange = new DataIndicator(3, new DataRange(6.5, 22.5), null);
		validSigmaRange.getStyle().setStrokeColor(Color.magenta);
		horizontalTargetSemPlot.addDecoration(validSigmaRange);

		// Add the far left invalid range for the bad wire data.
		DataIndicator noWireOneRange = new DataIndicator(3, new DataRange(0.0, 0.5), null);
		// x 0 to 0.5 covers the wire labelled "1".
		noWireOneRange.getStyle().setStrokeColor(Color.black);
		noWireOneRange.getStyle().setFillColor(Color.black);
		horizontalTargetSemPlot.addDecoration(noWireOneRange);

		// Add the far right invalid range for the bad wire data.
		DataIndicator noWireThirtyRange = new DataIndicator(3, new DataRange(28.5, 29.0), null);
		// x 28.5 to 29 covers the wire labelled "30".
		noWireThirtyRange.getStyle().setStrokeColor(Color.black);
		noWireThirtyRange.getStyle().setFillColor(Color.black);
		horizontalTargetSemPlot.addDecoration(noWireThirtyRange);

		return horizontalTargetSemPlot;

	} // End private Chart createChart()

	// This controls the persistance of the plot.
	public void setVisableDataSetsValue(int visableDataSetsValue){

		NUMBER_OF_TRACES = visableDataSetsValue;
		horizontalSemWireData.setMaxDataSetsCnt(NUMBER_OF_TRACES);

	}

	public int getVisableDataSetsValue(){

		return horizontalSemWireData.getMaxDataSetsCnt();

	}

	///////////////////////////////////////////////////
	// Manually and automatically maintain the Y axis//
	///////////////////////////////////////////////////

	public void setYAxisManual(double yAxisMin, double yAxisMax){
		horizontalTargetSemPlot.getYAxis().setRange(yAxisMin, yAxisMax);
	}

	public void setYAxisAuto(){
		horizontalTargetSemPlot.getYAxis().setAutoRange(true);
	}

	public void setSemLocation(double d_trsmxValue){
		// The old line is removed first so only one location line is on the chart at a time.
		horizontalTargetSemPlot.removeDecoration(semLocation);
		calculateSemLocation(d_trsmxValue);
		semLocation = new DataIndicator(3, new DataRange(semXLocation, semXLocation), null);
		semLocation.getStyle().setStrokeColor(Color.black);
		semLocation.getStyle().setStroke(semLocationLineStroke);
		horizontalTargetSemPlot.addDecoration(semLocation);
	}

	// Converts the sem position to a position on the wire axis; the central wires are more closely spaced
	// than the outer ones.
	private void calculateSemLocation(double d_trsmxValue){

		// Three linear pieces on the x axis: pitch 0.02 below -0.0375, pitch 0.005 in the centre,
		// pitch 0.02 above 0.0375. The pieces meet: -0.0375 maps to 7 from both sides and 0.0375
		// to 22. The comparisons are strict, so exactly -0.0375, exactly 0.0375 or NaN match no
		// branch and semXLocation keeps its previous value.
		if (d_trsmxValue < -0.0375 ) {
			// -0.1575 -> 1; -0.0975 -> 0.06/0.02 + 1 = 4.
			semXLocation = ((d_trsmxValue - (-0.1575))/0.02)+1;
			return;

		}
		if (d_trsmxValue > -0.0375 && d_trsmxValue < 0.0375) {
			// 0 -> 0.0375/0.005 + 7 = 14.5.
			semXLocation = ((d_trsmxValue - (-0.0375))/0.005)+7;
			return;
		}
		if (d_trsmxValue > 0.0375) {
			// 0.06 -> 0.0225/0.02 + 22 = 23.125.
			semXLocation = ((d_trsmxValue - (0.0375))/0.02)+22;
			return;

		}

	}



}
