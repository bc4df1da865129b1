/*
 * A thread joins a multicast group on port 6800 and hands each received packet to its client's
 * callback until leaveGroup is called. The same packet object and buffer are reused for every
 * receive, so a client must copy any data it keeps after callback returns.
 */
package gov.velvetro.controls.fe.irm.Classic.Protocol;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * A MulticastServer thread joins a multicast group and passes every
 * received packet to its client.
 *
 */
public class MulticastServer extends Thread {

  final static int PORT6800 = 6800;
  final static String MCASTIP = "239.128.2.";
  MCClient client;
  String ip = "240";
  byte[] buffer = new byte[9000];
  MulticastSocket ms;
  InetAddress group;
  boolean active = true;
  DatagramPacket packet;

  public MulticastServer(MCClient client, String ip) {
    super("MulticastServer");
    this.client = client;
    try {
      // The group address is the fixed prefix followed by the ip argument.
      group = InetAddress.getByName(MCASTIP + ip);
      ms = new MulticastSocket(PORT6800);
      ms.joinGroup(group);
      packet = new DatagramPacket(buffer, buffer.length);
    }
    catch (Exception e) {
      e.printStackTrace();
      // Setup failed, so run returns at once.
      active = false;
    }
  }

  public void run() {
    while (active) {
      try {
        // receive shrinks the length to the last packet's size, so it is reset to the full buffer
        // before each receive.
        packet.setLength(buffer.length);
        ms.receive(packet);
        client.callback(packet);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Closing the socket makes a blocked receive throw; the exception is printed and the loop then
   * ends because active is false.
   */
  public void leaveGroup() {
    active = false;
    System.out.println("leaving - " + group.toString());
    try {
      ms.leaveGroup(group);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    ms.close();
  }

}
