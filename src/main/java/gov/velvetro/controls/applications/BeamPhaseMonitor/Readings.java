/*
 * Reads the beam phase devices in two ways: blocking one-shot reads through OneShot for parameters
 * and buffer data, and a continuous job that fills the shared data and errs arrays. The continuous
 * job reads once per second through ReadingsCallback. Callers must order the steps this way:
 * startCollecting stops any earlier job, starts a new one, and waits until every listed device has
 * reported at least once. Only then does it start a timer task. Each second that task turns data
 * into text and passes it to every registered Swing action.
 */
package gov.velvetro.controls.applications.BeamPhaseMonitor;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;

public class Readings
{
  private DaqUser user = null;
  public Readings(DaqUser u)
  {
    user = u;
  }
  
  /**
   * Holds the listeners that send notifies. Every access locks this vector, so add, remove and the
   * loop in send never run at the same time.
   */
  private Vector actions = new Vector();
  public void removeAction(AbstractAction act)
  {
    synchronized (actions) {
      if (act != null)
        actions.remove(act);
    }
  }
  
  public void setAction(AbstractAction act)
  {
    synchronized (actions) {
      actions.add(act);
    }
  }
  
  public void pli(String str)
  {
    System.out.println(str);
  }

  /**
   * Switching to a new user restarts collection, and startCollecting stops the old job before it
   * builds the new one.
   */
  public void updateDaq(DaqUser user)
  {
    this.user = user;
    startCollecting();
  }
  
  public DaqUser getUser()
  {
    return user;
  }
  
  /**
   * The five arrays run in parallel, so entry i of mode, opts, offsets and sizes all describe
   * s[i]. res[0] holds the values and res[1] the per-device error codes. Each zero code becomes ""
   * and any other becomes "name : error text". The result is { values, error strings }.
   */
  public Object [] reload(PhaseParameters params) throws Exception
  {
    try {
      String [] s = {
        params.sourceN(),
        params.delayN(), params.delayN(),
        params.averageN(), params.averageN(),
        params.thresholdN(),
        params.b1statN(), params.b1enabN(), params.b1arN(),
        params.b1staEN(), params.b1staDN(),
        params.b1stoEN(), params.b1stoDN(),
        params.b2statN(), params.b2enabN(), params.b2arN(),
        params.b2staEN(), params.b2staDN(),
        params.b2stopN()
      };
      int [] mode = {
            0,
            1, 0,
            1, 0,
            0,
            0, 0, 0,
            0, 0,
            0, 0,
            0, 0, 0,
            0, 0,
            0
      };
      int [] opts = {
            0,
            0, 0,
            0, 0,
            0,
            0, 0, 8,
            0, 0,
            0, 0,
            0, 0, 8,
            0, 0,
            0
      };
      int [] offsets = {
            4,
            4, 4,
            4, 4,
            4,
            4, 4, 4,
            4, 4,
            4, 4,
            4, 4, 4,
            4, 4,
            4
      };
      int [] sizes = {
            1,
            1, 1,
            1, 1,
            1,
            1, 1, 1,
            1, 1,
            1, 1,
            1, 1, 1,
            1, 1,
            1
      };
      OneShot os = new OneShot(user);
      Object [] res = os.retrieveOneShotData(s, mode, opts, offsets, sizes);
      String [] errs = new String[s.length];
      for (int i = 0; i < errs.length; i++)
        errs[i] = ((int [])res[1])[i] == 0 ? "" :
                    (s[i].concat(" : " + AcnetError.errorCodeToText(((int [])res[1])[i])));
      return new Object [] { res[0], errs };
    } catch (Exception e) {
      throw e;
    }
  }
  
