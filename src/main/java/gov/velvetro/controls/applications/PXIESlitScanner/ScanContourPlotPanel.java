package gov.velvetro.controls.applications.PXIESlitScanner;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet3D;
import cern.jdve.graphic.ColorPalette;
import cern.jdve.graphic.CustomPalette;
import cern.jdve.graphic.RainbowPalette;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.renderer.ContourChartRenderer;

import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel that is displayed for the Contour Plot.
 */
public class ScanContourPlotPanel extends JPanel {

	/**
	 * required by the Serializable interface
	 */
	private static final long serialVersionUID = 1L;

	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	String xDevice;
	double xMin;            // Actual minimum x value
	double xMax;            // Actual maximum x value
	double xDelta;
	String yDevice;
	double yMin;            // Actual minimum y value
	double yMax;            // Actual maximum y value
	double yDelta;
	String intensityDevice;
	double intensityMin;    // Min intensity value used for scaling color axis
	double intensityMax;    // Max intensity value used for scaling color axis
	boolean negativeIntensitySignal = false; // configured intensity device should decrease in intensity on an increase in beam intensity
	double xData[];
	double yData[];
	double intensityData[];
	DefaultDataSet3D dataSet;
	boolean autoColorRange;
	boolean extendedColorPaletteSelection;
	boolean paletteSpecified = false;
	boolean useCustomPalette = false;
	int colorScheme = 0;

	// Only needed for interactive contour plot
	double slidingSlitSpeed;    // speed of sliding slit
	int slidingSlitAxis;        // HORIZONTAL or VERTICAL
	String slidingSlitDevice;
	double slidingSlitStart;    // start point of sliding slit
	double slidingSlitStop;        // stop point of sliding slit
	String secondSlitDevice;
	double secondSlitStart;        // start point of 2nd slit
	double secondSlitStop;        // stop point of 2nd slit
	double secondSlitStepSize;
	double intensityInitial;    // initial value of intensity data points
	int nSlidingSlit;        // number of points in sliding slit axis
	int nSecondSlit;        // number of points in second slit axis
	double slidingSlitPoints[];
	double slidingSlitDelta;
	double slidingSlitMin;    // Actual minimum value of sliding slit axis
	                        // (always < slidingSlitMax)
	double slidingSlitMax;    // Actual maximum value of sliding slit axis
	                        // (always > slidingSlitMin)
	double secondSlitPoints[];
	double secondSlitDelta;
	double secondSlitMin;    // Actual minimum value of second slit axis
	                        // (always < secondSlitMax)
	double secondSlitMax;    // Actual maximum value of second slit axis
	                        // (always > secondSlitMin)

	boolean displayDataText;

	DoScan doScan = null;

	// This section is for displaying the analysis data
	int maxAnalysisCol = 5;
	int maxAnalysisRow = 4;
	/**
	 * Fixes the analysis slot count at 20. The arrays below are sized once from it.
	 */
	int maxAnalysisData = maxAnalysisCol * maxAnalysisRow;
	JPanel displayAnalysisPanel;
	JPanel analysisDataPanel[] = new JPanel[maxAnalysisData];
	JLabel analysisDataData[] = new JLabel[maxAnalysisData];

	boolean slitsDefined = false;
	/**
	 * -1 marks that no point has been kept.
	 */
	int lastSlidingSlitIndex = -1;
	int lastSecondSlitIndex = -1;
	/**
	 * 1 means the sliding index is rising, -1 falling, and 0 not yet known.
	 */
	int lastDirection = 0;
	double lastIntensity = 0;
	double intensityAvgSum = 0;
	int nIntensityAvgSum = 0;

	int preferredHeight;
	int preferredWidth;
	JPanel contourPlotPanel;
	ContourChartRenderer contourChartRenderer;

	NumberFormat nf = new DecimalFormat("#0.###");

	JLabelFixedSize slidingSlitDeviceDataData = null;
	JLabelFixedSize secondSlitDeviceDataData = null;
	JLabelFixedSize intensityDeviceDataData = null;
	JLabel intensitySaturationMessage = null;

	JPanel slidingSlitDeviceDataPanel = null;
	JPanel secondSlitDeviceDataPanel = null;
	JPanel intensityDeviceDataPanel = null;

	Color darkGreen = PXIESlitScanner.darkGreen;

	ColorScalePanel colorScalePanel = null;

	/**
	 * 255 is the upper limit the non-interactive constructor allows.
	 */
	int nLevel = 255;
	double exp = 1.0;

