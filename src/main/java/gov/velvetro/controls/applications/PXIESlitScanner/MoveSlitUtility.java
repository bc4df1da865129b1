/*
 * Moves a slit motor by a relative distance and blocks the calling thread until the move finishes,
 * fails or times out. moveSlit converts the distance to a signed step count with getNumSteps,
 * registers a ScanDeviceSettingCallback on the shared SettingJob and then sends the steps. The
 * callback records the outcome in a SettingCommunication and interrupts the waiting thread.
 * moveSlit then polls the shared dataReading and dataBasicStatus tables, which other code fills,
 * until a stop condition is seen. When data is requested, it also loads per-move state into a
 * shared DataScanCommunication under that object's lock before the setting is sent.
 */
package gov.velvetro.controls.applications.PXIESlitScanner;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.tools.timed.TimedShort;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;

public class MoveSlitUtility {

    Color darkGreen = PXIESlitScanner.darkGreen;
    ApplicationMessageWindow messageWindow;
    int waitPeriod = 50; // 50 msecs between polls of devices
    SettingJob scanDeviceSettingJob;
    /**
     * Readings keyed by device name or by reading-event name, shared with other threads, so every
     * lookup below holds the table's lock.
     */
    Hashtable<String, DAQDataPoint> dataReading;
    /**
     * Basic-status words keyed by device name, shared and locked the same way as dataReading.
     */
    Hashtable<String, DAQIntegerDataPoint> dataBasicStatus;

    public MoveSlitUtility(SettingJob job1,
            Hashtable<String, DAQDataPoint> dataReading,
            Hashtable<String, DAQIntegerDataPoint> dataBasicStatus) {
        super();
        this.messageWindow = ApplicationMessageWindow
                .getApplicationMessageWindow();
        this.dataReading = dataReading;
        this.dataBasicStatus = dataBasicStatus;
        this.scanDeviceSettingJob = job1;
    }

    /**
     * Plain move with no data taking: delegates with dataRequested false, null scan objects and
     * the secondSlitSetBad marker.
     */
    boolean moveSlit(String deviceName, String basicControl,
            ReadSetScaling positionScale, ReadSetScaling motorScale,
            String readingEvent, double delta,
            double currentPosition, String slit) {
        return moveSlit(deviceName, basicControl, positionScale, motorScale,
                readingEvent, delta, currentPosition, slit, false, null,
                null, DataScanCommunication.secondSlitSetBad);
    }

