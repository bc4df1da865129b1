/*
 * A background thread that binds UDP port 2067 when constructed and then loops on receive. Each
 * payload is read as decimal text into a double, unscaled to 4 raw bytes through the device
 * scaling, and written as data to Z:FIL001 property 13 through Bpmjni.thisClient. A failure in any
 * of these steps is counted and the loop goes on, while an exception from receive ends the thread.
 * The counters and the last packet and data are static, so every instance shares them.
 */
package gov.velvetro.controls.daq.oac.clients.bpmjni;

import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Date;

class BpmjniReadingThread extends Thread {
    static int badBpmjniPacketLengthCount = 0;
    static int bpmjniPacketCount = 0;
    static int bpmjniSettingRequestCount = 0;
    static int bpmjniSettingCompletedCount = 0;
    static int invalidDeviceIndexCount = 0;

    DatagramSocket socket;
    DatagramPacket packet;
    static DatagramPacket lastPacket;
    static BpmjniData lastBpmjniData;

    /**
     * One buffer is reused for every receive, so the bytes behind lastPacket are overwritten by
     * the next datagram.
     */
    byte[] dataBuf = new byte[BpmjniData.MAX_REQUEST_SIZE];

    // UDP port for incoming readings
    final int BpmjniPort = 2067;

    // Receives UDP packets and stores their value into Z:FIL001
    public BpmjniReadingThread() throws SocketException
    {
        // This throws SocketException if the port is already bound; the Bpmjni constructor catches
        // it.
        socket = new DatagramSocket(BpmjniPort); // listen on specified port
    }

    public void run()
    {
        try {
            while (true) { // loop forever

                // A fresh packet is made before each receive because receive shrinks a packet's
                // length to the size of the last datagram; reusing one packet would cut short any
                // later, longer payload.
                packet = new DatagramPacket(dataBuf, dataBuf.length);
                System.out.println("Reading Thread: wait for receive...");
                socket.receive(packet); // wait for next packet
                lastPacket = packet;

                bpmjniPacketCount++;
                if (Bpmjni.classBugs)
                    debugOut("Packet->Count: " + bpmjniPacketCount + "From: " + packet.getAddress() + ":" + packet.getPort());

                int replyStatus = 0;

                try {
                    // the data field of the packet should be a double
                    OpenAccessClientReadingSettingData d = ((OpenAccessClientReadingSettingData) Bpmjni.thisClient.getClientRepository().getClientData("Z:FIL001",
                            13));

                    byte[] data = d.getDevice().getScaling().unscaleRaw(
                            Double.valueOf(new String(packet.getData(), 0, packet.getLength())), 4);
                    d.setData(false, 0, 0, data, new Date(), true);
                } catch (Exception e) {
                    // Despite its name, this counter rises for any exception in the lookup, parse,
                    // scaling or set steps, not just for length problems.
                    badBpmjniPacketLengthCount++;
                    replyStatus = -1;

                    if (Bpmjni.classBugs) {
                        debugOut(e.getMessage());

                    }

                }
            }

        } catch (Exception e) {
            // Reaching this catch ends run, and with it the thread.
            if (Bpmjni.classBugs) {
                debugOut(e.getMessage());

            }
        }
    }

    private void debugOut(String msg)
    {
        System.out.println("OpenAccessClient[Bpmjni]: " + msg + " ...");
    }
}
