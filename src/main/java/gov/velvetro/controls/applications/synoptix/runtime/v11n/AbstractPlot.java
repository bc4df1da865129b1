/*
 * Base Swing panel that wraps a chart and configures it from properties read out of a DOM element,
 * leaving subclasses to feed data through offer. init(Element) turns the element into a
 * PropertyCollection, applies the standard visual properties, then init(PropertyCollection) builds
 * scales, ranges, grids, legend and zoom handling. setInput registers one data set and renderer
 * per numbered input; it reads strokeWidth and showShapes, so it has to run after init. Subclasses
 * share the inputs map, mergedData and sampleMap, using isSampled to thin long series and
 * isMergeCompleted to see when every input has merged data. The stored xRange and yRange are the
 * target that a zoom reset and the legend toggle go back to.
 */
package gov.velvetro.controls.applications.synoptix.runtime.v11n;

import cern.jdve.Axis;
import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Grid;
import cern.jdve.Legend;
import cern.jdve.Scale;
import cern.jdve.Style;
import cern.jdve.ValueFormat;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.event.LegendEvent;
import cern.jdve.event.LegendListener;
import cern.jdve.graphic.Marker;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.applications.syndi.runtime.RuntimeComponent;
import gov.velvetro.controls.applications.syndi.runtime.v11n.UniversalFont;
import gov.velvetro.controls.applications.syndi.runtime.v11n.VisualComponent;
import gov.velvetro.controls.applications.syndi.util.DateFormatFactory;
import gov.velvetro.controls.applications.syndi.util.DecimalFormatFactory;
import gov.velvetro.controls.tools.svg.SVGColor;
import gov.velvetro.controls.tools.svg.SVGGraphics;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.w3c.dom.Element;

public abstract class AbstractPlot extends JPanel implements RuntimeComponent {

  /**
   * Above this many points per input, isSampled starts dropping points.
   */
  public static final int MAX_POINT_COUNT = 4096;
  /**
   * Upper bound on the number of sub steps getSubStep accepts before it moves to a coarser time
   * unit.
   */
  public static final int MAX_STEPS = 1024;

  public static final boolean ANTIALIASING = false;

  /**
   * Ctrl plus left click resets the zoom; a plain left click zooms in and a right click zooms out.
   */
  private static final int ZOOM_RESET_BUTTON = MouseEvent.BUTTON1;
  private static final int ZOOM_RESET_KEY    = InputEvent.CTRL_MASK;
  private static final int ZOOM_IN_BUTTON    = MouseEvent.BUTTON1;
  private static final int ZOOM_IN_KEY       = 0;
  private static final int ZOOM_OUT_BUTTON   = MouseEvent.BUTTON3;
  private static final int ZOOM_OUT_KEY      = 0;

  private static final double DEFAULT_STROKE_WIDTH = 2;

  private static final double DEFAULT_X_MIN    = 0;
  private static final double DEFAULT_X_MAX    = 60;
  private static final double DEFAULT_LOG_BASE = 10;
  private static final double DEFAULT_LOG_MIN  = 1E-5;

  private static final int DEFAULT_FONT_SIZE = 10;

  private static final Color DISABLED_TRACE_COLOR = new Color(200, 200, 200, 128);

  /**
   * Trace colours, picked per input as COLORS[(input - 1) % 8], so input 1 is red and input 9
   * wraps back to red.
   */
  private static final Color COLORS[] = new Color[] { SVGColor.parseColor("red"),
                                                      SVGColor.parseColor("blue"),
                                                      SVGColor.parseColor("green"),
                                                      SVGColor.parseColor("orange"),
                                                      SVGColor.parseColor("magenta"),
                                                      SVGColor.parseColor("cyan"),
                                                      SVGColor.parseColor("pink"),
                                                      SVGColor.parseColor("gray") };

  // marker type ids passed to MarkerFactory
  private static final int MARKERS[] = new int[] { 1, 2, 4, 3, 6, 5 };

