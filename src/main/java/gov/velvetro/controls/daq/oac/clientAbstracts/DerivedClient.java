package gov.velvetro.controls.daq.oac.clientAbstracts;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.CompositeByteArrayItem;
import gov.velvetro.controls.daq.items.CompoundDaqItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Base OAC that collects every downloaded derived device into one locally run compound job and
 * routes each result to the repository entry or to the subclass.
 */
public abstract class DerivedClient extends OpenAccessClientStub {
  // ******************************
  // Class Diagnostic Stuff
  // ******************************
  static boolean    classBugs               =false;
  // Variables to accumulate statistics
  static int        numReportStatistics     =0;
  static int        numDownloadComplete     =0;
  // Reuse counting
  int               numLocalDownloadComplete=0;
  // Variables to keep track of downloads
  static int        numInitiateDataCollection=0;
  static int        statJobCompleted        =0;

  /**
   * Followed by '0' or '1' and then ":0:len" to form a fill term.
   */
  static final String FILL_NAME_START="U:FILL";
    
  // Icky Name Bit Locations (from CCImacro)
  static final int MILCW_P_BIT_MSK=0x0080;
    

  // This is the set of characters that separate words in a CompositeByteArrayItem String
  protected static final String wordSeparator=",+ \t\n";

  // ******************************
  // Instance Variables
  // ******************************
  CompoundDaqItem      bigItem;    
  DaqJob               bigJob;
  ConsReseter          resetDevice;
  DaqUser user                   =null;
  OpenAccessClientLog clientLog;
  DerivedClient        thisClient=null;

  // ******************************
  // Abstracted Methods
  // ******************************
  /** 
   * The derived (macalc) OAC knows whether it is an MILCW macalc or legacy.
   * This method returns a DaqDataItem representing the calculation to do,
   * and also setting up the equations in the derived devices.
   * @seeAlso initialConstructString
   */
  public abstract DaqDataItem createCompoundItem(String deviceName, String macString, int propertyIndex);
  /**
   * Builds the calculation string for a derived device from its equation string.
   */
  public abstract String initialConstructString(OpenAccessClientData cData, String macString, int propertyIndex);
/**
 * Whether reading/setting results are stored as scaled values instead of raw bytes.
 * @return boolean
 */
public abstract boolean isMathMode();
// ******************************
// The Abstracted Method
// ****************************** 
  public abstract void giveBackResults(String deviceName, byte[] answer, int error, int propertyIndex);
  /**
   * Derived OAC doesn't need to be reset like standard OAC, but still resets sometimes!
   * Here where we can determine the device used to know we have a reset regquest.
   */
  public abstract String getResetDeviceName();
  public abstract DataEvent getUpdateEvent ();

  public DerivedClient(OpenAccessClient client) {
    super(client);
    this.thisClient = this;       // to share with innerClasses
    clientLog=getClientLogFile();

  }


  // ******************************
  // The OpenAcessClient Methods
  // ******************************

