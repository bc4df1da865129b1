/*
 * Counts one step on a ProgressCounter when the job thread ends, whether through stopJob or the
 * end of run.
 */
package gov.velvetro.controls.daq.tools;

import gov.velvetro.controls.tools.dialogs.ProgressCounter;

public class JobThreadWProgress extends JobThread {

   ProgressCounter pc = null; 
   
   public JobThreadWProgress( ProgressCounter _pc )
   {
   pc = _pc;
   }
   
   /**
    * Set when run begins and cleared by whichever of stopJob or the end of run comes first, so the
    * counter goes up once; this stopJob does not call the parent's.
    */
   boolean flag = false;
   
   public void stopJob()
   {
	   if ( flag ) {
	    flag = false;	   
     	if ( pc != null )
     	pc.inc();  	
	   }
   }
   
   public void run() 
   {
	   flag = true;
       super.run(); 
       if ( flag ) {
        flag = false;	   
    	if ( pc != null )
      	pc.inc(); 
       }
	   
   } 
}
