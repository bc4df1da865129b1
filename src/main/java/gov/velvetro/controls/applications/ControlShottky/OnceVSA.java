/*
 * Takes a one-time reading of two fixed groups of seven devices and keeps each value in an array
 * slot that matches its name's position in PROTON_DEVICE or PBAR_DEVICE. Each start method builds
 * a job with an immediate once event and a disposition that hands readings back to this object's
 * reading(). It then starts the job and blocks until it completes, so the getters return fresh
 * values once a start method has returned. reading() finds the slot by comparing the trimmed
 * device name, ignoring case, with the proton table first and then the pbar table.
 */
package gov.velvetro.controls.applications.ControlShottky;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

/**
 * <p>Title: OnceVSA</p>
 * <p>Description: get VSA reading at some time.</p>
 */
public class OnceVSA implements ReadingCallback{

    public OnceVSA(DaqUser aUser) {
        user = aUser;
    }

    /**
     * for proton
     */
    public void startProtonJob() {
        DataEvent eventItem = new OnceImmediateEvent();
        DataSource acceleratorSource = new AcceleratorSource();
        // Readings from this job come back through reading() on this object, which fills
        // protonValues.
        DataSource disposition = new DelegatingCallbackDisposition(this);
        DaqJobControl jobControl = new DaqJobControl();
        AcceleratorDevicesItem deviceList = new AcceleratorDevicesItem();
        for (int ii = 0; ii < PROTON_DEVICE.length; ii++) {
            AcceleratorDevice aDev = new AcceleratorDevice(PROTON_DEVICE[ii]);
            deviceList.addDevice(aDev);
        }//collect proton device
        DaqJob myJob = new DaqJob(acceleratorSource,disposition,
                                  deviceList,eventItem,user,jobControl);
        try {
            myJob.start();
            // Blocks until the job finishes. A failure is only printed, so the arrays can still
            // hold earlier values, or 0.0 if nothing was ever read.
            myJob.waitForCompletion();
        } //try
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }//startProtonJob()

    /**
     * for pbar
     */
    public void startPbarJob() {
        DataEvent eventItem = new OnceImmediateEvent();
        DataSource acceleratorSource = new AcceleratorSource();
        DataSource disposition = new DelegatingCallbackDisposition(this);
        DaqJobControl jobControl = new DaqJobControl();
        AcceleratorDevicesItem deviceList = new AcceleratorDevicesItem();
        for (int ii = 0; ii < PBAR_DEVICE.length; ii++) {
            AcceleratorDevice aDev = new AcceleratorDevice(PBAR_DEVICE[ii]);
            deviceList.addDevice(aDev);
        }//collect pbar devices
        DaqJob myJob = new DaqJob(acceleratorSource,disposition,
                                  deviceList,eventItem,user,jobControl);
        try {
            myJob.start();
            myJob.waitForCompletion();
        } //try
        catch(Exception ex) {
            ex.printStackTrace();
        } //catch
    }//startPbarJob()

    public double getProtonParameter(int pos) {
        // pos is the index into PROTON_DEVICE, so 0 is the first name and 6 the last. Any other
        // pos throws ArrayIndexOutOfBoundsException.
        return protonValues[pos];
    }//getProtonParameter()

    public double getPbarParameter(int pos) {
        return pbarValues[pos];
    }//getPbarParameter()

    public void reading(WhatDaq device, int forElement, int error,
                        Date timestamp, CollectionContext context, double value)  {
        String deviceName = device.getDeviceName().trim();
        // On a non-zero error the stored value is left as it was. An error of 255 prints as
        // error=0xff.
        if(error != 0) {
            pt("OnceVSA reading error device = "+deviceName+" error=0x"+
                Integer.toHexString(error));
            return;
        }
        // A name found in neither table runs through both loops and its value is dropped.
        for(int ii = 0; ii < PROTON_DEVICE.length; ii++) {
            if(deviceName.equalsIgnoreCase(PROTON_DEVICE[ii])) {
                protonValues[ii] = value;
                return;
            }//compare name
        }//for proton names
        for(int ii = 0; ii < PBAR_DEVICE.length; ii++) {
            if(deviceName.equalsIgnoreCase(PBAR_DEVICE[ii])) {
                pbarValues[ii] = value;
                return;
            }//compare name
        }//for pbar names
    }//reading

    //for debug
    public static void pt(String ss) {
        // classBugs starts out true, so these messages print unless a caller clears it.
        if(classBugs) {
            System.out.println(ss);
        }//if
    }//pt

    //static data area
    public static String[] PROTON_DEVICE = { "T:TUPCEN","T:TUPSPN","T:TUPRG1","T:TUPRG2",
                                             "T:TUPRL1","T:TUPRL2","T:TUPAVG"};
    /**
     * The order of names sets the array slot. For example, the fifth pbar name is stored in
     * pbarValues[4].
     */
    public static String[] PBAR_DEVICE = { "T:TUACEN","T:TUASPN","T:TUARG1","T:TUARG2",
                                           "T:TUARL1","T:TUARL2","T:TUAAVG"};

    //for class
    private double[] protonValues = new double[7];
    /**
     * Both arrays hold 7 entries, one per name in the matching table. Adding names to a table
     * without growing its array would overflow in reading().
     */
    private double[] pbarValues = new double[7];
    private DaqUser user;
    public static boolean classBugs = true;
} //OnceVSA
