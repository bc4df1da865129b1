/*
 * Represents one rack monitor node, known by either a numeric node id or a node name, and fills in
 * the other identifier and the node details lazily from node table lookups. Each getter caches its
 * lookup result in a field, and most of them build on getAcnetNodeName, which itself derives from
 * the node id when only the id was given. Adding the first alarm listener starts a single-task
 * executor running a multicast thread on the node's group. Its packets come back through
 * handleRackMonitorMulticastEvent and are filtered by node id, and removing the last listener
 * stops the thread. Heart-beat listeners work the same way, using a heart-beat thread on the
 * node's uptime device whose events are relayed to every registered listener.
 */
package gov.velvetro.controls.tools.RackMonitors;

import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Used to represent a single Rack Monitor. A RackMonitor object can be created using its node id
 * or its ACNET node name. **/

public class RackMonitor implements RackMonitorMulticastListener, RackMonitorHeartBeatListener
{
	private static Logger logger = Logger.getLogger(RackMonitor.class.getName());
	// Listeners

	private final CopyOnWriteArrayList<RackMonitorAlarmListener> alarmListeners = new CopyOnWriteArrayList<RackMonitorAlarmListener>();
	/**
	 * Only the heart-beat add, remove and relay methods touch this list.
	 */
	private final ArrayList<RackMonitorHeartBeatListener> heartBeatListeners =
			new ArrayList<RackMonitorHeartBeatListener>();
	// Threads

	private ExecutorService multicastService;
	/**
	 * A null or terminated executor means the service is stopped; a running one holds exactly one
	 * submitted thread.
	 */
	private ExecutorService heartBeatService;
	// Rack fields

	private String acnetNodeName;

	/**
	 * The constructor sets either this or acnetNodeName, and getNodeId fills this from the name
	 * when needed.
	 */
	private Integer nodeId;

	// Cached information

	private RackMonitorGroup group;
	/**
	 * Cached lookup results start null and are filled on first use by the matching getter; a
	 * lookup that returns null is simply repeated on the next call.
	 */
	private String upTimeDeviceName;

	private String location;
	private String description;
	private InetAddress nodeAddress;

	public RackMonitor(Integer nodeId)
	{
		super();
		this.nodeId = nodeId;
	}

	public RackMonitor(String acnetNodeName)
	{
		super();
		this.acnetNodeName = acnetNodeName;
	}

	private void startMulticastService() throws IOException
	{
		if (multicastService != null && !multicastService.isTerminated())
		{
			// Stop and restart the running service

			stopMulticastService();
			// Clearing the field makes the recursive call take the start branch, since shutdownNow
			// does not wait for the old thread to terminate.
			multicastService = null;
			startMulticastService();
		}
		else
		{
			// The thread is built on this rack's group name, so getGroup and its node lookups run
			// here and may throw IOException.
			RackMonitorMulticastThread thread = new RackMonitorMulticastThread(getGroup().getGroupName());
			thread.addMulticastListener(this);

			multicastService = Executors.newSingleThreadExecutor();
			multicastService.submit(thread);
			// Calling shutdown after submit lets the one thread keep running but lets the executor
			// terminate once it ends, which is what the isTerminated checks rely on.
			multicastService.shutdown();

			logger.log(Level.INFO, "Multicast service started.");
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof RackMonitor)
		{
			RackMonitor rmon = (RackMonitor) obj;
			// Equality is by node id only, so a monitor built from a name and one built from an id
			// compare equal when the name resolves to that id.
			return getNodeId().equals(rmon.getNodeId());
		}
		return false;
	}

	private void startHeartBeatService() throws IOException
	{
		if (heartBeatService != null && !heartBeatService.isTerminated())
		{
			// Stop and restart the running service

			stopHeartBeatService();
			heartBeatService = null;
			startHeartBeatService();
		}
		else
		{
			RackMonitorHeartBeatThread thread = new RackMonitorHeartBeatThread(getUpTimeDeviceName(), 5000);
			thread.addHeartBeatListener(this);

			heartBeatService = Executors.newSingleThreadExecutor();
			heartBeatService.submit(thread);
			heartBeatService.shutdown();

			logger.log(Level.INFO, "Heartbeat service started.");
		}
	}

	private void stopMulticastService()
	{
		if (multicastService != null && !multicastService.isTerminated())
		{
			multicastService.shutdownNow();
			logger.log(Level.INFO, "Multicast service stoped.");
		}
	}

