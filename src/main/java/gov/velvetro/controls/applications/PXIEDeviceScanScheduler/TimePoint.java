/*
 * One entry of a time scan. It holds integer totalTime and deltaTime values plus a list of device
 * settings, which addDevice appends in call order.
 */
package gov.velvetro.controls.applications.PXIEDeviceScanScheduler;

import java.util.ArrayList;

public class TimePoint {

    public int totalTime;
    public int deltaTime;
    public ArrayList<TimePointDevice> timeDevicesSetA = new ArrayList<TimePointDevice>();
    
    public TimePoint(int totalTime, int deltaTime)
    {
        this.totalTime = totalTime;
        this.deltaTime = deltaTime;
    }
    public void addDevice(TimePointDevice timePointDevice)
    {
        timeDevicesSetA.add(timePointDevice);
    }

}
