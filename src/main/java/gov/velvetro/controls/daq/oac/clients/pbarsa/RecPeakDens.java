/*
 * Measures beam signals on a two-channel oscilloscope each time a clock event arrives and
 * publishes the derived figures to client data devices. init stores the fourteen output devices,
 * connects to the scope, registers this object as a clock-event observer and starts a reading job
 * for seven accelerator devices. reading() keeps the latest device values in fields, and
 * getScopeData() uses them to place time windows on the waveforms. getScopeData() then computes
 * peak, baseline, weighted mean and rms time and windowed sums, and writes them out. Debug
 * printing throughout is gated by the static classBugs flag.
 */
package gov.velvetro.controls.daq.oac.clients.pbarsa;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.tools.scopes.TDS3xxxScopeControl;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Serves as both event observer and job callback, so clock ticks and device readings arrive on the
 * same instance and share its fields.
 */
public class RecPeakDens implements DataEventObserver,AcnetErrorCallback,ReadingCallback
{
   DaqUser user;
   // scope control class and data
   TDS3xxxScopeControl hpSAControlTest;
   /**
    * Each waveform array is indexed [sample][0 = time, 1 = value]; it is replaced on every fetch.
    */
   public double [][] scaledWaveformDataPointsT1=null;
   public double [][] scaledWaveformDataPointsT2=null;
   public double [][] scaledWaveformDataPointsT3=null;
   public double [] powerFit=null;
   public double [] powerFitError=null;
   /**
    * Static flags and counters are shared by every instance; getData gates whether clock events
    * fetch scope data.
    */
   static boolean didIt=false;
   static boolean getData  = true; // control getting data
   static boolean didSetup = false;
   static boolean classBugs   = false;
   static int plotCounter = 0;
   static int numIsClassBugs = 0;
   static int numSetClassBugs = 0;
   /**
    * Latest readings cached by reading(); they stay 0 until the first error-free reading arrives.
    */
   private double farbp3=0;
   private double farbp4=0;
   private double farbp6=0;
   private double farbp7=0;
   private double cbktln=0;
   private double rwmtrg=0;
   /**
    * Sample counts added past a barrier index to close a sum window, and a fixed offset added to
    * every window start time.
    */
   private int barrier_width=454;
   private int barrier_width_small=123;
   private double scope_offset=1.21E-6;
   private int leCounter = 0;
   private static int leThreshold=60;
   private double V_RRMOD_CURRENT_VALUE=0.0;
   // constants and equations
   double c=29979.2;  // cm/usec
   /**
    * Derived constants depend on declaration order, since each initializer uses the fields above
    * it. For example, E0 ≈ 8949.3, gamma ≈ 9.541 and beta ≈ 0.99449.
    */
   double p0=8900;
   double m0=938;
   double E0=Math.sqrt(p0*p0+m0*m0);
   double gamma = E0/m0;
   double beta = Math.sqrt(1.0-Math.pow(gamma,-2.0));
   double gammaT = 20.7;
   double eta = Math.pow(gamma,-2.0)-Math.pow(gammaT,-2.0);
   // accelerator rr circumference
   double C0 = 331940.0;  // cm
   /**
    * With C0 = 331940 and c = 29979.2, this gives about 331940 / 0.99449 / 29979.2 ≈ 11.13.
    */
   double T0 = C0/beta/c; // revolution period, usec
   double VMAX = 1.43E-3;
   static DecimalFormat decFormat = new DecimalFormat("####.00;-####.00");
 
   // OAC objects
   OpenAccessClientReadingSettingData PbarsaPeakDens=null;
   /**
    * Output devices in the fixed order of clientData indexes 0 to 13; getScopeData writes one
    * computed value or array to each.
    */
   OpenAccessClientReadingSettingData PbarsaMeanTime=null;
   OpenAccessClientReadingSettingData PbarsaRmsTime=null;
   OpenAccessClientReadingSettingData PbarsaSumValue=null;
   OpenAccessClientReadingSettingData PbarsaSum67=null;
   OpenAccessClientReadingSettingData PbarsaSum34=null;
   OpenAccessClientReadingSettingData PbarsaSum47=null;
   OpenAccessClientReadingSettingData PbarsaRFDist=null;
   OpenAccessClientReadingSettingData PbarsaRWMDat=null;
   OpenAccessClientReadingSettingData PbarsaRFDist2=null;
   OpenAccessClientReadingSettingData PbarsaRWMDat2=null;
   OpenAccessClientReadingSettingData PbarsaOACL68=null;
   OpenAccessClientReadingSettingData PbarsaOACL90=null;
   OpenAccessClientReadingSettingData PbarsaOACL95=null;

