/*
 * Decodes one multicast clock frame at a time through setMessage. It checks the header's facility
 * version and clock source, tracks sequence gaps and the sending host, and timestamps the frame.
 * It turns each TCLK event's offset into wall-clock milliseconds anchored on the 0x02 and 0x0F
 * events, then reads the MIBS, RRBS, TVBS, TCLK2 and MDAT sections and builds the ClockEvent array
 * that events() returns. Most counters, complaint buffers and timing rings are static, so all
 * instances feed one shared report that reportStatistics builds and clearStatistics resets.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.acquire.EngineStatistics;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
  * MCClockMessage
  * Decodes clock event frames received on a multicast channel.
  */
public class MCClockMessage {

    /**
     * Selectors accepted by events(int); any other value makes it return null.
     */
    static final int TCLK_EVENTS        = 1;
    static final int MIBS_EVENTS        = 2;
    static final int RRBS_EVENTS        = 3;
    static final int TVBS_EVENTS        = 4;

    /**
     * Bits 8 to 15 of an event word, which hold the occurrence count when the top byte is all
     * ones; the value is shifted down by 8 when read.
     */
    private static final int  COUNTS_MASK               = 0x0000FF00;
    /**
     * An event word whose top byte equals this mask reports several occurrences in the frame
     * instead of a single microsecond offset.
     */
    private static final int  MULTIPLE_EVENTS_MASK      = 0xFF000000;

    /**
     * mask to clear count field of event info longword
     * event info is upper 24 bits
     * event number is lowest 8 bits
     */
    protected static final int EVENT_MASK               = 0x000000FF;

    /**
     * Turns on the diagnostic console printing in setMessage, including the per-event lines and
     * notes on rejected clock sources.
     */
    private static boolean classBugs = false;
    /**
     * Gates printing of the zero-second computation whenever a frame holds a 0x02 event.
     */
    private static boolean zeroTwoBug = false;

    public static boolean isClassBugs() { return classBugs; }
    public static void setClassBugs(boolean newState) { classBugs = newState; }

    /**
     * When true, setMessage returns false for every facility version other than 6 before the
     * version 5 or 6 check runs.
     */
    protected static boolean wants2008Frames = true;

    /**
     * Cleared for each frame that passes the header checks, then set when its sequence number is
     * not exactly one away from the previous frame's.
     */
    protected static boolean complaintLastFrame = false;

    /**
     * Zero-second time in milliseconds from the latest frame that held a 0x02 event. It is static,
     * so it links frames across instances and supplies the time base for events in frames without
     * their own 0x02.
     */
    private static long previous0x02EventMillis = 0;


    /**
     * Lock held while setMessage updates lastSequenceNumber, the section counts and the
     * whole-seconds part of timespecMillis. getCycleMillis(long) takes the same lock to read
     * timespecMillis.
     */
    public static Object syncForCycle = new Object();

    /**
     * Sequence number of the previous accepted frame, compared with thisSequenceNumber to detect
     * gaps. It is zero before any frame, and a zero disables gap accounting for the first frame.
     */
    static int lastSequenceNumber = 0;
    static int thisSequenceNumber = 0;
    /**
     * Frame time in milliseconds since the epoch: the header seconds times 1000, plus the
     * nanosecond field divided by 1,000,000.
     */
    static long timespecMillis = 0;
    static int numSetMessage = 0;
    static int numRecoveredFrames = 0;
    static StringBuffer recoveredFramesComplaint = new StringBuffer();
    static int numLostFrames = 0;
    static int numLostFramesGaps = 0;       // number of gaps
    /**
     * Counts gaps where the sending host name changed; countSinceUCDSourceSwitch counts frames
     * since the last such change.
     */
    static int numSwitchUCDSource = 0;
    static int countSinceUCDSourceSwitch = 0;
    static StringBuffer lostFramesComplaint = new StringBuffer();

    private static int numReportStatistics = 0;
    private static int numMissingFrames = 0;
    private static String lastMissingFrame = null;

    private static int numCorrectedMessageTime = 0;
    static String lastCorrectedMessageTime = null;
    private static int numSkipBadTime = 0;
    static String lastBadMessageTime = null;
    private static int numMessages = 0;
    private static int numOtherClockSource = 0;

    static Date lastClearedStatistics = new Date();

    static int numBytesAvailable = 0;
    /**
     * Copies of the most recent frame's TCLK2 count and MDAT words, kept static so
     * reportStatistics can show them.
     */
    static int last_n_tclk2_events = 0;
    static int last_mdat_lsw_tod = 0;
    static int last_mdat_msw_tod = 0;
    static int last_mdat_tev_programmed_i = 0;
    static int last_mdat_tev_programmed_i_dot = 0;
    static int last_mdat_tev_state = 0;
    static int last_mdat_tev_low_beta_squeeze_seq_num = 0;
    static int last_mdat_tev_measured_i = 0;
    static int last_mdat_tev_measured_i_dot = 0;
    static int last_mdat_mi_programmed_i = 0;
    static int last_mdat_mi_programmed_i_dot = 0;
    static int last_mdat_mi_measured_i = 0;
    static int last_mdat_mi_measured_i_dot = 0;

    /**
     * Byte counts from the stream and from the datagram at the start and end of setMessage; their
     * difference gives how many packet bytes remain after one frame is decoded.
     */
    static int firstDisRemainingAvailable = 0;
    static int lastDisRemainingAvailable = 0;
    static int firstPacketRemainingAvailable = 0;
    static int priorFirstPacketRemainingAvailable = 0;
    static int lastPacketRemainingAvailable = 0;
    static int largestPacketRemainingAvailable = 0;
    /**
     * Counts and time of extra frames decoded from the same datagram after the first, plus the
     * count of failures while decoding them.
     */
    static int numExtraMessage = 0;
    static int numExtraMessageException = 0;
    static long lastExtraMessageTime = 0;


    /**
     * Header of the frame being decoded, replaced on every setMessage call.
     */
    private AcnetMCHeader mcHeader;

    /**
     * Host name that frames are attributed to. It is set at the first sequence gap and replaced
     * when a gap arrives from a different host.
     */
    private static String ucdSource = null;


    private int n_tclk_events;      // Number of TCLK events.
    private int n_mibs_events;      // Number of MIBS events.
    private int n_rrbs_events;      // Number of RRBS events.
    private int n_tvbs_events;      // Number of TVBS events.
    private int n_tclk2_events;     // Number of TCLK2 events.
    private int n_mdat_events;      // Number of MDAT packets.

    private byte   year;
    private byte   month;
    private byte   day;
    private byte   hour;
    private byte   minute;
    private byte   second;
    private byte   hundredth;

    /**
     * Per-event TCLK arrays indexed in wire order. They have 256 slots because the TCLK count is
     * read as one unsigned byte (0 to 255). They are reused across frames, so slots past
     * n_tclk_events hold data from older frames.
     */
    private int tclk_event[]              = new int[256];    // TCLK event numbers.
    private long tclkEventCountEpoch[]    = new long[256];   // TCLK event counts since epoch.

