package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.Rad50;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.ClockEventDecoder;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.DaqPoolObserverInterface;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.ExternalTrigger;
import gov.velvetro.controls.daq.snap.Trigger;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Instances observe DataEvents; update serves both the periodic status timer and the sample
 * events, telling them apart by identity with dte.
 */
public class SnapCollector implements DataEventObserver {
    /**
     * Static switch set through setClassBugs; when true, every instance and inner class prints
     * debug traces to standard output.
     */
    private static boolean classBugs = false;
    /**
     * Shared DAQ user, created by the first ArmOnDeviceValueMask and reused by the arm jobs of all
     * later instances.
     */
    private static DaqUser daqUser = null;
    /**
     * The static counters below are shared by all instances, printed by reportStatistics only when
     * non-zero, and zeroed by clearStatistics.
     */
    private static int numReportStatistics = 0;
    private static int numRequests = 0;
    private static int numStatusReplies = 0;
    private static int numCollectionReplies = 0;
    private static int numDevices = 0;
    private static int numPoints = 0;
    /**
     * Count and last value of the offsets from clock event 2 that update forced to zero: the
     * Clipped pair for values above 49999, the New pair for negative values.
     */
    private static int numSince02Clipped = 0;
    private static int lastSince02Clipped = 0;
    private static int numSince02New = 0;
    private static int lastSince02New = 0;
    private static int numOacAcnetRequests = 0;
    private static int numCancels = 0;
    private static int numNoClient = 0;
    private static int numNoService = 0;
    private static int numNoStub = 0;
    private static int numNoRepository = 0;
    private static int numNoData = 0;
    private static int numNoReplyUSM = 0;
    private static int numNoReplyCancel = 0;

    /**
     * One exception counter per catch block: arm job setup, arm job stop, starting the stop
     * thread, snapCancel notification and snapInitiate notification.
     */
    private static int numArmOnDeviceValueMaskCancelException = 0;

    private static int numArmOnDeviceValueMaskException = 0;

    private static int numArmOnDeviceValueMaskJobStopException = 0;

    private static int numCancelDataCollectionException = 0;

    private static int numSnapInitiateException = 0;

    /**
     * Set by clearStatistics; null until the first clear.
     */
    private static Date lastClearedStatistics = null;

    /**
     * Live snapshots keyed by the requester's "trunk,node,task", e.g. "9,12,345". The constructor
     * adds, cancelDataCollection removes and dataRetrieval looks up; a second setup with the same
     * key replaces the earlier entry.
     */
    private static HashMap<String, SnapCollector> activeSnapShots = new HashMap<String, SnapCollector>();

    /**
     * Set by cancelDataCollection before it stops anything, so sendStatusReply stays silent during
     * and after teardown.
     */
    private boolean canceled = false;

    // For now, store instance of the ArmOnDeviceValueMask sub-class.
    private ArmOnDeviceValueMask armOdv = null;

    // Keep reference to watch arm events.
    private WatchArmEvents wae = null;

    // Keep a reference to my status update wake up event.
    private DeltaTimeEvent dte = null;

    /**
     * Collection state for one requested device: its client data source, buffer layout, setup
     * error and the stage flags that sendStatusReply turns into status codes. Its buffers depend
     * on the outer snapPoints and plot mode, so one is built only after those fields are decoded.
     */
    public class SnapPlotCollectionSpecification {
        private OpenAccessClientData clientData;
        private int dataLength;
        private boolean pushEmptyByte;
        private int dataOffset;
        /**
         * Setup error from the client, stub or repository lookup; a non-zero value keeps update
         * from ever collecting into this spec.
         */
        private int error;
        private ClassCode classCode;
        private int points;
        /**
         * Finished plot bytes read by dataRetrieval. In sample-count mode it is one of two
         * alternating ring halves until collectPoint replaces it with the re-packaged output.
         */
        private AcnetMessage plotData;
        private AcnetMessage plotDataImmediate;
        /**
         * Buffer being written in sample-count mode; always one of plotData or plotDataImmediate
         * until re-packaging.
         */
        private AcnetMessage currentPlotData;
        /**
         * Points collected since the arm in sample-count mode, compared against armDelay to end
         * collection.
         */
        private int pointsDelayImmediate;
        private int collectionError;
        /**
         * Arm time set by setArmAndCollect; status replies send it as seconds plus nanoseconds, or
         * zeros while null.
         */
        private Date armTime;
        private int preTriggerReferencePoint;
        /**
         * Point index from which a dataRetrieval with offset -1 resumes.
         */
        private int nextSequentialRetrievalOffset;
        /**
         * Stage flags cleared in the order arm, delay, collection; sendStatusReply reports the
         * first one still set.
         */
        private boolean waitingForArmEvent;
        private boolean waitingForTimeDelay;
        private boolean waitingForCollection;

        public SnapPlotCollectionSpecification(OpenAccessClientData cd,
                int off, int err, ClassCode class_code) {
            points = 0;
            plotData = null;
            plotDataImmediate = null;
            currentPlotData = null;
            pointsDelayImmediate = 0;
            armTime = null;
            preTriggerReferencePoint = 0;
            nextSequentialRetrievalOffset = 0;
            waitingForArmEvent = true;
            waitingForTimeDelay = true;
            waitingForCollection = true;

            // dataLength stays 0 when there is no client data, giving a 2-byte stride. A 1-byte
            // device gets a pad byte after each value, so its stride is 4, the same as a 2-byte
            // device.
            dataLength = 0;
            pushEmptyByte = false;
            clientData = cd;
            dataOffset = off;
            error = err;
            collectionError = 0;
            classCode = class_code;

            // Get length from defaultLength, in case there is no clientData.
            if (clientData != null)
                dataLength = clientData.getDevice().getDefaultLength();

            // Single byte data is padded with an empty byte.
            if (dataLength == 1)
                pushEmptyByte = true;
        }

        /**
         * Sizes the buffer for snapPoints points of 2 bytes plus the value, plus one pad byte each
         * when padding. Example: snapPoints 100 with dataLength 4 gives 600 bytes; dataLength 1
         * gives 100 * 3 + 100 = 400 bytes.
         */
        private void prepareBuffer() {
            // Prepare storage for storing the data.
            int msg_size = snapPoints * (2 + dataLength);
            if (pushEmptyByte)
                msg_size += snapPoints;
            plotData = new AcnetMessage(msg_size);

            // Logic for delaying plot data into snapshot.
            if (plotModeDelayIsSampleCount) {
                // Sample-count mode needs a second buffer of the same size so collection can wrap
                // between the two halves of a ring.
                plotDataImmediate = new AcnetMessage(msg_size);
                currentPlotData = plotData;
            }

            if (classBugs)
                 System.out.println("SnapCollector, prepareBuffer, size: " +
                    plotData.getMessageSize());
        }

        /**
         * Rewinds the buffers and counters without reallocating; the re-arm path of dataRetrieval
         * performs the same resets inline, plus the stage flags and arm time.
         */
        private void resetCollection() {
            points = 0;
            plotData.setPutIndex(0);
            // Logic for delaying plot data into snapshot.
            if (plotDataImmediate != null) {
                plotDataImmediate.setPutIndex(0);
                currentPlotData = plotData;
            }
            pointsDelayImmediate = 0;
        }

