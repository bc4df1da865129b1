/*
 * Subscribes to the three spectrum array devices (raw, fitted, smoothed) for one Schottky trace
 * and one particle species, and keeps the latest array of each for callers to read. The
 * constructor fills placeholder arrays, then calls init, which picks the device set from the trace
 * number and species and starts a DaqJob timed by a DeltaTimeEvent of 1000, with this object as
 * its callback. Each delivery arrives in readings, which matches the device name, replaces the
 * matching array and sets its flag. Callers check the got flags before using the getters, and call
 * stopReadingJob to end acquisition.
 */
package gov.velvetro.controls.applications.ControlShottky;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;

public class SpectrumFitDAQCom implements ReadingArrayCallback {
    /**
     * raw and fit start as NumBin-long arrays, but readings replaces them by reference, so their
     * length afterwards is whatever the device delivered; smooth stays null until the first
     * smoothed reading arrives.
     */
    double[] raw;
    double[] smooth;
    double[] fit;

    private static final int NumBin = 401;
    private int traceNum; // 1 for Trc1, 2 for Trc2
    /**
     * Each set lists raw, fitted and smoothed in that order, and the index is the case number used
     * in readings. readings compares only the first 8 characters, so "T:TUSPR1[]" is matched as
     * "T:TUSPR1" against the trimmed device name.
     */
    private static String[] TRACE1PR_DEVS = { "T:TUSPR1[]", "T:TUSPF1[]", "T:TUSPS1[]" };
    private static String[] TRACE2PR_DEVS = { "T:TUSPR2[]", "T:TUSPF2[]", "T:TUSPS2[]" };
    private static String[] TRACE1PB_DEVS = { "T:TUSPR3[]", "T:TUSPF3[]", "T:TUSPS3[]" };
    private static String[] TRACE2PB_DEVS = { "T:TUSPR4[]", "T:TUSPF4[]", "T:TUSPS4[]" };
    /**
     * When true, the constructor fills random data and sets creep; otherwise creep stays 0.0, so
     * regenerate starts from 0.
     */
    private static boolean simulated = false;

    private DaqJob readingJob = null;

    double creep;

    private boolean isProton; // for whether the trace is for pbar or proton.(pbar : isProton = false), (proton: isProton = true)
    private boolean gotRaw = false;
    private boolean gotFitted = false;
    private boolean gotSmoothed = false;


    /**
     * isP true selects the proton devices, false the pbar devices; theTrace 1 selects the Trc1
     * devices and any other value the Trc2 devices.
     */
    public SpectrumFitDAQCom (boolean isP, int theTrace)
    {
        isProton = isP;
        raw = new double[NumBin];
        fit = new double[NumBin];

        traceNum = theTrace;

        if (simulated) {
            for (int k = 0; k < NumBin; k++) {
                raw[k] = 100.0 + (5.0 * Math.random());
            }
            for (int k = 0; k < NumBin; k++) {
                fit[k] = 90.0 + (5.0 * Math.random());
            }
            creep = 100.0;
        } else {
            // Fixed placeholder values sit in the arrays until the first reading replaces them.
            for (int k = 0; k < NumBin; k++) {
                raw[k] = -111.5;
            }
            for (int k = 0; k < NumBin; k++) {
                fit[k] = -111.4;
            }
        }

        // init must run after isProton and traceNum are assigned, because it chooses the devices
        // from them.
        init();
    }


    private void init() {
        DataSource from = new AcceleratorSource();
        // Readings from the job are routed back to this object's readings method.
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);

        DeltaTimeEvent event = new DeltaTimeEvent(1000L);
        DaqJobControl control = new DaqJobControl();

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        AcceleratorDevice device;
        // The length of the first set is used as the count for all four sets; each holds three
        // names with the same role at each index.
        for (int k = 0; k < TRACE1PR_DEVS.length; k++) {

            // read Trace1 devices for trace 1, otherwise Trace2 devices
            if (traceNum == 1) {

                if (isProton) {
                    device = new AcceleratorDevice(TRACE1PR_DEVS[k]); // proton
                } else {
                    device = new AcceleratorDevice(TRACE1PB_DEVS[k]); // pbar
                }

            } else {

                if (isProton) {
                    device = new AcceleratorDevice(TRACE2PR_DEVS[k]); // proton
                } else {
                    device = new AcceleratorDevice(TRACE2PB_DEVS[k]); // pbar
                }
            }

            item.addDevice(device);
        }

