package gov.velvetro.controls.webapps.herec;

import java.util.Date;

/**
 * One open-to-close period of a valve, with the probe level readings taken within it.
 */
class ValveCycle {

    // Valve cycle analysis parameters
    static final long TIME0 = 1000 * 60 * 60;
    /**
     * TIME0 (1 h) is the window after opening where the peak level is taken. TIME1 (10 min) is the
     * window before closing that is averaged. Both are in ms.
     */
    static final long TIME1 = 1000 * 60 * 10;
    static final double LOW_LEVEL = 4.0;

    /**
     * This constants indicates empty <code>endTime</code> value.
     */
    static final long VOID_TIME = Long.MIN_VALUE;

    /**
     * Volume conversion method.
     *
     * @param h liquid level, inches.
     * @return helium volume, liters.
     */
    static double volume(double h) {
        // For example, h = 10 in gives 115.1 L.
        return ((-0.0142 * h + 0.8017) * h + 4.9138) * h;
    }

    /** Timestamp of valve opening. */
    long startTime = VOID_TIME;

    /** Timestamp of valve closing. */
    long endTime = VOID_TIME;

    private double max0 = Double.NaN;

    private double avg0 = Double.NaN;
    private double avgSum = 0;
    private double avgNum = 0;

    private boolean lowLevel = false;
    private long lastTime = 0;

    /**
     * Process new helium probe reading.
     * @param time point timestamp.
     * @param level level value.
     */
    void nextPoint(long time, double level) {
        
        // Points outside the cycle are ignored, as is any point before both ends are set.
        if (startTime == VOID_TIME || time < startTime || endTime == VOID_TIME ||
            time > endTime)
            return;

        // Negative readings count as 0 for the peak.
        if (time < startTime + TIME0 && (level > max0 || Double.isNaN(max0))) 
                max0 = level < 0 ? 0 : level;

        // Negative readings are left out of the average.
        if (time > endTime - TIME1 && level >= 0) {
            avgSum += level;
            avgNum += 1.0;
            avg0 = avgSum / avgNum;
        }

        if (time > lastTime) {
            lastTime = time;
            // Follows the latest reading by time. A negative reading counts as not low.
            lowLevel = level >= 0 ? level < LOW_LEVEL : false;
        }
    }

    double getUsedLevel() {
        // NaN when either window got no readings. A level rise counts as 0 used.
        double res = (max0 - avg0);
        return res <= 0.0 ? 0.0 : res;
    }

    double getUsedVolume() {
        return volume(getUsedLevel());
    }

    boolean isLowLevel() {
        return lowLevel;
    }

    @Override
    public String toString() {
        return
        "ValveCycle[" +
          "from=" + new Date(startTime).toString() +
          ",to=" + new Date(endTime).toString() +
        "]";
    }

}
