package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.DataIndicator;
import cern.jdve.graphic.DefaultRenderingHint;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.UIManager;

/*
 * 	Chart GUI for the MI BLMs using the jDve package.
 * 	The chart displays a normalized beam loss.
 * 
 */
public class MIBLMNormalizedLossesLineChart extends Chart
{
	private ChartAnnotation chartEventAnnotation;
	private ChartAnnotation chartDateAnnotation;
	private ChartAnnotation chartIntensityAnnotation;
	private ChartAnnotation chartLossSumAnnotation;
	private DefaultDataSet dataSet;
	private DefaultRenderingHint highLossRenderingHint, highLossBypassedRenderingHint;
	private DefaultRenderingHint normalLossRenderingHint, normalLossBypassedRenderingHint;
	private DefaultRenderingHint brokenLossRenderingHint;
	private DefaultRenderingHint lowLossRenderingHint, lowLossBypassedRenderingHint;
	private DefaultRenderingHint bypassedLossRenderingHint;
	/**
	 * Null until setNormalizedLossBypassed is called. addNormalizedLoss unboxes it, so it must be
	 * set before the first value is added.
	 */
	private Boolean normalizedLossBypassed;
		
	/*
	 * 	
	 * 	Description:	Initializes the chart.
	 *  
	 */
	public MIBLMNormalizedLossesLineChart( Double yMinimum, Double yMaximum,
			Long xRangeWidth, Boolean yScaleLogarithmic )
	{
		super();
		
		// Creates the data set.
		dataSet = new DefaultDataSet( "" );	
		
		// Adds a poly line renderer using a marker to flag the individual values.
		PolylineChartRenderer renderer =
			new PolylineChartRenderer( MarkerFactory.getMarker( 2 ) );
		renderer.setDataSet( dataSet );
		// Style 0 is the default for the series. The per-point rendering hints set in
		// addNormalizedLoss take precedence over it.
		renderer.setStyle( 0, new Style( new Color( 0x0086C6 ).darker(), new Color( 0x0086C6 ) ) );
		renderer.setMaxMarkersCount( 3600005 ); 
		addRenderer( renderer );
		
		// Adds a data picker interactor that display the X and Y values close to mouse pointer.
		DataPickerInteractor dataPickerInteractor = new DataPickerInteractor();
		dataPickerInteractor.setDisplayDataSetName( false );
		dataPickerInteractor.getPointCoordPane().getLabelRenderer().setBackground(
				new Color( Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 100 ) );
		addInteractor( dataPickerInteractor );
		
		// Adds a zoom out interactor that disable animation and zoom on the three mouse buttons.
		ZoomInteractor zoomInteractor = new ZoomInteractor();
		zoomInteractor.setAnimationStep( 0 );
		zoomInteractor.setOutOfRangeZoomAllowed( false );
		zoomInteractor.setZoomInMouseButton( MouseEvent.BUTTON1 );
		zoomInteractor.setZoomOutMouseButton( MouseEvent.BUTTON2 );
		zoomInteractor.setZoomOriginMouseButton( MouseEvent.BUTTON3 );
		zoomInteractor.setZoomOriginMouseMask( MouseEvent.BUTTON3_DOWN_MASK );
		addInteractor( zoomInteractor );
		
		// Adds a dashed indicator line at 1.0.
		DataIndicator dataIndicator = new DataIndicator( 2, 1.0, "" );
		dataIndicator.setTextLocation( 0 );
		dataIndicator.setStyle(
				new Style( new BasicStroke(
					1,	BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[] { 5, 5 }, 5 ),
					Color.GRAY, Color.GRAY ) );
		// The dashed line marks 1.0, the level from which a point gets the high loss (red) hint.
		addDecoration( dataIndicator );
		
		// Adds a Event identifier label (initially hidden)
		ChartAnnotation chartAnnotation = new ChartAnnotation( "Event", 10, 5, false );
		chartAnnotation.getLabelRenderer().setForeground( Color.DARK_GRAY );
		chartAnnotation.getLabelRenderer().setBackground(
			new Color( Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 0 ) );
		chartAnnotation.setVisible( false );
		addDecoration( chartAnnotation );
		
		// Adds the identifier of the current event.
		chartEventAnnotation = new ChartAnnotation( "",
				10 + getFontMetrics( getFont() ).stringWidth( "Event" ) + 5, 6, false );
		chartEventAnnotation.getLabelRenderer().setBackground(
			new Color( Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 0 ) );
		chartEventAnnotation.getLabelRenderer().setFont( new Font( "Arial", Font.PLAIN, 12 ) );
		chartEventAnnotation.setVisible( false );
		addDecoration( chartEventAnnotation );
		
		// Adds an Event time label (initially hidden)
		chartAnnotation = new ChartAnnotation( "Date", 120, 5, false );
		chartAnnotation.getLabelRenderer().setForeground( Color.DARK_GRAY );
		chartAnnotation.getLabelRenderer().setBackground(
			new Color( Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 0 ) );
		chartAnnotation.setVisible( false );
		addDecoration( chartAnnotation );				
				
		// Adds the time of the current event.
		chartDateAnnotation = new ChartAnnotation( "",
				120 + getFontMetrics( getFont() ).stringWidth( "Date" ) + 5, 6, false );
		chartDateAnnotation.getLabelRenderer().setBackground(
			new Color( Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 0 ) );
		chartDateAnnotation.getLabelRenderer().setFont( new Font( "Arial", Font.PLAIN, 12 ) );
		chartDateAnnotation.setVisible( false );
		addDecoration( chartDateAnnotation );				

		// The time axis starts at the current time.
		Date date = new Date();
		
		// Changes the default margins around the plotting area.
		this.getArea().setMargins( new Insets( 10, 60, 50, 15 ) );
				
		// Set the title of the Y axis
		this.getYScale().setTitle( "Normalized Loss" );
		
		// Sets the Y axis label alignment
		this.getYScale().getLabelRenderer().setTextAlignment( 2 );
		
		// Disable the Y axis grid
		this.getYGrid().setVisible( false );

		// Sets the Y axis range.
		this.getYAxis().setRange( yMinimum, yMaximum );
		this.getYAxis().setVisibleRange( yMinimum, yMaximum );
		
		// Sets the X axis range.
		this.getXAxis().setRange( date.getTime(), date.getTime() + xRangeWidth );
		// The window starts at construction time and is xRangeWidth milliseconds wide. For
		// example, 60000 shows one minute. A null xRangeWidth throws on unboxing.
		this.getXAxis().setVisibleRange( getXAxis().getRange() );	
				
		// Set the title of the X axis
		this.getXScale().setTitle( "Time" );

		// Enables double buffering and antialiasing.
		this.setDoubleBuffered( true );
		this.setAntiAliasingText( true );
		
		// Defines some visual aspects of the graph, and adapt to the active Java look and feel
		this.getArea().setForeground( UIManager.getDefaults().getColor( "Label.foreground" ) );
		this.getXScale().getTitleRenderer().setForeground( UIManager.getDefaults().getColor( "Label.foreground" ) );
		this.getXScale().getLabelRenderer().setForeground( UIManager.getDefaults().getColor( "Label.foreground" ) );
		this.getXScale().getLabelRenderer().setFont( new Font( "Arial", Font.BOLD, 12 ) );
		this.getYScale().getTitleRenderer().setForeground( UIManager.getDefaults().getColor( "Label.foreground" ) );
		this.getYScale().getLabelRenderer().setForeground( UIManager.getDefaults().getColor( "Label.foreground" ) );
		this.getYScale().getLabelRenderer().setFont( new Font( "Arial", Font.BOLD, 12 ) );

		// Sets the X scale definition.
		TimeStepsDefinition xStepsDefinition = new TimeStepsDefinition();
		this.getXScale().setStepsDefinition( xStepsDefinition );
		
		// Set the chart style
		normalLossRenderingHint = new DefaultRenderingHint( new Style( Color.GREEN.darker(), Color.GREEN ) );
		highLossRenderingHint = new DefaultRenderingHint( new Style(
			Color.RED.darker(), Color.RED ) );
		lowLossRenderingHint = new DefaultRenderingHint( new Style(
				Color.LIGHT_GRAY.darker(), Color.LIGHT_GRAY ) );
		bypassedLossRenderingHint = new DefaultRenderingHint( new Style(
				Color.BLUE.darker(), new Color( Color.BLUE.getRed(), Color.BLUE.getGreen(), Color.BLUE.getBlue(), 100 ) ) );
		// Values at or below zero, which include every low loss, have no logarithm on a
		// logarithmic scale.
		if( yScaleLogarithmic )
			this.getYScale().setLogarithmic( 10.0 );
	}
	
