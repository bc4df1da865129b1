/*
 * MITUNEDaqJobListener receives the events that MITUNEDaqJobCallback dispatches. Every method has
 * an empty default, so an implementer overrides only the events it needs. The error and status
 * pairs differ by whether an event is passed: reading and setting callbacks pass one, and setting
 * completion does not.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import java.util.Date;
import java.util.EventListener;

public interface MITUNEDaqJobListener extends EventListener {
	/**
	 * The value arrives boxed as a Double built from the callback's double.
	 */
	public default void handleDaqJobReading(String deviceName, Date date, MITUNEEvent event, Double value, String units) {};
    public default void handleDaqJobSetting(String deviceName, Date date, MITUNEEvent event, Double value, String units) {};
    public default void handleDaqJobSettingComplete(String deviceName, Date date) {};
    
    public default void handleDaqJobError(String deviceName, MITUNEEvent event, Integer status) {};
    public default void handleDaqJobError(String deviceName, Integer status) {};
    
    public default void handleDaqJobStatus(String deviceName, MITUNEEvent event, Integer status) {};
    public default void handleDaqJobStatus(String deviceName, Integer status) {};
    
    public default void handleDaqJobRestarted() {};
    public default void handleDaqJobRestartFailed(Throwable lastException) {};
    public default void handleDaqJobConnectionLost() {};
    public default void handleDaqJobConnectionReestablished() {};
}
