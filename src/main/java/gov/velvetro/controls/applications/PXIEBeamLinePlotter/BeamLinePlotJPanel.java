/*
 * Shows a rolling history of beam line profiles in a Swing panel. A header holding the plot title
 * and the time of the last update sits above a chart that draws up to a configured number of data
 * sets, the newest first. Both constructors copy the plot options into fields through initialize,
 * which builds the inner chart panel last because createChart reads those fields. The
 * PlotDefinition constructor stores its definition first so that createChart can add a fixed
 * reference curve, and afterwards it adds sector and device markers as vertical indicator lines.
 * Each addDataSet call stamps the time label and hands the arrays to the inner panel, which pushes
 * them onto the shared data source and drops the oldest set once the history is full.
 */
package gov.velvetro.controls.applications.PXIEBeamLinePlotter;

import cern.jdve.Chart;
import cern.jdve.LabelRenderer;
import cern.jdve.StepsDefinition;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.demo.data.RandomDataGenerator;
import cern.jdve.event.DataSourceEvent;
import cern.jdve.graphic.DataIndicator;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.DefaultStepsDefinition;
import cern.jdve.scale.LogarithmicStepsDefinition;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

//******************************************************************************
public class BeamLinePlotJPanel extends JPanel {

	private static final long serialVersionUID = 960252772937676913L;

	/**
	 * Number of x points in each synthetic data set that testPlot makes; nothing else reads it.
	 */
	private final int NUMBER_OF_POINTS = 31;
	
	/**
	 * Inner panel that builds the chart; it is created last in initialize so that every option
	 * field below is already set.
	 */
	private BeamLinePlotChartJPanel beamLinePlotChartJPanel;
	private Chart chart;
	/**
	 * Holds the displayed data sets in age order, with index 0 the newest; the inner addDataSet
	 * fills it.
	 */
	private DefaultDataSource dataSource;
	/**
	 * Draws the sets in dataSource; the declared type lets it hold either a polyline or a scatter
	 * renderer.
	 */
	private ScatterChartRenderer renderer;
	/**
	 * One style per allowed data set, indexed like dataSource so that each set's colour shows its
	 * age; built in createChart.
	 */
	private Style[] styles;
	/**
	 * Shows when addDataSet was last called, formatted with simpleDateFormat.
	 */
	private JLabel timeLabel;
	/**
	 * Day name, day of month, short month, four-digit year and 24-hour time.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	
	private String title; // Title of the plot
	PlotOptions plotOptions; // Plot options definition
	
	// Options definition
	
		private String  xTitle; // Title of x axis
		/**
		 * Used as the fixed x range only while xAutoRange stays false and xMin is below xMax.
		 */
		private double xMin; // Minimum x range
		private double xMax; // Maximum x range
		private boolean xAutoRange; // true = automatically rescale x range
		private boolean xGrid; // true = draw x grid
		private boolean xScientific; // true = scientific format axis numbers
		private boolean xLogarithmic; // true = logarithmic axis scale
		private String  yTitle; // Title of y axis
		/**
		 * Besides fixing the y range, these two feed yLogAxisTextLocation, so they set marker
		 * label heights on a log y axis.
		 */
		private double yMin; // Minimum y range
		private double yMax; // Maximum y range
		private boolean yAutoRange; // true = automatically rescale y range
		private boolean yGrid; // true = draw y grid
		private boolean yScientific; // true = scientific format axis numbers
		private boolean yLogarithmic; // true = logarithmic axis scale
		
		// Parameters that apply to the data to be displayed
		
		private int numberOfDataSets = 20; // Number of data sets to be displayed
		
		// Data point options
		boolean connectPoints = true; // true = connect the data points
		/**
		 * Marker code passed to MarkerFactory; initialize replaces any value outside 1 to 6 with
		 * 2.
		 */
		int dataMarker = 2; // Marker type of the data points
		int dataMarkerSize = 4; // Size of data markers
		boolean plotReferenceB = false; // true = plot the set of reference points
		/**
		 * Marker code for the reference curve; initialize replaces any value outside 1 to 6 with
		 * 6.
		 */
		int referenceMarker = 6;
		