	// Stores parameters needed by the scan process
	// These are variables to set up a contour plot for an interactive scan
	// (non-interactive scan specifies a fixed set of input data)
	// note: the axes in the interactive contour plot do not have to
	// correspond directly to the slits.
	public ScanContourPlotPanel(double slidingSlitSpeed, int slidingSlitAxis,
			String slidingSlitDeviceName, double slidingSlitDeviceStart,
			double slidingSlitDeviceStop, String secondSlitDeviceName,
			double secondSlitDeviceStart, double secondSlitDeviceStop,
			double secondSlitDeviceStepSize,
			String intensityDeviceName, double intensityMin,
			double intensityMax, double intensityInitial, 
			boolean negativeIntensitySignal,			
			boolean autoColorRange, boolean extendedColorPaletteSelection,
			boolean displayDataText, DoScan doScan) {

		// Interactive setup. The grid is built from the slit ranges and filled with
		// intensityInitial until readings arrive.
		this.slidingSlitSpeed = slidingSlitSpeed;

		this.slidingSlitAxis = slidingSlitAxis;

		slidingSlitDevice = new String(slidingSlitDeviceName);

		this.slidingSlitStart = slidingSlitDeviceStart;
		this.slidingSlitStop = slidingSlitDeviceStop;

		secondSlitDevice = new String(secondSlitDeviceName);

		this.secondSlitStart = secondSlitDeviceStart;
		this.secondSlitStop = secondSlitDeviceStop;
		this.secondSlitStepSize = secondSlitDeviceStepSize;

		intensityDevice = new String(intensityDeviceName);

		this.intensityMin = intensityMin;
		this.intensityMax = intensityMax;
		
		this.intensityInitial = intensityInitial;	
		
		this.negativeIntensitySignal = negativeIntensitySignal;


		this.autoColorRange = autoColorRange;
		this.extendedColorPaletteSelection = extendedColorPaletteSelection;

		this.displayDataText = displayDataText;

		this.doScan = doScan;

		// Compute parameters used for an interactive scan

		this.slidingSlitMin = this.slidingSlitStart;
		this.slidingSlitMax = this.slidingSlitStop;

		if (this.slidingSlitStart > this.slidingSlitStop) {
			this.slidingSlitMin = this.slidingSlitStop;
			this.slidingSlitMax = this.slidingSlitStart;
		}

		// assume scan at 20 points/sec
		this.nSlidingSlit = (int) (((slidingSlitMax - slidingSlitMin)/ slidingSlitSpeed) * 20.0);

		
		this.slidingSlitDelta = (slidingSlitMax - slidingSlitMin)/ nSlidingSlit;

		this.slidingSlitPoints = new double[nSlidingSlit + 1];
		for (int i = 0; i < slidingSlitPoints.length; i++) {

			// don't know what direction the sliding scan will go while
			// in progress. Fill array in increasing order, so only have
			// to concern ourselves with the start and stop values after
			// the scan has completed.

			slidingSlitPoints[i] = slidingSlitMin + (i*slidingSlitDelta);
		}

		this.secondSlitMin = secondSlitDeviceStart;
		this.secondSlitMax = secondSlitDeviceStop;

		if (secondSlitDeviceStart > secondSlitDeviceStop) {
			this.secondSlitMin = secondSlitDeviceStop;
			this.secondSlitMax = secondSlitDeviceStart;
		}

		this.secondSlitDelta = secondSlitDeviceStepSize;
		double secondSlitSteps = (secondSlitDeviceStop - secondSlitDeviceStart)/ secondSlitDelta;
		this.nSecondSlit = (int) Math.abs(secondSlitSteps);
		if (Math.abs(Math.rint(secondSlitSteps) - secondSlitSteps) < 1e-9) this.nSecondSlit = (int) Math.abs(Math.rint(secondSlitSteps));

		int x = 0;
		// The stop value gets its own point only when whole steps from start reach it, allowing for
		// rounding error in the quotient.
		// Start 0, stop 10 and step 2 give n = 5, and 0 + 2*5 == 10, so there are 6 points: 0, 2,
		// ..., 10.
		if ((secondSlitDelta * nSecondSlit) + secondSlitDeviceStart == secondSlitDeviceStop || Math.abs(nSecondSlit - secondSlitSteps) < 1e-9) {
			x = 1;
		}

		this.secondSlitPoints = new double[nSecondSlit + x];
		int length = this.secondSlitPoints.length;
		for (int i = 0; i < length; i++) {

			// don't know what direction the second slit scan will go while
			// in progress. Fill array in increasing order, so only have
			// to concern ourselves with the start and stop values after
			// the scan has completed.

			double idx = i;

			// For a downward scan the index is mirrored, so with a negative step the array still
			// ascends. Start 10, stop 0 and step -2 give points 0, 2, ..., 10.
			if (secondSlitDeviceStart > secondSlitDeviceStop) {
				idx = (length - 1) - i;
			}

			secondSlitPoints[i] = (secondSlitDeviceStart + (idx * this.secondSlitStepSize));
		}

		// Taken positive only after the points are built. The index rounding in setDataPoint
		// measures up from secondSlitPoints[0]. secondSlitStepSize keeps its sign.
		this.secondSlitDelta = Math.abs(this.secondSlitDelta);

		// Configure x, y axes for display purposes.
		// Intensity is represented as the color of the contour plot
		// If the sliding slit is horizontal, the sliding slit data is
		// displayed by the x axis. To swap the x/y roles, the y axis
		// has to display the sliding slit data.

		xData = slidingSlitPoints;
		this.xDevice = slidingSlitDeviceName;
		xDelta = this.slidingSlitDelta;

		yData = secondSlitPoints;
		this.yDevice = secondSlitDeviceName;
		yDelta = this.secondSlitDelta;

		if (this.slidingSlitAxis == 1) { // vertical sliding slit
			// swap x, y axes so that the x axis displays the vertical slit
			// and the y axis displays the horizontal slit
			yData = this.slidingSlitPoints;
			this.yDevice = slidingSlitDeviceName;
			yDelta = this.slidingSlitDelta;

			xData = this.secondSlitPoints;
			this.xDevice = secondSlitDeviceName;
			xDelta = this.secondSlitDelta;
		}

		// Axis limits extend half a step past the outer points, so each sample sits centered in
		// its own cell. Points 0 to 10 with delta 2 give a range of -1 to 11.
		this.xMin = xData[0] - (xDelta/2.0);
		this.xMax = xData[xData.length - 1] + (xDelta/2.0);

		this.yMin = yData[0] - (yDelta/2.0);
		this.yMax = yData[yData.length - 1] + (yDelta/2.0);

		this.slitsDefined = true;

		// fill intensityData with initial value - NaN works, but with 2D data
		// it doesn't display gray (for automatic coloring it starts with the
		// min intensity value, so all the intensity values are always "valid".

		this.intensityData = new double[this.slidingSlitPoints.length* this.secondSlitPoints.length];

		Arrays.fill(this.intensityData, this.intensityInitial);

		this.slitsDefined = true;

		initialize();
	}


	// Stores parameters needed to display existing data.
	// These are the parameters for a non-interactive scan.
	public ScanContourPlotPanel(String xDevice, double xMin, double xMax,
			String yDevice, double yMin, double yMax, String intensityDevice,
			double intensityMin, double intensityMax, 
			boolean negativeIntensitySignal,
			double xData[], double yData[], double intensityData[],
			boolean autoColorRange, boolean extendedColorPaletteSelection,
			boolean paletteSpecified, boolean useCustomPalette, 
			double exp, int nLevel, int colorScheme,
			boolean displayDataText) {

		// Display-only setup. The arrays are copied, so later changes by the caller do not reach
		// the plot.
		this.xDevice = new String(xDevice);

		this.xMin = xMin;
		this.xMax = xMax;

		this.yDevice = new String(yDevice);

		this.yMin = yMin;
		this.yMax = yMax;

		this.intensityDevice = new String(intensityDevice);

		this.intensityMin = intensityMin;
		this.intensityMax = intensityMax;
		
		this.negativeIntensitySignal = negativeIntensitySignal;		

		this.xData = new double[xData.length];
		for (int i = 0; i < xData.length; i++) {
			this.xData[i] = xData[i];
		}

		this.yData = new double[yData.length];
		for (int i = 0; i < yData.length; i++) {
			this.yData[i] = yData[i];
		}

		this.intensityData = new double[intensityData.length];
		for (int i = 0; i < intensityData.length; i++) {
			this.intensityData[i] = intensityData[i];
		}

		this.autoColorRange = autoColorRange;
		this.extendedColorPaletteSelection = extendedColorPaletteSelection;

		// A non-positive exponent falls back to 1.
		if (exp <= 0.0) {
			exp = 1.0;
		}

		this.exp = exp;

		// Level count is held to 2..255.
		if (nLevel < 2) {
			nLevel = 2;
		}

		if (nLevel > 255) {
			nLevel = 255;
		}

		this.nLevel = nLevel;

		this.paletteSpecified = paletteSpecified;
		this.useCustomPalette = useCustomPalette;
		this.colorScheme = colorScheme;

		this.displayDataText = displayDataText;

		initialize();
	}



