/*
 * Collects fast time-plot samples for a fixed device list through one acquisition job and keeps
 * them in a small ring of per-device buffers, from which time windows can later be pulled and
 * analysed. The constructor builds one FTPDataForOneDev bank per device and wires a DaqJob whose
 * disposition calls back plotData, but nothing arrives until startJob runs. Each plotData call
 * appends non-zero samples to the device's current buffer and, when that buffer fills, opens
 * another, recycling the oldest once all five are taken. collect and analyzeLowPerurbation then
 * search those buffers by absolute time, so they return data only for spans already filled by
 * callbacks.
 */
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

public class FTPVDQCollector implements PlotCallback
{                 	 

  private DaqUser theUser;

  /**
   * A device's position in this array is the index it uses in dataBanks, gotMyData and
   * numFilesLowPerturb.
   */
  private static final String[] devNames  = { "R:VDQ28"}; 

  /**
   * Passed both to the FTPScope of every request and to every oneScan buffer.
   */
  private static final int                        updateRate  = 720;  

  private boolean       printIndivFiles = false;

  private boolean       debugIsOn      = false;

  /**
   * Per device, the number of buffers plotData has filled; returned by numScanTaken and used in
   * per-scan file names.
   */
  private int[]         gotMyData;   

  private FTPDataForOneDev dataBanks[];

  private DaqJob job;
  
  /**
   * When null, analyzeLowPerurbation skips writing files; plotData's per-scan write does not check
   * it.
   */
  private String dirName;
  /**
   * Created on the first analysis with at least five points and reused by later ones.
   */
  onePolynomeFit theFitter = null;
  
  private int[] numFilesLowPerturb;

  public FTPVDQCollector(DaqUser aUser)
  {
    dataBanks  = new FTPDataForOneDev[devNames.length];
    gotMyData = new int[devNames.length];
    for( int i=0 ; i!= devNames.length ; i++) 
    {
      dataBanks[i] = new FTPDataForOneDev( devNames[i] );
      gotMyData[i] = 0;
    }
    // Only builds the job and registers the callback; startJob must be called before any data
    // comes in.
    initJob( aUser );
    numFilesLowPerturb = new int[devNames.length ];
      for( int k=0 ; k!= devNames.length ; k++) 
	numFilesLowPerturb[k] = 0;

  }

  public void initJob(DaqUser aUser)
  {

    // A null user falls back to a default DaqUser.
    if( aUser == null )
      theUser = new DaqUser("CollectFTPVDQ", "dse07");
    else
      theUser = aUser;
    
    DataSource from = new AcceleratorSource() ; 
    
    FTPScope fs = new FTPScope( updateRate );
    
    CompoundFTPItem items = new CompoundFTPItem();
    
    GenericPlotDisposition to = new GenericPlotDisposition( );
    // Registers this object so the disposition delivers each buffer to plotData.
    to.establishCallback(this);
    
    for(int i = 0; i < devNames.length; i++) {
      // Every request shares one scope and one disposition, so plotData tells devices apart only
      // by the request's device name.
      items.addCompoundFTPItem(new FTPRequest( devNames[i], null, fs, to ));
    }
    
    OnceImmediateEvent event = new OnceImmediateEvent( ) ;
    
    DaqJobControl control = new DaqJobControl();

    job = new DaqJob(from, to, items, event, theUser, control);
  }

  public void startJob()
  {
    try 
    {
      // Any exception from start or waitForSetup is printed and swallowed, so callers cannot
      // detect a failed start.
      job.start();

      job.waitForSetup();
      if( debugIsOn && classBugs ) System.out.println(" Job started O.K.");
    }
    catch (Exception e )
      {
	System.out.println("whoops, job.start caught: " +e.getMessage() );
      }      
  }

  @Override
  public void plotData(Object request, Date timestamp, 
		       CollectionContext context,
		       int error,
		       int numberPoints,
		       long[] microsecs, short[] nanosecs, double[] values )

