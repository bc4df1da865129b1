/*
 * Turns the dispatcher's profile frames into emittance records. Construction opens a socket to the
 * emittance server unless noEmitServer is set, starts a once-a-second device job whose callback
 * keeps the beta and dispersion fields current, and only then starts a client thread on the
 * dispatcher's port. That thread reads fixed 1312-byte frames, takes one sigma from each of the
 * three profiles, runs calculateEmittance with the latest parameters and writes one 24-byte record
 * per frame. The parameter fields are written on the job's callback thread and read on the client
 * thread.
 */
package gov.velvetro.controls.daq.oac.clients.miswic;

import gov.velvetro.controls.applications.MiswicClients.MiswicCalculator;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.DeviceNameArrayItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Date;

/**
 * Connects to the dispatcher's Server Socket to receive data,
 * calculates emittances and sends them to the emittance server
 *
 */
public class SwicSocketReceiver
{

	private static boolean classBugs = false;

	Socket socket = null;
	Socket emitSocket = null;
	OutputStream out;
	OutputStream emitOut;
	InputStream in;
	byte[] readData;
	ByteBuffer byteBuffer;
	IntBuffer intBuffer;
	int receiveNum =0;

	/**
	 * Order matters: the callback maps indexes 0 to 2 to beta1, beta2 and betay, and 3 to 5 to
	 * eta_x1, eta_x2 and eta_y.
	 */
	private String[]	parameterDevices = new String[]{"I:8GBEX1", "I:8GBEX2", "I:8GBEY", "I:8GETX1", "I:8GETX2", "I:8GETY"};
	private int		diBetaX1 = 210553;
	private int		diBetaX2 = 210554;
	private int		diBetaY = 210555;

	private float     beta1 = 0;
	private float     beta2 = 0;
	private float     betay = 0;
	private float     beta_gamma = 56.8417F;
	private float     den = 0;
	private float     eta_x1 = 0;
	private float     eta_x2 = 0;
	private float     eta_y = 0;
	DaqJob      readJob = null;

	Thread socketClientThread = null;
	/**
	 * When true, init opens no emittance socket and processData skips sendEmits, so results are
	 * computed but not sent.
	 */
	private static   boolean		noEmitServer = false;

	private MiswicCalculator 	calculator = null;

	public static int     		MAX_WIRES = 48;

	public SwicSocketReceiver(MiswicCalculator cal){
		calculator = cal;
		init();
	}

	//create an object and start receiving data
	public SwicSocketReceiver(){
		init();

	}

