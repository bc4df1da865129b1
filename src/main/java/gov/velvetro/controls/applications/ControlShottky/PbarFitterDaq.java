/*
 * Runs a repeating acquisition job over the fitterDn devices and writes each value into a field of
 * the parent's pbar frame. Entries before index 20 are read items that arrive through reading().
 * Entries from index 20 on are built with extra constructor arguments, and setting() handles them.
 * reading() turns a device name into its table index, shows NaN as 0, and fills a four-row by
 * five-column fit grid. It also sends tune and center values to the parent's resonance plot. When
 * the horizontal chi value arrives, it refreshes the bunch length and intensity fields from the
 * gating and beam environment objects.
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

/**
 * <p>Title: PbarFitterDaq</p>
 */
public class PbarFitterDaq implements ReadingCallback, SettingCallback {

    public PbarFitterDaq(ShottkyApp pp) {
        parent = pp;
        user = parent.getDaqUser();
        // The frame can still be null at this point, so startJob and reading fetch it from the
        // parent again.
        pbarFrame = parent.pbarFrame;
        nf2 = NumberFormat.getInstance();
        // nf2 and nf4 are static, so every new instance resets the shared formatters. Both allow
        // at most four fraction digits.
        nf2.setMaximumFractionDigits(4);
        nf4 = NumberFormat.getInstance();
        nf4.setMaximumFractionDigits(4);
    }//PBarFitterDaq()

    public void startJob() {
        pt("pbarFitterDaq.startJob(): create new job");
        pbarFrame = parent.pbarFrame;
        // Stops and drops any earlier job, so repeated calls replace the job instead of adding
        // another. If stop() fails, the error is printed and the reference is cleared anyway.
        if (job != null) {
            try {
                job.stop();
            }//try
            catch(Exception ex) {
                ex.printStackTrace();
            } //catch
            job = null;
        }//if job not null
        pt("create new job");
        AcceleratorDevicesItem deviceList = new AcceleratorDevicesItem();
        for (int ii = 0; ii < fitterDn.length; ii++) {
            AcceleratorDevice aDev;
            // Indices 20 and up (cache count, auto range, the two calibrations, debug command) use
            // the three-argument constructor. Their values are handled in setting().
            if(ii >= 20) {
                aDev = new AcceleratorDevice(fitterDn[ii],13,0);
            }//need set item
            else {
                aDev = new AcceleratorDevice(fitterDn[ii]);
            }//for read item
            deviceList.addDevice(aDev);
        }//for all devices
        //for 20 read and set
        DataEvent eventItem = new DeltaTimeEvent(ProtonFitterDaq.READ_FRQ);
        DataSource acceleratorSource = new AcceleratorSource();
        DataSource disposition = new DelegatingCallbackDisposition(this);
        DaqJobControl jobControl = new DaqJobControl();
        job = new DaqJob(acceleratorSource,disposition,deviceList,
                         eventItem,user,jobControl);
        // Fetched once from the parent so setIntensitylength has them before the first horizontal
        // chi reading.
        if(bunchGating == null) {
            bunchGating = parent.getBunchGatingObject();
       }//if
        //for h/v len/intens
        if(beamEnv == null) {
            beamEnv = parent.getBeamEnvObject();
        }//if
        try {
            job.start();
        }//try
        catch(Exception ex) {
            ex.printStackTrace();
        }//catch
        pt("end startjob()");
    }//startJob

    public void stopJob() {
        try {
            // stillExists() keeps an already finished job from being stopped again. Any failure is
            // only printed.
            if ( (job != null) && (job.stillExists())) {
                pt("stop pbarFitter");
                job.stop();
            }//if
        }//try
        catch(Exception ex) {
            ex.printStackTrace();
        } //catch
    }//stopJob

    private void setIntensitylength() {
        pt("set pbar intensity and length");
        if(bunchGating == null) {
            bunchGating = parent.getBunchGatingObject();
       }//if
        //for h/v len/intens
        if(beamEnv == null) {
            beamEnv = parent.getBeamEnvObject();
        }//if
        // Recomputes lengths and intensities from the current gate arrays on each call and shows
        // them with up to four decimals.
        hb = bunchGating.getHorizontalAntiprotonGates();
        vb =bunchGating.getVerticalAntiprotonGates();
        hlen = beamEnv.getAveragePbarBunchlength(hb);
        vlen = beamEnv.getAveragePbarBunchlength(vb);
        hintens = beamEnv.getCurrentPBarBunchIntensity(hb, 1, 36);
        vintens = beamEnv.getCurrentPBarBunchIntensity(vb, 1, 36);
        pbarFrame.tf_ahLength.setText(nf2.format(hlen));
        pbarFrame.tf_ahIntencity.setText(nf2.format(hintens));
        pbarFrame.tf_avLength.setText(nf2.format(vlen));
        pbarFrame.tf_avIntencity.setText(nf2.format(vintens));
    }//setIntenisitylength()

