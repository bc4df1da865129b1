/*
 * Listens for multicast event packets and, after the first pair of 0x12 event codes, fires a
 * one-time trigger on the connection. The constructor joins the group on port 50090 and pauses a
 * second on the caller's thread. run loops on receive and scans only packets tagged ACCEVENT at
 * bytes 8 to 15. A 0x11 resets the pair. The first 0x12 arms it and clears mask while oneshot
 * holds; the second sets bit 0, waits delay ms, sets bit 1 and requests channel 56. Any exception
 * ends the thread.
 */
package gov.velvetro.controls.fe.irm.marv2;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

class GetEvents extends Thread implements MARV2Constants {

  MARV2Frame frame;

  MulticastSocket socket;

  static final int PORTNUMBER = 50090;
  static final int PACKETLENGTH = 4000;
  final int NUMBEROFEVENTS = 32;
  final int FIRSTEVENT = 47;
  final int NEXTEVENT = 4;

  int value;
  boolean pulse = false;

  byte[] data = new byte[PACKETLENGTH];
  DatagramPacket packet = new DatagramPacket(data, data.length);

  byte[] eventBuffer;

  public boolean getEvents = true;
  boolean second12 = false;
  boolean oneshot = true;

  int delay = 66;

  GetEvents(MARV2Frame frame, int trigDelay) {

    this.frame = frame;
    delay = trigDelay;

    try {

      InetAddress group = InetAddress.getByName("239.128.1.4");
      socket = new MulticastSocket(PORTNUMBER);
      socket.joinGroup(group);

      sleep(1000);

    } catch (Exception e) {

      e.printStackTrace();

    }
  }

  public void run() {

    try {

      while (true) {
        // receive shrinks the packet length to the datagram just read, so it is reset each pass;
        // otherwise later, longer packets would be cut short.
        packet.setLength(PACKETLENGTH);

        socket.receive(packet);

        String s = new String(packet.getData(), 8, 8);

        if (s.compareTo("ACCEVENT") == 0) {

          eventBuffer = packet.getData();

          int j = FIRSTEVENT;

          for (int i = 0 ; i < eventBuffer[NUMBEROFEVENTS] ; i++) {

            value = eventBuffer[j] & 0xff;
            if (value == 0x11) second12 = false;
            j += NEXTEVENT;
            if (value == 0x12) {

              if (second12) {

                if (oneshot) {

                  sleep(10);

                  frame.connect.setBit(0, 1);

                  sleep(delay);

                  frame.statusPanel.setText("***", 12);
                  frame.connect.setBit(1, 1);
                  frame.connect.setChannel(56);
                  frame.connect.send(frame.connect.AD_SNGL);
                  oneshot = false;
                }
                second12=false;
              }

              else  {

                if (oneshot) frame.connect.mask = 0;
                second12 = true;
              }
            }
          }
        }
      }
    } catch(Exception e) {

      e.printStackTrace();

    }
  }
}
