/*
 * Describes a service client that runs on a front-end host, exposing its id, names, ping settings,
 * node details and node-item view.
 */
package gov.velvetro.controls.daq.consolidate;

import gov.velvetro.controls.daq.items.FrontEndNodeItem;

public interface FrontEndServiceClientInterface {

    public int getServiceClientId();
    public boolean shouldPing();
    public String getPingDevice();
    public FrontEndServiceHostInterface getClientHost();
    /**
     * The first method gives the hosting node and the second gives the client's own node;
     * FrontEndServices reads the host's node to build names and status lookups.
     */
    public AcnetNodeInfo getHostAcnetNodeInfo(); 
    public AcnetNodeInfo getAcnetNodeInfo();
    public String getServiceClientName();
    public boolean isFrontEndClient();
    
    public FrontEndNodeItem getNodeItem(boolean showPS, boolean showSSC, boolean showSS,
            boolean showVA, boolean showUA, boolean fastFEInfo);
    
    public boolean doBigSave();
    
}
