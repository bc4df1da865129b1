/*
 * Builds one request packet for a list type and a list of idents, and sends it over UDP to port
 * 6800 of the server node. The constructor fixes the list type and the per-ident length, the
 * setters adjust bytes requested, event and node, and send lays out a 14-byte header followed by
 * the idents. The socket opened by send stays with the request so that DataReply can read the
 * answer from it, which means send must come before DataReply.getData.
 */
package gov.velvetro.controls.fe.irm.Classic.Protocol;

import gov.velvetro.controls.fe.irm.Classic.Device.Ident;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

/**
 * A data request is used to send data request to read
 * a battery of devices.
 *
 */
public class DataRequest {

  /**
   * The header and idents must fit in 500 bytes; with 4-byte idents that allows at most 121
   * idents, since 14 + 4 × 121 = 498.
   */
  byte[] req = new byte[500];
  int msgLen;
  int listType;
  int numOfListTypes;
  int period;
  int identLength = 4;
  int bytesRequested;
  public int listNumber;
  int serverMode;
  /**
   * Null until the Vector constructor or setServer supplies a list.
   */
  Vector<Ident> idents = null;
  Ident serverIdent = new Ident();
  DatagramSocket socket = null;
  InetAddress inetaddress = null;

  public DataRequest(int ltype, Vector<Ident> vector) {
    idents = vector;
    serverIdent = idents.elementAt(0);
    initReq(ltype);
  }

  public DataRequest(int ltype, int node) {
    initReq(ltype);
  }

  /**
   * Sets the per-ident length: 4 for node plus channel, 6 for node plus a 32-bit address, and 2
   * for type 30. Type 19 reads idents, so it needs the Vector constructor.
   */
  void initReq(int ltype) {
    listType = ltype;
    switch (ltype) {
      case 0:
        identLength = 4;
        break;
      case 1:
        identLength = 4;
        break;
      case 2:
        identLength = 4;
        break;
      case 3:
        identLength = 4;
        break;
      case 4:
        identLength = 4;
        break;
      case 5:
        identLength = 4;
        break;
      case 19:
        identLength = 6;
        bytesRequested = 4;
        req[14] = 0x20;
        req[15] = 0x20;
        req[16] = 0x20;
        req[17] = 0x20;
        req[18] = 0x20;
        req[19] = 0x20;
        String name = idents.elementAt(0).name;
        for (int i = 0; i < name.length(); i++) req[14 + i] = (byte) name.charAt(i);
        break;
      case 20:
        identLength = 6;
        break;
      case 21:
        identLength = 4;
        break;
      case 22:
        identLength = 4;
        break;
      case 23:
        identLength = 4;
        break;
      case 24:
        identLength = 4;
        break;
      case 25:
        identLength = 4;
        break;
      case 29:
        identLength = 6;
        break;
      case 30:
        identLength = 2;
        break;
      case 70:
        identLength = 4;
        break;
      default:
        break;
    }
  }

  public void size(int num) {
    bytesRequested = num;
  }

  public void setEvent(int eventNum) {
    byte b = req[7];
    req[6] = (byte) eventNum;
    req[7] = (byte) (b | 0x80);
  }

  /**
   * Without an ident list, the server ident becomes the only ident; with the Vector constructor,
   * it changes the node of the first ident itself.
   */
  public void setServer(int node) {
    serverIdent.node = node;
    if (idents == null) {
      idents = new Vector<Ident>();
      idents.addElement(serverIdent);
    }
  }

  public void send() {
    listNumber = new ListNumbers().get();
    numOfListTypes = 1;
    // One 4-byte ident gives 4 × 1 + 14 = 18 bytes.
    msgLen = identLength * idents.size() + 14;
    req[0] = (byte) (msgLen >> 8);
    req[1] = (byte) (msgLen);
    req[2] = (byte) (serverIdent.node >> 8);
    req[3] = (byte) (serverIdent.node);
    req[4] = (byte) (0x20 | serverMode);
    req[5] = (byte) (listNumber);
    req[6] = (byte) (period);
    // OR keeps the 0x80 flag that setEvent may have set.
    req[7] = (byte) (req[7] | numOfListTypes);
    // The high nibble is the ident length and the low bits are the upper count bits; e.g. three
    // 6-byte idents give 0x60 here and 3 in byte 9.
    req[8] = (byte) ((identLength << 4) + (idents.size() >> 8));
    req[9] = (byte) (idents.size());
    req[10] = (byte) (listType);
    req[12] = (byte) (bytesRequested >> 8);
    req[13] = (byte) (bytesRequested);
    for (int i = 0; i < idents.size(); i++) {
      Ident id = idents.elementAt(i);
      req[(i * identLength) + 14] = (byte) (id.node >> 8);
      req[(i * identLength) + 15] = (byte) (id.node);
      if (identLength == 4) {
        req[(i * identLength) + 16] = (byte) (id.channel >> 8);
        req[(i * identLength) + 17] = (byte) (id.channel);
      }
      else {
        req[(i * identLength) + 16] = (byte) (id.address >> 24);
        req[(i * identLength) + 17] = (byte) (id.address >> 16);
        req[(i * identLength) + 18] = (byte) (id.address >> 8);
        req[(i * identLength) + 19] = (byte) (id.address);
      }
    }

    try {
      inetaddress = InetAddress.getByName(new String("NODE0"  + Integer.toHexString(serverIdent.node) + ".frontend.example"));
      // Closes the socket from any previous send; the 1000 ms timeout bounds how long
      // DataReply.getData waits.
      if (socket != null) socket.close();
      socket = new DatagramSocket();
      socket.setSoTimeout(1000);
      DatagramPacket packet = new DatagramPacket(req, msgLen, inetaddress, 6800);
      socket.send(packet);
    }
    catch (Exception e) {
      // Failures are only printed, so send returns normally either way.
      System.err.println("openSocket ERR: " + e);
    }
  }

}
