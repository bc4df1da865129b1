package gov.velvetro.controls.daq.oac.clients.miswic;

import gov.velvetro.controls.applications.MiswicClients.MiswicDispatcher;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This is A server socket that accept client conenction and send buffer data to client
 */
public class SwicSocketDispatcher
{
	/**
	 * When true, pt() prints progress messages to standard output.
	 */
	public static boolean  classBugs = false;

	protected 	LinkedBlockingQueue pushDataQueue;

	DaqUser   user;
	DaqJob    rawReadJob17 = null;
	DaqJob    rawReadJob19 = null;

	/**
	 * Static, so the count is shared by every dispatcher in the JVM. It goes up once per complete
	 * three-device frame and is sent as an int.
	 */
	public static int		dataId  = 0;
	/**
	 * Static and bound to a fixed port, so only one dispatcher per JVM can listen.
	 */
	public static ServerSocket   serverSocket = null;

	private MiswicDispatcher	dispatcher = null;
	Thread	socketThread = null;
	long 	startTime = 0;

	// creating object construst daq jobs
	public SwicSocketDispatcher()
	{
		init();
	}

	public SwicSocketDispatcher(MiswicDispatcher dis)
	{
		dispatcher = dis;
		init();
	}

	public	void init()
	{
		pt("start init ...");

		// The queue is bounded at MaxCycle (1000) frames. When it is full, offer() returns false
		// and the new frame is discarded.
		pushDataQueue = new LinkedBlockingQueue(VmeConstant.MaxCycle);

		//create and run socket server thread
		ServerSocketThread ssthread = new ServerSocketThread();
		socketThread = new Thread(ssthread);
		socketThread.start();

		//create raw read job
		startReadJob();

		pt("end init()");
	}


	public void startReadJob()
	{
		pt("start readJob()");
		try {
				user = new DaqUser("SwicSocketDispatcher");

				//create 19 job
				DataEvent   event19 = new ClockEvent(25, true);

					// create disposition handler implment RawDataDispositionInterface.
					// interface method RawDataUpdate() will be invoked in job thread
					RawDataItem			rawItem19 = new RawDataItem();
					DataSource 			rawDisp19 = rawItem19.disposition; // always get this first
					TheRawDisposition 	rawIntface19 = new TheRawDisposition(25);
					rawItem19.setDispositionInterface(rawIntface19);
					// The callback's id indexes rawData, so this device order sets which profile
					// lands in data[0], data[1] and data[2] of each frame.
					for(int i = 0; i < VmeConstant.DataDevices.length; i ++){
						rawItem19.addDevice(new AcceleratorDevice(VmeConstant.DataDevices[i], 12, 432, 0));// read 432 bytes per device
					}
					DataSource    ds19 = new AcceleratorSource();
					rawReadJob19 = new DaqJob(ds19, rawDisp19, rawItem19, event19, user, new DaqJobControl() );
					rawReadJob19.start();
					rawReadJob19.waitForSetup();
					pt("done create job 19");

		 	} catch (Exception ex) {
		 	       ex.printStackTrace();
		 } //end catch

	}


