package gov.velvetro.controls.applications.boosterMonitor;

import java.util.Date;

/**
 * One monitoring step. BMActionList runs several of them behind this same interface.
 */
public interface BMAction {
   
   /**
    * set the parameters after instantiating.
    */
   public void setParameters();

   /**
    * execute the action
    */
   public boolean execute();
   
   /**
    * Pass it something for it to process
    */
   public void setData(DeviceStat data, Date timestamp);
   
   
   public void setClockString(String mstr, long delay);
}
