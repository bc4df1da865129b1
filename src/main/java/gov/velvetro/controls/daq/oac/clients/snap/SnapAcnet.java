/*
 * Handles one received snapshot request per instance and sends back one reply. run reads a leading
 * type-code short from the message and switches to a handler. Each handler builds an AcnetMessage,
 * and simpleReply sends a trimmed copy of it over the reply connection. Handlers read or change
 * the shared SnapManager.activeDeviceEntries list while holding its lock, and they read filed
 * directories and plot rows from SnapManager result sets. The plot handler also expands stored
 * blobs and converts them to raw device bytes through getRawBlob. Static counters, shared by every
 * instance, record traffic and the single-entry raw-blob cache; reportStatistics formats them and
 * clearStatistics resets them.
 */
package gov.velvetro.controls.daq.oac.clients.snap;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.snap.ClassCode;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.zip.Inflater;

/**
 * Decode Acnet requests as received, and conduct ACNET replies to requestor.
 */
public class SnapAcnet implements Runnable
{
    /**
     * Static, so one switch serves every instance at once. While it is true, run and getRawBlob
     * print trace lines, and getRawBlob also tracks minimum and maximum values.
     */
    private static boolean classBugs = false; // debugging messages

    /**
     * These are the values of the request's first short that select a case in run. PLOT uses 22,
     * outside the 101 to 115 range, and any value not listed here gets SAV_RST_ITYC.
     */
    public static final int SNAP_TYPECODE_SSNR =  101; // get subsystem names
    public static final int SNAP_TYPECODE_SSDR =  102; // find snapshots
    public static final int SNAP_TYPECODE_ASTR =  103; // get active list
    public static final int SNAP_TYPECODE_ADLR =  104; // get active entries
    public static final int SNAP_TYPECODE_ADIR =  105; // add active entries
    public static final int SNAP_TYPECODE_ADDR =  106; // delete active entries
    public static final int SNAP_TYPECODE_FDDR =  107; // get directory
    public static final int SNAP_TYPECODE_SDDR =  108; // find snapshots
    public static final int SNAP_TYPECODE_FSTR =  109; // subsystem filed counts
    public static final int SNAP_TYPECODE_UKEYID =110; // update key IDs
    public static final int SNAP_TYPECODE_SADR =  111; // find active entries
    public static final int SNAP_TYPECODE_FRLR =  112; // get reply list
    public static final int SNAP_TYPECODE_FRSR =  113; // get statistics
    public static final int SNAP_TYPECODE_BUGS =  114; // debugs on/off
    public static final int SNAP_TYPECODE_PING =  115; // not implemented
    public static final int SNAP_TYPECODE_PLOT =   22; // get plot

    // device and subsystem directory sizes
    public static final int SNAP_SIZE_ADLR =		  6;
    /**
     * Bytes per active entry in ADLR and SADR replies. replyLength is recomputed as 4 + n*70, so 3
     * entries give 214 bytes.
     */
    public static final int SNAP_SIZE_ADE =			 70;
    public static final int SNAP_SIZE_ADLP =		 74;
    /**
     * Most active entries one reply can hold. Their buffers are sized 4 + 118*70 = 8264 bytes
     * before the real count is known.
     */
    public static final int SNAP_MAX_ADLP =			118;
    /**
     * Bytes per SSDR entry: an 8-byte name, a 4-byte index, a 2-byte sequence and class, a 4-byte
     * time, then four 2-byte fields, 28 in all.
     */
    public static final int SNAP_SIZE_SSDE =		 28;
    /**
     * Bytes per SDDR entry: the SSDR fields without the 8-byte name and 4-byte index, 16 in all.
     */
    public static final int SNAP_SIZE_SDDE =		 16;
    /**
     * Row cap for both filed-directory replies. Their loops break when the count reaches 200,
     * which keeps writes inside buffers sized for exactly that many rows.
     */
    public static final int SDDP_MAX     =          200;

    public static final int SNAP_TRIGGER_MODE_EVENTS   = 0;
    public static final int SNAP_TRIGGER_MODE_EXTERNAL = 1;


    // numbers of requests for general service
    private static int numTruncatedRequests  = 0;
    /**
     * Counts calls to reportStatistics, including the current call. lastClearedStatistics stays
     * null until clearStatistics first runs.
     */
    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;


    // numbers of queued jobs and scripts
    private static int numQueuedJob     = 0;
    private static int numQueuedJobFull = 0;
    private static int numQueuedSQL     = 0;
    private static int numQueuedSQLFull = 0;

    // raw data cache
    private static int numGetRawBlob             = 0;
    private static int numGetRawBlobCached       = 0;
    /**
     * Cache key for getRawBlob: the time of the last computation and the name, point count,
     * subsystem and circular entry it used. The result is kept in lastRawBlob.
     */
    private static long lastGetRawBlobProcessTime = 0;
    private static String lastGetRawBlobPlotName = null;
    private static int lastGetRawBlobPlotNumberPoints = 0;
    private static int lastGetRawBlobPlotSubsystem = 0;
    private static int lastGetRawBlobPlotCircularEntry = 0;
    private static byte[] lastRawBlob = null;
    /**
     * Counts getRawBlob computations where ftpNameToWhatDaq returned null. The two unscale fields
     * below count conversion failures and keep the text of the most recent one.
     */
    private static int numGetRawBlobNullWhatDaq = 0;
    private static int numGetRawBlobUnscaleException = 0;
    private static String lastGetRawBlobUnscaleException = null;


    // transation and message counters
    private static int numSnapRequests = 0;
    private static int numCancels = 0;
    private static int numReplies = 0;
    private static int numNoSupport = 0;


    /**
     * Request payload. run reads it sequentially with getNext calls, so the order of reads in each
     * case is the request layout the client must follow.
     */
    private AcnetMessage msg; // message received
    /**
     * Passed back unchanged to sendReply so the reply goes out against this request.
     */
    private AcnetHeader acnetHeader; // Acnet RPY header
    private AcnetConnection replyConnection; // connection to post reply over

    // Set when the request is canceled.
    private boolean requestIsCanceling = false;


    /**
     * Connection of request to worker task.
     * @param acnetHeader COTS header received on connection
     * @param msg the request message received from the client
     * @param replyConnection connection to post the reply over
     */
    public SnapAcnet(AcnetHeader acnetHeader, AcnetMessage msg, AcnetConnection replyConnection, Snap snap)
    {
        // Only stores the header, message and connection; no parsing happens until run.
        this.acnetHeader = acnetHeader;
        this.msg = msg;
        this.replyConnection = replyConnection;
    }


