package gov.velvetro.controls.daq.oac.clients.rrorbl;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.snap.FTPScope;

import java.util.Calendar;
import java.util.Date;

/**
 * Collects fastFTP buffers from BPMs and analyzes them.
 * 
 *  When a BPM buffer is received it is stored in a small circular set of buffers per device. 
 *  A requested time range can then be extracted from these buffers and, for the low 
 *  perturbation analysis, fitted around the expected dip. 
 *  The main exposed parts here are: FTPBPMCollector, Constructor(param) and 
 *  function collect(DevName,t_stamp,mSec). 
 *  mSec = length of the time range, starting at the requested stamp, to be returned in the samples. 
 * 
 */
public class FTPBPMCollector implements PlotCallback{
	private DaqUser theUser;
	private static final String[] devNames={"R:HP100",
																					"R:HP102",
																					"R:VP101",
																					"R:VP102"};					
	/**
	 * The same rate is used for the FTP scope and for every stored scan.
	 */
	private static final int updateRate=720;
	private boolean printIndivFiles=false;  // serves for debugging too.
	private boolean debugIsOn=false; 
	private int[] gotMyData;
	private FTPDataForOneDev[] dataBanks;
	private DaqJob job;
	private String dirName;
	onePolynomeFit theFitter=null;
	private int[] numFilesLowPerturb; 
	
	public FTPBPMCollector( DaqUser aUser){
		dataBanks=new FTPDataForOneDev[devNames.length];
		gotMyData=new int[devNames.length];
		for(int i=0;i!=devNames.length;i++){
			dataBanks[i]=new FTPDataForOneDev(devNames[i]);
			gotMyData[i]=0;
		}
		initJob( aUser);
		numFilesLowPerturb=new int[devNames.length];
		for(int k=0;k!=devNames.length;k++)numFilesLowPerturb[k]=0;
	}
	
	public void initJob( DaqUser aUser){
	    // define user information, default user "CollectFTPBPM" if none is given
		if( aUser == null)theUser = new DaqUser("CollectFTPBPM", "dse06");
		else theUser=aUser;
	      // get some necessary definitions
	    DataSource from = new AcceleratorSource();
	    FTPScope fs = new FTPScope(updateRate);
	    CompoundFTPItem items = new CompoundFTPItem();
	    	    
	    // generalDisposition. The job here is to simply transfer the data to an external object. 
	    // so this might appropriately be the FTPBPMCollector itself
	    GenericPlotDisposition to= new GenericPlotDisposition();
	    // Data reaches plotData through this callback, so the collector must be fully built before
	    // the job starts.
	    to.establishCallback(this);
	    
	    // Add the devices to the request.
	    for(int i=0;i<devNames.length;i++){
	    	// The same scope and disposition are shared by every device in the request.
	    	items.addCompoundFTPItem(new FTPRequest(devNames[i], null, fs, to));
	    }
	      
	    // define the DAQ job
	    OnceImmediateEvent event = new OnceImmediateEvent();
	    DaqJobControl control = new DaqJobControl();
	    job = new DaqJob(from,to,items,event,theUser,control);
	}

