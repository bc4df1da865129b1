/*
 * Turns the beam on or off by writing onValue or offValue to a setting device through a
 * SettingJob. The calling thread then blocks for up to ten seconds until a callback interrupts it.
 * SettingCommunication carries the error code and the completion flag from the callback to the
 * waiting thread. Each call registers its own callback and removes it on every return path. When
 * testScan is true, on and off only log a message and report success.
 */
package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.awt.Color;

public class BeamOnOff {

    /**
     * When true, on and off skip the device entirely and return true.
     */
    boolean testScan = false;
    Color darkGreen = PXIERFQMEBTBeamEnergy.darkGreen;
    ApplicationMessageWindow messageWindow;
    /**
     * Values written for on (2.0) and off (1.0).
     */
    double onValue = 2.0;
    double offValue = 1.0;

    SettingJob settingJob = null;
    /**
     * beamOnOffDevice appears only in messages; beamOnOffDeviceSet is the name that is written and
     * matched against callback names.
     */
    String beamOnOffDevice = null;
    String beamOnOffDeviceSet = null;

    public BeamOnOff(SettingJob settingJob, String beamOnOffDevice, String beamOnOffDeviceSet) {
        this.settingJob = settingJob;
        this.beamOnOffDevice = beamOnOffDevice;
        this.beamOnOffDeviceSet = beamOnOffDeviceSet;
        messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
    }   // end Constructor

    public boolean on() {
        if (testScan) {
            messageWindow.info("Beam On -- not yet implemented,", darkGreen);
            return true;
        }
        messageWindow.info("Turning Beam On", darkGreen);
        return setOnOff(onValue);
    }   // end on

    public boolean off() {
        if (testScan) {
            messageWindow.info("Beam Off -- not yet implemented", darkGreen);
            return true;
        }
        messageWindow.info("Turning Beam Off", darkGreen);
        return setOnOff(offValue);
    }   // end off

    /**
     * Returns false at once when the job or either device name is missing.
     */
    private boolean setOnOff(double value) {
        if ((settingJob == null) || (beamOnOffDevice == null) || (beamOnOffDeviceSet == null)) 
            return false;
        DAQData.Reply setReply = TimedNumberFactory.toProto(new TimedDouble(value));
        // Captures the calling thread so the callback can interrupt its sleep.
        SettingCommunication sc = new SettingCommunication(beamOnOffDeviceSet, Thread.currentThread());
        ScanDeviceSettingCallback sdsc = new ScanDeviceSettingCallback(sc);
        // The callback is registered before setData so a fast reply is not missed.
        settingJob.addDataCallback(sdsc);
        boolean timeout;
        try {
            settingJob.setData(beamOnOffDeviceSet, setReply);
            // Counts as a timeout unless the sleep below is interrupted.
            timeout = true;
        } catch (JobException jex) {
            messageWindow.severe(beamOnOffDevice + " JobException on set " + jex.getFacilityCode() + " " + jex.getErrorNumber(), Color.red);
            messageWindow.severe("       " + jex.toString(), Color.red);
            settingJob.removeDataCallback(sdsc);
            return false;
        }
        
        // Wait for the reply; the callback interrupts this thread when the setting completes.
        int ticks = 10 * 1000;
        // If the interrupt already arrived during setData, the thread's interrupt status is set
        // and sleep throws immediately.
        try {
            Thread.sleep(ticks);
        } catch (InterruptedException ex) {
            timeout = false;
        }
        // A full ten seconds with no interrupt counts as failure.
        if (timeout) {
            messageWindow.severe(beamOnOffDevice + " Setting Timeout " + sc.error + "  " + sc.settingComplete, Color.red);
            settingJob.removeDataCallback(sdsc);
            return false;
        }
        // error stays at its initial -763 unless the callback recorded a reply, so an interrupt
        // from elsewhere is also treated as failure.
        if (sc.error != 0) {
            messageWindow.severe(beamOnOffDevice + " Setting Error " + sc.error + "  " + sc.settingComplete, Color.red);
            settingJob.removeDataCallback(sdsc);
            return false;
        }
        settingJob.removeDataCallback(sdsc);
        return true;
    }   // end setOnOff

    /**
     * State shared between the waiting thread and the callback; error holds -763 until a reply for
     * dataRequest is recorded.
     */
    class SettingCommunication {

        public Thread thread = null;
        public boolean settingComplete = false;
        public int error = -763;
        public String dataRequest = null;

        SettingCommunication(String deviceName, Thread thread) {
            dataRequest = deviceName;
            this.thread = thread;
        }

        /**
         * Restores the initial error value and the incomplete state.
         */
        void reset() {
            error = -763;
            settingComplete = false;
        }

    }   // end class SettingCommunication

    /**
     * Receives setting replies, records the result for the matching device, and wakes the waiting
     * thread.
     */
    class ScanDeviceSettingCallback extends TimedNumberCallback {

        SettingCommunication sc = null;
        ApplicationMessageWindow messageWindow;

        ScanDeviceSettingCallback(SettingCommunication sc) {
            this.sc = sc;
            messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
        }

        void setSettingCommunication(SettingCommunication sc) {
            this.sc = sc;
        }

        @Override
        public void dataChanged(String name, TimedNumber data) {
            if (name == null)
                return;

            // With no communication object, or no requested name, errors are only logged and
            // nothing is signalled.
            if (sc == null) {
                if (data instanceof TimedError) {
                    TimedError td = (TimedError) data;
                    int error = td.getErrorNumber();
                    int facility = td.getFacilityCode();
                    messageWindow.severe("Error on Set" + facility + " " + error, Color.red);
                    messageWindow.severe("       " + td.getMessage(), Color.red);
                } 
                return;
            }

            if (sc.dataRequest == null) {
                if (data instanceof TimedError) {
                    TimedError td = (TimedError) data;
                    int error = td.getErrorNumber();
                    int facility = td.getFacilityCode();
                    messageWindow.severe("Error on Set" + facility + " " + error, Color.red);
                    messageWindow.severe("       " + td.getMessage(), Color.red);
                }
                return;
            }

            // Replies for any other name are ignored, so the waiting thread keeps sleeping.
            if (!sc.dataRequest.equals(name))
                return;

            int errorCode = 0;
            if (data instanceof TimedError) {
                TimedError td = (TimedError) data;
                int error = td.getErrorNumber();
                int facility = td.getFacilityCode();
                messageWindow.severe("Error on Set" + facility + " " + error, Color.red);
                messageWindow.severe("       " + td.getMessage(), Color.red);
                // Combines facility and error number into one code; non-error data leaves the code
                // at 0, which means success.
                errorCode = AcnetError.facilityErrorToErrorCode(facility, error);
            }

            // Both fields are written under sc's lock before the interrupt is sent.
            synchronized (sc) {
                sc.error = errorCode;
                sc.settingComplete = true;
            }
            // Wakes setOnOff from its sleep so it can check sc.error.
            if (sc.thread != null) 
                sc.thread.interrupt();
        }   // end dataChanged

    }   // end class ScanDeviceSettingCallback

}   // end class BeamOnOff
