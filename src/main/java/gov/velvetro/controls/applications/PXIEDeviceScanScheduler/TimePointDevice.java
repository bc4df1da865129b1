/*
 * Pairs a set-device name and a read-device name, both copied, with a value and a mode; a null
 * name throws a NullPointerException in the copy.
 */
package gov.velvetro.controls.applications.PXIEDeviceScanScheduler;

public class TimePointDevice {

    public String setName;
    public String readName;
    public double setValue;
    public int type;

    public static int ABSOLUTE = 1;
    public static int RELATIVE = 2;

    public TimePointDevice(String setName, String readName, double setValue, int type)
    {
        this.setName = new String(setName);
        this.readName = new String(readName);
        this.setValue = setValue;
        // Any mode code other than ABSOLUTE or RELATIVE is replaced by ABSOLUTE before it is
        // stored.
        if (type != ABSOLUTE && type != RELATIVE)
        {
            type = ABSOLUTE;
        }
        this.type = type;
    }

}