    private int tclkEventNumber[]         = new int[256];

    /**
     * Wall-clock time in milliseconds for each TCLK event, filled in the second pass of
     * setMessage.
     */
    private long tclkEventMillis[]        = new long[256];

    /**
     * Occurrences of each event in this frame: the count field for multiple-occurrence words,
     * otherwise 1.
     */
    private int tclkEventCountFrame[]     = new int[256];

    /**
     * Microsecond offset of each event, taken from bits 8 to 31 of its word. It is 0 for the 0x02
     * event and for multiple-occurrence words until the second pass gives those last0x0fMicros.
     */
    private int tclkEventMicrosSince02[]      = new int[256];


    /**
     * Allocated fresh in setMessage to exactly the section count, so these arrays are null until
     * the first frame and may be empty.
     */
    private int mibs_event[];                 // MIBS event numbers.
    private long mibsEventCount[];
    private int rrbs_event[];
    private long rrbsEventCount[];
    private int tvbs_event[];                 // TVBS event numbers.
    private long tvbsEventCount[];


    /**
     * tclk2_event and tclk2EventCountEpoch are reallocated to the TCLK2 count on each frame, while
     * the other TCLK2 arrays keep 256 slots.
     */
    private int tclk2_event[]           = new int[256];                 // TCLK2 event numbers.
    private long tclk2EventCountEpoch[];                // TCLK2 event counts since epoch.

    private int tclk2EventNumber[]     = new int[256];

    private long tclk2EventMillis[]    = new long[256];

    private int tclk2EventCountFrame[] = new int[256];

    private int tclk2EventMicrosSince02[] = new int[256];


    private int mdat_lsw_tod = 0;              // time of day, least significant word.
    private int mdat_msw_tod = 0;              // time of day, most significant word.
    /**
     * Raw MDAT words, read as unsigned 16-bit values in a fixed order after the TCLK2 section.
     */
    private int mdat_tev_programmed_i;
    private int mdat_tev_programmed_i_dot;
    private int mdat_tev_state;
    private int mdat_tev_low_beta_squeeze_seq_num;
    private int mdat_tev_measured_i;
    private int mdat_tev_measured_i_dot;
    private int mdat_mi_programmed_i;
    private int mdat_mi_programmed_i_dot;
    private int mdat_mi_measured_i;
    private int mdat_mi_measured_i_dot;


    /**
     * Loop index shared by the MIBS, RRBS and TVBS reads.
     */
    private int eventIndex;

    /**
     * UCD frame time in milliseconds at which the most recent 0x0f event was seen
     */
    private long last0x0fUCDMillis = System.currentTimeMillis();
    /**
     * Microsecond offset carried by the most recent single-occurrence 0x0F event. It is kept
     * across frames and places events in frames that have no 0x0F of their own.
     */
    private int last0x0fMicros = 0;

    /**
     * time in milliseconds of the most recent UCD frame
     */
    private long lastUCDFrameMillis = System.currentTimeMillis();

    /**
     * time in microseconds of the most recent UCD frame
     */
    private long lastUCDFrameMicros = System.currentTimeMillis() * 1000;


    /**
     * Events of the last decoded frame, sorted by microsecond offset; null until setMessage gets
     * that far.
     */
    private ClockEvent ce[] = null;

    private static final boolean stats  = false;

    /**
     * Latest ClockEvent whose event number is 0x00. Each new ClockEvent is constructed with it,
     * and it is shared by all instances.
     */
    private static ClockEvent scReset = null;


    /**
     * Ring buffers of the last 1024 clock errors and inter-receipt gaps in milliseconds, written
     * at nextDelta; lastDelta holds the previous frame's clock error.
     */
    private static final int NUM_DELTAS = 1024;
    private static int deltas[] = new int[NUM_DELTAS];
    private static long lastReceipt = System.currentTimeMillis();
    private static int deltaReceipts[]  = new int[NUM_DELTAS];
    private static int nextDelta = 0;
    private static int lastDelta = 0;
    private static StringBuffer receiptComplaints = new StringBuffer();


    MCClockMessage() {
    }


    /**
     * Readers that setMessage feeds with each frame's clock error; access is guarded by locking
     * the list itself.
     */
    static LinkedList<OpenAccessClientReadingSettingData> reportDeltas
    = new LinkedList<OpenAccessClientReadingSettingData>();

    /**
     * Set when a reader registers, which lets setMessage skip the list lock while no reader is
     * registered.
     */
    static boolean anyDeltaReporting = false;

    static int debugCounter = 0;

    /**
     * Makes the version-mismatch IOException fire only for the first bad frame; later mismatches
     * just return false.
     */
    static boolean didTypecodeComplaint = false;


    /**
      * Construct a new MCClockMessage.
      *
     * @param in DataInputStream to read from
      * @exception IOException
      */
    MCClockMessage(DataInputStream in) throws IOException
    {
        // Holds the stream's monitor so that other code synchronizing on the same stream cannot
        // read from it while the frame is decoded. No datagram is passed to setMessage here.
        synchronized (in) {
            setMessage(in, null);
        }
    }


    /**
     * Registers a reader that receives the clock error of every later frame through putScaled at
     * index 0.
     */
    public static void reportDelta(OpenAccessClientReadingSettingData oacrsd) {
        synchronized (reportDeltas) {
            anyDeltaReporting = true;
            reportDeltas.add(oacrsd);
        }
    }


    /**
     * Returns the live array for the chosen section, not a copy. The MIBS, RRBS and TVBS arrays
     * are exactly the section length, while the TCLK array has 256 slots, of which only the first
     * n_tclk_events belong to the last frame.
     */
    int[] events(int eventType)
    {
        switch (eventType)
        {
            case TCLK_EVENTS:
                return tclk_event;
            case MIBS_EVENTS:
                return mibs_event;
            case RRBS_EVENTS:
                return rrbs_event;
            case TVBS_EVENTS:
                return tvbs_event;
            default:
                return null;
        }
    }


    /**
      * Get all clock events.
      * @return all clock events.
      */
    synchronized ClockEvent[] events()
    {
        return ce;
    }

    /**
     * The frame time may have been replaced by the local clock when it was more than 30 minutes
     * off.
     */
    synchronized java.util.Date getTime()
    {
        return new Date(lastUCDFrameMillis);
    }

    static synchronized ClockEvent superCycleReset()
    {
        return scReset;
    }


