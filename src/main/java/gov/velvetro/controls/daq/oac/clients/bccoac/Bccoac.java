/*
 * Gathers groups of device readings, called states here, and logs each group once every member has
 * reported for the cycle named by a spill tag. Each completed download parses the repository's
 * property-12 entries into a table of up to 31 states, stops old jobs and starts one DAQ job per
 * listed device. Each job's disposition scales its reading into an offset of the state's setting
 * data and clears that offset's bit in a shared Completeness mask. Property-13 settings observed
 * on G:BCCSET supply tag and cycle, resetting the matching mask; an emptied mask queues the values
 * to the logging job started at construction.
 */
package gov.velvetro.controls.daq.oac.clients.bccoac;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.items.CompositeByteArrayItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class Bccoac extends OpenAccessClientStub implements AfterUserSettingObserver {


    static boolean classBugs = true;

    /**
     * Most recently constructed instance; clientDownloadComplete and dumpPools reach the
     * repository through it.
     */
    static Bccoac thisClient = null;

    /**
     * State numbers and spill tags are valid only from 0 to 30; anything outside is rejected or
     * ignored.
     */
    static final int MAX_XFER_STATES = 31;

    /**
     * Sentinel -1 meaning no cycle: it is a disposition's cycle before any reading, the tag for
     * undecodable settings, and an expected cycle of -1 makes receiveData accept readings of any
     * cycle.
     */
    static final int NON_TIME_STAMPED_CYCLE_FAKE_OUT = -1;

    static int numDownloadComplete = 0;
    static int numReportStatistics = 0;
    static int statJobCompleted = 0;
    static int numInitiateDataCollection = 0;
    static int numLogged = 0;
    static int numFailDataLog = 0;
    static int numLateCycles = 0;
    static int numTagsNoTrail = 0;
    static int numTrailsCompleteBeforeTag = 0;
    static int numTrailsIncomplete = 0;

    /**
     * Every job started for the current table; stays null until the first startAllTheJobs, which
     * stops the old jobs before replacing it.
     */
    Vector <DaqJob> jobVector = null;
    int lastCycleSeenLocally_GlobalFake = 0;
    /**
     * Fetched on the first startJob and shared by every job after.
     */
    DaqUser user = null;
    /**
     * Indexed by state number; a null slot means no trail is defined for that tag.
     */
    BasicUnit[] statesControlDevs;
    OpenAccessClientLog clientLog;
    /**
     * Starts true so tags arriving before the first download are dropped by newTagReceived.
     */
    boolean downloadInProgress = true;

   /**
    * Queue that dataLogItBaby writes to; assigned by startLogging before its job starts.
    */
   ClientLoggingItem loggingItem;

    public Bccoac(OpenAccessClient ac) {
	super(ac);
	thisClient = this;
	clientLog = getClientLogFile();
	startLogging();
    }

    public static Bccoac getBccoac( ) {
        return new Bccoac( OpenAccessHost.getClient( "BCCOAC" ));
    }

  public void clientDownloadComplete(boolean downloadStatus) {
   // Raised again while the table and jobs are rebuilt, so a tag seen mid-rebuild cannot touch a
   // half-filled table.
   downloadInProgress = true;
      numDownloadComplete++;
      // First thing: inhale the download info
      // initialize the statesControlDevs table
      initHashDevs();
      // Now grab a particular device and register interest in it
      OpenAccessClientData h = thisClient.getClientRepository().getClientData("G:BCCSET",13);
      // zap any previous interest in it
      h.removeObserver(this);
      // ask to be tipped off in case of spill tag updates
      h.addObserver(this);
      // The observer was removed before being added, so repeated downloads leave one registration;
      // tags are accepted only from here on.
      downloadInProgress = false;
  	  System.out.println(this + " Download complete ");
  }

  /**
   * Each trail job reads exactly one device; lenToRead includes any trailing cycle count, which
   * receiveData strips before scaling.
   */
  AcceleratorDevicesItem getDataItem(String devName, int lenToRead) {
      AcceleratorDevicesItem dv = new AcceleratorDevicesItem();
      dv.addDevice(new AcceleratorDevice(devName, 12, lenToRead, 0));
      return dv;
  }

  void initHashDevs() {
      statesControlDevs = new BasicUnit[MAX_XFER_STATES];
        Iterator yy = this.getClientRepository().getClientDataEntries();
        OpenAccessClientData clData = null;
        String dev = null;
        String devDetails = null;
        while (yy.hasNext()) {
            clData = (OpenAccessClientData) yy.next();
            dev = clData.getDevice().getDeviceName();
            // Only property-12 entries define states; their details string is looked up by device
            // name.
            if (clData.getDevice().getPropertyIndex() == 12) {
	        try {
                   devDetails = CompositeByteArrayItem.searchByNameAsString(dev);
                   if (devDetails != null) {
                        if(classBugs) System.out.println(this + " trying " + dev + " " + devDetails);
		        if (initDevTable(clData, devDetails))
                            if(classBugs) System.out.println(this + "Set State action for " + dev + " to: " + devDetails);
                   }
	        } catch (Exception e) {
                    // Any exception while parsing, such as a non-numeric state or length or an
                    // entry that is not reading-setting data, marks just this entry invalid and
                    // the loop moves on.
                    System.out.println(this + " OAC download fails for device: " + dev + " Life goes on.");
	            clData.setData(true, AcnetErrors.DAE_SETTING_INVALID, 0, null, new Date(), true);
	        }
            }
        }
     // Jobs restart only after every entry is parsed, since kickOffState sizes each state's mask
     // from its finished device list.
     startAllTheJobs();
  }

  // Parses "state|device|length|event|device|length|event..." into the state table.
  private boolean initDevTable(OpenAccessClientData clData, String devDetails) {
      // Example: "2|A|4|X|B|0|Y", if X and Y parse as events, fills state 2 with A reading 4 bytes
      // (time-stamped) at offset 0 and B reading 0 bytes (no cycle) at offset 1, returning true; a
      // trailing incomplete group is skipped silently.
      boolean rc=false;
      if (devDetails!=null) {
          StringTokenizer st = new StringTokenizer(devDetails, "|");
          int stateNumber=-1;
          String nameForDev = null;
          String actionForDev = null;
          int lenToRead = 0;
          if (st.hasMoreTokens()) {
              stateNumber= Integer.parseInt(st.nextToken());
              if (stateNumber >= 0 && stateNumber < MAX_XFER_STATES ) {
                  while (st.hasMoreTokens()) {
                      nameForDev=st.nextToken();
                      if (st.hasMoreTokens()) {
                          lenToRead=Integer.parseInt(st.nextToken());
                          if (st.hasMoreTokens()) {
                              actionForDev=st.nextToken();
                              // The unit is made on the first complete group, so a string with no
                              // complete group creates nothing; a later entry naming the same
                              // state replaces the earlier unit.
                              if(!rc) {
                                  statesControlDevs[stateNumber]= new BasicUnit(clData);
                                  rc = true;
                              }
                              try{
                                  addToState(stateNumber, nameForDev, DataEventFactory.stringToEvent(actionForDev), lenToRead);
                              } catch(Exception f) {
                                  System.out.println(this + "Initialization fails for " + clData + " component " + nameForDev + " event:" + actionForDev + " exception:"+f);
                                  // One unparseable event discards the whole state, including
                                  // devices already added from this entry.
                                  statesControlDevs[stateNumber]=null;
                                  rc=false;
                                  break;
                              }
                          }
                      }
                  }
              } else {
                  rc = false;
                  System.out.println(this + " Bad statenumber " + stateNumber + " for device: " + clData);
              }
          }
      }
      return rc;
  }

  void addToState(int state, String devName, DataEvent happening, int lenToRead) {
      if (classBugs) System.out.println(this + " Adding to state " + state + " dev " + devName + " " + happening);
      // Relies on initDevTable having created the slot first; the list position becomes the
      // device's offset.
      statesControlDevs[state].devs2acquire.add(new Holder(devName, happening, lenToRead));
  }

 /**
  * Starts one monitoring job whose disposition writes into clientData at offsetToSet and reports
  * to completer.
  */
 void startJob(Holder stuff, OpenAccessClientReadingSettingData clientData, Completeness completer, int offsetToSet) {

     // get the job going, and make the disposition for the completion.

     if (classBugs) {System.out.println("Starting job for " + stuff.device);}
     if (user == null) {user = (getDaqUser());}
     // set up the Stuff for this particular job
     AcceleratorSource de = new AcceleratorSource(); 
     OffsettingRawDataDisposition returnInfoDisp = new OffsettingRawDataDisposition(offsetToSet, clientData, stuff, completer);
     AcceleratorDevicesItem dv = getDataItem(stuff.device, stuff.lenToRead); 
     try {
         DaqJobControl controls = new DaqJobControl(returnInfoDisp, null, null, false);
       DaqJob mJob = new DaqJob (de, returnInfoDisp, dv, stuff.happening, user, controls);
         mJob.setLocalJob();
         mJob.start();
         // record data capture start
         stuff.job = mJob;
         // Storing the job in the Holder lets newTagReceived reach its disposition; a job that
         // fails to start leaves it null and is skipped there.
         numInitiateDataCollection++;
         jobVector.add(mJob);
       } catch (Exception e) {
           clientLog.troubleReport("initiateDataCollection failed device "+stuff.device+e);
       }
 }

   void startAllTheJobs() {
      // Stop failures are printed per job and prevent neither the remaining stops nor the new jobs
      // from starting.
      if (jobVector != null) {
         Iterator yy = jobVector.iterator();
         DaqJob mjob = null;
         while (yy.hasNext()) { // stop all jobs
             mjob=(DaqJob)yy.next();
             try  {
                 mjob.stop();
             } catch (Exception e) {
                 System.out.println(this + " problem stopping job. " + mjob + " Exception:" + e);
             }
          }
       }
       jobVector=new Vector <DaqJob> ();
       for (int ii = 0; ii < MAX_XFER_STATES; ii++) {
           kickOffState(ii);
       }
  }

  void kickOffState(int whichState) {
    // Get all the devices in it
    if (statesControlDevs[whichState] == null) return;
    int offsetToSet = 0;
    // Offsets follow list order and each is one mask bit: three devices get offsets 0, 1, 2 and an
    // initial mask of 7.
    Completeness cp = new Completeness(statesControlDevs[whichState].devs2acquire.size());
    statesControlDevs[whichState].completer = cp;
    if (classBugs) System.out.println(this + " Kicking off state " + whichState);
    Iterator xx = null;
    Holder stuff = null;
    xx = statesControlDevs[whichState].devs2acquire.iterator();
    while (xx.hasNext()) {
        stuff = (Holder)xx.next();
        startJob(stuff, statesControlDevs[whichState].clientData, cp, offsetToSet);
        offsetToSet ++;
    }
  }

  void newTagReceived(int  tag, int cycle) {
      if (downloadInProgress) return;
      Iterator yy = null;
      Holder stuff = null;
      // Tags for undefined states are only counted.
      if (statesControlDevs[tag] == null) {
          numTagsNoTrail++;
          return;
      }
      // An unfinished previous trail is reported and then reset; it is not logged.
      if (!statesControlDevs[tag].completer.allDone()){
          numTrailsIncomplete++;
          System.out.println(this + " Trail incomplete for tag " + tag + " new cycle " + cycle + " time:" + new Date());
      }
      // Holds the same lock as receiveData, so a reading cannot check off bits between the reset
      // and the catch-up pass.
      synchronized(statesControlDevs[tag].completer) {
         statesControlDevs[tag].completer.setCycle(cycle);
         // resetValue sets every bit again; the loop then clears bits for devices whose reading
         // for this cycle came before the tag.
         statesControlDevs[tag].completer.resetValue();
         yy = statesControlDevs[tag].devs2acquire.iterator();
      // in case this logging happens after acquisition...
         OffsettingRawDataDisposition ord = null;
       while (yy.hasNext()) {
            stuff = (Holder)yy.next();
            if (stuff.job == null) continue;
            ord = (OffsettingRawDataDisposition)(stuff.job.getDisposition());
            // Example: tag 3 with cycle 57 arrives after device A already returned cycle 57, so
            // A's bit is cleared here instead of waiting for another reading.
            if (ord.lastCycleSeenLocally == cycle ) { // short-circuit
               ord.completeObj.checkOff(ord.offsetToSet);
                 System.out.println(this + " Check prev: Value already set! " + ord.devToSet.getDevice().getDeviceName() + " at cycle " + cycle + " offset#=" + ord.offsetToSet);
            } else {
                System.out.println(this + " Check prev:  NOT set " + ord.devToSet.getDevice().getDeviceName() + " at cycle " + cycle + " offset#=" + ord.offsetToSet);
            }
        }  
        // If the catch-up pass cleared every bit, the trail is logged now, since no further
        // reading will trigger the log in receiveData.
        if (statesControlDevs[tag].completer.allDone()){
            if (classBugs)
              System.out.println(this + " Already all done collecting  for " + statesControlDevs[tag].clientData);
            dataLogItBaby(statesControlDevs[tag].clientData, (statesControlDevs[tag].completer.rememberInitialValue));
            numTrailsCompleteBeforeTag++;  // log the data that came from a possibly cycle-previous trail.
        }  // else we'll get complete and log when the last event arrives
      }
  }

  void startLogging() {
     try {
         // Opens a client logging job whose disposition is given EStats and whose item buffers
         // queued values; failure is only printed.
         ClientLoggingSource dbe = new ClientLoggingSource();
         ClientLoggingDisposition disp = new ClientLoggingDisposition ("EStats");
         loggingItem = new ClientLoggingItem(false, null);
         DaqJob mJob = new DaqJob(dbe, disp, loggingItem, new DefaultDataEvent(), DaqUser.get(), new DaqJobControl());
         mJob.start();
     } catch (Exception e) {
         System.out.println(this + " Logging Startup failure.  Exception:" + e);
         e.printStackTrace();
     }
 }


  /**
   * Logs slots 0 to howMuchData-1 of cld under the upper-cased device name with one shared
   * timestamp; for a device named ab:c and 3 slots the names are AB:C, AB:C[1], AB:C[2].
   */
  void dataLogItBaby(OpenAccessClientReadingSettingData cld, int howMuchData) {
    try {
         String logName = null;
         String logAddendum = null;
	 Date timeStamp = new Date();
	 logName = (cld.getDevice().getDeviceName()).toUpperCase();
         synchronized(cld) {
            for (int ii = 0; ii < howMuchData; ii++) {
                if (ii == 0) { logAddendum =  new String(""); } else { logAddendum= new String("[" + ii + "]");}
                if (classBugs) System.out.println(this + " logging for: " + logName + logAddendum + " value " + cld.getScaled(ii) + " ii " + ii);
                //LoggingItem saves the data
                loggingItem.queue(logName + logAddendum, timeStamp, cld.getScaled(ii));
                numLogged++;
            }

         }
     } catch (Exception e) {
         // Any failure counts once in numFailDataLog and skips statJobCompleted; values already
         // queued stay queued.
         System.out.println(this + " Exception caught logging data.  Device " + cld  + " Exception:"+ e);
         e.printStackTrace();
         numFailDataLog++;
         return;
      }
      statJobCompleted++;
  }

     public static void setClassBugs(boolean yes) {
        classBugs = yes;
     }
     public static boolean isClassBugs() {
        return classBugs;
    }
       /**
        * Only eStats, details and detailed shape the output; repository entries are listed only
        * once an instance exists.
        */
       public static String dumpPools (boolean exports, boolean pluss, boolean releses, boolean notMoneyy, boolean details, boolean eStats, boolean iStats, boolean detailed) {
        StringBuffer sb = new StringBuffer();
        sb.append("OpenAccessClient BCCOAC [entries][details][stats]:");
        if (eStats) {
            sb.append("\r\n"+reportStatistics());
        }
        if (details) {
            if (thisClient != null) {
                sb.append("\r\n"+(thisClient.getClientRepository().listEntries(true, detailed, detailed, detailed)));
            }
         }
        sb.append("\r\n");
        return sb.toString();
    }

    public static String reportStatistics() {
        // Counted before formatting, so this counter always shows at least 1; any counter still at
        // zero is left out.
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\rBCCOAC");
        if (numDownloadComplete != 0) { sb.append("\r\n\tnumDownloadComplete: " + numDownloadComplete); }
        if (numReportStatistics != 0) {sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);}
        if (numLogged != 0) {sb.append("\r\n\tnumLogged: " + numLogged);}
        if (numFailDataLog != 0) {sb.append("\r\n\tnumFailDataLog: " + numFailDataLog);}
        if (numInitiateDataCollection!=0) {sb.append("\r\n\tnumInitiateDataCollection: " + numInitiateDataCollection);}
        if (statJobCompleted != 0) {sb.append("\r\n\tstatJobCompleted: " + statJobCompleted);}
        if (numLateCycles != 0) {sb.append("\r\n\tnumLateCycles: " + numLateCycles);}
        if (numTagsNoTrail != 0) {sb.append("\r\n\tnumTagsNoTrail: " + numTagsNoTrail);}
        if (numTrailsCompleteBeforeTag !=0) {sb.append("\r\n\tnumTrailsCompleteBeforeTag: " + numTrailsCompleteBeforeTag);}
        if (numTrailsIncomplete !=0) {sb.append("\r\n\tnumTrailsIncomplete: " + numTrailsIncomplete);}
        return sb.toString();
    }

    /**
     * Last decoded cycle, kept across calls: a two-byte cycle set at offset 2 is paired with the
     * next tag that arrives alone; -1 until then.
     */
    int lastCycleSet = -1;
