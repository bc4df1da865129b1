/*
 * Drives one numbered recorder unit through an idle, armed and recording cycle, and publishes the
 * current phase as a 4-byte state code through its client data. record() checks the on flags,
 * marks the unit configured and builds a one-shot delay event and a one-shot stop event. update()
 * reacts to the delay event by sending a start command and then watching the stop event, which
 * returns the unit to idle. afterUserSettingData() refreshes the cached on state whenever the
 * unit's control data is set. Counters shared by all recorders feed reportStatistics().
 */
package gov.velvetro.controls.daq.oac.clients.mcrvcr;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class VideoRecorder implements DataEventObserver, AfterUserSettingObserver
{
	/**
	 * Gates the console tracing in record, update and afterUserSettingData.
	 */
	private static boolean classBugs			= false;

	private static int numRecorders				= 0;
	private static int numException				= 0;
	private static int numRecord				= 0;
	private static int numRecordIgnored			= 0;
	private static int numReportStatistics		= 0;
	private static Date lastClearedStatistics	= null ;

	/**
	 * Holds every constructed recorder; getUnit searches it by unit number.
	 */
	private static LinkedList<VideoRecorder> recorders = null;
	/**
	 * State codes published as 4 raw bytes: available while idle, configured once record is
	 * accepted, recording after the delay event fires.
	 */
	private static final int	dataAvailable		= 0;
	private static final int	dataConfigured		= 1;	// and waiting for trigger
	private static final int	dataRecording		= 2;

	private int unit;
	private OpenAccessClientData data;
	private OpenAccessClientLog log;
	private Mcrvcr client;
	private boolean recording;
	private boolean configured;
	private String lastDirectoryString	= null;
	private DataEvent delayEvent		= null;
	private DataEvent stopEvent			= null;
	private OpenAccessClientData videoRecorderStatus  			= null;
	private OpenAccessClientData videoRecorderControl			= null;

	/**
	 * Cached from the status data and refreshed each time the control data is set; record refuses
	 * to arm unless this and client.allVideoOnState are both true.
	 */
	protected boolean videoRecorderOnState	= false;

	public VideoRecorder(int unitNumber, OpenAccessClientData clientData,
		OpenAccessClientLog clientLog, Mcrvcr mcrvcr)
	{
		numRecorders++;
		unit		= unitNumber;
		data		= clientData;
		log			= clientLog;
		client		= mcrvcr;
		// The first construction creates the shared list, so getUnit called before any recorder
		// exists dereferences null.
		if(recorders == null) recorders = new LinkedList<VideoRecorder>();
		recorders.add(this);
		recording	= false;
		configured	= false;
		data.setData(false, 0, 0,
			OpenAccessClientData.getRawBytes(dataAvailable, 4), new Date(), true);

		String videoControlName = clientData.getDevice().getDeviceName();
		// Control and status data come from the same device as clientData, with 0x03 and 0x04 as
		// the second lookup argument.
		videoRecorderControl = client.getClientRepository().getClientData(videoControlName, 0x03);
		videoRecorderStatus  = client.getClientRepository().getClientData(videoControlName, 0x04);
		// A failed status read is counted and printed; videoRecorderOnState stays false, so record
		// is ignored until a later control setting refreshes it.
		try
		{
			videoRecorderOnState = videoRecorderStatus.isOn();
		}
		catch(Exception e)
		{
			numException++;
			System.out.println(this + ", e: " + e);
		}
		// This registration is what makes afterUserSettingData run when the control is set.
		videoRecorderControl.addObserver(this);
	}
	public String toString()
	{
		return "VideoRecorder, unit: " + unit;
	}

	public boolean isConfigured() { return configured; }

	public boolean isRecording() { return recording; }

	public void setConfigured(boolean state) { configured = state; }

	public void setRecording(boolean state) { recording = state; }

	/**
	 * Returns true when no directory has been recorded yet or the string differs. For example,
	 * with last "a", asking for "b" gives true and asking for "a" gives false.
	 */
	public boolean isDirectoryNeeded(String directoryString)
	{
		if(lastDirectoryString == null) return true;
		else if(lastDirectoryString.equals(directoryString)) return false;
		return true;
	}

	public void setLastDirectoryNeeded(String directoryString)
	{
		lastDirectoryString = directoryString;
	}

	public void record(String delayEventString, int delayFromEvent, int duration)
	{
		if(classBugs) System.out.println("VideoRecorder.record(), delay: " +
			delayEventString + ", and delay: " + delayFromEvent + ", duration: " + duration);
		// Either flag off means the request is counted and logged, and no state changes.
		if(!videoRecorderOnState || !client.allVideoOnState)
		{
			numRecordIgnored++;
			log.updateReport(this + " record command ignored at " + new Date() +
			", video: " + videoRecorderOnState + ", all: " + client.allVideoOnState);
			return;
		}
		try
		{
			numRecord++;
			// The unit is marked configured and published before the events are built, so if event
			// creation throws, it stays configured after the exception is logged.
			setConfigured(true);
			data.setData(false, 0, 0,
				OpenAccessClientData.getRawBytes(dataConfigured, 4), new Date(), true);
			// create delay event
	
			delayEvent = DataEventFactory.stringToEvent(delayEventString);
			delayEvent.setNotRepetitive();
			// create stop event
			stopEvent = new DeltaTimeEvent(duration * 1000, false);
			stopEvent.setNotRepetitive();
			// observe delay event
			delayEvent.addObserver(this);
		}
		catch(Exception e)
		{
			numException++;
			log.updateReport("record exception, delayEventString: " + delayEventString +
				", delayFromEvent: " + delayFromEvent + ", duration: " + duration +
				", " + e + " at " + new Date());
			e.printStackTrace();
			if(classBugs) System.out.println("VideoRecorder.record(), exception: " + e);
		}
		return;
	}

	/**
	 * Linear search returning the first recorder with that unit number, or null if none matches.
	 */
	public static VideoRecorder getUnit(int unitNumber)
	{
		Iterator<VideoRecorder> units = recorders.iterator();
		VideoRecorder next = null;
		while(units.hasNext())
		{
			next = units.next();
			if(next.unit == unitNumber) return next;
		}
		return null;
	}

	/**
	 * Events are matched by identity against the current delayEvent and stopEvent; any other event
	 * is ignored. Each branch removes this observer first, so each event is handled once.
	 */
	public void update(DataEvent userEvent, DataEvent currentEvent)
	{
		if(userEvent == delayEvent)
		{	// recording will start
			if(classBugs) System.out.println("VideoRecorder.update(), delayEvent, " + this);
			delayEvent.deleteObserver(this);
			String command = "start " + unit + "\n";
			// For unit 3 the command is "start 3\n"; the reply from writeReadOps is logged as it
			// is returned.
			String start = client.writeReadOps(command, 3);
			// Issue recording start and report
			log.updateReport(command + " (delay) returned " + start + " at " + new Date());
			setRecording(true);
			data.setData(false, 0, 0,
				OpenAccessClientData.getRawBytes(dataRecording, 4), new Date(), true);
			// observe stop event
			stopEvent.addObserver(this);
		}
		else if(userEvent == stopEvent)
		{	// recording will stop
			if(classBugs) System.out.println("VideoRecorder.update(), stopEvent, " + this);
			stopEvent.deleteObserver(this);
			// This branch writes nothing to the client; it logs the stop command with the fixed
			// reply text "autoStopped".
			String command = "stop " + unit + "\n";
			String start = null;
			start = "autoStopped";
			log.updateReport(command + " (stop) returned " + start + " at " + new Date());
			// Both flags are cleared and the available state is published, so a later record call
			// can arm the unit again.
			setRecording(false);
			setConfigured(false);
			data.setData(false, 0, 0,
				OpenAccessClientData.getRawBytes(dataAvailable, 4), new Date(), true);
		}
		return;
	}

	public int afterUserSettingData(
		OpenAccessClientData clientData, WhatDaq whatDaq, int error,
		int offset, byte[] data, Date timeStamp)
	{
		if(classBugs) System.out.println("McrVcr after user setting: " + clientData);
		// Only settings of this recorder's control data refresh the on state; every call returns 0
		// regardless.
		if(clientData == videoRecorderControl)
		{
			try
			{
				videoRecorderOnState = videoRecorderStatus.isOn();
				log.updateReport(this + " after user setting " + new Date() +
					", video: " + videoRecorderOnState + ", all: " + client.allVideoOnState);
				if(classBugs) System.out.println("McrVcr, after user setting, " +
					clientData + " is on: " + videoRecorderOnState);
			}
			catch(Exception e)
			{
				numException++;
				System.out.println("McrVcr, afterUserSetting, scale: " + this + ", " + e);
			}
		}
		return 0;
	}

	/** query class manipulation bugs flag */
	public static boolean isClassBugs() { return classBugs; }
	/** set class manipulation bugs flag */
	public static void setClassBugs(boolean onOff)
	{
		classBugs = onOff;
	}
	/**
	 report class statistics on request
	 */
	public static String reportStatistics()
	{
		// Incremented before the report is built, so its own line always appears.
		numReportStatistics++;

		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("\r\nVideoRecorder statistics:");
		// Counters that are zero are left out of the report.
		if(numRecorders != 0) returnBuffer.append("\r\n\tnumRecorders: " +
			numRecorders);
		if(numException != 0) returnBuffer.append("\r\n\tnumException: " +
			numException);
		if(numRecord != 0) returnBuffer.append("\r\n\tnumRecord: " +
			numRecord);
		if(numRecordIgnored != 0) returnBuffer.append("\r\n\tnumRecordIgnored: " +
			numRecordIgnored);
		if(lastClearedStatistics != null) returnBuffer.append("\r\n\tlastClearedStatistics: " +
			lastClearedStatistics);
		if(numReportStatistics != 0) returnBuffer.append("\r\n\tnumReportStatistics: " +
			numReportStatistics);
		returnBuffer.append("\r\n");
		return returnBuffer.toString();
	}
	/**
	 clear class statistics on request
	 */
	public static void clearStatistics()
	{
		// numReportStatistics is not reset. numRecorders restarts at zero while existing recorders
		// stay in the list, so afterwards it counts only recorders constructed after the clear.
		lastClearedStatistics		= new Date();
		numRecorders				= 0;
		numException				= 0;
		numRecord					= 0;
		numRecordIgnored			= 0;
	}
}
