/*
 * Gathers requests for several compound devices that share one data event into a single compound
 * acquisition job, then gives each reader its own part once the reply arrives. After each
 * download, setAllObservers registers this client on the matching client-data entries. Pool
 * initiate and cancel calls both go through beforePoolUpdate, which builds a CompoundDaqItem, and
 * stopStartJobs then decides per event whether to keep, cancel or restart the job. The job's
 * disposition saves each reply in dataForRequest and releases a Sinker that the read path waits on
 * for up to five seconds before filling in the reader's data. A setting written to property 3 of
 * the reset device cancels all jobs, clears the tables and forces a fresh download.
 */
package gov.velvetro.controls.daq.oac.clientAbstracts;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.CompositeByteArrayItem;
import gov.velvetro.controls.daq.items.CompoundDaqItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.FtpCollector;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.PoolCancelObserver;
import gov.velvetro.controls.daq.oac.PoolUpdateObserver;
import gov.velvetro.controls.daq.oac.SnapCollector;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.pool.DaqPoolObserverInterface;
import gov.velvetro.controls.daq.pool.DataAcquisitionErrors;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.SchedulerState;
import gov.velvetro.controls.daq.snap.ClassCode;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/*
 * Base for clients that gather several devices into one compound
 * acquisition job per event. Children supply the device-specific
 * layout of the compound item and the name of the reset device.
 */

