/*
 * Holds a digital alarm block and moves it between a 20-byte raw record and separate fields, then
 * judges scanned readings against it. scale parses a record into this object, and unscaleRaw packs
 * the current fields back into the same layout. setStatusBits and getStatusBits convert between
 * the 16-bit status word and the boolean flags, including the nominal and mask width. scan and
 * markItBad drive markAlarmStatus, which moves triesNow up or down to debounce changes in
 * badStatus. Whenever state changes, markAlarmStatus re-encodes the record into lastScaledBuffer
 * and reports it through the ScannedAlarmCallback.
 */
package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.callback.GenericRMITransferValue;
import gov.velvetro.controls.daq.items.Setting;
import gov.velvetro.controls.daq.items.fermidata.ScaledData;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.ScannedAlarmCallback;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.service.proto.Lookup_v2;

import java.io.Serializable;
import java.sql.ResultSet;

public class DigitalAlarmScaling implements GenericRMITransferValue, GenericRMITransferValueScalable, Serializable, Setting, ScaledData {
    private static final long serialVersionUID = 1L;

    boolean eventDisplayEnabledStatus = false;

    boolean eventLoggingEnabledStatus = false;

    boolean eventConditionStatus = false;

    boolean digitalAlarmStatus = false;

    boolean abortInhibitStatus = false;

    boolean abortCapableStatus = false;

    boolean badStatus = false;

    boolean activeStatus = false;

    int nominalMaskDataLength = 0;

    int nominalRaw = 0;

    int maskRaw = 0;

    int triesNeeded = 0;

    int triesNow = 0;

    long lastTriesChangedMillis = 0;

    int subFunctionCode = 0;

    int globalEvent = 0;

    /**
     * Six bytes copied from the tail of each parsed record and written back unchanged; the array
     * is reused, so getSubSystemData hands out the live array.
     */
    byte[] subsystemSpecific = new byte[6];

    /**
     * The last 20-byte record, either parsed by scale or regenerated by markAlarmStatus and clear;
     * scale returns early when the incoming bytes match it.
     */
    transient byte[] lastScaledBuffer = null;

    /**
     * True until the first successful scale, which is the only parse that takes subFunctionCode
     * and globalEvent from the record and resets triesNow.
     */
    transient boolean downloadScale = true;

    /**
     * The masked mismatch pattern from the previous markAlarmStatus call, kept so that a change in
     * which bits mismatch can trigger a report.
     */
    int lastStatusOfStatus = 0;

    public DigitalAlarmScaling() {
    }

    public DigitalAlarmScaling(Lookup_v2.DeviceInfo devInfo) throws AcnetException {
        // The check only confirms that a digital alarm entry exists; no fields are filled from
        // devInfo, so they keep their defaults until scale runs.
        if (devInfo.digitalAlarm == null)
            throw new AcnetException(-1778);
    }

    public DigitalAlarmScaling(ResultSet rsFromAnalogInfo) throws AcnetException {
    }

    public DigitalAlarmScaling(String propertiesLine, int fileLineNumber) throws AcnetException {
    }

    public DigitalAlarmScaling(int transType, int pduType) throws AcnetException {
    }

    /**
     * Packs the fields of theObject, which must be a DigitalAlarmScaling, into 20 bytes: status 2,
     * nominal 4, mask 4, triesNow 1, triesNeeded 1, sub-function 1, global event 1, subsystem data
     * 6. Counters above 255 are truncated by the byte casts.
     */
    @Override
    public byte[] unscaleRaw(Object theObject, int bufferLength) throws AcnetException {
        if (bufferLength != 20)
            throw new AcnetException("DigitalAlarmScaling.unscale(): length must be 20 bytes.");
        DigitalAlarmScaling da = (DigitalAlarmScaling) theObject;
        byte[] buf = new byte[bufferLength];
        AcnetMessage msg = new AcnetMessage(buf, bufferLength);
        msg.putNextShort((short) da.getStatusBits());
        msg.putNextInt(da.nominalRaw);
        msg.putNextInt(da.maskRaw);
        msg.putNextByte((byte) da.triesNow);
        msg.putNextByte((byte) da.triesNeeded);
        msg.putNextByte((byte) da.subFunctionCode);
        msg.putNextByte((byte) da.globalEvent);
        msg.putNextBytes(da.subsystemSpecific, da.subsystemSpecific.length);
        return buf;
    }