    /**
     * Decodes one frame and returns true when its events were built. Returns false for a rejected
     * header, a frame time 3 to 30 minutes off, or an IllegalArgumentException from the event
     * pool. Reads in order: header, six section counts, seconds, nanoseconds, TCLK pairs, MIBS,
     * RRBS, TVBS, TCLK2 pairs, twelve MDAT words, then possibly another frame from the same
     * datagram.
     */
    synchronized boolean setMessage(DataInputStream in, DatagramPacket dp)
        throws IOException
    {

        numSetMessage++;

        // Stream and packet byte counts are captured before any read so the bytes this frame
        // consumes can be worked out at the end.
        firstDisRemainingAvailable = in.available();
        priorFirstPacketRemainingAvailable = firstPacketRemainingAvailable;
        firstPacketRemainingAvailable = dp.getLength();

        if (firstPacketRemainingAvailable > largestPacketRemainingAvailable) {
            largestPacketRemainingAvailable = firstPacketRemainingAvailable;
        }


        mcHeader = new AcnetMCHeader(in);

        short clockSource = mcHeader.getFacilityTypecode();
        short facilityVersion = mcHeader.getFacilityVersion();

        // Version 1 frames are dropped without any message.
        if (facilityVersion == 1)
        {
          return false;
        }


        // With wants2008Frames set, only version 6 passes, so version 5 reaches the code below
        // only when the flag is false.
        if (wants2008Frames && facilityVersion != 6) {
            return false;
        }

        if (facilityVersion != 5 && facilityVersion != 6)
        {
            if (!didTypecodeComplaint) {
                didTypecodeComplaint = true;
                System.out.println("got: " + facilityVersion + ", wants2008Frames: " + wants2008Frames +
                        ", clockSource: " + clockSource);
                System.out.println(mcHeader.toString());
                // Thrown on the first mismatch; once didTypecodeComplaint is true, later
                // mismatches return false quietly.
                throw new IOException("stream is not a events multicast message");
            }
            else {
                return false;
            }
        }


        // Frames from another clock source are counted and dropped; with classBugs on, every
        // fifteenth one (counts 1, 16, 31, ...) is printed.
        if (clockSource != AcceleratorMulticastMonitor.getClockSourceTypecode()) {
            numOtherClockSource++;
            if (classBugs && numOtherClockSource % 15 == 1) {
                System.out.println("MCClockMessage, % reject typecode: " + clockSource +
                        ", want typecode: " + AcceleratorMulticastMonitor.getClockSourceTypecode() +
                        ", from: " + dp.getAddress().getHostName().trim() + ", numOtherClockSource: " + numOtherClockSource);
            }
            return false;
        }


        thisSequenceNumber = mcHeader.sequenceNumber();
        countSinceUCDSourceSwitch++;
        boolean recovering = false;
        int framesSkipped = 0;


        complaintLastFrame = false;
        // Math.abs accepts a step of one in either direction; any other step, including a repeated
        // number, marks the frame as following a gap.
        if (Math.abs(thisSequenceNumber - lastSequenceNumber) != 1) {

            complaintLastFrame = true;

            // The first host seen at a gap becomes the reference source.
            if (ucdSource == null) {
                ucdSource = dp.getAddress().getHostName();
            }

            // A zero on either side skips gap accounting, which covers the very first frame while
            // lastSequenceNumber is still 0.
            if (thisSequenceNumber != 0 && lastSequenceNumber != 0) {

                String thisUcdSource = dp.getAddress().getHostName().trim();
                // A different host name counts as a source switch rather than lost frames, and the
                // new host becomes ucdSource.
                if (!thisUcdSource.equals(ucdSource)) {

                    lostFramesComplaint.append("\r\n" + thisUcdSource +
                            ", was: " + ucdSource +
                            " at counter " + countSinceUCDSourceSwitch +
                            ", " + new Date() +
                            ", last: " + lastSequenceNumber +
                            ", now: " + thisSequenceNumber +
                            ", lastAvail: " + lastPacketRemainingAvailable);
                    // When alertStringBufferMax returns true, the buffer is replaced with an empty
                    // one.
                    if (Monitor.alertStringBufferMax(lostFramesComplaint, 5, true)) {
                        lostFramesComplaint = new StringBuffer();
                    }

                    ucdSource = thisUcdSource;
                    countSinceUCDSourceSwitch = 0;
                    numSwitchUCDSource++;

                }
                else {

                    // same source with a sequence gap: recover the frames from the TCLK2 data
                    recovering = true;
                    // Example: last 40 and this 42 give framesSkipped 1, counted as recovered.
                    // Last 40 and this 45 give 4 and a lost-frame gap that adds 5 to
                    // numLostFrames. A repeated number gives -1 and a gap that adds 0.
                    framesSkipped = Math.abs(thisSequenceNumber - lastSequenceNumber) - 1;

                    if (framesSkipped == 1) {
                        numRecoveredFrames++;
                        recoveredFramesComplaint.append(new Date().toString() + ", priorFirst: " + priorFirstPacketRemainingAvailable);
                        // Puts three entries on each line of the complaint text.
                        if (numRecoveredFrames % 3 == 0) {
                            recoveredFramesComplaint.append("\r\n");
                        }
                        else {
                            recoveredFramesComplaint.append(", ");
                        }
                        if (Monitor.alertStringBufferMax(recoveredFramesComplaint, 5, true)) {
                            recoveredFramesComplaint = new StringBuffer();
                        }
                    }
                    else {
                        numLostFramesGaps++;
                        numLostFrames += Math.abs(thisSequenceNumber - lastSequenceNumber);
                        lostFramesComplaint.append("\r\n\t\t" + new Date().toString() +
                                ", missing: " + (framesSkipped) +
                                ", from: " + (lastSequenceNumber + 1) +
                                ", to: " + thisSequenceNumber +
                                ", lastAvail: " + lastPacketRemainingAvailable);
                        if (Monitor.alertStringBufferMax(lostFramesComplaint, 5, true)) {
                            lostFramesComplaint = new StringBuffer();
                        }
                    }
                }
            }
        }

        // Updates the sequence number, the six section counts and the whole-seconds frame time
        // while holding syncForCycle, the lock that getCycleMillis(long) also takes.
        synchronized (syncForCycle) {

            lastSequenceNumber = thisSequenceNumber;

            n_tclk_events   = in.readUnsignedByte();
            n_mibs_events   = in.readUnsignedByte();
            n_rrbs_events   = in.readUnsignedByte();
            n_tvbs_events   = in.readUnsignedByte();
            n_tclk2_events  = in.readUnsignedByte();
            n_mdat_events   = in.readUnsignedByte();
            // Header seconds times 1000; the nanoseconds are added after the lock is released.
            timespecMillis   = (((long) in.readInt()) * 1000);
        }

        int nanos = in.readInt();

        // Example: seconds 100 and nanos 250,000,000 give lastUCDFrameMicros 100,250,000 and
        // timespecMillis 100,250.
        lastUCDFrameMicros = timespecMillis * 1000 +  (long) (nanos / 1000);

        timespecMillis += (nanos / 1000000);

        lastUCDFrameMillis = timespecMillis;


        if (classBugs) {
           System.out.println("MCClockMessage, clockSource: " + clockSource +
                              ", nowMillis: " + System.currentTimeMillis() +
                              ", ucdMillis: " + timespecMillis +
                              ", " + new Date(timespecMillis) +
                              ", nanos: " + nanos);
        }

        // Gaps of two or more frames are reported upward; single-frame gaps are only logged as
        // recovered.
        if (framesSkipped > 1) {
            EngineStatistics.sendMCClockTroubleReport(false, framesSkipped, lastUCDFrameMillis);
        }


        numMessages++;

        long rightNowMillis    = System.currentTimeMillis();

        // Positive when the frame time is behind the local clock; it is cast to int, so the
        // difference must fit in 32 bits.
        int clockSynchError    = (int) (rightNowMillis - lastUCDFrameMillis);


        // An error over 30 minutes (1,800,000 ms) replaces the frame time with local time. Mail
        // goes out only for the first such case since the last clear. The recomputed error is near
        // zero, so the 3-minute check below does not drop the frame.
        if (Math.abs(clockSynchError) > 1800000) {

            lastCorrectedMessageTime =
                    "UCD: " + new Date(lastUCDFrameMillis) +
                    ", now: " + new Date() +
                    "\r\n\tyear: " + year +
                    ", month: " + month +
                    ", day: " + day +
                    ", hour: " + hour +
                    ", min: " + minute +
                    ", sec: " + second +
                    ", hun: " + hundredth +
                    "\r\ntclk: " + n_tclk_events +
                    ", mibs: " + n_mibs_events +
                    ", rrbs: " + n_rrbs_events +
                    ", tvbs: " + n_tvbs_events +
                    ", tclk2: " + n_tclk2_events;

            if (numCorrectedMessageTime == 0) {
                Monitor.alertEngineMail("MCClockMessage, corrected time", lastCorrectedMessageTime);
            }
            numCorrectedMessageTime++;

            lastUCDFrameMillis = System.currentTimeMillis();
            clockSynchError = (int) (rightNowMillis - lastUCDFrameMillis);

        }


        // inter-receipt statistics
        deltaReceipts[nextDelta] = (int) (rightNowMillis - lastReceipt);

        // Logs a backlog complaint only after 9000 messages, when the error exceeds one second,
        // has grown by more than 500 ms since the last frame, and the last error was positive.
        // backedUp counts 66 ms frames, so an error of 1320 ms gives 20.
        if (clockSynchError > 1000 && clockSynchError > (lastDelta + 500) && lastDelta > 0 && numMessages > 9000) {
            receiptComplaints.append("\r\n\t\t" + new Date().toString() +
                ", diff: " + clockSynchError +
                ", last: " + (rightNowMillis - lastReceipt) +
                ", num: " + thisSequenceNumber +
                ", backedUp: " + (clockSynchError / 66));
            if (Monitor.alertStringBufferMax(receiptComplaints, 15, true)) {
                receiptComplaints = new StringBuffer();
            }
            EngineStatistics.sendMCClockTroubleReport(true, (clockSynchError / 66), lastUCDFrameMillis);
        }
        lastDelta = clockSynchError;


        // lastReceipt is the base for the next frame's inter-receipt gap in deltaReceipts.
        lastReceipt = rightNowMillis;
        // nextDelta wraps at 1024, overwriting the oldest entry; deltaReceipts was written at the
        // same slot above.
        deltas[nextDelta++] = clockSynchError;
        if (nextDelta >= NUM_DELTAS) {
            nextDelta = 0;
        }


        // Each registered reader gets the clock error in milliseconds; an exception from any
        // reader ends the loop for this frame and is ignored.
        if (anyDeltaReporting) {
            synchronized(reportDeltas) {
                try {
                    Iterator oacrsdItr = reportDeltas.iterator();
                    OpenAccessClientReadingSettingData oacrsd = null;
                    while (oacrsdItr.hasNext()) {
                        oacrsd = (OpenAccessClientReadingSettingData) oacrsdItr.next();
                        oacrsd.putScaled(0, clockSynchError);
                    }
                }
                catch (Exception e) {}

            }
        }


    	// Errors over 30 minutes were replaced above, so this drops frames whose error lies
    	// between 3 minutes (180,000 ms) and 30 minutes.
    	if (Math.abs(clockSynchError) > 180000) {

            lastBadMessageTime =
                    "UCD: " + new Date(lastUCDFrameMillis) +
                    ", now: " + new Date() +
                    "\r\n\tyear: " + year +
                    ", month: " + month +
                    ", day: " + day +
                    ", hour: " + hour +
                    ", min: " + minute +
                    ", sec: " + second +
                    ", hun: " + hundredth +
                    "\r\ntclk: " + n_tclk_events +
                    ", mibs: " + n_mibs_events +
                    ", rrbs: " + n_rrbs_events +
                    ", tvbs: " + n_tvbs_events +
                    ", tclk2: " + n_tclk2_events;


            // Prefilled with 0xFF so bytes the stream does not supply stay 0xFF; a failure of
            // readFully at end of stream is ignored.
            byte byteDump[] = new byte[4096];
            for (int i = 0; i < byteDump.length; i++) {
                byteDump[i] = (byte) 0xFF;
            }
            try {
                in.readFully(byteDump);
            }
            catch (Exception e) {
            }

            StringBuffer dump = new StringBuffer();
            int numFFBytes = 0;
            // Prints bytes in hex, 16 per line, and stops at the eleventh 0xFF byte counted
            // anywhere in the buffer, so a short or padded remainder gives a short dump.
            i: for (int i = 0; i < byteDump.length; i++) {
                if (byteDump[i] != (byte) 0xFF || ++numFFBytes <= 10) {
                    if (i % 16 == 0) {
                        dump.append("\n\r\t");
                    }
                    dump.append(Integer.toHexString(byteDump[i] & 0xFF) + ", ");
                        continue i;
                }
                break i;
            }

            // Mail goes out only for the first skip since numSkipBadTime was last cleared.
            if (numSkipBadTime == 0) {
                Monitor.alertEngineMail("MCClockMessage", lastBadMessageTime + dump.toString());
            }

            if (classBugs) {
                System.out.println("MCClockMessage, skip " + new Date(lastUCDFrameMillis));
            }
            numSkipBadTime++;
            return false; // do not process frames more than 180 seconds off
        }


        if  (classBugs &&
             (n_mibs_events != 0 ||
              n_rrbs_events != 0 ||
              n_tvbs_events != 0))
        {
            System.err.println("MCClockMessage, tclk: " + n_tclk_events +
                    ", mibs: " + n_mibs_events +
                    ", rrbs: " + n_rrbs_events +
                    ", tvbs: " + n_tvbs_events +
                    ", tclk2: " + n_tclk2_events +
                    ", "  +
                    new Date(lastUCDFrameMillis));
        }


        // Zero-second time of this frame in milliseconds, left at 0 when the frame has no 0x02
        // event; positionOf0x02 records whether one was seen.
        long millisOffsetZeroSeconds = 0;
        int positionOf0x02 = -1;

        for (int i = 0; i < n_tclk_events; i++)
        {
            int thisEvent = in.readInt();

            tclk_event[i] = thisEvent;
            // The count is an unsigned 32-bit value, masked after widening so it cannot turn
            // negative.
            tclkEventCountEpoch[i] = ((long) in.readInt()) & 0xFFFFFFFFL;

            // top byte all ones: multiple occurrences, count in bits 8-15;
            // otherwise bits 8-31 hold the microsecond offset

            int eventNumber = thisEvent & EVENT_MASK;

            tclkEventNumber[i] = eventNumber;


            // Example: 0xFF00030A is event 0x0A with count 3 and no offset. 0x0012D68F is event
            // 0x8F, count 1, offset 0x12D6, which is 4822 µs.
            if ((thisEvent & MULTIPLE_EVENTS_MASK) == MULTIPLE_EVENTS_MASK) {
                tclkEventCountFrame[i] = (thisEvent & COUNTS_MASK) >>> 8;
                tclkEventMicrosSince02[i] = 0;
            }
            else {
                tclkEventCountFrame[i] = 1;
                int microsSince0f = thisEvent >>> 8;
                tclkEventMicrosSince02[i] = microsSince0f;
                // A 0x0F event updates the anchor pair kept across frames; a 0x02 event is placed
                // at offset 0.
                if (eventNumber == 0x0F) {
                    last0x0fUCDMillis = lastUCDFrameMillis;
                    last0x0fMicros = microsSince0f;
                }
                else if (eventNumber == 0x02) {
                    positionOf0x02 = i;
                    tclkEventMicrosSince02[i] = 0;
                }
            }

        }


        if  (positionOf0x02 >= 0) {
            // Offsets under 2.5 s put the zero second before the frame and larger ones after it,
            // using a 5,000,000 µs cycle. With frame micros 100,250,000, an offset of 1,000,000
            // gives 99,250 ms and an offset of 4,800,000 gives 100,450 ms.
            if (last0x0fMicros < 2500000) {
                millisOffsetZeroSeconds = ((lastUCDFrameMicros - last0x0fMicros) / 1000);
            }
            else {
                millisOffsetZeroSeconds = ((lastUCDFrameMicros + (5000000 - last0x0fMicros)) / 1000);
            }
            if (zeroTwoBug) {
                System.out.println("MCClockMessage, true next0x02Millis: " +
                        millisOffsetZeroSeconds +
                        ", micros: " + last0x0fMicros +
                        ", (micros + 499)/1000: " + ((last0x0fMicros + 499) / 1000) +
                        ", lastUCDFrameMillis: " + lastUCDFrameMillis);
            }
        }

        // Seeds the static base on the first frame only: one 5-second cycle before this zero
        // second, or else the latest 0x0F time minus its offset.
        if (previous0x02EventMillis == 0) {
            if (millisOffsetZeroSeconds > 0) {
                previous0x02EventMillis = millisOffsetZeroSeconds - 5000;
            }
            else {
                previous0x02EventMillis = last0x0fUCDMillis - (last0x0fMicros / 1000);
            }
        }

        // Second pass: multiple-occurrence events have no offset of their own and take
        // last0x0fMicros. Offsets under 2.5 s count from this frame's zero second; the rest count
        // from previous0x02EventMillis.
        for (int i = 0; i < n_tclk_events; i++) {

            if (tclkEventCountFrame[i] > 1) {
                tclkEventMicrosSince02[i] = last0x0fMicros;
            }

            if (millisOffsetZeroSeconds > 0 && tclkEventMicrosSince02[i] < 2500000) {
                tclkEventMillis[i] = millisOffsetZeroSeconds + (tclkEventMicrosSince02[i] / 1000);
            }
            else {
                tclkEventMillis[i] = previous0x02EventMillis + (tclkEventMicrosSince02[i] / 1000);
            }

        }

        // Only a frame with a 0x02 moves the base forward, and only after every event in this
        // frame has been placed against the previous value.
        if (millisOffsetZeroSeconds > 0) {
            previous0x02EventMillis = millisOffsetZeroSeconds;
        }


        // Each MIBS, RRBS and TVBS entry is an event word followed by an unsigned 32-bit count.
        mibs_event = new int[n_mibs_events];
        mibsEventCount = new long[n_mibs_events];
        for (eventIndex = 0; eventIndex < n_mibs_events; eventIndex++)
        {
            mibs_event[eventIndex] = in.readInt();
            mibsEventCount[eventIndex] = ((long) in.readInt()) & 0xFFFFFFFFL;
        }


        rrbs_event = new int[n_rrbs_events];
        rrbsEventCount = new long[n_rrbs_events];
        for (eventIndex = 0; eventIndex < n_rrbs_events; eventIndex++)
        {
            rrbs_event[eventIndex] = in.readInt();
            rrbsEventCount[eventIndex] = in.readInt() & 0xFFFFFFFFL;
        }


        tvbs_event = new int[n_tvbs_events];
        tvbsEventCount = new long[n_tvbs_events];
        for (eventIndex = 0; eventIndex < n_tvbs_events; eventIndex++)
        {
            tvbs_event[eventIndex] = in.readInt();
            tvbsEventCount[eventIndex] = in.readInt() & 0xFFFFFFFFL;
        }


        tclk2_event = new int[n_tclk2_events];
        tclk2EventCountEpoch = new long[n_tclk2_events];

        // Without a same-source gap, the 8 bytes of each TCLK2 entry are skipped unread so the
        // stream lands on the MDAT words.
        if (recovering != true) {

            in.skipBytes(n_tclk2_events * 8);  // Skip over TCLK2 data.

        }
        else {
            try {
                // Local anchors start from the TCLK pass's 0x0F values; a 0x0F inside TCLK2 is
                // placed one 66 ms frame before the current one.
                int micros0F = last0x0fMicros;
                long millis0F = last0x0fUCDMillis;
                positionOf0x02 = -1;

                for (int i = 0; i < n_tclk2_events; i++) {
                    int thisEvent = in.readInt();

                    tclk2_event[i] = thisEvent;
                    tclk2EventCountEpoch[i] = ((long) in.readInt()) & 0xFFFFFFFFL;

                    int eventNumber = thisEvent & EVENT_MASK;
                    tclk2EventNumber[i] = eventNumber;
                    if ((thisEvent & MULTIPLE_EVENTS_MASK) == MULTIPLE_EVENTS_MASK) {
                        tclk2EventCountFrame[i] = (thisEvent & COUNTS_MASK) >>> 8;
                        tclk2EventMicrosSince02[i] = 0;
                    }
                    else {
                        tclk2EventCountFrame[i] = 1;
                        int offsetFromZeroSeconds = thisEvent >>> 8;
                        tclk2EventMicrosSince02[i] = offsetFromZeroSeconds;
                        if (eventNumber == 0x0F) {
                            micros0F = offsetFromZeroSeconds;
                            millis0F = last0x0fUCDMillis - 66;
                        }
                        else if (eventNumber == 0x02) {
                            positionOf0x02 = i;
                            tclk2EventMicrosSince02[i] = 0;
                        }
                    }
                }

                // Zero-second rule for TCLK2 in milliseconds, split at offsets above 2.5 s. For
                // example, millis0F 50,000 with micros0F 3,000,000 gives 52,000, and with
                // 1,000,000 gives 49,000.
                long millisZeroSeconds = 0;
                if (positionOf0x02 >= 0) {
                    long ucdFrameMillis = millis0F;
                    if (micros0F > 2500000) {
                        millisZeroSeconds = ucdFrameMillis + (5000 - (micros0F / 1000));
                    }
                    else {
                        millisZeroSeconds = ucdFrameMillis - (micros0F / 1000);
                    }
                }

                // Without a 0x02 in TCLK2, events are placed from the 0x0F time minus its offset.
                long millisZeroSecondsPrevious;
                if (millisZeroSeconds > 0) {
                    millisZeroSecondsPrevious = millisZeroSeconds - 5000;
                }
                else {
                    millisZeroSecondsPrevious = millis0F - (micros0F / 1000);
                }

                for (int i = 0; i < n_tclk2_events; i++) {
                    if (tclk2EventCountFrame[i] > 1) {
                        tclk2EventMicrosSince02[i] = micros0F;
                    }

                    if (millisZeroSeconds > 0 && tclk2EventMicrosSince02[i] < 2500000) {
                        tclk2EventMillis[i] = millisZeroSeconds + (tclk2EventMicrosSince02[i] / 1000);
                    }
                    else {
                        tclk2EventMillis[i] = millisZeroSecondsPrevious + (tclk2EventMicrosSince02[i] / 1000);
                    }
                }
            }
            catch (Exception e) {
                // A failure while decoding TCLK2 is printed, and decoding goes on with the MDAT
                // words.
                System.out.println(e);
            }


        }

        last_n_tclk2_events = n_tclk2_events;


        // Twelve 16-bit MDAT words are read in this fixed order whatever n_mdat_events holds. Each
        // is also copied to its static last_ field for reportStatistics.
        mdat_lsw_tod                   = in.readUnsignedShort();
        last_mdat_lsw_tod              = mdat_lsw_tod;

        mdat_msw_tod                   = in.readUnsignedShort();
        last_mdat_msw_tod              = mdat_msw_tod;

        mdat_tev_programmed_i          = in.readUnsignedShort();
        last_mdat_tev_programmed_i     = mdat_tev_programmed_i;

        mdat_tev_programmed_i_dot      = in.readUnsignedShort();
        last_mdat_tev_programmed_i_dot = mdat_tev_programmed_i_dot;

        mdat_tev_state                 = in.readUnsignedShort();
        last_mdat_tev_state            = mdat_tev_state;

        mdat_tev_low_beta_squeeze_seq_num = in.readUnsignedShort();
        last_mdat_tev_low_beta_squeeze_seq_num = mdat_tev_low_beta_squeeze_seq_num;

        mdat_tev_measured_i            = in.readUnsignedShort();
        last_mdat_tev_measured_i       = mdat_tev_measured_i;
        mdat_tev_measured_i_dot        = in.readUnsignedShort();
        last_mdat_tev_measured_i_dot   = mdat_tev_measured_i_dot;
        mdat_mi_programmed_i           = in.readUnsignedShort();
        last_mdat_mi_programmed_i      = mdat_mi_programmed_i;
        mdat_mi_programmed_i_dot       = in.readUnsignedShort();
        last_mdat_mi_programmed_i_dot  = mdat_mi_programmed_i_dot;
        mdat_mi_measured_i             = in.readUnsignedShort();
        last_mdat_mi_measured_i        = mdat_mi_measured_i;
        mdat_mi_measured_i_dot         = in.readUnsignedShort();
        last_mdat_mi_measured_i_dot    = mdat_mi_measured_i_dot;


        // After a same-source gap, events from the TCLK2 section become ClockEvents first, ordered
        // by millisecond time; this pass also moves scReset to any recovered 0x00 event.
        if (recovering) {

            ce = new ClockEvent[n_tclk2_events];

            MCClockEvent mcce = null;

            // TreeMap keys sort events by time. An equal time is pushed forward 1 ms until free,
            // so two events at 9000 become 9000 and 9001 and neither is lost.
            Map m = Collections.synchronizedMap(new TreeMap());

            for (int i = 0; i < ce.length; ) {
                // An IllegalArgumentException from the pool abandons the whole frame with false.
                try {
                    mcce = MCClockEventPool.newEvent(tclk2_event[i],
                                                     tclk2EventNumber[i],
                                                     tclk2EventCountFrame[i],
                                                     tclk2EventMillis[i],
                                                     tclk2EventCountEpoch[i],
                                                     tclk2EventMicrosSince02[i]);

                    Long l = new Long(mcce.millis());
                    while (m.containsKey(l)) {
                        l = new Long(l.longValue() + 1);
                    }
                    m.put(l, mcce);
                    i++;

                }
                catch (IllegalArgumentException iae) {
                    if (classBugs) {
                        iae.printStackTrace();
                    }
                    return false;
                }
            }  // for


            Iterator i = m.values().iterator();
            for (int j = 0; j < ce.length; j++) {
                try {
                    Object o = i.next();

                    if (o instanceof MCClockEvent) {
                        mcce = (MCClockEvent) o;

                        if (ClockEventDecoder.isClassBugs() &&
                                mcce.event() == 2) {
                            System.out.println("MCClockMessage, setMessage, recover numSetMessage: " + numSetMessage +
                                    ", " + mcce + ", now: " + new Date());
                        }

                        // Each ClockEvent is built with the current super-cycle reset, and a 0x00
                        // event becomes the reset for later events; the pooled object then goes
                        // back to the pool.
                        ce[j] = new ClockEvent(mcce, scReset);
                        if (ce[j].getClockEventNumber() == 0x00) {
                            scReset = ce[j];
                        }
                        MCClockEventPool.returnEvent(mcce);
                    }


                }
                catch (NoSuchElementException nsee) {
                    nsee.printStackTrace();
                }
            }


            m.clear();

        }


        // The TCLK section supplies the ce array that events() returns, replacing any array built
        // from TCLK2 above.
        ce = new ClockEvent[n_tclk_events];

        MCClockEvent mcce = null;

        // Keyed by microsecond offset, so ce is sorted by offset rather than by computed millis; a
        // duplicate offset is bumped by 1 µs.
        Map m = Collections.synchronizedMap(new TreeMap());


        for (int i = 0; i < ce.length; ) {
            try {
                mcce = MCClockEventPool.newEvent(tclk_event[i],
                                                 tclkEventNumber[i],
                                                 tclkEventCountFrame[i],
                                                 tclkEventMillis[i],
                                                 tclkEventCountEpoch[i],
                                                 tclkEventMicrosSince02[i]);

                Integer l = new Integer(mcce.micros());

                while (m.containsKey(l)) {
                    l = new Integer(l.intValue() + 1);
                }
                m.put(l, mcce);
                i++;

            }
            catch (IllegalArgumentException iae) {
                if (classBugs) {
                    iae.printStackTrace();
                }
                return false;
            }
        }  // for


        // Slots whose map value is not an MCClockEvent stay null in ce.
        Iterator i = m.values().iterator();
        for (int j = 0; j < ce.length; j++) {
            try {
                Object o = i.next();

                if (o instanceof MCClockEvent) {
                    mcce = (MCClockEvent) o;

                    if (ClockEventDecoder.isClassBugs() &&
                            mcce.event() == 2) {
                        System.out.println("MCClockMessage, setMessage, 1 numSetMessage: " + numSetMessage +
                                ", " + mcce + ", now: " + new Date());
                    }

                    ce[j] = new ClockEvent(mcce, scReset);
                    if (ce[j].getClockEventNumber() == 0x00) {
                        scReset = ce[j];
                    }

                    if (classBugs) {
                        System.out.println("ce: " + ce[j] + ",\t" + ce[j].getDate().getTime() +
                                ", mcce.micros: " + mcce.micros() +
                                ", mcce.eventSum: " + mcce.sum + ",\t" + ce[j].getDate());
                    }

                    MCClockEventPool.returnEvent(mcce);
                }


            }
            catch (NoSuchElementException nsee) {
                nsee.printStackTrace();
            }
        }


        m.clear();


        // Bytes left in the packet are its length minus the bytes read from the stream. Length
        // 120, with 120 available at the start and 80 at the end, leaves 80.
        lastDisRemainingAvailable = in.available();
        lastPacketRemainingAvailable = firstPacketRemainingAvailable - (firstDisRemainingAvailable - lastDisRemainingAvailable);


        // More than 28 bytes left is treated as another frame in the same datagram. For an odd
        // packet length one padding byte is skipped, the packet length is set to the remainder,
        // and setMessage decodes it recursively, replacing this frame's events.
        if (lastPacketRemainingAvailable > 28) {

            if (firstPacketRemainingAvailable % 2 != 0) {
                System.out.println("MCClockMessage, align to event byte boundary");
                in.readByte();
                lastPacketRemainingAvailable--;
            }

            try {

                  numExtraMessage++;
                  lastExtraMessageTime = System.currentTimeMillis();

                dp.setLength(lastPacketRemainingAvailable);
                System.out.println("lastPacketRemainingAvailable: " + lastPacketRemainingAvailable + ", numExtraMessage: " + numExtraMessage);
                setMessage(in, dp);
            }
            catch (Exception e) {
                // Failures in the extra frame are counted and printed, and the outer call still
                // returns true.
                numExtraMessageException++;
                e.printStackTrace();
            }

        }


        return true;
    }


