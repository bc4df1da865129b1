/*
 * Listens on TCP port 4431 and serves one client at a time. Each round opens a new ServerSocket,
 * accepts one connection and hands it to a DataThread. It then waits up to 200 seconds for that
 * thread and closes both sockets before listening again. A failure while opening or accepting ends
 * the loop and the thread.
 */
package gov.velvetro.controls.fe.irm.DataServer;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.fe.irm.SaveRestore.SRFrame;

import java.net.ServerSocket;
import java.net.Socket;

/**                                                                            <br>
 * The DataServerThread class                                                   <br>
 * <p>                                                                          
 * DataServerThread serve data requests from the DataServer daeman.
 * <p>
 */

public class DataServerThread extends Thread
{
SRFrame srFrame = null;
Socket socket = null;
ServerSocket ss;
DataThread thread = null;


/**
 * Constructor
 *
 *@param useFrame - SaveRestore frame
 */
public DataServerThread(Object useFrame)
	{
	// Any other argument, including null, leaves srFrame null; DataThread uses srFrame as the
	// parent of its dialogs.
	if (useFrame != null && useFrame instanceof SRFrame)
		srFrame = (SRFrame) useFrame;
	}

public void run()
	{
	while(true)
		{
		if (ClassBugs.isClassBugs()) System.out.println("Opening Socket");
		try
			{
			ss = new ServerSocket(4431);
			socket = ss.accept();
			socket.setSoTimeout(100 * 1000);		// 100 sec out
			if (ClassBugs.isClassBugs()) System.out.println("Listening");
			}
		catch(Exception e)
			{ System.err.println("socket err: " + e); break; }

		thread = new DataThread(srFrame, socket);		
		thread.start();
		
		try
			{
			// The join returns after 200 seconds even if the worker is still running, and the
			// sockets are then closed.
			thread.join(200 * 1000);
			socket.close();
			ss.close();
			}
		catch (Exception e)
			{ e.printStackTrace(); }
		} // end while
	}

public static void main(String[] args)
	{
	// Runs standalone with no frame.
	DataServerThread DataServerThread = new DataServerThread(null);
	DataServerThread.start();
	}

public static final String FILEEXTENSION= ".hex";
}
