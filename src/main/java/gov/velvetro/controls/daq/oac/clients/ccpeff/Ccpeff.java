/*
 * Periodically computes two figures for each house from accelerator readings and publishes them as
 * Open Access Client outputs. A download-complete notice from the server resets state, starts one
 * DAQ job over all input devices and schedules a timer. The job's callbacks store each error-free
 * reading and status in hashtables keyed by device, and the timer task reads those tables to
 * compute the results. For each of the 25 houses, the first figure is (PICX + patm) / PI11, and
 * the second is summed FI4M_LM times the square root of a HeliumLib.TsatfP result, over PI11 and
 * DESIGN. Each result goes to its output_names entry, or an invalid-data status is written when a
 * check fails.
 */
package gov.velvetro.controls.daq.oac.clients.ccpeff;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.CDFDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.applications.HeliumLossControl.Thinlet.HeliumLib;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/** Open Access Client for the Cold Compressor Plant Efficiency calculator application.
 */
public class Ccpeff extends OpenAccessClientStub implements CcpeffConstants,GenericCallback {

    //update frequency in milliseconds
    static int FTD = FTD_MULT * 100;
    /**
     * Set by every constructor call to the newest instance; the static dumpPool reads it to reach
     * a client repository.
     */
    static Ccpeff thisClient = null;
    /**
     * Switches the debug printing done by pt on or off; changed through setClassBugs.
     */
    private static boolean classBug = false;
    /**
     * Counts download-complete notices across all instances, for the debug log only.
     */
    static int numDownloadComplete = 0;

    /**
     * One large DaqJob takes care of everything.
     */
    DaqJob bigJob = null;
    /** Timer that runs the periodic calculation. */
    private Timer timer = null;
    /**
     * Repository from which setEfficiency fetches each output entry by name.
     */
    OpenAccessClientDataRepository repository = getClientRepository();
    /**
     * Holds the latest error-free reading for each device, written by the reading callback and
     * read by the timer task; entries are never removed, so a device that stops reporting keeps
     * its last value.
     */
    private transient Hashtable<WhatDaq, Double> readingTable = new Hashtable<WhatDaq, Double>();
    /**
     * Holds the latest non-null status for each device; setEfficiency only checks that it is
     * non-empty before calculating.
     */
    private transient Hashtable<WhatDaq, Object> statusTable = new Hashtable<WhatDaq, Object>();
    HeliumLib heliumLib = new HeliumLib();

    /** Array of the two efficiencies of each of the 25 houses. */
    double eff[] = new double[NUM_HOUSES * 2];
    /**
     * Per-output error codes aligned index for index with eff: 0 lets the value be published, and
     * any other value publishes invalid data instead.
     */
    int eff_error [] = new int[NUM_HOUSES * 2];
    /** Array of the current PI11, PICX and summed FI4M_LM values in the given house. */
    double device_value[] = new double[NUM_DEVICES + 1];
    /**
     * Last patm reading, reset to DEFAULT_PATM (14.5) by init and kept when no patm reading is
     * found.
     */
    double cbar_patm = 0.0;
    /**
     * Scratch values for the current house's second calculation; being static, they are shared by
     * every instance.
     */
    static double temp_sat = 0.0;
    static double Tin = 0.0;
    static double Pin = 0.0;
    static double fi4mlm = 0.0;

    /** Construct a new Cold Compressor Plant Efficiency Client.
     */
    public Ccpeff(OpenAccessClient client) {
        super(client);
        thisClient = this;

    }//end constructor

    public static Ccpeff getCcpeff() {
        // Looks up the host client registered as "CCPEFF" and wraps it in a new instance.
        return new Ccpeff(OpenAccessHost.getClient("CCPEFF"));
    }//end getCcpeff

