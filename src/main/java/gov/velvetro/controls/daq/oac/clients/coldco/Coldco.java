/*
 * Watches two groups of devices, index 0 labelled B0 and index 1 labelled D0 in its output, and
 * sends an off setting to a group's frig devices when a quench is detected. When the repository
 * download completes, it registers for a clock event and loads eight counters into extraTable,
 * first as zero and then from the extra_compressor_device table. It writes those counters back to
 * their devices and starts a repeating job that fills readingTable with currents. Each clock event
 * then runs calculateSetting, which reads the raw status words once, tests the quench bit and the
 * current magnitude, and on a hit calls setStatus. Every counter increment is written both to its
 * device and to the database.
 */
package gov.velvetro.controls.daq.oac.clients.coldco;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.DeviceIndexArrayItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Coldco extends OpenAccessClientStub implements ColdcoConstant,DataEventObserver,DbServer.Constants{

	static boolean classBugs = false; 
	static int numDownloadComplete = 0;
	DaqJob setJob = null;
	DaqJob rawJob = null;
	DaqJob currentJob = null;
	static Coldco thisClient = null;
	/**
	 * Same Hashtable object that CurrentColdcoDisposition fills, so it keeps updating after
	 * getReading returns; it is null until getReading succeeds.
	 */
	Hashtable<WhatDaq, Double> readingTable;   // device ==> Double
	/**
	 * Replaced by each startRawStatusJob with the raw bytes by device.
	 */
	Hashtable<WhatDaq, byte[]> rawReadingTable;  //device ==> byte[]
	/**
	 * Maps each of the eight extra_devices entries to its counter value; increasExtraDevice finds
	 * entries by device name.
	 */
	Hashtable<WhatDaq, Double> extraTable;
	EventDataItem eventItem = new EventDataItem();
	/**
	 * Counts update calls; it is only printed.
	 */
	static int numLowBetaQuenchEvent = 0;
	OpenAccessClientDataRepository repository = null;
	/**
	 * Scratch field reassigned by each repository lookup in the extra-device methods.
	 */
	OpenAccessClientReadingSettingData clientData = null;
	DaqUser user;
	/**
	 * Source shared by the current-monitoring job and the raw status job.
	 */
	DataSource dataSource = new AcceleratorSource();;
	
	public Coldco( OpenAccessClient client )
	{
		super( client );
		repository = getClientRepository();
		// Static handle used by the static dumpPools to list this instance's repository; each
		// construction replaces it.
		thisClient = this;		 
	}
	
	public static Coldco getColdco()
	{
		return new Coldco( OpenAccessHost.getClient( "COLDCO" ) );
	}
	
	public static void setClassBugs( boolean isOn )
	{
		classBugs = isOn;
	}
	
	public static boolean isClassBugs()
	{
		return classBugs;
	}
	
	public String toString()
	{
		return( "COLDCO" );
	}

	public static String dumpPools(
		    boolean ping,
		    boolean clock,
		    boolean periodic,
		    boolean empty,
		    boolean entries,
		    boolean stats,
		    boolean troubles,
		    boolean details )
	{
		 StringBuffer sb = new StringBuffer();
		 
		 sb.append( "OpenAccessClient COLDCO[entries][details][stats]" );  
		 if ( stats )
		 	sb.append( "\r\n" + reportStatistics() );
		 if ( entries && thisClient != null)
		 	sb.append( "\r\n" + thisClient.getClientRepository().listEntries( true, details, details, details ) );
		 	 
		 sb.append( "\r\n" );
		 return( sb.toString() );
	}

	public void clientDownloadComplete(boolean isDatabaseDownload)
        {
      		pt("-------begin client download");
      		
      		numDownloadComplete++;
                
                // create a clock event. Need a event to create this DataEventRepository and DataItem
           	eventItem.add(new ClockEvent(94),this);
           	// The add call above passes this as observer of clock event 94, so update runs on that
           	// event once observing starts.
           	eventItem.startObserving(new AcceleratorSource(),0);
           	
           		//create the FOCFSH,FOCEVT,FOCQRF, T:FOCB0Q, T:FOCD0Q, T:FOCCCO,T:FOCCCF
           	getInitExtra();
           	getExtraFromDb();
           	
           	// Writes offsets 0 to 6 back to their devices unchanged and increments offset 7
           	// (T:FOCRBT), so each completed download adds one to that counter and to its database
           	// row.
           	for(int i=0;i<8;i++)
           		if(i!=7)
           			increasExtraDevice(i,false);
           		else
           			increasExtraDevice(i,true);
           		
           	
           	// Sets the user field that the raw status job uses and the readingTable that
           	// calculateSetting needs, so it has to run before clock events are handled.
           	getReading();
           		   			
      		pt("-------- client download completed!");	  	
      		
	}
	
	private void getInitExtra(){

        if (extraTable == null)
            extraTable = new Hashtable<WhatDaq, Double>();
		try{
			for(int i=0;i<8;i++){
			// Index 0 (T:FOCFSH) is looked up with property 13 and the others with 12;
			// getExtraReading and increasExtraDevice repeat the same split.
			if(i!=0) clientData=(OpenAccessClientReadingSettingData)
				                 repository.getClientData(extra_devices[i],12);
			else
				clientData=(OpenAccessClientReadingSettingData)
                   repository.getClientData(extra_devices[i],13);
				
				pt("------put " + clientData.getDevice().getDeviceName());
		        extraTable.put(clientData.getDevice(), 0.0);

			}
		}catch(Exception e){
			// A failed lookup stops the loop, leaving later devices out of extraTable.
			e.printStackTrace();
		}
		
	}
	private void getExtraReading(){
        // Fallback that seeds the counters from each device's current raw value; it is only
        // reached when extraTable is still null.
        if (extraTable == null)
            extraTable = new Hashtable<WhatDaq, Double>();
		try{
			for(int i=0;i<8;i++){
			if(i!=0) clientData=(OpenAccessClientReadingSettingData)
				                 repository.getClientData(extra_devices[i],12);
			else
				clientData=(OpenAccessClientReadingSettingData)
                   repository.getClientData(extra_devices[i],13);
				
				pt("------put " + clientData.getDevice().getDeviceName());
		        extraTable.put(clientData.getDevice(), (double)clientData.getRawInt(0));

			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Finds the counter whose key name equals extra_devices[offset]. When isIncrease is true, it
	 * adds one and saves the result to the database, then writes the value to the device in every
	 * case. Example: T:FOCEVT holds 4.0, so offset 1 with true stores 5.0, writes 5 to the
	 * database and puts raw 5 on the device.
	 */
	private void increasExtraDevice(int offset,boolean isIncrease){
		if(extraTable == null)
		{
			pt("------get again extra");
                        getExtraReading();
		}
		// Stays 0 when no key matches, in which case 0 is written to the device.
		double oldValue=0;
		 Enumeration<WhatDaq> en = extraTable.keys();
	        while (en.hasMoreElements()) {
	              WhatDaq device = en.nextElement();
	              if (device.getDeviceName().equals(extra_devices[offset])){
	              	oldValue = extraTable.get(device);
	              	if(isIncrease){
	              		// The += updates both the local value and the stored entry, so the
	              		// database and the device receive the new count.
	              		extraTable.put(device,oldValue += 1.0);
	              		updateDb(offset, (int)oldValue);
	              	}
	              	pt("increase device " + device.getDeviceName() +
	              				" == " + oldValue);
	              	break;
	              }
	}
        try{
	            if(offset != 0) clientData=(OpenAccessClientReadingSettingData)
		                 repository.getClientData(extra_devices[offset],12);
	            else
		            clientData=(OpenAccessClientReadingSettingData)
                   repository.getClientData(extra_devices[offset],13);
				
		        // Runs even without an increment, pushing the held value so that the device and
		        // the table agree.
		        clientData.putRaw((int)oldValue);
		                 pt("---value = "+clientData.getRawInt(0)+
			          		" length=" + clientData.getData().length);

			
		}catch(Exception e){
			e.printStackTrace();
		}
        } 
	
	/**
	 * Debug print gated by classBugs, which is off by default.
	 */
	static void pt(String msg){
		if(classBugs)
			System.out.println(msg);
	}
	/**
	 * Called for each registered clock event. It checks for quenches, then increments the T:FOCEVT
	 * counter (offset 1) whether or not anything was switched off.
	 */
	public void update(DataEvent request, DataEvent reply) {
        numLowBetaQuenchEvent++;
		System.out.println("event5E!-------"+" "+numLowBetaQuenchEvent+" timestamp: "+new Date().toString());

		calculateSetting();
		increasExtraDevice(1, true);
		System.out.println("---end of 5E event handle---- timestamp: "+new Date().toString());
	}
    public void getReading(){

		
        // Repeating event for the current job; the job is not waited on, so values arrive in
        // readingTable asynchronously.
        DataEvent event = new DeltaTimeEvent(50L);
        user = DaqUser.get();    
        DaqJobControl dolControl;
        
        CurrentColdcoDisposition currentDisposition = new CurrentColdcoDisposition();   
        dolControl = new DaqJobControl();
        DeviceIndexArrayItem currItem = new DeviceIndexArrayItem(B0D0_current,true,false,false,false,false,true);
        currentJob = new DaqJob(dataSource,currentDisposition,currItem,event,user,dolControl);
        
        try{
        currentJob.start();
        // Only assigned if start does not throw; otherwise readingTable stays null and
        // calculateSetting returns early.
        readingTable = currentDisposition.inputReadingTable;
        }catch(Exception e){
        	e.printStackTrace();
        }
  
    }
  	/**
  	 * Reads each B0D0_stat_raw device once and blocks on waitForCompletion, so the table is
  	 * complete before calculateSetting decodes it. It relies on the user field set by getReading.
  	 */
  	public void startRawStatusJob(){
        try{
        
           DataEvent eventRaw = new OnceImmediateEvent();
           RawDataItem rawItem = new RawDataItem();
           DataSource rawDisposition = rawItem.disposition;
           RawDataDispositionInterface rawInterface = new RawColdcoDisposition();
           rawItem.setDispositionInterface(rawInterface);
  
         for (int i = 0; i< B0D0_stat_raw.length;i++){
  	      AcceleratorDevice ad = new AcceleratorDevice(B0D0_stat_raw[i],12,12,0);
  	      rawItem.addDevice(ad);
        }

        DaqJobControl dolControl = new DaqJobControl();
        rawJob = new DaqJob(dataSource, rawDisposition,rawItem,eventRaw,user,dolControl);
        rawJob.start();
        rawJob.waitForCompletion();
        // If anything above throws, the previous table is kept.
        rawReadingTable = ((RawColdcoDisposition)rawInterface).getReadingTable();
        }catch(Exception e){
        	e.printStackTrace();
        }
   }
   /**
    * Handles index 0, then index 1. Each pass gathers four status devices and four currents from
    * B0D0_stat_raw and B0D0_current at position 4*i+j. Devices missing from a table leave their
    * status or current at 0, which cannot trigger a shutdown.
    */
   public void calculateSetting(){
   	  int[] status;
   	  double[] current;
  	  
          startRawStatusJob();
  	  pt("calculateSetting() start...");
  	  // If either table is missing, no decision is made this time, although the raw job has
  	  // already run.
  	  if (readingTable==null ||rawReadingTable == null){
  	  		pt("input value not available...readingTable = "+readingTable+"\trawtable = "+rawReadingTable);
  	  		return;
  	  }

      for (int i=0; i<2;i++){  // one for B0 , one for D0
        status = new int[8];
        current = new double[4];
        for (int j=0;j<4;j++){
  	
  	       //  convert from byte[] to integer...2 integers for each device
            Enumeration<WhatDaq> en = rawReadingTable.keys();
  	    
              while (en.hasMoreElements()) {
			    WhatDaq device = en.nextElement();
			    if(device.getDeviceIndex()==B0D0_stat_raw[4*i+j]){
			  	   byte[] input = rawReadingTable.get(device);
  		               // Each raw record yields two little-endian 32-bit words: bytes 8..11 go to
  		               // status[j] and bytes 0..3 to status[j+4]. Bytes 8..11 of 00 80 00 00 give
  		               // 0x00008000, which has the quench bit (1<<15) set. The array must hold at
  		               // least 12 bytes, or ArrayIndexOutOfBoundsException escapes this method.
  		               status[j] = (input[11]&0xFF)<<24 | (input[10]&0xFF)<<16 | (input[9]&0xFF)<<8 | (input[8]&0xFF);
  		               status[j+4] = (input[3]&0xFF)<<24 | (input[2]&0xFF)<<16 | (input[1]&0xFF)<<8 | (input[0]&0xFF);
  		          System.out.println("device "+ device.getDeviceName()+" status["+j+"]=0x"+Integer.toHexString(status[j])+" status["+(j+4)+"]=0x"+Integer.toHexString(status[j+4]));
  		        }
            }
  	    
  	        Enumeration<WhatDaq> nu = readingTable.keys();
                while(nu.hasMoreElements()) {
  		      WhatDaq device  = nu.nextElement();
  		      if(device.getDeviceIndex()==B0D0_current[4*i+j]){
  		         current[j] = readingTable.get(device);
  		         System.out.println(i+".currnet["+j+"]: "+device.getDeviceName()+" = "+current[j]);
  		      }
  		}
           
        }
  		// status[0] and status[4] both come from the first status device and status[5] from the
  		// second; current[0] and current[1] are the first two currents of the group.
  		boolean off=false;
  		System.out.println("status[0] & quench)!=0 is "+((status[0] & quench)!=0));
		System.out.println("status[4] & quench)!=0 is "+((status[4] & quench)!=0));
		System.out.println("status[1] & quench)!=0 is "+((status[1] & quench)!=0));
		System.out.println("status[5] & quench)!=0 is "+((status[5] & quench)!=0));
// for low beta quench:
//         Q4 or Q2 status bit 15 faulted AND the current is > 800
	 if((status[0] & quench)!=0 || (status[4] & quench)!=0) {
	 	                if(i==0) System.out.println("Quench in Q2,Q4 for B0 ... status[0]="+Integer.toHexString(status[0])+" status[4]="+Integer.toHexString(status[4]));
	 	                else System.out.println("Quench in Q2,Q4 for D0 ... status[0]="+Integer.toHexString(status[0])+" status[4]="+Integer.toHexString(status[4]));
  			        // The magnitude is compared, so -900 trips as well as 900; exactly 800 does
  			        // not.
  			        if(Math.abs(current[0])>800) {
  			              off=true;
  			              System.out.println("Detect quench in Q2,Q4. Will do setting!");
  			        }
  			        else
  			        	System.out.println("Current current is too small. current[0] = "+current[0]);
  		        }
//  		     2)	 Q3, Q4 or status[5] bit 15 faulted AND the current is > 800
	  		if((status[1] & quench)!=0 || (status[4] & quench)!=0 || (status[5] & quench)!=0) {
  			          if(i==0) System.out.println("Quench in Q3 for B0 ... status[1]="+Integer.toHexString(status[1])+" status[4]="+Integer.toHexString(status[4]));
  			          else System.out.println("Quench in Q3 for D0 ... ");
  			          if(Math.abs(current[1])> 800){
  			             off=true;
  			             System.out.println("Detect quench in Q3. Will do setting!");
  			          }
  			          else
  			        	System.out.println("Current current is too small. current[1] = "+current[1]);
  		        }
  		
  		//turn off the power
  		        if(off==true){
  		            // Offset i+3 picks T:FOCB0Q for index 0 or T:FOCD0Q for index 1. A pass that
  		            // trips both conditions still counts and switches once.
  		            increasExtraDevice(i+3,true);
  			        setStatus(i);
  		        }
  		}//for(i...) 0-1
        
  	  	return;
   }
   
  /**
   * Sends the off setting to property 3 of the group's two frig devices through a one-shot
   * settings job, then increments T:FOCCCO. Offset 0 selects B0_frig and any other value selects
   * D0_frig.
   */
  public void setStatus(int offset){

  	System.out.println("\tbegin setStatus()");

    DataSource source = new UserSettingSource();
    DataEvent event = new OnceImmediateEvent();
    AcceleratorDisposition disposition = new AcceleratorDisposition();
    disposition.enableSettings(true);
    Vector<Serializable> devices = new Vector<Serializable>();
    AcceleratorDevice device;
       	
    for(int i=0;i<2;i++){
    	if(offset==0){
    		device  = new AcceleratorDevice(B0_frig[i], 3, 0, 0, new SettingHolder(BasicControlDefs.off));
    	    
    	}
    	else{
    		device = new AcceleratorDevice(D0_frig[i], 3, 0, 0, new SettingHolder(BasicControlDefs.off));
    	    
    	}
    	devices.addElement(device);
    }
    DataItem item = new AcceleratorDevicesItem(devices);
    if(offset==0) System.out.println("turn off "+B0_frig[0]+"\t"+B0_frig[1]);
    else System.out.println("turn off "+D0_frig[0]+"\t"+D0_frig[1]);
     
    DaqJobControl daqJobControl = new DaqJobControl(null, null, null, true);
    setJob = new DaqJob( source, disposition, item, event, DaqUser.get(), daqJobControl );

    
    try {
    	setJob.start();
        // Waits so that T:FOCCCO is counted only after the job finishes. If start or the wait
        // throws, the count is skipped.
        setJob.waitForCompletion();
        System.out.println("Increase 5 T:FOCCCO ....");
        increasExtraDevice(5, true);
        pt("\tend SetStatus()");
    } catch( Exception ex ) {
       ex.printStackTrace();
    }   
  }
  /**
   * Overwrites the stored counter for extra_devices[offset]. Failures are printed, and the
   * in-memory count is kept.
   */
  private void updateDb(int offset,int value)
  {
  	try{

  	  	String sql="update appdb.opsuser.extra_compressor_device set value="+value+
  	  	                    " where device_name='"+extra_devices[offset]+"'";
  		ADBS.executeUpdate(sql);
  	}catch(Exception e){
  		e.printStackTrace();
  	}
  }
  /**
   * Matches each row's trimmed device_name to a key, ignoring case, and replaces that counter.
   * Rows without a matching device are ignored, and devices without a row keep their current
   * value.
   */
  private void getExtraFromDb(){
  	if(extraTable==null)
  		getExtraReading();
  	String sql= "select * from appdb.opsuser.extra_compressor_device";
  	try{
  	    CachedResultSet rs=ADBS.executeQuery(sql);
        while(rs.next())
        {
        	Enumeration<WhatDaq> en = extraTable.keys();
            while (en.hasMoreElements()) {
	            WhatDaq device = en.nextElement();
	            if (device.getDeviceName().equalsIgnoreCase(rs.getString("device_name").trim())){
	            	extraTable.put(device,(double)rs.getInt("value"));
	            	break;
	            }

            }
        }
        rs.close();
        
  	}catch(Exception e){
  		e.printStackTrace();
  	}
  }

  
  
}