  {	     
    // A non-zero error code drops the whole buffer after logging; if the code cannot be decoded,
    // only that failure is printed.
    if ( error != 0 )
    {
      String message = "ACNET_ERR0R";
      try
      {
	message = AcnetError.errorCodeToText(error);
      }
      catch( Exception eEr)
      {
	System.out.println( "Unable to decode acnet error code " + error );
	return;
      }
      System.out.println( "Error "+ error + ": " + message + " on Sanp VDQ data");
      return;
    }
    if( !(request instanceof FTPRequest ) )return;

    String deviceName = ((FTPRequest) request).getDevice().getNameString();
    if( debugIsOn && classBugs )
    {
      System.out.println(
	  "Received ftp buffer: " + deviceName + ": "
			 + " at " + timestamp + " with " + numberPoints + " points");
      System.out.println(" Recevied at "+ new Date().toString() ); 
    }
    //	 ignore empty buffers
    if(numberPoints < 1)
      return;

    //	 find out what array index this device belongs to
    int iDev = -1;
    // Exact, case-sensitive match here, whereas collect and the other lookups ignore case.
    for( int i=0 ; i!= devNames.length ; i++ )
    {
      if( deviceName.equals( devNames[i] ) )
      {
	iDev = i;
	break;
      }   
    }
    if( iDev == -1 )
    {
      System.out.println( " Error in device name... ");
      return;
    }
    int idBuf = 0;
    int iStBuf = 0;
    // iCurrBuffer of -1 means no buffer is open, so a free or recycled slot is claimed; otherwise
    // samples append after iEndBuff.
    if( dataBanks[iDev].iCurrBuffer == -1 )
    {
      //	  A buffer is not started.
      idBuf = dataBanks[iDev].getIndexNextAvailable();
      dataBanks[iDev].iCurrBuffer = idBuf;
    }
    else
    {
      idBuf = dataBanks[iDev].iCurrBuffer;
      iStBuf = dataBanks[iDev].dSc[idBuf].iEndBuff;
    }
    if( debugIsOn && classBugs)
	System.out.println( " New short buffer idBuf = "+ idBuf+" Stat index in it "+ iStBuf);
    int numLoaded = 0;

    // Stored times are int millisecond offsets from the buffer's start. When appending, tAdd
    // shifts them: start at 1000 ms and a first sample at 1500 ms give tAdd 500, so a sample at
    // 1520 ms is stored as 520.
    long tt0 = microsecs[0]/1000;
    long tAdd = 0;
    if( dataBanks[iDev].dSc[idBuf].start == null )
    {
      dataBanks[iDev].dSc[idBuf].start = new Date( tt0 );
    }
    else
    {
      tAdd += (tt0 -dataBanks[iDev].dSc[idBuf].start.getTime()); 
    }
    //	 load, skipping zero values
    while( iStBuf< dataBanks[iDev].bufSize && numLoaded != numberPoints )
    {
      // Samples with magnitude under 1e-5 are counted as consumed but never stored, so stored
      // points can have gaps.
      if( Math.abs( values[numLoaded] ) < 0.00001 ) 
      {
	numLoaded++;
	continue;
      }
      dataBanks[iDev].dSc[idBuf].times[iStBuf] =(int) ( tAdd +(microsecs[numLoaded])/1000 - tt0);
      dataBanks[iDev].dSc[idBuf].values[iStBuf] = values[numLoaded]; 
      numLoaded++;
      iStBuf++;
    }

    dataBanks[iDev].dSc[idBuf].iEndBuff = iStBuf;
    
    long tLast;
    // Stop is the start plus the last stored offset; an empty buffer leaves stop unchanged.
    if( iStBuf != 0 )
    {
      long tStopMillis = dataBanks[iDev].dSc[idBuf].start.getTime() + 
		dataBanks[iDev].dSc[idBuf].times[iStBuf-1];
	dataBanks[iDev].dSc[idBuf].stop = new Date( tStopMillis );
    }
    else
      tLast = dataBanks[iDev].dSc[idBuf].start.getTime() + 1;

    if( debugIsOn && classBugs )
    {
      System.out.println( " Loaded nPts " + numLoaded );
      System.out.println( " Buffer start " + dataBanks[iDev].dSc[idBuf].start.toString() + " Stops at " + dataBanks[iDev].dSc[idBuf].stop.toString());
    }
    // Not every point was consumed, meaning the buffer hit bufSize (8192) first; the full buffer
    // is counted and optionally written before the remainder goes to a fresh buffer.
    if( numLoaded != numberPoints )
    {
//	 print and write the previous short buffer     
      gotMyData[iDev]++;

      if( printIndivFiles)
      {
	// Drops the first two characters of the device name, so "R:VDQ28" on the third buffer gives
	// "FTP_VDQ28_3.txt".
	String dDevShort = deviceName.substring(2, deviceName.length());
	String fileOutName = "FTP_"+dDevShort+"_"+gotMyData[iDev]+".txt";  
      	dataBanks[iDev].dSc[idBuf].writeToFile( dirName, fileOutName );
      }
    
//	 copy the remaining points into a new buffer.
      idBuf = dataBanks[iDev].getIndexNextAvailable();
      dataBanks[iDev].iCurrBuffer = idBuf;
      // The new buffer starts at the callback timestamp, not at the time of the first sample.
      dataBanks[iDev].dSc[idBuf].start = timestamp;

      iStBuf = 0;
      tt0 = microsecs[0];
      // tAdd is the offset of this callback's first sample from the timestamp. With timestamp 2000
      // ms and microsecs[0] 1990000, tAdd is -10, so a sample at 1995000 µs is stored as -10 + 5 =
      // -5.
      tAdd = microsecs[0]/1000-timestamp.getTime();

      while( iStBuf < dataBanks[iDev].bufSize && numLoaded != numberPoints )
      {
	if( Math.abs( values[numLoaded] ) < 0.00001 ) 
	{
	  numLoaded++;
	  continue;
	}
	dataBanks[iDev].dSc[idBuf].times[iStBuf] =(int)( tAdd + (microsecs[numLoaded]-tt0)/1000);
	dataBanks[iDev].dSc[idBuf].values[iStBuf] = values[numLoaded]; 
	numLoaded++;
	iStBuf++;
      }
      // Points beyond a second full buffer are discarded, leaving only this message.
      if( numLoaded != numberPoints)
	System.out.println( "  Error in buffer management, extra large FTP buffer, nPts "+numberPoints);
      dataBanks[iDev].dSc[idBuf].iEndBuff = iStBuf;
    
      if( iStBuf != 0 )
      {
	tLast =(dataBanks[iDev].dSc[idBuf].start.getTime()) + 
			dataBanks[iDev].dSc[idBuf].times[iStBuf-1];
	  dataBanks[iDev].dSc[idBuf].stop = new Date( tLast );
      }
      else
	tLast = dataBanks[iDev].dSc[idBuf].start.getTime() + 1;
    }
  }
  
//   Data structures and classes.
  public class FTPDataForOneDev
  {
    public oneScan[] dSc;                // A bank of buffers to keep data, (max 5 members)
    public static final int numScans = 5;
    public static final int bufSize = 8192; 
    public String device;
    /**
     * Replaced on every successful collect, and the same object is handed out by the outer
     * collect.
     */
    public oneScan collected = null;     // collected segment
    private Calendar aCal;
    public double dTUnits;
      //	 bookkeeping variables
    public int iCurrBuffer=-1;           // current buffer index, -1 if there is no storate
    /**
     * Set only by scrapOldest, to the slot it just scrapped.
     */
    public int nextAvail = -1;
    
