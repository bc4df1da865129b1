/*
 * Draws a plot of one or more data series inside a fixed logical drawing area whose axes run from
 * 125 to 1475 across and 925 up to 125, and stretches that area to the panel's current size at
 * paint time. addPlotAttributes must run first, because it stores the axis limits and builds the
 * transform from values to pixels. drawPlot then converts a series to pixels once and stores it
 * with its type, colour and symbol, keyed by the input array. paintComponent redraws the axes,
 * ticks, labels and every stored series from that state, and the panel can also hold child
 * PlotPanels in a grid.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.simpleplot;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Rendering helpers hand state to each other through fields: updatePlot sets theResults, theColor,
 * theSymbol and theType for each series before it calls pointPlot or histoPlot, and those methods
 * read the fields rather than parameters.
 */
public class PlotPanel extends JPanel
{
    /**
     * Pixel positions in the logical drawing space; updatePlot scales this space by the panel size
     * divided by baseWidth and baseHeight.
     */
    private static final double X_AXIS_BASE      = 125.0F;
    private static final double X_AXIS_END       = 1475.0F;
    /**
     * The y axis base is below its end because screen y grows downward, so larger values end up
     * higher on screen.
     */
    private static final double Y_AXIS_BASE      = 925.0F;
    private static final double Y_AXIS_END       = 125.0F;
    private static final double X_AXIS_LENGTH    = (X_AXIS_END - X_AXIS_BASE);
    private static final double Y_AXIS_LENGTH    = (Y_AXIS_BASE - Y_AXIS_END);
    private static final double MAJOR_TICK_SIZE  = 10.0F;
    private static final double MINOR_TICK_SIZE  = 5.0F;
    private static final double X_AXIS_TICK_ADJ  = 3.0F;
    /**
     * Tolerance in axis-value units that stops the tick loops from adding one more tick when
     * rounding leaves a value just short of the next limit.
     */
    private static final double DELTA_ERROR      = 0.000005;
   
    private static final int LABEL_PT_BASE       = 28;   
    private static final int UNITS_PT_BASE       = 24;   
    private static final int BORDER_PT_BASE      = 14;   

    private static final DecimalFormat DEC_FORMAT  = new DecimalFormat("#,###.###");
    private static final DecimalFormat EXP_FORMAT  = new DecimalFormat("0.##E0");

