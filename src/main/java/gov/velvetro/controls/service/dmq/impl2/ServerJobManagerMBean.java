/*
 * JMX attributes reporting how many reading and setting requests the dispatcher accepted.
 */
package gov.velvetro.controls.service.dmq.impl2;

public interface ServerJobManagerMBean extends JobManagerMBean
{
	public abstract int getReadingRequestCount();
	public abstract int getSettingRequestCount();
}
