/*
 * A Thinlet window loads an XML device configuration, shows one checkbox per device and, for the
 * chosen device, one checkbox per waveform; selecting a waveform starts a DAQ job whose readings
 * are plotted on the raw graphical screen. Config parsing runs through parseXML, whose
 * startElement and endElement callbacks fill the devices list and the waveforms map. Choosing a
 * device calls leftSelected, which rebuilds the waveform checkboxes and calls startJob for each
 * one flagged as selected. The jobs list is kept parallel to curWaveforms, so a job sits at its
 * waveform's position. A daemon timer repaints when callbacks have set needRepaint and keeps the
 * y-axis labels in step with the raw screen's range.
 */
package gov.velvetro.controls.applications.thinlet.DeviceFFT;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.applications.thinlet.Graphics.GraphicalScreen;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.items.CompDeviceItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import thinlet.FrameLauncher;

public class DeviceFFT
extends CommonThinlet
{
  private static final long serialVersionUID = 1L;
  
  public DeviceFFT()
  {
    super();
    try
    {
      // The layout must be parsed before init runs, because init looks up the "raw" and "fft"
      // panels by name.
      add(parse("DeviceFFT_2.xml"));
    }
    catch (Exception exc) { exc.printStackTrace(); }
    context = "http://thinlet-host.example:8000/DeviceFFT/";
    // Time origin for the x axis; a reading stamped 90 500 ms after this instant plots at x =
    // 90.5.
    myStart = System.currentTimeMillis();
    init();
  }
  private long myStart;
  /**
   * Last y range written to the y labels; the timer compares the raw screen's range against these
   * two values.
   */
  private float ymin = 0.0f;
  private float ymax = 1.0f;


  public static void main(String[] args)
  {
    DeviceFFT dlp = null;
    new FrameLauncher("DeviceFFT ", dlp = new DeviceFFT(), 900, 700);
  }

  private Object aboutDialog = null;
  public void about()
  {
    initializeContextFromApplet();
    // The dialog is parsed once and cached; if parsing fails, nothing is shown.
    if (aboutDialog == null) try { aboutDialog = parse("aboutDialog.xml"); }  
    catch (Exception exc) { return; }
    add(aboutDialog);
  }
  
  public void readConfig(String uri)
  {
    clear();
    InputStream is = null;
    try
    {
      // http, file and jar URIs are opened through URL; any other string is treated as a local
      // file path.
      if (uri.startsWith("http://") || uri.startsWith("file:") || uri.startsWith("jar:"))
      {
        is = new URL(uri).openStream();
      }
      else
      {
        is = new FileInputStream(uri);
      }
      // Resetting depth lets endElement detect the close of the root element and store the last
      // device's waveforms.
      depth = 0;
      parseXML(is);
      try { is.close(); }
      catch (Exception exc)
      {
        
      }
    }
    catch (Exception exc)
    {
      messageBox("configuration was not parsed!");
      exc.printStackTrace();
      return;
    }
    messageBox("configuration was parsed successfully!");
    // Device checkboxes are named with devices.size() after each add, so the first device is "left
    // 1"; leftSelected is called directly to build its waveform list.
    Object o = find("left 1");
    if (o != null)
    {
      setBoolean(o, "selected", true);
      leftSelected(true, getString(o, "text"));
    }
    rawScreen.recounted = false;
  }
  
  /**
   * Indexed by waveform position in curWaveforms; a slot is null for a waveform that was never
   * started or has been stopped.
   */
  private List<DaqJob> jobs = new ArrayList<DaqJob>();
  
  protected void clear()
  {
    confName = null;
    curKey = null;
    killJobs(jobs);
    clearGraphs();
    if (devices != null)
    {
      devices.clear();
    }
    if (curWaveforms != null)
    {
      curWaveforms.clear();
    }
    // Each device's waveform list is emptied before the map itself is cleared.
    Iterator<List> iter = waveforms.values().iterator();
    while (iter.hasNext())
    {
      iter.next().clear();
    }
    waveforms.clear();
    Object o = null;
    // Only widgets named with numbers 0 through 999 are searched for and removed.
    for (int i=0; i<1000; i++)
    {
      if ((o = find("right "+i)) != null)
      {
        remove(o);
      }
    }
    for (int i=0; i<1000; i++)
    {
      if ((o = find("left "+i)) != null)
      {
        remove(o);
      }
    }
  }
  
  /**
   * Each entry is removed before it is stopped, so the list ends empty even when stop throws; null
   * slots are skipped.
   */
  protected void killJobs(List<DaqJob> l)
  {
    if (l != null)
    {
      Iterator<DaqJob> iter = l.iterator();
      DaqJob dj = null;
      while (iter.hasNext())
      {
        dj = iter.next();
        iter.remove();
        if (dj != null)
        {
          try { dj.stop(); }
          catch (Exception de) { de.printStackTrace(); }
        }
      }
    }
  }
    
  protected void clearGraphs()
  {
    
  } 
  
  private GraphicalScreen rawScreen = null;
  private GraphicalScreen fftScreen = null;
  private String confName = null;
  
  /**
   * Builds one GraphicalScreen bean for each panel, 8 pixels smaller than the panel in each
   * direction; a panel 400 wide gives a 392-wide screen.
   */
  public void init()
  {
    Object bean = null;
    String panName = null;
    for (int i=0; i<2; i++)
    {
      panName = i == 0 ? "raw":"fft";
      try 
      {
        ByteArrayInputStream bais = new ByteArrayInputStream((
        "<bean "+
        "weightx=\"1\" "+
        "weighty=\"1\" "+
        "bean=\"gov.velvetro.controls.applications.thinlet.Graphics.GraphicalScreen\" "+
        "/>").getBytes());
        bean = parse(bais);
        bais.close();
        setInteger(bean, "width", getInteger(find(panName), "width") - 8);
        setInteger(bean, "height", getInteger(find(panName), "height") - 8);
      }
      catch (Exception exc)
      {
        exc.printStackTrace();
      }
      switch (i)
      {
        case 0:
            // get returns the component instance itself, so later code can call its methods
            // directly.
            rawScreen = (GraphicalScreen) get(bean, "bean");
            add(find(panName), bean);
          break;
        case 1:
            fftScreen = (GraphicalScreen) get(bean, "bean");
            add(find(panName), bean);
          break;
      }
    }
    // The example configuration stands beside this class.
    readConfig(getClass().getResource("example_conf.xml").toExternalForm());
    // Repaints on demand and refreshes the y-axis labels when the raw range changes.
    new Timer(true).schedule(new TimerTask() {
      // Always two decimals, so a value of 4 shows as "4.00".
      DecimalFormat df = new DecimalFormat("#####.00");
      public void run()
      {
        // DAQ callbacks only set the flag, so repaints are coalesced into at most one per 250 ms
        // tick.
        if (needRepaint)
        {
          repaint();
        }
        needRepaint = false;
        if (rawScreen.getYMin() != ymin || rawScreen.getYMax() != ymax)
        {
          ymin = rawScreen.getYMin();
          ymax = rawScreen.getYMax();
          // Five labels, y0 to y4, are evenly spaced; ymin 2 and ymax 10 give 2.00, 4.00, 6.00,
          // 8.00 and 10.00.
          for (int i=0; i<5; i++)
          {
            setString(find("y"+i), "text", df.format(ymin + i*(ymax-ymin)*0.25f));
          }
        }
      }
    }, 250, 250);
  }
  
  private List<Object> curWaveforms = null;
  private List<Object> devices = new ArrayList<Object>();
  private Map<String,List> waveforms = new HashMap<String,List>();
  private Map<String,String[]> props = new HashMap<String,String[]>();
  private String curKey = null;
  private int depth = 0;
  public void startElement(String name, Hashtable attr)
  {
    depth++;
    if (name.equals("device-fft"))
    {
      setBoolean(find("enable_settings"), "selected", "true".equals(attr.get("settings")));
      confName = (String) attr.get("name");
    }
    else if (name.equals("device"))
    {
      // Before a new device begins, the previous device's waveform list is stored under its key.
      if (curKey != null)
      {
        waveforms.put(curKey, curWaveforms);
      }
      // The key is "name, settings", so name="X" settings="S" gives "X, S". A repeated key is
      // added to devices again, and the later device replaces the earlier one's props and
      // waveforms.
      curKey = attr.get("name") + ", " + attr.get("settings");
      devices.add(curKey);
      props.put(curKey, new String[]{(String)(attr.get("name")), (String)(attr.get("settings")), (String)(attr.get("settings_property"))});
      curWaveforms = new ArrayList<Object>();
      Object devRadio = create("checkbox");
      setString(devRadio, "text", curKey);
      setString(devRadio, "name", "left "+devices.size());
      setString(devRadio, "group", "devices");
      setMethod(devRadio, "action", "leftSelected(this.selected, this.text)", devRadio, this);
      add(find("devices"), devRadio);
    }
    else if (name.equals("waveform"))
    {
      // Slots: 0 name, 1 expression, 2 selected flag, 3 units, 4 FFT window (default 1024), 5
      // method (default Reading), 6 event (default "p,1000,true"). A waveform element needs an
      // enclosing device, since curWaveforms is null until the first device.
      String[] wfProps = new String[]{
      (String)(attr.get("name")),
      (String)(attr.get("expression")),
      attr.get("selected") == null ? "false":(String)attr.get("selected"),
      (String)(attr.get("units")),
      attr.get("fft-window") == null ? "1024":(String)(attr.get("fft-window")),
      attr.get("method") == null ? "Reading":(String)(attr.get("method")),
      attr.get("event") == null ? "p,1000,true":(String)attr.get("event")
      };
      curWaveforms.add(wfProps);
    }
  }
  
  public void endElement()
  {
    depth--;
    // Only the close of the root stores the final device, since no later device element will
    // trigger the store.
    if (depth == 0 && curKey != null)
    {
      waveforms.put(curKey, curWaveforms);
    }  
  }

  /**
   * Colors cycle by waveform position, so the ninth waveform is white again.
   */
  static String[] colors = new String[]{
  "white", "blue", "green", "yellow", "orange", "red", "gray", "magenta"
  };
  
  /**
   * Acts only on selection. It stops every running job, then rebuilds both screens and the
   * waveform checkboxes for the device whose key is text.
   */
  public void leftSelected(boolean selected, String text)
  {
    float interval = 60.0f;
    if (!selected) return;
    killJobs(jobs);
    removeAll(find("waveforms"));
    clearGraphs();
    curWaveforms = waveforms.get(text);
    int i = 0;
    rawScreen.clear();
    rawScreen.setNumberOfTraces(curWaveforms.size());
    rawScreen.setRecountX(false);
    // The raw x window spans 60 s, starting at the current time since myStart; labels x0 to x4
    // read 0, 15, 30, 45 and 60.
    rawScreen.setXExtrema((float)((System.currentTimeMillis()-myStart)*0.001), (float)((System.currentTimeMillis()-myStart)*0.001)+interval);
    for (int ii=0; ii<5; ii++)
    {
      setString(find("x"+ii), "text", Float.toString(ii*interval*0.25f));
    }    
    fftScreen.clear();
    fftScreen.setNumberOfTraces(curWaveforms.size());
    Iterator<Object> iter = curWaveforms.iterator();
    String[] wf = null;
    Object ch = null;
    while (iter.hasNext())
    {
      wf = (String[]) iter.next();
      ch = create("checkbox");
      putProperty(ch,"wf", wf);
      if (wf[3] != null)
      {
        setString(ch, "text", wf[0]+", "+wf[3]);
      }
      else
      {
        setString(ch, "text", wf[0]);
      }
      setString(ch, "tooltip", wf[1]);
      setMethod(ch, "action", "startJob(this)", ch, this);
      setString(ch, "color", colors[i % colors.length]);
      add(find("waveforms"), ch);
      // A waveform flagged selected in the configuration is started immediately.
      boolean startJob = "true".equalsIgnoreCase(wf[2].trim());
      if (startJob)
      {
        setBoolean(ch, "selected", true);
        startJob(ch);
      }
      i++;
    }
  }
  public void startJob(Object ch)
  {
    // Called both by a checkbox action and by leftSelected. Writing the state back into slot 2
    // means reselecting the device restores which waveforms were running.
    String[] wf = (String[])getProperty(ch, "wf");
    wf[2] = Boolean.toString(getBoolean(ch, "selected"));
    // indexOf matches the same array object stored in curWaveforms, which is also the job's slot
    // in jobs.
    int index = curWaveforms.indexOf(wf);
    if (!getBoolean(ch, "selected"))
    {
      try
      {
        jobs.get(index).stop();
      }  
      catch (Exception de)
      {
          de.printStackTrace();
      }
      jobs.set(index, null);
      System.out.println("Job should be stopped!");
      // Clearing the trace removes the stopped waveform from the raw plot.
      rawScreen.setPoints(index, null, null);
      repaint();
      return;
    }
    DaqJob jb = null;
    if (index < 0)
    {
      System.out.println("You should never see this message!\n"+
      "Waveform String[] send to startJob not in curWaveforms!");
      return;
    }
    try
    {
      if (user == null)
      {
        // The DAQ user is created on the first start and reused for later jobs.
        user = DaqUser.get("Device-FFT", "dse04");
      }
      DataItem item = null;
      DataSource src = new AcceleratorSource();
      DataSource dest = null;
      DataEvent de = null;
      final int  findex = index;
      // Only the Reading method, or no method, builds an item, event and destination; for any
      // other method they stay null.
      if (wf[5] == null || "Reading".equalsIgnoreCase(wf[5]))
      {
        item = new CompDeviceItem(wf[0], "", wf[3], wf[1]);
        de = DataEventFactory.stringToEvent(wf[6]);
        dest = new DelegatingCallbackDisposition(new ReadingCallback() 
        {
          public void reading(WhatDaq what, int state, 
          int error, Date date, CollectionContext cc, double val) 
          {
            if (error == 0)
            {
              // The x value comes from the reading's own timestamp, in seconds since myStart.
              float newMax = (float)((date.getTime()-myStart)*0.001);
              rawScreen.shiftX2Max(newMax);
              rawScreen.addPoints(findex, new float[]{newMax}, new float[]{(float)val});
              // Flags a repaint for the timer instead of repainting from the callback.
              scheduleRepaint();
            }
            else
            {
              System.out.println("reading for "+findex+" is an error "+error);
            }
          }
        });
      }
      jb = new DaqJob(src, dest, item, de, user, new DaqJobControl(null, null, null, true));
      jb.start();
      // Pads jobs with nulls so set can reach findex; a first job at index 2 on an empty list adds
      // three nulls.
      while (jobs.size() <= findex)
      {
        jobs.add(null);
      }
      jobs.set(findex, jb);
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
    }
    System.out.println("Job should be started!");
  }
  
  private DaqUser user = null;
  /**
   * Only sets the flag; the timer thread performs the repaint.
   */
  public void scheduleRepaint()
  {
    needRepaint = true;
  }
  private boolean needRepaint = false;
}