    public FTPDataForOneDev( String dev)
    {
	device = dev; 	 
       	dSc = new oneScan[ numScans ];
       	for( int i=0 ; i!= numScans ; i++ )
       	{
       	  dSc[i] = new oneScan( bufSize, updateRate, true );
       	  // Every slot starts scrapped, so the first getIndexNextAvailable calls hand them out in
       	  // order.
       	  dSc[i].scrapIt();
       	}
       	aCal = Calendar.getInstance();
       	dTUnits = 500./360.;
    }
    
    /**
     * Scraps the scan whose start is earliest and before the current time. If no scan has a start,
     * or every start lies in the future, nothing is scrapped and nextAvail keeps its old value.
     */
    public void scrapOldest()
    {
       	int oldest = -1;
       	long tOldest = (new Date()).getTime(), tCur;
       	for( int i=0 ; i!= numScans ; i++ )
       	{
       	  if(  dSc[i].start != null )
       	  {
       	    tCur = dSc[i].start.getTime();
       	    if( tCur < tOldest )
       	    {
       	      tOldest = tCur;
       	      oldest = i;                                  
       	    }   
       	  }
	  	       	}   
       	if( oldest == -1 ) return;
       	dSc[oldest].scrapIt(); 
       	nextAvail = oldest;
    }

