package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainCategoryPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleEdge;

/**
 * Frame that draws beam position monitor positions (horizontal, vertical or both) and intensities
 * as category charts. Each beam pass is one series and each detector one category. Readings arrive
 * through the implemented callback and observer interfaces.
 */
public final class PbarBeamlinesBPMProgram extends JControlsFrame implements ReadingCallback,
        ActionListener, PropertyChangeListener, DataEventObserver {

    private JRadioButton position;
    private JRadioButton positionRecall;
    private JRadioButton positionLive;
    private JRadioButton positionLiveMinusRecall;
    private JRadioButton positionRecalledLoggedData;
    private JRadioButton positionRecallMinusRecall;

    private JRadioButton viewBothPlanes;
    private JRadioButton viewHoriz;
    private JRadioButton viewVert;

    private JRadioButton intensity;
    private JRadioButton intensityRecallRaw;
    private JRadioButton intensityLiveRaw;
    private JRadioButton intensityLiveNormalized;
    private JRadioButton intensityRecalledLoggedData;
    private JRadioButton intensityLiveDivRecall;
    private JRadioButton intensityRecallDivRecall;
    private JRadioButton intensityRecallNormalized;

    /**
     * Gates the console tracing in this class. It is static, so it applies to every instance.
     */
    private static boolean classBugs = false;
    private boolean circularDAQ = false;
    private boolean circularDAQBeamPasses = false;
    /**
     * Number of pass series. The colour and stroke arrays carry one extra slot for the final row
     * at this index.
     */
    private int requestedBeamPasses = 4;
    /**
     * Zero-based index of the pass being drawn. It also selects which row of the value arrays is
     * modified in place.
     */
    private int beamPassNumber = 0;

    private static PbarBeamlinesBPMNames pbarBeamlinesBPMNames = null;

    private double[] recalledRecord1Positions = null;
    private double[] recalledRecord1Intensities = null;
    /**
     * Map each plane's detector number to its position in the all-detector arrays. Every entry
     * must be a valid index into recalledRecord1Positions and allPositionValues[0].
     */
    private int[] horizontalIndexes = null;
    private int[] verticalIndexes = null;
    /**
     * Indexed as [pass][detector of that plane]. The non-circular branches also touch row
     * requestedBeamPasses, so these need requestedBeamPasses + 1 rows there.
     */
    private double[][] horizontalPositionValues = (double[][])null;
    private double[][] verticalPositionValues = (double[][])null;
    private double[][] allPositionValues = (double[][])null;
    private double[][] allIntensityValues = (double[][])null;
    private double[][] acnetDevicesData = (double[][])null;

    private double[][] horizontalCategoryPositionValuesForDisplay = (double[][])null;
    private double[][] verticalCategoryPositionValuesForDisplay = (double[][])null;
    private double[][] allCategoryIntensityValuesForDisplay = (double[][])null;

    private DefaultCategoryDataset horizontalDataSetPosition = new DefaultCategoryDataset();
    private DefaultCategoryDataset verticalDataSetPosition = new DefaultCategoryDataset();
    private DefaultCategoryDataset dataSetIntensity = new DefaultCategoryDataset();

    private CombinedDomainCategoryPlot overlaidVerticalCategoryPlotHorizontal = null;
    private CombinedDomainCategoryPlot overlaidVerticalCategoryPlotVertical = null;
    private CombinedDomainCategoryPlot overlaidVerticalCategoryPlotIntensity = null;

    private CategoryPlot positionValuesHorizontal = null;
    private CategoryPlot positionValuesVertical = null;
    private CategoryPlot intensityValues = null;

    /**
     * One stroke per series index. The final slot at requestedBeamPasses gets a 2.0 width where it
     * is set; the others get 1.0.
     */
    private BasicStroke[] averageValueLineWidthCategory = null;

    private ChartPanel horizontalPositionsChartPanel = null;
    private ChartPanel bothPlanesIntensitiesChartPanel = null;

    private JFreeChart horizontalBPMPositionsCategories = null;
    private JFreeChart bothPlanesBPMIntensities = null;

    private ChartPanel verticalPositionsChartPanel = null;
    private JFreeChart verticalBPMPositionsCategories = null;
    /**
     * One paint per series index. It is shared by the position and intensity plots and is
     * reallocated whenever a branch sees pass 0.
     */
    private Paint[] seriesPaint = (Paint[])null;

    private JTextArea horizontalBpmDataText = null;
    private JTextArea verticalBpmDataText = null;
    private JTextArea bothPlanesBpmDataText = null;

    /**
     * All three counts start at 0 and size every display array and loop below. While they are 0,
     * the loops do nothing and the datasets are empty.
     */
    public static int ALL_BPM_DETECTORS = 0;
    public static int HORZ_BPM_DETECTORS = 0;
    public static int VERT_BPM_DETECTORS = 0;

    /**
     * Rebuilds the datasets, series colours, strokes and legends for whichever view the radio
     * buttons select, using rows 0 through beamPassNumber. The detector counts, index arrays,
     * value arrays, names object and chart objects must already be set up. In the non-circular
     * mode, the call where beamPassNumber equals requestedBeamPasses also builds the legend.
     */
    private void updateBeamlineBPMCategoryPlot() {

        if ( classBugs )
        { System.out.println ("Time: " + timeStamper() + " updateBeamlineBPMCategoryPlot()" );
        }

        // The status message counts passes from 1. No message is shown when beamPassNumber reaches
        // requestedBeamPasses, the final row.
        if ( beamPassNumber < requestedBeamPasses )
        {
            displaySomeStatus( "Time: " + timeStamper() + " Beam pass number = " + (beamPassNumber + 1) );	//  Screen update
            publishMessage( "Time: " + timeStamper() + " Beam pass number = " + (beamPassNumber + 1) );
            if ( classBugs )
            { System.out.println ("Time: " + timeStamper() + " Beam pass number = " + (beamPassNumber + 1) );
            }
        }

        // The position view

        if ( position.isSelected() )	// position button
        {
            // Just horizontal position plot

            if ( viewHoriz.isSelected() && !viewBothPlanes.isSelected() )
            {

                if ( circularDAQ )
                {
                    // The display array is rebuilt on every call with one row per pass so far. For
                    // example, beamPassNumber 2 gives 3 rows of HORZ_BPM_DETECTORS values, and
                    // each new pass adds a series.
                    horizontalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][HORZ_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < HORZ_BPM_DETECTORS; i++ )
                        {
                            // The subtraction is done in place, so the stored row for this pass
                            // now holds live minus recalled. Running this block twice for the same
                            // pass would subtract the recalled value twice. horizontalIndexes[i]
                            // maps horizontal detector i to its slot in the all-detector recalled
                            // array.
                            horizontalPositionValues[beamPassNumber][i] = horizontalPositionValues[beamPassNumber][i] - recalledRecord1Positions[horizontalIndexes[i]];
                        }
                    }
                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( horizontalPositionValues[i],0,horizontalCategoryPositionValuesForDisplay[i],0,HORZ_BPM_DETECTORS );
                    }
                    if ( beamPassNumber == 0 )
                    {
                        // The colour and stroke arrays are only allocated on pass 0, and later
                        // passes reuse them. Pass 0 must therefore go through one of these
                        // branches before any later pass, or the writes below hit a null array.
                        // The size is requestedBeamPasses + 1, one slot per pass plus the final
                        // row. For example, 4 requested passes give slots 0 to 4.
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    // Net effect: every slot below requestedBeamPasses is blue except the current
                    // pass, which is cyan. Slot requestedBeamPasses is never sent to the renderer
                    // in this branch.
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                        seriesPaint[i] = Color.blue;
                        seriesPaint[beamPassNumber] = Color.cyan;
                        positionValuesHorizontal.getRenderer().setSeriesPaint( i, seriesPaint[i] );

                    }

                    // A fresh dataset is created rather than cleared, so the chart holds exactly
                    // beamPassNumber + 1 series after the update.
                    horizontalDataSetPosition = new DefaultCategoryDataset();
                    String[] categories = new String[HORZ_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getHorizontalBPMs();

                    for ( int i = 0; i < horizontalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < horizontalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            // Rows are keyed by pass index and columns by detector name.
                            // DefaultCategoryDataset.addValue replaces a value with the same row
                            // and column keys, so duplicate detector names would collapse into one
                            // column. The names array must have at least HORZ_BPM_DETECTORS
                            // entries.
                            horizontalDataSetPosition.addValue( horizontalCategoryPositionValuesForDisplay[i][j],
                                    Integer.valueOf( i ), categories[j] );
                        }
                    }

                    // The same dataset goes to both the subplot and the panel chart's top-level
                    // plot at index 0.
                    positionValuesHorizontal.setDataset (0, horizontalDataSetPosition );
                    ((CategoryPlot) horizontalPositionsChartPanel.getChart().getPlot()).setDataset (0, horizontalDataSetPosition );

                    horizontalBpmDataText = prepareGraphTextDataDisplay( 17, 1, false );

                    if ( circularDAQBeamPasses )
                    {
                        shiftBPMData( 22 );

                        horizontalDataSetPosition = new DefaultCategoryDataset();
                        categories = new String[HORZ_BPM_DETECTORS];
                        categories = pbarBeamlinesBPMNames.getHorizontalBPMs();

                        for ( int i = 0; i < horizontalCategoryPositionValuesForDisplay.length; i++ )
                        {
                            for ( int j = 0; j < horizontalCategoryPositionValuesForDisplay[0].length; j++ )
                            {
                                horizontalDataSetPosition.addValue( horizontalCategoryPositionValuesForDisplay[i][j],
                                        Integer.valueOf( i ), categories[j] );
                            }
                        }

                        positionValuesHorizontal.setDataset (0, horizontalDataSetPosition );
                        ((CategoryPlot) horizontalPositionsChartPanel.getChart().getPlot()).setDataset (0, horizontalDataSetPosition );

                        horizontalBpmDataText = prepareGraphTextDataDisplay( 17, 1, false );

                        // Leaving here skips the rest of this method for this update, including
                        // the vertical and intensity sections. This is unlike the both-planes
                        // branch, which carries on.
                        return;
                    }
                }


                 // Here for non-circular DAQ

                if ( !circularDAQ )
                {
                    horizontalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][HORZ_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() || positionRecall.isSelected() || positionRecallMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < HORZ_BPM_DETECTORS; i++ )
                        {
                            // Row requestedBeamPasses is drawn red with a 2.0 stroke and is
                            // labelled "Average" in the legend. It is left out of the subtraction,
                            // so it keeps the values already stored there.
                            if ( positionLiveMinusRecall.isSelected() && beamPassNumber != requestedBeamPasses )
                            {
                                horizontalPositionValues[beamPassNumber][i] = horizontalPositionValues[beamPassNumber][i] - recalledRecord1Positions[horizontalIndexes[i]];
                            }
                            if ( positionRecall.isSelected() )
                            {
                                // Recall mode replaces row 0 with the recalled positions, mapped
                                // through horizontalIndexes. Every index must be less than the
                                // length of recalledRecord1Positions.
                                horizontalPositionValues[0][i] = recalledRecord1Positions[horizontalIndexes[i]];
                            }
                            if ( positionRecallMinusRecall.isSelected() )
                            {
                                // Row 0 is taken from the first row of allPositionValues, mapped
                                // through the same index array.
                                horizontalPositionValues[0][i] = allPositionValues[0][horizontalIndexes[i]];
                            }
                        }
                    }

                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( horizontalPositionValues[i],0,horizontalCategoryPositionValuesForDisplay[i],0,HORZ_BPM_DETECTORS );
                    }
                    if ( beamPassNumber == 0 )
                    {
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                        seriesPaint[i] = Color.blue;
                    }
                    seriesPaint[beamPassNumber] = Color.cyan;
                    // Worked example with requestedBeamPasses = 4 and beamPassNumber = 2: slots 0,
                    // 1 and 3 are blue, slot 2 is cyan and slot 4 is red. When beamPassNumber
                    // equals requestedBeamPasses, the red here overrides the cyan set just above.
                    seriesPaint[requestedBeamPasses] = Color.red;

                    for (int i = 0; i < seriesPaint.length; i++)
                    {
                        positionValuesHorizontal.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                    }

                    for (int i = 0; i < requestedBeamPasses; i++)
                    {
                        // Pass series use a 1.0 width and the final row uses 2.0. In this branch
                        // each stroke is sent to the renderer as it is built.
                        averageValueLineWidthCategory[i] = new BasicStroke((float)1.0);
                        positionValuesHorizontal.getRenderer().setSeriesStroke(i, averageValueLineWidthCategory[i]);
                    }
                    averageValueLineWidthCategory[requestedBeamPasses] = new BasicStroke((float)2.0);
                    positionValuesHorizontal.getRenderer().setSeriesStroke(requestedBeamPasses, averageValueLineWidthCategory[requestedBeamPasses]);

                    horizontalDataSetPosition = new DefaultCategoryDataset();
                    String[] categories = new String[HORZ_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getHorizontalBPMs();

                    for ( int i = 0; i < horizontalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < horizontalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            horizontalDataSetPosition.addValue( horizontalCategoryPositionValuesForDisplay[i][j],
                                    Integer.valueOf( i ), categories[j] );
                        }
                    }

                    positionValuesHorizontal.setDataset (0, horizontalDataSetPosition );
                    ((CategoryPlot) horizontalPositionsChartPanel.getChart().getPlot()).setDataset (0, horizontalDataSetPosition );

                    if ( beamPassNumber == requestedBeamPasses && !circularDAQ )
                    {
                        // The calling thread pauses 250 ms before the legend is rebuilt. Any
                        // exception, including interruption, is swallowed and the legend is still
                        // built.
                        try
                        { Thread.sleep( 250 );
                        }
                        catch ( Exception ex )
                        {
                        }

                        String[] legendNames1 = {"Beam Positions Average"};
                        String[] legendNames2 = {"Beam Positions", "Beam Positions Average"};

                        LegendItemCollection collection = new LegendItemCollection();

                        // The old legend and every other subtitle are removed first, so repeated
                        // final passes do not stack legends or titles.
                        horizontalBPMPositionsCategories.removeLegend();
                        horizontalBPMPositionsCategories.clearSubtitles();

                        // Live, live-minus-recall and logged modes get two legend entries. The
                        // recall modes below get one.
                        if ( positionLive.isSelected() || positionLiveMinusRecall.isSelected() || positionRecalledLoggedData.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames2[0], legendNames2[0], legendNames2[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, XYLineAndShapeRenderer.DEFAULT_PAINT,
                                true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );

                            LegendItem item_n_1 = new LegendItem(legendNames2[1], legendNames2[1], legendNames2[1], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red, true,
                                XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_1 );
                        }
                        if ( positionRecallMinusRecall.isSelected() || positionRecall.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames1[0], legendNames1[0], legendNames1[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, XYLineAndShapeRenderer.DEFAULT_PAINT,
                                true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );
                        }

                        // Fixed items replace the automatic one-per-series legend. Otherwise every
                        // pass would get its own entry. If neither group of buttons above is
                        // selected, the collection is empty and the legend shows no entries.
                        overlaidVerticalCategoryPlotHorizontal.setFixedLegendItems( collection );
                        LegendTitle lt = new LegendTitle( overlaidVerticalCategoryPlotHorizontal );
                        lt.setPosition( RectangleEdge.BOTTOM );
                        lt.setFrame( new org.jfree.chart.block.LineBorder() );

                        horizontalBPMPositionsCategories.addLegend( lt );
                    }

                    horizontalBpmDataText = prepareGraphTextDataDisplay( 17, 1, false );

                }
            }


            // Just vertical position plot

            if ( viewVert.isSelected() && !viewBothPlanes.isSelected() )
            {
                if ( circularDAQ )
                {
                    verticalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][VERT_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < VERT_BPM_DETECTORS; i++ )
                        {
                            // Same in-place rule as the horizontal plane: the stored vertical row
                            // becomes live minus recalled, so this row must be processed only once
                            // per pass.
                            verticalPositionValues[beamPassNumber][i] = verticalPositionValues[beamPassNumber][i] - recalledRecord1Positions[verticalIndexes[i]];
                        }
                    }
                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( verticalPositionValues[i],0,verticalCategoryPositionValuesForDisplay[i],0,VERT_BPM_DETECTORS );
                    }
                    if ( beamPassNumber == 0 )
                    {
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                        seriesPaint[i] = Color.blue;
                        seriesPaint[beamPassNumber] = Color.cyan;
                        positionValuesVertical.getRenderer().setSeriesPaint( i, seriesPaint[i] );
                    }

                    verticalDataSetPosition = new DefaultCategoryDataset();
                    String[] categories = new String[VERT_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getVerticalBPMs();

                    for ( int i = 0; i < verticalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < verticalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            verticalDataSetPosition.addValue( verticalCategoryPositionValuesForDisplay[i][j],
                                Integer.valueOf( i ), categories[j] );
                        }
                    }

                    positionValuesVertical.setDataset (0, verticalDataSetPosition );
                    ((CategoryPlot) verticalPositionsChartPanel.getChart().getPlot()).setDataset (0, verticalDataSetPosition );

                    verticalBpmDataText = prepareGraphTextDataDisplay( 18, 1, false );

                    if ( circularDAQBeamPasses )
                    {
                        shiftBPMData( 22 );

                        verticalDataSetPosition = new DefaultCategoryDataset();
                        categories = new String[VERT_BPM_DETECTORS];
                        categories = pbarBeamlinesBPMNames.getVerticalBPMs();

                        for ( int i = 0; i < verticalCategoryPositionValuesForDisplay.length; i++ )
                        {
                            for ( int j = 0; j < verticalCategoryPositionValuesForDisplay[0].length; j++ )
                            {
                                verticalDataSetPosition.addValue( verticalCategoryPositionValuesForDisplay[i][j],
                                    Integer.valueOf( i ), categories[j] );
                            }
                        }

                        positionValuesVertical.setDataset (0, verticalDataSetPosition );
                        ((CategoryPlot) verticalPositionsChartPanel.getChart().getPlot()).setDataset (0, verticalDataSetPosition );

                        verticalBpmDataText = prepareGraphTextDataDisplay( 18, 1, false );

                        // Leaving here skips the intensity section for this update.
                        return;
                    }
                }

                if ( !circularDAQ )
                {
                    verticalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][VERT_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() || positionRecall.isSelected() || positionRecallMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < VERT_BPM_DETECTORS; i++ )
                        {
                            // As for horizontal, the final row at requestedBeamPasses is not
                            // shifted by the recalled values.
                            if ( positionLiveMinusRecall.isSelected() && beamPassNumber != requestedBeamPasses )
                            {
                                verticalPositionValues[beamPassNumber][i] = verticalPositionValues[beamPassNumber][i] - recalledRecord1Positions[verticalIndexes[i]];
                            }
                            if ( positionRecall.isSelected() )
                            {
                                verticalPositionValues[0][i] = recalledRecord1Positions[verticalIndexes[i]];
                            }
                            if ( positionRecallMinusRecall.isSelected() )
                            {
                                verticalPositionValues[0][i] = allPositionValues[0][verticalIndexes[i]];
                            }
                        }
                    }
                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( verticalPositionValues[i],0,verticalCategoryPositionValuesForDisplay[i],0,VERT_BPM_DETECTORS);
                    }
                    if ( beamPassNumber == 0 )
                    {
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                        seriesPaint[i] = Color.blue;
                    }
                    seriesPaint[beamPassNumber] = Color.cyan;
                    seriesPaint[requestedBeamPasses] = Color.red;
                    for (int i = 0; i < seriesPaint.length; i++)
                    {
                        positionValuesVertical.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                    }

                    for (int i = 0; i < requestedBeamPasses; i++)
                    {
                        averageValueLineWidthCategory[i] = new BasicStroke((float)1.0);
                    }
                    averageValueLineWidthCategory[requestedBeamPasses] = new BasicStroke( (float)2.0 );
                    for (int i = 0; i < averageValueLineWidthCategory.length; i++)
                    {
                        positionValuesVertical.getRenderer().setSeriesStroke(i, averageValueLineWidthCategory[i]);
                    }

                    verticalDataSetPosition = new DefaultCategoryDataset();
                    String[] categories = new String[VERT_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getVerticalBPMs();

                    for ( int i = 0; i < verticalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < verticalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            verticalDataSetPosition.addValue( verticalCategoryPositionValuesForDisplay[i][j],
                                Integer.valueOf( i ), categories[j] );
                        }
                    }

                    positionValuesVertical.setDataset (0, verticalDataSetPosition );
                    ((CategoryPlot) verticalPositionsChartPanel.getChart().getPlot()).setDataset (0, verticalDataSetPosition );

                    if ( beamPassNumber == requestedBeamPasses && !circularDAQ )
                    {
                        try
                        { Thread.sleep( 250 );
                        }
                        catch ( Exception ex )
                        {
                        }

                        String[] legendNames1 = {"Beam Positions Average"};
                        String[] legendNames2 = {"Beam Positions", "Beam Positions Average"};

                        LegendItemCollection collection = new LegendItemCollection();

                        verticalBPMPositionsCategories.removeLegend();
                        verticalBPMPositionsCategories.clearSubtitles();

                        if ( positionLive.isSelected() || positionLiveMinusRecall.isSelected() || positionRecalledLoggedData.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames2[0], legendNames2[0], legendNames2[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, XYLineAndShapeRenderer.DEFAULT_PAINT,
                                true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );

                            LegendItem item_n_1 = new LegendItem(legendNames2[1], legendNames2[1], legendNames2[1], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red, true,
                                XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_1 );
                        }
                        if ( positionRecallMinusRecall.isSelected() || positionRecall.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames1[0], legendNames1[0], legendNames1[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red, true,
                                XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );
                        }

                        overlaidVerticalCategoryPlotVertical.setFixedLegendItems( collection );
                        LegendTitle lt = new LegendTitle( overlaidVerticalCategoryPlotVertical );
                        lt.setPosition( RectangleEdge.BOTTOM );
                        lt.setFrame( new org.jfree.chart.block.LineBorder() );

                        verticalBPMPositionsCategories.addLegend( lt );
                    }

                    verticalBpmDataText = prepareGraphTextDataDisplay( 18, 1, false );
                }
            }


            // Horizontal and vertical position

            if ( viewBothPlanes.isSelected() )
            {

                if ( circularDAQ )
                {
                    horizontalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][HORZ_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < HORZ_BPM_DETECTORS; i++ )
                        {
                            // In-place subtraction, as in the horizontal-only branch. In this view
                            // the vertical plane is then handled in the same call.
                            horizontalPositionValues[beamPassNumber][i] = horizontalPositionValues[beamPassNumber][i] - recalledRecord1Positions[horizontalIndexes[i]];
                        }
                    }
                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( horizontalPositionValues[i],0,horizontalCategoryPositionValuesForDisplay[i],0,HORZ_BPM_DETECTORS );
                    }
                    if ( beamPassNumber == 0 )
                    {
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                            seriesPaint[i] = Color.blue;
                    }
                    seriesPaint[beamPassNumber] = Color.cyan;

                    for (int i = 0; i < seriesPaint.length; i++)
                    {
                        positionValuesHorizontal.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                    }

                    horizontalDataSetPosition = new DefaultCategoryDataset();
                    String[] categories = new String[HORZ_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getHorizontalBPMs();

                    for ( int i = 0; i < horizontalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < horizontalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            horizontalDataSetPosition.addValue( horizontalCategoryPositionValuesForDisplay[i][j],
                                    Integer.valueOf( i ), categories[j] );
                        }
                    }

                    positionValuesHorizontal.setDataset (0, horizontalDataSetPosition );

                    ValueAxis ha = positionValuesHorizontal.getRangeAxis();
                    // Auto-range makes the axis rescale to the new dataset. This is set only in
                    // the both-planes circular branch.
                    ha.setAutoRange( true );

                    ((CategoryPlot) horizontalPositionsChartPanel.getChart().getPlot()).setDataset (0, horizontalDataSetPosition );

                    if ( circularDAQBeamPasses )
                    {
                        // In the both-planes view, shiftBPMData(22) is reached once for the
                        // horizontal plane here and again for the vertical plane below, within the
                        // same update.
                        shiftBPMData( 22 );

                        horizontalDataSetPosition = new DefaultCategoryDataset();
                        categories = new String[HORZ_BPM_DETECTORS];
                        categories = pbarBeamlinesBPMNames.getHorizontalBPMs();

                        for ( int i = 0; i < horizontalCategoryPositionValuesForDisplay.length; i++ )
                        {
                            for ( int j = 0; j < horizontalCategoryPositionValuesForDisplay[0].length; j++ )
                            {
                                horizontalDataSetPosition.addValue( horizontalCategoryPositionValuesForDisplay[i][j],
                                        Integer.valueOf( i ), categories[j] );
                            }
                        }

                        positionValuesHorizontal.setDataset ( 0, horizontalDataSetPosition );
                        ((CategoryPlot)horizontalPositionsChartPanel.getChart().getPlot()).setDataset ( 0, horizontalDataSetPosition );

                        horizontalBpmDataText = prepareGraphTextDataDisplay( 17, 1, false );
                    }

                    verticalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][VERT_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < VERT_BPM_DETECTORS; i++ )
                        {
                            // In-place vertical subtraction for the current pass, applied once per
                            // call.
                            verticalPositionValues[beamPassNumber][i] = verticalPositionValues[beamPassNumber][i] - recalledRecord1Positions[verticalIndexes[i]];
                        }
                    }
                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( verticalPositionValues[i],0,verticalCategoryPositionValuesForDisplay[i],0,VERT_BPM_DETECTORS );
                    }
                    if ( beamPassNumber == 0 )
                    {
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                        seriesPaint[i] = Color.blue;
                    }
                    seriesPaint[beamPassNumber] = Color.cyan;
                    for (int i = 0; i < seriesPaint.length; i++)
                    {
                        positionValuesVertical.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                    }

                    verticalDataSetPosition = new DefaultCategoryDataset();
                    categories = new String[VERT_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getVerticalBPMs();

                    for ( int i = 0; i < verticalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < verticalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            verticalDataSetPosition.addValue( verticalCategoryPositionValuesForDisplay[i][j],
                                    Integer.valueOf( i ), categories[j] );
                        }
                    }

                    positionValuesVertical.setDataset (0, verticalDataSetPosition );

                    ValueAxis va = positionValuesVertical.getRangeAxis();
                    va.setAutoRange( true );

                    ((CategoryPlot)verticalPositionsChartPanel.getChart().getPlot()).setDataset (0, verticalDataSetPosition );

                    if ( circularDAQBeamPasses )
                    {
                        shiftBPMData( 22 );

                        verticalDataSetPosition = new DefaultCategoryDataset();
                        categories = new String[VERT_BPM_DETECTORS];
                        categories = pbarBeamlinesBPMNames.getVerticalBPMs();

                        for ( int i = 0; i < verticalCategoryPositionValuesForDisplay.length; i++ )
                        {
                            for ( int j = 0; j < verticalCategoryPositionValuesForDisplay[0].length; j++ )
                            {
                                verticalDataSetPosition.addValue( verticalCategoryPositionValuesForDisplay[i][j],
                                        Integer.valueOf( i ), categories[j] );
                            }
                        }

                        positionValuesVertical.setDataset ( 0, verticalDataSetPosition );
                        ((CategoryPlot)verticalPositionsChartPanel.getChart().getPlot()).setDataset ( 0, verticalDataSetPosition );

                        verticalBpmDataText = prepareGraphTextDataDisplay( 18, 1, false );
                    }
                }

               // Here for non-circular DAQ

                if ( !circularDAQ )
                {
                    horizontalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][HORZ_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() || positionRecall.isSelected() || positionRecallMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < HORZ_BPM_DETECTORS; i++ )
                        {
                            if ( positionLiveMinusRecall.isSelected() && beamPassNumber != requestedBeamPasses )
                            {
                                // Same exclusion of the final average row as the single-plane
                                // branches.
                                horizontalPositionValues[beamPassNumber][i] = horizontalPositionValues[beamPassNumber][i] - recalledRecord1Positions[horizontalIndexes[i]];
                            }
                            if ( positionRecall.isSelected() )
                            {
                                horizontalPositionValues[0][i] = recalledRecord1Positions[horizontalIndexes[i]];
                            }
                            if ( positionRecallMinusRecall.isSelected() )
                            {
                                horizontalPositionValues[0][i] = allPositionValues[0][horizontalIndexes[i]];
                            }
                        }
                    }

                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( horizontalPositionValues[i],0,horizontalCategoryPositionValuesForDisplay[i],0,HORZ_BPM_DETECTORS);
                    }

                    if ( beamPassNumber == 0 )
                    {
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                        seriesPaint[i] = Color.blue;
                    }
                    seriesPaint[beamPassNumber] = Color.cyan;
                    seriesPaint[requestedBeamPasses] = Color.red;

                    for (int i = 0; i < seriesPaint.length; i++)
                    {
                        positionValuesHorizontal.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                    }

                    for (int i = 0; i < requestedBeamPasses; i++)
                    {
                        averageValueLineWidthCategory[i] = new BasicStroke((float)1.0);
                    }
                    averageValueLineWidthCategory[requestedBeamPasses] = new BasicStroke( (float)2.0 );
                    for (int i = 0; i < averageValueLineWidthCategory.length; i++)
                    {
                        positionValuesHorizontal.getRenderer().setSeriesStroke(i, averageValueLineWidthCategory[i]);
                    }

                    horizontalDataSetPosition = new DefaultCategoryDataset();
                    String[] categories = new String[HORZ_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getHorizontalBPMs();

                    for ( int i = 0; i < horizontalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < horizontalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            horizontalDataSetPosition.addValue( horizontalCategoryPositionValuesForDisplay[i][j],
                              Integer.valueOf( i ), categories[j] );
                        }
                    }

                    positionValuesHorizontal.setDataset (0, horizontalDataSetPosition );
                    ((CategoryPlot)horizontalPositionsChartPanel.getChart().getPlot()).setDataset (0, horizontalDataSetPosition );

                    // No circularDAQ test is needed here because this block is already inside the
                    // non-circular branch.
                    if ( beamPassNumber == requestedBeamPasses )
                    {
                        try
                        {
                            Thread.sleep( 250 );
                        } catch( Exception ex )
                        {
                        }

                        String[] legendNames1 = {"Beam Positions Average"};
                        String[] legendNames2 = {"Beam Positions", "Beam Positions Average"};
                        horizontalBPMPositionsCategories.removeLegend();
                        horizontalBPMPositionsCategories.clearSubtitles();

                        LegendItemCollection collection = new LegendItemCollection();

                        if ( positionLive.isSelected() || positionLiveMinusRecall.isSelected() || positionRecalledLoggedData.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames2[0], legendNames2[0], legendNames2[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, XYLineAndShapeRenderer.DEFAULT_PAINT,
                                true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );

                            LegendItem item_n_1 = new LegendItem(legendNames2[1], legendNames2[1], legendNames2[1], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red, true,
                                XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_1 );
                        }
                        if ( positionRecallMinusRecall.isSelected() || positionRecall.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames1[0], legendNames1[0], legendNames1[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red, true,
                                XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );
                        }

                        overlaidVerticalCategoryPlotHorizontal.setFixedLegendItems( collection );
                        LegendTitle lt = new LegendTitle( overlaidVerticalCategoryPlotHorizontal );
                        lt.setPosition( RectangleEdge.BOTTOM );
                        lt.setFrame( new org.jfree.chart.block.LineBorder() );
                        horizontalBPMPositionsCategories.addLegend( lt );
                    }

                    verticalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][VERT_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() || positionRecall.isSelected() || positionRecallMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < VERT_BPM_DETECTORS; i++ )
                        {
                            if ( positionLiveMinusRecall.isSelected() && beamPassNumber != requestedBeamPasses )
                            {
                                verticalPositionValues[beamPassNumber][i] = verticalPositionValues[beamPassNumber][i] - recalledRecord1Positions[verticalIndexes[i]];
                            }
                            if ( positionRecall.isSelected() )
                            {
                                verticalPositionValues[0][i] = recalledRecord1Positions[verticalIndexes[i]];
                            }
                            if ( positionRecallMinusRecall.isSelected() )
                            {
                                verticalPositionValues[0][i] = allPositionValues[0][verticalIndexes[i]];
                            }
                        }
                    }
                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( verticalPositionValues[i],0,verticalCategoryPositionValuesForDisplay[i],0,VERT_BPM_DETECTORS);
                    }
                    if ( beamPassNumber == 0 )
                    {
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                        seriesPaint[i] = Color.blue;
                    }
                    seriesPaint[beamPassNumber] = Color.cyan;
                    seriesPaint[requestedBeamPasses] = Color.red;

                    for (int i = 0; i < seriesPaint.length; i++)
                    {
                        positionValuesVertical.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                    }

                    for (int i = 0; i < requestedBeamPasses; i++)
                    {
                        averageValueLineWidthCategory[i] = new BasicStroke( (float)1.0 );
                    }
                    averageValueLineWidthCategory[requestedBeamPasses] = new BasicStroke( (float)2.0 );
                    for (int i = 0; i < averageValueLineWidthCategory.length; i++)
                    {
                        positionValuesVertical.getRenderer().setSeriesStroke(i, averageValueLineWidthCategory[i]);
                    }

                    verticalDataSetPosition = new DefaultCategoryDataset();
                    categories = new String[VERT_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getVerticalBPMs();

                    for ( int i = 0; i < verticalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < verticalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            verticalDataSetPosition.addValue( verticalCategoryPositionValuesForDisplay[i][j],
                              Integer.valueOf( i ), categories[j] );
                        }
                    }

                    positionValuesVertical.setDataset (0, verticalDataSetPosition );
                    ((CategoryPlot)verticalPositionsChartPanel.getChart().getPlot()).setDataset (0, verticalDataSetPosition );

                    if ( beamPassNumber == requestedBeamPasses )
                    {
                        try
                        { Thread.sleep( 250 );
                        } catch( Exception ex )
                        {
                        }

                        String[] legendNames1 = {"Beam Positions Average"};
                        String[] legendNames2 = {"Beam Positions", "Beam Positions Average"};

                        LegendItemCollection collection = new LegendItemCollection();
                        verticalBPMPositionsCategories.removeLegend();
                        verticalBPMPositionsCategories.clearSubtitles();

                        if ( positionLive.isSelected() || positionLiveMinusRecall.isSelected() || positionRecalledLoggedData.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames2[0], legendNames2[0], legendNames2[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, XYLineAndShapeRenderer.DEFAULT_PAINT,
                                true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );

                            LegendItem item_n_1 = new LegendItem(legendNames2[1], legendNames2[1], legendNames2[1], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red, true,
                                XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_1 );
                        }
                        if ( positionRecallMinusRecall.isSelected() || positionRecall.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames1[0], legendNames1[0], legendNames1[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red, true,
                                XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );
                        }

                        overlaidVerticalCategoryPlotVertical.setFixedLegendItems( collection );

                        LegendTitle lt = new LegendTitle( overlaidVerticalCategoryPlotVertical );
                        lt.setPosition( RectangleEdge.BOTTOM );
                        lt.setFrame( new org.jfree.chart.block.LineBorder() );
                        verticalBPMPositionsCategories.addLegend( lt );
                    }
                }
            }
        }


        // The next section deals with the BPM intensity category plots

        if ( intensity.isSelected() )	// intensity button
        {
            // Circular acquisition without the beam-pass option. The display array is rebuilt here
            // from all passes so far.
            if ( circularDAQ && !circularDAQBeamPasses )
            {
                // One row per pass so far, each holding ALL_BPM_DETECTORS values. For example,
                // beamPassNumber 0 gives a single row.
                allCategoryIntensityValuesForDisplay = new double[beamPassNumber + 1][ALL_BPM_DETECTORS];
                if ( intensityLiveDivRecall.isSelected() || intensityLiveNormalized.isSelected() )
                {
                    for ( int i = 0; i < ALL_BPM_DETECTORS; i++ )
                    {
                        // A zero recalled intensity leaves that detector's value undivided, so it
                        // stays a raw reading instead of becoming Infinity or NaN.
                        if ( intensityLiveDivRecall.isSelected() && recalledRecord1Intensities[i] != 0.0 )
                        {
                            allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / recalledRecord1Intensities[i];
                        }
                        if ( intensityLiveNormalized.isSelected() )
                        {
                            // Column 3 of this pass's device row picks the divisor: column 0 when
                            // it equals 7.0, otherwise column 1. A zero divisor leaves the value
                            // unchanged.
                            if ( acnetDevicesData[beamPassNumber][3] == 7.0 )
                            {
                                if ( beamPassNumber == 0 )
                                {
                                    // This sits inside the per-detector loop, so on pass 0 the
                                    // title update is repeated once for every detector.
                                    updatePlotTitle( 7,false );
                                }
                                if ( acnetDevicesData[beamPassNumber][0] != 0.0 )
                                {
                                    allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / acnetDevicesData[beamPassNumber][0];
                                }
                            }
                            else
                            {
                                if ( beamPassNumber == 0 )
                                {
                                    updatePlotTitle( 8,false );
                                }
                                if ( acnetDevicesData[beamPassNumber][1] != 0.0 )
                                {
                                    allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / acnetDevicesData[beamPassNumber][1];
                                }
                            }
                        }
                    }
                }
                // Copies rows 0 through beamPassNumber inclusive, the same range as the "<
                // beamPassNumber + 1" loops elsewhere.
                for ( int i = 0; i <= beamPassNumber; i++ )
                {
                    System.arraycopy( allIntensityValues[i],0,allCategoryIntensityValuesForDisplay[i],0,ALL_BPM_DETECTORS);
                }
                if ( beamPassNumber == 0 )
                {
                    seriesPaint = new Paint[requestedBeamPasses + 1];
                    averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                }
                for ( int i = 0; i < beamPassNumber; i++ )
                {
                    seriesPaint[i] = Color.blue;
                }
                seriesPaint[beamPassNumber] = Color.cyan;
                // The last pass slot is always cyan alongside the current pass. Only slots below
                // beamPassNumber are set blue here. For example, with 4 requested passes and
                // beamPassNumber 1: slot 0 is blue, slots 1 and 3 are cyan, and slots 2 and 4 keep
                // whatever they held before.
                seriesPaint[requestedBeamPasses - 1] = Color.cyan;
                for (int i = 0; i < seriesPaint.length; i++)
                {
                    intensityValues.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                }
                // Only pass slots receive a stroke. The stroke for slot requestedBeamPasses is
                // left as the renderer already has it.
                for (int i = 0; i < requestedBeamPasses; i++)
                {
                    averageValueLineWidthCategory[i] = new BasicStroke((float)1.0);
                    intensityValues.getRenderer().setSeriesStroke(i, averageValueLineWidthCategory[i]);
                }

                dataSetIntensity = new DefaultCategoryDataset();
                String[] categories = new String[ALL_BPM_DETECTORS];
                categories = pbarBeamlinesBPMNames.getAllBeamLineBPMs();

                for ( int i = 0; i < allCategoryIntensityValuesForDisplay.length; i++ )
                {
                    for ( int j = 0; j < allCategoryIntensityValuesForDisplay[0].length; j++ )
                    {
                        dataSetIntensity.addValue( allCategoryIntensityValuesForDisplay[i][j],
                            Integer.valueOf( i ), categories[j] );
                    }
                }
                intensityValues.setDataset (dataSetIntensity );
                ((CategoryPlot)bothPlanesIntensitiesChartPanel.getChart().getPlot()).setDataset (dataSetIntensity );

                bothPlanesBpmDataText = prepareGraphTextDataDisplay( 16, 2, false );
            }

            // This test does not check circularDAQ, and it does not rebuild
            // allCategoryIntensityValuesForDisplay from allIntensityValues. The chart shows
            // whatever that array holds after shiftBPMData, so the divisions below change
            // allIntensityValues but not the plotted rows. seriesPaint and
            // averageValueLineWidthCategory are not allocated here, so they must already exist
            // from an earlier pass.
            if ( circularDAQBeamPasses )
            {
                shiftBPMData( 22 );

                if ( intensityLiveDivRecall.isSelected() || intensityLiveNormalized.isSelected() )
                {
                    for ( int i = 0; i < ALL_BPM_DETECTORS; i++ )
                    {
                        if ( intensityLiveDivRecall.isSelected() && recalledRecord1Intensities[i] != 0.0 )
                        {
                            // Division is in place on the current pass row. A zero recalled value
                            // leaves the reading undivided.
                            allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / recalledRecord1Intensities[i];
                        }
                        if ( intensityLiveNormalized.isSelected() )
                        {
                            if ( acnetDevicesData[beamPassNumber][3] == 7.0 )
                            {
                                if ( beamPassNumber == 0 )
                                {
                                    updatePlotTitle( 7,false );
                                }
                                if ( acnetDevicesData[beamPassNumber][0] != 0.0 )
                                {
                                    // Normalisation divides the current pass row in place, using
                                    // the same column choice and zero guard as above.
                                    allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / acnetDevicesData[beamPassNumber][0];
                                }
                            }
                            else
                            {
                                if ( beamPassNumber == 0 )
                                {
                                    updatePlotTitle( 8,false );
                                }
                                if ( acnetDevicesData[beamPassNumber][1] != 0.0 )
                                {
                                    allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / acnetDevicesData[beamPassNumber][1];
                                }
                            }
                        }
                    }
                }

                // Same colouring rule as the circular branch above: earlier passes blue, the
                // current pass and the last pass slot cyan.
                for ( int i = 0; i < beamPassNumber; i++ )
                {
                    seriesPaint[i] = Color.blue;
                }
                seriesPaint[beamPassNumber] = Color.cyan;
                seriesPaint[requestedBeamPasses - 1] = Color.cyan;
                for (int i = 0; i < seriesPaint.length; i++)
                {
                    intensityValues.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                }
                for (int i = 0; i < requestedBeamPasses; i++)
                {
                    averageValueLineWidthCategory[i] = new BasicStroke((float)1.0);
                    intensityValues.getRenderer().setSeriesStroke(i, averageValueLineWidthCategory[i]);
                }

                dataSetIntensity = new DefaultCategoryDataset();
                String[] categories = new String[ALL_BPM_DETECTORS];
                categories = pbarBeamlinesBPMNames.getAllBeamLineBPMs();

                for ( int i = 0; i < allCategoryIntensityValuesForDisplay.length; i++ )
                {
                    for ( int j = 0; j < allCategoryIntensityValuesForDisplay[0].length; j++ )
                    {
                        dataSetIntensity.addValue( allCategoryIntensityValuesForDisplay[i][j],
                            Integer.valueOf( i ), categories[j] );
                    }
                }
                intensityValues.setDataset (dataSetIntensity );
                ((CategoryPlot)bothPlanesIntensitiesChartPanel.getChart().getPlot()).setDataset (dataSetIntensity );

                bothPlanesBpmDataText = prepareGraphTextDataDisplay( 16, 2, false );
            }

            // Non-circular intensity path. Row requestedBeamPasses is the red, 2.0-width series
            // named "Average" in the legend.
            if ( !circularDAQ )
            {
                allCategoryIntensityValuesForDisplay = new double[beamPassNumber + 1][ALL_BPM_DETECTORS];
                if ( intensityLiveDivRecall.isSelected() || intensityRecallRaw.isSelected() || intensityLiveNormalized.isSelected() )
                {
                    for ( int i = 0; i < ALL_BPM_DETECTORS; i++ )
                    {
                        // The final row at requestedBeamPasses is never divided. Only rows for
                        // real passes are scaled, and only when the recalled value is nonzero.
                        if ( intensityLiveDivRecall.isSelected() && recalledRecord1Intensities[i] != 0.0 && beamPassNumber != requestedBeamPasses )
                        {
                            allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / recalledRecord1Intensities[i];
                        }
                        if ( intensityLiveNormalized.isSelected() )
                        {
                            if ( acnetDevicesData[beamPassNumber][3] == 7.0 )
                            {
                                if ( beamPassNumber == 0 )
                                { updatePlotTitle( 7,false );
                                }
                                // Same exclusion of the final row as the recall division, with a
                                // zero divisor again leaving the value raw.
                                if ( beamPassNumber != requestedBeamPasses && acnetDevicesData[beamPassNumber][0] != 0.0 )
                                {
                                    allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / acnetDevicesData[beamPassNumber][0];
                                }
                            }
                            else
                            {
                                if ( beamPassNumber == 0 )
                                { updatePlotTitle( 8,false );
                                }
                                if ( beamPassNumber != requestedBeamPasses && acnetDevicesData[beamPassNumber][1] != 0.0 )
                                {
                                    allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / acnetDevicesData[beamPassNumber][1];
                                }
                            }
                        }
                        if ( intensityRecallRaw.isSelected() )
                        {
                            // Intensities are indexed directly by detector number, with no index
                            // map, unlike positions. Row 0 is overwritten with the recalled
                            // values.
                            allIntensityValues[0][i] = recalledRecord1Intensities[i];
                        }
                    }
                }
                for ( int i = 0; i < beamPassNumber + 1; i++ )
                {
                    System.arraycopy( allIntensityValues[i],0,allCategoryIntensityValuesForDisplay[i],0,ALL_BPM_DETECTORS );
                }
                if ( beamPassNumber == 0 )
                {
                    seriesPaint = new Paint[requestedBeamPasses + 1];
                    averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                }
                for ( int i = 0; i < beamPassNumber; i++ )
                {
                    seriesPaint[i] = Color.blue;
                }
                seriesPaint[beamPassNumber] = Color.cyan;
                // With requestedBeamPasses of 0 this index would be -1, and the guard avoids that.
                // Slot requestedBeamPasses - 1 is the last real pass, which is cyan to match the
                // "Last Beam Intensity" legend entry.
                if ( requestedBeamPasses > 0 )
                { seriesPaint[requestedBeamPasses - 1] = Color.cyan;
                }
                seriesPaint[requestedBeamPasses] = Color.red;

                for (int i = 0; i < seriesPaint.length; i++)
                {
                    intensityValues.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                }
                for (int i = 0; i < requestedBeamPasses; i++)
                {
                    averageValueLineWidthCategory[i] = new BasicStroke( (float)1.0 );
                }
                averageValueLineWidthCategory[requestedBeamPasses] = new BasicStroke( (float)2.0 );
                for (int i = 0; i < averageValueLineWidthCategory.length; i++)
                {
                    intensityValues.getRenderer().setSeriesStroke(i, averageValueLineWidthCategory[i]);
                }

                dataSetIntensity = new DefaultCategoryDataset();
                String[] categories = new String[ALL_BPM_DETECTORS];
                categories = pbarBeamlinesBPMNames.getAllBeamLineBPMs();

                for ( int i = 0; i < allCategoryIntensityValuesForDisplay.length; i++ )
                {
                    for ( int j = 0; j < allCategoryIntensityValuesForDisplay[0].length; j++ )
                    {
                        dataSetIntensity.addValue( allCategoryIntensityValuesForDisplay[i][j],
                          Integer.valueOf( i ), categories[j] );
                    }
                }

                intensityValues.setDataset (dataSetIntensity );
                ((CategoryPlot)bothPlanesIntensitiesChartPanel.getChart().getPlot()).setDataset (dataSetIntensity );

                // Legend for the final row. Live modes list three entries: blue passes, the cyan
                // last pass and the red average. Recall modes list only the red average.
                if ( beamPassNumber == requestedBeamPasses )
                {
                    try
                    { Thread.sleep( 250 );
                    }
                    catch ( Exception ex )
                    {
                    }

                    String[] legendNames1 = {"Beam Intensities Average"};
                    String[] legendNames2 = {"Beam Intensities", "Last Beam Intensity", "Beam Intensities Average"};
                    bothPlanesBPMIntensities.removeLegend();
                    bothPlanesBPMIntensities.clearSubtitles();

                    LegendItemCollection collection = new LegendItemCollection();
                    // Only the selected intensity mode decides which legend group is added. If
                    // both groups were selected, both sets of entries would appear.
                    if ( intensityLiveRaw.isSelected() || intensityLiveDivRecall.isSelected() || intensityLiveNormalized.isSelected() || intensityRecalledLoggedData.isSelected() )
                    {
                        LegendItem item_n_0 = new LegendItem(legendNames2[0], legendNames2[0], legendNames2[0], "", true,
                            XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.blue,
                            true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                            false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                        collection.add( item_n_0 );

                        LegendItem item_n_1 = new LegendItem(legendNames2[1], legendNames2[1], legendNames2[1], "", true,
                            XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.cyan,
                            true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                            false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                        collection.add( item_n_1 );

                        LegendItem item_n_2 = new LegendItem(legendNames2[2], legendNames2[2], legendNames2[2], "", true,
                            XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red,
                            true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                            false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                        collection.add( item_n_2 );
                    }
                    if ( intensityRecallDivRecall.isSelected() || intensityRecallRaw.isSelected() || intensityRecallNormalized.isSelected() )
                    {
                        LegendItem item_n_0 = new LegendItem(legendNames1[0], legendNames1[0], legendNames1[0], "", true,
                            XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red,
                            true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                            false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                        collection.add( item_n_0 );
                    }

                    overlaidVerticalCategoryPlotIntensity.setFixedLegendItems( collection );
                    LegendTitle lt = new LegendTitle( overlaidVerticalCategoryPlotIntensity );

                    lt.setPosition( RectangleEdge.BOTTOM );
                    lt.setFrame( new org.jfree.chart.block.LineBorder() );
                    bothPlanesBPMIntensities.addLegend( lt );
                }

                bothPlanesBpmDataText = prepareGraphTextDataDisplay( 16, 2, false );
            }
        }

    }


}
