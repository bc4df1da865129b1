package gov.velvetro.controls.daq.oac.clients.rrorbl;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Open access client that starts the allJobs analysis and reads the six bump devices into
 * bumpsSetFlag. Each new peak-to-peak and frequency phase result is published to R:VDQPPA and
 * R:VDQFRA.
 */
public class Rrorbl extends OpenAccessClientStub implements ReadingCallback
{
    /**
     * Holds the most recently constructed client; getRrorbl builds a new one on every call.
     */
    static Rrorbl thisClient=null;
    static boolean classBugs=true;
    // keep track of number of downloads.
    static int numDownloadComplete=0;
      
      // Data Pointer used for storing data into Client Data
      OpenAccessClientDataRepository repository=getClientRepository();
      OpenAccessClientReadingSettingData  clientData=null;
      DeltaTimeEvent event;
      
      // reference to the allJobs object: Data is computed in the allJobs object.
      private static allJobs topJob=null;
      // Counter for number of  snapshot analyzed
      int numAnalyzed=0;
      int filePrescaleFactor=20;
      private static final String baseDir="/scratch/temp/rrorbl/";
      private static final String sumFileName="allJobsV6.txt";
      
      // the device names for the bumps
      private String devNames5Bump[]={"R:X21PCO", "R:X23PCO", "R:X29PCO", "R:X2APCO", "R:X2BPCO", "R:X2EPCO"};
      // the last reading of each of the bump devices.
      private  int bumpsSetFlag[]={100, 100, 100, 100, 50, 100};
      private DaqJob theJob5Bump;
      // Counter of number of times readings were received for the bump devices.
      private int numRead5Bump=0;
      private int numHeartBeatProcced=0;
      private static final int FOREVER=2147483647;
         
        public Rrorbl(OpenAccessClient client) {
            super(client);
            thisClient=this;
           }
        public static Rrorbl getRrorbl()
        {
           return new Rrorbl(OpenAccessHost.getClient("RRORBL"));
        }
      
     public String toString()
        {
            String s=" Rrrobl OAC, to level object \n \n";
            s+=" Number of download Complete "+numDownloadComplete+" \n";
            s+=" Number of read 5 Bump  "+numRead5Bump+" \n";
            // topJob exists only after the first download has run init.
            if(topJob!=null)
                s+=" Top Job \n "+topJob.toString();
            s+="\n";
            return s;
        }
         
        /**
         * First called on the initialization of this client and then every time a database download is performed.
         * @param isDatabaseDownload true if the download was a result of a database download request.
         */
       public void clientDownloadComplete(boolean isDatabaseDownload)
        {
            numDownloadComplete++;
            try
            {
               // Only the first call starts the jobs; later database downloads only raise the
               // count. Any exception from init is printed, not rethrown.
               if(numDownloadComplete==1)
                   init();
            }catch(Exception e){e.printStackTrace();}
        }
        /** Closes the summary file when the client terminates. */
        public void clientTermination()
          {
              if(topJob!=null)
                  topJob.closeSummaryFile();
              System.out.println("1.Rrorbl termination....  ");
          }
        
        private void init() 
       {
        System.out.println("-----Version 4.2.a --------");
        
        System.out.println("-----Rrorbl init 0 --------");
        
        DateFormat dTFtmp = new SimpleDateFormat("MM-dd-HH-mm-ss");
        // Names hold month, day and time only, e.g. baseDir plus "03-04-14-05-09/".
        String dirN=baseDir+dTFtmp.format(new Date())+"/";
        File ff=new File(dirN);
        try{
            ff.mkdir();
        }catch(Exception eeDir)
            {System.out.println(" can not create directory  "+eeDir.toString());}
        
        topJob= new allJobs(clientDaqUser, -1, dirN, sumFileName);
        topJob.setFilePrescaleFactor(filePrescaleFactor);
        
        topJob.startAlljobs();
        System.out.println("--------end oac Rrorbl init -----0");
        
        // give the jobs time to start
        try{
              Thread.sleep(30000);
        }catch(Exception ee){}
       
       // Setting up an Acnet Job to read the bump devices.
        AcceleratorDevicesItem item =new  AcceleratorDevicesItem();
        for(int i=0; i<devNames5Bump.length; i++)
            item.addDevice(new  AcceleratorDevice(  devNames5Bump[i]));
        DataSource from=new AcceleratorSource();
        DelegatingCallbackDisposition  to=new DelegatingCallbackDisposition(this);
        // set the repetition rate for the bump readings
        DeltaTimeEvent event   = new DeltaTimeEvent(2000);
        DaqJobControl control   = new DaqJobControl();
        
        theJob5Bump=new DaqJob(from,to,item,event,clientDaqUser,control);
        try{
            theJob5Bump.start();
            theJob5Bump.waitForSetup();
        }catch(Exception e)
            { System.out.println("whoops, job 5Bump in rrorbl.start caught: "+e.getMessage()); }
        System.out.println(" Updating the R:XxxPCO devices from RampCard 518 ");
        
        // Request a persistent setting privilege
        if(!client.isUnderTest())
        {
            try
            {
                SettingsState state=new SettingsState(true,FOREVER);
                clientDaqUser.getUserWho().modifySettingsState(state);
            }catch(Exception ex)
               { System.out.println(" Unable to get Setting privilege "+ex.getMessage());}
        }
         
        proceed();
      }
       /**
       * Called whenever an Acnet reading is received for the bump devices
       * @param device the device for which the reading is received.
       * @param element the index within the reading
       * @param error the Acnet status of the reading (a value of 0 implies no error)
       * @param timestamp the time of the reading
       * @param context information about this reading
       * @param reading the reading value
       */
      public void reading(WhatDaq device, int element, int error,
                                      Date timestamp, CollectionContext context,
                                      double reading)
       {
        numRead5Bump++;
        // A reading with a nonzero error leaves the stored flag unchanged.
        if(error==0)
        {
            // numRead5Bump is raised before this test, so only the first nine readings are
            // printed.
            if(numRead5Bump<10)
               System.out.println(new Date()+": "+ device.getDeviceName()+": "+reading+" "+device.getUnitsString(""));
            
             for(int kTCl=0; kTCl!=devNames5Bump.length; kTCl++)
              {
                 // Names match without regard to case. The int cast truncates toward zero, so 99.7
                 // is stored as 99.
                 if(device.getDeviceName().equalsIgnoreCase(devNames5Bump[kTCl]))
                    bumpsSetFlag[kTCl]=(int)reading;
              }
        }
        else
         System.out.println(AcnetError.getText(error));
       }