    /**
     * Bars are drawn at 80% opacity so overlapping series stay visible.
     */
    private static final AlphaComposite HISTO_ALPHA =
      AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8F);
                      
    private static final Line2D.Double X_AXIS =
    new Line2D.Double(X_AXIS_BASE, Y_AXIS_BASE, X_AXIS_END, Y_AXIS_BASE);

    private static final Line2D.Double Y_AXIS =
    new Line2D.Double(X_AXIS_BASE, Y_AXIS_BASE, X_AXIS_BASE, Y_AXIS_END);
    
    private static final Font LABEL_FONT = new Font("SansSerif", Font.PLAIN, 28);
    private static final Font UNITS_FONT = new Font("SansSerif", Font.PLAIN, 24);
    private static final Font BORDER_FONT = new Font("SansSerif", Font.BOLD, 14);

    private PlotLimits   theLimits;
    private PlotType     theType;
    private PlotType     defaultType;
    private Color        theColor;
    private Color        defaultColor;
    private PlotSymbol   theSymbol;
    private PlotSymbol   defaultSymbol;
    /**
     * All four maps share the caller's point arrays as keys; arrays hash by identity, so only the
     * same array instance replaces a series, and an equal copy adds a new one.
     */
    private Map<Point2D.Double[], Point2D.Double[]> thePlots;
    private Map<Point2D.Double[], PlotType> theTypes;
    private Map<Point2D.Double[], Color> theColors;
    private Map<Point2D.Double[], PlotSymbol> theSymbols;
    
    private Point2D.Double []theResults;
    /**
     * Maps axis values, or their base-10 exponents on log axes, to logical pixels;
     * addPlotAttributes replaces it.
     */
    private AffineTransform xForm = new AffineTransform();
    
    private double baseWidth;
    private double baseHeight;

    private PlotAxis xAxisInfo;
    private PlotAxis yAxisInfo;

    private String panelTitle;
    private TitledBorder titledBorder;
            
    /**
     * With no singleColumn setup this stays a default GridLayout, one row with children side by
     * side.
     */
    private GridLayout gridLayout = new GridLayout();

    public PlotPanel()
    {
        plotpanel(true);
    }
    
    /**
     * Keeps the given size, less 10 wide and 30 high, as the logical size the drawing is later
     * scaled from.
     */
    public PlotPanel(Dimension panelSize)
    {
        baseWidth = panelSize.getWidth() - 10;
        baseHeight = panelSize.getHeight() - 30;
        plotpanel(true);
    }

    public PlotPanel(Dimension panelSize, String panelTitle)
    {
        baseWidth = panelSize.getWidth() - 10;
        baseHeight = panelSize.getHeight() - 30;
        this.panelTitle = panelTitle;
        titledBorder =
        BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), this.panelTitle,
            TitledBorder.CENTER, TitledBorder.BELOW_TOP, BORDER_FONT, Color.gray );
        setBorder(titledBorder);
        plotpanel(false);
    }
    
    /**
     * Axes given without tick settings receive a new TickMarks object, so the caller's PlotAxis
     * objects are changed.
     */
    public PlotPanel(Dimension panelSize, String panelTitle, PlotAxis xAxis, PlotAxis yAxis)
    {
        baseWidth = panelSize.getWidth() - 10;
        baseHeight = panelSize.getHeight() - 30;
        this.panelTitle = panelTitle;
        titledBorder =
        BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), this.panelTitle,
            TitledBorder.CENTER, TitledBorder.BELOW_TOP, BORDER_FONT, Color.gray );
        setBorder(titledBorder);
        xAxisInfo = xAxis;
        yAxisInfo = yAxis;
        if (xAxis != null && xAxis.ticks == null) xAxis.ticks = new TickMarks();
        if (yAxis != null && yAxis.ticks == null) yAxis.ticks = new TickMarks();
        plotpanel(false);
    }

    /**
     * In single-column mode children stack vertically: one column and any number of rows.
     */
    private void plotpanel(boolean singleColumn)
    {
        gridLayout.setHgap(4);
        gridLayout.setVgap(4);
        if (singleColumn)
        {
            gridLayout.setColumns(1);
            gridLayout.setRows(0);
        }
        setBackground(Color.white);
        setLayout(gridLayout);
    }
    
    /**
     * titledBorder is only created by the constructors that take a title.
     */
    public void setPlotPanelTitle(String panelTitle)
    {
        titledBorder.setTitle(panelTitle);
        setBorder(titledBorder);     
    }
    
    /**
     * Panels without both axes, such as those from addEmptyPanel, paint only their background and
     * children. Font, colour, hints, clip and transform are saved here and restored after
     * updatePlot, because updatePlot scales, rotates and clips the shared Graphics.
     */
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        if (xAxisInfo == null || yAxisInfo == null)
        // No axes yet...
          return;
          
        Dimension d = getSize();
        Graphics2D g2D = (Graphics2D) g;
        Font oldFont = g2D.getFont();
        Color oldColor = g2D.getColor();
        RenderingHints oldHints = g2D.getRenderingHints();
        Rectangle oldClip = g2D.getClipBounds();
        AffineTransform oldTransform = g2D.getTransform();
        
        updatePlot(d, g2D);
        
        g2D.setTransform(oldTransform);
        g2D.setClip(oldClip);
        g2D.setRenderingHints(oldHints);
        g2D.setColor(oldColor);
        g2D.setFont(oldFont);
    }

    private void updatePlot(Dimension d, Graphics2D g)
    {
        // Set sizing...
        //
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // From here on all drawing uses logical coordinates; a panel that keeps its starting size
        // gets a scale of 1.
        g.scale(d.width/baseWidth, d.height/baseHeight);
           
        // Draw Axes...
        //
        g.setFont(UNITS_FONT);
        
        FontMetrics fMet = g.getFontMetrics();
        // Axis 0 is x and axis 1 is y; both read theLimits, so addPlotAttributes must have been
        // called.
        plotAxis(0, g, fMet);
        plotAxis(1, g, fMet);
        
        // Draw Axes Labels...
        //
        int yLabelHeight = fMet.getHeight()+(int) (MAJOR_TICK_SIZE/2 + X_AXIS_TICK_ADJ);
        // Space left of the y axis kept for tick labels, measured on a sample label string.
        int xLabelMove = fMet.stringWidth("-777.77") + 2;
        
        // Label positions are measured with the units font metrics.
        g.setFont(LABEL_FONT);
        // The label font height is added from the same units-font metrics, placing the x label one
        // more line below the tick labels.
        yLabelHeight += fMet.getHeight();
        int stringX = (int) (X_AXIS_BASE + (X_AXIS_LENGTH - fMet.stringWidth(xAxisInfo.label)) / 2.0d);
        g.setColor(xAxisInfo.color);
        g.drawString(xAxisInfo.label, stringX, (int) (Y_AXIS_BASE + yLabelHeight));
        // After a -90 degree rotation a drawn point (a, b) lands on screen at (b, -a). The x
        // argument is therefore the negated screen height: -925 plus half the leftover length
        // centres the text along the y axis, and the text reads upward. The y argument becomes the
        // screen x, just left of the tick labels.
        g.rotate(Math.toRadians(-90.0F));
        stringX = (int) (-Y_AXIS_BASE + (Y_AXIS_LENGTH - fMet.stringWidth(yAxisInfo.label)) / 2.0d);
        g.setColor(yAxisInfo.color);
        g.drawString(yAxisInfo.label, stringX, (int) (Y_AXIS_END - xLabelMove));
        g.rotate(Math.toRadians(90.0F));
           
        // Draw plot...
        //
        g.clipRect((int) X_AXIS_BASE, (int) Y_AXIS_END, 
          (int) X_AXIS_LENGTH+1, (int) Y_AXIS_LENGTH+1);

        // HashMap order is not fixed, so the order in which series overlap can vary.
        if (thePlots != null)
        for (Map.Entry<Point2D.Double[], Point2D.Double[]> entry : thePlots.entrySet())
        {
            Object key = entry.getKey();
            // Missing per-series settings fall back to the defaults from addPlotAttributes.
            theResults = entry.getValue();
            
            theColor = theColors.get(key);
            if (theColor == null)
                theColor = defaultColor;            
                
            theSymbol = theSymbols.get(key);
            if (theSymbol == null)
                theSymbol = defaultSymbol;            

            theType = theTypes.get(key);
            if (theType == null)
                theType = defaultType;
                
            g.setColor(theColor);
              
            // Plot types 1 and 2 are point/line plots, all others are histograms.
            if (theType.plotType == 1
            ||  theType.plotType == 2) 
            {    
                pointPlot(g);
            }
            else
            {
                histoPlot(g);
            }
        }      
    }
    
    /**
     * Draws one axis line, its major ticks or grid lines, minor ticks and a label for each major
     * value. Major ticks are spaced evenly in pixels. Minor ticks are placed through xForm, so on
     * log axes they follow the real values inside each decade.
     */
    private void plotAxis(int axis, Graphics2D g, FontMetrics fMet)
    {           
        Point2D.Double[] axisPoint = new Point2D.Double[]{
          new Point2D.Double(0.0d, 0.0d), new Point2D.Double(0.0d, 0.0d)};
        Line2D.Double gridLine;
        Line2D.Double baseLine;
        double axisBasePt;
        double axisEndPt;
        double otherAxisPt;
        double axisValueBase;
        double axisValueEnd;
        PlotAxis axisInfo;
        int yLabelHeight;

        if (axis == 0)
        { // X Axis...
          baseLine = X_AXIS;
          axisBasePt = baseLine.getX1();
          axisEndPt = baseLine.getX2();
          gridLine = Y_AXIS;
          otherAxisPt = Y_AXIS_BASE;
          axisInfo = xAxisInfo; 
          // The x tick label baseline sits a font height plus 8 pixels below the axis; y labels
          // are raised only by the leading.
          yLabelHeight = fMet.getHeight()+(int) (MAJOR_TICK_SIZE/2 + X_AXIS_TICK_ADJ);
          axisValueBase = theLimits.xMin;
          axisValueEnd = theLimits.xMax;
        }
        else
        { // Y Axis...
          baseLine = Y_AXIS;
          axisBasePt = baseLine.getY1();
          axisEndPt = baseLine.getY2();
          gridLine = X_AXIS;
          otherAxisPt = X_AXIS_BASE;
          axisInfo = yAxisInfo;
          yLabelHeight = fMet.getLeading();          
          axisValueBase = theLimits.yMin;
          axisValueEnd = theLimits.yMax;
        }    
        
        double axisNextPt;
        double nextMinVal;
        int majorStep = 0;
        double gapAdj = 0.0d;

        g.draw(baseLine);

        // Pixels between major ticks; on the y axis this is negative because its end lies above
        // its base.
        double majorAxisGap = (axisEndPt - axisBasePt)/axisInfo.ticks.majorTicks;
        axisNextPt = axisBasePt;        

        double nextMajorVal = axisValueBase;  

        // majorGap is in axis units, exponents on log axes. Example: limits 0 to 10 with 5 major
        // and 2 minor ticks give majorGap 2 and gapAdj 1.
        double majorGap = (axisValueEnd - axisValueBase)/axisInfo.ticks.majorTicks;
        gapAdj = majorGap/axisInfo.ticks.minorTicks;           

        // Label Lowest Tick...
        //
        String tickLabel = plotLabel(axisInfo, nextMajorVal);

        if (axis == 0)
            g.drawString(tickLabel, (int) axisNextPt-(fMet.stringWidth(tickLabel)/2), 
              (int) otherAxisPt+yLabelHeight);
        else
            g.drawString(tickLabel, (int) otherAxisPt-(fMet.stringWidth(tickLabel)+2), 
              (int) axisNextPt-yLabelHeight);  

        while (nextMajorVal < axisValueEnd - DELTA_ERROR)
        {
            double minVal = nextMajorVal;

            // Get minor tick info...
            //
            if (axisInfo.scale.plotScale == PlotScale.LOG10)
            //  (then axisValueBase and axisValueEnd are exponents of 10)
            {
                // On a log axis the values are powers of ten, so minor ticks are spaced evenly in
                // real value within each decade and then converted back to exponents. Example:
                // minVal 0, majorGap 1, 10 minor ticks give gapAdj (10 - 1) / 10 = 0.9, so ticks
                // fall at log10(1.9), log10(2.8) and so on, below 1.
                gapAdj = (PlotScale.exp10(minVal + majorGap) - PlotScale.exp10(minVal))
                          / axisInfo.ticks.minorTicks;
            }
            double minorOffset = gapAdj;
            if (axisInfo.scale.plotScale == PlotScale.LOG10)
                nextMinVal = PlotScale.log10(PlotScale.exp10(minVal)+minorOffset);
            else
                nextMinVal = minVal + minorOffset;

            // ...continue to major tick point.
            //
            axisNextPt += majorAxisGap;
            majorStep++;
            // Each major value is interpolated from both limits rather than built up by repeated
            // addition, so rounding does not build up from tick to tick. Example: limits 0 and 10
            // with 5 ticks give 2 at step 1 and 10 at step 5.
            nextMajorVal = (axisValueBase * (axisInfo.ticks.majorTicks - majorStep)
              + axisValueEnd * majorStep) / axisInfo.ticks.majorTicks;
      
            while (nextMinVal < nextMajorVal - DELTA_ERROR)
            {
                if (axis == 0)
                   axisPoint[0].setLocation(nextMinVal, 0.0d);
                else
                   axisPoint[0].setLocation(0.0d, nextMinVal);
                    
                // Only the coordinate along this axis is used after the transform; the other one
                // was set to 0 and is ignored.
                xForm.transform(axisPoint, 0, axisPoint, 0, 1);
                
                if (axis == 0) 
                // X axis...
                {                   
                    // x minor ticks go 8 pixels up from the axis, into the plot area.
                    g.drawLine((int) axisPoint[0].getX(), (int) baseLine.getY1(),
                      (int) axisPoint[0].getX(), (int) (baseLine.getY1() - MAJOR_TICK_SIZE/2 - X_AXIS_TICK_ADJ));
                }
                else
                // Y axis...
                {                   
                    // y minor ticks go 5 pixels right of the axis, into the plot area.
                    g.drawLine((int) baseLine.getX1(), (int) axisPoint[0].getY(),
                      (int) (baseLine.getX1() + MAJOR_TICK_SIZE/2), (int) axisPoint[0].getY());
                }
                
                minorOffset += gapAdj;
                if (axisInfo.scale.plotScale == PlotScale.LOG10)
                    nextMinVal = PlotScale.log10(PlotScale.exp10(minVal)+minorOffset);
                else
                    nextMinVal = minVal + minorOffset;
            }

            if (axis == 0)
            {
                // Major ticks cross the axis, 10 pixels out and 13 in; with grid on, the line runs
                // on to the far end of the other axis.
                if (axisInfo.grid)
                // Draw grid....
                   g.drawLine((int) axisNextPt, (int) (baseLine.getY1() + MAJOR_TICK_SIZE), 
                     (int) axisNextPt, (int) (gridLine.getY2()));
                else
                   g.drawLine((int) axisNextPt, (int) (baseLine.getY1() + MAJOR_TICK_SIZE), 
                     (int) axisNextPt, (int) (baseLine.getY1() - MAJOR_TICK_SIZE - X_AXIS_TICK_ADJ)); 
            }
            else
            {
                if (axisInfo.grid)
                // Draw grid....
                   g.drawLine((int) (baseLine.getX1() - MAJOR_TICK_SIZE), (int) axisNextPt, 
                     (int) (gridLine.getX2()), (int) axisNextPt); 
                else
                   g.drawLine((int) (baseLine.getX1() - MAJOR_TICK_SIZE), (int) axisNextPt, 
                     (int) (baseLine.getX1() + MAJOR_TICK_SIZE), (int) axisNextPt); 
            }

            tickLabel = plotLabel(axisInfo, nextMajorVal);
            if (axis == 0)
                g.drawString(tickLabel, (int) axisNextPt-(fMet.stringWidth(tickLabel)/2), 
                    (int) otherAxisPt+yLabelHeight);
            else
                g.drawString(tickLabel, (int) otherAxisPt-(fMet.stringWidth(tickLabel)+2), 
                    (int) axisNextPt-yLabelHeight);          
        }  
    }

    /**
     * Log axes show 10 to the power of the exponent, such as 2 shown as 1E2. Linear values of
     * magnitude 10000 or more, or below 0.01, use exponent form, for example 12345 as 1.23E4. Zero
     * also falls in that range and would format as 0E0, so it is shown as 0. Other values use up
     * to three decimals with grouping, for example 1234.5 as 1,234.5.
     */
    private String plotLabel(PlotAxis axisInfo, double value)
    {
        if (axisInfo.scale.plotScale == PlotScale.LOG10)
            return EXP_FORMAT.format(PlotScale.exp10(value));
            
        if (Math.abs(value) >= 10000.0 || Math.abs(value) < 0.01)
        {
            String label = EXP_FORMAT.format(value);
            if (label.equals("0E0"))
                return "0";
            else
                return label;
        }
        else
            return DEC_FORMAT.format(value);
    }
       
    private void pointPlot(Graphics2D g)
    {
        if (theResults == null) return;

        // Type 2 joins each point to the next with a straight line before any symbols are drawn.
        if (theType.plotType == 2) 
        {       
            int x1 = (int) theResults[0].getX();
            int y1 = (int) theResults[0].getY();
            
            for (int i=1; i <  theResults.length; i++)
            {                
                int x0 = x1;
                int y0 = y1;                
                x1 = (int) theResults[i].getX();
                y1 = (int) theResults[i].getY();
                
                g.drawLine(x0, y0, x1, y1);

            }
        }
        
        if (theSymbol == null) return;
        
        // Symbols are antialiased; the hint is turned off afterward, and paintComponent later
        // restores the saved hints.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);
        
        for (int i=0; i <  theResults.length; i++)
        {       
            int x0 = (int) theResults[i].getX();
            int y0 = (int) theResults[i].getY();
            int x1 = x0;
            int y1 = y0;

            // Each symbol fits in about 8 pixels around the point. Symbol 4 draws the X and then
            // falls through to the + as well.
            switch(theSymbol.plotSymbol)
            {
            case 2:
            case 4:
                // ...draw a cross (X)...
                g.drawLine(x0-4, y0+4, x1+4, y1-4);
                g.drawLine(x0-4, y0-4, x1+4, y1+4);
                if (theSymbol.plotSymbol == 2)
                    break;

            case 3:                
                // ...draw a cross (+)...                
                g.drawLine(x0-4, y0, x1+4, y1);
                g.drawLine(x0, y0-4, x1, y1+4);                
                break;
            
            case 5:
                // ...draw a circle...                
                g.drawOval(x0-4, y0-4, 8, 8);                
                break;
            
            case 6:
                // ...draw a filled circle...                
                g.fillOval(x0-4, y0-4, 8, 8);                
                break;
            
            case 7:
                // ...draw a square...                
                g.drawRect(x0-4, y0-4, 8, 8);                
                break;
            
            case 8:
                // ...draw a filled square...                
                g.fillRect(x0-4, y0-4, 8, 8);                
                break;

            case 9:
            case 10:
                // ...draw a diamond...                
                g.rotate(Math.toRadians(45.0), x0, y0);
                if (theSymbol.plotSymbol == 9)
                   g.drawRect(x0-4, y0-4, 8, 8);
                if (theSymbol.plotSymbol == 10)
                   g.fillRect(x0-4, y0-4, 8, 8);
                g.rotate(Math.toRadians(-45.0), x0, y0);
                break;

            default:
                // ...draw line between...
                g.drawLine(x0, y0, x1, y1);
                break;
            }   
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * Draws a bar from each point to the line where the other axis value is 0, clamped to the plot
     * area. Bar thickness is the smallest distance between neighbouring points times widthScale,
     * so that at a scale of 1 or less neighbouring bars do not overlap.
     */
    private void histoPlot(Graphics2D g)
    {
        if (theResults == null)
           return;
        
        // Plot types 5 and 6 draw bars along the y axis, all others along the x axis.
        if (theType.plotType != 5 &&
            theType.plotType != 6) 
        {
          int x0;
          double barHalfWidth = X_AXIS_LENGTH;
          
          // x0 is the screen y of value 0: 925 - yMin * 800 / (yMin - yMax). Example: yMin -10 and
          // yMax 30 give 925 - 200 = 725, a quarter of the way up.
          x0 = (int) ((Y_AXIS_BASE - (theLimits.yMin * Y_AXIS_LENGTH)
            / (theLimits.yMin - theLimits.yMax)));
          // On a linear axis the baseline is kept between the axis ends. On a log axis the min/max
          // order gives 925 every time, so bars rise from the bottom of the plot.
          if (yAxisInfo.scale.plotScale == PlotScale.LINEAR)
              x0 = (int) Math.max(Math.min(x0, Y_AXIS_BASE), Y_AXIS_END);
          else
              x0 = (int) Math.max(Math.min(x0, Y_AXIS_END), Y_AXIS_BASE);

          for (int i=1; i < theResults.length; i++)
          {
              // barHalfWidth begins as the full axis length, so a single point keeps that width.
              // Example: pixel x values 200, 240 and 300 give half gaps 20 and 30, so 20 is kept.
              double halfWidth = Math.abs((theResults[i].getX() - theResults[i-1].getX())/2.0);
              if (halfWidth < barHalfWidth)
                  barHalfWidth = halfWidth;
          }
          
          // Continuing the example, a widthScale of 0.8 gives ceil(32) = 32 pixels; type 4 is
          // given at least 1 pixel.
          int barWidth = (int) Math.ceil(barHalfWidth*2.0d*theType.widthScale);
          if (barWidth <= 0 && theType.plotType == 4) barWidth = 1;
          
          Composite oldComp = g.getComposite();
          g.setComposite(HISTO_ALPHA);
            
          for (int i=0; i < theResults.length; i++)
          {       
            int x1 = (int) Math.floor(theResults[i].getX() - barHalfWidth*theType.widthScale);
            int y1 = (int) Math.ceil(theResults[i].getY());
            // A negative height means the point lies below the baseline, so the rectangle starts
            // at the baseline and extends down.
            int setHeight = x0-y1;

            // Type 3 draws outlined bars and other types in this branch draw filled bars.
            if (theType.plotType == 3)
                if (setHeight >= 0)  
                   g.drawRect(x1, y1, barWidth, setHeight);
                else
                   g.drawRect(x1, x0, barWidth, -setHeight);
            else
                if (setHeight >= 0)  
                   g.fillRect(x1, y1, barWidth, setHeight);
                else 
                   g.fillRect(x1, x0, barWidth, -setHeight);               

          }
            
          g.setComposite(oldComp);
        }
        else
        {
          int y0;
          double barHalfWidth = Y_AXIS_LENGTH;
          // y0 is the screen x of value 0: 125 - xMin * 1350 / (xMax - xMin). Example: xMin -50
          // and xMax 100 give 125 + 450 = 575. On a log axis the clamp below gives 125 every time.
          y0 = (int) (X_AXIS_BASE - (theLimits.xMin * X_AXIS_LENGTH) 
            / (theLimits.xMax - theLimits.xMin));

          if (xAxisInfo.scale.plotScale == PlotScale.LINEAR)
              y0 = (int) Math.min(Math.max(y0, X_AXIS_BASE), X_AXIS_END);
          else
              y0 = (int) Math.min(Math.max(y0, X_AXIS_END), X_AXIS_BASE);
 
          for (int i=1; i < theResults.length; i++)
          {
              double halfWidth = Math.abs((theResults[i].getY() - theResults[i-1].getY())/2.0);
              if (halfWidth < barHalfWidth)
                  barHalfWidth = halfWidth;
          }
         
          int barWidth = (int) Math.ceil(barHalfWidth*2.0d*theType.widthScale);
          if (barWidth <= 0 && theType.plotType == 6) barWidth = 1;
          
          Composite oldComp = g.getComposite();
          g.setComposite(HISTO_ALPHA);
            
          for (int i=0; i < theResults.length; i++)
          {       
            int y1 = (int) Math.floor(theResults[i].getY() - barHalfWidth*theType.widthScale);
            int x1 = (int) Math.ceil(theResults[i].getX());
            // Bars reach sideways from y0 to each point; a negative width draws from the point
            // back to the baseline. Type 5 outlines, type 6 fills and is given at least 1 pixel of
            // thickness.
            int setWidth = x1 - y0;
 
            if (theType.plotType == 5) 
                if (setWidth >= 0)
                   g.drawRect(y0, y1, setWidth, barWidth);
                else
                   g.drawRect(x1, y1, -setWidth, barWidth);
            else
               if (setWidth >= 0)
                  g.fillRect(y0, y1, setWidth, barWidth);
               else
                  g.fillRect(x1, y1, -setWidth, barWidth);              

          }
            
          g.setComposite(oldComp);
        }
    }

    /**
     * Overloads without a colour use black; missing type and symbol are set up in the full
     * version.
     */
    public void addPlotAttributes(PlotLimits limits)
    {
        addPlotAttributes(limits, null, Color.black, null);
    }

    public void addPlotAttributes(PlotLimits limits, Color color)
    {
        addPlotAttributes(limits, null, color, null);
    }

    public void addPlotAttributes(PlotLimits limits, PlotType plotType)
    {
        addPlotAttributes(limits, plotType, Color.black, null);
    }
    
    public void addPlotAttributes(PlotLimits limits, PlotType plotType, Color color)
    {
        addPlotAttributes(limits, plotType, color, null);
    }
    
    public void addPlotAttributes(PlotLimits limits, PlotType plotType, PlotSymbol plotSymbol)
    {
        addPlotAttributes(limits, plotType, Color.black, plotSymbol);
    }
    
    /**
     * Needs both axes set. theLimits is the caller's object, so on log axes its limits are
     * replaced in place by their base-10 logarithms.
     */
    public void addPlotAttributes(PlotLimits limits, PlotType plotType, Color color, PlotSymbol plotSymbol)
    {
        theLimits = limits;
        
        if (xAxisInfo.scale.plotScale == PlotScale.LOG10)
        {
            theLimits.xMin = PlotScale.log10(limits.xMin);
            theLimits.xMax = PlotScale.log10(limits.xMax);
        }
        if (yAxisInfo.scale.plotScale == PlotScale.LOG10)
        {
            theLimits.yMin = PlotScale.log10(limits.yMin);
            theLimits.yMax = PlotScale.log10(limits.yMax);
        }
        
        defaultType = plotType;
        theType = defaultType;
        
        defaultColor = color;
        theColor = defaultColor;
        
        defaultSymbol = plotSymbol;
        theSymbol = defaultSymbol;

        // With no type given a new PlotType becomes the default, and type 1 with no symbol gets a
        // new PlotSymbol.
        if (theType == null)
            theType = defaultType = new PlotType();
        if (theType.plotType == 1 && theSymbol == null)
            theSymbol = defaultSymbol = new PlotSymbol();

        // m is pixels per x unit. n is negative whenever yMax exceeds yMin, which flips y so
        // larger values sit higher.
        double m = X_AXIS_LENGTH/(theLimits.xMax - theLimits.xMin);
        double n = Y_AXIS_LENGTH/(theLimits.yMin - theLimits.yMax);

        // The transform shifts by the minimum limits, then scales, then moves to the axis origin:
        // x pixel = 125 + (x - xMin) * m and y pixel = 925 + (y - yMin) * n. Example: y limits 0
        // to 100 give n = -8, so y 25 maps to 725.
        xForm = AffineTransform.getTranslateInstance(-theLimits.xMin, -theLimits.yMin);
        xForm.preConcatenate(AffineTransform.getScaleInstance(m,n));                
        xForm.preConcatenate(AffineTransform.getTranslateInstance(X_AXIS_BASE, Y_AXIS_BASE));
    }

    public void drawPlot(Point2D.Double[] inPoints)
    {
        drawPlot(inPoints, defaultType, defaultColor, defaultSymbol);
    }

    public void drawPlot(Point2D.Double[] inPoints, PlotType arg)
    {
        drawPlot(inPoints, arg, defaultColor, defaultSymbol);
    }
    
    public void drawPlot(Point2D.Double[] inPoints, Color arg)
    {
        drawPlot(inPoints, defaultType, arg, defaultSymbol);
    }
    
    public void drawPlot(Point2D.Double[] inPoints, PlotSymbol arg)
    {
        drawPlot(inPoints, defaultType, defaultColor, arg);
    }
    
    public void drawPlot(Point2D.Double[] inPoints, PlotType arg,
      PlotSymbol arg2)
    {
        drawPlot(inPoints, arg, defaultColor, arg2);
    }
    
    public void drawPlot(Point2D.Double[] inPoints, PlotType plotType,
      Color arg)
    {
        drawPlot(inPoints, plotType, arg, defaultSymbol);
    }
    
    public void drawPlot(Point2D.Double[] inPoints, Color arg,
      PlotSymbol arg2)
    {
        drawPlot(inPoints, defaultType, arg, arg2);
    }
    
    /**
     * Points are converted to pixels here with the current xForm, so later addPlotAttributes calls
     * do not move series already stored. The input array becomes the key that ties the series to
     * its type, colour and symbol.
     */
    public void drawPlot(Point2D.Double[] inPoints, PlotType plotType,
      Color arg, PlotSymbol arg2)
    {
        theResults = new Point2D.Double[inPoints.length];
        xForm.transform(scalePoints(inPoints), 0, theResults, 0, inPoints.length);
        if (thePlots == null)
        {
            thePlots = new HashMap<Point2D.Double[], Point2D.Double[]>();
            theTypes = new HashMap<Point2D.Double[], PlotType>();
            theColors = new HashMap<Point2D.Double[], Color>();
            theSymbols = new HashMap<Point2D.Double[], PlotSymbol>();
        }
        thePlots.put(inPoints, theResults);
        theTypes.put(inPoints, plotType);
        theColors.put(inPoints, arg);
        theSymbols.put(inPoints, arg2);

        // Only a repaint is requested here; drawing happens in paintComponent.
        repaint(getVisibleRect());
    }

    /**
     * When neither axis is log the caller's array is returned unchanged; otherwise a new array
     * holds base-10 logs on the log axes, where zero gives negative infinity and negative values
     * give NaN under Math.log.
     */
    private Point2D.Double[] scalePoints(Point2D.Double []inPoints)
    {
        if (xAxisInfo.scale.plotScale != PlotScale.LOG10
          && yAxisInfo.scale.plotScale != PlotScale.LOG10)
            return inPoints;
          
        Point2D.Double [] newPoints = new Point2D.Double[inPoints.length];

        for (int i=0; i < inPoints.length; i++)
        {
            double xPoint;
            double yPoint;
           
            if (xAxisInfo.scale.plotScale == PlotScale.LOG10)
                xPoint = PlotScale.log10(inPoints[i].getX());
            else 
                xPoint = inPoints[i].getX();
                
            if (yAxisInfo.scale.plotScale == PlotScale.LOG10)
                yPoint = PlotScale.log10(inPoints[i].getY());
            else 
                yPoint = inPoints[i].getY(); 
           
            newPoints[i] = new Point2D.Double(xPoint, yPoint);
        }
            
        return newPoints;     
    }

    public PlotPanel addEmptyPanel(String panelTitle)
    {
        return addPlotPanel(panelTitle, null, null);
    }

    /**
     * The child's logical size is this panel's size when it is added, and the child lays out its
     * own children in one row.
     */
    public PlotPanel addPlotPanel(String panelTitle, PlotAxis xAxis, PlotAxis yAxis)
    {
        Dimension panelSize = getSize();
        return (PlotPanel) add(new PlotPanel(panelSize, panelTitle, xAxis, yAxis));
    }

    public PlotPanel addSubPanel(PlotPanel subPanel)
    {
        return (PlotPanel) add(subPanel);
    }
}
