package gov.velvetro.controls.daq.oac.clients.tevtun;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.CDFDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.scaling.BasicStatus;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Collects the x and y waveforms together with the accompanying machine readings
 * and writes a waveform to an ASCII file whenever it has changed.
 * The control devices T:TUXREQ and T:TUYREQ switch the x and y acquisition on and off.
 *
 *<br><b>
 *<br>Input Devices:  </b><br>
 *<br>T:WFSA[0:399]  : Waveform array, or wave of x axle
 *<br>T:WFSA1[0:399] : Waveform array, or wave of y axle
 *<br>T:ERING        : Ring energy
 *<br>T:IBEAM        : Beam current
 *<br>C:CASE         : Case
 *<br>V:COALP        : Coalesced protons
 */
public class Tevtun  extends  OpenAccessClientStub implements GenericCallback {
     
    static Tevtun  thisClient = null;
     
    static boolean classBugs = false;
    static int numDownloadComplete=0;
    static int numWritetoFile=0;	
    DaqJob  job = null;
    OpenAccessClientDataRepository repository = getClientRepository();
                                     
    public static final int  STOP_IT = -1;
    private long lastDateWritten=0;
    private double eTev=150;
    private double theBeam=0;
    private int theCase=0;
    private int theCoalProton=0;
    private int theState=0;
    private int theFreshness=0;
    private int[] numTestFiles=null;
    private static final int NUM_POINTS_PER_WAVE=400;
    private double previousXWave[];
    private double previousYWave[];
    private double currentWave[];
    private String[] deviceNames={"T:WFSA[0:399]","T:ERING","T:IBEAM",
                                                                "C:CASE",   "V:COALP","T:WFSA1[0:399]"};
    private String[] deviceX={"T:WFSA[0:399]","T:ERING","T:IBEAM",
                                                                "C:CASE",   "V:COALP"};
    private String[] deviceY={"T:ERING","T:IBEAM",
                                                                "C:CASE",   "V:COALP","T:WFSA1[0:399]"};
    private DaqJob jobX,jobY, jobControl;
    private DaqUser user;
    private String[] controlDevice={"T:TUXREQ","T:TUYREQ"};
    private boolean isX=false;
    private boolean startX=false;
    private boolean startY=false;
     
    public Tevtun(OpenAccessClient client) {
        super(client);
        // thisClient always refers to the most recently constructed instance, which is the one
        // dumpPools reports on.
        thisClient = this;
    }  
    
    public static Tevtun getTevtun() {
        // Each call builds a new instance and so repoints thisClient.
        return new Tevtun(OpenAccessHost.getClient("TEVTUN"));
    }
     
    public static void setClassBugs(boolean isOn) {
        classBugs = isOn;
    }

    public static boolean isClassBugs() {	
        return classBugs;
    }
     
     
    /** 
     * Returns the name under which this client is known to the OpenAccessHost.
     */
    @Override
    public String toString() {
	return "TEVTUN"; 
         
    }
     
    /**
     * Returns a report of this client: the repository entries (with their details
     * if details is set) when entries is set, and the statistics when stats is set.
     * The other parameters are not used by this client.
     */     
    public static String dumpPools(boolean ping, boolean clock, boolean periodic, 
                                   boolean empty,boolean entries, boolean stats, 
                                   boolean troubles, boolean details) {
        StringBuffer sb = new StringBuffer();
        sb.append("OpenAccessClient TEVTUN[entries][details][stats]:");
        
        if (stats) 
           sb.append("\r\n"+reportStatistics());
        
        // Entries are listed only once an instance exists; otherwise the report holds just the
        // header and any statistics.
        if (entries && thisClient != null) 
            sb.append("\r\n"+ thisClient.getClientRepository().listEntries(true,details,details, details));        
       
        sb.append("\r\n");
        return sb.toString();
    }
	
