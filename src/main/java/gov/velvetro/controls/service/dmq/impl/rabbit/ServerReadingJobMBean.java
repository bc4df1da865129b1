/*
 * Adds counts of readings received and readings published.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

public interface ServerReadingJobMBean extends ServerJobMBean {

	long getSentCount();

	long getReadingCount();

}