	/**
	 * Shared by both constructors. It needs all fields set first, because the chart and labels
	 * read them.
	 */
	void initialize(){

		this.preferredHeight = 700;

		// The extra height leaves room for the palette selector, sliders and copy button.
		if (this.extendedColorPaletteSelection) {
			this.preferredHeight = 800;
		}

		this.preferredWidth = 800;

		this.setPreferredSize(new Dimension(this.preferredWidth, this.preferredHeight));

		contourPlotPanel = new ContourPlotPanel(this.paletteSpecified, this.useCustomPalette, this.colorScheme);


		this.setLayout(new BorderLayout());

		this.add(contourPlotPanel, BorderLayout.CENTER);

		this.setVisible(true);

	}

	// adds the current data point to the intensityData array, with some
	// interpolation of missing data, and draws the image.
	public void setDataPoint(double slidingSlitValue, double secondSlitValue, double intensity) {

		// Only the interactive constructor sets slitsDefined, so a panel built from existing data
		// ignores every call here.
		if (!this.slitsDefined) {
			return;
		}

		if (this.displayDataText) {
			if (slidingSlitDeviceDataData != null) {
				if ((this.slidingSlitDeviceDataPanel != null) && (this.slidingSlitDeviceDataPanel.isVisible())) {
					slidingSlitDeviceDataData.setText(nf.format(slidingSlitValue));
				}
			}

			if (secondSlitDeviceDataData != null) {
				if ((this.secondSlitDeviceDataPanel != null) && (this.secondSlitDeviceDataPanel.isVisible())) {
					secondSlitDeviceDataData.setText(nf.format(secondSlitValue));
				}
			}

			if ((intensityDeviceDataData != null) && (this.intensityDeviceDataPanel != null)) {
				if (this.intensityDeviceDataPanel.isVisible()) {
					intensityDeviceDataData.setText(nf.format(intensity));				
				}

				if (doScan != null) {
					Color foreGroundColor = darkGreen;

					// note that this is an approximation, since its possible for
					// the direction of the beam to change in the save timing
					// that an intensity value is read from the hardware.

					if (this.doScan.getNegativeIntensitySignal()) {
						// want to record values that are less than the saturation value
						if (intensity < this.doScan.getIntensitySaturation()) {
							foreGroundColor =  Color.red;
						}
					}
					else {	
						// want to record values that are greater than the saturation value
						if (intensity > this.doScan.getIntensitySaturation()) {
							foreGroundColor =  Color.red;
						}
					}
					this.intensityDeviceDataData.setForeground(foreGroundColor);
				}
			}

			if (doScan != null) {

				if (intensitySaturationMessage != null) {

					int nSaturated = this.doScan.getIntensitySaturationCount();

					// The message is only ever made visible here. Once shown, it stays shown.
					if (nSaturated > 0) {
						intensitySaturationMessage.setText("Intensity Saturated " + nSaturated + " Points");
						intensitySaturationMessage.setVisible(true);
					}
				}
			}
		}

		// Rounds to the nearest grid index. With min 0 and delta 0.1, a value of 0.26 gives 2.6 +
		// 0.5 = 3.1, so index 3. The int cast truncates toward zero, so a value up to one full
		// step below the minimum still lands on index 0.
		int slidingSlitIndex = (int) (((slidingSlitValue - this.slidingSlitMin) / this.slidingSlitDelta) + 0.5);
		int secondSlitIndex = (int) (((secondSlitValue - this.secondSlitPoints[0]) / this.secondSlitDelta) + 0.5);

		// Silently ignore out-of-bounds values.
		if ((slidingSlitIndex < 0) || (slidingSlitIndex >= this.slidingSlitPoints.length)) {
			return;
		}

		if ((secondSlitIndex < 0) || (secondSlitIndex >= this.secondSlitPoints.length)) {
			return;
		}

		// lastDirection 0 means the sliding slit's direction on the current second slit row is not
		// yet known. Negative last indices mean no point has been kept since the last reset.
		if (lastDirection == 0) {
			if ((lastSlidingSlitIndex < 0) || (lastSecondSlitIndex < 0)) {
				// just save first point
				lastSlidingSlitIndex = slidingSlitIndex;
				lastSecondSlitIndex = secondSlitIndex;
				lastIntensity = intensity;
				return;
			}
		}

		// A point on a different second slit row replaces the kept point instead of starting a row
		// with it.
		if (lastDirection == 0) {
			if (lastSecondSlitIndex != secondSlitIndex) {
				// just save next data point
				lastSlidingSlitIndex = slidingSlitIndex;
				lastSecondSlitIndex = secondSlitIndex;
				lastIntensity = intensity;				
				return;				
			}
		}

		// Repeated readings at the kept sliding index only replace the kept intensity. Averaging
		// starts only once the direction is known.
		if (lastDirection == 0){
			if (lastSlidingSlitIndex == slidingSlitIndex) {
				// just save next data point
				lastSlidingSlitIndex = slidingSlitIndex;
				lastSecondSlitIndex = secondSlitIndex;
				lastIntensity = intensity;
				return;
			}
		}

		// The direction is fixed by the first change of sliding index on this row. The row is then
		// filled from its starting edge up to the kept point.
		if (lastDirection == 0) {
			// determine direction sliding slit has gone, save begin data
			lastDirection = 1;
			if (slidingSlitIndex < lastSlidingSlitIndex) {
				lastDirection = -1;
			}

			fillBeginData();
		}

		// After the checks above, a newly fixed direction always reaches this branch, because the
		// second slit index has not changed.
		if (lastSecondSlitIndex == secondSlitIndex) {
			// still at the same index as before
			fillIntermediateData(slidingSlitIndex, secondSlitIndex, intensity);
			return;
		}

		// A second slit change closes the row. The remaining cells get the last intensity, and
		// this reading becomes the first kept point of the next row.
		fillEndData();

		// note: next data point is at a different second slit index
		// so treat as if starting a new direction for the sliding slit

		lastSlidingSlitIndex = slidingSlitIndex;
		lastSecondSlitIndex = secondSlitIndex;
		lastIntensity = intensity;				
		lastDirection = 0;

		return;
	}

	/**
	 * Called when a scan ends. With automatic color range, the scale is taken from the whole grid,
	 * including cells still at intensityInitial.
	 */
	public void plotComplete() {
		if (this.doScan != null) {
			if (this.doScan.getCompleted()) {
				if (this.slidingSlitDeviceDataPanel != null){
					this.slidingSlitDeviceDataPanel.setVisible(false);
				}

				if (this.secondSlitDeviceDataPanel != null){
					this.secondSlitDeviceDataPanel.setVisible(false);
				}

				if (this.intensityDeviceDataPanel != null){
					this.intensityDeviceDataPanel.setVisible(false);
				}
			}
		}

		// The color scale stays hidden until this range exists, because the axis is drawn from
		// intensityMin and intensityMax.
		if (this.autoColorRange) {
			double minValue = Double.MAX_VALUE;
			double maxValue = -Double.MAX_VALUE;

			// find min and max values in the intensity data array
			for (int j = 0; j < this.intensityData.length; j++) {
				if (this.intensityData[j] > maxValue) {
					maxValue = this.intensityData[j];
				}

				if (this.intensityData[j] < minValue) {
					minValue = this.intensityData[j];
				}
			}

			this.intensityMin = minValue;
			this.intensityMax = maxValue;

			this.colorScalePanel.setVisible(true);

			this.colorScalePanel.createAxis();
		}

		// set intensity data by parameters for last data point collected
		fillEndData();
	}

