/*
 * Connects ACNET open access client devices to tags of an APACS system through its JNI API. When
 * the client download completes, one SimensMoorCommunication is built from the client data
 * entries. It loads the API, reads a device-to-tag map from a database table, sorts entries by
 * property index into reading and setting devices, and starts two timers. A java.util.Timer calls
 * the API's polling every 400 ms, and a 500 ms DeltaTimeEvent is observed by update, which reads
 * the tag list and pushes each reading device's value as int or float bytes according to its
 * scaling. Settings come through afterUserSettingData, which decodes the bytes and writes them to
 * the matching tag.
 */
package gov.velvetro.controls.daq.oac.clients.crytst;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.util.EngineRestart;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.JNIBridges.APACS_Plus_API.APACS_Plus_API;
import gov.velvetro.controls.tools.JNIBridges.APACS_Plus_API.APACS_Plus_API.DataTag;
import gov.velvetro.controls.tools.JNIBridges.APACS_Plus_API.APACS_Plus_API.DataTagList;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* An open access client that communicates with Test Crate via Gateway Processor and APACS
*/
public class Crytst extends OpenAccessClientStub implements DbServer.Constants {
	/**
	 * Static debug switch checked by debug; while false, debug messages are dropped.
	 */
	static boolean classBugs = false;


	/**
	 * These defaults are replaced by the constructor arguments; the table is the one queried by
	 * readTagNames.
	 */
	protected String dbTableName = "appowner.cryogenics_oac_cryo1_map";
	protected String oacName = "crytst";

/**
 * Sets up static debug flag
 * @param flag initial value
 */
	public static void setClassBugs(boolean flag) { classBugs = flag; }
/**
 * Returns static debug flag
 */
	public static boolean isClassBugs() { return classBugs; }
/**
 * Print out a message if class debug flag is set up
 * @param s message to be printed
 */
	public static void debug(String s) { if ( classBugs ) pln(s); }
	/**
	 * Static counters shared by every instance in the process; the constructor,
	 * clientDownloadComplete, clientActivation and clientTermination each bump one.
	 */
	static int numReportStatistics = 0;
	static int numStub = 0;
	static int numDownloadComplete = 0;
	static int numActivation = 0;
	static int numTermination = 0;
	/**
	 * Holds the most recently constructed instance; finalize sets it back to null.
	 */
	static Crytst thisClient=null;
	
	/**
	 * Own timer thread for the polling task that init schedules.
	 */
	Timer pollTimer = new Timer();
	protected Crytst(OpenAccessClient client, String dbName, String myName){
		super(client);
		dbTableName = dbName;
		oacName = myName;
		thisClient = this;
		numStub++;

		// Logger.getLogger returns the same "crytst" logger each time, so every construction adds
		// another file and console handler to it.
		log = Logger.getLogger("crytst");
		try{
		// Rotates over 10 files of at most 65535 bytes each, appending, in the FileHandler's
		// default XML format; if opening fails, fh stays null, which is why later flushes check
		// it.
		fh=new FileHandler("c:\\crytst.xml",0xFFFF,10,true);
		log.addHandler(fh);
		}catch(Exception exc){exc.printStackTrace();}
		Handler hc = new ConsoleHandler();
		log.addHandler(hc);
	}
/**
 * Crytst is constructed with table and name
 */
	public Crytst(OpenAccessClient client){
		this(client,"appowner.cryogenics_oac_cryo1_map", "crytst");
	}
	public void finalize(){
		thisClient=null;
	}
/**
 * Returns a new Crytst for the CRYTST client
 */
	public static Crytst getCrytst(){
		return new Crytst(OpenAccessHost.getClient("CRYTST"));
	}
/**
 * Not supported
 */
	public DataSource getClientDownloadSource(){
		return null;
	}
/**
 * Counts activations
 */
	public void clientActivation(){
		numActivation ++;
	}
	public void clientTermination(){
		numTermination ++;
	}
/**
 * @see #reportStatistics
 */
	public String clientStatistics() { return reportStatistics(); }