    /**
     * Handles exactly one request. A truncated request returns with no reply. A failed first PLOT
     * entry sends its own short reply and returns. Every other path ends in the single simpleReply
     * at the bottom, using the replyLength its case chose.
     */
    public void run()
    {

        // Renames whatever thread runs this, so a pooled thread keeps the name after the request
        // finishes.
        Thread.currentThread().setName("SnapAcnet");


        numSnapRequests++;

        // A message under 2 bytes cannot hold the type code. It is counted and dropped, and the
        // client gets no reply.
        if (msg.getMessageSize()<2)
        {
            numTruncatedRequests++;
            System.out.println("SnapAcnet, truncated request");
            return;
        }

        short typeCode = msg.getNextShort();
        AcnetMessage reply = null;
        // Default only; every case assigns its own length before the final simpleReply.
        int replyLength = 2;
        int i = 0;
        int j = 0;
        int n = 0;
        int p = 0;

        switch (typeCode)
        {
            case SNAP_TYPECODE_SSNR: // subsystem area names

                if (classBugs) System.out.println("SnapAcnet, SSNR; get subsystem names");

                // 280 bytes covers the status and count shorts (4) plus 25 entries of 11 bytes
                // (275), which is 279.
                replyLength = 280;
                reply = new AcnetMessage(replyLength);
                reply.putNextShort((short) 0); // always operative
                reply.putNextShort((short) NUM_SUBSYSTEMS);
                for (i = 0; i < NUM_SUBSYSTEMS; i++)
                {
                    // Each entry is the padded name written with a count of 10, then a zero byte,
                    // so each subsystem takes 11 bytes in array order.
                    reply.putNextBytes(
                        deviceNameBytes(subsystemNames[i]),
                        10);
                    reply.putNextByte((byte) 0);
                }
                break;
                
            // *******************************************************************
                
            case SNAP_TYPECODE_SSDR: // subsystem filed snapshot directory
                    
            	// SSDR request layout: a subsystem short, then an offset short.
            	short subsystem = msg.getNextShort();
                int offset = msg.getNextShort();

                // Sized for the 200-row maximum, 5604 bytes; the length is cut to the real row
                // count after the query.
                replyLength = 4 + SDDP_MAX*SNAP_SIZE_SSDE;

                if (classBugs)
                {
                    System.out.println("SnapAcnet, SSDR; find snaps, subsystem: " +
                        subsystem + ", offset: " + offset);
                }

                reply = new AcnetMessage(replyLength);
                reply.putNextShort((short) 0);
                // Saves the position of the entry count. A zero placeholder goes in now and is
                // overwritten once the rows are counted.
                n = reply.getPutIndex();
                reply.putNextShort((short) 0);
                i = 0;

                try
                {
                	ResultSet rs = SnapManager.getSubsystemDirectory(subsystem);
                    if (rs != null)
                    {
                        while (rs.next())
                        {
                            // The pre-decrement skips offset−1 rows. Offset 0 or 1 skips none, and
                            // offset 3 skips the first two. Once offset reaches zero or below, no
                            // further rows are skipped.
                            if (--offset > 0) continue;
                            i++;
                            String deviceName = rs.getString(1); // deviceName
                            reply.putNextBytes(deviceNameBytes(deviceName), 8);
                            // The same device is sent both as padded name bytes and as its numeric
                            // index.
                            reply.putNextInt(DeviceNameIndex.deviceNameToIndex(deviceName));
                            reply.putNextShort((short) rs.getInt(3)); // sequence 
                            reply.putNextShort((short) rs.getInt(2)); // class
                            // Column 4 is divided by 1000 and narrowed to int, so 5,000,000
                            // becomes 5,000.
                            reply.putNextInt(  (int) (rs.getLong(4)/1000L)); // time
                            reply.putNextShort((short) rs.getInt(5)); // duration
                            reply.putNextShort((short) rs.getInt(6)); // rate
                            reply.putNextShort((short) rs.getInt(7)); // filter
                            reply.putNextShort((short) rs.getInt(8)); // handler
                            // Stops at 200 entries so writes stay inside the 5604-byte buffer.
                            if (i == SDDP_MAX) break;
                        }
                    }
                    
                    if (rs != null) rs.close();
                    
                } catch(Exception e) {e.printStackTrace();}

                // If the query throws partway through, i still counts the rows already written,
                // and those go out. For example, i = 3 gives 4 + 3*28 = 88 bytes.
                replyLength = 4 + i*SNAP_SIZE_SSDE;
                // Returns to the saved placeholder. simpleReply sends by replyLength, so leaving
                // the put index here does not shorten the reply.
                reply.setPutIndex(n);
                reply.putNextShort((short) i);
                if (classBugs) System.out.println("SnapAcnet, SSDR; returning " + i + " filed snapshots");
                break;
                
            // *******************************************************************
                
            case SNAP_TYPECODE_ASTR: // subsystem active accounting
                
            	// 52 bytes is a status short plus one count short per subsystem: 2 + 25*2.
            	replyLength = 4 + 24*2;
                reply = new AcnetMessage(replyLength);

                if (classBugs) System.out.println("SnapAcnet, ASTR; get active counts by subsystem");

                int[] counts = new int[NUM_SUBSYSTEMS];
                
                Arrays.fill(counts, 0);

                // Holds the list's lock while counting, so ADIR and ADDR requests on other threads
                // cannot change the list mid-iteration.
                synchronized(SnapManager.activeDeviceEntries)
                {
                    for (ActiveDeviceEntry ad : SnapManager.activeDeviceEntries)
                    {
                        // An entry whose subsystem is 25 or more is logged and left out of every
                        // count instead of indexing past the array.
                        if (ad.subsystem >= NUM_SUBSYSTEMS)
                        {
                        	System.out.println("SnapAcnet bad subsystem: " + ad);
                            continue;
                        }
                        counts[ad.subsystem]++;
                    }
                }
                reply.putNextShort((short) 0); // always operative
                for (i = 0; i < NUM_SUBSYSTEMS; i++) reply.putNextShort((short) counts[i]);
                break;
 
                // ***************************************************************
            case SNAP_TYPECODE_ADLR: // get active entries

                replyLength = 4 + SNAP_MAX_ADLP*(SNAP_SIZE_ADE);

                reply = new AcnetMessage(replyLength);

                // ADLR request layout matches SSDR: a subsystem short, then an offset short.
                subsystem = msg.getNextShort();
                offset = msg.getNextShort();

                if (classBugs)
                {
                    System.out.println(
                        "SnapAcnet, ALDR; get active entries, subsystem: " + subsystem +
                        ", offset: " + offset + " replyLength: " + replyLength +
                        ", SNAP_MAX_ADLP: " + SNAP_MAX_ADLP + ", SNAP_SIZE_ADE: " + SNAP_SIZE_ADE);
                }

                n = 0;
                ActiveDeviceEntry adr;
                reply.putNextShort((short) 0); // always operative
                // Count position, filled with the real n after the loop.
                int countp = reply.getPutIndex();
                reply.putNextShort((short) 0);

                synchronized(SnapManager.activeDeviceEntries)
                {
                    Iterator<ActiveDeviceEntry> it = SnapManager.activeDeviceEntries.iterator();
                    // Only entries of the requested subsystem count toward offset and n. The first
                    // offset matches are skipped, so offset 2 sends from the third match onward.
                    while (n < SNAP_MAX_ADLP && it.hasNext())
                    {
                        adr = it.next();
                        if (adr.subsystem != subsystem) continue;
                        if (offset != 0)
                        {
                            offset--;
                            continue;
                        }
                        // Appends one entry at the put index; replyLength below assumes each entry
                        // is SNAP_SIZE_ADE bytes.
                        adr.pushActiveDeviceEntry(reply);
                        n++;
                        if (n >= SNAP_MAX_ADLP) break;
                    }
                }
                // Trims to the entries actually written; 0 matches gives a 4-byte reply of status
                // and zero count.
                replyLength = 4 + n*SNAP_SIZE_ADE;
                reply.setPutIndex(countp);
                reply.putNextShort((short) n);
                break;
    
                // ***************************************************************
    
            case SNAP_TYPECODE_ADIR: // add active entries

            	// ADIR request: a count short, then that many entries, each built in turn from msg
            	// by the ActiveDeviceEntry constructor.
            	short adds = msg.getNextShort();
            	// A negative count is treated as zero. That gives an empty reply, and restartSnaps
            	// is still called.
            	if (adds < 0) adds = 0;

                if (classBugs) System.out.println("SnapAcnet, ADIR; add active, numAdds: " + adds);

                // One status short per add, so 3 adds give a 6-byte reply.
                replyLength = 2*adds;
                reply = new AcnetMessage(replyLength);
    
                for (i = 0; i < adds; i++)
                {
                    final ActiveDeviceEntry addAd = new ActiveDeviceEntry(msg);
    
                    if (classBugs) System.out.println("SnapAcnet, add: " + addAd);
    
                    // special, forcing frig parameters
                    AcnetNodeInfo nodeInfo = AcnetNodeInfo.get(addAd.feNode);
                    // When the front end's description contains "frig" in any letter case, the
                    // request's rate, duration, user id, both user keys and handler code are
                    // replaced with fixed values before the entry is stored.
                    if (nodeInfo != null &&
                        nodeInfo.feString().toLowerCase().indexOf("frig") != -1)
                    {
                        if (classBugs) System.out.println("SnapAcnet, forcing frig parameters, " + 
                        	nodeInfo.feString());
                        addAd.rateHz = 1000;
                        addAd.durationHundreths = 1638.0f;
                        addAd.userId = 0;
                        addAd.userKey1 = 0;
                        addAd.userKey2 = 0;
                        addAd.handlerCode = 0;
                    }
                    
                    // The lock is held across both the removal and the add, so no other request
                    // sees the subsystem with neither copy or with both.
                    synchronized(SnapManager.activeDeviceEntries)
                    {
                        // Remove old copies of this device in the same subsystem.
                        Iterator<ActiveDeviceEntry> it = SnapManager.activeDeviceEntries.iterator();
                        // Keeps at most one entry per device name within a subsystem. Every older
                        // match in the same subsystem is removed, while the same name in another
                        // subsystem is left alone.
                        while (it.hasNext())
                        {
                            final ActiveDeviceEntry ad = it.next();
                            if (ad.subsystem != addAd.subsystem) continue;
                            if (classBugs) System.out.println("remove compare " +
                                ad.deviceName + " to " + addAd.deviceName);
                            if (ad.deviceName.equals(addAd.deviceName))
                            {
                                if (classBugs) System.out.println("actives.remove " + ad);
                                it.remove();
                            }
                        }

                        // Add new entry.
                        SnapManager.activeDeviceEntries.add(addAd);
                        // Both the in-memory list and SnapManager receive the new entry, and the
                        // add always reports status 0.
                        SnapManager.addActiveDeviceEntry(addAd);
                        reply.putNextShort((short) 0); // always operative
                    }
                }
                // Runs once after all adds, not once per entry.
                restartSnaps();
                break;
    
                // ***************************************************************
    
            case SNAP_TYPECODE_ADDR: // delete active entries

            	// ADDR request: a count short, then that many entries to delete. A negative count
            	// is treated as zero.
            	short deletes = msg.getNextShort();
            	if (deletes < 0) deletes = 0;

                if (classBugs) System.out.println("SnapAcnet, ADDR; delete active, numDeletes: " + deletes);

                // One status short per requested delete.
                replyLength = 2*deletes;
                reply = new AcnetMessage(replyLength);

                for (i = 0; i < deletes; i++)
                {
                    final ActiveDeviceEntry deleteAd = new ActiveDeviceEntry(msg);

                    if (classBugs) System.out.println("SnapAcnet, delete: " + deleteAd);

                    synchronized(SnapManager.activeDeviceEntries)
                    {
                    	Iterator<ActiveDeviceEntry> it = SnapManager.activeDeviceEntries.iterator();

                        boolean found = false;
                        while (it.hasNext())
                        {
                        	final ActiveDeviceEntry ad = it.next();
                            // Removes every entry whose name and subsystem both match, calling
                            // deleteActiveDeviceEntry for each one. The status is 0 if at least
                            // one matched.
                            if (ad.deviceName.equals(deleteAd.deviceName) &&
                                (ad.subsystem == deleteAd.subsystem))
                            {
                                it.remove();
                                found = true;
                                SnapManager.deleteActiveDeviceEntry(ad);
                            }
                        }
                        if (found)
                        {
                            reply.putNextShort((short) 0); // delete ok
                        }
                        else
                        {
                            // SAV_RST_NODI when nothing matched. The remaining deletes in the same
                            // request still run.
                            reply.putNextShort((short) AcnetErrors.SAV_RST_NODI); // entry not found
                        }
                    }
                }
                // Called even when no delete matched.
                restartSnaps();
                break;
    
                // ***************************************************************
            case SNAP_TYPECODE_FSTR: // subsystem raw filed accounting
                if (classBugs)
                    System.out.println("SnapAcnet, FSTR: get filed counts by subsystem");

                // Same 52-byte layout as ASTR.
                replyLength = 4 + 24*2;

                reply = new AcnetMessage(replyLength);

                counts = new int[NUM_SUBSYSTEMS];
                
                // The zeroed array is then filled in place by getFileSubsystemCounts.
                Arrays.fill(counts, 0);

                // add counts by area
                SnapManager.getFileSubsystemCounts(counts);

                reply.putNextShort((short) 0); // always operative
                for (i = 0; i < NUM_SUBSYSTEMS; i++) reply.putNextShort((short) counts[i]);
                break;

                // ***************************************************************
    
            case SNAP_TYPECODE_SADR: // find active entries

                replyLength = 4 + SNAP_MAX_ADLP*(SNAP_SIZE_ADE);
                reply = new AcnetMessage(replyLength);
    
                // SADR request layout: an int device index, then an offset short.
                int deviceIndex = msg.getNextInt();
                offset = msg.getNextShort();
    
                if (classBugs) System.out.println("SnapAcnet, SADR: find active, di: " + deviceIndex);
    
                // Place number of entries as a short at tht front of the
                // buffer and return that many short blocks. Leave room
                // for number of entries.
                n = 0;
                reply.putNextShort((short) 0); // always operative
                countp = reply.getPutIndex();
                reply.putNextShort((short) 0);

                synchronized(SnapManager.activeDeviceEntries)
                {
                    // Search for snapshots by device name index.
                	Iterator<ActiveDeviceEntry> it = SnapManager.activeDeviceEntries.iterator();
                    // The loop condition caps n at 118, and offset skips matching entries as in
                    // ADLR.
                    while (n < SNAP_MAX_ADLP && it.hasNext())
                    {
                    	final ActiveDeviceEntry ad = it.next();
                        // Each stored name is converted to its index and compared, instead of
                        // converting the requested index to a name.
                        if (DeviceNameIndex.deviceNameToIndex(ad.deviceName) != deviceIndex)
                            continue;
                        if (offset != 0)
                        {
                            offset--;
                            continue;
                        }
                        ad.pushActiveDeviceEntry(reply);
                        n++;
                    }
                }
                replyLength = 4 + n*SNAP_SIZE_ADE;
                reply.setPutIndex(countp);
                reply.putNextShort((short) n);
                break;
    
                // ***************************************************************
                
            case SNAP_TYPECODE_SDDR:// find filed snapshots

                // SDDR request is just an int index. An index with no name leaves i at 0, so the
                // reply is a status and a zero count, 4 bytes.
                deviceIndex = msg.getNextInt();
                String deviceName = DeviceNameIndex.deviceIndexToName(deviceIndex);

                if (classBugs) System.out.println("SnapAcnet, SDDR; find snaps, di: " + deviceIndex + ", name: " + deviceName);

                replyLength = 4 + SDDP_MAX*SNAP_SIZE_SDDE;

                reply = new AcnetMessage(replyLength);
                reply.putNextShort((short) 0); // always operative
                n = reply.getPutIndex();
                reply.putNextShort((short) 0);
                i = 0;
                if (deviceName != null)
                {
                    try
                    {
                    	ResultSet rs = SnapManager.getSingleDeviceDirectory(deviceName);

                        if (rs != null)
                        {
                            while (rs.next())
                            {
                                i++;
                                // No name field in these rows, since every row belongs to the
                                // requested device.
                                reply.putNextShort((short) rs.getInt(1)); // sequence
                                reply.putNextShort((short) rs.getInt(2)); // class
                                reply.putNextInt(  (int) (rs.getLong(3)/1000l)); // time
                                reply.putNextShort((short) rs.getInt(4)); // duration
                                reply.putNextShort((short) rs.getInt(5)); // rate
                                reply.putNextShort((short) rs.getInt(6)); // filter
                                reply.putNextShort((short) rs.getInt(7)); // handler
                                if (i == SDDP_MAX) break;
                            }
                        }
                        if (rs != null) rs.close();
                    }
                    catch(Exception e){e.printStackTrace();}
                }
                // 3 rows give 4 + 16*3 = 52 bytes.
                replyLength = 4 + SNAP_SIZE_SDDE*i;
                reply.setPutIndex(n);
                reply.putNextShort((short) i);
                break;
    
                // ***************************************************************
            case SNAP_TYPECODE_FRLR: // get reply list

                if (classBugs) System.out.println("SnapAcnet, FRLR: not implemented");

                replyLength = 2;
                reply = new AcnetMessage(replyLength);
                // Replies with only the SAV_RST_NOTYET status, 2 bytes.
                reply.putNextShort((short) AcnetErrors.SAV_RST_NOTYET); // no support
                break;
    
                // ***************************************************************
                
            case SNAP_TYPECODE_FRSR: // get reply stats

                if (classBugs) System.out.println("SnapAcnet, FRSR: not implemented");

                replyLength = 2;
                reply = new AcnetMessage(replyLength);
                reply.putNextShort((short) AcnetErrors.SAV_RST_NOTYET); // no support
                break;
    
                // ***************************************************************
                
            case SNAP_TYPECODE_PLOT:

            	// The first short is the client's reply buffer size, masked to 0 to 65535 so that
            	// 0x9000 becomes 36864 rather than a negative value.
            	n = msg.getNextShort() & 0xffff; // message size

                reply = new AcnetMessage(n);
                short entries = msg.getNextShort();
                if (entries < 0) entries = 0;
                // Each plot gets a 4-byte slot at the front of the reply: a status short, then a
                // data-offset short. Clamping entries to n/4 keeps the table inside the buffer, so
                // n = 40 allows at most 10 entries.
                if (entries > (n >> 2)) entries = (short) (n >> 2); // index table must fit the reply
                if (classBugs) System.out.println("SnapAcnet, PLOT, replyLength: " + n + ", numPlots: " + entries);

                int pointsCount = -1;
                // firstTimeStamp is set whenever a header is written and is used to find nearby
                // data for entries after the first. It stays 0 if no header has been written yet.
                long firstTimeStamp = 0;

                // If a plot contains more than one entry, the assumption is that the are snapshots
                // of the same device and that right thing to do is to plot the same device from a
                // near time, should an exact time not be found.
                if (classBugs) System.out.println("SnapAcnet, new typecode plot, numPlots: " + entries);
                
                for (i = 0; i < entries; i++) // cycle through all plots
                {
                	// Each request entry is 16 bytes: this unused short, a 4-byte index, then user
                	// id, length, byte offset, subsystem and circular entry shorts.
                	msg.getNextShort(); // historical fields

                	// assumes di type
                	int temp = msg.getNextInt(); // di code
                	// The top byte is checked against 0x0c only to log a line; the low 24 bits
                	// give the name either way.
                	p = temp >> 24; // device class
                	if (p != 0x0c)
                	{
                		System.out.println("SnapAcnet, unexpected property: " + p);
                	}

                	deviceName = DeviceNameIndex.deviceIndexToName( temp & 0xffffff );  // device name, wo property

                	short userId = msg.getNextShort();
                	int plotLength = msg.getNextShort();
                	int byteOffset = msg.getNextShort();
                	// A byte offset of 0 asks for the header, and the length is forced to its 66
                	// bytes. After the header is written, plotLength drops to 0 and no sample
                	// bytes follow it.
                	if (byteOffset == 0) plotLength = 66;
                	short plotSubsystem = msg.getNextShort();
                	short plotCircularEntry = msg.getNextShort();

                	if (classBugs)
                	{
                		if (i == 0)
                		{
                			System.out.println("SnapAcnet, ii: " + i + ", PLOT, name: " +
                					deviceName + ", subsystem: " + plotSubsystem + ", entry: " +
                					plotCircularEntry + ", plotUserId: " + userId + ", plotLength: " +
                					plotLength + ", plotOffset: " + byteOffset + ", replyLength: " +
                					n);
                		}
                		else
                			System.out.println(
                					"SnapAcnet, must find a similar snap, not by subsystem and entry" +
                					"\r\n\tii: " + i + ", PLOT, name: " + deviceName + ", armTime: " +
                					new Date(firstTimeStamp) +
                					", plotUserId: " + userId + ", plotLength: " +
                					plotLength + ", plotOffset: " +
                					byteOffset + ", replyLength: " + n);
                	}

                	try
                	{
                		// j is where this entry's data starts. For the first entry the put index
                		// is 0, so data begins right after the table; with 3 entries that is byte
                		// 12. Later entries start where the previous one ended, or where it would
                		// have started if it failed.
                		j = reply.getPutIndex();
                		if (j == 0) j += 4*entries;

                		// point at reply's plot index table
                		reply.setPutIndex(i << 2); // point at offset index table

                		byte[] compressedBlob;
                		int status = -9;
                		int flags = 0;
                		int finalPoint = 0;
                		int startingPoint = 0;
                		final ResultSet rs;

                		// Only the first entry is found by subsystem and circular entry. Later
                		// entries are found by device name near the first entry's timestamp.
                		if (i == 0) // main member
                		{
                	    	rs = SnapManager.getPlotData(deviceName, plotSubsystem, plotCircularEntry);
                		}
                		else
                		{
                	    	rs = SnapManager.getNearPlotData(deviceName, firstTimeStamp);
                		}

                		// Columns read: 1 blob, 2 points, 13 status, 14 flags, 15 and 16 start and
                		// final points. Columns 3 to 12 feed the header and the data type below.
                		if (rs != null && rs.next())
                		{
                			compressedBlob = rs.getBytes(1); // valBlob
                			status = rs.getInt(13); // status
                			flags = rs.getInt(14);
                			finalPoint = rs.getInt(16);
                			startingPoint = rs.getInt(15);
                			pointsCount = rs.getInt(2); // points
                		}
                		else
                		{    
                			if (classBugs) System.out.println("SnapAcnet, ii: " + i +
                					", PLOT, name: " + deviceName + ", no result set, no data");
                			// With no row, the slot gets NODATA and offset 0. For a later entry,
                			// the put index returns to j and the loop moves on. For the first
                			// entry, the reply is just these 4 bytes and is sent at once.
                			reply.putNextShort((short) AcnetErrors.SAV_RST_NODATA);
                			reply.putNextShort((short) 0);
                			if (i > 0) { reply.setPutIndex(j); continue; } // later entry: keep its error, send the others
                			replyLength = reply.getPutIndex();
                			simpleReply(reply, replyLength);
                			return;
                		}

                		// A nonzero row status is passed through in the slot, with the same
                		// first-entry and later-entry handling as a missing row.
                		if (status != 0)
                		{    
                            reply.putNextShort((short) status);
                            reply.putNextShort((short) 0);
                            if (i > 0) { reply.setPutIndex(j); continue; }
                            replyLength = reply.getPutIndex();
                            simpleReply(reply, replyLength);
                           	return;
                		}

                		// A null blob or zero points also yields NODATA.
                		if (compressedBlob == null || pointsCount == 0)
                		{    
                			if (classBugs) System.out.println("SnapAcnet, ii: " + i +
                					", PLOT, name: " + deviceName + ", no blob, no data");
                			reply.putNextShort((short) AcnetErrors.SAV_RST_NODATA);
                			reply.putNextShort((short) 0);
                			if (i > 0) { reply.setPutIndex(j); continue; }
                			replyLength = reply.getPutIndex();
                			simpleReply(reply, replyLength);
                			return;
                		}

                		// The status here is always 0, since any nonzero value returned above. The
                		// offset short is added once the raw blob exists.
                		reply.putNextShort((short) status); // send value, status
                		if (classBugs) System.out.println("SnapAcnet, ii: " + i +
                				", error: 0x" + Integer.toHexString(status & 0xffff) +
                				", points: " + pointsCount);

                		// expand the blob; on failure the compressed blob is passed on with no points
                		byte[] blob = new byte[pointsCount * (((flags & 4) != 0) ? 18 : 16)];

                		// The expanded size is pointsCount times 16 (an 8-byte time and an 8-byte
                		// value), or times 18 when flag bit 4 adds a short. For example, 100
                		// points with the flag give 1800 bytes. On success, compressedBlob is
                		// replaced by the expanded array.
                		try
                		{
                			final Inflater compresser = new Inflater();
                			compresser.setInput(compressedBlob, 0, compressedBlob.length);
                			compresser.inflate(blob);
                			compresser.end();
                			compressedBlob = blob;
                		}
                		catch (Exception ex)
                		{
                			System.out.println(
                					"SnapAcnet, decompresser: " + ex +
                					"\r\n\tname: " + deviceName +
                					", plotSubsystem: " + plotSubsystem +
                					", plotCircularEntry: " + plotCircularEntry +
                					", error: " + Integer.toHexString(status & 0xffff) +
                					", points: " +  pointsCount);
                			ex.printStackTrace();
                			// On failure pointsCount becomes 0, so getRawBlob converts no points
                			// and the header reports zero points.
                			pointsCount = 0;
                		}

                		byte[] rawBlob;

                		// Column 12 is passed as the data type, which decides the raw value width
                		// and whether time stamps are written.
                		rawBlob = getRawBlob(deviceName, pointsCount, flags, plotSubsystem,
                				plotCircularEntry, compressedBlob, rs.getInt(12));

                		if (rawBlob == null)
                		{
                			// Returns to the slot, where a status was already written, and
                			// overwrites it with NODATA.
                			reply.setPutIndex(i << 2);
                			reply.putNextShort((short) AcnetErrors.SAV_RST_NODATA);
                			reply.putNextShort((short) 0);
                			if (i > 0) { reply.setPutIndex(j); continue; }
                			replyLength = reply.getPutIndex();
                			simpleReply(reply, replyLength);
                			return;
                		}

                		if (classBugs) System.out.println(
                				"SnapAcnet, ii: " + i + ", byte offset to data is " + j +
                				", points: " + pointsCount +
                				", raw blob length: " + rawBlob.length);

                		// write the starting offset of this point's reply buffer
                		reply.putNextShort((short) j);
                		// The offset written into the slot is j, so a client finds each entry's
                		// data through the table.
                		reply.setPutIndex(j); // point at current reply buffer offset

                		// send header for plot member
                		if (byteOffset == 0)
                		{
                			if (classBugs) System.out.println("SnapAcnet, ii: " + i +
                					", building header, points: " +
                					pointsCount + ", hz: " + rs.getInt(4));
                			// The header is 66 bytes: four shorts, two 8-byte texts, a 24-byte
                			// date text, seven shorts and one int.
                			reply.putNextShort((short) pointsCount);  // number of data points
                			reply.putNextShort((short) rs.getInt(3)); // start
                			// Integer division of 100000 by column 4, so 1000 gives 100 and 3
                			// gives 33. A zero there throws, and the outer catch logs it.
                			reply.putNextShort((short) (100000/rs.getInt(4))); // delta x tenths
                			reply.putNextShort((short) rs.getInt(5)); // duration seconds
                			reply.putNextBytes(rs.getBytes(6), 8);    // x text
                			reply.putNextBytes(rs.getBytes(7), 8);    // y text
                			// This header's timestamp becomes the reference for later entries'
                			// getNearPlotData lookups.
                			firstTimeStamp = rs.getLong(8);
                			reply.putNextBytes((new Date(firstTimeStamp)).toString().getBytes(), 24);
                			reply.putNextShort((short) 0); // histories
                			reply.putNextShort((short) 0); // history addresses
                			reply.putNextShort((short) 0); // user ID
                			// set analysis
                			temp = rs.getInt(9);
                			reply.putNextShort((short) temp); // set analysis flags
                			// set/analysis member 
                			if (temp != 0)
                			{
                				// Nonzero analysis flags send columns 10 and 11. Zero flags send
                				// the row's starting and final points instead.
                				reply.putNextShort((short) rs.getInt(10));
                				reply.putNextShort((short) rs.getInt(11));
                            }
                			else
                			{
                				reply.putNextShort((short) startingPoint);
                				reply.putNextShort((short) finalPoint);
                			}
                			reply.putNextShort((short) rs.getInt(12)); // plot subsystem
                			reply.putNextInt(rs.getInt(4)); // repetitive delay, hz times 1000
                			// The header used up the 66 forced bytes, leaving 0 for samples.
                			plotLength -= 66; // header size
                		}
                		else
                			byteOffset -= 66; // header size

                		// dump known bytes
                		if (plotLength > (rawBlob.length-byteOffset)) plotLength = rawBlob.length - byteOffset;
                		// Request offsets count the 66-byte header first, so a byte offset of 166
                		// reads from byte 100 of the raw blob. The length has just been clipped to
                		// what remains: 200 requested with 150 raw bytes at offset 100 sends 50.
                		// This line keeps the length from going negative.
                		if (plotLength <= 0) plotLength = 0;
                		reply.putNextBytes(rawBlob, byteOffset, plotLength);
                		if (classBugs) System.out.println(
                				"ii: " + i + ", blob, offset: " +
                				byteOffset + ", length: " + plotLength +
                				", blob.length: " + rawBlob.length);

                		// Closed only on the success path.
                		if (rs != null) rs.close();

                	}
                	catch(Exception e)
                	{
                		System.out.println("SnapAcnet");
                		e.printStackTrace();
                	}
                }

                // accounting
                replyLength = reply.getPutIndex();
                // The total length is the put index after the last entry. The first short is then
                // overwritten with that total minus 4, so 100 bytes gives 96.
                reply.setPutIndex(0);
                reply.putNextShort((short) (replyLength-4));
                if (classBugs) System.out.println("replyLength: " + replyLength);
                break;
    
                // ***************************************************************
            case SNAP_TYPECODE_BUGS: // set logging levels
    
                // classBugs is not changed here; only setClassBugs changes it.
                if (classBugs) System.out.println("SnapAcnet, BUGS: not implemented");
                replyLength = 2;
                reply = new AcnetMessage(replyLength);
                reply.putNextShort((short) AcnetErrors.SAV_RST_NOTYET); // no support
                break;

                // ***************************************************************
            case SNAP_TYPECODE_PING: // test connection

                if (classBugs) System.out.println("SnapAcnet, PING: not implemented");
                replyLength = 2;
                reply = new AcnetMessage(replyLength);
                reply.putNextShort((short) AcnetErrors.SAV_RST_NOTYET); // no support
                break;
    
            default:
                if (classBugs) System.out.println("SnapAcnet, typecode: " + typeCode + " not implemented");
                replyLength = 2;
                reply = new AcnetMessage(replyLength);
                // Any type code without a case gets SAV_RST_ITYC in a 2-byte reply.
                reply.putNextShort((short) AcnetErrors.SAV_RST_ITYC); // not implemented
                break;
        }
        // Every case leaves reply non-null, so this one send covers each case that did not return
        // early.
        simpleReply(reply, replyLength);
    }

