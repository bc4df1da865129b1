package gov.velvetro.controls.applications.ComfortPlot;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.MountainDataSourceContour;
import cern.jdve.demo.data.RandomDataGenerator;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.CustomPalette;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.ContourChartRenderer;
import cern.jdve.scale.ImageCategoryStepsDefinition;
import cern.jdve.scale.TimeStepsDefinition;
import cern.jdve.utils.DataRange;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

import javax.swing.border.TitledBorder;

/**
 * <code>ComfortChart</code> wraps a <code>Chart</code> (from jdve) and handles different rendering types.
 */

public class ComfortChart extends Chart {

	private static final long serialVersionUID = 1668112432979814488L;
	/* Fixed y axis range */
	private final double ymin, ymax;
	/* Sorted Devices in the case of type==3 */
	private ChartAnnotation sortDevs;
	
	/* Nominal type: contour (1), 2D otherwise */
	public final int type;
	/* Contour Levels */
	public final int levels;
	/* DataSets */ 
	public Vector<ComfortDevice> devices;

	/**
	 * @param type		Nominal type (1=contour, otherwise 2D)
	 * @param levels	Levels in case of contour
	 * @param yRange	y range as ymin;ymax
	 */
	public ComfortChart(int type, int levels, String yRange) {
		super();        
		// Type	    							
		this.type = type;						
		// Levels    
		this.levels = levels;	
		// Interpreting yRange parameter
		String[] ss = yRange.split(";");
		// yRange must hold two numbers separated by ";", e.g. "0;100". A missing part throws
		// ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException. Parts
		// after the second are ignored.
		ymin = Double.parseDouble(ss[0]);
		ymax = Double.parseDouble(ss[1]);
		// Set up chart
		switch( type ) {
		// Only type 1 builds a contour chart. Every other value, including 3, gets the 2D setup.
		case 1: 
			setUpContourChart(ymin,ymax);
			break;
		default:
			setUp2DChart(ymin,ymax);
		}
		devices = new Vector<ComfortDevice>();
	};

	/**
	 * Initializtes a 2D <code>Chart</code> and configures Interactors and X Axis
	 * @param min Y min
	 * @param max Y max 
	 */  
	private void setUp2DChart(double min, double max) {
		// Adds an zoom/unzoom interactor
		ZoomInteractor z = new ZoomInteractor();
		z.setAnimationStep(4);
		addInteractor(z);
		// Sets the legend transparent, on the top of the chart
		getLegend().setBackground(getBackground());
		setLegendPosition("Floating");
		// DataPicker in the case of type==3
		if (this.type==3) {
			// Adds a data picker Interactor
			DataPickerInteractor dP = new DataPickerInteractor();
			addInteractor(dP);			
			getLegend().setFont(new Font("Helvetica", Font.BOLD, 18));
			getXScale().setLabelFont(new Font("Helvetica",Font.BOLD,18));
			getYScale().setLabelFont(new Font("Helvetica",Font.BOLD,18));
		}
		// Set anti aliasing
		this.setAntiAliasing(false);
		this.setAntiAliasingText(false);
		this.setDoubleBuffered(false);
		// Defines the X values timestamped
		TimeStepsDefinition sd0 = new TimeStepsDefinition();
		sd0.setDateFormat(new SimpleDateFormat("HH:mm"));
		getXScale().setStepsDefinition(sd0);
		// Fixed vertical range
		getYAxis().setRange(min, max);
	}  