    /**
     * Reads the latest frame time in milliseconds without taking syncForCycle.
     */
    public static long getCycleMillis() {
        return timespecMillis;
    }


    /**
     * Steps back from the latest frame time in whole 66.666 ms cycles to the first cycle start
     * before targetMillis. Latest 10,000 and target 9,900 give 1 + 1 = 2 cycles and 9,866; a
     * target at or after the frame time returns it unchanged.
     */
    public static long getCycleMillis(long targetMillis) {

        synchronized (syncForCycle) {

            if (timespecMillis > targetMillis) {

                int numCycles = (int) ((timespecMillis - targetMillis) / 66.666) + 1;

                return (long) (timespecMillis - (66.666 * numCycles));
            }
            return timespecMillis;
        }
    }


    /**
     * Sequence number of the last frame that passed the header checks; it is updated before the
     * frame body is decoded.
     */
    public static int getCycleNumber() {
        return lastSequenceNumber;
    }


    /**
     * Wraps the per-event counters and their reset time together with the current date.
     */
    static ClockEventStatistics statistics() {

         return new ClockEventStatistics(ClockStatistics.counters(),
                                         ClockStatistics.lastReset(),
                                         new Date());
    }


    /**
     * Occurrence counts per event number, shared by the class; counters() hands out the live
     * array.
     */
    private static final class ClockStatistics {