    protected static void pln(Object s){System.out.println(s);}

    protected Logger log;
    private FileHandler fh;
    
/**
 * After last download of Client Data records, initializes DLLs for Test Crate
 */
	synchronized public void clientDownloadComplete(boolean isDatabaseDownload){
		numDownloadComplete ++;
		pln("OAC "+oacName+": downloadComplete, initializing ...");
		// The inner object is built only on the first download; later downloads keep its maps and
		// tags, even when the first init returned early because the API failed to load.
		if (smComm == null) {
			smComm = new SimensMoorCommunication(getClientRepository().getClientDataEntries());
		}
		pln("Everything initialized!");
		pln("OAC "+oacName+": downloadComplete, Initialization complete ..."+numDownloadComplete);
	}

	protected APACS_Plus_API 				api = null;
	protected SimensMoorCommunication 		smComm = null;
	/**
	 * Device name, trimmed and upper-cased, to APACS tag name; filled once by readTagNames and
	 * read by init, update and afterUserSettingData.
	 */
	protected Map<String,String>	devNames2TagNames =null;

	/**
	 * Holds the tag list and device maps, observes the read timer through update and observes user
	 * settings on setting devices through afterUserSettingData.
	 */
	protected class SimensMoorCommunication implements DataEventObserver,AfterUserSettingObserver{
		protected Map<String,Object> sDevs;
		protected Map<String,Object> rDevs;
		protected Map<String,Object> bsDevs;
		protected Map<String,Object> bcDevs;
		/**
		 * dTags holds device-name keys with empty strings plus tag-name keys with DataTag objects,
		 * so tag lookups must use the tag name.
		 */
		protected Map<String,Object> dTags;
		protected DataTagList		rTagList; //read 
		protected DataTagList		bsTagList=null;
        protected DeltaTimeEvent 	timer;

