package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition;
import gov.velvetro.controls.daq.oac.clients.cache.BeamPositionMonitorReflection;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
  * This class provides an ACNET interface to the LBOE's to scale BPM data and
  * disposition the resulting data.
  */
public class BeamPositionMonitorScalingItem extends DaqDataItem implements Serializable, DbServer.Constants
  {
    private static final long serialVersionUID = 1L;
    /**
     * Gates all debug prints in this class; errors print regardless.
     */
    private static transient boolean classBugs = false;
    private static transient int numCancels = 0;
    private static transient int numUSMs = 0;
    private static transient int numRequests = 0;
    private static transient int numCheckYes = 0;
    private static transient int numCheckNo = 0;
    private static transient int numSendLboe = 0;
    private static transient int numBadTypecode = 0;
    private static transient int numScaleEntries = 0;
    private static transient int numNoReflection = 0;
    private static transient int numReflectionNotFound = 0;
    private static transient String lastReflectionNotFound = null;
    private static transient int numLookupWhatDaq = 0;
    private static transient int numScaleBadStatus = 0;
    private static transient String lastScaleBadStatus = null;
    private static transient String lastOverallBadStatus = null;
    private static transient int numSetScaledError = 0;
    private static transient String lastSetScaledError = null;
    private static transient String lastErrorStatus = null;
    private static transient int numSetNotFound = 0;
    private static transient int numSetDispositionSets = 0;
    private static transient BeamPositionMonitorScalingItem scalingItem = null;
    private static transient int numException = 0;
    private static Date lastClearedStatistics = null;
    private static transient int numReportStatistics = 0;

    /**
      *  This map contains the BPM device index to LboeMap mappings found in the database.
      */
    private static transient HashMap<Integer, Object>  bpmMap = null;
    /**
      *  This map contains the device index to WhatDaq mappings of the devices seen in scaled data.
      */
    private static transient HashMap<Integer, Object> reflectionMap = null;
    /**
      *  This map contains the active collection number to SavedDataSet mappings
      */
    private static transient HashMap<Integer, SavedDataSet>  dispositionMap = null;
    private static transient int localAcnetTrunkNode = 0;
    private static transient AcnetConnection acnetConnection = null;
    private static transient byte[] acnetTaskName;
    private static transient ScalingReplier replier = null;

    /**
      * Constructs a new BeamPositionMonitorScalingItem instance.
      */
    public BeamPositionMonitorScalingItem()
      {
        super(29);
        buildMapping();
      }

    /**
      *  This method returns the shared BeamPositionMonitorScalingItem, creating it if needed.
      *  @return the shared BeamPositionMonitorScalingItem
      */
    public static BeamPositionMonitorScalingItem getBeamPositionMonitorScalingItem()
      {
        // The constructor fills the static maps, so any static entry point goes through here or an
        // equivalent check first.
        if (scalingItem == null)
          {
            scalingItem = new BeamPositionMonitorScalingItem();
          }
        return(scalingItem);
      }

    /**
      *  This method is called to see if the indicated device index is a BPM.
      *  @return a boolean indicating whether the indicated device index is a BPM
      *  or not.
      *  @param devindex the device index to be checked
      */
    public static boolean isBeamPositionMonitor(int devindex)
      {
        // This makes sure bpmMap has been built before it is looked up.
        if (scalingItem == null)
          {
            scalingItem = new BeamPositionMonitorScalingItem();
          }
        if (bpmMap.containsKey(new Integer(devindex)))
          {
            numCheckYes++;
            return(true);
          }
        numCheckNo++;
        return(false);
      }

    /**
      *  This method is called to get the devindex to use for the cache device for a user BPM
      *  device.
      *  @param deviceIndex the User device for which we want a cache device
      *  @return the cache device index
      */
    public static int cacheReflectionDevice(int deviceIndex)
      {
        if (scalingItem == null)
          {
            scalingItem = new BeamPositionMonitorScalingItem();
          }
        LboeMap lboeMap = (LboeMap)bpmMap.get(new Integer(deviceIndex));
        // A device that is not a BPM returns 0, so callers must treat 0 as no cache device.
        if (lboeMap == null)
          {
            numNoReflection++;
            return(0);
          }
        return(lboeMap.getCacheDeviceIndex());
      }

    /**
      *  This method is called when a dae wants the scaling for a collection of bpm devices.
      *  @param disposition the SavedDataDisposition to use
      *  @param fileIndex the file index associated with the collection
      *  @param collectionIndex the collection index associated with the collection
      *  @param id the id associated with the collection
      *  @param frameType the frame type
      *  @param frameNumber the frame number
      *  @param dataView the data view to use
      *  @param timestamp the beam timestamp association with the collection
      *  @param now the time stamp given to the dispositioned data
      *  @param context the context for which this collection is associated
      */
    public static void bpmScale(SavedDataDisposition.SetDisposition disposition, int fileIndex, int collectionIndex, int id, int frameType, int frameNumber, int dataView, int timestamp, java.util.Date now, CollectionContext context)
      {
        if (scalingItem == null)
          {
            scalingItem = new BeamPositionMonitorScalingItem();
          }
        // The connection is opened on the first scale request. It must exist before the message is
        // built, because it also sets localAcnetTrunkNode and acnetTaskName.
        if (acnetConnection == null)
          {
            scalingItem.establishNetworkConnection();
          }
        Integer cix = new Integer(collectionIndex);
        // Only the first request for a collection index stores its disposition, context and
        // timestamp. Later calls with the same index reuse that set until collectionClosed()
        // removes it.
        if (!dispositionMap.containsKey(cix))
          {
            dispositionMap.put(cix, scalingItem.getSavedDataSet(disposition, fileIndex, collectionIndex, id, now, context));
          }
        numSendLboe++;
        // now send the message to the lboe to start doing the bpm scale
        int messageSize = 32;
        AcnetMessage acnetMessage = new AcnetMessage(messageSize);
        // Layout: short 5, trunk node, 6-byte task name, then five ints. That is 2 + 4 + 6 + 5 * 4
        // = 32 bytes, so messageSize must change with any field added or removed here.
        acnetMessage.putNextShort((short)5);
        acnetMessage.putNextInt(localAcnetTrunkNode);
        // Exactly 6 bytes are written. "BPMVAX", set in establishNetworkConnection(), is 6
        // characters long.
        acnetMessage.putNextBytes(acnetTaskName, 6);
        acnetMessage.putNextInt(collectionIndex);
        acnetMessage.putNextInt(frameType);
        acnetMessage.putNextInt(frameNumber);
        acnetMessage.putNextInt(dataView);
        acnetMessage.putNextInt(timestamp);
        // The target task name is padded with blanks to 6 characters.
        acnetConnection.acnetSendUSM("CLX10", "LBOE  ", // make this configurable
          acnetMessage.getMessage(), messageSize, 0).transmit();
        if (classBugs) System.out.println(scalingItem.toString() + " transmit");
        return;
      }


    /**
     * Holds the disposition arguments from the first bpmScale() call for a collection. Its
     * timestamp is that call's "now", and every later reply for the collection is stamped with it.
     */
    public class SavedDataSet
      {
        SavedDataDisposition.SetDisposition disposition;
        int fileIndex;
        int collectionIndex;
        int id;
        Date timestamp;
        CollectionContext context;


        public SavedDataSet(SavedDataDisposition.SetDisposition disposition, int fileIndex, int collectionIndex, int id, java.util.Date now, CollectionContext context)
          {
            this.disposition = disposition;
            this.fileIndex = fileIndex;
            this.collectionIndex = collectionIndex;
            this.id = id;
            this.timestamp = now;
            this.context = context;
          }

      }

    public SavedDataSet getSavedDataSet(SavedDataDisposition.SetDisposition disposition, int fileIndex, int collectionIndex, int id, java.util.Date now, CollectionContext context)
      {
        return(new SavedDataSet(disposition, fileIndex, collectionIndex, id, now, context));
      }


    /**
     * Later USMs for this index find no saved set and are only counted.
     */
    public static void collectionClosed(int cix)
      {
        dispositionMap.remove(new Integer(cix));
      }

    public void establishNetworkConnection()
      {
        if (classBugs) System.out.println(this + " establishNetworkConnection()");
        // The trunk node is read before connecting, and it is sent in every scale request.
        localAcnetTrunkNode = DAEStatus.getLocalEngineNodeInfo().getTrunkNode();
        String taskName = "BPMVAX";
        acnetConnection = AcnetInterface.connect(taskName);
        acnetTaskName = taskName.getBytes();
        // The replier is kept in a static so it lives as long as the connection.
        replier = new ScalingReplier(acnetConnection);
      }


    /**
      * This class contains the information parsed from the bpm machine/device map table in the database.
      */
    public class LboeMap
      {
        int machineId;
        int frameType;
        int orderNumber;
        int deviceIndex;
        int cacheDeviceIndex;
        /**
         * This stays null until buildMapping() attaches the cache device's WhatDaq.
         */
        WhatDaq whatDaq = null;

        public LboeMap(int machineId, int frameType, int orderNumber, int deviceIndex, int cacheDeviceIndex)
          {
            this.machineId = machineId;
            this.frameType = frameType;
            this.orderNumber = orderNumber;
            this.deviceIndex = deviceIndex;
            this.cacheDeviceIndex = cacheDeviceIndex;
          }

        public int getMachineId()
          {
            return(machineId);
          }

        public int getFrameType()
          {
            return(frameType);
          }

        public int getOrderNumber()
          {
            return(orderNumber);
          }

        public int getDeviceIndex()
          {
            return(deviceIndex);
          }

        public int getCacheDeviceIndex()
          {
            return(cacheDeviceIndex);
          }

        public String toString()
          {
            return("machineId: " + machineId +  ", frametype: " + frameType +  ", orderNumber: " + orderNumber + "\r\n\t" +
                 "deviceIndex: " + deviceIndex + ", cacheDeviceIndex: " + cacheDeviceIndex + "\r\n\t" + whatDaq);
          }

          void setWhatDaq(WhatDaq wd)
            {
              whatDaq = wd;
            }
          public WhatDaq getWhatDaq()
            {
              return(whatDaq);
            }
      }

    /**
      *  This method is called to build up the mapping between LBOE machine_id/frame_type's/order_numbers
      *  and BPM device_index's/cache_device_index's based upon the information in the database.
      *  For each of the BPM device_index's the WhatDaq object of its cache device is attached.
      */
    public void buildMapping()
      {
        // The maps are static and built once by the first instance. If the query or layout lookup
        // throws, bpmMap stays non-null and partly filled, and no later call retries.
        if (bpmMap != null)
          return;
        if (classBugs) System.out.println(this + " buildMapping()");
        bpmMap = new HashMap<Integer, Object> ();
        reflectionMap = new HashMap<Integer, Object> ();
        dispositionMap = new HashMap<Integer, SavedDataSet>();
        try
          {
            ResultSet resultSet = DbServer.getDbServer("adbs").executeQuery("SELECT machine_id, frame_type, order_number, device_index, cache_device_index" +
                                  " FROM bpmowner.bpm_machine_device_map");
            while (resultSet.next())
              {
                int machineId = resultSet.getInt(1);
                int frameType = resultSet.getInt(2);
                int orderNumber = resultSet.getInt(3);
                int deviceIndex = resultSet.getInt(4);
                int cacheDeviceIndex = resultSet.getInt(5);
                LboeMap lboeMap = new LboeMap(machineId, frameType, orderNumber,
                                              deviceIndex, cacheDeviceIndex);
                if (classBugs) System.out.println(this + " adding " + lboeMap);
                // A device index that appears in more than one row keeps only the last row read.
                bpmMap.put(new Integer(deviceIndex), lboeMap);
              }
            resultSet.close();
            int mode = 0;
            // whatDaqs() returns each BPM device followed by its cache device
            for (Iterator iterator = whatDaqs(mode, null, null).iterator(); iterator.hasNext(); )
              {
                WhatDaq bpmDaq = (WhatDaq)iterator.next();
                LboeMap lboeMap = (LboeMap)bpmMap.get(new Integer(bpmDaq.getDeviceIndex()));
                if (lboeMap != null)
                  {
                    // The extra next() takes the cache device WhatDaq paired with this BPM, so the
                    // loop head lands on the next BPM. This relies on whatDaqs() adding each BPM
                    // and its cache device one after the other.
                    lboeMap.setWhatDaq((WhatDaq)iterator.next());
                  }
              }
         }
       catch (Exception exception)
         {
           numException++;
           System.out.println(this + "buildMapping() caught: " + exception);
         }
      }

    /**
      *  This method returns the WhatDaq objects for all BPM devices and their cache devices.
      *
      *  @param version the version of the layout
      *  @param rd the ReceiveData object which contains the information about the desired request
      *  @param schedulerInterface the DataSchedulerInterface we are acting upon
      *
      *  @return a Vector of Serializable which describe the resulting data
      */
    public Vector<Serializable> whatDaqs(int version, ReceiveData rd, DataSchedulerInterface schedulerInterface)
      {
        // When this runs inside the first constructor, scalingItem is still null, so a second
        // instance is built here. Its buildMapping() returns at once because bpmMap is already
        // set, which is what stops endless recursion.
        getBeamPositionMonitorScalingItem();
        AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        int type = 12; // scalar
        int numElements = 0;
        int days = 0;
        // Each BPM is added just before its cache device. buildMapping() depends on that pairing.
        // The BPMs themselves come in HashMap order.
        for (Iterator iterator = bpmMap.values().iterator(); iterator.hasNext(); )
          {
            LboeMap lboeMap = (LboeMap)iterator.next();
            adi.addDevice(new AcceleratorDevice(lboeMap.deviceIndex, type, numElements, days));
            adi.addDevice(new AcceleratorDevice(lboeMap.cacheDeviceIndex, type, numElements, days));
          }
        return(adi.whatDaqs(version, rd, schedulerInterface));
      }




    public String toString()
      {
        return("bpm");
      }

    public static String reportStatistics()
      {
        // This is counted before the report is built, so the report includes this call.
        numReportStatistics++;
        StringBuffer buffer = new StringBuffer();
        buffer.append("\r\n" + "BeamPositionMonitorScalingItem:");
        if (numCancels != 0) buffer.append("\r\n\tnumCancels: " + numCancels);
        if (numUSMs != 0) buffer.append("\r\n\tnumUSMs: " + numUSMs);
        if (numRequests != 0) buffer.append("\r\n\tnumRequests: " + numRequests);
        if (numCheckYes != 0) buffer.append("\r\n\tnumCheckYes: " + numCheckYes);
        if (numCheckNo != 0) buffer.append("\r\n\tnumCheckNo: " + numCheckNo);
        if (numSendLboe != 0) buffer.append("\r\n\tnumSendLboe: " + numSendLboe);
        if (numNoReflection != 0) buffer.append("\r\n\tnumNoReflection: " + numNoReflection);
        if (numBadTypecode != 0) buffer.append("\r\n\tnumBadTypecode: " + numBadTypecode);
        if (numScaleEntries != 0) buffer.append("\r\n\tnumScaleEntries: " + numScaleEntries);
        if (numNoReflection != 0) buffer.append("\r\n\tnumNoReflection: " + numNoReflection);
        if (numReflectionNotFound != 0) buffer.append("\r\n\tnumReflectionNotFound: " + numReflectionNotFound);
        if (lastReflectionNotFound != null) buffer.append("\r\n\tlastReflectionNotFound: " + lastReflectionNotFound);
        if (numLookupWhatDaq != 0) buffer.append("\r\n\tnumLookupWhatDaq: " + numLookupWhatDaq);
        if (numScaleBadStatus != 0) buffer.append("\r\n\tnumScaleBadStatus: " + numScaleBadStatus);
        if (lastScaleBadStatus != null) buffer.append("\r\n\tlastScaleBadStatus: " + lastScaleBadStatus);
        if (numSetScaledError != 0) buffer.append("\r\n\tnumSetScaledError: " + numSetScaledError);
        if (lastSetScaledError != null) buffer.append("\r\n\tlastSetScaledError: " + lastSetScaledError);
        if (lastErrorStatus != null) buffer.append("\r\n\tlastErrorStatus: " + lastErrorStatus);
        if (lastOverallBadStatus != null) buffer.append("\r\n\tlastOverallBadStatus: " + lastOverallBadStatus);
        if (numSetNotFound != 0) buffer.append("\r\n\tnumSetNotFound: " + numSetNotFound);
        if (numSetDispositionSets != 0) buffer.append("\r\n\tnumSetDispositionSets: " + numSetDispositionSets);
        if (numException != 0) buffer.append("\r\n\tnumException: " + numException);
        if (lastClearedStatistics != null) buffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        if (numReportStatistics != 0) buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        buffer.append("\r\n");
        return(buffer.toString());
      }


    public static void clearStatistics()
      {
        // numReportStatistics is not reset, so it keeps counting across clears.
        lastClearedStatistics = new java.util.Date();
        numCancels = 0;
        numUSMs = 0;
        numRequests = 0;
        numCheckYes = 0;
        numCheckNo = 0;
        numSendLboe = 0;
        numNoReflection = 0;
        numBadTypecode = 0;
        numScaleEntries = 0;
        numNoReflection = 0;
        numReflectionNotFound = 0;
        lastReflectionNotFound = null;
        numLookupWhatDaq = 0;
        numScaleBadStatus = 0;
        lastScaleBadStatus = null;
        numSetScaledError = 0;
        lastSetScaledError = null;
        lastErrorStatus = null;
        lastOverallBadStatus = null;
        numSetNotFound = 0;
        numSetDispositionSets = 0;
        numException = 0;
      }

    /**
     *  This method returns a String describing the state of the maps
     *  and counters since the last clearStatistics() call.
     *
     *  @param printStatistics whether the counters are appended; the other parameters are unused.
     *
     *  @return a String describing the state of the maps and counters.
     */
    public static String dumpPools(boolean p1, boolean p2, boolean p3, boolean p4,
           boolean p5, boolean printStatistics, boolean p7, boolean p8)
      {
        getBeamPositionMonitorScalingItem();
        StringBuffer buffer = new StringBuffer();
        buffer.append("BeamPositionMonitorScalingItem[stats];");
        // scalingItem is always non-null here after the call above.
        if (scalingItem != null)
          {
            // Sorting by string form gives a stable dump order, and identical strings show once.
            // reflectionMap is printed unsorted.
            TreeMap treeMap = new TreeMap();
            Iterator iterator = null;
            iterator = bpmMap.values().iterator();
            buffer.append("\r\n" + "bpmMap:");
            while (iterator.hasNext())
              {
                LboeMap lboeMap = (LboeMap)iterator.next();
                String string = lboeMap.toString();
                treeMap.put(string, string);
              }
            for (Object value : treeMap.values())
              {
                buffer.append("\r\n" + "\t" + value);
              }
            iterator = reflectionMap.values().iterator();
            buffer.append("\r\n" + "reflectionMap:");
            while (iterator.hasNext())
              {
                WhatDaq whatDaq = (WhatDaq)iterator.next();
                buffer.append("\r\n" + "\t" + whatDaq);
              }
          }
        if (printStatistics)
          {
            buffer.append(reportStatistics());
          }
        buffer.append("\r\n");
        return(buffer.toString());
      }


    /**
      * This method sets the flag representing whether we want to see debugging prints or not.
      *
      * @param flag the boolean representing whether we want to see debugging prints or not
      */
    public static void setClassBugs(boolean flag)
      {
        classBugs = flag;
      }

    /**
      * This method returns a boolean representing whether the flag representing whether we
      * want to see debugging prints or not.
      *
      * @return the boolean representing whether we want to see debugging prints or not
      */
    public static boolean isClassBugs()
      {
        return(classBugs);
      }




    /**
      * An AcnetReplier which receives the scaled BPM data from the LBOE's.
      */
    public class ScalingReplier extends AcnetReplier
      {

        public ScalingReplier(AcnetConnection acnetConnection)
          {
            super(acnetConnection);
          }


        /**
          * This method is called when a new AcnetRequest is received. Requests are not
          * supported; each one is answered with an error status.
          */
        public AcnetReplier newAcnetRequest(AcnetConnection acnetConnection, AcnetHeader acnetHeader, byte[] bytes, int index, boolean isServiceRequest)
          {
            numRequests++;
            // Requests are always answered with status -9918 and never served.
            acnetConnection.sendReply(acnetHeader, -9918, null, 0, 0, true);
            // return a new instance so we don't have interactions on multiple requests
            return(new ScalingReplier(acnetConnection));
          }



        /**
          * This method is called when a new UnSolicitedMessage is received.
          */
        public void newAcnetUSM(AcnetConnection connection, AcnetHeader header, byte[] bytes, int index)
          {
            numUSMs++;
            // > typecode             short
            // > machine_id           int
            // > lboe_frame_type      int
            // > order_num            int
            // > data_view            int
            // > collect_index        int
            // > overall_status       int
            // > fractional_timestamp int
            // > time_in_cycle        DEC float
            // > num_horiz_BPMs       int
            // > num_vert_BPMs        int
            // > num_horiz_intensity  int
            // > num_vert_intensity   int
            // typecode 6, [each entry]
            //   > deviceIndex            int
            //   > scaledRawData          DEC float
            //   > statusCode             int
            // end [each entry]
            // typecode 7
            //   > numValues              int
            //   > deviceIndex            int
            //   > statusCode             int
            //   > scaledRawData          DEC float, numValues times
            AcnetMessage acnetMessage = new AcnetMessage(bytes, index);
            short typeCode = acnetMessage.getNextShort();
            // Any other typecode is dropped after only the typecode has been read.
            if ((typeCode != 6) && (typeCode != 7))
              {
                numBadTypecode++;
                System.out.println(this + " unexpected typecode: " + typeCode);
                return;
              }
            boolean useDevices = false;
            if (typeCode == 7)
              {
                useDevices = true;
              }
            int machineId = acnetMessage.getNextInt();
            int frameType = acnetMessage.getNextInt();
            int orderNumber = acnetMessage.getNextInt();
            int dataView = acnetMessage.getNextInt();
            int collectionIndex = acnetMessage.getNextInt();
            int overallStatus = acnetMessage.getNextInt();
            // An overall status of 1 is treated the same as 0. A negative one is only recorded,
            // and the message is still processed.
            if (overallStatus == 1)
              {
                overallStatus = 0;
              }
            if (overallStatus < 0)
              {
                // Masking keeps the low 16 bits, so -1 is recorded as "ffff".
                lastOverallBadStatus = Integer.toHexString(overallStatus & 0xffff);
              }
            int fractionalTimestamp = acnetMessage.getNextInt();
            // The LBOE sends floats in DEC format, which are converted here before use.
            double dTimeInCycle = ReadSetScaling.decFloatToDouble(acnetMessage.getNextInt());
            int numHorizontalBpms = acnetMessage.getNextInt();
            int numVerticalBpms = acnetMessage.getNextInt();
            int numHorizontalIntensities = acnetMessage.getNextInt();
            int numVerticalIntensities = acnetMessage.getNextInt();
            // Typecode 7 always carries exactly one device, whose value count is read below.
            int numEntries = 1;
            if (!useDevices)
              {
                // Each typecode 6 entry is a device index, a DEC float and a status of 4 bytes
                // each, so 12 bytes per entry. For example, 40 bytes left after the header give 3
                // entries, and the 4 trailing bytes are never read.
                numEntries = (acnetMessage.getMessageSize() - acnetMessage.getGetIndex()) / (4 + 4 + 4);
              }
            int numValues = 1;
            if (useDevices)
              {
                numValues = acnetMessage.getNextInt();
                // deviceIndex and statusCode precede the numValues scaled values
                int maxValues = (acnetMessage.getMessageSize() - acnetMessage.getGetIndex() - (4 + 4)) / 4;
                // This rejects a negative count, or one larger than the bytes left can hold,
                // before newBytes is sized and the value loop reads. For example, 48 bytes left
                // give (48 - 8) / 4 = 10 values at most.
                if ((numValues < 0) || (numValues > maxValues))
                  {
                    System.out.println(this + " unexpected numValues: " + numValues);
                    return;
                  }
              }
            if (classBugs)
              {
                System.out.println(this
                       + ", machineId: " + machineId
                       + ", frameType: " + frameType
                       + ", frameNumber: " + orderNumber
                       + ", dataView: " + dataView
                       + ", collectionIndex: " + collectionIndex
                       + ", overallStatus: " + Integer.toHexString(overallStatus & 0xffff)
                       + ", timestamp: " + fractionalTimestamp
                       + ", timeInCycle: " + dTimeInCycle
                       + ", numHorizontalBpms: " + numHorizontalBpms
                       + ", numVerticalBpms: " + numVerticalBpms
                       + ", numHorizontalIntensities: " + numHorizontalIntensities
                       + ", numVerticalIntensities: " + numVerticalIntensities
                       + ", numEntries: " + numEntries);
              }
            // call the reflection server to update the reflection devices
            BeamPositionMonitorReflection.bpmCacheScaled(acnetMessage);
            // This is null when no bpmScale() call registered the index, or after
            // collectionClosed() removed it. The data is then only counted in numSetNotFound.
            SavedDataSet savedDataSet = dispositionMap.get(new Integer(collectionIndex));
            if (useDevices)
              {
                int deviceIndex = acnetMessage.getNextInt();
                // reflectionMap caches one WhatDaq per device index. It is filled on first sight
                // of a device and never cleared here.
                WhatDaq whatDaq = (WhatDaq)reflectionMap.get(new Integer(deviceIndex));
                if (whatDaq == null)
                  {
                    // this is the first time we've seen it, lets cache it
                    numLookupWhatDaq++;
                    AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
                    // This uses the same type code as whatDaqs() so the layout lookup matches.
                    int type = 12;
                    adi.addDevice(new AcceleratorDevice(deviceIndex, type, 0, 0)); // this sets up the getting of the info from the layout
                    int mode = 0;
                    List whatDaqs = adi.whatDaqs(mode, null, null);
                    if (whatDaqs != null)
                      {
                        // Only one device was added, so only the first WhatDaq is taken.
                        whatDaq = (WhatDaq)whatDaqs.get(0);
                      }
                    if (whatDaq == null)
                      {
                        numReflectionNotFound++;
                        lastReflectionNotFound = "di: " + deviceIndex;
                        // A device that cannot be looked up ends the whole message, and nothing
                        // from it is dispositioned.
                        return;
                      }
                    reflectionMap.put(new Integer(deviceIndex), whatDaq);
                  }
                int statusCode = acnetMessage.getNextInt();
                // map the LBOE status onto an ACNET status
                if (statusCode != 0)
                  {
                    if (statusCode == 1)
                      {
                        statusCode = -10430;
                      }
                    else if (statusCode == 2)
                      {
                        statusCode = 1346;
                      }
                    else if (statusCode == 3)
                      {
                        statusCode = 1090;
                      }
                    else
                       {
                         lastErrorStatus = "di: " + deviceIndex + ", sts: " + Integer.toHexString(statusCode & 0xffff) +
                                           " forcing AcnetError.DAE_CACHE_BPM_ERROR";
                         System.out.println("BPMSI, lastErrorStatus: " + lastErrorStatus);
                         statusCode = -11198;
                       }
                  }
                byte[] newBytes = null;
                // 4 raw bytes per value, so 10 values give a 40-byte array.
                newBytes = new byte[numValues*4];
                int offset = 0;
                for (int i = 0; i < numValues; i++)
                  {
                    double dValue = ReadSetScaling.decFloatToDouble(acnetMessage.getNextInt());
                    if (classBugs)
                      {
                        System.out.println(this
                               + ", deviceIndex: " + deviceIndex
                               + ", offset: " + offset
                               + ", value: " + dValue
                               + ", status: " + statusCode
                               );
                      }
                   // This sits inside the value loop, so one bad status adds numValues to
                   // numScaleBadStatus.
                   if (statusCode < 0)
                     {
                       numScaleBadStatus++;
                       lastScaleBadStatus = whatDaq + ", " + Integer.toHexString(statusCode & 0xffff);
                     }
                    byte[] byteArray = null;
                    try
                      {
                       // The scaled value is turned back into 4 raw bytes for the device. In this
                       // typecode 7 path any exception drops the whole message.
                       byteArray = whatDaq.getScaling().unscaleRaw(new Double(dValue), 4);
                      }
                    catch (Exception catchException)
                      {
                        numSetScaledError++;
                        lastSetScaledError = catchException.toString();
                        return;
                      }
                    if (byteArray != null)
                      {
                        // copy it into the newBytes array
                        for (int j = 0; j < 4; j++)
                          {
                            newBytes[offset++] = byteArray[j];
                          }
                      }
                  }
                // now we take the scaled data and put it into the Set Disposition
                if (savedDataSet != null)
                  {
                    numSetDispositionSets++;
                    int offset2 = -1;
                    // One receiveData call carries all values of the device at once.
                    savedDataSet.disposition.receiveData(whatDaq, offset2, statusCode, 0, newBytes,
                                                         savedDataSet.timestamp, savedDataSet.context, true);
                  }
                else
                  {
                    numSetNotFound++;
                  }
             }
           else
             {
               for (int i = 0; i < numEntries; i++)
                 {
                   numScaleEntries++;
                   int deviceIndex = acnetMessage.getNextInt();
                   double dValue = ReadSetScaling.decFloatToDouble(acnetMessage.getNextInt());
                   int statusCode = acnetMessage.getNextInt();
                   // map the LBOE status onto an ACNET status
                   if (statusCode != 0)
                     {
                       if (statusCode == 1)
                         {
                           statusCode = -10430;
                         }
                       else if (statusCode == 2)
                         {
                           statusCode = 1346;
                         }
                       else if (statusCode == 3)
                         {
                           statusCode = 1090;
                         }
                       else
                         {
                           lastErrorStatus = "di: " + deviceIndex + ", sts: " + Integer.toHexString(statusCode & 0xffff) +
                                             " forcing AcnetError.DAE_CACHE_BPM_ERROR";
                           System.out.println("BPMSI, ii " + i + ", lastErrorStatus: " + lastErrorStatus);
                           statusCode = -11198;
                         }
                     }
                   if (classBugs)
                     {
                       System.out.println(this
                              + ", deviceIndex: " + deviceIndex
                              + ", value: " + dValue
                              + ", status: " + statusCode
                              );
                     }
                   // This skip comes only after all three fields of the entry are read, so the
                   // next entry still starts on a 12-byte boundary.
                   if (savedDataSet == null)
                     {
                       numSetNotFound++;
                       continue;
                     }
                  WhatDaq whatDaq = (WhatDaq)reflectionMap.get(new Integer(deviceIndex));
                  byte[] byteArray = null;
                  if (whatDaq == null)
                    {
                      // this is the first time we've seen it, lets cache it
                      numLookupWhatDaq++;
                      AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
                      int type = 12;
                      adi.addDevice(new AcceleratorDevice(deviceIndex, type, 0, 0)); // this sets up the getting of the info from the layout
                      int mode = 0;
                      List whatDaqs = adi.whatDaqs(mode, null, null);
                      if (whatDaqs != null)
                        {
                          whatDaq = (WhatDaq)whatDaqs.get(0);
                        }
                      if (whatDaq == null)
                        {
                          numReflectionNotFound++;
                          lastReflectionNotFound = "di: " + deviceIndex;
                          // A failed lookup abandons this entry and all entries after it in the
                          // message.
                          return;
                        }
                      reflectionMap.put(new Integer(deviceIndex), whatDaq);
                    }
                  if (statusCode < 0)
                    {
                      numScaleBadStatus++;
                      lastScaleBadStatus = whatDaq + ", " + Integer.toHexString(statusCode & 0xffff);
                    }
                  try
                    {
                      byteArray = whatDaq.getScaling().unscaleRaw(new Double(dValue), 4);
                    }
                  catch (Exception catchException)
                    {
                      // Unlike the typecode 7 path, a scaling failure skips only this entry.
                      // byteArray stays null, so nothing is dispositioned for it.
                      numSetScaledError++;
                      lastSetScaledError = catchException.toString();
                    }
                  if (byteArray != null)
                    {
                      // tell the Disposition
                      savedDataSet.disposition.receiveData(whatDaq, -1, statusCode, 0, byteArray, savedDataSet.timestamp, savedDataSet.context, true);
                      numSetDispositionSets++;
                    }
                 }
             }
         }

        /**
          * This method is called when a new Cancel is received; it is only counted.
          */
        public void cancelAcnetRequest(AcnetConnection acnetConnection, AcnetHeader acnetHeader)
          {
            numCancels++;
            return;
          }

        public String toString()
          {
            return("BeamPositionMonitorScalingItem");
          }
    }


  }
