/*
 * Decodes a byte buffer holding one or more pulse records into per-pulse header values and
 * per-channel scaled readings, then serves them through bounds-checked accessors. The constructor
 * reads a 4-byte prefix giving pulse count and record length, then walks each record to decode a
 * 30-byte header. For every channel that the subclass names through getScaling, it scales the
 * 16-bit sample that follows the header. Subclasses supply getScaling and getTypeCode, and the
 * type code is compared, by assert only, with the two bytes after each header. Each channel's
 * results go under both its channel number and its device name, so the int-keyed and String-keyed
 * accessor families read the same arrays; a scaling failure is stored per pulse and rethrown only
 * when that pulse is read.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.items.fermidata.MBIRMData;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.scaling.ScalingFactory;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract implementation of {@link MBIRMData}.
 * Not for public consumption.
 * @see MBIRMData
 */
abstract class MBIRMImplData extends DaqDataImpl implements MBIRMData {
    private static final long serialVersionUID = 1L;

    /**
     * Pairs a device name with its Scalable, fetched once for the PRREAD property when the pair is
     * built; a failed lookup surfaces as an AcnetException from this constructor to whoever builds
     * the table.
     */
    protected static class DeviceScaling {
        public final String device;
        public final Scalable scaling;
        public DeviceScaling(String deviceName) throws AcnetException {
            device = deviceName;
            scaling = ScalingFactory.getScaling(deviceName,Property.Constants.PRREAD.asInt());
        }
    }

    /**
     * Instance attributes
     */
    private final int pulseCt;
    /**
     * Number of bytes in one pulse record (header, type code and channels), taken from the buffer
     * prefix rather than from the item that requested the data.
     */
    private final int pulseLength;
    /**
     * Header bytes 0..29 of a record are decoded below, the type code sits at bytes 30..31, and
     * channel samples start at byte 32; with a 64-byte record that gives (64 - 30 - 2) / 2 = 16
     * channels.
     */
    private final int headerLength = 30;
    // Data bound to individual pulses
    // i.e. an array of size {@code pulseCt}
    private final Date[] date;
    /**
     * These 32-bit quantities are held in longs so that values with the top bit set stay positive
     * instead of turning negative as an int would.
     */
    private final long[] seconds;
    private final long[] nanos;
    private final long[] gps1; 
    private final long[] gps2; 
    private final int[] boosterEvent;
    private final int[] miEvent;
    private final int[] mi15HzCt;
    private final long[] delta1F;
    private final int[] miPulse;
    private final int[] scPulse;
    // Data bound to channels, keyed by channel number and by device name:
    // note: each value holds one element per pulse, a {@code Double} if the
    //       reading was scaled successfully, or an {@code AcnetException} otherwise.
    private final Map<Object,Object[]> scaledData;

