/*
 * Bridges two PLL tracker units to the data acquisition service. The stub-based constructor
 * resolves a tracker host and creates a PllReader for it. It then looks up the reading, setting,
 * status and control items for that tracker's DIs, registers itself as observer on each, and
 * starts a background polling thread. The thread refreshes the reader's frequency block and the
 * three PLL parameter sets, and records in readingOK whether the latest exchange succeeded.
 * beforeReturningData copies the reader's cached values into a requested item and its siblings,
 * while afterUserSettingData stores a user setting in the matching command and sends it to the
 * tracker.
 */
package gov.velvetro.controls.daq.oac.clients.tevttt;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.util.AcnetException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

public class PllModule implements TevtttConstants, BeforeReadObserver,
                                  AfterUserSettingObserver
{
    /**
     * Debug switch; when true, construction and both observer callbacks print trace lines.
     */
    public static boolean classBugs = false;
    /**
     * Overwritten by every construction, so after firstDownload it points at the instance-1
     * module.
     */
    public static PllModule thisPllModule;

    static PllModule [] pllModule = null;
    static String [] pllAddress = null;
    static String [] pllDeviceName = null;

    /**
     * Instance range used by the loop in firstDownload; it matches the row counts of IP_NAME and
     * DI_MAPPING.
     */
    static final int NUM_PLL_MODULES = 2;

    /**
     * Host names indexed by instance and resolved in the one-argument constructor.
     */
    private static final String [] IP_NAME = {"tracker-h.example","tracker-v.example"};
    /**
     * One row per instance, in the same order as IP_NAME, and one column per *_INDEX constant
     * below. Each entry is the DI passed to the repository, so a row must keep exactly twelve
     * entries in this order.
     */
    private static final int [][] DI_MAPPING =
    {
      {193843, 193842, 193901, 196310, 201119, 201167, 201192, 201200, 201202, 201233, 201234, 201284},
      {196239, 196241, 196240, 196313, 201120, 201166, 201199, 201201, 201203, 201235, 201236, 201285}
    };

    private static final int PLL_FREQ_INDEX = 0;
    private static final int AVG_FREQ_INDEX = 1;
    private static final int PLL_ERROR_INDEX = 2;
    private static final int PLL_TUNE_INDEX = 3;
    private static final int PLL_DPHASE_INDEX = 4;
    private static final int PLL_GAIN_INDEX = 5;
    private static final int PLL_GAIN150_INDEX = 6;
    private static final int PLL_GAIN980_INDEX = 7;
    private static final int PLL_PHASE_OFFSET_INDEX = 8;
    private static final int PLL_ON_TIME_INDEX = 9;
    private static final int PLL_OFF_TIME_INDEX = 10;
    /**
     * MODULE_CONTROL_INDEX is shared by moduleStatus and moduleControl, which differ only in the
     * property they request.
     */
    private static final int MODULE_CONTROL_INDEX = 11;

    /**
     * Stays null if the host name cannot be resolved.
     */
    private InetAddress ipAddress;
    /**
     * Repository items for this tracker; fields ending in Reading use property 12 and those ending
     * in Setting use property 13. The callbacks compare the incoming item against these fields by
     * identity to decide what to do.
     */
    private OpenAccessClientData pllFreqReading;
    private OpenAccessClientData avgFreqReading;
    private OpenAccessClientData pllErrorReading;
    private OpenAccessClientData pllTuneReading;
    private OpenAccessClientData pllDphaseReading;
    private OpenAccessClientData pllDphaseSetting;
    private OpenAccessClientData pllGainReading;
    private OpenAccessClientData pllGainSetting;
    private OpenAccessClientData pllGain150Reading;
    private OpenAccessClientData pllGain150Setting;
    private OpenAccessClientData pllGain980Reading;
    private OpenAccessClientData pllGain980Setting;
    private OpenAccessClientData pllPhaseOffsetReading;
    private OpenAccessClientData pllPhaseOffsetSetting;
    private OpenAccessClientData pllOnTimeReading;
    private OpenAccessClientData pllOnTimeSetting;
    private OpenAccessClientData pllOffTimeReading;
    private OpenAccessClientData pllOffTimeSetting;
    private OpenAccessClientData moduleControl;
    private OpenAccessClientData moduleStatus;


    /**
     * Element positions inside the three-element frequency, tune and error arrays.
     */
    private static final int PLUS_FREQ_INDEX = 0;
    private static final int MINUS_FREQ_INDEX = 1;
    private static final int PULSED_FREQ_INDEX = 2;
    /**
     * Holds the UDP exchange plus the cached frequency block and command sets that both callbacks
     * read and update.
     */
    private PllReader pllData;

    private ReadingThread readingThread;
    /**
     * Written by ReadingThread after each exchange and read by beforeReturningData. It holds only
     * the outcome of the most recent call, which at the end of a cycle is readParams(2).
     */
    private boolean readingOK;
    /**
     * Consecutive property-12 requests seen while readingOK was false.
     */
    private int errorCount = 0;

    static {
        if(classBugs) pln("\nIn PllModule static initializer...");
    }

    /**
     * Setup used by main: resolves the host and creates the reader, but registers no items and
     * starts no thread. On UnknownHostException the error is printed and the reader receives a
     * null address.
     */
    public PllModule(String ip) {
        try {
            ipAddress = InetAddress.getByName(ip);
        }
        catch (UnknownHostException uhE) {
            System.out.println(uhE);
        }

        thisPllModule = this;

        pllData = new PllReader(ipAddress);
    }

    /**
     * Full setup for one tracker. The instance selects both the host and the DI row, so it must be
     * 0 or 1, or the array lookup throws ArrayIndexOutOfBoundsException.
     */
    public PllModule(OpenAccessClientStub stub, int instance) {
        this(IP_NAME[instance]);

        if(classBugs) pln("In PllModule(OpenAccessClientStub, int) constructor...");

        // Each lookup is followed by addObserver(this), so every item below routes its reads and
        // settings to this module's callbacks.
        pllFreqReading = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_FREQ_INDEX],12);
        pllFreqReading.addObserver(this);

        avgFreqReading = stub.getClientRepository().getClientData(DI_MAPPING[instance][AVG_FREQ_INDEX],12);
        avgFreqReading.addObserver(this);

        pllErrorReading = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_ERROR_INDEX],12);
        pllErrorReading.addObserver(this);

        pllTuneReading = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_TUNE_INDEX],12);
        pllTuneReading.addObserver(this);

        pllDphaseReading = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_DPHASE_INDEX],12);
        pllDphaseReading.addObserver(this);

        pllDphaseSetting = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_DPHASE_INDEX],13);
        pllDphaseSetting.addObserver(this);

        pllGainReading = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_GAIN_INDEX],12);
        pllGainReading.addObserver(this);

        pllGainSetting = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_GAIN_INDEX],13);
        pllGainSetting.addObserver(this);

        pllGain150Reading = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_GAIN150_INDEX],12);
        pllGain150Reading.addObserver(this);

        pllGain150Setting = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_GAIN150_INDEX],13);
        pllGain150Setting.addObserver(this);

        pllGain980Reading = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_GAIN980_INDEX],12);
        pllGain980Reading.addObserver(this);

        pllGain980Setting = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_GAIN980_INDEX],13);
        pllGain980Setting.addObserver(this);

        pllPhaseOffsetReading = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_PHASE_OFFSET_INDEX],12);
        pllPhaseOffsetReading.addObserver(this);

        pllPhaseOffsetSetting = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_PHASE_OFFSET_INDEX],13);
        pllPhaseOffsetSetting.addObserver(this);

        pllOnTimeReading = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_ON_TIME_INDEX],12);
        pllOnTimeReading.addObserver(this);

        pllOnTimeSetting = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_ON_TIME_INDEX],13);
        pllOnTimeSetting.addObserver(this);

        pllOffTimeReading = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_OFF_TIME_INDEX],12);
        pllOffTimeReading.addObserver(this);

        pllOffTimeSetting = stub.getClientRepository().getClientData(DI_MAPPING[instance][PLL_OFF_TIME_INDEX],13);
        pllOffTimeSetting.addObserver(this);

        // Status and control use the MODULE_CONTROL_INDEX DI with properties 4 and 3; status is
        // set to 0 before any poll runs.
        moduleStatus = stub.getClientRepository().getClientData(DI_MAPPING[instance][MODULE_CONTROL_INDEX],4);
        moduleStatus.addObserver(this);
        moduleStatus.setStatus(0);

        moduleControl = stub.getClientRepository().getClientData(DI_MAPPING[instance][MODULE_CONTROL_INDEX],3);
        moduleControl.addObserver(this);

        // The polling thread loops for as long as it is not interrupted.
        readingThread = new ReadingThread();
        new Thread(readingThread).start();

        if(classBugs) pln("Leaving PllModule(OpenAccessClientStub, int) constructor...");
    }

    // creates one module per tracker
    public static void firstDownload(OpenAccessClientStub stub) {
        if(classBugs) pln("In PllModule.firstDownload()...");

        // The modules are not stored in pllModule; each constructor call registers its own
        // observers and starts its own polling thread.
        for(int i=0; i<NUM_PLL_MODULES; i++) {
            new PllModule(stub, i);
        }
    }

    /**
     * Refreshes only the frequency block and discards the success flag, so readingOK is left
     * unchanged.
     */
    void readModule() {
        pllData.readData();
    }

    static PllModule getPllModule(int i) {
        return pllModule[i];
    }

    /**
     * Fills the requested item from reader data cached by the last ReadingThread cycle rather than
     * querying the hardware. Returns 0, or DIO_UNAVAIL once reads have kept failing.
     */
    public int beforeReturningData(DataEvent serviceEvent, OpenAccessClientData clientDataSource,
                                   WhatDaq entry, int statusCode, Date timeStamp)
    {
        if(classBugs) {
            System.out.println("\nIn PllModule.beforeReturningData...");
            System.out.println("device = " + entry.getDeviceName());
        }

        // Only property 12 is filled; any other property returns 0 with the item untouched.
        if(entry.getPropertyIndex() == 12) {
            // report an error only after repeated read failures
            if(readingOK == false) {
                // Post-increment: counting failed requests from 0, requests 1 to 11 still get the
                // last cached values, and from the 12th in a row on DIO_UNAVAIL is returned. The first
                // request that sees a good read resets the count.
                if(errorCount++ > 10) {
                    return AcnetErrors.DIO_UNAVAIL;
                }
            } else {
                errorCount = 0;
            }
            // For the per-PLL groups, one request refreshes all five arrays at the same element,
            // not just the array that was asked for.
            if(clientDataSource == pllDphaseReading ||
               clientDataSource == pllGainReading ||
               clientDataSource == pllGain150Reading ||
               clientDataSource == pllGain980Reading ||
               clientDataSource == pllPhaseOffsetReading)
            {
                // Element index from the byte offset: offset 8 with length 4 gives element 2,
                // which reads command set 2.
                int index = entry.getOffset()/entry.getLength();
                try {
                    ((OpenAccessClientReadingSettingData)pllDphaseReading).putRaw(index, pllData.getDphase(index));
                    ((OpenAccessClientReadingSettingData)pllGainReading).putScaled(index, (double)pllData.getGain(index));
                    ((OpenAccessClientReadingSettingData)pllGain150Reading).putScaled(index, (double)pllData.getGain150(index));
                    ((OpenAccessClientReadingSettingData)pllGain980Reading).putScaled(index, (double)pllData.getGain980(index));
                    ((OpenAccessClientReadingSettingData)pllPhaseOffsetReading).putScaled(index, (double)pllData.getPhaseOffset(index));
                } catch(AcnetException aE) {
                    // A failed put is printed, and the request still returns 0 with whatever the
                    // item already held.
                    aE.printStackTrace();
                }
            } else if(clientDataSource == pllOnTimeReading ||
                      clientDataSource == pllOffTimeReading)
            {
                // On and off times exist only in command set 2, so these items are filled without
                // an index.
                try {
                    ((OpenAccessClientReadingSettingData)pllOnTimeReading).putScaled((double)pllData.getTon());
                    ((OpenAccessClientReadingSettingData)pllOffTimeReading).putScaled((double)pllData.getToff());
                } catch(AcnetException aE) {
                    aE.printStackTrace();
                }
            } else if(clientDataSource == avgFreqReading ||
                      clientDataSource == pllFreqReading ||
                      clientDataSource == pllTuneReading ||
                      clientDataSource == pllErrorReading)
            {
                // All four items are refreshed together from one decoded frequency block; errors
                // are stored raw, while frequencies and tunes are stored scaled.
                try {
                    ((OpenAccessClientReadingSettingData)avgFreqReading).putScaled((double)pllData.getAvgFrequency());
                    double fp = (double)pllData.getPlusFrequency();
                    double fm = (double)pllData.getMinusFrequency();
                    double fc = (double)pllData.getPulsedFrequency();
                    // Tune is frequency divided by this value; for example, fp = 20.0 with 50.0
                    // gives 0.4.
                    double fdrf_khz = Tevttt.getRevFrequencyKHz();
                    ((OpenAccessClientReadingSettingData)pllFreqReading).putScaled(PLUS_FREQ_INDEX, fp);
                    ((OpenAccessClientReadingSettingData)pllFreqReading).putScaled(MINUS_FREQ_INDEX, fm);
                    ((OpenAccessClientReadingSettingData)pllFreqReading).putScaled(PULSED_FREQ_INDEX, fc);
                    ((OpenAccessClientReadingSettingData)pllTuneReading).putScaled(PLUS_FREQ_INDEX, fp/fdrf_khz);
                    ((OpenAccessClientReadingSettingData)pllTuneReading).putScaled(MINUS_FREQ_INDEX, fm/fdrf_khz);
                    ((OpenAccessClientReadingSettingData)pllTuneReading).putScaled(PULSED_FREQ_INDEX, fc/fdrf_khz);
                    ((OpenAccessClientReadingSettingData)pllErrorReading).putRaw(PLUS_FREQ_INDEX, pllData.getPlusError());
                    ((OpenAccessClientReadingSettingData)pllErrorReading).putRaw(MINUS_FREQ_INDEX, pllData.getMinusError());
                    ((OpenAccessClientReadingSettingData)pllErrorReading).putRaw(PULSED_FREQ_INDEX, pllData.getPulsedError());
                } catch(AcnetException aE) {
                    aE.printStackTrace();
                }
            }
        }

        return 0;
    }

    /**
     * Converts a user setting, stores it in the PllReader command set for the element, and sends
     * that set to the tracker. Returns 0 when the tracker replies within the socket timeout.
     */
    public int afterUserSettingData(OpenAccessClientData clientDataSource, WhatDaq entry,
                                    int statusCode, int offset, byte[] userBuffer,
                                    Date timeStamp)
    {
        if(classBugs) {
            pln("\nIn PllModule.afterUserSettingData...");
            pln("device = " + entry.getDeviceName() + " property = " + entry.getPropertyIndex() + " offset passed in " + offset);
        }

        // Element from the byte offset; for example, offset 4 with default length 2 gives element
        // 1.
        int index = offset/entry.getDefaultLength();

        int settings = 0;
        try {
            // A scaled value is read only for property 13, and the cast truncates toward zero, so
            // 3.7 becomes 3 and -3.7 becomes -3. For any other property, settings stays 0.
            if(entry.getPropertyIndex() == 13) {
                settings = (int)((OpenAccessClientReadingSettingData) clientDataSource).getScaled(index);
            }
            if(classBugs) pln("myArrayElement = " + index + " scaled setting cast as int = " + settings);
            // Dphase takes the raw integer instead of the truncated scaled value.
            if(clientDataSource == pllDphaseSetting) {
                pllData.setDphase(index, clientDataSource.getRawInt(index));
            } else if(clientDataSource == pllGainSetting) {
                pllData.setGain(index, settings);
            } else if(clientDataSource == pllGain150Setting) {
                pllData.setGain150(index, settings);
            } else if(clientDataSource == pllGain980Setting) {
                pllData.setGain980(index, settings);
            } else if(clientDataSource == pllPhaseOffsetSetting) {
                pllData.setPhaseOffset(index, settings);
            } else if(clientDataSource == pllOnTimeSetting) {
                pllData.setTon(settings);
            } else if(clientDataSource == pllOffTimeSetting) {
                pllData.setToff(settings);
            } else if(clientDataSource == moduleControl) {
                pllData.setIsReset();
            }

        } catch(AcnetException aE) {
            aE.printStackTrace();
        }

        // The command for index is sent even when the conversion above threw, carrying whatever
        // the set held. It blocks for up to the socket timeout and is serialized with polling on
        // the reader's monitor.
        if(pllData.sendCommand(index)) {
            return 0;
        }

        // the command was not acknowledged
        return AcnetErrors.DIO_MISMATCH;
    }

    public static void pln(String s) {
        System.out.println(s);
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    public static void setClassBugs(boolean b) {
        classBugs = b;
    }

    /**
     * Only checks that the host resolves and a reader can be built; it polls nothing.
     */
    public static void main(String [] args) {

        System.out.println("Starting PllModule...");

        if(args.length != 1) {
            System.out.println("Usage: java PllModule <ip address>");
            System.exit(0);
        }

        new PllModule(args[0]);
    }

    /**
     * Polling loop, one per module. Each cycle does a frequency read, a 1000 ms pause, another
     * frequency read, the three parameter queries, then a 500 ms pause.
     */
    class ReadingThread implements Runnable {

        static final int UPDATE_PERIOD = 1000; // milliseconds
        int updatePeriod;

        public void run() {
            try {
                while(true) {
                    // Each step overwrites readingOK, so a failure followed by a success in the
                    // same cycle is never seen by beforeReturningData.
                    readingOK = pllData.readData(); // get frequency data
                    Thread.sleep(UPDATE_PERIOD);
                    readingOK = pllData.readData(); // get frequency data
                    readingOK = pllData.readParams(0); // get plus pll data
                    readingOK = pllData.readParams(1); // get minus pll data
                    readingOK = pllData.readParams(2); // get pulsed pll data
                    Thread.sleep(UPDATE_PERIOD/2);
                }
            } catch(InterruptedException e) {
                System.out.println("PllModule.ReadingThread interrupted!");
            }
        }
    }
}