        // Collect a data point.
        // Return indication of collection complete.
        private boolean collectPoint(DataEvent wake_up, int timeStamp) {
            // Returns true only on the call that completes this spec; once waitingForCollection
            // clears (sample-count mode) or points reaches snapPoints (other modes), calls return
            // false without writing. A non-zero collectionError from pushPlotData leaves points
            // unchanged, so that sample is not counted.
            if (plotModeDelayIsSampleCount) {
                if (waitingForCollection) {
                    // pushPlotData appends the value found at dataOffset, with the time offset, to
                    // the buffer being written.
                    collectionError = clientData.pushPlotData(wake_up,
                        currentPlotData, timeStamp, dataOffset, dataLength);
                    if (pushEmptyByte)
                        currentPlotData.putNextByte((byte)0);
                    if (collectionError == 0) {
                        points++;
                        numPoints++;
                        // Once armed, count the points collected after the arm.
                        if (!waitingForArmEvent) {
                            if (classBugs)
                                System.out.print(",");
                            // Only post-arm points count toward armDelay; points before the arm
                            // keep filling the ring as pre-trigger history.
                            pointsDelayImmediate++;
                            // With armDelay 0 or negative, the first point after the arm completes
                            // the collection.
                            if (pointsDelayImmediate >= armDelay) {
                                if (classBugs)
                                    System.out.println("SnapCollector, "
                                     + "re-package data, got "
                                     + pointsDelayImmediate + ", delay "
                                     + armDelay);
                                // Re-package the samples into a single output.
                                int msg_size = snapPoints * (2 + dataLength);
                                if (pushEmptyByte)
                                    msg_size += snapPoints;
                                // The output is built in time order: the older part from the other
                                // ring half first, then the current half.
                                AcnetMessage output = new AcnetMessage(msg_size);
                                // Add data until armDelay reached, or
                                // snapPoints data collected.
                                int immediate_points = points;
                                // immediate_points is the number of points kept; the per-point
                                // stride is 2 + dataLength, plus 1 when padded.
                                int developing_data_len = dataLength;
                                if (pushEmptyByte)
                                    developing_data_len++;
                                // Number of points written to the current half since its last
                                // switch.
                                int copy_points = (currentPlotData.
                                    getPutIndex()
                                    / (2 + developing_data_len));
                                // More than snapPoints collected means the other half is full of
                                // older points whose tail is still wanted. Example: snapPoints 100
                                // and points 250; switches happened at 100 and 200, the current
                                // half holds 50 points, so points 151–200 come from the other half
                                // at offset 50 and points 201–250 from the current half.
                                if (points > snapPoints) {
                                    // Limit the collected points to the size
                                    // of the output storage.
                                    immediate_points = snapPoints;
                                    // The other half is whichever buffer is not being written.
                                    AcnetMessage pd_here = plotData;
                                    if (plotData == currentPlotData)
                                        pd_here = plotDataImmediate;
                                    // Calculate first set of data to be
                                    // copied from buffer.
                                    int remaining_points = snapPoints
                                        - copy_points;
                                    // buff_offset equals copy_points: the first copy_points slots
                                    // of the other half hold its oldest points, which fall outside
                                    // the window of the last snapPoints points.
                                    int buff_offset = snapPoints
                                        - remaining_points;
                                    pd_here.setGetIndex(buff_offset *
                                        (2 + developing_data_len));
                                    output.putNextBytes(pd_here.getMessage(),
                                        buff_offset * (2 + developing_data_len),
                                        remaining_points *
                                        (2 + developing_data_len));
                                }
                                output.putNextBytes(currentPlotData.getMessage(),
                                    0, copy_points * (2 + developing_data_len));
                                // Rewinding lets the next short overwrite the first two bytes of
                                // the oldest kept point with immediate_points - armDelay, the
                                // count of points kept from before the arm: 100 - 30 = 70 in the
                                // example above with armDelay 30.
                                output.setPutIndex(0);
                                // Set time in first word (0).
                                output.putNextShort((short)
                                    (immediate_points - armDelay));
                                // plotData becomes the ordered output and points is capped at
                                // snapPoints, which is what dataRetrieval reads.
                                plotData = output;
                                this.points = immediate_points;
                                // This ends the collection.
                                waitingForCollection = false;
                                return true;
                            }
                        }
                        // This code handles the buffer overflow that occurs
                        // for plotMode of samples.
                        if ((points % snapPoints) == 0) {
                            if (classBugs)
                               System.out.println("SnapCollector, "
                                + "switching data buffers");
                            // Every snapPoints points the writer moves to the other half and
                            // rewinds it, overwriting its oldest points; with snapPoints 100 the
                            // switches occur at points 100, 200, 300 and so on.
                            if (currentPlotData == plotData)
                                currentPlotData = plotDataImmediate;
                            else
                                currentPlotData = plotData;
                            currentPlotData.setPutIndex(0);
                        }
                    }
                }
            }
            else if (points < snapPoints) {
                // Other plot modes fill plotData once, up to snapPoints points, with no wrap.
                collectionError = clientData.pushPlotData(wake_up,
                    plotData, timeStamp, dataOffset, dataLength);
                if (pushEmptyByte)
                    plotData.putNextByte((byte)0);
                if (collectionError == 0) {
                    // Another point collected.
                    points++;
                    numPoints++;
                    // Return for last point collected detection.
                    if (points >= snapPoints) {
                        // This true return happens once; later calls skip the branch above and
                        // return false.
                        waitingForCollection = false;
                        return true;
                    }
                }
            }
            return false;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("SnapPlotCollectionSpecification, clientData: "
                + clientData + ", length: " + dataLength + ", offset: " +
                dataOffset + ", points: " + points);
            // Masking with 0xffff prints the codes as 16-bit values, e.g. -1 as ffff.
            sb.append(", error: " + Integer.toHexString(error & 0xffff)
                + ", collectionError: "
                + Integer.toHexString(collectionError & 0xffff));
            sb.append("\r\n\tclassCode: " + classCode);
            return sb.toString();
        }
    }

    /**
     * Holds one event that drives sampling; startCollecting subscribes the outer collector to it
     * and stopCollecting unsubscribes.
     */
    private class SnapSampleCollectionSpecification {
        private DataEvent sampleEvent;

        private SnapSampleCollectionSpecification() {
            // Sample periodically at the requested rate.
            long delayMillis = (long)(1000 / sampleRateHz);
            // The period is 1000 / sampleRateHz in integer milliseconds: 15 Hz gives 66 ms, rates
            // above 1000 give 0, and a rate of 0 throws ArithmeticException.
            sampleEvent = new DeltaTimeEvent(delayMillis, true);
        }

        private SnapSampleCollectionSpecification(byte event) {
            // Masking with 0xff turns the signed byte into an event number from 0 to 255.
            sampleEvent = new ClockEvent(event & 0xff);
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("SnapSampleCollectionSpecification, sampleEvent: "
                + sampleEvent.toTerseString() + ", rate: " + sampleRateHz);
            return sb.toString();
        }
    }

    /**
     * Requester identity; the three values form the activeSnapShots key.
     */
    private int requestingTask;
    private int requestingTrunk;
    private int requestingNode;

    /**
     * Number of devices in the request, clipped to at least 0; sizes snapSpecs and stubs.
     */
    private int countSnap;
    /**
     * Packed selector from the request: bits 0–3 arm source, bits 2–4 arm source modifier, bits
     * 5–6 plot mode, bits 8–9 sample trigger, bits 10–12 trigger source modifier. It is echoed in
     * status replies.
     */
    private int armTriggerSelection;
    private int priority;
    private int sampleRateHz;
    /**
     * Raw delay from the request; the code divides it by 1000 for millisecond delays (device-mask
     * arming and plot mode 2) and compares it with a point count in sample-count mode.
     */
    private int armDelay;
    /**
     * Eight arm event bytes handed to ClockTrigger, and four sample event bytes in which -1 marks
     * an unused slot.
     */
    private byte armEvents[];
    private byte sampleEvents[];
    /**
     * Stays 0 except for sample trigger 0, where it is 1, and sample trigger 2, where it counts
     * the slots not equal to -1.
     */
    private int numberSampleEvents;
    /**
     * Points per device, clipped to 0–4096; sizes each plot buffer.
     */
    private int snapPoints;

    /**
     * Arm device for device-value arming, decoded from the request's device/property word.
     */
    private int armDeviceIndex;
    private int armPropertyIndex;
    private int armDeviceOffset;
    private byte armSsdn[];

    /**
     * Arming fires when the reading masked with armMask equals armValue.
     */
    private int armMask;
    private int armValue;

