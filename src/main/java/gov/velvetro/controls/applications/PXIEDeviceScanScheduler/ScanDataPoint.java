/*
 * Snapshot of one scan step: the iteration and step numbers, then setting, reading and timestamp
 * for each set device, then reading and timestamp for each measurement device. The constructor
 * copies the arrays, so later changes by the caller do not alter a stored point, but both name
 * lists are kept by reference.
 */
package gov.velvetro.controls.applications.PXIEDeviceScanScheduler;

import java.util.ArrayList;

public class ScanDataPoint {

    public int iteration;
    public int step;
    public ArrayList<String> setDevicesRead;
    public double setReadSetting[];
    public double setReadReading[];
    public long setReadReadingTimeStamp[];
    public ArrayList<String> measurementDevices;
    public double measurementReading[];
    public long measurementReadingTimeStamp[];
    

    public ScanDataPoint(int iteration, int step, ArrayList<String> setDevicesRead, double setReadSetting[], double setReadReading[], 
            long setReadReadingTimeStamp[], ArrayList<String> measurementDevices, double measurementReading[], long measurementReadingTimeStamp[]) {
        this.iteration = iteration;
        this.step = step;
        this.setDevicesRead = setDevicesRead;
        this.setReadSetting = new double[setReadSetting.length];
        this.setReadReading = new double[setReadReading.length];
        this.setReadReadingTimeStamp = new long[setReadReadingTimeStamp.length];
        // The loop bound is setReadSetting.length, so the reading and timestamp arrays must be at
        // least that long or an ArrayIndexOutOfBoundsException is thrown. If either is longer, its
        // extra copied slots stay zero. A null array throws a NullPointerException at its length.
        for(int i = 0; i < setReadSetting.length; i++) {
            this.setReadSetting[i] = setReadSetting[i];
            this.setReadReading[i] = setReadReading[i];
            this.setReadReadingTimeStamp[i] = setReadReadingTimeStamp[i];
        }
        this.measurementDevices = measurementDevices;
        this.measurementReading = new double[measurementReading.length];
        this.measurementReadingTimeStamp = new long[measurementReadingTimeStamp.length];
        // The bound here is measurementReading.length, so the timestamp array must be at least as
        // long.
        for(int i = 0; i < measurementReading.length; i++) {
            this.measurementReading[i] = measurementReading[i];
            this.measurementReadingTimeStamp[i] = measurementReadingTimeStamp[i];
        }
        
    }

}
