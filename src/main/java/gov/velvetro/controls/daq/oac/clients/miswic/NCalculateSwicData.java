/*
 * Starts a background thread from the constructor that loops forever. Each pass runs a query built
 * from VmeConstant.ReadSwicSp with a fixed literal argument. It reads the first row's id, serialid
 * and event, decodes two time words from its pushdata bytes, and passes the row to calculateEmit.
 * Exceptions are printed and the loop continues.
 */
package gov.velvetro.controls.daq.oac.clients.miswic;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class NCalculateSwicData implements DbServer.Constants
{
	public static boolean classBugs=true;

	public String defaultBigin =null;

	public 	NCalculateSwicData()
	{
		init();
	}
	public void init()
	{
		pt("start init...");

		Thread calThread  = new Thread(new Runnable() {

			public void run()
			{processData();
			}});

			calThread.start();
			pt("end init()..");
	}


	public void processData()
	{   pt("begin calculateData()...");

		CachedResultSet crs =null;
		String sql ="";

		// The query text is built once and reused on every pass.
		sql = VmeConstant.ReadSwicSp+" '2013-04-24 16:00:00'";

		while(true)
		{
			try
			{
				crs= ADBS.executeQuery(sql);

				// A null result waits one second and retries.
				if(crs == null)
				{
					Thread.sleep(1000);
					continue;
				}

				crs.next();

				int id  = crs.getInt("id");
				int serialid = crs.getInt("serialid");
				int event = crs.getInt("event");

				byte [] raw = crs.getBytes("pushdata"); byte[] intbyte = new byte[8];

				
				//this is less efficient, but more readable
				intbyte[0]= raw[411];
				intbyte[1]= raw[410];
				intbyte[2]= raw[413];
				intbyte[3]= raw[412];

				intbyte[4]= raw[415];
				intbyte[5]= raw[414];
				intbyte[6]= raw[417];
				intbyte[7]= raw[416]; 

				// Bytes 410 to 417 are copied with each adjacent pair swapped. For example,
				// raw[410]=0x12 and raw[411]=0x34 give intbyte[0]=0x34 and intbyte[1]=0x12.
				// IntBuffer then reads two big-endian ints, so pushdata must be at least 418 bytes
				// or the pass throws.
				IntBuffer intbuffer = ByteBuffer.wrap(intbyte).asIntBuffer();

				long seconds =  intbuffer.get();
				long nanoseconds = intbuffer.get();

				//calculate the data
				calculateEmit(crs);

			}catch(Exception ex)
			{	ex.printStackTrace();
			}
		}

	}


	public double calculateEmit(CachedResultSet crs)
	{ 
		double emit = 0; 

		return emit;
	}

	public static void pt(String msg)
	{
		if(classBugs)  System.out.println(msg);
	}

}