	/*
	 * 	Description:	Informs the chart if the new loss will be bypassed.
	 *  
	 */
	public void setNormalizedLossBypassed( Boolean normalizedLossBypassed )
	{
		// The flag applies to every value added afterwards until it is changed again.
		this.normalizedLossBypassed = normalizedLossBypassed;
	}
	
	/*
	 * 	Description:	Allows to add a value to the dataset and display it on the chart.
	 */
	public void addNormalizedLoss( Date eventTime, Double normalizedLoss )
	{
		// Notifies the data set that all information necessary to the chart building
		// should be stored as quickly as possible.
		dataSet.setAdjusting( true );
				
		// Adds the normalized value ot the dataset.
		this.dataSet.add( eventTime.getTime(), normalizedLoss );
			
		// Applies the correct rendering hint according to the bypass state and the loss value.
		if( normalizedLossBypassed )
			this.getRenderer( 0 ).setRenderingHint( dataSet,
					dataSet.getDataPointIndex( eventTime.getTime() ), bypassedLossRenderingHint );
		else if( normalizedLoss >= 1.0 )
			this.getRenderer( 0 ).setRenderingHint( dataSet,
					dataSet.getDataPointIndex( eventTime.getTime() ), highLossRenderingHint );
		else if( normalizedLoss < 0.0 )
			this.getRenderer( 0 ).setRenderingHint( dataSet,
					dataSet.getDataPointIndex( eventTime.getTime() ), lowLossRenderingHint );
		else
			this.getRenderer( 0 ).setRenderingHint( dataSet,
					dataSet.getDataPointIndex( eventTime.getTime() ), normalLossRenderingHint );
		
		// Checks if it is neccessary to change the X axis range and if old data should be removed.
		if( eventTime.getTime() > getXAxis().getVisibleRange().getMax() )
		{
			// Changes the X axis range.
			this.getXAxis().setRange(
				getXAxis().getRange().getMin() + getXAxis().getRange().getLength() * 0.1,
				getXAxis().getRange().getMax() + getXAxis().getRange().getLength() * 0.1 );
			// The visible range is reset to the full range, so any zoom is discarded each time the
			// window scrolls. Each call shifts the window only once, by 10% of its length. For a
			// 60000 ms window that is 6000 ms, so a value far past the end may stay off screen
			// until later values arrive.
			getXAxis().setVisibleRange( getXAxis().getRange() );
			
			// Looks for old values that don't appear on the X axis range anymore.
			int offset = 0;
			// Rendering hints are stored per index. offset counts the points dropped from the
			// front, and the loop after this one copies each remaining point's hint from index i +
			// offset down to i. When offset is 0, each hint is reassigned to itself.
			for( int i = 0; i < dataSet.getDataCount(); i++ )
			{
				if( dataSet.getX( i ) < getXAxis().getRange().getMin() && ( i + 1 == dataSet.getDataCount()
						|| dataSet.getX( i + 1 ) >= getXAxis().getRange().getMin() ) )
				{
					offset = i + 1;
					// The search stops at the last point found below the new minimum.
					dataSet.remove( 0, offset );
					break;
				}
			}
			
			// Shifts the rendering hints to follow the remaining values.
			for( int i = 0; i < dataSet.getDataCount(); i++ )
				this.getRenderer( 0 ).setRenderingHint(
						dataSet, i, getRenderer( 0 ).getRenderingHint( dataSet, i + offset ) );
		}
					
		// Warns the data set that all data has been stored and the chart can be refreshed.
		dataSet.setAdjusting( false );
	}

}
