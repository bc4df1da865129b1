package gov.velvetro.controls.daq.oac.clients.mieffs;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**primary class for the MIEFFS open access client */
public class Mieffs extends OpenAccessClientStub
    {
    private static Logger logger = Logger.getLogger(Mieffs.class.getName());


    /**
     * this name is how getMieffs looks up the host-side client, so it has to match the name the
     * host registers.
     */
    public static final String OAC_NAME = "MIEFFS";

    /**
     * this is static so the static getDevice and getDevices helpers can reach the client
     * repository without an instance. It stays null until the first constructor call.
     */
    private static Mieffs thisClient = null;

    /**
     * this is assigned only once startThreads runs, on the first download-complete callback.
     */
    private ExecutorService threadService;

    /**
     * this is read and written only by the download-complete path, to make sure the threads are
     * created and submitted once.
     */
    private boolean threadsStarted = false;


    public static final String TEST_BEAM_EFFICIENCY_ALL_DEVICE_NAME = "Z:EFFEX";

    public static final String TEST_BEAM_DIFFERENCE_ALL_DEVICE_NAME = "Z:DFFEX";

    public static final String TEST_BEAM_EFFICIENCY_E3_DEVICE_NAME = "Z:EFFE3";

    public static final String TEST_BEAM_DIFFERENCE_E3_DEVICE_NAME = "Z:DFFE3";

    public static final String TEST_SUMP_RUNTIME_DEVICE_NAME = "Z:S102AT";

    public static final String TEST_SUMP_DISCHARGE_DEVICE_NAME = "Z:S102AD";

    public static final String TEST_SUMP_DISCHARGE_RATE_DEVICE_NAME = "Z:S102AR";


    /**
     * the constants below are the device names this client exposes. Sets for the same location
     * differ only in the final letter: T for runtime, D for discharge and R for runtime rate.
     */
    public static final String MI_MACHINE_STATE_DEVICE_NAME = "I:MCRT56";

    public static final String MI_BEAM_EFFICIENCY_ALL_DEVICE_NAME = "I:EFF2X";

    public static final String MI_BEAM_EFFICIENCY_20_DEVICE_NAME = "I:EFF20";

    public static final String MI_BEAM_EFFICIENCY_21_DEVICE_NAME = "I:EFF21";

    public static final String MI_BEAM_EFFICIENCY_23_DEVICE_NAME = "I:EFF23";

    public static final String MI_BEAM_EFFICIENCY_29_DEVICE_NAME = "I:EFF29";

    public static final String MI_BEAM_EFFICIENCY_2A_DEVICE_NAME = "I:EFF2A";

    public static final String MI_BEAM_EFFICIENCY_2B_DEVICE_NAME = "I:EFF2B";

    public static final String MI_BEAM_EFFICIENCY_2D_DEVICE_NAME = "I:EFF2D";

    public static final String MI_BEAM_EFFICIENCY_2E_DEVICE_NAME = "I:EFF2E";

    public static final String MI_BEAM_EFFICIENCY_SY_DEVICE_NAME = "I:EFFSY";

    public static final String MI_BEAM_DIFFERENCE_ALL_DEVICE_NAME = "I:DFF2X";

    public static final String MI_BEAM_DIFFERENCE_20_DEVICE_NAME = "I:DFF20";

    public static final String MI_BEAM_DIFFERENCE_21_DEVICE_NAME = "I:DFF21";

    public static final String MI_BEAM_DIFFERENCE_23_DEVICE_NAME = "I:DFF23";

    public static final String MI_BEAM_DIFFERENCE_29_DEVICE_NAME = "I:DFF29";

    public static final String MI_BEAM_DIFFERENCE_2A_DEVICE_NAME = "I:DFF2A";

    public static final String MI_BEAM_DIFFERENCE_2B_DEVICE_NAME = "I:DFF2B";

    public static final String MI_BEAM_DIFFERENCE_2D_DEVICE_NAME = "I:DFF2D";

    public static final String MI_BEAM_DIFFERENCE_2E_DEVICE_NAME = "I:DFF2E";

    public static final String MI_BEAM_DIFFERENCE_SY_DEVICE_NAME = "I:DFFSY";


    public static final String RR_MACHINE_STATE_DEVICE_NAME = "R:6CRT86";

    public static final String RR_BEAM_EFFICIENCY_ALL_DEVICE_NAME = "R:EFFEX";

    public static final String RR_BEAM_EFFICIENCY_E0_DEVICE_NAME = "R:EFFE0";

    public static final String RR_BEAM_EFFICIENCY_E1_DEVICE_NAME = "R:EFFE1";

    public static final String RR_BEAM_EFFICIENCY_E2_DEVICE_NAME = "R:EFFE2";

    public static final String RR_BEAM_EFFICIENCY_E3_DEVICE_NAME = "R:EFFE3";

    public static final String RR_BEAM_EFFICIENCY_E9_DEVICE_NAME = "R:EFFE9";

    public static final String RR_BEAM_EFFICIENCY_93_DEVICE_NAME = "R:EFF93";

    public static final String RR_BEAM_EFFICIENCY_94_DEVICE_NAME = "R:EFF94";

    public static final String RR_BEAM_DIFFERENCE_ALL_DEVICE_NAME = "R:DFFEX";

    public static final String RR_BEAM_DIFFERENCE_E0_DEVICE_NAME = "R:DFFE0";

    public static final String RR_BEAM_DIFFERENCE_E1_DEVICE_NAME = "R:DFFE1";

    public static final String RR_BEAM_DIFFERENCE_E2_DEVICE_NAME = "R:DFFE2";

    public static final String RR_BEAM_DIFFERENCE_E3_DEVICE_NAME = "R:DFFE3";

    public static final String RR_BEAM_DIFFERENCE_E9_DEVICE_NAME = "R:DFFE9";

    public static final String RR_BEAM_DIFFERENCE_93_DEVICE_NAME = "R:DFF93";

    public static final String RR_BEAM_DIFFERENCE_94_DEVICE_NAME = "R:DFF94";

    public static final String RR_ABORT_BEAM_SUM_ALL_DEVICE_NAME = "R:SEX003";

    public static final String RR_ABORT_BEAM_SUM_E0_DEVICE_NAME = "R:SE0003";

    public static final String RR_ABORT_BEAM_SUM_E1_DEVICE_NAME = "R:SE1003";

    public static final String RR_ABORT_BEAM_SUM_E2_DEVICE_NAME = "R:SE2003";

    public static final String RR_ABORT_BEAM_SUM_E3_DEVICE_NAME = "R:SE3003";

    public static final String RR_ABORT_BEAM_SUM_E9_DEVICE_NAME = "R:SE9003";


    public static final String NUMI_TARGET_BEAM_SUM_1_HOUR = "I:NSUM1H";

    public static final String NUMI_TARGET_BEAM_POWER_1_HOUR = "I:NPWR1H";

    public static final String NUMI_A5_MEAN_EVENT_SPACING_1_HOUR = "I:NMA51H";

    /**
     * each sump has three devices, ending in T for runtime, D for discharge and R for runtime
     * rate, and the thread for that sump in startThreads writes all three.
     */
    public static final String MI8_SUMP_823A_RUNTIME_DEVICE_NAME = "I:S823AT";
    public static final String MI8_SUMP_823A_DISCHARGE_DEVICE_NAME = "I:S823AD";
    public static final String MI8_SUMP_823A_RUNTIME_RATE_DEVICE_NAME = "I:S823AR";

    public static final String MI8_SUMP_823B_RUNTIME_DEVICE_NAME = "I:S823BT";
    public static final String MI8_SUMP_823B_DISCHARGE_DEVICE_NAME = "I:S823BD";
    public static final String MI8_SUMP_823B_RUNTIME_RATE_DEVICE_NAME = "I:S823BR";

    public static final String MI8_SUMP_843A_RUNTIME_DEVICE_NAME = "I:S843AT";
    public static final String MI8_SUMP_843A_DISCHARGE_DEVICE_NAME = "I:S843AD";
    public static final String MI8_SUMP_843A_RUNTIME_RATE_DEVICE_NAME = "I:S843AR";

    public static final String MI8_SUMP_843B_RUNTIME_DEVICE_NAME = "I:S843BT";
    public static final String MI8_SUMP_843B_DISCHARGE_DEVICE_NAME = "I:S843BD";
    public static final String MI8_SUMP_843B_RUNTIME_RATE_DEVICE_NAME = "I:S843BR";

    public static final String MI_SUMP_102A_RUNTIME_DEVICE_NAME = "I:S102AT";
    public static final String MI_SUMP_102A_DISCHARGE_DEVICE_NAME = "I:S102AD";
    public static final String MI_SUMP_102A_RUNTIME_RATE_DEVICE_NAME = "I:S102AR";

    public static final String MI_SUMP_102B_RUNTIME_DEVICE_NAME = "I:S102BT";
    public static final String MI_SUMP_102B_DISCHARGE_DEVICE_NAME = "I:S102BD";
    public static final String MI_SUMP_102B_RUNTIME_RATE_DEVICE_NAME = "I:S102BR";

    public static final String MI_SUMP_118A_RUNTIME_DEVICE_NAME = "I:S118AT";
    public static final String MI_SUMP_118A_DISCHARGE_DEVICE_NAME = "I:S118AD";
    public static final String MI_SUMP_118A_RUNTIME_RATE_DEVICE_NAME = "I:S118AR";

    public static final String MI_SUMP_118B_RUNTIME_DEVICE_NAME = "I:S118BT";
    public static final String MI_SUMP_118B_DISCHARGE_DEVICE_NAME = "I:S118BD";
    public static final String MI_SUMP_118B_RUNTIME_RATE_DEVICE_NAME = "I:S118BR";

    public static final String MI_SUMP_201A_RUNTIME_DEVICE_NAME = "I:S201AT";
    public static final String MI_SUMP_201A_DISCHARGE_DEVICE_NAME = "I:S201AD";
    public static final String MI_SUMP_201A_RUNTIME_RATE_DEVICE_NAME = "I:S201AR";

    public static final String MI_SUMP_201B_RUNTIME_DEVICE_NAME = "I:S201BT";
    public static final String MI_SUMP_201B_DISCHARGE_DEVICE_NAME = "I:S201BD";
    public static final String MI_SUMP_201B_RUNTIME_RATE_DEVICE_NAME = "I:S201BR";

    public static final String MI_SUMP_218A_RUNTIME_DEVICE_NAME = "I:S218AT";
    public static final String MI_SUMP_218A_DISCHARGE_DEVICE_NAME = "I:S218AD";
    public static final String MI_SUMP_218A_RUNTIME_RATE_DEVICE_NAME = "I:S218AR";

    public static final String MI_SUMP_218B_RUNTIME_DEVICE_NAME = "I:S218BT";
    public static final String MI_SUMP_218B_DISCHARGE_DEVICE_NAME = "I:S218BD";
    public static final String MI_SUMP_218B_RUNTIME_RATE_DEVICE_NAME = "I:S218BR";

    public static final String MI_SUMP_305A_RUNTIME_DEVICE_NAME = "I:S305AT";
    public static final String MI_SUMP_305A_DISCHARGE_DEVICE_NAME = "I:S305AD";
    public static final String MI_SUMP_305A_RUNTIME_RATE_DEVICE_NAME = "I:S305AR";

    public static final String MI_SUMP_305B_RUNTIME_DEVICE_NAME = "I:S305BT";
    public static final String MI_SUMP_305B_DISCHARGE_DEVICE_NAME = "I:S305BD";
    public static final String MI_SUMP_305B_RUNTIME_RATE_DEVICE_NAME = "I:S305BR";

    public static final String MI_SUMP_327A_RUNTIME_DEVICE_NAME = "I:S327AT";
    public static final String MI_SUMP_327A_DISCHARGE_DEVICE_NAME = "I:S327AD";
    public static final String MI_SUMP_327A_RUNTIME_RATE_DEVICE_NAME = "I:S327AR";

    public static final String MI_SUMP_327B_RUNTIME_DEVICE_NAME = "I:S327BT";
    public static final String MI_SUMP_327B_DISCHARGE_DEVICE_NAME = "I:S327BD";
    public static final String MI_SUMP_327B_RUNTIME_RATE_DEVICE_NAME = "I:S327BR";

    public static final String MI_SUMP_404A_RUNTIME_DEVICE_NAME = "I:S404AT";
    public static final String MI_SUMP_404A_DISCHARGE_DEVICE_NAME = "I:S404AD";
    public static final String MI_SUMP_404A_RUNTIME_RATE_DEVICE_NAME = "I:S404AR";

    public static final String MI_SUMP_404B_RUNTIME_DEVICE_NAME = "I:S404BT";
    public static final String MI_SUMP_404B_DISCHARGE_DEVICE_NAME = "I:S404BD";
    public static final String MI_SUMP_404B_RUNTIME_RATE_DEVICE_NAME = "I:S404BR";

    public static final String MI_SUMP_418A_RUNTIME_DEVICE_NAME = "I:S418AT";
    public static final String MI_SUMP_418A_DISCHARGE_DEVICE_NAME = "I:S418AD";
    public static final String MI_SUMP_418A_RUNTIME_RATE_DEVICE_NAME = "I:S418AR";

    public static final String MI_SUMP_418B_RUNTIME_DEVICE_NAME = "I:S418BT";
    public static final String MI_SUMP_418B_DISCHARGE_DEVICE_NAME = "I:S418BD";
    public static final String MI_SUMP_418B_RUNTIME_RATE_DEVICE_NAME = "I:S418BR";

    public static final String MI_SUMP_501A_RUNTIME_DEVICE_NAME = "I:S501AT";
    public static final String MI_SUMP_501A_DISCHARGE_DEVICE_NAME = "I:S501AD";
    public static final String MI_SUMP_501A_RUNTIME_RATE_DEVICE_NAME = "I:S501AR";

    public static final String MI_SUMP_501B_RUNTIME_DEVICE_NAME = "I:S501BT";
    public static final String MI_SUMP_501B_DISCHARGE_DEVICE_NAME = "I:S501BD";
    public static final String MI_SUMP_501B_RUNTIME_RATE_DEVICE_NAME = "I:S501BR";

    public static final String MI_SUMP_520A_RUNTIME_DEVICE_NAME = "I:S520AT";
    public static final String MI_SUMP_520A_DISCHARGE_DEVICE_NAME = "I:S520AD";
    public static final String MI_SUMP_520A_RUNTIME_RATE_DEVICE_NAME = "I:S520AR";

    public static final String MI_SUMP_520B_RUNTIME_DEVICE_NAME = "I:S520BT";
    public static final String MI_SUMP_520B_DISCHARGE_DEVICE_NAME = "I:S520BD";
    public static final String MI_SUMP_520B_RUNTIME_RATE_DEVICE_NAME = "I:S520BR";

    public static final String MI_SUMP_601A_RUNTIME_DEVICE_NAME = "I:S601AT";
    public static final String MI_SUMP_601A_DISCHARGE_DEVICE_NAME = "I:S601AD";
    public static final String MI_SUMP_601A_RUNTIME_RATE_DEVICE_NAME = "I:S601AR";

    public static final String MI_SUMP_601B_RUNTIME_DEVICE_NAME = "I:S601BT";
    public static final String MI_SUMP_601B_DISCHARGE_DEVICE_NAME = "I:S601BD";
    public static final String MI_SUMP_601B_RUNTIME_RATE_DEVICE_NAME = "I:S601BR";

    public static final String MI_SUMP_608A_RUNTIME_DEVICE_NAME = "I:S608AT";
    public static final String MI_SUMP_608A_DISCHARGE_DEVICE_NAME = "I:S608AD";
    public static final String MI_SUMP_608A_RUNTIME_RATE_DEVICE_NAME = "I:S608AR";

    public static final String MI_SUMP_608B_RUNTIME_DEVICE_NAME = "I:S608BT";
    public static final String MI_SUMP_608B_DISCHARGE_DEVICE_NAME = "I:S608BD";
    public static final String MI_SUMP_608B_RUNTIME_RATE_DEVICE_NAME = "I:S608BR";

    public static final String MI_SUMP_624A_RUNTIME_DEVICE_NAME = "I:S624AT";
    public static final String MI_SUMP_624A_DISCHARGE_DEVICE_NAME = "I:S624AD";
    public static final String MI_SUMP_624A_RUNTIME_RATE_DEVICE_NAME = "I:S624AR";

    public static final String MI_SUMP_624B_RUNTIME_DEVICE_NAME = "I:S624BT";
    public static final String MI_SUMP_624B_DISCHARGE_DEVICE_NAME = "I:S624BD";
    public static final String MI_SUMP_624B_RUNTIME_RATE_DEVICE_NAME = "I:S624BR";

    public static final String MI_SUMP_ABTA_RUNTIME_DEVICE_NAME = "I:SABTAT";
    public static final String MI_SUMP_ABTA_DISCHARGE_DEVICE_NAME = "I:SABTAD";
    public static final String MI_SUMP_ABTA_RUNTIME_RATE_DEVICE_NAME = "I:SABTAR";

    public static final String MI_SUMP_ABTB_RUNTIME_DEVICE_NAME = "I:SABTBT";
    public static final String MI_SUMP_ABTB_DISCHARGE_DEVICE_NAME = "I:SABTBD";
    public static final String MI_SUMP_ABTB_RUNTIME_RATE_DEVICE_NAME = "I:SABTBR";

    public static final String MI_SUMP_NUMA_RUNTIME_DEVICE_NAME = "I:SNUMAT";
    public static final String MI_SUMP_NUMA_DISCHARGE_DEVICE_NAME = "I:SNUMAD";
    public static final String MI_SUMP_NUMA_RUNTIME_RATE_DEVICE_NAME = "I:SNUMAR";

    public static final String MI_SUMP_NUMB_RUNTIME_DEVICE_NAME = "I:SNUMBT";
    public static final String MI_SUMP_NUMB_DISCHARGE_DEVICE_NAME = "I:SNUMBD";
    public static final String MI_SUMP_NUMB_RUNTIME_RATE_DEVICE_NAME = "I:SNUMBR";


    /**constructor
    @param c OAC object
    */
    public Mieffs(OpenAccessClient c)
        {
        super(c);

        // thisClient is static, so the most recently constructed Mieffs replaces any earlier one,
        // and every later getDevice call reads that instance's repository. It is assigned after
        // super(c) returns, so it only ever points to an object whose superclass part is fully
        // built.
        thisClient = this;
        }

    /**utility method to get the named device OpenAccessClientData object
    @param device device name
    @param fieldCode field code
    @return objectified device
    */
    static OpenAccessClientData getDevice(String device,int fieldCode)
        {
        // getDevice dereferences thisClient with no check, so a Mieffs must have been constructed
        // first; otherwise this line throws NullPointerException. The lock is the repository
        // object itself, so lookups are serialized with any other code that locks the same
        // repository, not with a private lock.
        synchronized(thisClient.getClientRepository())
            {
            return(thisClient.getClientRepository().getClientData(device,fieldCode));
            }
        }
        
    /** utility method to retrieve an array of OpenAccessClientData objects
    @param names the array of strings with the names
    @param fieldCode field code
    @return array of OpenAccessClientData objects
    */
    static OpenAccessClientData[] getDevices(String[] names,int fieldCode)
        {
        // the result keeps the order of names, with one entry per name. Duplicate names produce
        // duplicate lookups, and an empty array yields an empty result. A null names array throws
        // NullPointerException in the loop.
        ArrayList<OpenAccessClientData> devices = new ArrayList<OpenAccessClientData>();
        for(String name : names)
            {
            devices.add(getDevice(name,fieldCode));
            }
        // passing an array of exactly the list's size lets toArray fill and return that same array
        // instead of allocating another.
        return(devices.toArray(new OpenAccessClientData[devices.size()]));
        }
        
    /**creates a client object for the MIEFFS open access client
    @return reference
    */
    public static Mieffs getMieffs()
        {
        // each call builds a new instance, and because the constructor overwrites thisClient,
        // getDevice then uses this newest client's repository.
        return(new Mieffs(OpenAccessHost.getClient(OAC_NAME)));
        }


    /**NOT USED*/
    @Override
    public void clientActivation()
        {
        }

    /**called when the client download is complete; starts the device
    threads the first time it is called
    @param reload reload flag
    */
    @Override
    public void clientDownloadComplete(boolean reload)
        {
            // the guard makes later download-complete callbacks, including reloads, leave the
            // running threads alone. Nothing here resets threadsStarted, so after
            // clientTermination the same instance will not start threads again.
            if(!threadsStarted)
            {
            startThreads();
            }
        }

    /**
     * Default plot class code for the fast time plot data of the client.
     */
     @Override
     public int getClientFastTimePlotClassCode(OpenAccessClientData oacd) {
        // the same class code is returned for every device. The oacd argument is not examined.
        return 18;
    }

    /**
     * every thread object is fully constructed before any task is submitted. If a constructor
     * throws, nothing has been submitted yet and the pool has not been created.
     */
    private void startThreads()
        {
        // the efficiency threads take their arguments in this order: descriptive name, per-event
        // efficiency device, all-events efficiency device, per-event difference device, all-events
        // difference device, two source device names, six clock events, and a final double. Keep
        // that order when adding an event, since the four device names share one type and a swap
        // still compiles.
        MIEFFSClearingEfficiencyDevicesThread mi20Efficiency =
            new MIEFFSClearingEfficiencyDevicesThread(
            "Main Injector Event 20 Efficiency",
            MI_BEAM_EFFICIENCY_20_DEVICE_NAME,
            MI_BEAM_EFFICIENCY_ALL_DEVICE_NAME,
            MI_BEAM_DIFFERENCE_20_DEVICE_NAME,
            MI_BEAM_DIFFERENCE_ALL_DEVICE_NAME,
            "R:TOR905", "I:702RI",
            new ClockEvent(32,false,0),new ClockEvent(32,false,5000),
            new ClockEvent(32,false,10000),new ClockEvent(32,false,5000),
            new ClockEvent(243,false,30), new ClockEvent(32,false,4900),
            0.25);

        MIEFFSClearingEfficiencyDevicesThread mi21Efficiency =
            new MIEFFSClearingEfficiencyDevicesThread(
            "Main Injector Event 21 Efficiency",
            MI_BEAM_EFFICIENCY_21_DEVICE_NAME,
            MI_BEAM_EFFICIENCY_ALL_DEVICE_NAME,
            MI_BEAM_DIFFERENCE_21_DEVICE_NAME,
            MI_BEAM_DIFFERENCE_ALL_DEVICE_NAME,
            "I:S21852", "I:702RI",
            new ClockEvent(33,false,0),new ClockEvent(33,false,5100),
            new ClockEvent(33,false,10000),new ClockEvent(33,false,5100),
            new ClockEvent(37,false,0), new ClockEvent(33,false,5000),
            0.25);

        MIEFFSClearingEfficiencyDevicesThread mi23Efficiency =
            new MIEFFSClearingEfficiencyDevicesThread(
            "Main Injector Event 23 Efficiency",
            MI_BEAM_EFFICIENCY_23_DEVICE_NAME,
            MI_BEAM_EFFICIENCY_ALL_DEVICE_NAME,
            MI_BEAM_DIFFERENCE_23_DEVICE_NAME,
            MI_BEAM_DIFFERENCE_ALL_DEVICE_NAME,
            "I:S23852", "E:TOR101",
            new ClockEvent(35,false,0),new ClockEvent(35,false,1100),
            new ClockEvent(35,false,10000),new ClockEvent(35,false,1100),
            new ClockEvent(37,false,0), new ClockEvent(169,false,30),
            1.0);

        MIEFFSClearingEfficiencyDevicesThread mi2AEfficiency =
            new MIEFFSClearingEfficiencyDevicesThread(
            "Main Injector Event 2A Efficiency",
            MI_BEAM_EFFICIENCY_2A_DEVICE_NAME,
            MI_BEAM_EFFICIENCY_ALL_DEVICE_NAME,
            MI_BEAM_DIFFERENCE_2A_DEVICE_NAME,
            MI_BEAM_DIFFERENCE_ALL_DEVICE_NAME,
            "R:TOR905", "E:TOR101",
            new ClockEvent(42,false,0),new ClockEvent(42,false,800),
            new ClockEvent(42,false,10000),new ClockEvent(42,false,800),
            new ClockEvent(243,false,30), new ClockEvent(169,false,30),
            1.0);

        // this thread and the Event 21 slow spill thread below write the same SY efficiency and
        // difference devices. They pass null in the places where the other efficiency threads pass
        // the all-events devices. Apart from the fifth clock event (57 here, 243 in the Event 20
        // thread), its clock events, the I:702RI device and the 0.25 value match the Event 20
        // thread above.
        MIEFFSClearingEfficiencyDevicesThread mi20SlowSpillEfficiency =
            new MIEFFSClearingEfficiencyDevicesThread(
            "Main Injector Event 20 Slow Spill Efficiency",
            MI_BEAM_EFFICIENCY_SY_DEVICE_NAME,
            null,
            MI_BEAM_DIFFERENCE_SY_DEVICE_NAME,
            null,
            "I:BEAM", "I:702RI",
            new ClockEvent(32,false,0),new ClockEvent(32,false,5000),
            new ClockEvent(32,false,10000),new ClockEvent(32,false,5000),
            new ClockEvent(57,false,0), new ClockEvent(32,false,4900),
            0.25);

        MIEFFSClearingEfficiencyDevicesThread mi21SlowSpillEfficiency =
            new MIEFFSClearingEfficiencyDevicesThread(
            "Main Injector Event 21 Slow Spill Efficiency",
            MI_BEAM_EFFICIENCY_SY_DEVICE_NAME,
            null,
            MI_BEAM_DIFFERENCE_SY_DEVICE_NAME,
            null,
            "I:BEAM", "I:702RI",
            new ClockEvent(33,false,0),new ClockEvent(33,false,5100),
            new ClockEvent(33,false,10000),new ClockEvent(33,false,5100),
            new ClockEvent(57,false,0), new ClockEvent(33,false,5000),
            0.25);

        MIEFFSClearingEfficiencyDevicesThread rrE2Efficiency =
            new MIEFFSClearingEfficiencyDevicesThread(
            "Recycler Event E2 Efficiency",
            RR_BEAM_EFFICIENCY_E2_DEVICE_NAME,
            RR_BEAM_EFFICIENCY_ALL_DEVICE_NAME,
            RR_BEAM_DIFFERENCE_E2_DEVICE_NAME,
            RR_BEAM_DIFFERENCE_ALL_DEVICE_NAME,
            "R:SE2853", "R:TOR905",
            new ClockEvent(226,false,0),new ClockEvent(226,false,500),
            new ClockEvent(226,false,10000),new ClockEvent(226,false,500),
            new ClockEvent(226,false,450), new ClockEvent(226,false,475),
            0.25);

        MIEFFSClearingEfficiencyDevicesThread rrE3Efficiency =
            new MIEFFSClearingEfficiencyDevicesThread(
            "Recycler Event E3 Efficiency",
            RR_BEAM_EFFICIENCY_E3_DEVICE_NAME,
            RR_BEAM_EFFICIENCY_ALL_DEVICE_NAME,
            RR_BEAM_DIFFERENCE_E3_DEVICE_NAME,
            RR_BEAM_DIFFERENCE_ALL_DEVICE_NAME,
            "R:SE3853", "R:TOR905",
            new ClockEvent(227,false,0),new ClockEvent(227,false,875),
            new ClockEvent(227,false,10000),new ClockEvent(227,false,875),
            new ClockEvent(227,false,825), new ClockEvent(227,false,850),
            1.0);

        // the E9, 93 and 94 threads read the same pair of intensity devices, R:SE9853 and
        // R:SE9703, and differ only in their clock event numbers and offsets.
        MIEFFSClearingEfficiencyDevicesThread rrE9Efficiency =
            new MIEFFSClearingEfficiencyDevicesThread(
            "Recycler Event E9 Efficiency",
            RR_BEAM_EFFICIENCY_E9_DEVICE_NAME,
            RR_BEAM_EFFICIENCY_ALL_DEVICE_NAME,
            RR_BEAM_DIFFERENCE_E9_DEVICE_NAME,
            RR_BEAM_DIFFERENCE_ALL_DEVICE_NAME,
            "R:SE9853", "R:SE9703",
            new ClockEvent(233,false,100),new ClockEvent(233,false,300),
            new ClockEvent(233,false,10000),new ClockEvent(233,false,300),
            new ClockEvent(233,false,150), new ClockEvent(233,false,290),
            0.25);

        MIEFFSClearingEfficiencyDevicesThread rr93Efficiency =
            new MIEFFSClearingEfficiencyDevicesThread(
            "Recycler Event 93 Efficiency",
            RR_BEAM_EFFICIENCY_93_DEVICE_NAME,
            RR_BEAM_EFFICIENCY_ALL_DEVICE_NAME,
            RR_BEAM_DIFFERENCE_93_DEVICE_NAME,
            RR_BEAM_DIFFERENCE_ALL_DEVICE_NAME,
            "R:SE9853", "R:SE9703",
            new ClockEvent(147,false,100),new ClockEvent(147,false,310),
            new ClockEvent(147,false,10000),new ClockEvent(147,false,310),
            new ClockEvent(147,false,150), new ClockEvent(147,false,300),
            0.25);

        MIEFFSClearingEfficiencyDevicesThread rr94Efficiency =
            new MIEFFSClearingEfficiencyDevicesThread(
            "Recycler Event 94 Efficiency",
            RR_BEAM_EFFICIENCY_94_DEVICE_NAME,
            RR_BEAM_EFFICIENCY_ALL_DEVICE_NAME,
            RR_BEAM_DIFFERENCE_94_DEVICE_NAME,
            RR_BEAM_DIFFERENCE_ALL_DEVICE_NAME,
            "R:SE9853", "R:SE9703",
            new ClockEvent(148,false,100),new ClockEvent(148,false,310),
            new ClockEvent(148,false,10000),new ClockEvent(148,false,310),
            new ClockEvent(148,false,150), new ClockEvent(148,false,300),
            0.25);

        // the argument order follows the inline labels: accumulator, power, rate source, energy in
        // GeV, monitor event, reset event, then the window length.
        MIEFFSNuMIBeamPowerDevicesThread numiBeamPower=
            new MIEFFSNuMIBeamPowerDevicesThread(
            /*descriptive name*/"NuMI 1 Hour Beam Power",
            /*accumulator device*/"I:NSUM1H",
            /*beam power device*/"I:NPWR1H",
            /*tool rate device*/"E:TRTGTD",
            /*proton energy GeV*/120.0,
            /*MEDM monitor*/new DeltaTimeEvent(1000),
            /*reset*/new ClockEvent(Integer.parseInt("A9",16),false,500),
            /*accumulation time ms*/3600000L);

        MIEFFSEventSpacingDevicesThread numiEventSpacing=
            new MIEFFSEventSpacingDevicesThread(
            /*descriptive name*/"NuMI 1 Hour A5 Event Spacing",
            /*event spacing device*/"I:NMA51H",
            /*MEDM monitor*/new DeltaTimeEvent(1000),
            /*counted event*/new ClockEvent(Integer.parseInt("A5",16),false,0),
            /*accumulation time ms*/3600000L);

        // every sump thread writes its runtime, runtime rate and discharge devices as string
        // literals, not through the class constants. Renaming a device means editing both the
        // constant and the literal here.
        MIEFFSSumpDevicesThread sump823ADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector 8 GeV Sump 823A Discharge",
            /*hour meter device*/"I:TS823A",
            /*runtime device*/"I:S823AT",
            /*runtime rate device*/"I:S823AR",
            /*discharge in 24 hr device*/"I:S823AD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});


        MIEFFSSumpDevicesThread sump823BDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector 8 GeV Sump 823B Discharge",
            /*hour meter device*/"I:TS823B",
            /*runtime device*/"I:S823BT",
            /*runtime rate device*/"I:S823BR",
            /*discharge in 24 hr device*/"I:S823BD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});


        MIEFFSSumpDevicesThread sump843ADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector 8 GeV Sump 843A Discharge",
            /*hour meter device*/"I:TS843A",
            /*runtime device*/"I:S843AT",
            /*runtime rate device*/"I:S843AR",
            /*discharge in 24 hr device*/"I:S843AD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump843BDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector 8 GeV Sump 843B Discharge",
            /*hour meter device*/"I:TS843B",
            /*runtime device*/"I:S843BT",
            /*runtime rate device*/"I:S843BR",
            /*discharge in 24 hr device*/"I:S843BD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump102ADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 102A Discharge",
            /*hour meter device*/"I:TS102A",
            /*runtime device*/"I:S102AT",
            /*runtime rate device*/"I:S102AR",
            /*discharge in 24 hr device*/"I:S102AD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump102BDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 102B Discharge",
            /*hour meter device*/"I:TS102B",
            /*runtime device*/"I:S102BT",
            /*runtime rate device*/"I:S102BR",
            /*discharge in 24 hr device*/"I:S102BD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump118ADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 118A Discharge",
            /*hour meter device*/"I:TS118A",
            /*runtime device*/"I:S118AT",
            /*runtime rate device*/"I:S118AR",
            /*discharge in 24 hr device*/"I:S118AD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump118BDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 118B Discharge",
            /*hour meter device*/"I:TS118B",
            /*runtime device*/"I:S118BT",
            /*runtime rate device*/"I:S118BR",
            /*discharge in 24 hr device*/"I:S118BD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump201ADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 200A Discharge",
            /*hour meter device*/"I:TS201A",
            /*runtime device*/"I:S201AT",
            /*runtime rate device*/"I:S201AR",
            /*discharge in 24 hr device*/"I:S201AD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump201BDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 200B Discharge",
            /*hour meter device*/"I:TS201B",
            /*runtime device*/"I:S201BT",
            /*runtime rate device*/"I:S201BR",
            /*discharge in 24 hr device*/"I:S201BD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump218ADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 218A Discharge",
            /*hour meter device*/"I:TS218A",
            /*runtime device*/"I:S218AT",
            /*runtime rate device*/"I:S218AR",
            /*discharge in 24 hr device*/"I:S218AD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump218BDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 218B Discharge",
            /*hour meter device*/"I:TS218B",
            /*runtime device*/"I:S218BT",
            /*runtime rate device*/"I:S218BR",
            /*discharge in 24 hr device*/"I:S218BD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump305ADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 305A Discharge",
            /*hour meter device*/"I:TS305A",
            /*runtime device*/"I:S305AT",
            /*runtime rate device*/"I:S305AR",
            /*discharge in 24 hr device*/"I:S305AD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump305BDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 305B Discharge",
            /*hour meter device*/"I:TS305B",
            /*runtime device*/"I:S305BT",
            /*runtime rate device*/"I:S305BR",
            /*discharge in 24 hr device*/"I:S305BD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        // this is the only sump thread whose size-of-pump argument is 1.5 rather than 1.0. All
        // other arguments follow the same pattern as the other sumps.
        MIEFFSSumpDevicesThread sump327ADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 327A Discharge",
            /*hour meter device*/"I:TS327A",
            /*runtime device*/"I:S327AT",
            /*runtime rate device*/"I:S327AR",
            /*discharge in 24 hr device*/"I:S327AD",
            /*size of pump in MGal*/1.5,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});
        //--Sump 327B
        MIEFFSSumpDevicesThread sump327BDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 327B Discharge",
            /*hour meter device*/"I:TS327B",
            /*runtime device*/"I:S327BT",
            /*runtime rate device*/"I:S327BR",
            /*discharge in 24 hr device*/"I:S327BD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});
        //--Sump 404A
        MIEFFSSumpDevicesThread sump404ADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 404A Discharge",
            /*hour meter device*/"I:TS404A",
            /*runtime device*/"I:S404AT",
            /*runtime rate device*/"I:S404AR",
            /*discharge in 24 hr device*/"I:S404AD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump404BDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 404B Discharge",
            /*hour meter device*/"I:TS404B",
            /*runtime device*/"I:S404BT",
            /*runtime rate device*/"I:S404BR",
            /*discharge in 24 hr device*/"I:S404BD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump418ADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 418A Discharge",
            /*hour meter device*/"I:TS418A",
            /*runtime device*/"I:S418AT",
            /*runtime rate device*/"I:S418AR",
            /*discharge in 24 hr device*/"I:S418AD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump418BDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 418B Discharge",
            /*hour meter device*/"I:TS418B",
            /*runtime device*/"I:S418BT",
            /*runtime rate device*/"I:S418BR",
            /*discharge in 24 hr device*/"I:S418BD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump501ADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 501A Discharge",
            /*hour meter device*/"I:TS501A",
            /*runtime device*/"I:S501AT",
            /*runtime rate device*/"I:S501AR",
            /*discharge in 24 hr device*/"I:S501AD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump501BDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 501B Discharge",
            /*hour meter device*/"I:TS501B",
            /*runtime device*/"I:S501BT",
            /*runtime rate device*/"I:S501BR",
            /*discharge in 24 hr device*/"I:S501BD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump520ADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 520A Discharge",
            /*hour meter device*/"I:TS520A",
            /*runtime device*/"I:S520AT",
            /*runtime rate device*/"I:S520AR",
            /*discharge in 24 hr device*/"I:S520AD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump520BDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 520B Discharge",
            /*hour meter device*/"I:TS520B",
            /*runtime device*/"I:S520BT",
            /*runtime rate device*/"I:S520BR",
            /*discharge in 24 hr device*/"I:S520BD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump601ADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 601A Discharge",
            /*hour meter device*/"I:TS601A",
            /*runtime device*/"I:S601AT",
            /*runtime rate device*/"I:S601AR",
            /*discharge in 24 hr device*/"I:S601AD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump601BDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 601B Discharge",
            /*hour meter device*/"I:TS601B",
            /*runtime device*/"I:S601BT",
            /*runtime rate device*/"I:S601BR",
            /*discharge in 24 hr device*/"I:S601BD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump608ADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 608A Discharge",
            /*hour meter device*/"I:TS608A",
            /*runtime device*/"I:S608AT",
            /*runtime rate device*/"I:S608AR",
            /*discharge in 24 hr device*/"I:S608AD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump608BDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 608B Discharge",
            /*hour meter device*/"I:TS608B",
            /*runtime device*/"I:S608BT",
            /*runtime rate device*/"I:S608BR",
            /*discharge in 24 hr device*/"I:S608BD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump624ADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 624A Discharge",
            /*hour meter device*/"I:TS624A",
            /*runtime device*/"I:S624AT",
            /*runtime rate device*/"I:S624AR",
            /*discharge in 24 hr device*/"I:S624AD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        MIEFFSSumpDevicesThread sump624BDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump 624B Discharge",
            /*hour meter device*/"I:TS624B",
            /*runtime device*/"I:S624BT",
            /*runtime rate device*/"I:S624BR",
            /*discharge in 24 hr device*/"I:S624BD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        //--ABTA
        MIEFFSSumpDevicesThread sumpABTADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump ABTA Discharge",
            /*hour meter device*/"I:TSABTA",
            /*runtime device*/"I:SABTAT",
            /*runtime rate device*/"I:SABTAR",
            /*discharge in 24 hr device*/"I:SABTAD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});
        //--ABTB
        MIEFFSSumpDevicesThread sumpABTBDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump ABTB Discharge",
            /*hour meter device*/"I:TSABTB",
            /*runtime device*/"I:SABTBT",
            /*runtime rate device*/"I:SABTBR",
            /*discharge in 24 hr device*/"I:SABTBD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        //--NUMA
        MIEFFSSumpDevicesThread sumpNUMADischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump NUMA Discharge",
            /*hour meter device*/"I:TSNUMA",
            /*runtime device*/"I:SNUMAT",
            /*runtime rate device*/"I:SNUMAR",
            /*discharge in 24 hr device*/"I:SNUMAD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});
        //--NUMB
        MIEFFSSumpDevicesThread sumpNUMBDischarge =
            new MIEFFSSumpDevicesThread(
            /*descriptive name*/"Main Injector Sump NUMB Discharge",
            /*hour meter device*/"I:TSNUMB",
            /*runtime device*/"I:SNUMBT",
            /*runtime rate device*/"I:SNUMBR",
            /*discharge in 24 hr device*/"I:SNUMBD",
            /*size of pump in MGal*/1.0,
            /*full speed flow in MGal/day*/10.24,
            /*interval ms*/86400000L,
            /*pumps low*/new Integer[]{0},
            /*pump high*/new Integer[]{0},
            /*full speed*/new Integer[]{2,3,4,5,6,7,1});

        // 47 tasks are submitted below: 11 efficiency threads, 2 NuMI threads and 34 sump threads.
        // With a fixed pool of 50, each gets its own worker at once. If the number of long-running
        // tasks ever exceeds 50, the extra ones wait in the executor queue until a worker frees
        // up, so raise this bound when adding threads.
        threadService = Executors.newFixedThreadPool(50);
        threadService.submit(mi20Efficiency);
        threadService.submit(mi21Efficiency);
        threadService.submit(mi23Efficiency);
        threadService.submit(mi2AEfficiency);
        threadService.submit(mi20SlowSpillEfficiency);
        threadService.submit(mi21SlowSpillEfficiency);
        threadService.submit(rrE2Efficiency);
        threadService.submit(rrE3Efficiency);
        threadService.submit(rrE9Efficiency);
        threadService.submit(rr93Efficiency);
        threadService.submit(rr94Efficiency);
        threadService.submit(numiBeamPower);
        threadService.submit(numiEventSpacing);
        threadService.submit(sump823ADischarge);
        threadService.submit(sump823BDischarge);
        threadService.submit(sump843ADischarge);
        threadService.submit(sump843BDischarge);
        threadService.submit(sump102ADischarge);
        threadService.submit(sump102BDischarge);
        threadService.submit(sump118ADischarge);
        threadService.submit(sump118BDischarge);
        threadService.submit(sump201ADischarge);
        threadService.submit(sump201BDischarge);
        threadService.submit(sump218ADischarge);
        threadService.submit(sump218BDischarge);
        threadService.submit(sump305ADischarge);
        threadService.submit(sump305BDischarge);
        threadService.submit(sump327ADischarge);
        threadService.submit(sump327BDischarge);
        threadService.submit(sump404ADischarge);
        threadService.submit(sump404BDischarge);
        threadService.submit(sump418ADischarge);
        threadService.submit(sump418BDischarge);
        threadService.submit(sump501ADischarge);
        threadService.submit(sump501BDischarge);
        threadService.submit(sump520ADischarge);
        threadService.submit(sump520BDischarge);
        threadService.submit(sump601ADischarge);
        threadService.submit(sump601BDischarge);
        threadService.submit(sump608ADischarge);
        threadService.submit(sump608BDischarge);
        threadService.submit(sump624ADischarge);
        threadService.submit(sump624BDischarge);
        threadService.submit(sumpABTADischarge);
        threadService.submit(sumpABTBDischarge);
        threadService.submit(sumpNUMADischarge);
        threadService.submit(sumpNUMBDischarge);
        // shutdown must come after the last submit. Any submit after it is rejected with
        // RejectedExecutionException. Tasks already submitted keep running; it only stops the pool
        // from taking new work.
        threadService.shutdown();
        // this is set only after every task has been submitted and the pool shut down. If any
        // constructor or submit above throws, the flag stays false and the next download-complete
        // call runs startThreads again.
        threadsStarted = true;
        }

   @Override
   public void clientTermination()
        {
        // termination only stops the worker threads. threadsStarted is left true.
        cancelThreads();
        }

    private void cancelThreads()
        {
        // shutdownNow interrupts the running tasks and drops any still queued. How fast each
        // thread stops depends on how it responds to interruption. threadService is assigned only
        // in startThreads.
        threadService.shutdownNow();
        }

    @Override
    public DataSource getClientDownloadSource() {
        // this client supplies no download source of its own.
        return null;
        }
    }
