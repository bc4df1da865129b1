/*
 * Collects eight fixed devices once a second and turns them into text messages. Values and error
 * codes land in two arrays filled by the inner callback, one slot per device. startCollecting
 * stops any earlier job, starts a new DaqJob, waits up to 5 s for every device to report, then
 * starts a timer. The timer's task calls send once a second, which builds two colon-joined strings
 * and passes them as ActionEvent sources to every registered action. Accessors expose the trip and
 * error channels and the current and next modes from the same arrays.
 */
package gov.velvetro.controls.applications.PelletronModeController;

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
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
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

  public Readings(DaqUser user)
  {
    this.user = user;
  }

  /**
   * The listeners that send() notifies each second; duplicates are allowed and each copy is
   * notified.
   */
  private Vector actions = new Vector();
  public void removeAction(AbstractAction action) {
    if (action != null) actions.remove(action);
  }
  public void setAction(AbstractAction action) {
    actions.add(action);
  }

  public void pli(String s) {System.out.println(s);}
  public void dbi(String s) {pli(s);}

  private String[] channelNames = null;
  public void setNames(String[] names) {
    channelNames = names;
  }

  private DaqJob job = null;
  protected double data[] = null;
  protected int errs[] = null;

  public void updateDaq(DaqUser user) {
    this.user = user;
    startCollecting();
  }

  public DaqUser getUser() {
    return user;
  }

  public void startCollecting() {
    // Without a DAQ user nothing is allocated, so data stays null and the accessors return 0.
    if (user == null) return;
    // These are parallel per-device arrays: device index, property selector, offset, length and
    // element count. Because every count is 1, size is 8 and each data slot matches its device
    // index.
    int[] dis = {194826, 194818, 194817,194756,194757,199087,199391,205718};
    int[] pis = {    3,     0,     0,    0,    0,    2,     0,   2};
    int[] off = {    0,     0,     0,    0,    0,    0,     0,   0};
    int[] len = {    4,     2,     2,    2,    2,    4,     2,   2};
    int[] num = {    1,     1,     1,    1,    1,    1,     1,   1};
    int size = 0;
    for (int ii = 0; ii < num.length; ii++) size += num[ii];

    data = new double[size];
    errs = new int[dis.length];

    try {
      // Stopping first means a repeated call, as from updateDaq, does not leave an older job or
      // timer task sending alongside the new one.
      stopCollecting();
      DaqJobControl jcl = new DaqJobControl(null,null,null,true);
      DataSource source = new AcceleratorSource();
      ReadingsCallback callback = new ReadingsCallback(dis, pis, off, num, data, errs);
      DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(callback);
      DataEvent event = new DeltaTimeEvent(1000);
      AcceleratorDevicesItem item = new AcceleratorDevicesItem();
      for (int ii = 0; ii < dis.length; ii++) {
        // The selector maps 0 to 12, 1 to 13 and anything else to 4; e.g. pis 3 gives 4. The
        // callback repeats this mapping so its keys match what devices report.
        int pi = (pis[ii] == 0) ? 12 : (pis[ii] == 1) ? 13 : 4;
        AcceleratorDevice device = new AcceleratorDevice(dis[ii], pi, len[ii], off[ii]);
        item.addDevice(device);
      }
      item.setUseDefaultLength(true);
      job = new DaqJob(source, disposition, item, event, user, jcl);
      job.start();
      // Blocks the caller until every device has reported at least once, for at most 5 s (five
      // events), or until the calling thread is interrupted.
      for (int ii = 0; ii < 100 && !callback.allRead(); ii++) {
        try{Thread.sleep(50);}
        catch(InterruptedException e){Thread.currentThread().interrupt(); return;}
      }
      // The once-a-second send starts after a complete first read or after 5 s; a device that
      // has not reported by then still reads 0.
      startTask();
    }
    catch(Exception e) {
      dbi("Retrieving OneShot Data : " + e);
    }
  }

  private UpdateTask task = null;

  /**
   * Each call creates a new Timer whose task runs immediately and then every 1000 ms.
   */
  public void startTask() {
    try {
      Timer timer = new Timer();
      task = new UpdateTask();
      timer.scheduleAtFixedRate(task, 0, 1000);
    }
    catch(Exception e) {e.printStackTrace();}
  }

  /**
   * Clears both references so the next startCollecting starts from nothing; exceptions are only
   * printed.
   */
  public void stopCollecting() {
    try {
      if (job != null) job.stop();
      if (task != null) task.cancel();
      job = null;
      task = null;
    }
    catch(Exception e) {e.printStackTrace();}
  }

  public int getTripChannel() {
    // Returns the raw value when the device has no error and otherwise the error code itself, so
    // the caller gets one int either way.
    return (data == null) ? 0 : (errs[1] == 0) ? (int) data[1] : errs[1];
  }
  public int getErrorChannel() {
    return (data == null) ? 0 : (errs[2] == 0) ? (int) data[2] : errs[2];
  }
  public int getCurrentMode() {
    // The mode accessors return 0 on a device error instead of the code.
    return (data == null || errs[3] != 0) ? 0 : (int) data[3];
  }
  public int getNextMode() {
    return (data == null || errs[4] != 0) ? 0 : (int) data[4];
  }

  public void action(AbstractAction action, String s) {
    // The string becomes the event source, which the receiving action recognizes as a String
    // command.
    if (action != null) action.actionPerformed(new ActionEvent(s, 0, ""));
  }

  private String text(int n) {
    String errt = "error";
    try {errt = AcnetError.errorCodeToText(errs[n]);} catch(Exception e){}
    // Device 0 reads as "Off" or "On"; other devices show blank for 0, otherwise the value minus
    // 256, e.g. 260 gives "4". A device error shows the AcnetError text, or "error" if that lookup
    // fails.
    String text = (errs[n] == 0) ? ((n == 0) ? ((data[n] == 0) ? "Off" : "On") : ((data[n] == 0) ? " " : "" + (int) (data[n] - 256))) : errt;
    return text;
  }

  private String status(int n) {
    String errt = "error";
    try {errt = AcnetError.errorCodeToText(errs[n]);} catch(Exception e){}
    // Values 256 through 319 index channelNames, e.g. 258 gives channelNames[2]. Zero,
    // out-of-range values or missing names give a blank.
    String text = (errs[n] == 0) ? ((data[n] == 0) ? " " : ((data[n] < 256) || (data[n] > 319) || channelNames == null) ? " " : channelNames[(int) (data[n] - 256)]) : errt;
    return text;
  }

  private String digital(int n) {
    String errt = "error";
    try {errt = AcnetError.errorCodeToText((n == -1) ? errs[5] : errs[6]);} catch(Exception e){}
    // n = -1 uses device 5's whole value; n of 0 or more tests bit n of device 6, e.g. n = 3 masks
    // with 8. Non-zero shows "Off" and zero shows "On".
    int val = (n == -1) ? ((int) data[5]) : ((int) data[6] & (int) Math.pow(2,n));
    String text = ((n == -1 && errs[5] == 0) || (n >= 0 && errs[6] == 0)) ? ((val != 0) ? "Off" : "On") : errt;
    return text;
  }

  private int dig(int n) {
    // The same value digital() tests, without the text conversion.
    int val = (n == -1) ? ((int) data[5]) : ((int) data[6] & (int) Math.pow(2,n));
    return val;
  }

  private String isOn() {
    // Device 7 reads "Enabled" only when its value is exactly 1.
    return (data[7] == 1) ? "Enabled" : "Disabled";
  }

  public void send() {
    for (int ii = 0; ii < actions.size(); ii++) {
      // Each action gets two messages per tick. The "BoxStatus" message lists bits 0 through 5,
      // then 7, then 6, and ends with device 7's state.
      action((AbstractAction) actions.get(ii), "Readings" + digital(0) + ":" + status(1) + ":" + status(2));
      action((AbstractAction) actions.get(ii), "BoxStatus" + status(1) + ":" + status(2) + ":" + digital(-1) +
             ":" + digital(0) + ":" + digital(1) + ":" + digital(2) + ":" + digital(3) + ":" + digital(4) +
             ":" + digital(5) + ":" + digital(7) + ":" + digital(6) + ":" + isOn());
    }
  }

  public class UpdateTask extends TimerTask
  {
    public void run() {
      // Exceptions are swallowed because one thrown from a TimerTask would end the timer's thread
      // and stop all later sends.
      try {send();}
      catch(Exception e) {}
    }
  }

  /**
   * Accepts every reading, setting and digital-status callback, and routes each one into fillQueue
   * by device key.
   */
  public class ReadingsCallback implements ReadingArrayCallback, ReadingCallback, SettingArrayCallback, SettingCallback, DigitalStatusCallback
  {
    private int[] dis = null;
    private int[] pis = null;
    private int[] off = null;
    private int[] num = null;
    protected double data[] = null;
    protected int errors[] = null;
    /**
     * map links each device key to its array index; read flags which devices have reported before
     * allRead first succeeds.
     */
    private HashMap map = new HashMap();
    protected HashMap read = new HashMap();
    protected boolean allRead = false;

    public ReadingsCallback(int[] dis, int[] pis, int[] off, int[] num, double[] data, int[] errors)
    {
      this.dis = dis;
      this.pis = pis;
      this.off = off;
      this.num = num;
      this.data = data;
      this.errors = errors;
      for (int ii = 0; ii < dis.length; ii++) {
        int pi = (pis[ii] == 0) ? 12 : ((pis[ii] == 1) ? 13 : 4);
        // Keys have the form "di:pi:off", e.g. "194818:12:0", and must match what WhatDaq reports
        // for that device.
        map.put(key(dis[ii],pi,off[ii]), new Integer(ii));
        read.put(key(dis[ii],pi,off[ii]), new Boolean(false));
      }
    }

    private String key(int di, int pi, int off) {return "" + di + ":" + pi + ":" + off;}
    private String key(WhatDaq device) {return key(device.getDeviceIndex(), device.getPropertyIndex(), device.getOffset());}

    public void readings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] readings) {
      try {fillQueue(device, readings, error);}
      catch(Exception e) {pli("Readings " + device + " : " + e);}
    }

    public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {
      try {fillQueue(device, reading, error);}
      catch(Exception e) {pli("Reading " + device + " : " + e);}
    }

    public void settings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] settings) {
      try {fillQueue(device, settings, error);}
      catch(Exception e) {pli("Settings " + device + " : " + e);}
    }

    public void setting(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double setting) {
      try {fillQueue(device, setting, error);}
      catch(Exception e) {pli("Setting " + device + " : " + e);}
    }

    public void digitalStatus(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, Object ds) {
      // Digital status arrives as an object and is first reduced to a double.
      try {fillQueue(device, status(device, ds), error);}
      catch(Exception e) {pli("Status " + device + " : " + e);}
    }

    private double status(WhatDaq device, Object ds) throws Exception {
      double reading = 0;
      try {
        int idx = ((Integer) map.get(key(device))).intValue();
        // The per-device code picks the conversion: 2 and 3 give on or not-on, 4 and 5 positive or
        // not-positive, 6 remote, and -1 the raw integer. Any other code leaves 0.
        switch (pis[idx]) {
          case -1: reading = ((BasicStatus) ds).getRawInt(); break;
          case  2: reading = ((BasicStatus) ds).isOn() ? 1 : 0; break;
          case  3: reading = ((BasicStatus) ds).isOn() ? 0 : 1; break;
          case  4: reading = ((BasicStatus) ds).isPositive() ? 1 : 0; break;
          case  5: reading = ((BasicStatus) ds).isPositive() ? 0 : 1; break;
          case  6: reading = ((BasicStatus) ds).isRemote() ? 1 : 0; break;
        }
        return reading;
      }
      catch(Exception e) {throw e;}
    }

    private void fillQueue(WhatDaq device, double reading, int error) throws Exception {
      try {
        // An unknown device key makes the unboxing throw; each public callback catches this and
        // prints it.
        int idx = ((Integer) map.get(key(device))).intValue();
        int off = 0;
        // A device's slot starts at the sum of the element counts before it; with every count 1
        // this equals idx.
        for (int ii = 0; ii < idx; ii++) off += num[ii];
        for (int ii = 0; ii < num[idx]; ii++) {
          data[off + ii] = reading;
        }
        errors[idx] = error;
        // Flags are recorded only until allRead() has once returned true.
        if (!allRead) read.put(key(device), new Boolean(true));
      }
      catch(Exception e) {throw e;}
    }

    private void fillQueue(WhatDaq device, double[] readings, int error) throws Exception {
      try {
        int idx = ((Integer) map.get(key(device))).intValue();
        int off = 0;
        for (int ii = 0; ii < idx; ii++) off += num[ii];
        for (int ii = 0; ii < num[idx]; ii++) {
          // Array elements beyond those delivered are filled with 0.
          data[off + ii] = (ii < readings.length) ? readings[ii] : 0;
        }
        errors[idx] = error;
        if (!allRead) read.put(key(device), new Boolean(true));
      }
      catch(Exception e) {throw e;}
    }

    public boolean allRead() {
      // Stops at the first device that has not reported. The result is stored, so once it is true,
      // fillQueue stops updating the flags.
      allRead = true;
      for (int ii = 0; allRead && ii < dis.length; ii++) {
        int pi = (pis[ii] == 0) ? 12 : (pis[ii] == 1) ? 13 : 4;
        allRead = ((Boolean) read.get(key(dis[ii],pi,off[ii]))).booleanValue();
      }
      return allRead;
    }
  }
}
