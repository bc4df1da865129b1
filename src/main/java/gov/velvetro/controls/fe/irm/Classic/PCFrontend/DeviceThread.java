/*
 * Opens a device link to a node, sends it a channel request, then loops receiving packets from
 * that device and handing each to the client's dataReq.
 */
package gov.velvetro.controls.fe.irm.Classic.PCFrontend;

import gov.velvetro.controls.fe.irm.Classic.Device.Device;
import gov.velvetro.controls.fe.irm.Classic.Protocol.MCClient;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;


/**
 * Receives packets from a device and hands them to the client.
 */
public class DeviceThread extends Thread {

Device device;

			MCClient mcc;
	 		DatagramPacket pkt;
			Socket s;
			DatagramSocket sock;
            byte[] buf = new byte[9000];

    public DeviceThread(MCClient mcClient) {
	    this.mcc = mcClient;

	try {
            sock = new DatagramSocket();
            sock.setSoTimeout(0);

            pkt = new DatagramPacket(buf, buf.length);
	} catch (Exception e) {e.printStackTrace(); }
    }

    /**
     * sendChannel must run before this loop because it creates the device; any exception,
     * including one from an unset device, is printed and ends the thread.
     */
    public void run() {
        while(true) {
		try {

			pkt = device.receive(1519);
System.out.println("gothere");
			mcc.dataReq(pkt);

		} catch (Exception e) {e.printStackTrace(); break; }
	}
    }

   public void sendChannel(InetAddress ia, int node, int channel ) {

	   try {
		device = new Device( ia.getHostName() );
		// Each call replaces the previous Device, so sendData and the receive loop use the newest
		// link.
		device.openSocket(ia, 6800);
		device.setTimeout(0);
		device.send( 1519, channel, node);

	   } catch (Exception e) {e.printStackTrace(); }
	
   }

   public void sendData(InetAddress ia, int node, byte[] data) {

	   try {
	
		device.send(data,node);

	   } catch (Exception e) {e.printStackTrace(); }
	
   }
    
}
