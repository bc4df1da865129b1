/*
 * Builds a Swing frame that plots event and timer times along a time axis. Beneath the plot it
 * adds a legend grid, a live cursor readout and zoom controls. Each call to plot first checks
 * whether the definition or data changed. If either did, it empties enclosingPanel, which jbInit
 * creates, and rebuilds every panel, graphics window and layer from the timing arrays in plotData.
 * gwCursorUpdate draws a vertical line and its time over images saved once the frame is shown; a
 * click sets the zoom center. The inner listeners read the controls and pass a width flag and
 * start/stop range to zoom.fireZoom, and the zooming flag tells the next plot whether to keep the
 * saved original range.
 */
package gov.velvetro.controls.applications.HINSTimerPlot;

import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWCursorEvent;
import gov.velvetro.controls.tools.graphicswindows.GWCursorListener;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GWLocationData;
import gov.velvetro.controls.tools.graphicswindows.GWPlotShape;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWVertAxisLayer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * This is the display for the HINS timing plots.
 */

public class FWTimerPlotProjection extends JControlsFrame implements GWCursorListener {
    private static final long serialVersionUID = 1L;

    private JPanel enclosingPanel;  // Place to put the GUI stuff

    /**
     * Main panel.
     */
    WhiteJPanel mainPanel;

    /**
     * Label panel. The labels are grouped into columns
     * by events and timers. The rows contain pictures of the symbols
     * used to plot the values and the names of theaccelerator event or timer.
     */
    WhiteJPanel labelPanel;

    /**
     * This panel contains the plot panel and the cursor label panel.
     */
    WhiteJPanel plotCursorPanel;

    /**
     * The plot panel.
     */
    private GWJPanel plotPanel = null;

    /**
     * The title panel.
     */
    private GWJPanel titlePanel;

    /**
     * The cursor panel.
     */
    private GWJPanel cursorLabelPanel;

    /**
     * The graphics window.
     */
    private GraphicsWindow gw;

    /**
     * The second graphics window.
     */
    private GraphicsWindow gwCursorLabel;
    private boolean  cursorLine = false;      // True means a vertical cursor line was previously
                                              // plotted on the plot
    private double lastCursorPos = 0.;        // The last position where a cursor line was plotted on the plot

    /**
     * Fixed pixel sizes passed to the GWJPanel constructors in plot; the title strip is placed
     * above the main panel.
     */
    private static int titlePanelWidth = 900;
    private static int titlePanelHeight = 40;

    /**
     * Preferred width of the main panel.
     */
    private static int mainPanelWidth = 900;

    /**
     * Preferred height of the main panel.
     */
    private static int mainPanelHeight = 580;

    /**
     * Preferred size of the legend grid; each cell inside it is gpLabelWidth by gpLabelHeight
     * pixels.
     */
    private static int labelPanelWidth = 900;
    private static int labelPanelHeight = 440;

    /**
     * Pixel size of the plot panel, which sits above the cursor readout strip in plotCursorPanel.
     */
    private static int plotPanelWidth = 900;
    private static int plotPanelHeight = 110;

    private static int cursorLabelPanelWidth = 900;
    private static int cursorLabelPanelHeight = 30;

    private static int plotCursorPanelWidth = 900;
    /**
     * Derived so the plot and the cursor readout stack exactly: 110 + 30 = 140 pixels.
     */
    private static int plotCursorPanelHeight = plotPanelHeight + cursorLabelPanelHeight;

    /**
     * Number of label columns.
     */
    private static int  numLabelCol = 4;
    /**
     * Pixel size of one legend cell. Positions inside a cell, such as the symbol at x = 5 and the
     * text baseline at 15 - 2 = 13, are measured in these pixels.
     */
    private static int gpLabelHeight = 15;
    private static int gpLabelWidth = 245;

