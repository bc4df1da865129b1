/*
 * Maps multi-channel samples onto pixel positions for an X-Y plot and passes them to a PlotOption,
 * which does the drawing. Slot 0 of the scale arrays belongs to the X channel, whose window is min
 * to max. Each later value k+1 is mapped with the scale pair in slot k. updatePlot writes every
 * sample into the frame's shared savedDataA buffer and advances savedIndex. redrawData replays
 * from that same buffer, keeping only the runs whose X falls inside the current window.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;
import java.util.Vector;

public class XYPlot extends PlotAdapter implements FTPConstants {

  //Local vars
  Color background  = TIMEBACKGROUND;
  Color foreground  = Color.gray;
  PlotOption plotOption;

  double[] fullScale;
  double[] offset;
  double[] finalScale;
  double[] initScale;
  double[] rawInit;
  double[] rawFinal;

  int[] values;
 
  double k;
  double gridHeight;
  double gridWidth;
  double min;
  double max;
  int y;
  int deviceCount;
  String xDevice;

  FTPFrame ftpFrame;

  double[][] savedData;
  /**
   * Running count of values written by updatePlot; dividing it by the number of values per sample
   * gives the next column.
   */
  int savedIndex = 0;
  int stepSize = 0;

  boolean[] isDecimal;

  Vector<Integer> startIndex = new Vector<Integer>();
  Vector<Integer> endIndex = new Vector<Integer>();


  public XYPlot(int count, FTPFrame ftpFrame, int width) {
    // One extra slot so the X channel fits alongside the count Y channels.
    count++;
    this.ftpFrame = ftpFrame;
    this.gridWidth = width;
    fullScale = new double[count];
    offset = new double[count];
    finalScale = new double[count];
    initScale = new double[count];
    rawInit = new double[count];
    rawFinal = new double[count];

    savedData = new double[count][30000];

    // On the first plot every scale pair starts at the marker value 134217728.0. setFullScale
    // reads that marker as "no scale chosen yet" and fills in a default.
    if (ftpFrame != null && ftpFrame.firstPlot) {
      for (int i=0; i<count; i++) {
        finalScale[i] = 134217728.0;
        initScale[i] = 134217728.0;
      }
    }
  }

  public void setXDevice(String name) {
    xDevice = name;
  }

  public void setDeviceCount(int c) {
    deviceCount = c;
  }

  public void setPlotOption(PlotOption o) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[1];
      ClassBugs.arguments[0] = o;
      ClassBugs.printTrace(this.getClass(), "setPlotOption");
    }
    plotOption = o;
  }

  public void setHeight(int h) {
    gridHeight = h;
  }

  public void setBackground(Color c) {
    background = c;
  }

  public void setForeground(Color c) {
    foreground = c;
  }

  public void setIsDecimal(boolean[] d) {
    isDecimal = d;
  }

  public void setStepSize(int s) {
    stepSize = s;
  }

  /**
   * Records the full scale and offset for slot i and derives a default range. For slot 0 with a
   * frame, the X window comes from the frame's xMin/xMax if it set them; otherwise it is
   * symmetric, so fs 10 and off 2 give min -12 and max 12.
   */
  public void setFullScale(double fs, double off, int i) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[3];
      ClassBugs.arguments[0] = new Double(fs);
      ClassBugs.arguments[1] = new Double(off);
      ClassBugs.arguments[2] = new Integer(i);
      ClassBugs.printTrace(this.getClass(), "setFullScale");
    }

    if (ftpFrame != null && i == 0) {
      if (ftpFrame.xSet) {
        max = ftpFrame.xMax;
        min = ftpFrame.xMin;
        initScale[i] = min;
      } else {
        min = -(fs + off);
        max = fs + off;
      }
    }

    fullScale[i] = fs;
    offset[i] = off;

    // Either branch yields fs plus the size of the offset: fs 10 with off -2 or off 2 both give
    // 12. Only a slot still holding the marker is overwritten, so an earlier setScale survives.
    if (finalScale[i] == 134217728.0) {
      if (off < 0.0)
        finalScale[i] = fullScale[i] - offset[i];
      else
        finalScale[i] = fullScale[i] + offset[i];
    }

    // Defaults to the mirror of finalScale, such as -12. Slot 0 with frame-set X limits has
    // already taken min here, so it is no longer the marker and keeps min.
    if (initScale[i] == 134217728.0)
      initScale[i] = -finalScale[i];
  }

  /**
   * Overwrites the range of slot i unconditionally, which also keeps later setFullScale calls from
   * replacing it.
   */
  public void setScale(double fs, double init, int i) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[3];
      ClassBugs.arguments[0] = new Double(fs);
      ClassBugs.arguments[1] = new Double(init);
      ClassBugs.arguments[2] = new Integer(i);
      ClassBugs.printTrace(this.getClass(), "setScale");
    }
    finalScale[i] = fs;
    initScale[i] = init;
  }

  public void setXScale(double i, double f) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[2];
      ClassBugs.arguments[0] = new Double(i);
      ClassBugs.arguments[1] = new Double(f);
      ClassBugs.printTrace(this.getClass(), "setXScale");
    }
    min = i;
    max = f;
  }

  // Get functions
  public PlotOption getPlotOption() { return plotOption; }

  public Color getBackground() { return background; }

  public Color getForeground() { return foreground; }

  public double getFullScale(int i) {
    return fullScale[i];
  }

  public double getInitScale(int i) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[1];
      ClassBugs.arguments[0] = new Integer(i);
      ClassBugs.printTrace(this.getClass(), "getInitScale");
    }
    return initScale[i];
  }

  public double getFinalScale(int i) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[1];
      ClassBugs.arguments[0] = new Integer(i);
      ClassBugs.printTrace(this.getClass(), "getFinalScale");
    }
    return finalScale[i];
  }

  public double getOffset(int i) {
    return offset[i];
  }

  public void redrawData(int count) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[1];
      ClassBugs.arguments[0] = new Integer(deviceCount);
      ClassBugs.printTrace(this.getClass(), "redrawData");
    }

    if (!ftpFrame.newData) return;

    try {
      // count becomes the number of values per sample, including X, so savedIndex / count matches
      // the column index updatePlot uses.
      count++;
      boolean inside = false;
      int a, b;
      int index = savedIndex / count;
      boolean preceding, following;

      startIndex.clear();
      endIndex.clear();

      // Splits the stored columns into runs whose X lies within [min, max]. A start is recorded
      // when X enters the window, and an end when X leaves it or the scan reaches index while
      // still inside. With X in range at columns 2 to 5 and out at 6, the run is start 2, end 6,
      // and columns 2 to 5 are drawn because the drawing loop stops before the end.
      for (int i=0; i<=index; i++) {
        if (ftpFrame.jobControl.savedDataA[0][i] <= max) preceding = true;
        else preceding = false;

        if (ftpFrame.jobControl.savedDataA[0][i] >= min) following = true;
        else following = false;

        if (preceding && following) {
          if (!inside) {
            startIndex.add(new Integer(i));
            inside = true;
          } else if (i == index) endIndex.add(new Integer(i));
        } else if (inside) {
          endIndex.add(new Integer(i));
          inside = false;
        }
      }

      // Column 0 seeds firstPoint, so the traces begin from the sample stored there.
      double[] values = new double[count];
      for (int j=0; j<count; j++)
        values[j] = ftpFrame.jobControl.savedDataA[j][0];

      firstPoint(values);

      for (int j=0; j<startIndex.size(); j++) {
        a = startIndex.get(j).intValue();
        b = endIndex.get(j).intValue();
        for (int i=a; i<b; i++) {
          for (int k=0; k<count; k++)
            values[k] = ftpFrame.jobControl.savedDataA[k][i];
          // The X pixel is the fraction of the window times the width: min -12, max 12, width 240
          // and X 0 give 120.
          plotOption.step((int)((values[0] - min)/(max - min) * gridWidth));
          for (int k=0; k<values.length - 1; k++) {
            // Value k+1 maps to 0 at finalScale[k] and to gridHeight at initScale[k]: final 12,
            // init -12, height 200 and value 0 give 100.
            y = (int)((values[k+1] - finalScale[k])/(initScale[k] - finalScale[k]) * gridHeight);
            plotOption.draw(y, k);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void firstPoint(double[] values) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[1];
      ClassBugs.arguments[0] = values.toString();
      ClassBugs.printTrace(this.getClass(), "firstPoint");
      for (int j=0; j<values.length; j++)
        System.out.println(j + " - " + values[j]);
    }

    ftpFrame.gridPanel.setXStart((values[0] - min)/(max - min) * gridWidth);
    for (int i=0; i<values.length - 1; i++) {
      y = (int)((values[i+1] - finalScale[i])/(initScale[i] - finalScale[i]) * gridHeight);
      plotOption.firstPoint(y-2, i);
    }
  }

  public void updatePlot(double[] values) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[1];
      ClassBugs.arguments[0] = values.toString();
      ClassBugs.printTrace(this.getClass(), "updatePlot");
    }

    // Each call stores the sample in one column and advances savedIndex once per value, so by
    // values.length in total.
    int column = savedIndex / values.length;
    // Row 0 of the column holds X and rows 1 onward hold the Y values. With 3 values per sample
    // and savedIndex 6, the column is 2.
    ftpFrame.jobControl.savedDataA[0][column] = values[0];

    plotOption.step((int)((values[0] - min)/(max - min) * gridWidth));
    for (int i=0; i<values.length - 1; i++) {
      y = (int)((values[i+1] - finalScale[i])/(initScale[i] - finalScale[i]) * gridHeight);
      ftpFrame.jobControl.savedDataA[i+1][column] = values[i+1];
      plotOption.draw(y, i);
    }
    savedIndex += values.length;

    // The counter resets once it reaches 30000 after a call.
    if (savedIndex >= 30000) savedIndex = 0;
  }

}
