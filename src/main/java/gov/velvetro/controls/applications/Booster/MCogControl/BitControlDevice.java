/*
 * Holds a named device's state as a bit set that can be loaded from a 32-bit int, read back as
 * one, or changed one bit at a time.
 */
package gov.velvetro.controls.applications.Booster.MCogControl;

import java.util.BitSet;

public class BitControlDevice 
{
    private final BitSet deviceBitSet = new BitSet();
    private final String deviceName;
    
    public BitControlDevice(String deviceName)
    {
        this.deviceBitSet.clear();
        this.deviceName = deviceName;
    }
    
    public String getDeviceName()
    {
        return this.deviceName;
    }
    
    /**
     * Sums 1 << i over the set bits. After updateDeviceValue(5), bits 0 and 2 are set, giving 1 +
     * 4 = 5. Bit 31 adds Integer.MIN_VALUE, so negative values round-trip.
     */
    public int getDeviceValue()
    {
        int deviceValue = 0;
        
        for (int i = 0; i < deviceBitSet.length(); i++) 
        {
            if(deviceBitSet.get(i))
            {
                deviceValue += (1 << i);
            }
        }
        
        return deviceValue;
    }
    
    public void updateDeviceValue(int deviceValue)
    {
        // Writes all 32 low bits, clearing the zero ones so no earlier value lingers. Bits above
        // 31 set through setDeviceBit are left as they were.
        for (int i = 0; i < 32; i++) 
        {
            if(((deviceValue >> i) & 0x01) == 0x01)
            {
                deviceBitSet.set(i, true);
            }
            else
            {
                deviceBitSet.set(i, false);
            }
        }
    }
    
    public boolean getDeviceBit(int bit)
    {
        return deviceBitSet.get(bit);
    }
    
    public void setDeviceBit(int bit)
    {
        deviceBitSet.set(bit);
    }
    
    public void clearDeviceBit(int bit)
    {
        deviceBitSet.clear(bit);
    }
}
