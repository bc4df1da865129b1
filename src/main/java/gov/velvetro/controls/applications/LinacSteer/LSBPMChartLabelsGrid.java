/*
 * Paints the overlay of a BPM position chart on top of the chart library's grid: a crosshair at
 * the nominal position, text for the nominal and tolerance, a stale-data warning, the latest
 * point's offset from nominal with minimum and maximum, and a line toward the nominal when it is
 * off the plot. draw runs three helpers in a fixed order on one Graphics2D. Each helper reads
 * everything from the chart held in the single field: coordinate system 0 maps values to pixels,
 * current data set 0 holds the position history and data set 1 holds the current point.
 */
package gov.velvetro.controls.applications.LinacSteer;

import cern.jdve.Grid;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

public class LSBPMChartLabelsGrid extends Grid
{
    /**
     * Chart whose nominal, tolerance, header text and data sets every drawing step reads; while it
     * is null, draw returns without painting anything.
     */
    private LSBPMChart bpmChart;



    public LSBPMChartLabelsGrid(LSBPMChart bpmChart)
    {
        setBPMChart(bpmChart);
    } // end constructor



    public void draw(Graphics2D g)
    {
        // Set before the early return, so the hint stays on the graphics even when nothing else is
        // drawn.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // The whole overlay follows the grid line visibility flags: hiding both major and minor
        // lines hides all of it.
        if (getBPMChart() == null || (!isMajorLineVisible() && !isMinorLineVisible()))
        {
            return;
        }

        // Only stroke and color are saved and restored; the font and the clip set by the helpers
        // stay on g afterwards.
        Stroke oldStroke = g.getStroke();
        Color oldColor = g.getColor();

        // drawTolerance runs first because it sets the clip to the plot rectangle, and that clip
        // then also limits the labels and the vector line drawn after it.
        drawTolerance(g);
        drawLabels(g);
        drawVector(g);

        g.setStroke(oldStroke);
        g.setColor(oldColor);
    } // end draw



    private void drawTolerance(Graphics2D g)
    {
        // Nominal position mapped from data units to pixels through coordinate system 0, the same
        // mapping the vector line uses.
        Point nominal = new Point(getBPMChart().getCoordinateSystem(0).xToDisplay(getBPMChart().getXNominal().doubleValue()), getBPMChart().getCoordinateSystem(0).yToDisplay(getBPMChart().getYNominal().doubleValue()));
        int xTolerance = Math.abs((getBPMChart().getCoordinateSystem(0).xToDisplay(getBPMChart().getXNominal().doubleValue()) - getBPMChart().getCoordinateSystem(0).xToDisplay(getBPMChart().getXNominal().doubleValue() - getBPMChart().getXTolerance().doubleValue())));
        int yTolerance = Math.abs((getBPMChart().getCoordinateSystem(0).yToDisplay(getBPMChart().getYNominal().doubleValue()) - getBPMChart().getCoordinateSystem(0).yToDisplay(getBPMChart().getYNominal().doubleValue() - getBPMChart().getYTolerance().doubleValue())));
        Rectangle plotBounds = getBPMChart().getArea().getPlotRect();
        g.setClip(plotBounds.x, plotBounds.y, plotBounds.width, plotBounds.height);
        g.setStroke(new BasicStroke((float) 1.0));
        // Light gray guide lines run from each plot edge toward the nominal and stop 10% of the
        // plot width or height short of it; on a 400-pixel-wide plot the horizontal ones end 40
        // pixels either side of nominal.x.
        g.setColor(Color.LIGHT_GRAY);
        g.drawLine(plotBounds.x, nominal.y, nominal.x - (int)(plotBounds.width * 0.10), nominal.y);
        g.drawLine(plotBounds.x + plotBounds.width, nominal.y, nominal.x + (int)(plotBounds.width * 0.10), nominal.y);
        g.drawLine(nominal.x, nominal.y - (int)(plotBounds.height * 0.10), nominal.x, plotBounds.y);
        g.drawLine(nominal.x, nominal.y + (int)(plotBounds.height * 0.10), nominal.x, plotBounds.y + plotBounds.height);
        // The black cross reaches 5% of the plot size each side of the nominal, so on the same
        // 400-pixel plot it is 40 pixels wide and sits inside the 80-pixel gap left by the gray
        // lines.
        g.setColor(Color.BLACK);
        g.drawLine(nominal.x - (int)(plotBounds.width * 0.05), nominal.y, nominal.x + (int)(plotBounds.width * 0.05), nominal.y);
        g.setColor(Color.BLACK);
        g.drawLine(nominal.x, nominal.y - (int)(plotBounds.height * 0.05), nominal.x, nominal.y + (int)(plotBounds.height * 0.05));
    } // end drawTolerance