    @SuppressWarnings("unchecked")
    boolean moveSlit(String deviceName, String basicControl,
            ReadSetScaling positionScale, ReadSetScaling motorScale,
            String readingEvent, double delta,
            double currentPosition, String slit, boolean dataRequested,
            DataScanCommunication dataScanCommunication,
            ArrayList<ArrayList<Hashtable<String, DAQDataPoint>>> dataListVector,
            double secondSlitSet) {

        // With data requested, both scan objects are dereferenced later, so a null one ends the
        // move before anything is sent.
        if (dataRequested) {
            if ((dataScanCommunication == null) || (dataListVector == null)) {
                messageWindow.severe("null DAQ objects in moveSlit data taking",
                        Color.red);
                return false;
            }
        }

        // Target position in device units, used by the position-reached check in the motion loop.
        double finalPosition = currentPosition + delta;

        int timeOut = 150;

        if (delta == 0.0) {
            return true;
        }
        // The step count is written to the control device's ".RAW" property, and the callback
        // matches replies against this same string.
        String basicControlDataRequest = new String(basicControl) + ".RAW";
        Short numSteps = getNumSteps(deviceName, positionScale, motorScale,
                delta, 0.0);

        if (numSteps == null) {
            // messages already dumped
            messageWindow.severe(
                    deviceName + " Illegal conversion to steps " + delta,
                    Color.red);
            return false;
        }
        short numStepsToGo = numSteps.shortValue();

        // Poll budget grows with move size, for example 100 steps gives 150 + 200 = 350 polls of
        // about 50 ms each, roughly 17.5 s.
        int pollLimit = timeOut + Math.abs(numStepsToGo * 2);

        if (Math.abs(numStepsToGo) == 0) {
            System.out.println("Zero step move");
            if (!dataRequested) {
                return true;
            }
        }

        // Wraps the signed step count as a timed short reply so the setting job can send it.
        DAQData.Reply repl = TimedNumberFactory.toProto(new TimedShort(
                numStepsToGo));
        SettingCommunication settingCommunication = new SettingCommunication(
                basicControlDataRequest, Thread.currentThread());
        ScanDeviceSettingCallback callback = new ScanDeviceSettingCallback(
                settingCommunication);

        // The callback is registered before setData so a fast reply cannot arrive with no
        // listener; every exit path below removes it again.
        scanDeviceSettingJob.addDataCallback(callback);
        // A fresh per-move list is appended to the caller's list of lists, and the shared scan
        // state is reset for this move before the setting goes out.
        if (dataRequested) {
            ArrayList<Hashtable<String, DAQDataPoint>> dataListArray = new ArrayList<Hashtable<String, DAQDataPoint>>();
            dataListVector.add(dataListArray);
            synchronized (dataScanCommunication) {
                dataScanCommunication.dataList = dataListArray;
                dataScanCommunication.countDownDevice = new String(
                        readingEvent);
                dataScanCommunication.observedNonZero = false;
                dataScanCommunication.observedFinishZero = false;
                dataScanCommunication.secondSlitSet = secondSlitSet;
            }
        }

        boolean settingTimedOut;
        try {
            this.scanDeviceSettingJob.setData(
                    basicControlDataRequest, repl);
            // Assumed timed out until the callback's interrupt ends the sleep below.
            settingTimedOut = true;

        } catch (JobException e) {
            messageWindow.severe(deviceName + " " + slit + " "
                    + e.getFacilityCode() + " " + e.getErrorNumber(),
                    Color.red);
            messageWindow.severe("       " + e.toString(), Color.red);
            this.scanDeviceSettingJob.removeDataCallback(callback);
            resetDataScanCommunication(dataScanCommunication, dataRequested);
            return false;
        }

        // the setting callback interrupts this thread when the setting completes
        try {
            // If the callback's interrupt lands before this call, the thread's interrupt status is
            // already set and sleep throws at once, so an early reply is not lost.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            settingTimedOut = false;
        }
        if (settingTimedOut) {
            // timeout
            messageWindow.severe("Setting Communication Timeout for "
                    + deviceName + " " + slit + " "
                    + settingCommunication.error + "  "
                    + settingCommunication.settingComplete, Color.red);
            this.scanDeviceSettingJob.removeDataCallback(callback);
            resetDataScanCommunication(dataScanCommunication, dataRequested);
            return false;
        }

        // The callback stores 0 for a normal reply and an error code otherwise; a nonzero value
        // here means the device rejected the setting.
        if (settingCommunication.error != 0) {
            messageWindow.severe("Setting Communication Error for "
                    + deviceName + " " + slit + " "
                    + settingCommunication.error + "  "
                    + settingCommunication.settingComplete, Color.red);
            this.scanDeviceSettingJob.removeDataCallback(callback);
            resetDataScanCommunication(dataScanCommunication, dataRequested);
            return false;
        }

        // see if the counter is there
        boolean operationSuccess = true;
        int pollCount = 0;
        DAQDataPoint dataPoint = null;
        // With a reading event, first wait for a new count-down reading, detected by a change in
        // its count field, so the loop below does not act on a value read before the setting.
        if (readingEvent != null) {

            synchronized (dataReading) {
                dataPoint = dataReading.get(readingEvent);
            }
            if (dataPoint == null) {
                this.scanDeviceSettingJob.removeDataCallback(callback);
                messageWindow.severe("Error in Reading back " + deviceName
                        + " step count down", Color.red);
                resetDataScanCommunication(dataScanCommunication, dataRequested);
                return false;
            }
            if (dataPoint.error != 0) {
                this.scanDeviceSettingJob.removeDataCallback(callback);
                messageWindow.severe("Error in Reading back " + deviceName
                        + " step count down", Color.red);
                resetDataScanCommunication(dataScanCommunication, dataRequested);
                return false;
            }
            // Sample counter taken before polling; any later reading with a different count ends
            // the wait.
            long referenceCount = dataPoint.count;
            boolean waiting = true;
            pollCount = 0;
            while (waiting) {
                try {
                    Thread.sleep(waitPeriod);
                } catch (InterruptedException e1) {
                }
                synchronized (dataReading) {
                    dataPoint = dataReading.get(readingEvent);
                }
                if (dataPoint == null) {
                    this.scanDeviceSettingJob.removeDataCallback(callback);
                    messageWindow.severe("Error in Reading back " + deviceName
                            + " step count down", Color.red);
                    resetDataScanCommunication(dataScanCommunication,
                            dataRequested);
                    return false;
                }

                if (dataPoint.error != 0) {
                    this.scanDeviceSettingJob.removeDataCallback(callback);
                    messageWindow.severe("Error in Reading back " + deviceName
                            + " step count down", Color.red);
                    resetDataScanCommunication(dataScanCommunication,
                            dataRequested);
                    return false;
                }
                if (dataPoint.count != referenceCount) {
                    waiting = false;
                }

                if (waiting) {
                    pollCount++;
                    if (pollCount > pollLimit) {
                        this.scanDeviceSettingJob.removeDataCallback(callback);
                        messageWindow.severe(deviceName
                                + " Move Slit Timeout", Color.red);
                        resetDataScanCommunication(dataScanCommunication, dataRequested);
                        return false;
                    }
                }
            }
        }

        boolean positionStatus = true;
        pollCount = 0;
        // Motion loop: each pass rereads position, count-down and status, clears positionStatus
        // when any stop condition holds, and counts the pass against pollLimit.
        while (positionStatus) {
            try {
                Thread.sleep(waitPeriod);
            } catch (InterruptedException e) {
            }

            DAQDataPoint positionDataPoint;
            synchronized (dataReading) {
                positionDataPoint = dataReading.get(deviceName);
            }
            if (positionDataPoint == null) {
                this.scanDeviceSettingJob.removeDataCallback(callback);
                messageWindow.severe("Error in Reading back " + deviceName
                        + " position", Color.red);
                resetDataScanCommunication(dataScanCommunication, dataRequested);
                return false;
            }

            if (positionDataPoint.error != 0) {
                this.scanDeviceSettingJob.removeDataCallback(callback);
                messageWindow.severe("Error in Reading back " + deviceName
                        + " position", Color.red);
                resetDataScanCommunication(dataScanCommunication, dataRequested);
                return false;
            }

            // The count-down is reread on every pass because the stop test below uses its latest
            // value.
            if (readingEvent != null) {
                // get step count down reading
                synchronized (dataReading) {
                    dataPoint = dataReading.get(readingEvent);
                }
                if (dataPoint == null) {
                    this.scanDeviceSettingJob.removeDataCallback(callback);
                    messageWindow.severe("Error in Reading back " + deviceName
                            + " step count down", Color.red);
                    resetDataScanCommunication(dataScanCommunication, dataRequested);
                    return false;
                }

                if (dataPoint.error != 0) {
                    this.scanDeviceSettingJob.removeDataCallback(callback);
                    messageWindow.severe("Error in Reading back " + deviceName
                            + " step count down", Color.red);
                    resetDataScanCommunication(dataScanCommunication, dataRequested);
                    return false;
                }
            }

            // get basic controller status
            DAQIntegerDataPoint idataPoint;
            synchronized (dataBasicStatus) {
                idataPoint = dataBasicStatus.get(deviceName);
            }
            if (idataPoint == null) {
                this.scanDeviceSettingJob.removeDataCallback(callback);
                messageWindow.severe("Error in Reading back " + deviceName
                        + " basic status", Color.red);
                resetDataScanCommunication(dataScanCommunication, dataRequested);
                return false;
            }

            if (idataPoint.error != 0) {
                this.scanDeviceSettingJob.removeDataCallback(callback);
                messageWindow.severe("Error in Reading back " + deviceName
                        + " basic status", Color.red);
                resetDataScanCommunication(dataScanCommunication, dataRequested);
                return false;
            }
           
            boolean eventBasedMotion = false;

            // With a reading event, the move is done when the count-down drops below 1 in
            // magnitude; without one, only the position test applies.
            if (readingEvent != null) {
                // basic motion complete
                if (Math.abs(dataPoint.reading) < 1.0) {
                    positionStatus = false;
                }

                eventBasedMotion = true;
            } else {
                if (Math.abs(positionDataPoint.reading - finalPosition) < .01) {
                    positionStatus = false;
                }
            }

            // Reaching the target within 0.01 device units also stops, even for event-based moves.
            if (Math.abs(positionDataPoint.reading - finalPosition) < .01) {
                positionStatus = false;
            }

            // end switch bits of the basic status: 4 for plus, 8 for minus
            if (delta > 0.0) {
                if ((idataPoint.status & 4) != 0) {
                    positionStatus = false;
                }
            } else if (delta < 0.0) {
                if ((idataPoint.status & 8) != 0) {
                    positionStatus = false;
                }
            } else {
                if (((idataPoint.status & 8) != 0)
                        || ((idataPoint.status & 4) != 0)) {
                    positionStatus = false;
                }
            }
            
            // we will wait for the count down to hit zero
            if (eventBasedMotion && dataRequested) {
                synchronized (dataScanCommunication) {
                    if (!dataScanCommunication.observedFinishZero) {
                        positionStatus = true;
                    }
                }
            }

            if (positionStatus) {
                pollCount++;
                if (pollCount > pollLimit) {
                    // Short data-taking moves of at most 40 steps that reach the poll limit are
                    // reported as success, not as a timeout.
                    if (dataRequested && Math.abs(numStepsToGo) <= 40) {
                        this.scanDeviceSettingJob.removeDataCallback(callback);
                        resetDataScanCommunication(dataScanCommunication, dataRequested);
                        return true;
                    }
                    this.scanDeviceSettingJob.removeDataCallback(callback);
                    messageWindow.severe(deviceName + " Move Slit Timeout",
                            Color.red);
                    resetDataScanCommunication(dataScanCommunication, dataRequested);
                    return false;
                }
            }
        } // while moving

        // Normal completion: shared state is reset and the callback removed, as on the error
        // paths.
        resetDataScanCommunication(dataScanCommunication, dataRequested);

        this.scanDeviceSettingJob.removeDataCallback(callback);

        return true;
    }