    /**
     * Unscale doubles within a snapshot blob.
     * @param deviceName device for plot or snap, to get the scaling
     * @param numberPoints number of values in the blob
     * @param flags; flag value 4 means each entry without timestamps carries an extra short field
     * @param plotSubsystem (snap only)
     * @param plotCircularEntry (snap only)
     * @param blob blob as as from table
     * @param dataType datatype for the daq item
     * @return blob with data unscaled
     */

    public static synchronized byte[] getRawBlob(String deviceName, int numberPoints, int flags,
                                    int plotSubsystem, int plotCircularEntry,
                								    byte[] blob, int dataType)
    {
        // Static and synchronized, so the cache fields are read and written by one caller at a
        // time across all requests.
        numGetRawBlob++;

        // A cache hit needs the last computation to be under 100,000 ms old and the name, point
        // count, subsystem and circular entry all to match. The key is only these values, and
        // every hit returns the same array.
        if (	(System.currentTimeMillis()-lastGetRawBlobProcessTime < 100000L) && // 100 seconds
                deviceName.equals(lastGetRawBlobPlotName) &&
                numberPoints == lastGetRawBlobPlotNumberPoints &&
                plotSubsystem == lastGetRawBlobPlotSubsystem &&
                plotCircularEntry == lastGetRawBlobPlotCircularEntry)
        {
            numGetRawBlobCached++;
            return lastRawBlob;
        }

        // The key is stored before the lookup, so a null result is cached too. Repeats within 100
        // s return null and count as cached, not as another null lookup.
        lastGetRawBlobProcessTime = System.currentTimeMillis();
        lastGetRawBlobPlotName = deviceName;
        lastGetRawBlobPlotNumberPoints = numberPoints;
        lastGetRawBlobPlotSubsystem = plotSubsystem;
        lastGetRawBlobPlotCircularEntry = plotCircularEntry;

        WhatDaq whatDaq = FTPRequest.ftpNameToWhatDaq(deviceName);

        if (whatDaq == null)
        {
            lastRawBlob = null;
            numGetRawBlobNullWhatDaq++;
        }
        else
        {
            double maxX = -Double.MAX_VALUE;
            double minX = Double.MAX_VALUE;

            int maxIi = -1;
            int minIi = -1;

            // Output width per value starts at the device's default length. It is forced to 2
            // bytes when the class code allows more than 4096 points.
            int dataLength = whatDaq.getDefaultLength();
            
            final ClassCode classCode = new ClassCode(0, dataType, 0);
            if (classCode.getMaxPoints() > 4096)
            	dataLength = 2;

            boolean getTimeStamps = classCode.hasTimeStamps();
            int rawBytes = (numberPoints * dataLength);
            // For example, 100 points of width 4 with time stamps need 400 + 200 = 600 bytes.
            if (getTimeStamps) rawBytes += (numberPoints << 1);
            AcnetMessage rawBlob = new AcnetMessage(rawBytes); // output

            int i;

            AcnetMessage inBlob = new AcnetMessage(blob, blob.length); // input
            lastRawBlob = rawBlob.getMessage(); // get internal copy

            boolean fields2 = ((flags & 4) != 0);
            // The first long is read as the base time. The read index then goes back to 0 so the
            // loop rereads the first point from its start.
            long baseTimeStamp = inBlob.getNextLong();
            long timeStamp = 0;
            inBlob.setGetIndex(0);
            double x;
                
            for (i = 0; i < numberPoints; i++)
            {
                // Without time stamps, the 8-byte time is read and discarded, along with the extra
                // short when flag bit 4 is set.
                if (!getTimeStamps)
                {
                    timeStamp = inBlob.getNextLong();
                    if (fields2)
                        inBlob.getNextShort();
                }
                else
                {
                    // With time stamps, each one is stored as a short: its difference from the
                    // base divided by 100, then reduced by 50,000 while above 50,000. A difference
                    // of 7,000,000 gives 70,000, then 20,000.
                    timeStamp = inBlob.getNextLong() - baseTimeStamp;
                    timeStamp /= 100L;
                    while (timeStamp > 50000L) // resolution of offset
                    {
                        timeStamp -= 50000L;
                    }
                    rawBlob.putNextShort((short) timeStamp);
                }
                // The value is the next 8 bytes read as double bits.
                x = Double.longBitsToDouble(inBlob.getNextLong());

                if (classBugs)
                {
                    if (x > maxX)
                    {
                        maxX = x;
                        maxIi = i;
                    }
                    if (x < minX)
                    {
                        minX = x;
                        minIi = i;
                    }
                }

                // unscaleRaw turns the double into dataLength raw bytes. On an exception nothing
                // is written for this point, so later values move up. The failure is counted and
                // described for reportStatistics.
                try
                {
                  Double xd = new Double(x);
                  rawBlob.putNextBytes(whatDaq.getScaling().unscaleRaw(xd, dataLength), dataLength);
                }
                catch(Exception e)
                {
                    numGetRawBlobUnscaleException++;
                    lastGetRawBlobUnscaleException = e.toString() +
                        "\r\nii: " + i + ", numberPoints: " + numberPoints +
                        ", blobLength: " + blob.length + ", hasTimeStamps: " +
                        getTimeStamps + ", dataLength: " + dataLength +
                        "\r\nwhatDaq: " + whatDaq;
                }
            }
            if (classBugs) System.out.println("SnapAcnet.getRawBlob, minValue: " +
                minX + ", ii: " + minIi + ", maxValue: " + maxX + ", ii: " + maxIi);
        }

        // Returns null when the whatDaq lookup failed; run answers that with NODATA.
        return lastRawBlob;
    }


