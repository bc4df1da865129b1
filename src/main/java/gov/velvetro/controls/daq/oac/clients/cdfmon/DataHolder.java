/*
 * Keeps a 500-sample history per device, newest first, and after each sample recomputes mean and
 * RMS over the newest 18, 90 and 180 samples. Each instance adds itself to a shared static list
 * when built, so resetCalcQuantities can make every holder reseed its history on its next sample.
 * Getters expose the latest value, the stored averages and spreads, and differences between the
 * latest sample and an average.
 */
package gov.velvetro.controls.daq.oac.clients.cdfmon;

import java.util.Vector;

class DataHolder implements CdfmonConstants {
    final static int NUM_ELEMENTS = 500;
    /**
     * Every constructed holder is appended here and none is ever removed.
     */
    private static Vector<DataHolder> dhVector = new Vector<>();
    private String deviceName;
    private double[] data;
    private double shortAvg, mediumAvg, longAvg, shortRms, mediumRms, longRms;
    /**
     * Set true again by resetCalcQuantities so the next sample replaces the whole history instead
     * of being averaged with stale values or the initial zeros.
     */
    private boolean firstValue = true;
    
    DataHolder (String name) {
    	pln("device name = " + name);
        deviceName = name;
        data = new double[NUM_ELEMENTS];
        for (int j = 0; j < NUM_ELEMENTS; j++)  data[j] = 0;
        dhVector.add(this);
    }
    
    static void resetCalcQuantities() {
        pln("\nCdfmon.DataHolder - Resetting calc quantities...");
        for (DataHolder dh : dhVector)  dh.firstValue = true;
    }
    
    static void printAllDeviceNames() {
        pln("\nList of all DataHolder object device names");
        for (DataHolder dh : dhVector)  pln(dh.deviceName);
        pln("\n");
    }
    
    void addNewData (double newData) {
        // The first value after a reset fills the whole history
        if (firstValue) {
            // The shift below still runs afterwards, so the history ends up all newData: a reset
            // followed by a 7 gives every average 7 and every RMS 0.
            for (int j = 0; j < NUM_ELEMENTS; j++)  data[j] = newData;
            firstValue = false;
        }
        
        // Copying from the end backward moves each slot before it is overwritten; the oldest
        // sample is dropped.
        for (int j = (NUM_ELEMENTS - 1); j > 0; j--)  data[j] = data[j - 1];
        data[0] = newData;
        
        double[] shortVals = calculate(SHORT_POINTS);
        shortAvg = shortVals[0];
        shortRms = shortVals[1];
        
        double[] mediumVals = calculate(MEDIUM_POINTS);
        mediumAvg = mediumVals[0];
        mediumRms = mediumVals[1];
        
        double[] longVals = calculate(LONG_POINTS);
        longAvg = longVals[0];
        longRms = longVals[1];
    }
    
    // Average and RMS over the most recent NUM_POINTS values
    double[] calculate (int NUM_POINTS) {
        double sum = 0, sumSum = 0, avg, rms;
        
        for (int j = 0; j < NUM_POINTS; j++) {
            sum += data[j];
            sumSum += data[j] * data[j];
        }
        avg = sum / NUM_POINTS;
        // RMS is the spread about the mean, from mean of squares minus squared mean; max(0, …)
        // stops rounding from giving sqrt a negative. Samples 3 and 5 give mean 4, mean square 17,
        // RMS 1.
        rms = Math.sqrt(Math.max(0, (sumSum / NUM_POINTS) - (avg * avg)));
        
        double[] newValues = {avg, rms};
        return newValues;
    }
    
    static void pln (String text) {
        System.out.println(text);
    }
    
    double getLatest() { return data[0]; }
    double getShortAvg() { return shortAvg; }
    double getMediumAvg() { return mediumAvg; }
    double getLongAvg() { return longAvg; }
    double getShortRms() { return shortRms; }
    double getMediumRms() { return mediumRms; }
    double getLongRms() { return longRms; }
    double getShortDiff() { return Math.abs(data[0] - shortAvg); }
    double getShortJump() { return data[0] - shortAvg; }
    /**
     * The index is capped at 18, so at most the 19th newest sample is read; a negative index
     * throws.
     */
    double getShortJump (int index) { return data[Math.min(SHORT_POINTS, index)] - shortAvg; }
    double getShortDrop() { return shortAvg - data[0]; }
    double getMediumDrop() { return mediumAvg - data[0]; }
    double getLongDrop() { return longAvg - data[0]; }
    /**
     * Returns the drop as a fraction of the average, or 0 when the average is 1 or less: average
     * 100 and latest 80 give 0.2.
     */
    double getShortRelDrop() { return (shortAvg > 1) ? ((shortAvg - data[0]) / shortAvg) : 0; }
    double getMediumRelDrop() { return (mediumAvg > 1) ? ((mediumAvg - data[0]) / mediumAvg) : 0; }
    double getLongRelDrop() { return (longAvg > 1) ? ((longAvg - data[0]) / longAvg) : 0; }
    
    double[] getAverages() { 
        double[] data = new double[3];
        data[0] = shortAvg;
        data[1] = mediumAvg;
        data[2] = longAvg;
        return data;
    }
    
    double[] getRMS() {
        double[] data = new double[3];
        data[0] = shortRms;
        data[1] = mediumRms;
        data[2] = longRms;
        return data;
    }
}
