package gov.velvetro.controls.servers.TCPort;

import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

public class TCPortThread extends Thread
{
	private Socket socket = null;
	private TCPortServer server;
	String client;

	PrintWriter out;
	BufferedReader in;
	/**
	 * The list and setting jobs of this client, stopped when the connection closes.
	 */
	Vector jobs = new Vector();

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
			for (int i = 0; i < jobs.size(); i++)
			{
				((DaqJob) jobs.get(i)).stop();
			}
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
					String reply = answer(inputString);
					synchronized(out)
					{
						if (reply != null)
						{
							sendMessage(reply);
						}
					}
				}
			closeConnection();

	    }
	    catch (IOException ex)
	    {
			ex.printStackTrace();
			if (in != null)
			{
				closeConnection();
			}
	    }
	}

	/**
	 * The reply to one request line "group,command,sequence,fields...", with the request's
	 * sequence number: "cnctn,time" gets the server's time (as text and in seconds since 1970);
	 * "list,create" (or "createwerrs") "ftd,count" and then "name,property,index,elements" per
	 * device starts the list on the DAE, and "do,set" "name,elements,index,value" the setting:
	 * their replies come later from the job (null here). Any other request, or a line that does
	 * not fill its message class, gets its group and command back with status 0x0001 (not served
	 * here).
	 */
	String answer(String request) throws IOException
	{
		String[] f = request.trim().split(",");
		for (int i = 0; i < f.length; i++)
		{
			f[i] = f[i].trim();
		}
		int seqNo = 0;
		try { seqNo = Integer.parseInt(f[2]); } catch (Exception e) { }
		String cmd = f.length >= 2 ? f[1] : "";
		if (f[0].equals("cnctn") && cmd.equals("time"))
		{
			java.util.Date now = new java.util.Date();
			return new TCPortMsgRespTime(seqNo, "0x0000", now.toString(), Long.toString(now.getTime() / 1000)).toString();
		}
		try
		{
			if (f[0].equals("list") && (cmd.equals("create") || cmd.equals("createwerrs")))
			{
				TCPortMsgReqLCreate req = cmd.equals("create") ? new TCPortMsgReqLCreate(seqNo, f[3])
					: new TCPortMsgReqLCreateWErrs(seqNo, f[3]);
				boolean ok = req.getFtd() != null && f.length == 5 + 4 * Integer.parseInt(f[4]);
				for (int i = 5; ok && i < f.length; i += 4)
				{
					ok = req.addDevice(f[i], f[i + 1], Integer.parseInt(f[i + 2]), Integer.parseInt(f[i + 3]));
				}
				if (ok && req.getNumEntries() > 0)
				{
					return startList(req);
				}
			}
			if (f[0].equals("do") && cmd.equals("set") && f.length == 7)
			{
				TCPortMsgReqSet req = new TCPortMsgReqSet(seqNo);
				if (req.addDevice(f[3], Integer.parseInt(f[4]), Integer.parseInt(f[5]), Float.parseFloat(f[6])))
				{
					return startSet(req);
				}
			}
		}
		catch (NumberFormatException e) { }
		catch (ArrayIndexOutOfBoundsException e) { }
		System.out.println("request not served for " + client + ": '" + request + "'");
		return new TCPortMsgResponse(f[0], cmd, seqNo, "0x0001").toString();
	}

	/**
	 * The device request "Z_OACT01[2:3]" of a name, property, first index and element count.
	 */
	static String deviceRequest(String name, String prop, int index, int numEls)
	{
		return name.charAt(0) + "" + Property.getProperty(prop).asChar() + name.substring(2)
			+ "[" + index + ":" + (index + numEls - 1) + "]";
	}

	/**
	 * Reads the list's devices through the server's DaqUser: at the list's ftd (in 60 Hz ticks;
	 * 0 reads once), each time every device has its status and value, one "list,reply" goes back.
	 */
	String startList(TCPortMsgReqLCreate req) throws IOException
	{
		String[] stat = new String[req.getNumEntries()];
		String[] val = new String[stat.length];
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		int n = 0;
		for (boolean more = req.getFirstDevice(); more; more = req.getNextDevice())
		{
			item.addDevice(new DelegatingAcceleratorDevice(deviceRequest(req.getDevName(), req.getDevProperty(),
				req.getDevIndex(), req.getDevOffset()), new Reply(req.getSeqNo(), stat, val, n++)));
		}
		int ftd = Integer.decode(req.getFtd());
		startJob(new DaqJob(new AcceleratorSource(), new DelegatingCallbackDisposition(), item,
			ftd == 0 ? new OnceImmediateEvent() : new DeltaTimeEvent(ftd * 1000L / 60, true),
			server.user, new DaqJobControl()));
		return null;
	}

	/**
	 * Sets the device to the value through the server's DaqUser; the setting's completion sends
	 * "do,set" with its status.
	 */
	String startSet(TCPortMsgReqSet req) throws IOException
	{
		AcceleratorDisposition disposition = new AcceleratorDisposition();
		disposition.enableSettings(true);
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		item.addDevice(new DelegatingAcceleratorDevice(deviceRequest(req.getDevName(), "prset", req.getDevIndex(),
			req.getDevOffset()), new SettingHolder(new Double(req.getDevValue())), new Reply(req.getSeqNo(), null, null, 0)));
		startJob(new DaqJob(new UserSettingSource(), disposition, item, new OnceImmediateEvent(), server.user,
			new DaqJobControl()));
		return null;
	}

	void startJob(DaqJob job) throws IOException
	{
		jobs.addElement(job);
		job.start();
	}

	/**
	 * The callbacks of one device of a job: a list's device n puts its status (hex) and value
	 * (empty on an error); a setting's completion answers "do,set" with its status.
	 */
	class Reply implements ReadingCallback, SettingCallback, ReadingArrayCallback, SettingArrayCallback,
		DigitalStatusCallback, SettingCompleteCallback
	{
		int seqNo;
		String[] stat;
		String[] val;
		int n;

		Reply(int seqNo, String[] stat, String[] val, int n)
		{
			this.seqNo = seqNo;
			this.stat = stat;
			this.val = val;
			this.n = n;
		}

		void put(int err, Date time, String v)
		{
			TCPortMsgRespReply reply = new TCPortMsgRespReply(seqNo, "0x0000", Long.toString(time.getTime() / 1000));
			synchronized(stat)
			{
				stat[n] = String.format("0x%04X", err & 0xFFFF);
				val[n] = err == 0 ? v : "";
				for (int i = 0; i < stat.length; i++)
				{
					if (stat[i] == null)
					{
						return;
					}
					reply.addData(stat[i], val[i]);
				}
				for (int i = 0; i < stat.length; i++)
				{
					// a device in error may not come again: it keeps its status for the next replies
					stat[i] = stat[i].equals("0x0000") ? null : stat[i];
				}
			}
			synchronized(out)
			{
				sendMessage(reply.toString());
			}
		}

		public void reading(WhatDaq wd, int i, int err, Date t, CollectionContext c, double v)
		{
			put(err, t, Double.toString(v));
		}

		public void setting(WhatDaq wd, int i, int err, Date t, CollectionContext c, double v)
		{
			put(err, t, Double.toString(v));
		}

		public void readings(WhatDaq wd, int i, int err, Date t, CollectionContext c, double[] v)
		{
			String s = "";
			for (int k = 0; err == 0 && k < v.length; k++)
			{
				s = s + (k == 0 ? "" : " ") + v[k];
			}
			put(err, t, s);
		}

		public void settings(WhatDaq wd, int i, int err, Date t, CollectionContext c, double[] v)
		{
			readings(wd, i, err, t, c, v);
		}

		public void digitalStatus(WhatDaq wd, int i, int err, Date t, CollectionContext c, Object v)
		{
			put(err, t, String.valueOf(v));
		}

		public void settingComplete(WhatDaq wd, int i, int err, Date t, CollectionContext c)
		{
			synchronized(out)
			{
				sendMessage(new TCPortMsgResponse("do", "set", seqNo, String.format("0x%04X", err & 0xFFFF)).toString());
			}
		}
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