    /**
     * Have the snapshot manager restart the active snapshots.
     */
    public void restartSnaps()
    {
        // Called after every ADIR and ADDR request, once per request.
        SnapManager.restartSnaps();
    }

    /**
     * Send a simple reply, one that has no use for the request connection after it is sent.
     * @param reply
     * @param replyLength
     */
    public void simpleReply(AcnetMessage reply, int replyLength)
    {
        // Counts each reply send, including the early PLOT error replies.
        numReplies++;

        int replyStatus = 0;
        if (classBugs) System.out.println("SnapAcnet, simpleReply, length " + replyLength + ", reply: " + reply);

        // copy within message
        AcnetMessage replyDup = new AcnetMessage(replyLength);
        // Copies only the first replyLength bytes into an exact-size message, so unused buffer
        // space is not sent. An SSDR reply with 3 rows sends 88 of its 5604 bytes.
        System.arraycopy(reply.getMessage(), 0, replyDup.getMessage(), 0, replyLength);

        // Sent with status 0 every time; request errors travel in the payload's status shorts.
        replyConnection.sendReply(acnetHeader, replyStatus,
        	replyDup.getMessage(), replyLength, 0, true);
    }


    /**
     * Mark this request as canceling.
     */
    public void cancelRequest()
    {
        // Counts the cancel and sets requestIsCanceling.
        numCancels++;
        if (classBugs) System.out.println("SnapAcnet, cancelDataCollection() ");
        requestIsCanceling = true;
    }


