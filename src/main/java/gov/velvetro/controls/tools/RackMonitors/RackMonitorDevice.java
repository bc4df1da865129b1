/*
 * Represents one channel on a rack monitor node, identified by node id and channel id, with name,
 * type, units and message set by code in this package. Adding the first alarm listener starts a
 * single-task executor running a multicast thread on the group named ALL. Each packet it delivers
 * is parsed into alarms, and only those whose device has this node and channel id reach the
 * listeners. Removing the last listener stops that thread, and past alarms can be read from the
 * database for a date range.
 */
package gov.velvetro.controls.tools.RackMonitors;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Represents a single Rack Monitor device, identified by its node id and channel id. **/

public class RackMonitorDevice implements RackMonitorMulticastListener
{
	/**
	 * Type strings that select the toString layouts here and in RackMonitorAlarm; they are
	 * compared without regard to case.
	 */
	public static String TYPE_ANALOG = "Analog";
	public static String TYPE_BINARY = "Binary";
	public static String TYPE_COMMENT = "Comment";

	private static Logger logger = Logger.getLogger(RackMonitorDevice.class.getName());

	// Listeners

	private CopyOnWriteArrayList<RackMonitorAlarmListener> alarmListeners = new CopyOnWriteArrayList<RackMonitorAlarmListener>();

	// Threads

	private ExecutorService multicastService;

	// Device fields

	private Integer nodeId;

	private Integer channelId;

	private String name;
	private String type;
	private String units;

	private String message;

	public RackMonitorDevice(Integer nodeId, Integer channelId)
	{
		super();
		this.nodeId = nodeId;
		this.channelId = channelId;
	}

	/**
	 * Under this object's lock, only the add that brings the list size to one starts the multicast
	 * service, so later adds never start a second thread.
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

	@Override
	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof RackMonitorDevice)
		{
			RackMonitorDevice device = (RackMonitorDevice) obj;
			// Equal when both node and channel ids match, which hashCode mirrors.
			return getNodeId().equals(device.getNodeId()) && getChannelId().equals(device.getChannelId());

		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(getNodeId(), getChannelId());
	}

	public RackMonitorAlarm[] getAlarms(Date from, Date to) throws SQLException
	{
		// Converts the range to SQL Timestamps and queries alarms for this device.
		return RackMonitorDB.getAlarms(new Timestamp(from.getTime()), new Timestamp(to.getTime()), this);
	}

	/** Gets the device's channel id. **/

	public Integer getChannelId()
	{
		return channelId;
	}

	public String getMessage()
	{
		return message;
	}

	public String getName()
	{
		return name;
	}

	/** Gets the device's node id. **/

	public Integer getNodeId()
	{
		return nodeId;
	}

	public String getType()
	{
		return type;
	}

	public String getUnits()
	{
		return units;
	}

	@Override
	public void handleRackMonitorMulticastEvent(RackMonitorMulticastEvent multicastEvent)
	{
		for (RackMonitorAlarmListener alarmListener : alarmListeners)
		{
			for (RackMonitorAlarm alarm : RackMonitorMulticastParser.parseAlarms(multicastEvent.getDatagramPacket()))
			{
				// Both ids must match; the packet is parsed again for each listener.
				if (Objects.equals(alarm.getDevice().getNodeId(), getNodeId())
						&& Objects.equals(alarm.getDevice().getChannelId(), getChannelId()))
				{
					alarmListener.handleRackMonitorAlarmEvent(new RackMonitorAlarmEvent(this, alarm));
				}
			}
		}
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

	void setMessage(String message)
	{
		this.message = message;
	}

	void setName(String name)
	{
		this.name = name;
	}

	void setType(String type)
	{
		this.type = type;
	}

	void setUnits(String units)
	{
		this.units = units;
	}

	private void startMulticastService() throws IOException
	{
		if (multicastService != null && !multicastService.isTerminated())
		{
			// Stop and restart the running service

			stopMulticastService();
			// Clearing the field makes the recursive call start a fresh executor without waiting
			// for the old one to terminate.
			multicastService = null;
			startMulticastService();
		}
		else
		{
			// Unlike RackMonitor, which uses its rack's group, devices listen on the group named
			// ALL and filter by id themselves.
			RackMonitorMulticastThread thread = new RackMonitorMulticastThread("ALL");
			thread.addMulticastListener(this);

			multicastService = Executors.newSingleThreadExecutor();
			multicastService.submit(thread);
			// shutdown lets the submitted thread run on while allowing the executor to terminate
			// when it ends; shutdownNow in stopMulticastService interrupts it.
			multicastService.shutdown();

			logger.log(Level.INFO, "Multicast service started.");
		}
	}

	private void stopMulticastService()
	{
		if (multicastService != null && !multicastService.isTerminated())
		{
			multicastService.shutdownNow();
			logger.log(Level.INFO, "Multicast service stopped.");
		}
	}

	@Override
	public String toString()
	{
		// Ids print in lowercase hex after a literal 0, e.g. node 6699 and channel 5 give
		// 01a2b>05; analog devices show name and units, while binary and comment devices show
		// their message.
		if (TYPE_ANALOG.equalsIgnoreCase(getType()))
			return String.format("0%1$x>0%2$x %3$s %4$s %5$s", getNodeId(), getChannelId(), getType(), getName(),
					getUnits());
		else if (TYPE_BINARY.equalsIgnoreCase(getType()))
			return String.format("0%1$x>0%2$x %3$s %4$s", getNodeId(), getChannelId(), getType(), getMessage());
		else if (TYPE_COMMENT.equalsIgnoreCase(getType()))
			return String.format("0%1$x>0%2$x %3$s %4$s", getNodeId(), getChannelId(), getType(), getMessage());
		// Any other or null type gives null.
		return null;
	}
}