  /**
   * One merged list per input; isMergeCompleted compares its size with the number of registered
   * inputs.
   */
  protected List<List<TimedNumber>> mergedData = new LinkedList<List<TimedNumber>>();
  /**
   * Per input thinning state for isSampled, kept as the string "lastKeptTime,count".
   */
  protected HashMap<Integer,String> sampleMap = new HashMap<Integer,String>();

  protected final Map<Integer,DefaultDataSet> inputs = new HashMap<Integer,DefaultDataSet>();
  protected final Chart                       chart = new Chart(true);

  protected DataRange xRange, yRange;
  protected double    strokeWidth;
  protected boolean   isDynamicRange, showShapes, xAxisAutoScale;
  protected double    minPercentage, maxPercentage;

  private Font    font = new UniversalFont(DEFAULT_FONT_SIZE, false, false);
  private boolean opaque;
  private boolean xAxisIsLog = false, yAxisIsLog = false;
  private Color   bgColor;

  /**
   * The child chart fills the panel, and setOpaque(false) here only sets the local flag read by
   * isOpaque and by init.
   */
  protected AbstractPlot() {
    super(new BorderLayout());
    add(chart, BorderLayout.CENTER);
    setOpaque(false);
  }

  public final void init(Element e) throws Exception {
    PropertyCollection pc = PropertyCollection.create(e);

    VisualComponent.handleStandartProps(pc, this);

    init(pc);
  }

