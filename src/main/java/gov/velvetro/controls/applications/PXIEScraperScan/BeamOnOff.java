package gov.velvetro.controls.applications.PXIEScraperScan;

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

/**
 * Sends the beam on/off setting through the shared dmq setting job and blocks the calling thread
 * for up to 10 seconds. Completion is signalled by the reply callback interrupting that thread.
 */
public class BeamOnOff
{
    /**
     * When true, on() and off() only log a message and report success, and no setting is sent.
     */
    boolean              testScan = false;
    Color                darkGreen = PXIEScraperScan.darkGreen;
    ApplicationMessageWindow
                         messageWindow;
   
    /**
     * These values are written to the setting request: onValue for on(), offValue for off().
     */
    double               onValue = 2.0;  // Default value.
    double               offValue = 1.0;  //  "           "

    SettingJob           settingJob;
    String               beamOnOffDevice;
    String               beamOnOffDeviceSet;
    
    // ===================================================================================
    // Description: Beam On/Off Constructor
    //
    // Inputs:  jobIn               Setting job used for the beam on/off setting
    //          devIn               Beam on/off device name (used in messages)
    //          devSetIn            Beam on/off device setting request
    // Outputs: 
    // Return:  
    // ===================================================================================
    public BeamOnOff( SettingJob jobIn, String devIn, String devSetIn )
    {
        // Save incoming parameters.
        settingJob = jobIn;
        beamOnOffDevice = devIn;
        beamOnOffDeviceSet = devSetIn;
        

        // Get the application message window.
        messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();

    }
    
    // ===================================================================================
    // Description: Beam On
    //
    // Return:  
    // ===================================================================================
    public boolean on()
    {
        if (testScan) {                
            messageWindow.info("Beam On -- not yet implemented,",darkGreen);                
            return true;
        } else {
            messageWindow.info("Turning Beam On",darkGreen);
            return setOnOff(onValue);
        }
    }
    
    // ===================================================================================
    // Description: Beam Off
    //
    // Return:  
    // ===================================================================================
    public boolean off()
    {
        if (testScan) {                
            messageWindow.info("Beam Off -- not yet implemented",darkGreen);                
            return true;
        } else {
            messageWindow.info("Turning Beam Off",darkGreen);
            return setOnOff(offValue);
        }
    }
    
    // ===================================================================================
    // Description: Do the actual setting for beam on and off.
    //
    // Inputs:  Setting value.
    // Outputs: 
    // Return:  
    // ===================================================================================
    private boolean setOnOff(double valueIn)
    {
        // A missing job, device name or request makes the call return false without logging
        // anything.
        if (settingJob == null) return false;
        if (beamOnOffDevice == null) return false;
        if (beamOnOffDeviceSet == null) return false;

        int                    error;
        DAQData.Reply          dataReply = null;
        TimedDouble            setValue = new TimedDouble(valueIn);
        ScanDeviceSettingCallback
                               settingCallback;
        SettingCommunication   settingCommunication;
        String                 errorString = null;


        // Convert setting value to the type dmq needs.
        dataReply = TimedNumberFactory.toProto(setValue);
        
        // Set up setting completion communication.
        settingCommunication = new SettingCommunication(beamOnOffDeviceSet, Thread.currentThread());

        // Set up the setting completion callback.    
        settingCallback = new ScanDeviceSettingCallback(settingCommunication);
        // The callback is registered before setData so an early reply is still seen. If the
        // interrupt lands before the sleep starts, sleep throws at once. Every exit path removes
        // the callback again, so callbacks do not pile up on the shared job.
        settingJob.addDataCallback(settingCallback);
        try {
            settingJob.setData(beamOnOffDeviceSet, dataReply);
        } catch (JobException setFail) {
            messageWindow.severe(beamOnOffDevice + " JobException on set " + setFail.getFacilityCode() 
                                 + " " + setFail.getErrorNumber(),Color.red);
            errorString = setFail.toString();
            messageWindow.severe("       " + errorString,Color.red);
            settingJob.removeDataCallback(settingCallback);
            return false;            
        }

        // Wait up to 10 seconds for completion.
        try {
            // Sleeping the full 10 s means no reply arrived. Any interrupt ends the wait, and the
            // error field then decides the result. An interrupt that does not come from the
            // callback leaves the -763 start value, which is reported as a setting error.
            Thread.sleep(10000);
            // timeout means that setting completion notification was never
            // received.
            error = 1;
        } catch (InterruptedException e) {
            // If interrupted, completion handler has been called and all is well.                        
            error = 0;
        }
        if (error != 0) {
            // After a timeout, error and settingComplete still show their start values (-763,
            // false) unless a late reply has just arrived.
            messageWindow.severe(beamOnOffDevice + " Setting Timeout " + settingCommunication.error + 
                                 "  " + settingCommunication.settingComplete,Color.red);
            settingJob.removeDataCallback(settingCallback);
            return false;
        }

        // The setting callback has interrupted to end the sleep. check for an error.
        if (settingCommunication.error != 0) {

            // errCode is the combined ACNET code set by the callback. It is nonzero only for a
            // TimedError reply.
            messageWindow.severe(beamOnOffDevice + " Setting Error " + settingCommunication.error + 
                    "  " + settingCommunication.settingComplete,Color.red);
            settingJob.removeDataCallback(settingCallback);
            return false;
        }
        
        // Setting succeeded. Clean up and exit.
        settingJob.removeDataCallback(settingCallback);
        // Reached only when the matching reply carried no error.
        return true;
    }

