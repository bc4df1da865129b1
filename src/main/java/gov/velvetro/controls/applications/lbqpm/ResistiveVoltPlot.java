/*
 * A window that shows resistive voltages and their low and high extremes for 44 named points as a
 * scatter chart. The constructor starts an acquisition job for sixteen fixed device names and
 * builds the chart with three zero-filled data sets. It then schedules a timer task that calls
 * updateData every three seconds with the shared array from Qpm.data.getResVolt(). updateData
 * replaces the three data sets and stamps the title with the current time. dispose stops the job
 * and cancels the timer.
 */
package gov.velvetro.controls.applications.lbqpm;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.ScatterChartRenderer;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ResistiveVoltPlot extends JControlsFrame
{
  private static final long               serialVersionUID = 1L;
  private static final Logger             rvLogger         = Logger.getLogger("gov.velvetro.controls.applications.lbqpm");
  private DaqJob                          resVoltJob;
  private String[]                        series;
  private Chart                           chart1;
  private ScatterChartRenderer            rendererUp;
  private DateFormat                      defaultDate;
  private DateFormat                      shortTime;
  private String                          dateTime;
  private JLabel                          title;
  /**
   * Static, so one flag is shared by every instance. It starts true, the constructor sets it false
   * and dispose sets it true again.
   */
  private static boolean                  isDisposed       = true;
  private Timer                           displayTimer;
  /**
   * The sixteen device names passed to initJob when the window opens.
   */
  static String[]                         devices          =
                                                             { "C:BARVX[]", "C:BBRVX[]", "C:BCRVX[]", "C:BDRVX[]", "C:DARVX[]",
                                                                 "C:DBRVX[]", "C:DCRVX[]", "C:DDRVX[]", "C:BAQPMV[]",
                                                                 "C:BBQPMV[]", "C:BCQPMV[]", "C:BDQPMV[]", "C:DAQPMV[]", "C:DBQPMV[]",
                                                                 "C:DCQPMV[]", "C:DDQPMV[]" };
  /**
   * One x-axis label per point index 0 to 43. Both data-set loops assume exactly 44 entries here.
   */
  static String[]                         categories       =
                                                             { "BAU1", "BAU2", "BAU3", "BAD1", "BAD2", "BAD3", "BBU1", "BBU2",
                                                                 "BBD1", "BBD2", "BCU1", "BCU2", "BCD1", "BCD2", "BDU1", "BDU2",
                                                                 "BDU3", "BDU4", "BDD1", "BDD2", "BDD3", "BDD4", "DAU1", "DAU2",
                                                                 "DAU3", "DAD1", "DAD2", "DAD3", "DBU1", "DBU2", "DBD1", "DBD2", "DCU1",
                                                                 "DCU2", "DCD1", "DCD2", "DDU1", "DDU2", "DDU3", "DDU4", "DDD1",
                                                                 "DDD2", "DDD3", "DDD4" };

  /**
   * Runs on the java.util.Timer background thread, not on the Swing event thread, and pulls the
   * latest shared array on each run.
   */
  class Updater extends TimerTask
  {
    public void run()
    {
      updateData(Qpm.data.getResVolt());
    }
  }

  /**
   * Expects at least 3 rows of at least 44 values, or the loop throws
   * ArrayIndexOutOfBoundsException. Row 0 fills the low-extrema slot, row 1 the readings and row 2
   * the high extrema. Each call builds new data sets and swaps them into slots 0 to 2 instead of
   * editing the old ones.
   */
  public void updateData(double[][] ringData)
  {
    for (int i = 0; i < 3; i++)
    {
      DefaultDataSet dataset = new DefaultDataSet(series[i]);
      for (int j = 0; j < 44; j++)
      {
        dataset.add((double) j, ringData[i][j]);
      }
      dataset.setDataLabels(categories);
      rendererUp.getDataSource().setDataSet(i, dataset);
    }
    // The title is HTML, so the gap between time and date uses &nbsp entities. The first title,
    // built in the constructor, uses plain spaces instead.
    dateTime = new String(shortTime.format(new Date()) + " &nbsp &nbsp &nbsp   " + defaultDate.format(new Date()));
    title.setText("<html><font size=+2>Resistive Voltage Plot with Extrema</font><br><center>" + dateTime + "</center>");
  }

  public ResistiveVoltPlot()
  {
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    setSize(550, 450);
    // Fixed y-axis range of -0.75 to 0.75 volts, applied to the chart further down.
    double lowLimit = -0.75;
    double highLimit = 0.75;
    isDisposed = false;
    defaultDate = DateFormat.getDateInstance();
    shortTime = DateFormat.getTimeInstance();
    dateTime = new String(shortTime.format(new Date()) + "    " + defaultDate.format(new Date()));
    // If job setup fails, the message goes to the console, the message window and the log, and the
    // window is still built. resVoltJob then stays null, so dispose skips stopJob.
    try
    {
      resVoltJob = Qpm.lowbetaQpm.initJob(devices);
      LowbetaQpm.startJob(resVoltJob);
    }
    catch (Exception e)
    {
      System.out.println(e.getMessage());
      Qpm.lowbetaQpm.messageWindow.info(e.getMessage(), Color.red);
      rvLogger.warning(e.getMessage());
    }
    rendererUp = new ScatterChartRenderer();
    rendererUp.setDataSource(new DefaultDataSource());
    series = new String[] { "Lo Extrema", "Res Volts", "Hi Extrema" };
    // Adds the three data sets in series order so that slots 0, 1 and 2 exist before updateData
    // calls setDataSet on them.
    for (int i = 0; i < 3; i++)
    {
      DefaultDataSet dataset = new DefaultDataSet(series[i]);
      for (int j = 0; j < 44; j++)
      {
        dataset.add((double) j, 0.0);
      }
      dataset.setDataLabels(categories);
      rendererUp.getDataSource().addDataSet(dataset);
    }
    chart1 = new Chart();
    title = new JLabel("<html><font size=+2>Resistive Voltage Plot with Extrema</font><br><center>" + dateTime + "</center>");
    JPanel panelTitle = new JPanel();
    panelTitle.setBackground(Color.getHSBColor(120, 240, 200));
    panelTitle.add(title);
    chart1.setHeader(panelTitle);
    chart1.addInteractor(new DataPickerInteractor());
    // Category mode makes the x axis show the categories labels instead of the numeric indices 0
    // to 43.
    chart1.getXScale().setCategory(true);
    chart1.getXScale().setLabelRotation(90);
    chart1.setYScaleTitle("VOLTS");
    chart1.addRenderer(rendererUp);
    chart1.setXGridVisible(true);
    ZoomInteractor zoom = new ZoomInteractor(false, true);
    zoom.setOutOfRangeZoomAllowed(true);
    chart1.addInteractor(zoom);
    chart1.getArea().setBackground(Color.getHSBColor(120, 240, 200));
    // Both extrema series share blue and the readings are green, so the readings stand out between
    // their bounds.
    rendererUp.setStyle(0, new Style(Color.blue));
    rendererUp.setStyle(1, new Style(Color.green));
    rendererUp.setStyle(2, new Style(Color.blue));
    chart1.getYAxis().setRange(lowLimit, highLimit);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(chart1, BorderLayout.CENTER);
    displayTimer = new Timer();
    // First update shortly after opening, then refresh every 3 seconds
    displayTimer.schedule(new Updater(), 50l, 3000l);
    validate();
  }

  public boolean isDisposed()
  {
    return isDisposed;
  }

  /**
   * Stops the acquisition job and the refresh timer before the frame is released, so no further
   * updates reach this window.
   */
  public void dispose()
  {
    isDisposed = true;
    if (resVoltJob != null) LowbetaQpm.stopJob(resVoltJob);
    displayTimer.cancel();
    super.dispose();
  }
}