    /**
     * Device coordinates where gwCursorUpdate draws the cursor value in gwCursorLabel; plot
     * computes them just right of the "Cursor Position" caption.
     */
    private double xCursorPos;
    private double yCursorPos;
    Font fCursorLabel;


/**
 * Check box to show if time widths of timers should be plotted.
 */
JCheckBox plotWidthsCB;


/**
 * Starting time of plot.
 */
JFormattedTextField startTimeTextField;

/**
 * Stopping time of plot.
 */
JFormattedTextField stopTimeTextField;
/**
 * Parses and shows the time, center and scale-factor fields with at most three decimals, so
 * 12.34567 appears as 12.346.
 */
private static DecimalFormat inputTimeFormat = new DecimalFormat("#0.###");


/**
 * Contains information about zooming.
 */
private Zoom zoom;

WhiteJPanel textAndButtonPanel;  // Contains the text fields and the buttons
double zoomCenter;               // User requested zoom center
boolean zooming = false;         // True if the next plot was requested by a zoom button
/**
 * Multiplies the plot width on "+" and divides it on minus; ZoomScaleFactorListener keeps it above
 * zero. Example: 0.75 shrinks a 40 ms window to 30 ms.
 */
double zoomScaleFactor = 0.75;
JFormattedTextField zoomCenterInput;
JFormattedTextField zoomScaleFactorInput;
JButton zoomPlus;
JButton zoomMinus;
JButton zoomOrig;
/**
 * Range in force when the last non-zoom plot ran; the Original button returns to it. plot
 * overwrites these only while zooming is false.
 */
double  startTimeSave;
double stopTimeSave;



/**
 * Arguments of the last plot that actually drew. They let plot skip redundant redraws and give
 * ZoomPlusMinusListener its default range; both are null until the first draw.
 */
private TimerPlotDefinition lastTimerPlotDefinition = null;
private PlotData lastPlotData = null;


/**
 * Array of colors. The plot symbols are drawn in each of these colors
 * in succession. If the end of the table is reached, one starts
 * over at the beginning.
 */
private Color[] colorA = {Color.red, DARK_GREEN, Color.magenta, Color.blue, Color.orange};

/**
 * Plot Shapes.
 */
private Shape[] plotShapeA = {GWPlotShape.SQUARE, GWPlotShape.CIRCLE, GWPlotShape.DIAMOND, GWPlotShape.TRIANGLE_UP,
                              GWPlotShape.RECTANGLE_HORZ, GWPlotShape.RECTANGLE_VERT,
                              GWPlotShape.TRIANGLE_DOWN, GWPlotShape.TRIANGLE_RIGHT, GWPlotShape.TRIANGLE_LEFT};

/**
 * Y position of where to plot points. The value is measured
 * from the bottom.
 */
private static double[] yPlotPos = {.5, .25, .75, 1., .375, .625, .125, .875};

/**
 * For Java Dark Green
 */
private static final Color DARK_GREEN = new Color(0, 192, 0);

/**
 * ID associated with the plot window
 */
private static final String plotWID = "plot";

/**
 * Cursor format.
 */
private static DecimalFormat cursorFormat = new DecimalFormat("#0.###");
/**
 * Formats the first in-window time shown at the right edge of each legend cell.
 */
private static DecimalFormat pointFormat = new DecimalFormat("#0.###");

/**
 * Yes, y values for the plot could be negative, but for this
 * application, probably not < 0
 */
private double vertMin = 0.;

/**
 * Top of the vertical scale, set to 1 in plot so the yPlotPos levels (0.125 to 1) span the axis;
 * the cursor line runs from vertMin up to this value.
 */
private double vertMax;

/**
 * Constructor for FWTimerPlotProjection.
 * @param fwData Contains info about the class being used for the display.
 * @param timerPlotDefinition Contains information about what actually to plot.
 * @param plotData Contains info about which accelerator devices to plot.
 * @param zoom Contains information about zooming.
 */
public FWTimerPlotProjection(FWData fwData, TimerPlotDefinition timerPlotDefinition, PlotData plotData, Zoom zoom) {
    super();
    // fwData is registered as a window listener and marked open before anything is drawn.
    addWindowListener(fwData);
    fwData.setOpen(true);
    setTitle("HINS Timing Plot");

    // Assigned before plot runs, because the listeners built in plot forward every range change to
    // zoom.
    this.zoom = zoom;

    // The first call always draws, since lastTimerPlotDefinition is still null.
    plot(timerPlotDefinition, plotData);
}

/**
 * Rebuilds the whole display for the given definition and data. It needs enclosingPanel, which
 * jbInit creates. The constructor calls it once, and it can be called again with new arguments.
 */
public void plot(TimerPlotDefinition timerPlotDefinition, PlotData plotData) {

    double abRate;
    double acRate;
    double[] timerDelays;
    int[] timerEvents;
    double[] timerWidths;

// Don't do anything if the state of timerPlotDefinition and plotData has not changed since the last call.

    if(lastTimerPlotDefinition != null && lastPlotData != null
       && !lastTimerPlotDefinition.definitionChanged(timerPlotDefinition)
       && !lastPlotData.dataChanged(plotData) ) {
        // An unchanged request still clears a pending zoom flag, so the flag cannot carry over
        // into a later, unrelated redraw.
        zooming = false;
        return;
    }

    // Stored by reference; the next call compares against these objects through definitionChanged
    // and dataChanged.
    lastTimerPlotDefinition = timerPlotDefinition;
    lastPlotData = plotData;

// If we're **not** zooming, save center and the original start time and stop time.

    if(!zooming) {
        // Example: start 0 and stop 100 give a zoom center of 50, and 0 and 100 become the range
        // the Original button restores.
        zoomCenter = (timerPlotDefinition.getStopTime() + timerPlotDefinition.getStartTime() ) / 2.;
        startTimeSave = timerPlotDefinition.getStartTime();
        stopTimeSave = timerPlotDefinition.getStopTime();
    }
    // Cleared here so only the redraw directly after a plus, minus or Original press keeps the
    // earlier saved range.
    zooming = false;


    // The old plot panel is detached before being discarded, so it no longer holds this frame as a
    // cursor listener.
    if(plotPanel != null ) {
        plotPanel.removeGWCursorListener(this);
    }

// Remove any existing graphics before plotting the next slide.

    enclosingPanel.removeAll();

    Runtime runtime = Runtime.getRuntime();
    // Asks the JVM to collect the panels and images just removed before new ones are built.
    runtime.gc();


//****************************************************************************************

    WhiteJPanel plotJPanel = new WhiteJPanel();
    plotJPanel.setLayout(new BorderLayout() );
    enclosingPanel.add(plotJPanel, BorderLayout.CENTER);

    // Every panel is created again on each plot call, and the fields plotPanel, titlePanel and
    // cursorLabelPanel are pointed at the new ones.
    plotPanel = new GWJPanel(plotPanelWidth, plotPanelHeight);
    titlePanel = new GWJPanel(titlePanelWidth, titlePanelHeight);
    titlePanel.setToolTipText("<html>Timers plotted as a function of time at a single vertical position except where plot symbols overlap.<p>The time origin is defined by the point at which all the rep generator events line up.</html>");
    cursorLabelPanel = new GWJPanel(cursorLabelPanelWidth, cursorLabelPanelHeight);
    labelPanel = new WhiteJPanel();
    labelPanel.setPreferredSize(new Dimension(labelPanelWidth, labelPanelHeight) );
    // Legend grid. Each cell added later sets gridx and gridy on this shared constraints object
    // before setConstraints, which stores a copy of it.
    GridBagLayout gbllabel = new GridBagLayout();
    labelPanel.setLayout(gbllabel);
    GridBagConstraints gbclabel = new GridBagConstraints();
    double defaultcontrolweightx = 0.5;
    double defaultcontrolweighty = 0.5;
    gbclabel.weightx = defaultcontrolweightx;
    gbclabel.weighty = defaultcontrolweighty;
    gbclabel.gridx = 0;
    gbclabel.gridy = 0;
    gbclabel.gridwidth = 1;
    gbclabel.anchor =  GridBagConstraints.NORTHWEST;
    gbclabel.insets = new Insets(0, 0, 0, 3);  // top,left,bottom,right
    gbclabel.fill =  GridBagConstraints.BOTH;

//****************************************************************************************
    GraphicsWindow gwLabel = new GraphicsWindow("label", 0., 0., 1., 1., 0., 0., 1., 1.);
    // Unit plot scale; the title and date layers below are placed in pixels computed from the
    // window's Dx and Dy edges.
    titlePanel.addGraphicsWindow(gwLabel);
    gwLabel.setPlotScale(0., 0., 1., 1.);
    GWBufferedImage imageLabel = gwLabel.getOwner();
    Font fLabel = imageLabel.getDefaultFont();
    // The title font is the default font enlarged by 4 points.
    Font fLabelTitle = fLabel.deriveFont(fLabel.getSize2D() + 4.f);

// Title
    TextLayout title = new TextLayout("HINS Timing Plot", fLabelTitle, imageLabel.getFontRenderContext(fLabelTitle) );
    Rectangle2D titleBounds = title.getBounds();
    // The baseline sits one leading plus the title height below the window top, and x centres the
    // text bounds between DxLeft and DxRight.
    double yLabel = gwLabel.getDyTop() + title.getLeading() + titleBounds.getHeight();
    double xLabel = gwLabel.getDxLeft() + ( (gwLabel.getDxRight() - gwLabel.getDxLeft() ) - titleBounds.getWidth() ) / 2.;
    GWLayer titleLayer = new GWLayerStringDC(title, xLabel, yLabel );
    gwLabel.addGWLayer(titleLayer);

// Current date
    yLabel += title.getLeading() + title.getDescent();
    TextLayout date = new TextLayout(new Date().toString(), fLabel, imageLabel.getFontRenderContext(fLabel) );
    Rectangle2D dateBounds = date.getBounds();
    yLabel += dateBounds.getHeight();
    // Right-aligns the date with one average character width of margin: a 280-pixel string of 28
    // characters ends 10 pixels before DxRight.
    xLabel = gwLabel.getDxRight() - dateBounds.getWidth() - dateBounds.getWidth() / date.getCharacterCount();
    GWLayer dateLayer = new GWLayerStringDC(date, xLabel, yLabel);
    gwLabel.addGWLayer(dateLayer);


//****************************************************************************************
    gw = new GraphicsWindow(plotWID, 0.02, .35, .98, .95, 0., 0., 1., 1.);
    // plotWID identifies this window, so gwCursorUpdate can pick its entry out of cursor events.
    plotPanel.addGraphicsWindow(gw);

    vertMax = 1.;

    // The horizontal scale is the requested time window. The vertical scale runs from 0 to 1
    // because yPlotPos levels, not data values, set the symbol heights.
    gw.setPlotScale(timerPlotDefinition.getStartTime(), vertMin, timerPlotDefinition.getStopTime(), vertMax);

    GWAxisLayer horzAxisBottom = new GWHorzAxisLayer(gw);
    horzAxisBottom.setPaint(Color.red);
    horzAxisBottom.getAxisLabelLayer().setLabel("Time (mSec)");
    horzAxisBottom.getAxisLabelLayer().setPaint(Color.blue);
    horzAxisBottom.getAxisMinorTickLayer().setNTicks(4);
    horzAxisBottom.getAxisTickLabelLayer().setNcharTickLabel(6);
    horzAxisBottom.getAxisTickLayer().setTickInsideLength(.2);
    horzAxisBottom.getAxisMinorTickLayer().setTickInsideLength(.1);
    gw.addGWLayer(horzAxisBottom);

    GWAxisLayer vertAxisLeft = new GWVertAxisLayer(gw);
    vertAxisLeft.setPaint(Color.red);
    vertAxisLeft.getAxisLabelLayer().setPaint(Color.blue);
    // The vertical axis has no ticks or labels; heights only separate symbols that would otherwise
    // overlap.
    vertAxisLeft.getAxisTickLayer().setNTicks(0);
    vertAxisLeft.getAxisMinorTickLayer().setNTicks(0);
    vertAxisLeft.getAxisTickLabelLayer().setWriteTickLabels(false);
    gw.addGWLayer(vertAxisLeft);




//****************************************************************************************
    GWBufferedImage imagew = gw.getOwner();
    Font fontw = imageLabel.getDefaultFont();
    Font timerLabelFont = fontw;
    int colorIndex = 0;
    int shapeIndex = 0;
    int row = 0;
    int col = 0;
    // Pixel x of the legend symbol inside each cell; the text starts two average character widths
    // to its right.
    double drawXSymbol = 5;
    double drawY;
    double drawX;
    double plotX;
    double plotY;
    double startTime = timerPlotDefinition.getStartTime();
    double stopTime = timerPlotDefinition.getStopTime();

    // Rates, delays, event numbers and widths are read once here and shared by the legend loops,
    // PlotPositionIndex and the plotting loops.
    abRate = plotData.getABRate();
    acRate = plotData.getACRate();
    timerDelays = plotData.getTimerDelays();
    timerEvents = plotData.getTimerEvents();
    timerWidths = plotData.getTimerWidths();
    // With widths off, every entry of the widths array is set to zero before it is passed on, so
    // all later timer computations see zero widths.
    if(!timerPlotDefinition.isPlotWidths() ) {
        for(int ii = 0; ii < timerWidths.length; ii++) {
            timerWidths[ii] = 0.;
        }
    }


// For each new set of graphics to be drawn, modify labelPanel by adding
// appropriate labels.

    for(int ii = 0; ii < numLabelCol; ii++) {
        // Row 0 of the legend gets one cell per column holding blank text painted colorA[0]. This
        // loop does not advance colorIndex, shapeIndex or col.
        GWJPanel gwLabelPanel = new GWJPanel(gpLabelWidth, gpLabelHeight);
        GraphicsWindow gwLabelWindow = new GraphicsWindow("label", 0., 0., 1., 1., 0., 0., 1., 1.);
        gwLabelPanel.addGraphicsWindow(gwLabelWindow);
        TextLayout timerLabelTL = new TextLayout("      ", timerLabelFont, imagew.getFontRenderContext(timerLabelFont) );
        Rectangle2D timerLabelBounds = timerLabelTL.getBounds();
        // Average character width of the label, used as the unit for the text offset from the
        // symbol.
        double avgCharWidth = timerLabelBounds.getWidth() / timerLabelTL.getCharacterCount();
        drawY = gpLabelHeight - 2.;
        drawX = drawXSymbol + 2. * avgCharWidth;
        GWLayer timerLabel = new GWLayerStringDC(timerLabelTL, drawX, drawY);
        timerLabel.setPaint(colorA[colorIndex]);
        gwLabelWindow.addGWLayer(timerLabel);

        gbclabel.gridx = ii;
        gbclabel.gridy = row;
        gbllabel.setConstraints(gwLabelPanel, gbclabel);
        labelPanel.add(gwLabelPanel);
    }
    // Event and timer entries fill the grid starting from row 1.
    row = 1;

// Events

    for(int ii = 0; ii < TimerPlotDefinition.eventsString.length; ii++) {
        // Events come first, then timers. Both loops advance shapeIndex, colorIndex, col and row
        // the same way, so the plotting loops below replay the same symbol sequence.
        if(timerPlotDefinition.isPlotEvent(ii) ) {
            GWJPanel gwLabelPanel = new GWJPanel(gpLabelWidth, gpLabelHeight);
            gwLabelPanel.setMinimumSize(new Dimension (gpLabelWidth/2, gpLabelHeight/2) );
            GraphicsWindow gwLabelWindow = new GraphicsWindow("label", 0., 0., 1., 1., 0., 0., 1., 1.);
            gwLabelPanel.addGraphicsWindow(gwLabelWindow);
            TextLayout timerLabelTL = new TextLayout(TimerPlotDefinition.eventLabels[ii],
                                                     timerLabelFont, imagew.getFontRenderContext(timerLabelFont) );
            Rectangle2D timerLabelBounds = timerLabelTL.getBounds();
            double avgCharWidth = timerLabelBounds.getWidth() / timerLabelTL.getCharacterCount();

            drawY = gpLabelHeight - 2.;
            drawX = drawXSymbol + 2. * avgCharWidth;
            GWLayer timerLabel = new GWLayerStringDC(timerLabelTL, drawX, drawY);
            timerLabel.setPaint(colorA[colorIndex]);
            gwLabelWindow.addGWLayer(timerLabel);

            // The plotting loop below calls this again with the same arguments; here only the
            // first in-window time is needed for the legend.
            double[] yPoints = PlotTimes.eventTimes(startTime, stopTime, TimerPlotDefinition.events[ii],
                                                    acRate, abRate, timerDelays, timerEvents);
            // A null result means no time falls in the window, and the cell then shows no number.
            Double firstPoint = PlotTimes.firstTime(yPoints, startTime, stopTime);
            if(firstPoint != null) {
                String firstPointString = pointFormat.format(firstPoint.doubleValue() );
                TextLayout firstPointTL = new TextLayout(firstPointString, timerLabelFont,
                                                         imagew.getFontRenderContext(timerLabelFont) );
                Rectangle2D firstPointBounds = firstPointTL.getBounds();
                // Right-aligns the number with a 2-pixel margin: a 40-pixel string in a 245-pixel
                // cell starts at x = 203.
                drawX = gpLabelWidth - firstPointBounds.getWidth() - 2.;
                GWLayer firstPointLabel = new GWLayerStringDC(firstPointTL, drawX, drawY);
                firstPointLabel.setPaint(colorA[colorIndex]);
                gwLabelWindow.addGWLayer(firstPointLabel);
            }

            drawX = drawXSymbol;
            // Centres the symbol vertically on the text: the baseline at 13 minus half the text
            // height.
            drawY -= timerLabelBounds.getHeight() / 2.;
            // GWLayerShapeDC takes plot coordinates, so the pixel position is converted back
            // through the label window's scale.
            plotX = gwLabelWindow.getPlotX(drawX);
            plotY = gwLabelWindow.getPlotY(drawY);

            Shape plotShape = plotShapeA[shapeIndex];
            timerLabel = new GWLayerShapeDC(plotShape, plotX, plotY);
            timerLabel.setPaint(colorA[colorIndex]);
            timerLabel.setFill(new Boolean(true) );
            gwLabelWindow.addGWLayer(timerLabel);

            gbclabel.gridx = col;
            gbclabel.gridy = row;
            gbllabel.setConstraints(gwLabelPanel, gbclabel);
            labelPanel.add(gwLabelPanel);
            // Shapes cycle fastest, and the color changes each time all nine shapes have been
            // used. For example, entry 9 is a square in dark green, and a shape/color pair repeats
            // only after 45 entries.
            shapeIndex++;
            if(shapeIndex >= plotShapeA.length) {
                shapeIndex = 0;
                colorIndex++;
                if(colorIndex >= colorA.length) {
                    colorIndex = 0;
                }
            }
            // Four entries per row: the sixth entry (index 5) lands in column 1 of row 2.
            col++;
            if(col >= numLabelCol) {
                col = 0;
                row++;
            }
        }
    }

// Timers

    for(int ii = 0; ii < TimerDefinition.delayDevices.length; ii++) {
        if(timerPlotDefinition.isPlotTimers(ii) ) {
            GWJPanel gwLabelPanel = new GWJPanel(gpLabelWidth, gpLabelHeight);
            gwLabelPanel.setMinimumSize(new Dimension (gpLabelWidth/2, gpLabelHeight/2) );
            GraphicsWindow gwLabelWindow = new GraphicsWindow("label", 0., 0., 1., 1., 0., 0., 1., 1.);
            gwLabelPanel.addGraphicsWindow(gwLabelWindow);
            // The timer label text comes from the timer definition's description rather than from
            // a fixed table like the event labels.
            TextLayout timerLabelTL = new TextLayout(timerPlotDefinition.getTimerDefinition().getDelayDescription(ii),
                                                     timerLabelFont, imagew.getFontRenderContext(timerLabelFont) );
            Rectangle2D timerLabelBounds = timerLabelTL.getBounds();
            double avgCharWidth = timerLabelBounds.getWidth() / timerLabelTL.getCharacterCount();

            drawY = gpLabelHeight - 2.;
            drawX = drawXSymbol + 2. * avgCharWidth;
            GWLayer timerLabel = new GWLayerStringDC(timerLabelTL, drawX, drawY);
            timerLabel.setPaint(colorA[colorIndex]);
            gwLabelWindow.addGWLayer(timerLabel);

            double[] yPoints = PlotTimes.timerTimes(startTime, stopTime, ii,
                                                    acRate, abRate, timerDelays, timerEvents, timerWidths);
            // The lower bound is widened by the timer's width, so a pulse that starts before
            // startTime still yields a first time. With widths off the width is zero and the bound
            // is startTime.
            Double firstPoint = PlotTimes.firstTime(yPoints, startTime - timerWidths[ii], stopTime);
            if(firstPoint != null) {
                String firstPointString = pointFormat.format(firstPoint.doubleValue() );
                TextLayout firstPointTL = new TextLayout(firstPointString, timerLabelFont,
                                                         imagew.getFontRenderContext(timerLabelFont) );
                Rectangle2D firstPointBounds = firstPointTL.getBounds();
                drawX = gpLabelWidth - firstPointBounds.getWidth() - 2.;
                GWLayer firstPointLabel = new GWLayerStringDC(firstPointTL, drawX, drawY);
                firstPointLabel.setPaint(colorA[colorIndex]);
                gwLabelWindow.addGWLayer(firstPointLabel);
            }

            drawX = drawXSymbol;
            drawY -= timerLabelBounds.getHeight() / 2.;
            plotX = gwLabelWindow.getPlotX(drawX);
            plotY = gwLabelWindow.getPlotY(drawY);

            Shape plotShape = plotShapeA[shapeIndex];
            timerLabel = new GWLayerShapeDC(plotShape, plotX, plotY);
            timerLabel.setPaint(colorA[colorIndex]);
            timerLabel.setFill(new Boolean(true) );
            gwLabelWindow.addGWLayer(timerLabel);

            gbclabel.gridx = col;
            gbclabel.gridy = row;
            gbllabel.setConstraints(gwLabelPanel, gbclabel);
            labelPanel.add(gwLabelPanel);
            shapeIndex++;
            if(shapeIndex >= plotShapeA.length) {
                shapeIndex = 0;
                colorIndex++;
                if(colorIndex >= colorA.length) {
                    colorIndex = 0;
                }
            }
            col++;
            if(col >= numLabelCol) {
                col = 0;
                row++;
            }
        }
    }

// For each new set of points to be drawn, modify plotPanel by adding
// appropriate graphic items
    GWLayers shapeLayer = new GWLayers();
    // Points, width lines and arrows are collected in separate groups and added to gw at the end
    // in that order. Points are clipped to the graphics window and width lines to the data area.
    shapeLayer.setFill(new Boolean(true) );
    shapeLayer.setCliptoGraphicsWindow();
    GWLayers linesLayer = new GWLayers();
    linesLayer.setCliptoDataArea();
    GWLayers arrowsLayer = new GWLayers();

    colorIndex = 0;
    shapeIndex = 0;
    int plotIndex = 0;
    // A time tolerance of 0.5% of the window: 0 to 100 ms gives 0.5 ms. It is passed to
    // PlotPositionIndex and also offsets the symbols of timers that start before the window.
    double delta = (stopTime - startTime) * 5.e-3;

    // Assigns each plotted point one of the yPlotPos.length height levels from the same inputs and
    // tolerance; a negative index means the point is skipped.
    PlotPositionIndex plotPositionIndex = new PlotPositionIndex(yPlotPos.length, startTime, stopTime,
                                                                acRate, abRate,
                                                                timerDelays, timerEvents, timerWidths,
                                                                delta,
                                                                timerPlotDefinition);

// Plot Events

    for(int ii = 0; ii < TimerPlotDefinition.eventsString.length; ii++) {
        if(timerPlotDefinition.isPlotEvent(ii) ) {
            double[] yPoints = PlotTimes.eventTimes(startTime, stopTime, TimerPlotDefinition.events[ii],
                                                    acRate, abRate, timerDelays, timerEvents);
            Shape plotShape = plotShapeA[shapeIndex];
            GWLayers pointsLayer = new GWLayers();
            pointsLayer.setPaint(colorA[colorIndex]);
            for(int jj = 0; jj < yPoints.length; jj++) {
                // The index is per event and per point. The modulo keeps it a valid yPlotPos
                // subscript, e.g. 10 maps to level 2 (y = 0.75).
                plotIndex = plotPositionIndex.getEventIndex(ii, jj);
                if(plotIndex < 0) continue;
                plotIndex %= yPlotPos.length;
                // x is the event time and y the assigned level, both in plot coordinates.
                GWLayer pointLayer = new GWLayerShapeDC(plotShape, yPoints[jj], yPlotPos[plotIndex]);
                pointsLayer.addGWLayer(pointLayer);
            }
            shapeLayer.addGWLayer(pointsLayer);
            // Same cycling as the legend loop, so each event's symbol and color match its legend
            // entry.
            shapeIndex++;
            if(shapeIndex >= plotShapeA.length) {
                shapeIndex = 0;
                colorIndex++;
                if(colorIndex >= colorA.length) {
                    colorIndex = 0;
                }
            }
        }
    }

// Plot Timers

    for(int itimer = 0; itimer < TimerDefinition.delayDevices.length; itimer++) {
        if(timerPlotDefinition.isPlotTimers(itimer) ) {
            double[] yPoints = PlotTimes.timerTimes(startTime, stopTime, itimer,
                                                    acRate, abRate, timerDelays, timerEvents, timerWidths);
            double width = timerWidths[itimer];
            Shape plotShape = plotShapeA[shapeIndex];
            GWLayers pointsLayer = new GWLayers();
            pointsLayer.setPaint(colorA[colorIndex]);
            GWLayers lineLayer = new GWLayers();
            lineLayer.setPaint(colorA[colorIndex]);
            for(int ii = 0; ii < yPoints.length; ii++) {
                plotIndex = plotPositionIndex.getTimerIndex(itimer, ii);
                if(plotIndex < 0) continue;
                plotIndex %= yPlotPos.length;
                double xPos = yPoints[ii];
                // Timer times before the window are drawn just left of it, at startTime - 2*delta;
                // with a 0-100 ms window that is -1 ms. This symbol is clipped to the graphics
                // window rather than the data area.
                if(xPos < startTime) {
                    xPos = startTime - 2.*delta;
                }
                GWLayer pointLayer = new GWLayerShapeDC(plotShape, xPos, yPlotPos[plotIndex]);
                pointLayer.setCliptoGraphicsWindow();
                pointsLayer.addGWLayer(pointLayer);
                // The width line runs from the point to point + width, cut at both window edges,
                // with an arrow marking each cut. Example: window 0-100, time -3, width 10 gives a
                // line from 0 to 7 with a left arrow.
                if(timerPlotDefinition.isPlotWidths() ) {
                    boolean plotRightArrow = false;
                    boolean plotLeftArrow = false;
                    // xMax starts from the raw time, not from the shifted xPos.
                    double xMax = yPoints[ii] + width;
                    if(xMax > stopTime) {
                        xMax = stopTime;
                        plotRightArrow = true;
                    }
                    // xPos was already moved to startTime - 2*delta above, so this test catches
                    // the same points and pulls the line start back to startTime.
                    if(xPos < startTime) {
                        xPos = startTime;
                        plotLeftArrow = true;
                    }
                    GWLayer widthLayer = new GWLayerShapePC(new Line2D.Double(xPos, yPlotPos[plotIndex],
                                                          xMax, yPlotPos[plotIndex]) );
                    lineLayer.addGWLayer(widthLayer);
                    if(plotRightArrow) {
                        // Arrow code 2 is used at the stop edge and code 1 at the start edge.
                        PlotTimes.drawArrow(gw, arrowsLayer, xMax, yPlotPos[plotIndex], 2, colorA[colorIndex]);
                    }
                    if(plotLeftArrow) {
                        PlotTimes.drawArrow(gw, arrowsLayer, xPos, yPlotPos[plotIndex], 1, colorA[colorIndex]);
                    }

                }
            }
            shapeLayer.addGWLayer(pointsLayer);
            linesLayer.addGWLayer(lineLayer);
            shapeIndex++;
            if(shapeIndex >= plotShapeA.length) {
                shapeIndex = 0;
                colorIndex++;
                if(colorIndex >= colorA.length) {
                    colorIndex = 0;
                }
            }
        }
    }

    gw.addGWLayer(shapeLayer);
    gw.addGWLayer(linesLayer);
    gw.addGWLayer(arrowsLayer);



//****************************************************************************************

    gwCursorLabel = new GraphicsWindow("cursor", .02, .1, .98, .9, 0., 0., 1., 1.);
    // Cursor readout strip with a unit scale; its text is laid out in pixels, like the title.
    cursorLabelPanel.addGraphicsWindow(gwCursorLabel);
    gwCursorLabel.setPlotScale(0., 0., 1., 1.);
    GWBufferedImage imageCursorLabel = gwCursorLabel.getOwner();
    fCursorLabel = imageLabel.getDefaultFont();
    TextLayout cursorLabel = new TextLayout("Cursor Position", fCursorLabel, imageCursorLabel.getFontRenderContext(fCursorLabel) );
    Rectangle2D cursorLabelBounds = cursorLabel.getBounds();
    // The baseline sits half the caption height above the bottom edge.
    double yCursorLabel = gwCursorLabel.getDyBottom() - cursorLabelBounds.getHeight() / 2.;
    double xCursorLabel = gwCursorLabel.getDxLeft() + ( (gwCursorLabel.getDxRight() - gwCursorLabel.getDxLeft() ) - cursorLabelBounds.getWidth() ) / 2.;
    double avgCharWidth = cursorLabelBounds.getWidth() / cursorLabel.getCharacterCount();
    // The centred caption is shifted left by 4.5 average character widths, and the value starts
    // two widths after the caption. Example: a 150-pixel, 15-character caption gives a width of
    // 10, a shift of 45 and a value x of caption x + 170.
    xCursorLabel -= 9.* avgCharWidth / 2.;
    xCursorPos = xCursorLabel + cursorLabelBounds.getWidth() + 2.* avgCharWidth;
    yCursorPos = yCursorLabel;
    GWLayer cursorLabelLayer = new GWLayerStringDC(cursorLabel, xCursorLabel, yCursorLabel);
    gwCursorLabel.addGWLayer(cursorLabelLayer);




// Fix up the panels

    mainPanel = new WhiteJPanel();
    // Nesting: plotJPanel holds the title above mainPanel, and mainPanel holds plotCursorPanel
    // (plot over cursor strip) above the legend grid.
    mainPanel.setPreferredSize(new Dimension(mainPanelWidth, mainPanelHeight) );
    mainPanel.setLayout(new BorderLayout() );

    plotCursorPanel = new WhiteJPanel();
    plotCursorPanel.setPreferredSize(new Dimension(plotCursorPanelWidth, plotCursorPanelHeight) );
    plotCursorPanel.setLayout(new BorderLayout() );
    plotCursorPanel.add(plotPanel, BorderLayout.NORTH);
    plotCursorPanel.add(cursorLabelPanel, BorderLayout.SOUTH);

    mainPanel.add(plotCursorPanel, BorderLayout.NORTH);
    mainPanel.add(labelPanel, BorderLayout.CENTER);

    plotJPanel.add(titlePanel, BorderLayout.NORTH);
    plotJPanel.add(mainPanel, BorderLayout.CENTER);

    // Registered only after the new plot panel and gwCursorLabel exist, since gwCursorUpdate draws
    // into both.
    plotPanel.addGWCursorListener(this);

// Activate Zooming

    // Panel containing the textfields and the zoom buttons

    textAndButtonPanel = new WhiteJPanel();
    GridBagLayout gbltextandbutton = new GridBagLayout();
    textAndButtonPanel.setLayout(gbltextandbutton);
    GridBagConstraints gbctextandbutton = new GridBagConstraints();
    gbctextandbutton.weightx = 0.5;
    gbctextandbutton.weighty = 0.5;
    gbctextandbutton.gridx = 0;
    gbctextandbutton.gridy = 0;
    gbctextandbutton.gridwidth = 1;

    // One listener serves the width check box and both time fields, so any of them sends the
    // current three values to zoom.
    ZoomActivationListener zoomListener = new ZoomActivationListener();

// Plot widths?

    plotWidthsCB = new JCheckBox("Plot Widths", timerPlotDefinition.isPlotWidths() );
    plotWidthsCB.setBackground(Color.white);
    plotWidthsCB.addActionListener(zoomListener);
    plotWidthsCB.setToolTipText("Plot Timer Widths?");
    gbctextandbutton.gridx = 0;
    gbctextandbutton.gridy = 0;
    gbctextandbutton.gridwidth = 1;
    gbctextandbutton.gridheight = 1;
    gbltextandbutton.setConstraints(plotWidthsCB, gbctextandbutton);
    textAndButtonPanel.add(plotWidthsCB);

// Revalidate the text and button panel whenever a caret in one of the text fields moves
    TextCaretListener textCaretListener = new TextCaretListener();


// Input start time

    WhiteJPanel inputStartTimePanel = new WhiteJPanel(new BorderLayout() );
    JLabel startTimeLabel = new JLabel("Start Time (ms)");
    startTimeLabel.setToolTipText("<html>Start Time of plot.<p>t=0 is defined to be the time at which a rep generator events line up.</html>");
    inputStartTimePanel.add(startTimeLabel, BorderLayout.CENTER);
    // The fields show the range actually plotted, which after a zoom is the zoomed range.
    startTimeTextField = new JFormattedTextField(inputTimeFormat);
    startTimeTextField.setValue(new Double(startTime) );
    startTimeTextField.addActionListener(zoomListener);
    startTimeTextField.setForeground(DARK_GREEN);
    startTimeTextField.addCaretListener(textCaretListener);
    inputStartTimePanel.add(startTimeTextField, BorderLayout.LINE_END);
    gbctextandbutton.gridx = 1;
    gbctextandbutton.gridy = 0;
    gbctextandbutton.gridwidth = 1;
    gbctextandbutton.gridheight = 1;
    gbltextandbutton.setConstraints(inputStartTimePanel, gbctextandbutton);
    textAndButtonPanel.add(inputStartTimePanel);


// Input stop time

    WhiteJPanel inputStopTimePanel = new WhiteJPanel(new BorderLayout() );
    JLabel stopTimeLabel = new JLabel("Stop Time (ms)");
    stopTimeLabel.setToolTipText("<html>Stop Time of plot.<p>t=0 is defined to be the time at which a rep generator events line up.</html>");
    inputStopTimePanel.add(stopTimeLabel, BorderLayout.CENTER);
    stopTimeTextField = new JFormattedTextField(inputTimeFormat);
    stopTimeTextField.setValue(new Double(stopTime) );
    stopTimeTextField.addActionListener(zoomListener);
    stopTimeTextField.setForeground(DARK_GREEN);
    stopTimeTextField.addCaretListener(textCaretListener);
    inputStopTimePanel.add(stopTimeTextField, BorderLayout.LINE_END);
    gbctextandbutton.gridx = 2;
    gbctextandbutton.gridy = 0;
    gbctextandbutton.gridwidth = 1;
    gbctextandbutton.gridheight = 1;
    gbltextandbutton.setConstraints(inputStopTimePanel, gbctextandbutton);
    textAndButtonPanel.add(inputStopTimePanel);


// Zoom textfields and buttons

    WhiteJPanel overallZoomPanel = new WhiteJPanel();
    GridBagLayout gblzoomoverall = new GridBagLayout();
    overallZoomPanel.setLayout(gblzoomoverall);
    GridBagConstraints gbczoomoverall = new GridBagConstraints();
    gbczoomoverall.weightx = 0.5;
    gbczoomoverall.weighty = 0.5;
    gbczoomoverall.gridx = 0;
    gbczoomoverall.gridy = 0;
    gbczoomoverall.gridwidth = 1;

    gbctextandbutton.gridx = 3;
    gbctextandbutton.gridy = 0;
    gbctextandbutton.gridwidth = 1;
    gbctextandbutton.gridheight = 1;
    gbltextandbutton.setConstraints(overallZoomPanel, gbctextandbutton);
    textAndButtonPanel.add(overallZoomPanel);

    JLabel zoomLabel = new JLabel("Zoom");
    zoomLabel.setToolTipText("<html>Zoom plot width by scale factor about center</html>");
    gbczoomoverall.weightx = 0.5;
    gbczoomoverall.weighty = 0.5;
    gbczoomoverall.gridx = 0;
    gbczoomoverall.gridy = 0;
    gbczoomoverall.gridwidth = 1;
    gblzoomoverall.setConstraints(zoomLabel, gbczoomoverall);
    overallZoomPanel.add(zoomLabel);


// Panel containing the ZoomCenter, action and ScaleFactor panels

    WhiteJPanel zoomPanel = new WhiteJPanel();
    GridBagLayout gblzoom = new GridBagLayout();
    zoomPanel.setLayout(gblzoom);
    GridBagConstraints gbczoom = new GridBagConstraints();
    gbczoom.weightx = 0.5;
    gbczoom.weighty = 0.5;
    gbczoom.gridx = 0;
    gbczoom.gridy = 0;
    gbczoom.gridwidth = 1;
    gbczoom.insets = new Insets(0, 2, 0, 2);  // top,left,bottom,right

    gbczoomoverall.weightx = 0.5;
    gbczoomoverall.weighty = 0.5;
    gbczoomoverall.gridx = 0;
    gbczoomoverall.gridy = 1;
    gbczoomoverall.gridwidth = 1;
    gbczoomoverall.gridheight = 4;
    gbczoomoverall.insets = new Insets(0, 0, 2, 0);  // top,left,bottom,right
    gblzoomoverall.setConstraints(zoomPanel, gbczoomoverall);
    overallZoomPanel.add(zoomPanel);

// Panel containing the ZoomCenter field

    WhiteJPanel zoomCenterPanel = new WhiteJPanel(new GridLayout(0, 1) );
    JLabel zoomCenterLabel = new JLabel("Center");
    zoomCenterLabel.setToolTipText("<html>Center point for zoom<p>One can also set this by mouse click on the plot</html>");
    zoomCenterPanel.add(zoomCenterLabel);
    zoomCenterInput = new JFormattedTextField(inputTimeFormat);
    // Shows zoomCenter, which is kept through zooms and replaced by the window midpoint only on
    // non-zoom redraws.
    zoomCenterInput.setValue(new Double(zoomCenter) );
    zoomCenterInput.addActionListener(new ZoomCenterListener() );
    zoomCenterInput.setForeground(DARK_GREEN);
    zoomCenterInput.addCaretListener(textCaretListener);
    zoomCenterPanel.add(zoomCenterInput);
    gbczoom.gridx = 0;
    gbczoom.gridy = 0;
    gblzoom.setConstraints(zoomCenterPanel, gbczoom);
    zoomPanel.add(zoomCenterPanel);

// Panel containing the plus and minus buttons

    WhiteJPanel zoomActionPanel = new WhiteJPanel(new GridLayout(0, 1) );
    WhiteJPanel zoomActionButtonPanel = new WhiteJPanel(new GridLayout(0, 1) );
    JLabel tempLabel = new JLabel(" ");
    zoomActionPanel.add(tempLabel);
    ZoomPlusMinusListener zoomPlusMinusListener = new ZoomPlusMinusListener();
    zoomPlus = new JButton("+");
    zoomPlus.setBackground(Color.WHITE);
    zoomPlus.addActionListener(zoomPlusMinusListener);
    zoomPlus.setToolTipText("<html>Zoom plot width by scale factor about center</html>");
    Dimension dim = zoomPlus.getPreferredSize();
    // Each zoom button is shrunk to 40% of its preferred height (height / 2.5).
    dim = new Dimension( (int) dim.getWidth(), (int) (dim.getHeight()/2.5) );
    zoomPlus.setPreferredSize(dim);
    zoomActionButtonPanel.add(zoomPlus);
    zoomMinus = new JButton("\u2212");
    zoomMinus.setBackground(Color.WHITE);
    zoomMinus.addActionListener(zoomPlusMinusListener);
    zoomMinus.setToolTipText("<html>Zoom plot width by ( 1./(scale factor) ) about center</html>");
    dim = zoomMinus.getPreferredSize();
    dim = new Dimension( (int) dim.getWidth(), (int) (dim.getHeight()/2.5) );
    zoomMinus.setPreferredSize(dim);
    zoomActionButtonPanel.add(zoomMinus);
    zoomActionPanel.add(zoomActionButtonPanel);
    gbczoom.gridx = 1;
    gbczoom.gridy = 0;
    gblzoom.setConstraints(zoomActionPanel, gbczoom);
    zoomPanel.add(zoomActionPanel);

// Panel containing the ScaleFactor field

    WhiteJPanel zoomScaleFactorPanel = new WhiteJPanel(new GridLayout(0, 1) );
    JLabel zoomScaleFactorLabel = new JLabel("Scale Factor");
    zoomScaleFactorLabel.setToolTipText("<html>Scaling Factor for Zoom</html>");
    zoomScaleFactorPanel.add(zoomScaleFactorLabel);
    zoomScaleFactorInput = new JFormattedTextField(inputTimeFormat);
    zoomScaleFactorInput.setValue(new Double(zoomScaleFactor) );
    zoomScaleFactorInput.addActionListener(new ZoomScaleFactorListener() );
    zoomScaleFactorInput.setForeground(DARK_GREEN);
    zoomScaleFactorInput.addCaretListener(textCaretListener);
    zoomScaleFactorPanel.add(zoomScaleFactorInput);
    gbczoom.gridx = 2;
    gbczoom.gridy = 0;
    gblzoom.setConstraints(zoomScaleFactorPanel, gbczoom);
    zoomPanel.add(zoomScaleFactorPanel);

// Panel containing the Original button

    WhiteJPanel zoomOrigPanel = new WhiteJPanel(new GridLayout(0, 1) );
    JLabel zoomOrigLabel = new JLabel("");
    zoomOrigPanel.add(zoomOrigLabel);
    zoomOrig = new JButton("Original");
    zoomOrig.setBackground(Color.white);
    zoomOrig.setToolTipText("Return to Original start time and stop time");
    dim = zoomOrig.getPreferredSize();
    // The Original button is set to three quarters of its preferred height.
    dim = new Dimension( (int) dim.getWidth(), (int) (dim.getHeight()*3./4.) );
    zoomOrig.setPreferredSize(dim);
    zoomOrig.addActionListener(zoomPlusMinusListener);
    zoomOrigPanel.add(zoomOrig);
    gbczoom.gridx = 3;
    gbczoom.gridy = 0;
    gblzoom.setConstraints(zoomOrigPanel, gbczoom);
    zoomPanel.add(zoomOrigPanel);



    enclosingPanel.add(textAndButtonPanel, BorderLayout.SOUTH);
    setMinimumSize(new Dimension(400, 410) );
    setVisible(false);
    setVisible(true);
    // Saved after the frame is shown, so the stored areas hold the finished plot and caption with
    // no cursor drawing; gwCursorUpdate restores from them.
    gw.saveRGBDataArea();
    gwCursorLabel.saveRGBDataArea();
}

