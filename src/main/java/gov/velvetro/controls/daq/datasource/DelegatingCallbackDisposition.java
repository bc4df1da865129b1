/*
 * Forwards each data, alarm, job, message, plot and report event to a caller's callback, chosen
 * per event kind through a nested Delegatee whose fields default to the Delegatee itself. The
 * constructor wraps the callback once, and each outer method reads the matching Delegatee field
 * and calls it. A callback that handles only single readings or settings still gets array events,
 * because the Delegatee splits arrays into single calls. Job begin and end run the superclass hook
 * before the delegate. The delegatee is transient, so after deserialization it is rebuilt with no
 * callback and every event falls back to printing or empty handlers.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.acquire.Message;
import gov.velvetro.controls.daq.acquire.MessagePostInterface;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.ReadingObjectCallback;
import gov.velvetro.controls.daq.callback.ReportCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingObjectCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.schedulers.SchedulerState;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * Implements every callback interface that Delegatee covers, plus SchedulerState, so any kind of
 * event can be sent here and routed by kind.
 */
public class DelegatingCallbackDisposition extends CallbackDisposition
                          implements Serializable, GenericCallback, ReadingArrayCallback, SettingArrayCallback, ReadingObjectCallback, SettingObjectCallback, 
                                     SchedulerState, DaqJobStatusInterface, MessagePostInterface, DaqJobCompletion, PlotCallback, ReportCallback
{

  /**
   * Public and static, so one value is shared by every instance and can be changed through
   * setClassBugs or by direct assignment.
   */
  public static boolean classBugs;

  /**
   * Transient, so it is not written out; after deserialization it reads false. It is separate from
   * the flag passed to the superclass constructor.
   */
  transient boolean bugs;
  private static final long serialVersionUID = 1L;

  /**
   * Fallback target for each callback kind. Every field starts as this object, and the constructor
   * swaps in the caller's callback only for the interfaces it implements. Any other kind is
   * handled here, either by printing or by doing nothing.
   */
  private static class Delegatee implements ReadingCallback, SettingCallback, ReadingObjectCallback, SettingObjectCallback, 
                                            AnalogAlarmCallback, DigitalAlarmCallback, DigitalStatusCallback, ReadingArrayCallback, SettingArrayCallback,
                                            DaqJobStatusInterface, MessagePostInterface, DaqJobCompletion, PlotCallback, ReportCallback 
  {
    /**
     * These fields are public so the outer class reads them directly on every call; the
     * constructor replaces the defaults.
     */
    public AnalogAlarmCallback analogAlarmCallback = this;
    public DigitalAlarmCallback digitalAlarmCallback = this;
    public DigitalStatusCallback digitalStatusCallback = this;
    public ReadingCallback readingCallback = this;
    public SettingCallback settingCallback = this;

    public ReadingObjectCallback readingObjectCallback = this;
    public SettingObjectCallback settingObjectCallback = this;

    /**
     * When the caller lacks the array interface this stays as the Delegatee, whose readings splits
     * the array into single calls on readingCallback.
     */
    public ReadingArrayCallback readingArrayCallback = this;
    public SettingArrayCallback settingArrayCallback = this;

    /**
     * Used for both jobBegin and jobEnd; isJobAttached is not routed through it.
     */
    public DaqJobStatusInterface daqJobStatusCallback = this;
    public MessagePostInterface messagePostCallback = this;
    public DaqJobCompletion daqJobCompletionCallback = this;

    public PlotCallback plotCallback = this;

    public ReportCallback reportCallback = this;


    /**
     * A null callback, or one implementing none of these interfaces, leaves every field pointing
     * here. A callback implementing several interfaces is used for all of them.
     */
    public Delegatee(DaqDataCallback callback) {
      // With a null callback every instanceof test is skipped and all fields keep their defaults.
      if (callback != null) {
	// Each test is independent rather than else-if, so one object can fill any number of fields.
	if (callback instanceof AnalogAlarmCallback) analogAlarmCallback = (AnalogAlarmCallback) callback;
	if (callback instanceof DigitalAlarmCallback) digitalAlarmCallback = (DigitalAlarmCallback) callback;
	if (callback instanceof DigitalStatusCallback) digitalStatusCallback = (DigitalStatusCallback) callback;
	if (callback instanceof ReadingCallback) readingCallback = (ReadingCallback) callback;
	if (callback instanceof SettingCallback) settingCallback = (SettingCallback) callback;
	if (callback instanceof ReadingObjectCallback) readingObjectCallback = (ReadingObjectCallback) callback;
	if (callback instanceof SettingObjectCallback) settingObjectCallback = (SettingObjectCallback) callback;
	if (callback instanceof ReadingArrayCallback) readingArrayCallback = (ReadingArrayCallback)callback;
	if (callback instanceof SettingArrayCallback) settingArrayCallback = (SettingArrayCallback)callback;
	if (callback instanceof DaqJobStatusInterface) daqJobStatusCallback = (DaqJobStatusInterface) callback;
	if (callback instanceof MessagePostInterface) messagePostCallback = (MessagePostInterface)callback;
	if (callback instanceof DaqJobCompletion) daqJobCompletionCallback = (DaqJobCompletion)callback;
	if (callback instanceof PlotCallback) plotCallback = (PlotCallback) callback;
	if (callback instanceof ReportCallback) reportCallback = (ReportCallback) callback;
      }
    }


    public void reading(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, double value) {
      // Status -5104 is dropped silently. Any other nonzero status is printed along with the item
      // and its default length.
      if (status != 0) {
        if (status == -5104) return;
      }
      // Without scaling, only the index, name and status are printed and the value is left out. A
      // status of -1 prints as err = 0xffffffff, because toHexString shows the two's complement
      // bits.
      if (whatDaq.getScaling() != null) {
        // getLabel can throw AcnetException. If it does, only the exception is printed and the
        // reading line is lost.
        try {
          System.out.println("DelegatingCallback reading " + whatDaq.getDeviceIndex() + " " + whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(status) + " " + value + " " + whatDaq.getScaling().getLabel());
        } 
        catch (AcnetException e) {
          System.out.println("DelegatingCallbackDisposition.reading: " + e);
        }
      }
      else {
       System.out.println("DelegatingCallback reading " + whatDaq.getDeviceIndex() + " " + whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(status));
      }
      if (status != 0) System.out.println(whatDaq  + " " + whatDaq.getDefaultLength());
    }

    /**
     * Same filtering and format as reading, with the object shown through its string form in place
     * of the numeric value.
     */
    public void readingObject(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, Object object) {
      if (status != 0) {
        if (status == -5104) return;
      }
      // As in reading, an AcnetException from getLabel replaces the whole line with the exception
      // text.
      if (whatDaq.getScaling() != null) {
        try {
          System.out.println("DelegatingCallback readingObject " + whatDaq.getDeviceIndex() + " " + whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(status) + " " + object + " " + whatDaq.getScaling().getLabel());
        }
        catch (AcnetException e) {
          System.out.println("DelegatingCallbackDisposition.readingObject: " + e);
        }
      }
      else {
       System.out.println("DelegatingCallback readingObject " + whatDaq.getDeviceIndex() + " " + whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(status));
      }
      // For nonzero statuses other than -5104, this extra line gives the item's string form and
      // default length.
      if (status != 0) System.out.println(whatDaq + " " + whatDaq.getDefaultLength());
    }

    /**
     * Unlike reading, the device index is left out and no extra item line is printed for a nonzero
     * status.
     */
    public void setting(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, double value) {
      if (status != 0) {
        if (status == -5104) return;
      }
      // With scaling present the value and label are added; without it only name and status
      // appear.
      if (whatDaq.getScaling() != null) {
        try {
         System.out.println("DelegatingCallback setting " +  whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(status) + " " + value + " " + whatDaq.getScaling().getLabel());
        }
        catch (AcnetException e) {
          System.out.println("DelegatingCallbackDisposition.setting: " + e);
        }
      }
      else {
       System.out.println("DelegatingCallback setting " +  whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(status));
      }
    }

    /**
     * Same as setting, with the object's string form in place of the numeric value.
     */
    public void settingObject(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, Object object) {
      if (status != 0) {
        if (status == -5104) return;
      }
      if (whatDaq.getScaling() != null) {
        try {
         System.out.println("DelegatingCallback settingObject " +  whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(status) + " " + object + " " + whatDaq.getScaling().getLabel());
        }
        catch (AcnetException e) {
          System.out.println("DelegatingCallbackDisposition.settingObject: " + e);
        }
      }
      else {
       System.out.println("DelegatingCallback settingObject " +  whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(status));
      }
    }

    /**
     * Status and object are ignored; only the device name is printed, whatever the status.
     */
    public void analogAlarm(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, Object object) {
      System.out.println("DelegatingCallback analogAlarm " + whatDaq.getDeviceName());
    }

    /**
     * Like analogAlarm, this prints only the device name.
     */
    public void digitalAlarm(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, Object object) {
      System.out.println("DelegatingCallback digitalAlarm " + whatDaq.getDeviceName());
    }

    /**
     * Also prints only the device name and ignores the status.
     */
    public void digitalStatus(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, Object object) {
      System.out.println("DelegatingCallback digitalStatus " + whatDaq.getDeviceName());
    }

    /**
     * Splits the array into single reading calls, raising run by one per element. For example, run
     * 7 with three values gives runs 7, 8 and 9. An empty array reports nothing. It calls
     * readingCallback, so a callback that handles only single readings receives the elements.
     */
    public void readings(WhatDaq whatDaq, int run, int error, Date timestamp, CollectionContext context, double[] values) {
      int k;
      // A null array throws NullPointerException here before any call is made.
      int length = values.length;
      int index = run;

      for (k = 0; k < length; k++) {
        // Post-increment gives the first element the original run, then raises it for the next
        // one.
        readingCallback.reading(whatDaq, index++, error, timestamp, context, values[k]);
      }
    }

    /**
     * Same expansion as readings, with each element sent to settingCallback's setting.
     */
    public void settings(WhatDaq whatDaq, int run, int error, Date timestamp, CollectionContext context, double[] values) {
      int k;
      int length = values.length;
      int index = run;

      for (k = 0; k < length; k++) {
        // If the caller implements SettingCallback, each element reaches it; otherwise each is
        // printed by this class's setting.
        settingCallback.setting(whatDaq, index++, error, timestamp, context, values[k]);
      }
    }

    /**
     * Empty because the outer jobBegin has already run the superclass hook; the fallback adds
     * nothing.
     */
    public void jobBegin(DaqJob job) {}

    public void jobEnd() {}

    public boolean isJobAttached() { return false; } 

    /**
     * Returning null is what the outer messagePost passes back when the caller's callback does not
     * handle messages.
     */
    public Message messagePost(Object data) { return null; } 

    /**
     * The outer jobCompleted calls no superclass hook, so with the fallback nothing at all happens
     * on completion.
     */
    public void jobCompleted(DaqJob job, int status) {}

    /**
     * Plot data is dropped when the caller does not implement PlotCallback.
     */
    public void plotData(Object request, Date timestamp, CollectionContext context, int numReadings, int status, long[] timestamps, short[] readings, double[] doubleReadings) {}

    /**
     * All four report handlers are empty, so reports are discarded without a ReportCallback.
     */
    public void initialReport(String report, Date timestamp) {}
 
    public void updateReport(String report, Date timestamp) {}
  
    public void troubleReport(String report, Date timestamp) {}
  
    public void finalReport(String report, Date timestamp) {}

  }


  /**
   * Not serialized; readObject must rebuild it, since every forwarding method dereferences it.
   */
  private transient Delegatee delegatee;

  /**
   * The caller's callback does not survive serialization: the rebuilt Delegatee routes every event
   * to its own handlers. Without the assignment below, the first forwarded event would throw
   * NullPointerException.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    delegatee = new Delegatee(null);
  }


  /**
   * No callback, so every event goes to the printing or empty handlers in Delegatee.
   */
  public DelegatingCallbackDisposition() {
    this(null, false);
  }


  /**
   * Passes false for the superclass flag.
   */
  public DelegatingCallbackDisposition(DaqDataCallback callback) {
    this(callback, false);
  }

  /**
   * This flag goes to the superclass. The bugs field here starts false and changes only through
   * setBugs.
   */
  public DelegatingCallbackDisposition(DaqDataCallback callback, boolean bugs) {
    // The constant identifies this disposition kind to the superclass.
    super(DataSourceDefinitions.DATADISPOSITION_DELEGATING_CALLBACK, bugs);
    // Routing is fixed here; later changes to the callback's interfaces are not seen.
    delegatee = new Delegatee(callback);
  }

  /**
   * Passes straight to the superclass; no delegate is told that the scheduler ended.
   */
  public void schedulerEnd(int status) {
    super.schedulerEnd(status);
  }

  public static void setClassBugs(boolean classBugs) {
    DelegatingCallbackDisposition.classBugs = classBugs;
  }


  public static boolean isClassBugs() {
    return classBugs;
  }


  /**
   * Changes only this class's field, not the flag given to the superclass constructor.
   */
  public void setBugs(boolean bugs) {
    this.bugs = bugs;
  }


  public boolean isBugs() {
    return bugs;
  }


  /**
   * The send queue size comes from the superclass.
   */
  public String toString() {
    return "DelegatingCallback, sendQueue: " + sendQueueSize();
  }

  public void ping() { }

  public void reading(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, double value) {
    // Passed on unchanged; with the fallback this prints the reading unless the status is -5104.
    delegatee.readingCallback.reading(whatDaq, run, status, timestamp, context, value);
  }

  public void setting(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, double value) {
    // Forwarded as is; settingComplete, by contrast, is never forwarded.
    delegatee.settingCallback.setting(whatDaq, run, status, timestamp, context, value);
  }

  public void analogAlarm(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, Object object) {
    delegatee.analogAlarmCallback.analogAlarm(whatDaq, run, status, timestamp, context, object);
  }

  public void digitalAlarm(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, Object object) {
    delegatee.digitalAlarmCallback.digitalAlarm(whatDaq, run, status, timestamp, context, object);
  }

  public void digitalStatus(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, Object object) {
    delegatee.digitalStatusCallback.digitalStatus(whatDaq, run, status, timestamp, context, object);
  }

  /**
   * Not delegated. It always prints here, except for status -5104, so a caller's callback never
   * receives completion of a setting.
   */
  public void settingComplete(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context) {
    if (status != 0) {
      if (status == -5104) return;
    }
    // Same text as the fallback setting without scaling, so completions and settings look alike in
    // the output.
    System.out.println("DelegatingCallback setting " +  whatDaq.getDeviceName() + ", err = 0x" + Integer.toHexString(status));
  }

  public void readings(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, double[] values) {
    // A caller with ReadingArrayCallback receives the whole array; otherwise run 7 with three
    // values becomes single readings at runs 7, 8 and 9.
    delegatee.readingArrayCallback.readings(whatDaq, run, status, timestamp, context, values);
  }

  public void settings(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, double[] values) {
    // Same choice for settings: the whole array to a SettingArrayCallback, or one setting call per
    // element.
    delegatee.settingArrayCallback.settings(whatDaq, run, status, timestamp, context, values);
  }


  /**
   * The superclass runs first and the delegate second. Keep this order so the superclass has
   * handled the job before the caller is told.
   */
  public void jobBegin(DaqJob job) {
    super.jobBegin(job);
    delegatee.daqJobStatusCallback.jobBegin(job);
  }

  /**
   * Same order as jobBegin: superclass first, then the delegate.
   */
  public void jobEnd() {
    super.jobEnd();
    delegatee.daqJobStatusCallback.jobEnd();
  }

  /**
   * Answered only by the superclass. The delegate's isJobAttached is never consulted.
   */
  public boolean isJobAttached() { 
    // Whatever the caller's callback would return for this is ignored.
    return super.isJobAttached();
  } 


  /**
   * Returns whatever the delegate returns, which is null for the fallback.
   */
  public Message messagePost(Object data) { 
    return delegatee.messagePostCallback.messagePost(data);
  }


  public void jobCompleted(DaqJob job, int status) {
    // Unlike jobBegin and jobEnd, no superclass hook runs; the result depends only on the
    // delegate.
    delegatee.daqJobCompletionCallback.jobCompleted(job, status);
  }

  public void plotData(Object request, Date timestamp, CollectionContext context, int numReadings, int status, long[] timestamps, short[] readings, double[] doubleReadings) {

    // All arrays and counts are passed on untouched; the fallback ignores them.
    delegatee.plotCallback.plotData(request, timestamp, context, numReadings, status, timestamps, readings, doubleReadings) ;
  }

  public void initialReport(String report, Date timestamp) {

    // Each report kind maps to the same-named method on one ReportCallback.
    delegatee.reportCallback.initialReport(report, timestamp);
  }
 
  public void updateReport(String report, Date timestamp) {

    // Goes to the same ReportCallback as the initial report.
    delegatee.reportCallback.updateReport(report, timestamp);
  }
  
  public void troubleReport(String report, Date timestamp) {

    // Discarded when no ReportCallback was given.
    delegatee.reportCallback.troubleReport(report, timestamp);
  }
  
  public void finalReport(String report, Date timestamp) {

    // Last of the four report calls; also dropped by the fallback.
    delegatee.reportCallback.finalReport(report, timestamp);
  }


  public void readingObject(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, Object object) {
    // With the fallback this prints the object unless the status is -5104.
    delegatee.readingObjectCallback.readingObject(whatDaq, run, status, timestamp, context, object);
  }


  public void settingObject(WhatDaq whatDaq, int run, int status, Date timestamp, CollectionContext context, Object object) {
    // With the fallback this prints the device name, status and object, without the device index.
    delegatee.settingObjectCallback.settingObject(whatDaq, run, status, timestamp, context, object);
  }

}
