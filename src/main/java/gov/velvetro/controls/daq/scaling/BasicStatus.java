package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.callback.GenericRMITransferValue;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.Setting;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.fermidata.ScaledData;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import java.io.Serializable;
import java.util.Date;

/**
 * A status reading keeps only the raw integer. Every readable form (the character string and the
 * on, ready, remote, polarity and ramp flags) is derived on demand from the attached
 * BasicStatusScaling, so the raw bits are the only state carried through serialization.
 */
public class BasicStatus implements GenericRMITransferValue, Serializable, Setting, ScaledData {

    private static final long         serialVersionUID = 1L;
    private static boolean            classBugs = false;
    private int         rawDataInt;
    /**
     * -1 means no element has been chosen yet. setWhatDaq replaces it with the WhatDaq's element
     * only while it is still negative, so a value given earlier through setArrayElement is kept.
     */
    private int         arrayElement = -1;
    /**
     * whatDaq and scaling are transient, so both are null after deserialization until setWhatDaq
     * is called again. Until then toString prints the placeholder, while scaleRMI, getRawBytes and
     * the is methods throw NullPointerException.
     */
    private transient WhatDaq         whatDaq = null;
    private transient BasicStatusScaling    scaling;

    /**
     * Get the Object representation of this status value object which is this
     * object itself as the toString() method provides the scaled output
     */
    public Object getValue() {
        return this;
    }

    /**
     * The int is stored as given; bits beyond the device data length are masked off later by the
     * scaling, not here.
     */
    public BasicStatus(int rawDataInt) {
        this.rawDataInt = rawDataInt;
    }

    /**
     * The bytes are folded into an int without sign extension, so a single byte 0xff gives 255,
     * not -1.
     */
    public BasicStatus(byte[] data, int offset, int len) {
        this(OpenAccessClientData.getRawIntNotSignExtended(data,offset,len));
    }

    /**
     * Return the raw bytes for this primary value be it a Status, Digital, or
     * Analog data. The length of the returned buffer reflects the PDB entry.
     *
     * @return A byte array containing the original raw data packed the same as
     *         it was originally received.
     */
    public byte[] getRawBytes() {
        // Requires setWhatDaq first. The buffer length is the WhatDaq default length, so a length
        // of 2 gives two bytes holding the low 16 bits of the raw value.
        return OpenAccessClientData.getRawBytes(rawDataInt,whatDaq.getDefaultLength());
    }

    public int getRawInt() {
        return rawDataInt;
    }

    /**
     * Takes effect over the WhatDaq element only if called before setWhatDaq; after it, this
     * simply overwrites the stored element.
     */
    public void setArrayElement(int elem) {
        arrayElement = elem;
    }
    
    public void setWhatDaq(WhatDaq wd) {
        whatDaq = wd;
        // The cast requires the WhatDaq to carry basic status scaling; any other Scaler type
        // throws ClassCastException here.
        scaling = (BasicStatusScaling)whatDaq.getScaling();
        if(arrayElement < 0 ) arrayElement = whatDaq.getArrayElement();
    }

    public void scaleRMI() {
        // The result is discarded; this only runs the scaling over the raw value.
        scaling.scale(rawDataInt);
    }

    public WhatDaq getWhatDaq() {
        return whatDaq;
    }

    /**
     * Get the scaling object for this primary value.
     *
     * @return The scaling object for this primary value.
     */
    public BasicStatusScaling getScaling() {
        return scaling;
    }

    /**
     * Set a class wide flag that enables verbose debugging output.
     *
     * @param flag True to enable debugging output.
     */
    static public void setClassBugs(boolean flag) {classBugs  = flag;}

    /**
     * Check the class wide debugging flag.
     *
     * @return True, then loads of debugging info will be displayed.
     */
    static public boolean isClassBugs() {return classBugs;}
    
    
    // convenience methods
    /**
     * Get a string representation of this status/digital value.
     * 
     * @return The value presented in a meaningful format.
     */
    public String toString() {
        // Placeholder used while no scaling is attached, so printing never fails before
        // setWhatDaq.
        if(scaling == null) return "*****";
            return scaling.getStatusString(rawDataInt);
    }
    
    
    // interface methods for gov.velvetro.controls.daq.items.Setting
    /**
     * Evaluate the OperationalState attribute.
     *
     * @return True if set.
     */
    public boolean isOn()       {return scaling.isOn(rawDataInt);}

    /**
     * Evaluate the Ready attribute.
     *
     * @return True if set.
     */
    public boolean isReady()    {return scaling.isReady(rawDataInt);}

     /**
     * Evaluate the Remote attribute.
     *
     * @return True if set.
     */
    public boolean isRemote()   {return scaling.isRemote(rawDataInt);}

    /**
     * Evaluate the Polarity attribute.
     *
     * @return True if set, e.g. positive.
     */
    public boolean isPositive() {return scaling.isPositive(rawDataInt);}