	/**
	 * Hides the automatic color scale, since its range was never computed.
	 */
	public void plotIncomplete() {
		if (this.autoColorRange) {
			this.colorScalePanel.setVisible(false);
		}
		
		// set intensity data by parameters for last data point collected
		fillEndData();
	}
	
	/**
	 * Clears all analysis slots, then shows at most maxAnalysisData entries from the scan's
	 * analysis.
	 */
	public void displayAnalysis() {
		
		if (!this.displayDataText) {
			return;
		}

		// reset analysis data
		displayAnalysisPanel.setVisible(false);

		for (int i = 0; i < maxAnalysisData; i++) {
			analysisDataPanel[i].setVisible(false);
			analysisDataData[i].setText("");
		}

		if (doScan == null) { // not a scan thread?
			return;
		}

		AnalyzeData analyzeData = doScan.getAnalyzeData();

		if (analyzeData == null) {
			return;
		}

		ArrayList calculatedData = analyzeData.calculatedData;

		if (calculatedData.size() <= 0) {
			return;
		}

		int entries = calculatedData.size();

		// Entries beyond 20 (5 columns by 4 rows) are not shown.
		if (entries > this.maxAnalysisData) {
			entries = this.maxAnalysisData;
		}

		for (int i = 0; i < entries; ++i) {

			AnalysisDataItem analysisDataItem = (AnalysisDataItem) calculatedData.get(i);

			analysisDataPanel[i].setVisible(true);

			if (analysisDataItem.value instanceof Double) {
				analysisDataData[i].setText(analysisDataItem.label + "&nbsp;&nbsp;" + nf.format(((Double) analysisDataItem.value).doubleValue()));		
			} else {
				analysisDataData[i].setText(analysisDataItem.label + "&nbsp;&nbsp;" + analysisDataItem.value.toString());
			}
		}

		displayAnalysisPanel.setVisible(true);
	}

	/**
	 * Writes one grid cell from slit indices. Indices outside the grid are dropped.
	 */
	private void setData(int slidingSlitIndex, int secondSlitIndex, double intensity) {
		if (!this.slitsDefined) {
			return;
		}

		// need to convert to x,y coordinates since setting contour data
		// for actual plot
		int xIndex = slidingSlitIndex;
		int yIndex = secondSlitIndex;

		// This must match the axis swap in the interactive constructor, or values would land in
		// the transposed cell.
		if (this.slidingSlitAxis == 1) { // vertical sliding slit
			xIndex = secondSlitIndex;
			yIndex = slidingSlitIndex;
		}

		if ((xIndex < 0) || (xIndex >= xData.length)) {
			return;
		}

		if ((yIndex < 0) || (yIndex >= yData.length)) {
			return;
		}

		// Row-major layout with x varying fastest. With 101 x points, x 3 and y 2 give 2*101 + 3 =
		// 205.
		int index = (yIndex * xData.length) + xIndex;

		intensityData[index] = intensity;

		double xValue = xData[xIndex];
		double yValue = yData[yIndex];

		// The chart data set is updated cell by cell so the plot shows the point without a
		// rebuild.
		dataSet.set(xIndex, yIndex, xValue, yValue, intensity);

		return;
	}

	// sets intensityData array based on parameters from last data point
	// collected. No averaging of intensity values
	private void fillEndData() {

		// Completes the current row from the kept point to the far edge in the travel direction,
		// using the kept intensity. It then clears the state so the next reading starts a new row.
		int i;

		if (!this.slitsDefined) {
			return;
		}

		// Does nothing when no direction was established, for example when a row ended after a
		// single reading.
		if (lastDirection == 0) {
			return;
		}

		if (lastDirection > 0) {  // sliding slit scan up to end of range
			for (i = lastSlidingSlitIndex; i < this.slidingSlitPoints.length; i++) {
				setData(i, lastSecondSlitIndex, lastIntensity);
			}
		}
		else {  // sliding slit scan down to end of range
			for (i = lastSlidingSlitIndex; i >= 0; i--) {
				setData(i, lastSecondSlitIndex, lastIntensity);
			}
		}

		// forget the last data
		lastSlidingSlitIndex = -1;
		lastSecondSlitIndex = -1;
		lastIntensity = 0;
		lastDirection = 0;
	}

	// Sets intensityData array at the beginning of the range from the first
	// collected data, i.e., make the beginning values look like the first
	// collected data value
	private void fillBeginData() {

		// Gives the cells before the first reading on a row, counted from the edge the slit
		// started at, the first reading's intensity.
		int i;

		if (!this.slitsDefined) {
			return;
		}

		if (lastDirection == 0) {
			return;
		}

		// Moving up, the start edge is index 0. Moving down, it is the last index.
		if (lastDirection > 0) {  // sliding slit scan up to end of range
			for (i = 0; i <= lastSlidingSlitIndex; i++) {
				setData(i, lastSecondSlitIndex, lastIntensity);
			}
		}
		else {  // sliding slit scan down to end of range
			for (i = lastSlidingSlitIndex; i < this.slidingSlitPoints.length; i++) {
				setData(i, lastSecondSlitIndex, lastIntensity);
			}
		}
	}