  protected void init(PropertyCollection pc) throws Exception {
    // With no sColor, the scales are hidden and the plot area gets no border.
    Color color = (Color)pc.getValue(Color.class, "sColor");

    boolean invert           = pc.getValue(Boolean.class, "invert", Boolean.FALSE).booleanValue();
    // invert swaps the axes: the x axis then reads the "v" and "y" property names and the y axis
    // reads the "x" ones.
    String xpfx              = invert ? "v" : "x";
    String ypfx              = invert ? "x" : "v";
    String xformat           = pc.getValue(String.class, xpfx + "format");
    String yformat           = pc.getValue(String.class, ypfx + "format");
    int    xaxisRotationAngle= pc.getValue(Integer.class, xpfx + "rotation", new Integer(0)).intValue();
    // A non-decimal format is treated as time, so min and max are read as seconds relative to now:
    // xmin -60 and xmax 0 become [now - 60000, now] in milliseconds.
    long   xoffset           = isDecimalFormat(xformat) ? 0 : System.currentTimeMillis();
    long   xmultiplier       = isDecimalFormat(xformat) ? 1 : 1000;
    // A log base of 1 or less falls back to 10 further down.
    double xlogbase          = pc.getValue(Double.class, invert ? "yAxisBase" : "xAxisBase",
                                  new Double(DEFAULT_LOG_BASE)).doubleValue();
    int    yaxisRotationAngle= pc.getValue(Integer.class, ypfx + "rotation", new Integer(0)).intValue();
    long   yoffset           = isDecimalFormat(yformat) ? 0 : System.currentTimeMillis();
    long   ymultiplier       = isDecimalFormat(yformat) ? 1 : 1000;
    double ylogbase          = pc.getValue(Double.class, invert ? "xAxisBase" : "yAxisBase", 
                                  new Double(DEFAULT_LOG_BASE)).doubleValue();
    Double xMin              = getMinMax(pc.getValue(String.class, (invert ? "y" : "x") + "min"));
    Double xMax              = getMinMax(pc.getValue(String.class, (invert ? "y" : "x") + "max"));
    String xAxisLabel        = pc.getValue(String.class, invert ? "yAxisLabel" : "xAxisLabel", null);
    String yAxisLabel        = pc.getValue(String.class, invert ? "xAxisLabel" : "yAxisLabel", null);
    Double yMin              = getMinMax(pc.getValue(String.class, (invert ? "x" : "y") + "min"));
    Double yMax              = getMinMax(pc.getValue(String.class, (invert ? "x" : "y") + "max"));
    // Sub steps default to seconds and are widened by getSubStep when the span would need too many
    // of them.
    long   xSubStep          = getSubStep(pc.getValue(String.class, xpfx + "substep", "sec"), xMin, xMax);
    long   ySubStep          = getSubStep(pc.getValue(String.class, ypfx + "substep", "sec"), yMin, yMax);

    // A logarithmic scale is only allowed with a decimal format, never on a time axis.
    xAxisIsLog               = pc.getValue(Boolean.class, invert ? "yAxisIsLog" : "xAxisIsLog",
                                 Boolean.FALSE).booleanValue() && isDecimalFormat(xformat);
    yAxisIsLog               = pc.getValue(Boolean.class, invert ? "xAxisIsLog" : "yAxisIsLog",
                                 Boolean.FALSE).booleanValue() && isDecimalFormat(yformat);
    // These read "ymin" and "ymax" directly, whatever invert says; a value such as "10%" marks the
    // range as dynamic and gives 0.1.
    isDynamicRange           = isDynamicRange(pc.getValue(String.class, "ymin")) ||
                               isDynamicRange(pc.getValue(String.class, "ymax"));
    minPercentage            = getPercentage(pc.getValue(String.class, "ymin"));
    maxPercentage            = getPercentage(pc.getValue(String.class, "ymax"));

    chart.setXScale(new CustomScale(xAxisLabel, color, xformat, xSubStep, xaxisRotationAngle));
    chart.setYScale(new CustomScale(yAxisLabel, color, yformat, ySubStep, yaxisRotationAngle));

    if (xAxisIsLog) chart.getXScale().setLogarithmic(xlogbase <= 1 ? DEFAULT_LOG_BASE : xlogbase);

    if (yAxisIsLog) chart.getYScale().setLogarithmic(ylogbase <= 1 ? DEFAULT_LOG_BASE : ylogbase);

    // The x range is built as an x axis only when not inverted; otherwise it gets the value axis
    // rule of needing both bounds.
    CustomRange xrng = new CustomRange(!invert, xMin, xMax, xoffset, xmultiplier);
    CustomRange yrng = new CustomRange(invert, yMin, yMax, yoffset, ymultiplier);

    setXRange(xrng.getRange());
    setYRange(yrng.getRange());

    strokeWidth = pc.getValue(Double.class, "strokeWidth", new Double(DEFAULT_STROKE_WIDTH)).doubleValue();

    // A negative width is clamped to 0, which setInput turns into a scatter plot with markers
    // only.
    if (strokeWidth < 0) strokeWidth = 0;

    showShapes = pc.getValue(Boolean.class, "showShapes", Boolean.FALSE).booleanValue();

    Color fColor = (Color)pc.getValue(Color.class, "fColor");

    // Without fColor no grid is drawn; with it, log axes also show minor grid lines.
    if (fColor == null) {
      chart.setXGridVisible(false);
      chart.setYGridVisible(false);
    }
    else {
      Grid xGrid = new Grid(fColor, fColor), yGrid  = new Grid(fColor, fColor);

      if (xAxisIsLog) xGrid.setMinorLineVisible(true);
      if (yAxisIsLog) yGrid.setMinorLineVisible(true);

      chart.setXGrid(xGrid);
      chart.setYGrid(yGrid);
      chart.setXGridVisible(true);
      chart.setYGridVisible(true);
    }

    if (pc.getValue(Boolean.class, "showLegend", Boolean.FALSE).booleanValue()) {
      CustomLegend legend = new CustomLegend();
      // Unknown positions fall back to a floating legend inside the plot area.
      String legendLocation = toLegendPosition(pc.getValue(String.class, "legendPos", "WITHIN"));

      chart.setLegend(legend, legendLocation);
      chart.setLegendVisible(true);
    }
    else chart.setLegendVisible(false);

    // The chart and its main panel are made transparent so that only the plot area style below
    // paints a background.
    chart.setDoubleBuffered(isDoubleBuffered());
    chart.setBackground(null);
    chart.setOpaque(false);

    JComponent mainPanel = chart.getMainPanel();

    mainPanel.setBackground(null);
    mainPanel.setOpaque(false);

    Style style = chart.getArea().getStyle();

    // Fill follows the opacity flag and colour stored by setOpaque and setBackground before init
    // ran.
    style.setFillOn(opaque);
    style.setFillColor(bgColor);

    if (color != null) {
      style.setStrokeOn(true);
      style.setStrokeColor(color);
    }
    else style.setStrokeOn(false);

    // Zooming beyond the data range is turned off as soon as either axis is logarithmic.
    chart.addInteractor(new CustomZoomInteractor(!xAxisIsLog && !yAxisIsLog));
    chart.addInteractor(207);

    chart.setAutoAntiAliasing(false);
    chart.setAntiAliasing(ANTIALIASING);
    chart.setAntiAliasingText(true);
  }

