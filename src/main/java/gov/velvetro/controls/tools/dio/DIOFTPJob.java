/*
 * Runs a one-shot fast-time-plot acquisition for a compound item and turns each device's plotted
 * points into SimpleData. The constructor rebuilds every plot request with a
 * GenericPlotDisposition wired to its own DIOFTPCallback, then executeJob starts a DaqJob on an
 * immediate event. Without a listener, the caller's thread sleeps for the scope duration, stops
 * the job if it is still running, and collects one result per callback in request order. With a
 * listener, each plot callback pushes data straight to it. Start failures become error data for
 * each device.
 */
package gov.velvetro.controls.tools.dio;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.items.fermidata.SimpleData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class DIOFTPJob {

  /**
   * Indexed like ftpCallbacks and the item's plot requests; it stays filled with nulls when a
   * listener is given, because executeJob returns before collecting.
   */
  SimpleData[]     fermiData     = null;
  DIOFTPCallback[] ftpCallbacks  = null;
  /**
   * Milliseconds to wait, recomputed for each request, so the last request's scope decides it;
   * Long.MAX_VALUE marks an indefinite scope.
   */
  long             duration;
  DaqJob           job;
  FermiDataListener userCallback = null;
  /**
   * Read by every callback to decide whether point times are made relative to the first sample.
   */
  boolean          onEvent       = false;

  DIOFTPJob(DaqUser user,CompoundFTPItem item) {
    this(user,item,null);
  }
  
  DIOFTPJob(DaqUser user,CompoundFTPItem item,FermiDataListener callback) {
    userCallback = callback;
    List plotRequests = item.getPlotRequests();
    ftpCallbacks = new DIOFTPCallback[plotRequests.size()];
    int i = 0;
    double secs;
    CompoundFTPItem newItem = new CompoundFTPItem();
    for (Iterator it = plotRequests.iterator();it.hasNext();) {
      FTPRequest ftpReq = (FTPRequest) it.next();
      secs = ftpReq.getScope().getDuration();
      if (secs != Double.MAX_VALUE) {
        // Scope seconds plus one second of margin; for example, 2.5 s gives 3500 ms.
        duration = (long)(secs*1000 + 1000);
      } else {
        duration = Long.MAX_VALUE;
      }
      // One request whose group event code is not 254 is enough to switch every callback to
      // relative times.
      if (ftpReq.getScope().getGroupEventCode() != 254) onEvent = true;
      GenericPlotDisposition disp = new GenericPlotDisposition();
      ftpCallbacks[i] = new DIOFTPCallback(ftpReq.getDevice().getDeviceName());
      disp.establishCallback(ftpCallbacks[i]);
      // The copy keeps the device name and scope but routes results through disp, so this job's
      // own callback receives them.
      FTPRequest newReq = new FTPRequest(ftpReq.getDevice().getDeviceName(),null,ftpReq.getScope(),disp);
      ++i;
      newItem.addCompoundFTPItem(newReq);   
    }
    executeJob(user,newItem);
  }

  protected SimpleData[] getData() {
    return fermiData;
  }

  protected DaqJob getJob() {
    return job;
  }


  private void executeJob(DaqUser user,CompoundFTPItem item) {

    AcceleratorSource source = new AcceleratorSource();
    MonitorChangeDisposition disp = new MonitorChangeDisposition();
    OnceImmediateEvent event = new OnceImmediateEvent();
    job = new DaqJob(source,disp,item,event,user,new DaqJobControl());
    AcnetException ae = null;
    fermiData = new SimpleData[ftpCallbacks.length];
    try {
      // An indefinite run with no listener would never be collected, so it is refused; the
      // IllegalArgumentException is not caught below and leaves the constructor.
      if (duration == Long.MAX_VALUE && userCallback == null) 
        throw new IllegalArgumentException("DIO.getFTPItem: FTP request with indefinite duration must specify a callback");
      job.start();
      // With a listener, results arrive through plotData and nothing is collected here.
      if (userCallback != null) return;
      if (duration != Long.MAX_VALUE)
        try {
          Thread.sleep(duration);
        }
        catch (InterruptedException e) {
        }
      // The sleep has ended or was interrupted and the job is still live, so it is stopped and
      // given one more second for final callbacks before the results are read.
      if (job.stillExists()) {
        System.out.println("FTP Job still exists after requested duration so stop it");
        try {
          job.stop();
        }
        catch (AcnetException e) {
          System.out.println("Acnet error stopping FTP job" + e.getMessage());
        }
        catch (RemoteException re) {
          System.out.println("Remote error stopping FTP job" + re.getMessage());      
        }
        try {
          Thread.sleep(1000);
        }
        catch (InterruptedException e) {
        }
      }
      // Each callback builds its SimpleData now, so a device that never called back yields
      // AcnetException(-5873) data.
      for(int i=0;i<ftpCallbacks.length;++i) {
        fermiData[i] = ftpCallbacks[i].getData();
      }
    }
    catch (RemoteException re) {
      System.out.println("Remote Exception starting FTP job: " + re.getMessage());
      // Wrapped in an AcnetException so both failure kinds share the error path below.
      ae = new AcnetException(-4594,re);
    }
    catch (AcnetException e) {
      System.out.println("Acnet Exception starting FTP job: " + e.getMessage());
      ae = e;
    }
    // Overwrites the slots in request order with error data carrying the exception and the current
    // time.
    if (ae != null) {
      int i=0;

      for(Iterator it = item.getPlotRequests().iterator();it.hasNext();) {
        FTPRequest ftpReq = (FTPRequest) it.next();
        AcceleratorDevice accel = new AcceleratorDevice(ftpReq.getDevice().getDeviceName());
        fermiData[i++] = accel.buildFermiDataObject(false, ftpReq.getDevice(), ae, new Date(), null, true);
      }                                          
    }
  }

  //------------------------------------------------------------
  // DIOFTPCallback inner class
  //------------------------------------------------------------
  private class DIOFTPCallback implements PlotCallback {

    String deviceName = null;
    Object objData=null;
    SimpleData fermiData=null;
    int error=0;
    Date timestamp;
    CollectionContext context;
    ArrayList dataList = new ArrayList();
    WhatDaq whatdaq;
    /**
     * Tells "no callback yet" apart from "a callback with no points"; getData relies on it.
     */
    boolean  callbackReceived = false;
    /**
     * Time of the first error-free sample; zero means it is not yet recorded.
     */
    long initialTime;

    DIOFTPCallback(String deviceName) {
      this.deviceName = deviceName;
      initialTime = 0;
    }

    protected SimpleData getData() {
      // Before any callback, the result is AcnetException(-5873). On each error-free use, the
      // points become a PlotPoint[]. An empty list yields a one-element array holding null.
      Object result = objData;
      if( !callbackReceived) result = new AcnetException(-5873);
      if (result == null ) {
        result = (Object)dataList.toArray(new PlotPoint[1]);    
      }
      AcceleratorDevice device = new AcceleratorDevice(deviceName);
      fermiData = device.buildFermiDataObject(false,whatdaq,result,timestamp,context,true);      
      return fermiData;
    }

    protected int getError() {
      return error;
    }

    public void plotData(Object obj, Date time, CollectionContext context, int error, int totalPoints, long[] times, short[] digStatus, double[] values) {
      callbackReceived = true;
      this.error = error;
      this.context = context;
      timestamp = time;
      // obj is the FTPRequest the data belongs to; its device WhatDaq is kept for building
      // SimpleData.
      FTPRequest request = (FTPRequest) obj;
      if( request.getDevice() != null) whatdaq = request.getDevice();
      if(error == 0) {
        // Set only on the first error-free callback, so later batches share the same origin.
        if( initialTime == 0) initialTime = times[0];
        for (int i=0;i<values.length;++i) {
          short status = 0;
          if( digStatus != null) status = digStatus[i];
          long adjustedTime = times[i];
          // For example, first times 5000 and 5100 become 0 and 100 when onEvent is set.
          if(onEvent) {
            adjustedTime = times[i]-initialTime;
          }
          PlotPoint pp = new PlotPoint(values[i],adjustedTime,status);
          dataList.add(pp);
        } 
      } else {
        // objData is never cleared afterwards, so every later getData reports this error.
        objData = new AcnetException(error);
      }
      if(userCallback != null) {
        userCallback.receiveFermiData(obj,getData());
        // The listener receives points batch by batch: after delivery the list is replaced, so the
        // next call sends only new points.
        dataList = new ArrayList();
      }
    }
  }

}