	/**
	 * Initializtes a Contour <code>Chart</code> and configures Interactors and X Axis
	 * Provides read only color legend (Chart)
	 */  
	@SuppressWarnings("deprecation")
	private void setUpContourChart(double min, double max) {
		// Adds an zoom/unzoom interactor
		ZoomInteractor z = new ZoomInteractor();  	
		z.setAnimationStep( 4 ) ;
		z.setYZoomAllowed(false);
		// Adds a DatePickerInteractor
		DataPickerInteractor p = new DataPickerInteractor();  	
		p.setCursorCoordPainted(false);
		p.setDisplayDataSetName(false);
		addInteractor( z );
		addInteractor( p );
		// Switch off legend
		setLegendVisible(false);
		// Set anti aliasing
		this.setAntiAliasing(false);
		this.setAntiAliasingText(false);
		this.setDoubleBuffered(false);
		// Mountain data source 
		MountainDataSourceContour mds = new MountainDataSourceContour();
		String[] mountainDataSetsNames = new String[10];
		// This loop runs once, so only name slot 0 gets a blank 16-character label. The
		// placeholder data set is replaced on the first update.
		for (int i=0; i<1; i++){
			RandomDataGenerator.getNew1DGaussian();
			
			mds.addDataSet(new DefaultDataSet("Mountain data set "+i, RandomDataGenerator.getGaussianX(),
					RandomDataGenerator.getGaussianY()));
			mountainDataSetsNames[i] = String.format("%16s", " ");
		}
		// Custom palette 
		CustomPalette paletee = new CustomPalette();
		ContourChartRenderer contourRenderer = new ContourChartRenderer();
		contourRenderer.setColorPalette(paletee);
		contourRenderer.setColorPaletteAutoRange(false);
		contourRenderer.setDataSet(mds.getDataSet(0));
		// Set up the Y Axis category labels
		ImageCategoryStepsDefinition istsd = new ImageCategoryStepsDefinition(true,mountainDataSetsNames);
		getYScale().setStepsDefinition(istsd);
		// Just contour renderer needed
		addRenderer(contourRenderer);
		// .. and its own color scale
		Chart clr = new Chart();
		clr.setAntiAliasing(false);
		clr.setAntiAliasingText(false);
		clr.setDoubleBuffered(false);	
		// Data for the band
		double[] x = new double[levels];
		double[] y = new double[levels];
		// levels must be at least 1. Zero fails on x[0], and a negative value fails on the array
		// size. Example: min=0, max=40, levels=4 gives the band 0, 10, 20, 30.
		double dy = max/levels;
		x[0] = y[0] = min;
		for (int i=1; i<levels; i++){
			x[i] = x[i-1]+dy;
			y[i] = y[i-1]+dy;	
		}			
		// Mountain data source 
		MountainDataSourceContour mdsC = new MountainDataSourceContour();
		mdsC.addDataSet(new DefaultDataSet("Color Legend",x,y));
		// Data set and renderer. Build ranged custom palette
		ContourChartRenderer contourLegend = new ContourChartRenderer();       
		CustomPalette palette = new CustomPalette();
		palette.setColourScheme(2);
		palette.setNLevel(levels);
		palette.setExp(2.0);
		palette.setValueRange( min, max );
		contourLegend.setColorPalette(palette);
		contourLegend.setColorPaletteAutoRange(false);
		contourLegend.setDataSet(mdsC.getDataSet(0));
		clr.addRenderer(contourLegend);
		clr.getYScale().setVisible(false);
		// The colour band sits under the plot inside this chart's main panel.
		getMainPanel().add(clr,BorderLayout.SOUTH);
		// Turn off overall visibility
		// not to mess up with ComfortPlot initial layout
		setVisible(false);
	}  

	/**
	 * Rescale y axis with min and max previsouly set.
	 */
	public void reScale() {
		// Only type 0 or below is rescaled. Contour and type 2 or 3 charts keep their ranges.
		if (this.type < 1) {
			// Classic rescale
			rescale();
			// Fixed vertical range
			getYAxis().setRange(ymin, ymax);
		}
	}

	/**
	 * Adds a device to the chart according to the chart type.
	 */
	public void addDevice(ComfortDevice cd) {
		switch( type ) {
		case 1:
			// Simply add device to vector, it will be plotted in update(..)
			devices.add(cd);
			break;
		default:
			// Set the 2D renderer
			set2DRenderer(cd);
		}
	}

	/**
	 * Update ComfortDevice with renderer if 2D undering type
	 */
	public void set2DRenderer(ComfortDevice cd) {
		// Empty dataset...
		DefaultDataSet dd = ComfortPlot.getDefaultDataSet("0.0");
		// Set Name for the ComfortDevice
		if (cd.hasDescr) 
			dd.setName(cd.descr + " " + cd.units );
		else
			dd.setName(cd.name + " " + cd.units );	
		// Start hiding the dataset if given not visible by default
		dd.setVisible(false);
		ChartRenderer r = cd.drndr;
		r.setDataSet(dd);
		addRenderer(r);
		// Set style
		if (getRenderingType()!=3) {
			// This keeps the renderer's own colour and only widens the stroke to 2. The fill uses
			// a brighter shade of the same colour.
			Color col = r.getStyle(0).getStrokeColor();
			r.setStyle(0, new Style(new BasicStroke(2f),col,col.brighter()));		
		}
		// Eventually add a limit device
		if (cd.hasLimit) {
			DefaultDataSet ld = ComfortPlot.getDefaultDataSet(cd.limit);
			ld.setName(cd.name + "_limit");
			ChartRenderer l = cd.lrndr;
			l.setDataSet(ld);	
			addRenderer(l);
		}
		// Keep in ComfortDevice vector
		devices.add(cd);
	}

