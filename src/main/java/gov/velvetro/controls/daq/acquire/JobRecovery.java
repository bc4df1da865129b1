/*
 * Runs a background thread that calls engineRecovery on one DaqUser every five seconds until
 * stopRecovery is called, checking in with a ThreadMonitor around each call.
 */
package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.daq.events.ThreadMonitor;

class JobRecovery extends Thread
{
    private DaqUser du = null;
    private boolean isStopRecovery = false;
    
    JobRecovery(DaqUser user)
    {
        du = user;
        this.setName("JobRecovery_" + user.getName());
   }
    
    @Override
    public void
    run()
    {
        ThreadMonitor threadMonitor = new ThreadMonitor("JobRecovery");
        while (true)
        {
            try
            {
                Thread.sleep(5000);
                // The stop flag is read only after each sleep, so a stop takes effect up to five
                // seconds later and drops the DaqUser reference.
                if (isStopRecovery)
                {
                    du = null;
                    return;
                }
                threadMonitor.yieldCheck("before engineRecovery", null, null);
                this.du.engineRecovery();
                threadMonitor.yieldCheck("after engineRecovery", null, null);
            }
            catch (InterruptedException x) 
            { 
                // An interrupt is only logged and the loop keeps going; only isStopRecovery ends
                // the thread.
                System.out.println("JobRecovery sleep X: " + x.getMessage());
            }
        }
    }
    
    public void
    stopRecovery()
    {
        isStopRecovery = true;
    }
}