    private void drawLabels(Graphics2D g)
    {
        Rectangle bounds = getBPMChart().getArea().getPlotRect();
        g.setColor(getBPMChart().getForeground());
        g.setFont(new Font("Arial", Font.BOLD, 12));
        // The header and the two nominal rows are always drawn; the "0.##" format turns a nominal
        // of 1.5 with tolerance 0.25 into "1.5 ±0.25".
        g.drawString(getBPMChart().getHeaderText() + " (mm)", bounds.x, bounds.y + 10);
        g.setColor(Color.GRAY);
        g.setFont(new Font("Arial", Font.PLAIN, 12));
        g.drawString("H NOM:", bounds.x, bounds.y + 25);
        g.drawString("V NOM:", bounds.x, bounds.y + 40);
        g.setColor(getBPMChart().getForeground());
        g.drawString(LSConstants.DOUBLE_FORMAT_NORMAL.format(getBPMChart().getXNominal()) + " \u00b1" + LSConstants.DOUBLE_FORMAT_NORMAL.format(getBPMChart().getXTolerance()), bounds.x + 50, bounds.y + 25);
        g.drawString(LSConstants.DOUBLE_FORMAT_NORMAL.format(getBPMChart().getYNominal()) + " \u00b1" + LSConstants.DOUBLE_FORMAT_NORMAL.format(getBPMChart().getYTolerance()), bounds.x + 50, bounds.y + 40);

        // Data counts as stale when set 0 has at least two points and its last two share an X or a
        // Y value; for example (1.2, 0.5) followed by (1.2, 0.7) match in X and show the warning.
        // The count check keeps getDataCount() - 2 from going below zero.
        if (getBPMChart().getRenderer(0).getDataSource().getDataSetsCount() > 0 &&
                getBPMChart().getCurrentDataSet(0).getDataCount() >= 2 &&
            (getBPMChart().getCurrentDataSet(0).getX(getBPMChart().getCurrentDataSet(0).getDataCount() - 2) ==
                getBPMChart().getCurrentDataSet(0).getX(getBPMChart().getCurrentDataSet(0).getDataCount() - 1) ||
            getBPMChart().getCurrentDataSet(0).getY(getBPMChart().getCurrentDataSet(0).getDataCount() - 2) ==
                getBPMChart().getCurrentDataSet(0).getY(getBPMChart().getCurrentDataSet(0).getDataCount() - 1)))
        {
            g.setColor(Color.RED);
            g.setFont(new Font("Arial", Font.PLAIN, 16));
            g.drawString("Stale Data", bounds.width/2 - 20, bounds.height/2);
        } // end if

        // Offset, minimum and maximum text appear only when data set 1 has a point and its
        // "visible" property equals Boolean true.
        if (getBPMChart().getRenderer(1).getDataSource().getDataSetsCount() > 0 &&
                getBPMChart().getCurrentDataSet(1).getDataCount() > 0 && getBPMChart().getCurrentDataSet(1).getProperty("visible").equals(true))
        {
            g.setColor(Color.GRAY);
            g.setFont(new Font("Arial", Font.PLAIN, 12));
            // Offsets are the first point of set 1 minus the nominal, in chart units.
            Double bpmYValue = getBPMChart().getCurrentDataSet(1).getY(0) - getBPMChart().getYNominal();
            Double bpmXValue = getBPMChart().getCurrentDataSet(1).getX(0) - getBPMChart().getXNominal();
            g.drawString("H \u0394:", bounds.width - 65, bounds.height - 15);
            g.drawString("V \u0394:", bounds.width - 65, bounds.height);
            g.drawString("H MIN:", bounds.x, bounds.height - 15);
            g.drawString("V MIN:", bounds.x, bounds.height);
            g.drawString("H MAX:", bounds.width - 65, bounds.y + 10);
            g.drawString("V MAX:", bounds.width - 65, bounds.y + 25);
            
            // An offset beyond tolerance is drawn bold red: X of 2.3 against nominal 2.0 and
            // tolerance 0.25 gives 0.3 > 0.25, shown as "0.3". An offset exactly equal to the
            // tolerance stays normal.
            if (Math.abs(bpmXValue.doubleValue()) > (getBPMChart().getXTolerance()))
            {
                g.setFont(new Font("Arial", Font.BOLD,12));
                g.setColor(Color.RED);
            }
            else
            {
                g.setFont(new Font("Arial", Font.PLAIN,12));
                g.setColor(getBPMChart().getForeground());
            }
            g.drawString(LSConstants.DOUBLE_FORMAT_NORMAL.format(bpmXValue), bounds.width - 35, bounds.height - 15);
            
            if (Math.abs(bpmYValue.doubleValue()) > (getBPMChart().getYTolerance()))
            {
                g.setFont(new Font("Arial", Font.BOLD,12));
                g.setColor(Color.RED);
            }
            else
            {
                g.setFont(new Font("Arial", Font.PLAIN,12));
                g.setColor(getBPMChart().getForeground());
            }
            g.drawString(LSConstants.DOUBLE_FORMAT_NORMAL.format(bpmYValue), bounds.width - 35, bounds.height);
            
            // Font and color are reset because the Y offset may have left them bold red; the
            // nominal rows are then drawn again over the ones painted near the top of the method.
            g.setFont(new Font("Arial", Font.PLAIN,12));
            g.setColor(getBPMChart().getForeground());
            g.drawString(LSConstants.DOUBLE_FORMAT_NORMAL.format(getBPMChart().getXNominal()) + " \u00b1" + LSConstants.DOUBLE_FORMAT_NORMAL.format(getBPMChart().getXTolerance()), bounds.x + 50, bounds.y + 25);
            g.drawString(LSConstants.DOUBLE_FORMAT_NORMAL.format(getBPMChart().getYNominal()) + " \u00b1" + LSConstants.DOUBLE_FORMAT_NORMAL.format(getBPMChart().getYTolerance()), bounds.x + 50, bounds.y + 40);
            // Minimum and maximum come from the X and Y ranges of data set 0, the history, not
            // from the current point in set 1.
            g.drawString(LSConstants.DOUBLE_FORMAT_NORMAL.format(getBPMChart().getCurrentDataSet(0).getXRange().getMin()), bounds.x + 45, bounds.height - 15);
            g.drawString(LSConstants.DOUBLE_FORMAT_NORMAL.format(getBPMChart().getCurrentDataSet(0).getYRange().getMin()), bounds.x + 45, bounds.height);
            g.drawString(LSConstants.DOUBLE_FORMAT_NORMAL.format(getBPMChart().getCurrentDataSet(0).getXRange().getMax()), bounds.width - 20, bounds.y + 10);
            g.drawString(LSConstants.DOUBLE_FORMAT_NORMAL.format(getBPMChart().getCurrentDataSet(0).getYRange().getMax()), bounds.width - 20, bounds.y + 25);
        } // end if
    } // end drawLabels