    /** Called when server wants to tell clients that downloads are complete.
     * @param isDatabaseDownload true if a database download occurred; otherwise the server is simply informing its clients that a post download event has completed
    */
    public void clientDownloadComplete(boolean isDatabaseDownload) {
        numDownloadComplete++;
        pt("------CCPEFF dowloadComplete " + numDownloadComplete);
        // The previous timer and job are stopped first, so repeated downloads leave only one
        // calculation and one job running.
        if(timer != null) timer.cancel();
        if(bigJob != null) {
            try{bigJob.stop();}
            catch(Exception error){error.printStackTrace();}
        }
        // State is reset and the job started before the timer is created, and the 3 s first delay
        // gives data time to arrive.
        init();
        startBigJob();
        // A cancelled Timer cannot be rescheduled, so a fresh one is built on every download.
        timer = new Timer();
        // The first run comes after 3000 ms, then one every FTD ms, where FTD = FTD_MULT * 100 =
        // 10 * 100 = 1000 ms; fixed-rate scheduling runs late tasks in quick succession to catch
        // up.
        timer.scheduleAtFixedRate(
                new TimerTask() {
                    public void run() {
                        setEfficiency();
                    }
                },
                3 * 1000, FTD);
    }//end clientDownloadComplete

    /** Initial all the variables.
     */
    private void init() {
        cbar_patm = DEFAULT_PATM;
        // Only eff and eff_error are cleared; readingTable and statusTable keep the values
        // gathered before the download.
        for(int i = 0; i < NUM_HOUSES; i++) {
            eff[i] = 0.0;
            eff[i+NUM_HOUSES] = 0.0;
            //0 means no error
            eff_error [i] = 0;
            eff_error [i+NUM_HOUSES] = 0;
        }//end for i
    }//end init



    /**
    * start one large DaqJob to take care of all.<br>
    */
    private void startBigJob() {
        // Collects every input into one list: the named input devices, the FI4M_LM indices, the
        // SPCC indices and the patm index.
        AcceleratorDevicesItem theList = new AcceleratorDevicesItem();
        AcceleratorDevice theDevice = null;

        for (int i = 0; i < input_names.length; i++) {
            theDevice = new AcceleratorDevice(input_names[i]);
            theList.addDevice(theDevice);
        }//end for i
        for (int i = 0; i < FI4M_LM_indices.length; i++) {
            theDevice = new AcceleratorDevice(FI4M_LM_indices[i], 12, 0);
            theList.addDevice(theDevice);
        }//end for i

        //add SPCC 
        for (int i = 0; i < spcc_indices.length; i++) {
                theDevice = new AcceleratorDevice(spcc_indices[i], 4, 0);
                theList.addDevice(theDevice);
        }//end for i


        //add patm
        theDevice = new AcceleratorDevice(patm_index , 12, 0);
        theList.addDevice(theDevice);

        DataSource ds = new AcceleratorSource();
        CDFDisposition disp = new CDFDisposition(false);
        // Data is requested every FTD ms, the same period as the calculation timer.
        DataEvent de = new DeltaTimeEvent(FTD);
        DaqJobControl djc = new DaqJobControl(null, null, null, true);
        // Routes the job's data into reading, digitalStatus and the other callbacks of this
        // object; this is set up before the job starts.
        disp.establishCallback(this);

        bigJob = new DaqJob(ds,disp,theList,de, DaqUser.get("OAC_CCPEFF"), djc);
        // A start failure is only printed; the timer still runs and works on whatever the tables
        // already hold.
        try{bigJob.start();}
        catch(Exception error){error.printStackTrace();}
    }//end startBigJob

