/*
 * Adds counts of setting messages received, settings applied and replies published.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

public interface ServerSettingJobMBean extends ServerJobMBean {

	long getReceivedCount();

	long getSettingCount();

	long getSentCount();

}