    /**
     * The arm source switch sets at most one of these flags; startArming checks them in a fixed
     * order.
     */
    private boolean armOnDeviceValueMask;
    private boolean armImmediately;
    private boolean armOnClockEvents;
    private boolean armOnExternalSource;
    /**
     * Supplies the events WatchArmEvents observes: a ClockTrigger for source 2, or for source 3
     * the trigger from the first found stub that yields one. For source 0 an ExternalTrigger is
     * stored but arming runs through ArmOnDeviceValueMask.
     */
    private Trigger armTrigger;
    private AcceleratorDevicesItem armItem;

    private int armSourceModifier;
    private int triggerSourceModifier;

    /**
     * Plot mode 2 sets the millisecond flag, 3 the sample-count flag; sample-count mode collects
     * before the arm and keeps pre-trigger points.
     */
    private boolean plotModeDelayInMilliseconds;
    private boolean plotModeDelayIsSampleCount;
    private boolean triggerOnRate;
    private boolean triggerOnSampleEvents;
    private boolean triggerOnExternalSource;

    /**
     * Setup request and its header; acnetHeader addresses every later status reply sent on ftpman.
     */
    private AcnetMessage msg;
    private AcnetHeader acnetHeader;
    private AcnetConnection ftpman;

    /**
     * Parallel arrays indexed by device position in the request; stubs entries stay null where
     * lookup failed, and snapSamples is null unless the sample trigger is 0 or 2.
     */
    private SnapPlotCollectionSpecification[] snapSpecs;
    private SnapSampleCollectionSpecification[] snapSamples;
    private OpenAccessClientStub[] stubs;

    // Default field values.
    private SnapCollector() {
        // Sets defaults only; the public constructor calls it first so the event and ssdn arrays
        // exist before getNextBytes fills them.
        requestingTask = 0;
        requestingTrunk = 0;
        requestingNode = 0;

        snapSpecs = null;
        snapSamples = null;
        stubs = null;

        countSnap = 0;
        armTriggerSelection = 0;
        priority = 0;
        sampleRateHz = 0;
        armDelay = 0;
        armEvents = new byte[8];
        sampleEvents = new byte[4];
        numberSampleEvents = 0;
        snapPoints = 0;

        armDeviceIndex = 0;
        armPropertyIndex = 0;
        armDeviceOffset = 0;
        armSsdn = new byte[8];

        armMask = 0;
        armValue = 0;

        armOnDeviceValueMask = false;
        armImmediately = false;
        armOnClockEvents = false;
        armOnExternalSource = false;
        armTrigger = null;
        armItem = null;

        armSourceModifier = 0;
        triggerSourceModifier = 0;

        plotModeDelayInMilliseconds = false;
        plotModeDelayIsSampleCount = false;
        triggerOnRate = false;
        triggerOnSampleEvents = false;
        triggerOnExternalSource = false;
    }

