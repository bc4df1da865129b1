/*
 * Moves beam position monitor readings to and from a cache node over ACNET. On the sending side,
 * the static bpmCache builds a type 6729 raw message from a data acquisition item, and
 * bpmCacheScaled forwards a prebuilt message. Both send to the node of the "CACHE" client, which
 * is looked up once and kept in cacheNode. On the receiving side, newAcnetUSM decodes incoming
 * USMs by type code and writes raw or scaled values into client data taken from the repository
 * given to setRepository. Counters and last-error strings are static and shared by every instance;
 * reportStatistics reads them and clearStatistics resets them.
 */
package gov.velvetro.controls.daq.oac.clients.cache;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.BeamPositionMonitorScalingItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;

import java.util.Date;

public class BeamPositionMonitorReflection extends AcnetReplier {
   /**
    * When true, decoded fields and sent lengths are printed to standard output; toggled through
    * setClassBugs.
    */
   private static boolean          classBugs                    = false;
   /**
    * Counters are plain static ints with no synchronization, shared by every instance and by the
    * static senders.
    */
   private static int              numCancels                   = 0;
   private static int              numUSMs                      = 0;
   private static int              numRequests                  = 0;
   private static int              numRawReflect                = 0;
   private static int              numScaledReflect             = 0;
   private static int              numScaledReflectEntries      = 0;
   private static int              numBadTypecode               = 0;
   private static int              numInvalidBPMDeviceIndex     = 0;
   private static int              numSetRawError               = 0;
   private static String           lastSetRawError              = null;
   private static int              numSetScaledError            = 0;
   private static String           lastSetScaledError           = null;
   private static int              numNoClientRaw               = 0;
   private static int              numNoClientRawData           = 0;
   private static int              numNoClientScaled            = 0;
   private static int              numNoClientScaledData        = 0;
   private static int              numTransmitCache             = 0;
   private static int              numTransmitScaledCache       = 0;
   private static int              numReportStatistics          = 0;
   /**
    * Stays null until clearStatistics first runs, so the report leaves it out until then.
    */
   private static Date             lastClearedStatistics        = null;
   private static String           lastErrorStatus              = null;
   /**
    * Opened once under the name "CACHEX" when the class loads; every instance replies on it and
    * both static senders transmit on it.
    */
   private static AcnetConnection  acnetConnection              = null;
   /**
    * Null until a send finds the "CACHE" client; after that it is never looked up again.
    */
   private static String           cacheNode                    = null;
   /**
    * Fetched on the first send attempt, even when the "CACHE" client turns out to be missing.
    */
   private static BeamPositionMonitorScalingItem bpmScalingItem = null;
   /**
    * Per instance; while it is null, incoming USMs are counted and then ignored.
    */
   private OpenAccessClientDataRepository repository            = null;
   
   static {
      acnetConnection = AcnetInterface.connect("CACHEX");
   }

   public BeamPositionMonitorReflection() {
      super(acnetConnection);
   }

   /**
    * Every request gets an immediate DAE_BPM_CACHE error reply, and a fresh replier is returned to
    * the caller.
    */
   public AcnetReplier newAcnetRequest(AcnetConnection connection, AcnetHeader header, byte[] data, int size, boolean fromMultiplex) {
      numRequests++;
      // requests are not supported, reject with an error status
      acnetConnection.sendReply(header, AcnetErrors.DAE_BPM_CACHE, null, 0, 0,true);
      return new BeamPositionMonitorReflection();
   }
   
   public void setRepository(OpenAccessClientDataRepository repository) {
      this.repository = repository;
      BeamPositionMonitorScalingItem.isBeamPositionMonitor(0);
   }