	private void stopHeartBeatService()
	{
		if (heartBeatService != null && !heartBeatService.isTerminated())
		{
			heartBeatService.shutdownNow();
			logger.log(Level.INFO, "Heartbeat service stoped.");
		}
	}

	/**
	 * The list change and the service start or stop both happen under this object's lock, so only
	 * the add that makes the size one starts the service.
	 */
	public synchronized void addAlarmListener(RackMonitorAlarmListener listener) throws IOException
	{
		if (alarmListeners.add(listener))
		{
			logger.log(Level.FINE, "Alarm listener added. Listener count: " + alarmListeners.size());

			if (alarmListeners.size() == 1)
				startMulticastService();
		}
	}

	public void addHeartBeatListener(RackMonitorHeartBeatListener listener) throws IOException
	{
		if (heartBeatListeners.add(listener))
		{
			logger.log(Level.FINE, "Heartbeat listener added. Listener count: " + heartBeatListeners.size());

			if (heartBeatListeners.size() == 1) startHeartBeatService();
		}
	}

	public String getAcnetNodeName() throws IOException
	{
		if (acnetNodeName == null)
		{
			acnetNodeName = getAcnetNodeName(nodeId.intValue());
		}
		return acnetNodeName;
	}

	public RackMonitorAlarm[] getAlarms(Date from, Date to) throws SQLException
	{
		// Converts both Dates to SQL Timestamps and queries alarms for this monitor.
		return RackMonitorDB.getAlarms(new Timestamp(from.getTime()), new Timestamp(to.getTime()), this);
	}

	public String getDescription() throws IOException
	{
		if (description == null)
		{
			description = getDescription(getAcnetNodeName());

		}
		return description;
	}

	public RackMonitorGroup getGroup() throws IOException
	{
		if (group == null)
		{
			group = getGroup(getAcnetNodeName());
		}
		return group;
	}

	public String getLocation() throws IOException
	{
		if (location == null)
		{
			location = getLocation(getAcnetNodeName());
		}
		return location;
	}

	public InetAddress getNodeAddress() throws IOException
	{
		if (nodeAddress == null)
		{
			nodeAddress = getNodeAddress(getAcnetNodeName());
		}
		return nodeAddress;
	}

	public Integer getNodeId()
	{
		if (nodeId == null)
		{
			nodeId = getNodeId(acnetNodeName);
		}
		return nodeId;
	}

	public String getUpTimeDeviceName() throws IOException
	{
		if (upTimeDeviceName == null)
		{
			upTimeDeviceName = getUpTimeDeviceName(getAcnetNodeName());
		}
		return upTimeDeviceName;
	}

	@Override
	public void handleRackMonitorMulticastEvent(RackMonitorMulticastEvent multicastEvent)
	{
		for (RackMonitorAlarmListener alarmListener : alarmListeners)
		{
			// The packet is parsed again for each listener, and only alarms whose device node id
			// equals this monitor's are passed on, each wrapped in an event whose source is this
			// monitor.
			for (RackMonitorAlarm alarm : RackMonitorMulticastParser.parseAlarms(multicastEvent.getDatagramPacket()))
			{
				if (Objects.equals(alarm.getDevice().getNodeId(), getNodeId()))
				{
					alarmListener.handleRackMonitorAlarmEvent(new RackMonitorAlarmEvent(this, alarm));
				}
			}
		}
	}

	public boolean nodeExists(Integer nodeId) throws IOException
	{
		// A node exists when some front-end node's description holds the matching token.
		return getAcnetNodeName(nodeId.intValue()) != null;
	}

	public boolean nodeExists(String acnetNodeName)
	{
		// True when the name resolves to an address, since getNodeId returns null only when it
		// does not.
		return getNodeId(acnetNodeName) != null;
	}

	public synchronized void removeAlarmListener(RackMonitorAlarmListener listener)
	{
		if (alarmListeners.remove(listener))
		{
			logger.log(Level.FINE, "Alarm listener removed. Listener count: " + alarmListeners.size());

			if (alarmListeners.size() == 0)
				stopMulticastService();
		}
	}

