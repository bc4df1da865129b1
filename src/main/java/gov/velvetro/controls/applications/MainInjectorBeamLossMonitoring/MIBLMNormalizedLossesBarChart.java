package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import cern.jdve.Chart;
import cern.jdve.ChartDecoration;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.DataIndicator;
import cern.jdve.graphic.DefaultRenderingHint;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.BarChartRenderer;

import gov.velvetro.controls.daq.oac.clients.miblms.Miblms;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.UIManager;

/*
 * 	Chart GUI for the MI BLMs using the jDve package.
 * 	The chart displays a normalized beam loss distribution along the tunnel.
 * 
 */
public class MIBLMNormalizedLossesBarChart extends Chart
{
	private ChartAnnotation chartDateAnnotation;
	private DefaultDataSet dataSet;
	private DefaultRenderingHint highLossRenderingHint, highLossBypassedRenderingHint;
	private DefaultRenderingHint normalLossRenderingHint, normalLossBypassedRenderingHint;
	private DefaultRenderingHint brokenLossRenderingHint;
	private DefaultRenderingHint lowLossRenderingHint, lowLossBypassedRenderingHint;
	private DefaultRenderingHint bypassedLossRenderingHint;
	/**
	 * Entries start as null, and a bar whose active flag, maximum or nominal is still null is
	 * skipped by setLosses. Each bar must therefore be configured through all three setters before
	 * it shows anything.
	 */
	private Boolean[] activeLosses = new Boolean[Miblms.MI_BLM_COUNT];
	private Double[] nominalLosses = new Double[Miblms.MI_BLM_COUNT];
	private Double[] maximumLosses = new Double[Miblms.MI_BLM_COUNT];
	private Date lossesDate;
	
	/*
	 * 	
	 * 	Description:	Initializes the chart.
	 *  
	 */
	public MIBLMNormalizedLossesBarChart( Double yMinimum, Double yMaximum,
			Boolean yScaleLogarithmic)
	{
		super();
		
		// Creates the data set.
		double [] x = new double[Miblms.MI_BLM_COUNT];
		double [] y = new double[Miblms.MI_BLM_COUNT];
		for( int i = 0; i < Miblms.MI_BLM_COUNT; i++ )
		{
			x[i] = i;
			y[i] = 0;
		}
		// The data set starts with one zero point per monitor, so setLosses updates existing
		// points by index rather than appending.
		dataSet = new DefaultDataSet( "", y );
		
		// Adds a bar chart renderer.
		BarChartRenderer renderer = new BarChartRenderer();
		renderer.setDataSet( dataSet );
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
		// The dashed line marks 1.0, the level from which a bar gets the high loss (red) hint.
		addDecoration( dataIndicator );

		// Adds a Date label (will become visible once losses are set)
		ChartAnnotation chartAnnotation = new ChartAnnotation( "Date", 5, 5, false );
		chartAnnotation.getLabelRenderer().setForeground( Color.DARK_GRAY );
		chartAnnotation.getLabelRenderer().setBackground(
			new Color( Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 0 ) );
		// Hidden until the first non-null setLosses call makes every decoration visible.
		chartAnnotation.setVisible( false );
		addDecoration( chartAnnotation );

		// Adds the Date of the current chart.
		chartDateAnnotation = new ChartAnnotation( "",
				5 + getFontMetrics( getFont() ).stringWidth( "Date" ) + 5, 6, false );
		// The x offset above is 5 for the label, plus the pixel width of "Date" in the chart font,
		// plus a 5 pixel gap. For example, a 25 pixel label puts the date text at 35.
		chartDateAnnotation.getLabelRenderer().setBackground(
			new Color( Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.white.getBlue(), 0 ) );
		chartDateAnnotation.getLabelRenderer().setFont( new Font( "Arial", Font.PLAIN, 12 ) );
		chartDateAnnotation.setVisible( false );
		addDecoration( chartDateAnnotation );
		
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
		this.getXAxis().setRange( 0, Miblms.MI_BLM_COUNT - 1 );
		// One unit per bar, from index 0 to MI_BLM_COUNT - 1.
		this.getXAxis().setVisibleRange( 0, Miblms.MI_BLM_COUNT - 1 );
		
		// Set the title of the X axis
		this.getXScale().setTitle( "Location" );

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
		MIBLMChartLocationsStepsDefinition xStepsDefinition = new MIBLMChartLocationsStepsDefinition( Miblms.MI_BLM_LOCATIONS );
		this.getXScale().setStepsDefinition( xStepsDefinition );
		
		// Set the chart style
		normalLossRenderingHint = new DefaultRenderingHint( new Style(
				new Color( 0x0086C6 ).darker(), new Color( 0x0086C6 ) ) );
		highLossRenderingHint = new DefaultRenderingHint( new Style(
			Color.RED.darker(), Color.RED ) );
		lowLossRenderingHint = new DefaultRenderingHint( new Style(
				Color.LIGHT_GRAY.darker(), Color.LIGHT_GRAY ) );
		bypassedLossRenderingHint = new DefaultRenderingHint( new Style(
				new Color( 0x0086C6 ).darker(), new Color( 0, 134, 198, 0 ) ) );
		brokenLossRenderingHint = new DefaultRenderingHint( new Style(
					Color.ORANGE.darker(), Color.ORANGE ) );
		// Null for any of the three constructor arguments throws NullPointerException when
		// unboxed.
		if( yScaleLogarithmic )
			this.getYScale().setLogarithmic( 10.0 );
	}
	