  private static String toLegendPosition(String pos) {
    if ("WITHIN".equals(pos)) return "Floating";
    if ("NORTH".equals(pos)) return "North";
    if ("EAST".equals(pos))  return "East";
    if ("SOUTH".equals(pos)) return "South";
    if ("WEST".equals(pos))  return "West";

    return "Floating";
  }

  /**
   * A null range gives the axis back to automatic ranging; otherwise the range is fixed and saved
   * in xRange for zoom resets.
   */
  protected void setXRange(DataRange range) {
    Axis xAxis = chart.getXAxis();

    if (range == null) {
      xRange = null;
      xAxis.setAutoRange(true);
      xAxis.setAutoVisibleRange(true);
    }
    else {
      // On a log axis, bounds of zero or below become 1E-5, so [-5, 100] is stored as [1E-5, 100].
      xRange = new DataRange(xAxisIsLog && range.getMin() <= 0 ? DEFAULT_LOG_MIN : range.getMin(),
                             xAxisIsLog && range.getMax() <= 0 ? DEFAULT_LOG_MIN : range.getMax());
      xAxis.setRange(xRange);
      xAxis.setVisibleRange(xRange);
      xAxis.setAutoRange(false);
      xAxis.setAutoVisibleRange(false);
    }
  }

  /**
   * Same rules as setXRange, applied to the y axis and stored in yRange.
   */
  protected void setYRange(DataRange range) {
    Axis yAxis = chart.getYAxis();

    if (range == null) {
      yRange = null;
      yAxis.setAutoRange(true);
      yAxis.setAutoVisibleRange(true);
    }
    else {
      yRange = new DataRange(yAxisIsLog && range.getMin() <= 0 ? DEFAULT_LOG_MIN : range.getMin(),
        yAxisIsLog && range.getMax() <= 0 ? DEFAULT_LOG_MIN : range.getMax());
      yAxis.setRange(yRange);
      yAxis.setVisibleRange(yRange);
      yAxis.setAutoRange(false);
      yAxis.setAutoVisibleRange(false);
    }
  }

  protected boolean isMergeCompleted() {
    return mergedData.size() == inputs.size();
  }

  /**
   * Returns whether a point should be drawn; series of up to 4096 points keep every point.
   */
  protected boolean isSampled(TimedNumber data, int input, long minX, long maxX, int size) {
    boolean result = true;
    Integer inputkey = new Integer(input);

    if (size > MAX_POINT_COUNT) {

      // The first call for an input only records its time with a count of 0 and keeps the point.
      if (sampleMap.containsKey(inputkey)) {
        // Points must be at least one period apart, so that about 4094 remain across the x span:
        // minX 0 and maxX 40940 give a period of 10, so after a kept point at 100, a point at 105
        // is dropped and one at 110 is kept.
        long period = (maxX - minX) / (MAX_POINT_COUNT - 2);
        String lastSample = (String)sampleMap.get(new Integer(input));
        long lastSampleTime = Long.parseLong(lastSample.split(",")[0]);
        int numSamples = Integer.parseInt(lastSample.split(",")[1]);

        // The count matching size - 1 keeps a final point whatever its spacing.
        result = numSamples == size - 1 || data.getTime() >= lastSampleTime + period;

        long sampleTime = result ? data.getTime() : lastSampleTime;

        // The count rises on each call, whether the point was kept or not, while the stored time
        // moves only when a point is kept.
        numSamples++;
        sampleMap.put(inputkey, sampleTime + "," + numSamples);
      }
      else sampleMap.put(inputkey, data.getTime() + ",0");
    }

    return result;
  }