	    // start 
	public void startJob(){
	// call to the job
	try {
		job.start();
		job.waitForSetup();
		// Debug output needs both the instance flag debugIsOn and the static classBugs.
		if(debugIsOn&&classBugs)System.out.println(" Job started O.K.");
	}
	catch (Exception e) {
			System.out.println("whoops, job.start caught: " + e.getMessage());
	}
	}
	/**
	 * This callback function is receiving the fastFTP buffers which are presorted here. 
	 */
	@Override
	public void plotData(Object request, Date timestamp, CollectionContext context, int error, int numberPoints,
			long[] microsecs, short[] nanosecs, double[] values) {
		// Any nonzero error drops the whole buffer, including when the code cannot be decoded.
		if (error != 0) {
            String message = "ACNET_ERR0R";
            try {
                message = AcnetError.errorCodeToText(error);
            } catch (Exception e) {
            	System.out.println("Unable to decode acnet error code "+error);
            	return;
            }
		    System.out.println("Error "+error+": "+message+" on Sanp VDQ data");
		    return;
		}
		if( !( request instanceof FTPRequest) )return;
		// This lookup is case-sensitive, unlike the lookups in collect, numScanTaken and
		// analyzeLowPerurbation.
		String deviceName=((FTPRequest)request).getDevice().getNameString();

		if(debugIsOn&&classBugs){
			System.out.println(new StringBuilder().append("Received ftp buffer: ")
			 .append(deviceName).append(": ").append(" at ").append(timestamp).append(" with ").append(numberPoints).append(" points").toString());
			System.out.println(" Recevied at "+(new Date()).toString());
		}

		// To read in the data properly, we check first if the buffer 
		// has some data.
		if(numberPoints<1) return;
		// find the device index
		int iDev=-1;
		for(int i=0;i!=devNames.length;i++){
			if(deviceName.equals(devNames[i])){
				iDev=i;
				break;
			}
		}
		if(iDev==-1){
			System.out.println(" Error in device name... ");
			return;
		}
		
		// find somewhere in the buffers to start loading data
		// For starting a new collection, we will need some sort of 
		// a time stamp, obtained from the first point in this buffer, 
		// which we will use as a start. 
		// If the next block is continuation or is a fresh start, 
		// the timestamp observed should be able to help with that: 
		
		int idBuf=0;  // buffer index   
		int iStBuf=0; // index in the buffer.
		// check if the buffer in memory is partially filled ( we are continuing);
		if(dataBanks[iDev].iCurrBuffer==-1){
			// use timestamp to tag this buffer as something new, 
			// get the memory storage of the shortBuffer Index.
			idBuf=dataBanks[iDev].getIndexNextAvailable();
			dataBanks[iDev].iCurrBuffer=idBuf;
 		}
		else{
			// we are continuing something. 
			idBuf=dataBanks[iDev].iCurrBuffer;
			// where are we ?
			iStBuf=dataBanks[iDev].dSc[idBuf].iEndBuff;
		}
		if(debugIsOn&&classBugs){
			System.out.println(" New short buffer idBuf = "+idBuf+" Stat index in it "+iStBuf);
		}
		
		
		int numLoaded=0; // for now
		// check validity of the start of timestamp and incrememnt the absolute start. 
		long tt0=microsecs[0]/1000;   // tt0 = points to the time since the start of this fastFTP section. 
		long tAdd=0;
		// The first chunk sets the buffer's start time. Later chunks only shift their times by
		// their offset from that start, so each stored time stays relative to one origin.
		if(dataBanks[iDev].dSc[idBuf].start==null){
				dataBanks[iDev].dSc[idBuf].start=new Date(tt0);
		}
		else{
			// if fastFTP is keeping up continuously, the sequence here would maintain 
			// correct relative timing between points in the two separate chuncks. 
			tAdd+=(tt0-dataBanks[iDev].dSc[idBuf].start.getTime()); 
			// can be positive or negative.
		}
		// Starting with the first point in this sequence. 
		while( iStBuf<dataBanks[iDev].bufSize  && numLoaded!=numberPoints){
			// Near-zero samples are consumed but not stored, so iStBuf can fall behind numLoaded
			// and a buffer may end with fewer points than were received.
			if(Math.abs(values[numLoaded])<1E-05){ // => pick out some strange zeroes, or emptys.
				numLoaded++;
				continue;
			}
			// load the time "tt" in millisec relative to the buffer start, and the value
			dataBanks[iDev].dSc[idBuf].times[iStBuf]=(int)(tAdd+microsecs[numLoaded]/1000-tt0);
			dataBanks[iDev].dSc[idBuf].values[iStBuf]=values[numLoaded];
			numLoaded++; iStBuf++;
		}
		// store the filling index in the ShortBuffer and calculate the stop time.
		dataBanks[iDev].dSc[idBuf].iEndBuff=iStBuf;
		long tLast;
		if(iStBuf!=0){
			long tLast1=dataBanks[iDev].dSc[idBuf].start.getTime()+dataBanks[iDev].dSc[idBuf].times[iStBuf-1];
			dataBanks[iDev].dSc[idBuf].stop=new Date(tLast1);
		}
		else{
			tLast=dataBanks[iDev].dSc[idBuf].start.getTime()+1; // 1 millisecond beyond. 
		}
		if(debugIsOn&&classBugs){
				System.out.println(" Loaded nPts "+numLoaded);
				System.out.println(" Buffer start "+dataBanks[iDev].dSc[idBuf].start.toString()
						+" Stops at "+dataBanks[iDev].dSc[idBuf].stop.toString());
		}

		
		// Now, if we haven't finished filling the full buffer, that means 
		// this is the case when we touched upon a new buffer. This justifies 
		// printing the buffer we have for the cycling thru the circular buffer: 
		if(numLoaded!=numberPoints){
			// completed something - that should mean we need that buffer:
			// plus the starting reloading the next one - from this one. Repeat:
			// a) store what we have right now when we hit a new buffer:
			gotMyData[iDev]++;  // how many buffers did we get so far !?
			if(printIndivFiles){
			String dDevShort=deviceName.substring(2,deviceName.length()); // skip "R:"
			String fileOutName="FTP_"+dDevShort+"_"+gotMyData[iDev]+".txt";
			dataBanks[iDev].dSc[idBuf].writeToFile(dirName, fileOutName);
			}
			// --
			// b) get a buffer as you normally do, 
			// use the stop value as the zero for the next buffer. 
			idBuf=dataBanks[iDev].getIndexNextAvailable();
			dataBanks[iDev].iCurrBuffer=idBuf;
			// set the start time = timestamp of the received buffer
			dataBanks[iDev].dSc[idBuf].start=timestamp;
			// copy it in... *** making the bad assumption that the boundaries of the two buffers
			// are one and the same. The correction factor could in principle just be a postiive or 
			// negative offset, and a scale multiplet for it... 
			iStBuf=0;
			tt0=microsecs[0];
			tAdd=microsecs[0]/1000-timestamp.getTime();
			while( iStBuf<dataBanks[iDev].bufSize  && numLoaded!=numberPoints){
				if(Math.abs(values[numLoaded])<1E-05){
					numLoaded++;
					continue;
				}
				dataBanks[iDev].dSc[idBuf].times[iStBuf]=(int)(tAdd+(microsecs[numLoaded]-tt0)/1000);
				dataBanks[iDev].dSc[idBuf].values[iStBuf]=values[numLoaded];
				numLoaded++; iStBuf++;
			}
			// If the remainder does not fit in a fresh buffer of bufSize points either, the extra
			// points are dropped.
			if(numLoaded!=numberPoints){
				// error
				System.out.println("  Error in buffer management, extra large FTP buffer, nPts "+numberPoints);
			}
			dataBanks[iDev].dSc[idBuf].iEndBuff=iStBuf;
			if(iStBuf!=0){
				tLast=dataBanks[iDev].dSc[idBuf].start.getTime()+dataBanks[iDev].dSc[idBuf].times[iStBuf-1];
				dataBanks[iDev].dSc[idBuf].stop=new Date(tLast);
			}
			else
			{
				tLast=dataBanks[iDev].dSc[idBuf].start.getTime()+1; // 1 ms.
			}
		}
		// go over to the next timestamp-dev ready.		
	}
	public class FTPDataForOneDev{
		public oneScan[] dSc;
		public final static int numScans=5;
		public final static int bufSize=8192;
		public String device;
		public oneScan collected=null; // data which is last collected.
		private Calendar aCal;
		public double dTUnits;
		public int iCurrBuffer=-1; // index of the current buffer being filled.
		public int nextAvail=-1;   // index of the buffer to be taken of replaced next 
		public FTPDataForOneDev(String dev){
			device=dev;
			dSc=new oneScan[numScans];
			for(int i=0;i!=numScans;i++){
				dSc[i]=new oneScan(bufSize,updateRate, true);
				dSc[i].scrapIt();
			}
			aCal= Calendar.getInstance();
			// This gives the ms per sample at updateRate; with 720 it is 1000/720 ≈ 1.389.
			dTUnits=1000.0/updateRate;
		}
		/**
		 * Scape the oldest buffer and sets the index nextAvail, so that the next take requests
		 *	 can get it.
		 */
		public void scrapOldest(){
			int oldest=-1; // most ancient. 
			// Only starts earlier than now can be picked. If none is, nothing is scrapped and
			// nextAvail keeps its previous value, which is -1 before the first scrap.
			long tOldest=(new Date()).getTime(); // now. ;)
			long tCur;
			for(int i=0;i!=numScans;i++){
				if(dSc[i].start==null) continue; // not yet relevant
				tCur=dSc[i].start.getTime();
				if(tCur<tOldest){
					// => is older;
					tOldest=tCur;
					oldest=i;
				}
			}
			if(oldest==-1) return;  // there is nothing...
			// scrap it!
			dSc[oldest].scrapIt(); 
			nextAvail=oldest;
		}
		/**
		 * Any never-used or scrapped buffer (start == null) is preferred. Otherwise the buffer
		 * with the earliest start is recycled, giving the circular behaviour over numScans
		 * buffers.
		 */
		public int getIndexNextAvailable(){
				for(int i=0;i!=numScans;i++){
					if(dSc[i].start==null) return i;
				}
				// not available => no problem, just scrap it.
				scrapOldest();
				return nextAvail;
		}

