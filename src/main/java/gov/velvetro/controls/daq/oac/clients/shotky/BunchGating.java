/*
 * Reads and sets the on/off state of 37 gates on each of four gate devices through DAQ jobs. Reads
 * run as a one-shot job whose digitalStatus callbacks fill currentStatus, indexed by the device's
 * position in gateDN and by the callback's reference id. Each gate getter reruns that job and
 * blocks until it finishes. Writes go through four setting jobs built once at construction, one
 * per device; each job's item already holds that device's 37 gates. startSetJob overwrites those
 * settings and sends them, and a requested array is kept in lastRequest only after the send
 * returns.
 */
package gov.velvetro.controls.daq.oac.clients.shotky;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.scaling.BasicStatus;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class BunchGating implements DigitalStatusCallback {
    public static boolean classBugs = false; // debug switch
    /**
     * Row order here also fixes the first index of currentStatus and lastRequest and the set
     * number given to startSetJob: 0 horizontal proton, 1 horizontal antiproton, 2 vertical
     * proton, 3 vertical antiproton, as the getters and setters pair them.
     */
    private static String[] gateDN = {"T:SHKGPH", "T:SHKGAH", "T:SHKGPV",
                                      "T:SHKGAV"}; // device names for BunchGating
    private DaqJob readJob = null;
    private DaqJob setJob1 = null;
    private DaqJob setJob2 = null;
    private DaqJob setJob3 = null;
    private DaqJob setJob0 = null;
    private DaqUser user;
    public static String DEFAULT_ENGINE = "daq-engine.example";
    /**
     * Holds the raw status objects from the last read, which the getters cast to BasicStatus; a
     * null entry means no good reading arrived and is reported as off.
     */
    private Object[][] currentStatus;
    /**
     * Starts all false, matching the all-off settings that initSetJob puts in each item. A row is
     * replaced by the caller's own array after a set, so it is not a copy.
     */
    private boolean[][] lastRequest = new boolean[4][37];

    /**
     * Runs the blocking read once, then builds and starts the four setting jobs, so construction
     * waits for the first read to finish.
     */
    public BunchGating() {
        user = new DaqUser("BunchGating", DEFAULT_ENGINE);
        initReadJob();
        initSetJob();
    }

    public BunchGating(DaqUser user) {
        this.user = user;
        initReadJob();
        initSetJob();
    }

    public BunchGating(DaqUser user, boolean makeReadJob) {
        this.user = user;

        // Without the read job, currentStatus stays null until a gate getter runs.
        if(makeReadJob)
           initReadJob();
        initSetJob();
    }


    private void initReadJob() {
        // Every read reallocates currentStatus; lastRequest keeps the last requested settings.
        this.currentStatus = new Object[4][37];

        // A one-shot event, so waitForCompletion below returns after a single pass over the 148
        // devices (4 names times 37 gates).
        OnceImmediateEvent event = new OnceImmediateEvent();
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        for (int ii = 0; ii < BunchGating.gateDN.length; ii++) {
            for (int jj = 0; jj < 37; jj++) {
                item.addDevice(new AcceleratorDevice(BunchGating.gateDN[ii], 4, 2, 2 * jj));
            }

        }

        AcceleratorSource source = new AcceleratorSource();
        DelegatingCallbackDisposition sink = new DelegatingCallbackDisposition(this);
        DaqJobControl control = new DaqJobControl();

        this.readJob = new DaqJob(source, sink, item, event, this.user, control);

        try {
            // waitForCompletion blocks the caller until that pass ends. An exception is only
            // printed, leaving the entries that did arrive and nulls for the rest.
            this.readJob.start();
            readJob.waitForCompletion();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds four jobs that share one DaqJobControl, one per gate device, each holding 37 devices
     * preset to off, and starts them. If a step throws, the error is printed and any setJob field
     * not yet assigned stays null, so a later startSetJob for that set fails.
     */
    private void initSetJob() {
    // Make a job for each gate set


      try
      {
        UserSettingSource source0 = new UserSettingSource();
        UserSettingSource source1 = new UserSettingSource();
        UserSettingSource source2 = new UserSettingSource();
        UserSettingSource source3 = new UserSettingSource();

        AcceleratorDisposition sink0 = new AcceleratorDisposition();
        AcceleratorDisposition sink1 = new AcceleratorDisposition();
        AcceleratorDisposition sink2 = new AcceleratorDisposition();
        AcceleratorDisposition sink3 = new AcceleratorDisposition();

        KnobSettingEvent event0 = new KnobSettingEvent(200);
        KnobSettingEvent event1 = new KnobSettingEvent(200);
        KnobSettingEvent event2 = new KnobSettingEvent(200);
        KnobSettingEvent event3 = new KnobSettingEvent(200);

        DaqJobControl control = new DaqJobControl();

        // one item per gate set, holding every gate device with an initial setting
        AcceleratorDevicesItem item0 = new AcceleratorDevicesItem();
        AcceleratorDevicesItem item1 = new AcceleratorDevicesItem();
        AcceleratorDevicesItem item2 = new AcceleratorDevicesItem();
        AcceleratorDevicesItem item3 = new AcceleratorDevicesItem();
        // data is all false here, so every preset is BasicControlDefs.off; the ternary is the same
        // mapping that startSetJob applies later.
        boolean[] data = new boolean[37];
        for (int ii = 0; ii < data.length; ii++) {
            data[ii] = false; //all gates off
            // The value in the fourth argument steps by 2 per gate; startSetJob reads it back with
            // getDataOffset and halves it to find the gate.
            item0.addDevice(new AcceleratorDevice(BunchGating.gateDN[0], 3, 2,
                                                  ii * 2,
                                                  new SettingHolder(data[ii] ?
                    BasicControlDefs.on : BasicControlDefs.off)));
            item1.addDevice(new AcceleratorDevice(BunchGating.gateDN[1], 3, 2,
                                                  ii * 2,
                                                  new SettingHolder(data[ii] ?
                    BasicControlDefs.on : BasicControlDefs.off)));
            item2.addDevice(new AcceleratorDevice(BunchGating.gateDN[2], 3, 2,
                                                  ii * 2,
                                                  new SettingHolder(data[ii] ?
                    BasicControlDefs.on : BasicControlDefs.off)));
            item3.addDevice(new AcceleratorDevice(BunchGating.gateDN[3], 3, 2,
                                                  ii * 2,
                                                  new SettingHolder(data[ii] ?
                    BasicControlDefs.on : BasicControlDefs.off)));
        }

        this.setJob0 = new DaqJob(source0, sink0, item0, event0, this.user, control);
        this.setJob1 = new DaqJob(source1, sink1, item1, event1, this.user, control);
        this.setJob2 = new DaqJob(source2, sink2, item2, event2, this.user, control);
        this.setJob3 = new DaqJob(source3, sink3, item3, event3, this.user, control);

              this.setJob0.start();
              this.setJob1.start();
              this.setJob2.start();
              this.setJob3.start(); pt("setJobs started.....");
          } // can't set gates
          catch (Exception e) {
            e.printStackTrace();
          }
    }   // end of initSetJob



    /**
     * set chooses the job in gateDN order (0..3), and data needs one entry per gate; only the
     * public setters check that its length is 37.
     */
    private void startSetJob(int set, boolean[] data) {

        DaqJob job = null;

        try {

          switch (set)
          {
              case 0: job = setJob0; break;
              case 1: job = setJob1; break;
              case 2: job = setJob2; break;
              case 3: job = setJob3; break;
              // A set outside 0..3 leaves job null. The resulting exception is printed and
              // rethrown, and nothing is sent.
              default: break;
          }

          // use the existing item in the job to get the device array - must have the proper
          // devices in it to start with

          AcceleratorDevicesItem item = (AcceleratorDevicesItem)job.getItem();
          // Reuses the device objects already in the job's item, so only the devices added in
          // initSetJob are set, each one's setting being overwritten in place.
          Vector devices = item.getDevices();
          Enumeration e = devices.elements();
          while (e.hasMoreElements()) {
               AcceleratorDevice ad = (AcceleratorDevice)e.nextElement();
               // Halving maps the offset back to the gate: offset 10 reads data[5], and offset 72
               // reads data[36].
               int off = ad.getDataOffset();
               ad.setting(new SettingHolder(data[off/2] ?
                    BasicControlDefs.on : BasicControlDefs.off));
          }

          // send the new settings

          user.processSettings( job, item );
          pt("BunchGating sleep 5 seconds ......");
          // The caller blocks for five seconds after each send, so every setter call takes at
          // least that long.
          Thread.sleep(5000L);
          pt("BunchGating wake up");

         }
         catch (Exception ex) {ex.printStackTrace(); throw new RuntimeException(ex); }

    }          // end of method

    public void startReadJob() {
        this.initReadJob();
    }

    /**
     * Prints only while the static classBugs switch is on, and that switch is shared by every
     * instance.
     */
    public static void pt(String s) {
        if (classBugs) {
            System.out.println(s);
        }
    }

    public static void setClassBugs(boolean bugs) {
        BunchGating.classBugs = bugs;
    }

    public static boolean isClassBugs() {
        return BunchGating.classBugs;
    }

    /**
     * Reruns the blocking read first, so each call reflects the latest pass. Any gate with no good
     * status comes back false in the new array.
     */
    public boolean[] getHorizontalProtonGates() {
        boolean[] data = new boolean[37];
        this.startReadJob();
        for (int ii = 0; ii < 37; ii++) {
            Object obj = this.currentStatus[0][ii];
            if (obj != null) {
                data[ii] = ( (BasicStatus)this.currentStatus[0][ii]).isOn();
            }
        }
        return data;
    }

    public boolean[] getHorizontalAntiprotonGates() {
        boolean[] data = new boolean[37];
        this.startReadJob();
        for (int ii = 0; ii < 37; ii++) {
            Object obj = this.currentStatus[1][ii];
            if (obj != null) {
                data[ii] = ( (BasicStatus)this.currentStatus[1][ii]).isOn();
            }
        }
        return data;
    }

    public boolean[] getVerticalProtonGates() {
        boolean[] data = new boolean[37];
        this.startReadJob();
        for (int ii = 0; ii < 37; ii++) {
            Object obj = this.currentStatus[2][ii];
            if (obj != null) {
                data[ii] = ( (BasicStatus)this.currentStatus[2][ii]).isOn();
            }
        }
        return data;
    }

    public boolean[] getVerticalAntiprotonGates() {
        boolean[] data = new boolean[37];
        this.startReadJob();
        for (int ii = 0; ii < 37; ii++) {
            Object obj = this.currentStatus[3][ii];
            if (obj != null) {
                data[ii] = ( (BasicStatus)this.currentStatus[3][ii]).isOn();
            }
        }
        return data;
    }

    /**
     * Returns the stored array itself: either the one last passed to the matching setter or the
     * initial all-false row. Changes a caller makes to it show up here.
     */
    public boolean[] getLastSetHorizontalProton() {
        return this.lastRequest[0];
    }

    public boolean[] getLastSetHorizontalAntiproton() {
        return this.lastRequest[1];
    }

    public boolean[] getLastSetVerticalProton() {
        return this.lastRequest[2];
    }

    public boolean[] getLastSetVerticalAntiproton() {
        return this.lastRequest[3];
    }

    /**
     * Rejects any length but 37 before sending. lastRequest is updated only after startSetJob
     * returns, so a send that throws leaves the earlier request in place.
     */
    public void setHorizontalProtonGates(boolean[] gates) throws Exception {
      if(gates.length != 37)  throw new Exception("Input array length must be 37!");
      this.startSetJob(0, gates);
      lastRequest[0] = gates;
    }

    public void setHorizontalAntiprotonGates(boolean[] gates) throws Exception {
        if(gates.length != 37) throw new Exception("Input array length must be 37!");
        this.startSetJob(1, gates);
        lastRequest[1] = gates;
    }

    public void setVerticalProtonGates(boolean[] gates) throws Exception {
        if(gates.length != 37) throw new Exception("Input array length must be 37.");
        this.startSetJob(2, gates);
        lastRequest[2] = gates;
    }

    public void setVerticalAntiprotonGates(boolean[] gates) throws Exception {
        if(gates.length != 37) throw new Exception("Input array length must be 37.");
        this.startSetJob( 3, gates);
        lastRequest[3] = gates;
    }

// ---------------------------------------------------------------------------
// this call back is for the single reading job
    public void digitalStatus(WhatDaq whatDaq, int referenceId, int status, Date stamp, CollectionContext context, Object value) {
        // A nonzero status is dropped, leaving that entry null so the getters report the gate as
        // off.
        if (status != 0) {
            return;
        }
        String dn = whatDaq.getDeviceName().trim();

        // Device names are matched to gateDN ignoring case, and an unknown name leaves ipos at -1
        // and is ignored.
        int ipos = -1;
        for (int ii = 0; ii < BunchGating.gateDN.length; ii++) {
            if (dn.equalsIgnoreCase(BunchGating.gateDN[ii])) {
                ipos = ii;
                break;
            }
        }
        if (ipos != -1) {
            // referenceId is used directly as the gate index, so it must lie in 0..36 or the store
            // throws ArrayIndexOutOfBoundsException.
            this.currentStatus[ipos][referenceId] = value;
        }
    }

    /**
     * Stops and releases the read job and then the four set jobs in order. An exception at any
     * step is printed and rethrown, and the jobs after it are not reached.
     */
    protected void finalize() throws Throwable {
        try {
          if (this.readJob != null) {

            this.readJob.stop();
            this.readJob.clearReferences();
            this.readJob = null;
          }
          if (this.setJob0 != null) {
               this.setJob0.stop();
               this.setJob0.clearReferences();
               this.setJob0 = null;
             }
     if (this.setJob1 != null) {
          this.setJob1.stop();
          this.setJob1.clearReferences();
          this.setJob1 = null;
        }
     if (this.setJob2 != null) {
          this.setJob2.stop();
          this.setJob2.clearReferences();
          this.setJob2 = null;
        }
     if (this.setJob3 != null) {
          this.setJob3.stop();
          this.setJob3.clearReferences();
          this.setJob3 = null;
        }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