   // data members and objects for reading in device attributes from OAC
   UserSettingSource source = null;
   DataSource disposition;
   AcceleratorDevicesItem item;
   OnceImmediateEvent event;
   DaqUser settingsUser;
   DaqJob settingsJob;
   DaqJob readingJob;
   DaqJobControl control;
   int iCall = 0;

   /**
    * Does all setup in the constructor, so the scope link and both event streams are live once
    * construction returns.
    */
   public RecPeakDens(OpenAccessClientReadingSettingData[] clientData)
   {
      init(clientData);
   }
   
   protected void jbInit()
   {
      
   }

   void init(OpenAccessClientReadingSettingData[] clientData)
   {
	  // The caller must pass at least 14 entries, in this order.
	  System.out.println("Into RecPeakDens?");
      user =  new DaqUser("RecPeakDens");      
      // aggregate the client data
      PbarsaPeakDens = clientData[0];
      PbarsaMeanTime = clientData[1];
      PbarsaRmsTime  = clientData[2];
      PbarsaSumValue = clientData[3];
      PbarsaSum67    = clientData[4];
      PbarsaSum34    = clientData[5];
      PbarsaSum47    = clientData[6];
      PbarsaRFDist   = clientData[7];
      PbarsaRWMDat   = clientData[8];
      PbarsaRFDist2  = clientData[9];
      PbarsaRWMDat2  = clientData[10];
      PbarsaOACL68   = clientData[11];
      PbarsaOACL90   = clientData[12];
      PbarsaOACL95   = clientData[13];
     
      // resolve the IP address of the RRScope
      InetAddress[] ip=null;
      try
      {
         // Resolves the scope's host name; ip[0], the first returned address, is the one used.
         ip = InetAddress.getAllByName("scope-host.example");
      }
      catch(Exception ipex)
      {
      }
      String rrScope = ip[0].getHostAddress();
      // Scope commands below go through this control object, which every later fetch reuses.
      hpSAControlTest=new TDS3xxxScopeControl(rrScope, true);
      
      // set up the control class
      System.out.println("*IDN? "+hpSAControlTest.tds3xxxSendQueryCommand("*IDN?"));
      // *IDN? is the standard identification query; HEADER OFF makes the scope send query replies
      // without command headers.
      hpSAControlTest.tds3xxxSendScopeCommand("HEADER OFF");
      
      if(classBugs)
         System.out.println("Time: "+timeStamper()+" Scope initializing complete ");
 
      // set up the clock event observers
      DataEvent event = new ClockEvent(2);
      
      // add an Data Event Observer
      EventDataItem edItem = new EventDataItem();
      
      // The observer's update() runs for each occurrence of clock event 2 once observing starts.
      edItem.add((ClockEvent) event, this);           // add() method accepts only (ClockEvent) param type
      edItem.startObserving(new AcceleratorSource(), 0L); // AcceleratorSource() = source for the timer events
      
      // Now set reading job going
      AcceleratorDevicesItem ritem = new AcceleratorDevicesItem();
      // Only these seven names are matched in reading(); a device added here also needs a branch
      // there to be stored.
      ritem.addDevice(new AcceleratorDevice("V:RRMOD"));
      ritem.addDevice(new AcceleratorDevice("R:FARBP6"));
      ritem.addDevice(new AcceleratorDevice("R:FARBP7"));
      ritem.addDevice(new AcceleratorDevice("R:FARBP3"));
      ritem.addDevice(new AcceleratorDevice("R:FARBP4"));
      ritem.addDevice(new AcceleratorDevice("R:CBKTLN"));
      ritem.addDevice(new AcceleratorDevice("R:RWMTRG"));
      DataSource rfrom = new AcceleratorSource();
      DaqJobControl rcontrol = new DaqJobControl();
      DataEvent revent = new ClockEvent(2);
      
      // Routes the job's reading and error callbacks back to this object's reading() and
      // acnetError().
      DelegatingCallbackDisposition rto = new DelegatingCallbackDisposition(this);
      
      // The job samples on the same clock event as the observer, so device values and scope
      // fetches share a cadence. A value may still lag by one cycle, depending on callback order.
      readingJob = new DaqJob(rfrom, rto, ritem, revent, user, rcontrol);
      try
      {
         readingJob.start();
         // Blocks until the job's setup completes; a failure is only printed, and construction
         // still finishes.
         readingJob.waitForSetup();
      }
      catch (Exception ex)
      {
         System.out.println(" Failure in starting reading job ");
      }
   }    
   
