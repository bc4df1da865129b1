/*
 * Receives emittance readings over TCP and publishes them into four reading/setting data items. On
 * the first database download it looks up the items and starts a thread that accepts connections
 * on VmeConstant.EmitServerPort. Each connection gets its own SocketProcessor thread. That thread
 * reads fixed 24-byte frames, decodes them and puts the scaled values into the shared items.
 * Termination closes the server socket.
 */
package gov.velvetro.controls.daq.oac.clients.miswic;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * SWIC vme board service class. 
 */
public class Miswic extends OpenAccessClientStub
{

	/**
	 * Assigned by the accept thread; closeSocket closes it and sets it to null.
	 */
	private  ServerSocket emitSocket;

	private OpenAccessClientReadingSettingData hEmitClient=null;
	private OpenAccessClientReadingSettingData vEmitClient=null;
	private OpenAccessClientReadingSettingData durationClient=null;
	private OpenAccessClientReadingSettingData dpClient = null; 
 
	/**
	 * Defaults to true, so pt prints unless it is switched off.
	 */
	public static boolean classBugs = true;

	public static int numClientDownload=0;
	public static int numClientRequest=0;
	
	/**
	 * Refers to the most recently constructed instance; getMiswic builds a new one on each call.
	 */
	static Miswic thisClient = null;

	OpenAccessClientDataRepository repository = null;

	/**
	 * Required constructor
	 * @param client The client on whose behalf we're operating
	 */
	public Miswic(OpenAccessClient client)
	{
  		super(client);
  		repository = this.getClientRepository();
		thisClient = this;
	}

	public static Miswic getMiswic()
	{
		Miswic swic = new Miswic(OpenAccessHost.getClient("MISWIC"));
		return swic;
	}

	/**
	 * After-download processing.
	 * Called when the database has been downloaded, and the repository has
	 * been populated with data.
	 * Only the first download starts the sockets; later ones are ignored.
	 * @param isDatabaseDownload <code>true</code> if the client list was downloaded
	 */

	public void clientDownloadComplete(boolean isDatabaseDownload)
	{
		//main entry point (the job)
		pt("\r\n\r\n Miswic clientDownloadComplete() "+ ++numClientDownload);

		// The counter is incremented inside the pt argument before this test, so the first call
		// sees 1 and every later call returns here.
		if(numClientDownload >1 )
		{
			pt("more download, do nothing!!!");
			return;
		}

		// A failure in init is only printed, and later downloads do not retry because the counter
		// is already above 1.
		try
		{	
			init();
			pt("\r\n\r\n --------------------------- get from oac miswic------------------------------------");

		}catch(Exception ex)
		{ex.printStackTrace(); 
		}

	}
	public void init() throws Exception
	{		
		pt("------ begin init() swic socket");
	
		//initialize emit sockets 
		initSocketEmits();
		
		// start the socket dispatcher
		SwicSocketDispatcher dispatcher = new SwicSocketDispatcher();	
		
		
		try
		{
			// Pauses the calling thread two seconds between starting the dispatcher and creating
			// the receiver.
			Thread.currentThread().sleep(2000);
		}catch(Exception ex) { ex.printStackTrace();}
		
		//initialize the reading socket
		SwicSocketReceiver swicReceiver = new SwicSocketReceiver();	
		pt("end of init();");
	}

	/*
	 look up the emittance, duration and dp reading clients
	 and start the thread accepting emit connections
	 **/
	public void initSocketEmits() throws Exception
	{
		pt("initSetEmits");

		// The items are looked up with 12 as the second argument. They are fetched before the
		// accept thread starts, so processors find them set. A wrong item type throws
		// ClassCastException out of init.
		this.hEmitClient  =   (OpenAccessClientReadingSettingData) repository.getClientData( VmeConstant.oacHEmit, 12 );
		this.vEmitClient  =   (OpenAccessClientReadingSettingData)repository.getClientData(VmeConstant.oacVEmit , 12 );
		this.durationClient = (OpenAccessClientReadingSettingData) repository.getClientData( VmeConstant.timeDn, 12 );
		this.dpClient = (OpenAccessClientReadingSettingData) repository.getClientData(VmeConstant.dpDn , 12 );

		ReceiveEmitSocketThread emitSocket = new  ReceiveEmitSocketThread();

		// Accepting runs on its own thread, so init returns while connections are still being
		// served.
		new Thread(emitSocket).start();

		pt("end initSetEmits()");
	}

	public class ReceiveEmitSocketThread implements Runnable
	{