        /**
         * Shadows the outer static pln, so inside this class messages go to the logger instead of
         * standard output.
         */
        void pln(String s){if(log!=null)log.info(s);}
		public SimensMoorCommunication(Iterator<OpenAccessClientData> entries){
			init(entries);
		}
		/**
		 * Synchronized with update and afterUserSettingData on this object, so polling never runs
		 * during a tag list read or a tag write.
		 */
		private synchronized void doPolling(){
   	   	   if(api != null)api.doPolling();
		}
		
// Loads the APACS API, builds the tag lists and starts the polling timer task
		 private void init(Iterator<OpenAccessClientData> entries){

			pln("before loading !");
	        try{
// Try to load the APACS DLL
				api = APACS_Plus_API.getAPI();
			}catch(Exception e){
				// With api left null, init returns before any map or timer is made, so doPolling
				// does nothing and the read timer is never created.
				pln("Dll NOT loaded !"+e);
				api=null;
				log.log(Level.SEVERE, "exception in stopping ",e);
				e.printStackTrace();
				return;
			}
			pln("Dll loaded !");
			if(devNames2TagNames==null)readTagNames();
	        sDevs    = new HashMap<String,Object>();
	        rDevs    = new HashMap<String,Object>();
	        bsDevs   = new HashMap<String,Object>();
	        bcDevs   = new HashMap<String,Object>();	        
	        dTags    = new HashMap<String,Object>();
			api.initializeDataServices(oacName);
	        while(entries.hasNext()){
	            OpenAccessClientData oacd = entries.next();
			    WhatDaq dev=oacd.getDevice();
			    // Trimmed and upper-cased so the name matches the keys built by readTagNames.
			    final String name = dev.getDeviceName().trim().toUpperCase();
				switch( dev.getPropertyIndex()) {
				case 12: // reading property
					rDevs.put(name,oacd);
					dTags.put(name,"");
					break;
				case 13: // setting property
					sDevs.put(name,oacd);
					dTags.put(name,"");					
					// Only setting devices register this object, which is how afterUserSettingData
					// gets called for them.
					oacd.addObserver(this);
					break;
				default:
					pln("Unknown property "+dev.getPropertyIndex()+" for "+dev.getDeviceName());
				}
			}
		    // The tag list exists only when there is at least one reading device; otherwise update
		    // skips the read and only flushes the log.
		    if (rDevs.size() > 0 ) rTagList = api.getDataTagList();

		    Iterator<String> tagNames = dTags.keySet().iterator();
		    HashMap<String,DataTag> temp = new HashMap<String,DataTag> ();
	        // Only devices in rDevs get a DataTag added to rTagList, so a setting device finds a
	        // tag here only if a reading device maps to the same tag name.
	        while(tagNames.hasNext()) {
			    String devName = tagNames.next();
			    String tName=devNames2TagNames.get(devName);
			    if( tName != null && tName.trim().length() > 0 ) {
				    DataTag dt = null;
				    if ( rDevs.containsKey(devName) )
					try {
						dt = rTagList.addNewDataTag(tName);
					} catch (Exception exc) {
						log.log(Level.SEVERE, "exception in addNewTag ",exc);
					}
				    // A null result and a tag reporting isNull are both treated as not found.
				    if ( dt != null && !dt.isNull() ) {
					    temp.put(tName, dt);
				    } else {
					    pln("Cannot find Data Tag '"+ tName+ "' in APACS System for Device Name "+devName);
				    }
			    } else pln("Cannot find APACS Plus Device Name in Data Base for "+devName);
	        }
	        // New tags are collected in temp while dTags' keys are iterated, because adding keys
	        // to the HashMap during that iteration could throw ConcurrentModificationException.
	        dTags.putAll(temp);
	        temp.clear();
	        temp=null;
            timer = new DeltaTimeEvent(500L); // 500 ms read period
            timer.addObserver(this);
			// Polling begins 100 ms after init and repeats every 400 ms, independently of the 500
			// ms read timer.
			pollTimer.schedule(new TimerTask (){
				public void run(){
				   doPolling();
				}
			},100,400);
			pln("ACNET Read period: 500 ms, Polling delay: 400" );
			}
/**
 * Prints out SQL error to standard output
 */
		protected void printExc(String message, SQLException E){
			if(!message.endsWith("\n"))message += "\n";
			pln(message);
			pln("SQLException: " + E.getMessage() + "\n" +
				  "SQLState:     " + E.getSQLState() + "\n" + "VendorError:  " + E.getErrorCode());
		}
/**
 * Reads from the database the names or tags that are used to communicate to Test Crate
 */
		public void readTagNames(){
			// Once the map exists, even if a failed query left it partly filled or empty, it is
			// not read again.
			if(devNames2TagNames != null) return;
			devNames2TagNames = new HashMap<String,String>();
			ResultSet rs = null;
			try{
				 rs = ADBS.executeQuery("SELECT * FROM "+dbTableName);
				while(rs.next()){
						String tag = rs.getString("apacs_data_tag");
						// Rows without a tag are skipped; device names are normalized the same way
						// init normalizes them.
						if(tag != null)devNames2TagNames.put(rs.getString("acnet_device_name").trim().toUpperCase(),tag.trim());
				}
			}catch(SQLException se){
    			printExc("OAC Crytst; readTagNames", se);
			}catch(Exception e){
			   pln("OAC Crytst; readTagNames");
			   e.printStackTrace();
			}
			// Closing sits in its own try so it runs after either exception path above.
			try{
			   if(rs!= null)rs.close();
			}catch(Exception e){
			   pln("OAC Crytst; readTagNames - closing");
			   e.printStackTrace();
			}
		}
		protected int	updateCount=0;
		protected int	skipCount=0;