    /** set each efficiency
     */
    private void setEfficiency() {
        // Skips the pass until at least one reading and one status have arrived.
        if(readingTable != null && statusTable != null &&
            readingTable.size() > 0 && statusTable.size() > 0) {
        }else { //abnormal
            pt("No input value...abort calculation");
            return;
        }

        Enumeration <WhatDaq> en = null;
        WhatDaq tempDevice = null;
        //pick up the current patm reading
        en = readingTable.keys();
        // Takes the first reading whose device index equals patm_index; otherwise cbar_patm keeps
        // its previous value.
        while (en.hasMoreElements()) {
            tempDevice = en.nextElement();
            if(tempDevice.getDeviceIndex() == patm_index){
                cbar_patm = readingTable.get(tempDevice).doubleValue();
                break;
            }//end if

        }//end while en

        //for each house
        for(int i = 0; i < NUM_HOUSES; i++) {
            // Values are zeroed for each house, so a missing reading shows up as 0, which then
            // fails the PI11 range check (0 < 4).
            device_value[PI11] = 0.0;
            device_value[PICX] = 0.0;
            device_value[FI4MLM] = 0.0;
            //pick and copy readings
            en = readingTable.keys();
            while (en.hasMoreElements()) {
                tempDevice = en.nextElement();
                // House i uses entries 2i and 2i+1 of input_names and FI4M_LM_indices; for
                // example, i = 2 gives T:A3PI11, T:A3PICX and FI4M_LM entries 4 and 5, whose two
                // readings are summed. Names match ignoring case, and FI4M_LM devices match by
                // index.
                if(tempDevice.getDeviceName().equalsIgnoreCase(input_names[i*NUM_DEVICES+PI11])) {//11
                    device_value[PI11] = readingTable.get(tempDevice).doubleValue();
                }else if(tempDevice.getDeviceName().equalsIgnoreCase(input_names[i*NUM_DEVICES+PICX])) {//CX
                    device_value[PICX] = readingTable.get(tempDevice).doubleValue();
                }else if(tempDevice.getDeviceIndex() == FI4M_LM_indices[i*NUM_DEVICES+PI11]) {
                    device_value[FI4MLM] += readingTable.get(tempDevice).doubleValue();
                }else if(tempDevice.getDeviceIndex() == FI4M_LM_indices[i*NUM_DEVICES+PICX]) {
                    device_value[FI4MLM] += readingTable.get(tempDevice).doubleValue();
                }//end if
            }//end while en

            // Houses 3, 4, 11 and 12 only get an extra debug line; their figures are computed the
            // same way as the others.
            if(i == 3 || i == 4 || i == 11 || i == 12) {
                pt("------special i=" + i);
                int tempIndex = 0;
                switch (i) {
                    case 3:
                        tempIndex = 25;
                        break;
                    case 4:
                        tempIndex = 26;
                        break;
                    case 11:
                        tempIndex = 27;
                        break;
                    case 12:
                        tempIndex = 28;
                        break;
                    default:
                        break;
                }//end switch
            }//end if

            // The checks run in order, so a PI11 outside 4 to 25 is reported before a PICX outside
            // 0 to 12; either one flags both outputs of the house and leaves their eff values as
            // they were after the last pass.
            if(device_value[PI11] < PI11_LO || device_value[PI11] > PI11_HI ) {
                pt("2.error " + (i) + " device " + PI11 + " value out of range");
                eff_error [i] = ERROR_PI11;
                eff_error [i + NUM_HOUSES] = ERROR_PI11;
            }else if(device_value[PICX] < PICX_LO || device_value[PICX] > PICX_HI) {
                pt("3.error " + (i) + " device " + PICX + " value out of range");
                eff_error [i] = ERROR_PICX;
                eff_error [i + NUM_HOUSES] = ERROR_PICX;
            }else {
                eff_error [i] = 0;
                eff_error [i + NUM_HOUSES] = 0;
                //1.Hout
                if(device_value[PI11] == 0) {
                    eff[i] = 0.0;
                }else {
                    // Example: PICX 2.0, patm 14.5 and PI11 5.0 give (2.0 + 14.5) / 5.0 = 3.3.
                    eff[i] = (device_value[PICX] + cbar_patm) / device_value[PI11];
                }//end if

                //2.Pin
                //3.Tin
                Tin = 0.0;
                Pin = 0.0;
                Pin = device_value[PI11];
                temp_sat = device_value[PI11];
                // Above CRITICAL_PSIA (32.8) the fixed Tin_EQUATION value 5.2014 is used;
                // otherwise PI11 is multiplied by PASCALS (6895) and passed to HeliumLib.TsatfP.
                if(temp_sat > CRITICAL_PSIA) {
                    temp_sat = Tin_EQUATION; //compensated
                }else {
                    temp_sat = temp_sat * PASCALS; 
                    temp_sat = heliumLib.TsatfP(temp_sat);
                }//end if
                // These checks flag only the second output, so the first figure from this pass is
                // still published.
                if(temp_sat < 0) {
                    pt("4.error " + (i + NUM_HOUSES) + " temp_sat<0");
                    eff_error [i + NUM_HOUSES] = ERROR_PI11;
                }else if(Pin <= 0) {
                    pt("5.error " + (i + NUM_HOUSES) + " Pin<0");
                    eff_error [i + NUM_HOUSES] = ERROR_PI11;
                }else {
                    // Tin is the square root of that value. Example: FI4M_LM sum 100, Tin 2.0 and
                    // PI11 5.0 give 100 * 2.0 / 5.0 / 15.4109 ≈ 2.596.
                    temp_sat = Math.sqrt(temp_sat);
                    Tin = temp_sat;
                    //4.FI4M_LM
                    fi4mlm = device_value[FI4MLM];
                    //5.efficiency
                    eff[i + NUM_HOUSES] = fi4mlm * Tin / Pin / DESIGN;
                }//end if temp_sat
            }//end if device_value

        }//end for i

        //update OAC variables
        for(int i = 0; i < output_names.length; i++) {
            // Output i takes eff[i], so the first 25 names get the first figures and the last 25
            // get the second; each output has its own try, so one failing entry does not stop the
            // rest.
            try {
                OpenAccessClientReadingSettingData theRS =
                      (OpenAccessClientReadingSettingData)repository.getClientData(output_names[i], 12);
                if(eff_error [i] == 0) {
                    theRS.putScaled(eff[i]);
                }else {
                    // For a flagged output, an invalid-data status stamped with the current time
                    // is written in place of the value.
                    theRS.setData(false,AcnetErrors.DIO_INVDATA,0, null, new Date(), true);
                }//end if
            }catch(Exception ex) {ex.printStackTrace();}
        }//end for i

    }//end setEfficiency

