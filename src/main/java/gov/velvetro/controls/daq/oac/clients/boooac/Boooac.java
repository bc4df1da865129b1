/*
 * Computes beam-efficiency values from periodically read devices and writes them to output devices
 * through the client repository. It also splits a setting of I:KPS103 across three supplies and
 * reports their combined status, and it counts active RF stations from raw readings.
 * clientDownloadComplete starts the data jobs and registers for clock events. Each job's
 * disposition fills a Hashtable that is later copied into the numeric fields. A 66 ms timer task
 * recomputes and publishes the results. Clock events run update, which computes other results
 * directly or arms the countdowns delay14 and delay, so those results are computed on a later
 * timer tick. The input and result fields are therefore shared between the timer task and update.
 */
package gov.velvetro.controls.daq.oac.clients.boooac;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompDeviceItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.DeviceIndexArrayItem;
import gov.velvetro.controls.daq.items.DeviceNameArrayItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeSetObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStatusData;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DerivedClient;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Boooac extends DerivedClient implements BeforeSetObserver, DigitalStatusCallback, SettingCompleteCallback, DataEventObserver{
	/**
	 * Static debug switch read by pt and by the direct println calls; it is changed through
	 * setClassBugs and affects every instance.
	 */
	static boolean classBugs = false;
	/**
	 * Set by each constructor to the newest instance so that the static dumpPools can reach a
	 * repository; stays null until an instance is built.
	 */
	static Boooac thisClient = null;
	/**
	 * Placed between key and index by buildFamString.
	 */
	final char DELIMITER='_';
	/**
	 * Overwritten by every initialConstructString call whose setvalue is not 12, so it holds the
	 * device of the latest such call.
	 */
	private String deviceName=null;      //" i:kps103"

	/**
	 * Status readings of the three supplies, taken from createStatusJob's disposition. It stays
	 * null if that job fails, and setStatus then returns without writing.
	 */
	private Hashtable<WhatDaq,Object> bsTable=null;        
	/**
	 * Each setting of I:KPS103 is split evenly across these three supplies, and setStatus ANDs
	 * together their status bytes.
	 */
	private static String[] statusDevName={"I:KPS1A","I:KPS1B","I:KPS1C"};    
	
	/**
	 * Captured during field initialization, which runs after the super constructor, and used by
	 * every set*Device method.
	 */
	OpenAccessClientDataRepository repository = this.getClientRepository();
		
	/**
	 * Both jobs read on a DeltaTimeEvent of 500; their references are kept here.
	 */
	private DaqJob inputJob;
	private DaqJob inputStackJob;
	
	/**
	 * Reading table of the main input job's disposition, taken right after start. Each value is an
	 * array with a Double reading at [0] and an Integer error code at [1], which resetVariable
	 * copies into the fields.
	 */
	private transient Hashtable<WhatDaq, Object[]> inputTable;
	/**
	 * Points to the reading table of whichever of the three lineff dispositions matches the clock
	 * event that last ran update.
	 */
	private transient Hashtable<WhatDaq, Object[]> inputLineffTable;
	private transient Hashtable<WhatDaq, Object[]> inputStack;
	/**
	 * Collects the clock-event registrations; observation begins in clientDownloadComplete.
	 */
	private EventDataItem eventItem=new EventDataItem();
	
	/**
	 * Counts update calls; numTimer counts timer ticks.
	 */
	public static int numEventHappen=0;
	private static int numTimer=0;
	/**
	 * Efficiency results, published on every timer tick by setEfficiencyDevice except g_lineff. A
	 * result keeps its last value whenever its error flag is set.
	 */
	private double g_boeff3 = 0.0;                    
	private double g_boeff4 = 0.0;;
	private double g_boeff5 = 0.0;
	private double g_boeff6 = 0.0;
	private double g_boeff7 = 0.0;
	private double g_boeff9 = 0.0;
	private double g_boeffc = 0.0;
	private double g_boeffd = 0.0;
	private double g_bimi83 = 0.0;
	private double g_bimi84 = 0.0;;
	private double g_bimi85 = 0.0;
	private double g_bimi86 = 0.0;
	private double g_bimi89 = 0.0;;
	private double g_bimi8c = 0.0;
	private double g_bimi8d = 0.0;
	private double g_lbeff=0.0;
	private double g_laeff=0.0;
	private double g_lineff=0.0;
	private double g_400eff=0.0;
	private double g_400bef=0.0;
	
      
	/**
	 * Each flag is 0 or INPUT_ERROR and is derived from the error codes of the inputs that the
	 * matching result uses.
	 */
	private int 	g_lbeff_err=0;   
	private int 	g_laeff_err=0;   
	private int 	g_lineff_err=0;   
	private int 	g_400eff_err=0;   
	private int 	g_400bef_err=0;   
	private int 	g_boeff3_err=0;   
	private int 	g_boeff4_err=0;   
	private int 	g_boeff5_err=0;   
	private int 	g_boeff6_err=0;   
	private int 	g_boeff7_err=0;   
	private int 	g_boeff9_err=0;   
	private int 	g_boeffc_err=0;   
	private int 	g_boeffd_err=0;   
	private int 	g_bimi83_err=0;   
	private int 	g_bimi84_err=0;   
	private int 	g_bimi85_err=0;   
	private int 	g_bimi86_err=0;   
	private int 	g_bimi89_err=0;   
	private int 	g_bimi8c_err=0;   
	private int 	g_bimi8d_err=0;   
	
	/**
	 * Latest input readings, copied from the reading tables. The defaults stay in use until the
	 * first reading arrives; most values used as divisors start at 1.
	 */
	private double l_d7tor=1;            
	private double l_to1in=1;
	private double l_btor=1;
	private double l_ator=1;
	private double b_chga=1;
	private double b_chgb=0;
	private double b_tor800=0;
	private double b_bim10=1;
	private double b_pdcs=0.0;
	private double b_pmh1=1;
	private double b_tormh1=1;
	private double b_torcho=1;
	private double b_tordcs=0;

	
	/**
	 * Error codes taken from index [1] of each reading's value array; any nonzero code blocks the
	 * results that use that input.
	 */
	private int l_d7tor_err=0;         
	private int l_to1in_err=0;   
	private int l_btor_err=0;   
	private int l_ator_err=0;   
	private int b_chga_err=0;   
	private int b_chgb_err=0;   
	private int b_tor800_err=0;   
	private int b_bim10_err=0;   
	private int b_pdcs_err=0;   
	private int b_pmh1_err=0;   
	private int b_tormh1_err=0;   
	private int b_torcho_err=0;   
	private int b_tordcs_err=0;   
	
	/**
	 * A b_chga at or below this value forces the boeff and bimi results to 0 instead of dividing.
	 */
	private static double B_CHGA_MIN=.1;       // minimum value for BoMi Efficiency
	/**
	 * Compared with l_to1in in efficiencyCalculation and with l_d7tor in calculateLineffDevice.
	 */
	private static double B_PDCS_MIN=.1;       // minimum value for LBE Efficiency
	private int delay14 = -1;             // timer delay for event 14 for boeff4 and bimi84

	/**
	 * Inputs of the stack calculation, loaded only by resetStackVariable when the stack countdown
	 * fires. b_tor800_stack comes from the stack job, kept apart from b_tor800, which comes from
	 * the main job.
	 */
	private double b_tor800_stack = 4;  
	private double i_tor852=3;             
	private double i_tor103=2.0;   
	private double i_ibeam7=1.8;   
	private double i_ibeam8=1.8;   
	private double i_tor702=1.5;   
	private double i_tor714=1.4;   
	private double i_torf16=1.3;   
	private double m_tor109=1.1;   
	private double i_tor003=1.1;   
	private double g_turn14=1;   
	
	/**
	 * Error codes for the stack inputs; a nonzero code blocks each stack ratio that uses that
	 * input.
	 */
	private int b_tor800_stack_err=0;   
	private int i_tor852_err=0;   
	private int i_tor103_err=0;   
	private int i_ibeam7_err=0;   
	private int i_ibeam8_err=0;   
	private int i_tor702_err=0;   
	private int i_tor714_err=0;   
	private int i_torf16_err=0;   
	private int m_tor109_err=0;   
	private int i_tor003_err=0;   
	private int g_turn14_err=0;   

	private int delay = -1;                    // timer ticks until the stack calculation; set to 20 on event 38 after event 41
	/**
	 * Set by clock event 41 and cleared by the next event 38, which then starts the stack
	 * countdown.
	 */
	private boolean stack_cycle=false;

	/**
	 * Both the numerator and the denominator of a stack ratio must exceed this value, otherwise
	 * the ratio is 0.
	 */
	private static  double THRES = 0.1;
	/**
	 * Stack results, written only when calculateStackDelay fires and published right after by
	 * setStackDevice.
	 */
	private double g_stack1=0.0;
	private double g_stack2=0.0;;
	private double g_stack3=0.0;
	private double g_stack4=0.0;
	private double g_stack5=0.0;
	private double g_stack6=0.0;
	private double g_stack7=0.0;
	private double g_stack8=0.0;
	private double g_stack9=0.0;
	private double g_stackb=0.0;;
	private int g_stack1_err=0;
	private int g_stack2_err=0;
	private int g_stack3_err=0;
	private int g_stack4_err=0;
	private int g_stack5_err=0;
	private int g_stack6_err=0;
	private int g_stack7_err=0;
	private int g_stack8_err=0;
	private int g_stack9_err=0;
	private int g_stackb_err=0;
	
	/**
	 * One disposition for each lineff job, fed on clock events 82, 10 and 3. update selects the
	 * table of the event that fired.
	 */
	BoooacDisposition disposition_52;
	BoooacDisposition disposition_0A;
	BoooacDisposition disposition_03;


	/**
	 * Builds property-13 settings of all three supplies, each with the same value v, and runs them
	 * as a one-shot user setting job. It blocks until the job completes, and any failure is only
	 * printed.
	 */
	private void doSetting(Double v){	
		if(classBugs)System.out.println("doSetting begin......");
		
		
		AcceleratorDevicesItem item= new AcceleratorDevicesItem();
		AcceleratorDevice ad=new AcceleratorDevice(statusDevName[0],13,2,0,new SettingHolder(v));
		item.addDevice(ad);
		ad=new AcceleratorDevice(statusDevName[1],13,2,0,new SettingHolder(v));
		item.addDevice(ad);
		ad=new AcceleratorDevice(statusDevName[2],13,2,0,new SettingHolder(v));
		item.addDevice(ad);
		AcceleratorDisposition disposition= new AcceleratorDisposition();
		// Settings are enabled on the disposition before the job is built, and the job carries the
		// settings.
		disposition.enableSettings(true);
		DataEvent event = new OnceImmediateEvent();
		DaqJob job=new DaqJob(new UserSettingSource(),disposition,item,event,this.getDaqUser(),new DaqJobControl());
		
		if(classBugs)System.out.println("daqjob start");
        try {
			job.start();
			// waitForCompletion makes beforeSettingData return only after all three supply
			// settings have finished.
			job.waitForCompletion();
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}

	/**
	 * Empty body; the method exists to satisfy SettingCompleteCallback.
	 */
	public void settingComplete(WhatDaq arg0, int arg1, int arg2, Date arg3, CollectionContext arg4) {
		
		
	}

	/*
	 * A setting of I:KPS103 is split into three equal settings of I:KPS1A, I:KPS1B and I:KPS1C.
	 */
	public int beforeSettingData(gov.velvetro.controls.daq.oac.OpenAccessClientData arg0,
            WhatDaq arg1,
            int arg2,
            int arg3,
            byte[] arg4,
            java.util.Date arg5){  
		// Always returns 0. Only property 13 of I:KPS103 is acted on, and the name match ignores
		// case.
		if(classBugs)System.out.println("before setting start..... pi = "+arg1.getPropertyIndex());
		
		if(arg1.getDeviceName().equalsIgnoreCase("I:KPS103") && arg1.getPropertyIndex()==13){	
			Double dd;
			try {
				// The raw setting bytes are scaled to a Double through the device's
				// ReadSetScaling, and each supply gets one third. For example, a setting of 9.0
				// sends 3.0 to each of the three supplies. A failed cast or failed scaling is
				// caught and no supply is set.
				dd = (Double)((ReadSetScaling)arg1.getScaling()).scale(arg4,0,4);				
				doSetting(new Double(dd.doubleValue()/3));
				
			} catch (Exception e) {				
				e.printStackTrace();
			}        	
		}
		return(0);		
	}
		
	/**
	 * Replaces thisClient, so dumpPools reports on the most recently built instance.
	 */
	public Boooac(OpenAccessClient client){
		
        super(client);
        thisClient=this;
	}
	
	/**
	 * Builds a new instance on every call, bound to the host client named BOOOAC.
	 */
	public static Boooac getBoooac() {
        return(new Boooac(OpenAccessHost.getClient("BOOOAC")));
    } 

	/**
	 * Always true for this client.
	 */
	public boolean isMathMode(){
		return(true);
	}

	/**
	 * Fixed name, independent of any state.
	 */
	public String getResetDeviceName(){
		return("U:O70RST");
    }
	
	/**
	 * Joins name and expression with '=' and ignores propertyIndex; for example ("X","A+B",12)
	 * gives the item string "X=A+B".
	 */
	public DaqDataItem createCompoundItem(String deviceName,String deviceString,int propertyIndex)
    {
    	return(new CompDeviceItem(deviceName+'='+deviceString));
    }

	/**
	 * For example key "G:ABC", base "S" and m 3 give "G:ABC_3=S".
	 */
	String buildFamString(String key, String base, int m) {
		return(key + DELIMITER + String.valueOf(m) + '=' + base);
	}

	/**
	 * A new DeltaTimeEvent of 1000 is returned on each call.
	 */
	public DataEvent getUpdateEvent()
    {
    	return(new DeltaTimeEvent(1000));
    }
    /**
     * Registers this client as setting observer of I:KPS103 and sets up its status.
     * @return String/mapped device Name
     */
     public String initialConstructString(OpenAccessClientData client,String InputString,int setvalue)
    {
    	
//    	 if property index=12, the string has been mapped,just return input string
    	 if(setvalue == 12) return(InputString);
    	 // Only I:KPS103 gets this client as its observer, which is what routes its settings to
    	 // beforeSettingData.
    	 deviceName=client.getDevice().getDeviceName();
    	 if(deviceName != null && deviceName.equalsIgnoreCase("I:KPS103")){
    		 client.addObserver(this);
    		 // setvalue 4 matches the property index that setStatus uses to look up status data.
    		 // The status is read once, synchronously, and written once.
    		 if(setvalue==4){
    			 createStatusJob();
    			 setStatus(client.getDevice().getDeviceName());
    		 }
    	 }
    	 // Every path returns the input string unchanged.
    	 return(InputString);
    }
    
    /**
     * Reads the status of the three supplies once, waits for the job to finish, then keeps the
     * disposition's status table. If start or wait throws, bsTable keeps its old value.
     */
    private void createStatusJob(){
		DeviceNameArrayItem devDNA = new DeviceNameArrayItem(statusDevName,false,false, true,false,false,true);
		BoooacDisposition bis= new BoooacDisposition();
        DataEvent event = new OnceImmediateEvent();
        AcceleratorSource as=new AcceleratorSource();

        DaqJob DNAjob=new DaqJob(as,bis,devDNA,event,getDaqUser(),new DaqJobControl());
        if(classBugs)System.out.println("daqjob start");
        try {
			DNAjob.start();
			DNAjob.waitForCompletion();
			bsTable=bis.statusTable;			
		} catch (Exception e) {			
			e.printStackTrace();
		}   
    }
    /**
     * Empty body.
     */
    public void giveBackResults(String inStr, byte[] inArray,int issuccessful, int status){
    }    
    
    /**
     * Combines the raw status bytes of every supply with bitwise AND, so a bit stays set only if
     * it is set on every supply. For example 0x05 & 0x04 gives 0x04. Bytes 2 and 3 of the result
     * become the two-byte status stored in the property-4 data.
     */
    private void setStatus( String dev){
    	try {
			OpenAccessClientStatusData status = (OpenAccessClientStatusData)getClientRepository().getClientData(dev, 4);
			// The status data is fetched before this check, but nothing is written to it when
			// there are no readings.
			if(bsTable==null || bsTable.size() < 1)return;
			BasicStatus bs;
			byte []returnBytes=null;
			byte[]tmp = null;
			Set<WhatDaq> devSet = bsTable.keySet();
			
			// AND together the raw status bytes of all supplies
			for(WhatDaq devnm:devSet){
				BasicStatusScaling bss = (BasicStatusScaling)devnm.getScaling(); 
				bs = (BasicStatus)bsTable.get(devnm);
				tmp = bs.getRawBytes();
				// The first supply's array seeds the result, and ANDing it with itself leaves it
				// unchanged.
				if(returnBytes==null)returnBytes=bs.getRawBytes();
				if(classBugs)System.out.println("devNm = "+devnm.getDeviceName()+", scaling: "+bss);
				// Each later supply's array must be at least as long as the first one; a shorter
				// array ends the method in the catch block.
				for(int t=0;t<returnBytes.length;t++){
					returnBytes[t] = (byte)(returnBytes[t]&tmp[t]);
				}
			}
			// icf stays two zero bytes unless the combined status has at least 4 bytes.
			byte []icf = new byte[2];
			if(returnBytes.length >= 4)
				System.arraycopy(returnBytes, 2, icf, 0, 2);
			boolean returnStatus = false;
						
			// The returnStatus argument is always false here.
			status.setData(returnStatus, 0, 0, icf, new Date(),false);
		} catch (Exception e) {
			e.printStackTrace();
		}    	
    }

	/**
	 * Static, so it switches the debug output of every instance.
	 */
	public static void setClassBugs(boolean bugs) {
		classBugs=bugs;
	}

	public static boolean isClassBugs() {
		return(classBugs);
	}

	public String toString(){
		return("BOOOAC");
	}

	/**
	 * The output always starts with a fixed header and ends with CRLF. overview adds DerivedClient
	 * statistics. UpdateFlag adds the repository entries of thisClient, using errors for all three
	 * detail switches, and adds nothing when no instance exists yet.
	 */
	public static String dumpPools(boolean SummaryFlag,boolean MasterFlag,boolean MonitorFlag,boolean AllMastersFlag,
			boolean UpdateFlag,boolean overview,boolean prod,boolean errors){
		StringBuffer dataString=new StringBuffer();
		dataString.append("OpenAccessClient BOOOAC[entries][details][stats]:");
		if(overview){
			dataString.append("\r\n"+DerivedClient.reportStatistics());
		}
		if(UpdateFlag){
			if(thisClient!=null){
				dataString.append("\r\n"+thisClient.getClientRepository().listEntries(true,errors,errors,errors));
			}
		}
		dataString.append("\r\n");
		return(dataString.toString());
	}	
	/**
	 * Starts the input jobs, the clock event observation and the periodic calculation timer.
	 */
	public void clientDownloadComplete(boolean ready){
		// Runs the superclass step first, then starts the jobs so the reading tables exist before
		// the first timer tick.
		pt("-----clientDownloadComplete-----");
		super.clientDownloadComplete(ready);
		startInputJob();
		startInputStackJob();
        // Every registered event number has its own case in update. Events 82, 10 and 3 also drive
        // the three lineff jobs.
        eventItem.add(new ClockEvent(16),(DataEventObserver)this);
        eventItem.add(new ClockEvent(19),(DataEventObserver)this);
        eventItem.add(new ClockEvent(21),(DataEventObserver)this);
        eventItem.add(new ClockEvent(22),(DataEventObserver)this);
        eventItem.add(new ClockEvent(23),(DataEventObserver)this);
        eventItem.add(new ClockEvent(25),(DataEventObserver)this);
        eventItem.add(new ClockEvent(28),(DataEventObserver)this);
        eventItem.add(new ClockEvent(29),(DataEventObserver)this);
        eventItem.add(new ClockEvent(20),(DataEventObserver)this);
        eventItem.add(new ClockEvent(38),(DataEventObserver)this);
        eventItem.add(new ClockEvent(41),(DataEventObserver)this);
        eventItem.add(new ClockEvent(10),(DataEventObserver)this);
        eventItem.add(new ClockEvent(82),(DataEventObserver)this);
        eventItem.add(new ClockEvent(3),(DataEventObserver)this);
        
        AcceleratorSource e = new AcceleratorSource();
        eventItem.startObserving(e,0);	        
        java.util.Timer timer =new java.util.Timer();
        // The order within a tick matters. Readings are copied into fields before
        // efficiencyCalculation uses them. calculateDelay14 runs before setEfficiencyDevice, so
        // boeff4 and bimi84 are published on the tick they are computed.
        final TimerTask tt = new TimerTask(){
    		public void run(){    			
    			numTimer ++;    		
        		resetVariable();    			
    			efficiencyCalculation();
    			calculateDelay14();        		
        		setEfficiencyDevice();
    			calculateStackDelay();
    			
    		}
        };
        // The first run is after 3000 ms and later runs start every 66 ms at a fixed rate, about
        // 15 ticks per second.
        timer.scheduleAtFixedRate(tt, 3000, 66);     
	}	
	
	/**
	 * Writes the ten stack results in the order of output_stack_di through property-12 data. An
	 * exception stops the remaining writes and is printed.
	 */
	private void setStackDevice(){
		try{
			((OpenAccessClientReadingSettingData)repository.getClientData(output_stack_di[0],12)).putScaled(new Double(g_stack1));
			((OpenAccessClientReadingSettingData)repository.getClientData(output_stack_di[1],12)).putScaled(new Double(g_stack2));
			((OpenAccessClientReadingSettingData)repository.getClientData(output_stack_di[2],12)).putScaled(new Double(g_stack3));
			((OpenAccessClientReadingSettingData)repository.getClientData(output_stack_di[3],12)).putScaled(new Double(g_stack4));
			((OpenAccessClientReadingSettingData)repository.getClientData(output_stack_di[4],12)).putScaled(new Double(g_stack5));
			((OpenAccessClientReadingSettingData)repository.getClientData(output_stack_di[5],12)).putScaled(new Double(g_stack6));
			((OpenAccessClientReadingSettingData)repository.getClientData(output_stack_di[6],12)).putScaled(new Double(g_stack7));
			((OpenAccessClientReadingSettingData)repository.getClientData(output_stack_di[7],12)).putScaled(new Double(g_stack8));
			((OpenAccessClientReadingSettingData)repository.getClientData(output_stack_di[8],12)).putScaled(new Double(g_stack9));
			((OpenAccessClientReadingSettingData)repository.getClientData(output_stack_di[9],12)).putScaled(new Double(g_stackb));
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * g_lineff is published here, at position 17 of output_efficiency_di, only from update on
	 * events 82, 10 and 3, not on the timer.
	 */
	private void setLineffDevice(){
		try{
			((OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[17],12)).putScaled(new Double(g_lineff));
		} catch(Exception e){
			e.printStackTrace();
		}
		pt("set g:lineff value = "+g_lineff);
	}
	
	/**
	 * Publishes positions 0 to 16, 18 and 19 of output_efficiency_di in order; position 17 is left
	 * to setLineffDevice. An exception stops the remaining writes.
	 */
	private void setEfficiencyDevice(){
		
		try{
			OpenAccessClientReadingSettingData client;            
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[0],12);            
			client.putScaled(new Double(g_boeff3));
			
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[1],12);            
			client.putScaled(new Double(g_boeff4));
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[2],12);            
			client.putScaled(new Double(g_boeff5));
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[3],12);            
			client.putScaled(new Double(g_boeff6));
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[4],12);            
			client.putScaled(new Double(g_boeff7));
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[5],12);            
			client.putScaled(new Double(g_boeff9));
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[6],12);            
			client.putScaled(new Double(g_boeffc));
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[7],12);            
			client.putScaled(new Double(g_boeffd));
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[8],12);            
			client.putScaled(new Double(g_bimi83));
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[9],12);            
			client.putScaled(new Double(g_bimi84));
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[10],12);            
			client.putScaled(new Double(g_bimi85));
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[11],12);            
			client.putScaled(new Double(g_bimi86));
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[12],12);            
			client.putScaled(new Double(g_bimi89));
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[13],12);            
			client.putScaled(new Double(g_bimi8c));
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[14],12);            
			client.putScaled(new Double(g_bimi8d));
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[15],12);            
			client.putScaled(new Double(g_lbeff));
			if(classBugs)System.out.println("set clientData "+client.getDevice().getDeviceName()+" = "+g_lbeff);
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[16],12);            
			client.putScaled(new Double(g_laeff));
			if(classBugs)System.out.println("set clientData "+client.getDevice().getDeviceName()+" = "+g_laeff);
			
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[18],12);            
			client.putScaled(new Double(g_400eff));
			client=(OpenAccessClientReadingSettingData)repository.getClientData(output_efficiency_di[19],12);            
			client.putScaled(new Double(g_400bef));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads the stack inputs on a DeltaTimeEvent of 500 without waiting for setup. The
	 * disposition's table is captured so resetStackVariable can read it later.
	 */
	private void startInputStackJob(){
		// The same boolean flags are used by the main input job and the lineff items.
		DeviceIndexArrayItem devDIA = new DeviceIndexArrayItem( input_stack_di,true,false, false,false,false,true);
		BoooacDisposition bis= new BoooacDisposition();
		AcceleratorSource as=new AcceleratorSource();		
		DeltaTimeEvent event= new DeltaTimeEvent(500);	        
        inputStackJob = new DaqJob(as,bis,devDIA,event,DaqUser.get(),new DaqJobControl());
        
        try {
			inputStackJob.start();
			inputStack = bis.inputReadingTable;
						
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Starts four groups of jobs in turn. The main inputs read every 500. Three lineff jobs read
	 * on clock events 82, 10 and 3. The raw RF job feeds RawDisposition. The status job of the two
	 * switchable stations feeds digitalStatus.
	 */
	private void startInputJob() {
        DeviceIndexArrayItem devDIA = new DeviceIndexArrayItem( input_di,true,false, false,false,false,true);
        BoooacDisposition bis= new BoooacDisposition();
        AcceleratorSource as=new AcceleratorSource();                        
        DeltaTimeEvent event= new DeltaTimeEvent(500);		                
        inputJob = new DaqJob(as,bis,devDIA,event,DaqUser.get(),new DaqJobControl());
        try {
			inputJob.start();
			inputTable = bis.inputReadingTable;
						
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		pt("start lineff input job");		
		// Each lineff job gets its own item over the same two indices, so the three jobs share no
		// item object.
		DeviceIndexArrayItem devDIAg_lineff = new DeviceIndexArrayItem( input_g_lineff_di,true,false, false,false,false,true);
		DeviceIndexArrayItem devDIAg_lineff2 = new DeviceIndexArrayItem( input_g_lineff_di,true,false, false,false,false,true);
		DeviceIndexArrayItem devDIAg_lineff3 = new DeviceIndexArrayItem( input_g_lineff_di,true,false, false,false,false,true);
		disposition_52 = new BoooacDisposition();
		disposition_0A = new BoooacDisposition();
		disposition_03 = new BoooacDisposition();
		AcceleratorSource as0 = new AcceleratorSource();
		AcceleratorSource as1 = new AcceleratorSource();
		AcceleratorSource as2 = new AcceleratorSource();
		
		DataEvent event0=new ClockEvent(82);
		DataEvent event1=new ClockEvent(10);
		DataEvent event2=new ClockEvent(3);
		DaqJob lineffJob52 = new DaqJob(as0,disposition_52,devDIAg_lineff,event0,DaqUser.get(),new DaqJobControl());
		DaqJob lineffJob0A = new DaqJob(as1,disposition_0A,devDIAg_lineff2,event1,DaqUser.get(),new DaqJobControl());
		DaqJob lineffJob03 = new DaqJob(as2,disposition_03,devDIAg_lineff3,event2,DaqUser.get(),new DaqJobControl());
		
		// A single try block covers all three starts, so if one start throws, the jobs after it
		// are not started.
		try {
			lineffJob52.start();
			lineffJob0A.start();
			lineffJob03.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		String[] dev=devices;        
		// The user is kept in a field, and setCounter fetches it again before each counter
		// setting.
		user = getDaqUser();		
		// The capacity of 22 matches the length of devices. RawDisposition files each reply at
		// rawData[arg1], and rawData has 22 slots.
		Vector<java.io.Serializable> tmp = new Vector<java.io.Serializable>(22);
		for(int i = 0;i<dev.length;i++)
			tmp.add(new AcceleratorDevice(dev[i],12,12,0));
		
		RawDataItem item = new RawDataItem(tmp);        
		AcceleratorSource je= new AcceleratorSource();	        
		// Every raw reply of the 22 devices is delivered to RawDataUpdate through this interface.
		item.setDispositionInterface(new RawDisposition());
		MonitorChangeDisposition mcd = new MonitorChangeDisposition(false);
		DeltaTimeEvent ev= new DeltaTimeEvent(2000);
		// The same four-argument job control form is used for the status job below and for the
		// counter settings.
		DaqJobControl jobcntl = new DaqJobControl(null,null,null,true);        
	    DaqJob rawJob = new DaqJob(je,mcd,item,ev,user,jobcntl);
	    try {
			rawJob.start();
			// waitForSetup blocks until the job is set up, not until data arrives.
			rawJob.waitForSetup();
		} catch (Exception e) {			
			e.printStackTrace();
		}
	    
	    //----------------------------------- Status part
	    
	    AcceleratorDevice ds0=new AcceleratorDevice(statusDs[0],4,0);        
	    AcceleratorDevice ds1=new AcceleratorDevice(statusDs[1],4,0);        
	    AcceleratorDevicesItem acceleratorDeviceItem = new AcceleratorDevicesItem();
	    acceleratorDeviceItem.addDevice(ds0);
	    acceleratorDeviceItem.addDevice(ds1);
	    // Status updates of B:RF19AB and B:RF20AB are passed to digitalStatus, which sets isON19
	    // and isON20.
	    DelegatingCallbackDisposition delCallback = new DelegatingCallbackDisposition((DigitalStatusCallback)this);
	    DataEvent dev2= new DeltaTimeEvent(2000);
	    DaqJob dsJob = new DaqJob(new AcceleratorSource(),delCallback,acceleratorDeviceItem,dev2,user,new DaqJobControl(null,null,null,true));
	    try {
			dsJob.start();
			dsJob.waitForSetup();
		} catch (Exception e) {			
			e.printStackTrace();
		}
    
		pt("end input start job");
	}

    /**
     * Dispatches on the clock event number; every registered event is a ClockEvent, which the cast
     * relies on. The boeff results use 100*b_chgb/b_chga, for example 4.5 and 5 give 90. The bimi
     * results use 100*(b_tor800-b_bim10)/b_chga, for example 5, 4.6 and 5 give 8. Both are clamped
     * at 0, and a set error flag leaves the previous value.
     */
    public void update(DataEvent lastEvent, DataEvent currentEvent) {
    	numEventHappen ++;    	
    	int evt= ((ClockEvent)currentEvent).getClockEventNumber();    		
    	pt("update eve="+evt);
    	switch(evt) {
    	    case 21:
    	    	g_boeff5_err=(b_chgb_err!=0 || b_chga_err!=0)?INPUT_ERROR:0;
    	        if (g_boeff5_err ==0){
    	            if(b_chga > B_CHGA_MIN){
    	            	g_boeff5 = (100.0)*(b_chgb/b_chga);
    	                    if (g_boeff5<0)g_boeff5 = 0;
    	            }else g_boeff5 = 0;
    	        }
    	        g_bimi85_err= (b_tor800_err!=0 || b_bim10_err!=0 || b_chga_err!=0)?INPUT_ERROR:0;
    	        if (g_bimi85_err==0){
    	            if(b_chga >B_CHGA_MIN){
    	                    g_bimi85 = (100.0)*((b_tor800-b_bim10)/b_chga);
    	                    if (g_bimi85<0)
    	                              g_bimi85 = 0;
    	            }else g_bimi85 = 0;
    	        }	            
    	        break;    	        
    	    // Same pair of formulas as event 21, writing boeff3 and bimi83.
    	    case 19:
    	        g_boeff3_err=(b_chgb_err!=0 || b_chga_err!=0)?INPUT_ERROR:0;
    	        if ((g_boeff3_err ==0) ){
    	            if(b_chga > B_CHGA_MIN){
    	                    g_boeff3 = (100.0)*(b_chgb/b_chga);
    	                    if (g_boeff3<0)g_boeff3 = 0;
    	            }else g_boeff3 = 0;
    	        }
    	        g_bimi83_err= (b_tor800_err!=0 || b_bim10_err!=0 || b_chga_err!=0)?INPUT_ERROR:0;
    	        if( g_bimi83_err == 0){
    	            if(b_chga>B_CHGA_MIN) 	                  
    	            {g_bimi83 = (100.0)*((b_tor800 - b_bim10)/b_chga);
    	                    if (g_bimi83<0) g_bimi83 = 0;
    	            }
    	        }


    	        break;  
    	    // Same pair of formulas, writing boeff9 and bimi89.
    	    case 25:
    	        g_boeff9_err= (b_chga_err!=0 || b_chgb_err!=0)?INPUT_ERROR:0;
    	        if( g_boeff9_err == 0){
    	            if(b_chga > B_CHGA_MIN)              
    	            {  g_boeff9 = (100.0)*(b_chgb/b_chga);
    	                    if (g_boeff9<0) g_boeff9 = 0;
    	            }
    	            else g_boeff9 = 0;
    	        }
    	        g_bimi89_err=(b_tor800_err!=0 || b_bim10_err!=0 || b_chga_err!=0)?INPUT_ERROR:0;
    	        if(g_bimi89_err == 0){
    	            if(b_chga>B_CHGA_MIN)
    	            {
    	                  g_bimi89 = (100.0)*((b_tor800 - b_bim10)/b_chga);
    	                  if (g_bimi89<0) g_bimi89 = 0;
    	            }
    	            else    
    	            {
    	                  g_bimi89 = 0;
    	            }
    	        }		
    	        break;  
    	    // Same pair of formulas, writing boeff6 and bimi86.
    	    case 22:
    	        g_boeff6_err = (b_chgb_err!=0 || b_chga_err!=0)?INPUT_ERROR:0;
    	        if (g_boeff6_err == 0){
    	            if(b_chga > B_CHGA_MIN){
    	                    g_boeff6 = (100.0)*(b_chgb/b_chga);
    	                    if (g_boeff6<0) g_boeff6 = 0;
    	            }else g_boeff6 = 0;
    	        }
    	        g_bimi86_err=(b_tor800_err!=0 || b_bim10_err!=0 || b_chga_err!=0)?INPUT_ERROR:0;
    	        if (g_bimi86_err == 0){
    	            if(b_chga > B_CHGA_MIN){
    	                    g_bimi86 = (100.0)*((b_tor800 - b_bim10)/b_chga);
    	                    if (g_bimi86<0) g_bimi86 = 0;
    	            }else g_bimi86 = 0;
    	        }
    	        break;  
    	    // Only the boeff formula runs on this event.
    	    case 23:
    	        g_boeff7_err=(b_chgb_err!=0 || b_chga_err!=0)?INPUT_ERROR:0 ;
    	        if (g_boeff7_err==0){
    	            if(b_chga > B_CHGA_MIN){
    	                    g_boeff7 = (100.0)*(b_chgb/b_chga);
    	                    if (g_boeff7<0) g_boeff7 = 0;
    	            }else g_boeff7 = 0;
    	        }
    	        break;    	           
    	    // Same pair of formulas, writing boeffc and bimic.
    	    case 28:
    	        g_boeffc_err=(b_chga_err!=0 || b_chgb_err!=0)?INPUT_ERROR:0;
    	        if(g_boeffc_err==0){
    	            if(b_chga > B_CHGA_MIN){
    	                    g_boeffc = (100.0)*(b_chgb/b_chga);
    	                    if (g_boeffc<0) g_boeffc = 0;
    	            }else g_boeffc = 0;
    	        }
    	        g_bimi8c_err=( b_tor800_err!=0 || b_bim10_err!=0 || b_chga_err!=0)?INPUT_ERROR:0;
    	        if(g_bimi8c_err==0){
    	            if(b_chga > B_CHGA_MIN){
    	                    g_bimi8c = (100.0)*((b_tor800 - b_bim10)/b_chga);
    	                    if (g_bimi8c<0) g_bimi8c = 0;
    	            }else g_bimi8c = 0;
    	        }	    
    	        break;
    	    // Same pair of formulas, writing boeffd and bimi8d.
    	    case 29:
    	        g_boeffd_err=(b_chgb_err!=0 || b_chga_err!=0)?INPUT_ERROR:0 ;
    	        if(g_boeffd_err==0){
    	            if(b_chga > B_CHGA_MIN){
    	                    g_boeffd = (100.0)*(b_chgb/b_chga);
    	                    if (g_boeffd<0) g_boeffd = 0;
    	            }else g_boeffd = 0;
    	        }
    	        g_bimi8d_err=( b_tor800_err!=0 || b_bim10_err!=0 || b_chga_err!=0)?INPUT_ERROR:0;
    	        if(g_bimi8d_err==0){
    	            if(b_chga > B_CHGA_MIN){
    	                    g_bimi8d = (100.0)*((b_tor800 - b_bim10)/b_chga);
    	                    if (g_bimi8d<0) g_bimi8d = 0;
    	            }else g_bimi8d = 0;
    	        }        
    	        break;         
    	    case    20:
    	        // Defers boeff4 and bimi84. The timer decrements 6 down to 0 over six ticks and
    	        // computes on the seventh, about 7*66 = 462 ms after this event.
    	        delay14=6;                    
    	        break; 
    	    case    16:
    	        // Both values must be positive, otherwise the result is 0; for example tordcs 3
    	        // and tormh1 4 give 75. On an input error the result itself becomes INPUT_ERROR
    	        // and is published as -1000.
    	        g_400eff_err=( b_tordcs_err!=0 || b_tormh1_err!=0)?INPUT_ERROR:0;
    	        if(g_400eff_err==0){
    	            if( (b_tordcs>0) && (b_tormh1>0))
    	                    g_400eff = 100*(b_tordcs/b_tormh1);
    	            else
    	                    g_400eff = 0;
    	        }
    	        else
    	            g_400eff = INPUT_ERROR;
    	        // Same rule with tormh1 over torcho; for example 3.6 and 4 give 90.
    	        g_400bef_err=( b_tormh1_err!=0 || b_torcho_err!=0)?INPUT_ERROR:0;
    	        if(g_400bef_err==0){
    	            if( (b_tormh1>0) && (b_torcho>0))
    	                    g_400bef = 100*(b_tormh1/b_torcho);
    	            else
    	                    g_400bef = 0;
    	        }
    	        else
    	            g_400bef = INPUT_ERROR;                        
    	        break;
    	    case    38:
    	        pt("event 0x26 stack_cycle="+stack_cycle);
    	        // Only the first event 38 after an event 41 starts the countdown. The stack
    	        // calculation then runs on the 21st tick, about 21*66 = 1386 ms later. An event 38
    	        // without a preceding 41 does nothing.
    	        if (stack_cycle){
    	            delay=20;
    	            stack_cycle=false;
    	        }
    	        break;
    	    case    41:
    	        pt("event 0x29");
    	        // Repeated 41 events before a 38 act like a single one.
    	        stack_cycle = true;
    	        break;
    	    case 10:
    	    case 82:
    	    case 3:
    	    	// Picks the table of the job tied to this event, reads l_d7tor and l_to1in from
    	    	// it, computes g_lineff and publishes it in the same call.
    	    	if(evt==82)
    	    		inputLineffTable = disposition_52.inputReadingTable;
    	    	else if(evt==10)
    	    		inputLineffTable = disposition_0A.inputReadingTable;
    	    	else if(evt==3)
    	    		inputLineffTable = disposition_03.inputReadingTable;
    	    	pt("event 0x0A, 0x03, 0x52 : "+evt);
    	        readLineffParameter();
    	        calculateLineffDevice();
    	        setLineffDevice();
    	        break;
    	    default:
    	    	break;
    	}    	
    }
    
    /**
     * Runs on every timer tick. At 0 it disarms to -1, reloads the stack inputs and computes all
     * stack results. Any other value is decremented, so it reaches 0 only after update sets it to
     * 20.
     */
    private void calculateStackDelay(){
		if(delay==0){
			delay=-1;
			resetStackVariable();
			// g_stackb is 72 - 3*g_turn14; for example g_turn14 5 gives 57.
			g_stackb_err=(g_turn14_err!=0)?INPUT_ERROR:0;
			if(g_stackb_err==0)
				g_stackb = 72 - (g_turn14*3);  // Ring inj time

			// Each ratio is 100*numerator/denominator when both exceed THRES, for example i_tor852
			// 2.7 and b_tor800_stack 3 give 90. Otherwise the ratio is 0. An input error leaves
			// the previous value.
			g_stack1_err=(b_tor800_stack_err!=0 || i_tor852_err!=0)?INPUT_ERROR:0; 
			if(g_stack1_err==0){
				if( (i_tor852 > THRES) && (b_tor800_stack > THRES) )
				{
					g_stack1 = 100*(i_tor852/b_tor800_stack);  //Trans efficiency
				}
				else
					g_stack1 = 0;
			}

			// i_tor103 over i_tor852.
			g_stack2_err=(i_tor103_err!=0 || i_tor852_err!=0)?INPUT_ERROR:0;  
			if(g_stack2_err==0){
				if(  (i_tor852 > THRES) && (i_tor103 > THRES) )
				{
					g_stack2 = 100*(i_tor103/i_tor852);   // Pre-Acc en
				}
				else
					g_stack2 = 0;
			}

			// i_ibeam7 over i_tor103.
			g_stack3_err=(i_ibeam7_err!=0 || i_tor103_err!=0)?INPUT_ERROR:0;   	
			if( g_stack3_err==0){
				if( (i_ibeam7 > THRES) && (i_tor103 > THRES))
				{
					g_stack3 = 100*(i_ibeam7/i_tor103);   // ST7 effic
				}
				else
					g_stack3 = 0;
			}

			// i_ibeam8 over i_tor103.
			g_stack4_err=(i_ibeam8_err!=0 || i_tor103_err!=0)?INPUT_ERROR:0;   	
			if( g_stack4_err==0){
				if( (i_ibeam8 > THRES) && (i_tor103 > THRES)){
					g_stack4 = 100*(i_ibeam8/i_tor103);   // ST8 effic
				}else
					g_stack4 = 0;
			}

			// i_tor702 over i_ibeam8.
			g_stack5_err= (i_tor702_err!=0 || i_ibeam8_err!=0)?INPUT_ERROR:0;   	
			if(g_stack5_err==0){
				if( (i_tor702 > THRES) && (i_ibeam8 > THRES))
				{
					g_stack5 = 100*(i_tor702/i_ibeam8);   // SyncTransFer eff
				}
				else 
					g_stack5 = 0;
			}

			// i_tor714 over i_tor702.
			g_stack6_err= ( i_tor702_err!=0 || i_tor714_err!=0)?INPUT_ERROR:0;   
			if(g_stack6_err==0){
				if((i_tor702 > THRES) && (i_tor714 > THRES))
				{
					g_stack6 = 100*(i_tor714/i_tor702);    // Injection efficiency
				}
				else
					g_stack6 = 0;
			}

			// i_torf16 over i_tor714.
			g_stack7_err = (i_torf16_err!=0 || i_tor714_err!=0)?INPUT_ERROR:0;  
			if(g_stack7_err==0){
				if( (i_torf16 > THRES) && (i_tor714 > THRES) )
				{
					g_stack7 = 100*(i_torf16/i_tor714);    //BM4-BM5 eff
				}
				else
				{
					g_stack7 = 0;           
				}
			}

			// m_tor109 over i_torf16.
			g_stack8_err = (m_tor109_err!=0 || i_torf16_err!=0)?INPUT_ERROR:0;  
			if(g_stack8_err==0){
				if( (m_tor109 > THRES) && (i_torf16 > THRES))
				{
					g_stack8 = 100*(m_tor109/i_torf16);   //MRE24 eff
				}
				else
					g_stack8 = 0;
			}

			// i_tor003 over i_tor103.
			g_stack9_err = ( i_tor003_err !=0 || i_tor103_err!=0)?INPUT_ERROR:0;  
			if( g_stack9_err==0){
				if( (i_tor003 > THRES) && (i_tor103 > THRES)){
					g_stack9 = 100*(i_tor003/i_tor103);    //Stacking efficienc
				}else
					g_stack9 = 0;
			}
			// The stack outputs are published only here, once per countdown.
			setStackDevice();
		}
		else 
			delay--;
		
	}
    
    /**
     * Works like calculateStackDelay with the countdown set by event 20. It applies the same boeff
     * and bimi formulas as update, writing boeff4 and bimi84.
     */
    private void calculateDelay14(){
		if(delay14==0){
			delay14=-1;
			g_boeff4_err=(b_chga_err!=0 || b_chgb_err!=0)?INPUT_ERROR:0;
			if(g_boeff4_err==0){
				if(b_chga > B_CHGA_MIN){
					g_boeff4 = (100.0)*(b_chgb/b_chga);
					if (g_boeff4<0)
						g_boeff4 = 0;
				}else g_boeff4 = 0;
			}
			g_bimi84_err=(b_tor800_err!=0 || b_bim10_err!=0 || b_chga_err!=0)?INPUT_ERROR:0;
			if(g_bimi84_err==0){
				if(b_chga > B_CHGA_MIN){
					g_bimi84 = (100.0)*((b_tor800-b_bim10)/b_chga);
					if (g_bimi84<0)
						g_bimi84 = 0;
				}else g_bimi84 = 0;
			}
		}
		else
			delay14--;
		
    }
    
    /**
     * Copies each entry of the stack table into its field by device index, reading [0] as a Double
     * and [1] as an Integer; unknown indices are ignored. If the table is null or empty, the
     * fields keep their last values or defaults.
     */
    private void resetStackVariable(){
		WhatDaq daq;
		double data;
		int err;
		    if(inputStack!=null && (inputStack.size() > 0)){
		        Enumeration e = inputStack.keys();    	        
		        
		        while(e.hasMoreElements()) {
		        	daq = (WhatDaq)e.nextElement();
		        	    data = ((Double)inputStack.get(daq)[0]).doubleValue();
		        	    err = ((Integer)inputStack.get(daq)[1]).intValue();		        	    
		        	switch(daq.getDeviceIndex()){
		            // The index-to-field mapping matches the comments in input_stack_di.
		            case 131214 :
		                i_tor852=data;
		                i_tor852_err=err;
		                break;
		            case 101928 :
		                b_tor800_stack=data;
		                b_tor800_stack_err=err;
		                break;
		            case 90788  :
		                i_torf16=data;
		                i_torf16_err=err;
		                break;
		            case 112760 :   
		                i_ibeam7 = data;
		                i_ibeam7_err=err;
		                break;
		            case 112761 :   
		                i_ibeam8 = data;
		                i_ibeam8_err = err;
		                break;
		            case 131247 :
		                i_tor714 = data;
		                i_tor714_err = err;
		                break;
		            case 22291 :
		                m_tor109 = data;
		                m_tor109_err = err;
		                break;
		            case 131217 :
		                i_tor103 = data;
		                i_tor103_err = err;
		                break;
		            case 147779 :
		                g_turn14 = data;
		                g_turn14_err = err;
		                break;
		            case 131244 :
		                i_tor702 = data;
		                i_tor702_err = err;
		                break;
		            case 131232 :
		                i_tor003 = data;
		                i_tor003_err = err;
		                break;
		            default:
		            
		        }
		            	        
		    }
		    
		}    
		
    }
    /**
     * Takes l_d7tor and l_to1in from the table selected in update. resetVariable can also
     * overwrite l_to1in on a timer tick, and calculateLineffDevice runs straight after this method
     * to use the lineff value.
     */
    private void readLineffParameter(){
    	WhatDaq daq;
    	double data;
		int err;
    	
    	if(inputLineffTable!=null && inputLineffTable.size()>=1){    		
    		Enumeration e=inputLineffTable.keys();
    		while(e.hasMoreElements()){
    			daq=(WhatDaq)e.nextElement();
    			data=((Double)inputLineffTable.get(daq)[0]).doubleValue();
    			err=((Integer)inputLineffTable.get(daq)[1]).intValue();
    			// Entries other than these two indices are skipped.
    			if(daq.getDeviceIndex()==82678){
    				l_d7tor=data;
    				l_d7tor_err=err;
    				pt("get l_d7tor = "+l_d7tor);
    			}
    			else if(daq.getDeviceIndex()==3679){
    				l_to1in=data;
    				l_to1in_err=err;
    				pt("get l_to1in = "+l_to1in);
    			}
    		}
    		
    	}
    	else{
    		pt("read g_lineff parameter,  no value!!!");
    	}
    	
		
	}
    
    /**
     * Copies each entry of the main input table into its field by device index, reading [0] as a
     * Double and [1] as an Integer; unmatched indices are ignored. If the table is null or empty,
     * nothing changes.
     */
    private void resetVariable(){
		    WhatDaq daq;
		    double data;
		    int err;
		    
		    if(inputTable!=null && inputTable.size() >= 1){
		        Enumeration e = inputTable.keys();    	        
		        
		        while(e.hasMoreElements()) {
		        	daq = (WhatDaq)e.nextElement();
	    	        	data = ((Double)inputTable.get(daq)[0]).doubleValue();	    	        	
	    	        	err = ((Integer)inputTable.get(daq)[1]).intValue();	    	        	
	    	        switch(daq.getDeviceIndex()){
		            case 101928 : 
		                b_tor800 = data;
		                b_tor800_err = err;
		                break;
		            case 3679 :
		                l_to1in = data;
		                l_to1in_err = err;
		                break;
		            case 82678 :
		                l_d7tor = data;
		                l_d7tor_err = err;
		                break;
		            case 252608 :
		                l_btor=data;
		                l_btor_err=err;
		                break;
		            case 247495 :    
		                l_ator = data;
		                l_ator_err = err;
		                break;
		            case  70806 :
		                b_chga = data;
		                b_chga_err = err;
		                break;
		            case  70817 :
		                b_chgb = data;
		                b_chgb_err = err;
		                break;
		            case  134165 :
		                b_bim10 = data;
		                b_bim10_err = err;
		                break;
		            case  90997 :
		                b_pmh1 = data;
		                b_pmh1_err = err;
		                break;
		            case  190679 :
		                b_tormh1=data;
		                b_tormh1_err = err;
		                break;
		            case  190677 :
		                b_torcho = data;
		                b_torcho_err = err;
		                break;
		            case  90998 :
		                b_pdcs = data;
		                b_pdcs_err = err;
		                break;
		            case  190680 :
		                b_tordcs = data;
		                b_tordcs_err = err;
		                break;
		            default:
		        }
		        
		    }		    
		}
	}
    
    /**
     * Computes g_lbeff and g_laeff on every tick. A result changes only when its inputs are
     * error-free and l_to1in exceeds B_PDCS_MIN; otherwise it keeps its last value.
     */
    private void efficiencyCalculation(){
    	pt("\r\nefficiencyCalculation-----");
    	
    	pt("l_to1in="+l_to1in+" l_btor="+l_btor+" l_ator="+l_ator);
	    
    	g_lbeff_err=(l_to1in_err!=0 || l_btor_err!=0)?INPUT_ERROR:0;
		// l_to1in above twice l_btor gives 0, otherwise 100*l_to1in/l_btor. For example 1.8 and 2
		// give 90, while 5 and 2 give 0.
		if ( (g_lbeff_err == 0) && (l_to1in > B_PDCS_MIN) ){
		// l_to1in is positive
		// if l_to1in > 2 * l_btor then set to 0 else calc g_lbeff
			if( l_to1in > (2*l_btor) ){
				g_lbeff = 0;
			}
			else{
				g_lbeff = 100* (l_to1in / l_btor);
				if (g_lbeff<0) g_lbeff = 0;
			}
		} 
	    
	    // Same rule with l_ator in place of l_btor.
	    g_laeff_err=(l_to1in_err!=0 || l_ator_err!=0)?INPUT_ERROR:0;
	    if ( (g_laeff_err == 0) && (l_to1in > B_PDCS_MIN) ){
	      // l_to1in is positive
	      // if l_to1in > 2 * l_ator then set to 0 else calc g_laeff
	       if( l_to1in > (2*l_ator) ){
	             g_laeff = 0;
	       }
	       else{
	           g_laeff = 100* (l_to1in / l_ator);
	           if (g_laeff<0) g_laeff = 0;
	       }
	     }
    	
    	
    }
    
    /**
     * Computes g_lineff as 100*l_d7tor/l_to1in, for example 1.9 and 2.0 give 95, clamped at 0. It
     * changes only when both inputs are error-free and l_d7tor exceeds B_PDCS_MIN.
     */
    private void calculateLineffDevice(){
    	
    	pt("caculate g_lineff l_d7tor = "+l_d7tor+ " l_to1in="+l_to1in + 
    			"\t l_d7tor_error = "+l_d7tor_err+" l_to1in_error="+l_to1in_err);
    	g_lineff_err=(l_d7tor_err!=0 || l_to1in_err!=0)?INPUT_ERROR:0;
    	if(g_lineff_err==0)
	    	if ( l_d7tor > B_PDCS_MIN )
			{
				g_lineff = 100* (l_d7tor / l_to1in);
				pt("get g_lineff = "+g_lineff);
				if (g_lineff<0) g_lineff = 0;
			}
    	
	}
    
    /**
     * Indices read by the main input job. The comment on each entry names the field that
     * resetVariable fills from it.
     */
    private int[] input_di={3679,      //l_to1in
                                                  252608,     //l_btor
                                                  247495,      //l_ator
                                                  70806,      //b_chga
                                                  70817,      //b_chgb
                                                  101928,     //b_tor800
                                                  134165,      //b_bim10
                                                  190679,      //b_tormh1
                                                  190680,      //b_tordcs
                                                  190677       //b_torcho
    								};
    
    /**
     * The two indices read by each of the three lineff jobs.
     */
    private int[] input_g_lineff_di={82678,		//l_d7tor
			  													3679		//l_to1in
			  	};
    
    /**
     * Indices read by the stack job, mapped to fields by resetStackVariable.
     */
    private int[] input_stack_di = {101928,		//b_tor800_stack
                                                  131214,		//i_tor852
                                                  131217,		//i_tor103
                                                  112760,		//i_ibeam7
                                                  112761,		//i_ibeam8
                                                  131244,		//i_tor702
                                                  131247,        //i_tor714
                                                  90788,        //i_torf16
                                                  22291,			//m_tor109
                                                  131232,        //i_tor003
                                                  147779};      //g_turn14
                      
    /**
     * The positions are fixed by setEfficiencyDevice and setLineffDevice, which address entries by
     * number, so reordering moves results to the wrong device.
     */
    private int[] output_efficiency_di = {143935,                //b:boeff3
                                                  143936,                //b:boeff4
                                                  143937,                //b:boeff5
                                                  143938,                //b:boeff6
                                                  143939,                //b:boeff7
                                                  143940,                //b:boeff9
                                                  143941,                //b:boeffc
                                                  167403,     //b:boeffd
                                                  143942,                //b:bimi83
                                                  143943,                //b:bimi84
                                                  143944,                //b:bimi85
                                                  143945,                //b:bimi86
                                                  143946,                //b:bimi89
                                                  143947,                //b:bimi8c
                                                  167408,                //b:bimi8d
                                                  143948,                //b:lbeff
                                                  143949,     //g:laeff
                                                  143950,                //G:LINEFF
                                                  143951,                //b:400eff
                                                  192283};                //b:400bef
    
    /**
     * setStackDevice writes g_stack1 to g_stack9 and then g_stackb in this order.
     */
    private int[] output_stack_di = {147683,                //g:stack1
                                                   147694,                //g:stack2
                                                   147695,                //g:stack3
                                                   147696,                //g:stack4
                                                   147697,                //g:stack5
                                                   147698,                //g:stack6
                                                   147699,                //g:stack7
                                                   147714,                //g:stack8
                                                   147988,                //g:stack9
                                                   147987};                //g:stackb
    
    
    /**
     * Gates ptz output, which the RF station counting and counter settings use.
     */
    private static boolean zongbug=false;
	private static void ptz(String s){
		if(zongbug)System.out.println(s);
	}    
	private static void pt(String s){
		if(classBugs)System.out.println(s);
	}

	/**
	 * Stored in the _err flags, and in g_400eff and g_400bef themselves when their inputs have
	 * errors.
	 */
	private static int INPUT_ERROR=-1000;
	/**
	 * The 22 RF devices of the raw job. RawDataUpdate files each reply at rawData[arg1], and the
	 * count loop reads slots 0 to 21.
	 */
	String[] devices={"B:RF01MW","B:RF02MW","B:RF03MW","B:RF04MW","B:RF05MW","B:RF06MW","B:RF07MW",
													"B:RF08MW","B:RF09MW","B:RF10MW","B:RF11MW","B:RF12MW","B:RF13MW","B:RF14MW","B:RF15MW","B:RF16MW","B:RF17MW","B:RF18MW","B:RF19MW","B:RF20MW","B:RF21MW","B:RF22MW"};
	
	DaqUser user;
	/**
	 * Status devices whose on state decides whether slots 18 and 19 count toward group A or group
	 * B.
	 */
	String[] statusDs = {"B:RF19AB","B:RF20AB"};
	
	/**
	 * Setting targets for the A count, the B count and the total.
	 */
	String[] counter = {"B:RFACNT","B:RFBCNT","B:RFSCNT"};	
	/**
	 * Latest good raw reply per slot; a slot stays null until its first error-free reply.
	 */
	Object[] rawData = new Object[22];
	
	/**
	 * Decoded from one slot at a time inside the count loop and overwritten for each slot.
	 */
	boolean modHV = false;
	boolean ps550V = false;
	boolean gateBias = false;
	boolean biasSup = false;
	
	/**
	 * Accumulators for one counting round, zeroed after setCounter.
	 */
	int a_stncnt=0;
	int b_stncnt=0;
	int stnTotal=0;
	
	Date oldtime = new Date();
	
	int count = 0;
	
	/**
	 * Both default to on until the first digitalStatus call.
	 */
	boolean isON19 = true;	// status of socket 19 on	 
	boolean isON20 = true;  // status of socket 20 on 
	
	/**
	 * The same event, disposition and job control objects are reused by every counter setting job.
	 */
	DataEvent ssevent=new OnceImmediateEvent();
	AcceleratorDisposition ssdisp=new AcceleratorDisposition();
	DaqJobControl ssjcl = new DaqJobControl(null,null,null,true);
	
	/**
	 * The previous counts sent by setCounter, used to detect a change.
	 */
	double preAcnt = 0;
	double preBcnt = 0;
	double preTotalcnt = 0;
	int skipCount=0;
	// Sets the counters when they change, and every 100th call regardless.
	private void setCounter(double Acnt, double Bcnt, double Totalcnt){
		DaqJob j;
		try {
			// The first call gives skipCount 1, and 1%100 is 1, so it always sends. Calls 101, 201
			// and so on resend even when nothing has changed; other calls send only when a count
			// differs from the previous one.
			skipCount++;
			if( !( (preAcnt==Acnt)
				&& (preBcnt==Bcnt)
				&& (preTotalcnt==Totalcnt)  )  || (skipCount%100==1)
			)
			{
				preAcnt = Acnt;
				preBcnt = Bcnt;
				preTotalcnt = Totalcnt;
				
				// Each count is written as a property-13 setting of its counter device.
				AcceleratorDevice acnt= new AcceleratorDevice(counter[0],13,0,0,new SettingHolder(new Double(Acnt)));
				AcceleratorDevice bcnt= new AcceleratorDevice(counter[1],13,0,0,new SettingHolder(new Double(Bcnt)));
				AcceleratorDevice total=new AcceleratorDevice(counter[2],13,0,0,new SettingHolder(new Double(Totalcnt)));
				
				AcceleratorDevicesItem	item = new AcceleratorDevicesItem();
				item.addDevice(acnt);
				item.addDevice(bcnt);
				item.addDevice(total);
				
				user = getDaqUser();
				UserSettingSource uss = new UserSettingSource(this);
				j=new DaqJob(uss,ssdisp,item,ssevent,user,ssjcl);
				
				// The job is started but not waited on.
				j.start();
				
				ptz("setting completed!!!! skipccount= "+skipCount+" acnt="+Acnt+" bcnt="+Bcnt+ " totalcnt="+Totalcnt);
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	

	/**
	 * Stores the on state of the two switchable stations by device index; readings of other
	 * devices are ignored. arg5 must be a BasicStatus.
	 */
	public void digitalStatus(WhatDaq arg0, int arg1, int arg2, Date arg3,
			CollectionContext arg4, Object arg5) {
		
		ptz("dev="+arg0.getDeviceName()+ " element="+arg0.getGenericId()+" inde="+arg0.getGenericIndex()
				+" ds on= "+((BasicStatus)arg5).isOn());
		if(arg0.getDeviceIndex() ==204799)
			isON19 = ((BasicStatus)arg5).isOn();
		if(arg0.getDeviceIndex() ==274714)
			isON20 = ((BasicStatus)arg5).isOn();
	}
		
	/**
	 * Inner class, so it updates the outer instance's count, rawData and station counters.
	 */
	public class RawDisposition implements RawDataDispositionInterface, Serializable{ 
		public static final long serialVersionUID=20010L;
		public RawDisposition(){
		}
		public void RawDataUpdate(WhatDaq arg0, int arg1, int arg2, int arg3,
				byte[] arg4, Date arg5, CollectionContext arg6,	boolean arg7) {
			// count increases before the error check, so error replies also advance the 22-reply
			// cycle.
			count++;
			// On an error code the slot keeps its previous bytes.
			if(arg2!=0){
				ptz("error "+arg2);
				return;
			}
			rawData[arg1] = arg4;
			
			// once per round of 22 readings, count the active stations of groups A and B
			if( count%22 ==0){
					// A station counts only when all four bits are set: 0x02 of byte 11, 0x04 and
					// 0x02 of byte 10, and 0x80 of byte 5.
					for(int k=0;k<22;k++){
					if(rawData[k]==null) continue;
					modHV=(((byte[])rawData[k])[11]&2)>0;
					ps550V=(((byte[])rawData[k])[10]&4)>0;
					gateBias=(((byte[])rawData[k])[10]&2)>0;
					biasSup=(((byte[])rawData[k])[5]&0x80)>0;
					if(modHV && ps550V && gateBias && biasSup ){
						
						// Slots 18 and 19 go to A when their station is on, otherwise to B. The
						// other slots belong to fixed groups of ten each.
						if(k==18)
							if(isON19) a_stncnt++;
							else b_stncnt++;
						else if(k==19){
							if(isON20) a_stncnt++;
							else b_stncnt++;
						}else if(k==1||k==2||k==5||k==6||k==8||k==11||k==12||k==15||k==16||k==21)
							a_stncnt++;
						else if(k==0||k==3||k==4||k==7||k==9||k==10||k==13||k==14||k==17||k==20)
							b_stncnt++;	
						else System.out.println("wrong unknow count "+arg0.getDeviceName()+" i="+k);
					}
				}		
				stnTotal = a_stncnt+b_stncnt;
				ptz("A stncnt = "+a_stncnt+" B_stncnt="+b_stncnt+" total="+stnTotal);
				// Each group has ten fixed slots plus at most the two switchable ones, so a count
				// above 12 is reported.
				if(a_stncnt >12||b_stncnt >12) System.out.println(arg1+" wrong big count a_stncnt="+a_stncnt+"  b_stncnt="+b_stncnt+" dev="+arg0.getDeviceName());				
				setCounter(a_stncnt,b_stncnt,stnTotal);
				// Zeroed so the next round of 22 replies starts from empty counts.
				b_stncnt=a_stncnt=stnTotal=0;				
			}
		}

	}

}