/**
 * Called whenever a setting is seen. Settings of property 13 carry a spill tag
 * and/or a cycle number; a valid tag starts checking the matching state.
 * @param client OpenAccessClientData
 * @param receivedData WhatDaq
 * @param error int
 * @param offsetToSet int
 * @param s byte[]
 * @param rightNow Date
 * @return always 0
 */

    public int afterUserSettingData(OpenAccessClientData client, WhatDaq receivedData, int error, int offsetToSet, byte[] s, Date rightNow) {
        // Only settings with property index 13 are decoded; decodeable marks the lengths that
        // carry a usable tag.
        boolean decodeable = false;
        int tag = -1;
        if (receivedData.getPropertyIndex() == 13) {
            // Two bytes at offset 0 are a tag; at offset 2 they are only a cycle, stored for later
            // with no tag processing.
            if (s.length == 2) {
                if (offsetToSet == 0) {
                    tag=ToFromBytes.bytes2short(s);
                    decodeable = true;
                } else  if (offsetToSet == 2) {
                    lastCycleSet=ToFromBytes.bytes2short(s);
                    System.out.println (this.toString() + rightNow.getTime() + " set short cycle to " + lastCycleSet);
                }
            } else if (s.length == 4) {
                // Four bytes carry both: bytes2short is applied to the whole array for the tag and
                // to a copy of bytes 2 and 3 for the cycle.
                tag=ToFromBytes.bytes2short(s);
                byte [] newInt = new byte[2];
                System.arraycopy(s, 2, newInt, 0, 2);
                lastCycleSet = ToFromBytes.bytes2short(newInt);
                decodeable = true;
            } else if (s.length == 1) {
                // A single byte is a signed tag, so values above 127 become negative and are
                // rejected below.
                tag = (s[0]);
                decodeable = true;
            } else {
                // Other lengths give the -1 sentinel and are never processed.
                tag=NON_TIME_STAMPED_CYCLE_FAKE_OUT;
            }
            System.out.println("BCCOAC " + rightNow.getTime() + " set cycle to " + lastCycleSet + " tag " + tag + decodeable);
            if (decodeable && tag >= 0 && tag < MAX_XFER_STATES) {
                newTagReceived(tag, lastCycleSet);
            }
        }
        return 0;
    }

    /**
     * One state's trail: the setting data the scaled values land in, the devices in offset order,
     * and the mask set by kickOffState.
     */
    class BasicUnit {
        OpenAccessClientReadingSettingData clientData;
        Vector <Holder> devs2acquire;
        Completeness completer = null;
        public BasicUnit(OpenAccessClientData clData) {
            clientData = (OpenAccessClientReadingSettingData)clData;
            devs2acquire = new Vector <Holder> ();
        }
    }

    class Holder {
        String device;
        DataEvent happening;
        DaqJob job;
        int lenToRead;
        int lengthOfCycleCount = 2;
        boolean amITimeStamped = false;
        public Holder(String dev, DataEvent action, int lenToRead) {
            this.device = dev;
            this.happening = action;
            this.lenToRead = lenToRead;
            // Any non-zero length marks the reading as time-stamped; length 0 means no cycle is
            // checked.
            if (this.lenToRead != 0) {
                // 0 means no cycle.
                amITimeStamped = true;
            }
            job = null;
        }
    }

    /**
     * One bit per offset still awaited; allDone looks only at the mask. The mask starts at 0, so a
     * new object reports all done and receiveData checks nothing off until newTagReceived calls
     * resetValue.
     */
    class Completeness {
        int value;
        int cycle = -1;
        int rememberInitialValue;
        long rememberInitialMask;
        long bitmask;
        public Completeness(int initialValue) {
            value = initialValue;
            rememberInitialValue = initialValue;
            for (int ii = 0; ii < rememberInitialValue; ii++)   {
                // Example: initial value 3 gives mask 1|2|4 = 7.
                rememberInitialMask |= (1 << ii);
            }
         }
            // clears the bit for the given offset
            void checkOff(int value) {
                this.value--;
                // Clearing an already clear bit leaves the mask unchanged, though the counter
                // still drops.
                bitmask &= ~(1 << value);
            }
            void resetValue (){
                value = rememberInitialValue;
                bitmask = rememberInitialMask;
            }
            void setCycle(int cycle) {
                this.cycle = cycle;
            }

            boolean  allDone() {
               return bitmask == 0;
            }
    }

       /**
        * Receives one device's readings for one state and writes them into a fixed offset of the
        * state's setting data, checking that offset off when the cycle fits.
        */
       class OffsettingRawDataDisposition extends MonitorChangeDisposition implements ReceiveData, Serializable, DaqJobCompletion {
            private static final long serialVersionUID = 1L;

           int offsetToSet;
           OpenAccessClientReadingSettingData devToSet;
           Holder stuff;
           Completeness completeObj;
           /**
            * Cycle of the last reading, -1 after null data or for readings without a cycle;
            * newTagReceived compares it with a new tag's cycle.
            */
           int lastCycleSeenLocally = NON_TIME_STAMPED_CYCLE_FAKE_OUT;
           byte[] lastDataSeen = null;

        public OffsettingRawDataDisposition(int offsetToSet, OpenAccessClientReadingSettingData devToSet, Holder stuff, Completeness completeObj){
            this.offsetToSet = offsetToSet;
            this.devToSet = devToSet;
            this.stuff = stuff;
            this.completeObj = completeObj;
        }

           // the cycle count sits in the last bytes of the reading
           int getCycleFromData(byte[] data, int offset, int preOffset) {
               // Reads the cycle from the last two bytes of this device's reading: with lenToRead
               // 6 and preOffset 0 they are bytes 4 and 5.
               int retVal = 0;
               int preloadedOffset = stuff.lenToRead -stuff.lengthOfCycleCount;
               byte [] cycleBytes = new byte [stuff.lengthOfCycleCount];
               System.arraycopy(data, preOffset+preloadedOffset, cycleBytes, 0, stuff.lengthOfCycleCount);
               retVal = ToFromBytes.bytes2short(cycleBytes);
               return retVal;
           }

           public void receiveData(WhatDaq wd, int offset, int returnNo, int preOffset, byte[] data, Date timeStamp, CollectionContext ctx, boolean more) {
              int cycleReturned = -1;
              lastDataSeen = data;
              // Null data records returnNo as the slot's error; cycleReturned stays -1, so the
              // slot is checked off below only for a device without a cycle or an expected cycle
              // of -1.
              if (data == null){
                  if (classBugs) {System.out.println("BCCOAC null data. Why? " + wd + " error=" + returnNo);}
                  devToSet.setData(false, returnNo, offsetToSet, data, timeStamp, true);
              } else {
                  // For time-stamped readings the cycle bytes are excluded from scaling: with
                  // length 6 only the first 4 bytes are scaled.
                  int lengthSent = wd.getLength();
                  double scaledData = 0.0;
                  if (stuff.amITimeStamped) {
                      cycleReturned = getCycleFromData(data, wd.getLength(), preOffset);
                      // get rid of that cycle count
                      lengthSent = wd.getLength()-stuff.lengthOfCycleCount;
                  }
                  try {
                      scaledData = ((Double)wd.getScaling().scale(data, preOffset,lengthSent)).doubleValue();
                      devToSet.putScaled(offsetToSet, scaledData);
                      if (classBugs) {System.out.println("BCCOAC " + timeStamp.getTime() + " found cycle " + cycleReturned + " setting data " + devToSet.getDevice().getDeviceName()
                              + " off " + offsetToSet + "value:" + scaledData + " done:" + completeObj.allDone() + " cycle=" + completeObj.cycle);
                     }
                  } catch (Exception e) {
                      // A scaling failure leaves the slot's old value but does not stop the
                      // check-off below.
                      System.out.println("BCCOAC Scaling failed for " + wd + ". setdevice: " + devToSet + " Exception:" + e);
                  }
               }
              // Counts readings carrying a later cycle than the open trail expects; such a reading
              // is not checked off.
              if (-1 != completeObj.cycle && (!completeObj.allDone()) && stuff.amITimeStamped && (cycleReturned > completeObj.cycle)) {
                    System.out.println("BCCOAC problems with " + devToSet + ". Cycle count for trail component " + wd + " arrived with later cycle number=" + cycleReturned + " expecting cycle=" + completeObj.cycle);
                    numLateCycles++;
              }
              lastCycleSeenLocally = cycleReturned;
              // for testing
              lastCycleSeenLocally_GlobalFake = cycleReturned;
              synchronized(completeObj) {
              if (!completeObj.allDone()) {
                  // Example: after a tag with cycle 57 sets mask 3, a reading with cycle 57 at
                  // offset 0 leaves 2; one with cycle 56 at offset 1 is ignored until cycle 57
                  // arrives, clearing the mask.
                  if (!stuff.amITimeStamped || cycleReturned == completeObj.cycle || completeObj.cycle == NON_TIME_STAMPED_CYCLE_FAKE_OUT) {
                    completeObj.checkOff(offsetToSet);
                  }
                  // Logging happens only on the check-off that empties the mask, since later
                  // readings find allDone true and skip this block.
                  if (completeObj.allDone()){
                      if (classBugs) System.out.println("BCCOAC All done collecting for " + devToSet + " last in was " + wd);
                      dataLogItBaby(devToSet, completeObj.rememberInitialValue);
                  }
             }
              }

           }


           public void jobCompleted(DaqJob job, int howStopped) {
           }
       }

}
