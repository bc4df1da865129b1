/*
 * Collects per-device beam loss readings from one DaqJob that fires on the sample event, groups
 * them by event occurrence, and on each update event publishes a sliding-window average per device
 * plus scaled integer totals. The configured clock and data events reach handleEvent, which routes
 * them to arm, disarm, sample, abort, abortReset and blmsReset; these only record the event time
 * plus its delay. handleDaqJobReading checks those recorded times to decide whether to keep a
 * reading, and update consumes the kept readings, with lock serializing the two. run starts the
 * event observers and then the daq job, and on interrupt unregisters the observers and stops the
 * job.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorObject;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 
 * A thread class which manages a single {@link DaqJob} instance to collect BLM
 * MI per event loss samples. Arming, disarming, sampling and updating the
 * average loss level devices are triggered with events.
 * 
 * 
 */
public class MIBLMSLossEventAverageDevicesThread extends MIBLMSThread implements MIBLMSDaqJobReadingListener, MIBLMSEventListener, MIBLMSDaqJobControlListener {

    private static final long serialVersionUID = 1L;

    private final static Logger logger = Logger.getLogger(MIBLMSLossEventAverageDevicesThread.class.getName());

    /**
     * Milliseconds of history kept for averaging, used when the constructor gets null or a value
     * under 66.
     */
    private final static Long AVERAGE_TIME_INTERVAL_DEFAULT = 60000L; // 60 seconds.

    /**
     * Used when minimumSamples is null or below 1.
     */
    private final static Integer MINIMUM_SAMPLE_COUNT_DEFAULT = 3;
    
    /**
     * Milliseconds an abort reset must follow its abort before sampling resumes, used when the
     * given value is null or negative.
     */
    private final static Long MINIMUM_TIME_AFTER_ABORT_RESET_DEFAULT = 66L;

    private final static Boolean SAMPLE_WHILE_ABORTED_DEFAULT = false;

    /**
     * Event time plus delay of the latest abort; null until the first abort, which keeps
     * isAborted() false.
     */
    private Date abortDate;

    private ClockEvent abortEvent;

    private Date abortResetDate;

    private ClockEvent abortResetEvent;

    /**
     * Samples whose key date is more than this many milliseconds before the update event's date
     * are dropped in update.
     */
    private Long averageTimeInterval;

    private Date blmsResetDate;

    private ClockEvent blmsResetEvent;

    private DaqJob daqJob;

    /**
     * Key is one sample event occurrence (event plus reading date); the value holds one loss per
     * position in lossDeviceNames, with null where that device has not reported yet. update
     * iterates this map while holding lock.
     */
    private SortedMap<MIBLMSEvent, Double[]> sampleEventLossesMap = Collections.synchronizedSortedMap(new TreeMap<MIBLMSEvent, Double[]>());

    /**
     * Set by abort and abortReset but read only by the ignored-sample log line; the keep-or-drop
     * decision uses the date-based isAborted() instead.
     */
    private Boolean isAborted = false;

    /**
     * Like isAborted, this flag appears only in the log, while isArmed() decides from the arm,
     * disarm and sample dates.
     */
    private Boolean isArmed = false;

    /**
     * Must hold at least as many names as lossDeviceNames, since update indexes the handles opened
     * from it by the same position i.
     */
    private String[] lossAverageDeviceNames;

    private OpenAccessClientData[] lossAverageReadingDevices;

    private String lossAveragesArrayDeviceName;

    private OpenAccessClientData lossAveragesArrayReadingDevice;

    private OpenAccessClientData lossAveragesArraySettingDevice;

    private String lossAveragesSumDeviceName;

    private OpenAccessClientData lossAveragesSumReadingDevice;

    private String[] lossDeviceNames;

    private Integer minimumSampleCount;
    
    private Long minimumTimeAfterAbortResetToSample;

    private ClockEvent disarmEvent;

    private ClockEvent sampleEvent;

    private Boolean sampleWhileAborted;

    private DataEvent updateEvent;

    private ClockEvent armEvent;

    /**
     * Kept in step with eventCallbacks: entry k of each list is an event and the callback
     * registered on it, which cancelEventJobs relies on to unregister the right pair.
     */
    private ArrayList<DataEvent> observedEvents = new ArrayList<DataEvent>();

    private ArrayList<MIBLMSEventCallback> eventCallbacks = new ArrayList<MIBLMSEventCallback>();