    /**
     * Decodes the request, builds the specs and starts the snapshot. Only typeCode 7 is handled;
     * any other code gets an FTP_INVTYP reply and the instance is never registered. Fields must be
     * read in exactly this order because each getNext call consumes msg sequentially.
     */
    public SnapCollector(AcnetHeader hdr, AcnetMessage msg,
            AcnetConnection ftpman, int typeCode) {
        this();

        this.ftpman = ftpman;
        this.acnetHeader = hdr;
        this.msg = msg;

        // Start by getting counters for the incoming data.
        numRequests++;

        // Get the snap task, trunk, and node.
        // Build a hashtable with these as key and return status from entry.
        // In this manner, one can tell the status of the reply or do a
        // cancel request for the particular remote entry.
        int counter = 0;

        // Optimization for multiple devices from single accelerator.
        int previous_rid = -1;
        // repository and clientData live across loop iterations so consecutive devices on the same
        // id reuse one lookup.
        OpenAccessClientDataRepository repository = null;
        OpenAccessClientData clientData = null;

        if (typeCode == 7) {
            if (classBugs)
                System.out.println("SnapCollector, handling typecode 7");

            // Get necessary information out of message header.
            // Get snap task number. Identifies snapshot for future
            // getSnap commands.
            requestingTask = msg.getNextInt();
            // Trunk and node come from the header and the task from the body; dataRetrieval builds
            // the same key from its own header.
            requestingTrunk = hdr.getSourceTrunk();
            requestingNode = hdr.getSourceNode();
            String key = requestingTrunk + "," + requestingNode + ","
                + requestingTask;
            // The instance is registered here, before any device is looked up, replacing any
            // earlier snapshot with the same key.
            activeSnapShots.put(key, this);

            // Count of number of snaps in the device list.
            // Fixed set follows, variable set of devices at end.
            countSnap = msg.getNextShort();
            // A negative count would make the spec arrays below throw on allocation; clipping to 0
            // yields a snapshot with no devices.
            if (countSnap < 0) {
                System.out.println("SnapCollector, clipping " + countSnap
                    + " to 0");
                countSnap = 0;
            }
            armTriggerSelection = msg.getNextShort();
            priority = msg.getNextShort();
            sampleRateHz = msg.getNextInt();
            armDelay = msg.getNextInt();
            if (classBugs) {
                System.out.println("SnapCollector, armDelay: " + armDelay);
            }
            // The arrays have fixed sizes, so exactly 8 and 4 bytes are consumed.
            msg.getNextBytes(armEvents, 8);
            msg.getNextBytes(sampleEvents, 4);
            snapPoints = msg.getNextInt();
            // The cap bounds each buffer: with a 4-byte value, 4096 points take 4096 * 6 = 24576
            // bytes.
            if (snapPoints > 4096) {
                System.out.println("SnapCollector, clipping " + snapPoints
                    + " to  4096");
                snapPoints = 4096;
            }
            else if (snapPoints < 0) {
                System.out.println("SnapCollector, clipping " + snapPoints
                    + " to 0");
                snapPoints = 0;
            }

            // ArmOnDeviceValueMask value.
            int armDiPi = msg.getNextInt();
            // Low 24 bits give the device index; the arithmetic shift takes the top byte as
            // property index, negative when bit 31 is set. Example: 0x0C001234 gives device 0x1234
            // and property 12.
            armDeviceIndex = armDiPi & 0xffffff;
            armPropertyIndex = armDiPi >> 24;
            armDeviceOffset = msg.getNextInt();
            msg.getNextBytes(armSsdn, 8);
            armMask = msg.getNextInt();
            armValue = msg.getNextInt();
            // Reserved.
            msg.getNextInt();
            // The two reserved words are skipped so the device list that follows starts at the
            // right position.
            msg.getNextInt();

            // Decode arming source and set up function to get data.
            int armSource = armTriggerSelection & 0x0f;
            // Example: armTriggerSelection 0x0262 gives arm source 2, plot mode 3 and, below,
            // sample trigger 2 with both modifiers 0.
            int plotMode = (armTriggerSelection >> 5) & 0x3;
            int delayMillis = 0;
            // Only plot mode 2 converts armDelay, e.g. 5000 becomes 5; in other modes the trigger
            // delays built below are 0.
            if (plotMode == 2)
                delayMillis = armDelay / 1000;
            if (classBugs)
                System.out.println("SnapCollector, delayInMillis: "
                    + plotModeDelayInMilliseconds + ", armDelay was: "
                    + armDelay + ", now is: " + delayMillis
                    + ", armSource: " + armSource);

            // An unknown source only prints a message, leaving every arm flag false so startArming
            // reports no arming condition.
            switch (armSource) {
                // Source 0 polls the arm device; the ExternalTrigger made here is kept only for
                // display, since startArming runs ArmOnDeviceValueMask on armItem.
                case 0:
                    // Create a strategy that watches the value and
                    // when it goes true, and arms the plots.
                    armOnDeviceValueMask = true;
                    // Assemble into an AcceleratorDevicesItem.
                    armItem = new AcceleratorDevicesItem();
                    armItem.addDevice(new AcceleratorDevice(armDeviceIndex,
                        armPropertyIndex, 0, armDeviceOffset));

                    // Turn armImmediateData into an ExternalTrigger
                    // for the appropriate entry.
                    WhatDaq armDaq = (WhatDaq)(armItem.whatDaqs(0, null,
                        null).get(0));
                    armTrigger = new ExternalTrigger(armDaq, armDeviceOffset,
                        armMask, armValue,
                        delayMillis);

                    if (classBugs) {
                        System.out.println("armOnDeviceValueMask"
                            + ", armItem: " + armItem + ", di: "
                            + armDeviceIndex + ", pi: " + armPropertyIndex
                            + ", armOffset: " + armDeviceOffset
                            + ", armTrigger: " + armTrigger);
                    }
                    break;

                case 1:
                    // Just go now with what's in the buffer now.
                    armImmediately = true;
                    armTrigger = null;
                    break;

                // ClockTrigger receives delayMillis * 1000, so an armDelay of 5500 reaches it as
                // 5000, the part below 1000 dropped.
                case 2:
                    // Watch clock events and arm plots when desired.
                    armOnClockEvents = true;
                    // Turn clock events into a trigger.
                    armTrigger = new ClockTrigger(armEvents,
                        delayMillis * 1000, false);
                    break;

                case 3:
                    // External source. Get using stub trigger after stub found.
                    armOnExternalSource = true;
                    // armTrigger is filled in the device loop from a found stub; if no stub yields
                    // one it stays null.
                    armTrigger = null;
                    break;

                default:
                    System.out.println("FtpmanScheduler, snapShot armSource"
                        + " value " + armSource);
            }

            // Modifier bits 2–4 overlap the top two bits of the 4-bit arm source field.
            armSourceModifier = (armTriggerSelection >> 2) & 0x7;

            // Value of plotMode is 2 or 3, ignore 0/1.
            // plotModeDelayInMilliseconds or delay by points collected.
            if (plotMode == 2)
                plotModeDelayInMilliseconds = true;
            else if (plotMode == 3)
                plotModeDelayIsSampleCount = true;
            else
                System.out.println("PlotModeBits invalid: 0x"
                    + Integer.toHexString(plotMode));

            // Sample trigger 0 samples at sampleRateHz, 2 on the listed clock events, and 3 marks
            // an external source without building sample events; 1 is reported invalid.
            int sampleTrigger = (armTriggerSelection >> 8) & 0x3;

            // Sample trigger determines how data is collected, not when the
            // data collection begins/ends.

            if (sampleTrigger == 0) {
                triggerOnRate = true;
                numberSampleEvents = 1;
                // Add as a sample event to the snapSpecs data.
                snapSamples = new SnapSampleCollectionSpecification[
                    numberSampleEvents];
                snapSamples[0] = new SnapSampleCollectionSpecification();
            }
            else if (sampleTrigger == 2) {
                triggerOnSampleEvents = true;
                // Count the used entries of the 4 sample events.
                for (int j = 0; j < 4; j++) {
                    // Bytes of 0xff read as -1 and mark empty slots; sample events {0x0f, -1,
                    // 0x1a, -1} give two entries.
                    if (sampleEvents[j] != -1)
                       numberSampleEvents++;
                }
                // Add as sample events to the snapSpecs data.
                snapSamples =
                    new SnapSampleCollectionSpecification[numberSampleEvents];
                // k packs the used slots together, so snapSamples has no null gaps.
                int k = 0;
                for (int j = 0; j < 4; j++) {
                    if (sampleEvents[j] != -1)
                        snapSamples[k++] = new SnapSampleCollectionSpecification(
                            sampleEvents[j]);
                }
            }
            else if (sampleTrigger == 3) {
                // No sample events are created, so startCollecting observes nothing for this mode
                // and update is never called with samples.
                triggerOnExternalSource = true;
            }
            else
                System.out.println("SampleTriggerBits invalid: 0x"
                    + Integer.toHexString(sampleTrigger));

            // TriggerSourceModifer applies to sample source.
            triggerSourceModifier = (armTriggerSelection >> 10) & 0x7;

            if (classBugs)
                System.out.println("SnapCollector, decoded: " + this);

            // Take next multiple of countSnap devices and build spec array.
            snapSpecs = new SnapPlotCollectionSpecification[countSnap];
            // One stub slot per device, filled or shared in the loop below.
            stubs = new OpenAccessClientStub[countSnap];
            ClassCode classCode = null;
            int rid = 0;

            // Look to see if the requests are for this node.
            boolean iAmOpenAccessSourceNode = Gets32Scheduler.
                isPseudoNodeOac(hdr);
            // When the header targets this node's open-access pseudo node, one service id from the
            // header serves every device; otherwise each device's id is the first byte of its
            // ssdn.
            if (iAmOpenAccessSourceNode) {
                numOacAcnetRequests++;
                rid = OpenAccessHost.getServiceId(hdr);
            }

            for (counter = 0; counter < countSnap; counter++) {
                int cdError = 0;
                // Each device record is a device/property word, a data offset, an 8-byte ssdn and
                // one skipped word, 20 bytes in all.
                int pid = msg.getNextInt();
                int offset = msg.getNextInt();
                byte ssdn[] = new byte[8];
                msg.getNextBytes(ssdn, 8);
                msg.getNextInt();

                // Same split as the arm device word: low 24 bits device index, top byte property
                // index.
                int deviceIndex = pid & 0x0ffffff;
                int propertyIndex = pid >> 24;

                // Otherwise the id comes from the first ssdn byte.
                if (!iAmOpenAccessSourceNode) {
                    rid = ssdn[0] & 0xff;
                }

                // See if it is a new node for the device.
                if (rid == previous_rid) {
                    // A device on the same id as the previous one reuses its stub and repository;
                    // when that lookup failed the repository is still null and the check below
                    // marks this device too.
                    stubs[counter] = stubs[counter - 1];
                }
                else {
                    // A new id clears repository first so a failed lookup cannot fall back to the
                    // previous client's repository.
                    repository = null;
                    previous_rid = rid;
                    // Find the OpenAccessClientStub from the rid.
                    OpenAccessClient oac = OpenAccessHost.getClient(
                        previous_rid);
                    // Client, service and stub are checked in turn; each missing link gives
                    // DAE_OAC_UNAVAIL and bumps its own counter, and numNoRepository is bumped
                    // below as well.
                    if (oac == null) {
                        cdError = AcnetErrors.DAE_OAC_UNAVAIL;
                        numNoClient++;
                    }
                    else {
                        OpenAccessClientService oas =
                            OpenAccessClientService.getOpenAccessClientService(oac);
                        if (oas == null) {
                            cdError = AcnetErrors.DAE_OAC_UNAVAIL;
                            numNoService++;
                        }
                        else {
                            stubs[counter] = oas.getClientStub();
                            if (stubs[counter] == null) {
                                cdError = AcnetErrors.DAE_OAC_UNAVAIL;
                                numNoStub++;
                            }
                            else {
                                // Got a good stub.
                                repository = stubs[counter].
                                    getClientRepository();
                                // For arm source 3, the first stub that yields a non-null
                                // state-transition trigger for armSourceModifier supplies the arm;
                                // later stubs do not replace it.
                                if (armOnExternalSource &&
                                        (armTrigger == null)) {
                                    armTrigger = stubs[counter].
                                        getStateTransitionTrigger(
                                        armSourceModifier);
                                }
                            }
                        }
                    }
                }

                // Use repository to get clientData, if have stub.
                if (repository == null) {
                    // Also reached for devices sharing a failed id, so each of them carries the
                    // error.
                    numNoRepository++;
                    cdError = AcnetErrors.DAE_OAC_UNAVAIL;
                }
                else {
                    // Get device clientData from the repository.
                    clientData = repository.getClientData(deviceIndex,
                        propertyIndex);
                    // A known client without this device and property gives
                    // DAE_OAC_NOT_IN_REPOSITORY; otherwise the stub's class code for the data is
                    // wrapped in a ClassCode.
                    if (clientData == null) {
                        numNoData++;
                        // Set cdError to no data error if data is null.
                        cdError = AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
                    }
                    else
                        classCode = new ClassCode(0,
                            stubs[counter].getClientFastTimePlotClassCode(
                                clientData), 0);
               }

               // Build class SnapPlotCollectionSpecification.
               SnapPlotCollectionSpecification spcs =
                   new SnapPlotCollectionSpecification(
                   clientData, offset, cdError, classCode);

               // Allocate the collection buffer.
               spcs.prepareBuffer();

               // Every device gets a spec and a buffer even with an error, so status replies and
               // retrieval keep the request's device positions. Pool observers hear of the
               // snapshot only for error-free devices; an exception from one observer ends
               // notification for this device's remaining observers but not the setup.
               if (cdError == 0) {
                   // Tell the pool observers of the front end about the
                   // snapshot.
                   if (stubs[counter] != null) {
                       DaqPoolObserverInterface poolObservers[] =
                           stubs[counter].getFrontEndStatus().getPoolObservers();
                       if (poolObservers != null) {
                           try {
                               for (int i = 0; i < poolObservers.length; i++)
                                   poolObservers[i].snapInitiate(spcs,
                                       clientData, offset, classCode);
                           }
                           catch(Exception e) {
                               numSnapInitiateException++;
                               System.out.println("SnapCollector, " +
                                   "snapInitiate");
                               e.printStackTrace();
                           }
                       }
                   }
               }

               // Keep the entry and error code.
               snapSpecs[counter] = spcs;
            }

            // Send a status reply before initiating.
            sendStatusReply();

            // By now every spec exists, so startArming can stamp them; an immediate arm sends a
            // second status reply right after the one above.
            if (classBugs)
                System.out.println("SnapCollector, prepared: " + this);

            // Initiate the watch of the arm events.
            startArming();

            // Send periodic status replies.
            dte = new DeltaTimeEvent(3000L, false);
            // Status replies follow every 3000 ms; update recognizes these wakeups by comparing
            // against dte, and stopCollecting removes the observer.
            dte.addObserver(this);
        }
        else {
            System.out.println("SnapCollector, unrecognized typecode "
                + typeCode + " from " + hdr);
            // The error reply carries no data.
            ftpman.sendReply(hdr, AcnetErrors.FTP_INVTYP, null, 0, 0, true);
        }
    }

