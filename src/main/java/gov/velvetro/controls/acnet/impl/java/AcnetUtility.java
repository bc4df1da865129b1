package gov.velvetro.controls.acnet.impl.java;

import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.util.EngineRestart;
import gov.velvetro.controls.daq.util.EngineShutdown;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.security.Security;
import java.util.Date;

/**
 * Holds the process-wide ACNET link: either a local multicast socket on port 6801 or a running
 * daemon, plus the read thread whose presence marks the link as up.
 */
public class AcnetUtility {

	private static MulticastSocket acnetSocket = null;
	private static AcnetReadThread art = null;
	private static JavaAcnetConnection acnaux= null;
	
	private static boolean isShutDown = false;

	private static boolean recoverRestartAttempted = false;		// prevent recover restart loop
	private static int recoverAcnetCount = 0;
	private static long lastRecoverAcnetMillis = 0;
	
	private static String socketParams = null;
	private static Date lastClearedStatistics = null;
		
	/**
	 *  Do our best to create an acnet read socket.
	 *  
	 *  An acnet read thread is created if necessary and it and the
	 *  acnet write socket are linked.  The acnet write socket
	 *  sends messages to the network.  Writes are synchronized.  
	 */
	public static void initializeAcnet() throws Exception {
			// Only the first call after startup or shutdown does any work.
			if(art != null) return;				// done already
				
			int priority = Thread.NORM_PRIORITY + 2;				// Thread.NORM_PRIORITY = 5
			
			// shorten the ip address cache lifetime
					
			try {
				// Security properties are JVM-wide, so this affects address caching for every
				// lookup in the process. A failure here is only logged.
				Security.setProperty("networkaddress.cache.ttl", "30");
				System.out.println("AcnetUtility, networkaddress.cache.ttl:" + Security.getProperty("networkaddress.cache.ttl"));
			}
			catch(Exception e) {
				System.out.println("AcnetUtility ip cache, " + e);
			}
								
			// In daemon mode no local socket is opened and AcnetWrite gets no write socket, so its
			// send path falls through to the daemon branch. No ACNAUX connection is created
			// either.
			if(AcnetDaemonConnection.daemonIsRunning()) {
				art = new AcnetReadThread(AcnetDaemonConnection.dataSock);
				art.setPriority(priority);
				art.start();
				JavaAcnetConnection.initializeAcnetConnection();
				return;
			}
			
			acnetSocket = new MulticastSocket(6801);
			// 2*1024*1024 = 2,097,152 bytes is only a request. The sizes actually granted are read
			// back into socketParams for the statistics report.
			acnetSocket.setReceiveBufferSize(2*1024* 1024);
			acnetSocket.setSendBufferSize(2*1024* 1024);
			
			try {
				socketParams = "AcnetUtility, getTrafficClass: " + acnetSocket.getTrafficClass()
							+ "\r\n\t\tgetReceiveBufferSize: " + acnetSocket.getReceiveBufferSize()
							+ "\r\n\t\tgetSendBufferSize: " + acnetSocket.getSendBufferSize()
							+ "\r\n\t\tgetReuseAddress: " + acnetSocket.getReuseAddress()
							
							+ "\r\n\t\tgetSoTimeout: " + acnetSocket.getSoTimeout();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			art = new AcnetReadThread(acnetSocket);
			// The write side shares this socket, so recoverAcnet must hand AcnetWrite the
			// replacement whenever it reopens it.
			AcnetWrite.setWriteSocket(acnetSocket);
			 
			art.setPriority(priority);
			art.start();
			JavaAcnetConnection.initializeAcnetConnection();
			
			// new java acnet connection to act as acnaux
			
			acnaux= new JavaAcnetConnection("ACNAUX");
			new AcnauxReplier(acnaux);
	}

	/**
	 *  Try to join a multicast group
	 */
	protected static void joinMulticast(String group) {
		
		try {
			if(AcnetDaemonConnection.daemonIsRunning()) {
				System.out.println("AcnetUtility, joinMulticast - daemon");
				return;
			}
			System.out.println("AcnetUtility, join multicast group: " + group);
			// Needs the socket made by initializeAcnet in local mode. If it is still null, the
			// exception is only printed, as are lookup and join failures.
			acnetSocket.joinGroup(InetAddress.getByName(group));		// join ACNET multicast group
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  Try to recover from a send failure by closing
	 *  the acnet socket and reopening it.
	 */
	protected static DatagramSocket recoverAcnet() {
		
		if(isShutDown) return null;						// on shutdown
		
		if(art == null) return null;					// acnet read thread does not exist
	
		if(AcnetDaemonConnection.daemonIsRunning()) return null;
		
		if(acnetSocket == null) return null;			// no acnet socket
		
		// put breaker on socket reopen, allow 5 recover attempts after which
		//	attempt an engine restart
		
		if( (System.currentTimeMillis() - lastRecoverAcnetMillis) < 5*1000) return acnetSocket;
			
		lastRecoverAcnetMillis = System.currentTimeMillis();
		recoverAcnetCount++;
		if(recoverAcnetCount > 5) {
			if(!recoverRestartAttempted) {
				Monitor.alertEngineMail("recoverAcnet, attempting engine restart", "check previous log");
				recoverRestartAttempted = true;
				EngineRestart.attemptRestart();					// recover fails, attempt restart
			}
			return null;
		}
		
		try {
			System.out.println("recoverAcnet, reopening socket");
			Monitor.alertEngineMail("recoverAcnet, attempting socket reopen", "check previous log");
			acnetSocket.close();
			acnetSocket = new MulticastSocket(6801);
			acnetSocket.setReceiveBufferSize(2*1024* 1024);
			acnetSocket.setSendBufferSize(2*1024* 1024);
			AcnetWrite.setWriteSocket(acnetSocket);
			// On failure null is returned, and the old socket is already closed by then.
			return acnetSocket;
		}
		catch(Exception e) {
			System.out.println(e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 *  Shuts down our ACNET communications.
	 */
	public static void shutDownAcnet() {
		
		if(isShutDown) return;				// prevent recursion
		// The flag is set before beginShutdown so that any call back into this method returns at
		// once.
		isShutDown = true;
		EngineShutdown.beginShutdown("shutDownAcnet");
		
		if(art == null) return;
		
		// kill all the JavaAcnetConnections
		
		JavaAcnetConnection aconn;
		int last = -1;
		for(;;) {
			// Each pass hands in the task id of the connection last disconnected, starting from
			// -1.
			aconn = JavaAcnetConnection.getNextConnection(last);	
			if(aconn==null) break;
			
			// skip connections without a task id
			
			int taskId = aconn.getTaskId();
			if(taskId < 0) continue;
			
			last = taskId;
			aconn.disconnect();
		}
		
		try {
			Thread.sleep(1000);
		}
		catch(Exception e) {
			System.out.println("Sleep interruption in shutDownAcnet");
		}
		
		// With art cleared, acnetUp reports down and a later initializeAcnet call does the full
		// setup again.
		art = null;
		
		if(acnetSocket != null) acnetSocket.close();
		else if(AcnetDaemonConnection.daemonIsRunning()) AcnetDaemonConnection.closeSockets();
	}
	
	public static boolean acnetUp() {
		if(art != null) return true;
		else return false;
	}
	
	public static String reportStatistics() {
		StringBuffer s = new StringBuffer();
		s.append("\r\nAcnetUtility statistics:");
		
		if(acnetUp()) s.append("\r\n\tAcnet is up");
		else s.append("\r\n\tAcnet is down");
		
		if(recoverAcnetCount != 0) s.append("\r\n\trecoverAcnetCount: " + recoverAcnetCount);
		if(lastRecoverAcnetMillis != 0) s.append("\r\n\tlastRecoverAcnetMillis: " + new Date(lastRecoverAcnetMillis));
		if(recoverRestartAttempted) s.append("\r\n\trecoverRestartAttempted is true");
		
		if(socketParams != null) s.append("\r\n\t" + socketParams);
		
		if(lastClearedStatistics != null) s.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		
		s.append("\r\n");
		
		return s.toString();
	}
	
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		// recoverRestartAttempted is not reset here. After a clear, up to five more reopens are
		// allowed, but no second restart is requested.
		recoverAcnetCount = 0;
		lastRecoverAcnetMillis = 0;
	}
}
