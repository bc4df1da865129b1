/*
 * Connects two UDP devices, each driven through its own ChromTrack, to the data acquisition
 * framework's client data. firstDownload builds one module per host name. Each module registers
 * itself as observer on the reading, setting, status and control data from its DI_MAPPING row,
 * then starts a thread that exchanges with the device once a second and records the outcome in
 * readingStatus. Reading requests copy the latest decoded values into the reading data and begin
 * failing after repeated bad exchanges. Setting callbacks turn control words into status changes
 * or a reset command, and pass phase DC offset settings straight to the device.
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
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.scaling.NotDefinedException;
import gov.velvetro.controls.daq.util.AcnetException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

public class ChromTrackModule implements TevtttConstants, BeforeReadObserver, AfterUserSettingObserver
{
    /** class debugging switches */
    public static boolean classBugs = false;

    /**
    * convenience static reference for the current instance of 
    * ChromTrackModule
    */
    public static ChromTrackModule thisChromTrackModule;

    static ChromTrackModule[] chromTrackModule = null;
    static String[] chromTrackAddress = null;
    static String[] chromTrackDeviceName = null;

    /**
     * Must not exceed the rows of IP_NAME and DI_MAPPING, which firstDownload indexes with 0 to
     * NUM_CT_MODULES − 1.
     */
    static final int NUM_CT_MODULES = 2;

    // The chromTracks are addressed by ip name.

    private static final String IP_NAME[] =
    {
        "chrom-horizontal.example",
        "chrom-vertical.example"
    };

    // devices mapped to data members
    private static final int DI_MAPPING[][] =
    {
        { 226569, 226579, 226580, 227268 },   // Horizontal chromtrack
        { 226586, 226587, 226588, 227270 }    // Vertical chromtrack
    };

    /**
     * Column indices into a DI_MAPPING row; the control column supplies both the status (property
     * 4) and control (property 3) data.
     */
    private static final int CONTROL_INDEX = 0;
    private static final int PHASE_DC_OFFSET_INDEX = 1;
    private static final int CHROM_INDEX = 2;
    private static final int MAG_INDEX = 3;

    // data members
    private InetAddress ipAddress;
    private OpenAccessClientData moduleControl;
    private OpenAccessClientData moduleStatus;
    private OpenAccessClientData phaseDcOffsetReading;
    private OpenAccessClientData phaseDcOffsetSetting;
    private OpenAccessClientData magReading;
    private OpenAccessClientData chromReading;
    private ChromTrack chromTrackReader;
    private ReadingThread readingThread;
    /**
     * Result of the reading thread's latest exchange: 0, DIO_UNAVAIL or DIO_GENERIC_ERROR.
     */
    private int readingStatus;
    /**
     * Counts property-12 requests served while readingStatus is nonzero; the first request after a
     * good exchange resets it.
     */
    private int errorCount = 0;
    /**
     * Refreshed only while the status data is on, so an off module keeps serving the values from
     * its last on period.
     */
    private float lastChromReading = 0;
    private float lastMagReading = 0;

    static
    {
        if(classBugs) pln("\nIn ChromTrackModule static initializer...");
    }

    /**
     * Builds only the ChromTrack, with no client data or thread. Every construction overwrites
     * thisChromTrackModule, so after firstDownload it refers to the module for IP_NAME[1].
     */
    public ChromTrackModule(String ipName)
    {
        try { ipAddress = InetAddress.getByName(ipName); }
        catch(UnknownHostException uhe) { System.out.println(uhe); }

        System.out.println("\nChromTrackModule device = " + ipName + " IP address = " +
                                        ipAddress.getHostAddress());

        // make this the reference for the current instance of ChromTrackModule
        thisChromTrackModule = this;

        chromTrackReader = new ChromTrack(ipAddress);
    }

    /** Constructor for supplying stub */
    public ChromTrackModule(OpenAccessClientStub stub, int j)
    {
        // j picks both the host name and the DI_MAPPING row, so it must be 0 or 1.
        this(IP_NAME[j]);
        if(classBugs) pln("In ChromTrackModule(OpenAccessClientStub, int) constructor...");

        // Each call pairs a DI_MAPPING device index with a property number. beforeReturningData
        // acts only on property 12, and afterUserSettingData reads scaled values only for property
        // 13.
        phaseDcOffsetReading = stub.getClientRepository().getClientData(DI_MAPPING[j][PHASE_DC_OFFSET_INDEX],
                                  12);
        phaseDcOffsetReading.addObserver(this);

        phaseDcOffsetSetting = stub.getClientRepository().getClientData(DI_MAPPING[j][PHASE_DC_OFFSET_INDEX],
                                  13);
        phaseDcOffsetSetting.addObserver(this);

        magReading = stub.getClientRepository().getClientData(DI_MAPPING[j][MAG_INDEX], 
                                               12);
        magReading.addObserver(this);

        chromReading = stub.getClientRepository().getClientData(DI_MAPPING[j][CHROM_INDEX],
                                                 12);
        chromReading.addObserver(this);

        moduleStatus = stub.getClientRepository().getClientData(DI_MAPPING[j][CONTROL_INDEX],
                                                 4);
        moduleStatus.addObserver(this);
        // Starts with status 2, the same value an OFF control sets below.
        moduleStatus.setStatus(2);

        moduleControl = stub.getClientRepository().getClientData(DI_MAPPING[j][CONTROL_INDEX],
                                                   3);
        moduleControl.addObserver(this);

        // start a thread to periodically read the module reading data
        readingThread = new ReadingThread();
        // The Thread object is not kept, and the loop inside ends only on interruption.
        new Thread(readingThread).start();

        if(classBugs) pln("Leaving ChromTrackModule(OpenAccessClientStub, int) constructor...");
    }

    public static void firstDownload(OpenAccessClientStub stub)
    {
        if(classBugs) pln("In ChromTrackModule.firstDownload()...");

        for(int j = 0; j < NUM_CT_MODULES; j++)
        {
            // create each ChromTrackModule and let them run
            new ChromTrackModule(stub, j);
        }
    }


    void readModule()
    {
        chromTrackReader.readData();
    }

    static ChromTrackModule getChromTrackModule(int index)
    {
        return chromTrackModule[index];
    }

    // service implementations

    // implementation of BeforeReadObserver's method
    public int beforeReturningData(DataEvent serviceEvent, OpenAccessClientData clientData,
                                WhatDaq whatDaq, int error, Date timestamp)
    {
        if(classBugs)
        {
            System.out.println("\nIn ChromTrackModule.beforeReturningData...");
            System.out.println("device = " + whatDaq.getDeviceName());
        }

        // Any property-12 request refreshes all three reading items, whichever clientData
        // triggered it.
        if(whatDaq.getPropertyIndex() == 12)
        {
            if(readingStatus != 0)
            {
                // errorCount++ compares the old count. While the reading thread keeps failing,
                // requests 1 to 11 still return the last values, and the 12th and later return
                // DIO_UNAVAIL until an exchange succeeds.
                if(errorCount++ > 10) return AcnetErrors.DIO_UNAVAIL;
            }
            else errorCount = 0;

            try
            {
                if(moduleStatus.isOn())
                {
                    lastChromReading = chromTrackReader.getChrom();
                    // Magnitude is stored below as the raw bit pattern of the float rather than
                    // scaled, so 1.0f goes in as 0x3F800000; the chrom value and offset go through
                    // putScaled.
                    lastMagReading = chromTrackReader.getMagnitude();
                }

                ((OpenAccessClientReadingSettingData)phaseDcOffsetReading).putScaled(
                                         chromTrackReader.getPhaseDcOffset());

                ((OpenAccessClientReadingSettingData)chromReading).putScaled(lastChromReading);

                ((OpenAccessClientReadingSettingData)magReading).putRaw(
                                         Float.floatToRawIntBits(lastMagReading));

            }
            catch(AcnetException ae) { ae.printStackTrace(); }


        }

        // Errors while filling the data are printed only; the request still returns 0.
        return 0;
    }

    // implementation of AfterUserSettingObserver's method
    public int afterUserSettingData(OpenAccessClientData clientData, WhatDaq whatDaq, int error,
                                    int offset, byte[] data, Date timeStamp)
    {
        if(classBugs)
        {
            pln("\nIn ChromTrackModule.afterUserSettingData...");
            pln("device = " + whatDaq.getDeviceName() + " property = " + whatDaq.getPropertyIndex() + " offset passed in " +
                 offset);
        }
        // Returned unchanged in three cases: clientData is neither the control nor the phase DC
        // offset setting, a control word is none of on, off or reset, or its scaling throws
        // NotDefinedException.
        int status = AcnetErrors.DIO_MISMATCH;
        double setting = 0;

        try
        {
            // setting stays 0 for any property other than 13.
            if(whatDaq.getPropertyIndex() == 13)
            	setting = ((OpenAccessClientReadingSettingData)clientData).getScaled();

            // is this module control bits? Then setting comes from the byte array...
            if(clientData == moduleControl)
            {
                // Control words are taken from the raw setting bytes, not from the scaled value,
                // and are classified by the device's BasicControlScaling.
                int controlData = OpenAccessClientData.getRawInt(data);

                if(classBugs) pln("Control client data = " + controlData);

                BasicControlScaling bScale = (BasicControlScaling)whatDaq.getScaling();
                try
                {
                    // handle the various control settings...
                    if(bScale.isOn(controlData))
                    {
                        if(classBugs) pln("This is an ON control");
                        // ON and OFF only change the status data; nothing is sent to the device.
                        moduleStatus.setStatus(1);
                        status = 0;
                    }
                    else if(bScale.isOff(controlData))
                    {
                        if(classBugs) pln("This is an OFF control");
                        moduleStatus.setStatus(2);
                        status = 0;
                    }
                    else if(bScale.isReset(controlData))
                    {
                        if(classBugs) pln("This is a RESET control");
                        // The result is the exchange status: 0, DIO_UNAVAIL or DIO_GENERIC_ERROR.
                        status = chromTrackReader.sendReset();
                    }
                }
                catch(NotDefinedException nde) { nde.printStackTrace(); }
            }
            else if(clientData == phaseDcOffsetSetting)
            {
                // Runs on the caller's thread and waits for the ChromTrack lock if the reading
                // thread is mid-exchange, so a setting can take up to two 2000 ms timeouts before
                // it returns.
                status = chromTrackReader.setPhaseDcOffset((float)setting);
            }
        }
        catch(AcnetException ae) { ae.printStackTrace(); }

        return status;
    }

    /** convenience method for printing plus a newline */
    public static void pln(String text) { System.out.println(text); }

    /**
    Get class debugger output state
    @return true if debugging, false if not
    */
    public static boolean isClassBugs() { return classBugs; }

    /**
    Turn on/off debugging output
    @param state true for debugging output, false for no output (default is false)
    */
    public static void setClassBugs(boolean state) { classBugs = state; }

    /**
     * Only resolves the host and builds its ChromTrack; without a stub no reading thread starts,
     * so no exchange takes place.
     */
    public static void main(String args[])
    {
        System.out.println("Starting ChromTrackModule...");

        if(args.length != 1)
        {
            System.out.println("Usage: java ChromTrackModule <ip address>");
            System.exit(0);
        }

        new ChromTrackModule(args[0]);
    }

    class ReadingThread implements Runnable
    {
        int updatePeriod;
        final static int UPDATE_PERIOD = 1000;

        /**
         * Each cycle stores readData's status for beforeReturningData. The 1000 ms sleep follows
         * the exchange, so a timed-out exchange stretches a cycle to about 3 s.
         */
        public void run()
        {
            try
            {
                while(true)
                {
                    readingStatus = chromTrackReader.readData();
                    Thread.sleep(UPDATE_PERIOD);
                }
            }
            catch(InterruptedException ie)
            {
                System.out.println("ChromTrackModule.ReadingThread interrupted!");
            }
        }
    }
 }
