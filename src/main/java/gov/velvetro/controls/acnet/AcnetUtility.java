package gov.velvetro.controls.acnet;

import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.util.EngineRestart;
import gov.velvetro.controls.daq.util.EngineShutdown;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.security.Security;
import java.util.Date;

/**
 * AcnetUtility sets up, recovers and shuts down the engine's Acnet socket
 * and read thread, either over a multicast socket or through the Acnet daemon.
 */
public class AcnetUtility
{
    private static MulticastSocket acnetSocket = null;
    private static AcnetReadThread art = null;
    private static AcnetConnection acnaux = null;
    private static boolean isShutDown = false;
    private static boolean recoverRestartAttempted = false;
    private static int recoverAcnetCount = 0;
    private static long lastRecoverAcnetMillis = 0;
    private static String socketParams = null;
    private static Date lastClearedStatistics = null;

    /**
     * Starts the Acnet read thread. If the daemon is running its data socket is used,
     * otherwise a multicast socket is opened on the Acnet port.
     * @return true if Acnet is up, false if the socket could not be opened
     */
    public static boolean initializeAcnet ( )
    {
        // Already started. A second call returns true without opening another socket or thread.
        if (art != null) return true;
        int prio = 7;
        try
        {
        	// This sets the JVM-wide DNS cache lifetime to 30 seconds, so node name lookups pick
        	// up address changes. A failure is only logged and startup continues.
        	Security.setProperty("networkaddress.cache.ttl","30");
        	System.out.println("AcnetUtility, networkaddress.cache.ttl:" + Security.getProperty("networkaddress.cache.ttl") );
        }
        catch (Exception eip)
        {
        	System.out.println("AcnetUtility ip cache, " + eip);
        }
    	
        // In daemon mode the thread reads the daemon's data socket. No multicast socket is opened,
        // AcnetWrite's socket is not set here, and no ACNAUX replier is created.
        if (AcnetDaemonConnection.daemonIsRunning())
        {
            art = new AcnetReadThread (AcnetDaemonConnection.dataSock);
            art.setPriority(prio);
            art.start();
			AcnetConnection.initializeAcnetConnection();
        	
            return true;
        }

        try
        {
            acnetSocket = new MulticastSocket (ACNET_PORT);
            // This requests 2 MiB (2,097,152 bytes) each way. The OS may grant a different size;
            // socketParams records the values actually in effect.
            acnetSocket.setReceiveBufferSize(1024*1024*2);
            acnetSocket.setSendBufferSize(1024*1024*2);
            
            //make the read thread high priority since its time critical
            try{
            	// socketParams is used only by reportStatistics, so a failure to read an option is
            	// printed and does not stop startup.
            	socketParams = "AcnetUtility, getTrafficClass: " + acnetSocket.getTrafficClass()
					+ "\r\n\t\tgetReceiveBufferSize: " + acnetSocket.getReceiveBufferSize()
					+ "\r\n\t\tgetSendBufferSize: " + acnetSocket.getSendBufferSize()
					+ "\r\n\t\tgetReuseAddress: " + acnetSocket.getReuseAddress()
					+ "\r\n\t\tgetSoTimeout: " + acnetSocket.getSoTimeout();
            }catch(Exception ee){ee.printStackTrace();}
            
            // The write socket is set before the thread starts, so replies to the first packets
            // read can be sent.
            art = new AcnetReadThread (acnetSocket);
            AcnetWrite.setWriteSocket(acnetSocket);
            art.setPriority(prio);
            art.start();
		}
		catch (Exception se)
		{
            se.printStackTrace();
			// Leaving art null keeps acnetUp false and lets a later initializeAcnet call try
			// again.
			art = null;
		    return false;
		}
		
		// Only the multicast path reaches here, so ACNAUX is served only without the daemon.
		AcnetConnection.initializeAcnetConnection();
		acnaux = new AcnetConnection ("ACNAUX");
		new AcnauxReplier(acnaux);
		return true;
    }