  /**
   * Inputs are numbered from 1; the colour and marker indexes come from input - 1.
   */
  public void setInput(int input, RuntimeComponent server, int index) {
    String name = server.getDataTag(index);

    // When the source has no tag, the legend shows the input number instead.
    if (name == null) name = String.valueOf(input);

    CustomDataSet dataSet = this.new CustomDataSet(name, server);

    inputs.put(input, dataSet);

    Marker marker = MarkerFactory.getMarker(MARKERS[(input - 1) % MARKERS.length]);
    Color  color  = COLORS[(input - 1) % COLORS.length];

    ChartRenderer renderer;

    // A width of 0 gives markers only; showShapes adds markers to the line; otherwise a plain line
    // is drawn.
    if (strokeWidth == 0) renderer = new ScatterChartRenderer(marker);
    else if (showShapes) renderer = new PolylineChartRenderer(marker);
    else renderer = new PolylineChartRenderer();

    BasicStroke stroke = new BasicStroke((float)strokeWidth);

    // Style 0 is the one the legend toggles, and the renderer is kept on the data set so the
    // legend can reach it.
    renderer.setStyle(0, new Style(stroke, color, color));
    renderer.setDataSet(dataSet);
    dataSet.renderer = renderer;
    chart.addRenderer(renderer);
  }

  /**
   * Returns null for an input that was never registered.
   */
  public RuntimeComponent getInput(int no) {
    DefaultDataSet value = (DefaultDataSet)inputs.get(no);
    RuntimeComponent comp = null;

    if (value instanceof CustomDataSet) comp = ((CustomDataSet)value).comp;

    return comp;
  }

  /**
   * The plot has no outputs, so wiring one always fails.
   */
  public void setOutput(int no, RuntimeComponent output, int inputNo) {
    throw new UnsupportedOperationException();
  }

  public RuntimeComponent getOutput(int no) {
    return null;
  }

  public abstract void offer(TimedNumber data, int no);

  public String getDataTag(int no) {
    return null;
  }

  public boolean doesSetting() {
    return false;
  }

  public final void setOpaque(boolean opaque) {
    this.opaque = opaque;
  }

  /**
   * The panel reports itself opaque only when a background colour has also been set.
   */
  public boolean isOpaque() {
    return opaque && bgColor != null;
  }

  /**
   * The colour is only kept for the chart area fill in init; getBackground still returns the
   * panel's own colour.
   */
  public void setBackground(Color color) {
    bgColor = color;
  }

  public Color getBackground() {
    return super.getBackground();
  }

  /**
   * Stored for scale and legend fonts, so it only has an effect if it is set before init.
   */
  public void setFont(Font font) {
    this.font = font;
  }

  public void paint(Graphics g) {
    // For SVG output, clipping is turned on while the chart paints and then put back to its
    // earlier setting.
    if (g instanceof SVGGraphics) {
      final SVGGraphics svg = (SVGGraphics)g;
      boolean orig = svg.isClippingEnabled();
      svg.setClippingEnabled(true);
      super.paint(svg);
      svg.setClippingEnabled(orig);
    }
    else {
      super.paint(g);
    }
  }

  private boolean isDynamicRange(String range) {
    return range != null ? range.indexOf("%") >= 0 : false;
  }

  /**
   * "25%" gives 0.25; null, a value without a trailing % or unparsable text gives 0.
   */
  private double getPercentage(String range) {
    double val = 0;

    try { val = range.endsWith("%") ? Double.parseDouble(range.substring(0, range.indexOf("%")).trim()) / 100 : 0; }
    catch (Exception e) {}

    return val;
  }

