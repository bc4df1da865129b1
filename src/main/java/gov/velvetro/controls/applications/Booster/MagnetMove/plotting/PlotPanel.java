/*
 * Draws stored data curves inside a fixed axis box and scales the whole drawing to the panel's
 * current size. addPlotAttributes must run first: it stores the limits, the default look and the
 * affine map from data values to base pixel coordinates. drawPlot then maps a point array through
 * that transform once, keeps the pixel copy in maps keyed by the caller's array, and asks for a
 * repaint. paintComponent saves the Graphics2D state, lets updatePlot draw both axes with ticks
 * and labels and then each stored curve as points, lines or bars, and restores the state. When an
 * axis has plotScale 1, limits and points pass through PlotScale.log10 and tick labels through
 * PlotScale.exp10.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.plotting;

import java.awt.geom.Point2D;

public class PlotPanel extends javax.swing.JPanel
{
    private static final long serialVersionUID = 1L;
    /**
     * The axis box in base coordinates: x runs from 105 to 1170, and y runs from 795 at the bottom
     * up to 50 at the top, giving lengths of 1065 and 745.
     */
    private static final double X_AXIS_BASE = 105.0;
    private static final double X_AXIS_END = 1170.0;
    private static final double Y_AXIS_BASE = 795.0;
    private static final double Y_AXIS_END = 50.0;
    private static final double X_AXIS_LENGTH = X_AXIS_END - X_AXIS_BASE;
    private static final double Y_AXIS_LENGTH = Y_AXIS_BASE - Y_AXIS_END;
    private static final double MAJOR_TICK_SIZE = 10.0;
    private static final double MINOR_TICK_SIZE = MAJOR_TICK_SIZE / 2.0;
    /**
     * Tolerance used when stepping tick values, so that accumulated floating-point error adds no
     * extra tick and puts no minor tick on top of a major one.
     */
    private static final double DELTA_ERROR = 0.000005;
    private static final int LABEL_PT_BASE = 28;
    /**
     * This gives 24 points for tick labels; the border title gets 14.
     */
    private static final int UNITS_PT_BASE = (LABEL_PT_BASE * 6) / 7;
    private static final int BORDER_PT_BASE = LABEL_PT_BASE / 2;
    private static final java.text.DecimalFormat DEC_FORMAT = new java.text.DecimalFormat("#,###.###");
    private static final java.text.DecimalFormat EXP_FORMAT = new java.text.DecimalFormat("0.##E0");
    private static final java.awt.AlphaComposite HISTO_ALPHA = java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.8f);
    private static final java.awt.geom.Line2D.Double X_AXIS = new java.awt.geom.Line2D.Double(X_AXIS_BASE, Y_AXIS_BASE, X_AXIS_END, Y_AXIS_BASE);
    private static final java.awt.geom.Line2D.Double Y_AXIS = new java.awt.geom.Line2D.Double(X_AXIS_BASE, Y_AXIS_BASE, X_AXIS_BASE, Y_AXIS_END);
    private static final java.awt.Font LABEL_FONT = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, LABEL_PT_BASE);
    private static final java.awt.Font UNITS_FONT = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, UNITS_PT_BASE);
    private static final java.awt.Font BORDER_FONT = new java.awt.Font("SansSerif", java.awt.Font.BOLD, BORDER_PT_BASE);
    /**
     * Limits for the axis box; for an axis with plotScale 1 the matching pair holds log10 values,
     * which addPlotAttributes writes in place.
     */
    private PlotLimits theLimits;
    /**
     * theType, theColor, theSymbol and theResults describe the curve being handled right now.
     * addPlotAttributes and drawPlot set them, and updatePlot reassigns them for each stored curve
     * before calling pointPlot or histoPlot; the default fields are the fallbacks.
     */
    private PlotType theType, defaultType;
    private java.awt.Color theColor, defaultColor;
    private PlotSymbol theSymbol, defaultSymbol;
    /**
     * Curves are keyed by the caller's original point array, and arrays compare by identity.
     * Passing the same array again replaces that curve, while a new array adds one. The values are
     * already in base pixel coordinates.
     */
    private java.util.Map<java.awt.geom.Point2D.Double[], java.awt.geom.Point2D.Double[]> thePlots;
    private java.util.Map<java.awt.geom.Point2D.Double[], PlotType> theTypes;
    private java.util.Map<java.awt.geom.Point2D.Double[], java.awt.Color> theColors;
    private java.util.Map<java.awt.geom.Point2D.Double[], PlotSymbol> theSymbols;
    private java.awt.geom.Point2D.Double[] theResults;
    /**
     * Maps data values (log10 values on a log axis) to base pixel coordinates. addPlotAttributes
     * rebuilds it, but it is applied only inside drawPlot, so a later limit change does not move
     * curves already stored.
     */
    private java.awt.geom.AffineTransform xForm = new java.awt.geom.AffineTransform();
    /**
     * The virtual drawing size, fixed at construction; updatePlot scales from it to the panel's
     * real size.
     */
    private double baseWidth, baseHeight;
    private PlotAxis xAxisInfo, yAxisInfo;
    private String panelTitle;
    private javax.swing.border.TitledBorder titledBorder1;
    private java.awt.GridLayout gridLayout1 = new java.awt.GridLayout();

    /**
     * The starting dimension minus border and title space fixes the base coordinate space. For
     * example, 1200 by 900 gives 1192 by 872, and a panel later shown at 596 by 436 draws at half
     * scale. Missing tick specs are replaced with defaults, but the axes themselves are not
     * checked here; with a null axis, paintComponent only clears the background.
     */
    public PlotPanel(java.awt.Dimension dim, String title, PlotAxis xAxis, PlotAxis yAxis)
    {
        super();
        this.panelTitle = title;
        this.baseWidth = dim.getWidth() - 8;  // Account for borders.
        this.baseHeight = dim.getHeight() - 28;  // Account for title bar.
        this.xAxisInfo = xAxis;
        this.yAxisInfo = yAxis;

        if((xAxisInfo != null) && (xAxisInfo.ticks == null))
            xAxisInfo.ticks = new TickMarks();
        if((yAxisInfo != null) && (yAxisInfo.ticks == null))
            yAxisInfo.ticks = new TickMarks();

        // Child panels added through addSubPanel are laid out in this grid with 4-pixel gaps.
        gridLayout1.setHgap(4);
        gridLayout1.setVgap(4);
        titledBorder1 = javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.blue), this.panelTitle, javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.BELOW_TOP, BORDER_FONT, java.awt.Color.gray);
        this.setBorder(titledBorder1);
        this.setBackground(java.awt.Color.white);
        this.setLayout(gridLayout1);
    }

    public void setPlotPanelTitle(String title)
    {
        this.titledBorder1.setTitle(title);
        this.setBorder(titledBorder1);
    }

    public void paintComponent(java.awt.Graphics g)
    {
        super.paintComponent(g);

        // With either axis missing nothing is drawn. Otherwise theLimits is read below, so
        // addPlotAttributes must have been called before the first such paint.
        if((xAxisInfo == null) || (yAxisInfo == null))
            return;

        java.awt.Dimension dim = getSize();
        java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
        // updatePlot scales, rotates and clips the shared Graphics2D, so its font, color, hints,
        // clip and transform are saved here and restored afterwards; otherwise, whatever is
        // painted later would inherit the scaling and clip.
        java.awt.Font fontSave = g2.getFont();
        java.awt.Color colorSave = g2.getColor();
        java.awt.RenderingHints hintsSave = g2.getRenderingHints();
        java.awt.Rectangle rectSave = g2.getClipBounds();
        java.awt.geom.AffineTransform xformSave = g2.getTransform();

        updatePlot(dim, g2);

        g2.setTransform(xformSave);
        g2.setClip(rectSave);
        g2.setRenderingHints(hintsSave);
        g2.setColor(colorSave);
        g2.setFont(fontSave);
    }

    private void updatePlot(java.awt.Dimension dim, java.awt.Graphics2D g)
    {
        int labelOffs, labelBase, unitsWidth;
        java.awt.FontMetrics fontMetrics;

        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // All later drawing uses base coordinates. This stretch maps baseWidth by baseHeight onto
        // the current size separately in each direction, so the aspect ratio can change.
        g.scale(dim.width / baseWidth, dim.height / baseHeight);
        g.setFont(UNITS_FONT);
        fontMetrics = g.getFontMetrics();
        // Both axes and their tick labels are drawn before the label font is set, so tick labels
        // use the units font.
        plotAxis(0, g, fontMetrics);
        plotAxis(1, g, fontMetrics);
        // The x title sits below the tick labels: one font height plus the minor tick size clears
        // the tick labels, and one more font height is added below that.
        labelOffs = fontMetrics.getHeight() + (int) MINOR_TICK_SIZE;
        // The width of a sample tick label, used to place the y title to the left of the y tick
        // labels.
        unitsWidth = fontMetrics.stringWidth("-71.71") + 2;
        g.setFont(LABEL_FONT);
        labelOffs += fontMetrics.getHeight();
        // Centres the x title under the axis box by starting at the axis base and adding half of
        // the length the text leaves free.
        labelBase = (int) (X_AXIS_BASE + ((X_AXIS_LENGTH - fontMetrics.stringWidth(xAxisInfo.label)) / 2.0));
        g.setColor(xAxisInfo.color);
        g.drawString(xAxisInfo.label, labelBase, (int) (Y_AXIS_BASE + labelOffs));
        // After a -90 degree rotation, the drawing x coordinate is the negated screen y, so
        // -Y_AXIS_BASE is the axis bottom and the title reads upward, centred along the y axis.
        // The rotation is undone before the clip and the curves.
        g.rotate(Math.toRadians(-90.0));
        labelBase = (int) (-Y_AXIS_BASE + ((Y_AXIS_LENGTH - fontMetrics.stringWidth(yAxisInfo.label)) / 2.0));
        g.setColor(yAxisInfo.color);
        g.drawString(yAxisInfo.label, labelBase, (int) (X_AXIS_BASE - unitsWidth));
        g.rotate(Math.toRadians(90.0));
        // Curves are clipped to the axis box; the extra pixel keeps lines that lie on the top and
        // right edges.
        g.clipRect((int) X_AXIS_BASE, (int) Y_AXIS_END, (int) X_AXIS_LENGTH + 1, (int) Y_AXIS_LENGTH + 1);

        if(thePlots != null)
        {
            // HashMap order is unspecified, so which curve is drawn over another is not fixed.
            for(java.util.Map.Entry<java.awt.geom.Point2D.Double[], java.awt.geom.Point2D.Double[]> me : thePlots.entrySet())
            {
                Object key = me.getKey();

                theResults = me.getValue();
                theColor = theColors.get(key);
                // A null per-curve color, symbol or type falls back to the defaults set by
                // addPlotAttributes.
                if(theColor == null)
                    theColor = defaultColor;
                theSymbol = theSymbols.get(key);
                if(theSymbol == null)
                    theSymbol = defaultSymbol;
                theType = theTypes.get(key);
                if(theType == null)
                    theType = defaultType;
                g.setColor(theColor);

                // Types 1 and 2 go to pointPlot; every other value, including types 3 to 6, goes
                // to histoPlot.
                switch(theType.plotType)
                {
                    // Point and line plots.
                    case 1:
                    case 2:
                        pointPlot(g);
                        break;
                    default:
                        histoPlot(g);
                        break;
                }
            }    
        }
    }

    /**
     * Draws axis n (0 for x, otherwise y) with its major and minor ticks, optional grid lines and
     * a label at each major tick. Major tick positions are stepped in pixels by delta while their
     * values are stepped by deltaVal; minor ticks are placed by value and mapped through xForm.
     */
    private void plotAxis(int n, java.awt.Graphics2D g, java.awt.FontMetrics fontMetrics)
    {
        java.awt.geom.Point2D.Double pt1 = new java.awt.geom.Point2D.Double(0.0, 0.0);
        java.awt.geom.Point2D.Double pt2 = new java.awt.geom.Point2D.Double(0.0, 0.0);
        java.awt.geom.Line2D.Double ax1 = new java.awt.geom.Line2D.Double();
        java.awt.geom.Line2D.Double ax2 = new java.awt.geom.Line2D.Double();
        double base;
        double end;
        double delta;
        double labelPos;
        double lowVal;
        double highVal;
        double baseVal;
        double deltaVal;
        double subStep;
        double subDelta;
        int labelOffs;
        String tickLabel;
        PlotAxis pax;

        if(n == 0)
        {
            ax1 = X_AXIS;
            base = ax1.x1;
            end = ax1.x2;
            ax2 = Y_AXIS;
            labelPos = Y_AXIS_BASE;
            pax = xAxisInfo;
            labelOffs = fontMetrics.getHeight() + (int) MINOR_TICK_SIZE;
            baseVal = theLimits.xMin;
            highVal = theLimits.xMax;
        }
        else
        {
            // For y, base is the bottom and end is the top, so delta is negative and the pixel
            // position moves up as the value grows.
            ax1 = Y_AXIS;
            base = ax1.y1;
            end = ax1.y2;
            ax2 = X_AXIS;
            labelPos = X_AXIS_BASE;
            pax = yAxisInfo;
            // Each y tick label is raised above its tick by the font leading.
            labelOffs = fontMetrics.getLeading();
            baseVal = theLimits.yMin;
            highVal = theLimits.yMax;
        }

        g.draw(ax1);

        // Example: x limits 0 to 10 with 5 major and 4 minor ticks give delta 213 pixels, deltaVal
        // 2 and subStep 0.5. Minor ticks then fall at 0.5, 1 and 1.5 before the major tick at
        // value 2, which is drawn at x 318.
        delta = (end - base) / pax.ticks.majorTicks;
        lowVal = base;
        deltaVal = (highVal - baseVal) / pax.ticks.majorTicks;
        subStep = deltaVal / pax.ticks.minorTicks;
        tickLabel = plotLabel(pax, baseVal);

        // The label at the start of the axis is drawn here, because the loop labels only the end
        // of each interval.
        if(n == 0)
            g.drawString(tickLabel, (int) lowVal - (fontMetrics.stringWidth(tickLabel) / 2), (int) labelPos + labelOffs);
        else
            g.drawString(tickLabel, (int) labelPos - (fontMetrics.stringWidth(tickLabel) + 2), (int) lowVal - labelOffs);

        // One pass per major interval; the tolerance ends the loop when rounding leaves baseVal
        // just below highVal, which would otherwise add a tick past the end.
        while(baseVal < (highVal - DELTA_ERROR))
        {
            base = baseVal;
            // On a log axis, minor ticks divide each interval evenly in raw units. Example: limits
            // 1 to 1000 with 3 major and 9 minor ticks give deltaVal 1 and, in the first interval,
            // subStep (10 - 1) / 9 = 1, so minor ticks sit at log10 of 2 through 9.
            if(pax.scale.plotScale == 1)
                subStep = (PlotScale.exp10(base + deltaVal) - PlotScale.exp10(base)) / pax.ticks.minorTicks;
            subDelta = subStep;
            if(pax.scale.plotScale == 1)
                end = PlotScale.log10(PlotScale.exp10(base) + subDelta);
            else
                end = base + subDelta;
            lowVal += delta;
            baseVal += deltaVal;

            // Stops short of the next major value so that no minor tick lands on the major tick.
            while(end < (baseVal - DELTA_ERROR))
            {
                // Only this axis's coordinate is set; the other coordinate stays 0 and its
                // transformed value is ignored, because the tick is drawn from the axis line
                // itself.
                if(n == 0)
                    pt1.x = end;
                else
                    pt1.y = end;
                xForm.transform(pt1, pt2);
                if(n == 0)
                    g.drawLine((int) pt2.x, (int) ax1.y1, (int) pt2.x, (int) (ax1.y1 - MINOR_TICK_SIZE));
                else
                    g.drawLine((int) ax1.x1, (int) pt2.y, (int) (ax1.x1 + MINOR_TICK_SIZE), (int) pt2.y);

                subDelta += subStep;
                if(pax.scale.plotScale == 1)
                    end = PlotScale.log10(PlotScale.exp10(base) + subDelta);
                else
                    end = base + subDelta;
            }
            if(n == 0)
            {
                // With grid on, the major tick runs from just outside the axis to the far edge of
                // the box: the top for x, the right side for y.
                if(pax.grid)
                    g.drawLine((int) lowVal, (int) (ax1.y1 + MAJOR_TICK_SIZE), (int) lowVal, (int) ax2.y2);
                else
                    g.drawLine((int) lowVal, (int) (ax1.y1 + MAJOR_TICK_SIZE), (int) lowVal, (int) (ax1.y1 - MAJOR_TICK_SIZE));
            }
            else
            {
                if(pax.grid)
                    g.drawLine((int) (ax1.x1 - MAJOR_TICK_SIZE), (int) lowVal, (int) ax2.x2, (int) lowVal);
                else
                    g.drawLine((int) (ax1.x1 - MAJOR_TICK_SIZE), (int) lowVal, (int) (ax1.x1 + MAJOR_TICK_SIZE), (int) lowVal); 
            }

            // baseVal has already advanced, so this labels the end of the interval.
            tickLabel = plotLabel(pax, baseVal);
            if(n == 0)
                g.drawString(tickLabel, (int) lowVal - (fontMetrics.stringWidth(tickLabel) / 2), (int) labelPos + labelOffs);
            else
                g.drawString(tickLabel, (int) labelPos - (fontMetrics.stringWidth(tickLabel) + 2), (int) lowVal - labelOffs);
        }
    }

    /**
     * On a log axis, the stored log value is turned back through PlotScale.exp10 and shown in
     * exponent form. On a linear axis, values of 10000 or more in size, or under 0.01 (zero
     * included), use exponent form, so 12345 shows as 1.23E4, 0.005 as 5E-3 and zero as 0. All
     * other values use grouping and up to three decimals, so 1234.5 shows as 1,234.5.
     */
    private String plotLabel(PlotAxis pax, double val)
    {
        String datum;

        if(pax.scale.plotScale == 1)
            datum = EXP_FORMAT.format(PlotScale.exp10(val));
        else if((Math.abs(val) >= 10000.0) || (Math.abs(val) < 0.01))
        {
            datum = EXP_FORMAT.format(val);
            if(datum.equals("0E0"))
                datum = "0";
        }
        else
            datum = DEC_FORMAT.format(val);

        return datum;
    }

    /**
     * Draws theResults, which are already in base pixel coordinates, truncated to whole pixels.
     */
    private void pointPlot(java.awt.Graphics2D g)
    {
        if(theResults == null)
            return;

        // Connect the points with lines.
        if((theType.plotType == 2) && (theResults.length > 0))
        {
            int x1, y1, x2, y2;

            x2 = (int) theResults[0].x;
            y2 = (int) theResults[0].y;
            for(int i = 1; i < theResults.length; ++i)
            {
                x1 = x2;
                y1 = y2;
                x2 = (int) theResults[i].x;
                y2 = (int) theResults[i].y;
                g.drawLine(x1, y1, x2, y2);
            }
        }

        // Markers are drawn for any type whenever a symbol is set, so a line plot can have them
        // too; each marker spans 4 pixels either side of its point.
        if(theSymbol != null)
        {
            int x1, y1, x2, y2;

            g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
            for(int i = 0; i < theResults.length; ++i)
            {
                x1 = x2 = (int) theResults[i].x;
                y1 = y2 = (int) theResults[i].y;
                switch(theSymbol.plotSymbol)
                {
                    // An unlisted symbol value draws a zero-length line, which is a single dot.
                    default:
                        g.drawLine(x1, y1, x2, y2);
                        break;
                    case 2:  // X
                    case 4:  // X with cross
                        g.drawLine(x1 - 4, y1 + 4, x2 + 4, y2 - 4);
                        g.drawLine(x1 - 4, y1 - 4, x2 + 4, y2 + 4);
                        // Symbol 4 falls through into the cross case, so it gets both shapes.
                        if(theSymbol.plotSymbol == 2)
                            break;
                    case 3:  // cross
                        g.drawLine(x1 - 4, y1, x2 + 4, y2);
                        g.drawLine(x1, y1 - 4, x2, y2 + 4);
                        break;
                    case 5:
                        g.drawOval(x1 - 4, y1 - 4, 8, 8);
                        break;
                    case 6:
                        g.fillOval(x1 - 4, y1 - 4, 8, 8);
                        break;
                    case 7:
                        g.drawRect(x1 - 4, y1 - 4, 8, 8);
                        break;
                    case 8:
                        g.fillRect(x1 - 4, y1 - 4, 8, 8);
                        break;
                    case 9:   // diamond
                    case 10:  // filled diamond
                        // A diamond is a square rotated 45 degrees about the point; the rotation
                        // is undone at once so later points and curves are unaffected.
                        g.rotate(Math.toRadians(45.0), x1, y1);
                        if(theSymbol.plotSymbol == 9)
                            g.drawRect(x1 - 4, y1 - 4, 8, 8);
                        if(theSymbol.plotSymbol == 10)
                            g.fillRect(x1 - 4, y1 - 4, 8, 8);
                        g.rotate(Math.toRadians(-45.0), x1, y1);
                        break;
                }
            }
            // Antialiasing is switched off rather than restored; paintComponent puts back the
            // saved hints after all curves are drawn.
            g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_OFF);
        }
    }

    /**
     * Draws one bar per point, centred on it, with its thickness taken from the smallest
     * half-spacing between neighbours in array order, scaled by widthScale. Types 5 and 6 draw
     * horizontal bars from the y axis out to each point. Every other type draws vertical bars from
     * each point down to the x axis. Types 3 and 5 are outlines and the rest are filled.
     */
    private void histoPlot(java.awt.Graphics2D g)
    {
        double width;
        int barWidth, x, y, barHeight = 0;

        if(theResults == null)
            return;

        // Horizontal bars along the Y axis.
        if((theType.plotType == 5)
                || (theType.plotType == 6))
        {
            // With a single point there is no spacing, so the half-width stays the full axis
            // length.
            width = Y_AXIS_LENGTH;
            for(int i = 1; i < theResults.length; ++i)
            {
                double newWidth = Math.abs((theResults[i].y - theResults[i - 1].y) / 2.0);

                if(newWidth < width)
                    width = newWidth;
            }
            // Example: y pixels 300, 340 and 420 give half-spacings 20 and 40, so width is 20; a
            // widthScale of 0.5 then gives bars 20 pixels high, the first starting at y 290.
            barHeight = (int) Math.ceil(width * 2.0 * theType.widthScale);
            for(int i = 0; i < theResults.length; ++i)
            {
                y = (int) Math.floor(theResults[i].y - (width * theType.widthScale));
                barWidth = (int) theResults[i].x - (int) X_AXIS_BASE;
                // A point on or left of the axis would give an empty bar, so filled bars keep at
                // least 1 pixel.
                if((barWidth <= 0) && (theType.plotType == 6))
                    barWidth = 1;

                if(theType.plotType == 5)
                    g.drawRect((int) X_AXIS_BASE, y, barWidth, barHeight);
                else
                    g.fillRect((int) X_AXIS_BASE, y, barWidth, barHeight);
            }
        }
        else
        {
            width = X_AXIS_LENGTH;
            for(int i = 1; i < theResults.length; ++i)
            {
                double newWidth = Math.abs((theResults[i].x - theResults[i - 1].x) / 2.0);

                if(newWidth < width)
                    width = newWidth;
            }
            // Example: x pixels 200, 250 and 330 give width 25; a widthScale of 0.8 then gives
            // 40-pixel bars, the first starting at x 180.
            barWidth = (int) (width * 2.0 * theType.widthScale);
            if((barWidth <= 0) && (theType.plotType == 4))
                barWidth = 1;
            for(int i = 0; i < theResults.length; ++i)
            {
                x = (int) (theResults[i].x - (width * theType.widthScale));
                y = (int) theResults[i].y;
                // The bar runs from the point down to the x axis; the extra pixel covers the axis
                // line.
                barHeight = (int) (Y_AXIS_BASE - y) + 1;

                if(theType.plotType == 3)
                    g.drawRect(x, y, barWidth, barHeight);
                else
                    g.fillRect(x, y, barWidth, barHeight);
            }
        }
    }

    /**
     * Each shorter overload passes black when no color is given and null for a missing type or
     * symbol; the full overload then supplies defaults.
     */
    public void addPlotAttributes(PlotLimits limits)
    {
        addPlotAttributes(limits, (PlotType) null, java.awt.Color.black, (PlotSymbol) null);
    }

    public void addPlotAttributes(PlotLimits limits, java.awt.Color color)
    {
        addPlotAttributes(limits, (PlotType) null, color, (PlotSymbol) null);
    }

    public void addPlotAttributes(PlotLimits limits, PlotType type)
    {
        addPlotAttributes(limits, type, java.awt.Color.black, (PlotSymbol) null);
    }

    public void addPlotAttributes(PlotLimits limits, PlotType type, java.awt.Color color)
    {
        addPlotAttributes(limits, type, color, (PlotSymbol) null);
    }

    public void addPlotAttributes(PlotLimits limits, PlotType type, PlotSymbol symbol)
    {
        addPlotAttributes(limits, type, java.awt.Color.black, symbol);
    }

    /**
     * Must be called before drawPlot and before the first paint, with both axes set. The limits
     * object is kept, not copied, and on a log axis its values are replaced in place by their
     * log10, so pass limits in raw units each time.
     */
    public void addPlotAttributes(PlotLimits limits, PlotType type, java.awt.Color color, PlotSymbol symbol)
    {
        this.theLimits = limits;
        if(xAxisInfo.scale.plotScale == 1)
        {
            this.theLimits.xMin = PlotScale.log10(limits.xMin);
            this.theLimits.xMax = PlotScale.log10(limits.xMax);
        }
        if(yAxisInfo.scale.plotScale == 1)
        {
            this.theLimits.yMin = PlotScale.log10(limits.yMin);
            this.theLimits.yMax = PlotScale.log10(limits.yMax);
        }
        this.defaultType = type;
        this.theType = this.defaultType;
        this.defaultColor = color;
        this.theColor = this.defaultColor;
        this.defaultSymbol = symbol;
        this.theSymbol = this.defaultSymbol;

        // A missing type becomes a default PlotType, and type 1 without a symbol gets a default
        // PlotSymbol so that its points stay visible.
        if(this.theType == null)
            this.defaultType = this.theType = new PlotType();
        if((this.theType.plotType == 1) && (this.theSymbol == null))
            this.defaultSymbol = this.theSymbol = new PlotSymbol();

        double scaleX = X_AXIS_LENGTH / (this.theLimits.xMax - this.theLimits.xMin);
        // The y scale uses min minus max, which is negative, so larger values move up the screen;
        // equal min and max would divide by zero.
        double scaleY = Y_AXIS_LENGTH / (this.theLimits.yMin - this.theLimits.yMax);

        // Points are translated by minus min, then scaled, then shifted to the axis origin.
        // Example: x limits 0 to 10 give scaleX 106.5, so x 5 maps to 637.5; y limits 0 to 100
        // give scaleY -7.45, so y 50 maps to 422.5.
        xForm = java.awt.geom.AffineTransform.getTranslateInstance(-this.theLimits.xMin, -this.theLimits.yMin);
        xForm.preConcatenate(java.awt.geom.AffineTransform.getScaleInstance(scaleX, scaleY));
        xForm.preConcatenate(java.awt.geom.AffineTransform.getTranslateInstance(X_AXIS_BASE, Y_AXIS_BASE));
    }

    /**
     * The shorter overloads fill in the defaults from addPlotAttributes.
     */
    public void drawPlot(java.awt.geom.Point2D.Double[] results)
    {
        drawPlot(results, this.defaultType, this.defaultColor, this.defaultSymbol);
    }

    public void drawPlot(java.awt.geom.Point2D.Double[] results, PlotType type)
    {
        drawPlot(results, type, this.defaultColor, this.defaultSymbol);
    }

    public void drawPlot(java.awt.geom.Point2D.Double[] results, java.awt.Color color)
    {
        drawPlot(results, this.defaultType, color, this.defaultSymbol);
    }

    public void drawPlot(java.awt.geom.Point2D.Double[] results, PlotSymbol symbol)
    {
        drawPlot(results, this.defaultType, this.defaultColor, symbol);
    }

    public void drawPlot(java.awt.geom.Point2D.Double[] results, PlotType type, PlotSymbol symbol)
    {
        drawPlot(results, type, this.defaultColor, symbol);
    }

    public void drawPlot(java.awt.geom.Point2D.Double[] results, PlotType type, java.awt.Color color)
    {
        drawPlot(results, type, color, this.defaultSymbol);
    }

    public void drawPlot(java.awt.geom.Point2D.Double[] results, java.awt.Color color, PlotSymbol symbol)
    {
        drawPlot(results, this.defaultType, color, symbol);
    }

    /**
     * Points are converted to pixels now, with the current transform, and stored under the
     * caller's array reference. Changing that array later does not change what is drawn, but
     * calling again with the same array replaces the curve.
     */
    public void drawPlot(java.awt.geom.Point2D.Double[] results, PlotType type, java.awt.Color color, PlotSymbol symbol)
    {
        this.theResults = new java.awt.geom.Point2D.Double[results.length];
        xForm.transform(scalePoints(results), 0, this.theResults, 0, results.length);

        if(this.thePlots == null)
        {
            thePlots = new java.util.HashMap<>();
            theTypes = new java.util.HashMap<>();
            theColors = new java.util.HashMap<>();
            theSymbols = new java.util.HashMap<>();
        }
        thePlots.put(results, this.theResults);
        theTypes.put(results, type);
        theColors.put(results, color);
        theSymbols.put(results, symbol);

        // Only the visible area is repainted, and that paint redraws every stored curve.
        repaint(getVisibleRect());
    }

    /**
     * Returns the input array itself when neither axis has plotScale 1. Otherwise it returns a new
     * array with log10 applied only on those axes, leaving the caller's points unchanged.
     */
    private java.awt.geom.Point2D.Double[] scalePoints(java.awt.geom.Point2D.Double[] rawPoints)
    {
        if((xAxisInfo.scale.plotScale != 1) && (yAxisInfo.scale.plotScale != 1))
            return rawPoints;

        Point2D.Double[] logPoints = new Point2D.Double[rawPoints.length];
        
        for(int i = 0; i < rawPoints.length; ++i)
        {
            double x, y;
            
            if(xAxisInfo.scale.plotScale == 1)
                x = PlotScale.log10(rawPoints[i].x);
            else
                x = rawPoints[i].x;
            if(yAxisInfo.scale.plotScale == 1)
                y = PlotScale.log10(rawPoints[i].y);
            else
                y = rawPoints[i].y;
            logPoints[i] = new Point2D.Double(x, y);
        }
        
        return logPoints;
    }

    /**
     * Container.add returns the component passed in, so the cast gives back the same sub panel,
     * now placed in this panel's grid.
     */
    public PlotPanel addSubPanel(PlotPanel plot)
    {
        return (PlotPanel) add(plot);
    }
}