    /**
     * Construct a new instance. This class encapsulates logic common to
     * both the MBHorn and MBTor devices.
     * @param data byte array containing processed data
     * @param changed has this item changed since the last update
     * @param item the item that generated this update
     * @param date timestamp for this data
     */
    public MBIRMImplData(byte[] data, boolean changed, MBIRMItem item, Date date) {
        super(changed,item,date,false);

        // Filled only for channels whose getScaling is non-null; a missing key is what the
        // accessors report as no such channel or device.
        scaledData = new HashMap<Object,Object[]>();

        // load pulse-specific data:
        pulseCt = (data[0] & 0xff) + ((data[1] & 0xff) << 8);
        // The prefix holds two little-endian 16-bit words, so prefix bytes 02 00 40 00 give
        // pulseCt 2 and pulseLength 64; a buffer shorter than the offsets read below throws
        // ArrayIndexOutOfBoundsException from the constructor.
        pulseLength = (data[2] & 0xff) + ((data[3] & 0xff) << 8);
        // All per-pulse arrays have length pulseCt, so a count of 0 leaves every array and every
        // channel's readings empty and every per-pulse accessor throws NoSuchPulseException.
        this.date = new Date[pulseCt];
        seconds = new long[pulseCt];
        nanos = new long[pulseCt];
        gps1 = new long[pulseCt];
        gps2 = new long[pulseCt];
        boosterEvent = new int[pulseCt];
        miEvent = new int[pulseCt];
        mi15HzCt = new int[pulseCt];
        delta1F = new long[pulseCt];
        miPulse = new int[pulseCt];
        scPulse = new int[pulseCt];
        // Record number pulse begins at pulse * pulseLength + 4, past the prefix; with 64-byte
        // records pulse 1 starts at byte 68.
        for(int pulse = 0; pulse < pulseCt; pulse++) {
            // byte offsets for each data element:
            int o = pulse * pulseLength + 4;

            // Notes:
            // - Each byte is masked with 0xff / 0xffL to drop its sign
            //   extension before it is combined.
            // - Of course, 0xffL has to be done first and then shifted, the
            //   other way around results in garbage. 

            // verify the type code:
            assert(
                (data[o + headerLength]    & 0xff) + 
                ((data[o + headerLength + 1] & 0xff) << 8) == getTypeCode()
            );
            
            // Each 32-bit field is two little-endian 16-bit words with the high word first: bytes
            // o+2, o+3 give the low word and o, o+1 the high word, so bytes 01 00 02 00 at o..o+3
            // decode to 0x00010002 = 65538.
            seconds[pulse] =
                ((long) data[o + 2] & 0xffL) +
                (((long) data[o + 3] & 0xffL) << 8) +
                (((long) data[o] & 0xffL) << 16) +
                (((long) data[o + 1] & 0xffL) << 24);
    
            // Same word order as seconds, using header bytes 4..7.
            nanos[pulse] =
                ((long) data[o + 6] & 0xffL) +
                (((long) data[o + 7] & 0xffL) << 8) +
                (((long) data[o + 4] & 0xffL) << 16) +
                (((long) data[o + 5] & 0xffL) << 24);
    
            // Same high-word-first layout at header bytes 8..11, and gps2 below at 12..15.
            gps1[pulse] =
                ((long) data[o + 10] & 0xffL) +
                (((long) data[o + 11] & 0xffL) << 8) +
                (((long) data[o + 8] & 0xffL) << 16) +
                (((long) data[o + 9] & 0xffL) << 24);
    
            gps2[pulse] =
                ((long) data[o + 14] & 0xffL) +
                (((long) data[o + 15] & 0xffL) << 8) +
                (((long) data[o + 12] & 0xffL) << 16) +
                (((long) data[o + 13] & 0xffL) << 24);
    
            // The 16-bit fields are plain little-endian words, so each ranges from 0 to 65535 and
            // is never negative.
            boosterEvent[pulse] =
                (data[o + 16] & 0xff) +
                ((data[o + 17] & 0xff) << 8);
    
            miEvent[pulse] =
                (data[o + 18] & 0xff) +
                ((data[o + 19] & 0xff) << 8);
    
            mi15HzCt[pulse] =
                (data[o + 20] & 0xff) +
                ((data[o + 21] & 0xff) << 8);
    
            // Same word order as the other 32-bit fields: bytes 24..25 are the low word and 22..23
            // the high word.
            delta1F[pulse] =
                ((long) data[o + 24] & 0xffL)  +
                (((long) data[o + 25] & 0xffL) << 8) +
                (((long) data[o + 22] & 0xffL) << 16) +
                (((long) data[o + 23] & 0xffL) << 24);
    
            miPulse[pulse] =
                (data[o + 26] & 0xff) +
                ((data[o + 27] & 0xff) << 8);
    
            scPulse[pulse] =
                (data[o + 28] & 0xff) +
                ((data[o + 29] & 0xff) << 8);
                
            // Milliseconds since the epoch come from whole seconds plus nanoseconds truncated to
            // milliseconds; seconds 10 with nanos 2,500,000 gives 10002 ms, so sub-millisecond
            // detail is kept only in the nanos array.
            this.date[pulse] =
                new Date((seconds[pulse] * 1000) + (nanos[pulse] / 1000000));
        }

        // load channel-specific data:
        for(int channel = 0; channel < (pulseLength - headerLength - 2) / 2; channel++) {
            // A channel with no scaling gets no map entry at all, so both reading and isError for
            // it throw NoSuchChannelException, and toString leaves it out.
            DeviceScaling scaling = getScaling(channel);
            if(scaling == null) continue;
            // One slot per pulse, later holding either a Double or the AcnetException for that
            // pulse.
            Object[] scaled = new Object[pulseCt];
            for(int pulse = 0; pulse < pulseCt; pulse++) {
                try {
                    // The data offset skips the pulse header and the 2-byte
                    // type code that follows it.
                    int offset = 
                        pulse * pulseLength + 
                        4 +
                        headerLength +
                        (channel + 1) * 2;
                    // each channel is 16 bits wide, they represent a raw sample
                    // but it's not very useful so lets scale it:
                    scaled[pulse] = scaling.scaling.scale(data,offset,2);
                    // The scaled value is expected to be a Double; this check has an effect only
                    // when assertions are enabled.
                    if(!(scaled[pulse] instanceof Double)) {
                        assert scaled[pulse] instanceof Double;
                    }
                }
                catch(Exception e) {
                    // Any exception from scaling, including an index error from a short buffer, is
                    // wrapped and kept for this pulse so the other pulses and channels are still
                    // decoded; readers rethrow this same instance.
                    scaled[pulse] = 
                        new AcnetException(e);
                }
            }
            // note: the same readings are stored under both the channel number
            //       and the device name:
            scaledData.put(new Integer(channel),scaled);
            // The same array object sits under both keys; if two channels report the same device
            // name, the name key ends up pointing at the later channel's readings.
            scaledData.put(scaling.device,scaled);
        }
    }