    /**
     * Clears the shared scan state only for moves that did not request data; when dataRequested is
     * true or the object is null it leaves the state untouched.
     */
    void resetDataScanCommunication(
            DataScanCommunication dataScanCommunication, boolean dataRequested) {

        if (dataRequested) {
            return;
        }

        if (dataScanCommunication == null) {
            return;
        }

        synchronized (dataScanCommunication) {
            dataScanCommunication.dataList = null;
            dataScanCommunication.countDownDevice = null;
            dataScanCommunication.observedNonZero = false;
            dataScanCommunication.observedFinishZero = false;
            dataScanCommunication.secondSlitSet = DataScanCommunication.secondSlitSetBad;
        }
    }

    /**
     * Turns a distance into signed motor steps: both delta and currentPosition are converted with
     * scale.pdcupu, their difference goes through motorScale.pdpucu, and the result is rounded.
     * Returns null after showing messages on any scaling error or an out-of-range result.
     */
    Short getNumSteps(String deviceName, ReadSetScaling scale,
            ReadSetScaling motorScale, double delta, double currentPosition) {

        double finalCounts = 0.0;
        try {
            finalCounts = scale.pdcupu(delta);
        } catch (AcnetException e1) {
            messageWindow.severe("Error Scaling new Position " + deviceName,
                    Color.red);
            messageWindow.severe(e1.toString(), Color.red);
            return null;
        }

        double currentCounts = 0.0;
        try {
            currentCounts = scale.pdcupu(currentPosition);
        } catch (AcnetException e1) {
            messageWindow.severe("Error Scaling present Positon " + deviceName,
                    Color.red);
            messageWindow.severe(e1.toString(), Color.red);
            return null;
        }

        double numSteps = 0.0;
        double deltaCounts = finalCounts - currentCounts;
        try {
            numSteps = motorScale.pdpucu(deltaCounts);
        } catch (AcnetException e1) {
            messageWindow.severe("Error Scaling to Steps " + deviceName,
                    Color.red);
            messageWindow.severe(e1.toString(), Color.red);
            return null;
        }
        // Only a warning; the rounding below still turns an exact zero into -1, because zero takes
        // the negative branch.
        if (numSteps == 0.0) {
            messageWindow.severe("Number of steps is 0", Color.red);
        }

        boolean positive = true;

        // Adding or subtracting 0.5 before the truncating cast rounds half away from zero, for
        // example 2.3 becomes 2 and -2.6 becomes -3.1, cast to -3.
        if (numSteps > 0.0) {
            numSteps = numSteps + .5;

        } else {
            numSteps = numSteps - .5;
            positive = false;
        }

        // Rejects values whose cast would overflow a short: anything at or above 32768, or at or
        // below -32769, after rounding.
        if (numSteps >= Short.MAX_VALUE + 1.0 || numSteps <= Short.MIN_VALUE - 1.0) {
            messageWindow.severe("Number of steps out of range " + deviceName, Color.red);
            return null;
        }
        short shortSteps = (short) numSteps;
        // A nonzero distance smaller than half a step still moves one step in its own direction,
        // for example 0.3 becomes 0.8, truncates to 0 and is then set to 1.
        if (shortSteps == 0) {
            if (positive) {
                shortSteps = 1;
            } else {
                shortSteps = -1;
            }
            messageWindow.severe(
                    "Calculated number of steps is 0---set to " + shortSteps,
                    Color.red);
        }
        return new Short(shortSteps);
    }