    /**
     * Create the enclosing panel.
     */
    protected void jbInit() throws Exception {

        // Closing disposes this frame.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Must exist before plot runs, since plot clears and fills it on every redraw.
        enclosingPanel = new JPanel();
        enclosingPanel.setBackground(Color.WHITE);
        enclosingPanel.setLayout(new BorderLayout() );
        getContentPane().setLayout(new BorderLayout() );

        getContentPane().add(enclosingPanel, BorderLayout.CENTER);

    }

    /**
     * Recommend a default window size.
     */
    public Dimension getDefaultSize() {
        return new Dimension(1010, 485);
    }

    /**
     * Only the entry whose ID equals plotWID is used. It draws a red line and the numeric value at
     * the cursor time, restores the saved images to erase the previous pair, and removes both when
     * the mouse leaves the plot.
     */
    public void gwCursorUpdate(GWCursorEvent evt) {
        ArrayList<GWLocationData> list = evt.getGraphicsWindowList();

        boolean inPlot = false;

        for(int ii = 0; ii < list.size(); ii++) {
            GWLocationData locData = list.get(ii);

            if(!locData.getGWID().equals(plotWID) ) {
                continue;
            }

            double x = locData.getPlotX();
            inPlot = true;

            // Repeated events at the same x leave the drawing as it is.
            if(cursorLine && (x == lastCursorPos) ) {  // Same as last request
                ;
            } else {   // Not the same request
                if(cursorLine) {  // Restore the image from the request before
                    // The previous line and value are erased by restoring the saved images before
                    // the new ones are added.
                    gw.restoreRGBDataArea(false);
                    gwCursorLabel.restoreRGBDataArea(false);
                }
                // The line spans the full vertical scale, vertMin to vertMax, at the cursor time
                // x.
                GWLayer line = new GWLayerShapePC(new Line2D.Double(x, vertMin, x, vertMax) );
                line.setPaint(Color.red);
                line.setCliptoDataArea();
                // The line is thickened to 2 pixels when the plot panel's x image scale is below
                // 0.6.
                if(plotPanel.getXImageScale() < .6) {
                    line.setStroke(new BasicStroke(2.f) );
                }
                gw.addGWLayer(line);

                // The value uses three decimals, e.g. 12.3456 is shown as 12.346.
                GWLayer cursorPosLayer = new GWLayerStringDC(cursorFormat.format(x), xCursorPos, yCursorPos);
                cursorPosLayer.setPaint(DARK_GREEN);
                gwCursorLabel.addGWLayer(cursorPosLayer);

                cursorLine = true;
                lastCursorPos = x;
            }

// If button clicked within the plot panel, adjust the zoom center value

             if(evt.isCursorClicked() ) {
                // A click sets the zoom center even when x equals the last position, and the field
                // is updated so the next + or minus press uses it.
                zoomCenter = x;
                zoomCenterInput.setValue(new Double(zoomCenter) );
            }

            // Only the first matching plot entry is processed.
            break;
        }

        // Leaving the plot removes the line and value and resets the tracking state, so
        // re-entering at the old x draws again.
        if(!inPlot) {
            if(cursorLine) {  // Restore the region occupied by the cursor line
                gw.restoreRGBDataArea(true);
                gwCursorLabel.restoreRGBDataArea(true);
                cursorLine = false;
                lastCursorPos = 0.;
            }
        }

    }

