/*
 * Collects raw readings of every device in VmeConstant.DataDevices through two acquisition jobs,
 * on clock events 23 and 25. Each job's disposition gathers per-device arrays; once a set is ready
 * it queues them with a serial number and the event id. A consumer thread takes each set and
 * writes one delete followed by one insert per device into the raw data table. Row ids wrap at
 * VmeConstant.MaxCycle. The consumer starts before the jobs, so the queue is drained from the
 * first set.
 */
package gov.velvetro.controls.daq.oac.clients.miswic;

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
import gov.velvetro.controls.db.DbServer;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NInsertSwicData implements DbServer.Constants
{

	public static boolean classBugs=true;

	public int numCycle  = 0;

	private String dbtable = VmeConstant.RAWDATATABLE;

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); 

	/**
	 * Unbounded, so offer always succeeds. Keys are {serial, event id} and values hold one array
	 * per device.
	 */
	protected LinkedBlockingQueue< AbstractMap.SimpleEntry<  Integer[] , byte[][] >  > pushDataQueue;

	DaqUser user;

	DaqJob rawReadJob= null;
	DaqJob readJob19 = null;
	/**
	 * A static serial shared by both dispositions, incremented once per queued set. deviceId is
	 * filled from the callbacks and supplies the di column.
	 */
	public static int dataId =  0;public int[] deviceId =null;
	public   NInsertSwicData()
	{
		init();
	}
	public void init()
	{
		pt("init start");

		deviceId  = new int[VmeConstant.DataDevices.length];	

		pushDataQueue = new LinkedBlockingQueue<AbstractMap.SimpleEntry<Integer[],byte[][]>>( );

		Consumer consumer = 	new Consumer(	pushDataQueue ); 

		new Thread(consumer).start();

		startReadJob();

		pt("end init");
	}

	public void startReadJob()
	{
		pt("start reading job ...");

		try
		{
			// One DaqUser serves both jobs.
			user = new DaqUser("NIswicData", "dpe07");

			//clock event 0x17
			DataEvent event = new ClockEvent(23);

			RawDataItem rawItem = new RawDataItem();

			//RawDataItem disposition
			DataSource rawDisposition = null; 

			rawDisposition = rawItem.disposition;

			TheRawDisposition rawInterface = new TheRawDisposition(23);

			rawItem.setDispositionInterface(rawInterface);

			//device name and its property(index)
			for(int i=0;i< VmeConstant.DataDevices.length;i++)
			{
				rawItem.addDevice(
					new AcceleratorDevice(VmeConstant.DataDevices[i], 12, 432, 0));
			}

			//final ready to create the job
			DataSource  datasource = new AcceleratorSource();

			//create the Job to read the data
			rawReadJob  = new DaqJob(datasource,rawDisposition,rawItem,event,user, new DaqJobControl());

			rawReadJob.start();

			// Blocks until this job is set up before the second is built. An exception here skips
			// the second job, since both share one catch.
			rawReadJob.waitForSetup();

			pt("done start reading job 0x17");


			//create the event of 0X19
			//create another job to read 0x19
			DataEvent event19 = new ClockEvent(25);

			RawDataItem rawItem19 = new RawDataItem();

			//RawDataItem disposition
			DataSource rawDisp19 = rawItem19.disposition;

			// Each job has its own disposition, with its own rawData array tagged with its event
			// id.
			TheRawDisposition rawIntface19 = new TheRawDisposition(25);

			rawItem19.setDispositionInterface(rawIntface19);

			//device name and its property(index)
			for(int i=0;i< VmeConstant.DataDevices.length;i++)
			{
				rawItem19.addDevice(
					new AcceleratorDevice(VmeConstant.DataDevices[i], 12, 432, 0));
			}

			//final ready to create the job
			DataSource  ds19 = new AcceleratorSource();

			//create the Job to read the data
			readJob19= new DaqJob(ds19,rawDisp19,rawItem19,event19,user, new DaqJobControl());
			readJob19.start();
			readJob19.waitForSetup();

			pt("done readjob 0x19");

		}catch(Exception ex)
		{ ex.printStackTrace();
		}
	}


	/**
	 * Class used to implement the raw disposition interface.
	 */
	public class TheRawDisposition implements RawDataDispositionInterface
	{
		private Integer eventId;

		public byte[][]   rawData = new byte[VmeConstant.DataDevices.length][];

		public TheRawDisposition(int id) { eventId = new Integer(id); }

		public void RawDataUpdate(WhatDaq whatDaq, int id, int error,
			int offset, byte[] data, Date timeStamp, CollectionContext context,		boolean isChanged)
		{
			if(isChanged)
			{
				pt("id="+id+" event="  + eventId+" dataId="+ dataId + " device=" + whatDaq.getDeviceName());
				// id selects the device slot; only changed readings replace the stored array.
				rawData[id]= data;
			}

			// deviceId is refreshed only when dataId is a multiple of 10000: on the first set
			// (dataId 0) and every 10000th after. Both jobs write the same array.
			if((dataId%10000)==0)
			{
				deviceId[id]= whatDaq.getDeviceIndex(); 
			}

			// Readiness checks slots 0 to 2 and isChanged. The array itself is queued and then
			// replaced, so later callbacks cannot overwrite queued data. For example, with n
			// pending, device 2 arriving changed queues serial n, and dataId becomes n+1.
			if(rawData[0] != null && rawData[1] != null && rawData[2] != null && isChanged)
			{
				pushDataQueue.offer( new AbstractMap.SimpleEntry<Integer[],byte[][]> ( new Integer[]{dataId,eventId}, rawData)) ;

				rawData = new byte[VmeConstant.DataDevices.length][];

				dataId++;
			}
		}
	}

	public class Consumer implements Runnable
	{
		private LinkedBlockingQueue< AbstractMap.SimpleEntry<Integer[],byte[][]> >  consumerQueue;

		Map.Entry data ;

		StringBuffer sb = new StringBuffer();

		BigInteger  bigint;

		public Consumer(LinkedBlockingQueue< AbstractMap.SimpleEntry<Integer[],byte[][]>  > q )
		{
			consumerQueue = q;
		}

		public void insertBatch(String sql)
		{
			try
			{
				ADBS.executeUpdate(sql);

			}catch(Exception ex)
			{ ex.printStackTrace(); }

		}

		public void run()
		{
			try
			{ 
				int id=0;
				int serialId=0;
				int eventId=0;
				pt("\r\n concumer run forever ... ");
				
				while(true)
				{
					try
					{
						//persist the data
						data = consumerQueue.poll(10, TimeUnit.MINUTES);

						pt("pop data is "+data);

						if(data==null)
						{
							continue;
						}

						Integer[] comboKey = (Integer[])data.getKey();
						serialId = comboKey[0];

						// Rows are reused cyclically. With a MaxCycle of 100, serial 250 maps to
						// id 50 and replaces the rows left by serial 150.
						id=   serialId  % VmeConstant.MaxCycle;

						eventId = comboKey[1];

						byte[][] alldatas = (byte[][])data.getValue();

						sb= new StringBuffer();

						// The delete comes first, so a reused id has its old rows removed in the
						// same statement batch.
						sb.append("delete from " + VmeConstant.RAWDATATABLE + " where id=" + id);  

						for(int i=0;i< alldatas.length; i++)
						{
							// unsigned, so a high first byte does not give a negative hex string
							// a marker bit above the top byte keeps leading zero bytes in the hex text
							bigint  = new BigInteger( 1, alldatas[ i ]).setBit( alldatas[ i ].length * 8 );

							// For bytes {0x00, 0x0A}: BigInteger gives 0x0A, setBit(16) gives
							// 0x1000A, toString(16) gives "1000a" and substring(1) gives "000a".
							// The literal therefore keeps both bytes. deviceId[i] is 0 for any
							// slot never captured.
							sb.append("\r\n insert into " + VmeConstant.RAWDATATABLE+
								" (id,serialid,event,di,pushdata ) values ("+ 										 
								  id + ", " + 							  
								  serialId + ", " 					
								+ eventId+ ", "
								+ deviceId[i]
								+ ", 0x"										
								+  bigint.toString(16).substring(1)						 
								+ ")" ); 
						}

						// The whole set goes in one executeUpdate; insertBatch prints a failure,
						// and the set is not retried.
						insertBatch( sb.toString() );				

						pt("insert " + id);	

					}catch(Exception exx)
					{
						// Catching per entry keeps the consumer loop running after a bad entry.
						exx.printStackTrace();
					}
				}
			 }catch(Exception ex)
			{	ex.printStackTrace();
			}
		}
	}

	public static void setClassBugs(boolean isbug)
	{
		classBugs = isbug;
	}

	public static boolean isClassBugs()
	{
		return classBugs;
	}
	public static void pt(String msg)
	{
		if(classBugs)  System.out.println(msg);
	}
}