public abstract class ConsolidatorClient extends OpenAccessClientStub
		implements BeforeReadObserver,PoolUpdateObserver,PoolCancelObserver,DaqPoolObserverInterface {
	/**
	 * Static debug switch shared by every instance; when true, most paths print trace lines to
	 * standard output.
	 */
	static boolean classBugs = false;
	/**
	 * These counters are static, so they total across all instances; reportStatistics prints them
	 * and nothing here resets them.
	 */
	static int numReportStatistics = 0;
	static int numDownloadComplete = 0;
	static int numInitiateDataCollection = 0;
	static int numStopDataCollection = 0;
	static int numDeadJobs = 0;
	static int numRetryable = 0;
	/**
	 * Details of the latest error that beforeReturningDataGuts converted from a retryable or
	 * resource-limiting error.
	 */
	static Date lastRetryableDate = null;
	static String lastRetryableDevice = "";
	static int lastRetryableError = 0;
	/**
	 * Each constructor overwrites this with the newest instance; the static dumpPools reads that
	 * instance's tables through it.
	 */
	static ConsolidatorClient thisClient = null;

	// Put things that have been set on the OpenAccessClient here
	// for easy automatic access.
	OpenAccessClientLog clientLog;
	int myServiceIDCopy;

	/**
	 * Maps an event's terse string to the job serving that event; a null value marks an event
	 * whose job was cancelled, died or failed to start.
	 */
	HashMap<String,MyDaqJob> poolFTDHash = new HashMap<String,MyDaqJob>();
	/**
	 * Counts received replies per device name. It is static and is also the lock that guards
	 * dataForRequest, so receiveData updates both maps under one monitor.
	 */
	static HashMap<String,Integer> poolJobCount = new HashMap<String,Integer>();
	/**
	 * Maps an event's terse string to the request ids (built by nameIdStringPart) that its current
	 * job serves; stopStartJobs compares against this list to decide on a restart.
	 */
	HashMap<String,Vector<String>> devnameFTDHash = new HashMap<String,Vector<String>>();
	/**
	 * Maps a device name to the compound description string found by initDevTable; pool items for
	 * devices without an entry are ignored.
	 */
	HashMap<String,String> deviceCompoundString = new HashMap<String,String>();
	/**
	 * Maps a device index to its name; filled by setAllObservers and used to turn pool WhatDaq
	 * items back into names.
	 */
	HashMap<Integer,String> deviceDIToName = new HashMap<Integer,String>();

	/**
	 * Holds the latest reply per request key, in the form whatDaqHashKey builds; the key's field
	 * order must match on the store and lookup sides.
	 */
	HashMap<String,DataSave> dataForRequest = new HashMap<String,DataSave>();
	/**
	 * Built once, on the first setAllObservers call that finds the reset device, and kept across
	 * resets.
	 */
	ConsReseter resetDevice ;


	/**
	 * Registering as the pool observer routes daqPoolCreate, daqPoolInitiate and daqPoolCancel to
	 * this instance.
	 */
	public ConsolidatorClient(OpenAccessClient client) {
		// Call the constructor for the base class
		super(client);
		thisClient = this;
		clientLog = getClientLogFile();
		myServiceIDCopy = client.getServiceClientId();
		// Set ourselves as DaqPool observer
		setDaqPoolObserver(this);
	}

	/**
	 * Runs after every download, including the one a reset triggers; a failure while setting
	 * observers is printed and not rethrown.
	 */
	public void clientDownloadComplete(boolean refreshed) {
		numDownloadComplete++;
		// Set the beforeRead observers on the data items we're interested in.
		try{
			setAllObservers();}
		catch(Exception e){System.out.println(this + " dowload complete failed!"+e);};
		System.out.println(this + " ConsolidatorClient download complete "
						+ numDownloadComplete);
	}

	public void setAllObservers() {
		// This function sets up the observers
		// for all of the devices that will be acquiring data for this
		// consolidator.
		Iterator dit = getClientRepository().getClientDataEntries();
		DaqDataItem cItem = null;
		while (dit.hasNext()) {
			OpenAccessClientData cd = (OpenAccessClientData) dit.next();
			String deviceN = cd.getDevice().getDeviceName();
			Integer deviceIndexI = new Integer(cd.getDevice().getDeviceIndex());
			int prtyInd = cd.getDevice().getPropertyIndex();
			// Only property indices 12, 4 and 13 are considered; entries with any other property
			// are skipped.
			if(prtyInd == 12 || prtyInd == 4 || prtyInd == 13 ){
				deviceDIToName.put(deviceIndexI,deviceN);
				if(initDevTable(deviceN)){
					// From the second download on, the observer is removed before being added, so
					// this client stays registered once per entry.
					if(numDownloadComplete > 1) 
						cd.removeObserver(this);
					cd.addObserver(this);					
					if(classBugs)
						System.out.println("Set obs "+ deviceN + " di " + deviceIndexI + " pi "+ prtyInd  );
				}
				else{
					if(classBugs)
						System.out.println("Didn't Set obs "+ deviceN + " di " + deviceIndexI + " pi "+ prtyInd );
				}	
			}
		}
		// The reset device is set up once per client, while it has no reset watcher yet.
		if(resetDevice == null){
			// Here is where we set a device up to let people
			// reset our default.resetDeviceName
			OpenAccessClientData ref = getClientRepository().getClientData(
					getResetDeviceName(), 3);
			// Property 3 of the reset device is watched for settings; if the repository has no
			// such entry, no resetter is made and a later download tries again.
			if (ref != null) {
				resetDevice = new ConsReseter(this,ref);
				// the reset complete property needs to be set
				// to zero if you want to make sure
				// people can see all the changes we make.
				OpenAccessClientData rcp = getClientRepository()
						.getClientData(getResetDeviceName(), 4);
				if (rcp != null) {
					// Trying to get remote device to report success reading
					// in its new defaults, by setting this property to 0
					byte v[] = new byte[2];
					// Two zero bytes are stored as property 4's data, as the existing comment
					// above asks, so that later changes can be seen.
					v[0] = 0;
					v[1] = 0;
					rcp.setData(false, 0, 0, v, new Date(), false);
				}
			} else {
				if(classBugs)System.out.println("Didn't make resetter ");
			}
		}
	}

	/**
	 * Returns true and records the compound string only when a search by device name finds one;
	 * when it returns null, nothing is stored.
	 */
	private boolean initDevTable(String deviceN) {
		DaqDataItem cItem;
		cItem = null;
		// find database set of devices
		String devsString = CompositeByteArrayItem
					.searchByNameAsString(deviceN);
		if (devsString != null) {
			deviceCompoundString.put(deviceN, devsString);
		}
		return(devsString!=null);
	}

	// Stops the job and removes its read observers.
	void cancelJobFTD(MyDaqJob isj) {
		// Any exception from stopping the job or reading its disposition is printed rather than
		// thrown, so a loop that cancels many jobs keeps going.
		try {
			isj.stop();
			numStopDataCollection++;
			MyRepositoryRawDataDisposition ds = (MyRepositoryRawDataDisposition)isj.getDisposition();
			// Detaching the disposition from its client-data entries stops its beforeReturningData
			// from being called for this job.
			if(ds != null){ds.clearReadObservers();}
		} catch (Exception e) {
			System.out.println("FTDjob " + isj +" Exception stopping job " + e);
		}
	}
	
	// Now we're finally getting down to where we steal the pool.
	public void daqPoolCreate(DaqPool pool) {
		if (classBugs) {
			System.out.println("daqPoolCreate: " + pool);
		}
	}

	/**
	 * Treats the pool's initial item list as an update for the pool's event.
	 */
	public void daqPoolInitiate(DaqPool pool, List<Serializable> list) {
		if (classBugs) {
			System.out.println("daqPoolInitiate: " + list.size() + " items"
				+ list);
		}
		beforePoolUpdate(list, pool.getEvent(),null);
	}

	public void daqPoolCancel(DaqPool pool) {
		if (classBugs) {
			System.out.println("daqPoolCancel: " + pool);
		}
		// Passes the pool's remaining user requests on, so the event's job is rebuilt for what
		// remains or cancelled when none of it is usable.
		afterPoolCancel(pool.getUserRequestList(),pool.getEvent());
	}

	public void ftpInitiate(
		FtpCollector.FtpPlotCollectionSpecification pcs,
		OpenAccessClientData clientData, int numSamples, ClassCode cc, int intervalSec) {
		// The ftp and snap hooks below only print a trace line when debugging is on.
		if (classBugs) {
			System.out.println("ftpInitiate: " + pcs + ", " + clientData
				+ ", offset: " + numSamples + ", " + cc + ", period: "
				+ intervalSec);
		}
	}

	public void ftpCancel(FtpCollector.FtpPlotCollectionSpecification pcs) {
		if (classBugs) {
			System.out.println("ftpCancel: " + pcs);
		}
	}
	
	public void snapInitiate(
			SnapCollector.SnapPlotCollectionSpecification pcs, 
			OpenAccessClientData baseDevice, int duration,
			ClassCode classCode){
				if (classBugs) {
					System.out.println("snapInitiate: " + pcs + ", " + baseDevice
						+ ", offset: " + duration + ", " + classCode);
				}

	}
	
	public  void snapCancel(
			SnapCollector.SnapPlotCollectionSpecification pcs){
				if (classBugs) {
					System.out.println("snapCancel: " + pcs);
				}
	}

	/**
	 * Builds one local job that reads the compound item on the given event through an
	 * AcceleratorSource. The disposition's read observers are attached before start, so readers of
	 * those entries go through its wait logic. Returns the started job, or null after logging the
	 * failure and trying to stop the partly made job.
	 */
	public MyDaqJob initiateCompoundCollection(
			CompoundDaqItem consItem, DataEvent de, Vector<OpenAccessClientData> cd, String myFTD) {
			numInitiateDataCollection++;
			// we always use this connection for the job
			DaqUser du = null;
			MyDaqJob cJob = null;
			// voila the daqUser
			if (du == null)
				du = getDaqUser();
			DataSource overridenSource = 
					new AcceleratorSource();
			MyRepositoryRawDataDisposition ds = 
					new MyRepositoryRawDataDisposition(this);
			ds.setReadObservers(cd);
			try {
					DaqJobControl dcontrol = new DaqJobControl(ds, null, null, false);
					cJob = new MyDaqJob(overridenSource, ds, consItem, de, du, dcontrol);
					cJob.setLocalJob();
					if(classBugs)
					System.out.println(new Date() + " FRCONS Starting J#"
							+numInitiateDataCollection  + " for event: " + de);
					cJob.start();
				return cJob;
			} catch (Exception e) {
				clientLog.troubleReport(new Date() + "initiateDataCollection "
						+ e);
				System.out.println("initiateDataCollection " + e);
				e.printStackTrace();
				try {
					if (cJob != null)
						cJob.stop();
				} catch (Exception te) {
					System.out.println("Exception cancelling bad job " + te);
				}
			}
			return null;
		}
	
	/**
	 * Passes 0 in place of the given error, so only a saved reply's error or a retryable
	 * conversion can mark what the reader gets.
	 */
	public int beforeReturningData(DataEvent event, 
			OpenAccessClientData clientData, WhatDaq whatDaq, int error,
			Date readingTime){
				return beforeReturningDataGuts(clientData, whatDaq, 0 , readingTime);
	}

	int beforeReturningDataGuts(OpenAccessClientData clientData, WhatDaq whatDaq,
			int mError, Date readingTime){
		// Key example: device "X", property 12, offset 0, length 8 gives "X_12_0_8".
		String devFTD = whatDaqHashKey(whatDaq,clientData.getDevice().getDeviceName());
		DataSave databack;
		synchronized (poolJobCount) {
			databack = dataForRequest.get(devFTD);
		}
		int setError=0;
		if(databack != null){
			if(databack.dataKept != null){
				if(classBugs)System.out.println("   Before read Guts ftd "+whatDaq.getFTD() + " hashkey: "+ devFTD+" len:"+ databack.dataKept.length+ " off: "+
						whatDaq.getOffset());
			}
			else{
				if(classBugs)System.out.println("   Before read Guts ftd "+whatDaq.getFTD() + " hashkey: "+ devFTD+" NO DATA off: "+
						whatDaq.getOffset());
			}
			// A nonzero saved error wins over the passed one; for example, a saved 0 with
			// ACNET_UTIME passed in gives ACNET_UTIME.
			if(databack.errorKept ==0 ) {setError = mError;} else {setError = databack.errorKept;}
			// Retryable and resource-limiting errors are reported to the reader as
			// DAE_ONESHOT_INCOMPLETE and are recorded for reportStatistics.
			if (DataAcquisitionErrors.retryableError(setError)
					|| DataAcquisitionErrors
							.resourceLimitingError(setError)) {
				numRetryable++;
				lastRetryableDate = readingTime;
				lastRetryableDevice = clientData.toString();
				lastRetryableError = setError;
				System.out.println(this
						+ " Retryable error converted error " + setError
						+ " in device " + clientData);
				setError = AcnetErrors.DAE_ONESHOT_INCOMPLETE;
			}
			if (classBugs) System.out.println("SetData-ing  with error " + setError);
			// When offsetsAreDistributed is false, the saved bytes are written at offset 0
			// whatever offset the request had.
			int sRet = clientData.setData(false,setError,
					offsetsAreDistributed()?whatDaq.getOffset():0,
					databack.dataKept,
					databack.timeKept,
					false
					);
			if(classBugs && sRet != setError){
				System.out.println("   Before read received error trying to set data: " + sRet);
			}	
		}
		else {
			// With no saved reply, the reader gets ACNET_PEND, no data and the current time.
			if(classBugs)System.out.println("   Before read returning PEND ftd "+whatDaq.getFTD());
			setError=AcnetErrors.ACNET_PEND;
			int sRet = clientData.setData(false,setError,
					0,
					null,
					new Date(),
					false
					);
			if(classBugs && sRet != setError){
				System.out.println("   Before read received error trying to set data: " + sRet);
			}
		}
		// Always returns 0; the outcome reaches the reader only through setData.
		return 0;
	}

	// This is an ftd from a pool
	public synchronized int beforePoolUpdate(List<Serializable> items,
			DataEvent de, WhatDaq whatdaq[]) {
		// Builds one compound item from every pool WhatDaq whose device index maps to a device
		// with a compound string. Runs under this instance's monitor, like afterPoolCancel, so
		// updates for different events never interleave. Always returns 0.
		CompoundDaqItem consItem = new CompoundDaqItem();
		int nFTDs = 0;
		Vector<String> devnames = null;
		Vector<String> devFTD = null;
		Vector<OpenAccessClientData> dotv = null;

		// With null items the vectors stay null and nFTDs stays 0, so stopStartJobs can at most
		// cancel the event's job.
		if(items != null){
			devnames = new Vector<String>(items.size());
			devFTD = new Vector<String>(items.size());
			dotv = new Vector<OpenAccessClientData>(items.size());
		}

		DaqDataItem cItem = null;
		if (items != null) {
			// The items are cast to WhatDaq without a check; any other element type throws
			// ClassCastException.
			for (WhatDaq wda : (List<WhatDaq>) ((List) items)) {
				int nextDI = wda.getDeviceIndex();
				int npti = wda.getPropertyIndex();
				Integer deviceIndexI = new Integer(nextDI);
				String thisDevice = deviceDIToName.get(deviceIndexI);
				String devsString = null;
				devsString = deviceCompoundString.get(thisDevice);
				// Items whose device index was never mapped, or whose device has no compound
				// string, are skipped.
				if (devsString != null) {
					int readLen = wda.getLength();
					int readNum = getNItems(devsString);
					String myFTD = whatDaqHashKey(wda,thisDevice);
					int lenPerDev = getLenPerDev(readLen,readNum);
					// A true result rejects the request: it gets DAE_OAC_INVALID_LENGTH saved
					// under its key and is left out of the job.
					if(checkLenPerDev(lenPerDev,readLen,readNum)){
						// handle the special request for all the total data
						// I don't think we need to get this in
						// the pool, so lets just say you always get the data
						// outside the pool.
						synchronized (poolJobCount) {
							dataForRequest.put(myFTD, new DataSave(AcnetErrors.DAE_OAC_INVALID_LENGTH,null,new Date()));
						}
					}
					else{// regular request
						nFTDs++;
						if (classBugs)
							System.out.println("Before PoolUpdate found "
								+ thisDevice + "=" + devsString);
						// The three vectors stay parallel: request ids for comparing, client-data
						// entries the job's disposition observes, and Sinker keys.
						devnames.add(nameIdStringPart(thisDevice,readLen,wda.getOffset(),npti));
						dotv.add(getClientRepository().getClientData(wda.getDeviceIndex(),wda.getPropertyIndex()));
	
						if(classBugs)System.out.println("Setting sinker on " +myFTD+ "_FTD"+ de.toTerseString());
						// Sinker key example: "X_12_0_8_FTD" plus the event's terse string;
						// receiveData and the disposition's read hook must build the same form.
						devFTD.add(myFTD+"_FTD"+ de.toTerseString());
						consItem.addCompoundDaqItem(createCompoundItem(thisDevice, devsString, readLen, lenPerDev, wda.getOffset(), npti));
					}
				}
			}
		}
		stopStartJobs(de, devnames, nFTDs, consItem, devFTD, dotv);
		return 0;
	}

	/**
	 * Chooses, per event terse string, among keeping the job, cancelling it, or cancelling and
	 * restarting it. A job starts when there are usable requests and there is no job yet, the old
	 * job has ended, there was no previous list, or the request list changed. A job is cancelled
	 * when it must restart or when no usable requests remain.
	 */
	private void stopStartJobs(DataEvent de, Vector<String> devnames,
			int nFTDs, CompoundDaqItem consItem, Vector<String> ftd,
			Vector<OpenAccessClientData> ov) {
		Vector<String> devnamesp = null;
		boolean startIt = false;
		String myFTD = de.toTerseString();
		MyDaqJob myJob = poolFTDHash.get(myFTD);
		if (myJob != null){
			if( nFTDs > 0 ){
				devnamesp = devnameFTDHash.get(myFTD);
				if(devnamesp != null){
					// Vector.equals compares element by element in order, so the same requests in
					// a different order also cause a restart.
					if (!devnamesp.equals(devnames)) {
						startIt = true;
						if(classBugs)System.out.println("restart cuz vectors different:" );
					}
				}
				else { 
					startIt = true;
					if(classBugs)System.out.println("restart cuz no prev list");
				}
			}
		}
		else if( nFTDs > 0 ){
			  startIt = true;
			  if(classBugs)System.out.println("restart cuz no prev JOB");
		}
		if ( myJob != null ){
			// endFlag is set by the disposition's jobEnd; a dead job is counted and dropped, then
			// restarted if requests remain.
			if(myJob.endFlag){
				myJob = null;
				numDeadJobs++;
				poolFTDHash.put(myFTD,null);
				if(classBugs)System.out.println("       Pool Update job does NOT still exists ");
				if( nFTDs > 0 ){
					  startIt = true;
					  if(classBugs)System.out.println("restart cuz old JOB died");
				}
			}
		}
		// The job is only stopped for repetitive events, but its table entries are cleared either
		// way, so a later update always starts a new job.
		if (myJob != null && (startIt || nFTDs == 0 ) ) {
			// FTD-ically, we know that all these
			// ids will require the same canceled job
			// but you never know if you don't have any
			// of them
			if (de.isRepetitive())
				cancelJobFTD(myJob);
			// reset our hash if it's being canceled.
			poolFTDHash.put(myFTD, null);
			devnameFTDHash.put(myFTD, null);
			if(classBugs)
			System.out.println(new Date() + " FRCONS  Pool Update Canceled ftd:" + myFTD +" J# " + numInitiateDataCollection);
		}
		else{
			if(classBugs)System.out.println("       Pool Update didn't cancel job");
		}
		if (startIt) {
			// Each Sinker is counted up before the job starts, so a reader that arrives before the
			// data finds a Sinker to wait on.
			Enumeration fe = ftd.elements();
			while(fe.hasMoreElements()){
				String fds = (String)fe.nextElement();
				incrSinker(fds);
			}
			
			MyDaqJob cJob = initiateCompoundCollection(consItem, de,ov, myFTD);					
			if(classBugs)System.out.println("       Pool Update job J#" + numInitiateDataCollection + " Started:");
			// A null result is stored on failure, so the next update sees no job and tries again.
			poolFTDHash.put(myFTD, cJob);
			if (cJob != null) {
				// The request list is stored only for a started job; otherwise the next update
				// takes the no-previous-job path.
				devnameFTDHash.put(myFTD, devnames);
			}
		}
		else{
			if(classBugs)System.out.println("       Pool Update not starting new job");
		}
	}

	/**
	 * Re-runs the update logic with the remaining items; with none left, this cancels the event's
	 * job.
	 */
	public synchronized int afterPoolCancel(List<Serializable> items, DataEvent de){
		if(classBugs){
			if(items != null)
			System.out.println("           After POOL length:"+items.size() + " Event "+ de);
			else
			System.out.println("           After POOL length 0 : Event "+ de);
		}
		return beforePoolUpdate(items, de, null);
	}
	
	/**
	 * The field order is name, property, offset, length, the same as nameIdStringPart.
	 */
	String whatDaqHashKey(WhatDaq wd,String devNm){
		return new String(
				devNm + "_" + wd.getPropertyIndex() + "_" + wd.getOffset()+"_" + wd.getLength()					
				);
	}
	public static void setClassBugs(boolean cb) {
		classBugs = cb;
	}

	public static boolean isClassBugs() {
		return (classBugs);
	}

	/**
	 * Lists each element on its own CRLF-terminated line.
	 */
	public static StringBuffer printC1(Collection ci2) {
		StringBuffer hsb = new StringBuffer();
		Iterator forHash = ci2.iterator();
		while (forHash.hasNext()) {
			hsb.append(forHash.next() + "\r\n");
		}
		return hsb;
	}

	/**
	 * Builds a text dump for diagnostics. Statistics and repository entries are added only when
	 * asked for, and entries also need an instance; the receive counts are always included.
	 */
	public static String dumpPools(boolean reset, boolean v, boolean pass,
			boolean detail, boolean entries, boolean statistics,
			boolean status, boolean debug) {
		StringBuffer sb = new StringBuffer();
		sb
				.append("OpenAccessClient ConsolidatorClient[entries][details][stats]:");
		if (statistics)
			sb.append("\r\n" + reportStatistics());
		if (entries && (thisClient != null))
			sb.append("\r\n"
					+ thisClient.getClientRepository().listEntries(true, debug,
							debug, debug));
		sb.append("\r\n");

		// always print the poolJobCount because it could be useful.
		sb.append("Data receive count\r\n" );
		// Read under the same lock that receiveData uses when it updates the counts.
		synchronized (poolJobCount) {
			sb.append(printC1(poolJobCount.entrySet()));
		}
		if (thisClient != null) {
			sb.append("Devices by FTD\r\n" );
			sb.append(printC1(thisClient.devnameFTDHash.entrySet()));
			sb.append("jobs by FTD\r\n" );
			sb.append(printC1(thisClient.poolFTDHash.entrySet()));
		}
		return sb.toString();
	}

	public static String reportStatistics() {
		// This call is counted before the report is built, so the report includes itself.
		numReportStatistics++;

		// Collect statistics
		StringBuffer sb = new StringBuffer();

		sb.append("\r\n" + "OpenAccessClientStub ConsolidatorClient:");
		if (numDownloadComplete != 0)
			sb.append("\r\n" + "\tnumDownloadComplete: "
					+ numDownloadComplete);
		sb.append("\r\n" + "\tnumInitiateDataCollection: "
				+ numInitiateDataCollection);
		sb.append("\r\n" + "\tnumStopDataCollection: "
				+ numStopDataCollection);
		sb.append("\r\n" + "\tnumDeadJobs: "
				+ numDeadJobs);
		if (numRetryable != 0)
			sb.append("\r\n\t"+ "numRetryable errors: "
					+ numRetryable + ". Last at "
					+ lastRetryableDate + ". Dev: " 
					+ lastRetryableDevice + " error "
					+ lastRetryableError);
		if (numReportStatistics != 0)
			sb.append("\r\n"+ "\tnumReportStatistics: " + numReportStatistics);
		return sb.toString();
	}
        // these are functions that should be implemented by
        // the children
        
        public abstract int getNItems(String devsString);

        /**
         * Should return the bytes for each device in a read of readLen bytes spread over readNum
         * devices.
         */
        public abstract int getLenPerDev(int readLen, int readNum);

	/**
	 * Should build the compound sub-item for one request; beforePoolUpdate adds it to the event's
	 * compound item.
	 */
	public abstract DaqDataItem createCompoundItem(String thisDevice, String devsString, int readLen, 
		int lenPerDevice,
		int offset, int npti);

	public abstract String getResetDeviceName();

	/**
	 * Should return true to reject a request's length; rejected requests get
	 * DAE_OAC_INVALID_LENGTH instead of data.
	 */
	public abstract boolean checkLenPerDev(int lenPerDev, int readLen,
			int readNum);

	/**
	 * Decides whether replies are written at the request's offset (true) or at 0 (false).
	 */
	public abstract boolean offsetsAreDistributed();

	/**
	 * Example: ("X", 8, 0, 12) gives "X_12_0_8", the same text whatDaqHashKey gives for that
	 * request.
	 */
	public String nameIdStringPart(String devName, int len, int offset, int pi){
		return(devName + "_"+pi+"_"+offset+"_"+len);
	}
	
	/**
	 * Receives the compound job's replies and acts as the read observer for the entries it serves.
	 * It saves each reply, bumps the per-device count and releases the matching Sinker. On the
	 * read side it blocks the reader on that Sinker before the saved reply is filled in.
	 */
	class MyRepositoryRawDataDisposition extends MonitorChangeDisposition
			implements ReceiveData, Serializable,SchedulerState,
			BeforeReadObserver,DaqJobCompletion {
		private static final long serialVersionUID = 1L;

		/**
		 * Marked transient, so it is not written when the disposition is serialized.
		 */
		transient OpenAccessClientDataRepository clientRepository;

		ConsolidatorClient saveStub;

		/**
		 * Null until schedulerBegin stores the scheduler's event; replies that arrive before then
		 * release no Sinker.
		 */
		DataEvent myEvent;

		Vector<OpenAccessClientData> CDsToObserve;
		
		boolean observersAreSet = false;
		
		public String toString(){
			return("DennisDisp ");	
		}
		public MyRepositoryRawDataDisposition(ConsolidatorClient stub) {
			saveStub = stub;
			clientRepository = saveStub.getClientRepository();
		}
		
		/**
		 * Does nothing unless observers are set, so it can safely be called from both cancelJobFTD
		 * and jobCompleted.
		 */
		public void clearReadObservers(){
			if( observersAreSet ){
				synchronized( CDsToObserve ){
					Enumeration cdee = CDsToObserve.elements();
					while(cdee.hasMoreElements()){
						((OpenAccessClientData)cdee.nextElement()).removeObserver(this);
					}
					CDsToObserve = null;
					observersAreSet = false;
				}
			}
			if(classBugs) System.out.println("CLEAR OBSERVERS");
		}
		
		/**
		 * cdto must be non-null, because it is the lock object taken here.
		 */
		public void setReadObservers(Vector<OpenAccessClientData> cdto) {
			CDsToObserve = cdto;
			synchronized( CDsToObserve ){
				Enumeration cdee = cdto.elements();
				while(cdee.hasMoreElements()){
					((OpenAccessClientData)cdee.nextElement()).addObserver(this);
				}
				CDsToObserve = cdto;
				observersAreSet = true;
			}
			if(classBugs) System.out.println("SET OBSERVERS");
		}
		
		public void receiveData(WhatDaq whatDaq, int cmdError, int dataError,
				int offset, byte[] data, Date dataTime, CollectionContext cc, boolean lastFlag) {
			// Only the command error goes to the completion check; the data error is what is
			// saved.
			completionCheck(cmdError);
			// The command error is only used for the completion check;
			// only the data error is kept with the data.
			
			String mDevice = whatDaq.getDeviceName();
			// When data is null the buffer stays zero-filled at the request's length and is still
			// saved with the data error.
			byte[] duplicateByteData = new byte[whatDaq.getLength()];
			if (data == null) {
				if (classBugs)System.out.println("Null received data with error " + dataError);
			}
			else {
				// Copies getLength bytes from the given offset, so data must hold at least offset
				// plus length bytes.
				System.arraycopy(data, offset, duplicateByteData, 0, whatDaq
						.getLength());
			}
			Integer di = null;
			Integer nextCanum = null;
			synchronized (poolJobCount) {
			// Stores the reply under the WhatDaq's device name.
			saveStub.dataForRequest.put(mDevice, new DataSave(
					dataError, duplicateByteData, dataTime));
			if (poolJobCount.get(mDevice) != null) {
				di = poolJobCount.get(mDevice);
			} else {
				di = new Integer(0);
			}
			// Example: a device seen twice before has count 2, so this reply makes it 3.
			nextCanum = new Integer(di.intValue() + 1);

			poolJobCount.put(mDevice, nextCanum);
			}
			if (classBugs)
				System.out.println("Frcons received data " + mDevice
						+ " error " + dataError + "ntimes " + nextCanum
						+ " myEv " + (this.myEvent != null ? this.myEvent.toTerseString() : null));

			if (this.myEvent != null) {
				String fdsMyev = new String(mDevice+"_FTD"+ this.myEvent.toTerseString());
				// Releasing the Sinker lets one waiting reader go on; decrSinker then drops this
				// reply's reference.
				Sinker sink = ConsolidatorClient.this.getSinker(fdsMyev);
				if(sink != null){ 
					sink.giver(); 
					ConsolidatorClient.this.decrSinker(fdsMyev);
					if(classBugs)System.out.println("receive notifying "+fdsMyev ); 
				}
			} else {
				if (classBugs)
					System.out.println("received data My Event is NULL!!!");
			}
		}

		/**
		 * Flags the job only when the table's job for this event still uses this disposition, so a
		 * replaced job ending late cannot mark its successor dead.
		 */
		public void jobEnd() {
			if (this.myEvent != null) {
				String mFTD = this.myEvent.toTerseString();
				MyDaqJob mJob = saveStub.poolFTDHash.get(mFTD);		
				if (mJob != null && mJob.getDisposition() == this)
					mJob.endFlag = true;
			}
			// Runs after the flag is set.
			super.jobEnd();
			if(classBugs)System.out.println("jobEnd for this event "+this.myEvent);
		}

		public void schedulerBegin(DataScheduler scheduler) {
			// Records the event that later matches replies and reads to Sinker keys.
			this.myEvent = scheduler.getEvent();
			if (classBugs)
				System.out.println("schedulerBegin event " + this.myEvent);
		}

		public void schedulerCanceling(boolean normalCompletion, int code) {
		}

		public void schedulerEnd(int jobId) {
		}

		/**
		 * Handles reads only for the event this job collects; other events just print a trace. A
		 * matching read waits on its Sinker, then has the saved reply filled in, and the observer
		 * is removed once afterwards.
		 */
		public int beforeReturningData(DataEvent servEv, OpenAccessClientData clientData,
				WhatDaq whatDaq, int x, Date date){
			String devFTD = ConsolidatorClient.this.whatDaqHashKey( whatDaq, clientData.getDevice().getDeviceName());
			if(servEv.equals(myEvent)){
				if(classBugs)System.out.println("New Before read DI " + whatDaq.getDeviceIndex() + " FTD:"+
						whatDaq.getFTD()  + " MyEV:"+ this.myEvent.toTerseString());
	
				if (this.myEvent != null) {
					String fdsMyev = new String(devFTD+"_FTD"+ this.myEvent.toTerseString());
					Sinker sink = ConsolidatorClient.this.getSinker(fdsMyev);
					if(sink != null){ 
						if(classBugs)System.out.println(new Date() + "Ready to wait "+fdsMyev + " Event "+ this.myEvent);
						boolean rv = sink.waiter();
						if(classBugs)System.out.println(new Date() + "wait done ");
						int errSet = 0;
						// A timed-out wait is reported to the reader as error ACNET_UTIME together
						// with whatever data is already saved.
						if(! rv )errSet = AcnetErrors.ACNET_UTIME;

						// Drops the reader's reference, so a Sinker whose count reaches 0 is
						// removed from the table.
						ConsolidatorClient.this.decrSinker(fdsMyev);
						saveStub.beforeReturningDataGuts(clientData, whatDaq, errSet, date);
					}
				}
				// Removed once per read, so a later read of this entry needs observers attached
				// again.
				clientData.removeObserverOnce(this);
			}
			else{
				if(this.myEvent == null){
						if(classBugs)System.out.println("New no match! key:"+devFTD + " FTD:"+
								whatDaq.getFTD()  + " MyEV: NULL servEv: "+ servEv );				
				}
				else{
						if(classBugs)System.out.println("New no match! key:"+devFTD + " FTD:"+
								whatDaq.getFTD()  + " MyEV:"+ this.myEvent.toTerseString()+" servEv: "+ servEv );
				}
			}
			return 0;
		}
		
		public void jobCompleted(DaqJob dj, int reason){
			// Once the job completes, none of its entries keep this disposition as an observer.
			clearReadObservers();
		}

	}
	/**
	 * One reply kept for a request: its error, a private copy of the bytes and the reading time.
	 */
	class DataSave {
		int errorKept;

		byte dataKept[];

		Date timeKept;

		public DataSave(int mError, byte databack[], Date readingTime) {
			errorKept = mError;
			dataKept = databack;
			timeKept = readingTime;
		}
	}
	/**
	 * Walks an array in order; a null array looks empty and next on it returns null.
	 */
	class MyArrayIterator implements Iterator {
		Object[] keepArray;

		int nextCount;

		public MyArrayIterator(Object[] ra) {
			keepArray = ra;
			nextCount = 0;
		}

		public boolean hasNext() {
			if (keepArray != null)
				return (nextCount < keepArray.length);
			else
				return false;
		}

		public Object next() {
			if (keepArray != null)
				return (keepArray[nextCount++]);
			else
				return null;
		}

		/**
		 * Removal is not supported; the call only prints a message.
		 */
		public void remove() {
			System.out.println("Can't remove from an array iterator.");
		}
	}
	class MyDaqJob extends DaqJob {
		private static final long serialVersionUID = 1L;

		/**
		 * Set by the disposition's jobEnd once the job is over; stopStartJobs then drops the job
		 * and starts a new one.
		 */
		boolean endFlag = false;
		// just a silly constructor
		MyDaqJob(DataSource dson, DataSource dsin, DataItem di, DataEvent de,
				DaqUser du, DaqJobControl djc) {
			super(dson, dsin, di, de, du, djc);
		}
	}
	/**
	 * Watches settings on the reset device entry; a setting to property 3 cancels every job,
	 * empties the per-instance tables and asks for another download, which calls
	 * clientDownloadComplete to register observers again.
	 */
	class ConsReseter implements AfterUserSettingObserver{
		OpenAccessClientStub myCaller;
		public ConsReseter(OpenAccessClientStub oacs, OpenAccessClientData sr){
			myCaller=oacs;
			sr.addObserver(this);
		}
		public int afterUserSettingData(OpenAccessClientData clientData,
				WhatDaq whatDaq, int error, int userError, byte[] data,
				Date timeStamp) {
			if(whatDaq.getPropertyIndex() == 3) {
				System.out.println("Do your reset stuff!");
				// cancelJobFTD catches everything, including a null job left in the table after a
				// cancel.
				Collection<MyDaqJob> csj = poolFTDHash.values();
				Iterator<MyDaqJob> cye = csj.iterator();
				while(cye.hasNext()){
					cancelJobFTD(cye.next());	
				}
				// re initialize everything!
				poolFTDHash= new HashMap<String,MyDaqJob>();
				// Replacing the maps drops every mapping and saved reply; the static poolJobCount
				// is not cleared.
				devnameFTDHash = new HashMap<String,Vector<String>>();
				deviceCompoundString = new HashMap<String,String>();
				deviceDIToName = new HashMap<Integer,String>();
			
				dataForRequest = new HashMap<String,DataSave>();
				// A reader already waiting on an old Sinker can no longer be found by receiveData,
				// so it returns when its timeout ends.
				sinkerForRequest = new HashMap<String,Sinker>();

				
				// re download so observers can be replaced
			     OpenAccessClientService.getOpenAccessClientService(
				             myCaller.getClient()).additionalDownload(null, true);

			}
			return(0);
		}	
	}

	/**
	 * Lets read threads wait for a job's reply under one key. shouldWait counts replies still
	 * expected and refCount counts the holders of the key. A new Sinker made by incrSinker starts
	 * with 1 and 1.
	 */
	class Sinker{
		int shouldWait = 1;
		int refCount = 0;
		static final int SYNC_WAIT_TIMEOUT = 5000;
		/**
		 * Waits only when a reply is still expected and someone holds the Sinker, for at most
		 * SYNC_WAIT_TIMEOUT ms, and only one wait happens per call.
		 */
		synchronized boolean waiter(){
			int startSw = shouldWait;	
			boolean goWaiting=false;
			if(shouldWait > 0 && refCount > 0){
				try {
					if (classBugs)System.out.println(" sinker waiting "+shouldWait);
					goWaiting=true;
					wait(SYNC_WAIT_TIMEOUT);
				} catch (Exception e) {
					System.out.println(new Date() + "Consolidator Waiting exception " + e);
				}
			}
			if(classBugs)System.out.println(" sinker wait done "+shouldWait);
			// Returns false only when it waited and shouldWait did not change, meaning it timed
			// out; for example, shouldWait 1 falling to 0 through giver returns true.
			if((startSw == shouldWait) && goWaiting) return(false); else return(true);
		}
		/**
		 * Each reply lowers the expected count by one and wakes one waiter.
		 */
		synchronized void giver(){
			shouldWait--;
			notify();
			if(classBugs)System.out.println(new Date() + " sinker notified "+shouldWait + " ref "+refCount );
		}
	}
	/**
	 * Maps a Sinker key to its Sinker; a key whose count reached 0 maps to null.
	 */
	HashMap<String,Sinker> sinkerForRequest = new HashMap<String,Sinker>();
	Sinker getSinker(String myFTD){
		Sinker rv = null;
		synchronized(sinkerForRequest){
			rv = sinkerForRequest.get(myFTD);
		}
		return(rv);
	}

	/**
	 * A first caller for a key creates the Sinker with refCount 1 and shouldWait 1; each later
	 * caller adds one to both, so two increments expect two replies.
	 */
	void incrSinker(String myFTD){
		synchronized(sinkerForRequest){
			Sinker sink = sinkerForRequest.get(myFTD);
			if(sink == null){
				sink = new Sinker();
				sink.refCount++;
				sinkerForRequest.put(myFTD,sink );
				if(classBugs)System.out.println("Made a new sinker "+myFTD+" ref "+sink.refCount);
			}
			else{
				sink.refCount++;
				sink.shouldWait++;
				if(classBugs)System.out.println("Now set sinker "+myFTD+" ref "+sink.refCount);
			}
		}
	}
	/**
	 * Unknown keys are ignored; when the count reaches 0 the key is set to null, and the next
	 * incrSinker then makes a new Sinker.
	 */
	void decrSinker(String myFTD){
		synchronized(sinkerForRequest){
			Sinker sink = sinkerForRequest.get(myFTD);
			if(sink != null){
				sink.refCount--;
				if(sink.refCount <= 0){
					sinkerForRequest.put(myFTD,null);
					if(classBugs)System.out.println("clearing sinker "+myFTD);
				}
			}
		}
	}
}
