/*
 * Records a header's destination node name and a packed trunk/node key, with nodeCount starting at
 * zero.
 */
package gov.velvetro.controls.acnet.impl.java;

import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;

/**
 * Counts the number of requests for a Node
 **/
class NodeMessageCounter {
    String nodeName;
    int nodeCount = 0;
    int trunkNode = 0;

    NodeMessageCounter(JavaAcnetHeader header) {
        nodeName = AcnetNodeInfo.nodeName(header.getDestinationTrunk(), header.getDestinationNode());
        // Trunk goes in the high byte and node in the low byte, so trunk 9, node 42 gives 0x092A.
        trunkNode = ((header.getDestinationTrunk() & 0xff) << 8) | (header.getDestinationNode() & 0xff);
        if (nodeName == null) {
            // With no known name, the hex key stands in, such as "0x92a".
            nodeName = "0x" + Integer.toHexString(trunkNode & 0xffff);
        }
    }
}