    // -----------------------------------------------------------------------------
    // Communication object to pass data around for asynchronous response.
    // -----------------------------------------------------------------------------
    class SettingCommunication
    {
        public Thread thread = null;
        public boolean settingComplete = false;
        /**
         * Nonzero start value, so "no reply yet" counts as failure. The callback overwrites it
         * with 0 or with the ACNET error code.
         */
        public int error = -763;
        public String dataRequest = null;

        SettingCommunication(String deviceRequest, Thread handlerThread)
        {
            dataRequest = deviceRequest;
            thread = handlerThread;
        }

        /**
         * Restores the start values so the same object can wait for another setting.
         */
        void reset()
        {
            error = -763;
            settingComplete = false;
        }
    }

    // -----------------------------------------------------------------------------
    // Callback class to receive the setting completion for the beam on/off device.
    // -----------------------------------------------------------------------------
    class ScanDeviceSettingCallback extends TimedNumberCallback
    {

        /**
         * Null means replies are logged but no waiting thread is ever woken.
         */
        SettingCommunication settingCommunication = null;
        ApplicationMessageWindow messageWindow;

        ScanDeviceSettingCallback(SettingCommunication input)
        {
            settingCommunication = input;
            messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
        }

        void setSettingCommunication(SettingCommunication input)
        {
            settingCommunication = input;
        }

        // Called asynchronously when a setting reply arrives.
        public void dataChanged(String requestName, TimedNumber data)
        {
            // Stays 0 for any reply that is not a TimedError, so such a reply counts as success.
            int errCode = 0;

            // Verify that the incoming information makes sense.
            if (requestName == null) {
                return;
            }

            // Communication isn't setup, exit (this code should never execute!)
            if (settingCommunication == null) {
                // With no communication object nobody can be told, so only the error is logged.
                // The waiter then times out.
                if (data instanceof TimedError) {
                    TimedError timedError = (TimedError) data;
                    int error = timedError.getErrorNumber();
                    int facilityCode = timedError.getFacilityCode();
                    messageWindow.severe("Error on Set" + facilityCode + " " + error,
                        Color.red);

                    String errString = timedError.getMessage();
                    messageWindow.severe("       " + errString, Color.red);
                }
                return;
            }

            // Communication isn't setup, exit (this code should never execute!)
            if (settingCommunication.dataRequest == null) {
                if (data instanceof TimedError) {
                    TimedError timedError = (TimedError) data;
                    int error = timedError.getErrorNumber();
                    int facilityCode = timedError.getFacilityCode();
                    messageWindow.severe("Error on Set" + facilityCode + " " + error,
                        Color.red);

                    String errString = timedError.getMessage();
                    messageWindow.severe("       " + errString, Color.red);
                }
                return;
            }

            // This isn't the reading we're looking for, exit.
            if (!settingCommunication.dataRequest.equals(requestName)) {
                // The setting job is shared, so replies for other requests are ignored and do not
                // wake the waiter.
                return;
            }

            // Process the incoming data.
            if (data instanceof TimedError) {
                TimedError timedError = (TimedError) data;
                int error = timedError.getErrorNumber();
                int facilityCode = timedError.getFacilityCode();
                messageWindow.severe("Error on Set" + facilityCode + " " + error,
                    Color.red);

                String errString = timedError.getMessage();
                messageWindow.severe("       " + errString, Color.red);

                // Facility and error number are folded into a single code for the waiter.
                errCode = AcnetError.facilityErrorToErrorCode(facilityCode,
                    error);
            }

            // Inform entity waiting for the setting to complete.
            synchronized (settingCommunication) {
                // Written before the interrupt. The interrupt happens-before the waiter sees
                // InterruptedException, so the waiter reads these values.
                settingCommunication.error = errCode;
                settingCommunication.settingComplete = true;
            }
            
            // A null thread means the result is stored but nobody is woken.
            if (settingCommunication.thread != null) {
                settingCommunication.thread.interrupt();
            }
        }
    }
}