    public String toString()
    {
        // Identifies the request by its header.
        return "SnapAcnet " + acnetHeader;
    }


    public static void setClassBugs(boolean b)
    {
        // Static, so it changes tracing for all instances and for getRawBlob at once.
        classBugs = b;
    }

    public static boolean isClassBugs()
    {
        return classBugs;
    }


    /**
     * Pad names for ACNET 8-byte buffers.
     * @param deviceName string of setting
     * @return name bytes followed by 8 spaces
     */
    public static byte [] deviceNameBytes(String deviceName)
    {
        // A null name gives 8 spaces. Otherwise the name gets 8 spaces appended, so the result is
        // always at least 8 bytes and fills an 8-byte field; "ABC" gives 11 bytes. getBytes uses
        // the platform default charset.
        if (deviceName == null) return "        ".getBytes(); // 8-spaces

        return (deviceName + "        ").getBytes(); // tack on 8-spaces
    }

    public static String reportStatistics()
    {
        // Counted before the report is built, so the printed numReportStatistics includes this
        // call.
        numReportStatistics++;

        StringBuffer sb = new StringBuffer();

        sb.append("\r\nSnapAcnet:");

        // Only nonzero or non-null values are listed. Right after a clear, the report shows the
        // header line, the clear time and this call's count.
        if (numSnapRequests != 0)        sb.append("\r\n\tnumSnapRequests: "    + numSnapRequests);
        if (numTruncatedRequests != 0)   sb.append("\r\n\tnumTruncatedRequests: " + numTruncatedRequests);
        if (numCancels != 0)             sb.append("\r\n\tnumCancels: "         + numCancels);
        if (numNoSupport != 0)           sb.append("\r\n\tnumNoSupport: "       + numNoSupport);
        if (numReplies != 0)             sb.append("\r\n\tnumReplies: "         + numReplies);

        if (numQueuedJob != 0)           sb.append("\r\n\tnumQueuedJob: "     + numQueuedJob);
        if (numQueuedJobFull != 0)       sb.append("\r\n\tnumQueuedJobFull: " + numQueuedJobFull);
        if (numQueuedSQL != 0)           sb.append("\r\n\tnumQueuedSQL: "     + numQueuedSQL);
        if (numQueuedSQLFull != 0)       sb.append("\r\n\tnumQueuedSQLFull: " + numQueuedSQLFull);

        if (numGetRawBlob != 0)          sb.append("\r\n\tnumGetRawBlob: "      + numGetRawBlob);
        if (numGetRawBlobCached != 0)    sb.append("\r\n\tnumGetRawBlobCached: " + numGetRawBlobCached);
        if (lastGetRawBlobProcessTime != 0)
                                         sb.append("\r\n\tlastGetRawBlobProcessTime: " + new Date(lastGetRawBlobProcessTime));
        if (lastGetRawBlobPlotName != null)
                                         sb.append("\r\n\tlastGetRawBlobPlotName: " + lastGetRawBlobPlotName);
        if (lastRawBlob != null)         sb.append("\r\n\tlastRawBlob.length: " + lastRawBlob.length);
        if (numGetRawBlobNullWhatDaq != 0) 
                                         sb.append("\r\n\tnumGetRawBlobNullWhatDaq: " + numGetRawBlobNullWhatDaq);
        if (numGetRawBlobUnscaleException != 0)
                                         sb.append("\r\n\tnumGetRawBlobUnscaleException: " + numGetRawBlobUnscaleException);
        if (lastGetRawBlobUnscaleException != null)
                                         sb.append("\r\n\tlastGetRawBlobUnscaleException: " + lastGetRawBlobUnscaleException);

        if (lastClearedStatistics != null) sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        if (numReportStatistics != 0)    sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);

