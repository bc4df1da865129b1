/*
 * Receives packets through two callbacks: callback and dataReq.
 */
package gov.velvetro.controls.fe.irm.Classic.Protocol;

import java.net.DatagramPacket;

public interface MCClient {
  public void callback(DatagramPacket dp);
  public void dataReq(DatagramPacket dp);
}
