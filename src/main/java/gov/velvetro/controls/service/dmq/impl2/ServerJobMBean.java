/*
 * Management interface for server jobs that adds nothing to DistributedJobMBean.
 */
package gov.velvetro.controls.service.dmq.impl2;

public interface ServerJobMBean extends DistributedJobMBean
{
}
