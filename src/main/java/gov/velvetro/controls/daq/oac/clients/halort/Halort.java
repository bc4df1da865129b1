/*
 * Computes per-channel rates from 24-bit scaler readings and publishes them as readings of derived
 * devices. On each download completion it looks up families named G:FMRS% in the device database,
 * takes each family's first member as the scaler to read and the later members as devices to fill,
 * and starts one local acquisition job per family. Each job's DerivedDataDisposition turns the raw
 * bytes into ints and hands them to the matching derivedDevices, which differences them against
 * the previous reading and writes scaled rates. The collection arrays and counters are static and
 * shared by every instance, and a setting on U:O64RST requests an additional download.
 */
package gov.velvetro.controls.daq.oac.clients.halort;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/*  OpenAccessClient implementation for computing derived device values from other device values.
 *   
 */

public class Halort extends OpenAccessClientStub

{
    /**
     * Turns on the diagnostic console output throughout the class.
     */
    static boolean classBugs = false;
    static int numReportStatistics = 0;
    static int numDownloadComplete = 0;
    static int numInitiateDataCollection = 0;
    static int statJobCompleted = 0;

    static final int SCALER_CHANNELS = 8;
    static final int MAX_DEVICES_FAMILY = 9;
    static final int CLOCKSPOT = 0;
    static final int COUNTERSPOT = 7;
    /**
     * Rates are multiplied by this after dividing by clock delta times trigger delta, so a channel
     * delta equal to that product is written as 32768.
     */
    static final int FACTOR = 32768; // 2^15

    static final int SCALER_SIZE = 24; // 3 bytes * 8 channels
    /**
     * Parallel to allDevs: entry i names the scaler read by job i, whose results go to allDevs[i];
     * both arrays are rebuilt on each download.
     */
    static String collectNames[];
    static derivedDevices[] allDevs;
    ConsReseter resetDevice;

    /**
     * Shared collection event for every job except the one reading T:SYLFAR.
     */
    DataEvent updateEvent = new ClockEvent(18);

    Vector<DaqJob> bigListOfJobs;
    OpenAccessClientLog clientLog;
    DaqUser user = null;

    /**
     * Most recently constructed instance; dumpPools reads its repository.
     */
    static Halort thisClient = null;

    public Halort(OpenAccessClient client)
    {
        super(client);

        thisClient = this;
        clientLog = getClientLogFile();
    }

    public static Halort getHalort()
    {
        // Each call builds a new Halort, which also replaces the static thisClient.
        OpenAccessClient client = OpenAccessHost.getClient("HALORT");
        return new Halort(client);
    }

    public void clientDownloadComplete(boolean additional)
    {

        // The counter is static, so the resetter setup below runs only on the first completion
        // across all instances, and each later completion stops the old jobs before new ones are
        // started.
        numDownloadComplete++;
        if (numDownloadComplete <= 1)
        {

            /* let's make a resetter here */
            String add = "U:O64RST";
            if (add != null)
            {
                // The resetter is made only if property 3 of the reset device is in the
                // repository; property 4 is then written with two zero bytes, and without property
                // 3 only a debug line is printed.
                OpenAccessClientData acData = this.getClientRepository().getClientData(add, 3);
                if (acData != null)
                {
                    resetDevice = new ConsReseter(this, acData);
                    OpenAccessClientData acRstData = this.getClientRepository().getClientData(
                            add, 4);

                    // toreset: (flip setting off:)
                    if (acRstData != null)
                        acRstData.setData(false, 0, 0, new byte[2], new Date(), true);
                } // if dev
                else
                {
                    if (classBugs)
                    {
                        System.out.println("Didn't make resetter ");
                    }
                }
            }
        } // if one-time count
        if (numDownloadComplete > 1)
        {
            cancelAllJobsGoing();
        } // if restart
        // Order matters: initiateDataCollection indexes collectNames and allDevs, which this call
        // must have rebuilt first.
        buildCollectionArrays();
        initiateDataCollection();

        System.out.println(this + " OAC Download complete" + numDownloadComplete);
    }