	public void init(){

		pt("start init()");
		// If this connection fails, emitOut stays null and each later sendEmits call fails inside
		// its own catch, while frames are still read and computed.
		if(!noEmitServer){
			try{
				emitSocket = new Socket(VmeConstant.EmitServerIP, VmeConstant.EmitServerPort);
				emitSocket.setKeepAlive(true);
				emitOut = emitSocket.getOutputStream();

				pt("get emitOut to: "+emitSocket.getInetAddress().getHostName());
				pt("get emitOut from: "+emitSocket.getLocalAddress().getHostName());
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		// find dispersion value and general parameters
		startParameterJob();

		// The client thread starts only after startParameterJob returns, which includes a
		// two-second sleep after setup, so the parameter job has been running before the first
		// frame is read.
		SwicSocketReceiver.SocketClient socketClient = new  SwicSocketReceiver.SocketClient();
		socketClientThread = new Thread(socketClient);
		socketClientThread.start();

		pt("end init");
	}

	public void sendEmits(int dataid, float[] emits, long startTime){
		try{
			// Record is 24 bytes, big-endian as ByteBuffer defaults: int dataid, long startTime,
			// then horizontal emittance, vertical emittance and momentum spread as floats; emits
			// needs at least three elements.
			ByteBuffer bytebuffer = ByteBuffer.allocate(4+8+3*4);
			bytebuffer.putInt(dataid);
			bytebuffer.putLong(startTime);

			bytebuffer.putFloat(emits[0]);
			bytebuffer.putFloat(emits[1]);

			bytebuffer.putFloat(emits[2]);

			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			bao.write(bytebuffer.array());
			bao.writeTo(emitOut);
			emitOut.flush();
			pt("send emits for "+dataid);

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}



   /**
	 * Runnable object to connect and receive wires pattern from server
	 */
	public class SocketClient implements Runnable {

		public void run()
		{

			try{
				// If this connection fails, socket stays null and the isConnected call below
				// throws outside any try, ending the thread.
				socket = new Socket( "localhost", VmeConstant.ServerPort);
				socket.setKeepAlive(true);

				in = socket.getInputStream();
			}catch(Exception ex){
				ex.printStackTrace();
			}

			pt("socket is connected "+socket.isConnected());
			try{
				while(true){
					readData = new byte[1312];

					// A read may return fewer bytes than asked, so the loop keeps reading at
					// offset receiveNum until all 1312 bytes are in or read returns -1; a frame
					// cut short by end of stream is dropped.
					int n = 0;
					receiveNum = 0;
					while(receiveNum < readData.length && (n = in.read(readData, receiveNum, readData.length - receiveNum)) >= 0){
						receiveNum += n;
					}
					// server closed the connection
					if(n < 0){
						break;
					}

					byteBuffer = ByteBuffer.wrap(readData);
					intBuffer = byteBuffer.asIntBuffer();

					//parse data
					processData(byteBuffer);

					// show received data id
					if(calculator != null){
 						// Int index 0 of the frame is its dataId.
 						calculator.textfield.setText("get " + intBuffer.get(0));
					}

				}
			}catch(Exception ex){
				ex.printStackTrace();
			}

		}
	}


	// unused; always returns zero
	private float calculateSigma(short[] array){
		return 0;
	}

	// get ByteBufer and parse the sigmas out of it.
	private void processData(ByteBuffer byteBuffer){
		byteBuffer.position(0);
		// Header matches the dispatcher's frame: int dataId at 0, int eventId at 4, long start
		// time at 8, then three 432-byte profiles from byte 16.
		int dataId = byteBuffer.getInt(0);
		int eventId = byteBuffer.getInt(4);
		long startTime = byteBuffer.getLong(8);

		pt("parse dataid="+dataId+" eventId = "+ eventId +" startTime="+startTime);

		// Offset 30 is 14 bytes into the first profile, 462 is 14 bytes into the second
		// (16+432+14), and 920 is 40 bytes into the third (16+864+40).
		byte[] fb = new byte[4];
		// sigmas are stored as floats with swapped 16-bit words
		byteBuffer.position(30);
		byteBuffer.get(fb, 0, 4);
		// Bytes are reordered b1 b0 b3 b2 before the IEEE conversion; for example 80 3F 00 00
		// becomes 0x3F800000, which is 1.0f.
		float x1h_sigma = Float.intBitsToFloat(
			 	(fb[1] & 0xff) << 24       | (fb[0] & 0xff) << 16 |
			  	(fb[3] & 0xff) << 8        | (fb[2] & 0xff));

		byteBuffer.position(462);
		byteBuffer.get(fb, 0, 4);
		float x2h_sigma = Float.intBitsToFloat(
			 	(fb[1] & 0xff) << 24       | (fb[0] & 0xff) << 16 |
			  	(fb[3] & 0xff) << 8        | (fb[2] & 0xff));

		byteBuffer.position(920);
		byteBuffer.get(fb, 0, 4);

		float yv_sigma = Float.intBitsToFloat(
			 	(fb[1] & 0xff) << 24       | (fb[0] & 0xff) << 16 |
			  	(fb[3] & 0xff) << 8        | (fb[2] & 0xff));

		// calculat Emittance
		float[] emittances = calculateEmittance(x1h_sigma, x2h_sigma, yv_sigma);

		if(!noEmitServer){
			sendEmits(dataId, emittances, startTime);
		}
	}

	public float software_fit_sigma(float[] softfit_data){
		float newsotfit_sigma=0;

		return newsotfit_sigma;
	}

	// Calculate emittances and momentum spread
	public float[] calculateEmittance(float x1_sigma, float x2_sigma, float y_sigma){
		float[] emit = new float[3];// hor and ver and dp

		// The local den hides the field den, which stays 0. Example: beta1=10, beta2=20, eta_x1=2,
		// eta_x2=1 and both x sigmas 2 give den=70, dp2=40/70≈0.571, horizontal emittance
		// 56.8417·(4−2.286)/10≈9.74 and dp≈0.756.
		float den = (eta_x1  *eta_x1*beta2 - eta_x2*eta_x2*beta1);//beta in met(meter)
		float dp2 = (beta2 *x1_sigma*x1_sigma-beta1*x2_sigma*x2_sigma)/den;

		// A negative estimate is clamped to zero, so the emittances then use the plain sigma
		// squared and dp is 0.
		if(dp2<0){
			dp2=0;
		}

		emit[0] = (beta_gamma * ((x1_sigma * x1_sigma) - (dp2 * eta_x1 * eta_x1)) / beta1);
		emit[1] = (beta_gamma * ((y_sigma * y_sigma) - (dp2 * eta_y * eta_y)) / betay);
		float dp = (float) Math.sqrt(dp2);
		emit[2] = dp;

		// Before any parameter arrives all betas and etas are 0, so dp2 is 0/0 = NaN, which the
		// clamp above does not catch, and every output is zeroed here; an infinite result is not
		// replaced.
		if(Float.isNaN(emit[0])){
			emit[0] = 0;
		}

		if(Float.isNaN(emit[1])){
			emit[1] = 0;
		}
		if(Float.isNaN(emit[2])){
			emit[2] = 0;
		}
		pt("hor emit=" + emit[0] + " \t verti emit=" + emit[1]+" dp="+dp);


		return emit;
	}

	// dispersions and other general parameter
	public void startParameterJob()
	{
		pt("startParameterJob");
		// read beta and dispersion parameters every second
		DaqUser     user = new DaqUser("swicReceiver");
		DataEvent   event = new DeltaTimeEvent(1000);// wait interval 1000ms
		DataSource  datasource = new AcceleratorSource();

		DelegatingCallbackDisposition reader = new DelegatingCallbackDisposition(new ReadingCallback(){
			public void reading(WhatDaq device, int index, int error, Date timestamp, CollectionContext ctx, double value)
			{
				String dn = device.getDeviceName();

				// A failed reading is skipped, leaving that parameter's previous value in place.
				if(error != 0){
					pt("error reading for "+dn);
					return;


				}else{
					// Names compare ignoring case; a name matching none of the six changes
					// nothing.
					if(dn.equalsIgnoreCase(parameterDevices[0])){
						beta1 = (float)value;
					}else if(dn.equalsIgnoreCase(parameterDevices[1])){
						beta2 = (float)value;
					}else if(dn.equalsIgnoreCase(parameterDevices[2])){
						betay = (float)value;
					}else if(dn.equalsIgnoreCase(parameterDevices[3])){
						eta_x1 = (float)value;
					}else if(dn.equalsIgnoreCase(parameterDevices[4])){
						eta_x2 = (float)value;
					}else if(dn.equalsIgnoreCase(parameterDevices[5])){
						eta_y = (float)value;
					}
				}
			}
		},true);

		DeviceNameArrayItem	items = new DeviceNameArrayItem(parameterDevices,true, false, false,false,false,true);

		readJob = new DaqJob(datasource, reader, items, event, user, new DaqJobControl());

		try{
			// start and run it
			readJob.start();
			readJob.waitForSetup();
			// Blocks the calling thread, and so init and the constructor, for two seconds.
			Thread.currentThread().sleep(2000);

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	static public void pt(String msg){
	   if(classBugs)
	    System.out.println(msg);
	}


	static public void ptt(String msg){
	   if(classBugs)
	    System.out.print("\t"+msg);
	}


	public void stop(){
		try{
			if(socketClientThread != null)
			socketClientThread.interrupt();

			// Interrupting does not unblock a socket read; closing the socket makes the pending
			// read throw, which ends the client loop.
			if(socket != null)
		    	socket.close();
		    if(emitSocket != null)
		    	emitSocket.close();
		    if(readJob != null)
			readJob.stop();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Runs only if the object is garbage collected and closes the two sockets; the parameter job
	 * is stopped only through stop.
	 */
	protected void finalize() throws Throwable {
	    try {
	    	if(socket != null)
	    		socket.close();
	    	if(emitSocket != null)
	    		emitSocket.close();
	    }catch(Exception ex){
	    		ex.printStackTrace();
	    }
	}

}//end class
