/*
 * Reads ACL slot numbers and reply text from two devices whose names come from system properties,
 * turning each read into a blocking request on the data client. readDevice builds the request
 * string, creates a reading job with a ReadingCallback and polls until a sample arrives; the
 * callback keeps only the newest sample, and getData turns it into a value array plus an error
 * number. One-shot reads dispose the job at once, while a periodic read keeps job and callback,
 * and later reads reuse them until stop. Failures become ERROR_FATAL or, for replies, the
 * exception text.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dmq;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedInteger;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DmqAclReadings
{
	public static final int ERROR_FATAL = -9;
	
	private ReadingJob job;
	private ReadingCallback callback;
	private String slotDevice = System.getProperty("Synoptic.acl.slot-device","G:ACLSLT");
	private String replyDevice = System.getProperty("Synoptic.acl.reply-device","G:ACLD0");
	private final DaqClient client;

	public DmqAclReadings(final DaqClient client)
	{
		this.client = client;
	}

	public int getConfiguration()
	{
		try {
			Object[] data = readDevice(
					slotDevice(),
					0,
					4, 
					0L
			);
			
			double[] d = (double[])data[0];
			
			int[] i = (int[])data[1];
			
			// The second array holds an error number that stays 0 unless the sample was an error,
			// so a good read returns the first value and a failed one its error number.
			return i[0] == 0 ? (int)d[0] : i[0];
				
		} catch (Exception e) {
			return ERROR_FATAL;
		}
	}
	
	public int getNextSlot(int currentSlot) {
		
		try {
			// Slots are four values apart, so slot 3 is read from offset 12.
			Object[] data = readDevice(
					slotDevice(),
					currentSlot*4,
					4, 
					0L
			);
			
			double[] d = (double[])data[0];
			
			int[] i = (int[])data[1];
			
			return i[0] == 0 ? (int)d[0] : i[0];
				
		} catch (Exception e) {
			return ERROR_FATAL;
		}
	}


	
	public String getReply(int currentTicket,int currentSlot, int replyLength)
	{
		try {
			// For replyLength 1 the chunk is 2048 / 2 = 1024 values and slot 2 starts at 2*1024*2
			// = 4096; for replyLength 4095 the divisor is 4096, the chunk is 0 and every slot
			// starts at offset 0.
			int replyChunkSize = 2048 / (replyLength % 4096 + 1);
			// A non-zero wait makes this a periodic request, so its job stays open for later
			// calls.
			double[] data = (double[]) readDevice(
					replyDevice(currentTicket), 
					2*replyChunkSize*currentSlot,
					4096,
					1000L
			)[0];

			byte[] bytes = new byte[2*data.length];

			// Each value carries two characters, low byte first
			for(int i = 0;i < data.length;i++)
			{
				// A value of 16961 gives the bytes 65 and 66, since 16961 = 66*256 + 65.
				final short j = (short)(int)data[i];

				bytes[i*2+0] = (byte)(j % 256);
				bytes[i*2+1] = (byte)(j / 256);
			}

			// Decoded with the platform default charset; trim also strips trailing zero bytes and
			// other control characters.
			return new String(bytes).trim();
		}
		catch (Exception e)
		{
			// On failure the exception text is returned in place of a reply.
			return e.toString();
		}
		
		
	}
	
	/**
	 * Disposes the open job so the next read creates a new one; with no job the resulting
	 * exception is swallowed.
	 */
	public void stop()
	{
		try
		{
			job.dispose();
			job = null;
			callback = null;
		}
		catch(Exception e)
		{
		}
	}
	
	private String slotDevice()
	{
		return slotDevice;
	}
	
	private String replyDevice(int idx) {
		return replyDevice+idx;
	}

	
	private Object[] readDevice(String devName,int offset,int length,long waitTime)
	throws Exception
	{
		try
		{
			// While a job from an earlier periodic read is open, its next sample is returned and
			// the name, offset and length passed here are not used.
			if(callback != null)
			{
				// Polls every 50 ms until a sample arrives, with no time
				// limit.
				while(!callback.isAllRead())
				{
					try
					{
						Thread.sleep(50);
					}
					catch(Exception e)
					{
					}
				}
				return callback.getData();
			}			
			final String req = devName+"{"+offset+":"+length+"}@"
			+ ((waitTime == 0L) ? "I" : ("P,"+waitTime));
				
			final List<TimedNumber> data = new LinkedList<TimedNumber>();
			job = client.createReadingJob(new HashSet<String>(
					Arrays.asList(req)
				)
			);
			callback = new ReadingCallback(data);
			job.addDataCallback(callback);
			while(!callback.isAllRead())
			{
				try
				{
					Thread.sleep(50);
				}
				catch(Exception e)
				{
				}
			}
            Object[] result = callback.getData();
			// One-shot reads dispose the job; periodic reads leave job and callback in place for
			// reuse.
			if(waitTime == 0L) stop();
			return result;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	private class ReadingCallback implements DataCallback
	{
		private final TimedNumberFactory nfac = new TimedNumberFactory();
		private final List<TimedNumber> data;
		
		public ReadingCallback(List<TimedNumber> data)
		{
			this.data = data;
		}
		
		@Override
		public void dataChanged(
			String deviceName,
			DAQData.Reply reply
		) {
			try
			{
				final TimedNumber tn = nfac.toTimedNumber(reply);
				synchronized(data)
				{
					// Only the newest sample is kept, in position 0.
					if(data.isEmpty()) data.add(tn);
					else data.set(0, tn);
				}
			}
			catch(Exception e)
			{
			}
		}

		public boolean isAllRead()
		{
			boolean isAllRead = false;
			synchronized(data)
			{
				if(!data.isEmpty())
					isAllRead = true;
			}
			return isAllRead;
		}

        public Object[] getData()
        {
            Object[] result = new Object[]{new double[1],new int[1]};

            synchronized(data)
            {
                // Callers reach this only after isAllRead, so one sample is present; clearing it
                // at the end makes the next read wait for a fresh sample.
                TimedNumber tn = data.get(0);
                if(tn instanceof TimedDouble || tn instanceof TimedInteger)
                {
                    double[] d = new double[1];
                    d[0] = tn.doubleValue();
                    result[0] = d;
                }
                else if(tn instanceof TimedDoubleArray)
                {
                    TimedDoubleArray tn2 = (TimedDoubleArray)tn;
                    Iterator<? extends TimedNumber> it = tn2.timedNumberIterator();
                    double[] d = new double[tn2.getArraySize()];
                    for(int i = 0;i < d.length;i++)
                    {
                        // Each element is expected to be a TimedDouble.
                        d[i] = ((TimedDouble)it.next()).doubleValue();
                    }
                    result[0] = d;
                }
                else if(tn instanceof TimedError)
                {
                    int[] i = new int[1];
                    i[0] = ((TimedError)tn).getErrorNumber();
                    result[1] = i;
                }
                data.clear();
            }
            return result;
        }
	}
}
