/*
 * Holds one destination's send count; AcnetWrite creates one per trunk.node and message kind on
 * the first send, then increments nodeCount for each later send.
 */
package gov.velvetro.controls.acnet;

import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;

/**
 * Counts the messages sent to one node, for recordkeeping purposes
 */
class NodeMessageCounter
{
	String nodeName;
	int nodeCount = 0;
	int trunkNode = 0;
    
    NodeMessageCounter (AcnetHeader hdr)
    {
        nodeName = AcnetNodeInfo.nodeName(hdr.getDestinationTrunk(), hdr.getDestinationNode());
        // Each part is masked to one byte before packing, so trunk 9 and node 26 give 0x091A.
        trunkNode = (hdr.getDestinationTrunk() & 0xFF) << 8 | (hdr.getDestinationNode() & 0xFF);
        // A node with no known name is labelled by its hex key, so that example becomes "0x91a".
        if (nodeName == null) nodeName = "0x" + Integer.toHexString(trunkNode & 0xffff);
    }

}