    /**
     * Builds the reply from the decoded request and each spec's stage; nothing is sent once
     * canceled is set.
     */
    private void sendStatusReply() {
        if (canceled)
            return;

        // Build a snap reply for this instance.
        numStatusReplies++;
        // The fixed part is 24 bytes and each device adds 18: three devices give 24 + 54 = 78
        // bytes.
        int max_size = 2 + 2 + 4 + 4 + 8 + 4 + (countSnap * (2 + 4 + 4 + 4 + 4));
        AcnetMessage msg = new AcnetMessage(max_size);
        // Layout: a zero word, the selector, rate, delay, 8 arm events, point count, then one
        // 18-byte record per device; priority and sample events are not echoed.
        msg.putNextShort((short) 0);
        msg.putNextShort((short) armTriggerSelection);
        msg.putNextInt(sampleRateHz);
        msg.putNextInt(armDelay);
        msg.putNextBytes(armEvents, 8);
        msg.putNextInt(snapPoints);
        for (int counter = 0; counter < countSnap; counter++) {
            // Report the error or the stage of the collection.
            SnapPlotCollectionSpecification spec = snapSpecs[counter];
            // Per-device status, first match wins: setup error, collection error, then 0x20f while
            // waiting for arm, 0x30f while waiting for the delay, 0x40f while collecting, and 0
            // when done.
            if (spec.error != 0)
                msg.putNextShort((short)spec.error);
            else if (spec.collectionError != 0)
                msg.putNextShort((short)spec.collectionError);
            else if (spec.waitingForArmEvent)
                msg.putNextShort((short)0x20f);
            else if (spec.waitingForTimeDelay)
                msg.putNextShort((short)0x30f);
            else if (spec.waitingForCollection)
                msg.putNextShort((short)0x40f);
            else
                msg.putNextShort((short)0);
            msg.putNextInt(spec.preTriggerReferencePoint);
            if (spec.armTime == null) {
                msg.putNextInt(0);
                msg.putNextInt(0);
            }
            else {
                // The arm time splits into whole seconds and the millisecond remainder as
                // nanoseconds: 12345 ms gives 12 and 345000000.
                msg.putNextInt((int)(spec.armTime.getTime() / 1000));
                msg.putNextInt((int)((spec.armTime.getTime() % 1000) *
                    1000000));
            }
            // The last word of each device record is always 0.
            msg.putNextInt(0);
       }

       // Send reply back to the requester.
       ftpman.sendReply(acnetHeader, 0, msg.getMessage(),
           msg.getMessageSize(), 0, false);
    }

    // Watches the arming events and arms on the first one seen.
    private class WatchArmEvents implements DataEventObserver {
        /**
         * Subscribes to every arming event of armTrigger, so armTrigger must be set before this is
         * built; the first event to fire arms the snapshot.
         */
        private WatchArmEvents() {
            for (DataEvent armEvent : armTrigger.getArmingEvents())
                armEvent.addObserver(this);
        }

        private void stopWatching() {
            if (classBugs)
                System.out.println("SnapCollector, "
                    + "WatchArmEvents.stopWatching()");
            for (DataEvent armEvent : armTrigger.getArmingEvents())
                armEvent.deleteObserver(this);
        }

        /**
         * Unsubscribes from all arming events before arming, so later events cannot arm a second
         * time.
         */
        public void update(DataEvent de, DataEvent de_was) {
            if (classBugs)
                System.out.println("SnapCollector, WatchArmEvents.update() "
                    + de.toTerseString());
            stopWatching();
            setArmAndCollect(de_was.getDateDelay(de));
        }
    }

    /**
     * Chooses the arming path. Sample-count mode also subscribes to sample events at once so the
     * ring buffers hold pre-trigger points when the arm arrives. Called from the constructor and
     * again by a re-arm request.
     */
    private void startArming() {
        if (classBugs)
            System.out.println("SnapCollector, startArming");

        // An immediate arm completes arming inside this call, using the current time.
        if (armImmediately)
            setArmAndCollect(new Date());
        else if (armOnClockEvents)
            wae = new WatchArmEvents();
        else if (armOnDeviceValueMask)
            armOdv = new ArmOnDeviceValueMask();
        else if (armOnExternalSource)
            wae = new WatchArmEvents();
        else
            System.out.println("SnapCollector, no arming condition");

        // Collection runs ahead of the arm when delay is a sample count.
        if (plotModeDelayIsSampleCount)
            startCollecting();
    }