    void buildCollectionArrays()
    {
        // One slot per family; an empty query result leaves both arrays empty and no job is
        // started.
        Vector<Integer> reportAs = getListOfFamilyDIs();
        allDevs = new derivedDevices[reportAs.size()];
        collectNames = new String[reportAs.size()];
        int dex = 0;
        for (Enumeration e = reportAs.elements(); e.hasMoreElements();)
        {
            Integer encodedFamilyDI = (Integer) e.nextElement();
            // Slots with no matching member stay null. Slot 0 is the scaler to read, and the null
            // test on slot 6 picks the five-name or the eight-name constructor, whose last name is
            // the sum device.
            String rawNames[] = new String[MAX_DEVICES_FAMILY];
            fillMemberNames(encodedFamilyDI.intValue(), rawNames);
            collectNames[dex] = rawNames[0];
            // update the deriving things here too for robust code.
            if (rawNames[6] == null)
            {
                allDevs[dex] = new derivedDevices(rawNames[1], rawNames[2], rawNames[3], rawNames[4], rawNames[5]);
            } else
            {
                allDevs[dex] = new derivedDevices(rawNames[1], rawNames[2], rawNames[3], rawNames[4], rawNames[5],
                        rawNames[6], rawNames[7], rawNames[8]);
            }
            dex++;
        }
    }

    /*
     * Starts one local job per collected scaler device, feeding its readings into the matching derived devices.
     */

    void initiateDataCollection()
    {
        // The previous list is dropped here, so its jobs must already have been stopped by
        // cancelAllJobsGoing.
        bigListOfJobs = new Vector<DaqJob>();
        for (int i = 0; i < collectNames.length; i++)
        {
            AcceleratorDevicesItem collectGroup = new AcceleratorDevicesItem();
            if (classBugs)
                System.out.println("Creating device for daq " + collectNames[i]);
            collectGroup.addDevice(new AcceleratorDevice(collectNames[i], 12, 32, 0));

            // The DAQ user is fetched once and reused for every job and every restart.
            if (user == null)
                user = getDaqUser();
            AcceleratorSource acSource = new AcceleratorSource();
            DerivedDataDisposition receiver = new DerivedDataDisposition(allDevs[i]);
            DataEvent event = updateEvent;
            // Only this scaler is collected on a delta-time event instead of the shared clock
            // event.
            if (collectNames[i].equalsIgnoreCase("T:SYLFAR"))
                event = new DeltaTimeEvent(67L);
            // The receiver serves as both data sink and job control callback; a job that fails to
            // start is logged and the loop goes on, so numInitiateDataCollection counts only
            // started jobs.
            try
            {
                DaqJobControl dj = new DaqJobControl(receiver, null, null, false);
                DaqJob aJob = new DaqJob(acSource, receiver, collectGroup, event, user, dj);
                aJob.setLocalJob();
                aJob.start();
                bigListOfJobs.add(aJob);
                if (classBugs)
                    System.out.println("Halo Derived Data job started");
                numInitiateDataCollection++;
            } catch (Exception e)
            {
                clientLog.troubleReport("initiateDataCollection failed " + e);
            }
        } // and for
    }

    Vector<Integer> getListOfFamilyDIs()
    {
        Vector<Integer> rtnVector = new Vector<Integer>();
        if (classBugs)
        {
            System.out.println("Halort querying families");
        }
        CachedResultSet crs = null;
        // Selects devices whose name starts with G:FMRS and whose flags have bits 6 and 7 both
        // clear (mask 192).
        String sqlCmd = "select di from accdb.device where name similar to 'G:FMRS%' and (flags&192) = 0";
        try
        {
            DbServer server = null;
            server = DbServer.getDbServer("adbs");
            crs = server.executeQuery(sqlCmd);
            if (classBugs)
            {
                System.out.println("ran query " + sqlCmd);
            }

            // On SQLException the rows read so far are kept and returned.
            while (crs.next())
            {
                rtnVector.add(new Integer(crs.getInt(1)));
            }
        } catch (SQLException e)
        {
            System.out.println(sqlCmd + " Halort sql exception" + e);
        }
        return rtnVector;
    }

