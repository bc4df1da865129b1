/*
 * Reads and writes memory on a remote node over UDP port 6800. A constructor resolves the node's
 * host and number, chooses the destination node and server mode, and opens a socket with a 2
 * second receive timeout. get and set then split transfers into blocks of at most 1024 bytes,
 * reusing the req, data and datagram arrays for every request. get waits for a reply to each
 * block, while set only sends. Failures are caught, and their message is kept for getError.
 */
package gov.velvetro.controls.fe.irm.DataServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Memory {
	
	long MAXSIZE = 0x0400L; //1024
	byte req[] = new byte[1100];
	byte data[] = new byte[1100];
	byte datagram[] = new byte[1100];
	/**
	 * Static, so one result array is shared by every instance and replaced on each get.
	 */
	static byte buffer[];
	static int listNumber = 10;
	int msglen = 0;
	
	DatagramSocket socket;
	DatagramPacket packet;
	DatagramPacket datapacket;

	InetAddress inetaddress = null;
	InetAddress inetaddress2 = null;
	public int node;
	int destination;
	String error = new String();
	boolean serverMode = false;
	public Memory(int n) {
		node = n;
		destination = node;
		try{
			// The host name is built from the node number in hex.
			inetaddress = InetAddress.getByName("NODE0"+Integer.toHexString(node)+".lab.example");
			socket = new DatagramSocket(); 
			socket.setSoTimeout(2000);
		}catch(Exception err){System.err.println("Node Number Error "+ err);}
	}
	
	public Memory(String n) {
		try{
			// A three-character name such as "1a2" becomes "node01a2".
			if(n.length() == 3) n = "node0" + n;
			inetaddress = InetAddress.getByName(n);
			socket = new DatagramSocket(); 
			socket.setSoTimeout(2000);
			
			// a numeric address is resolved to its host name to get the node number
			if(n.indexOf(".") != -1 )
			if(n.charAt(0) >= '0' && n.charAt(0) <= '9')
			 n = inetaddress.getHostName();
			
			  // The node number is the hex in characters 5 to 7 of the name: "node01a2" gives
			  // 0x1A2, which is 418.
			  node = Integer.parseInt(n.substring(5, 8),16);
			  destination = node;
			  serverMode = false;
		}catch(Exception err){System.err.println("Host Name Error "+n);}
	}

	public Memory(String server, String client) {
		// Different server and client names turn on server mode, which adds 0x08 to the request
		// type byte and addresses the client's node.
		if(server.compareTo(client) != 0){
		    serverMode = true;
		}
		
		try{
			if(server.indexOf(".") != -1 || server.length() > 3 ){
				  inetaddress = InetAddress.getByName(server);
				  if(server.charAt(0) >= '0' && server.charAt(0) <= '9')
					server = inetaddress.getHostName();
			        node = Integer.parseInt(server.substring(5, 8),16);
			}else {
				// A short name is read as a hex node number, so "1a2" is node 418 at host
				// "node01a2".
				node = Integer.parseInt(server, 16);
				server = "node0" + server;
				inetaddress = InetAddress.getByName(server);
			}
				
		
			if(serverMode){
				if(client.indexOf(".") == -1 && client.length() <= 3 )
				destination = Integer.parseInt(client, 16);
				else {
					if(client.charAt(0) >= '0' && client.charAt(0) <= '9'){
					  inetaddress2 = InetAddress.getByName(client);
					  client = inetaddress2.getHostName();
					}
					destination = Integer.parseInt(client.substring(5, 8),16);
				}
			}else destination = node;
			
			socket = new DatagramSocket(); 
			socket.setSoTimeout(2000);
			
		}catch(Exception err){System.err.println("Host Name Error server = "+server+" client = "+client);}
	}
	
	
	public String nodeName(){
		return inetaddress.getHostName();
	}
	
	
	public void setTimeout(int value){
		try{
			socket.setSoTimeout(value);
		}catch(Exception err){ }
	}
	
	
	/**
	 * Returns null when any block's request failed. Blocks go to consecutive addresses and
	 * offsets, so 2500 bytes are read as 1024, 1024 and 452 bytes at offsets 0, 1024 and 2048.
	 */
	public byte[] get(long add, int length) throws Exception{
		buffer = new byte[length];
		
		boolean err = false;
			int len = length;
			int paragraph = 0;
			int blocksize = 1024;
			int tempLength = blocksize;
			int offset = 0;
				try{
				while( len > 0){
					if(len > blocksize)
					tempLength = blocksize;
					else {
						tempLength = len;
					}
					offset = paragraph * blocksize; 
					err |= getReq(add, tempLength);
					for(int j = 0; j < tempLength; j++){
						buffer[offset+j] = data[j];
					}
					paragraph++;
					len -=tempLength;
					add+=tempLength;
				}
			}catch(Exception e){ throw new Exception("get err"+e);}
		if(err) return null;
		else
		return buffer;
	}

	/**
	 * Builds a 20-byte read request, sends it, waits for the reply and copies the payload into
	 * data. Returns true on failure, including a receive timeout.
	 */
	boolean getReq(long add, int length){
		int temp;
		// The list number advances once per request and goes back to 10 after passing 255; only
		// its low byte is sent.
		if(listNumber++ > 255) listNumber = 10;
		temp =  0x20;
		if(serverMode) temp += 0x08;
	
		msglen = 20;
		
		req[0] = (byte)(msglen >> 8);
		req[1] = (byte)msglen;
		
		req[2] = (byte)(node >> 8);
		req[3] = (byte)node;
		
		req[4] = (byte)temp;
		
		req[5] = (byte)listNumber;
		
		req[6] = 0x00;
		req[7] = 0x01;
		
		req[8] = 0x60;
		req[9] = 0x01;
		
		req[10] = 29;
		req[11] = 0;
		
		req[12] = (byte)(length >> 8);
		req[13] = (byte)length;
		
		
		req[14] = (byte)(destination >> 8);
		req[15] = (byte)destination;
		
		// The address goes most significant byte first; only its low 32 bits are sent.
		req[16] =  (byte)(add >> 24);
		req[17] =  (byte)(add >> 16);
		req[18] =  (byte)(add >> 8);
		req[19] =  (byte)add;
		
		 try {
		   packet = new DatagramPacket(req, msglen ,inetaddress, 6800);
		   socket.send(packet);
		   datapacket = new DatagramPacket(datagram, datagram.length);
		   socket.receive(datapacket);
		   
		   // reply data follows an 8 byte header
		   for(int j= 0; j < length; j++) data[j] = datagram[j+8];
		   
		   // packet still wraps req, so the second send carries the same request with byte 7
		   // cleared.
		   req[7] = 0x00;
		   socket.send(packet);
		 } 
		 catch (IOException e) 
		     { error = "Error "+e; return true; }
	
		 return false;
	}
	/**
	 * With len 0 nothing is sent and false is returned; otherwise the result is that of the last
	 * block's setReq.
	 */
	public boolean set(byte dat[], long add, long len, int secondByte)
	{
		boolean err = false;
		int blocksize = 1024;
		int tempLength = blocksize;
		long offset = 0;
		long temp = len;
			
			while( temp > 0){
				if(temp > blocksize)
				tempLength = blocksize;
				else tempLength = (int)temp;
				
				for(int j = 0; j < tempLength; j++){
					data[j] = dat[j+(int)offset];
				}
				
				err = setReq(add, tempLength, secondByte);
				temp -= tempLength;
				add+=tempLength;
				offset+= tempLength;
			}
		return err;
	}
	/**
	 * Builds a 16-byte header followed by the payload and sends it without waiting for a reply,
	 * returning true when the send completed. A 1024-byte block makes a 1040-byte message, within
	 * the 1100-byte req array.
	 */
	boolean setReq(long add, int length, int secondByte){
		int rw = 3;
		if(length == 0) rw = 2;

		int temp =  0x30;
		if(serverMode) temp += 0x08;
		
		req[0] = 0;
		req[1] = 0;
		
		req[2] = (byte)(node >> 8);
		req[3] = (byte)node;
		
		req[4] = (byte)temp;
		
		req[5] = (byte)rw;
		
		req[6] = (byte)(secondByte & 0xff);
		req[7] = 0x00;
		
		req[8] = (byte)(length >> 8);
		req[9] = (byte)length;
		
		
		req[10] = (byte)(destination >> 8);
		req[11] = (byte)destination;
		
		req[12] =  (byte)(add >> 24);
		req[13] =  (byte)(add >> 16);
		req[14] =  (byte)(add >> 8);
		req[15] =  (byte)add;
		msglen = 16;
		
		for(int j= 0; j < length; j++){
			req[j+16] = data[j];
			msglen++;
		}
		// The length field is written last, once msglen includes the payload.
		req[0] = (byte)(msglen >> 8);
		req[1] = (byte)msglen;
		try {
			packet = new DatagramPacket(req,msglen,inetaddress, 6800);
		    socket.send(packet);
			
		} catch (Exception e) 
		{ error = "Error "+e;
		  return false;
		}
		return true;
			
	}
	public void close(){
		socket.close();
	}
	
	public String getError(){ return error;}
	
}
