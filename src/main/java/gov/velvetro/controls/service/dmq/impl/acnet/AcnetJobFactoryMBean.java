/*
 * Management view: read-write purge rate, read-only user count, purge operation.
 */
package gov.velvetro.controls.service.dmq.impl.acnet;

public interface AcnetJobFactoryMBean {

    int getPurgeRate();
    void setPurgeRate(int t);

    int getDaqUserCount();
    
    int purge();

}
