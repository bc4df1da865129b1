/*
 * Static helpers that turn a data request's trunk and node into node details and route client
 * lookups, counts and lists to OpenAccessHost. A service id taken from the first SSDN byte selects
 * the client on nodes that support open access. Name lookups catch every exception and return
 * null, while status and list lookups return null or an empty list when a step is missing. The
 * class keeps no state of its own.
 */
package gov.velvetro.controls.daq.consolidate;

import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class FrontEndServices implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both initializers only pass through to the matching OpenAccessHost calls.
     */
    public static void initializeFrontEndServices() {
        OpenAccessHost.initializeFrontEndServiceHost();
    }
    
    public static void initializeFrontEndServicesComplete() {
        OpenAccessHost.initializeFrontEndServiceHostComplete();
    }
    
    /**
     * On open-access nodes the id is the first SSDN byte read as unsigned, so a byte of 0x85
     * (-123) gives 133. Other nodes get 0, which getServiceName treats as having no service.
     */
    public static int serviceId(WhatDaq whatDaq) {
        final int trunk   = whatDaq.getTrunk();
        final int node    = whatDaq.getNode();
        if (OpenAccessHost.supportsOpenAccess(trunk, node)) {
            return whatDaq.getSSDN()[0]&0xFF;
        }
        return 0;
    }
    
    public static String getServiceName(WhatDaq whatDaq) {
        try {
            final int trunk = whatDaq.getTrunk();
            final int node  = whatDaq.getNode();
            final AcnetNodeInfo nodeInfo = AcnetNodeInfo.get(trunk, node);
            if (!nodeInfo.isOpenAccessHost() && !nodeInfo.isOpenAccessClient()) {
                return nodeInfo.toString(); // Not OAC/OAH
            }
            int serviceId = serviceId(whatDaq);
            if (serviceId == 0) {
                return nodeInfo.toString(); // Not OAC/OAH
            }
            // Gives "host_client"; a null client throws here, and the catch below turns that into
            // a null result.
            return getClient(nodeInfo, serviceId).getHostAcnetNodeInfo().toString() + 
                "_" + getClient(nodeInfo, serviceId).getServiceClientName();
        } catch (Exception e) {
            // Any failure, such as a node or client that can't be found, yields null instead of a
            // name.
            return null;
        }
    }
    
    public static String getClientHostName(WhatDaq whatDaq) {
        try {
            final int trunk = whatDaq.getTrunk();
            final int node  = whatDaq.getNode();
            final AcnetNodeInfo nodeInfo = AcnetNodeInfo.get(trunk, node);
            if (!nodeInfo.isOpenAccessClient()) {
                return nodeInfo.toString(); // Not OAC
            }
            // Gives "client-node_host-node" for open-access clients.
            return nodeInfo.toString() + "_" + getClient(nodeInfo).getHostAcnetNodeInfo().toString();
        } catch (Exception e) {
            return null;
        }
    }
    
    public static FrontEndServiceClientInterface getClient(AcnetNodeInfo feRecord, int serviceId) {
        // The node record only decides whether a lookup is allowed; the client itself is found by
        // service id alone.
        if (!feRecord.isOpenAccessClient() && !OpenAccessHost.supportsOpenAccess(feRecord.getTrunk(), feRecord.getNode())) {
            return null;
        }
        return OpenAccessHost.getClient(serviceId);
    }
    
    public static FrontEndServiceClientInterface getClient(AcnetNodeInfo feRecord) {
        if (!feRecord.isOpenAccessClient()) {
            return null;
        }
        // Clients found this way are keyed by the node's string form.
        return OpenAccessHost.getClient(feRecord.toString());
    }
    
    public static int getClientCount() {
        int clientCount = 0;
        clientCount += OpenAccessHost.getClientCount();
        return clientCount;
    }
    
    public static List<OpenAccessClient> getClientList(AcnetNodeInfo hostNodeRecord) {
        if (!hostNodeRecord.isOpenAccess()) {
            // Nodes without open access get a fresh empty list, never null.
            return new LinkedList<OpenAccessClient>();
        }
        return OpenAccessHost.getClientList(hostNodeRecord);
    }
    
    /**
     * Goes from the client node to its host and returns the host's status entry keyed by the
     * client id; it returns null if the node, client or host is missing.
     */
    public static FrontEndStatus getPseudoFrontEndStatus(int trunk, int node) {
        final AcnetNodeInfo nodeInfo = AcnetNodeInfo.get(trunk, node);
        if (nodeInfo == null || !nodeInfo.isOpenAccessClient()) return null;
        final FrontEndServiceClientInterface client = getClient(nodeInfo);
        if (client == null) {
            return null;
        }
        final AcnetNodeInfo hostNode = client.getHostAcnetNodeInfo();
        if (hostNode == null) {
            return null;
        }
        return FrontEndStatus.get(hostNode.getTrunk(), hostNode.getNode(), client.getServiceClientId());
    }
    
    public static String dumpPools(boolean doAll, boolean doMedusa, boolean verbose, boolean keyedSt,
            boolean showPS, boolean showSSC, boolean showSS, boolean showVA) {
        return AcnetNodeInfo.dumpFrontEndServices(showPS, showVA, doAll);
    }
    
}
