/*
 * Draws a chart of thirty vertical SEM wire readings as red bars, with a computed Gaussian curve
 * on a second Y axis and vertical marker lines on top. The constructor builds the chart through
 * createChart and adds it to the panel passed in. createChart fills the renderer and data-set
 * fields that setVerticalSemDataset, calculateGaussian and setBarColor use, so it must run before
 * any of them. calculateGaussian centres its curve on a value read from the static PbarTargetSem
 * device array. setSemLocation replaces the dashed position marker with one at a new wire
 * position.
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

public class PbarTargetSemVerticalStandardPlot extends JPanel
{

	// Constants
	private static final long serialVersionUID = 1L;
	/**
	 * Sizes every array here, and each loop reads semData[0] through semData[29], so callers must
	 * pass at least thirty values.
	 */
	private final int NUMBER_OF_WIRES = 30;

	private Chart verticalTargetSemPlot = null;
	
	/**
	 * Category labels for the x axis: the bar at index i is labelled i+1, so wire "1" sits at x =
	 * 0.
	 */
	private final String wireNumbers[] = { "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
			"19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
			"30" };
	
	private DefaultDataSource verticalSemWireData = null;
	private DefaultDataSet verticalSemWireDataSet = null;
	
	private DefaultDataSource verticalSemGaussianData = null;
	private DefaultDataSet verticalSemGaussianDataSet = null;
	
	/**
	 * Holds the x positions 0 to 29. Both create methods rebuild it with the same values, and both
	 * setVerticalSemDataset overloads reuse it.
	 */
	private double xValues[] = null;
	
	/**
	 * Index into PbarTargetSem.pbarTargetSemDeviceValues for the value that sets the Gaussian
	 * centre.
	 */
	private final int D_TSMVM = 5;
	/**
	 * The comparison is strictly greater, so wires reading zero or less are left out of both the
	 * fit and the bar annotations.
	 */
	private final double MINIMUM_WIRE_VALUE = 0.0;

	//GaussianCalculator
	private double vertSumSqrs = 0;
	private double vertSumSqrsDivided = 0;
	private double vertStd = 0;
	private double wireNum = 0.0;
	private int j = 0;		//j = number of non-zero wires
	
	//Renderer
	private BarChartRenderer verticalBarChartRenderer = null;
	private DefaultDataAnnotation verticalDataAnnotation = null;
	/**
	 * Only setVerticalSemDataset reads this flag, so a change made through
	 * setBaseItemLabelsVisible shows on the next data update.
	 */
	private boolean showYBarValues = true;
	
	//DataIndicator
	private DataIndicator semLocation = null;
	private BasicStroke semLocationLineStroke = null;
	private float dash[] = {5.0f, 10.0f}; //Set the length of the dash-gap combination
	/**
	 * Marker position in wire-index units. It keeps its old value when calculateSemLocation
	 * matches no branch.
	 */
	private double semYLocation = 0.0;
	
	/**
	 * The chart is added to the supplied panel, not to this JPanel, so this object serves as a
	 * handle for updating that chart.
	 */
	public PbarTargetSemVerticalStandardPlot (JPanel pbarSupervisorTwoFrame)
	{
		Chart chart = createChart();
		chart.setPreferredSize(new Dimension( 500, 270 ));
		pbarSupervisorTwoFrame.add(chart);
		
	}//End of constructor
	
//	=========================================================================

	/**
	* createWireDataSource
	*/
	private DataSource createWireDataSource(String namePrefix) {
		verticalSemWireData = new DefaultDataSource();
		verticalSemWireDataSet = new DefaultDataSet(namePrefix);
		// Zero-filled, so the bars start at zero height until the first data update.
		double yValues[] = new double[NUMBER_OF_WIRES];
		
		//Create x values 
		xValues = new double[NUMBER_OF_WIRES];
		for (int i = 0; i < NUMBER_OF_WIRES; i++) {
			xValues[i] = i;
		}

		// Wire labels are attached after the points are set, one per x position.
		verticalSemWireDataSet.set(xValues, yValues);
		verticalSemWireDataSet.setDataLabels(wireNumbers);

		verticalSemWireData.addDataSet(verticalSemWireDataSet);

		return verticalSemWireData;
	}//End of createWireDataSource()
	
