package gov.velvetro.controls.applications.PXIESlitScanner;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class PXIESlitScanner extends JControlsFrame implements DbServer.Constants {

    ApplicationMessageWindow messageWindow;
    
    int daqClockEvent;

    boolean testScan;

    // sliding slit
    String slidingSlitDevice;
    String slidingSlitDeviceSet;
    String slidingSlitCountDownDevice;
    String slidingSlitPositionDevice;
    // second slit
    String secondSlitDevice;
    String secondSlitDeviceSet;
    String secondSlitCountDownDevice;
    String secondSlitPositionDevice;

    // the information for the measurement devices is placed in the
    //  following arrays so that it is accessible in one place.
    int maxMeasurementDevices;
    String measurementDevice[];
    boolean measurementDeviceFlag[];
    String intensityDevice;
    String totalBeamCurrentDevice;
    boolean totalBeamCurrentDeviceFlag;
    String monitorDevice;
    boolean monitorFlag;

    boolean doNotSetupDAQ;

    String testScanDevice = "U:VERA27";

    BeamOnOff beamOnOff = null;
    String beamOnOffDevice;
    String beamOnOffDeviceSet;
    boolean beamOnOffDeviceFlag;

    //-----------------------------------------------
    // End of Setup Variables
    //-----------------------------------------------------------------------------------

    //-----------------------------------------------
    // DAQ Variables
    //-----------------------------------------------

    ArrayList<Hashtable<String, DAQDataPoint>> correlationList = new ArrayList<>();

    ArrayList<String> dataDevices = new ArrayList<>();
    Hashtable<String, String>  dataDevicesHt = new Hashtable<>();

    final DaqClient daqClient;
    ReadingJob readingReadingJob = null;
    ReadingJob readingPeriodicReadingJob = null;
    Hashtable<String, DAQDataPoint> dataReadings = new Hashtable<>();
    DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent = new DMQDeviceReadingCallback(dataReadings, collectionList, dataDevicesHt);
    DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback(dataReadings, collectionList, dataDevicesHt);


    ReadingJob basicStatusReadingJob= null;
    Hashtable<String, DAQIntegerDataPoint> dataBasicStatus = new Hashtable<>();
    DMQDeviceBasicStatusCallback dmqDeviceBasicStatusCallback = new DMQDeviceBasicStatusCallback(dataBasicStatus);


    SettingJob scanDeviceSettingJob = null;

    //-----------------------------------------------------------
    // End of DAQ Variables
    //-----------------------------------------------------------

    boolean oneDeviceScan = false;

    boolean doNotDoSetupEvent = false;
    boolean doNotDoSetupPeriodic = false;

    /**
     * Sets up the DAQ jobs and callbacks for the devices being used and places them in the dataDevices array.
     */
    class SetupDMQJobs {

            /**
             * Replaces the setting job for the slit set devices and, when enabled, the beam on/off
             * device. The sliding slit is always included; the second slit only when more than one
             * device is scanned.
             */
            void setupSetting() {
                if (doNotSetupDAQ) {
                    return;
                }
                // The old job is disposed before a new one takes its place.
                if (scanDeviceSettingJob != null) {
                    scanDeviceSettingJob.dispose();
                }
                Set<String> set = new HashSet<>();
                set.add(slidingSlitDeviceSet + ".RAW");
                if (!oneDeviceScan) {
                    set.add(secondSlitDeviceSet + ".RAW");
                }
                if(beamOnOffDeviceFlag)
                    set.add(beamOnOffDeviceSet);
                scanDeviceSettingJob = daqClient.createSettingJob(set);
                // BeamOnOff is rebuilt every time because it holds the setting job that was just
                // created.
                if(beamOnOffDeviceFlag)
                    beamOnOff = new BeamOnOff(scanDeviceSettingJob, beamOnOffDevice, beamOnOffDeviceSet);
                else
                    beamOnOff = null;
            }
            
            /**
             * Rebuilds the periodic reading job, which currently holds only the beam on/off
             * device. The doNotDoSetupPeriodic flag guards against a second call while one is
             * running.
             */
            void setupPeriodic(){
                if (doNotSetupDAQ) {
                    return;
                }
                if(doNotDoSetupPeriodic){
                    return;
                }
                
                doNotDoSetupPeriodic = true;
                
                if (readingPeriodicReadingJob != null) {
                    readingPeriodicReadingJob.dispose();
                    readingPeriodicReadingJob = null;
                }
                Set<String> set = new HashSet<>();
                String s = "@P,1000,f";
                if(beamOnOffDeviceFlag)
                    set.add(beamOnOffDeviceSet+s);
                
                // No devices means no periodic job; the flag is reset so a later call can try
                // again.
                if(set.size() <= 0){
                    doNotDoSetupPeriodic = false;    
                    return;
                }
                readingPeriodicReadingJob = daqClient.createReadingJob(set);
                readingPeriodicReadingJob.addDataCallback(dmqDeviceReadingCallbackPeriodic);
                
                doNotDoSetupPeriodic = false;
            }
            
            /**
             * Rebuilds the clock-event reading job and the slit status job from the current device
             * names. Every device string must be non-null; an empty string means the device is not
             * in use. The doNotDoSetupEvent flag makes a call that arrives while a setup is
             * running return at once, and it is cleared on every exit path.
             */
            void setupEvent() {
                if (doNotSetupDAQ) {
                    return;
                }
                if(doNotDoSetupEvent){
                    return;
                }
                
                doNotDoSetupEvent = true;
                
                if (readingReadingJob != null) {
                    readingReadingJob.dispose();
                    readingReadingJob = null;
                }
                if (basicStatusReadingJob != null) {
                    basicStatusReadingJob.dispose();
                    basicStatusReadingJob = null;
                }

                synchronized(dataDevices){
			     dataDevices.clear();
                }
                synchronized (dataDevicesHt) {
                    dataDevicesHt.clear();
                }
                synchronized (correlationList) {
                    correlationList.clear();
                }

                // Suffix appended to every event request; the event number is written in lowercase
                // hex, so daqClockEvent 10 gives "@e,a,H,0".
                String s = "@e," + Integer.toHexString(daqClockEvent) + ",H,0";
                Set<String> set = new HashSet<>();

                if (secondSlitDevice.length() > 0) {
                    set.add(secondSlitDevice + s);
                    String dd = new String(secondSlitDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                // The position device is requested on its own only when its name differs, ignoring
                // case, from the slit device, so one device is never listed twice.
                if(secondSlitDevice.length() > 0 && !secondSlitDevice.equalsIgnoreCase(secondSlitPositionDevice)){
                    set.add(secondSlitPositionDevice + s);
                    String dd = new String(secondSlitPositionDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                if (secondSlitCountDownDevice.length() > 0) {
                    set.add(secondSlitCountDownDevice + s);
                }

                if (slidingSlitCountDownDevice.length() > 0) {
                    set.add(slidingSlitCountDownDevice + s);
                    String dd = new String(slidingSlitCountDownDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                if (slidingSlitDevice.length() > 0) {
                    set.add(slidingSlitDevice + s);
                    String dd = new String(slidingSlitDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                if(slidingSlitDevice.length() > 0 && !slidingSlitDevice.equalsIgnoreCase(slidingSlitPositionDevice)){
                    set.add(slidingSlitPositionDevice + s);
                    String dd = new String(slidingSlitPositionDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                if (intensityDevice.length() > 0) {
                    set.add(intensityDevice + s);
                    String dd = new String(intensityDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                if (testScan) {
                    set.add(testScanDevice + s);
                    String dd = new String(testScanDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized(dataDevicesHt){
			    dataDevicesHt.put(dd,dd);
                    }
                }

                // Total beam current is skipped when it names the same device as the intensity,
                // because that reading is already requested.
                if (totalBeamCurrentDevice.length() > 0 && totalBeamCurrentDeviceFlag && !totalBeamCurrentDevice.equalsIgnoreCase(intensityDevice)) {
                    set.add(totalBeamCurrentDevice + s);
                    String dd = new String(totalBeamCurrentDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                // The monitor is skipped when it duplicates the intensity or total beam current
                // device.
                if (monitorDevice.length() > 0 && monitorFlag && !monitorDevice.equalsIgnoreCase(intensityDevice) && !monitorDevice.equalsIgnoreCase(totalBeamCurrentDevice)) {
                    set.add(monitorDevice + s);
                    String dd = new String(monitorDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                // A non-empty measurement device is flagged true even when it duplicates
                // intensity, total current or monitor; in that case only the earlier request is
                // made, and its reading is shared.
                for(int i=0;i<maxMeasurementDevices;i++){
                    if (measurementDevice[i].length() <= 0){
                        measurementDeviceFlag[i] = false;
                    }
                    else{
                        measurementDeviceFlag[i] = true;
                        if(!measurementDevice[i].equalsIgnoreCase(intensityDevice) &&
                           !measurementDevice[i].equalsIgnoreCase(totalBeamCurrentDevice) &&
                           !measurementDevice[i].equalsIgnoreCase(monitorDevice)){
                            set.add(measurementDevice[i]+s);
                            String dd = new String(measurementDevice[i]);
                            synchronized(dataDevices){
                                dataDevices.add(dd);
                            }
                            synchronized (dataDevicesHt) {
                                dataDevicesHt.put(dd,dd);
                            }
                        }
                    }
                }

                // With no devices, no reading job is created, and the old jobs were already
                // disposed above, so no event data arrives until a later setup finds devices.
                if (set.size() <= 0) {
                    if( messageWindow != null)
                        messageWindow.info("No Devices so No DAQ", Color.RED);
                    doNotDoSetupEvent = false;
                    return;
                }

                readingReadingJob = daqClient.createReadingJob(set);
                readingReadingJob.addDataCallback(dmqDeviceReadingCallbackEvent);

                // Status requests are made only for the two slits, using the same event suffix,
                // and go to a separate job and callback.
                String s1 = ".PRBSTS.RAW";
                Set<String> set1 = new HashSet<>();
                if(slidingSlitDevice.length() > 0){
                    set1.add(slidingSlitDevice+s1+s);
                }
                if(secondSlitDevice.length() > 0){
                    set1.add(secondSlitDevice+s1+s);
                }
                if(set1.size() > 0){
                    basicStatusReadingJob = daqClient.createReadingJob(set1);
                    basicStatusReadingJob.addDataCallback(dmqDeviceBasicStatusCallback);
                }

                // Old readings and statuses are cleared so that values from the previous device
                // list are not mixed with the new one.
                synchronized (dataReadings) {
                    dataReadings.clear();
                }
                synchronized (dataBasicStatus) {
                    dataBasicStatus.clear();
                }

                doNotDoSetupEvent = false;
            }
    }

    /**
     * Holds the state shared between a setting request and its callback.
     *
     */
    class SettingCommunication {
        /**
         * Shared between the thread that requests a setting and the callback that reports it. The
         * callback fills in error and settingComplete under this object's lock and then interrupts
         * the thread so it stops waiting.
         */
        public Thread thread = null;
        public boolean settingComplete = false;
        /**
         * Stays at this value until a reply for dataRequest arrives; a successful reply sets it to
         * 0.
         */
        public int error = -763;
        public String dataRequest = null;
        SettingCommunication ( String dataRequest, Thread thread) {
            this.dataRequest = dataRequest;
            this.thread = thread;
        }
    }

    /**
     * Reports the result of a setting. Errors are always shown in the message window, but the
     * shared state is updated only for the reply whose name equals dataRequest.
     */
    class ScanDeviceSettingCallback extends TimedNumberCallback {

            SettingCommunication settingCommunication =null;

            ScanDeviceSettingCallback(SettingCommunication settingCommunication) {
                this.settingCommunication = settingCommunication;
            }

        @Override
        public void dataChanged(String name, TimedNumber timedData) {

            if (name == null) return;
            int error = 0;
            int errorNumber;

            // With no shared state, or no request name to match, there is no one to notify, so
            // errors are only shown.
            if (settingCommunication == null) {
                if (timedData instanceof TimedError) {
                    TimedError te = (TimedError) timedData;
                    errorNumber = te.getErrorNumber();
                    int facilityCode = te.getFacilityCode();
                    messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                return;
            }
            if (settingCommunication.dataRequest == null) {
                if (timedData instanceof TimedError) {
                    TimedError te = (TimedError) timedData;
                    errorNumber = te.getErrorNumber();
                    int facilityCode = te.getFacilityCode();
                    messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                return;
            }
            // Replies for other devices in the same setting job are ignored here.
            if (!settingCommunication.dataRequest.equals(name)) {
                return;
            }
            if (timedData instanceof TimedError) {
                TimedError te = (TimedError) timedData;
                errorNumber = te.getErrorNumber();
                int facilityCode = te.getFacilityCode();
                messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
                messageWindow.severe("       " + te.getMessage(), Color.red);
                // The facility code and error number are combined into one ACNET error code for
                // the waiting thread.
                error = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);
            }
            synchronized (settingCommunication) {
                settingCommunication.error = error;
                settingCommunication.settingComplete = true;
            }
            // The interrupt happens after the lock is released, so the woken thread can read the
            // result straight away.
            if (settingCommunication.thread != null) {
                settingCommunication.thread.interrupt();
            }
        }
    }

}