  /**
   * Null or unparsable text gives null, which leaves that bound unset.
   */
  private Double getMinMax(String range) {
    Double val = null;

    try { val = new Double(range.trim()); }
    catch (Exception e) {}

    return val;
  }

  /**
   * Picks the time unit for scale sub steps, moving to a coarser unit when the min to max span,
   * read as seconds, would need more than 1024 of them.
   */
  private long getSubStep(String step, Double min, Double max) {
    // Example: min -7200 and max 0 give 7,200,000 ms, which is 7200 seconds, too many, so the loop
    // settles on minutes (120) and returns 60000.
    long diff = (min == null || max == null) ? 0 : 1000 * (long)Math.abs(max.doubleValue() - min.doubleValue());
    long steps[] = new long[] { 1000, 1000 * 60, 1000 * 60 * 60, 1000 * 60 * 60 * 24, 1000L * 60 * 60 * 24 * 30 };
    int  idx = 0;

    // An unknown prefix means seconds; if no unit up to months fits, the requested unit is
    // returned unchanged.
    if (step.startsWith("sec"))     idx = 0;
    else if (step.startsWith("min")) idx = 1;
    else if (step.startsWith("h"))   idx = 2;
    else if (step.startsWith("da"))  idx = 3;
    else if (step.startsWith("mo"))  idx = 4;
    if (diff / steps[idx] > MAX_STEPS)
      for (int i = idx; i < steps.length; i++)
        if (diff / steps[i] <= MAX_STEPS)
          return steps[i];

    return steps[idx];
  }

  /**
   * A format counts as decimal when the factory builds it and it parses "0"; any exception makes
   * it false.
   */
  public static boolean isDecimalFormat(String format) {
    boolean result = false;

    try {
      DecimalFormatFactory.createFormat(format).parse("0");
      result = true;
    }
    catch (Exception e) {}

    return result;
  }

  /**
   * Data set that remembers its source component, its renderer and the colour set aside while the
   * legend hides the trace.
   */
  private class CustomDataSet extends DefaultDataSet {

      final RuntimeComponent comp;
      ChartRenderer renderer;
      Color savedColor;

      CustomDataSet(String name, RuntimeComponent otput) {
        super(name);
        this.comp = otput;
      }
  }

  private class ValueFormatImpl implements ValueFormat {

    private final DecimalFormat format;

    ValueFormatImpl(DecimalFormat format) {
      this.format = format;
    }

    public String formatValue(double value) {
      return format.format(value);
    }
  }

  /**
   * Formats axis values as dates, taking each value as epoch milliseconds.
   */
  private class ValueFormatImp2 implements ValueFormat {

    private final DateFormat format;

    ValueFormatImp2(DateFormat format) {
      this.format = format;
    }

    public String formatValue(double value) {
      return format.format(new Date((long)value));
    }
  }

  /**
   * Turns the optional min and max, scaled by multiplier and shifted by offset, into a chart
   * range, or null for automatic ranging.
   */
  private class CustomRange extends DataRange {

    private final boolean    isXAxis;
    private final Double     min, max;
    private final double     offset, multiplier;

    CustomRange(boolean isXAxis, Double min, Double max, double offset, double multiplier) {
      this.isXAxis = isXAxis;
      this.min = min;
      this.max = max;
      this.offset = offset;
      this.multiplier = multiplier;
    }

    public DataRange getRange() {
      DataRange range = null;

      // An x axis without autoscale always gets a range: a missing bound takes 0 or 60, and min
      // not below max falls back to 0 to 60, which is now to now plus 60 s on a time axis.
      if (isXAxis && !xAxisAutoScale) {
        double minX = (min == null) ? DEFAULT_X_MIN : min.doubleValue();
        double maxX = (max == null) ? DEFAULT_X_MAX : max.doubleValue();

        if (minX >= maxX) { // non-increasing range: fall back to the defaults
          minX = DEFAULT_X_MIN;
          maxX = DEFAULT_X_MAX;
        }

        range = new DataRange(offset + multiplier * minX, offset + multiplier * maxX);
      }
      else if (min != null && max != null) {
        double minV = min.doubleValue();
        double maxV = max.doubleValue();

        range = minV < maxV ? new DataRange(offset + multiplier * minV, offset + multiplier * maxV) : null;
     }

      return range;
    }
  }