    void fillMemberNames(int encodedDI, String[] rtnNames)
    {
        CachedResultSet crs = null;
        // Members come back in family sequence order, which fixes the slot each name lands in.
        String sqlCmd = "select name from accdb.device,accdb.family where accdb.family.member_di=accdb.device.di and accdb.family.di = "
                + encodedDI + " order by accdb.family.seq";
        try
        {
            DbServer server = null;
            server = DbServer.getDbServer("adbs");
            crs = server.executeQuery(sqlCmd);
            if (classBugs)
            {
                System.out.println("ran query " + sqlCmd);
            }
            int dex = 0;
            // rtnNames must have room for every row: a family with more members than its length
            // raises ArrayIndexOutOfBoundsException, which is not caught here since only
            // SQLException is.
            while (crs.next())
            {
                rtnNames[dex] = crs.getString(1);
                if (classBugs)
                {
                    System.out.println("For di " + encodedDI + " added device " + rtnNames[dex]);
                }
                dex++;
            }
        } catch (SQLException e)
        {
            System.out.println(sqlCmd + " " + e);
        }
        return;
    } // fillmemberNames

    void cancelAllJobsGoing()
    {
        // Null until initiateDataCollection has run once.
        if (bigListOfJobs == null)
            return; // never started.
        for (Enumeration e = bigListOfJobs.elements(); e.hasMoreElements();)
        {
            DaqJob jobToKill = (DaqJob) e.nextElement();
            // A failing stop is printed and the remaining jobs are still stopped.
            try
            {
                jobToKill.stop();
                if (classBugs)
                {
                    System.out.println("DerivedClient job stopped.");
                }

            } catch (Exception E)
            {
                System.out.println("For job" + jobToKill + " Exception stopping job " + E);
            }
        }
    }

    /**
     * Data sink for one job, bound to the derivedDevices built from the same family.
     */
    class DerivedDataDisposition extends MonitorChangeDisposition implements ReceiveData, Serializable, DaqJobCompletion
    {
        private static final long serialVersionUID = 1L;
        derivedDevices devsForThisJob;

        public DerivedDataDisposition(derivedDevices dd)
        {
            devsForThisJob = dd;
        }

        public void receiveData(WhatDaq daqItem, int jobID, int error, int size, byte[] ba, Date timeStamp,
                CollectionContext ctx, boolean offScaling)
        {

            int iArr[] = null;
            if (ba != null)
            {
                byte[] rawArray = new byte[ba.length];
                // Copies getLength() bytes starting at position size of ba. The rest of rawArray
                // stays zero.
                System.arraycopy(ba, size, rawArray, 0, daqItem.getLength());
                // calcRate reads entries 0 through 7 of this int array: 0 as the clock, 7 as the
                // trigger count, and 1 to 7 as channel counts.
                iArr = ToFromBytes.bytes2ints(rawArray);
            } else
            {
                if (error != 0)
                    error = AcnetErrors.OAFC_TOO_FEW_VALUES;
                if (classBugs)
                {
                    System.out.println("Derived no data for " + daqItem + "  ERROR was " + error);
                }
            }
            // here's where actual work begins----
            if (error == 0)
            {
                if (classBugs)
                    System.out.println("Halo Rate Calculating rate for " + daqItem + (new Date())
                            + devsForThisJob.devs[1]);
                // Warning, may need synchronization (mutex on this device).
                try
                {
                    devsForThisJob.calcRate(iArr);
                } catch (Exception e)
                {
                    System.out.println("Halort Exception in calcRate ");
                    e.printStackTrace();
                    // continue and wait for next data
                }
            } else
            // report the error up the line
            {
                if (classBugs)
                    System.out.println("Halo Rate data receive error " + daqItem + "  ERROR was " + error);
                devsForThisJob.setErrorAcross(error);
            }

            // Runs on every path, whether data arrived or an error was reported.
            completionCheck(jobID);
        } // recieveData

        /**
         * Only counted for statistics.
         */
        public void jobCompleted(DaqJob job, int index)
        {
            statJobCompleted++;
        }
    }

    public static void setClassBugs(boolean classBugs_)
    {
        classBugs = classBugs_;
    }

    public static boolean isClassBugs()
    {
        return classBugs;
    }

    class derivedDevices
    {
        /**
         * Indexed by scaler channel: 0 is the clock and stays null, 1 to 7 hold outputs present in
         * the family, and the sum device is kept apart in sumDev.
         */
        OpenAccessClientReadingSettingData devs[];
        OpenAccessClientReadingSettingData sumDev;
        /**
         * Last reading, kept by reference; null until the first reading arrives.
         */
        int previous[] = null;