//	=========================================================================

	/**
	* createGaussianDataSource
	*/
	private DataSource createGaussianDataSource(String namePrefix) {
		verticalSemGaussianData = new DefaultDataSource();
		verticalSemGaussianDataSet = new DefaultDataSet(namePrefix);
		double yValues[] = new double[NUMBER_OF_WIRES];
		
		//Create x values 
		xValues = new double[NUMBER_OF_WIRES];
		for (int i = 0; i < NUMBER_OF_WIRES; i++) {
			xValues[i] = i;
		}

		verticalSemGaussianDataSet.set(xValues, yValues);
		verticalSemGaussianDataSet.setDataLabels(wireNumbers);

		verticalSemGaussianData.addDataSet(verticalSemGaussianDataSet);

		return verticalSemGaussianData;
	}
	
//	=========================================================================
	/**
	* calculateGaussian
	*/
	public void calculateGaussian(double[] semData) {
		//Initialize
		j = 0;
		vertStd = 0;
		vertSumSqrs = 0;
		vertSumSqrsDivided = 0;
		// Converts the device value into a fractional wire index. For example, 0 gives 14.5,
		// halfway between indices 14 and 15, and 0.127 gives 15.5.
		wireNum = (PbarTargetSem.pbarTargetSemDeviceValues[D_TSMVM] / 0.127) +14.5;

		//Find j = number of non-zero wires, adds all terms for sum of squares
		for(int i=0; i<NUMBER_OF_WIRES; i++)
		{
			if(semData[i]>MINIMUM_WIRE_VALUE)
			{
				// Sums the squared distance of each lit wire's index from the centre. It is not
				// weighted by the wire's reading.
				vertSumSqrs += Math.pow((i - wireNum), 2);
				j++;
			}
		}
		
		//Calculate sigma
		vertSumSqrsDivided = vertSumSqrs/(j-1);
		
		// Sample standard deviation divided by 1.5. For example, lit wires at indices 14 and 15
		// with centre 14.5 give 0.5 / 1 = 0.5, a square root of about 0.707, and a width of about
		// 0.471. The divisor j-1 is positive only when at least two wires are above zero.
		vertStd = Math.sqrt(vertSumSqrsDivided) / 1.5;
		
		// 300 samples at a 0.1 step, covering x from 0.0 to 29.9, the same span as the wire
		// indices.
		double xVals[] = new double[300];
		double yVals[] = new double[300];
		double xval;
		for (int i=0; i<300; i++) 
		{
			xval = (double) i/10.0;
			xVals[i] = xval;
			// The height is not scaled by the width, so the peak is always 1/sqrt(2π) ≈ 0.399 at
			// wireNum. That is far below typical wire values, which is why the curve uses its own
			// Y axis.
			yVals[i] = Math.exp(-(xval-wireNum)*(xval-wireNum)/(vertStd)/(vertStd)/2.0)/Math.sqrt(2*Math.PI);
		}
	
		// Replaces the curve's points entirely. It depends on the data set createChart built
		// during construction.
		verticalSemGaussianDataSet.set(xVals, yVals);
		
	}
	
	
//	=========================================================================
	
    public void setVerticalSemDataset(double[] semData) 
    {
    	// Replaces the bar heights at the shared x positions 0 to 29.
    	verticalSemWireDataSet.set(xValues, semData);
    	
    	//BarChartValues  
		if(showYBarValues)
		{
			for(int i=0; i<NUMBER_OF_WIRES; i++)
			{
				if(semData[i]>MINIMUM_WIRE_VALUE)
				{
					// A single annotation object is created lazily and shared by every bar above
					// zero.
					if(verticalDataAnnotation == null)
					{
						verticalDataAnnotation = new DefaultDataAnnotation();
					}
					// Only bars above zero get the annotation. Bars that drop to zero keep
					// whatever annotation they were given earlier.
					verticalBarChartRenderer.setDataAnnotation(verticalSemWireDataSet, i, verticalDataAnnotation);
				}
			}
		}
    	// When labels are off, the shared annotation's text is cleared and the reference dropped,
    	// so the next update with labels on creates a new one.
    	if(!showYBarValues && (verticalDataAnnotation != null))
    	{
    		verticalDataAnnotation.setText("");
    		verticalDataAnnotation = null;
    	}
    	
    }//End setVerticalSemDataset
    