    // Possible trigger event for calling setArmAndCollect.
    private class ArmOnDeviceValueMask
        extends MonitorChangeDisposition implements ReceiveData,
            DataEventObserver {
        private static final long serialVersionUID = 1L;

        /**
         * Polling job, stopped and cleared by cancel.
         */
        private DaqJob armJob = null;
        /**
         * Timer created only when armDelay is non-zero after a match.
         */
        private DeltaTimeEvent armAfterDelay = null;

        /**
         * Starts a local DAQ job that reads armItem every 67 ms and hands each reading to
         * receiveData. A failure to build or start the job is counted and printed, and the
         * snapshot then has no arm source.
         */
        private ArmOnDeviceValueMask() {
            if (daqUser == null)
                daqUser = DaqWho.getEngineDaqUser("ArmOnDeviceValueMask");
            // Read the arm device every 67 ms.
            AcceleratorSource as = new AcceleratorSource();
            ArmOnDeviceValueMask aodvm = this;
            AcceleratorDevicesItem adi = armItem;
            DeltaTimeEvent trigger = new DeltaTimeEvent(67L);
            try {
                // Prepare a DaqJobControl to control the behavior of the job.
                DaqJobControl control = new DaqJobControl(null, null,
                    null, false);

                // Construct the job and start it.
                armJob = new DaqJob(as, aodvm, adi, trigger, daqUser, control);
                armJob.setLocalJob();
                armJob.start();

            }
            catch (Exception e) {
                numArmOnDeviceValueMaskException++;
                System.out.println("SnapCollector, job exception " + e);
            }
        }

        /**
         * The stop runs on a new thread so cancel returns at once, also when called from
         * receiveData during the job's own delivery; armJob is cleared only after stop returns
         * normally.
         */
        private void cancel() {
            if (armJob != null) {
                try {
                    // Stop the job on its own thread.
                    Thread jobStop = new Thread(new Runnable() {
                        public void run() {
                            try {
                                armJob.stop();
                                armJob = null;
                            }
                            catch (Exception e) {
                                numArmOnDeviceValueMaskJobStopException++;
                                System.out.println("SnapCollector, job stop "
                                    + "exception " + e);
                            }
                        }
                    });

                    jobStop.start();
                }
                catch (Exception e) {
                    numArmOnDeviceValueMaskCancelException++;
                    System.out.println("SnapCollector, job stop thread " + e);
                }
            }
        }

        /**
         * Arms on the first reading whose masked value equals armValue; status is only printed in
         * debug output. Example: reading 0x1234, armMask 0x00ff, armValue 0x34 gives 0x1234 & 0xff
         * = 0x34, so it arms.
         */
        public void receiveData(WhatDaq whatDaq, int cycle, int status,
                int offset, byte[] data, Date timeStamp,
                CollectionContext context, boolean is_local) {

            // Determine value and compare.
            int mask_now = OpenAccessClientData.getRawIntNotSignExtended(data,
                offset, whatDaq.getLength());

            if (classBugs)
                System.out.println("SnapCollector, " + whatDaq + ", err: "
                     + Integer.toHexString(status)
                     + ", reading: 0x" + Integer.toHexString(mask_now)
                     + ", armMask: 0x" + Integer.toHexString(armMask)
                     + ", armValue: 0x" + Integer.toHexString(armValue));

            // Check if value the same, if same, then tell arm to start.
            mask_now = mask_now & armMask;

            if (mask_now == armValue) {
                if (classBugs)
                System.out.println("SnapCollector, receiveData(), "
                    + "reading: 0x" + Integer.toHexString(mask_now)
                    + ", armMask: 0x" + Integer.toHexString(armMask)
                    + ", armValue: 0x" + Integer.toHexString(armValue));
                // Cancel the job here.
                cancel();

                // Arm with an optional delay.
                if (armDelay != 0) {
                    // Create event to wait for given number of ms.
                    armAfterDelay = new DeltaTimeEvent(armDelay / 1000, false);
                    // The wait is armDelay / 1000 milliseconds in every plot mode, e.g. 250000
                    // gives 250 ms; the status reply sent now still shows the specs waiting for
                    // their arm.
                    armAfterDelay.addObserver(this);
                    sendStatusReply();
                }
                else
                    setArmAndCollect(timeStamp);
            }
        }

        /**
         * Fires once after the delay; the observer is removed first so the timer cannot arm twice.
         */
        public void update(DataEvent de, DataEvent de_was) {
            if (classBugs)
                System.out.println("SnapCollector, armAfterDelay.update()");
            armAfterDelay.deleteObserver(this);
            setArmAndCollect(de_was.getDateDelay(de));
        }
    }

    // Could be from custom event (e.g. timed delay), clock event
    // or external trigger, or just fake and occur immediately.
    private void setArmAndCollect(Date timeStamp) {
        // We have one of the start events here.
        if (classBugs)
            System.out.println("SnapCollector, setArmAndCollect "
                + new Date());

        // Stop watching the arm events.
        stopArming();

        // Particular snapSpecs elements to set time on and to
        // unset the waiting flags.
        for (int counter = 0; counter < snapSpecs.length; counter++) {
            // Every spec, errored ones included, gets the same arm time and leaves the arm and
            // delay stages.
            snapSpecs[counter].armTime = timeStamp;
            snapSpecs[counter].waitingForArmEvent = false;
            snapSpecs[counter].waitingForTimeDelay = false;
        }

        // In sample-count mode the sample events are already observed, so arming only starts the
        // armDelay count in collectPoint.
        if (plotModeDelayIsSampleCount) {
            System.out.println("Calculate time to finish");
        }
        else
            startCollecting();

        // Send a status reply.
        sendStatusReply();
    }

    /**
     * Stops whichever arm watcher exists; both fields stay set, so a later call repeats the stop.
     */
    private void stopArming() {
        if (classBugs)
           System.out.println("SnapCollector, stopArming " + new Date());

        // Quiet the observers watching for arm events.
        if (wae != null)
            wae.stopWatching();

        // Canceling.
        if (armOdv != null)
            armOdv.cancel();
    }

    /**
     * Subscribes the collector to each sample event so update gets one call per event.
     */
    private void startCollecting() {
        if (classBugs)
            System.out.println("SnapCollector, startCollecting " +
                this + ", " + new Date());

        // Observe the sample events.
        int samples = 0;
        // snapSamples is null for sample trigger 3 and for invalid triggers, leaving nothing to
        // observe.
        if (snapSamples != null)
            samples = snapSamples.length;

        for (int i = 0; i < samples; i++) {
            if (snapSamples[i] != null)
                snapSamples[i].sampleEvent.addObserver(this);
        }
    }

    /**
     * Called when the specs finish or on cancel; ends sample events and the 3-second status timer,
     * then sends a final status reply unless canceled.
     */
    private void stopCollecting() {
        if (classBugs)
            System.out.println("SnapCollector, stopCollecting: "
                + this + ", " + new Date());

        int samples = 0;
        if (snapSamples != null)
            samples = snapSamples.length;

        for (int i = 0; i < samples; i++) {
            if (snapSamples[i] != null)
                snapSamples[i].sampleEvent.deleteObserver(this);
        }

        // Stop the periodic status replies.
        if (dte != null)
            dte.deleteObserver(this);

        // Send a status reply.
        sendStatusReply();
    }

    /**
     * The status timer gets a status reply; any other event is a sample. Each error-free spec
     * collects one point stamped with the offset since the last clock event 2, and collection
     * stops only if every such spec completes on this same event; a spec that finished earlier
     * returns false and keeps finished false. If every spec has a setup error, or there are none,
     * the first sample stops collection.
     */
    public void update(DataEvent z, DataEvent z_event) {
        if (z == dte) {
            sendStatusReply();
            return;
        }

        // Here check on whether or not to stop the collection.
        boolean finished = true;

        // Determine timestamp since the last 0x02 event.
        int ms = (int)(z_event.getDate().getTime() -
            ClockEventDecoder.millisLastEvent(2)) * 10;
        // The offset is ten times the elapsed milliseconds: 1234 ms gives 12340. Values above
        // 49999 (5000 ms or more) and negative ones, where the event predates the last event 2,
        // become 0 and are counted.
        if (ms > 49999) {
            numSince02Clipped++;
            lastSince02Clipped = ms;
            ms = 0;
        }
        else if (ms < 0) {
            numSince02New++;
            lastSince02New = ms;
            ms = 0;
        }

        // For each set...
        for (int i = 0; i < snapSpecs.length; i++)
            if (snapSpecs[i].error == 0 && !snapSpecs[i].collectPoint(z, ms))
                finished = false;

        if (classBugs)
            System.out.print(".");

        // Stop when all have completed collection.
        if (finished)
            stopCollecting();
    }