    // the heart beat of rrorbl -- paces the rest. Runs every 500 milliseconds
    private void proceed()
    {
        // This loop has no exit, so init and the first clientDownloadComplete call never return.
        // This thread paces all analysis from here on.
        for(;;) 
        {try{Thread.sleep(500);}catch(Exception ee){}
       
        if(numHeartBeatProcced<20)
        {
            System.out.println( " Proceeding With Analysis at t = "+(new Date()));
        }
        numHeartBeatProcced++;
        
        // 172800 beats of 500 ms is 86400 s, one day. Wrapping to 0 keeps the counter small and
        // lets the first 20 progress lines print again each day.
        if(numHeartBeatProcced>172800)
            numHeartBeatProcced=0;
        
      // now do whatever this thread is supposed to do, once per cycle (every 500 miliseconds)
            topJob.proceed(true);
            if(topJob.gotNewResults()==true)
            { 
                // update the client with the newly computed data.
                setClient("R:VDQPPA",topJob.currentPeakToPeakPhase());
                setClient("R:VDQFRA",topJob.currentFrequencyPhase());
                numAnalyzed++;
                // create a new save directory once enough analyses have been done
                if(numAnalyzed/filePrescaleFactor > 1000)
               {
                    DateFormat dTFtmp = new SimpleDateFormat("MM-dd-HH-mm-ss");
                    String dirN=baseDir+dTFtmp.format(new Date())+"/";
                    File ff=new File(dirN);
                    try{
                       ff.mkdir();
                    }catch(Exception eeDir)
                    {System.out.println(" can not create directory  "+eeDir.toString());}
                    topJob.setupNewSaveDirectory(dirN, sumFileName);
                    numAnalyzed=0;
                }
            }
        
      } // end using this for as a heart beat pace making thread.
    } // end void proceed()

        
        
       // Client specific setting routines for devices named by the clientData
    private void setClient(String dn, double value)
       {
       try{
           clientData=(OpenAccessClientReadingSettingData)repository.getClientData(dn,12);
           // A missing entry is logged and the value dropped; exceptions are printed, never
           // rethrown.
           if(clientData==null){
               System.out.println(" Got no valid clientData pointer.. What to do now ?? do nothing.. ");
               return ;
               }
           clientData.putScaled(value);
       }catch (Exception e) {e.printStackTrace(); }
       }
      /**
     * Called to set the value of one of the R:XxxPCO flags through its client data.
     * @param indexTCl index of the device in devNames5Bump
     * @param value the raw value to put
     * @param isSetting false uses the reading client data, true the setting client data
     */
    private void setClientBumpFlag(int indexTCl, int value,boolean isSetting)
       {
       // This is outside the try, so an index outside 0..5 throws out of this method instead of
       // being printed.
       String dn=devNames5Bump[indexTCl];
       try{
          System.out.println(" Attempting to set value for Acnet device "+dn+" value = "+value);
          if(isSetting==true)
              System.out.println(" Setting option selected ");
          else
              System.out.println(" Reading option selected ");
             // clientData is shared with setClient. Clearing it here means a lookup that throws
             // leaves no earlier device's entry behind.
             clientData=null;
          if(isSetting)
           clientData=(OpenAccessClientReadingSettingData)repository.getClientData(dn,13);
          else
             clientData=(OpenAccessClientReadingSettingData)repository.getClientData(dn,12);
           if(clientData==null){
               System.out.println(" setClientBumpFlag...Got no valid clientData pointer.. What to do now ?? do nothing.. ");
               return ;
               }
            // This puts a raw value, unlike setClient, which puts a scaled one.
            clientData.putRaw(value);
         }catch (Exception e) {e.printStackTrace(); }
          
      }
    
  
  public static boolean isClassBugs()
  {return classBugs;}
  public static void   setClassBugs(boolean isBugs)
  {classBugs=isBugs;
   // Before init has created topJob, only the static flag changes.
   if(topJob!=null)
       topJob.setDebugOn(isBugs);
  }
}
