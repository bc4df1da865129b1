/*
 * Counts the replies of one reading job and hands the counts out in batches. dataChanged
 * classifies each reply into the current ReadingStatistics, and collect swaps in an empty one;
 * both are synchronized, so no reply is lost or counted twice across a swap. The last value per
 * device is kept across collects to detect gaps.
 */
package gov.velvetro.controls.service.dmq.probe;

import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.HashMap;
import java.util.Map;

class ReadingProbeCallback implements DataCallback {
    private final Map<String, Integer> valMap = new HashMap<>();
    private ReadingStatistics stat = new ReadingStatistics();

    synchronized ReadingStatistics collect() {
        ReadingStatistics stat = this.stat;
        this.stat = new ReadingStatistics();
        return stat;
    }

    public synchronized void dataChanged(String deviceId, DAQData.Reply reply) {
        if (reply instanceof DAQData.Reply.ErrorSample) {
            DAQData.Reply.ErrorSample sample = (DAQData.Reply.ErrorSample) reply;
            // Only negative error numbers count as errors; other error numbers are printed as
            // pending and not counted.
            if (sample.errorNumber < 0) {
                stat.errors += 1;
            } else {
                System.out.println("Pending... " + sample.errorNumber);
            }
        } else if (reply instanceof DAQData.Reply.IntegerSample) {
            DAQData.Reply.IntegerSample sample = (DAQData.Reply.IntegerSample) reply;
            stat.received += 1;
            int value = sample.value;
            // Skew is the current millis minus the sample's time field.
            long skew = System.currentTimeMillis() - sample.time;

            Integer prevValue = valMap.put(deviceId, value);

            if (prevValue == null) {
                // ignore the first received value
            } else if (value == prevValue + 1 || value <= prevValue) {
                stat.timeSkewSum += skew;
                stat.timeSamples += 1;
            } else {
                stat.missing += 1;
            }
        }
    }
}
