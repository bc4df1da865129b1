/*
 * Asks for ten days of logged data on three named channels through one shared plot disposition,
 * then prints each batch whose timestamps fall outside the window or go backwards. main sets the
 * window in milliseconds, builds the retrieval event and then scales the bounds to microseconds to
 * match the callback. The callback keeps the last timestamp seen for each channel so that the next
 * batch can be compared with it. The job is started and waited on, and then the process exits.
 */
package gov.velvetro.controls.tools.functors;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;

import java.util.Date;

public class BugDemo
{
    static private long t1, t2;
    /**
     * One slot per channel, indexed by the last digit of the logged name minus one; only three
     * slots exist, so a name ending in 4 or more would throw ArrayIndexOutOfBoundsException.
     */
    static private long[] theTimestamp={0L,0L,0L};

  
  public static void main(String[] p) { 
    t2=System.currentTimeMillis();
    // 86400*10*1000 is 864,000,000, which still fits in an int before it is widened to long.
    t1=t2-86400*10*1000;  // 10 days ago
    
   
     DataLoggerRetrievalItem theDataRetrievalItem = new DataLoggerRetrievalItem();
     GenericPlotDisposition disp=new GenericPlotDisposition();
     disp.establishCallback(new PlotCallback(){
         public void plotData(Object oreq, java.util.Date date, CollectionContext ccts, int error, int np, long[] timestamp,
         short[] severity, double[] plotdata)
         {
             String pvName=((DataLoggerPlotRequest)oreq).getLoggedName();
             // A name whose last character is not a digit would throw NumberFormatException here,
             // before the error check.
             int ix=Integer.parseInt(pvName.substring(pvName.length()-1))-1; // H1 gives 0, H2 gives 1, etc.
             if(np<=0 || error!=0) {pln("Got error! "+error+" np="+np);return;}
             if(timestamp==null) {pln("microsecs==null!"); return;}
             // Timestamps are microseconds, so dividing by 1000 gives the milliseconds that Date
             // expects.
             if(theTimestamp[ix]>timestamp[0])
             {
               pln("Here we are - our timestamp is "+new Date(theTimestamp[ix]/1000) + " and we got "+new Date(timestamp[0]/1000));
             }
             if(timestamp[0]<t1)
             {
               pln("Here we are - we got timestamp < t1 "+new Date(timestamp[0]/1000));
             }
             if(timestamp[np-1]>t2)
             {
               pln("Here we are - we got timestamp > t2 "+new Date(timestamp[np-1]/1000));
             }
             // Stored only after the checks, so the next batch is compared with where this batch
             // ended.
             theTimestamp[ix]=timestamp[np-1];
         }
     });

     // The event takes millisecond Dates, so it must be built before t1 and t2 are scaled below.
     LoggerRetrievalEvent theEvent = new LoggerRetrievalEvent(new Date(t1),
                                                              new Date(t2),
                                                              false,
                                                              0,
                                                              0,
                                                              0,
                                                              -1,
                                                              "p,1000,true");
     // timestamps delivered to the callback are in microseconds
     t1*=1000L;
     t2*=1000L;
     // All three requests share disp, so a single callback sees every channel's batches.
     theDataRetrievalItem.add(new DataLoggerPlotRequest("T:A0LLH1",disp));
     theDataRetrievalItem.add(new DataLoggerPlotRequest("T:A0LLH2",disp));
     theDataRetrievalItem.add(new DataLoggerPlotRequest("T:A0LLH3",disp));
     
     try{
         DaqUser user=new DaqUser("test","PASSWORD");
         DataLoggerSource ds = new DataLoggerSource("Backup");
         DaqJob aJob = new DaqJob(ds,disp,theDataRetrievalItem,theEvent,user,new DaqJobControl(null,null,null,true));
         aJob.start();
         aJob.waitForCompletion();
     }
     catch(Exception e)
     {
         e.printStackTrace();
     }
     // Ends the process even if other non-daemon threads are still running.
     System.exit(0);
  }
    static void pln(Object v)
  {System.out.println(v);}
}