    /**
     * Activate listener.
     * zoom.fireZoom is called with plotWidths, startTime, and stopTime.
     */
class ZoomActivationListener implements ActionListener {
    /**
     * Writing the parsed values back redisplays them through inputTimeFormat. zooming is not set
     * here, unlike the plus/minus handler, so a plot that follows saves the entered range as the
     * new original.
     */
    public void actionPerformed(ActionEvent evt) {

// Start time

        double startTime = ( (Number) startTimeTextField.getValue() ).doubleValue();
        // The field value is a Number from DecimalFormat parsing, which can be a Long or a Double,
        // hence the cast and doubleValue.
        startTimeTextField.setValue(new Double(startTime) );

// Stop time

        double stopTime = ( (Number) stopTimeTextField.getValue() ).doubleValue();
        stopTimeTextField.setValue(new Double(stopTime) );

        boolean plotWidths = plotWidthsCB.isSelected();

        zoom.fireZoom(plotWidths, startTime, stopTime);
    }
}

/**
 * Accepts only a positive center. Zero or negative input reverts the field to the current
 * zoomCenter.
 */
class ZoomCenterListener implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
        double temp = ( (Number) zoomCenterInput.getValue() ).doubleValue();
        if(temp <= 0.) temp = zoomCenter;
        zoomCenter = temp;
        zoomCenterInput.setValue(new Double(zoomCenter) );
    }
}

