/*
 * Sends booster monitor statistics to a client logging data acquisition job under the logging name
 * BOOMON. startLogger builds the job from a logging source, a disposition and a queueing item,
 * taking its DaqUser from ApplicationManager when that is initialized and creating its own
 * otherwise. logDevicePoint then queues seven values per device and time through the shared item,
 * and stopLogger flushes the item, stops the job and, in the standalone case, drops user
 * connections. The job field marks whether the logger is running.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;

class BMLogger
{
   /**
    * Lock object guarding stopLogger's check and clearing of job.
    */
   private final Object 		dummy = new Object();
   private DaqUser      		user;
   private DataSource   		from;
   private ClientLoggingDisposition      		to;
   private ClientLoggingItem        item;
   private DataEvent            event;
   private DaqJobControl        control;


   private DaqJob               job = null;

   public BMLogger()
   {
   }


   public boolean startLogger()
   {
      System.out.println("DEBUG startLogger called");
      boolean rvalue = false;
      // Already started so log it and return true
      if (job != null) {
         System.err.println("Logger already started so skip.");
         return true;
      }

      try
      {
         if (ApplicationManager.isInitialized()) {
            user = (DaqUser)ApplicationManager.getDaqUser();
         }
         else {
            System.err.println("Logger: ApplicationManager is not initialized so use new DaqUser");
            String uname = System.getProperty("user.name");
            user = new DaqUser(uname, "daqserver.example");
         }
         from = new ClientLoggingSource();
         event = new DefaultDataEvent();
         control = new DaqJobControl();

		 to = new ClientLoggingDisposition("BOOMON");
         System.out.println("DEBUG to " + to);
         item = new ClientLoggingItem(false, to);
         System.out.println("DEBUG item " + item);

         job = new DaqJob(from, to, item, event, user, control);
         job.start();

         System.out.println("BMLogger item: " + item);
         System.out.println("BMLogger job: " + job);

         rvalue = true;
      }
      catch (Exception ex)
      {
         System.err.println("Error starting logger job: " + ex);
		ex.printStackTrace();
      }

      return rvalue;
   }

   public boolean stopLogger()
   {
      System.out.println("DEBUG stopLogger called");
      boolean rvalue = false;
      // No job, return rvalue = false

      synchronized(dummy) {
      if (job != null) {
         try
         {
  		// Flushing first hands on points still queued in item before the job stops.
  		FlushBuffer();
            job.stop();
            job = null;
		// Only a DaqUser this class created itself is disconnected; one supplied by
		// ApplicationManager is left connected.
		if (!ApplicationManager.isInitialized()) {
			System.out.println("Disconnecting standalone user connection in logger stop method");
			DaqUser.disconnectAll();
		} 
            rvalue = true;
         }
         catch (Exception ex)
         {
            System.err.println("Error stopping logger job: " + ex);
         }
            // Cleared again so that a failed stop still leaves the logger marked as stopped and
            // startLogger can build a fresh job.
            job = null;
      }
      }

      return rvalue;
   }


  private void logPoint(String device, Date date, double value){
   // item stays null until startLogger has run, so points logged before that are reported and
   // dropped.
   if(item != null){
    item.queue(device, date, value);
   }else{
    System.err.println("ERROR:item is null in logPoint. Cannot Log!!!");
   }
      
   }

   public void logDevicePoint(String device, Date date, int cnum, int npoint, 
                              double ave, double sig, double sig2, boolean bflag, 
                              double bid)
   {
      // The regex ".:" matches any character followed by a colon, so "B:ql1" becomes "G_QL1"; the
      // seven values go out as elements [1] to [7] of that name, with the flag stored as 1.0 or
      // 0.0.
      String bareDevice = device.replaceAll(".:","G_").toUpperCase();
      logPoint(bareDevice+"[1]",date,(double)cnum);
      logPoint(bareDevice+"[2]",date,(double)npoint);
      logPoint(bareDevice+"[3]",date,ave);
      logPoint(bareDevice+"[4]",date,sig);
      logPoint(bareDevice+"[5]",date,sig2);
      if (bflag) logPoint(bareDevice+"[6]",date,1.0);
      else       logPoint(bareDevice+"[6]",date,0.0);
      logPoint(bareDevice+"[7]",date,bid);
   }

   public void FlushBuffer(){
    try{
        item.flush();
        
        System.out.println("Logger flush at stop successful");
        
   }catch(Exception ex){
     System.err.println("Logger flush exception: " + ex);
   }
  }
  
//--------- test main ----------------------------------------------------------
   public static void main(String[] argv)
   {
      String dname = "B:ql1";
      BMLogger blog = new BMLogger();
      blog.startLogger();

      Date d = new Date();
      String uname = System.getProperty("user.name");
      // Builds a numeric id from the user name hash and the date string hash joined by a dot.
      String sid = uname.hashCode()+"."+d.toString().hashCode();
      // a negative second hash gives ".-"; drop the minus so the string parses as a double
      sid = sid.replaceAll(".-",".");
      double id = (Double.valueOf(sid)).doubleValue();
      int cn = ClockEvent.clockEventNameToNumber("15_HZ");
      double ave = 1.5;
      double sx = 0.3;
      double sx2 = 0.1;
      for (int i = 0; i < 5; i++) {
         ave += i;
         sx += 0.02*i;
         sx2 += 0.001*i;
         blog.logDevicePoint(dname,d,cn, i,ave,sx,sx2, true, id);
      }

      // try logging with bad flag
      for (int i = 11; i < 15; i++) {
         ave -= i*0.1;
         sx  -= 0.002*i;
         sx2 -= 0.0001*i;
         blog.logDevicePoint(dname,d,cn, i,ave,sx,sx2, false, id);
      }
// Shows the replacement: "-1234.-5678" prints as "-1234.5678", while the leading minus stays
// because no character precedes it.
String abc = "-1234.-5678";
System.out.println(abc.replaceAll(".-","."));
      blog.stopLogger();
      System.exit(0);
   }
}