    /**
     * This method will be invoked upon every download of the local database.
     * It resets the waveform buffers and starts the job monitoring the control devices.
     */
    @Override
    public void clientDownloadComplete(boolean isDatabaseDownloads) {
        numDownloadComplete++;
        pt("-----Tevtun downloadComplete " + numDownloadComplete);
        init();
	}
    private void startControl() {
  
        /** create a user to be used a DAQ job signature */
        user = DaqUser.get("OAC_TEVTUNE_USER");
        /** create the deviceset of the control devices */
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        for(int i=0; i < controlDevice.length;i++) {
           // Each control device is requested with arguments 4 and 0, unlike the waveform and
           // scalar devices, which use the single-argument constructor.
           AcceleratorDevice ADevice = new AcceleratorDevice(controlDevice[i],4,0);
           item.addDevice(ADevice);
        }             
        
        // create the Accelerator DataSource
        DataSource source = new AcceleratorSource();
    
        // create the Disposition with sequence numbers disabled
        CDFDisposition disposition = new  CDFDisposition(false);
    
        // create delta time event for 1.25 seconds 
        DataEvent event = new DeltaTimeEvent(1250);
    
        // create the job control
        DaqJobControl control  = new DaqJobControl(null, null, null, true);
   
        // establish callbacks first
        disposition.establishCallback(this);
    
        // pass the arguments and then create the job 
        jobControl  = new DaqJob(source, disposition,
                                                item, event, user, control); 
        try {                                                
              jobControl.start();
              pt("job control started...");
        }
        catch(Exception ex) {
              ex.printStackTrace();
        }
    
    }
    private void startX() {
  
        /** create a user to be used a DAQ job signature */
        user = DaqUser.get("OAC_TEVTUNE_USER");
        AcceleratorDevice ADevices[] = new AcceleratorDevice[deviceX.length];
        /** create the deviceset of the x devices */
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        for(int i=0; i < deviceX.length;i++) {
           // deviceX holds the x waveform and the four scalar devices; deviceY has the same
           // scalars with the y waveform. Both jobs therefore update eTev, theBeam, theCase and
           // theCoalProton.
           ADevices[i] = new AcceleratorDevice(deviceX[i]);
           item.addDevice(ADevices[i]);
        }             
        
        // create the Accelerator DataSource
        DataSource source = new AcceleratorSource();
    
        // create the Disposition with sequence numbers disabled
        CDFDisposition disposition = new  CDFDisposition(false);
    
        // create delta time event for 1.25 seconds 
        DataEvent event = new DeltaTimeEvent(1250);
    
        // create the job control
        DaqJobControl control  = new DaqJobControl(null, null, null, true);
   
        // establish callbacks first
        disposition.establishCallback(this);
    
        // pass the arguments and then create the job 
        jobX  = new DaqJob(source, disposition,
                                                item, event, user, control); 
        try {                                                
              jobX.start();
              System.out.println("job X started...");
        }
        catch(Exception ex) {
              ex.printStackTrace();
        }
    
    }
    private void stopX() {
        try {
            // The job is cleared after stopping, so a second stop call does nothing. If stop
            // throws, the reference stays set.
            if (jobX!=null) {
               jobX.stop();
               jobX=null;
               System.out.println("x stoped");
            }  
        }
        catch(Exception ex) {
              ex.printStackTrace();
        }
    
    }
    private void stopY() {
        try {
            if (jobY!=null) {
              jobY.stop();
              jobY=null;
              System.out.println("y stoped");
            }  
        }
        catch(Exception ex) {
              ex.printStackTrace();
        }
    
    }
    private void startY() {
  
        /** create a user to be used a DAQ job signature */
        user = DaqUser.get("OAC_TEVTUNE_USER");
        AcceleratorDevice ADevices[] = new AcceleratorDevice[deviceY.length];
        /** create the deviceset of the y devices */
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        for(int i=0; i < deviceY.length;i++) {
           ADevices[i] = new AcceleratorDevice(deviceY[i]);
           item.addDevice(ADevices[i]);
        }             
        
        // create the Accelerator DataSource
        DataSource source = new AcceleratorSource();
    
        // create the Disposition with sequence numbers disabled
        CDFDisposition disposition = new  CDFDisposition(false);
    
        // create delta time event for 1.25 seconds 
        DataEvent event = new DeltaTimeEvent(1250);
    
        // create the job control
        DaqJobControl control  = new DaqJobControl(null, null, null, true);
   
        // establish callbacks first
        disposition.establishCallback(this);
    
        // pass the arguments and then create the job 
        jobY  = new DaqJob(source, disposition,
                                                item, event, user, control); 
        try {                                                
              jobY.start();
              System.out.println("job Y started...");
        }
        catch(Exception ex) {
              ex.printStackTrace();
        }
    
    }
   