    public String toString() {
        return "CCPEFF";
    }

    public static void setClassBugs(boolean boo){classBug = boo;}
    public static boolean isClassBugs(){return classBug;}

    /** Dump OpenAccessClient pool.
    * @param entries -- false to exclude the current list of data entries
    * @param stats -- false to exclude the statistics
    * @param details -- false to exclude details
    */
    public static String dumpPool(boolean ping, boolean clock, boolean periodic, boolean isEmpty, boolean entries,
            boolean stats, boolean troubles, boolean details) {
        // Statistics are added when stats is true, and the repository entry list when entries is
        // true and an instance exists; details is passed to all three listEntries detail flags.
        StringBuffer sb = new StringBuffer();
        sb.append("OpenAccessClient CCPEFF[entries][details][stats]:");
        if(stats) sb.append("\r\n" + reportStatistics());
        if(entries && thisClient != null)
            sb.append("\r\n" + thisClient.getClientRepository().listEntries(true,details,details,details));
        sb.append("\r\n");
        return sb.toString();
    }//end dumpPool


    /**
     * Prints only while classBug is true.
     */
    public static void pt(String s) {if(classBug) System.out.println(s);}

    public void reading(WhatDaq device, int element, int error,
        java.util.Date timestamp, CollectionContext context, double reading)
    {
        // A reading with a nonzero error is dropped, so the device keeps its previous value.
        if(error == 0) readingTable.put(device, new Double(reading));
    }//end reading

    /**
     * Settings and alarms are not used in the calculation; they are only logged in debug mode.
     */
    public void setting(WhatDaq device, int element, int error,
        java.util.Date timestamp, CollectionContext context, double setting)
    {pt("\tsetting " + device.getDeviceName());}

    public void analogAlarm(WhatDaq device, int element, int error,
        java.util.Date timestamp, CollectionContext context, Object aa)
    {pt("\talarm " + device.getDeviceName());}

    public void digitalAlarm(WhatDaq device, int element, int error,
        java.util.Date timestamp, CollectionContext context, Object da)
    {pt("\tdigital " + device.getDeviceName());}

    public void digitalStatus(WhatDaq device, int element, int error,
        java.util.Date timestamp, CollectionContext context, Object ds)
    {
        // Only non-null statuses without an error are stored.
        if (ds != null && error == 0)
          statusTable.put(device, ds);
    }//end digitalStatus

    @Override
    public void ping() {
        Date dNow = new Date();
        // Prints on every call, whatever classBug is set to.
        System.out.println("... OAC CCPEFF has been pinged .. " + dNow.toString());
    }//end ping

    public void settingComplete(WhatDaq device, int element, int error, java.util.Date timestamp, CollectionContext context) {
        // Prints on every call; a null timestamp would throw here.
        System.out.println(".Job Setting Complete..At .. " + timestamp.toString() );
    }//end settingComplete

}//end Ccpeff
