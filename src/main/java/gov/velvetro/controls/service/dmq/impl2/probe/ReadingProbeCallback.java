/*
 * Counts replies for one reading job: errors, received integer samples, gaps in each register's
 * value sequence, and the delivery delay of in-order samples. dataChanged and collect are
 * synchronized on the same object, so collect swaps out a consistent set of counts.
 */
package gov.velvetro.controls.service.dmq.impl2.probe;

import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.HashMap;
import java.util.Map;

class ReadingProbeCallback implements DataCallback {

    /**
     * Last integer value seen per register, used to detect gaps.
     */
    private final Map<String, Integer> valMap = new HashMap<>();

    private ReadingStatistics stat = new ReadingStatistics();

    /**
     * Returns the counts since the last call and starts fresh ones, so each reply is reported only
     * once.
     */
    synchronized ReadingStatistics collect() {
        ReadingStatistics tmp = stat;
        stat = new ReadingStatistics();
        return tmp;
    }

    @Override
    public synchronized void dataChanged(String register, DAQData.Reply val) {

        if (val instanceof DAQData.Reply.ErrorSample) {
            DAQData.Reply.ErrorSample value = (DAQData.Reply.ErrorSample) val;
            // Only negative error numbers count as errors; other values are printed as pending and
            // not counted.
            if (value.errorNumber < 0) {
                stat.errors++;
            } else {
                System.out.println("Pending... " + value.errorNumber);
            }
        } else if (val instanceof DAQData.Reply.IntegerSample) {
            DAQData.Reply.IntegerSample sample = (DAQData.Reply.IntegerSample) val;

            stat.received++;

            int newVal = sample.value;
            // Delay between now and the sample's own timestamp.
            long skew = System.currentTimeMillis() - sample.time;

            Integer prevVal = valMap.put(register, newVal);

            if (prevVal == null) {
                // first reading, no missing check
            } else if (newVal == prevVal + 1 || newVal <= prevVal) {
                stat.timeSkewSum += skew;
                stat.timeSamples++;
            } else {
                stat.missing++;
            }
        }
    }
}
