/*
 * Management view of the manager for JMX; ClientJobManager implements it and registers itself with
 * the platform MBean server.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import java.util.Date;

public interface ClientJobManagerMBean {

    String getRealm();

    Date getCreationTime();

    int getPurgeRate();

    long getCreatedJobCount();

    long getDisposedJobCount();

    long getPresentJobCount();

    String getStateInfo();

    int purge();

    void dropConnection() throws Exception;
}
