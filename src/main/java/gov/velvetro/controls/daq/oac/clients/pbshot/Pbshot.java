/*
 * Keeps the tevatron shot number (A:TSHOT) and the Pbar transfer number (A:XFER) in step with the
 * collider store and with each transfer, and runs the Pbar transfer shot item on those numbers.
 * After the first download completes, a helper thread reads T:STORE once into the shared static
 * tevatronShotNumber. Then the one-shot immediate event leads update to reset the numbers if the
 * store changed and to build and initialize the item. Each later state event on the transfer
 * sequencer writes the next transfer number and reads the store again. Static counters and the
 * most recently built client feed the static statistics and dump methods.
 */
package gov.velvetro.controls.daq.oac.clients.pbshot;

import gov.velvetro.controls.daq.util.Signaler;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.PbarTransferShotItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.schedulers.SequencedScheduler;
import gov.velvetro.controls.daq.snap.SuperCycleClockErrorObserver;
import gov.velvetro.controls.daq.snap.TimeStamper;
import gov.velvetro.controls.daq.util.EngineRestart;
import gov.velvetro.controls.daq.util.RestartObserver;

import java.util.Date;

/**
 * Open access client running the Pbar transfer shot item and keeping the
 * tevatron shot and transfer numbers (A:TSHOT, A:XFER) up to date.
 */
