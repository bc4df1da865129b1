package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Data source disposition aimed at a single server node. It also follows job begin and end, so
 * that a server can be taken from the job's data access engine.
 */
public class TestDisposition extends AcceleratorDisposition implements Serializable, DaqJobStatusInterface
{
	private static final transient long serialVersionUID = 1L;

	// static fields for reporting statistics about this software module
	private static transient int numTestDispositonString = 0;
	private static transient int numTestDispositonNode = 0;
	private static transient int numTestDispositonNodeNull = 0;
	protected static transient int numModelDisposition = 0;
	private static transient int numWhackOne = 0;
	private static transient int numWhackList = 0;
	private static transient int numJobBegin = 0;
	private static transient int numJobEnd = 0;
	private static transient int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	/**
	 * Only client and server are serialized. The job and serverIsJobEngine are transient. On
	 * restore, serverIsJobEngine is set when no server was serialized. A copy with a server
	 * keeps it and skips the lookup at jobBegin.
	 */
	private AcnetNodeInfo client;
	private AcnetNodeInfo server = null;
	private transient boolean	serverIsJobEngine = true;
	private transient DaqJob	job = null;

	/**
	 * Construct a TestDisposition given only a test client name. The server
	 * is derived from the job engine node when a job begins.
	 * 
	 * @param testClientName - the name of the test client.
	 */
	public TestDisposition(String testClientName)
	{
		numTestDispositonString++;
		client = AcnetNodeInfo.get(testClientName);
		
		// The server is taken from the job engine at job begin
		serverIsJobEngine = true;
		server = null;
		
		enableSettings(true);
	}
	
	/**
	 * Construct a TestDisposition whose client node is also its server.
	 * 
	 * @param client - the client node, used as the server as well
	 */
	protected TestDisposition(AcnetNodeInfo client)
	{
		numTestDispositonNode++;
		this.client = client;
		// Built from a node, the client is also the server, so no lookup happens at job begin.
		server = client;
		
		serverIsJobEngine = false;
		enableSettings(true);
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
			return "TestDisposition: " +client;
		else
			return "TestDisposition: " +client;
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.datasource.DataSource#whackOne(gov.velvetro.controls.daq.items.WhatDaq)
	 */
	@Override
	public boolean whackOne(WhatDaq whatDaq)
	{
		numWhackOne++;
		// The server must already be set. For an instance built from a name, that happens only in
		// jobBegin, and only when the DAE name resolves.
		whack(whatDaq, server.getTrunk(), server.getNode(), 0);
		
		return true;
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.datasource.DataSource#whackList(java.util.List)
	 */
	@Override
	public boolean whackList(List<Serializable> whatDaqList)
	{
		numWhackList++;
		// Same server rule as whackOne. Every item in the list goes to that one trunk and node.
		whackAll(whatDaqList, server.getTrunk(), server.getNode(), 0);

		return true;
	}


	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.acquire.DaqJobStatusInterface#jobBegin(gov.velvetro.controls.daq.acquire.DaqJob)
	 */
	@Override
	public void jobBegin(DaqJob daqJob)
	{
		numJobBegin++;
		// The job is stored first because the lookup below reads the user through it.
		job = daqJob;
		
		// If the server is to be derived from the job engine node, then
		// derive that here at job begin time.
		if(serverIsJobEngine)
		{
			// When the DAE IP name has no ACNET name, the server keeps its previous value, which
			// is still null on a first job.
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
		// Only the job link is dropped, which makes isJobAttached false. A server resolved at
		// jobBegin is kept for later calls.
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
	 * Counters at zero are left out. Each line is CRLF, a tab, then name and count, e.g. after two
	 * whackOne calls "\tnumWhackOne: 2".
	 */
	public static String reportStatistics()
	{
		numReportStatistics++;

		StringBuffer statistics = new StringBuffer();
		String cr = "\r\n";
		String tab = "\t";
		statistics.append(cr);
		statistics.append("TestDisposition statistics:");
		if(numTestDispositonString != 0)
			statistics.append(cr +tab +"numTestDispositonString: " +numTestDispositonString);
		if(numTestDispositonNode != 0)
			statistics.append(cr +tab +"numTestDispositonNode: " +numTestDispositonNode);
		if(numTestDispositonNodeNull != 0)
			statistics.append(cr +tab +"numTestDispositonNodeNull: " +numTestDispositonNodeNull);
		if(numModelDisposition != 0)
			statistics.append(cr +tab +"numModelDisposition: " +numModelDisposition);
		if(numWhackOne != 0)
			statistics.append(cr +tab +"numWhackOne: " +numWhackOne);
		if(numWhackList != 0)
			statistics.append(cr +tab +"numWhackList: " +numWhackList);
		if(numJobBegin != 0)
			statistics.append(cr +tab +"numJobBegin: " +numJobBegin);
		if(numJobEnd != 0)
			statistics.append(cr +tab +"numJobEnd: " +numJobEnd);
		if(lastClearedStatistics != null)
			statistics.append(cr +tab +"lastClearedStatistics: " +lastClearedStatistics);
		if(numReportStatistics != 0)
			statistics.append(cr +tab +"numReportStatistics: " +numReportStatistics);
		statistics.append(cr);
		
		return statistics.toString();
	}

	/**
	 * Stamps the clear time. numReportStatistics is left running across clears.
	 */
	public static void clearStatistics()
	{
		lastClearedStatistics = new Date();
		numTestDispositonString = 0;
		numTestDispositonNode = 0;
		numTestDispositonNodeNull = 0;
		numModelDisposition = 0;
		numWhackOne = 0;
		numWhackList = 0;
		numJobBegin = 0;
		numJobEnd = 0;
	}
}
