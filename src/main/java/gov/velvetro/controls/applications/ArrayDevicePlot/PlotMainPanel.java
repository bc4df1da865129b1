/*
 * A Swing panel places a control panel on top, a tool pane on the right and a plot surface in the
 * centre, and runs one data acquisition job whose array readings and settings are drawn on that
 * surface. runPlot starts the surface and then builds the job from the control panel's device rows
 * and the tool pane's event, with this panel as the callback target. Array reading and setting
 * callbacks store values in the shared plotData and repaint, unless stopPlot has set isJobStopped.
 * stopPlot also stops the job and any clock or state event observers. Scalar reading and digital
 * status callbacks only log.
 */
package gov.velvetro.controls.applications.ArrayDevicePlot;

import gov.velvetro.controls.applications.D80.UnitDevice;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class PlotMainPanel extends JPanel implements ADPConstant, ReadingArrayCallback, SettingArrayCallback, ReadingCallback, DigitalStatusCallback {
  static Logger logger = Logger.getLogger(
      "gov.velvetro.controls.applications.ArrayDevicePlot.PlotMainPanel");
  private PlotControlPanel controlPane;
  protected PlotSurface plotSurface;
  private PlotToolPane toolPane;

  private DataEvent event;
  private DaqJob daqjob;
  private DataSource from;
  private DataSource to;
  private AcceleratorDevicesItem item;
  private DaqUser daquser;
  private ArrayDevicePlot parent;
  private PlotData plotData = new PlotData();
  /**
   * Set by stopDaqJob and cleared by startDaqJob; the array and setting callbacks check it so that
   * data arriving after a stop is not painted.
   */
  private boolean isJobStopped = false;
  private HashMap currentMap;
  private EventDataItem clockEventItem;
  private EventDataItem stateEventItem;
  /**
   * Threshold for pt: a message prints only when its level is at least this value, so with 1 the
   * one-argument pt (level 0) stays silent.
   */
  private static int bugLevel = 1;
  /**
   * Read in step with the values of currentMap: row i of the input uses devices[i] to find the
   * atomic size of its property.
   */
  private UnitDevice[] devices;
  public PlotMainPanel(ArrayDevicePlot parent) {
    this.parent = parent;
    init();
  }

  public void init() {
    Dimension dTmp = new Dimension(500, 400);
    this.setPreferredSize(dTmp);
    setLayout(new BorderLayout());
    EmptyBorder eb = new EmptyBorder(5, 5, 5, 5);
    BevelBorder bb = new BevelBorder(BevelBorder.LOWERED);
    CompoundBorder cb = new CompoundBorder(eb, bb);
    toolPane = new PlotToolPane(this);
    dTmp.setSize(100, 400);
    toolPane.setPreferredSize(dTmp);
    EmptyBorder eb1 = new EmptyBorder(0, 5, 5, 5);
    CompoundBorder cb1 = new CompoundBorder(eb1, bb);
    toolPane.setBorder(cb1);

    plotSurface = new PlotSurface();
    plotSurface.setOpaque(true);
    EmptyBorder eb2 = new EmptyBorder(0, 5, 5, 0);
    CompoundBorder cb2 = new CompoundBorder(eb2, bb);
    plotSurface.setBorder(cb2);

    // Built after plotSurface because the control panel is given the surface.
    controlPane = new PlotControlPanel(parent,plotSurface);
    CompoundBorder cb3 = new CompoundBorder(eb, bb);
    controlPane.setBorder(cb3);

    add(controlPane, BorderLayout.NORTH);
    add(toolPane, BorderLayout.EAST);
    add(plotSurface, BorderLayout.CENTER);
  }

  /**
   * Example: with bugLevel 1, pt(msg, 1) prints "PlotMainPanel: msg" and pt(msg) prints nothing.
   */
  static void pt(String str, int i) {
    if (i >= bugLevel) {
      System.out.println("PlotMainPanel: " + str);
    }
  }

  static void pt(String str) {
    pt(str, 0);
  }

  public void runPlot() {
    pt ("PlotMainPanel:runPlot()");
    plotSurface.setStart();
    startDaqJob();
  }

  public void stopPlot() {
    pt ("PlotMailpanel:stopPlot()");
    plotSurface.setStop();
    stopDaqJob();
  }

  /**
   * Any exception during setup is caught and printed, and then no new job is started. Examples are
   * non-numeric property text or a row with fewer than seven entries.
   */
  private void startDaqJob() {
    pt("startDaqJob", 1);

    isJobStopped = false;

    // Without a DaqUser it logs and returns before touching any existing job or event item.
    daquser = (DaqUser)ApplicationManager.getDaqUser();
    if (daquser == null) {
      pt("DaqUser is not valiable ...");
      logger.severe("DaqUser is not connected. Action fail.");
      return;
    }

    // Stops the clock observer left from an earlier start before a new one may be created.
    if (clockEventItem != null) {
      clockEventItem.stopObserving();
      clockEventItem = null;
    }
    currentMap = controlPane.getInput();
    Object[] data = currentMap.values().toArray();
    devices = controlPane.getDevices();
    pt ("\r\n\r\nPlotMainPanel--->showMap():");
    controlPane.showMap();

    // An empty input map ends here, before any earlier job is stopped.
    if (data == null || data.length == 0) {
      pt("currentMap is empty " + currentMap.isEmpty());
      return;
    }

    try {

      // Stops an earlier job that still exists so that two jobs never feed these callbacks at
      // once.
      if (daqjob != null && daqjob.stillExists() == true) {
        daqjob.stop();
      }
      event = toolPane.getEventObject();

      from = new AcceleratorSource();

      // Clock and state events each get their own EventDataItem, observed from the accelerator
      // source with a MyClockEventObserver. A delta-time event is only logged. In all cases the
      // same event is passed to the job.
      if (event != null) {
        if (event instanceof ClockEvent) {
          pt("toolevent is clock event", 1);
          clockEventItem = new EventDataItem();
          MyClockEventObserver o = new MyClockEventObserver();
          clockEventItem.add( (ClockEvent) event, o);
          clockEventItem.startObserving(from, 0L);
        }
        else if (event instanceof DeltaTimeEvent) {
          pt("delta event " + event.getFTD());
        }
        else if (event instanceof StateEvent) {
          stateEventItem = new EventDataItem();
          MyClockEventObserver o = new MyClockEventObserver();
          stateEventItem.add( (StateEvent) event, o, o, o);
          stateEventItem.startObserving(from, 0L);
        }
      }
      else {
        // With no event chosen in the tool pane, the job defaults to a DeltaTimeEvent of 5000.
        event = new DeltaTimeEvent(5000L);
      }

      to = new DelegatingCallbackDisposition(this);

      item = new AcceleratorDevicesItem();
      String testString = "";
      for (int i = 0; i < data.length; i++) {
        // Each map value is a String array read up to index 6. Index 0 is the device name, 1 the
        // property, 2 becomes max and 3 becomes min.
        String str[] = (String[]) data[i];
        pt("data.length = " + data.length);
        pt("sub[0]=" + str[0]);
        pt("sub[1]=" + str[1]);
        pt("sub[2]=" + str[2]);
        pt("sub[3]=" + str[3]);
        pt("sub[4]=" + str[4]);
        pt("sub[5]=" + str[5]);
        pt("sub[6]=" + str[6]);
        // Rows with a blank name are skipped, but i still advances, so devices[i] stays matched to
        // its row.
        if (str[0] != null && !str[0].trim().equals("")) {
          // Blank property, max or min text becomes "0" before parsing.
          if (str[1] == null || str[1].trim().equals("")) {
            str[1] = "0";
          }
          if (str[2] == null || str[2].trim().equals("")) {
            str[2] = "0";
          }
          if (str[3] == null || str[3].trim().equals("")) {
            str[3] = "0";
          }
          String deviceName = str[0].trim();
          // Parsed as a float and then truncated, so "3.7" gives property 3.
          int property = (int) Float.parseFloat(str[1]);
          int atomsize = devices[i].getTheProperty(property).getAtomicSize();
          // The cast truncates before the multiply. "10" with atomic size 2 gives 20, but "2.5"
          // with size 4 gives 2*4 = 8, not 10.
          int max = (int) Float.parseFloat(str[2]) * atomsize;
          int min = (int) Float.parseFloat(str[3]) * atomsize;
          AcceleratorDevice device = new AcceleratorDevice(deviceName, property,
              min, max);
          item.addDevice(device);
          testString = testString + " " + deviceName + "; " + property + "; " +
              max + "; " + min;
          pt("testString = " + testString);
        }
      }
      // A single job covers every device added to item.
      daqjob = new DaqJob(from, to, item, event,
                          daquser,
                          new DaqJobControl());
      daqjob.start();
      pt("job started, device = " + testString);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Sets isJobStopped first so that callbacks arriving while the job shuts down no longer paint.
   * Exceptions while stopping are printed and not passed to the caller.
   */
  private void stopDaqJob() {
    pt("stop job....", 1);
    isJobStopped = true;

    try {

      if (daqjob != null) {

        daqjob.stop();
      }

      if (clockEventItem != null) {
        clockEventItem.stopObserving();
        // Both event items are stopped, ended and cleared so that the next start creates fresh
        // ones.
        clockEventItem.jobEnd();
        clockEventItem = null;
        pt("stop clock observing", 1);
      }
      if (stateEventItem != null) {
        stateEventItem.stopObserving();
        stateEventItem.jobEnd();
        stateEventItem = null;
        pt("stop state obseving", 1);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    pt("done stop job", 1);
  }

  /**
   * Scalar readings are only logged and never plotted.
   */
  public void reading(WhatDaq what, int n,
                      int error, Date date,
                      CollectionContext ctx, double data) {
    if (error != 0) {
      pt("error single reading " + what.getDeviceName() + " error=" + error);
    }
    pt("device " + what.getDeviceName() + " reading=" + data, 1);
  }

  /**
   * Array readings with a nonzero error are only logged. Otherwise, unless stopped, they are
   * stored in plotData under the device name and the whole plot is repainted.
   */
  public void readings(WhatDaq what, int n,
                       int error, Date date,
                       CollectionContext ctx, double[] readings) {
    if (error != 0) {
      pt("error array reading, device = " + what.getDeviceName());
    }
    else {
      pt(" device = " + what.getDeviceName() + " reading[0]=" + readings[0] +
         " readings.length=" + readings.length, 1);
      if (isJobStopped == true) {
        return;
      }
      plotData.setData(what.getDeviceName(), readings);
      plotSurface.paintPlot(plotData);
    }

  }

  /**
   * Only logs the status byte count, the hex error code and the element index n; nothing is
   * plotted.
   */
  public void digitalStatus(WhatDaq what, int n,
                            int error, Date date,
                            CollectionContext ctx, Object obj) {
    pt("status: device=" + what.getDeviceName() + " error=0x" +
       Integer.toHexString(error) + " ds=" +
       ( (BasicStatus) obj).getRawBytes().length);
    if (error != 0) {
      pt("errir status: " + what.getDeviceName());
      return;
    }
    else {
      pt("\t\tstatus: element = " + n);
      return;
    }
  }

  /**
   * Settings follow the same path as readings and are plotted from the same plotData keyed by
   * device name.
   */
  public void settings(WhatDaq what, int n,
                       int error, Date date,
                       CollectionContext ctx, double[] settings) {
    if (error != 0) {
      pt("error setting, device = " + what.getDeviceName());
    }
    else {
      pt(isJobStopped + " device = " + what.getDeviceName() + " setting[0]=" +
         settings[0] + " length = " + settings.length, 1);
      if (isJobStopped == true) {
        return;
      }
      plotData.setData(what.getDeviceName(), settings);
      plotSurface.paintPlot(plotData);
    }
  }


  public void saveDocument() {
    pt ("saveDocument()");
    controlPane.savePrefs();
  }

  /**
   * Listener for clock and state event items; it only logs event updates and error codes.
   */
  public class MyClockEventObserver implements DataEventObserver,
      AcnetErrorCallback {
    public MyClockEventObserver() {
      pt("create new MyclockEventObserver", 1);
    }

    public void update(DataEvent obs, DataEvent arg) {
      pt("clock event occured:" + obs, 1);
    }

    public void acnetError(Object obj, int err) {
      pt("state event acnet error: " + err + " obj = " + obj);
    }
  }

  /**
   * Zoom and step-back requests are passed straight to the plot surface.
   */
  public void zoomInaction() {
    plotSurface.zoomInAction();
  }

  public void zoomOutAction() {
    plotSurface.zoomOutAction();
  }

  public void stepbackAction() {
    plotSurface.stepbackAction();
  }


  private static final long serialVersionUID = 45674L;
}
