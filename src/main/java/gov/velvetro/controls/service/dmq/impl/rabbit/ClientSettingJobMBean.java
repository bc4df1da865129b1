/*
 * Adds the sent, attempted-setting and received-reply counters to management.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

public interface ClientSettingJobMBean extends ClientJobMBean {

    long getSentCount();

    long getSettingCount();

    long getReceivedCount();
}