   /**
    * Reads both channels, then derives every published value from these samples. It runs on the
    * event thread via update().
    */
   public void getScopeData()
   {
      scaledWaveformDataPointsT2=null;
      // Channel 1 goes to T2 and channel 2 to T3, each requesting 10000 points. Only T2 is
      // null-checked, and later loops assume T3 is just as long.
      scaledWaveformDataPointsT2=hpSAControlTest.tds3xxxReadChannel(1,10000,1,10000);
      scaledWaveformDataPointsT3=null;
      scaledWaveformDataPointsT3=hpSAControlTest.tds3xxxReadChannel(2,10000,1,10000);
      
      if (scaledWaveformDataPointsT2 != null)
      {
         // "standard" time values for peak density, etc.
         double deltaT=2.0E-9;
         // Window placement is built from these per-bucket spacings, scaled by the cached device
         // readings.
         double delTbucket=1.89361661837944278464E-8;
         // Example: farbp6 = 100 and rwmtrg = 0 give 1.8936e-6 + 1.21e-6 − 1e-7 ≈ 3.0036e-6.
         // timeStart and timeFarb6 start equal, but only timeStart is shifted below.
         double timeStart = farbp6*delTbucket+scope_offset+rwmtrg*2.0000000000E-5-1.0E-7;
         double timeFarb6 = farbp6*delTbucket+scope_offset+rwmtrg*2.0000000000E-5-1.0E-7;

         // The window length is fixed; both shifts below move the start and end together, so the
         // length is kept.
         double timeEnd = timeStart + 1.1198080329086443E-5;
         // Example: timeFarb6 = 1.0e-5 shifts the window back by 1e-6. timeEnd then becomes ≈
         // 2.0198e-5 and triggers the next clamp, which pulls both ends back another ≈ 1.98e-7,
         // leaving timeEnd = 2.0e-5.
         if (timeFarb6>9.0E-6)
         {
            double deltaEnd=timeFarb6-9.0E-6;
            timeStart-=deltaEnd;
            timeEnd-=deltaEnd;
         }
         if (timeEnd>2.0E-5)
         {
            double deltaEnd=timeEnd-2.0E-5;
System.out.println( "end after 20 microsec? "+timeStart+" "+timeEnd);
            timeStart-=deltaEnd;
            timeEnd=2.0E-5;
         }
         // Other barrier times are offsets from barrier 6 in bucket units, so they follow farbp6,
         // not the shifted timeStart.
         double timeFarb3 = timeFarb6+(farbp3-farbp6)*delTbucket;
         double timeFarb4 = timeFarb6+(farbp4-farbp6)*delTbucket;
         double timeFarb7 = timeFarb6+(farbp7-farbp6)*delTbucket;
         // When barrier 7 precedes barrier 6, its position is wrapped forward by 588 buckets,
         // measured from timeStart.
         if(farbp7<farbp6)
            timeFarb7 = timeStart+(farbp7-farbp6+588)*delTbucket;
         int nStart=0;
         int nEnd=0;
         int nfarb6=0;
         int nfarb3=0;
         int nfarb4=0;
         int nfarb7=0;
         // Assuming sample times rise with index, nStart and each nfarbN end as the last index
         // before their time (0 if none). nEnd ends as one past the last sample before timeEnd,
         // making it an exclusive bound.
         for (int i=0;i<10000;i++)
         {
            // in RF channel
            if(scaledWaveformDataPointsT2[i][0]<timeStart)
               nStart=i;
            if(scaledWaveformDataPointsT2[i][0]<timeEnd)
               nEnd=i+1;
            
            if(scaledWaveformDataPointsT2[i][0]<timeFarb6)
               nfarb6=i;
            if(scaledWaveformDataPointsT2[i][0]<timeFarb3)
               nfarb3=i;
            if(scaledWaveformDataPointsT2[i][0]<timeFarb4)
               nfarb4=i;
            if(scaledWaveformDataPointsT2[i][0]<timeFarb7)
               nfarb7=i;
         }
         if(classBugs)
         {
            System.out.println("3 "+timeFarb3+" "+nfarb3);
            System.out.println("4 "+timeFarb4+" "+nfarb4);
            System.out.println("6 "+timeStart+" "+nfarb6);
            System.out.println("7 "+timeFarb7+" "+nfarb7);
         }
         
         // 1. peak density
         double maxValue=-1000;
         // The window's channel-2 values and their original indexes are collected for sorting.
         double[] density_values = new double[nEnd-nStart];
         int[] sorted_values = new int[nEnd-nStart];
         for (int i=nStart;i<nEnd;i++)
         {
            if(scaledWaveformDataPointsT3[i][1]>maxValue)
               maxValue=scaledWaveformDataPointsT3[i][1];
            density_values[i-nStart]=scaledWaveformDataPointsT3[i][1];
            sorted_values[i-nStart]=i;
         }
         
         // After sorting, density_values is ascending and sorted_values holds each value's
         // original sample index.
         piksr2(nEnd-nStart,density_values,sorted_values);
         
         // baseline: average of the lowest 100 values
         double sumValue=0.0;
         // Averages the 100 smallest window values as the baseline; the window must hold at least
         // 100 samples.
         for (int i=0;i<100;i++)
            sumValue+=density_values[i]/100.0;
         
         if(classBugs)
         {
            System.out.println("max = "+maxValue+ " average = "+sumValue);
         }
         
         // The peak is reported relative to the baseline.
         maxValue-=sumValue;
         //compute sum values
         double sumVolt=0.0;
         double sumTime=0.0;
         double sumVolt2=0.0;
         
         double thresh=0.032;
         // Mean and rms use a fixed index range, not the barrier window. Only samples more than
         // 0.032 above baseline count, each weighted by its height above baseline.
         for (int i=2249;i<7749;i++)
         {
            if(scaledWaveformDataPointsT3[i][1]>(sumValue+thresh))
            {
               sumVolt+=(scaledWaveformDataPointsT3[i][1]-sumValue);
               sumTime+=scaledWaveformDataPointsT3[i][0]*(scaledWaveformDataPointsT3[i][1]-sumValue);
            }
         }
         // Voltage-weighted mean time: sum(t·w) / sum(w).
         double meanTime=sumTime/sumVolt;
         
         for (int i=2249;i<7749;i++)
         {
            if (scaledWaveformDataPointsT3[i][1]>(sumValue+thresh))
            {
               sumVolt2+=(Math.pow((scaledWaveformDataPointsT3[i][0]-meanTime),2.0)*(scaledWaveformDataPointsT3[i][1]-sumValue));
            }
         }
         // The rms is the square root of the weighted second moment about the mean, using the same
         // weights and threshold as the mean.
         double rmsTime=Math.sqrt(sumVolt2/sumVolt);
         
         // Both times are multiplied by 1E6 before publishing.
         meanTime*=1E6;
         rmsTime*=1E6;
         if (classBugs)
            System.out.println( "mean "+meanTime+" rms "+rmsTime+" peak "+maxValue+" sumV "+sumVolt);
         
         // sums between barrier positions
         double sum67=0;
         // Baseline-subtracted sum from the window start to barrier 7 plus barrier_width samples.
         for(int i=nStart;i<(nfarb7+barrier_width);i++) // beginning to end = 6-7
            sum67+=scaledWaveformDataPointsT3[i][1]-sumValue;
         double sum34=0;
         // From barrier 3 to barrier 4 plus the small width.
         for(int i=nfarb3;i<(nfarb4+barrier_width_small);i++) // 3-4
            sum34+=scaledWaveformDataPointsT3[i][1]-sumValue;
         double sum47=0;
         // This picks up where the 3–4 sum stops, so the two do not overlap.
         for(int i=nfarb4+barrier_width_small;i<(nfarb7+barrier_width);i++) // 4-7
            sum47+=scaledWaveformDataPointsT3[i][1]-sumValue;
         
         // fill arrays with data and send to the OAC devices
         double[] rfdist = new double[5000];
         double[] rwmdat = new double[5000];
         double[] rfdist2 = new double[5000];
         double[] rwmdat2 = new double[5000];
         // Splits each 10000-point trace into its first and second halves of 5000 points for the
         // two array devices.
         for(int i=0;i<5000;i++)
         {
            rfdist [i] = scaledWaveformDataPointsT2[i][1];
            rwmdat [i] = scaledWaveformDataPointsT3[i][1];
            rfdist2[i] = scaledWaveformDataPointsT2[i+5000][1];
            rwmdat2[i] = scaledWaveformDataPointsT3[i+5000][1];
         }
         // All writes share one try, so the first failure skips every write after it.
         try
         {
            PbarsaPeakDens.putScaled(maxValue*1000);
            if(classBugs)
               System.out.println("set PeakDens = "+maxValue*1000);
            PbarsaMeanTime.putScaled(meanTime);
            if(classBugs)
               System.out.println("set mean time = "+meanTime);
            PbarsaRmsTime.putScaled(rmsTime);
            if(classBugs)
               System.out.println("set rms time = "+rmsTime);
            PbarsaSumValue.putScaled(sumVolt*1000);
            if(classBugs)
               System.out.println("set sum volt= "+sumVolt);
            PbarsaSum67.putScaled(sum67*1E3);
            if(classBugs)
               System.out.println("set sum 6-7 = "+sum67);
            PbarsaSum34.putScaled(sum34*1E3);
            if(classBugs)
               System.out.println("set sum 3-4 = "+sum34);
            PbarsaSum47.putScaled(sum47*1E3);
            if(classBugs)
               System.out.println("set sum 4-7 = "+sum47);
            PbarsaRFDist.putScaled(0,rfdist); 
            if(classBugs)
               System.out.println("set rf distribution device");
            PbarsaRWMDat.putScaled(0,rwmdat); 
            if(classBugs)
               System.out.println("set rwm data device");
            PbarsaRFDist2.putScaled(0,rfdist2); 
            if(classBugs)
               System.out.println("set rf2 distribution device");
            PbarsaRWMDat2.putScaled(0,rwmdat2); 
            if(classBugs)
               System.out.println("set rwm2 data device");
         }
         catch(Exception ex)
         {
            ex.printStackTrace();
            if(classBugs)
               System.out.println("unable to set peak density variable");
         }
         
         if(classBugs)
            System.out.println( "Time: "+timeStamper()+" Scope data fetched ");
      }
   }
   
