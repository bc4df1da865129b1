/*
 * Each construction starts a timer that runs an Updater every 60 seconds, first after 60 seconds.
 */
package gov.velvetro.controls.applications.pbarPerformancePlots;

import java.util.Timer;

public class StackOMeter
{

  private static Timer myTimer;
  private static Updater myUpdater;

  
   public StackOMeter()
   {
    myTimer=new Timer();
    myTimer.schedule(myUpdater=new Updater(), 60*1000, 60*1000);

   }
}