    /**
     * Inverse of getNumSteps: steps go to counts through motorScale.pdcupu, the counts of position
     * 0.0 are added as a reference, and scale.pdpucu turns the sum back into device units. Returns
     * null after showing messages if any scaling step throws.
     */
    Double getDeltammFromSteps(int steps, String deviceName, ReadSetScaling scale,
            ReadSetScaling motorScale) {

        double numCounts = 0.0;
        double referenceCounts = 0.0;

        try {
            numCounts = motorScale.pdcupu(steps);

        } catch (AcnetException e1) {
            messageWindow.severe("Error Scaling to Steps " + deviceName,
                    Color.red);
            messageWindow.severe(e1.toString(), Color.red);
            return null;
        }

        try {
            referenceCounts = scale.pdcupu(0.0);
        } catch (AcnetException e1) {
            messageWindow.severe("Error Scaling to Steps " + deviceName,
                    Color.red);
            messageWindow.severe(e1.toString(), Color.red);
            return null;
        }

        double delta = 0.0;

        try {
            delta = scale.pdpucu(numCounts + referenceCounts);
        } catch (AcnetException e1) {
            messageWindow.severe("Error Scaling to Steps " + deviceName,
                    Color.red);
            messageWindow.severe(e1.toString(), Color.red);
            return null;
        }
        return new Double(delta);
    }