   /**
    * Insertion sort into ascending order of arr, moving brr entries in step so brr keeps each
    * value's original tag. Example: arr {3,1,2}, brr {10,11,12} becomes {1,2,3}, {11,12,10}.
    */
   private void piksr2(int n, double[] arr, int[] brr)
   {
      int i,j;
      double a;
      int b;
      
      for (j=0;j<n;j++)
      {
         a=arr[j];
         // treat NaN as zero
         if(java.lang.Double.isNaN(a))
            a=0;
         b=brr[j];
         // Shifts larger elements right until a's slot is found; equal values keep their order.
         for (i=j-1;i>-1&&arr[i]>a;i--)
         {
            arr[i+1]=arr[i];
            brr[i+1]=brr[i];
         }
         arr[i+1]=a;
         brr[i+1]=b;
      }
   }
   
   
   /**************** timeStamper ************************/
   /** provides current date and time in a pretty print
    **/
   public static String timeStamper()
   {
      // Uses the default locale's date-time style.
      Date   	date  = new Date();
      return DateFormat.getDateTimeInstance().format(date);
   }
   
   /**
    * publishMessage
    *
    * @param message String
    */
   public static void publishMessage(String message)
   {
      //Post a message message into the Message Viewer panel
      MessageViewer.publish(message);
   }