    public byte[] getSubSystemData() {
        return subsystemSpecific;
    }

    public int unscale(Object theObject) throws AcnetException {
        throw new AcnetException("DigitalAlarmScaling.unscale(val): Unimplemented method.");
    }

    public Object scale(int theRawValue) throws AcnetException {
        throw new AcnetException("DigitalAlarmScaling.scale(int): Unimplemented method.");
    }

    /**
     * Parses a 20-byte record starting at ptr and returns this object. If the bytes equal
     * lastScaledBuffer, the fields are left untouched. The bytes are copied before parsing, so
     * later changes to the caller's buffer do not affect the cache.
     */
    @Override
    public Object scale(byte[] buf, int ptr, int bufLen) throws AcnetException {
        if (bufLen != 20)
            throw new AcnetException("DigitalAlarmScaling, data length must be 20 bytes");
        if (lastScaledBuffer != null) {
            boolean dif = false;
            for (int i = 0; i < bufLen; i++) {
                if (lastScaledBuffer[i] != buf[ptr + i]) {
                    dif = true;
                    break;
                }
            }
            if (!dif)
                return this;
        }
        lastScaledBuffer = new byte[bufLen];
        System.arraycopy(buf, ptr, lastScaledBuffer, 0, bufLen);
        AcnetMessage msg = new AcnetMessage(lastScaledBuffer, bufLen);
        // The status word must be decoded first, because it sets nominalMaskDataLength, which the
        // next two reads use to size the nominal and mask values.
        setStatusBits(msg.getNextShort());

        byte[] val = new byte[4];
        msg.getNextBytes(val, val.length);
        nominalRaw = OpenAccessClientData.getRawIntNotSignExtended(val, 0, nominalMaskDataLength);
        msg.getNextBytes(val, val.length);
        maskRaw = OpenAccessClientData.getRawIntNotSignExtended(val, 0, nominalMaskDataLength);
        // The triesNow byte in the record is discarded; the counter is kept locally by
        // markAlarmStatus.
        msg.getNextByte(); /* tries now */
        triesNeeded = msg.getNextByte() & 0xff;
        // After the first parse, the locally held sub-function code and global event are kept, and
        // their two bytes are consumed as one short so the read position still lands on the
        // subsystem data.
        if (downloadScale) {
            triesNow = 0;
            subFunctionCode = msg.getNextByte() & 0xff;
            globalEvent = msg.getNextByte() & 0xff;
        } else {
            msg.getNextShort(); /* skip sub-function code and global event */
        }
        msg.getNextBytes(subsystemSpecific, subsystemSpecific.length);

        downloadScale = false;

        return this;
    }

    @Override
    public GenericRMITransferValue scaleToGenericRMITransferValue(byte[] aBuffer, int thePosition, int theLength)
            throws AcnetException {
        return (DigitalAlarmScaling) scale(aBuffer, thePosition, theLength);
    }

    @Override
    public Object getValue() {
        return this;
    }

    @Override
    public String toString() {
        return "DigitalAlarmScaling, " + toStringVerbose();
    }

    public String toStringVerbose() {
        StringBuffer sb = new StringBuffer();
        sb.append("\r\n\teventDisplayEnabledStatus: " + eventDisplayEnabledStatus);
        sb.append("\r\n\teventLoggingEnabledStatus: " + eventLoggingEnabledStatus);
        sb.append("\r\n\teventConditionStatus: " + eventConditionStatus);
        sb.append("\r\n\tdigitalAlarmStatus: " + digitalAlarmStatus);
        sb.append("\r\n\tabortInhibitStatus: " + abortInhibitStatus);
        sb.append("\r\n\tabortCapableStatus: " + abortCapableStatus);
        sb.append("\r\n\tbadStatus: " + badStatus);
        sb.append("\r\n\tactiveStatus: " + activeStatus);
        sb.append("\r\n\tnominalMaskDataLength: " + nominalMaskDataLength);
        sb.append("\r\n\tnominalRaw: 0x" + Integer.toHexString(nominalRaw));
        sb.append("\r\n\tmaskRaw: 0x" + Integer.toHexString(maskRaw));
        sb.append("\r\n\ttriesNeeded: " + triesNeeded);
        sb.append("\r\n\ttriesNow: " + triesNow);
        sb.append("\r\n\tsubFunctionCode: " + subFunctionCode);
        sb.append("\r\n\tglobalEvent: " + globalEvent);
        sb.append("\r\n\tsubsystemSpecific: " + subsystemSpecific[0]);
        return sb.toString();
    }