	/*
	 * 	Description:	Defines the date associated with the losses values
	 *  				that will be added.
	 */
	public void setLossesDate( Date lossesDate )
	{
		this.lossesDate = lossesDate;
	}

	/*
	 * 	Description:	Allows to disable or enable a specific bar value.
	 */
	public void setLossActive( int index, boolean active )
	{
		// index must be in 0 to MI_BLM_COUNT - 1, otherwise ArrayIndexOutOfBoundsException.
		activeLosses[index] = active;
	}
	
	/*
	 * 	Description:	Allows to set a maximum value for a given bar.
	 * 					The value is used to define at which level is the
	 * 					bar in alarm status.
	 */
	public void setLossMaximum( int index, double maximum )
	{
		maximumLosses[index] = maximum;
	}

	/*
	 * 	Description:	Allows to set an array of nominal losses that are used
	 * 					to compute the normalized values.
	 */
	public void setNominalLosses( Double[] nominalLosses )
	{
		// The array is kept by reference, not copied, so later changes by the caller affect the
		// next setLosses. It must be at least as long as any losses array passed later.
		this.nominalLosses = nominalLosses;
	}

	/*
	 * 	Description:	Allows to set an array of losses, normalize them and display them on the chart.
	 */
	public void setLosses( Double[] losses )
	{
		// A null array leaves the chart unchanged. losses must be no longer than MI_BLM_COUNT, and
		// each configured entry must be non-null.
		if( losses != null )
		{
			// Notifies the data set that all information necessary to the chart building
			// should be stored as quickly as possible.
			dataSet.setAdjusting( true );
			
			// Makes all the decorations visible.
			ChartDecoration[] chartDecorations = this.getDecorations();
			// setLossesDate should be called before this so the date text matches these values.
			for( ChartDecoration chartDecoration : chartDecorations )
				chartDecoration.setVisible( true );

			// Changes the displayed date.
			chartDateAnnotation.setText( String.format( "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", lossesDate ) );
			
			// Scans all the values.
			for( int i = 0; i < losses.length; i++ )
			{
				// Ignores the incompletely configured bars.
				if( activeLosses[i] == null || maximumLosses[i] == null || nominalLosses[i] == null )
					continue;
					
				// Computes the normalized loss.
				double normalizedLoss =
					( losses[i] - nominalLosses[i] ) / Math.abs( maximumLosses[i] - nominalLosses[i] );
						
				// The loss is expressed relative to the nominal-to-maximum span. For nominal 2 and
				// maximum 6: a loss of 4 gives 0.5 (normal), 6 gives 1.0 (high), and 1 gives -0.25
				// (low). A bypassed bar takes the bypass hint whatever its level.
				if( activeLosses[i] == false )
					this.getRenderer( 0 ).setRenderingHint( dataSet, i, bypassedLossRenderingHint );
				else if( normalizedLoss >= 1.0 )
					this.getRenderer( 0 ).setRenderingHint( dataSet, i, highLossRenderingHint );
				else if( normalizedLoss < 0.0 )
					this.getRenderer( 0 ).setRenderingHint( dataSet, i, lowLossRenderingHint );
				else
					this.getRenderer( 0 ).setRenderingHint( dataSet, i, normalLossRenderingHint );
					
				// Checked last so it overrides every hint above, bypass included. With maximum
				// equal to nominal the division above yields an infinity or NaN, and this hint
				// still flags the bar.
				if( ( maximumLosses[i] - nominalLosses[i] ) <= 0.0 )
					this.getRenderer( 0 ).setRenderingHint( dataSet, i, brokenLossRenderingHint );
					
				// Adds the normalized value to the dataset.
				this.dataSet.set( i, i, normalizedLoss );
			}
			// Warns the data set that all data has been stored and the chart can be refreshed.
			dataSet.setAdjusting( false );
			// Setting adjusting to false alone does not repaint here, so the change over every
			// point is announced explicitly.
			dataSet.fireDataChanged( 0, dataSet.getDataCount() - 1 );
		}
	}

}