	public void removeHeartBeatListener(RackMonitorHeartBeatListener listener)
	{
		if (heartBeatListeners.remove(listener))
		{
			logger.log(Level.FINE, "Heartbeat listener removed. Listener count: " + heartBeatListeners.size());

			if (heartBeatListeners.size() == 0) stopHeartBeatService();
		}
	}

	public static String getAcnetNodeName(int nodeId) throws AcnetException
	{
		// Formats the id as four upper-case hex digits, e.g. 6699 becomes 1A2B, and searches by
		// that text.
		return getAcnetNodeName(String.format("%04X", nodeId));
	}

	public static String getAcnetNodeName(String acnetNodeName) throws AcnetException
	{
		// The search token is NODE plus the upper-cased argument, e.g. 1a2b becomes NODE1A2B.
		acnetNodeName = "NODE" + acnetNodeName.toUpperCase();

		AcnetNodeInfo nodeInfo = null;
		AcnetNodeInfo[] nodes = null;

		nodeInfo = new AcnetNodeInfo();
		// Restricts the node list to front ends that are not aliases.
		nodeInfo.setFrontEnd(true);
		nodeInfo.setAliasNode(false);

		nodes = nodeInfo.getNodes().toArray(new AcnetNodeInfo[0]);

		for (AcnetNodeInfo node : nodes)
		{
			StringTokenizer tokens = new StringTokenizer(node.getDescription());
			while (tokens.hasMoreTokens())
			{
				// Each whitespace-separated token of each description is compared without regard
				// to case; the first match returns that node's name, and no match returns null.
				if (tokens.nextToken().toUpperCase().equalsIgnoreCase(acnetNodeName))
				{
					return node.getName();
				}
			}
		}
		return null;
	}

	// Lookups backing the cached getters

	public static String getDescription(String acnetNodeName) throws AcnetException
	{
		return (new AcnetNodeInfo(acnetNodeName)).getDescription();
	}

	public static RackMonitorGroup getGroup(String acnetNodeName) throws AcnetException, IOException
	{
		AcnetNodeInfo nodeInfo = null;
		AcnetNodeInfo[] nodes = null;

		nodeInfo = new AcnetNodeInfo();
		nodeInfo.setFrontEnd(true);
		nodeInfo.setAliasNode(false);

		nodes = nodeInfo.getNodes().toArray(new AcnetNodeInfo[0]);

		for (AcnetNodeInfo node : nodes)
		{
			// Node names are matched without regard to case, and the group is built from the
			// matched node's area type; null when no front-end node matches.
			if (node.getName().equalsIgnoreCase(acnetNodeName))
			{
				return new RackMonitorGroup(node.getAreaType());
			}
		}
		return null;
	}

	public static String getLocation(String acnetNodeName) throws AcnetException
	{
		return (new AcnetNodeInfo(acnetNodeName)).getLocation();
	}

	public static InetAddress getNodeAddress(String acnetNodeName)
	{
		// The two entries of the trunk-node pair select the address in the node tables.
		short[] trunkNode = AcnetNodeTables.getTrunkNode(acnetNodeName);
		return AcnetNodeTables.getInetAddress(trunkNode[0], trunkNode[1]);
	}

	public static Integer getNodeId(String acnetNodeName)
	{
		InetAddress nodeAddress = getNodeAddress(acnetNodeName);

		if (nodeAddress != null)
		{
			// Skips the first four characters of the host name and parses the text up to the first
			// dot as hex, e.g. node1A2B.site yields 0x1A2B = 6699.
			return Integer.parseInt(nodeAddress.getHostName().substring(4, nodeAddress.getHostName().indexOf("."))
					.toUpperCase(), 16);
		}
		return null;
	}

	public static String getUpTimeDeviceName(String acnetNodeName) throws AcnetException
	{
		return (new AcnetNodeInfo(acnetNodeName)).getUpTimeDevice();
	}

	@Override
	public void handleRackMonitorHeartBeatEvent(RackMonitorHeartBeatEvent event)
	{
		// Forwards each event unchanged to all registered heart-beat listeners.
		for (RackMonitorHeartBeatListener listener : heartBeatListeners)
			listener.handleRackMonitorHeartBeatEvent(event);
	}

	@Override
	public void handleRackMonitorStatusEvent(RackMonitorStatusEvent event)
	{
		for (RackMonitorHeartBeatListener listener : heartBeatListeners)
			listener.handleRackMonitorStatusEvent(event);
	}
}
