/*
 * Management interface for reading jobs, with no attributes beyond ClientJobMBean.
 */
package gov.velvetro.controls.service.dmq.impl2;

public interface ClientReadingJobMBean extends ClientJobMBean {
}