       private static long[] count = new long[256];
       private static Date start = new Date();


       static void addEvent(MCClockEvent event)
         throws Exception {


         // An event outside 0 to 255, or with a zero count, is rejected with an exception carrying
         // the event's text.
         if ((event.event() >= 0) &&
             (event.event() <= 255) &&
             (event.count() != 0)) {
           count[event.event()] += 1;
         }
         else {
           throw new Exception(event.toString());
         }
       }


       static long[] counters()
       {
         return count;
       }

       static Date lastReset()
       {
         return start;
       }

       /**
        * Only restarts the timestamp; the counts are kept.
        */
       static void reset()
       {
         start = null;
         start = new Date();
       }

   }  // class ClockStatistics

   /**
    * Builds a text report. Min, max and averages cover all 1024 ring slots, so before 1024 frames
    * have been decoded the unwritten zero slots are included.
    */
   public static String reportStatistics() {

       numReportStatistics++;

       StringBuffer reportHtml = new StringBuffer();

       reportHtml.append("\r\nMCClockMessage statistics:");

       int minDelta = Integer.MAX_VALUE;
       int maxDelta = Integer.MIN_VALUE;
       int sumDelta = 0;
       for (int i = 0; i < NUM_DELTAS; i++) {
           if (deltas[i] < minDelta) {
               minDelta = deltas[i];
           }
           if (deltas[i] > maxDelta) {
               maxDelta = deltas[i];
           }
           sumDelta += Math.abs(deltas[i]);
       }
       // The clock-error average divides the sum of absolute values by 1024 in integer arithmetic;
       // the receipt average below uses floating-point division.
       reportHtml.append("\r\n\tminClockError: " + minDelta + ", maxClockError: " + maxDelta +
               ", avgAbsClockError: " + (sumDelta / NUM_DELTAS));

        int minReceipt = Integer.MAX_VALUE;
        int maxReceipt = Integer.MIN_VALUE;
        int sumReceipt = 0;
        for (int i = 0; i < NUM_DELTAS; i++) {
            if (deltaReceipts[i] < minReceipt) {
                minReceipt = deltaReceipts[i];
            }
            if (deltaReceipts[i] > maxReceipt) {
                maxReceipt = deltaReceipts[i];
            }
            sumReceipt += Math.abs(deltaReceipts[i]);
        }
        reportHtml.append("\r\n\tminReceipt: " + minReceipt + ", maxReceipt: " + maxReceipt +
                ", avgReceipt: " + (sumReceipt / (double) NUM_DELTAS));


       // Most lines appear only when their value is non-zero or non-null; UCDSource and
       // wants2008Frames always appear.
       if (numCorrectedMessageTime != 0) {
           reportHtml.append("\r\n\tnumCorrectedMessageTime: " + numCorrectedMessageTime);
       }
       if (numSkipBadTime != 0) {
           reportHtml.append("\r\n\tnumSkipBadTime: " + numSkipBadTime);
       }
       if (numMissingFrames != 0) {
           reportHtml.append("\r\n\tnumMissingFrames: " + numMissingFrames);
       }
       if (lastMissingFrame != null) {
           reportHtml.append("\r\n\tlastMissingFrame: " + lastMissingFrame);
       }
       if (lastBadMessageTime != null) {
           reportHtml.append("\r\n\tlastBadMessageTime: " + lastBadMessageTime);
       }
       if (lastCorrectedMessageTime != null) {
           reportHtml.append("\r\n\tlastCorrectedMessageTime: " + lastCorrectedMessageTime);
       }
       if (numMessages != 0) {
           reportHtml.append("\r\n\tnumMessages: " + numMessages);
       }
       if (numOtherClockSource != 0) {
           reportHtml.append("\r\n\tnumOtherClockSource: " + numOtherClockSource);
       }

       if (lastSequenceNumber != 0) {
           reportHtml.append("\r\n\tlastSequenceNumber: " + lastSequenceNumber);
       }
       if (numRecoveredFrames != 0) {
           reportHtml.append("\r\n\tnumRecoveredFrames: " + numRecoveredFrames);
       }
       if (numRecoveredFrames != 0) {
           reportHtml.append("\r\n\trecoveredFramesComplaint:\n" + recoveredFramesComplaint.toString());
       }

       if (numLostFrames != 0) {
           reportHtml.append("\r\n\tnumLostFrames: " + numLostFrames);
       }
       if (numLostFramesGaps != 0) {
           reportHtml.append("\r\n\tnumLostFramesGaps: " + numLostFramesGaps);
       }
       if (lostFramesComplaint.length() != 0) {
           reportHtml.append("\r\n\tlostFramesComplaint: " + lostFramesComplaint.toString());
       }
       if (receiptComplaints.length() != 0) {
           reportHtml.append("\r\n\treceiptComplaints: " + receiptComplaints.toString());
       }
       if (numSwitchUCDSource != 0) {
           reportHtml.append("\r\n\tnumSwitchUCDSource: " + numSwitchUCDSource);
       }
       reportHtml.append("\r\n\tUCDSource: " + ucdSource);

       if (numBytesAvailable != 0) {
           reportHtml.append("\r\n\tnumBytesAvailable: " + numBytesAvailable);
       }
       if (last_n_tclk2_events != 0) {
           reportHtml.append("\r\n\tlast_n_tclk2_events: " + last_n_tclk2_events);
       }
       if (last_mdat_lsw_tod != 0) {
           reportHtml.append("\r\n\tlast_mdat_lsw_tod: 0x" + Integer.toHexString(last_mdat_lsw_tod));
       }
       if (last_mdat_msw_tod != 0) {
           reportHtml.append("\r\n\tlast_mdat_msw_tod: 0x" + Integer.toHexString(last_mdat_msw_tod));
       }
       if (last_mdat_tev_programmed_i != 0) {
           reportHtml.append("\r\n\tlast_mdat_tev_programmed_i: 0x" + Integer.toHexString(last_mdat_tev_programmed_i));
       }
       if (last_mdat_tev_programmed_i_dot != 0) {
           reportHtml.append("\r\n\tlast_mdat_tev_programmed_i_dot: 0x" + Integer.toHexString(last_mdat_tev_programmed_i_dot));
       }
       if (last_mdat_tev_state != 0) {
           reportHtml.append("\r\n\tlast_mdat_tev_state: 0x" + Integer.toHexString(last_mdat_tev_state));
       }
       if (last_mdat_tev_low_beta_squeeze_seq_num != 0) {
           reportHtml.append("\r\n\tlast_mdat_tev_low_beta_squeeze_seq_num: 0x" + Integer.toHexString(last_mdat_tev_low_beta_squeeze_seq_num));
       }
       if (last_mdat_tev_measured_i != 0) {
           reportHtml.append("\r\n\tlast_mdat_tev_measured_i: 0x" + Integer.toHexString(last_mdat_tev_measured_i));
       }
       if (last_mdat_tev_measured_i_dot != 0) {
           reportHtml.append("\r\n\tlast_mdat_tev_measured_i_dot: 0x" + Integer.toHexString(last_mdat_tev_measured_i_dot));
       }
       if (last_mdat_mi_programmed_i != 0) {
           reportHtml.append("\r\n\tlast_mdat_mi_programmed_i: 0x" + Integer.toHexString(last_mdat_mi_programmed_i));
       }
       if (last_mdat_mi_programmed_i_dot != 0) {
           reportHtml.append("\r\n\tlast_mdat_mi_programmed_i_dot: 0x" + Integer.toHexString(last_mdat_mi_programmed_i_dot));
       }
       if (last_mdat_mi_measured_i != 0) {
           reportHtml.append("\r\n\tlast_mdat_mi_measured_i: 0x" + Integer.toHexString(last_mdat_mi_measured_i));
       }
       if (last_mdat_mi_measured_i_dot != 0) {
           reportHtml.append("\r\n\tlast_mdat_mi_measured_i_dot: 0x" + Integer.toHexString(last_mdat_mi_measured_i_dot));
       }

       if (firstDisRemainingAvailable != 0) {
           reportHtml.append("\r\n\tfirstDisRemainingAvailable: " + firstDisRemainingAvailable);
       }
       if (lastDisRemainingAvailable != 0) {
           reportHtml.append("\r\n\tlastDisRemainingAvailable: " + lastDisRemainingAvailable);
       }
       if (firstPacketRemainingAvailable != 0) {
           reportHtml.append("\r\n\tfirstPacketRemainingAvailable: " + firstPacketRemainingAvailable);
       }
       if (lastPacketRemainingAvailable != 0) {
           reportHtml.append("\r\n\tlastPacketRemainingAvailable: " + lastPacketRemainingAvailable);
       }

       if (numExtraMessage != 0) {
           reportHtml.append("\r\n\tnumExtraMessage: " + numExtraMessage);
       }
       if (numExtraMessageException != 0) {
           reportHtml.append("\r\n\tnumExtraMessageException: " + numExtraMessageException);
       }
       if (lastExtraMessageTime != 0) {
           reportHtml.append("\r\n\tlastExtraMessageTime: " + new Date(lastExtraMessageTime));
       }

       if (priorFirstPacketRemainingAvailable != 0) {
           reportHtml.append("\r\n\tpriorFirstPacketRemainingAvailable: " + priorFirstPacketRemainingAvailable);
       }
       if (largestPacketRemainingAvailable != 0) {
           reportHtml.append("\r\n\tlargestPacketRemainingAvailable: " + largestPacketRemainingAvailable);
       }

       if (lastClearedStatistics != null) {
           reportHtml.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
       }
       if (numReportStatistics != 0) {
           reportHtml.append("\r\n\tnumReportStatistics: " + numReportStatistics);
       }
       reportHtml.append("\r\n\twants2008Frames: " + wants2008Frames);

       reportHtml.append("\r\n");
       return reportHtml.toString();
   }

   /**
    * Resets counters, complaint buffers and last-error strings, and has ClockEventDecoder do the
    * same. The timing rings, sequence number, other-source and extra-message counters and byte
    * counts are kept.
    */
   public static void clearStatistics() {

       lastClearedStatistics = new Date();

       numRecoveredFrames = 0;
       recoveredFramesComplaint = new StringBuffer();

       numLostFrames = 0;
       numLostFramesGaps = 0;
       numSwitchUCDSource = 0;
       lostFramesComplaint = new StringBuffer();

       numReportStatistics = 0;
       numMissingFrames = 0;
       numSkipBadTime = 0;
       numCorrectedMessageTime = 0;
       lastCorrectedMessageTime = null;
       lastBadMessageTime = null;
       numMessages = 0;
       receiptComplaints = new StringBuffer();

       ClockEventDecoder.clearStatistics();
   }

}  // class MCClockMessage
