/*
 * Timer that clicks the schedule's home menu item to refresh the view. enableRefreshTimer(true)
 * schedules a task that wakes every minute after a one-minute delay, but the task acts only at
 * minute 0 or 30, about twice an hour. enableRefreshTimer(false) cancels the task created by the
 * last enable.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import gov.velvetro.controls.framework.swing.JControlsMenuItem;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

public class BOSScheduleRefreshTimer extends Timer
{
	private ScheduleRefreshTimerTask scheduleRefreshTimerTask;
	
	public BOSScheduleRefreshTimer()
	{
	}
	
	public void enableRefreshTimer(Boolean pEnable)
	{
		if(pEnable)
		{
			scheduleRefreshTimerTask = new ScheduleRefreshTimerTask();

			// Refresh schedule every minute if needed
			this.schedule(scheduleRefreshTimerTask,60000,60000);
		}
		else
		{   
			scheduleRefreshTimerTask.cancel();
		}
	}
	
	
    /////////////////////////////////////////////////////////////
    // Class TimerTask
    /////////////////////////////////////////////////////////////

    private class ScheduleRefreshTimerTask extends TimerTask
    {
    	public ScheduleRefreshTimerTask()
        {
        }

    	public synchronized void run()
        {
        	Calendar cal = Calendar.getInstance();           
            
        	// Execute doClick on home menu to refresh schedule
            if(cal.get(Calendar.MINUTE) == 0 || cal.get(Calendar.MINUTE) == 30)
        	{
            	// Queued with invokeLater because a TimerTask runs on the Timer's background
            	// thread, and Swing components belong on the event dispatch thread; the click goes
            	// to the first child of the ScheduleHome widget.
            	SwingUtilities.invokeLater(new Runnable() { public void run() { ((JControlsMenuItem)BossOSchedule.main.getWidget("ScheduleHome").getComponents()[0]).doClick(); } });
        		
        		System.out.println("Schedule Auto Refreshed: " + cal.getTime());
        	}        
        }
    }
}