/**
 * Accepts only a positive factor. Entering 0 or -2 restores the previous value, so the minus
 * handler never divides by zero.
 */
class ZoomScaleFactorListener implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
        double temp = ( (Number) zoomScaleFactorInput.getValue() ).doubleValue();
        if(temp <= 0.) temp = zoomScaleFactor;
        zoomScaleFactor = temp;
        zoomScaleFactorInput.setValue(new Double(zoomScaleFactor) );
    }
}

/**
 * Computes a new window around zoomCenter for +, minus or Original, then sets zooming so the
 * redraw keeps the saved original range.
 */
class ZoomPlusMinusListener implements ActionListener {

    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        boolean zoomMinusL;
        // Defaults are the last drawn range, used unchanged if the event comes from another
        // source.
        double startTime = lastTimerPlotDefinition.getStartTime();
        double stopTime = lastTimerPlotDefinition.getStopTime();
        if( (src == zoomPlus) || (src == zoomMinus) ) {
            // Plus and minus read the start and stop fields, so typed but unconfirmed values are
            // used too.
            zoomMinusL = (src == zoomMinus);
// Start time
            startTime = ( (Number) startTimeTextField.getValue() ).doubleValue();

// Stop time
            stopTime = ( (Number) stopTimeTextField.getValue() ).doubleValue();

            // The window width is taken as an absolute value, so a stop below start still gives a
            // positive width.
            double totalWidth = Math.abs(stopTime - startTime);
            // When the window starts at zero and the center lies in its left half, the width
            // becomes twice the distance from center to stop. Example: 0-100 with center 20 gives
            // a width of 160.
            if(startTime == 0. && zoomCenter < totalWidth / 2) {
                totalWidth = 2.* Math.abs(stopTime - zoomCenter);
            }
            // Continuing with factor 0.75: "+" gives width 120, start 20 - 60 = -40 clamped to 0,
            // stop 80; minus gives width 213.33, start 0, stop 126.67.
            if(zoomMinusL) {
                totalWidth /= zoomScaleFactor;
            } else {
                totalWidth *= zoomScaleFactor;
            }
            double delta = totalWidth/2.;
            startTime = zoomCenter - delta;
            // Start never goes below zero. Stop is not moved when start is clamped, so the window
            // can come out narrower than totalWidth.
            if(startTime <= 0.) startTime = 0.;

            stopTime = zoomCenter + delta;
        } else if(src == zoomOrig) {
            // Original restores the range saved by the last non-zoom plot and recentres between
            // its ends.
            startTime = startTimeSave;
            stopTime = stopTimeSave;
            zoomCenter = (stopTime + startTime) / 2.;
        }

        boolean plotWidths = plotWidthsCB.isSelected();

        // Set before fireZoom so a plot run during that call sees it.
        zooming = true;
        zoom.fireZoom(plotWidths, startTime, stopTime);
    }
}

class TextCaretListener implements CaretListener {
    public void caretUpdate(CaretEvent e) {
        // Re-lays out the control row as the caret moves in any of the four text fields, since
        // their preferred sizes can change.
        textAndButtonPanel.revalidate();
    }
}

}
