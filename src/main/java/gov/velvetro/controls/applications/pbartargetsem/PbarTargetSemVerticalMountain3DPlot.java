/*
 * Draws a stack of 30-wire SEM profiles as a mountain chart and marks one position on it with a
 * dashed line. The constructor runs createChart, which seeds the MountainDataSource with one
 * all-zero trace through createMountainDataSource and fills the shared xValues array with indices
 * 0 to 29. Every later trace reuses that array. Each addVerticalSemDataset call appends a trace,
 * the source keeps at most the current cap of traces, and the call rewrites the header with a
 * time. setSemLocation turns a position into an x coordinate through calculateSemLocation and
 * swaps in a new semLocation marker, so only one dashed line is shown.
 */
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

public class PbarTargetSemVerticalMountain3DPlot
{
  private static final long serialVersionUID = 1L;

  /**
   * Matches the 30 entries in wireNumbers; x positions run 0 to 29, so x index i carries the label
   * of wire i + 1.
   */
  final private int NUMBER_OF_WIRES = 30;

  private Chart verticalTargetSemPlot = null;

  private double[] xValues = null;

  private MountainDataSource verticalSemWireData = null;

  private DefaultDataSet verticalSemWireDataSet = null;

  /**
   * Starting cap on the number of stacked traces; setVisableDataSetsValue replaces it at run time.
   */
  private int NUMBER_OF_TRACES = 80;

  /**
   * Used only by the logged-data overload, which builds its Date from seconds times 1000.
   */
  private SimpleDateFormat timeFormat = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss" );