        sb.append("\r\n");

       return sb.toString();
    }


    public static void clearStatistics()
    {
        // Setting the cached name to null and the time to 0 also makes the next getRawBlob call
        // miss the cache, because equals with null is false.
        lastClearedStatistics = new Date();

        numSnapRequests      = 0;
        numTruncatedRequests = 0;
        numCancels           = 0;
        numNoSupport         = 0;
        numReplies           = 0;

        numQueuedJob         = 0;
        numQueuedJobFull     = 0;
        numQueuedSQL         = 0;
        numQueuedSQLFull     = 0;

        numGetRawBlob            = 0;
        numGetRawBlobCached      = 0;
        lastGetRawBlobProcessTime = 0;
        lastGetRawBlobPlotName   = null;
        lastRawBlob              = null;
        numGetRawBlobNullWhatDaq = 0;
        numGetRawBlobUnscaleException = 0;
        lastGetRawBlobUnscaleException = null;
    }

    // Subsystem names and per-subsystem limits.
    protected static final int NUM_SUBSYSTEMS = 25;
    /**
     * Each subsystemNames entry is padded to this many characters.
     */
    protected static final int SUBSYSTEM_STRING_LENGTH = 11;

    /**
     * Indexed by the subsystem number stored in active entries, 0 to 24; SSNR sends the names in
     * this order.
     */
    protected static final String [] subsystemNames = new String[]
    {
            "Linac      ",
            "Booster    ",
            "MainInj    ",
            "Tevatron   ",
            "Switchyard ", //  5
            "Pbar       ",
            "Cryo       ",
            "CDF        ",
            "Recycler   ",
            "Store      ", // 10
            "Global     ",
            "Scratch    ",
            "Crew       ",
            "Controls   ",
            "Numi       ", // 15
            "Misc       ",
            "Spare9     ",
            "Spare8     ",
            "Spare7     ",
            "Spare6     ", // 20
            "Spare5     ",
            "Spare4     ",
            "Spare3     ",
            "Spare2     ",
            "Spare      "  // 25
    };

    /**
     * One value per subsystem, in the same order as subsystemNames: 1000 for the fourth, 500 for
     * the rest of the first sixteen, and 200 for the last nine.
     */
    protected static int [] subsystemLimits = new int[]
    {
            500,
            500,
            500,
            1000,
            500,
            500,
            500,
            500,
            500,
            500,
            500,
            500,
            500,
            500,
            500,
            500,
            200,
            200,
            200,
            200,
            200,
            200,
            200,
            200,
            200
            };
}