    /**
     * Decodes bit 0 active, 1 bad, 2 abort capable, 3 abort inhibit, 5 and 6 width, 7 digital
     * alarm, 13 event condition, 14 logging, 15 display. Width bits 6:5 of 00 give 1, 01 give 2,
     * 10 give 4, and 11 gives 0. For example, 0x0043 gives active, bad and a width of 4.
     */
    public void setStatusBits(int bits) {
        int x = 1;
        setActiveStatus((bits & x) == x);
        x <<= 1;
        setBadStatus((bits & x) == x);
        x <<= 1;
        setAbortCapableStatus((bits & x) == x);
        x <<= 1;
        setAbortInhibitStatus((bits & x) == x);
        x <<= 1;
        x <<= 1; /* skip bit 4 */
        boolean sizeBit0 = (bits & x) == x;
        x <<= 1;
        boolean sizeBit1 = (bits & x) == x;
        nominalMaskDataLength = 0;
        if (!sizeBit0 && sizeBit1)
            nominalMaskDataLength = 4; // longs
        else if (sizeBit0 && !sizeBit1)
            nominalMaskDataLength = 2; // shorts
        else if (!sizeBit0 && !sizeBit1)
            nominalMaskDataLength = 1; // bytes
        x <<= 1;
        setDigitalAlarmStatus((bits & x) == x);
        /* bits 8 through 12 are not used here */
        x <<= 1;
        x <<= 1;
        x <<= 1;
        x <<= 1;
        x <<= 1;
        x <<= 1;
        setEventConditionStatus((bits & x) == x);
        x <<= 1;
        setEventLoggingEnabledStatus((bits & x) == x);
        x <<= 1;
        setEventDisplayEnabledStatus((bits & x) == x);
    }

    /**
     * Rebuilds the word that setStatusBits reads. A width of 1, or any width other than 2 or 4,
     * sets no width bits, so it decodes back as 1.
     */
    public int getStatusBits() {
        int bits = 0;
        int x = 1;
        if (isActiveStatus())
            bits |= x;
        x <<= 1;
        if (isBadStatus())
            bits |= x;
        x <<= 1;
        if (isAbortCapableStatus())
            bits |= x;
        x <<= 1;
        if (isAbortInhibitStatus())
            bits |= x;
        x <<= 1;
        x <<= 1; /* skip bit 4 */
        boolean sizeBit0 = false;
        boolean sizeBit1 = false;
        if (nominalMaskDataLength == 4) // longs
            sizeBit1 = true;
        else if (nominalMaskDataLength == 2) // shorts
            sizeBit0 = true;
        if (sizeBit0)
            bits |= x;
        x <<= 1;
        if (sizeBit1)
            bits |= x;
        x <<= 1;
        if (isDigitalAlarmStatus())
            bits |= x;
        /* bits 8 through 12 are not used here */
        x <<= 1;
        x <<= 1;
        x <<= 1;
        x <<= 1;
        x <<= 1;
        x <<= 1;
        if (isEventConditionStatus())
            bits |= x;
        x <<= 1;
        if (isEventLoggingEnabledStatus())
            bits |= x;
        x <<= 1;
        if (isEventDisplayEnabledStatus())
            bits |= x;
        return bits;
    }

    /**
     * Bits outside maskRaw are ignored, and any masked bit differing from nominalRaw raises the
     * alarm. For example, nominal 0x05, mask 0x0F and raw 0x07 give (0x07^0x05)&0x0F = 0x02, so
     * the alarm is set.
     */
    public void scan(int rawDataValue, ScannedAlarmCallback callBack) {
        int statusOfStatus = (rawDataValue ^ nominalRaw) & maskRaw;
        boolean alarmCondition = statusOfStatus != 0; /* doesnt match masked nominal */
        markAlarmStatus(alarmCondition, rawDataValue, statusOfStatus, callBack);
    }

