package gov.velvetro.controls.daq.oac.clients.monitr;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.callback.ReportCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.context.Gets32TimestampContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.db.DeviceInfo;
import gov.velvetro.controls.daq.db.DeviceInfoCache;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.AcnetNodeStatusItem;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.DataConstructorObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clients.monitr.email.WebEventNotify;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.daq.snap.SuperCycleClockErrorObserver;
import gov.velvetro.controls.daq.snap.TimeStamper;
import gov.velvetro.controls.db.DbServer;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * The callbacks for the implemented interfaces are dataConstructor, superCycleClockError,
 * afterUserSettingData, digitalAlarm, analogAlarm, beforeReturningData and update; the constructor
 * and clientDownloadComplete register this instance with the objects that call them.
 */
public class Monitr extends OpenAccessClientStub implements DataConstructorObserver, SuperCycleClockErrorObserver, AfterUserSettingObserver, DigitalAlarmCallback, AnalogAlarmCallback, BeforeReadObserver, DataEventObserver, DbServer.Constants{

	/**
	 * Debug switch: when true, methods print progress to standard output, and reportStatistics
	 * also rewrites the dabble input file on every call.
	 */
	private static boolean classBugs = false;
	/**
	 * The counters below are static, so they sum over every Monitr built in the process;
	 * clearStatistics resets most of them but leaves numStub and this one.
	 */
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	private static int numStub = 0;
	private static int numDownloads = 0;
	private static int numDownloadComplete = 0;
	private static int numActivation = 0;
	private static int numTermination = 0;
	private static int numReportInitial = 0;
	private static int numReportUpdate = 0;
	private static int numReportTrouble = 0;
	private static int numReportFinal = 0;
	private static int numReportOk = 0;
	private static int numDaeFrontEndClear = 0;
	private static int numReportAlarm = 0;
	private static int numNullMessage = 0;
	private static int numNoClientData = 0;
	
	/**
	 * Four-byte payloads for J:<node> property 4 entries: okData is all zero and alarmData has
	 * only its first byte set to 1, and setAlarmData tells them apart by that first byte alone.
	 * Being static, they are rebuilt by each new instance.
	 */
	private static byte[] okData = null;
	private static byte[] alarmData = null;
	private static final int dataLength = 4;

	/**
	 * Text logs that only grow: nothing in this class empties them, not even clearStatistics, and
	 * dumpPools prints them whole.
	 */
	private static StringBuffer updateReports = new StringBuffer();
	private static StringBuffer troubleReports = new StringBuffer();
	private static String lastReport = null;
	private static String lastNullMessage = null;
	private static String lastDuplicateMessage = null;
	/**
	 * Status report job; it is static and assigned at most once, so only one is built per process
	 * even when several instances see a download complete.
	 */
	private static DaqJob job = null;
	/**
	 * Last constructed instance; the static dumpPools reaches instance state through it.
	 */
	static Monitr thisClient = null;

	/**
	 * These entries are resolved on the first completed download and stay null before that, so
	 * superCycleClockError does nothing and the == tests in afterUserSettingData and
	 * beforeReturningData cannot match until then.
	 */
	private OpenAccessClientReadingSettingData superCycleErrorData = null;
	private OpenAccessClientReadingSettingData eventNotifySetting = null;
	private OpenAccessClientReadingSettingData alarmSnoozeSetting = null;
	private OpenAccessClientReadingSettingData alarmSnoozeNameSetting = null;
	private OpenAccessClientReadingSettingData alarmUnsnoozeSetting = null;
	private OpenAccessClientReadingSettingData alarmSnoozeCount = null;
	/**
	 * Gates the one-time wiring in clientDownloadComplete.
	 */
	private boolean firstDownload = true;
	private WebEventNotify webEventNotify = null;
	/**
	 * Copied from the host stub; when true, no WebEventNotify is created, so Z:MONITR settings
	 * trigger nothing.
	 */
	private boolean isClientUnderTest = false;
    /**
     * Alarm scalings delivered by analogAlarm and digitalAlarm during setBypassState's read job;
     * setBypassState sets both back to null when it finishes.
     */
    AnalogAlarmScaling aas;
    DigitalAlarmScaling das;

    /** 1-second timer for snoozing */
    DeltaTimeEvent bypassSnoozeTimer = new DeltaTimeEvent(1000);
    /** Active snooze entries, checked for expiry each second */
    List<BypassSnooze> bypassSnoozeList = Collections.synchronizedList(new LinkedList<>());
    /** Monitor of the bypass devices */
    BypassMonitor bypassMon;
    /** Flag that allows us to restart the bypass monitor when necessary */
    boolean restartBypassMon = true;
    
    /** this describes the monitors that are used to check node timestamps */
    HashMap<String, OpenAccessClientReadingSettingData> nodeTimeMonitors = new HashMap<>();
    /** this is the job used to check node timestamps */
    DaqJob nodeTimeMonitorJob = null;
	
	/**
	 * okData and alarmData are static, so each construction rebuilds the arrays that other
	 * instances also use.
	 */
	public Monitr(OpenAccessClient ostub){
		super(ostub);
		thisClient = this;
		isClientUnderTest = ostub.isUnderTest();
		numStub++;
		getClientRepository().addConstructorObserver(this);
		okData = new byte[dataLength];
		alarmData = new byte[dataLength];
		// New Java arrays already hold zeros; only alarmData[0] = 1 makes the two payloads differ.
		for(int i = 0; i < dataLength; i++){
			okData[i] = alarmData[i] = 0;
		}
		alarmData[0] = 1;
		new MonitrAcnetReplier(this);
		
		// Makes update run on each tick of bypassSnoozeTimer.
		bypassSnoozeTimer.addObserver(this);
	}

	/**
	 * Builds a new instance on every call against the host's MONITR client; it does not hand back
	 * an existing one.
	 */
	public static Monitr getMonitr(){
		return new Monitr(OpenAccessHost.getClient("MONITR"));
	}
	
	/**
	 * Return null
	 */
	public DataSource getClientDownloadSource(){
		return null; // no download from dabble file
	}
	
	/**
	 * Called per device while the download builds entries. Property 3 entries return before the
	 * count, so numDownloads counts every other property; property 4 entries start at okData, so
	 * no node begins in alarm until a report says so.
	 */
	public void dataConstructor(OpenAccessClientData oacd, WhatDaq device){
		if(device.getPropertyIndex() == 3)
			return;
		if(classBugs)
			if(numDownloads == 0)
				System.out.println("Monitr, 1st dataConstructor() " + device);
		if(device.getPropertyIndex() == 4)
			oacd.setData(false, 0, 0, okData, new Date(), true);
		numDownloads++;
	}