		/**
		 * Returns false unless some buffer holds tBegin and some buffer holds tBegin+sec. On
		 * success the range is placed in a new 'collected' scan, replacing the previous one.
		 */
		public boolean collect(Date tBegin, double sec){
			// checking if we have that:
			// 1. checking that the tBegin is within our scans.
			int tIndexStart=-1; // will be overritten 
			int scIndexStart=-1; // so we can check if the end is in the same or next one
			for(int i=0;i!=numScans;i++){
				tIndexStart=dSc[i].getTimeIndex(tBegin);
				if(tIndexStart!=-1){
					scIndexStart=i;
					break;
				}
			}
			if(tIndexStart==-1) return false;
			// it is not present here, sorry.
			Date end=tBegin;
			// now add the requested number of seconds.
			aCal.setTime(end);
			// The duration is converted back to whole ms and truncated, e.g. sec=2.0 gives 2000
			// ms.
			aCal.add(Calendar.MILLISECOND, (int)(1000*sec));
			end=aCal.getTime();
			int tIndexEnd=-1; // to be overwritten
			int scIndexEnd=-1; // to be overwritten too;
			for(int i=0;i!=numScans;i++){
				tIndexEnd=dSc[i].getTimeIndex(end);
				if(tIndexEnd!=-1){
					scIndexEnd=i;
					break;
				}
			}
			if(tIndexEnd==-1) return false;
			  // Yes, we have it and can extract it. 
			int dtBeginStart=(int)(tBegin.getTime()-dSc[scIndexStart].start.getTime());
			if(scIndexEnd==scIndexStart){
				// Both end indexes are included, hence the +1.
				int bSize=1+tIndexEnd-tIndexStart;
				collected=new oneScan(bSize, updateRate, true);
				// points should start from "0" for beginning. 
				for(int i=0;i!=bSize;i++){
					collected.times[i]=dSc[scIndexStart].times[i+tIndexStart]-dtBeginStart;
					collected.values[i]=dSc[scIndexStart].values[i+tIndexStart];
				}
				collected.iEndBuff=bSize;
			}
			else{
				// we enter here only if our range spawns multiple buffers
				int bSizeS=dSc[scIndexStart].iEndBuff-tIndexStart;// number of pts along that first buffer.
				int bSize=bSizeS+1+tIndexEnd;
				collected=new oneScan(bSize,updateRate,true);
				for(int i=0;i!=bSizeS;i++){
					collected.times[i]=dSc[scIndexStart].times[i+tIndexStart]-dtBeginStart;
					collected.values[i]=dSc[scIndexStart].values[i+tIndexStart];
				}
				// now continuation from the second buffer.
				int dtBeginStart2=(int)(dSc[scIndexEnd].start.getTime()-tBegin.getTime());
				for(int i=bSizeS;i!=bSize;i++){ // start from bSizeS;
					collected.times[i]=dSc[scIndexEnd].times[i-bSizeS]+dtBeginStart2;
					collected.values[i]=dSc[scIndexEnd].values[i-bSizeS];
				}
				collected.iEndBuff=bSize; // the end naturally at the top.
			}
			// add the corresponding start and stop time.
			collected.start=tBegin;
			collected.stop=end;
			return true;
		}
	}
	/**
	 * Public collecting routine, requires the device name ;
	 * @param device - device name string
	 * @param tStart - start time of the range
	 * @param mSec   - range in milli seconds ( note t->tStart .. tStart+mSec)
	 * @return the collected scan, or null if the range is not available
	 */
	public oneScan collect(String device, Date tStart, int mSec){
		int iDev=-1;
		for(int i=0;i!=devNames.length;i++){
			if( device.equalsIgnoreCase(devNames[i])){
					iDev=i;
					break;
			}
		}
		if(iDev==-1)return null;
		if(debugIsOn&&classBugs)System.out.println(" Trying to collect on dev "+ iDev);
		if( dataBanks[iDev].collect(tStart, mSec/1000.0)){
			// if the space-time request was correct, we have found the range, and everything requested
			return dataBanks[iDev].collected;
		}
		else
			// not able to pull the data from the current buffers...
			return null;
	}
	public int numScanTaken(String device){
		int iDev=-1;
		for(int i=0;i!=devNames.length;i++){
			if(device.equalsIgnoreCase(devNames[i])){
				iDev=i;
				break;
			}	
		}
		// 0 is returned both for an unknown device and for no completed buffers.
		if(iDev==-1)return 0;  // in error
		return gotMyData[iDev];
	}
	