	// for the same index on the second slit data axis, linearly interpolate
	// the intensity between the current sliding slit index and the last sliding
	// slit index. Intensities at the same sliding slit index are averaged.
	private void fillIntermediateData(int slidingSlitIndex, int secondSlitIndex, double intensity) {

		// Updates the cells between the kept point and the new reading on the same row.
		double avg;
		double incr;
		double avgIntensity;
		int i;

		if (!this.slitsDefined) {
			return;
		}

		if (lastDirection == 0) {
			return;
		}

		if (secondSlitIndex != lastSecondSlitIndex) {
			// not interpolating across second slit ranges
			return;
		}

		// The first repeat seeds the sum with the kept intensity as one sample. The average is
		// stored as the kept intensity, so later interpolation starts from it.
		if (slidingSlitIndex == lastSlidingSlitIndex) {
			// average values for same sliding slit index
			if (nIntensityAvgSum == 0) {
				nIntensityAvgSum = 1;
				intensityAvgSum = lastIntensity;
			}

			nIntensityAvgSum++;
			intensityAvgSum = intensityAvgSum + intensity;

			avg = intensityAvgSum / nIntensityAvgSum;

			setData(slidingSlitIndex, secondSlitIndex, avg);

			lastSlidingSlitIndex = slidingSlitIndex;
			lastSecondSlitIndex = secondSlitIndex;
			lastIntensity = avg;
			return;
		}

		// reset the intensity averaging values
		intensityAvgSum = 0;
		nIntensityAvgSum = 0;

		// incr is the change per grid step. With last index 2 at 10 and current index 5 at 16,
		// incr is 2, so cells 3, 4 and 5 get 10, 12 and 14. The kept intensity then becomes 16.
		incr = (intensity-lastIntensity)/Math.abs(slidingSlitIndex - lastSlidingSlitIndex);

		// If the slit reverses within a row, the loop range is empty. Nothing is written, but the
		// kept point still moves to the new index.
		if (lastDirection > 0) {
			int idx = 0;
			for (i = lastSlidingSlitIndex + 1; i <= slidingSlitIndex; i++) {
				avgIntensity = lastIntensity + (idx * incr);
				setData(i, secondSlitIndex, avgIntensity);
				idx++;
			}
		}
		else {
			int idx = 0;
			for (i = lastSlidingSlitIndex - 1; i >= slidingSlitIndex; i--) {
				avgIntensity = lastIntensity + (idx * incr);
				setData(i, secondSlitIndex, avgIntensity);
				idx++;
			}
		}

		lastSlidingSlitIndex = slidingSlitIndex;
		lastSecondSlitIndex = secondSlitIndex;
		lastIntensity = intensity;
		return;
	}

	/**
	 * Builds the header, chart, color scale and optional palette controls. It writes several outer
	 * fields that setDataPoint reads later.
	 */
	class ContourPlotPanel extends JPanel {

		/**
		 * required by the Serializable interface
		 */
		private static final long serialVersionUID = 1L;
		private Chart chart;

		RainbowPalette defaultPalette;
		CustomPalette customPalette;

		public ContourPlotPanel(boolean paletteSpecified, boolean useCustomPalette, int colorScheme) {
			initComponents(paletteSpecified, useCustomPalette, colorScheme);
		}

		private void initComponents(boolean paletteSpecified, boolean useCustomPalette, int colorScheme) {

			setLayout(new BorderLayout());

			JPanel topPanel = new JPanel();

			GridBagLayout gridBagLayout = new GridBagLayout();
			topPanel.setLayout(gridBagLayout);

			GridBagConstraints gridBagConstraints = new GridBagConstraints();

			add(topPanel, BorderLayout.NORTH);

			JPanel titlePanel = new JPanel();
			titlePanel.setLayout(new BorderLayout());
			JLabel headerLabel1 = new JLabel(intensityDevice + " Contour Plot of " + yDevice + " vs " + xDevice);
			Font f = headerLabel1.getFont();
			headerLabel1.setFont(f.deriveFont(f.getSize() + 6f));

			titlePanel.add(headerLabel1, BorderLayout.CENTER);

			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridwidth = 3;
			gridBagConstraints.anchor = GridBagConstraints.CENTER;

			gridBagLayout.setConstraints(titlePanel, gridBagConstraints);

			topPanel.add(titlePanel);

			JLabel headerLabel2 = new JLabel(simpleDateFormat.format(new Date()));
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.gridwidth = 3;
			gridBagConstraints.anchor = GridBagConstraints.CENTER;

			gridBagLayout.setConstraints(headerLabel2, gridBagConstraints);

			topPanel.add(headerLabel2);

			if (displayDataText) {
				slidingSlitDeviceDataPanel = new JPanel();
				JLabel jLabel = new JLabel();
				jLabel.setText(slidingSlitDevice + ": ");
				jLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				slidingSlitDeviceDataData = new JLabelFixedSize(8);
				slidingSlitDeviceDataData.setText("");
				slidingSlitDeviceDataData.setHorizontalAlignment(SwingConstants.LEFT);
				slidingSlitDeviceDataData.setForeground(darkGreen);

				jLabel.setLabelFor(slidingSlitDeviceDataData);
				slidingSlitDeviceDataPanel.add(jLabel);

				slidingSlitDeviceDataPanel.add(slidingSlitDeviceDataData);

				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 2;
				gridBagConstraints.gridwidth = 1;
				gridBagConstraints.anchor = GridBagConstraints.WEST;

				gridBagLayout.setConstraints(slidingSlitDeviceDataPanel, gridBagConstraints);

				topPanel.add(slidingSlitDeviceDataPanel);


				secondSlitDeviceDataPanel = new JPanel();
				jLabel = new JLabel();
				jLabel.setText(secondSlitDevice + ": ");
				jLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				secondSlitDeviceDataData = new JLabelFixedSize(8);
				secondSlitDeviceDataData.setText("");
				secondSlitDeviceDataData.setHorizontalAlignment(SwingConstants.LEFT);
				secondSlitDeviceDataData.setForeground(darkGreen);

				jLabel.setLabelFor(secondSlitDeviceDataData);
				secondSlitDeviceDataPanel.add(jLabel);

				secondSlitDeviceDataPanel.add(secondSlitDeviceDataData);

				gridBagConstraints.gridx = 1;
				gridBagConstraints.gridy = 2;
				gridBagConstraints.gridwidth = 1;

				gridBagLayout.setConstraints(secondSlitDeviceDataPanel, gridBagConstraints);

				topPanel.add(secondSlitDeviceDataPanel);


				intensityDeviceDataPanel = new JPanel();
				jLabel = new JLabel();
				jLabel.setText(intensityDevice + ": ");
				jLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				intensityDeviceDataData = new JLabelFixedSize(8);
				intensityDeviceDataData.setText("");
				intensityDeviceDataData.setHorizontalAlignment(SwingConstants.LEFT);
				intensityDeviceDataData.setForeground(darkGreen);

				jLabel.setLabelFor(intensityDeviceDataData);
				intensityDeviceDataPanel.add(jLabel);

				intensityDeviceDataPanel.add(intensityDeviceDataData);

				gridBagConstraints.gridx = 2;
				gridBagConstraints.gridy = 2;
				gridBagConstraints.gridwidth = 1;

				gridBagLayout.setConstraints(intensityDeviceDataPanel, gridBagConstraints);

				topPanel.add(intensityDeviceDataPanel);

				intensitySaturationMessage = new JLabel("");
				intensitySaturationMessage.setForeground(Color.red);
				intensitySaturationMessage.setVisible(false);

				gridBagConstraints.gridx = 3;
				gridBagConstraints.gridy = 2;
				gridBagConstraints.gridwidth = 1;

				gridBagLayout.setConstraints(intensitySaturationMessage, gridBagConstraints);

				topPanel.add(intensitySaturationMessage);
			}

			JPanel mainPanel = new JPanel(new GridBagLayout()); 

			add(mainPanel, BorderLayout.CENTER);

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.weightx = 1;
			gbc.gridwidth = 2;
			gbc.gridx = 0;
			gbc.weighty = 100;
			gbc.gridy = 0;

			mainPanel.add(createChart(paletteSpecified, useCustomPalette, colorScheme), gbc);

			// this panel must be created after the chart, with the following call
			// trying to set the axis data 

			colorScalePanel = new ColorScalePanel(getBackground());

			// With automatic range, the axis waits until plotComplete has computed the intensity
			// limits.
			if (!autoColorRange) {
				colorScalePanel.createAxis();
			}

			colorScalePanel.setBackground(getBackground());


			gbc.insets = new Insets(10, 0, 5, 0);
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weighty = 15;
			gbc.gridwidth = 2;

			mainPanel.add(colorScalePanel, gbc);

			if (extendedColorPaletteSelection) {
				gbc.insets = new Insets(5,0,2,0);
				gbc.fill = GridBagConstraints.NONE;
				gbc.gridx = 0;
				gbc.gridwidth = 2;
				gbc.weighty = 01;
				gbc.gridy = 2;
				mainPanel.add(createPaletteSelector(), gbc);

				gbc.gridx = 1;
				mainPanel.add(new JPanel(), gbc);

				gbc.insets = new Insets(2, 0, 2, 0);
				gbc.fill = GridBagConstraints.BOTH;
				gbc.gridwidth = 2;
				gbc.gridx = 0;
				gbc.gridy = 3;
				mainPanel.add(createExpSlider(), gbc);

				gbc.gridy = 4;
				mainPanel.add(createLevelSlider(), gbc);

				gbc.gridy = 5;
				gbc.fill = GridBagConstraints.NONE;

				JButton copyButton = new JButton("Copy Plot");

				copyButton.addActionListener(new ActionListener(){
					public void actionPerformed( ActionEvent aE ) {

						boolean useCustomPalette = false;

						ColorPalette colorPalette = contourChartRenderer.getColorPalette();

						if (colorPalette instanceof CustomPalette) {
							useCustomPalette = true;
						}

						// The copy is built with palette settings marked as specified, so the
						// current exponent, level count and color scheme carry over. Its
						// constructor copies the data arrays, so the copy is a snapshot.
						ScanContourPlotFrame scanContourPlotFrame = new ScanContourPlotFrame(xDevice,
								xMin, xMax,
								yDevice, yMin, yMax, 
								intensityDevice, intensityMin, intensityMax, 
								negativeIntensitySignal,
								xData, yData, intensityData,
								autoColorRange, false,
								true, useCustomPalette, exp, nLevel, customPalette.getColourScheme());

						scanContourPlotFrame.plotComplete();
					}
				});

				JPanel copyButtonPanel = new JPanel(new BorderLayout());
				copyButtonPanel.add(copyButton, BorderLayout.CENTER);

				mainPanel.add(copyButtonPanel, gbc);
			}

			if (displayDataText){

				// Create label components for analysis data
				displayAnalysisPanel = new JPanel();
				displayAnalysisPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Analsyis",TitledBorder.CENTER,TitledBorder.TOP));

				GridBagLayout analysisGridBagLayout = new GridBagLayout();

				displayAnalysisPanel.setLayout(analysisGridBagLayout);

				displayAnalysisPanel.setVisible(false);

				// Reusing the gridBagConstraints variable

				gridBagConstraints = new GridBagConstraints();	

				add(displayAnalysisPanel, BorderLayout.SOUTH);

				gridBagConstraints.anchor = GridBagConstraints.WEST;
				gridBagConstraints.insets = new Insets(1, 10, 1, 10);

				int row = 0;
				int col = 0;

				for (int i = 0; i < maxAnalysisData; i++) {

					analysisDataPanel[i] = new JPanel();

					analysisDataPanel[i].setVisible(false);

					analysisDataData[i] = new JLabel();
					analysisDataData[i].setText("");

					analysisDataPanel[i].add(analysisDataData[i]);

					gridBagConstraints.gridx = col;
					gridBagConstraints.gridy = row;
					gridBagConstraints.gridwidth = 1;

					analysisGridBagLayout.setConstraints(analysisDataPanel[i], gridBagConstraints);

					displayAnalysisPanel.add(analysisDataPanel[i]);

					col++;
					if (col >= maxAnalysisCol) {
						row++;
						col = 0;
					}
				}

			}

		}

