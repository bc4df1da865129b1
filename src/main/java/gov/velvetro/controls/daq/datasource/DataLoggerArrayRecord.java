/*
 * Splits one array device request into per-element DataLoggerRecord children and hands incoming
 * data out to them. The constructor normally builds one child per array element. In flatten mode,
 * chosen when the disposition name starts with "xxLTest" or "QRay", it builds a single child that
 * receives every element of the array in turn. Readings arrive through the GenericDAE callbacks:
 * the scalar reading() is wrapped into readings(), which updates this record's own error and
 * success counts before dispatching to the children. The static counters are shared by all
 * instances and are reported or cleared through the static statistics methods.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.callback.GenericDAE;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;

public class DataLoggerArrayRecord extends DataLoggerRecord implements Serializable, GenericDAE
{
    private static final long serialVersionUID = 1L;

    /**
     * When true, the constructor and readings() trace their steps to standard output;
     * setClassBugs() switches it for all instances at once.
     */
    private static transient boolean classBugs = false;

    // Statistics.
    static private transient int numDataLoggerArrayRecordConstructor = 0;
    static private transient int numDataLoggerArrayRecordConstructorFlatten = 0;
    /**
     * Sum of child records created across all instances: the array size for a normal record, but 1
     * for a flattened one.
     */
    static private transient int numDataLoggerRecords = 0;
    static private transient int numFlattenArrayNaN = 0;
    static private transient int numFlattenArrayInfinite = 0;

    // Last time statistics were cleared or reset.
    static private Date lastClearedStatistics = null;

    // Number of times reportStatistics() has been used.
    static private transient int numReportStatistics = 0;

    // Separate, individual log entry for each array element.
    private int numberArrayRecords;

    // Array of single element (scalar) records.
    private DataLoggerRecord[] arrayRecords;

    // Controls list built data as a 1-record-per-array device, instead of
    // the 1-record-per-array-element treatment wherein the actual address includes
    // a specific array element.  Used for "QRay".
    private boolean flattenArray = false;

    // Size for flattening.
    private int flattenArraySize = 0;

    /** Basic constructor used by all others
     **/
    public DataLoggerArrayRecord(DeviceRequest deviceRequest, DataEvent callbackEvent, int callbackIndex, int errorIndex,
            DataLoggerDisposition dataLoggerDisposition)
    {
        super(deviceRequest, callbackEvent, callbackIndex, errorIndex, dataLoggerDisposition);

        // Counted before the flatten decision, so a flattened record is counted here and again in
        // the flatten counter.
        numDataLoggerArrayRecordConstructor++;

        // "xxLTest" ...
        if (dataLoggerDisposition.getName().startsWith("xxLTest") ||
                // QuickRay...
                dataLoggerDisposition.getName().startsWith("QRay"))
            flattenArray = true;

        // Starts as the requested array size; in flatten mode it becomes 1 and the real size is
        // kept in flattenArraySize. For example, a size-8 request gives 8 children normally, or 1
        // child with flattenArraySize 8.
        numberArrayRecords = deviceRequest.getArraySize();

        if (flattenArray)
        {
            numDataLoggerArrayRecordConstructorFlatten++;
            flattenArraySize = numberArrayRecords;
            numberArrayRecords = 1;
        }

        numDataLoggerRecords += numberArrayRecords;

        // Sized by numberArrayRecords, so every loop over the children stays in bounds; an array
        // size of zero leaves it empty.
        arrayRecords = new DataLoggerRecord[numberArrayRecords];

        // Create an array of single-element (non-array) records.
        // Keeps track of incoming data as a  result of board-reads through this class.

        for (int ii=0; ii<numberArrayRecords; ii++)
        {

            // Each child addresses one element, at index firstArrayIndex+ii; a first index of 2
            // and size 4 yields children for elements 2, 3, 4 and 5. In flatten mode only the ii=0
            // child is built, named for the first element.
            String devName = DeviceRequest.toString(deviceRequest.getDeviceName(), deviceRequest.getProperty(), false, false, deviceRequest.getFirstArrayIndex()+ii, 1);
            if (classBugs)
                System.out.println("DataLoggerArrayRecord, array element: "+devName);

            // Children share this record's callback event, indices and disposition; each gets its
            // own DeviceRequest built from the element name.
            arrayRecords[ii] = new DataLoggerRecord(new DeviceRequest(devName), callbackEvent, callbackIndex, errorIndex,dataLoggerDisposition);

            // Flags the lone child as the receiver of a flattened array.
            if (flattenArray)
                arrayRecords[ii].isFlattenArrayRecord = true;
        }
    }

    public String toString()
    {
        return "DataLoggerArrayRecord "+super.toString();
    }

    public String dumpEntry(boolean toBuffer, boolean add2file)
    {
        StringBuffer sb = new StringBuffer();

        // Only this parent call passes the caller's add2file through; every child is dumped with
        // add2file forced to false.
        sb.append(super.dumpEntry(toBuffer, add2file));

        for (int ii=0; ii<numberArrayRecords; ii++)
            sb.append(arrayRecords[ii].dumpEntry(toBuffer, false));

        return sb.toString();
    }

    // Logs pending data of the element record with the given log name.
    public boolean checkLogIt(String fileName)
    {
        for (int ii=0; ii<numberArrayRecords; ii++)
        {
            // Matches the exact, case-sensitive log name; the first match ends the search and
            // returns true even when nothing was pending.
            if (arrayRecords[ii].logName.equals(fileName))
            {
                // Calls logIt(true) only when the child's flushCount and next differ.
                if (arrayRecords[ii].flushCount != arrayRecords[ii].next)
                    arrayRecords[ii].logIt(true);
                return true;
            }
        }
        return false;
    }

    /** Method required by the GenericDAE interface.
     **/
    public void reading(WhatDaq whatDaq, int callbackIndex, int tag, int status, Date time, CollectionContext context, double dValue, Exception e)
    {
        // A scalar callback is routed through readings() as a one-element array holding dValue.
        var dMinusOneArray = new double[] { dValue };

        // Status handling and statistics all happen in readings(), so a scalar callback is counted
        // once, the same as an array callback.
        readings(whatDaq, callbackIndex, tag, status, time, context, dMinusOneArray, e);
    }

    /** Method required by the GenericDAE interface.
     *  This routine is a "trampoline" that converts array readings to scalar readings.
     **/
    public void readings(WhatDaq whatDaq, int callbackIndex, int tag, int status, Date time, CollectionContext context, double dArray[], Exception e)
    {
        //	Keep track of statistics.

        if (status != 0)
            logError(status, time);
        else
            statsSuccess++;

        if (classBugs)
            System.out.println("DataLoggerArrayRecord, readings(), device "+whatDaq+", callbackIndex: "+callbackIndex+", element: "+tag+", error: "+Integer.toHexString(status & 0xFFFF)+", at: "+time);

        // Flatten path: the whole array goes to the single child, and only when the status is zero
        // and every element is finite.
        if (flattenArray)
        {
            // The error status was already logged above; here the child receives nothing, whereas
            // the normal path forwards 0.0 to each child.
            if (status != 0)
                return;

            // Only array record with array size, process statistics now, then separate records...
            if (classBugs)
                System.out.println("DataLoggerArrayRecord, size: "+flattenArraySize+", "+arrayRecords[0]+", values[0]: "+dArray[0]);
            boolean bad = false;

            // Scans every element instead of stopping at the first bad one, so an array holding
            // three NaNs logs three errors and raises the NaN counter by three.
            for (int ii=0; ii<flattenArraySize; ii++)
            {
                if (Double.isNaN(dArray[ii]))
                {
                    bad = true;
                    // Not-a-number error status.
                    logError(-15294, time);
                    numFlattenArrayNaN++;

                    if (classBugs)
                        System.out.println("DataLoggerArrayRecord, flattenArray readings(), device " + whatDaq +", DAE_NOT_A_NUMBER, ii: "+ii+", at: "+time);
                }

                if (Double.isInfinite(dArray[ii]))
                {
                    bad = true;
                    // Infinite value error status.
                    logError(-15550, time);
                    numFlattenArrayInfinite++;

                    if (classBugs)
                        System.out.println("DataLoggerArrayRecord, flattenArray readings(), device " + whatDaq +", DAE_INFINITE, ii: "+ii+", at: "+time);
                }
            }

            // A single bad element discards the whole array; no element reaches the child.
            if (bad)
            {
                return;
            }

            //	Check for oversize blob
            //
            if (arrayRecords[0].isOversizeBlob(flattenArraySize))
            {
                // When the child judges the size oversize, it gets the whole array in one call
                // instead of element by element.
                arrayRecords[0].oversizeBlobReadings(flattenArraySize, whatDaq, callbackIndex, tag, status, time,context,dArray,e);
            }
            else
            {
                Date	flattenDate = time;

                // Pass on the array elements one-by-one, not as a complete array.
                for (int ii=0; ii<flattenArraySize; ii++)
                {
                    // Every 250 elements the timestamp moves on by one millisecond. With 1000
                    // elements at time T, elements 0-249 get T, 250-499 get T+1 ms, 500-749 get
                    // T+2 ms and 750-999 get T+3 ms.
                    if ((ii != 0) && ((ii % 250) == 0))
                        flattenDate = new Date(time.getTime()+ii/250);

                    arrayRecords[0].reading(whatDaq, callbackIndex, tag, status, flattenDate, context, dArray[ii], e);
                }
            }
            return;
        }

        // Normal path: on error each child still gets a reading call carrying the status and a
        // value of 0.0, so every child sees the failure.
        if (status != 0)
        {
            for (int ii=0; ii<numberArrayRecords; ii++)
                arrayRecords[ii].reading(whatDaq, callbackIndex, tag, status, time, context, 0.0, e);
        }
        else
        {
            // Element ii of the incoming array goes to child ii, so dArray must hold at least
            // numberArrayRecords values.
            for (int ii=0; ii<numberArrayRecords; ii++)
            {
                if (classBugs)
                    System.out.println("DataLoggerArrayRecord: "+arrayRecords[ii]+", values[ii]: "+dArray[ii]);
                arrayRecords[ii].reading(whatDaq, callbackIndex, tag, status, time, context, dArray[ii], e);
            }
        }
    }

    /**
     * Forwards settings to the children through reading(), without the status check or statistics
     * that readings() keeps. In flatten mode only dArray[0] reaches the single child.
     */
    public void settings(WhatDaq whatDaq, int callbackIndex, int tag, int status, Date time, CollectionContext context, double dArray[], Exception e)
    {
        for (int ii=0; ii<numberArrayRecords; ii++)
            arrayRecords[ii].reading(whatDaq, callbackIndex, tag, status, time, context, dArray[ii], e);
    }

    /**
     * Delegates to the first child only, which needs at least one child and an array not yet
     * released by promoteGarbageCollection().
     */
    public String getD43Stats(int nowSec)
    {
        return arrayRecords[0].getD43Stats(nowSec);
    }

    /**
     * Clears only the first child's counts, matching getD43Stats().
     */
    public void clearD43Stats()
    {
        arrayRecords[0].clearD43Stats();
    }

    /*
     * Helps clean up for garbage collection.
     */
    public void promoteGarbageCollection()
    {
        // The null check makes a second call a no-op.
        if (arrayRecords!=null)
        {
            for (int i=0;i<arrayRecords.length;i++)
            {
                arrayRecords[i].promoteGarbageCollection();
            }
        }
        arrayRecords=null;
    }

    public static void setClassBugs(boolean newClassBugs)
    {
        classBugs = newClassBugs;
    }

    public static boolean isClassBugs()
    {
        return classBugs;
    }

    /** Dump some statistics.
     *  @return A formatted string that summarizes the statistics.
     */
    public static String reportStatistics()
    {
        var sb = new StringBuffer();

        // Incremented before the text is built, so a report always shows a count of at least 1.
        numReportStatistics++;

        sb.append("\r\n"+"DataLoggerArrayRecord statistics:");

        // Each counter line appears only when it is non-zero, so a fresh process reports just the
        // header and the report count.
        if (numDataLoggerArrayRecordConstructor != 0)
            sb.append("\r\n\t"+"numDataLoggerArrayRecordConstructor: "+numDataLoggerArrayRecordConstructor);

        if (numDataLoggerArrayRecordConstructorFlatten != 0)
            sb.append("\r\n\t"+"numDataLoggerArrayRecordConstructorFlatten: "+numDataLoggerArrayRecordConstructorFlatten);

        if (numDataLoggerRecords != 0)
            sb.append("\r\n\t"+"numDataLoggerRecords: "+numDataLoggerRecords);

        if (numFlattenArrayNaN != 0)
            sb.append("\r\n\t"+"numFlattenArrayNaN: "+numFlattenArrayNaN);

        if (numFlattenArrayInfinite != 0)
            sb.append("\r\n\t"+"numFlattenArrayInfinite: "+numFlattenArrayInfinite);

        if (lastClearedStatistics != null)
            sb.append("\r\n\t"+"lastClearedStatistics: "+lastClearedStatistics);

        if (numReportStatistics != 0)
            sb.append("\r\n\t"+"numReportStatistics: "+numReportStatistics);

        sb.append("\r\n");

        return sb.toString();
    }

    /** Clear all associated statistics. */
    public static void clearStatistics()
    {
        // Stamps the time, then resets only the constructor and child counts; the NaN, infinite
        // and report counters keep accumulating.
        lastClearedStatistics = new Date();

        numDataLoggerArrayRecordConstructor = 0;
        numDataLoggerArrayRecordConstructorFlatten = 0;
        numDataLoggerRecords = 0;
    }
}
