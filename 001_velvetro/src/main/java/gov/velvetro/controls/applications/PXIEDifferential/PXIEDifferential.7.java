package gov.velvetro.controls.applications.PXIEDifferential;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DaqClient;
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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * The reading callbacks fill the keyed maps from their callback threads. The scan and setting
 * methods read those maps and block on replies.
 */
public class PXIEDifferential extends JControlsFrame implements DbServer.Constants {

    ApplicationMessageWindow messageWindow;
    final DaqClient daqClient;

    SettingJob settingJob;
    SettingJob QsettingJob;
    SettingJob RFsettingJob;

    Hashtable<String, DataPoint> periodicReadingsMonitor = new Hashtable<String, DataPoint>();
    Hashtable<String, DataPoint> periodicReadingsQuads = new Hashtable<String, DataPoint>();
    Hashtable<String, DataPoint> periodicReadingsCav = new Hashtable<String, DataPoint>();
    Hashtable<String, DataPoint> QperiodicReading = new Hashtable<String, DataPoint>();
    Hashtable<String, DataPoint> RFperiodicReading = new Hashtable<String, DataPoint>();

    ArrayList<String> dev = new ArrayList<String>();
    ArrayList<String> set_dev = new ArrayList<String>();
    ArrayList<String> set_Quads = new ArrayList<String>();
    ArrayList<String> set_Cav = new ArrayList<String>();

    /**
     * This shows at most six fraction digits and drops trailing zeros. For example, 1.23456789
     * shows as "1.234568" and 2.5 as "2.5".
     */
    NumberFormat nf = new DecimalFormat("###.######");

