/*
 * Reads a device range through a DaqClient. It creates a reading job, attaches a callback that
 * keeps the newest reply, and polls every 50 ms until a non-error value has arrived. A period of 0
 * requests one immediate reading and then drops the callback. Any other period leaves the job and
 * callback in place, and later calls to either method, whatever their arguments, wait for the next
 * update from that same job. Results come back as a two-element array: a double[] of values and an
 * int[] error code.
 */
package gov.velvetro.controls.applications.astamps.registers;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedInteger;
import gov.velvetro.controls.tools.timed.TimedIntegerArray;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DmqReading
{
	private ReadingJob		job;
	private ReadingCallback	callback;
	
	private final DaqClient		client;

	public DmqReading(DaqClient client)
	{
		super();
		this.client = client;
	}

	public Object[] readDevice(String deviceName, int first, int last, long period)
																	throws Exception
	{
		try
		{
			// A retained periodic callback answers this call directly; no new job is made.
			if ( callback != null )
			{
				while ( !callback.isAllRead() )
				{
					try
					{
						Thread.sleep(50);
					}
					catch (Exception ee) {}
				}
				return callback.getData();
			}

			StringBuilder	buf = new StringBuilder();
			buf.append(deviceName);
			buf.append("{").append(first).append(":").append(last).append("}@");
			buf.append((period == 0) ? "I" : ("P," + period));

			List<TimedNumber> list = new LinkedList<TimedNumber>();
			job = client.createReadingJob(new HashSet<String>(Arrays.asList(buf.toString())));
			callback = new ReadingCallback(list);
			job.addDataCallback(callback);

			// isAllRead turns true only once a non-error reply is stored, so this loop keeps
			// waiting through error replies.
			while ( !callback.isAllRead() )
			{
				try
				{
					Thread.sleep(50);
				}
				catch (Exception ee) {}
			}
			Object[] data = callback.getData();
			// Dropping the callback makes the next call build a fresh job; a periodic callback is
			// kept so later calls reuse that subscription.
			if ( period == 0 )
			{
				callback = null;
			}
			return data;
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	public Object[] readRawDevice(String deviceName, int first, int last, long period)
																	throws Exception
	{
		try
		{
			if ( callback != null )
			{
				while ( !callback.isAllRead() )
				{
					try
					{
						Thread.sleep(50);
					}
					catch (Exception ee) {}
				}
				return callback.getData();
			}

			StringBuilder	buf = new StringBuilder();
			buf.append(deviceName);
			buf.append("{").append(first).append(":").append(last).append("}");
			// Same as readDevice, but ".RAW" is placed before the event part, for example
			// "X{0:127}.RAW@P,1000".
			buf.append(".RAW@");
			buf.append((period == 0) ? "I" : ("P," + period));

			List<TimedNumber> list = new LinkedList<TimedNumber>();
			job = client.createReadingJob(new HashSet<String>(Arrays.asList(buf.toString())));
			callback = new ReadingCallback(list);
			job.addDataCallback(callback);

			while ( !callback.isAllRead() )
			{
				try
				{
					Thread.sleep(50);
				}
				catch (Exception ee) {}
			}
			Object[] data = callback.getData();
			if ( period == 0 )
			{
				callback = null;
			}
			return data;
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/*
	 * private classes
	 */
	private class ReadingCallback implements DataCallback
	{
		/**
		 * Converts each protocol reply into a TimedNumber.
		 */
		private final TimedNumberFactory	nfac = new TimedNumberFactory();

		private final List<TimedNumber>	data;

		public ReadingCallback(final List<TimedNumber> data)
		{
			super();
			this.data = data;
		}

		/**
		 * Runs on the delivery thread. It keeps only the newest reply, in slot 0, replacing any
		 * unread one, and drops replies that fail to convert.
		 */
		@Override
		public void dataChanged(String pvname, DAQData.Reply reply)
		{
			try
			{
				TimedNumber timedNumber = nfac.toTimedNumber(reply);

				// Locked because the reading thread polls and clears the same list.
				synchronized (data)
				{
					if ( data.isEmpty() )
					{
						data.add(timedNumber);
					}
					else
					{
						data.set(0, timedNumber);
					}
				}
			}
			catch (Exception ee) {}
		}

		public boolean isAllRead()
		{
			synchronized (data)
			{
				if ( !data.isEmpty() )
				{
					return !(data.get(0) instanceof TimedError);
				}
			}
			return false;
		}

		public Object[] getData()
		{
			// Defaults are one zero value and error code 0; only the slot matching the reply type
			// is replaced.
			Object[] ret = new Object[] {new double[1], new int[1]};

			synchronized (data)
			{ 
				TimedNumber d = data.get(0);

				if ( d instanceof TimedDouble || d instanceof TimedInteger )
				{
					// Scalars become a one-element array; integer values are widened to double.
					ret[0] = new double[] { d.doubleValue() };
				}
				else if ( d instanceof TimedDoubleArray )
				{
					TimedDoubleArray	ar = ((TimedDoubleArray)d);
					Iterator<? extends TimedNumber>	nit = ar.timedNumberIterator();
					double[] v = new double[ar.getArraySize()];
					for ( int ii=0; ii<v.length; ++ii )
					{
						// Each element is cast to TimedDouble; the array size fixes how many are
						// read.
						v[ii] = ((TimedDouble)nit.next()).doubleValue();
					}
					ret[0] = v;
				}
				else if ( d instanceof TimedIntegerArray )
				{
					TimedIntegerArray	ar = ((TimedIntegerArray)d);
					Iterator<? extends TimedNumber>	nit = ar.timedNumberIterator();
					double[] v = new double[ar.getArraySize()];
					for ( int ii=0; ii<v.length; ++ii )
					{
						v[ii] = ((TimedInteger)nit.next()).doubleValue();
					}
					ret[0] = v;
				}
				else if ( d instanceof TimedError )
				{
					 // An error reply leaves the value slot at {0.0} and reports the error number.
					 ret[1] = new int[] { ((TimedError)d).getErrorNumber() };
				}
	          
				// Clearing makes isAllRead false until the next reply, so each call waits for a
				// fresh value.
				data.clear();
			}
			return ret;
		}
	}
}
