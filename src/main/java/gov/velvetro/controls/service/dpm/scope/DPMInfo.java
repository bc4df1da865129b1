package gov.velvetro.controls.service.dpm.scope;

import gov.velvetro.controls.service.acnet.AcnetConnection;
import gov.velvetro.controls.service.proto.DPMScope;

import java.nio.ByteBuffer;

/**
 * What DPMScopeMain knows of one DPM node: the figures of its latest discovery reply, the time
 * that reply came in, and whether the node has gone quiet (down).
 */
class DPMInfo {
	final String nodeName;
	String hostName;
	String codeVersion;
	int pid;
	int scopePort;
	long started;
	int loadPct;
	int heapFreePct;
	int activeListCount;
	int totalListCount;
	int requestCount;
	int repliesPerSecond;
	int repliesPerSecondMax;
	String logLevel;
	boolean activeRefresh;
	boolean restartScheduled;
	
	volatile long replyTime;
	volatile boolean down;
	
	DPMInfo(DPMScope.Reply.ServiceDiscovery reply) {
		this.nodeName = reply.nodeName;
		update(reply);
	}
	
	/**
	 * Takes the figures of a newer reply from the same node and marks the node up again.
	 * restartScheduled is optional in the reply: absent means no restart is scheduled.
	 */
	synchronized void update(DPMScope.Reply.ServiceDiscovery reply) {
		hostName = reply.hostName;
		codeVersion = reply.codeVersion;
		pid = reply.pid;
		scopePort = reply.scopePort;
		started = reply.date;
		loadPct = reply.loadPct;
		heapFreePct = reply.heapFreePct;
		activeListCount = reply.activeListCount;
		totalListCount = reply.totalListCount;
		requestCount = reply.requestCount;
		repliesPerSecond = reply.repliesPerSecond;
		repliesPerSecondMax = reply.repliesPerSecondMax;
		logLevel = reply.logLevel;
		activeRefresh = reply.activeRefresh;
		restartScheduled = reply.restartScheduled != null && reply.restartScheduled;
		replyTime = System.currentTimeMillis();
		down = false;
	}
	
	/**
	 * Milliseconds since the node's DPM started, by the local clock; negative when the two clocks
	 * disagree.
	 */
	long upTime() {
		return System.currentTimeMillis() - started;
	}
	
	/**
	 * Asks the node's scope task to refresh the named cache (e.g. "ConsoleUserManager"). The
	 * message needs no reply; a failure is printed and the other nodes still get theirs.
	 */
	void sendRefreshMessage(AcnetConnection connection, String name) {
		try {
			final DPMScope.Request.Refresh refresh = new DPMScope.Request.Refresh();
			refresh.name = name;
			
			final ByteBuffer buf = ByteBuffer.allocate(1024);
			refresh.marshal(buf).flip();
			connection.send(nodeName, "SCOPE", buf);
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}
}