	// Miscellaneous

		private NumberFormat sciFormat = new DecimalFormat("0.###E0");
	
	/**
	 * Set only by the PlotDefinition constructor; createChart reads it for the reference curve and
	 * skips that curve while it is null.
	 */
	PlotDefinition plotDefinition = null;

	//**************************************************************************
	BeamLinePlotJPanel(PlotDefinition plotDefinition) {
		// Assigned before initialize because initialize builds the chart, and createChart checks
		// this field.
		this.plotDefinition = plotDefinition;
		initialize(plotDefinition.plotTitle, plotDefinition.plotOptions);
		if (plotDefinition.plotSectorMarkerDefinition != null) {
			// Sector markers are added only when the label and position arrays are both present
			// and equally long; the text position and font size arrays are read at the same index.
			if (plotDefinition.plotSectorMarkerDefinition.markerLabel != null && 
					plotDefinition.plotSectorMarkerDefinition.markerPosition != null &&
					plotDefinition.plotSectorMarkerDefinition.markerLabel.length == 
					plotDefinition.plotSectorMarkerDefinition.markerPosition.length) {
				for (int i=0; i<plotDefinition.plotSectorMarkerDefinition.markerLabel.length; i++) {
					addSectorIndicator(plotDefinition.plotSectorMarkerDefinition.markerPosition[i], 
							plotDefinition.plotSectorMarkerDefinition.markerLabel[i], 
							plotDefinition.plotSectorMarkerDefinition.markerTextPosition[i], 
							plotDefinition.plotSectorMarkerDefinition.markerDeltaFontSize[i]);
				}
			}
		}
		if (plotDefinition.plotDeviceMarkerDefinition != null) {
			// Device markers follow the same rules as sector markers but are drawn in black with
			// centred labels.
			if (plotDefinition.plotDeviceMarkerDefinition.markerLabel != null && 
					plotDefinition.plotDeviceMarkerDefinition.markerPosition != null &&
					plotDefinition.plotDeviceMarkerDefinition.markerLabel.length == 
					plotDefinition.plotDeviceMarkerDefinition.markerPosition.length) {
				for (int i=0; i<plotDefinition.plotDeviceMarkerDefinition.markerLabel.length; i++) {
					addDeviceIndicator(plotDefinition.plotDeviceMarkerDefinition.markerPosition[i], 
							plotDefinition.plotDeviceMarkerDefinition.markerLabel[i], 
							plotDefinition.plotDeviceMarkerDefinition.markerTextPosition[i], 
							plotDefinition.plotDeviceMarkerDefinition.markerDeltaFontSize[i]);
				}
			}
		}
	}
	
	//**************************************************************************
	BeamLinePlotJPanel(String title, PlotOptions plotOptions) {
		initialize(title, plotOptions);
	}
	