		public void run()
		{
			pt("emit socket thread run");
			try
			{  //only wait on one specific port
				// Any bind or accept exception, including the one caused by closeSocket, ends the
				// loop and stops accepting.
				emitSocket = new ServerSocket(VmeConstant.EmitServerPort );

				while(true)
				{pt("listen to new client connection " + VmeConstant.EmitServerPort );

				Socket socket = emitSocket.accept();
				pt("\r\n get new connection!! " + socket.getInetAddress().getHostName() );

				// One thread per connection; all processors write to the same four items.
				SocketProcessor aProcessor = new SocketProcessor(socket);

				new Thread(aProcessor).start();
				}

			}catch(Exception ex){ ex.printStackTrace();}

		}
	}

	/**
	 * Processes frames on one connection until processRequest closes the socket at end of stream
	 * or an exception closes it.
	 */
	public class SocketProcessor implements Runnable
	{  
		private Socket theSocket;

		private InputStream in;
		private byte[] inputraw  ;
		private int receiveNum=0;
		private int dataId;
		private int duration = 0;
		private long startTime =0;
		
		float hemit;
		float vemit;
		float dp;
		
		public SocketProcessor(Socket socket)
		{
			theSocket = socket;
		} 

		public void run()
		{   
			try
			{   
				while(true)
				{  

					if(theSocket.isClosed())
					return;

					processRequest();

				}

			}catch(Exception ex)
			{ 
				ex.printStackTrace();

				try
				{
					// On any error the socket is closed and the thread ends.
					theSocket.close();   

					Thread.currentThread().interrupt();
					return;
				}catch(Exception eex)
				{ eex.printStackTrace(); }				 
			}
		}

		public void processRequest() throws Exception
		{ 
			try{  
				in = theSocket.getInputStream();
				// Frame layout, in the big-endian order ByteBuffer.wrap uses by default: an int
				// dataId at 0, a long start time at 4, and floats at 12, 16 and 20, 24 bytes in
				// all.
				inputraw  = new byte[24];

				receiveNum= in.read(inputraw);
				// A read may return fewer bytes than asked, so reading continues until all 24
				// bytes arrive. For example, 10 bytes then 14 fill the frame. A -1 partway through
				// makes receiveNum negative.
				while(receiveNum > 0 && receiveNum < inputraw.length)
				{
					int n = in.read(inputraw, receiveNum, inputraw.length - receiveNum);
					receiveNum = (n < 0) ? n : receiveNum + n;
				}

				if(receiveNum < 0)
				{	// peer closed the connection
					theSocket.close();
					return;
				}

				ByteBuffer bytebuffer = ByteBuffer.wrap(inputraw);
				dataId   =  bytebuffer.getInt(0);
				startTime  = bytebuffer.getLong(4);
				// Milliseconds elapsed from the sender's startTime to the local clock now; a start
				// time 1500 ms in the past gives 1500.
				duration = (int) (System.currentTimeMillis()- startTime); 
				/*
				************************************************************
				hemit value is at position 12;
				***********************************************************
				 */
				hemit  =  bytebuffer.getFloat(12); 
				vemit  =  bytebuffer.getFloat(16);
				dp  =  bytebuffer.getFloat(20);

				// A single negative value zeroes all three floats, while duration is still
				// published.
				if(hemit< 0 || vemit<0 || dp <0 )
				{ dp = 0; vemit=0; hemit =0;
				}

				hEmitClient.putScaled(hemit);
				vEmitClient.putScaled(vemit);
				durationClient.putScaled(duration);
				dpClient.putScaled(dp);

			}
			catch(Exception ex)
			{ ex.printStackTrace(); throw ex;
			}
		}
	}

	/** Return our string representation */
	public String toString()
	{
		return "MISWIC";
	}
	/** An opportunity to clean up.  Closes the emit server socket. */
	public void clientTermination()
	{
		pt("\r\n clientTermination()");
		closeSocket();
	}
	/**
	 * Closing makes the pending accept throw, which ends the accept thread. A second call finds
	 * the field null and does nothing.
	 */
	public void closeSocket()
	{pt("closeSocket()");
	try
	{
		if(emitSocket != null)
		{
			emitSocket.close();
			emitSocket =null;
		}

	}catch(Exception ex) { ex.printStackTrace();}
	}

	public static void pt(String msg)
	{
		if(classBugs)  System.out.println(msg);
	}

	public static void setClassBugs(boolean isBugs)
	{
		classBugs = isBugs;
	}

	public static boolean isClassBugs()
	{
		return classBugs;
	}
}