	public void setDirectoryName(String dn){
		 dirName=dn;
	}
	public void setDebugOn( boolean db){
		debugIsOn=db;
	}
	
	public void setPrintEachScan(boolean doPrint){
		printIndivFiles=doPrint;
	}
	
    public class resultAnalysisLowPerturbation{
    	public int numPts;
    	public double average;
    	public double sigma;
    	public double bumpTime; // to check 
    	public double bumpAmpl; // to check if beam is dead.
    	public double bumpQuad; // to check, where the fall off may be from.
    	public boolean fitIsValid=false;
    	public resultAnalysisLowPerturbation(){
    		numPts=0;
    	}
    }
    
	/**
	 * laps is the range length in ms. Returns null for an unknown device or a range not held in
	 * the buffers. With fewer than 5 points only numPts is filled.
	 */
	public  resultAnalysisLowPerturbation analyzeLowPerurbation( String device, Date tStart, long laps, boolean writeIt, int tagNumber){
		int iDev=-1;
		for(int i=0;i!=devNames.length;i++){
			if(device.equalsIgnoreCase(devNames[i])){
				iDev=i;
				break;
			}
		}
		if(iDev==-1)return null;
		if(debugIsOn&&classBugs)System.out.println(" Trying to collect on dev "+ iDev+
				" for tStart = "+tStart.getTime());
		if(dataBanks[iDev].collect(tStart, laps/1000.0)){
			// if the space-time request was correct, we have found the range, and everything requested
			// running over the points collected.
			resultAnalysisLowPerturbation res=new resultAnalysisLowPerturbation();
			res.numPts=dataBanks[iDev].collected.iEndBuff;
			if(dataBanks[iDev].collected.iEndBuff<5) return res;
			// => calculate the mean and sigma:
			res.average=0;
			double sig2=0;
			for(int i=0;i!=dataBanks[iDev].collected.iEndBuff;i++){
				res.average+=dataBanks[iDev].collected.values[i];
				sig2+=dataBanks[iDev].collected.values[i]*dataBanks[iDev].collected.values[i];
			}
			res.average/=dataBanks[iDev].collected.iEndBuff;
			// This is the sample sigma with an n-1 denominator; n is at least 5 here. max(0, ...)
			// keeps rounding from producing a negative value under the square root.
			res.sigma=Math.sqrt(Math.max(0.0,
					(sig2-dataBanks[iDev].collected.iEndBuff*res.average*res.average)/(dataBanks[iDev].collected.iEndBuff-1)));
			// fit if we can:
			if(theFitter==null) theFitter=new onePolynomeFit(); // create the fitter once.
			double[] tts=new double[dataBanks[iDev].collected.iEndBuff];
			for(int i=0;i!=dataBanks[iDev].collected.iEndBuff;i++){
				tts[i]=dataBanks[iDev].collected.times[i];
			}
			theFitter.loadFromArray(tts, dataBanks[iDev].collected.values);
			res.fitIsValid=false; // no fit
			if(!theFitter.goodFit(true))return res;   // bad fit..
			res.fitIsValid=true;  // valid fit
			res.bumpTime=theFitter.getTimeAtExtremum();
			// The amplitude is measured from the mean of the range, not from zero.
			res.bumpAmpl=theFitter.getValueAtExtremum()-res.average;
			res.bumpQuad=theFitter.getQuadCoeff();
			
			if(writeIt&&dirName!=null){
				numFilesLowPerturb[iDev]++;
				// Dropping the first two characters turns e.g. "R:HP102" into "HP102".
				String dDevShort=device.substring(2,device.length());
				String fileOutName=""+dDevShort+"_"+(tagNumber)+".txt";
				dataBanks[iDev].collected.writeToFile(dirName, fileOutName);
			}
			return res;
		}
		else
			// not able to pull the data from the current buffers...
			return null;
	}
	