   		public synchronized void update(DataEvent request,DataEvent reply) {
			// Error back-off: after a read error the next 5 or 10 calls return at once, about 2.5
			// or 5 seconds at the 500 ms read period.
			if(skipCount > 0){
			   skipCount--;
			   return;
		   }
		   java.util.Date now = new java.util.Date();
		   // Every 1000th call logs the time and flushes; the counter then restarts from 0.
		   if(++updateCount==1000){
			   updateCount=0;
			   pln(""+now);
		       if(fh!=null)fh.flush();
		    }
		    short err;
			if(rTagList != null) {
			  try{
				err = rTagList.readTagList();
				if (err == 37) { // read timed out
					pln("Timeout Error in api.DataTagList.readTagList");
				    skipCount = 5;
				    return;
				} else if ( err != 0 ) {
				    pln("Error in api.DataTagList.readTagList ("+err+") "+ APACS_Plus_API.getShortErrorMessage(err));
					pln (APACS_Plus_API.getVerboseErrorMessage(err));
				    skipCount = 10;
				    return;
				}
			    Iterator<String> iter = rDevs.keySet().iterator();
			    OpenAccessClientData oacd = null;
	     	    while ( iter.hasNext() ) {
				   String devName = iter.next();
				   if (devName == null || devName.equalsIgnoreCase("null") || devName.length() == 0)
					   continue;
				   oacd = (OpenAccessClientData)rDevs.get(devName);
				   if (oacd == null ) continue;
				   String tagName = devNames2TagNames.get(devName);
				   if (tagName == null || tagName.equalsIgnoreCase("null") || tagName.length() == 0 )
 					continue;
				   // Looked up by tag name, the key under which init stored the DataTag.
				   DataTag dTag = (DataTag)dTags.get(tagName);
				   if (dTag == null ) continue;
				   Object x = extractData(dTag);
				   if ( x != null ) {
				       try {
				           // Scaling primary index 10 sends the value as an int and 16 as a float;
				           // for example, a Double 3.7 read from a tag becomes int 3 under index
				           // 10 and float 3.7f under index 16.
				           if(((ReadSetScaling)
						      oacd.getDevice().getScaling()).getPrimaryIndex()==
						      10){
				              int y = ((Number)x).intValue();
				              oacd.setData(false,0,0,ToFromBytes.int2bytes(y),now,false);
				       } else if (((ReadSetScaling)
						   oacd.getDevice().getScaling()).getPrimaryIndex()==
						   16){
				           float y = ((Number)x).floatValue();
					        oacd.setData(false,0,0,ToFromBytes.float2bytes(y),now,false);
					   } else {
					        pln("Device"+ oacd.getDevice().getDeviceName()+ "Unknown scaling ..."+
						             ((ReadSetScaling) oacd.getDevice().getScaling()).getPrimaryIndex());
				   }
				  } catch ( Exception e) {
					e.printStackTrace();
					pln(e.toString());
				  }
				  } else {
					// An unsupported tag data type is reported to the device as error
					// DAE_OAC_UNAVAIL with no data.
					oacd.setData(false,AcnetErrors.DAE_OAC_UNAVAIL,0,null,now,false);
					short dtErr  = dTag.getDataError();
					pln ("DataTag "+  tagName+ " for device "+ devName+
							" error (" + dtErr +  ") " + APACS_Plus_API.getShortErrorMessage( dtErr ));
				    if( dtErr != 0 )
					     pln (APACS_Plus_API.getVerboseErrorMessage( dtErr ));
				  }
			    }
	    	} catch (Throwable th){
				log.log(Level.SEVERE, "somewhere in the update",th);
				if(fh!=null)fh.flush();
				EngineRestart.attemptRestart();
			}
		}
		// Flushing on every call keeps the log file current.
		if(fh!=null)fh.flush();
	}
	/**
	 * Reads element 0 of the tag and boxes it by the tag's data type code; a boolean becomes
	 * Integer 1 or 0, and an unknown code returns null, which update reports as DAE_OAC_UNAVAIL.
	 */
	public Object extractData ( DataTag dt ) {
		short dtType = dt.getDataType();
	   switch ( dtType ) {
      case 128 :
         return new Integer((dt.getDataBoolean((short)0))?1:0);
      case 7 :
         return new Byte(dt.getDataByte((short)0));
      case 3 :
         return new Short(dt.getDataShort((short)0));
      case 22 :
         return new Integer(dt.getDataInt((short)0));
      case 11 :
         return new Float(dt.getDataFloat((short)0));
      case 20 :
         return new Double(dt.getDataDouble((short)0));
      default:
		 return null;
	  }
	}
	/**
	 * Stores the number in element 1, narrowed to the tag's type; an unknown type returns -1, so
	 * the caller skips writeTag and reports failure.
	 */
	public short putData ( DataTag dt, Number n ) {
		short dtType = dt.getDataType();
		switch ( dtType ) {
    	case 128 :
	         return dt.putDataBoolean((short)1, n.intValue()!= 0 );
		case 7 :
			return dt.putDataByte((short)1, n.byteValue() );
		case 3 :
			return dt.putDataShort((short)1, n.shortValue());
		case 22 :
			return dt.putDataInt((short)1, n.intValue());
		case 11 :
			return dt.putDataFloat((short)1, n.floatValue());
		case 20 :
			return dt.putDataDouble((short)1, n.floatValue());
		default:
			return -1;
		}
	}


