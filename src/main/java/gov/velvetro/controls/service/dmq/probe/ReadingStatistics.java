/*
 * Holds counters that can be summed across runs with add; getTimeSkew returns the mean skew per
 * sample, for example sum 30 over 4 samples gives 7.5.
 */
package gov.velvetro.controls.service.dmq.probe;

class ReadingStatistics {
    
    int received;
    int missing;
    int errors;
    int timeSamples;
    long timeSkewSum;
    
    void add(ReadingStatistics stat) {
        received += stat.received;
        missing += stat.missing;
        errors += stat.errors;
        timeSamples += stat.timeSamples;
        timeSkewSum += stat.timeSkewSum;
    }
    
    double getTimeSkew() {
        // With no samples there is no mean, so NaN is returned instead of dividing by zero.
        if (timeSamples == 0) return Double.NaN;
        return (double)timeSkewSum / (double)timeSamples;
    }
}
