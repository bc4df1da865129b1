/*
 * Draws each data item through StandardXYItemRenderer and then, for an XYZDataset, overlays an
 * error bar from y - z to y + z with a cap at each end, in the item's paint and stroke. The bar is
 * drawn after the base item, so it lies on top of it.
 */
package gov.velvetro.controls.applications.tevchromaticity;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYZDataset;

/**
 * Draws each point like StandardXYItemRenderer of the given type (e.g. 1 = shapes) and, for an
 * XYZDataset, a vertical error bar from y - z to y + z with short caps, in the series paint.
 */
public class ScientificXYItemRenderer extends StandardXYItemRenderer {
 private static final long serialVersionUID = 1L;
 /**
  * Half-length of each cap in Java2D units, so a cap spans 6 units.
  */
 private static final double CAP = 3.0;

 public ScientificXYItemRenderer(int type) {
  super(type);
 }

 @Override
 public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea,
   PlotRenderingInfo info, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis,
   XYDataset dataset, int series, int item, CrosshairState crosshairState, int pass) {
  super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item,
    crosshairState, pass);
  // Only an XYZDataset supplies an error value, and hidden items get no bar.
  if (!(dataset instanceof XYZDataset) || !getItemVisible(series, item)) {
   return;
  }
  double x = dataset.getXValue(series, item);
  double y = dataset.getYValue(series, item);
  double err = ((XYZDataset)dataset).getZValue(series, item);
  // A NaN in x, y or the error leaves only the base item drawn.
  if (Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(err)) {
   return;
  }
  double xx = domainAxis.valueToJava2D(x, dataArea, plot.getDomainAxisEdge());
  // With y = 2 and err = 0.5, the bar spans data values 1.5 to 2.5, converted to screen positions
  // by the range axis.
  double lo = rangeAxis.valueToJava2D(y - err, dataArea, plot.getRangeAxisEdge());
  double hi = rangeAxis.valueToJava2D(y + err, dataArea, plot.getRangeAxisEdge());
  g2.setPaint(getItemPaint(series, item));
  g2.setStroke(getItemStroke(series, item));
  // In horizontal orientation the screen axes swap, so the domain position becomes screen y and
  // the bar runs horizontally.
  if (plot.getOrientation() == PlotOrientation.VERTICAL) {
   g2.draw(new Line2D.Double(xx, lo, xx, hi));
   g2.draw(new Line2D.Double(xx - CAP, lo, xx + CAP, lo));
   g2.draw(new Line2D.Double(xx - CAP, hi, xx + CAP, hi));
  } else {
   g2.draw(new Line2D.Double(lo, xx, hi, xx));
   g2.draw(new Line2D.Double(lo, xx - CAP, lo, xx + CAP));
   g2.draw(new Line2D.Double(hi, xx - CAP, hi, xx + CAP));
  }
 }
}
