/*
 * Collects the Pelletron protection readings through one repeating DAQ job and hands them to
 * listeners on a fixed timer. startCollecting builds the device list from the setup mapping plus
 * two fixed devices, starts the job, waits briefly for first data, then starts an UpdateTask.
 * ReadingsCallback writes each delivery into the shared data and errs arrays. On each tick send
 * reads those arrays, logs changes in trip channel and status through the action, and passes the
 * data to registered listeners. stopCollecting must come before another start so that only one job
 * and one task feed the arrays.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqJobTroubles;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;

public class PeriodicReading {

   private DaqUser user = null;
   private Setup setup = null;
   private AbstractAction action = null;
   
   public PeriodicReading(DaqUser user, Setup setup, AbstractAction action) {
      this.user = user;
      this.setup = setup;
      this.action = action;
   }
   
   /**
    * Maps an action name to a Vector of listeners; send looks up only the names "Readings" and
    * "Mode".
    */
   protected HashMap register = new HashMap();
   /**
    * Appends the listener under each name and creates the Vector on first use, so registering the
    * same object twice makes it get called twice per tick.
    */
   public void register(String[] actions, PeriodicInterface object) {
      synchronized(register) {
         for(int ii=0; ii<actions.length; ii++) {
            Vector data = (Vector)register.get(actions[ii]);
            data = data==null ? new Vector() : data;
            data.add(object);
            register.remove(actions[ii]);
            register.put(actions[ii],data);
         }
      }
   }
   public void register(String actionName, PeriodicInterface object) {
      String actions[] = { actionName };       
      register(actions,object);
   }
   /**
    * Drops the name's entry once its last listener is removed, so send then skips that name.
    */
   public void unregister(String name, PeriodicInterface object) {
      synchronized(register) {
         Vector data = (Vector)register.get(name);
	 if(data!=null) {
	    data.remove(object);
	    if(data.size()==0) register.remove(name);
	 }
      }
   }
   
   /**
    * Messages go out as the source of an ActionEvent, with a "Log:" or "Restart:" prefix that
    * tells the receiver what to do.
    */
   private void action(String text) {
      if(action != null) action.actionPerformed(new ActionEvent(text,0,""));
   }
   
   public void pli(String s) { System.out.println(s); }
   public void dbi(String s) { pli(s); }

   private DaqJob job = null;
   protected double data[] = null;
   protected int errs[] = null;
   /**
    * Index in data of the V:PELMOD reading; the trip reading follows at MOD+1.
    */
   private int MOD = 0;
   
   private ReadingsCallback callback = null;
   
   /**
    * Every setup row and each fixed device becomes one job entry; num gives the count of slots
    * that entry fills in data, so data.length is the sum of all num values.
    */
   public void startCollecting() {
      try {
	 // Stops any earlier job and timer task so that two of them don't write into the arrays.
	 stopCollecting();
	 
	 String[][] devices = new String[][]{
	    { "V:PELMOD","0","0","2","1" },
	    { "R:PELTRP","0","0","2","1" },
	 };

         Vector vect = setup.setupMapping();
	 int sze = devices.length;
	 int size = vect.size() + sze;
	 int cnt=0;

	 int dis[] = new int[size];
	 int pis[] = new int[size];
	 int off[] = new int[size];
	 int len[] = new int[size];
	 int num[] = new int[size];

	 // Fill mapping from the setup
         for(int ii=0;ii<size-sze;ii++) {
	    // Each setup row is a double[5] of device index, property code, offset, length and slot
	    // count, cast to int here.
	    double add1[] = (double[])vect.get(ii);
	    dis[ii] = (int)add1[0];
	    pis[ii] = (int)add1[1];
	    off[ii] = (int)add1[2];
	    len[ii] = (int)add1[3];
	    num[ii] = (int)add1[4];
	    cnt += (int)add1[4];
	 }
	 // Append the fixed mode and trip devices
	 for(int ii=size-sze,jj=0;ii<size;ii++,jj++) {
	    dis[ii] = DeviceNameIndex.deviceNameToIndex(devices[jj][0]);
	    pis[ii] = Integer.parseInt(devices[jj][1]);
	    off[ii] = Integer.parseInt(devices[jj][2]);
	    len[ii] = Integer.parseInt(devices[jj][3]);
	    num[ii] = Integer.parseInt(devices[jj][4]);
	    cnt += num[ii];
	 }
	 // With setup counts 2, 1 and 4, cnt ends at 7+1+1=9 and MOD is 7, so data[7] holds the mode
	 // and data[8] the trip; this relies on each fixed device filling one slot.
	 MOD = cnt-sze;
	 
	 errs = new int[size];
	 data = new double[cnt];

	 if(size==0) return;
	 
	 DaqJobControl jcl = new DaqJobControl(null,new Troubles(),null,true);
         DataSource source = new AcceleratorSource();
	 callback = new ReadingsCallback(dis,pis,off,num,data,errs);
         DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(callback);
	 DataEvent event = new DeltaTimeEvent(setup.displayRate);
	 AcceleratorDevicesItem item = new AcceleratorDevicesItem();

	 for(int ii=0;ii<dis.length;ii++) {
	    // Property code 0 becomes 12, 1 becomes 13, and any other code becomes 4; ReadingsCallback
	    // builds its lookup keys with the same mapping, so the two must change together.
	    int pi = pis[ii]==0 ? 12 : pis[ii]==1 ? 13 : 4;
	    AcceleratorDevice device =
	       new AcceleratorDevice(dis[ii],pi,len[ii],off[ii]);
	    item.addDevice(device);
	 }
	 item.setUseDefaultLength(true);

         // The job reports on the setup.displayRate interval through the delegating disposition
         // into the callback.
         job = new DaqJob(source, disposition, item, event, user, jcl);
	 job.start();
	 
         // Blocks until every device has delivered once, for at most 5 s (five display periods at
         // the default rate); a device that has not delivered by then reads 0 until it does.
         for(int ii=0; ii<100 && !callback.allRead(); ii++) {
            try { Thread.sleep(50l); } catch(Exception ex) { }
         }
	 
	 startTask();
	 
      }
      catch(Exception ex) { ex.printStackTrace(); }
   }
   
   private UpdateTask task = null;
   
   /**
    * Each call makes a new Timer whose first run is immediate and then repeats every
    * setup.displayRate milliseconds.
    */
   public void startTask() { 
      try {
	 Timer timer = new Timer();
         task = new UpdateTask();
	 timer.scheduleAtFixedRate(task,0,setup.displayRate);
      }
      catch(Exception ex) { ex.printStackTrace(); }
   }
   
   /**
    * Cancels the task and nulls both references; exceptions are printed and not rethrown.
    */
   public void stopCollecting() {
      try {
	 if(job!=null) job.stop();
	 if(task!=null) task.cancel();
	 job = null;
	 task = null;
      }
      catch(Exception ex) { ex.printStackTrace(); }
   }
   
   public String getBeamMode() { 
      // The remainder keeps a too-large mode inside the STATES table.
      return "  "+Database.STATES[getPellMode()%Database.STATES.length];
   }
   public int getPellMode() { 
      // The stored mode is one higher than the value returned here; with no data yet it returns 1.
      int mode = (data!=null && data.length!=0) ? (int)(data[MOD])-1 : 1;
      return mode;
   }
   public int getTrip() { 
      // Raw trip word, 0 while no data has been collected.
      int mode = (data!=null && data.length!=0) ? (int)(data[MOD+1]) : 0;
      return mode;
   }
   public int getStat() { 
      // The ".BEAM PERMIT" entry is looked up in data through the setup, and its first value is
      // truncated to an int bit mask.
      int mode = (data!=null && data.length!=0) ? (int)(setup.getDatum(".BEAM PERMIT",data)[0]) : 0;
      return mode;
   }
   
   private int lastTrip = -1;
   private int lastStat = -1;
   private String[] limitMapping = null;
   
   private void setupLimitMapping() {
      try {
         limitMapping = Database.getLimitMapping();
      }
      catch(Exception ex) {
      }
   }
   
   private String[] getLimitMapping() {
      String[] data = new String[64];
      try {
	 String limits[] = limitMapping;
         for(int ii=0;ii<data.length;ii++) {
	    String text =  ii+" @ 0 @ Channel "+ii+" **EMPTY ** @ null @ r";
	    boolean found = false;
            for(int jj=0;!found && jj<limits.length; jj++) {
               String[] find = resolve(limits[jj]);
               found = Integer.parseInt(find[0])==ii;
	       text = found ? (find[0]+"@"+find[1]+"@"+find[2]+"@"+find[3]+"@"+find[4]) : text;
	    }
	    data[ii] = text;
	 }
      }
      catch(Exception ex) { 
      }
      return data;
   }
   
   /**
    * Splits on '@' into up to five trimmed fields; fields not present keep the defaults
    * {"0","0","Empty","null","r"}.
    */
   private String[] resolve(String text) {
      String result[] = new String[] {"0","0","Empty","null","r"};
      try {
         StringTokenizer nzer = new StringTokenizer(text,"@");
	 int nn = 0;
	 while(nzer.hasMoreTokens()) result[nn++] = nzer.nextToken().trim();
      }
      catch(Exception ex) {
         ex.printStackTrace();
      }
      return result;
   }
   
   /**
    * Loads the limit mapping on first use and returns field 2 of the entry for channel trip%64; a
    * negative channel gives "".
    */
   public String getChannelName(int trip) {
      if(limitMapping == null) setupLimitMapping();
      String names[] = new String[64];
      String limits[] = getLimitMapping();
      for(int ii=0;ii<names.length;ii++) names[ii] = resolve(limits[ii])[2];
      String name = trip<0 ? "" : names[trip%names.length];
      return name;
   }

   /**
    * Called on each timer tick; the trip and status comparisons log only changes after the first
    * tick, because lastTrip and lastStat start at -1.
    */
   public void send()   {
	   
      // Both 0 and 0x100 count as no trip; otherwise the channel is the word minus 0x100, so 0x105
      // is logged as channel 5.
      if(lastTrip != -1 && getTrip() != 0 && getTrip() != 0x100 && lastTrip != getTrip())
      {
	      action("Log:Trip detected on "+getChannelName(getTrip()-0x100)+" ( Channel "+(getTrip()-0x100)+" )");   
      }
      lastTrip = getTrip();
      
      if(lastStat != -1 && lastStat != getStat()) {
         action("Log:IRM Box Status "+status(getStat()));
      }
      lastStat = getStat();
      
      setup.log(data);
                  
      // Listeners run while the register lock is held, so a listener that registers or unregisters
      // from another thread blocks until dispatch ends.
      synchronized(register) {
         String keys[] = { "Readings", "Mode" };
         for(int kk = 0; kk<keys.length; kk++) {
	    Vector value = (Vector)register.get(keys[kk]);
	    if(value != null) {
               if(kk == 0) {
	          int size = value.size();
	          for(int ii=0; ii<size; ii++) { ( (PeriodicInterface) value.get(ii)).periodic(data); }
	       }
	       else if(kk==1) {
	          int size = value.size();
		  double found[] = new double[] { getPellMode() };
	          for(int ii=0; ii<size; ii++) ((PeriodicInterface) value.get(ii)).periodic(found);
	       }
	    }
	 }
      }
   }
   
   /**
    * Decodes the low eight bits in order; for example stat 5 sets bits 1 and 4 and gives "Flags On
    * PERMIT HEARTBEAT".
    */
   private String status(int stat) {
      String status = stat==0 ? "ALL OK : Trip Reset" : "Flags On";
      String  stats[] = { "PERMIT", "IRM", "HEARTBEAT", "FAST_CPO", 
         "MASTER", "SEQUENCER", "FAST_CATHODE", "MOTOR_GEN" };
      for(int ii=0,jj=1;ii<8;ii++,jj*=2) status += (jj&stat)>0 ? " "+stats[ii] : "";
      return status;
   }
   
   /**
    * Turns each job connection event into a "Log:" message for the action.
    */
   public class Troubles implements DaqJobTroubles {
      @Override
      public void connectionLost(DaqJob job) { action("Log:DAQ Job Connection Lost"); }
      @Override
      public void connectionReestabilished(DaqJob job) { action("Log:DAQ Job Connection Reestabilished"); }
      @Override
      public void restartFailed(DaqJob job, Throwable cause) { action("Log:DAQ Job Restart Failed"); }
      @Override
      public void restartSucceeded(DaqJob job) { action("Log:Daq Job Restart Detected"); }
   }

   /**
    * Catches every exception in run, because an exception leaving a TimerTask would end the Timer
    * thread and stop all later updates.
    */
   public class UpdateTask extends TimerTask {
      @Override
      public void run() {
	 try {

	    send();

	    // Once 30 s pass with no delivery, this asks for a restart and resets the stamp, so the
	    // request repeats at most once per further 30 s of silence; before the first delivery the
	    // stamp is -1 and the check is skipped.
	    if((callback.timeStamp!=-1l) && ((System.currentTimeMillis()-callback.timeStamp) >30000l)) {
	       System.out.println((new Date())+" : No readings w/in last 30 seconds");
	       callback.timeStamp = System.currentTimeMillis();
	       action("Restart:");
	    }
         }
	 catch(Exception ex) { }
      }
   }
   
   /**
    * Receives every kind of delivery from the job and writes it into the arrays it shares with the
    * outer class, keyed by device, property and offset.
    */
   public class ReadingsCallback implements ReadingArrayCallback, ReadingCallback,
   SettingArrayCallback, SettingCallback, DigitalStatusCallback, DataEventObserver {
 
      private int[] deviceIndices = null;
      private int[] propertyIndices = null;
      private int[] off = null;
      private int[] num = null;
      
      protected double[] data = null;
      protected int[] errors = null;
      
      /**
       * Key to job entry position, used to find the entry's errs slot and its starting slot in
       * data.
       */
      private HashMap map = new HashMap();
      
      /**
       * Key to whether a first delivery has arrived; allRead checks it during startup.
       */
      protected HashMap read = new HashMap();
      protected boolean allRead = false;

      /**
       * Time of the latest delivery in milliseconds, or -1 before any; the watchdog in UpdateTask
       * reads and resets it.
       */
      protected long timeStamp = -1l;
      
      public ReadingsCallback(int[] deviceIndices, int[] propertyIndices, int[] off, int[] num, double[] data, int[] errors) {
         this.deviceIndices = deviceIndices;
         this.propertyIndices = propertyIndices;
         this.off = off;
	 this.num = num;
         this.data = data;
	 this.errors = errors;

	 for(int ii=0;ii<deviceIndices.length;ii++) {
	    int pi = propertyIndices[ii]==0 ? 12 : propertyIndices[ii]==1 ? 13 : 4;
	    map.put(key(deviceIndices[ii],pi,off[ii]),new Integer(ii));
	    read.put(key(deviceIndices[ii],pi,off[ii]),new Boolean(false));
         }
      }

      private String key(int di, int pi, int off) { return ""+di+":"+pi+":"+off; }
      private String key(WhatDaq device) { return key(device.getDeviceIndex(),device.getPropertyIndex(),device.getOffset()); }

      @Override
      public void readings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] readings) {
         try { fillQueue(device,readings,error); }
	 catch(Exception ex) { pli("Readings "+device+" : "+ex);  }
      }

      @Override
      public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {
         try { fillQueue(device,reading,error); }
	 catch(Exception ex) { pli("Reading "+device+" : "+ex); }
      }

      @Override
      public void settings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] settings) {
         try { fillQueue(device,settings,error); }
	 catch(Exception ex) { pli("Settings "+device+" : "+ex); }
      }

      @Override
      public void setting(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double setting) {
         try { fillQueue(device,setting,error); }
	 catch(Exception ex) { pli("Setting "+device+" : "+ex); }
      }

      @Override
      public void digitalStatus(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, Object ds) {
	 try { fillQueue(device,status(device,ds),error); }
	 catch(Exception ex) { pli("Status "+device+" : "+ex);  }
      }
      
      @Override
      public void update(DataEvent e, DataEvent f) { 
      }

      public void setupEvents() {
         for(int ii=0; ii<deviceIndices.length; ii++) {
            ClockEvent clockEvent = new ClockEvent(deviceIndices[ii], true);
            clockEvent.addObserver(this);
         }
      }

      /**
       * Picks what to read from the status by the setup's raw property code: -1 gives the raw int,
       * 2 to 6 give on/off, polarity or remote as 1 or 0 (3 and 5 inverted), and any other code
       * reads 0.
       */
      private double status(WhatDaq device, Object ds) throws Exception {
	 double reading = 0;
	 try {
	    int idx = ((Integer)map.get(key(device))).intValue();
	    switch(propertyIndices[idx]) {
	       case -1 : reading = ((BasicStatus)ds).getRawInt(); break;
	       case 2  : reading = ((BasicStatus)ds).isOn() ? 1. : 0.;  break;
	       case 3  : reading = ((BasicStatus)ds).isOn() ? 0. : 1.;  break;
	       case 4  : reading = ((BasicStatus)ds).isPositive() ? 1. : 0.;  break;
	       case 5  : reading = ((BasicStatus)ds).isPositive() ? 0. : 1.;  break;
	       case 6  : reading = ((BasicStatus)ds).isRemote() ? 1. : 0.;  break;
	    }
            return reading;
         }
	 catch(Exception ex) { throw ex; }
      }
      
      /**
       * A scalar value is copied into every slot of the entry, so an entry with num 3 fills three
       * slots with the same number.
       */
      private void fillQueue(WhatDaq device, double reading, int error) throws Exception {
	 try {
	    timeStamp = System.currentTimeMillis();
	    int idx = ((Integer)map.get(key(device))).intValue();
	    int off = 0;
	    // The entry's first slot is the sum of num over the entries before it; with counts 2, 1, 4
	    // the third entry starts at 3.
	    for(int ii=0;ii<idx;ii++) off += num[ii];

            // fill all w/ same value
	    for(int ii=0;ii<num[idx];ii++) data[off+ii] = reading;
	    errors[idx] = error;

	    if(!allRead) read.put(key(device),new Boolean(true));
         }
	 catch(Exception ex) { throw ex; }
      }

      /**
       * Copies an array into the entry's slots in order.
       */
      private void fillQueue(WhatDaq device, double[] readings, int error) throws Exception {
	 try {
	    timeStamp = System.currentTimeMillis();
	    int idx = ((Integer)map.get(key(device))).intValue();
	    int off = 0;
	    for(int ii=0;ii<idx;ii++) off += num[ii];
	    for(int ii=0;ii<num[idx];ii++) {
	       // A delivery shorter than num fills its missing slots with 0, and elements beyond num
	       // are ignored.
	       data[off+ii] = ii<readings.length ? readings[ii] : 0.;
	    }
	    errors[idx] = error;
	    if(!allRead) read.put(key(device),new Boolean(true));
         }
	 catch(Exception ex) { throw ex; }
      }

      /**
       * Recomputes the flag on each call and stops at the first device without data; once it is
       * true, fillQueue stops updating the read map.
       */
      public boolean allRead() {
         allRead = true;
	 for(int ii=0; allRead && ii<deviceIndices.length; ii++) {
	    int pi = propertyIndices[ii]==0 ? 12 : propertyIndices[ii]==1 ? 13 : 4;
	    Object found = read.get(key(deviceIndices[ii],pi,off[ii]));
            allRead = (found==null) ? false : ((Boolean)found).booleanValue();
	 }
	 return allRead;
      }   
   }

}