    /**
     * Evaluate the ControlModel attribute.
     *
     * @return True if set as controlled by ramp tables. False, then DC.
     */
    public boolean isRamp()     {return scaling.isRamp(rawDataInt);}
    
    /**
     * Sends the reset command to this device as one immediate setting job and blocks until it
     * finishes. Returns 0 when no step throws and -1 otherwise; the exception is printed, not
     * rethrown. The lock on this object serializes commands issued through the same status object.
     */
    public int reset() {
    	int ret = 0;
        synchronized(this) {
            try {
                // make out what do we want to do
                UserSettingSource uss = new UserSettingSource();
                AcceleratorDisposition ad = new AcceleratorDisposition();
                ad.enableSettings(true);
                
                AcceleratorDevicesItem dev = new AcceleratorDevicesItem();
                SettingHolder sSet = new SettingHolder(BasicControlDefs.reset);
                
                // The write uses a separate WhatDaq built from the device name alone; its default
                // length sizes the setting and its offset.
                WhatDaq setDaq = getControlWhatDaq(whatDaq.getDeviceName());

                // only a single device entry
                AcceleratorDevice devEntry = new AcceleratorDevice(setDaq.getDeviceName(), 
                			3,
                                  setDaq.getDefaultLength(), 
                                  setDaq.getDefaultLength() * arrayElement, 
                                  sSet);

                // The entry's offset is the default length times arrayElement, so a 2-byte device
                // at element 3 is written at byte offset 6.
                dev.addDevice(devEntry);
                

                DaqJobControl dcp = new DaqJobControl(null,null,null,true);
                DaqJob job = new DaqJob(uss,                 // info source - us of course
                                        ad,                  // accel disposition of information
                                        dev,                 // list of Accelerator devices to write
                                        new OnceImmediateEvent(),            // event types to request data for
                                        DaqUser.get(),       // who am I - need None here
                                        dcp);                // daq controller
                // launch job
                job.start();
                // Blocks the caller, still holding the lock, until the job ends. A return of 0
                // only means nothing threw on the way.
                job.waitForCompletion();
            } catch(Exception ex) {
                System.out.println(this.toString()+", setOn: "+ex);
                ex.printStackTrace();
                ret = -1;
            }
        }
        return ret;

    }
    /**
     * Same flow as reset, sending the on command for true and the off command for false; returns 0
     * or -1 the same way.
     */
    public int setOn(boolean value) {
        int ret = 0;
        synchronized(this) {
            try {
                // make out what do we want to do
                UserSettingSource uss = new UserSettingSource();
                AcceleratorDisposition ad = new AcceleratorDisposition();
                ad.enableSettings(true);
                
                AcceleratorDevicesItem dev = new AcceleratorDevicesItem();
                SettingHolder sSet = new SettingHolder(value ? BasicControlDefs.on : BasicControlDefs.off);
                
                WhatDaq setDaq = getControlWhatDaq(whatDaq.getDeviceName());

                // only a single device entry
                AcceleratorDevice devEntry = new AcceleratorDevice(setDaq.getDeviceName(), 
                		3,
                                  setDaq.getDefaultLength(), 
                                  setDaq.getDefaultLength() * arrayElement, 
                                  sSet);

        dev.addDevice(devEntry);
        

                DaqJobControl dcp = new DaqJobControl(null,null,null,true);
                DaqJob job = new DaqJob(uss,                 // info source - us of course
                                        ad,                  // accel disposition of information
                                        dev,                 // list of Accelerator devices to write
                                        new OnceImmediateEvent(),            // event types to request data for
                                        DaqUser.get(),       // who am I - need None here
                                        dcp);                // daq controller
                // launch job
                job.start();
                job.waitForCompletion();

            } catch(Exception ex) {
                System.out.println(this.toString()+", setOn: "+ex);
                ex.printStackTrace();
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * Same flow as reset, sending the positive command for true and the negative command for
     * false.
     */
    public int setPositive(boolean value) {
        int ret = 0;
        synchronized(this) {
            try {
                // make out what do we want to do
                UserSettingSource uss = new UserSettingSource();
                AcceleratorDisposition ad = new AcceleratorDisposition();
                ad.enableSettings(true);
                
                AcceleratorDevicesItem dev = new AcceleratorDevicesItem();
                SettingHolder sSet = new SettingHolder(value ? BasicControlDefs.pos : BasicControlDefs.neg);
                
                WhatDaq setDaq = getControlWhatDaq(whatDaq.getDeviceName());

                // only a single device entry
                AcceleratorDevice devEntry = new AcceleratorDevice(setDaq.getDeviceName(), 
                		3,
                                  setDaq.getDefaultLength(), 
                                  setDaq.getDefaultLength() * arrayElement, 
                                  sSet);

        dev.addDevice(devEntry);
        

                DaqJobControl dcp = new DaqJobControl(null,null,null,true);
                DaqJob job = new DaqJob(uss,                 // info source - us of course
                                        ad,                  // accel disposition of information
                                        dev,                 // list of Accelerator devices to write
                                        new OnceImmediateEvent(),            // event types to request data for
                                        DaqUser.get(),       // who am I - need None here
                                        dcp);                // daq controller
                // launch job
                job.start();
                job.waitForCompletion();
            } catch(Exception ex) {
                System.out.println(this.toString()+", setPositive: "+ex);
                ex.printStackTrace();
                ret = -1;
            }
        }
        return ret;
    }
    
    /**
     * Builds a one-entry device list with no setting data and returns the first WhatDaq expanded
     * from it. If the expansion is empty, get(0) throws; the command methods catch that and return
     * -1.
     */
    private WhatDaq getControlWhatDaq(String deviceName) {
        int ind = 0;
        AcceleratorDevicesItem dev = new AcceleratorDevicesItem();
        // only a single device entry
        dev.addDevice(new AcceleratorDevice(deviceName, 3,0,0,null));
        return ((WhatDaq)dev.whatDaqs(0,null,null).get(ind));
    }

    /**
     * Same flow as reset, sending the ramp command for true and the DC command for false.
     */
    public int setRamp(boolean value) {
        int ret = 0;
        synchronized(this) {
            try {
                // make out what do we want to do
                UserSettingSource uss = new UserSettingSource();
                AcceleratorDisposition ad = new AcceleratorDisposition();
                ad.enableSettings(true);
                
                AcceleratorDevicesItem dev = new AcceleratorDevicesItem();
                SettingHolder sSet = new SettingHolder(value ? BasicControlDefs.ramp : BasicControlDefs.dc);
                
                WhatDaq setDaq = getControlWhatDaq(whatDaq.getDeviceName());

                // only a single device entry
                AcceleratorDevice devEntry = new AcceleratorDevice(setDaq.getDeviceName(), 
                		3,
                                  setDaq.getDefaultLength(), 
                                  setDaq.getDefaultLength() * arrayElement, 
                                  sSet);
        
        dev.addDevice(devEntry);
                

                DaqJobControl dcp = new DaqJobControl(null,null,null,true);
                DaqJob job = new DaqJob(uss,                 // info source - us of course
                                        ad,                  // accel disposition of information
                                        dev,                 // list of Accelerator devices to write
                                        new OnceImmediateEvent(),            // event types to request data for
                                        DaqUser.get(),       // who am I - need None here
                                        dcp);                // daq controller
                // launch job
                job.start();
                job.waitForCompletion();
            } catch(Exception ex) {
                System.out.println(this.toString()+", setRamp: "+ex);
                ex.printStackTrace();
                ret = -1;
            }
        }
        return ret;
    }

    
      /**
       * Test driver. With no argument it uses the built-in engine name, with one it uses that
       * engine, and with more it prints usage and exits.
       */
      public static void main(String[] args) {
      String localDEngine = "daq-engine.example";
      String engine;
      
      if(args.length > 1) {
          System.out.println("Usage: java TimerChannel <engine name>");
          System.out.println("\tDefault engine = "+localDEngine);
          System.exit(0);
      }
      
      engine = args.length < 1 ? localDEngine : args[0];
      
      System.out.println("Using engine = "+engine);
      // The DaqUser is constructed only for its side effect; the object itself is not kept.
      new DaqUser(System.getProperty("user.name"),engine);
      
      new BasicStatusTest(engine);

      }

      
      /**
       * Reads one device once and, for each digital status callback, issues setOn(true) against
       * the status value just received.
       */
      static public class BasicStatusTest extends MonitorChangeDisposition {
          private static final long serialVersionUID = -234940802668995313L;

          public BasicStatusTest(String remoteDEngine) {
              super(false);
              AcceleratorSource      as = new AcceleratorSource();
              BasicStatusTest ad = this;
              AcceleratorDevicesItem dev = new AcceleratorDevicesItem();
              dev.addDevice(new AcceleratorDevice("T:MTNPD0", 4, 0, 0));
              DaqJobControl djc = new DaqJobControl(null,null,null,true);
              DaqJob job = new DaqJob(as,
                                      ad,
                                      dev,
                                      new OnceImmediateEvent(), 
                                      DaqWho.getEngineDaqUser("BasicStatusTest_"+System.getProperty("user.name"),
                                                              remoteDEngine),
                                      djc);
          
               // The constructor blocks until the one-shot read completes; failures are only
               // printed.
               try {
                   job.start();
                   job.waitForCompletion();
               } catch(Exception ex) {
                   System.out.println("BasicStatusTest "+ex);
               }
          }

          public void digitalStatus(WhatDaq wd, 
                                    int meType, 
                                    int status, 
                                    Date timestamp,
                                    CollectionContext cc,
                                    Object value) {
              // The cast requires the callback value to be a BasicStatus.
              BasicStatus cmd = (BasicStatus)value;
              System.out.println("BasicStatusTest, got "+cmd);
              int st;
              st = cmd.setOn(true);
              // Only the low 16 bits are printed, so a failure return of -1 shows as ffff.
              System.out.println("BasicStatusTest, setOn returned "+Integer.toHexString((st & 0xffff)));
          }
      }

}