    /**
     * Common lock protecting the thread state.
     */
    protected ReentrantLock lock = new ReentrantLock();

    private Date armDate;

    private Date disarmDate;

    private Date sampleDate;

    private OpenAccessClientData[] lossAverageSettingDevices;

    private String lossAveragesCollimationSumDeviceName;

    private String lossAveragesRingSumDeviceName;

    private String[] lossCollimationDeviceNames;

    /**
     * Positions in lossDeviceNames of the collimation devices; stays null when no collimation
     * names are given, and ArrayUtils.contains then returns false, so every device counts toward
     * the ring sum.
     */
    private int[] lossCollimationDeviceIndices;

    private OpenAccessClientData lossAveragesCollimationSumReadingDevice;

    private OpenAccessClientData lossAveragesRingSumReadingDevice;

    public MIBLMSLossEventAverageDevicesThread(String name, String[] lossDeviceNames, String[] lossCollimationDeviceNames, String[] lossAverageDeviceNames, String lossAveragesArrayDeviceName, String lossAveragesSumDeviceName, String lossAveragesCollimationSumDeviceName, String lossAveragesRingSumDeviceName,
            ClockEvent armEvent, ClockEvent sampleEvent, DataEvent updateEvent, ClockEvent disarmEvent, ClockEvent abortEvent, ClockEvent abortResetEvent, ClockEvent blmsResetEvent, Boolean sampleWhileAbortedSetting, Long averageInterval, Long minimumTimeAfterAbortReset, Integer minimumSamples) {
        
        super(name);
        // The device name arrays are stored as given, and their order defines the index used by
        // the per-event loss arrays and by every per-device output handle.
        this.lossDeviceNames = lossDeviceNames;

        this.lossCollimationDeviceNames = lossCollimationDeviceNames;

        this.lossAverageDeviceNames = lossAverageDeviceNames;

        this.lossAveragesArrayDeviceName = lossAveragesArrayDeviceName;

        this.lossAveragesCollimationSumDeviceName = lossAveragesCollimationSumDeviceName;

        this.lossAveragesRingSumDeviceName = lossAveragesRingSumDeviceName;

        this.lossAveragesSumDeviceName = lossAveragesSumDeviceName;

        this.armEvent = armEvent;

        this.sampleEvent = sampleEvent;

        this.updateEvent = updateEvent;

        this.disarmEvent = disarmEvent;

        this.abortEvent = abortEvent;

        this.abortResetEvent = abortResetEvent;

        this.blmsResetEvent = blmsResetEvent;

        // Null settings fall back to the defaults; for example averageInterval 50 fails the 66 ms
        // floor and becomes 60000, and minimumSamples 0 becomes 3.
        this.sampleWhileAborted = sampleWhileAbortedSetting != null ? sampleWhileAbortedSetting : SAMPLE_WHILE_ABORTED_DEFAULT;

        this.averageTimeInterval = averageInterval != null && averageInterval >= 66L ? averageInterval : AVERAGE_TIME_INTERVAL_DEFAULT;

        this.minimumTimeAfterAbortResetToSample = minimumTimeAfterAbortReset != null && minimumTimeAfterAbortReset >= 0 ? minimumTimeAfterAbortReset : MINIMUM_TIME_AFTER_ABORT_RESET_DEFAULT;

        this.minimumSampleCount = minimumSamples != null && minimumSamples >= 1 ? minimumSamples : MINIMUM_SAMPLE_COUNT_DEFAULT;

        // Open up client side access to the setting and reading devices.
        this.lossAverageReadingDevices = Miblms.getDevices(this.lossAverageDeviceNames, 12);
        this.lossAverageSettingDevices = Miblms.getDevices(this.lossAverageDeviceNames, 13);

        // Each output name is opened once with 12 and once with 13, giving the separate reading
        // and setting handles that update writes to and reads from.
        this.lossAveragesArrayReadingDevice = Miblms.getDevice(this.lossAveragesArrayDeviceName, 12);
        this.lossAveragesArraySettingDevice = Miblms.getDevice(this.lossAveragesArrayDeviceName, 13);

        this.lossAveragesArraySettingDevice.setReflectSettings(false);

        this.lossAveragesCollimationSumReadingDevice = Miblms.getDevice(this.lossAveragesCollimationSumDeviceName, 12);

        this.lossAveragesRingSumReadingDevice = Miblms.getDevice(this.lossAveragesRingSumDeviceName, 12);

        this.lossAveragesSumReadingDevice = Miblms.getDevice(this.lossAveragesSumDeviceName, 12);

        // Maps collimation names to their positions, in lossDeviceNames order: with
        // lossDeviceNames {A,B,C} and collimation names {C,A}, the indices become [0,2].
        if (this.lossCollimationDeviceNames != null) {
            this.lossCollimationDeviceIndices = new int[this.lossCollimationDeviceNames.length];

            int collimationIndex = 0;
            for (int deviceIndex = 0; deviceIndex < this.lossDeviceNames.length; deviceIndex++) {
                if (ArrayUtils.contains(this.lossCollimationDeviceNames, this.lossDeviceNames[deviceIndex])) {
                    this.lossCollimationDeviceIndices[collimationIndex++] = deviceIndex;
                }
            }
        }
    }

