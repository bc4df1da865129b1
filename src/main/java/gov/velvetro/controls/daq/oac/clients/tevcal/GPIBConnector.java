package gov.velvetro.controls.daq.oac.clients.tevcal;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 *  This class is used to connect to a GPIB box over a socket and send commands to it.
 */

public class GPIBConnector {
	/**
	 * Default node and port, used when the no-argument constructor is called.
	 */
	private  String nodeName = "gpib.example";
	private  int port = 5025;
	private Socket theSocket = null;
	private boolean isConnected = false;
	private PrintWriter out = null;
	
	//debug output flag
	public static boolean classBug = true; 
	
	/**
	 * Constructor with default parameter
	 */
	public GPIBConnector(){	}
	
	/**
	 * Constructor with specified parameter
	 * @param node: name of the node attaching the GPIB box
	 * @param aPort: the port number to connect to
	 */
	public GPIBConnector(String node, int aPort){
		nodeName = node;
		port = aPort;		
	}
	
	/**
	 * connect to the server
	 * @return true if connected, false if disconnected
	 */
	public boolean connect(){
		// Close any earlier socket and its writer first, so a reconnect replaces the old
		// connection and the next write builds its writer on the new socket.
		if (theSocket != null)
			closeSocket();
		try{
			theSocket = new Socket(nodeName, port);
			isConnected = true;
		} catch (Exception ex){
			ex.printStackTrace();
			isConnected = false;
		}
		pt("GPIBconnection.connect() succeed!!" + (theSocket != null && theSocket.isConnected()));
		return isConnected;
	}
	
	/**
	 * send a command line to the socket
	 * @return true if the command was sent, false otherwise
	 */
	public boolean write(String cmd) throws IOException{
		pt("send command = " + cmd);
		// Null or empty commands are not sent and return false without touching the socket.
		if ((cmd != null) && !cmd.isEmpty()){
			try{
				if (out == null){
					if (theSocket == null)
						return false;
					pt("out is null, create new one " + theSocket.isConnected());
					// The writer is made on the first write and reused after that. Autoflush is
					// on, so println also flushes.
					out = new PrintWriter(theSocket.getOutputStream(),true);
				}
				out.println(cmd);
				out.flush();
				return !out.checkError();
			} catch (UnknownHostException uke) {
				uke.printStackTrace();
				return false;
			} catch (IOException ex){
				ex.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	/**
	 * close the socket
	 */
	public void closeSocket(){
		try{
			if (out != null){
				out.close();
				pt("the out stream closed.");
			}
		} catch (Exception ex) { ex.printStackTrace();	}
		// the writer belongs to the closed socket; a new one is made on the next write
		out = null;
		try{
			if (theSocket != null){
				theSocket.close();
				pt("the socket closed.");
			}
		} catch (Exception ex) { ex.printStackTrace();	}
		// Cleared even if either close threw, so isSocketConnected() reports false after any
		// closeSocket().
		isConnected = false;
	}
	
	/**
	 * return the isConnected flag
	 * @return true if the last connect succeeded and the socket was not closed since
	 */
	public boolean isSocketConnected(){
		return isConnected;
	}
	
	/**
	 * @return the debug output flag
	 */
	public static boolean isClassBug(){
		return classBug;
	}
	/**
	 * @param isBug the new debug output flag
	 */
	public static void setClassBug(boolean isBug){
		classBug = isBug;
	}
	
	/**
	 * print it if isClassBug() is true
	 * @param msg
	 */
	public static void pt(String msg){
		if (isClassBug())
			System.out.println("-----------  " + msg);
	}
}