    /**
     * Return the device scaling info, or {@code null} if this channel does not have
     * a meaningful device name (is not used).
     * @param channel the channel
     * @return the scaling, or {@code null} if none
     */
    protected abstract DeviceScaling getScaling(int channel);

    /**
     * Return the type code that is also embedded in each polled result as confirmation.
     * @return the type code
     */
    protected abstract int getTypeCode();

    /**
     * Unchanged items print only the base text; otherwise every pulse's header and each scaled
     * channel is appended, with a failed reading shown as its exception text instead of aborting
     * the whole string.
     */
    public String toString() {
        if(!isChanged()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        
        result.append("\n Pulse Count: " + pulseCt);
        result.append("\nPulse Length: " + pulseLength);
        for(int pulse = 0; pulse < pulseCt; pulse++) {
            result.append("\n");
            result.append("\n        Pulse: " + pulse);
            result.append("\n         Date: " + date[pulse]);
            result.append("\n      Seconds: " + seconds[pulse]);
            result.append("\n        Nanos: " + nanos[pulse]);
            result.append("\n         GPS1: " + gps1[pulse]);
            result.append("\n         GPS2: " + gps2[pulse]);
            // Event codes are printed in hexadecimal, the other header values in decimal.
            result.append("\nBooster Event: " + Integer.toHexString(boosterEvent[pulse]));
            result.append("\n     MI Event: " + Integer.toHexString(miEvent[pulse]));
            result.append("\n  15 Hz count: " + mi15HzCt[pulse]);
            result.append("\n     Delta 1F: " + delta1F[pulse]);
            result.append("\n     MI Pulse: " + miPulse[pulse]);
            result.append("\n     SC Pulse: " + scPulse[pulse]);
            result.append("\n Channel data: ");
            // Channel count and scaling are recomputed for each pulse, so this loop visits the
            // same channels, in the same order, as the constructor.
            for(int channel = 0; channel < (pulseLength - headerLength - 2) / 2; channel++) {
                DeviceScaling scaling = getScaling(channel);
                if(scaling == null) continue;
                result.append("\n" + channel + "\t" + scaling.device + " \t");
                try {
                    // Rethrows the stored AcnetException for a pulse whose scaling failed, which
                    // the catch below turns into text.
                    result.append(getReading(channel,pulse));
                }
                catch(Exception e) {
                    // note: might be an AcnetException or something else
                    result.append(e);
                }
            }
        }
        return result.toString();
    }

    public int getPulseCt() { return pulseCt; }

    public int getPulseLength() { return pulseLength; }

    /**
     * Pulse indexes are checked in the same order by every per-pulse getter: negative gives
     * IllegalArgumentException, at or beyond pulseCt gives NoSuchPulseException; this one returns
     * the stored Date itself.
     */
    public Date getDate(int pulse) throws MBIRMItem.NoSuchPulseException {
        if(pulse < 0) {
            throw new IllegalArgumentException("Negative pulse specified: " + pulse);
        }
        else if(pulse >= pulseCt) {
            throw new MBIRMItem.NoSuchPulseException(pulse);
        }
        return date[pulse];
    }

    public Date[] getDate() {
        Date[] result = new Date[pulseCt];
        // Each Date is cloned, so changing an element of the returned array or a returned Date
        // does not alter the stored one.
        for(int i = 0; i < result.length; i++) result[i] = (Date) date[i].clone();
        return result;
    }

    public long getSeconds(int pulse) throws MBIRMItem.NoSuchPulseException {
        if(pulse < 0) {
            throw new IllegalArgumentException("Negative pulse specified: " + pulse);
        }
        else if(pulse >= pulseCt) {
            throw new MBIRMItem.NoSuchPulseException(pulse);
        }
        return seconds[pulse];
    }

    public long[] getSeconds() {
        // The primitive array getters all hand back a fresh copy of length pulseCt, so callers
        // cannot change the stored values.
        long[] result = new long[pulseCt];
        for(int i = 0; i < result.length; i++) result[i] = seconds[i];
        return result;
    }

    public long getNanos(int pulse) throws MBIRMItem.NoSuchPulseException {
        if(pulse < 0) {
            throw new IllegalArgumentException("Negative pulse specified: " + pulse);
        }
        else if(pulse >= pulseCt) {
            throw new MBIRMItem.NoSuchPulseException(pulse);
        }
        return nanos[pulse];
    }

    public long[] getNanos() {
        long[] result = new long[pulseCt];
        for(int i = 0; i < result.length; i++) result[i] = nanos[i];
        return result;
    }

    public long getGPS1(int pulse) throws MBIRMItem.NoSuchPulseException {
        if(pulse < 0) {
            throw new IllegalArgumentException("Negative pulse specified: " + pulse);
        }
        else if(pulse >= pulseCt) {
            throw new MBIRMItem.NoSuchPulseException(pulse);
        }
        return gps1[pulse];
    }

    public long[] getGPS1() {
        long[] result = new long[pulseCt];
        for(int i = 0; i < result.length; i++) result[i] = gps1[i];
        return result;
    }

    public long getGPS2(int pulse) throws MBIRMItem.NoSuchPulseException {
        if(pulse < 0) {
            throw new IllegalArgumentException("Negative pulse specified: " + pulse);
        }
        else if(pulse >= pulseCt) {
            throw new MBIRMItem.NoSuchPulseException(pulse);
        }
        return gps2[pulse];
    }

    public long[] getGPS2() {
        long[] result = new long[pulseCt];
        for(int i = 0; i < result.length; i++) result[i] = gps2[i];
        return result;
    }

    public int getBoosterEvent(int pulse) throws MBIRMItem.NoSuchPulseException {
        if(pulse < 0) {
            throw new IllegalArgumentException("Negative pulse specified: " + pulse);
        }
        else if(pulse >= pulseCt) {
            throw new MBIRMItem.NoSuchPulseException(pulse);
        }
        return boosterEvent[pulse];
    }

    public int[] getBoosterEvent() {
        int[] result = new int[pulseCt];
        for(int i = 0; i < result.length; i++) result[i] = boosterEvent[i];
        return result;
    }

    public int getMIEvent(int pulse) throws MBIRMItem.NoSuchPulseException {
        if(pulse < 0) {
            throw new IllegalArgumentException("Negative pulse specified: " + pulse);
        }
        else if(pulse >= pulseCt) {
            throw new MBIRMItem.NoSuchPulseException(pulse);
        }
        return miEvent[pulse];
    }

    public int[] getMIEvent() {
        int[] result = new int[pulseCt];
        for(int i = 0; i < result.length; i++) result[i] = miEvent[i];
        return result;
    }

    public int getMI15HzCount(int pulse) throws MBIRMItem.NoSuchPulseException {
        if(pulse < 0) {
            throw new IllegalArgumentException("Negative pulse specified: " + pulse);
        }
        else if(pulse >= pulseCt) {
            throw new MBIRMItem.NoSuchPulseException(pulse);
        }
        return mi15HzCt[pulse];
    }

    public int[] getMI15HzCount() {
        int[] result = new int[pulseCt];
        for(int i = 0; i < result.length; i++) result[i] = mi15HzCt[i];
        return result;
    }

    public long getDelta1F(int pulse) throws MBIRMItem.NoSuchPulseException {
        if(pulse < 0) {
            throw new IllegalArgumentException("Negative pulse specified: " + pulse);
        }
        else if(pulse >= pulseCt) {
            throw new MBIRMItem.NoSuchPulseException(pulse);
        }
        return delta1F[pulse];
    }

    public long[] getDelta1F() {
        long[] result = new long[pulseCt];
        for(int i = 0; i < result.length; i++) result[i] = delta1F[i];
        return result;
    }

    public int getMIPulse(int pulse) throws MBIRMItem.NoSuchPulseException {
        if(pulse < 0) {
            throw new IllegalArgumentException("Negative pulse specified: " + pulse);
        }
        else if(pulse >= pulseCt) {
            throw new MBIRMItem.NoSuchPulseException(pulse);
        }
        return miPulse[pulse];
    }

    public int[] getMIPulse() {
        int[] result = new int[pulseCt];
        for(int i = 0; i < result.length; i++) result[i] = miPulse[i];
        return result;
    }

    public int getSCPulse(int pulse) throws MBIRMItem.NoSuchPulseException {
        if(pulse < 0) {
            throw new IllegalArgumentException("Negative pulse specified: " + pulse);
        }
        else if(pulse >= pulseCt) {
            throw new MBIRMItem.NoSuchPulseException(pulse);
        }
        return scPulse[pulse];
    }

    public int[] getSCPulse() {
        int[] result = new int[pulseCt];
        for(int i = 0; i < result.length; i++) result[i] = scPulse[i];
        return result;
    }

    /**
     * Checks run channel first, then negative pulse, then pulse against the array length (equal to
     * pulseCt); a pulse whose scaling failed rethrows its stored exception rather than returning a
     * value.
     */
    public double getReading(int channel,int pulse) throws AcnetException {
        Object[] scaled = scaledData.get(new Integer(channel));
        if(scaled == null) throw new MBIRMItem.NoSuchChannelException(channel);
        if(pulse < 0) throw new IllegalArgumentException("Negative pulse: " + pulse);
        if(pulse >= scaled.length) throw new MBIRMItem.NoSuchPulseException(pulse);
        if(scaled[pulse] instanceof AcnetException) {
            throw (AcnetException) scaled[pulse];
        }
        assert scaled[pulse] instanceof Double;
        return ((Double) scaled[pulse]).doubleValue();
    }
    
    /**
     * All pulses for one channel; a single failed pulse throws and no partial array is returned,
     * so use isError to find which pulses are readable.
     */
    public double[] getReading(int channel) throws AcnetException {
        Object[] scaled = scaledData.get(new Integer(channel));
        if(scaled == null) throw new MBIRMItem.NoSuchChannelException(channel);
        // the first failed pulse aborts the whole read:
        double[] result = new double[scaled.length];
        for(int pulse = 0; pulse < scaled.length; pulse++) {
            if(scaled[pulse] instanceof AcnetException) {
                throw (AcnetException) scaled[pulse];
            }
            assert scaled[pulse] instanceof Double;
            result[pulse] = ((Double) scaled[pulse]).doubleValue();
        }
        return result;
    }
    
    /**
     * Reports whether this pulse's scaling failed without throwing that failure; an unknown
     * channel or out-of-range pulse still throws as in getReading.
     */
    public boolean isError(int channel,int pulse) throws AcnetException {
        Object[] scaled = scaledData.get(new Integer(channel));
        if(scaled == null) throw new MBIRMItem.NoSuchChannelException(channel);
        if(pulse < 0) throw new IllegalArgumentException("Negative pulse: " + pulse);
        if(pulse >= scaled.length) throw new MBIRMItem.NoSuchPulseException(pulse);
        if(scaled[pulse] instanceof AcnetException) return true;
        assert scaled[pulse] instanceof Double;
        return false;
    }
    
    /**
     * True if any pulse failed; with zero pulses the loop does not run and the result is false.
     */
    public boolean isError(int channel) throws AcnetException {
        Object[] scaled = scaledData.get(new Integer(channel));
        if(scaled == null) throw new MBIRMItem.NoSuchChannelException(channel);
        for(int pulse = 0; pulse < scaled.length; pulse++) {
            if(scaled[pulse] instanceof AcnetException) return true;
            assert scaled[pulse] instanceof Double;
        }
        return false;
    }

    /**
     * Looks up by device name instead of channel number and reports an unknown name as
     * NoSuchDeviceException; String and Integer keys never match each other in the shared map.
     */
    public double getReading(String channel,int pulse) throws AcnetException {
        Object[] scaled = scaledData.get(channel);
        if(scaled == null) throw new MBIRMItem.NoSuchDeviceException(channel);
        if(pulse < 0) throw new IllegalArgumentException("Negative pulse: " + pulse);
        if(pulse >= scaled.length) throw new MBIRMItem.NoSuchPulseException(pulse);
        if(scaled[pulse] instanceof AcnetException) {
            throw (AcnetException) scaled[pulse];
        }
        assert scaled[pulse] instanceof Double;
        return ((Double) scaled[pulse]).doubleValue();
    }
    
    public double[] getReading(String channel) throws AcnetException {
        Object[] scaled = scaledData.get(channel);
        if(scaled == null) throw new MBIRMItem.NoSuchDeviceException(channel);
        // the first failed pulse aborts the whole read:
        double[] result = new double[scaled.length];
        for(int pulse = 0; pulse < scaled.length; pulse++) {
            if(scaled[pulse] instanceof AcnetException) {
                throw (AcnetException) scaled[pulse];
            }
            assert scaled[pulse] instanceof Double;
            result[pulse] = ((Double) scaled[pulse]).doubleValue();
        }
        return result;
    }
    
    public boolean isError(String channel,int pulse) throws AcnetException {
        Object[] scaled = scaledData.get(channel);
        if(scaled == null) throw new MBIRMItem.NoSuchDeviceException(channel);
        if(pulse < 0) throw new IllegalArgumentException("Negative pulse: " + pulse);
        if(pulse >= scaled.length) throw new MBIRMItem.NoSuchPulseException(pulse);
        if(scaled[pulse] instanceof AcnetException) return true;
        assert scaled[pulse] instanceof Double;
        return false;
    }
    
    public boolean isError(String channel) throws AcnetException {
        Object[] scaled = scaledData.get(channel);
        if(scaled == null) throw new MBIRMItem.NoSuchDeviceException(channel);
        for(int pulse = 0; pulse < scaled.length; pulse++) {
            if(scaled[pulse] instanceof AcnetException) return true;
            assert scaled[pulse] instanceof Double;
        }
        return false;
    }

    /**
     * True only for device names of channels that had scaling; a name whose channel was skipped,
     * or any other string, gives false.
     */
    public boolean containsDevice(String device) {
        return scaledData.get(device) != null;
    }
}