        // The job is kept so stopReadingJob can stop it; a failed start is only printed, so
        // construction still completes and every got flag stays false.
        readingJob = new DaqJob(from, to, item, event, (DaqUser) ApplicationManager.getDaqUser(true), control);

        try {
            // now start the job
            readingJob.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void readings(WhatDaq device, int dataIndex, int errorCode,
            java.util.Date timeStamp, CollectionContext ctx, double[] readings) {

        // Trimmed so it can be compared with the 8-character prefixes below.
        String dn = device.getDeviceName().trim();

        // For each index only the branch matching this object's species and trace does any
        // comparison, so readings from other devices change nothing.
        for (int i = 0; i < TRACE1PR_DEVS.length; i++)
        {
            //only update if the variable is indeed proton
            if (isProton && traceNum == 1) {
                if (dn.equals(TRACE1PR_DEVS[i].substring(0, 8))) {

                    switch (i)
                    {
                    case 0:
                        // The delivered array itself is stored, and errorCode and timeStamp are
                        // not checked, so the getters return exactly what the last callback passed
                        // in.
                        raw = readings;
                        gotRaw = true;
                        break;
                    case 1:
                        fit = readings;
                        gotFitted = true;
                        break;
                    case 2:
                        smooth= readings;
                        gotSmoothed = true;
                        break;
                    }
                }
                //only update if the variable is indeed proton
            } else if (isProton && traceNum == 2){
                if (dn.equals(TRACE2PR_DEVS[i].substring(0, 8))) {

                    switch (i)
                    {
                    case 0:
                        raw = readings;
                        gotRaw = true;
                        break;
                    case 1:
                        fit = readings;
                        gotFitted = true;
                        break;
                    case 2:
                        smooth= readings;
                        gotSmoothed = true;
                        break;
                    }
                }
                //only update if the variable is indeed pbar
            } else if (!isProton && traceNum == 1) {
                if (dn.equals(TRACE1PB_DEVS[i].substring(0, 8))) {

                    switch (i)
                    {
                    case 0:
                        raw = readings;
                        gotRaw = true;
                        break;
                    case 1:
                        fit = readings;
                        gotFitted = true;
                        break;
                    case 2:
                        smooth= readings;
                        gotSmoothed = true;
                        break;
                    }
                }
                //only update if the variable is indeed pbar
            } else if (!isProton && traceNum == 2) {
                if (dn.equals(TRACE2PB_DEVS[i].substring(0, 8))) {

                    switch (i)
                    {
                    case 0:
                        raw = readings;
                        gotRaw = true;
                        break;
                    case 1:
                        fit = readings;
                        gotFitted = true;
                        break;
                    case 2:
                        smooth= readings;
                        gotSmoothed = true;
                        break;
                    }
                }
            }

        } // for loop
    } //end of readings


    public void stopReadingJob()
    {
        try {
            // Exceptions from stopping are printed and not rethrown.
            readingJob.stop();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public int getTheCurrentTraceIndex()
    {
        return traceNum;
    }

    public void regenerate() {

        for (int k = 0; k < NumBin; k++) {
            // Overwrites the current arrays in place for NumBin entries; with creep 100, raw gets
            // values in [100, 105), fit in [90, 95), and creep becomes 101 for the next call.
            raw[k] = creep + (5.0 * Math.random());
        }
        for (int k = 0; k < NumBin; k++) {
            fit[k] = (creep - 10.0) + (5.0 * Math.random());
        }

        creep += 1.0;

    }


    public void printRaw (int kStart, int kFinal)
    {
        System.out.println (" Value of the spectrum gotten from T:TUSPxx ");

        // kFinal is exclusive; both bounds must lie within the current raw array.
        for (int k = kStart; k < kFinal; k++)
        {
            System.out.println(" k = " + k + " Value " + raw[k]);
        }

        System.out.println(" --------------------------- ");
    }

    public double[] getRawSpectrum()
    {
        return raw;
    }

    public double[] getSmoothedSpectrum()
    {
        return smooth;
    }

    public double[] getFittedSpectrum()
    {
        return fit;
    }

    public int getNumBins()
    {
        // Always 401, which need not equal the length of an array delivered by readings.
        return NumBin;
    }

    // access methods
    public boolean gotRawData()
    {
        // The flags are only ever set to true, so once a kind of data has arrived its flag stays
        // true even if later readings stop.
        return gotRaw;
    }

    public boolean gotFittedData()
    {
        return gotFitted;
    }

    public boolean gotSmoothedData()
    {
        return gotSmoothed;
    }


}