	/**
	 * Updates the datasets of the chart's <code>ComfortDevices</code> with the ones given in the map.
	 * Besides a datetime and y range scaling this is done accordingly to the chart type.
	 * 
	 * @param ddmap the data to update, per device
	 */
	public void update(Map<ComfortDevice,DefaultDataSet> ddmap) {
		double first, last, xmax=Double.MIN_VALUE, xmin=Double.MAX_VALUE;
		DataRange rr;
		// Update
		switch( type ) {
		case 1:
			// Collection of devices
			int n = devices.size();
			// Labels are stored at (n-1)-j, so slot 0 belongs to the last device in the vector.
			String[] mountainDataSetsNames = new String[n];
			// Mountain data source for percent rescaling
			MountainDataSourceContour mds = new MountainDataSourceContour();
			mds.setMaxDataSetsCnt(n);
			// ComfortDevices data sets are normally given in chronological order
			// To have the latest on top they must be plotted in reversed order though
			for (int j=(n-1); j>=0; j--) {
				// Get the device 
				ComfortDevice cd = devices.get(j);	
				// Names labels on the y scales
				if (n>11) {
					// Mark every second
					if (j%2 > 0) 
						mountainDataSetsNames[(n-1)-j] =	cd.name.substring(4, 7);
					else 
						mountainDataSetsNames[(n-1)-j] = cd.name.substring(4, 7) + "        ";
				} else {
					// Mark every device
					mountainDataSetsNames[(n-1)-j] = cd.descr;
				}
				// Get dataset
				DefaultDataSet dd = ddmap.get(cd);
				// Trim dataset
				int k = dd.getDataCount() - 1;
				// This removes the tail of the caller's data set in place. For 10 points, k=9 and
				// the range is 7..9. Math.abs keeps the start index non-negative for short sets.
				dd.remove(Math.abs(k-2), k);
				mds.addDataSet(dd);
				// Update xmin and xmax
				first = dd.getX(0);
				last = dd.getX(dd.getDataCount()-1);
				if (first < xmin) xmin = first;
				if (last > xmax) xmax = last;
				// Auto rescale perspective scale
				rr = new DataRange( last-1.08E07 , last );
				getXAxis().setRange(rr);
				getXAxis().setVisibleRange(rr);
			}
			// Remove data set 0
			getDataSource().removeDataSet(0);
			// Update contour renderer getRenderer(0)
			ContourChartRenderer ccr = (ContourChartRenderer)getRenderer(0);
			// Data set 0 of the mountain source is the first one added, which comes from the last
			// device in the vector.
			ccr.setDataSet(mds.getDataSet(0));
			CustomPalette paletee = (CustomPalette)ccr.getColorPalette();
			paletee.setColourScheme(2);
			paletee.setNLevel(levels);
			paletee.setExp(2.0);
			// The range is reset to the fixed ymin/ymax on every update, so colours match the band
			// built in setup.
			paletee.setValueRange(ymin,ymax);	
			// Horizontal scale
			TimeStepsDefinition sd0 = new TimeStepsDefinition();
			sd0.setDateFormat(new SimpleDateFormat("HH:mm"));
			getXScale().setStepsDefinition(sd0);
			ImageCategoryStepsDefinition istsd = new ImageCategoryStepsDefinition(true,mountainDataSetsNames);
			getYScale().setStepsDefinition(istsd);
			// Set range min and max
			getYAxis().setRange(0, (n-1));
			getYAxis().setVisibleRange(0,(n-1));
			// Finally make it visible			
			if (!isVisible())
				setVisible(true);
			break;
		case 3:
			// Collection of devices
			Vector<SortableComfortDevice> sdev = new Vector<SortableComfortDevice>();
			// Plot collection of Quantities (from strip chart)
			for (ComfortDevice cd : devices) {
				// Get dataset
				DefaultDataSet dd = ddmap.get(cd);
				// Last y
				double ylast = dd.getY(dd.getDataCount()-1);
				// Every device must have an entry in ddmap with at least one point.
				sdev.add( new SortableComfortDevice(ylast,cd) );
			}
			// Sort sDev
			Collections.sort(sdev);				
			// Sorting then reversing lists the highest last value first.
			Collections.reverse(sdev);
			NumberFormat f = new DecimalFormat("#0.00"); 
			String s = "";
			for (SortableComfortDevice scd : sdev) {
				s += String.format("%s %8s\n", scd.cd.descr, f.format(scd.ylast));
			}
			// Remove previous sorted list 
			removeDecoration(sortDevs);
			// New
			sortDevs = new ChartAnnotation(s,0,0,false);
			// Annotation
			ComfortPlotLabelRenderer clr = new ComfortPlotLabelRenderer();
			sortDevs.setLabelRenderer(clr);
			sortDevs.getLabelRenderer().setFont(new Font("Monospace",Font.PLAIN,24));
			sortDevs.getLabelRenderer().setBorder(new TitledBorder("Sorted TLMs:"));
			sortDevs.getLabelRenderer().setBackground(new Color(255,255,196,255));
			sortDevs.setLocation(140, 175, false);
			addDecoration(sortDevs);
			// Continue without break ...
		default:
			// Plot collection of Quantities (from strip chart)
			for (ComfortDevice cd : devices) {
				// Get dataset
				DefaultDataSet dd = ddmap.get(cd);
				// Update name (units might have changed)
				dd.setName(cd.name + " " + cd.units );
				// Update Renderer .. simply remove 0 dataset before adding
				ChartRenderer re = cd.drndr;
				// The renderer must already hold a data set, as installed by set2DRenderer. The
				// new one replaces it at index 0.
				re.getDataSource().removeDataSet(0);
				re.setDataSet(dd);
				// Min and max (dataset only "grows")
				first = dd.getX(0);
				last = dd.getX(dd.getDataCount()-1);
				if (first < xmin) xmin = first;
				if (last > xmax) xmax = last;
				// Auto rescale perspective scale
				rr = new DataRange( last-1.08E07 , last );
				getXAxis().setRange(rr);
				getXAxis().setVisibleRange(rr);
				// Scale vertical range according to current value
				double ymin_0 = dd.getY(0);
				double ymax_0 = dd.getY(dd.getDataCount()-1);
				double v_min = getYAxis().getVisibleRange().getMin();
				double v_max = getYAxis().getVisibleRange().getMax();
				// If overdue, scale visible range accordingly
				if (v_max < ymax_0)
					if (ymax_0 > ymin_0) v_max = 1.15*ymax_0;
					else v_max = 1.15*ymin_0;
				getYAxis().setVisibleRange(v_min,v_max);
				// Update Limits
				if (cd.hasLimit) {
					double[] xs = {first,last};
					// The limit is parsed on every update and drawn flat from first to last x. A
					// non-numeric limit throws NumberFormatException.
					double[] ys = {Double.parseDouble(cd.limit),Double.parseDouble(cd.limit)};
					DefaultDataSet ld = new DefaultDataSet(cd.name + "_limit",xs, ys);
					ChartRenderer l = cd.lrndr;
					l.getDataSource().removeDataSet(0);
					l.setDataSet(ld);
				}	
			}			
		}		
		// Legend needs refresh (perhaps all the data sets were invisible and it is now set visible)
		if (type==0) 
			setLegendVisible(true);
		// Repaint chart
		repaintChart();

	}

	// Sortable ComfortDevice
	private class SortableComfortDevice implements Comparable<SortableComfortDevice> {
		// Y last value
		private double ylast;
		// Reference to CD
		private ComfortDevice cd;
		// Constructor
		public SortableComfortDevice(double ylast, ComfortDevice cd) {
			this.ylast = ylast;
			this.cd = cd;
		}
		// Compare by last y value (increasing)
		@Override
		public int compareTo(SortableComfortDevice scd){
			// Double.compare orders NaN above all numbers and -0.0 below 0.0.
			return Double.compare(this.ylast, scd.ylast);
		}
	}

}