  /**
   * New download is anounced.  If this is not 1st download, then
   * first stop current job
   */
  public void clientDownloadComplete(boolean first) {
    numDownloadComplete++;
    numLocalDownloadComplete++;
    // The per-instance counter makes the first download only start a job. Every later download
    // stops the running job before the item is rebuilt and a new job is started.
    // numDownloadComplete is shared by all instances.
    if (numLocalDownloadComplete>1) cancelAllJobsGoing();
    // fill in information
    setAllObservers();
    initiateDataCollection();
    System.out.println(this+" OAC Download complete"+numLocalDownloadComplete);
  }
  /**
   *  Use the information downloaded into this OAC server to
   *  tell the "Derived" device how to set it's devices.
   */
  void setAllObservers() {
    String macString=null;
    OpenAccessClientData cAugData=null;
    String deviceName=null;
    Integer deviceId;
    int propertyIndex=0;

    Iterator it=getClientRepository().getClientDataEntries();
    // The compound item is rebuilt from scratch on each download, so devices dropped from the
    // repository stop being collected.
    bigItem=new CompoundDaqItem();
    DaqDataItem cItem=null;
    while (it.hasNext()) {
      cAugData=(OpenAccessClientData)it.next();
      deviceName=cAugData.getDevice().getDeviceName();
      deviceId=new Integer(cAugData.getDevice().getDeviceIndex());
      propertyIndex=cAugData.getDevice().getPropertyIndex();

      try {
        // Failures are caught per device, so one bad entry doesn't stop the rest of the download.
        if ((initDevTable(cAugData, deviceName, propertyIndex)) && classBugs) {
        	System.out.println("Set Derived Info " + deviceName + " pi " + propertyIndex);
          }
        }
      catch (Exception ex) {
        System.out.println("Derived OAC download fails for device: "+deviceName+" ID "+deviceId);
        ex.printStackTrace();
        }
      }
    // Make a resetter if necessary
    if (numLocalDownloadComplete<=1)  {     // only need to set up a reset device once!
      String resetName=getResetDeviceName(); // if the name is set, then make resetDevice for OK & reset
      if (resetName != null) {
         // The reset device is looked up at pi 3 and its status at pi 4. The status is written as
         // two zero bytes.
         OpenAccessClientData resetDev=thisClient.getClientRepository().getClientData(resetName, 3);
        if (resetDev != null) {
          resetDevice=new ConsReseter(this, resetDev);
          // As a passive OAC there really isn't a point of setting the status of any reset hardware
          // but, out of nature, we do it anyway!
          OpenAccessClientData statusDev=thisClient.getClientRepository().getClientData(resetName,4); // statDevice==OK
          if (classBugs) System.out.println("Derived OAC  resetName "+resetName+" found statusDev "+statusDev);
            if (statusDev!=null) {
              byte[] bulk={0,0};
              statusDev.setData(false,0,0,bulk,new Date(),true);
              if (classBugs)System.out.println("Derived OAC Set status of reset to 0 ");
              }
          }
        else if (classBugs) System.out.println("Didn't make resetter ");
        }
      }
    }
  /**
   * Initialize each device for calculation
   * return false for device that can't be found
   */
  private boolean initDevTable(OpenAccessClientData cData, String deviceName, int propertyIndex) {
  	DaqDataItem cItem=null;
  	// first, build a String from the "IckyName"
  	String macString=CompositeByteArrayItem.searchByNameAsString(deviceName);
  	if (macString != null) {
  	// now, make the calculation solution
  	  if (propertyIndex==12 || propertyIndex==4) {
  	    System.out.println(this+" calculating  "+deviceName+" with equation:"+ macString);
  		cItem=createCompoundItem(deviceName, initialConstructString(cData, macString, propertyIndex), propertyIndex);
  		bigItem.addCompoundDaqItem(cItem);
  		}
  	  else initialConstructString(cData, macString, propertyIndex);      // initialize, don't do anything
	  // Report the results.
	  if (classBugs) System.out.println("Added Device for  "+deviceName+"="+macString);
	  }
  	// True whenever the name has an entry in the composite table, whether or not an item was
  	// added.
  	return (macString != null);
    }

/**
 * Initiate data collection
 */
void initiateDataCollection() {
	numInitiateDataCollection++;
	// The DAQ user is fetched once and reused by every later job.
	if (user == null) user=getDaqUser();  // need more that 1 user if multiple clients!
	AcceleratorSource bigSource=new AcceleratorSource();
	DerivedDataDisposition dataDisp=new DerivedDataDisposition();
 	// Now, just start a job!
 	try   {
 		DaqJobControl bigControl=new DaqJobControl(dataDisp, null, null, false);		// don't allow changes, OAC would catch change and make it more
 			bigJob=new DaqJob(bigSource, dataDisp, bigItem, getUpdateEvent(), user, bigControl);
			bigJob.setLocalJob(); 			// run this job locally in the OAC
			bigJob.start();
			if(classBugs) System.out.println("Derived Data job started");
 		numInitiateDataCollection++;
 		}					
 	catch (Exception e) {
	  // On failure this is only logged, and bigJob keeps whatever it held before.
	  clientLog.troubleReport("initiateDataCollection failed "+e);
 		}
	}
  /**
    * For each job, stop it
    */
   void cancelAllJobsGoing()  {
        try {
          bigJob.stop();
          if(classBugs) System.out.println("DerivedClient job stopped.");
          }
        catch (Exception badLob){System.out.println("For job"+bigJob+" Exception stopping job "+badLob);}
      }
/**
 * Each element goes on its own CRLF-terminated line.
 */
public static StringBuffer printC1(Collection aC) {
  StringBuffer bigBug=new StringBuffer();
  for (Iterator it=aC.iterator();it.hasNext();) {
    bigBug.append(it.next()+"\r\n");
    }
  return bigBug;
  }
public static String reportStatistics()  {
    numReportStatistics++;
    StringBuffer report=new StringBuffer();
    report.append("\r\nDerivedClient OAC:");
    if (numDownloadComplete != 0) report.append("\r\n\tnumDownloadComplete: "+numDownloadComplete);
    report.append("\r\n\tJobs Completed: "+statJobCompleted);
    if (numReportStatistics != 0) report.append("\r\n\tnumReportStatistics: "+numReportStatistics);
    return report.toString();
  }