	/**
	 * Runs after every download: the first call wires settings and snoozes, each call audits the
	 * entries, the status job is started once per process, and the node time job restarts only
	 * when new time devices were found.
	 */
	public void clientDownloadComplete(boolean success){
		numDownloadComplete++;
		if(classBugs)
			System.out.println("Monitr, clientDownloadComplete(), count " + numDownloads);
        // Runs once per instance; later downloads go straight to the audit below.
        if (firstDownload) {
            firstDownload = false;

            superCycleErrorData = (OpenAccessClientReadingSettingData) (getClientRepository().getClientData("G:SC4ERR", 12));
            TimeStamper.addSupercycleClockErrorObserver(this);

            eventNotifySetting = (OpenAccessClientReadingSettingData) (getClientRepository().getClientData("Z:MONITR", 13));
            eventNotifySetting.addObserver(this);
            // Restores saved snoozes into bypassSnoozeList without calling setBypassState; it only
            // rebuilds the list and asks update to rebuild the bypass monitor.
            setupAllSnoozers();
            alarmSnoozeSetting = (OpenAccessClientReadingSettingData) (getClientRepository().getClientData("G:SNOOZE", 13));
            alarmSnoozeSetting.addObserver(this);
            alarmSnoozeNameSetting = (OpenAccessClientReadingSettingData) (getClientRepository().getClientData("G:SNZNAM", 13));
            alarmSnoozeNameSetting.addObserver(this);
            alarmUnsnoozeSetting = (OpenAccessClientReadingSettingData) (getClientRepository().getClientData("G:UNSNOZ", 13));
            alarmUnsnoozeSetting.addObserver(this);
            // beforeReturningData fills this entry with the number of active snoozes on each read.
            alarmSnoozeCount = (OpenAccessClientReadingSettingData) (getClientRepository().getClientData("G:SNZCNT", 12));

            alarmSnoozeCount.addObserver(this);

            if (!isClientUnderTest) {
                webEventNotify = new WebEventNotify(getDaqUser(), isClientUnderTest);
                webEventNotify.reInitialize();
            }
        }

        /*
         * Flag indicating we added a new front-end node that has a time
         * device. This is kept outside the loop to minimize time
         * messing with the nodeTimeMonitorJob
         */
        boolean reconfigNodeTimeMonitorJob = false;

        // Walks every entry on each download. Device names are taken to carry a two-character
        // prefix such as "J:", which substring(2) strips to get the node name that AcnetNodeInfo
        // is queried with.
        Iterator oacdi = getClientRepository().getClientDataEntries();
        try {
            OpenAccessClientData oacd = null;
            String deviceName;
            while (oacdi.hasNext() ) {
                oacd = (OpenAccessClientData) oacdi.next();
                deviceName = oacd.getDevice().getDeviceName();
                String nodeName = deviceName.substring(2);
                int property = oacd.getDevice().getPropertyIndex();
                AcnetNodeInfo ani = AcnetNodeInfo.get(nodeName);
                if(property == 5) {
					if (ani == null)
						troubleReports.append("\r\nNo AcnetNodeInfo for " + nodeName + ", consider deleting " + deviceName);
					continue;
				}
				// Property 4 entries are reset to okData on every download, so any alarm
				// AlarmReporter set earlier is cleared until the next report for that node.
				if(property == 4){
			oacd.setData(false, 0, 0, okData, new Date(), true);
			continue;
		}
		/*
		 * If the node is a front end that is not an open access client and
		 * its readable device is neither documented nor obsolete, add it to
		 * the nodeTimeMonitor list
		 */
		if (property == 12) {
		    if (ani != null && ani.isFrontEnd() && !ani.isOpenAccessClient()) {
		        String readableDevice = ani.getReadableDevice();
		        if (readableDevice != null) {
		            DeviceInfo deviceInfo = DeviceInfoCache.get(readableDevice);
		            // containsKey keeps the first entry for a readable device; a later node naming
		            // the same readable device is skipped and does not trigger a job restart.
		            if (deviceInfo != null && !deviceInfo.isDocumented() && !deviceInfo.isObsolete() && !nodeTimeMonitors.containsKey(readableDevice)) {
		                nodeTimeMonitors.put(readableDevice, (OpenAccessClientReadingSettingData) oacd);
		                reconfigNodeTimeMonitorJob = true;
		                System.out.println("MONITR: Added " + nodeName + " to node time monitor list");
		            }
		        }
		    }
		}
            }
            // Second pass over the front ends from AcnetNodeInfo: each needs an X: Gets32 name and
            // a J: property 5 alarm block. Bit 0 of the block's first byte is read as alarm
            // enabled, so a clear bit on an operational node or a set bit on a non-operational one
            // draws a suggestion.
            List frontEnds = AcnetNodeInfo.getFrontEnds(true, false, true);
            oacd = null;
            for (Iterator i = frontEnds.iterator(); i.hasNext();) {
                AcnetNodeInfo ani = (AcnetNodeInfo) i.next();
                int gets32Index = DeviceNameIndex.deviceNameToIndex("X:" + ani.getName());
                // deviceNameToIndex results of zero or below are treated as no such device.
                if (gets32Index <= 0) {
                    troubleReports.append("\r\nNo Gets32 logname for " + ani + ", consider adding X:" + ani);
                }
                oacd = getClientRepository().getClientData("J:" + ani.getName(), 5);
                if (oacd == null) {
                    troubleReports.append("\r\nNo alarm block for " + ani + ", consider adding J:" + ani);
                    continue;
                }
                byte[] data = oacd.getData();
                if ((data[0] & 0x1) == 0) {
                    if (ani.isOperational()) {
                        troubleReports.append("\r\nConsider unbypassing operational node " + ani);
                    }
                    continue;
                }
                if ( !ani.isOperational()) {
                    troubleReports.append("\r\nConsider bypassing test node " + ani);
                }
            }
        } catch (Exception e) {
            // One exception ends both passes at that point; the job handling below still runs.
            troubleReports.append("\r\nMonitr, alarm check exception: " + e);
        }
        /*
         * This job is how we initialize the current alarm states. Thereafter,
         * we just respond to changes
         */
        if (job == null) {
			// The item and its report flags choose which node status reports the job delivers; its
			// disposition is an AlarmReporter, whose ReportCallback methods write the alarm data.
			AcnetNodeStatusItem item = new AcnetNodeStatusItem(true, true, true);
			item.setReportCharacteristics(false, true, false, false, false, true, false,
					true, true, true, true, false);
			DefaultDataEvent event = new DefaultDataEvent();
			DaqUser user = getDaqUser();
			DaqJobControl control = new DaqJobControl(null, null, null, false);
			// Source and disposition are two separate AlarmReporter instances; the counters and
			// buffers they touch are static and shared either way.
			DataSource source = new AlarmReporter();
			AlarmReporter reporter = new AlarmReporter();
			job = new DaqJob(source, reporter, item, event, user, control);
			job.setLocalJob();
			try{
				job.start();
			}
			catch(Exception e){
				// job is already assigned when start fails, so later downloads do not build or
				// start it again.
				System.out.println("Monitr report, job.start failed " + e.getMessage());
			}
		}

        /*
         * 'reconfigNodeTimeMonitorJob' indicates we found more time devices in
         * dabble entries. If so, stop the running job; it is restarted below
         */
        if (reconfigNodeTimeMonitorJob && nodeTimeMonitorJob != null) {
            try {
                nodeTimeMonitorJob.stop();
            } catch (Exception e) {
                System.out.println("MONITR: " + e);
            }
        }
        /*
         * Start the node time monitor job with the updated device list
         */
        if (reconfigNodeTimeMonitorJob && nodeTimeMonitors.size() > 0) {
            try {
                // Every device in nodeTimeMonitors goes into the new job, not just the ones added
                // now, since any old job was stopped above. The new NodeTimeMonitorDisposition
                // starts with an empty timestamp map, so each device's first reading reports only
                // its reply difference.
                AcceleratorDevicesItem item = new AcceleratorDevicesItem();
                Iterator nodeItr = nodeTimeMonitors.keySet().iterator();
                while (nodeItr.hasNext()) {
                    item.addDevice((String) nodeItr.next());
                }
                nodeTimeMonitorJob = new DaqJob(new AcceleratorSource(), new NodeTimeMonitorDisposition(), item,
                        new ClockEvent(2, true, 0, false), getDaqUser(), new DaqJobControl());
                nodeTimeMonitorJob.setLocalJob();
                System.out.println("MONITR: starting node time monitor job");
                nodeTimeMonitorJob.start();
            } catch (Exception e) {
                System.out.println("Exception running node time monitor job -- " + e);
            }
        }
    }

