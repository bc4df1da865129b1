/*
 * Polls a fixed list of accelerator devices through a repeating DAQ job and writes each returned
 * value into text fields on the parent's proton frame. startJob stops any earlier job, then starts
 * a new one whose results come back to this object's reading and setting callbacks. reading finds
 * the device's position in fitterDn and picks a row of tf_fit by range (0-4, 5-9, 10-14, 15-19);
 * setting handles positions 20-24. The reading at position 1 also refreshes the bunch intensity
 * and length fields through setIntensityLength. protonFrame, beamEnv and bunchGating are fetched
 * from the parent ShottkyApp when first needed and then kept.
 */
package gov.velvetro.controls.applications.ControlShottky;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.clients.shotpr.BeamEnv;
import gov.velvetro.controls.daq.oac.clients.shotpr.BunchGating;

import java.text.NumberFormat;
import java.util.Date;

public class ProtonFitterDaq implements ReadingCallback, SettingCallback {

    private ShottkyApp parent;

    /**
     * Takes the DAQ user and frame from the parent, and caps both shared formatters at four
     * fraction digits.
     */
    public ProtonFitterDaq(ShottkyApp theParent) {
        parent = theParent;
        user = parent.getDaqUser();
        protonFrame = parent.protonFrame;
        nf4 = NumberFormat.getInstance();
        nf2 = NumberFormat.getInstance();
        nf4.setMaximumFractionDigits(4);
        nf2.setMaximumFractionDigits(4);
    }