    /**
     * This is kept as an int because it is only passed to String.indexOf(int).
     */
    int nameParseSeparator = '@';

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // One reading: error code, value and running sample count
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    class DataPoint {

        public int error;
        public double reading;
        /**
         * count starts at 1 for a device's first reply and grows by one per reply, good or
         * errored.
         */
        public long count;

        DataPoint(int error, double reading, long count) {
            this.error = error;
            this.reading = reading;
            this.count = count;
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Device Reading Callback Class used in creating JOBS and Reading Values : Monitors
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    class DeviceReadingCallback4 extends TimedNumberCallback {

        /**
         * This flag is per callback instance and is cleared only on the error path. Good readings
         * before the first error do not clear it.
         */
        boolean first = true;

        public void dataChanged(String dataRequest, TimedNumber timedNumber) {
            if (dataRequest == null) {
                return;
            }

            // these will be errored out if the request is bad in any way
            double propertyValue = 0.0;
            int errorCode = 0;

            // The map key is the text before the first '@', with surrounding spaces trimmed. "ABC
            // @x" gives "ABC". Requests without '@' are reported and dropped.
            int separatorIndex = dataRequest.indexOf(nameParseSeparator);
            if (separatorIndex < 0) {
                messageWindow.severe("Bad Data Request on " + "position" + " callback", Color.red);
                messageWindow.severe("    " + dataRequest, Color.red);
                return;
            }

            String positionMonitorName = dataRequest.substring(0, separatorIndex);
            String devicename = positionMonitorName.trim();

            // the first facility 72 error 1 is not reported, so it doesn't keep pumping the message onto the screen

            if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                TimedError te = (TimedError) timedNumber;

                int errNumber = te.getErrorNumber();
                int errFacility = te.getFacilityCode();

                // Only a facility 72, error 1 reply arriving while first is still true is kept off
                // the screen. After the first error of any kind, every error is shown. The reply
                // is still stored below with its error code either way.
                if (first && errFacility == 72 && errNumber == 1) {
                } // do nothing
                else {
                    messageWindow.severe("Error on Reading " + positionMonitorName + "  " + errFacility + " " + errNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                first = false;

                // Error replies are stored with reading 0.0 and this code. Any nonzero code makes
                // MonitorScan show "Error" rather than the 0.
                errorCode = AcnetError.facilityErrorToErrorCode(errFacility, errNumber);

                //we report the default (0) for the property
                synchronized (periodicReadingsMonitor) {
                    // The map lock makes the get, count update and put one step. Two callbacks for
                    // the same device therefore cannot both read the same count and lose an
                    // increment. Hashtable's own per-call locking does not give that.
                    DataPoint p = (DataPoint) periodicReadingsMonitor.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        // The count wraps from Long.MAX_VALUE back to 1 instead of overflowing to
                        // a negative number.
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    // A new DataPoint replaces the old one, and its fields are never changed
                    // afterwards. A reader such as MonitorScan that fetched a DataPoint and then
                    // left the lock therefore still sees one consistent error, reading and count.
                    periodicReadingsMonitor.remove(devicename);
                    periodicReadingsMonitor.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));

                }

            } //
            else //
            {
                // A good reply stores errorCode 0, which clears any earlier error for this device.
                propertyValue = timedNumber.doubleValue();
                synchronized (periodicReadingsMonitor) {
                    DataPoint p = periodicReadingsMonitor.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    periodicReadingsMonitor.remove(devicename);
                    periodicReadingsMonitor.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));
                } // end sync

            }  // end else
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Device Reading Callback Class used in creating JOBS and Reading Values : Monitor for Quads
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    class DeviceReadingCallback5 extends TimedNumberCallback {

        boolean first = true;

        /**
         * This is the same handling as DeviceReadingCallback4, but replies are stored in
         * periodicReadingsQuads.
         */
        public void dataChanged(String dataRequest, TimedNumber timedNumber) {
            if (dataRequest == null) {
                return;
            }

            // these will be errored out if the request is bad in any way
            double propertyValue = 0.0;
            int errorCode = 0;

            int separatorIndex = dataRequest.indexOf(nameParseSeparator);
            if (separatorIndex < 0) {
                messageWindow.severe("Bad Data Request on " + "position" + " callback", Color.red);
                messageWindow.severe("    " + dataRequest, Color.red);
                return;
            }

            String positionMonitorName = dataRequest.substring(0, separatorIndex);
            String devicename = positionMonitorName.trim();

            // the first facility 72 error 1 is not reported, so it doesn't keep pumping the message onto the screen

            if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                TimedError te = (TimedError) timedNumber;

                int errNumber = te.getErrorNumber();
                int errFacility = te.getFacilityCode();

                if (first && errFacility == 72 && errNumber == 1) {
                } // do nothing
                else {
                    messageWindow.severe("Error on Reading " + positionMonitorName + "  " + errFacility + " " + errNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                first = false;

                errorCode = AcnetError.facilityErrorToErrorCode(errFacility, errNumber);

                //we report the default (0) for the property
                synchronized (periodicReadingsQuads) {
                    DataPoint p = (DataPoint) periodicReadingsQuads.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    periodicReadingsQuads.remove(devicename);
                    periodicReadingsQuads.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));

                }

            } //
            else //

            {
                propertyValue = timedNumber.doubleValue();

                synchronized (periodicReadingsQuads) {
                    DataPoint p = periodicReadingsQuads.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    periodicReadingsQuads.remove(devicename);
                    periodicReadingsQuads.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));
                } // end sync

            }  // end else
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Device Reading Callback Class used in creating JOBS and Reading Values : Streaming Quad Data
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    class QDeviceReadingCallback5 extends TimedNumberCallback {

        boolean first = true;

        /**
         * This is the same handling as DeviceReadingCallback4, but replies are stored in
         * QperiodicReading.
         */
        public void dataChanged(String dataRequest, TimedNumber timedNumber) {
            if (dataRequest == null) {
                return;
            }

            // these will be errored out if the request is bad in any way
            double propertyValue = 0.0;
            int errorCode = 0;

            int separatorIndex = dataRequest.indexOf(nameParseSeparator);
            if (separatorIndex < 0) {
                messageWindow.severe("Bad Data Request on " + "position" + " callback", Color.red);
                messageWindow.severe("    " + dataRequest, Color.red);
                return;
            }

            String positionMonitorName = dataRequest.substring(0, separatorIndex);
            String devicename = positionMonitorName.trim();

            // the first facility 72 error 1 is not reported, so it doesn't keep pumping the message onto the screen

            if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                TimedError te = (TimedError) timedNumber;

                int errNumber = te.getErrorNumber();
                int errFacility = te.getFacilityCode();

                if (first && errFacility == 72 && errNumber == 1) {
                } // do nothing
                else {
                    messageWindow.severe("Error on Reading " + positionMonitorName + "  " + errFacility + " " + errNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                first = false;

                errorCode = AcnetError.facilityErrorToErrorCode(errFacility, errNumber);

                //we report the default (0) for the property
                synchronized (QperiodicReading) {
                    DataPoint p = (DataPoint) QperiodicReading.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max 
                        }
                    }
                    sampleNum++;

                    QperiodicReading.remove(devicename);
                    QperiodicReading.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));

                }

            } //
            else //

            {
                propertyValue = timedNumber.doubleValue();

                synchronized (QperiodicReading) {
                    DataPoint p = QperiodicReading.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    QperiodicReading.remove(devicename);
                    QperiodicReading.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));
                } // end sync

            }  // end else
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Device Reading Callback Class used in creating JOBS and Reading Values : Monitor for CAVs
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    class DeviceReadingCallback6 extends TimedNumberCallback {

        boolean first = true;

        /**
         * This is the same handling as DeviceReadingCallback4, but replies are stored in
         * periodicReadingsCav.
         */
        public void dataChanged(String dataRequest, TimedNumber timedNumber) {
            if (dataRequest == null) {
                return;
            }

            // these will be errored out if the request is bad in any way
            double propertyValue = 0.0;
            int errorCode = 0;

            int separatorIndex = dataRequest.indexOf(nameParseSeparator);
            if (separatorIndex < 0) {
                messageWindow.severe("Bad Data Request on " + "position" + " callback", Color.red);
                messageWindow.severe("    " + dataRequest, Color.red);
                return;
            }

            String positionMonitorName = dataRequest.substring(0, separatorIndex);
            String devicename = positionMonitorName.trim();

            // the first facility 72 error 1 is not reported, so it doesn't keep pumping the message onto the screen

            if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                TimedError te = (TimedError) timedNumber;

                int errNumber = te.getErrorNumber();
                int errFacility = te.getFacilityCode();

                if (first && errFacility == 72 && errNumber == 1) {
                } // do nothing
                else {
                    messageWindow.severe("Error on Reading " + positionMonitorName + "  " + errFacility + " " + errNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                first = false;

                errorCode = AcnetError.facilityErrorToErrorCode(errFacility, errNumber);

                //we report the default (0) for the property
                synchronized (periodicReadingsCav) {
                    DataPoint p = (DataPoint) periodicReadingsCav.get(devicename);
                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    periodicReadingsCav.remove(devicename);
                    periodicReadingsCav.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));

                }

            } //
            else //
            {
                propertyValue = timedNumber.doubleValue();

                synchronized (periodicReadingsCav) {
                    DataPoint p = periodicReadingsCav.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    periodicReadingsCav.remove(devicename);
                    periodicReadingsCav.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));
                } // end sync
            }  // end else
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Device Reading Callback Class used in creating JOBS and Reading Values : Monitor for RF Cavities
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    class RFDeviceReadingCallback6 extends TimedNumberCallback {

        boolean first = true;

        /**
         * This is the same handling as DeviceReadingCallback4, but replies are stored in
         * RFperiodicReading.
         */
        public void dataChanged(String dataRequest, TimedNumber timedNumber) {
            if (dataRequest == null) {
                return;
            }

            // these will be errored out if the request is bad in any way
            double propertyValue = 0.0;
            int errorCode = 0;

            int separatorIndex = dataRequest.indexOf(nameParseSeparator);
            if (separatorIndex < 0) {
                messageWindow.severe("Bad Data Request on " + "position" + " callback", Color.red);
                messageWindow.severe("    " + dataRequest, Color.red);
                return;
            }

            String positionMonitorName = dataRequest.substring(0, separatorIndex);
            String devicename = positionMonitorName.trim();

            // the first facility 72 error 1 is not reported, so it doesn't keep pumping the message onto the screen

            if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                TimedError te = (TimedError) timedNumber;

                int errNumber = te.getErrorNumber();
                int errFacility = te.getFacilityCode();

                if (first && errFacility == 72 && errNumber == 1) {
                } // do nothing
                else {
                    messageWindow.severe("Error on Reading " + positionMonitorName + "  " + errFacility + " " + errNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                first = false;

                errorCode = AcnetError.facilityErrorToErrorCode(errFacility, errNumber);

                //we report the default (0) for the property
                synchronized (RFperiodicReading) {
                    DataPoint p = (DataPoint) RFperiodicReading.get(devicename);
                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    RFperiodicReading.remove(devicename);
                    RFperiodicReading.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));

                }

            } //
            else //
            {
                propertyValue = timedNumber.doubleValue();

                synchronized (RFperiodicReading) {
                    DataPoint p = RFperiodicReading.get(devicename);

                    long sampleNum = 0;
                    if (p == null) {
                        sampleNum = 0L;
                    } else {
                        sampleNum = p.count;
                        if (sampleNum == Long.MAX_VALUE) {
                            sampleNum = 0L;  // start from scratch at max
                        }
                    }
                    sampleNum++;

                    RFperiodicReading.remove(devicename);
                    RFperiodicReading.put(devicename, new DataPoint(errorCode, propertyValue, sampleNum));
                } // end sync
            }  // end else
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Callback that prints setting replies
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////  

    class DmqSettingExampleCallback extends TimedNumberCallback {

        public void dataChanged(String dataRequest, TimedNumber timedNumber) {

            // This only prints each setting reply. It records nothing and wakes no waiting thread.
            System.out.println("\n\t>>> " + dataRequest + "\t" + timedNumber);
        }
    }

    /**
     * This sends one setting through settingJob and blocks the calling thread until the reply
     * arrives or 10 s pass. It returns true only when a reply for this exact request arrived, even
     * if that reply was an error. It must not run on a thread that has to stay responsive.
     */
    public boolean setData(String datarequest, double devData) throws JobException {
        DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDouble(devData));

        //Handy little object just to monitor this setting
        SettingCommunication settingCommunication = new SettingCommunication(datarequest, Thread.currentThread());
        ScanDeviceSettingCallback permanentSettingCallback = new ScanDeviceSettingCallback(settingCommunication);

        // add this callback to the list specifically for me
        settingJob.addDataCallback(permanentSettingCallback);
        // The callback is added before the setting is sent so a fast reply cannot arrive before
        // anyone is listening for it.
        settingJob.setData(datarequest, reply);

        //wait for the setting to complete - the setting callback interrupts this sleep
        try {
            // The caller sleeps for at most 10 s, and ScanDeviceSettingCallback interrupts it to
            // end the wait early. If the reply's interrupt lands before the sleep starts, the
            // thread's interrupted flag stays set, so sleep throws at once and the reply is not
            // missed.
            Thread.sleep(10000);
        } catch (InterruptedException ie) {
        }

        // Only a matching reply sets settingComplete, so false means no reply for this request
        // arrived within the 10 s wait. An error reply still counts as complete; its code is left
        // in settingCommunication.error.
        if (settingCommunication.settingComplete) {
            System.out.println("fine");
            settingJob.removeDataCallback(permanentSettingCallback);
            return true;
        } else {
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean setQData(String datarequest, double devData) throws JobException {
        // This works the same way as setData, but through QsettingJob, so quadJobSetting must have
        // run first.
        DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDouble(devData));

        //Handy little object just to monitor this setting
        SettingCommunication settingCommunication = new SettingCommunication(datarequest, Thread.currentThread());
        ScanDeviceSettingCallback permanentSettingCallback = new ScanDeviceSettingCallback(settingCommunication);

        // add this callback to the list specifically for me
        QsettingJob.addDataCallback(permanentSettingCallback);
        QsettingJob.setData(datarequest, reply);

        //wait for the setting to complete - the setting callback interrupts this sleep
        try {
            Thread.sleep(10000);
        } catch (InterruptedException ie) {
        }

        if (settingCommunication.settingComplete) {
            System.out.println("fine");
            QsettingJob.removeDataCallback(permanentSettingCallback);
            return true;
        } else {
            return false;
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean setRFData(String datarequest, double devData) throws JobException {
        // This works the same way as setData, but through RFsettingJob, so RFCavJobSetting must
        // have run first.
        DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDouble(devData));

        //Handy little object just to monitor this setting
        SettingCommunication settingCommunication = new SettingCommunication(datarequest, Thread.currentThread());
        ScanDeviceSettingCallback permanentSettingCallback = new ScanDeviceSettingCallback(settingCommunication);

        // add this callback to the list specifically for me
        RFsettingJob.addDataCallback(permanentSettingCallback);
        RFsettingJob.setData(datarequest, reply);

        //wait for the setting to complete - the setting callback interrupts this sleep
        try {
            Thread.sleep(10000);
        } catch (InterruptedException ie) {
        }

        if (settingCommunication.settingComplete) {
            System.out.println("fine");
            RFsettingJob.removeDataCallback(permanentSettingCallback);
            return true;
        } else {
            return false;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 
    boolean callmon = false;
    /**
     * Monmin, Monmax, MonitorNames and MonitorFields are parallel arrays indexed by device. Each
     * must hold at least numMonitorDevices entries.
     */
    double[] Monmin, Monmax;
    String[] MonitorNames;

    int numMonitorDevices;
    JLabelFixedSize MonitorFields[];

    // Shows the monitor readings; returns true only if every reading is inside its limits
    public boolean MonitorScan() {

        // This is a product of 1s and 0s, so one out-of-limit reading makes it 0 for the whole
        // scan. For example, four readings with the third out of range give 1*1*0*1 = 0. With no
        // devices, or only NA or Error fields, it stays 1.
        int multiplier = 1;
        for (int i = 0; i < numMonitorDevices; i++) {
            DataPoint p = null;
            synchronized (periodicReadingsMonitor) {
                // MonitorNames[i] must equal the trimmed text before '@' in the request, or the
                // field always shows NA.
                p = (DataPoint) periodicReadingsMonitor.get(MonitorNames[i]);
            }

            // A device with no reading yet, or with an error, is flagged on screen but does not
            // count against the limits check.
            if (p == null) {
                MonitorFields[i].setText("NA");
                MonitorFields[i].setForeground(Color.orange);
            } else if (p.error != 0) {
                MonitorFields[i].setText("Error");
                MonitorFields[i].setForeground(Color.red);
            } else {
                String s = nf.format(p.reading);
                // Single-character results such as "5" or "0" get two leading spaces, so "5"
                // becomes "  5".
                if (s.length() <= 1) {
                    s = "  " + s;
                }
                MonitorFields[i].setText(s);
                MonitorFields[i].setForeground(Color.blue);
                // The lower limit is inclusive and the upper limit exclusive. With Monmin 0 and
                // Monmax 10, a reading of 10.0 fails and 0.0 passes.
                if (p.reading >= Monmin[i] && p.reading < Monmax[i]) {
                    multiplier = multiplier * 1;
                } else {
                    messageWindow.severe("Monitor out of bounds" + MonitorNames[i], Color.red);
                    multiplier = multiplier * 0;
                }
            }
        }
        System.out.println("muliplier is " + multiplier);
        // multiplier can only be 0 or 1, so callmon is always reassigned here and the result
        // always reflects this scan alone.
        if (multiplier == 1) {
            callmon = true;
        }
        if (multiplier == 0) {
            callmon = false;
        }
        return callmon;
    }
///////////////////////////////


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // helper class used with the setting callback
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////  

    class SettingCommunication {

        public Thread thread = null;  // thread to interrupt when the setting completes
        public boolean settingComplete = false;
        /**
         * A nonzero start value means a SettingCommunication that never got a reply never reads as
         * a successful setting. A reply sets it to 0 on success or to the converted ACNET code on
         * error.
         */
        public int error = -763;  // some non zero thing
        public String dataRequest = null;

        SettingCommunication(String dataRequest, Thread thread) {
            this.dataRequest = dataRequest;
            this.thread = thread;
        }
    }
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Class for setting the callbacks for the setting job
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    class ScanDeviceSettingCallback extends TimedNumberCallback {

        SettingCommunication settingCommunication = null;

        ScanDeviceSettingCallback(SettingCommunication settingCommunication) {
            this.settingCommunication = settingCommunication;
        }

        @Override
        public void dataChanged(String dataRequest, TimedNumber timedNumber) {
            System.out.println("\n\t>>> Permanent Setting Callback " + "  " + dataRequest + "\t" + timedNumber);

            if (dataRequest == null) {
                return;
            }
            // this should actually never happen, but just in case, we only report errors
            if (settingCommunication == null) {
                if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                    TimedError te = (TimedError) timedNumber;

                    int errNumber = te.getErrorNumber();
                    int errFacility = te.getFacilityCode();

                    messageWindow.severe("Error on " + "Set" + errFacility + " " + errNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                return;
            }
            if (settingCommunication.dataRequest == null) {
                // this is a failure of some kind.. we just print all the messages and don't reset the setting
                // in progress
                if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                    TimedError te = (TimedError) timedNumber;

                    int errNumber = te.getErrorNumber();
                    int errFacility = te.getFacilityCode();

                    messageWindow.severe("Error on " + "Set" + errFacility + " " + errNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                return;
            }

            // The callback is attached to a shared setting job, so it also receives replies for
            // other requests on that job. Only an exact string match with the request this setData
            // issued counts as its reply.
            if (!settingCommunication.dataRequest.equals(dataRequest)) {
                // we should only act on callbacks for the request of the current setting
                return;
            }
            int error = 0;

            if (timedNumber instanceof gov.velvetro.controls.tools.timed.TimedError) {
                TimedError te = (TimedError) timedNumber;

                int errNumber = te.getErrorNumber();
                int errFacility = te.getFacilityCode();

                messageWindow.severe("Error on " + "Set" + errFacility + " " + errNumber, Color.red);
                messageWindow.severe("       " + te.getMessage(), Color.red);
                error = AcnetError.facilityErrorToErrorCode(errFacility, errNumber);
            }

            // error and settingComplete are written together under the object's lock, so a reader
            // that locks the same object sees both from the same reply.
            synchronized (settingCommunication) {
                settingCommunication.error = error;
                settingCommunication.settingComplete = true;
            }
            if (settingCommunication != null && settingCommunication.thread != null) {
                // The interrupt is the only thing that ends setData's 10 s wait early. Any other
                // interrupt of that thread also ends the wait, and then settingComplete decides
                // the result.
                settingCommunication.thread.interrupt();  // this "interrupt" wakes the waiting sleep of the setting method
            }
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Creates the setting job for the Quads
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void quadJobSetting() {
        Set<String> monitorSet = new HashSet<String>();
        for (int i = 0; i < set_Quads.size(); i++) {
            monitorSet.add((String) set_Quads.get(i));
        }
        // Duplicate entries in set_Quads collapse to one in the set. An empty list gives a job
        // over no devices.
        QsettingJob = daqClient.createSettingJob(monitorSet);

    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Creates the setting job for the RF cavities
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void RFCavJobSetting() {
        Set<String> monitorSet = new HashSet<String>();
        for (int i = 0; i < set_Cav.size(); i++) {
            monitorSet.add((String) set_Cav.get(i));
        }
        // Duplicate entries in set_Cav collapse to one in the set.
        RFsettingJob = daqClient.createSettingJob(monitorSet);

    }

    /**
     * set_dev is appended to on every call and never cleared, so it grows with each call.
     */
    public void JobSetting() {

        // setting names: second character of each device name replaced by '_'
        for (int i = 0; i < dev.size(); i++) {
            StringBuffer replaceString = new StringBuffer(new String(dev.get(i)));
            System.out.println("device " + replaceString.toString());
            // Each name in dev must have at least two characters, or setCharAt throws. For
            // example, "M:ABC" becomes "M_ABC".
            replaceString.setCharAt(1, '_');
            set_dev.add(replaceString.toString());

        }

        // The HashSet drops duplicate setting names before the job is created.
        Set<String> monitorSet = new HashSet<String>();
        for (int i = 0; i < dev.size(); i++) {

            monitorSet.add((String) set_dev.get(i));

        }

        System.out.println("set_dev " + set_dev.size());
        settingJob = daqClient.createSettingJob(monitorSet);
    }

    public void MotorJobSetting() {
        String Plev = "P_MTOF";
        Set<String> monitorSet = new HashSet<String>();

        monitorSet.add(Plev);

        // This replaces whatever settingJob JobSetting created. After this call, setData goes
        // through a job holding only this one device, and whichever of the two methods runs last
        // wins.
        settingJob = daqClient.createSettingJob(monitorSet);

    }
}