	//**************************************************************************
	void initialize(String title, PlotOptions plotOptions) {

		// The option values are copied into fields because the inner chart panel reads them while
		// it is being built at the end of this method.
		this.plotOptions = plotOptions;
		this.title = title;

		xTitle = plotOptions.xTitle;
		xMin = plotOptions.xMin;
		xMax = plotOptions.xMax;
		xAutoRange = plotOptions.xAutoRange;
		xGrid = plotOptions.xGrid;
		xScientific = plotOptions.xScientific;
		xLogarithmic = plotOptions.xLogarithmic;

		yTitle = plotOptions.yTitle;
		yMin = plotOptions.yMin;
		yMax = plotOptions.yMax;
		yAutoRange = plotOptions.yAutoRange;
		yGrid = plotOptions.yGrid;
		yScientific = plotOptions.yScientific;
		yLogarithmic = plotOptions.yLogarithmic;
		
		numberOfDataSets = plotOptions.numberOfDataSets;
		// A count of zero or less becomes 1, so neither the style array nor the data source
		// capacity is ever empty.
		if (numberOfDataSets <= 0)
			numberOfDataSets = 1;
		connectPoints = plotOptions.connectPoints;
		dataMarker = plotOptions.dataMarker;
		// Codes 1 to 6 are kept; any other code, such as 0 or 7, falls back to 2.
		switch (dataMarker) {
		case 2:
		case 6:
		case 3:
		case 5:
		case 1:
		case 4:
			break;
		default:
			dataMarker = 2;
			break;
		}
			
		dataMarkerSize = plotOptions.dataMarkerSize;
		plotReferenceB = plotOptions.plotReferenceB;
		referenceMarker = plotOptions.referenceMarker;
		
		// Same check for the reference marker, with 6 as the fallback.
		switch (referenceMarker) {
		case 2:
		case 6:
		case 3:
		case 5:
		case 1:
		case 4:
			break;
		default:
			referenceMarker = 6;
			break;
		}
		
		// Title and time go in rows 0 and 1 of a grid bag in the north panel, and the chart fills
		// the centre.
		setLayout(new BorderLayout());
		JPanel northPanel = new JPanel();
		GridBagLayout gridBagLayout = new GridBagLayout();
		northPanel.setLayout(gridBagLayout);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		add(northPanel, BorderLayout.NORTH);

		// Plot Title
		
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new BorderLayout());
		JLabel titleLabel = new JLabel(this.title);
		Font p = titleLabel.getFont();
		// The title font is the label's default font enlarged by 6 points.
		titleLabel.setFont(p.deriveFont(p.getSize() + 6f));
		titlePanel.add(titleLabel, BorderLayout.CENTER);
		
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagLayout.setConstraints(titlePanel, gridBagConstraints);
		northPanel.add(titlePanel);
		
		// Time Label
		
		timeLabel = new JLabel(simpleDateFormat.format(new Date()));
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagLayout.setConstraints(timeLabel, gridBagConstraints);
		northPanel.add(timeLabel);
		
