/*
 * Describes a host for service clients, giving its names, its node, a big-save choice and a ping
 * device for each client.
 */
package gov.velvetro.controls.daq.consolidate;

public interface FrontEndServiceHostInterface {

    public String getServiceHostDescription();
    public String getServiceHostName();
    public AcnetNodeInfo getAcnetNodeInfo();
    public boolean doClientBigSave();
    public String getPingDevice(FrontEndServiceClientInterface client);

}
