/*
 * Builds a time-series plot with one data set per device in a DeviceFamily. The second constructor
 * takes text samples per device from a map, turns each sample's timestamp into epoch milliseconds
 * and its last token into a double, and chooses a renderer from the device's line-type code. It
 * may add a red limit line for each device. The plot is drawn on the inner chart field, not on
 * this object. The DataView is made only by the map constructor.
 */
package gov.velvetro.controls.applications.ComfortPlotApp;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.AreaChartRenderer;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.renderer.ImpulsesChartRenderer;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.renderer.StairsChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;
import cern.jdve.viewer.DataView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

@SuppressWarnings("serial")
public class ComfortChart extends Chart
{
  /**
   * One slot per device index, filled only by the map constructor.
   */
  private DefaultDataSet sets[] = null;
  private Chart chart = null;
  private DataView view = null;
  private DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
  /**
   * min and max come from str[1] and str[2] and fix the Y axis range.
   */
  private Double min = null;
  private Double max = null;
  private Vector<ChartRenderer> renderers = null; 
  public DeviceFamily deviceFamily = null;
  public String name = null;
        
  /**
   * Needs str to hold at least a name, min and max, or it throws on indexing or parsing. It adds
   * no renderers and leaves view null, so getView returns null for charts built this way.
   */
  ComfortChart(DeviceFamily aDeviceFamily,String [] str)
  {
    name = str[0];
    min = Double.parseDouble(str[1]);
    max = Double.parseDouble(str[2]);
    deviceFamily = aDeviceFamily;
    sets = new DefaultDataSet[aDeviceFamily.numDevices()];
    chart = new Chart();
    renderers = new Vector<ChartRenderer>();
    ZoomInteractor zoom = new ZoomInteractor();
    zoom.setAnimationStep(0);
    chart.addInteractor(zoom);
    chart.addInteractor(207);
    chart.setLegendTitle("Devices");
    chart.setLegendVisible(true);
    chart.setAntiAliasing(false);
    chart.setAntiAliasingText(false);
    chart.setDoubleBuffered(false);
    TimeStepsDefinition stepsDefin = new TimeStepsDefinition();
    stepsDefin.setDateFormat(new SimpleDateFormat("HH:mm"));
    chart.getXScale().setStepsDefinition(stepsDefin);
    chart.getYAxis().setRange(min,max);  
  }
  
