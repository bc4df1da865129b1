/*
 * Describes one device by name, with an optional application-specific description, its SnapScope
 * and its SnapShotData. Every constructor goes through one private initializer, which derives the
 * scope from a rate and a duration. The data accessors delegate to the SnapShotData object.
 */
package gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot;

import gov.velvetro.controls.daq.snap.SnapScope;

import java.util.Date;

public class SnapShotDevice {
    private String snapShotDeviceName;
    private String deviceAppSpecificDesc;
    private SnapScope snapScope;
    private SnapShotData snapShotData;

    //Simple SnapShotDevice constructors.
    private static int DEFAULT_RATE = 10;
    /**
     * Used together with DEFAULT_RATE whenever a constructor is given no rate or duration.
     */
    private static int DEFAULT_DURATION = 67;  //milliseconds

    public SnapShotDevice(String name) {
        snapShotDevice(name, "", DEFAULT_RATE, DEFAULT_DURATION);
    }

    public SnapShotDevice(String name, int SnapShotRate, int SnapShotDuration) {
        snapShotDevice(name, "", SnapShotRate, SnapShotDuration);
    }

    public SnapShotDevice(String name, String appSpecificDesc) {
        snapShotDevice(name, appSpecificDesc, DEFAULT_RATE, DEFAULT_DURATION);
    }

    public SnapShotDevice(String name, String appSpecificDesc, int SnapShotRate, int SnapShotDuration) {
        snapShotDevice(name, appSpecificDesc, SnapShotRate, SnapShotDuration);
    }

    /**
     * Builds the scope from the rate and duration. With the defaults 10 and 67, the scope gets
     * 10000, a timeout of 0.067, and a point limit of 671.
     */
    private void snapShotDevice(String name, String appSpecificDesc, int SnapShotRate, int SnapShotDuration) {
        snapShotDeviceName = name;
        deviceAppSpecificDesc = appSpecificDesc;

        // The duration is divided by 1000 as a double so that the fraction is kept. For example,
        // 40 becomes 0.04.
        double timeout = ((double) SnapShotDuration) / 1000;
        snapScope = new SnapScope(SnapShotRate * 1000, timeout, null, false, false, 0);
        // The point limit is rate times duration plus one. The demonstration's values of 13 and 40
        // give 521.
        snapScope.clipNumberPoints(SnapShotRate * SnapShotDuration + 1);

        snapShotData = new SnapShotData();
    }

    public SnapScope getSnapShotRate() {
        return snapScope;
    }

    /**
     * The key is the device name, which lets the list key and plotData's lookup by request device
     * name match.
     */
    public String getDeviceKey() {
        return snapShotDeviceName;
    }

    public String getDeviceName() {
        return snapShotDeviceName;
    }

    public String getDeviceAppSpecificDesc() {
        return deviceAppSpecificDesc;
    }

    public Date getSnapShotTimeStamp() {
        return snapShotData.getSnapShotTimeStamp();
    }

    public boolean hasNewSnapShotData() {
        return snapShotData.hasNewSnapShotData();
    }

    public int getSnapShotError() {
        return snapShotData.getSnapShotError();
    }

    public int getSnapShotSamples() {
        return snapShotData.getSnapShotSamples();
    }

    public long[] getSnapShotTimes() {
        return snapShotData.getSnapShotTimes();
    }

    public double[] getSnapShotValues() {
        return snapShotData.getSnapShotValues();
    }

    public SnapShotData getSnapShotData() {
        return snapShotData;
    }

    /**
     * Package-private, so only classes in this package can store snapshot data.
     */
    void setSnapShotData(Date timestamp, long dataTimes[], double deviceValues[], int dataCount, int dataStatus) {
        snapShotData.setSnapShotData(timestamp, dataTimes, deviceValues, dataCount, dataStatus);
    }
}
