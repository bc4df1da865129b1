/*
 * Keeps one daemon-backed connection per task name for a remote host. initialize must run first:
 * it resolves the host and records the optional virtual node, and newAcnetConnection uses both to
 * open each connection. connect hands back a cached connection or opens and caches a new one, and
 * shutdown disposes and forgets them all; both hold the instance lock while they touch the map.
 */
package gov.velvetro.controls.acnet.impl.daemon;

import gov.velvetro.controls.acnet.AcnetConnection;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemoteAcnetInterfaceImpl extends gov.velvetro.controls.acnet.impl.AcnetInterfaceImpl {
	InetAddress address;
	String vNode = "";

	HashMap<String, DaemonAcnetConnection> connections = new HashMap<String, DaemonAcnetConnection>();

	/**
	 * Returns node 0 and throws nothing, so isAvailable, isUp and getLocalNode all take their
	 * success path.
	 */
	private int getLocalNodeImpl() throws Exception {
		return 0;
	}

	@Override
	public boolean isAvailable() {
		try {
			getLocalNodeImpl();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void initialize(String acnetHost, String acnetNode) throws Exception {
		// An unresolvable host throws here and leaves address unset; a null node keeps the empty
		// default.
		address = InetAddress.getByName(acnetHost);
		if (acnetNode != null) {
			vNode = acnetNode;
		}
	}

	@Override
	public synchronized void shutdown() {
		for (Map.Entry<String, DaemonAcnetConnection> entry : connections.entrySet()) {
			entry.getValue().dispose();
		}
		connections.clear();
	}

	@Override
	public boolean isUp() {
		return isAvailable();
	}

	@Override
	public int getLocalNode() {
		try {
			return getLocalNodeImpl();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public AcnetConnection connect() {
		return connect("");
	}

	public gov.velvetro.controls.service.acnet.AcnetConnection newAcnetConnection(
			String taskName) {
		return gov.velvetro.controls.service.acnet.AcnetConnection.open(address,
				taskName, vNode);
	}

	@Override
	public synchronized AcnetConnection connect(String taskName) {

		// Disposed connections are pruned first, so a dead one is never handed back and its name
		// can be opened again.
		for (Iterator<Map.Entry<String, DaemonAcnetConnection>> it = connections
				.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, DaemonAcnetConnection> entry = it.next();
			if (entry.getValue().disposed())
				it.remove();
		}
		if (connections.containsKey(taskName))
			return connections.get(taskName);
		try {
			DaemonAcnetConnection conn = new DaemonAcnetConnection(
					newAcnetConnection(taskName));
			// Stored under the name the new connection reports, not the argument; any failure
			// while opening returns null instead of throwing.
			connections.put(conn.getTaskName(), conn);
			return conn;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public synchronized String dumpPools(boolean activeRequestList,
			boolean poolSummary, boolean poolStatistics, boolean waitingMessages,
			boolean inputFreePoolDump, boolean outputFreePoolDump,
			boolean connectionSummary, boolean connectionDump) {
		return "";
	}

	@Override
	public void clearStatistics() {
	}

	public static void main(String[] args) throws Exception {
		RemoteAcnetInterfaceImpl impl = new RemoteAcnetInterfaceImpl();

		// args[0] is the virtual node and must be given; the loop polls once a second and never
		// exits.
		impl.initialize("acnet-host.example", args[0]);
		for (;;) {
			if (impl.isUp())
				System.out.printf("Acnet is up: 0x%02x\n", impl.getLocalNode());
			else
				System.out.println("Acnetd is down");
			Thread.sleep(1000);
		}
	}
}
