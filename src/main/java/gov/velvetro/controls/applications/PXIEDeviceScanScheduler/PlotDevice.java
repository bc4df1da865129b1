/*
 * Pairs a device name, held as a copied string, with a min and max bound that the constructor
 * stores as given.
 */
package gov.velvetro.controls.applications.PXIEDeviceScanScheduler;

public class PlotDevice {

    public String name;
    public double min;
    public double max;

    public PlotDevice(String deviceName, double min, double max)
    {

        name = new String(deviceName);
        this.min = min;
        this.max = max;
    }


}
