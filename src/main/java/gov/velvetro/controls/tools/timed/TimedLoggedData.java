package gov.velvetro.controls.tools.timed;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Logged data for a time range, held as a list of timed numbers.
 *
 */
public class TimedLoggedData extends TimedNaN {

    private long startTime;
    private long endTime;

    private List<TimedNumber> data;

    /**
     * Takes the logging time range and the logged values.
     *
     * @param startTime the log start time
     * @param endTime the log end time
     * @param data the logged values
     */
    public TimedLoggedData(long startTime, long endTime, List<TimedNumber> data) {
        // The datum's own time is fixed at 0, which stringValue reports. The logged range lives in
        // startTime and endTime.
        super(0L);
        this.startTime = startTime;
        this.endTime = endTime;
        // The list is stored as passed, not copied, and getData hands out the same list.
        this.data = data;
    }

    /**
     * get the start time for the logging
     *
     * @return startTime The log start time
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * get the end time for the logging
     *
     * @return endTime The log end time
     */
    public long getEndTime() {
        return endTime;
    }

    public List<TimedNumber> getData() {
        return data;
    }

    /**
     * Merge a number of lists of timed numbers so they all have the same
     * timestamps.
     *
     * @param d1, list of list of timed doubles
     * @param d2, the new list of timed doubles
     * @return ret the new list of combined timed values
     */
    public List<List<TimedNumber>> merge(List<List<TimedNumber>> d1, List<TimedNumber> d2) {
        // Every output list gets one entry per distinct timestamp found in any input, in ascending
        // time order.
        List<List<TimedNumber>> ret = new LinkedList<List<TimedNumber>>();
        List<List<TimedNumber>> inputData = new LinkedList<List<TimedNumber>>();
        for (List<TimedNumber> t : d1) {
            inputData.add(t);
        }
        inputData.add(d2);
        // d2 is always added, so this holds only when d1 is empty. The list holding d2 alone is
        // then returned unaligned.
        if (inputData.size() < 2) {
            return inputData;
        } else {
            List<Long> allTimes = new LinkedList<Long>();
            for (List<TimedNumber> ld : inputData) {
                ret.add(new LinkedList<TimedNumber>());
                for (TimedNumber td : ld) {
                    // contains on a LinkedList is linear, so collecting n timestamps costs O(n^2).
                    if (!allTimes.contains(td.getTime())) {
                        allTimes.add(td.getTime());
                    }
                }
            }

            // Sorting lets each input be walked forward with a single index, one per input.
            Collections.sort(allTimes);
            int[] currentIndex = new int[inputData.size()];
            long nextTime;
            boolean gotNextTime;
            for (Long l : allTimes) {
                for (int i = 0; i < inputData.size(); ++i) {
                    // True once input i has no entries left. From then on its last value is
                    // repeated, or NaN if the input holds no entries at all.
                    gotNextTime = currentIndex[i] >= inputData.get(i).size();
                    nextTime = ((gotNextTime) ? (long) 0 : inputData.get(i).get(currentIndex[i]).getTime());
                    if (gotNextTime) {
                        //Applies the same value wo. changing indices
                        ret.get(i).add(new TimedDouble(currentIndex[i] == 0 ? Double.NaN : inputData.get(i).get(currentIndex[i] - 1).doubleValue(), l));
                    } else if (l == nextTime) {
                        //adds the value
                        ret.get(i).add(inputData.get(i).get(currentIndex[i]));
                        // The index advances only on an exact time match.
                        currentIndex[i]++;
                    } else if (l < nextTime) {
                        //applies the same value w.o. changing indices
                        ret.get(i).add(new TimedDouble(inputData.get(i).get(Math.max(currentIndex[i] - 1, 0)).doubleValue(), l));
                    } else {
                        ret.get(i).add(new TimedDouble(inputData.get(i).get(Math.max(currentIndex[i], 0)).doubleValue(), l));
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public String stringValue() {
        return String.valueOf(this.time);
    }

    @Override
    public TimedLoggedData derive(long time, String unit, Short hint) {
        return new TimedLoggedData(startTime, endTime, data);
    }
}