    /**
     * Hand-off between the setting callback and the thread waiting in moveSlit: the device name to
     * match, the thread to interrupt and the reported outcome.
     */
    class SettingCommunication {
        public Thread thread = null;
        public boolean settingComplete = false;
        /**
         * Holds its initial nonzero value until the callback writes the real result, so a report
         * made before any reply still shows a nonzero error.
         */
        public int error = -763;
        public String dataRequest = null;

        SettingCommunication(String dataRequest, Thread thread) {
            super();
            this.dataRequest = dataRequest;
            this.thread = thread;
        }
    }

    /**
     * Listens for setting replies on the shared job and reports the result of the matching setting
     * only.
     */
    class ScanDeviceSettingCallback extends TimedNumberCallback {

        SettingCommunication settingCommunication = null;

        ApplicationMessageWindow messageWindow;

        ScanDeviceSettingCallback(
                MoveSlitUtility.SettingCommunication settingCommunication) {
            this.settingCommunication = settingCommunication;
            messageWindow = ApplicationMessageWindow
                    .getApplicationMessageWindow();
        }

        /**
         * Replies with a null name are ignored, and replies when no request is pending only have
         * their errors shown. Replies for other devices on the same job are skipped.
         */
        public void dataChanged(String name, TimedNumber data) {

            if (name == null) {
                return;
            }

            if (settingCommunication == null) {
                if (data instanceof TimedError) {
                    TimedError te = (TimedError) data;

                    int errNum = te.getErrorNumber();
                    int facilityNumber = te.getFacilityCode();
                    messageWindow.severe(
                            "Error on Set" + facilityNumber + " " + errNum,
                            Color.red);
                    messageWindow.severe("       " + te.getMessage(),
                            Color.red);
                }
                return;
            }

            if (settingCommunication.dataRequest == null) {
                if (data instanceof TimedError) {
                    TimedError te = (TimedError) data;

                    int errNum = te.getErrorNumber();
                    int facilityNumber = te.getFacilityCode();
                    messageWindow.severe(
                            "Error on Set" + facilityNumber + " " + errNum,
                            Color.red);
                    messageWindow.severe("       " + te.getMessage(),
                            Color.red);
                }
                return;
            }

            if (settingCommunication.dataRequest.equals(name) == false) {
                return;
            }

            // Zero means success; a TimedError reply is turned into a single error code from its
            // facility and error numbers.
            int error = 0;

            if (data instanceof TimedError) {
                TimedError te = (TimedError) data;

                int errNum = te.getErrorNumber();
                int facilityNumber = te.getFacilityCode();
                messageWindow.severe(
                        "Error on Set" + facilityNumber + " " + errNum,
                        Color.red);
                messageWindow.severe("       " + te.getMessage(), Color.red);

                error = AcnetError.facilityErrorToErrorCode(facilityNumber,
                        errNum);
            }

            // Both fields are written under the object's lock before the interrupt, so the woken
            // thread sees the result.
            synchronized (settingCommunication) {
                settingCommunication.error = error;
                settingCommunication.settingComplete = true;
            }

            // Interrupting the thread ends the 10 s sleep in moveSlit early, which is how that
            // method tells a reply from a timeout.
            if (settingCommunication.thread != null) {
                settingCommunication.thread.interrupt();
            }
        }
    }
}
