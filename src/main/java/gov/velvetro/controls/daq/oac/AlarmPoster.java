/*
 * Contract with two boolean queries and a clear returning nothing.
 */
package gov.velvetro.controls.daq.oac;

public interface AlarmPoster
{
    public boolean isAlarmEvent();
    
    public boolean isStatusOfStatus();
    
    public void clear();
}
