/*
 * Widens a contour chart's data grid so that it covers a requested x/y view range, then moves the
 * chart axes to that range. setContourChartLimits first calls getChartDataSet to cache the data
 * set's point counts, bounds and grid step in fields. It then builds expanded x, y and z arrays,
 * copies the original samples into their offset position and writes the arrays back into the same
 * data set. Grid cells added this way get evenly stepped axis values and z values of 0.0, the
 * default for a new double array. getXRange and getYRange report the cached bounds, so they only
 * match the data set after setContourChartLimits has run.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet3D;
import cern.jdve.utils.DataRange;

public class ContourChartPlotLimits {
  private final Chart theChart;
  private DefaultDataSet3D theDataSet;
 
  private int xArraySize;
  private int yArraySize;
  private double xMin;
  private double xMax;
  private double yMin;
  private double yMax;
  private double xDelta;
  private double yDelta;
  /**
   * Expanded axis and z arrays handed to the data set; they are reallocated on each call that
   * extends an axis and kept between calls.
   */
  private double[] xValsExpanded;
  private double[] yValsExpanded;
  private double[][] zValsExpanded;

  public ContourChartPlotLimits(Chart theChart) {
    this.theChart = theChart;
  }
  
  public DataRange getXRange() {
    DataRange mr = new DataRange();
    mr.set(xMin, xMax);
    return mr;
  }
  
  public DataRange getYRange() {
    DataRange mr = new DataRange();
    mr.set(yMin, yMax);
    return mr;
  }

  /**
   * Caches the chart's data set and its counts, bounds and spacing; the step assumes evenly spaced
   * samples, e.g. x from 0 to 10 over 11 points gives xDelta 1.0.
   */
  private void getChartDataSet() {
    theDataSet = (DefaultDataSet3D) theChart.getDataSet();
    xArraySize = theDataSet.getXDataCount();
    yArraySize = theDataSet.getYDataCount();
    xMin = theDataSet.getXRange().getMin();
    xMax = theDataSet.getXRange().getMax();
    yMin = theDataSet.getYRange().getMin();
    yMax = theDataSet.getYRange().getMax();
    xDelta = (xMax - xMin) / (double) (xArraySize-1);
    yDelta = (yMax - yMin) / (double) (yArraySize-1);
  }
  
  /**
   * The grid is extended only when a requested bound lies more than one grid step beyond the data;
   * a smaller overshoot only moves the axes.
   */
  void setContourChartLimits(DataRange thisXRange, DataRange thisYRange) {
    int i, j;

    boolean xRangeChanged = false;
    boolean yRangeChanged = false;
    boolean totalRangeChanged = false;
    int xRangeRows = 0;
    int yRangeColumns = 0;
    boolean xRangeExtendLeft = false;
    boolean xRangeExtendRight = false;
    int xRangeStartIndex = 0;
    int xRangeEndIndex = 0;
    int xExpandedArraySize = 0;
    boolean yRangeExtendBottom = false;
    boolean yRangeExtendTop = false;
    int yRangeStartIndex = 0;
    int yRangeEndIndex = 0;
    int yExpandedArraySize = 0;
    
    double thisXRangeMin = thisXRange.getMin();
    double thisXRangeMax = thisXRange.getMax();
    double thisYRangeMin = thisYRange.getMin();
    double thisYRangeMax = thisYRange.getMax();
    
    getChartDataSet();

    xRangeStartIndex = 0;
    yRangeStartIndex = 0;
    xRangeEndIndex = xRangeStartIndex + xArraySize;
    yRangeEndIndex = yRangeStartIndex + yArraySize;
    xExpandedArraySize = xArraySize;
    // Example: xMin 0, xDelta 1, requested min -3.5 gives (0 - -3.5)/1 = 3.5, truncated to 3, plus
    // 1, so 4 cells are prepended.
    if ((thisXRangeMin < (xMin - xDelta)) || (thisXRangeMax > (xMax + xDelta))) {
      xRangeChanged = true;
      if (thisXRangeMin < (xMin - xDelta)) {
        xRangeExtendLeft = true;
        xRangeRows += 1;
        xExpandedArraySize += ((int) ((xMin - thisXRangeMin) / xDelta) + 1);
      }
      if (thisXRangeMax > (xMax + xDelta)) {
        xRangeExtendRight = true;
        xRangeRows += 1;
        xExpandedArraySize += ((int) ((thisXRangeMax - xMax) / xDelta) + 1);
      }
      xValsExpanded = new double[xExpandedArraySize];
      if (xRangeExtendLeft) {
        // The original samples start after the prepended cells; with the example above they begin
        // at index 4, after the padding values -3.5, -2.5, -1.5 and -0.5.
        xRangeStartIndex += ((int) ((xMin - thisXRangeMin) / xDelta) + 1);
        xRangeEndIndex = xRangeStartIndex + xArraySize;
        xValsExpanded[0] = thisXRangeMin;
        for (i=1; i<xRangeStartIndex; i++) {
          xValsExpanded[i] = xValsExpanded[i-1] + xDelta;
        }
      } else {
        xRangeEndIndex = xRangeStartIndex + xArraySize;
      }
      for (i=xRangeStartIndex; i<xRangeEndIndex; i++) {
        xValsExpanded[i] = theDataSet.getX(i-xRangeStartIndex);
      }
      if (xRangeExtendRight) {
        // Right padding continues from the last original sample in steps of xDelta.
        for (i=xRangeEndIndex; i<xExpandedArraySize; i++) {
          xValsExpanded[i] = xValsExpanded[i-1] + xDelta;
        }
      }
    }

    yExpandedArraySize = yArraySize;
    if ((thisYRangeMin < (yMin - yDelta)) || (thisYRangeMax > (yMax + yDelta))) {
      yRangeChanged = true;
      if (thisYRangeMin < (yMin - yDelta)) {
        yRangeExtendBottom = true;
        yRangeColumns += 1;
        yExpandedArraySize += ((int) ((yMin - thisYRangeMin) / yDelta) + 1);
      }
      if (thisYRangeMax > (yMax + yDelta)) {
        yRangeExtendTop = true;
        yRangeColumns += 1;
        yExpandedArraySize += ((int) ((thisYRangeMax - yMax) / yDelta) + 1);
      }
      yValsExpanded = new double[yExpandedArraySize];
      if (yRangeExtendBottom) {
        yRangeStartIndex += ((int) ((yMin - thisYRangeMin) / yDelta) + 1);
        yRangeEndIndex = yRangeStartIndex + yArraySize;
        yValsExpanded[0] = thisYRangeMin;
        for (i=1; i<yRangeStartIndex; i++) {
          yValsExpanded[i] = yValsExpanded[i-1] + yDelta;
        }
      } else {
        yRangeEndIndex = yRangeStartIndex + yArraySize;
      }
      for (i=yRangeStartIndex; i<yRangeEndIndex; i++) {
        yValsExpanded[i] = theDataSet.getY(i-yRangeStartIndex);
      }
      if (yRangeExtendTop) {
        for (i=yRangeEndIndex; i<yExpandedArraySize; i++) {
          yValsExpanded[i] = yValsExpanded[i-1] + yDelta;
        }
      }
    }

    // xRangeRows and yRangeColumns count the extended sides of each axis (0 to 2); any nonzero
    // count sizes z on that axis's expanded length, and the cells not filled below stay 0.0.
    if (xRangeRows > 0 && yRangeColumns > 0) {
      totalRangeChanged = true;
      zValsExpanded = new double[xExpandedArraySize][yExpandedArraySize];
    } else if (xRangeRows > 0) {
      totalRangeChanged = true;
      zValsExpanded = new double[xExpandedArraySize][yArraySize];
    } else if (yRangeColumns > 0) {
      totalRangeChanged = true;
      zValsExpanded = new double[xArraySize][yExpandedArraySize];
    }
    
    if (totalRangeChanged) { // Array had to be resized, so fill array
      // Copies the original z block into its offset position inside the larger array.
      for (i=xRangeStartIndex; i<xRangeEndIndex; i++) {
        for (j=yRangeStartIndex; j<yRangeEndIndex; j++) {
          zValsExpanded[i][j] = theDataSet.getZ(i-xRangeStartIndex, j-yRangeStartIndex);
        }
      }
      // At most one branch runs here, and it rebuilds the value array of the axis that was not
      // extended, so the arrays passed to set match the z dimensions; that axis's start index is
      // 0.
      if (!xRangeChanged) {
        xValsExpanded = new double[xArraySize];
        for (i=xRangeStartIndex; i<xRangeEndIndex; i++) {
          xValsExpanded[i] = theDataSet.getX(i-xRangeStartIndex);
        }
      } else if (!yRangeChanged) {
        yValsExpanded = new double[yArraySize];
        for (j=yRangeStartIndex; j<yRangeEndIndex; j++) {
          yValsExpanded[j] = theDataSet.getY(j-yRangeStartIndex);
        }
      }
      
      theDataSet.set(xValsExpanded, yValsExpanded, zValsExpanded, true, true);
      theChart.getXAxis().setRange(thisXRangeMin, thisXRangeMax);
      theChart.getYAxis().setRange(thisYRangeMin, thisYRangeMax);
      
    } else if (!xRangeChanged && !yRangeChanged) { // No resizing occurred, just update plot view
 
      // Nothing was extended, so only the visible range changes and the data set is left as it is.
      theChart.getXAxis().setRange(thisXRangeMin, thisXRangeMax);
      theChart.getYAxis().setRange(thisYRangeMin, thisYRangeMax);
      
    }
  }
}
