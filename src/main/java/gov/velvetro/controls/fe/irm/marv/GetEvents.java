/*
 * Listens on a multicast group for datagrams tagged ACCEVENT. While oneshot is set, two event code
 * 18s with no event 17 between them fire a timed output sequence through frame.connect. The
 * constructor joins the group, and run then loops on blocking receives for as long as socket is
 * not null. second12 carries the 18 pairing across events and packets, and oneshot is cleared once
 * the sequence runs.
 */
package gov.velvetro.controls.fe.irm.marv;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

class GetEvents extends Thread implements MARVConstants
{
    MARVFrame frame;
    MulticastSocket socket;
    static final int PORTNUMBER = 50090;
    static final int PACKETLENGTH = 4000;
    final int NUMBEROFEVENTS = 32;    //defines how many events
    final int FIRSTEVENT = 47;        //the first event
    final int NEXTEVENT = 4;        //how far down the line in the byte array to the next event
    int value;
    boolean pulse = false;
    byte data[] = new byte[PACKETLENGTH];
    DatagramPacket packet = new DatagramPacket(data, data.length);
    byte[] eventBytes;
    public boolean getEvents = true;
    boolean second12 = false;
    boolean oneshot = true;
    int delay = 66;

    GetEvents(MARVFrame frame, int trigDelay) 
    {
        this.frame = frame;
        delay = trigDelay;
        try
        {
            InetAddress group = InetAddress.getByName("239.128.1.4");
            // If creating the socket fails, the exception is only printed, socket stays null and
            // run returns at once.
            socket = new MulticastSocket(PORTNUMBER);
            socket.joinGroup(group);
            Thread.sleep(1000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        while (socket != null)
        {
            try
            {
                // receive shrinks the packet length to the size of the datagram it got, so the
                // length is restored to the full buffer before each receive.
                packet.setLength(PACKETLENGTH);
                socket.receive(packet);
                String s = new String(packet.getData(), 8, 8);
                if (s.compareTo("ACCEVENT") == 0)
                {
                    eventBytes = packet.getData();
                    int j = FIRSTEVENT;
                    // Byte 32 holds the event count and is read as a signed byte, so a count above
                    // 127 is negative and no events are read. Event i sits at byte 47 + 4*i, so
                    // the third event is at 55.
                    for (int i = 0; i < eventBytes[NUMBEROFEVENTS]; i++)
                    {
                        value = eventBytes[j] & 0xff;
                        if (value == 17)
                            second12 = false;
                        j += NEXTEVENT;
                        // With codes 18, 18 the sequence fires; with 18, 17, 18 it does not,
                        // because the 17 clears second12 between them.
                        if (value == 18)
                            if (second12)
                            {
                                if (oneshot)
                                {
                                    // These sleeps run on the receiving thread, so incoming
                                    // datagrams wait until the sequence is done; delay is the
                                    // trigDelay given to the constructor.
                                    Thread.sleep(10);
                                    frame.connect.setBit(0, 1);
                                    Thread.sleep(delay);
                                    frame.statusPanel.setText("***", 7);
                                    frame.connect.setBit(1, 1);
                                    frame.connect.setChannel(56);
                                    frame.connect.send(4);
                                    oneshot = false;
                                }
                                second12 = false;
                            }
                            else
                            {
                                if (oneshot)
                                    MARVConnect.mask = 0x0000;
                                second12 = true;
                            }
                    }
                }
            }
            catch (Exception evt)
            {
                // Any failure, including one inside the sequence, is printed and the loop goes on
                // to the next datagram.
                evt.printStackTrace();
            }
        }
    }
}
