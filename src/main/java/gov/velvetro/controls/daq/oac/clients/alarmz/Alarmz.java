/*
 * Runs the ALARMZ open-access client: after each client download it prunes and sorts repository
 * entries, downloads their values, starts a DAQ job whose callback stores new values, and rebuilds
 * named alarms from the property 4 entries. Local alarms expire through a periodic scan, while
 * remote alarms keep a callback URL that is asked to repost after a big clear. Alarms are posted
 * and cleared through an XML-RPC server started during a full pass, saved to a scratch file on
 * termination and restored on the first download. The alarm map and lists are guarded by the lock
 * on this; the counters and thisClient are static.
 */
package gov.velvetro.controls.daq.oac.clients.alarmz;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AeolusRequest;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BigClearObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDownload;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.servers.sendpost.SendPostServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xmlrpc.WebServer;

public class Alarmz
 extends OpenAccessClientStub
 implements BigClearObserver, DataEventObserver, AfterUserSettingObserver
{
    /**
     * Debug switch that turns on extra trace lines in the monitor callback and the alarm rebuild;
     * it is static, so it applies to every instance at once.
     */
    private static boolean classBugs = false;
    
    /**
     * Counters shown by reportStatistics; they are static and shared by every instance, and a
     * counter whose value is zero is left out of the report.
     */
    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;
    private static int numStub = 0;
    private static int numDownloadComplete = 0;
    private static int numActivation = 0;
    private static int numTermination = 0;
    
    private static final int ALARMZ_XMLRPC_PORT = 4352;
    
    /**
     * Set by each constructor, so it holds the last Alarmz built; dumpPools and the node
     * comparisons in clientDownloadComplete read it.
     */
    protected static Alarmz thisClient = null;
    
    private boolean initialized = false;
    /**
     * Alarms keyed by device name, with the same objects also split by subtype below;
     * clientDownloadComplete replaces all three together under the lock on this.
     */
    private HashMap<String, Alarm> alarms = new HashMap<String, Alarm>();
    private ArrayList<Alarm> localAlarms = new ArrayList<Alarm>();
    private ArrayList<Alarm> remoteAlarms = new ArrayList<Alarm>();
    /**
     * Periodic event whose firings reach update, which lets local alarms expire; it is observed
     * only after the first download completes.
     */
    private DataEvent localScanEvent = new DeltaTimeEvent(10000L, false);
    /**
     * Serialized alarm snapshot, written on termination and read once, then deleted, on the first
     * download.
     */
    private String alarmsFile = Monitor.scratchDirectory()
        + System.getProperty("file.separator") + "alarms_flush.ser";
    private WebServer xmlrpcServer = null;
    private AlarmsXmlRpcInterface xmlRpcInterface = null;
    /**
     * True from the start of the follow-up download until the next clientDownloadComplete call,
     * which then returns early instead of repeating the whole scan.
     */
    private boolean downloadingAlarms = false;
    /**
     * Monitor job from the latest full pass; each pass stops the previous job before starting its
     * replacement.
     */
    private DaqJob alarmMonitorJob = null;
    
    public Alarmz(OpenAccessClient client)
    {
        super(client);
        
        thisClient = this;
        
        numStub++;
        
        // SendPostServer is started again for every construction, including each call to
        // getAlarmz.
        launchUnrelatedStuff();
    }

    /**
     * Builds a new instance on each call, so every call bumps numStub, starts another
     * SendPostServer thread and replaces thisClient.
     */
    public static Alarmz getAlarmz()
    {
        return new Alarmz(OpenAccessHost.getClient("ALARMZ"));
    }

    //  OpenAccessClientStub
    @Override
    public DataSource getClientDownloadSource()
    {
        // This value is passed as the download source to the OpenAccessClientDownload built in
        // clientDownloadComplete.
        return null;
    }
    
    //  OpenAccessClientStub
    @Override
    public void clientDownloadComplete(boolean initialDownload)
    {
        // The count includes calls that take the early return below. Each call either just clears
        // downloadingAlarms, or prunes and sorts the repository, downloads values, restarts the
        // monitor job, rebuilds the alarm lists and sets up XML-RPC if that is not done yet.
        numDownloadComplete++;
        
        LinkedList<OpenAccessClientData> needReading =
            new LinkedList<OpenAccessClientData>();
        LinkedList<OpenAccessClientData> needStatus =
            new LinkedList<OpenAccessClientData>();
        AcceleratorDevicesItem readings = new AcceleratorDevicesItem();
        AcceleratorDevicesItem statuses = new AcceleratorDevicesItem();
        Iterator<OpenAccessClientData> iter;
        OpenAccessClientData data;
        DeltaTimeEvent event;
        OpenAccessClientData tmpData;
        
        // One-time setup on the first call; saved alarms are restored before the rebuild further
        // down, so the copy constructors there carry their state over.
        if (!initialized)
        {
            initialized = true;
            
            AeolusRequest.addBigClearObserver(this);
            
            readAlarms();
            
            localScanEvent.addObserver(this);
        
            //  Time for any setup related to the initial download.
            setupUnrelatedStuffAfterInitialDownload();
        }
    
        // The flag is set just before the follow-up download starts, so the next call ends here;
        // without it each pass would start yet another download.
        if (downloadingAlarms)
        {
            //  The follow-up download for monitored front-ends has finished.
            downloadingAlarms = false;
            
            System.out.println("Alarmz, clientDownloadComplete, finished downloading alarms");
                
            return;
        }
        
        //  Run the entire client repository looking for monitored front-end
        //  readings/status.
        iter = getClientRepository().getClientDataEntries();
        // Property 5 entries are queued for status and property 1 entries for readings; property
        // 12 and 4 entries stay only when their node matches this client's pseudo node and are
        // otherwise removed from the repository. Other properties are left alone.
        while (iter.hasNext())
        {
            data = iter.next();
            switch (data.getDevice().getPropertyIndex())
            {
            case 5:
                needStatus.add(data); //status for monitored front-ends
                break;
              
            case 1:
                needReading.add(data); //reading for monitored front-ends
                break;
                
            case 12:
                // Nodes are compared through their toString forms, so a match needs identical
                // text.
                if (data.getDevice().getNodeInfo().toString().equals(
                    thisClient.getClient().getPseudoAcnetNodeInfo().toString()))
                {
                    // Keep the local SMS information
                }
                else
                {
                    System.out.println("found monitored front-end reading: " 
                        + data + "," + data.getDevice().getNodeInfo().toString() 
                        + ", " + thisClient.getClient().getPseudoAcnetNodeInfo().toString());
                    data.removeFromRepository();
                }
                break;
            case 4:
                if (data.getDevice().getNodeInfo().toString().equals(
                    thisClient.getClient().getPseudoAcnetNodeInfo().toString()))
                {
                    // Keep the local SMS information
                }
                else
                {
                    System.out.println("found monitored front-end status: " 
                        + data);
                    data.removeFromRepository();
                }
                break;
            }
        }
        
        System.out.println("needReading before scan has " + needReading.size()
            + " entries");
        // For each queued reading the device's property 12 entry is looked up; when it exists and
        // sits on the pseudo node, the device is dropped from this list only, not from the
        // repository.
        iter = needReading.iterator();
        while (iter.hasNext())
        {
            tmpData = iter.next();
            // Remove items that are for local SMS devices
           tmpData = getClientRepository().getClientData(tmpData.getDevice().getDeviceIndex(), 12);
           if (tmpData!=null && tmpData.getDevice().getNodeInfo().toString().equals(
            thisClient.getClient().getPseudoAcnetNodeInfo().toString()))
          {
            iter.remove();
          }
        }

        //  Create common item used to monitor for all front-end readings.
        event = new DeltaTimeEvent(1000L);

        //  Use the monitored front-end readings to construct a data request
        //  which is an item of AcceleratorDevice's and an onEvent item of
        //  AcceleratorDeviceOnEvent's.
        System.out.println("needReading after scan has " + needReading.size()
            + " entries");
        // Each reading adds a property 12 AcceleratorDevice to the download item and an on-event
        // entry under the plain device name to the monitor item.
        for (OpenAccessClientData d : needReading)
        {
            System.out.println("need reading for: " + d);

            readings.addDevice(new AcceleratorDevice(
                d.getDevice().getDeviceIndex(),
                12, 0, 0));

            String deviceName = d.getDevice().getDeviceName();

            //  A marker of 0xFF in byte 12 selects the clock event in byte 13.
            if ((d.getData()[12] & 0xFF) == 0xFF)
            {
                ClockEvent clockEvent = new ClockEvent(
                    (int )d.getData()[13] & 0xFF, false, 0L, true);

                statuses.addDevice(new AcceleratorDeviceOnEvent(
                    deviceName, clockEvent));
            }
            else
            {
                statuses.addDevice(
                    new AcceleratorDeviceOnEvent(deviceName, event));
            }
        }

        //  Run the list looking for monitored front-end status.
        System.out.println("needStatus before scan has " + needStatus.size()
            + " entries");
        // Same pruning as for readings, checked against the device's property 4 entry instead.
        iter = needStatus.iterator();
        while (iter.hasNext())
        {
            tmpData = iter.next();
            // Remove items that are for local SMS devices
           tmpData = getClientRepository().getClientData(tmpData.getDevice().getDeviceIndex(), 4);
           if (tmpData!=null && tmpData.getDevice().getNodeInfo().toString().equals(
            thisClient.getClient().getPseudoAcnetNodeInfo().toString()))
          {
            iter.remove();
          }
        }
       System.out.println("needStatus after scan has " + needStatus.size()
        + " entries");

        //  Use the clients that have or need status to construct a data
        //  request which is an item of AcceleratorDevice's and an onEvent
        //  item of AcceleratorDeviceOnEvent's.
        for (OpenAccessClientData d : needStatus)
        {
            System.out.println("need status for: " + d);

            // Status entries add a property 4 AcceleratorDevice to the same download item used for
            // readings.
            readings.addDevice(new AcceleratorDevice(
                d.getDevice().getDeviceIndex(),
                4, 0, 0));

            String deviceName = d.getDevice().getDeviceName();

            // Only status entries pass their name through DeviceRequest.changeProperty with '|'
            // before it goes into the monitor item; reading entries keep the plain name.
            deviceName = DeviceRequest.changeProperty(deviceName, '|');
            //  A marker of 0xFF in byte 12 selects the clock event in byte 13.
            if ((d.getData()[12] & 0xFF) == 0xFF)
            {
                ClockEvent clockEvent = new ClockEvent(
                    (int )d.getData()[13] & 0xFF, false, 0L, true);
                
                statuses.addDevice(new AcceleratorDeviceOnEvent(
                    deviceName, clockEvent));
            }
            else
            {
                statuses.addDevice(
                    new AcceleratorDeviceOnEvent(deviceName, event));
            }
        }
        
        //  Download the new data common to both front-end status and reading.
        OpenAccessClientService service =
            OpenAccessClientService.getOpenAccessClientService(getClient());
            
        downloadingAlarms = true;
            
        // One download covers every property 12 and property 4 device gathered above, using this
        // client's report-to target and repository.
        new OpenAccessClientDownload(
            service,
            getClientReportTo(),
            getClientDownloadSource(),
            readings,
            getClientRepository(),
            getClient().isUnderTest());
                
        //  Start monitoring the monitored front-ends' readings and status.
        downloadingAlarms = true;
        
        try
        {
            // The job from the previous pass is stopped so it does not keep running beside the new
            // one.
            if (alarmMonitorJob != null)
                alarmMonitorJob.stop();
                
            AcceleratorSource as = new AcceleratorSource();
            AlarmMonitorCallback rd = new AlarmMonitorCallback();
            EmptyDataEvent ede = new EmptyDataEvent();
            DaqUser du = getDaqUser();
            
            DaqJobControl djc =
                new DaqJobControl(null, null, null, false);
                
            // The job delivers the on-event items in statuses to AlarmMonitorCallback. A failure
            // while building or starting it is only printed, and the field keeps whatever it last
            // held.
            alarmMonitorJob =
                new DaqJob(as, rd, statuses, ede, du, djc);
                
            alarmMonitorJob.setLocalJob();
            
            alarmMonitorJob.start();
        }
        
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        //  Rebuild the alarm lists from the repository's status entries,
        //  keeping the state of alarms that already existed.
        synchronized (this)
        {
            // Remote alarms are cleared first, and afterBigClear at the end of this method asks
            // their callbacks whether to post again; the lock on this is reentrant, so the nested
            // lock in beforeBigClear does not block.
            beforeBigClear();
            
            HashMap<String, Alarm> newAlarms = new HashMap<String, Alarm>();
            ArrayList<Alarm> newLocals = new ArrayList<Alarm>();
            ArrayList<Alarm> newRemotes = new ArrayList<Alarm>();
            iter = getClientRepository().getClientDataEntries();
    
            while (iter.hasNext())
            {
                data = iter.next();
                // Each property 4 entry yields one alarm named by its device. An existing alarm of
                // the same subtype is copied so its state survives; a missing one, or one of the
                // other subtype, is replaced by a fresh alarm. Alarms whose entries are gone are
                // dropped.
                if (data.getDevice().getPropertyIndex() == 4)
                {
                    System.out.println("alarm: " + data);

                    data.setStatus(2);

                    String deviceName = data.getDevice().getDeviceName();
                    Alarm alarm = alarms.get(deviceName);
                    Alarm newAlarm;

                    if (data.isRemote())
                    {
                        if (classBugs)
                            System.out.println("adding remote alarm: " + deviceName);

                        if ((alarm != null) && (alarm instanceof RemoteAlarm))
                        {
                            newRemotes.add(
                                newAlarm = new RemoteAlarm((RemoteAlarm )alarm));
                        }
                        else
                        {
                            newRemotes.add(
                                newAlarm = new RemoteAlarm(deviceName));
                        }
                    }
                    else
                    {
                        if ((alarm != null) && (alarm instanceof LocalAlarm))
                        {
                            newLocals.add(
                                newAlarm = new LocalAlarm((LocalAlarm )alarm));
                        }
                        else
                        {
                            newLocals.add(
                                newAlarm = new LocalAlarm(deviceName));
                        }
                    }

                    newAlarms.put(deviceName, newAlarm);
                }
            }

            // The three collections are swapped together while the lock is held, so update,
            // writeAlarms and beforeBigClear, which also lock this, see a matching set.
            alarms = newAlarms;
            localAlarms = newLocals;
            remoteAlarms = newRemotes;
        }

        //  Initialize the XML-RPC interface if we haven't done so yet.
        if (xmlrpcServer == null)
        {
            // If the WebServer constructor throws, the field stays null and the next full pass
            // tries again. The handler makes the public methods of AlarmsXmlRpcInterface callable
            // under the name ALARMZ.
            try
            {
                xmlrpcServer = new WebServer(ALARMZ_XMLRPC_PORT);
                xmlrpcServer.addHandler("ALARMZ",
                    xmlRpcInterface = new AlarmsXmlRpcInterface());

                System.out.println("ALARMZ: XML-RPC interface active on port "
                    + ALARMZ_XMLRPC_PORT);
            }
            catch (Exception e)
            {
                System.out.println("ALARMZ: Unable to setup XML-RPC interface: " + e);
                e.printStackTrace();
            }
        }

        //  Time for any actions that have to be performed after big clear.
        afterBigClear();
    }
  
    public static void setClassBugs(boolean classBugs)
    {
        Alarmz.classBugs = classBugs;
    }
    
    public static boolean isClassBugs()
    {
        return classBugs;
    }
    
    /**
     * Receives the monitored front-end data and stores successful readings
     * in the client repository.
     */
    public class AlarmMonitorCallback
     extends MonitorChangeDisposition
     implements ReceiveData
    {
        private static final long serialVersionUID = 1L;
    
        public AlarmMonitorCallback()
        {
            super(false);
        }
    
        @Override
        public void receiveData(
            WhatDaq whatDaq,
            int cycleTimeStamp,
            int status,
            int offset,
            byte[] data,
            Date whenDate,
            CollectionContext context,
            boolean last)
        {
            // Values are matched to their repository entry by the request's device and property
            // index; an unknown pair is only logged, and only when classBugs is set.
            OpenAccessClientData localData =
                Alarmz.this.getClientRepository().getClientData(
                    whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex());
        
            if (localData == null)
            {
                if (classBugs)
                    System.out.println(
                        "AlarmMonitorCallback, receiveData; "
                        + "cannot locate data for " + whatDaq);
            }
            else
            {
                // The status is printed as its low 16 bits in hex, so -1 shows as ffff.
                if (classBugs)
                    System.out.println(
                        "AlarmMonitorCallback, receiveData for "
                        + whatDaq + ", err: "
                        + Integer.toHexString(status & 0xFFFF));
        
                // Only status 0 updates the entry. It copies the entry's default length starting
                // at offset, so data must hold at least offset plus that many bytes.
                if (status == 0)
                {
                    byte[] ba = new byte[localData.getDevice().getDefaultLength()];
                    System.arraycopy(data, offset, ba, 0, ba.length);

                    localData.setData(
                        false, status, 0, ba, whenDate, false);
                }
            }
        
            // Runs for every delivery, including unknown entries and failed statuses.
            completionCheck(cycleTimeStamp);
        }
    }

    //  OpenAccessClientStub
    @Override
    public void clientActivation()
    {
        numActivation++;
    }

    
    //  OpenAccessClientStub
    @Override
    public void clientTermination()
    {
        // Stops the XML-RPC server if one was created and saves the alarms, so the first download
        // of the next run can restore them.
        numTermination++;
        
        if (xmlrpcServer != null)
            xmlrpcServer.shutdown();

        writeAlarms();
    }
    

    //  OpenAccessClientStub
    @Override
    public String clientStatistics()
    {
        return reportStatistics();
    }

    public static String dumpPools(
        boolean catalogCycle,
        boolean server,
        boolean polling,
        boolean channel,
        boolean entries,
        boolean stats,
        boolean time,
        boolean details)
    {
        // Only the stats, entries and details flags change the output. Details lists only alarms
        // currently in alarm, and both entries and details need an instance in thisClient.
        StringBuffer sb = new StringBuffer();

        sb.append("OpenAccessClient Alarms[entries][details][stats]:");

        if (stats)
        {
            sb.append("\r\n" + reportStatistics());
        }

        if (entries && (thisClient != null))
        {
            sb.append("\r\n" + thisClient.getClientRepository().listEntries(
                true, details, details, details));
        }

        if (details && (thisClient != null))
        {
            sb.append("\r\n\r\nLocal Alarms:\r\n");
            
            for (int i = 0; i < thisClient.localAlarms.size(); i++)
            {
                Alarm a = thisClient.localAlarms.get(i);
                if (a.inAlarm())
                {
                    sb.append(a.toString());
                    sb.append("\r\n");
                }
            }
            
            sb.append("\r\n\r\nRemote Alarms:\r\n");
            
            for (int i = 0; i < thisClient.remoteAlarms.size(); i++)
            {
                Alarm a = thisClient.remoteAlarms.get(i);
                if (a.inAlarm())
                {
                    sb.append(a.toString());
                    sb.append("\r\n");
                }
            }
        }

        sb.append("\r\n");

        return sb.toString();
    }

    public static String reportStatistics()
    {
        // The count goes up before the report is built, so the first call already prints
        // numReportStatistics: 1.
        numReportStatistics++;

        StringBuffer sb = new StringBuffer();

        sb.append("\r\nOpenAccessClientStub Alarms:");
        if (numStub != 0)
            sb.append("\r\n\tnumStub: " + numStub);
        if (numDownloadComplete != 0)
            sb.append("\r\n\tnumDownloadComplete: "
                + numDownloadComplete);
        if (numActivation != 0)
            sb.append("\r\n\tnumActivation: "
                + numActivation);
        if (numTermination != 0)
            sb.append("\r\n\tnumTermination: "
                + numTermination);
        if (lastClearedStatistics != null)
            sb.append("\r\n\tlastClearedStatistics: "
                + lastClearedStatistics);
        if (numReportStatistics != 0)
            sb.append("\r\n\tnumReportStatistics: "
                + numReportStatistics);

        return sb.toString();
    }

    public static void clearStatistics()
    {
        // Resets the download, activation and termination counts; numStub and numReportStatistics
        // keep their values.
        lastClearedStatistics = new Date();

        numDownloadComplete = 0;
        numActivation = 0;
        numTermination = 0;
    }
        
    //  BigClearObserver
    @Override
    public void beforeBigClear()
    {
        // Each entry is cast to RemoteAlarm; the rebuild and readAlarms put only RemoteAlarm
        // objects into this list.
        synchronized (this)
        {
            for (int i = 0; i < remoteAlarms.size(); i++)
                ((RemoteAlarm )remoteAlarms.get(i)).clear();
        }
    }
    
    //  BigClearObserver
    @Override
    public void afterBigClear()
    {
        // Asks each remote alarm's callback whether to post again; requestRepost skips alarms that
        // have no callback.
        for (int i = 0; i < remoteAlarms.size(); i++)
            ((RemoteAlarm )remoteAlarms.get(i)).requestRepost();
    }

    public class AlarmsXmlRpcInterface
    {
        /**
         * Number of pings so far; ping returns the value before incrementing, so the first ping
         * answers 0.
         */
        int pingCount = 0;
        
        public AlarmsXmlRpcInterface()
        {
        }
        
        /**
         * XML-RPC entry points; each returns 0 on success, and exceptions from postAlarm are
         * passed back to the caller as XML-RPC faults.
         */
        public int post(String deviceName, String callbackurl)
            throws Exception
        {
            postAlarm(deviceName, callbackurl);
            return 0;
        }
        
        public int post(String deviceName, int minutes)
            throws Exception
        {
            postAlarm(deviceName, minutes);
            return 0;
        }
        
        /**
         * Returns 0 even when no alarm has that name.
         */
        public int clear(String deviceName)
        {
            clearAlarm(deviceName);
            return 0;
        }
        
        public int ping()
        {
            return pingCount++;
        }
    }
    
    /**
     * Posts a local alarm for the given minutes; a missing name, or a remote alarm under that
     * name, raises an exception.
     */
    public void postAlarm(String deviceName, int minutes)
        throws Exception
    {
        Alarm a = alarms.get(deviceName);
        if ((a != null) && a.isLocal())
            ((LocalAlarm )a).post(minutes);
        else
            throw new Exception("Local alarm '" + deviceName + "' not found");
    }
    
    /**
     * Posts a remote alarm and stores its callback; a null URL, a missing name or a local alarm
     * under that name raises an exception.
     */
    public void postAlarm(String deviceName, String callbackUrl)
        throws Exception
    {
        Alarm a = alarms.get(deviceName);
        if ((a != null) && a.isRemote())
        {
            if (callbackUrl != null)
                ((RemoteAlarm )a).post(callbackUrl);
            else
                throw new Exception("Bad callback URL");
        }
        else
        {
            throw new Exception("Remote alarm '" + deviceName + "' not found");
        }
    }
    
    /**
     * Works on either subtype; unknown names are ignored.
     */
    public void clearAlarm(String deviceName)
    {
        Alarm a = alarms.get(deviceName);
        if (a !=null)
            a.clear();
    }
    
    //  DataEventObserver
    @Override
    public void update(
        DataEvent oldEvent,
        DataEvent newEvent)
    {
        // Only firings of localScanEvent are handled; each one lets every local alarm check its
        // deadline while the lock is held.
        if (oldEvent == localScanEvent)
        {
            synchronized (this)
            {
                for (int i = 0; i < localAlarms.size(); i++)
                    ((LocalAlarm )localAlarms.get(i)).update();
            }
        }
    }
    
    /**
     * Writes every alarm as its own object on one stream, which readAlarms reads back the same
     * way. The closing log line reports the map size even when writing failed.
     */
    void writeAlarms()
    {
        long startTime = System.currentTimeMillis();
        
        File alarmsFileFile = new File(alarmsFile);
        
        synchronized (this)
        {
            try
            {
                FileOutputStream fos = new FileOutputStream(alarmsFileFile);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                
                Iterator<Alarm> ia = alarms.values().iterator();
                while (ia.hasNext())
                    oos.writeObject(ia.next());
                
                oos.close();
                fos.close();
            }
            catch (Exception e)
            {
                System.out.println("ALARMZ: writeAlarms() " + e);
                e.printStackTrace();
            }
            
            System.out.println("ALARMZ: Wrote " + alarms.size() + " alarms in "
                + (System.currentTimeMillis() - startTime) + " mSec to "
                + alarmsFile);
        }
    }
    
    /**
     * Reads alarms until the file has no bytes left, adding each one to the map and to the list
     * for its subtype, then deletes the file so the snapshot is restored only once. A missing file
     * just means there is nothing to restore.
     */
    void readAlarms()
    {
        long startTime = System.currentTimeMillis();
        
        int numAlarms = 0;
        
        File alarmsFileFile = new File(alarmsFile);
        
        synchronized (this)
        {
            try
            {
                FileInputStream fis = new FileInputStream(alarmsFileFile);
                ObjectInputStream ois = new ObjectInputStream(fis);
                
                while (fis.available() > 0)
                {
                    Alarm a = (Alarm )ois.readObject();
                    numAlarms++;
                    
                    synchronized (alarms)
                    {
                        alarms.put(a.getDeviceName(), a);
                    }
                    
                    if (a instanceof LocalAlarm)
                    {
                        synchronized (localAlarms)
                        {
                            localAlarms.add(a);
                        }
                    }
                    
                    if (a instanceof RemoteAlarm)
                    {
                        synchronized (remoteAlarms)
                        {
                            remoteAlarms.add(a);
                        }
                    }
                }
                
                ois.close();
                fis.close();
                
                alarmsFileFile.delete();
            }
            catch (FileNotFoundException e)
            {
                System.out.println("ALARMZ: no alarms to restore");
            }
            catch (Exception e)
            {
                System.out.println("ALARMZ: readAlarms() " + e);
                e.printStackTrace();
            }
            
            System.out.println("ALARMZ: Read " + numAlarms + " alarms in "
                + (System.currentTimeMillis() - startTime) + " mSec from "
                + alarmsFile);
        }
    }
    
    /**
     * SendPostServer.main runs on its own thread so construction does not wait for it; the catch
     * only sees failures in starting the thread, not errors thrown inside main.
     */
    void launchUnrelatedStuff()
    {
        try
        {
            System.out.println("ALARMZ: Launching SendPostServer");
            
            new Thread()
            {
                @Override
                public void run()
                {
                    SendPostServer.main();
                }
            }.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Registers this instance as an observer of G:SHTLOG property 3 when that entry exists; the
     * result of listEntries is not used.
     */
    void setupUnrelatedStuffAfterInitialDownload()
    {
        getClientRepository().listEntries(true, true, true, true);
        OpenAccessClientData oacd;
        oacd = getClientRepository().getClientData("G:SHTLOG", 3);
        if (oacd != null)
        {
            oacd.addObserver(this);
            System.out.println("OAC ALARMZ: G:SHTLOG found in repository");
        }
        else
        {
            System.out.println("OAC ALARMZ: G:SHTLOG not in repository");
        }
    }

    /**
     * Restarts SendPostServer on each reported user setting and passes the execution status back
     * unchanged.
     */
    @Override
    public int afterUserSettingData(
        OpenAccessClientData data,
        WhatDaq whatDaq,
        int executionStatus,
        int cycleTimeStamp,
        byte[] newSettingBytes,
        Date when)
    {
        System.out.println("OAC ALARMZ: restarting SendPostServer");
        SendPostServer.restartServer();
        
        return executionStatus;
    }
}
