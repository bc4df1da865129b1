/*
 * Reads one or more accelerator devices through a DaqJob and exposes the results per device, as a
 * single value, or merged into one combined list. Every constructor builds an
 * AcceleratorDevicesItem and calls executeJob. executeJob pairs each device copy with its own
 * DIOCallback through a DelegatingAcceleratorDevice, starts the job, and, when no listener is
 * given, blocks until completion and assembles the results. The callbacks turn each reading,
 * setting or status into SimpleData and, with a listener, forward it at once. getDataCombined
 * repackages the assembled values, or the first error, under a rebuilt WhatDaq.
 */
package gov.velvetro.controls.tools.dio;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.items.fermidata.SimpleData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

class DIOReadingJob  {

  private SimpleData fermiData;
  private SimpleData[] fermiDataDirected;
  private SimpleData fermiDataList;
  /**
   * Flattened Double values of all devices in device order, filled only on the multi-device
   * error-free path.
   */
  private ArrayList combined = new ArrayList();
  private AcceleratorDevice[] devices;
  /**
   * Set when starting or waiting fails; it then replaces every device's result.
   */
  private Exception jobException=null;
  private WhatDaq jobErrorWhatDaq;
  private Exception combinedException=null;
  /**
   * Index of the first device whose data raised an AcnetException, used together with
   * combinedException.
   */
  private int combinedErrorDevice=0;
  private FermiDataListener userCallback = null;

  private DaqJob job;
  private DIOCallback[] callbacks;
  /**
   * Passed to each callback; only the array constructors set it.
   */
  private boolean isArray = false;

  //Constructors

  DIOReadingJob(DaqUser user, String devName, int riProp, int arrayLength, int arrayOffset, DataEvent event) {
    // arrayLength and arrayOffset go to the device as its data length and offset.
    isArray = true;
    AcceleratorDevicesItem devicesItem = new AcceleratorDevicesItem();
    AcceleratorDevice accelDevice = new AcceleratorDevice(devName, riProp, arrayLength, arrayOffset);
    devicesItem.addDevice(accelDevice);
    executeJob(user,devicesItem,event);
  }

  DIOReadingJob(DaqUser user, String devName, int riProp, DataEvent event) {
    AcceleratorDevicesItem devicesItem = new AcceleratorDevicesItem();
    AcceleratorDevice accelDevice = new AcceleratorDevice(devName,riProp,0);
    devicesItem.addDevice(accelDevice);
    executeJob(user,devicesItem,event);
  }

  DIOReadingJob(DaqUser user, String devName, int riProp, DataEvent event, FermiDataListener callback) {
    userCallback = callback;
    AcceleratorDevicesItem devicesItem = new AcceleratorDevicesItem();
    AcceleratorDevice accelDevice = new AcceleratorDevice(devName,riProp,0);
    devicesItem.addDevice(accelDevice);
    executeJob(user,devicesItem,event);
  }

  DIOReadingJob(DaqUser user, String devName, int riProp, int arrayLength, int arrayOffset, DataEvent event, FermiDataListener callback) {
    userCallback = callback;
    isArray = true;
    AcceleratorDevicesItem devicesItem = new AcceleratorDevicesItem();
    AcceleratorDevice accelDevice = new AcceleratorDevice(devName, riProp, arrayLength, arrayOffset);
    devicesItem.addDevice(accelDevice);
    executeJob(user,devicesItem,event);
  }

  DIOReadingJob(DaqUser user,AcceleratorDevicesItem devices,DataEvent event) {
    executeJob(user,devices,event);
  }

  DIOReadingJob(DaqUser user,AcceleratorDevicesItem devices,DataEvent event,FermiDataListener callback) {
    userCallback = callback;
    executeJob(user,devices,event);
  }

