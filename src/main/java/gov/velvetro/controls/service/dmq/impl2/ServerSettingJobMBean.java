/*
 * JMX attributes for settings received and for settings the worker completed.
 */
package gov.velvetro.controls.service.dmq.impl2;

public interface ServerSettingJobMBean extends ServerJobMBean
{
	public abstract int getReceivedCount();
	public abstract int getSettingCount();
}