        derivedDevices(String oneStr, String twoStr, String threeStr, String fourStr, String sumStr)
        {
            devs = new OpenAccessClientReadingSettingData[SCALER_CHANNELS];
            // other code needs the clock to be at [0]
            devs[CLOCKSPOT] = null;
            if (oneStr != null)
                devs[1] = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(oneStr, 12);
            if (twoStr != null)
                devs[2] = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(twoStr, 12);
            if (threeStr != null)
                devs[3] = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(threeStr, 12);
            if (fourStr != null)
                devs[4] = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(fourStr, 12);
            if (sumStr != null)
                sumDev = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(sumStr, 12);
            if (classBugs)
                System.out.println(
                        "Halo Rate built dd " + devs[1] + devs[2] + devs[3] + devs[4] + sumDev);
        }

        derivedDevices(String oneStr, String twoStr, String threeStr, String fourStr, String fiveStr, String sixStr,
                String sevenStr, String sumStr)
        {
            devs = new OpenAccessClientReadingSettingData[SCALER_CHANNELS];
            // other code needs the clock to be at [0]
            devs[CLOCKSPOT] = null;
            if (oneStr != null)
                devs[1] = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(oneStr, 12);
            if (twoStr != null)
                devs[2] = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(twoStr, 12);
            if (threeStr != null)
                devs[3] = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(threeStr, 12);
            if (fourStr != null)
                devs[4] = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(fourStr, 12);
            if (sumStr != null)
                sumDev = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(sumStr, 12);
            if (fiveStr != null)
                devs[5] = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(fiveStr, 12);
            if (sixStr != null)
                devs[6] = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(sixStr, 12);
            if (sevenStr != null)
                devs[7] = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(sevenStr, 12);
            if (sumStr != null)
                sumDev = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(sumStr, 12);
            if (classBugs)
                System.out.println("Halo Rate built dd2 " + devs[1] + devs[2] + devs[3] + devs[4] + devs[5] + devs[6]
                        + devs[7] + sumDev);
        }

        /**
         * Writes the error with no data to every channel device, but not to sumDev, all with one
         * shared timestamp.
         */
        void setErrorAcross(int error)
        {
            // if just one client absent, all use parent error
            Date cdt = new Date();
            for (int ii = 1; ii < devs.length; ii++)
            {
                if (devs[ii] != null)
                {
                    devs[ii].setData(false, error, 0, null, cdt, false);
                }
            }
        }

        // shouldn't have sign changes--think even if parts roll over unsigned its ok...
        void calcRate(int newCounterData[])
        {
            // The first reading only sets the baseline, so no rate is written until the second
            // one.
            if (previous == null)
            {
                previous = newCounterData;
                if (classBugs)
                {
                    System.out.println("Halort First Rate Calc, returning " + devs);
                }
                return; // first time--no calcs so' ret now.
            }
            double rateAccelerator[] = new double[SCALER_CHANNELS];
            double sumAll = 0;
            // Each difference adds 2^24 when negative, treating the counters as 24-bit values that
            // wrapped: previous 16777200 and new 10 give 26.
            double deltaPerTrigger = newCounterData[0] - previous[0];
            if (deltaPerTrigger < 0)
                deltaPerTrigger += 16777216; // 2^24
            // In eight-name families devs[7] also gets a rate, computed from this same trigger
            // channel.
            double triggers = newCounterData[COUNTERSPOT] - previous[COUNTERSPOT];
            if (triggers < 0)
                triggers += 16777216;
            // Replacing zero by -1 keeps the division finite but makes every rate for this reading
            // the channel delta over the negated clock delta.
            if (triggers == 0)
                triggers = -1; // div by zero workaround--lose a data point
            double deltaTriggers = deltaPerTrigger * triggers;
            if (deltaTriggers == 0)
                deltaTriggers = -1; // div by zero workaround--lose another data point

            for (int ii = 1; ii < devs.length; ii++)
            {
                // will divide AND multiply by FACTOR, but multiplying in
                // intermediate steps makes for overflow if held in an integer
                if (devs[ii] != null)
                { // do forever, even in error states
                    rateAccelerator[ii] = newCounterData[ii] - previous[ii];
                    if (rateAccelerator[ii] < 0)
                        rateAccelerator[ii] = rateAccelerator[ii] + 16777216; // 2^24
                    // Worked example: clock delta 26 and trigger delta 5 give deltaTriggers 130,
                    // so a channel delta of 1300 becomes 1300 / 130 * 32768 = 327680.
                    rateAccelerator[ii] = rateAccelerator[ii] / deltaTriggers * FACTOR;
                    if (classBugs && (ii == 1 || ii == 5))
                        System.out.println(ii + "Halo Rate Calculated rate " + rateAccelerator[ii] + " was from "
                                + newCounterData[ii] + " - " + previous[ii] + " / " + deltaTriggers);
                    // The sum covers only channels that have a device.
                    sumAll = sumAll + rateAccelerator[ii];
                }
            }
            // The baseline moves on before writing, so a failed write loses this interval instead
            // of folding it into the next one.
            previous = newCounterData;
            try
            {
                for (int ii = 1; ii < devs.length; ii++)
                {
                    if (devs[ii] != null)
                    {
                        devs[ii].putScaled(0, rateAccelerator[ii]);
                    } // if not null
                } // for
                if (sumDev != null)
                    sumDev.putScaled(0, sumAll);
            } catch (Exception e)
            {
                System.out.println("Exception setting scaled data " + e);
                return; // next data will wait for another pass.
            }
        }

