/*
 * Management interface adding whether setting is currently enabled to job-manager attributes.
 */
package gov.velvetro.controls.service.dmq.impl2;

public interface ClientJobManagerMBean extends JobManagerMBean {

    boolean isSettingEnabled();
}