  /**
   * Makes freq requests, each asking for nplots copies of the same data device. Results are
   * appended in order to d, and params.setData runs only if every entry of every request reports
   * status 0.
   */
  public boolean readBuffer(PhaseParameters params, int sen, int freq, int npl) throws Exception
  {
    int freq_ = freq;
    int nplots = npl;
    int nbuf = 10;
    // each request returns 36 * nbuf values of 4 bytes
    double [] d = new double[freq_*nplots*nbuf*36];
    OneShot os = new OneShot(user);
    int index=0;
    for (int i = 0; i < freq_; i++)
    try {
      String [] s = new String[nplots];
      int [] m = new int[nplots];
      int [] offs = new int[nplots];
      int [] mult = new int[nplots];
      int [] len = new int[nplots];
      for (int j = 0; j < nplots; j++)
      {
        s[j] = params.dataN(sen);
        m[j] = 0;
        // Entry j of request i starts 4 * (nplots * i + j) bytes in. For nplots 2, i 1 and j 1,
        // that is 4 * 3 = 12.
        offs[j] = 0 + 4 * nplots * i + 4 * j;
        mult[j] = 36 * nbuf * 4;
        len[j] = 36 * nbuf;
      }
      Object [] res = os.retrieveOneShotData(s, m, offs, mult, len);
      double [] dd = (double []) res[0];
      int [] eres = (int []) res[1];
      for (int j = 0; j < nplots; j++) {
        if (eres[j] != 0)
          throw new Exception ("Device Error : " + AcnetError.errorCodeToText(eres[j]));
        // The returned array holds the entries back to back, so entry j begins at len[j] * j.
        for (int idx = 0; idx < len[j]; idx++)
          d[index++] = dd[len[j]*j+idx];
      }
    } catch (Exception e) {
      throw e;
    }
    params.setData(d);
    return true;
  }
  
  protected double [] data = null;
  protected int [] errs = null;  
  private DaqJob job = null;

  public void startCollecting()
  {
    // With no user, no job or timer is started and the data and errs arrays stay as they were.
    if (user == null)
      return;
    String [] s = {
      "T:L1PBF1",
      "T:L2PBF1",
      "T:L1ABF1",
      "T:L2ABF1",
      "T:L1PBF2",
      "T:L2PBF2",
      "T:L1ABF2",
      "T:L2ABF2",
      "T:L1PEN1",
      "T:L2PEN1",
      "T:L1AEN1",
      "T:L2AEN1",
      "T:L1PEN2",
      "T:L2PEN2",
      "T:L1AEN2",
      "T:L2AEN2",
      "G:PHASB1",
      "G:PHASB1",
      "G:PHASB1",
      "G:PHASB1",
      "G:PHASB2",
      "G:PHASB2",
      "G:PHASB2",
      "G:PHASB2",
      "G:PHASA1",
      "G:PHASA1",
      "G:PHASA1",
      "G:PHASA1",
      "G:PHASA2",
      "G:PHASA2",
      "G:PHASA2",
      "G:PHASA2"
    };
    int [] indices = new int[s.length];
    // Mode picks the property: 0 gives 12, 1 gives 13, and anything else, here -1, gives 4. The
    // callback also uses mode -1 to store the raw status integer.
    int [] mode = {
          0, 0, 0, 0, 0, 0, 0, 0,
          0, 0, 0, 0, 0, 0, 0, 0,
          -1, 0, 0, 0, -1, 0, 0, 0,
          -1, 0, 0, 0, -1, 0, 0, 0
    };
    // A device listed four times must differ in property or offset, because the callback keys on
    // device:property:offset. The first two G: entries both use offset 0 and are told apart only
    // by property 4 versus 12.
    int [] offsets = {
          0, 0, 0, 0, 0, 0, 0, 0,
          0, 0, 0, 0, 0, 0, 0, 0,
          0, 0, 4, 8, 0, 0, 4, 8,
          0, 0, 4, 8, 0, 0, 4, 8
    };
    int [] sizes = new int[s.length];
    for (int i = 0; i < sizes.length; i++)
      sizes[i] = 4;
    int [] counts = {
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1,
          1, 1, 1, 1, 1, 1, 1, 1
    };
    // All counts are 1, so tot is 32 and each device owns exactly one slot in data.
    int tot = 0;
    for (int i = 0; i < counts.length; i++) {
      tot += counts[i];
    }
    data = new double[tot];
    errs = new int[indices.length];
    
    try {
      for (int i = 0; i < indices.length; i++)
        indices[i] = DeviceNameIndex.deviceNameToIndex(s[i]);
      // Any running job and timer are stopped before the new job starts, so they cannot keep
      // firing alongside it.
      stopCollecting();
      DaqJobControl jobControl = new DaqJobControl(null, null, null, true);
      AcceleratorSource accSrc = new AcceleratorSource();
      ReadingsCallback cb = new ReadingsCallback(
        indices, mode, offsets, counts, data, errs);
      DelegatingCallbackDisposition disp = new DelegatingCallbackDisposition(cb);
      DeltaTimeEvent dte = new DeltaTimeEvent(1000L);
      AcceleratorDevicesItem item = new AcceleratorDevicesItem();
      for (int i = 0; i < indices.length; i++) {
        // This mapping must match the one in ReadingsCallback. Otherwise the callback keys will
        // not match the arriving readings, and allRead never becomes true.
        int pi = mode[i] == 0 ? 12 : mode[i] == 1 ? 13 : 4;
        item.addDevice(new AcceleratorDevice(indices[i], pi, sizes[i], offsets[i]));
      }
      item.setUseDefaultLength(true);
      job = new DaqJob(accSrc, disp, item, dte, user, jobControl);
      job.start();
      
      /* Wait for all to read in */
      while (!cb.allRead()) {
        try { Thread.sleep(50L); } catch (Exception e) {}
      }

      startTask();
    } catch (Exception e) {
      // If a name lookup or job creation fails, the message is printed and the timer is not
      // started.
      pli("Retrieving OneShot Data : " + e);
    }

  }
  