    // Cancel data collection: stop arming and collecting, forget the
    // snapshot and tell the pool observers.
    public boolean cancelDataCollection(boolean force_cancel,
            int status) {
        numCancels++;

        // Set a flag to stop further sending of status replies.
        canceled = true;

        // Stop observers and jobs.
        stopArming();
        // The final status reply inside stopCollecting is skipped because canceled is already set.
        stopCollecting();

        String key = requestingTrunk + "," + requestingNode + ","
            + requestingTask;
        // Later dataRetrieval calls for this task now get FTP_NO_SETUP.
        activeSnapShots.remove(key);

        if (classBugs)
            System.out.println("SnapCollector, allDone: " + this);

        int stubCount = 0;
        if (stubs != null)
            stubCount = stubs.length;

        // For each snapshot device.
        for (int i = 0; i < stubCount; i++) {
            // Call the snapCancel for each stub that is not null.
            if (stubs[i] != null) {
                // Observers get snapCancel with the spec at the same index; devices sharing one
                // stub notify its observers once per device, and an exception ends notification
                // for this stub's remaining observers only.
                DaqPoolObserverInterface poolObservers[] =
                    stubs[i].getFrontEndStatus().getPoolObservers();
                if (poolObservers != null) {
                    try {
                        for (int j = 0; j < poolObservers.length; j++)
                            poolObservers[j].snapCancel(snapSpecs[i]);
                    }
                    catch(Exception e) {
                        numCancelDataCollectionException++;
                        System.out.println("SnapCollector, snapCancel");
                        e.printStackTrace();
                    }
                }
            }
        }

        // Done with canceled stuff.
        return true;
    }

    /**
     * Serves follow-up requests for a live snapshot found by the requester's trunk, node and task.
     * typeCode 5 reads a modifier: 1 re-arms, 2 rewinds sequential retrieval, anything else is
     * FTP_INVREQ; every other typeCode goes straight to point retrieval. Any error is sent as an
     * error reply with no data.
     */
    public static void dataRetrieval(AcnetHeader hdr,
            AcnetMessage msg, AcnetConnection ftpman, int typeCode) {
        if (classBugs)
            System.out.println("SnapCollector, dataRetrieval()");

        // Get server snap task.
        int status = 0;
        AcnetMessage reply = null;
        int srv_snap_task = msg.getNextInt();

        // Make sure we can find the task or no point.
        String key = hdr.getSourceTrunk() + "," + hdr.getSourceNode() + ","
            + srv_snap_task;
        SnapCollector scstp = activeSnapShots.get(key);

        // An unknown key skips everything below and replies FTP_NO_SETUP.
        if (scstp == null)
            status = AcnetErrors.FTP_NO_SETUP;

        if (status == 0) {
            // Handle the typeCode == 5.
            if (typeCode == 5) {
                short modifier = msg.getNextShort();
                byte zero[] = new byte[2];
                zero[0] = zero[1] = 0;
                // The re-arm is acknowledged with two zero bytes before any state changes.
                if (modifier == 1) {
                    // Restart/re-arm existing.
                    if (classBugs)
                        System.out.println("SnapCollector, "
                            + "dataRetrieval(), reArm");

                    // Reply now, change conditions starting w/ the arm.
                    ftpman.sendReply(hdr, status, zero, 2, 0, false);

                    // Configure the collectionSpecs for a new
                    // collection. Waiting for arm event and waiting
                    // for collection to finish.

                    for (int i = 0; i < scstp.countSnap; i++) {
                        // Each spec returns to its initial stages with buffers rewound but kept;
                        // error and collectionError are not touched.
                        SnapPlotCollectionSpecification cf = scstp.snapSpecs[i];

                        cf.points = 0;
                        if (cf.plotData != null)
                            cf.plotData.setPutIndex(0);
                        // Logic for delaying plot data into snapshot.
                        if (cf.plotDataImmediate != null) {
                            cf.plotDataImmediate.setPutIndex(0);
                            cf.currentPlotData = cf.plotData;
                        }
                        cf.pointsDelayImmediate = 0;
                        cf.armTime = null;
                        cf.preTriggerReferencePoint = 0;
                        cf.nextSequentialRetrievalOffset = 0;
                        cf.waitingForArmEvent = true;
                        cf.waitingForTimeDelay = true;
                        cf.waitingForCollection = true;
                   }

                   // Sample events are re-subscribed through setArmAndCollect or, in sample-count
                   // mode, at once; the status timer removed by a finished collection is not added
                   // again.
                   scstp.startArming();

                   return;
                }
                else if (modifier == 2) {
                    // Reset retrieval to start.
                    if (classBugs)
                        System.out.println("SnapCollector, "
                            + "dataRetrieval() reset retrieval");
                    // Only the sequential position rewinds; collected data is untouched.
                    for (int i = 0; i < scstp.snapSpecs.length; i++)
                        scstp.snapSpecs[i].nextSequentialRetrievalOffset = 0;
                    ftpman.sendReply(hdr, status, zero, 2, 0, false);
                    return;
                }
                else
                    status = AcnetErrors.FTP_INVREQ;
            }

            // Now get points to send requester
            if (status == 0) {
                if (classBugs)
                    System.out.println("SnapCollector, dataRetrieval()"
                        + " get points");

                short spec_num = msg.getNextShort();
                // Device numbers are 1-based: 1 selects snapSpecs[0].
                if (spec_num < 1 || spec_num > scstp.countSnap) {
                    status = AcnetErrors.FTP_NO_SUCH_DEVICE;
                }
                else {
                    SnapPlotCollectionSpecification ff =
                        scstp.snapSpecs[spec_num - 1];

                    // Get the requested and offset info.
                    int pkt_requested = msg.getNextShort();
                    // pkt_requested is a signed short count of points and pkt_offset a point
                    // index, not a byte offset.
                    int pkt_offset = msg.getNextInt();
                    if (classBugs)
                        System.out.println("SnapCollector, dataRetrieval(), "
                            + "requested: " + pkt_requested
                            + ", offset: " + pkt_offset
                            + ", spec.nxt: "
                            + ff.nextSequentialRetrievalOffset
                            + ", spec.points: " + ff.points);
                    // Offset -1 continues sequentially, zero offset resets.
                    if (pkt_offset == -1)
                        pkt_offset = ff.nextSequentialRetrievalOffset;
                    else if (pkt_offset == 0)
                        ff.nextSequentialRetrievalOffset = 0;
                    // The saved position advances by the request size even when the read ends in
                    // FTP_ENDOFDATA. Example with 100 points and requests of 40 at offset -1:
                    // reads cover 0–39, 40–79, then 80–99 clipped to 20, and the fourth, at 120,
                    // gets FTP_ENDOFDATA.
                    ff.nextSequentialRetrievalOffset += pkt_requested;
                    // Points held in the plot buffer.
                    int available = Math.min(ff.points, scstp.snapPoints);
                    // Make sure not asking for data not collected.
                    if (pkt_requested < 0 || pkt_offset < 0
                            || pkt_offset >= available) {
                        // Negative counts or offsets, and offsets at or past the points collected
                        // so far, end the data.
                        status = AcnetErrors.FTP_ENDOFDATA;
                    }
                    else {
                        // Limit to the points collected.
                        int points_pkt = pkt_requested;
                        // Clip the count so the slice ends at the last available point.
                        if (points_pkt + pkt_offset > available)
                            points_pkt = available - pkt_offset;
                        // Stride matches prepareBuffer: dataLength 2 gives 4 bytes, and dataLength
                        // 1 with its pad byte also gives 4.
                        int stride = 2 + ff.dataLength;
                        if (ff.pushEmptyByte)
                            stride++;
                        // The reply is a zero word, the point count, then the raw point bytes: 20
                        // points at stride 4 give 4 + 80 = 84 bytes.
                        int msg_size = (2 + 2) + (points_pkt * stride);
                        if (classBugs)
                            System.out.println("SnapCollector, dataRetrieval(), "
                               + "points: " + points_pkt + ", offset: " + pkt_offset
                               + ", size: " + msg_size);
                        reply = new AcnetMessage(msg_size);
                        reply.putNextShort((short) 0);
                        reply.putNextShort((short) points_pkt);
                        // The slice starts at pkt_offset * stride within plotData.
                        reply.putNextBytes(ff.plotData.getMessage(),
                            pkt_offset * stride,
                            points_pkt * stride);
                    }
                }
            }
        }

        // Reply to the request.
        if (status != 0)
            ftpman.sendReply(hdr, status, null, 0, 0, true);
        else
            ftpman.sendReply(hdr, status, reply.getMessage(),
                reply.getMessageSize(), 0, false);
    }

