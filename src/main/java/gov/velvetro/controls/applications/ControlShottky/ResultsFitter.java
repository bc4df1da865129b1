/*
 * Keeps the most recent fit results for one group of devices, updated by a repeating DAQ job
 * started in the constructor. The device names are "T:TUL" + type + each suffix, plus one bunch
 * device when withTuBunc is set, and reading() stores each value in the field that matches the
 * name's position. The getters return the latest stored values, or the field defaults until the
 * first reading arrives. getBunchNum folds the stored bunch value into the range 1-36.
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
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;

public class ResultsFitter implements ReadingCallback {

    /**
     * The initial values below are what the getters return until the matching device is first
     * read.
     */
    private int latestBunch;
    private double tune = 0.5;
    private double chrom = 16.0;
    private double dPoP = 0.00012;
    private double emittance = 18.0;
    private double noise = -112.;
    private String[] inputDN;
    /**
     * The suffix order fixes the positions reading() switches on: N noise, T tune, P dPoP, C
     * chrom, E emittance; e.g. type "PH" puts "T:TULPHN" at position 0.
     */
    private static String[] suffixes = new String[]{"N", "T", "P", "C", "E"};
    private static long readingFrequency = 1000l;
    private DaqJob readingJob = null;

    public ResultsFitter(String type, boolean withTuBunc) {
        // ext methods are : double getTune() ; double getChrom();
        //                   double getDPoP(); double getEmitt(); double getNoiseLevel();
        //                   int  getLatestBunch(); int getBunchNum();
        // not implemented yet setToSleep(); setAwake(); 

        if (withTuBunc) {
            // One extra slot at position 5 is kept for the bunch device, filled only when type
            // starts with "P" or "A".
            inputDN = new String[suffixes.length + 1];
        } else {
            inputDN = new String[suffixes.length];
        }

        for (int k = 0; k < suffixes.length; k++) {
            inputDN[k] = "T:TUL" + type + suffixes[k];
        }
        if (withTuBunc && type.startsWith("P")) inputDN[suffixes.length] = "T:TUBUNP";
        if (withTuBunc && type.startsWith("A")) inputDN[suffixes.length] = "T:TUBUNA";

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        for (int i = 0; i < inputDN.length; i++) {
            AcceleratorDevice d = new AcceleratorDevice(inputDN[i]); // only reading
            item.addDevice(d);
        }
        //Collection timing
        DataEvent event = new DeltaTimeEvent(readingFrequency);

        //Data source
        DataSource from = new AcceleratorSource();

        //Data destination
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);

        DaqJobControl control = new DaqJobControl();

        try {
            if (readingJob != null) readingJob.stop();
            // The DAQ user comes from ApplicationManager, so ApplicationManager must be set up
            // before any instance is built, as main does.
            readingJob = new DaqJob(from, to, item, event, (DaqUser) ApplicationManager.getDaqUser(true), control);
            readingJob.start();
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context,
                        double reading) {

        // The name is trimmed and compared without case, and the first match stops the loop.
        String dn = device.getDeviceName().trim();
        for (int k = 0; k < inputDN.length; k++) {

            if (inputDN[k].equalsIgnoreCase(dn)) {
                switch (k) {
                    case 0:
                        this.noise = reading;
                        break;
                    case 1:
                        this.tune = reading;
                        break;
                    case 2:
                        this.dPoP = reading;
                        break;
                    case 3:
                        this.chrom = reading;
                        break;
                    case 4:
                        this.emittance = reading;
                        break;
                    case 5:
                        // The bunch value is cut to an int; e.g. 105.9 becomes 105.
                        this.latestBunch = (int) reading;
                        break;
                    default:
                        System.out.println(" Inconsistency in Reading Class of the ResultsFitter, unrecognized dn  " + dn);
                }
                break;
            }
        }
    }

    public int getLatestBunch() {
        return this.latestBunch;
    }

    public double getTune() {
        return this.tune;
    }

    public double getChrom() {
        return this.chrom;
    }

    public double getEmitt() {
        return emittance;
    }

    public double getDPoP() {
        return this.dPoP;
    }

    public int getBunchNum() {
        // Values 1..36 are returned as they are, 101..136 lose 100 (105 gives 5), and anything
        // else, including the initial 0, gives 1.
        if (latestBunch > 0 && latestBunch < 37) {
            return latestBunch;
        } else if (latestBunch > 100 && latestBunch < 137) {
            return latestBunch - 100;
        } else {
            return 1;
        }
    }

    public double getNoiseLevel() {
        return this.noise;
    }

    public void setToSleep() {
    }

    public void setAwake() {
    }

    public static void main(String[] arg) {
        ApplicationManager.init(arg);
        new ResultsFitter("AH", false);
    }
}
