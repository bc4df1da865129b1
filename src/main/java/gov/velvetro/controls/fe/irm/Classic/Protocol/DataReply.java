/*
 * Waits on the request's socket for one reply of up to 9000 bytes and returns the payload after
 * the 8-byte header, throwing when the list number or the status byte does not match or the stated
 * length is out of range.
 */
package gov.velvetro.controls.fe.irm.Classic.Protocol;

import java.net.DatagramPacket;

public class DataReply {

  public byte[] getData(DataRequest req) throws Exception  {
    byte[] data = new byte[9000]; 
    DatagramPacket packet = new DatagramPacket(data, data.length);
    try {
      req.socket.receive(packet);
    }
    catch (Exception e) {
      throw new Exception("getData Error: " + e);
    }
    if (data[5] != req.listNumber) throw new Exception("LstNum Err: " + data[5] + "=" + req.listNumber + " status=" + data[6]);
    if (data[7] != 0) {
        throw new Exception("Msg Err = " + data[7]);
    }
    // Bytes 0-1 give the total length, big-endian; 0x00 0x18 means 24 - 8 = 16 payload bytes,
    // which is accepted only if at least 24 bytes arrived.
    int length = ((data[0] & 0xFF) << 8) + (data[1] & 0xFF) - 8;
    if (length < 0 || length > packet.getLength() - 8) {
        throw new Exception("Length Err = " + (length + 8) + " received=" + packet.getLength());
    }
    byte[] buf = new byte[length];
    for (int i = 0; i < length; i++) {
      buf[i] = data[i + 8];
    }
    return buf;
  }

}