    @Override
    public void handleDaqJobCompleted() {
        logger.log(Level.FINE, "DaqJob completed.");
    }

    @Override
    public void handleDaqJobConnectionLost() {
        logger.log(Level.WARNING, "DaqJob connection lost!");
    }

    @Override
    public void handleDaqJobConnectionReestablished() {
        logger.log(Level.INFO, "DaqJob connection re-established.");
    }

    @Override
    public void handleDaqJobError(WhatDaq daq, Integer errorCode) {
        // %S upper-cases the device name, property name and error text in the warning.
        logger.log(Level.WARNING, String.format("Acnet error %1$S %2$S <%3$S>.", daq.getDeviceName(), AcceleratorObject.getPropertyName(daq.getPropertyIndex()), AcnetError.errorCodeToNumericText(errorCode)));
    }

    /**
     * True when an abort has been seen and either no reset has followed or the reset came too soon
     * after it. Example with a 66 ms minimum: abort at 1000 and reset at 1050 gives 50 < 66, so it
     * stays aborted. A new abort at 2000 after a reset at 1050 gives a negative difference, which
     * is also aborted until the next reset.
     */
    private boolean isAborted() {
        if (this.abortDate == null) {
            return false;
        }

        if ((this.abortResetDate == null) || ((this.abortResetDate.getTime() - this.abortDate.getTime()) < this.minimumTimeAfterAbortResetToSample)) {
            return true;
        }

        return false;
    }

    /**
     * True when an arm has been seen and there is no disarm yet, or the arm is newer than the
     * disarm, or the latest sample lies in [arm, disarm). Example: arm 100, sample 150, disarm 200
     * stays armed, so readings for that sample that arrive after the disarm still count. A sample
     * at 250 would fail the third test.
     */
    private boolean isArmed() {
        if (this.armDate == null) {
            return false;
        }
        
        if ((this.disarmDate == null) || 
                (this.armDate.compareTo(this.disarmDate) > 0) || 
                ((this.sampleDate != null) && (this.sampleDate.compareTo(this.armDate) >= 0) && (this.sampleDate.compareTo(this.disarmDate) < 0))) {
            return true;
        }

        return false;
    }

    /**
     * Requires at least one BLMs reset. It then passes when no abort has occurred, when the reset
     * is newer than the latest abort, or when sampleWhileAborted is set. Example: abort at 500 and
     * BLMs reset at 400 passes only if sampleWhileAborted is set.
     */
    private boolean armBLMsReset() {
        if (this.blmsResetDate == null) {
            return false;
        }
        
        if ((this.abortDate == null) || 
            (this.blmsResetDate.compareTo(this.abortDate) > 0) || 
            (this.sampleWhileAborted)) {
            return true;
        }

        return false;
    }