    /**
     * Lists each live snapshot as the requester's node info plus the task word rendered by Rad50;
     * showEvents appends each full description and showStatistics the counters.
     */
    public static String dumpPools(boolean showEntries, boolean showRequests,
            boolean resetInfo, boolean showScanners, boolean showEvents,
            boolean showStatistics, boolean resetStatistics,
            boolean showAware) {
        StringBuffer sb = new StringBuffer();

        sb.append("SnapCollector[entries][stats]:");
        if (activeSnapShots != null) {
            SnapCollector scstp = null;
            Iterator<SnapCollector> i = activeSnapShots.values().iterator();
            while(i.hasNext()) {
                scstp = i.next();
                AcnetNodeInfo an = AcnetNodeInfo.get(
                    scstp.requestingTrunk, scstp.requestingNode);
                // The task int is split into 4 raw bytes for the Rad50 constructor.
                byte taskBytes[] = OpenAccessClientData.getRawBytes(scstp.requestingTask, 4);
                Rad50 rad = new Rad50(taskBytes[0], taskBytes[1], taskBytes[2], taskBytes[3]);

                sb.append("\r\n\t" + an + ":" + rad);
                if (showEvents)
                    sb.append("\r\n" + scstp);
            }
        }

        if (showStatistics)
            sb.append("\r\n" + reportStatistics());

        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Multi-line description of the decoded request, followed by one line per spec and per sample
     * event.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("SnapCollector");
        sb.append(", countSnap: " + countSnap
            + ", points: " + snapPoints + ", ats: " + Integer.toHexString(armTriggerSelection)
            + ", prio: " + priority);
        sb.append(", rate: " + sampleRateHz + "\r\n\tarm: ");
        // Event bytes are masked so they print as 0–ff instead of negative values.
        for (int i = 0; i < 8; i++)
            sb.append(Integer.toHexString((int)armEvents[i] & 0xff) + ",");
        sb.append(" onClock: " + armOnClockEvents + ", delay: " + armDelay + ", sample: ");
        for (int i = 0; i < 4; i++)
            sb.append(Integer.toHexString((int)sampleEvents[i] & 0xff) + ",");
        sb.append(" onSample: " + triggerOnSampleEvents + "");
        sb.append("\r\n");
        sb.append("\tarmDi: " + armDeviceIndex + ", armPi: " + armPropertyIndex
            + ", armOff: " + armDeviceOffset + ", armOnDevice: " + armOnDeviceValueMask);
        sb.append(", armMask: " + Integer.toHexString(armMask) + ", armValue: "
            + Integer.toHexString(armValue));
        sb.append("\r\n");
        sb.append("\tarmImmediately: " + armImmediately
            + ", armOnExtern: " + armOnExternalSource);
        sb.append(", armSourceModifier: " + armSourceModifier);
        sb.append("\r\n\tdelayMSec: " + plotModeDelayInMilliseconds);
        sb.append(", delaySampleCount: " + plotModeDelayIsSampleCount);
        sb.append(", onRate: " + triggerOnRate
            + ", onExternal: " + triggerOnExternalSource);
        sb.append(", triggerModifier: " + triggerSourceModifier);
        sb.append("\r\n\tarmTrigger: " + armTrigger);

        // Now show snapSpecs and snapSamples.
        if (snapSpecs != null)
            for (int i = 0; i < snapSpecs.length; i++) {
                sb.append("\n" + snapSpecs[i]);
            }

        if (snapSamples != null)
            for (int i = 0; i < snapSamples.length; i++) {
                sb.append("\n" + snapSamples[i]);
            }

        return sb.toString();
    }

    /**
     * The flag is static, so this switches debug output for every instance at once.
     */
    public static void setClassBugs(boolean cb) {
        classBugs = cb;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Only non-zero values appear; the call counts itself first, so numReportStatistics always
     * shows.
     */
    public static String reportStatistics() {
        numReportStatistics++;

        StringBuffer sb = new StringBuffer();
        sb.append("\r\nSnapCollector:");
        if (numRequests != 0)
            sb.append("\r\n\tnumRequests: " + numRequests);
        if (numStatusReplies != 0)
            sb.append("\r\n\tnumStatusReplies: " + numStatusReplies);
        if (numCollectionReplies != 0)
            sb.append("\r\n\tnumCollectionReplies: " + numCollectionReplies);
        if (numDevices != 0) sb.append("\r\n\tnumDevices: "
            + numDevices);
        if (numPoints != 0) sb.append("\r\n\tnumPoints: " + numPoints);
        if (numSince02Clipped != 0)
            sb.append("\r\n\tnumSince02Clipped: " + numSince02Clipped);
        if (lastSince02Clipped != 0)
            sb.append("\r\n\tlastSince02Clipped: " + lastSince02Clipped);
        if (numSince02New != 0)
            sb.append("\r\n\tnumSince02New: " + numSince02New);
        if (lastSince02New != 0)
            sb.append("\r\n\tlastSince02New: " + lastSince02New);
        if (numCancels != 0)
            sb.append("\r\n\tnumCancels: " + numCancels);
        if (numNoClient != 0)
            sb.append("\r\n\tnumNoClient: " + numNoClient);
        if (numNoService != 0)
            sb.append("\r\n\tnumNoService: " + numNoService);
        if (numNoStub != 0)
            sb.append("\r\n\tnumNoStub: " + numNoStub);
        if (numNoRepository != 0)
            sb.append("\r\n\tnumNoRepository: " + numNoRepository);
        if (numNoData != 0)
            sb.append("\r\n\tnumNoData: " + numNoData);
        if (numNoReplyUSM != 0)
            sb.append("\r\n\tnumNoReplyUSM: " + numNoReplyUSM);
        if (numNoReplyCancel != 0)
            sb.append("\r\n\tnumNoReplyCancel: " + numNoReplyCancel);

        if (numOacAcnetRequests != 0)
            sb.append("\r\n\tnumOacAcnetRequests: " + numOacAcnetRequests);

        if (numArmOnDeviceValueMaskCancelException != 0)
            sb.append("\r\n\tnumArmOnDeviceValueMaskCancelException: " +
                numArmOnDeviceValueMaskCancelException);

        if (numArmOnDeviceValueMaskException != 0)
            sb.append("\r\n\tnumArmOnDeviceValueMaskException: " +
                numArmOnDeviceValueMaskException);

        if (numArmOnDeviceValueMaskJobStopException != 0)
            sb.append("\r\n\tnumArmOnDeviceValueMaskJobStopException: " +
                numArmOnDeviceValueMaskJobStopException);

        if (numCancelDataCollectionException != 0)
            sb.append("\r\n\tnumCancelDataCollectionException: " +
                numCancelDataCollectionException);

        if (numSnapInitiateException != 0)
            sb.append("\r\n\tnumSnapInitiateException: " +
                numSnapInitiateException);

        if (lastClearedStatistics != null)
            sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);

        if (numReportStatistics != 0)
            sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);

        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Zeroes every counter except numReportStatistics and records when the clear happened.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();
        numRequests = numStatusReplies = numCollectionReplies = numDevices =
            numPoints = numSince02Clipped = lastSince02Clipped = numSince02New =
            lastSince02New = numCancels = numNoClient = numNoService = numNoStub =
            numNoRepository = numNoData = numNoReplyUSM = numNoReplyCancel = 0;

        numOacAcnetRequests = 0;

        numArmOnDeviceValueMaskCancelException = 0;

        numArmOnDeviceValueMaskException = 0;

        numArmOnDeviceValueMaskJobStopException = 0;

        numCancelDataCollectionException = 0;

        numSnapInitiateException = 0;
    }
}
