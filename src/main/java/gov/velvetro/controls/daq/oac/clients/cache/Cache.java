/*
 * Counts the lifecycle callbacks the host makes on the client it looks up under "CACHE", and
 * reports them as CRLF-separated text. The counters and thisClient are static, so every instance
 * adds to one shared tally, and the newest instance is the one dumpPools lists. Statistics can be
 * read at any time, and clearStatistics zeroes only the callback counters.
 */
package gov.velvetro.controls.daq.oac.clients.cache;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

public class Cache extends OpenAccessClientStub
{
	private static boolean classBugs = false;
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	private static int numStub = 0;
	private static int numDownloadComplete = 0;
	private static int numActivation = 0;
	private static int numTermination = 0;
	/**
	 * Set by each constructor call, so it points at the most recently built instance. It stays
	 * null until one exists, and then dumpPools leaves out the entry listing.
	 */
	private static Cache thisClient = null;
	private boolean initialized = false;
	
	public Cache(OpenAccessClient client)
	{
		super(client);
		thisClient = this;
		numStub++;
	}

	/**
	 * Builds a fresh wrapper on every call, so each call raises numStub and replaces thisClient.
	 */
	public static Cache getCache()
	{
		return new Cache(OpenAccessHost.getClient("CACHE"));
	}
	
	public DataSource getClientDownloadSource()
	{
		return null;
	}
	
	public void clientDownloadComplete(boolean stat)
	{
		numDownloadComplete++;
		// The flag flips once, on the first completion, whatever stat holds.
		if (!initialized)
		{
			initialized = true;
		}
	}

	public void clientActivation()
	{
		numActivation++;	
	}
	
	public void clientTermination()
	{
		numTermination++;
	}
	
	public String clientStatistics()
	{
		return reportStatistics();
	}

	public static String dumpPools(boolean verbose,
		boolean describe,
		boolean html,
		boolean stubs,
		boolean stats,
		boolean savedup,
		boolean refs,
		boolean dirty)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("OpenAccessClient Cache[entries][details][stats]:");
		if (stats)
		{
			sb.append("\r\n" + reportStatistics());
		}
		if (stubs)
		{
			if (thisClient != null)
			{
				sb.append("\r\n" + thisClient.getClientRepository().listEntries(true, refs, refs, refs));
			}
		}
		sb.append("\r\n");
		return sb.toString();
	}
	
	public static String reportStatistics()
	{
		// Counted before the text is built, so the report includes the current call: the first
		// report shows numReportStatistics: 1. Counters still at zero are left out.
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nOpenAccessClientStub Cache:");
		if (numStub != 0)
		{
			sb.append("\r\n\tnumStub: " + numStub);
		}
		if (numDownloadComplete != 0)
		{
			sb.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		}
		if (numActivation != 0)
		{
			sb.append("\r\n\tnumActivation: " + numActivation);
		}
		if (numTermination != 0)
		{
			sb.append("\r\n\tnumTermination: " + numTermination);
		}
		if (lastClearedStatistics != null)
		{
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0)
		{
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		return sb.toString();
	}

	/**
	 * numStub and numReportStatistics keep running across a clear, and later reports show
	 * lastClearedStatistics next to them.
	 */
	public static void clearStatistics()
	{
		lastClearedStatistics = new Date();
		numDownloadComplete = 0;
		numActivation = 0;
		numTermination = 0;
	}
}