    /**
     * Called once per device reading on each sample event. index and deviceCount come from the
     * per-device callback built in startDaqJob, so index is always below the array size created
     * here.
     */
    @Override
    public void handleDaqJobReading(WhatDaq daq, Date date, DataEvent event, Double loss, String label, Integer index, Integer deviceCount) {
        try {
            this.lock.lock();

            // All three gates must pass: armed by date, BLMs reset after any abort (or sampling
            // while aborted allowed), and not within an abort window; otherwise the reading is
            // only logged.
            if (isArmed() && armBLMsReset() && !isAborted()) {
                // Readings from different devices whose keys compare equal under the map's
                // ordering share one array, so one event occurrence collects every device's loss.
                MIBLMSEvent lossEvent = new MIBLMSEvent(event, date);

                // Get the sample losses associated with with the reading's event.
                Double[] losses = sampleEventLossesMap.get(lossEvent);
                if (losses == null) {
                    // The first reading of an occurrence creates an all-null array, and the put
                    // below stores it; later readings update the stored array in place.
                    losses = new Double[deviceCount];
                }

                // Associate the reading with the loss sample based on the device index.
                losses[index] = loss;
                // Add the updated data back into the map.
                sampleEventLossesMap.put(lossEvent, losses);

                // Show the sample in the log.
                logger.log(Level.FINEST, String.format("%1$S %2$.6f %3$S", daq.getDeviceName(), loss, label));
            }
            else
            {
                // Each recorded date is printed as year-month-day hour:minute:second.millisecond,
                // or "null" when that event has not been seen.
                logger.log(Level.FINEST, String.format("Ignored loss sample. Abort Date: %1$S, Abort Reset Date: %2$S, BLMs Reset Date: %3$S, Arm Date: %4$S, Sample Date: %5$S, Disarm Date: %6$S, Is Aborted: %7$b, Is Armed: %8$b, Is Sample While Aborted: %9$b.", 
                        this.abortDate != null ? String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", this.abortDate) : "null",
                        this.abortResetDate != null ? String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", this.abortResetDate) : "null",
                        this.blmsResetDate != null ? String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", this.blmsResetDate) : "null",
                        this.armDate != null ? String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", this.armDate) : "null",
                        this.sampleDate != null ? String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", this.sampleDate) : "null",
                        this.disarmDate != null ? String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", this.disarmDate) : "null",
                        this.isAborted, this.isArmed, this.sampleWhileAborted));
            }
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void handleDaqJobRestarted() {
        logger.log(Level.INFO, "DaqJob restarted.");
    }

    @Override
    public void handleDaqJobRestartFailed(Throwable e) {
        logger.log(Level.SEVERE, "DaqJob failed to restart!", e);
    }

    /**
     * The checks are independent rather than else-if, so an event equal to several configured
     * events runs each matching handler. armEvent, sampleEvent and updateEvent are dereferenced
     * without a null check and must be set.
     */
    @Override
    public void handleEvent(DataEvent firedEvent, DataEvent triggerEvent) {
        // Classify event.
        if (this.armEvent.equals(firedEvent)) {
            arm(triggerEvent);
        }

        if (this.sampleEvent.equals(firedEvent)) {
            sample(triggerEvent);
        }

        if (this.updateEvent.equals(firedEvent)) {
            update(triggerEvent);
        }

        if (this.disarmEvent != null && this.disarmEvent.equals(firedEvent)) {
            disarm(triggerEvent);
        }
        
        if (this.abortEvent != null && this.abortEvent.equals(firedEvent)) {
            abort(triggerEvent);
        }

        if (this.abortResetEvent != null && this.abortResetEvent.equals(firedEvent)) {
            abortReset(triggerEvent);
        }
        
        if (this.blmsResetEvent != null && this.blmsResetEvent.equals(firedEvent)) {
            blmsReset(triggerEvent);
        }
    }

    /**
     * Stores the sample time that isArmed() compares with the arm and disarm times; the log shows
     * how far the current time lags that computed time.
     */
    private void sample(DataEvent event) {
        this.sampleDate = new Date(event.getDate().getTime() + this.sampleEvent.getDelay());

        Date date = new Date();
        logger.log(Level.FINE, String.format("%1$s Sample event detected: %2$S, event time: %3$tY-%3$tm-%3$td %3$tH:%3$tM:%3$tS.%3$tL, event+delay time: %4$tY-%4$tm-%4$td %4$tH:%4$tM:%4$tS.%4$tL, time now: %5$tY-%5$tm-%5$td %5$tH:%5$tM:%5$tS.%5$tL, time difference: %6$d mS.",
                getName(), this.sampleEvent.toTerseString(), event.getDate(), this.sampleDate, date, date.getTime() - this.sampleDate.getTime()));
    }

    /**
     * The stored time is what armBLMsReset() compares against the latest abort.
     */
    private void blmsReset(DataEvent event) {
        this.blmsResetDate = new Date(event.getDate().getTime() + this.blmsResetEvent.getDelay());

        Date date = new Date();
        logger.log(Level.FINE, String.format("%1$s BLMs reset event detected: %2$S, event time: %3$tY-%3$tm-%3$td %3$tH:%3$tM:%3$tS.%3$tL, event+delay time: %4$tY-%4$tm-%4$td %4$tH:%4$tM:%4$tS.%4$tL, time now: %5$tY-%5$tm-%5$td %5$tH:%5$tM:%5$tS.%5$tL, time difference: %6$d mS.",
                getName(), this.blmsResetEvent.toTerseString(), event.getDate(), this.blmsResetDate, date, date.getTime() - this.blmsResetDate.getTime()));
    }

    /**
     * armDate rather than isArmed is what later gates readings, so a re-arm after a disarm
     * re-enables sampling by making armDate the newer date.
     */
    private void arm(DataEvent event) {
        this.isArmed = true;

        this.armDate = new Date(event.getDate().getTime() + this.armEvent.getDelay());

        Date date = new Date();
        logger.log(Level.FINE, String.format("%1$s Arm event detected: %2$S, event time: %3$tY-%3$tm-%3$td %3$tH:%3$tM:%3$tS.%3$tL, event+delay time: %4$tY-%4$tm-%4$td %4$tH:%4$tM:%4$tS.%4$tL, time now: %5$tY-%5$tm-%5$td %5$tH:%5$tM:%5$tS.%5$tL, time difference: %6$d mS.",
                getName(), this.armEvent.toTerseString(), event.getDate(), this.armDate, date, date.getTime() - this.armDate.getTime()));
    }

    /**
     * A disarm only blocks readings once it is newer than the arm and the latest sample is not
     * inside the armed window.
     */
    private void disarm(DataEvent event) {
        this.isArmed = false;

        this.disarmDate = new Date(event.getDate().getTime() + this.disarmEvent.getDelay());

        Date date = new Date();
        logger.log(Level.FINE, String.format("%1$s Disarm event detected: %2$S, event time: %3$tY-%3$tm-%3$td %3$tH:%3$tM:%3$tS.%3$tL, event+delay time: %4$tY-%4$tm-%4$td %4$tH:%4$tM:%4$tS.%4$tL, time now: %5$tY-%5$tm-%5$td %5$tH:%5$tM:%5$tS.%5$tL, time difference: %6$d mS.",
                getName(), this.disarmEvent.toTerseString(), event.getDate(), this.disarmDate, date, date.getTime() - this.disarmDate.getTime()));
    }

    /**
     * Setting abortDate makes isAborted() true until an abort reset at least the minimum gap later
     * is recorded.
     */
    private void abort(DataEvent event) {
        this.isAborted = true;

        this.abortDate = new Date(event.getDate().getTime() + this.abortEvent.getDelay());

        Date date = new Date();
        logger.log(Level.FINE, String.format("%1$s Abort event detected: %2$S, event time: %3$tY-%3$tm-%3$td %3$tH:%3$tM:%3$tS.%3$tL, event+delay time: %4$tY-%4$tm-%4$td %4$tH:%4$tM:%4$tS.%4$tL, time now: %5$tY-%5$tm-%5$td %5$tH:%5$tM:%5$tS.%5$tL, time difference: %6$d mS.",
                getName(), this.abortEvent.toTerseString(), event.getDate(), this.abortDate, date, date.getTime() - this.abortDate.getTime()));
    }

    /**
     * The reset only ends the abort if its time minus the abort time reaches
     * minimumTimeAfterAbortResetToSample.
     */
    private void abortReset(DataEvent event) {
        this.isAborted = false;

        this.abortResetDate = new Date(event.getDate().getTime() + this.abortResetEvent.getDelay());

        Date date = new Date();
        logger.log(Level.FINE, String.format("%1$s Abort reset event detected: %2$S, event time: %3$tY-%3$tm-%3$td %3$tH:%3$tM:%3$tS.%3$tL, event+delay time: %4$tY-%4$tm-%4$td %4$tH:%4$tM:%4$tS.%4$tL, time now: %5$tY-%5$tm-%5$td %5$tH:%5$tM:%5$tS.%5$tL, time difference: %6$d mS.",
                getName(), this.abortResetEvent.toTerseString(), event.getDate(), this.abortResetDate, date, date.getTime() - this.abortResetDate.getTime()));
    }

    /**
     * Observers are registered before the daq job starts so that arm and reset events are tracked
     * before the first readings arrive.
     */
    @Override
    public void run() {
        super.run();
        
        logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));

        try {
            startEventJobs();
            startDaqJob();

            Thread.sleep(1000L);

            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // The counter advances about once a second while the thread runs.
                    this.heartBeat++;
                } catch (Exception e) {
                    logger.log(Level.SEVERE, String.format("Exception occured in thread \"%1$s\".", name), e);
                    // Re-setting the interrupt flag makes the following sleep throw
                    // InterruptedException at once, which leads to the cleanup below.
                    Thread.currentThread().interrupt();
                }

                Thread.sleep(1000L);
            }
        } catch (InterruptedException e) {
            // Both observers and the daq job are released only on interrupt; a failure during
            // startup is logged by the next catch without this cleanup.
            cancelEventJobs();
            cancelDaqJob();
            logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);
        } catch (Exception e) {
            logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), e);
        }
    }

    /**
     * Logs a warning when stop throws or when the job still exists after stop.
     */
    protected void cancelDaqJob() {
        try {
            logger.log(Level.FINE, String.format("Thread \"%1$s\" stopping daq job...", name));
            daqJob.stop();

            if (!daqJob.stillExists()) {
                logger.log(Level.FINE, String.format("Thread \"%1$s\" daq job stopped.", name));
                return;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, String.format("An exception occured while trying to stop the \"%1$s\" thread daq job!", name), e);
        }

        logger.log(Level.WARNING, String.format("Thread \"%1$s\" daq job failed to stop!", name));
    }

    /**
     * Unregisters each callback from the event at the same position in observedEvents, then
     * empties both lists so a later startEventJobs starts from nothing.
     */
    protected void cancelEventJobs() {
        for (int i = 0; i < this.eventCallbacks.size(); i++)
            this.observedEvents.get(i).deleteObserver(this.eventCallbacks.get(i));
        this.observedEvents.clear();
        this.eventCallbacks.clear();
        logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs stopped.", name));
    }

    /**
     * Builds one item holding one device request per loss device, each fired by sampleEvent and
     * each with its own callback. That callback carries the device position and total count, which
     * become index and deviceCount in handleDaqJobReading.
     */
    protected void startDaqJob() throws AcnetException, RemoteException {
        DaqUser user = DaqUser.get("MIBLMS");

        AcceleratorSource source = new AcceleratorSource();
        DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition();
        DaqDataCallback dataCallback = null;
        DelegatingAcceleratorDevicesItem item = new DelegatingAcceleratorDevicesItem(dataCallback);
        // This callback reports job control changes such as lost connection or restart to the
        // handleDaqJob methods of this class.
        MIBLMSDaqJobCallback timingCallback = new MIBLMSDaqJobCallback();
        timingCallback.addControlListener(this);

        DaqJobControl control = new DaqJobControl(timingCallback, timingCallback, null, true);

        for (int i = 0; i < this.lossDeviceNames.length; i++) {
            MIBLMSDaqJobCallback branchCallback = new MIBLMSDaqJobCallback(lossDeviceNames[i], sampleEvent, i, this.lossDeviceNames.length);
            branchCallback.addReadingListener(this);
            item.addDevice(new DelegatingAcceleratorDeviceOnEvent(this.lossDeviceNames[i], 12, 0, 0, this.sampleEvent, branchCallback));
        }

        logger.log(Level.FINE, String.format("Thread \"%1$s\" starting daq job...", name));

        this.daqJob = new DaqJob(source, disposition, item, new EmptyDataEvent(), user, control);
        this.daqJob.setLocalJob();
        this.daqJob.start();

        // Blocks until the job setup is done, so run sleeps and enters its loop only after the job
        // is set up.
        this.daqJob.waitForSetup();

        logger.log(Level.FINE, String.format("Thread \"%1$s\" daq job started.", name));
    }

    /**
     * Each configured event gets its own callback forwarding to handleEvent, and the event and
     * callback are recorded as a pair for cancelEventJobs. An EmptyDataEvent update event is not
     * observed, so in that case update is never triggered by an event.
     */
    protected void startEventJobs() {
        // Register the arm event observer if the event is defined.
        if (this.armEvent != null) {
            MIBLMSEventCallback eventCallback = new MIBLMSEventCallback(this.armEvent);
            eventCallback.addListener(this);
            this.armEvent.addObserver(eventCallback);
            this.observedEvents.add(this.armEvent);
            this.eventCallbacks.add(eventCallback);
        }

        // Register the sample event observer if the event is defined.
        if (this.sampleEvent != null) {
            MIBLMSEventCallback eventCallback = new MIBLMSEventCallback(this.sampleEvent);
            eventCallback.addListener(this);
            this.sampleEvent.addObserver(eventCallback);
            this.observedEvents.add(this.sampleEvent);
            this.eventCallbacks.add(eventCallback);
        }

        // Register the update event observer if the event is defined and an
        // event
        // not empty instance.
        if ((this.updateEvent != null) && !(this.updateEvent instanceof EmptyDataEvent)) {
            MIBLMSEventCallback eventCallback = new MIBLMSEventCallback(this.updateEvent);
            eventCallback.addListener(this);
            this.updateEvent.addObserver(eventCallback);
            this.observedEvents.add(this.updateEvent);
            this.eventCallbacks.add(eventCallback);
        }

        // Register the disarm event observer if the event is defined.
        if (this.disarmEvent != null) {
            MIBLMSEventCallback eventCallback = new MIBLMSEventCallback(this.disarmEvent);
            eventCallback.addListener(this);
            this.disarmEvent.addObserver(eventCallback);
            this.observedEvents.add(this.disarmEvent);
            this.eventCallbacks.add(eventCallback);
        }
        
        // Register the abort event observer if the event is defined.
        if (this.abortEvent != null) {
            MIBLMSEventCallback eventCallback = new MIBLMSEventCallback(this.abortEvent);
            eventCallback.addListener(this);
            this.abortEvent.addObserver(eventCallback);
            this.observedEvents.add(this.abortEvent);
            this.eventCallbacks.add(eventCallback);
        }
        
        // Register the abort clear event observer if the event is defined.
        if (this.abortResetEvent != null) {
            MIBLMSEventCallback eventCallback = new MIBLMSEventCallback(this.abortResetEvent);
            eventCallback.addListener(this);
            this.abortResetEvent.addObserver(eventCallback);
            this.observedEvents.add(this.abortResetEvent);
            this.eventCallbacks.add(eventCallback);
        }
        
        // Register the BLMs reset event observer if the event is defined.
        if (this.blmsResetEvent != null) {
            MIBLMSEventCallback eventCallback = new MIBLMSEventCallback(this.blmsResetEvent);
            eventCallback.addListener(this);
            this.blmsResetEvent.addObserver(eventCallback);
            this.observedEvents.add(this.blmsResetEvent);
            this.eventCallbacks.add(eventCallback);
        }

        logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs started.", name));
    }

    /**
     * Under lock, drops samples outside the window, then for each device averages its non-null
     * samples and writes that average, or 0.0 when too few samples remain. Positive averages are
     * added to the total and to the collimation or ring sum. For every device, the current value
     * of its average setting device is also copied into element i of the array setting device.
     * Totals are multiplied by 1000 and written as truncated ints.
     */
    protected void update(DataEvent event) {
        logger.log(Level.FINE, String.format("%1$s Update event detected: %2$S %3$tY-%3$tm-%3$td %3$tH:%3$tM:%3$tS.%3$tL.", getName(), event.toTerseString(), event.getDate()));

        try {
            this.lock.lock();

            // Loss total average sums.
            Double lossSum = 0.0;
            Double collimationSum = 0.0;
            Double ringSum = 0.0;
            // Example: averages 0.0123, -0.002 and 0.5 with the third device in collimation give a
            // total of 0.5123, written as 512, a collimation sum of 500 and a ring sum of 12; the
            // negative average is still written to its own device.
            Double scale = 1000.0;

            // Age is measured against the update event's date, not the current time. With a 60000
            // ms window and an update at 100000, a sample dated 39000 (61000 ms old) is removed,
            // while one dated 40000 (exactly 60000) is kept.
            Iterator<MIBLMSEvent> iterator = sampleEventLossesMap.keySet().iterator();
            while (iterator.hasNext()) {
                MIBLMSEvent lossEvent = iterator.next();

                // Delete samples outside the desired average time interval.
                if ((event.getDate().getTime() - lossEvent.getDate().getTime()) > this.averageTimeInterval) {
                    iterator.remove();
                }
            }

            // Total the losses (average for each device) and calculate averages.
            for (int i = 0; i < lossDeviceNames.length; i++) {
                // Sum is initially 0.0.
                Double sum = 0.0;
                Double previous = 0.0;
                // Generate the number of samples included in the sum.
                Double sampleCount = 0.0;

                // The sample count includes only events where this device reported, so devices
                // with missed readings average over fewer samples and may fall below
                // minimumSampleCount on their own.
                for (Map.Entry<MIBLMSEvent, Double[]> entry : sampleEventLossesMap.entrySet()) {
                    if (entry.getValue()[i] != null) {
                        sum += entry.getValue()[i];

                        // Increment the sample count for every non-null sample
                        // collected.
                        sampleCount++;
                    }
                }

                // A minimum number of samples is required to calculate an
                // average.
                if (sampleCount >= this.minimumSampleCount) {
                    // Calculate the average by dividing the sum by the number of
                    // samples.
                    Double average = sum / sampleCount;

                    // Add the calculated average to the running total of losses.
                    // Note: only positive numbers are update the total of losses.
                    lossSum += Math.max(0.0, average);

                    // Update the collimation or ring sum if calculating
                    // collimator and ring sums.
                    if (ArrayUtils.contains(this.lossCollimationDeviceIndices, i)) {
                        // A device counts as collimation only if its position appears in
                        // lossCollimationDeviceIndices; all others go to the ring sum.
                        collimationSum += Math.max(0.0, average);
                    } else {
                        ringSum += Math.max(0.0, average);
                    }

                    // Set the new loss average value.
                    ((OpenAccessClientReadingSettingData) this.lossAverageReadingDevices[i]).putScaled(average);

                    // Set the new loss average value in the loss averages array.
                    ((OpenAccessClientReadingSettingData) this.lossAveragesArrayReadingDevice).putScaled(i, average);

                    // Show the calculated loss average in the logs.
                    logger.log(Level.FINER, String.format("%1$S %2$.6f %3$S", lossAverageReadingDevices[i].getDevice().getDeviceName(), average, lossAverageReadingDevices[i].getDevice().getUnitsString("NA")));
                } else {
                    // Zero the loss average value.
                    ((OpenAccessClientReadingSettingData) this.lossAverageReadingDevices[i]).putScaled(0.0);

                    // Zero the new loss average value in the loss averages array.
                    ((OpenAccessClientReadingSettingData) this.lossAveragesArrayReadingDevice).putScaled(i, 0.0);

                    // Show zero loss average in the logs.
                    logger.log(Level.FINER, String.format("%1$S not enough samples. Setting to 0.0.", this.lossAverageReadingDevices[i].getDevice().getDeviceName()));
                }

                // Copy the loss average setting into the loss averages array setting.
                ((OpenAccessClientReadingSettingData) this.lossAveragesArraySettingDevice).putScaled(i, ((OpenAccessClientReadingSettingData) this.lossAverageSettingDevices[i]).getScaled());
            }

            // Scale the totals of losses.
            lossSum *= scale;

            // intValue later truncates toward zero, so a scaled sum of 12.9 is written as 12.
            collimationSum *= scale;

            ringSum *= scale;

            // Update the total of losses.
            ((OpenAccessClientReadingSettingData) this.lossAveragesSumReadingDevice).putRaw(lossSum.intValue());

            // Update the collimator and ring sums.
            if (this.lossAveragesCollimationSumDeviceName != null) {
                ((OpenAccessClientReadingSettingData) this.lossAveragesCollimationSumReadingDevice).putRaw(collimationSum.intValue());
            }

            // The collimation and ring sums are written only when their device names were given,
            // though both sums are always computed.
            if (this.lossAveragesRingSumDeviceName != null) {
                ((OpenAccessClientReadingSettingData) this.lossAveragesRingSumReadingDevice).putRaw(ringSum.intValue());
            }

            // Show updated total of losses in the logs.
            logger.log(Level.FINEST, String.format("%1$S %2$.6f %3$S", lossAveragesSumReadingDevice.getDevice().getDeviceName(), lossSum * 1e-6, lossAveragesSumReadingDevice.getDevice().getUnitsString("NA")));
        } catch (Exception e) {
            // Any exception ends this pass, leaving the devices not yet written with their
            // previous values, and the finally block still releases lock.
            logger.log(Level.SEVERE, String.format("Exception occured while trying to update loss average device in thread \"%1$s\".", name), e);
        } finally {
            this.lock.unlock();
        }
    }
}
