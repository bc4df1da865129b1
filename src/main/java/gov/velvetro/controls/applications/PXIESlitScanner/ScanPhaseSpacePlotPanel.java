/*
 * Builds and fills a live colour-contour chart of intensity against second-slit position and angle
 * during a two-slit scan. The constructor derives an ascending grid of second-slit positions and a
 * fine angle grid from the scan limits. It fills the intensity array with the initial value, marks
 * the cells no slit pair can reach, and then lays out the chart, readouts, colour scale and
 * optional palette controls. Each reading passed to setDataPoint is binned to a grid cell.
 * Consecutive readings at one second-slit index form a vector: gaps between readings are filled in
 * linear steps, and the ends are carried to the grid edges with the nearest value. plotComplete or
 * plotIncomplete closes the open vector, and the colour scale is redrawn from intensityMin and
 * intensityMax whenever the range or palette changes.
 */
package gov.velvetro.controls.applications.PXIESlitScanner;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSet3D;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.ColorPalette;
import cern.jdve.graphic.CustomPalette;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.graphic.RainbowPalette;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.renderer.ContourChartRenderer;
import cern.jdve.renderer.PolylineChartRenderer;

import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
 * Keeps the binned scan grid and the state of the vector being built as package-visible fields.
 * setData writes each cell both into intensityData and into the chart's data set, while
 * intensityMin and intensityMax feed the palettes and the colour scale.
 */
public class ScanPhaseSpacePlotPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * This class is designed to create a PhaseSpace plot from a slit scan.
	 */
	
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	
	String angleDevice;
	double angleMin;
	double angleMax;
	double angleDelta;
	/**
	 * Number of angle steps; anglePoints holds nAngle + 1 values running from angleMin to angleMax
	 * inclusive.
	 */
	int nAngle;
	String intensityDevice;
	double intensityMin;
	double intensityMax;
	boolean negativeIntensitySignal = false;
	double[] anglePoints;
	/**
	 * Flattened grid with one row of secondSlitPoints.length values per angle. Cell (angle i,
	 * second slit j) is element i*secondSlitPoints.length + j, so with 5 slit positions, angle 3
	 * and slit 2 map to element 17.
	 */
	double[] intensityData;
	/**
	 * Created in createChart from xData, yData and intensityData; setData then updates it one cell
	 * at a time as readings arrive.
	 */
	DefaultDataSet3D contourDataSet;
	/**
	 * When true the colour scale waits until plotComplete has found the data's minimum and
	 * maximum, and the renderer's palette auto range is switched on.
	 */
	boolean autoColorRange;
	boolean extendedColorPaletteSelection;
	/**
	 * These three are read only when the chart and palette selector are built. While
	 * paletteSpecified is false the default rainbow is shown as constructed, and exp and nLevel
	 * are not applied at start-up.
	 */
	boolean paletteSpecified = false;
	boolean useCustomPalette = false;
	int colorScheme = 0;
	
	/**
	 * Divisor that turns a difference of slit positions into an angle; the constructor replaces
	 * zero or negative values with 1.
	 */
	double slitSeparation;
	
	double slidingSlitSpeed;
	String slidingSlitDevice;
	double slidingSlitStart;
	double slidingSlitStop;
	String secondSlitDevice;
	double secondSlitStart;
	double secondSlitStop;
	double secondSlitStepSize;
	double secondSlitDelta;
	double intensityInitial;
	int nSecondSlit;
	/**
	 * Start and stop sorted so that min is never above max, whichever way the slits travel.
	 */
	double slidingSlitMin;
	double slidingSlitMax;
	/**
	 * Ascending second-slit positions, one per column of the grid; xData refers to this same
	 * array.
	 */
	double[] secondSlitPoints;
	double secondSlitMin;
	double secondSlitMax;
	boolean displayDataText;
	
	/**
	 * For each second-slit position, the angle reached with the sliding slit at its maximum;
	 * minPoints uses its minimum. Cells beyond either bound cannot be measured and hold
	 * unReachableIntensity, and both arrays are also drawn as the red boundary lines.
	 */
	double[] maxPoints;
	double[] minPoints;
	/**
	 * Value given to unreachable cells: intensityMin for a positive signal, intensityMax for a
	 * negative one.
	 */
	double unReachableIntensity = 0;
	
	/**
	 * Axis limits lie half a cell beyond the first and last grid points, so each contour cell is
	 * centred on its point.
	 */
	double xMin;
	double xMax;
	double yMin;
	double yMax;
	
	/**
	 * Source of scan status, saturation limit and analysis results. It may be null, in which case
	 * saturation colouring, hiding the readouts and the analysis display are all skipped.
	 */
	DoScan doScan = null;
	
	/**
	 * The analysis area is a 5 by 4 grid of label panels, so displayAnalysis can show at most 20
	 * results.
	 */
	int maxAnalysisCol = 5;
	int maxAnalysisRow = 4;
	int maxAnalysisData = maxAnalysisCol * maxAnalysisRow;
	JPanel displayAnalysisPanel;
	JPanel[] analysisDataPanel = new JPanel[maxAnalysisData];
	JLabel[] analysisDataData = new JLabel[maxAnalysisData];
	
	/**
	 * Guards setData and the fill methods; it is set only once the grids and boundary arrays
	 * exist.
	 */
	boolean slitsDefined = false;
	
	/**
	 * State of the vector being built at one second-slit index: the last binned cell and its
	 * intensity, and the direction along the angle axis (1 increasing, -1 decreasing, 0 not
	 * started). Indices of -1 mean no reading is held.
	 */
	int lastAngleIndex = -1;
	int lastSecondSlitIndex = -1;
	int lastDirection = 0;
	double lastIntensity = 0;
	
	/**
	 * Running sum and count for averaging repeated readings that fall in one angle cell; a count
	 * of zero means no averaging run is under way.
	 */
	double intensityAvgSum = 0;
	int nIntensityAvgSum = 0;
	
	/**
	 * Aliases of secondSlitPoints and anglePoints, used as the chart's x and y coordinates.
	 */
	double[] xData;
	double[] yData;
	
	
	int preferredHeight;
	int preferredWidth;
	
	JPanel contourPlotPanel;
	ContourChartRenderer contourChartRenderer;
	
	/**
	 * Shows up to three decimals, e.g. 1.23456 as 1.235 and 2.0 as 2.
	 */
	NumberFormat nf = new java.text.DecimalFormat( "#0.###" );
	/**
	 * Live readout widgets. They stay null unless displayDataText is true, so every use checks for
	 * null first.
	 */
	JLabelFixedSize slidingSlitDeviceDataData = null;
	JLabelFixedSize secondSlitDeviceDataData = null;
	JLabelFixedSize intensityDeviceDataData = null;
	JLabel intensitySaturationMessage = null;
	JPanel slidingSlitDeviceDataPanel = null;
	JPanel secondSlitDeviceDataPanel = null;
	JPanel intensityDeviceDataPanel = null;
	
	Color darkGreen = PXIESlitScanner.darkGreen;
	
	/**
	 * Created in ContourPlotPanel after the chart, because createAxis reads the palette from
	 * contourChartRenderer.
	 */
	ColorScalePanel colorScalePanel = null;
	
	//-----------------------------------------------
	// default color range for color code map is 1 to 255
	int nLevel = 255;  //Number of levels of the color-coding function
	
	//-------------------------------------------------
	// Default is a linear map from intensity to color in the range {intensityMin, intensityMax}
	double exp = 1; //Exponent of the color-coding function.  Set to 1 for fases of linear intensity to color.
	
	//-------------------------------------------------
	
	public ScanPhaseSpacePlotPanel(double slitSeparation, double slidingSlitSpeed, String slidingSlitDeviceName, double slidingSlitStart, double slidingSlitStop, 
			String secondSlitDeviceName, double secondSlitStart, double secondSlitStop, double secondSlitStepSize, 
			String intensityDeviceName, double intensityMin, double intensityMax, double intensityInitial, boolean negativeIntensitySignal, boolean autoColorRange, boolean extendedColorPaletteSelection, boolean displayDataText,
			DoScan doScan) {

		//-----------------------------------------------------
		// Phase definition
		if (slitSeparation<=0) slitSeparation = 1;
		// A zero or negative separation has just been replaced by 1, so the angle divisions below
		// never divide by zero or flip sign.
		this.slitSeparation = slitSeparation;
		this.slidingSlitSpeed = slidingSlitSpeed;
		this.slidingSlitDevice = new String(slidingSlitDeviceName);
		this.slidingSlitStart = slidingSlitStart;
		this.slidingSlitStop = slidingSlitStop;
		this.secondSlitDevice = new String(secondSlitDeviceName);
		this.secondSlitStart = secondSlitStart;
		this.secondSlitStop = secondSlitStop;
		this.secondSlitStepSize = secondSlitStepSize;
		this.intensityDevice = new String(intensityDeviceName);
		this.intensityMin = intensityMin;
		this.intensityMax = intensityMax;
		this.intensityInitial = intensityInitial;
		this.negativeIntensitySignal = negativeIntensitySignal;
		this.autoColorRange = autoColorRange;
		this.extendedColorPaletteSelection = extendedColorPaletteSelection;
		this.displayDataText = displayDataText;
		this.doScan = doScan;
		
		
		//----------------------------------------------------------
		this.slidingSlitMin = this.slidingSlitStart;
		this.slidingSlitMax = this.slidingSlitStop;
		if (this.slidingSlitStart>this.slidingSlitStop) {
			this.slidingSlitMin = this.slidingSlitStop;
			this.slidingSlitMax = this.slidingSlitStart;
		}
		
		this.secondSlitMin = this.secondSlitStart;
		this.secondSlitMax = this.secondSlitStop;
		if (this.secondSlitStart>this.secondSlitStop) {
			this.secondSlitMin = this.secondSlitStop;
			this.secondSlitMax = this.secondSlitStart;
		}
		
		this.secondSlitDelta = this.secondSlitStepSize;
		// Number of whole steps between start and stop. extraPoint adds the stop position only
		// when it lies on the step grid, allowing for rounding error in the quotient. Example: 0 to 10 with step
		// 2.5 gives 4 steps plus the stop, 5 points; with step 3 it gives the 3 points 0, 3, 6.
		double secondSlitSteps = (this.secondSlitStop-this.secondSlitStart)/this.secondSlitDelta;
		// Truncation can lose a whole step when the quotient lands just below an integer, e.g.
		// 3.9999999999 becomes 3. The next line rounds such near-integer quotients instead.
		this.nSecondSlit = (int) Math.abs(secondSlitSteps);
		if (Math.abs(Math.rint(secondSlitSteps) - secondSlitSteps) < 1e-9) this.nSecondSlit = (int) Math.abs(Math.rint(secondSlitSteps));
		
		int extraPoint = 0;
		if ((((double) this.nSecondSlit)*this.secondSlitDelta)+this.secondSlitStart == this.secondSlitStop || Math.abs(this.nSecondSlit - secondSlitSteps) < 1e-9) {
			extraPoint = 1;
		}

		this.secondSlitPoints = new double[this.nSecondSlit + extraPoint];
		int length = this.secondSlitPoints.length;
		// When start is above stop the index runs backwards. With a step whose sign matches stop
		// minus start, the array then comes out ascending: start 10, stop 0 and step -2.5 give 0,
		// 2.5, 5, 7.5, 10. Binning in setDataPoint measures from secondSlitPoints[0] upward.
		for (int i = 0; i < length; i++) {
			int j = i;
			if (this.secondSlitStart > this.secondSlitStop) {j = length-1-i;}
			this.secondSlitPoints[i] = ((double) j)*this.secondSlitStepSize + this.secondSlitStart;
		}
		
		// From here on the step is a positive cell width, used for the axis margins and for
		// binning readings.
		this.secondSlitDelta = Math.abs(this.secondSlitDelta);
		this.xMin = this.secondSlitPoints[0]-this.secondSlitDelta/2;
		this.xMax = this.secondSlitPoints[this.secondSlitPoints.length-1]+this.secondSlitDelta/2;
		
		// An angle is (sliding position minus second position)/separation, so its extremes lie at
		// the four corner combinations of the two ranges. Example: sliding 0 to 10, second 2 to 4
		// and separation 2 give differences -2, -4, 8 and 6, hence angles from -2 to 4.
		double diffMinMin = this.slidingSlitMin - this.secondSlitMin;
		double diffMinMax = this.slidingSlitMin - this.secondSlitMax;
		double diffMaxMin = this.slidingSlitMax - this.secondSlitMin;
		double diffMaxMax = this.slidingSlitMax - this.secondSlitMax;
		this.angleMin = Math.min(diffMinMin, diffMinMax);
		this.angleMin = Math.min(this.angleMin, diffMaxMin);
		this.angleMin = Math.min(this.angleMin, diffMaxMax);
		
		this.angleMax = Math.max(diffMinMin, diffMinMax);
		this.angleMax = Math.max(this.angleMax, diffMaxMin);
		this.angleMax = Math.max(this.angleMax, diffMaxMax);
		
		this.angleMin = this.angleMin/slitSeparation;
		this.angleMax = this.angleMax/slitSeparation;

		
		// The angle grid gets 20 cells per unit of sliding travel over speed, and the count is
		// then doubled, so nAngle is even. Example: travel 10 and speed 1 give 200, then 400 cells
		// and 401 angle points; with angles -2 to 4, angleDelta is 0.015.
		this.nAngle = (int) (((this.slidingSlitMax-this.slidingSlitMin)/this.slidingSlitSpeed)*20);
		this.nAngle = (2*this.nAngle);
		this.angleDelta = (this.angleMax-this.angleMin)/this.nAngle;
		
		this.anglePoints = new double[this.nAngle + 1];
		for (int i = 0; i < this.anglePoints.length; i++) {
			this.anglePoints[i] = ((double) i)*this.angleDelta + this.angleMin;
		}
		
		this.yMin = this.anglePoints[0]-this.angleDelta/2;
		this.yMax = this.anglePoints[this.anglePoints.length-1]+this.angleDelta/2;

		this.xData = this.secondSlitPoints;
		this.yData = this.anglePoints;
		
		this.unReachableIntensity = intensityMin;
		if (this.negativeIntensitySignal) this.unReachableIntensity = intensityMax;
		
		this.slitsDefined = true;
		
        // Every cell starts at intensityInitial; the loop below then overwrites the cells that lie
        // outside the reachable band.
        this.intensityData = new double[this.anglePoints.length*this.secondSlitPoints.length];
        Arrays.fill(intensityData, intensityInitial);
		
		this.maxPoints = new double[this.secondSlitPoints.length];
		for (int i = 0; i < this.maxPoints.length; i++) {
			this.maxPoints[i] = (this.slidingSlitMax - this.secondSlitPoints[i])/this.slitSeparation;
		}
		
		this.minPoints = new double[this.secondSlitPoints.length];
		for (int i = 0; i < this.minPoints.length; i++) {
			this.minPoints[i] = (this.slidingSlitMin - this.secondSlitPoints[i])/this.slitSeparation;
		}
		
		
        // Cells whose angle is on or beyond a column's boundary get unReachableIntensity.
        for (int i = 0; i < this.yData.length; i++) {
        	for (int j = 0; j < this.xData.length; j++) {
        		double intensity = intensityInitial;
        		int k = i*this.xData.length + j;
        		if (this.yData[i] >= this.maxPoints[j]) intensity = this.unReachableIntensity;
        		if (this.yData[i] <= this.minPoints[j]) intensity = this.unReachableIntensity;
        		this.intensityData[k] = intensity;
        	}
        }
    	this.slitsDefined = true;
		// The interface is built only after all grids exist, because createChart hands xData,
		// yData, intensityData and the boundary arrays to the chart.
		initialize();
	}
	
	/**
	 * Sets a taller preferred size when the palette controls will be added, then places the whole
	 * chart panel in the centre. The palette arguments are the current field values.
	 */
	void initialize() {
		
		preferredHeight = 700;
		if (extendedColorPaletteSelection) preferredHeight = 800;
		preferredWidth = 800;
		setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		
		contourPlotPanel = new ContourPlotPanel(paletteSpecified, useCustomPalette, colorScheme);

		setLayout(new BorderLayout());
		
		add(contourPlotPanel, BorderLayout.CENTER);
		
		setVisible(true);
		
	}

	/**
	 * Bins one reading to the grid and advances the vector state machine. The first reading of a
	 * vector is held and the second fixes the direction, which triggers fillBeginData. Later
	 * readings fill the gap from the previous cell. A reading at a new second-slit index closes
	 * the vector with fillEndData and becomes the held start of the next one.
	 */
	public void setDataPoint(double theSlidingSlitData, double theSecondSlitData, double theIntensityData) {
		if (!slitsDefined) return;

		//--------------------------------------------------
		// Update text display controls
		if (displayDataText) {
			// Readouts change only while their panels are visible; plotComplete hides them once
			// doScan reports completion.
			if (slidingSlitDeviceDataData != null && slidingSlitDeviceDataPanel != null) if (slidingSlitDeviceDataPanel.isVisible()) slidingSlitDeviceDataData.setText(nf.format(theSlidingSlitData));
			if (secondSlitDeviceDataData != null && secondSlitDeviceDataPanel != null) if (secondSlitDeviceDataPanel.isVisible()) secondSlitDeviceDataData.setText(nf.format(theSecondSlitData));
			if (intensityDeviceDataData != null && intensityDeviceDataPanel != null) {
				if (intensityDeviceDataPanel.isVisible()) intensityDeviceDataData.setText(nf.format(theIntensityData));
				
				// The intensity readout turns red beyond the saturation level: above it for a
				// positive signal, below it when doScan reports a negative signal.
				if (doScan != null) {
					Color useColor = darkGreen;
					if (doScan.getNegativeIntensitySignal()) {
						if (theIntensityData < doScan.getIntensitySaturation()) useColor = Color.red;
						} else {
						if (theIntensityData > doScan.getIntensitySaturation()) useColor = Color.red;
					}
					intensityDeviceDataData.setForeground(useColor);
				}				
				
			}
			if (doScan != null) {
				if (intensitySaturationMessage != null) {
					int intensitySaturationCount = doScan.getIntensitySaturationCount();
					// The message appears once the count is positive and is not hidden again here.
					if (intensitySaturationCount > 0) {
						intensitySaturationMessage.setText("Intensity Saturated "+intensitySaturationCount + " Points");
						intensitySaturationMessage.setVisible(true);
					}
				}
			}
		}
		//--------------------------------------------------
        
        
		int angleIndex = (int) ((((theSlidingSlitData-theSecondSlitData)/slitSeparation)-this.angleMin)/this.angleDelta+0.5);
		// secondSlitDelta is positive here, so index i is the point nearest secondSlitPoints[0] +
		// i*secondSlitDelta.
		int secondSlitIndex = (int) ((theSecondSlitData-this.secondSlitPoints[0])/this.secondSlitDelta + 0.5);
		
		// The angle index above rounds to the nearest cell by adding 0.5 before truncation. With
		// angleMin -2 and angleDelta 0.015, sliding 5 and second 3 at separation 2 give angle 1,
		// so (1+2)/0.015 + 0.5 = 200.5 and the index is 200. A reading off either grid is dropped
		// without touching the vector state.
		if (angleIndex < 0 || angleIndex >= this.anglePoints.length) {
			return;
		}
		
		if (secondSlitIndex < 0 || secondSlitIndex>=this.secondSlitPoints.length) {
			return;
		}
		
		//Test for end of a vector
		if (lastDirection == 0 && (lastAngleIndex<0 || lastSecondSlitIndex<0)) {
			lastAngleIndex = angleIndex;
			lastSecondSlitIndex = secondSlitIndex;
			lastIntensity = theIntensityData;
			return;
		}
		
		// Before a direction is known, a reading at another second-slit index just replaces the
		// held start; no cells are written for a lone reading.
		if (lastDirection == 0 && lastSecondSlitIndex != secondSlitIndex) {
			lastAngleIndex = angleIndex;
			lastSecondSlitIndex = secondSlitIndex;
			lastIntensity = theIntensityData;
			return;
		}
		
		// A repeat of the held cell replaces its value rather than being averaged, since no
		// direction exists yet.
		if (lastDirection == 0 && lastAngleIndex == angleIndex) {
			lastAngleIndex = angleIndex;
			lastSecondSlitIndex = secondSlitIndex;
			lastIntensity = theIntensityData;
			return;
		}
		
		// The second distinct angle cell fixes the direction. fillBeginData must run now, while
		// lastAngleIndex still holds the first cell, so that the first value is carried back to
		// the grid edge behind it.
		if (lastDirection == 0) {
			lastDirection = 1;
			if (angleIndex < lastAngleIndex) lastDirection = -1;
			fillBeginData();
		}
		
		// Right after the block above this test always holds, because a change of index with no
		// direction was handled earlier.
		if (lastSecondSlitIndex == secondSlitIndex) {
			fillIntermediateData(secondSlitIndex, angleIndex, theIntensityData);
			return;
		}
		
		// A new second-slit index ends the vector: the last value is carried to the far edge, the
		// state is cleared, and this reading is held as the start of the next vector.
		fillEndData();
		
		lastAngleIndex = angleIndex;
		lastSecondSlitIndex = secondSlitIndex;
		lastIntensity = theIntensityData;
		
		lastDirection = 0; //New vector start
		
	}

	
	/**
	 * Hides the readouts if doScan reports completion. With autoColorRange it rescans every cell
	 * for the minimum and maximum before showing and redrawing the colour scale. Unreachable cells
	 * take part in that scan, so where any exist their configured limit value sets one end of the
	 * range. Finally any open vector is closed.
	 */
	public void plotComplete() {
		
		if (doScan != null) {
			if (doScan.getCompleted()) {
				if (this.slidingSlitDeviceDataPanel != null) this.slidingSlitDeviceDataPanel.setVisible(false);
				if (this.secondSlitDeviceDataPanel != null) this.secondSlitDeviceDataPanel.setVisible(false);
				if (this.intensityDeviceDataPanel != null) this.intensityDeviceDataPanel.setVisible(false);
			}
		}
		
		if (autoColorRange) {
			double dataMin = Double.MAX_VALUE;
			double dataMax = -Double.MAX_VALUE;
	        for (int i = 0; i < this.intensityData.length; i++) {
	        	if (this.intensityData[i] > dataMax) dataMax = this.intensityData[i];
	        	if (this.intensityData[i] < dataMin) dataMin = this.intensityData[i];
	        }
	        this.intensityMin = dataMin;
	        this.intensityMax = dataMax;
	        
			colorScalePanel.setVisible(true);
			colorScalePanel.createAxis();
	        
			}
		
		fillEndData();
	}

	/**
	 * Hides the auto-ranged colour scale, whose limits have not been recomputed from the data, and
	 * closes any open vector.
	 */
	public void plotIncomplete() {

		if (autoColorRange) colorScalePanel.setVisible(false);
		fillEndData();

    }

	/**
	 * Shows doScan's analysis results in list order in the 5 by 4 grid; items beyond the twentieth
	 * are not shown. Every panel is hidden and cleared first, so a shorter list leaves no old
	 * values behind. The method returns at once when displayDataText is false, because the panels
	 * exist only in that case. Double values use nf; other values use toString.
	 */
	public void displayAnalysis() {
		if (!this.displayDataText) return;

		this.displayAnalysisPanel.setVisible(false);
		for (int i = 0; i < this.maxAnalysisData; i++) {
			this.analysisDataPanel[i].setVisible(false);
			this.analysisDataData[i].setText("");
		}
		
		if (doScan == null) return;
		
		AnalyzeData analyzeData = doScan.getAnalyzeData();
		if (analyzeData == null) return;
		
		ArrayList calculatedData = analyzeData.calculatedData;
		if (calculatedData.size() <= 0) return;
		
		int length = calculatedData.size();
		if (length > this.maxAnalysisData) length = this.maxAnalysisData;
		
		for (int i = 0; i < length; i++) {
			AnalysisDataItem analysisDataItem = (AnalysisDataItem) calculatedData.get(i);
			this.analysisDataPanel[i].setVisible(true);
			if (analysisDataItem.value instanceof Double) {
				this.analysisDataData[i].setText(analysisDataItem.label + "&nbsp;&nbsp;" + nf.format(((Double) analysisDataItem.value).doubleValue()));
			} else {
				this.analysisDataData[i].setText(analysisDataItem.label+"&nbsp;&nbsp;" + analysisDataItem.value.toString());
			}
		}
		
		this.displayAnalysisPanel.setVisible(true);
	}

	/**
	 * Writes one cell and ignores indices off the grid. It forces unReachableIntensity when the
	 * cell's angle lies outside that column's band, so fills that run to the grid edges keep
	 * impossible cells at that value. The result goes both into intensityData, which plotComplete
	 * scans, and into contourDataSet for the chart.
	 */
	private void setData(int secondSlitIndex, int angleIndex, double intensity) {
		if (!slitsDefined) return;
		int uSecondSlitIndex = secondSlitIndex;
		int uAngleIndex = angleIndex;
		if (uSecondSlitIndex < 0 || uSecondSlitIndex >= this.xData.length) return;
		if (uAngleIndex < 0 || uAngleIndex >= this.yData.length) return;
		int k = uAngleIndex*this.xData.length + uSecondSlitIndex;
		double uIntensity = intensity;
		if ((this.yData[uAngleIndex] > this.maxPoints[uSecondSlitIndex]) ) uIntensity = this.unReachableIntensity;
		if ((this.yData[uAngleIndex] < this.minPoints[uSecondSlitIndex]) ) uIntensity = this.unReachableIntensity;
		
		this.intensityData[k] = uIntensity;
		double x = this.xData[uSecondSlitIndex];
		double y = this.yData[uAngleIndex];

		this.contourDataSet.set(uSecondSlitIndex, uAngleIndex, x, y, uIntensity);
		
	}

	/**
	 * Carries the vector's last intensity from its last cell to the grid edge in the direction of
	 * travel (up to the top index for 1, down to 0 for -1), then clears the vector state. When no
	 * direction has been set it does nothing, not even clear the state, so a single held reading
	 * never reaches the grid.
	 */
	private void fillEndData() {
		if (!slitsDefined) return;
		if (lastDirection == 0) return;
		
		int startAngleIndex = this.lastAngleIndex;
		
		if (lastDirection>0) {
			for (int i = startAngleIndex; i < this.anglePoints.length; i++) {
				setData(lastSecondSlitIndex, i, lastIntensity);
			}
		} else {
			for (int i = startAngleIndex; i>=0; i--) {
				setData(lastSecondSlitIndex, i, lastIntensity);
			}
		}
		
		lastAngleIndex = -1;
		lastSecondSlitIndex = -1;
		lastIntensity = 0;
		lastDirection = 0;
		
	}

	/**
	 * Carries the vector's first value from its first cell back to the grid edge behind the
	 * direction of travel. That is indices 0 to lastAngleIndex for an increasing vector, and
	 * lastAngleIndex to the top for a decreasing one. The state is left as it is for the filling
	 * that follows.
	 */
	private void fillBeginData() {
		if (!slitsDefined) return;
		if (lastDirection == 0) return;
		
		if (lastDirection>0) {
			for (int i = 0; i <= this.lastAngleIndex; i++) {
				setData(lastSecondSlitIndex, i, lastIntensity);
			}
		} else {
			for (int i = this.lastAngleIndex; i < this.anglePoints.length; i++) {
				setData(lastSecondSlitIndex, i, lastIntensity);
			}
		}
		
	}

	/**
	 * Fills the cells from the one after the previous reading up to this one along the direction
	 * of travel. Each cell gets lastIntensity plus k steps of deltaIntensity, with k counting from
	 * zero, and this reading then becomes the previous one. The equal-index case returns first, so
	 * the divisor is never zero. A reading against the direction yields an empty loop and only
	 * moves the previous point.
	 */
	private void fillIntermediateData(int secondSlitIndex, int angleIndex, double intensity) {
		
		if (!slitsDefined) return;
		if (lastDirection == 0) return;
		
		if (secondSlitIndex != this.lastSecondSlitIndex) return;
		
		//Average together repeat points if there are any
		
		if (angleIndex == lastAngleIndex) {
			if (nIntensityAvgSum == 0) {
				nIntensityAvgSum = 1;
				intensityAvgSum = lastIntensity;
			}
			nIntensityAvgSum = nIntensityAvgSum + 1;
			intensityAvgSum = intensityAvgSum + intensity;
			intensity = intensityAvgSum/(double) nIntensityAvgSum;
			setData(secondSlitIndex, angleIndex, intensity);
			lastAngleIndex = angleIndex;
			lastSecondSlitIndex = secondSlitIndex;
			lastIntensity = intensity;
			return;
		}
		// Moving to a different cell ends any averaging run.
		intensityAvgSum = 0;
		nIntensityAvgSum = 0;
		double deltaIntensity = (intensity-lastIntensity)/Math.abs(angleIndex-lastAngleIndex);
		int k = 0;
		if (lastDirection > 0) {
			for (int i = lastAngleIndex+1; i <= angleIndex; i++) {
				setData(secondSlitIndex, i, lastIntensity+(((double) k)*deltaIntensity));
				k = k + 1;
			}
		} else {
			for (int i = lastAngleIndex-1; i >= angleIndex; i--) {
				setData(secondSlitIndex, i, lastIntensity+(((double) k)*deltaIntensity));
				k = k + 1;
			}
		}

		lastAngleIndex = angleIndex;
		lastSecondSlitIndex = secondSlitIndex;
		lastIntensity = intensity;
		return;
	}
	
	

	/**
	 * Lays out the title block, the chart with its colour scale and optional palette controls, and
	 * the analysis grid. It owns the two palettes that the listeners swap into the contour
	 * renderer.
	 */
	class ContourPlotPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		
		private Chart chart;
	    RainbowPalette defaultPalette;
	    CustomPalette customPalette;

	    public ContourPlotPanel(boolean paletteSpecified, boolean useCustomPalette, int colorScheme) {
	        super();
	        initComponents(paletteSpecified, useCustomPalette, colorScheme );
	    }

	    /**
	     * Builds the north title block, the centre graph area and, with displayDataText, the south
	     * analysis grid. It assigns the outer class's readout and analysis fields, which otherwise
	     * stay null, and always assigns colorScalePanel.
	     */
	    private void initComponents(boolean paletteSpecified, boolean useCustomPalette, int colorScheme ) {
	        setLayout(new BorderLayout());
	        
            JPanel titlePanel = new JPanel();
            GridBagLayout gblTitle = new GridBagLayout();
            titlePanel.setLayout(gblTitle);
            GridBagConstraints gbcTitle = new GridBagConstraints();
            add(titlePanel, BorderLayout.NORTH);
            
            JPanel graphTitlePanel = new JPanel();
            graphTitlePanel.setLayout(new BorderLayout());  // just to center the title
            JLabel title = new JLabel(intensityDevice +" Phase Space at " + secondSlitDevice);
            Font font = title.getFont();
            title.setFont(font.deriveFont(font.getSize()+6f));
            graphTitlePanel.add(title, BorderLayout.CENTER);
            gbcTitle.gridx = 0; gbcTitle.gridy = 0; 
            gbcTitle.gridwidth = 3;
            gbcTitle.anchor = GridBagConstraints.CENTER;
            gblTitle.setConstraints(graphTitlePanel, gbcTitle);
            titlePanel.add(graphTitlePanel);
            JLabel date = new JLabel(simpleDateFormat.format(new Date()));
            gbcTitle.gridx = 0; gbcTitle.gridy = 1; 
            gbcTitle.gridwidth = 3;
            gbcTitle.anchor = GridBagConstraints.CENTER;
            gblTitle.setConstraints(date, gbcTitle);
            titlePanel.add(date);
            
    		// The readouts sit in row 2, columns 0 to 3. gbcTitle is reused, so the WEST anchor
    		// set for the first readout also applies to the later ones.
    		if (displayDataText) {
    			slidingSlitDeviceDataPanel = new JPanel();
    			// top panel
    			
    			JLabel slidingSlitDeviceTitle = new JLabel();
    			slidingSlitDeviceTitle.setText(slidingSlitDevice+": ");
    		    slidingSlitDeviceTitle.setHorizontalAlignment(SwingConstants.RIGHT);
    		    
    			slidingSlitDeviceDataData = new JLabelFixedSize(8);
    			slidingSlitDeviceDataData.setText("");
    			slidingSlitDeviceDataData.setHorizontalAlignment(SwingConstants.LEFT);
    			slidingSlitDeviceDataData.setForeground(darkGreen);
    			slidingSlitDeviceTitle.setLabelFor(slidingSlitDeviceDataData);
    			
    			slidingSlitDeviceDataPanel.add(slidingSlitDeviceTitle);
    			slidingSlitDeviceDataPanel.add(slidingSlitDeviceDataData);
    			
    			gbcTitle.gridx = 0; gbcTitle.gridy = 2; 
    			gbcTitle.gridwidth = 1;
    			gbcTitle.anchor = GridBagConstraints.WEST;
    			gblTitle.setConstraints(slidingSlitDeviceDataPanel, gbcTitle); 
    			titlePanel.add(slidingSlitDeviceDataPanel);
    			
    			// top panel
    			
    			secondSlitDeviceDataPanel = new JPanel();
    			
    			JLabel secondSlitDeviceTitle = new JLabel();
    			secondSlitDeviceTitle.setText(secondSlitDevice+": ");
    			secondSlitDeviceTitle.setHorizontalAlignment(SwingConstants.RIGHT);
    		    
    			secondSlitDeviceDataData = new JLabelFixedSize(8);
    			secondSlitDeviceDataData.setText("");
    			secondSlitDeviceDataData.setHorizontalAlignment(SwingConstants.LEFT);
    			secondSlitDeviceDataData.setForeground(darkGreen);
    			secondSlitDeviceTitle.setLabelFor(secondSlitDeviceDataData);
    			
    			secondSlitDeviceDataPanel.add(secondSlitDeviceTitle);
    			secondSlitDeviceDataPanel.add(secondSlitDeviceDataData);
    			
    			gbcTitle.gridx = 1; gbcTitle.gridy = 2; 
    			gbcTitle.gridwidth = 1;
    			gblTitle.setConstraints(secondSlitDeviceDataPanel, gbcTitle); 
    			titlePanel.add(secondSlitDeviceDataPanel);
    			
    			// top panel
    			
    			intensityDeviceDataPanel = new JPanel();
    			
    			JLabel intensityDeviceTitle = new JLabel();
    			intensityDeviceTitle.setText(intensityDevice+": ");
    			intensityDeviceTitle.setHorizontalAlignment(SwingConstants.RIGHT);
    		    
    			intensityDeviceDataData = new JLabelFixedSize(8);
    			intensityDeviceDataData.setText("");
    			intensityDeviceDataData.setHorizontalAlignment(SwingConstants.LEFT);
    			intensityDeviceDataData.setForeground(darkGreen);
    			intensityDeviceTitle.setLabelFor(intensityDeviceDataData);
    			
    			intensityDeviceDataPanel.add(intensityDeviceTitle);
    			intensityDeviceDataPanel.add(intensityDeviceDataData);
    			
    			gbcTitle.gridx = 2; gbcTitle.gridy = 2; 
    			gbcTitle.gridwidth = 1;
    			gblTitle.setConstraints(intensityDeviceDataPanel, gbcTitle); 
    			titlePanel.add(intensityDeviceDataPanel);
    			
    			intensitySaturationMessage = new JLabel("");
    			intensitySaturationMessage.setForeground(Color.red);
    			// Hidden until setDataPoint sees a positive saturation count.
    			intensitySaturationMessage.setVisible(false);
    			
    			gbcTitle.gridx = 3; gbcTitle.gridy = 2; 
    			gbcTitle.gridwidth = 1;
    			gblTitle.setConstraints(intensitySaturationMessage, gbcTitle); 
    			titlePanel.add(intensitySaturationMessage);
    			
    		}
            
            // Graph area
            JPanel graphPanel = new JPanel(new GridBagLayout()); 
    		
	        add(graphPanel, BorderLayout.CENTER);
	        
            // Rows of graphPanel: the chart (weight 100), the colour scale (15) and then, with
            // extendedColorPaletteSelection, the palette selector, exponent slider and level
            // slider. The chart is added first because the colour scale's createAxis reads
            // contourChartRenderer.
            GridBagConstraints gbc_gwPanels = new GridBagConstraints();
            gbc_gwPanels.fill = GridBagConstraints.BOTH;
            gbc_gwPanels.anchor = GridBagConstraints.CENTER;
            gbc_gwPanels.weightx = 1.0;
            gbc_gwPanels.gridwidth = 2;
            gbc_gwPanels.gridx = 0;
            gbc_gwPanels.weighty = 100.0;
            gbc_gwPanels.gridy = 0;
            graphPanel.add(createChart(paletteSpecified, useCustomPalette, colorScheme), gbc_gwPanels);
    		
	        // Color Scale Panel
            colorScalePanel = new ColorScalePanel(getBackground());
            // With autoColorRange the axis waits for plotComplete, which first sets intensityMin
            // and intensityMax from the data.
            if (!autoColorRange) colorScalePanel.createAxis();
            
            colorScalePanel.setBackground(getBackground());
            // Use same background color as the main panel
            gbc_gwPanels.insets = new Insets(10, 0, 5, 0);
            gbc_gwPanels.gridx = 0;
            gbc_gwPanels.gridy = 1;
            gbc_gwPanels.weighty = 15;
            gbc_gwPanels.gridwidth = 2;
            graphPanel.add(colorScalePanel, gbc_gwPanels);

            // -- Pallete Panel  --
            if (extendedColorPaletteSelection) {
	            gbc_gwPanels.insets = new Insets(5, 0,2, 0);
	            gbc_gwPanels.fill = GridBagConstraints.NONE;
	            gbc_gwPanels.gridx = 0;
	            gbc_gwPanels.gridwidth = 2;
	            gbc_gwPanels.weighty = 1;
	            gbc_gwPanels.gridy = 2;
	            graphPanel.add(createPaletteSelector(), gbc_gwPanels);
	            gbc_gwPanels.gridx = 1;
	            graphPanel.add(new JPanel(), gbc_gwPanels);

	            
	            // -- Slider Panels --
	            gbc_gwPanels.insets = new Insets(2, 0, 2, 0);
	            gbc_gwPanels.fill = GridBagConstraints.BOTH;
	            gbc_gwPanels.gridwidth = 2;
	            gbc_gwPanels.gridx = 0;
	            gbc_gwPanels.gridy = 3;
	            graphPanel.add(createExpSlider(), gbc_gwPanels);
	            gbc_gwPanels.gridy = 4;
	            graphPanel.add(createLevelSlider(), gbc_gwPanels);
            }
            
    		if (displayDataText) {
    			// Filled by displayAnalysis. Its 20 cells are placed left to right, wrapping to a
    			// new row after maxAnalysisCol columns.
    			displayAnalysisPanel = new JPanel();
    			displayAnalysisPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Analsyis", TitledBorder.CENTER, TitledBorder.TOP));
    			GridBagLayout gblDataDisplay = new GridBagLayout(); // current analaysis values
    			displayAnalysisPanel.setLayout(gblDataDisplay);
    			displayAnalysisPanel.setVisible(false);
    			
    			GridBagConstraints gbcDataDisplay = new GridBagConstraints();
    			add(displayAnalysisPanel, BorderLayout.SOUTH);
    			
    			gbcDataDisplay.anchor = GridBagConstraints.WEST;
    			gbcDataDisplay.insets = new java.awt.Insets(1, 10, 1, 10);
    			int row = 0;
    			int col = 0;

                //--------------------------------
                //Create the components.
                //--------------------------------
    			
                //---------------------------------------------------------
                // Panels to go in the Data Display area for Label Pairs
                for (int index=0; index<maxAnalysisData; index++) {
    	        	analysisDataPanel[index] = new JPanel();
    	        	analysisDataPanel[index].setVisible(false);
    	        	analysisDataData[index] = new JLabel();
    	        	analysisDataData[index].setText("");
    	        	analysisDataPanel[index].add(analysisDataData[index]);
    	        	
    	        	gbcDataDisplay.gridx = col; gbcDataDisplay.gridy = row;
    	        	gbcDataDisplay.gridwidth = 1;
    	        	gblDataDisplay.setConstraints(analysisDataPanel[index], gbcDataDisplay);
    	        	displayAnalysisPanel.add(analysisDataPanel[index]);
    	        	
    	        	col = col + 1;
    	        	if (col >= maxAnalysisCol) {
    	        		col = 0;
    	        		row = row + 1;
    	        	}
    			}
    			 
    		}
            
	    }
	    
	    /**
	     * Adds the contour renderer to the chart first, because the slider and palette listeners
	     * fetch it as renderer 0, then the red polylines for maxPoints and minPoints over
	     * secondSlitPoints. Both palettes start with the configured intensity range, and a
	     * negative signal selects the reversed rainbow as the default.
	     */
	    private Chart createChart(boolean paletteSpecified, boolean useCustomPalette, int colorScheme) {
	    	
	        
	        chart = new Chart();
	        
	        contourChartRenderer = new ContourChartRenderer();

	        defaultPalette = new RainbowPalette();
	        if (negativeIntensitySignal) defaultPalette = new ReverseRainbowPalette();
	        defaultPalette.setValueRange(intensityMin, intensityMax);
	        customPalette = new CustomPalette();
	        customPalette.setValueRange(intensityMin, intensityMax);

	        //--------------------------------------------------------------
	        // Select the default palette for display.
	        if (!paletteSpecified) contourChartRenderer.setColorPalette(defaultPalette);
	          else {
	        	defaultPalette.setExp(exp);
	        	//----------------
	        	customPalette.setExp(exp);
	        	customPalette.setNLevel(nLevel);
	        	customPalette.setColourScheme(colorScheme);
	        	
	        	// Select either a rainbow or a custom color palette
	        	if (useCustomPalette) contourChartRenderer.setColorPalette(customPalette);
	        		else contourChartRenderer.setColorPalette(defaultPalette);
	        	
	        }
	    	
	        contourChartRenderer.setColorPaletteAutoRange(autoColorRange);
	        contourDataSet = new DefaultDataSet3D("Contour", xData, yData, intensityData, false, true);
	        contourChartRenderer.setDataSet(contourDataSet);
	        chart.addRenderer(contourChartRenderer);
	        // Both axes are fixed to the half-cell-padded grid limits rather than auto-ranged.
	        chart.getXAxis().setAutoRange(false);
	        chart.getXAxis().setRange(xMin,xMax);
	        chart.getYAxis().setAutoRange(false);
	        chart.getYAxis().setRange(yMin,yMax);
	        
	        Color[] colors = {Color.RED, Color.YELLOW, Color.BLACK, Color.GREEN, Color.CYAN, 
	                Color.BLUE, Color.magenta, Color.WHITE, Color.darkGray, Color.ORANGE, Color.GRAY};
	        customPalette.setCustomPalette(colors);
	        
	        //--------------------------------------------------------------
	        DataPickerInteractor dataPickerInteractor = new DataPickerInteractor();
	        dataPickerInteractor.setCursorCoordPainted(false);
	        dataPickerInteractor.setDisplayDataSetName(false);
	        chart.addInteractor(dataPickerInteractor);
	        chart.addInteractor(201);
	        
	        chart.setXScaleTitle(secondSlitDevice);
	        chart.setYScaleTitle("mRad");
	        
	        

	        // The boundary lines share the second-slit x values with the grid, so each red marker
	        // sits on a column centre.
	        DefaultDataSet maxDataSet = new DefaultDataSet("max", secondSlitPoints, maxPoints);
	        PolylineChartRenderer maxRenderer = new PolylineChartRenderer();
	        maxRenderer.setStyle(0, new Style(new BasicStroke(2f), Color.red, Color.white));
	        maxRenderer.setMarker(MarkerFactory.getMarker(2));
	        maxRenderer.setMarkerSize(4);
	        maxRenderer.setDataSource(new DefaultDataSource());
	        maxRenderer.getDataSource().addDataSet(maxDataSet);
	        chart.addRenderer(maxRenderer);
	        
	        DefaultDataSet minDataSet = new DefaultDataSet("min", secondSlitPoints, minPoints);
	        PolylineChartRenderer minRenderer = new PolylineChartRenderer();
	        minRenderer.setStyle(0, new Style(new BasicStroke(2f), Color.red, Color.white));
	        minRenderer.setMarker(MarkerFactory.getMarker(2));
	        minRenderer.setMarkerSize(4);
	        minRenderer.setDataSource(new DefaultDataSource());
	        minRenderer.getDataSource().addDataSet(minDataSet);
	        chart.addRenderer(minRenderer);
	        
	        return chart;
	    }
	    /**
	     * Maps slider positions 1 to 19 onto exponents: 1 to 10 give the value over 10 (0.1 to
	     * 1.0), and 11 to 19 give the value minus 9 (2 to 10). The labels follow the same mapping,
	     * so position 10 reads "1" and 19 reads "10". A change is applied only when the drag ends:
	     * the exponent goes to whichever palette renderer 0 holds, and the colour scale is
	     * redrawn.
	     */
	    private JComponent createExpSlider() {
	        JPanel panel = new JPanel(new BorderLayout());
	        
	        //------------------------------------------
	        // Set up the slider
	        int min = 1;
	        int max = 19;
	        int init = 10;
	        JSlider slider = new JSlider(min, max, init);
	        slider.setExtent(1);
	        slider.setSnapToTicks(true);
	        
	        slider.addChangeListener(new ChangeListener() {
	            public void stateChanged(ChangeEvent e) {
	                JSlider slider = (JSlider) e.getSource();
	                if (!slider.getValueIsAdjusting()) {
	                	int newExp = slider.getValue();
	                	if (newExp > 10) {
	                		exp = newExp - 9.;
	                	}
	                	else {
	                		exp = newExp/10.;
	                	}
	                    
		       	    	ContourChartRenderer contourRenderer = (ContourChartRenderer)chart.getRenderer(0);
		       	        ColorPalette colorPalette = contourRenderer.getColorPalette();
		       	        if (colorPalette instanceof RainbowPalette) ((RainbowPalette)colorPalette).setExp(exp);
		       	        else if (colorPalette instanceof CustomPalette) ((CustomPalette)colorPalette).setExp(exp);
		       	        contourRenderer.setColorPalette(colorPalette);
		       	        if (colorScalePanel != null) colorScalePanel.createAxis();
	                }
	            }
	        });
	        
	        //Turn on labels at major tick marks.
	        slider.setMinorTickSpacing(1);
	        slider.setPaintTicks(true);
	        slider.setPaintLabels(true);
	        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
	        for (int i=1; i<10; i++) labelTable.put( new Integer( i ), new JLabel("0."+i) );
	        for (int i=10; i<20; i++) labelTable.put( new Integer( i ), new JLabel(""+(i-9)) );
	        slider.setLabelTable( labelTable );
	        
	        if (paletteSpecified) {
	        	// Inverse of the mapping for a preset exp: exp 3 gives 3 + 10 - 1 = 12, and exp
	        	// 0.5 gives 0.5*10 - 1 + 1 = 5; results are clamped to the slider's ends. The
	        	// listener is already attached, so a changed value reapplies exp through it.
	        	int k = init; 
		        if (exp >= 1) {
		        	k = (int) (exp + init - 1.);
		        	if (k > max) k = max;
		        	slider.setValue(k);
		        } else {
		        	k = (int) (exp*10. - 1. + min);
		        	if (k < min) k = min;
		        	slider.setValue(k);
		        }
	        }
	        //----------------------------------------------
	        
	        
	        panel.add(slider, BorderLayout.CENTER);
	        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Exponent of the color-coding function", TitledBorder.CENTER, TitledBorder.TOP));
	        return panel;
	    }
	    
	    /**
	     * Maps positions 1 to 75 onto a number of colour levels. Up to 50 the mapping is one to
	     * one, 51 to 70 go in steps of 10 (55 gives 100, 70 gives 250), and 71 to 75 go one by one
	     * up to 255. With a rainbow palette in use a change only prints a console message.
	     */
	    private JComponent createLevelSlider() {
	        String[] numbers = {"100", "150", "200", "250", "255"};
	        JPanel panel = new JPanel(new BorderLayout());
	        
	        //------------------------------------------
	        // Set up the slider
	        int min = 1;
	        int max = 75;
	        int init = 75;
	        JSlider slider = new JSlider(min, max, init);
	        slider.setSnapToTicks(true);
	        
	        slider.addChangeListener(new ChangeListener() {
	            public void stateChanged(ChangeEvent e) {
	                JSlider slider = (JSlider) e.getSource();
	                if (!slider.getValueIsAdjusting()) {
		       	    	ContourChartRenderer contourRenderer = (ContourChartRenderer)chart.getRenderer(0);
		       	        ColorPalette colorPalette = contourRenderer.getColorPalette();
		       	        int k = slider.getValue();
		       	        if (colorPalette instanceof RainbowPalette) {
		       	        	System.out.println("function not implemented for RainbowPalette");
		       	        	return;
		       	        }
		       	        else if (colorPalette instanceof CustomPalette) {
		       	        	if (k > 50 && k <= 70) nLevel = 50+10*(k-50);
		       	        	else if (k > 70) nLevel = 250+(k-70);
		       	        	else nLevel = k;
		       	        	((CustomPalette)colorPalette).setNLevel(nLevel);
		       	        }
		       	        
		       	        contourRenderer.setColorPalette(colorPalette);
		       	        if (colorScalePanel != null) colorScalePanel.createAxis();
	                }
	            }
	        });
	        
	        //Turn on labels at major tick marks.
	        slider.setMinorTickSpacing(1);
	        slider.setPaintTicks(true);
	        slider.setPaintLabels(true);
	        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
	        for (int i=1; i<51; i++) if(i%5 == 0) labelTable.put( new Integer( i ), new JLabel(""+i) ); else labelTable.put( new Integer( i ), new JLabel("") );
	        // (i-50)/5-1 picks the label for positions 55 to 75: 55 gives index 0, "100", and 75
	        // gives index 4, "255".
	        for (int i=51; i<=75; i++) if(i%5 == 0) labelTable.put( new Integer( i ), new JLabel(numbers[(i-50)/5-1]) ); else labelTable.put( new Integer( i ), new JLabel("") );
	        slider.setLabelTable( labelTable );
	        
	        if (paletteSpecified) {
	        	int k = init; 
		        // Inverse mapping: nLevel 150 gives 50 + 100/10 = 60, and the default 255 gives
		        // 75, which is also the initial position.
		        if (nLevel <= 50) k = nLevel;
		        else if (nLevel <= 250) k = 50 + (nLevel - 50)/10;
		        else k = 70 + (nLevel - 250);
		        
		        if (k > max) k = max;
		        if (k < min) k = min;
		        slider.setValue(k);
	        }
	        //----------------------------------------------
	        
	        
	        panel.add(slider, BorderLayout.CENTER);
	        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Level number of the color-coding function", TitledBorder.CENTER, TitledBorder.TOP));
	        return panel;
	    }
	    
        /**
         * Offers the default palette plus fifteen schemes of the custom palette. The entry n
         * places after "Default" sets colour scheme n-1 together with the current exp and nLevel.
         * "Default" reinstates the default palette with the current exp but leaves its level count
         * alone.
         */
        public JPanel createPaletteSelector() {
            JPanel panel = new JPanel(new BorderLayout());
            
            JComboBox combo = new JComboBox();
            
            combo.addItem("Default");
            combo.addItem("Rainbow Standard");
            combo.addItem("Rainbow Extended");
            combo.addItem("Jet");
            combo.addItem("Topography Standard");
            combo.addItem("Topography Extended");
            combo.addItem("Hot");
            combo.addItem("Cold");
            combo.addItem("Night Red");
            combo.addItem("Night Green");
            combo.addItem("Night Blue");
            combo.addItem("Matrix Red");
            combo.addItem("Matrix Green");
            combo.addItem("Matrix Blue");
            combo.addItem("Pink");
            combo.addItem("Custom");
            
            combo.setSelectedIndex(0);
            
            
            // JComboBox also reports the deselected item, so this runs for it as well as for the
            // newly selected item, and the selected item's call comes last and decides the
            // palette. Names are matched with contains, checked in list order.
            combo.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {

	    			String text = (String)e.getItem();
	    	    	ContourChartRenderer contourRenderer = (ContourChartRenderer)chart.getRenderer(0);
	    	        System.out.println("selected"+text);
	    	       	
	    	        if (text.contains("Default")) {
	        	        	defaultPalette.setExp(exp);
	    	            
	    	            contourRenderer.setColorPalette(defaultPalette);
	    	            if (colorScalePanel != null) colorScalePanel.createAxis();
	    	            return;
	    	        }
	    	        
	    	        if (text.contains("Rainbow Standard")) {
	    	        	customPalette.setColourScheme(0);
	    	        } else if (text.contains("Rainbow Extended")) {
	    	        	customPalette.setColourScheme(1);
	    	        } else if (text.contains("Jet")) {
	    	        	customPalette.setColourScheme(2);
	    	        } else if (text.contains("Topography Standard")) {
	    	        	customPalette.setColourScheme(3);
	    	        } else if (text.contains("Topography Extended")) {
	    	        	customPalette.setColourScheme(4);
	    	        } else if (text.contains("Hot")) {
	    	        	customPalette.setColourScheme(5);
	    	        } else if (text.contains("Cold")) {
	    	        	customPalette.setColourScheme(6);
	    	        } else if (text.contains("Night Red")) {
	    	        	customPalette.setColourScheme(7);
	    	        } else if (text.contains("Night Green")) {
	    	        	customPalette.setColourScheme(8);
	    	        } else if (text.contains("Night Blue")) {
	    	        	customPalette.setColourScheme(9);
	    	        } else if (text.contains("Matrix Red")) {
	    	        	customPalette.setColourScheme(10);
	    	        } else if (text.contains("Matrix Green")) {
	    	        	customPalette.setColourScheme(11);
	    	        } else if (text.contains("Matrix Blue")) {
	    	        	customPalette.setColourScheme(12);
	    	        } else if (text.contains("Pink")) {
	    	        	customPalette.setColourScheme(13);
	    	        } else if (text.contains("Custom")) {
	    	        	customPalette.setColourScheme(14);
	    	        }
	    	        
	    	        customPalette.setExp(exp);
	    	        customPalette.setNLevel(nLevel);
	    	        contourRenderer.setColorPalette(customPalette);
	    	        
					if (colorScalePanel != null) colorScalePanel.createAxis();
					
				}});

            
	        // Selects the entry for a preset custom scheme (scheme n is entry n+1), and the
	        // attached listener then installs that palette. A scheme outside 0 to 14 leaves
	        // "Default" selected.
	        if (paletteSpecified) {
	        	if (useCustomPalette) {
	            	int index = 0;
	    	        if (colorScheme==0) index = 1;
	    	        if (colorScheme==1) index = 2;
	    	        if (colorScheme==2) index = 3;
	    	        if (colorScheme==3) index = 4;
	    	        if (colorScheme==4) index = 5;
	    	        if (colorScheme==5) index = 6;
	    	        if (colorScheme==6) index = 7;
	    	        if (colorScheme==7) index = 8;
	    	        if (colorScheme==8) index = 9;
	    	        if (colorScheme==9) index = 10;
	    	        if (colorScheme==10) index = 11;
	    	        if (colorScheme==11) index = 12;
	    	        if (colorScheme==12) index = 13;
	    	        if (colorScheme==13) index = 14;
	    	        if (colorScheme==14) index = 15;
	    	        
	    	        combo.setSelectedIndex(index);
	        	}
	        }
            
            
            panel.add(combo, BorderLayout.CENTER);         
            panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Pallette type", TitledBorder.CENTER, TitledBorder.TOP));
            return panel;
        }
	    
	}
	
	/**
	 * Draws the colour legend: a strip of palette colours spanning intensityMin to intensityMax
	 * under a horizontal axis labelled with the intensity device.
	 */
	class ColorScalePanel extends GWJPanel {

		private static final long serialVersionUID = 1L;
		
		GraphicsWindow gw = null;
		
		ColorScalePanel(Color backgroundColor) {
			// preferredWidth is already set, since initialize assigns it before ContourPlotPanel,
			// and with it this panel, is built.
			super(preferredWidth, 60, backgroundColor);
			// Use same background color as the main panel
            setPreferredSize(new Dimension(preferredWidth,60));
            
    		// setup the GraphicsWindow for the Color Axis
    		gw = new GraphicsWindow("axis", 0.10, 0.70, 0.90, 1, 0, 0, 1, 1);
    		addGraphicsWindow(gw);
            
		}
		
	    /**
	     * Rebuilds the legend from the current intensityMin, intensityMax and renderer palette, so
	     * it is called again after every range, exponent, level or palette change. 200 bands each
	     * sample the palette at their centre. With a range of 0 to 10 each band is 0.05 wide, and
	     * the first is drawn from 0 to 0.065 in the colour for 0.025. A zero range gives
	     * zero-width bands.
	     */
	    void createAxis(){
    		
    		gw.setPlotScale(intensityMin, 0., intensityMax, 1);
			
	        ColorPalette colorPalette = contourChartRenderer.getColorPalette();
	        int step = 200;
	        double delta = (intensityMax-intensityMin)/step;
	        double val = intensityMin;
	        double position = val + delta/2.;
	        
	        // Overlap the color bands slightly, except for the last one
	        double dx = delta*1.3;
	        
	        GWLayers gwl = new GWLayers();
	        for (int i=0; i<step; i++){
	        	if (i == step-1) dx = delta;
                Rectangle2D.Double rectangle2D = new Rectangle2D.Double(val, 0., dx, 1.);
                
                GWLayerShapePC gw1 = new GWLayerShapePC(rectangle2D);
                gw1.setPaint(colorPalette.getColor(position));
                gw1.setFill(true);
                // SRC makes each band replace whatever lies under it instead of blending with it.
                gw1.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
                gwl.addGWLayer(gw1);
                
                val += delta;
                position = val + delta/2.;

			}
	        gw.addGWLayer(gwl);
	 
            GWAxisLayer axisL = new GWHorzAxisLayer(gw);
            axisL.setPaint(Color.BLACK);
            axisL.getAxisLabelLayer().setLabel(intensityDevice);
            axisL.getAxisLabelLayer().setPaint(Color.BLACK);
            axisL.getAxisTickLayer().setTickOutsideLength(0.25);
            axisL.getAxisTickLayer().setTickInsideLength(0.2);
            axisL.getAxisMinorTickLayer().setTickOutsideLength(0.15);
            axisL.getAxisMinorTickLayer().setTickInsideLength(0.1);
            axisL.getAxisMinorTickLayer().setNTicks(4);
            gw.addGWLayer(axisL);
			
	    }


	}

}