   /**
    * Reads a short type code first: 6729 takes the raw path, 6 and 7 take the scaled paths, and
    * anything else is counted as a bad typecode.
    */
   public void newAcnetUSM(AcnetConnection connection, AcnetHeader handle, byte[] data, int offset) {
      numUSMs++;
      if (repository == null) {
         return;
      }
      AcnetMessage m = new AcnetMessage(data, offset);
      short type = m.getNextShort();
      // 6729: raw reflection, 6: scaled reflection, 7: extended scaled reflection
      if (type == 6729) {
         numRawReflect++;
         // Fields are read in the same order that bpmCache writes them: cache device index,
         // property, length, offset, status, then the raw bytes.
         int cacheDeviceIndex = m.getNextInt();
         int cacheProperty    = m.getNextInt();
         int rawDataLength    = m.getNextInt();
         int cacheOffset      = m.getNextInt();
         int status           = m.getNextInt();
         OpenAccessClientData clientData = repository.getClientData(cacheDeviceIndex, cacheProperty);
         if (clientData == null) {
            numNoClientRawData++;
            return;
         }
         // The byte count must fit between the current read position and the end of data. For
         // example, with data.length 40 and read index 22, a length of 20 is refused because 20 >
         // 18, while 18 is accepted.
         int dataIndex = m.getGetIndex();
         if (rawDataLength < 0 || dataIndex < 0 || dataIndex > data.length || rawDataLength > data.length - dataIndex) {
            numSetRawError++;
            lastSetRawError = "length " + rawDataLength + " exceeds message for " + clientData;
            return;
         }
         byte[] rawData = new byte[rawDataLength];
         System.arraycopy(data, dataIndex, rawData, 0, rawDataLength);
         if (classBugs) {
            System.out.println(this + " " + clientData + ", set length: " + rawDataLength + ", 1st: " + rawData[0]);
         }
         // The first argument false marks raw data, written at the sender's cacheOffset with the
         // status as received.
         int setError = clientData.setData(false, status, cacheOffset, rawData, new Date(), true);
         if (setError != 0) {
            numSetRawError++;
            // Only the low 16 bits of the error are shown in hex.
            lastSetRawError = Integer.toHexString(setError & 0xFFFF) + " for " + clientData;
         }
      } else if (type == 6 ||
                 type == 7) {
         numScaledReflect++;
         boolean extended = false;
         if (type == 7) {
            extended = true;
         }
         int machineId               = m.getNextInt();
         int frameType               = m.getNextInt();
         int frameNumber             = m.getNextInt();
         int dataView                = m.getNextInt();
         int collectionIndex         = m.getNextInt();
         int overallStatus           = m.getNextInt();
         // An overall status of 1 is treated the same as 0; the value is only used in the debug
         // print.
         if (overallStatus == 1) {
            overallStatus = 0;
         }
         int timestamp               = m.getNextInt();
         // Decoded from the packed int format by ReadSetScaling.decFloatToDouble, as are all
         // scaled values below.
         double timeInCycle          = ReadSetScaling.decFloatToDouble(m.getNextInt());
         int numHorizontalBpms       = m.getNextInt();
         int numVerticalBpms         = m.getNextInt();
         int numHorizontalIntensity  = m.getNextInt();
         int numVerticalIntensity    = m.getNextInt();
         // Type 6 has no entry count, so it is inferred from the bytes left after the header at 12
         // bytes per entry. For example, 36 remaining bytes give 3 entries; a trailing remainder
         // under 12 bytes is never read.
         int numEntries              = 1;
         if (!extended) {
            // each entry: device index, value, status
            numEntries = (m.getMessageSize() - m.getGetIndex())/12;
         }
         int numData = 1;
         if (extended) {
            // Type 7 carries one device with an explicit count of values instead.
            numData = m.getNextInt();
         }
         if (classBugs) {
            System.out.println(this + ", machineId: " + machineId + ", frameType: " + frameType +
                  ", frameNumber: " + frameNumber + ", dataView: " + dataView + ", collectionIndex: " + collectionIndex + ", overallStatus: " + overallStatus +
                  ", timestamp: " + timestamp + ", timeInCycle: " + timeInCycle + ", numHorizontalBpms: " + numHorizontalBpms +
                  ", numVerticalBpms: " + numVerticalBpms + ", numHorizontalIntensities: " + numHorizontalIntensity + 
                  ", numVerticalIntensities: " + numVerticalIntensity + ", numEntries: " + numEntries + ", numValues: " + numData);
         }
         if (extended) {
            int bpmDeviceIndex = m.getNextInt();
            // Both scaled paths look up client data under property 13. A missing entry ends the
            // whole type 7 message, since it names only one device.
            OpenAccessClientData clientData = repository.getClientData(bpmDeviceIndex, 13);
            if (clientData == null) {
               numNoClientScaledData++;
               return;
            }
            // A single status follows the device index and applies to every value in the loop.
            int bpmStatusCode = m.getNextInt();
            // Status 0 passes through unchanged and 1, 2 and 3 map to fixed codes. Any other
            // status is logged and forced to DAE_BPM_ERROR.
            if (bpmStatusCode != 0) {
               if (bpmStatusCode == 1) {
                  bpmStatusCode = AcnetErrors.DAE_BPM_INVALID;
               } else if (bpmStatusCode == 2) {
                  bpmStatusCode = AcnetErrors.DAE_BPM_ABORT;
               } else if (bpmStatusCode == 3) {
                  bpmStatusCode = AcnetErrors.DAE_BPM_ALARM;
               } else {
                  lastErrorStatus = "di: " + bpmDeviceIndex + ", sts: " + Integer.toHexString(bpmStatusCode&0xFFFF) + " forcing AcnetError.DAE_CACHE_BPM_ERROR";
                  System.out.println("BPMR, lastErrorStatus: " + lastErrorStatus);
                  bpmStatusCode = AcnetErrors.DAE_BPM_ERROR;
               } 
            }
            // Each value is written 4 bytes (Float.SIZE/8) after the previous one, so three values
            // land at offsets 0, 4 and 8.
            int reflectionIndex = 0;
            for (int ii = 0; ii < numData; ii++) {
               numScaledReflectEntries++;
               double value = ReadSetScaling.decFloatToDouble(m.getNextInt());
               if (classBugs) {
                  System.out.println(this + ", deviceIndex: " + bpmDeviceIndex + ", value: " + value + ", status: " + bpmStatusCode);
               }
               byte[] rawScaledData;
               try {
                  // The value is turned back into 4 raw bytes with the device's own scaling. A
                  // failure abandons the rest of the message, including values not yet written.
                  rawScaledData = clientData.getDevice().getScaling().unscaleRaw(new Double(value), Float.SIZE/8);
               } catch (Exception e) {
                  numSetScaledError++;
                  lastSetScaledError = e.toString();
                  return;
               }
               // The first argument true marks the data as coming from the scaled path.
               int setError = clientData.setData(true, bpmStatusCode, reflectionIndex, rawScaledData, new Date(), true);
               reflectionIndex += Float.SIZE/8;
               if (setError != 0) {
                  numSetScaledError++;
                  lastSetScaledError = Integer.toHexString(setError & 0xFFFF) + " for " + clientData;
               }
            }
         } else {
            // Each type 6 entry is device index, value and status, read in that order.
            for (int ii = 0; ii < numEntries; ii++) {
               numScaledReflectEntries++;
               int bpmDeviceIndex = m.getNextInt();
               double value = ReadSetScaling.decFloatToDouble(m.getNextInt());
               int bpmStatusCode = m.getNextInt();
               if (bpmStatusCode != 0) {
                  if (bpmStatusCode == 1) {
                     bpmStatusCode = AcnetErrors.DAE_BPM_INVALID;
                  } else if (bpmStatusCode == 2) {
                     bpmStatusCode = AcnetErrors.DAE_BPM_ABORT;
                  } else if (bpmStatusCode == 3) {
                     bpmStatusCode = AcnetErrors.DAE_BPM_ALARM;
                  } else {
                     lastErrorStatus = "di: " + bpmDeviceIndex + ", sts: " + Integer.toHexString(bpmStatusCode&0xFFFF) + " forcing AcnetError.DAE_CACHE_BPM_ERROR";
                     System.out.println("BPMR, ii: %d " + ii + ", lastErrorStatus: " + lastErrorStatus);
                     bpmStatusCode = AcnetErrors.DAE_BPM_ERROR;
                  } 
               }
               if (classBugs) {
                  System.out.println(this + ", deviceIndex: " + bpmDeviceIndex + ", value: " + value + ", status: " + bpmStatusCode);
               }
               // Looked up only after the status has been mapped, so an unknown status is still
               // logged for a device that has no client data.
               OpenAccessClientData clientData = repository.getClientData(bpmDeviceIndex, 13);
               // A device with no client data is skipped, and the entries after it are still
               // processed.
               if (clientData == null) {
                  numNoClientScaledData++;
                  continue;
               }
               byte[] rawScaledData;
               try {
                  rawScaledData = clientData.getDevice().getScaling().unscaleRaw(new Double(value), Float.SIZE/8);
               } catch (Exception e) {
                  numSetScaledError++;
                  lastSetScaledError = e.toString();
                  // A scaling failure stops the loop here, unlike a missing device, so later
                  // entries in the message are dropped.
                  return;
               }
               // Each type 6 entry fills its own device's data at offset 0.
               int setError = clientData.setData(true, bpmStatusCode, 0, rawScaledData, new Date(), true);
               if (setError != 0) {
                  numSetScaledError++;
                  lastSetScaledError = Integer.toHexString(setError & 0xFFFF) + " for " + clientData;
               }
            }
         }
      } else {
         numBadTypecode++;
         System.out.println(this + " unexpected typecode: " + type);
      }
   }