  ComfortChart(DeviceFamily aDeviceFamily,String [] str, Map<String,Vector<String>> map)
  {
    name = str[0];
    min = Double.parseDouble(str[1]);
    max = Double.parseDouble(str[2]);
    deviceFamily = aDeviceFamily;
    sets = new DefaultDataSet[aDeviceFamily.numDevices()];
    chart = new Chart();
    Vector<ChartRenderer> list = new Vector<ChartRenderer>();
    ChartRenderer renderer = null;

    for(int i = 0;i<aDeviceFamily.numDevices();i++)
    {
      String name = aDeviceFamily.getDeviceName(i);
      String units = aDeviceFamily.getDeviceUnits(i);
      // Each device's sample vector is looked up by its name. A name missing from the map gives
      // null, and the transform then fails on vector.size(). The time and value arrays have the
      // same length, so x and y line up by index.
      double []transformedTime = transFormTime(map.get(aDeviceFamily.getDeviceName(i)));
      double []transformedData = transFormData(map.get(aDeviceFamily.getDeviceName(i)));
      
      // Any line-type code not listed here falls back to a plain polyline.
      switch(aDeviceFamily.getDeviceLineType(i))
      {
        case 4: /* Area */
          renderer = new AreaChartRenderer();
          break;
        case 5: /* Filled Histogram */
          renderer = new BarChartRenderer();
          break;
        case 8: /* Histogram */
          renderer = new StairsChartRenderer();
          break;
        case 1: /* Line */
          renderer = new PolylineChartRenderer();      
          break;
        case 6: /* Impulse */
          renderer = new ImpulsesChartRenderer();
          break;
        case 3: /* Points */
          renderer = new ScatterChartRenderer(MarkerFactory.getMarker(2),8);          
          break;
        case 25: /* Line and points */
          renderer = new PolylineChartRenderer(MarkerFactory.getMarker(6), 8);
          break;
        case 35: /* Points */
          renderer = new ScatterChartRenderer(MarkerFactory.getMarker(6),8);          
          break;
        case 2: /* Line and points */
          renderer = new PolylineChartRenderer(MarkerFactory.getMarker(2), 8);
          break;
        default: /* plain line */
          renderer = new PolylineChartRenderer();
          break;
      } 
      // The legend label is the device name and its units, joined by a space.
      sets[i] = new DefaultDataSet(name + " " + units,
                                   transformedTime,
                                   transformedData);
      renderer.setDataSet(sets[i]);
      list.add(renderer);
      // The limit line spans the device's own time range through four points. With 9 samples,
      // totalNumberOfPoints is 8 and the indices used are 0, 2, 6 and 8. With a single sample, all
      // four points use index 0.
      if(aDeviceFamily.hasDeviceLimit(i) && transformedTime.length > 0)
      {
        int totalNumberOfPoints =  transformedTime.length-1;
        double xLimitData[] = {transformedTime[0],transformedTime[totalNumberOfPoints/4],
                               transformedTime[3*totalNumberOfPoints/4],transformedTime[totalNumberOfPoints]};
        double deviceLimit = aDeviceFamily.getDeviceLimit(i);
        double yLimitData[] = {deviceLimit,deviceLimit,deviceLimit,deviceLimit};
        // Reusing renderer is safe because the data renderer was already added to list.
        renderer = new PolylineChartRenderer();
        renderer.setDataSet(
                new DefaultDataSet("limit",xLimitData,yLimitData));
        renderer.setStyle(0, new Style(new BasicStroke(3.0f), Color.red, null));  
        list.add(renderer);
      }
    }
    // Renderers go onto the chart in list order, so each device's data comes before its limit
    // line.
    for(int i = 0;i < list.size(); i++)
    {
      chart.addRenderer(list.get(i));
    }
    ZoomInteractor zoom = new ZoomInteractor();
    zoom.setAnimationStep(0);
    chart.addInteractor(zoom);
    chart.addInteractor(207);
    chart.setLegendTitle("Devices");
    chart.setLegendVisible(true);
    chart.setAntiAliasing(false);
    chart.setAntiAliasingText(false);
    chart.setDoubleBuffered(false);
    TimeStepsDefinition stepsDefin = new TimeStepsDefinition();
    stepsDefin.setDateFormat(new SimpleDateFormat("HH:mm"));
    chart.getXScale().setStepsDefinition(stepsDefin);
    chart.getYAxis().setRange(min,max);   
    view = new DataView(chart);
    // The loop's local name has gone out of scope here, so this is the chart name from str[0].
    view.setName(name);
  }

  public double []transFormData(Vector<String> vector)
  {
    double dataVector[] = new double[vector.size()];
    for (int i = 0; i < dataVector.length; i++)
    {
      // The value is the last whitespace-separated token of the sample line.
      String  [] str = vector.get(i).split("\\s");
      try 
      {
       dataVector[i] = Double.parseDouble(str[str.length-1]);
      }
      catch(Exception e) 
      {
        // An unparsable value repeats the previous sample's value, or stays 0.0 for the first sample.
        dataVector[i] = i > 0 ? dataVector[i-1] : 0.0; 
      }
    }
    return dataVector;  
  }
  /**
   * The timestamp is the text before the first run of three spaces, parsed with dateFormat.
   */
  public double [] transFormTime(Vector<String> vector)
  {
    Timestamp ts = null;
    double timeVector[] = new double[vector.size()];
    Date date = null;
    for (int i = 0; i < vector.size(); i++)
    {
      try 
      {
        date = dateFormat.parse(vector.get(i).split("   ")[0]);
        ts = new Timestamp(date.getTime());
        // Gives epoch milliseconds, the same value as date.getTime().
        timeVector[i] = ts.getTime();
      }
      catch(Exception e) 
      {
        // A sample whose date cannot be parsed is printed and left at 0.0 in timeVector.
        System.out.println(e);
      }
    }
    return timeVector;
  }
  
  /**
   * Returns the inner chart that holds the renderers, not this object.
   */
  public Chart getChart()
  {
    return chart;
  }
  @Override
  public String getName()
  {
    return name;
  }
  public DeviceFamily getDeviceFamily()
  {
    return deviceFamily;
  }
  /**
   * Builds a new two-element array on each call, min first and max second.
   */
  public Double [] getMinMax()
  {
    return new Double []{min,max};
  }
  public DataView getView()
  {
    return view;
  }
}
