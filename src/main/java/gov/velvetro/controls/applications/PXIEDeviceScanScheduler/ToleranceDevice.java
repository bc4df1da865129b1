/*
 * Pairs a set-device name and a read-device name with a tolerance; unlike the other holders, it
 * keeps the name references without copying them.
 */
package gov.velvetro.controls.applications.PXIEDeviceScanScheduler;

public class ToleranceDevice {

    public String setName;
    public String readName;
    public double tolerance;

    public ToleranceDevice(String setDeviceName, String readDeviceName, double tolerance)
    {

        setName = setDeviceName;
        readName = readDeviceName;
        this.tolerance = tolerance;
    }


}