  protected String initialConstructString_MILCW_Style(OpenAccessClientData cData, String macString, int propertyIndex) {
    StringTokenizer st=new StringTokenizer(macString, wordSeparator);    // separators: comma,space,plus
    int tokNum=0;
    String curToken;
    int devLen=0;
    char devFill='0';
    WhatDaq theDev=cData.getDevice();
    StringBuffer construct=new StringBuffer(); 
    while(st.hasMoreTokens())   {
      curToken=st.nextToken();
      // Only the first token picks the mode. FILL pads each later device to the target length,
      // FAMILY replaces the whole string with the family's member list, and anything else returns
      // macString unchanged.
      if (tokNum==0)    {           // come FILL, if we need a preface to pad out the rest!
        if (curToken.equalsIgnoreCase("FILL"))    {
          byte [] ssdn=theDev.getSSDN();
          // The target length comes from SSDN byte 6. For pi 12 or 13 it is doubled, so a byte
          // value of 2 gives a slot of 4.
          devLen=ssdn[6];               // make fill right sized
          if (propertyIndex == 12 || propertyIndex == 13) devLen*=2; // p&s are 2 longer  (MILCW style)
          // The fill device is FILL0 or FILL1, depending on bit 0x80 of SSDN byte 3.
          devFill=((ssdn[3] & MILCW_P_BIT_MSK) == 0)?'0':'1';
          }
        else if (curToken.equalsIgnoreCase("FAMILY")) return buildFamilyFromSSDN(theDev.getSSDN());
        else return macString;                  
        }
      else {
        // Token 0 is the FILL keyword, so the first device token (tokNum 1) gets no leading plus.
        if (tokNum>1) construct.append("+");        
        // A colon at index 2 or later means the token already carries its own offset and length,
        // so it is copied as written.
        if (curToken.indexOf(':',2)>=0) construct.append(curToken); // more than one colon, leave alone!     
        else {
          int useLen=0;
          useLen=getDevicePropLen(curToken, propertyIndex);
          // The device length is clipped to the slot, and the remainder is padded with fill. With
          // devLen 4 and size 2 this gives "X:0:2 + U:FILL0:0:2". If the size lookup yields 0, the
          // whole slot becomes fill.
          if (useLen>devLen) useLen=devLen;
          // this is normal condition, just make length   
          construct.append(curToken+":"+"0"+":"+useLen);
          int fillLen=devLen-useLen;
          if (fillLen>0) construct.append(" + "+FILL_NAME_START+devFill+":0:"+fillLen);  // append fill to be same size
          }
        }
      tokNum++;
      }
    // return the full string made
    if (classBugs) System.out.println(this+"       Built "+propertyIndex+construct);
    return construct.toString();
    }
  protected static int getDevicePropLen(String devName, int propIndx) {
    int retSz=0;
    // quotes in the name are doubled so it stays a single SQL string literal
    String statemnt="select size from accdb..property,accdb..device where accdb..property.di=accdb..device.di and name = '"+devName.replace("'", "''")+"' and pi = "+propIndx;
    try  {
      CachedResultSet crs=DbServer.Constants.ADBS.executeQuery(statemnt);
      // When no row matches or the query fails, the size stays 0.
      if (crs.next()) retSz=crs.getInt(1);
      if (classBugs) System.out.println("Found size = "+retSz);
      }
    catch (SQLException badSql) {System.out.println("Derived client property length lookup exception: "+statemnt+badSql);}
    return retSz;
    }
String buildFamilyFromSSDN(byte[] ssdn) {
	  // first, get the family DI
  int familyDI=((ssdn[5]<<24)&0xFF000000)+((ssdn[4]<<16)&0x00FF0000)+((ssdn[7]<<8)&0x0000FF00)+(ssdn[6]&0xFF);
  if (classBugs) System.out.println("SSDN is "+ssdn[0]+" "+ssdn[1]+" "+ssdn[2]+" "+ssdn[3]+" "+ssdn[4]+" "+ssdn[5]+" "+ssdn[6]+" "+ssdn[7]);
  if (classBugs) System.out.println("familyDI is "+familyDI);
  StringBuffer construct=new StringBuffer();          // used to build up return value
 	// now, do the SQL
 	String statemnt="select name from accdb.device, accdb.family where accdb.family.member_di=accdb.device.di and accdb.family.di = "+familyDI+" order by accdb.family.seq";
 	CachedResultSet crs=null;
 	try   {
    boolean plusNeeded=false;
    crs=DbServer.getDbServer("adbs").executeQuery(statemnt);
    if (classBugs) System.out.println("ran query "+statemnt);
 		while (crs.next())   {
      if (plusNeeded) construct.append("+");        
 			construct.append(crs.getString(1)+" ");
      plusNeeded=true;
 			}
 		}
 	catch (SQLException badSql) {System.out.println(statemnt+" "+this+" "+badSql);}
    if (classBugs) System.out.println(this+" Family built "+construct);
 	return construct.toString();
}