		// Built last: its constructor calls createChart, which reads the option fields set above
		// and assigns chart, dataSource, renderer and styles.
		beamLinePlotChartJPanel = new BeamLinePlotChartJPanel();
		add(beamLinePlotChartJPanel, BorderLayout.CENTER);
	}
	
	//**************************************************************************
	public void addDataSet(double[] xValue, double[] yValue) {
		// The label records when the update arrived, not a time taken from the data.
		timeLabel.setText(simpleDateFormat.format(new Date()));
		beamLinePlotChartJPanel.addDataSet(xValue, yValue);
	}
	
	//**************************************************************************
	public void addSectorIndicator(double positionValue, String label, int textPosition, double deltaLabelFontSize) {
		// Works only after construction, because the marker is added to the chart that the inner
		// panel created.
		beamLinePlotChartJPanel.addSectorIndicator(positionValue, label, textPosition, deltaLabelFontSize);
	}
	
	//**************************************************************************
	public void addDeviceIndicator(double positionValue, String label, int textPosition, double deltaLabelFontSize) {
		beamLinePlotChartJPanel.addDeviceIndicator(positionValue, label, textPosition, deltaLabelFontSize);
	}
	
	//**************************************************************************
	public void testPlot() {
		// Feeds synthetic data on a background timer: the first run comes after 1000 ms and then
		// one every 25 ms, so a 20-set history turns over every half second.
		Timer timer = new Timer();
		timer.schedule( new TimerTask() {
			 
			int count = 0;
			@Override
			public void run() {
				double [] xValue = new double[NUMBER_OF_POINTS];
				// x runs from 0 to 30 across the 31 points.
				for (int i=0; i<NUMBER_OF_POINTS; i++)
					xValue[i] = (i);
				// The y values come from the charting library's demo random generator.
				double [] yValue = RandomDataGenerator.generateDoubleArray(5.0, 1.0, NUMBER_OF_POINTS);

				addDataSet(xValue, yValue);
				
				count++;
				// Prints a running count every 100 runs, roughly every 2.5 seconds at this rate.
				if (count % 100 == 0)
					System.out.println(count);
			}
		}, 1000, 25);
	}

	//**************************************************************************
	public static void main(String[] args) {
		JFrame frame = new JFrame("Test of Beam Line Plot JPanel");
		PlotOptions plotOptions = new PlotOptions(
				"X", 0.0, 30.0, false, true, false, false,
				"Y", 0.0, 20.0, false, true, false, false,
				false, false,
				20,
				false, true, 2, 4, false
				);
		
		BeamLinePlotJPanel frame2 = new BeamLinePlotJPanel("Test Plot", plotOptions);
		// Two sector lines at x = 10 and x = 20, labels at the top, default font size.
		frame2.addSectorIndicator(10.0, "S1", MarkerTextPosition.TOP, 0.0);
		frame2.addSectorIndicator(20.0, "S2", MarkerTextPosition.TOP, 0.0);
		frame2.testPlot();
		
		frame.getContentPane().add(frame2);
		frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible (true);
		// The size is set after pack, so the frame opens at 1100 by 600 pixels instead of its
		// preferred size.
		frame.setSize(1100, 600);
	}
	
    //*************************************************************************
    private class BeamLinePlotChartJPanel extends JPanel {

		private static final long serialVersionUID = 960252772937676913L;

		public BeamLinePlotChartJPanel() {
            initComponents();
        }
        
        private void initComponents() {
            setLayout(new BorderLayout());
            add(createChart(), BorderLayout.CENTER);
        }
        
        /**
         * Builds the chart from the option fields and assigns the outer chart, dataSource,
         * renderer and styles, which the marker methods and addDataSet use later.
         */
        private Chart createChart() {

    		chart = new Chart();
    		dataSource = new DefaultDataSource();
    		
    		styles = new Style[numberOfDataSets];
    		
    		// Older sets get paler blue: with 20 sets the spread is 11.5, so set 1 gets red and
    		// green of 11 and set 19 gets 218, both over full blue.
    		double colorSpread = 230.0/numberOfDataSets; // Max spread 250-20
    		for (int i=0; i<styles.length; i++) {
    			int j = (int) (i * colorSpread);
    			Color blue = new Color(j, j, 255); 
    			styles[i] = new Style(new BasicStroke( 1f ), blue, blue ); 
    		}
    		Color red = Color.red;
    		// Index 0 always holds the newest set, so the latest profile is drawn thick and red.
    		styles[0] = new Style(new BasicStroke( 2f ), red, red );
    		
    		// A PolylineChartRenderer fits the ScatterChartRenderer variable, so both branches
    		// share the marker setup and the later calls.
    		if (connectPoints) {
    			renderer = new PolylineChartRenderer();
    			renderer.setMarker(MarkerFactory.getMarker(dataMarker));
    			renderer.setMarkerSize(dataMarkerSize);
    		} else {
    			renderer = new ScatterChartRenderer();
    			renderer.setMarker(MarkerFactory.getMarker(dataMarker));
    			renderer.setMarkerSize(dataMarkerSize);
    		}
    		renderer.setStyles(styles);
    		renderer.setDataSource(dataSource);
    		chart.addRenderer(renderer); 

    		// The data picker shows point coordinates on a light blue label, and the zoom
    		// interactor adds zooming.
    		DataPickerInteractor dataPickerInteractor = new DataPickerInteractor();
    		dataPickerInteractor.getPointCoordPane().getLabelRenderer().setBackground(new Color(204, 204, 255));
    		chart.addInteractor(dataPickerInteractor);
    		chart.addInteractor(new ZoomInteractor());
    		
    		chart.getXScale().setTitle(xTitle);
    		chart.setXGridVisible(xGrid);
    		chart.setYGridVisible(yGrid);
    		if (xLogarithmic) {
	    		// A log axis cannot show a fixed range with a zero or negative bound, so such a
	    		// range switches to auto range and the flag is updated for the range step below.
	    		if (!xAutoRange && (xMin <= 0 || xMax <= 0)) {
	    			chart.getXAxis().setAutoRange( true );
	    			xAutoRange = true;
	    		}
    			chart.getXScale().setLogarithmic(10.0);
    			if (xGrid)
    				chart.getXGrid().setMinorLineVisible(true);
    	        if (xGrid)
    	        	chart.getXGrid().setMinorColor(new Color(230, 230, 230));
    		}
    		// Scientific labels go to whichever steps definition the scale holds, which can depend
    		// on whether the log scale was set just above.
    		if (xScientific) {
    			StepsDefinition stepsDefinition = chart.getXScale().getStepsDefinition();
    			if (stepsDefinition instanceof LogarithmicStepsDefinition) {
    				((LogarithmicStepsDefinition) stepsDefinition).setNumberFormat(sciFormat);
    			}
    			else if (stepsDefinition instanceof DefaultStepsDefinition) {
    				((DefaultStepsDefinition) stepsDefinition).setNumberFormat(sciFormat);
    			}
    		}
    		
    		if (yLogarithmic) {
    			if (!yAutoRange && (yMin <= 0 || yMax <= 0)) {
	    			chart.getYAxis().setAutoRange( true );
	    			yAutoRange = true;
    			}
    			chart.getYScale().setLogarithmic(10.0);
    			if (yGrid)
    				chart.getYGrid().setMinorLineVisible(true);
    	        if (yGrid)
    	        	chart.getYGrid().setMinorColor(new Color(230, 230, 230));
    		}
    		if (yScientific) {
    			StepsDefinition stepsDefinition = chart.getYScale().getStepsDefinition();
    			if (stepsDefinition instanceof LogarithmicStepsDefinition) {
    				((LogarithmicStepsDefinition) stepsDefinition).setNumberFormat(sciFormat);
    			}
    			else if (stepsDefinition instanceof DefaultStepsDefinition) {
    				((DefaultStepsDefinition) stepsDefinition).setNumberFormat(sciFormat);
    			}
    		}
    		
    		// An empty or reversed range, for example xMin 5 and xMax 5, cannot be applied, so
    		// auto range is used instead.
    		if (xMin >= xMax)
    			xAutoRange = true;
    		if (xAutoRange)
    			chart.getXAxis().setAutoRange(true);
    		else {
    			chart.getXAxis().setAutoRange(false);
    			chart.getXAxis().setRange(xMin, xMax);
    		}
    		
    		chart.getYScale().setTitle(yTitle);
    		if (yMin >= yMax)
    			yAutoRange = true;
    		if (yAutoRange)
    			chart.getYAxis().setAutoRange(true);
    		else {
    			chart.getYAxis().setAutoRange(false);
    			chart.getYAxis().setRange(yMin, yMax);
    		}
    		
    		// The reference curve needs a definition, the flag, and position and reference arrays
    		// that match in length and are not empty; otherwise it is skipped.
    		if (plotDefinition != null && plotReferenceB && 
    				plotDefinition.plotDeviceDefinition.plotReference.length == plotDefinition.plotDeviceDefinition.plotPosition.length &&
    				plotDefinition.plotDeviceDefinition.plotReference.length > 0) {
    			// A separate source and renderer keep the reference out of the rolling history, so
    			// addDataSet never removes it.
    			DefaultDataSource referenceDataSource = new DefaultDataSource();
        		ScatterChartRenderer referenceRenderer;
        		if (connectPoints) {
        			referenceRenderer = new PolylineChartRenderer();
        			referenceRenderer.setMarker(MarkerFactory.getMarker(referenceMarker));
        			referenceRenderer.setMarkerSize(dataMarkerSize);
        		} else {
        			referenceRenderer = new ScatterChartRenderer();
        			referenceRenderer.setMarker(MarkerFactory.getMarker(referenceMarker));
        			referenceRenderer.setMarkerSize(dataMarkerSize);
        		}
           		// Only style 0 is set, because this source holds a single set.
           		referenceRenderer.setStyle(0, new Style(new BasicStroke( 2f ), PXIEBeamLinePlotter.darkGreen, PXIEBeamLinePlotter.darkGreen ));
        		referenceRenderer.setDataSource(referenceDataSource);
        		chart.addRenderer(referenceRenderer);
        		
    			double[] xValue = new double[plotDefinition.plotDeviceDefinition.plotReference.length];
    			double[] yValue = new double[plotDefinition.plotDeviceDefinition.plotReference.length];
    			for (int i=0; i<plotDefinition.plotDeviceDefinition.plotReference.length; i++) {
    				xValue[i] = plotDefinition.plotDeviceDefinition.plotPosition[i];
    				yValue[i] = plotDefinition.plotDeviceDefinition.plotReference[i];
    			}
    	    	// A log y axis cannot draw values at or below zero: negatives are mirrored and
    	    	// zeros become the smallest normal double, so -3 becomes 3.
    	    	if (yLogarithmic) {
    	    		for (int i=0; i<yValue.length; i++) {
    	    			if (yValue[i] < 0)
    	    				yValue[i] = Math.abs(yValue[i]);
    	    			if (yValue[i] == 0.0)
    	    				yValue[i] = Double.MIN_NORMAL;
    	    		}
    	    	}
    			referenceDataSource.addDataSet(new DefaultDataSet( "Reference", xValue, yValue ));
    		}
    		
    		return chart;
        }
        
        //*********************************************************************
        void addDataSet(double[] xValue, double[] yValue) {
	    	// Same log mapping as for the reference curve; it writes into the caller's arrays, so
	    	// the caller sees the changed values.
	    	if (yLogarithmic) {
	    		for (int i=0; i<yValue.length; i++) {
	    			if (yValue[i] < 0)
	    				yValue[i] = Math.abs(yValue[i]);
	    			if (yValue[i] == 0.0)
	    				yValue[i] = Double.MIN_NORMAL;
	    		}
	    	}
	    	
	    	// Adjusting mode groups the removal and the insertion into one change, which the
	    	// explicit event below then announces.
	    	dataSource.setAdjusting( true );
    		// At capacity the last set, which is the oldest, is dropped before the insert, so with
    		// 20 allowed the count stays at 20 and every older set moves one style index paler.
    		if (dataSource.getDataSetsCount() == numberOfDataSets) {
                dataSource.removeDataSet(dataSource.getDataSetsCount()-1);
            }
    		// The set's name carries the seconds since the epoch at the moment it was inserted.
    		dataSource.addDataSet(0, new DefaultDataSet( "ds: " + (System.currentTimeMillis()/1000), xValue, yValue ));
            // Styles are applied again so that they line up with the shifted set indices.
            renderer.setStyles(styles);
            dataSource.setAdjusting( false );
            // Event type 1: data set modified
            dataSource.fireDataSourceEvent(new DataSourceEvent(dataSource, 1));
        }
        
        //*********************************************************************
        void addSectorIndicator(double positionValue, String label, int textPosition, double deltaLabelFontSize) {
        	// Orientation 1: vertical indicator line
        	DataIndicator indicator = new DataIndicator(1, positionValue, "\u2190" + label);
        	// TOP and BOTTOM place the label at 90% or 10% of the axis height, any other value
        	// uses 90%, and on a log y axis the fraction is remapped through yLogAxisTextLocation.
        	if (textPosition == MarkerTextPosition.TOP) {
                indicator.setTextLocation(0.9);
                if (yLogarithmic)
                	indicator.setTextLocation( yLogAxisTextLocation(0.9) );
        	} else if (textPosition == MarkerTextPosition.BOTTOM) {
                indicator.setTextLocation(0.1);
                if (yLogarithmic)
                	indicator.setTextLocation( yLogAxisTextLocation(0.1) );
        	} else {
                indicator.setTextLocation(0.9);
                if (yLogarithmic)
                	indicator.setTextLocation( yLogAxisTextLocation(0.9) );
        	}
        	indicator.getLabelRenderer().setForeground(Color.red);
            indicator.getLabelRenderer().setBorder( new LineBorder(Color.black));
            indicator.setStyle(new Style( new BasicStroke( 1.5f ), Color.red, Color.red ));
            indicator.getLabelRenderer().setHorizontalAlignment(SwingConstants.RIGHT);
            // A non-zero delta changes the label font by that many points; for example -2 on a
            // 12-point font gives 10.
            if (deltaLabelFontSize != 0) { 
            	LabelRenderer lr = indicator.getLabelRenderer();
            	Font f = lr.getFont();
            	lr.setFont(f.deriveFont((float)(f.getSize2D() + deltaLabelFontSize)));
            }
            // Indicators are decorations, so the data set turnover in addDataSet leaves them in
            // place.
            chart.addDecoration(indicator);
        }
        
        //*********************************************************************
        void addDeviceIndicator(double positionValue, String label, int textPosition, double deltaLabelFontSize) {
        	// Orientation 1: vertical indicator line
        	DataIndicator indicator = new DataIndicator(1, positionValue, label);
            if (textPosition == MarkerTextPosition.TOP) {
                indicator.setTextLocation(0.9);
                if (yLogarithmic)
                	indicator.setTextLocation( yLogAxisTextLocation(0.9) );
            } else if (textPosition == MarkerTextPosition.BOTTOM) {
                indicator.setTextLocation(0.1);
                if (yLogarithmic)
                	indicator.setTextLocation( yLogAxisTextLocation(0.1) );
            } else {
                // Unlike sector markers, any value other than TOP or BOTTOM puts a device label at
                // 10%.
                indicator.setTextLocation(0.1);
                if (yLogarithmic)
                	indicator.setTextLocation( yLogAxisTextLocation(0.1) );
            }
            // A black line and a centred label set device markers apart from the red sector
            // markers.
            indicator.getLabelRenderer().setForeground(Color.black);
            indicator.getLabelRenderer().setBorder( new LineBorder(Color.black));
            indicator.setStyle(new Style( new BasicStroke( 1.5f ), Color.black, Color.black ));
            indicator.getLabelRenderer().setHorizontalAlignment(SwingConstants.CENTER);
            if (deltaLabelFontSize != 0) { 
            	LabelRenderer lr = indicator.getLabelRenderer();
            	Font f = lr.getFont();
            	lr.setFont(f.deriveFont((float)(f.getSize2D() + deltaLabelFontSize)));
            }
            chart.addDecoration(indicator);
        }
        
    	//*******************************************************************************************
    	// Maps a relative text location onto the equivalent position of a logarithmic y axis.
    	double yLogAxisTextLocation( double x) {
	        // Treats x as a fraction along the log axis, finds the value there, yMin times
	        // (yMax/yMin) to the power x, and returns that value's fraction of the linear span;
	        // for yMin 1, yMax 100 and x 0.5 the value is 10, giving 9/99, about 0.091. The result
	        // is finite only when yMin and yMax are positive and differ, and it uses the
	        // configured bounds rather than the current axis range.
	        return (Math.exp(x * (Math.log(yMax) - Math.log(yMin)) + Math.log(yMin)) - yMin) / (yMax - yMin);
	    }
    }
    	
}