  final private String[] wireNumbers = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
      "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30" };

  private DataIndicator semLocation = null;

  private BasicStroke semLocationLineStroke = null;

  /**
   * Dash pattern for semLocationLineStroke: 5 units drawn, then 10 skipped.
   */
  private float[] dash = { 5.0f, 10.0f };

  /**
   * Holds the last x coordinate from calculateSemLocation, which setSemLocation reads right after
   * the call.
   */
  private double semYLocation = 0.0;

  /**
   * The chart, xValues and stroke are all created here through createChart, so every public method
   * relies on this constructor having run.
   */
  public PbarTargetSemVerticalMountain3DPlot( JPanel topPanel )
  {
    Chart chart = createChart();
    chart.setPreferredSize( new Dimension( 500, 270 ) );
    topPanel.add( chart );
  }

  /**
   * yValues stays all zeros from Java array initialization, so the seed trace is flat. xValues is
   * rebuilt here and kept, because every added trace pairs its values with this same array.
   */
  private DefaultDataSet createMountainDataSource( String namePrefix )
  {

    verticalSemWireDataSet = new DefaultDataSet( namePrefix );
    double[] yValues = new double[ NUMBER_OF_WIRES ];

    xValues = new double[ NUMBER_OF_WIRES ];

    for ( int i = 0; i < NUMBER_OF_WIRES; ++i )
    {
      xValues[i] = i;
    }
    verticalSemWireDataSet.set( xValues, yValues );
    verticalSemWireDataSet.setDataLabels( wireNumbers );
    return verticalSemWireDataSet;
  }

  /**
   * semData is paired index by index with xValues, so it should hold one value per wire, 30 in
   * all. The header time comes from PbarTargetSem.timeStamper().
   */
  public void addVerticalSemDataset( double[] semData )
  {

    verticalSemWireDataSet = new DefaultDataSet( "Sem Wires", xValues, semData );
    verticalSemWireDataSet.setDataLabels( wireNumbers );
    verticalSemWireData.addDataSet( verticalSemWireDataSet );
    verticalTargetSemPlot.setHeaderText( "Vertical Target Sem Data " + PbarTargetSem.timeStamper() );
  }

  /**
   * Header time comes from d_tsmhaTimes[0][index], read as seconds and multiplied by 1000L for
   * Date, so index must lie inside that row. Unlike the one-argument form, this one sets no wire
   * labels on the new set.
   */
  public void addVerticalSemDataset( double[] semData, int index )
  {
    verticalSemWireDataSet = new DefaultDataSet( "Sem Wires", xValues, semData );
    verticalSemWireData.addDataSet( verticalSemWireDataSet );
    verticalTargetSemPlot.setHeaderText( "Vertical Target Sem Data "
        + timeFormat.format( new Date( PbarTargetSemLoggedData.d_tsmhaTimes[0][index] * 1000L ) ) );
  }

  private Chart createChart()
  {
    verticalTargetSemPlot = new Chart();
    PolylineChartRenderer polylineChartRenderer = new PolylineChartRenderer();
    verticalSemWireData = new MountainDataSource( createMountainDataSource( "Sem Wires" ) );
    verticalSemWireData.setMaxDataSetsCnt( NUMBER_OF_TRACES );
    // Offsets each stacked trace by 0.02 along x; PbarTargetSemVerticalMountainPlot builds the
    // same chart without this call.
    verticalSemWireData.setXOffset( 0.02 );
    polylineChartRenderer.setDataSource( verticalSemWireData );
    verticalTargetSemPlot.addRenderer( 0, polylineChartRenderer );
    verticalTargetSemPlot.getYScale( 0 ).setTitle( "Value" );
    verticalTargetSemPlot.getYScale( 0 ).setVisible( false );
    // Category scale with labels turned 90 degrees so all 30 wire numbers fit across 500 pixels.
    verticalTargetSemPlot.getXScale().setCategory( true );
    verticalTargetSemPlot.getXScale().setLabelRotation( 90 );
    verticalTargetSemPlot.getXScale().setLabelFont( new Font( "Dialog", Font.PLAIN, 12 ) );
    verticalTargetSemPlot.setXScaleTitle( "Wire Numbers" );
    verticalTargetSemPlot.setHeaderText( "Vertical Target Sem Data" );
    verticalTargetSemPlot.setAntiAliasingText( true );
    verticalTargetSemPlot.setAntiAliasing( true );

    verticalTargetSemPlot.addInteractor( new DataPickerInteractor() );
    verticalTargetSemPlot.addInteractor( new DataRangePickerInteractor() );
    verticalTargetSemPlot.addInteractor( new ZoomInteractor() );

    // Kept in a field so every marker that setSemLocation creates later gets the same 1.5-wide
    // dashed style.
    semLocationLineStroke = new BasicStroke( 1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f );

    // 14.5 is what calculateSemLocation returns for position 0, so the marker starts where a
    // centred reading would put it.
    semLocation = new DataIndicator( 3, new DataRange( 14.5, 14.5 ), null );
    semLocation.getStyle().setStrokeColor( Color.black );
    semLocation.getStyle().setStroke( semLocationLineStroke );

    verticalTargetSemPlot.addDecoration( semLocation );

    // Runs from 6.5 to 22.5 in x coordinates, covering the 7 to 22 inner band of
    // calculateSemLocation with half a slot on each side.
    DataIndicator validSigmaRange = new DataIndicator( 3, new DataRange( 6.5, 22.5 ), null );
    validSigmaRange.getStyle().setStrokeColor( Color.magenta );
    verticalTargetSemPlot.addDecoration( validSigmaRange );

    // Filled black strips at both ends of the axis, 0 to 0.5 here and 28.5 to 29 below.
    DataIndicator noWireOneRange = new DataIndicator( 3, new DataRange( 0.0, 0.5 ), null );
    noWireOneRange.getStyle().setStrokeColor( Color.black );
    noWireOneRange.getStyle().setFillColor( Color.black );
    verticalTargetSemPlot.addDecoration( noWireOneRange );

    DataIndicator noWireThirtyRange = new DataIndicator( 3, new DataRange( 28.5, 29.0 ), null );
    noWireThirtyRange.getStyle().setStrokeColor( Color.black );
    noWireThirtyRange.getStyle().setFillColor( Color.black );
    verticalTargetSemPlot.addDecoration( noWireThirtyRange );

    return verticalTargetSemPlot;
  }

  /**
   * Stores the new cap in the field and passes it to the live source unchecked.
   */
  public void setVisableDataSetsValue( int howMany )
  {
    NUMBER_OF_TRACES = howMany;
    verticalSemWireData.setMaxDataSetsCnt( NUMBER_OF_TRACES );
  }

  /**
   * Reads the cap back from the source, not from the field.
   */
  public int getVisableDataSetsValue()
  {
    return verticalSemWireData.getMaxDataSetsCnt();
  }

  public void setYAxisManual( double min, double max )
  {
    verticalTargetSemPlot.getYAxis().setRange( min, max );
  }

  public void setYAxisAuto()
  {
    verticalTargetSemPlot.getYAxis().setAutoRange( true );
  }

  /**
   * The old marker must be removed before semLocation is reassigned; otherwise the reference is
   * lost and each call leaves another dashed line behind.
   */
  public void setSemLocation( double d_trsmyValue )
  {
    verticalTargetSemPlot.removeDecoration( semLocation );
    calculateSemLocation( d_trsmyValue );
    semLocation = new DataIndicator( 3, new DataRange( semYLocation, semYLocation ), null );
    semLocation.getStyle().setStrokeColor( Color.black );
    semLocation.getStyle().setStroke( semLocationLineStroke );
    verticalTargetSemPlot.addDecoration( semLocation );
  }

  // Maps a SEM position onto the wire-index axis: outer wires are 0.02 apart, inner wires 0.005 apart
  private void calculateSemLocation( double location )
  {
    if ( location < -0.0375 )
    {
      // Below -0.0375 each x step is 0.020. For example, -0.1575 gives 1 and -0.0375 gives (0.12 /
      // 0.020) + 1 = 7.
      semYLocation = ( ( location + 0.1575 ) / 0.020 ) + 1;
    }
    else if ( location > -0.0375 && location < 0.0375 )
    {
      // Inside the band each x step is 0.005. For example, 0 gives (0.0375 / 0.005) + 7 = 14.5,
      // and the band runs from 7 to 22.
      semYLocation = ( ( location + 0.0375 ) / 0.005 ) + 7;
    }
    else if ( location > 0.0375 )
    {
      // For example, 0.0375 gives 22, so the three pieces meet without a jump.
      semYLocation = ( ( location - 0.0375 ) / 0.02 ) + 22;
    }
  }

} // end of class PbarTargetSemVerticalMountain3DPlot
