package gov.velvetro.controls.servers.TCPort;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLEncoder;

public class TCPortThread extends Thread
{
	private Socket socket = null;
	private TCPortServer server;
	String client;

	PrintWriter out;
	BufferedReader in;

	/**
	 * The streams stay null until run opens them.
	 */
	public TCPortThread(Socket socket, TCPortServer server)
	{
		super("TCPortThread");
		out = null;
		in = null;
		this.socket = socket;
		this.server = server;
		client = new String();
	}

	/**
	 * Closes in and out, removes this thread from the server's list, then closes the socket.
	 */
	public void closeConnection()
	{
	    try
	    {
			out.close();
			in.close();
			System.out.println("Before close this socket connection for "
				+ client);
			server.stopThread(this);
		    socket.close();
	    }
	    catch (IOException ex)
	    {
			System.err.println(ex);
	    }
	}


	public void run()
	{
	    String inputString;

	    try
	    {
			// Autoflush is on, so println also flushes.
			out = new PrintWriter(socket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

			// The peer address is kept only for log lines.
			client = socket.getInetAddress().toString();
			System.out.println("new client is '" + client + "'");

			// read lines until the client disconnects or sends "close"
			while (((inputString = in.readLine()) != null) &&
					(!inputString.equals("close")))
				{
					synchronized(out)
					{
						sendMessage(answer(inputString));
					}
				}
			closeConnection();

	    }
	    catch (IOException ex)
	    {
			ex.printStackTrace();
	    }
	}

	/**
	 * The reply to one request line "group,command,sequence,fields...", with the request's
	 * sequence number: "cnctn,time" gets the server's time (as text and in seconds since 1970);
	 * any other request, or a line that is not a request, gets its group and command back with
	 * status 0x0001 (not served here).
	 */
	String answer(String request)
	{
		String[] f = request.trim().split(",");
		int seqNo = 0;
		try { seqNo = Integer.parseInt(f[2].trim()); } catch (Exception e) { }
		if (f.length >= 2 && f[0].trim().equals("cnctn") && f[1].trim().equals("time"))
		{
			java.util.Date now = new java.util.Date();
			return new TCPortMsgRespTime(seqNo, "0x0000", now.toString(), Long.toString(now.getTime() / 1000)).toString();
		}
		System.out.println("request not served for " + client + ": '" + request + "'");
		return new TCPortMsgResponse(f[0].trim(), f.length >= 2 ? f[1].trim() : "", seqNo, "0x0001").toString();
	}

	/**
	 * URL-encoding turns newlines into %0A, so each message stays on one line. Before run opens
	 * out, the message is dropped with a notice.
	 */
	public void sendMessage(String message)
	{
		String arg1 = URLEncoder.encode(message);
		if (out != null)
		{
			out.println(arg1);
			out.flush();
		}
		else
		{
			System.out.println("Out writer not open - is null" );
		}
	}
}