    /**
     * Reads every row of the snooze table into bypassSnoozeList. Adding through one fresh iterator
     * keeps database order and places the rows ahead of any existing entries. Any exception is
     * swallowed, keeping the rows added so far and leaving restartBypassMon unchanged.
     */
    void setupAllSnoozers() {
        try {
            /*
             * Read back any active alarm snoozes from the snooze database
             * and insert into our alarm list
             */
            ListIterator myItr = bypassSnoozeList.listIterator();
            ResultSet rs;
            DbServer dbServer;
            dbServer = DbServer.getDbServer("adbs");
            rs = dbServer.executeQuery("MONITR", "select * from snoozedb.alarm_snooze_info");
            while (rs.next()) {
                BypassSnooze bs = new BypassSnooze();
                bs.di = rs.getInt("device_index");
                bs.pi = rs.getInt("property");
                // The cast to long comes before the multiply: 3,000,000 seconds times 1000 is
                // 3,000,000,000 ms, past the int maximum of 2,147,483,647.
                bs.endTime = 1000 * (long) rs.getInt("end_snooze_time");
                myItr.add(bs);
            }
            restartBypassMon = true;
        } catch (Exception e) {
        }
    }

    /**
     * snoozeTime is an absolute end time in epoch milliseconds and is sent as whole seconds, so
     * 90,500 ms goes out as 90. The first column of the database reply picks the case: 0 means a
     * new snooze, which bypasses the alarm and adds a list entry; 1 means an existing one, whose
     * in-memory end time moves; any other value, or no row, changes nothing here.
     */
    void snooze(int di, int pi, long snoozeTime) {
        /* We treat restart as an update to snooze us forward */
        try {
            int snoozeStatus = -1;
            ResultSet rs = null;
            DbServer dbServer;
            dbServer = DbServer.getDbServer("adbs");
            rs = dbServer.executeQuery("MONITR",
                    "SELECT * from snoozedb.update_alarm_snooze_info (" + di + ", " + pi + ", "
                            + (int) (snoozeTime / 1000) + ")");
            if (rs.next()) {
                snoozeStatus = rs.getInt(1);
            }
            rs.close();
            if (snoozeStatus == 0) {
                System.out.println(
                        "MONITR:SNOOZE Bypassing " + (pi == 1 ? "Analog" : "Digital") + " Alarm for "
                                + DeviceNameIndex.deviceIndexToName(di) + " until " + new Date(snoozeTime));
                // The alarm is bypassed before the entry is listed; setBypassState blocks until
                // both of its jobs finish.
                setBypassState(di, pi, true);
                BypassSnooze bs = new BypassSnooze();
                bs.di = di;
                bs.pi = pi;
                bs.endTime = snoozeTime;
                // A fresh iterator's add puts the entry at the head of the list.
                bypassSnoozeList.listIterator().add(bs);
                restartBypassMon = true;
            } else if (snoozeStatus == 1) {
                ListIterator myItr = bypassSnoozeList.listIterator();
                while (myItr.hasNext()) {
                    BypassSnooze bs = (BypassSnooze) myItr.next();
                    if (bs.di == di && bs.pi == pi) {
                        System.out.println("MONITR:SNOOZE Updating " + (bs.pi == 1 ? "Analog" : "Digital")
                                + " Alarm for " + DeviceNameIndex.deviceIndexToName(bs.di) + " to "
                                + new Date(snoozeTime));
                        bs.endTime = snoozeTime;
                    }
                }
            }

        } catch (Exception e) {
            System.out.println("MONITR:SNOOZE - " + e);
        }
    }

    boolean unsnooze(int di, int pi, String reason) {
        return unsnooze(di, pi, null, reason);
    }

    /**
     * Linear scan for any entry with this device and property index; end times are not checked, so
     * an expired entry still counts until update removes it.
     */
    boolean isSnoozing(int di, int pi) {
        ListIterator<BypassSnooze> myItr = bypassSnoozeList.listIterator();
        while (myItr.hasNext()) {
            BypassSnooze bs = myItr.next();
            if (bs.di == di && bs.pi == pi) {
                return true;
            }
        }
        return false;
    }

