package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Source that sends its whole list to one server node. It follows job begin and end so the server
 * can come from the job's data access engine.
 */
public class TestSource extends DataSource implements Serializable, DaqJobStatusInterface
{
	private static final long serialVersionUID = 1L;

	// static fields for reporting statistics about this software module
	private static transient int numJobBegin = 0;
	private static transient int numJobBeginServerIsJobEngine = 0;
	private static transient int numJobEnd = 0;
	private static transient int numTestSourceNode = 0;
	private static transient int numTestSourceString = 0;
	private static transient int numWhackList = 0;
	private static transient int numReportStatistics = 0;
	private static transient Date lastClearedStatistics = null;
	
	/**
	 * Only client and server are serialized. After restore serverIsJobEngine is true only when no
	 * server was serialized, so jobBegin keeps a serialized server.
	 */
	private AcnetNodeInfo client;
	private AcnetNodeInfo server = null;
	private transient boolean	serverIsJobEngine = true;
	private transient DaqJob	job = null;
	
	
	
	/**
	 * Construct a TestSource from a test client name. The server is derived
	 * from the job engine node when a job begins.
	 * 
	 * @param testClientName	The test client name.
	 */
	public TestSource(String testClientName)
	{
		super(18);
		numTestSourceString++;
		
		client = AcnetNodeInfo.get(testClientName);
		serverIsJobEngine = true;
		server = null;
	}

	/**
	 * Construct a TestSource from a client node, which also serves as the server.
	 * 
	 * @param client - the client node, used as the server as well
	 * 
	 */
	protected TestSource(AcnetNodeInfo client)
	{
		super(19);
		numTestSourceNode++;
		this.client = client;
		// The client node doubles as the server, so jobBegin does no lookup.
		server = client;
		
		serverIsJobEngine = false;
	}

	public AcnetNodeInfo getClient()
	{
		return client;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		serverIsJobEngine = (server == null);
	}

	public AcnetNodeInfo getServer()
	{
		return server;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		if(client != null)
			return "TestSource: " +client;
		else
			return "TestSource: " +client;
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.datasource.DataSource#whackList(java.util.List)
	 */
	@Override
	public boolean whackList(List<Serializable> whatDaqList)
	{
		numWhackList++;
		// The server must be set. For an instance built from a name, only jobBegin sets it, and
		// only when the DAE name resolves.
		whackAll(whatDaqList, server.getTrunk(), server.getNode(), 0);

		return true;
	}



	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.acquire.DaqJobStatusInterface#jobBegin(gov.velvetro.controls.daq.acquire.DaqJob)
	 */
	@Override
	public void jobBegin(DaqJob daqJob)
	{
		// The job must be stored before the lookup, which reads the user through it.
		job = daqJob;

		numJobBegin++;
		// If the server is to be derived from the job engine node, then
		// derive that here at job begin time.
		if(serverIsJobEngine)
		{
			numJobBeginServerIsJobEngine++;
			// An unresolved DAE name leaves the server as it was, null on a first job.
			String serverName = AcnetNodeTables.getAcnetFromIPName(job.getUser().getDAE());
			if(serverName != null)
				server = AcnetNodeInfo.get(serverName);
 		}
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.acquire.DaqJobStatusInterface#jobEnd()
	 */
	@Override
	public void jobEnd()
	{
		numJobEnd++;
		// Drops only the job link. A server resolved at jobBegin stays for later lists.
		job = null;
		
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.acquire.DaqJobStatusInterface#isJobAttached()
	 */
	@Override
	public boolean isJobAttached()
	{
		if(job == null)
			return false;
		else
			return true;
	}


	/**
	 * Zero counters are omitted. Each line is CRLF, a tab, then name and count, e.g.
	 * "\tnumWhackList: 3".
	 */
	public static String reportStatistics()
	{
		numReportStatistics++;

		StringBuffer statistics = new StringBuffer();
		String cr = "\r\n";
		String tab = "\t";
		statistics.append(cr);
		statistics.append("TestSource statistics:");
		if(numJobBegin != 0)
			statistics.append(cr +tab +"numJobBegin: " +numJobBegin);
		if(numJobBeginServerIsJobEngine != 0)
			statistics.append(cr +tab +"numJobBeginServerIsJobEngine: " +numJobBeginServerIsJobEngine);
		if(numJobEnd != 0)
			statistics.append(cr +tab +"numJobEnd: " +numJobEnd);
		if(numTestSourceNode != 0)
			statistics.append(cr +tab +"numTestSourceNode: " +numTestSourceNode);
		if(numTestSourceString != 0)
			statistics.append(cr +tab +"numTestSourceString: " +numTestSourceString);
		if(numWhackList != 0)
			statistics.append(cr +tab +"numWhackList: " +numWhackList);
		if(lastClearedStatistics != null)
			statistics.append(cr +tab +"lastClearedStatistics: " +lastClearedStatistics);
		if(numReportStatistics != 0)
			statistics.append(cr +tab +"numReportStatistics: " +numReportStatistics);
		statistics.append(cr);
		
		return statistics.toString();
	}

	/**
	 * Stamps the clear time. numReportStatistics is not reset here.
	 */
	public static void clearStatistics()
	{
		lastClearedStatistics = new Date();
		numJobBegin = 0;
		numJobBeginServerIsJobEngine = 0;
		numJobEnd = 0;
		numTestSourceNode = 0;
		numTestSourceString = 0;
		numWhackList = 0;
	}

}