        /**
         * Lists channels 1 to 7 with null for absent ones, then the sum device.
         */
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            for (int ii = 1; ii < devs.length; ii++)
            {
                if (devs[ii] != null)
                    sb.append(" " + devs[ii].toString());
                else
                    sb.append(" null");
            }
            if (sumDev != null)
                sb.append("Sum: " + sumDev.toString());
            else
                sb.append("Sum: null");
            return sb.toString();
        } // toString for debug purposes.
    } // derivedDevices class/struct

    /**
     * Needs buildCollectionArrays to have run; before that collectNames is null.
     */
    static String dumpLocalStuff()
    {
        StringBuffer sb = new StringBuffer();
        for (int ii = 0; ii < collectNames.length; ii++)
        {
            sb.append("reading: " + collectNames[ii] + " Calculating:" + allDevs[ii] + "\n");
        }
        return sb.toString();
    }

    /**
     * Only statistics, detailRepository and details affect the output here; the repository listing
     * also needs a constructed instance in thisClient.
     */
    public static String dumpPools(boolean allEntry, boolean showChannel, boolean showPool, boolean showQueue,
            boolean detailRepository, boolean statistics, boolean buffers, boolean details)
    {
        StringBuffer sb = new StringBuffer();

        sb.append("OpenAccessClient Halort[entries][details][stats]:\n");
        sb.append(dumpLocalStuff());

        if (statistics)
            sb.append("\r\n" + reportStatistics());

        if (detailRepository && thisClient != null)
        {
            sb.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
        }
        sb.append("\r\n");
        return sb.toString();
    }

    public static String reportStatistics()
    {
        // Counted before the report is built, so the printed count includes this call; the other
        // counters are left out while they are zero.
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nHALORT OAC:");
        if (numDownloadComplete != 0)
            sb.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
        if (numInitiateDataCollection != 0)
            sb.append("\r\n\tnumInitiateDataCollection: " + numInitiateDataCollection);
        sb.append("\r\n\tJobs Completed: " + statJobCompleted);
        if (numReportStatistics != 0)
            sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        return sb.toString();
    }

    // device for restarting.
    class ConsReseter implements AfterUserSettingObserver
    {
        OpenAccessClientStub myCaller;

        public ConsReseter(OpenAccessClientStub myOAC, OpenAccessClientData dataToSubscribe)
        {
            myCaller = myOAC;
            // Registers itself so afterUserSettingData runs after each user setting on this entry.
            dataToSubscribe.addObserver(this);
        }

        public int afterUserSettingData(OpenAccessClientData client, WhatDaq what, int error, int escl, byte[] data,
                Date timeStamp)
        {
            // Only a setting on property 3 requests an additional download for this client; any
            // other property is ignored, and 0 is returned either way.
            if (what.getPropertyIndex() == 3)
            {
                if (classBugs)
                    System.out.println("HALORT OAC reset!");
                myCaller.getClientDownloadSource();
                OpenAccessClientService.getOpenAccessClientService(myCaller.getClient()).additionalDownload(null, true);
            }
            return 0;
        }

    } // Class ConsReseter

} // end Halort class