		 /**
		  * Sets up the renderer, both palettes and fixed axis ranges. It must run before the color
		  * scale panel, which reads contourChartRenderer.
		  */
		 private Chart createChart(boolean paletteSpecified, boolean useCustomPalette, int colorScheme) {

			chart = new Chart();

			contourChartRenderer = new ContourChartRenderer();

			defaultPalette = new RainbowPalette();

			// Because ReverseRainbowPalette is stored in a RainbowPalette field, the
			// RainbowPalette checks in the listeners also match it.
			if (negativeIntensitySignal) {
				defaultPalette = new ReverseRainbowPalette();
			}

			// Both palettes get the same value range, so switching between them keeps the color
			// scale.
			defaultPalette.setValueRange(intensityMin, intensityMax);
			customPalette = new CustomPalette();
			customPalette.setValueRange(intensityMin, intensityMax);

			if (!paletteSpecified) {
				contourChartRenderer.setColorPalette(defaultPalette);
			} else {

				// Exponent and level settings are applied only when palette settings were passed
				// in. Otherwise the library defaults stand.
				defaultPalette.setExp(exp);
				customPalette.setExp(exp);
				customPalette.setNLevel(nLevel);			
				customPalette.setColourScheme(colorScheme);

				if (useCustomPalette) {
					contourChartRenderer.setColorPalette(customPalette);
				} else {
					contourChartRenderer.setColorPalette(defaultPalette);
				}
			}

			contourChartRenderer.setColorPaletteAutoRange(autoColorRange);

			dataSet = new DefaultDataSet3D("Contour", xData, yData, intensityData, false, true);
			contourChartRenderer.setDataSet(dataSet);

			chart.addRenderer(contourChartRenderer);
			// Fixed ranges keep the half-step padding at the edges instead of fitting to the data.
			chart.getXAxis().setAutoRange(false);

			chart.getXAxis().setRange(xMin, xMax);

			chart.getYAxis().setAutoRange(false);

			chart.getYAxis().setRange(yMin, yMax);

			Color[] colors = {Color.RED, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, Color.BLUE, Color.magenta, Color.WHITE, Color.darkGray, Color.ORANGE, Color.GRAY};
			customPalette.setCustomPalette(colors);

			DataPickerInteractor interactor = new DataPickerInteractor();

			interactor.setCursorCoordPainted(false);
			interactor.setDisplayDataSetName(false);

			chart.addInteractor(interactor);

			chart.addInteractor(201);

			chart.setXScaleTitle(xDevice);
			chart.setYScaleTitle(yDevice);


			return chart;
		}