//	=========================================================================
  
    public void setVerticalSemDataset(double[] semData, int index) {
    	// Same update as the single-argument overload. The index argument does not affect the
    	// result.
    	verticalSemWireDataSet.set(xValues, semData);
    	
    	//BarChartValues  
		if(showYBarValues)
		{
			for(int i=0; i<NUMBER_OF_WIRES; i++)
			{
				if(semData[i]>MINIMUM_WIRE_VALUE)
				{
					if(verticalDataAnnotation == null)
					{
						verticalDataAnnotation = new DefaultDataAnnotation();
					}
					verticalBarChartRenderer.setDataAnnotation(verticalSemWireDataSet, i, verticalDataAnnotation);
				}
			}
		}
    	if(!showYBarValues && (verticalDataAnnotation != null))
    	{
    		verticalDataAnnotation.setText("");
    		verticalDataAnnotation = null;
    	}
	
    }//End setVerticalSemDataset
   
//	=========================================================================
   /**
	* createChart()
	*/
	private Chart createChart() {
	    // Kept in a field so the axis, colour and marker setters can reach the chart later.
	    verticalTargetSemPlot = new Chart();
		
	//Create first dataset and renderer to plot wire positions and data values
		verticalBarChartRenderer = new BarChartRenderer();
		// Besides returning the source, this call fills verticalSemWireDataSet and xValues as side
		// effects.
		verticalBarChartRenderer.setDataSource(createWireDataSource("Sem Wires"));
		verticalBarChartRenderer.setStyle(0, new Style(Color.red));
		verticalBarChartRenderer.setWidthPercent(100.0);
		verticalBarChartRenderer.setDataLabelLayout(2);
		verticalBarChartRenderer.setDataLabelling(2);
		
		//DataAnnotation
		verticalDataAnnotation = new DefaultDataAnnotation();
				
		// Renderer slot 0 draws the wire bars against the first Y axis.
		verticalTargetSemPlot.addRenderer( 0, verticalBarChartRenderer );
		
		//Create second dataset and renderer to plot Gaussian Fit
		PolylineChartRenderer polylineChartRenderer = new PolylineChartRenderer();
		polylineChartRenderer.setDataSource(createGaussianDataSource("Gaussian Fit"));
		
		//Second Y axis for renderer 1
		verticalTargetSemPlot.addYAxis(true, false);
		// Slot 1 uses the right-hand Y axis added just above, so the curve's small values get
		// their own scale.
		verticalTargetSemPlot.addRenderer( 1, polylineChartRenderer );
		
		
		verticalTargetSemPlot.getYScale(0).setTitle("Value");			
		verticalTargetSemPlot.getYScale(1).setTitle("Gaussian");
		// Turns the second axis title to read along the axis.
		verticalTargetSemPlot.getYScale(1).getTitleRenderer().setRotation(270.0);

		verticalTargetSemPlot.setXScaleTitle("Wire Number");
		verticalTargetSemPlot.setHeaderText("Vertical Target Sem Data");

		// Makes the x axis a category axis, so each bar shows its wireNumbers label, rotated 90
		// degrees below.
		verticalTargetSemPlot.getXScale().setCategory(true);
		verticalTargetSemPlot.getXScale().setLabelRotation(90.0);
		Font xScaleFont = new Font("Dialog",java.awt.Font.PLAIN,12);
		verticalTargetSemPlot.getXScale().setLabelFont(xScaleFont);
	
		verticalTargetSemPlot.setAntiAliasingText(true);
		verticalTargetSemPlot.setLegendVisible(true);
		verticalTargetSemPlot.setLegendTitle("Sem Data");
		verticalTargetSemPlot.setAntiAliasing(true);
		
		verticalTargetSemPlot.addInteractor(new DataPickerInteractor());	
		verticalTargetSemPlot.addInteractor(new ZoomInteractor());
		
		//DataIndicator
		semLocationLineStroke=new BasicStroke(1.5f,BasicStroke.CAP_SQUARE,	
		        BasicStroke.JOIN_MITER,10.0f, dash ,0.0f);
		// The initial dashed marker sits at 14.5, the same position calculateSemLocation gives for
		// an input of 0.
		semLocation = new DataIndicator( 3 , new DataRange( 14.5, 14.5 ), null );
		semLocation.getStyle().setStrokeColor( Color.black );
		semLocation.getStyle().setStroke(semLocationLineStroke);
		verticalTargetSemPlot.addDecoration( semLocation );
		
		//Good Data Range (6.5 to 22.5)
	    DataIndicator validSigmaRange = new DataIndicator(3, new DataRange( 6.5 , 22.5), null);
	    // Magenta lines mark the x range 6.5 to 22.5, shown under the comment as the good data
	    // range.
	    validSigmaRange.getStyle().setStrokeColor( Color.magenta );
	    verticalTargetSemPlot.addDecoration(validSigmaRange);
	    
	    //Invalid Data Range (0 to 1 --- 29-30)
	    DataIndicator noWireOneRange = new DataIndicator(3, new DataRange( -0.5 , 0.5), null);
	    // The ranges -0.5 to 0.5 and 28.5 to 29.5 cover indices 0 and 29, the bars labelled wires
	    // 1 and 30, and fill them black.
	    noWireOneRange.getStyle().setStrokeColor( Color.black );
	    noWireOneRange.getStyle().setFillColor( Color.black );
	    verticalTargetSemPlot.addDecoration(noWireOneRange);
	    
	    DataIndicator noWireThirtyRange = new DataIndicator(3, new DataRange( 28.5 , 29.5), null);
	    noWireThirtyRange.getStyle().setStrokeColor( Color.black );
	    noWireThirtyRange.getStyle().setFillColor( Color.black );
	    verticalTargetSemPlot.addDecoration(noWireThirtyRange);
		
		return verticalTargetSemPlot;
	}
	
