package gov.velvetro.controls.tools.RackMonitors;

import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to get a subset of available rack monitors and to
 * subscribe to the alarms reported by those rack monitors.
 */
public class RackMonitorGroup implements RackMonitorMulticastListener {
	private static Logger logger = Logger.getLogger(RackMonitorGroup.class.getName());

	// Listeners and threads. Because this class deals with so many threads it's
	// best to list them all together for quick, easy reference.
	private CopyOnWriteArrayList<RackMonitorAlarmListener> alarmListeners = new CopyOnWriteArrayList<RackMonitorAlarmListener>();
	private ExecutorService multicastService;

	// Class specific fields.
	private String groupName;
	private RackMonitor[] nodes;

	// Accelerator areas.
	public static final String GROUP_LINAC = "Linac";
	public static final String GROUP_TEVATRON = "Tevatron";
	public static final String GROUP_NML = "NML";
	public static final String GROUP_BNB = "MiniBooNE";
	public static final String GROUP_NUMI = "NuMI";
	public static final String GROUP_HINS = "HINS";
	public static final String GROUP_RECYCLER = "Recycler";
	public static final String GROUP_A0_PHOTO_INJECTOR = "A0 Photo Injector";
	public static final String GROUP_BOOSTER = "Booster";
	public static final String GROUP_MAIN_INJECTOR = "Main Injector";
	public static final String GROUP_MTA = "MTA";
	public static final String GROUP_PXIE = "PXIE";
	public static final String GROUP_ALL = "ALL";

	private static SortedSet<String> groupSet = new TreeSet<String>(Arrays.asList(new String[] { GROUP_ALL,
			GROUP_LINAC, GROUP_TEVATRON, GROUP_NML, GROUP_BNB, GROUP_NUMI, GROUP_HINS, GROUP_RECYCLER,
			GROUP_A0_PHOTO_INJECTOR, GROUP_BOOSTER, GROUP_MAIN_INJECTOR, GROUP_MTA, GROUP_PXIE }));

	/**
	 * Creates a list of all of the rack monitors of a given group.
	 * 
	 * @param group
	 *            The name of the group of rack monitors contained by the static
	 *            fields.
	 */
	public RackMonitorGroup(String group) {
		this.groupName = group;

		// Check for valid group names.
		if (!groupSet.contains(group)) {
			throw new IllegalArgumentException("No rackmonitor group could be found with the name: " + group + ".");
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof RackMonitorGroup) {
			RackMonitorGroup group = (RackMonitorGroup) o;

			return getGroupName().equalsIgnoreCase(group.getGroupName());
		}

		return false;
	}

	/**
	 * Adds an alarm listener, which will receive rack monitor alarm messages as
	 * they are generated.
	 * 
	 * @param listener
	 *            The listener to add to the list of alarm listeners.
	 * 
	 * @throws IOException
	 *             if a problem with the multicast connection is encountered.
	 */
	public synchronized void addAlarmListener(RackMonitorAlarmListener listener) throws IOException {
		// If a listener has been added, and this is the first one, start the
		// multicast thread.
		if (alarmListeners.add(listener)) {
			logger.log(Level.INFO, "Alarm listener added. Listener count: " + alarmListeners.size());
			if (alarmListeners.size() == 1) {
				startMulticastService();
			}
		}
	}

	/**
	 * Returns a list of all rack monitor groups in the collider.
	 * 
	 * @return A new array of rack monitor group objects containing all rack
	 *         groups.
	 * 
	 * @throws AcnetException
	 * @throws IOException
	 */
	public static RackMonitorGroup[] getGroups() throws AcnetException, IOException {
		ArrayList<RackMonitorGroup> groupsList = new ArrayList<RackMonitorGroup>();

		// Get the accelerator names.
		String[] acceleratorAreas = getGroupNames();

		// Add a new rack monitor group to the list for each accelerator area.
		for (String acceleratorArea : acceleratorAreas) {
			groupsList.add(new RackMonitorGroup(acceleratorArea));
		}

		return groupsList.toArray(new RackMonitorGroup[groupsList.size()]);
	}