	   /**
	    * Handles only property 13: decodes the bytes as int or float by scaling index 10 or 16,
	    * stores them in the tag, then writes it. Returns 0 on success and DAE_OAC_UNAVAIL for a
	    * missing tag, unknown scaling, write error or exception; other properties are logged and
	    * return 0.
	    */
	   synchronized public int afterUserSettingData(OpenAccessClientData settingDevice, WhatDaq whatDaq,
			  int error, int offset,byte[] data, Date timeStamp){
		if(whatDaq.getPropertyIndex()==13){
			try{
		    	String devName=whatDaq.getDeviceName().trim().toUpperCase();
		    	String tagName=devNames2TagNames.get(devName);
		    	if(tagName==null)return AcnetErrors.DAE_OAC_UNAVAIL;
	    		Object x=null;
	            if((((ReadSetScaling) whatDaq.getScaling()).getPrimaryIndex()== 10)){
		           x=new Integer(ToFromBytes.bytes2int(data));
	            }else if ((((ReadSetScaling) whatDaq.getScaling()).getPrimaryIndex()==
			                     16)){
		   		   x=new Float(ToFromBytes.bytes2float(data));
		   	    } else {
	  	   			pln("Device"+ devName+"Unknown scaling ..."+
						   ((ReadSetScaling) whatDaq.getScaling()).
						   getPrimaryIndex());
			   		return AcnetErrors.DAE_OAC_UNAVAIL;
			    }
	  	   		pln("after user setting data "+ devName+"<="+x);

			   	DataTag dTag = (DataTag)dTags.get(tagName);
				if (dTag == null){
				     return AcnetErrors.DAE_OAC_UNAVAIL;
			   	}
				// writeTag runs only when putData returned 0, so one nonzero code covers both
				// steps.
				short err  = putData(dTag,(Number)x);
		     	if ( err == 0 ) {
				    err = dTag.writeTag();
				}
				if ( err == 0 ) {
	        		return 0;
				} else {
					pln("OAC Crytst");
					pln ("set/write tag for tag "+  tagName+ " for device "+ devName+
				          " error (" + err +  ") " + APACS_Plus_API.getShortErrorMessage( err ));
				    pln (APACS_Plus_API.getVerboseErrorMessage( err));
			        return AcnetErrors.DAE_OAC_UNAVAIL;
			 }
			}catch(Exception e){
				pln("An exception "+e);
		  	   	return AcnetErrors.DAE_OAC_UNAVAIL;
		   	}
		} else { pln("di is "+whatDaq.getPropertyIndex());
		  return 0;}
	  }

	  /**
	   * Accepts every setting in advance without checks; all the work happens in
	   * afterUserSettingData.
	   */
	  public int beforeSettingData(OpenAccessClientData dev, WhatDaq whatDaq,
			int error, int offset, byte[] data, Date timeStamp){
			return 0;
	  }

	}  // End of class SM Communication

}