   /**
    * update
    *
    * @param request DataEvent
    * @param reply DataEvent
    */
   /*****************************************************************
    *
    * CALLBACK METHODS
    *
    * Callback method invoked for every clock or state change event.
    * Clock events trigger fetching the scope data.
    */
   @Override
   public void update(DataEvent request, DataEvent reply)
   {
      // Exceptions are caught and printed so one bad fetch does not break later event delivery.
      try
         {
            if(classBugs)
                System.out.println("into event observer update");
            if (reply instanceof ClockEvent)
            {    
               int eventNumber = ((ClockEvent) reply).getClockEventNumber();
               if(classBugs)
                  System.out.println("Time: "+timeStamper() +"Saw clock event $" + Integer.toHexString(eventNumber).toUpperCase() );
               
               // Fetching runs synchronously, so a slow scope delays this observer's handling of
               // the next event.
               if (getData)
               {
                  getScopeData();  // get data and make datasets into arrays
               }
            }
            else if (reply instanceof StateEvent)
            {
               // State events are only logged.
               StateEvent event = (StateEvent)reply;
               
               int stateNumber = event.state();
               
               if(classBugs)
                  System.out.println("Time: "+timeStamper() +"Saw state event " + stateNumber + " " + event.description().trim() );
            }
         }  // try
      catch (Exception exp)
      {
         exp.printStackTrace();
      } // catch
      
   }
   