  // ******************************
  // Nested Inner Classes
  // ******************************
  // DataDisposition for Streaming Job 
  // ************************************
  class DerivedDataDisposition extends MonitorChangeDisposition 
      implements ReceiveData, Serializable ,DaqJobCompletion { 
						private static final long serialVersionUID=1L;
      public DerivedDataDisposition() {}
      public void receiveData(WhatDaq ds, int ccId, int error, int offset, byte[] data, Date stamp, CollectionContext collCon,	boolean permanent) 
        {
        if (data != null) {
		  // The copy is left-aligned in a buffer of data.length bytes. Bytes past ds.getLength()
		  // stay zero.
		  byte[] useful=new byte[data.length];
		  System.arraycopy(data, offset, useful, 0, ds.getLength());
          // Entries for pi 12 and 13 are cast to the reading/setting type. In math mode the first
          // 8 bytes are taken as the bit pattern of a double and stored as a scaled value instead
          // of raw bytes.
          if (ds.getPropertyIndex() == 12 || ds.getPropertyIndex() == 13) {
            OpenAccessClientReadingSettingData devNow=(OpenAccessClientReadingSettingData)thisClient.getClientRepository().getClientData(ds.getDeviceName(), ds.getPropertyIndex());
            // Devices with no repository entry are handed to the subclass instead of being stored.
            if (devNow==null) giveBackResults(ds.getDeviceName(), useful, error, ds.getPropertyIndex());
            else if (isMathMode()) {                
            	try {devNow.putScaled(0, Double.longBitsToDouble(ToFromBytes.bytes2long(useful)));} //subclass might differ (MILCW style vs legacy style)
            	catch (Exception e) {System.out.println("Exception setting data "+devNow+e);}
			} 
            else devNow.setData(false,error,0,useful,stamp,false);
            }
          else {
            OpenAccessClientData devNow=thisClient.getClientRepository().getClientData(ds.getDeviceName(), ds.getPropertyIndex());
            if (devNow==null) giveBackResults(ds.getDeviceName(), useful, error, ds.getPropertyIndex());
			else    {
	              devNow.setData(false,error,0,useful,stamp,false);
  	              if (classBugs) System.out.println("ReceiveData "+ds.getDeviceName()+" LEN "+data.length+" Error:"+error);
				if(classBugs)System.out.println(" Set status data from "+ds);
				}
  	    	}
    	}
    else if (classBugs) System.out.println("Derived no data for "+ds+"  ERROR was "+error);
    // The completion check runs for every callback, including ones with null data.
    completionCheck(ccId);
    }
/**
 * Counts completed jobs for the statistics report.
 * @see gov.velvetro.controls.daq.acquire.DaqJobCompletion
 * @param aDaqJob gov.velvetro.controls.daq.acquire.DaqJob
 */
public void jobCompleted(DaqJob aDaqJob, int code) {
	// Shared across all instances, for reportStatistics.
	statJobCompleted++;
}
  }
  
  /**
   * This observer requests a new download when the reset device is set
   */
  class ConsReseter implements AfterUserSettingObserver {
    OpenAccessClientStub myCaller;
    public ConsReseter(OpenAccessClientStub callBack, OpenAccessClientData resetDevice) {
      myCaller=callBack;
      resetDevice.addObserver(this);
      }
    public int afterUserSettingData(OpenAccessClientData dev, WhatDaq tmpl, int cid, int baseType, byte[] data, Date stamp) {
      // Only settings to pi 3 trigger a fresh download of this client.
      if (tmpl.getPropertyIndex() == 3) {
	    if (classBugs) System.out.println("MACALC OAC reset!");
        myCaller.getClientDownloadSource();
   	    OpenAccessClientService service=OpenAccessClientService.getOpenAccessClientService(myCaller.getClient());
		service.additionalDownload(null, true);
        }
      return 0;
      }
    }
    public static void setClassBugs(boolean aBool) {classBugs=aBool;}
    public static boolean isClassBugs() {return classBugs;}

}
