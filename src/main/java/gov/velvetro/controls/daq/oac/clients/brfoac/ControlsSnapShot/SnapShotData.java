/*
 * Holds the latest snapshot for one device, together with an unread flag. setSnapShotData writes
 * the samples and raises the flag, and reading the times or the values lowers it. The sample
 * buffers are reused from one snapshot to the next.
 */
package gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot;

import java.util.Date;

public class SnapShotData {
    private boolean unreadSnapShotData;
    private Date timeStamp;
    private long snapShotTimes[] = null;
    private double snapShotValues[] = null;
    private int snapShotSamples = 0;
    private int snapShotError;

    public SnapShotData() {
        super();
        unreadSnapShotData = false;
    }

    public Date getSnapShotTimeStamp() {
        return timeStamp;
    }

    public boolean hasNewSnapShotData() {
        return unreadSnapShotData;
    }

    public int getSnapShotError() {
        return snapShotError;
    }

    public int getSnapShotSamples() {
        return snapShotSamples;
    }

    /**
     * Returns the internal buffer itself, and only its first getSnapShotSamples() entries are
     * current.
     */
    public long[] getSnapShotTimes() {
        unreadSnapShotData = false;
        return snapShotTimes;
    }

    public double[] getSnapShotValues() {
        unreadSnapShotData = false;
        return snapShotValues;
    }

    /**
     * The timestamp and status are always recorded. A nonzero status keeps the previous samples
     * but still marks the data unread. A zero status with missing arrays or a count of zero or
     * less returns early and leaves the flag unchanged.
     */
    public void setSnapShotData(Date timestamp, long dataTimes[], double deviceValues[], int dataCount, int dataStatus) {
        this.timeStamp = timestamp;
        this.snapShotError = dataStatus;

        if (dataStatus == 0) {
            if ((dataTimes == null) || (deviceValues == null) || (dataCount <= 0))
                return;

            // Always assume that new snapshot data will be of fairly
            // consistent length to avoid new/free cycles.
            if (dataCount > snapShotSamples) {
                // New buffers are allocated only when the count exceeds the previous count. For
                // example, counts of 40, then 30, then 35 allocate 40, reuse those buffers, and
                // then allocate 35.
                snapShotTimes = new long[dataCount];
                snapShotValues = new double[dataCount];
            }

            System.arraycopy(dataTimes, 0, snapShotTimes, 0, dataCount);
            System.arraycopy(deviceValues, 0, snapShotValues, 0, dataCount);

            snapShotSamples = dataCount;
        }
        unreadSnapShotData = true;
    }
}