	public void stop(){
		try{
			job.stop();
		}
		catch(Exception ee){
			System.out.println(" Unable to stop this job, "+ee.toString());
		}
	}

	public static void main (String[] args) {
		
		FTPBPMCollector t1=new FTPBPMCollector(null);
		t1.setDebugOn(false);
		t1.setPrintEachScan(true);
		t1.setDirectoryName("C:\\RRWork\\Data1\\March15e\\");
		System.out.println(" Trying to start the job ");
		t1.startJob();
		boolean goSeqTwo=false;
		boolean doneWithSeqTwo=false;
		int nTakenSofar=0;
		// This runs until five HP102 buffers are complete. After the second one, it tries once per
		// loop to pull 2 s starting 15 s ago, until that succeeds once.
		while(t1.numScanTaken("R:HP102")<5){
			try{Thread.sleep(300);}catch(Exception ee){;}
			if( !doneWithSeqTwo&&goSeqTwo){
				// we are setup in sequence 2
				// and did get the first sequence 
				oneScan aScan=null;
				// Attempting the message right after the sleep
				// making the assumption that the fastFTP is running efficiently 
				Date now=new Date();
				Calendar aCalNow=Calendar.getInstance();
				aCalNow.setTime(now);
				aCalNow.add(Calendar.SECOND,-15);
				aScan=t1.collect("R:HP102", aCalNow.getTime(), 2000);  // getting 2 seconds starting 15 seconds ago. 
				if(aScan==null) System.out.println("  No success at synchronizing the scan.. ");
				else{
					doneWithSeqTwo=true;
					System.out.println("  Got it... time "+(new Date()).getTime());
					System.out.println("  Start Time Stamp "+aScan.start.getTime()+" = "+aScan.start.toString());
					System.out.println("  Stop Time Stamp "+aScan.stop.getTime()+" = "+aScan.stop.toString());
					System.out.println("  Number of valid points in it "+aScan.iEndBuff);
					aScan.writeToFile("C:\\RRWork\\Data1\\March6\\", "collectTry2");
					int nMax=aScan.iEndBuff;
					if(nMax>40)nMax=40;
					// print the first 40 points in it.
					if(nMax==0) System.out.println(" No data for this time ");
					for(int i=0; i!=nMax;i++){
						System.out.println(" tt "+aScan.times[i]+" val "+aScan.values[i]);
					}
				}
			}
			if(t1.numScanTaken("R:HP102")==2&&!goSeqTwo){
				System.out.println(" Got second sequence.. ");
				goSeqTwo=true;
			}
			if(t1.numScanTaken("R:HP102")!=nTakenSofar){
				System.out.println("  Buffer number "+nTakenSofar+" filled at "+ (new Date()).toString());
				nTakenSofar=t1.numScanTaken("R:HP102");
			}
		}
		System.out.println(" Enough for now, printing summary");
		System.exit(2);
	}
	
	
	/**
	 * @return the classBugs
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * @param isBugs the classBugs to set
	 */
	public static void setClassBugs(boolean isBugs) {
		classBugs = isBugs;
	}

	public static boolean classBugs=false;

}
