/*
 * Management view of the DPM job factory: purge rate, DAQ user count, purge.
 */
package gov.velvetro.controls.service.dmq.impl.dpm;

public interface DPMJobFactoryMBean {

    int getPurgeRate();

    void setPurgeRate(int rate);

    int getDaqUserCount();

    int purge();
}