    /**
     * The database delete comes first and gates the rest: a status other than 0, or no row,
     * returns false with the alarm and list untouched. On success the alarm is re-enabled and the
     * entry removed, either through the caller's iterator, which must sit on that entry right
     * after next(), or by a scan that drops every match. restartBypassMon is left to callers, and
     * an exception returns false even if setBypassState already ran.
     */
    boolean unsnooze(int di, int pi, ListIterator<BypassSnooze> myItr, String reason) {
        try {
            int snoozeStatus = -1;
            ResultSet rs = null;
            DbServer dbServer;
            dbServer = DbServer.getDbServer("adbs");
            rs = dbServer.executeQuery("MONITR", "SELECT * from snoozedb.delete_alarm_snooze_info (" + di + ", " + pi + ")");
            if (rs.next()) {
                snoozeStatus = rs.getInt(1);
            }
            rs.close();
            if (snoozeStatus != 0) {
                return false;
            }
            System.out.println("MONITR:SNOOZE Enabling " + (pi == 1 ? "Analog" : "Digital") + " Alarm for "
                    + DeviceNameIndex.deviceIndexToName(di) + " at " + new Date() + " Reason: " + reason);
            setBypassState(di, pi, false);
            if (myItr != null) {
                myItr.remove();
            } else {
                myItr = bypassSnoozeList.listIterator();
                while (myItr.hasNext()) {
                    BypassSnooze bs = myItr.next();
                    if (bs.di == di && bs.pi == pi) {
                        myItr.remove();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            System.out.println("MONITR:SNOOZE - " + e);
        }
        return false;
    }

	/**
	 * Refreshes G:SNZCNT with the current number of list entries just before its data is returned;
	 * other entries pass through. Exceptions are dropped, and the result is 0 in every case.
	 */
	public int beforeReturningData(DataEvent de, OpenAccessClientData oacd,
			WhatDaq whatDaq, int requestID, Date date) {
        try {
            if (oacd == alarmSnoozeCount) {
                ((OpenAccessClientReadingSettingData) oacd).putScaled(bypassSnoozeList.size());
            }

        } catch (Exception e) {
        }

        return 0;
    }

	/**
	 * Called when a user setting arrives. If for 'Z:MONITR' setting then
	 * tell web notify to refresh
	 */
	public int afterUserSettingData(OpenAccessClientData oacd, WhatDaq device, int errorCode,
			int dataLength, byte[] data, Date timestamp){
		// result stays 0 unless a removal finds no snooze (CLIB_NO_SUCH) or an unsnooze packet
		// fails to parse (DAE_OAC_INVALID_LENGTH); parse failures of the two snooze packets are
		// only printed and still return 0.
		int result = 0;
		if (oacd == eventNotifySetting) {
            if (webEventNotify != null) {
                webEventNotify.reInitialize();
            }
        } else if (oacd == alarmSnoozeSetting) {
            /*
             * Packet: device index, property index, end time in seconds.
             * An end time of zero removes the snooze
             */
            try {
                AcnetMessage myMessage = new AcnetMessage(data, data.length);
                int di = myMessage.getNextInt();
                int pi = myMessage.getNextInt();
                // Seconds become epoch milliseconds; 1000L makes the multiply long, so large
                // second counts do not overflow int.
                long endTime = 1000L * myMessage.getNextInt();
                // A zero end time removes the snooze; on success restartBypassMon makes update
                // rebuild the bypass monitor on its next tick.
                if (endTime != 0) {
                    snooze(di, pi, endTime);
                } else {
                    if (unsnooze(di, pi, "User setting with 0 endtime")) {
                        restartBypassMon = true;
                    } else {
                        result = AcnetErrors.CLIB_NO_SUCH;
                    }
                }
            } catch (Exception e) {
                System.out.println("MONITR:Snooze - bad packet size " + data.length);
            }
        } else if (oacd == alarmSnoozeNameSetting) {
            /*
             * Packet: 8-byte device name, end time in seconds
             */
            try {
                AcnetMessage myMessage = new AcnetMessage(data, data.length);
                byte[] buff = new byte[8];
                myMessage.getNextBytes(buff, buff.length);
                // The 8 bytes are decoded with the platform charset and trimmed; DeviceRequest
                // then supplies both the plain device name and the property, so no property index
                // travels in this packet.
                String deviceName = new String(buff).trim();
                DeviceRequest deviceRequest = new DeviceRequest(deviceName);
                int di = DeviceNameIndex.deviceNameToIndex(deviceRequest.getDeviceName());
                // An unknown name comes back as -1 and is ignored without an error code.
                if (di != -1) {
                    int pi = deviceRequest.getProperty();
                    long endTime = 1000 * (long) myMessage.getNextInt();
                    snooze(di, pi, endTime);
                }
            } catch (Exception e) {
                System.out.println("MONITR:Name Snooze - bad packet " + data.length);
            }
        } else if (oacd == alarmUnsnoozeSetting) {
            /*
             * Packet: device index, property index
             */
            try {
                AcnetMessage myMessage = new AcnetMessage(data, data.length);
                int di = myMessage.getNextInt();
                int pi = myMessage.getNextInt();
                // The setting entry's string form becomes part of the logged reason.
                if (unsnooze(di, pi, "User setting to " + alarmUnsnoozeSetting)) {
                    restartBypassMon = true;
                } else {
                    result = AcnetErrors.CLIB_NO_SUCH;
                }
            } catch (Exception e) {
                System.out.println("MONITR:Unsnooze - bad packet size " + data.length);
                result = AcnetErrors.DAE_OAC_INVALID_LENGTH;
            }
        }
        return (result);
	}

	/**
	 * Callback to update /store current measured mismatch between the 
	 * frequency of the machine and the time source.
	 */
	public void superCycleClockError(int clockError){
		// Null until the first download completes, so clock errors reported before that are
		// dropped.
		if(superCycleErrorData != null){
			try{
				superCycleErrorData.setDataAndLog(getClientLogger(), false, 0, 0, clockError, new Date(), false);
			}
			catch(Exception e){
				System.out.println("Cbshot, set supercycle error " + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives node status reports and maps them onto J:<node> property 4 entries: initialReport
	 * marks what is already down, and updateReport handles each change. It works on the outer
	 * class's static counters and buffers and reaches the repository through it.
	 */
	private class AlarmReporter extends DataSource implements Serializable, ReportCallback{

		private static final long serialVersionUID = 1L;

		public AlarmReporter(){
			super (12);
		}

		/**
		 * Sets alarmData on the entry of every dead engine and dead front end; a node with no J:
		 * property 4 entry is noted in updateReports and counted, and nodes not listed are left
		 * untouched.
		 */
		public void initialReport(String serviceName, Date timestamp){
			numReportInitial++;
			if(classBugs)
				System.out.println("Monitr, initial " + serviceName);
			updateReports.append("Initializing " + timestamp + "\r\n");
			Date now = new Date();
			DAEStatus daeStatus = null;
			OpenAccessClientData oacd = null;
			List l = DAEStatus.getDeadEngines();
			for(Iterator i = l.iterator(); i.hasNext();){
				daeStatus = (DAEStatus) i.next();
				oacd = getClientRepository().getClientData("J:" + daeStatus.name(), 4);
				if(oacd == null){
					updateReports.append("No clientData for " + daeStatus.name() + "\r\n");
					numNoClientData++;
					continue;
				}
				if(classBugs)
					System.out.println("Monitr, initial engine " + daeStatus.name() + " " + oacd);
				oacd.setData(false, 0, 0, alarmData, now, true);
			}
			String frontName = null;
			List frontEndNames = DAEStatus.getDeadFrontEnds(true, true);
			for(Iterator i = frontEndNames.iterator(); i.hasNext();){
				frontName = (String) i.next();
				oacd = getClientRepository().getClientData("J:" + frontName, 4);
				if(oacd == null){
					numNoClientData++;
					updateReports.append("No clientData for " + frontName + "\r\n");
					continue;
				}
				if(classBugs)
					System.out.println("Monitr, initial front-end " + frontName + " " + oacd);
				updateReports.append("Initially down: " + frontName + "\r\n");
				oacd.setData(false, 0, 0, alarmData, now, true);
			}
		}

		public void updateReport(String message, Date timestamp){
			numReportUpdate++;
			lastReport = message + " " + timestamp;
			if(classBugs)
				System.out.println("Monitr, update " + message);
			
			// The node name follows the first space; a name joined with '_'
			// is reduced to the part that is an open access client
			String nodeName = null;
			
			// With no space, nodeName stays null, and setAlarmData records the message as a null
			// message without touching any entry.
			int spaceIndex = message.indexOf(' ');
			
			if (spaceIndex != -1) {
				nodeName = message.substring(spaceIndex + 1);
			}
			
			// For "FE_is_down NODEA_NODEB", nodeName is "NODEA_NODEB", split at its first '_' into
			// "NODEA" and "NODEB"; the prefix wins if it is an open access client, else the
			// suffix. If neither is, or a lookup throws, the report is dropped without changing
			// any entry.
			int underIndex = (nodeName == null) ? -1 : nodeName.indexOf('_');
			
			if (underIndex != -1) {
				try {
					if (classBugs) {
						System.out.println("Monitr, about to strip " + nodeName);
					}
					String prefix = nodeName.substring(0, nodeName.indexOf('_'));
					String suffix = nodeName.substring(nodeName.indexOf('_') + 1);
					if (AcnetNodeInfo.get(prefix).isOpenAccessClient()) {
						nodeName = prefix;
					} else if (AcnetNodeInfo.get(suffix).isOpenAccessClient()) {
						nodeName = suffix;
					} else {
						System.out.println("Monitr, cannot find open access client within " + nodeName + ", prefix: "
								+ prefix + ", suffix: " + suffix);
						return;
					}
				} catch (Exception e) {
					System.out.println("Monitr, updateReport processing nodeName: " + nodeName);
					e.printStackTrace();
					return;
				}
			}
			// The four up prefixes set active and the four down prefixes set problem; any other
			// message leaves both false.
			boolean active = message.startsWith("FE_is_up");
			if(!active)
				active = message.startsWith("FE_announcing_up");
			if(!active)
				active = message.startsWith("DAE_is_up");
			if(!active)
				active = message.startsWith("DAE_announcing_up");
			
			boolean problem = message.startsWith("FE_is_down");
			if(!problem)
				problem = message.startsWith("FE_announcing_down");
			if(!problem)
				problem = message.startsWith("DAE_is_down");
			if(!problem)
				problem = message.startsWith("DAE_announcing_down");
			
			// Any DAE_announcing message, up or down, and DAE_is_down first reset every front end
			// that engine currently services to okData, through an "EngineClear" call with active
			// true, before the message itself is applied to nodeName.
			boolean clear = message.startsWith("DAE_announcing");
			if(!clear)
				clear = message.startsWith("DAE_is_down");
			if(clear){
				numDaeFrontEndClear++;
				AcnetNodeInfo ani = null;
				try{
					// If this lookup throws, ani stays null and is passed to DAEStatus.get as it
					// is.
					ani = AcnetNodeInfo.get(nodeName);
				}
				catch(Exception e){
					updateReports.append("no AcnetNodeInfo for " + nodeName);
				}
				List l = FrontEndStatus.getCurrentlyServicedNodes(DAEStatus.get(ani));
				for(Iterator i = l.iterator(); i.hasNext();){
					FrontEndStatus clearStatus = (FrontEndStatus)i.next();
					setAlarmData("EngineClear " + clearStatus.serviceName(), timestamp, true, false, clearStatus.serviceName());
				}
			}
			setAlarmData(message, timestamp, active, problem, nodeName);
		}
		
		/**
		 * && binds tighter than ||, so the guard returns when neither flag is set or nodeName is
		 * null. When both are set, problem wins because it is assigned last. Only first bytes are
		 * compared: an unchanged state goes to lastDuplicateMessage instead of updateReports, but
		 * the data is still rewritten with a new timestamp.
		 */
		public void setAlarmData(String message, Date timestamp, boolean active, boolean problem, String nodeName){
			if((!problem) && (!active) || (nodeName == null)){
				lastNullMessage = message + " " + timestamp;
				numNullMessage++;
				return;
			}
			OpenAccessClientData oacd = getClientRepository().getClientData("J:" + nodeName, 4);
			if(oacd == null){
				updateReports.append("No clientData for " + nodeName + " " + timestamp + "\r\n");
				numNoClientData++;
				return;
			}
			if(classBugs)
				System.out.println("Monitr " + nodeName + ", isUp: " + active + ", isDown: " + problem + ", " + oacd);
			byte[] data = null;
			if(active){
				numReportOk++;
				data = okData;
			}
			if(problem){
				numReportAlarm++;
				data = alarmData;
			}
			if(data != null){
				byte[] oldData = oacd.getData();
				if(oldData[0] == data[0])
					lastDuplicateMessage = message + " " + timestamp;
				else
					updateReports.append(message + " " + timestamp + "\r\n");
				oacd.setData(false, 0, 0, data, new Date(), true);
			}
		}
		
		/**
		 * Trouble and final reports are only counted and, in debug mode, printed; they change no
		 * alarm data.
		 */
		public void troubleReport(String message, Date timestamp){
			numReportTrouble++;
			if(classBugs)
				System.out.println("Monitr, trouble " + message);
		}

		public void finalReport(String message, Date timestamp){
			numReportFinal++;
			if(classBugs)
				System.out.println("Monitr, final " + message);
		}
	}

	public void clientActivation(){
		numActivation++;
	}
	
	public void clientTermination(){
		numTermination++;
	}
	
	public String clientStatistics(){
		return(reportStatistics());
	}

	/**
	 * Returns the statistics text only when statistics is requested; otherwise null, whatever
	 * detail says.
	 */
	public String clientDumpPool(boolean detail, boolean statistics){
		if(statistics)
			return(clientStatistics());
		return null;
	}

	/**
	 * Writes a dabble input file with one ADD J:<node> block per front end, then one per engine
	 * not already in the front-end list, so no node gets two blocks. Blocks differ only in the
	 * DGALBL PRO line, where one field follows isOperational. The front-end query matches the one
	 * the audit in clientDownloadComplete uses.
	 */
	public static void buildDabbelFile(){
		PrintWriter dabbelOutput = Monitor.daePrintWriter("fe",  "MonitrDabbelInput");
		List frontEnds = AcnetNodeInfo.getFrontEnds(true, false, true);
		AcnetNodeInfo ani = null;
		for(Iterator i = frontEnds.iterator(); i.hasNext();){
			ani = (AcnetNodeInfo) i.next();
			dabbelOutput.println("ADD J:" + ani.getName() + " ( \"Engine service monitor " + "\", " + "MONITR" + "  , " + "        " + ", 07FFFFFE )");
			dabbelOutput.println("SSDNHX " + "BASTAT" + " (001F/0000/0000/0000)");
			dabbelOutput.println("PRO " + "BASTAT" + " ( 4, 4, 60)");
			dabbelOutput.println("PDB " + "BASTAT" + " ( 01, 01, 00000001, 00000000, 00000000, 00000000, 4, 042A022E, 0454022E, 00000000, 00000000)");
			dabbelOutput.println("SSDNHX " + "DGALBL" + " (001F/0000/0000/0000)");
			if(ani.isOperational())
				dabbelOutput.println("PRO " + "DGALBL" + " ( 1, 20, 60, 00000000, 00000001, 4, 1, 1, 0, 0, 0, 1, 1, 0, 0)");
			else
				dabbelOutput.println("PRO " + "DGALBL" + " ( 1, 20, 60, 00000000, 00000001, 4, 1, 1, 0, 0, 0, 0, 1, 0, 0)");
			dabbelOutput.println("PRO " + "DGALTX" + " ( 00000001, 00000001, 7, \"RETDAT not responding\")");
			dabbelOutput.println("PRO " + "EXTEXT" + " ( 1, 1, 2, \"No     \", 4, \"Yes    \", \"RETDAT not responding \")");
		}
		List engines = AcnetNodeInfo.getEngines();
		for(Iterator i = engines.iterator(); i.hasNext();){
			ani = (AcnetNodeInfo) i.next();
			if(frontEnds.contains(ani))
				continue;
			dabbelOutput.println("ADD J:" + ani.getName() + " ( \"Engine service monitor " + "\", " + "MONITR" + "  , " + "        " + ", 07FFFFFE )");
			dabbelOutput.println("SSDNHX " + "BASTAT" + " (001F/0000/0000/0000)");
			dabbelOutput.println("PRO " + "BASTAT" + " ( 4, 4, 60)");
			dabbelOutput.println("PDB " + "BASTAT" + " ( 01, 01, 00000001, 00000000, 00000000, 00000000, 4, 042A022E, 0454022E, 00000000, 00000000)");
			dabbelOutput.println("SSDNHX " + "DGALBL" + " (001F/0000/0000/0000)");
			if(ani.isOperational())
				dabbelOutput.println("PRO " + "DGALBL" + " ( 1, 20, 60, 00000000, 00000001, 4, 1, 1, 0, 0, 0, 1, 1, 0, 0)");
			else
				dabbelOutput.println("PRO " + "DGALBL" + " ( 1, 20, 60, 00000000, 00000001, 4, 1, 1, 0, 0, 0, 0, 1, 0, 0)");
			dabbelOutput.println("PRO " + "DGALTX" + " ( 00000001, 00000001, 7, \"RETDAT not responding\")");
			dabbelOutput.println("PRO " + "EXTEXT" + " ( 1, 1, 2, \"No     \", 4, \"Yes    \", \"RETDAT not responding \")");
		}
		dabbelOutput.close();
	}
	
	public static void setClassBugs(boolean bugs){
		classBugs = bugs;
	}
	
	public static boolean isClassBugs(){
		return classBugs;
	}
	
	/**
	 * Static, so instance state comes through thisClient; before any Monitr exists, only the
	 * report buffers, any requested statistics and an empty snooze heading appear.
	 */
	public static String dumpPools(boolean showPoolBuffer, boolean showFreeBuffer, 
			boolean total, boolean threads, boolean entries, boolean statistics,
			boolean free, boolean details) {

		StringBuffer sb = new StringBuffer();
		sb.append("OpenAccessClient Monitr[entries][details][stats]:");
		sb.append("\r\n" + updateReports.toString());
		sb.append("\r\n" + troubleReports.toString());
		if (statistics) {
			sb.append("\r\n" + reportStatistics());
		}
		if (entries && thisClient != null) {
			sb.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
		}
		sb.append("\r\n\r\nActive Snooze Entries:\r\n");
		if (thisClient != null) {
			ListIterator myItr = thisClient.bypassSnoozeList.listIterator();
			while (myItr.hasNext()) {
				BypassSnooze bs = (BypassSnooze) myItr.next();
				sb.append("  " + DeviceNameIndex.deviceIndexToName(bs.di) + (bs.pi == 1 ? " Analog" : " Digital") + " until "
						+ new Date(bs.endTime) + "\r\n");
			}
		}
		return(sb.toString());

	}

	/**
	 * Only non-zero counters and set strings are printed, so right after clearStatistics little
	 * shows besides numStub and this call's own count. In debug mode every call also rewrites the
	 * dabble input file.
	 */
	public static String reportStatistics(){
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		if(classBugs)
			buildDabbelFile();
		sb.append("\r\nOpenAccessClientStub " + "Monitr" + ":");
		if(numStub != 0)
			sb.append("\r\n\t" + "numStub: " + numStub);
		if(numDownloads != 0)
			sb.append("\r\n\t" + "numDownloads: " + numDownloads);
		if(numDownloadComplete != 0)
			sb.append("\r\n\t" + "numDownloadComplete: " + numDownloadComplete);
		if(numActivation != 0)
			sb.append("\r\n\t" + "numActivation: " + numActivation);
		if(numTermination != 0)
			sb.append("\r\n\t" + "numTermination: " + numTermination);
		if(numReportInitial != 0)
			sb.append("\r\n\t" + "numReportInitial: " + numReportInitial);
		if(numReportUpdate != 0)
			sb.append("\r\n\t" + "numReportUpdate: " + numReportUpdate);
		if(numReportTrouble != 0)
			sb.append("\r\n\t" + "numReportTrouble: " + numReportTrouble);
		if(numReportFinal != 0)
			sb.append("\r\n\t" + "numReportFinal: " + numReportFinal);
		if(numReportOk != 0)
			sb.append("\r\n\t" + "numReportOk: " + numReportOk);
		if(numReportAlarm != 0)
			sb.append("\r\n\t" + "numReportAlarm: " + numReportAlarm);
		if(numNullMessage != 0)
			sb.append("\r\n\t" + "numNullMessage: " + numNullMessage);
		if(numNoClientData != 0)
			sb.append("\r\n\t" + "numNoClientData: " + numNoClientData);
		if(numDaeFrontEndClear != 0)
			sb.append("\r\n\t" + "numDaeFrontEndClear: " + numDaeFrontEndClear);
		if(lastReport != null)
			sb.append("\r\n\t" + "lastReport: " + lastReport);
		if(lastNullMessage != null)
			sb.append("\r\n\t" + "lastNullMessage: " + lastNullMessage);
		if(lastDuplicateMessage != null)
			sb.append("\r\n\t" + "lastDuplicateMessage: " + lastDuplicateMessage);
		if(lastClearedStatistics != null)
			sb.append("\r\n\t" + "lastClearedStatistics: " + lastClearedStatistics);
		if(numReportStatistics != 0)
			sb.append("\r\n\t" + "numReportStatistics: " + numReportStatistics);
		return sb.toString();
	}

	/**
	 * Resets the activity counters and last-message strings and stamps the time; numStub,
	 * numReportStatistics and both report buffers keep their values.
	 */
	public static void clearStatistics(){
		lastClearedStatistics = new Date();
		numDownloads = 0;
		numDownloadComplete = 0;
		numActivation = 0;
		numTermination = 0;
		numReportInitial = 0;
		numReportUpdate = 0;
		numReportTrouble = 0;
		numReportFinal = 0;
		numReportOk = 0;
		numReportAlarm = 0;
		numNullMessage = 0;
		numNoClientData = 0;
		numDaeFrontEndClear = 0;
		lastReport = null;
		lastNullMessage = null;
		lastDuplicateMessage = null;
	}
	
    /**
     * Returned when requesting a list of the current alarm state so we can pick up the
     * scaling description of the device 
     */
    @Override
    public void digitalAlarm(WhatDaq whatDaq, int status, int errorCode, Date when, CollectionContext cc, Object o) {
        // Stored for setBypassState, which reads das only after its read job has completed.
        das = (DigitalAlarmScaling) o;
    }

    /**
     * Returned when requesting a list of the current alarm state so we can pick up the
     * scaling description of the device 
     */
    @Override
    public void analogAlarm(WhatDaq whatDaq, int status, int errorCode, Date when, CollectionContext cc, Object o) {
        // Stored for setBypassState, which reads aas only after its read job has completed.
        aas = (AnalogAlarmScaling) o;
    }

    /**
     * Bypasses or re-enables the alarm of a device by reading its alarm
     * scaling and setting it back with the active status changed.
     * 
     * @param di the device index
     * @param pi the property index
     * @param status true to bypass, false to re-enable
     */
    synchronized void setBypassState(int di, int pi, boolean status) {
        // synchronized keeps a second caller from overwriting aas and das between this call's read
        // job and its setting job. The caller blocks until both jobs finish.
        AcceleratorDevicesItem bypModItem = new AcceleratorDevicesItem();
        AcceleratorDevice alarmModifier = new AcceleratorDevice(di, pi, 0, 0);
        bypModItem.addDevice(alarmModifier);
        /*
         * 'status' true means bypass, 'status' false means unbypass. First get
         * AlarmScaling device from accelerator.
         */
        AcceleratorSource bypModSource = new AcceleratorSource();
        // Delegates the read results to this instance, which is how analogAlarm and digitalAlarm
        // receive the scalings.
        DelegatingCallbackDisposition bypModDisp = new DelegatingCallbackDisposition(this);
        OnceImmediateEvent oie = new OnceImmediateEvent();
        DaqJobControl control = new DaqJobControl();
        DaqUser user = DaqUser.get();
        DaqJob bypModJob = new DaqJob(bypModSource, bypModDisp, bypModItem, oie, user, control);
        bypModJob.setLocalJob();
        try {
            bypModJob.start();
            // Waiting for completion is what ensures aas and das are filled before they are used
            // below.
            bypModJob.waitForSetup();
            bypModJob.waitForCompletion();
        } catch (Exception e) {
            System.out.println("Exception performing bypass modification" + e);
        }
        /*
         * Set analog and digital alarm bypass. One might be a null setting.
         */
        AcceleratorDevicesItem bypSetItem = new AcceleratorDevicesItem();
        // Active status is the inverse of status: bypass true sets active false. If the read
        // failed, both are null and the setting job runs with no devices.
        if (aas != null) {
            aas.setActiveStatus(!status);
            bypSetItem.addDevice(new AcceleratorDevice(di, pi, 0, 0, aas));
        }
        if (das != null) {
            das.setActiveStatus(!status);
            bypSetItem.addDevice(new AcceleratorDevice(di, pi, 0, 0, das));
        }
        /*
         * Calling enableSettings with the 'enabled' flag being equal to 'true' enables settings.
         */
        UserSettingSource bypSetSource = new UserSettingSource();
        SetBypassDisposition bypSetDisp = new SetBypassDisposition();
        bypSetDisp.enableSettings(true);
        oie = new OnceImmediateEvent();
        control = new DaqJobControl();
        DaqJob bypSetJob = new DaqJob(bypSetSource, bypSetDisp, bypSetItem, oie, user, control);
        bypSetJob.setLocalJob();
        try {
            bypSetJob.start();
            bypSetJob.waitForSetup();
            bypSetJob.waitForCompletion();
        } catch (Exception e) {
            System.out.println("Exception performing bypass modification" + e);
        }
        // Cleared so the next call cannot reuse this device's scaling.
        aas = null;
        das = null;
    }

    /**
     * Only reports failures: each of its three callbacks logs when errorCode is non-zero, with the
     * account, node and device class masks printed in hex.
     */
    class SetBypassDisposition extends AcceleratorDisposition implements SettingCompleteCallback {

        private static final long serialVersionUID = 1L;

        private void showFailedSetting(WhatDaq device, int errorCode) {
            int accountPrivilegeCode = accountPrivileges.getClassMask();
            int nodePrivilegeCode = nodePrivileges.getClassMask();
            int deviceProtection = device.getProtection();

            System.out.println(
                    device.getDeviceName() + " " + new Date() + ": SNOOZE FAILED - " + AcnetError.getText(errorCode));
            System.out.printf("SNOOZE FAILED: accountClass: 0x%08x nodeClass: 0x%08x deviceClass: 0x%08x\n",
                    accountPrivilegeCode, nodePrivilegeCode, deviceProtection);
        }

        @Override
        public void settingComplete(WhatDaq device, int value, int deviceStatus, int errorCode, Date when,
                CollectionContext cc) {
            if (errorCode != 0) {
                showFailedSetting(device, errorCode);
            }
        }

        @Override
        public void settingComplete(WhatDaq device, int status, int errorCode, Date when, CollectionContext cc) {
            if (errorCode != 0) {
                showFailedSetting(device, errorCode);
            }
        }

        @Override
        public void setting(WhatDaq whatDaq, int status, int errorCode, Date when, CollectionContext cc, double value) {
            if (errorCode != 0) {
                showFailedSetting(whatDaq, errorCode);
            }
        }

    };

	/**
	 * This class helps monitor node clocks for skew.
	 */
	class NodeTimeMonitorDisposition extends MonitorChangeDisposition {

		/**
		 * Previous collection timestamp per device name; it lives only as long as this
		 * disposition, which clientDownloadComplete replaces on each restart.
		 */
		HashMap<String, Long> last02 = new HashMap<>(nodeTimeMonitors.size());

		public NodeTimeMonitorDisposition() {
			super(false);
		}

		/**
		 * Return how far the time between this and the previous collection
		 * of the device deviates from 5 seconds.
		 *
		 * @param deviceName the name of the device we're monitoring
		 * @return the deviation in milliseconds, 0 on the first collection
		 */
		long getClockDiff(String deviceName, Gets32TimestampContext ctx) {
			long timeDiff = 0L;
			if (last02.containsKey(deviceName)) {
				// A previous collection at 10,000 ms and this one at 15,200 ms give |5000 - 5200|
				// = 200; one 4,900 ms after the last gives 100.
				timeDiff = Math.abs(5000L - (ctx.getCollectionTimestamp() - last02.get(deviceName)));
			}
			last02.put(deviceName, ctx.getCollectionTimestamp());
			return timeDiff;
		}

		/**
		 * @param ctx the collection context of the just returned data
		 * @return the difference between the reply timestamp and
		 * this current system clock 
		 */
		long getReplyDiff(Gets32TimestampContext ctx) {
			// Uses the local clock when the callback runs, so handling delay adds to the result.
			return Math.abs(System.currentTimeMillis() - ctx.getReplyTimestamp());
		}

		/**
		 * Timeouts, node-down and no-task errors are stored as no error; timeCheck still sees the
		 * original code and stores 0.0 for those readings.
		 */
		void setDeviceError(OpenAccessClientReadingSettingData myReadingData, int deviceError) {
			switch (deviceError) {
			case AcnetErrors.ACNET_UTIME:
			case AcnetErrors.ACNET_NODE_DOWN:
			case AcnetErrors.ACNET_NO_TASK:
				deviceError = 0;
				break;
			}
			myReadingData.setDeviceError(deviceError);
		}

		void timeCheck(WhatDaq whatDaq, int deviceError, Date millis, CollectionContext cc) {

			try {
				OpenAccessClientReadingSettingData myReadingData = nodeTimeMonitors.get(whatDaq.getDeviceName());
				if (myReadingData != null) {
					setDeviceError(myReadingData, deviceError);
					// Errored readings skip getClockDiff, so the next good reading measures across
					// the gap: one missed collection gives about 10,000 ms and a difference of
					// about 5,000.
					if (deviceError == 0 && cc instanceof Gets32TimestampContext) {
						Gets32TimestampContext myCc = (Gets32TimestampContext) cc;
						// Stores the larger skew: a clock difference of 200 and a reply difference
						// of 350 stores 350. getClockDiff also records this collection, so it must
						// run on every good reading.
						myReadingData.putScaled(Math.max(getClockDiff(whatDaq.getDeviceName(), myCc), getReplyDiff(myCc)));
					} else {
						myReadingData.putScaled(0.0);
					}
				}
			} catch (Exception e) {
				System.out.println("MONITOR: exception monitoring timestamp for " + whatDaq.getDeviceName() + " - " + e);
				e.printStackTrace();
			}

		}

		/**
		 * reading and readingObject both go through timeCheck; the value itself is not used, only
		 * the timestamps in the context.
		 */
		@Override
		public void reading(WhatDaq whatDaq, int dataIndex, int deviceError, Date millis, CollectionContext cc,
				double value) {
			timeCheck(whatDaq, deviceError, millis, cc);
		}

		@Override
		public void readingObject(WhatDaq whatDaq, int dataIndex, int deviceError, Date millis, CollectionContext cc,
				Object o) {
			timeCheck(whatDaq, deviceError, millis, cc);
		}

	}
	
	@Override
	public void update(DataEvent event, DataEvent oldEvent) {
		// Only bypassSnoozeTimer ticks are handled. An expired entry is removed through this
		// iterator by unsnooze; if the database delete fails, the entry stays and is retried next
		// tick, while restartBypassMon is still set.
		if (event == bypassSnoozeTimer) {
			ListIterator myItr = bypassSnoozeList.listIterator();
			long currTimeMS = System.currentTimeMillis();
			while (myItr.hasNext()) {
				BypassSnooze bs = (BypassSnooze) myItr.next();
				if (bs.endTime < currTimeMS) {
					unsnooze(bs.di, bs.pi, myItr,
							"Alarm snooze timed out (" + new Date(bs.endTime) + " < " + new Date(currTimeMS) + ")");
					restartBypassMon = true;
				}
			}
			// The bypass monitor is rebuilt rather than changed: the old one is stopped, and a new
			// one is made only while snoozes remain, so an empty list leaves bypassMon null.
			if (restartBypassMon) {
				restartBypassMon = false;
				if (bypassMon != null) {
					bypassMon.stop();
					bypassMon = null;
				}
				if (bypassSnoozeList.size() > 0) {
					bypassMon = new BypassMonitor();
				}
			}

		}
	}

}
