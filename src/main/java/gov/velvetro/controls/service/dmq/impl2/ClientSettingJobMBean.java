/*
 * Management interface adding setting-enabled state and successful setting count to client-job
 * attributes.
 */
package gov.velvetro.controls.service.dmq.impl2;

public interface ClientSettingJobMBean extends ClientJobMBean {

    boolean isSettingEnabled();

    int getSettingCount();
}
