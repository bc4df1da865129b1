/*
 * Adds the reading job's delivery and reading counters to management.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

public interface ClientReadingJobMBean extends ClientJobMBean {

    long getReceivedCount();

    long getReadingCount();
}
