/*
 * Limits for a watched device, identified by a copied name string. The type field selects
 * ABORTSCAN or BADPOINT handling and defaults to ABORTSCAN.
 */
package gov.velvetro.controls.applications.PXIEDeviceScanScheduler;

public class MonitorDevice {

    public String name;
    /**
     * The bounds start as the widest finite doubles, so every finite value lies inside them until
     * setMin or setMax narrows them.
     */
    public double min = -Double.MAX_VALUE;
    public double max = Double.MAX_VALUE;
    public int type = ABORTSCAN;

    public static int ABORTSCAN = 1;
    public static int BADPOINT = 2;

    MonitorDevice(String deviceName)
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

    /**
     * Only an exact BADPOINT value selects BADPOINT; any other code, including unknown ones, falls
     * back to ABORTSCAN.
     */
    public void setType(int type)
    {
        if (type == BADPOINT)
        {
            this.type = BADPOINT;
        }
        else
        {
            this.type = ABORTSCAN;
        }

    }


}
