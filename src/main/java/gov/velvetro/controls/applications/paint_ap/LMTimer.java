/*
 * Wraps a TimerChannel and records its delay, reference events and on state at construction. After
 * the setters have changed the timer, Restore puts those values back. Reference events are masked
 * to their low 8 bits each time they are read.
 */
package gov.velvetro.controls.applications.paint_ap;

import gov.velvetro.controls.daq.items.TimerChannel;

public class LMTimer {
   private TimerChannel  timer;
   private int[] curr_ref;
   private int[] save_ref;
   private double curr_delay;
   private double save_delay;
   private boolean save_state;
   
   public LMTimer(String name)
   {
     timer = new TimerChannel(name);   
	 
	 curr_delay = timer.getDelay(); save_delay = curr_delay;
	 curr_ref = timer.getReferenceEvents();
	 
	 if(curr_ref != null) {
	   for(int i = 0; i < curr_ref.length; i++)
	     curr_ref[i] &= 0xff;
	   save_ref = curr_ref;
	 }
	 
	 save_state = isOn();
   }
   
   public String getName()
   {
     return timer.getName();
   }
   
   public double getDelay()
   {
     return timer.getDelay();
   }
   
   public int[] getReferenceEvents()
   {
     // Reads from the channel again on every call instead of returning the saved events.
     curr_ref = timer.getReferenceEvents();
	 
	 if(curr_ref != null) {
	   for(int i = 0; i < curr_ref.length; i++)
	     curr_ref[i] &= 0xff;
	 }
	 
	 return curr_ref;
   }
   
   public boolean isOn()
   {
     return timer.isOn();
   }
   
   public void Restore()
   {
     // Restores the delay, then the events, then the on or off state last.
     timer.setDelay(save_delay);
	 
	 // If no events could be read at construction, the timer's current events are left as they
	 // are.
	 if(save_ref != null)
	   timer.setEvents(save_ref);
	   
	 timer.timerOn(save_state);
   }
   
   public void timerOn(boolean on)
   {
     timer.timerOn(on);
   }
   
   public void setDelay(double delay)
   {
     timer.setDelay(delay);
   }
   
   public void setEvents(int[] events)
   {
     timer.setEvents(events);
   }
   
}
