/*
 * Runs one data acquisition job on its own thread. The job is built from a source, disposition,
 * item and event that the setters fill in before start, or it is a ready DaqJob given through
 * setJob. run builds the job only when none was given, then starts it and blocks until it
 * completes, so stopJob called from another thread is how an unfinished job ends early.
 */
package gov.velvetro.controls.daq.tools;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.DefaultDaqItem;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;

public class JobThread extends Thread {

    DataItem    item            = new DefaultDaqItem();                  
    DataEvent   when            = new DefaultDataEvent();
    DataSource  from            = new AcceleratorSource();
    DataSource  to              = null;
    DaqJob      job             = null;
    DaqJobControl jcl           = new DaqJobControl(null, null, null, true);
    DaqUser     user            = null;

    public void setSource( DataSource s ) { from = s;    }
    public void setItem( DataItem i ) {     item = i;    }
    public void setDisposition( DataSource s ) { to  = s;    }
    public void setEvent(       DataEvent  e ) {  when = e; }
    public void setJobControl(  DaqJobControl j ) { jcl = j;    }
    public void setUser(        DaqUser   u )      { user = u;   }
    public void setJob(  DaqJob j )               { job = j;   }
    

    protected void pln( String s) { System.out.println(s);}
    
    public void stopJob()
    {
    try {
        // Stops only a job that exists, has a user and still exists, so a call before run or after
        // completion does nothing.
        if( job != null && job.getUser() != null && job.stillExists())
            job.stop();
    } catch ( AcnetException e) {
        System.out.println("Acnet Exception in JobThread: " + e ); 
    } catch ( RemoteException e) {
        pln("Remote Exception in JobThread: " + e);
    }
    
    }
    public void run()
    {
    long t1 = System.currentTimeMillis();
    try {
            if( job == null) {
    
            // Without a disposition there is nothing to build; returning here also skips the
            // elapsed time message.
            if( to == null) {
            pln("JobThread: nothing to run!!!");
            return;
            }
            
            // A missing user falls back to a fixed default user name.
            if( user == null)
            user = new DaqUser("DaeTest");
    
        job = new DaqJob(from, to, item, when, user, jcl);   
            } 
        

        job.start();
        
        job.waitForCompletion();

    } catch ( AcnetException e) {
        pln("Acnet Exception in JobThread: " + e); 
    } catch ( RemoteException e) {
        pln("Remote Exception in JobThread: " + e);
    }
    
    // Milliseconds times .001 gives seconds, e.g. 2500 ms prints 2.5; this also prints after a
    // caught exception.
    pln("Job thread completed ... Elasped time " 
                + .001*(System.currentTimeMillis()-t1) + " seconds" );
    
    }// end of run

}