    //============== DAQ
    public void startJob() {
        // Re-reads the frame on every start, so a frame the parent created after construction is
        // the one that gets updated.
        protonFrame = parent.protonFrame;
        // Stopping the old job first keeps two jobs from feeding the same callbacks.
        if (job != null) {
            try {
                job.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        pt("create new job");
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        ///// add readable variables //////
        for (int i = 0; i < fitterDn.length; i++) {
            AcceleratorDevice device;
            // Positions 20 and up use the three-argument constructor, and only setting() looks
            // them up; lower positions are matched in reading().
            if (i >= 20) {
                device = new AcceleratorDevice(fitterDn[i], 13, 0); // only setting;
            } else {
                device = new AcceleratorDevice(fitterDn[i]); // only reading;
            }
            item.addDevice(device);
        }
        //================

        //Collection timing
        DataEvent event = new DeltaTimeEvent(READ_FRQ);

        //Data source
        DataSource from = new AcceleratorSource();

        //Data destination
        DataSource to = new DelegatingCallbackDisposition(this);

        DaqJobControl control = new DaqJobControl();

        job = new DaqJob(from, to, item, event, user, control);

        // These are fetched once and reused across restarts; setIntensityLength also fetches them
        // if they are still null.
        if (beamEnv == null) {
            beamEnv = parent.getBeamEnvObject();
        }
        if (bunchGating == null) {
            bunchGating = parent.getBunchGatingObject();
        }
        // A failed start is only printed, and job still refers to the new job, so stopJob will try
        // to stop it.
        try {
            job.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stopJob() {
        try {
            // stillExists avoids stopping a job that is already gone.
            if (job != null && job.stillExists()) {
                pt("stop protonFitter from user");
                job.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Reads the horizontal and vertical gate arrays, turns them into intensity and average length
     * from BeamEnv, and shows all four values in the frame.
     */
    private void setIntensityLength() {
        pt("set intensity and length");
        if (bunchGating == null) {
            bunchGating = parent.getBunchGatingObject();
        }
        if (beamEnv == null) {
            beamEnv = parent.getBeamEnvObject();
        }
        hb = bunchGating.getHorizontalProtonGates();
        vb = bunchGating.getVerticalProtonGates();
        hintensity = beamEnv.getCurrentProtonBunchIntensity(hb, 1, 36);
        vintensity = beamEnv.getCurrentProtonBunchIntensity(vb, 1, 36);

        hlength = beamEnv.getAverageProtonBunchLength(hb);
        vlength = beamEnv.getAverageProtonBunchLength(vb);

        protonFrame.tf_phLength.setText(nf2.format(hlength));
        protonFrame.tf_phIntencity.setText(nf2.format(hintensity));
        protonFrame.tf_pvLength.setText(nf2.format(vlength));
        protonFrame.tf_pvIntencity.setText(nf2.format(vintensity));
    }


    //===============================  callbacks

    @Override
    public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {
        String ss = device.getDeviceName();
        // Readings with a nonzero error are dropped before any lookup, so the frame keeps its last
        // value.
        if (error != 0) {
            ss += " reading error 0x" + Integer.toHexString(error);
            return;
        }
        if (protonFrame == null) {
            pt("proton frame is null");
            protonFrame = parent.protonFrame;
        }
        int i = 0;
        // Searches only the 20 reading names; if none matches, i ends at 20, which no case
        // handles, so the value is ignored.
        for (i = 0; i < 20; i++) {
            if (ss.equalsIgnoreCase(fitterDn[i])) break;
        }
        pt("get reading " + i);
        // NaN is shown as 0.
        if (Double.isNaN(reading)) {
            reading = 0.;
        }
        switch (i) {
            //================ h
            case 0:
                phTune = reading;
            case 2:
                // Sends the stored horizontal tune and the current value to the parent's resonance
                // plot; the vertical block passes false as the second flag.
                parent.addResonanceplotData(true, true, phTune, reading);
            // fall through
            case 3:
            case 4:
                protonFrame.tf_fit[0][i].setText(nf2.format(reading));
                break;
            case 1:
                // The column 1 value is scaled by 10000 before display, e.g. 0.00012 is shown as
                // 1.2.
                protonFrame.tf_fit[0][1].setText(nf4.format(reading * 10000.0));

                // Position 1 is the trigger that refreshes intensity, length and the general info
                // once per cycle.
                setIntensityLength();
                protonFrame.setGenInfo();
                break;


            //================ v
            case 5:
                pvTune = reading;
            case 7:
                parent.addResonanceplotData(true, false, pvTune, reading);
            // fall through
            case 8:
            case 9:
                // i - 5 maps positions 5..9 onto columns 0..4 of row 1.
                protonFrame.tf_fit[1][i - 5].setText(nf2.format(reading));
                break;
            case 6:
                protonFrame.tf_fit[1][1].setText(nf4.format(reading * 10000.0));
                break;

            case 10:
            case 12:

            case 13:
            case 14:

                // Positions 10..14 fill row 2 and send nothing to the resonance plot.
                protonFrame.tf_fit[2][i - 10].setText(nf2.format(reading));
                break;
            case 11:
                protonFrame.tf_fit[2][1].setText(nf4.format(reading * 10000.0));
                break;
            case 15:
            case 17:

            case 18:
            case 19:
                // Positions 15..19 fill row 3 in the same way.
                protonFrame.tf_fit[3][i - 15].setText(nf2.format(reading));
                break;
            case 16:
                protonFrame.tf_fit[3][1].setText(nf4.format(reading * 10000.0));
                break;
        }
    }

    @Override
    public void setting(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double setting) {

        String ss = device.getDeviceName();
        // Unlike reading(), setting errors are printed before the value is dropped.
        if (error != 0) {
            pt(ss + " setting error = 0x" + Integer.toHexString(error));
            return;
        }
        // Only names 20..24 are compared, and the matched position picks the field.
        for (int i = 20; i < fitterDn.length; i++) {
            if (ss.equalsIgnoreCase(fitterDn[i])) {
                switch (i) {
                    case 20:
                        protonFrame.tf_cacheCount.setText(nf2.format(setting));
                        break;
                    case 21:
                        protonFrame.tf_autoRange.setText(nf2.format(setting));
                        break;
                    case 22:
                        protonFrame.tf_phCal.setText(nf2.format(setting));
                        break;
                    case 23:
                        protonFrame.tf_pvCal.setText(nf2.format(setting));
                        break;

                    case 24:
                        // Only an exact 1.0 turns the debug button on; any other value, e.g. 0.5,
                        // turns it off.
                        boolean isOn = (setting == 1.0);
                        protonFrame.setDebugButton(isOn);
                        break;
                }
            }
        }
    }

    //========== Stuff ============

    public static void pt(String msg, int level) {
        // Prints only when classBugs is set and level equals bugLevel exactly; pt(msg) uses level
        // 0 while bugLevel starts at 1, so those messages print only after bugLevel is set to 0.
        if (classBugs && level == bugLevel) {
            System.out.println("ProtonFitterDaq_" + bugLevel + " " + msg);
        }
    }

    public static void pt(String msg) {
        pt(msg, 0);
    }

    //================ fields
    public static boolean classBugs = true;
    public static int bugLevel = 1;
    private DaqJob job;
    private DaqUser user;
    /**
     * The order of these names fixes the positions the callbacks switch on, in groups of five per
     * tf_fit row, so reordering them sends values to different fields.
     */
    public static String[] fitterDn = {
            "T:TULPHT", "T:TULPHP", "T:TULPHC", "T:TULPHE", "T:TULPHN",
            "T:TULPVT", "T:TULPVP", "T:TULPVC", "T:TULPVE", "T:TULPVN",
            "T:TUVPHT", "T:TUVPHP", "T:TUVPHC", "T:TUVPHE", "T:TUVPHN",
            "T:TUVPVT", "T:TUVPVP", "T:TUVPVC", "T:TUVPVE", "T:TUVPVN",
            "T:TU7CNP", "T:TU7AUP",
            "T:TUCLPH", "T:TUCLPV",
            "T:TUPBUG"
    };


    /**
     * Passed to DeltaTimeEvent as the polling interval for each new job.
     */
    public static int READ_FRQ = 1000;
    private ProtonInpane protonFrame;
    /**
     * Static and shared by all instances; each constructor sets them to four fraction digits
     * again.
     */
    public static NumberFormat nf4;
    public static NumberFormat nf2;

    private BeamEnv beamEnv;
    private BunchGating bunchGating;
    private boolean[] hb;
    private boolean[] vb;
    private double hlength, hintensity, vlength, vintensity;
    private double phTune, pvTune;
}
