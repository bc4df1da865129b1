/*
 * JMX attributes for readings received from the worker and readings sent on.
 */
package gov.velvetro.controls.service.dmq.impl2;

public interface ServerReadingJobMBean extends ServerJobMBean
{
	public abstract int getReadingCount();
	public abstract int getSentCount();
}