  private void executeJob(DaqUser user,AcceleratorDevicesItem devices,DataEvent event) {

    Vector vecDevices = devices.getDevices();
    this.devices = new AcceleratorDevice[vecDevices.size()];
    callbacks = new DIOCallback[this.devices.length];
    AcceleratorDevicesItem delegDevices = new AcceleratorDevicesItem();

    for(int i=0;i<this.devices.length;++i) {
      AcceleratorDevice oldDev = (AcceleratorDevice) vecDevices.elementAt(i);
      // Fresh copies keep the name, property, length and offset; the callbacks and all later
      // lookups use these copies, not the caller's objects.
      this.devices[i] = new AcceleratorDevice(oldDev.getName(),oldDev.getPropertyIndex(),oldDev.getDataLength(),oldDev.getDataOffset());

      callbacks[i] = new DIOCallback(this.devices[i],this.isArray);

      // Wrapping ties each device to its own callback, so results for device i land in
      // callbacks[i].
      AcceleratorDevice delegDevice = new DelegatingAcceleratorDevice(this.devices[i],callbacks[i]);
      delegDevices.addDevice(delegDevice);
    }
    AcceleratorSource source = new AcceleratorSource();
    // Only the first callback is handed to the disposition; an empty item fails here with
    // ArrayIndexOutOfBoundsException.
    DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(callbacks[0]);

    job = new DaqJob(source,disposition,delegDevices,event,user,null);
    try {
      job.start();
      // With a listener, the method returns at once, so fermiData and fermiDataDirected stay null
      // and combined stays empty.
      if (userCallback != null ) return;
      // Blocks until the job finishes, so the callbacks have run before the results are read
      // below.
      job.waitForCompletion();
    }
    catch (RemoteException re) {
      System.out.println("Remote error caught by job: " + re.getMessage());
      // The RemoteException itself is not kept; only this error code reaches the result.
      jobException = new AcnetException(-4594);
    }
    catch (AcnetException e) {
      System.out.println("Acnet exception caught by job: " + e.getMessage());
      jobException = e;
    }

    combined = new ArrayList();
    fermiDataDirected = new SimpleData[this.devices.length];

    // With a single device and no error, its SimpleData becomes both the plain and the directed
    // result, and combined stays empty.
    if(this.devices.length == 1 && jobException == null) {
      fermiData = callbacks[0].getFermiData();
      fermiDataDirected[0]=fermiData;
    } else { //buildCombinedData
      if(jobException == null) {
        fermiDataDirected=new SimpleData[this.devices.length];
        for(int i=0;i<this.devices.length;++i) {
          fermiDataDirected[i] = callbacks[i].getFermiData();
          try {
            // When getData throws an AcnetException, only the first such device is recorded; later
            // devices still contribute their values.
            Object data = fermiDataDirected[i].getData();
            // Example: Double[]{1.0, 2.0} from device 0 and Double 3.0 from device 1 give combined
            // [1.0, 2.0, 3.0]; other payload types add nothing.
            if( data instanceof Double[] ) {
              Double[] tempd = (Double[])data;
              for(int j=0;j<tempd.length;++j) combined.add(tempd[j]);
            } else if (data instanceof Double) {
              combined.add((Double)data);          
            }
          } catch (AcnetException ae) {
            if(combinedException == null) {
              combinedException = ae;
              combinedErrorDevice = i; 
            }
          }  
        }
      } else { // error occurred on job
        // Every device gets error data carrying jobException; jobErrorWhatDaq ends up holding the
        // last device's WhatDaq, which getDataCombined uses.
        for(int i=0;i<this.devices.length;++i) {
          jobErrorWhatDaq = this.devices[i].getWhatDaq();
          if(jobErrorWhatDaq == null) {
            // A device without a WhatDaq gets one built from its own index, property, name, length
            // and offset, with zeros elsewhere.
            jobErrorWhatDaq = new WhatDaq(this.devices[i].getDeviceIndex(),this.devices[i].getPropertyIndex(),this.devices[i].getName(),(short)0,(short)0,(short)0,this.devices[i].getDataLength(),this.devices[i].getDataOffset(),(byte)0,this.devices[i].getDataLength(),(byte)0, new byte[8],(byte)0,(byte)0,(byte)0,null,null,null);
          }
          fermiDataDirected[i] = this.devices[i].buildFermiDataObject(false,jobErrorWhatDaq,jobException,new Date(),null,true);
        }
        // fermiData is set on this path for any device count, while the multi-device error-free
        // path leaves it null.
        fermiData = fermiDataDirected[0];
      }
    }
  }

  protected SimpleData getData() {
    return fermiData;
  }

  protected SimpleData[] getDataDirected() {
    return fermiDataDirected;
  }