    /**
     * Returns the first slot with a null start; when none is free it recycles the oldest and
     * returns nextAvail, which stays -1 if scrapOldest has never found a slot.
     */
    public int getIndexNextAvailable()
    {
       	for( int i=0 ; i!= numScans ; i++ )
       	{
       	  if( dSc[i].start == null ) 
       	    return i;                                 	   
       	}	
    		scrapOldest(); 
       	return nextAvail;
    }
    /**
     * Finds the first buffer holding tBegin and the first holding tBegin + sec, copies the points
     * between them into collected with times relative to tBegin, and returns false if either time
     * lies in no buffer.
     */
    public boolean collect( Date tBegin, double sec )
    {
      	int tIndexStart = -1, scIndexStart=-1, i;
      	for( i=0 ; i!= numScans ; i++ )
      	{
      	  tIndexStart = dSc[i].getTimeIndex( tBegin );
      	  if( tIndexStart != -1 ) 
      	  {
      	    scIndexStart = i;
      	    break;
      	  }
      	}	
      	if( tIndexStart == -1 ) 
	  return false;                                 	   
      	Date end = tBegin;
      	aCal.setTime( end);
      	// Seconds become whole milliseconds by truncation: sec 2.5 adds 2500 ms.
      	aCal.add( Calendar.MILLISECOND, (int) (sec*1000.0));
      	end = aCal.getTime();
      	int tIndexEnd = -1, scIndexEnd = -1;
      	for(  i=0 ; i!= numScans ; i++ )
      	{
      	  tIndexEnd = dSc[i].getTimeIndex( end );
      	  if( tIndexEnd != -1 ) 
      	  {
      	    scIndexEnd = i;	
      	    break;                               	   
      	  }	
      	}	
      	if( tIndexEnd == -1 ) 
	  return false;
      	//	   collect if it's one scan in the buffer       	
      	int bSize, bSizeS, dtBeginStart = (int) (tBegin.getTime()-dSc[scIndexStart].start.getTime());
      	if(scIndexEnd == scIndexStart )
      	{
      	  // Both end indices are included: tIndexStart 10 and tIndexEnd 14 give 5 points.
      	  bSize = 1 + tIndexEnd - tIndexStart;
      	  collected = new oneScan( bSize, updateRate, true);
      	  for( i=0 ; i!= bSize ; i++ )
      	  {
      	    collected.times[i] = dSc[scIndexStart].times[i+tIndexStart]
			 - dtBeginStart;
      	    collected.values[i] = dSc[scIndexStart].values[i+tIndexStart];
      	  }                   	 
               	  collected.iEndBuff =  bSize;
               	 }
      	else
      		 {
      		   // The segment spans two buffers
      		   bSizeS = dSc[scIndexStart].iEndBuff - tIndexStart;
      		   bSize = 1 + bSizeS + tIndexEnd;
      	  collected = new oneScan( bSize, updateRate, true);
      	  for( i=0 ; i!= bSizeS ; i++ )
      	  {
      	    collected.times[i] = dSc[scIndexStart].times[i+tIndexStart] - dtBeginStart;
      	    collected.values[i] = dSc[scIndexStart].values[i+tIndexStart];
      	  }
      	  // End-buffer offsets are shifted by how far that buffer starts after tBegin.
      	  int dtEndStart =(int) (dSc[scIndexEnd].start.getTime()-tBegin.getTime());                 	  
      	  for( i=bSizeS ; i!= bSize ; i++ )
      	  {
      	    collected.times[i] = dSc[scIndexEnd].times[i-bSizeS] + dtEndStart;
      	    collected.values[i] = dSc[scIndexEnd].values[i-bSizeS];
      	  }                   	 
               	  collected.iEndBuff =  bSize;
      	  }
      	collected.start = tBegin;
      	collected.stop = end;
      	return true;
    }
  }

