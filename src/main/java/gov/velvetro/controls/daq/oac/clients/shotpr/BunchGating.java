package gov.velvetro.controls.daq.oac.clients.shotpr;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.scaling.BasicStatus;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>Title: BunchGating.java</p>
 * <p>Description: It is the library to access Tevatron Bunch Gating information.</p>
 *
 */
public class BunchGating implements DigitalStatusCallback
{
    public BunchGating() {
        user = new DaqUser("BunchGating", DEFAULT_ENGINE);
        // The order matters: initSetJob seeds each setting from the current gate states, which
        // exist only after initReadJob has filled currentStatus.
        initReadJob();
        initSetJob();
    }
    /**
     * Constructs and initializes job.
     * @param aUser DaqUser
     */
    public BunchGating(DaqUser aUser) {
        user = aUser;
        initReadJob();
        initSetJob();
    }
    /**
     * Same as <code>BunchGating(DaqUser)</code>; the reading flag is ignored.
     * @param aUser DaqUser
     * @param readingIsOn boolean
     */
    public BunchGating(DaqUser aUser, boolean readingIsOn) {
        this(aUser);
    }
    /**
     * This method starts reading job for all Tevatron requested device items.
     * It waits until a status has been received for every gate.
     */
    private void initReadJob() {
        currentStatus = new Object[4][NUM_BUNCH];
        lastRequest = new boolean[4][NUM_BUNCH];
        // The gate status is polled every 500 ms.
        DataEvent inputEvent = new DeltaTimeEvent(500);

         AcceleratorDevicesItem inputItem = new AcceleratorDevicesItem();
         for (int i = 0; i < gateDN.length; i++) {
             for (int k = 0; k < NUM_BUNCH; k++) {
                 // There is one entry per gate, at offset 2 * k; startSetJob recovers the gate
                 // index as offset / 2.
                 AcceleratorDevice nodeIn = new
                         AcceleratorDevice(gateDN[i], 4, 2, 2*k);
                 inputItem.addDevice(nodeIn);
             }
         }
        DataSource inputDS = new AcceleratorSource();
        DelegatingCallbackDisposition inputDisposition =
                new DelegatingCallbackDisposition(this); // status callbacks
        DaqJobControl inputControl = new DaqJobControl();


        readJob = new DaqJob(inputDS, inputDisposition, inputItem, inputEvent,
                             user, inputControl);

        try {
            readJob.start();
            // Polls every 100 ms, stepping i back, until all four devices have a status for this
            // gate, so construction blocks until all 4 * 37 = 148 entries arrive. digitalStatus
            // discards readings with a nonzero status, so a gate that only reports errors keeps
            // this loop waiting.
            for(int i = 0; i< NUM_BUNCH; i++){
                if(currentStatus[0][i] == null || currentStatus[1][i] == null ||
                   currentStatus[2][i] == null || currentStatus[3][i] == null){
                    Thread.sleep(100);
                    i--;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method starts setting job for all devices to be modified.
     */
    private void initSetJob() {
        try {
            DataSource inputDS0 = new UserSettingSource();
            DataSource inputDS1 = new UserSettingSource();
            DataSource inputDS2 = new UserSettingSource();
            DataSource inputDS3 = new UserSettingSource();
            AcceleratorDisposition inputDisposition0 = new AcceleratorDisposition();
            AcceleratorDisposition inputDisposition1 = new AcceleratorDisposition();
            AcceleratorDisposition inputDisposition2 = new AcceleratorDisposition();
            AcceleratorDisposition inputDisposition3 = new AcceleratorDisposition();
            KnobSettingEvent inputEvent0 = new KnobSettingEvent(200);
            KnobSettingEvent inputEvent1 = new KnobSettingEvent(200);
            KnobSettingEvent inputEvent2 = new KnobSettingEvent(200);
            KnobSettingEvent inputEvent3 = new KnobSettingEvent(200);
            DaqJobControl inputControl0 = new DaqJobControl();
            DaqJobControl inputControl1 = new DaqJobControl();
            DaqJobControl inputControl2 = new DaqJobControl();
            DaqJobControl inputControl3 = new DaqJobControl();

            AcceleratorDevicesItem inputItem0 = new AcceleratorDevicesItem();
            AcceleratorDevicesItem inputItem1 = new AcceleratorDevicesItem();
            AcceleratorDevicesItem inputItem2 = new AcceleratorDevicesItem();
            AcceleratorDevicesItem inputItem3 = new AcceleratorDevicesItem();

            // Each of these getters sleeps 500 ms, so building the setting jobs takes at least 2
            // seconds.
            boolean[] horizontalProton = getHorizontalProtonGates();
            boolean[] horizontalAntiproton = getHorizontalAntiprotonGates();
            boolean[] verticalProton = getVerticalProtonGates();
            boolean[] verticalAntiproton = getVerticalAntiprotonGates();
            for (int i = 0; i < horizontalProton.length; i++) {
                inputItem0.addDevice(new AcceleratorDevice(gateDN[0],
                    3, 2, 2 * i,
                    new SettingHolder(horizontalProton[i]?BasicControlDefs.on :
                                     BasicControlDefs.off)));
                inputItem1.addDevice(new AcceleratorDevice(gateDN[1],
                    3, 2, 2 * i,
                    new SettingHolder(horizontalAntiproton[i]?BasicControlDefs.on :
                                     BasicControlDefs.off)));
                inputItem2.addDevice(new AcceleratorDevice(gateDN[2],
                    3, 2, 2 * i,
                    new SettingHolder(verticalProton[i]?BasicControlDefs.on :
                                     BasicControlDefs.off)));
                inputItem3.addDevice(new AcceleratorDevice(gateDN[3],
                    3, 2, 2 * i,
                    new SettingHolder(verticalAntiproton[i]?BasicControlDefs.on :
                                     BasicControlDefs.off)));
            }
            setJob0 = new DaqJob(inputDS0, inputDisposition0, inputItem0, inputEvent0,
                                user, inputControl0);
            setJob1 = new DaqJob(inputDS1, inputDisposition1, inputItem1, inputEvent1,
                                user, inputControl1);
            setJob2 = new DaqJob(inputDS2, inputDisposition2, inputItem2, inputEvent2,
                                user, inputControl2);
            setJob3 = new DaqJob(inputDS3, inputDisposition3, inputItem3, inputEvent3,
                                user, inputControl3);
            setJob0.start();            
            setJob1.start();
            setJob2.start();
            setJob3.start();
            pt("setJobs started.....");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void startSetJob(int index, boolean[] bunches) {
        try {
            DaqJob job = null;
            switch (index) {
                case 0:
                    job = setJob0;
                    break;
                case 1:
                    job = setJob1;
                    break;
                case 2:
                    job = setJob2;
                    break;
                case 3:
                    job = setJob3;
                    break;
            }
            // An index outside 0 to 3 leaves job null; the resulting exception is printed and
            // rethrown, and nothing is set.
            AcceleratorDevicesItem inputItem = (AcceleratorDevicesItem) job.
                    getItem();
            Vector<Serializable> vector = inputItem.getDevices();
            Iterator<Serializable> iterator = vector.iterator();
           while (iterator.hasNext()) {
               AcceleratorDevice device = (AcceleratorDevice) iterator.next();
               // An offset of 14 gives gate 7. bunches must have NUM_BUNCH entries, which the
               // public setters check before calling here.
               int offset = device.getDataOffset() / 2;
               device.setting(new SettingHolder(bunches[offset]?
                                   BasicControlDefs.on : BasicControlDefs.off));
           }
           // The new settings are written onto the job's existing device list and then sent. The 1
           // second sleep makes every set call block for at least that long.
           user.processSettings(job, inputItem);
           pt("BunchGating sleep 1 seconds ......");
           Thread.sleep(1000);
           pt("BunchGating wake up");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }

    }

    public static void pt(String s) {
        if (classBugs) {
            System.out.println(s);
        }
    }
    /**
     * classBugs is static, so this turns pt() output on or off for every instance.
     */
    public static void setClassBugs(boolean z){
        classBugs = z;
    }
    public static boolean isClassBugs() {
        return classBugs;
    }
/**
  * It accesses current Tevatron horizontal proton gate array.  Notice, this
  * method will sleep 500 mSec before reading the gates.
  *
  * @return boolean[] false is off and true is on.
  */
    public boolean[] getHorizontalProtonGates() {
        try {
         Thread.sleep(500);
     } catch (Exception ex) {
         ex.printStackTrace();
     }
        boolean[] value = new boolean[NUM_BUNCH];
        for (int i = 0; i < NUM_BUNCH; i++) {
            Object status = currentStatus[0][i];
            // Every entry is non-null once initReadJob has returned after its wait loop completed.
            value[i] = ( (BasicStatus) status).isOn();
        }
        return value;
    }
    /**
     * It accesses current Tevatrom horizontal antiproton gate array.
     * Please notice, this method will sleep 500 mSec before reading
     * the gates.
     * @return boolean[]
     */
    public boolean[] getHorizontalAntiprotonGates() {
        try {
         Thread.sleep(500);
     } catch (Exception ex) {
         ex.printStackTrace();
     }
        boolean[] value = new boolean[NUM_BUNCH];
        for (int i = 0; i < NUM_BUNCH; i++) {
            Object status = currentStatus[1][i];
            value[i] = ( (BasicStatus) status).isOn();
        }
        return value;
    }
    /**
     * It accesses current Tevatron vertical proton gate array.
     * Please notice, this method will sleep 500 mSec before reading
     * the gates.
     * @return boolean[]
     */
    public boolean[] getVerticalProtonGates() {
        try {
         Thread.sleep(500);
     } catch (Exception ex) {
         ex.printStackTrace();
     }
        boolean[] value = new boolean[NUM_BUNCH];
        for (int i = 0; i < NUM_BUNCH; i++) {
            Object status = currentStatus[2][i];
            value[i] = ( (BasicStatus) status).isOn();
        }
        return value;
    }
    /**
     * It accesses current Tevatrom vertical antiproton gate array.
     * Notice, this method will sleep 500 mSec before reading
     * the gates.
     * @return boolean[]
     */
    public boolean[] getVerticalAntiprotonGates() {
        try {
         Thread.sleep(500);
     } catch (Exception ex) {
         ex.printStackTrace();
     }
        boolean[] value = new boolean[NUM_BUNCH];
        for (int i = 0; i < NUM_BUNCH; i++) {
            Object status = currentStatus[3][i];
            value[i] = ( (BasicStatus) status).isOn();
        }
        return value;
    }

    public boolean[] getLastSetHorizontalProton() {
        return lastRequest[0];
    }
    public boolean[] getLastSetHorizontalAntiproton() {
        return lastRequest[1];
    }
    public boolean[] getLastSetVerticalProton() {
        return lastRequest[2];
    }
    public boolean[] getLastSetVerticalAntiproton() {
        return lastRequest[3];
    }

   /**
    * Modifies horizontal proton gates. true is on and false is off.
    * @param bunches true - on; false - off.
    * @throws Exception It will throw an exception if the array length is not 37.
    */
    public void setHorizontalProtonGates(boolean[] bunches) throws Exception {
        // The length check runs before lastRequest is touched, so a rejected call changes nothing.
        if (bunches.length != NUM_BUNCH) {
            throw new Exception("Input array length must be 37!");
        }
        startSetJob(0, bunches);
        // The caller's array is stored as given, not copied, so later changes to it show in
        // getLastSetHorizontalProton(). Before any set call, the last-set getters return all-false
        // arrays.
        lastRequest[0] = bunches;
    }
    /**
     * Modifies horizontal antiproton gates.
     * @param bunches boolean[] - true - on; false - off.
     * @throws Exception It will throw an exception if the array length is not 37.
     */
    public void setHorizontalAntiprotonGates(boolean[] bunches) throws Exception {
        if (bunches.length != NUM_BUNCH) {
            throw new Exception("Input array length must be 37!");
        }
        startSetJob(1, bunches);
        lastRequest[1] = bunches;
    }
    public void setVerticalProtonGates(boolean[] bunches) throws Exception {
        if (bunches.length != NUM_BUNCH) {
            throw new Exception("Input array length must be 37.");
        }
        startSetJob(2, bunches);
        lastRequest[2] = bunches;
    }
    /**
     * Modifies vertical antiproton gates.
     * @param bunches boolean[] true is on and false is off.
     * @throws Exception It will throw an exception if the array is not 37.
     */
    public void setVerticalAntiprotonGates(boolean[] bunches) throws Exception {
        if (bunches.length != NUM_BUNCH) {
            throw new Exception("Input array length must be 37.");
        }
        startSetJob(3, bunches);
        lastRequest[3] = bunches;
    }

    // ---------------- DigitalStatusCallback --------------
    /**
     * Callback method for retrieving device status.
     * @param aDevice WhatDaq
     * @param element int
     * @param status int 0=good
     * @param timestamp Date
     * @param context CollectionContext
     * @param deviceStatus Object
     */
    @Override
    public void digitalStatus(WhatDaq aDevice, int element, int status,
                              Date timestamp, CollectionContext context,
                              Object deviceStatus) {
        // Readings with a bad status are skipped, so the last good status for that gate stays in
        // place.
        if (status != 0)
            return;
        String dn = aDevice.getDeviceName().trim();
        int cc=-1;
        for (int i=0; i<gateDN.length; i++) {
            if (dn.equalsIgnoreCase(gateDN[i])) {
                cc = i;
                break;
            }
        }
        if (cc != -1) {
            // element is used directly as the gate index, 0 to 36. The gateDN position picks the
            // row: 0 horizontal proton, 1 horizontal antiproton, 2 vertical proton, 3 vertical
            // antiproton.
            currentStatus[cc][element] = deviceStatus;
        }
    }

    /**
     * When this object is garbage collected, stop its jobs and clear
     * the jobs' references.
     */
     @Override
     protected void finalize() throws Throwable {
         try {
             if (readJob != null) {
                 readJob.stop();
                 readJob.clearReferences();
                 readJob = null;
             }
             if (setJob0 != null) {
                 setJob0.stop();
                 setJob0.clearReferences();
                 setJob0 = null;
             }
             if (setJob1 != null) {
                 setJob1.stop();
                 setJob1.clearReferences();
                 setJob1 = null;
             }
             if (setJob2 != null) {
                 setJob2.stop();
                 setJob2.clearReferences();
                 setJob2 = null;
             }
             if (setJob3 != null) {
                 setJob3.stop();
                 setJob3.clearReferences();
                 setJob3 = null;
             }
         } catch (Exception ex) {
             ex.printStackTrace();
             // An exception while stopping one job skips the jobs after it, and the exception is
             // rethrown after printing.
             throw ex;
         }
     }

    public static boolean classBugs = true;

    private static String[] gateDN = {"T:SHKGPH", "T:SHKGAH", "T:SHKGPV",
            "T:SHKGAV"};
    private DaqJob readJob = null;
    private DaqJob setJob1 = null;
    private DaqJob setJob2 = null;
    private DaqJob setJob3 = null;
    private DaqJob setJob0 = null;

    private DaqUser user;
    public static String DEFAULT_ENGINE = "daq-engine.example";

    private Object[][] currentStatus;
    private boolean[][] lastRequest;

    private static final int NUM_BUNCH = 37;
}