	/**
	 * Retrieves a set of rack monitors that belong to a given location in the
	 * collider.
	 * 
	 * @param area
	 *            The area that the rack monitors are located in.
	 * @return The list of rack monitors located in the given area.
	 * @throws AcnetException
	 * @throws IOException
	 */
	public static RackMonitor[] getNodes(String area) throws AcnetException, IOException {
		ArrayList<RackMonitor> nodesList = new ArrayList<RackMonitor>();

		// Get the front ends in the given area.
		AcnetNodeInfo nodeInfo = new AcnetNodeInfo();
		nodeInfo.setFrontEnd(true);
		nodeInfo.setAliasNode(false);
		AcnetNodeInfo[] nodes = nodeInfo.getNodes().toArray(new AcnetNodeInfo[0]);

		// Add any nodes of type IRM.
		for (AcnetNodeInfo node : nodes) {
			if (((node.getAreaType().equalsIgnoreCase(area) || GROUP_ALL.equalsIgnoreCase(area)) && node
					.getSoftwareType().equalsIgnoreCase("IRM"))) {
				nodesList.add(new RackMonitor(node.getName()));
			}
		}

		return nodesList.toArray(new RackMonitor[nodesList.size()]);
	}

	/**
	 * Retrieves the rack monitors for this group
	 * 
	 * @return A list of all rack monitors that make up this group.
	 * @throws AcnetException
	 * @throws IOException
	 */
	public RackMonitor[] getNodes() throws AcnetException, IOException {
		// If the nodes have not been initialized, initialize them now.
		if (nodes == null) {
			nodes = getNodes(getGroupName());
		}

		return nodes;
	}

	/**
	 * Removes an alarm listener from the list of listeners.
	 * 
	 * @param listener
	 *            The alarm listener to remove from the list of alarm listeners.
	 */
	public synchronized void removeAlarmListener(RackMonitorAlarmListener listener) {
		// If a listener has been removed, and there are no more listeners left,
		// terminate the multicast thread.
		if (alarmListeners.remove(listener)) {
			logger.log(Level.INFO, "Alarm listener removed. Listener count: " + alarmListeners.size());
			if (alarmListeners.size() == 0) {
				stopMulticastService();
			}
		}
	}

	/**
	 * Starts the rack monitor group multicast thread.
	 * 
	 * @throws IOException
	 */
	private void startMulticastService() throws IOException {
		if (multicastService != null && !multicastService.isTerminated()) {
			stopMulticastService();
			multicastService = null;
			startMulticastService();
		} else {
			// Create a thread to listen for multicasts.
			RackMonitorMulticastThread thread = new RackMonitorMulticastThread(groupName);
			thread.addMulticastListener(this);

			// Create a new execution service, and submit the thread.
			multicastService = Executors.newSingleThreadExecutor();
			multicastService.submit(thread);
			multicastService.shutdown();
			logger.log(Level.INFO, "Multicast service started.");
		}
	}

	/**
	 * Gets a new copy of the list of the possibly group names.
	 * 
	 * @return The list of group names.
	 */
	public static String[] getGroupNames() {
		return groupSet.toArray(new String[groupSet.size()]);
	}

	/**
	 * Stops the rack monitor group multicast thread.
	 */
	private void stopMulticastService() {
		if (multicastService != null && !multicastService.isTerminated()) {
			multicastService.shutdownNow();
			logger.log(Level.INFO, "Multicast service stopped.");
		}
	}

	/**
	 * Handles multicast events from the multicast thread.
	 */
	@Override
	public void handleRackMonitorMulticastEvent(RackMonitorMulticastEvent evt) {
		// Retrieve the alarms from the byte array.
		RackMonitorAlarm[] alarms = RackMonitorMulticastParser.parseAlarms(evt.getDatagramPacket());
		logger.log(Level.FINEST, "Multicast event. Group: "
				+ ((RackMonitorMulticastThread) evt.getSource()).getGroupName() + ", Source IP: "
				+ evt.getDatagramPacket().getAddress().getHostAddress() + ", Multicast Addresses: "
				+ Arrays.toString(((RackMonitorMulticastThread) evt.getSource()).getAddresses()));

		// Inform each listener about the alarms.
		for (RackMonitorAlarmListener listener : alarmListeners) {
			try {
				// Loop through each alarm received.
				for (RackMonitorAlarm alarm : alarms) {
					listener.handleRackMonitorAlarmEvent(new RackMonitorAlarmEvent(this, alarm));
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured while handling rack monitor alarms.", e);
			}
		}
	}

	public String getGroupName() {
		return groupName;
	}
}