    /**
     * Debounces with triesNow against triesNeeded, stepping the counter at most once per 950 ms. A
     * reading that disagrees with badStatus counts up, and one that agrees counts back down. The
     * flip happens once triesNow reaches triesNeeded. With triesNeeded 2, two alarming scans more
     * than 950 ms apart take triesNow to 2, then badStatus turns true and triesNow resets to 0.
     */
    private void markAlarmStatus(boolean alarm, int rawValue, int statusOfStatus, ScannedAlarmCallback callBack) {
        boolean alarmStatus = alarm;
        boolean gotUpdate = false;
        boolean sendUpdateEvenThoughNoChange = false;
        boolean changeBadness = false;
        if (activeStatus) {
            if (alarmStatus) {
                // The upper bound stops the count from growing once it passes triesNeeded; the
                // flip check below also runs on the same call.
                if (!badStatus && triesNow <= triesNeeded) {
                    gotUpdate = true;
                    if (System.currentTimeMillis() - lastTriesChangedMillis > 950) {
                        ++triesNow;
                        lastTriesChangedMillis = System.currentTimeMillis();
                    }
                }
                // Alarming while already bad counts back down any progress made toward clearing.
                if (badStatus && triesNow > 0) {
                    gotUpdate = true;
                    if (System.currentTimeMillis() - lastTriesChangedMillis > 950) {
                        --triesNow;
                        lastTriesChangedMillis = System.currentTimeMillis();
                    }
                }
                if (!badStatus && triesNow >= triesNeeded) {
                    gotUpdate = true;
                    badStatus = true;
                    changeBadness = true;
                    triesNow = 0;
                }
            } else {
                // Mirrors the alarming branch: a clean reading while bad counts toward clearing,
                // and a clean reading while good decays a partial count.
                if (badStatus && triesNow <= triesNeeded) {
                    gotUpdate = true;
                    if (System.currentTimeMillis() - lastTriesChangedMillis > 950) {
                        ++triesNow;
                        lastTriesChangedMillis = System.currentTimeMillis();
                    }
                }
                if (!badStatus && triesNow > 0) {
                    gotUpdate = true;
                    if (System.currentTimeMillis() - lastTriesChangedMillis > 950) {
                        --triesNow;
                        lastTriesChangedMillis = System.currentTimeMillis();
                    }
                }
                if (badStatus && triesNow >= triesNeeded) {
                    gotUpdate = true;
                    badStatus = false;
                    changeBadness = true;
                    triesNow = 0;
                }
            }
        } else if (!activeStatus) {
            if (badStatus) {
                gotUpdate = true;
                badStatus = false;
                alarmStatus = false;
                changeBadness = true;
                triesNow = 0;
            }
        }
        // A new mismatch pattern while bad and still alarming is reported even when the counters
        // caused no update. A previous pattern of 0 is skipped, so the first mismatch after a
        // clean or cleared state does not send this extra report.
        if (lastStatusOfStatus != statusOfStatus) {
            if (lastStatusOfStatus != 0) /* skip first update */
            {
                if (badStatus && !gotUpdate && alarmStatus) {
                    gotUpdate = true;
                    sendUpdateEvenThoughNoChange = true;
                    changeBadness = true;
                }
            }
            lastStatusOfStatus = statusOfStatus; // always remember last callback's status
        }
        // The record is rebuilt before the callback so the caller receives bytes that match the
        // updated status word and counter; it also becomes the cache that scale compares against.
        if (gotUpdate) {
            try {
                lastScaledBuffer = unscaleRaw(this, 20);
            } catch (Exception x) {
                System.out.println("unscale/scale: " + x);
            }
            callBack.scannedAlarmUpdate(lastScaledBuffer, rawValue, statusOfStatus, getStatusBits(),
                    changeBadness, alarmStatus, sendUpdateEvenThoughNoChange);
        }
    }

    /**
     * Feeds one alarming step with zero raw and mismatch values. A single call only advances the
     * counter, unless triesNeeded is already met.
     */
    public void markItBad(ScannedAlarmCallback callBack) {
        markAlarmStatus(true, 0, 0, callBack);
    }

