package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.HashMap;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;

/**
 * Frame that draws beam position charts for one beamline. It also receives readings, actions,
 * property changes and data events through the interfaces it implements.
 */
public final class PbarBeamlinesBPMProgram extends JControlsFrame implements ReadingCallback, ActionListener, PropertyChangeListener, DataEventObserver
{
	/**
	 * When true, each step is also traced to the console.
	 */
	private static boolean classBugs = false;

    private JSimpleControlsFrame xyTypePlotFrame = null;

	/**
	 * Sets the series array length in each chart as this value plus one. The default of 4 gives 5
	 * slots.
	 */
	private int requestedBeamPasses = 4;

	private static PbarBeamlinesBPMNames pbarBeamlinesBPMNames = null;

    // Position Charts
    private ChartPanel horizontalPositionsChartPanel = null;
    private JFreeChart horizontalBPMPositionMeters = null;
    private JFreeChart horizontalBPMPositionPhaseAdvance = null;

    private ChartPanel verticalPositionsChartPanel = null;
    private JFreeChart verticalBPMPositionMeters = null;
    private JFreeChart verticalBPMPositionPhaseAdvance = null;

    private CombinedDomainXYPlot horizontalOverlaidXYPlot = null;
    private CombinedDomainXYPlot verticalOverlaidXYPlot = null;
    private XYPlot horizontalPositionsXYPlot = null;
    private XYPlot verticalPositionsXYPlot = null;
    private XYPlot activeHorizontalXYPlot = null;
    private XYPlot activeVerticalXYPlot = null;

    private XYSeries[] horizontalPositionsXYSeriesArray = null;
    private XYSeries[] verticalPositionsXYSeriesArray = null;

    private XYSeriesCollection horizontalBPMPositionXYDataCollection = null;;
    private XYSeriesCollection verticalBPMPositionXYDataCollection = null;;

    //Locations of the detectors
    private double[] horizontalBPMLocationsInMeters = null;
    private double[] horizontalBPMLocationsInPhaseAdvance = null;

    private double[] verticalBPMLocationsInMeters = null;
    private double[] verticalBPMLocationsInPhaseAdvance = null;

    // Text Data
    private JTextArea horizontalBpmDataText = null;
    private JTextArea verticalBpmDataText = null;

    private JPanel horizontalTextPanel = null;
    private JPanel verticalTextPanel = null;

    private JScrollPane horizontalTextScrollPane = null;
    private JScrollPane verticalTextScrollPane = null;

    private HashMap plotWindowReferences;
    /**
     * Static, so all frames of this class share one window count. It is only incremented here, so
     * each plot window gets a new key.
     */
    private static  int bpmPlotDataWindowCount = 0;

    private int recalledRecord1Number = 0;
    private int recalledRecord2Number = 0;

    private Date startTime = new Date();

	// The beamline being examined
	public static int BEAMLINE = 3;
	private PbarBeamlinesBPMConstants pbarBeamlinesBPMConstants = null;

	///////////////////////////////////////////////////////////////////////////
	//=======================|  ||  ||  ||  ||  ||  ||  ||  CLASS METHODS CODE
    // --------------------------------------------------------------------------

