package gov.velvetro.controls.servers.TCPort;

import gov.velvetro.controls.daq.acquire.DaqUser;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Vector;

public class TCPortServer
{
	/**
	 * Fixed listening port, read by main when binding.
	 */
	public static int PortNum = 4352;
	/**
	 * Vector methods are synchronized, so the accept loop and client threads can add and remove
	 * entries concurrently.
	 */
	static Vector threads;
	/**
	 * The lists and settings of every client run through this user, on the DAE that the first
	 * argument or the property dae.name names.
	 */
	DaqUser user;

	public TCPortServer()
	{
		threads = new Vector();
	}

	/**
	 * Exits with -1 when the port cannot be bound. Each accepted connection gets its own thread,
	 * which is added to threads before start so stopThread can find it.
	 */
	public static void main(String[] args) throws IOException
	{
		TCPortServer server = new TCPortServer();
		ServerSocket listener = null;
		TCPortThread thread;
		boolean listening = true;

		try
		{
		    listener = new ServerSocket(PortNum);
		}
		catch (IOException e)
		{
		    System.err.println("Could not listen on port: "+PortNum);
		    System.exit(-1);
		}
		server.user = new DaqUser("TCPort", args.length > 0 ? args[0] : System.getProperty("dae.name"));

		while (listening)
		{
			System.out.println("Opening a new thread");
			thread = new TCPortThread(listener.accept(),server);
			threads.addElement(thread);
			thread.start();
		}
		listener.close();
	}

	public void stopThread(TCPortThread t)
	{
		threads.removeElement(t);
		t.stop();
	}
}