    /**
     * An active alarm that is bad is forced to good at once and reported with changeBadness true.
     * An active alarm that is good is left as is, counter included, and an inactive one only has
     * its counter reset.
     */
    public void clear(ScannedAlarmCallback callBack) {
        int statusOfStatus = 0;
        if (activeStatus) {
            if (badStatus) {
                badStatus = false;
                triesNow = 0;
                try {
                    lastScaledBuffer = unscaleRaw(this, 20);
                } catch (Exception x) {
                    System.out.println("unscale/scale: " + x);
                }
                callBack.scannedAlarmUpdate(lastScaledBuffer, statusOfStatus, statusOfStatus, getStatusBits(),
                        true, false, false);
            }
        } else {
            triesNow = 0;
        }
    }

    public void setEventDisplayEnabledStatus(boolean newBool) {
        eventDisplayEnabledStatus = newBool;
    }

    public void setEventLoggingEnabledStatus(boolean newBool) {
        eventLoggingEnabledStatus = newBool;
    }

    void setEventConditionStatus(boolean newBool) {
        eventConditionStatus = newBool;
    }

    void setDigitalAlarmStatus(boolean newBool) {
        digitalAlarmStatus = newBool;
    }

    public void setAbortInhibitStatus(boolean newBool) {
        abortInhibitStatus = newBool;
    }

    void setAbortCapableStatus(boolean newBool) {
        abortCapableStatus = newBool;
    }

    void setBadStatus(boolean newBool) {
        badStatus = newBool;
    }

    public void setActiveStatus(boolean newBool) {
        activeStatus = newBool;
    }

    public boolean isEventDisplayEnabledStatus() {
        return eventDisplayEnabledStatus;
    }

    public boolean isEventLoggingEnabledStatus() {
        return eventLoggingEnabledStatus;
    }

    public boolean isEventConditionStatus() {
        return eventConditionStatus;
    }

    public boolean isDigitalAlarmStatus() {
        return digitalAlarmStatus;
    }

    public boolean isAbortInhibitStatus() {
        return abortInhibitStatus;
    }

    public boolean isAbortCapableStatus() {
        return abortCapableStatus;
    }

    public boolean isBadStatus() {
        return badStatus;
    }

    public boolean isActiveStatus() {
        return activeStatus;
    }

    public static String getPDBSelectSql(String tableName) {
        return " ";
    }

    public static int getPDBResultSetCount() {
        return 0;
    }

    @Override
    public byte[] getPDBDbData() {
        return null;
    }

    /**
     * Returns true only for a null argument; any non-null Scalable compares unequal.
     */
    @Override
    public boolean equalsPDB(Scalable compareToScalable) {
        if (compareToScalable == null)
            return true;
        return false;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String[] getLabels() {
        return null;
    }

    /**
     * @return the subFunctionCode
     */
    public int getSubFunctionCode() {
        return subFunctionCode;
    }

    /**
     * @return the globalEvent
     */
    public int getGlobalEvent() {
        return globalEvent;
    }

    /**
     * @return the nominalMaskDataLength
     */
    public int getNominalMaskDataLength() {
        return nominalMaskDataLength;
    }

    /**
     * @return the maskRaw
     */
    public int getMaskRaw() {
        return maskRaw;
    }

    /**
     * @param maskRaw the maskRaw to set
     */
    public void setMaskRaw(int maskRaw) {
        this.maskRaw = maskRaw;
    }

    /**
     * @return the nominalRaw
     */
    public int getNominalRaw() {
        return nominalRaw;
    }

    /**
     * @param nominalRaw the nominalRaw to set
     */
    public void setNominalRaw(int nominalRaw) {
        this.nominalRaw = nominalRaw;
    }

    /**
     * @return the triesNeeded
     */
    public int getTriesNeeded() {
        return triesNeeded;
    }

    /**
     * @param triesNeeded the triesNeeded to set
     */
    public void setTriesNeeded(int triesNeeded) {
        this.triesNeeded = triesNeeded;
    }

    /**
     * @return the triesNow
     */
    public int getTriesNow() {
        return triesNow;
    }

    /**
     * @param triesNow the triesNow to set
     */
    public void setTriesNow(int triesNow) {
        this.triesNow = triesNow;
    }

    /**
     * The arguments are ignored and nothing is stored.
     */
    @Override
    public void setDiPi(int g, int d) {
    }
}