		private JComponent createExpSlider() {

			JPanel returnPanel = new JPanel(new BorderLayout());

			int min = 1;
			int max = 19;	// top of sliding range 
			int initVal = 10; // exp = 1
			// slide values 1 to 9 give exp 0.1 to 0.9
			// slide values 10 to 19 give exp 1 to 10
			JSlider slider = new JSlider(min, max, initVal);

			slider.setExtent(1);

			slider.setSnapToTicks(true);
			slider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					JSlider source = (JSlider)e.getSource();
					if (!source.getValueIsAdjusting()) {

						int sliderValue = source.getValue();

						// Slider 1..9 gives exp 0.1..0.9, and slider 10..19 gives exp 1..10.
						// Slider 10 takes the else branch and gives 1.0, while slider 12 gives 3.
						if (sliderValue > 10) {
							exp = sliderValue - 9.0;
						} else {
							exp = sliderValue / 10.0;
						}

						ContourChartRenderer contourChartRenderer = (ContourChartRenderer) chart.getRenderer(0);

						ColorPalette colorPalette = contourChartRenderer.getColorPalette();

						if (colorPalette instanceof RainbowPalette) {
							((RainbowPalette) colorPalette).setExp(exp);
						} else {
							if (colorPalette instanceof CustomPalette) {
								((CustomPalette) colorPalette).setExp(exp);
							}
						}

						contourChartRenderer.setColorPalette(colorPalette);

						if (colorScalePanel != null) {
							colorScalePanel.createAxis();
						}
					}
				}
			});

			slider.setMinorTickSpacing(1);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);

			// Create the label table
			java.util.Hashtable labelTable = new java.util.Hashtable();

			for (int i = 1; i < 10; i++) {
				labelTable.put( new Integer(i), new JLabel( "0." + i ) );
			}

			for (int i = 10; i < 20; i++) {
				labelTable.put( new Integer(i), new JLabel( "" + (i-9) ) );
			}

			slider.setLabelTable( labelTable );

			// redraw slider position with current exp value
			if (paletteSpecified) {
				// The inverse of the mapping above. Exp 3 gives 3 + 10 - 1 = 12, and exp 0.4 gives
				// 4 - 1 + 1 = 4. Fractions truncate, so exp 2.5 shows as 2.
				if (exp >= 1) {
					int sPos = (int) (exp + initVal - 1.0);

					if (sPos > max) {
						sPos = max;
					}

					slider.setValue(sPos);

				} else {
					int sPos = (int) ((exp*10.0) - 1.0 + min);

					if (sPos < min) {
						sPos = min;
					}

					slider.setValue(sPos);
				}
			}

			returnPanel.add(slider, BorderLayout.CENTER);

			returnPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Exponent of the color-coding function", TitledBorder.CENTER, TitledBorder.TOP));

			return returnPanel;
		}

		/*********************************
		 * Number of levels functions    *
		 *********************************/

		private JComponent createLevelSlider() {
			// Each label stands for a slider position that is a multiple of 5 above 50.
			String labels[] = {"100", "150", "200", "250", "255" };

			JPanel returnPanel = new JPanel(new BorderLayout());

			int min = 1;
			int max = 75;	// top of sliding range 
			int initVal = 75; // nLevel = 255
			JSlider slider = new JSlider(min, max, initVal);

			slider.setSnapToTicks(true);

			slider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					JSlider source = (JSlider)e.getSource();
					if (!source.getValueIsAdjusting()) {

						int sliderValue = source.getValue();

						ContourChartRenderer contourChartRenderer = (ContourChartRenderer) chart.getRenderer(0);

						ColorPalette colorPalette = contourChartRenderer.getColorPalette();

						// With the rainbow palettes, the slider moves but the level count is left
						// unchanged.
						if (colorPalette instanceof RainbowPalette) {
							System.out.println("function not implemented for RainbowPalette");
							return;
						}

						if (colorPalette instanceof CustomPalette) 
						{
							// Slider 1..50 gives that many levels. Slider 51..70 steps by 10 from
							// 60 to 250, and slider 71..75 gives 251..255. For example, 60 gives
							// 150 and 73 gives 253.
							if (sliderValue > 50 && sliderValue <= 70) {
								nLevel = 50 + 10*(sliderValue-50);
							} 
							else if (sliderValue > 70) {
								nLevel = sliderValue - 70 + 250;

							} else {
								nLevel = sliderValue;
							}

							((CustomPalette) colorPalette).setNLevel(nLevel);
						}

						contourChartRenderer.setColorPalette(colorPalette);

						if (colorScalePanel != null) {
							colorScalePanel.createAxis();
						}

					}
				}
			});



			slider.setMinorTickSpacing(1);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);

			// Create the label table
			java.util.Hashtable labelTable = new java.util.Hashtable();

			for (int i = 1; i < 51; i++) 
			{
				if(i%5 == 0) labelTable.put(new Integer(i), new JLabel( "" + i ) ); 
				else labelTable.put(new Integer(i), new JLabel( "" ) ); 
			}

			for (int i = 51; i <= 75; i++) 
			{		
				// (i-50)/5 - 1 picks the label: 55 gives "100", 70 gives "250" and 75 gives "255",
				// matching the mapping in the listener.
				if(i%5 == 0) labelTable.put( new Integer(i), new JLabel( labels[(i-50)/5 - 1] ) );
				else labelTable.put(new Integer(i), new JLabel( "" ) ); 
			}

			slider.setLabelTable( labelTable );

			// redraw slider position with current nLevel value

			if (paletteSpecified) {
				int sPos = initVal;
				int nLevelStored;


				// The inverse of the listener mapping. 150 levels give position 60, and 255 levels
				// give 75.
				if(nLevel <= 50) nLevelStored = nLevel;
				else if(nLevel <= 250) nLevelStored =(nLevel -50)/10 + 50;
				else nLevelStored = nLevel - 250 + 70;

				if (nLevelStored > max) {
					nLevelStored = max;
				}

				if (nLevelStored < min) {
					nLevelStored = min;
				}

				sPos = nLevelStored;
				slider.setValue(sPos);
			}

			returnPanel.add(slider, BorderLayout.CENTER);

			returnPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Level number of the color-coding function", TitledBorder.CENTER, TitledBorder.TOP));

			return returnPanel;
		}

		/*********************************
		 * Pallete selection function    *
		 *********************************/

		public JPanel createPaletteSelector() {

			// The combo order must stay in step with the scheme numbers in the listener and in the
			// restore code below. Entry 0 is the default palette, and entry k+1 is custom scheme
			// k.
			JPanel returnPanel = new JPanel(new BorderLayout());

			JComboBox paletteCombo = new JComboBox();

			paletteCombo.addItem("Default");
			paletteCombo.addItem("Rainbow Standard");
			paletteCombo.addItem("Rainbow Extended");
			paletteCombo.addItem("Jet");
			paletteCombo.addItem("Topography Standard");
			paletteCombo.addItem("Topography Extended");
			paletteCombo.addItem("Hot");
			paletteCombo.addItem("Cold");
			paletteCombo.addItem("Night Red");
			paletteCombo.addItem("Night Green");
			paletteCombo.addItem("Night Blue");
			paletteCombo.addItem("Matrix Red");
			paletteCombo.addItem("Matrix Green");
			paletteCombo.addItem("Matrix Blue");
			paletteCombo.addItem("Pink");
			paletteCombo.addItem("Custom");

			// initial selection

			paletteCombo.setSelectedIndex(0);

			// Swing calls this for both the deselected and the newly selected item. The selected
			// item is applied last, so it wins.
			paletteCombo.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent event) {

					String selection = (String) event.getItem();

					ContourChartRenderer contourChartRenderer = (ContourChartRenderer) chart.getRenderer(0);
					System.out.println("selected" + selection);

					// Checked first, because every other entry switches to the custom palette.
					if(selection.contains("Default")){
						defaultPalette.setExp(exp);
						contourChartRenderer.setColorPalette((ColorPalette)defaultPalette);
						if (colorScalePanel != null) colorScalePanel.createAxis();
						return;
					}

					if(selection.contains("Rainbow Standard"))customPalette.setColourScheme(0);
					else if(selection.contains("Rainbow Extended"))customPalette.setColourScheme(1);
					else if(selection.contains("Jet"))customPalette.setColourScheme(2);
					else if(selection.contains("Topography Standard"))customPalette.setColourScheme(3);
					else if(selection.contains("Topography Extended"))customPalette.setColourScheme(4);
					else if(selection.contains("Hot"))customPalette.setColourScheme(5);
					else if(selection.contains("Cold"))customPalette.setColourScheme(6);
					else if(selection.contains("Night Red"))customPalette.setColourScheme(7);
					else if(selection.contains("Night Green"))customPalette.setColourScheme(8);
					else if(selection.contains("Night Blue"))customPalette.setColourScheme(9);
					else if(selection.contains("Matrix Red"))customPalette.setColourScheme(10);
					else if(selection.contains("Matrix Green"))customPalette.setColourScheme(11);
					else if(selection.contains("Matrix Blue"))customPalette.setColourScheme(12);
					else if(selection.contains("Pink"))customPalette.setColourScheme(13);
					else if(selection.contains("Custom"))customPalette.setColourScheme(14);

					customPalette.setExp(exp);
					customPalette.setNLevel(nLevel);

					contourChartRenderer.setColorPalette((ColorPalette) customPalette);

					if (colorScalePanel != null) {
						colorScalePanel.createAxis();
					}
				}
			});


			if (paletteSpecified) {
				if (useCustomPalette) {
					int curPalette = 0;

					// Equivalent to curPalette = colorScheme + 1 for schemes 0..14. Any other
					// value leaves the default entry selected.
					if(colorScheme == 0) curPalette = 1;
					if(colorScheme == 1) curPalette = 2;
					if(colorScheme == 2) curPalette = 3;
					if(colorScheme == 3) curPalette = 4;
					if(colorScheme == 4) curPalette = 5;
					if(colorScheme == 5) curPalette = 6;
					if(colorScheme == 6) curPalette = 7;
					if(colorScheme == 7) curPalette = 8;
					if(colorScheme == 8) curPalette = 9;
					if(colorScheme == 9) curPalette = 10;
					if(colorScheme == 10) curPalette = 11;
					if(colorScheme == 11) curPalette = 12;
					if(colorScheme == 12) curPalette = 13;
					if(colorScheme == 13) curPalette = 14;
					if(colorScheme == 14) curPalette = 15;

					// Made after the listener is attached, so the change goes through the listener
					// and the chart picks up the scheme.
					paletteCombo.setSelectedIndex(curPalette);

				}
			}

			returnPanel.add(paletteCombo, BorderLayout.CENTER);

			returnPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Pallette type", TitledBorder.CENTER, TitledBorder.TOP));

			return returnPanel;
		}
	}

	 /**
	  * The horizontal color key under the chart. It is drawn from the renderer's current palette
	  * between intensityMin and intensityMax.
	  */
	 class ColorScalePanel extends GWJPanel {

		/**
		 * required by the Serializable interface
		 */
		private static final long serialVersionUID = 1L;
		GraphicsWindow gw = null;

		ColorScalePanel(Color background) {

			super(preferredWidth, 60, background);

			this.setPreferredSize(new Dimension(preferredWidth, 60));

			gw = new GraphicsWindow("axis", 0.1, 0.7, 0.9, 1.0, 0.0, 0.0, 1.0, 1.0);

			this.addGraphicsWindow(gw);

		}

		/**
		 * Must be called again after any palette, exponent, level or range change so the key
		 * matches the plot.
		 */
		void createAxis() {

			gw.setPlotScale(intensityMin, 0.0, intensityMax, 1.0);

			ColorPalette colorPalette = contourChartRenderer.getColorPalette();

			int nPatches = 200;

			// With a range of 0..100 and 200 patches, each patch is 0.5 wide and takes the palette
			// color at its center, for example 0.25 for the first.
			double range = (intensityMax - intensityMin)/nPatches;

			double color = intensityMin;
			double halfRange = range/2.0;

			double height = 1.0;

			// patches overlap slightly to avoid gaps between them
			double patchWidth = range * 1.3;

			GWLayers layers = new GWLayers();

			for (int i = 0; i < nPatches; i++) {
				// Patches are widened by 30% so neighbors overlap. The last keeps its true width
				// to stop exactly at intensityMax.
				if (i == (nPatches - 1)) {
					// last patch must not extend past the end of the scale
					patchWidth = range;
				}

				Rectangle2D.Double rectangle2D = new Rectangle2D.Double(color, 0.0, patchWidth, height);

				GWLayerShapePC gwLayerShapePC = new GWLayerShapePC(rectangle2D);
				gwLayerShapePC.setPaint(colorPalette.getColor(color + halfRange));
				gwLayerShapePC.setFill(true);
				gwLayerShapePC.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
				layers.addGWLayer(gwLayerShapePC);
				color += range;
			}

			gw.addGWLayer(layers);

			GWAxisLayer gwAxisLayer;
			gwAxisLayer = new GWHorzAxisLayer(gw);

			gwAxisLayer.setPaint(Color.black);

			gwAxisLayer.getAxisLabelLayer().setLabel(intensityDevice);
			gwAxisLayer.getAxisLabelLayer().setPaint(Color.black);

			gwAxisLayer.getAxisTickLayer().setTickOutsideLength(0.25);
			gwAxisLayer.getAxisTickLayer().setTickInsideLength(0.2);

			gwAxisLayer.getAxisMinorTickLayer().setTickOutsideLength(0.15);
			gwAxisLayer.getAxisMinorTickLayer().setTickInsideLength(0.1);
			gwAxisLayer.getAxisMinorTickLayer().setNTicks(4);

			gw.addGWLayer(gwAxisLayer);

		}
	}
}