    /**
     * Runs on every database download, resetting all wave buffers to zero and then starting a new
     * control job.
     */
    private void init() { 
       numTestFiles=new int[18];
       for (int i=0;i<18;i++) numTestFiles[i]=0;
       previousXWave=new double[400];
       previousYWave=new double[400];
       currentWave=new double[400];
       for (int i=0;i<400;i++)  {
          previousXWave[i]=0;
          previousYWave[i]=0;
          currentWave[i]=0;
       }
       if (jobControl!=null) {
          try {
             jobControl.stop();
             jobControl=null;
          }
          catch(Exception ex) {
             ex.printStackTrace();
          }
       }
       startControl(); 
    }
	
    /**
     * This method will be called by any instance of this class; it prints only if
     * the classBugs flag is true.
     */
    public static void pt(String msg) {
        // Debug output is shared by all instances through the static classBugs flag.
        if (isClassBugs() ) System.out.println(msg);
    }
    
    /**
     * Writes one file per axis. Line order is freshness, date text, seconds since the epoch,
     * energy, beam current and state, then the 400 wave points.
     */
    private void writeIt() {
        try {
        PrintWriter out = null;
        if (isX) out = Monitor.daePrintWriter("tevtune", "WaveXCurrent.txt");
        else     out = Monitor.daePrintWriter("tevtune", "WaveYCurrent.txt");
        Date dNow=new Date();
        lastDateWritten=dNow.getTime();
        numWritetoFile++;
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_hh:mm:ss");
      String date_Replaced = format.format(dNow);
      NumberFormat nf=NumberFormat.getNumberInstance();
      // Energy and beam are written with at most three decimals; wave points below use at most
      // five.
      nf.setMaximumFractionDigits(3);
      DecimalFormat df6=(DecimalFormat)NumberFormat.getNumberInstance();
      df6.applyPattern("##########.#####");
        out.println(" "+theFreshness);
        out.println(" "+dNow.toString());
        // Milliseconds are cut to whole seconds, e.g. 12,345 ms is written as 12.
        out.println(" "+(lastDateWritten/1000));
        out.println(" "+nf.format(eTev));
        out.println(" "+nf.format(theBeam));
        // The state packs both values into one number: case 3 with 36 coalesced protons gives 3 +
        // 1000*36 = 36003. The case value only stays separable while it is below 1000.
        theState=theCase+1000*theCoalProton;
        out.println(" "+theState);
        for (int i=0;i<400;i++)
            out.println(" "+df6.format(currentWave[i]));
        out.flush();
        out.close();
        } catch (Exception ex) {
        ex.printStackTrace();
        }
    }
    /**
     * Writes the collected wave only when its axis is switched on and it differs from the last
     * wave written for that axis.
     */
    private void checkIt() {
       if (isX && !startX) {
          System.out.println("X is off");
          return;
       }
       if (!isX && !startY) {
          System.out.println("Y is off");
          return;
       }
       // check if all waveform points are the same
       boolean newData=false;  
       double previousWave[];
       // previousWave is the axis array itself, not a copy, so the final loop updates
       // previousXWave or previousYWave directly.
       if (isX) previousWave=previousXWave;
       else     previousWave=previousYWave;
       for (int i=0;i<400;i++)  {
          // One point differing by 0.00001 or more makes the wave new. Since the buffers start at
          // zero after a download, an all-zero first wave is never written.
          if (Math.abs(previousWave[i]-currentWave[i])>=.00001) {
             newData=true;
             break;
          } 
       }
       if (!newData) { 
          pt("No new data,skip without writing.");
          return; 
       }
       
       // Below 140 the case and coalesced-proton values are cleared, so writeIt records a state of
       // 0. eTev starts at 150, so until an energy reading arrives they are kept.
       if (eTev<140) {
          theState=0;
          theCase=0;
          theCoalProton=0;
       }
          
       writeIt();
       // Freshness rises only after a write, so the first file after start carries 0 and each
       // later file one more.
       theFreshness++;
       // remember the current wave as the previous one
       for (int i=0;i<400;i++) previousWave[i]=currentWave[i];
    }
    /**
     * This method is called for every Analog Device added to the DaqJob when ever
     * the acquisition system is able to deliver a reading corresponding to an  
     * AcceleratorDevice. Scalar readings update the machine values; waveform elements
     * are collected and, once the last element arrives, the waveform is checked.
     */
    @Override
    public void reading( WhatDaq device, int element, int error, Date timestamp, 
                         CollectionContext context, double reading) {
          // A reading with a nonzero error is printed and discarded, leaving the stored value or
          // wave element unchanged.
          if (error != 0 ) {
                System.out.println("\treading error = 0x" +
                Integer.toHexString(error).toUpperCase() + " text ="
                + AcnetError.getText(error));
                return;
          } 
          
         if (device.getDeviceName().equalsIgnoreCase(deviceNames[1])) { eTev=reading;}
         else if (device.getDeviceName().equalsIgnoreCase(deviceNames[2])) {theBeam=reading;}
         else if (device.getDeviceName().equalsIgnoreCase(deviceNames[3])) {theCase=(int)reading;}
         else if (device.getDeviceName().equalsIgnoreCase(deviceNames[4])) {theCoalProton=(int)reading;}
         else {
            // Both waveform devices land here and share currentWave, so x and y elements are not
            // told apart until the last one. element must lie in 0..399, the size of currentWave.
            currentWave[element]=reading;
            // Element 399 is taken as the end of a wave, so the check runs once per delivered
            // waveform. A wave with an errored element is still checked, with that slot holding
            // its earlier value.
            if (element==399) {              
              pt("\treading " + device.getDeviceName() + " element=" + element + " value="+reading);
              
              // Only a name equal to "T:WFSA", ignoring case, counts as x; every other waveform
              // name, including any bracketed form, is handled as y.
              if (device.getDeviceName().equalsIgnoreCase("T:WFSA")) isX=true;
              else isX=false;
              checkIt();
            }  
         }   
    }
    @Override
    public void setting(WhatDaq device, int element, int error, Date timestamp, 
                        CollectionContext context, double setting) {
         pt("\tsetting " +device.getDeviceName());
    }
    @Override
    public void analogAlarm(WhatDaq device, int element, int error, Date timestamp, 
                            CollectionContext context, Object aa) {
         pt("\talarm " +device.getDeviceName());
    }
    @Override
    public void digitalAlarm(WhatDaq device, int element, int error, Date timestamp, 
                             CollectionContext context, Object da) {
         pt("\tdigital " +device.getDeviceName());
    }
    @Override
    public void digitalStatus(WhatDaq device, int element, int error, Date timestamp, 
                              CollectionContext context, Object ds) {
         // ds is cast to BasicStatus, so any other status object throws here.
         pt("\tstatus " +device.getDeviceName() + " "+((BasicStatus) ds).isOn());
             
         // The flags make only an off-to-on change start a job and only an on-to-off change stop
         // it. Repeated reports of the same state, one every 1.25 seconds, therefore create no
         // extra jobs.
         if (device.getDeviceName().equalsIgnoreCase(controlDevice[0])) {
            if (((BasicStatus) ds).isOn() ) {  //T:TUXREQ
               if (!startX) {
                 startX=true;
                 startX();
               }  
            } else {
               if (startX) {
                  startX=false;
                  stopX();
               }
            }
            return;
         }
         if (device.getDeviceName().equalsIgnoreCase(controlDevice[1])) {
            if (((BasicStatus) ds).isOn() ) {  //T:TUYREQ
               if (!startY) {
                  startY=true;
                  startY();
               }
            } else {
               if (startY) {
                  startY=false;
                  stopY();
               }
            }
            return;
         }
    }
	
    /** 
     * Indicates that the OAC was pinged.
     */
    @Override
    public void ping() {
        Date dNow=new Date();
	    System.out.println("... OAC TEVTUN has been pinged .. " + dNow.toString());
    }
	
    /**
     * Reports the completion of a setting.
     */
    @Override
    public void settingComplete(WhatDaq device, int element, int error, Date timestamp, 
                                CollectionContext context) {
                System.out.println(".Job Setting Complete..At .. "+timestamp.toString());
    }
	
}
