/*
 * Shows a window charting, for each non-null DifferenceCosineFit, its measured x/y points and a
 * red curve sampled from the fit, each device on its own colour-coded y-axis synchronised with the
 * first, above a hidden table of the fit values A, B, C and RMS. The constructor registers one
 * DataPlot per device formula before building PlotPanel, which creates the chart, attaches each
 * DataPlot's fit data set and text fields, then calls updateFit for every fit. Colour, marker and
 * counter fields advance with each added series, so styles follow the order of the fits array.
 */
package gov.velvetro.controls.applications.PXIECavityPhase;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class DifferencePhasePlotFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Pattern for the timestamp label, which is formatted once when the panel is built and not
	 * refreshed afterward.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "EEE d-MMM-yyyy HH:mm:ss" );

	boolean showPoints;
	boolean connectPoints;
	boolean grid;

	JLabel titleLabel;
	PlotPanel plotPanel;
	int preferredHeight;
	int preferredWidth;

	int plotMarkerSize = 3;
	int plotLineWidth = 1;
	DecimalFormat nf = new DecimalFormat( "#0.####" );

	/**
	 * Parallel lists with one entry per added renderer, two per fit: the renderer's position and
	 * the data set's index inside its data source, which is always 0 since each source holds one
	 * set.
	 */
	ArrayList<Integer> rendererIndexA = new ArrayList<Integer>();
	ArrayList<Integer> dataSourceDataSetIndexA = new ArrayList<Integer>();

	/**
	 * Keyed by deviceFormula, so fits sharing a formula share one DataPlot, and the later fit's
	 * data set and fields replace the earlier one's.
	 */
	Hashtable<String,DataPlot> dataPlots = new Hashtable<String,DataPlot>();
	
	int numDataSets = 0; 
	int numRenderers = 0;
	int numScales = 0; 

	DifferenceCosineFit[] differenceFits = null;

	//Note, line color repeats if more than 13 data sets
	Color plotColors[] = { Color.black, Color.blue, new Color(255,140,0), Color.cyan, new Color(165,42,42), 
			new Color(0,100,0), new Color(148,0,211), new Color(92,64,51), new Color(255,105,180), new Color(255,185,15), 
			new Color(199,21,133), new Color(244,164,96), Color.green };
	/**
	 * Index of the next series colour, wrapped to 0 after the 13th, so the 14th device reuses
	 * black.
	 */
	int plotColorIndex = 0;

	//Marker types repeat if more than 6 data sets
	int[] markerIntArray = {2,6,3,5,1,4};
	/**
	 * Next marker code from markerIntArray; wraps after six series like plotColorIndex.
	 */
	int markerIndex = 0;

	//Range of color palette index = [0,nLevel]. Not currently used.
	int nLevel = 255;
	double exp = 1.0;


	/**
	 * Stores the style options before building PlotPanel because the chart setup reads showPoints,
	 * connectPoints, grid and the sizes; the frame is packed and shown immediately at 1100 by 700.
	 */
	public DifferencePhasePlotFrame( String xScaleTitle, double xMin, double xMax, DifferenceCosineFit[] differenceFits,
			boolean showPoints, boolean connectPoints, int plotMarkerSize, int plotLineWidth, boolean grid ) {

		this.differenceFits = differenceFits;
		this.showPoints = showPoints;
		this.connectPoints = connectPoints;
		this.plotMarkerSize = plotMarkerSize;
		this.plotLineWidth = plotLineWidth;
		this.grid = grid;

		// dataPlots must be filled before PlotPanel is built: the panel looks up each fit's
		// DataPlot to attach data sets and text fields, and skips fits without one.
		for( int i=0; i<differenceFits.length; i++ )
		{
			if( differenceFits[i] == null ) continue;
			dataPlots.put( differenceFits[i].deviceFormula, new DataPlot( differenceFits[i].deviceFormula ) );
		}

		preferredHeight = 700;
		preferredWidth = 1100;
		setPreferredSize( new Dimension( preferredWidth, preferredHeight ) );

		plotPanel = new PlotPanel( xScaleTitle, xMin, xMax, differenceFits );

		getContentPane().add( plotPanel );

		setTitle( "Cavity Phase Scan Phase Difference" );

		setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
		pack();
		setVisible( true );
	}
	public void plotComplete() {
	}
	public void plotIncomplete() {
	}
	public void setFitVisible( boolean displayFit ) {
		plotPanel.setFitVisible(  displayFit );
	}
	public boolean getDisplayFit( ) {
		return plotPanel.getDisplayFit( );
	}

	/**
	 * Links one device to its widgets: the four read-only fields in the table and the chart data
	 * set holding the sampled fit curve that updateFit rewrites.
	 */
	class DataPlot {
		
		String deviceFormula;
		
		JLabelJTextField fitTFA = null;
		JLabelJTextField fitTFB = null;
		JLabelJTextField fitTFC = null;
		JLabelJTextField fitTFrms = null;

		/**
		 * First of the two data-set slots taken by this device, counting both series per fit, so
		 * values run 0, 2, 4; stays -1 until the chart is built.
		 */
		int dataSetIndex = -1;
		DefaultDataSet fitDataSet = null;
		
		DataPlot( String deviceFormula ) {
			this.deviceFormula = new String( deviceFormula );
		}
	}

	/**
	 * Lays out the title and creation date at the top, the chart in the centre and the fit table
	 * at the bottom, all placed by BorderLayout.
	 */
	class PlotPanel extends JPanel {
		
		private static final long serialVersionUID = 1L;

		JPanel chartPanel;
		Chart chart;
		boolean displayFit = false;
		int numDivFitPlot = 200;
		double xMin;
		double xMax;
		JPanel fitPanel;

		public PlotPanel( String xScaleTitle, double xMin, double xMax, DifferenceCosineFit[] differenceFits ) {
			
			this.xMin = xMin;
			this.xMax = xMax;

			//First panel: title
			setLayout( new BorderLayout() );
			JPanel p = new JPanel( );
			GridBagLayout gbl = new GridBagLayout();
			p.setLayout( gbl );
			GridBagConstraints gbc = new GridBagConstraints( );
			add( p, BorderLayout.NORTH );
			JPanel pp = new JPanel( );
			pp.setLayout( new BorderLayout() );
			titleLabel = new JLabel( "Cavity Phase Scan Phase Differences" );
			Font f = titleLabel.getFont();
			Font newFont = f.deriveFont( f.getSize() + 6.0f );
			titleLabel.setFont( newFont );
			pp.add( titleLabel, BorderLayout.CENTER );	
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.CENTER ;
			gbc.anchor = GridBagConstraints.CENTER;
			gbl.setConstraints( pp, gbc );
			p.add(pp);
			JLabel dateLabel = new JLabel( simpleDateFormat.format( new Date() ) );
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.CENTER ;
			gbl.setConstraints( dateLabel, gbc );
			p.add( dateLabel );	

			//Second panel: chart
			chartPanel = new JPanel( new GridBagLayout() );
			add( chartPanel, BorderLayout.CENTER);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.anchor = GridBagConstraints.CENTER;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.weighty = 100; 
			gridBagConstraints.gridy = 0;
			// The chart must exist, with each DataPlot's fitDataSet set, before the updateFit
			// calls below use it.
			createChart( xScaleTitle, xMin, xMax, differenceFits );	
			chartPanel.add( chart, gridBagConstraints);

			//Third panel: fit results table
			fitPanel = new JPanel( );
			fitPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.blue),
					"A+B*cos(x-C) Fit",
					TitledBorder.CENTER,TitledBorder.TOP   
			));
			gbl = new GridBagLayout();
			fitPanel.setLayout( gbl );
			gbc = new GridBagConstraints( );
			gbc.insets = new Insets(0,10,0,10);
			add( fitPanel, BorderLayout.SOUTH );

			JLabel aLabel = new JLabel( "A" );
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbl.setConstraints( aLabel, gbc );
			fitPanel.add( aLabel );
			JLabel bLabel = new JLabel( "B" );
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.gridwidth = 1;
			gbl.setConstraints( bLabel, gbc );
			fitPanel.add( bLabel );
			JLabel cLabel = new JLabel( "C" );
			gbc.gridx = 0;
			gbc.gridy = 3;
			gbc.gridwidth = 1;
			gbl.setConstraints( cLabel, gbc );
			fitPanel.add( cLabel );
			JLabel rmsLabel = new JLabel( "RMS" );
			gbc.gridx = 0;
			gbc.gridy = 4;
			gbc.gridwidth = 1;
			gbl.setConstraints( rmsLabel, gbc );
			fitPanel.add( rmsLabel );

			JLabel tempL;
			DataPlot plot;
			// Table column for the next device; column 0 holds the A, B, C, RMS row labels and row
			// 0 the device names, so null or unregistered fits leave no gap.
			int index = 1;
			for( int i=0; i<differenceFits.length; i++ )
			{
				if( differenceFits[i] == null ) continue;

				plot = dataPlots.get( differenceFits[i].deviceFormula );
				if( plot == null ) continue;
				
				tempL = new JLabel( differenceFits[i].deviceFormula );
				gbc.gridx = index;
				gbc.gridy = 0;
				gbc.gridwidth = 1;
				gbl.setConstraints( tempL, gbc );
				fitPanel.add( tempL );
				
				plot.fitTFA = new JLabelJTextField( nf.format(0.0) );
				gbc.gridx = index;
				gbc.gridy = 1;
				gbc.gridwidth = 1;
				gbl.setConstraints( plot.fitTFA, gbc );
				fitPanel.add( plot.fitTFA );
				
				plot.fitTFB = new JLabelJTextField( nf.format(0.0) );
				gbc.gridx = index;
				gbc.gridy = 2;
				gbc.gridwidth = 1;
				gbl.setConstraints( plot.fitTFB, gbc );
				fitPanel.add( plot.fitTFB );
				
				plot.fitTFC = new JLabelJTextField( nf.format(0.0) );
				gbc.gridx = index;
				gbc.gridy = 3;
				gbc.gridwidth = 1;
				gbl.setConstraints( plot.fitTFC, gbc );
				fitPanel.add( plot.fitTFC );
				
				plot.fitTFrms = new JLabelJTextField( nf.format(0.0) );
				gbc.gridx = index;
				gbc.gridy = 4;
				gbc.gridwidth = 1;
				gbl.setConstraints( plot.fitTFrms, gbc );
				fitPanel.add( plot.fitTFrms );

				index++;
			}

			// Runs only after every column exists, since updateFit writes into the text fields it
			// finds through dataPlots.
			for( int i=0; i<differenceFits.length; i++ )
			{
				if( differenceFits[i] == null ) continue;
				updateFit( differenceFits[i] );
			}

			fitPanel.setVisible( false );
		}

		/**
		 * Fixes the x range to [xMin, xMax] instead of auto-ranging, so every series and fit curve
		 * shares one horizontal span, while each y axis is auto-ranged later.
		 */
		private void createChart( String xScaleTitle, double xMin, double xMax, DifferenceCosineFit[] differenceFits ) {

			chart = new Chart();
			initialSetup(); 

			chart.getXScale().setTitle( xScaleTitle );
			chart.getXAxis().setAutoRange( false );
			chart.getXAxis().setRange( xMin, xMax );

			for( int i=0; i<differenceFits.length; i++ )
				if( differenceFits[i] != null )
					addMeasurementDeviceDataSet( differenceFits[i] );
		}

		/**
		 * Adds data picking and zoom with no animation steps, turns off double buffering and
		 * anti-aliasing, and shows grids only when grid is set; chart must already exist.
		 */
		public void initialSetup( ) 
		{    
			DataPickerInteractor interactor0 = new DataPickerInteractor();
			chart.addInteractor(interactor0);

			ZoomInteractor zoomInteractor = new ZoomInteractor();
			zoomInteractor.setAnimationStep( 0 );
			chart.addInteractor(zoomInteractor);

			chart.setDoubleBuffered( false );
			chart.setAutoAntiAliasing( false );
			chart.setAntiAliasingText( false );
			chart.setAntiAliasing( false );

			chart.setXScaleVisible( true );
			chart.setYScaleVisible( true );

			chart.setXGridVisible( grid );
			chart.setYGridVisible( grid );
		}

		/**
		 * Adds two renderers on a new y scale for one fit: the measured points in the current
		 * colour and marker, and a red polyline for the fit curve. Only the first call, where
		 * datasetIndex is 0, reuses the chart's default y axis; later calls add an axis and tie
		 * its scale to the default one.
		 */
		public void addMeasurementDeviceDataSet( DifferenceCosineFit dcFit ) {

			int datasetIndex = numDataSets;
			int scaleIndex = numScales;

			//Data set
			PolylineChartRenderer polylineRenderer = null;
			ScatterChartRenderer scatterRenderer = null;
			ScatterChartRenderer r = null;
			// connectPoints picks a polyline, with markers only if showPoints is set; with
			// connectPoints off, the scatter renderer draws markers whatever showPoints says.
			if( connectPoints == true ) {
				polylineRenderer = new PolylineChartRenderer( );
				polylineRenderer.setStyle( 0, new Style( new BasicStroke( plotLineWidth ), plotColors[plotColorIndex], Color.white ) );
				r = polylineRenderer;
				if( showPoints ) {
					polylineRenderer.setMarker( MarkerFactory.getMarker( markerIntArray[markerIndex] ) );
					polylineRenderer.setMarkerSize( plotMarkerSize );
				}
			}
			else {
				scatterRenderer = new ScatterChartRenderer( );
				scatterRenderer.setStyle( 0, new Style( plotColors[plotColorIndex], Color.white ) );
				scatterRenderer.setMarker( MarkerFactory.getMarker( markerIntArray[markerIndex] ) );
				scatterRenderer.setMarkerSize( plotMarkerSize );
				r = scatterRenderer;
			}
			DefaultDataSource ds = new DefaultDataSource();
			r.setDataSource(  ds );
			String dataSetName = new String( dcFit.deviceFormula );
			DefaultDataSet dataSet = new DefaultDataSet( dataSetName, dcFit.x, dcFit.y );

			//Y-Axis
			if( datasetIndex != 0 ) chart.addYAxis( true, false );

			//Renderer
			chart.addRenderer( scaleIndex, r );
			r.getDataSource().addDataSet( dataSet );
			chart.getYAxis(  scaleIndex ).setAutoRange( true );
			chart.getYScale(  scaleIndex ).setTitle( dcFit.deviceFormula );
			chart.getYScale(  scaleIndex ).setForegroundColor( plotColors[plotColorIndex] );
			chart.getYScale(  scaleIndex ).getLabelRenderer().setForeground( plotColors[plotColorIndex] );
			chart.getYScale(  scaleIndex ).setTitleColor( plotColors[plotColorIndex] );
			if( datasetIndex != 0 )
				chart.getYScale(  scaleIndex ).synchronizeWith( chart.getYScale(), true );

			rendererIndexA.add( new Integer(numRenderers ) );
			dataSourceDataSetIndexA.add( new Integer( 0 ) );

			numRenderers++;
			numDataSets++;
			// Colour and marker advance only for measured series; the fit curve is always red.
			plotColorIndex++;
			if( plotColorIndex >= plotColors.length ) plotColorIndex = 0;
			markerIndex++;
			if( markerIndex >= markerIntArray.length ) markerIndex = 0;

			//Add fit curve
			polylineRenderer = new PolylineChartRenderer( );
			polylineRenderer.setStyle( 0, new Style( new BasicStroke( plotLineWidth ), Color.red, Color.white ) );
			ds = new DefaultDataSource();
			polylineRenderer.setDataSource(  ds );
			String fitLabel = new String( "Fit " + dcFit.deviceFormula );
			// This set's points are written by updateFit, not here.
			dataSet = new DefaultDataSet( fitLabel, numDivFitPlot+1, true );

			chart.addRenderer( scaleIndex, polylineRenderer );
			polylineRenderer.getDataSource().addDataSet( dataSet );

			rendererIndexA.add( new Integer( numRenderers ) );
			dataSourceDataSetIndexA.add( new Integer( 0 ) );
			
			numRenderers++;
			numDataSets++;
			
			// Stores the fit set in the device's DataPlot so updateFit can redraw the curve;
			// datasetIndex points at the measured set, not this one.
			DataPlot dataPlot = dataPlots.get( dcFit.deviceFormula );
			if( dataPlot != null ) {
				dataPlot.dataSetIndex = datasetIndex;
				dataPlot.fitDataSet = dataSet;
			}

			numScales++;
		}

		public void setXScaleTitle( String xScaleTitle ) {
			chart.getXScale().setTitle( xScaleTitle );
		}
		/**
		 * Writes a, b, c and rms into the table, then replaces the fit curve's points with
		 * numDivFitPlot+1 samples of dcFit.calculateAdjusted over [xMin, xMax]. Returns early if
		 * the formula has no DataPlot or no fit set.
		 */
		public void updateFit( DifferenceCosineFit dcFit ) {

			DataPlot dataPlot = dataPlots.get( dcFit.deviceFormula );
			if( dataPlot == null ) return;
			
			dataPlot.fitTFA.setText( nf.format( dcFit.a ) );
			dataPlot.fitTFB.setText( nf.format( dcFit.b ) );
			dataPlot.fitTFC.setText( nf.format( dcFit.c ) );
			dataPlot.fitTFrms.setText( nf.format( dcFit.rms ) );

			DefaultDataSet dataSet = dataPlot.fitDataSet;
			if( dataSet == null ) return;

			// Removes old points from index 0 through the last so repeated calls don't pile up.
			if( dataSet.getDataCount() > 0 )
				dataSet.remove( 0, dataSet.getDataCount()-1 );
			double xVal = xMin;
			// E.g. xMin -180, xMax 180 gives dX = 360/200 = 1.8, sampling -180, -178.2, and so on
			// up to about 180; x is accumulated, so the last point can drift by rounding.
			double dX = ( xMax - xMin ) / numDivFitPlot;
			for( int i=0; i<=numDivFitPlot; i++ ) {
				dataSet.add( xVal, dcFit.calculateAdjusted( xVal ) );
				xVal += dX;
			}
		}
		/**
		 * Records the flag read by getDisplayFit as well as showing or hiding the table; the
		 * frame's methods of the same names delegate here.
		 */
		public void setFitVisible( boolean displayFit ) {
			fitPanel.setVisible( false );
			fitPanel.setVisible( displayFit );
			this.displayFit = displayFit;
		}
		public boolean getDisplayFit( ) {
			return displayFit;
		}
	}
}