   /**
    * Sends one raw reading to the cache node as a type 6729 USM that newAcnetUSM can decode. It
    * returns quietly, counting numNoClientRaw, while no "CACHE" client exists; the lookup is
    * retried on the next call.
    */
   public static void bpmCache(WhatDaq daq, int status, int dataBaseIndex, byte[] data, CollectionContext context) {
      if (cacheNode == null) {
         OpenAccessClient oac = OpenAccessHost.getClient("CACHE");
         if (bpmScalingItem == null) {
            bpmScalingItem = BeamPositionMonitorScalingItem.getBeamPositionMonitorScalingItem();
         }
         if (oac == null) {
            numNoClientRaw++;
            return;
         }
         cacheNode = oac.getAcnetNodeInfo().getName();
      }
      int deviceIndex = daq.getDeviceIndex();
      int property = daq.getPropertyIndex();
      int rawDataLength = daq.getLength();
      int offset = daq.getOffset();

      // On a nonzero status the data is not copied, and a zero-filled buffer of the item's full
      // length is sent with the status.
      byte[] rawData = new byte[rawDataLength];
      if (status == 0) {
         System.arraycopy(data, dataBaseIndex, rawData, 0, rawDataLength);
      }
      // 22-byte header: type code followed by five ints
      int cacheLength = 22 + rawDataLength;
      AcnetMessage m = new AcnetMessage(cacheLength);
      m.putNextShort((short) 6729);
      // A result of 0 means no cache device was found; the message is still sent with 0 as the
      // device index.
      int cacheDeviceIndex = BeamPositionMonitorScalingItem.cacheReflectionDevice(deviceIndex);
      if (classBugs && cacheDeviceIndex == 0) {
         System.out.println("BeamPositionMonitorReflection cannot find cache di for " + deviceIndex);
      }
      m.putNextInt(cacheDeviceIndex);      // long dev1;
      m.putNextInt(property);              // long ppi;
      m.putNextInt(rawDataLength);         // long rawDataLength;
      m.putNextInt(offset);                // long cacheOffset;
      m.putNextInt(status);                // long status;
      m.putNextBytes(rawData, rawDataLength);
      if (classBugs) {
         // Reads rawData[0] for the debug line.
         System.out.println("BeamPositionMonitorReflection sending length: " + rawDataLength + ", 1st: " + rawData[0]);
      }
      numTransmitCache++;
      acnetConnection.acnetSendUSM(cacheNode, "CACHEX", m.getMessage(), cacheLength, 0).transmit();
   }

