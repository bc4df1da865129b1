/*
 * Turns time-stamped position readings into a plotting data set with error bars on both axes. The
 * points live in an internal YXDataSet, with times as x and readings as y, and the count and
 * coordinate accessors delegate to it. The error getters take widths from the RMS arrays or, when
 * no x RMS is given, from the spacing of neighbouring points.
 */
package gov.velvetro.controls.applications.LinacBPM;

import cern.jdve.data.AbstractErrorDataSet;
import cern.jdve.data.DataSetError;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.YXDataSet;

/*
 * RMS dataset
 */
public class ErrorDataSet extends AbstractErrorDataSet implements DataSetError {

    /**
     * XY means the plot asks for error widths on both the x and the y axis.
     */
    public DataSetError.ErrorType getErrorType() {
      return DataSetError.ErrorType.XY;
    }
    private DefaultDataSet internalDataSet;
    private double[] rmsX;
    private double[] rmsY;

    public ErrorDataSet(String name) {
        super(name);
        internalDataSet = new YXDataSet(name);
    }

    public ErrorDataSet(String name, long[] times, double[] x, double[] y) {
        super(name);
        // The long times are widened to double so the internal set can hold them; values up to
        // 2^53 convert exactly.
        double[] xDouble = new double[times.length];
        for (int i = 0; i < xDouble.length; i++) {
            xDouble[i] = times[i];
        }
        internalDataSet = new YXDataSet(name, xDouble, x);
        // With no x RMS, the x errors fall back to the spacing rule in getXErrorNegative.
        this.rmsX = null;
        this.rmsY = y;
    }

    public ErrorDataSet(String name, long[] times, double[] x, double[] rmx, double[] rmy) {
        super(name);
        double[] temp = new double[times.length];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = times[i];
        }
        internalDataSet = new YXDataSet(name, temp, x);
        this.rmsX = rmx;
        this.rmsY = rmy;
    }

    public ErrorDataSet(String name, double[] times, double[] x, double[] rmx, double[] rmy) {
        super(name);
        internalDataSet = new YXDataSet(name, times, x);
        this.rmsX = rmx;
        this.rmsY = rmy;
    }

    /**
     * Without rmsX, the width is 0.49 of the gap to the next point, or to the previous point for
     * the last one. Example: x = 10, 20, 30 gives 4.9 for every point, so the facing bars of two
     * neighbours cover 0.98 of the gap and do not meet. With zero or one point the width is 0.
     */
    public double getXErrorNegative(int i) {
        double deltax = 0;
        if (this.rmsX != null) {
            deltax = this.rmsX[i];
        } else if (internalDataSet.getDataCount() > 1) {
            if ((i + 1) == internalDataSet.getDataCount()) {
                deltax = .49 * (internalDataSet.getX(i) - internalDataSet.getX(i - 1));
            } else {
                deltax = .49 * (internalDataSet.getX(i) - internalDataSet.getX(i + 1));
            }
        }
        return Math.abs(deltax);
    }

    /**
     * Gives the same width as getXErrorNegative, so the x bars are symmetric.
     */
    public double getXErrorPositive(int i) {
        double deltax = 0;
        if (this.rmsX != null) {
            deltax = this.rmsX[i];
        } else if (internalDataSet.getDataCount() > 1) {
            if ((i + 1) == internalDataSet.getDataCount()) {
                deltax = .49 * (internalDataSet.getX(i) - internalDataSet.getX(i - 1));
            } else {
                deltax = .49 * (internalDataSet.getX(i) - internalDataSet.getX(i + 1));
            }
        }
        return Math.abs(deltax);
    }

    /**
     * Indexed like the points. rmsY is set only by the constructors that take data, and the
     * positive width is the same value.
     */
    public double getYErrorNegative(int i) {
        return this.rmsY[i];
    }

    public double getYErrorPositive(int i) {
        return this.rmsY[i];
    }

    /**
     * Only the point list changes here, while rmsX and rmsY keep their contents.
     */
    public void add(int arg0, double x, double y) {
        internalDataSet.add(arg0, x, y);
        System.err.println("Add called!");

    }

    public int getDataCount() {
        return internalDataSet.getDataCount();
    }

    public double getX(int i) {
        return internalDataSet.getX(i);
    }

    public double getY(int i) {
        return internalDataSet.getY(i);
    }

    public void remove(int arg0, int arg1) {
        internalDataSet.remove(arg0, arg1);
        System.err.println("Remove called!");
    }
}