    /**
     * Joins the multicast group for the ACNET group address
     */  
    public static void joinMulticast (String ipAddr)
    {
        try
        {
            // The daemon handles group membership. Return before acnetSocket, which is null in
            // this mode.
            if (AcnetDaemonConnection.daemonIsRunning())
            {
                System.out.println ("AcnetUtility, joinMulticast - daemon");
                return;
            }
            System.out.println ("AcnetUtility, join multicast group: " + ipAddr);
            // Requires initializeAcnet to have opened the socket. Otherwise the exception is
            // caught and printed.
            acnetSocket.joinGroup(InetAddress.getByName (ipAddr));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Reopens the multicast socket after a send failure, at most once every 5 seconds.
     * After more than 5 attempts an engine restart is tried instead.
     * @return the new socket, the current one if called too soon, or null
     */
    public static DatagramSocket recoverAcnet() 
    {
    	// No recovery after shutdown, before startup, or in daemon mode.
    	if (isShutDown || art == null || AcnetDaemonConnection.daemonIsRunning()) return null;
        if (acnetSocket != null)
        {
        	// Throttle: within 5000 ms of the last attempt the current socket is returned. For
        	// example, calls at t=1000 and t=3000 after an attempt at t=0 both get the existing
        	// socket.
        	if (System.currentTimeMillis() - lastRecoverAcnetMillis < 5000) return acnetSocket;
        	lastRecoverAcnetMillis = System.currentTimeMillis();
        	// Five reopens are tried, and the sixth attempt asks for a restart. clearStatistics
        	// resets the count but not recoverRestartAttempted, so a restart is requested at most
        	// once.
        	if (++recoverAcnetCount > 5) 
        	{
        		if (!recoverRestartAttempted)
        		{
        			Monitor.alertEngineMail("recoverAcnet, attempting engine restart", "check previous log");
        			recoverRestartAttempted = true;
        			EngineRestart.attemptRestart();
        		}
                return null;
        	}
            try
            {
            	System.out.println("recoverAcnet, reopening socket");
            	Monitor.alertEngineMail("recoverAcnet, attempting socket reopen", "check previous log");
            	// The old socket is closed before a new one is bound to the same port.
            	acnetSocket.close();
                acnetSocket = new MulticastSocket (ACNET_PORT);
                acnetSocket.setReceiveBufferSize(1024*1024*2);
                acnetSocket.setSendBufferSize(1024*1024*2);
                // Later writes use the new socket. AcnetWrite also assigns the returned value to
                // its own field.
                AcnetWrite.setWriteSocket(acnetSocket);
                return acnetSocket;
            }
            catch (Exception se)
            {
                System.out.println (se);
                se.printStackTrace();
            }
            return null;
        }
        return null;
    }

    /**
     * Begins engine shutdown, disconnects all Acnet connections and closes
     * the multicast socket or the daemon sockets.
     */
    public static void shutDownAcnet ()
    {
        // isShutDown is set before anything else, so repeated calls return here and recoverAcnet
        // stops reopening.
        if (isShutDown) return; //prevent others from calling this
        isShutDown = true;
        // Shutdown begins even if Acnet never started.
        EngineShutdown.beginShutdown("shutDownAcnet");
        
        if (art == null) return;
        // i is the task id of the last connection handled; -1 starts the walk from the first
        // connection.
        int i = -1;
        while (true)
        {
            AcnetConnection acn = AcnetConnection.getNextConnection(i);
            if (acn == null) break;
            int j = acn.getTaskId();
            if (j < 0) continue;
            i = j;
            acn.disconnectAcnet ();
        }
        
        try
        {  
            // One second passes after the disconnects are issued and before the sockets are
            // closed.
            Thread.sleep(1000);
        }
        catch (Exception ee)
        {
            System.out.println ("Sleep interruption in shutDownAcnet");
        }
        art = null;
        // Multicast mode closes its own socket, and daemon mode closes the daemon's sockets.
        if (acnetSocket != null) acnetSocket.close();
        else if (AcnetDaemonConnection.daemonIsRunning()) AcnetDaemonConnection.closeSockets();
    }

    /**
     * Returns true if acnet listener thread is active
     */  
    public static boolean acnetUp ()
    {
    	// True from a successful initializeAcnet until shutDownAcnet.
    	if (art != null) return true;
    	else return false;
    }
    
    /**
     * Port number used to connect to ACNET.
     */
    private static final int ACNET_PORT = 6801;
    
    /**
     * Only counters that are nonzero or set are listed, along with the up/down state.
     */
    public static String reportStatistics()
    {
    	StringBuffer returnBuffer = new StringBuffer();
    	
    	returnBuffer.append("\r\nAcnetUtility statistics:");
    	
    	if (acnetUp()) returnBuffer.append("\r\n\tAcnet is up");
    	else returnBuffer.append("\r\n\tAcnet is down");
    	
    	if (recoverAcnetCount != 0) returnBuffer.append("\r\n\trecoverAcnetCount: " + recoverAcnetCount);
    	if (lastRecoverAcnetMillis != 0) returnBuffer.append("\r\n\tlastRecoverAcnetMillis: " + new Date(lastRecoverAcnetMillis));
    	if (recoverRestartAttempted) returnBuffer.append("\r\n\trecoverRestartAttempted is true");
		if (socketParams != null) returnBuffer.append("\r\n\t" + socketParams);
    	if (lastClearedStatistics != null) returnBuffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
    	returnBuffer.append("\r\n");
    	return returnBuffer.toString();
    }
    
    /**
     * Zeroing lastRecoverAcnetMillis lets the next recoverAcnet call proceed without waiting and
     * allows five more reopens.
     */
    public static void clearStatistics()
    {
		lastClearedStatistics = new Date();
		recoverAcnetCount = 0;
		lastRecoverAcnetMillis = 0;
    }

}