    public void setting(WhatDaq deviceName, int forElement, int error,
                        Date timestamp, CollectionContext context, double value) {
        String ss = deviceName.getDeviceName();
        if(error != 0) {
            pt(ss+" setting error, error#=0x"+Integer.toHexString(error));
            return;
        }//if
        // Only indices 20 and up are scanned, and the index of the matching name picks the field
        // to update.
        for(int ii = 20; ii < fitterDn.length; ii++) {
            if(ss.equalsIgnoreCase(fitterDn[ii])) {
                boolean tbool;
                switch(ii) {
                case 20: //count for cache
                    pbarFrame.tf_cacheCount.setText(nf2.format(value));
                    break;
                case 21: //auto range
                    pbarFrame.tf_autoRange.setText(nf2.format(value));
                    break;
                case 22: //ah cal
                    pbarFrame.tf_ahCal.setText(nf2.format(value));
                    break;
                case 23: //av cal
                    pbarFrame.tf_avCal.setText(nf2.format(value));
                    break;
                case 24: //debug comand
                    // Only exactly 1.0 turns the debug button on. Any other value, such as 0.5,
                    // turns it off.
                    tbool = (value == 1.0);
                    pbarFrame.setDebugButton(tbool);
                    break;
                default:
                    break;
                }//switch
            }//if
        }//for
    }//setting()

    public void reading(WhatDaq deviceName, int forElement, int error,
                        Date timestamp, CollectionContext context, double value)  {
        String ss = deviceName.getDeviceName();
        if(error != 0) {
            ss += " reading error "+"0x"+Integer.toHexString(error);
            pt(ss);
            return;
        }//if error
        // Picks up a frame the parent may have created after this object was built.
        if(pbarFrame == null) {
            pt("pbarFrame is null ");
            pbarFrame = parent.pbarFrame;
        }//if
        // If the name is not among the first 20, the loop ends with ii == 20 and the switch
        // ignores the reading.
        int ii = 0;
        for(ii = 0; ii < 20; ii++) {
            if(ss.equalsIgnoreCase(fitterDn[ii])) {
                break;
            }//if
        }//for
        pt("\t\tget pbar reading "+ii);
        // NaN is both displayed and plotted as 0.0.
        if(Double.isNaN(value)) {
            value = 0.0;
        }//if
        switch(ii) {
        // A tune reading is stored and then falls through, so the plot call also runs with the
        // tune as both x and value. A center reading pairs the last stored tune with the center.
        // Both end in the text write at column ii.
        case 0: //ah tune
            ahTune = value;
        case 2: //ah center
            parent.addResonanceplotData(false,true,ahTune,value);
        case 3: //ah gain
        case 4: //ah noise
            pbarFrame.tf_fit[0][ii].setText(nf2.format(value));
            break;
        // Chi is shown times 10000, so 0.00012 appears as 1.2. Each arrival also refreshes the
        // length and intensity fields and the general info, so those update at this device's rate.
        case 1: //ah chi
            pbarFrame.tf_fit[0][1].setText(nf4.format(value*10000));
            setIntensitylength();
            pbarFrame.setGenInfo();
            break;
        // Same fall-through as the horizontal row. Columns are ii-5, so index 7 (center) goes to
        // tf_fit[1][2].
        case 5: //av tune
            avTune = value;
        case 7: //av center
            parent.addResonanceplotData(false,false,avTune,value);
        case 8: //av gain
        case 9: //av noise
            pbarFrame.tf_fit[1][ii-5].setText(nf2.format(value));
            break;
        case 6: //av chi
            pbarFrame.tf_fit[1][1].setText(nf4.format(value*10000));
            break;
        // The last two rows are display only, with no plot call. Index 12 maps to tf_fit[2][2],
        // and index 17 to tf_fit[3][2].
        case 10: //lt tune
        case 12: //lt center
        case 13: //lt gain
        case 14: //lt noise
            pbarFrame.tf_fit[2][ii-10].setText(nf2.format(value));
            break;
        case 11: //lt chi
            pbarFrame.tf_fit[2][1].setText(nf4.format(value*10000));
            break;
        case 15: //lr tune
        case 17: //lr center
        case 18: //lr gain
        case 19: //lr noise
            pbarFrame.tf_fit[3][ii-15].setText(nf2.format(value));
            break;
        case 16: //lr chi
            pbarFrame.tf_fit[3][1].setText(nf4.format(value*10000));
            break;
        default:
            break;
        }//swicth
        return;
    }//reading()

    //for debug
    public static void pt(String msg,int level) {
        // A message prints only when its level equals bugLevel. bugLevel starts at 1 and pt(msg)
        // uses level 0, so single-argument messages stay quiet unless bugLevel is set to 0.
        if(classBugs && level==bugLevel) {
            System.out.println("PbarFitterDaq_"+level+" "+msg);
        }//if
    }//pt()
    public static void pt(String msg) {
        pt(msg,0);
    }//pt

    //for class
    private ShottkyApp parent;
    private DaqJob job;
    private DaqUser user;
    private PbarInframe pbarFrame;
    public static boolean classBugs = true;
    public static int bugLevel=1;
    public static NumberFormat nf2,nf4;
    private BunchGating bunchGating;
    private BeamEnv beamEnv;
    /**
     * Gate arrays from the latest setIntensitylength call. They are null before the first one.
     */
    private boolean[] hb,vb;
    private double hlen,vlen,hintens,vintens;
    //tune information
    private double ahTune,avTune;

    //static data area
    public static String[] fitterDn = {
        "T:TULAHT","T:TULAHP", "T:TULAHC","T:TULAHE","T:TULAHN",
        "T:TULAVT","T:TULAVP", "T:TULAVC","T:TULAVE","T:TULAVN",
        "T:TUVAHT","T:TUVAHP", "T:TUVAHC","T:TUVAHE","T:TUVAHN",
        "T:TUVAVT","T:TUVAVP", "T:TUVAVC","T:TUVAVE","T:TUVAVN","T:TU7CNA","T:TU7AUA"
        ,"T:TUCLAH","T:TUCLAV","T:TUABUG"
    };
}//class PBarFitterDaq
