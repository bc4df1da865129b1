/*
 * Fetches logged history for one device over a time window and summarizes each batch of returned
 * points. The constructor builds a job from a logger source, a plot request for the device, a
 * start/end time event and a shared user, with itself as the plot callback. It then starts the job
 * and blocks until it completes. Each plotData call checks the status, scans the batch for the
 * smallest and largest values and timestamps, adds to a running total and prints one summary line.
 * main builds a fixed window and runs one device against one logger.
 */
package gov.velvetro.controls.daq.items.examples;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.datasource.PlotDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GetAcceleratorDeviceFromLoggerExample extends PlotDisposition implements PlotCallback, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Static, so the user is created by the first instance and reused by later ones; totalPoints
     * is likewise shared and keeps growing across every batch and every instance.
     */
    static transient DaqUser jobUser = null;
    transient DaqJob job = null;
    static transient int totalPoints = 0;
    
    public GetAcceleratorDeviceFromLoggerExample(String deviceName, String logger, Date start, Date end) {
        super();

        // making DataLoggerPlotRequest
        try {
            if (jobUser == null)
                jobUser = DaqWho.getEngineDaqUser("LoggerExample", "logger-host.example");
            job = new DaqJob(DataLoggerSource.get(logger), this, new DataLoggerPlotRequest(deviceName, null), new DeltaTimeEvent(start, end), jobUser, new DaqJobControl(null, null, null, true));
            
            job.start();
            // The constructor does not return until this wait ends; if creating or starting the
            // job throws, job is reset to null and the exception is only printed.
            job.waitForCompletion();
        }
        
        catch (Exception e) {
            System.out.println("GetAcceleratorDeviceFromLoggerExample job.start failed: " + e);
            e.printStackTrace();
            job = null;
        }
    }
    
    @Override
    public void plotData(Object deviceName, Date timestamp, CollectionContext context, int returnStatus, int pointsReturned, long[] times, short[] status, double[] values) {
        // Rejecting zero or negative counts guarantees that values[0] and times[0] exist for the
        // seeds below.
        if (returnStatus != 0 || pointsReturned <= 0) {
            System.out.println("Error: " + Integer.toHexString(returnStatus) + " for " + deviceName);
            return;
        }
        
        totalPoints += pointsReturned;
        double minValue = values[0];
        double maxValue = values[0];
        long minTS = times[0];
        long maxTS = times[0];
        int minIndex = 0;
        int maxIndex = 0;
        // Strict comparisons keep the first index of a repeated extreme: values {3, 1, 1, 5} give
        // minIndex 1 and maxIndex 3. Timestamps are tracked separately, so the min/max TS need not
        // match the first and last entries printed as 1stTS and lstTs.
        for (int i = 0; i < pointsReturned; i++) {
            if (values[i] < minValue) {
                minValue = values[i];
                minIndex = i;   
            }
            if (values[i] > maxValue) {
                maxValue = values[i];
                maxIndex = i;
            }

        
            if (times[i] < minTS)
                minTS = times[i];   
            if (times[i] > maxTS)
                maxTS = times[i];
            
        }

        // timestamps are in microseconds
        System.out.println("plotData, error: " + Integer.toHexString(returnStatus) + ", points = " + pointsReturned + ", 1stTS: " + times[0] + ", lstTs: " + times[pointsReturned - 1] + " min/max TS = " + new Date(minTS/1000) + "/" + new Date(maxTS/1000) + ", min/max values = " + minValue + "/" + maxValue + " at [" + minIndex + "][" + maxIndex + "], totalPoints = " + totalPoints);
    }
    
    
    public static void main(String args[]) {
        Date end = new Date();
        Date start = new Date(end.getTime() - (60 * 60 * 1000 * 5));

        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE MMM d hh:mm:ss z yyyy");
        try {
            start = dateFormatter.parse("Mon Jun 10 10:00:00 CDT 2001");
            end = dateFormatter.parse("Mon Sep 10 11:21:00 CDT 2001");
        }
        catch (Exception e) {
            System.out.println("GetAcceleratorDeviceFromLoggerExample, " + e);
            e.printStackTrace();
        }

        // The window is built field by field with milliseconds zeroed, giving whole-day bounds
        // exactly one year apart in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 1994);
        cal.set(Calendar.MONTH, Calendar.NOVEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        start = cal.getTime();
        
        Calendar cal1 = Calendar.getInstance();
        cal1.set(Calendar.YEAR, 1995);
        cal1.set(Calendar.MONTH, Calendar.NOVEMBER);
        cal1.set(Calendar.DAY_OF_MONTH, 1);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        end = cal1.getTime();

        new GetAcceleratorDeviceFromLoggerExample("B:RSTDLY", "BSTR", start, end);
    }
}
