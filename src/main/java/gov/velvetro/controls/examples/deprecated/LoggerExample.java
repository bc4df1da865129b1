package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.util.AcnetException;

import java.text.DecimalFormat;
import java.util.Date;

public class LoggerExample
	implements PlotCallback
{
	/**
	 * At least one integer digit and exactly two decimals: 3.14159 prints as "3.14" and 0.5 as
	 * "0.50".
	 */
	private static DecimalFormat nf = new DecimalFormat("#0.00");
	
	@Override
	public void plotData (final Object source, final java.util.Date dataDate, final CollectionContext context, 
			final int status, final int count, final long[] times, final short[] scalingFactors, final double[] values)
	{
		// Any nonzero status means no usable data; nothing from the arrays is printed.
		if (status != 0) {
			String statusText = "ACNET_ERR0R";
			try  {
				statusText = AcnetError.errorCodeToText(status);
			} 
			catch (final Exception e) {
				// When the code cannot be decoded, the method returns without printing the error
				// line below.
				System.out.println("Unable to decode acnet error code "+status);
				return;
			}
			System.out.println("Error "+status+": "+statusText+" on received data");
			return;
		}
		System.out.println("Received data at "+dataDate+" with "+count+" points");
		// Print at most the first five points
		int maxPrint = 5;
		// Prints min(count, 5) points. This relies on times and values holding at least count
		// entries.
		if (count < maxPrint) {
			maxPrint = count;
		}
		for (int i = 0; i < maxPrint; i++)
		{
			// Times are divided by 1000 before going to Date, which takes milliseconds, so they
			// are treated as microseconds: 1,000,000 becomes 1,000 ms.
			System.out.println(new Date(times[i] / 1000) + " " + nf.format(values[i]));
		}
	}
	
	private DaqJob job;
	
	public LoggerExample (final String devName, final String loggerName)
	{
		initJob (devName, loggerName);
	}

	private void initJob(final String devName, final String loggerName) 
	{
		// The user info class, sends a trace back to the server.
	    final DaqUser user = new DaqUser ("ReadingTry", "dse07");
		
	    // The data logger to retrieve the data from.
	    DataLoggerSource source = null;
	    
		try {
			source = new DataLoggerSource(loggerName);
		}
		catch (final AcnetException e) {
			System.out.println("Error creating data logger source "+e.getMessage());
			System.exit(-1);
		}
		
		// The disposition, formatter for sending back device reading. 
	    final GenericPlotDisposition disposition = new GenericPlotDisposition();
		disposition.establishCallback(this);

		// Only has one item.
		final DataLoggerPlotRequest req
			= new DataLoggerPlotRequest(devName, disposition);

		// Logger retrieval range: from two hours ago to one hour ago.
		final long currentTime = System.currentTimeMillis();
		// 7,200,000 ms is two hours and 3,600,000 ms is one hour.
		final Date startDate = new Date(currentTime - 7200000L);
		final Date endDate = new Date(currentTime - 3600000L);
		final boolean mostRecent = false;
		final int numPts = 30;
		final int age = 0;
		final LoggerRetrievalEvent event
			= new LoggerRetrievalEvent (startDate, endDate, 
									mostRecent, numPts, age);

		// The DAQ job control.
	    DaqJobControl control = new DaqJobControl ();

	    // The job.
	    job = new DaqJob (source, disposition, req, event, user, control);
	}

    /**
     * Start the job.
     */
	public void startJob ()
	{
		// And now start the job and, set to wait for completion.
		try {
			job.start();
			// Both waits block, so main reaches System.exit only after the retrieval ends or an
			// exception is caught.
			job.waitForSetup();
			job.waitForCompletion();
		}
		catch (final Exception e) {
			System.out.println("whoops, job.start caught: "+e.getMessage());
		}
	}

	public static void main (final String[] args) 
	{
		new LoggerExample("M:OUTTMP", "Mech").startJob();
		System.exit(0);
	}

}