    private void drawVector(Graphics2D g)
    {
        Rectangle bounds = getBPMChart().getArea().getPlotRect();

        // draw a line from the current position toward the nominal when the nominal lies outside the plot
        if (getBPMChart().getRenderer(1).getDataSource().getDataSetsCount() > 0 &&
                getBPMChart().getCurrentDataSet(1).getDataCount() > 0 && getBPMChart().getCurrentDataSet(1).getProperty("visible").equals(true) &&
                (getBPMChart().getCoordinateSystem(0).xToDisplay(getBPMChart().getXNominal().doubleValue()) > bounds.width || getBPMChart().getCoordinateSystem(0).xToDisplay(getBPMChart().getXNominal().doubleValue()) < bounds.x ||
                getBPMChart().getCoordinateSystem(0).yToDisplay(getBPMChart().getYNominal().doubleValue()) > bounds.height || getBPMChart().getCoordinateSystem(0).yToDisplay(getBPMChart().getYNominal().doubleValue()) < bounds.y))
        {
            g.setStroke(new BasicStroke((float) 1.0));
            g.setColor(Color.DARK_GRAY);
            g.setColor(Color.BLACK);
            // The line ends at the nominal's pixel position outside the plot, but the clip left by
            // drawTolerance shows only the part inside the plot rectangle, so it reads as a
            // pointer toward the nominal.
            g.drawLine(getBPMChart().getCoordinateSystem(0).xToDisplay(getBPMChart().getCurrentDataSet(1).getX(0)), getBPMChart().getCoordinateSystem(0).yToDisplay(getBPMChart().getCurrentDataSet(1).getY(0)), getBPMChart().getCoordinateSystem(0).xToDisplay(getBPMChart().getXNominal().doubleValue()), getBPMChart().getCoordinateSystem(0).yToDisplay(getBPMChart().getYNominal().doubleValue()));
        } // end if      
    } // end drawVector



    public void repaintGrid()
    {
        // Paints at once onto the chart's own Graphics from getGraphics, rather than through the
        // chart's normal painting.
        draw((Graphics2D)getBPMChart().getGraphics());
    } // repaintGrid



    public void setBPMChart(LSBPMChart bpmChart)
    {
        this.bpmChart = bpmChart;
    } // end setBPMChart



    public LSBPMChart getBPMChart()
    {
        return bpmChart;
    } // end getBPMChart

} // end LinacSteer BPM Chart Labels Grid class
