/*
 * Asks one node for 8 bytes with a list-type-70 request and returns the payload of the reply.
 */
package gov.velvetro.controls.fe.irm.Classic.PCFrontend;

import gov.velvetro.controls.fe.irm.Classic.Protocol.DataReply;
import gov.velvetro.controls.fe.irm.Classic.Protocol.DataRequest;

public class Tables {

  DataRequest ss;
  byte[] buf;

  public Tables(int node, int type) {
    ss = new DataRequest(70, type);
    ss.setServer(node);
  }

  public Tables(String devName) {
  }

  public byte[] get() {

    ss.size(8);
    ss.send();

    DataReply dd = new DataReply();

    try {
      // A failed read is ignored, so get returns the previous payload, or null before the first
      // success.
      buf = dd.getData(ss);
    }
    catch (Exception e) {
    }

    return buf;
  }

  public void set(byte[] data) {
  }

}
