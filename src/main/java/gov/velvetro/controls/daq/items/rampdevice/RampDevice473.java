package gov.velvetro.controls.daq.items.rampdevice;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompleting;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ObjectRMI;
import gov.velvetro.controls.daq.callback.ObjectRMIObject;
import gov.velvetro.controls.daq.callback.RampDevice473UpdateInterface;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.ObjectCallbackInterface;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.ObjectItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.schedulers.ObjectScheduler;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class RampDevice473 extends ObjectItem implements Serializable, ObjectCallbackInterface, DataEventObserver, SettingCompleteCallback, DaqJobCompleting, ObjectRMIObject, Property.Constants {

  private static final long serialVersionUID = 1L;

  public class RampDevice473Disposition extends MonitorChangeDisposition implements ReceiveData {
    private static final long serialVersionUID = 1L;
    RampDevice473 rampDevice; // callback to this object after all device data is received
    boolean innerBugs = false; // debug for this inner class only

    public RampDevice473Disposition(RampDevice473 pRampDevice, boolean classBugs) {
      super(false); // don't add monitor
      rampDevice = pRampDevice;
      innerBugs = classBugs;
    }

    public void receiveData(WhatDaq what, int millis, int status, int offset, byte[] data, Date timestamp, CollectionContext context, boolean isRepetitive) {
      if (innerBugs) System.out.println("RampDevice473, receiveData " + what);
      int subDeviceType = RampDevice473.getSubDeviceType(what);
      int property = what.getPropertyIndex();
      if (innerBugs) pln("subdevice type = " + subDeviceType);
      if (innerBugs) pln("id tag = " + what.getReceiveDataId());

      // if first non-zero status, keep it
      if (deviceError == 0) deviceError = status;

      if (subDeviceType == U_VERSION_DEVICE) {
        // The copy length comes from the request, not from the received array. When data is null,
        // the array keeps that length and is all zeros.
        uDeviceData = new byte[what.getLength()];
        if (data != null) System.arraycopy(data, offset, uDeviceData, 0, what.getLength());
        if (innerBugs) pln("U-device data length = " + uDeviceData.length);
        uDeviceError = status;
        // These fields belong to the enclosing RampDevice473. processRequest passes that same
        // object as rampDevice, so it is what objectCallback sends.
        super.completionCheck(what.getReceiveDataId()); // complete only if last tag in job

      } else if (subDeviceType == C_CLOCK_EVENTS_DEVICE) {
        cDeviceData = new byte[what.getLength()];
        if (data != null) System.arraycopy(data, offset, cDeviceData, 0, what.getLength());
        if (innerBugs) pln("C-device data length = " + cDeviceData.length);
        cDeviceError = status;
        super.completionCheck(what.getReceiveDataId()); // complete only if last tag in job

      } else if (subDeviceType == M_MAP_DEVICE) {
        mDeviceData = new byte[what.getLength()];
        if (data != null) System.arraycopy(data, offset, mDeviceData, 0, what.getLength());
        if (innerBugs) pln("M-device data length = " + mDeviceData.length);
        mDeviceError = status;
        super.completionCheck(what.getReceiveDataId()); // complete only if last tag in job

      } else if (subDeviceType == S_SCALE_FACTOR_DEVICE) {
        sDeviceData = new byte[what.getLength()];
        if (data != null) System.arraycopy(data, offset, sDeviceData, 0, what.getLength());
        if (innerBugs) pln("S-device data length = " + sDeviceData.length);
        sDeviceError = status;
        super.completionCheck(what.getReceiveDataId()); // complete only if last tag in job

      } else if (subDeviceType == T_FT_DEVICE) {
        tDeviceData = new byte[what.getLength()];
        if (data != null) System.arraycopy(data, offset, tDeviceData, 0, what.getLength());
        if (innerBugs) pln("T-device data length = " + tDeviceData.length);
        tDeviceError = status;
        super.completionCheck(what.getReceiveDataId()); // complete only if last tag in job

      } else if (subDeviceType == L_DELAY_DEVICE) {
        lDeviceData = new byte[what.getLength()];
        if (data != null) System.arraycopy(data, offset, lDeviceData, 0, what.getLength());
        if (innerBugs) pln("G-device data length = " + lDeviceData.length);
        lDeviceError = status;
        super.completionCheck(what.getReceiveDataId()); // complete only if last tag in job

      } else if (subDeviceType == O_OFFSET_DEVICE) {
        oDeviceData = new byte[what.getLength()];
        if (data != null) System.arraycopy(data, offset, oDeviceData, 0, what.getLength());
        if (innerBugs) pln("H-device data length = " + oDeviceData.length);
        oDeviceError = status;
        super.completionCheck(what.getReceiveDataId()); // complete only if last tag in job

      } else if ((subDeviceType == ROOT_DEVICE) && (property == 4)) {
        rDeviceData = new byte[what.getLength()];
        if (data != null) System.arraycopy(data, offset, rDeviceData, 0, what.getLength());
        if (innerBugs) pln("D-device data length = " + rDeviceData.length);
        dDeviceError = status;
        super.completionCheck(what.getReceiveDataId()); // complete only if last tag in job
      } else {
        // call parent to print data value stored by id tag
        super.receiveData(what, millis, status, offset, data, timestamp, context, isRepetitive);
      }
    }

    /**
     * Settings complete callback used by setting DaqJob to complete disposition when all devices returned.
     * @param status device status returned with the setting
     */
    public void setting(WhatDaq what, int millis, int status, Date timestamp, CollectionContext context, double value) {
      if (innerBugs) System.out.println("RampDevice473.setting " + what + ", " + value);
      // Unlike receiveData, this overwrites deviceError with the latest status.
      deviceError = status; // save for testing
      rampValue = value; // entire setting done o rampDevice
      super.completionCheck(what.getReceiveDataId());
    }

    // this should not happen as we are not using digital status for the ramp card
    public void digitalStatus(WhatDaq what, int millis, int status, Date timestamp, CollectionContext context, Object reserved) {
      super.completionCheck(what.getReceiveDataId());
    }

    /**
     * Does nothing; completion is checked through the parent's completionCheck().
     */
    public void completionCheck(int requestId) {}

    /**
     * Completed repetitive request callback used by reading DaqJob to complete disposition when all devices returned.
     */
    public void receiveDataRepetitiveComplete() {
      if (innerBugs) System.out.println("RampDevice473 receiveDataRepetitiveComplete");
      // The client is called before the scheduler is released, so the object is sent before the
      // scheduler may be reused.
      objectCallback();
      // Inform scheduler that data collection is complete (and this scheduler can be reused).
      objectScheduler.dispositionRepetitiveComplete();
    }


    /**
     * Completed request callback used by reading DaqJob to complete disposition when all devices returned.
     */
    public void receiveDataComplete() {
      if (innerBugs) System.out.println("RampDevice473 receiveDataComplete");
      // The client is called before the scheduler is released, so the object is sent before the
      // scheduler may be reused.
      objectCallback();
      // Inform scheduler that data collection is complete (and this scheduler can be reused).
      objectScheduler.dispositionComplete();
    }


    /**
     * Using the callback RMI stub, inform the requesting client the data is ready.
     */
    public void objectCallback() {
      if (innerBugs) pln("RampDevice473 = " + rampDevice);
      // Callback failures are only printed. The caller still goes on to tell the scheduler the
      // disposition is complete.
      try {
        if (callback != null) {
          callback.objectCallbackRMI(rampDevice);
        } else if (innerBugs) {
          System.out.println("ObjectCallbackDisposition: object = '" + rampDevice + "'");
        }
      } catch (Exception ex) {
        System.out.println("RampDevice473 rmi callback " + ex);
        ex.printStackTrace();
      }
    }
  }

  private static int getSubDeviceType(WhatDaq what) {
    byte[] ssdnData = what.getSSDN();
    // The sub-device type is the high nibble of SSDN byte 6, so it is always in 0..15. The & 0xFF
    // stops sign extension: byte 0xB0 is -80, but (0xB0 & 0xFF) >> 4 = 11 (C_CLOCK_EVENTS_DEVICE),
    // while -80 >> 4 would give -5. makeDeviceTable must decode the same way, or table keys and
    // received data will not match.
    return ((ssdnData[6] & 0xFF) >> 4); 
  }

  public static final int   NUM_DEVICES_IN_FAMILY = 9;
  public static final int   INTERRUPT_LEVELS      = 32;  // max number of interrupt levels and the size of the scaling arrays
  public static final int   INTERRUPT_CLOCK_EVENTS= 8;   // number of clock events allowed per interrupt level
  public static final int   NULL_CLOCK_EVENT      = 254; // illegal clock event number
  public static final int   NUM_TABLES            = 15;  // number of F(t) tables in card
  public static final int   NUM_SCALE_OFFSETS     = 32;  // max number of scale factors and offset
  public static final double FULL_SCALE           = 5.;  // volts
  public static final double UPDATE_FREQUENCY     = 100000.;  // counts per second for the interrupt period
  public static final int   TABLE_LENGTH          = 64;  // number of entries per F(t) table

  /**
   * F_TABLE is 0, so the map-number term alone selects the table. Size is 64*4*15 = 3840 bytes.
   */
  public static final int F_TABLE        =  0; // size ((TABLE_LENGTH*4)*NUM_TABLES) bytes

  // indexes for fixed-length devices
  public static final int ROOT_DEVICE          =  1; // root device & D-device if property "PRBSTS"
  /**
   * 4*64*15 = 3840 bytes.
   */
  public static final int T_FT_DEVICE          =  2; // fixed length of (4*TABLE_LENGTH*NUM_TABLES)
  /**
   * 2*32 = 64 bytes, one word per level.
   */
  public static final int L_DELAY_DEVICE       =  3; // fixed length of (2*INTERRUPT_LEVELS)
  /**
   * 2*32 = 64 bytes, one word per offset number.
   */
  public static final int O_OFFSET_DEVICE      =  4; // fixed length of (2*NUM_SCALE_OFFSETS)
  public static final int M_MAP_DEVICE         =  5;   
  public static final int S_SCALE_FACTOR_DEVICE=  6;
  public static final int U_VERSION_DEVICE     =  7;
  public static final int B_BULK_DEVICE        =  8;
  public static final int C_CLOCK_EVENTS_DEVICE=  11;
  public static final int SUBDEVICE_TYPE_MAX   =  C_CLOCK_EVENTS_DEVICE;

  // offsetsIndexes for calls originating as java array indexes
  public static final int MAPS_WORD_OFFSET = 0;                        // words
  /**
   * Word offsets, doubled to get byte offsets, into the M-device data. Each block is
   * INTERRUPT_LEVELS words long.
   */
  public static final int F_SCALE_WORD_OFFSET = INTERRUPT_LEVELS;      // words
  public static final int F_OFFSET_WORD_OFFSET = 2*INTERRUPT_LEVELS;   // words

  static transient boolean classBugs = false;  // the class bug debugging flag
  static transient DaqUser rampDeviceUser = null;

  protected int numDevices;  // the number of devices in this card family.
  
  private String rootName;
  private double rampValue = 0.;
  /**
   * Indexed directly by sub-device type, so valid indexes are 0..SUBDEVICE_TYPE_MAX (0..11).
   */
  private BasicControlScaling[] controlScaling = new BasicControlScaling[SUBDEVICE_TYPE_MAX+1];
  
  private Hashtable<Integer, Device> deviceTable = new Hashtable<Integer, Device>(); // key = subDeviceType integer
  protected byte [] uDeviceData;
  protected byte [] cDeviceData;
  protected byte [] mDeviceData;
  protected byte [] sDeviceData;
  protected byte [] bDeviceData;
  protected byte [] tDeviceData;
  protected byte [] lDeviceData;
  protected byte [] oDeviceData;
  protected byte [] rDeviceData;
  
  protected int deviceError;   // first non-zero child device error encountered
  protected int uDeviceError;
  protected int cDeviceError;
  protected int mDeviceError;
  protected int sDeviceError;
  protected int dDeviceError;
  protected int tDeviceError;
  protected int lDeviceError;
  protected int oDeviceError;
  protected int fDeviceError; // error from processing data

  // translated device data
  private int   cardType;               // type of card
  private String version;               // firmware version
  private ArrayList<InterruptLevel473> interruptLevelList = new ArrayList<InterruptLevel473>(INTERRUPT_LEVELS);

  Exception collectionException = null; // show exceptions in getTrouble
  /**
   * Transient fields are not serialized. A copy passed through the RMI callback arrives with them
   * at Java defaults (false, null, 0), not at these initializers. Raw data, errors, rampValue,
   * collectionException and the interrupt level list are not transient and do travel.
   */
  transient boolean firstCollection = true; // set false on first collection
  transient boolean troubled = true;    // error collecting or from callback
  transient boolean changedValue = false;
  transient Date lastCollectionTime = null;
  transient DataEvent callbackEvent = null; // used in notifying client of update
  transient boolean dataReady = false; // true after client callback so that end can do nothing if not done once
  transient DataSource dataSource;
  transient DataEvent dataEvent;
  transient RampDevice473UpdateInterface updateInterface = null; // notifies client of update
  transient DaqJob clientJob = null;  // collects from engine data setup by client by read
  transient DaqJob engineJob = null; // collects from engine data setup by engine scheduler
  transient ObjectRMI callback = null;
  transient int settingError = 0;
  transient boolean jobCompletingObserver = false;
  transient volatile int callbacksQueued = 0;

  transient ObjectScheduler objectScheduler = null;


  /**
   * Object to get ramp card data from the accelerator or device cache.
   * A client does not need to call read() after construction to collect data.
   * For client use scheduled collection must also be started.
   * @param name of device family
   */
  protected RampDevice473(String name) {
    this(name, null, null, null);
  }
  
  /**
   * Object to get ramp card data from the accelerator or device cache.
   * A client does not need to call read() after construction to collect data.
   * For client use scheduled collection must also be started.
   * @param name of device family
   * @param source of data
   * @param event on which to collect data
   * @param update interface for client callback
   */
  protected RampDevice473(String name, DataSource source, DataEvent collectionEvent, RampDevice473UpdateInterface updateInterface) {
    super(32);
    rootName = name.toUpperCase();

    this.updateInterface = updateInterface;
    // form device table from rootName
    deviceTable = makeDeviceTable(rootName);
      
    if (classBugs) {
      for (Enumeration en=deviceTable.keys(); en.hasMoreElements(); ) {
        Integer key = (Integer) en.nextElement();
        pln("device " + deviceTable.get(key).toString() +
          	" sub-device type " + key);
      }
    }

    // create interrupt level objects to hold scaling factors etc (for gui to display)
    for (int i=0; i<INTERRUPT_LEVELS; i++) {
      interruptLevelList.add(new InterruptLevel473(this, i));
    }

    this.dataSource = source;
    // A null source falls back to the accelerator.
    if (dataSource == null) dataSource = new AcceleratorSource();
    this.dataEvent = collectionEvent;
    // A null event means a single immediate collection, which begin() waits for.
    if (dataEvent == null) dataEvent = new OnceImmediateEvent();
    this.updateInterface = updateInterface;
    callbackEvent = new OnceImmediateEvent();
    
    // Called last, after every field the job and objectCallback use has been set.
    begin(); // get data unless scheduled
  }

  private Hashtable<Integer, Device> makeDeviceTable(String rootName) {
    ArrayList<Device> deviceList = new ArrayList<Device>();
    Hashtable<Integer, Device> devTable = new Hashtable<Integer, Device>();

    // get list of all devices for the family
    final String zDevice = rootName+"Z";
    // The family is found through the device named rootName + "Z". For example, "FOO" looks up
    // "FOOZ".
    final String query = "SELECT b.member_di FROM accdb.device a, accdb.family b " +
    		 "WHERE a.name=" + DbServer.PQLQuote(zDevice) + " AND b.di=a.di " +
    		 "ORDER BY b.di";
    try {
      CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(query);
      while (rs.next()) {
        deviceList.add(Device.getDevice(rs.getInt(1)));
      }
      rs.close();
    } catch (Exception ex) {
      collectionException = ex;
      pln("In RampDevice473 construction, error getting devices for family device = " + zDevice + "\n" + ex);
      pln("query = " + query);
      // On any failure the table is null, and collectionException keeps the cause for
      // getTrouble().
      return null;
    }

    int size = deviceList.size();
    if (size < numDevices) {
      pln("Unexpected # devices = " + size + " for " + zDevice);
      return null;
    }

    // cycle through devices, get the setting property ssdn to see sub-device type
    for (Device device: deviceList) {
      final String query0 = "SELECT ssdn FROM accdb.property WHERE di=" + device.asInt() + " AND pi=" + PRSET.asInt();
      try {
        CachedResultSet rs0 = DbServer.getDbServer("adbs").executeQuery(query0);
        // expecting only identical entries for each set of subdevices in family
        while (rs0.next()) {
          byte[] ssdn = rs0.getBytes(1);
          // This must match getSubDeviceType(): high nibble of SSDN byte 6. For example, 0x5A
          // gives 5 (M_MAP_DEVICE).
          int subDeviceType = ((ssdn[6] & 0x000000FF)>>4);
          // If two devices report the same sub-device type, the one put last replaces the earlier
          // one.
          devTable.put(new Integer(subDeviceType), device);
        }
        rs0.close();
      } catch (Exception ex0) {
        collectionException = ex0;
        pln("In makeDeviceTable, error in makeDeviceTable getting devices for family device = " + zDevice + "\n" + ex0);
        pln("query = " + query0);
        return null;
      }
    }

    int sizeTab = devTable.size();
    if (sizeTab < numDevices) {
      pln("Unexpected # devices in table = " + sizeTab + " retrieved from db for " + zDevice);
      return null;
    }   
    return devTable;
  }


  /**
   * Factory method to create an RampDevice object appropriate for the named device.
   * Looks up the device type in the database.
   * @param name of the device
   * @return the new RampDevice, or null if the device type is not supported
   */
  public final static RampDevice473 createRampDevice(String name) {
    RampDevice473 rampDevice = null;
    int device_type_id = 0;
    String devName = name.toUpperCase();

    final String lquery = "select dt.device_type_id from accdb.device d, accdb.property p, accdb.device_class dc, accdb.device_type dt " +
                    "where d.name = " + DbServer.PQLQuote(devName) + "and d.di = p.di and p.pi = 13" +
                    " and p.device_class_id = dc.device_class_id and dc.device_type_id = dt.device_type_id ";

    try {
      CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(lquery);
      while (rs.next()) {
        // If several rows match, the last type id wins. On a query error or no rows it stays 0,
        // which is unsupported.
        device_type_id = rs.getInt(1);
        if (classBugs) pln(devName + " device_type_id = " + device_type_id);
      } 
      rs.close();
    } catch (Exception ex) {
      pln("error getting device_type_id for " + devName + "\n" + ex);
      pln("query = " + lquery);
    }
    
    if (classBugs) pln("\n");

    // Only type 473 is built. Any other type returns null, so callers must check.
    switch (device_type_id) {
      case 473:
        rampDevice = new RampDevice473(devName);
        break;
      default:
        pln("The " + device_type_id + " cards/devices are not supported.");
        break;
    };
    return rampDevice;
  }


  /**
   * Get all RampDevice473 data and on success update objects; see constructor comments.
   */
  public void read() {
    begin();
  }

  public void begin() {
    try {
      // if previous call to begin without end, cancel it first
      if (clientJob != null) clientJob.stop();

      // deviceError is reset just before start, so it reflects only this collection.
      DaqJobControl jobControl = new DaqJobControl(null, null, null, true);
      clientJob = new DaqJob(dataSource, new MonitorChangeDisposition(),this, dataEvent, DaqUser.get(), jobControl); // this is ObjectCallbackInterface
      deviceError = 0;
      clientJob.start();

      // if using immediate, wait for completion
      if (dataEvent instanceof OnceImmediateEvent) clientJob.waitForCompletion();

    } catch (Exception ex) {
      collectionException = ex;
      System.out.println(toString() + ", jobStart: " + ex);
      ex.printStackTrace();
      // A start failure still produces a callback, with null, which marks the object troubled.
      objectCallback(null);
    }
  }


  public void end() {
    try {
      if (clientJob != null) clientJob.stop();
      clientJob = null; // allow garbage collection
      // With dataReady false, getTrouble() reports "data not ready" until the next callback.
      dataReady = false; // for rampDeviceUpdate to know initial state
      troubled = true;
    } catch (Exception ex) {
      System.out.println(toString() + ", jobStop: " + ex);
      ex.printStackTrace();
    }
  }


  private static void addDeviceToItem(AcceleratorDevicesItem gdi, Device devn, Property prop) {
    try {
      // A device that cannot be added is printed and skipped. The job then runs without it.
      gdi.addDevice(new AcceleratorDevice(devn.asInt(), prop.asInt(), devn.getMaxLength(prop), 0));
    } catch (IllegalArgumentException ex) {
      System.out.println("Error adding device property " + ex.getMessage());
      System.out.println("Device " + devn.toString() + " Property " + prop.toString());
    }
  }


  /**
   * Partial implementation of ObjectItem.
   */
  public void processRequest(ObjectScheduler scheduler, ObjectRMI rmi) {
    // get data from accelerator
    objectScheduler = scheduler;
    callback = rmi;

    collectionException = null;
    try {
      // if previous engine job is still running, cancel it first
      if (engineJob != null) engineJob.stop();

      DaqJobControl jobControl = new DaqJobControl(null, null, null, false); // construct the job control object that is use by the daq job for all jobs.
      AcceleratorDevicesItem gdi = new AcceleratorDevicesItem();

      // build list of devices to get
      for (Enumeration<Integer> en = deviceTable.keys(); en.hasMoreElements(); ) {
        Integer key = en.nextElement();
        Device devNum = deviceTable.get(key);

        switch ((int)key) {
          case ROOT_DEVICE: 
            // The root device is requested twice: PRSET and PRBSTS. Only the PRBSTS reading is
            // kept, as the D-device data.
            gdi.addDevice(new AcceleratorDevice(devNum.toString(), PRSET.asInt(), 0, 0));
            addDeviceToItem(gdi, devNum, PRBSTS); // need D-device
          	break;
          case T_FT_DEVICE:    
            addDeviceToItem(gdi, devNum, PRSET);
          	break;
          case L_DELAY_DEVICE: 
            addDeviceToItem(gdi, devNum, PRSET);
            break;
          case O_OFFSET_DEVICE:  
            addDeviceToItem(gdi, devNum, PRSET);
            break;
          case M_MAP_DEVICE:   
            addDeviceToItem(gdi, devNum, PRSET);
            break;
          case S_SCALE_FACTOR_DEVICE: 
            addDeviceToItem(gdi, devNum, PRSET);
            break;
          case U_VERSION_DEVICE:         
            addDeviceToItem(gdi, devNum, PRSET);
            break;
          case B_BULK_DEVICE:         
            addDeviceToItem(gdi, devNum, PRSET);
            break;
          case C_CLOCK_EVENTS_DEVICE:            
            addDeviceToItem(gdi, devNum, PRSET);
            break;
          default:
            pln("Nothing to read for " + devNum.toString() + " key value is " + key);
          break;
        }
      } // end for

      // start the engine job; results arrive through the disposition
      engineJob = new DaqJob(objectScheduler.getSource(), new RampDevice473Disposition(this, classBugs), gdi, objectScheduler.getEvent(), getRampDeviceUser(), jobControl); 
      // deviceError is cleared before start so the disposition's first-non-zero rule sees only
      // this job.
      engineJob.setLocalJob();
      deviceError = 0;
      engineJob.start();
    } catch (Exception ex) {
      collectionException = ex;
      System.out.println(toString() + ", jobStart: " + ex);
      ex.printStackTrace();  // error management should be added
      // null is pushed to the callback and the scheduler is advanced.
      new RampDevice473Disposition(null, classBugs).receiveDataComplete();
    }
  }


  public boolean cancelRequest(boolean notDone, int reason) {
    // Always true, so a cancel is never refused. The engine job is stopped first.
    try {
      if (engineJob != null) engineJob.stop();
    } catch (Exception ex) {
      System.out.println(toString() + ", jobStop: " + ex);
    }
    return true;
  }


  /**
   * Object callback. Client call read() to start collecting data for the ramp card.
   * Always called after read() completes; if currenly
   * being collected by schedule mechanism, the current cycle is completed.
   * @param result RampDevice473 for success; otherwise null
   */
  public void objectCallback(Object result) {
    if (classBugs) System.out.println("Client callback " + result);
    dataReady = true;
    if (result == null) troubled = true;
    else {
      RampDevice473 device = (RampDevice473) result;
      if (classBugs) pln("my delay " + rampValue + ", his delay " + device.rampValue);
      // rampValue, deviceError and the raw arrays are compared. When all equal the previous
      // collection, the raw arrays are not copied and translateData() does not run.
      if (!firstCollection &&
        (rampValue == (device.rampValue))
        && deviceError == device.deviceError
        && sameRawData(this, device)) {
        changedValue = false;
      } else {
        rampValue = device.rampValue;

        // copy over raw data and errors sent by RampDevice473Disposition.receiveData()
        this.uDeviceData = device.uDeviceData;
        this.cDeviceData = device.cDeviceData; 
        this.mDeviceData = device.mDeviceData; 
        this.sDeviceData = device.sDeviceData; 
        this.bDeviceData = device.bDeviceData; 
        this.tDeviceData = device.tDeviceData; 
        this.lDeviceData = device.lDeviceData; 
        this.oDeviceData = device.oDeviceData; 
        this.rDeviceData = device.rDeviceData; 
        this.deviceError = device.deviceError; 
        this.uDeviceError = device.uDeviceError;  
        this.cDeviceError = device.cDeviceError;  
        this.mDeviceError = device.mDeviceError;  
        this.sDeviceError = device.sDeviceError;  
        this.dDeviceError = device.dDeviceError;  
        this.tDeviceError = device.tDeviceError;  
        this.lDeviceError = device.lDeviceError;  
        this.oDeviceError = device.oDeviceError;  
        this.fDeviceError = device.fDeviceError; 
        translateData(); // translate raw data to report latest status etc
        changedValue = true;
      }
        // The exception and collection time are updated on every non-null callback, changed or
        // not.
        collectionException = device.collectionException;
			lastCollectionTime = new Date();

      if (classBugs) {
      	System.out.println("RampDevice473" +
          ", rampValue: " + rampValue +
          ", err: " + Integer.toHexString(deviceError & 0xFFFF));
      }

      // Troubled is recomputed each time, from the latest exception and the first non-zero device
      // status.
      if (collectionException != null || deviceError != 0) {
        troubled = true;
      } else troubled = false;
    }
    // This is set even on a null result, so the next callback compares values instead of copying
    // unconditionally.
    firstCollection = false; // allow troubled method to work before
    
    // notify client of update
    if (updateInterface != null) {
      // The job-completing observer is registered once, on the clientJob that exists at the first
      // callback.
      if (!jobCompletingObserver) { // client job defined in callback
        clientJob.addJobCompletingObserver(this);
        jobCompletingObserver = true;
      }
      // Counted before the observer is added. jobCompleting() then cannot see zero while a client
      // update is still pending. update() decrements it after rampDeviceUpdate returns.
      synchronized (RampDevice473.class) {
        callbacksQueued++; // tell this object before callback, wait for callback to be complete
      }
      // next notify client of update
      callbackEvent.addObserver(this);
    }
  }


  private static boolean sameRawData(RampDevice473 a, RampDevice473 b) {
    return Arrays.equals(a.uDeviceData, b.uDeviceData) && Arrays.equals(a.cDeviceData, b.cDeviceData)
      && Arrays.equals(a.mDeviceData, b.mDeviceData) && Arrays.equals(a.sDeviceData, b.sDeviceData)
      && Arrays.equals(a.bDeviceData, b.bDeviceData) && Arrays.equals(a.tDeviceData, b.tDeviceData)
      && Arrays.equals(a.lDeviceData, b.lDeviceData) && Arrays.equals(a.oDeviceData, b.oDeviceData)
      && Arrays.equals(a.rDeviceData, b.rDeviceData);
  }


  private void translateData() {
    int lenVu = 0;
    if (classBugs) pln("In translate data...");

    // get version first from u device data
    lenVu = deviceTable.get(U_VERSION_DEVICE).getAtomicLength(PRSET);

    if (uDeviceData != null) {
      // The version is "high.low" in hex from bytes 1 and 0. For example, bytes {0x05, 0x02} give
      // "2.5".
      version = Integer.toHexString(uDeviceData[1]) + "." + Integer.toHexString(uDeviceData[0]);
      // Card type is read at byte 24, using the U-device's PRSET atomic length as width.
      cardType = OpenAccessClientData.getRawInt(uDeviceData, 24,lenVu);
    } else {
      System.out.println("No U Device Data; set defaults");
      version = "0.0";
      // Without U-device data, the version and card type fall back to fixed defaults.
      cardType = 465;
    }

    // update interrupt levels' data
    for (int i=0; i<INTERRUPT_LEVELS; i++) {
      // The levels are refreshed after the raw arrays were copied in by objectCallback().
      interruptLevelList.get(i).update();
    }
  }


  /**
   * Call update interface when request completes.
   */
  public void update(DataEvent observable, DataEvent arg) {
      // Only the client callback event triggers rampDeviceUpdate. Other events are ignored.
      if (observable == callbackEvent) {
        updateInterface.rampDeviceUpdate(this, troubled, changedValue);
        synchronized (RampDevice473.class) {
          callbacksQueued--; // tell this object before callback, wait for callback to be compete
        }
      }
  }
  
  
  /**
   * Wait for all pending callbacks to complete before closing connections.
   */
  public void jobCompleting(DaqJob dj, int status) {
    while (callbacksQueued > 0) Thread.yield();
  }


  /**
   * Return trouble with reading the ramp card;
   * no particular error or type of error is guaranteed to be returned.
   * @return null if there is no trouble, otherwise a description of the error or reason that no data is present
   */
  public String getTrouble() {
    // Null means the last callback had no exception and a zero device status.
    if (!troubled) return null;
    System.out.println("getTrouble deviceError: " + deviceError + " dataReady: " + dataReady);
    StringBuffer buf = new StringBuffer();
    buf.append("Trouble collecting " + toString());
    if (!dataReady) {
      // will update objects shortly
      buf.append(", data not ready; wait for callback or call begin() if end() canceled job");
    } else {
      if (deviceError != 0) buf.append(", error collecting ramp card data: 0x" + AcnetError.getText(deviceError));
      if (collectionException != null) buf.append(", collectionException: " + collectionException);
    }
    return buf.toString();
  }


  // get daq user, creating on first call
  public synchronized static DaqUser getRampDeviceUser() {
    // Synchronized so concurrent first calls create one shared DaqUser for all engine jobs.
    if (rampDeviceUser == null) rampDeviceUser = DaqUser.get();
    return rampDeviceUser;
  }


  // this method is useful to debug java objects
  public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("RampDevice: " + rootName); 
	  return buf.toString();
  }


  /**
   * Load object with a fresh copy of the ramp card data; should
   * be called after setting to read back actual value of setting.
   * <p>
   * If not scheduled, this method waits for data to be available.
   * If scheduled, it does nothing.
   */
  public void updateData() {
    if (dataEvent instanceof OnceImmediateEvent) {
      // wait for data
      begin();
    }
  }


  /**
   * Set the private debugging flag for this class.
   *
   * @param status of the debugging flag
   */
  public static void setClassBugs(boolean status) { classBugs = status;  }


  /**
   * Get the private debugging flag for this class.
   *
   * @return status of the debugging flag
   */
  public static boolean isClassBugs() { return classBugs; }


  /**
   * Check and throw exception if the interrupt level is out of range
   * @param level interrupt level
   */
  protected void checkLevel(int level) {
    // Levels 0..31 are valid, matching the size of interruptLevelList.
    if ((level < 0) || (level >= INTERRUPT_LEVELS)) throw new IllegalArgumentException("Invalid interrupt level " + level);
  }
  
  /**
   * Check and throw exception if index is out of range
   * @param index scale factor or offset index
   */
  protected void checkScaleOffsetIndex(int index) {
    if ((index < 0) || (index >= NUM_SCALE_OFFSETS)) throw new IllegalArgumentException("Invalid scale factor or offset index " + index);
  }

  /**
   * Check and throw exception if index is out of range
   * @param mapNo F(t) map number
   */
  protected void checkMapNumber(int mapNo) {
    // The upper bound is inclusive, so 0..NUM_TABLES (0..15) pass. Map 0 means no table.
    if ((mapNo < 0) || (mapNo > NUM_TABLES)) throw new IllegalArgumentException("Invalid map index " + mapNo);
  }
  
  /**
   * Get the family name
   * @return the family name
   */
  public String getName() { return rootName; }

  /**
   * Return list of interrupt levels
   * @return list of interrupt levels
   */
  public ArrayList<InterruptLevel473> getInterruptLevelList() { return interruptLevelList; }

  /**
   * Get the interruptLevel object.
   * @param level the interrupt level in 0 - 31
   * @return interruptLevel object
   */
  public InterruptLevel473 getInterruptLevel(int level) {
    return interruptLevelList.get(level);
  }

    /**
     * Get the card type of this ramp card.
     * @return the card type
     */
  public int  getCardType() { return cardType; }

  /**
   * Get the firmware version of this ramp card.
   * @return the firmware version
   */
  public String getFirmwareVersion() { return version; }

  /**
   * Get the interrupt update frequency of this ramp card.
   * @return the interrupt update frequency of this ramp card
   */
  public double getUpdateFrequency() { return RampDevice473.UPDATE_FREQUENCY; }

  /**
   * Get the scaled interrupt update frequency of this ramp card.
   * @return the scaled interrupt update frequency of this ramp card
   */
  public double getScaledUpdateFrequency() { return RampDevice473.UPDATE_FREQUENCY; }

  /**
   * Get the offset index.
   * @param level interrupt level
   * @return the offset index
   */
  public int getOffsetIndex(int level) {
    checkLevel(level);
    // The M-device layout is in words: 0..31 map numbers, 32..63 scale factor indexes, 64..95
    // offset indexes. The offset index for level 3 is at byte 2*(64+3) = 134.
    return OpenAccessClientData.getRawInt(mDeviceData, 2*(F_OFFSET_WORD_OFFSET + level), 2); 
  }

  /**
   * Set the offset index.
   * @param level interrupt level
   * @param ofi the offset index
   */
  public void setOffsetIndex(int level, int ofi) throws AcnetException {
    checkLevel(level);
    checkScaleOffsetIndex(ofi);
    short offset = (short) ofi;
    byte[] buf = new byte[2];
    buf[0] = (byte)(offset & 0x00FF);
    buf[1] = (byte)((offset>>8) & 0x00FF);
    setRawArray(M_MAP_DEVICE,13, 2*(F_OFFSET_WORD_OFFSET + level),buf);
  }

  /**
   * Set an array of offset indeces
   * @param offsets the array of offset indexes
   */
  public void setOffsetIndex(int[] offsets) throws AcnetException {
    // validate input first
    short[] data = new short[offsets.length];
    // Every entry is validated before anything is sent, so one bad index sends nothing. Words go
    // to consecutive levels starting at level 0.
    for (int i=0; i<offsets.length; i++) {
      checkScaleOffsetIndex(offsets[i]);
      data[i]=(short)offsets[i];
    }
    setRawArray(M_MAP_DEVICE, 13, 2*F_OFFSET_WORD_OFFSET, data);
  }

  /**
    * Get the scale factor index for an F(t) device.
    * @param level interrupt level
    * @return the scale factor index 
    */
  public int getFtScaleFactor(int level) {
    checkLevel(level);
    return OpenAccessClientData.getRawInt(mDeviceData, 2*(F_SCALE_WORD_OFFSET + level), 2);
  }

  /**
   * Set the scale factor for an F(t) device.
   * @param level interrupt level
   * @param sfi the scale factor index
   */
  public void setFtScaleFactor(int level, int sfi) throws AcnetException {
    checkLevel(level);
    checkScaleOffsetIndex(sfi);
    short scaleFactor = (short) sfi;
    byte[] buf = new byte[2];
    buf[0] = (byte)(scaleFactor & 0x00FF);
    buf[1] = (byte)((scaleFactor>>8) & 0x00FF);
    setRawArray(M_MAP_DEVICE,13, 2*(F_SCALE_WORD_OFFSET + level),buf);
  }

  /**
   * Set an array of scale factor indeces
   * @param scales the array of scale factor indexes
   */
  public void setFtScaleFactor(int[] scales) throws AcnetException {
   // validate input first
    short[] data = new short[scales.length];
    // Every entry is validated before anything is sent. Words go to consecutive levels starting at
    // level 0.
    for (int i=0; i<scales.length; i++) {
      checkScaleOffsetIndex(scales[i]);
      data[i]=(short)scales[i];
    }
    setRawArray(M_MAP_DEVICE,13, 2*F_SCALE_WORD_OFFSET,data);
  }

  /**
   * Get the scale factor digital word.
   * @param sf scale factor number
   * @return the raw scale factor digital word 
   */
  public short getRawScaleFactor(int sf) {
    // scale factor number 0 is unique e.g. 0
    if (sf == 0) return 0;
    else  {
      checkScaleOffsetIndex(sf);
      // Index n (1..31) is stored at byte 2*(n-1) of the S-device. Index 1 is byte 0 and index 31
      // is byte 60. Index 0 is always 0 and is not stored.
      return (short) (OpenAccessClientData.getRawInt(sDeviceData, 2*(sf -1), 2) & 0xFFFF);
    }
  }


  /**
   * Get the scale factor for an F(t) device.
   * @param sf scale factor index
   * @return the scale factor 
   */
  public double getScaleFactor(int sf) {
    // scale factor number 0 is unique e.g. 0
    if (sf == 0) return 0.0;
    else  {
      checkScaleOffsetIndex(sf);
      final int scaleFactorWord = OpenAccessClientData.getRawInt(sDeviceData, 2*(sf -1),2); 
      // The scale word is read as fixed point with 8 fraction bits: 0x0180 = 384 gives 1.5, and
      // -256 gives -1.0.
      return scaleFactorWord/256.;
    }
  }

  /**
   * Set the scale factor for an F(t) device given a scale factor index.
   * @param sf scale factor index
   */
  public void setScaleFactor(int sf, double factor) throws AcnetException {
  	// scale factor number 0 is unique e.g. 0
    if (sf == 0) return;
    
    checkScaleOffsetIndex(sf); 
    // Range [-128, 128) keeps factor*256 within a short: -128 gives -32768, and 127.99 gives
    // 32765. The cast truncates toward zero: 1.003*256 = 256.77 gives 256.
    if (factor < -128.0 || factor >= 128.0) {
      throw new IllegalArgumentException("Invalid scale factor: " + factor);
    }
    short raw = (short) (factor * 256.0);
    byte[] buf = new byte[2];
    buf[0] = (byte)(raw & 0x00FF);
    buf[1] = (byte)((raw>>8) & 0x00FF);
    setRawArray(S_SCALE_FACTOR_DEVICE,13, 2*(sf-1),buf);
  }

  /**
   * Set entire array of scale factors for an F(t) board
   */
  public void setScaleFactor(double[] scales) throws AcnetException {
        // error check
    if (scales.length > 15) {
      throw new IllegalArgumentException("Invalid scale factor array length: " + scales.length);
    }
    byte[] buf = new byte[2*scales.length];
    for (int i=0; i<scales.length; i++) {
      if (scales[i] < -128.0 || scales[i] >= 128.0) {
        throw new IllegalArgumentException("Invalid scale factor: " + scales[i]);
      }
      short raw = (short) (scales[i] * 256.0);
      buf[2*i] = (byte)(raw & 0x00FF);
      buf[2*i+1]= (byte)((raw>>8) & 0x00FF);
    }
    setRawArray(S_SCALE_FACTOR_DEVICE, 13, 0, buf);
  }


  /**
   * Get the delay factor for this interrupt level.
   * @param level interrupt level
   * @return the delay factor
   */
  public int getDelay(int level) {
    checkLevel(level);
    // The offset reduces to 2*level. The read is unsigned, so word 0xFFFF reads as 65535. The
    // setter takes a short, so values above 32767 are passed as their negative short with the same
    // bits.
    return OpenAccessClientData.getRawIntNotSignExtended(lDeviceData, 2*(L_DELAY_DEVICE - L_DELAY_DEVICE + level),2);
  }

  /**
    * Set the delay factor for this interrupt level.
    * @param level interrupt level
    * @param factor the delay factor
    */
  public void setDelay(int level, short factor) throws AcnetException {
    checkLevel(level);
    byte[] bytes = new byte[2];
    bytes[0] = (byte)(factor & 0x00FF);
    bytes[1] = (byte)((factor>>8) & 0x00FF);
    setRawArray(L_DELAY_DEVICE, 13, 2*(L_DELAY_DEVICE - L_DELAY_DEVICE + level),bytes);
  }

  /**
   * Set an array of delays
   * @param delays the variable length array of periods
   */
  public void setDelay(short[] delays) throws AcnetException {
    // Delays go from byte 0, so element i sets level i. At most 32 fit.
    if (delays.length > INTERRUPT_LEVELS) {
      throw new IllegalArgumentException("Invalid delay array length: " + delays.length);
    }
    byte[] buf = new byte[2*delays.length];
    for (int i=0; i<delays.length; i++) {
      buf[2*i] = (byte)(delays[i] & 0x00FF);
      buf[2*i+1] = (byte)((delays[i]>>8) & 0x00FF);
    }
    setRawArray(L_DELAY_DEVICE,13, 0, buf);
  }

  /**
   * Get the raw offset factor for this offset number.
   * @param offset offset number
   * @return the offset factor
   */
  public int getOffset(int offset) {
    // offset number 0 is unique e.g. 0 so don't calulate offset device offset
    if (offset == 0) return 0;
    else {
    	checkScaleOffsetIndex(offset);
      // Offset number n (1..31) is at byte 2*(n-1) of the O-device. Number 0 always reads 0.
      return OpenAccessClientData.getRawInt(oDeviceData, 2*(offset-1),2);
    }
  }

  /**
   * Set offset factor for this offset number
   * @param offset offset number
   * @param offsetdata to set the offset factor to
   */
  public void setOffset(int offset, short offsetdata) throws AcnetException {
    // offset number 0 is unique e.g. 0
    if (offset == 0) return;
    else {
    	checkScaleOffsetIndex(offset); 
      byte[] buf = new byte[2];
      buf[0] = (byte)(offsetdata & 0x00FF);
      buf[1] = (byte)((offsetdata>>8) & 0x00FF);
      setRawArray(O_OFFSET_DEVICE, 13, 2*(offset-1),buf);
    }
  }

  /**
   * Set raw offset word  for this offset number
   * @param offset offset number
   * @param voltage the voltage for this offset number
   */
  public void setOffset(int offset, double voltage) throws AcnetException {
    // Volts to counts with 30 V mapped to Short.MAX_VALUE: 5.0 V gives 163835/30 = 5461 after
    // truncation. Values beyond ±30 V wrap in the short cast.
    setOffset(offset, (short) ((voltage*Short.MAX_VALUE)/30.0)); // volts -> counts
  }

  /**
   * Set an array of raw offsets
   * @param offsetdata the array of raw offsets
   */
  public void setOffset(short[] offsetdata) throws AcnetException {
        // validate input
    if (offsetdata.length > 15) {
      throw new IllegalArgumentException("Invalid scale factor array length: " + offsetdata.length);
    }

    // Offsets go from byte 0, so element i sets offset number i+1.
    byte[] buf = new byte[2*offsetdata.length];
    for (int i=0; i< offsetdata.length; i++) {
      buf[2*i] = (byte)(offsetdata[i] & 0x00FF);
      buf[2*i+1] = (byte)((offsetdata[i]>>8) & 0x00FF);
    }
    setRawArray(O_OFFSET_DEVICE,13, 0,buf);
  }

  /**
   * Set an array of offsets
   * @param voltages the array of offsets in volts
   */
  public void setOffset(double[] voltages) throws AcnetException {
    // validate input
    if (voltages.length > 15) {
      throw new IllegalArgumentException("Invalid scale factor array length: " + voltages.length);
    }

    short[] data = new short[voltages.length];
    for (int i=0; i< voltages.length; i++) {
      // Same volts to counts conversion as the single-value form: 5.0 V gives 5461 counts.
      data[i] = (short) ((voltages[i]*Short.MAX_VALUE)/30.0);
    }
    setOffset(data);
  }

  /**
   * Get the clock event number.
   * @param level one of 0 through 31
   * @param clockEventNumber in the event-ramp level and the clock event 0-7
   * @return the clock resynchronization event number
   */
  public int getClockEvent(int level, int clockEventNumber) {
    checkLevel(level);
    if ((clockEventNumber < 0) || (clockEventNumber >= INTERRUPT_CLOCK_EVENTS)) {
      throw new IllegalArgumentException("Invalid clock event index " + clockEventNumber);
    }
    // The C-device holds INTERRUPT_CLOCK_EVENTS 2-byte words per level, 16 bytes per level. Level
    // 2, event 3 is at byte 2*(2*8+3) = 38.
    int offset = 2*((level*INTERRUPT_CLOCK_EVENTS) + clockEventNumber);
    return OpenAccessClientData.getRawIntNotSignExtended(cDeviceData, offset, 2);
  }


  /**
   * Get the array of clock events for the level.
   * @param level one of 0 through 31
   * @return the array of clock events
   */
  public int[] getClockEvents(int level) {
    checkLevel(level);
    int offset = (level*INTERRUPT_CLOCK_EVENTS);
    int[] clkEvents = new int[INTERRUPT_CLOCK_EVENTS];
    for (int i=0; i<INTERRUPT_CLOCK_EVENTS; i++) {
      clkEvents[i]=OpenAccessClientData.getRawIntNotSignExtended(cDeviceData, offset*2+i*2,2);
    }
    return clkEvents;
  }

  /**
   * Set all the clock event numbers for the level to the passed
   * values; unused values are set to NULL_CLOCK_EVENT
   * @param level one of 0 through 31
   * @param clockEvents array of clock event numbers
   */
  public void setClockEvents(int level, short[] clockEvents) throws AcnetException {
    // validate input
    checkLevel(level);
    short[] data = new short[INTERRUPT_CLOCK_EVENTS];
    for (int i=0; i<data.length; i++) {
      // Events beyond the eighth are ignored. Missing slots are filled with NULL_CLOCK_EVENT so
      // older events do not remain.
      if (i < clockEvents.length) {
        data[i] = clockEvents[i];
      } else data[i] = NULL_CLOCK_EVENT;
    }
    // The byte offset is 16 per level, the same layout getClockEvent() reads.
    setRawArray(C_CLOCK_EVENTS_DEVICE,13,16*level , data);
  }

  /**
   * Set the clock events of consecutive levels starting at level 0;
   * unused values are set to NULL_CLOCK_EVENT
   * @param clockEvents array of clock event numbers per level (2D)
   */
  public void setClockEvents(short[][] clockEvents) throws AcnetException {
    // Rows map to levels 0, 1, 2… in order. Each row is padded or cut to exactly 8 events.
    short[] data = new short[clockEvents.length*INTERRUPT_CLOCK_EVENTS];
    for (int i=0; i<clockEvents.length; i++) {
      for (int j=0; j<INTERRUPT_CLOCK_EVENTS;j++) {
        if (j < clockEvents[i].length) {
          data[(i*INTERRUPT_CLOCK_EVENTS) + j] = clockEvents[i][j];
        } else data[i*INTERRUPT_CLOCK_EVENTS + j] = NULL_CLOCK_EVENT;
      }
    }
    setRawArray(C_CLOCK_EVENTS_DEVICE, 13, 0, data);
  } 

  /**
   * Indicate if a certain clock event number is present.
   * @param clockEventNumber the clock event looked for
   * @return the interrupt level corresponding to this event, or -1 if the event not present
   */
  public int findClockEvent(int clockEventNumber) {
    // 254 is rejected because it marks an empty slot and would match every unused entry. The
    // lowest matching level is returned.
    if ((clockEventNumber < 0) || (clockEventNumber > 255) || (clockEventNumber == NULL_CLOCK_EVENT)) {
      throw new IllegalArgumentException("Illegal clock event number " + clockEventNumber);
    }
    for (int i=0; i<INTERRUPT_LEVELS;i++) {
      for (int j=0; j<INTERRUPT_CLOCK_EVENTS; j++) {
        if (getClockEvent(i,j) == clockEventNumber) return i;
      }
    }
    return -1;  // Event not found
  }

  
  /**
   * Get the F(t) map number assigned to this level.
   * @param level one of 0 through 31
   * @return the map number in the F(t) table
   */
  public int getFtMap(int level) {
    checkLevel(level);
    // The map number is the low nibble of the low byte of the level's word, so values are 0..15.
    // For example, byte 0x23 reads as 3.
    return 0x00F & mDeviceData[2*(M_MAP_DEVICE - M_MAP_DEVICE + MAPS_WORD_OFFSET + level)]; // bytes
  }

  /**
   * Set the F(t) map number assigned to this level.
   * @param level one of 0 through 31
   * @param mapNo the map number in the F(t) table to set it to
   */
  public void setFtMap(int level, int mapNo) throws AcnetException {
    checkLevel(level);
    checkMapNumber(mapNo);
    byte[] buf= new byte[2];
    // Only the low byte carries the map number. The high byte is written as 0.
    buf[0] = (byte) mapNo;
    setRawArray(M_MAP_DEVICE,13, 2*(M_MAP_DEVICE - M_MAP_DEVICE + MAPS_WORD_OFFSET + level),buf);
  }

  /**
   * Get the F(t) table.
   * @param mapNo the map number of the table
   * @return a two-d array containing data, or null for map number 0
   */
  public int[][] getFtTable(int mapNo) {
    // check input validity
    checkMapNumber(mapNo);
    // Map 0 has no table and reads as null. Callers must check before indexing.
    if (mapNo == 0)  {
      return (int[][])null;
    }

    int[][] table = new int[TABLE_LENGTH][2];
    // Each F(t) table is TABLE_LENGTH*4 = 256 bytes, and maps are 1-based. Map 1 starts at byte 0,
    // map 2 at 256, and map 15 at 3584, ending at 3840, which is the full T-device length. Row i
    // sits at offset + 4*i: first word, then second word.
    int offset = 256*(T_FT_DEVICE - T_FT_DEVICE + F_TABLE + (mapNo-1)); // mapNo offset not zero-based, so subract 1	
    int next = offset;

    // get data ramp value; then read time
    for (int i=0; i<TABLE_LENGTH; i++) {
      next = offset+i*4;
      // The first word of each row goes to column [1] and the second to column [0]. setFtTable
      // writes them back in the same order.
      table[i][1] = OpenAccessClientData.getRawInt(tDeviceData, next,2);
      next = (next+2);
      table[i][0] = OpenAccessClientData.getRawInt(tDeviceData, next,2);
    }
    return table;
  }

  /**
   * Set the F(t) table from a two-d array containing data
   * first time; then ramp value.
   * @param mapNo the map number of the table
   * @param table a two-d array containing data
   */
  public void setFtTable(int mapNo, int[][] table) throws AcnetException {
    // check input validity
    checkMapNumber(mapNo);

    byte[] buf = new byte[4*table.length];
    int indx = 0;
    for (int i=0; i<table.length; i++) {
      buf[indx++] = (byte) (table[i][1] & 0xff); // Java is signed! must mask off the high order bits
      buf[indx++] = (byte) (table[i][1] >>> 8);
      buf[indx++] = (byte) (table[i][0] & 0xff); // Java is signed! must mask off the high order bits
      buf[indx++] = (byte) (table[i][0] >>> 8);
    }
    // mapNo offset is mapNo-1
    setRawArray(T_FT_DEVICE, 13, 256*(T_FT_DEVICE - T_FT_DEVICE + F_TABLE + (mapNo-1)), buf);
   }

  /**
   * Set the F(t) table entry to the byte value.
   * This is an unscaled device so the byte array raw data is set.
   * First time (primary entry); then ramp value (discriminator entry)
   * @param mapNo the map number of the table
   * @param row the row in the table
   * @param timeEntry value to set for the first table entry
   * @param rampEntry value to set for the discriminator table entry
   */
  public void setFtTableEntry(int mapNo, int row, short timeEntry, short rampEntry) throws AcnetException {
    // check input validity
    checkMapNumber(mapNo);

    byte[] data = new byte[4];
    int indx = 0;
    data[indx++] = (byte) (rampEntry & 0xff); // Java is signed! must mask off the high order bits
    data[indx++] = (byte)(rampEntry >>> 8);
    data[indx++] =(byte) (timeEntry & 0xff); // Java is signed! must mask off the high order bits
    data[indx++] = (byte)(timeEntry >>> 8);

      // mapNo offset is mapNo-1
      setRawArray(T_FT_DEVICE,13, 256*(T_FT_DEVICE - T_FT_DEVICE + F_TABLE + (mapNo-1))  + row*4 , data);
  }

  /**
   * Set the F(t) table discriminator entry of the byte value.
   * First time (primary entry); then ramp value (discriminator entry)
   * This is an unscaled device so the byte array raw data is set.
   * @param mapNo the map number of the table
   * @param row the row in the table
   * @param rampEntry value to set for the discriminator table entry
   */
  public void setFtTableDtEntry(int mapNo, int row, short rampEntry) throws AcnetException {
    // check input validity
    checkMapNumber(mapNo);
    // read() waits for fresh data only when dataEvent is a OnceImmediateEvent. Otherwise the word
    // kept below comes from the last collected tDeviceData.
    read(); // get current table values

    // save the F(t) entries
    int[][] oldTable = getFtTable(mapNo);
    // The row is rebuilt by word position, not by the local names: the first 2-byte word is kept
    // from getFtTable column [1] and written first, and only the second word is replaced with
    // rampEntry. Row r starts at byte r*4 of the map's 256-byte block.
    short timeEntry = (short) oldTable[row][1];
 
    byte[] data = new byte[4];
    int indx = 0;
    data[indx++] =(byte) (timeEntry & 0xff); // Java is signed! must mask off the high order bits
    data[indx++] = (byte)(timeEntry >>> 8);
    data[indx++] = (byte) (rampEntry & 0xff); // Java is signed! must mask off the high order bits
    data[indx++] = (byte)(rampEntry >>> 8);

      // mapNo offset is mapNo-1
      setRawArray(T_FT_DEVICE,13, 256*(T_FT_DEVICE - T_FT_DEVICE + F_TABLE + (mapNo-1))  + row*4 , data);
  }


  /**
   * Set the F(t) table ft entry of the byte value.
   * First time (primary entry); then ramp value (discriminator entry)
   * This is an unscaled device so the byte array raw data is set.
   * @param mapNo the map number of the table
   * @param row the row in the table
   * @param timeEntry value to set for the ft table entry
   */
  public void setFtTableFtEntry(int mapNo, int row, short timeEntry) throws AcnetException {
    // check input validity
    checkMapNumber(mapNo);
    // read() waits for fresh data only when dataEvent is a OnceImmediateEvent. With a scheduled
    // event it returns at once, and the row kept below comes from the last collection.
    read(); // get current table values

    // save the F(t) entries
    int[][] oldTable = getFtTable(mapNo);
    // This keeps the second word of the row (getFtTable column [0]) and replaces the first word
    // with timeEntry, the mirror of setFtTableDtEntry.
    short rampEntry = (short) oldTable[row][0];
 
    byte[] data = new byte[4];
    int indx = 0;
    data[indx++] =(byte) (timeEntry & 0xff); // Java is signed! must mask off the high order bits
    data[indx++] = (byte)(timeEntry >>> 8);
    data[indx++] = (byte) (rampEntry & 0xff); // Java is signed! must mask off the high order bits
    data[indx++] = (byte)(rampEntry >>> 8);

      // mapNo offset is mapNo-1
      setRawArray(T_FT_DEVICE,13, 256*(T_FT_DEVICE - T_FT_DEVICE + F_TABLE + (mapNo-1))  + row*4 , data);
  }



  /**
   * Get the F(t) entry for the ramp at the specified interrupt level
   * @param level the interrupt level
   * @return the setting for F(t)
   */
  public  String getFTerm(int level) {
    String ft = "";
    int scaleFactorIndex = getFtScaleFactor(level); // index in scale factor device
    
    // Index 0 yields an empty string, which getOutput() reports as disabled. Index 3 with map 2
    // gives "sf3 * F(t):2".
    if (scaleFactorIndex > 0) {  // scale factor can't be zero anyway
      String expression = "sf" + scaleFactorIndex + " * ";
      int mapNo = getFtMap(level); // the value in F(t)
      ft = expression + "F(t):" + mapNo;
    }
    return ft;
  }


  /**
   * Get the output expression for the ramp at the specified interrupt level
	 * This is just the F(t) term.
   * @return the output expression or an empty string if disabled
   */
  public String getOutput(int level) {
		return getFTerm(level);
  }

  /**
   * Get the reference status word of the card from the D-device data.
   * @return the reference status, or 0 if no data is present
   */
  public int getReferenceStatus() {
    int status = 0;
    // With no D-device data the status is 0, so both status bits below read false.
    if (rDeviceData != null)
      status = OpenAccessClientData.getRawIntNotSignExtended(rDeviceData, 0, 2);
    return status;
  }

  public boolean getTclkMissing() {
    int status = getReferenceStatus();
    // Bit 0x1000 of the reference status word.
    return (status & 0x1000) != 0 ? true : false;
  }

  /**
   * Get the ramp enable status of this ramp card.
   * @return the ramp enable status
   */
  public boolean getRampEnable() {
    int status = getReferenceStatus();
    // Bit 0x100 of the reference status word.
    return (status & 0x100) == 0 ? false : true;
  }
  
  /**
   * Turn on or off ramping.
   * @param onOrOff if true turn on ramping, else turn off
   */
  public void setRampEnable(boolean onOrOff) throws AcnetException {
    setBasicControl(ROOT_DEVICE, onOrOff ?  BasicControlDefs.on : BasicControlDefs.off, 2);
  }
  
  /**
   * Reset counters; use to clear status.
   */
  public void resetCounters() throws AcnetException{
    setBasicControl(ROOT_DEVICE, BasicControlDefs.reset, 2);
  }


  /**
   * Execute a RW set of BasicStatus to allow user to execute commands such as reset.
   * cmd must be one of BasicControlDefs, On, Off, etc.
   * @param subDeviceType one of the sub-device type constants, eg ROOT_DEVICE.
   * @param cmd - type Integer of BasicControlDefs, eg On, Off, etc.
   * @param dataType the setting data type used to unscale the command.
   */
  public void setBasicControl(int subDeviceType, Integer cmd, int dataType) throws AcnetException {
    // One BasicControlScaling per sub-device type is created on first use and reused afterwards.
    if (controlScaling[subDeviceType] == null) {
      Device devNum = deviceTable.get(new Integer(subDeviceType));
  	  controlScaling[subDeviceType] = new BasicControlScaling(devNum.asInt(), 3);
    }
    byte[] data = controlScaling[subDeviceType].unscaleRaw(cmd, dataType);
    if (classBugs) {
    	System.out.println("RampDevice473.setBasicControl raw data: ");
    	for (int i=0; i<data.length; i++) System.out.print(data[i] + " ");
    	System.out.println("");
    }
    // Basic control goes out as raw bytes on property 3 at offset 0.
    setRawArray(subDeviceType, 3, 0, data);
  }


  /**
   * setting complete callback required by the setting daq jobs.
   * Stores settingError for use by setting methods.
   * if (classBugs) prints exit status setting the object
   * @param millisEstimate estimated time until completion of the setting job on the equipment
   * @param status of the settings
   * @param timestamp the completion time of the settings
   */
  public void settingComplete(WhatDaq what, int millisEstimate, int status, Date timestamp, CollectionContext context) {
    // This is the value the setRawArray and setDoubleArray overloads test after waiting for their
    // job.
    settingError = status;
    if (classBugs) System.out.println(toString() + ", settingComplete: " + Integer.toHexString(status & 0xFFFF));
  }


  /**
   * Set raw int array for the requested device index and property.
   * The offset is in BYTES; 4 bytes in the int
   * @param subDeviceType one of the sub-device type constants, eg M_MAP_DEVICE
   * @param property the acnet property index to set
   * @param offset the offset into the raw property array
   * @param data the data to set
   */
  protected void setRawArray(int subDeviceType, int property, int offset, int[] data) throws AcnetException {
    // convert to bytes to set raw array
    byte[] buf = new byte[4*data.length];
    for (int i=0; i<data.length;i++) {
      // Int words are sent high byte first: 0x01020304 becomes {1, 2, 3, 4}. This is the opposite
      // order to the short[] overload.
      buf[4*i] = (byte) ((data[i] >> 24) & 0x00FF);
      buf[4*i+1] = (byte) ((data[i] >> 16) & 0x00FF);
      buf[4*i+2] = (byte) ((data[i] >> 8) & 0x00FF);
      buf[4*i+3] = (byte) (data[i] & 0x00FF);
    }
    setRawArray(subDeviceType, property, offset, buf);
  }

  /**
   * Set raw short array for the requested device index and property.
   * The offset is in BYTES; 2 bytes in the short
   * @param subDeviceType one of the sub-device type constants, eg M_MAP_DEVICE
   * @param property the acnet property index to set
   * @param offset the offset into the raw property array
   * @param data the data to set
   */
  protected void setRawArray(int subDeviceType, int property, int offset, short[] data) throws AcnetException {
    byte[] buf = new byte[2*data.length];
    for (int i=0; i<data.length;i++) {
      // Short words are sent low byte first: 0x1234 becomes {0x34, 0x12}. This matches the
      // per-word setters above.
      buf[2*i+1] = (byte) (data[i] >>> 8 & 0x00FF);
      buf[2*i] = (byte) (data[i] & 0x00FF);
    }
    setRawArray(subDeviceType, property, offset, buf);
  }

  /**
   * Set double array for the requested device index and property. 
   * @param subDeviceType one of the sub-device type constants, eg M_MAP_DEVICE
   * @param property the acnet property index to set
   * @param offset the offset into the property array
   * @param length the length of the property array to be transmitted
   * @param data the data to set
   */
  protected void setDoubleArray(int subDeviceType, int property, int offset, int length, double[] data) throws AcnetException {
    Device devNum = deviceTable.get(new Integer(subDeviceType));
    AcceleratorDevicesItem gdi = new AcceleratorDevicesItem();
    gdi.addDevice(new AcceleratorDevice(devNum.asInt(),
                                        property,
                                        length,
                                        offset,
                                        new SettingHolder(data)));
    DaqJobControl jobControl = new DaqJobControl();
    DaqJob setJob = new DaqJob(new UserSettingSource(), new AcceleratorDisposition(),
                               gdi, dataEvent, DaqUser.get(), jobControl); 
    try {
      deviceError = 0;
      // Job errors here are printed, then thrown. A non-zero settingError, stored by
      // settingComplete(), is thrown too.
      setJob.start();
      setJob.waitForCompletion();
    } catch (RemoteException ex) {
      System.out.println("RampDevice473 error in setting double array " + ex.getMessage());
      throw new AcnetException("RampDevice473 error in setting double array", ex);
    } catch (AcnetException doNothing) {
      System.out.println("RampDevice473 error in setting double array " + doNothing.getMessage());
      throw doNothing;

    }
    if (settingError != 0) throw new AcnetException(settingError);
  }


  /**
   * Set raw byte array for the requested device index and property.
   * The offset is in bytes.
   * @param subDeviceType one of the sub-device type constants, eg M_MAP_DEVICE
   * @param property the acnet property index to set
   * @param offset the offset into the raw property array
   * @param data the array of byte data to set
   */
  protected void setRawArray(int subDeviceType, int property, int offset, byte[] data) throws AcnetException {
    Device devNum = deviceTable.get(new Integer(subDeviceType));
    AcceleratorDevicesItem gdi = new AcceleratorDevicesItem();
    gdi.addDevice(new AcceleratorDevice(devNum.asInt(), property,data.length,offset, new SettingHolder(data)));
    // Raw bytes are sent as given. No scaling is applied.
    gdi.unscaleSettings(false); // never scale a basic control
    DaqJobControl jobControl = new DaqJobControl();
    DaqJob setJob = new DaqJob(new UserSettingSource(), new AcceleratorDisposition(), gdi, dataEvent, DaqUser.get(), jobControl); 
    try {
      deviceError = 0;
      // deviceError is cleared before the job. A non-zero settingError, stored by
      // settingComplete(), also reaches the caller as an exception.
      setJob.start();
      setJob.waitForCompletion();
    } catch (RemoteException ex) {
      // Job start and wait errors are printed, then thrown.
      System.out.println("RampDevice473 error executing setting job " + ex.getMessage());
      throw new AcnetException("RampDevice473 error executing setting job", ex);
    } catch (AcnetException doNothing) {
      System.out.println("RampDevice473 error executing setting job " + doNothing.getMessage());
      throw doNothing;

    }
    if (settingError != 0) throw new AcnetException(settingError);
  }

  public static void pln(String str) { System.out.println(str); }


  // get methods to query the table dimensions
  public int getNumTables() { return NUM_TABLES; }
  public int getTableLength() { return TABLE_LENGTH;  }


  /**
   * Testbed for RampDevice473  class; reads device and prints ramp card data.
   * start this program like this:
   * <ul>
   * java RampDevice473 device  engine_node
   * </ul>
   */
  public static void main(String[] args) {

    String defaultEngine = "daq-engine.example";
    if (args.length != 1 && args.length != 2) {
      pln("Usage: java RampDevice473 <device name> <engine name>");
      pln("\tDefault engine = " + defaultEngine);
      System.exit(0);
    } 
    String deviceID = args[0];
    String engineName = args.length == 1 ? defaultEngine : args[1];
    System.out.println("Using engine = " + engineName);
    // The DaqUser is created before createRampDevice because the constructor already starts a
    // collection job.
    new DaqUser(System.getProperty("user.name"), engineName);
    // Null for any device type other than 473.
    RampDevice473 rampDevice = createRampDevice(deviceID);
    System.out.println("created " + rampDevice);
    pln(deviceID + " " + rampDevice.getClass().getName());
    pln("\n");
    pln("card type = " + rampDevice.getCardType());
    pln("firmware version = " + rampDevice.getFirmwareVersion());
    pln("update frequency = " + rampDevice.getUpdateFrequency());
    for (int i=0; i<RampDevice473.INTERRUPT_LEVELS; i++) {
      InterruptLevel473 rampCard = rampDevice.getInterruptLevel(i);
      pln("\ninterrupt level " + i);
      pln("\tF(t) map index = " + rampCard.getFtMap());
      pln("\tF(t) scale factor = " + rampCard.getFtScaleFactor());
      pln("\tfirst clock event = 0x" + Integer.toHexString(rampCard.getClockEvent(0)).toUpperCase());
    }
    // Maps are 1-based, so tables 1..4 are printed. Map 0 would return null.
    for (int i=1; i<=4; i++) {
      int[][] table = rampDevice.getFtTable(i);
      pln("\nTable " + i);
      for (int j=0; j<rampDevice.getTableLength(); j++) {
        pln("\t\tF(t) row " + j + ", time = " + table[j][0] + ",  F(t) = " + table[j][1]);
      }
    }
    pln("\n");
    // Exits explicitly so remaining job threads do not keep the process alive.
    System.exit(1); // allow threads to cleanup

  }
}