  /**
   * Picks a payload and a WhatDaq: the job error, the combined values, or the first device error;
   * errDevice stays 0 except in the last case.
   */
  protected SimpleData getDataCombined() {
    Object obj;
    int errDevice=0;
    WhatDaq daq;
    if( jobException != null) {
      obj = (Object)jobException;
      daq = jobErrorWhatDaq;
    } else {
      if( combinedException == null ) {
        // combined.toArray gives an Object[] of Doubles; this needs fermiDataDirected, which
        // exists only when the job ran without a listener.
        obj = combined.toArray();
        daq = fermiDataDirected[0].getWhatDaq();
      } else {
        obj = (Object)combinedException;
        errDevice = combinedErrorDevice;
        daq = fermiDataDirected[errDevice].getWhatDaq();
      }
    }

    int savedNumElements = daq.getNumberElements();
    int len=daq.getLength();
    // Example: a default length of 4 becomes 8; other lengths pass through unchanged.
    if(len == daq.getDefaultLength()) len += 4;

    // Device identity comes from devices[errDevice], while the trunk, node, protection and similar
    // fields come from the chosen WhatDaq.
    WhatDaq daqlist = new WhatDaq(
      devices[errDevice].getDeviceIndex(),
      devices[errDevice].getPropertyIndex(),
      devices[errDevice].getName(),
      daq.getTrunk(),daq.getNode(),daq.getError(),len,
      devices[errDevice].getDataOffset(),(byte)0,daq.getMaxLength(),daq.getProtection(),
      new byte[8],daq.getFTD(),daq.getBroadcastPoolMasks(),daq.getReceiveDataId(),
      daq.getReceiveData(),daq.getScheduler(),daq.getScaling());
    // The element count is 2 only while the SimpleData is built; afterwards, daqlist takes the
    // source WhatDaq's count.
    daqlist.setNumberElements((short)2);
    fermiDataList = devices[errDevice].buildFermiDataObject(false,daqlist,obj,new Date(),null,true);
    daqlist.setNumberElements(savedNumElements);
    return fermiDataList;
  }  

  protected DaqJob getJob() {
    return job;
  }

  //---------------------------------------------------------------------
  // DIOCallback inner class
  //---------------------------------------------------------------------

  private class DIOCallback implements ReadingCallback,ReadingArrayCallback,SettingCallback,SettingArrayCallback,DigitalStatusCallback {

    /**
     * Latest result only; each callback replaces it, so after several events only the last one is
     * kept.
     */
    private SimpleData fermiData=null;
    private Object objData=null;
    private int error;
    private boolean isArray;
    private AcceleratorDevice device;

    DIOCallback(AcceleratorDevice device,boolean isArray) {
      this.device = device;
      this.isArray = isArray;
    }

    public SimpleData getFermiData() {
      return fermiData;
    }

    protected int getError() {
      return error;
    }

    public void digitalStatus(WhatDaq daq, int status, int error,
      Date timeStamp, CollectionContext context, Object value) 
    {
      // A local objData is used here, so the objData and error fields stay as the last reading
      // left them.
      Object objData= null;
      if(error == 0) {
        objData = value;
      } else {
        objData = new AcnetException(error);
      }
      fermiData = device.buildFermiDataObject(false,daq,objData,timeStamp,context,true);
      // Forwarded with the WhatDaq as the source object, the same as in reading and readings.
      if(userCallback != null) userCallback.receiveFermiData(daq,fermiData);
    }

    public void reading(WhatDaq daq, int status, int error,
      Date timeStamp, CollectionContext context, double value) 
    {
      this.error = error;
      if(error == 0) {
        // Boxed so the combining step in executeJob recognizes a Double.
        objData = new Double(value);
      } else {
        objData = new AcnetException(error);
      }
      fermiData = device.buildFermiDataObject(false,daq,objData,timeStamp,context,true);
      if(userCallback != null) userCallback.receiveFermiData(daq,fermiData);
    }

    public void readings(WhatDaq daq, int status, int error,
      Date timeStamp, CollectionContext context, double[] values) 
    {
      this.error = error;
      if(error == 0) {
        // Boxed to Double[] because executeJob flattens only Double[] and Double payloads.
        Double temp[] = new Double[values.length];
        for(int i=0;i<values.length;++i) {
          temp[i] = new Double(values[i]);
        }
        objData = (Object)temp;
      } else {
        objData = new AcnetException(error);
      }
      fermiData = device.buildFermiDataObject(false,daq,objData,timeStamp,context,true);
      if(userCallback != null) userCallback.receiveFermiData(daq,fermiData);
    }

    public void setting(WhatDaq daq, int status, int error,
      Date timeStamp, CollectionContext context, double value) 
    {
      // Settings go through the same path as readings, including listener delivery.
      reading(daq,status,error,timeStamp,context,value);
    }

    public void settings(WhatDaq daq, int status, int error,
      Date timeStamp, CollectionContext context, double[] values) 
    {
      readings(daq,status,error,timeStamp,context,values);
    }
  }

}