  /**
   * Case-insensitive device lookup; converts milliseconds to seconds and returns the shared
   * collected scan, or null for an unknown device or an uncovered window.
   */
  public oneScan collect( String device, Date tStart, int mSec )
  {
      	int iDev = -1;
      	for( int i=0 ; i!= devNames.length ; i++ )
      	{
      	  if( device.equalsIgnoreCase( devNames[i] ) )
      	  {
      	    iDev = i;
      	    break;
      	  }
      	}    
      	if( iDev == -1 )
	  return null;
	if( debugIsOn && classBugs )
	  System.out.println( " Trying to collect on dev "+ iDev);
      	if( dataBanks[iDev].collect( tStart, mSec/1000.0 ) )
           	return dataBanks[iDev].collected;
      	else
         		return null;
  }
  
  /**
   * Returns 0 for an unknown device.
   */
  public int numScanTaken( String device )
  {
      	int iDev = -1;
      	for( int i=0 ; i!= devNames.length ; i++ )
      	{
      	  if( device.equalsIgnoreCase( devNames[i] ) )
      	  {
      	    iDev = i;
      	    break;
      	  }
      	}    
      	if( iDev == -1 ) return 0;
      	return gotMyData[iDev];
	}
  public void setDirectoryName(String dn )
  {
      	dirName = dn;
  }      	
  public void setDebugOn( boolean db)
  {
      	debugIsOn = db;
  }
  
  public void setPrintEachScan( boolean doPrint )
  {
      	printIndivFiles = doPrint;
  }
  
  /**
   * Statistics from one analysed window; fitIsValid stays false unless the polynomial fit passes
   * goodFit.
   */
  public class resultAnalysisLowPerturbation
  {
    public int numPts;
    public double average, sigma, bumpTime, bumpAmpl, bumpQuad;
    public boolean fitIsValid = false;
    public resultAnalysisLowPerturbation()
    {
      numPts = 0;
    }
  }
  