   @Override
   public void reading(WhatDaq device, int element, int error, Date timestamp,
                       CollectionContext context, double reading)
   {
      
      // Readings with a nonzero error are dropped, leaving the previous cached value in place.
      if(error == 0)
      {
         StringBuffer sBuff = new StringBuffer("V:RRMOD");
         
         // Each name is checked in turn; a name not listed here is ignored.
         if(device.getDeviceName().contentEquals(sBuff))
         {
            V_RRMOD_CURRENT_VALUE=reading;
         }
         sBuff = new StringBuffer("R:FARBP6");
         
         if(device.getDeviceName().contentEquals(sBuff))
         {
            farbp6=reading;
         }
         sBuff = new StringBuffer("R:FARBP7");
         
         if(device.getDeviceName().contentEquals(sBuff))
         {
            farbp7=reading;
         }
         sBuff = new StringBuffer("R:FARBP3");
         
         if(device.getDeviceName().contentEquals(sBuff))
         {
            farbp3=reading;
         }
         sBuff = new StringBuffer("R:FARBP4");
         
         if(device.getDeviceName().contentEquals(sBuff))
         {
            farbp4=reading;
         }
         sBuff = new StringBuffer("R:CBKTLN");
         
         if(device.getDeviceName().contentEquals(sBuff))
         {
            cbktln=reading;
         }
         sBuff = new StringBuffer("R:RWMTRG");
         
         if(device.getDeviceName().contentEquals(sBuff))
         {
            rwmtrg=reading;
         }
      }
   }
   
   @Override
   public void acnetError(Object obj, int error)
   {
      // Prints only the low 16 bits of the error, in hex, and only while debugging is on.
      if( error!=0&&classBugs )
         System.out.println("RecPeakDens, acnetError callback "+    obj + ", " + Integer.toHexString(error & 0xffff));
   }

   /** isClassBugs
    * @return boolean
    */
   public static boolean isClassBugs()
   {
      // Counts each query of the flag.
      numIsClassBugs++;
      return classBugs;

   }

   /** setClassBugs
    * @param onOff boolean
    */
   public static void setClassBugs(boolean onOff)
   {
      RecPeakDens.numSetClassBugs++;
      classBugs = onOff;
      // Also turns scope-level debugging on or off.
      TDS3xxxScopeControl.setClassBugs(classBugs);
   }

}
