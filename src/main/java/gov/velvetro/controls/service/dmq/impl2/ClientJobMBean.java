/*
 * Management interface exposing received data count plus inherited distributed-job attributes.
 */
package gov.velvetro.controls.service.dmq.impl2;

public interface ClientJobMBean extends DistributedJobMBean {

    int getReceivedDataCount();
}