  /**
   * Returns null for an unknown device or a window not covered by the buffers. With fewer than
   * five points only numPts is set; otherwise it computes mean and spread, fits values against
   * times, and fills the bump fields only when the fit is good.
   */
  public resultAnalysisLowPerturbation analyzeLowPerurbation(String device, Date tStart, 
                                                            long laps, boolean writeIt, int tagNumber)
  {
	int iDev = -1;
    	for( int i=0 ; i!= devNames.length ; i++ )
    	{
      	  if( device.equalsIgnoreCase( devNames[i] ) )
      	  {
      	    iDev = i;
      	    break;
      	  }
      	}    
      	if( iDev == -1 )
	  return null;
	if( debugIsOn && classBugs )
	  System.out.println( " Trying to collect on dev "+ iDev + " for tStart = "+ tStart.getTime());
      	if( dataBanks[iDev].collect( tStart, laps/1000.0 ) )
      	{
    	   resultAnalysisLowPerturbation res = new resultAnalysisLowPerturbation();
    	     res.numPts = dataBanks[iDev].collected.iEndBuff;
    	   if(dataBanks[iDev].collected.iEndBuff < 5 )
      	     return res;
      	   res.average = 0;
      	   double sig2 = 0;
      	   for( int i=0 ; i!= dataBanks[iDev].collected.iEndBuff ; i++ )
      	   {
      	     res.average +=dataBanks[iDev].collected.values[i];
      	     sig2 += dataBanks[iDev].collected.values[i]*dataBanks[iDev].collected.values[i];
      	   }   
      	   res.average /= (double) dataBanks[iDev].collected.iEndBuff;
      	   // Sample standard deviation from sums: values 1, 2, 3 give mean 2 and sum of squares
      	   // 14, so sqrt((14 - 4·3) / 2) = 1.
      	   res.sigma =Math.sqrt( (sig2 -res.average*res.average*dataBanks[iDev].collected.iEndBuff ) / 
      	             (double) (dataBanks[iDev].collected.iEndBuff-1) );
	   // If  it is possible try fit to see where the 
      	   // bump might have occured
           	   if( theFitter == null ) theFitter = new onePolynomeFit();
           	   // The fitter takes double times, so the int offsets are copied.
           	   double[] tts = new double[dataBanks[iDev].collected.iEndBuff];
      	   for( int i=0 ;  i!= dataBanks[iDev].collected.iEndBuff ; i++)
      	     tts[i] = dataBanks[iDev].collected.times[i];
      	   theFitter.loadFromArray( tts, dataBanks[iDev].collected.values );
      	   res.fitIsValid = false;
           	   if( !theFitter.goodFit(true) )
      	     return res;
      	   res.fitIsValid = true;
      	   res.bumpTime = theFitter.getTimeAtExtremum();
      	   // Amplitude is measured from the window average, not from zero.
      	   res.bumpAmpl = theFitter.getValueAtExtremum() - res.average;
      	   res.bumpQuad = theFitter.getQuadCoeff();
	   // The name uses the caller's tag, e.g. "VDQ28_7.txt" for R:VDQ28 and tag 7.
	   if( writeIt && dirName != null)
           	   {
      	     numFilesLowPerturb[iDev]++;
		 String dDevShort = device.substring(2, device.length());
      	     String fileOutName = dDevShort+"_"+tagNumber+".txt";
      	     dataBanks[iDev].collected.writeToFile( dirName, fileOutName ); 
           	   }
      	   return res;
      	}
      	else
         		return null;     	
  }  

  /**
   * Exceptions from job.stop are printed and swallowed.
   */
  public void stop()
  {
      	try
      	{
        		job.stop();
        	}
      	catch( Exception ee )
      	{
      	  System.out.println( " Unable to stop this job, "+ ee.toString());
      	}
  }
  	   
//   Test main
  public static void main(String[] args) 
  {

    // Console driver: entering 1 starts the job and then waits 10 seconds, any other number exits
    // with status 2, and input that fails to parse is ignored and the prompt repeats.
    FTPVDQCollector t1 = new FTPVDQCollector( null );

    t1.setDebugOn( false );
    
    t1.setPrintEachScan( true );   

    t1.setDirectoryName( "/scratch/temp/rrorblJdoe/July17/aa1/");
    
    System.out.println(" Ready to start the job ");

    String line1;
    BufferedReader myBr = new BufferedReader( new InputStreamReader( System.in ) );
    
   
    for(;;)
    {
      try
      {
        System.out.println(" 1 to get trigger 0 to stop ");
        line1 = myBr.readLine();
        int goOn = Integer.parseInt( new String(line1)  );
         if( goOn == 1 )
         {
           System.out.println(" Starting....At "+new Date().toString() );
           t1.startJob( );
           System.out.println(" Started Waiting 10 seconds ");	   
           try
           {
             Thread.sleep(10000);
           }catch(Exception ee){}
         }
	      else
           System.exit(2);
      }
      catch(Exception ee){}

    }
  }
  public static boolean isClassBugs()
  {
    return classBugs;
  }

  public static void setClassBugs(boolean isBugs)
  {
      	classBugs = isBugs;
  }
  /**
   * Static, so one setting covers every instance; debug output needs both this flag and the
   * instance's debugIsOn.
   */
  public static boolean classBugs = false;
}
