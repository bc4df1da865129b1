package gov.velvetro.controls.applications.PXIEDeviceScanScheduler;

/**
 * Limits for the values a scan sends to one setting device; values outside are clamped to them.
 */
public class SetLimitDevice {

    public String name;
    /**
     * Limits default to the full double range, so no value is clamped until they are set.
     */
    public double min = -Double.MAX_VALUE;
    public double max = Double.MAX_VALUE;

    SetLimitDevice(String deviceName)
    {
        name = new String(deviceName);
    }

    public void setMin(double min)
    {
        this.min = min;
    }

    public void setMax(double max)
    {
        this.max = max;
    }
}