public class Pbshot extends OpenAccessClientStub
implements DataEventObserver, SuperCycleClockErrorObserver, RestartObserver {
	/** 
	 * true for diagnostic messages
	 */
	private static boolean classBugs = false;


	/******************************** Statistics **************************/
	/** 
	 * number of times the statistics were reported
	 */
	private static int numReportStatistics = 0;
	/** 
	 * Date of last clear statistics
	 */
	private static Date lastClearedStatistics = null;
	/** 
	 * number of stub instantiations
	 */
	private static int numStub=0;
	/** 
	 * number of download completes
	 */
	private static int numDownloadComplete = 0;
	/** 
	 * number of client activations
	 */
	private static int numActivation = 0;
	/** 
	 * number of client terminations
	 */
	private static int numTermination = 0;




	
	/******************************** Initialization **************************/
	/** 
	 * the most recently created client
	 */
	private static Pbshot thisClient=null;
	/** 
	 * static number of the current tevatron shot for which transfers are occurring
	 */
	private static int tevatronShotNumber=0;
	/** 
	 * the item looking at the Pbar transfers
	 */
	private PbarTransferShotItem pbarTransferShotItem=null;


	/******************************** Transfer Start **************************/
	/** 
	 * event to initialize the transfer shot item
	 */
	private OnceImmediateEvent monitorSDA = new OnceImmediateEvent();
	/** 
	 * observe the transfers to advance the transfer number
	 */
	private StateEvent monitorTransfers = 
		new StateEvent("V:RRSEQ",5,0L,(byte)1);

	/** 
	 * first time we've downloaded, set up the observers
	 */
	private boolean firstDownload = true;
	
	/**
	 * Registers with EngineRestart so isRestartRefused is asked before restarts. Records this
	 * instance as thisClient for the static dumpPools, counts the instance, and marks each named
	 * front end as locally consolidated.
	 */
	public Pbshot(OpenAccessClient client) {
		super(client);
		EngineRestart.addObserver(this);
		thisClient = this;
		numStub++;
		setLocalConsolidator("ABPP1");
		setLocalConsolidator("ABPP3A");
		setLocalConsolidator("ABPP3B");
		setLocalConsolidator("AP5001");
		setLocalConsolidator("ARF4");
		setLocalConsolidator("CACHE");
		setLocalConsolidator("MACALC");
		setLocalConsolidator("IBPM10");
		setLocalConsolidator("IBPM20");
		setLocalConsolidator("IBPM30");
		setLocalConsolidator("IBPM40");
		setLocalConsolidator("IBPM50");
		setLocalConsolidator("IBPM6N");
		setLocalConsolidator("IBPM6S");
		setLocalConsolidator("IBPMP1");
		setLocalConsolidator("IBPMP2");
		setLocalConsolidator("MFBI");
		setLocalConsolidator("MFW");
		setLocalConsolidator("MI2");
		setLocalConsolidator("MI3");
		setLocalConsolidator("MIBEAM");
		setLocalConsolidator("MILLRF");
		setLocalConsolidator("PBAR");
		setLocalConsolidator("RFW");
		setLocalConsolidator("TBPM0");
		setLocalConsolidator("TEVA");
		setLocalConsolidator("TEVF");
		setLocalConsolidator("TLG");
	}

	/**
	 * A name that FrontEndStatus does not know gives null and is skipped. Any exception is printed
	 * and swallowed, so one bad name does not stop the constructor's later calls.
	 */
	private void setLocalConsolidator(String fe) {
		try {
			FrontEndStatus fes = FrontEndStatus.get(fe);
			if(fes != null) {
				fes.setLocalConsolidator();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Each call builds a new client for the host's "PBSHOT" entry and so replaces thisClient.
	 */
	public static Pbshot getPbshot() {
		return new Pbshot(OpenAccessHost.getClient("PBSHOT"));
	}


	public DataSource getClientDownloadSource() {return null;}
	/**
	 * Counts every completed download, but only the first one wires up the observers and the clock
	 * error registration.
	 */
	public void clientDownloadComplete(boolean isDatabaseDownload) {
		numDownloadComplete++;
		if(firstDownload) {
			firstDownload = false;
			// Under test the transfer event watches V:PING instead of V:RRSEQ. The swap comes
			// before addObserver so that the observer is attached to the event actually kept.
			if (getClient().isUnderTest()) monitorTransfers = new StateEvent("V:PING",5,
					0L,(byte)1);
			monitorTransfers.addObserver(this);
			// wait for the collider store number before watching the SDA event
			Signaler gotStoreNumber = new Signaler();
			new Thread(new ColliderShotNumberCheck(gotStoreNumber)).start();
			// Blocks this download thread until ColliderShotNumberCheck signals. It signals even
			// when its job fails, so tevatronShotNumber may still be 0 here.
			gotStoreNumber.waitForSignal();
			// The transfer branch of update uses pbarTransferShotItem, which is created only in
			// the monitorSDA branch handled after this registration.
			monitorSDA.addObserver(this);
			superCycleErrorData = (OpenAccessClientReadingSettingData)getClientRepository().getClientData("G:SC2ERR",12);
			TimeStamper.addSupercycleClockErrorObserver(this);
		}
		System.out.println("Pbshot, download complete "+new Date());
		getClientLogFile().initialReport("Pbshot download complete",new Date());
	}
	private OpenAccessClientReadingSettingData superCycleErrorData = null;
	public void superCycleClockError(int perceivedError) {
	}
	/**
	 * Dispatches on the identity of userEvent; events other than the two held in fields are
	 * ignored.
	 */
	public void update(DataEvent userEvent, DataEvent currentEvent) {
		if(userEvent == monitorSDA) {
			if(classBugs) System.out.println("Pbshot, monitoring Pbar transfer shots");
			// Reads the raw element 0 of A:CASE, A:SET and A:TSHOT from the client repository;
			// case and set go into the item's constructor.
			int lastCase=(getClientRepository().getClientData("A:CASE",13)).getRawInt(0);
			int lastSet=(getClientRepository().getClientData("A:SET",13)).getRawInt(0);
			int lastTevatronShotForTransfer=(getClientRepository().getClientData("A:TSHOT",13)).getRawInt(0);
			// a new store starts the transfer count again at 1
			if(tevatronShotNumber!=0 && tevatronShotNumber!=lastTevatronShotForTransfer) {
				// A shot number of 0 means T:STORE was never read successfully, so no reset is
				// made. Example: the store reads 7200 and A:TSHOT holds 7199, so A:TSHOT is set
				// scaled to 7200 and A:XFER raw to 1.
				OpenAccessClientReadingSettingData shotNumberSetting=
					(OpenAccessClientReadingSettingData)getClientRepository().getClientData("A:TSHOT",13);
				OpenAccessClientReadingSettingData transferNumberSetting=
					(OpenAccessClientReadingSettingData)getClientRepository().getClientData("A:XFER",13);
				try {
					System.out.println("Pbshot, tevatronShotNumber: "+tevatronShotNumber+", lastTevatronShotForTransfer: "+lastTevatronShotForTransfer+", set next transfer to 1");
					shotNumberSetting.putScaled(tevatronShotNumber);
					transferNumberSetting.putRaw(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A:XFER is read again after the possible reset, so the item starts at 1 for a new
			// store or else at the stored value.
			int nextTevatronShotTransferNumber=(getClientRepository().getClientData("A:XFER",13)).getRawInt(0);
			System.out.println("Pbshot, tevatronShotNumber: "+tevatronShotNumber+", xfer: "+nextTevatronShotTransferNumber);
			pbarTransferShotItem=new PbarTransferShotItem(getClient().isUnderTest(),
					false,true,true,
					true,lastCase,lastSet);
			pbarTransferShotItem.setOpenAccessClient(this,"A:");
			getClientLogFile().initialReport("Initializing Pbar transfer shot item",new Date());
			if(classBugs) System.out.println("Pbshot, item.initialize()");
			// The item receives the shot and transfer numbers before initialize is called.
			pbarTransferShotItem.setShotTransferVariables(tevatronShotNumber,nextTevatronShotTransferNumber);
			pbarTransferShotItem.initialize();
			if(classBugs) System.out.println("Pbshot, item.initialize() complete");
			if(classBugs)
				System.out.println(PbarTransferShotItem.dumpPools(true,true,true,true,true,true,true,true));
			getClientLogFile().initialReport("Pbar transfer shot item initialized",new Date());
			// The pool dump always goes to the client log, whatever classBugs says.
			getClientLogFile().initialReport(PbarTransferShotItem.dumpPools(true,true,true,true,true,true,true,true),new Date());
		} else if(userEvent == monitorTransfers) {
			OpenAccessClientReadingSettingData transferNumberSetting=
				(OpenAccessClientReadingSettingData)getClientRepository().getClientData("A:XFER",13);
			// The next number comes from the item's current count, not from A:XFER. For example,
			// an item at 3 makes A:XFER be written as 4.
			int nextTransferNumber=pbarTransferShotItem.getShotTransferNumber()+1;
			System.out.println("Pbshot, incremented A:XFER to "+nextTransferNumber);
			try {
				transferNumberSetting.putRaw(nextTransferNumber);
				// The store number is read again on each transfer, and this observer callback
				// blocks until the helper thread signals.
				Signaler gotStoreNumber = new Signaler();
				new Thread(new ColliderShotNumberCheck(gotStoreNumber)).start();
				gotStoreNumber.waitForSignal();
				int lastTevatronShotForTransfer=(getClientRepository().getClientData("A:TSHOT",13)).getRawInt(0);
				// If the store changed since A:TSHOT was written, A:TSHOT is updated and the count
				// restarts. For example, an item at 3 writes 4, which is then overwritten with 1.
				if(tevatronShotNumber!=0 && tevatronShotNumber!=lastTevatronShotForTransfer) {
					OpenAccessClientReadingSettingData shotNumberSetting=
						(OpenAccessClientReadingSettingData)getClientRepository().getClientData("A:TSHOT",13);
					try {
						System.out.println("Pbshot, monitorTransfers, tevatronShotNumber: "+tevatronShotNumber+", lastTevatronShotForTransfer: "+lastTevatronShotForTransfer+", set next transfer to 1");
						shotNumberSetting.putScaled(tevatronShotNumber);
						nextTransferNumber=1;
						transferNumberSetting.putRaw(nextTransferNumber);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The item receives the final pair, so its count and A:XFER agree for the next
				// transfer.
				pbarTransferShotItem.setShotTransferVariables(tevatronShotNumber,nextTransferNumber);
				System.out.println("Pbshot, tevatronShotNumber: "+tevatronShotNumber+", xfer: "+nextTransferNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Activation and termination only bump the static counters reported by reportStatistics.
	 */
	public void clientActivation() {numActivation++;}
	public void clientTermination() {numTermination++;}


	/********************************************************************
	* statistics and logging
	********************************************************************/
	public String clientStatistics() {return reportStatistics();}
	public void sdaClientLog(WhatDaq device,int error,int offset,byte[] data,Date armTime,Date sampleTime) {}

	/********** from gov.velvetro.controls.daq.util.RestartObserver */
	public boolean isRestartRefused() {
		// Every check is logged. Once the item exists the decision is left to it; before the first
		// monitorSDA update, restarts are never refused.
		getClientLogFile().updateReport("isRestartRefused check",new Date());
		if(pbarTransferShotItem != null) return pbarTransferShotItem.isRestartRefused();
		return false;
	}

	


	/********************************************************************
	* statistics and cleanup
	********************************************************************/
	/**
	* dumps the client state
	* @param ping unused
	* @param clock unused
	* @param periodic unused
	* @param empty unused
	* @param entries should we list the repository entries
	* @param stats should we report statistics
	* @param troubles unused
	* @param details should we list entry details
	* @return the dump text
	*/
	public static String dumpPools(boolean ping,boolean clock,boolean periodic,boolean empty,boolean entries,boolean stats,boolean troubles,boolean details) {
		// Only entries, stats and details change the output. details is passed for all three
		// detail flags of listEntries, and the entries come from the most recently constructed
		// client.
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("OpenAccessClient Pbshot[entries][details][stats]:");
		if(stats)
			returnBuffer.append("\r\n"+reportStatistics());
		if(entries && thisClient != null)
			returnBuffer.append("\r\n"+thisClient.getClientRepository().listEntries(true,details,details,details));
		returnBuffer.append("\r\n");
		return returnBuffer.toString();
	}
	/**
	* generates the current statistics set
	*/
	public static String reportStatistics() {
		// The count is bumped before the text is built, so it includes this call and its line
		// always appears. The other counters are left out while they are zero.
		numReportStatistics++;
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("\r\nOpenAccessClientStub Pbshot:");
		if(numStub != 0) returnBuffer.append("\r\n\tnumStub: "+numStub);
		if(numDownloadComplete != 0) returnBuffer.append("\r\n\tnumDownloadComplete: "+numDownloadComplete);
		if(numActivation != 0) returnBuffer.append("\r\n\tnumActivation: "+numActivation);
		if(numTermination != 0) returnBuffer.append("\r\n\tnumTermination: "+numTermination);
		if(lastClearedStatistics != null) returnBuffer.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics);
		if(numReportStatistics != 0) returnBuffer.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		return returnBuffer.toString();
	}
	/**
	* clears statistics
	*/
	public static void clearStatistics() {
		// numStub and numReportStatistics are not reset, so instance and report counts survive a
		// clear.
		lastClearedStatistics = new Date();
		numDownloadComplete = 0;
		numActivation = 0;
		numTermination = 0;
	}




	/**
	* reads T:STORE once into the tevatron shot number, then signals the waiting thread
	*/
	class ColliderShotNumberCheck extends MonitorChangeDisposition implements Runnable {
		private static final long serialVersionUID = 1L;
		Signaler toWake;
		public ColliderShotNumberCheck(Signaler wakeThread){toWake=wakeThread;}
		public void run() {
			try {
				Thread.currentThread().setName("ColliderShotNumberCheck");
				DaqJob job=new DaqJob(new AcceleratorSource(),this,
						new AcceleratorDevicesItem().addDevice("T:STORE"),new OnceImmediateEvent(),
						SequencedScheduler.getSDAUser(),new DaqJobControl(null,null,null,true));
				job.setLocalJob();
				job.start();
				job.waitForCompletion();
			} catch (Exception e) {
				System.out.println("ColliderShotNumberCheck job.start failed "+e);
			}
			try {
				toWake.signal();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * On a nonzero error only the low 16 bits are printed in hex, and the shared shot number
		 * keeps its old value. Otherwise the reading is truncated to int, so 7200.9 becomes 7200.
		 */
		public void reading(WhatDaq device,int element,int error,Date timestamp,CollectionContext context,double reading){
			if(error!=0) {
				System.out.println("ColliderShotNumberCheck, "+device+", error: "+Integer.toHexString(error&0xffff));
				return;
			}
			tevatronShotNumber=(int)reading;
			System.out.println("Pbshot, tevatronShotNumber: "+tevatronShotNumber);
		}
	}



}
