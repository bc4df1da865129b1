package gov.velvetro.controls.daq.oac.clients.jplot;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.DataConstructorObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.pool.ReceiveData;

import java.util.Date;

/**
 * The Jplot Open Access Client. It registers itself as a constructor observer
 * of its client repository and as an observer of every data element created there.
 */
public class Jplot extends OpenAccessClientStub implements DataConstructorObserver, BeforeReadObserver {

	private static boolean classBugs = false;
    private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	private static int numStub = 0;
	private static int numDownloads = 0;
	private static int numDownloadComplete = 0;
	private static int numActivation = 0;
	private static int numTermination = 0;
	private static Jplot thisClient = null;
	private static boolean downloadingAlarms = false;

	public Jplot(OpenAccessClient client) {
		super(client);
		thisClient = this;
		numStub++;
		getClientRepository().addConstructorObserver(this);
	}
	
	/**
	 * This creates a new Jplot client in the OpenAccessHost.
	 * 
	 * @return A handle to a new Jplot Client
	 */
	public static Jplot getJplot(){
		return new Jplot(OpenAccessHost.getClient("JPLOT"));
	}
	
	/**
	 * Returns null since this client does not use a database to get its client data.
	 */
	public DataSource getClientDownloadSource(){
		return null;
	}

	/***************************** Client Download Complete Override ******************************/
	
	public void clientDownloadComplete(boolean isDatabaseDownload) {
		numDownloadComplete++;
		System.out.println("clientDownloadComplete, isDatabaseDownload: " + isDatabaseDownload + ", downloadingAlarms: " + downloadingAlarms);
		if (classBugs) {
			System.out.println("Jplot, clientDownloadComplete()");
		}
	}
	
    /**************************** Alarm Monitor Callback *************************/
	
	/**
	 * These methods handles the receipt of an alarm device data update that was
	 * requested using the MonitorChangeDisposition DaqJob/SourceListener object.
	 */
	private class AlarmMonitorCallback extends MonitorChangeDisposition implements ReceiveData {
		private static final long serialVersionUID = 1L;
		
		public AlarmMonitorCallback() {
			super(false);
		}
		
		public void receiveData(WhatDaq whatDaq, int id, int err, int offset,
				byte[] data, Date when, CollectionContext context, boolean isChanged) {
			OpenAccessClientData element = getClientRepository().getClientData(whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex());
			if (element == null) {
				System.out.println("AlarmMonitorCallback, receiveData; cannot locate data for " + whatDaq);
			} else {
				if (classBugs) {
					System.out.println("AlarmMonitorCallback, receiveData for " + whatDaq + ", err: " + Integer.toHexString(err & 0x0ffff));
				}
				if (err == 0) {
					byte[] deviceData = new byte[element.getDevice().getDefaultLength()];
					System.arraycopy(data, offset, deviceData, 0, deviceData.length);
					element.setData(false, err, 0, deviceData, when, false);
				}
			}
			completionCheck(id);
		}
	}
	
	/************************************* OAC Support **************************************/
	
	/**
	 * Counts the activations of this client.
	 */
	public void clientActivation(){
		numActivation++;
	}
	
	/**
	 * Counts the terminations of this client.
	 */
	public void clientTermination(){
		numTermination++;
	}
	
	/**
	 * Returns a string with the client statistics followed by a dump of the alarm monitor, if one exists.
	 */
	public String clientStatistics() {
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append(reportStatistics());
		if (getClientAlarmMonitor() != null) {
			returnBuffer.append("\r\n" + getClientAlarmMonitor().dumpAlarmMonitor());
		}
		return returnBuffer.toString();
	}

	/****************************** Accelerator Device Handling ***********************************/
	
	/**
	 * This method returns the class code of the JPlot time plot class.
	 * 
	 * @param clientData The device data.
	 * @return The class code.
	 */
	public int getClientFastTimePlotClassCode(OpenAccessClientData clientData){
		return 18;
	}

	/**
	 * This method returns the class code of the JPlot snapshot time plot class.
	 * 
	 * @param clientData The device data.
	 * @return The class code.
	 */
	public int getClientSnapShotPlotClassCode(OpenAccessClientData clientData){
		return 15;
	}
	
	/**
	 * This method is called whenever a new data element is created by the OAC Host.
	 * It registers this client as an observer of the new element.
	 * 
	 * @param clientData The newly constructed data element.
	 * @param whatDaq The device of the new element.
	 */
	public void dataConstructor(OpenAccessClientData clientData, WhatDaq whatDaq) {
		clientData.addObserver(this);
		if (classBugs) {
			System.out.println("JPLOT, dataConstructor checking " + whatDaq + ", numElements: " + whatDaq.getNumberElements());
		}
		if(whatDaq.getDeviceName().equals("Z:JPLOT") && whatDaq.getPropertyIndex() == 1) {
		}
	}
	
	/****************************** Update miscellaneous methods ***********************************/
	
	/**
	 * Leaves the returned data unchanged; always returns 0.
	 */
	public int beforeReturningData(DataEvent serviceEvent, OpenAccessClientData clientData, WhatDaq whatDaq, int err, Date when) {
		return 0;
	}
	
	/************************** Miscellaneous methods ***********************************/	
	
	/**
	 * Returns the client statistics if requested, otherwise null.
	 */
	public String clientDumpPool(boolean internal, boolean debug) {
		if (debug) {
			return clientStatistics();
		}
		return null;
	}

	/**
	 * This method turns on/off the debugging messages for this class.
	 * 
	 * @param bugs The true/false flag.
	 */
	public static void setClassBugs(boolean bugs){
		classBugs = bugs;
	}
	
	/**
	 * This method indicates whether or not a debugging flag is set.
	 * 
	 * @return The class debugging flag.
	 */
	public static boolean isClassBugs(){
		return classBugs;
	}
	
	/************************************* Functional Modules *********************************/	
	
	public static String dumpPools(boolean full, boolean console, boolean active, boolean sql, boolean oac, boolean daq, boolean local, boolean verbose) {
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("OpenAccessClient Jplot[entries][details][stats]:");
		if (daq) {
			returnBuffer.append("\r\n" + reportStatistics());
		}
		if (oac && thisClient != null) {
			returnBuffer.append("\r\n" + thisClient.getClientRepository().listEntries(true, verbose, verbose, verbose));
		}
		if (oac && thisClient != null && thisClient.getClientAlarmMonitor() != null) {
			returnBuffer.append("\r\n" + thisClient.getClientAlarmMonitor().dumpAlarmMonitor());
		}
		returnBuffer.append("\r\n");
		return returnBuffer.toString();
	}
	
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("\r\nOpenAccessClientStub Jplot:");
		if (numStub != 0) {
			returnBuffer.append("\r\n\tnumStub: " + numStub);
		}
		if (numDownloads != 0) {
			returnBuffer.append("\r\n\tnumDownloads: " + numDownloads);
		}
		if (numDownloadComplete != 0) {
			returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		}
		if (numActivation != 0) {
			returnBuffer.append("\r\n\tnumActivation: " + numActivation);
		}
		if (numTermination != 0) {
			returnBuffer.append("\r\n\tnumTermination: " + numTermination);
		}
		if (lastClearedStatistics != null) {
			returnBuffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		return returnBuffer.toString();
	}
	
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numDownloads = 0;
		numDownloadComplete = 0;
		numActivation = 0;
		numTermination = 0;
	}
	
	/****************************** Data Member ***************************************/
	
	private DaqJob alarmMonitorJob = null;	
}