   /**
    * Forwards a prebuilt message unchanged, using its own reported size. It uses the same lazy
    * lookup as bpmCache but counts failures in numNoClientScaled.
    */
   public static void bpmCacheScaled(AcnetMessage m) {
      if (cacheNode == null) {
         OpenAccessClient oac = OpenAccessHost.getClient("CACHE");
         if (bpmScalingItem == null) {
            bpmScalingItem = BeamPositionMonitorScalingItem.getBeamPositionMonitorScalingItem();
         }
         if (oac == null) {
            numNoClientScaled++;
            return;
         }
         cacheNode = oac.getAcnetNodeInfo().getName();
      }
      numTransmitScaledCache++;
      acnetConnection.acnetSendUSM(cacheNode, "CACHEX", m.getMessage(), m.getMessageSize(), 0).transmit();
   }

   /**
    * Cancels are only counted; this class keeps no per-request state to release.
    */
   public void cancelAcnetRequest(AcnetConnection connection, AcnetHeader handle) {
      numCancels++;
   }

   public String toString() {
      return "BeamPositionMonitorReflection";
   }

   /**
    * Lists only nonzero counters and non-null strings, one per CRLF-separated line. Its own
    * counter is incremented first, so the count includes the current call.
    */
   public static String reportStatistics() {
      numReportStatistics++;
      StringBuffer sb = new StringBuffer();
      sb.append("\r\nBeamPositionMonitorReflection:");
      if (numCancels != 0) {
         sb.append("\r\n\tnumCancels: " + numCancels);
      }
      if (numUSMs != 0) {
         sb.append("\r\n\tnumUSMs: " + numUSMs);
      }
      if (numRequests != 0) {
         sb.append("\r\n\tnumRequests: " + numRequests);
      }
      if (numBadTypecode != 0) {
         sb.append("\r\n\tnumBadTypecode: " + numBadTypecode);
      }
      if (numInvalidBPMDeviceIndex != 0) {
         sb.append("\r\n\tnumInvalidBPMDeviceIndex: " + numInvalidBPMDeviceIndex);
      }
      if (numSetRawError != 0) {
         sb.append("\r\n\tnumSetRawError: " + numSetRawError);
      }
      if (lastSetRawError != null) {
         sb.append("\r\n\tlastSetRawError: " + lastSetRawError);
      }
      if (numSetScaledError != 0) {
         sb.append("\r\n\tnumSetScaledError: " + numSetScaledError);
      }
      if (lastSetScaledError != null) {
         sb.append("\r\n\tlastSetScaledError: " + lastSetScaledError);
      }
      if (numNoClientRaw != 0) {
         sb.append("\r\n\tnumNoClientRaw: " + numNoClientRaw);
      }
      if (numNoClientRawData != 0) {
         sb.append("\r\n\tnumNoClientRawData: " + numNoClientRawData);
      }
      if (numNoClientScaled != 0) {
         sb.append("\r\n\tnumNoClientScaled: " + numNoClientScaled);
      }
      if (numNoClientScaledData != 0) {
         sb.append("\r\n\tnumNoClientScaledData: " + numNoClientScaledData);
      }
      if (numTransmitCache != 0) {
         sb.append("\r\n\tnumTransmitCache: " + numTransmitCache);
      }
      if (numTransmitScaledCache != 0) {
         sb.append("\r\n\tnumTransmitScaledCache: " + numTransmitScaledCache);
      }
      if (numRawReflect != 0) {
         sb.append("\r\n\tnumRawReflect: " + numRawReflect);
      }
      if (numScaledReflect != 0) {
         sb.append("\r\n\tnumScaledReflect: " + numScaledReflect);
      }
      if (numScaledReflectEntries != 0) {
         sb.append("\r\n\tnumScaledReflectEntries: " + numScaledReflectEntries);
      }
      if (lastErrorStatus != null) {
         sb.append("\r\n\tlastErrorStatus: " + lastErrorStatus);
      }
      if (lastClearedStatistics != null) {
         sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
      }
      if (numReportStatistics != 0) {
         sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
      }
      sb.append("\r\n");
      return sb.toString();
   }
   
   /**
    * Resets every counter and last-error string and stamps the time. numReportStatistics,
    * classBugs and cacheNode keep their values.
    */
   public static void clearStatistics() {
      lastClearedStatistics         = new Date();
      numCancels                    = 0;
      numUSMs                       = 0;
      numRequests                   = 0;
      numBadTypecode                = 0;
      numInvalidBPMDeviceIndex      = 0;
      numSetRawError                = 0;
      lastSetRawError               = null;
      numSetScaledError             = 0;
      lastSetScaledError            = null;
      numNoClientRaw                = 0;
      numNoClientRawData            = 0;
      numNoClientScaled             = 0;
      numNoClientScaledData         = 0;
      numTransmitCache              = 0;
      numTransmitScaledCache        = 0;
      numRawReflect                 = 0;
      numScaledReflect              = 0;
      numScaledReflectEntries       = 0;
      lastErrorStatus               = null;
   }

   public static void setClassBugs(boolean classBugsArg) {
      classBugs = classBugsArg;
   }

   public static boolean isClassBugs() {
      return classBugs;
   }
}