	/**
	 * Closing serverSocket is what ends a blocked accept(). Interrupting the thread alone does not
	 * unblock it. Client threads keep running until their own socket fails.
	 */
	public void stopDispacher()
	{
		try{
			if(rawReadJob19 != null)
			rawReadJob19.stop();

			if(socketThread != null)
			socketThread.interrupt();

			if(serverSocket != null){
				serverSocket.close();
				serverSocket = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	// Raw disposition class for Raw read job
	public class 	TheRawDisposition implements RawDataDispositionInterface
	{

		private		Integer				eventId;  // a link to internal event id
		/**
		 * One slot per device, indexed by the callback id.
		 */
		public byte[][] rawData = new byte[VmeConstant.DataDevices.length][];

		public TheRawDisposition(int id)
		{
			eventId = new Integer(id);
		}
		/*
		 * This method is invoked in Job thread when new data arrive
		 */
		public void RawDataUpdate(WhatDaq whatDaq, int id, int error, int offset,
									    byte[] data, Date timeStamp, CollectionContext context,
									    boolean isChanged)
		{
			// Unchanged updates leave the slot as it was.
			if(isChanged){
				rawData[id] = data;
			}

		// push data to linkblockingQueue once all devices have delivered
		if(rawData[0] != null && rawData[1] != null && rawData[2] != null && isChanged){
			// The key holds {dataId, eventId, enqueue time in ms}, and processRequest reads them
			// in that order.
			pushDataQueue.offer(new AbstractMap.SimpleEntry<Long[],byte[][]>(new Long[]{(long)dataId, (long)eventId.intValue(), System.currentTimeMillis()}, rawData));

			// A fresh array is needed so that later updates cannot overwrite the frame already
			// queued.
			rawData = new byte[VmeConstant.DataDevices.length][] ;
			dataId ++;
		}

		}//end RawDataUpdate

	}// end raw disposition class


	/**
	 * Runnable object to connect and wait for client connection
	 */
	public class ServerSocketThread implements Runnable {

		/**
		 * Accepts forever, with one thread per client. Any exception, including the one thrown
		 * when stopDispacher closes the socket, ends the loop.
		 */
		public void run()
		{
			pt("socket thread run()");

			try{
					serverSocket = new ServerSocket(VmeConstant.ServerPort);
					while(true){
						pt("listen to client connection..");
						Socket socket = serverSocket.accept();

						pt("get new connection !!");

						// create a new Runnable(thread) OneSocketProcessor
						OneSocketProcessor aProcessor = new OneSocketProcessor(socket);
						// All client threads take from the same queue, so with several clients
						// each frame goes to only one of them.
						new Thread(aProcessor).start();
					}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}// end Class SocketThread

	/**
	 * Runnable object to send back byte buffers for each client connection
	 */
	public class OneSocketProcessor implements Runnable {
		private Socket theSocket;
		public OneSocketProcessor(Socket socket){
			theSocket = socket;
		}
		public void run()
		{
			try{

					// Sends one frame per call. A failed write throws, which closes the socket and
					// ends this thread; that frame has already left the queue.
					while(!theSocket.isClosed()){
						processRequest(theSocket);
					}
			}catch(Exception ex){
				ex.printStackTrace();
				try{
					theSocket.close();
				}catch(Exception eex){
					eex.printStackTrace();
				}
			}
		}

	}// end Class OneSocketProcessor


	/**
	 * Blocks until a frame is queued, then writes it big-endian: 4 + 4 + 8 + 3 * 432 = 1312 bytes.
	 */
	public void processRequest(Socket socket) throws Exception {
		try{
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			// wait for the next entry in pushDataQueue
			AbstractMap.SimpleEntry<Long[], byte[][]> entry = null;
			// A 2-minute timeout just loops again, so this waits indefinitely. Exceptions such as
			// an interrupt are printed and the wait retried.
			while(entry == null){
				try{
					entry = (AbstractMap.SimpleEntry<Long[],byte[][]>)pushDataQueue.poll(2,TimeUnit.MINUTES);
				}catch(Exception ex){
					System.out.println(ex.toString());
				}
			}
			if(entry == null) return;

			Long[] key = entry.getKey();
			byte[][] data = entry.getValue();

			// dataId(4) + eventId(4) + start time(8) + three 432-byte profiles
			ByteBuffer byteBuffer = ByteBuffer.allocate(1312);
			// set dataId and eventId
			byteBuffer.putInt(key[0].intValue());
			byteBuffer.putInt(key[1].intValue());
			// set start time
			byteBuffer.putLong(key[2].longValue());

			// read into byte buffer
			byteBuffer.put(data[0],0,432);//for x horizontal 1
			byteBuffer.put(data[1],0,432);//for x horizontal 2
			byteBuffer.put(data[2],0,432);//for y vertical
			bao.write(byteBuffer.array());

			pt("send "+ key[0]+" size="+bao.size()+" queue.size="+pushDataQueue.size());

			if(dispatcher != null){
				dispatcher.textfield.setText("send "+key[0]);
			}

			bao.writeTo(out);
			out.flush();

			return;
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
	}



	public static void pt(String msg){
		if(classBugs)
		System.out.println(msg);
	}
}
