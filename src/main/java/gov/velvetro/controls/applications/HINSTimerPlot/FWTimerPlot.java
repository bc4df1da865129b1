/*
 * Shows a timing plot window in which each selected event sequence and each selected timer gets
 * its own row, with its times between a start and stop time drawn as colored markers, plus
 * optional width lines and clipping arrows. The constructor, and any later call, hands plot a
 * TimerPlotDefinition and PlotData. If both match the previous call, plot keeps the current
 * panels; otherwise it tears down and rebuilds the title, plot, cursor-readout and zoom-control
 * panels. Mouse movement over the plot arrives in gwCursorUpdate, which overlays a red cursor line
 * and a position readout and erases them by restoring saved images. The zoom controls never redraw
 * directly: they compute a time range, pass it to the Zoom object's fireZoom, and use the zooming
 * flag to tell the next plot whether to keep the saved original range.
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * The frame is also its own cursor listener; plot unregisters it from the old mainPanel before
 * rebuilding and registers it on the new one, so only the current panel reports to it.
 */
public class FWTimerPlot extends JControlsFrame
                          implements GWCursorListener {
    private static final long serialVersionUID = 1L;

    /**
     * Root container, assigned only in jbInit; plot empties and refills it on every rebuild, so
     * jbInit must have run before plot is first called.
     */
    private JPanel enclosingPanel;
    
    /**
     * Inputs of the last drawn plot, compared against the next call to skip identical redraws;
     * lastTimerPlotDefinition also gives ZoomPlusMinusListener its starting range.
     */
    private PlotData lastPlotData= null;
    private TimerPlotDefinition lastTimerPlotDefinition = null;
    
    /**
     * Row colors; a row's color index only advances after all nine shapes in plotShapeA have been
     * used, so rows 1 to 9 are red, rows 10 to 18 green, the fifth color starts at row 37, and row
     * 46 looks like row 1 again.
     */
    private Color[] colorA = {Color.red,
						      DARK_GREEN,
                              Color.magenta,
                              Color.blue,
                              Color.orange};
    /**
     * Row marker shapes, advanced one per row; together with the five colors this gives 45
     * distinct color and shape pairs.
     */
    private Shape[] plotShapeA = {GWPlotShape.SQUARE,
                                  GWPlotShape.CIRCLE,
                                  GWPlotShape.DIAMOND,
							      GWPlotShape.TRIANGLE_UP,
							      GWPlotShape.RECTANGLE_HORZ,
							      GWPlotShape.RECTANGLE_VERT,
							      GWPlotShape.TRIANGLE_DOWN,
							      GWPlotShape.TRIANGLE_RIGHT,
							      GWPlotShape.TRIANGLE_LEFT};
    /**
     * Shared green used as the second row color, for the editable text fields and for the cursor
     * value.
     */
    private final static Color DARK_GREEN = new Color(0x00C000);
	/**
	 * Must equal the id given to gw in plot, because gwCursorUpdate picks that window's cursor
	 * data by comparing ids with this string.
	 */
	private final static String plotWID = "plot";
	/**
	 * Cursor value format with at most three decimals, so 12.34567 shows as 12.346 and 5.0 as 5.
	 */
	private static DecimalFormat cursorFormat = new DecimalFormat("#0.###");
	
	/**
	 * Vertical extent of the plot scale; plot sets vertMax from the number of rows, and both
	 * values bound the cursor line drawn in gwCursorUpdate.
	 */
	private double vertMax;
	private double vertMin = 0.;
	
    private GWJPanel mainPanel = null;
    private GWJPanel titlePanel;
    private GWJPanel cursorLabelPanel;
	private GraphicsWindow gw;
    private GraphicsWindow gwCursorLabel;
	/**
	 * True while a cursor line and value are drawn over the saved images; lastCursorPos is the
	 * plot x they were drawn at, used to skip redraws when the mouse has not moved horizontally.
	 */
	private boolean cursorLine = false;
	private double lastCursorPos = 0.;
	
    /**
     * Pixel sizes passed to the GWJPanel constructors for the title, plot and cursor readout
     * panels; all three are 900 wide.
     */
    private static int titlePanelWidth = 900;
    private static int titlePanelHeight = 40;

    private static int mainPanelWidth = 900;
    private static int mainPanelHeight = 550;
    
    private static int cursorLabelPanelWidth = 900;
    private static int cursorLabelPanelHeight = 30;
    
    /**
     * Drawing position for the cursor value text, computed in plot just to the right of the Cursor
     * Position label.
     */
    private double xCursorPos;
    private double yCursorPos;
    
 
    Font fCursorLabel;
	
    JCheckBox plotWidthsCB;

    JFormattedTextField startTimeTextField;
    JFormattedTextField stopTimeTextField;

    private static DecimalFormat inputTimeFormat = new DecimalFormat("#0.###");
    private Zoom zoom;

    WhiteJPanel textAndButtonPanel;
    

    /**
     * zoomCenter is edited by its field and by plot clicks; zooming marks that the next plot call
     * comes from a zoom button; startTimeSave and stopTimeSave hold the range that Original
     * returns to.
     */
    double zoomCenter;
    boolean zooming = false;
    /**
     * With the default 0.75, the + button shrinks the shown width to 75 percent and the minus
     * button grows it by 1/0.75, about 133 percent.
     */
    double zoomScaleFactor = 0.75;
    JFormattedTextField zoomCenterInput;
    JFormattedTextField zoomScaleFactorInput;
    JButton zoomPlus;
    JButton zoomMinus;
    JButton zoomOrig;
    double startTimeSave;
    double stopTimeSave;
   
    /**
     * Registers fwData for window events and marks it open before drawing; zoom is stored first
     * because the controls built in plot hand their ranges to it.
     */
    public FWTimerPlot(FWData fwData, 
    		TimerPlotDefinition timerPlotDefinition,
    		PlotData plotData,
    		Zoom zoom) {
        addWindowListener(fwData);
        fwData.setOpen(true);
        setTitle("HINS Timing Plot");
        this.zoom = zoom;
    
        plot(timerPlotDefinition, plotData);
    }
    
    /**
     * Rows get y values 1, 2, 3 and so on: first each selected event, then each selected timer.
     * The two label loops and the two data loops visit rows in the same order with the same color
     * and shape stepping, so each label matches its markers.
     */
    public void plot(TimerPlotDefinition timerPlotDefinition,
    		PlotData plotData) {
    	// if plot has the same parameters as last plot, just return      	
    	if (lastTimerPlotDefinition != null && lastPlotData != null) {
			boolean tpDifferent = lastTimerPlotDefinition.definitionChanged(timerPlotDefinition);
		
			// When both the definition and the data are unchanged, the current panels stay as they
			// are, so the cursor overlay and the values typed into the zoom fields are not reset.
			if (!tpDifferent && !lastPlotData.dataChanged(plotData)) {
				zooming = false;
				return;
			}
    	}
	
		lastTimerPlotDefinition = timerPlotDefinition;
		lastPlotData = plotData;
	
    	// remember the original bounds unless this plot is a zoom
    	if (!zooming) {
    		// Only a non-zoom plot resets the zoom center to the midpoint of the range (for
    		// example, 0 to 100 gives 50) and saves the range for the Original button; a zoom plot
    		// keeps the earlier values.
    		zoomCenter = (timerPlotDefinition.getStopTime() + timerPlotDefinition.getStartTime())/2.;
    		startTimeSave = timerPlotDefinition.getStartTime();
    		stopTimeSave = timerPlotDefinition.getStopTime();
    	}
    	zooming = false; // normal approach; no zooming until a zoom is specified
    	
        if (mainPanel != null) {
        	// Detaches from the old main panel before it is replaced, so its cursor events stop
        	// reaching this frame.
        	mainPanel.removeGWCursorListener(this);
        }
        // Drops the previous title, plot, cursor and control panels; everything below is built
        // again from scratch.
        enclosingPanel.removeAll();
    
        // request garbage collection
        Runtime runtime = Runtime.getRuntime();
        // Runtime.gc is only a request to the JVM; it comes after removeAll so the discarded
        // panels and their images can be reclaimed.
        runtime.gc();

        // make main panel     
        WhiteJPanel plotJPanel = new WhiteJPanel();
        plotJPanel.setLayout(new BorderLayout());
        enclosingPanel.add(plotJPanel, BorderLayout.CENTER);
        
        // make mainPanel
        mainPanel = new GWJPanel(mainPanelWidth,mainPanelHeight);

		// make the title panel
        titlePanel= new GWJPanel(titlePanelWidth,titlePanelHeight);
        titlePanel.setToolTipText("<html>Timers plotted as a function of time with each element at a different vertical position." +
        "<p>The time origin is defined by the point at which all the rep generator events line up.</html>");
        
        
		cursorLabelPanel= new GWJPanel(cursorLabelPanelWidth,cursorLabelPanelHeight);
		
		// put label on titlePanel
        GraphicsWindow gwLabel = new GraphicsWindow("label",0,0,1,1,0,0,1,1);
        titlePanel.addGraphicsWindow(gwLabel);
         
        gwLabel.setPlotScale(0, 0, 1, 1);
        GWBufferedImage imageLabel = gwLabel.getOwner();
        Font fLabel = imageLabel.getDefaultFont();
        // The title font is the default font enlarged by 4 points.
        Font fLabelTitle = fLabel.deriveFont(fLabel.getSize2D()+4);
        TextLayout title = new TextLayout("HINS Timing Plot",
        		fLabelTitle,
        		imageLabel.getFontRenderContext(fLabelTitle));
        // get needed parameters for positioning
        Rectangle2D titleBounds = title.getBounds();      	
        // The title baseline is the top margin plus the leading plus the text height; x centers
        // the text between the margins, so margins 0 and 900 with a 200 wide title give x 350.
        double yLabel = gwLabel.getDyTop()+title.getLeading()+titleBounds.getHeight();
        double xLabel = gwLabel.getDxLeft()+(gwLabel.getDxRight()-gwLabel.getDxLeft()-
       		titleBounds.getWidth())/2.;
        GWLayer titleLayer = new GWLayerStringDC(title, xLabel, yLabel);
        gwLabel.addGWLayer(titleLayer);
        
        // Moves down past the title's descent and one more leading before placing the date line.
        yLabel += (title.getLeading()+title.getDescent());
        
        TextLayout date = new TextLayout((new Date()).toString(),
        		fLabel,
        		imageLabel.getFontRenderContext(fLabel));
        Rectangle2D dateBounds = date.getBounds();
        yLabel += dateBounds.getHeight();
        
        // Right-aligns the date with one average character width left before the right margin; a
        // 280 wide string of 28 characters ends 10 units short of the margin.
        xLabel = gwLabel.getDxRight()-dateBounds.getWidth()-dateBounds.getWidth()/date.getCharacterCount();
        GWLayer dateLayer = new GWLayerStringDC(date, xLabel, yLabel);
        gwLabel.addGWLayer(dateLayer);
       
        // add titlePanel to main panel
        plotJPanel.add(titlePanel, BorderLayout.NORTH);
        
        // make graphics window
        gw = new GraphicsWindow("plot",0.22,0.065,0.95,0.99,0,0,1,1);
        mainPanel.addGraphicsWindow(gw);
    
        // If getNumberToPlot equals the number of selected rows, the rows sit at 1 to N between
        // vertMin 0 and N+1, leaving one unit of space at the top and bottom.
        vertMax = timerPlotDefinition.getNumberToPlot()+1;
        
        // set plot Scales
        gw.setPlotScale(timerPlotDefinition.getStartTime(), vertMin, timerPlotDefinition.getStopTime(), vertMax);
    
        // horizontal axis
        GWAxisLayer horzAxisBottom = new GWHorzAxisLayer(gw);
        horzAxisBottom.setPaint(Color.red);
        (horzAxisBottom.getAxisLabelLayer()).setLabel("Time (mSec)");
        (horzAxisBottom.getAxisLabelLayer()).setPaint(Color.blue);
        horzAxisBottom.getAxisMinorTickLayer().setNTicks(4);
        (horzAxisBottom.getAxisTickLabelLayer()).setNcharTickLabel(6);
        gw.addGWLayer(horzAxisBottom);
        // vertical axis
        GWAxisLayer vertAxisLeft = new GWVertAxisLayer(gw);
        vertAxisLeft.setPaint(Color.red);
        (vertAxisLeft.getAxisLabelLayer()).setPaint(Color.blue);
        (vertAxisLeft.getAxisTickLayer()).setNTicks(0);// remove tick marks
        (vertAxisLeft.getAxisMinorTickLayer()).setNTicks(0);// remove minor tick marks
        (vertAxisLeft.getAxisTickLabelLayer()).setWriteTickLabels(false);// remove vertical tick labels
        gw.addGWLayer(vertAxisLeft);
  
        // get labels
        GWBufferedImage imagew = gw.getOwner();
        Font fontw = imageLabel.getDefaultFont();
        Font timerLabelFont = fontw;
           
        // labels for plot items
        double yTimerLabel = 1;
        int colorIndex = 0;
        int shapeIndex = 0;
        TextLayout timerLabelTL;
        // Event rows come first, in the order of TimerPlotDefinition.eventsString; the event data
        // loop below must visit rows in this same order.
        for (int ii=0; ii< TimerPlotDefinition.eventsString.length; ii++) {
        	if (timerPlotDefinition.isPlotEvent(ii)) {
        		timerLabelTL = new TextLayout(TimerPlotDefinition.eventLabels[ii],
        				timerLabelFont,
        				imagew.getFontRenderContext(timerLabelFont));
        		Rectangle2D timerLabelBounds = timerLabelTL.getBounds();
        		double yTimerLabelDC = gw.getDrawingY(yTimerLabel) + timerLabelBounds.getHeight()/2.;
        		GWLayer timerLabel = new GWLayerStringDC(timerLabelTL, 0., yTimerLabelDC);
        		timerLabel.setPaint(colorA[colorIndex]);
        		gw.addGWLayer(timerLabel);
        		
        		++yTimerLabel;
        		++shapeIndex;
        		// After the last shape, the shape index restarts and the color moves on, with
        		// colors wrapping too; the same step appears in all four loops, and it must, so
        		// labels and markers stay paired.
        		if (shapeIndex >= plotShapeA.length) {
        			shapeIndex = 0;
        			++colorIndex;
        			if (colorIndex >= colorA.length) {
        				colorIndex = 0;
        			}
        		}
        	}
        }
        // labels for timers
        for (int ii=0; ii< TimerDefinition.delayDevices.length; ii++) {
        	if (timerPlotDefinition.isPlotTimers(ii)) {
        		timerLabelTL = new TextLayout(timerPlotDefinition.getTimerDefinition().getDelayDescription(ii),
        				timerLabelFont,
        				imagew.getFontRenderContext(timerLabelFont));
        		Rectangle2D timerLabelBounds = timerLabelTL.getBounds();
        		double yTimerLabelDC = gw.getDrawingY(yTimerLabel) + timerLabelBounds.getHeight()/2.;
        		GWLayer timerLabel = new GWLayerStringDC(timerLabelTL, 0., yTimerLabelDC);
        		timerLabel.setPaint(colorA[colorIndex]);
        		gw.addGWLayer(timerLabel);
        		
        		++yTimerLabel;
        		++shapeIndex;
        		if (shapeIndex >= plotShapeA.length) {
        			shapeIndex = 0;
        			++colorIndex;
        			if (colorIndex >= colorA.length) {
        				colorIndex = 0;
        			}
        		}
        	}
        }
            	
        
        // plot data
        double startTime = timerPlotDefinition.getStartTime();
        double stopTime = timerPlotDefinition.getStopTime();
        double abRate = plotData.getABRate();
        double acRate = plotData.getACRate();
        double[] timerDelays = plotData.getTimerDelays();
        int[] timerEvents = plotData.getTimerEvents();
        double[] timerWidths = plotData.getTimerWidths();
        // With widths switched off, every width is set to zero before any times are computed, so
        // PlotTimes.timerTimes also receives zero widths.
        if (!timerPlotDefinition.isPlotWidths()) {
        	for (int ii=0; ii<timerWidths.length; ii++) {
        		timerWidths[ii] = 0.;
        	}
        }
        
        // offset for placing points clipped from the left outside the plot
        double delta = 0.005 * (stopTime-startTime);
        
        // GWLayers for single shapes
        GWLayers shapeLayer = new GWLayers();
        // Markers are filled; the line and arrow groups are not given this setting.
        shapeLayer.setFill(new Boolean(true));
        // GWLayers for lines indicating width
        GWLayers linesLayer = new GWLayers();
        // GWLayers for arrows indicating clipping
        GWLayers arrowsLayer = new GWLayers();
           
        // loop over plot events
        yTimerLabel = 1;
        colorIndex = 0;
        shapeIndex = 0;
        double[] yPoints;
        for ( int ii=0; ii<TimerPlotDefinition.eventsString.length; ii++) {
        	if (timerPlotDefinition.isPlotEvent(ii)) {
            	// Each returned value is used as the x of a marker on this row, computed from the
            	// rates, timer delays and timer events.
            	yPoints = PlotTimes.eventTimes(startTime, stopTime, TimerPlotDefinition.events[ii], 
                	       acRate, abRate, timerDelays, timerEvents);
            	Shape plotShape = plotShapeA[shapeIndex];
      	
            	// layers for this sequence
            	GWLayers pointsLayer = new GWLayers();
            	pointsLayer.setPaint(colorA[colorIndex]);
            	for (int jj=0; jj<yPoints.length; jj++) {
            		// Event markers use the returned value directly as x, without the left-clip
            		// shift that timer markers get.
            		GWLayer pointLayer = new GWLayerShapeDC(plotShape, yPoints[jj], yTimerLabel);
            		pointsLayer.addGWLayer(pointLayer);
            	}
            	//add layers for points
            	shapeLayer.addGWLayer(pointsLayer);

            	++yTimerLabel;
            	++shapeIndex;
            	if (shapeIndex >= plotShapeA.length) {
            		shapeIndex = 0; 
            		++colorIndex;
            		if (colorIndex >= colorA.length) {
            			colorIndex = 0;
            		}
            	}
        	}
        }
        // loop over timer events
        for (int itimer=0; itimer<TimerDefinition.delayDevices.length; itimer++) {
        	if (timerPlotDefinition.isPlotTimers(itimer)) {
            	// Returned values become the x positions of this timer's markers on row
            	// yTimerLabel.
            	yPoints = PlotTimes.timerTimes(startTime, stopTime, itimer, acRate,
            				     abRate, timerDelays, timerEvents, timerWidths);
            	Shape plotShape = plotShapeA[shapeIndex];
      	
            	// layers for this timer
            	GWLayers pointsLayer = new GWLayers();
            	pointsLayer.setPaint(colorA[colorIndex]);
            
            	// layers for widths for this timer
               	GWLayers lineLayer = new GWLayers();
               	lineLayer.setPaint(colorA[colorIndex]);
                      	
               	for (int ii=0; ii<yPoints.length; ii++) {
            		// put timer point
            		double xPos = yPoints[ii];
            		// allow for trigger points clipped from left
            		if (xPos < startTime) {
            			xPos = startTime - 2.*delta;
            		}
            		
            		GWLayer pointLayer = new GWLayerShapeDC(plotShape, xPos, yTimerLabel);
            		pointLayer.setCliptoGraphicsWindow();
            		pointsLayer.addGWLayer(pointLayer);
            		        		             		            		
            		// width lines and arrows
            		if (timerPlotDefinition.isPlotWidths()) {
            			// Width line
            			double width = timerWidths[itimer];
             			boolean plotRightArrow = false;
             			boolean plotLeftArrow = false;
                		// xMax is computed from the real time in yPoints, not the shifted xPos.
                		// For example, with a range of 0 to 100, a time of -3 and a width of 10,
                		// the line runs from 0 to 7 with a left arrow.
                		double xMax = yPoints[ii]+width;
                		// A line running past stopTime is cut at stopTime and gets a right arrow;
                		// a time of 95 with a width of 10 stops at 100.
                		if (xMax > stopTime) {
                			xMax = stopTime;
                			plotRightArrow = true;
                		}
                		// xPos has already been shifted for an early time, so this test matches
                		// the one above and pulls the line start back to startTime.
                		if (xPos < startTime) {
                			xPos = startTime;
                			plotLeftArrow = true;
                		}
                		GWLayer widthLayer = 
                			new GWLayerShapePC(new Line2D.Double(xPos,yTimerLabel,xMax,yTimerLabel));
                		widthLayer.setCliptoGraphicsWindow();
                		lineLayer.addGWLayer(widthLayer);
           
                		// draw arrows if needed
                		if (plotRightArrow) {
                			// All arrows go into one shared layer for every timer, so each call
                			// passes the row's color explicitly.
                			PlotTimes.drawArrow(gw, arrowsLayer, xMax, yTimerLabel, 2, colorA[colorIndex]);
                		}
                		if (plotLeftArrow) {
                			PlotTimes.drawArrow(gw, arrowsLayer, xPos, yTimerLabel, 1, colorA[colorIndex]);
                		}
            		}
            	}
            		
            	//add layers for points, lines, and arrows
            	shapeLayer.addGWLayer(pointsLayer);
            	linesLayer.addGWLayer(lineLayer);          	

            	++yTimerLabel;
            	++shapeIndex;
            	if (shapeIndex >= plotShapeA.length) {
            		shapeIndex = 0; 
            		++colorIndex;
            		if (colorIndex >= colorA.length) {
            			colorIndex = 0;
            		}
            	}
        	}
        }
        
        //add permanent layers last
        gw.addGWLayer(shapeLayer);
        gw.addGWLayer(linesLayer);
        gw.addGWLayer(arrowsLayer);
        
        // add the plot panel to the plotJPanel;
        plotJPanel.add(mainPanel, BorderLayout.CENTER);      
         
            // add labels for cursor position panel
            gwCursorLabel= new GraphicsWindow("cursor",0.22,0.1,0.95,0.9,0,0,1,1);
            cursorLabelPanel.addGraphicsWindow(gwCursorLabel);
            gwCursorLabel.setPlotScale(0, 0, 1, 1);
            GWBufferedImage imageCursorLabel = gwCursorLabel.getOwner();
            fCursorLabel = imageLabel.getDefaultFont();
            TextLayout cursorLabel = new TextLayout("Cursor Position",
            		fCursorLabel,
            		imageCursorLabel.getFontRenderContext(fCursorLabel));
            // get needed parameters for positioning
            Rectangle2D cursorLabelBounds = cursorLabel.getBounds();      
            // The baseline sits half a text height above the bottom margin, and x is centered
            // before the shift below.
            double yCursorLabel = gwCursorLabel.getDyBottom() - cursorLabelBounds.getHeight()/2.;
            double xCursorLabel = gwCursorLabel.getDxLeft()+(gwCursorLabel.getDxRight()-
            		gwCursorLabel.getDxLeft()-cursorLabelBounds.getWidth())/2.;
            // back up cursor label position to allow for space for a number
            double avgCharWidth = cursorLabelBounds.getWidth()/cursorLabel.getCharacterCount();
            // Shifts the label left by 4.5 average character widths to leave room for a number. If
            // Cursor Position (15 characters) is 150 wide, the average is 10, the shift is 45, and
            // the value starts 20 past the label's end.
            xCursorLabel = xCursorLabel - 9.*avgCharWidth/2.;
            xCursorPos = xCursorLabel+cursorLabelBounds.getWidth() + 2.*avgCharWidth;
            yCursorPos = yCursorLabel;
            GWLayer cursorLabelLayer = new GWLayerStringDC(cursorLabel,
            		xCursorLabel, yCursorLabel);
            gwCursorLabel.addGWLayer(cursorLabelLayer);      
        
        plotJPanel.add(cursorLabelPanel, BorderLayout.SOUTH);
        
        // Registered only after gw and gwCursorLabel exist, because cursor updates draw into both.
        mainPanel.addGWCursorListener(this);
        
        // text box for zoom parameters
        // current panel:  textAndButtonPanel which has:
        // grid bag layout with
        textAndButtonPanel = new WhiteJPanel();
        GridBagLayout gbltextandbutton = new GridBagLayout();
        textAndButtonPanel.setLayout(gbltextandbutton);
        GridBagConstraints gbctextandbutton = new GridBagConstraints();
        gbctextandbutton.weightx = 0.5;;
        gbctextandbutton.weighty = 0.5;
        // gridx = 0, gridy = 0 plots widths?
        // gridx = 1, gridy = 0  start time
        // gridx = 2, gridy = 0  stop time
        // gridx = 3, gridy = 0  overall zoom panel
        
        // widths check box panel
        gbctextandbutton.gridx = 0;
        gbctextandbutton.gridy = 0;
        gbctextandbutton.gridwidth = 1;
        gbctextandbutton.gridheight = 1;
        ZoomActivationListener zoomListener = new ZoomActivationListener();
        // The box starts from the definition's widths setting; toggling it refires the zoom with
        // the current field times.
        plotWidthsCB = new JCheckBox("Plot Widths", timerPlotDefinition.isPlotWidths());
        plotWidthsCB.setBackground(Color.white);
        plotWidthsCB.addActionListener(zoomListener);
        plotWidthsCB.setToolTipText("Plot Timer Widths?");
        gbctextandbutton.gridx = 0;
        gbctextandbutton.gridy = 0;
        gbctextandbutton.gridwidth = 1;
        gbctextandbutton.gridheight = 1;
        gbltextandbutton.setConstraints(plotWidthsCB, gbctextandbutton);
        textAndButtonPanel.add(plotWidthsCB);

        // One caret listener serves all four text fields; it revalidates the control row on each
        // caret move so the layout follows the edited text.
        TextCaretListener textCaretListener = new TextCaretListener();
        
        // start time panel
        WhiteJPanel inputStartTimePanel = new WhiteJPanel(new BorderLayout());
        JLabel startTimeLabel = new JLabel("Start Time (ms)");
        startTimeLabel.setToolTipText("<html>Start Time of plot." +
        		"<p>t=0 is defined to be the time at which a rep generator events line up.</html>");
        inputStartTimePanel.add(startTimeLabel, BorderLayout.CENTER);
        // Enter in this field sends both fields' current values to zoom; the field starts at the
        // start time actually drawn.
        startTimeTextField = new JFormattedTextField(inputTimeFormat);
        startTimeTextField.setValue(new Double(startTime));
        startTimeTextField.addActionListener(zoomListener);
        startTimeTextField.setForeground(DARK_GREEN);
        startTimeTextField.addCaretListener(textCaretListener);
        inputStartTimePanel.add(startTimeTextField, BorderLayout.AFTER_LINE_ENDS);
        gbctextandbutton.gridx = 1;
        gbctextandbutton.gridy = 0;
        gbctextandbutton.gridwidth = 1;
        gbctextandbutton.gridheight = 1;
        gbltextandbutton.setConstraints(inputStartTimePanel, gbctextandbutton);
        textAndButtonPanel.add(inputStartTimePanel);

        // stop time panel
        WhiteJPanel inputStopTimePanel = new WhiteJPanel(new BorderLayout());
        JLabel stopTimeLabel = new JLabel("Stop Time (ms)");
        stopTimeLabel.setToolTipText("<html>Stop Time of plot." +
		"<p>t=0 is defined to be the time at which a rep generator events line up.</html>");
        inputStopTimePanel.add(stopTimeLabel, BorderLayout.CENTER);
        stopTimeTextField = new JFormattedTextField(inputTimeFormat);
        stopTimeTextField.setValue(new Double(stopTime));
        stopTimeTextField.addActionListener(zoomListener);
        stopTimeTextField.setForeground(DARK_GREEN);
        stopTimeTextField.addCaretListener(textCaretListener);
        inputStopTimePanel.add(stopTimeTextField, BorderLayout.AFTER_LINE_ENDS);
        gbctextandbutton.gridx = 2;
        gbctextandbutton.gridy = 0;
        gbctextandbutton.gridwidth = 1;
        gbctextandbutton.gridheight = 1;
        gbltextandbutton.setConstraints(inputStopTimePanel, gbctextandbutton);
        textAndButtonPanel.add(inputStopTimePanel);

        // Overall Zoom panel with label "zoom" overall as a grid bag
        // gridx=0, gridy=0 Zoom label    
        // gridx=0, gridy=1 zoomPanel    
        WhiteJPanel overallZoomPanel = new WhiteJPanel();
        GridBagLayout gblzoomoverall = new GridBagLayout();
        overallZoomPanel.setLayout(gblzoomoverall);
        GridBagConstraints gbczoomoverall = new GridBagConstraints();
        gbczoomoverall.weightx = 0.5;;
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
        
        // "zoom" label
        JLabel zoomLabel = new JLabel(
        "Zoom");
        zoomLabel.setToolTipText(
    	"<html>Zoom plot width by scale factor about center</html>");
        gbczoomoverall.weightx = 0.5;;
        gbczoomoverall.weighty = 0.5;
        gbczoomoverall.gridx = 0;
        gbczoomoverall.gridy = 0;
        gbczoomoverall.gridwidth = 1;
        gblzoomoverall.setConstraints(zoomLabel, gbczoomoverall);
        overallZoomPanel.add(zoomLabel);
         
        // Zoom panel with 
        // gridx=0, gridy=0 zoomCenterPanel
        // gridx=1, gridy=0 zoomActionPanel
        // gridx=2, gridy=0 zoomScaleFactorPanel
        // gridx=3, gridy=0 zoomOrigPanel
        WhiteJPanel zoomPanel = new WhiteJPanel();
        GridBagLayout gblzoom = new GridBagLayout();
        zoomPanel.setLayout(gblzoom);
        GridBagConstraints gbczoom = new GridBagConstraints();
        gbczoom.weightx = 0.5;;
        gbczoom.weighty = 0.5;
        gbczoom.gridx = 0;
        gbczoom.gridy = 0;
        gbczoom.gridwidth = 1;
        gbczoom.insets  = new Insets(0,2,0,2);
        
        gbczoomoverall.weightx = 0.5;;
        gbczoomoverall.weighty = 0.5;
        gbczoomoverall.gridx = 0;
        gbczoomoverall.gridy = 1;
        gbczoomoverall.gridwidth = 1;
        gbczoomoverall.gridheight = 3;
        gbczoomoverall.insets  = new Insets(0,0,2,0);
        gblzoomoverall.setConstraints(zoomPanel, gbczoomoverall);
        overallZoomPanel.add(zoomPanel);
        
        
        // Zoom Center panel
        WhiteJPanel zoomCenterPanel = new WhiteJPanel(new GridLayout(0,1));       
        JLabel zoomCenterLabel = new JLabel(
        		"Center");
        zoomCenterLabel.setToolTipText(
        	"<html>Center point for zoom" + 
        	"<p>One can also set this by mouse click on the plot</html>");
        zoomCenterPanel.add(zoomCenterLabel);
        
        // Shows the zoom center, which a plot click or Enter here can change; neither of those
        // redraws the plot.
        zoomCenterInput = new JFormattedTextField(inputTimeFormat);
        zoomCenterInput.setValue(new Double(zoomCenter));
        zoomCenterInput.addActionListener(new ZoomCenterListener());
        zoomCenterInput.setForeground(DARK_GREEN);
        zoomCenterInput.addCaretListener(textCaretListener);
        zoomCenterPanel.add(zoomCenterInput);
        
        gbczoom.gridx = 0;;
        gbczoom.gridy = 0;
        gblzoom.setConstraints(zoomCenterPanel, gbczoom);
        zoomPanel.add(zoomCenterPanel);
       
        // Zoom, plus, and minus action panel     
        WhiteJPanel zoomActionPanel = new WhiteJPanel(new GridLayout(0,1));
        
        WhiteJPanel zoomActionButtonPanel = new WhiteJPanel(new GridLayout(0,1));

        // blank label above the buttons
        JLabel tempLabel = new JLabel(" ");
        // A blank first row keeps the stacked + and minus buttons level with the fields that sit
        // under labels in the other cells.
        zoomActionPanel.add(tempLabel);    
    
        ZoomPlusMinusListener zoomPlusMinusListener = new ZoomPlusMinusListener();
        zoomPlus = new JButton("+");
        zoomPlus.setBackground(Color.WHITE);            	    
        zoomPlus.addActionListener(zoomPlusMinusListener);
        zoomPlus.setToolTipText("<html>Zoom plot width by scale factor about center</html>");       
        Dimension dim = zoomPlus.getPreferredSize();
        // The button height is cut to its preferred value divided by 2.5, for example from 25 to
        // 10 pixels, so both buttons fit in the height of one field.
        dim =new Dimension((int)dim.getWidth(), (int)(dim.getHeight()/2.5));
        zoomPlus.setPreferredSize(dim);      
        zoomActionButtonPanel.add(zoomPlus);
        // minus sign character
        zoomMinus= new JButton("\u2212");
        zoomMinus.setBackground(Color.WHITE);            	    
        zoomMinus.addActionListener(zoomPlusMinusListener);
        zoomMinus.setToolTipText("<html>Zoom plot width by ( 1./(scale factor) ) about center</html>");
        dim = zoomMinus.getPreferredSize();
        dim =new Dimension((int)dim.getWidth(), (int)(dim.getHeight()/2.5));
        zoomMinus.setPreferredSize(dim);
        zoomActionButtonPanel.add(zoomMinus);
         
        zoomActionPanel.add(zoomActionButtonPanel);
        
        gbczoom.gridx = 1;;
        gbczoom.gridy = 0;
        gblzoom.setConstraints(zoomActionPanel, gbczoom);
        zoomPanel.add(zoomActionPanel);
       
        // scaling factor panel
        WhiteJPanel zoomScaleFactorPanel = new WhiteJPanel(new GridLayout(0,1));    
        JLabel zoomScaleFactorLabel = new JLabel(
        		"Scale Factor");
        zoomScaleFactorLabel.setToolTipText(
        		"<html>Scaling Factor for Zoom</html>");
        zoomScaleFactorPanel.add(zoomScaleFactorLabel);
        
        zoomScaleFactorInput = new JFormattedTextField(inputTimeFormat);
        zoomScaleFactorInput.setValue(new Double(zoomScaleFactor));
        zoomScaleFactorInput.addActionListener(new ZoomScaleFactorListener());
        zoomScaleFactorInput.setForeground(DARK_GREEN);
        zoomScaleFactorInput.addCaretListener(textCaretListener);
        zoomScaleFactorPanel.add(zoomScaleFactorInput);
        
        gbczoom.gridx = 2;;
        gbczoom.gridy = 0;
        gblzoom.setConstraints(zoomScaleFactorPanel, gbczoom);
        zoomPanel.add(zoomScaleFactorPanel);
        
        // Return to original start time and stop time
        WhiteJPanel zoomOrigPanel = new WhiteJPanel(new GridLayout(0,1));
        JLabel zoomOrigLabel = new JLabel(
        "");
        zoomOrigPanel.add(zoomOrigLabel);
        zoomOrig = new JButton("Original");
        zoomOrig.setBackground(Color.white);
        zoomOrig.setToolTipText("Return to Original start time and stop time");
        dim = zoomOrig.getPreferredSize();
        // Original is three quarters of its preferred height, for example 24 becomes 18 pixels.
        dim =new Dimension((int)dim.getWidth(), (int)(dim.getHeight()*3./4.));
        zoomOrig.setPreferredSize(dim);
        zoomOrig.addActionListener(zoomPlusMinusListener);
        zoomOrigPanel.add(zoomOrig);
        
        gbczoom.gridx = 3;;
        gbczoom.gridy = 0;
        gblzoom.setConstraints(zoomOrigPanel, gbczoom);
        zoomPanel.add(zoomOrigPanel);
       
        enclosingPanel.add(textAndButtonPanel, BorderLayout.SOUTH);
        
        setMinimumSize(new Dimension(472,292));
        setVisible(false);
        setVisible(true);
        // Saves the finished plot and readout images that gwCursorUpdate restores to erase each
        // cursor line and value; these calls come after all permanent layers have been added.
        gw.saveRGBDataArea();
        gwCursorLabel.saveRGBDataArea();
    }

   /**
    * Builds the frame's fixed container: closing disposes only this frame, and enclosingPanel is
    * the BorderLayout panel that plot fills with the plot in the center and the controls at the
    * bottom.
    */
   protected void jbInit() throws Exception {
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        enclosingPanel = new JPanel();
        enclosingPanel.setBackground(Color.WHITE);
        enclosingPanel.setLayout(new BorderLayout());
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(enclosingPanel, BorderLayout.CENTER);
  
   }

    public Dimension getDefaultSize() {
        return new Dimension(800, 655);
    }
   
	/**
	 * Finds the plot window's entry by id, draws the cursor line and value when the cursor enters
	 * or moves horizontally, copies the x into the zoom center on a click, and erases the overlay
	 * when the cursor leaves the plot.
	 */
	public void gwCursorUpdate(GWCursorEvent evt)	{
		boolean inPlot = false;
		ArrayList<GWLocationData> list = evt.getGraphicsWindowList();
		for (int ii=0; ii<list.size(); ii++)	{
			GWLocationData locData = list.get(ii);
			if (locData.getGWID().equals(plotWID))	{
				double x = locData.getPlotX();
				inPlot = true;  
				// Redraws only when no line is drawn yet or x has changed; vertical movement alone
				// leaves the current line in place.
				if (!cursorLine || (cursorLine && x != lastCursorPos))	{
					// remove old line, if any
					if (cursorLine)	{
						// Restoring the saved images removes the previous line and value before
						// the new ones are added.
						gw.restoreRGBDataArea(false);
						gwCursorLabel.restoreRGBDataArea(false);
					}
					// plot new cursor Line
					GWLayer line = new GWLayerShapePC(new Line2D.Double(x,vertMin,x,vertMax));
					line.setPaint(Color.red);
					line.setCliptoDataArea();
					// Uses a 2-point stroke when mainPanel's x image scale is below 0.6, and the
					// default stroke otherwise.
					if (mainPanel.getXImageScale() < 0.6)	{
						line.setStroke(new BasicStroke(2.0f));
					}
					gw.addGWLayer(line);
					// add cursorPosition Label
					GWLayer cursorPosLayer = new GWLayerStringDC(cursorFormat.format(x), xCursorPos, yCursorPos);
					cursorPosLayer.setPaint(DARK_GREEN);
					gwCursorLabel.addGWLayer(cursorPosLayer);
					cursorLine = true;
					lastCursorPos = x;
				}
				// A click copies the cursor x into the zoom center and its field, so the next + or
				// minus zooms about that point.
				if (evt.isCursorClicked()) {
					zoomCenter = x;
					zoomCenterInput.setValue(new Double(zoomCenter));
				}
				// Only the first entry with the plot window's id is used.
				break;		
			}
		}
		// restore data area if cursor is not in plot	
		if (!inPlot && cursorLine)	{
			gw.restoreRGBDataArea(true);
			gwCursorLabel.restoreRGBDataArea(true);
			cursorLine = false;
			lastCursorPos = 0.;
		}      
	}
	
	/**
	 * Handles Enter in the time fields and clicks on the widths box. It never sets zooming, so if
	 * this call leads to a new plot, the typed range becomes the one Original returns to.
	 */
	class ZoomActivationListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) { 	
			// Reading through Number accepts whatever numeric type the formatter parsed (Long or
			// Double), and writing it back as a Double normalizes the field.
			double startTime = ((Number)(startTimeTextField.getValue())).doubleValue();
			startTimeTextField.setValue(new Double(startTime));
			double stopTime = ((Number)(stopTimeTextField.getValue())).doubleValue();
			stopTimeTextField.setValue(new Double(stopTime));
			boolean plotWidths = plotWidthsCB.isSelected();	
			zoom.fireZoom(plotWidths, startTime, stopTime);     	
		}
	}
	
	class ZoomCenterListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) { 	
			double temp = ((Number)(zoomCenterInput.getValue())).doubleValue();
			// A center of zero or less is rejected and the field reverts to the previous center;
			// only the stored value changes, and nothing is redrawn.
			if (temp <= 0.) {
				temp = zoomCenter;
			}
			zoomCenter = temp;
			zoomCenterInput.setValue(new Double(zoomCenter));
 		
		}
	}
	
	class ZoomScaleFactorListener implements ActionListener {
	public void actionPerformed(ActionEvent evt) { 	
			double temp = ((Number)(zoomScaleFactorInput.getValue())).doubleValue();
			// A factor of zero or less is rejected and the previous factor is kept; a factor above
			// one is accepted, and it makes + widen the range and minus narrow it.
			if (temp <= 0.) {
				temp = zoomScaleFactor;
			}
			zoomScaleFactor = temp;
			zoomScaleFactorInput.setValue(new Double(zoomScaleFactor));
 			
		}
	}
	
	/**
	 * Handles +, minus and Original by computing a new range and passing it to zoom; the range
	 * starts as the last definition's bounds, which are sent unchanged if the source is none of
	 * the three buttons.
	 */
	class ZoomPlusMinusListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) { 	
			double startTime;
			double stopTime;	
			Object src = evt.getSource();
			startTime = lastTimerPlotDefinition.getStartTime();
			stopTime = lastTimerPlotDefinition.getStopTime();
			if ((src == zoomPlus) || (src == zoomMinus)) {
				boolean zoomMinusL = (src == zoomMinus);
				startTime = ((Number)(startTimeTextField.getValue())).doubleValue();
				stopTime = ((Number)(stopTimeTextField.getValue())).doubleValue();
				double totalWidth = Math.abs(stopTime - startTime);
				// When the range starts at zero and the center lies in its left half, the width is
				// taken as twice the distance from the center to stop. For 0 to 100 with center
				// 20, that gives 160; + makes it 120, and the new range is 0 to 80 after clamping,
				// instead of 0 to 57.5.
				if (startTime == 0. && zoomCenter < totalWidth/2.) {
					totalWidth = 2.*Math.abs(stopTime - zoomCenter);
				}
				if (zoomMinusL) {
					totalWidth = totalWidth / zoomScaleFactor;
				} else {
					totalWidth = totalWidth * zoomScaleFactor;
				}
				double delta = totalWidth/2.;
				startTime = zoomCenter - delta;
				// The start is clamped at zero without moving stop, so the range shown can be
				// narrower than totalWidth.
				if (startTime <= 0.) {
					startTime = 0.;
				}
				stopTime = zoomCenter + delta;
			}
			if (src == zoomOrig) {
				// Original restores the saved range and re-centers on its midpoint.
				startTime = startTimeSave;
				stopTime = stopTimeSave;
				zoomCenter = (stopTimeSave + startTimeSave)/2.;
			}
			boolean plotWidths = plotWidthsCB.isSelected();	
		    // This must be set before fireZoom so that the next plot() keeps startTimeSave and
		    // stopTimeSave, which "Original" returns to. plot() clears it again, also when its
		    // input is unchanged.
		    zooming = true;
		    zoom.fireZoom(plotWidths, startTime, stopTime);	
		}
	}
	/**
	 * Revalidates the control row on every caret move in any of the four fields.
	 */
	class TextCaretListener implements CaretListener {
		public void caretUpdate(CaretEvent e) {
			textAndButtonPanel.revalidate();	
		}
	}

}