  private UpdateTask task = null;
  
  /**
   * Each call creates its own Timer that first fires at once and then every 1000 ms. Only the task
   * is kept, and cancelling it is how stopCollecting ends the updates.
   */
  public void startTask()
  {
    try {
      Timer timer = new Timer();
      task = new UpdateTask();
      timer.scheduleAtFixedRate(task, (long)0, (long)1000);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void stopCollecting()
  {
    try {
      // Clearing both fields after stopping makes a second call do nothing.
      if (job != null)
        job.stop();
      if (task != null)
        task.cancel();
      job = null;
      task = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void send()
  {
    synchronized (actions) {
      // Every action receives the same text: "Readings" followed by each value and " : ". For data
      // {1.0, 2.0} the text is "Readings1.0 : 2.0 : ".
      for (int i = 0; i < this.actions.size(); i++) {
        String str = "Readings";
        for (int j = 0; j < data.length; j++)
          str += data[j] + " : ";
        action((AbstractAction)actions.get(i), str);
      }
    }
  }

  public void action(AbstractAction act, String cmd)
  {
    if (act != null) {
      // The text travels as the event source with id 0 and an empty command string, so listeners
      // must read getSource().
      act.actionPerformed(new ActionEvent(cmd, 0, ""));
    }
  }
  
  public class UpdateTask extends TimerTask
  {
    public void run()
    {
      try {
        // Exceptions are swallowed because an exception escaping a TimerTask ends the Timer
        // thread, which would stop all later updates.
        send();
      } catch (Exception e) {
      }
    }
  }
  
  /**
   * Gets the same data and errs arrays that Readings holds, so its writes are what send reports.
   * Every reading, setting and digital status callback is routed to one of the fillQueue methods.
   */
  public class ReadingsCallback implements   
    ReadingArrayCallback, ReadingCallback, SettingArrayCallback,
    SettingCallback, DigitalStatusCallback
  {
    private int [] deviceIndices = null;
    private int [] modes = null;
    private int [] offsets = null;
    private int [] counts = null;

    protected double [] data = null;
    protected int [] errors = null;
    
    /**
     * keyToIndex maps "device:property:offset" to the device's position in the arrays. keyRead
     * records whether that key has reported since the job started.
     */
    private HashMap keyToIndex = new HashMap();
    protected HashMap keyRead = new HashMap();
    protected boolean allRead = false;
    
    public ReadingsCallback(int [] deviceIndices, int [] modes, int [] offsets, int [] counts,
    double [] data, int [] errors)
    {
      this.deviceIndices = deviceIndices;
      this.modes = modes;
      this.offsets = offsets;
      this.counts = counts;
      this.data = data;
      this.errors = errors;
      
      for (int i = 0; i < deviceIndices.length; i++) {
        int pi = modes[i] == 0 ? 12 : modes[i] == 1 ? 13 : 4;
        keyToIndex.put(key(deviceIndices[i], pi, offsets[i]), new Integer(i));
        keyRead.put(key(deviceIndices[i], pi, offsets[i]), new Boolean(false));
      }
    }

    private String key(int i, int j, int k)
    {
      // For device 1234, property 12 and offset 4, the key is "1234:12:4".
      return "".concat(""+i).concat(":" + j).concat(":" + k);
    }
    
    private String key(WhatDaq wd)
    {
      return key(wd.getDeviceIndex(), wd.getPropertyIndex(), wd.getOffset());
    }

    public void readings(WhatDaq what, int index, int error, Date date,
        CollectionContext ctx, double [] d)
    {
      try {
        // The exceptions are discarded, so a reading whose key is not in keyToIndex fails unboxing
        // on the null lookup and is ignored.
        fillQueue(what, d, error);
      } catch (Exception e) {}
    }
    
    public void reading(WhatDaq what, int index, int error, Date date, 
        CollectionContext ctx, double d)
    {
      try {
        fillQueue(what, d, error);
      } catch (Exception e) {}
    }
    
    public void settings(WhatDaq what, int index, int error, Date date,
        CollectionContext ctx, double [] d)
    {
      try {
        fillQueue(what, d, error);
      } catch (Exception e) {}
    }
    
    public void setting(WhatDaq what, int index, int error, Date date,
        CollectionContext ctx, double d)
    {
      try {
        fillQueue(what, d, error);
      } catch (Exception e) {}
    }
    
    public void digitalStatus(WhatDaq what, int index, int error, Date date,
      CollectionContext ctx, Object obj)
    {
      try {
        fillQueue(what, status(what, obj), error);
      } catch (Exception e) {}
    }
    
    private double status(WhatDaq what, Object obj) throws Exception
    {
      // A null status object, or a mode that no case lists, leaves the value at 0.0. The other
      // modes turn the on, positive or remote bit into 1.0 or 0.0, and modes 3 and 5 invert it.
      double d = 0.0;
      if (obj == null) return d;
      try {
        int idx = ((Integer) keyToIndex.get(key(what))).intValue();
        switch (modes[idx])
        {
          case 2:
            d = ((BasicStatus)obj).isOn() ? 1.0 : 0.0;
            break;
          case 3:
            d = ((BasicStatus)obj).isOn() ? 0.0 : 1.0;
            break;
          case 4:
            d = ((BasicStatus)obj).isPositive() ? 1.0 : 0.0;
            break;
          case 5:
            d = ((BasicStatus)obj).isPositive() ? 0.0 : 1.0;
            break;
          case 6:
            d = ((BasicStatus)obj).isRemote() ? 1.0 : 0.0;
            break;
          case -1:
            d = ((BasicStatus)obj).getRawInt();
            break;
          default:
            break;
        }
      } catch (Exception e) {
        throw e;
      }
      return d;
    }

    private void fillQueue(WhatDaq wd, double d, int err) throws Exception
    {
      try {
        int idx = ((Integer) keyToIndex.get(key(wd))).intValue();
        // A device's first slot is the sum of the counts before it. With all counts 1, index 3
        // starts at slot 3.
        int indx = 0;
        for (int i = 0; i < idx; i++)
          indx += counts[i];
        for (int i = 0; i < counts[idx]; i++)
          data[indx+i] = d;
        errors[idx] = err;
        // Flags are only written until allRead has reported true once. After that, new arrivals do
        // not touch keyRead.
        if (!allRead)
          keyRead.put(key(wd), new Boolean(true));
      } catch (Exception e) {
        throw e;
      }
    }

    private void fillQueue(WhatDaq wd, double [] samples, int err) throws Exception
    {
      try {
        int idx = ((Integer) keyToIndex.get(key(wd))).intValue();
        int indx = 0;
        for (int i = 0; i < idx; i++)
          indx += counts[i];
        for (int i = 0; i < counts[idx]; i++)
          data[indx+i] = (i < samples.length) ? samples[i] : 0.0;
        errors[idx] = err;
        if (!allRead)
          keyRead.put(key(wd), new Boolean(true));
      } catch (Exception e) {
        throw e;
      }
    }

    public boolean allRead()
    {
      allRead = true;
      // Stops at the first device that has not reported yet. The result is kept in the allRead
      // field, which the fillQueue methods check.
      for (int i = 0; allRead && i < deviceIndices.length; i++) {
        int pi = modes[i] == 0 ? 12 : modes[i] == 1 ? 13 : 4;
        allRead = ((Boolean)keyRead.get(key(deviceIndices[i], pi, offsets[i]))).booleanValue();
      }
      return allRead;
    }
  }
}