//	=========================================================================
	//These functions allow changing of features in a plot.
	/**
	* setBaseItemLabelsVisible(boolean which)
	*/
	public void setBaseItemLabelsVisible(boolean which)
	{
		// Takes effect only on the next setVerticalSemDataset call.
		showYBarValues = which;
	}
	
//	=========================================================================	
	
	/**
	* setBarColor(Color color)
	*/
	public void setBarColor(Color color)
	{
		// Replaces the style of data set 0, the wire bars, and leaves the curve unchanged.
		verticalBarChartRenderer.setStyle(0, new Style(color));		
	}

//	=========================================================================		
	
	/**
	* setYAxisManual(double min, double max)
	*/
	public void setYAxisManual(double min, double max)
	{
		// getYAxis() is called without an index, so only that single axis is ranged. The Gaussian
		// axis keeps its own scaling.
		verticalTargetSemPlot.getYAxis().setRange( min, max );
    }
	
//	=========================================================================
	
	/**
	* setYAxisAuto()
	*/
	public void setYAxisAuto()
	{
		verticalTargetSemPlot.getYAxis().setAutoRange( true );
	}
	
//	=========================================================================
	/**
	* setSemLocation()
	*/
	public void setSemLocation(double d_trsmyValue)
	{
		// The old marker is removed before a new one is added, so only one position line is ever
		// shown.
		verticalTargetSemPlot.removeDecoration(semLocation);
		calculateSemLocation(d_trsmyValue);
		semLocation = new DataIndicator( 3 , new DataRange( semYLocation, semYLocation), null);
		semLocation.getStyle().setStrokeColor( Color.black );
		semLocation.getStyle().setStroke(semLocationLineStroke);
		verticalTargetSemPlot.addDecoration( semLocation );
	}

	/**
	* calculateSemLocation()
	*/
	private void calculateSemLocation(double location)
	{
		// Three straight segments that meet: -0.0375 maps to 7 under both the first and second
		// formulas, and 0.0375 maps to 22 under both the second and third. -0.1575 maps to 1 and 0
		// maps to 14.5. A value of exactly ±0.0375 matches no branch and leaves the previous
		// position unchanged.
		if(location < -0.0375)
		{
			//y = (x + 0.1575)/0.020 + 1
			semYLocation = (location+0.1575)/0.020 + 1;
		}
		if((location > -0.0375) && (location < 0.0375))
		{
			//y = (x + 0.0375)/0.005 + 7
			semYLocation = ((location+0.0375)/0.005 + 7);
		}
		// Example: 0.0575 gives (0.0575 - 0.0375) / 0.020 + 22 = 23.
		if(location > 0.0375)
		{
			//y = (x - 0.0375)/0.020 + 22
			semYLocation = (location-0.0375)/0.020 + 22;
		}
	}

//	=========================================================================
}//End PbarTargetSemVerticalStandardPlot