	private void beamlinesBPMXYPlot(int plane, int positionData, int displayXAxisParameter)
	//
	// Purpose:     Builds the beam position charts for the requested plane
	//				(16 both, 17 horizontal, 18 vertical) against detector
	//				location in meters (7) or in phase advance (8), and
	//				shows them in a new plot window.
	//
	//				positionData selects the data source shown in the title.
	//
	{
    displaySomeStatus("Time: " + timeStamper() + " beamlinesBPMXYPlot()");
    publishMessage("Time: " + timeStamper() + " beamlinesBPMXYPlot()");
    if (classBugs) System.out.println("Time: " + timeStamper() + " beamlinesBPMXYPlot()");

    // Stays null unless positionData is 3, 4, 5, 6 or 19. String concatenation then puts the text
    // "null" into the titles.
    String titleExtension = null;

    String xAxisLabel = null;;
    String plotTitle1 = null;
    String plotTitle2 = null;
    NumberAxis xAxis = null;
    NumberAxis yAxis = null;
    Paint background = Color.white;

    if (displayXAxisParameter == 7) {
        xAxisLabel = new String(" Detector Location In Meters ");
    }
    if (displayXAxisParameter == 8) {
        xAxisLabel = new String(" Detector Location In Phase Advance ");
    }
    xAxis = new NumberAxis(xAxisLabel);

    String yAxisLabel = new String(" Position [mm] ");
    yAxis = new NumberAxis(yAxisLabel);

    if (positionData == 3)  titleExtension = new String(" Live Data");
    // The record numbers are read as they are when this runs. Both default to 0.
    if (positionData == 4)  titleExtension = new String(" Live - Record " + recalledRecord1Number);
    if (positionData == 5)  titleExtension = new String(" Record " + recalledRecord1Number + " - Record " + recalledRecord2Number);
    if (positionData == 6)  titleExtension = new String(" Record " + recalledRecord1Number);
    // Shows startTime as currently held. It is set when the frame is created.
    if (positionData == 19) titleExtension = new String(" Logger Data " + startTime.toString());

    if (displayXAxisParameter == 7)
    {
        if ((plane == 16) || (plane == 17))
        {
            plotTitle1 = new String(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Horizontal Beam Positions" + titleExtension);
            // The combined plot owns the domain axis that is drawn. Ranges are therefore set on
            // its axis below, not on the subplot's.
            horizontalOverlaidXYPlot= new CombinedDomainXYPlot(xAxis);

            // XYSeries
            horizontalBPMLocationsInMeters = pbarBeamlinesBPMConstants.getHorizontalDetectorLocationsInMeters();
            // With the default 4 passes this holds 5 entries, indices 0 to 4. All start null, and
            // the data collection below starts empty.
            horizontalPositionsXYSeriesArray = new XYSeries[requestedBeamPasses+1];

            horizontalBPMPositionXYDataCollection = new XYSeriesCollection();
            // Lines only, no point shapes.
            XYLineAndShapeRenderer horizontalRenderer = new XYLineAndShapeRenderer(true, false);

            horizontalPositionsXYPlot = new XYPlot(horizontalBPMPositionXYDataCollection, xAxis, yAxis, horizontalRenderer);
            // Series 0 is painted blue to match the "Beam Positions" legend entry. Setting the
            // paint before any data exists still applies once series 0 is added.
            horizontalPositionsXYPlot.getRenderer().setSeriesPaint(0, Color.blue);

            horizontalOverlaidXYPlot.add(horizontalPositionsXYPlot);
            activeHorizontalXYPlot = horizontalOverlaidXYPlot;

            // Fixed ranges per beamline. They cut off any detector location outside them, and they
            // stop the axis rescaling as data arrives.
            ValueAxis axis1 = horizontalOverlaidXYPlot.getDomainAxis();
            if (BEAMLINE == 0) axis1.setRange(10.0, 280.0);
            if (BEAMLINE == 1) axis1.setRange(35.0, 600.0);
            if (BEAMLINE == 2) axis1.setRange(35.0, 910.0);
            if (BEAMLINE == 3) axis1.setRange(8.0, 39.0);

            horizontalBPMPositionMeters = new JFreeChart(plotTitle1, JFreeChart.DEFAULT_TITLE_FONT, horizontalOverlaidXYPlot, true);
            horizontalBPMPositionMeters.setBackgroundPaint(background);
            // The draw area is 800 by 300 as preferred, minimum and maximum size, so the chart is
            // scaled to fit the panel rather than relaid out. Buffering, property editing, save,
            // print, zoom and tooltips are all on.
            horizontalPositionsChartPanel = new ChartPanel(horizontalBPMPositionMeters, 800, 300, 800, 300, 800, 300, true, true, true, true, true, true);

            String[] legendNames1 = {"Beam Positions", "Current Beam Position"};
            // The constructor's legend flag made a default legend from the series. It is removed
            // here, along with any other subtitles, so only the legend built below is shown.
            horizontalBPMPositionMeters.removeLegend();
            horizontalBPMPositionMeters.clearSubtitles();

            // Fixed legend items replace the ones JFreeChart would derive from the series. The
            // legend therefore always shows exactly these two entries, blue and cyan, whatever
            // series are present.
            LegendItemCollection collection = new LegendItemCollection();
            LegendItem beamPositionsItem = new LegendItem(legendNames1[0], legendNames1[0], legendNames1[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.blue, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
            collection.add(beamPositionsItem);
            LegendItem currentPositionItem = new LegendItem(legendNames1[1], legendNames1[1], legendNames1[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.cyan, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
            collection.add(currentPositionItem);

            horizontalOverlaidXYPlot.setFixedLegendItems(collection);

            // Built from the combined plot, so it reads the fixed items set just above.
            LegendTitle lt = new LegendTitle(horizontalOverlaidXYPlot);
            lt.setPosition(RectangleEdge.BOTTOM);
            lt.setFrame(new LineBorder());

            horizontalBPMPositionMeters.addLegend(lt);
        }
        if ((plane == 16) || (plane == 18))
        {
            plotTitle2 = new String(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Vertical Beam Positions" + titleExtension);
            // Uses its own axis instance, separate from the horizontal chart's, so zooming one
            // chart does not move the other.
            verticalOverlaidXYPlot= new CombinedDomainXYPlot(new NumberAxis(xAxisLabel));

            //XYSeries
            verticalBPMLocationsInMeters = pbarBeamlinesBPMConstants.getVerticalDetectorLocationsInMeters();
            verticalPositionsXYSeriesArray = new XYSeries[requestedBeamPasses+1];

            verticalBPMPositionXYDataCollection = new XYSeriesCollection();
            // Draws lines only, like the horizontal meters renderer, but through a different
            // renderer class.
            StandardXYItemRenderer verticalRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES);

            verticalPositionsXYPlot = new XYPlot(verticalBPMPositionXYDataCollection, xAxis, yAxis, verticalRenderer);
            verticalPositionsXYPlot.getRenderer().setSeriesPaint(0, Color.blue);

            verticalOverlaidXYPlot.add(verticalPositionsXYPlot);
            // The combined plot has no parent, so its root plot is itself. The cast holds because
            // CombinedDomainXYPlot is an XYPlot.
            activeVerticalXYPlot = (XYPlot)verticalOverlaidXYPlot.getRootPlot();

            ValueAxis axis2 = verticalOverlaidXYPlot.getDomainAxis();
            // Vertical ranges differ from the horizontal ones for the same beamline, so the two
            // charts need not share scale.
            if (BEAMLINE == 0) axis2.setRange(5.0, 280.0);
            if (BEAMLINE == 1) axis2.setRange(20.0, 600.0);
            if (BEAMLINE == 2) axis2.setRange(20.0, 915.0);
            if (BEAMLINE == 3) axis2.setRange(17.5, 23.0);

            verticalBPMPositionMeters = new JFreeChart(plotTitle2, JFreeChart.DEFAULT_TITLE_FONT, verticalOverlaidXYPlot, true);
            verticalBPMPositionMeters.setBackgroundPaint(background);
            verticalPositionsChartPanel = new ChartPanel(verticalBPMPositionMeters, 800, 300, 800, 300, 800, 300, true, true, true, true, true, true);

            String[] legendNames2 = {"Beam Positions", "Current Beam Position"};
            verticalBPMPositionMeters.removeLegend();
            verticalBPMPositionMeters.clearSubtitles();

            LegendItemCollection collection = new LegendItemCollection();
            LegendItem beamPositionsItem = new LegendItem(legendNames2[0], legendNames2[0], legendNames2[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.blue, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
            collection.add(beamPositionsItem);
            LegendItem currentPositionItem = new LegendItem(legendNames2[1], legendNames2[1], legendNames2[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.cyan, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
            collection.add(currentPositionItem);

            verticalOverlaidXYPlot.setFixedLegendItems(collection);

            LegendTitle lt = new LegendTitle(verticalOverlaidXYPlot);
            lt.setPosition(RectangleEdge.BOTTOM);
            lt.setFrame(new LineBorder());

            verticalBPMPositionMeters.addLegend(lt);
        }
    }
    if (displayXAxisParameter == 8)
    {
        if ((plane == 16) || (plane == 17))
        {
            plotTitle1 = new String(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Horizontal Beam Positions" + titleExtension);

            // In the phase-advance branch the combined plot gets a new axis, and the drawn domain
            // axis is this one. xAxis, passed to the subplot, is not the axis drawn.
            horizontalOverlaidXYPlot= new CombinedDomainXYPlot(new NumberAxis(xAxisLabel));

            // XYSeries
            horizontalBPMLocationsInPhaseAdvance = pbarBeamlinesBPMConstants.getHorizontalDetectorLocationsPhaseAdvance();
            // Same sizing as the meters branch: requestedBeamPasses plus one.
            horizontalPositionsXYSeriesArray = new XYSeries[requestedBeamPasses+1];

            horizontalBPMPositionXYDataCollection = new XYSeriesCollection();
            StandardXYItemRenderer horizontalPhaseRenderer =  new StandardXYItemRenderer(StandardXYItemRenderer.LINES);

            horizontalPositionsXYPlot = new XYPlot(horizontalBPMPositionXYDataCollection, xAxis, yAxis, horizontalPhaseRenderer);
            horizontalPositionsXYPlot.getRenderer().setSeriesPaint(0, Color.blue);

            horizontalOverlaidXYPlot.add(horizontalPositionsXYPlot);
            activeHorizontalXYPlot = horizontalOverlaidXYPlot;

            ValueAxis axis1 = horizontalOverlaidXYPlot.getDomainAxis();
            // Phase-advance ranges per beamline. Beamlines 0 to 3 are the only ones handled.
            if (BEAMLINE == 0) axis1.setRange(0.2, 4.0);
            if (BEAMLINE == 1) axis1.setRange(0.15, 3.35);
            if (BEAMLINE == 2) axis1.setRange(0.15, 5.4);
            if (BEAMLINE == 3) axis1.setRange(0.15, 0.7);

            horizontalBPMPositionPhaseAdvance = new JFreeChart(plotTitle1, JFreeChart.DEFAULT_TITLE_FONT, horizontalOverlaidXYPlot, true);
            horizontalBPMPositionPhaseAdvance.setBackgroundPaint(background);

            horizontalPositionsChartPanel = new ChartPanel(horizontalBPMPositionPhaseAdvance, 800, 300, 800, 300, 800, 300, true, true, true, true, true, true);

            String[] legendNames1 = {"Beam Positions", "Current Beam Position"};
            horizontalBPMPositionPhaseAdvance.removeLegend();
            horizontalBPMPositionPhaseAdvance.clearSubtitles();

            LegendItemCollection collection = new LegendItemCollection();
            LegendItem beamPositionsItem = new LegendItem(legendNames1[0], legendNames1[0], legendNames1[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.blue, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
            collection.add(beamPositionsItem);
            LegendItem currentPositionItem = new LegendItem(legendNames1[1], legendNames1[1], legendNames1[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.cyan, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
            collection.add(currentPositionItem);

            horizontalOverlaidXYPlot.setFixedLegendItems(collection);

            LegendTitle lt = new LegendTitle(horizontalOverlaidXYPlot);
            lt.setPosition(RectangleEdge.BOTTOM);
            lt.setFrame(new LineBorder());

            horizontalBPMPositionPhaseAdvance.addLegend(lt);
        }
        if ((plane == 16) || (plane == 18))
        {
            plotTitle1 = new String(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Vertical Beam Positions" + titleExtension);

            verticalOverlaidXYPlot= new CombinedDomainXYPlot(new NumberAxis(xAxisLabel));

            // The Data
            verticalBPMLocationsInPhaseAdvance = pbarBeamlinesBPMConstants.getVerticalDetectorLocationsPhaseAdvance();
            verticalPositionsXYSeriesArray = new XYSeries[requestedBeamPasses+1];

            verticalBPMPositionXYDataCollection = new XYSeriesCollection();
            StandardXYItemRenderer verticalPhaseRenderer =  new StandardXYItemRenderer(StandardXYItemRenderer.LINES);

            verticalPositionsXYPlot = new XYPlot(verticalBPMPositionXYDataCollection, xAxis, yAxis, verticalPhaseRenderer);
            verticalPositionsXYPlot.getRenderer().setSeriesPaint(0, Color.blue);

            verticalOverlaidXYPlot.add(verticalPositionsXYPlot);
            // Here the combined plot is stored directly. The meters branch reaches the same object
            // through getRootPlot().
            activeVerticalXYPlot = verticalOverlaidXYPlot;

            ValueAxis axis2 = verticalOverlaidXYPlot.getDomainAxis();
            if (BEAMLINE == 0) axis2.setRange(0.2, 4.4);
            if (BEAMLINE == 1) axis2.setRange(0.2, 3.5);
            if (BEAMLINE == 2) axis2.setRange(0.15, 5.25);
            if (BEAMLINE == 3) axis2.setRange(0.365, 0.405);

            verticalBPMPositionPhaseAdvance = new JFreeChart(plotTitle1, JFreeChart.DEFAULT_TITLE_FONT, verticalOverlaidXYPlot, true);
            verticalBPMPositionPhaseAdvance.setBackgroundPaint(background);

            verticalPositionsChartPanel = new ChartPanel(verticalBPMPositionPhaseAdvance, 800, 300, 800, 300, 800, 300, true, true, true, true, true, true);

            String[] legendNames2 = {"Beam Positions", "Current Beam Position"};
            verticalBPMPositionPhaseAdvance.removeLegend();
            verticalBPMPositionPhaseAdvance.clearSubtitles();

			// Same two fixed legend entries as the other charts, so every chart reads blue for all
			// positions and cyan for the current one.
			LegendItemCollection collection = new LegendItemCollection();
			LegendItem beamPositionsItem = new LegendItem(legendNames2[0], legendNames2[0], legendNames2[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.blue, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
			collection.add(beamPositionsItem);
			LegendItem currentPositionItem = new LegendItem(legendNames2[1], legendNames2[1], legendNames2[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.cyan, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
			collection.add(currentPositionItem);

			verticalOverlaidXYPlot.setFixedLegendItems(collection);

			LegendTitle lt = new LegendTitle(verticalOverlaidXYPlot);
			lt.setPosition(RectangleEdge.BOTTOM);
			lt.setFrame(new LineBorder());

			verticalBPMPositionPhaseAdvance.addLegend(lt);
        }
    }

	//-------------------------------------
	// Set the selected components visible
	//-------------------------------------
	//
    xyTypePlotFrame = new JSimpleControlsFrame();
	// Incremented before use, so the first window is stored under key 1. plotWindowReferences must
	// already exist when this runs.
	bpmPlotDataWindowCount++;
	// The frame is kept in the map so later code can find it by its number. Each call makes a new
	// frame and never reuses one.
	Integer newWindow = new Integer(bpmPlotDataWindowCount);
	plotWindowReferences.put(newWindow, xyTypePlotFrame);

    // Both planes: the horizontal chart sits above the vertical one in a two-row grid. Both panels
    // must have been built in this call or an earlier one.
    if (plane == 16)
    {
       	xyTypePlotFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline Beam Positions");

        GridLayout layout3 = new GridLayout(2,1);
        xyTypePlotFrame.getContentPane().setLayout(layout3);
        xyTypePlotFrame.setSize(850, 700);

        xyTypePlotFrame.getContentPane().add(horizontalPositionsChartPanel);
        xyTypePlotFrame.getContentPane().add(verticalPositionsChartPanel);
		}

    // One plane: the chart is on top, with a scrolling text listing of the same plane below it.
    if (plane == 17)
    {
		xyTypePlotFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Horizontal Beam Positions");

		GridLayout layout3 = new GridLayout(2,1);
        xyTypePlotFrame.getContentPane().setLayout(layout3);
        xyTypePlotFrame.setSize(850, 700);

        xyTypePlotFrame.getContentPane().add(horizontalPositionsChartPanel);

        horizontalTextPanel = new JPanel();
		// Built for the plane being shown.
		horizontalBpmDataText = prepareGraphTextDataDisplay(plane, 1, false);
        horizontalTextScrollPane = new JScrollPane(horizontalBpmDataText);

        horizontalTextPanel.setLayout(new GridLayout(1, 1));
        horizontalTextPanel.add(horizontalTextScrollPane);
        horizontalTextPanel.setBackground(Color.white);

        xyTypePlotFrame.getContentPane().add(horizontalTextPanel);
   		}

    if (plane == 18)
    {
		xyTypePlotFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Vertical Beam Positions");

		GridLayout layout3 = new GridLayout(2,1);
        xyTypePlotFrame.getContentPane().setLayout(layout3);
        xyTypePlotFrame.setSize(850, 700);

        xyTypePlotFrame.getContentPane().add(verticalPositionsChartPanel);

        verticalTextPanel = new JPanel();
		verticalBpmDataText = prepareGraphTextDataDisplay(plane, 1, false);
        verticalTextScrollPane = new JScrollPane(verticalBpmDataText);

        verticalTextPanel.setLayout(new GridLayout(1, 1));
        verticalTextPanel.add(verticalTextScrollPane);
        verticalTextPanel.setBackground(Color.white);

        xyTypePlotFrame.getContentPane().add(verticalTextPanel);
		}

	// A null reference centres the frame on the screen. Visibility is set last, so the frame
	// appears with its layout and panels already in place.
	xyTypePlotFrame.setLocationRelativeTo(null);
	xyTypePlotFrame.setVisible(true);

	}  // end of beamlinesBPMXYPlot()
	///////////////////////
}