  private class CustomZoomInteractor extends ZoomInteractor {

    CustomZoomInteractor(boolean allow) {
      setOutOfRangeZoomAllowed(allow);
      setZoomInMouseButton(ZOOM_IN_BUTTON);
      setZoomInMouseMask(ZOOM_IN_KEY);
      setZoomOutMouseButton(ZOOM_OUT_BUTTON);
      setZoomOutMouseMask(ZOOM_OUT_KEY);
      setZoomOriginMouseButton(ZOOM_RESET_BUTTON);
      setZoomOriginMouseMask(ZOOM_RESET_KEY);
    }

    /**
     * Ctrl plus left click is handled here before the base class, re-applying the saved ranges, or
     * automatic ranging when a saved range is null.
     */
    public void processMouseEvent(MouseEvent event) {
      if (event.getButton() == ZOOM_RESET_BUTTON &&
         (event.getModifiers() & ZOOM_RESET_KEY) != 0) { // reset ranges
        setXRange(xRange);
        setYRange(yRange);
      }
      else super.processMouseEvent(event);
    }
  }

  private class CustomScale extends Scale {

    /**
     * Without a colour the whole scale is hidden; a title is shown only for a non-empty name.
     */
    CustomScale(String name, Color color, String format, long subStep, int rotationAngle) {
      if (color != null) {
        setVisible(true);
        setForegroundColor(color);

        if (name == null || name.isEmpty()) setTitleVisible(false);
        else {
          setTitle(name);
          setTitleColor(color);
          setTitleFont(font);
          setTitleVisible(true);
        }
      }
      else setVisible(false);

      if (format != null) {
        if (AbstractPlot.isDecimalFormat(format)) {
          DecimalFormat hFormat = DecimalFormatFactory.createFormat(format);

          setValueFormat(new ValueFormatImpl(hFormat));
        }
        else {
          // Time formats also get time step definitions whose sub step unit comes from getSubStep.
          DateFormat hFormat = DateFormatFactory.createFormat(format);
          final TimeStepsDefinition tsd = new TimeStepsDefinition();

          tsd.setDateFormat(hFormat);
          tsd.setSubStepUnit(subStep);
          setStepsDefinition(tsd);
          setValueFormat(new ValueFormatImp2(hFormat));
        }
      }

      // Tick labels need both a format and a colour.
      if (format != null && color != null) {
        setLabelVisible(true);
        setLabelFont(font);
        setLabelForeground(color);
        setLabelRotation(rotationAngle);
      }
      else setLabelVisible(false);
    }
  }

  private class CustomLegend extends Legend implements LegendListener {

    CustomLegend() {
      setFont(font);
      addLegendListener(this);
    }

    /**
     * Clicking a legend item switches its trace off and on again.
     */
    public void itemClicked(LegendEvent ev) {
      // The cast holds because setInput only registers CustomDataSet instances.
      CustomDataSet dataSet = (CustomDataSet)ev.getItem().getDataSet();
      Style         lineStyle = dataSet.renderer.getStyle(0);

      // Hiding turns stroke and fill off, sets a zero width stroke and a translucent grey, and
      // keeps the old colour.
      if (lineStyle.isStrokeOn()) {
        lineStyle.setStrokeOn(false);
        lineStyle.setFillOn(false);
        lineStyle.setStroke(new BasicStroke(0));
        dataSet.savedColor = lineStyle.getStrokeColor();
        lineStyle.setStrokeColor(DISABLED_TRACE_COLOR);
      }
      else {
        // Showing again restores the saved colour and uses the current strokeWidth.
        lineStyle.setStrokeOn(true);
        lineStyle.setFillOn(true);
        lineStyle.setStroke(new BasicStroke((float)strokeWidth));
        lineStyle.setStrokeColor(dataSet.savedColor);
      }

      chart.repaintChart();
    }
  }
}
